/*
 * Shows a guide of sample notification screens in a pager inside a separate dialog.
 * showGuideDialog must run first: it loads the two preference stores, the date helper, the time
 * pattern and every localized label and message that the pages read later. Non-admin users get
 * GuidePagerAdapter, whose pages are a fake notification list and three monitoring-detail samples.
 * Admins get SampleListPagerAdapter, which fills only the list page. Each detail sample builds a
 * DashboardRecord. showRecords copies its raw detail fields into display fields, then hands it to
 * addAdminRecord or addUserRecord, which inflate a row and call bindClockingMethod for the
 * clocking icon and location.
 */
package com.pelvedor.timetecandroid.general;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.object.NotificationItem;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.adapter.NotificationListAdapter;

/**
 * The dialog that is actually shown is a new Dialog built in showGuideDialog, not this instance;
 * this instance supplies the context, the flags, the shared helpers and its LayoutInflater for row
 * and page layouts.
 */
public class NotificationGuideDialog extends Dialog {
    /**
     * prefs holds app settings (time format, language, server date, employee-ID display);
     * languagePrefs holds localized strings, and each read falls back to the matching string
     * resource. Both stay null until showGuideDialog assigns them.
     */
    private SharedPreferences prefs, languagePrefs;
    private Context context;

    /**
     * Created in showGuideDialog; used for time strings, slash dates and weekday names throughout
     * the pages and in showRecords.
     */
    private LocalizedDateFormatter dateHelper;
    /**
     * Either "dd/MM/yyyy hh:mm aa" or "dd/MM/yyyy HH:mm", chosen from the "time" setting; used
     * only by the "date" branch of formatTime.
     */
    private String datePattern;


    /**
     * Only assigned for non-admin users; the admin adapter is kept in a local variable instead.
     */
    private GuidePagerAdapter guideAdapter;
    /**
     * Read inside the first guide page's item-click listener, so it must be set before the adapter
     * creates pages.
     */
    private GuideViewPager guidePager;
    private CirclePageIndicator pageIndicator;

    /**
     * Set to true in showGuideDialog when the language setting is "ar" or "fa", then passed to
     * NotificationListAdapter.
     */
    private boolean isRtl = false;
    /**
     * Decides which pager adapter showGuideDialog installs: true gives the single-list admin
     * sample, false gives the four-page guide.
     */
    private boolean isAdmin = false;

    /**
     * Created anew on each tap that finds no map app, so the confirm listener dismisses the dialog
     * that was just shown.
     */
    private DialogHelper messageDialog;

    //Notification
    private String todayLabel, yesterdayLabel, wedLabel, thuLabel;
    /**
     * Template texts for the sample notifications. Some contain a "%@" slot that the pages fill
     * with a formatted time or date through String.replace; the rest are shown as they are.
     */
    private String clockedInMessage, notClockedInMessage, leftEarlyMessage, shortHourMessage,
            reminderMessage, lateMessage, leftEarlyNotice, absentMessage;

    static {
        View.MeasureSpec.makeMeasureSpec(0, 0);
    }

    /**
     * Stores only the context and the admin flag; preferences and labels are not read until
     * showGuideDialog.
     */
    public NotificationGuideDialog(Context context, boolean isAdmin) {
        super(context);
        this.context = context;
        this.isAdmin = isAdmin;
    }
    /**
     * Inflates one admin-style detail row and appends it to root before the null check, so a null
     * record still leaves an empty row. Serials 0 to 3 fill the data column; serial 4 fills the
     * last-clocking time and date. Both serial groups can show the clocking-method row.
     */
    private void addAdminRecord(DashboardRecord ltr, int serial, LinearLayout root) {
        View itemView = getLayoutInflater().inflate(R.layout.listitem_monitoring_details_admin, null);
        root.addView(itemView);
        LinearLayout llUsername = (LinearLayout) itemView.findViewById(R.id.ll_username);
        TextView tv_id = (TextView) itemView.findViewById(R.id.tv_userlist_id);
        TextView tv_name = (TextView) itemView.findViewById(R.id.tv_userlist_name);

        LinearLayout llListData = (LinearLayout) itemView.findViewById(R.id.ll_userlist_data);
        TextView tv_data = (TextView) itemView.findViewById(R.id.tv_userlist_data);

        LinearLayout llListInOut = (LinearLayout) itemView.findViewById(R.id.ll_userlist_inout);
        TextView tv_workhr = (TextView) itemView.findViewById(R.id.tv_userlist_workhour);
        TextView tv_ot = (TextView) itemView.findViewById(R.id.tv_userlist_ot);

        LinearLayout llNoClocking = (LinearLayout) itemView.findViewById(R.id.ll_userlist_noclocking);
        TextView tv_time = (TextView) itemView.findViewById(R.id.tv_userlist_time);
        TextView tv_date = (TextView) itemView.findViewById(R.id.tv_userlist_date);

        LinearLayout llclockingMethod = (LinearLayout) itemView.findViewById(R.id.ll_clocking_method);
        ImageView iv_clockingType = (ImageView) itemView.findViewById(R.id.iv_clocking_type);
        TextView tv_clockingTitle = (TextView) itemView.findViewById(R.id.tv_clocking_title);

        if (ltr == null) {
            return;
        }

        // Picks which identifier fills the ID column. showRecords sets footerText from detailTwo
        // and valueText from detailThree, so with the setting off (its default) the samples show
        // detailThree, which is "1002".
        if (prefs.getBoolean("isDisplayEmployeeID", false)) {
            tv_id.setText(ltr.footerText);
        } else {
            tv_id.setText(ltr.valueText);
        }

        // unitText comes from detailOne, the person's name in the samples.
        tv_name.setText(ltr.unitText);

        // Serials 0 to 3 share one branch; the checks inside still separate 0 and 1 from 2 and 3.
        switch (serial) {
            case 0:
            case 2:
            case 1:
            case 3:
                llListData.setVisibility(View.VISIBLE);

                // Alerted or highlighted records carry HTML markup in trendText and are rendered
                // through Html.fromHtml. Other records are shown as plain text, so any tags would
                // appear literally.
                if (!ltr.hasAlert) {
                    if (ltr.isHighlighted) {
                        tv_data.setText(Html.fromHtml(ltr.trendText));
                    } else {
                        tv_data.setText(ltr.trendText);
                    }
                } else {
                    tv_data.setText(Html.fromHtml(ltr.trendText));
                }

                // Serials 0 and 1 without an alert are coloured red as a whole. For records from
                // showRecords cases 0 and 1 the markup already holds red font tags as well.
                if (serial == 0 || serial == 1) {
                    if (!ltr.hasAlert) {
                        tv_data.setTextColor(Color.RED);
                    }
                }

                // Alerted rows give the data and in/out columns the same 2.5 weight so both share
                // the row width equally.
                if (ltr.hasAlert) {
                    LinearLayout.LayoutParams params_tv_data = (LinearLayout.LayoutParams) llListData.getLayoutParams();
                    params_tv_data.weight = 2.5f;
                    llListData.setLayoutParams(params_tv_data);

                    LinearLayout.LayoutParams params_tv_inout = (LinearLayout.LayoutParams) llListInOut.getLayoutParams();
                    params_tv_inout.weight = 2.5f;
                    llListInOut.setLayoutParams(params_tv_inout);
                }

                // Only serials 0 and 1 in this branch get the clocking-method row; for 2 and 3 it
                // keeps its layout default.
                if (serial == 0 || serial == 1) {
                    bindClockingMethod(llclockingMethod, iv_clockingType, tv_clockingTitle, ltr.chartType, ltr.dataSource, ltr.detailFourteen, ltr.detailFifteen);
                }

                break;
            case 4:

                // trendText can hold the literal text "null" as well as be empty, so both count as
                // "no clocking" and hide the time/date block. Otherwise the time goes left of
                // endDate.
                if (!ltr.trendText.equals("null") && !ltr.trendText.isEmpty()){

                    llNoClocking.setVisibility(View.VISIBLE);

                    tv_time.setText(ltr.trendText);
                    tv_date.setText(ltr.endDate);

                }else{

                    llNoClocking.setVisibility(View.GONE);
                }

                String clockingMethod = ltr.chartType;
                // Argument order maps chartType to the method, dataSource to the location, and
                // detailFourteen/detailFifteen to latitude/longitude.
                bindClockingMethod(llclockingMethod, iv_clockingType, tv_clockingTitle, ltr.chartType, ltr.dataSource, ltr.detailFourteen, ltr.detailFifteen);

                break;
        }
    }

