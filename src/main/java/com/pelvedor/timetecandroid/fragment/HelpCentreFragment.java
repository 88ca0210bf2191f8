/*
 * Shows a help screen with collapsible FAQ entries and topic sections, plus rows that open help
 * pages, videos, the app's market listing or an in-app issue report screen. onCreateView first
 * opens the preference files and loads every display string (initViews, then initPreferences). It
 * then inflates one of two layouts by language and passes the view to bindViews. bindViews fills
 * the text, builds the tappable spans in answer 6, hides admin-only rows, restores each section's
 * saved open state and attaches the listeners. toggleSection serves both the restore and the taps:
 * it animates a section's height, swaps its icon and colors, and saves its open flag so the next
 * visit reopens the same sections.
 */
package com.pelvedor.timetecandroid.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelvedor.timetecandroid.DetailsViewActivity;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.util.GlobalFlags;

/**
 * State is kept in fields set once per onCreateView: strings by initPreferences and view
 * references by bindViews. The click listeners and animators read these fields later, so they must
 * be assigned before any listener can fire. The host activity must be a MainActivity, because
 * initViews casts getActivity() to it.
 */
public class HelpCentreFragment extends Fragment {

    /**
     * Application context taken in initViews. It opens both preference files and is the source of
     * the report issue intent.
     */
    private Context context;
    /**
     * The "MobileTimeTec" file. It is read for "language" and "adminaccess", and read and written
     * for the eleven section flags: "FAQ1" to "FAQ6", plus "FAQClocking", "FAQAttendance",
     * "FAQApproval", "FAQNotification" and "FAQSettings".
     */
    private SharedPreferences prefs;
    /**
     * The "MobileTimetec_Language" file, which holds display strings by key. Any key missing here
     * falls back to the bundled string resource that initPreferences passes as the default.
     */
    private SharedPreferences languagePrefs;

    /**
     * Set from "adminaccess" in initPreferences. bindViews uses it to show or hide the admin-only
     * sections, rows and dividers.
     */
    private boolean isAdmin = false;
    /**
     * True when the stored language is "ar" or "fa", in which case onCreateView inflates the "_ar"
     * layout. bindViews repeats the same language test itself instead of reading this flag.
     */
    private boolean isArabic = false;

    /**
     * Question texts for FAQ entries 1 to 6, in the order of their headers.
     */
    private String faqText;
    private String faqQClockingOption;
    private String faqQLocationDisabled;
    private String faqQPersonalInfo;
    private String faqQMyRequest;
    private String faqQMobileId;
    private String faqQFailMobileClocking;

    /**
     * Answer texts. faqANoInternet, faqANoGps and faqALatestAppVersion are the three numbered
     * parts of answer 6. In the last two, bindViews replaces any "%@" with strHere and wraps the
     * result in bold HTML labels.
     */
    private String faqAClockingOption;
    private String faqALocationDisabled;
    private String faqAPersonalInfo;
    private String faqAMyRequest;
    private String faqAMobileId;
    private String faqANoInternet;
    private String faqANoGps;
    private String faqALatestAppVersion;

    /**
     * Titles of the five topic sections. monitoringText labels the notification section.
     */
    private String clockingText;
    private String attendanceText;
    private String approvalText;
    private String monitoringText;
    private String settingText;

    /**
     * Labels of the rows inside the topic sections. Each row opens a page, a video or an in-app
     * screen.
     */
    private String personalClockingText;
    private String beaconClockingText;
    private String wifiClockingText;
    private String supvClockingText;
    private String otRequestText;
    private String editAttnRequestText;
    private String attnMonitoringText;
    private String beaconText;
    private String reportIssueText;
    private String videoText;

    /**
     * Bold labels for the three parts of answer 6. strHere is the word substituted for "%@" that
     * becomes the tappable span.
     */
    private String internetText;
    private String gpsText;
    private String latestAppVersionText;
    private String strHere;

    /**
     * Inflated root, assigned in onCreateView before bindViews runs. bindViews reads it both
     * through its parameter and through this field, which are the same object.
     */
    private View rootView;

    /**
     * Collapsible answer bodies of FAQ 1 to 6. toggleSection animates their height between 0 and
     * the measured content height.
     */
    private LinearLayout faqAnswerLayout1;
    private LinearLayout faqAnswerLayout2;
    private LinearLayout faqAnswerLayout3;
    private LinearLayout faqAnswerLayout4;
    private LinearLayout faqAnswerLayout5;
    private LinearLayout faqAnswerLayout6;

    /**
     * Collapsible bodies of the five topic sections, handled by toggleSection in the same way as
     * the FAQ bodies.
     */
    private LinearLayout clockingLayout;
    private LinearLayout attendanceLayout;
    private LinearLayout approvalLayout;
    private LinearLayout notificationLayout;
    private LinearLayout settingsLayout;

    /**
     * Tappable FAQ headers. toggleSection also recolors each one together with its body.
     */
    private LinearLayout faqHeader1;
    private LinearLayout faqHeader2;
    private LinearLayout faqHeader3;
    private LinearLayout faqHeader4;
    private LinearLayout faqHeader5;
    private LinearLayout faqHeader6;

