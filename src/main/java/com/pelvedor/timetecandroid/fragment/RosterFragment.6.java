package com.pelvedor.timetecandroid.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.RosterCalendarAdapter;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.pelvedor.timetecandroid.object.ExpandableGridView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Monthly roster calendar for the signed-in user: loads the month and the details of a day from
 * the RosterV2 endpoints, and saves day notes.
 */
public class RosterFragment extends Fragment {
    LinearLayout detailLayout;
    LinearLayout detailPanel5;
    LinearLayout detailPanel7;
    LinearLayout detailPanel9;
    LinearLayout attendanceHeaderRow;
    LinearLayout extraDetailLayout;
    private LinearLayout attendanceDetailPanel;
    GradientDrawable headerBackground;
    TextView noteCancelText;
    TextView statusText;
    int month;
    int year;
    private int followingMonth;
    LinearLayout detailPanel36;
    String username;
    LinearLayout dayRowLayout;
    public LayoutInflater layoutInflater;
    String md5Password;
    private LinearLayout headerPanel2;
    public ViewGroup container;
    private String language;
    public View rootView;
    Context context;
    SharedPreferences appPrefs;
    LinearLayout infoLayout;
    LinearLayout summaryRowLayout;
    private SharedPreferences langPrefs;
    LinearLayout attendanceHeader;
    private Calendar calendar;
    LinearLayout detailPanel45;
    private RosterCalendarAdapter calendarAdapter;
    private LinearLayout detailPanel41;
    private ExpandableGridView calendarGrid;
    TextView titleText;
    TextView subtitleText;
    private SwipeRefreshLayout refreshLayout;
    TextView dayNoteText;
    LinearLayout detailPanel53;
    String[] weekDayNames;
    LinearLayout detailPanel54;
    String otClaimText;
    private LinearLayout detailPanel55;
    private int firstPanelHeight;
    private TextView headerLabel;
    String flexiOtClaimText;
    private int secondPanelHeight;
    private int thirdPanelHeight;
    private int maxNoteLength;
    TextView footerText;
    TextView dayTotalText;
    LinearLayout remarkLayout;
    private long currentYearMillis;
    com.pelvedor.timetecandroid.general.ServerConnector apiClient;
    private long previousYearMillis;
    com.pelvedor.timetecandroid.general.NoteDialog noteDialog;
    private long nextYearMillis;
    com.pelvedor.timetecandroid.general.LocalizedDateFormatter dateFormatter;
    private ImageView previousButton;
    private ImageView nextButton;
    ArrayList<com.pelvedor.timetecandroid.object.RecordData> rosterDays;
    private AVLoadingIndicatorView loadingIndicator;
    TextView hintText;
    TextView dayRemarkText;
    String frontLabel = "front";
    String backLabel = "back";
    String bothLabel = "both";
    /**
     * Day of month as an unpadded number; empty means no day is chosen.
     */
    String selectedDay = "";
    /**
     * Set to true when a roster reply arrives after the fragment left its activity, so that
     * onCreateView rebuilds the views.
     */
    Boolean needsRebuild = Boolean.FALSE;
    /**
     * saveNote clears this so the next loadRoster leaves the grid and panels visible; every roster
     * reply sets it back to true.
     */
    private Boolean hideWhileLoading = Boolean.TRUE;
    Boolean hasNote;
    private boolean datePicked;
    private long normalYearMillis;
    private long leapYearMillis;
    private long followingYearMillis;

