package com.pelvedor.timetecandroid.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.FiveFieldEntry;
import com.pelvedor.timetecandroid.object.StaffItem;
import listitems.OrgNode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// Monitoring screen: time and date picker dialogs, the refresh of the user list and the range check.
public class ClockingMonitoringFragment extends Fragment implements UserCheckAdapter.OnCheckListener {

    /* ================= Shared Preferences ================= */
    private SharedPreferences prefs;

    /* ================= Core Components ================= */
    private ServerConnector apiClient;
    private OrganizationTreeLoader treeLoader;
    private LocalizedDateFormatter dialogHelper;

    /* ================= Activity / Context ================= */
    private Context context;
    private TextView summaryText;

    /**
     * This is static, so the picked date survives a new instance of this fragment, and the next
     * dialog reopens on pickedYear/pickedMonth/pickedDay.
     */
    private static boolean dateSelected;
    private ScrollView contentScroll;
    private RelativeLayout contentLayout;
    private ViewGroup orgContainer;
    private Button actionButton;
    private SearchView searchView;
    private ImageView arrowIcon;

    private ListView userListView;
    private View rootView;

    /* ================= Views ================= */
    private TextView headerText;
    private String allDateLabel;
    private String allTimeLabel;

    private String attnMonitoring, listTitle;

    private Button firstOptionButton;
    private Button secondOptionButton;
    private Button extraButton;
    private LinearLayout attnMonitoringExpandLayout;

    private String defaultStartDate;
    private String defaultBreakEnd;
    private String defaultStartTime;
    private String defaultEndTime;
    private String allLabel;
    private String cancelLabel;
    private String confirmLabel2;
    private String confirmLabel;



    private CheckBox allClockingCheck;
    private TextView fromDateText;
    private TextView dateText;
    private TextView startTimeText;
    private LinearLayout endDateRow;
    private TextView endTimeText;
    private CheckBox absentCheck;
    private String extraLabelOne, extraLabelTwo, extraLabelThree;
    private FrameLayout debugLayout;
    private int cachedCount = 0;

    private List<OrgNode> monitorItems = new ArrayList<>();

    private boolean optionFlag = false;

    private String selectedIds = "";

    private ArrayList<StaffItem> allItems = new ArrayList<>();
    private int pageOffset = 0;

    private boolean allSelected = false;
    private boolean savedAllSelected = false;
    private String filterIds = "";
    private String savedFilterIds = "";
    private ArrayList<StaffItem> deselectedUsers = new ArrayList<>();

    private SubContentActivity activity;
    private int selectedCount = 0;
    private ArrayList<StaffItem> selectedUsers = new ArrayList<>();
    private ArrayList<StaffItem> selectedUsers2 = new ArrayList<>();
    private ArrayList<StaffItem> backupUsers = new ArrayList<>();

    private boolean isAllSelected = false;
    private boolean isListReset = false;

    private ArrayList<FiveFieldEntry> groupRecords = new ArrayList<>();
    private ArrayList<String> groupNames = new ArrayList<>();
    private List<OrgNode> accessibleOrgs = new ArrayList<>();
    private int defaultVisibleCount = 0;


    /* ================= Time / Date State ================= */
    private String displayDay = "";
    private int pickedYear;
    /**
     * This is the 0-based DatePicker month. displayMonth holds the same month 1-based for the
     * labels.
     */
    private int pickedMonth;
    private int pickedDay;

    private int displayYear;
    private int displayMonth;

    private long minDateMillis;
    private long maxDateMillis;


    /**
     * With the all-clocking box checked, both start and end times must have moved off their
     * placeholder labels. With it unchecked, the range is always valid.
     */
    private Boolean isRangeValid() {
        if (allClockingCheck.isChecked()) {
            return !startTimeText.getText().toString().equalsIgnoreCase(defaultStartTime)
                    && !endTimeText.getText().toString().equalsIgnoreCase(defaultEndTime);
        } else {
            return true;
        }
    }