    /**
     * Chooses the row layout by serial. Serial 4 gets the user-detail layout with a
     * clocking-method row; every other serial gets the early-out/short-hour layout, which has no
     * clocking row. The row is added to root before the null check.
     */
    private void addUserRecord(DashboardRecord ltr, int serial, LinearLayout root) {
        final LayoutInflater inflater = getLayoutInflater();
        View itemView;

        switch (serial) {
            case 4:
                itemView = inflater.inflate(R.layout.listitem_monitoring_details_user, null);
                root.addView(itemView);

                TextView tv_right = (TextView) itemView.findViewById(R.id.tv_right);
                TextView tv_date = (TextView) itemView.findViewById(R.id.tv_date);

                LinearLayout llClockingMethod = (LinearLayout) itemView.findViewById(R.id.ll_clocking_method);
                ImageView iv_clockingType = (ImageView) itemView.findViewById(R.id.iv_clocking_type);
                TextView tv_clockingTitle = (TextView) itemView.findViewById(R.id.tv_clocking_title);

                if (ltr == null) {
                    return;
                }

                // ownerName carries the plain slash date and iconName the HTML text prepared by
                // showRecords.
                tv_date.setText(ltr.ownerName);
                tv_right.setText(Html.fromHtml(ltr.iconName));
                // This layout's right-hand text is made visible explicitly, so it may start hidden
                // in the layout file.
                tv_right.setVisibility(View.VISIBLE);
                bindClockingMethod(llClockingMethod, iv_clockingType, tv_clockingTitle, ltr.chartType, ltr.dataSource, ltr.detailFourteen, ltr.detailFifteen);

                break;
            default:
                // Also used by serials 0 and 1, as the second and fourth guide pages show, not
                // only by early-out and short-hour records.
                itemView = inflater.inflate(R.layout.listitem_monitoring_earlyout_shorthour, null);
                root.addView(itemView);
                TextView tv_right_el_sh = (TextView) itemView.findViewById(R.id.tv_right);
                TextView tv_date_el_sh = (TextView) itemView.findViewById(R.id.tv_date);

                if (ltr == null) {
                    return;
                }

                // The same two fields as the serial 4 layout: the date on the left and the HTML
                // status text on the right.
                tv_date_el_sh.setText(ltr.ownerName);
                tv_right_el_sh.setText(Html.fromHtml(ltr.iconName));

                // Serial 3 rebalances the row so the date takes weight 2.5 against 2.0 for the
                // right-hand text.
                if (serial == 3) {

                    LinearLayout.LayoutParams params_tv_date = (LinearLayout.LayoutParams) tv_date_el_sh.getLayoutParams();
                    params_tv_date.weight = 2.5f;
                    tv_date_el_sh.setLayoutParams(params_tv_date);

                    LinearLayout.LayoutParams params_tv_right = (LinearLayout.LayoutParams) tv_right_el_sh.getLayoutParams();
                    params_tv_right.weight = 2.0f;
                    tv_right_el_sh.setLayoutParams(params_tv_right);

                }

                break;
        }

    }

