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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import app.adapter.UserCheckAdapter;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.StaffItem;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fragment that lists StaffItem entries with check boxes and offers date and time dialogs. The
 * dialogs open on the server date and time stored in SharedPreferences.
 */
public class ClockingMonitoringFragment extends Fragment implements UserCheckAdapter.OnCheckListener {
    private static boolean dateSelected;
    private ServerConnector apiClient;
    private SharedPreferences prefs;
    private boolean isRtl = false;
    private List<String> selectedIds = new ArrayList<>();
    private List<String> excludedValues = new ArrayList<>();
    private String filterIds = "";
    private String displayDay = "";
    private Context context;
    private LocalizedDateFormatter dialogHelper;

    private ArrayList<StaffItem> allItems = new ArrayList<>();
    private ArrayList<StaffItem> displayedUsers = new ArrayList<>();
    private ArrayList<StaffItem> selectedUsers = new ArrayList<>();
    private ArrayList<StaffItem> deselectedUsers = new ArrayList<>();

    private UserCheckAdapter userAdapter = null;
    private CheckBox manualEntryCheck, absentCheck;
    public View footerView;

    private ListView userListView;
    private ViewGroup headerView;
    private TextView summaryText;

    private Button confirmButton;
    private EditText customMessageEdit;

    private int displayYear, displayMonth;

    private int pickedYear, pickedMonth, pickedDay;

    private TextView dateText, fromDateText;

    private String cancelLabel, confirmLabel, extraLabelTwo, defaultStartTime, defaultEndTime, listTitle;

    private String defaultBreakStart, defaultBreakEnd;

    private TextView startTimeText, endTimeText, checkAtText, checkToText;

    private FrameLayout debugLayout;

    private long minDateMillis, maxDateMillis;

    private Boolean editingCheckAt, editingCheckTo, editingStartTime, editingEndTime;

    private int pageOffset = 0, secondaryOffset = 0;

    private boolean allSelected = false;

