package com.pelvedor.timetecandroid.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.DivisionTreeController;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.object.FiveFieldEntry;
import com.pelvedor.timetecandroid.object.KeyValuePair2;
import com.google.android.flexbox.FlexboxLayout;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DashboardFragment extends Fragment implements p3.d_2
{
    private static final String PREF_LANGUAGE       = "language";
    private static final String FULL_DIVISION_RIGHT = "isfulldivisionright";

    private final static String PREF_ATT_OVERVIEW_TEXT = "valAttnOverview";
    /**
     * Preference keys for the overview label text and the last picked date, stored as
     * year-month-day without padding.
     */
    private final static String PREF_ATT_OVERVIEW_SELECTED_DATE = "admindashboardselecteddate";

    private View rootView;
    private SharedPreferences prefs;
    private SharedPreferences stringPrefs;
    private Context context;
    /**
     * 0 selects the admin path in setupControls and loadStrings.
     */
    private int viewMode = 0;
    private List<DashboardRecord> emptyList, recordList;
    private DashboardRecord selectedRecord = new DashboardRecord();

    private TextView divisionText, attnOverviewLabel,
                        holidayText;
    private LinearLayout contentLayout, chartContainer, detailContainer, orgStructView;
    public LinearLayout dashboardLayout;

    private ListView listView;
    private ViewGroup containerView;
    private FlexboxLayout legendLayout;
    private DivisionTreeController orgStructHelper;

    /**
     * pickedYear, chartMode and pageIndex hold the last picked year, zero-based month and day.
     * currentMonth is one-based.
     */
    private int currentYear, currentMonth,
                pickedYear, chartMode, pageIndex, periodType,
                pendingCount;

    private long lastLoadTime, cacheTime;

    private boolean isDateSelected = false, hasData = false;

    private ArrayList<DashboardRecord> earlyOutRecords, cachedRecords;
    private ArrayList<FiveFieldEntry> cachedCodes = new ArrayList<>();
    private ArrayList<String> cachedNames = new ArrayList<>();
    private List<h3.a_2> cachedStatus = new ArrayList<>();
    private String cachedFilter = "";

    /**
     * requestType "GetWeekly" makes the overview label open the single-date picker. accessControl
     * holds comma-joined ids, or is empty for no restriction.
     */
    private String accessControl = "",
                    accessControlIds = "", divisionLabel = "", selectedDate2 = "",
                    pendingAction = "", requestType = "GetWeekly", chartFilter = "",
                    searchText, orgStruc, departmentName,
                    tardinessLabel, allDivisionLabel,
                    timeoutTitle, exportName, workingLabel,
                    loadingLabel, timeoutMessage, todayLabel, employeeName,
                    onLeaveLabel, onLeaveOtherLabel, companyHolidayMessage, absentLabel, absentLabel2, labelSeven, daysLabel, fieldOne,
                    yesterdayLabel, restDayLabel, extendedBreakLabel, companyRestDayMessage, normalLabel, lateLabel,
                    pmLabel, dadminType, amLabel, selectedDate, selectedDeptName,
                    lastQuery, cancelLabel, endDateLabel, customDateLabel, centerText, dateLabel,
                    homeLabel, lastDate;

    private ClockingRemarkDialog appSettings;
    private LocalizedDateFormatter dateHelper;

    private Boolean isDefault = Boolean.TRUE, isDivisionSelected = Boolean.FALSE, isFullDivisionRight = Boolean.FALSE;

    /**
     * Builds the period list, derives system-role access ids, wires the division and date
     * listeners, then loads either the admin dashboard or the charts depending on viewMode.
     */
    private void setupControls()
    {
            drawPieChart();

            cachedRecords = new ArrayList<>();
            ArrayList<String> cachedLabels = new ArrayList<>();

            cachedLabels.add(todayLabel);
            cachedLabels.add(yesterdayLabel);
            cachedLabels.add(selectedDeptName);
            cachedLabels.add(lastQuery);
            cachedLabels.add(customDateLabel);

            // One record per label, with the label text kept in colorHex. The order here must
            // match the 0 to 4 switch in mapPosition, because the list index is what the dialog
            // returns.
            for (int i = 0; i < cachedLabels.size(); i++)
            {
                DashboardRecord popUpModel = new DashboardRecord();
                
                popUpModel.colorHex = cachedLabels.get(i);
                cachedRecords.add(popUpModel);
            }

            // The system-role lookup only runs in viewMode 0.
            if (viewMode == 0) // default issystemrole = false
            {
                if (prefs.getBoolean("issystemrole", false))
                {
                    o6.f_2 gson = new o6.f_2();
                    Type type = new u6.a_2<List<KeyValuePair2>>(){}.e();
                    List<KeyValuePair2> listaccesscontrol = new ArrayList<>();
                    listaccesscontrol = gson.j( prefs.getString("listsystemrole", ""), type);

                    // Join the role values with commas. For example, values 3, 7 and 9 give
                    // "3,7,9". A comma is added only when something is already in the string.
                    for (int i=0; i<listaccesscontrol.size(); i++)
                    {
                        if (!accessControlIds.isEmpty() && i!=listaccesscontrol.size())
                        {
                            accessControlIds += ",";
                        }

                        accessControlIds += listaccesscontrol.get(i).value;
                    }

                    prefs.edit().putString( "uAccessControl", accessControlIds).apply();

                    // Only overwrite accessControl when the user has not picked a division, so an
                    // explicit selection is kept.
                    if (!isDivisionSelected)
                        accessControl = accessControlIds;

                    divisionLabel = accessControlIds;
                }
            }

            // Onclick listener for changing DIVISION text
            {
                divisionText.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Open the division picker in access-control mode and clear the other mode
                        // flags kept in the same preferences.
                        prefs.edit().putBoolean( "isaccesscontrol", true).apply();
                        prefs.edit().putBoolean( "isStaffContactViewChild", false).apply();
                        prefs.edit().putBoolean( "isgroupsupvclocking", false).apply();
                        prefs.edit().putBoolean( "isclockingremark", false).apply();
                        prefs.edit().putBoolean( "isfromstaffcontact", false).apply();
                        prefs.edit().putBoolean( "ismonitoring", false).apply();

                        MainActivity.contentOptionButton.setVisibility(View.GONE);
                        ((MainActivity)getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_back);
                        ((MainActivity)getActivity()).refreshFragment(false);
                        // Swap the dashboard out for the division tree until Select is pressed.
                        detailContainer.setVisibility(View.VISIBLE);
                        dashboardLayout.setVisibility(View.GONE);
                        Boolean isLoadOrgStructure = prefs.getBoolean("isloadorgstruc",true);

                        // Reuse the existing tree only when divisions were already delivered and
                        // isloadorgstruc is false. In that case it just re-checks the previous
                        // selection. Because the flag defaults to true, the first click always
                        // builds a new tree.
                        if (cachedCodes.size() > 0 && !isLoadOrgStructure)
                        {
                            orgStructHelper.setCheckedIds(cachedNames);
                        }
                        else
                        {
                            // Rebuilding the tree drops any earlier selection.
                            isDivisionSelected = false;

                            // Written with commit so the flag is already false on disk before the
                            // tree starts loading. The next click then takes the reuse branch.
                            prefs.edit().putBoolean("isloadorgstruc", false).commit();
                            orgStructHelper = new DivisionTreeController(context, getActivity(), containerView, new DivisionTreeController.DivisionCallback() {
                                @Override
                                public void onDivisionsLoaded(ArrayList<FiveFieldEntry> items) {
                                    // The callback fills cachedCodes, and their being non-empty is
                                    // what allows the reuse branch above.
                                    cachedCodes = items;
                                }

                                @Override
                                public void onLoadingChanged(Boolean isLoading) {
                                    if (isLoading)
                                    {
                                        setListLoading(true);
                                    }
                                    else
                                    {
                                        setListLoading(false);
                                    }
                                }
                            });
                        }
                    }
                });

                // Division
                containerView = orgStructView.findViewById(R.id.container);

                final Button btnOrgStructSelect = orgStructView.findViewById(R.id.btn_orgstruc_select);
                btnOrgStructSelect.setText(stringPrefs.getString("select", getResources().getString(R.string.btn_select)));
                btnOrgStructSelect.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        MainActivity.contentOptionButton.setVisibility(View.VISIBLE);
                        ((MainActivity)getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_menu);

                        String valdivision = allDivisionLabel;
                        // These are the checked tree nodes. An empty list means nothing is
                        // selected, and that is treated like all divisions.
                        cachedStatus = orgStructHelper.treeView.m();
                        String selectedIds = "";

                        boolean isdivtmp = true;
                        if (cachedStatus.size() > 0)
                        {
                            isDivisionSelected = true;
                            int divsmallestlevel = 0;
                            h3.a_2 smalllvlnode = null;
                            cachedNames = new ArrayList<String>();
                            isdivtmp = false;

                            for (int i=0; i<cachedStatus.size(); i++)
                            {
                                h3.a_2 node = cachedStatus.get(i);
                                // Stop at the first node whose e() is -1 when the user holds full
                                // division right. That choice means all divisions, so isdivtmp is
                                // set back to true and the partly built selectedIds is discarded
                                // further down.
                                if (node.e()==-1 && prefs.getBoolean(FULL_DIVISION_RIGHT, false))
                                {
                                    // the root node with full division right stands for all divisions
                                    valdivision = allDivisionLabel;
                                    isdivtmp = true;
                                    break;
                                }

                                if (node.e() !=-1)
                                {
                                    if (smalllvlnode==null)
                                    {
                                        smalllvlnode = node;
                                        divsmallestlevel = smalllvlnode.f();

                                        // The label comes from the node with the smallest f()
                                        // among the checked ones. When more than one node is
                                        // checked, ",..." is appended. For example, three checked
                                        // nodes show "Name,...".
                                        valdivision = cachedStatus.size()==1 ? findDivisionName(String.valueOf(node.e())) : findDivisionName(String.valueOf(node.e()))+",...";
                                    }
                                    else
                                    {
                                        // The strict comparison keeps the first node seen when f()
                                        // values tie.
                                        if (node.f() < divsmallestlevel)
                                        {
                                            smalllvlnode = node;
                                            divsmallestlevel = smalllvlnode.f();

                                            valdivision = cachedStatus.size()==1 ? findDivisionName(String.valueOf(node.e())) : findDivisionName(String.valueOf(node.e()))+",...";
                                        }
                                    }
                                }

                                if (selectedIds.length() > 0)
                                    selectedIds += ",";
                                selectedIds += String.valueOf(node.e());

                                cachedNames.add(String.valueOf(node.e()));
                            }
                        }
                        else
                        {
                            cachedNames.clear();
                            isdivtmp = true;
                            selectedIds = "";
                        }


                        // No concrete division was chosen. accessControl falls back to the
                        // system-role ids, or to empty for other users.
                        if (isdivtmp)
                        {
                            isDivisionSelected = false;

                            // Both branches leave isFullDivisionRight equal to the stored
                            // preference.
                            if (prefs.getBoolean(FULL_DIVISION_RIGHT,false))
                                isFullDivisionRight = true;
                            else
                                isFullDivisionRight = prefs.getBoolean(FULL_DIVISION_RIGHT,false);

                            if (prefs.getBoolean("issystemrole",false))
                                accessControl = accessControlIds;
                            else
                                accessControl = "";
                        }
                        else
                        {
                            // A concrete selection restricts the dashboard to the comma-joined
                            // selected ids and clears full-division right.
                            isDivisionSelected = true;
                            isFullDivisionRight = false;
                            accessControl = selectedIds;
                        }

                        if (isdivtmp)
                        {
                            divisionText.setText(allDivisionLabel);
                        }
                        else
                        {
                            divisionText.setText(valdivision);
                        }

                        // The shown division text is persisted under valDivision.
                        prefs.edit().putString("valDivision",divisionText.getText().toString()).apply();
                        detailContainer.setVisibility(View.GONE);
                        dashboardLayout.setVisibility(View.VISIBLE);

                        ((MainActivity)getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_menu);
                        ((MainActivity)getActivity()).refreshFragment(true);

                        // After a division change, go back to the single-date overview with no
                        // chart filter before reloading.
                        chartFilter = "";
                        requestType = "GetWeekly";

                        // An empty selectedDate2 means no date was ever picked, so the label shows
                        // today.
                        if (selectedDate2.equalsIgnoreCase(""))
                        {
                            attnOverviewLabel.setText(todayLabel);
                        }
                        else
                        {
                            attnOverviewLabel.setText(dateHelper.formatDate(selectedDate2, "yyyy-MM-dd", true));
                        }

                        // The overview label text is persisted so it can be shown again later.
                        prefs.edit().putString(PREF_ATT_OVERVIEW_TEXT, attnOverviewLabel.getText().toString()).apply();
                        loadAdminDashboard();
                    }
                });

                attnOverviewLabel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // In GetWeekly mode a single date is picked from a calendar. In any other
                        // mode a list of periods is offered.
                        if (requestType.equalsIgnoreCase("GetWeekly"))
                        {
                            // Switch the default locale to the app language so the picker shows
                            // localized month and day names. Done restores English.
                            Locale.setDefault(new Locale(dateHelper.getLanguage()));
                            LayoutInflater li;
                            View view;
                            final Button btDone, btCurrentDate;
                            TextView tvTitle;

                            final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.DateTimePickerLightBlue).create();
                            li = (LayoutInflater) getActivity().getLayoutInflater();
                            view = li.inflate(R.layout.new_dialog_datepicker, null);
                            btDone = (Button) view.findViewById(R.id.btnPositive);
                            btCurrentDate = (Button) view.findViewById(R.id.btnNegative);
                            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                            tvTitle.setVisibility(View.VISIBLE);

                            dialog.setView(view);

                            btDone.setText(employeeName);
                            btCurrentDate.setText(cancelLabel);
                            tvTitle.setText(departmentName);

                            final DatePicker datePicker = view.findViewById(R.id.date_picker);
                            datePicker.setCalendarViewShown(false);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            {
                                datePicker.setFirstDayOfWeek(dateHelper.getFirstDayOfWeek(1));
                            }

                            // The picker range comes from lastLoadTime and cacheTime, in epoch
                            // milliseconds as DatePicker expects.
                            datePicker.setMinDate(lastLoadTime);
                            datePicker.setMaxDate(cacheTime);

                            // Reopen on the last picked date. chartMode holds the zero-based month
                            // and pageIndex the day.
                            if(isDateSelected)
                                datePicker.updateDate(pickedYear, chartMode, pageIndex);
                            else
                                datePicker.updateDate(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());

                            btDone.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    dialog.dismiss();
                                    // Put the default locale back to English before any date
                                    // strings are built. The picker set it to the app language,
                                    // and the SimpleDateFormat below uses the default locale for
                                    // the yyyy-MM-dd strings it compares.
                                    Locale.setDefault(new Locale("en"));

                                    isDateSelected = true;
                                    pickedYear  = datePicker.getYear();
                                    chartMode   = datePicker.getMonth();
                                    pageIndex   = datePicker.getDayOfMonth();

                                    currentYear = datePicker.getYear();
                                    // DatePicker months are zero-based, so this adds one. For
                                    // example, month index 2 becomes 3. selectedDate2 keeps month
                                    // and day unpadded (day 5 gives "...-3-5"), while dateSend
                                    // below pads both to two digits ("...-03-05").
                                    currentMonth = datePicker.getMonth() + 1;
                                    cachedFilter = String.valueOf(datePicker.getDayOfMonth());

                                    selectedDate2 = currentYear + "-" + currentMonth + "-" + cachedFilter;
                                    prefs.edit().putString(PREF_ATT_OVERVIEW_SELECTED_DATE, selectedDate2).apply();

                                    String month = String.valueOf(currentMonth);
                                    String day = cachedFilter;

                                    if(month.length() < 2)
                                        month = "0" + month.trim();
                                    else
                                        month = month.trim();

                                    if(day.length() < 2)
                                        day = "0" + day.trim();
                                    else
                                        day= day.trim();

                                    String dateSend = "";
                                    dateSend = currentYear + "-" + month + "-" + day;
                                    String serverdate = prefs.getString("currentserverdate","");

                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                    Calendar c = Calendar.getInstance();

                                    // Format today from the device clock, then parse it back so
                                    // the Calendar holds midnight. Stepping back one day then
                                    // gives yesterday in the same format. A ParseException is
                                    // swallowed, and the Calendar keeps the current time.
                                    String currentDate = dateFormat.format(c.getTime());
                                    try
                                    {
                                        c.setTime(dateFormat.parse(currentDate));
                                    }
                                    catch (ParseException e)
                                    {
                                        e.getLocalizedMessage();
                                    }
                                    c.add(Calendar.DATE, -1);

                                    String yesterdayDate = dateFormat.format(c.getTime());
                                    // isDefault is true only when the picked date equals today. It
                                    // is saved as isTodayTardiness, so yesterday and any older
                                    // date store false.
                                    if (dateSend.equalsIgnoreCase(currentDate))
                                    {
                                        isDefault = true;

                                        attnOverviewLabel.setText(todayLabel);
                                    }
                                    else if (dateSend.equalsIgnoreCase(yesterdayDate))
                                    {
                                        isDefault = false;

                                        attnOverviewLabel.setText(yesterdayLabel);
                                    }
                                    else
                                    {
                                        isDefault = false;

                                        attnOverviewLabel.setText(dateHelper.formatDate(selectedDate2, "yyyy-MM-dd", true));
                                    }

                                    prefs.edit().putString(PREF_ATT_OVERVIEW_TEXT, attnOverviewLabel.getText().toString()).apply();

                                    prefs.edit().putBoolean("isTodayTardiness",isDefault).apply();
                                    loadAdminDashboard();
                                }
                            });
                            btCurrentDate.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    dialog.dismiss();
                                }
                            });

                            // When shown, match the dialog width to the date picker's measured
                            // width.
                            dialog.setOnShowListener(new DialogInterface.OnShowListener()
                            {
                                @Override
                                public void onShow(DialogInterface dialogInterface)
                                {
                                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

                                    Window window = dialog.getWindow();
                                    layoutParams.copyFrom(window.getAttributes());
                                    layoutParams.width = window.findViewById(R.id.date_picker).getWidth();

                                    window.setAttributes(layoutParams);
                                }
                            });

                            dialog.show();
                            // Size against the whole physical screen, using system metrics. For
                            // example, a width of 1080 px gives a 972 px dialog.
                            DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
                            int width = displayMetrics.widthPixels;

                            Window dialogWindow = dialog.getWindow();
                            // Then set the window to 90 percent of the screen width, with height
                            // wrapping the content.
                            dialogWindow.setLayout((int)(width*0.90),LinearLayout.LayoutParams.WRAP_CONTENT);
                        }
                        else
                        {
                            appSettings.showListDialog(dateLabel, cachedRecords, ClockingRemarkDialog.MODE_DISABLE_ITEMS, new ClockingRemarkDialog.IndexMapper()
                            {
                                @Override
                                public int mapPosition(int index)
                                {
                                    appSettings.dismiss();

                                    // The index matches the order of cachedRecords: today,
                                    // yesterday, week, last week, custom date. Any other index
                                    // leaves commongon empty.
                                    periodType = index;

                                    String.valueOf(index);
                                    // The chosen period index is stored as selectedposition.
                                    prefs.edit().putInt("selectedposition", index).apply();

                                    String commongon = "";

                                    switch (index)
                                    {
                                        case 0:
                                            commongon = todayLabel;
                                            break;
                                        case 1:
                                            commongon = yesterdayLabel;
                                            break;
                                        case 2:
                                            commongon = selectedDeptName;
                                            break;
                                        case 3:
                                            commongon = lastQuery;
                                            break;
                                        case 4:
                                            commongon = customDateLabel;
                                            break;

                                    }

                                    // Custom date opens the start-date picker instead of setting
                                    // the label now. Every other choice updates the label, clears
                                    // isTodayTardiness and recomputes the range.
                                    if (index == 4) {
                                        //custom date
                                        showStartDatePicker();
                                    } else {
                                        attnOverviewLabel.setText(commongon);
                                        prefs.edit().putString(PREF_ATT_OVERVIEW_TEXT, attnOverviewLabel.getText().toString()).apply();
                                        prefs.edit().putBoolean("isTodayTardiness", false).apply();
                                        computeDateRange();
                                    }

                                    return index;
                                }
                            });
                        }
                    }
                });
            }

            // viewMode 0 loads the admin dashboard, and any other value draws the charts.
            if (viewMode == 0)
                loadAdminDashboard();
            else
                setupCharts();
    }

    /**
     * Each label is read from stringPrefs under its key and falls back to the bundled resource
     * string when that key is missing.
     */
    private void loadStrings()
    {
        timeoutTitle = stringPrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));
        timeoutMessage = stringPrefs.getString("msgtimeout",getResources().getString(R.string.msgtimeout));
        departmentName = stringPrefs.getString("selectadate", getResources().getString(R.string.selectadate));
        employeeName = stringPrefs.getString("select",getResources().getString(R.string.btn_select));
        cancelLabel = stringPrefs.getString("cancel", getResources().getString(R.string.btn_cancel));
        workingLabel = stringPrefs.getString("working", getResources().getString(R.string.working));

        // When the stored on-leave text equals the bundled default, the shorter leave string is
        // used for exportName instead.
        exportName = stringPrefs.getString("onleave", getResources().getString(R.string.onleave));
        if (exportName.equals(getResources().getString(R.string.onleave)))
            exportName = getResources().getString(R.string.leave);

        homeLabel = stringPrefs.getString("home", getResources().getString(R.string.home));
        daysLabel = stringPrefs.getString("users",getResources().getString(R.string.users));
        lastDate = stringPrefs.getString("totalstaff", getResources().getString(R.string.total));
        normalLabel = stringPrefs.getString("normal",getResources().getString(R.string.normal));
        restDayLabel = stringPrefs.getString("restday", getResources().getString(R.string.restday));
        onLeaveLabel = stringPrefs.getString("onleave", getResources().getString(R.string.onleave));
        tardinessLabel = stringPrefs.getString("tardiness", getResources().getString(R.string.tardiness));
        absentLabel = stringPrefs.getString("noclocking", getResources().getString(R.string.noclocking));
        absentLabel2 = stringPrefs.getString("absent", getResources().getString(R.string.absent));
        labelSeven = stringPrefs.getString("shift_hasn't_started", getResources().getString(R.string.shiftyettostart));
        fieldOne = stringPrefs.getString("latein", getResources().getString(R.string.latein));
        onLeaveOtherLabel = stringPrefs.getString("earlyout", getResources().getString(R.string.earlyout));
        extendedBreakLabel = stringPrefs.getString("extendedbreak", getResources().getString(R.string.extendedbreak));
        companyRestDayMessage = stringPrefs.getString("msg_companyrestday", getResources().getString(R.string.msgcompanyrestday));
        companyHolidayMessage = stringPrefs.getString("msg_companyholiday", getResources().getString(R.string.msgcompanyholiday));
        allDivisionLabel = stringPrefs.getString("alldivision", getResources().getString(R.string.alldivision));
        todayLabel = stringPrefs.getString("today", getResources().getString(R.string.today));
        yesterdayLabel = stringPrefs.getString("yesterday", getResources().getString(R.string.yesterday));
        dadminType = stringPrefs.getString("overview", getResources().getString(R.string.overview));
        lateLabel = stringPrefs.getString("minute", getResources().getString(R.string.minute));
        amLabel = stringPrefs.getString("am", "AM");
        pmLabel = stringPrefs.getString("pm", "PM");
        selectedDate = stringPrefs.getString("holiday", getResources().getString(R.string.holiday));

        String lang = prefs.getString(PREF_LANGUAGE, "en");
        // hasData is true only for the ar and fa language codes, compared case-insensitively.
        // Every other language, including the en default, gives false.
        if (lang.equalsIgnoreCase("ar") || lang.equalsIgnoreCase("fa"))
            hasData = true;
        else
            hasData = false;

        // isFullDivisionRight is only taken from preferences in viewMode 0, and both branches
        // yield the stored value.
        if (viewMode == 0)
        {
            if (prefs.getBoolean(FULL_DIVISION_RIGHT, false))
                isFullDivisionRight = true;
            else
                isFullDivisionRight = prefs.getBoolean(FULL_DIVISION_RIGHT, false);
        }

        loadingLabel = stringPrefs.getString("loading", getResources().getString(R.string.loading));
        dateLabel = stringPrefs.getString("date", getResources().getString(R.string.date));
        selectedDeptName = stringPrefs.getString("week", getResources().getString(R.string.week));
        stringPrefs.getString("month", getResources().getString(R.string.month));
        lastQuery = stringPrefs.getString("lastweek", getResources().getString(R.string.lastweek));
        stringPrefs.getString("thispayroll", getResources().getString(R.string.thispayroll));
        stringPrefs.getString("lastpayroll", getResources().getString(R.string.lastpayroll));
        centerText = stringPrefs.getString("days", getResources().getString(R.string.days));
        searchText = stringPrefs.getString("startdate", getResources().getString(R.string.startdate));
        endDateLabel = stringPrefs.getString("enddate", getResources().getString(R.string.enddate));
        customDateLabel = stringPrefs.getString("customdate", getResources().getString(R.string.customdate));
    }
}
