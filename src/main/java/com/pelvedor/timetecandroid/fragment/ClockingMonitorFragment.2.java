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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import adapter.CheckAdapter;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.general.AppSettings;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Screen for setting up a clocking monitor. A start date is picked within the server-supplied date
 * range, and the end time is picked within two hours after the start time.
 */
public class ClockingMonitorFragment extends Fragment implements CheckAdapter.OnCheckListener {

    private EditText descriptionEdit;
    private TextView allClockFromView, allClockToView, sendFromText, tillText, titleView;
    private LinearLayout dateButtonLayout, orgStructLayout, allClockingLayout;
    private FrameLayout timePickerFrame;
    private Context context;
    private CheckBox checkToCheck, filterCheckBox;
    private SharedPreferences loginPrefs, appPrefs;
    private View rootView;
    private int selectedCount = 0;
    private int displayYear;

    private AppSettings appSettings;
    private String all, dialogMessage, currentFilter, orgId, employeeId,
            addNewMonitoring, defaultFirstTime, allDayLabel,
            positiveText, allOrgNames, allUserNames;
    private String filterText;
    private static boolean dateSelected;
    private String displayDay = "";
    private SubContentActivity activity;
    private long currentServerMillis, lastLoadTime;
    private TextView checkToText;
    private int firstVisibleIndex, maxOrgCount;
    private int loadedCount, pendingRequestId;
    private String pendingDate;

