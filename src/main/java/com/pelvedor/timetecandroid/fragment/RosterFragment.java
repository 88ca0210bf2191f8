package com.pelvedor.timetecandroid.fragment;

import android.view.View;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.RecordData;
import com.pelvedor.timetecandroid.object.SwipeDismissTouchListener;
import org.json.JSONException;
import org.json.JSONObject;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.pelvedor.timetecandroid.R;
import app.adapter.OffDutyAdapter;
import app.adapter.RosterCalendarAdapter;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.object.ExpandableGridView;
import com.pelvedor.timetecandroid.object.RecordInfo;
import com.pelvedor.timetecandroid.object.ResultHolder;
import com.wang.avi.AVLoadingIndicatorView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import android.graphics.Color;
import android.text.Html;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.StringTokenizer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import com.pelvedor.timetecandroid.MainActivity;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import android.os.Bundle;
import java.util.Date;
import org.json.JSONArray;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class RosterFragment extends Fragment {


    class RosterItemLongClickListener implements View.OnLongClickListener {
        final RosterFragment fragment;
        final RecordData record;

        RosterItemLongClickListener(RosterFragment fragment, RecordData record) {
            this.fragment = fragment;
            this.record = record;
        }

        @Override
        public boolean onLongClick(View view) {
            String s = fragment.noteTitle + "<br><small><small>" + fragment.dateFormatter.getSlashDate(record.getDate(), "yyyy-MM-dd", false) + "</small></small>";
            fragment.confirmDialog = new ClockingRemarkDialog(fragment.getActivity());
            fragment.confirmDialog.showNoteDialog(s, record.getNote(), ClockingRemarkDialog.MODE_PREFILL, new RosterDeleteConfirmListener(this));
            return true;
        }

        class RosterDeleteConfirmListener implements ClockingRemarkDialog.ConfirmCallback {
            final RosterItemLongClickListener listener;

            RosterDeleteConfirmListener(RosterItemLongClickListener listener) {
                this.listener = listener;
            }

            @Override
            public void onConfirm() {
                RosterFragment fragment = listener.fragment;
                fragment.saveNote(listener.record, Integer.parseInt(fragment.selectedDay) - 1);
            }
        }
    }

    class RosterDeleteClickListener implements View.OnClickListener {
        final RosterFragment fragment;
        final RecordData record;

        RosterDeleteClickListener(RosterFragment fragment, RecordData record) {
            this.fragment = fragment;
            this.record = record;
        }

        @Override
        public void onClick(View view) {
            RecordData item = record;
            item.hasNote = Boolean.FALSE;
            item.noteDescription = "";
            item.noteLastUpdate = "";
            item.loading = Boolean.TRUE;
            fragment.rosterDays.set(Integer.parseInt(fragment.selectedDay) - 1, record);
            fragment.bindRosterDay(fragment.year + "-" + fragment.month + "-" + fragment.selectedDay, true);
            new ClockingHelper(fragment.context);
            JSONObject object = new JSONObject();
            try {
                object.put("Username", fragment.username);
                object.put("MD5Password", fragment.md5Password);
                object.put("AutoNo", record.getAutoNo());
                String s = object.toString();
                fragment.apiClient.sendRequest(s, "RosterV2/SetDeleteUserNote", new RosterDeleteResponseListener(this));
                fragment.confirmDialog.dismiss();
            } catch (JSONException ex) {
                ex.getLocalizedMessage();
            }
        }

        class RosterDeleteResponseListener implements ServerConnector.ResponseListener {
            final RosterDeleteClickListener listener;

            RosterDeleteResponseListener(RosterDeleteClickListener listener) {
                this.listener = listener;
            }

            @Override
            public void onResponse(String s) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listener.fragment.noteContainer.getLayoutParams();
                layoutParams.height = -2;
                listener.fragment.noteContainer.setVisibility(View.INVISIBLE);
                listener.fragment.noteContainer.setLayoutParams(layoutParams);
                listener.fragment.noteContainer.invalidate();
                listener.fragment.noteContainer.setVisibility(View.GONE);
                RosterDeleteClickListener clickListener = listener;
                clickListener.record.loading = Boolean.FALSE;
                clickListener.fragment.rosterDays.set(Integer.parseInt(clickListener.fragment.selectedDay) - 1, clickListener.record);
                clickListener.fragment.bindRosterDay(clickListener.fragment.year + "-" + clickListener.fragment.month + "-" + clickListener.fragment.selectedDay, false);
            }

            @Override
            public void onCancel() {
                listener.fragment.setLoading(false);
            }

            @Override
            public void onError(String s) {
                listener.fragment.setLoading(false);
            }
        }
    }

    class RosterFetchCallback implements ServerConnector.ResponseListener {
        final RosterFragment fragment;
        final boolean refresh;
        final int index;
        final ArrayList<RecordData> days;

        RosterFetchCallback(RosterFragment fragment, boolean refresh, int index) {
            this.fragment = fragment;
            this.refresh = refresh;
            this.index = index;
            this.days = fragment.rosterDays;
        }

        @Override
        public void onResponse(String s) {
            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new RosterDayUpdater(this, s));
            } else {
                fragment.needsRebuild = Boolean.TRUE;
            }
        }

        @Override
        public void onCancel() {
            fragment.setLoading(false);
        }

        @Override
        public void onError(String s) {
            fragment.setLoading(false);
            fragment.showTimeoutDialog(s, "RosterV2/GetUserRoster");
        }

        class RosterDayUpdater implements Runnable {
            final RosterFetchCallback callback;
            final String response;

            RosterDayUpdater(RosterFetchCallback callback, String response) {
                this.callback = callback;
                this.response = response;
            }

            @Override
            public void run() {
                // The day details arrive for rosterDays[index]: the schedule and attendance of each
                // of the day's shifts, matched by ScheNo to Shift1..Shift3, and the off-duty users,
                // kept as JSON for bindRosterDay. The day is drawn once they are in the record.
                RosterFragment fragment = callback.fragment;
                if (fragment.rosterDays != callback.days) {
                    return;
                }
                fragment.setLoading(false);
                try {
                    RecordData rd = fragment.rosterDays.get(callback.index);
                    JSONObject details = new JSONObject(response);
                    JSONArray schedules = details.getJSONArray("ScheduleDetails");
                    JSONArray attendances = details.getJSONArray("UserAttendanceDetails");
                    String[] shifts = {rd.shift1, rd.shift2, rd.shift3};
                    for (int i = 0; i < schedules.length(); i++) {
                        JSONObject schedule = schedules.getJSONObject(i);
                        JSONObject attendance = new JSONObject();
                        for (int j = 0; j < attendances.length(); j++) {
                            if (attendances.getJSONObject(j).getString("ScheNo").equals(schedule.getString("ScheNo"))) {
                                attendance = attendances.getJSONObject(j);
                            }
                        }
                        for (int k = 0; k < shifts.length; k++) {
                            if (!shifts[k].isEmpty() && shifts[k].equals(schedule.getString("ScheNo"))) {
                                fragment.readShiftDetails(rd, k + 1, schedule, attendance);
                            }
                        }
                    }
                    JSONArray offDutyUsers = details.getJSONArray("OffDutyUserList");
                    List<RecordInfo> users = new ArrayList<>();
                    for (int i = 0; i < offDutyUsers.length(); i++) {
                        JSONObject user = offDutyUsers.getJSONObject(i);
                        RecordInfo info = new RecordInfo();
                        info.first = user.getString("UserID");
                        info.second = user.getString("Name");
                        info.third = user.getString("Gender");
                        info.fourth = user.getString("Type");
                        info.fifth = user.getString("EmployeeID");
                        users.add(info);
                    }
                    rd.recordsJson = new Gson().toJson(users);
                    fragment.rosterDays.set(callback.index, rd);
                    fragment.bindRosterDay(rd.getDate(), callback.refresh);
                } catch (JSONException e) {
                    e.getLocalizedMessage();
                }
            }

            class ListItemActionListener implements SwipeDismissTouchListener.DismissCallback {
                final RosterDayUpdater updater;

                ListItemActionListener(RosterDayUpdater updater) {
                    this.updater = updater;
                }

                @Override
                public void onDismiss(View view, Object o) {
                    updater.callback.fragment.deleteNoteLabel.performClick();
                }

                @Override
                public boolean canDismiss(Object o) {
                    return true;
                }
            }

            class NestedRosterLongClickListener implements View.OnLongClickListener {
                final RosterDayUpdater updater;
                final RecordData record;

                NestedRosterLongClickListener(RosterDayUpdater updater, RecordData record) {
                    this.updater = updater;
                    this.record = record;
                }

                @Override
                public boolean onLongClick(View view) {
                    RosterFragment fragment = updater.callback.fragment;
                    String s = fragment.noteTitle + "<br><small><small>" + fragment.dateFormatter.getSlashDate(record.getDate(), "yyyy-MM-dd", false) + "</small></small>";
                    fragment.confirmDialog = new ClockingRemarkDialog(fragment.getActivity());
                    fragment.confirmDialog.showNoteDialog(s, record.getNote(), ClockingRemarkDialog.MODE_PREFILL, new NestedDeleteConfirmListener(this));
                    return true;
                }

                class NestedDeleteConfirmListener implements ClockingRemarkDialog.ConfirmCallback {
                    final NestedRosterLongClickListener listener;

                    NestedDeleteConfirmListener(NestedRosterLongClickListener listener) {
                        this.listener = listener;
                    }

                    @Override
                    public void onConfirm() {
                        RosterFragment fragment = listener.updater.callback.fragment;
                        fragment.saveNote(listener.record, Integer.parseInt(fragment.selectedDay) - 1);
                    }
                }
            }

            class NestedRosterDeleteClickListener implements View.OnClickListener {
                final RosterDayUpdater updater;
                final RecordData record;

                NestedRosterDeleteClickListener(RosterDayUpdater updater, RecordData record) {
                    this.updater = updater;
                    this.record = record;
                }

                @Override
                public void onClick(View view) {
                    RosterFragment fragment = updater.callback.fragment;
                    RecordData item = record;
                    item.hasNote = Boolean.FALSE;
                    item.noteDescription = "";
                    item.noteLastUpdate = "";
                    item.loading = Boolean.TRUE;
                    fragment.rosterDays.set(Integer.parseInt(fragment.selectedDay) - 1, record);
                    fragment.bindRosterDay(fragment.year + "-" + fragment.month + "-" + fragment.selectedDay, true);
                    new ClockingHelper(fragment.context);
                    JSONObject object = new JSONObject();
                    try {
                        object.put("Username", fragment.username);
                        object.put("MD5Password", fragment.md5Password);
                        object.put("AutoNo", record.getAutoNo());
                        String s = object.toString();
                        new ServerConnector(fragment.context, fragment.getActivity())
                                .sendRequest(s, "RosterV2/SetDeleteUserNote", new NestedDeleteResponseListener(this));
                        fragment.confirmDialog.dismiss();
                    } catch (JSONException ex) {
                        ex.getLocalizedMessage();
                    }
                }

                class NestedDeleteResponseListener implements ServerConnector.ResponseListener {
                    final NestedRosterDeleteClickListener listener;

                    NestedDeleteResponseListener(NestedRosterDeleteClickListener listener) {
                        this.listener = listener;
                    }

                    @Override
                    public void onResponse(String s) {
                        RosterFragment fragment = listener.updater.callback.fragment;
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fragment.noteContainer.getLayoutParams();
                        layoutParams.height = -2;
                        fragment.noteContainer.setVisibility(View.INVISIBLE);
                        fragment.noteContainer.setLayoutParams(layoutParams);
                        fragment.noteContainer.invalidate();
                        fragment.noteContainer.setVisibility(View.GONE);
                        listener.record.loading = Boolean.FALSE;
                        fragment.rosterDays.set(Integer.parseInt(fragment.selectedDay) - 1, listener.record);
                        fragment.bindRosterDay(fragment.year + "-" + fragment.month + "-" + fragment.selectedDay, false);
                    }

                    @Override
                    public void onCancel() {
                        listener.updater.callback.fragment.setLoading(false);
                    }

                    @Override
                    public void onError(String s) {
                        listener.updater.callback.fragment.setLoading(false);
                    }
                }
            }
        }
    }

    ImageView shift1Arrow;
    private ScrollView scrollView1;
    LinearLayout layout1;
    TextView label1;
    TextView label2;
    OffDutyAdapter offDutyAdapter;
    ImageView shift2Arrow;
    private ScrollView scrollView2;
    LinearLayout layout2;
    TextView label3;
    TextView label4;
    ImageView shift3Arrow;
    LinearLayout layout3;
    LinearLayout layout4;
    TextView label5;
    TextView label6;
    private LinearLayout layout5;
    ImageView offDutyArrow;
    LinearLayout layout6;
    LinearLayout layout7;
    TextView label7;
    TextView label8;
    private Button actionButton1;
    private TextView dayOfWeek1Text;
    LinearLayout noteHeader;
    LinearLayout layout8;
    ImageView icon1;
    TextView label9;
    private Button actionButton2;
    private TextView dayOfWeek2Text;
    LinearLayout noteExpandable;
    LinearLayout layout9;
    LinearLayout layout10;
    TextView label10;
    private String caption1;
    private TextView dayOfWeek3Text;
    LinearLayout layout11;
    LinearLayout layout12;
    LinearLayout layout13;
    TextView label11;
    private String caption2;
    private TextView dayOfWeek4Text;
    LinearLayout offDutyHeader;
    LinearLayout layout14;
    LinearLayout layout15;
    TextView label12;
    private List<ResultHolder> functionRights;
    private TextView dayOfWeek5Text;
    private LinearLayout offDutyExpandable;
    TextView label13;
    LinearLayout layout16;
    TextView label14;
    private TextView dayOfWeek6Text;
    GradientDrawable headerBackground;
    TextView label15;
    LinearLayout layout17;
    TextView label16;
    private TextView dayOfWeek7Text;
    TextView label17;
    LinearLayout layout18;
    TextView label18;
    TextView label19;
    TextView label20;
    LinearLayout layout19;
    ImageView icon2;
    TextView label21;
    TextView label22;
    LinearLayout layout20;
    LinearLayout layout21;
    TextView label23;
    TextView label24;
    LinearLayout layout22;
    LinearLayout layout23;
    TextView label25;
    TextView label26;
    LinearLayout layout24;
    LinearLayout layout25;
    TextView label27;
    TextView label28;
    TextView label29;
    LinearLayout layout26;
    TextView label30;
    TextView label31;
    TextView label32;
    LinearLayout layout27;
    TextView label33;
    private TextView label34;
    TextView label35;
    TextView label36;
    LinearLayout layout28;
    TextView label37;
    TextView label38;
    TextView label39;
    TextView label40;
    LinearLayout layout29;
    TextView label41;
    private TextView label42;
    TextView label43;
    TextView label44;
    LinearLayout layout30;
    TextView label45;
    TextView label46;
    TextView label47;
    TextView label48;
    LinearLayout layout31;
    TextView label49;
    TextView label50;
    TextView label51;
    LinearLayout layout32;
    TextView label52;
    ImageView icon3;
    TextView label53;
    TextView label54;
    private int previousMonth;
    LinearLayout layout33;
    TextView label55;
    TextView label56;
    private int nextMonth;
    LinearLayout layout34;
    private TextView label57;
    TextView label58;
    TextView label59;
    String caption3;
    LinearLayout shift1Header;
    TextView label60;
    TextView label61;
    TextView label62;
    public LayoutInflater layoutInflater;
    String caption4;
    private LinearLayout shift1Expandable;
    private TextView label63;
    TextView label64;
    TextView label65;
    public ViewGroup container;
    private String language;
    LinearLayout layout35;
    TextView label66;
    TextView label67;
    TextView label68;
    public View rootView;
    LinearLayout layout36;
    TextView label69;
    TextView label70;
    TextView label71;
    Context context;
    private String caption5;
    LinearLayout layout37;
    TextView label72;
    ImageView icon4;
    TextView label73;
    SharedPreferences appPrefs;
    private String caption6;
    LinearLayout layout38;
    LinearLayout layout39;
    TextView label74;
    private SharedPreferences langPrefs;
    LinearLayout layout40;
    LinearLayout layout41;
    private TextView label75;
    TextView label76;
    private Calendar calendar;
    TextView label77;
    LinearLayout shift2Header;
    TextView label78;
    TextView label79;
    private RosterCalendarAdapter calendarAdapter;
    private String cancelText;
    TextView label80;
    private LinearLayout shift2Expandable;
    private TextView label81;
    TextView label82;
    private ExpandableGridView calendarGrid;
    String caption7;
    TextView label83;
    LinearLayout layout42;
    TextView label84;
    TextView label85;
    private SwipeRefreshLayout refreshLayout;
    private String caption8;
    TextView label86;
    LinearLayout layout43;
    TextView label87;
    TextView label88;
    String caption9;
    TextView label89;
    LinearLayout layout44;
    TextView label90;
    ImageView icon5;
    String caption10;
    TextView label91;
    LinearLayout layout45;
    LinearLayout layout46;
    String caption11;
    TextView label92;
    LinearLayout layout47;
    LinearLayout layout48;
    String[] captions;
    String caption12;
    TextView label93;
    TextView label94;
    LinearLayout shift3Header;
    String caption13;
    TextView label95;
    TextView label96;
    private LinearLayout shift3Expandable;
    private int pickedYear;
    private TextView headerLabel;
    String caption14;
    TextView label97;
    TextView label98;
    LinearLayout layout49;
    /**
     * 0-based month as DatePicker returns it, kept for reopening the picker; this is not the same
     * scale as month.
     */
    private int pickedMonth;
    private TextView monthLabel;
    String caption15;
    TextView label99;
    TextView label100;
    LinearLayout layout50;
    private int pickedDay;
    private TextView nextMonthText;
    String caption16;
    TextView label101;
    TextView label102;
    LinearLayout layout51;
    private int storedIndex;
    TextView label103;
    String caption17;
    TextView label104;
    TextView label105;
    LinearLayout layout52;
    private long baseDateMillis;
    TextView label106;
    ServerConnector apiClient;
    TextView label107;
    TextView label108;
    LinearLayout layout53;
    TextView label109;
    ClockingRemarkDialog remarkDialog;
    TextView label110;
    TextView label111;
    TextView label112;
    private long nextYearMillis;
    TextView label113;
    LocalizedDateFormatter dateFormatter;
    TextView label114;
    TextView label115;
    TextView label116;
    private ImageView icon6;
    private ValueAnimator expandAnimator;
    TextView label117;
    TextView label118;
    TextView label119;
    private ImageView icon7;
    ArrayList<RecordData> rosterDays;
    ImageView icon8;
    TextView label120;
    TextView label121;
    LinearLayout layout54;
    TextView label122;
    TextView label123;
    ListView listView;
    private AVLoadingIndicatorView loadingIndicator;
    LinearLayout layout55;
    TextView label124;
    TextView label125;
    String frontLabel = "front";
    String backLabel = "back";
    String bothLabel = "both";
    String modeShort = "short";
    String modeOverwrite = "overwrite";
    String selectedDay = "";
    ArrayList<RecordInfo> dayList = new ArrayList<>();
    /**
     * These indexes are the values toggleSection switches on. sectionAttendance (4) is the only
     * one that also re-enables refreshLayout.
     */
    private int sectionIndex0 = 0;
    private int sectionIndex1 = 1;
    private int sectionIndex2 = 2;
    private int sectionIndex3 = 3;
    private int sectionAttendance = 4;
    private Boolean defaultTrue = true;
    Boolean shift1ShowsAttendance = false;
    Boolean loadingFlag = false;
    Boolean hasNoteFlag = false;
    /**
     * Set only after the picker's OK button; before that the picker opens on its own current date.
     */
    private boolean datePicked = false;
    /**
     * The L on the last factor matters: 365*24*60*60 is still an int (31,536,000), and only the
     * final multiply by 1000L widens to long, giving 31,536,000,000. Written as plain 1000, the
     * int product would overflow before reaching long.
     */
    private long normalYearMillis = (365 * 24 * 60 * 60 * 1000L);
    /**
     * Same widening as above: 366 days is 31,622,400,000 ms.
     */
    private long leapYearMillis = (366 * 24 * 60 * 60 * 1000L);
    /**
     * 52 weeks is 364 days, which is 31,449,600,000 ms and one day shorter than a normal year.
     */
    private long fiftyTwoWeeksMs = (52 * 7 * 24 * 60 * 60 * 1000L);
    Boolean statusFlag = false;

    /**
     * This builds a new SimpleDateFormat on each call in the current default locale, so the output
     * follows whatever Locale.setDefault last chose. The pattern must be valid for
     * SimpleDateFormat, or the constructor throws.
     */
    public static String formatMillis(long millis, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        Calendar cal=Calendar.getInstance();
        cal.setTimeInMillis(millis);
        return f.format(cal.getTime());
    }

    // Collapses the given section with a height animation and restores its rounded header.
    private void toggleSection(int index) {
        switch (index) {
            case 1:
                shift1Arrow.setImageDrawable(getResources().getDrawable(R.drawable.icn_expand));
                // The height is read before animating, so the panel must already be laid out; a
                // panel never measured reports 0 and animates nothing.
                int startHeight = shift1Expandable.getHeight();
                // expandAnimator keeps only the most recently started animator; a previous one is
                // not stopped here.
                expandAnimator = createHeightAnimator(startHeight, 0, sectionIndex1);
                expandAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The panel is hidden only when the animation ends, so its header keeps
                        // its expanded background until then.
                        shift1Expandable.setVisibility(View.GONE);
                        // The background resource is set before getBackground so that the fetched
                        // drawable is the new rounded one. The cast requires roster_rounded to
                        // inflate as a GradientDrawable.
                        shift1Header.setBackgroundResource(R.drawable.roster_rounded);
                        headerBackground = (GradientDrawable) shift1Header.getBackground();
                        headerBackground.setColor(getActivity().getResources().getColor(R.color.roster_shift));
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                expandAnimator.start();
                break;
            case 2:
                shift2Arrow.setImageDrawable(getResources().getDrawable(R.drawable.icn_expand));
                int startHeight2 = shift2Expandable.getHeight();
                expandAnimator = createHeightAnimator(startHeight2, 0, sectionIndex2);
                expandAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        shift2Expandable.setVisibility(View.GONE);
                        shift2Header.setBackgroundResource(R.drawable.roster_rounded);
                        headerBackground = (GradientDrawable) shift2Header.getBackground();
                        headerBackground.setColor(getActivity().getResources().getColor(R.color.roster_shift));
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                expandAnimator.start();
                break;
            case 3:
                shift3Arrow.setImageDrawable(getResources().getDrawable(R.drawable.icn_expand));
                int startHeight3 = shift3Expandable.getHeight();
                expandAnimator = createHeightAnimator(startHeight3, 0, sectionIndex3);
                expandAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        shift3Expandable.setVisibility(View.GONE);
                        shift3Header.setBackgroundResource(R.drawable.roster_rounded);
                        headerBackground = (GradientDrawable) shift3Header.getBackground();
                        headerBackground.setColor(getActivity().getResources().getColor(R.color.roster_shift));
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                expandAnimator.start();
                break;
            case 4:
                // Closing the attendance section turns pull-to-refresh back on.
                refreshLayout.setEnabled(true);
                offDutyArrow.setImageDrawable(getResources().getDrawable(R.drawable.icn_expand));
                int startHeight4 = offDutyExpandable.getHeight();
                expandAnimator = createHeightAnimator(startHeight4, 0, sectionAttendance);
                expandAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        offDutyExpandable.setVisibility(View.GONE);
                        offDutyHeader.setBackgroundResource(R.drawable.roster_rounded);
                        headerBackground = (GradientDrawable) offDutyHeader.getBackground();
                        headerBackground.setColor(getActivity().getResources().getColor(R.color.roster_shift));
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                expandAnimator.start();
                break;
            default:
                noteArrow.setImageDrawable(getResources().getDrawable(R.drawable.icn_expand));
                int startHeight11 = noteExpandable.getHeight();
                expandAnimator = createHeightAnimator(startHeight11, 0, sectionIndex0);
                expandAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        noteExpandable.setVisibility(View.GONE);
                        noteHeader.setBackgroundResource(R.drawable.roster_rounded);
                        headerBackground = (GradientDrawable) noteHeader.getBackground();
                        // The work-time header uses roster_plain, while the other sections restore
                        // roster_shift.
                        headerBackground.setColor(getActivity().getResources().getColor(R.color.roster_plain));
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                expandAnimator.start();
                break;
        }
    }

    // Fills the month header and weekday labels and opens a month picker when the header is tapped.
    private void setupDateHeader() {
        Locale locale = new Locale("en");
        // This changes the default locale for the whole process, not just this screen. It also
        // affects formatMillis and any other default-locale formatting that runs afterwards.
        Locale.setDefault(locale);
        previousMonth = calendar.get(Calendar.MONTH);
        // Calendar.MONTH is 0-based, but these fields hold 1-based month numbers. For May, MONTH
        // is 4, so previousMonth is 4 (April) and nextMonth is 6 (June).
        nextMonth = calendar.get(Calendar.MONTH) + 2;

        // In January MONTH is 0, which would be no month. It wraps to 12 (December).
        if (previousMonth == 0) {
            previousMonth = 12;
        }
        // In December MONTH is 11, so nextMonth comes out as 13 and wraps to 1 (January).
        if (nextMonth == 13) {
            nextMonth = 1;
        }

        String monthName1;
        String monthName2;
        // language must be non-null here. Only "en", in any case, uses the month abbreviation;
        // every other language passes the 1-based month number as a string to localizeName.
        if (language.equalsIgnoreCase("en")) {
            monthName1 = dateFormatter.getMonthAbbreviation(previousMonth);
            monthName2 = dateFormatter.getMonthAbbreviation(nextMonth);
        } else {
            monthName1 = dateFormatter.localizeName(String.valueOf(previousMonth));
            monthName2 = dateFormatter.localizeName(String.valueOf(nextMonth));
        }

        // month is 1-based, like previousMonth and nextMonth, so it can go to localizeName
        // directly.
        headerLabel.setText(dateFormatter.localizeName(String.valueOf(month)) + " " + String.valueOf(year));
        monthLabel.setText(monthName1);
        nextMonthText.setText(monthName2);

        // Values 1 to 6 start the weekday row one day after the matching Calendar constant; for
        // example, 2 (MONDAY) starts at Tuesday. The value 7 shares the Monday-first row with 1.
        // Any other value, including 0, starts the row on Sunday.
        int weekStartDay = dateFormatter.getWeekStartIndex(0);
        switch (weekStartDay) {
            case Calendar.SUNDAY:   // 1
            case 7:
                dayOfWeek1Text.setText("M"); dayOfWeek2Text.setText("T"); dayOfWeek3Text.setText("W");
                dayOfWeek4Text.setText("T"); dayOfWeek5Text.setText("F"); dayOfWeek6Text.setText("S");
                dayOfWeek7Text.setText("S");
                break;
            case Calendar.MONDAY:   // 2
                dayOfWeek1Text.setText("T"); dayOfWeek2Text.setText("W"); dayOfWeek3Text.setText("T");
                dayOfWeek4Text.setText("F"); dayOfWeek5Text.setText("S"); dayOfWeek6Text.setText("S");
                dayOfWeek7Text.setText("M");
                break;
            case Calendar.TUESDAY:  // 3
                dayOfWeek1Text.setText("W"); dayOfWeek2Text.setText("T"); dayOfWeek3Text.setText("F");
                dayOfWeek4Text.setText("S"); dayOfWeek5Text.setText("S"); dayOfWeek6Text.setText("M");
                dayOfWeek7Text.setText("T");
                break;
            case Calendar.WEDNESDAY: // 4
                dayOfWeek1Text.setText("T"); dayOfWeek2Text.setText("F"); dayOfWeek3Text.setText("S");
                dayOfWeek4Text.setText("S"); dayOfWeek5Text.setText("M"); dayOfWeek6Text.setText("T");
                dayOfWeek7Text.setText("W");
                break;
            case Calendar.THURSDAY: // 5
                dayOfWeek1Text.setText("F"); dayOfWeek2Text.setText("S"); dayOfWeek3Text.setText("S");
                dayOfWeek4Text.setText("M"); dayOfWeek5Text.setText("T"); dayOfWeek6Text.setText("W");
                dayOfWeek7Text.setText("T");
                break;
            case Calendar.FRIDAY:   // 6
                dayOfWeek1Text.setText("S"); dayOfWeek2Text.setText("S"); dayOfWeek3Text.setText("M");
                dayOfWeek4Text.setText("T"); dayOfWeek5Text.setText("W"); dayOfWeek6Text.setText("T");
                dayOfWeek7Text.setText("F");
                break;
            default:
                dayOfWeek1Text.setText("S"); dayOfWeek2Text.setText("M"); dayOfWeek3Text.setText("T");
                dayOfWeek4Text.setText("W"); dayOfWeek5Text.setText("T"); dayOfWeek6Text.setText("F");
                dayOfWeek7Text.setText("S");
                break;
        }

        headerLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is built under the formatter's language so its month names follow it.
                // Only the cancel button, back or an outside tap switches the default back to
                // English; confirming leaves this locale in place.
                Locale locale = new Locale(dateFormatter.getLanguageCode());
                Locale.setDefault(locale);

                final AlertDialog dialog = new AlertDialog.Builder(getActivity(),R.style.DateTimePickerLightBlue).create();
                LayoutInflater inflater = getActivity().getLayoutInflater();
                final View dialogView = inflater.inflate(R.layout.new_dialog_datepicker, null);

                Button btnPositive = (Button) dialogView.findViewById(R.id.btnPositive);
                Button btnNegative = (Button) dialogView.findViewById(R.id.btnNegative);
                TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
                tvTitle.setVisibility(View.VISIBLE);

                dialog.setView(dialogView);
                btnPositive.setText(selectText);
                btnNegative.setText(cancelText);
                tvTitle.setText(selectDateText);

                final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
                datePicker.setCalendarViewShown(false);
                // DatePicker.setFirstDayOfWeek only exists from API 21 (Lollipop), so older
                // devices keep the picker's own first day.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    datePicker.setFirstDayOfWeek(dateFormatter.getWeekStartIndex(1));
                }
                datePicker.setMinDate(previousYearMillis);
                datePicker.setMaxDate(nextYearMillis);

                // After a date has been confirmed once, the picker reopens on it. Otherwise the
                // picker's own current date is simply re-applied.
                if (datePicked) {
                    datePicker.updateDate(pickedYear, pickedMonth, pickedDay);
                } else {
                    datePicker.updateDate(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                }

                btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        datePicked = true;
                        pickedYear = datePicker.getYear();
                        // DatePicker months are 0-based, and pickedMonth keeps that form for
                        // updateDate. month adds 1 for the header and the roster load; for
                        // March, pickedMonth is 2 and month is 3.
                        pickedMonth = datePicker.getMonth();
                        pickedDay = datePicker.getDayOfMonth();
                        year = datePicker.getYear();
                        month = datePicker.getMonth() + 1;
                        selectedDay = String.valueOf(datePicker.getDayOfMonth());
                        headerLabel.setText(dateFormatter.localizeName(String.valueOf(month)) + " " + String.valueOf(year));
                        // Every field the roster load reads (year, month, day) is assigned above
                        // before this call.
                        loadRoster();
                    }
                });

                btnNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Locale locale = new Locale("en");
                        Locale.setDefault(locale);
                    }
                });

                // The show listener is delivered through the dialog's handler after show()
                // returns. It normally runs after the 90% layout below and replaces that width
                // with the picker's measured width.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                        Window window = dialog.getWindow();
                        layoutParams.copyFrom(window.getAttributes());
                        // The picker's width is read here rather than earlier because it is only
                        // measured once the dialog has been laid out.
                        layoutParams.width = window.findViewById(R.id.date_picker).getWidth();
                        window.setAttributes(layoutParams);
                    }
                });

                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        Locale.setDefault(new Locale("en"));
                    }
                });
                // The window layout is set after show() so that it applies to the window that
                // show() creates.
                dialog.show();
                // This is 90% of the full physical screen width, taken from system metrics rather
                // than this window. For example, 1080 px gives 972.
                int dialogWidth = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.9);
                dialog.getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        });
    }
    private ScrollView rosterScroll;
    LinearLayout shift1AttnRecordLayout;
    TextView shift2Break2Duration;
    TextView shift3Break1Details;
    private ScrollView noteScroll;
    LinearLayout shift1ScheduleDetailLayout;
    TextView shift2Break3Duration;
    TextView shift3Break2Details;
    LinearLayout dayStatusCard;
    LinearLayout shift1AttnBreak1Layout;
    TextView shift2Break4Duration;
    TextView shift3Break3Details;
    LinearLayout noteContainer;
    LinearLayout shift1AttnBreak2Layout;
    TextView shift2Break5Duration;
    TextView shift3Break4Details;
    private TextView weekdayHeader1;
    LinearLayout shift1AttnBreak3Layout;
    ImageView shift2OvertimeIcon;
    TextView shift3Break5Details;
    private TextView weekdayHeader2;
    LinearLayout shift1AttnBreak4Layout;
    LinearLayout shift2Space;
    TextView shift3OvertimeDetails;
    private TextView weekdayHeader3;
    LinearLayout offDutyContainer;
    LinearLayout shift1AttnBreak5Layout;
    LinearLayout shift2TypeLayout;
    TextView shift3Break1Duration;
    private TextView weekdayHeader4;
    LinearLayout shift1AttnWorkCodeLayout;
    LinearLayout shift2AttnRecordLayout;
    TextView shift3Break2Duration;
    private TextView weekdayHeader5;
    TextView shift1TypeText;
    LinearLayout shift2ScheduleDetailLayout;
    TextView shift3Break3Duration;
    private TextView weekdayHeader6;
    GradientDrawable roundedBackground;
    TextView shift1AttnInDetails;
    LinearLayout shift2AttnBreak1Layout;
    TextView shift3Break4Duration;
    private TextView weekdayHeader7;
    TextView shift1AttnOutDetails;
    LinearLayout shift2AttnBreak2Layout;
    TextView shift3Break5Duration;
    TextView deleteNoteLabel;
    TextView shift1AttnBreak1Title;
    LinearLayout shift2AttnBreak3Layout;
    ImageView shift3OvertimeIcon;
    TextView shift1Title;
    TextView shift1AttnBreak2Title;
    LinearLayout shift2AttnBreak4Layout;
    LinearLayout shift3Space;
    TextView shift1InDetails;
    TextView shift1AttnBreak3Title;
    LinearLayout shift2AttnBreak5Layout;
    LinearLayout shift3TypeLayout;
    TextView shift1OutDetails;
    TextView shift1AttnBreak4Title;
    LinearLayout shift2AttnWorkCodeLayout;
    LinearLayout shift3AttnRecordLayout;
    TextView shift2Title;
    TextView shift1AttnBreak5Title;
    TextView shift2TypeText;
    LinearLayout shift3ScheduleDetailLayout;
    TextView shift2InDetails;
    TextView shift1AttnBreak1Details;
    TextView shift2AttnInDetails;
    LinearLayout shift3AttnBreak1Layout;
    TextView shift2OutDetails;
    private TextView shift1OvertimeLabel;
    TextView shift1AttnBreak2Details;
    TextView shift2AttnOutDetails;
    LinearLayout shift3AttnBreak2Layout;
    TextView shift3Title;
    TextView shift1ShortHourLabel;
    TextView shift1AttnBreak3Details;
    TextView shift2AttnBreak1Title;
    LinearLayout shift3AttnBreak3Layout;
    TextView shift3InDetails;
    private TextView shift1WorkTimeLabel;
    TextView shift1AttnBreak4Details;
    TextView shift2AttnBreak2Title;
    LinearLayout shift3AttnBreak4Layout;
    TextView shift3OutDetails;
    TextView shift1WorkTimeValue;
    TextView shift1AttnBreak5Details;
    TextView shift2AttnBreak3Title;
    LinearLayout shift3AttnBreak5Layout;
    TextView shift1ShortHourValue;
    TextView shift1AttnWorkCodeDetails;
    TextView shift2AttnBreak4Title;
    LinearLayout shift3AttnWorkCodeLayout;
    TextView shift1OvertimeValue;
    ImageView shift1TypeIcon;
    TextView shift2AttnBreak5Title;
    TextView shift3TypeText;
    private int todayMonth;
    LinearLayout shift1Page;
    TextView shift2AttnBreak1Details;
    TextView shift3AttnInDetails;
    private int todayYear;
    LinearLayout shift1Container;
    private TextView shift2OvertimeLabel;
    TextView shift2AttnBreak2Details;
    TextView shift3AttnOutDetails;
    String currentDateText;
    TextView shift2ShortHourLabel;
    TextView shift2AttnBreak3Details;
    TextView shift3AttnBreak1Title;
    String currentMonthText;
    private TextView shift2WorkTimeLabel;
    TextView shift2AttnBreak4Details;
    TextView shift3AttnBreak2Title;
    private String userIdText;
    LinearLayout shift1Break1Layout;
    TextView shift2WorkTimeValue;
    TextView shift2AttnBreak5Details;
    TextView shift3AttnBreak3Title;
    LinearLayout shift1Break2Layout;
    TextView shift2ShortHourValue;
    TextView shift2AttnWorkCodeDetails;
    TextView shift3AttnBreak4Title;
    private String companyIdText;
    LinearLayout shift1Break3Layout;
    TextView shift2OvertimeValue;
    ImageView shift2TypeIcon;
    TextView shift3AttnBreak5Title;
    private String staffIdText;
    LinearLayout shift1Break4Layout;
    LinearLayout shift2Page;
    TextView shift3AttnBreak1Details;
    private SharedPreferences settingsPrefs;
    private String startDateText;
    LinearLayout shift1Break5Layout;
    LinearLayout shift2Container;
    TextView shift3AttnBreak2Details;
    private String endDateText;
    TextView shift1Break1Title;
    TextView shift3ShortHourLabel;
    TextView shift3AttnBreak3Details;
    private String periodText;
    TextView shift1Break2Title;
    TextView shift3AttnBreak4Details;
    TextView shift1Break3Title;
    LinearLayout shift2Break1Layout;
    TextView shift3WorkTimeValue;
    TextView shift3AttnBreak5Details;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    TextView shift1Break4Title;
    LinearLayout shift2Break2Layout;
    TextView shift3ShortHourValue;
    TextView shift3AttnWorkCodeDetails;
    String dayTitleText;
    TextView shift1Break5Title;
    LinearLayout shift2Break3Layout;
    TextView shift3OvertimeValue;
    ImageView shift3TypeIcon;
    TextView shift1OvertimeTitle;
    LinearLayout shift2Break4Layout;
    LinearLayout shift3Page;
    String flexiText;
    TextView shift1Break1Details;
    LinearLayout shift2Break5Layout;
    LinearLayout shift3Container;
    String[] timeParts;
    TextView shift1Break2Details;
    TextView shift2Break1Title;
    String otClaimText;
    TextView shift1Break3Details;
    TextView shift2Break2Title;
    private TextView monthTitleText;
    TextView shift1Break4Details;
    TextView shift2Break3Title;
    LinearLayout shift3Break1Layout;
    private TextView previousMonthText;
    TextView shift1Break5Details;
    TextView shift2Break4Title;
    LinearLayout shift3Break2Layout;
    private int touchDownX;
    TextView shift1OvertimeDetails;
    TextView shift2Break5Title;
    LinearLayout shift3Break3Layout;
    private int touchDownY;
    TextView dayStatusText;
    TextView shift1Break1Duration;
    TextView shift2OvertimeTitle;
    LinearLayout shift3Break4Layout;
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
        if (noteExpandable.getVisibility() == View.VISIBLE) {
            noteExpandable.setVisibility(View.GONE);
        }
        if (shift1Expandable.getVisibility() == View.VISIBLE) {
            shift1Expandable.setVisibility(View.GONE);
        }
        if (shift2Expandable.getVisibility() == View.VISIBLE) {
            shift2Expandable.setVisibility(View.GONE);
        }
        if (shift3Expandable.getVisibility() == View.VISIBLE) {
            shift3Expandable.setVisibility(View.GONE);
        }
        if (offDutyExpandable.getVisibility() == View.VISIBLE) {
            offDutyExpandable.setVisibility(View.GONE);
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
        // month and year, not from dateISO. rosterDays is searched only after this
        // call, so the lookup sees whatever list the refresh leaves behind.
        refreshCalendar(month, year, fromSync);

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
            noteHeader.setVisibility(View.GONE);
            shift1Header.setVisibility(View.GONE);
            shift2Header.setVisibility(View.GONE);
            shift3Header.setVisibility(View.GONE);
            offDutyHeader.setVisibility(View.GONE);
            // The overtime labels are cleared here because some overtime branches below never set
            // them, such as a time range with zero hours. Without this reset, those branches would
            // show the previous day's label.
            shift1OvertimeTitle.setText("");
            shift2OvertimeTitle.setText("");
            shift3OvertimeTitle.setText("");

            // Each shift card's background is reloaded from the resource and painted in the shift
            // colour on every bind. The cast needs R.drawable.roster_rounded to inflate as a
            // GradientDrawable; any other drawable type throws ClassCastException here.
            shift1Header.setBackgroundResource(R.drawable.roster_rounded);
            // roundedBackground is only a scratch reference, reused for each card and later for
            // the status card. Nothing reads it after the colour is set.
            roundedBackground = (GradientDrawable) shift1Header.getBackground();
            // getActivity() returns null while the fragment is not attached, so this method may
            // only run while it is attached to an activity.
            roundedBackground.setColor(getActivity().getResources().getColor(R.color.roster_shift));
            shift2Header.setBackgroundResource(R.drawable.roster_rounded);
            roundedBackground = (GradientDrawable) shift2Header.getBackground();
            roundedBackground.setColor(getActivity().getResources().getColor(R.color.roster_shift));
            shift3Header.setBackgroundResource(R.drawable.roster_rounded);
            roundedBackground = (GradientDrawable) shift3Header.getBackground();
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
                    // The card starts on its front side with shift1ShowsAttendance FALSE. When attendance is
                    // shown, the block below turns it to the back side and sets shift1ShowsAttendance TRUE.
                    // After binding, shift1ShowsAttendance is TRUE exactly when the back panel is the
                    // visible side.
                    shift1ShowsAttendance = Boolean.FALSE;
                    shift1TypeIcon.setVisibility(View.GONE);
                    shift1TypeText.setText(scheduleDetailText);
                    shift1AttnRecordLayout.setVisibility(View.GONE);
                    shift1ScheduleDetailLayout.setVisibility(View.VISIBLE);
                    // The expand icon is reset on every bind so it does not carry over the state
                    // left by the previous day.
                    shift1Arrow.setImageDrawable(getResources().getDrawable(R.drawable.icn_expand));
                    // The header is made visible here. The card itself was hidden at the top and
                    // becomes visible only in this block.
                    shift1Container.setVisibility(View.VISIBLE);
                    shift1Header.setVisibility(View.VISIBLE);
                    // The shift start and end are passed to formatRange as they arrive. Unlike the
                    // scheduled, clock and period times, they are not run through
                    // dateFormatter.formatTime first. FALSE is passed here, while the period rows
                    // pass TRUE.
                    shift1Title.setText(formatRange(rd.getFirstShiftStart(), rd.getFirstShiftEnd(), Boolean.FALSE));
                    // Time values arrive as strings in which the literal text "null", the empty
                    // string and "Flexi" are special. The getter must not return a Java null,
                    // because the comparison is called on its result. Only a real time goes
                    // through formatTime: "Flexi" shows flexiText, and "null" or empty shows
                    // naText.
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
                        shift1InDetails.setText(timeText);
                    } else if (rd.getFirstScheduledIn().equalsIgnoreCase("Flexi")) {
                        shift1InDetails.setText(flexiText);
                    } else {
                        shift1InDetails.setText(naText);
                    }
                    // When attendance is hidden, the flip toggle is disabled, the work-hours row
                    // is removed and the card stays on its front side. The back period rows, clock
                    // times and remark are then not written at all, so they keep their earlier
                    // text while out of sight.
                    if (!rd.isAttendanceHidden()) {
                        shift1TypeIcon.setVisibility(View.VISIBLE);
                        // The flip icon and toggle are switched on only on this path, and the icon
                        // is set back to the same drawable each time.
                        shift1TypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.roster_flip_left));
                        shift1TypeLayout.setEnabled(true);
                        shift1ShowsAttendance = Boolean.TRUE;
                        shift1TypeText.setText(attendanceRecordText);
                        shift1AttnRecordLayout.setVisibility(View.VISIBLE);
                        shift1ScheduleDetailLayout.setVisibility(View.GONE);
                        // All five back period rows are hidden first. The blocks below show only
                        // the rows whose enabled flag is "True", so a row that is disabled today
                        // never shows a previous day's value.
                        shift1AttnBreak1Layout.setVisibility(View.GONE);
                        shift1AttnBreak2Layout.setVisibility(View.GONE);
                        shift1AttnBreak3Layout.setVisibility(View.GONE);
                        shift1AttnBreak4Layout.setVisibility(View.GONE);
                        shift1AttnBreak5Layout.setVisibility(View.GONE);
                        shift1Page.setVisibility(View.VISIBLE);
                        // Work hours, short hours and the hours note are day-level values from the
                        // same getters for every shift. Every shift card on one day shows the same
                        // three figures.
                        shift1WorkTimeValue.setText(rd.getWorkHours());
                        // The short-hours value is compared as text, so only the exact string
                        // "0:00" counts as zero. Something like "00:00" would be coloured red.
                        shift1ShortHourValue.setText(rd.getShortHours());
                        // Short hours are highlighted in red when they are not zero
                        if (!rd.getShortHours().equalsIgnoreCase("0:00")) {
                            shift1ShortHourLabel.setTextColor(getActivity().getResources().getColor(R.color.workhour_red));
                            shift1ShortHourValue.setTextColor(getActivity().getResources().getColor(R.color.workhour_red));
                        } else {
                            shift1ShortHourLabel.setTextColor(getActivity().getResources().getColor(R.color.text_grey));
                            shift1ShortHourValue.setTextColor(getActivity().getResources().getColor(R.color.text_grey));
                        }
                        shift1OvertimeValue.setText(rd.getHoursNote());
                        // The clock-in uses the same three-way test as the scheduled times: a real
                        // time is formatted and styled, "Flexi" shows flexiText, and "null" or an
                        // empty value shows naText.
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
                                setClickableHtml(shift1AttnInDetails, startShift);
                            } else {
                                shift1AttnInDetails.setText(Html.fromHtml(startShift));
                            }
                        } else if (rd.getFirstClockIn().equalsIgnoreCase("Flexi")) {
                            // A "Flexi" clock-in is shown as flexiText and is never styled or made
                            // clickable.
                            shift1AttnInDetails.setText(flexiText);
                        } else {
                            shift1AttnInDetails.setText(naText);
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
                                setClickableHtml(shift1AttnOutDetails, endShift);
                            } else {
                                shift1AttnOutDetails.setText(Html.fromHtml(endShift));
                            }
                        } else if (rd.getFirstClockOut().equalsIgnoreCase("Flexi")) {
                            shift1AttnOutDetails.setText(flexiText);
                        } else {
                            shift1AttnOutDetails.setText(naText);
                        }
                        // When no period is enabled, back row 1 is hidden here and later shown
                        // again as a placeholder holding naText, in the block after scheduled
                        // out. That later step must keep running after this one.
                        if (rd.getFirstPeriodEnabled1().equalsIgnoreCase("False") && rd.getFirstPeriodEnabled2().equalsIgnoreCase("False")
                                && rd.getFirstPeriodEnabled3().equalsIgnoreCase("False") && rd.getFirstPeriodEnabled4().equalsIgnoreCase("False")
                                && rd.getFirstPeriodEnabled5().equalsIgnoreCase("False")) {
                            shift1AttnBreak1Layout.setVisibility(View.GONE);
                        }
                        // Only "True", in any letter case, shows a row. "False" or any other value
                        // leaves the row hidden from the reset above.
                        if (rd.getFirstPeriodEnabled1().equalsIgnoreCase("True")) {
                            shift1AttnBreak1Layout.setVisibility(View.VISIBLE);
                            shift1AttnBreak1Title.setText(rd.getFirstPeriodName1());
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
                                    setRangeSpans(shift1AttnBreak1Details, left, right, bothLabel);
                                } else if (rd.firstPeriodInClickable1 > 0.0) {
                                    setRangeSpans(shift1AttnBreak1Details, left, right, frontLabel);
                                } else if (rd.firstPeriodOutClickable1 > 0.0) {
                                    setRangeSpans(shift1AttnBreak1Details, left, right, backLabel);
                                } else {
                                    shift1AttnBreak1Details.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                                }
                            } else {
                                // When neither time is present, the row shows only the separator,
                                // parsed as HTML like a full range.
                                shift1AttnBreak1Details.setText(Html.fromHtml(getRangeSeparator()));
                            }
                        } else if (rd.getFirstPeriodEnabled1().equalsIgnoreCase("False") && (rd.getFirstPeriodEnabled2().equalsIgnoreCase("True")
                                || rd.getFirstPeriodEnabled3().equalsIgnoreCase("True") || rd.getFirstPeriodEnabled4().equalsIgnoreCase("True")
                                || rd.getFirstPeriodEnabled5().equalsIgnoreCase("True"))) {
                            // Row 1 is hidden when it is disabled but another period is enabled.
                            // Row 1 alone has these explicit cases because it doubles as the
                            // placeholder row when no period is enabled.
                            shift1AttnBreak1Layout.setVisibility(View.GONE);
                        }
                        // Rows 2 to 5 repeat the row 1 logic with their own index. A disabled row
                        // here simply stays hidden from the reset at the top of the attendance
                        // block.
                        if (rd.getFirstPeriodEnabled2().equalsIgnoreCase("True")) {
                            shift1AttnBreak2Layout.setVisibility(View.VISIBLE);
                            shift1AttnBreak2Title.setText(rd.getFirstPeriodName2());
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
                                    setRangeSpans(shift1AttnBreak2Details, left, right, bothLabel);
                                } else if (rd.firstPeriodInClickable2 > 0.0) {
                                    setRangeSpans(shift1AttnBreak2Details, left, right, frontLabel);
                                } else if (rd.firstPeriodOutClickable2 > 0.0) {
                                    setRangeSpans(shift1AttnBreak2Details, left, right, backLabel);
                                } else {
                                    shift1AttnBreak2Details.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                                }
                            } else {
                                shift1AttnBreak2Details.setText(Html.fromHtml(getRangeSeparator()));
                            }
                        }
                        if (rd.getFirstPeriodEnabled3().equalsIgnoreCase("True")) {
                            shift1AttnBreak3Layout.setVisibility(View.VISIBLE);
                            shift1AttnBreak3Title.setText(rd.getFirstPeriodName3());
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
                                    setRangeSpans(shift1AttnBreak3Details, left, right, bothLabel);
                                } else if (rd.firstPeriodInClickable3 > 0.0) {
                                    setRangeSpans(shift1AttnBreak3Details, left, right, frontLabel);
                                } else if (rd.firstPeriodOutClickable3 > 0.0) {
                                    setRangeSpans(shift1AttnBreak3Details, left, right, backLabel);
                                } else {
                                    shift1AttnBreak3Details.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                                }
                            } else {
                                shift1AttnBreak3Details.setText(Html.fromHtml(getRangeSeparator()));
                            }
                        }
                        if (rd.getFirstPeriodEnabled4().equalsIgnoreCase("True")) {
                            shift1AttnBreak4Layout.setVisibility(View.VISIBLE);
                            shift1AttnBreak4Title.setText(rd.getFirstPeriodName4());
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
                                    setRangeSpans(shift1AttnBreak4Details, left, right, bothLabel);
                                } else if (rd.firstPeriodInClickable4 > 0.0) {
                                    setRangeSpans(shift1AttnBreak4Details, left, right, frontLabel);
                                } else if (rd.firstPeriodOutClickable4 > 0.0) {
                                    setRangeSpans(shift1AttnBreak4Details, left, right, backLabel);
                                } else {
                                    shift1AttnBreak4Details.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                                }
                            } else {
                                shift1AttnBreak4Details.setText(Html.fromHtml(getRangeSeparator()));
                            }
                        }
                        if (rd.getFirstPeriodEnabled5().equalsIgnoreCase("True")) {
                            shift1AttnBreak5Layout.setVisibility(View.VISIBLE);
                            shift1AttnBreak5Title.setText(rd.getFirstPeriodName5());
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
                                    setRangeSpans(shift1AttnBreak5Details, left, right, bothLabel);
                                } else if (rd.firstPeriodInClickable5 > 0.0) {
                                    setRangeSpans(shift1AttnBreak5Details, left, right, frontLabel);
                                } else if (rd.firstPeriodOutClickable5 > 0.0) {
                                    setRangeSpans(shift1AttnBreak5Details, left, right, backLabel);
                                } else {
                                    shift1AttnBreak5Details.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                                }
                            } else {
                                shift1AttnBreak5Details.setText(Html.fromHtml(getRangeSeparator()));
                            }
                        }
                        // The remark row is shown whenever attendance is shown. A remark that is
                        // the text "null" or empty shows naText.
                        shift1AttnWorkCodeLayout.setVisibility(View.VISIBLE);
                        if (!rd.getFirstRemark().equalsIgnoreCase("null") && !rd.getFirstRemark().isEmpty()) {
                            shift1AttnWorkCodeDetails.setText(rd.getFirstRemark());
                        } else {
                            shift1AttnWorkCodeDetails.setText(naText);
                        }
                    } else {
                        // Disabling the toggle keeps the card on its front side. The back panel
                        // was already hidden at the start of this shift block.
                        shift1TypeLayout.setEnabled(false);
                        shift1Page.setVisibility(View.GONE);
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
                        shift1OutDetails.setText(timeText);
                    } else if (rd.getFirstScheduledOut().equalsIgnoreCase("Flexi")) {
                        shift1OutDetails.setText(flexiText);
                    } else {
                        shift1OutDetails.setText(naText);
                    }
                    // With every period disabled, row 1 on both sides becomes a placeholder: the
                    // name shows naText, and the range and duration are blanked. This also
                    // makes back row 1 visible when attendance is hidden, although the back panel
                    // holding it stays hidden.
                    if (rd.getFirstPeriodEnabled1().equalsIgnoreCase("False") && rd.getFirstPeriodEnabled2().equalsIgnoreCase("False")
                            && rd.getFirstPeriodEnabled3().equalsIgnoreCase("False") && rd.getFirstPeriodEnabled4().equalsIgnoreCase("False")
                            && rd.getFirstPeriodEnabled5().equalsIgnoreCase("False")) {
                        shift1Break1Layout.setVisibility(View.VISIBLE);
                        shift1Break1Title.setText(naText);
                        shift1Break1Details.setText("");
                        shift1Break1Duration.setText("");
                        shift1AttnBreak1Layout.setVisibility(View.VISIBLE);
                        shift1AttnBreak1Title.setText(naText);
                        shift1AttnBreak1Details.setText("");
                    }
                    // Front-side periods show the planned start and end, not the punches. They get
                    // no edited, irregular or clickable styling.
                    if (rd.getFirstPeriodEnabled1().equalsIgnoreCase("True")) {
                        shift1Break1Layout.setVisibility(View.VISIBLE);
                        shift1Break1Title.setText(rd.getFirstPeriodName1());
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
                            shift1Break1Details.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                        } else {
                            shift1Break1Details.setText(getRangeSeparator());
                        }
                        // A duration of exactly "0" is hidden. Any other value is wrapped with the
                        // unit, so a duration of "30" becomes " (30 " + minuteText + ")". The
                        // leading space lets it follow the range directly.
                        if (!rd.getFirstPeriodDuration1().equalsIgnoreCase("0")) {
                            shift1Break1Duration.setText(" (" + rd.getFirstPeriodDuration1() + " " + minuteText + ")");
                        } else {
                            shift1Break1Duration.setText("");
                        }
                    } else if (rd.getFirstPeriodEnabled1().equalsIgnoreCase("False") && (rd.getFirstPeriodEnabled2().equalsIgnoreCase("True")
                            || rd.getFirstPeriodEnabled3().equalsIgnoreCase("True") || rd.getFirstPeriodEnabled4().equalsIgnoreCase("True")
                            || rd.getFirstPeriodEnabled5().equalsIgnoreCase("True"))) {
                        shift1Break1Layout.setVisibility(View.GONE);
                    }
                    if (rd.getFirstPeriodEnabled2().equalsIgnoreCase("True")) {
                        shift1Break2Layout.setVisibility(View.VISIBLE);
                        shift1Break2Title.setText(rd.getFirstPeriodName2());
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
                            shift1Break2Details.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                        } else {
                            shift1Break2Details.setText(getRangeSeparator());
                        }
                        if (!rd.getFirstPeriodDuration2().equalsIgnoreCase("0")) {
                            shift1Break2Duration.setText(" (" + rd.getFirstPeriodDuration2() + " " + minuteText + ")");
                        } else {
                            shift1Break2Duration.setText("");
                        }
                    } else {
                        // Front rows 2 to 5 need this explicit else because nothing earlier in
                        // this block hides them. Without it, a row enabled on an earlier day would
                        // stay visible.
                        shift1Break2Layout.setVisibility(View.GONE);
                    }
                    if (rd.getFirstPeriodEnabled3().equalsIgnoreCase("True")) {
                        shift1Break3Layout.setVisibility(View.VISIBLE);
                        shift1Break3Title.setText(rd.getFirstPeriodName3());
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
                            shift1Break3Details.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                        } else {
                            shift1Break3Details.setText(getRangeSeparator());
                        }
                        if (!rd.getFirstPeriodDuration3().equalsIgnoreCase("0")) {
                            shift1Break3Duration.setText(" (" + rd.getFirstPeriodDuration3() + " " + minuteText + ")");
                        } else {
                            shift1Break3Duration.setText("");
                        }
                    } else {
                        shift1Break3Layout.setVisibility(View.GONE);
                    }
                    if (rd.getFirstPeriodEnabled4().equalsIgnoreCase("True")) {
                        shift1Break4Layout.setVisibility(View.VISIBLE);
                        shift1Break4Title.setText(rd.getFirstPeriodName4());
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
                            shift1Break4Details.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                        } else {
                            shift1Break4Details.setText(getRangeSeparator());
                        }
                        if (!rd.getFirstPeriodDuration4().equalsIgnoreCase("0")) {
                            shift1Break4Duration.setText(" (" + rd.getFirstPeriodDuration4() + " " + minuteText + ")");
                        } else {
                            shift1Break4Duration.setText("");
                        }
                    } else {
                        shift1Break4Layout.setVisibility(View.GONE);
                    }
                    if (rd.getFirstPeriodEnabled5().equalsIgnoreCase("True")) {
                        shift1Break5Layout.setVisibility(View.VISIBLE);
                        shift1Break5Title.setText(rd.getFirstPeriodName5());
                        // This unformatted range is always replaced by one of the two branches
                        // just below before the method returns. Only the fifth row of each shift
                        // has this extra assignment.
                        shift1Break5Details.setText(formatRange(rd.getFirstPeriodStart5(), rd.getFirstPeriodEnd5(), Boolean.TRUE));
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
                            shift1Break5Details.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                        } else {
                            shift1Break5Details.setText(getRangeSeparator());
                        }
                        if (!rd.getFirstPeriodDuration5().equalsIgnoreCase("0")) {
                            shift1Break5Duration.setText(" (" + rd.getFirstPeriodDuration5() + " " + minuteText + ")");
                        } else {
                            shift1Break5Duration.setText("");
                        }
                    } else {
                        shift1Break5Layout.setVisibility(View.GONE);
                    }
                    // This is the overtime starting state. Icon and spacer are INVISIBLE so they
                    // keep their space, and the time text is visible. Branches without a time
                    // range switch all three to GONE so the row collapses.
                    shift1OvertimeIcon.setVisibility(View.INVISIBLE);
                    shift1OvertimeDetails.setVisibility(View.VISIBLE);
                    shift1Space.setVisibility(View.INVISIBLE);
                    // A status other than "2" uses the claimed overtime start, end and hours.
                    // Status "2" uses the approved hours and flexiOtClaimText instead, and never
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
                                    // flexiOtClaimText when the last argument is true.
                                    updateOtClaimText(rd.getFirstOtHours(), "hours", false);
                                } else {
                                    updateOtClaimText(rd.getFirstOtHours(), "hour", false);
                                }
                                // Claimed overtime with a range shows both the hours label and the
                                // time range, and leaves the icon and spacer INVISIBLE.
                                shift1OvertimeTitle.setText(Html.fromHtml(otClaimText));
                                shift1OvertimeDetails.setText(formatRange(left, right, Boolean.FALSE));
                            } else {
                                shift1OvertimeDetails.setText(formatRange(left, right, Boolean.FALSE));
                            }
                        } else if (rd.getFirstOtHours().equalsIgnoreCase("0:00")) {
                            // With no range and zero hours, the whole overtime row collapses and
                            // the label shows naText.
                            shift1OvertimeTitle.setText(naText);
                            shift1OvertimeIcon.setVisibility(View.GONE);
                            shift1OvertimeDetails.setVisibility(View.GONE);
                            shift1Space.setVisibility(View.GONE);
                        } else {
                            // With hours but no range, the label shows the hours and the time
                            // parts collapse. The same singular/plural rule and its digit
                            // requirement apply.
                            if (Integer.parseInt(new StringTokenizer(rd.getFirstOtHours(), ":").nextToken()) > 1) {
                                updateOtClaimText(rd.getFirstOtHours(), "hours", false);
                            } else {
                                updateOtClaimText(rd.getFirstOtHours(), "hour", false);
                            }
                            shift1OvertimeTitle.setText(otClaimText);
                            shift1OvertimeIcon.setVisibility(View.GONE);
                            shift1OvertimeDetails.setVisibility(View.GONE);
                            shift1Space.setVisibility(View.GONE);
                        }
                    } else if (rd.getFirstApprovedOtHours().equalsIgnoreCase("0:00")) {
                        // With status "2" and approved hours of "0:00", the row collapses just as
                        // it does for an empty claim.
                        shift1OvertimeTitle.setText(naText);
                        shift1OvertimeIcon.setVisibility(View.GONE);
                        shift1OvertimeDetails.setVisibility(View.GONE);
                        shift1Space.setVisibility(View.GONE);
                    } else {
                        // Approved hours follow the same singular/plural rule but pass true, so
                        // the label is read from flexiOtClaimText afterwards.
                        if (Integer.parseInt(new StringTokenizer(rd.getFirstApprovedOtHours(), ":").nextToken()) > 1) {
                            updateOtClaimText(rd.getFirstApprovedOtHours(), "hours", true);
                        } else {
                            updateOtClaimText(rd.getFirstApprovedOtHours(), "hour", true);
                        }
                        shift1OvertimeTitle.setText(flexiOtClaimText);
                        shift1OvertimeIcon.setVisibility(View.GONE);
                        shift1OvertimeDetails.setVisibility(View.GONE);
                        shift1Space.setVisibility(View.GONE);
                    }
                }
                // The second shift card follows the same steps and rules as the first, using
                // shift2ShowsAttendance and the second-shift fields. Its work hours, short hours and
                // hours note come from the same day-level getters, so they match the first card.
                if (!rd.getSecondShiftCode().isEmpty()) {
                    // After binding, shift2ShowsAttendance is TRUE exactly when the second card's back
                    // panel is the visible side, just as shift1ShowsAttendance is for the first card.
                    shift2ShowsAttendance = Boolean.FALSE;
                    shift2TypeIcon.setVisibility(View.GONE);
                    shift2TypeText.setText(scheduleDetailText);
                    shift2AttnRecordLayout.setVisibility(View.GONE);
                    shift2ScheduleDetailLayout.setVisibility(View.VISIBLE);
                    shift2Arrow.setImageDrawable(getResources().getDrawable(R.drawable.icn_expand));
                    shift2Container.setVisibility(View.VISIBLE);
                    shift2Header.setVisibility(View.VISIBLE);
                    // As on the first card, the shift start and end reach formatRange unformatted,
                    // with FALSE.
                    shift2Title.setText(formatRange(rd.getSecondShiftStart(), rd.getSecondShiftEnd(), Boolean.FALSE));
                    if (!rd.getSecondScheduledIn().equalsIgnoreCase("null") && !rd.getSecondScheduledIn().isEmpty()
                            && !rd.getSecondScheduledIn().equalsIgnoreCase("Flexi")) {
                        String[] parts = dateFormatter.formatTime(rd.getSecondScheduledIn(), "HH:mm", false);
                        timeParts = parts;
                        String time = parts[0];
                        String timeText = !parts[1].isEmpty() ? time + " " + timeParts[1] : time;
                        shift2InDetails.setText(timeText);
                    } else if (rd.getSecondScheduledIn().equalsIgnoreCase("Flexi")) {
                        shift2InDetails.setText(flexiText);
                    } else {
                        shift2InDetails.setText(naText);
                    }
                    // The attendance-hidden flag belongs to the day, so all three shift cards flip
                    // or stay on their front side together.
                    if (!rd.isAttendanceHidden()) {
                        shift2TypeIcon.setVisibility(View.VISIBLE);
                        shift2TypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.roster_flip_left));
                        shift2TypeLayout.setEnabled(true);
                        shift2ShowsAttendance = Boolean.TRUE;
                        shift2TypeText.setText(attendanceRecordText);
                        shift2AttnRecordLayout.setVisibility(View.VISIBLE);
                        shift2ScheduleDetailLayout.setVisibility(View.GONE);
                        shift2AttnBreak1Layout.setVisibility(View.GONE);
                        shift2AttnBreak2Layout.setVisibility(View.GONE);
                        shift2AttnBreak3Layout.setVisibility(View.GONE);
                        shift2AttnBreak4Layout.setVisibility(View.GONE);
                        shift2AttnBreak5Layout.setVisibility(View.GONE);
                        shift2Page.setVisibility(View.VISIBLE);
                        shift2WorkTimeValue.setText(rd.getWorkHours());
                        shift2ShortHourValue.setText(rd.getShortHours());
                        // Short hours are highlighted in red when they are not zero
                        if (!rd.getShortHours().equalsIgnoreCase("0:00")) {
                            shift2ShortHourLabel.setTextColor(getActivity().getResources().getColor(R.color.workhour_red));
                            shift2ShortHourValue.setTextColor(getActivity().getResources().getColor(R.color.workhour_red));
                        } else {
                            shift2ShortHourLabel.setTextColor(getActivity().getResources().getColor(R.color.text_grey));
                            shift2ShortHourValue.setTextColor(getActivity().getResources().getColor(R.color.text_grey));
                        }
                        shift2OvertimeValue.setText(rd.getHoursNote());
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
                                setClickableHtml(shift2AttnInDetails, startShift);
                            } else {
                                shift2AttnInDetails.setText(Html.fromHtml(startShift));
                            }
                        } else if (rd.getSecondClockIn().equalsIgnoreCase("Flexi")) {
                            shift2AttnInDetails.setText(flexiText);
                        } else {
                            shift2AttnInDetails.setText(naText);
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
                                setClickableHtml(shift2AttnOutDetails, endShift);
                            } else {
                                shift2AttnOutDetails.setText(Html.fromHtml(endShift));
                            }
                        } else if (rd.getSecondClockOut().equalsIgnoreCase("Flexi")) {
                            shift2AttnOutDetails.setText(flexiText);
                        } else {
                            shift2AttnOutDetails.setText(naText);
                        }
                        // The second card's back row 1 is hidden here when no period is enabled,
                        // then shown again as a placeholder in the step after scheduled out.
                        if (rd.getSecondPeriodEnabled1().equalsIgnoreCase("False") && rd.getSecondPeriodEnabled2().equalsIgnoreCase("False")
                                && rd.getSecondPeriodEnabled3().equalsIgnoreCase("False") && rd.getSecondPeriodEnabled4().equalsIgnoreCase("False")
                                && rd.getSecondPeriodEnabled5().equalsIgnoreCase("False")) {
                            shift2AttnBreak1Layout.setVisibility(View.GONE);
                        }
                        if (rd.getSecondPeriodEnabled1().equalsIgnoreCase("True")) {
                            shift2AttnBreak1Layout.setVisibility(View.VISIBLE);
                            shift2AttnBreak1Title.setText(rd.getSecondPeriodName1());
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
                                    setRangeSpans(shift2AttnBreak1Details, left, right, bothLabel);
                                } else if (rd.secondPeriodInClickable1 > 0.0) {
                                    setRangeSpans(shift2AttnBreak1Details, left, right, frontLabel);
                                } else if (rd.secondPeriodOutClickable1 > 0.0) {
                                    setRangeSpans(shift2AttnBreak1Details, left, right, backLabel);
                                } else {
                                    shift2AttnBreak1Details.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                                }
                            } else {
                                shift2AttnBreak1Details.setText(Html.fromHtml(getRangeSeparator()));
                            }
                        } else if (rd.getSecondPeriodEnabled1().equalsIgnoreCase("False") && (rd.getSecondPeriodEnabled2().equalsIgnoreCase("True")
                                || rd.getSecondPeriodEnabled3().equalsIgnoreCase("True") || rd.getSecondPeriodEnabled4().equalsIgnoreCase("True")
                                || rd.getSecondPeriodEnabled5().equalsIgnoreCase("True"))) {
                            shift2AttnBreak1Layout.setVisibility(View.GONE);
                        }
                        if (rd.getSecondPeriodEnabled2().equalsIgnoreCase("True")) {
                            shift2AttnBreak2Layout.setVisibility(View.VISIBLE);
                            shift2AttnBreak2Title.setText(rd.getSecondPeriodName2());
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
                                    setRangeSpans(shift2AttnBreak2Details, left, right, bothLabel);
                                } else if (rd.secondPeriodInClickable2 > 0.0) {
                                    setRangeSpans(shift2AttnBreak2Details, left, right, frontLabel);
                                } else if (rd.secondPeriodOutClickable2 > 0.0) {
                                    setRangeSpans(shift2AttnBreak2Details, left, right, backLabel);
                                } else {
                                    shift2AttnBreak2Details.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                                }
                            } else {
                                shift2AttnBreak2Details.setText(Html.fromHtml(getRangeSeparator()));
                            }
                        }
                        if (rd.getSecondPeriodEnabled3().equalsIgnoreCase("True")) {
                            shift2AttnBreak3Layout.setVisibility(View.VISIBLE);
                            shift2AttnBreak3Title.setText(rd.getSecondPeriodName3());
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
                                    setRangeSpans(shift2AttnBreak3Details, left, right, bothLabel);
                                } else if (rd.secondPeriodInClickable3 > 0.0) {
                                    setRangeSpans(shift2AttnBreak3Details, left, right, frontLabel);
                                } else if (rd.secondPeriodOutClickable3 > 0.0) {
                                    setRangeSpans(shift2AttnBreak3Details, left, right, backLabel);
                                } else {
                                    shift2AttnBreak3Details.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                                }
                            } else {
                                shift2AttnBreak3Details.setText(Html.fromHtml(getRangeSeparator()));
                            }
                        }
                        if (rd.getSecondPeriodEnabled4().equalsIgnoreCase("True")) {
                            shift2AttnBreak4Layout.setVisibility(View.VISIBLE);
                            shift2AttnBreak4Title.setText(rd.getSecondPeriodName4());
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
                                    setRangeSpans(shift2AttnBreak4Details, left, right, bothLabel);
                                } else if (rd.secondPeriodInClickable4 > 0.0) {
                                    setRangeSpans(shift2AttnBreak4Details, left, right, frontLabel);
                                } else if (rd.secondPeriodOutClickable4 > 0.0) {
                                    setRangeSpans(shift2AttnBreak4Details, left, right, backLabel);
                                } else {
                                    shift2AttnBreak4Details.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                                }
                            } else {
                                shift2AttnBreak4Details.setText(Html.fromHtml(getRangeSeparator()));
                            }
                        }
                        if (rd.getSecondPeriodEnabled5().equalsIgnoreCase("True")) {
                            shift2AttnBreak5Layout.setVisibility(View.VISIBLE);
                            shift2AttnBreak5Title.setText(rd.getSecondPeriodName5());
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
                                    setRangeSpans(shift2AttnBreak5Details, left, right, bothLabel);
                                } else if (rd.secondPeriodInClickable5 > 0.0) {
                                    setRangeSpans(shift2AttnBreak5Details, left, right, frontLabel);
                                } else if (rd.secondPeriodOutClickable5 > 0.0) {
                                    setRangeSpans(shift2AttnBreak5Details, left, right, backLabel);
                                } else {
                                    shift2AttnBreak5Details.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                                }
                            } else {
                                shift2AttnBreak5Details.setText(Html.fromHtml(getRangeSeparator()));
                            }
                        }
                        // The second card's remark row shows whenever attendance does. A remark
                        // that is "null" or empty shows naText.
                        shift2AttnWorkCodeLayout.setVisibility(View.VISIBLE);
                        if (!rd.getSecondRemark().equalsIgnoreCase("null") && !rd.getSecondRemark().isEmpty()) {
                            shift2AttnWorkCodeDetails.setText(rd.getSecondRemark());
                        } else {
                            shift2AttnWorkCodeDetails.setText(naText);
                        }
                    } else {
                        shift2TypeLayout.setEnabled(false);
                        shift2Page.setVisibility(View.GONE);
                    }
                    if (!rd.getSecondScheduledOut().equalsIgnoreCase("null") && !rd.getSecondScheduledOut().isEmpty()
                            && !rd.getSecondScheduledOut().equalsIgnoreCase("Flexi")) {
                        String[] parts = dateFormatter.formatTime(rd.getSecondScheduledOut(), "HH:mm", false);
                        timeParts = parts;
                        String time = parts[0];
                        String timeText = !parts[1].isEmpty() ? time + " " + timeParts[1] : time;
                        shift2OutDetails.setText(timeText);
                    } else if (rd.getSecondScheduledOut().equalsIgnoreCase("Flexi")) {
                        shift2OutDetails.setText(flexiText);
                    } else {
                        shift2OutDetails.setText(naText);
                    }
                    // The placeholder rule is the same as on the first card, and it makes the
                    // second card's back row 1 visible even when attendance is hidden.
                    if (rd.getSecondPeriodEnabled1().equalsIgnoreCase("False") && rd.getSecondPeriodEnabled2().equalsIgnoreCase("False")
                            && rd.getSecondPeriodEnabled3().equalsIgnoreCase("False") && rd.getSecondPeriodEnabled4().equalsIgnoreCase("False")
                            && rd.getSecondPeriodEnabled5().equalsIgnoreCase("False")) {
                        shift2Break1Layout.setVisibility(View.VISIBLE);
                        shift2Break1Title.setText(naText);
                        shift2Break1Details.setText("");
                        shift2Break1Duration.setText("");
                        shift2AttnBreak1Layout.setVisibility(View.VISIBLE);
                        shift2AttnBreak1Title.setText(naText);
                        shift2AttnBreak1Details.setText("");
                    }
                    if (rd.getSecondPeriodEnabled1().equalsIgnoreCase("True")) {
                        shift2Break1Layout.setVisibility(View.VISIBLE);
                        shift2Break1Title.setText(rd.getSecondPeriodName1());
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
                            shift2Break1Details.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                        } else {
                            shift2Break1Details.setText(getRangeSeparator());
                        }
                        if (!rd.getSecondPeriodDuration1().equalsIgnoreCase("0")) {
                            shift2Break1Duration.setText(" (" + rd.getSecondPeriodDuration1() + " " + minuteText + ")");
                        } else {
                            shift2Break1Duration.setText("");
                        }
                    } else if (rd.getSecondPeriodEnabled1().equalsIgnoreCase("False") && (rd.getSecondPeriodEnabled2().equalsIgnoreCase("True")
                            || rd.getSecondPeriodEnabled3().equalsIgnoreCase("True") || rd.getSecondPeriodEnabled4().equalsIgnoreCase("True")
                            || rd.getSecondPeriodEnabled5().equalsIgnoreCase("True"))) {
                        shift2Break1Layout.setVisibility(View.GONE);
                    }
                    if (rd.getSecondPeriodEnabled2().equalsIgnoreCase("True")) {
                        shift2Break2Layout.setVisibility(View.VISIBLE);
                        shift2Break2Title.setText(rd.getSecondPeriodName2());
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
                            shift2Break2Details.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                        } else {
                            shift2Break2Details.setText(getRangeSeparator());
                        }
                        if (!rd.getSecondPeriodDuration2().equalsIgnoreCase("0")) {
                            shift2Break2Duration.setText(" (" + rd.getSecondPeriodDuration2() + " " + minuteText + ")");
                        } else {
                            shift2Break2Duration.setText("");
                        }
                    } else {
                        shift2Break2Layout.setVisibility(View.GONE);
                    }
                    if (rd.getSecondPeriodEnabled3().equalsIgnoreCase("True")) {
                        shift2Break3Layout.setVisibility(View.VISIBLE);
                        shift2Break3Title.setText(rd.getSecondPeriodName3());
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
                            shift2Break3Details.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                        } else {
                            shift2Break3Details.setText(getRangeSeparator());
                        }
                        if (!rd.getSecondPeriodDuration3().equalsIgnoreCase("0")) {
                            shift2Break3Duration.setText(" (" + rd.getSecondPeriodDuration3() + " " + minuteText + ")");
                        } else {
                            shift2Break3Duration.setText("");
                        }
                    } else {
                        shift2Break3Layout.setVisibility(View.GONE);
                    }
                    if (rd.getSecondPeriodEnabled4().equalsIgnoreCase("True")) {
                        shift2Break4Layout.setVisibility(View.VISIBLE);
                        shift2Break4Title.setText(rd.getSecondPeriodName4());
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
                            shift2Break4Details.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                        } else {
                            shift2Break4Details.setText(getRangeSeparator());
                        }
                        if (!rd.getSecondPeriodDuration4().equalsIgnoreCase("0")) {
                            shift2Break4Duration.setText(" (" + rd.getSecondPeriodDuration4() + " " + minuteText + ")");
                        } else {
                            shift2Break4Duration.setText("");
                        }
                    } else {
                        shift2Break4Layout.setVisibility(View.GONE);
                    }
                    if (rd.getSecondPeriodEnabled5().equalsIgnoreCase("True")) {
                        shift2Break5Layout.setVisibility(View.VISIBLE);
                        shift2Break5Title.setText(rd.getSecondPeriodName5());
                        // As on the first card, this unformatted range is always overwritten by
                        // one of the branches below.
                        shift2Break5Details.setText(formatRange(rd.getSecondPeriodStart5(), rd.getSecondPeriodEnd5(), Boolean.TRUE));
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
                            shift2Break5Details.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                        } else {
                            shift2Break5Details.setText(getRangeSeparator());
                        }
                        if (!rd.getSecondPeriodDuration5().equalsIgnoreCase("0")) {
                            shift2Break5Duration.setText(" (" + rd.getSecondPeriodDuration5() + " " + minuteText + ")");
                        } else {
                            shift2Break5Duration.setText("");
                        }
                    } else {
                        shift2Break5Layout.setVisibility(View.GONE);
                    }
                    shift2OvertimeIcon.setVisibility(View.INVISIBLE);
                    shift2OvertimeDetails.setVisibility(View.VISIBLE);
                    shift2Space.setVisibility(View.INVISIBLE);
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
                                shift2OvertimeTitle.setText(Html.fromHtml(otClaimText));
                                shift2OvertimeDetails.setText(formatRange(left, right, Boolean.FALSE));
                            } else {
                                shift2OvertimeDetails.setText(formatRange(left, right, Boolean.FALSE));
                            }
                        } else if (rd.getSecondOtHours().equalsIgnoreCase("0:00")) {
                            shift2OvertimeTitle.setText(naText);
                            shift2OvertimeIcon.setVisibility(View.GONE);
                            shift2OvertimeDetails.setVisibility(View.GONE);
                            shift2Space.setVisibility(View.GONE);
                        } else {
                            if (Integer.parseInt(new StringTokenizer(rd.getSecondOtHours(), ":").nextToken()) > 1) {
                                updateOtClaimText(rd.getSecondOtHours(), "hours", false);
                            } else {
                                updateOtClaimText(rd.getSecondOtHours(), "hour", false);
                            }
                            shift2OvertimeTitle.setText(Html.fromHtml(otClaimText));
                            shift2OvertimeIcon.setVisibility(View.GONE);
                            shift2OvertimeDetails.setVisibility(View.GONE);
                            shift2Space.setVisibility(View.GONE);
                        }
                    } else if (rd.getSecondApprovedOtHours().equalsIgnoreCase("0:00")) {
                        shift2OvertimeTitle.setText(naText);
                        shift2OvertimeIcon.setVisibility(View.GONE);
                        shift2OvertimeDetails.setVisibility(View.GONE);
                        shift2Space.setVisibility(View.GONE);
                    } else {
                        if (Integer.parseInt(new StringTokenizer(rd.getSecondApprovedOtHours(), ":").nextToken()) > 1) {
                            updateOtClaimText(rd.getSecondApprovedOtHours(), "hours", true);
                        } else {
                            updateOtClaimText(rd.getSecondApprovedOtHours(), "hour", true);
                        }
                        shift2OvertimeTitle.setText(Html.fromHtml(flexiOtClaimText));
                        shift2OvertimeIcon.setVisibility(View.GONE);
                        shift2OvertimeDetails.setVisibility(View.GONE);
                        shift2Space.setVisibility(View.GONE);
                    }
                }
                // The third shift card follows the same steps and rules as the first, using
                // shift3ShowsAttendance and the third-shift fields, with the same day-level work
                // figures.
                if (!rd.getThirdShiftCode().isEmpty()) {
                    // After binding, shift3ShowsAttendance is TRUE exactly when the third card's back
                    // panel is the visible side.
                    shift3ShowsAttendance = Boolean.FALSE;
                    shift3TypeIcon.setVisibility(View.GONE);
                    shift3TypeText.setText(scheduleDetailText);
                    shift3AttnRecordLayout.setVisibility(View.GONE);
                    shift3ScheduleDetailLayout.setVisibility(View.VISIBLE);
                    shift3Arrow.setImageDrawable(getResources().getDrawable(R.drawable.icn_expand));
                    shift3Container.setVisibility(View.VISIBLE);
                    shift3Header.setVisibility(View.VISIBLE);
                    shift3Title.setText(formatRange(rd.getThirdShiftStart(), rd.getThirdShiftEnd(), Boolean.FALSE));
                    if (!rd.getThirdScheduledIn().equalsIgnoreCase("null") && !rd.getThirdScheduledIn().isEmpty()
                            && !rd.getThirdScheduledIn().equalsIgnoreCase("Flexi")) {
                        String[] parts = dateFormatter.formatTime(rd.getThirdScheduledIn(), "HH:mm", false);
                        timeParts = parts;
                        String time = parts[0];
                        String timeText = !parts[1].isEmpty() ? time + " " + timeParts[1] : time;
                        shift3InDetails.setText(timeText);
                    } else if (rd.getThirdScheduledIn().equalsIgnoreCase("Flexi")) {
                        shift3InDetails.setText(flexiText);
                    } else {
                        shift3InDetails.setText(naText);
                    }
                    if (!rd.isAttendanceHidden()) {
                        shift3TypeIcon.setVisibility(View.VISIBLE);
                        shift3TypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.roster_flip_left));
                        shift3TypeLayout.setEnabled(true);
                        shift3ShowsAttendance = Boolean.TRUE;
                        shift3TypeText.setText(attendanceRecordText);
                        shift3AttnRecordLayout.setVisibility(View.VISIBLE);
                        shift3ScheduleDetailLayout.setVisibility(View.GONE);
                        shift3AttnBreak1Layout.setVisibility(View.GONE);
                        shift3AttnBreak2Layout.setVisibility(View.GONE);
                        shift3AttnBreak3Layout.setVisibility(View.GONE);
                        shift3AttnBreak4Layout.setVisibility(View.GONE);
                        shift3AttnBreak5Layout.setVisibility(View.GONE);
                        shift3Page.setVisibility(View.VISIBLE);
                        shift3WorkTimeValue.setText(rd.getWorkHours());
                        shift3ShortHourValue.setText(rd.getShortHours());
                        // Short hours are highlighted in red when they are not zero
                        if (!rd.getShortHours().equalsIgnoreCase("0:00")) {
                            shift3ShortHourLabel.setTextColor(getActivity().getResources().getColor(R.color.workhour_red));
                            shift3ShortHourValue.setTextColor(getActivity().getResources().getColor(R.color.workhour_red));
                        } else {
                            shift3ShortHourLabel.setTextColor(getActivity().getResources().getColor(R.color.text_grey));
                            shift3ShortHourValue.setTextColor(getActivity().getResources().getColor(R.color.text_grey));
                        }
                        shift3OvertimeValue.setText(rd.getHoursNote());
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
                                setClickableHtml(shift3AttnInDetails, startShift);
                            } else {
                                shift3AttnInDetails.setText(Html.fromHtml(startShift));
                            }
                        } else if (rd.getThirdClockIn().equalsIgnoreCase("Flexi")) {
                            shift3AttnInDetails.setText(flexiText);
                        } else {
                            shift3AttnInDetails.setText(naText);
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
                                setClickableHtml(shift3AttnOutDetails, endShift);
                            } else {
                                shift3AttnOutDetails.setText(Html.fromHtml(endShift));
                            }
                        } else if (rd.getThirdClockOut().equalsIgnoreCase("Flexi")) {
                            shift3AttnOutDetails.setText(flexiText);
                        } else {
                            shift3AttnOutDetails.setText(naText);
                        }
                        // The third card's back row 1 is hidden here when no period is enabled and
                        // shown again as a placeholder after scheduled out.
                        if (rd.getThirdPeriodEnabled1().equalsIgnoreCase("False") && rd.getThirdPeriodEnabled2().equalsIgnoreCase("False")
                                && rd.getThirdPeriodEnabled3().equalsIgnoreCase("False") && rd.getThirdPeriodEnabled4().equalsIgnoreCase("False")
                                && rd.getThirdPeriodEnabled5().equalsIgnoreCase("False")) {
                            shift3AttnBreak1Layout.setVisibility(View.GONE);
                        }
                        if (rd.getThirdPeriodEnabled1().equalsIgnoreCase("True")) {
                            shift3AttnBreak1Layout.setVisibility(View.VISIBLE);
                            shift3AttnBreak1Title.setText(rd.getThirdPeriodName1());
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
                                    setRangeSpans(shift3AttnBreak1Details, left, right, bothLabel);
                                } else if (rd.thirdPeriodInClickable1 > 0.0) {
                                    setRangeSpans(shift3AttnBreak1Details, left, right, frontLabel);
                                } else if (rd.thirdPeriodOutClickable1 > 0.0) {
                                    setRangeSpans(shift3AttnBreak1Details, left, right, backLabel);
                                } else {
                                    shift3AttnBreak1Details.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                                }
                            } else {
                                shift3AttnBreak1Details.setText(Html.fromHtml(getRangeSeparator()));
                            }
                        } else if (rd.getThirdPeriodEnabled1().equalsIgnoreCase("False") && (rd.getThirdPeriodEnabled2().equalsIgnoreCase("True")
                                || rd.getThirdPeriodEnabled3().equalsIgnoreCase("True") || rd.getThirdPeriodEnabled4().equalsIgnoreCase("True")
                                || rd.getThirdPeriodEnabled5().equalsIgnoreCase("True"))) {
                            shift3AttnBreak1Layout.setVisibility(View.GONE);
                        }
                        if (rd.getThirdPeriodEnabled2().equalsIgnoreCase("True")) {
                            shift3AttnBreak2Layout.setVisibility(View.VISIBLE);
                            shift3AttnBreak2Title.setText(rd.getThirdPeriodName2());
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
                                    setRangeSpans(shift3AttnBreak2Details, left, right, bothLabel);
                                } else if (rd.thirdPeriodInClickable2 > 0.0) {
                                    setRangeSpans(shift3AttnBreak2Details, left, right, frontLabel);
                                } else if (rd.thirdPeriodOutClickable2 > 0.0) {
                                    setRangeSpans(shift3AttnBreak2Details, left, right, backLabel);
                                } else {
                                    shift3AttnBreak2Details.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                                }
                            } else {
                                shift3AttnBreak2Details.setText(Html.fromHtml(getRangeSeparator()));
                            }
                        }
                        if (rd.getThirdPeriodEnabled3().equalsIgnoreCase("True")) {
                            shift3AttnBreak3Layout.setVisibility(View.VISIBLE);
                            shift3AttnBreak3Title.setText(rd.getThirdPeriodName3());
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
                                    setRangeSpans(shift3AttnBreak3Details, left, right, bothLabel);
                                } else if (rd.thirdPeriodInClickable3 > 0.0) {
                                    setRangeSpans(shift3AttnBreak3Details, left, right, frontLabel);
                                } else if (rd.thirdPeriodOutClickable3 > 0.0) {
                                    setRangeSpans(shift3AttnBreak3Details, left, right, backLabel);
                                } else {
                                    shift3AttnBreak3Details.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                                }
                            } else {
                                shift3AttnBreak3Details.setText(Html.fromHtml(getRangeSeparator()));
                            }
                        }
                        if (rd.getThirdPeriodEnabled4().equalsIgnoreCase("True")) {
                            shift3AttnBreak4Layout.setVisibility(View.VISIBLE);
                            shift3AttnBreak4Title.setText(rd.getThirdPeriodName4());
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
                                    setRangeSpans(shift3AttnBreak4Details, left, right, bothLabel);
                                } else if (rd.thirdPeriodInClickable4 > 0.0) {
                                    setRangeSpans(shift3AttnBreak4Details, left, right, frontLabel);
                                } else if (rd.thirdPeriodOutClickable4 > 0.0) {
                                    setRangeSpans(shift3AttnBreak4Details, left, right, backLabel);
                                } else {
                                    shift3AttnBreak4Details.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                                }
                            } else {
                                shift3AttnBreak4Details.setText(Html.fromHtml(getRangeSeparator()));
                            }
                        }
                        if (rd.getThirdPeriodEnabled5().equalsIgnoreCase("True")) {
                            shift3AttnBreak5Layout.setVisibility(View.VISIBLE);
                            shift3AttnBreak5Title.setText(rd.getThirdPeriodName5());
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
                                    setRangeSpans(shift3AttnBreak5Details, left, right, bothLabel);
                                } else if (rd.thirdPeriodInClickable5 > 0.0) {
                                    setRangeSpans(shift3AttnBreak5Details, left, right, frontLabel);
                                } else if (rd.thirdPeriodOutClickable5 > 0.0) {
                                    setRangeSpans(shift3AttnBreak5Details, left, right, backLabel);
                                } else {
                                    shift3AttnBreak5Details.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                                }
                            } else {
                                shift3AttnBreak5Details.setText(Html.fromHtml(getRangeSeparator()));
                            }
                        }
                        shift3AttnWorkCodeLayout.setVisibility(View.VISIBLE);
                        if (!rd.getThirdRemark().equalsIgnoreCase("null") && !rd.getThirdRemark().isEmpty()) {
                            shift3AttnWorkCodeDetails.setText(rd.getThirdRemark());
                        } else {
                            shift3AttnWorkCodeDetails.setText(naText);
                        }
                    } else {
                        shift3TypeLayout.setEnabled(false);
                        shift3Page.setVisibility(View.GONE);
                    }
                    if (!rd.getThirdScheduledOut().equalsIgnoreCase("null") && !rd.getThirdScheduledOut().isEmpty()
                            && !rd.getThirdScheduledOut().equalsIgnoreCase("Flexi")) {
                        String[] parts = dateFormatter.formatTime(rd.getThirdScheduledOut(), "HH:mm", false);
                        timeParts = parts;
                        String time = parts[0];
                        String timeText = !parts[1].isEmpty() ? time + " " + timeParts[1] : time;
                        shift3OutDetails.setText(timeText);
                    } else if (rd.getThirdScheduledOut().equalsIgnoreCase("Flexi")) {
                        shift3OutDetails.setText(flexiText);
                    } else {
                        shift3OutDetails.setText(naText);
                    }
                    // The placeholder rule is the same as on the other cards, including the back
                    // row 1 made visible while attendance is hidden.
                    if (rd.getThirdPeriodEnabled1().equalsIgnoreCase("False") && rd.getThirdPeriodEnabled2().equalsIgnoreCase("False")
                            && rd.getThirdPeriodEnabled3().equalsIgnoreCase("False") && rd.getThirdPeriodEnabled4().equalsIgnoreCase("False")
                            && rd.getThirdPeriodEnabled5().equalsIgnoreCase("False")) {
                        shift3Break1Layout.setVisibility(View.VISIBLE);
                        shift3Break1Title.setText(naText);
                        shift3Break1Details.setText("");
                        shift3Break1Duration.setText("");
                        shift3AttnBreak1Layout.setVisibility(View.VISIBLE);
                        shift3AttnBreak1Title.setText(naText);
                        shift3AttnBreak1Details.setText("");
                    }
                    if (rd.getThirdPeriodEnabled1().equalsIgnoreCase("True")) {
                        shift3Break1Layout.setVisibility(View.VISIBLE);
                        shift3Break1Title.setText(rd.getThirdPeriodName1());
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
                            shift3Break1Details.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                        } else {
                            shift3Break1Details.setText(getRangeSeparator());
                        }
                        if (!rd.getThirdPeriodDuration1().equalsIgnoreCase("0")) {
                            shift3Break1Duration.setText(" (" + rd.getThirdPeriodDuration1() + " " + minuteText + ")");
                        } else {
                            shift3Break1Duration.setText("");
                        }
                    } else if (rd.getThirdPeriodEnabled1().equalsIgnoreCase("False") && (rd.getThirdPeriodEnabled2().equalsIgnoreCase("True")
                            || rd.getThirdPeriodEnabled3().equalsIgnoreCase("True") || rd.getThirdPeriodEnabled4().equalsIgnoreCase("True")
                            || rd.getThirdPeriodEnabled5().equalsIgnoreCase("True"))) {
                        shift3Break1Layout.setVisibility(View.GONE);
                    }
                    if (rd.getThirdPeriodEnabled2().equalsIgnoreCase("True")) {
                        shift3Break2Layout.setVisibility(View.VISIBLE);
                        shift3Break2Title.setText(rd.getThirdPeriodName2());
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
                            shift3Break2Details.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                        } else {
                            shift3Break2Details.setText(getRangeSeparator());
                        }
                        if (!rd.getThirdPeriodDuration2().equalsIgnoreCase("0")) {
                            shift3Break2Duration.setText(" (" + rd.getThirdPeriodDuration2() + " " + minuteText + ")");
                        } else {
                            shift3Break2Duration.setText("");
                        }
                    } else {
                        shift3Break2Layout.setVisibility(View.GONE);
                    }
                    if (rd.getThirdPeriodEnabled3().equalsIgnoreCase("True")) {
                        shift3Break3Layout.setVisibility(View.VISIBLE);
                        shift3Break3Title.setText(rd.getThirdPeriodName3());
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
                            shift3Break3Details.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                        } else {
                            shift3Break3Details.setText(getRangeSeparator());
                        }
                        if (!rd.getThirdPeriodDuration3().equalsIgnoreCase("0")) {
                            shift3Break3Duration.setText(" (" + rd.getThirdPeriodDuration3() + " " + minuteText + ")");
                        } else {
                            shift3Break3Duration.setText("");
                        }
                    } else {
                        shift3Break3Layout.setVisibility(View.GONE);
                    }
                    if (rd.getThirdPeriodEnabled4().equalsIgnoreCase("True")) {
                        shift3Break4Layout.setVisibility(View.VISIBLE);
                        shift3Break4Title.setText(rd.getThirdPeriodName4());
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
                            shift3Break4Details.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                        } else {
                            shift3Break4Details.setText(getRangeSeparator());
                        }
                        if (!rd.getThirdPeriodDuration4().equalsIgnoreCase("0")) {
                            shift3Break4Duration.setText(" (" + rd.getThirdPeriodDuration4() + " " + minuteText + ")");
                        } else {
                            shift3Break4Duration.setText("");
                        }
                    } else {
                        shift3Break4Layout.setVisibility(View.GONE);
                    }
                    if (rd.getThirdPeriodEnabled5().equalsIgnoreCase("True")) {
                        shift3Break5Layout.setVisibility(View.VISIBLE);
                        shift3Break5Title.setText(rd.getThirdPeriodName5());
                        // This unformatted range is always replaced by one of the branches below.
                        shift3Break5Details.setText(formatRange(rd.getThirdPeriodStart5(), rd.getThirdPeriodEnd5(), Boolean.TRUE));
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
                            shift3Break5Details.setText(Html.fromHtml(formatRange(left, right, Boolean.TRUE)));
                        } else {
                            shift3Break5Details.setText(getRangeSeparator());
                        }
                        if (!rd.getThirdPeriodDuration5().equalsIgnoreCase("0")) {
                            shift3Break5Duration.setText(" (" + rd.getThirdPeriodDuration5() + " " + minuteText + ")");
                        } else {
                            shift3Break5Duration.setText("");
                        }
                    } else {
                        shift3Break5Layout.setVisibility(View.GONE);
                    }
                    shift3OvertimeIcon.setVisibility(View.INVISIBLE);
                    shift3OvertimeDetails.setVisibility(View.VISIBLE);
                    shift3Space.setVisibility(View.INVISIBLE);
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
                                shift3OvertimeTitle.setText(Html.fromHtml(otClaimText));
                                shift3OvertimeDetails.setText(formatRange(left, right, Boolean.FALSE));
                            } else {
                                shift3OvertimeDetails.setText(formatRange(left, right, Boolean.FALSE));
                            }
                        } else if (rd.getThirdOtHours().equalsIgnoreCase("0:00")) {
                            shift3OvertimeTitle.setText(naText);
                            shift3OvertimeIcon.setVisibility(View.GONE);
                            shift3OvertimeDetails.setVisibility(View.GONE);
                            shift3Space.setVisibility(View.GONE);
                        } else {
                            if (Integer.parseInt(new StringTokenizer(rd.getThirdOtHours(), ":").nextToken()) > 1) {
                                updateOtClaimText(rd.getThirdOtHours(), "hours", false);
                            } else {
                                updateOtClaimText(rd.getThirdOtHours(), "hour", false);
                            }
                            shift3OvertimeTitle.setText(Html.fromHtml(otClaimText));
                            shift3OvertimeIcon.setVisibility(View.GONE);
                            shift3OvertimeDetails.setVisibility(View.GONE);
                            shift3Space.setVisibility(View.GONE);
                        }
                    } else if (rd.getThirdApprovedOtHours().equalsIgnoreCase("0:00")) {
                        shift3OvertimeTitle.setText(naText);
                        shift3OvertimeIcon.setVisibility(View.GONE);
                        shift3OvertimeDetails.setVisibility(View.GONE);
                        shift3Space.setVisibility(View.GONE);
                    } else {
                        if (Integer.parseInt(new StringTokenizer(rd.getThirdApprovedOtHours(), ":").nextToken()) > 1) {
                            updateOtClaimText(rd.getThirdApprovedOtHours(), "hours", true);
                        } else {
                            updateOtClaimText(rd.getThirdApprovedOtHours(), "hour", true);
                        }
                        shift3OvertimeTitle.setText(Html.fromHtml(flexiOtClaimText));
                        shift3OvertimeIcon.setVisibility(View.GONE);
                        shift3OvertimeDetails.setVisibility(View.GONE);
                        shift3Space.setVisibility(View.GONE);
                    }
                }
            }

            // The note section runs for every matched day, whether or not the day has a status.
            // When there is no note, both the header and the card are hidden so a previous day's
            // note does not stay on screen.
            if (rd.hasNote()) {
                // The note's expand icon is reset before the header is tapped programmatically
                // below.
                noteArrow.setImageDrawable(getResources().getDrawable(R.drawable.icn_expand));
                noteContainer.setVisibility(View.VISIBLE);
                noteHeader.setVisibility(View.VISIBLE);
                noteTitleText.setText(noteTitle);
                noteContent.setText(rd.getNote());
                // performClick runs the header's existing click listener once the new title and
                // text are in place, as if the user had tapped it. The touch and long-click
                // listeners set below play no part in this call.
                noteContainer.performClick();
                LinearLayout layout = noteContainer;
                // A new swipe listener is attached on every bind, replacing the previous one. A
                // completed swipe acts like a tap on deleteNoteLabel. That view's click listener is
                // set a few lines below, and the callback only triggers it when a swipe ends, so
                // the later assignment is in place by then.
                layout.setOnTouchListener(new SwipeDismissTouchListener(layout, null, new SwipeDismissTouchListener.DismissCallbacks() {
                    @Override
                    public void onDismiss(View view, Object token) {
                        RosterFragment.this.deleteNoteLabel.performClick();
                    }

                    @Override
                    public boolean canDismiss(Object token) {
                        return true;
                    }
                }));
                // Both listeners receive this day's RecordData and are replaced on every bind. A
                // long press or an action tap therefore always refers to the day shown last.
                noteContainer.setOnLongClickListener(new RosterItemLongClickListener(this, rd));
                deleteNoteLabel.setOnClickListener(new RosterDeleteClickListener(this, rd));
            } else {
                noteContainer.setVisibility(View.GONE);
                noteHeader.setVisibility(View.GONE);
            }

            if (rd.offduty) {
                // selectedDays is emptied before it is refilled, so the list never mixes punches
                // from two days.
                if (selectedDays.size() > 0) {
                    selectedDays.clear();
                }
                offDutyArrow.setImageDrawable(getResources().getDrawable(R.drawable.icn_expand));
                offDutyContainer.setVisibility(View.VISIBLE);
                offDutyHeader.setVisibility(View.VISIBLE);
                Gson jsonParser = new Gson();
                Type listType = new TypeToken<List<RecordInfo>>() {
                }.getType();
                // records is a raw List, and every element is cast to RecordInfo. The JSON in
                // recordsJson must therefore describe a list of those records, or the casts below
                // throw ClassCastException.
                List records = (List) jsonParser.fromJson(rd.recordsJson, listType);
                for (int i = 0; i < records.size(); i++) {
                    // Each record is copied into a new RecordInfo that carries only these five
                    // fields. Anything else the parsed object holds does not reach the adapter.
                    RecordInfo ri = new RecordInfo();
                    ri.first = ((RecordInfo) records.get(i)).first;
                    ri.second = ((RecordInfo) records.get(i)).second;
                    ri.third = ((RecordInfo) records.get(i)).third;
                    ri.fourth = ((RecordInfo) records.get(i)).fourth;
                    ri.fifth = ((RecordInfo) records.get(i)).fifth;
                    selectedDays.add(ri);
                }
                // For Arabic the count goes before the title. Three records give
                // "<small>(3)</small> " + offDutyText instead of offDutyText + "
                // <small>(3)</small>".
                if (isArabic) {
                    offDutyTitle.setText(Html.fromHtml("<small>(" + selectedDays.size() + ")</small> " + offDutyText));
                } else {
                    offDutyTitle.setText(Html.fromHtml(offDutyText + " <small>(" + selectedDays.size() + ")</small>"));
                }
                // A new adapter is built on every bind and also kept in offDutyAdapter, so the
                // field always matches the list shown.
                OffDutyAdapter adapter = offDutyAdapter = new OffDutyAdapter(context, selectedDays, isArabic);
                listView.setAdapter(adapter);
                // The height is measured after the adapter is set, so it covers the new rows.
                int totalHeight = getTotalHeight(listView);
                // At most five rows are shown at full height
                int listHeight = selectedDays.size() > 5 ? totalHeight / selectedDays.size() * 5 : totalHeight;
                // Eight records with a total height of 800 give 800 / 8 * 5 = 500. The integer
                // division runs first, so seven records at 710 give 101 * 5 = 505, not 507. The
                // result assumes rows of equal height.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, listHeight);
                listView.setLayoutParams(params);
            } else {
                offDutyContainer.setVisibility(View.GONE);
                offDutyHeader.setVisibility(View.GONE);
            }

            // The first shift header is tapped automatically only on an ordinary working day that
            // has a first shift and no note. When a note exists, its header was already tapped
            // above, so at most one header is opened this way.
            if (!rd.getFirstShiftCode().isEmpty() && !rd.hasNote() && noDayStatus) {
                shift1Container.performClick();
            }
        }
    }

    LinearLayout noteLayout;
    /**
     * Passed to createHeightAnimator to identify which section's panel it resizes.
     */
    private int sectionIndex0Value =0, sectionIndex1Value =1, sectionIndex2Value =2, sectionIndex3Value =3, sectionIndex4Value =4;

    String username;
    Boolean isArabic = Boolean.FALSE;
    ClockingRemarkDialog confirmDialog;

    private String addNoteText;
    String editNoteText;
    String naText;
    String minuteText;
    String offDutyText, noteTitle;
    private String timeoutMessage, selectDateText, timeoutTitle;
    private String selectText;
    private int maxNoteLength;
    String scheduleDetailText;
    String attendanceRecordText;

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
                    shift1Arrow.setImageDrawable(getResources().getDrawable(R.drawable.icn_collapse));
                    // The background is swapped before the cast, and roster_rounded_top must
                    // inflate to a GradientDrawable or the cast throws.
                    shift1Header.setBackgroundResource(R.drawable.roster_rounded_top);
                    headerBackground = (GradientDrawable) shift1Header.getBackground();
                    headerBackground.setColor(getActivity().getResources().getColor(R.color.roster_shift));
                    shift1Expandable.setVisibility(View.VISIBLE);
                    // Measures before the panel is laid out, so the animator gets a target height.
                    // Width is exact to the sibling panel; height is capped at 1200 px.
                    shift1Expandable.measure(View.MeasureSpec.makeMeasureSpec(shift1Container.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
                    // Grows from 0 to the measured height. The section index tells the animator
                    // which panel it resizes.
                    expandAnimator = createHeightAnimator(0, shift1Expandable.getMeasuredHeight(), sectionIndex1Value);
                    expandAnimator.start();
                    // Only one section stays open, so each other visible section is passed to
                    // toggleSection.
                    if (noteExpandable.getVisibility() == View.VISIBLE) {
                        toggleSection(0);
                    }
                    if (shift2Expandable.getVisibility() == View.VISIBLE) {
                        toggleSection(2);
                    }
                    if (shift3Expandable.getVisibility() == View.VISIBLE) {
                        toggleSection(3);
                    }
                    if (offDutyExpandable.getVisibility() == View.VISIBLE) {
                        toggleSection(4);
                    }
                }break;
            case 2:
                {
                    shift2Arrow.setImageDrawable(getResources().getDrawable(R.drawable.icn_collapse));
                    shift2Header.setBackgroundResource(R.drawable.roster_rounded_top);
                    headerBackground = (GradientDrawable) shift2Header.getBackground();
                    headerBackground.setColor(getActivity().getResources().getColor(R.color.roster_shift));
                    shift2Expandable.setVisibility(View.VISIBLE);
                    shift2Expandable.measure(View.MeasureSpec.makeMeasureSpec(shift2Container.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
                    expandAnimator = createHeightAnimator(0, shift2Expandable.getMeasuredHeight(), sectionIndex2Value);
                    expandAnimator.start();
                    if (noteExpandable.getVisibility() == View.VISIBLE) {
                        toggleSection(0);
                    }
                    if (shift1Expandable.getVisibility() == View.VISIBLE) {
                        toggleSection(1);
                    }
                    if (shift3Expandable.getVisibility() == View.VISIBLE) {
                        toggleSection(3);
                    }
                    if (offDutyExpandable.getVisibility() == View.VISIBLE) {
                        toggleSection(4);
                    }
                }break;
            case 3:
                {
                    shift3Arrow.setImageDrawable(getResources().getDrawable(R.drawable.icn_collapse));
                    shift3Header.setBackgroundResource(R.drawable.roster_rounded_top);
                    headerBackground = (GradientDrawable) shift3Header.getBackground();
                    headerBackground.setColor(getActivity().getResources().getColor(R.color.roster_shift));
                    shift3Expandable.setVisibility(View.VISIBLE);
                    shift3Expandable.measure(View.MeasureSpec.makeMeasureSpec(shift3Container.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
                    expandAnimator = createHeightAnimator(0, shift3Expandable.getMeasuredHeight(), sectionIndex3Value);
                    expandAnimator.start();
                    if (noteExpandable.getVisibility() == View.VISIBLE) {
                        toggleSection(0);
                    }
                    if (shift1Expandable.getVisibility() == View.VISIBLE) {
                        toggleSection(1);
                    }
                    if (shift2Expandable.getVisibility() == View.VISIBLE) {
                        toggleSection(2);
                    }
                    if (offDutyExpandable.getVisibility() == View.VISIBLE) {
                        toggleSection(4);
                    }
                }break;
            case 4:
                {
                    // Only this section turns pull-to-refresh back on.
                    refreshLayout.setEnabled(true);
                    offDutyArrow.setImageDrawable(getResources().getDrawable(R.drawable.icn_collapse));
                    offDutyHeader.setBackgroundResource(R.drawable.roster_rounded_top);
                    headerBackground = (GradientDrawable) offDutyHeader.getBackground();
                    headerBackground.setColor(getActivity().getResources().getColor(R.color.roster_shift));
                    offDutyExpandable.setVisibility(View.VISIBLE);
                    // This panel may grow taller than the others: up to 1350 px.
                    offDutyExpandable.measure(View.MeasureSpec.makeMeasureSpec(offDutyContainer.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(1350, View.MeasureSpec.AT_MOST));
                    expandAnimator = createHeightAnimator(0, offDutyExpandable.getMeasuredHeight(), sectionIndex4Value);
                    expandAnimator.start();
                    if (noteExpandable.getVisibility() == View.VISIBLE) {
                        toggleSection(0);
                    }
                    if (shift1Expandable.getVisibility() == View.VISIBLE) {
                        toggleSection(1);
                    }
                    if (shift2Expandable.getVisibility() == View.VISIBLE) {
                        toggleSection(2);
                    }
                    if (shift3Expandable.getVisibility() == View.VISIBLE) {
                        toggleSection(3);
                    }
                }break;
            default:
                {
                    noteArrow.setImageDrawable(getResources().getDrawable(R.drawable.icn_collapse));
                    noteHeader.setBackgroundResource(R.drawable.roster_rounded_top);
                    headerBackground = (GradientDrawable) noteHeader.getBackground();
                    // The work-time header uses the plain color; the other sections use the shift
                    // color.
                    headerBackground.setColor(getActivity().getResources().getColor(R.color.roster_plain));
                    noteExpandable.setVisibility(View.VISIBLE);
                    // Capped at 1000 px, lower than the other sections.
                    noteExpandable.measure(View.MeasureSpec.makeMeasureSpec(noteLayout.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
                    expandAnimator = createHeightAnimator(0, noteExpandable.getMeasuredHeight(), sectionIndex0Value);
                    expandAnimator.start();
                    if (shift1Expandable.getVisibility() == View.VISIBLE) {
                        toggleSection(1);
                    }
                    if (shift2Expandable.getVisibility() == View.VISIBLE) {
                        toggleSection(2);
                    }
                    if (shift3Expandable.getVisibility() == View.VISIBLE) {
                        toggleSection(3);
                    }
                    if (offDutyExpandable.getVisibility() == View.VISIBLE) {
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
                    spannable.setSpan(new YellowClickableSpan(), spannable.length() - Html.fromHtml(end).length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannable.setSpan(new YellowClickableSpan(), spannable.length() - Html.fromHtml(end).length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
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
        md5Password = appPrefs.getString("password", "");
        appPrefs.getString("mobileid", "");
        // Language is read once here. Later layout and span choices follow this value until the
        // views are rebuilt.
        language = appPrefs.getString("language", "en");
        maxNoteLength = appPrefs.getInt("maxlength_note", 250);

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
        // load only. Otherwise the current month and year are kept.
        if (appPrefs.getBoolean("isroster", false)) {
            appPrefs.edit().putBoolean("isroster", false).apply();
            month = appPrefs.getInt("rostermonth", 0);
            year = appPrefs.getInt("rosteryear", 0);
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
        noteTitle = langPrefs.getString("note", getResources().getString(R.string.note));
        addNoteText = langPrefs.getString("addnote", getResources().getString(R.string.addnote));
        editNoteText = langPrefs.getString("editnote", getResources().getString(R.string.editnote));
        naText = langPrefs.getString("na", getResources().getString(R.string.na));
        flexiText = langPrefs.getString("flexi", getResources().getString(R.string.flexi));
        minuteText = langPrefs.getString("minute", getResources().getString(R.string.minute));
        langPrefs.getString("break", getResources().getString(R.string.breaktime));

        shift1WorkTimeLabel.setText(langPrefs.getString("worktime", getResources().getString(R.string.worktime)));
        shift1ShortHourLabel.setText(langPrefs.getString("shorthour", getResources().getString(R.string.shorthour)));
        shift1OvertimeLabel.setText(langPrefs.getString("overtime", getResources().getString(R.string.overtime)));
        shift2WorkTimeLabel.setText(langPrefs.getString("worktime", getResources().getString(R.string.worktime)));
        shift2ShortHourLabel.setText(langPrefs.getString("shorthour", getResources().getString(R.string.shorthour)));
        shift2OvertimeLabel.setText(langPrefs.getString("overtime", getResources().getString(R.string.overtime)));
        shift3WorkTimeLabel.setText(langPrefs.getString("worktime", getResources().getString(R.string.worktime)));
        shift3ShortHourLabel.setText(langPrefs.getString("shorthour", getResources().getString(R.string.shorthour)));
        shift3OvertimeLabel.setText(langPrefs.getString("overtime", getResources().getString(R.string.overtime)));
        scheduleDetailText = langPrefs.getString("scheduledetail", getResources().getString(R.string.scheduledetail));
        attendanceRecordText = langPrefs.getString("attnrecord", getResources().getString(R.string.attnrecord));
        offDutyText = langPrefs.getString("offdutyuser", getResources().getString(R.string.offdutyuser));
    }
    private LinearLayout rosterOverviewLayout;
    private Button personalButton;
    private Button overviewButton;
    private String allLabel;
    private String personalLabel;
    GradientDrawable myGrad;
    /**
     * bindViews sets this 1-based (1 to 12), and the note callbacks use it unpadded when building
     * dates for showDay.
     */
    int month;
    int year;
    String md5Password;
    public View fragmentView;
    private TextView shift3WorkTimeLabel;
    private TextView shift3OvertimeLabel;
    String[] weekDayNames;
    private int displayedMonth;
    private int displayedYear;
    TextView noteLabel;
    private long currentYearMillis;
    TextView noteTitleText;
    TextView shift1Break2Duration;

    /**
     * Looks up every view of the roster screen and attaches its listeners. appPrefs and langPrefs
     * are read during this call and must be set first. getActivity() must be non-null, since
     * colours are read through it. context is used later by the flip handlers when they are
     * clicked.
     */
    private void bindViews(View rootView) {
        rosterScroll = rootView.findViewById(R.id.sv_roster);
        rosterScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A touch on the outer roster scroll releases the hold that the note scroll placed
                // on its parent, so the outer view can intercept vertical drags again. Returning
                // false leaves normal scrolling to the ScrollView.
                rootView.findViewById(R.id.sv_note).getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        noteScroll = rootView.findViewById(R.id.sv_note);
        noteScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Pairs with the outer handler. While the note scroll is touched, its parent is
                // asked not to intercept, so drags scroll the note text instead of the whole
                // roster. Returning false lets the note ScrollView still handle the event.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        loadingIndicator = rootView.findViewById(R.id.avi);

        // Current month and year
        calendar = Calendar.getInstance(Locale.getDefault());
        // Calendar.MONTH is zero-based, so adding 1 gives 1 for January through 12 for December.
        // Both values come from the default-locale calendar at the moment of binding.
        month = calendar.get(Calendar.MONTH) + 1;
        year = calendar.get(Calendar.YEAR);
        calendarGrid = rootView.findViewById(R.id.gv_calendar);
        calendarGrid.setExpanded(true);
        calendarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item,
                                    int position, long id) {
                String dateValue = calendarAdapter.getItem(position);
                // Each adapter item is a dash-separated string: field 0 is the day, field 2 the
                // full month name and field 3 the year. Field 1 is not used. An item with fewer
                // than four fields throws ArrayIndexOutOfBoundsException.
                String[] parts = dateValue.split("-");
                selectedDay = parts[0].trim();
                String dayKey;
                // The day is padded to two digits for the "dd" pattern, so "5" becomes "05".
                // selectedDay above keeps the unpadded form.
                if (parts[0].length() < 2) {
                    dayKey = "0" + parts[0].trim();
                } else {
                    dayKey = parts[0].trim();
                }

                try {
                    // Neither format is given a Locale, so "MMMM" must match month names of the
                    // device's default locale. In an English locale, "05-March-" plus a year
                    // parses and is printed as that year followed by "-03-05".
                    SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MMMM-yyyy");
                    SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String formattedDate = dayKey + "-" + parts[2].trim() + "-" + parts[3].trim();
                    String finalDate = outputFormat.format(inputFormat.parse(formattedDate));
                    showDay(finalDate, false);
                } catch (ParseException e) {
                    e.getMessage();
                }
            }
        });
        calendarGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View item,
                                           int position, long id) {
                String dateValue = calendarAdapter.getItem(position);
                String[] parts = dateValue.split("-");
                // selectedDay is set here too, and the note callbacks below read this field when
                // they run rather than a copy taken now.
                selectedDay = parts[0].trim();
                String finalDate = "";
                String dayKey;

                if (parts[0].length() < 2) {
                    dayKey = "0" + parts[0].trim();
                } else {
                    dayKey = parts[0].trim();
                }

                // Same date parsing as in the single-tap handler above.
                try {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MMMM-yyyy");
                    SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String formattedDate = dayKey + "-" + parts[2].trim() + "-" + parts[3].trim();
                    finalDate = outputFormat.format(inputFormat.parse(formattedDate));
                } catch (ParseException e) {
                    e.getMessage();
                }

                int position1 = 0;
                boolean found = false;

                // Find the roster day of the selected date
                for (int i = 0; i < rosterDays.size(); i++) {
                    if (finalDate.equals(rosterDays.get(i).getDate())) {
                        position1 = i;
                        found = true;
                        break;
                    }
                }

                if (found) {
                    final int index = position1;
                    final RecordData tempNote = rosterDays.get(index);
                    // A day without a note gets the add dialog with an empty field. A day with a
                    // note gets a prefilled dialog whose confirm deletes that note.
                    if (!tempNote.isNoteAdded()) {
                        // The prompt is HTML markup: the localized add-note text, a line break,
                        // then the note's date in slash form, shrunk twice with <small>.
                        String confirmMessage = addNoteText + "<br>" +
                                "<small><small>" + dateFormatter.getSlashDate(tempNote.getDate(),
                                "yyyy-MM-dd", false) + "</small></small>";
                        // confirmDialog is a field, and onConfirm reads the input through that
                        // field when it runs. Opening another dialog before confirming replaces
                        // the instance it reads.
                        confirmDialog = new ClockingRemarkDialog(getActivity());
                        confirmDialog.showInputDialog(confirmMessage, "",
                                ClockingRemarkDialog.MODE_INPUT, new ClockingRemarkDialog.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        String inputText = confirmDialog.inputField.getText().toString().trim();
                                        String currentServerTime = appPrefs.getString("currentserverdatetime", "");
                                        // Blank or whitespace-only input sends nothing, and the
                                        // dialog is not dismissed from this path.
                                        if (inputText.length() > 0) {
                                            // Input longer than maxNoteLength is cut, not
                                            // rejected. With 300 characters typed and a limit of
                                            // 250, the first 250 are kept. The limit must be
                                            // non-negative or substring throws.
                                            int length = Math.min(inputText.length(), maxNoteLength);
                                            String trimmedText = inputText.substring(0, length);
                                            try {
                                                // The record is updated and redrawn before the
                                                // request goes out, with loading set so the
                                                // pending state can be shown. The server reply later
                                                // clears loading and stores its AutoNo.
                                                tempNote.hasNote = true;
                                                tempNote.noteDescription = trimmedText;
                                                tempNote.noteLastUpdate = currentServerTime;
                                                tempNote.loading = true;
                                                rosterDays.set(index, tempNote);
                                                // This date string is built from the year and month
                                                // fields and selectedDay without zero padding. Month
                                                // 3 and day 5 therefore end in "-3-5" rather than
                                                // the yyyy-MM-dd form of tempNote.getDate().
                                                showDay(year + "-" + month + "-" + selectedDay, true);
                                                hideWhileLoading = false;
                                                // The note text is URL-encoded before going into the
                                                // JSON body, so Description carries the encoded
                                                // form, where a space becomes "+". UTF-8 is a
                                                // charset every Java platform must support.
                                                String encodedText = URLEncoder.encode(trimmedText, "UTF-8");
                                                new ClockingHelper(context);
                                                JSONObject json = new JSONObject();
                                                try {
                                                    json.put("Username", username);
                                                    json.put("MD5Password", md5Password);
                                                    // This path always sends AutoNo "0". The AutoNo
                                                    // returned in the reply is what gets stored on the
                                                    // record.
                                                    json.put("AutoNo", "0");
                                                    json.put("Description", encodedText);
                                                    json.put("DateTimeLastUpdate", currentServerTime);
                                                    json.put("DateTimeNote", tempNote.getDate());
                                                    String requestBody = json.toString();
                                                    apiClient.sendRequest(requestBody, "RosterV2/SetUserNote",
                                                            new ServerConnector.ResponseListener() {
                                                                @Override
                                                                public void onResponse(String response) {
                                                                    apiClient = new ServerConnector(
                                                                            context, getActivity());
                                                                    apiClient.hideKeyboard(getActivity(), getView());
                                                                    try {
                                                                        // If the reply is not JSON, loading stays true and
                                                                        // the day is not redrawn. If it is JSON but lacks
                                                                        // "AutoNo", loading is already false on tempNote,
                                                                        // but noteAutoNo is unchanged and the day is not
                                                                        // redrawn.
                                                                        JSONObject jsonResponse = new JSONObject(response);
                                                                        tempNote.loading = false;
                                                                        tempNote.noteAutoNo = jsonResponse.getString("AutoNo");
                                                                        rosterDays.set(index, tempNote);
                                                                        // year, month and selectedDay are read when the
                                                                        // reply arrives, so a tap on another day in the
                                                                        // meantime changes which day is redrawn.
                                                                        showDay(year + "-" + month + "-" + selectedDay, false);
                                                                    } catch (JSONException e) {
                                                                        e.getLocalizedMessage();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onCancel() {
                                                                    setLoading(false);
                                                                }

                                                                @Override
                                                                public void onError(String error) {
                                                                    setLoading(false);
                                                                }
                                                            });
                                                    // The dialog closes as soon as sendRequest returns,
                                                    // without waiting for the reply.
                                                    confirmDialog.dismiss();
                                                } catch (JSONException e) {
                                                    e.getLocalizedMessage();
                                                }
                                            } catch (UnsupportedEncodingException e) {
                                                e.getMessage();
                                            }
                                        }
                                    }
                                });
                    } else {
                        // Confirm if user wants to remove note
                        String confirmMessage = editNoteText + "<br>" +
                                "<small><small>" + dateFormatter.getSlashDate(tempNote.getDate(),
                                "yyyy-MM-dd", false) + "</small></small>";
                        confirmDialog = new ClockingRemarkDialog(getActivity());
                        confirmDialog.showInputDialog(confirmMessage, tempNote.getNote(),
                                ClockingRemarkDialog.MODE_PREFILL, new ClockingRemarkDialog.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        // Deletion is left to saveNote, given the record and its
                                        // index in rosterDays.
                                        saveNote(tempNote, index);
                                    }
                                });
                    }
                }
                // Returning true consumes the long press, so the item-click handler above does not
                // also fire for the same gesture. It is returned even when no roster day matched
                // and nothing was shown.
                return true;
            }
        });

        headerLabel = rootView.findViewById(R.id.tv_month);
        monthLabel = rootView.findViewById(R.id.tv_month_previous);
        nextMonthText = rootView.findViewById(R.id.tv_month_next);
        dayOfWeek1Text = rootView.findViewById(R.id.tv_daysofweek_1);
        dayOfWeek2Text = rootView.findViewById(R.id.tv_daysofweek_2);
        dayOfWeek3Text = rootView.findViewById(R.id.tv_daysofweek_3);
        dayOfWeek4Text = rootView.findViewById(R.id.tv_daysofweek_4);
        dayOfWeek5Text = rootView.findViewById(R.id.tv_daysofweek_5);
        dayOfWeek6Text = rootView.findViewById(R.id.tv_daysofweek_6);
        dayOfWeek7Text = rootView.findViewById(R.id.tv_daysofweek_7);

        deleteNoteLabel = rootView.findViewById(R.id.tv_deletenote);

        // setupDateHeader is called only after the month and weekday labels above have been looked
        // up.
        setupDateHeader();

        previousMonthButton = rootView.findViewById(R.id.img_prev);
        previousMonthButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                previousMonth();
            }
        });

        nextMonthButton = rootView.findViewById(R.id.img_next);
        nextMonthButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nextMonth();
            }
        });

        // Note section
        noteLayout = rootView.findViewById(R.id.ll_note);
        noteLayout.setBackgroundResource(R.drawable.roster_rounded);
        noteLabel = rootView.findViewById(R.id.tv_note);
        ImageView labelIconNote = rootView.findViewById(R.id.iv_note);
        noteHeader = rootView.findViewById(R.id.ll_note_header);
        noteHeader.setBackgroundResource(R.drawable.roster_rounded);
        // The cast requires roster_rounded to inflate to a GradientDrawable (a shape drawable),
        // and any other drawable type throws ClassCastException. myGrad is only a scratch
        // reference, reused for each header and body below.
        myGrad = (GradientDrawable) noteHeader.getBackground();
        myGrad.setColor((getActivity().getResources().getColor(R.color.roster_plain)));


        noteExpandable = rootView.findViewById(R.id.ll_note_expandable);
        noteExpandable.setBackgroundResource(R.drawable.roster_rounded_bottom);
        myGrad = (GradientDrawable) noteExpandable.getBackground();
        myGrad.setColor((getActivity().getResources().getColor(R.color.roster_plain)));


        // Sections start collapsed. Each container click treats GONE as collapsed and anything
        // else as expanded when choosing between showSection and toggleSection.
        noteExpandable.setVisibility(View.GONE);
        noteTitleText = rootView.findViewById(R.id.tv_note_title);
        noteArrow = rootView.findViewById(R.id.iv_note_arrow);
        noteContent = rootView.findViewById(R.id.tv_note_content);
        dayStatusCard = rootView.findViewById(R.id.ll_roster_daystatus);
        dayStatusText = rootView.findViewById(R.id.tv_roster_daystatus);
        extraDetailLayout = rootView.findViewById(R.id.ll_roster_extradetail);
        dayNoteText = rootView.findViewById(R.id.tv_roster_daynote);
        dayTotalText = rootView.findViewById(R.id.tv_roster_daytotal);
        dayRemarkText = rootView.findViewById(R.id.tv_roster_dayremark);

        noteContainer = rootView.findViewById(R.id.ll_note_container);
        noteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (noteExpandable.getVisibility() == View.GONE) {
                    showSection(sectionIndex0);
                }
                else {
                    toggleSection(sectionIndex0);
                }
            }
        });


        // Shift 1 page
        shift1Page = rootView.findViewById(R.id.v_rosterdetail_page_shift1);

        // Each shift page includes the same layout, so these ids repeat across pages. Looking them
        // up inside shift1Page picks this page's copy, whereas rootView.findViewById would return
        // the first match in the tree.
        shift1WorkTimeLabel = shift1Page.findViewById(R.id.tv_worktime);
        shift1ShortHourLabel = shift1Page.findViewById(R.id.tv_shorthour);
        shift1OvertimeLabel = shift1Page.findViewById(R.id.tv_overtime);
        shift1WorkTimeValue = shift1Page.findViewById(R.id.tv_roster_worktime_value);
        shift1ShortHourValue = shift1Page.findViewById(R.id.tv_roster_shorthour_value);
        shift1OvertimeValue = shift1Page.findViewById(R.id.tv_roster_overtime_value);

        shift1Space = rootView.findViewById(R.id.ll_shift1_space);

        // Shift 1 layout
        shift1AttnRecordLayout = rootView.findViewById(R.id.ll_shift1_attnrecord);
        shift1ScheduleDetailLayout = rootView.findViewById(R.id.ll_shift1_scheduledetail);
        shift1TypeLayout = rootView.findViewById(R.id.ll_shift1_type);
        shift1TypeIcon = rootView.findViewById(R.id.iv_shift1_type);
        shift1TypeText = rootView.findViewById(R.id.tv_shift1_type);
        shift1TypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // shift1ShowsAttendance records which face is visible: true means attendance
                // records, false means schedule details. The flag, the type label, both layouts'
                // visibility and the icon are switched together, so the flag's starting value must
                // match which layout the XML shows first.
                if (!shift1ShowsAttendance) {
                    shift1ShowsAttendance = true;
                    shift1TypeText.setText(attendanceRecordText);
                    shift1ScheduleDetailLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.flip_in_right));
                    shift1ScheduleDetailLayout.setVisibility(View.GONE);
                    shift1AttnRecordLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.flip_in_left));
                    shift1AttnRecordLayout.setVisibility(View.VISIBLE);
                    shift1TypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.roster_flip_left));
                } else {
                    shift1ShowsAttendance = false;
                    shift1TypeText.setText(scheduleDetailText);
                    shift1AttnRecordLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.flip_in_left));
                    shift1AttnRecordLayout.setVisibility(View.GONE);
                    shift1ScheduleDetailLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.flip_in_right));
                    shift1ScheduleDetailLayout.setVisibility(View.VISIBLE);
                    shift1TypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.roster_flip_right));
                }
            }
        });

        // Shift 2 layout
        shift2Page = rootView.findViewById(R.id.v_rosterdetail_page_shift2);
        shift2WorkTimeLabel = shift2Page.findViewById(R.id.tv_worktime);
        shift2ShortHourLabel = shift2Page.findViewById(R.id.tv_shorthour);
        shift2OvertimeLabel = shift2Page.findViewById(R.id.tv_overtime);
        shift2WorkTimeValue = shift2Page.findViewById(R.id.tv_roster_worktime_value);
        shift2ShortHourValue = shift2Page.findViewById(R.id.tv_roster_shorthour_value);
        shift2OvertimeValue = shift2Page.findViewById(R.id.tv_roster_overtime_value);

        shift2Space = rootView.findViewById(R.id.ll_shift2_space);

        shift2AttnRecordLayout = rootView.findViewById(R.id.ll_shift2_attnrecord);
        shift2ScheduleDetailLayout = rootView.findViewById(R.id.ll_shift2_scheduledetail);
        shift2TypeLayout = rootView.findViewById(R.id.ll_shift2_type);
        shift2TypeIcon = rootView.findViewById(R.id.iv_shift2_type);
        shift2TypeText = rootView.findViewById(R.id.tv_shift2_type);
        shift2TypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flip as for shift 1, driven by shift2ShowsAttendance and the shift 2 views.
                if (!shift2ShowsAttendance) {
                    shift2ShowsAttendance = true;
                    shift2TypeText.setText(attendanceRecordText);
                    shift2ScheduleDetailLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.flip_in_right));
                    shift2ScheduleDetailLayout.setVisibility(View.GONE);
                    shift2AttnRecordLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.flip_in_left));
                    shift2AttnRecordLayout.setVisibility(View.VISIBLE);
                    shift2TypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.roster_flip_left));
                } else {
                    shift2ShowsAttendance = false;
                    shift2TypeText.setText(scheduleDetailText);
                    shift2AttnRecordLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.flip_in_left));
                    shift2AttnRecordLayout.setVisibility(View.GONE);
                    shift2ScheduleDetailLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.flip_in_right));
                    shift2ScheduleDetailLayout.setVisibility(View.VISIBLE);
                    shift2TypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.roster_flip_right));
                }
            }
        });

        // Shift 3 layout
        shift3Page = rootView.findViewById(R.id.v_rosterdetail_page_shift3);
        shift3WorkTimeLabel = shift3Page.findViewById(R.id.tv_worktime);
        shift3ShortHourLabel = shift3Page.findViewById(R.id.tv_shorthour);
        shift3OvertimeLabel = shift3Page.findViewById(R.id.tv_overtime);
        shift3WorkTimeValue = shift3Page.findViewById(R.id.tv_roster_worktime_value);
        shift3ShortHourValue = shift3Page.findViewById(R.id.tv_roster_shorthour_value);
        shift3OvertimeValue = shift3Page.findViewById(R.id.tv_roster_overtime_value);

        shift3Space = rootView.findViewById(R.id.ll_shift3_space);

        shift3AttnRecordLayout = rootView.findViewById(R.id.ll_shift3_attnrecord);
        shift3ScheduleDetailLayout = rootView.findViewById(R.id.ll_shift3_scheduledetail);
        shift3TypeLayout = rootView.findViewById(R.id.ll_shift3_type);
        shift3TypeIcon = rootView.findViewById(R.id.iv_shift3_type);
        shift3TypeText = rootView.findViewById(R.id.tv_shift3_type);
        shift3TypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flip as for shift 1, driven by shift3ShowsAttendance and the shift 3 views.
                if (!shift3ShowsAttendance) {
                    shift3ShowsAttendance = true;
                    shift3TypeText.setText(attendanceRecordText);
                    shift3ScheduleDetailLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.flip_in_right));
                    shift3ScheduleDetailLayout.setVisibility(View.GONE);
                    shift3AttnRecordLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.flip_in_left));
                    shift3AttnRecordLayout.setVisibility(View.VISIBLE);
                    shift3TypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.roster_flip_left));
                } else {
                    shift3ShowsAttendance = false;
                    shift3TypeText.setText(scheduleDetailText);
                    shift3AttnRecordLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.flip_in_left));
                    shift3AttnRecordLayout.setVisibility(View.GONE);
                    shift3ScheduleDetailLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.flip_in_right));
                    shift3ScheduleDetailLayout.setVisibility(View.VISIBLE);
                    shift3TypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.roster_flip_right));
                }
            }
        });

        shift1Header = rootView.findViewById(R.id.ll_shift1_header);
        shift1Header.setBackgroundResource(R.drawable.roster_rounded);
        myGrad = (GradientDrawable) shift1Header.getBackground();
        myGrad.setColor((getActivity().getResources().getColor(R.color.roster_shift)));


        shift1Expandable = rootView.findViewById(R.id.ll_shift1_expandable);
        shift1Expandable.setBackgroundResource(R.drawable.roster_rounded_bottom);
        myGrad = (GradientDrawable) shift1Expandable.getBackground();
        myGrad.setColor((getActivity().getResources().getColor(R.color.roster_shift)));


        shift1Expandable.setVisibility(View.GONE);
        shift1Title = rootView.findViewById(R.id.tv_shift1_title);

        ImageView labelIcon = rootView.findViewById(R.id.iv_shift1_in_title);
        shift1InDetails = rootView.findViewById(R.id.tv_shift1_in_details);
        ImageView labelIconN = rootView.findViewById(R.id.iv_shift1_out_title);
        shift1OutDetails = rootView.findViewById(R.id.tv_shift1_out_details);
        shift1Arrow = rootView.findViewById(R.id.iv_shift1_arrow);
        ImageView labelIconC1 = rootView.findViewById(R.id.iv_shift1_break_title);

        shift1Container = rootView.findViewById(R.id.ll_shift1_container);
        shift1Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shift1Expandable.getVisibility() == View.GONE) {
                    showSection(sectionIndex1);
                }
                else {
                    toggleSection(sectionIndex1);
                }
            }
        });

        shift1Break1Layout = rootView.findViewById(R.id.ll_shift1_break1_details);
        shift1Break2Layout = rootView.findViewById(R.id.ll_shift1_break2_details);
        shift1Break3Layout = rootView.findViewById(R.id.ll_shift1_break3_details);
        shift1Break4Layout = rootView.findViewById(R.id.ll_shift1_break4_details);
        shift1Break5Layout = rootView.findViewById(R.id.ll_shift1_break5_details);

        shift1Break1Title = rootView.findViewById(R.id.tv_shift1_break1_title);
        shift1Break2Title = rootView.findViewById(R.id.tv_shift1_break2_title);
        shift1Break3Title = rootView.findViewById(R.id.tv_shift1_break3_title);
        shift1Break4Title = rootView.findViewById(R.id.tv_shift1_break4_title);
        shift1Break5Title = rootView.findViewById(R.id.tv_shift1_break5_title);

        shift1Break1Details = rootView.findViewById(R.id.tv_shift1_break1_details);
        shift1Break2Details = rootView.findViewById(R.id.tv_shift1_break2_details);
        shift1Break3Details = rootView.findViewById(R.id.tv_shift1_break3_details);
        shift1Break4Details = rootView.findViewById(R.id.tv_shift1_break4_details);
        shift1Break5Details = rootView.findViewById(R.id.tv_shift1_break5_details);

        shift1Break1Duration = rootView.findViewById(R.id.tv_shift1_break1_duration);
        shift1Break2Duration = rootView.findViewById(R.id.tv_shift1_break2_duration);
        shift1Break3Duration = rootView.findViewById(R.id.tv_shift1_break3_duration);
        shift1Break4Duration = rootView.findViewById(R.id.tv_shift1_break4_duration);
        shift1Break5Duration = rootView.findViewById(R.id.tv_shift1_break5_duration);

        LinearLayout layoutNote = rootView.findViewById(R.id.ll_shift1_overtime);
        ImageView labelC2 = rootView.findViewById(R.id.iv_shift1_overtime_title);
        shift1OvertimeTitle = rootView.findViewById(R.id.tv_shift1_overtime_title);
        shift1OvertimeIcon = rootView.findViewById(R.id.iv_shift1_overtime_details);
        shift1OvertimeDetails = rootView.findViewById(R.id.tv_shift1_overtime_details);

        shift1AttnInDetails = rootView.findViewById(R.id.tv_shift1attn_in_details);
        shift1AttnOutDetails = rootView.findViewById(R.id.tv_shift1attn_out_details);
        ImageView labelIconC3 = rootView.findViewById(R.id.iv_shift1attn_break_title);

        shift1AttnBreak1Layout = rootView.findViewById(R.id.ll_shift1attn_break1_details);
        shift1AttnBreak2Layout = rootView.findViewById(R.id.ll_shift1attn_break2_details);
        shift1AttnBreak3Layout = rootView.findViewById(R.id.ll_shift1attn_break3_details);
        shift1AttnBreak4Layout = rootView.findViewById(R.id.ll_shift1attn_break4_details);
        shift1AttnBreak5Layout = rootView.findViewById(R.id.ll_shift1attn_break5_details);

        shift1AttnBreak1Title = rootView.findViewById(R.id.tv_shift1attn_break1_title);
        shift1AttnBreak2Title = rootView.findViewById(R.id.tv_shift1attn_break2_title);
        shift1AttnBreak3Title = rootView.findViewById(R.id.tv_shift1attn_break3_title);
        shift1AttnBreak4Title = rootView.findViewById(R.id.tv_shift1attn_break4_title);
        shift1AttnBreak5Title = rootView.findViewById(R.id.tv_shift1attn_break5_title);

        shift1AttnBreak1Details = rootView.findViewById(R.id.tv_shift1attn_break1_details);
        shift1AttnBreak2Details = rootView.findViewById(R.id.tv_shift1attn_break2_details);
        shift1AttnBreak3Details = rootView.findViewById(R.id.tv_shift1attn_break3_details);
        shift1AttnBreak4Details = rootView.findViewById(R.id.tv_shift1attn_break4_details);
        shift1AttnBreak5Details = rootView.findViewById(R.id.tv_shift1attn_break5_details);

        shift1AttnWorkCodeLayout = rootView.findViewById(R.id.ll_shift1attn_workcode);
        shift1AttnWorkCodeDetails = rootView.findViewById(R.id.tv_shift1attn_workcode_details);

        shift2Header = rootView.findViewById(R.id.ll_shift2_header);
        shift2Header.setBackgroundResource(R.drawable.roster_rounded);
        myGrad = (GradientDrawable) shift2Header.getBackground();
        myGrad.setColor((getActivity().getResources().getColor(R.color.roster_shift)));


        shift2Expandable = rootView.findViewById(R.id.ll_shift2_expandable);
        shift2Expandable.setBackgroundResource(R.drawable.roster_rounded_bottom);
        myGrad = (GradientDrawable) shift2Expandable.getBackground();
        myGrad.setColor((getActivity().getResources().getColor(R.color.roster_shift)));


        shift2Expandable.setVisibility(View.GONE);
        shift2Title = rootView.findViewById(R.id.tv_shift2_title);

        ImageView labelIcon2 = rootView.findViewById(R.id.iv_shift2_in_title);
        shift2InDetails = rootView.findViewById(R.id.tv_shift2_in_details);
        ImageView labelIcon2_1 = rootView.findViewById(R.id.iv_shift2_out_title);
        shift2OutDetails = rootView.findViewById(R.id.tv_shift2_out_details);
        shift2Arrow = rootView.findViewById(R.id.iv_shift2_arrow);

        ImageView labelIconC5 = rootView.findViewById(R.id.iv_shift2_break_title);

        shift2Container = rootView.findViewById(R.id.ll_shift2_container);
        shift2Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shift2Expandable.getVisibility() == View.GONE) {
                    showSection(sectionIndex2);
                }
                else {
                    toggleSection(sectionIndex2);
                }
            }
        });

        shift2Break1Layout = rootView.findViewById(R.id.ll_shift2_break1_details);
        shift2Break2Layout = rootView.findViewById(R.id.ll_shift2_break2_details);
        shift2Break3Layout = rootView.findViewById(R.id.ll_shift2_break3_details);
        shift2Break4Layout = rootView.findViewById(R.id.ll_shift2_break4_details);
        shift2Break5Layout = rootView.findViewById(R.id.ll_shift2_break5_details);

        shift2Break1Title = rootView.findViewById(R.id.tv_shift2_break1_title);
        shift2Break2Title = rootView.findViewById(R.id.tv_shift2_break2_title);
        shift2Break3Title = rootView.findViewById(R.id.tv_shift2_break3_title);
        shift2Break4Title = rootView.findViewById(R.id.tv_shift2_break4_title);
        shift2Break5Title = rootView.findViewById(R.id.tv_shift2_break5_title);

        shift2Break1Details = rootView.findViewById(R.id.tv_shift2_break1_details);
        shift2Break2Details = rootView.findViewById(R.id.tv_shift2_break2_details);
        shift2Break3Details = rootView.findViewById(R.id.tv_shift2_break3_details);
        shift2Break4Details = rootView.findViewById(R.id.tv_shift2_break4_details);
        shift2Break5Details = rootView.findViewById(R.id.tv_shift2_break5_details);

        shift2Break1Duration = rootView.findViewById(R.id.tv_shift2_break1_duration);
        shift2Break2Duration = rootView.findViewById(R.id.tv_shift2_break2_duration);
        shift2Break3Duration = rootView.findViewById(R.id.tv_shift2_break3_duration);
        shift2Break4Duration = rootView.findViewById(R.id.tv_shift2_break4_duration);
        shift2Break5Duration = rootView.findViewById(R.id.tv_shift2_break5_duration);

        LinearLayout detailNote = rootView.findViewById(R.id.ll_shift2_overtime);
        shift2OvertimeTitle = rootView.findViewById(R.id.tv_shift2_overtime_title);
        shift2OvertimeIcon = rootView.findViewById(R.id.iv_shift2_overtime_details);
        shift2OvertimeDetails = rootView.findViewById(R.id.tv_shift2_overtime_details);

        shift2AttnInDetails = rootView.findViewById(R.id.tv_shift2attn_in_details);
        shift2AttnOutDetails = rootView.findViewById(R.id.tv_shift2attn_out_details);
        ImageView labelIconC6 = rootView.findViewById(R.id.iv_shift2attn_break_title);

        shift2AttnBreak1Layout = rootView.findViewById(R.id.ll_shift2attn_break1_details);
        shift2AttnBreak2Layout = rootView.findViewById(R.id.ll_shift2attn_break2_details);
        shift2AttnBreak3Layout = rootView.findViewById(R.id.ll_shift2attn_break3_details);
        shift2AttnBreak4Layout = rootView.findViewById(R.id.ll_shift2attn_break4_details);
        shift2AttnBreak5Layout = rootView.findViewById(R.id.ll_shift2attn_break5_details);

        shift2AttnBreak1Title = rootView.findViewById(R.id.tv_shift2attn_break1_title);
        shift2AttnBreak2Title = rootView.findViewById(R.id.tv_shift2attn_break2_title);
        shift2AttnBreak3Title = rootView.findViewById(R.id.tv_shift2attn_break3_title);
        shift2AttnBreak4Title = rootView.findViewById(R.id.tv_shift2attn_break4_title);
        shift2AttnBreak5Title = rootView.findViewById(R.id.tv_shift2attn_break5_title);

        shift2AttnBreak1Details = rootView.findViewById(R.id.tv_shift2attn_break1_details);
        shift2AttnBreak2Details = rootView.findViewById(R.id.tv_shift2attn_break2_details);
        shift2AttnBreak3Details = rootView.findViewById(R.id.tv_shift2attn_break3_details);
        shift2AttnBreak4Details = rootView.findViewById(R.id.tv_shift2attn_break4_details);
        shift2AttnBreak5Details = rootView.findViewById(R.id.tv_shift2attn_break5_details);

        shift2AttnWorkCodeLayout = rootView.findViewById(R.id.ll_shift2attn_workcode);
        shift2AttnWorkCodeDetails = rootView.findViewById(R.id.tv_shift2attn_workcode_details);

        shift3Header = rootView.findViewById(R.id.ll_shift3_header);
        shift3Header.setBackgroundResource(R.drawable.roster_rounded);
        myGrad = (GradientDrawable) shift3Header.getBackground();
        myGrad.setColor((getActivity().getResources().getColor(R.color.roster_shift)));


        shift3Expandable = rootView.findViewById(R.id.ll_shift3_expandable);
        shift3Expandable.setBackgroundResource(R.drawable.roster_rounded_bottom);
        myGrad = (GradientDrawable) shift3Expandable.getBackground();
        myGrad.setColor((getActivity().getResources().getColor(R.color.roster_shift)));


        shift3Expandable.setVisibility(View.GONE);

        shift3Title = rootView.findViewById(R.id.tv_shift3_title);

        ImageView labelIcon3 = rootView.findViewById(R.id.iv_shift3_in_title);
        shift3InDetails = rootView.findViewById(R.id.tv_shift3_in_details);
        ImageView labelIcon3_1 = rootView.findViewById(R.id.iv_shift3_out_title);
        shift3OutDetails = rootView.findViewById(R.id.tv_shift3_out_details);
        shift3Arrow = rootView.findViewById(R.id.iv_shift3_arrow);

        ImageView labelIconC7 = rootView.findViewById(R.id.iv_shift3_break_title);

        shift3Container = rootView.findViewById(R.id.ll_shift3_container);
        shift3Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shift3Expandable.getVisibility() == View.GONE) {
                    showSection(sectionIndex3);
                }
                else {
                    toggleSection(sectionIndex3);
                }
            }
        });

        shift3Break1Layout = rootView.findViewById(R.id.ll_shift3_break1_details);
        shift3Break2Layout = rootView.findViewById(R.id.ll_shift3_break2_details);
        shift3Break3Layout = rootView.findViewById(R.id.ll_shift3_break3_details);
        shift3Break4Layout = rootView.findViewById(R.id.ll_shift3_break4_details);
        shift3Break5Layout = rootView.findViewById(R.id.ll_shift3_break5_details);

        shift3Break1Title = rootView.findViewById(R.id.tv_shift3_break1_title);
        shift3Break2Title = rootView.findViewById(R.id.tv_shift3_break2_title);
        shift3Break3Title = rootView.findViewById(R.id.tv_shift3_break3_title);
        shift3Break4Title = rootView.findViewById(R.id.tv_shift3_break4_title);
        shift3Break5Title = rootView.findViewById(R.id.tv_shift3_break5_title);

        shift3Break1Details = rootView.findViewById(R.id.tv_shift3_break1_details);
        shift3Break2Details = rootView.findViewById(R.id.tv_shift3_break2_details);
        shift3Break3Details = rootView.findViewById(R.id.tv_shift3_break3_details);
        shift3Break4Details = rootView.findViewById(R.id.tv_shift3_break4_details);
        shift3Break5Details = rootView.findViewById(R.id.tv_shift3_break5_details);

        shift3Break1Duration = rootView.findViewById(R.id.tv_shift3_break1_duration);
        shift3Break2Duration = rootView.findViewById(R.id.tv_shift3_break2_duration);
        shift3Break3Duration = rootView.findViewById(R.id.tv_shift3_break3_duration);
        shift3Break4Duration = rootView.findViewById(R.id.tv_shift3_break4_duration);
        shift3Break5Duration = rootView.findViewById(R.id.tv_shift3_break5_duration);

        LinearLayout detailNote2 = rootView.findViewById(R.id.ll_shift3_overtime);
        shift3OvertimeTitle = rootView.findViewById(R.id.tv_shift3_overtime_title);
        shift3OvertimeIcon = rootView.findViewById(R.id.iv_shift3_overtime_details);
        shift3OvertimeDetails = rootView.findViewById(R.id.tv_shift3_overtime_details);


        shift3AttnInDetails = rootView.findViewById(R.id.tv_shift3attn_in_details);
        shift3AttnOutDetails = rootView.findViewById(R.id.tv_shift3attn_out_details);
        ImageView labelIconC9 = rootView.findViewById(R.id.iv_shift3attn_break_title);

        shift3AttnBreak1Layout = rootView.findViewById(R.id.ll_shift3attn_break1_details);
        shift3AttnBreak2Layout = rootView.findViewById(R.id.ll_shift3attn_break2_details);
        shift3AttnBreak3Layout = rootView.findViewById(R.id.ll_shift3attn_break3_details);
        shift3AttnBreak4Layout = rootView.findViewById(R.id.ll_shift3attn_break4_details);
        shift3AttnBreak5Layout = rootView.findViewById(R.id.ll_shift3attn_break5_details);

        shift3AttnBreak1Title = rootView.findViewById(R.id.tv_shift3attn_break1_title);
        shift3AttnBreak2Title = rootView.findViewById(R.id.tv_shift3attn_break2_title);
        shift3AttnBreak3Title = rootView.findViewById(R.id.tv_shift3attn_break3_title);
        shift3AttnBreak4Title = rootView.findViewById(R.id.tv_shift3attn_break4_title);
        shift3AttnBreak5Title = rootView.findViewById(R.id.tv_shift3attn_break5_title);

        shift3AttnBreak1Details = rootView.findViewById(R.id.tv_shift3attn_break1_details);
        shift3AttnBreak2Details = rootView.findViewById(R.id.tv_shift3attn_break2_details);
        shift3AttnBreak3Details = rootView.findViewById(R.id.tv_shift3attn_break3_details);
        shift3AttnBreak4Details = rootView.findViewById(R.id.tv_shift3attn_break4_details);
        shift3AttnBreak5Details = rootView.findViewById(R.id.tv_shift3attn_break5_details);

        shift3AttnWorkCodeLayout = rootView.findViewById(R.id.ll_shift3attn_workcode);
        shift3AttnWorkCodeDetails = rootView.findViewById(R.id.tv_shift3attn_workcode_details);

        offDutyHeader = rootView.findViewById(R.id.ll_offdutyuser_header);
        offDutyHeader.setBackgroundResource(R.drawable.roster_rounded);
        myGrad = (GradientDrawable) offDutyHeader.getBackground();
        myGrad.setColor((getActivity().getResources().getColor(R.color.roster_shift)));


        offDutyExpandable = rootView.findViewById(R.id.ll_offdutyuser_expandable);
        offDutyExpandable.setBackgroundResource(R.drawable.roster_rounded_bottom);
        myGrad = (GradientDrawable) offDutyExpandable.getBackground();
        myGrad.setColor((getActivity().getResources().getColor(R.color.roster_shift)));


        offDutyExpandable.setVisibility(View.GONE);

        refreshLayout = rootView.findViewById(R.id.roster_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is turned off as soon as loadRoster returns, so it shows only while
                // that call runs on this thread.
                refreshLayout.setRefreshing(true);
                loadRoster();
                refreshLayout.setRefreshing(false);
            }
        });
        offDutyTitle = rootView.findViewById(R.id.tv_offdutyuser_title);
        offDutyArrow = rootView.findViewById(R.id.iv_offdutyuser_arrow);
        offDutyContainer = rootView.findViewById(R.id.ll_offdutyuser_container);
        offDutyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (offDutyExpandable.getVisibility() == View.GONE) {
                    showSection(sectionAttendance);
                }
                else {
                    toggleSection(sectionAttendance);
                }
            }
        });

        listView = rootView.findViewById(R.id.lv_offdutyuser);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            // Pull-to-refresh is switched on only when the list has at least one child view. With
            // the off-duty section collapsed (GONE) it is then always enabled. With the section
            // expanded it is enabled only while the list sits at its very top, so a downward drag
            // inside the list scrolls the list instead of starting a reload. An empty list always
            // disables refresh, whatever the section state.
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean isSwipeRefreshEnabled = false;
                if (listView != null && listView.getChildCount() > 0) {
                    // This flag is true when the list is at the very top and cannot scroll further.
                    boolean isListAtTop = listView.getFirstVisiblePosition() == 0
                            && listView.getChildAt(0).getTop() == 0;
                    boolean enableWhenNotShown = isListAtTop;
                    if (offDutyExpandable.getVisibility() == View.GONE) {
                        enableWhenNotShown = true;
                    }
                    if (offDutyExpandable.getVisibility() == View.VISIBLE) {
                        if (isListAtTop) {
                            isSwipeRefreshEnabled = true;
                        }
                    } else {
                        isSwipeRefreshEnabled = enableWhenNotShown;
                    }
                }
                refreshLayout.setEnabled(isSwipeRefreshEnabled);
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow parent to intercept Vertical swipe
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        rosterOverviewLayout = rootView.findViewById(R.id.ll_rosteroverview);
        // Visibility of the overview row follows these prefs in order. When "adminaccess" is false
        // the row is hidden, and a missing key counts as true. With access, a missing or false
        // "isfunctionright" shows the row. Only when it is true does the rights list decide. Then
        // the first entry with code 101 alone sets visibility, and with no such entry the row
        // keeps whatever visibility it already had.
        if (appPrefs.getBoolean("adminaccess", true)) {
            if (appPrefs.contains("isfunctionright")) {
                if (appPrefs.getBoolean("isfunctionright", false)) {
                    Gson jsH = new Gson();
                    String jsonString;
                    Type type = new TypeToken<List<ResultHolder>>() {}.getType();
                    functionRights = new ArrayList<>();
                    jsonString = appPrefs.getString("listfunctionright", "");
                    // functionRights becomes whatever jsH.j returns for the "listfunctionright"
                    // string and the List<ResultHolder> type, replacing the empty list made just
                    // above. The loop below calls size() on it, so a null result would throw here.
                    functionRights = jsH.fromJson(jsonString, type);

                    // Check if have permission
                    for (int i = 0; i < functionRights.size(); i++) {
                        if (functionRights.get(i).code == 101) {
                            if (functionRights.get(i).success) {
                                rosterOverviewLayout.setVisibility(View.VISIBLE);
                            } else {
                                rosterOverviewLayout.setVisibility(View.GONE);
                            }
                            break;
                        }
                    }
                } else {
                    rosterOverviewLayout.setVisibility(View.VISIBLE);
                }
            } else {
                rosterOverviewLayout.setVisibility(View.VISIBLE);
            }
        }
        else {
            rosterOverviewLayout.setVisibility(View.GONE);
        }
        // ----------------- Overview button -----------------
        overviewButton = rootView.findViewById(R.id.btn_rosteroverview);
        // Button labels come from langPrefs under "all" and "personal", falling back to the
        // bundled string resources when a key is absent.
        allLabel = langPrefs.getString("all",
                getResources().getString(R.string.all));
        overviewButton.setText(allLabel);
        overviewButton.setOnClickListener(new View.OnClickListener() {
            // The cast means the host activity must be MainActivity. Under any other host, this
            // click throws ClassCastException.
            public void onClick(View v) {
                ((MainActivity) getActivity()).switchScreen(15, 0);
            }
        });

        personalButton = rootView.findViewById(R.id.btn_roster);
        personalLabel = langPrefs.getString("personal",
                getResources().getString(R.string.personal));
        personalButton.setText(personalLabel);
    }

    // Views bound in bindViews and flags read by the flip toggles that no part declared.
    TextView shift1Break3Duration, shift1Break4Duration, shift1Break5Duration, shift2Break1Details, shift2Break2Details,
            shift2Break3Details, shift2Break4Details, shift2Break5Details, shift2Break1Duration, shift2OvertimeDetails,
            shift3Break1Title, shift3Break2Title, shift3Break3Title, shift3Break4Title, shift3Break5Title, shift3OvertimeTitle,
            offDutyTitle, noteContent;
    ImageView shift1OvertimeIcon, noteArrow;
    LinearLayout shift1Space, shift1TypeLayout, shift3Break5Layout;
    Boolean shift2ShowsAttendance = false, shift3ShowsAttendance = false;
    ArrayList<RecordInfo> selectedDays = new ArrayList<>();

    /** Sum of the row heights of the list's current adapter (rows measured unconstrained). */
    private static int getTotalHeight(ListView list) {
        ListAdapter adapter = list.getAdapter();
        int total = 0;
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            row.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            total += row.getMeasuredHeight();
        }
        return total;
    }

    LinearLayout extraDetailLayout;
    private int followingMonth;
    LinearLayout infoLayout;
    LinearLayout summaryRowLayout;
    TextView titleText;
    TextView subtitleText;
    TextView dayNoteText;
    private int firstPanelHeight;
    String flexiOtClaimText;
    private int secondPanelHeight;
    private int thirdPanelHeight;
    TextView footerText;
    TextView dayTotalText;
    LinearLayout remarkLayout;
    private long previousYearMillis;
    private ImageView previousMonthButton;
    private ImageView nextMonthButton;
    TextView hintText;
    TextView dayRemarkText;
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

    /**
     * Requests the roster for year and month, then rebuilds rosterDays from the reply on the UI
     * thread.
     */
    private void loadRoster() {
        if (this.hideWhileLoading.booleanValue()) {
            // The grid is GONE (8) while hideWhileLoading is true; the panels below use INVISIBLE
            // (4) so they keep their layout space.
            this.calendarGrid.setVisibility(View.GONE);
        }
        if (this.hideWhileLoading.booleanValue()) {
            this.noteLayout.setVisibility(View.INVISIBLE);
            this.dayStatusCard.setVisibility(View.INVISIBLE);
            this.offDutyContainer.setVisibility(View.INVISIBLE);
            this.shift2Container.setVisibility(View.INVISIBLE);
            this.shift3Container.setVisibility(View.INVISIBLE);
            this.offDutyHeader.setVisibility(View.INVISIBLE);
        }
        setLoading(true);
        new com.pelvedor.timetecandroid.general.ClockingHelper(this.context);
        JSONObject postData = new JSONObject();
        try {
            postData.put("Username", this.username);
            postData.put("MD5Password", this.md5Password);
            postData.put("Year", this.year);
            postData.put("Month", this.month);
            postData.put("AppVersion", this.appPrefs.getString("appversion", ""));
            this.apiClient.sendRequest(postData.toString(), "RosterV2/GetUserRoster", new com.pelvedor.timetecandroid.general.ServerConnector.ResponseListener() {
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
                                RosterFragment.this.calendarGrid.setVisibility(View.VISIBLE);
                                RosterFragment.this.noteLayout.setVisibility(View.VISIBLE);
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
                                        RosterFragment.this.nextYearMillis = RosterFragment.this.currentYearMillis + RosterFragment.this.leapYearMillis + RosterFragment.this.fiftyTwoWeeksMs;
                                    } else if ((calendar.get(1) + 1) % 4 == 0) {
                                        RosterFragment.this.nextYearMillis = RosterFragment.this.currentYearMillis + RosterFragment.this.normalYearMillis + RosterFragment.this.normalYearMillis;
                                    } else {
                                        RosterFragment.this.nextYearMillis = RosterFragment.this.currentYearMillis + RosterFragment.this.normalYearMillis + RosterFragment.this.fiftyTwoWeeksMs;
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
                                        RosterFragment.this.previousMonthButton.setVisibility(View.INVISIBLE);
                                    } else {
                                        RosterFragment.this.previousMonthButton.setVisibility(View.VISIBLE);
                                    }
                                    if (valueOf2.equalsIgnoreCase(RosterFragment.formatMillis(RosterFragment.this.nextYearMillis, "yyyy-MM"))) {
                                        RosterFragment.this.nextMonthButton.setVisibility(View.INVISIBLE);
                                    } else {
                                        RosterFragment.this.nextMonthButton.setVisibility(View.VISIBLE);
                                    }
                                } catch (ParseException e) {
                                    // On a parse failure both arrows keep their previous
                                    // visibility.
                                    e.getLocalizedMessage();
                                }
                                RosterFragment.this.dayStatusCard.setVisibility(View.GONE);
                                RosterFragment.this.noteHeader.setVisibility(View.GONE);
                                RosterFragment.this.noteExpandable.setVisibility(View.GONE);
                                RosterFragment.this.setLoading(false);
                                try {
                                    JSONArray days = new JSONArray(response);
                                    RosterFragment.this.rosterDays = new ArrayList<>();
                                    for (int i = 0; i < days.length(); i++) {
                                        com.pelvedor.timetecandroid.object.RecordData recordData = new com.pelvedor.timetecandroid.object.RecordData();
                                        JSONObject dayEntry = days.getJSONObject(i);
                                        // The value is unused, but getBoolean throws when the key
                                        // is missing or not a boolean, and that abandons the rest
                                        // of the list.
                                        dayEntry.getBoolean("isAllStaffOffDuty");
                                        JSONArray monthRoster = dayEntry.getJSONArray("UserMonthRoster");
                                        // Only an entry that holds exactly one roster object
                                        // becomes a RecordData.
                                        if (monthRoster.length() == 1) {
                                            JSONObject dayRoster = monthRoster.getJSONObject(0);
                                            recordData.date = dayRoster.getString("Date");
                                            recordData.shift1 = dayRoster.getString("Shift1");
                                            recordData.shift2 = dayRoster.getString("Shift2");
                                            recordData.shift3 = dayRoster.getString("Shift3");
                                            recordData.holiday = dayRoster.getString("Holiday");
                                            recordData.leaveType = dayRoster.getString("LeaveType");
                                            recordData.restday = dayRoster.getString("Restday");
                                            recordData.offday = dayRoster.getString("Offday");
                                            recordData.workTime = dayRoster.getString("WorkTime");
                                            recordData.shortHour = dayRoster.getString("ShortHour");
                                            recordData.overtime = dayRoster.getString("Overtime");
                                            dayRoster.getString("TotalShift");
                                            recordData.isAfterToday = Boolean.valueOf(dayRoster.getBoolean("isAfterToday"));
                                            recordData.hasNote = Boolean.valueOf(dayRoster.getBoolean("hasNote"));
                                            recordData.offduty = Boolean.valueOf(dayRoster.getBoolean("gotOffDutyUser"));
                                            // When all staff are off duty, the off-duty-user mark
                                            // is never shown, whatever the per-day flag says.
                                            if (dayEntry.getBoolean("isAllStaffOffDuty")) {
                                                recordData.offduty = false;
                                            } else if (dayRoster.getBoolean("gotOffDutyUser")) {
                                                recordData.offduty = true;
                                            } else {
                                                recordData.offduty = false;
                                            }
                                            // The server date cached in preferences decides which
                                            // day is today, not the device clock.
                                            if (dayRoster.getString("Date").equalsIgnoreCase(RosterFragment.this.appPrefs.getString("currentserverdate", ""))) {
                                                recordData.isToday = true;
                                            } else {
                                                recordData.isToday = false;
                                            }
                                            // Note fields stay unset unless the day has a note and
                                            // UserMonthNote holds exactly one entry.
                                            if (recordData.hasNote.booleanValue()) {
                                                JSONArray monthNotes = dayEntry.getJSONArray("UserMonthNote");
                                                if (monthNotes.length() == 1) {
                                                    JSONObject note = monthNotes.getJSONObject(0);
                                                    recordData.noteAutoNo = note.getString("Auto_No");
                                                    recordData.noteDescription = note.getString("Description");
                                                    recordData.noteLastUpdate = note.getString("LastUpdate");
                                                }
                                            }
                                            RosterFragment.this.rosterDays.add(recordData);
                                        }
                                    }
                                    if (RosterFragment.this.rosterDays.size() > 0) {
                                        // A day already chosen, by the user or by a notification,
                                        // stays selected across months. Otherwise the server's
                                        // today is selected and stored as an unpadded day number,
                                        // e.g. "7".
                                        if (RosterFragment.this.selectedDay != null && !RosterFragment.this.selectedDay.isEmpty()) {
                                            RosterFragment.this.showDay(RosterFragment.this.year + "-" + RosterFragment.this.month + "-" + RosterFragment.this.selectedDay, false);
                                        } else {
                                            SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                            try {
                                                Date serverDate = serverDateFormat.parse(RosterFragment.this.appPrefs.getString("currentserverdate", ""));
                                                RosterFragment.this.selectedDay = new SimpleDateFormat("d").format(serverDate);
                                                RosterFragment.this.showDay(new SimpleDateFormat("yyyy-MM-dd").format(serverDate), false);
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
        if (this.noteExpandable.getVisibility() == View.VISIBLE) {
            this.noteExpandable.setVisibility(View.GONE);
        }
        if (this.shift1Expandable.getVisibility() == View.VISIBLE) {
            this.shift1Expandable.setVisibility(View.GONE);
        }
        if (this.shift2Expandable.getVisibility() == View.VISIBLE) {
            this.shift2Expandable.setVisibility(View.GONE);
        }
        if (this.shift3Expandable.getVisibility() == View.VISIBLE) {
            this.shift3Expandable.setVisibility(View.GONE);
        }
        if (this.offDutyExpandable.getVisibility() == View.VISIBLE) {
            this.offDutyExpandable.setVisibility(View.GONE);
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
            JSONObject postData = new JSONObject();
            try {
                postData.put("Username", this.username);
                postData.put("MD5Password", this.md5Password);
                postData.put("Date", date);
                // JSONObject.put overwrites the key, so only one ListScheNo is sent: the last
                // non-empty of Shift1, Shift2, Shift3. With Shift1 "A" and Shift3 "C" the request
                // carries "C".
                if (!recordData.shift1.isEmpty() || !recordData.shift2.isEmpty() || !recordData.shift3.isEmpty()) {
                    if (!recordData.shift1.isEmpty()) {
                        postData.put("ListScheNo", recordData.shift1);
                    }
                    if (!recordData.shift2.isEmpty()) {
                        postData.put("ListScheNo", recordData.shift2);
                    }
                    if (!recordData.shift3.isEmpty()) {
                        postData.put("ListScheNo", recordData.shift3);
                    }
                }
                String request = postData.toString();
                this.dayStatusCard.setVisibility(View.GONE);
                this.noteHeader.setVisibility(View.GONE);
                this.shift1Header.setVisibility(View.GONE);
                this.shift2Header.setVisibility(View.GONE);
                this.shift3Header.setVisibility(View.GONE);
                this.extraDetailLayout.setVisibility(View.GONE);
                this.dayNoteText.setText("");
                this.dayTotalText.setText("");
                this.dayRemarkText.setText("");
                this.shift1Header.setBackgroundResource(com.pelvedor.timetecandroid.R.drawable.roster_rounded);
                // The cast requires roster_rounded to be a shape drawable. Each of the three rows
                // gets its own background, tinted roster_shift.
                this.headerBackground = (GradientDrawable) this.shift1Header.getBackground();
                this.headerBackground.setColor(getActivity().getResources().getColor(com.pelvedor.timetecandroid.R.color.roster_shift));
                this.shift2Header.setBackgroundResource(com.pelvedor.timetecandroid.R.drawable.roster_rounded);
                this.headerBackground = (GradientDrawable) this.shift2Header.getBackground();
                this.headerBackground.setColor(getActivity().getResources().getColor(com.pelvedor.timetecandroid.R.color.roster_shift));
                this.shift3Header.setBackgroundResource(com.pelvedor.timetecandroid.R.drawable.roster_rounded);
                this.headerBackground = (GradientDrawable) this.shift3Header.getBackground();
                this.headerBackground.setColor(getActivity().getResources().getColor(com.pelvedor.timetecandroid.R.color.roster_shift));
                new com.pelvedor.timetecandroid.general.ServerConnector(this.context, getActivity())
                        .sendRequest(request, "RosterV2/GetUserRosterDetails", new RosterFetchCallback(this, found, index));
            } catch (JSONException e2) {
                e2.getLocalizedMessage();
            }
        } else {
            // With no matching day, no details request is sent and only the spinner is cleared.
            setLoading(false);
        }
    }

    /**
     * Copies one shift of the day details into rd: the schedule (RosterV2/GetUserRosterDetails
     * ScheduleDetails entry) and the attendance of that shift (UserAttendanceDetails entry, empty
     * when there is none yet). shift is 1, 2 or 3 for the day's Shift1..Shift3. Punch flags follow
     * the attendance API: _c edited, _s irregular, _x clickable.
     */
    final void readShiftDetails(RecordData rd, int shift, JSONObject schedule, JSONObject attendance) throws JSONException {
        if (shift == 1) {
            rd.firstShiftStart = schedule.getString("ScheNo");
            rd.firstShiftEnd = schedule.getString("ScheDesc");
            rd.firstScheduledIn = schedule.getString("In");
            rd.firstScheduledOut = schedule.getString("Out");
            rd.firstOtStart = schedule.getString("InOT");
            rd.firstOtEnd = schedule.getString("OutOT");
            rd.firstOtHours = schedule.getString("MaxOT");
            rd.firstOtStatus = schedule.getString("OTStatus");
            rd.firstApprovedOtHours = schedule.getString("ApprovedOT");
            rd.firstPeriodEnabled1 = schedule.getString("Break1_Used");
            rd.firstPeriodName1 = schedule.getString("Break1_Title");
            rd.firstPeriodStart1 = schedule.getString("In1");
            rd.firstPeriodEnd1 = schedule.getString("Out1");
            rd.firstPeriodDuration1 = schedule.getString("Break1_Flexi");
            rd.firstPeriodEnabled2 = schedule.getString("Break2_Used");
            rd.firstPeriodName2 = schedule.getString("Break2_Title");
            rd.firstPeriodStart2 = schedule.getString("In2");
            rd.firstPeriodEnd2 = schedule.getString("Out2");
            rd.firstPeriodDuration2 = schedule.getString("Break2_Flexi");
            rd.firstPeriodEnabled3 = schedule.getString("Break3_Used");
            rd.firstPeriodName3 = schedule.getString("Break3_Title");
            rd.firstPeriodStart3 = schedule.getString("In3");
            rd.firstPeriodEnd3 = schedule.getString("Out3");
            rd.firstPeriodDuration3 = schedule.getString("Break3_Flexi");
            rd.firstPeriodEnabled4 = schedule.getString("Break4_Used");
            rd.firstPeriodName4 = schedule.getString("Break4_Title");
            rd.firstPeriodStart4 = schedule.getString("In4");
            rd.firstPeriodEnd4 = schedule.getString("Out4");
            rd.firstPeriodDuration4 = schedule.getString("Break4_Flexi");
            rd.firstPeriodEnabled5 = schedule.getString("Break5_Used");
            rd.firstPeriodName5 = schedule.getString("Break5_Title");
            rd.firstPeriodStart5 = schedule.getString("In5");
            rd.firstPeriodEnd5 = schedule.getString("Out5");
            rd.firstPeriodDuration5 = schedule.getString("Break5_Flexi");
            rd.firstClockIn = attendance.optString("In", "");
            rd.firstClockOut = attendance.optString("Out", "");
            rd.firstRemark = attendance.optString("WorkCode", "");
            rd.firstClockInEdited = attendance.optDouble("In_c", 0);
            rd.firstClockInIrregular = attendance.optDouble("In_s", 0);
            rd.firstClockInClickable = attendance.optDouble("In_x", 0);
            rd.firstClockOutEdited = attendance.optDouble("Out_c", 0);
            rd.firstClockOutIrregular = attendance.optDouble("Out_s", 0);
            rd.firstClockOutClickable = attendance.optDouble("Out_x", 0);
            rd.firstPeriodClockIn1 = attendance.optString("In1", "");
            rd.firstPeriodClockOut1 = attendance.optString("Out1", "");
            rd.firstPeriodInEdited1 = attendance.optDouble("In1_c", 0);
            rd.firstPeriodInIrregular1 = attendance.optDouble("In1_s", 0);
            rd.firstPeriodInClickable1 = attendance.optDouble("In1_x", 0);
            rd.firstPeriodOutEdited1 = attendance.optDouble("Out1_c", 0);
            rd.firstPeriodOutIrregular1 = attendance.optDouble("Out1_s", 0);
            rd.firstPeriodOutClickable1 = attendance.optDouble("Out1_x", 0);
            rd.firstPeriodClockIn2 = attendance.optString("In2", "");
            rd.firstPeriodClockOut2 = attendance.optString("Out2", "");
            rd.firstPeriodInEdited2 = attendance.optDouble("In2_c", 0);
            rd.firstPeriodInIrregular2 = attendance.optDouble("In2_s", 0);
            rd.firstPeriodInClickable2 = attendance.optDouble("In2_x", 0);
            rd.firstPeriodOutEdited2 = attendance.optDouble("Out2_c", 0);
            rd.firstPeriodOutIrregular2 = attendance.optDouble("Out2_s", 0);
            rd.firstPeriodOutClickable2 = attendance.optDouble("Out2_x", 0);
            rd.firstPeriodClockIn3 = attendance.optString("In3", "");
            rd.firstPeriodClockOut3 = attendance.optString("Out3", "");
            rd.firstPeriodInEdited3 = attendance.optDouble("In3_c", 0);
            rd.firstPeriodInIrregular3 = attendance.optDouble("In3_s", 0);
            rd.firstPeriodInClickable3 = attendance.optDouble("In3_x", 0);
            rd.firstPeriodOutEdited3 = attendance.optDouble("Out3_c", 0);
            rd.firstPeriodOutIrregular3 = attendance.optDouble("Out3_s", 0);
            rd.firstPeriodOutClickable3 = attendance.optDouble("Out3_x", 0);
            rd.firstPeriodClockIn4 = attendance.optString("In4", "");
            rd.firstPeriodClockOut4 = attendance.optString("Out4", "");
            rd.firstPeriodInEdited4 = attendance.optDouble("In4_c", 0);
            rd.firstPeriodInIrregular4 = attendance.optDouble("In4_s", 0);
            rd.firstPeriodInClickable4 = attendance.optDouble("In4_x", 0);
            rd.firstPeriodOutEdited4 = attendance.optDouble("Out4_c", 0);
            rd.firstPeriodOutIrregular4 = attendance.optDouble("Out4_s", 0);
            rd.firstPeriodOutClickable4 = attendance.optDouble("Out4_x", 0);
            rd.firstPeriodClockIn5 = attendance.optString("In5", "");
            rd.firstPeriodClockOut5 = attendance.optString("Out5", "");
            rd.firstPeriodInEdited5 = attendance.optDouble("In5_c", 0);
            rd.firstPeriodInIrregular5 = attendance.optDouble("In5_s", 0);
            rd.firstPeriodInClickable5 = attendance.optDouble("In5_x", 0);
            rd.firstPeriodOutEdited5 = attendance.optDouble("Out5_c", 0);
            rd.firstPeriodOutIrregular5 = attendance.optDouble("Out5_s", 0);
            rd.firstPeriodOutClickable5 = attendance.optDouble("Out5_x", 0);
        } else if (shift == 2) {
            rd.secondShiftStart = schedule.getString("ScheNo");
            rd.secondShiftEnd = schedule.getString("ScheDesc");
            rd.secondScheduledIn = schedule.getString("In");
            rd.secondScheduledOut = schedule.getString("Out");
            rd.secondOtStart = schedule.getString("InOT");
            rd.secondOtEnd = schedule.getString("OutOT");
            rd.secondOtHours = schedule.getString("MaxOT");
            rd.secondOtStatus = schedule.getString("OTStatus");
            rd.secondApprovedOtHours = schedule.getString("ApprovedOT");
            rd.secondPeriodEnabled1 = schedule.getString("Break1_Used");
            rd.secondPeriodName1 = schedule.getString("Break1_Title");
            rd.secondPeriodStart1 = schedule.getString("In1");
            rd.secondPeriodEnd1 = schedule.getString("Out1");
            rd.secondPeriodDuration1 = schedule.getString("Break1_Flexi");
            rd.secondPeriodEnabled2 = schedule.getString("Break2_Used");
            rd.secondPeriodName2 = schedule.getString("Break2_Title");
            rd.secondPeriodStart2 = schedule.getString("In2");
            rd.secondPeriodEnd2 = schedule.getString("Out2");
            rd.secondPeriodDuration2 = schedule.getString("Break2_Flexi");
            rd.secondPeriodEnabled3 = schedule.getString("Break3_Used");
            rd.secondPeriodName3 = schedule.getString("Break3_Title");
            rd.secondPeriodStart3 = schedule.getString("In3");
            rd.secondPeriodEnd3 = schedule.getString("Out3");
            rd.secondPeriodDuration3 = schedule.getString("Break3_Flexi");
            rd.secondPeriodEnabled4 = schedule.getString("Break4_Used");
            rd.secondPeriodName4 = schedule.getString("Break4_Title");
            rd.secondPeriodStart4 = schedule.getString("In4");
            rd.secondPeriodEnd4 = schedule.getString("Out4");
            rd.secondPeriodDuration4 = schedule.getString("Break4_Flexi");
            rd.secondPeriodEnabled5 = schedule.getString("Break5_Used");
            rd.secondPeriodName5 = schedule.getString("Break5_Title");
            rd.secondPeriodStart5 = schedule.getString("In5");
            rd.secondPeriodEnd5 = schedule.getString("Out5");
            rd.secondPeriodDuration5 = schedule.getString("Break5_Flexi");
            rd.secondClockIn = attendance.optString("In", "");
            rd.secondClockOut = attendance.optString("Out", "");
            rd.secondRemark = attendance.optString("WorkCode", "");
            rd.secondClockInEdited = attendance.optDouble("In_c", 0);
            rd.secondClockInIrregular = attendance.optDouble("In_s", 0);
            rd.secondClockInClickable = attendance.optDouble("In_x", 0);
            rd.secondClockOutEdited = attendance.optDouble("Out_c", 0);
            rd.secondClockOutIrregular = attendance.optDouble("Out_s", 0);
            rd.secondClockOutClickable = attendance.optDouble("Out_x", 0);
            rd.secondPeriodClockIn1 = attendance.optString("In1", "");
            rd.secondPeriodClockOut1 = attendance.optString("Out1", "");
            rd.secondPeriodInEdited1 = attendance.optDouble("In1_c", 0);
            rd.secondPeriodInIrregular1 = attendance.optDouble("In1_s", 0);
            rd.secondPeriodInClickable1 = attendance.optDouble("In1_x", 0);
            rd.secondPeriodOutEdited1 = attendance.optDouble("Out1_c", 0);
            rd.secondPeriodOutIrregular1 = attendance.optDouble("Out1_s", 0);
            rd.secondPeriodOutClickable1 = attendance.optDouble("Out1_x", 0);
            rd.secondPeriodClockIn2 = attendance.optString("In2", "");
            rd.secondPeriodClockOut2 = attendance.optString("Out2", "");
            rd.secondPeriodInEdited2 = attendance.optDouble("In2_c", 0);
            rd.secondPeriodInIrregular2 = attendance.optDouble("In2_s", 0);
            rd.secondPeriodInClickable2 = attendance.optDouble("In2_x", 0);
            rd.secondPeriodOutEdited2 = attendance.optDouble("Out2_c", 0);
            rd.secondPeriodOutIrregular2 = attendance.optDouble("Out2_s", 0);
            rd.secondPeriodOutClickable2 = attendance.optDouble("Out2_x", 0);
            rd.secondPeriodClockIn3 = attendance.optString("In3", "");
            rd.secondPeriodClockOut3 = attendance.optString("Out3", "");
            rd.secondPeriodInEdited3 = attendance.optDouble("In3_c", 0);
            rd.secondPeriodInIrregular3 = attendance.optDouble("In3_s", 0);
            rd.secondPeriodInClickable3 = attendance.optDouble("In3_x", 0);
            rd.secondPeriodOutEdited3 = attendance.optDouble("Out3_c", 0);
            rd.secondPeriodOutIrregular3 = attendance.optDouble("Out3_s", 0);
            rd.secondPeriodOutClickable3 = attendance.optDouble("Out3_x", 0);
            rd.secondPeriodClockIn4 = attendance.optString("In4", "");
            rd.secondPeriodClockOut4 = attendance.optString("Out4", "");
            rd.secondPeriodInEdited4 = attendance.optDouble("In4_c", 0);
            rd.secondPeriodInIrregular4 = attendance.optDouble("In4_s", 0);
            rd.secondPeriodInClickable4 = attendance.optDouble("In4_x", 0);
            rd.secondPeriodOutEdited4 = attendance.optDouble("Out4_c", 0);
            rd.secondPeriodOutIrregular4 = attendance.optDouble("Out4_s", 0);
            rd.secondPeriodOutClickable4 = attendance.optDouble("Out4_x", 0);
            rd.secondPeriodClockIn5 = attendance.optString("In5", "");
            rd.secondPeriodClockOut5 = attendance.optString("Out5", "");
            rd.secondPeriodInEdited5 = attendance.optDouble("In5_c", 0);
            rd.secondPeriodInIrregular5 = attendance.optDouble("In5_s", 0);
            rd.secondPeriodInClickable5 = attendance.optDouble("In5_x", 0);
            rd.secondPeriodOutEdited5 = attendance.optDouble("Out5_c", 0);
            rd.secondPeriodOutIrregular5 = attendance.optDouble("Out5_s", 0);
            rd.secondPeriodOutClickable5 = attendance.optDouble("Out5_x", 0);
        } else {
            rd.thirdShiftStart = schedule.getString("ScheNo");
            rd.thirdShiftEnd = schedule.getString("ScheDesc");
            rd.thirdScheduledIn = schedule.getString("In");
            rd.thirdScheduledOut = schedule.getString("Out");
            rd.thirdOtStart = schedule.getString("InOT");
            rd.thirdOtEnd = schedule.getString("OutOT");
            rd.thirdOtHours = schedule.getString("MaxOT");
            rd.thirdOtStatus = schedule.getString("OTStatus");
            rd.thirdApprovedOtHours = schedule.getString("ApprovedOT");
            rd.thirdPeriodEnabled1 = schedule.getString("Break1_Used");
            rd.thirdPeriodName1 = schedule.getString("Break1_Title");
            rd.thirdPeriodStart1 = schedule.getString("In1");
            rd.thirdPeriodEnd1 = schedule.getString("Out1");
            rd.thirdPeriodDuration1 = schedule.getString("Break1_Flexi");
            rd.thirdPeriodEnabled2 = schedule.getString("Break2_Used");
            rd.thirdPeriodName2 = schedule.getString("Break2_Title");
            rd.thirdPeriodStart2 = schedule.getString("In2");
            rd.thirdPeriodEnd2 = schedule.getString("Out2");
            rd.thirdPeriodDuration2 = schedule.getString("Break2_Flexi");
            rd.thirdPeriodEnabled3 = schedule.getString("Break3_Used");
            rd.thirdPeriodName3 = schedule.getString("Break3_Title");
            rd.thirdPeriodStart3 = schedule.getString("In3");
            rd.thirdPeriodEnd3 = schedule.getString("Out3");
            rd.thirdPeriodDuration3 = schedule.getString("Break3_Flexi");
            rd.thirdPeriodEnabled4 = schedule.getString("Break4_Used");
            rd.thirdPeriodName4 = schedule.getString("Break4_Title");
            rd.thirdPeriodStart4 = schedule.getString("In4");
            rd.thirdPeriodEnd4 = schedule.getString("Out4");
            rd.thirdPeriodDuration4 = schedule.getString("Break4_Flexi");
            rd.thirdPeriodEnabled5 = schedule.getString("Break5_Used");
            rd.thirdPeriodName5 = schedule.getString("Break5_Title");
            rd.thirdPeriodStart5 = schedule.getString("In5");
            rd.thirdPeriodEnd5 = schedule.getString("Out5");
            rd.thirdPeriodDuration5 = schedule.getString("Break5_Flexi");
            rd.thirdClockIn = attendance.optString("In", "");
            rd.thirdClockOut = attendance.optString("Out", "");
            rd.thirdRemark = attendance.optString("WorkCode", "");
            rd.thirdClockInEdited = attendance.optDouble("In_c", 0);
            rd.thirdClockInIrregular = attendance.optDouble("In_s", 0);
            rd.thirdClockInClickable = attendance.optDouble("In_x", 0);
            rd.thirdClockOutEdited = attendance.optDouble("Out_c", 0);
            rd.thirdClockOutIrregular = attendance.optDouble("Out_s", 0);
            rd.thirdClockOutClickable = attendance.optDouble("Out_x", 0);
            rd.thirdPeriodClockIn1 = attendance.optString("In1", "");
            rd.thirdPeriodClockOut1 = attendance.optString("Out1", "");
            rd.thirdPeriodInEdited1 = attendance.optDouble("In1_c", 0);
            rd.thirdPeriodInIrregular1 = attendance.optDouble("In1_s", 0);
            rd.thirdPeriodInClickable1 = attendance.optDouble("In1_x", 0);
            rd.thirdPeriodOutEdited1 = attendance.optDouble("Out1_c", 0);
            rd.thirdPeriodOutIrregular1 = attendance.optDouble("Out1_s", 0);
            rd.thirdPeriodOutClickable1 = attendance.optDouble("Out1_x", 0);
            rd.thirdPeriodClockIn2 = attendance.optString("In2", "");
            rd.thirdPeriodClockOut2 = attendance.optString("Out2", "");
            rd.thirdPeriodInEdited2 = attendance.optDouble("In2_c", 0);
            rd.thirdPeriodInIrregular2 = attendance.optDouble("In2_s", 0);
            rd.thirdPeriodInClickable2 = attendance.optDouble("In2_x", 0);
            rd.thirdPeriodOutEdited2 = attendance.optDouble("Out2_c", 0);
            rd.thirdPeriodOutIrregular2 = attendance.optDouble("Out2_s", 0);
            rd.thirdPeriodOutClickable2 = attendance.optDouble("Out2_x", 0);
            rd.thirdPeriodClockIn3 = attendance.optString("In3", "");
            rd.thirdPeriodClockOut3 = attendance.optString("Out3", "");
            rd.thirdPeriodInEdited3 = attendance.optDouble("In3_c", 0);
            rd.thirdPeriodInIrregular3 = attendance.optDouble("In3_s", 0);
            rd.thirdPeriodInClickable3 = attendance.optDouble("In3_x", 0);
            rd.thirdPeriodOutEdited3 = attendance.optDouble("Out3_c", 0);
            rd.thirdPeriodOutIrregular3 = attendance.optDouble("Out3_s", 0);
            rd.thirdPeriodOutClickable3 = attendance.optDouble("Out3_x", 0);
            rd.thirdPeriodClockIn4 = attendance.optString("In4", "");
            rd.thirdPeriodClockOut4 = attendance.optString("Out4", "");
            rd.thirdPeriodInEdited4 = attendance.optDouble("In4_c", 0);
            rd.thirdPeriodInIrregular4 = attendance.optDouble("In4_s", 0);
            rd.thirdPeriodInClickable4 = attendance.optDouble("In4_x", 0);
            rd.thirdPeriodOutEdited4 = attendance.optDouble("Out4_c", 0);
            rd.thirdPeriodOutIrregular4 = attendance.optDouble("Out4_s", 0);
            rd.thirdPeriodOutClickable4 = attendance.optDouble("Out4_x", 0);
            rd.thirdPeriodClockIn5 = attendance.optString("In5", "");
            rd.thirdPeriodClockOut5 = attendance.optString("Out5", "");
            rd.thirdPeriodInEdited5 = attendance.optDouble("In5_c", 0);
            rd.thirdPeriodInIrregular5 = attendance.optDouble("In5_s", 0);
            rd.thirdPeriodInClickable5 = attendance.optDouble("In5_x", 0);
            rd.thirdPeriodOutEdited5 = attendance.optDouble("Out5_c", 0);
            rd.thirdPeriodOutIrregular5 = attendance.optDouble("Out5_s", 0);
            rd.thirdPeriodOutClickable5 = attendance.optDouble("Out5_x", 0);
        }
    }

    private void refreshCalendar(int month, int year, boolean scrollTop) {
        // A new adapter is built on every redraw from the current rosterDays.
        this.calendarAdapter = new RosterCalendarAdapter(this.context, month, year, this.rosterDays, this.dateFormatter.getWeekStartIndex(0), scrollTop);
        // Calendar months are 0-based, hence month - 1; the first day is used so a short month is
        // not overrun.
        this.calendar.set(year, month - 1, 1);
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
            this.loadingIndicator.setVisibility(View.VISIBLE);
            this.loadingIndicator.show();
            return;
        }
        this.loadingIndicator.setVisibility(View.GONE);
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
                // Panel ids: 1 is shift1Expandable, 2 is shift2Expandable, 3 is shift3Expandable and 4 is
                // offDutyExpandable; any other id drives noteExpandable.
                int i = panelId;
                if (i != 1) {
                    if (i != 2) {
                        if (i != 3) {
                            if (i == 4) {
                                ViewGroup.LayoutParams layoutParams = RosterFragment.this.offDutyExpandable.getLayoutParams();
                                layoutParams.height = iIntValue;
                                RosterFragment.this.offDutyExpandable.setLayoutParams(layoutParams);
                                return;
                            }
                            ViewGroup.LayoutParams layoutParams2 = RosterFragment.this.noteExpandable.getLayoutParams();
                            layoutParams2.height = iIntValue;
                            RosterFragment.this.noteExpandable.setLayoutParams(layoutParams2);
                            return;
                        }
                        ViewGroup.LayoutParams layoutParams3 = RosterFragment.this.shift3Expandable.getLayoutParams();
                        layoutParams3.height = iIntValue;
                        RosterFragment.this.shift3Expandable.setLayoutParams(layoutParams3);
                        return;
                    }
                    ViewGroup.LayoutParams layoutParams4 = RosterFragment.this.shift2Expandable.getLayoutParams();
                    layoutParams4.height = iIntValue;
                    RosterFragment.this.shift2Expandable.setLayoutParams(layoutParams4);
                    return;
                }
                ViewGroup.LayoutParams layoutParams5 = RosterFragment.this.shift1Expandable.getLayoutParams();
                layoutParams5.height = iIntValue;
                RosterFragment.this.shift1Expandable.setLayoutParams(layoutParams5);
            }
        });
        return valueAnimatorOfInt;
    }

    final void saveNote(final com.pelvedor.timetecandroid.object.RecordData recordData, final int position) {
        String strTrim = this.confirmDialog.inputField.getText().toString().trim();
        if (strTrim.length() > 0) {
            // At most maxNoteLength characters are kept after trimming; with a limit of 200, a
            // 250-character note loses its last 50.
            String strSubstring = strTrim.substring(0, Math.min(strTrim.length(), this.maxNoteLength));
            try {
                // The note is applied and redrawn locally before the server confirms it. loading
                // marks the note as pending until onResponse clears it.
                recordData.hasNote = true;
                recordData.noteDescription = strSubstring;
                recordData.loading = true;
                this.rosterDays.set(position, recordData);
                showDay(this.year + "-" + this.month + "-" + this.selectedDay, true);
                this.hideWhileLoading = false;
                // The description is URL-encoded inside the JSON, so a space is sent as "+", and
                // the encoded form can be longer than maxNoteLength.
                String strEncode = URLEncoder.encode(strSubstring, "UTF-8");
                new com.pelvedor.timetecandroid.general.ClockingHelper(this.context);
                JSONObject postData = new JSONObject();
                try {
                    postData.put("Username", this.username);
                    postData.put("MD5Password", this.md5Password);
                    postData.put("AutoNo", recordData.getAutoNo());
                    postData.put("Description", strEncode);
                    postData.put("DateTimeLastUpdate", recordData.getLastUpdate());
                    postData.put("DateTimeNote", recordData.getDate());
                    String request = postData.toString();
                    new com.pelvedor.timetecandroid.general.ServerConnector(this.context, getActivity())
                            .sendRequest(request, "RosterV2/SetUserNote", new com.pelvedor.timetecandroid.general.ServerConnector.ResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            RosterFragment.this.apiClient = new com.pelvedor.timetecandroid.general.ServerConnector(RosterFragment.this.context, RosterFragment.this.getActivity());
                            RosterFragment.this.apiClient.hideKeyboard(RosterFragment.this.getActivity(), RosterFragment.this.getView());
                            recordData.loading = false;
                            RosterFragment.this.rosterDays.set(position, recordData);
                            RosterFragment.this.showDay(RosterFragment.this.year + "-" + RosterFragment.this.month + "-" + RosterFragment.this.selectedDay, false);
                        }

                        // On cancel or error only the spinner is hidden. The record keeps its
                        // local note, with loading still true.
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
                    this.confirmDialog.dismiss();
                } catch (JSONException e) {
                    e.getLocalizedMessage();
                }
            } catch (UnsupportedEncodingException e2) {
                e2.getMessage();
            }
        } else {
            // Blank input counts as pressing cancel.
            this.confirmDialog.dismiss();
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
        if (com.pelvedor.timetecandroid.object.NotificationItem.openedRoster) {
            com.pelvedor.timetecandroid.object.NotificationItem.openedRoster = false;
            this.selectedDay = NotificationFragment.selectedRosterDay;
            this.month = com.pelvedor.timetecandroid.object.NotificationItem.selectedMonth;
            this.year = com.pelvedor.timetecandroid.object.NotificationItem.selectedYear;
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
}