    /**
     * Requests the roster for year and month, then rebuilds rosterDays from the reply on the UI
     * thread.
     */
    private void loadRoster() {
        if (this.hideWhileLoading.booleanValue()) {
            // The grid is GONE (8) while hideWhileLoading is true; the panels below use INVISIBLE
            // (4) so they keep their layout space.
            this.calendarGrid.setVisibility(8);
        }
        if (this.hideWhileLoading.booleanValue()) {
            this.detailPanel5.setVisibility(4);
            this.detailLayout.setVisibility(4);
            this.detailPanel36.setVisibility(4);
            this.attendanceHeader.setVisibility(4);
            this.detailPanel53.setVisibility(4);
            this.attendanceHeaderRow.setVisibility(4);
        }
        setLoading(true);
        new com.pelvedor.timetecandroid.general.ClockingHelper(this.context);
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("Username", this.username);
            jSONObject.put("MD5Password", this.md5Password);
            jSONObject.put("Year", this.year);
            jSONObject.put("Month", this.month);
            jSONObject.put("AppVersion", this.appPrefs.getString("appversion", ""));
            this.apiClient.sendRequest(jSONObject.toString(), "RosterV2/GetUserRoster", new com.pelvedor.timetecandroid.general.ServerConnector.ResponseListener() {
                @Override
                public void onResponse(final String response) {
                    // The reply can arrive after the fragment is detached, so the UI is touched
                    // only while an activity is attached.
                    if (RosterFragment.this.getActivity() != null) {
                        RosterFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RosterFragment.this.needsRebuild = false;
                                RosterFragment.this.hideWhileLoading = true;
                                RosterFragment.this.calendarGrid.setVisibility(0);
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");
                                try {
                                    // The roster can be browsed from one year back to the end of next year;
                                    // the arrows are hidden at either end of that range.
                                    Calendar calendar = Calendar.getInstance(Locale.getDefault());
                                    // Only the year is parsed, which gives midnight at the start
                                    // of the current year in the default time zone.
                                    RosterFragment.this.currentYearMillis = simpleDateFormat.parse(String.valueOf(calendar.get(1))).getTime();
                                    // A year counts as leap by divisibility by 4 alone.
                                    // leapYearMillis is subtracted when the previous year number
                                    // divides by 4, otherwise normalYearMillis.
                                    if ((calendar.get(1) - 1) % 4 == 0) {
                                        RosterFragment.this.previousYearMillis = RosterFragment.this.currentYearMillis - RosterFragment.this.leapYearMillis;
                                    } else {
                                        RosterFragment.this.previousYearMillis = RosterFragment.this.currentYearMillis - RosterFragment.this.normalYearMillis;
                                    }
                                    if (calendar.get(1) % 4 == 0) {
                                        RosterFragment.this.nextYearMillis = RosterFragment.this.currentYearMillis + RosterFragment.this.leapYearMillis + RosterFragment.this.normalYearMillis;
                                    } else {
                                        RosterFragment.this.nextYearMillis = RosterFragment.this.currentYearMillis + RosterFragment.this.normalYearMillis + RosterFragment.this.followingYearMillis;
                                    }
                                    String valueOf = String.valueOf(RosterFragment.this.year);
                                    String valueOf2 = String.valueOf(RosterFragment.this.month);
                                    // The month is zero-padded so the key matches "yyyy-MM"
                                    // output: month 3 gives "-03" and month 11 gives "-11".
                                    if (valueOf2.length() < 2) {
                                        valueOf2 = valueOf + "-0" + valueOf2;
                                    } else {
                                        valueOf2 = valueOf + "-" + valueOf2;
                                    }
                                    if (valueOf2.equalsIgnoreCase(RosterFragment.formatMillis(RosterFragment.this.previousYearMillis, "yyyy-MM"))) {
                                        // INVISIBLE keeps the arrow's space so the header does not
                                        // shift.
                                        RosterFragment.this.previousButton.setVisibility(4);
                                    } else {
                                        RosterFragment.this.previousButton.setVisibility(0);
                                    }
                                    if (valueOf2.equalsIgnoreCase(RosterFragment.formatMillis(RosterFragment.this.nextYearMillis, "yyyy-MM"))) {
                                        RosterFragment.this.nextButton.setVisibility(4);
                                    } else {
                                        RosterFragment.this.nextButton.setVisibility(0);
                                    }
                                } catch (ParseException e) {
                                    // On a parse failure both arrows keep their previous
                                    // visibility.
                                    e.getLocalizedMessage();
                                }
                                RosterFragment.this.detailLayout.setVisibility(8);
                                RosterFragment.this.detailPanel7.setVisibility(8);
                                RosterFragment.this.detailPanel9.setVisibility(8);
                                RosterFragment.this.setLoading(false);
                                try {
                                    JSONArray jSONArray = new JSONArray(response);
                                    RosterFragment.this.rosterDays = new ArrayList<>();
                                    for (int i = 0; i < jSONArray.length(); i++) {
                                        com.pelvedor.timetecandroid.object.RecordData recordData = new com.pelvedor.timetecandroid.object.RecordData();
                                        JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                                        // The value is unused, but getBoolean throws when the key
                                        // is missing or not a boolean, and that abandons the rest
                                        // of the list.
                                        jSONObject2.getBoolean("isAllStaffOffDuty");
                                        JSONArray jSONArray2 = jSONObject2.getJSONArray("UserMonthRoster");
                                        // Only an entry that holds exactly one roster object
                                        // becomes a RecordData.
                                        if (jSONArray2.length() == 1) {
                                            JSONObject jSONObject3 = jSONArray2.getJSONObject(0);
                                            recordData.date = jSONObject3.getString("Date");
                                            recordData.shift1 = jSONObject3.getString("Shift1");
                                            recordData.shift2 = jSONObject3.getString("Shift2");
                                            recordData.shift3 = jSONObject3.getString("Shift3");
                                            recordData.holiday = jSONObject3.getString("Holiday");
                                            recordData.leaveType = jSONObject3.getString("LeaveType");
                                            recordData.restday = jSONObject3.getString("Restday");
                                            recordData.offday = jSONObject3.getString("Offday");
                                            recordData.workTime = jSONObject3.getString("WorkTime");
                                            recordData.shortHour = jSONObject3.getString("ShortHour");
                                            recordData.overtime = jSONObject3.getString("Overtime");
                                            jSONObject3.getString("TotalShift");
                                            recordData.isAfterToday = Boolean.valueOf(jSONObject3.getBoolean("isAfterToday"));
                                            recordData.hasNote = Boolean.valueOf(jSONObject3.getBoolean("hasNote"));
                                            recordData.gotOffDutyUser = Boolean.valueOf(jSONObject3.getBoolean("gotOffDutyUser"));
                                            // When all staff are off duty, the off-duty-user mark
                                            // is never shown, whatever the per-day flag says.
                                            if (jSONObject2.getBoolean("isAllStaffOffDuty")) {
                                                recordData.gotOffDutyUser = false;
                                            } else if (jSONObject3.getBoolean("gotOffDutyUser")) {
                                                recordData.gotOffDutyUser = true;
                                            } else {
                                                recordData.gotOffDutyUser = false;
                                            }
                                            // The server date cached in preferences decides which
                                            // day is today, not the device clock.
                                            if (jSONObject3.getString("Date").equalsIgnoreCase(RosterFragment.this.appPrefs.getString("currentserverdate", ""))) {
                                                recordData.isToday = true;
                                            } else {
                                                recordData.isToday = false;
                                            }
                                            // Note fields stay unset unless the day has a note and
                                            // UserMonthNote holds exactly one entry.
                                            if (recordData.hasNote.booleanValue()) {
                                                JSONArray jSONArray3 = jSONObject2.getJSONArray("UserMonthNote");
                                                if (jSONArray3.length() == 1) {
                                                    JSONObject jSONObject4 = jSONArray3.getJSONObject(0);
                                                    recordData.noteAutoNo = jSONObject4.getString("Auto_No");
                                                    recordData.noteDescription = jSONObject4.getString("Description");
                                                    recordData.noteLastUpdate = jSONObject4.getString("LastUpdate");
                                                }
                                            }
                                            RosterFragment.this.rosterDays.add(i, recordData);
                                        }
                                        String str = RosterFragment.this.rosterDays.get(i).date;
                                    }
                                    if (RosterFragment.this.rosterDays.size() > 0) {
                                        // A day already chosen, by the user or by a notification,
                                        // stays selected across months. Otherwise the server's
                                        // today is selected and stored as an unpadded day number,
                                        // e.g. "7".
                                        if (RosterFragment.this.selectedDay != null && !RosterFragment.this.selectedDay.isEmpty()) {
                                            RosterFragment.this.showDay(RosterFragment.this.year + "-" + RosterFragment.this.month + "-" + RosterFragment.this.selectedDay, false);
                                        } else {
                                            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                                            try {
                                                Date parse = simpleDateFormat2.parse(RosterFragment.this.appPrefs.getString("currentserverdate", ""));
                                                RosterFragment.this.selectedDay = new SimpleDateFormat("d").format(parse);
                                                RosterFragment.this.showDay(new SimpleDateFormat("yyyy-MM-dd").format(parse), false);
                                            } catch (ParseException e2) {
                                                e2.getLocalizedMessage();
                                            }
                                        }
                                    } else {
                                        // With no days, showDay still redraws the empty calendar
                                        // and then only clears the spinner.
                                        RosterFragment.this.showDay("", false);
                                    }
                                } catch (JSONException e3) {
                                    e3.getMessage();
                                }
                            }
                        });
                    } else {
                        // The reply came after the fragment left its activity, so onCreateView
                        // rebuilds the views instead of reusing rootView.
                        RosterFragment.this.needsRebuild = true;
                    }
                }

