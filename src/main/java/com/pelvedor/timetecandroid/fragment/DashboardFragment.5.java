package com.pelvedor.timetecandroid.fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.github.mikephil.charting.charts.PieChart;
import com.google.android.flexbox.FlexboxLayout;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends Fragment implements callback.DashboardCallback {
   private Context context;
   private SharedPreferences attendancePrefs;
   private ServerConnector serverConnector;
   private DashboardRecord dashboardRecord = new DashboardRecord();
   private TextView weeklyTab;
   private View rootView;
   private FlexboxLayout legendLayout;
   private LocalizedDateFormatter dateFormatter;
   private RelativeLayout statusLayout;
   private LinearLayout holidayLayout;
   private TextView holidayText;
   private SharedPreferences preferences;
   private Boolean isCurrentPeriod = Boolean.TRUE;
   private String dialogTitle;
   private ClockingRemarkDialog remarkDialog;
   private String requestType = "GetWeekly";
    private ArrayList<DashboardRecord> holidayRecords = new ArrayList<>();
   private String selectedFilter = "";
   private List<DashboardRecord> allRecords;
    private List<DashboardRecord> displayedRecords;
   private TextView monthlyTab;
   private PieChart pieChart;

   /**
    * Parses the dashboard response into dashboardRecord, mirrors whether each category is non-zero
    * into attendancePrefs, updates the holiday banner, then refreshes the chart or status view on
    * the UI thread.
    */
   private void showDashboardData(String jDashboard){
       // Both period tabs are enabled again once a response arrives, so the user can switch
       // period.
       weeklyTab.setEnabled(true);
       monthlyTab.setEnabled(true);

       // getActivity() is null once the fragment is detached; nothing is parsed or shown then.
       if(getActivity() != null) {
           try {
               JSONObject jTotalActivity = new JSONObject(jDashboard).getJSONObject("dsAdminWeeklyDashboard");
               // Only the first AttendanceOverview entry is read.
               JSONObject jAttentionData = jTotalActivity.getJSONArray("AttendanceOverview").getJSONObject(0);

               // Any value other than "True" in any letter case counts as false.
               this.dashboardRecord.isHoliday = jAttentionData.getString("isTodayHoliday").equalsIgnoreCase("True");
               this.dashboardRecord.isRestday = jAttentionData.getString("isTodayRestday").equalsIgnoreCase("True");
               // Weekly totals count users; any other request type counts days.
               if(requestType.equals("GetWeekly")) {
                   this.dashboardRecord.totalCount = jAttentionData.getString("TotalUser");
               }else {
                   this.dashboardRecord.totalCount = jAttentionData.getString("TotalDays");
               }
               this.dashboardRecord.totalRestday = jAttentionData.getString("TotalRestday");
               // attendanceCounts is rebuilt in a fixed order: normal, rest day, on leave,
               // tardiness, absent, then optionally shift yet to start. That gives 5 or 6 entries.
               this.dashboardRecord.attendanceCounts = new ArrayList<>();
               this.dashboardRecord.attendanceCounts.add(jAttentionData.getString("TotalNormal"));
               // A flag is false only for the exact string "0"; "00" or "0.0" would set it true.
               if(jAttentionData.getString("TotalNormal").equalsIgnoreCase("0")){
                   attendancePrefs.edit().putBoolean("todayattn_normal", false).apply();
               } else{
                   attendancePrefs.edit().putBoolean("todayattn_normal", true).apply();
               }
               this.dashboardRecord.attendanceCounts.add(jAttentionData.getString("TotalRestday"));
               if(jAttentionData.getString("TotalRestday").equalsIgnoreCase("0")){
                   attendancePrefs.edit().putBoolean("todayattn_restday", false).apply();
               } else{
                   attendancePrefs.edit().putBoolean("todayattn_restday", true).apply();
               }
               this.dashboardRecord.attendanceCounts.add(jAttentionData.getString("TotalOnLeave"));
               if(jAttentionData.getString("TotalOnLeave").equalsIgnoreCase("0")){
                   attendancePrefs.edit().putBoolean("todayattn_onleave", false).apply();
               } else{
                   attendancePrefs.edit().putBoolean("todayattn_onleave", true).apply();
               }
               this.dashboardRecord.attendanceCounts.add(jAttentionData.getString("TotalTardiness"));
               if(jAttentionData.getString("TotalTardiness").equalsIgnoreCase("0")){
                   attendancePrefs.edit().putBoolean("todayattn_tardiness", false).apply();
               } else{
                   attendancePrefs.edit().putBoolean("todayattn_tardiness", true).apply();
               }
               this.dashboardRecord.attendanceCounts.add(jAttentionData.getString("TotalAbsent"));
               if(jAttentionData.getString("TotalAbsent").equalsIgnoreCase("0")){
                   attendancePrefs.edit().putBoolean("todayattn_absent", false).apply();
               } else{
                   attendancePrefs.edit().putBoolean("todayattn_absent", true).apply();
               }

               // Yet-to-start is added only for the current period with no filter. Otherwise the
               // list keeps 5 entries and the todayattn_shiftyettostart flag keeps its previous
               // value.
               if (isCurrentPeriod && (selectedFilter == null || selectedFilter.isEmpty())){
                   this.dashboardRecord.attendanceCounts.add(jAttentionData.getString("TotalShiftYetToStart"));
                   if(jAttentionData.getString("TotalShiftYetToStart").equalsIgnoreCase("0")){
                       attendancePrefs.edit().putBoolean("todayattn_shiftyettostart", false).apply();
                   } else{
                       attendancePrefs.edit().putBoolean("todayattn_shiftyettostart", true).apply();
                   }
               }

               // tardinessCounts order is late in, early out, extended break.
               this.dashboardRecord.tardinessCounts = new ArrayList<>();
               if(requestType.equalsIgnoreCase("GetWeekly")) {
                   this.dashboardRecord.tardinessCount = jAttentionData.getString("TotalTardinessUser");
               }else {
                   this.dashboardRecord.tardinessCount = jAttentionData.getString("TotalTardinessDays");
               }
               this.dashboardRecord.tardinessCounts.add(jAttentionData.getString("TotalLateIn"));
               if(jAttentionData.getString("TotalLateIn").equalsIgnoreCase("0")){
                   attendancePrefs.edit().putBoolean("todayattn_latein", false).apply();
               } else{
                   attendancePrefs.edit().putBoolean("todayattn_latein", true).apply();
               }
               this.dashboardRecord.tardinessCounts.add(jAttentionData.getString("TotalEarlyOut"));
               if(jAttentionData.getString("TotalEarlyOut").equalsIgnoreCase("0")){
                   attendancePrefs.edit().putBoolean("todayattn_earlyout", false).apply();
               } else{
                   attendancePrefs.edit().putBoolean("todayattn_earlyout", true).apply();
               }
               this.dashboardRecord.tardinessCounts.add(jAttentionData.getString("TotalExtendedBreak"));
               if(jAttentionData.getString("TotalExtendedBreak").equalsIgnoreCase("0")){
                   attendancePrefs.edit().putBoolean("todayattn_extendedbreak", false).apply();
               } else{
                   attendancePrefs.edit().putBoolean("todayattn_extendedbreak", true).apply();
               }

               JSONArray jHoliday = jTotalActivity.getJSONArray("Holiday");
               // The list is replaced rather than cleared, and the click listener reads the field
               // when clicked, so the dialog always shows the latest holidays.
               holidayRecords = new ArrayList<>();
                for (int i = 0; i < jHoliday.length(); i++) {
                    DashboardRecord record = new DashboardRecord();
                    record.name = jHoliday.getJSONObject(i).getString("Name");
                    holidayRecords.add(record);
                }

               if(jHoliday.length() > 0){
                   holidayLayout.setVisibility(View.VISIBLE);
                   // With several holidays, the banner shows the first name plus ",...", and
                   // tapping it lists them all. For example, three holidays show "A,...".
                   if(jHoliday.length() > 1){
                       holidayText.setText(jHoliday.getJSONObject(0).getString("Name") + ",...");
                       holidayLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                remarkDialog.showRecordList(dialogTitle, holidayRecords, ClockingRemarkDialog.TYPE_HOLIDAY);
                            }
                        });
                   }else{
                       holidayText.setText(jHoliday.getJSONObject(0).getString("Name"));
                       // A no-op listener replaces any list-opening listener set by an earlier
                       // response with several holidays.
                       holidayLayout.setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View view) {
                            }
                        });
                   }
               }else{
                   // The click listener is left as set by the last response that had holidays.
                   holidayLayout.setVisibility(View.GONE);
               }

           } catch (JSONException e) {
               e.getLocalizedMessage();
           }

           // This runs even when parsing stopped part way, using whatever dashboardRecord holds at
           // that point.
           getActivity().runOnUiThread(new Runnable() {
               @Override
               public void run() {
                    MainActivity mainActivity = ((MainActivity)getActivity());
                    // The toolbar button is made clickable again once the response has been
                    // handled.
                    MainActivity.toolbarButton.setClickable(true);
                    setChartLoading(false);

                   // Highlight level 0 shows the pie chart with its legend; any other level swaps
                   // them for the status view.
                   if (dashboardRecord.getHighlightLevel() == 0) {
                       legendLayout.setVisibility(View.VISIBLE);
                       statusLayout.setVisibility(View.GONE);
                       pieChart.setVisibility(View.VISIBLE);
                       drawPieChart();

                   } else {
                       legendLayout.setVisibility(View.GONE);
                       statusLayout.setVisibility(View.VISIBLE);
                       updateStatusView();
                   }

               }
           });
       }
   }
}
