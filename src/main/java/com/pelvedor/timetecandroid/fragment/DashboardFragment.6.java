package com.pelvedor.timetecandroid.fragment;

import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.util.GlobalFlags;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.object.AttendanceDetail;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.util.AppConfig;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.adapter.DashboardAdapter;
import app.adapter.DashboardAdapter3;
import listener.DashboardCallback;

/**
 * Fragment that shows the dashboard and, through refreshList, a drill-down list of DashboardRecord
 * rows. It implements DashboardCallback.
 */
public class DashboardFragment extends Fragment implements DashboardCallback {

    public LinearLayout dashboardLayout;
    private ListView dashboardListView;
    private LinearLayout emptyLayout, emptyLayout2, listDashboardLayout;
    private LinearLayout contentLayout;
    public LinearLayout listViewLayout = null;
    private View dividerView;
    private SharedPreferences prefs, stringPrefs;
    private LinearLayout headerLayout, breakLayout;
    /**
     * Chooses the refreshList branch: 0, 3, or any other value.
     */
    private int viewMode = 0;
    private Boolean isDefault = true;
    /**
     * "GetWeekly" switches the list to DashboardAdapter and to day-count headings; any other value
     * uses DashboardAdapter3 and total-count headings.
     */
    private String requestType = "GetWeekly";
    private String chartFilter = "";
    private String attendanceType = "";

    /**
     * Source rows for the list. refreshList writes display text back into these same objects.
     */
    private List<DashboardRecord> allRecords;
    // records currently shown in the list
    ArrayList<DashboardRecord> allRecords2 = new ArrayList<>();

    private LocalizedDateFormatter dateHelper;

    private String todayLabel, yesterdayLabel, daysLabel, lateLabel, amLabel, pmLabel, currentLabels, exportName;
    private String[] titles, chartLabels, alternateTitles;

