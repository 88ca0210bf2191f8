/*
 * Shows the roster of all staff as a month calendar. From it the user can open one day's shifts,
 * the staff on a shift, one person's attendance for that day, and the staff who travelled that
 * day. Data moves through chained server requests: loadRoster fetches the month's days,
 * loadRosterDetails fetches the chosen day's shifts, users and travel records, and showDay paints
 * the calendar and the day summary; tapping a user in the list calls loadAttendance. The steps
 * pass state through fields such as rosterMonth, rosterYear, selectedDay, rosterDays,
 * rosterDayDetails, travelList and selectedDate, so each step reads what the previous one stored.
 * setupView runs initContext, bindViews, loadStrings and loadSettings in that order, so the layout
 * is inflated before any view lookup and the first request starts last; handleBack steps back out
 * of the detail panels one at a time.
 */
package com.pelvedor.timetecandroid.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.AttendanceListAdapter;
import app.adapter.CalendarAdapter;
import app.adapter.RosterOverviewAdapter;
import app.adapter.RosterOverviewAdapter2;
import app.adapter.TravelAdapter;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.general.StaffContactDialog;
import com.pelvedor.timetecandroid.object.EmployeeReport;
import com.pelvedor.timetecandroid.object.ExpandableGridView;
import com.pelvedor.timetecandroid.object.ImageLoader3;
import com.pelvedor.timetecandroid.object.JobCostEntry2;
import com.pelvedor.timetecandroid.object.KeyValuePair2;
import com.pelvedor.timetecandroid.object.RecordData2;
import com.pelvedor.timetecandroid.object.RosterDay;
import com.pelvedor.timetecandroid.object.StaffItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inflated rootView is kept in a field between onCreateView calls, so views, listeners and
 * loaded lists survive when the fragment is shown again. The two public static fields are written
 * here and can be read by any other class.
 */
public class RosterOverviewFragment extends Fragment {

    /**
     * Retry dialog used by both request error paths. The month picker declares a local AlertDialog
     * that is also named dialog, so inside that listener the name refers to the picker and not to
     * this field.
     */
    ClockingRemarkDialog dialog;

    /**
     * Read from preferences in initContext and put into the body of every request this class
     * sends.
     */
    String username, md5Password, language;

    /**
     * isRtl becomes true for the languages "ar" and "fa"; it selects the mirrored layout and
     * reverses the bullet order of the shift list. needsReload is set when a response arrives
     * while the fragment has no activity, and makes onCreateView rebuild the whole view.
     */
    Boolean isRtl = false, needsReload = false;
    /**
     * Slash-formatted form of the day shown, written by showDay; the attendance shortcut copies it
     * into the date text views of the attendance screen.
     */
    public static String displayDate;

    /**
     * Turns true after the first Select in the month picker; from then on the picker reopens on
     * pickedYear, pickedMonth and pickedDay instead of its own current values.
     */
    boolean dateChosen = false;
    /**
     * Day of month as unpadded text, for example "7" rather than "07". Empty means no day has been
     * chosen yet, and then loadRoster and loadRosterDetails fall back to today.
     */
    String selectedDay = "";

    /**
     * Screen labels, each read from langPrefs with the bundled string resource as the fallback
     * when no translated value is stored.
     */
    String workingShiftsLabel, staffTravelledLabel, timeoutMessage, timeoutTitle, selectDateTitle, selectLabel, cancelLabel, allLabel, personalLabel, attendanceLabel;


    /**
     * prefs holds session data and settings (credentials, server date, date format, roles);
     * langPrefs holds translated labels. Both are opened in initContext.
     */
    SharedPreferences prefs, langPrefs;
    Context context;

    /**
     * Formats and localizes dates, day names and month names; created in initContext before
     * bindViews needs it for the month labels.
     */
    LocalizedDateFormatter dateUtils;
    /**
     * Starts at the current month in bindViews. refreshCalendar moves it to the first day of the
     * month shown, and setupMonthPicker reads its MONTH to label the neighbouring months.
     */
    Calendar calendar;
    public View rootView;
    /**
     * Replaced by a new list on each attendance response; holds only days on or before the server
     * date.
     */
    private ArrayList<EmployeeReport> attendanceList = new ArrayList<>();
    public ViewGroup container;

    public LayoutInflater inflater;

    /**
     * Set to true just before switching to the attendance screen from the attendance shortcut.
     */
    public static boolean fromRosterOverview;

    private ExpandableGridView calendarGrid;
    private CalendarAdapter calendarAdapter;
    /**
     * rosterDays holds one entry per day of the shown month, in the order GetAdminRoster sends
     * them. rosterDayDetails collects entries from GetAdminRosterDetails, and showDay looks these
     * up by date string.
     */
    private ArrayList<RosterDay> rosterDays, rosterDayDetails;
    /**
     * Scratch lists reused while parsing a details response. Each day's shifts and each shift's
     * users are copied into JSON strings, so clearing these lists later does not change data
     * already stored.
     */
    private ArrayList<RosterDay> scheduleEntries, scheduleUsers;
    private List<RecordData2> travelList;
    private TravelAdapter travelledAdapter;
    /**
     * rosterMonth runs from 1 to 12, one more than Calendar.MONTH for the same month.
     */
    private int rosterMonth, rosterYear;

    private ImageView imgPrev, imgNext, ivPayrollCycle, ivNote, ivAttn, userPhoto;
    private TextView tvAttn, tvHeaderSchedule, tvMonth, tvMonthPrevious, tvMonthNext, tvStaffTravelled, tvUserDepartment, tvPayrollCycle, tvNoteDetails, tvNoListing, tvHeaderUsername, tvHeaderUser, tvSubheaderUser, tvNote, tvTravelledHeader;
    private LinearLayout calendarLayout, travelledLayout, scheduleLayout, shiftTypeLayout, userLayout, headerUserLayout, subheaderUserLayout, headerUsernameLayout, noteLayout, noteDetailsLayout, attnLayout, travelledListLayout, divisionLayout;
    private ListView userListView, travelledListView;
    private SwipeRefreshLayout swipeRefresh;
    private AVLoadingIndicatorView loadingIndicator;
    private Button rosterButton, rosterOverviewButton;
    private ExpandableListView attnListView;
    /**
     * Both hold 1-based month numbers for the previous-month and next-month labels, computed in
     * setupMonthPicker.
     */
    private int nextMonthIndex, monthIndex;
    private LinearLayout emptyListLayout;
    /**
     * Values as returned by DatePicker, so pickedMonth is 0-based.
     */
    private int pickedYear, pickedMonth, pickedDay;
    /**
     * Epoch-millisecond bounds of the month picker, computed when a roster response arrives. They
     * also decide whether the previous and next arrows show. They stay 0 until the first response.
     */
    private long minDate, maxDate;
    private GradientDrawable noteBackground;

    /**
     * yyyy-MM-dd form of the day currently shown. showDay writes it; the user-list click and the
     * attendance shortcut read it.
     */
    private String selectedDate;
    private List<KeyValuePair2> systemRoles;
    /**
     * Copied from the isAfterToday flag of the shown day. When true, tapping a user does nothing
     * and the attendance entry is hidden.
     */
    private boolean afterToday;

    private RecyclerView scheduleRecycler;
    private RecyclerView.Adapter scheduleAdapter;
    private LinearLayoutManager layoutManager;

    private ProgressBar userPhotoProgress;
    private ServerConnector apiClient;

    /**
     * Backing list of userListView in the order showUserList built. The click handler indexes it
     * by list position, so it must match the adapter's list.
     */
    private List<RosterDay> userList = new ArrayList<>();
    private AttendanceListAdapter attnAdapter;

    private ArrayList<JobCostEntry2> jobCostList = new ArrayList<>();
    /**
     * Index of the one attendance group left open; -1 means none is open yet.
     */
    private int expandedGroup = -1;
    /**
     * Created together with this fragment. The attendance shortcut writes the chosen date into its
     * date text views whenever they already exist.
     */
    private AttendanceFragment attendanceFragment = new AttendanceFragment();

    /**
     * accessControlList is the comma-joined list of role values. divisionIds is sent as
     * ArrDivisionID in the details request when the user has a system role.
     */
    private String accessControlList = "", divisionIds = "";
    /**
     * While isAccessControlSet is false, loadSettings copies accessControlList into divisionIds.
     * isFullDivisionRight is sent with each details request.
     */
    private Boolean isAccessControlSet = false, isFullDivisionRight = false;

