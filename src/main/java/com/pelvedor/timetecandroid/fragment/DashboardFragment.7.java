package com.pelvedor.timetecandroid.fragment;

import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.adapter.DashboardAdapter;
import app.adapter.DashboardAdapter3;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.general.AppGlobals;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.object.AttendanceDetail;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.util.GlobalFlags;
import listener.DashboardCallback;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Dashboard list screen. showRecords fills dashboardListView from a list of DashboardRecord and
 * switches the empty and break layouts around it. viewMode, dayOffset and requestType together
 * choose the text layout, the adapter and the adapter's mode.
 */
public class DashboardFragment extends Fragment implements DashboardCallback
{
    /**
     * 0 selects the main list branch and 3 selects the branch that writes the MainActivity title.
     * Every other value falls through to the branch that writes the SubContentActivity title.
     */
    private int viewMode = 0;
    private int dayOffset, pendingCount;
    private Boolean isDefault = true;
    private String chartFilter = "";
    /**
     * Compared ignoring case. Any other value makes showRecords use DashboardAdapter3, with a mode
     * picked from dayOffset.
     */
    private String requestType = "GetWeekly";
    private String[] titles;
    private String todayLabel, yesterdayLabel, daysLabel,
            lateLabel, amLabel, pmLabel;
    private ListView dashboardListView;
    private LinearLayout emptyLayout2,
            listDashboardLayout;

    private LocalizedDateFormatter dateHelper;
    private SharedPreferences prefs;
    private LinearLayout contentLayout;
    private LinearLayout breakLayout;