                @Override
                public void onError(String reason) {
                    RosterFragment.this.setLoading(false);
                    RosterFragment.this.showTimeoutDialog(reason, "RosterV2/GetUserRoster");
                }

                @Override
                public void onCancel() {
                    RosterFragment.this.setLoading(false);
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Redraws the calendar for month and year, then requests details for date when it is one of
     * rosterDays. scrollTop is passed through to the calendar adapter.
     */
    private void showDay(String date, boolean scrollTop) {
        boolean found = true;
        setLoading(true);
        this.refreshLayout.setEnabled(true);
        refreshCalendar(this.month, this.year, scrollTop);
        // This replaces the process-wide default locale with English, so after the first day is
        // shown every SimpleDateFormat here built without a locale, and the Calendar in
        // loadRoster, works in English.
        Locale.setDefault(new Locale("en"));
        // Expanded detail panels are collapsed before another day is loaded.
        if (this.detailPanel9.getVisibility() == 0) {
            this.detailPanel9.setVisibility(8);
        }
        if (this.headerPanel2.getVisibility() == 0) {
            this.headerPanel2.setVisibility(8);
        }
        if (this.detailPanel41.getVisibility() == 0) {
            this.detailPanel41.setVisibility(8);
        }
        if (this.detailPanel55.getVisibility() == 0) {
            this.detailPanel55.setVisibility(8);
        }
        if (this.attendanceDetailPanel.getVisibility() == 0) {
            this.attendanceDetailPanel.setVisibility(8);
        }
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Reparsing turns the unpadded keys built by callers into the padded form of
            // RecordData dates, e.g. month 3 day 7 written "-3-7" becomes "-03-07". If parsing
            // fails, the text is searched unchanged.
            date = new SimpleDateFormat("yyyy-MM-dd").format(simpleDateFormat.parse(date));
        } catch (ParseException e) {
            e.getMessage();
        }
        int index = 0;
        while (true) {
            // Linear search by date. When nothing matches, index falls back to 0 and found is
            // false.
            if (index >= this.rosterDays.size()) {
                index = 0;
                found = false;
                break;
            }
            if (date.equals(this.rosterDays.get(index).getDate())) {
                break;
            }
            index++;
        }
        String.valueOf(found);
        if (found) {
            com.pelvedor.timetecandroid.object.RecordData recordData = this.rosterDays.get(index);
            new com.pelvedor.timetecandroid.general.ClockingHelper(this.context);
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("Username", this.username);
                jSONObject.put("MD5Password", this.md5Password);
                jSONObject.put("Date", date);
                // JSONObject.put overwrites the key, so only one ListScheNo is sent: the last
                // non-empty of Shift1, Shift2, Shift3. With Shift1 "A" and Shift3 "C" the request
                // carries "C".
                if (!recordData.shift1.isEmpty() || !recordData.shift2.isEmpty() || !recordData.shift3.isEmpty()) {
                    if (!recordData.shift1.isEmpty()) {
                        jSONObject.put("ListScheNo", recordData.shift1);
                    }
                    if (!recordData.shift2.isEmpty()) {
                        jSONObject.put("ListScheNo", recordData.shift2);
                    }
                    if (!recordData.shift3.isEmpty()) {
                        jSONObject.put("ListScheNo", recordData.shift3);
                    }
                }
                String request = jSONObject.toString();
                this.detailLayout.setVisibility(8);
                this.detailPanel7.setVisibility(8);
                this.dayRowLayout.setVisibility(8);
                this.detailPanel45.setVisibility(8);
                this.detailPanel54.setVisibility(8);
                this.extraDetailLayout.setVisibility(8);
                this.dayNoteText.setText("");
                this.dayTotalText.setText("");
                this.dayRemarkText.setText("");
                this.dayRowLayout.setBackgroundResource(com.pelvedor.timetecandroid.R.drawable.roster_rounded);
                // The cast requires roster_rounded to be a shape drawable. Each of the three rows
                // gets its own background, tinted roster_shift.
                this.headerBackground = (GradientDrawable) this.dayRowLayout.getBackground();
                this.headerBackground.setColor(getActivity().getResources().getColor(com.pelvedor.timetecandroid.R.color.roster_shift));
                this.detailPanel45.setBackgroundResource(com.pelvedor.timetecandroid.R.drawable.roster_rounded);
                this.headerBackground = (GradientDrawable) this.detailPanel45.getBackground();
                this.headerBackground.setColor(getActivity().getResources().getColor(com.pelvedor.timetecandroid.R.color.roster_shift));
                this.detailPanel54.setBackgroundResource(com.pelvedor.timetecandroid.R.drawable.roster_rounded);
                this.headerBackground = (GradientDrawable) this.detailPanel54.getBackground();
                this.headerBackground.setColor(getActivity().getResources().getColor(com.pelvedor.timetecandroid.R.color.roster_shift));
                new com.pelvedor.timetecandroid.general.ServerConnector(this.context, getActivity())
                        .sendRequest(request, "RosterV2/GetUserRosterDetails", new RosterDetailsListener(this, found, index));
            } catch (JSONException e2) {
                e2.getLocalizedMessage();
            }
        } else {
            // With no matching day, no details request is sent and only the spinner is cleared.
            setLoading(false);
        }
    }

    private void refreshCalendar(int month, int year, boolean scrollTop) {
        // A new adapter is built on every redraw from the current rosterDays.
        this.calendarAdapter = new RosterCalendarAdapter(this.context, month, year, this.rosterDays, this.dateFormatter.getWeekStartIndex(0), scrollTop);
        // Calendar months are 0-based, hence month - 1; the day of month is kept.
        this.calendar.set(year, month - 1, this.calendar.get(5));
        setupDateHeader();
        this.headerLabel.setText(this.dateFormatter.localizeName(String.valueOf(month)) + " " + String.valueOf(year));
        this.calendarAdapter.setSelectedDate(this.selectedDay);
        this.calendarGrid.setAdapter(this.calendarAdapter);
        this.calendarAdapter.notifyDataSetChanged();
    }

    /**
     * Visibility and animation of the indicator change together.
     */
    final void setLoading(boolean show) {
        if (show) {
            this.loadingIndicator.setVisibility(0);
            this.loadingIndicator.show();
            return;
        }
        this.loadingIndicator.setVisibility(8);
        this.loadingIndicator.hide();
    }

    /**
     * Fills flexiOtClaimText or otClaimText, depending on isFlexi.
     */
    final void updateOtClaimText(String claimHours, String unit, boolean isFlexi) {
        if (isFlexi) {
            // English with hour units uses fixed text. Every other case reads the translated
            // string from langPrefs, falling back to the bundled resource.
            if (this.language.equalsIgnoreCase("en") && unit.equalsIgnoreCase("hours")) {
                this.flexiOtClaimText = "Claimable after %@ hours of work time";
            } else {
                this.flexiOtClaimText = this.langPrefs.getString("hourofotclaimflexi", getResources().getString(com.pelvedor.timetecandroid.R.string.hourofotclaimflexi));
            }
            // Stored translations hold line breaks as a literal backslash-n, and this turns each
            // one into a real newline. replaceFirst fills only the first %@ and reads claimHours
            // as a replacement pattern, so claimHours must not contain $ or a backslash.
            this.flexiOtClaimText = this.flexiOtClaimText.replaceAll("\\\\n", "\\\n");
            this.flexiOtClaimText = this.flexiOtClaimText.replaceFirst("%@", claimHours);
            return;
        }
        if (this.language.equalsIgnoreCase("en") && unit.equalsIgnoreCase("hours")) {
            this.otClaimText = "Upon working, max %@ hours";
        } else {
            this.otClaimText = this.langPrefs.getString("hourofotclaim", getResources().getString(com.pelvedor.timetecandroid.R.string.hourofotclaim));
        }
        this.otClaimText = this.otClaimText.replaceAll("\\\\n", "\\\n");
        // The non-flexi text is filled the same way; with the English text and claimHours "2.5" it
        // reads "Upon working, max 2.5 hours".
        this.otClaimText = this.otClaimText.replaceFirst("%@", claimHours);
    }

    /**
     * Returns an animator that is not yet started and sets the chosen panel's height, in pixels,
     * on each frame.
     */
    private ValueAnimator createHeightAnimator(int startPx, int endPx, final int panelId) {
        ValueAnimator valueAnimatorOfInt = ValueAnimator.ofInt(startPx, endPx);
        valueAnimatorOfInt.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int iIntValue = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                // Panel ids: 1 is headerPanel2, 2 is detailPanel41, 3 is detailPanel55 and 4 is
                // attendanceDetailPanel; any other id drives detailPanel9.
                int i = panelId;
                if (i != 1) {
                    if (i != 2) {
                        if (i != 3) {
                            if (i == 4) {
                                ViewGroup.LayoutParams layoutParams = RosterFragment.this.attendanceDetailPanel.getLayoutParams();
                                layoutParams.height = iIntValue;
                                RosterFragment.this.attendanceDetailPanel.setLayoutParams(layoutParams);
                                return;
                            }
                            ViewGroup.LayoutParams layoutParams2 = RosterFragment.this.detailPanel9.getLayoutParams();
                            layoutParams2.height = iIntValue;
                            RosterFragment.this.detailPanel9.setLayoutParams(layoutParams2);
                            return;
                        }
                        ViewGroup.LayoutParams layoutParams3 = RosterFragment.this.detailPanel55.getLayoutParams();
                        layoutParams3.height = iIntValue;
                        RosterFragment.this.detailPanel55.setLayoutParams(layoutParams3);
                        return;
                    }
                    ViewGroup.LayoutParams layoutParams4 = RosterFragment.this.detailPanel41.getLayoutParams();
                    layoutParams4.height = iIntValue;
                    RosterFragment.this.detailPanel41.setLayoutParams(layoutParams4);
                    return;
                }
                ViewGroup.LayoutParams layoutParams5 = RosterFragment.this.headerPanel2.getLayoutParams();
                layoutParams5.height = iIntValue;
                RosterFragment.this.headerPanel2.setLayoutParams(layoutParams5);
            }
        });
        return valueAnimatorOfInt;
    }

    final void saveNote(final com.pelvedor.timetecandroid.object.RecordData recordData, final int position) {
        String strTrim = this.noteDialog.noteInput.getText().toString().trim();
        if (strTrim.length() > 0) {
            // At most maxNoteLength characters are kept after trimming; with a limit of 200, a
            // 250-character note loses its last 50.
            String strSubstring = strTrim.substring(0, Math.min(strTrim.length(), this.maxNoteLength));
            try {
                // The note is applied and redrawn locally before the server confirms it. isSyncing
                // marks the note as pending until onResponse clears it.
                recordData.hasNote = true;
                recordData.noteDescription = strSubstring;
                recordData.isSyncing = true;
                this.rosterDays.set(position, recordData);
                showDay(this.year + "-" + this.month + "-" + this.selectedDay, true);
                this.hideWhileLoading = false;
                // The description is URL-encoded inside the JSON, so a space is sent as "+", and
                // the encoded form can be longer than maxNoteLength.
                String strEncode = URLEncoder.encode(strSubstring, "UTF-8");
                new com.pelvedor.timetecandroid.general.ClockingHelper(this.context);
                JSONObject jSONObject = new JSONObject();
                try {
                    jSONObject.put("Username", this.username);
                    jSONObject.put("MD5Password", this.md5Password);
                    jSONObject.put("AutoNo", recordData.getAutoNo());
                    jSONObject.put("Description", strEncode);
                    jSONObject.put("DateTimeLastUpdate", recordData.getLastUpdate());
                    jSONObject.put("DateTimeNote", recordData.getDate());
                    String request = jSONObject.toString();
                    new com.pelvedor.timetecandroid.general.ServerConnector(this.context, getActivity())
                            .sendRequest(request, "RosterV2/SetUserNote", new com.pelvedor.timetecandroid.general.ServerConnector.ResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            RosterFragment.this.apiClient = new com.pelvedor.timetecandroid.general.ServerConnector(RosterFragment.this.context, RosterFragment.this.getActivity());
                            RosterFragment.this.apiClient.hideKeyboard(RosterFragment.this.getActivity(), RosterFragment.this.getView());
                            recordData.isSyncing = false;
                            RosterFragment.this.rosterDays.set(position, recordData);
                            RosterFragment.this.showDay(RosterFragment.this.year + "-" + RosterFragment.this.month + "-" + RosterFragment.this.selectedDay, false);
                        }

                        // On cancel or error only the spinner is hidden. The record keeps its
                        // local note, with isSyncing still true.
                        @Override
                        public void onCancel() {
                            RosterFragment.this.setLoading(false);
                        }

                        @Override
                        public void onError(String reason) {
                            RosterFragment.this.setLoading(false);
                        }
                    });
                    // The dialog closes as soon as the request is sent, without waiting for the
                    // reply.
                    this.noteDialog.dismiss();
                } catch (JSONException e) {
                    e.getLocalizedMessage();
                }
            } catch (UnsupportedEncodingException e2) {
                e2.getMessage();
            }
        } else {
            // Blank input counts as pressing cancel.
            this.noteCancelText.performClick();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept from an earlier creation is detached from its old parent and returned again.
        // A new one is built on the first call, or after a reply arrived while the fragment was
        // detached.
        if (this.rootView != null && !this.needsRebuild.booleanValue()) {
            onDestroyView();
        } else {
            this.layoutInflater = inflater;
            this.container = container;
            setupViews();
        }
        // A tapped notification leaves a pending month, year and day in static fields. The flag is
        // cleared first, so they are used for exactly one load.
        if (com.pelvedor.timetecandroid.object.NotificationItem.pendingFlag) {
            com.pelvedor.timetecandroid.object.NotificationItem.pendingFlag = false;
            this.selectedDay = NotificationFragment.dayText;
            this.month = com.pelvedor.timetecandroid.object.NotificationItem.pendingMonth;
            this.year = com.pelvedor.timetecandroid.object.NotificationItem.pendingYear;
            this.headerLabel.setText(this.dateFormatter.localizeName(String.valueOf(this.month)) + " " + String.valueOf(this.year));
            loadRoster();
        }
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        // rootView outlives the fragment's view and onCreateView returns it again, so it must
        // leave its old parent before it is re-added.
        ViewGroup viewGroup = (ViewGroup) this.rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(this.rootView);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected void nextMonth() {
        int i = this.month;
        // Months run from 1 to 12 here; going past 12 wraps to January of the next year.
        if (i > 11) {
            this.month = 1;
            this.year++;
        } else {
            this.month = i + 1;
        }
        // Calendar months are 0-based, so +2 names the month after the calendar's month: December
        // (11) gives 13, which wraps to 1.
        this.followingMonth = this.calendar.get(2) + 2;
        if (this.followingMonth == 13) {
            this.followingMonth = 1;
        }
        this.headerLabel.setText(this.dateFormatter.localizeName(String.valueOf(this.month)) + " " + String.valueOf(this.year));
        loadRoster();
    }

    protected void previousMonth() {
        int i = this.month;
        // From January the view moves to December of the previous year.
        if (i <= 1) {
            this.month = 12;
            this.year--;
        } else {
            this.month = i - 1;
        }
        this.headerLabel.setText(this.dateFormatter.localizeName(String.valueOf(this.month)) + " " + String.valueOf(this.year));
        loadRoster();
    }

    public void setupViews() {
        initViews();
        bindViews(this.rootView);
        loadStrings();
        loadRosterState();
    }

    /**
     * Draws text in text_yellow without an underline; clicking it does nothing.
     */
    public class YellowClickableSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint textPaint) {
            super.updateDrawState(textPaint);
            textPaint.setUnderlineText(false);
            textPaint.setColor(RosterFragment.this.getActivity().getResources().getColor(com.pelvedor.timetecandroid.R.color.text_yellow));
        }

        @Override
        public void onClick(View view) {
        }
    }
}
