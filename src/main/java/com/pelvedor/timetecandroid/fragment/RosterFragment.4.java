package com.pelvedor.timetecandroid.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.RecordData;
import java.util.ArrayList;

public class RosterFragment extends Fragment {
    public View rootView;
    public LayoutInflater layoutInflater;
    public ViewGroup container;

    private SwipeRefreshLayout refreshLayout;

    LinearLayout detailPanel5;
    LinearLayout detailPanel38;
    LinearLayout detailPanel44;
    LinearLayout detailPanel45;
    LinearLayout attendanceHeaderRow;
    private LinearLayout attendanceHeader;
    private LinearLayout attendanceDetailPanel;
    LinearLayout detailPanel6;
    private LinearLayout headerPanel2;
    LinearLayout detailPanel7;
    GradientDrawable headerBackground;
    /**
     * Passed to createHeightAnimator to identify which section's panel it resizes.
     */
    private int sectionIndex0Value =0, sectionIndex1Value =1, sectionIndex2Value =2, sectionIndex3Value =3, sectionIndex4Value =4;
    LinearLayout detailPanel9;
    ImageView expandIcon1, expandIcon2, expandIcon3, expandIcon4;
    LinearLayout detailPanel53, detailPanel54;
    private LinearLayout detailPanel55;
    ImageView expandIconWorkTime;
    LinearLayout detailPanel36;
    LinearLayout dayRowLayout;
    int rosterMonth;
    int rosterYear;
    ArrayList<RecordData> rosterDays;

    String username;
    String password;
    private String language;
    Boolean isArabic;

    Context context;
    ServerConnector apiClient;
    ClockingRemarkDialog confirmDialog;
    LocalizedDateFormatter dateFormatter;

    private String cancelText, addNoteText;
    String editNoteText;
    String flexiText;
    String naText;
    String minuteText;
    String offDutyText, noteText;
    private String timeoutMessage, selectDateText, timeoutTitle;
    private String selectText;
    SharedPreferences appPrefs;
    private SharedPreferences langPrefs;

    private ValueAnimator expandAnimator;
    private int maxNoteLength;
    private TextView workTimeLabel, overtimeLabel;
    TextView shortHourLabel;
    private TextView workTimeLabel2, overtimeLabel2;
    TextView detailLabel43;
    private TextView workTimeLabel3, overtimeLabel3;
    TextView detailLabel59;
    String scheduleDetailText;
    String attendanceRecordText;
    /**
     * Mode keys, compared case-insensitively by setRangeSpans and formatStatus.
     */
    String frontLabel = "front", backLabel = "back", modeShort = "short", modeOverwrite = "overwrite";

    /**
     * Span used only for its look: yellow text without underline. The color is fetched from the
     * activity at draw time, so the fragment must be attached when the text is drawn.
     */
    public class YellowClickableSpan extends ClickableSpan {
        @Override
        public void onClick(View view) {

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(getActivity().getResources().getColor(R.color.text_yellow));

        }
    }