    private void showStartTimePicker() {

        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.DateTimePickerLightBlue);
        final AlertDialog dialog = alert.create();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_timepicker, null);

        Button btnPositive = (Button) dialogView.findViewById(R.id.btnPositive);
        Button btnNegative = (Button) dialogView.findViewById(R.id.btnNegative);

        dialog.setView(dialogView);

        btnPositive.setText(confirmLabel);
        btnNegative.setText(cancelLabel);

        //Setting TimePicker
        TimePicker timepicker = (TimePicker) dialogView.findViewById(R.id.time_picker);
        new DateFormat();
        int hour = 0;
        int minute = 0;

        String time = prefs.getString("time", "");
        boolean boolTime;
        if (time.equals("true")) {
            boolTime = true;

        } else {
            boolTime = false;
        }

        String currentServerTime = prefs.getString("currentserverdatetime", "");
        // Expects the stored server date-time to hold the time at characters 11 to 18, as in
        // "yyyy-MM-dd HH:mm:ss". An empty or shorter value throws StringIndexOutOfBoundsException
        // before the dialog opens.
        String t = currentServerTime.substring(11, 19);
        String[] tSplit = t.split(":");
        hour = Integer.parseInt(tSplit[0].trim());
        minute = Integer.parseInt(tSplit[1].trim());

        int hourTemp = 0;
        int minuteTemp = 0;

        // setHour and setMinute exist from API 23. Older devices use the deprecated setCurrentHour
        // and setCurrentMinute with the same values.
        if (Build.VERSION.SDK_INT > 22) {

            // While both start and end still show their placeholders, the picker opens at the
            // server's current time.
            if (startTimeText.getText().toString().equalsIgnoreCase(defaultStartTime) && endTimeText.getText().toString().equalsIgnoreCase(defaultEndTime)) {

                timepicker.setHour(hour);
                timepicker.setMinute(minute);

            } else {

                // The "time" preference "true" means the texts are in 24-hour "H:mm" form and can
                // be split directly. Any other value means 12-hour text with an AM/PM marker.
                if (boolTime) {

                    // Falls back to the server time when neither field is being edited, or when
                    // the end time is still its placeholder.
                    String timeTemp[] = tSplit;
                    if (editingStartTime) {
                        timeTemp = startTimeText.getText().toString().split(":");
                    } else {
                        if (editingEndTime && !endTimeText.getText().toString().equalsIgnoreCase(defaultEndTime))
                            timeTemp = endTimeText.getText().toString().split(":");
                    }
                    hourTemp = Integer.parseInt(timeTemp[0].trim());
                    minuteTemp = Integer.parseInt(timeTemp[1].trim());

                    timepicker.setHour(hourTemp);
                    timepicker.setMinute(minuteTemp);

                } else {

                    try {

                        Date temp;
                        // Converts 12-hour text to 24-hour, so "02:30 PM" becomes "14:30", giving
                        // hour 14 and minute 30. The AM/PM marker is matched in the default
                        // locale. If neither field applies, t still holds the server "HH:mm:ss"
                        // and its first two parts are used.
                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                        if (editingStartTime) {

                            temp = sdf.parse(startTimeText.getText().toString());
                            t = new SimpleDateFormat("H:mm").format(temp);

                        } else {

                            if (editingEndTime && !endTimeText.getText().toString().equalsIgnoreCase(defaultEndTime)) {
                                temp = sdf.parse(endTimeText.getText().toString());
                                t = new SimpleDateFormat("H:mm").format(temp);
                            }

                        }

                        String[] tempSplit = t.split(":");
                        hourTemp = Integer.parseInt(tempSplit[0].trim());
                        minuteTemp = Integer.parseInt(tempSplit[1].trim());

                        timepicker.setHour(hourTemp);
                        timepicker.setMinute(minuteTemp);

                    } catch (ParseException e) {
                        // A text that does not parse leaves the picker at its own initial time.
                        String message = e.getMessage();
                    }
                }
            }

        } else {

            if (startTimeText.getText().toString().equalsIgnoreCase(defaultStartTime) && endTimeText.getText().toString().equalsIgnoreCase(defaultEndTime)) {

                timepicker.setCurrentHour(hour);
                timepicker.setCurrentMinute(minute);

            } else {

                if (boolTime) {

                    String timeTemp[] = tSplit;
                    if (editingStartTime) {
                        timeTemp = startTimeText.getText().toString().split(":");

                    } else {

                        if (editingEndTime && !endTimeText.getText().toString().equalsIgnoreCase(defaultEndTime)) {
                            timeTemp = endTimeText.getText().toString().split(":");
                        }

                    }
                    hourTemp = Integer.parseInt(timeTemp[0].trim());
                    minuteTemp = Integer.parseInt(timeTemp[1].trim());

                    timepicker.setCurrentHour(hourTemp);
                    timepicker.setCurrentMinute(minuteTemp);

                } else {

                    try {

                        Date temp;
                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                        if (editingStartTime) {

                            temp = sdf.parse(startTimeText.getText().toString());
                            t = new SimpleDateFormat("H:mm").format(temp);

                        } else {

                            if (editingEndTime && !endTimeText.getText().toString().equalsIgnoreCase(defaultEndTime)) {
                                temp = sdf.parse(endTimeText.getText().toString());
                                t = new SimpleDateFormat("H:mm").format(temp);
                            }

                        }

                        String[] tempSplit = t.split(":");
                        hourTemp = Integer.parseInt(tempSplit[0].trim());
                        minuteTemp = Integer.parseInt(tempSplit[1].trim());

                        timepicker.setCurrentHour(hourTemp);
                        timepicker.setCurrentMinute(minuteTemp);

                    } catch (ParseException e) {
                        String message = e.getMessage();
                    }

                }
            }
        }

        // The 12/24-hour display follows the same preference used above to parse the texts.
        if (time.equals("true")) {
            timepicker.setIs24HourView(true);
        } else {
            timepicker.setIs24HourView(false);
        }
        btnPositive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs. The listener receives the hour
                // as 0 to 23 whatever the display style.
                dialog.dismiss();
                if (startTimeListener != null) {

                    if (Build.VERSION.SDK_INT > 22) {

                        startTimeListener.onTimeSet(timepicker, timepicker.getHour(), timepicker.getMinute());

                    } else {

                        startTimeListener.onTimeSet(timepicker, timepicker.getCurrentHour(), timepicker.getCurrentMinute());

                    }
                }
            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // Cancelling also hides debugLayout; confirming leaves its visibility unchanged.
                debugLayout.setVisibility(View.GONE);
            }
        });

        // Runs once the dialog is shown, when the picker has a measured width, and sizes the
        // window to that width.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                Window window = dialog.getWindow();
                WindowManager.LayoutParams layout = new WindowManager.LayoutParams();
                layout.copyFrom(window.getAttributes());
                layout.width = window.findViewById(R.id.time_picker).getWidth();
                window.setAttributes(layout);
            }
        });

        dialog.show();
        //Set width for new dialog
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        dialog.getWindow().setLayout((int) (width * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    private void showDatePicker() {
        initSelectedDate();

        // The default locale is switched to the dialog language so the picker's month and day
        // names follow it. Both buttons set it back to English, and all later code in the process
        // sees that.
        Locale.setDefault(new Locale(dialogHelper.getLanguageCode()));
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.DateTimePickerLightBlue);
        final AlertDialog dialog = alert.create();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.new_dialog_datepicker, null);

        Button btnPositive = (Button) dialogView.findViewById(R.id.btnPositive);
        Button btnNegative = (Button) dialogView.findViewById(R.id.btnNegative);

        dialog.setView(dialogView);

        btnPositive.setText(confirmLabel);
        btnNegative.setText(cancelLabel);

        //Setting DatePicker
        final DatePicker picker = (DatePicker) dialogView.findViewById(R.id.date_picker);

        picker.setCalendarViewShown(false);

        // setFirstDayOfWeek is only available from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            picker.setFirstDayOfWeek(dialogHelper.getFirstDayOfWeek(1));

        }

        picker.setMinDate(minDateMillis);
        picker.setMaxDate(maxDateMillis);

        String serverCurrentDate = prefs.getString("currentserverdate", "");
        String[] currDate = serverCurrentDate.split("-");

        // dateSelected is static, so an earlier choice is reused by every instance of this
        // fragment in the process.
        if (dateSelected) {
            picker.updateDate(pickedYear, pickedMonth, pickedDay);

        } else {
            // Expects "yyyy-MM-dd". DatePicker months are zero-based, so a stored month "03" opens
            // on index 2. An empty preference throws NumberFormatException here.
            picker.updateDate(Integer.parseInt(currDate[0]), Integer.parseInt(currDate[1]) - 1, Integer.parseInt(currDate[2]));

        }

        btnPositive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();

                Locale.setDefault(new Locale("en"));

                dateSelected = true;
                // pickedMonth stays zero-based for updateDate, while displayMonth is one-based for
                // the text.
                pickedYear = picker.getYear();
                pickedMonth = picker.getMonth();
                pickedDay = picker.getDayOfMonth();

                displayYear = picker.getYear();
                displayMonth = picker.getMonth() + 1;
                displayDay = String.valueOf(picker.getDayOfMonth());

                // Preference "date" chooses the order: "0" gives M/D/Y, "1" gives D/M/Y, and
                // anything else gives Y/M/D. There is no zero padding, so month 3, day 7 under "1"
                // shows "7/3/" followed by the year.
                String dateOrder = prefs.getString("date", "0");

                if (dateOrder.equalsIgnoreCase("0")) {

                    dateText.setText(String.valueOf(displayMonth) + "/" + displayDay + "/" + String.valueOf(displayYear));

                } else if (dateOrder.equalsIgnoreCase("1")) {

                    dateText.setText(displayDay + "/" + String.valueOf(displayMonth) + "/" + String.valueOf(displayYear));

                } else {

                    dateText.setText(String.valueOf(displayYear) + "/" + String.valueOf(displayMonth) + "/" + displayDay);

                }

                updateSubmitState();

            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();

                Locale.setDefault(new Locale("en"));
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                Window window = dialog.getWindow();
                WindowManager.LayoutParams layout = new WindowManager.LayoutParams();
                layout.copyFrom(window.getAttributes());
                layout.width = window.findViewById(R.id.date_picker).getWidth();
                window.setAttributes(layout);
            }
        });

        dialog.show();

        //Set width for new dialog
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        dialog.getWindow().setLayout((int) (width * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Without manual entry ticked the form is always valid. With it ticked, both date texts must
     * differ from their placeholder values, ignoring case, and the custom message must be
     * non-empty.
     */
    private boolean isFormValid() {

        if (manualEntryCheck.isChecked()) {

            if ((fromDateText.getText().toString().equalsIgnoreCase(defaultBreakStart)) || (dateText.getText().toString().equalsIgnoreCase(defaultBreakEnd)) || customMessageEdit.getText().toString().isEmpty()) {

                return false;
            }

        }

        return true;

    }

    /**
     * End-time dialog. It follows the same flow as the start-time picker but is seeded from
     * checkAtText and checkToText.
     */
    private void showEndTimePicker() {

        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.DateTimePickerLightBlue);
        final AlertDialog dialog = alert.create();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_timepicker, null);

        Button btnPositive = (Button) dialogView.findViewById(R.id.btnPositive);
        Button btnNegative = (Button) dialogView.findViewById(R.id.btnNegative);

        dialog.setView(dialogView);

        btnPositive.setText(confirmLabel);
        btnNegative.setText(cancelLabel);

        //Setting TimePicker
        TimePicker timepicker = (TimePicker) dialogView.findViewById(R.id.time_picker);
        new DateFormat();
        int hour = 0;
        int minute = 0;

        String time = prefs.getString("time", "");
        boolean boolTime;
        if (time.equals("true")) {
            boolTime = true;

        } else {
            boolTime = false;
        }

        String currentServerTime = prefs.getString("currentserverdatetime", "");
        String t = currentServerTime.substring(11, 19);
        String[] tSplit = t.split(":");
        hour = Integer.parseInt(tSplit[0].trim());
        minute = Integer.parseInt(tSplit[1].trim());

        int hourTemp = 0;
        int minuteTemp = 0;

        if (Build.VERSION.SDK_INT > 22) {

            // Here an empty text, rather than a placeholder string, marks an unset check time.
            if (checkAtText.getText().toString().equalsIgnoreCase("") && checkToText.getText().toString().equalsIgnoreCase("")) {

                timepicker.setHour(hour);
                timepicker.setMinute(minute);

            } else {

                if (boolTime) {

                    String timeTemp[] = tSplit;
                    if (editingCheckAt) {
                        if (!checkAtText.getText().toString().equalsIgnoreCase("")) {
                            timeTemp = checkAtText.getText().toString().split(":");

                        }

                    } else {
                        if (editingCheckTo && !checkToText.getText().toString().equalsIgnoreCase("")) {
                            timeTemp = checkToText.getText().toString().split(":");

                        }

                    }
                    hourTemp = Integer.parseInt(timeTemp[0].trim());
                    minuteTemp = Integer.parseInt(timeTemp[1].trim());

                    timepicker.setHour(hourTemp);
                    timepicker.setMinute(minuteTemp);


                } else {

                    try {

                        Date temp;
                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                        if (editingCheckAt) {

                            temp = sdf.parse(checkAtText.getText().toString());
                            t = new SimpleDateFormat("H:mm").format(temp);

                        } else {

                            if (editingCheckTo && !checkToText.getText().toString().equalsIgnoreCase("")) {
                                temp = sdf.parse(checkToText.getText().toString());
                                t = new SimpleDateFormat("H:mm").format(temp);
                            }

                        }

                        String[] tempSplit = t.split(":");
                        hourTemp = Integer.parseInt(tempSplit[0].trim());
                        minuteTemp = Integer.parseInt(tempSplit[1].trim());

                        timepicker.setHour(hourTemp);
                        timepicker.setMinute(minuteTemp);

                    } catch (ParseException e) {
                        String message = e.getMessage();
                    }
                }
            }

        } else {

            if (checkAtText.getText().toString().equalsIgnoreCase("") && checkToText.getText().toString().equalsIgnoreCase("")) {

                timepicker.setCurrentHour(hour);
                timepicker.setCurrentMinute(minute);

            } else {

                if (boolTime) {

                    String timeTemp[] = tSplit;
                    if (editingCheckAt) {
                        timeTemp = checkAtText.getText().toString().split(":");

                    } else {

                        if (editingCheckTo && !checkToText.getText().toString().equalsIgnoreCase("")) {
                            timeTemp = checkToText.getText().toString().split(":");

                        }

                    }
                    hourTemp = Integer.parseInt(timeTemp[0].trim());
                    minuteTemp = Integer.parseInt(timeTemp[1].trim());

                    timepicker.setCurrentHour(hourTemp);
                    timepicker.setCurrentMinute(minuteTemp);

                } else {

                    try {

                        Date temp;
                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                        if (editingCheckAt) {

                            temp = sdf.parse(checkAtText.getText().toString());
                            t = new SimpleDateFormat("H:mm").format(temp);

                        } else {

                            if (editingCheckTo && !checkToText.getText().toString().equalsIgnoreCase("")) {
                                temp = sdf.parse(checkToText.getText().toString());
                                t = new SimpleDateFormat("H:mm").format(temp);
                            }

                        }

                        String[] tempSplit = t.split(":");
                        hourTemp = Integer.parseInt(tempSplit[0].trim());
                        minuteTemp = Integer.parseInt(tempSplit[1].trim());

                        timepicker.setCurrentHour(hourTemp);
                        timepicker.setCurrentMinute(minuteTemp);

                    } catch (ParseException e) {
                        String message = e.getMessage();
                    }

                }
            }
        }

        if (time.equals("true")) {
            timepicker.setIs24HourView(true);
        } else {
            timepicker.setIs24HourView(false);
        }
        btnPositive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (endTimeListener != null) {

                    if (Build.VERSION.SDK_INT > 22) {

                        endTimeListener.onTimeSet(timepicker, timepicker.getHour(), timepicker.getMinute());

                    } else {

                        endTimeListener.onTimeSet(timepicker, timepicker.getCurrentHour(), timepicker.getCurrentMinute());

                    }

                }

            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                debugLayout.setVisibility(View.GONE);
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                Window window = dialog.getWindow();
                WindowManager.LayoutParams layout = new WindowManager.LayoutParams();
                layout.copyFrom(window.getAttributes());
                layout.width = window.findViewById(R.id.time_picker).getWidth();
                window.setAttributes(layout);
            }
        });

        dialog.show();
        //Set width for new dialog
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        dialog.getWindow().setLayout((int) (width * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * The result depends only on entry counts: it is true when params has as many entries as the
     * comma-separated "orgControl" preference. An empty preference counts as no org IDs, so only
     * an empty params matches it. Non-numeric preference entries throw NumberFormatException.
     */
    private boolean matchesOrgControl(String[] params) {

        List<Integer> orgIDs = new ArrayList<>();
        String orgControl = prefs.getString("orgControl", "");
        String[] tempOInt = orgControl.split(",");

        boolean isAll = prefs.getString("orgControl", "").equals("");
        boolean matched = false;

        if (!isAll) {

            for (int i = 0; i < tempOInt.length; i++) {
                orgIDs.add(Integer.parseInt(tempOInt[i]));
            }

        }

        List<String> tempOInt1 = new ArrayList<>();
        for (int i = 0; i < params.length; i++) {

            tempOInt1.add(params[i]);

        }

        String size1 = String.valueOf(orgIDs.size());
        String size2 = String.valueOf(tempOInt1.size());
        if (tempOInt1.size() == orgIDs.size()) {

            matched = true;

        }

        return matched;
    }

    /**
     * Matching ignores case. With an empty exclusion list every key passes.
     */
    private boolean isNotExcluded(String key) {
        boolean available = true;

        for (int j = 0; j < excludedValues.size(); j++) {

            if (excludedValues.get(j).equalsIgnoreCase(key)) {

                return false;

            }

        }

        return available;
    }

    /**
     * Removes val by rebuilding the list from its "[a, b]" text form. For ["3", "5"], removing "3"
     * leaves ", 5", which splits into "" and "5", and the empty piece is dropped. A single-entry
     * list is simply cleared.
     */
    private void removeSelected(String val) {

        String strIDs = selectedIds.toString().replace("[", "").replace("]", "").trim();

        for (int i = 0; i < selectedIds.size(); i++) {

            if (selectedIds.get(i).equalsIgnoreCase(val)) {

                if (selectedIds.size() == 1) {

                    selectedIds.clear();

                } else {

                    strIDs = strIDs.replace(selectedIds.get(i), "");

                    String[] temp = strIDs.split(", ");
                    selectedIds = new ArrayList<>();

                    for (int x = 0; x < temp.length; x++) {

                        if (!temp[x].equalsIgnoreCase(""))
                            selectedIds.add(temp[x]);
                    }
                }
            }

        }
    }

    /**
     * Returns the list to its first page with nothing selected. Both offsets go back to 0 and all
     * selection and filter state is cleared.
     */
    private void resetList() {

        if (headerView != null) {
            userListView.removeHeaderView(headerView);
        }

        allSelected = false;

        allItems.clear();
        displayedUsers.clear();

        if (userAdapter != null) {

            // The adapter is only rebuilt when one already existed, and it is bound to the
            // now-empty displayedUsers list.
            userAdapter = new UserCheckAdapter(context, displayedUsers, isRtl, this);
            userListView.setAdapter(userAdapter);
            userAdapter.notifyDataSetChanged();

        }

        if (footerView != null) {

            userListView.removeFooterView(footerView);

        }

        pageOffset = 0;
        secondaryOffset = 0;
        selectedIds.clear();
        selectedUsers.clear();
        filterIds = "";
        deselectedUsers.clear();
    }

    /**
     * Builds an HTML list grouped by org. Each comma-separated id gets a heading with the org name
     * and a member count, followed by the names of items whose orgId matches, ignoring case. Ids
     * are split on "," without trimming, so spaces stay part of an id.
     */
    private String buildHtmlSummary(String ids, ArrayList<StaffItem> allItems) {

        String[] selectedIds = ids.split(",");
        String htmlOrgSummary = "";
        String[] tempOrgs;
        for (int i = 0; i < selectedIds.length; i++) {

            // Each group is written as ",<>id<>" followed by its names so it can be split apart
            // below. Ids or item names containing "<>" or ",<>" would break the grouping. For ids
            // "A,B" where only A has items x and y, this gives ",<>A<>…x…<br>…y…<br>,<>B<>".
            String temp = ",<>" + selectedIds[i] + "<>";
            for (int x = 0; x < allItems.size(); x++) {

                StaffItem item = allItems.get(x);

                if (item.orgId.equalsIgnoreCase(selectedIds[i])) {
                    temp += "<font color='#7F7F7F'>";
                    temp += item.name + "</font><br>";

                }

            }

            htmlOrgSummary += temp;

        }
        // The string starts with the separator, so the first element is always empty and is
        // skipped by the empty check below.
        tempOrgs = htmlOrgSummary.split(",<>");

        htmlOrgSummary = "";
        String orgName = "";
        for (int i = 0; i < tempOrgs.length; i++) {
            // String.split drops trailing empty strings, so "B<>" yields just ["B"], the
            // no-members case that is reported as "(0)".
            String[] forOrgName = tempOrgs[i].split("<>");
            String orgCount = String.valueOf(forOrgName.length);

            if (forOrgName.length > 1) {
                for (int x = 0; x < forOrgName.length; x++) {

                    if (x == 0) {
                        orgName = getFullOrgName(forOrgName[x]);
                        htmlOrgSummary += "<font color='#333333'>" + orgName;
                    } else {
                        // Each name ends in "<br>" and the trailing empty piece is dropped, so two
                        // names give a count of 2.
                        String[] countName = forOrgName[x].split("<br>");
                        orgCount = String.valueOf(countName.length);
                        htmlOrgSummary += " (" + orgCount + ")</font><br>" + forOrgName[x];
                    }

                }
            } else if (forOrgName.length == 1) {

                if (!forOrgName[0].equalsIgnoreCase("")) {

                    orgName = forOrgName[0];
                    orgName = getFullOrgName(orgName);
                    htmlOrgSummary += "<font color='#333333'>" + orgName + " (0)</font><br>";

                }

            }

        }

        stripExtension(htmlOrgSummary);

        return stripExtension(htmlOrgSummary);
    }
}