    /**
     * Rebuilds allRecords2 from allRecords for the category index `selected`, then swaps the
     * dashboard view for the list. The formatted text is written onto the shared record objects
     * themselves, so calling this again with another index overwrites what the last call set.
     * `selected` also indexes titles, chartLabels or alternateTitles, so it must lie inside those
     * arrays or the lookup throws ArrayIndexOutOfBoundsException.
     */
    private void refreshList(int selected) {
        // Cleared first because the same list instance is handed to a new adapter on every call.
        allRecords2.clear();
        listDashboardLayout.setVisibility(View.GONE);

        // The first empty-state view is shown for every GetWeekly call and hidden for every other
        // request type, before any rows are built.
        if (requestType.equalsIgnoreCase("GetWeekly"))
            emptyLayout.setVisibility(LinearLayout.VISIBLE);
        else
            emptyLayout.setVisibility(LinearLayout.GONE);
        if (viewMode == 0) {
            // An empty source list returns here, after the list was cleared and hidden, without
            // touching the adapter, emptyLayout2 or breakLayout.
            if (allRecords.size() == 0)
                return;
            // number of records not already in the list
            int pendingCount = 0;
            for (int index = 0; index < allRecords.size(); index++) {

                DashboardRecord record = allRecords.get(index);

                switch (selected) {
                    case 0:
                        record.footerText = record.detailTwo;
                        record.valueText = record.detailThree;
                        record.unitText = record.detailOne;

                        // The server sends a missing time as the literal text "null", so both that
                        // and an empty string mean "no time".
                        if (!record.detailFive.equals("null") && !record.detailFive.isEmpty()) {
                            // Only a raw "HH:mm" value of at most 5 characters is reformatted.
                            // Because the record is changed in place, a value already turned into
                            // e.g. "8:30 AM" (7 characters) is skipped on later calls instead of
                            // being parsed a second time. A result with no suffix, such as
                            // "08:30", stays at 5 characters and is simply reformatted again to
                            // the same text.
                            if (record.detailFive.length() <= 5) {
                                String[] times = dateHelper.formatTime(record.detailFive, "HH:mm", false);
                                record.detailFive = "";
                                record.detailFive += times[0];
                                if (!times[1].isEmpty())
                                    record.detailFive += " " + times[1]; //am or pm
                            }
                            record.trendText = record.detailFive;
                        } else {
                            record.trendText = "";
                        }

                        record.iconName = record.trendText;
                        record.chartType = record.detailTwelve;
                        record.dataSource = record.detailThirteen;

                        break;

                    case 1:
                        // Only indexes 1, 4 and 5 reveal listDashboardLayout, and only in
                        // GetWeekly mode; every call starts with it hidden.
                        if (requestType.equalsIgnoreCase("GetWeekly"))
                            listDashboardLayout.setVisibility(LinearLayout.VISIBLE);

                        record.footerText = record.detailTwo;
                        record.valueText = record.detailThree;
                        record.unitText = record.detailOne;

                        if (!record.detailFive.equals("null") && !record.detailFive.isEmpty()) {
                            if (record.detailFive.length() <= 5) {
                                String[] times = dateHelper.formatTime(record.detailFive, "HH:mm", false);
                                record.detailFive = "";
                                record.detailFive += times[0];
                                if (!times[1].isEmpty())
                                    record.detailFive += " " + times[1]; //am or pm
                            }

                            record.lastUpdated = record.detailFive;

                            String tempDateString = record.detailFour;
                            String strCurrentDate = prefs.getString("currentserverdate", "");
                            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
                            Calendar cal = Calendar.getInstance();
                            try {
                                // An empty or unparseable "currentserverdate" throws
                                // ParseException. Calendar then keeps the device's current time,
                                // so "yesterday" falls back to the device date, while the today
                                // test still compares against the raw preference string.
                                cal.setTime(dateformat.parse(strCurrentDate));
                            } catch (ParseException e) {
                                e.getLocalizedMessage();
                            }
                            // Computed after the parse so that yesterday is one calendar day
                            // before the server date. For example, 2024-03-01 gives 2024-02-29,
                            // because Calendar rolls over month and leap-year boundaries.
                            cal.add(Calendar.DATE, -1);
                            String strYesterdayDate = dateformat.format(cal.getTime());

                            // Server dates are compared as "yyyy-MM-dd" text. Today and yesterday
                            // get their labels, and any other date gets a long localized date.
                            if (tempDateString.equalsIgnoreCase(strCurrentDate)) {
                                record.endDate = todayLabel;
                            } else if (tempDateString.equalsIgnoreCase(strYesterdayDate)) {
                                record.endDate = yesterdayLabel;
                            } else {
                                tempDateString = record.detailFour;
                                record.endDate = dateHelper.getLongDate(tempDateString, "yyyy-MM-dd", true);
                            }
                        } else {
                            record.endDate = "";
                            record.lastUpdated = "";
                        }

                        // The date and time are joined with an HTML break, so an empty time leaves
                        // just the date followed by "<br>".
                        record.iconName = record.endDate + "<br>" + record.lastUpdated;
                        record.chartType = record.detailTwelve;
                        record.dataSource = record.detailThirteen;

                        break;
                    case 2:
                        record.footerText = record.detailTwo;
                        record.valueText = record.detailThree;
                        record.unitText = record.detailOne;

                        if (AppConfig.notificationsEnabled) {
                            if (record.attendanceDetails.size() > 0) {
                                for (AttendanceDetail detail : record.attendanceDetails) {

                                    // With notifications enabled, each attendance detail gets its
                                    // own remark instead. getEndTime is shown as the start of the
                                    // range and getValue as its end. If either holds "null", the
                                    // remark is just getStartTime. This branch leaves trendText
                                    // and iconName as they were.
                                    if (
                                            detail.getEndTime().equals("null") || detail.getValue().equals("null")) {
                                        detail.setRemark(detail.getStartTime());
                                    } else {

                                        // Only "AM" and "PM" suffixes, in any case, are swapped
                                        // for the localized amLabel and pmLabel. Any other suffix
                                        // is dropped.
                                        String[] times = dateHelper.formatTime(detail.getEndTime(), "HH:mm", false);
                                        String time = times[0].trim();
                                        if (!times[1].isEmpty()) {
                                            if (times[1].equalsIgnoreCase("AM"))
                                                time += " " + amLabel;
                                            else if (times[1].equalsIgnoreCase("PM"))
                                                time += " " + pmLabel;
                                        }
                                        times = dateHelper.formatTime(detail.getValue(), "HH:mm", false);
                                        time += " - " + times[0].trim();
                                        if (!times[1].isEmpty()) {
                                            if (times[1].equalsIgnoreCase("AM"))
                                                time += " " + amLabel;
                                            else if (times[1].equalsIgnoreCase("PM"))
                                                time += " " + pmLabel;
                                        }

                                        detail.setRemark(detail.getStartTime() + "\n(" + time + ")");
                                    }
                                }
                            }
                        } else {
                            // With no detailSeven, detailSix is shown alone. Otherwise detailSeven
                            // is overwritten with the formatted "in - out" range built from
                            // detailEight and detailNine.
                            if (record.detailSeven.equalsIgnoreCase("null"))
                                record.iconName = record.trendText = record.detailSix;
                            else {
                                String[] times = dateHelper.formatTime(record.detailEight, "HH:mm", false);
                                String time = times[0].trim();
                                if (!times[1].isEmpty()) {
                                    if (times[1].equalsIgnoreCase("AM"))
                                        time += " " + amLabel;
                                    else if (times[1].equalsIgnoreCase("PM"))
                                        time += " " + pmLabel;
                                }
                                times = dateHelper.formatTime(record.detailNine, "HH:mm", false);
                                time += " - " + times[0].trim();
                                if (!times[1].isEmpty()) {
                                    if (times[1].equalsIgnoreCase("AM"))
                                        time += " " + amLabel;
                                    else if (times[1].equalsIgnoreCase("PM"))
                                        time += " " + pmLabel;
                                }

                                record.detailSeven = time;
                                record.trendText = record.detailSix + "\n(" + record.detailSeven + ")";
                                // iconName holds the HTML form with "<br>", and trendText holds
                                // the plain form with "\n".
                                record.iconName = record.detailSix + "<br>(" + record.detailSeven + ")";
                            }
                        }

                        break;
                    // Indexes 4 and 5 share index 1's date and time handling and also fill
                    // summaryText.
                    case 4:
                    case 5:
                        if (requestType.equalsIgnoreCase("GetWeekly"))
                            listDashboardLayout.setVisibility(LinearLayout.VISIBLE);

                        record.footerText = record.detailTwo;
                        record.valueText = record.detailThree;
                        record.unitText = record.detailOne;

                        if (!record.detailFive.equals("null") && !record.detailFive.isEmpty()) {
                            if (record.detailFive.length() <= 5) {
                                String[] times = dateHelper.formatTime(record.detailFive, "HH:mm", false);
                                record.detailFive = "";
                                record.detailFive += times[0];
                                if (!times[1].isEmpty())
                                    record.detailFive += " " + times[1]; //am or pm
                            }

                            record.lastUpdated = record.detailFive;

                            String tempDateString = record.detailFour;
                            String strCurrentDate = prefs.getString("currentserverdate", "");
                            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
                            Calendar cal = Calendar.getInstance();
                            try {
                                cal.setTime(dateformat.parse(strCurrentDate));
                            } catch (ParseException e) {
                                e.getLocalizedMessage();
                            }
                            cal.add(Calendar.DATE, -1);
                            String strYesterdayDate = dateformat.format(cal.getTime());

                            if (tempDateString.equalsIgnoreCase(strCurrentDate)) {
                                record.endDate = todayLabel;
                            } else if (tempDateString.equalsIgnoreCase(strYesterdayDate)) {
                                record.endDate = yesterdayLabel;
                            } else {
                                tempDateString = record.detailFour;
                                record.endDate = dateHelper.getLongDate(tempDateString, "yyyy-MM-dd", true);
                            }
                        } else {
                            record.endDate = "";
                            record.lastUpdated = "";
                        }

                        record.iconName = record.endDate + "<br>" + record.lastUpdated;
                        record.chartType = record.detailTwelve;
                        record.dataSource = record.detailThirteen;

                        // The summary time is only filled for the default chart with no filter,
                        // which is the same condition that selects alternateTitles for the heading
                        // below.
                        if (isDefault && (chartFilter == null || chartFilter.isEmpty())) {

                            if (record.subtitleText != null && !record.subtitleText.isEmpty()) {
                                String[] times = dateHelper.formatTime(record.subtitleText, "HH:mm", false);
                                record.summaryText = times[0];
                                if (!times[1].isEmpty())
                                    record.summaryText += " " + times[1]; //am or pm

                            }

                        }

                        break;
                    // Index 3, and any index above 5, lands here and gets an empty iconName.
                    default:
                        record.footerText = record.detailTwo;
                        record.valueText = record.detailThree;
                        record.unitText = record.detailOne;
                        record.iconName = "";

                        break;
                }

                // pendingCount is taken before the add. In GetWeekly mode it, not the list size,
                // is what the heading shows as the number of days.
                if (!containsRecord(allRecords2, record))
                    pendingCount++;

                allRecords2.add(record);
            }

            int templateNo = 0;

            if (selected == 2 || selected == 0) {
                templateNo = GlobalFlags.TYPE_WARNING;
            } else {
                templateNo = GlobalFlags.TYPE_INFO;
            }

            // The default chart with no filter takes its heading from alternateTitles; otherwise
            // chartLabels is used. Both are indexed by `selected`.
            String subject = isDefault && (chartFilter == null || chartFilter.isEmpty()) ? alternateTitles[selected] : chartLabels[selected];

            // Truncation runs before the count markup is appended, so the markup is never cut. For
            // example, a 25-character title becomes its first 20 characters plus "...", which is
            // 23 characters.
            if (subject.length() > 20) {
                subject = subject.substring(0, 20) + "...";
            }
            // A count is only appended when there are two or more rows. GetWeekly shows
            // pendingCount followed by daysLabel; other request types show the total row count.
            // The <small> tags are why the heading goes through Html.fromHtml.
            if (requestType.equalsIgnoreCase("GetWeekly")) {
                if (allRecords2.size() > 1) {
                    subject += " <small><small>(" + String.valueOf(pendingCount) + " " + daysLabel + ")</small></small>";
                }
            } else {
                if (allRecords2.size() > 1) {
                    subject += " <small><small>(" + String.valueOf(allRecords2.size()) + ")</small></small>";
                }
            }

            ((MainActivity) getActivity()).contentTitleView.setText(
                    TextUtils.concat(Html.fromHtml(subject)));
            // The casts here and just above require the host activity to be a MainActivity in this
            // view mode; any other host throws ClassCastException.
            MainActivity activity = (MainActivity) getActivity();
            MainActivity.contentOptionButton.setVisibility(View.GONE);
            ((MainActivity) getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_back);
            ((MainActivity) getActivity()).refreshFragment(false);

            dashboardLayout.setVisibility(View.GONE);
            listViewLayout.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);

            if (requestType.equalsIgnoreCase("GetWeekly")) {

                // In view mode 0, the weekly adapter receives the category index itself. Other
                // modes pass GlobalFlags.TYPE_BLUETOOTH_DEVICE instead.
                DashboardAdapter adapter = new DashboardAdapter(getActivity(), "Weekly", allRecords2, selected);
                dashboardListView.setAdapter(adapter);
            } else {
                // Layouts for view mode 0: indexes 1 and 4 use layout 5, index 2 uses layout 6,
                // and every other index uses layout 7.
                int layoutType = 7;
                if (selected == 1)
                    layoutType = 5;
                else if (selected == 2)
                    layoutType = 6;
                else if (selected == 4)
                    layoutType = 5;
                DashboardAdapter3 adapter3 = new DashboardAdapter3(getActivity(), allRecords2, layoutType);
                dashboardListView.setAdapter(adapter3);
            }

            String tempDateString = String.valueOf(allRecords2.size());

        } else if (viewMode == 3) {

            if (allRecords.size() == 0)
                return;
            String cnt = String.valueOf(selected);
            // The "time" preference is compared as the text "true"; a missing key reads as "" and
            // means false. It only changes the padding widths used for missing times.
            boolean identifyMultipleShifts = prefs.getString("time", "").equals("true");
            int pendingCount;
            if (selected == 2) {
                pendingCount = 0;
                for (int index = 0; index < allRecords.size(); index++) {
                    DashboardRecord record = allRecords.get(index);

                    record.footerText = record.detailTwo;
                    record.valueText = record.detailThree;
                    record.unitText = record.detailOne;

                    String message;

                    // Up to five in/out pairs are rendered, one per line. The in and out field
                    // pairs are (17,16), (19,18), (21,20), (23,22) and (25,24). The matching
                    // red-flag pairs are (27,34), (28,32), (29,31), (33,35) and (26,30), and the
                    // matching late counts are 36, 37, 38, 39 and 40. In this block an empty
                    // string, not "null", marks a missing time. A slot is skipped only when both
                    // of its times are empty.
                    if (record.detailSeventeen.equalsIgnoreCase("") &&
                            record.detailSixteen.equalsIgnoreCase("")) {
                        message = "";
                    } else {
                        String inTime;
                        if (!record.detailSeventeen.equalsIgnoreCase("")) {
                            String[] times = dateHelper.formatTime(record.detailSeventeen, "HH:mm", false);
                            inTime = times[0];
                            if (!times[1].isEmpty())
                                inTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            // A missing time is replaced by a run of non-breaking spaces so the "
                            // - " separator stays in roughly the same column. With multiple shifts
                            // the run is 11 for an in time and 10 for an out time; otherwise it is
                            // 18 for both. Plain spaces would be collapsed by the HTML renderer.
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;";
                        } else {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }
                        String outTime;
                        if (!record.detailSixteen.equalsIgnoreCase("")) {
                            String[] times = dateHelper.formatTime(record.detailSixteen, "HH:mm", false);
                            outTime = times[0];
                            if (!times[1].isEmpty())
                                outTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        } else {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }

                        if (record.detailTwentySeven.equalsIgnoreCase("true"))
                            inTime = "<font color='red'>" + inTime + "</font>";

                        if (record.detailThirtyFour.equalsIgnoreCase("true"))
                            outTime = "<font color='red'>" + outTime + "</font>";

                        // Reached only when the slot has at least one time, and Integer.parseInt
                        // throws NumberFormatException for empty or non-numeric text. The
                        // late-count field must therefore hold an integer whenever its slot is
                        // shown. A value above 0 adds a small red "(n late)" line under the slot.
                        if (Integer.parseInt(record.detailThirtySix) > 0)
                            message = inTime + " - " + outTime + "<br><small><i><font color='red'>(" + record.detailThirtySix + " " + lateLabel + ")</font></i></small>";
                        else
                            message = inTime + " - " + outTime;
                    }

                    if (!record.detailNineteen.equalsIgnoreCase("") ||
                            !record.detailEighteen.equalsIgnoreCase("")) {
                        // A break goes in only between slots, so the message never starts with an
                        // empty line. When every slot is empty, the message stays "".
                        if (!message.equalsIgnoreCase("")) {
                            message += "<br>";
                        }

                        String inTime;
                        if (!record.detailNineteen.equalsIgnoreCase("")) {
                            String[] times = dateHelper.formatTime(record.detailNineteen, "HH:mm", false);
                            inTime = times[0];
                            if (!times[1].isEmpty())
                                inTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;";
                        } else {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }

                        String outTime;
                        if (!record.detailEighteen.equalsIgnoreCase("")) {
                            String[] times = dateHelper.formatTime(record.detailEighteen, "HH:mm", false);
                            outTime = times[0];
                            if (!times[1].isEmpty())
                                outTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        } else {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }

                        if (record.detailTwentyEight.equalsIgnoreCase("true"))
                            inTime = "<font color='red'>" + inTime + "</font>";

                        if (record.detailThirtyTwo.equalsIgnoreCase("true"))
                            outTime = "<font color='red'>" + outTime + "</font>";

                        if (Integer.parseInt(record.detailThirtySeven) > 0)
                            message += inTime + " - " + outTime + "<br><small><i><font color='red'>(" + record.detailThirtySeven + " " + lateLabel + ")</font></i></small>";
                        else
                            message += inTime + " - " + outTime;
                    }

                    if (!record.detailTwentyOne.equalsIgnoreCase("") ||
                            !record.detailTwenty.equalsIgnoreCase("")) {
                        if (!message.equalsIgnoreCase("")) {
                            message += "<br>";
                        }

                        String inTime;
                        if (!record.detailTwentyOne.equalsIgnoreCase("")) {
                            String[] times = dateHelper.formatTime(record.detailTwentyOne, "HH:mm", false);
                            inTime = times[0];
                            if (!times[1].isEmpty())
                                inTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;";
                        } else {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }

                        String outTime;
                        if (!record.detailTwenty.equalsIgnoreCase("")) {
                            String[] times = dateHelper.formatTime(record.detailTwenty, "HH:mm", false);
                            outTime = times[0];
                            if (!times[1].isEmpty())
                                outTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        } else {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }

                        if (record.detailTwentyNine.equalsIgnoreCase("true"))
                            inTime = "<font color='red'>" + inTime + "</font>";

                        if (record.detailThirtyOne.equalsIgnoreCase("true"))
                            outTime = "<font color='red'>" + outTime + "</font>";

                        if (Integer.parseInt(record.detailThirtyEight) > 0)
                            message += inTime + " - " + outTime + "<br><small><i><font color='red'>(" + record.detailThirtyEight + " " + lateLabel + ")</font></i></small>";
                        else
                            message += inTime + " - " + outTime;
                    }

                    if (!record.detailTwentyThree.equalsIgnoreCase("") ||
                            !record.detailTwentyTwo.equalsIgnoreCase("")) {
                        if (!message.equalsIgnoreCase("")) {
                            message += "<br>";
                        }

                        String inTime;
                        if (!record.detailTwentyThree.equalsIgnoreCase("")) {
                            String[] times = dateHelper.formatTime(record.detailTwentyThree, "HH:mm", false);
                            inTime = times[0];
                            if (!times[1].isEmpty())
                                inTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;";
                        } else {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }

                        String outTime;
                        if (!record.detailTwentyTwo.equalsIgnoreCase("")) {
                            String[] times = dateHelper.formatTime(record.detailTwentyTwo, "HH:mm", false);
                            outTime = times[0];
                            if (!times[1].isEmpty())
                                outTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        } else {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }

                        if (record.detailThirtyThree.equalsIgnoreCase("true"))
                            inTime = "<font color='red'>" + inTime + "</font>";

                        if (record.detailThirtyFive.equalsIgnoreCase("true"))
                            outTime = "<font color='red'>" + outTime + "</font>";

                        if (Integer.parseInt(record.detailThirtyNine) > 0)
                            message += inTime + " - " + outTime + "<br><small><i><font color='red'>(" + record.detailThirtyNine + " " + lateLabel + ")</font></i></small>";
                        else
                            message += inTime + " - " + outTime;
                    }

                    if (!record.detailTwentyFive.equalsIgnoreCase("") ||
                            !record.detailTwentyFour.equalsIgnoreCase("")) {
                        if (!message.equalsIgnoreCase("")) {
                            message += "<br>";
                        }

                        String inTime;
                        if (!record.detailTwentyFive.equalsIgnoreCase("")) {
                            String[] times = dateHelper.formatTime(record.detailTwentyFive, "HH:mm", false);
                            inTime = times[0];
                            if (!times[1].isEmpty())
                                inTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;";
                        } else {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }

                        String outTime;
                        if (!record.detailTwentyFour.equalsIgnoreCase("")) {
                            String[] times = dateHelper.formatTime(record.detailTwentyFour, "HH:mm", false);
                            outTime = times[0];
                            if (!times[1].isEmpty())
                                outTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        } else {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }

                        if (record.detailTwentySix.equalsIgnoreCase("true"))
                            inTime = "<font color='red'>" + inTime + "</font>";

                        if (record.detailThirty.equalsIgnoreCase("true"))
                            outTime = "<font color='red'>" + outTime + "</font>";

                        if (Integer.parseInt(record.detailForty) > 0)
                            message += inTime + " - " + outTime + "<br><small><i><font color='red'>(" + record.detailForty + " " + lateLabel + ")</font></i></small>";
                        else
                            message += inTime + " - " + outTime;
                    }

                    record.trendText = message;
                    record.iconName = message;
                    record.chartType = record.detailTwelve;
                    record.dataSource = record.detailThirteen;
                    // Every row in the multi-slot list is marked as an alert.
                    record.hasAlert = true;

                    if (!containsRecord(allRecords2, record))
                        pendingCount++;
                    allRecords2.add(record);
                }

            } else {
                pendingCount = 0;
                for (int index = 0; index < allRecords.size(); index++) {
                    DashboardRecord record = allRecords.get(index);
                    record.footerText = record.detailTwo;
                    record.valueText = record.detailThree;
                    record.unitText = record.detailOne;

                    if (!record.detailFive.equals("null") && !record.detailFive.isEmpty()) {
                        if (record.detailFive.length() <= 5) {
                            String[] times = dateHelper.formatTime(record.detailFive, "HH:mm", false);
                            record.detailFive = "";
                            record.detailFive += times[0];
                            if (!times[1].isEmpty())
                                record.detailFive += " " + times[1]; //am or pm
                        }
                        // A present time is followed by detailFortyOne in small red italics on the
                        // next line.
                        record.trendText = record.detailFive + "<br><small><i><font color='red'>" +
                                "(" + record.detailFortyOne + ")</font></i></small>";
                    } else {
                        // With no time, only index 0 shows the red "no in time" note. The text is
                        // read from stringPrefs, falling back to R.string.nointime when the key is
                        // absent. Other indexes show nothing.
                        if (selected == 0) {
                            record.trendText = "<small><i><font color='red'>" + "(" + stringPrefs.getString("nointime",
                                    getResources().getString(R.string.nointime)) + ")</font></i></small>";
                        } else {
                            record.trendText = "";
                        }
                    }

                    record.chartType = record.detailTwelve;
                    record.dataSource = record.detailThirteen;
                    // Rows built by this branch are flagged for the break layout; the index-2
                    // branch above does not set the flag.
                    record.breakLayoutFlag = true;
                    record.iconName = record.trendText;

                    if (!containsRecord(allRecords2, record))
                        pendingCount++;

                    allRecords2.add(record);
                }

            }

            // These view modes always take the heading from titles; only view mode 0 picks between
            // chartLabels and alternateTitles.
            String subject = titles[selected];

            if (subject.length() > 20) {
                subject = subject.substring(0, 20) + "...";
            }

            if (requestType.equalsIgnoreCase("GetWeekly")) {
                if (allRecords2.size() > 1) {
                    subject += " <small><small>(" + String.valueOf(pendingCount) + " " + daysLabel + ")</small></small>";
                }
            } else {
                if (allRecords2.size() > 1) {
                    subject += " <small><small>(" + String.valueOf(allRecords2.size()) + ")</small></small>";
                }
            }

            ((MainActivity) getActivity()).contentTitleView.setText(
                    TextUtils.concat(Html.fromHtml(subject)));
            MainActivity activity = (MainActivity) getActivity();
            MainActivity.contentOptionButton.setVisibility(View.GONE);
            ((MainActivity) getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_back);
            ((MainActivity) getActivity()).refreshFragment(false);

            dashboardLayout.setVisibility(View.GONE);
            listViewLayout.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);