    /**
     * Tappable topic headers. In bindViews the attendance and settings headers are hidden for
     * non-admin users.
     */
    private LinearLayout clockingHeader;
    private LinearLayout attendanceHeader;
    private LinearLayout approvalHeader;
    private LinearLayout notificationHeader;
    private LinearLayout settingsHeader;

    /**
     * Plus and minus icons of the FAQ headers. toggleSection shows minus when open and plus when
     * closed.
     */
    private ImageView faqIcon1;
    private ImageView faqIcon2;
    private ImageView faqIcon3;
    private ImageView faqIcon4;
    private ImageView faqIcon5;
    private ImageView faqIcon6;

    /**
     * Plus and minus icons of the topic headers, swapped by toggleSection in the same way.
     */
    private ImageView clockingIcon;
    private ImageView attendanceIcon;
    private ImageView approvalIcon;
    private ImageView notificationIcon;
    private ImageView settingsIcon;

    /**
     * The order of steps is fixed. initViews must run first because it sets prefs, which the
     * language test reads. bindViews must run after inflation because it looks up every view in
     * rootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        initViews();

        String language = prefs.getString("language", "en");
        // The comparison ignores case, so a stored "AR" also matches. A missing key defaults to
        // "en" and gives the standard layout.
        if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
            isArabic = true;
        }

        // Both layouts must define every id that bindViews looks up. bindViews uses the results
        // directly, so a missing id would make the first setText or setVisibility call on it fail.
        if (isArabic) {
            rootView = inflater.inflate(R.layout.fragment_helpcentre_ar,
                    container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_helpcentre,
                    container, false);
        }

        bindViews(rootView);

        return rootView;
    }

    /**
     * Attaches this screen to its host. It takes the application context, records the screen under
     * "helpcentre" with this fragment's tag through MainActivity, and opens the two preference
     * files. It needs an attached fragment, because it calls getActivity() and later
     * getResources().
     */
    private void initViews() {
        context = getActivity().getApplicationContext();

        ((MainActivity) getActivity()).storeScreenKey("helpcentre",
                this.getTag());

        // Display strings and settings live in two separate files. languagePrefs only supplies
        // text, while prefs also receives the section flags written by toggleSection.
        languagePrefs = context.getSharedPreferences(
                "MobileTimetec_Language", Context.MODE_PRIVATE);
        prefs = context.getSharedPreferences("MobileTimeTec",
                Context.MODE_PRIVATE);

        // initPreferences reads both files, so it can only run after the two assignments above.
        initPreferences();
    }

