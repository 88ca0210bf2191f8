package com.pelvedor.timetecandroid.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import app.adapter.UserCheckAdapter;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.OrganizationTreeLoader;
import com.pelvedor.timetecandroid.object.FiveFieldEntry;
import com.pelvedor.timetecandroid.object.StaffItem;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import orgtree.OrgNode;

/**
 * Fragment for the clocking-monitor filters: organization tree, user selection, a single date and
 * a time range. Each picker dialog writes its result back into the labels that the validity checks
 * read.
 */
public class ClockingMonitorFragment extends Fragment
        implements UserCheckAdapter.OnCheckListener {

    private Context context;
    private ViewGroup listContainer;
    private SharedPreferences defaultPrefs;
    private SharedPreferences loginPrefs;
    private LocalizedDateFormatter appSettings;

    // ── Organization tree ─────────────────────────────────────────────────────
    private OrganizationTreeLoader treeLoader;
    private ArrayList<FiveFieldEntry> orgUnits      = new ArrayList<>();
    private ArrayList<FiveFieldEntry> orgUnitsCache = new ArrayList<>();
    private List<OrgNode> hierarchyNodes            = new ArrayList<>();
    private List<OrgNode> checkedOrgNodes           = new ArrayList<>();
    private ArrayList<String> orgIdList    = new ArrayList<>();

    // ── Org filter flags ──────────────────────────────────────────────────────
    private boolean hasOrgSelection  = false;
    private boolean hasOrgSelection2 = false;
    private boolean hasSelectionChanged = false;
    private boolean allOrgsSelected = false;

    // ── User filter ───────────────────────────────────────────────────────────
    private String allIds     = "";
    private String queryText  = "";
    private String searchKey;
    private String orgId;
    private String allOrgIds;
    private String allOrgNames;
    private String filterText2;
    private String committedQuery = "";
    private String positiveText;
    private String labelText;
    private String messageText;

    private ArrayList<StaffItem> allUsers             = new ArrayList<>();
    private ArrayList<StaffItem> searchResults        = new ArrayList<>();
    private ArrayList<StaffItem> selectedUsers        = new ArrayList<>();
    private ArrayList<StaffItem> availableUsers       = new ArrayList<>();
    private ArrayList<StaffItem> removedUsers         = new ArrayList<>();
    private List<String>         filteredOrgList      = new ArrayList<>();

    private int resultCount  = 0;
    private int selectedCount = 0;
    private int offset        = 0;

    // ── Dates & time ──────────────────────────────────────────────────────────
    private boolean hasTimeFilter = false;
    /**
     * Static, so it is shared by all instances and lasts as long as the process, while the picked
     * year, month and day are instance fields.
     */
    private static boolean dateSelected = false;

    private long currentServerMillis;
    private long lastLoadTime;

    private int firstVisibleIndex;
    private int maxOrgCount;
    private int loadedCount;
    private int displayYear;
    private int pendingRequestId;

    private String displayDay = "";
    private String dialogMessage;
    private String defaultFirstTime;
    private String allDayLabel;
    private Boolean startTimeActive;
    private Boolean endTimeActive;
    private Boolean checkAtSelected;
    private Boolean checkToSelected;

    // ── Views ─────────────────────────────────────────────────────────────────
    private FrameLayout debugView;
    private ScrollView contentScroll;
    private RelativeLayout emptyLayout;
    private EditText descriptionEdit;
    private SearchView searchView;
    private Button leftTabButton;
    private Button rightTabButton;
    private Button clearButton;
    private TextView titleView;
    private TextView allClockFromView;
    private TextView allClockToView;
    private TextView checkAtText;
    private TextView checkToText;
    private TextView tillText;
    private View rootView;
    private CheckBox allClockingCheck;
    private CheckBox checkToCheck;

    private int nameLabel = 0;

    private SubContentActivity activity;

    // ─────────────────────────────────────────────────────────────────────────
    // TIME PICKER — START TIME
    // ─────────────────────────────────────────────────────────────────────────

    private void showStartTimePicker() {
        final AlertDialog dialog = new AlertDialog.Builder(
                getActivity(),
                R.style.DateTimePickerLightBlue).create();

        View view = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_timepicker, null);

        Button positiveBtn = (Button) view.findViewById(R.id.btnPositive);
        Button negativeBtn = (Button) view.findViewById(R.id.btnNegative);
        dialog.setView(view);
        positiveBtn.setText(positiveText);
        negativeBtn.setText(orgId);

        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
        final DateFormat dateFormat = new DateFormat();
        final boolean is24Hour = loginPrefs
                .getString("time", "").equals("true");

        final String serverDateTime = loginPrefs
                .getString("currentserverdatetime", "");
        // The stored value must be at least 19 characters, or substring throws
        // StringIndexOutOfBoundsException. With a layout like yyyy-MM-dd HH:mm:ss, indices 11 to
        // 18 hold HH:mm:ss, so the split gives hour, minute and second, and only the first two are
        // used.
        final String[] serverTime = serverDateTime.substring(11, 19).split(":");
        int currentHour   = Integer.parseInt(serverTime[0].trim());
        int currentMinute = Integer.parseInt(serverTime[1].trim());

        // SDK_INT above 22 means API 23 or later, where setHour and setMinute exist. Older
        // versions need the deprecated setCurrentHour and setCurrentMinute.
        if (Build.VERSION.SDK_INT > 22) {
            // The picker opens at server time only while both labels still show their default
            // texts. Otherwise the start label takes priority, and the end label is used only when
            // it is not the all-day text.
            if (allClockFromView.getText().toString().equalsIgnoreCase(defaultFirstTime) &&
                    allClockToView.getText().toString().equalsIgnoreCase(allDayLabel)) {

                timePicker.setHour(currentHour);
                timePicker.setMinute(currentMinute);

            } else if (is24Hour) {

                String[] currentTime;
                if (startTimeActive) {
                    currentTime = allClockFromView.getText().toString().split(":");
                } else if (endTimeActive &&
                        !allClockToView.getText().toString().equalsIgnoreCase(allDayLabel)) {
                    currentTime = allClockToView.getText().toString().split(":");
                } else {
                    currentTime = serverTime;
                }
                timePicker.setHour(Integer.parseInt(currentTime[0].trim()));
                timePicker.setMinute(Integer.parseInt(currentTime[1].trim()));

            } else {

                try {
                    // A 12-hour label is parsed and then reformatted as 24-hour text because the
                    // picker takes an hour from 0 to 23. For example, "02:30 PM" becomes "14:30",
                    // giving 14 and 30. Both formats use the default Locale, so the AM/PM marker
                    // must match it.
                    SimpleDateFormat time12    = new SimpleDateFormat("hh:mm a");
                    SimpleDateFormat time24    = new SimpleDateFormat("H:mm");
                    Date parsedTime;
                    String[] currentTime;

                    if (startTimeActive) {
                        parsedTime  = time12.parse(allClockFromView.getText().toString());
                        currentTime = time24.format(parsedTime).split(":");
                    } else if (endTimeActive &&
                            !allClockToView.getText().toString().equalsIgnoreCase(allDayLabel)) {
                        parsedTime  = time12.parse(allClockToView.getText().toString());
                        currentTime = time24.format(parsedTime).split(":");
                    } else {
                        currentTime = serverTime;
                    }
                    timePicker.setHour(Integer.parseInt(currentTime[0].trim()));
                    timePicker.setMinute(Integer.parseInt(currentTime[1].trim()));
                } catch (ParseException e) {
                    e.getMessage();
                }
            }

        } else {
            // API < 23: use deprecated setCurrentHour/Minute
            if (allClockFromView.getText().toString().equalsIgnoreCase(defaultFirstTime) &&
                    allClockToView.getText().toString().equalsIgnoreCase(allDayLabel)) {

                timePicker.setCurrentHour(currentHour);
                timePicker.setCurrentMinute(currentMinute);

            } else if (is24Hour) {

                String[] currentTime;
                if (startTimeActive) {
                    currentTime = allClockFromView.getText().toString().split(":");
                } else if (endTimeActive &&
                        !allClockToView.getText().toString().equalsIgnoreCase(allDayLabel)) {
                    currentTime = allClockToView.getText().toString().split(":");
                } else {
                    currentTime = serverTime;
                }
                timePicker.setCurrentHour(Integer.parseInt(currentTime[0].trim()));
                timePicker.setCurrentMinute(Integer.parseInt(currentTime[1].trim()));

            } else {

                try {
                    SimpleDateFormat time12    = new SimpleDateFormat("hh:mm a");
                    SimpleDateFormat time24    = new SimpleDateFormat("H:mm");
                    Date parsedTime2;
                    String[] currentTime;

                    if (startTimeActive) {
                        parsedTime2 = time12.parse(allClockFromView.getText().toString());
                        currentTime = time24.format(parsedTime2).split(":");
                    } else if (endTimeActive &&
                            !allClockToView.getText().toString().equalsIgnoreCase(allDayLabel)) {
                        parsedTime2 = time12.parse(allClockToView.getText().toString());
                        currentTime = time24.format(parsedTime2).split(":");
                    } else {
                        currentTime = serverTime;
                    }
                    timePicker.setCurrentHour(Integer.parseInt(currentTime[0].trim()));
                    timePicker.setCurrentMinute(Integer.parseInt(currentTime[1].trim()));
                } catch (ParseException e) {
                    e.getMessage();
                }
            }
        }

        if (is24Hour) {
            timePicker.setIs24HourView(true);
        } else {
            timePicker.setIs24HourView(false);
        }

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, and the callback runs only when a
                // listener is set.
                dialog.dismiss();
                if (onStartTimeSet != null) {
                    int selectedHour;
                    int selectedMinute;
                    // The getter must match the API level in the same way the setters above do.
                    if (Build.VERSION.SDK_INT > 22) {
                        selectedHour   = timePicker.getHour();
                        selectedMinute = timePicker.getMinute();
                    } else {
                        selectedHour   = timePicker.getCurrentHour();
                        selectedMinute = timePicker.getCurrentMinute();
                    }
                    onStartTimeSet.onTimeSet(timePicker, selectedHour, selectedMinute);
                }
            }
        });

        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancelling also hides debugView. Confirming leaves its visibility to the
                // callback.
                debugView.setVisibility(View.GONE);
            }
        });

        // The show listener is dispatched after show() returns, so this width, taken from the
        // measured picker, is set after the 90% layout below.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                params.copyFrom(window.getAttributes());
                params.width = window.findViewById(R.id.time_picker).getWidth();
                window.setAttributes(params);
            }
        });

        dialog.show();

        // Make the dialog 90% of screen width
        double screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        // The width comes from the system display metrics. For example, 1080 px gives (int) 972.0
        // = 972 px, and the cast drops any fraction.
        dialog.getWindow().setLayout((int) (screenWidth * 0.90), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // CHECK-AT VALIDATION
    // ─────────────────────────────────────────────────────────────────────────

    private boolean isCheckAtValid() {
        // Only when check-to is ticked must the check-at label be non-empty. When it is unticked,
        // the result is always true.
        boolean valid = true;
        if (checkToCheck.isChecked()) {
            if (checkAtText.getText().toString().equalsIgnoreCase("")) {
                valid = false;
            } else {
                valid = true;
            }
        }
        return valid;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // DATE PICKER
    // ─────────────────────────────────────────────────────────────────────────

    private void showDatePicker() {
        // This runs before the bounds below read currentServerMillis and lastLoadTime.
        initDateRange();

        // Changes the process-wide default Locale so the picker follows the app language. Only the
        // two button handlers put it back to "en", and every SimpleDateFormat created without a
        // locale in the meantime uses this language.
        Locale.setDefault(new Locale(appSettings.getLanguageCode()));

        final AlertDialog dialog = new AlertDialog.Builder(
                getActivity(),
                R.style.DateTimePickerLightBlue).create();

        View view = getActivity().getLayoutInflater()
                .inflate(R.layout.new_dialog_datepicker, null);

        Button positiveBtn = (Button) view.findViewById(R.id.btnPositive);
        Button negativeBtn = (Button) view.findViewById(R.id.btnNegative);
        dialog.setView(view);
        positiveBtn.setText(positiveText);
        negativeBtn.setText(orgId);

        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        datePicker.setCalendarViewShown(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setFirstDayOfWeek exists only from API 21.
            datePicker.setFirstDayOfWeek(appSettings.getWeekStartIndex(1));
        }

        // Dates outside currentServerMillis to lastLoadTime cannot be picked.
        datePicker.setMinDate(currentServerMillis);
        datePicker.setMaxDate(lastLoadTime);

        String[] serverDateParts = loginPrefs
                .getString("currentserverdate", "").split("-");

        // dateSelected is static, so once any instance confirms a date, every later opening takes
        // this branch. The year, 0-based month and day come from firstVisibleIndex, maxOrgCount
        // and loadedCount, which are set in the confirm handler below.
        if (dateSelected) {
            datePicker.updateDate(firstVisibleIndex, maxOrgCount, loadedCount);
        } else {
            // The stored server date is split on "-" into year, month and day. The stored month is
            // 1-based and DatePicker months are 0-based, so month 03 becomes index 2. A missing
            // preference splits to one empty part, and parseInt then throws NumberFormatException.
            datePicker.updateDate(
                    Integer.parseInt(serverDateParts[0]),
                    Integer.parseInt(serverDateParts[1]) - 1,
                    Integer.parseInt(serverDateParts[2]));
        }

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Locale.setDefault(new Locale("en"));

                dateSelected    = true;
                int startYear   = datePicker.getYear();
                int startMonth  = datePicker.getMonth();
                int startDay    = datePicker.getDayOfMonth();

                firstVisibleIndex = startYear;
                maxOrgCount       = startMonth;
                loadedCount       = startDay;
                displayYear       = datePicker.getYear();
                // This holds the month 1-based for display, so getMonth() 0 is shown as 1.
                pendingRequestId  = datePicker.getMonth() + 1;
                // The day is not zero-padded, so day 5 is shown as "5" and not "05".
                displayDay        = String.valueOf(datePicker.getDayOfMonth());

                // A format of "0" or a missing preference gives month/day/year, "1" gives
                // day/month/year, and anything else gives year/month/day. Month 3 and day 5 in
                // format "0" give 3/5/yyyy.
                String dateFormat = loginPrefs.getString("date", "0");
                if (dateFormat.equalsIgnoreCase("0")) {
                    // mm/dd/yyyy
                    tillText.setText(String.valueOf(pendingRequestId) + "/"
                            + displayDay + "/" + String.valueOf(displayYear));
                } else if (dateFormat.equalsIgnoreCase("1")) {
                    // dd/mm/yyyy
                    tillText.setText(displayDay + "/" + String.valueOf(pendingRequestId) + "/"
                            + String.valueOf(displayYear));
                } else {
                    // yyyy/mm/dd
                    tillText.setText(String.valueOf(displayYear) + "/"
                            + String.valueOf(pendingRequestId) + "/" + displayDay);
                }

                // This runs after the label is updated, so the submit state reflects the new date.
                updateSubmitButton();
            }
        });

        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Locale.setDefault(new Locale("en"));
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                params.copyFrom(window.getAttributes());
                params.width = window.findViewById(R.id.date_picker).getWidth();
                window.setAttributes(params);
            }
        });

        dialog.show();

        // Make the dialog 90% of screen width
        double screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        dialog.getWindow().setLayout((int) (screenWidth * 0.90), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // TIME PICKER — END TIME / CHECK-AT
    // ─────────────────────────────────────────────────────────────────────────

    private void showEndTimePicker() {
        final AlertDialog dialog = new AlertDialog.Builder(
                getActivity(),
                R.style.DateTimePickerLightBlue).create();

        View view = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_timepicker, null);

        Button positiveBtn = (Button) view.findViewById(R.id.btnPositive);
        Button negativeBtn = (Button) view.findViewById(R.id.btnNegative);
        dialog.setView(view);
        positiveBtn.setText(positiveText);
        negativeBtn.setText(orgId);

        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
        final DateFormat dateFormat = new DateFormat();
        final boolean is24Hour = loginPrefs
                .getString("time", "").equals("true");

        final String serverDateTime = loginPrefs
                .getString("currentserverdatetime", "");
        String[] serverTimeParts = serverDateTime.substring(11, 19).split(":");
        int hour   = Integer.parseInt(serverTimeParts[0].trim());
        int minute = Integer.parseInt(serverTimeParts[1].trim());

        // Set timepicker state depending on selections and time format
        if (Build.VERSION.SDK_INT > 22) {
            // The picker opens at server time only when both the check-at and check-to labels are
            // still empty.
            if (checkAtText.getText().toString().equalsIgnoreCase("") &&
                    checkToText.getText().toString().equalsIgnoreCase("")) {

                timePicker.setHour(hour);
                timePicker.setMinute(minute);

            } else if (is24Hour) {

                String[] parts;
                // The check-at label takes priority over check-to. In this branch an empty
                // check-at label falls back to server time.
                if (checkAtSelected) {
                    if (!checkAtText.getText().toString().equalsIgnoreCase("")) {
                        parts = checkAtText.getText().toString().split(":");
                    } else {
                        parts = serverTimeParts;
                    }
                } else if (checkToSelected &&
                        !checkToText.getText().toString().equalsIgnoreCase("")) {
                    parts = checkToText.getText().toString().split(":");
                } else {
                    parts = serverTimeParts;
                }
                timePicker.setHour(Integer.parseInt(parts[0].trim()));
                timePicker.setMinute(Integer.parseInt(parts[1].trim()));

            } else {

                try {
                    SimpleDateFormat sdf12 = new SimpleDateFormat("hh:mm a");
                    SimpleDateFormat sdf24 = new SimpleDateFormat("H:mm");
                    Date time;
                    String[] parts;

                    if (checkAtSelected) {
                        // Here the check-at label is parsed even when empty. An empty label throws
                        // ParseException, and the catch leaves the picker at its initial time.
                        time  = sdf12.parse(checkAtText.getText().toString());
                        parts = sdf24.format(time).split(":");
                    } else if (checkToSelected &&
                            !checkToText.getText().toString().equalsIgnoreCase("")) {
                        time  = sdf12.parse(checkToText.getText().toString());
                        parts = sdf24.format(time).split(":");
                    } else {
                        parts = serverTimeParts;
                    }
                    timePicker.setHour(Integer.parseInt(parts[0].trim()));
                    timePicker.setMinute(Integer.parseInt(parts[1].trim()));
                } catch (ParseException e) {
                    e.getMessage();
                }
            }

        } else {
            // API < 23
            if (checkAtText.getText().toString().equalsIgnoreCase("") &&
                    checkToText.getText().toString().equalsIgnoreCase("")) {

                timePicker.setCurrentHour(hour);
                timePicker.setCurrentMinute(minute);

            } else if (is24Hour) {

                String[] parts;
                if (checkAtSelected) {
                    parts = checkAtText.getText().toString().split(":");
                } else if (checkToSelected &&
                        !checkToText.getText().toString().equalsIgnoreCase("")) {
                    parts = checkToText.getText().toString().split(":");
                } else {
                    parts = serverTimeParts;
                }
                timePicker.setCurrentHour(Integer.parseInt(parts[0].trim()));
                timePicker.setCurrentMinute(Integer.parseInt(parts[1].trim()));

            } else {

                try {
                    SimpleDateFormat sdf12 = new SimpleDateFormat("hh:mm a");
                    SimpleDateFormat sdf24 = new SimpleDateFormat("H:mm");
                    Date time;
                    String[] parts;

                    if (checkAtSelected) {
                        time  = sdf12.parse(checkAtText.getText().toString());
                        parts = sdf24.format(time).split(":");
                    } else if (checkToSelected &&
                            !checkToText.getText().toString().equalsIgnoreCase("")) {
                        time  = sdf12.parse(checkToText.getText().toString());
                        parts = sdf24.format(time).split(":");
                    } else {
                        parts = serverTimeParts;
                    }
                    timePicker.setCurrentHour(Integer.parseInt(parts[0].trim()));
                    timePicker.setCurrentMinute(Integer.parseInt(parts[1].trim()));
                } catch (ParseException e) {
                    e.getMessage();
                }
            }
        }

        if (is24Hour) {
            timePicker.setIs24HourView(true);
        } else {
            timePicker.setIs24HourView(false);
        }

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onEndTimeSet != null) {
                    int selectedHour;
                    int selectedMinute;
                    if (Build.VERSION.SDK_INT > 22) {
                        selectedHour   = timePicker.getHour();
                        selectedMinute = timePicker.getMinute();
                    } else {
                        selectedHour   = timePicker.getCurrentHour();
                        selectedMinute = timePicker.getCurrentMinute();
                    }
                    onEndTimeSet.onTimeSet(timePicker, selectedHour, selectedMinute);
                }
            }
        });

        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                debugView.setVisibility(View.GONE);
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                params.copyFrom(window.getAttributes());
                params.width = window.findViewById(R.id.time_picker).getWidth();
                window.setAttributes(params);
            }
        });

        dialog.show();

        // Make the dialog 90% of screen width
        double screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        dialog.getWindow().setLayout((int) (screenWidth * 0.90), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // ALL CLOCK VALIDATION
    // ─────────────────────────────────────────────────────────────────────────

    private boolean isAllClockingValid() {
        // When all-clocking is ticked, both labels must differ from their default texts. Either
        // one still at its default makes the result false.
        boolean valid = true;
        if (allClockingCheck.isChecked()) {
            if (allClockFromView.getText().toString().equalsIgnoreCase(defaultFirstTime) ||
                    allClockToView.getText().toString().equalsIgnoreCase(allDayLabel)) {
                valid = false;
            } else {
                valid = true;
            }
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Returns true unless userId matches an entry, ignoring case. An empty list therefore always
     * gives true.
     */
    private boolean isMissingFromFilter(String userId) {
        boolean missing = true;
        for (int i = 0; i < filteredOrgList.size(); i++) {
            String entry = filteredOrgList.get(i);
            if (entry.equalsIgnoreCase(userId)) {
                missing = false;
                break;
            }
            missing = true;
        }
        return missing;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // APPLY FILTER
    // ─────────────────────────────────────────────────────────────────────────

    private void applyMonitoringFilter() {
        String orgSelectionLog = String.valueOf(hasOrgSelection2);
        // Copies the pending org flag and query into the values used by the counts below.
        hasOrgSelection = hasOrgSelection2;
        queryText       = committedQuery;

        contentScroll.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);

        // Collect the selected users other than the current user
        for (int i = 0; i < selectedUsers.size(); i++) {
            // The current user, compared ignoring case with the companyuserid preference, is never
            // added. Matches are appended to what removedUsers already holds.
            if (!selectedUsers.get(i).companyUserId.equalsIgnoreCase(
                    loginPrefs.getString("companyuserid", ""))) {
                removedUsers.add(selectedUsers.get(i));
            }
        }

        // Available users are appended to searchResults without clearing it first.
        for (int i = 0; i < availableUsers.size(); i++) {
            searchResults.add(availableUsers.get(i));
        }

        String[] queryParts  = queryText.split(",");
        String[] allIdParts  = allIds.split(",");

        // The selected count comes from the first rule that holds. It is the number of selected
        // users other than the current one, or else resultCount when an org selection exists, no
        // users are available and the query and id lists have the same number of comma parts, or
        // else nameLabel. Splitting an empty string gives one part, so an empty query and empty
        // ids count as equal.
        if (removedUsers.size() > 0) {
            selectedCount = removedUsers.size();
            updateSelectedText();
        } else if (hasOrgSelection && availableUsers.size() == 0 &&
                queryParts.length == allIdParts.length) {
            selectedCount = resultCount;
            updateSelectedText();
        } else {
            selectedCount = nameLabel;
            updateSelectedText();
        }

        // With no users loaded yet, the flags are written with ismonitoring false before
        // loadUserList runs. The block below then sets ismonitoring to true whatever happened
        // here. Each apply() is a separate asynchronous write.
        if (allUsers.size() == 0) {
            loginPrefs.edit().putBoolean("isaccesscontrol", true).apply();
            loginPrefs.edit().putBoolean("isStaffContactViewChild", false).apply();
            loginPrefs.edit().putBoolean("isgroupsupvclocking", false).apply();
            loginPrefs.edit().putBoolean("isclockingremark", false).apply();
            loginPrefs.edit().putBoolean("isfromstaffcontact", false).apply();
            loginPrefs.edit().putBoolean("ismonitoring", false).apply();

            // offset is reset before the list is reloaded.
            offset = 0;
            setLoading(true);
            loadUserList();
        }

        updateConfirmButton();

        loginPrefs.edit().putBoolean("isaccesscontrol", true).apply();
        loginPrefs.edit().putBoolean("isStaffContactViewChild", false).apply();
        loginPrefs.edit().putBoolean("isgroupsupvclocking", false).apply();
        loginPrefs.edit().putBoolean("isclockingremark", false).apply();
        loginPrefs.edit().putBoolean("isfromstaffcontact", false).apply();
        loginPrefs.edit().putBoolean("ismonitoring", true).apply();

        contentScroll.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);

        clearButton.setEnabled(true);
        clearButton.setAlpha(1.0f);

        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard that the search field may have opened.
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

        // The tree loader is built only while the org cache is empty. Its callback fills the cache
        // and applies the saved org ids once loading ends. If it delivers an empty list, the next
        // call builds a loader again.
        if (orgUnitsCache.isEmpty()) {
            treeLoader = new OrganizationTreeLoader(context, getActivity(), listContainer,
                    new OrganizationTreeLoader.OrgTreeCallback() {
                        @Override
                        public void onOrganizationsLoaded(ArrayList<FiveFieldEntry> units) {
                            orgUnitsCache = units;
                            treeLoader.applySelection(orgIdList);
                            // Checking everything runs after the saved ids are applied, so it
                            // takes effect on top of them.
                            if (allOrgsSelected) {
                                treeLoader.treeView.setAllChecked(true);
                            }
                        }

                        @Override
                        public void onLoadingChanged(Boolean isLoading) {
                            if (isLoading) {
                                setLoading(true);
                            } else {
                                setLoading(false);
                            }
                        }
                    });
        } else {
            // With a cached tree, the saved ids are applied straight away, and the whole tree is
            // then checked if every org was selected.
            treeLoader.applySelection(orgIdList);
            if (allOrgsSelected) {
                treeLoader.treeView.setAllChecked(true);
            }
            if (checkedOrgNodes.size() > 0) {
                int entryId = checkedOrgNodes.get(0).getId();
                if (entryId == -1) {
                    OrgNode.ListItemState stateItem = checkedOrgNodes.get(0).getState();
                    boolean chosen = stateItem.isChecked();
                    if (chosen) {
                        stateItem.setChecked(true);
                    }
                }
            }
        }

        // backButton is a static view on SubContentActivity, shared by all of its users.
        SubContentActivity.backButton.setImageResource(R.drawable.ic_back);

        updateConfirmButton();
        // This comes last so the tab's click handler sees all the state set above. The time tab is
        // chosen when a time filter is active.
        if (!hasTimeFilter) {
            leftTabButton.performClick();
        } else {
            rightTabButton.performClick();
        }
    }

}
