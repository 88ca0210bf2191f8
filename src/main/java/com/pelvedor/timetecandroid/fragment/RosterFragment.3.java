package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.adapter.OffDutyAdapter;
import app.adapter.RosterCalendarAdapter;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.object.ExpandableGridView;
import com.pelvedor.timetecandroid.object.RecordData;
import com.pelvedor.timetecandroid.object.RecordInfo;
import com.pelvedor.timetecandroid.object.SwipeDismissTouchListener;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class RosterFragment extends Fragment {
    ImageView firstExpandIcon;
    private ScrollView rosterScrollView;
    LinearLayout firstBackPanel;
    TextView secondPeriodDuration2;
    TextView thirdPeriodRange1;
    OffDutyAdapter recordAdapter;
    ImageView secondExpandIcon;
    private ScrollView detailScrollView;
    LinearLayout firstFrontPanel;
    TextView secondPeriodDuration3;
    TextView thirdPeriodRange2;
    ImageView thirdExpandIcon;
    LinearLayout dayStatusCard;
    LinearLayout firstBackPeriodRow1;
    TextView secondPeriodDuration4;
    TextView thirdPeriodRange3;
    ImageView recordExpandIcon;
    LinearLayout noteHeader;
    LinearLayout firstBackPeriodRow2;
    TextView secondPeriodDuration5;
    TextView thirdPeriodRange4;
    private TextView weekdayHeader1;
    LinearLayout noteCard;
    LinearLayout firstBackPeriodRow3;
    ImageView secondOtClaimIcon;
    TextView thirdPeriodRange5;
    private TextView weekdayHeader2;
    LinearLayout noteOptionsPanel;
    LinearLayout firstBackPeriodRow4;
    LinearLayout secondOtClaimSpacer;
    TextView thirdOtClaimTimeText;
    private TextView weekdayHeader3;
    LinearLayout recordHeader;
    LinearLayout firstBackPeriodRow5;
    LinearLayout secondFlipToggle;
    TextView thirdPeriodDuration1;
    private TextView weekdayHeader4;
    LinearLayout recordCard;
    LinearLayout firstRemarkRow;
    LinearLayout secondBackPanel;
    TextView thirdPeriodDuration2;
    private TextView weekdayHeader5;
    private LinearLayout recordOptionsPanel;
    TextView firstFlipTitle;
    LinearLayout secondFrontPanel;
    TextView thirdPeriodDuration3;
    private TextView weekdayHeader6;
    GradientDrawable roundedBackground;
    TextView firstClockInText;
    LinearLayout secondBackPeriodRow1;
    TextView thirdPeriodDuration4;
    private TextView weekdayHeader7;
    TextView firstClockOutText;
    LinearLayout secondBackPeriodRow2;
    TextView thirdPeriodDuration5;
    TextView noteActionText;
    TextView firstBackPeriodName1;
    LinearLayout secondBackPeriodRow3;
    ImageView thirdOtClaimIcon;
    TextView firstShiftTimeText;
    TextView firstBackPeriodName2;
    LinearLayout secondBackPeriodRow4;
    LinearLayout thirdOtClaimSpacer;
    TextView firstScheduledInText;
    TextView firstBackPeriodName3;
    LinearLayout secondBackPeriodRow5;
    LinearLayout thirdFlipToggle;
    TextView firstScheduledOutText;
    TextView firstBackPeriodName4;
    LinearLayout secondRemarkRow;
    LinearLayout thirdBackPanel;
    TextView secondShiftTimeText;
    TextView firstBackPeriodName5;
    TextView secondFlipTitle;
    LinearLayout thirdFrontPanel;
    TextView secondScheduledInText;
    TextView firstBackPeriodRange1;
    TextView secondClockInText;
    LinearLayout thirdBackPeriodRow1;
    TextView secondScheduledOutText;
    private TextView firstHoursNoteLabel;
    TextView firstBackPeriodRange2;
    TextView secondClockOutText;
    LinearLayout thirdBackPeriodRow2;
    TextView thirdShiftTimeText;
    TextView firstShortHoursLabel;
    TextView firstBackPeriodRange3;
    TextView secondBackPeriodName1;
    LinearLayout thirdBackPeriodRow3;
    TextView thirdScheduledInText;
    private TextView firstWorkHoursLabel;
    TextView firstBackPeriodRange4;
    TextView secondBackPeriodName2;
    LinearLayout thirdBackPeriodRow4;
    TextView thirdScheduledOutText;
    TextView firstWorkHoursText;
    TextView firstBackPeriodRange5;
    TextView secondBackPeriodName3;
    LinearLayout thirdBackPeriodRow5;
    int calendarMonth;
    TextView firstShortHoursText;
    TextView firstRemarkText;
    TextView secondBackPeriodName4;
    LinearLayout thirdRemarkRow;
    int calendarYear;
    TextView firstHoursNoteText;
    ImageView firstFlipIcon;
    TextView secondBackPeriodName5;
    TextView thirdFlipTitle;
    private int todayMonth;
    LinearLayout firstWorkHoursRow;
    TextView secondBackPeriodRange1;
    TextView thirdClockInText;
    private int todayYear;
    LinearLayout firstShiftHeader;
    private TextView secondHoursNoteLabel;
    TextView secondBackPeriodRange2;
    TextView thirdClockOutText;
    String currentDateText;
    LinearLayout firstShiftCard;
    TextView secondShortHoursLabel;
    TextView secondBackPeriodRange3;
    TextView thirdBackPeriodName1;
    public LayoutInflater layoutInflater;
    String currentMonthText;
    private LinearLayout firstOptionsPanel;
    private TextView secondWorkHoursLabel;
    TextView secondBackPeriodRange4;
    TextView thirdBackPeriodName2;
    public ViewGroup container;
    private String userIdText;
    LinearLayout firstPeriodRow1;
    TextView secondWorkHoursText;
    TextView secondBackPeriodRange5;
    TextView thirdBackPeriodName3;
    public View rootView;
    LinearLayout firstPeriodRow2;
    TextView secondShortHoursText;
    TextView secondRemarkText;
    TextView thirdBackPeriodName4;
    Context context;
    private String companyIdText;
    LinearLayout firstPeriodRow3;
    TextView secondHoursNoteText;
    ImageView secondFlipIcon;
    TextView thirdBackPeriodName5;
    SharedPreferences appPrefs;
    private String staffIdText;
    LinearLayout firstPeriodRow4;
    LinearLayout secondWorkHoursRow;
    TextView thirdBackPeriodRange1;
    private SharedPreferences settingsPrefs;
    private String startDateText;
    LinearLayout firstPeriodRow5;
    LinearLayout secondShiftHeader;
    TextView thirdBackPeriodRange2;
    private Calendar calendar;
    private String endDateText;
    TextView firstPeriodName1;
    LinearLayout secondShiftCard;
    TextView thirdShortHoursLabel;
    TextView thirdBackPeriodRange3;
    private RosterCalendarAdapter calendarAdapter;
    private String periodText;
    TextView firstPeriodName2;
    private LinearLayout secondOptionsPanel;
    TextView thirdBackPeriodRange4;
    private ExpandableGridView calendarGrid;
    String noteTitle;
    TextView firstPeriodName3;
    LinearLayout secondPeriodRow1;
    TextView thirdWorkHoursText;
    TextView thirdBackPeriodRange5;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private String statusText;
    TextView firstPeriodName4;
    LinearLayout secondPeriodRow2;
    TextView thirdShortHoursText;
    TextView thirdRemarkText;
    String dayTitleText;
    TextView firstPeriodName5;
    LinearLayout secondPeriodRow3;
    TextView thirdHoursNoteText;
    ImageView thirdFlipIcon;
    String emptyText;
    TextView firstOtClaimLabel;
    LinearLayout secondPeriodRow4;
    LinearLayout thirdWorkHoursRow;
    String flexiText;
    TextView firstPeriodRange1;
    LinearLayout secondPeriodRow5;
    LinearLayout thirdShiftHeader;
    String[] timeParts;
    String durationUnit;
    TextView firstPeriodRange2;
    TextView secondPeriodName1;
    LinearLayout thirdShiftCard;
    String otClaimText;
    TextView firstPeriodRange3;
    TextView secondPeriodName2;
    private LinearLayout thirdOptionsPanel;
    private TextView monthTitleText;
    String otClaimStatusText;
    TextView firstPeriodRange4;
    TextView secondPeriodName3;
    LinearLayout thirdPeriodRow1;
    private TextView previousMonthText;
    String backSideTitle;
    TextView firstPeriodRange5;
    TextView secondPeriodName4;
    LinearLayout thirdPeriodRow2;
    private int touchDownX;
    private TextView nextMonthText;
    String frontSideTitle;
    TextView firstOtClaimTimeText;
    TextView secondPeriodName5;
    LinearLayout thirdPeriodRow3;
    private int touchDownY;
    TextView dayStatusText;
    String recordTitle;
    TextView firstPeriodDuration1;
    TextView secondOtClaimLabel;
    LinearLayout thirdPeriodRow4;
    private long touchDownTime;

    // Shows the roster details of the given day (yyyy-MM-dd)
    final void bindRosterDay(String dateISO, boolean fromSync) {
        // The default locale for the whole process is set to English before any formatting runs.
        // The SimpleDateFormat instances below, and any formatter built later with the default
        // locale, then use English month names and ASCII digits whatever the device language is.
        // The change outlives this call and applies to every default-locale formatter created in
        // the process afterwards.
        Locale.setDefault(new Locale("en"));
        // Any open option panel is closed before the new day is bound, so a menu opened for the
        // previous day does not stay open over different data. A panel that is already hidden is
        // left as it is.
        if (noteOptionsPanel.getVisibility() == View.VISIBLE) {
            noteOptionsPanel.setVisibility(View.GONE);
        }
        if (firstOptionsPanel.getVisibility() == View.VISIBLE) {
            firstOptionsPanel.setVisibility(View.GONE);
        }
        if (secondOptionsPanel.getVisibility() == View.VISIBLE) {
            secondOptionsPanel.setVisibility(View.GONE);
        }
        if (thirdOptionsPanel.getVisibility() == View.VISIBLE) {
            thirdOptionsPanel.setVisibility(View.GONE);
        }
        if (recordOptionsPanel.getVisibility() == View.VISIBLE) {
            recordOptionsPanel.setVisibility(View.GONE);
        }

        String newDate;
        try {
            // Both formatters use the same pattern, so parsing and then formatting brings the
            // caller's text into the zero-padded form the roster list is compared against.
            // SimpleDateFormat is lenient by default. A single-digit month or day comes back
            // padded, so 3 and 5 become 03 and 05, and a day past the end of its month rolls into
            // the next month instead of failing.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            // parse(String) may stop before the end of its input, so text that has a time after
            // the date still parses, and only the date part is kept.
            newDate = format.format(dateFormat.parse(dateISO));
        } catch (ParseException e) {
            e.getMessage();
            // Text that cannot be parsed is used as it is. The search below then compares it
            // verbatim and finds a day only if a stored date is spelled exactly the same way.
            newDate = dateISO;
        }
        // The calendar is refreshed for the month and year currently shown, taken from
        // calendarMonth and calendarYear, not from dateISO. rosterDays is searched only after this
        // call, so the lookup sees whatever list the refresh leaves behind.
        refreshCalendar(calendarMonth, calendarYear, fromSync);

        boolean matched = false;
        // The index is declared outside the loop so its value survives the break. Dates are
        // compared as exact strings, and if a date appears more than once the first match wins.
        int selectedIndex = 0;
        for (; selectedIndex < rosterDays.size(); selectedIndex++) {
            if (newDate.equals(rosterDays.get(selectedIndex).getDate())) {
                matched = true;
                break;
            }
        }
        // When no day matches, nothing below runs. The cards keep whatever the previous bind put
        // in them, and only the option panels closed above change.
        if (matched) {
            RecordData rd = rosterDays.get(selectedIndex);
            // Every card is hidden and the overtime labels are blanked first because the same
            // views are reused from day to day. Each section below makes visible only what the new
            // day needs, so cards for shifts the day does not have stay hidden.
            dayStatusCard.setVisibility(View.GONE);
            noteCard.setVisibility(View.GONE);
            firstShiftCard.setVisibility(View.GONE);
            secondShiftCard.setVisibility(View.GONE);
            thirdShiftCard.setVisibility(View.GONE);
            recordCard.setVisibility(View.GONE);
            // The overtime labels are cleared here because some overtime branches below never set
            // them, such as a time range with zero hours. Without this reset, those branches would
            // show the previous day's label.
            firstOtClaimLabel.setText("");
            secondOtClaimLabel.setText("");
            thirdOtClaimLabel.setText("");

            // Each shift card's background is reloaded from the resource and painted in the shift
            // colour on every bind. The cast needs R.drawable.roster_rounded to inflate as a
            // GradientDrawable; any other drawable type throws ClassCastException here.
            firstShiftCard.setBackgroundResource(R.drawable.roster_rounded);
            // roundedBackground is only a scratch reference, reused for each card and later for
            // the status card. Nothing reads it after the colour is set.
            roundedBackground = (GradientDrawable) firstShiftCard.getBackground();
            // getActivity() returns null while the fragment is not attached, so this method may
            // only run while it is attached to an activity.
            roundedBackground.setColor(getActivity().getResources().getColor(R.color.roster_shift));
            secondShiftCard.setBackgroundResource(R.drawable.roster_rounded);
            roundedBackground = (GradientDrawable) secondShiftCard.getBackground();
            roundedBackground.setColor(getActivity().getResources().getColor(R.color.roster_shift));
            thirdShiftCard.setBackgroundResource(R.drawable.roster_rounded);
            roundedBackground = (GradientDrawable) thirdShiftCard.getBackground();
            roundedBackground.setColor(getActivity().getResources().getColor(R.color.roster_shift));

            // Leave, holiday, rest day and off day take the place of the shift details
            boolean noDayStatus;
            // The day status follows a fixed order: leave, then holiday, then rest day, then off
            // day, and only the first that applies is shown. Each getter must return a non-null
            // string. An empty leave or holiday name means there is none, and the rest and off
            // flags count only when they are the text "True" in any letter case.
            if (!rd.getLeaveName().equalsIgnoreCase("")) {
                dayStatusCard.setVisibility(View.VISIBLE);
                // The status card is not reloaded from a resource here, so its background must
                // already be a GradientDrawable from the layout, or the cast throws.
                roundedBackground = (GradientDrawable) dayStatusCard.getBackground();
                roundedBackground.setColor(getActivity().getResources().getColor(R.color.roster_leave));
                dayStatusText.setText(rd.getLeaveName());
                dayStatusText.setTextColor(context.getResources().getColor(R.color.text_light));
                noDayStatus = false;
            } else {
                // The card is made visible before the branches run, and only the branch with no
                // status hides it again.
                dayStatusCard.setVisibility(View.VISIBLE);
                if (!rd.getHolidayName().equalsIgnoreCase("")) {
                    roundedBackground = (GradientDrawable) dayStatusCard.getBackground();
                    roundedBackground.setColor(getActivity().getResources().getColor(R.color.roster_holiday));
                    dayStatusText.setText(rd.getHolidayName());
                    dayStatusText.setTextColor(context.getResources().getColor(R.color.text_light));
                    noDayStatus = false;
                } else if (rd.getRestDay().equalsIgnoreCase("True")) {
                    roundedBackground = (GradientDrawable) dayStatusCard.getBackground();
                    roundedBackground.setColor(getActivity().getResources().getColor(R.color.roster_restday));
                    // Rest and off day labels come from app preferences under company_restday and
                    // company_offday, and show an empty string when the key is absent. Their text
                    // uses a fixed grey instead of the text_light colour used for leave and
                    // holiday.
                    dayStatusText.setText(appPrefs.getString("company_restday", ""));
                    dayStatusText.setTextColor(Color.parseColor("#6a6667"));
                    noDayStatus = false;
                } else if (!rd.getOffDay().equalsIgnoreCase("True")) {
                    dayStatusCard.setVisibility(View.GONE);
                    noDayStatus = true;
                } else {
                    roundedBackground = (GradientDrawable) dayStatusCard.getBackground();
                    roundedBackground.setColor(getActivity().getResources().getColor(R.color.roster_offday));
                    dayStatusText.setText(appPrefs.getString("company_offday", ""));
                    dayStatusText.setTextColor(Color.parseColor("#6a6667"));
                    noDayStatus = false;
                }
            }

            // Shift cards are filled only on ordinary working days. Leave, holiday, rest and off
            // days show the status card alone, and the shift cards stay hidden from the reset
            // above.
            if (noDayStatus) {
                // The three shift blocks are independent. Each runs only when its own shift code
                // is non-empty, so a day may show one, two or three shift cards in any
                // combination.
                if (!rd.getFirstShiftCode().isEmpty()) {
                    // The card starts on its front side with pendingFlag FALSE. When attendance is
                    // shown, the block below turns it to the back side and sets pendingFlag TRUE.
                    // After binding, pendingFlag is TRUE exactly when the back panel is the
                    // visible side.
                    pendingFlag = Boolean.FALSE;
                    firstFlipIcon.setVisibility(View.GONE);
                    firstFlipTitle.setText(frontSideTitle);
                    firstBackPanel.setVisibility(View.GONE);
                    firstFrontPanel.setVisibility(View.VISIBLE);
                    // The expand icon is reset on every bind so it does not carry over the state
                    // left by the previous day.
                    firstExpandIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_expand));
                    // The header is made visible here. The card itself was hidden at the top and
                    // becomes visible only in this block.
                    firstShiftHeader.setVisibility(View.VISIBLE);
                    firstShiftCard.setVisibility(View.VISIBLE);
                    // The shift start and end are passed to formatRange as they arrive. Unlike the
                    // scheduled, clock and period times, they are not run through
                    // dateFormatter.formatTime first. FALSE is passed here, while the period rows
                    // pass TRUE.
                    firstShiftTimeText.setText(formatRange(rd.getFirstShiftStart(), rd.getFirstShiftEnd(), Boolean.FALSE));
                    // Time values arrive as strings in which the literal text "null", the empty
                    // string and "Flexi" are special. The getter must not return a Java null,
                    // because the comparison is called on its result. Only a real time goes
                    // through formatTime: "Flexi" shows flexiText, and "null" or empty shows
                    // emptyText.
                    if (!rd.getFirstScheduledIn().equalsIgnoreCase("null") && !rd.getFirstScheduledIn().isEmpty()
                            && !rd.getFirstScheduledIn().equalsIgnoreCase("Flexi")) {
                        // formatTime must return at least two elements. The second is appended
                        // after a single space when it is non-empty and dropped otherwise, so
                        // {"08:00", ""} shows just "08:00".
                        String[] parts = dateFormatter.formatTime(rd.getFirstScheduledIn(), "HH:mm", false);
                        // timeParts is set to the same array just before timeParts[1] is read, so
                        // parts[1] and timeParts[1] are always the same value here. The field is
                        // left holding the last array that was formatted.
                        timeParts = parts;
                        String time = parts[0];
                        String timeText = !parts[1].isEmpty() ? time + " " + timeParts[1] : time;
                        firstScheduledInText.setText(timeText);
                    } else if (rd.getFirstScheduledIn().equalsIgnoreCase("Flexi")) {
                        firstScheduledInText.setText(flexiText);
                    } else {
                        firstScheduledInText.setText(emptyText);
                    }
                    // When attendance is hidden, the flip toggle is disabled, the work-hours row
                    // is removed and the card stays on its front side. The back period rows, clock
                    // times and remark are then not written at all, so they keep their earlier
                    // text while out of sight.
                    if (!rd.isAttendanceHidden()) {
                        firstFlipIcon.setVisibility(View.VISIBLE);
                        // The flip icon and toggle are switched on only on this path, and the icon
                        // is set back to the same drawable each time.
                        firstFlipIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.roster_flip_left));
                        firstFlipToggle.setEnabled(true);
                        pendingFlag = Boolean.TRUE;
                        firstFlipTitle.setText(backSideTitle);
                        firstBackPanel.setVisibility(View.VISIBLE);
                        firstFrontPanel.setVisibility(View.GONE);
                        // All five back period rows are hidden first. The blocks below show only
                        // the rows whose enabled flag is "True", so a row that is disabled today
                        // never shows a previous day's value.
                        firstBackPeriodRow1.setVisibility(View.GONE);
                        firstBackPeriodRow2.setVisibility(View.GONE);
                        firstBackPeriodRow3.setVisibility(View.GONE);
                        firstBackPeriodRow4.setVisibility(View.GONE);
                        firstBackPeriodRow5.setVisibility(View.GONE);
                        firstWorkHoursRow.setVisibility(View.VISIBLE);
                        // Work hours, short hours and the hours note are day-level values from the
                        // same getters for every shift. Every shift card on one day shows the same
                        // three figures.
                        firstWorkHoursText.setText(rd.getWorkHours());
                        // The short-hours value is compared as text, so only the exact string
                        // "0:00" counts as zero. Something like "00:00" would be coloured red.
                        firstShortHoursText.setText(rd.getShortHours());
                        // Short hours are highlighted in red when they are not zero
                        if (!rd.getShortHours().equalsIgnoreCase("0:00")) {
                            firstShortHoursLabel.setTextColor(getActivity().getResources().getColor(R.color.workhour_red));
                            firstShortHoursText.setTextColor(getActivity().getResources().getColor(R.color.workhour_red));
                        } else {
                            firstShortHoursLabel.setTextColor(getActivity().getResources().getColor(R.color.text_grey));
                            firstShortHoursText.setTextColor(getActivity().getResources().getColor(R.color.text_grey));
                        }
                        firstHoursNoteText.setText(rd.getHoursNote());
                        // The clock-in uses the same three-way test as the scheduled times: a real
                        // time is formatted and styled, "Flexi" shows flexiText, and "null" or an
                        // empty value shows emptyText.
                        if (!rd.getFirstClockIn().equalsIgnoreCase("null") && !rd.getFirstClockIn().isEmpty()
                                && !rd.getFirstClockIn().equalsIgnoreCase("Flexi")) {
                            String[] parts = dateFormatter.formatTime(rd.getFirstClockIn(), "HH:mm", false);
                            timeParts = parts;
                            String startShift = parts[0];
                            if (!parts[1].isEmpty()) {
                                startShift = startShift + " " + timeParts[1];
                            }
                            // A flag counts as set when it is greater than 0.0. The combined test
                            // must come first: with both edited and irregular set, bothLabel
                            // applies; otherwise edited alone gives modeOverwrite and irregular
                            // alone gives modeShort. A time with neither flag is left unstyled.
                            if (rd.firstClockInEdited > 0.0 && rd.firstClockInIrregular > 0.0) {
                                startShift = formatStatus(startShift, bothLabel);
                            } else if (rd.firstClockInEdited > 0.0) {
                                startShift = formatStatus(startShift, modeOverwrite);
                            } else if (rd.firstClockInIrregular > 0.0) {
                                startShift = formatStatus(startShift, modeShort);
                            }
                            // A clickable punch hands the HTML string to setClickableHtml, which
                            // sets the text itself; otherwise the string is rendered directly.
                            // Either way it is parsed as HTML, so the markup added above takes
                            // effect.
                            if (rd.firstClockInClickable > 0.0) {
                                setClickableHtml(firstClockInText, startShift);
                            } else {
                                firstClockInText.setText(Html.fromHtml(startShift));
                            }
                        } else if (rd.getFirstClockIn().equalsIgnoreCase("Flexi")) {
                            // A "Flexi" clock-in is shown as flexiText and is never styled or made
                            // clickable.
                            firstClockInText.setText(flexiText);
                        } else {
                            firstClockInText.setText(emptyText);
                        }
                        if (!rd.getFirstClockOut().equalsIgnoreCase("null") && !rd.getFirstClockOut().isEmpty()
                                && !rd.getFirstClockOut().equalsIgnoreCase("Flexi")) {
                            String[] parts = dateFormatter.formatTime(rd.getFirstClockOut(), "HH:mm", false);
                            timeParts = parts;
                            String endShift = parts[0];
                            if (!parts[1].isEmpty()) {
                                endShift = endShift + " " + timeParts[1];
                            }
                            // The clock-out is styled with inline markup instead of formatStatus.
                            // Both flags give red bold, edited alone gives bold, and irregular
                            // alone gives red. Changing one of these styles means editing these
                            // literals in all three shift blocks.
                            if (rd.firstClockOutEdited > 0.0 && rd.firstClockOutIrregular > 0.0) {
                                endShift = "<font color='red'><b>" + endShift + "</b></font>";
                            } else if (rd.firstClockOutEdited > 0.0) {
                                endShift = "<b>" + endShift + "</b>";
                            } else if (rd.firstClockOutIrregular > 0.0) {
                                endShift = "<font color='red'>" + endShift + "</font>";
                            }
                            // The clickable test for the clock-out is separate from the clock-in,
                            // so either end can be clickable on its own.
                            if (rd.firstClockOutClickable > 0.0) {
                                setClickableHtml(firstClockOutText, endShift);
                            } else {
                                firstClockOutText.setText(Html.fromHtml(endShift));
                            }
                        } else if (rd.getFirstClockOut().equalsIgnoreCase("Flexi")) {
                            firstClockOutText.setText(flexiText);
                        } else {
                            firstClockOutText.setText(emptyText);
                        }
                        // When no period is enabled, back row 1 is hidden here and later shown
                        // again as a placeholder holding emptyText, in the block after scheduled
                        // out. That later step must keep running after this one.
                        if (rd.getFirstPeriodEnabled1().equalsIgnoreCase("False") && rd.getFirstPeriodEnabled2().equalsIgnoreCase("False")
                                && rd.getFirstPeriodEnabled3().equalsIgnoreCase("False") && rd.getFirstPeriodEnabled4().equalsIgnoreCase("False")
                                && rd.getFirstPeriodEnabled5().equalsIgnoreCase("False")) {
                            firstBackPeriodRow1.setVisibility(View.GONE);
                        }
                        // Only "True", in any letter case, shows a row. "False" or any other value
                        // leaves the row hidden from the reset above.
                        if (rd.getFirstPeriodEnabled1().equalsIgnoreCase("True")) {
                            firstBackPeriodRow1.setVisibility(View.VISIBLE);
                            firstBackPeriodName1.setText(rd.getFirstPeriodName1());
                            // && binds tighter than ||, so the range is drawn when either the
                            // clock-in or the clock-out is present. A missing side becomes an
                            // empty string, and formatRange then receives one blank end.
                            if (!rd.getFirstPeriodClockIn1().equalsIgnoreCase("null") && !rd.getFirstPeriodClockIn1().isEmpty()
                                    || !rd.getFirstPeriodClockOut1().equalsIgnoreCase("null") && !rd.getFirstPeriodClockOut1().isEmpty()) {
                                String left;
                                // The "null" text check runs before isEmpty, and both must pass
                                // before formatTime is called. formatTime therefore never sees the
                                // literal "null" or an empty string.
                                if (!rd.getFirstPeriodClockIn1().equalsIgnoreCase("null") && !rd.getFirstPeriodClockIn1().isEmpty()) {
                                    String[] parts = dateFormatter.formatTime(rd.getFirstPeriodClockIn1(), "HH:mm", false);
                                    timeParts = parts;
                                    left = parts[0];
                                    if (!parts[1].isEmpty()) {
                                        left = left + " " + timeParts[1];
                                    }
                                } else {
                                    left = "";
                                }
                                // In-side styling uses inline markup and is applied even when left
                                // is empty, which then produces empty tags such as "<b></b>"
                                // around nothing.
                                if (rd.firstPeriodInEdited1 > 0.0 && rd.firstPeriodInIrregular1 > 0.0) {
                                    left = "<font color='red'><b>" + left + "</b></font>";
                                } else if (rd.firstPeriodInEdited1 > 0.0) {
                                    left = "<b>" + left + "</b>";
                                } else if (rd.firstPeriodInIrregular1 > 0.0) {
                                    left = "<font color='red'>" + left + "</font>";
                                }
                                String right;
                                if (!rd.getFirstPeriodClockOut1().equalsIgnoreCase("null") && !rd.getFirstPeriodClockOut1().isEmpty()) {
                                    String[] parts = dateFormatter.formatTime(rd.getFirstPeriodClockOut1(), "HH:mm", false);
                                    timeParts = parts;
                                    right = parts[0];
                                    if (!parts[1].isEmpty()) {
                                        right = right + " " + timeParts[1];
                                    }
                                } else {
                                    right = "";
                                }
                                // Out-side styling goes through formatStatus with the same order
                                // as the clock-in: both flags first, then edited alone, then
                                // irregular alone.
                                if (rd.firstPeriodOutEdited1 > 0.0 && rd.firstPeriodOutIrregular1 > 0.0) {
                                    right = formatStatus(right, bothLabel);
                                } else if (rd.firstPeriodOutEdited1 > 0.0) {
                                    right = formatStatus(right, modeOverwrite);
                                } else if (rd.firstPeriodOutIrregular1 > 0.0) {
                                    right = formatStatus(right, modeShort);
                                }
                                // Clickability decides which part of the range becomes a span:
                                // both ends use bothLabel, clock-in only uses frontLabel, and
                                // clock-out only uses backLabel. setRangeSpans sets the text
                                // itself. When neither end is clickable, the joined range is
                                // rendered as plain HTML.
                                if (rd.firstPeriodInClickable1 > 0.0 && rd.firstPeriodOutClickable1 > 0.0) {
                                    setRangeSpans(firstBackPeriodRange1, left, right, bothLabel);
                                } else if (rd.firstPeriodInClickable1 > 0.0) {
                                    setRangeSpans(firstBackPeriodRange1, left, right, frontLabel);
                                } else if (rd.firstPeriodOutClickable1 > 0.0) {
                                    setRangeSpans(firstBackPeriodRange1, left, right, backLabel);
                                } else {
                                    firstBackPeriodRange1.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                                }
                            } else {
                                // When neither time is present, the row shows only the separator,
                                // parsed as HTML like a full range.
                                firstBackPeriodRange1.setText(Html.fromHtml(getRangeSeparator()));
                            }
                        } else if (rd.getFirstPeriodEnabled1().equalsIgnoreCase("False") && (rd.getFirstPeriodEnabled2().equalsIgnoreCase("True")
                                || rd.getFirstPeriodEnabled3().equalsIgnoreCase("True") || rd.getFirstPeriodEnabled4().equalsIgnoreCase("True")
                                || rd.getFirstPeriodEnabled5().equalsIgnoreCase("True"))) {
                            // Row 1 is hidden when it is disabled but another period is enabled.
                            // Row 1 alone has these explicit cases because it doubles as the
                            // placeholder row when no period is enabled.
                            firstBackPeriodRow1.setVisibility(View.GONE);
                        }
                        // Rows 2 to 5 repeat the row 1 logic with their own index. A disabled row
                        // here simply stays hidden from the reset at the top of the attendance
                        // block.
                        if (rd.getFirstPeriodEnabled2().equalsIgnoreCase("True")) {
                            firstBackPeriodRow2.setVisibility(View.VISIBLE);
                            firstBackPeriodName2.setText(rd.getFirstPeriodName2());
                            if (!rd.getFirstPeriodClockIn2().equalsIgnoreCase("null") && !rd.getFirstPeriodClockIn2().isEmpty()
                                    || !rd.getFirstPeriodClockOut2().equalsIgnoreCase("null") && !rd.getFirstPeriodClockOut2().isEmpty()) {
                                String left;
                                if (!rd.getFirstPeriodClockIn2().equalsIgnoreCase("null") && !rd.getFirstPeriodClockIn2().isEmpty()) {
                                    String[] parts = dateFormatter.formatTime(rd.getFirstPeriodClockIn2(), "HH:mm", false);
                                    timeParts = parts;
                                    left = parts[0];
                                    if (!parts[1].isEmpty()) {
                                        left = left + " " + timeParts[1];
                                    }
                                } else {
                                    left = "";
                                }
                                if (rd.firstPeriodInEdited2 > 0.0 && rd.firstPeriodInIrregular2 > 0.0) {
                                    left = "<font color='red'><b>" + left + "</b></font>";
                                } else if (rd.firstPeriodInEdited2 > 0.0) {
                                    left = "<b>" + left + "</b>";
                                } else if (rd.firstPeriodInIrregular2 > 0.0) {
                                    left = "<font color='red'>" + left + "</font>";
                                }
                                String right;
                                if (!rd.getFirstPeriodClockOut2().equalsIgnoreCase("null") && !rd.getFirstPeriodClockOut2().isEmpty()) {
                                    String[] parts = dateFormatter.formatTime(rd.getFirstPeriodClockOut2(), "HH:mm", false);
                                    timeParts = parts;
                                    right = parts[0];
                                    if (!parts[1].isEmpty()) {
                                        right = right + " " + timeParts[1];
                                    }
                                } else {
                                    right = "";
                                }
                                if (rd.firstPeriodOutEdited2 > 0.0 && rd.firstPeriodOutIrregular2 > 0.0) {
                                    right = formatStatus(right, bothLabel);
                                } else if (rd.firstPeriodOutEdited2 > 0.0) {
                                    right = formatStatus(right, modeOverwrite);
                                } else if (rd.firstPeriodOutIrregular2 > 0.0) {
                                    right = formatStatus(right, modeShort);
                                }
                                if (rd.firstPeriodInClickable2 > 0.0 && rd.firstPeriodOutClickable2 > 0.0) {
                                    setRangeSpans(firstBackPeriodRange2, left, right, bothLabel);
                                } else if (rd.firstPeriodInClickable2 > 0.0) {
                                    setRangeSpans(firstBackPeriodRange2, left, right, frontLabel);
                                } else if (rd.firstPeriodOutClickable2 > 0.0) {
                                    setRangeSpans(firstBackPeriodRange2, left, right, backLabel);
                                } else {
                                    firstBackPeriodRange2.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                                }
                            } else {
                                firstBackPeriodRange2.setText(Html.fromHtml(getRangeSeparator()));
                            }
                        }
                        if (rd.getFirstPeriodEnabled3().equalsIgnoreCase("True")) {
                            firstBackPeriodRow3.setVisibility(View.VISIBLE);
                            firstBackPeriodName3.setText(rd.getFirstPeriodName3());
                            if (!rd.getFirstPeriodClockIn3().equalsIgnoreCase("null") && !rd.getFirstPeriodClockIn3().isEmpty()
                                    || !rd.getFirstPeriodClockOut3().equalsIgnoreCase("null") && !rd.getFirstPeriodClockOut3().isEmpty()) {
                                String left;
                                if (!rd.getFirstPeriodClockIn3().equalsIgnoreCase("null") && !rd.getFirstPeriodClockIn3().isEmpty()) {
                                    String[] parts = dateFormatter.formatTime(rd.getFirstPeriodClockIn3(), "HH:mm", false);
                                    timeParts = parts;
                                    left = parts[0];
                                    if (!parts[1].isEmpty()) {
                                        left = left + " " + timeParts[1];
                                    }
                                } else {
                                    left = "";
                                }
                                if (rd.firstPeriodInEdited3 > 0.0 && rd.firstPeriodInIrregular3 > 0.0) {
                                    left = "<font color='red'><b>" + left + "</b></font>";
                                } else if (rd.firstPeriodInEdited3 > 0.0) {
                                    left = "<b>" + left + "</b>";
                                } else if (rd.firstPeriodInIrregular3 > 0.0) {
                                    left = "<font color='red'>" + left + "</font>";
                                }
                                String right;
                                if (!rd.getFirstPeriodClockOut3().equalsIgnoreCase("null") && !rd.getFirstPeriodClockOut3().isEmpty()) {
                                    String[] parts = dateFormatter.formatTime(rd.getFirstPeriodClockOut3(), "HH:mm", false);
                                    timeParts = parts;
                                    right = parts[0];
                                    if (!parts[1].isEmpty()) {
                                        right = right + " " + timeParts[1];
                                    }
                                } else {
                                    right = "";
                                }
                                if (rd.firstPeriodOutEdited3 > 0.0 && rd.firstPeriodOutIrregular3 > 0.0) {
                                    right = formatStatus(right, bothLabel);
                                } else if (rd.firstPeriodOutEdited3 > 0.0) {
                                    right = formatStatus(right, modeOverwrite);
                                } else if (rd.firstPeriodOutIrregular3 > 0.0) {
                                    right = formatStatus(right, modeShort);
                                }
                                if (rd.firstPeriodInClickable3 > 0.0 && rd.firstPeriodOutClickable3 > 0.0) {
                                    setRangeSpans(firstBackPeriodRange3, left, right, bothLabel);
                                } else if (rd.firstPeriodInClickable3 > 0.0) {
                                    setRangeSpans(firstBackPeriodRange3, left, right, frontLabel);
                                } else if (rd.firstPeriodOutClickable3 > 0.0) {
                                    setRangeSpans(firstBackPeriodRange3, left, right, backLabel);
                                } else {
                                    firstBackPeriodRange3.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                                }
                            } else {
                                firstBackPeriodRange3.setText(Html.fromHtml(getRangeSeparator()));
                            }
                        }
                        if (rd.getFirstPeriodEnabled4().equalsIgnoreCase("True")) {
                            firstBackPeriodRow4.setVisibility(View.VISIBLE);
                            firstBackPeriodName4.setText(rd.getFirstPeriodName4());
                            if (!rd.getFirstPeriodClockIn4().equalsIgnoreCase("null") && !rd.getFirstPeriodClockIn4().isEmpty()
                                    || !rd.getFirstPeriodClockOut4().equalsIgnoreCase("null") && !rd.getFirstPeriodClockOut4().isEmpty()) {
                                String left;
                                if (!rd.getFirstPeriodClockIn4().equalsIgnoreCase("null") && !rd.getFirstPeriodClockIn4().isEmpty()) {
                                    String[] parts = dateFormatter.formatTime(rd.getFirstPeriodClockIn4(), "HH:mm", false);
                                    timeParts = parts;
                                    left = parts[0];
                                    if (!parts[1].isEmpty()) {
                                        left = left + " " + timeParts[1];
                                    }
                                } else {
                                    left = "";
                                }
                                if (rd.firstPeriodInEdited4 > 0.0 && rd.firstPeriodInIrregular4 > 0.0) {
                                    left = "<font color='red'><b>" + left + "</b></font>";
                                } else if (rd.firstPeriodInEdited4 > 0.0) {
                                    left = "<b>" + left + "</b>";
                                } else if (rd.firstPeriodInIrregular4 > 0.0) {
                                    left = "<font color='red'>" + left + "</font>";
                                }
                                String right;
                                if (!rd.getFirstPeriodClockOut4().equalsIgnoreCase("null") && !rd.getFirstPeriodClockOut4().isEmpty()) {
                                    String[] parts = dateFormatter.formatTime(rd.getFirstPeriodClockOut4(), "HH:mm", false);
                                    timeParts = parts;
                                    right = parts[0];
                                    if (!parts[1].isEmpty()) {
                                        right = right + " " + timeParts[1];
                                    }
                                } else {
                                    right = "";
                                }
                                if (rd.firstPeriodOutEdited4 > 0.0 && rd.firstPeriodOutIrregular4 > 0.0) {
                                    right = formatStatus(right, bothLabel);
                                } else if (rd.firstPeriodOutEdited4 > 0.0) {
                                    right = formatStatus(right, modeOverwrite);
                                } else if (rd.firstPeriodOutIrregular4 > 0.0) {
                                    right = formatStatus(right, modeShort);
                                }
                                if (rd.firstPeriodInClickable4 > 0.0 && rd.firstPeriodOutClickable4 > 0.0) {
                                    setRangeSpans(firstBackPeriodRange4, left, right, bothLabel);
                                } else if (rd.firstPeriodInClickable4 > 0.0) {
                                    setRangeSpans(firstBackPeriodRange4, left, right, frontLabel);
                                } else if (rd.firstPeriodOutClickable4 > 0.0) {
                                    setRangeSpans(firstBackPeriodRange4, left, right, backLabel);
                                } else {
                                    firstBackPeriodRange4.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                                }
                            } else {
                                firstBackPeriodRange4.setText(Html.fromHtml(getRangeSeparator()));
                            }
                        }
                        if (rd.getFirstPeriodEnabled5().equalsIgnoreCase("True")) {
                            firstBackPeriodRow5.setVisibility(View.VISIBLE);
                            firstBackPeriodName5.setText(rd.getFirstPeriodName5());
                            if (!rd.getFirstPeriodClockIn5().equalsIgnoreCase("null") && !rd.getFirstPeriodClockIn5().isEmpty()
                                    || !rd.getFirstPeriodClockOut5().equalsIgnoreCase("null") && !rd.getFirstPeriodClockOut5().isEmpty()) {
                                String left;
                                if (!rd.getFirstPeriodClockIn5().equalsIgnoreCase("null") && !rd.getFirstPeriodClockIn5().isEmpty()) {
                                    String[] parts = dateFormatter.formatTime(rd.getFirstPeriodClockIn5(), "HH:mm", false);
                                    timeParts = parts;
                                    left = parts[0];
                                    if (!parts[1].isEmpty()) {
                                        left = left + " " + timeParts[1];
                                    }
                                } else {
                                    left = "";
                                }
                                if (rd.firstPeriodInEdited5 > 0.0 && rd.firstPeriodInIrregular5 > 0.0) {
                                    left = "<font color='red'><b>" + left + "</b></font>";
                                } else if (rd.firstPeriodInEdited5 > 0.0) {
                                    left = "<b>" + left + "</b>";
                                } else if (rd.firstPeriodInIrregular5 > 0.0) {
                                    left = "<font color='red'>" + left + "</font>";
                                }
                                String right;
                                if (!rd.getFirstPeriodClockOut5().equalsIgnoreCase("null") && !rd.getFirstPeriodClockOut5().isEmpty()) {
                                    String[] parts = dateFormatter.formatTime(rd.getFirstPeriodClockOut5(), "HH:mm", false);
                                    timeParts = parts;
                                    right = parts[0];
                                    if (!parts[1].isEmpty()) {
                                        right = right + " " + timeParts[1];
                                    }
                                } else {
                                    right = "";
                                }
                                if (rd.firstPeriodOutEdited5 > 0.0 && rd.firstPeriodOutIrregular5 > 0.0) {
                                    right = formatStatus(right, bothLabel);
                                } else if (rd.firstPeriodOutEdited5 > 0.0) {
                                    right = formatStatus(right, modeOverwrite);
                                } else if (rd.firstPeriodOutIrregular5 > 0.0) {
                                    right = formatStatus(right, modeShort);
                                }
                                if (rd.firstPeriodInClickable5 > 0.0 && rd.firstPeriodOutClickable5 > 0.0) {
                                    setRangeSpans(firstBackPeriodRange5, left, right, bothLabel);
                                } else if (rd.firstPeriodInClickable5 > 0.0) {
                                    setRangeSpans(firstBackPeriodRange5, left, right, frontLabel);
                                } else if (rd.firstPeriodOutClickable5 > 0.0) {
                                    setRangeSpans(firstBackPeriodRange5, left, right, backLabel);
                                } else {
                                    firstBackPeriodRange5.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                                }
                            } else {
                                firstBackPeriodRange5.setText(Html.fromHtml(getRangeSeparator()));
                            }
                        }
                        // The remark row is shown whenever attendance is shown. A remark that is
                        // the text "null" or empty shows emptyText.
                        firstRemarkRow.setVisibility(View.VISIBLE);
                        if (!rd.getFirstRemark().equalsIgnoreCase("null") && !rd.getFirstRemark().isEmpty()) {
                            firstRemarkText.setText(rd.getFirstRemark());
                        } else {
                            firstRemarkText.setText(emptyText);
                        }
                    } else {
                        // Disabling the toggle keeps the card on its front side. The back panel
                        // was already hidden at the start of this shift block.
                        firstFlipToggle.setEnabled(false);
                        firstWorkHoursRow.setVisibility(View.GONE);
                    }
                    // Scheduled out is filled after the attendance block and runs whether
                    // attendance is shown or hidden. It follows the same "null", empty and "Flexi"
                    // rules as scheduled in.
                    if (!rd.getFirstScheduledOut().equalsIgnoreCase("null") && !rd.getFirstScheduledOut().isEmpty()
                            && !rd.getFirstScheduledOut().equalsIgnoreCase("Flexi")) {
                        String[] parts = dateFormatter.formatTime(rd.getFirstScheduledOut(), "HH:mm", false);
                        timeParts = parts;
                        String time = parts[0];
                        String timeText = !parts[1].isEmpty() ? time + " " + timeParts[1] : time;
                        firstScheduledOutText.setText(timeText);
                    } else if (rd.getFirstScheduledOut().equalsIgnoreCase("Flexi")) {
                        firstScheduledOutText.setText(flexiText);
                    } else {
                        firstScheduledOutText.setText(emptyText);
                    }
                    // With every period disabled, row 1 on both sides becomes a placeholder: the
                    // name shows emptyText, and the range and duration are blanked. This also
                    // makes back row 1 visible when attendance is hidden, although the back panel
                    // holding it stays hidden.
                    if (rd.getFirstPeriodEnabled1().equalsIgnoreCase("False") && rd.getFirstPeriodEnabled2().equalsIgnoreCase("False")
                            && rd.getFirstPeriodEnabled3().equalsIgnoreCase("False") && rd.getFirstPeriodEnabled4().equalsIgnoreCase("False")
                            && rd.getFirstPeriodEnabled5().equalsIgnoreCase("False")) {
                        firstPeriodRow1.setVisibility(View.VISIBLE);
                        firstPeriodName1.setText(emptyText);
                        firstPeriodRange1.setText("");
                        firstPeriodDuration1.setText("");
                        firstBackPeriodRow1.setVisibility(View.VISIBLE);
                        firstBackPeriodName1.setText(emptyText);
                        firstBackPeriodRange1.setText("");
                    }
                    // Front-side periods show the planned start and end, not the punches. They get
                    // no edited, irregular or clickable styling.
                    if (rd.getFirstPeriodEnabled1().equalsIgnoreCase("True")) {
                        firstPeriodRow1.setVisibility(View.VISIBLE);
                        firstPeriodName1.setText(rd.getFirstPeriodName1());
                        if (!rd.getFirstPeriodStart1().equalsIgnoreCase("null") && !rd.getFirstPeriodStart1().isEmpty()
                                || !rd.getFirstPeriodEnd1().equalsIgnoreCase("null") && !rd.getFirstPeriodEnd1().isEmpty()) {
                            String left;
                            if (!rd.getFirstPeriodStart1().equalsIgnoreCase("null") && !rd.getFirstPeriodStart1().isEmpty()) {
                                String[] parts = dateFormatter.formatTime(rd.getFirstPeriodStart1(), "HH:mm", false);
                                timeParts = parts;
                                left = parts[0];
                                if (!parts[1].isEmpty()) {
                                    left = left + " " + timeParts[1];
                                }
                            } else {
                                left = "";
                            }
                            String right;
                            if (!rd.getFirstPeriodEnd1().equalsIgnoreCase("null") && !rd.getFirstPeriodEnd1().isEmpty()) {
                                String[] parts = dateFormatter.formatTime(rd.getFirstPeriodEnd1(), "HH:mm", false);
                                timeParts = parts;
                                right = parts[0];
                                if (!parts[1].isEmpty()) {
                                    right = right + " " + timeParts[1];
                                }
                            } else {
                                right = "";
                            }
                            // Even without markup, the range goes through Html.fromHtml, so
                            // formatRange output is read as HTML. The separator-only branch below
                            // sets it as plain text instead.
                            firstPeriodRange1.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                        } else {
                            firstPeriodRange1.setText(getRangeSeparator());
                        }
                        // A duration of exactly "0" is hidden. Any other value is wrapped with the
                        // unit, so a duration of "30" becomes " (30 " + durationUnit + ")". The
                        // leading space lets it follow the range directly.
                        if (!rd.getFirstPeriodDuration1().equalsIgnoreCase("0")) {
                            firstPeriodDuration1.setText(" (" + rd.getFirstPeriodDuration1() + " " + durationUnit + ")");
                        } else {
                            firstPeriodDuration1.setText("");
                        }
                    } else if (rd.getFirstPeriodEnabled1().equalsIgnoreCase("False") && (rd.getFirstPeriodEnabled2().equalsIgnoreCase("True")
                            || rd.getFirstPeriodEnabled3().equalsIgnoreCase("True") || rd.getFirstPeriodEnabled4().equalsIgnoreCase("True")
                            || rd.getFirstPeriodEnabled5().equalsIgnoreCase("True"))) {
                        firstPeriodRow1.setVisibility(View.GONE);
                    }
                    if (rd.getFirstPeriodEnabled2().equalsIgnoreCase("True")) {
                        firstPeriodRow2.setVisibility(View.VISIBLE);
                        firstPeriodName2.setText(rd.getFirstPeriodName2());
                        if (!rd.getFirstPeriodStart2().equalsIgnoreCase("null") && !rd.getFirstPeriodStart2().isEmpty()
                                || !rd.getFirstPeriodEnd2().equalsIgnoreCase("null") && !rd.getFirstPeriodEnd2().isEmpty()) {
                            String left;
                            if (!rd.getFirstPeriodStart2().equalsIgnoreCase("null") && !rd.getFirstPeriodStart2().isEmpty()) {
                                String[] parts = dateFormatter.formatTime(rd.getFirstPeriodStart2(), "HH:mm", false);
                                timeParts = parts;
                                left = parts[0];
                                if (!parts[1].isEmpty()) {
                                    left = left + " " + timeParts[1];
                                }
                            } else {
                                left = "";
                            }
                            String right;
                            if (!rd.getFirstPeriodEnd2().equalsIgnoreCase("null") && !rd.getFirstPeriodEnd2().isEmpty()) {
                                String[] parts = dateFormatter.formatTime(rd.getFirstPeriodEnd2(), "HH:mm", false);
                                timeParts = parts;
                                right = parts[0];
                                if (!parts[1].isEmpty()) {
                                    right = right + " " + timeParts[1];
                                }
                            } else {
                                right = "";
                            }
                            firstPeriodRange2.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                        } else {
                            firstPeriodRange2.setText(getRangeSeparator());
                        }
                        if (!rd.getFirstPeriodDuration2().equalsIgnoreCase("0")) {
                            firstPeriodDuration2.setText(" (" + rd.getFirstPeriodDuration2() + " " + durationUnit + ")");
                        } else {
                            firstPeriodDuration2.setText("");
                        }
                    } else {
                        // Front rows 2 to 5 need this explicit else because nothing earlier in
                        // this block hides them. Without it, a row enabled on an earlier day would
                        // stay visible.
                        firstPeriodRow2.setVisibility(View.GONE);
                    }
                    if (rd.getFirstPeriodEnabled3().equalsIgnoreCase("True")) {
                        firstPeriodRow3.setVisibility(View.VISIBLE);
                        firstPeriodName3.setText(rd.getFirstPeriodName3());
                        if (!rd.getFirstPeriodStart3().equalsIgnoreCase("null") && !rd.getFirstPeriodStart3().isEmpty()
                                || !rd.getFirstPeriodEnd3().equalsIgnoreCase("null") && !rd.getFirstPeriodEnd3().isEmpty()) {
                            String left;
                            if (!rd.getFirstPeriodStart3().equalsIgnoreCase("null") && !rd.getFirstPeriodStart3().isEmpty()) {
                                String[] parts = dateFormatter.formatTime(rd.getFirstPeriodStart3(), "HH:mm", false);
                                timeParts = parts;
                                left = parts[0];
                                if (!parts[1].isEmpty()) {
                                    left = left + " " + timeParts[1];
                                }
                            } else {
                                left = "";
                            }
                            String right;
                            if (!rd.getFirstPeriodEnd3().equalsIgnoreCase("null") && !rd.getFirstPeriodEnd3().isEmpty()) {
                                String[] parts = dateFormatter.formatTime(rd.getFirstPeriodEnd3(), "HH:mm", false);
                                timeParts = parts;
                                right = parts[0];
                                if (!parts[1].isEmpty()) {
                                    right = right + " " + timeParts[1];
                                }
                            } else {
                                right = "";
                            }
                            firstPeriodRange3.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                        } else {
                            firstPeriodRange3.setText(getRangeSeparator());
                        }
                        if (!rd.getFirstPeriodDuration3().equalsIgnoreCase("0")) {
                            firstPeriodDuration3.setText(" (" + rd.getFirstPeriodDuration3() + " " + durationUnit + ")");
                        } else {
                            firstPeriodDuration3.setText("");
                        }
                    } else {
                        firstPeriodRow3.setVisibility(View.GONE);
                    }
                    if (rd.getFirstPeriodEnabled4().equalsIgnoreCase("True")) {
                        firstPeriodRow4.setVisibility(View.VISIBLE);
                        firstPeriodName4.setText(rd.getFirstPeriodName4());
                        if (!rd.getFirstPeriodStart4().equalsIgnoreCase("null") && !rd.getFirstPeriodStart4().isEmpty()
                                || !rd.getFirstPeriodEnd4().equalsIgnoreCase("null") && !rd.getFirstPeriodEnd4().isEmpty()) {
                            String left;
                            if (!rd.getFirstPeriodStart4().equalsIgnoreCase("null") && !rd.getFirstPeriodStart4().isEmpty()) {
                                String[] parts = dateFormatter.formatTime(rd.getFirstPeriodStart4(), "HH:mm", false);
                                timeParts = parts;
                                left = parts[0];
                                if (!parts[1].isEmpty()) {
                                    left = left + " " + timeParts[1];
                                }
                            } else {
                                left = "";
                            }
                            String right;
                            if (!rd.getFirstPeriodEnd4().equalsIgnoreCase("null") && !rd.getFirstPeriodEnd4().isEmpty()) {
                                String[] parts = dateFormatter.formatTime(rd.getFirstPeriodEnd4(), "HH:mm", false);
                                timeParts = parts;
                                right = parts[0];
                                if (!parts[1].isEmpty()) {
                                    right = right + " " + timeParts[1];
                                }
                            } else {
                                right = "";
                            }
                            firstPeriodRange4.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                        } else {
                            firstPeriodRange4.setText(getRangeSeparator());
                        }
                        if (!rd.getFirstPeriodDuration4().equalsIgnoreCase("0")) {
                            firstPeriodDuration4.setText(" (" + rd.getFirstPeriodDuration4() + " " + durationUnit + ")");
                        } else {
                            firstPeriodDuration4.setText("");
                        }
                    } else {
                        firstPeriodRow4.setVisibility(View.GONE);
                    }
                    if (rd.getFirstPeriodEnabled5().equalsIgnoreCase("True")) {
                        firstPeriodRow5.setVisibility(View.VISIBLE);
                        firstPeriodName5.setText(rd.getFirstPeriodName5());
                        // This unformatted range is always replaced by one of the two branches
                        // just below before the method returns. Only the fifth row of each shift
                        // has this extra assignment.
                        firstPeriodRange5.setText(formatRange(rd.getFirstPeriodStart5(), rd.getFirstPeriodEnd5(), Boolean.TRUE));
                        if (!rd.getFirstPeriodStart5().equalsIgnoreCase("null") && !rd.getFirstPeriodStart5().isEmpty()
                                || !rd.getFirstPeriodEnd5().equalsIgnoreCase("null") && !rd.getFirstPeriodEnd5().isEmpty()) {
                            String left;
                            if (!rd.getFirstPeriodStart5().equalsIgnoreCase("null") && !rd.getFirstPeriodStart5().isEmpty()) {
                                String[] parts = dateFormatter.formatTime(rd.getFirstPeriodStart5(), "HH:mm", false);
                                timeParts = parts;
                                left = parts[0];
                                if (!parts[1].isEmpty()) {
                                    left = left + " " + timeParts[1];
                                }
                            } else {
                                left = "";
                            }
                            String right;
                            if (!rd.getFirstPeriodEnd5().equalsIgnoreCase("null") && !rd.getFirstPeriodEnd5().isEmpty()) {
                                String[] parts = dateFormatter.formatTime(rd.getFirstPeriodEnd5(), "HH:mm", false);
                                timeParts = parts;
                                right = parts[0];
                                if (!parts[1].isEmpty()) {
                                    right = right + " " + timeParts[1];
                                }
                            } else {
                                right = "";
                            }
                            firstPeriodRange5.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                        } else {
                            firstPeriodRange5.setText(getRangeSeparator());
                        }
                        if (!rd.getFirstPeriodDuration5().equalsIgnoreCase("0")) {
                            firstPeriodDuration5.setText(" (" + rd.getFirstPeriodDuration5() + " " + durationUnit + ")");
                        } else {
                            firstPeriodDuration5.setText("");
                        }
                    } else {
                        firstPeriodRow5.setVisibility(View.GONE);
                    }
                    // This is the overtime starting state. Icon and spacer are INVISIBLE so they
                    // keep their space, and the time text is visible. Branches without a time
                    // range switch all three to GONE so the row collapses.
                    firstOtClaimIcon.setVisibility(View.INVISIBLE);
                    firstOtClaimTimeText.setVisibility(View.VISIBLE);
                    firstOtClaimSpacer.setVisibility(View.INVISIBLE);
                    // A status other than "2" uses the claimed overtime start, end and hours.
                    // Status "2" uses the approved hours and otClaimStatusText instead, and never
                    // shows a time range.
                    if (!rd.getFirstOtStatus().equalsIgnoreCase("2")) {
                        // The range is drawn when the start is not the text "null" and the end is
                        // non-empty. Both values are then passed to formatTime, so each must be a
                        // value formatTime accepts.
                        if (!rd.getFirstOtStart().equalsIgnoreCase("null") && !rd.getFirstOtEnd().isEmpty()) {
                            String[] parts = dateFormatter.formatTime(rd.getFirstOtStart(), "HH:mm", false);
                            timeParts = parts;
                            String left = parts[0];
                            if (!parts[1].isEmpty()) {
                                left = left + " " + timeParts[1];
                            }
                            // The start's parts are read into left before timeParts is reassigned
                            // here, so the start and end keep their own suffixes.
                            String[] endParts = dateFormatter.formatTime(rd.getFirstOtEnd(), "HH:mm", false);
                            timeParts = endParts;
                            String right = endParts[0];
                            if (!endParts[1].isEmpty()) {
                                right = right + " " + timeParts[1];
                            }
                            // When the hours are exactly "0:00", the time range is shown and the
                            // label stays blank from the reset at the top.
                            if (!rd.getFirstOtHours().equalsIgnoreCase("0:00")) {
                                // Singular or plural follows the whole-hour part before the first
                                // ':'. "2:15" gives 2 and "hours", "1:45" gives 1 and "hour", and
                                // "0:30" gives 0 and also "hour". The hours must start with
                                // digits: an empty value makes nextToken throw
                                // NoSuchElementException, and a non-numeric one makes parseInt
                                // throw NumberFormatException.
                                if (Integer.parseInt(new StringTokenizer(rd.getFirstOtHours(), ":").nextToken()) > 1) {
                                    // updateOtClaimText must run before the label is set, because
                                    // the label reads otClaimText straight afterwards, or
                                    // otClaimStatusText when the last argument is true.
                                    updateOtClaimText(rd.getFirstOtHours(), "hours", false);
                                } else {
                                    updateOtClaimText(rd.getFirstOtHours(), "hour", false);
                                }
                                // Claimed overtime with a range shows both the hours label and the
                                // time range, and leaves the icon and spacer INVISIBLE.
                                firstOtClaimLabel.setText(Html.fromHtml(otClaimText));
                                firstOtClaimTimeText.setText(formatRange(left, right, Boolean.FALSE));
                            } else {
                                firstOtClaimTimeText.setText(formatRange(left, right, Boolean.FALSE));
                            }
                        } else if (rd.getFirstOtHours().equalsIgnoreCase("0:00")) {
                            // With no range and zero hours, the whole overtime row collapses and
                            // the label shows emptyText.
                            firstOtClaimLabel.setText(emptyText);
                            firstOtClaimIcon.setVisibility(View.GONE);
                            firstOtClaimTimeText.setVisibility(View.GONE);
                            firstOtClaimSpacer.setVisibility(View.GONE);
                        } else {
                            // With hours but no range, the label shows the hours and the time
                            // parts collapse. The same singular/plural rule and its digit
                            // requirement apply.
                            if (Integer.parseInt(new StringTokenizer(rd.getFirstOtHours(), ":").nextToken()) > 1) {
                                updateOtClaimText(rd.getFirstOtHours(), "hours", false);
                            } else {
                                updateOtClaimText(rd.getFirstOtHours(), "hour", false);
                            }
                            firstOtClaimLabel.setText(otClaimText);
                            firstOtClaimIcon.setVisibility(View.GONE);
                            firstOtClaimTimeText.setVisibility(View.GONE);
                            firstOtClaimSpacer.setVisibility(View.GONE);
                        }
                    } else if (rd.getFirstApprovedOtHours().equalsIgnoreCase("0:00")) {
                        // With status "2" and approved hours of "0:00", the row collapses just as
                        // it does for an empty claim.
                        firstOtClaimLabel.setText(emptyText);
                        firstOtClaimIcon.setVisibility(View.GONE);
                        firstOtClaimTimeText.setVisibility(View.GONE);
                        firstOtClaimSpacer.setVisibility(View.GONE);
                    } else {
                        // Approved hours follow the same singular/plural rule but pass true, so
                        // the label is read from otClaimStatusText afterwards.
                        if (Integer.parseInt(new StringTokenizer(rd.getFirstApprovedOtHours(), ":").nextToken()) > 1) {
                            updateOtClaimText(rd.getFirstApprovedOtHours(), "hours", true);
                        } else {
                            updateOtClaimText(rd.getFirstApprovedOtHours(), "hour", true);
                        }
                        firstOtClaimLabel.setText(otClaimStatusText);
                        firstOtClaimIcon.setVisibility(View.GONE);
                        firstOtClaimTimeText.setVisibility(View.GONE);
                        firstOtClaimSpacer.setVisibility(View.GONE);
                    }
                }
                // The second shift card follows the same steps and rules as the first, using
                // secondPendingFlag and the second-shift fields. Its work hours, short hours and
                // hours note come from the same day-level getters, so they match the first card.
                if (!rd.getSecondShiftCode().isEmpty()) {
                    // After binding, secondPendingFlag is TRUE exactly when the second card's back
                    // panel is the visible side, just as pendingFlag is for the first card.
                    secondPendingFlag = Boolean.FALSE;
                    secondFlipIcon.setVisibility(View.GONE);
                    secondFlipTitle.setText(frontSideTitle);
                    secondBackPanel.setVisibility(View.GONE);
                    secondFrontPanel.setVisibility(View.VISIBLE);
                    secondExpandIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_expand));
                    secondShiftHeader.setVisibility(View.VISIBLE);
                    secondShiftCard.setVisibility(View.VISIBLE);
                    // As on the first card, the shift start and end reach formatRange unformatted,
                    // with FALSE.
                    secondShiftTimeText.setText(formatRange(rd.getSecondShiftStart(), rd.getSecondShiftEnd(), Boolean.FALSE));
                    if (!rd.getSecondScheduledIn().equalsIgnoreCase("null") && !rd.getSecondScheduledIn().isEmpty()
                            && !rd.getSecondScheduledIn().equalsIgnoreCase("Flexi")) {
                        String[] parts = dateFormatter.formatTime(rd.getSecondScheduledIn(), "HH:mm", false);
                        timeParts = parts;
                        String time = parts[0];
                        String timeText = !parts[1].isEmpty() ? time + " " + timeParts[1] : time;
                        secondScheduledInText.setText(timeText);
                    } else if (rd.getSecondScheduledIn().equalsIgnoreCase("Flexi")) {
                        secondScheduledInText.setText(flexiText);
                    } else {
                        secondScheduledInText.setText(emptyText);
                    }
                    // The attendance-hidden flag belongs to the day, so all three shift cards flip
                    // or stay on their front side together.
                    if (!rd.isAttendanceHidden()) {
                        secondFlipIcon.setVisibility(View.VISIBLE);
                        secondFlipIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.roster_flip_left));
                        secondFlipToggle.setEnabled(true);
                        secondPendingFlag = Boolean.TRUE;
                        secondFlipTitle.setText(backSideTitle);
                        secondBackPanel.setVisibility(View.VISIBLE);
                        secondFrontPanel.setVisibility(View.GONE);
                        secondBackPeriodRow1.setVisibility(View.GONE);
                        secondBackPeriodRow2.setVisibility(View.GONE);
                        secondBackPeriodRow3.setVisibility(View.GONE);
                        secondBackPeriodRow4.setVisibility(View.GONE);
                        secondBackPeriodRow5.setVisibility(View.GONE);
                        secondWorkHoursRow.setVisibility(View.VISIBLE);
                        secondWorkHoursText.setText(rd.getWorkHours());
                        secondShortHoursText.setText(rd.getShortHours());
                        // Short hours are highlighted in red when they are not zero
                        if (!rd.getShortHours().equalsIgnoreCase("0:00")) {
                            secondShortHoursLabel.setTextColor(getActivity().getResources().getColor(R.color.workhour_red));
                            secondShortHoursText.setTextColor(getActivity().getResources().getColor(R.color.workhour_red));
                        } else {
                            secondShortHoursLabel.setTextColor(getActivity().getResources().getColor(R.color.text_grey));
                            secondShortHoursText.setTextColor(getActivity().getResources().getColor(R.color.text_grey));
                        }
                        secondHoursNoteText.setText(rd.getHoursNote());
                        if (!rd.getSecondClockIn().equalsIgnoreCase("null") && !rd.getSecondClockIn().isEmpty()
                                && !rd.getSecondClockIn().equalsIgnoreCase("Flexi")) {
                            String[] parts = dateFormatter.formatTime(rd.getSecondClockIn(), "HH:mm", false);
                            timeParts = parts;
                            String startShift = parts[0];
                            if (!parts[1].isEmpty()) {
                                startShift = startShift + " " + timeParts[1];
                            }
                            // The order of the clock-in flags matches the first card: both, then
                            // edited, then irregular.
                            if (rd.secondClockInEdited > 0.0 && rd.secondClockInIrregular > 0.0) {
                                startShift = formatStatus(startShift, bothLabel);
                            } else if (rd.secondClockInEdited > 0.0) {
                                startShift = formatStatus(startShift, modeOverwrite);
                            } else if (rd.secondClockInIrregular > 0.0) {
                                startShift = formatStatus(startShift, modeShort);
                            }
                            if (rd.secondClockInClickable > 0.0) {
                                setClickableHtml(secondClockInText, startShift);
                            } else {
                                secondClockInText.setText(Html.fromHtml(startShift));
                            }
                        } else if (rd.getSecondClockIn().equalsIgnoreCase("Flexi")) {
                            secondClockInText.setText(flexiText);
                        } else {
                            secondClockInText.setText(emptyText);
                        }
                        if (!rd.getSecondClockOut().equalsIgnoreCase("null") && !rd.getSecondClockOut().isEmpty()
                                && !rd.getSecondClockOut().equalsIgnoreCase("Flexi")) {
                            String[] parts = dateFormatter.formatTime(rd.getSecondClockOut(), "HH:mm", false);
                            timeParts = parts;
                            String endShift = parts[0];
                            if (!parts[1].isEmpty()) {
                                endShift = endShift + " " + timeParts[1];
                            }
                            // The second card's clock-out also uses the inline markup literals
                            // instead of formatStatus.
                            if (rd.secondClockOutEdited > 0.0 && rd.secondClockOutIrregular > 0.0) {
                                endShift = "<font color='red'><b>" + endShift + "</b></font>";
                            } else if (rd.secondClockOutEdited > 0.0) {
                                endShift = "<b>" + endShift + "</b>";
                            } else if (rd.secondClockOutIrregular > 0.0) {
                                endShift = "<font color='red'>" + endShift + "</font>";
                            }
                            if (rd.secondClockOutClickable > 0.0) {
                                setClickableHtml(secondClockOutText, endShift);
                            } else {
                                secondClockOutText.setText(Html.fromHtml(endShift));
                            }
                        } else if (rd.getSecondClockOut().equalsIgnoreCase("Flexi")) {
                            secondClockOutText.setText(flexiText);
                        } else {
                            secondClockOutText.setText(emptyText);
                        }
                        // The second card's back row 1 is hidden here when no period is enabled,
                        // then shown again as a placeholder in the step after scheduled out.
                        if (rd.getSecondPeriodEnabled1().equalsIgnoreCase("False") && rd.getSecondPeriodEnabled2().equalsIgnoreCase("False")
                                && rd.getSecondPeriodEnabled3().equalsIgnoreCase("False") && rd.getSecondPeriodEnabled4().equalsIgnoreCase("False")
                                && rd.getSecondPeriodEnabled5().equalsIgnoreCase("False")) {
                            secondBackPeriodRow1.setVisibility(View.GONE);
                        }
                        if (rd.getSecondPeriodEnabled1().equalsIgnoreCase("True")) {
                            secondBackPeriodRow1.setVisibility(View.VISIBLE);
                            secondBackPeriodName1.setText(rd.getSecondPeriodName1());
                            if (!rd.getSecondPeriodClockIn1().equalsIgnoreCase("null") && !rd.getSecondPeriodClockIn1().isEmpty()
                                    || !rd.getSecondPeriodClockOut1().equalsIgnoreCase("null") && !rd.getSecondPeriodClockOut1().isEmpty()) {
                                String left;
                                if (!rd.getSecondPeriodClockIn1().equalsIgnoreCase("null") && !rd.getSecondPeriodClockIn1().isEmpty()) {
                                    String[] parts = dateFormatter.formatTime(rd.getSecondPeriodClockIn1(), "HH:mm", false);
                                    timeParts = parts;
                                    left = parts[0];
                                    if (!parts[1].isEmpty()) {
                                        left = left + " " + timeParts[1];
                                    }
                                } else {
                                    left = "";
                                }
                                if (rd.secondPeriodInEdited1 > 0.0 && rd.secondPeriodInIrregular1 > 0.0) {
                                    left = "<font color='red'><b>" + left + "</b></font>";
                                } else if (rd.secondPeriodInEdited1 > 0.0) {
                                    left = "<b>" + left + "</b>";
                                } else if (rd.secondPeriodInIrregular1 > 0.0) {
                                    left = "<font color='red'>" + left + "</font>";
                                }
                                String right;
                                if (!rd.getSecondPeriodClockOut1().equalsIgnoreCase("null") && !rd.getSecondPeriodClockOut1().isEmpty()) {
                                    String[] parts = dateFormatter.formatTime(rd.getSecondPeriodClockOut1(), "HH:mm", false);
                                    timeParts = parts;
                                    right = parts[0];
                                    if (!parts[1].isEmpty()) {
                                        right = right + " " + timeParts[1];
                                    }
                                } else {
                                    right = "";
                                }
                                if (rd.secondPeriodOutEdited1 > 0.0 && rd.secondPeriodOutIrregular1 > 0.0) {
                                    // The order of the out-side flags matches the first card:
                                    // both, then edited, then irregular.
                                    right = formatStatus(right, bothLabel);
                                } else if (rd.secondPeriodOutEdited1 > 0.0) {
                                    right = formatStatus(right, modeOverwrite);
                                } else if (rd.secondPeriodOutIrregular1 > 0.0) {
                                    right = formatStatus(right, modeShort);
                                }
                                // The span choice matches the first card: bothLabel, frontLabel or
                                // backLabel, depending on which ends are clickable.
                                if (rd.secondPeriodInClickable1 > 0.0 && rd.secondPeriodOutClickable1 > 0.0) {
                                    setRangeSpans(secondBackPeriodRange1, left, right, bothLabel);
                                } else if (rd.secondPeriodInClickable1 > 0.0) {
                                    setRangeSpans(secondBackPeriodRange1, left, right, frontLabel);
                                } else if (rd.secondPeriodOutClickable1 > 0.0) {
                                    setRangeSpans(secondBackPeriodRange1, left, right, backLabel);
                                } else {
                                    secondBackPeriodRange1.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                                }
                            } else {
                                secondBackPeriodRange1.setText(Html.fromHtml(getRangeSeparator()));
                            }
                        } else if (rd.getSecondPeriodEnabled1().equalsIgnoreCase("False") && (rd.getSecondPeriodEnabled2().equalsIgnoreCase("True")
                                || rd.getSecondPeriodEnabled3().equalsIgnoreCase("True") || rd.getSecondPeriodEnabled4().equalsIgnoreCase("True")
                                || rd.getSecondPeriodEnabled5().equalsIgnoreCase("True"))) {
                            secondBackPeriodRow1.setVisibility(View.GONE);
                        }
                        if (rd.getSecondPeriodEnabled2().equalsIgnoreCase("True")) {
                            secondBackPeriodRow2.setVisibility(View.VISIBLE);
                            secondBackPeriodName2.setText(rd.getSecondPeriodName2());
                            if (!rd.getSecondPeriodClockIn2().equalsIgnoreCase("null") && !rd.getSecondPeriodClockIn2().isEmpty()
                                    || !rd.getSecondPeriodClockOut2().equalsIgnoreCase("null") && !rd.getSecondPeriodClockOut2().isEmpty()) {
                                String left;
                                if (!rd.getSecondPeriodClockIn2().equalsIgnoreCase("null") && !rd.getSecondPeriodClockIn2().isEmpty()) {
                                    String[] parts = dateFormatter.formatTime(rd.getSecondPeriodClockIn2(), "HH:mm", false);
                                    timeParts = parts;
                                    left = parts[0];
                                    if (!parts[1].isEmpty()) {
                                        left = left + " " + timeParts[1];
                                    }
                                } else {
                                    left = "";
                                }
                                if (rd.secondPeriodInEdited2 > 0.0 && rd.secondPeriodInIrregular2 > 0.0) {
                                    left = "<font color='red'><b>" + left + "</b></font>";
                                } else if (rd.secondPeriodInEdited2 > 0.0) {
                                    left = "<b>" + left + "</b>";
                                } else if (rd.secondPeriodInIrregular2 > 0.0) {
                                    left = "<font color='red'>" + left + "</font>";
                                }
                                String right;
                                if (!rd.getSecondPeriodClockOut2().equalsIgnoreCase("null") && !rd.getSecondPeriodClockOut2().isEmpty()) {
                                    String[] parts = dateFormatter.formatTime(rd.getSecondPeriodClockOut2(), "HH:mm", false);
                                    timeParts = parts;
                                    right = parts[0];
                                    if (!parts[1].isEmpty()) {
                                        right = right + " " + timeParts[1];
                                    }
                                } else {
                                    right = "";
                                }
                                if (rd.secondPeriodOutEdited2 > 0.0 && rd.secondPeriodOutIrregular2 > 0.0) {
                                    right = formatStatus(right, bothLabel);
                                } else if (rd.secondPeriodOutEdited2 > 0.0) {
                                    right = formatStatus(right, modeOverwrite);
                                } else if (rd.secondPeriodOutIrregular2 > 0.0) {
                                    right = formatStatus(right, modeShort);
                                }
                                if (rd.secondPeriodInClickable2 > 0.0 && rd.secondPeriodOutClickable2 > 0.0) {
                                    setRangeSpans(secondBackPeriodRange2, left, right, bothLabel);
                                } else if (rd.secondPeriodInClickable2 > 0.0) {
                                    setRangeSpans(secondBackPeriodRange2, left, right, frontLabel);
                                } else if (rd.secondPeriodOutClickable2 > 0.0) {
                                    setRangeSpans(secondBackPeriodRange2, left, right, backLabel);
                                } else {
                                    secondBackPeriodRange2.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                                }
                            } else {
                                secondBackPeriodRange2.setText(Html.fromHtml(getRangeSeparator()));
                            }
                        }
                        if (rd.getSecondPeriodEnabled3().equalsIgnoreCase("True")) {
                            secondBackPeriodRow3.setVisibility(View.VISIBLE);
                            secondBackPeriodName3.setText(rd.getSecondPeriodName3());
                            if (!rd.getSecondPeriodClockIn3().equalsIgnoreCase("null") && !rd.getSecondPeriodClockIn3().isEmpty()
                                    || !rd.getSecondPeriodClockOut3().equalsIgnoreCase("null") && !rd.getSecondPeriodClockOut3().isEmpty()) {
                                String left;
                                if (!rd.getSecondPeriodClockIn3().equalsIgnoreCase("null") && !rd.getSecondPeriodClockIn3().isEmpty()) {
                                    String[] parts = dateFormatter.formatTime(rd.getSecondPeriodClockIn3(), "HH:mm", false);
                                    timeParts = parts;
                                    left = parts[0];
                                    if (!parts[1].isEmpty()) {
                                        left = left + " " + timeParts[1];
                                    }
                                } else {
                                    left = "";
                                }
                                if (rd.secondPeriodInEdited3 > 0.0 && rd.secondPeriodInIrregular3 > 0.0) {
                                    left = "<font color='red'><b>" + left + "</b></font>";
                                } else if (rd.secondPeriodInEdited3 > 0.0) {
                                    left = "<b>" + left + "</b>";
                                } else if (rd.secondPeriodInIrregular3 > 0.0) {
                                    left = "<font color='red'>" + left + "</font>";
                                }
                                String right;
                                if (!rd.getSecondPeriodClockOut3().equalsIgnoreCase("null") && !rd.getSecondPeriodClockOut3().isEmpty()) {
                                    String[] parts = dateFormatter.formatTime(rd.getSecondPeriodClockOut3(), "HH:mm", false);
                                    timeParts = parts;
                                    right = parts[0];
                                    if (!parts[1].isEmpty()) {
                                        right = right + " " + timeParts[1];
                                    }
                                } else {
                                    right = "";
                                }
                                if (rd.secondPeriodOutEdited3 > 0.0 && rd.secondPeriodOutIrregular3 > 0.0) {
                                    right = formatStatus(right, bothLabel);
                                } else if (rd.secondPeriodOutEdited3 > 0.0) {
                                    right = formatStatus(right, modeOverwrite);
                                } else if (rd.secondPeriodOutIrregular3 > 0.0) {
                                    right = formatStatus(right, modeShort);
                                }
                                if (rd.secondPeriodInClickable3 > 0.0 && rd.secondPeriodOutClickable3 > 0.0) {
                                    setRangeSpans(secondBackPeriodRange3, left, right, bothLabel);
                                } else if (rd.secondPeriodInClickable3 > 0.0) {
                                    setRangeSpans(secondBackPeriodRange3, left, right, frontLabel);
                                } else if (rd.secondPeriodOutClickable3 > 0.0) {
                                    setRangeSpans(secondBackPeriodRange3, left, right, backLabel);
                                } else {
                                    secondBackPeriodRange3.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                                }
                            } else {
                                secondBackPeriodRange3.setText(Html.fromHtml(getRangeSeparator()));
                            }
                        }
                        if (rd.getSecondPeriodEnabled4().equalsIgnoreCase("True")) {
                            secondBackPeriodRow4.setVisibility(View.VISIBLE);
                            secondBackPeriodName4.setText(rd.getSecondPeriodName4());
                            if (!rd.getSecondPeriodClockIn4().equalsIgnoreCase("null") && !rd.getSecondPeriodClockIn4().isEmpty()
                                    || !rd.getSecondPeriodClockOut4().equalsIgnoreCase("null") && !rd.getSecondPeriodClockOut4().isEmpty()) {
                                String left;
                                if (!rd.getSecondPeriodClockIn4().equalsIgnoreCase("null") && !rd.getSecondPeriodClockIn4().isEmpty()) {
                                    String[] parts = dateFormatter.formatTime(rd.getSecondPeriodClockIn4(), "HH:mm", false);
                                    timeParts = parts;
                                    left = parts[0];
                                    if (!parts[1].isEmpty()) {
                                        left = left + " " + timeParts[1];
                                    }
                                } else {
                                    left = "";
                                }
                                if (rd.secondPeriodInEdited4 > 0.0 && rd.secondPeriodInIrregular4 > 0.0) {
                                    left = "<font color='red'><b>" + left + "</b></font>";
                                } else if (rd.secondPeriodInEdited4 > 0.0) {
                                    left = "<b>" + left + "</b>";
                                } else if (rd.secondPeriodInIrregular4 > 0.0) {
                                    left = "<font color='red'>" + left + "</font>";
                                }
                                String right;
                                if (!rd.getSecondPeriodClockOut4().equalsIgnoreCase("null") && !rd.getSecondPeriodClockOut4().isEmpty()) {
                                    String[] parts = dateFormatter.formatTime(rd.getSecondPeriodClockOut4(), "HH:mm", false);
                                    timeParts = parts;
                                    right = parts[0];
                                    if (!parts[1].isEmpty()) {
                                        right = right + " " + timeParts[1];
                                    }
                                } else {
                                    right = "";
                                }
                                if (rd.secondPeriodOutEdited4 > 0.0 && rd.secondPeriodOutIrregular4 > 0.0) {
                                    right = formatStatus(right, bothLabel);
                                } else if (rd.secondPeriodOutEdited4 > 0.0) {
                                    right = formatStatus(right, modeOverwrite);
                                } else if (rd.secondPeriodOutIrregular4 > 0.0) {
                                    right = formatStatus(right, modeShort);
                                }
                                if (rd.secondPeriodInClickable4 > 0.0 && rd.secondPeriodOutClickable4 > 0.0) {
                                    setRangeSpans(secondBackPeriodRange4, left, right, bothLabel);
                                } else if (rd.secondPeriodInClickable4 > 0.0) {
                                    setRangeSpans(secondBackPeriodRange4, left, right, frontLabel);
                                } else if (rd.secondPeriodOutClickable4 > 0.0) {
                                    setRangeSpans(secondBackPeriodRange4, left, right, backLabel);
                                } else {
                                    secondBackPeriodRange4.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                                }
                            } else {
                                secondBackPeriodRange4.setText(Html.fromHtml(getRangeSeparator()));
                            }
                        }
                        if (rd.getSecondPeriodEnabled5().equalsIgnoreCase("True")) {
                            secondBackPeriodRow5.setVisibility(View.VISIBLE);
                            secondBackPeriodName5.setText(rd.getSecondPeriodName5());
                            if (!rd.getSecondPeriodClockIn5().equalsIgnoreCase("null") && !rd.getSecondPeriodClockIn5().isEmpty()
                                    || !rd.getSecondPeriodClockOut5().equalsIgnoreCase("null") && !rd.getSecondPeriodClockOut5().isEmpty()) {
                                String left;
                                if (!rd.getSecondPeriodClockIn5().equalsIgnoreCase("null") && !rd.getSecondPeriodClockIn5().isEmpty()) {
                                    String[] parts = dateFormatter.formatTime(rd.getSecondPeriodClockIn5(), "HH:mm", false);
                                    timeParts = parts;
                                    left = parts[0];
                                    if (!parts[1].isEmpty()) {
                                        left = left + " " + timeParts[1];
                                    }
                                } else {
                                    left = "";
                                }
                                if (rd.secondPeriodInEdited5 > 0.0 && rd.secondPeriodInIrregular5 > 0.0) {
                                    left = "<font color='red'><b>" + left + "</b></font>";
                                } else if (rd.secondPeriodInEdited5 > 0.0) {
                                    left = "<b>" + left + "</b>";
                                } else if (rd.secondPeriodInIrregular5 > 0.0) {
                                    left = "<font color='red'>" + left + "</font>";
                                }
                                String right;
                                if (!rd.getSecondPeriodClockOut5().equalsIgnoreCase("null") && !rd.getSecondPeriodClockOut5().isEmpty()) {
                                    String[] parts = dateFormatter.formatTime(rd.getSecondPeriodClockOut5(), "HH:mm", false);
                                    timeParts = parts;
                                    right = parts[0];
                                    if (!parts[1].isEmpty()) {
                                        right = right + " " + timeParts[1];
                                    }
                                } else {
                                    right = "";
                                }
                                if (rd.secondPeriodOutEdited5 > 0.0 && rd.secondPeriodOutIrregular5 > 0.0) {
                                    right = formatStatus(right, bothLabel);
                                } else if (rd.secondPeriodOutEdited5 > 0.0) {
                                    right = formatStatus(right, modeOverwrite);
                                } else if (rd.secondPeriodOutIrregular5 > 0.0) {
                                    right = formatStatus(right, modeShort);
                                }
                                if (rd.secondPeriodInClickable5 > 0.0 && rd.secondPeriodOutClickable5 > 0.0) {
                                    setRangeSpans(secondBackPeriodRange5, left, right, bothLabel);
                                } else if (rd.secondPeriodInClickable5 > 0.0) {
                                    setRangeSpans(secondBackPeriodRange5, left, right, frontLabel);
                                } else if (rd.secondPeriodOutClickable5 > 0.0) {
                                    setRangeSpans(secondBackPeriodRange5, left, right, backLabel);
                                } else {
                                    secondBackPeriodRange5.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                                }
                            } else {
                                secondBackPeriodRange5.setText(Html.fromHtml(getRangeSeparator()));
                            }
                        }
                        // The second card's remark row shows whenever attendance does. A remark
                        // that is "null" or empty shows emptyText.
                        secondRemarkRow.setVisibility(View.VISIBLE);
                        if (!rd.getSecondRemark().equalsIgnoreCase("null") && !rd.getSecondRemark().isEmpty()) {
                            secondRemarkText.setText(rd.getSecondRemark());
                        } else {
                            secondRemarkText.setText(emptyText);
                        }
                    } else {
                        secondFlipToggle.setEnabled(false);
                        secondWorkHoursRow.setVisibility(View.GONE);
                    }
                    if (!rd.getSecondScheduledOut().equalsIgnoreCase("null") && !rd.getSecondScheduledOut().isEmpty()
                            && !rd.getSecondScheduledOut().equalsIgnoreCase("Flexi")) {
                        String[] parts = dateFormatter.formatTime(rd.getSecondScheduledOut(), "HH:mm", false);
                        timeParts = parts;
                        String time = parts[0];
                        String timeText = !parts[1].isEmpty() ? time + " " + timeParts[1] : time;
                        secondScheduledOutText.setText(timeText);
                    } else if (rd.getSecondScheduledOut().equalsIgnoreCase("Flexi")) {
                        secondScheduledOutText.setText(flexiText);
                    } else {
                        secondScheduledOutText.setText(emptyText);
                    }
                    // The placeholder rule is the same as on the first card, and it makes the
                    // second card's back row 1 visible even when attendance is hidden.
                    if (rd.getSecondPeriodEnabled1().equalsIgnoreCase("False") && rd.getSecondPeriodEnabled2().equalsIgnoreCase("False")
                            && rd.getSecondPeriodEnabled3().equalsIgnoreCase("False") && rd.getSecondPeriodEnabled4().equalsIgnoreCase("False")
                            && rd.getSecondPeriodEnabled5().equalsIgnoreCase("False")) {
                        secondPeriodRow1.setVisibility(View.VISIBLE);
                        secondPeriodName1.setText(emptyText);
                        secondPeriodRange1.setText("");
                        secondPeriodDuration1.setText("");
                        secondBackPeriodRow1.setVisibility(View.VISIBLE);
                        secondBackPeriodName1.setText(emptyText);
                        secondBackPeriodRange1.setText("");
                    }
                    if (rd.getSecondPeriodEnabled1().equalsIgnoreCase("True")) {
                        secondPeriodRow1.setVisibility(View.VISIBLE);
                        secondPeriodName1.setText(rd.getSecondPeriodName1());
                        if (!rd.getSecondPeriodStart1().equalsIgnoreCase("null") && !rd.getSecondPeriodStart1().isEmpty()
                                || !rd.getSecondPeriodEnd1().equalsIgnoreCase("null") && !rd.getSecondPeriodEnd1().isEmpty()) {
                            String left;
                            if (!rd.getSecondPeriodStart1().equalsIgnoreCase("null") && !rd.getSecondPeriodStart1().isEmpty()) {
                                String[] parts = dateFormatter.formatTime(rd.getSecondPeriodStart1(), "HH:mm", false);
                                timeParts = parts;
                                left = parts[0];
                                if (!parts[1].isEmpty()) {
                                    left = left + " " + timeParts[1];
                                }
                            } else {
                                left = "";
                            }
                            String right;
                            if (!rd.getSecondPeriodEnd1().equalsIgnoreCase("null") && !rd.getSecondPeriodEnd1().isEmpty()) {
                                String[] parts = dateFormatter.formatTime(rd.getSecondPeriodEnd1(), "HH:mm", false);
                                timeParts = parts;
                                right = parts[0];
                                if (!parts[1].isEmpty()) {
                                    right = right + " " + timeParts[1];
                                }
                            } else {
                                right = "";
                            }
                            secondPeriodRange1.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                        } else {
                            secondPeriodRange1.setText(getRangeSeparator());
                        }
                        if (!rd.getSecondPeriodDuration1().equalsIgnoreCase("0")) {
                            secondPeriodDuration1.setText(" (" + rd.getSecondPeriodDuration1() + " " + durationUnit + ")");
                        } else {
                            secondPeriodDuration1.setText("");
                        }
                    } else if (rd.getSecondPeriodEnabled1().equalsIgnoreCase("False") && (rd.getSecondPeriodEnabled2().equalsIgnoreCase("True")
                            || rd.getSecondPeriodEnabled3().equalsIgnoreCase("True") || rd.getSecondPeriodEnabled4().equalsIgnoreCase("True")
                            || rd.getSecondPeriodEnabled5().equalsIgnoreCase("True"))) {
                        secondPeriodRow1.setVisibility(View.GONE);
                    }
                    if (rd.getSecondPeriodEnabled2().equalsIgnoreCase("True")) {
                        secondPeriodRow2.setVisibility(View.VISIBLE);
                        secondPeriodName2.setText(rd.getSecondPeriodName2());
                        if (!rd.getSecondPeriodStart2().equalsIgnoreCase("null") && !rd.getSecondPeriodStart2().isEmpty()
                                || !rd.getSecondPeriodEnd2().equalsIgnoreCase("null") && !rd.getSecondPeriodEnd2().isEmpty()) {
                            String left;
                            if (!rd.getSecondPeriodStart2().equalsIgnoreCase("null") && !rd.getSecondPeriodStart2().isEmpty()) {
                                String[] parts = dateFormatter.formatTime(rd.getSecondPeriodStart2(), "HH:mm", false);
                                timeParts = parts;
                                left = parts[0];
                                if (!parts[1].isEmpty()) {
                                    left = left + " " + timeParts[1];
                                }
                            } else {
                                left = "";
                            }
                            String right;
                            if (!rd.getSecondPeriodEnd2().equalsIgnoreCase("null") && !rd.getSecondPeriodEnd2().isEmpty()) {
                                String[] parts = dateFormatter.formatTime(rd.getSecondPeriodEnd2(), "HH:mm", false);
                                timeParts = parts;
                                right = parts[0];
                                if (!parts[1].isEmpty()) {
                                    right = right + " " + timeParts[1];
                                }
                            } else {
                                right = "";
                            }
                            secondPeriodRange2.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                        } else {
                            secondPeriodRange2.setText(getRangeSeparator());
                        }
                        if (!rd.getSecondPeriodDuration2().equalsIgnoreCase("0")) {
                            secondPeriodDuration2.setText(" (" + rd.getSecondPeriodDuration2() + " " + durationUnit + ")");
                        } else {
                            secondPeriodDuration2.setText("");
                        }
                    } else {
                        secondPeriodRow2.setVisibility(View.GONE);
                    }
                    if (rd.getSecondPeriodEnabled3().equalsIgnoreCase("True")) {
                        secondPeriodRow3.setVisibility(View.VISIBLE);
                        secondPeriodName3.setText(rd.getSecondPeriodName3());
                        if (!rd.getSecondPeriodStart3().equalsIgnoreCase("null") && !rd.getSecondPeriodStart3().isEmpty()
                                || !rd.getSecondPeriodEnd3().equalsIgnoreCase("null") && !rd.getSecondPeriodEnd3().isEmpty()) {
                            String left;
                            if (!rd.getSecondPeriodStart3().equalsIgnoreCase("null") && !rd.getSecondPeriodStart3().isEmpty()) {
                                String[] parts = dateFormatter.formatTime(rd.getSecondPeriodStart3(), "HH:mm", false);
                                timeParts = parts;
                                left = parts[0];
                                if (!parts[1].isEmpty()) {
                                    left = left + " " + timeParts[1];
                                }
                            } else {
                                left = "";
                            }
                            String right;
                            if (!rd.getSecondPeriodEnd3().equalsIgnoreCase("null") && !rd.getSecondPeriodEnd3().isEmpty()) {
                                String[] parts = dateFormatter.formatTime(rd.getSecondPeriodEnd3(), "HH:mm", false);
                                timeParts = parts;
                                right = parts[0];
                                if (!parts[1].isEmpty()) {
                                    right = right + " " + timeParts[1];
                                }
                            } else {
                                right = "";
                            }
                            secondPeriodRange3.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                        } else {
                            secondPeriodRange3.setText(getRangeSeparator());
                        }
                        if (!rd.getSecondPeriodDuration3().equalsIgnoreCase("0")) {
                            secondPeriodDuration3.setText(" (" + rd.getSecondPeriodDuration3() + " " + durationUnit + ")");
                        } else {
                            secondPeriodDuration3.setText("");
                        }
                    } else {
                        secondPeriodRow3.setVisibility(View.GONE);
                    }
                    if (rd.getSecondPeriodEnabled4().equalsIgnoreCase("True")) {
                        secondPeriodRow4.setVisibility(View.VISIBLE);
                        secondPeriodName4.setText(rd.getSecondPeriodName4());
                        if (!rd.getSecondPeriodStart4().equalsIgnoreCase("null") && !rd.getSecondPeriodStart4().isEmpty()
                                || !rd.getSecondPeriodEnd4().equalsIgnoreCase("null") && !rd.getSecondPeriodEnd4().isEmpty()) {
                            String left;
                            if (!rd.getSecondPeriodStart4().equalsIgnoreCase("null") && !rd.getSecondPeriodStart4().isEmpty()) {
                                String[] parts = dateFormatter.formatTime(rd.getSecondPeriodStart4(), "HH:mm", false);
                                timeParts = parts;
                                left = parts[0];
                                if (!parts[1].isEmpty()) {
                                    left = left + " " + timeParts[1];
                                }
                            } else {
                                left = "";
                            }
                            String right;
                            if (!rd.getSecondPeriodEnd4().equalsIgnoreCase("null") && !rd.getSecondPeriodEnd4().isEmpty()) {
                                String[] parts = dateFormatter.formatTime(rd.getSecondPeriodEnd4(), "HH:mm", false);
                                timeParts = parts;
                                right = parts[0];
                                if (!parts[1].isEmpty()) {
                                    right = right + " " + timeParts[1];
                                }
                            } else {
                                right = "";
                            }
                            secondPeriodRange4.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                        } else {
                            secondPeriodRange4.setText(getRangeSeparator());
                        }
                        if (!rd.getSecondPeriodDuration4().equalsIgnoreCase("0")) {
                            secondPeriodDuration4.setText(" (" + rd.getSecondPeriodDuration4() + " " + durationUnit + ")");
                        } else {
                            secondPeriodDuration4.setText("");
                        }
                    } else {
                        secondPeriodRow4.setVisibility(View.GONE);
                    }
                    if (rd.getSecondPeriodEnabled5().equalsIgnoreCase("True")) {
                        secondPeriodRow5.setVisibility(View.VISIBLE);
                        secondPeriodName5.setText(rd.getSecondPeriodName5());
                        // As on the first card, this unformatted range is always overwritten by
                        // one of the branches below.
                        secondPeriodRange5.setText(formatRange(rd.getSecondPeriodStart5(), rd.getSecondPeriodEnd5(), Boolean.TRUE));
                        if (!rd.getSecondPeriodStart5().equalsIgnoreCase("null") && !rd.getSecondPeriodStart5().isEmpty()
                                || !rd.getSecondPeriodEnd5().equalsIgnoreCase("null") && !rd.getSecondPeriodEnd5().isEmpty()) {
                            String left;
                            if (!rd.getSecondPeriodStart5().equalsIgnoreCase("null") && !rd.getSecondPeriodStart5().isEmpty()) {
                                String[] parts = dateFormatter.formatTime(rd.getSecondPeriodStart5(), "HH:mm", false);
                                timeParts = parts;
                                left = parts[0];
                                if (!parts[1].isEmpty()) {
                                    left = left + " " + timeParts[1];
                                }
                            } else {
                                left = "";
                            }
                            String right;
                            if (!rd.getSecondPeriodEnd5().equalsIgnoreCase("null") && !rd.getSecondPeriodEnd5().isEmpty()) {
                                String[] parts = dateFormatter.formatTime(rd.getSecondPeriodEnd5(), "HH:mm", false);
                                timeParts = parts;
                                right = parts[0];
                                if (!parts[1].isEmpty()) {
                                    right = right + " " + timeParts[1];
                                }
                            } else {
                                right = "";
                            }
                            secondPeriodRange5.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                        } else {
                            secondPeriodRange5.setText(getRangeSeparator());
                        }
                        if (!rd.getSecondPeriodDuration5().equalsIgnoreCase("0")) {
                            secondPeriodDuration5.setText(" (" + rd.getSecondPeriodDuration5() + " " + durationUnit + ")");
                        } else {
                            secondPeriodDuration5.setText("");
                        }
                    } else {
                        secondPeriodRow5.setVisibility(View.GONE);
                    }
                    secondOtClaimIcon.setVisibility(View.INVISIBLE);
                    secondOtClaimTimeText.setVisibility(View.VISIBLE);
                    secondOtClaimSpacer.setVisibility(View.INVISIBLE);
                    // Overtime on the second card follows the same status, range and zero-hours
                    // rules as the first card.
                    if (!rd.getSecondOtStatus().equalsIgnoreCase("2")) {
                        if (!rd.getSecondOtStart().equalsIgnoreCase("null") && !rd.getSecondOtEnd().isEmpty()) {
                            String[] parts = dateFormatter.formatTime(rd.getSecondOtStart(), "HH:mm", false);
                            timeParts = parts;
                            String left = parts[0];
                            if (!parts[1].isEmpty()) {
                                left = left + " " + timeParts[1];
                            }
                            String[] endParts = dateFormatter.formatTime(rd.getSecondOtEnd(), "HH:mm", false);
                            timeParts = endParts;
                            String right = endParts[0];
                            if (!endParts[1].isEmpty()) {
                                right = right + " " + timeParts[1];
                            }
                            if (!rd.getSecondOtHours().equalsIgnoreCase("0:00")) {
                                // Singular or plural depends on the whole-hour part, so the second
                                // card's hours must also start with digits.
                                if (Integer.parseInt(new StringTokenizer(rd.getSecondOtHours(), ":").nextToken()) > 1) {
                                    updateOtClaimText(rd.getSecondOtHours(), "hours", false);
                                } else {
                                    updateOtClaimText(rd.getSecondOtHours(), "hour", false);
                                }
                                secondOtClaimLabel.setText(Html.fromHtml(otClaimText));
                                secondOtClaimTimeText.setText(formatRange(left, right, Boolean.FALSE));
                            } else {
                                secondOtClaimTimeText.setText(formatRange(left, right, Boolean.FALSE));
                            }
                        } else if (rd.getSecondOtHours().equalsIgnoreCase("0:00")) {
                            secondOtClaimLabel.setText(emptyText);
                            secondOtClaimIcon.setVisibility(View.GONE);
                            secondOtClaimTimeText.setVisibility(View.GONE);
                            secondOtClaimSpacer.setVisibility(View.GONE);
                        } else {
                            if (Integer.parseInt(new StringTokenizer(rd.getSecondOtHours(), ":").nextToken()) > 1) {
                                updateOtClaimText(rd.getSecondOtHours(), "hours", false);
                            } else {
                                updateOtClaimText(rd.getSecondOtHours(), "hour", false);
                            }
                            secondOtClaimLabel.setText(Html.fromHtml(otClaimText));
                            secondOtClaimIcon.setVisibility(View.GONE);
                            secondOtClaimTimeText.setVisibility(View.GONE);
                            secondOtClaimSpacer.setVisibility(View.GONE);
                        }
                    } else if (rd.getSecondApprovedOtHours().equalsIgnoreCase("0:00")) {
                        secondOtClaimLabel.setText(emptyText);
                        secondOtClaimIcon.setVisibility(View.GONE);
                        secondOtClaimTimeText.setVisibility(View.GONE);
                        secondOtClaimSpacer.setVisibility(View.GONE);
                    } else {
                        if (Integer.parseInt(new StringTokenizer(rd.getSecondApprovedOtHours(), ":").nextToken()) > 1) {
                            updateOtClaimText(rd.getSecondApprovedOtHours(), "hours", true);
                        } else {
                            updateOtClaimText(rd.getSecondApprovedOtHours(), "hour", true);
                        }
                        secondOtClaimLabel.setText(Html.fromHtml(otClaimStatusText));
                        secondOtClaimIcon.setVisibility(View.GONE);
                        secondOtClaimTimeText.setVisibility(View.GONE);
                        secondOtClaimSpacer.setVisibility(View.GONE);
                    }
                }
                // The third shift card follows the same steps and rules as the first, using
                // thirdPendingFlag and the third-shift fields, with the same day-level work
                // figures.
                if (!rd.getThirdShiftCode().isEmpty()) {
                    // After binding, thirdPendingFlag is TRUE exactly when the third card's back
                    // panel is the visible side.
                    thirdPendingFlag = Boolean.FALSE;
                    thirdFlipIcon.setVisibility(View.GONE);
                    thirdFlipTitle.setText(frontSideTitle);
                    thirdBackPanel.setVisibility(View.GONE);
                    thirdFrontPanel.setVisibility(View.VISIBLE);
                    thirdExpandIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_expand));
                    thirdShiftHeader.setVisibility(View.VISIBLE);
                    thirdShiftCard.setVisibility(View.VISIBLE);
                    thirdShiftTimeText.setText(formatRange(rd.getThirdShiftStart(), rd.getThirdShiftEnd(), Boolean.FALSE));
                    if (!rd.getThirdScheduledIn().equalsIgnoreCase("null") && !rd.getThirdScheduledIn().isEmpty()
                            && !rd.getThirdScheduledIn().equalsIgnoreCase("Flexi")) {
                        String[] parts = dateFormatter.formatTime(rd.getThirdScheduledIn(), "HH:mm", false);
                        timeParts = parts;
                        String time = parts[0];
                        String timeText = !parts[1].isEmpty() ? time + " " + timeParts[1] : time;
                        thirdScheduledInText.setText(timeText);
                    } else if (rd.getThirdScheduledIn().equalsIgnoreCase("Flexi")) {
                        thirdScheduledInText.setText(flexiText);
                    } else {
                        thirdScheduledInText.setText(emptyText);
                    }
                    if (!rd.isAttendanceHidden()) {
                        thirdFlipIcon.setVisibility(View.VISIBLE);
                        thirdFlipIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.roster_flip_left));
                        thirdFlipToggle.setEnabled(true);
                        thirdPendingFlag = Boolean.TRUE;
                        thirdFlipTitle.setText(backSideTitle);
                        thirdBackPanel.setVisibility(View.VISIBLE);
                        thirdFrontPanel.setVisibility(View.GONE);
                        thirdBackPeriodRow1.setVisibility(View.GONE);
                        thirdBackPeriodRow2.setVisibility(View.GONE);
                        thirdBackPeriodRow3.setVisibility(View.GONE);
                        thirdBackPeriodRow4.setVisibility(View.GONE);
                        thirdBackPeriodRow5.setVisibility(View.GONE);
                        thirdWorkHoursRow.setVisibility(View.VISIBLE);
                        thirdWorkHoursText.setText(rd.getWorkHours());
                        thirdShortHoursText.setText(rd.getShortHours());
                        // Short hours are highlighted in red when they are not zero
                        if (!rd.getShortHours().equalsIgnoreCase("0:00")) {
                            thirdShortHoursLabel.setTextColor(getActivity().getResources().getColor(R.color.workhour_red));
                            thirdShortHoursText.setTextColor(getActivity().getResources().getColor(R.color.workhour_red));
                        } else {
                            thirdShortHoursLabel.setTextColor(getActivity().getResources().getColor(R.color.text_grey));
                            thirdShortHoursText.setTextColor(getActivity().getResources().getColor(R.color.text_grey));
                        }
                        thirdHoursNoteText.setText(rd.getHoursNote());
                        if (!rd.getThirdClockIn().equalsIgnoreCase("null") && !rd.getThirdClockIn().isEmpty()
                                && !rd.getThirdClockIn().equalsIgnoreCase("Flexi")) {
                            String[] parts = dateFormatter.formatTime(rd.getThirdClockIn(), "HH:mm", false);
                            timeParts = parts;
                            String startShift = parts[0];
                            if (!parts[1].isEmpty()) {
                                startShift = startShift + " " + timeParts[1];
                            }
                            // The order of the clock-in flags matches the other cards: both, then
                            // edited, then irregular.
                            if (rd.thirdClockInEdited > 0.0 && rd.thirdClockInIrregular > 0.0) {
                                startShift = formatStatus(startShift, bothLabel);
                            } else if (rd.thirdClockInEdited > 0.0) {
                                startShift = formatStatus(startShift, modeOverwrite);
                            } else if (rd.thirdClockInIrregular > 0.0) {
                                startShift = formatStatus(startShift, modeShort);
                            }
                            if (rd.thirdClockInClickable > 0.0) {
                                setClickableHtml(thirdClockInText, startShift);
                            } else {
                                thirdClockInText.setText(Html.fromHtml(startShift));
                            }
                        } else if (rd.getThirdClockIn().equalsIgnoreCase("Flexi")) {
                            thirdClockInText.setText(flexiText);
                        } else {
                            thirdClockInText.setText(emptyText);
                        }
                        if (!rd.getThirdClockOut().equalsIgnoreCase("null") && !rd.getThirdClockOut().isEmpty()
                                && !rd.getThirdClockOut().equalsIgnoreCase("Flexi")) {
                            String[] parts = dateFormatter.formatTime(rd.getThirdClockOut(), "HH:mm", false);
                            timeParts = parts;
                            String endShift = parts[0];
                            if (!parts[1].isEmpty()) {
                                endShift = endShift + " " + timeParts[1];
                            }
                            // The third card's clock-out also uses inline markup literals.
                            if (rd.thirdClockOutEdited > 0.0 && rd.thirdClockOutIrregular > 0.0) {
                                endShift = "<font color='red'><b>" + endShift + "</b></font>";
                            } else if (rd.thirdClockOutEdited > 0.0) {
                                endShift = "<b>" + endShift + "</b>";
                            } else if (rd.thirdClockOutIrregular > 0.0) {
                                endShift = "<font color='red'>" + endShift + "</font>";
                            }
                            if (rd.thirdClockOutClickable > 0.0) {
                                setClickableHtml(thirdClockOutText, endShift);
                            } else {
                                thirdClockOutText.setText(Html.fromHtml(endShift));
                            }
                        } else if (rd.getThirdClockOut().equalsIgnoreCase("Flexi")) {
                            thirdClockOutText.setText(flexiText);
                        } else {
                            thirdClockOutText.setText(emptyText);
                        }
                        // The third card's back row 1 is hidden here when no period is enabled and
                        // shown again as a placeholder after scheduled out.
                        if (rd.getThirdPeriodEnabled1().equalsIgnoreCase("False") && rd.getThirdPeriodEnabled2().equalsIgnoreCase("False")
                                && rd.getThirdPeriodEnabled3().equalsIgnoreCase("False") && rd.getThirdPeriodEnabled4().equalsIgnoreCase("False")
                                && rd.getThirdPeriodEnabled5().equalsIgnoreCase("False")) {
                            thirdBackPeriodRow1.setVisibility(View.GONE);
                        }
                        if (rd.getThirdPeriodEnabled1().equalsIgnoreCase("True")) {
                            thirdBackPeriodRow1.setVisibility(View.VISIBLE);
                            thirdBackPeriodName1.setText(rd.getThirdPeriodName1());
                            if (!rd.getThirdPeriodClockIn1().equalsIgnoreCase("null") && !rd.getThirdPeriodClockIn1().isEmpty()
                                    || !rd.getThirdPeriodClockOut1().equalsIgnoreCase("null") && !rd.getThirdPeriodClockOut1().isEmpty()) {
                                String left;
                                if (!rd.getThirdPeriodClockIn1().equalsIgnoreCase("null") && !rd.getThirdPeriodClockIn1().isEmpty()) {
                                    String[] parts = dateFormatter.formatTime(rd.getThirdPeriodClockIn1(), "HH:mm", false);
                                    timeParts = parts;
                                    left = parts[0];
                                    if (!parts[1].isEmpty()) {
                                        left = left + " " + timeParts[1];
                                    }
                                } else {
                                    left = "";
                                }
                                if (rd.thirdPeriodInEdited1 > 0.0 && rd.thirdPeriodInIrregular1 > 0.0) {
                                    left = "<font color='red'><b>" + left + "</b></font>";
                                } else if (rd.thirdPeriodInEdited1 > 0.0) {
                                    left = "<b>" + left + "</b>";
                                } else if (rd.thirdPeriodInIrregular1 > 0.0) {
                                    left = "<font color='red'>" + left + "</font>";
                                }
                                String right;
                                if (!rd.getThirdPeriodClockOut1().equalsIgnoreCase("null") && !rd.getThirdPeriodClockOut1().isEmpty()) {
                                    String[] parts = dateFormatter.formatTime(rd.getThirdPeriodClockOut1(), "HH:mm", false);
                                    timeParts = parts;
                                    right = parts[0];
                                    if (!parts[1].isEmpty()) {
                                        right = right + " " + timeParts[1];
                                    }
                                } else {
                                    right = "";
                                }
                                if (rd.thirdPeriodOutEdited1 > 0.0 && rd.thirdPeriodOutIrregular1 > 0.0) {
                                    right = formatStatus(right, bothLabel);
                                } else if (rd.thirdPeriodOutEdited1 > 0.0) {
                                    right = formatStatus(right, modeOverwrite);
                                } else if (rd.thirdPeriodOutIrregular1 > 0.0) {
                                    right = formatStatus(right, modeShort);
                                }
                                if (rd.thirdPeriodInClickable1 > 0.0 && rd.thirdPeriodOutClickable1 > 0.0) {
                                    setRangeSpans(thirdBackPeriodRange1, left, right, bothLabel);
                                } else if (rd.thirdPeriodInClickable1 > 0.0) {
                                    setRangeSpans(thirdBackPeriodRange1, left, right, frontLabel);
                                } else if (rd.thirdPeriodOutClickable1 > 0.0) {
                                    setRangeSpans(thirdBackPeriodRange1, left, right, backLabel);
                                } else {
                                    thirdBackPeriodRange1.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                                }
                            } else {
                                thirdBackPeriodRange1.setText(Html.fromHtml(getRangeSeparator()));
                            }
                        } else if (rd.getThirdPeriodEnabled1().equalsIgnoreCase("False") && (rd.getThirdPeriodEnabled2().equalsIgnoreCase("True")
                                || rd.getThirdPeriodEnabled3().equalsIgnoreCase("True") || rd.getThirdPeriodEnabled4().equalsIgnoreCase("True")
                                || rd.getThirdPeriodEnabled5().equalsIgnoreCase("True"))) {
                            thirdBackPeriodRow1.setVisibility(View.GONE);
                        }
                        if (rd.getThirdPeriodEnabled2().equalsIgnoreCase("True")) {
                            thirdBackPeriodRow2.setVisibility(View.VISIBLE);
                            thirdBackPeriodName2.setText(rd.getThirdPeriodName2());
                            if (!rd.getThirdPeriodClockIn2().equalsIgnoreCase("null") && !rd.getThirdPeriodClockIn2().isEmpty()
                                    || !rd.getThirdPeriodClockOut2().equalsIgnoreCase("null") && !rd.getThirdPeriodClockOut2().isEmpty()) {
                                String left;
                                if (!rd.getThirdPeriodClockIn2().equalsIgnoreCase("null") && !rd.getThirdPeriodClockIn2().isEmpty()) {
                                    String[] parts = dateFormatter.formatTime(rd.getThirdPeriodClockIn2(), "HH:mm", false);
                                    timeParts = parts;
                                    left = parts[0];
                                    if (!parts[1].isEmpty()) {
                                        left = left + " " + timeParts[1];
                                    }
                                } else {
                                    left = "";
                                }
                                if (rd.thirdPeriodInEdited2 > 0.0 && rd.thirdPeriodInIrregular2 > 0.0) {
                                    left = "<font color='red'><b>" + left + "</b></font>";
                                } else if (rd.thirdPeriodInEdited2 > 0.0) {
                                    left = "<b>" + left + "</b>";
                                } else if (rd.thirdPeriodInIrregular2 > 0.0) {
                                    left = "<font color='red'>" + left + "</font>";
                                }
                                String right;
                                if (!rd.getThirdPeriodClockOut2().equalsIgnoreCase("null") && !rd.getThirdPeriodClockOut2().isEmpty()) {
                                    String[] parts = dateFormatter.formatTime(rd.getThirdPeriodClockOut2(), "HH:mm", false);
                                    timeParts = parts;
                                    right = parts[0];
                                    if (!parts[1].isEmpty()) {
                                        right = right + " " + timeParts[1];
                                    }
                                } else {
                                    right = "";
                                }
                                if (rd.thirdPeriodOutEdited2 > 0.0 && rd.thirdPeriodOutIrregular2 > 0.0) {
                                    right = formatStatus(right, bothLabel);
                                } else if (rd.thirdPeriodOutEdited2 > 0.0) {
                                    right = formatStatus(right, modeOverwrite);
                                } else if (rd.thirdPeriodOutIrregular2 > 0.0) {
                                    right = formatStatus(right, modeShort);
                                }
                                if (rd.thirdPeriodInClickable2 > 0.0 && rd.thirdPeriodOutClickable2 > 0.0) {
                                    setRangeSpans(thirdBackPeriodRange2, left, right, bothLabel);
                                } else if (rd.thirdPeriodInClickable2 > 0.0) {
                                    setRangeSpans(thirdBackPeriodRange2, left, right, frontLabel);
                                } else if (rd.thirdPeriodOutClickable2 > 0.0) {
                                    setRangeSpans(thirdBackPeriodRange2, left, right, backLabel);
                                } else {
                                    thirdBackPeriodRange2.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                                }
                            } else {
                                thirdBackPeriodRange2.setText(Html.fromHtml(getRangeSeparator()));
                            }
                        }
                        if (rd.getThirdPeriodEnabled3().equalsIgnoreCase("True")) {
                            thirdBackPeriodRow3.setVisibility(View.VISIBLE);
                            thirdBackPeriodName3.setText(rd.getThirdPeriodName3());
                            if (!rd.getThirdPeriodClockIn3().equalsIgnoreCase("null") && !rd.getThirdPeriodClockIn3().isEmpty()
                                    || !rd.getThirdPeriodClockOut3().equalsIgnoreCase("null") && !rd.getThirdPeriodClockOut3().isEmpty()) {
                                String left;
                                if (!rd.getThirdPeriodClockIn3().equalsIgnoreCase("null") && !rd.getThirdPeriodClockIn3().isEmpty()) {
                                    String[] parts = dateFormatter.formatTime(rd.getThirdPeriodClockIn3(), "HH:mm", false);
                                    timeParts = parts;
                                    left = parts[0];
                                    if (!parts[1].isEmpty()) {
                                        left = left + " " + timeParts[1];
                                    }
                                } else {
                                    left = "";
                                }
                                if (rd.thirdPeriodInEdited3 > 0.0 && rd.thirdPeriodInIrregular3 > 0.0) {
                                    left = "<font color='red'><b>" + left + "</b></font>";
                                } else if (rd.thirdPeriodInEdited3 > 0.0) {
                                    left = "<b>" + left + "</b>";
                                } else if (rd.thirdPeriodInIrregular3 > 0.0) {
                                    left = "<font color='red'>" + left + "</font>";
                                }
                                String right;
                                if (!rd.getThirdPeriodClockOut3().equalsIgnoreCase("null") && !rd.getThirdPeriodClockOut3().isEmpty()) {
                                    String[] parts = dateFormatter.formatTime(rd.getThirdPeriodClockOut3(), "HH:mm", false);
                                    timeParts = parts;
                                    right = parts[0];
                                    if (!parts[1].isEmpty()) {
                                        right = right + " " + timeParts[1];
                                    }
                                } else {
                                    right = "";
                                }
                                if (rd.thirdPeriodOutEdited3 > 0.0 && rd.thirdPeriodOutIrregular3 > 0.0) {
                                    right = formatStatus(right, bothLabel);
                                } else if (rd.thirdPeriodOutEdited3 > 0.0) {
                                    right = formatStatus(right, modeOverwrite);
                                } else if (rd.thirdPeriodOutIrregular3 > 0.0) {
                                    right = formatStatus(right, modeShort);
                                }
                                if (rd.thirdPeriodInClickable3 > 0.0 && rd.thirdPeriodOutClickable3 > 0.0) {
                                    setRangeSpans(thirdBackPeriodRange3, left, right, bothLabel);
                                } else if (rd.thirdPeriodInClickable3 > 0.0) {
                                    setRangeSpans(thirdBackPeriodRange3, left, right, frontLabel);
                                } else if (rd.thirdPeriodOutClickable3 > 0.0) {
                                    setRangeSpans(thirdBackPeriodRange3, left, right, backLabel);
                                } else {
                                    thirdBackPeriodRange3.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                                }
                            } else {
                                thirdBackPeriodRange3.setText(Html.fromHtml(getRangeSeparator()));
                            }
                        }
                        if (rd.getThirdPeriodEnabled4().equalsIgnoreCase("True")) {
                            thirdBackPeriodRow4.setVisibility(View.VISIBLE);
                            thirdBackPeriodName4.setText(rd.getThirdPeriodName4());
                            if (!rd.getThirdPeriodClockIn4().equalsIgnoreCase("null") && !rd.getThirdPeriodClockIn4().isEmpty()
                                    || !rd.getThirdPeriodClockOut4().equalsIgnoreCase("null") && !rd.getThirdPeriodClockOut4().isEmpty()) {
                                String left;
                                if (!rd.getThirdPeriodClockIn4().equalsIgnoreCase("null") && !rd.getThirdPeriodClockIn4().isEmpty()) {
                                    String[] parts = dateFormatter.formatTime(rd.getThirdPeriodClockIn4(), "HH:mm", false);
                                    timeParts = parts;
                                    left = parts[0];
                                    if (!parts[1].isEmpty()) {
                                        left = left + " " + timeParts[1];
                                    }
                                } else {
                                    left = "";
                                }
                                if (rd.thirdPeriodInEdited4 > 0.0 && rd.thirdPeriodInIrregular4 > 0.0) {
                                    left = "<font color='red'><b>" + left + "</b></font>";
                                } else if (rd.thirdPeriodInEdited4 > 0.0) {
                                    left = "<b>" + left + "</b>";
                                } else if (rd.thirdPeriodInIrregular4 > 0.0) {
                                    left = "<font color='red'>" + left + "</font>";
                                }
                                String right;
                                if (!rd.getThirdPeriodClockOut4().equalsIgnoreCase("null") && !rd.getThirdPeriodClockOut4().isEmpty()) {
                                    String[] parts = dateFormatter.formatTime(rd.getThirdPeriodClockOut4(), "HH:mm", false);
                                    timeParts = parts;
                                    right = parts[0];
                                    if (!parts[1].isEmpty()) {
                                        right = right + " " + timeParts[1];
                                    }
                                } else {
                                    right = "";
                                }
                                if (rd.thirdPeriodOutEdited4 > 0.0 && rd.thirdPeriodOutIrregular4 > 0.0) {
                                    right = formatStatus(right, bothLabel);
                                } else if (rd.thirdPeriodOutEdited4 > 0.0) {
                                    right = formatStatus(right, modeOverwrite);
                                } else if (rd.thirdPeriodOutIrregular4 > 0.0) {
                                    right = formatStatus(right, modeShort);
                                }
                                if (rd.thirdPeriodInClickable4 > 0.0 && rd.thirdPeriodOutClickable4 > 0.0) {
                                    setRangeSpans(thirdBackPeriodRange4, left, right, bothLabel);
                                } else if (rd.thirdPeriodInClickable4 > 0.0) {
                                    setRangeSpans(thirdBackPeriodRange4, left, right, frontLabel);
                                } else if (rd.thirdPeriodOutClickable4 > 0.0) {
                                    setRangeSpans(thirdBackPeriodRange4, left, right, backLabel);
                                } else {
                                    thirdBackPeriodRange4.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                                }
                            } else {
                                thirdBackPeriodRange4.setText(Html.fromHtml(getRangeSeparator()));
                            }
                        }
                        if (rd.getThirdPeriodEnabled5().equalsIgnoreCase("True")) {
                            thirdBackPeriodRow5.setVisibility(View.VISIBLE);
                            thirdBackPeriodName5.setText(rd.getThirdPeriodName5());
                            if (!rd.getThirdPeriodClockIn5().equalsIgnoreCase("null") && !rd.getThirdPeriodClockIn5().isEmpty()
                                    || !rd.getThirdPeriodClockOut5().equalsIgnoreCase("null") && !rd.getThirdPeriodClockOut5().isEmpty()) {
                                String left;
                                if (!rd.getThirdPeriodClockIn5().equalsIgnoreCase("null") && !rd.getThirdPeriodClockIn5().isEmpty()) {
                                    String[] parts = dateFormatter.formatTime(rd.getThirdPeriodClockIn5(), "HH:mm", false);
                                    timeParts = parts;
                                    left = parts[0];
                                    if (!parts[1].isEmpty()) {
                                        left = left + " " + timeParts[1];
                                    }
                                } else {
                                    left = "";
                                }
                                if (rd.thirdPeriodInEdited5 > 0.0 && rd.thirdPeriodInIrregular5 > 0.0) {
                                    left = "<font color='red'><b>" + left + "</b></font>";
                                } else if (rd.thirdPeriodInEdited5 > 0.0) {
                                    left = "<b>" + left + "</b>";
                                } else if (rd.thirdPeriodInIrregular5 > 0.0) {
                                    left = "<font color='red'>" + left + "</font>";
                                }
                                String right;
                                if (!rd.getThirdPeriodClockOut5().equalsIgnoreCase("null") && !rd.getThirdPeriodClockOut5().isEmpty()) {
                                    String[] parts = dateFormatter.formatTime(rd.getThirdPeriodClockOut5(), "HH:mm", false);
                                    timeParts = parts;
                                    right = parts[0];
                                    if (!parts[1].isEmpty()) {
                                        right = right + " " + timeParts[1];
                                    }
                                } else {
                                    right = "";
                                }
                                if (rd.thirdPeriodOutEdited5 > 0.0 && rd.thirdPeriodOutIrregular5 > 0.0) {
                                    right = formatStatus(right, bothLabel);
                                } else if (rd.thirdPeriodOutEdited5 > 0.0) {
                                    right = formatStatus(right, modeOverwrite);
                                } else if (rd.thirdPeriodOutIrregular5 > 0.0) {
                                    right = formatStatus(right, modeShort);
                                }
                                if (rd.thirdPeriodInClickable5 > 0.0 && rd.thirdPeriodOutClickable5 > 0.0) {
                                    setRangeSpans(thirdBackPeriodRange5, left, right, bothLabel);
                                } else if (rd.thirdPeriodInClickable5 > 0.0) {
                                    setRangeSpans(thirdBackPeriodRange5, left, right, frontLabel);
                                } else if (rd.thirdPeriodOutClickable5 > 0.0) {
                                    setRangeSpans(thirdBackPeriodRange5, left, right, backLabel);
                                } else {
                                    thirdBackPeriodRange5.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                                }
                            } else {
                                thirdBackPeriodRange5.setText(Html.fromHtml(getRangeSeparator()));
                            }
                        }
                        thirdRemarkRow.setVisibility(View.VISIBLE);
                        if (!rd.getThirdRemark().equalsIgnoreCase("null") && !rd.getThirdRemark().isEmpty()) {
                            thirdRemarkText.setText(rd.getThirdRemark());
                        } else {
                            thirdRemarkText.setText(emptyText);
                        }
                    } else {
                        thirdFlipToggle.setEnabled(false);
                        thirdWorkHoursRow.setVisibility(View.GONE);
                    }
                    if (!rd.getThirdScheduledOut().equalsIgnoreCase("null") && !rd.getThirdScheduledOut().isEmpty()
                            && !rd.getThirdScheduledOut().equalsIgnoreCase("Flexi")) {
                        String[] parts = dateFormatter.formatTime(rd.getThirdScheduledOut(), "HH:mm", false);
                        timeParts = parts;
                        String time = parts[0];
                        String timeText = !parts[1].isEmpty() ? time + " " + timeParts[1] : time;
                        thirdScheduledOutText.setText(timeText);
                    } else if (rd.getThirdScheduledOut().equalsIgnoreCase("Flexi")) {
                        thirdScheduledOutText.setText(flexiText);
                    } else {
                        thirdScheduledOutText.setText(emptyText);
                    }
                    // The placeholder rule is the same as on the other cards, including the back
                    // row 1 made visible while attendance is hidden.
                    if (rd.getThirdPeriodEnabled1().equalsIgnoreCase("False") && rd.getThirdPeriodEnabled2().equalsIgnoreCase("False")
                            && rd.getThirdPeriodEnabled3().equalsIgnoreCase("False") && rd.getThirdPeriodEnabled4().equalsIgnoreCase("False")
                            && rd.getThirdPeriodEnabled5().equalsIgnoreCase("False")) {
                        thirdPeriodRow1.setVisibility(View.VISIBLE);
                        thirdPeriodName1.setText(emptyText);
                        thirdPeriodRange1.setText("");
                        thirdPeriodDuration1.setText("");
                        thirdBackPeriodRow1.setVisibility(View.VISIBLE);
                        thirdBackPeriodName1.setText(emptyText);
                        thirdBackPeriodRange1.setText("");
                    }
                    if (rd.getThirdPeriodEnabled1().equalsIgnoreCase("True")) {
                        thirdPeriodRow1.setVisibility(View.VISIBLE);
                        thirdPeriodName1.setText(rd.getThirdPeriodName1());
                        if (!rd.getThirdPeriodStart1().equalsIgnoreCase("null") && !rd.getThirdPeriodStart1().isEmpty()
                                || !rd.getThirdPeriodEnd1().equalsIgnoreCase("null") && !rd.getThirdPeriodEnd1().isEmpty()) {
                            String left;
                            if (!rd.getThirdPeriodStart1().equalsIgnoreCase("null") && !rd.getThirdPeriodStart1().isEmpty()) {
                                String[] parts = dateFormatter.formatTime(rd.getThirdPeriodStart1(), "HH:mm", false);
                                timeParts = parts;
                                left = parts[0];
                                if (!parts[1].isEmpty()) {
                                    left = left + " " + timeParts[1];
                                }
                            } else {
                                left = "";
                            }
                            String right;
                            if (!rd.getThirdPeriodEnd1().equalsIgnoreCase("null") && !rd.getThirdPeriodEnd1().isEmpty()) {
                                String[] parts = dateFormatter.formatTime(rd.getThirdPeriodEnd1(), "HH:mm", false);
                                timeParts = parts;
                                right = parts[0];
                                if (!parts[1].isEmpty()) {
                                    right = right + " " + timeParts[1];
                                }
                            } else {
                                right = "";
                            }
                            thirdPeriodRange1.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                        } else {
                            thirdPeriodRange1.setText(getRangeSeparator());
                        }
                        if (!rd.getThirdPeriodDuration1().equalsIgnoreCase("0")) {
                            thirdPeriodDuration1.setText(" (" + rd.getThirdPeriodDuration1() + " " + durationUnit + ")");
                        } else {
                            thirdPeriodDuration1.setText("");
                        }
                    } else if (rd.getThirdPeriodEnabled1().equalsIgnoreCase("False") && (rd.getThirdPeriodEnabled2().equalsIgnoreCase("True")
                            || rd.getThirdPeriodEnabled3().equalsIgnoreCase("True") || rd.getThirdPeriodEnabled4().equalsIgnoreCase("True")
                            || rd.getThirdPeriodEnabled5().equalsIgnoreCase("True"))) {
                        thirdPeriodRow1.setVisibility(View.GONE);
                    }
                    if (rd.getThirdPeriodEnabled2().equalsIgnoreCase("True")) {
                        thirdPeriodRow2.setVisibility(View.VISIBLE);
                        thirdPeriodName2.setText(rd.getThirdPeriodName2());
                        if (!rd.getThirdPeriodStart2().equalsIgnoreCase("null") && !rd.getThirdPeriodStart2().isEmpty()
                                || !rd.getThirdPeriodEnd2().equalsIgnoreCase("null") && !rd.getThirdPeriodEnd2().isEmpty()) {
                            String left;
                            if (!rd.getThirdPeriodStart2().equalsIgnoreCase("null") && !rd.getThirdPeriodStart2().isEmpty()) {
                                String[] parts = dateFormatter.formatTime(rd.getThirdPeriodStart2(), "HH:mm", false);
                                timeParts = parts;
                                left = parts[0];
                                if (!parts[1].isEmpty()) {
                                    left = left + " " + timeParts[1];
                                }
                            } else {
                                left = "";
                            }
                            String right;
                            if (!rd.getThirdPeriodEnd2().equalsIgnoreCase("null") && !rd.getThirdPeriodEnd2().isEmpty()) {
                                String[] parts = dateFormatter.formatTime(rd.getThirdPeriodEnd2(), "HH:mm", false);
                                timeParts = parts;
                                right = parts[0];
                                if (!parts[1].isEmpty()) {
                                    right = right + " " + timeParts[1];
                                }
                            } else {
                                right = "";
                            }
                            thirdPeriodRange2.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                        } else {
                            thirdPeriodRange2.setText(getRangeSeparator());
                        }
                        if (!rd.getThirdPeriodDuration2().equalsIgnoreCase("0")) {
                            thirdPeriodDuration2.setText(" (" + rd.getThirdPeriodDuration2() + " " + durationUnit + ")");
                        } else {
                            thirdPeriodDuration2.setText("");
                        }
                    } else {
                        thirdPeriodRow2.setVisibility(View.GONE);
                    }
                    if (rd.getThirdPeriodEnabled3().equalsIgnoreCase("True")) {
                        thirdPeriodRow3.setVisibility(View.VISIBLE);
                        thirdPeriodName3.setText(rd.getThirdPeriodName3());
                        if (!rd.getThirdPeriodStart3().equalsIgnoreCase("null") && !rd.getThirdPeriodStart3().isEmpty()
                                || !rd.getThirdPeriodEnd3().equalsIgnoreCase("null") && !rd.getThirdPeriodEnd3().isEmpty()) {
                            String left;
                            if (!rd.getThirdPeriodStart3().equalsIgnoreCase("null") && !rd.getThirdPeriodStart3().isEmpty()) {
                                String[] parts = dateFormatter.formatTime(rd.getThirdPeriodStart3(), "HH:mm", false);
                                timeParts = parts;
                                left = parts[0];
                                if (!parts[1].isEmpty()) {
                                    left = left + " " + timeParts[1];
                                }
                            } else {
                                left = "";
                            }
                            String right;
                            if (!rd.getThirdPeriodEnd3().equalsIgnoreCase("null") && !rd.getThirdPeriodEnd3().isEmpty()) {
                                String[] parts = dateFormatter.formatTime(rd.getThirdPeriodEnd3(), "HH:mm", false);
                                timeParts = parts;
                                right = parts[0];
                                if (!parts[1].isEmpty()) {
                                    right = right + " " + timeParts[1];
                                }
                            } else {
                                right = "";
                            }
                            thirdPeriodRange3.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                        } else {
                            thirdPeriodRange3.setText(getRangeSeparator());
                        }
                        if (!rd.getThirdPeriodDuration3().equalsIgnoreCase("0")) {
                            thirdPeriodDuration3.setText(" (" + rd.getThirdPeriodDuration3() + " " + durationUnit + ")");
                        } else {
                            thirdPeriodDuration3.setText("");
                        }
                    } else {
                        thirdPeriodRow3.setVisibility(View.GONE);
                    }
                    if (rd.getThirdPeriodEnabled4().equalsIgnoreCase("True")) {
                        thirdPeriodRow4.setVisibility(View.VISIBLE);
                        thirdPeriodName4.setText(rd.getThirdPeriodName4());
                        if (!rd.getThirdPeriodStart4().equalsIgnoreCase("null") && !rd.getThirdPeriodStart4().isEmpty()
                                || !rd.getThirdPeriodEnd4().equalsIgnoreCase("null") && !rd.getThirdPeriodEnd4().isEmpty()) {
                            String left;
                            if (!rd.getThirdPeriodStart4().equalsIgnoreCase("null") && !rd.getThirdPeriodStart4().isEmpty()) {
                                String[] parts = dateFormatter.formatTime(rd.getThirdPeriodStart4(), "HH:mm", false);
                                timeParts = parts;
                                left = parts[0];
                                if (!parts[1].isEmpty()) {
                                    left = left + " " + timeParts[1];
                                }
                            } else {
                                left = "";
                            }
                            String right;
                            if (!rd.getThirdPeriodEnd4().equalsIgnoreCase("null") && !rd.getThirdPeriodEnd4().isEmpty()) {
                                String[] parts = dateFormatter.formatTime(rd.getThirdPeriodEnd4(), "HH:mm", false);
                                timeParts = parts;
                                right = parts[0];
                                if (!parts[1].isEmpty()) {
                                    right = right + " " + timeParts[1];
                                }
                            } else {
                                right = "";
                            }
                            thirdPeriodRange4.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                        } else {
                            thirdPeriodRange4.setText(getRangeSeparator());
                        }
                        if (!rd.getThirdPeriodDuration4().equalsIgnoreCase("0")) {
                            thirdPeriodDuration4.setText(" (" + rd.getThirdPeriodDuration4() + " " + durationUnit + ")");
                        } else {
                            thirdPeriodDuration4.setText("");
                        }
                    } else {
                        thirdPeriodRow4.setVisibility(View.GONE);
                    }
                    if (rd.getThirdPeriodEnabled5().equalsIgnoreCase("True")) {
                        thirdPeriodRow5.setVisibility(View.VISIBLE);
                        thirdPeriodName5.setText(rd.getThirdPeriodName5());
                        // This unformatted range is always replaced by one of the branches below.
                        thirdPeriodRange5.setText(formatRange(rd.getThirdPeriodStart5(), rd.getThirdPeriodEnd5(), Boolean.TRUE));
                        if (!rd.getThirdPeriodStart5().equalsIgnoreCase("null") && !rd.getThirdPeriodStart5().isEmpty()
                                || !rd.getThirdPeriodEnd5().equalsIgnoreCase("null") && !rd.getThirdPeriodEnd5().isEmpty()) {
                            String left;
                            if (!rd.getThirdPeriodStart5().equalsIgnoreCase("null") && !rd.getThirdPeriodStart5().isEmpty()) {
                                String[] parts = dateFormatter.formatTime(rd.getThirdPeriodStart5(), "HH:mm", false);
                                timeParts = parts;
                                left = parts[0];
                                if (!parts[1].isEmpty()) {
                                    left = left + " " + timeParts[1];
                                }
                            } else {
                                left = "";
                            }
                            String right;
                            if (!rd.getThirdPeriodEnd5().equalsIgnoreCase("null") && !rd.getThirdPeriodEnd5().isEmpty()) {
                                String[] parts = dateFormatter.formatTime(rd.getThirdPeriodEnd5(), "HH:mm", false);
                                timeParts = parts;
                                right = parts[0];
                                if (!parts[1].isEmpty()) {
                                    right = right + " " + timeParts[1];
                                }
                            } else {
                                right = "";
                            }
                            thirdPeriodRange5.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                        } else {
                            thirdPeriodRange5.setText(getRangeSeparator());
                        }
                        if (!rd.getThirdPeriodDuration5().equalsIgnoreCase("0")) {
                            thirdPeriodDuration5.setText(" (" + rd.getThirdPeriodDuration5() + " " + durationUnit + ")");
                        } else {
                            thirdPeriodDuration5.setText("");
                        }
                    } else {
                        thirdPeriodRow5.setVisibility(View.GONE);
                    }
                    thirdOtClaimIcon.setVisibility(View.INVISIBLE);
                    thirdOtClaimTimeText.setVisibility(View.VISIBLE);
                    thirdOtClaimSpacer.setVisibility(View.INVISIBLE);
                    // Overtime on the third card follows the same status, range and zero-hours
                    // rules as the others.
                    if (!rd.getThirdOtStatus().equalsIgnoreCase("2")) {
                        if (!rd.getThirdOtStart().equalsIgnoreCase("null") && !rd.getThirdOtEnd().isEmpty()) {
                            String[] parts = dateFormatter.formatTime(rd.getThirdOtStart(), "HH:mm", false);
                            timeParts = parts;
                            String left = parts[0];
                            if (!parts[1].isEmpty()) {
                                left = left + " " + timeParts[1];
                            }
                            String[] endParts = dateFormatter.formatTime(rd.getThirdOtEnd(), "HH:mm", false);
                            timeParts = endParts;
                            String right = endParts[0];
                            if (!endParts[1].isEmpty()) {
                                right = right + " " + timeParts[1];
                            }
                            if (!rd.getThirdOtHours().equalsIgnoreCase("0:00")) {
                                // The whole-hour part decides singular or plural, so the value
                                // must start with digits.
                                if (Integer.parseInt(new StringTokenizer(rd.getThirdOtHours(), ":").nextToken()) > 1) {
                                    updateOtClaimText(rd.getThirdOtHours(), "hours", false);
                                } else {
                                    updateOtClaimText(rd.getThirdOtHours(), "hour", false);
                                }
                                thirdOtClaimLabel.setText(Html.fromHtml(otClaimText));
                                thirdOtClaimTimeText.setText(formatRange(left, right, Boolean.FALSE));
                            } else {
                                thirdOtClaimTimeText.setText(formatRange(left, right, Boolean.FALSE));
                            }
                        } else if (rd.getThirdOtHours().equalsIgnoreCase("0:00")) {
                            thirdOtClaimLabel.setText(emptyText);
                            thirdOtClaimIcon.setVisibility(View.GONE);
                            thirdOtClaimTimeText.setVisibility(View.GONE);
                            thirdOtClaimSpacer.setVisibility(View.GONE);
                        } else {
                            if (Integer.parseInt(new StringTokenizer(rd.getThirdOtHours(), ":").nextToken()) > 1) {
                                updateOtClaimText(rd.getThirdOtHours(), "hours", false);
                            } else {
                                updateOtClaimText(rd.getThirdOtHours(), "hour", false);
                            }
                            thirdOtClaimLabel.setText(Html.fromHtml(otClaimText));
                            thirdOtClaimIcon.setVisibility(View.GONE);
                            thirdOtClaimTimeText.setVisibility(View.GONE);
                            thirdOtClaimSpacer.setVisibility(View.GONE);
                        }
                    } else if (rd.getThirdApprovedOtHours().equalsIgnoreCase("0:00")) {
                        thirdOtClaimLabel.setText(emptyText);
                        thirdOtClaimIcon.setVisibility(View.GONE);
                        thirdOtClaimTimeText.setVisibility(View.GONE);
                        thirdOtClaimSpacer.setVisibility(View.GONE);
                    } else {
                        if (Integer.parseInt(new StringTokenizer(rd.getThirdApprovedOtHours(), ":").nextToken()) > 1) {
                            updateOtClaimText(rd.getThirdApprovedOtHours(), "hours", true);
                        } else {
                            updateOtClaimText(rd.getThirdApprovedOtHours(), "hour", true);
                        }
                        thirdOtClaimLabel.setText(Html.fromHtml(otClaimStatusText));
                        thirdOtClaimIcon.setVisibility(View.GONE);
                        thirdOtClaimTimeText.setVisibility(View.GONE);
                        thirdOtClaimSpacer.setVisibility(View.GONE);
                    }
                }
            }

            // The note section runs for every matched day, whether or not the day has a status.
            // When there is no note, both the header and the card are hidden so a previous day's
            // note does not stay on screen.
            if (rd.hasNote()) {
                // The note's expand icon is reset before the header is tapped programmatically
                // below.
                noteExpandIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_expand));
                noteHeader.setVisibility(View.VISIBLE);
                noteCard.setVisibility(View.VISIBLE);
                noteTitleText.setText(noteTitle);
                noteText.setText(rd.getNote());
                // performClick runs the header's existing click listener once the new title and
                // text are in place, as if the user had tapped it. The touch and long-click
                // listeners set below play no part in this call.
                noteHeader.performClick();
                LinearLayout layout = noteHeader;
                // A new swipe listener is attached on every bind, replacing the previous one. A
                // completed swipe acts like a tap on noteActionText. That view's click listener is
                // set a few lines below, and the callback only triggers it when a swipe ends, so
                // the later assignment is in place by then.
                layout.setOnTouchListener(new SwipeDismissTouchListener(layout, null, new SwipeDismissTouchListener.DismissCallbacks() {
                    @Override
                    public void onDismiss(View view, Object token) {
                        RosterFragment.this.noteActionText.performClick();
                    }

                    @Override
                    public boolean canDismiss(Object token) {
                        return true;
                    }
                }));
                // Both listeners receive this day's RecordData and are replaced on every bind. A
                // long press or an action tap therefore always refers to the day shown last.
                noteHeader.setOnLongClickListener(new NoteLongClickListener(this, rd));
                noteActionText.setOnClickListener(new NoteClickListener(this, rd));
            } else {
                noteHeader.setVisibility(View.GONE);
                noteCard.setVisibility(View.GONE);
            }

            if (rd.hasRecords) {
                // selectedDays is emptied before it is refilled, so the list never mixes punches
                // from two days.
                if (selectedDays.size() > 0) {
                    selectedDays.clear();
                }
                recordExpandIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_expand));
                recordHeader.setVisibility(View.VISIBLE);
                recordCard.setVisibility(View.VISIBLE);
                o6.f_2 jsonParser = new o6.f_2();
                Type listType = new u6.a_2<List<RecordInfo>>() {
                }.e();
                // records is a raw List, and every element is cast to RecordInfo. The JSON in
                // recordsJson must therefore describe a list of those records, or the casts below
                // throw ClassCastException.
                List records = (List) jsonParser.j(rd.recordsJson, listType);
                for (int i = 0; i < records.size(); i++) {
                    // Each record is copied into a new RecordInfo that carries only these five
                    // fields. Anything else the parsed object holds does not reach the adapter.
                    RecordInfo ri = new RecordInfo();
                    ri.recordId = ((RecordInfo) records.get(i)).recordId;
                    ri.recordTime = ((RecordInfo) records.get(i)).recordTime;
                    ri.recordType = ((RecordInfo) records.get(i)).recordType;
                    ri.deviceName = ((RecordInfo) records.get(i)).deviceName;
                    ri.location = ((RecordInfo) records.get(i)).location;
                    selectedDays.add(ri);
                }
                // For Arabic the count goes before the title. Three records give
                // "<small>(3)</small> " + recordTitle instead of recordTitle + "
                // <small>(3)</small>".
                if (isArabic) {
                    recordTitleText.setText(Html.fromHtml("<small>(" + selectedDays.size() + ")</small> " + recordTitle));
                } else {
                    recordTitleText.setText(Html.fromHtml(recordTitle + " <small>(" + selectedDays.size() + ")</small>"));
                }
                // A new adapter is built on every bind and also kept in recordAdapter, so the
                // field always matches the list shown.
                OffDutyAdapter adapter = recordAdapter = new OffDutyAdapter(context, selectedDays, isArabic);
                listView.setAdapter(adapter);
                // The height is measured after the adapter is set, so it covers the new rows.
                int totalHeight = gridLayoutUtils.getTotalHeight(listView);
                // At most five rows are shown at full height
                int listHeight = selectedDays.size() > 5 ? totalHeight / selectedDays.size() * 5 : totalHeight;
                // Eight records with a total height of 800 give 800 / 8 * 5 = 500. The integer
                // division runs first, so seven records at 710 give 101 * 5 = 505, not 507. The
                // result assumes rows of equal height.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, listHeight);
                listView.setLayoutParams(params);
            } else {
                recordHeader.setVisibility(View.GONE);
                recordCard.setVisibility(View.GONE);
            }

            // The first shift header is tapped automatically only on an ordinary working day that
            // has a first shift and no note. When a note exists, its header was already tapped
            // above, so at most one header is opened this way.
            if (!rd.getFirstShiftCode().isEmpty() && !rd.hasNote() && noDayStatus) {
                firstShiftHeader.performClick();
            }
        }
    }
}