    /**
     * Fills every text field from languagePrefs, each with its bundled resource as the default. An
     * empty language file therefore still yields the default strings.
     */
    private void initPreferences() {

        // The default is true, so a user for whom "adminaccess" was never written is treated as
        // admin and sees every section.
        if (prefs.getBoolean("adminaccess", true)) {
            isAdmin = true;
        }

        faqText = languagePrefs.getString("faq", getResources().getString(R.string.faq));

        faqQClockingOption = languagePrefs.getString(
                "faq_q_clockingoption",
                getResources().getString(R.string.faq_q_clockingoption));
        faqQLocationDisabled = languagePrefs.getString(
                "faq_q_locationdisabled",
                getResources().getString(R.string.faq_q_locationdisabled));
        // The regex matches a backslash followed by a double quote and replaces the pair with the
        // quote alone. For example, stored text Tap \"Allow\" becomes Tap "Allow".
        faqQLocationDisabled = faqQLocationDisabled.replaceAll("\\\\\"", "\"");
        faqQPersonalInfo = languagePrefs.getString("faq_q_personalinfo",
                getResources().getString(R.string.faq_q_personalinfo));
        faqQMyRequest = languagePrefs.getString("faq_q_myrequest", getResources()
                .getString(R.string.faq_q_myrequest));
        faqQMobileId = languagePrefs.getString("faq_q_mobileid", getResources()
                .getString(R.string.faq_q_mobileid));
        faqQFailMobileClocking = languagePrefs.getString(
                "faq_q_failmobileclocking",
                getResources().getString(R.string.faq_q_failmobileclocking));

        faqAClockingOption = languagePrefs.getString("faq_a_clockingoption",
                getResources().getString(R.string.faq_a_clockingoption));
        faqALocationDisabled = languagePrefs
                .getString("faq_a_locationdisabled", getResources()
                        .getString(R.string.faq_a_locationdisabled));
        faqAPersonalInfo = languagePrefs.getString("faq_a_personalinfo",
                getResources().getString(R.string.faq_a_personalinfo));
        faqAMyRequest = languagePrefs.getString("faq_a_myrequest",
                getResources().getString(R.string.faq_a_myrequest));
        // The regex matches the two characters backslash and n. In the replacement, the backslash
        // escapes a real newline character, so each literal \n in the stored answer becomes one
        // line break.
        faqAMyRequest = faqAMyRequest.replaceAll("\\\\n", "\\\n");
        faqAMobileId = languagePrefs.getString("faq_a_mobileid",
                getResources().getString(R.string.faq_a_mobileid));
        faqANoInternet = languagePrefs.getString("faq_a_nointernet",
                getResources().getString(R.string.faq_a_nointernet));
        faqANoGps = languagePrefs.getString("faq_a_nogps", getResources()
                .getString(R.string.faq_a_nogps));
        faqALatestAppVersion = languagePrefs.getString("faq_a_latestappversion",
                getResources().getString(R.string.faq_a_latestappversion));

        clockingText = languagePrefs.getString("clocking", getResources()
                .getString(R.string.clocking));
        attendanceText = languagePrefs.getString("attendance", getResources()
                .getString(R.string.attendance));
        approvalText = languagePrefs.getString("approval", getResources()
                .getString(R.string.approval));
        monitoringText = languagePrefs.getString("monitoring", getResources()
                .getString(R.string.monitoring));
        settingText = languagePrefs.getString("setting", getResources()
                .getString(R.string.setting));

        personalClockingText = languagePrefs.getString("personalclocking",
                getResources().getString(R.string.personalclocking));
        beaconClockingText = languagePrefs.getString("beaconclocking",
                getResources().getString(R.string.beaconclocking));
        wifiClockingText = languagePrefs.getString("wificlocking",
                getResources().getString(R.string.wificlocking));
        supvClockingText = languagePrefs.getString("supvclocking", getResources()
                .getString(R.string.supvclocking));
        otRequestText = languagePrefs.getString("otrequest", getResources()
                .getString(R.string.otrequest));
        editAttnRequestText = languagePrefs.getString("editattnrequest",
                getResources().getString(R.string.editattnrequest));
        attnMonitoringText = languagePrefs.getString("attnmonitoring", getResources().getString(R.string.attnmonitoring));
        beaconText = languagePrefs.getString("beacon", getResources()
                .getString(R.string.beacon));
        reportIssueText = languagePrefs.getString("reportissue", getResources().getString(R.string.reportissue));
        videoText = languagePrefs.getString("video", getResources().getString(R.string.video));

        internetText = languagePrefs.getString("internet", getResources().getString(R.string.internet));
        gpsText = languagePrefs.getString("gps", getResources().getString(R.string.gps));
        latestAppVersionText = languagePrefs.getString("latestappversion", getResources().getString(R.string.latestappversion));
        // bindViews locates this word in the answer strings with indexOf, which finds its first
        // occurrence. The tappable span therefore lands on whichever copy of the word comes first
        // in the source text.
        strHere = languagePrefs.getString("str_here", getResources().getString(R.string.str_here));
    }

