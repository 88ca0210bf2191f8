/*
 * Computes a day's break windows from a work start and end and up to five break slots, then
 * answers time-of-day queries against them. A caller fills the public text and minute fields and
 * calls setTimes, which appends seconds to the texts and runs recalculate. The break queries read
 * the breakSpans list that recalculate rebuilds, so they report no breaks until setTimes has run.
 * recalculate turns each slot into a TimeSpan in milliseconds since midnight, checks it against
 * lower-numbered slots, clamps it to the work window and places slots that have minutes but no
 * times. It then sorts the spans and merges overlapping ones into breakSpans. If no slot span
 * survives, one break of all slot minutes is centered in the work day instead, and remainingWork
 * is total work minus the merged break durations.
 */
package com.pelvedor.timetecandroid.object;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class WorkBreakCalculator {

    /**
     * Orders spans by ascending startMillis, so the merge pass in recalculate can compare each
     * span only with the one after it.
     */
    private class StartTimeComparator implements Comparator<TimeSpan> {
        @Override
        public int compare(TimeSpan ts1, TimeSpan ts2) {
            return ts1.startMillis > ts2.startMillis ? 1 : -1;
        }
    }

    /**
     * A break window in milliseconds since midnight. slotType is 1 to 5 for a numbered slot, 6 for
     * the combined fallback break and 0 for a merged span. durationMillis is set only once
     * addClippedSpan or the merge pass has fixed the bounds.
     */
    private class TimeSpan {
        int    slotType;
        String startText;
        String endText;
        long   durationMillis;
        long   endMillis   = -1;
        long   startMillis = -1;
    }

    /**
     * Work-day bounds as text. setTimes appends ":00" before they are parsed, and recalculate also
     * reads their first two fields into startHour, startMinute, endHour and endMinute.
     */
    public String          startText;
    public String          endText;
    /**
     * Start and end text of a slot; the slot takes part only when both are non-null.
     */
    public String          slot1EndText;
    public String          slot1StartText;
    public String          slot2EndText;
    public String          slot2StartText;
    public String          slot3EndText;
    public String          slot3StartText;
    public String          slot4EndText;
    public String          slot4StartText;
    public String          slot5EndText;
    public String          slot5StartText;
    /**
     * Optional range texts. When both are set they fill rangeStart, rangeEnd and
     * effectiveStartText; otherwise rangeStart becomes workEnd.
     */
    public String          rangeStartText;
    public String          rangeEndText;
    /**
     * Read by checkTimeStatus, where it must be non-null; the value "0" selects the path without
     * grace.
     */
    public String          graceMinutes;
    /**
     * Break length per slot in minutes. With times set, a window of this length is centered on
     * them. Without times and above zero, adjustSlot places the slot. All five are summed for the
     * fallback break.
     */
    public long            slot1Minutes;
    public long            slot2Minutes;
    public long            slot3Minutes;
    public long            slot4Minutes;
    public long            slot5Minutes;
    private long            totalSlotMinutes    = 0;
    public int             startHour;
    public int             startMinute;
    public int             endHour;
    public int             endMinute;
    private long            workStart;
    private long            workEnd;
    public long            totalWork;
    /**
     * Both stay 0 until a range is parsed. With no range texts, rangeStart becomes workEnd while
     * rangeEnd keeps its last value.
     */
    public long            rangeStart          = 0;
    public long            rangeEnd            = 0;
    public int             effectiveStartHour;
    public int             effectiveStartMinute;
    public String          effectiveStartText;
    /**
     * Slot bounds in milliseconds since midnight. -1 marks a slot that has minutes but no times
     * and awaits adjustSlot; 0 marks a slot that is absent or was dropped by setSlotBound.
     */
    public long            slot1Start;
    public long            slot1End;
    public long            slot2Start;
    public long            slot2End;
    public long            slot3Start;
    public long            slot3End;
    public long            slot4Start;
    public long            slot4End;
    public long            slot5Start;
    public long            slot5End;
    /**
     * totalWork minus the duration of each merged break.
     */
    public long            remainingWork;

    /**
     * In SimpleDateFormat, kk is the hour of day counted 1 to 24.
     */
    public static String  TIME_FORMAT        = "kk:mm:ss";
    private SimpleDateFormat dateFormat         = new SimpleDateFormat(TIME_FORMAT, Locale.US);
    /**
     * pendingSpans collects clamped slot spans before merging; breakSpans holds the merged breaks
     * in start order that the query methods read.
     */
    private ArrayList<TimeSpan> pendingSpans       = new ArrayList<TimeSpan>();
    private ArrayList<TimeSpan> breakSpans         = new ArrayList<TimeSpan>();
    /**
     * True only when both texts of the slot were given and the slot has not since been dropped.
     * clipAgainstLaterSlots and adjustSlot consult these flags.
     */
    private boolean             hasSlot1;
    private boolean             hasSlot2;
    private boolean             hasSlot3;
    private boolean             hasSlot4;
    private boolean             hasSlot5;

    public WorkBreakCalculator() {
    }

    /**
     * Rebuilds every derived field and both span lists from the current texts and minutes. The
     * lists are replaced first, so a repeated call keeps no spans from an earlier one.
     */
    private void recalculate() {
    	
        pendingSpans = new ArrayList<TimeSpan>();
        breakSpans = new ArrayList<TimeSpan>();
        
        workStart = parseTimeToMillis(startText);
        workEnd = parseTimeToMillis(endText);
        
        totalWork = workEnd - workStart;
        
        String check = formatMillis(workStart) +" "+ formatMillis(workEnd)+" "+formatMillis(totalWork);
        
        // Only the hour and minute fields are read here; the appended seconds are ignored.
        String[] startArr = startText.split(":");
        String[] endArr = endText.split(":");
        startHour = Integer.parseInt(startArr[0]);
        startMinute = Integer.parseInt(startArr[1]);
        endHour = Integer.parseInt(endArr[0]);
        endMinute = Integer.parseInt(endArr[1]);
        // Example: times 12:00–14:00 with 30 minutes give center 13:00 and a half-width of 900000
        // ms, so the window is 12:45–13:15. With 0 minutes the given times are used unchanged.
        // Slots 2 to 5 repeat these steps.
        if (slot1StartText != null && slot1EndText != null) {
            hasSlot1 = true;
            long start = parseTimeToMillis(slot1StartText);
            long end = parseTimeToMillis(slot1EndText);
            long time;
            if (slot1Minutes > 0) {
                time = (slot1Minutes * 60 * 1000) / 2;
                long center = (end + start) / 2;
                String tst = "inworking longtotime- "+time ;
              
                slot1Start = center - time;
                slot1End = center + time;
            } else {
                slot1Start = start;
                slot1End = end;
            }
            TimeSpan span1 = new TimeSpan();
            span1.startMillis = slot1Start;
            span1.endMillis = slot1End;
            String timeStart = formatMillis(slot1Start);
            String timeEnd = formatMillis(slot1End);
          
            span1.slotType = 1;
            // Slot 1 has no lower slot to compare with, so this passes straight to addClippedSpan.
            this.clipAgainstLaterSlots(span1);
        } else {
            hasSlot1 = false;
            // -1 marks the slot for placement by adjustSlot later; 0 leaves it absent.
            if (slot1Minutes > 0) {
                slot1Start = -1;
                slot1End = -1;
            } else {
                slot1Start = 0;
                slot1End = 0;
            }
        }
        // Slots are handled in number order, so clipAgainstLaterSlots already sees this run's
        // final bounds for every lower slot.
        if (slot2StartText != null && slot2EndText != null) {
            hasSlot2 = true;
            long start = parseTimeToMillis(slot2StartText);
            long end = parseTimeToMillis(slot2EndText);
            long time;
            if (slot2Minutes > 0) {
                time = (slot2Minutes * 60 * 1000) / 2;
                long center = (end + start) / 2;
                slot2Start = center - time;
                slot2End = center + time;
            } else {
                slot2Start = start;
                slot2End = end;
            }
            TimeSpan span2 = new TimeSpan();
            span2.startMillis = slot2Start;
            span2.endMillis = slot2End;
            String timeStart = formatMillis(slot2Start);
            String timeEnd = formatMillis(slot2End);
            
            span2.slotType = 2;
            this.clipAgainstLaterSlots(span2);
        } else {
            hasSlot2 = false;
            if (slot2Minutes > 0) {
                slot2Start = -1;
                slot2End = -1;
            } else {
                slot2Start = 0;
                slot2End = 0;
            }
        }
        if (slot3StartText != null && slot3EndText != null) {
            hasSlot3 = true;
            long start = parseTimeToMillis(slot3StartText);
            long end = parseTimeToMillis(slot3EndText);
            long time;
            if (slot3Minutes > 0) {
                time = (slot3Minutes * 60 * 1000) / 2;
                long center = (end + start) / 2;
                slot3Start = center - time;
                slot3End = center + time;
            } else {
                slot3Start = start;
                slot3End = end;
            }
            TimeSpan span3 = new TimeSpan();
            span3.startMillis = slot3Start;
            span3.endMillis = slot3End;
            String timeStart = formatMillis(slot3Start);
            String timeEnd = formatMillis(slot3End);
          
            span3.slotType = 3;
            this.clipAgainstLaterSlots(span3);
        } else {
            hasSlot3 = false;
            if (slot3Minutes > 0) {
                slot3Start = -1;
                slot3End = -1;
            } else {
                slot3Start = 0;
                slot3End = 0;
            }
        }
        if (slot4StartText != null && slot4EndText != null) {
            hasSlot4 = true;
            long start = parseTimeToMillis(slot4StartText);
            long end = parseTimeToMillis(slot4EndText);
            long time;
            if (slot4Minutes > 0) {
                time = (slot4Minutes * 60 * 1000) / 2;
                long center = (end + start) / 2;
                slot4Start = center - time;
                slot4End = center + time;
            } else {
                slot4Start = start;
                slot4End = end;
            }
            TimeSpan span4 = new TimeSpan();
            span4.startMillis = slot4Start;
            span4.endMillis = slot4End;
            String timeStart = formatMillis(slot4Start);
            String timeEnd = formatMillis(slot4End);
          
            span4.slotType = 4;
            this.clipAgainstLaterSlots(span4);
        } else {
            hasSlot4 = false;
            if (slot4Minutes > 0) {
                slot4Start = -1;
                slot4End = -1;
            } else {
                slot4Start = 0;
                slot4End = 0;
            }
        }
        if (slot5StartText != null && slot5EndText != null) {
            hasSlot5 = true;
            long start = parseTimeToMillis(slot5StartText);
            long end = parseTimeToMillis(slot5EndText);
            long time;
            if (slot5Minutes > 0) {
                time = (slot5Minutes * 60 * 1000) / 2;
                long center = (end + start) / 2;
                slot5Start = center - time;
                slot5End = center + time;
            } else {
                slot5Start = start;
                slot5End = end;
            }
            TimeSpan span5 = new TimeSpan();
            span5.startMillis = slot5Start;
            span5.endMillis = slot5End;
            String timeStart = formatMillis(slot5Start);
            String timeEnd = formatMillis(slot5End);
           
            span5.slotType = 5;
            this.clipAgainstLaterSlots(span5);
        } else {
            hasSlot5 = false;
            if (slot5Minutes > 0) {
                slot5Start = -1;
                slot5End = -1;
            } else {
                slot5Start = 0;
                slot5End = 0;
            }
        }
       
        
        // A range is parsed only when both texts are set. effectiveStartHour and
        // effectiveStartMinute come from the range start, or from the work end when no range is
        // set.
        if (rangeStartText != null && rangeEndText != null) {
            rangeStart = parseTimeToMillis(rangeStartText);
            rangeEnd = parseTimeToMillis(rangeEndText);
            effectiveStartText = rangeStartText;
        } else {
            rangeStart = workEnd;
            effectiveStartText = endText;
        }
        String[] effectiveArr = effectiveStartText.split(":");
        effectiveStartHour = Integer.parseInt(effectiveArr[0]);
        effectiveStartMinute = Integer.parseInt(effectiveArr[1]);
        
        // Slots with minutes but no times are placed only when at least one slot span survived. An
        // adjustSlot call that merges minutes into a higher slot zeroes that slot's fields, so the
        // later checks here no longer place it.
        if (pendingSpans.size() > 0) {
            if (!hasSlot1 && slot1Minutes > 0 && slot1Start == -1 && slot1End == -1) {
                adjustSlot(1, slot1Minutes);
            }
            if (!hasSlot2 && slot2Minutes > 0 && slot2Start == -1 && slot2End == -1) {
                adjustSlot(2, slot2Minutes);
            }
            if (!hasSlot3 && slot3Minutes > 0 && slot3Start == -1 && slot3End == -1) {
                adjustSlot(3, slot3Minutes);
            }
            if (!hasSlot4 && slot4Minutes > 0 && slot4Start == -1 && slot4End == -1) {
                adjustSlot(4, slot4Minutes);
            }
            if (!hasSlot5 && slot5Minutes > 0 && slot5Start == -1 && slot5End == -1) {
                adjustSlot(5, slot5Minutes);
            }
            Collections.sort(pendingSpans, new StartTimeComparator());
            // Each outer pass builds one break. The head span absorbs every following span that
            // lies inside it or starts no later than its end, then moves to breakSpans. Example:
            // 12:00–12:30 and 12:15–13:00 merge to 12:00–13:00 with duration 3600000 ms. A span
            // starting after 13:00 stops the inner loop and begins the next pass.
            while (pendingSpans.size() > 0) {
                TimeSpan mergedSpan = new TimeSpan();
                for (int i = 1; pendingSpans.size() > 1; i++) {
                    TimeSpan span1 = pendingSpans.get(0);
                    TimeSpan span2 = pendingSpans.get(1);
                    if (span1.equals(span2)) { continue; }
                    // A span inside the head adds nothing, so it is removed and the head keeps its
                    // own duration.
                    if (span1.startMillis <= span2.startMillis && span1.endMillis >= span2.endMillis) {
                        pendingSpans.remove(span2);
                    } else if (span1.endMillis >= span2.startMillis && span1.endMillis < span2.endMillis) {
                        pendingSpans.remove(span2);
                        // mergedSpan replaces the head, so further merges in this pass extend the
                        // same object.
                        mergedSpan.startMillis = span1.startMillis;
                        mergedSpan.endMillis = span2.endMillis;
                        String timeStart = formatMillis(mergedSpan.startMillis);
                        String timeEnd = formatMillis(mergedSpan.endMillis);
                        
                        mergedSpan.durationMillis = mergedSpan.endMillis - mergedSpan.startMillis;
                        pendingSpans.set(0, mergedSpan);
                    } else {
                        break;
                    }
                }
                breakSpans.add(pendingSpans.get(0));
                pendingSpans.remove(0);
            }
        } else {
            // This fallback runs when no slot span survived: one break of all slot minutes is
            // centered in the work day. Example: work 08:00–17:00 and 60 minutes in total give
            // center 12:30, so the break is 12:00–13:00.
            totalSlotMinutes = slot1Minutes + slot2Minutes + slot3Minutes + slot4Minutes + slot5Minutes;
            long time = (totalSlotMinutes * 60 * 1000) / 2;
            long center = (workStart + workEnd) / 2;
            TimeSpan span = new TimeSpan();
            span.startMillis = center - time;
            span.endMillis = center + time;
            String timeStart = formatMillis(span.startMillis);
            String timeEnd = formatMillis(span.endMillis);
            span.slotType = 6;
            this.addClippedSpan(span);
            // A total of 0 minutes still queues a zero-length span, so the total is checked before
            // the span becomes a break.
            if (totalSlotMinutes > 0 && pendingSpans.size() > 0) {
                breakSpans.add(pendingSpans.get(0));
            }
        }
        // With no breaks, remainingWork equals totalWork.
        remainingWork = totalWork;
        if (breakSpans.size() > 0) {
            for (int i = 0; i < breakSpans.size(); i++) {
                TimeSpan span = breakSpans.get(i);
                String log1 = "calculateworkhour - "+formatMillis(span.durationMillis);
               
                String log2 ="work - "+formatMillis(remainingWork);
                remainingWork -= span.durationMillis;
                 String log5 = "calculateworkhour - "+formatMillis(span.durationMillis);
                String log6 = "work - "+formatMillis(remainingWork);
                
            }
        }
    }

    /**
     * Clamps a span to the work day and queues it, or drops its slot when the span lies wholly
     * outside. The test passes when the span touches the work window at all. A span already queued
     * is skipped, so it is not counted twice. Example: 07:30–08:30 against work 08:00–17:00
     * becomes 08:00–08:30 with durationMillis 1800000.
     */
    private void addClippedSpan(TimeSpan span) {
        if (pendingSpans.contains(span)) { return; }
        if ((span.startMillis >= workStart || span.endMillis >= workStart) && (span.startMillis <= workEnd || span.endMillis <= workEnd)) {
            // Partial or full inclusion, might need clipping
            if (span.startMillis < workStart) {
                span.startMillis = workStart;
            }
            if (span.endMillis > workEnd) {
                span.endMillis = workEnd;
            }
            span.endText = formatMillis(span.startMillis);
            span.startText = formatMillis(span.endMillis);
            // Duration is taken after clamping, so only the part inside the work day counts.
            span.durationMillis = span.endMillis - span.startMillis;
            
            String log3 = "inworking duration- "+ formatMillis(span.durationMillis);
            String log4 ="work - "+formatMillis(span.endMillis) +" | "+formatMillis(span.startMillis);
            pendingSpans.add(span);
        } else {
            /*
             *  No inclusion, does not need to be added, remove time slot
             */
            setSlotBound(span.slotType, -1);
        }
    }

    /**
     * Adds ":00" to both work-day texts and to every non-null slot and range text, so
     * parseTimeToMillis finds a seconds field. startText and endText must be set before this runs.
     * Null slot and range texts stay null, so later checks still treat them as unset.
     */
    private void appendSeconds(String time) {
        startText = startText + ":00";
        endText = endText + ":00";
        slot1EndText = slot1EndText != null ? slot1EndText + ":00" : null;
        slot1StartText = slot1StartText != null ? slot1StartText + ":00" : null;
        slot2EndText = slot2EndText != null ? slot2EndText + ":00" : null;
        slot2StartText = slot2StartText != null ? slot2StartText + ":00" : null;
        slot3EndText = slot3EndText != null ? slot3EndText + ":00" : null;
        slot3StartText = slot3StartText != null ? slot3StartText + ":00" : null;
        slot4EndText = slot4EndText != null ? slot4EndText + ":00" : null;
        slot4StartText = slot4StartText != null ? slot4StartText + ":00" : null;
        slot5EndText = slot5EndText != null ? slot5EndText + ":00" : null;
        slot5StartText = slot5StartText != null ? slot5StartText + ":00" : null;
        rangeStartText = rangeStartText != null ? rangeStartText + ":00" : null;
        rangeEndText = rangeEndText != null ? rangeEndText + ":00" : null;
    }

    /**
     * Compares a slot span with each present lower-numbered slot, nearest first. If a lower slot
     * ends after this span ends, the slot is dropped and nothing is queued. If a lower slot ends
     * inside the span, that end becomes this slot's start field. Example: slot 1 at 12:00–13:00
     * and slot 2 at 12:30–13:30 set slot2Start to 13:00, while slot 2 at 11:00–12:30 is dropped.
     */
    private void clipAgainstLaterSlots(TimeSpan span) {
        int type = span.slotType;
        if (type > 4 && hasSlot4) {
            if (slot4End > span.endMillis) {
                setSlotBound(type, -1);
                return;
            } else if (slot4End > span.startMillis) {
                this.setSlotBound(type, slot4End);
            }
        }
        if (type > 3 && hasSlot3) {
            if (slot3End > span.endMillis) {
                setSlotBound(type, -1);
                return;
            } else if (slot3End > span.startMillis) {
                this.setSlotBound(type, slot3End);
            }
        }
        if (type > 2 && hasSlot2) {
            if (slot2End > span.endMillis) {
                setSlotBound(type, -1);
                return;
            } else if (slot2End > span.startMillis) {
                this.setSlotBound(type, slot2End);
            }
        }
        if (type > 1 && hasSlot1) {
            if (slot1End > span.endMillis) {
                setSlotBound(type, -1);
                return;
            } else if (slot1End > span.startMillis) {
                this.setSlotBound(type, slot1End);
            }
        }
        addClippedSpan(span);
    }

    /**
     * Renders milliseconds as HH:MM:00. Seconds are dropped and hours are not wrapped at 24.
     * Example: 45000000 ms is 45000 s, giving 12 hours and 750 % 60 = 30 minutes, so the result is
     * "12:30:00".
     */
    private String formatMillis(long millis) {
        long seconds = millis / 1000;
        long mins = (seconds / 60) % 60;
        long hours = seconds / 3600;
        return String.format("%1$02d", hours) + ":" + String.format("%1$02d", mins) + ":" + "00";
    }

    /**
     * Needs at least three colon-separated numeric fields and ignores any beyond the third. Fewer
     * fields throw ArrayIndexOutOfBoundsException and non-numbers throw NumberFormatException.
     * Example: "08:30:00" gives (8*3600 + 30*60) * 1000 = 30600000.
     */
    private long parseTimeToMillis(String time) {
        String[] splits = time.split(":");
        long hours = Long.parseLong(splits[0]);
        long mins = Long.parseLong(splits[1]);
        long seconds = Long.parseLong(splits[2]);
        return (hours * 3600 + mins * 60 + seconds) * 1000;
    }

    /**
     * A value of -1 drops the slot: its flag is cleared and both bounds are set to 0, so
     * adjustSlot's > 0 tests and recalculate's -1 checks both skip it. Any other value becomes the
     * start of slot 2 to 5. Slot numbers outside 1 to 5, such as the fallback type 6, change
     * nothing.
     */
    private void setSlotBound(int slot, long value) {
        if (value == -1) {
            if (slot == 1) {
                hasSlot1 = false;
                slot1Start = 0;
                slot1End = 0;
            } else if (slot == 2) {
                hasSlot2 = false;
                slot2Start = 0;
                slot2End = 0;
            } else if (slot == 3) {
                hasSlot3 = false;
                slot3Start = 0;
                slot3End = 0;
            } else if (slot == 4) {
                hasSlot4 = false;
                slot4Start = 0;
                slot4End = 0;
            } else if (slot == 5) {
                hasSlot5 = false;
                slot5Start = 0;
                slot5End = 0;
            }
        } else {
            if (slot == 2) {
                slot2Start = value;
            } else if (slot == 3) {
                slot3Start = value;
            } else if (slot == 4) {
                slot4Start = value;
            } else if (slot == 5) {
                slot5Start = value;
            }
        }
    }

    /**
     * Places a slot that has minutes but no times, centering it in the gap before the next slot
     * that has times, or before work end for slot 5. When that next slot has no times, the minutes
     * move up a slot, added to that slot's own minutes. The half-width uses integer division of
     * minutes, so 45 minutes gives a 44-minute window.
     */
    private void adjustSlot(int slot, long minutes) {
        
        if (slot == 1) {
            // Center slot 1 between work start and slot 2, otherwise pass its minutes on to slot 2
            if (hasSlot2) {
                long center = (slot2Start + workStart) / 2;
                long offset = (minutes / 2) * 60 * 1000;
                slot1Start = center - offset;
                slot1End = center + offset;
                TimeSpan span = new TimeSpan();
                span.startMillis = slot1Start;
                span.endMillis = slot1End;
                String timeStart = formatMillis(slot1Start);
                String timeEnd = formatMillis(slot1End);
                span.slotType = 1;
                this.clipAgainstLaterSlots(span);
            } else if (slot2Minutes > 0) {
                // Zeroing slot 2 stops recalculate from placing it again, since it places only
                // slots still at -1; its minutes travel with this call instead. The same holds for
                // the higher slots below.
                slot2Start = 0;
                slot2End = 0;
                this.adjustSlot(2, slot2Minutes + minutes);
            } else {
                this.adjustSlot(2, minutes);
            }
        	
        } else if (slot == 2) {
            // Center slot 2 before slot 3, otherwise pass its minutes on to slot 3
            if (hasSlot3) {
                // A placed slot 1 bounds the gap on the left only when its bounds are positive; -1
                // or 0 fall back to work start. Example: slot 1 ending 10:00, slot 3 starting
                // 14:00 and 30 minutes give center 12:00, so the window is 11:45–12:15.
                long center = (slot1Start > 0 && slot1End > 0 ? (slot3Start + slot1End) / 2 : (slot3Start + workStart) / 2);
                long offset = (minutes / 2) * 60 * 1000;
                slot2Start = center - offset;
                slot2End = center + offset;
                TimeSpan span = new TimeSpan();
                span.startMillis = slot2Start;
                span.endMillis = slot2End;
                String timeStart = formatMillis(slot2Start);
                String timeEnd = formatMillis(slot2End);
                span.slotType = 2;
                this.clipAgainstLaterSlots(span);
            } else if (slot3Minutes > 0) {
                slot3Start = 0;
                slot3End = 0;
                this.adjustSlot(3, slot3Minutes + minutes);
            } else {
                this.adjustSlot(3, minutes);
            }
        	
        } else if (slot == 3) {
            // Center slot 3 before slot 4, otherwise pass its minutes on to slot 4
            if (hasSlot4) {
                long center = 0;
                // The left edge is the end of the nearest lower slot with positive bounds, or work
                // start if there is none.
                if (slot2Start > 0 && slot2End > 0) {
                    center = (slot4Start + slot2End) / 2;
                } else if (slot1Start > 0 && slot1End > 0) {
                    center = (slot4Start + slot1End) / 2;
                } else {
                    center = (slot4Start + workStart) / 2;
                }   
                long offset = (minutes / 2) * 60 * 1000;
                slot3Start = center - offset;
                slot3End = center + offset;
                TimeSpan span = new TimeSpan();
                span.startMillis = slot3Start;
                span.endMillis = slot3End;
                String timeStart = formatMillis(slot3Start);
                String timeEnd = formatMillis(slot3End);
                span.slotType = 3;
                this.clipAgainstLaterSlots(span);
            } else if (slot4Minutes > 0) {
                slot4Start = 0;
                slot4End = 0;
                this.adjustSlot(4, slot4Minutes + minutes);
            } else {
                this.adjustSlot(4, minutes);
            }
                    	
        } else if (slot == 4) {
            // Center slot 4 before slot 5, otherwise pass its minutes on to slot 5
            if (hasSlot5) {
                long center = 0;
                if (slot3Start > 0 && slot3End > 0) {
                    center = (slot5Start + slot3End) / 2;
                } else if (slot2Start > 0 && slot2End > 0) {
                    center = (slot5Start + slot2End) / 2;
                } else if (slot1Start > 0 && slot1End > 0) {
                    center = (slot5Start + slot1End) / 2;
                } else {
                    center = (slot5Start + workStart) / 2;
                }
                long offset = (minutes / 2) * 60 * 1000;
                slot4Start = center - offset;
                slot4End = center + offset;
                TimeSpan span = new TimeSpan();
                span.startMillis = slot4Start;
                span.endMillis = slot4End;
                String timeStart = formatMillis(slot4Start);
                String timeEnd = formatMillis(slot4End);
                span.slotType = 4;
                this.clipAgainstLaterSlots(span);
            } else if (slot5Minutes > 0) {
                slot5Start = 0;
                slot5End = 0;
                this.adjustSlot(5, slot5Minutes + minutes);
            } else {
                this.adjustSlot(5, minutes);
            }
            
        } else {
            //adjust the break
            long center = 0;
            // This branch runs for slot 5 and for any number other than 1 to 4, and the gap runs
            // from the nearest placed lower slot to work end. Example: slot 4 ending 13:00, work
            // end 17:00 and 30 minutes give center 15:00, so the window is 14:45–15:15.
            if (slot4Start > 0 && slot4End > 0) {
                center = (workEnd + slot4End) / 2;
            } else if (slot3Start > 0 && slot3End > 0) {
                center = (workEnd + slot3End) / 2;
            } else if (slot2Start > 0 && slot2End > 0) {
                center = (workEnd + slot2End) / 2;
            } else if (slot1Start > 0 && slot1End > 0) {
                center = (workEnd + slot1End) / 2;
            } else {
                center = (workEnd + workStart) / 2;
            }
            long offset = (minutes / 2) * 60 * 1000;
            slot5Start = center - offset;
            slot5End = center + offset;
            TimeSpan span = new TimeSpan();
            span.startMillis = slot5Start;
            span.endMillis = slot5End;
            String timeStart = formatMillis(slot5Start);
            String timeEnd = formatMillis(slot5End);
            span.slotType = 5;
            // Slot 5 is checked against every present lower slot before it is queued.
            this.clipAgainstLaterSlots(span);
        }
    }

    /**
     * Lists breaks in breakSpans order as "HH:MM:00 - HH:MM:00", comma separated. It returns "No
     * Break" when there are none, including before setTimes has run.
     */
    public String describeBreaks() {
        String result = "";
        for (int i = 0; i < breakSpans.size(); i++) {
            TimeSpan span = breakSpans.get(i);
            if (!result.isEmpty()) { result += ", "; }
            result += formatMillis(span.startMillis) + " - " + formatMillis(span.endMillis);
        }
        if (result.isEmpty()) {
            result = "No Break";
        }
        return result;
    }

    /**
     * Returns the end, in milliseconds since midnight, of the break containing currentTime, with
     * the start inclusive and the end exclusive, or 0 when no break contains it. Example: at 12:59
     * in a 12:00–13:00 break it returns 46800000, and at 13:00 it returns 0.
     */
    public long getBreakEndAt(String currentTime) {
        //check for break at time
        long lookup = parseTimeToMillis(currentTime);
        long endTime = 0;
        for (int i = 0; i < breakSpans.size(); i++) {
            TimeSpan span = breakSpans.get(i);
            if (lookup >= span.startMillis && lookup < span.endMillis) {
                return span.endMillis;
            }
        }
        return endTime;
    }

    /**
     * Must run after the public fields are set and before any break query; it appends seconds to
     * the texts and rebuilds all derived values.
     */
    public void setTimes(String time, boolean isMillis) {
        this.appendSeconds(time);
        this.recalculate();
    }

    /**
     * Returns 0 when currentTime lies in the range window, 1 once the window has passed and 2
     * before it starts. graceMinutes is parsed and multiplied by 1000. When that exceeds the range
     * length, the window end becomes rangeStart plus that value; otherwise it stays rangeEnd.
     * grace is added in milliseconds either way. Example: range 12:00–13:00 and "7200" give
     * 7200000 > 3600000, so the end is 14:00 plus grace.
     */
    public int checkTimeStatus(String currentTime, long grace) {
        long readyForCheck = 0;
        long lookup = parseTimeToMillis(currentTime);
        // With no range text set, this branch reports 0 while the "0" branch reports 2.
        if (!graceMinutes.equalsIgnoreCase("0")) {
            if (rangeStartText != null || rangeEndText != null) {
                long graceMillis = Long.parseLong(graceMinutes) * 1000;
                if (graceMillis > (rangeEnd - rangeStart)) {
                    readyForCheck = rangeStart + graceMillis + grace;
                } else {
                    readyForCheck = rangeEnd + grace;
                }
                // rangeStart is inclusive and readyForCheck exclusive.
                if (lookup >= rangeStart && lookup < readyForCheck) { // in range.
                    return 0;
                } else if (lookup >= readyForCheck) { // ended
                    return 1;
                } else { // not yet start
                    return 2;
                }
            }
            // Not Applicable
            return 0;
        } else {
            if (rangeStartText != null || rangeEndText != null) {
                if (lookup >= rangeStart && lookup < rangeEnd) { // in range.
                    return 0;
                } else if (lookup >= rangeEnd) { // ended
                    return 1;
                } else { // not yet start
                    return 2;
                }
                
            } else {
                // No Range set, No Availability
                return 2;
            }

        }
    }

    /**
     * Returns the time left until the containing break ends, plus a fixed 59000 ms, or 0 outside
     * every break. Example: at 12:40 in a 12:00–13:00 break, the result is 1200000 + 59000 =
     * 1259000.
     */
    public long getBreakRemainingMillis(String breakRemaining) {
        long lookup = parseTimeToMillis(breakRemaining);
        for (int i = 0; i < breakSpans.size(); i++) {
            TimeSpan span = breakSpans.get(i);
            if (lookup >= span.startMillis && lookup < span.endMillis) {
                return span.endMillis - lookup + 59000;
            }
        }
        return 0;
    }

    /**
     * Reduces workRemaining by the break time already taken at the given time. Breaks ended by
     * then count in full, a break in progress counts its elapsed part, and later breaks count
     * nothing. Example: breaks 10:00–10:15 and 12:00–13:00 at 12:20 subtract 15 + 20 = 35 minutes,
     * which is 2100000 ms.
     */
    public long subtractBreakTime(String breakRemaining, long workRemaining) {
        long lookup = parseTimeToMillis(breakRemaining);
        for (int i = 0; i < breakSpans.size(); i++) {
            TimeSpan span = breakSpans.get(i);
           if (lookup >= span.endMillis) {
                workRemaining -= span.durationMillis;
            } else if (lookup >= span.startMillis) {
                workRemaining -= lookup - span.startMillis;
            }
        }
        return workRemaining;
    }

}