    /**
     * Shows the end-time picker, opening on the entered time and only accepting times from the
     * start time up to two hours later. Nothing is shown while the start field still holds
     * defaultFirstTime.
     */
    private void showTimePickerDialog() {
        if (!allClockFromView.getText().toString().equalsIgnoreCase(defaultFirstTime)) {
            final AlertDialog dialog = new AlertDialog.Builder(getActivity(),
                    R.style.DateTimePickerLightBlue).create();
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_timepicker, null);

            Button btnPositive = view.findViewById(R.id.btnPositive);
            Button btnNegative = view.findViewById(R.id.btnNegative);

            dialog.setView(view);
            btnPositive.setText(positiveText);
            btnNegative.setText(orgId);
            final TimePicker timePicker = view.findViewById(R.id.time_picker);
            DateFormat simpleDateFormat_Hour24 = new DateFormat();

            //Whether the 24-hour time format is set
            boolean is24Hour = loginPrefs.getString("time", "").equals("true");

            //Get the current server time, that stored in shared preference
            String generalServerDate = loginPrefs.getString("currentserverdatetime", "");
            // Expects "yyyy-MM-dd HH:mm:ss", where characters 11 to 18 are "HH:mm:ss". A stored
            // value shorter than 19 characters throws StringIndexOutOfBoundsException.
            String servertime = generalServerDate.substring(11, 19);
            String[] hourMinute = servertime.split(":");
            final int currentHour = Integer.parseInt(hourMinute[0].trim());
            final int currentMinute = Integer.parseInt(hourMinute[1].trim());
            // One-element arrays so the listeners below can update the last accepted time. They
            // start at the server time and change only when an entered time parses.
            final int[] pendingHour = {currentHour};
            final int[] pendingMinute = {currentMinute};
            int minHour = 0, maxHour = 0, minMinute = 0, maxMinute = 0;
            // setHour and setMinute need API 23. Older devices use the deprecated setCurrentHour
            // and setCurrentMinute, with the same logic in the else branch.
            if (android.os.Build.VERSION.SDK_INT > 22) {
                if (allClockFromView.getText().toString().equalsIgnoreCase(defaultFirstTime)
                        && allClockToView.getText().toString().equalsIgnoreCase(allDayLabel)) {

                    //Time Picker displays the current server time while both fields hold their defaults
                    timePicker.setHour(currentHour);
                    timePicker.setMinute(currentMinute);
                } else {
                    //Otherwise start from the time already entered
                    if (is24Hour) {
                        //Entered time is already in 24 hour format
                        String[] convertToHour = !allClockToView.getText().toString()
                                .equalsIgnoreCase(allDayLabel)
                                ? allClockToView.getText().toString().split(":")
                                : allClockFromView.getText().toString().split(":");

                        int appId_Hour = Integer.parseInt(convertToHour[0].trim());
                        int appId_Minute = Integer.parseInt(convertToHour[1].trim());

                        timePicker.setHour(appId_Hour);
                        timePicker.setMinute(appId_Minute);

                        pendingHour[0] = appId_Hour;
                        pendingMinute[0] = appId_Minute;
                    } else {
                        try {
                            //Convert the 12 hour text to 24 hour values
                            SimpleDateFormat twelve = new SimpleDateFormat("hh:mm a");
                            // "H:mm" gives an unpadded 0 to 23 hour, e.g. "07:30 PM" becomes
                            // "19:30".
                            SimpleDateFormat twentyfour = new SimpleDateFormat("H:mm");

                            String[] formattedTime;
                            if (!allClockToView.getText().toString().equalsIgnoreCase(allDayLabel)) {
                                formattedTime = twentyfour.format(twelve
                                        .parse(allClockToView.getText().toString())).split(":");
                            } else {
                                formattedTime = twentyfour.format(twelve
                                        .parse(allClockFromView.getText().toString())).split(":");
                            }
                            int appId_Hour = Integer.parseInt(formattedTime[0].trim());
                            int appId_Minute = Integer.parseInt(formattedTime[1].trim());

                            timePicker.setHour(appId_Hour);
                            timePicker.setMinute(appId_Minute);

                            pendingHour[0] = appId_Hour;
                            pendingMinute[0] = appId_Minute;

                        } catch (ParseException e) {
                            e.getMessage();
                        }
                    }
                }
            } else {
                if (allClockFromView.getText().toString().equalsIgnoreCase(defaultFirstTime)
                        && allClockToView.getText().toString().equalsIgnoreCase(allDayLabel)) {

                    //Time Picker displays the current server time while both fields hold their defaults
                    timePicker.setCurrentHour(currentHour);
                    timePicker.setCurrentMinute(currentMinute);
                } else {
                    //Otherwise start from the time already entered
                    if (is24Hour) {
                        //Entered time is already in 24 hour format
                        String[] convertToHour = !allClockToView.getText().toString()
                                .equalsIgnoreCase(allDayLabel)
                                ? allClockToView.getText().toString().split(":")
                                : allClockFromView.getText().toString().split(":");

                        int appId_Hour = Integer.parseInt(convertToHour[0].trim());
                        int appId_Minute = Integer.parseInt(convertToHour[1].trim());

                        timePicker.setCurrentHour(appId_Hour);
                        timePicker.setCurrentMinute(appId_Minute);

                        pendingHour[0] = appId_Hour;
                        pendingMinute[0] = appId_Minute;
                    } else {
                        try {
                            //Convert the 12 hour text to 24 hour values
                            SimpleDateFormat twelve = new SimpleDateFormat("hh:mm a");
                            SimpleDateFormat twentyfour = new SimpleDateFormat("H:mm");

                            String[] formattedTime;
                            if (!allClockToView.getText().toString().equalsIgnoreCase(allDayLabel)) {
                                formattedTime = twentyfour.format(twelve
                                        .parse(allClockToView.getText().toString())).split(":");
                            } else {
                                formattedTime = twentyfour.format(twelve
                                        .parse(allClockFromView.getText().toString())).split(":");
                            }
                            int appId_Hour = Integer.parseInt(formattedTime[0].trim());
                            int appId_Minute = Integer.parseInt(formattedTime[1].trim());

                            timePicker.setCurrentHour(appId_Hour);
                            timePicker.setCurrentMinute(appId_Minute);

                            pendingHour[0] = appId_Hour;
                            pendingMinute[0] = appId_Minute;

                        } catch (ParseException e) {
                            e.getMessage();
                        }
                    }
                }
            }
            if (is24Hour) {
                timePicker.setIs24HourView(true);
            } else {
                timePicker.setIs24HourView(false);
            }
            // Allowed range: from the start time up to two hours later
            if (is24Hour) {
                String[] fromTime = allClockFromView.getText().toString().split(":");
                minHour = Integer.parseInt(fromTime[0].trim());
                minMinute = Integer.parseInt(fromTime[1].trim());
                maxHour = Integer.parseInt(fromTime[0].trim()) + 2;
                maxMinute = Integer.parseInt(fromTime[1].trim());
            } else {
                try {
                    //Convert the 12 hour text to 24 hour values
                    SimpleDateFormat twelve = new SimpleDateFormat("hh:mm a");
                    SimpleDateFormat twentyfour = new SimpleDateFormat("H:mm");

                    String[] fromTime = twentyfour.format(twelve
                            .parse(allClockFromView.getText().toString())).split(":");
                    minHour = Integer.parseInt(fromTime[0].trim());
                    minMinute = Integer.parseInt(fromTime[1].trim());
                    maxHour = Integer.parseInt(fromTime[0].trim()) + 2;
                    maxMinute = Integer.parseInt(fromTime[1].trim());
                } catch (ParseException e) {
                    e.getMessage();
                }

            }

            // Final copies so the anonymous listener can read the bounds.
            final int finalMinHour = minHour;
            final int finalMinMinute = minMinute;
            final int finalMaxHour = maxHour;
            final int finalMaxMinute = maxMinute;
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    //Set Minimum Time
                    if (!is24Hour && hourOfDay < finalMinHour) {
                        hourOfDay = finalMinHour + 2;
                    } else if (!is24Hour && hourOfDay > finalMaxHour) {
                        hourOfDay = finalMinHour;
                    }
                    // A time is in range when it is at or after min and at or before max. Minutes
                    // count only when the hour equals a bound.
                    boolean min = (hourOfDay >= finalMinHour
                            && !(hourOfDay == finalMinHour && minute < finalMinMinute));
                    boolean max = (!(hourOfDay > finalMaxHour
                            || hourOfDay == finalMaxHour && minute > finalMaxMinute));

                    // real validation
                    boolean isValid = min && max;
                    if (isValid) {
                        pendingHour[0] = hourOfDay;
                        pendingMinute[0] = minute;
                    }
                    // Always writes back the last accepted time, so an out-of-range move snaps
                    // back to it.
                    view.setCurrentHour(pendingHour[0]);
                    view.setCurrentMinute(pendingMinute[0]);

                }
            });

            // The result is read from the picker when the button is pressed, using the API-level
            // accessor, and is passed on only when a listener is set.
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (onStartTimeSet != null) {
                        int hour, minute;
                        if (android.os.Build.VERSION.SDK_INT > 22) {
                            hour = timePicker.getHour();
                            minute = timePicker.getMinute();
                        } else {
                            hour = timePicker.getCurrentHour();
                            minute = timePicker.getCurrentMinute();
                        }
                        onStartTimeSet.onTimeSet(timePicker, hour, minute);
                    }
                }
            });
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Cancelling also hides the picker frame. Confirming leaves it as is.
                    timePickerFrame.setVisibility(View.GONE);
                }
            });
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // Sizes the dialog window to the picker's measured width once it is shown.
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    Window window = dialog.getWindow();
                    layoutParams.copyFrom(window.getAttributes());
                    layoutParams.width = window.findViewById(R.id.time_picker).getWidth();
                    window.setAttributes(layoutParams);
                }
            });

            dialog.show();
            // Resources.getSystem() gives the whole display's metrics. The dialog is set to 90% of
            // that width, e.g. 1080 px becomes 972 px, with the cast truncating.
            double width1 = Resources.getSystem().getDisplayMetrics().widthPixels;
            Window window = dialog.getWindow();
            window.setLayout((int) (0.90 * width1), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Title shows the count and the "selected" label from appPrefs, e.g. 3 gives "3 " plus that
     * label. At zero it falls back to addNewMonitoring.
     */
    private void updateSelectedText() {

        if (selectedCount > 0) {
            SubContentActivity.titleView.setText(selectedCount + " " + appPrefs
                    .getString("selected", getResources().getString(R.string.selected)));
        } else {
            SubContentActivity.titleView.setText(addNewMonitoring);
        }
    }

    private void showCustomDialog() {
        SelectUserDialogHelper selectUserDialog = new SelectUserDialogHelper(getActivity());
        selectUserDialog.showSelectUserDialog();
    }

    /**
     * Shows the start-date picker, limited to the range from currentServerMillis to lastLoadTime.
     * On confirm it writes the date in the user's date mode and keeps the end date from falling
     * before it.
     */
    private void showDatePickerDialog() {

        initYearRange();
        // The default locale is switched to the app language so the picker shows localized names.
        // Both buttons set it back to English.
        Locale.setDefault(new Locale(appSettings.getLanguageCode()));

        final AlertDialog dialog = new AlertDialog.Builder(getActivity(),
                R.style.DateTimePickerLightBlue).create();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.new_dialog_datepicker, null);

        Button btnPositive = view.findViewById(R.id.btnPositive);
        Button btnNegative = view.findViewById(R.id.btnNegative);

        dialog.setView(view);
        btnPositive.setText(positiveText);
        btnNegative.setText(orgId);
        final DatePicker datePicker = view.findViewById(R.id.date_picker);
        datePicker.setCalendarViewShown(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            datePicker.setFirstDayOfWeek(appSettings.getWeekStartIndex(Calendar.SUNDAY));
        }

        // Limits are set before updateDate, so the starting date is clamped into range.
        datePicker.setMinDate(currentServerMillis);
        datePicker.setMaxDate(lastLoadTime);

        // "currentserverdate" is split as year-month-day. DatePicker months are 0-based, so one is
        // subtracted.
        String[] getDate = loginPrefs.getString("currentserverdate", "").split("-");

        // dateSelected is static, so a date chosen in one instance also decides the starting date
        // of later instances. The stored month in maxOrgCount is already 0-based.
        if (dateSelected) {
            datePicker.updateDate(firstVisibleIndex, maxOrgCount, loadedCount);
        } else {
            datePicker.updateDate(Integer.parseInt(getDate[0]), Integer.parseInt(getDate[1]) - 1, Integer.parseInt(getDate[2]));
        }

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // English is restored before the SimpleDateFormat instances below are built, so
                // parsing uses the English default.
                Locale.setDefault(new Locale("en"));
                dateSelected = true;    //record user selected date
                firstVisibleIndex = datePicker.getYear();
                maxOrgCount = datePicker.getMonth();
                loadedCount = datePicker.getDayOfMonth();

                displayYear = datePicker.getYear();
                // DatePicker months are 0-based, so one is added for display. Day and month are
                // not zero-padded.
                pendingRequestId = datePicker.getMonth() + 1;
                displayDay = String.valueOf(datePicker.getDayOfMonth());

                // Date mode "0" writes M/d/yyyy, "1" writes d/M/yyyy, and any other value writes
                // yyyy/M/d. The parse patterns below follow the same modes.
                String dateMode = loginPrefs.getString("date", "0");
                if (dateMode.equalsIgnoreCase("0")) {
                    sendFromText.setText(String.valueOf(pendingRequestId) + "/" + displayDay + "/" + String.valueOf(displayYear));
                } else if (dateMode.equalsIgnoreCase("1")) {
                    sendFromText.setText(displayDay + "/" + String.valueOf(pendingRequestId) + "/" + String.valueOf(displayYear));
                } else {
                    sendFromText.setText(String.valueOf(displayYear) + "/" + String.valueOf(pendingRequestId) + "/" + displayDay);
                }

                // While the end field still holds the allUserNames placeholder, it simply takes
                // the new start date.
                if (tillText.getText().toString().equalsIgnoreCase(allUserNames)) {
                    if (dateMode.equalsIgnoreCase("0")) {
                        tillText.setText(String.valueOf(pendingRequestId) + "/" + displayDay + "/" + String.valueOf(displayYear));
                    } else if (dateMode.equalsIgnoreCase("1")) {
                        tillText.setText(displayDay + "/" + String.valueOf(pendingRequestId) + "/" + String.valueOf(displayYear));
                    } else {
                        tillText.setText(String.valueOf(displayYear) + "/" + String.valueOf(pendingRequestId) + "/" + displayDay);
                    }
                } else {
                    // Move the end date forward when it lies before the new start date
                    String selectedFrom = sendFromText.getText().toString();
                    String selectedTill = tillText.getText().toString();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
                    SimpleDateFormat simpleDateFormat;
                    if (dateMode.equalsIgnoreCase("0")) {
                        // When parsing, the count of pattern letters is not enforced, so "MM" and
                        // "dd" also accept the unpadded values written above.
                        simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
                    } else if (dateMode.equalsIgnoreCase("1")) {
                        simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    } else {
                         simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
                    }
                    try {
                        Date dateFrom = simpleDateFormat.parse(selectedFrom);
                        Date dateTill = simpleDateFormat.parse(selectedTill);
                        // Equal dates are kept. Only an end strictly before the start is replaced
                        // by the start date.
                        if (dateFrom.after(dateTill)) {
                            if (dateMode.equalsIgnoreCase("0")) {
                                tillText.setText(String.valueOf(pendingRequestId) + "/" + displayDay + "/" + String.valueOf(displayYear));
                            } else if (dateMode.equalsIgnoreCase("1")) {
                                tillText.setText(displayDay + "/" + String.valueOf(pendingRequestId) + "/" + String.valueOf(displayYear));
                            } else {
                                tillText.setText(String.valueOf(displayYear) + "/" + String.valueOf(pendingRequestId) + "/" + displayDay);
                            }
                        }
                    } catch (ParseException e) {
                        e.getLocalizedMessage();
                    }
                }

                // A confirmed start date enables the date button row, restores the text colour and
                // refreshes the submit state.
                dateButtonLayout.setEnabled(true);
                dateButtonLayout.setAlpha(1f);
                sendFromText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                tillText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                updateSubmitButton();
            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Locale.setDefault(new Locale("en"));
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface arg0) {
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                layoutParams.copyFrom(window.getAttributes());
                layoutParams.width = window.findViewById(R.id.date_picker).getWidth();
                window.setAttributes(layoutParams);

            }
        });
        dialog.show();
        double width1 = Resources.getSystem().getDisplayMetrics().widthPixels;
        Window window = dialog.getWindow();
        window.setLayout((int) (0.90 * width1), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * With filterCheckBox ticked, the text in checkToText must be non-empty, and whitespace counts
     * as content. Unticked, any remark is accepted.
     */
    private boolean isRemarkValid() {
        if (filterCheckBox.isChecked()) {
            return !checkToText.getText().toString().isEmpty();
        } else {
            return true;
        }
    }
}