    /**
     * Filters items by keyword and writes display text into the matching records themselves. The
     * caller's objects are therefore changed, and those same instances are handed to the adapter.
     * The viewMode 3 branch and the final else branch are copies that differ only in which title
     * view they set, so a change to one must be made in both. An empty items list returns before
     * any visibility change, except for viewMode 0 with dayOffset 2.
     */
    private void showRecords(String keyword, List<DashboardRecord> items) {
        DashboardAdapter adapter = null;
        DashboardAdapter3 adapter2 = null;
        String wrappedKeyword = "|" + keyword + "|";

        final ArrayList<DashboardRecord> records = new ArrayList<DashboardRecord>();
        if (viewMode == 0) {
            if (items.size() == 0) {
                // Only dayOffset 2 shows the empty state here. Other offsets keep whatever the
                // views showed before, because the visibility block at the end of the method is
                // not reached.
                if (dayOffset == 2) {
                    emptyLayout2.setVisibility(View.VISIBLE);
                    breakLayout.setVisibility(View.VISIBLE);
                    dashboardListView.setVisibility(View.GONE);
                }
                return;
            }
            for (int index = 0; index < items.size(); index++) {
                String searchAbleString = items.get(index).detailThree + " | " + items.get(index).detailOne + " | " + keyword;
                // A blank or whitespace-only keyword keeps every record. Otherwise detailThree is
                // matched case-sensitively and detailOne ignoring case in the default locale. The
                // same test is repeated in every branch below.
                if (keyword.trim().isEmpty() || items.get(index).detailThree.contains(keyword)
                        || items.get(index).detailOne.toLowerCase(Locale.getDefault()).contains(keyword.toLowerCase(Locale.getDefault()))) {
                    DashboardRecord dashboardRecord = items.get(index);
                    switch (dayOffset) {
                        case 4:
                        case 5:
                            dashboardRecord.footerText = dashboardRecord.detailTwo;
                            dashboardRecord.valueText = dashboardRecord.detailThree;
                            dashboardRecord.unitText = dashboardRecord.detailOne;

                            // The text "null" is treated like an empty value. In both cases
                            // endDate and lastUpdated are cleared.
                            if (!dashboardRecord.detailFive.equals("null") && !dashboardRecord.detailFive.isEmpty()) {
                                dashboardRecord.lastUpdated = dashboardRecord.detailFive;
                                String currentDate = dashboardRecord.detailFour;
                                // Today is the server date stored in preferences, not the device
                                // date. detailFour is compared to it as text, so detailFour must
                                // use the same zero-padded yyyy-MM-dd form.
                                String todayDate = prefs.getString("currentserverdate", "");

                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                Calendar calendar = Calendar.getInstance();
                                // If currentserverdate is missing or does not parse, the calendar
                                // keeps the device's current time, and yesterday is worked out
                                // from that instead.
                                try {
                                    calendar.setTime(dateFormat.parse(todayDate));
                                } catch (ParseException e) {
                                    e.getLocalizedMessage();
                                }
                                // Calendar.add rolls across month and year ends, so the first day
                                // of a month yields the last day of the month before.
                                calendar.add(Calendar.DATE, -1);
                                String yesterdayDate = dateFormat.format(calendar.getTime());
                                // A detailFour matching today or yesterday gets the short label.
                                // Anything else, older or later, falls through to a long localized
                                // date.
                                if (currentDate.equalsIgnoreCase(todayDate)) {
                                    dashboardRecord.endDate = todayLabel;
                                } else if (currentDate.equalsIgnoreCase(yesterdayDate)) {
                                    dashboardRecord.endDate = yesterdayLabel;
                                } else {
                                    dashboardRecord.endDate = dateHelper.getLongDate(dashboardRecord.detailFour, "yyyy-MM-dd", true);
                                }
                            } else {
                                dashboardRecord.endDate = "";
                                dashboardRecord.lastUpdated = "";
                            }

                            // With no usable detailFive this is just "<br>", since both parts were
                            // cleared above.
                            dashboardRecord.iconName = dashboardRecord.endDate + "<br>" + dashboardRecord.lastUpdated;

                            // Start time goes into summaryText only in the default view with no
                            // chart filter. Otherwise summaryText keeps whatever the record
                            // already held.
                            if (isDefault && (chartFilter == null || chartFilter.isEmpty())) {

                                if (dashboardRecord.subtitleText != null && !dashboardRecord.subtitleText.isEmpty()) {
                                    // formatTime returns the time in [0] and a suffix in [1] that
                                    // may be empty. The suffix is added after a space only when
                                    // present. Here it is used as returned, unlike case 2, which
                                    // swaps AM and PM for localized labels.
                                    String[] times = dateHelper.formatTime(dashboardRecord.subtitleText, "HH:mm", false);
                                    dashboardRecord.summaryText = times[0];
                                    if (!times[1].isEmpty()) {
                                        dashboardRecord.summaryText += " " + times[1];
                                    }
                                }
                            }

                            break;
                        case 0:
                            dashboardRecord.footerText = dashboardRecord.detailTwo;
                            dashboardRecord.valueText = dashboardRecord.detailThree;
                            dashboardRecord.unitText = dashboardRecord.detailOne;
                            // iconName and trendText both take detailFive unchanged.
                            dashboardRecord.iconName = dashboardRecord.trendText = dashboardRecord.detailFive;

                            break;
                        case 2:
                            dashboardRecord.footerText = dashboardRecord.detailTwo;
                            dashboardRecord.valueText = dashboardRecord.detailThree;
                            dashboardRecord.unitText = dashboardRecord.detailOne;

                            // With the flag on, each attendance detail gets its own remark. The
                            // record's trendText and iconName are not set in this path.
                            if (GlobalFlags.notificationsEnabled) {

                                if (dashboardRecord.attendanceDetails.size() > 0) {
                                    for (final AttendanceDetail forG : dashboardRecord.attendanceDetails) {

                                        // If either end of the range reads "null", the remark is
                                        // just the start-time text, with no bracketed times.
                                        if (forG.getEndTime().equals("null") || forG.getValue().equals("null")) {
                                            forG.setRemark(forG.getStartTime());
                                        } else {

                                            // The bracketed range runs from getEndTime to
                                            // getValue, each reformatted from HH:mm. An AM or PM
                                            // suffix becomes amLabel or pmLabel, and any other
                                            // suffix is dropped. The remark ends up as
                                            // getStartTime, a newline, then "(first - second)".
                                            String[] startTimes = dateHelper.formatTime(forG.getEndTime(), "HH:mm", false);
                                            String attendanceTimes = startTimes[0].trim();

                                            if (!startTimes[1].isEmpty()) {
                                                if (startTimes[1].equalsIgnoreCase("AM"))
                                                    attendanceTimes += " " + amLabel;
                                                else if (startTimes[1].equalsIgnoreCase("PM"))
                                                    attendanceTimes += " " + pmLabel;
                                            }

                                            String[] endTimes = dateHelper.formatTime(forG.getValue(), "HH:mm", false);
                                            attendanceTimes += " - " + endTimes[0].trim();
                                            if (!endTimes[1].isEmpty()) {
                                                if (endTimes[1].equalsIgnoreCase("AM"))
                                                    attendanceTimes += " " + amLabel;
                                                else if (endTimes[1].equalsIgnoreCase("PM"))
                                                    attendanceTimes += " " + pmLabel;
                                            }

                                            forG.setRemark(forG.getStartTime() + "\n(" + attendanceTimes + ")");
                                        }


                                    }
                                }

                            } else {

                                // When detailSeven is "null", trendText is just detailSix and
                                // iconName keeps its previous value.
                                if (dashboardRecord.detailSeven.equalsIgnoreCase("null")) {
                                    dashboardRecord.trendText = dashboardRecord.detailSix;
                                } else {
                                    // Same range formatting as above, built from detailEight to
                                    // detailNine, with localized AM and PM labels.
                                    String[] startTimes = dateHelper.formatTime(dashboardRecord.detailEight, "HH:mm", false);
                                    String attendanceTimes = startTimes[0].trim();

                                    if (!startTimes[1].isEmpty()) {
                                        if (startTimes[1].equalsIgnoreCase("AM"))
                                            attendanceTimes += " " + amLabel;
                                        else if (startTimes[1].equalsIgnoreCase("PM"))
                                            attendanceTimes += " " + pmLabel;
                                    }

                                    String[] endTimes = dateHelper.formatTime(dashboardRecord.detailNine, "HH:mm", false);
                                    attendanceTimes += " - " + endTimes[0].trim();
                                    if (!endTimes[1].isEmpty()) {
                                        if (endTimes[1].equalsIgnoreCase("AM"))
                                            attendanceTimes += " " + amLabel;
                                        else if (endTimes[1].equalsIgnoreCase("PM"))
                                            attendanceTimes += " " + pmLabel;
                                    }

                                    // detailSeven is overwritten with the formatted range. Running
                                    // this again on the same record still works, because
                                    // detailSeven is only read for the "null" check and the range
                                    // is rebuilt from detailEight and detailNine.
                                    dashboardRecord.detailSeven = attendanceTimes;
                                    dashboardRecord.iconName = dashboardRecord.trendText = dashboardRecord.detailSix + "\n(" + dashboardRecord.detailSeven + ")";
                                }

                            }
                            break;
                        default:
                            dashboardRecord.footerText = dashboardRecord.detailTwo;
                            dashboardRecord.valueText = dashboardRecord.detailThree;
                            dashboardRecord.unitText = dashboardRecord.detailOne;
                            // Any dayOffset other than 0, 2, 4 and 5 gets no icon text.
                            dashboardRecord.iconName = "";
                            break;
                    }
                    containsRecord(records, dashboardRecord);
                    records.add(dashboardRecord);
                }
            }

            if (dayOffset != 2 && dayOffset != 0) {
                int otherMode = AppGlobals.otherListMode;
            } else {
                int defaultMode = AppGlobals.defaultListMode;
            }

            // For dayOffset 4 the outer list layout hides when the keyword leaves nothing. It is
            // shown again only for GetWeekly; for other request types it keeps its current state.
            if (dayOffset == 4) {
                if (records.size() == 0) {
                    listDashboardLayout.setVisibility(View.GONE);
                } else if (requestType.equalsIgnoreCase("GetWeekly")) {
                    listDashboardLayout.setVisibility(View.VISIBLE);
                }
            }
            if (requestType.equalsIgnoreCase("GetWeekly")) {
                // This view passes dayOffset itself as the adapter's last argument. The other two
                // views pass AppGlobals.subContentListMode instead.
                adapter = new DashboardAdapter(getActivity(), "Weekly", records, dayOffset);
                dashboardListView.setAdapter(adapter);
            } else {

                int mode;

                // dayOffset 1 and 4 share mode 5. Offset 0 and every unlisted offset, 3 and 5
                // included, use 7. This table differs from the one used by the other two views.
                switch (dayOffset) {
                    case 0:
                        mode = 7;
                        break;
                    case 1:
                        mode = 5;
                        break;
                    case 2:
                        mode = 6;
                        break;
                    case 4:
                        mode = 5;
                        break;
                    default:
                        mode = 7;
                        break;
                }

                adapter2 = new DashboardAdapter3(getActivity(), records, mode);
                dashboardListView.setAdapter(adapter2);
            }

            String.valueOf(records.size());
        }
        else if (viewMode == 3) {

            if (items.size() == 0) {
                return;
            }

            // Only the exact lowercase text "true" turns this on. The setting picks between the
            // two placeholder widths used below.
            boolean isShowTime = prefs.getString("time", "").equals("true");
            int uniqueCount;

            // dayOffset 2 builds an attendance summary of up to five clock pairs. Every other
            // offset shows detailFive with statusNote instead.
            if (dayOffset == 2) {
                uniqueCount = 0;
                for (int i = 0; i < items.size(); i++) {
                    if (keyword.trim().isEmpty() || items.get(i).detailThree.contains(keyword)
                            || items.get(i).detailOne.toLowerCase(Locale.getDefault()).contains(keyword.toLowerCase(Locale.getDefault()))) {
                        DashboardRecord items2 = items.get(i);
                        items2.footerText = items2.detailTwo;
                        items2.valueText = items2.detailThree;
                        items2.unitText = items2.detailOne;

                        // Up to five clock-in / clock-out pairs, one line each
                        String attendanceTimes;
                        // Slot 1 reads detailSeventeen as clock-in and detailSixteen as clock-out.
                        // Its red flags are detailTwenty and detailTwentySix, and its late count
                        // is detailThirtyTwo. Slots 2 to 5 use the numbered clockIn, clockOut,
                        // flag and lateCount fields. A slot is skipped only when both of its times
                        // are empty.
                        if (items2.detailSeventeen.equalsIgnoreCase("") && items2.detailSixteen.equalsIgnoreCase("")) {
                            attendanceTimes = "";
                        } else {
                            String clockIn;
                            if (!items2.detailSeventeen.equalsIgnoreCase("")) {
                                String[] times = dateHelper.formatTime(items2.detailSeventeen, "HH:mm", false);
                                clockIn = times[0];
                                if (!times[1].isEmpty())
                                    clockIn += " " + times[1];
                            } else if (isShowTime == true) {
                                // A missing time is replaced by non-breaking spaces so the pair
                                // keeps a width. That is 11 for clock-in and 10 for clock-out when
                                // the time setting is on, and 18 for either when it is off.
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            String clockOut;
                            if (!items2.detailSixteen.equalsIgnoreCase("")) {
                                String[] times = dateHelper.formatTime(items2.detailSixteen, "HH:mm", false);
                                clockOut = times[0];
                                if (!times[1].isEmpty())
                                    clockOut += " " + times[1];
                            } else if (isShowTime == true) {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            // A flag is compared to "true" ignoring case. It turns only that one
                            // time red, a placeholder included.
                            if (items2.detailTwenty.equalsIgnoreCase("true")) {
                                clockIn = "<font color='red'>" + clockIn + "</font>";
                            }

                            if (items2.detailTwentySix.equalsIgnoreCase("true")) {
                                clockOut = "<font color='red'>" + clockOut + "</font>";
                            }

                            // Every late count that is reached must be integer text, including
                            // "0", because Integer.parseInt throws on empty or non-numeric values.
                            // With times formatted as A and B and a late count of 1, the slot
                            // reads "A - B", then a line break, then "(1 " plus lateLabel plus ")"
                            // in small red italics.
                            if (Integer.parseInt(items2.detailThirtyTwo) > 0) {
                                attendanceTimes = clockIn + " - " + clockOut + "<br><small><i><font color='red'>" + "(" + items2.detailThirtyTwo + " " + lateLabel + ")</font></i></small>";
                            } else {
                                attendanceTimes = clockIn + " - " + clockOut;
                            }
                        }
                        if (!items2.clockInTime2.equalsIgnoreCase("") || !items2.clockOutTime2.equalsIgnoreCase("")) {
                            // A "<br>" goes in front of a slot only when earlier text exists. A
                            // record whose first slot is empty therefore starts at slot 2 with no
                            // leading break.
                            if (!attendanceTimes.equalsIgnoreCase("")) {
                                attendanceTimes += "<br>";
                            }
                            String clockIn;
                            if (!items2.clockInTime2.equalsIgnoreCase("")) {
                                String[] times = dateHelper.formatTime(items2.clockInTime2, "HH:mm", false);
                                clockIn = times[0];
                                if (!times[1].isEmpty())
                                    clockIn += " " + times[1];
                            } else if (isShowTime == true) {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            String clockOut;
                            if (!items2.clockOutTime2.equalsIgnoreCase("")) {
                                String[] times = dateHelper.formatTime(items2.clockOutTime2, "HH:mm", false);
                                clockOut = times[0];
                                if (!times[1].isEmpty())
                                    clockOut += " " + times[1];
                            } else if (isShowTime == true) {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            if (items2.clockInFlag2.equalsIgnoreCase("true")) {
                                clockIn = "<font color='red'>" + clockIn + "</font>";
                            }

                            if (items2.clockOutFlag2.equalsIgnoreCase("true")) {
                                clockOut = "<font color='red'>" + clockOut + "</font>";
                            }

                            if (Integer.parseInt(items2.lateCount2) > 0) {
                                attendanceTimes += clockIn + " - " + clockOut + "<br><small><i><font color='red'>" + "(" + items2.lateCount2 + " " + lateLabel + ")</font></i></small>";
                            } else {
                                attendanceTimes += clockIn + " - " + clockOut;
                            }
                        }
                        if (!items2.clockInTime3.equalsIgnoreCase("") || !items2.clockOutTime3.equalsIgnoreCase("")) {
                            if (!attendanceTimes.equalsIgnoreCase("")) {
                                attendanceTimes += "<br>";
                            }
                            String clockIn;
                            if (!items2.clockInTime3.equalsIgnoreCase("")) {
                                String[] times = dateHelper.formatTime(items2.clockInTime3, "HH:mm", false);
                                clockIn = times[0];
                                if (!times[1].isEmpty())
                                    clockIn += " " + times[1];
                            } else if (isShowTime == true) {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            String clockOut;
                            if (!items2.clockOutTime3.equalsIgnoreCase("")) {
                                String[] times = dateHelper.formatTime(items2.clockOutTime3, "HH:mm", false);
                                clockOut = times[0];
                                if (!times[1].isEmpty())
                                    clockOut += " " + times[1];
                            } else if (isShowTime == true) {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            if (items2.clockInFlag3.equalsIgnoreCase("true")) {
                                clockIn = "<font color='red'>" + clockIn + "</font>";
                            }

                            if (items2.clockOutFlag3.equalsIgnoreCase("true")) {
                                clockOut = "<font color='red'>" + clockOut + "</font>";
                            }

                            if (Integer.parseInt(items2.lateCount3) > 0) {
                                attendanceTimes += clockIn + " - " + clockOut + "<br><small><i><font color='red'>" + "(" + items2.lateCount3 + " " + lateLabel + ")</font></i></small>";
                            } else {
                                attendanceTimes += clockIn + " - " + clockOut;
                            }
                        }
                        if (!items2.clockInTime4.equalsIgnoreCase("") || !items2.clockOutTime4.equalsIgnoreCase("")) {
                            if (!attendanceTimes.equalsIgnoreCase("")) {
                                attendanceTimes += "<br>";
                            }
                            String clockIn;
                            if (!items2.clockInTime4.equalsIgnoreCase("")) {
                                String[] times = dateHelper.formatTime(items2.clockInTime4, "HH:mm", false);
                                clockIn = times[0];
                                if (!times[1].isEmpty())
                                    clockIn += " " + times[1];
                            } else if (isShowTime == true) {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            String clockOut;
                            if (!items2.clockOutTime4.equalsIgnoreCase("")) {
                                String[] times = dateHelper.formatTime(items2.clockOutTime4, "HH:mm", false);
                                clockOut = times[0];
                                if (!times[1].isEmpty())
                                    clockOut += " " + times[1];
                            } else if (isShowTime == true) {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            if (items2.clockInFlag4.equalsIgnoreCase("true")) {
                                clockIn = "<font color='red'>" + clockIn + "</font>";
                            }

                            if (items2.clockOutFlag4.equalsIgnoreCase("true")) {
                                clockOut = "<font color='red'>" + clockOut + "</font>";
                            }

                            if (Integer.parseInt(items2.lateCount4) > 0) {
                                attendanceTimes += clockIn + " - " + clockOut + "<br><small><i><font color='red'>" + "(" + items2.lateCount4 + " " + lateLabel + ")</font></i></small>";
                            } else {
                                attendanceTimes += clockIn + " - " + clockOut;
                            }
                        }
                        if (!items2.clockInTime5.equalsIgnoreCase("") || !items2.clockOutTime5.equalsIgnoreCase("")) {
                            if (!attendanceTimes.equalsIgnoreCase("")) {
                                attendanceTimes += "<br>";
                            }
                            String clockIn;
                            if (!items2.clockInTime5.equalsIgnoreCase("")) {
                                String[] times = dateHelper.formatTime(items2.clockInTime5, "HH:mm", false);
                                clockIn = times[0];
                                if (!times[1].isEmpty())
                                    clockIn += " " + times[1];
                            } else if (isShowTime == true) {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            String clockOut;
                            if (!items2.clockOutTime5.equalsIgnoreCase("")) {
                                String[] times = dateHelper.formatTime(items2.clockOutTime5, "HH:mm", false);
                                clockOut = times[0];
                                if (!times[1].isEmpty())
                                    clockOut += " " + times[1];
                            } else if (isShowTime == true) {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            if (items2.clockInFlag5.equalsIgnoreCase("true")) {
                                clockIn = "<font color='red'>" + clockIn + "</font>";
                            }

                            if (items2.clockOutFlag5.equalsIgnoreCase("true")) {
                                clockOut = "<font color='red'>" + clockOut + "</font>";
                            }

                            if (Integer.parseInt(items2.lateCount5) > 0) {
                                attendanceTimes += clockIn + " - " + clockOut + "<br><small><i><font color='red'>" + "(" + items2.lateCount5 + " " + lateLabel + ")</font></i></small>";
                            } else {
                                attendanceTimes += clockIn + " - " + clockOut;
                            }
                        }

                        // trendText and iconName carry the same HTML. detailTwelve and
                        // detailThirteen are copied into detailFortyOne and detailNineteen.
                        items2.trendText = attendanceTimes;
                        items2.iconName = attendanceTimes;
                        items2.detailFortyOne = items2.detailTwelve;
                        items2.detailNineteen = items2.detailThirteen;
                        items2.hasAlert = true;

                        // containsRecord runs before the add, so the current record is not yet in
                        // records. uniqueCount grows only when containsRecord returns false. If it
                        // returns true for the third of three records, the title shows 2 while the
                        // list shows three rows.
                        uniqueCount = !containsRecord(records, items2) ? uniqueCount + 1 : uniqueCount;
                        records.add(items2);
                    }
                }

            } else {
                uniqueCount = 0;
                for (int i = 0; i < items.size(); i++) {

                    if (keyword.trim().isEmpty() || items.get(i).detailThree.contains(keyword)
                            || items.get(i).detailOne.toLowerCase(Locale.getDefault()).contains(keyword.toLowerCase(Locale.getDefault()))) {
                        DashboardRecord items2 = items.get(i);

                        items2.footerText = items2.detailTwo;
                        items2.valueText = items2.detailThree;
                        items2.unitText = items2.detailOne;

                        if (!items2.detailFive.equals("null") && !items2.detailFive.isEmpty()) {
                            // trendText is detailFive with statusNote on the next line in small
                            // red italics. A detailFive of "null" or empty gives no text at all,
                            // statusNote included.
                            items2.trendText = items2.detailFive + "<br>" + "<small><i><font color='red'>" + "(" + items2.statusNote + ")" + "</font></i></small>";
                        } else {
                            items2.trendText = "";
                        }

                        items2.isHighlighted = true;
                        items2.iconName = items2.trendText;
                        // Same rule as the attendance path: the check must come before the add.
                        if (!containsRecord(records, items2)) {
                            uniqueCount += 1;
                        }
                        records.add(items2);
                    }
                }

            }

            // dayOffset is used as an index into titles, so it must be below titles.length.
            String dashTitle = titles[dayOffset];

            // Titles over 20 characters are cut to their first 20 plus "...". A 26-character title
            // therefore shows as 23 characters.
            if (dashTitle.length() > 20) {
                dashTitle = dashTitle.substring(0, 20) + "...";
            }

            // The count appears only when more than one row is shown, and it uses uniqueCount, not
            // the row count. The cast that follows requires the host activity to be MainActivity.
            if (records.size() > 1) {
                dashTitle += " <small><small>(" + String.valueOf(uniqueCount) + " " + daysLabel + ")</small></small>";
            }
            (((MainActivity) getActivity()).contentTitleView).setText(TextUtils.concat(Html.fromHtml(dashTitle)));

            if (requestType.equalsIgnoreCase("GetWeekly")) {
                adapter = new DashboardAdapter(getActivity(), "Weekly", records, AppGlobals.subContentListMode);
                dashboardListView.setAdapter(adapter);
            } else {

                int mode;

                // Mode table for views other than 0: offsets 0, 1 and 2 map to 1, 4 and 3, and
                // everything else maps to 7.
                switch (dayOffset) {
                    case 0:
                        mode = 1;
                        break;
                    case 1:
                        mode = 4;
                        break;
                    case 2:
                        mode = 3;
                        break;
                    default:
                        mode = 7;
                        break;
                }
                adapter2 = new DashboardAdapter3(getActivity(), records, mode);
                dashboardListView.setAdapter(adapter2);
            }
        } else {

            // Copy of the viewMode 3 branch. Only the title target at the end differs, so changes
            // must be mirrored.
            if (items.size() == 0) {
                return;
            }

            boolean isShowTime = prefs.getString("time", "").equals("true");
            int uniqueCount;

            if (dayOffset == 2) {
                uniqueCount = 0;
                for (int i = 0; i < items.size(); i++) {
                    if (keyword.trim().isEmpty() || items.get(i).detailThree.contains(keyword)
                            || items.get(i).detailOne.toLowerCase(Locale.getDefault()).contains(keyword.toLowerCase(Locale.getDefault()))) {
                        DashboardRecord items2 = items.get(i);
                        items2.footerText = items2.detailTwo;
                        items2.valueText = items2.detailThree;
                        items2.unitText = items2.detailOne;

                        // Up to five clock-in / clock-out pairs, one line each
                        String attendanceTimes;
                        if (items2.detailSeventeen.equalsIgnoreCase("") && items2.detailSixteen.equalsIgnoreCase("")) {
                            attendanceTimes = "";
                        } else {
                            String clockIn;
                            if (!items2.detailSeventeen.equalsIgnoreCase("")) {
                                String[] times = dateHelper.formatTime(items2.detailSeventeen, "HH:mm", false);
                                clockIn = times[0];
                                if (!times[1].isEmpty())
                                    clockIn += " " + times[1];
                            } else if (isShowTime == true) {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            String clockOut;
                            if (!items2.detailSixteen.equalsIgnoreCase("")) {
                                String[] times = dateHelper.formatTime(items2.detailSixteen, "HH:mm", false);
                                clockOut = times[0];
                                if (!times[1].isEmpty())
                                    clockOut += " " + times[1];
                            } else if (isShowTime == true) {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            if (items2.detailTwenty.equalsIgnoreCase("true")) {
                                clockIn = "<font color='red'>" + clockIn + "</font>";
                            }

                            if (items2.detailTwentySix.equalsIgnoreCase("true")) {
                                clockOut = "<font color='red'>" + clockOut + "</font>";
                            }

                            if (Integer.parseInt(items2.detailThirtyTwo) > 0) {
                                attendanceTimes = clockIn + " - " + clockOut + "<br><small><i><font color='red'>" + "(" + items2.detailThirtyTwo + " " + lateLabel + ")</font></i></small>";
                            } else {
                                attendanceTimes = clockIn + " - " + clockOut;
                            }
                        }
                        if (!items2.clockInTime2.equalsIgnoreCase("") || !items2.clockOutTime2.equalsIgnoreCase("")) {
                            if (!attendanceTimes.equalsIgnoreCase("")) {
                                attendanceTimes += "<br>";
                            }
                            String clockIn;
                            if (!items2.clockInTime2.equalsIgnoreCase("")) {
                                String[] times = dateHelper.formatTime(items2.clockInTime2, "HH:mm", false);
                                clockIn = times[0];
                                if (!times[1].isEmpty())
                                    clockIn += " " + times[1];
                            } else if (isShowTime == true) {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            String clockOut;
                            if (!items2.clockOutTime2.equalsIgnoreCase("")) {
                                String[] times = dateHelper.formatTime(items2.clockOutTime2, "HH:mm", false);
                                clockOut = times[0];
                                if (!times[1].isEmpty())
                                    clockOut += " " + times[1];
                            } else if (isShowTime == true) {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            if (items2.clockInFlag2.equalsIgnoreCase("true")) {
                                clockIn = "<font color='red'>" + clockIn + "</font>";
                            }

                            if (items2.clockOutFlag2.equalsIgnoreCase("true")) {
                                clockOut = "<font color='red'>" + clockOut + "</font>";
                            }

                            if (Integer.parseInt(items2.lateCount2) > 0) {
                                attendanceTimes += clockIn + " - " + clockOut + "<br><small><i><font color='red'>" + "(" + items2.lateCount2 + " " + lateLabel + ")</font></i></small>";
                            } else {
                                attendanceTimes += clockIn + " - " + clockOut;
                            }
                        }
                        if (!items2.clockInTime3.equalsIgnoreCase("") || !items2.clockOutTime3.equalsIgnoreCase("")) {
                            if (!attendanceTimes.equalsIgnoreCase("")) {
                                attendanceTimes += "<br>";
                            }
                            String clockIn;
                            if (!items2.clockInTime3.equalsIgnoreCase("")) {
                                String[] times = dateHelper.formatTime(items2.clockInTime3, "HH:mm", false);
                                clockIn = times[0];
                                if (!times[1].isEmpty())
                                    clockIn += " " + times[1];
                            } else if (isShowTime == true) {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            String clockOut;
                            if (!items2.clockOutTime3.equalsIgnoreCase("")) {
                                String[] times = dateHelper.formatTime(items2.clockOutTime3, "HH:mm", false);
                                clockOut = times[0];
                                if (!times[1].isEmpty())
                                    clockOut += " " + times[1];
                            } else if (isShowTime == true) {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            if (items2.clockInFlag3.equalsIgnoreCase("true")) {
                                clockIn = "<font color='red'>" + clockIn + "</font>";
                            }

                            if (items2.clockOutFlag3.equalsIgnoreCase("true")) {
                                clockOut = "<font color='red'>" + clockOut + "</font>";
                            }

                            if (Integer.parseInt(items2.lateCount3) > 0) {
                                attendanceTimes += clockIn + " - " + clockOut + "<br><small><i><font color='red'>" + "(" + items2.lateCount3 + " " + lateLabel + ")</font></i></small>";
                            } else {
                                attendanceTimes += clockIn + " - " + clockOut;
                            }
                        }
                        if (!items2.clockInTime4.equalsIgnoreCase("") || !items2.clockOutTime4.equalsIgnoreCase("")) {
                            if (!attendanceTimes.equalsIgnoreCase("")) {
                                attendanceTimes += "<br>";
                            }
                            String clockIn;
                            if (!items2.clockInTime4.equalsIgnoreCase("")) {
                                String[] times = dateHelper.formatTime(items2.clockInTime4, "HH:mm", false);
                                clockIn = times[0];
                                if (!times[1].isEmpty())
                                    clockIn += " " + times[1];
                            } else if (isShowTime == true) {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            String clockOut;
                            if (!items2.clockOutTime4.equalsIgnoreCase("")) {
                                String[] times = dateHelper.formatTime(items2.clockOutTime4, "HH:mm", false);
                                clockOut = times[0];
                                if (!times[1].isEmpty())
                                    clockOut += " " + times[1];
                            } else if (isShowTime == true) {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            if (items2.clockInFlag4.equalsIgnoreCase("true")) {
                                clockIn = "<font color='red'>" + clockIn + "</font>";
                            }

                            if (items2.clockOutFlag4.equalsIgnoreCase("true")) {
                                clockOut = "<font color='red'>" + clockOut + "</font>";
                            }

                            if (Integer.parseInt(items2.lateCount4) > 0) {
                                attendanceTimes += clockIn + " - " + clockOut + "<br><small><i><font color='red'>" + "(" + items2.lateCount4 + " " + lateLabel + ")</font></i></small>";
                            } else {
                                attendanceTimes += clockIn + " - " + clockOut;
                            }
                        }
                        if (!items2.clockInTime5.equalsIgnoreCase("") || !items2.clockOutTime5.equalsIgnoreCase("")) {
                            if (!attendanceTimes.equalsIgnoreCase("")) {
                                attendanceTimes += "<br>";
                            }
                            String clockIn;
                            if (!items2.clockInTime5.equalsIgnoreCase("")) {
                                String[] times = dateHelper.formatTime(items2.clockInTime5, "HH:mm", false);
                                clockIn = times[0];
                                if (!times[1].isEmpty())
                                    clockIn += " " + times[1];
                            } else if (isShowTime == true) {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockIn = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            String clockOut;
                            if (!items2.clockOutTime5.equalsIgnoreCase("")) {
                                String[] times = dateHelper.formatTime(items2.clockOutTime5, "HH:mm", false);
                                clockOut = times[0];
                                if (!times[1].isEmpty())
                                    clockOut += " " + times[1];
                            } else if (isShowTime == true) {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else {
                                clockOut = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                            }

                            if (items2.clockInFlag5.equalsIgnoreCase("true")) {
                                clockIn = "<font color='red'>" + clockIn + "</font>";
                            }

                            if (items2.clockOutFlag5.equalsIgnoreCase("true")) {
                                clockOut = "<font color='red'>" + clockOut + "</font>";
                            }

                            if (Integer.parseInt(items2.lateCount5) > 0) {
                                attendanceTimes += clockIn + " - " + clockOut + "<br><small><i><font color='red'>" + "(" + items2.lateCount5 + " " + lateLabel + ")</font></i></small>";
                            } else {
                                attendanceTimes += clockIn + " - " + clockOut;
                            }
                        }

                        items2.trendText = attendanceTimes;
                        items2.iconName = attendanceTimes;
                        items2.detailFortyOne = items2.detailTwelve;
                        items2.detailNineteen = items2.detailThirteen;
                        items2.hasAlert = true;

                        uniqueCount = !containsRecord(records, items2) ? uniqueCount + 1 : uniqueCount;
                        records.add(items2);
                    }
                }

            } else {
                uniqueCount = 0;
                for (int i = 0; i < items.size(); i++) {

                    if (keyword.trim().isEmpty() || items.get(i).detailThree.contains(keyword)
                            || items.get(i).detailOne.toLowerCase(Locale.getDefault()).contains(keyword.toLowerCase(Locale.getDefault()))) {
                        DashboardRecord items2 = items.get(i);
                        items2.footerText = items2.detailTwo;
                        items2.valueText = items2.detailThree;
                        items2.unitText = items2.detailOne;


                        if (!items2.detailFive.equals("null") && !items2.detailFive.isEmpty()) {
                            items2.trendText = items2.detailFive + "<br>" + "<small><i><font color='red'>" + "(" + items2.statusNote + ")" + "</font></i></small>";
                        } else {
                            items2.trendText = "";
                        }

                        items2.iconName = items2.trendText;
                        items2.isHighlighted = true;
                        if (!containsRecord(records, items2)) {
                            uniqueCount += 1;
                        }
                        records.add(items2);
                    }
                }
            }


            String dashTitle = titles[dayOffset];

            if (dashTitle.length() > 20) {
                dashTitle = dashTitle.substring(0, 20) + "...";
            }

            if (records.size() > 1) {
                dashTitle += " <small><small>(" + String.valueOf(uniqueCount) + " " + daysLabel + ")</small></small>";
            }
            // titleView is reached through the class, so this writes to whatever view that static
            // field holds, whichever activity hosts the fragment.
            SubContentActivity.titleView.setText(TextUtils.concat(Html.fromHtml(dashTitle)));

            if (requestType.equalsIgnoreCase("GetWeekly")) {
                adapter = new DashboardAdapter(getActivity(), "Weekly", records, AppGlobals.subContentListMode);
                dashboardListView.setAdapter(adapter);
            } else {

                int mode;

                switch (dayOffset) {
                    case 0:
                        mode = 1;
                        break;
                    case 1:
                        mode = 4;
                        break;
                    case 2:
                        mode = 3;
                        break;
                    default:
                        mode = 7;
                        break;
                }

                adapter2 = new DashboardAdapter3(getActivity(), records, mode);
                dashboardListView.setAdapter(adapter2);
            }
        }


        // Reached only when items was non-empty, but records can still be empty if the keyword
        // matched nothing. For dayOffset 2, breakLayout is shown in both outcomes and is never
        // hidden here. For other offsets it is left as it was.
        if (records.size() == 0) {
            emptyLayout2.setVisibility(View.VISIBLE);
            if (dayOffset == 2) {
                breakLayout.setVisibility(View.VISIBLE);
            }
            dashboardListView.setVisibility(View.GONE);
        } else {
            emptyLayout2.setVisibility(View.GONE);
            dashboardListView.setVisibility(View.VISIBLE);
            if (dayOffset == 2) {
                breakLayout.setVisibility(View.VISIBLE);
            }
        }
    }

}