    /**
     * Wires the whole screen in order. It looks up the views, sets their text, builds the two
     * tappable spans in answer 6, applies admin visibility, restores every section's saved state,
     * attaches the listeners and finally hides FAQ 5. The restore calls run before any listener
     * exists and before the first layout pass.
     */
    private void bindViews(View rootView) {

        faqHeader1 = (LinearLayout) rootView
                .findViewById(R.id.expandableFAQ1);
        faqHeader2 = (LinearLayout) rootView
                .findViewById(R.id.expandableFAQ2);
        faqHeader3 = (LinearLayout) rootView
                .findViewById(R.id.expandableFAQ3);
        faqHeader4 = (LinearLayout) rootView
                .findViewById(R.id.expandableFAQ4);
        faqHeader5 = (LinearLayout) rootView
                .findViewById(R.id.expandableFAQ5);
        faqHeader6 = (LinearLayout) rootView
                .findViewById(R.id.expandableFAQ6);

        clockingHeader = (LinearLayout) rootView
                .findViewById(R.id.ll_expandableClockin);
        attendanceHeader = (LinearLayout) rootView
                .findViewById(R.id.ll_expandableAttendance);
        approvalHeader = (LinearLayout) rootView
                .findViewById(R.id.ll_expandableApproval);
        notificationHeader = (LinearLayout) rootView
                .findViewById(R.id.ll_expandableNotification);
        settingsHeader = (LinearLayout) rootView
                .findViewById(R.id.ll_expandableSettings);

        LinearLayout personalClockingLayout = (LinearLayout) rootView
                .findViewById(R.id.ll_personalclocking);
        LinearLayout beaconClockingLayout = (LinearLayout) rootView
                .findViewById(R.id.ll_beaconclocking);
        LinearLayout wifiClockingLayout = (LinearLayout) rootView
                .findViewById(R.id.ll_wificlocking);
        LinearLayout supvClockingLayout = (LinearLayout) rootView
                .findViewById(R.id.ll_supervisorclocking);
        LinearLayout attendanceApprovalLayout = (LinearLayout) rootView
                .findViewById(R.id.ll_attendanceapproval);
        LinearLayout otRequestLayout = (LinearLayout) rootView
                .findViewById(R.id.ll_otrequest);
        final LinearLayout editAttnRequestLayout = (LinearLayout) rootView
                .findViewById(R.id.ll_editattnrequest);
        final LinearLayout monitoringLayout = (LinearLayout) rootView
                .findViewById(R.id.ll_monitoring);
        final LinearLayout beaconLayout = (LinearLayout) rootView
                .findViewById(R.id.ll_beacon);
        final LinearLayout reportIssueLayout = (LinearLayout) rootView
                .findViewById(R.id.ll_report_issue);
        final LinearLayout videoLayout = (LinearLayout) rootView
                .findViewById(R.id.ll_video);

        // These lookups go through this.rootView. This only works because onCreateView assigns the
        // field before calling bindViews.
        faqAnswerLayout1 = (LinearLayout) this.rootView
                .findViewById(R.id.expandableLayoutFAQ1);
        faqAnswerLayout2 = (LinearLayout) this.rootView
                .findViewById(R.id.expandableLayoutFAQ2);
        faqAnswerLayout3 = (LinearLayout) this.rootView
                .findViewById(R.id.expandableLayoutFAQ3);
        faqAnswerLayout4 = (LinearLayout) this.rootView
                .findViewById(R.id.expandableLayoutFAQ4);
        faqAnswerLayout5 = (LinearLayout) this.rootView
                .findViewById(R.id.expandableLayoutFAQ5);
        faqAnswerLayout6 = (LinearLayout) this.rootView
                .findViewById(R.id.expandableLayoutFAQ6);

        clockingLayout = (LinearLayout) this.rootView
                .findViewById(R.id.expandableClockingLayout);
        attendanceLayout = (LinearLayout) this.rootView
                .findViewById(R.id.expandableAttendanceLayout);
        approvalLayout = (LinearLayout) this.rootView
                .findViewById(R.id.expandableApprovalLayout);
        notificationLayout = (LinearLayout) this.rootView
                .findViewById(R.id.expandableNotificationLayout);
        settingsLayout = (LinearLayout) this.rootView
                .findViewById(R.id.expandableSettingsLayout);

        // FAQ 6 has no single answer view. Its answer is split over three TextViews,
        // tv_faq_ans6_no1 to no3, looked up further down.
        TextView faqTitle = (TextView) rootView
                .findViewById(R.id.tv_faq);
        TextView faqQuestion1 = (TextView) rootView
                .findViewById(R.id.tv_faq1);
        TextView faqQuestion2 = (TextView) rootView
                .findViewById(R.id.tv_faq2);
        TextView faqQuestion3 = (TextView) rootView
                .findViewById(R.id.tv_faq3);
        TextView faqQuestion4 = (TextView) rootView
                .findViewById(R.id.tv_faq4);
        TextView faqQuestion5 = (TextView) rootView
                .findViewById(R.id.tv_faq5);
        TextView faqAnswer1 = (TextView) rootView
                .findViewById(R.id.tv_faq_ans1);
        TextView faqAnswer2 = (TextView) rootView
                .findViewById(R.id.tv_faq_ans2);
        TextView faqAnswer3 = (TextView) rootView
                .findViewById(R.id.tv_faq_ans3);
        TextView faqAnswer4 = (TextView) rootView
                .findViewById(R.id.tv_faq_ans4);
        TextView faqAnswer5 = (TextView) rootView
                .findViewById(R.id.tv_faq_ans5);

        TextView tvClocking = (TextView) rootView
                .findViewById(R.id.tv_clocking);
        TextView tvAttendance = (TextView) rootView
                .findViewById(R.id.tv_attendance);
        TextView tvApproval = (TextView) rootView
                .findViewById(R.id.tv_approval);
        TextView tvNotification = (TextView) rootView
                .findViewById(R.id.tv_notification);
        TextView tvSettings = (TextView) rootView
                .findViewById(R.id.tv_settings);
        TextView tvPersonalClocking = (TextView) rootView
                .findViewById(R.id.tv_personalclocking);
        TextView tvBeaconClocking = (TextView) rootView
                .findViewById(R.id.tv_beaconclocking);
        TextView tvWifiClocking = (TextView) rootView
                .findViewById(R.id.tv_wificlocking);
        TextView tvSupvClocking = (TextView) rootView
                .findViewById(R.id.tv_supervisorclocking);
        TextView tvApprovalApplication = (TextView) rootView
                .findViewById(R.id.tv_attnapproval);
        TextView tvRequest = (TextView) rootView
                .findViewById(R.id.tv_otrequest);
        TextView tvEditAttnRequest = (TextView) rootView
                .findViewById(R.id.tv_editattnrequest);
        TextView tvMonitoring = (TextView) rootView
                .findViewById(R.id.tv_monitoring);
        TextView tvBeacon = (TextView) rootView
                .findViewById(R.id.tv_beacon);
        final TextView tvReportIssue = (TextView) rootView
                .findViewById(R.id.tv_reportIssue);
        final TextView tvVideo = (TextView) rootView
                .findViewById(R.id.tv_video);


        TextView faqQuestion6 = (TextView) rootView
                .findViewById(R.id.tv_faq6);
        TextView faqAnswer6No1 = (TextView) rootView
                .findViewById(R.id.tv_faq_ans6_no1);
        TextView faqAnswer6No2 = (TextView) rootView
                .findViewById(R.id.tv_faq_ans6_no2);
        TextView faqAnswer6No3 = (TextView) rootView
                .findViewById(R.id.tv_faq_ans6_no3);

        faqTitle.setText(faqText);

        faqQuestion1.setText(faqQClockingOption);
        faqQuestion2.setText(faqQLocationDisabled);
        faqQuestion3.setText(faqQPersonalInfo);
        faqQuestion4.setText(faqQMyRequest);
        faqQuestion5.setText(faqQMobileId);
        faqQuestion6.setText(faqQFailMobileClocking);

        faqAnswer1.setText(faqAClockingOption);
        faqAnswer2.setText(faqALocationDisabled);
        faqAnswer3.setText(faqAPersonalInfo);
        faqAnswer4.setText(faqAMyRequest);
        faqAnswer5.setText(faqAMobileId);

        // Part 1 of answer 6 gets a bold "1. label - " prefix. Html.fromHtml parses the whole
        // string, so any markup inside faqANoInternet is rendered as well.
        faqAnswer6No1.setText(Html.fromHtml("<b>1. " + internetText + " -"
                + " </b>" + faqANoInternet));

        // This is the same language test as in onCreateView. For "ar" and "fa", the text comes
        // first and the bold label and number follow, written as "  .2". Otherwise the bold "2.
        // label - " comes first. In both cases "%@" becomes strHere.
        String language = prefs.getString("language", "en");
        if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
            faqANoGps = faqANoGps.replace("%@", strHere) + "<b>" + " - " + gpsText + "  .2</b>";
        } else {
            faqANoGps = "<b>2. " + gpsText + " -" +
                    " </b>" + faqANoGps.replace("%@", strHere);
        }

