package com.pelvedor.timetecandroid.fragment;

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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.pelvedor.timetecandroid.R;
import app.adapter.OffDutyAdapter;
import app.adapter.RosterCalendarAdapter;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.ExpandableGridView;
import com.pelvedor.timetecandroid.object.RecordData;
import com.pelvedor.timetecandroid.object.RecordInfo;
import com.pelvedor.timetecandroid.object.ResultHolder;
import com.wang.avi.AVLoadingIndicatorView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Roster screen with a month header, a month picker dialog and collapsible detail sections.
 * Several settings here are process-wide, such as the default locale.
 */
public class RosterFragment extends Fragment {

    ImageView expandIcon1;
    private ScrollView scrollView1;
    LinearLayout layout1;
    TextView label1;
    TextView label2;
    OffDutyAdapter offDutyAdapter;
    ImageView expandIcon2;
    private ScrollView scrollView2;
    LinearLayout layout2;
    TextView label3;
    TextView label4;
    ImageView expandIcon3;
    LinearLayout layout3;
    LinearLayout layout4;
    TextView label5;
    TextView label6;
    private LinearLayout layout5;
    ImageView expandIcon4;
    LinearLayout layout6;
    LinearLayout layout7;
    TextView label7;
    TextView label8;
    private Button actionButton1;
    private TextView dayOfWeek1Text;
    LinearLayout detailPanel7;
    LinearLayout layout8;
    ImageView icon1;
    TextView label9;
    private Button actionButton2;
    private TextView dayOfWeek2Text;
    LinearLayout detailPanel9;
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
    LinearLayout attendanceHeader;
    LinearLayout layout14;
    LinearLayout layout15;
    TextView label12;
    private List<ResultHolder> functionRights;
    private TextView dayOfWeek5Text;
    private LinearLayout attendanceDetailPanel;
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
    /**
     * 1-based month (1 to 12) shown in the header and set from the picker.
     */
    int selectedMonth;
    TextView label49;
    TextView label50;
    TextView label51;
    LinearLayout layout32;
    int selectedYear;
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
    LinearLayout dayRowLayout;
    TextView label60;
    TextView label61;
    TextView label62;
    public LayoutInflater layoutInflater;
    String caption4;
    private LinearLayout headerPanel2;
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
    private String datePickerTitle;
    LinearLayout layout40;
    LinearLayout layout41;
    private TextView label75;
    TextView label76;
    private Calendar calendar;
    private String okText;
    TextView label77;
    LinearLayout secondSectionHeader;
    TextView label78;
    TextView label79;
    private RosterCalendarAdapter calendarAdapter;
    private String cancelText;
    TextView label80;
    private LinearLayout secondSectionPanel;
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
    LinearLayout thirdSectionHeader;
    String caption13;
    TextView label95;
    TextView label96;
    private LinearLayout thirdSectionPanel;
    private int pickedYear;
    private TextView headerLabel;
    String caption14;
    TextView label97;
    TextView label98;
    LinearLayout layout49;
    /**
     * 0-based month as DatePicker returns it, kept for reopening the picker; this is not the same
     * scale as selectedMonth.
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
    private long minDateMillis;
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
    ImageView expandIconWorkTime;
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
    Boolean defaultFalse = false;
    private Boolean defaultTrue = true;
    Boolean pendingFlag = false;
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
    ArrayList<RecordInfo> selectedDaysList = new ArrayList<>();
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
                expandIcon1.setImageDrawable(getResources().getDrawable(R.drawable.icn_expand));
                // The height is read before animating, so the panel must already be laid out; a
                // panel never measured reports 0 and animates nothing.
                int startHeight = headerPanel2.getHeight();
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
                        headerPanel2.setVisibility(View.GONE);
                        // The background resource is set before getBackground so that the fetched
                        // drawable is the new rounded one. The cast requires roster_rounded to
                        // inflate as a GradientDrawable.
                        dayRowLayout.setBackgroundResource(R.drawable.roster_rounded);
                        headerBackground = (GradientDrawable) dayRowLayout.getBackground();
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
                expandIcon2.setImageDrawable(getResources().getDrawable(R.drawable.icn_expand));
                int startHeight2 = secondSectionPanel.getHeight();
                expandAnimator = createHeightAnimator(startHeight2, 0, sectionIndex2);
                expandAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        secondSectionPanel.setVisibility(View.GONE);
                        secondSectionHeader.setBackgroundResource(R.drawable.roster_rounded);
                        headerBackground = (GradientDrawable) secondSectionHeader.getBackground();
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
                expandIcon3.setImageDrawable(getResources().getDrawable(R.drawable.icn_expand));
                int startHeight3 = thirdSectionPanel.getHeight();
                expandAnimator = createHeightAnimator(startHeight3, 0, sectionIndex3);
                expandAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        thirdSectionPanel.setVisibility(View.GONE);
                        thirdSectionHeader.setBackgroundResource(R.drawable.roster_rounded);
                        headerBackground = (GradientDrawable) thirdSectionHeader.getBackground();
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
                expandIcon4.setImageDrawable(getResources().getDrawable(R.drawable.icn_expand));
                int startHeight4 = attendanceDetailPanel.getHeight();
                expandAnimator = createHeightAnimator(startHeight4, 0, sectionAttendance);
                expandAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        attendanceDetailPanel.setVisibility(View.GONE);
                        attendanceHeader.setBackgroundResource(R.drawable.roster_rounded);
                        headerBackground = (GradientDrawable) attendanceHeader.getBackground();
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
                expandIconWorkTime.setImageDrawable(getResources().getDrawable(R.drawable.icn_expand));
                int startHeight11 = detailPanel9.getHeight();
                expandAnimator = createHeightAnimator(startHeight11, 0, sectionIndex0);
                expandAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        detailPanel9.setVisibility(View.GONE);
                        detailPanel7.setBackgroundResource(R.drawable.roster_rounded);
                        headerBackground = (GradientDrawable) detailPanel7.getBackground();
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

        // selectedMonth is 1-based, like previousMonth and nextMonth, so it can go to localizeName
        // directly.
        headerLabel.setText(dateFormatter.localizeName(String.valueOf(selectedMonth)) + " " + String.valueOf(selectedYear));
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
                // Only the cancel button below switches the default back to English; confirming
                // leaves this locale in place.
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
                btnPositive.setText(okText);
                btnNegative.setText(cancelText);
                tvTitle.setText(datePickerTitle);

                final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
                datePicker.setCalendarViewShown(false);
                // DatePicker.setFirstDayOfWeek only exists from API 21 (Lollipop), so older
                // devices keep the picker's own first day.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    datePicker.setFirstDayOfWeek(dateFormatter.getWeekStartIndex(1));
                }
                datePicker.setMinDate(minDateMillis);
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
                        // updateDate. selectedMonth adds 1 for the header and the roster load; for
                        // March, pickedMonth is 2 and selectedMonth is 3.
                        pickedMonth = datePicker.getMonth();
                        pickedDay = datePicker.getDayOfMonth();
                        selectedYear = datePicker.getYear();
                        selectedMonth = datePicker.getMonth() + 1;
                        selectedDay = String.valueOf(datePicker.getDayOfMonth());
                        headerLabel.setText(dateFormatter.localizeName(String.valueOf(selectedMonth)) + " " + String.valueOf(selectedYear));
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

}