    /**
     * Maps a record's raw detailN fields onto the display fields the row builders read, mutating
     * ltr in place, then renders it into root. The isAdmin text picks the builder: "False" (any
     * case) goes to addAdminRecord and anything else to addUserRecord. The single record is
     * wrapped in a list so both builders are driven by the same loop.
     */
    private void showRecords(DashboardRecord ltr, int serial, String isAdmin, LinearLayout root) {
        ArrayList<DashboardRecord> a_records = new ArrayList<DashboardRecord>();
        switch (serial) {
            case 4:
                // Serial 4 sets the identity and clocking fields, the last clocking time and the
                // date, then falls through to the default block.
                ltr.footerText = ltr.detailTwo;
                ltr.valueText = ltr.detailThree;
                ltr.unitText = ltr.detailOne;

                ltr.chartType = ltr.detailTwelve;
                ltr.dataSource = ltr.detailThirteen;

                //Altered Time
                if (!ltr.detailFive.equals("null") && !ltr.detailFive.isEmpty()) {
                    // Only short values such as "13:10" (five characters or fewer) are reformatted
                    // through dateHelper.formatTime. Element 0 of the result is kept and element 1
                    // is appended after a space when it is not empty; longer values are kept as
                    // they are.
                    if (ltr.detailFive.length() <= 5) {
                        String[] timeArray = dateHelper.formatTime(ltr.detailFive, "HH:mm", false);
                        ltr.detailFive = "";
                        ltr.detailFive += timeArray[0];
                        if (!timeArray[1].isEmpty()) {
                            ltr.detailFive += " " + timeArray[1];
                        }
                    }
                    // trendText holds the final time text that addAdminRecord shows for serial 4.
                    ltr.trendText = ltr.detailFive;
                } else {
                    ltr.trendText = "";
                }

                // The date is copied without formatting, so the third guide page, which stores
                // yesterdayLabel here, shows that label as it stands.
                if (!ltr.detailFour.equals("null") && !ltr.detailFour.isEmpty()){
                    //Date
                    ltr.endDate = ltr.detailFour;
                    ltr.ownerName = ltr.detailFour;
                }else{
                    ltr.endDate = "";
                    ltr.ownerName = "";
                }

                // iconName mirrors trendText for the user-layout builder.
                ltr.iconName = ltr.trendText;
                // falls through

            default:
                // Also reached by any serial other than 0, 1 and 4, which gets only the ID and
                // name fields; trendText, endDate and ownerName keep whatever the record already
                // held.
                ltr.footerText = ltr.detailTwo;
                ltr.valueText = ltr.detailThree;
                ltr.unitText = ltr.detailOne;
                break;

            // Serial 0 shows only the detailFortyOne note, in small red italics inside
            // parentheses, and is flagged highlighted so addAdminRecord renders it as HTML.
            case 0:
                ltr.footerText = ltr.detailTwo;
                ltr.valueText = ltr.detailThree;
                ltr.unitText = ltr.detailOne;

                if (!ltr.detailFortyOne.equals("null") && !ltr.detailFortyOne.isEmpty()) {
                    ltr.trendText = "<small><i><font color='red'>(" + ltr.detailFortyOne + ")</font></i></small>";

                } else {
                    ltr.trendText = "";
                }

                // Clocking method and location for bindClockingMethod.
                ltr.chartType = ltr.detailTwelve;
                ltr.dataSource = ltr.detailThirteen;
                ltr.isHighlighted = true;

                //Date
                if (!ltr.detailFour.isEmpty()) {
                    String findDate = ltr.detailFour;
                    // The server's current date is expected as yyyy-MM-dd, matching the format
                    // below. If the setting is missing or does not parse, the calendar keeps the
                    // device's current time and "yesterday" is counted from that.
                    String TodayDate = prefs.getString("currentserverdate", "");
                    String YesterdayDate;
                    String temp_endDate = "";
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar c = Calendar.getInstance();

                    try {
                        c.setTime(format.parse(TodayDate));
                    } catch (ParseException e) {
                        e.getLocalizedMessage();
                    }

                    // Subtracting one day rolls back across months and years, so the first of a
                    // month gives the last day of the previous month.
                    c.add(Calendar.DAY_OF_MONTH, -1);
                    YesterdayDate = format.format(c.getTime());

                    // Matching is plain text comparison on yyyy-MM-dd strings. A match with today
                    // or yesterday gives the localized label; any other date gives dateHelper's
                    // slash date with its true flag.
                    if (findDate.equalsIgnoreCase(TodayDate)) {
                        temp_endDate = todayLabel;
                    } else if (findDate.equalsIgnoreCase(YesterdayDate)) {
                        temp_endDate = yesterdayLabel;
                    } else {
                        temp_endDate = dateHelper.getSlashDate(ltr.detailFour, "yyyy-MM-dd", true);
                    }

                    // endDate takes the relative label, while ownerName always takes the slash
                    // date with the false flag.
                    ltr.endDate = temp_endDate;
                    ltr.ownerName = dateHelper.getSlashDate(ltr.detailFour, "yyyy-MM-dd", false);

                } else {
                    // With no date, ownerName is cleared but endDate keeps its earlier value.
                    ltr.ownerName = "";
                }

                ltr.iconName = ltr.trendText;
                break;

            // Serial 1 is case 0 plus the formatted time. For the second guide page, "09:11" is
            // reformatted and trendText becomes that time in red, a line break, then "(11 " plus
            // the minute label and ")" in small red italics. With no time the note is dropped and
            // trendText is empty.
            case 1:
                ltr.footerText = ltr.detailTwo;
                ltr.valueText = ltr.detailThree;
                ltr.unitText = ltr.detailOne;

                if (!ltr.detailFive.equals("null") && !ltr.detailFive.isEmpty()) {
                    // The same short-time reformatting as in case 4.
                    if (ltr.detailFive.length() <= 5) {
                        String[] timeArray = dateHelper.formatTime(ltr.detailFive, "HH:mm", false);
                        ltr.detailFive = "";
                        ltr.detailFive += timeArray[0];
                        if (!timeArray[1].isEmpty()) {
                            ltr.detailFive += " " + timeArray[1];
                        }
                    }
                    ltr.trendText = "<font color='red'>" + ltr.detailFive + "</font>" +
                            "<br><small><i><font color='red'>(" + ltr.detailFortyOne + ")</font></i></small>";
                } else {
                    ltr.trendText = "";
                }

                // The clocking fields, highlight flag and date labelling below repeat case 0
                // exactly.
                ltr.chartType = ltr.detailTwelve;
                ltr.dataSource = ltr.detailThirteen;
                ltr.isHighlighted = true;

                //Date
                if (!ltr.detailFour.isEmpty()) {
                    String findDate = ltr.detailFour;
                    // Same server-date lookup as case 0, with the same fallback to the device
                    // clock when parsing fails.
                    String TodayDate = prefs.getString("currentserverdate", "");
                    String YesterdayDate;
                    String temp_endDate = "";
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar c = Calendar.getInstance();

                    try {
                        c.setTime(format.parse(TodayDate));
                    } catch (ParseException e) {
                        e.getLocalizedMessage();
                    }

                    // Rolls back one calendar day, across month ends as well.
                    c.add(Calendar.DAY_OF_MONTH, -1);
                    YesterdayDate = format.format(c.getTime());

                    // Same three-way choice as case 0: today label, yesterday label, or slash
                    // date.
                    if (findDate.equalsIgnoreCase(TodayDate)) {
                        temp_endDate = todayLabel;
                    } else if (findDate.equalsIgnoreCase(YesterdayDate)) {
                        temp_endDate = yesterdayLabel;
                    } else {
                        temp_endDate = dateHelper.getSlashDate(ltr.detailFour, "yyyy-MM-dd", true);
                    }

                    // Relative label to endDate, slash date to ownerName, as in case 0.
                    ltr.endDate = temp_endDate;
                    ltr.ownerName = dateHelper.getSlashDate(ltr.detailFour, "yyyy-MM-dd", false);

                } else {
                    ltr.ownerName = "";
                }

                // The user-layout builder shows iconName as HTML, so the red markup from above is
                // what appears.
                ltr.iconName = ltr.trendText;
                break;
        }

        // Always holds exactly this one record, so each builder below runs once.
        a_records.add(ltr);

        // The guide pages pass "True" for serial 1, which goes to addUserRecord, and "False" for
        // serial 4, which goes to addAdminRecord.
        if (isAdmin.equalsIgnoreCase("False")) {
            for (int i = 0; i < a_records.size(); i++) {
                addAdminRecord(a_records.get(i), serial, root);
            }
        } else {
            for (int i = 0; i < a_records.size(); i++) {
                addUserRecord(a_records.get(i), serial, root);
            }
        }
    }

