package com.pelvedor.timetecandroid.fragment;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.a_2;
import androidx.fragment.app.Fragment;

import chart.DashboardCallback;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.AttendanceDetail;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.object.PlaceholderImageLoader;
import com.pelvedor.timetecandroid.util.GlobalFlags;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.google.android.flexbox.FlexboxLayout;
import com.wang.avi.AVLoadingIndicatorView;
import highlight.ChartHighlight;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends Fragment implements DashboardCallback {

    public SearchView searchView;
    private Context context;
    private SharedPreferences prefs, stringPrefs;
    private ServerConnector apiClient;
    private Calendar calendar;
    private String currentLanguage = "";

    private long YEAR_MS = 31536000000L;
    private long LEAP_YEAR_MS = 31622400000L;

    private long lastLoadTime;
    private long lastRefreshTime;
    private long cacheTime;

    private int dayOffset;
    private String requestType = "GetWeekly";
    private String chartFilter = "";
    private Boolean isFullDivisionRight = isDivisionSelected = Boolean.FALSE;
    private String accessControl = "";
    private String startDate;
    private String endDate;
    private String selectedDate2 = "";
    private int viewMode = 0; // 0 = attendance overview, other values = tardiness breakdown

    private String attendanceType = "";

    //List for view breakdown
    private List<DashboardRecord> allRecords;
    private List<DashboardRecord> breakList;
    private List<DashboardRecord> emptyList;
    private List<DashboardRecord> filteredRecords;

    private DashboardRecord attnOverview = new DashboardRecord();

    private ArrayList<DashboardRecord> lateInRecords,
            earlyOutRecords, extendedBreakRecords;

    private List<List<DashboardRecord>> recordGroups;

    private View rootView;
    private PieChart pieChart;
    private TextView attnOverviewLabel;
    private FlexboxLayout legendLayout;
    private LinearLayout detailContainer, detailPanel;
    public LinearLayout dashboardLayout;
    public LinearLayout listViewLayout = null;
    private TextView divisionText, earlyLabel, lateLabel2;
    private CheckBox earlyCheck, extendedBreakCheckBox;
    private LinearLayout contentLayout;

    private TextView countText;
    private ImageView iconView;
    private String homeLabel, statusLabel;
    private String onLeaveOtherLabel;
    private String todayLabel;
    private String companyRestDayMessage, companyHolidayMessage;
    private int pendingCount;
    private ImageView companyLogo;
    private ProgressBar companyLogoProgress;
    private AVLoadingIndicatorView loadingIndicator;
    private String exportName;
    private String md5Password;
    private String userName;
    private String selectedDate;
    private String currentLabels;
    private boolean isAdministrator;

    private void updateStatusView() {
        iconView.setOnClickListener(null);
        if (attnOverview.getHighlightLevel() == 2) {
            iconView.setImageResource(R.drawable.dashboard_restday);
            countText.setText(companyRestDayMessage);
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dayOffset = 1;
                    fetchFilteredDashboard();
                }
            });
        } else {
            iconView.setImageResource(R.drawable.dashboard_holiday);
            countText.setText(companyHolidayMessage);
        }
    }

    @Override
    public void onValueSelected(Entry entry, int i, ChartHighlight highlight) {
        if (entry == null) {
            return;
        }
        String.valueOf(entry.b());
        if (entry.b() == 3) {
            boolean lateIn = prefs.getBoolean("todayattn_latein", true);
            boolean earlyOut = prefs.getBoolean("todayattn_earlyout", true);
            boolean extendedBreak = prefs.getBoolean("todayattn_extendedbreak", true);
            if (lateIn == true && earlyOut == false && extendedBreak == false) {
                viewMode = 3;
                recordGroups = new ArrayList<>();
                recordGroups.add(lateInRecords);
                recordGroups.add(earlyOutRecords);
                recordGroups.add(extendedBreakRecords);
                dayOffset = 0;
                fetchFilteredDashboard();
            } else if (earlyOut == true && lateIn == false && extendedBreak == false) {
                viewMode = 3;
                recordGroups = new ArrayList<>();
                recordGroups.add(lateInRecords);
                recordGroups.add(earlyOutRecords);
                recordGroups.add(extendedBreakRecords);
                dayOffset = 1;
                fetchFilteredDashboard();
            } else if (extendedBreak == true && earlyOut == false && lateIn == false) {
                viewMode = 3;
                recordGroups = new ArrayList<>();
                recordGroups.add(lateInRecords);
                recordGroups.add(earlyOutRecords);
                recordGroups.add(extendedBreakRecords);
                dayOffset = 2;
                fetchFilteredDashboard();
            } else {
                openTardinessDetail();
            }
        } else {
            int modeIndex = entry.b();
            boolean lateIn = prefs.getBoolean("todayattn_latein", true);
            boolean earlyOut = prefs.getBoolean("todayattn_earlyout", true);
            boolean extendedBreak = prefs.getBoolean("todayattn_extendedbreak", true);
            boolean normal = prefs.getBoolean("todayattn_normal", true);
            boolean restday = prefs.getBoolean("todayattn_restday", true);
            boolean onleave = prefs.getBoolean("todayattn_onleave", true);
            boolean absent = prefs.getBoolean("todayattn_absent", true);
            boolean shiftyettostart = prefs.getBoolean("todayattn_shiftyettostart", true);

            dayOffset = modeIndex;
            if (viewMode == 0) {
                if (modeIndex == 0 && normal == true) {
                    fetchFilteredDashboard();
                } else if (modeIndex == 1 && restday == true) {
                    fetchFilteredDashboard();
                } else if (modeIndex == 2 && onleave == true) {
                    fetchFilteredDashboard();
                } else if (modeIndex == 4 && absent == true) {
                    fetchFilteredDashboard();
                } else if (modeIndex == 5 && shiftyettostart == true) {
                    fetchFilteredDashboard();
                }
            } else {
                if (modeIndex == 0 && lateIn == true) {
                    fetchFilteredDashboard();
                } else if (modeIndex == 1 && earlyOut == true) {
                    fetchFilteredDashboard();
                } else if (modeIndex == 2 && extendedBreak == true) {
                    fetchFilteredDashboard();
                }
            }

        }
    }

    @Override
    public void onNothingSelected() {
    }

    public void loadAdminDashboard() {
        legendLayout.setVisibility(View.INVISIBLE);
        ((MainActivity) getActivity()).contentOptionButton.setClickable(false);
        setChartLoading(true);
        pieChart.setVisibility(View.GONE);
        String division = "";
        if (Integer.parseInt(prefs.getString("IsNewStructure", "1")) == 0) {
            isFullDivisionRight = true;
        } else {
            if (prefs.getBoolean("issystemrole", false)) {
                division = accessControl;
            }
        }
        JSONObject tempObject1 = new JSONObject();
        try {
            tempObject1.put("Action", requestType);
            tempObject1.put("Username", userName);
            tempObject1.put("MD5Password", md5Password);
            tempObject1.put("Date", selectedDate2);
            if (requestType.equalsIgnoreCase("GetWeeklySingleUser")) {
                tempObject1.put("DateFrom", startDate);
                tempObject1.put("DateTo", endDate);
            }
            tempObject1.put("UserListing", chartFilter);
            tempObject1.put("IsFullDivisionRight", isFullDivisionRight);
            tempObject1.put("DivisionRight", division);
            tempObject1.put("AttendanceType", "");
            tempObject1.put("AppVersion", prefs.getString("appversion", ""));
            String final_sb = tempObject1.toString();
            // Builds 4000-character chunks of the payload; the results are not used
            if (final_sb.length() > 4000) {
                String str = "sb.length = " + final_sb.length();
                int chunkCount = final_sb.length() / 4000;     // integer division
                for (int i = 0; i <= chunkCount; i++) {
                    int max = 4000 * (i + 1);
                    if (max >= final_sb.length()) {
                        str = "chunk " + i + " of " + chunkCount + ":" + final_sb.substring(4000 * i);
                    } else {
                        str = "chunk " + i + " of " + chunkCount + ":" + final_sb.substring(4000 * i, max);
                    }
                }
            }
            ServerConnector.ResponseListener responseListener = new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    divisionText.setEnabled(false);
                    attnOverviewLabel.setEnabled(false);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy");
                    try {
                        Calendar calendar = Calendar.getInstance(Locale.getDefault());
                        lastRefreshTime = sdf2.parse(String.valueOf(calendar.get(Calendar.YEAR))).getTime();
                        if ((calendar.get(Calendar.YEAR) - 1) % 4 == 0) {
                            lastLoadTime = lastRefreshTime - LEAP_YEAR_MS;
                        } else {
                            lastLoadTime = lastRefreshTime - YEAR_MS;
                        }
                        cacheTime = sdf.parse(prefs.getString("currentserverdate", "")).getTime();
                        showDashboardData(response);
                    } catch (ParseException e) {
                        e.getLocalizedMessage();
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    showConfirmDialog(errorMsg, "DashboardV2/GetAdminDashboard");
                }

                @Override
                public void onCancel() {
                }
            };
            apiClient.sendRequest(final_sb, "DashboardV2/GetAdminDashboard", responseListener);
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    public void fetchFilteredDashboard() {
        setChartLoading(true);

        String division = "";
        if (Integer.parseInt(prefs.getString("IsNewStructure", "1")) == 0) {
            isFullDivisionRight = true;
        } else {
            if (prefs.getBoolean("issystemrole", false)) {
                division = accessControl;
            }
        }
        attendanceType = "";

        //Attendance overview
        if (viewMode == 0) {
            if (dayOffset == 0) {
                attendanceType = "Normal";
            } else if (dayOffset == 1) {
                attendanceType = "Restday";
            } else if (dayOffset == 2) {
                attendanceType = "OnLeave";
            } else if (dayOffset == 4) {
                attendanceType = "Absent";
            } else if (dayOffset == 5) {
                attendanceType = "ShiftYetToStart";
            }
        } else {
            if (dayOffset == 0) {
                attendanceType = "LateIn";
            } else if (dayOffset == 1) {
                attendanceType = "EarlyOut";
            } else if (dayOffset == 2) {
                attendanceType = "ExtendedBreak";
            }
        }


        JSONObject tempObject1 = new JSONObject();
        try {
            tempObject1.put("Action", requestType);
            tempObject1.put("Username", userName);
            tempObject1.put("MD5Password", md5Password);
            if (attnOverviewLabel.getText().toString().equalsIgnoreCase(todayLabel)) {
                tempObject1.put("Date", selectedDate2);
            } else {
                tempObject1.put("Date", prefs.getString("admindashboardselecteddate", ""));
            }
            if (requestType.equalsIgnoreCase("GetWeeklySingleUser")) {
                tempObject1.put("DateFrom", startDate);
                tempObject1.put("DateTo", endDate);
            }
            tempObject1.put("UserListing", chartFilter);
            tempObject1.put("IsFullDivisionRight", isFullDivisionRight);
            tempObject1.put("DivisionRight", division);
            tempObject1.put("AttendanceType", attendanceType);
            tempObject1.put("AppVersion", prefs.getString("appversion", ""));
            final String final_sb = tempObject1.toString();
            // Builds 4000-character chunks of the payload; the results are not used
            if (final_sb.length() > 4000) {
                String str = "sb.length = " + final_sb.length();
                int chunkCount = final_sb.length() / 4000;     // integer division
                for (int i = 0; i <= chunkCount; i++) {
                    int max = 4000 * (i + 1);
                    if (max >= final_sb.length()) {
                        str = "chunk " + i + " of " + chunkCount + ":" + final_sb.substring(4000 * i);
                    } else {
                        str = "chunk " + i + " of " + chunkCount + ":" + final_sb.substring(4000 * i, max);
                    }
                }
            }
            ServerConnector.ResponseListener responseListener = new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    setChartLoading(false);
                    try {
                        JSONObject jsonObject = new JSONObject(response).getJSONObject("dsAdminWeeklyUserList");
                        if (viewMode == 0) {
                            //Attendance overview - Datalist
                            if (dayOffset == 0) {
                                allRecords = parseDashboardRecords(jsonObject.getJSONArray("OnTime"));
                                refreshList(dayOffset);
                            } else if (dayOffset == 1) {
                                allRecords = parseDashboardRecords(jsonObject.getJSONArray("Restday"));
                                refreshList(dayOffset);
                            } else if (dayOffset == 2) {
                                if (!earlyCheck.isChecked()) {
                                    earlyCheck.performClick();
                                }
                                if (!extendedBreakCheckBox.isChecked()) {
                                    extendedBreakCheckBox.performClick();
                                }
                                int count_breakList = 0;
                                int count_emptyList = 0;
                                breakList = new ArrayList<>();
                                emptyList = new ArrayList<>();
                                allRecords = parseDashboardRecords(jsonObject.getJSONArray("OnLeave"));
                                refreshList(dayOffset);
                                if (GlobalFlags.notificationsEnabled) {
                                    for (DashboardRecord current : allRecords) {
                                        boolean z = false;
                                        boolean z2 = false;
                                        List back = new ArrayList<>();
                                        List onLeave = new ArrayList<>();
                                        for (AttendanceDetail detail : current.attendanceDetails) {
                                            if (detail.getStatus() == 0) {
                                                if (!z) {
                                                    count_breakList++;
                                                    z = true;
                                                }
                                                back.add(detail);
                                            } else {
                                                if (!z2) {
                                                    count_emptyList++;
                                                    z2 = true;
                                                }
                                                onLeave.add(detail);
                                            }
                                        }
                                        if (back.size() > 0) {
                                            DashboardRecord backRecord = new DashboardRecord(current);
                                            backRecord.attendanceDetails = new ArrayList<>(back);
                                            breakList.add(backRecord);
                                        }
                                        if (onLeave.size() > 0) {
                                            DashboardRecord onLeaveRecord = new DashboardRecord(current);
                                            onLeaveRecord.attendanceDetails = new ArrayList<>(onLeave);
                                            emptyList.add(onLeaveRecord);
                                        }
                                    }
                                } else {
                                    for (DashboardRecord current : allRecords) {
                                        if (current.level == 0) {
                                            count_breakList++;
                                            breakList.add(current);
                                        } else {
                                            count_emptyList++;
                                            emptyList.add(current);
                                        }
                                    }
                                }
                                if (count_breakList > 0) {
                                    lateLabel2.setText(exportName + " (" + count_breakList + ")");
                                } else {
                                    lateLabel2.setText(exportName);
                                }
                                if (count_emptyList > 0) {
                                    earlyLabel.setText(onLeaveOtherLabel + " (" + count_emptyList + ")");
                                } else {
                                    earlyLabel.setText(onLeaveOtherLabel);
                                }
                            } else if (dayOffset == 4) {
                                allRecords = parseDashboardRecords(jsonObject.getJSONArray("Absent"));
                                refreshList(dayOffset);
                            } else if (dayOffset == 5) {
                                allRecords = parseDashboardRecords(jsonObject.getJSONArray("ShiftYetToStart"));
                                refreshList(dayOffset);
                            }
                        } else {
                            //Tardiness Breakdown - Datalist
                            if (dayOffset == 0) {
                                allRecords = parseDashboardRecords(jsonObject.getJSONArray("LateIn"));
                                refreshList(dayOffset);
                            } else if (dayOffset == 1) {
                                allRecords = parseDashboardRecords(jsonObject.getJSONArray("EarlyOut"));
                                refreshList(dayOffset);
                            } else if (dayOffset == 2) {
                                allRecords = parseDashboardRecords(jsonObject.getJSONArray("ExtendedBreak"));
                                refreshList(dayOffset);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(String errorMsg) {
                    showConfirmDialog(errorMsg, "DashboardV2/GetAdminDashboard");
                }

                @Override
                public void onCancel() {
                }
            };
            apiClient.sendRequest(final_sb, "DashboardV2/GetAdminDashboard", responseListener);
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (rootView == null) {
            viewMode = getArguments().getInt("mode");
            attnOverview = (DashboardRecord) getArguments().getParcelable("attnoverview");
            lateInRecords = getArguments().getParcelableArrayList("listlatein");
            earlyOutRecords = getArguments().getParcelableArrayList("listearlyout");
            extendedBreakRecords = getArguments().getParcelableArrayList("listextendedbreak");
            accessControl = getArguments().getString("accesscontrol");
            isFullDivisionRight = getArguments().getBoolean("isfulldivisionright");
            if (getArguments().getString("action") == null) {
                requestType = "GetWeekly";
            } else {
                requestType = getArguments().getString("action");
            }
            chartFilter = getArguments().getString("userid");
            startDate = getArguments().getString("startdate");
            endDate = getArguments().getString("enddate");
            rootView = layoutInflater.inflate(R.layout.fragment_dashboard_admin, viewGroup, false);
            setupViews();
            return rootView;
        } else {
            prefs.edit().putBoolean("isloadorgstruc", false).apply();
            onDestroyView();
            return rootView;
        }

    }

    @Override
    public void onDestroyView() {
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }

    public void handleBack() {
        if (detailContainer.getVisibility() == View.VISIBLE) {
            if (detailPanel.getVisibility() == View.VISIBLE) {
                detailPanel.setVisibility(View.GONE);
                ((MainActivity) getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_back);
            } else {
                ((MainActivity) getActivity()).contentOptionButton.setVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_menu);
                dashboardLayout.setVisibility(View.VISIBLE);
                detailContainer.setVisibility(View.GONE);
            }
        } else if (listViewLayout.getVisibility() == View.VISIBLE) {
            ((MainActivity) getActivity()).contentTitleView.setText(homeLabel);
            ((MainActivity) getActivity()).contentOptionButton.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_menu);
            dashboardLayout.setVisibility(View.VISIBLE);
            listViewLayout.setVisibility(View.GONE);
            viewMode = 0;
            searchView.setQueryHint(stringPrefs.getString("search", getResources().getString(R.string.search)));
            searchView.setQuery("", false);
            searchView.setIconified(false);
            searchView.clearFocus();
            searchView.setFocusable(false);
        } else {
            ((MainActivity) getActivity()).handleBack();
        }
    }

    public void refreshDashboard() {
        pieChart.setData(null);
        loadAdminDashboard();
    }

    public void filterRecords(boolean z, boolean z2) {
        if (z && !z2) {
            filteredRecords = new ArrayList<>(breakList);
        } else if (z2 && !z) {
            filteredRecords = new ArrayList<>(emptyList);
        } else if (z2 && z) {
            filteredRecords = new ArrayList<>(allRecords);
        } else {
            filteredRecords.clear();
        }
        showRecords(currentLanguage, filteredRecords);
    }

    public void loadCompanyLogo() {
        prefs.getString("commpanyphoto", "");
        if (prefs.getString("commpanyphoto", "").equalsIgnoreCase("null")) {
            companyLogo.setImageResource(R.drawable.logo);
            companyLogoProgress.setVisibility(View.GONE);

            int dp = 200;
            if (context.getResources().getDisplayMetrics().density == 0.75) {
                dp = 38;
            } else if (context.getResources().getDisplayMetrics().density == 1) {
                dp = 50;
            } else if (context.getResources().getDisplayMetrics().density == 1.5) {
                dp = 75;
            } else if (context.getResources().getDisplayMetrics().density == 2) {
                dp = 100;
            } else if (context.getResources().getDisplayMetrics().density == 3) {
                dp = 150;
            } else if (context.getResources().getDisplayMetrics().density > 4) {
                dp = 200;
            }
            companyLogo.setPadding(dp, 0, dp, 0);
        } else {
            companyLogoProgress.setVisibility(View.VISIBLE);
            companyLogo.setVisibility(View.INVISIBLE);
            if (Build.VERSION.SDK_INT >= 23) {
                if (a_2.a(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    new LogoLoadTask().execute(prefs.getString("commpanyphoto", ""));
                } else {
                    PlaceholderImageLoader imageLoader = new PlaceholderImageLoader(context);
                    imageLoader.displayImage(prefs.getString("commpanyphoto", ""), companyLogo, companyLogoProgress);
                }
            } else {
                PlaceholderImageLoader imageLoader = new PlaceholderImageLoader(context);
                imageLoader.displayImage(prefs.getString("commpanyphoto", ""), companyLogo, companyLogoProgress);
            }
        }
    }

    private static class LogoLoadTask extends AsyncTask<String, String, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream((InputStream) new URL(args[0]).getContent());

            } catch (Exception e) {
                e.getLocalizedMessage();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
        }
    }

    public void setupViews() {
        initServices();
        loadStrings();
        bindViews((ViewGroup) rootView);
        setupControls();
    }

}