        // The span offsets below index the rendered text. The rendered text is shorter than
        // faqANoGps wherever tags come before strHere.
        SpannableString faqNo2 = new SpannableString(Html.fromHtml(faqANoGps));
        // Makes the strHere word in part 2 tappable. A tap opens a troubleshooting web page with
        // an ACTION_VIEW intent.
        ClickableSpan faqNo2ClickSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Uri uri = Uri.parse("http://www.help-guides.example/2018/10/troubleshooting-guide.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // startActivity throws ActivityNotFoundException when no installed app handles the
                // intent. The same holds for every link row further down.
                startActivity(intent);
            }

            // Draws the span in the clickable_blue color and removes the underline a ClickableSpan
            // draws by default.
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getActivity().getApplicationContext().getResources().getColor(R.color.clickable_blue));
                ds.setUnderlineText(false);
            }
        };
        // Offsets of 7 skip the "<b>" and "</b>" tags removed by Html.fromHtml
        int faqNoIndex = faqANoGps.indexOf(strHere, 0);
        int faqOffset = strHere.length();
        // Example for the non-"ar"/"fa" branch, with gpsText "GPS", strHere "here" and answer "Tap
        // %@". The source is "<b>2. GPS - </b>Tap here", where "here" starts at 20. In the
        // rendered "2. GPS - Tap here" it starts at 13, which is 20 - 7. In the "ar"/"fa" branch
        // the tags come after strHere, so the source index is used unchanged. Both cases hold only
        // while the text before strHere carries no other tags or entities.
        if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
            faqNo2.setSpan(faqNo2ClickSpan, faqNoIndex, faqNoIndex + faqOffset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            faqNo2.setSpan(faqNo2ClickSpan, faqNoIndex - 7, faqNoIndex + faqOffset - 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        faqAnswer6No2.setText(faqNo2);
        // LinkMovementMethod routes taps on the TextView to its ClickableSpan. Without it the span
        // would be drawn in color but would not respond to taps.
        faqAnswer6No2.setMovementMethod(LinkMovementMethod.getInstance());

        // Part 3 uses the prefix form in every language. The bold tags therefore always come
        // before strHere, which is why the shift of 7 below applies without a language test.
        faqALatestAppVersion = "<b>3. " + latestAppVersionText + " -" +
                " </b>" + faqALatestAppVersion.replace("%@", strHere);

        SpannableString faqNo3 = new SpannableString(Html.fromHtml(faqALatestAppVersion));
        // Makes the strHere word in part 3 tappable. A tap opens a market details URI built from
        // the app's own package id.
        ClickableSpan faqNo3ClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + "com.pelvedor.timetecandroid"));
                // The NEW_TASK flag starts the market listing in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getActivity().getApplicationContext().getResources().getColor(R.color.clickable_blue));
                ds.setUnderlineText(false);
            }
        };
        int faqNo3Index = faqALatestAppVersion.indexOf(strHere, 0);
        int faqNo3Offset = strHere.length();
        // Same arithmetic as for part 2: the seven characters of "<b>" and "</b>" before strHere
        // are gone once the text is rendered.
        faqNo3.setSpan(faqNo3ClickSpan, faqNo3Index - 7, faqNo3Index + faqNo3Offset - 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        faqAnswer6No3.setText(faqNo3);
        faqAnswer6No3.setMovementMethod(LinkMovementMethod.getInstance());

        tvClocking.setText(clockingText);
        tvAttendance.setText(attendanceText);
        tvApproval.setText(approvalText);
        tvNotification.setText(monitoringText);
        tvSettings.setText(settingText);

        tvPersonalClocking.setText(personalClockingText);
        tvBeaconClocking.setText(beaconClockingText);
        tvWifiClocking.setText(wifiClockingText);
        tvSupvClocking.setText(supvClockingText);
        tvRequest.setText(otRequestText);
        tvEditAttnRequest.setText(editAttnRequestText);
        tvMonitoring.setText(attnMonitoringText);
        tvBeacon.setText(beaconText);
        tvReportIssue.setText(reportIssueText);
        tvVideo.setText(videoText);

        faqIcon1 = (ImageView) rootView
                .findViewById(R.id.iv_FAQ1);
        faqIcon2 = (ImageView) rootView
                .findViewById(R.id.iv_FAQ2);
        faqIcon3 = (ImageView) rootView
                .findViewById(R.id.iv_FAQ3);
        faqIcon4 = (ImageView) rootView
                .findViewById(R.id.iv_FAQ4);
        faqIcon5 = (ImageView) rootView
                .findViewById(R.id.iv_FAQ5);
        faqIcon6 = (ImageView) rootView
                .findViewById(R.id.iv_FAQ6);

        clockingIcon = (ImageView) rootView
                .findViewById(R.id.iv_Clocking);
        attendanceIcon = (ImageView) rootView
                .findViewById(R.id.iv_Attendance);
        approvalIcon = (ImageView) rootView
                .findViewById(R.id.iv_Approval);
        notificationIcon = (ImageView) rootView
                .findViewById(R.id.iv_Notification);
        settingsIcon = (ImageView) rootView
                .findViewById(R.id.iv_Settings);
        ImageView reportIssueIcon = (ImageView) rootView
                .findViewById(R.id.iv_reportIssue);

        View attendanceDivider = rootView
                .findViewById(R.id.attendance_divider);
        View beaconDivider = rootView
                .findViewById(R.id.beacon_divider);
        View supvClockingDivider = rootView
                .findViewById(R.id.supvclocking_divider);

        // Non-admin users lose the attendance and settings headers, the beacon, supvClocking and
        // attendance approval rows, and the three dividers. For admins each of these is set
        // visible explicitly, so the layout's own visibility defaults never decide the outcome.
        if (isAdmin) {
            attendanceHeader.setVisibility(LinearLayout.VISIBLE);
            settingsHeader.setVisibility(LinearLayout.VISIBLE);
            beaconLayout.setVisibility(LinearLayout.VISIBLE);
            supvClockingLayout.setVisibility(LinearLayout.VISIBLE);
            attendanceApprovalLayout.setVisibility(LinearLayout.VISIBLE);
            attendanceDivider.setVisibility(View.VISIBLE);
            supvClockingDivider.setVisibility(View.VISIBLE);
            beaconDivider.setVisibility(View.VISIBLE);
        } else {
            attendanceHeader.setVisibility(LinearLayout.GONE);
            settingsHeader.setVisibility(LinearLayout.GONE);
            beaconLayout.setVisibility(LinearLayout.GONE);
            supvClockingLayout.setVisibility(LinearLayout.GONE);
            attendanceApprovalLayout.setVisibility(LinearLayout.GONE);
            attendanceDivider.setVisibility(View.GONE);
            supvClockingDivider.setVisibility(View.GONE);
            beaconDivider.setVisibility(View.GONE);
        }

        // Restores each FAQ from its saved flag, which is collapsed when the flag is absent.
        // toggleSection writes the same value back. A collapsed section has not been measured yet,
        // so its collapse animates from 0 to 0 and simply ends with the body GONE.
        if (prefs.getBoolean("FAQ1", false)) {
            toggleSection(faqAnswerLayout1, true, "FAQ1", faqIcon1, faqHeader1);
        } else {
            toggleSection(faqAnswerLayout1, false, "FAQ1", faqIcon1, faqHeader1);
        }
        if (prefs.getBoolean("FAQ2", false)) {
            toggleSection(faqAnswerLayout2, true, "FAQ2", faqIcon2, faqHeader2);
        } else {
            toggleSection(faqAnswerLayout2, false, "FAQ2", faqIcon2, faqHeader2);
        }
        if (prefs.getBoolean("FAQ3", false)) {
            toggleSection(faqAnswerLayout3, true, "FAQ3", faqIcon3, faqHeader3);
        } else {
            toggleSection(faqAnswerLayout3, false, "FAQ3", faqIcon3, faqHeader3);
        }
        if (prefs.getBoolean("FAQ4", false)) {
            toggleSection(faqAnswerLayout4, true, "FAQ4", faqIcon4, faqHeader4);
        } else {
            toggleSection(faqAnswerLayout4, false, "FAQ4", faqIcon4, faqHeader4);
        }
        if (prefs.getBoolean("FAQ5", false)) {
            toggleSection(faqAnswerLayout5, true, "FAQ5", faqIcon5, faqHeader5);
        } else {
            toggleSection(faqAnswerLayout5, false, "FAQ5", faqIcon5, faqHeader5);
        }
        if (prefs.getBoolean("FAQ6", false)) {
            toggleSection(faqAnswerLayout6, true, "FAQ6", faqIcon6, faqHeader6);
        } else {
            toggleSection(faqAnswerLayout6, false, "FAQ6", faqIcon6, faqHeader6);
        }

        // The topic sections are restored the same way, each under its own "FAQ" key.
        if (prefs.getBoolean("FAQClocking", false)) {
            toggleSection(clockingLayout, true, "FAQClocking", clockingIcon, clockingHeader);
        } else {
            toggleSection(clockingLayout, false, "FAQClocking", clockingIcon, clockingHeader);
        }
        if (prefs.getBoolean("FAQAttendance", false)) {
            toggleSection(attendanceLayout, true, "FAQAttendance", attendanceIcon, attendanceHeader);
        } else {
            toggleSection(attendanceLayout, false, "FAQAttendance", attendanceIcon, attendanceHeader);
        }
        if (prefs.getBoolean("FAQApproval", false)) {
            toggleSection(approvalLayout, true, "FAQApproval", approvalIcon, approvalHeader);
        } else {
            toggleSection(approvalLayout, false, "FAQApproval", approvalIcon, approvalHeader);
        }
        if (prefs.getBoolean("FAQNotification", false)) {
            toggleSection(notificationLayout, true, "FAQNotification", notificationIcon, notificationHeader);
        } else {
            toggleSection(notificationLayout, false, "FAQNotification", notificationIcon, notificationHeader);
        }
        if (prefs.getBoolean("FAQSettings", false)) {
            toggleSection(settingsLayout, true, "FAQSettings", settingsIcon, settingsHeader);
        } else {
            toggleSection(settingsLayout, false, "FAQSettings", settingsIcon, settingsHeader);
        }

        // Each header tap opens its body when the body is GONE and closes it otherwise. The same
        // toggleSection call also saves the new state.
        faqHeader1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                toggleSection(faqAnswerLayout1, faqAnswerLayout1.getVisibility() == View.GONE, "FAQ1", faqIcon1, faqHeader1);
            }
        });
        faqHeader2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                toggleSection(faqAnswerLayout2, faqAnswerLayout2.getVisibility() == View.GONE, "FAQ2", faqIcon2, faqHeader2);
            }
        });
        faqHeader3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                toggleSection(faqAnswerLayout3, faqAnswerLayout3.getVisibility() == View.GONE, "FAQ3", faqIcon3, faqHeader3);
            }
        });
        faqHeader4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                toggleSection(faqAnswerLayout4, faqAnswerLayout4.getVisibility() == View.GONE, "FAQ4", faqIcon4, faqHeader4);
            }
        });
        faqHeader5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                toggleSection(faqAnswerLayout5, faqAnswerLayout5.getVisibility() == View.GONE, "FAQ5", faqIcon5, faqHeader5);
            }
        });
        faqHeader6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                toggleSection(faqAnswerLayout6, faqAnswerLayout6.getVisibility() == View.GONE, "FAQ6", faqIcon6, faqHeader6);
            }
        });
        clockingHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                toggleSection(clockingLayout, clockingLayout.getVisibility() == View.GONE, "FAQClocking", clockingIcon,
                        clockingHeader);
            }
        });
        attendanceHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                toggleSection(attendanceLayout, attendanceLayout.getVisibility() == View.GONE, "FAQAttendance",
                        attendanceIcon, attendanceHeader);
            }
        });
        approvalHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                toggleSection(approvalLayout, approvalLayout.getVisibility() == View.GONE, "FAQApproval", approvalIcon,
                        approvalHeader);
            }
        });
        notificationHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                toggleSection(notificationLayout, notificationLayout.getVisibility() == View.GONE, "FAQNotification", notificationIcon, notificationHeader);
            }
        });
        settingsHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                toggleSection(settingsLayout, settingsLayout.getVisibility() == View.GONE, "FAQSettings", settingsIcon, settingsHeader);
            }
        });
        // The topic rows each open an external help page or video with an ACTION_VIEW intent.
        // Which app shows it depends on the handlers installed on the device.
        personalClockingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Uri uri = Uri.parse("http://www.help-guides.example/2017/06/mobile-app-personal-clocking.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        beaconClockingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Uri uri = Uri.parse("https://www.youtube.com/watch?v=5IK8iMXlQIU");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        wifiClockingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Uri uri = Uri.parse("http://www.help-guides.example/2018/05/start-wifi-clocking.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        supvClockingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Uri uri = Uri.parse("https://www.youtube.com/watch?v=4OsQ-s5NNNQ");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        attendanceApprovalLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Uri uri = Uri.parse("http://www.help-guides.example/2018/04/how-to-enable-attendance-approval-and.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        otRequestLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Uri uri = Uri.parse("http://www.help-guides.example/2017/06/overtime-request-via-mobile.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        editAttnRequestLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Uri uri = Uri.parse("http://www.help-guides.example/2017/07/request-approval-for-edit-attendance-in.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        monitoringLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Uri uri = Uri.parse("http://www.help-guides.example/2017/06/attendance-monitoring-via-app.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        beaconLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Uri uri = Uri.parse("https://www.youtube.com/watch?v=35wKwETdU5k");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        // Opens SubContentActivity in the app, with "parent" set to "helpcentre", the same string
        // this screen registers with in initViews. overridePendingTransition(0, 0) turns off the
        // open animation.
        reportIssueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SubContentActivity.class);
                intent.putExtra("parent", "helpcentre");
                startActivity(intent);
                getActivity().overridePendingTransition(0, 0);
            }
        });

        // The long press is wired only in a debug build. It opens DetailsViewActivity as
        // if from a notification, with empty group, message and redirect values.
        if (GlobalFlags.debugBuild) {
            reportIssueLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Intent intent = new Intent(getContext(), DetailsViewActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    intent.putExtra("isgcmnotification", true);
                    intent.putExtra("gcmService_groupid", "");
                    intent.putExtra("gcmService_messageid", "");
                    intent.putExtra("notificationredirect", "");

                    startActivity(intent);
                    // Returning true consumes the long press, so on release the normal click does
                    // not also fire.
                    return true;
                }
            });
        }
        // Opens a video page with an ACTION_VIEW intent, like the other rows.
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse("https://www.youtube.com/watch?v=7BJgKBTNGYo&list=PL-WA17Bywb9UqkBmCLYC1J4m_pee_KMVJ");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // This runs after the restore above, so FAQ 5's header and body end up hidden whatever its
        // saved flag. If the restore had started an expand, it still saves true and sets the
        // height to WRAP_CONTENT, but the body stays GONE.
        faqHeader5.setVisibility(LinearLayout.GONE);
        faqAnswerLayout5.setVisibility(LinearLayout.GONE);
    }

    /**
     * Expands v when showv is true and collapses it otherwise. In both cases it swaps categIcon,
     * gives headerLayout and v the same background color, and saves showv under preferenceKey.
     * apply() writes the flag in the background, and bindViews reads it back the next time the
     * screen is built.
     */
    public void toggleSection(final View v, boolean showv, String preferenceKey, ImageView categIcon, LinearLayout headerLayout) {

        if (showv) {
            // v is made visible first, so it takes part in measuring and in the layout passes the
            // animation triggers.
            v.setVisibility(View.VISIBLE);

            // Width is held to the current width, and height is unconstrained, so the animation
            // grows to the full content height.
            final int matchParentMeasureSpec = View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY);
            // UNSPECIFIED height lets measure report the full content height rather than the
            // current height of 0.
            final int wrapContentMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            // Starting at zero height keeps the body from showing at full size before the first
            // animation frame. The animator then begins at 1.
            v.getLayoutParams().height = 0;

            categIcon.setImageResource(R.drawable.icn_helpcenter_minus);
            headerLayout.setBackgroundColor(Color.parseColor("#eaf2f6"));
            v.setBackgroundColor(Color.parseColor("#eaf2f6"));

            // The flag is saved at the start of the animation, so it is stored even if the screen
            // closes before the animation ends.
            prefs.edit().putBoolean(preferenceKey, true).apply();

            // Measures the target height. For example, if the content needs 240 px, viewHeight is
            // 240 and the height runs from 1 to 240 over 500 ms, changing fast at first and
            // slowing near the end.
            v.measure(matchParentMeasureSpec, wrapContentMeasureSpec);
            final int viewHeight = v.getMeasuredHeight();

            String viewHeightString = "" + viewHeight;

            ValueAnimator animator = ValueAnimator.ofInt(1, viewHeight);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Each frame writes the animated value into the layout height and requests
                    // layout, so the parent moves the rows below along with it.
                    v.getLayoutParams().height = (Integer) valueAnimator.getAnimatedValue();
                    v.requestLayout();
                }
            });

            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Ending at WRAP_CONTENT instead of the fixed measured value lets the body
                    // resize later if its content changes.
                    v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            animator.setDuration(500);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        } else {
            // Uses the last measured height, so a body that was never laid out collapses from 0.
            final int startingHeight = v.getMeasuredHeight();

            ValueAnimator animator = ValueAnimator.ofInt(startingHeight, 0);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Each frame shrinks the layout height and requests layout, just as in the
                    // expand path.
                    v.getLayoutParams().height = (Integer) valueAnimator.getAnimatedValue();
                    v.requestLayout();
                }
            });

            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The body turns GONE only after the animation, so it first shrinks visibly.
                    // Its height param stays 0 afterwards, which the expand path resets before
                    // measuring.
                    v.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            // Icon and colors change at once, not when the animation ends, so the header shows its
            // new state immediately.
            categIcon.setImageResource(R.drawable.icn_helpcenter_plus);
            headerLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
            v.setBackgroundColor(Color.parseColor("#f8f8f8"));

            // Saves false so the section starts collapsed on the next visit.
            prefs.edit().putBoolean(preferenceKey, false).apply();

            animator.setDuration(500);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();

        }
    }

    public void refresh() {

    }
}