    /**
     * Fills the clocking-method row: hides it for an empty, "null", "error" or "None" method;
     * otherwise sets an icon and a location text. The text becomes a blue map link only when a
     * location-style text is shown and both coordinates are present. Every string argument must be
     * non-null, since each one is dereferenced.
     */
    private void bindClockingMethod(LinearLayout llclockingMethod, ImageView iv_clockingType,
                                    TextView tv_clockingTitle, String clocking_method,
                                    final String clocking_location,
                                    final String latitude, final String longitude) {

        // All four checks ignore case, so "NULL" or "none" also hide the row.
        if (clocking_method.isEmpty() || clocking_method.equalsIgnoreCase("null")|| clocking_method.equalsIgnoreCase("error") ||
                clocking_method.equalsIgnoreCase("None")) {

            llclockingMethod.setVisibility(View.GONE);
        } else {
            llclockingMethod.setVisibility(View.VISIBLE);

            // Icons are matched case-insensitively; any other value, "web" included, falls to the
            // web icon. The sample's "Terminal" gets the terminal icon.
            if (clocking_method.equalsIgnoreCase("supervisor")) {
                iv_clockingType.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_supv));

            } else if (clocking_method.equalsIgnoreCase("terminal")) {
                iv_clockingType.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_terminal));

            } else if (clocking_method.equalsIgnoreCase("gps")) {
                iv_clockingType.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_mobile));

            } else if (clocking_method.equalsIgnoreCase("beacon")) {
                iv_clockingType.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_beacon));

            } else if (clocking_method.equalsIgnoreCase("nfc")) {
                iv_clockingType.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_nfc));

            } else if (clocking_method.equalsIgnoreCase("wifi")) {
                iv_clockingType.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_wifi));

            } else if (clocking_method.equalsIgnoreCase("access")) {
                iv_clockingType.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_access));
            } else if (clocking_method.equalsIgnoreCase("qfmaster")) {
                iv_clockingType.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_qfmaster));
            }

            else {
                iv_clockingType.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_web));
            }

            // Each bind starts as plain grey, non-clickable text; only the coordinate check below
            // switches it to a clickable blue link.
            tv_clockingTitle.setClickable(false);
            tv_clockingTitle.setTextColor(context.getResources().getColor(R.color.text_grey_light));

            // Methods other than web and terminal that have no location show the "geolocation not
            // available" text and skip the coordinate check, so no map link is attached. For
            // example "gps" with an empty location shows that message.
            if (!clocking_method.equalsIgnoreCase("web") && !clocking_method.equalsIgnoreCase("terminal") && !clocking_method.equalsIgnoreCase("None")
                    && (clocking_location.isEmpty() || clocking_location.equalsIgnoreCase("null"))) {
                tv_clockingTitle.setText(languagePrefs.getString("geolocation_na_msg", context.getResources().getString(R.string.geolocation_na_msg)));
            } else {
                // Order of preference: the location text, then the localized web-clocking label
                // for "web", else blank. The sample's "Glass Exit (61)" is shown as it is.
                if (!clocking_location.isEmpty() && !clocking_location.equalsIgnoreCase("null")) {
                    tv_clockingTitle.setText(clocking_location);
                } else if (clocking_method.equalsIgnoreCase("web")) {
                    tv_clockingTitle.setText(languagePrefs.getString("webclocking", context.getResources().getString(R.string.webclocking)));
                } else {
                    tv_clockingTitle.setText("");
                }

                // Both latitude and longitude must be non-empty and not "null". The sample pages
                // pass empty strings, so their titles stay grey and unclickable.
                if (!latitude.isEmpty() && !latitude.equalsIgnoreCase("null")) {
                    if (!longitude.isEmpty() && !longitude.equalsIgnoreCase("null")) {
                        tv_clockingTitle.setClickable(true);
                        tv_clockingTitle.setTextColor(context.getResources().getColor(R.color.user_blue));

                        tv_clockingTitle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Builds a geo URI whose query holds "latitude,longitude", so map
                                // apps open a search at that point.
                                Intent intent=new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("geo:0,0?q="+latitude+","+longitude));
                                // A new-task flag is needed to start an activity from a context
                                // that is not an Activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                // When no installed app handles the geo intent, a localized error
                                // dialog appears instead of calling startActivity, which would
                                // throw ActivityNotFoundException.
                                if (context.getPackageManager().resolveActivity(intent, 0) == null) {

                                    messageDialog = new DialogHelper(context);
                                    messageDialog.showConfirmDialog(languagePrefs.getString("error", context.getResources().getString(R.string.error)),
                                            languagePrefs.getString("nomapapp", context.getResources().getString(R.string.nomapapp)),
                                            messageDialog.TYPE_KEY,
                                            new DialogHelper.ConfirmListener() {
                                                @Override
                                                public void onConfirm() {
                                                    messageDialog.dismiss();
                                                }
                                            });

                                } else {
                                    context.startActivity(intent);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Turns a sample value into display text. "time" runs dateHelper.formatTime on an HH:mm value
     * and joins the time with its non-empty suffix. "date" turns a "yyyy-MM-dd HH:mm" value into a
     * slash date plus a localized short weekday. Any other format, or any exception in the date
     * branch, returns val as it was given.
     */
    private String formatTime(String val, String format) {
        if (format.equalsIgnoreCase("time")) {
            String[] date = dateHelper.formatTime(val, "HH:mm", false);
            val = date[0];
            if (!date[1].isEmpty()) {
                val = val + " " + date[1];
            }
        } else if (format.equalsIgnoreCase("date")) {
            try {
                // DateFormat.parse(String) does not have to use the whole text, so a value with
                // seconds appended parses up to the minutes and ignores the rest.
                SimpleDateFormat initial_format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date inputDate = initial_format.parse(val);
                SimpleDateFormat server_date_format = new SimpleDateFormat(datePattern);
                // Formatting with datePattern and parsing it back gives minute precision. Under
                // either pattern the first ten characters of the formatted text are the dd/MM/yyyy
                // part that substring keeps.
                Date selDate = server_date_format.parse(server_date_format.format(inputDate));

                Calendar cal = Calendar.getInstance();
                cal.setTime(selDate);
                String selDateStr = server_date_format.format(cal.getTime()).substring(0, 10);

                String date = "";
                if (date == "") {
                    date = selDateStr;
                }

                // The dd/MM/yyyy text is reformatted by dateHelper; its false flag matches the one
                // that gives ownerName in showRecords.
                String s_date = dateHelper.getSlashDate(date, "dd/MM/yyyy", false);
                // "EE" uses Locale.US, so the English name goes through
                // dateHelper.localizeName.
                SimpleDateFormat simpl = new SimpleDateFormat("EE", Locale.US);
                String dayName = simpl.format(selDate);
                dayName = dateHelper.localizeName(dayName);
                // Result shape: the slash date, a comma and space, then the localized weekday
                // name.
                val = s_date + ", " + dayName;

            } catch (Exception ex) {
                ex.getLocalizedMessage();
            }
        }
        return val;
    }
    /**
     * Must run before any page is built, since it assigns every preference, helper, pattern, label
     * and message that the adapters and showRecords read. It then builds a new themed dialog
     * holding the pager and indicator, shows it and sizes its window.
     */
    public void showGuideDialog() {
        prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        languagePrefs = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);

        dateHelper = new LocalizedDateFormatter(context);

        // A missing "time" setting defaults to "false", which selects the 12-hour pattern with an
        // AM/PM marker; any other value gives 24-hour time.
        if (prefs.getString("time","false").equalsIgnoreCase("false")) {
            datePattern = "dd/MM/yyyy hh:mm aa";
        }else{
            datePattern = "dd/MM/yyyy HH:mm";
        }

        // Only the today, yesterday, Wednesday and Thursday labels are kept in fields; the guide's
        // sample timestamps use just these four.
        todayLabel = languagePrefs.getString("today", context.getResources().getString(R.string.today));
        yesterdayLabel = languagePrefs.getString("yesterday", context.getResources().getString(R.string.yesterday));
        languagePrefs.getString("sun", context.getResources().getString(R.string.sun));
        languagePrefs.getString("mon", context.getResources().getString(R.string.mon));
        languagePrefs.getString("tue", context.getResources().getString(R.string.tue));
        wedLabel = languagePrefs.getString("wed", context.getResources().getString(R.string.wed));
        thuLabel = languagePrefs.getString("thu", context.getResources().getString(R.string.thu));
        languagePrefs.getString("fri", context.getResources().getString(R.string.fri));
        languagePrefs.getString("sat", context.getResources().getString(R.string.sat));

        // Each message prefers the languagePrefs entry and falls back to the bundled string
        // resource with the same name.
        clockedInMessage = languagePrefs.getString("sample_clockedInMessage", context.getResources().getString(R.string.sample_clockedInMessage));
        notClockedInMessage = languagePrefs.getString("sample_havenotClockedInMsg", context.getResources().getString(R.string.sample_havenotClockedInMsg));
        leftEarlyMessage = languagePrefs.getString("sample_leftEarlyOn", context.getResources().getString(R.string.sample_leftEarlyOn));
        shortHourMessage = languagePrefs.getString("sample_ShortWorkingHr", context.getResources().getString(R.string.sample_ShortWorkingHr));
        reminderMessage = languagePrefs.getString("sample_friendlyReminder", context.getResources().getString(R.string.sample_friendlyReminder));
        lateMessage = languagePrefs.getString("sample_lateforworktodayMsg", context.getResources().getString(R.string.sample_lateforworktodayMsg));
        leftEarlyNotice = languagePrefs.getString("sample_leftWorkEarlyMsg", context.getResources().getString(R.string.sample_leftWorkEarlyMsg));
        absentMessage = languagePrefs.getString("sample_absentFromWorkMsg", context.getResources().getString(R.string.sample_absentFromWorkMsg));

        // The language defaults to "en", which is treated as left-to-right.
        String language = prefs.getString("language", "en");

        if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
            isRtl = true;
        }

        // A separate Dialog with the device-default min-width dialog theme and no title bar; this
        // instance's own window is not used for display.
        final Dialog d = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_examplenotification, null);
        d.setContentView(layout);
        // Both a tap outside and the close icon dismiss the dialog.
        d.setCanceledOnTouchOutside(true);
        TextView tv_title = (TextView) d.findViewById(R.id.tv_title);
        tv_title.setText(languagePrefs.getString("notification", context.getResources().getString(R.string.notification)));
        ImageView iv_close = (ImageView) d.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        // The pager view must exist before an adapter is set, since the first guide page's click
        // listener reads guidePager.
        guidePager = (GuideViewPager) d.findViewById(R.id.pager_guide);

        // Admins see only the sample notification list; other users get the full guide, which
        // links the list to the detail samples.
        if(isAdmin) {
            SampleListPagerAdapter pagerAdapter = new SampleListPagerAdapter(context);
            guidePager.setAdapter(pagerAdapter);
        }else{
            guideAdapter = new GuidePagerAdapter(context);
            guidePager.setAdapter(guideAdapter);
        }

        pageIndicator = (CirclePageIndicator) d.findViewById(R.id.indicator);
        pageIndicator.setVisibility(View.VISIBLE);
        // The indicator draws one circle per adapter page, grey for pages and blue for the current
        // one.
        pageIndicator.setViewPager(guidePager);
        pageIndicator.setPageColor(Color.parseColor("#bfbfbf"));
        pageIndicator.setFillColor(Color.parseColor("#3f91bf"));

        // Swiping must be switched on explicitly on this custom pager.
        guidePager.setPagingEnabled(true);

        d.show();

        // Background and size are applied to the shown window. The size is 90% of the full screen
        // from system display metrics, so a 1080x1920 screen gives 972x1728.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        double width = Resources.getSystem().getDisplayMetrics().widthPixels;
        double height = Resources.getSystem().getDisplayMetrics().heightPixels;
        d.getWindow().setLayout((int) (width * .9), (int) (height * .9));
    }

    /**
     * Serves one page per GuidePage2 value and chooses the content by each page's title resource.
     * The "first" page is a fake notification list; "second", "third" and "forth" each build a
     * monitoring-detail sample through showRecords. A page with any other title is shown as its
     * inflated layout only.
     */
    class GuidePagerAdapter extends PagerAdapter {

        private Context context;
        /**
         * Position last made primary; -1 means none yet, so the first call always records a
         * position.
         */
        private int selectedPage = -1;

        public GuidePagerAdapter(Context context) {
            this.context = context;
        }

        /**
         * The number of views to display in the ViewPager.
         */
        @Override
        public int getCount() {
            // The page count follows the enum, so adding a GuidePage2 value adds a page, which
            // stays blank unless a branch below handles its title.
            return com.pelvedor.timetecandroid.object.GuidePage2.values().length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position must be within the enum range, or values()[position] throws.
            com.pelvedor.timetecandroid.object.GuidePage2 page = com.pelvedor.timetecandroid.object.GuidePage2.values()[position];
            return context.getString(page.getTitleRes());
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's root view doubles as its key object, which is what instantiateItem
            // returns.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            com.pelvedor.timetecandroid.object.GuidePage2 page = com.pelvedor.timetecandroid.object.GuidePage2.values()[position];
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated against the container for layout parameters but not attached; it is added
            // explicitly just before returning.
            ViewGroup layout = (ViewGroup) inflater.inflate(page.getLayoutRes(), container, false);

            // The sample list is disabled, and its search box is disabled and typed as TYPE_NULL
            // so it takes no keyboard input. The item listener moves the pager to the second page.
            if (page.getTitleRes() == R.string.first) {
                ListView lv_notificationList = (ListView) layout.findViewById(R.id.lv_notificationList);
                lv_notificationList.setEnabled(false);
                lv_notificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        guidePager.setCurrentItem(1);
                    }
                });

                SearchView sv_notification = (SearchView) layout.findViewById(R.id.sv_notification);
                sv_notification.setEnabled(false);
                sv_notification.setInputType(0);

                // Seven sample items: two under today's Thursday label, then five under
                // yesterday's Wednesday label, added in the order they appear in the list.
                ArrayList<NotificationItem> ltrNotificationItemItems = new ArrayList<NotificationItem>();
                //Start 1
                NotificationItem ltrNotificationItem = new NotificationItem();
                ltrNotificationItem.displayType = languagePrefs.getString("monitoring_clocking", context.getResources().getString(R.string.monitoring_clocking));
                // The "%@" slot in the clocked-in template becomes the formatted "9:10".
                ltrNotificationItem.message = clockedInMessage.replace("%@", formatTime("9:10", "time"));
                ltrNotificationItem.names = "";
                // createDateTime joins the day label, the weekday label and the formatted time, for
                // example todayLabel + ", " + thuLabel + " " + "9:02" formatted.
                ltrNotificationItem.createDateTime = todayLabel + ", " + thuLabel + " " + formatTime("9:02", "time");
                // type, messageGroup, isUser and viewed take the same values on every sample item;
                // NotificationListAdapter interprets them.
                ltrNotificationItem.type = "4";
                ltrNotificationItem.messageGroup = "2";
                ltrNotificationItem.isUser = "True";
                ltrNotificationItem.senderName = "";
                ltrNotificationItem.viewed = "1";
                ltrNotificationItemItems.add(ltrNotificationItem);

                NotificationItem ltrNotificationItem2 = new NotificationItem();
                ltrNotificationItem2.displayType = languagePrefs.getString("monitoring_clocking", context.getResources().getString(R.string.monitoring_clocking));
                ltrNotificationItem2.message = notClockedInMessage;
                ltrNotificationItem2.names = "";
                ltrNotificationItem2.createDateTime = todayLabel + ", " + thuLabel + " " + formatTime("9:01", "time");
                ltrNotificationItem2.type = "4";
                ltrNotificationItem2.messageGroup = "2";
                ltrNotificationItem2.isUser = "True";
                ltrNotificationItem2.senderName = "";
                ltrNotificationItem2.viewed = "1";
                ltrNotificationItemItems.add(ltrNotificationItem2);
                //End 1

                //Start 2
                NotificationItem ltrNotificationItem3_2 = new NotificationItem();
                ltrNotificationItem3_2.displayType = languagePrefs.getString("earlyout", context.getResources().getString(R.string.earlyout));
                // Here the slot takes a date-style value: the slash date, a comma and the weekday
                // name from formatTime's "date" branch.
                ltrNotificationItem3_2.message = leftEarlyMessage.replace("%@", formatTime("2019-05-01 17:41:14", "date"));
                ltrNotificationItem3_2.names = "";
                ltrNotificationItem3_2.createDateTime = yesterdayLabel + ", " + wedLabel + " " + formatTime("18:15", "time");
                ltrNotificationItem3_2.type = "4";
                ltrNotificationItem3_2.messageGroup = "2";
                ltrNotificationItem3_2.isUser = "True";
                ltrNotificationItem3_2.senderName = "";
                ltrNotificationItem3_2.viewed = "1";
                ltrNotificationItemItems.add(ltrNotificationItem3_2);
                //End 2

                //Start 3

                NotificationItem ltrNotificationItem3 = new NotificationItem();
                ltrNotificationItem3.displayType = languagePrefs.getString("monitoring_clocking", context.getResources().getString(R.string.monitoring_clocking));
                ltrNotificationItem3.message = clockedInMessage.replace("%@", formatTime("9:05", "time"));
                ltrNotificationItem3.names = "";
                ltrNotificationItem3.createDateTime = yesterdayLabel + ", " + wedLabel + " " + formatTime("9:06", "time");
                ltrNotificationItem3.type = "4";
                ltrNotificationItem3.messageGroup = "2";
                ltrNotificationItem3.isUser = "True";
                ltrNotificationItem3.senderName = "";
                ltrNotificationItem3.viewed = "1";
                ltrNotificationItemItems.add(ltrNotificationItem3);

                NotificationItem ltrNotificationItem4 = new NotificationItem();
                ltrNotificationItem4.displayType = languagePrefs.getString("monitoring_clocking", context.getResources().getString(R.string.monitoring_clocking));
                ltrNotificationItem4.message = notClockedInMessage;
                ltrNotificationItem4.names = "";
                ltrNotificationItem4.createDateTime = yesterdayLabel + ", " + wedLabel + " " + formatTime("9:01", "time");
                ltrNotificationItem4.type = "4";
                ltrNotificationItem4.messageGroup = "2";
                ltrNotificationItem4.isUser = "True";
                ltrNotificationItem4.senderName = "";
                ltrNotificationItem4.viewed = "1";
                ltrNotificationItemItems.add(ltrNotificationItem4);

                NotificationItem ltrNotificationItem3_3 = new NotificationItem();
                // A short-hour sample is the third item under yesterday's Wednesday label, filled
                // the same way as the early-out one.
                ltrNotificationItem3_3.displayType = languagePrefs.getString("shorthour", context.getResources().getString(R.string.shorthour));
                ltrNotificationItem3_3.message = shortHourMessage.replace("%@", formatTime("2019-04-01 17:41:14", "date"));
                ltrNotificationItem3_3.names = "";
                ltrNotificationItem3_3.createDateTime = yesterdayLabel + ", " + wedLabel + " " + formatTime("9:01", "time");
                ltrNotificationItem3_3.type = "4";
                ltrNotificationItem3_3.messageGroup = "2";
                ltrNotificationItem3_3.isUser = "True";
                ltrNotificationItem3_3.senderName = "";
                ltrNotificationItem3_3.viewed = "1";
                ltrNotificationItemItems.add(ltrNotificationItem3_3);

                NotificationItem ltrNotificationItem5 = new NotificationItem();
                ltrNotificationItem5.displayType = languagePrefs.getString("monitoring_clocking", context.getResources().getString(R.string.monitoring_clocking));
                ltrNotificationItem5.message = clockedInMessage.replace("%@", formatTime("8:50", "time"));
                ltrNotificationItem5.names = "";
                ltrNotificationItem5.createDateTime = yesterdayLabel + ", " + wedLabel + " " + formatTime("8:51", "time");
                ltrNotificationItem5.type = "4";
                ltrNotificationItem5.messageGroup = "2";
                ltrNotificationItem5.isUser = "True";
                ltrNotificationItem5.senderName = "";
                ltrNotificationItem5.viewed = "1";
                ltrNotificationItemItems.add(ltrNotificationItem5);

                //End 3

                BaseAdapter adt_notification = new NotificationListAdapter(context, ltrNotificationItemItems, isRtl, true);
                // The adapter also takes the RTL flag and a boolean true; the list is rebuilt each
                // time the page is instantiated.
                lv_notificationList.setAdapter(adt_notification);
                adt_notification.notifyDataSetChanged();

            } else if (page.getTitleRes() == R.string.second) {

                // Late-clocking sample: header, timestamp, HTML message with the reminder text two
                // line breaks below, and one detail row.
                TextView tv_monitoringdetail_header = (TextView) layout.findViewById(R.id.tv_monitoringdetail_header);
                TextView tv_monitoringdetail_datetime = (TextView) layout.findViewById(R.id.tv_monitoringdetail_datetime);
                TextView tv_monitoring_message = (TextView) layout.findViewById(R.id.tv_monitoring_message);

                LinearLayout ll_monitoringlistdetails = (LinearLayout) layout.findViewById(R.id.ll_monitoringlistdetails);

                tv_monitoringdetail_header.setText(languagePrefs.getString("monitoring_clocking", context.getResources().getString(R.string.monitoring_clocking)));
                tv_monitoringdetail_datetime.setText(todayLabel + ", " + thuLabel + " " + formatTime("9:00", "time"));
                // Html.fromHtml renders the "<br><br>" as a blank line between the two messages.
                tv_monitoring_message.setText(Html.fromHtml(lateMessage + "<br><br>" + reminderMessage));

                // Only the fields that showRecords reads for serial 1 are filled; coordinates are
                // empty strings, so no map link appears.
                DashboardRecord ltrclock = new DashboardRecord();
                ltrclock.detailThree = "1002";
                ltrclock.detailOne = "Jane Doe";
                ltrclock.detailFive = "09:11";
                ltrclock.detailFour = "2018-09-06";
                ltrclock.detailFifteen = "";
                ltrclock.detailFourteen = "";

                ltrclock.detailTwelve = "Terminal";
                ltrclock.detailThirteen = "Glass Exit (61)";

                ltrclock.detailFortyOne = "11 " + languagePrefs.getString("minute", context.getResources().getString(R.string.minute));

                // Serial 1 with "True" goes to addUserRecord's default layout. The left side shows
                // the slash date of detailFour; the right side shows the red time and the "(11
                // minute)" note.
                showRecords(ltrclock, 1, "True", ll_monitoringlistdetails);

            } else if (page.getTitleRes() == R.string.third) {

                // Absent sample: shows the last-clocking heading and a serial 4 record, so it uses
                // the last-clocking time layout.
                TextView tv_monitoringdetail_header = (TextView) layout.findViewById(R.id.tv_monitoringdetail_header);
                TextView tv_monitoringdetail_datetime = (TextView) layout.findViewById(R.id.tv_monitoringdetail_datetime);
                TextView tv_monitoring_message = (TextView) layout.findViewById(R.id.tv_monitoring_message);

                LinearLayout ll_monitoringlistdetails = (LinearLayout) layout.findViewById(R.id.ll_monitoringlistdetails);
                LinearLayout ll_lastclockingtitle = (LinearLayout) layout.findViewById(R.id.ll_lastclockingtitle);
                TextView tv_lastclocking = (TextView) layout.findViewById(R.id.tv_lastclocking);

                ll_lastclockingtitle.setVisibility(View.VISIBLE);
                tv_lastclocking.setText(languagePrefs.getString("lastclocking", context.getResources().getString(R.string.lastclocking)));

                tv_monitoringdetail_header.setText(languagePrefs.getString("absent", context.getResources().getString(R.string.absent)));
                tv_monitoringdetail_datetime.setText(todayLabel + ", " + thuLabel + " " + formatTime("9:00", "time"));
                tv_monitoring_message.setText(Html.fromHtml(absentMessage + "<br><br>" + reminderMessage));

                DashboardRecord ltrclock = new DashboardRecord();
                ltrclock.detailThree = "1002";
                ltrclock.detailOne = "Jane Doe";
                ltrclock.detailFive = "13:10";
                // Since case 4 copies the date without formatting, the row shows yesterday's label
                // itself.
                ltrclock.detailFour = yesterdayLabel;
                ltrclock.detailFifteen = "";
                ltrclock.detailFourteen = "";

                ltrclock.detailTwelve = "Terminal";
                ltrclock.detailThirteen = "Glass Exit (61)";

                ltrclock.detailFortyOne = "11 " + languagePrefs.getString("minute", context.getResources().getString(R.string.minute));

                // Serial 4 with "False" goes to addAdminRecord. "13:10" is reformatted as the time
                // next to yesterday's label, and "Terminal" with "Glass Exit (61)" gives the
                // terminal icon and grey location text.
                showRecords(ltrclock, 4, "False", ll_monitoringlistdetails);

            } else if (page.getTitleRes() == R.string.forth) {

                // Early-out sample: the same record shape and serial 1 path as the second page,
                // with a 17:49 time and the left-early notice.
                TextView tv_monitoringdetail_header = (TextView) layout.findViewById(R.id.tv_monitoringdetail_header);
                TextView tv_monitoringdetail_datetime = (TextView) layout.findViewById(R.id.tv_monitoringdetail_datetime);
                LinearLayout ll_monitoringlistdetails = (LinearLayout) layout.findViewById(R.id.ll_monitoringlistdetails);
                TextView tv_monitoring_message = (TextView) layout.findViewById(R.id.tv_monitoring_message);

                tv_monitoringdetail_header.setText(languagePrefs.getString("earlyout", context.getResources().getString(R.string.earlyout)));
                tv_monitoringdetail_datetime.setText(todayLabel + ", " + thuLabel + " " + formatTime("9:00", "time"));
                tv_monitoring_message.setText(Html.fromHtml(leftEarlyNotice + "<br><br>" + reminderMessage));

                DashboardRecord ltrclock = new DashboardRecord();
                ltrclock.detailThree = "1002";
                ltrclock.detailOne = "Jane Doe";
                ltrclock.detailFive = "17:49";
                ltrclock.detailFour = "2018-09-06";
                ltrclock.detailFifteen = "";
                ltrclock.detailFourteen = "";

                ltrclock.detailTwelve = "Terminal";
                ltrclock.detailThirteen = "Glass Exit (61)";

                ltrclock.detailFortyOne = "11 " + languagePrefs.getString("minute", context.getResources().getString(R.string.minute));

                // Same user default layout as the second page: the slash date on the left and the
                // red time with its note on the right.
                showRecords(ltrclock, 1, "True", ll_monitoringlistdetails);
            }

            // The view is attached here because inflate was called with attachToRoot false.
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            // Removes the page root that instantiateItem added and returned.
            container.removeView((View) view);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Updates selectedPage only when the primary position changes and the page object is
            // present.
            if (position != selectedPage) {
                View mCurrentView = (View) object;
                GuideViewPager pager = (GuideViewPager) container;
                if (mCurrentView != null) {
                    selectedPage = position;
                }
            }
        }
    }
    /**
     * Admin counterpart of GuidePagerAdapter, driven by SampleListPage. Only a page titled "first"
     * gets content, the same seven sample notifications as the guide list but without the
     * item-click jump; other pages keep their inflated layout.
     */
    class SampleListPagerAdapter extends PagerAdapter {

        private Context context;
        private int selectedPage = -1;

        public SampleListPagerAdapter(Context context) {
            this.context = context;
        }

        /**
         * The number of views to display in the ViewPager.
         */
        @Override
        public int getCount() {
            // Page count follows the SampleListPage enum.
            return com.pelvedor.timetecandroid.object.SampleListPage.values().length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position must be within the enum range, or values()[position] throws.
            com.pelvedor.timetecandroid.object.SampleListPage page = com.pelvedor.timetecandroid.object.SampleListPage.values()[position];
            return context.getString(page.getTitleRes());
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Page root views are their own key objects, as in GuidePagerAdapter.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            com.pelvedor.timetecandroid.object.SampleListPage page = com.pelvedor.timetecandroid.object.SampleListPage.values()[position];
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated unattached; container.addView below attaches it.
            ViewGroup layout = (ViewGroup) inflater.inflate(page.getLayoutRes(), container, false);

            if (page.getTitleRes() == R.string.first) {
                ListView lv_notificationList = (ListView) layout.findViewById(R.id.lv_notificationList);
                // The list is disabled and has no item listener, so tapping a sample does nothing
                // on the admin pager.
                lv_notificationList.setEnabled(false);

                SearchView sv_notification = (SearchView) layout.findViewById(R.id.sv_notification);
                sv_notification.setEnabled(false);
                // Input type 0 (TYPE_NULL) keeps the keyboard from accepting text in the disabled
                // search box.
                sv_notification.setInputType(0);

                // Same seven items and order as the guide list: two labelled today, then five
                // labelled yesterday.
                ArrayList<NotificationItem> ltrNotificationItemItems = new ArrayList<NotificationItem>();
                //Start 1
                NotificationItem ltrNotificationItem = new NotificationItem();
                ltrNotificationItem.displayType = languagePrefs.getString("monitoring_clocking", context.getResources().getString(R.string.monitoring_clocking));
                ltrNotificationItem.message = clockedInMessage.replace("%@", formatTime("9:10", "time"));
                ltrNotificationItem.names = "";
                ltrNotificationItem.createDateTime = todayLabel + ", " + thuLabel + " " + formatTime("9:02", "time");
                ltrNotificationItem.type = "4";
                ltrNotificationItem.messageGroup = "2";
                ltrNotificationItem.isUser = "True";
                ltrNotificationItem.senderName = "";
                ltrNotificationItem.viewed = "1";
                ltrNotificationItemItems.add(ltrNotificationItem);

                NotificationItem ltrNotificationItem2 = new NotificationItem();
                ltrNotificationItem2.displayType = languagePrefs.getString("monitoring_clocking", context.getResources().getString(R.string.monitoring_clocking));
                ltrNotificationItem2.message = notClockedInMessage;
                ltrNotificationItem2.names = "";
                ltrNotificationItem2.createDateTime = todayLabel + ", " + thuLabel + " " + formatTime("9:01", "time");
                ltrNotificationItem2.type = "4";
                ltrNotificationItem2.messageGroup = "2";
                ltrNotificationItem2.isUser = "True";
                ltrNotificationItem2.senderName = "";
                ltrNotificationItem2.viewed = "1";
                ltrNotificationItemItems.add(ltrNotificationItem2);
                //End 1

                //Start 2
                NotificationItem ltrNotificationItem3_2 = new NotificationItem();
                ltrNotificationItem3_2.displayType = languagePrefs.getString("earlyout", context.getResources().getString(R.string.earlyout));
                ltrNotificationItem3_2.message = leftEarlyMessage.replace("%@", formatTime("2019-05-01 17:41:14", "date"));
                ltrNotificationItem3_2.names = "";
                ltrNotificationItem3_2.createDateTime = yesterdayLabel + ", " + wedLabel + " " + formatTime("18:15", "time");
                ltrNotificationItem3_2.type = "4";
                ltrNotificationItem3_2.messageGroup = "2";
                ltrNotificationItem3_2.isUser = "True";
                ltrNotificationItem3_2.senderName = "";
                ltrNotificationItem3_2.viewed = "1";
                ltrNotificationItemItems.add(ltrNotificationItem3_2);
                //End 2

                //Start 3

                NotificationItem ltrNotificationItem3 = new NotificationItem();
                ltrNotificationItem3.displayType = languagePrefs.getString("monitoring_clocking", context.getResources().getString(R.string.monitoring_clocking));
                ltrNotificationItem3.message = clockedInMessage.replace("%@", formatTime("9:05", "time"));
                ltrNotificationItem3.names = "";
                ltrNotificationItem3.createDateTime = yesterdayLabel + ", " + wedLabel + " " + formatTime("9:06", "time");
                ltrNotificationItem3.type = "4";
                ltrNotificationItem3.messageGroup = "2";
                ltrNotificationItem3.isUser = "True";
                ltrNotificationItem3.senderName = "";
                ltrNotificationItem3.viewed = "1";
                ltrNotificationItemItems.add(ltrNotificationItem3);

                NotificationItem ltrNotificationItem4 = new NotificationItem();
                ltrNotificationItem4.displayType = languagePrefs.getString("monitoring_clocking", context.getResources().getString(R.string.monitoring_clocking));
                ltrNotificationItem4.message = notClockedInMessage;
                ltrNotificationItem4.names = "";
                ltrNotificationItem4.createDateTime = yesterdayLabel + ", " + wedLabel + " " + formatTime("9:01", "time");
                ltrNotificationItem4.type = "4";
                ltrNotificationItem4.messageGroup = "2";
                ltrNotificationItem4.isUser = "True";
                ltrNotificationItem4.senderName = "";
                ltrNotificationItem4.viewed = "1";
                ltrNotificationItemItems.add(ltrNotificationItem4);

                NotificationItem ltrNotificationItem3_3 = new NotificationItem();
                ltrNotificationItem3_3.displayType = languagePrefs.getString("shorthour", context.getResources().getString(R.string.shorthour));
                ltrNotificationItem3_3.message = shortHourMessage.replace("%@", formatTime("2019-04-01 17:41:14", "date"));
                ltrNotificationItem3_3.names = "";
                ltrNotificationItem3_3.createDateTime = yesterdayLabel + ", " + wedLabel + " " + formatTime("9:01", "time");
                ltrNotificationItem3_3.type = "4";
                ltrNotificationItem3_3.messageGroup = "2";
                ltrNotificationItem3_3.isUser = "True";
                ltrNotificationItem3_3.senderName = "";
                ltrNotificationItem3_3.viewed = "1";
                ltrNotificationItemItems.add(ltrNotificationItem3_3);

                NotificationItem ltrNotificationItem5 = new NotificationItem();
                ltrNotificationItem5.displayType = languagePrefs.getString("monitoring_clocking", context.getResources().getString(R.string.monitoring_clocking));
                ltrNotificationItem5.message = clockedInMessage.replace("%@", formatTime("8:50", "time"));
                ltrNotificationItem5.names = "";
                ltrNotificationItem5.createDateTime = yesterdayLabel + ", " + wedLabel + " " + formatTime("8:51", "time");
                ltrNotificationItem5.type = "4";
                ltrNotificationItem5.messageGroup = "2";
                ltrNotificationItem5.isUser = "True";
                ltrNotificationItem5.senderName = "";
                ltrNotificationItem5.viewed = "1";
                ltrNotificationItemItems.add(ltrNotificationItem5);

                //End 3

                BaseAdapter adt_notification = new NotificationListAdapter(context, ltrNotificationItemItems, isRtl, true);
                // Same adapter arguments as the guide list page.
                lv_notificationList.setAdapter(adt_notification);
                adt_notification.notifyDataSetChanged();
            }

            // Every page is added, including those without content.
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            // Detaches the page root that was returned for this position.
            container.removeView((View) view);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // selectedPage changes only when a different, non-null page becomes primary.
            if (position != selectedPage) {
                View mCurrentView = (View) object;
                GuideViewPager pager = (GuideViewPager) container;
                if (mCurrentView != null) {
                    selectedPage = position;
                }
            }
        }
    }
}