    // Expands the given section and collapses any other open one.
    private void showSection(int i) {
        switch (i)
        {
            case 1:
                {
                    expandIcon1.setImageDrawable(getResources().getDrawable(R.drawable.icn_collapse));
                    // The background is swapped before the cast, and roster_rounded_top must
                    // inflate to a GradientDrawable or the cast throws.
                    detailPanel6.setBackgroundResource(R.drawable.roster_rounded_top);
                    headerBackground = (GradientDrawable) detailPanel6.getBackground();
                    headerBackground.setColor(getActivity().getResources().getColor(R.color.roster_shift));
                    headerPanel2.setVisibility(View.VISIBLE);
                    // Measures before the panel is laid out, so the animator gets a target height.
                    // Width is exact to the sibling panel; height is capped at 1200 px.
                    headerPanel2.measure(View.MeasureSpec.makeMeasureSpec(detailPanel38.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
                    // Grows from 0 to the measured height. The section index tells the animator
                    // which panel it resizes.
                    expandAnimator = createHeightAnimator(0, headerPanel2.getMeasuredHeight(), sectionIndex1Value);
                    expandAnimator.start();
                    // Only one section stays open, so each other visible section is passed to
                    // toggleSection.
                    if (detailPanel9.getVisibility() == View.VISIBLE) {
                        toggleSection(0);
                    }
                    if (attendanceHeader.getVisibility() == View.VISIBLE) {
                        toggleSection(2);
                    }
                    if (detailPanel55.getVisibility() == View.VISIBLE) {
                        toggleSection(3);
                    }
                    if (attendanceDetailPanel.getVisibility() == View.VISIBLE) {
                        toggleSection(4);
                    }
                }break;
            case 2:
                {
                    expandIcon2.setImageDrawable(getResources().getDrawable(R.drawable.icn_collapse));
                    detailPanel45.setBackgroundResource(R.drawable.roster_rounded_top);
                    headerBackground = (GradientDrawable) detailPanel45.getBackground();
                    headerBackground.setColor(getActivity().getResources().getColor(R.color.roster_shift));
                    attendanceHeader.setVisibility(View.VISIBLE);
                    attendanceHeader.measure(View.MeasureSpec.makeMeasureSpec(detailPanel44.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
                    expandAnimator = createHeightAnimator(0, attendanceHeader.getMeasuredHeight(), sectionIndex2Value);
                    expandAnimator.start();
                    if (detailPanel9.getVisibility() == View.VISIBLE) {
                        toggleSection(0);
                    }
                    if (headerPanel2.getVisibility() == View.VISIBLE) {
                        toggleSection(1);
                    }
                    if (detailPanel55.getVisibility() == View.VISIBLE) {
                        toggleSection(3);
                    }
                    if (attendanceDetailPanel.getVisibility() == View.VISIBLE) {
                        toggleSection(4);
                    }
                }break;
            case 3:
                {
                    expandIcon3.setImageDrawable(getResources().getDrawable(R.drawable.icn_collapse));
                    detailPanel54.setBackgroundResource(R.drawable.roster_rounded_top);
                    headerBackground = (GradientDrawable) detailPanel54.getBackground();
                    headerBackground.setColor(getActivity().getResources().getColor(R.color.roster_shift));
                    detailPanel55.setVisibility(View.VISIBLE);
                    detailPanel55.measure(View.MeasureSpec.makeMeasureSpec(detailPanel53.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
                    expandAnimator = createHeightAnimator(0, detailPanel55.getMeasuredHeight(), sectionIndex3Value);
                    expandAnimator.start();
                    if (detailPanel9.getVisibility() == View.VISIBLE) {
                        toggleSection(0);
                    }
                    if (headerPanel2.getVisibility() == View.VISIBLE) {
                        toggleSection(1);
                    }
                    if (attendanceHeader.getVisibility() == View.VISIBLE) {
                        toggleSection(2);
                    }
                    if (attendanceDetailPanel.getVisibility() == View.VISIBLE) {
                        toggleSection(4);
                    }
                }break;
            case 4:
                {
                    // Only this section turns pull-to-refresh back on.
                    refreshLayout.setEnabled(true);
                    expandIcon4.setImageDrawable(getResources().getDrawable(R.drawable.icn_collapse));
                    attendanceHeaderRow.setBackgroundResource(R.drawable.roster_rounded_top);
                    headerBackground = (GradientDrawable) attendanceHeaderRow.getBackground();
                    headerBackground.setColor(getActivity().getResources().getColor(R.color.roster_shift));
                    attendanceDetailPanel.setVisibility(View.VISIBLE);
                    // This panel may grow taller than the others: up to 1350 px.
                    attendanceDetailPanel.measure(View.MeasureSpec.makeMeasureSpec(detailPanel36.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(1350, View.MeasureSpec.AT_MOST));
                    expandAnimator = createHeightAnimator(0, attendanceDetailPanel.getMeasuredHeight(), sectionIndex4Value);
                    expandAnimator.start();
                    if (detailPanel9.getVisibility() == View.VISIBLE) {
                        toggleSection(0);
                    }
                    if (headerPanel2.getVisibility() == View.VISIBLE) {
                        toggleSection(1);
                    }
                    if (attendanceHeader.getVisibility() == View.VISIBLE) {
                        toggleSection(2);
                    }
                    if (detailPanel55.getVisibility() == View.VISIBLE) {
                        toggleSection(3);
                    }
                }break;
            default:
                {
                    expandIconWorkTime.setImageDrawable(getResources().getDrawable(R.drawable.icn_collapse));
                    detailPanel7.setBackgroundResource(R.drawable.roster_rounded_top);
                    headerBackground = (GradientDrawable) detailPanel7.getBackground();
                    // The work-time header uses the plain color; the other sections use the shift
                    // color.
                    headerBackground.setColor(getActivity().getResources().getColor(R.color.roster_plain));
                    detailPanel9.setVisibility(View.VISIBLE);
                    // Capped at 1000 px, lower than the other sections.
                    detailPanel9.measure(View.MeasureSpec.makeMeasureSpec(detailPanel5.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
                    expandAnimator = createHeightAnimator(0, detailPanel9.getMeasuredHeight(), sectionIndex0Value);
                    expandAnimator.start();
                    if (headerPanel2.getVisibility() == View.VISIBLE) {
                        toggleSection(1);
                    }
                    if (attendanceHeader.getVisibility() == View.VISIBLE) {
                        toggleSection(2);
                    }
                    if (detailPanel55.getVisibility() == View.VISIBLE) {
                        toggleSection(3);
                    }
                    if (attendanceDetailPanel.getVisibility() == View.VISIBLE) {
                        toggleSection(4);
                    }
                }
        }
    }

    final String getRangeSeparator() {
        // The Arabic and Farsi settings mirror the separator so it reads correctly right to left.
        return !language.equalsIgnoreCase("ar") && !language.equalsIgnoreCase("fa") ? ": -" : "- :";
    }

    /**
     * Puts start before end, or end before start for Arabic and Farsi. With invert, a ": " prefix
     * is added (" :" suffix in RTL). Example: "08:00","17:00" gives ": 08:00 - 17:00" in English
     * and "17:00 - 08:00 :" in Arabic.
     */
    final String formatRange(String start, String end, Boolean invert) {
        return invert ? (!language.equalsIgnoreCase("ar") && !language.equalsIgnoreCase("fa") ?
                ": " + start + " - " + end : end + " - " + start + " :") :
                !language.equalsIgnoreCase("ar") && !language.equalsIgnoreCase("fa") ? start + " - " + end : end + " - " + start;
    }

    /**
     * Parses the HTML, then colors the whole result yellow.
     */
    final void setClickableHtml(TextView target, String text) {
        Spannable spannable = new SpannableStringBuilder(Html.fromHtml(text));
        spannable.setSpan(new YellowClickableSpan(), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        target.setText(spannable);
    }

    /**
     * Highlights the start and/or end time inside ": start - end" (RTL: "end - start :"). Offsets
     * index the text after HTML parsing and assume an 8-character time when the "time" preference
     * is "false" and a 5-character time otherwise. Any mode other than front or back highlights
     * both.
     */
    final void setRangeSpans(TextView target, String start, String end, String mode) {
        Spannable spannable = new SpannableStringBuilder(Html.fromHtml(formatRange(start, end, true)));
        if (!language.equalsIgnoreCase("ar") && !language.equalsIgnoreCase("fa")) {
            // LTR, 5-character times: ": 08:00 - 17:00" puts start at 2..7, " - " at 7..10 and end
            // from 10. With 8-character times start is 2..10 and end begins at 13.
            if (mode.equalsIgnoreCase(frontLabel)) {
                if (appPrefs.getString("time", "false").equalsIgnoreCase("false")) {
                    spannable.setSpan(new YellowClickableSpan(), 2, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannable.setSpan(new YellowClickableSpan(), 2, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if (mode.equalsIgnoreCase(backLabel)) {
                if (appPrefs.getString("time", "false").equalsIgnoreCase("false")) {
                    spannable.setSpan(new YellowClickableSpan(), 13, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannable.setSpan(new YellowClickableSpan(), 10, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                if (appPrefs.getString("time", "false").equalsIgnoreCase("false")) {
                    spannable.setSpan(new YellowClickableSpan(), 2, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new YellowClickableSpan(), 13, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannable.setSpan(new YellowClickableSpan(), 2, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new YellowClickableSpan(), 10, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } else {
            // RTL text starts with the end time, so back covers 0..8 or 0..5 and front runs from
            // the given offset to the end of the text, including the trailing " :".
            if (mode.equalsIgnoreCase(frontLabel)) {
                if (appPrefs.getString("time", "false").equalsIgnoreCase("false")) {
                    spannable.setSpan(new YellowClickableSpan(), 11, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannable.setSpan(new YellowClickableSpan(), 9, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if (mode.equalsIgnoreCase(backLabel)) {
                if (appPrefs.getString("time", "false").equalsIgnoreCase("false")) {
                    spannable.setSpan(new YellowClickableSpan(), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannable.setSpan(new YellowClickableSpan(), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                if (appPrefs.getString("time", "false").equalsIgnoreCase("false")) {
                    spannable.setSpan(new YellowClickableSpan(), 11, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new YellowClickableSpan(), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannable.setSpan(new YellowClickableSpan(), 9, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new YellowClickableSpan(), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        target.setText(spannable);
    }

    /**
     * short gives red text, overwrite gives bold, and any other mode gives red and bold.
     */
    final String formatStatus(String text, String mode) {
        return mode.equalsIgnoreCase(modeShort) ? "<font color='red'>" + text + "</font>" :
                mode.equalsIgnoreCase(modeOverwrite) ? "<b>" + text + "</b>" :
                        "<font color='red'><b>" + text + "</b></font>";
    }

    final void showTimeoutDialog(String title, String message) {
        confirmDialog.showConfirm(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
            @Override
            public void onPositive() {
                // Positive retries the roster load before closing the dialog. Cancel only closes
                // it.
                RosterFragment.this.loadRoster();
                RosterFragment.this.confirmDialog.dismiss();
            }

            @Override
            public void onCancel2() {
                RosterFragment.this.confirmDialog.dismiss();
            }
        });
    }

    /**
     * layoutInflater and container must be set before this runs, since the root view is inflated
     * from them here.
     */
    private void initViews() {
        // The application context backs the preferences and ServerConnector. The activity is still
        // passed where a window is needed.
        Context appContext = context = getActivity().getApplicationContext();
        apiClient = new ServerConnector(appContext, getActivity());
        ((MainActivity) getActivity()).storeScreenKey("roster", getTag());
        String screenName = "roster - " + getTag();
        // Localized strings are kept separately from account and settings values.
        langPrefs = this.context.getSharedPreferences("MobileTimetec_Language", 0);
        appPrefs = this.context.getSharedPreferences("MobileTimeTec", 0);

        confirmDialog = new ClockingRemarkDialog(getActivity());
        dateFormatter = new LocalizedDateFormatter(getActivity());
        new ClockingHelper(getActivity());

        username = appPrefs.getString("username", "");
        password = appPrefs.getString("password", "");
        appPrefs.getString("mobileid", "");
        // Language is read once here. Later layout and span choices follow this value until the
        // views are rebuilt.
        language = appPrefs.getString("language", "en");
        maxNoteLength = appPrefs.getInt("maxlength_note", 0);

        String languageCode = appPrefs.getString("language", "en");
        if (languageCode.equalsIgnoreCase("ar") || languageCode.equalsIgnoreCase("fa")) {
            isArabic = true;
        }

        // Arabic and Farsi get a separate mirrored layout.
        rootView = isArabic ?
                layoutInflater.inflate(R.layout.fragment_roster_ar, container, false) :
                layoutInflater.inflate(R.layout.fragment_roster, container, false);
    }

    private void loadRosterState() {
        // The flag is cleared before the saved month and year are read, so they apply to a single
        // load only. Otherwise the current rosterMonth and rosterYear are kept.
        if (appPrefs.getBoolean("isroster", false)) {
            appPrefs.edit().putBoolean("isroster", false).apply();
            rosterMonth = appPrefs.getInt("rostermonth", 0);
            rosterYear = appPrefs.getInt("rosteryear", 0);
        }
        // Clears any previous days so the new load does not append to stale rows.
        rosterDays = new ArrayList<>();
        loadRoster();
    }

    /**
     * Each text prefers the downloaded translation in langPrefs and falls back to the bundled
     * resource. The label views must already be bound, since they are written directly.
     */
    private void loadStrings() {
        timeoutTitle = langPrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));
        timeoutMessage = langPrefs.getString("msgtimeout", getResources().getString(R.string.msgtimeout));
        selectDateText = langPrefs.getString("selectadate", getResources().getString(R.string.selectadate));
        selectText = langPrefs.getString("select", getResources().getString(R.string.btn_select));
        cancelText = langPrefs.getString("cancel", getResources().getString(R.string.btn_cancel));
        noteText = langPrefs.getString("note", getResources().getString(R.string.btn_cancel));
        addNoteText = langPrefs.getString("addnote", getResources().getString(R.string.btn_cancel));
        editNoteText = langPrefs.getString("editnote", getResources().getString(R.string.btn_cancel));
        naText = langPrefs.getString("na", getResources().getString(R.string.na));
        flexiText = langPrefs.getString("flexi", getResources().getString(R.string.flexi));
        minuteText = langPrefs.getString("minute", getResources().getString(R.string.minute));
        langPrefs.getString("break", getResources().getString(R.string.breaktime));

        workTimeLabel.setText(langPrefs.getString("worktime", getResources().getString(R.string.worktime)));
        shortHourLabel.setText(langPrefs.getString("shorthour", getResources().getString(R.string.shorthour)));
        overtimeLabel.setText(langPrefs.getString("overtime", getResources().getString(R.string.overtime)));
        workTimeLabel2.setText(langPrefs.getString("worktime", getResources().getString(R.string.worktime)));
        detailLabel43.setText(langPrefs.getString("shorthours", getResources().getString(R.string.shorthour)));
        overtimeLabel2.setText(langPrefs.getString("overtime", getResources().getString(R.string.overtime)));
        workTimeLabel3.setText(langPrefs.getString("worktime", getResources().getString(R.string.worktime)));
        detailLabel59.setText(langPrefs.getString("shorthours", getResources().getString(R.string.shorthour)));
        overtimeLabel3.setText(langPrefs.getString("overtime", getResources().getString(R.string.overtime)));
        scheduleDetailText = langPrefs.getString("scheduledetail", getResources().getString(R.string.scheduledetail));
        attendanceRecordText = langPrefs.getString("attnrecord", getResources().getString(R.string.attnrecord));
        offDutyText = langPrefs.getString("offdutyuser", getResources().getString(R.string.offdutyuser));
    }
}