            if (requestType.equalsIgnoreCase("GetWeekly")) {

                DashboardAdapter adapter = new DashboardAdapter(getActivity(), "Weekly", allRecords2,
                        GlobalFlags.TYPE_BLUETOOTH_DEVICE);
                dashboardListView.setAdapter(adapter);
            } else {
                // Layouts for this mode: indexes 0, 1 and 2 map to layouts 1, 2 and 3, and
                // everything else uses layout 7.
                int layoutType = 7;
                if (selected == 0)
                    layoutType = 1;
                else if (selected == 1)
                    layoutType = 2;
                else if (selected == 2)
                    layoutType = 3;
                DashboardAdapter3 adapter3 = new DashboardAdapter3(getActivity(), allRecords2, layoutType);
                dashboardListView.setAdapter(adapter3);
            }
        } else {

            if (allRecords.size() == 0)
                return;
            // Same row building as view mode 3. The difference is that the heading goes to
            // SubContentActivity.titleView and the MainActivity toolbar is left untouched.
            boolean identifyMultipleShifts = prefs.getString("time", "").equals("true");
            int pendingCount;
            if (selected == 2) {
                pendingCount = 0;
                for (int index = 0; index < allRecords.size(); index++) {
                    DashboardRecord record = allRecords.get(index);

                    record.footerText = record.detailTwo;
                    record.valueText = record.detailThree;
                    record.unitText = record.detailOne;

                    String message;

                    if (record.detailSeventeen.equalsIgnoreCase("") &&
                            record.detailSixteen.equalsIgnoreCase("")) {
                        message = "";
                    } else {
                        String inTime;
                        if (!record.detailSeventeen.equalsIgnoreCase("")) {
                            String[] times = dateHelper.formatTime(record.detailSeventeen, "HH:mm", false);
                            inTime = times[0];
                            if (!times[1].isEmpty())
                                inTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;";
                        } else {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }
                        String outTime;
                        if (!record.detailSixteen.equalsIgnoreCase("")) {
                            String[] times = dateHelper.formatTime(record.detailSixteen, "HH:mm", false);
                            outTime = times[0];
                            if (!times[1].isEmpty())
                                outTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        } else {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }

                        if (record.detailTwentySeven.equalsIgnoreCase("true"))
                            inTime = "<font color='red'>" + inTime + "</font>";

                        if (record.detailThirtyFour.equalsIgnoreCase("true"))
                            outTime = "<font color='red'>" + outTime + "</font>";

                        if (Integer.parseInt(record.detailThirtySix) > 0)
                            message = inTime + " - " + outTime + "<br><small><i><font color='red'>(" + record.detailThirtySix + " " + lateLabel + ")</font></i></small>";
                        else
                            message = inTime + " - " + outTime;
                    }

                    if (!record.detailNineteen.equalsIgnoreCase("") ||
                            !record.detailEighteen.equalsIgnoreCase("")) {
                        if (!message.equalsIgnoreCase("")) {
                            message += "<br>";
                        }

                        String inTime;
                        if (!record.detailNineteen.equalsIgnoreCase("")) {
                            String[] times = dateHelper.formatTime(record.detailNineteen, "HH:mm", false);
                            inTime = times[0];
                            if (!times[1].isEmpty())
                                inTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;";
                        } else {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }

                        String outTime;
                        if (!record.detailEighteen.equalsIgnoreCase("")) {
                            String[] times = dateHelper.formatTime(record.detailEighteen, "HH:mm", false);
                            outTime = times[0];
                            if (!times[1].isEmpty())
                                outTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        } else {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }

                        if (record.detailTwentyEight.equalsIgnoreCase("true"))
                            inTime = "<font color='red'>" + inTime + "</font>";

                        if (record.detailThirtyTwo.equalsIgnoreCase("true"))
                            outTime = "<font color='red'>" + outTime + "</font>";

                        if (Integer.parseInt(record.detailThirtySeven) > 0)
                            message += inTime + " - " + outTime + "<br><small><i><font color='red'>(" + record.detailThirtySeven + " " + lateLabel + ")</font></i></small>";
                        else
                            message += inTime + " - " + outTime;
                    }

                    if (!record.detailTwentyOne.equalsIgnoreCase("") ||
                            !record.detailTwenty.equalsIgnoreCase("")) {
                        if (!message.equalsIgnoreCase("")) {
                            message += "<br>";
                        }

                        String inTime;
                        if (!record.detailTwentyOne.equalsIgnoreCase("")) {
                            String[] times = dateHelper.formatTime(record.detailTwentyOne, "HH:mm", false);
                            inTime = times[0];
                            if (!times[1].isEmpty())
                                inTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;";
                        } else {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }

                        String outTime;
                        if (!record.detailTwenty.equalsIgnoreCase("")) {
                            String[] times = dateHelper.formatTime(record.detailTwenty, "HH:mm", false);
                            outTime = times[0];
                            if (!times[1].isEmpty())
                                outTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        } else {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }

                        if (record.detailTwentyNine.equalsIgnoreCase("true"))
                            inTime = "<font color='red'>" + inTime + "</font>";

                        if (record.detailThirtyOne.equalsIgnoreCase("true"))
                            outTime = "<font color='red'>" + outTime + "</font>";

                        if (Integer.parseInt(record.detailThirtyEight) > 0)
                            message += inTime + " - " + outTime + "<br><small><i><font color='red'>(" + record.detailThirtyEight + " " + lateLabel + ")</font></i></small>";
                        else
                            message += inTime + " - " + outTime;
                    }

                    if (!record.detailTwentyThree.equalsIgnoreCase("") ||
                            !record.detailTwentyTwo.equalsIgnoreCase("")) {
                        if (!message.equalsIgnoreCase("")) {
                            message += "<br>";
                        }

                        String inTime;
                        if (!record.detailTwentyThree.equalsIgnoreCase("")) {
                            String[] times = dateHelper.formatTime(record.detailTwentyThree, "HH:mm", false);
                            inTime = times[0];
                            if (!times[1].isEmpty())
                                inTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;";
                        } else {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }

                        String outTime;
                        if (!record.detailTwentyTwo.equalsIgnoreCase("")) {
                            String[] times = dateHelper.formatTime(record.detailTwentyTwo, "HH:mm", false);
                            outTime = times[0];
                            if (!times[1].isEmpty())
                                outTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        } else {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }

                        if (record.detailThirtyThree.equalsIgnoreCase("true"))
                            inTime = "<font color='red'>" + inTime + "</font>";

                        if (record.detailThirtyFive.equalsIgnoreCase("true"))
                            outTime = "<font color='red'>" + outTime + "</font>";

                        if (Integer.parseInt(record.detailThirtyNine) > 0)
                            message += inTime + " - " + outTime + "<br><small><i><font color='red'>(" + record.detailThirtyNine + " " + lateLabel + ")</font></i></small>";
                        else
                            message += inTime + " - " + outTime;
                    }

                    if (!record.detailTwentyFive.equalsIgnoreCase("") ||
                            !record.detailTwentyFour.equalsIgnoreCase("")) {
                        if (!message.equalsIgnoreCase("")) {
                            message += "<br>";
                        }

                        String inTime;
                        if (!record.detailTwentyFive.equalsIgnoreCase("")) {
                            String[] times = dateHelper.formatTime(record.detailTwentyFive, "HH:mm", false);
                            inTime = times[0];
                            if (!times[1].isEmpty())
                                inTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;";
                        } else {
                            inTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }

                        String outTime;
                        if (!record.detailTwentyFour.equalsIgnoreCase("")) {
                            String[] times = dateHelper.formatTime(record.detailTwentyFour, "HH:mm", false);
                            outTime = times[0];
                            if (!times[1].isEmpty())
                                outTime += " " + times[1]; //am or pm
                        } else if (identifyMultipleShifts) {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        } else {
                            outTime = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
                        }

                        if (record.detailTwentySix.equalsIgnoreCase("true"))
                            inTime = "<font color='red'>" + inTime + "</font>";

                        if (record.detailThirty.equalsIgnoreCase("true"))
                            outTime = "<font color='red'>" + outTime + "</font>";

                        if (Integer.parseInt(record.detailForty) > 0)
                            message += inTime + " - " + outTime + "<br><small><i><font color='red'>(" + record.detailForty + " " + lateLabel + ")</font></i></small>";
                        else
                            message += inTime + " - " + outTime;
                    }

                    record.trendText = message;
                    record.chartType = record.detailTwelve;
                    record.dataSource = record.detailThirteen;
                    record.hasAlert = true;
                    record.iconName = message;

                    if (!containsRecord(allRecords2, record))
                        pendingCount++;
                    allRecords2.add(record);
                }

            } else {
                pendingCount = 0;
                for (int index = 0; index < allRecords.size(); index++) {
                    DashboardRecord record = allRecords.get(index);

                    record.footerText = record.detailTwo;
                    record.valueText = record.detailThree;
                    record.unitText = record.detailOne;

                    if (!record.detailFive.equals("null") && !record.detailFive.isEmpty()) {
                        if (record.detailFive.length() <= 5) {
                            String[] times = dateHelper.formatTime(record.detailFive, "HH:mm", false);
                            record.detailFive = "";
                            record.detailFive += times[0];
                            if (!times[1].isEmpty())
                                record.detailFive += " " + times[1]; //am or pm
                        }
                        record.trendText = record.detailFive + "<br><small><i><font color='red'>" +
                                "(" + record.detailFortyOne + ")</font></i></small>";
                    } else {
                        if (selected == 0) {
                            record.trendText = "<small><i><font color='red'>" + "(" + stringPrefs.getString("nointime",
                                    getResources().getString(R.string.nointime)) + ")</font></i></small>";
                        } else {
                            record.trendText = "";
                        }
                    }

                    record.chartType = record.detailTwelve;
                    record.dataSource = record.detailThirteen;
                    record.breakLayoutFlag = true;
                    record.iconName = record.trendText;

                    if (!containsRecord(allRecords2, record))
                        pendingCount++;

                    allRecords2.add(record);
                }

            }
            String subject = titles[selected];

            if (subject.length() > 20) {
                subject = subject.substring(0, 20) + "...";
            }

            if (requestType.equalsIgnoreCase("GetWeekly")) {
                if (allRecords2.size() > 1) {
                    subject += " <small><small>(" + String.valueOf(pendingCount) + " " + daysLabel + ")</small></small>";
                }
            } else {
                if (allRecords2.size() > 1) {
                    subject += " <small><small>(" + String.valueOf(allRecords2.size()) + ")</small></small>";
                }
            }

            // SubContentActivity.titleView is a static view, so it must already be set before this
            // runs.
            SubContentActivity.titleView.setText(
                    TextUtils.concat(Html.fromHtml(subject)));

            dashboardLayout.setVisibility(View.GONE);
            listViewLayout.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);

            if (requestType.equalsIgnoreCase("GetWeekly")) {

                DashboardAdapter adapter = new DashboardAdapter(getActivity(), "Weekly", allRecords2,
                        GlobalFlags.TYPE_BLUETOOTH_DEVICE);
                dashboardListView.setAdapter(adapter);
            } else {
                int layoutType = 7;
                if (selected == 0)
                    layoutType = 1;
                else if (selected == 1)
                    layoutType = 2;
                else if (selected == 2)
                    layoutType = 3;
                DashboardAdapter3 adapter3 = new DashboardAdapter3(getActivity(), allRecords2, layoutType);
                dashboardListView.setAdapter(adapter3);
            }

        }

        // Shared by all view modes. An empty result shows emptyLayout2 and hides both the list and
        // breakLayout.
        if (allRecords2.size() == 0) {
            emptyLayout2.setVisibility(LinearLayout.VISIBLE);
            breakLayout.setVisibility(View.GONE);
            dashboardListView.setVisibility(View.GONE);
        } else {
            emptyLayout2.setVisibility(LinearLayout.GONE);
            dashboardListView.setVisibility(View.VISIBLE);
            // breakLayout is shown only for the "OnLeave" attendance type. Writing the literal
            // first means a null attendanceType is treated as not on leave rather than throwing.
            if ("OnLeave".equals(attendanceType)) {
                breakLayout.setVisibility(View.VISIBLE);
            } else {
                breakLayout.setVisibility(View.GONE);
            }
        }

    }

}