    private void showTimePickerDialog() {
        // The dialog opens only after a start time is set, because the window below is measured
        // from it.
        if (!startTimeText.getText().toString().equalsIgnoreCase(defaultStartTime)) {

            final AlertDialog d = new AlertDialog.Builder(getActivity(),R.style.DateTimePickerLightBlue).create();
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_timepicker, null);

            Button setButton = (Button) dialogView.findViewById(R.id.btnPositive);
            Button cancelButton = (Button) dialogView.findViewById(R.id.btnNegative);
            d.setView(dialogView);

            setButton.setText(confirmLabel);
            cancelButton.setText(cancelLabel);

            final TimePicker picker = (TimePicker) dialogView.findViewById(R.id.time_picker);

            boolean twentyFourHour;

            DateFormat df = new DateFormat();

            // 24-hour mode is used only when the "time" preference is exactly "true"; a missing
            // value means 12-hour.
            twentyFourHour = prefs.getString("time", "").equals("true");
            String serverTime = prefs.getString("currentserverdatetime", "");

            // Characters 11 to 18 of a "yyyy-MM-dd HH:mm:ss" value are "HH:mm:ss". A stored value
            // shorter than 19 characters, including the empty default, throws
            // StringIndexOutOfBoundsException here.
            String finalTime = serverTime.substring(11, 19);
            String[] splitTime = finalTime.split(":");

            final int serverhour = Integer.parseInt(splitTime[0].trim());
            final int serverminute = Integer.parseInt(splitTime[1].trim());
            // These are one-element arrays so the anonymous listeners below can update them. They
            // start at the server time and change only when a preset is parsed or a time inside
            // the window is picked.
            final int[] currentHour = {serverhour};
            final int[] currentMinute = {serverminute};


            // setHour/setMinute and getHour/getMinute exist from API 23. Older devices use the
            // deprecated setCurrentHour/setCurrentMinute pair, which the else branch and the
            // listener use.
            if (Build.VERSION.SDK_INT > 22) {
                if (startTimeText.getText().toString().equalsIgnoreCase(defaultStartTime)
                        && endTimeText.getText().toString().equalsIgnoreCase(defaultEndTime)) {
                    picker.setHour(serverhour);
                    picker.setMinute(serverminute);
                } else {
                    // The end time is preset when it is already set, otherwise the start time.
                    // This way reopening the dialog shows the last choice.
                    if (twentyFourHour) {
                        String finalTime2;
                        if(!endTimeText.getText().toString().equalsIgnoreCase(defaultEndTime)){
                            finalTime2 = endTimeText.getText().toString();
                        }
                        else{
                            finalTime2= startTimeText.getText().toString();
                        }

                        String[] splitTime2 = finalTime2.split(":");

                        int hour = Integer.parseInt(splitTime2[0].trim());
                        int minute = Integer.parseInt(splitTime2[1].trim());

                        picker.setHour(hour);
                        picker.setMinute(minute);
                        currentHour[0] = hour;
                        currentMinute[0] = minute;

                    } else {
                        // The 12-hour label is converted to 24-hour "H:mm" because the picker hour
                        // is always 0-23. If parsing fails, the picker keeps the server time held
                        // in currentHour/currentMinute.
                        try {
                            SimpleDateFormat date24Format = new SimpleDateFormat("hh:mm a");
                            SimpleDateFormat date12Format = new SimpleDateFormat("H:mm");
                            Date date;
                            String finalTime2;
                            if (!endTimeText.getText().toString().equalsIgnoreCase(defaultEndTime)) {
                                date = date24Format.parse(endTimeText.getText().toString());
                                finalTime2 = date12Format.format(date);
                            } else {
                                date = date24Format.parse(startTimeText.getText().toString());
                                finalTime2 = date12Format.format(date);
                            }
                            String[] splitTime2 = finalTime2.split(":");

                            int hour = Integer.parseInt(splitTime2[0].trim());
                            int minute = Integer.parseInt(splitTime2[1].trim());

                            picker.setHour(hour);
                            picker.setMinute(minute);
                            currentHour[0] = hour;
                            currentMinute[0] = minute;

                        } catch (ParseException p) {
                            String s = p.getMessage();
                        }
                    }
                }
            } else {
                if (startTimeText.getText().toString().equalsIgnoreCase(defaultStartTime)
                        && endTimeText.getText().toString().equalsIgnoreCase(defaultEndTime)) {
                    picker.setCurrentHour(serverhour);
                    picker.setCurrentMinute(serverminute);
                } else {
                    if (twentyFourHour) {
                        String finalTime2;
                        if(!endTimeText.getText().toString().equalsIgnoreCase(defaultEndTime)){
                            finalTime2 = endTimeText.getText().toString();
                        }
                        else{
                            finalTime2= startTimeText.getText().toString();
                        }
                        String[] splitTime2 = finalTime2.split(":");

                        int hour = Integer.parseInt(splitTime2[0].trim());
                        int minute = Integer.parseInt(splitTime2[1].trim());

                        picker.setCurrentHour(hour);
                        picker.setCurrentMinute(minute);
                        currentHour[0] = hour;
                        currentMinute[0] = minute;

                    } else {
                        try {
                            SimpleDateFormat date24Format = new SimpleDateFormat("hh:mm a");
                            SimpleDateFormat date12Format = new SimpleDateFormat("H:mm");
                            Date date;
                            String finalTime2;
                            if (!endTimeText.getText().toString().equalsIgnoreCase(defaultEndTime)) {
                                date = date24Format.parse(endTimeText.getText().toString());
                                finalTime2 = date12Format.format(date);
                            } else {
                                date = date24Format.parse(startTimeText.getText().toString());
                                finalTime2 = date12Format.format(date);
                            }
                            String[] splitTime2 = finalTime2.split(":");

                            int hour = Integer.parseInt(splitTime2[0].trim());
                            int minute = Integer.parseInt(splitTime2[1].trim());

                            picker.setCurrentHour(hour);
                            picker.setCurrentMinute(minute);
                            currentHour[0] = hour;
                            currentMinute[0] = minute;

                        } catch (ParseException p) {
                            String s = p.getMessage();
                        }
                    }
                }
            }

            if (twentyFourHour) {
                picker.setIs24HourView(true);

            } else {
                picker.setIs24HourView(false);

            }


            // The picker is limited to the two hours after the start time
            int startHour = 0, startMinute = 0, endHour = 0, finalEndMinute = 0;
            if (twentyFourHour) {
                String publicHoliday = startTimeText.getText().toString();
                String[] splitTimePublic = publicHoliday.split(":");
                startHour = Integer.parseInt(splitTimePublic[0].trim());
                startMinute = Integer.parseInt(splitTimePublic[1].trim());
                endHour = Integer.parseInt(splitTimePublic[0].trim()) + 2;
                finalEndMinute = Integer.parseInt(splitTimePublic[1].trim());
            } else {
                // In 12-hour mode the start label such as "9:30 PM" is parsed with "hh:mm a" and
                // rewritten as "H:mm", giving 21:30. The bounds are always compared in 24-hour
                // values. If parsing fails, all four bounds stay 0.
                try {
                    SimpleDateFormat date24Format = new SimpleDateFormat("hh:mm a");
                    SimpleDateFormat date12Format = new SimpleDateFormat("H:mm");
                    Date date = date24Format.parse(startTimeText.getText().toString());
                    String startTime24 = date12Format.format(date);
                    String[] splitTimePublic = startTime24.split(":");
                    startHour = Integer.parseInt(splitTimePublic[0].trim());
                    startMinute = Integer.parseInt(splitTimePublic[1].trim());
                    endHour = Integer.parseInt(splitTimePublic[0].trim()) + 2;
                    finalEndMinute = Integer.parseInt(splitTimePublic[1].trim());
                } catch (ParseException p) {
                    String s = p.getMessage();
                }

            }
            final int lowerHour = startHour;
            final int lowerMinute = startMinute;
            final int upperHour = endHour;
            final int upperMinute = finalEndMinute;
            picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker tp, int hour, int minute) {


                    // In the 12-hour view the hour wheel can leave the window by scrolling past
                    // noon or midnight. An hour below the window maps to lowerHour + 2 and an hour
                    // above it maps to lowerHour, so scrolling wraps around inside the two-hour
                    // span instead of being refused.
                    if (!twentyFourHour) {
                        if (hour < lowerHour) {
                            hour = lowerHour + 2;
                        } else if (hour > upperHour) {
                            hour = lowerHour;
                        }
                    }


                    // A time is accepted only between lowerHour:lowerMinute and
                    // upperHour:upperMinute, both ends included. Example: a start of 9:30 allows
                    // 9:30 through 11:30, and 11:31 is refused.
                    boolean hourFlag = true;

                    if (hour < lowerHour || (hour == lowerHour && minute < lowerMinute))
                        hourFlag = false;

                    if (hour > upperHour || (hour == upperHour && minute > upperMinute))
                        hourFlag = false;

                    if (hourFlag) {
                        currentHour[0] = hour;
                        currentMinute[0] = minute;
                    }

                    // The picker is always written back to the last accepted time, so any move
                    // outside the window snaps back.
                    tp.setCurrentHour(currentHour[0]);
                    tp.setCurrentMinute(currentMinute[0]);

                }
            });
            setButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                    if (endTimeListener != null) {
                        if (Build.VERSION.SDK_INT > 22) {
                            endTimeListener.onTimeSet(picker, picker.getHour(), picker.getMinute());
                        } else {
                            endTimeListener.onTimeSet(picker, picker.getCurrentHour(), picker.getCurrentMinute());
                        }
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                    // Cancel also hides debugLayout. The set button does not.
                    debugLayout.setVisibility(View.GONE);
                }
            });


            d.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.copyFrom(d.getWindow().getAttributes());
                    layoutParams.width = d.getWindow().findViewById(R.id.time_picker).getWidth();
                    d.getWindow().setAttributes(layoutParams);
                }
            });
            d.show();
            // setLayout comes after show(). Resources.getSystem() gives the full display width, so
            // the dialog is 90% of the screen wide.
            double width = (double) Resources.getSystem().getDisplayMetrics().widthPixels;
            d.getWindow().setLayout((int) (width * 0.90), ViewGroup.LayoutParams.WRAP_CONTENT);


        }
    }

    private void showProgress() {
        new ActivityDialogHelper(getActivity()).show();
    }


    private void showDatePickerDialog() {
        initServerTime();
        // The process default locale is switched to the helper's language so the picker shows
        // localized names. The set and cancel buttons switch it back to English, because the date
        // strings below are built and parsed with the default locale.
        Locale locale = new Locale(dialogHelper.getLanguage());
        Locale.setDefault(locale);

        final AlertDialog d = new AlertDialog.Builder(getActivity(),R.style.DateTimePickerLightBlue).create();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.new_dialog_datepicker, null);


        Button setButton = (Button) dialogView.findViewById(R.id.btnPositive);
        Button cancelButton = (Button) dialogView.findViewById(R.id.btnNegative);
        d.setView(dialogView);

        setButton.setText(confirmLabel);
        cancelButton.setText(cancelLabel);
        final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
        datePicker.setCalendarViewShown(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setFirstDayOfWeek exists from API 21.
            datePicker.setFirstDayOfWeek(dialogHelper.getFirstDayOfWeek(1));
        }
        // The bounds are applied before updateDate, so the preset date is clamped into
        // [minDateMillis, maxDateMillis].
        datePicker.setMinDate(minDateMillis);
        datePicker.setMaxDate(maxDateMillis);
        String serverDate = prefs.getString("currentserverdate", "");
        String[] splitCAPTCHA = serverDate.split("-");

        if (dateSelected) {
            datePicker.updateDate(pickedYear, pickedMonth, pickedDay);
        } else {
            // "currentserverdate" is split as year-month-day. DatePicker months are 0-based, so 1
            // is subtracted. An empty or malformed value throws NumberFormatException or
            // ArrayIndexOutOfBoundsException.
            datePicker.updateDate(Integer.parseInt(splitCAPTCHA[0]), Integer.parseInt(splitCAPTCHA[1]) - 1, Integer.parseInt(splitCAPTCHA[2]));
        }

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();

                Locale locale = new Locale("en");
                Locale.setDefault(locale);
                dateSelected = true;

                pickedYear = datePicker.getYear();
                pickedMonth = datePicker.getMonth();
                pickedDay = datePicker.getDayOfMonth();
                displayYear = datePicker.getYear();
                displayMonth = datePicker.getMonth() + 1;
                displayDay = String.valueOf(datePicker.getDayOfMonth());
                // The "date" preference picks the label order: "0" gives M/d/yyyy, "1" gives
                // d/M/yyyy, anything else gives yyyy/M/d. Parts are not zero-padded, so March 7
                // shows as 3/7/<year> under "0".
                String s = prefs.getString("date", "0");
                if (s.equalsIgnoreCase("0")) {

                    fromDateText.setText((displayMonth) + "/" + displayDay + "/" + String.valueOf(displayYear));

                } else if (s.equalsIgnoreCase("1")) {
                    fromDateText.setText(displayDay + "/" + (displayMonth) + "/" + String.valueOf(displayYear));
                } else {
                    fromDateText.setText(displayYear + "/" + (displayMonth) + "/" + displayDay);
                }

                // If the end date still shows its placeholder, it copies the new start date.
                // Otherwise it is moved up to the start date only when the start is later, so the
                // range never ends before it starts.
                if (dateText.getText().toString().equalsIgnoreCase(defaultBreakEnd)) {
                    if (s.equalsIgnoreCase("0")) {
                        dateText.setText((displayMonth) + "/" + displayDay + "/" + String.valueOf(displayYear));

                    } else if (s.equalsIgnoreCase("1")) {
                        dateText.setText(displayDay + "/" + (displayMonth) + "/" + String.valueOf(displayYear));
                    } else {
                        dateText.setText(displayYear + "/" + (displayMonth) + "/" + displayDay);
                    }
                } else {
                    String start = fromDateText.getText().toString();
                    String end = dateText.getText().toString();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
                    String startDateString = start;
                    String endDateString = end;
                    SimpleDateFormat sdfParse;
                    // The parse pattern matches the display order chosen above. SimpleDateFormat
                    // also reads the unpadded numbers, such as "3/7", against the two-digit
                    // fields.
                    if (s.equalsIgnoreCase("0")) {
                        sdfParse = new SimpleDateFormat("MM/dd/yyyy");

                    } else if (s.equalsIgnoreCase("1")) {
                        sdfParse = new SimpleDateFormat("dd/MM/yyyy");
                    } else {
                        sdfParse = new SimpleDateFormat("yyyy/MM/dd");
                    }


                    try {
                        Date fromDate = sdfParse.parse(startDateString);
                        Date toDate = sdfParse.parse(endDateString);

                        if (fromDate.after(toDate)) {
                            if (s.equalsIgnoreCase("0")) {
                                dateText.setText((displayMonth) + "/" + displayDay + "/" + String.valueOf(displayYear));
                            } else if (s.equalsIgnoreCase("1")) {
                                dateText.setText(displayDay + "/" + (displayMonth) + "/" + String.valueOf(displayYear));
                            } else {
                                dateText.setText(displayYear + "/" + (displayMonth) + "/" + displayDay);
                            }
                        }

                    } catch (ParseException e) {
                        String message = e.getLocalizedMessage();
                    }
                }

                // The end-date row becomes usable only after a start date has been confirmed.
                endDateRow.setEnabled(true);
                endDateRow.setAlpha(1);
                fromDateText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                dateText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                updateSubmitState();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                Locale locale = new Locale("en");
                Locale.setDefault(locale);
            }
        });


        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(d.getWindow().getAttributes());
                layoutParams.width = d.getWindow().findViewById(R.id.date_picker).getWidth();
                d.getWindow().setAttributes(layoutParams);
            }
        });
        d.show();

        double width = (double) Resources.getSystem().getDisplayMetrics().widthPixels;
        d.getWindow().setLayout((int) (width * 0.90), ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    private void refreshList() {


        // The selection state is restored from the saved copies before the counts are worked out.
        allSelected = savedAllSelected;
        filterIds = savedFilterIds;


        contentScroll.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        SubContentActivity.optionButton.setVisibility(View.GONE);
        SubContentActivity.menuButton.setVisibility(View.GONE);

        // The signed-in user, matched on "companyuserid" ignoring case, is never carried into
        // selectedUsers.
        for (int h = 0; h < selectedUsers2.size(); h++) {
            if (!selectedUsers2.get(h).companyUserId.equalsIgnoreCase(prefs.getString("companyuserid", ""))) {
                selectedUsers.add(selectedUsers2.get(h));
            }
        }


        for (int h = 0; h < backupUsers.size(); h++) {
            deselectedUsers.add(backupUsers.get(h));
        }
        // Splitting an empty string yields one empty element. Two empty id lists therefore have
        // equal length, and the cached count is used.
        String[] deselectList = filterIds.split(",");
        String[] e = selectedIds.split(",");
        // Count priority: explicitly selected users first. Next comes cachedCount when everything
        // is selected with no exclusions and both id lists have the same length. Otherwise
        // defaultVisibleCount is used.
        if (selectedUsers.size() > 0) {
            selectedCount = selectedUsers.size();
            updateSelectedCount();
        } else if (allSelected && backupUsers.size() == 0 && deselectList.length == e.length) {

            selectedCount = cachedCount;
            updateSelectedCount();

        } else {
            selectedCount = defaultVisibleCount;
            updateSelectedCount();
        }


        // pageOffset is reset to 0 so loading starts from the first page. The flags here are
        // written before loadUserList with "ismonitoring" false. The block below then sets
        // "ismonitoring" true.
        if (allItems.size() == 0) {// load the user list only when it is not loaded yet
            prefs.edit().putBoolean("isaccesscontrol", true).apply();
            prefs.edit().putBoolean("isStaffContactViewChild", false).apply();
            prefs.edit().putBoolean("isgroupsupvclocking", false).apply();
            prefs.edit().putBoolean("isclockingremark", false).apply();
            prefs.edit().putBoolean("isfromstaffcontact", false).apply();
            prefs.edit().putBoolean("ismonitoring", false).apply();
            pageOffset = 0;
            showLoading(true);
            loadUserList();
        }
        updateSaveButtonState();


        // These flags are written on every call, whether or not a load was started, and leave
        // "ismonitoring" true.
        prefs.edit().putBoolean("isaccesscontrol", true).apply();
        prefs.edit().putBoolean("isStaffContactViewChild", false).apply();
        prefs.edit().putBoolean("isgroupsupvclocking", false).apply();
        prefs.edit().putBoolean("isclockingremark", false).apply();
        prefs.edit().putBoolean("isfromstaffcontact", false).apply();
        prefs.edit().putBoolean("ismonitoring",true).apply();
        contentScroll.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);


        actionButton.setEnabled(true);
        actionButton.setAlpha(1);
        // The soft keyboard is hidden, since the list view replaces any field that may have had
        // focus.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        // The organization tree is built only once. Later calls reuse treeLoader and just reapply
        // the group selection.
        if(groupRecords.isEmpty()) {
            treeLoader = new OrganizationTreeLoader(context, getActivity(), orgContainer, new OrganizationTreeLoader.OrgTreeCallback() {
                @Override
                public void onOrganizationsLoaded(ArrayList<FiveFieldEntry> data) {
                    // The records are stored first so later calls take the reuse branch. Then the
                    // saved group names are reapplied, and everything is checked when
                    // isAllSelected is set.
                    groupRecords = data;
                    treeLoader.applySelection(groupNames);
                    if (isAllSelected) {
                        treeLoader.treeView.selectAll(true);
                    }
                }

                @Override
                public void onLoadingChanged(Boolean Loading) {
                    // The loader's busy state drives the shared loading indicator.
                    if (Loading) {
                        showLoading(true);
                    } else {
                        showLoading(false);
                    }
                }
            });
        }
        else{
            treeLoader.applySelection(groupNames);
            if (isAllSelected) {
                treeLoader.treeView.selectAll(true);
            }
            if(accessibleOrgs.size()>0) {
                // Only the first accessible node is checked, and only when its id is -1 and its
                // state allows checking.
                if (accessibleOrgs.get(0).getId() == -1) {
                    OrgNode.ListItemState x = accessibleOrgs.get(0).getState();
                    if (x.isCheckable()) {
                        x.setChecked(true);
                    }
                }

            }
        }
        SubContentActivity.backButton.setImageResource(R.drawable.ic_back);
        updateSaveButtonState();
        // The click picks which option tab is shown after the refresh: the first tab unless the
        // list was reset.
        if(!isListReset){
            firstOptionButton.performClick();
        }
        else{
            secondOptionButton.performClick();
        }
    }


}