    /**
     * Looks up every view of rootView and attaches its listeners. Needs initContext to have set
     * rootView, context, langPrefs, language and dateUtils first. It also sets calendar,
     * rosterMonth and rosterYear to the current month before loadSettings may replace them.
     */
    private void bindViews(View rootView) {

        final ScrollView sv = (ScrollView) rootView.findViewById(R.id.sv_roster);


        // Shown and hidden by showLoading around every request.
        loadingIndicator = (AVLoadingIndicatorView)rootView.findViewById(R.id.avi);

        calendar = Calendar.getInstance(Locale.getDefault());
        // Calendar.MONTH is 0-based, so the first month of the year (MONTH 0) gives rosterMonth 1.
        rosterMonth = calendar.get(Calendar.MONTH) + 1;
        rosterYear = calendar.get(Calendar.YEAR);

        calendarGrid = (ExpandableGridView)rootView.findViewById(R.id.gv_calendar);
        // The grid is set to its expanded mode so the whole month shows inside the outer scroll
        // view.
        calendarGrid.setExpanded(true);
        calendarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A grid item's text is split on "-". The code expects the day first, a full month
                // name third and the year fourth, which matches the pattern parsed below; the
                // second part is not read.
                String[] date = calendarAdapter.getItem(position).split("-");
                // Stored before the request, so the later showDay and refreshCalendar highlight
                // the tapped day.
                selectedDay = date[0].trim();
                // Pads a one-character day, for example "5" becomes "05", so it fits the two-digit
                // "dd" field.
                String day = date[0].length()<2?"0"+date[0].trim():date[0].trim();

                try {
                    // Neither format is given a locale, so both use the default locale.
                    // setupMonthPicker and showDay set that to English, so "MMMM" expects English
                    // month names.
                    SimpleDateFormat fm = new SimpleDateFormat("dd-MMMM-yyyy");
                    SimpleDateFormat toSendDate = new SimpleDateFormat("yyyy-MM-dd");

                    // Example: parts "5", any, "March", Y become "05-March-Y", which formats below
                    // as "Y-03-05".
                    Date dates = fm.parse(day+"-"+date[2].trim()+"-"+date[3].trim());

                    String todayDate = toSendDate.format(dates);

                    // Fetches the details of that day when it is in rosterDays; otherwise
                    // loadRosterDetails goes straight to showDay.
                    loadRosterDetails(todayDate);

                }catch (ParseException e) {
                    e.getMessage();
                }

            }

        });

        tvMonth = (TextView)rootView.findViewById(R.id.tv_month);
        tvMonthPrevious = (TextView)rootView.findViewById(R.id.tv_month_previous);
        tvMonthNext = (TextView)rootView.findViewById(R.id.tv_month_next);

        // Needs tvMonth and the two neighbour labels to be bound first, and sets their text from
        // calendar and rosterMonth.
        setupMonthPicker();

        imgPrev = (ImageView) rootView.findViewById(R.id.img_prev);
        // The arrows step rosterMonth by one month, wrapping the year, and reload the roster.
        imgPrev.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPreviousMonth();
                    }
                });

        imgNext = (ImageView) rootView.findViewById(R.id.img_next);
        imgNext.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        showNextMonth();

                    }
                });

        // Pull to refresh reloads the whole month, and then the selected day's details through
        // loadRoster.
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.roster_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh(){
                swipeRefresh.setRefreshing(true);

                loadRoster();
                // loadRoster returns before its response arrives, so the swipe spinner goes away
                // at once and loadingIndicator shows the progress instead.
                swipeRefresh.setRefreshing(false);
            }

        });

        shiftTypeLayout = (LinearLayout) rootView.findViewById(R.id.ll_roster_shifttype);

        noteLayout = (LinearLayout) rootView.findViewById(R.id.ll_roster_note);
        // showDay casts this background to GradientDrawable and recolours it for each day type, so
        // the drawable must stay a shape drawable.
        noteLayout.setBackgroundResource(R.drawable.roster_rounded);
        tvNote = (TextView)rootView.findViewById(R.id.tv_note);

        ivNote = (ImageView)rootView.findViewById(R.id.iv_note);


        noteDetailsLayout = (LinearLayout) rootView.findViewById(R.id.ll_roster_note_details);
        tvNoteDetails = (TextView)rootView.findViewById(R.id.tv_note_details);

        attnLayout = (LinearLayout) rootView.findViewById(R.id.ll_roster_attn);
        travelledLayout = (LinearLayout) rootView.findViewById(R.id.ll_roster_staff_travelled);

        // Kept in a field because the details response adds the travel count to this same label.
        staffTravelledLabel = langPrefs.getString("staff_travelled", getResources().getString(R.string.staffTravelled));
        tvStaffTravelled = (TextView)rootView.findViewById(R.id.tv_staff_travelled);
        tvStaffTravelled.setText(staffTravelledLabel);

        tvAttn = (TextView)rootView.findViewById(R.id.tv_attn);
        attendanceLabel = langPrefs.getString("attendance", getResources().getString(R.string.attendance));
        tvAttn.setText(attendanceLabel);
        ivAttn = (ImageView)rootView.findViewById(R.id.iv_attn);

        calendarLayout = (LinearLayout) rootView.findViewById(R.id.ll_roster_calendar);
        scheduleLayout = (LinearLayout) rootView.findViewById(R.id.ll_roster_schedule);
        userLayout = (LinearLayout) rootView.findViewById(R.id.ll_roster_user);
        headerUserLayout = (LinearLayout) rootView.findViewById(R.id.ll_header_user);
        subheaderUserLayout = (LinearLayout) rootView.findViewById(R.id.ll_subheader_user);


        headerUsernameLayout = (LinearLayout) rootView.findViewById(R.id.ll_header_username);

        tvHeaderUsername = (TextView)rootView.findViewById(R.id.tv_header_username);

        userPhoto = (ImageView)rootView.findViewById(R.id.userphoto);
        userPhotoProgress = (ProgressBar)rootView.findViewById(R.id.userphoto_pb);
        divisionLayout = (LinearLayout) rootView.findViewById(R.id.ll_division);
        tvUserDepartment = (TextView) rootView.findViewById(R.id.tv_userdepartment);
        tvPayrollCycle = (TextView) rootView.findViewById(R.id.tv_payrollcycle);
        ivPayrollCycle = (ImageView)rootView.findViewById(R.id.iv_payrollcycle);

        tvHeaderSchedule = (TextView)rootView.findViewById(R.id.tv_header_schedule);

        scheduleRecycler = (RecyclerView) rootView.findViewById(R.id.rosteroverview_recyclerview);

        // Vertical, not reversed; used by the schedule list in the shift panel.
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        scheduleRecycler.setLayoutManager(layoutManager);
        scheduleRecycler.setItemAnimator(new DefaultItemAnimator());

        LinearLayoutManager llm = (LinearLayoutManager) scheduleRecycler.getLayoutManager();

        // Staff Travelled
        travelledListView = (ListView) rootView.findViewById(R.id.lv_staff_travelled);
        // Panel shown by showTravelled; handleBack hides it again and shows the calendar.
        travelledListLayout = (LinearLayout) rootView.findViewById(R.id.ll_staff_travelled_list);
        tvTravelledHeader = (TextView)rootView.findViewById(R.id.tv_staff_travelled_header);

        tvHeaderUser = (TextView)rootView.findViewById(R.id.tv_header_user);
        tvSubheaderUser = (TextView)rootView.findViewById(R.id.tv_subheader_user);

        // Shows the staff of one shift; showUserList fills it.
        userListView = (ListView)rootView.findViewById(R.id.lv_userlist);
        userListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Toggle
        rosterButton = (Button)rootView.findViewById(R.id.btn_roster);

        // The "personal" button leaves this screen for the user's own roster.
        personalLabel = langPrefs.getString("personal", getResources().getString(R.string.personal));
        rosterButton.setText(personalLabel);
        rosterButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Records that the overview is no longer the active roster view before
                        // switching screen.
                        prefs.edit().putBoolean("isrosteroverview", false).apply();

                        ((MainActivity) getActivity()).switchScreen(2, 0);
                    }
                });

        rosterOverviewButton = (Button)rootView.findViewById(R.id.btn_rosteroverview);

        // The "all" button only gets its label here; no click listener is attached to it in this
        // class.
        allLabel = langPrefs.getString("all", getResources().getString(R.string.all));
        rosterOverviewButton.setText(allLabel);

        // A tap loads that person's attendance for the shown day into the same panel, in place of
        // the user list.
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // No popup if the day selected is in the future.
                if(!afterToday) {

                    // The tapped row's entry; position indexes userList, which showUserList keeps
                    // in the adapter's order.
                    RosterDay today = userList.get(position);

                    tvUserDepartment.setText(today.division);
                    // selectedDate holds yyyy-MM-dd and is shown in slash form beside the calendar
                    // icon.
                    String apiDate = dateUtils.getSlashDate(selectedDate, "yyyy-MM-dd", true);
                    tvPayrollCycle.setText(apiDate);
                    tvPayrollCycle.setTextColor(getActivity().getResources().getColor(R.color.text_grey_light));
                    ivPayrollCycle.setImageResource(R.drawable.icn_attn_calendar_disable);

                    Boolean grantedPermission;

                    // An empty division or the literal text "null" hides the division row.
                    if(today.division.equalsIgnoreCase("") || today.division.equalsIgnoreCase("null")){
                        divisionLayout.setVisibility(View.GONE);

                        tvUserDepartment.setVisibility(View.GONE);
                    }else {
                        divisionLayout.setVisibility(View.VISIBLE);
                        tvUserDepartment.setVisibility(View.VISIBLE);
                    }

                    // The photo is loaded only when WRITE_EXTERNAL_STORAGE is granted; without it
                    // the default photo stays.
                    if((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED)){
                        grantedPermission = false;
                    }else{
                        grantedPermission = true;

                    }

                    ImageLoader3 imageLoader = new ImageLoader3(context);
                    StaffItem staffModel = new StaffItem();
                    staffModel.photoUrl = today.photo;
                    staffModel.gender = today.gender;

                    // Setting the default photo first stops the previous user's photo from showing
                    // while the new one loads.
                    Bitmap defaultPhoto = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.default_nophoto)).getBitmap();

                    userPhoto.setImageBitmap(defaultPhoto);
                    userPhotoProgress.setVisibility(View.VISIBLE);

                    // An empty photo URL or a missing permission keeps the default photo and hides
                    // the progress bar; otherwise ImageLoader3 loads the URL into userPhoto.
                    if(staffModel.photoUrl.equals("") || !grantedPermission) {
                        userPhoto.setImageBitmap(defaultPhoto);
                        userPhotoProgress.setVisibility(View.GONE);
                    }else{
                        if(!grantedPermission){

                        }else{
                            imageLoader.display(staffModel.photoUrl, staffModel.gender, userPhoto, userPhotoProgress, -1);
                        }
                    }

                    // On success the attendance list replaces the user list; handleBack uses the
                    // resulting visibilities to go back.
                    loadAttendance(userList.get(position).userId, selectedDate);

                    tvHeaderUsername.setText(userList.get(position).name);
                    // Tapping the name opens the contact dialog for that user's uid; position is
                    // final so the listener keeps the row it was made for.
                    tvHeaderUsername.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new StaffContactDialog(getActivity(), userList.get(position).uid).init();
                        }
                    });


                }
            }
        });

        // Attendance of one user for one day, shown in the user panel after loadAttendance.
        attnListView = (ExpandableListView)rootView.findViewById(R.id.elv_attn);
        attnListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                if(attnListView != null && attnListView.getChildCount() > 0){

                    boolean firstItemVisible = attnListView.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = attnListView.getChildAt(0).getTop() == 30;

                }

            }
        });
        // Hides the default expand arrow of the groups.
        attnListView.setGroupIndicator(null);
        attnListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {

                // Only one group stays open: opening another collapses the previous one. The first
                // time, expandedGroup is -1 and no real group is collapsed.
                if (groupPosition != expandedGroup) {
                    attnListView.collapseGroup(expandedGroup);
                }
                // The adapter is told which group is open so it can draw that group's row to
                // match.
                expandedGroup = groupPosition;
                attnAdapter.setExpandedGroup(expandedGroup);

            }
        });


        // Opens the attendance screen for the shown day only: start and end date are both
        // selectedDate.
        attnLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Flags the switch as coming from this screen; switchScreen then moves to screen
                // 3.
                fromRosterOverview = true;

                ((MainActivity)getActivity())
                .switchScreen(3, 0);

                // Static fields of AttendanceFragment, written after the screen switch call.
                AttendanceFragment.startDate = selectedDate;
                AttendanceFragment.endDate = selectedDate;

                // The text views are written only when that fragment instance already has them;
                // otherwise only the static dates carry the day over.
                if(attendanceFragment.selectedDateText != null){

                    String dateFormat = prefs.getString("date", "0");

                    final String pattern;

                    if(dateFormat.equalsIgnoreCase("0")){
                        pattern = "MM/dd/yyyy";
                    }else if(dateFormat.equalsIgnoreCase("1")){
                        pattern = "dd/MM/yyyy";
                    }else{
                        pattern = "yyyy/MM/dd";
                    }

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat objSDF = new SimpleDateFormat(pattern);

                    try {

                        Date date = sdf.parse(selectedDate);
                        String sDate = objSDF.format(date);

                    } catch (ParseException e) {
                        e.getLocalizedMessage();
                    }

                    attendanceFragment.selectedDateText.setText(displayDate);
                    attendanceFragment.endDateText.setText(displayDate);

                }

                // Reset to -1, the same "no open group" value this class uses for its own list.
                AttendanceFragment.expandedGroup = -1;

                final String attnDate = selectedDate;

            }
        });

        // Switches to the attendance screen without setting dates or the fromRosterOverview flag.
        ivAttn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ((MainActivity)getActivity())
                .switchScreen(3, 0);

            }
        });

        travelledLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // travelList holds the records of the last day parsed from the details response;
                // showTravelled does nothing when the list is empty.
                showTravelled(travelList);

            }
        });


        emptyListLayout = (LinearLayout) rootView.findViewById(R.id.ll_emptylist);
        tvNoListing = (TextView)rootView.findViewById(R.id.tv_nolisting);
        // Message shown when the chosen user has no attendance record up to the server date.
        tvNoListing.setText(langPrefs.getString("msg_emptyattn",  getResources().getString(R.string.noattendance_msg)));

    }

    /**
     * Loads dialog and picker labels and the shift label. setupView runs this before loadSettings
     * starts the first request, so the retry dialog and showDay already have their text.
     */
    private void loadStrings() {

        timeoutTitle = langPrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));
        timeoutMessage = langPrefs.getString("msgtimeout", getResources().getString(R.string.msgtimeout));
        selectDateTitle = langPrefs.getString("selectadate", getResources().getString(R.string.selectadate));
        selectLabel = langPrefs.getString("select", getResources().getString(R.string.btn_select));
        cancelLabel = langPrefs.getString("cancel", getResources().getString(R.string.btn_cancel));

        workingShiftsLabel = langPrefs.getString("workingshifts", getResources().getString(R.string.workingshifts));
    }

    /**
     * Reads role and division settings, takes any month handed over by the personal roster screen,
     * resets the roster lists and starts the first roster request.
     */
    private void loadSettings() {

        if(prefs.getBoolean("issystemrole", false)){

            Gson json = new Gson();
            // The stored role list is JSON and is read back as a list of KeyValuePair2.
            Type stringStringMap = new TypeToken<List<KeyValuePair2>>(){}.getType();

            systemRoles = new ArrayList<>();
            systemRoles = json.fromJson(prefs.getString("listsystemrole", ""), stringStringMap);

            // Joins each role's b value with commas; for example values "3", "7" and "9" give
            // "3,7,9", since a comma is added only once the string is no longer empty.
            accessControlList = "";
            for(int i=0; i< systemRoles.size(); i++){

                if(!accessControlList.isEmpty()) {
                    if (i != systemRoles.size()) {
                        accessControlList += ",";
                    }
                }
                accessControlList += systemRoles.get(i).b;
            }

            // The joined list is also saved under "uAccessControl".
            prefs.edit().putString("uAccessControl", accessControlList).apply();

            // divisionIds follows the role list unless access control was already set, in which
            // case it keeps its value.
            if(!isAccessControlSet){
                divisionIds = accessControlList;
            }

            // Both branches leave isFullDivisionRight equal to the stored "isfulldivisionright"
            // flag.
            if(prefs.getBoolean("isfulldivisionright", false)){
                isFullDivisionRight = true;
            }else {
                isFullDivisionRight = prefs.getBoolean("isfulldivisionright", false);
            }

        }

        // One-time handoff: when "isroster" is set, the stored month and year replace the current
        // month and the flag is cleared, so later loads use the current month again.
        if(prefs.getBoolean("isroster", false)) {
            prefs.edit().putBoolean("isroster", false).apply();
            rosterMonth = prefs.getInt("rostermonth", 0);
            rosterYear = prefs.getInt("rosteryear", 0);
        }

        // Fresh lists, so showDay and loadRosterDetails can run before any data has arrived.
        rosterDays = new ArrayList<>();
        rosterDayDetails = new ArrayList<>();
        scheduleEntries = new ArrayList<>();
        scheduleUsers = new ArrayList<>();


        // Starts the chain roster, then day details, then showDay.
        loadRoster();

    }

    /**
     * Opens preferences, reads credentials and language, creates the helpers and inflates
     * rootView; everything else in setupView depends on these fields.
     */
    private void initContext() {

        // The application context is used for preferences, resources and adapters, so it outlives
        // the activity.
        context = getActivity().getApplicationContext();
        // All three requests of this class go through this connector.
        apiClient = new ServerConnector(context, getActivity());

        ((MainActivity) getActivity()).storeScreenKey("rosteroverview", getTag());

        final String logScreenName = "rosteroverview - " + getTag();

        langPrefs = context.getSharedPreferences("MobileTimetec_Language",
                Context.MODE_PRIVATE);
        prefs = context.getSharedPreferences("MobileTimeTec",
                Context.MODE_PRIVATE);
        dialog = new ClockingRemarkDialog(getActivity());

        dateUtils = new LocalizedDateFormatter(getActivity());

        // Both are empty strings when nothing is stored; they are sent as they are.
        username = prefs.getString("username", "");
        md5Password = prefs.getString("password", "");
        prefs.getString("mobileid", "");
        language = prefs.getString("language", "en");

        prefs.getInt("maxlength_note", 0);

        String currLanguage = prefs.getString("language", "en");

        // Arabic and Farsi switch on right-to-left handling, which also selects the mirrored
        // layout below.
        if (currLanguage.equalsIgnoreCase("ar") || currLanguage.equalsIgnoreCase("fa")) {
            isRtl  = true;
        }

        // Uses the inflater and container that onCreateView stored just before setupView; false
        // leaves attaching the view to the framework, since onCreateView returns it.
        if(isRtl) {
            rootView = inflater.inflate(R.layout.fragment_rosteroverview_ar, container, false);
        }else{
            rootView = inflater.inflate(R.layout.fragment_rosteroverview, container, false);
        }

    }

    /**
     * Builds the whole screen; the order matters because each step uses fields set by the step
     * before it.
     */
    public void setupView(){

        ClockingHelper helper = new ClockingHelper(getActivity());

        // Sets rootView, so it must come before bindViews.
        initContext();

        // Binds views and sets the current month, which loadSettings may replace.
        bindViews(rootView);

        // Runs before loadSettings, whose first request may fail and need the timeout texts.
        loadStrings();

        // Starts loading data last, once every view and label exists.
        loadSettings();


    }

    /**
     * Formats an epoch-millisecond time in the default time zone; with "yyyy-MM" it gives year and
     * two-digit month, for example "Y-03", which loadRoster compares with the shown month.
     */
    public static String formatMillis(long millis, String pattern) {

        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Calendar calendarTime = Calendar.getInstance();
        calendarTime.setTimeInMillis(millis);

        return sdf.format(calendarTime.getTime());
    }

    /**
     * Fetches one user's attendance for one day and shows it in the user panel in place of the
     * user list. Also stores the company's day-type labels that showDay uses for rest and off
     * days.
     */
    private void loadAttendance(final String userId, final String selectedDateMY) {

        JSONObject jSon = new JSONObject();

        try {
            jSon.put("Username", username);
            jSon.put("MD5Password", md5Password);
            jSon.put("UserId", userId);
            // Start and end are the same day, so the response covers one day.
            jSon.put("DateFrom", selectedDateMY);
            jSon.put("DateTo", selectedDateMY);

            String requestBody = jSon.toString();

            String link = "link " +  selectedDateMY;

            final FragmentActivity activity = getActivity();

            // The loading indicator is switched on the UI thread before the request goes out.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    showLoading(true);
                }
            });

            // The response is a JSON array: element 0 holds company day-type labels, element 1
            // holds one object per day.
            apiClient.sendRequest(requestBody, "AttendanceV2/GetUserAttendance", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {

                    try {
                        JSONArray jArr = new JSONArray(response);

                        // Both lists are replaced, so data from an earlier user never mixes in.
                        attendanceList = new ArrayList<>();
                        jobCostList = new ArrayList<>();

                        // These four labels are kept in preferences; showDay later uses
                        // company_restday and company_offday as the note text.
                        JSONObject attnObj = jArr.getJSONObject(0);

                        String workday = attnObj.getString("Workday");
                        prefs.edit().putString("company_workday", workday).apply();

                        String restday = attnObj.getString("Restday");
                        prefs.edit().putString("company_restday", restday).apply();

                        String holiday = attnObj.getString("Holiday");
                        prefs.edit().putString("company_holiday", holiday).apply();

                        String offday = attnObj.getString("Offday");
                        prefs.edit().putString("company_offday", offday).apply();

                        // jArr.getJSONArray(1) is read again on each pass; each element is one
                        // day.
                        for(int j = 0; j < jArr.getJSONArray(1).length(); j++) {
                            // Data
                            EmployeeReport aaModel = new EmployeeReport();

                            JSONObject jObj = jArr.getJSONArray(1).getJSONObject(j);

                            // remarkOne holds the day name and remarkTwo the slash-formatted date;
                            // remarkTwo is parsed again below to filter by date.
                            aaModel.remarkOne = dateUtils.getDayName(jObj.getString("Date"), "yyyy-MM-dd", true);
                            aaModel.remarkTwo = dateUtils.getSlashDate(jObj.getString("Date"), "yyyy-MM-dd", false);
                            // isNotEmpty decides whether the day has details. Days without it get
                            // none of the fields below and are never added to the list.
                            aaModel.approved = jObj.getBoolean("isNotEmpty");

                            if(aaModel.approved){

                                // Only the first element of UserAttendanceDetails is read.
                                JSONObject attnDetail = jObj.getJSONArray("UserAttendanceDetails").getJSONObject(0);

                                aaModel.noteNine = attnDetail.getString("Auto_No");

                                // When LastApprovalStatus is missing, the status is set to "3".
                                if (attnDetail.has("LastApprovalStatus")) {
                                    aaModel.noteTen = attnDetail.getString("LastApprovalStatus");
                                }else {
                                    aaModel.noteTen = "3";
                                }

                                aaModel.remarkThree = attnDetail.getString("DayType");

                                aaModel.remarkFive = attnDetail.getString("WorkHour");
                                aaModel.noteSix = attnDetail.getString("ShortHour");
                                aaModel.noteSeven = attnDetail.getString("OTHour");
                                aaModel.noteEight = attnDetail.getString("DiffOTHour");

                                // The clock-in and clock-out values are copied field by field onto
                                // the model's string fields, in the pairing written here.
                                aaModel.extraOne = attnDetail.getString("In");
                                aaModel.extraTwo = attnDetail.getString("Out");
                                aaModel.extraThree = attnDetail.getString("Out1");
                                aaModel.extraFour = attnDetail.getString("In1");
                                aaModel.extraFive = attnDetail.getString("Out2");
                                aaModel.extraSix = attnDetail.getString("In2");
                                aaModel.extraSeven = attnDetail.getString("Out3");
                                aaModel.extraEight = attnDetail.getString("In3");
                                aaModel.employeeName = attnDetail.getString("Out4");
                                aaModel.departmentName = attnDetail.getString("In4");
                                aaModel.shiftName = attnDetail.getString("Out5");
                                aaModel.clockInTime = attnDetail.getString("In5");

                                aaModel.clockOutTime = attnDetail.getString("InOT");
                                aaModel.breakStart = attnDetail.getString("OutOT");

                                // visible is true when InOT or OutOT holds a value that is neither
                                // empty nor the text "null". && binds tighter than ||, so each
                                // side tests one field.
                                if(!aaModel.clockOutTime.equalsIgnoreCase("null") && !aaModel.clockOutTime.isEmpty()
                                        || !aaModel.breakStart.equalsIgnoreCase("null") && !aaModel.breakStart.isEmpty()){
                                    aaModel.visible = true;
                                }else{
                                    aaModel.visible = false;
                                }

                                // getDouble throws JSONException when a key is missing or not
                                // numeric; that ends parsing of the whole response in the catch
                                // below.
                                aaModel.regularHours = attnDetail.getDouble("In_s");
                                aaModel.clockOutShort = attnDetail.getDouble("Out_s");
                                aaModel.lateMinutes = attnDetail.getDouble("Out1_s");
                                aaModel.earlyMinutes = attnDetail.getDouble("In1_s");
                                aaModel.absentDays = attnDetail.getDouble("Out2_s");
                                aaModel.leaveDays = attnDetail.getDouble("In2_s");
                                aaModel.holidayHours = attnDetail.getDouble("Out3_s");
                                aaModel.nightHours = attnDetail.getDouble("In3_s");
                                aaModel.workDays = attnDetail.getDouble("Out4_s");
                                aaModel.totalHours = attnDetail.getDouble("In4_s");
                                aaModel.paidHours = attnDetail.getDouble("Out5_s");
                                aaModel.shiftHours = attnDetail.getDouble("In5_s");
                                aaModel.travelHours = attnDetail.getDouble("InOT_s");
                                aaModel.trainingHours = attnDetail.getDouble("OutOT_s");

                                aaModel.sickDays = attnDetail.getDouble("In_c");
                                aaModel.clockOutOverwrite = attnDetail.getDouble("Out_c");
                                aaModel.weekendHours = attnDetail.getDouble("Out1_c");
                                aaModel.punchCount = attnDetail.getDouble("In1_c");
                                aaModel.missedPunches = attnDetail.getDouble("Out2_c");
                                aaModel.adjustedHours = attnDetail.getDouble("In2_c");
                                aaModel.reportTotal = attnDetail.getDouble("Out3_c");
                                aaModel.reportBalance = attnDetail.getDouble("In3_c");
                                aaModel.approvedAmount = attnDetail.getDouble("Out4_c");
                                aaModel.lockedAmount = attnDetail.getDouble("In4_c");
                                aaModel.visibleAmount = attnDetail.getDouble("Out5_c");
                                aaModel.editableAmount = attnDetail.getDouble("In5_c");
                                aaModel.syncedAmount = attnDetail.getDouble("InOT_c");
                                aaModel.carryOver = attnDetail.getDouble("OutOT_c");

                                aaModel.remarkOneValue = attnDetail.getDouble("In_x");
                                aaModel.remarkTwoValue = attnDetail.getDouble("Out_x");
                                aaModel.remarkThreeValue = attnDetail.getDouble("Out1_x");
                                aaModel.remarkFourValue = attnDetail.getDouble("In1_x");
                                aaModel.remarkFiveValue = attnDetail.getDouble("Out2_x");
                                aaModel.noteSixValue = attnDetail.getDouble("In2_x");
                                aaModel.noteSevenValue = attnDetail.getDouble("Out3_x");
                                aaModel.noteEightValue = attnDetail.getDouble("In3_x");
                                aaModel.noteNineValue = attnDetail.getDouble("Out4_x");
                                aaModel.noteTenValue = attnDetail.getDouble("In4_x");
                                aaModel.extraOneValue = attnDetail.getDouble("Out5_x");
                                aaModel.extraTwoValue = attnDetail.getDouble("In5_x");
                                aaModel.extraThreeValue = attnDetail.getDouble("InOT_x");
                                aaModel.extraFourValue = attnDetail.getDouble("OutOT_x");

                                // Schedule data for the day; without it the day is marked locked,
                                // disabled and not synced.
                                JSONArray jArrSchedule = jObj.getJSONArray("ScheduleDetails");

                                if(jArrSchedule.length() > 0){

                                    aaModel.locked = false;
                                    JSONObject scheduleObj = jArrSchedule.getJSONObject(0);

                                    // ScheType decides below which overtime fields are read.
                                    aaModel.extraFiveText = scheduleObj.getString("ScheType");

                                    aaModel.shiftCode = scheduleObj.getString("Break1_Used");
                                    aaModel.clockInNote = scheduleObj.getString("Break2_Used");
                                    aaModel.clockOutNote = scheduleObj.getString("Break3_Used");
                                    aaModel.breakEnd = scheduleObj.getString("Break4_Used");
                                    aaModel.regularHoursText = scheduleObj.getString("Break5_Used");
                                    aaModel.overtimeText = scheduleObj.getString("Break1_Title");
                                    aaModel.lateText = scheduleObj.getString("Break2_Title");
                                    aaModel.earlyText = scheduleObj.getString("Break3_Title");
                                    aaModel.absentText = scheduleObj.getString("Break4_Title");
                                    aaModel.hrAdjustText = scheduleObj.getString("Break5_Title");
                                    aaModel.holidayText = scheduleObj.getString("OT_Title");

                                    // synced starts from JobAble and stays true only when the day
                                    // also has job-cost entries.
                                    aaModel.synced = scheduleObj.getBoolean("JobAble");

                                    if(aaModel.synced){
                                        JSONArray jobCostArr = jObj.getJSONArray("UserJobCostDetails");

                                        if(jobCostArr.length() == 0){
                                            aaModel.synced = false;
                                        }else{

                                            // jobCostList is shared by all days of the response,
                                            // so it is cleared first. Each day's entries are then
                                            // copied into shiftDetails as JSON, which keeps them
                                            // after the next clear.
                                            if(!jobCostList.isEmpty()){
                                                jobCostList.clear();
                                            }

                                            for(int i =0; i <jobCostArr.length(); i++){

                                                JSONObject jobCostObj = jobCostArr.getJSONObject(i);

                                                JobCostEntry2 employJobCost = new JobCostEntry2();

                                                employJobCost.inTime = jobCostObj.getString("In");
                                                employJobCost.outTime = jobCostObj.getString("Out");
                                                employJobCost.workCode = jobCostObj.getString("WorkCode");
                                                employJobCost.workHour = jobCostObj.getString("WorkHour");
                                                employJobCost.otHour = jobCostObj.getString("OTHour");

                                                employJobCost.inC = jobCostObj.getDouble("In_c");
                                                employJobCost.outC = jobCostObj.getDouble("Out_c");
                                                employJobCost.workCodeC = jobCostObj.getDouble("WorkCode_c");
                                                employJobCost.workHourC = jobCostObj.getDouble("WorkHour_c");
                                                employJobCost.otHourC = jobCostObj.getDouble("OTHour_c");

                                                jobCostList.add(employJobCost);
                                            }

                                            if(jobCostList.size() > 0) {
                                                Gson helper = new Gson();
                                                aaModel.shiftDetails = helper.toJson(jobCostList);
                                            }
                                        }

                                    }

                                    // For ScheType other than "0" and "1", only DiffOTTo is read,
                                    // and enabled means it is not "0.000" or "0.00". For "0" and
                                    // "1", DiffOTFrom and DiffOTTo must both be non-empty and not
                                    // "null".
                                    if(!aaModel.extraFiveText.equalsIgnoreCase("0") && !aaModel.extraFiveText.equalsIgnoreCase("1")){
                                        aaModel.extraEightText = scheduleObj.getString("DiffOTTo");

                                        if(!aaModel.extraEightText.equalsIgnoreCase("0.000") && !aaModel.extraEightText.equalsIgnoreCase("0.00")){
                                            aaModel.enabled = true;
                                        }else{
                                            aaModel.enabled = false;
                                        }
                                    }else{
                                        aaModel.extraSixText = scheduleObj.getString("DiffOTFrom");
                                        aaModel.extraSevenText = scheduleObj.getString("DiffOTTo");

                                        if(!aaModel.extraSixText.equalsIgnoreCase("null") && !aaModel.extraSixText.isEmpty()
                                                && !aaModel.extraSevenText.equalsIgnoreCase("null") && !aaModel.extraSevenText.isEmpty()){
                                            aaModel.enabled = true;
                                        }else{
                                            aaModel.enabled = false;
                                        }
                                    }
                                }else{

                                    // Without schedule details the day is locked and neither
                                    // enabled nor synced.
                                    aaModel.locked = true;
                                    aaModel.enabled = false;
                                    aaModel.synced = false;

                                }
                            }


                            // The user's date-format setting: "0" is month/day/year, "1" is
                            // day/month/year, any other value is year/month/day.
                            String dateFormat = prefs.getString("date", "0");

                            final String pattern;
                            if(dateFormat.equalsIgnoreCase("0")){
                                pattern = "MM/dd/yyyy";
                            }else if(dateFormat.equalsIgnoreCase("1")){
                                pattern = "dd/MM/yyyy";
                            }else{
                                pattern = "yyyy/MM/dd";
                            }

                            SimpleDateFormat sdfReportDate = new SimpleDateFormat(pattern);
                            SimpleDateFormat sdfServerDate = new SimpleDateFormat("yyyy-MM-dd");

                            try {

                                // If either parse fails, the ParseException skips the add below,
                                // so that record is left out with no message.
                                Date reportDate = sdfReportDate.parse(aaModel.remarkTwo);
                                Date serverDate = sdfServerDate.parse(prefs.getString("currentserverdate", ""));

                                // Keeps only days with details whose date is on or before the
                                // server date. For example, with the server date on day 10, a
                                // record for day 10 is kept and one for day 11 is dropped.
                                if(aaModel.approved){
                                    if(serverDate.after(reportDate) || serverDate.equals(reportDate)){
                                        attendanceList.add(aaModel);
                                    }
                                }

                            } catch (ParseException e) {
                                e.getLocalizedMessage();
                            }

                        }

                            // This block runs once after the loop and shows the full list.
                            if (activity != null) {

                                // Shows the list, or the empty-list message when no day passed the
                                // filter.
                                if(attendanceList.size() == 0) {
                                    attnListView.setVisibility(View.GONE);
                                    emptyListLayout.setVisibility(View.VISIBLE);
                                }else{
                                    attnListView.setVisibility(View.VISIBLE);
                                    emptyListLayout.setVisibility(View.GONE);
                                }

                                // Swaps the user list and its headers for the username header and
                                // the attendance list; handleBack reverses this swap.
                                userListView.setVisibility(View.GONE);

                                headerUserLayout.setVisibility(View.GONE);
                                subheaderUserLayout.setVisibility(View.GONE);

                                headerUsernameLayout.setVisibility(View.VISIBLE);

                                // A new adapter is built for every response, over the list just
                                // filled.
                                attnAdapter = new AttendanceListAdapter(activity, attendanceList, false, false, false, false);

                                attnListView.setAdapter(attnAdapter);
                                attnAdapter.notifyDataSetChanged();

                                // The first group is opened only when the list has one, so the
                                // single day shows expanded.
                                if(attendanceList.size() != 0){
                                    attnListView.expandGroup(0);
                                }

                                String t = String.valueOf(attendanceList.size());

                                // The loading indicator is switched off on the UI thread once the
                                // list is shown.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        showLoading(false);

                                    }
                                });
                            }

                    } catch (JSONException e) {
                        e.getLocalizedMessage();

                        // A JSON error only hides the loading indicator; no retry is offered.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                showLoading(false);

                            }
                        });

                    }
                }

                @Override
                public void onCancel() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            showLoading(false);

                        }
                    });
                }

                @Override
                public void onError(String errorCode) {

                    // Shows the timeout dialog; Retry sends the same request again for the same
                    // user and day.
                    showLoading(false);
                    dialog.showRetryDialog(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.RetryListener() {
                        @Override
                        public void onRetry() {
                            loadAttendance(userId, selectedDateMY);
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }
                    });

                }
            });

        } catch (JSONException e) {
            e.getLocalizedMessage();
        }

    }

    /**
     * Retry dialog for failures of the roster and details requests. Retry always reruns
     * loadRoster, which fetches the month again and then the shown day's details, whichever
     * request failed.
     */
    private void showError(String errorCode, String endpoint) {

        dialog.showRetryDialog(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.RetryListener() {
            @Override
            public void onRetry() {
                loadRoster();
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });

    }


    /**
     * Sets the three month labels and attaches the month picker to the centre label. Runs from
     * bindViews and again from each refreshCalendar, so the labels follow the month that calendar
     * holds.
     */
    private void setupMonthPicker() {

        // The default locale goes back to English, which the "MMMM" parse of grid items and other
        // locale-free date formats here rely on.
        Locale.setDefault(new Locale("en"));

        // MONTH is 0-based, so it already equals the 1-based number of the previous month, and
        // adding 2 gives the next one. With calendar on month 1: 0 becomes 12 and next is 2. With
        // calendar on month 12: previous is 11 and 13 becomes 1.
        monthIndex = calendar.get(Calendar.MONTH);
        nextMonthIndex = calendar.get(Calendar.MONTH) + 2;

        if(monthIndex == 0){
            monthIndex = 12;
        }

        if (nextMonthIndex ==  13){
            nextMonthIndex = 1;
        }

        String currentMonth;
        String nextMonth;

        // English gets month abbreviations; other languages get the localized month name.
        if(language.equalsIgnoreCase("en")) {
            currentMonth = dateUtils.getMonthAbbreviation(monthIndex);
            nextMonth = dateUtils.getMonthAbbreviation(nextMonthIndex);
        }else{
            currentMonth = dateUtils.localizeName(String.valueOf(monthIndex));
            nextMonth = dateUtils.localizeName(String.valueOf(nextMonthIndex));

        }

        // The centre label shows rosterMonth and rosterYear, not calendar.
        tvMonth.setText(dateUtils.localizeName(String.valueOf(rosterMonth)) + " " + String.valueOf(rosterYear));
        tvMonthPrevious.setText(currentMonth);
        tvMonthNext.setText(nextMonth);


        // The listener is replaced each time this method runs, so only one picker listener is
        // attached.
        tvMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While the picker is open, the default locale is switched to the app language.
                // Cancel, back or an outside tap restores "en". After Select, "en" comes back only
                // when showDay runs after the roster response.
                Locale.setDefault(new Locale(dateUtils.getLanguageCode()));

                // This local dialog hides the retry-dialog field inside this listener.
                final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.DateTimePickerLightBlue).create();
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View view = inflater.inflate(R.layout.new_dialog_datepicker, null);

                Button btnPositive = (Button) view.findViewById(R.id.btnPositive);
                Button btnNegative = (Button) view.findViewById(R.id.btnNegative);
                TextView titleLabel = (TextView) view.findViewById(R.id.tvTitle);

                titleLabel.setVisibility(View.VISIBLE);

                dialog.setView(view);

                btnPositive.setText(selectLabel);
                btnNegative.setText(cancelLabel);
                titleLabel.setText(selectDateTitle);

                final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
                datePicker.setCalendarViewShown(false);

                // Set week start day
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    datePicker.setFirstDayOfWeek(dateUtils.getWeekStartIndex(1));
                }

                // Set max-min attendance limit
                datePicker.setMinDate(minDate);
                // Both bounds come from the last roster response.
                datePicker.setMaxDate(maxDate);


                // After an earlier Select, the picker reopens on that pick; otherwise it stays on
                // its own current date.
                if (dateChosen)
                    datePicker.updateDate(pickedYear, pickedMonth, pickedDay);
                else
                    datePicker.updateDate(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());

                btnPositive.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Select stores the pick, moves the roster to that month and day, and
                        // reloads.
                        dialog.dismiss();
                        dateChosen = true;

                        pickedYear = datePicker.getYear();
                        pickedMonth = datePicker.getMonth();
                        pickedDay = datePicker.getDayOfMonth();

                        rosterYear = datePicker.getYear();
                        // DatePicker months are 0-based while rosterMonth is 1-based.
                        rosterMonth = datePicker.getMonth()+1;
                        // Unpadded, like the day taken from a grid tap.
                        selectedDay = String.valueOf(datePicker.getDayOfMonth());

                        tvMonth.setText(dateUtils.localizeName(String.valueOf(rosterMonth)) + " " + String.valueOf(rosterYear));
                        // The default locale stays on the app language until showDay sets it back
                        // after the response.
                        loadRoster();

                    }
                });
                btnNegative.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Cancel closes the picker and sets the default locale back to English.
                        dialog.dismiss();

                        Locale.setDefault(new Locale("en"));

                    }
                });

                // After layout, the dialog window is narrowed to the width of the picker itself.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {

                        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                        Window window = dialog.getWindow();

                        layoutParams.copyFrom(window.getAttributes());
                        layoutParams.width = window.findViewById(R.id.date_picker).getWidth();
                        window.setAttributes(layoutParams);
                    }
                });
                // Back or a tap outside the dialog also restores the English locale.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        Locale.setDefault(new Locale("en"));
                    }
                });
                dialog.show();

                // The window first gets 90% of the screen width, for example 972 pixels on a
                // 1080-pixel-wide screen; the show listener then sets the picker's width.
                int dialogWidth = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.90);

                Window window = dialog.getWindow();
                window.setLayout(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

            }
        });

    }

    private void loadRoster() {
        // Hidden again once the response arrives, or in onCancel or onError.
        showLoading(true);

        JSONObject jSon = new JSONObject();

        ClockingHelper helper = new ClockingHelper(getActivity());

        try {
            jSon.put("Username", username);
            jSon.put("MD5Password", md5Password);
            jSon.put("AppVersion", prefs.getString("appversion", ""));
            jSon.put("Year", rosterYear);
            jSon.put("Month", rosterMonth);

            String requestBody = jSon.toString();

            // Asks for the roster of rosterYear and rosterMonth; the success path then asks for
            // the selected day's details.
            apiClient.sendRequest(requestBody, "RosterV2/GetAdminRoster", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(final String response) {
                    // Without an activity the response is dropped and needsReload makes the next
                    // onCreateView build everything again.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                needsReload = false;

                                calendarGrid.setVisibility(View.VISIBLE);

                                // Parsing just the year gives midnight at the start of that year
                                // in the default time zone.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
                                // 365, 366 and 364 days of 86,400,000 ms each.
                                final long yearMillis = 31536000000L;
                                final long leapYearMillis = 31622400000L;
                                final long shortYearMillis = 31449600000L;
                                long yearStart = 0;

                                try {

                                    Calendar calendarTime = Calendar.getInstance(Locale.getDefault());

                                    // yearStart is the start of the device's current year, not of
                                    // the shown year.
                                    yearStart = sdf.parse(String.valueOf(calendarTime.get(Calendar.YEAR))).getTime();

                                    // minDate is the start of the year before: 366 days back when
                                    // that year is divisible by 4, otherwise 365.
                                    if(((calendarTime.get(Calendar.YEAR) - 1 )%4) == 0){
                                        minDate = (yearStart - leapYearMillis);

                                    }else{
                                        minDate = (yearStart - yearMillis);
                                    }

                                    // maxDate is 31 December of Y+1: the length of Y plus the
                                    // length of Y+1 less one day, where a year divisible by 4
                                    // counts as 366 days.
                                    if((calendarTime.get(Calendar.YEAR)%4) == 0){


                                        maxDate = (yearStart + leapYearMillis + shortYearMillis);
                                    }else if(((calendarTime.get(Calendar.YEAR) + 1)%4) == 0){

                                        maxDate = (yearStart + yearMillis + yearMillis);
                                    }else{


                                        maxDate = (yearStart + yearMillis + shortYearMillis);
                                    }

                                    // Builds "year-MM" for the shown month; month 3 becomes "Y-03"
                                    // so it can match formatMillis.
                                    String year = String.valueOf(rosterYear);
                                    String month = String.valueOf(rosterMonth);
                                    String yearMonth;

                                    if(month.length() < 2){
                                        yearMonth = year + "-0" + month;
                                    }else{
                                        yearMonth = year + "-" + month;
                                    }

                                    // The previous arrow hides on the first month of the range and
                                    // the next arrow on the last.
                                    if(yearMonth.equalsIgnoreCase(formatMillis(minDate, "yyyy-MM"))){
                                        imgPrev.setVisibility(View.INVISIBLE);
                                    }else{
                                        imgPrev.setVisibility(View.VISIBLE);
                                    }

                                    if(yearMonth.equalsIgnoreCase(formatMillis(maxDate, "yyyy-MM"))){
                                        imgNext.setVisibility(View.INVISIBLE);
                                    }else{
                                        imgNext.setVisibility(View.VISIBLE);
                                    }

                                } catch (ParseException e) {

                                    e.getLocalizedMessage();

                                }


                                showLoading(false);


                                try {

                                    JSONArray jArr = new JSONArray(response);


                                    // Replaced by a new list, so a month with no days leaves it
                                    // empty.
                                    rosterDays = new ArrayList<>();

                                    for (int j = 0; j < jArr.getJSONArray(0).length(); j++) {
                                        // Data
                                        RosterDay roster = new RosterDay();

                                        JSONObject jObj = jArr.getJSONArray(0).getJSONObject(j);

                                        roster.date = jObj.getString("Date");
                                        roster.todayName = jObj.getString("TodayName");

                                        // A day counts as today when its date string is exactly
                                        // the stored server date.
                                        if(jObj.getString("Date").equalsIgnoreCase(prefs.getString("currentserverdate", ""))){
                                            roster.isToday = true;
                                        }else{
                                            roster.isToday = false;
                                        }

                                        // The day-type flags come from the server; showDay ranks
                                        // holiday above rest day above off day.
                                        roster.isAfterToday = jObj.getBoolean("isAfterToday");
                                        roster.isHoliday = jObj.getBoolean("isHoliday");
                                        roster.isRestDay = jObj.getBoolean("isRestday");
                                        roster.isOffDay = jObj.getBoolean("isOffday");

                                        roster.total = jObj.getInt("Total");

                                        // Adding at index j to a new list appends in response
                                        // order.
                                        rosterDays.add(j, roster);
                                    }

                                    // Picks the day whose details to load: today by server date
                                    // when none is chosen, otherwise the chosen day.
                                    if(rosterDays.size() > 0) {

                                        if(selectedDay.isEmpty()) {
                                            SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd");

                                            try {
                                                String serverDate = prefs.getString("currentserverdate", "");
                                                Date dateObj = fm.parse(serverDate);
                                                // "d" gives the unpadded day, matching how
                                                // selectedDay is stored elsewhere.
                                                SimpleDateFormat preFormat = new SimpleDateFormat("d");

                                                selectedDay = preFormat.format(dateObj);

                                                SimpleDateFormat toSendDate = new SimpleDateFormat("yyyy-MM-dd");

                                                String todayDate = toSendDate.format(dateObj);

                                                loadRosterDetails(todayDate);
                                            } catch (ParseException e) {
                                                e.getLocalizedMessage();
                                            }

                                        }else{
                                            // Unpadded, for example "Y-3-7"; loadRosterDetails
                                            // turns it into "Y-03-07".
                                            loadRosterDetails(rosterYear + "-" + rosterMonth + "-" + selectedDay);
                                        }



                                    }else{
                                        // An empty date fails to parse and is found in no day, so
                                        // showDay hides the day panels.
                                        loadRosterDetails("");
                                    }

                                } catch (JSONException e) {
                                    e.getMessage();
                                }


                            }
                        });
                    }else{
                        needsReload = true;
                    }
                }

                @Override
                public void onCancel() {
                    showLoading(false);

                }

                @Override
                public void onError(String errorCode) {
                    showLoading(false);
                    showError(errorCode, "RosterV2/GetAdminRoster");

                }
            });

        } catch (JSONException e) {
            e.getLocalizedMessage();
        }

    }

    /**
     * Loads shift, staff and travel details for one day, then shows it. Requests only when the
     * date is a day of rosterDays; otherwise it shows the day right away with the data already
     * held.
     */
    private void loadRosterDetails(String selectedDate) {

        showLoading(true);

        boolean dateFound = false;

        // Normalizes the date by parsing and formatting: "Y-3-7" becomes "Y-03-07". A date that
        // fails to parse stays as it was.
        try {
            SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd");

            Date dateObj = fm.parse(selectedDate);
            SimpleDateFormat preFormat = new SimpleDateFormat("yyyy-MM-dd");

            selectedDate = preFormat.format(dateObj);
        } catch (ParseException e) {
            e.getMessage();
        }

        // The date must match a day of the month loaded last.
        for(int i = 0; i < rosterDays.size(); i++){

            if(selectedDate.equals(rosterDays.get(i).date)){
                dateFound = true;
                break;
            }
        }

        final String date = String.valueOf(dateFound);

        if(dateFound) {

            JSONObject jSon = new JSONObject();

            ClockingHelper helper = new ClockingHelper(getActivity());

            String allDivIds = "";

            // The stored value must be an integer string; "1" is used when nothing is stored. With
            // "0", full division rights are sent and the division list stays empty.
            int newStructure = Integer.parseInt(prefs.getString("IsNewStructure", "1"));

            if(newStructure == 0) {
                isFullDivisionRight = true;
            }else{
                // With a system role, the division ids built in loadSettings are sent; otherwise
                // an empty string goes.
                if(prefs.getBoolean("issystemrole", false)) {
                    allDivIds = divisionIds;
                }
            }

            try {
                jSon.put("Username", username);
                jSon.put("MD5Password", md5Password);
                jSon.put("DateSelect", selectedDate);
                // Sent as a JSON boolean.
                jSon.put("IsFullDivisionRight", isFullDivisionRight);
                jSon.put("ArrDivisionID", allDivIds);

                String requestBody = jSon.toString();

                String sb = requestBody.toString();

                if(sb.length()>4000){
                    String logg = "sb.length = " + sb.length();
                    int chunkCount = sb.length() / 4000;     // integer division
                    for (int x = 0; x <= chunkCount; x++) {
                        int max = 4000 * (x + 1);
                        if (max >= sb.length()) {
                            sb.substring(4000 * x);
                        } else {
                            sb.substring(4000 * x, max);
                        }
                    }
                }else{

                    sb.toString();

                }

                apiClient.sendRequest(requestBody, "RosterV2/GetAdminRosterDetails", new ServerConnector.ResponseListener() {

                    @Override
                    public void onResponse(final String response) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Hidden before parsing, so a JSON error below leaves no
                                    // indicator showing.
                                    showLoading(false);

                                    try {
                                        JSONArray jArr = new JSONArray(response);

                                        // Element 0 of the response holds one object per day.
                                        for (int j = 0; j < jArr.getJSONArray(0).length(); j++) {

                                            // scheduleEntries is reused for every day, so it is
                                            // emptied before the day's shifts are added.
                                            if(!scheduleEntries.isEmpty()){
                                                scheduleEntries.clear();
                                            }

                                            RosterDay roster = new RosterDay();

                                            JSONObject jObj = jArr.getJSONArray(0).getJSONObject(j);

                                            // The server sends the text "null" for a day without
                                            // shifts; that day keeps a null date and shiftCount.
                                            if (!jObj.getString("ScheduleDetails").equalsIgnoreCase("null")) {

                                                JSONArray jArrRosterDay = jObj.getJSONArray("ScheduleDetails");

                                                roster.date = jObj.getString("Date");
                                                // Stored as text; showDay compares it with "0".
                                                roster.shiftCount = String.valueOf(jArrRosterDay.length());

                                                for(int i = 0; i < jArrRosterDay.length(); i++) {

                                                    RosterDay shiftEntry = new RosterDay();

                                                    JSONObject jObjSche = jArrRosterDay.getJSONObject(i);

                                                    shiftEntry.scheduleNo = jObjSche.getString("ScheNo");
                                                    shiftEntry.scheduleDesc = jObjSche.getString("ScheDesc");
                                                    shiftEntry.type = jObjSche.getString("ScheType");

                                                    shiftEntry.inTime = jObjSche.getString("In");
                                                    shiftEntry.outTime = jObjSche.getString("Out");
                                                    shiftEntry.break1Start = jObjSche.getString("In1");
                                                    shiftEntry.break1End = jObjSche.getString("Out1");
                                                    shiftEntry.break2Start = jObjSche.getString("In2");
                                                    shiftEntry.break2End = jObjSche.getString("Out2");
                                                    shiftEntry.break3Start = jObjSche.getString("In3");
                                                    shiftEntry.break3End = jObjSche.getString("Out3");
                                                    shiftEntry.break4Start = jObjSche.getString("In4");
                                                    shiftEntry.break4End = jObjSche.getString("Out4");
                                                    shiftEntry.break5Start = jObjSche.getString("In5");
                                                    shiftEntry.break5End = jObjSche.getString("Out5");

                                                    shiftEntry.overtimeStart = jObjSche.getString("InOT");
                                                    shiftEntry.overtimeEnd = jObjSche.getString("OutOT");

                                                    // Like in loadAttendance: types "0" and "1" read
                                                    // both DiffOT bounds, other types only DiffOTTo.
                                                    if(!shiftEntry.type.equalsIgnoreCase("0") && !shiftEntry.type.equalsIgnoreCase("1")){
                                                        shiftEntry.diffOtTo = jObjSche.getString("DiffOTTo");
                                                    }else{
                                                        shiftEntry.diffOtFrom = jObjSche.getString("DiffOTFrom");
                                                        shiftEntry.diffOtTo = jObjSche.getString("DiffOTTo");
                                                    }

                                                    jObjSche.getString("Break1_Flexi");
                                                    jObjSche.getString("Break2_Flexi");
                                                    jObjSche.getString("Break3_Flexi");
                                                    jObjSche.getString("Break4_Flexi");
                                                    jObjSche.getString("Break5_Flexi");

                                                    // Per-break used flags, followed by the flexi work
                                                    // and maximum overtime values.
                                                    shiftEntry.break1Enabled = jObjSche.getString("Break1_Used");
                                                    shiftEntry.break2Enabled = jObjSche.getString("Break2_Used");
                                                    shiftEntry.break3Enabled = jObjSche.getString("Break3_Used");
                                                    shiftEntry.break4Enabled = jObjSche.getString("Break4_Used");
                                                    shiftEntry.break5Enabled = jObjSche.getString("Break5_Used");
                                                    shiftEntry.flexiOvertimeHours = jObjSche.getString("FlexiWork");
                                                    shiftEntry.overtimeHours = jObjSche.getString("MaxOT");

                                                    jObjSche.getString("In_Title");
                                                    jObjSche.getString("Out_Title");
                                                    shiftEntry.break1Label = jObjSche.getString("Break1_Title");
                                                    shiftEntry.break2Label = jObjSche.getString("Break2_Title");
                                                    shiftEntry.break3Label = jObjSche.getString("Break3_Title");
                                                    shiftEntry.break4Label = jObjSche.getString("Break4_Title");
                                                    shiftEntry.break5Label = jObjSche.getString("Break5_Title");
                                                    jObjSche.getString("OT_Title");

                                                    // ScheduleList maps each schedule number to its
                                                    // users. A missing key throws JSONException, which
                                                    // ends parsing of the whole response in the catch
                                                    // below.
                                                    JSONObject jObjScheduleList = jObj.getJSONObject("ScheduleList");
                                                    JSONArray jArrScheduleUser = jObjScheduleList.getJSONArray(shiftEntry.scheduleNo);

                                                    // Stored as text for the adapter.
                                                    shiftEntry.userCount = String.valueOf(jArrScheduleUser.length());

                                                    // A new user list for each shift.
                                                    scheduleUsers = new ArrayList<>();

                                                    if (jArrScheduleUser.length() != 0) {

                                                        if (!scheduleUsers.isEmpty()) {
                                                            scheduleUsers.clear();
                                                        }

                                                        scheduleUsers = new ArrayList<>();

                                                        for (int n = 0; n < jArrScheduleUser.length(); n++) {

                                                            JSONObject jObjScheduleUser = jArrScheduleUser.getJSONObject(n);

                                                            RosterDay shiftUser = new RosterDay();

                                                            shiftUser.employeeId = jObjScheduleUser.getString("Employee_ID");
                                                            // The text "null" becomes an empty employee id.
                                                            if (shiftUser.employeeId.equals("null")) {
                                                                shiftUser.employeeId = "";
                                                            }

                                                            shiftUser.userId = jObjScheduleUser.getString("User_ID");

                                                            shiftUser.uid = jObjScheduleUser.getString("UID");
                                                            shiftUser.name = jObjScheduleUser.getString("Name");
                                                            shiftUser.division = jObjScheduleUser.getString("Division");
                                                            shiftUser.gender = jObjScheduleUser.getString("Gender");

                                                            // An empty or "null" photo becomes "", which makes
                                                            // the user-list tap keep the default photo.
                                                            if (!jObjScheduleUser.getString("Photo").isEmpty() && !jObjScheduleUser.getString("Photo").equalsIgnoreCase("null")) {
                                                                shiftUser.photo = jObjScheduleUser.getString("Photo");
                                                            } else {
                                                                shiftUser.photo = "";
                                                            }

                                                            scheduleUsers.add(n, shiftUser);
                                                        }
                                                    }

                                                    // Users are copied into usersJson only when there
                                                    // are any; otherwise usersJson is not set.
                                                    if (scheduleUsers.size() > 0) {
                                                        Gson gson = new Gson();
                                                        shiftEntry.usersJson = gson.toJson(scheduleUsers);
                                                    }

                                                    // Adding at index i to a list emptied for this day
                                                    // appends in shift order.
                                                    scheduleEntries.add(i, shiftEntry);
                                                }

                                            }

                                            // Rebuilt for each day, so after the loop it holds the
                                            // travel records of the last day in the response.
                                            travelList = new ArrayList<>();

                                            if (jObj.has("TravelList")) {

                                                JSONArray travelArr = jObj.getJSONArray("TravelList");

                                                for (int m = 0; m < travelArr.length(); m++) {

                                                    JSONObject travelObj = travelArr.getJSONObject(m);

                                                    RecordData2 travelledModel = new RecordData2();

                                                    // Each record takes the day's date; showTravelled
                                                    // uses the first record's date for its header.
                                                    travelledModel.setDate(jObj.getString("Date"));

                                                    travelledModel.setUserId(travelObj.getLong("UserId"));
                                                    travelledModel.setName(travelObj.getString("Name"));
                                                    travelledModel.setEmployeeId(travelObj.getString("EmployeeId"));

                                                    travelledModel.setFromAddress(travelObj.getString("FromAddress"));
                                                    travelledModel.setToAddress(travelObj.getString("ToAddress"));
                                                    travelledModel.setFromLatitude(travelObj.getString("FromXlatitude"));
                                                    travelledModel.setFromLongitude(travelObj.getString("FromYlongitude"));
                                                    travelledModel.setToLatitude(travelObj.getString("ToXlatitude"));
                                                    travelledModel.setToLongitude(travelObj.getString("ToYlongitude"));

                                                    travelledModel.setDateFrom(travelObj.getString("DateFrom"));
                                                    travelledModel.setDateTo(travelObj.getString("DateTo"));

                                                    travelList.add(travelledModel);
                                                }
                                            }

                                            // Label plus a small count, for example "(2)" when two
                                            // staff travelled.
                                            tvStaffTravelled.setText(Html.fromHtml(staffTravelledLabel + " <small>(" + travelList.size() + ")</small>"));

                                            // The day's shifts are copied into shiftsJson before
                                            // scheduleEntries is cleared for the next day.
                                            if (scheduleEntries.size() > 0) {
                                                Gson gson = new Gson();
                                                roster.shiftsJson = gson.toJson(scheduleEntries);
                                            }

                                            // rosterDayDetails is not cleared between requests, so
                                            // inserting at j puts new entries ahead of older ones.
                                            // showDay takes the first entry whose date matches.
                                            rosterDayDetails.add(j, roster);
                                        }

                                        // With no day chosen, today comes from the device clock
                                        // here, while loadRoster used the stored server date.
                                        if (rosterDays.size() > 0) {
                                            if (selectedDay.isEmpty()) {
                                                selectedDay = new SimpleDateFormat("d").format(Calendar.getInstance().getTime());
                                                showDay(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()), false);
                                            } else {
                                                // Unpadded date; showDay normalizes it before the
                                                // lookup.
                                                showDay(rosterYear + "-" + rosterMonth + "-" + selectedDay, false);
                                            }
                                        }else{
                                            // No days: showDay gets an empty date and hides the
                                            // day panels.
                                            showDay("", false);
                                        }

                                    } catch (JSONException e) {
                                        e.getMessage();
                                    }
                                }


                            });
                        }else{
                            // Same deferral as in loadRoster: the next onCreateView builds
                            // everything again.
                            needsReload = true;
                        }
                    }

                    @Override
                    public void onCancel() {
                        showLoading(false);

                    }

                    @Override
                    public void onError(String errorCode) {
                        // Retry reruns loadRoster, which reloads the month before this day.
                        showLoading(false);
                        showError(errorCode, "RosterV2/GetAdminRoster");

                    }
                });

            } catch (JSONException e) {
                e.getLocalizedMessage();
            }

        }else{
            showLoading(false);
            showDay(rosterYear + "-" + rosterMonth + "-" + selectedDay, false);
        }

    }

    /**
     * Redraws the calendar and fills the day summary: note colour and text, the shift list, the
     * attendance and travel entries, and the day-dependent fields afterToday, selectedDate and
     * displayDate. The reload flag is passed to CalendarAdapter unchanged.
     */
    private void showDay(String date, boolean reload) {

        int index = 0;

        // Ends the app-language locale that the month picker may have set.
        Locale.setDefault(new Locale("en"));

        // Same normalization as in loadRosterDetails; a date that fails to parse stays unchanged.
        try {
            SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd");

            Date dateObj = fm.parse(date);
            SimpleDateFormat preFormat = new SimpleDateFormat("yyyy-MM-dd");

            date = preFormat.format(dateObj);
        } catch (ParseException e) {
            e.getMessage();
        }

        // The grid is redrawn before the lookup, so it updates even when the date is not found.
        refreshCalendar(rosterMonth, rosterYear, reload);

        boolean dateFound = false;

        // index is the position of the date in rosterDays; it stays 0 when the date is not found,
        // and then it is not used.
        for(int i = 0; i < rosterDays.size(); i++){

            if(date.equals(rosterDays.get(i).date)){
                dateFound = true;
                index = i;
                break;
            }
        }

        final String message = String.valueOf(dateFound);

        if(dateFound){


            RosterDay rosterDay = rosterDays.get(index);

            // Normal working day without holiday, rest day or off day
            boolean isEmptyEntries = false;

            int i = 0;

            // Looks for the detail entry of the same date. When none matches, entry 0 is used.
            for(i = 0; i < rosterDayDetails.size();i++){

                if(date.equals(rosterDayDetails.get(i).date)){
                    break;
                }
            }

            if(i >= rosterDayDetails.size()){
                i = 0;
            }

            final RosterDay rosterDayDetailByDate = rosterDayDetails.get(i);

            // Shift Header
            shiftTypeLayout.setVisibility(View.VISIBLE);
            noteLayout.setVisibility(View.VISIBLE);

            // Holiday wins over rest day, which wins over off day; only a day with none of the
            // three goes on to show its shifts.
            if(rosterDay.isHoliday){
            // Holiday
                ivNote.setVisibility(View.GONE);

                // Recolours the shared rounded background; its colour reflects only the most
                // recent day shown.
                noteBackground = (GradientDrawable)noteLayout.getBackground();
                noteBackground.setColor(getActivity().getResources().getColor(R.color.roster_holiday));
                tvNote.setText(rosterDay.todayName);
                tvNote.setTextColor(context.getResources().getColor(R.color.text_light));
            }else{

                ivNote.setVisibility(View.GONE);

                if (rosterDay.isRestDay){
                    noteBackground = (GradientDrawable)noteLayout.getBackground();
                    noteBackground.setColor(getActivity().getResources().getColor(R.color.roster_restday));
                    // The rest-day and off-day texts come from labels saved by loadAttendance; the
                    // text is empty while none has been saved.
                    tvNote.setText(prefs.getString("company_restday", ""));
                    tvNote.setTextColor(Color.parseColor("#6a6667"));
                }else{
                    if (rosterDay.isOffDay){
                        noteBackground = (GradientDrawable)noteLayout.getBackground();
                        noteBackground.setColor(getActivity().getResources().getColor(R.color.roster_offday));
                        tvNote.setText(prefs.getString("company_offday", ""));
                        tvNote.setTextColor(Color.parseColor("#6a6667"));
                    }else{
                        isEmptyEntries = true;
                    }
                }

            }

            if(isEmptyEntries) {
                // Only ordinary working days make the note tappable.
                noteLayout.setClickable(true);
                // Total > 0 Roster / Shift
                if (rosterDay.total > 0){
                    // shiftCount is null when the detail entry had no shifts; the whole shift
                    // header is then hidden.
                    if (rosterDayDetailByDate.shiftCount != null) {
                        if(!rosterDayDetailByDate.shiftCount.equalsIgnoreCase("0")) {
                            ivNote.setVisibility(View.VISIBLE);

                            noteDetailsLayout.setVisibility(View.VISIBLE);

                            Gson json = new Gson();

                            Type stringStringMap = new TypeToken<List<RosterDay>>() {
                            }.getType();

                            // The day's shift snapshot stored by loadRosterDetails is read back as
                            // a list.
                            List<RosterDay> tempList = json.fromJson(rosterDayDetailByDate.shiftsJson, stringStringMap);

                            String remarks = "";

                            // Shifts are bulleted and joined with <br>, with no break after the
                            // last one. Two shifts give "&#149; n1 - d1<br>&#149; n2 - d2". In RTL
                            // the description comes first and the bullet goes at the end.
                            for (int c = 0; c < tempList.size(); c++) {
                                if (isRtl){
                                    remarks += tempList.get(c).scheduleDesc + " - " + tempList.get(c).scheduleNo + " &#149;";
                                }else{
                                    remarks += "&#149; " + tempList.get(c).scheduleNo + " - " + tempList.get(c).scheduleDesc;
                                }

                                if(tempList.size() != 1){

                                    if(c == (tempList.size()-1)){
                                    }else{
                                        remarks += "<br>";
                                    }
                                }

                            }

                            // The HTML is rendered, so the bullet entity and the line breaks
                            // display as such.
                            tvNoteDetails.setText(Html.fromHtml(remarks));
                        }else{
                            ivNote.setVisibility(View.GONE);
                            noteDetailsLayout.setVisibility(View.GONE);
                        }

                       noteBackground = (GradientDrawable)noteLayout.getBackground();
                       noteBackground.setColor(getActivity().getResources().getColor(R.color.roster_plain));
                       // For example "Working shifts (3)", with the count in small type.
                       tvNote.setText(Html.fromHtml(workingShiftsLabel +" <small>("+rosterDayDetailByDate.shiftCount+")</small>"));
                       tvNote.setTextColor(Color.parseColor("#6a6667"));


                        // Both the note and its details open the schedule panel, but only when the
                        // day has at least one shift.
                        noteLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if(!rosterDayDetailByDate.shiftCount.equalsIgnoreCase("0")) {
                                    showNoteDetails(rosterDayDetailByDate);
                                }
                            }
                        });

                        noteDetailsLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if(!rosterDayDetailByDate.shiftCount.equalsIgnoreCase("0")) {
                                    showNoteDetails(rosterDayDetailByDate);
                                }
                            }
                        });

                    } else {
                        // A working day with a null shift count hides the shift header.
                        shiftTypeLayout.setVisibility(View.GONE);
                    }
                } else {
                    // A working day whose total is 0 hides the shift header.
                    shiftTypeLayout.setVisibility(View.GONE);
                }
            }else{
                // Holidays, rest days and off days show only the note, without details.
                noteLayout.setClickable(false);
                noteDetailsLayout.setVisibility(View.GONE);
            }

            RosterDay rosterDay2 = rosterDays.get(index);
            String message2 = String.valueOf(rosterDay2.isAfterToday);

            // Stored for the user-list tap and showUserList, which both depend on whether the day
            // is in the future.
            afterToday = rosterDay2.isAfterToday;

            // Future days show no row highlight, matching the disabled user-list tap.
            if(afterToday){
                userListView.setSelector(android.R.color.transparent);
            }else{
                userListView.setSelector(new ColorDrawable(context.getResources().getColor(R.color.rosterlistselector)));
            }


            // Read later by the user-list tap and the attendance shortcut.
            selectedDate = date;

            displayDate = dateUtils.getSlashDate(date, "yyyy-MM-dd", true);
            String test = String.valueOf(displayDate);

            // The attendance entry appears only for days up to today.
            if(!afterToday) {
                attnLayout.setVisibility(View.VISIBLE);
            }else{
                attnLayout.setVisibility(View.GONE);
            }

            // travelList comes from the last details response parsed.
            if(travelList.size() > 0){
                travelledLayout.setVisibility(View.VISIBLE);
            }else{
                travelledLayout.setVisibility(View.GONE);
            }

        }else{

            // For a date outside the loaded month, every day panel is hidden.
            shiftTypeLayout.setVisibility(View.GONE);
            noteLayout.setVisibility(View.GONE);
            noteDetailsLayout.setVisibility(View.GONE);
            attnLayout.setVisibility(View.GONE);
            travelledLayout.setVisibility(View.GONE);
        }

    }

    /**
     * month is 1-based here and rosterMonth is always passed in. The day of month is set to 1, so
     * the month labels drawn by setupMonthPicker follow the given month.
     */
    private void refreshCalendar(int month, int year, boolean reload) {

        // Set full calendar
        calendarAdapter = new CalendarAdapter(context, month, year, rosterDays, dateUtils.getWeekStartIndex(0), reload);

        // calendar uses 0-based months, hence month-1.
        calendar.set(year,month-1, 1);

        // Recomputes the neighbour-month labels for the month just set.
        setupMonthPicker();

        // Highlights the day held in selectedDay.
        calendarAdapter.setSelectedDate(selectedDay);
        calendarGrid.setAdapter(calendarAdapter);
        calendarAdapter.notifyDataSetChanged();

    }

    /**
     * Shows or hides the spinning indicator.
     */
    private void showLoading(boolean loading) {

        if(loading){
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
        }else{
            loadingIndicator.setVisibility(View.GONE);
            loadingIndicator.hide();
        }

    }

    /**
     * Opens the schedule panel for one day with its shifts, reading the JSON snapshot stored by
     * loadRosterDetails. The menu icon turns into a back icon, so handleBack can close the panel
     * again.
     */
    private void showNoteDetails(RosterDay rosterDayDetailByDate) {

        ((MainActivity)getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_back);

        calendarLayout.setVisibility(View.GONE);
        travelledListLayout.setVisibility(View.GONE);
        scheduleLayout.setVisibility(View.VISIBLE);

        // Header shows the day in slash form; showUserList copies this header text.
        tvHeaderSchedule.setText(dateUtils.getSlashDate(rosterDayDetailByDate.date, "yyyy-MM-dd", true));

        Gson json = new Gson();
        Type stringStringMap = new TypeToken<List<RosterDay>>(){}.getType();

        List<RosterDay> tempList = json.fromJson(rosterDayDetailByDate.shiftsJson, stringStringMap);

        // RosterOverviewAdapter2 draws one row per shift.
        scheduleAdapter = new RosterOverviewAdapter2(getActivity(), tempList);
        scheduleRecycler.setAdapter(scheduleAdapter);
        scheduleAdapter.notifyDataSetChanged();


    }

    /**
     * Opens the list of staff who travelled on the shown day. Nothing happens for an empty list.
     */
    private void showTravelled(final List<RecordData2> travelledList){

        if(travelledList.size() > 0) {

            ((MainActivity) getActivity()).contentTitleView.setText(langPrefs.getString("staff_travelled", getResources().getString(R.string.staffTravelled)));
            ((MainActivity) getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_back);

            calendarLayout.setVisibility(View.GONE);
            scheduleLayout.setVisibility(View.GONE);
            travelledListLayout.setVisibility(View.VISIBLE);

            // Every record of the list carries the same day, so the first record's date serves as
            // the header.
            String dateStr = travelledList.get(0).getDate();

            tvTravelledHeader.setText(dateUtils.getSlashDate(dateStr, "yyyy-MM-dd", true));

            travelledAdapter = new TravelAdapter(getActivity(), travelledList);
            travelledListView.setAdapter(travelledAdapter);
            travelledAdapter.notifyDataSetChanged();

        }

    }

    /**
     * Closes the innermost open panel one level at a time; only when none is open does the
     * activity's default back handling run.
     */
    public void handleBack() {

        // Schedule panel goes back to the calendar and restores the menu icon.
        if (scheduleLayout.getVisibility() == View.VISIBLE) {

            scheduleLayout.setVisibility(View.GONE);
            calendarLayout.setVisibility(View.VISIBLE);

            ((MainActivity) getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_menu);

        } else if (userLayout.getVisibility() == View.VISIBLE) {

            // In the user panel: while the user list is showing, back returns to the schedule;
            // while attendance or its empty message is showing, back returns to the user list.
            if (attnListView.getVisibility() != View.VISIBLE && emptyListLayout.getVisibility() != View.VISIBLE) {
                userLayout.setVisibility(View.GONE);
                scheduleLayout.setVisibility(View.VISIBLE);
            } else {
                // Restores the user-list headers and list that loadAttendance hid.
                headerUserLayout.setVisibility(View.VISIBLE);
                subheaderUserLayout.setVisibility(View.VISIBLE);
                headerUsernameLayout.setVisibility(View.GONE);
                attnListView.setVisibility(View.GONE);
                userListView.setVisibility(View.VISIBLE);
            }

            // The empty message is hidden in both branches, and the back icon stays since a panel
            // is still open.
            emptyListLayout.setVisibility(View.GONE);

            ((MainActivity) getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_back);

        } else if (travelledListLayout.getVisibility() == View.VISIBLE) {

            // Travel panel goes back to the calendar and restores the roster title and the menu
            // icon.
            travelledListLayout.setVisibility(View.GONE);
            calendarLayout.setVisibility(View.VISIBLE);

            ((MainActivity) getActivity()).contentTitleView.setText(langPrefs.getString("roster", getResources().getString(R.string.roster)));
            ((MainActivity) getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_menu);

        } else {

            ((MainActivity) getActivity()).defaultBackPressed();

        }

    }

    /**
     * Steps back one month; month 1 wraps to 12 of the previous year.
     */
    protected void showPreviousMonth() {

        if (rosterMonth <= 1) {

            rosterMonth = 12;
            rosterYear--;

        } else {

            rosterMonth--;

        }


        // The label changes at once; the grid and arrows change when the response arrives.
        tvMonth.setText(dateUtils.localizeName(String.valueOf(rosterMonth)) + " " + String.valueOf(rosterYear));

        loadRoster();

    }


    /**
     * Steps forward one month; month 12 wraps to 1 of the next year.
     */
    protected void showNextMonth() {

        if (rosterMonth > 11) {

            rosterMonth = 1;
            rosterYear++;

        } else {

            rosterMonth++;

        }

        // calendar still holds the month shown before, and setupMonthPicker recomputes this value
        // when the response redraws the grid.
        nextMonthIndex = calendar.get(Calendar.MONTH) + 2;
        if (nextMonthIndex ==  13){
            nextMonthIndex = 1;
        }

        tvMonth.setText(dateUtils.localizeName(String.valueOf(rosterMonth)) + " " + String.valueOf(rosterYear));

        loadRoster();

    }

    /**
     * Builds the view on the first call or after a deferred response; otherwise it returns the
     * kept view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // The kept rootView is reused unless a response arrived while the fragment had no
        // activity.
        if (rootView != null && !needsReload) {

            // Detaches the kept view from its old parent; a view that still has a parent cannot be
            // added to a new container.
            onDestroyView();

        } else {
            // initContext inflates with these two.
            this.inflater = inflater;
            this.container = container;

            setupView();

        }

        // Keep the back icon while a detail panel is open
        if(scheduleLayout.getVisibility() == View.VISIBLE || userLayout.getVisibility() == View.VISIBLE
                || travelledListLayout.getVisibility() == View.VISIBLE){

            ((MainActivity)getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_back);

        }

        // The same rootView object is returned on every call after the first.
        return rootView;

    }


    /**
     * Detaches rootView from its parent so the kept view can be attached again later.
     */
    @Override
    public void onDestroyView() {

        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        super.onDestroyView();
    }

    /**
     * Opens the user panel for one shift. The header is HTML, and usersJson is the JSON user list
     * stored for that shift. Builds userList with the signed-in user first and hands afterToday to
     * the adapter.
     */
    public void showUserList(String header, String usersJson) {

        String message3 = String.valueOf(afterToday);

        // Hides the schedule panel and shows the user panel in its place.
        scheduleLayout.setVisibility(View.GONE);
        userLayout.setVisibility(View.VISIBLE);

        // The day header is copied from the schedule panel that was open.
        tvHeaderUser.setText(tvHeaderSchedule.getText());
        tvSubheaderUser.setText(Html.fromHtml(header));

        Gson json = new Gson();
        Type stringStringMap = new TypeToken<List<RosterDay>>(){}.getType();

        List<RosterDay> listUser = new ArrayList<>();

        // Read back into RosterDay objects.
        listUser = json.fromJson(usersJson, stringStringMap);

        List<RosterDay> listUser2 = new ArrayList<>();

        for(int i=0; i< listUser.size(); i++){

            String test1 = listUser.get(i).name;
            String test2 = listUser.get(i).userId;
            String test3 = prefs.getString("userid", "123");

            String test = test1 + " | " + test2 + " | " + test3;

            // The signed-in user is listed first
            if(listUser.get(i).userId.equals(prefs.getString("userid", "123"))){
                // The comparison uses "123" when no user id is stored. If several rows match, each
                // is put at the front, so the last match comes first.
                listUser2.add(0, listUser.get(i));
            }else{
                listUser2.add(listUser.get(i));
            }

        }

        // The tap handler indexes this list by position, so it must stay the list given to the
        // adapter.
        userList = listUser2;

        // The adapter receives afterToday, so it can draw future days differently.
        RosterOverviewAdapter userAdapter = new RosterOverviewAdapter(context, userList, isRtl, afterToday);

        userListView.setAdapter(userAdapter);

    }

}
