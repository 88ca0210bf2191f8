package com.pelvedor.timetecandroid.fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.RosterCalendarAdapter;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.ExpandableGridView;
import com.pelvedor.timetecandroid.object.RecordData;
import com.pelvedor.timetecandroid.object.ResultHolder;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment showing a month roster: a calendar grid, a note section, three shift panels that each
 * have five break rows and an attendance/schedule flip, and a list of off-duty users.
 * Long-pressing a day adds or deletes that day's note.
 */
public class RosterFragment extends Fragment {
    ImageView shift1Arrow;
    private ScrollView rosterScroll;
    LinearLayout shift1AttnRecordLayout;
    TextView shift2Break2Duration;
    TextView shift3Break1Details;
    ImageView shift2Arrow;
    private ScrollView noteScroll;
    LinearLayout shift1ScheduleDetailLayout;
    TextView shift2Break3Duration;
    TextView shift3Break2Details;
    ImageView shift3Arrow;
    LinearLayout noteLayout;
    LinearLayout shift1AttnBreak1Layout;
    TextView shift2Break4Duration;
    TextView shift3Break3Details;
    private LinearLayout rosterOverviewLayout;
    ImageView offDutyArrow;
    LinearLayout noteContainer;
    LinearLayout shift1AttnBreak2Layout;
    TextView shift2Break5Duration;
    TextView shift3Break4Details;
    private Button buttonD4;
    private TextView dayOfWeek1Text;
    LinearLayout noteHeader;
    LinearLayout shift1AttnBreak3Layout;
    ImageView shift2OvertimeIcon;
    TextView shift3Break5Details;
    private Button buttonE4;
    private TextView dayOfWeek2Text;
    LinearLayout noteExpandable;
    LinearLayout shift1AttnBreak4Layout;
    LinearLayout shift2Space;
    TextView shift3OvertimeDetails;
    private String allLabel;
    private TextView dayOfWeek3Text;
    LinearLayout offDutyContainer;
    LinearLayout shift1AttnBreak5Layout;
    LinearLayout shift2TypeLayout;
    TextView shift3Break1Duration;
    private String personalLabel;
    private TextView dayOfWeek4Text;
    LinearLayout offDutyHeader;
    LinearLayout shift1AttnWorkCodeLayout;
    LinearLayout shift2AttnRecordLayout;
    TextView shift3Break2Duration;
    private List<ResultHolder> functionRights;
    private TextView dayOfWeek5Text;
    private LinearLayout offDutyExpandable;
    TextView shift1TypeText;
    LinearLayout shift2ScheduleDetailLayout;
    TextView shift3Break3Duration;
    private TextView dayOfWeek6Text;
    GradientDrawable myGrad;
    TextView shift1AttnInDetails;
    LinearLayout shift2AttnBreak1Layout;
    TextView shift3Break4Duration;
    private TextView dayOfWeek7Text;
    TextView shift1AttnOutDetails;
    LinearLayout shift2AttnBreak2Layout;
    TextView shift3Break5Duration;
    TextView actionLabel1;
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
    private TextView shift1WorkTimeLabel;
    TextView shift1AttnBreak2Details;
    TextView shift2AttnOutDetails;
    LinearLayout shift3AttnBreak2Layout;
    TextView shift3Title;
    TextView shift1ShortHourLabel;
    TextView shift1AttnBreak3Details;
    TextView shift2AttnBreak1Title;
    LinearLayout shift3AttnBreak3Layout;
    TextView shift3InDetails;
    private TextView shift1OvertimeLabel;
    TextView shift1AttnBreak4Details;
    TextView shift2AttnBreak2Title;
    LinearLayout shift3AttnBreak4Layout;
    TextView shift3OutDetails;
    TextView shift1WorkTimeValue;
    TextView shift1AttnBreak5Details;
    TextView shift2AttnBreak3Title;
    LinearLayout shift3AttnBreak5Layout;
    /**
     * bindViews sets this 1-based (1 to 12), and the note callbacks use it unpadded when building
     * dates for showDay.
     */
    int month;
    TextView shift1ShortHourValue;
    TextView shift1AttnWorkCodeDetails;
    TextView shift2AttnBreak4Title;
    LinearLayout shift3AttnWorkCodeLayout;
    int year;
    TextView shift1OvertimeValue;
    ImageView shift1TypeIcon;
    TextView shift2AttnBreak5Title;
    TextView shift3TypeText;
    LinearLayout shift1Page;
    TextView shift2AttnBreak1Details;
    TextView shift3AttnInDetails;
    LinearLayout shift1Container;
    private TextView shift2WorkTimeLabel;
    TextView shift2AttnBreak2Details;
    TextView shift3AttnOutDetails;
    String username;
    LinearLayout shift1Header;
    TextView shift2ShortHourLabel;
    TextView shift2AttnBreak3Details;
    TextView shift3AttnBreak1Title;
    public LayoutInflater layoutInflater;
    String md5Password;
    private LinearLayout shift1Expandable;
    private TextView shift2OvertimeLabel;
    TextView shift2AttnBreak4Details;
    TextView shift3AttnBreak2Title;
    public ViewGroup container;
    LinearLayout shift1Break1Layout;
    TextView shift2WorkTimeValue;
    TextView shift2AttnBreak5Details;
    TextView shift3AttnBreak3Title;
    public View fragmentView;
    LinearLayout shift1Break2Layout;
    TextView shift2ShortHourValue;
    TextView shift2AttnWorkCodeDetails;
    TextView shift3AttnBreak4Title;
    Context context;
    LinearLayout shift1Break3Layout;
    TextView shift2OvertimeValue;
    ImageView shift2TypeIcon;
    TextView shift3AttnBreak5Title;
    SharedPreferences appPrefs;
    LinearLayout shift1Break4Layout;
    LinearLayout shift2Page;
    TextView shift3AttnBreak1Details;
    private SharedPreferences langPrefs;
    LinearLayout shift1Break5Layout;
    LinearLayout shift2Container;
    private TextView shift3WorkTimeLabel;
    TextView shift3AttnBreak2Details;
    private Calendar calendar;
    TextView shift1Break1Title;
    LinearLayout shift2Header;
    TextView shift3ShortHourLabel;
    TextView shift3AttnBreak3Details;
    private RosterCalendarAdapter calendarAdapter;
    TextView shift1Break2Title;
    private LinearLayout shift2Expandable;
    private TextView shift3OvertimeLabel;
    TextView shift3AttnBreak4Details;
    private ExpandableGridView calendarGrid;
    TextView shift1Break3Title;
    LinearLayout shift2Break1Layout;
    TextView shift3WorkTimeValue;
    TextView shift3AttnBreak5Details;
    private SwipeRefreshLayout refreshLayout;
    private String addNoteText;
    TextView shift1Break4Title;
    LinearLayout shift2Break2Layout;
    TextView shift3ShortHourValue;
    TextView shift3AttnWorkCodeDetails;
    String deleteNoteText;
    TextView shift1Break5Title;
    LinearLayout shift2Break3Layout;
    TextView shift3OvertimeValue;
    ImageView shift3TypeIcon;
    TextView shift1OvertimeTitle;
    LinearLayout shift2Break4Layout;
    LinearLayout shift3Page;
    TextView shift1Break1Details;
    LinearLayout shift2Break5Layout;
    LinearLayout shift3Container;
    String[] weekDayNames;
    TextView shift1Break2Details;
    TextView shift2Break1Title;
    LinearLayout shift3Header;
    TextView shift1Break3Details;
    TextView shift2Break2Title;
    private LinearLayout shift3Expandable;
    private int displayedMonth;
    private TextView headerLabel;
    TextView shift1Break4Details;
    TextView shift2Break3Title;
    LinearLayout shift3Break1Layout;
    private int displayedYear;
    private TextView monthLabel;
    String attendanceRecordText;
    TextView shift1Break5Details;
    TextView shift2Break4Title;
    LinearLayout shift3Break2Layout;
    private TextView nextMonthText;
    String scheduleDetailText;
    TextView shift1OvertimeDetails;
    TextView shift2Break5Title;
    LinearLayout shift3Break3Layout;
    /**
     * Number of characters kept from a typed note. Longer input is cut to this length, so it must
     * be non-negative.
     */
    private int maxNoteLength;
    TextView noteLabel;
    TextView shift1Break1Duration;
    TextView shift2OvertimeTitle;
    LinearLayout shift3Break4Layout;
    private long currentYearMillis;
    TextView noteTitle;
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
                                                // request goes out, with isSyncing set so the
                                                // pending state can be shown. The server reply later
                                                // clears isSyncing and stores its AutoNo.
                                                tempNote.hasNote = true;
                                                tempNote.noteText = trimmedText;
                                                tempNote.noteUpdatedAt = currentServerTime;
                                                tempNote.isSyncing = true;
                                                rosterDays.set(index, tempNote);
                                                // This date string is built from the year and month
                                                // fields and selectedDay without zero padding. Month
                                                // 3 and day 5 therefore end in "-3-5" rather than
                                                // the yyyy-MM-dd form of tempNote.getDate().
                                                showDay(year + "-" + month + "-" + selectedDay, true);
                                                reloadFlag = false;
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
                                                                        // If the reply is not JSON, isSyncing stays true and
                                                                        // the day is not redrawn. If it is JSON but lacks
                                                                        // "AutoNo", isSyncing is already false on tempNote,
                                                                        // but autoNo is unchanged and the day is not
                                                                        // redrawn.
                                                                        JSONObject jsonResponse = new JSONObject(response);
                                                                        tempNote.isSyncing = false;
                                                                        tempNote.autoNo = jsonResponse.getString("AutoNo");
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
                        String confirmMessage = deleteNoteText + "<br>" +
                                "<small><small>" + dateFormatter.getSlashDate(tempNote.getDate(),
                                "yyyy-MM-dd", false) + "</small></small>";
                        confirmDialog = new ClockingRemarkDialog(getActivity());
                        confirmDialog.showInputDialog(confirmMessage, tempNote.getNote(),
                                ClockingRemarkDialog.MODE_PREFILL, new ClockingRemarkDialog.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        // Deletion is left to deleteNote, given the record and its
                                        // index in rosterDays.
                                        deleteNote(tempNote, index);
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

        actionLabel1 = rootView.findViewById(R.id.tv_deletenote);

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
        // else as expanded when choosing between showSection and hideSection.
        noteExpandable.setVisibility(View.GONE);
        noteTitle = rootView.findViewById(R.id.tv_note_title);
        noteArrow = rootView.findViewById(R.id.iv_note_arrow);
        noteContent = rootView.findViewById(R.id.tv_note_content);

        noteContainer = rootView.findViewById(R.id.ll_note_container);
        noteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (noteExpandable.getVisibility() == View.GONE) {
                    showSection(noteSection);
                }
                else {
                    hideSection(noteSection);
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
                    showSection(shift1Section);
                }
                else {
                    hideSection(shift1Section);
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
                    showSection(shift2Section);
                }
                else {
                    hideSection(shift2Section);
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
                    showSection(shift3Section);
                }
                else {
                    hideSection(shift3Section);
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
                    showSection(offDutySection);
                }
                else {
                    hideSection(offDutySection);
                }
            }
        });

        listView = rootView.findViewById(R.id.lv_offdutyuser);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            // Pull-to-refresh is switched on only when the list has at least one child view. With
            // the off-duty section collapsed (GONE) it is then always enabled. With the section
            // expanded it is enabled only while the list sits at its very top, so a downward drag
            // inside the list scrolls the list instead of starting a reload. An empty list always
            // disables refresh, whatever the section state.
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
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
                    o6.f_2 jsH = new o6.f_2();
                    String jsonString;
                    Type type = new u6.a_2<List<ResultHolder>>() {}.e();
                    functionRights = new ArrayList<>();
                    jsonString = appPrefs.getString("listfunctionright", "");
                    // functionRights becomes whatever jsH.j returns for the "listfunctionright"
                    // string and the List<ResultHolder> type, replacing the empty list made just
                    // above. The loop below calls size() on it, so a null result would throw here.
                    functionRights = jsH.j(jsonString, type);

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
        buttonE4 = rootView.findViewById(R.id.btn_rosteroverview);
        // Button labels come from langPrefs under "all" and "personal", falling back to the
        // bundled string resources when a key is absent.
        allLabel = langPrefs.getString("all",
                getResources().getString(R.string.all));
        buttonE4.setText(allLabel);
        buttonE4.setOnClickListener(new View.OnClickListener() {
            // The cast means the host activity must be MainActivity. Under any other host, this
            // click throws ClassCastException.
            public void onClick(View v) {
                ((MainActivity) getActivity()).switchScreen(15, 0);
            }
        });

        buttonD4 = rootView.findViewById(R.id.btn_roster);
        personalLabel = langPrefs.getString("personal",
                getResources().getString(R.string.personal));
        buttonD4.setText(personalLabel);
    }

}
