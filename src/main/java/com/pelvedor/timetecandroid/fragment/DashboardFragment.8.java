package com.pelvedor.timetecandroid.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.google.android.flexbox.FlexboxLayout;
import com.wang.avi.AVLoadingIndicatorView;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Dashboard screen with an attendance pie chart, a legend built by hand, and a date range chosen
 * through two dialogs in a row (start, then end).
 */
public class DashboardFragment extends Fragment implements p3.d_2 {

    private String allDivisionLabel;
    private String lastDate;
    private String todayLabel;
    private int currentMonth;
    private String normalLabel;
    private int currentYear;
    private String restDayLabel;
    private String onLeaveLabel;
    private String tardinessLabel;
    private String absentLabel;
    private String absentLabel2;
    private String labelSeven;
    private long lastLoadTime;
    private long cacheTime;
    private String fieldOne;
    private String restDayLabel2;
    private long minDateEnd;
    private String extendedBreakLabel;
    private long endMillis;
    private String startDate;
    private String endDate;
    private String pendingStartDate;
    private int dayOffset;
    private String pendingEndDate;
    private View rootView;
    private Context context;
    private List<DashboardRecord> recordList;
    private String extraText;
    private String employeeName;
    private String cancelLabel;
    private List<DashboardRecord> detailRecordList;
    private LocalizedDateFormatter dateHelper;
    private LinearLayout contentLayout;
    private SharedPreferences prefs;
    private SharedPreferences stringPrefs;
    private String centerText;
    private LinearLayout todayChartContainer;
    private String dateText;
    /**
     * pendingCount, earlyCount and breakCount hold the last picked start as year, zero-based month
     * and day.
     */
    private int pendingCount;
    private FlexboxLayout legendLayout;
    private int earlyCount;
    private int breakCount;
    private TextView divisionText;
    /**
     * extendedCount, pageCount and pickedEndDay hold the end date as year, zero-based month and
     * day.
     */
    private int extendedCount;
    private TextView attnOverviewLabel;
    private int pageCount;
    private int pickedEndDay;
    private String searchText;
    private PieChart pieChart;
    private ImageView filterIcon;
    private String endDateLabel;
    private AVLoadingIndicatorView listLoader;
    private AVLoadingIndicatorView loadingIndicator;
    private String[] chartLabels;
    private String statusText;
    private String summaryText;
    private String[] alternateTitles;
    private LinearLayout headerLayout;
    private String[] titles;
    private List<List<DashboardRecord>> recordGroups;
    private ArrayList<DashboardRecord> lateInRecords;
    private TextView titleText;
    private ArrayList<DashboardRecord> earlyOutRecords;
    private TextView subtitleText;
    private ArrayList<DashboardRecord> extendedBreakRecords;
    private boolean isLoaded;
    private DashboardRecord attnOverview = new DashboardRecord();
    private int viewMode = 0;
    private Boolean isDefault = true;
    private String cachedFilter = "";
    private ArrayList<DashboardRecord> recordBuffer = new ArrayList<>();
    private String filterText = "";
    /**
     * "GetWeekly" selects percent values and the label-style center text. Any other value makes
     * the center text read an integer count.
     */
    private String requestType = "GetWeekly";
    private String chartFilter = "";
    private boolean isFullDivision = false;
    private boolean endPicked = false;

    private void setListLoading(boolean state) {
        if (state) {
            listLoader.setVisibility(View.VISIBLE);
            listLoader.show();
        } else {
            listLoader.setVisibility(View.GONE);
            listLoader.hide();
        }
    }

    private void setChartLoading(boolean state) {
        if (state) {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
        } else {
            loadingIndicator.setVisibility(View.GONE);
            loadingIndicator.hide();
        }
    }

    private void showStartDatePicker() {
        // The default locale is switched to the app language before inflating, so the picker shows
        // month names in that language. The Next handler switches it back to English.
        Locale.setDefault(new Locale(dateHelper.getLanguageCode()));
        View dialogView;
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.new_dialog_datepicker, null);
        AlertDialog datePickerDialog = new AlertDialog.Builder(
                getActivity(), R.style.DateTimePickerLightBlue).create();
        Button nextButton = dialogView.findViewById(R.id.btnPositive);
        Button cancelButton = dialogView.findViewById(R.id.btnNegative);
        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        datePickerDialog.setView(dialogView);
        nextButton.setText(stringPrefs.getString("next", context.getResources().getString(R.string.next)));
        cancelButton.setVisibility(View.GONE);
        tvTitle.setText(searchText);
        DatePicker startDatePicker = dialogView.findViewById(R.id.date_picker);
        startDatePicker.setCalendarViewShown(false);
        if (Build.VERSION.SDK_INT >= 21) {
            startDatePicker.setFirstDayOfWeek(dateHelper.getWeekStartIndex(1));
        }
        // The start date is bounded by lastLoadTime and cacheTime. cacheTime is also the ceiling
        // for the end date computed on Next.
        startDatePicker.setMinDate(lastLoadTime);
        startDatePicker.setMaxDate(cacheTime);
        // After the first pick, pendingCount, earlyCount and breakCount hold the chosen year,
        // zero-based month and day. Reopening the dialog then shows that pick instead of the
        // committed startDate.
        if (isFullDivision) {
            startDatePicker.updateDate(pendingCount, earlyCount, breakCount);
        } else {
            // startDate has the form year-month-day with a one-based month. DatePicker expects
            // zero-based months, hence the minus one.
            String[] datePartsStart = startDate.split("-");
            int startYear = Integer.parseInt(datePartsStart[0]);
            int startMonth = Integer.parseInt(datePartsStart[1]) - 1;
            int startDay1 = Integer.parseInt(datePartsStart[2]);
            startDatePicker.updateDate(startYear, startMonth, startDay1);
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.dismiss();
                // English is restored as the default locale before the SimpleDateFormat parse
                // below, so the parse does not run under the picker's display language.
                Locale.setDefault(new Locale("en"));
                isFullDivision = true;
                pendingCount = startDatePicker.getYear();
                earlyCount = startDatePicker.getMonth();
                breakCount = startDatePicker.getDayOfMonth();
                currentYear = startDatePicker.getYear();
                currentMonth = startDatePicker.getMonth() + 1;
                cachedFilter = String.valueOf(startDatePicker.getDayOfMonth());
                // The month is shifted to one-based and nothing is zero-padded, so day 5 of the
                // third month becomes year-3-5. The "yyyy-MM-dd" parse below still reads these
                // single digits because dashes separate the fields.
                pendingStartDate = currentYear + "-" + currentMonth + "-" + cachedFilter;
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date selectedDate = dateFormat.parse(pendingStartDate);
                    minDateEnd = selectedDate.getTime();
                    // the end date may lie at most 13 days after the start date, capped at the latest allowed date
                    long sevenDaysAfter = minDateEnd + (13 * 24 * 60 * 60 * 1000);
                    if (sevenDaysAfter > cacheTime) {
                        endMillis = cacheTime;
                    } else {
                        endMillis = minDateEnd + (13 * 24 * 60 * 60 * 1000);
                    }
                    Calendar date = Calendar.getInstance();
                    date.setTimeInMillis(endMillis);
                    extendedCount = date.get(Calendar.YEAR);
                    pageCount = date.get(Calendar.MONTH);
                    pickedEndDay = date.get(Calendar.DAY_OF_MONTH);
                    // The month stays zero-based (Calendar.MONTH) because showEndDatePicker passes
                    // it to updateDate unchanged. The confirmed end date is later rebuilt with
                    // month + 1.
                    pendingEndDate = extendedCount + "-" + pageCount + "-" + pickedEndDay;
                    showEndDatePicker();
                } catch (ParseException e) {
                    e.getLocalizedMessage();
                }
            }
        });
        datePickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                Window window = datePickerDialog.getWindow();
                params.copyFrom(window.getAttributes());
                params.width = window.findViewById(R.id.date_picker).getWidth();
                window.setAttributes(params);
            }
        });

        datePickerDialog.show();

        double dmScreenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        Window window = datePickerDialog.getWindow();
        // The width is set after show(). For example, a display 1080 px wide gives a dialog 972 px
        // wide. Resources.getSystem() measures the whole display, not the fragment.
        window.setLayout((int) ((double)dmScreenWidth * 0.90), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void showEndDatePicker() {
        Locale.setDefault(new Locale(dateHelper.getLanguageCode()));
        View dialogView;
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.new_dialog_datepicker, null);
        AlertDialog datePickerDialog = new AlertDialog.Builder(
                getActivity(), R.style.DateTimePickerLightBlue).create();
        Button nextButton = dialogView.findViewById(R.id.btnPositive);
        Button cancelButton = dialogView.findViewById(R.id.btnNegative);
        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        datePickerDialog.setView(dialogView);
        nextButton.setText(employeeName);
        cancelButton.setText(cancelLabel);
        tvTitle.setText(endDateLabel);
        DatePicker endDatePicker = dialogView.findViewById(R.id.date_picker);
        endDatePicker.setCalendarViewShown(false);
        if (Build.VERSION.SDK_INT >= 21) {
            endDatePicker.setFirstDayOfWeek(dateHelper.getWeekStartIndex(1));
        }
        // The end date cannot precede the chosen start or pass the cap set in showStartDatePicker:
        // start + 13 days, or cacheTime if that is earlier.
        endDatePicker.setMinDate(minDateEnd);
        endDatePicker.setMaxDate(endMillis);
        // endPicked stays true after the first confirmed end date, so later openings show that
        // date rather than the computed default.
        if (endPicked) {
            endDatePicker.updateDate(extendedCount, pageCount, pickedEndDay);
        } else {
            // the pending end date already holds a zero-based month
            String[] datePartsEnd = pendingEndDate.split("-");
            int startYear = Integer.parseInt(datePartsEnd[0]);
            int startMonth = Integer.parseInt(datePartsEnd[1]);
            int startDay1 = Integer.parseInt(datePartsEnd[2]);
            endDatePicker.updateDate(startYear, startMonth, startDay1);
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.dismiss();
                Locale.setDefault(new Locale("en"));
                endPicked = true;
                extendedCount = endDatePicker.getYear();
                pageCount = endDatePicker.getMonth();
                pickedEndDay = endDatePicker.getDayOfMonth();
                currentYear = endDatePicker.getYear();
                currentMonth = endDatePicker.getMonth() + 1;
                cachedFilter = String.valueOf(endDatePicker.getDayOfMonth());
                pendingEndDate = currentYear + "-" + currentMonth + "-" + cachedFilter;
                // The pending dates become the active range only here. Cancelling the end dialog
                // leaves startDate and endDate unchanged.
                startDate = pendingStartDate;
                endDate = pendingEndDate;
                attnOverviewLabel.setText(dateHelper.getSlashDate(startDate, "yyyy-MM-dd", false)
                        + " - " + dateHelper.getSlashDate(endDate, "yyyy-MM-dd", false));
                // drawPieChart reads this key back to label the overview, so the range text
                // survives redraws.
                prefs.edit().putString("valAttnOverview", attnOverviewLabel.getText().toString()).apply();
                // With this flag false, the non-overview chart adds its third (pink) color.
                prefs.edit().putBoolean("isTodayTardiness", false).apply();
                loadAdminDashboard();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.dismiss();
            }
        });
        datePickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                Window window = datePickerDialog.getWindow();
                params.copyFrom(window.getAttributes());
                params.width = window.findViewById(R.id.date_picker).getWidth();
                window.setAttributes(params);
            }
        });
        datePickerDialog.show();
        double dmScreenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        Window window = datePickerDialog.getWindow();
        window.setLayout((int) ((double)dmScreenWidth * 0.90), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Rebuilds the chart and its legend from attnOverview. viewMode 0 draws labelsList with the
     * overview labels; any other mode draws tagList with titles. The legend is rebuilt from
     * scratch on every call, hence the removeAllViews first.
     */
    private void drawPieChart() {
        legendLayout.removeAllViews();

        // Only the weekly request shows slices as percentages. Other request types show raw
        // values.
        if (requestType.equalsIgnoreCase("GetWeekly")) {
            pieChart.setUsePercentValues(true);
        } else {
            pieChart.setUsePercentValues(false);
        }
        pieChart.setDescription("");

        pieChart.w(60.f, 45.f, 60.f, 45.f);

        pieChart.setDragDecelerationFrictionCoef(0.95f);

        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);

        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.TRANSPARENT);
        pieChart.setHoleRadius(55);
        pieChart.setTransparentCircleRadius(55);

        pieChart.setDrawCenterText(true);

        pieChart.setRotationAngle(270);
        pieChart.setRotationEnabled(false);
        pieChart.setHighlightPerTapEnabled(true);
        pieChart.setDrawSliceText(false);

        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<String> labelList = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        String[] labels = chartLabels;

        if (viewMode == 0) {
            String valDiv = prefs.getString("valDivision", "");
            String valAttn = prefs.getString("valAttnOverview", "");
            // A 15 dp right margin, which is 45 px at density 3.0.
            int marginPx = (int) (15 * context.getResources().getDisplayMetrics().density);

            RelativeLayout.LayoutParams infoParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );

            infoParam.setMargins(0, 0, marginPx, 0);
            legendLayout.setLayoutParams(infoParam);

            if (valDiv.isEmpty()) {
                divisionText.setText(allDivisionLabel);
            } else {
                divisionText.setText(valDiv);
            }
            if (valAttn.isEmpty()) {
                attnOverviewLabel.setText(todayLabel);
            } else {
                attnOverviewLabel.setText(valAttn);
            }

            // With default settings and no chart filter, the alternate titles are used. A sixth
            // color is added below in the same case.
            if (isDefault) {
                if (chartFilter == null || chartFilter.isEmpty()) {
                    labels = alternateTitles;
                }
            }
            if (attnOverview == null) {
                // placeholder slices while no data is available
                for (int i = 0; i < 5; i++) {
                    // Placeholder values fall in the range 12.5 to just under 112.5.
                    entries.add(new Entry((float) (Math.random() * 100.f) + 12.5f, i));
                }
                for (int i = 0; i < 5; i++) {
                    // The modulo lets a label array with fewer than five entries repeat instead of
                    // throwing.
                    labelList.add(labels[i % labels.length]);
                }
            } else {
                // Every labelsList entry must parse as a float, or a NumberFormatException escapes
                // this method.
                for (int i = 0; i < attnOverview.labelsList.size(); i++) {
                    float fData = Float.parseFloat(attnOverview.labelsList.get(i));
                    entries.add(new Entry(fData, i));
                    String strDate = String.valueOf(i) + " - " + attnOverview.labelsList.get(i);
                    String floatText = "float - " + String.valueOf(Float.parseFloat(attnOverview.labelsList.get(i)));
                }
                // There is one legend label per entry of labels, however many slices labelsList
                // produced.
                for (int i = 0; i < labels.length; i++) {
                    labelList.add(labels[i % labels.length]);
                }
                if (requestType.equalsIgnoreCase("GetWeekly")) {
                    pieChart.setCenterText(buildLabelSpan(lastDate, attnOverview.cardLabel));
                } else {
                    // For non-weekly requests, cardLabel must hold an integer string. A value of
                    // exactly 1 takes the singular text.
                    if (Integer.parseInt(attnOverview.cardLabel) == 1) {
                        // singular form in English: drop the trailing character of the label
                        if (prefs.getString("language", "en").equalsIgnoreCase("en")) {
                            // centerText must be at least one character long here, or substring
                            // throws.
                            pieChart.setCenterText(buildValueSpan
                                    (centerText.substring(0, centerText.length() - 1), attnOverview.cardLabel));
                        } else {
                            pieChart.setCenterText(buildValueSpan
                                    (centerText, attnOverview.cardLabel));
                        }
                    } else {
                        pieChart.setCenterText(buildValueSpan(centerText, attnOverview.cardLabel));
                    }
                }
            }
            colors.add(getResources().getColor(R.color.dashboard_green));
            colors.add(getResources().getColor(R.color.dashboard_blue));
            colors.add(getResources().getColor(R.color.dashboard_dark_blue));
            colors.add(getResources().getColor(R.color.dashboard_orange));
            colors.add(getResources().getColor(R.color.dashboard_pink));
            if (isDefault) {
                if (chartFilter == null || chartFilter.isEmpty()) {
                    colors.add(getResources().getColor(R.color.dashboard_dark_red));
                }
            }
        } else {
            divisionText.setEnabled(false);
            attnOverviewLabel.setEnabled(false);
            float scale = context.getResources().getDisplayMetrics().density;

            RelativeLayout.LayoutParams infoParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );

            // Margins of 15 dp right and 40 dp bottom, which are 30 px and 80 px at density 2.0.
            infoParam.setMargins(0, 0, (int) (15 * scale), (int) (40 * scale));
            legendLayout.setLayoutParams(infoParam);

            String valDiv = prefs.getString("valDivision", "");
            String valAttn = prefs.getString("valAttnOverview", "");
            if (valDiv.isEmpty()) {
                divisionText.setText(allDivisionLabel);
            } else {
                divisionText.setText(valDiv);
            }
            if (valAttn.isEmpty()) {
                attnOverviewLabel.setText(todayLabel);
            } else {
                attnOverviewLabel.setText(valAttn);
            }
            if (attnOverview == null) {
                for (int i = 0; i < 3; i++) {
                    entries.add(new Entry((float) (Math.random() * 100.f) + 12.5f, i));
                }
                for (int i = 0; i < 3; i++) {
                    labelList.add(labels[i % labels.length]);
                }
            } else {
                // As in the overview, every tagList entry must parse as a float.
                for (int i = 0; i < attnOverview.tagList.size(); i++) {
                    float fData = Float.parseFloat(attnOverview.tagList.get(i));
                    entries.add(new Entry(fData, i));
                }
                for (int i = 0; i < titles.length; i++) {
                    labelList.add(titles[i % titles.length]);
                }
            }
            if (requestType.equalsIgnoreCase("GetWeekly")) {
                pieChart.setCenterText(buildLabelSpan(lastDate, attnOverview.recordType));
            } else {
                // recordType is read as an integer count here, the way cardLabel is in the
                // overview.
                if (Integer.parseInt(attnOverview.recordType) == 1) {
                    if (prefs.getString("language", "en").equalsIgnoreCase("en")) {
                        pieChart.setCenterText(buildValueSpan
                                (centerText.substring(0, centerText.length() - 1), attnOverview.recordType));
                    } else {
                        pieChart.setCenterText(buildValueSpan
                                (centerText, attnOverview.recordType));
                    }
                } else {
                    pieChart.setCenterText(buildValueSpan(centerText, attnOverview.recordType));
                }
            }
            colors.add(getResources().getColor(R.color.dashboard_orange));
            colors.add(getResources().getColor(R.color.dashboard_darkcyan));

            // This branch uses three colors while the flag is false and two once it is true. An
            // unset key counts as false.
            if (!prefs.getBoolean("isTodayTardiness", false)) {
                colors.add(getResources().getColor(R.color.dashboard_pink));
            }
        }
        com.github.mikephil.charting.data.k_2 dataSet = new com.github.mikephil.charting.data.k_2(entries, " ");
        dataSet.x0(1f);
        dataSet.w0(5f);

        dataSet.t0(colors);
        com.github.mikephil.charting.data.f_2<o3.i_2> data =
                new com.github.mikephil.charting.data.j_2(labelList, dataSet);
        if (requestType.equalsIgnoreCase("GetWeekly")) {
            data.x(new l3.e_2());
        }
        data.z(11.f);
        data.w(true);
        data.y(Color.WHITE);

        pieChart.setData(data);
        pieChart.q(null);
        pieChart.f(1400, i3.b_2.c_2.EaseInOutQuad);

        k3.c_2 l = pieChart.getLegend();
        l.g(false);

        // custom legend: one clickable row per legend entry
        int[] legendColors = l.l();
        // Each pass adds one legend row and re-attaches the chart below it.
        for (int x = 0; x < l.l().length - 1; x++) {
            // new row laid out
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            final LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setPadding(0, 0, 0, 10);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setLayoutParams(layoutParams);

            // add square simulate the small color square
            LinearLayout.LayoutParams innerLayoutParams = new LinearLayout.LayoutParams(35, 35);
            innerLayoutParams.setMargins(25, 0, 20, 0);
            final LinearLayout innerLinearLayout = new LinearLayout(context);
            innerLinearLayout.setLayoutParams(innerLayoutParams);
            innerLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            innerLinearLayout.setBackgroundColor(legendColors[x]);

            linearLayout.addView(innerLinearLayout);
            final TextView textView = new TextView(context);
            textView.setTextColor(Color.BLACK);

            textView.setText(l.u(x));
            final int finalX = x;
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int filter = 0;
                    String labelText = l.u(finalX);

                    // map the tapped legend label to its category index
                    if (labelText.equalsIgnoreCase(normalLabel) ||
                            labelText.equalsIgnoreCase(fieldOne)) {
                        filter = 0;
                    } else if (labelText.equalsIgnoreCase(restDayLabel) ||
                            labelText.equalsIgnoreCase(restDayLabel2)) {
                        filter = 1;
                    } else if (labelText.equalsIgnoreCase(onLeaveLabel) ||
                            labelText.equalsIgnoreCase(extendedBreakLabel)) {
                        filter = 2;
                    } else if (labelText.equalsIgnoreCase(tardinessLabel)) {
                        filter = 3;
                    } else if (labelText.equalsIgnoreCase(absentLabel) ||
                            labelText.equalsIgnoreCase(absentLabel2)) {
                        filter = 4;
                    } else if (labelText.equalsIgnoreCase(labelSeven)) {
                        filter = 5;
                    } else {
                        // Taps on labels outside these sets change nothing.
                        return;
                    }
                    String todayDetailTitle = String.valueOf(filter);

                    if (filter == 3) {
                        String todayattn_tardiness = String.valueOf(prefs.getBoolean("todayattn_tardiness", true));
                        boolean todayattn_latein = prefs.getBoolean("todayattn_latein", true);
                        boolean todayattn_earlyout = prefs.getBoolean("todayattn_earlyout", true);
                        boolean todayattn_extendedbreak = prefs.getBoolean("todayattn_extendedbreak", true);

                        // All todayattn_* prefs default to true, so an unset key counts as
                        // enabled. When tardiness is disabled, a tap on it does nothing.
                        if (prefs.getBoolean("todayattn_tardiness", true)) {
                            // When exactly one of late in, early out and extended break is
                            // enabled, the list opens straight on that group. dayOffset 0, 1 and 2
                            // follow the order in which the groups are added to recordGroups. In
                            // every other case openTardinessDetail handles the tap.
                            if (todayattn_latein && !todayattn_earlyout && !todayattn_extendedbreak) {
                                viewMode = 3;

                                recordGroups = new ArrayList<>();
                                recordGroups.add(lateInRecords);
                                recordGroups.add(earlyOutRecords);
                                recordGroups.add(extendedBreakRecords);
                                dayOffset = 0;
                                fetchFilteredDashboard();
                            } else if (todayattn_earlyout && !todayattn_latein && !todayattn_extendedbreak) {
                                viewMode = 3;

                                recordGroups = new ArrayList<>();
                                recordGroups.add(lateInRecords);
                                recordGroups.add(earlyOutRecords);
                                recordGroups.add(extendedBreakRecords);
                                dayOffset = 1;
                                fetchFilteredDashboard();
                            } else if (todayattn_extendedbreak && !todayattn_earlyout && !todayattn_latein) {
                                viewMode = 3;

                                recordGroups = new ArrayList<>();
                                recordGroups.add(lateInRecords);
                                recordGroups.add(earlyOutRecords);
                                recordGroups.add(extendedBreakRecords);
                                dayOffset = 2;
                                fetchFilteredDashboard();
                            } else
                                openTardinessDetail();
                        }
                    } else {
                        boolean todayattn_latein = prefs.getBoolean("todayattn_latein", true);
                        boolean todayattn_earlyout = prefs.getBoolean("todayattn_earlyout", true);
                        boolean todayattn_extendedbreak = prefs.getBoolean("todayattn_extendedbreak", true);

                        boolean todayattn_normal = prefs.getBoolean("todayattn_normal", true);
                        boolean todayattn_restday = prefs.getBoolean("todayattn_restday", true);
                        boolean todayattn_onleave = prefs.getBoolean("todayattn_onleave", true);
                        boolean todayattn_absent = prefs.getBoolean("todayattn_absent", true);
                        boolean todayattn_shiftyettostart = prefs.getBoolean("todayattn_shiftyettostart", true);

                        // dayOffset changes even when the enabled check below blocks the fetch.
                        dayOffset = filter;
                        if (viewMode == 0) {
                            if ((filter == 0 && todayattn_normal) ||
                                    (filter == 1 && todayattn_restday) ||
                                    (filter == 2 && todayattn_onleave) ||
                                    (filter == 4 && todayattn_absent) ||
                                    (filter == 5 && todayattn_shiftyettostart)
                            ) {

                                fetchFilteredDashboard();
                            }
                        } else if ((filter == 0 && todayattn_latein) ||
                                (filter == 1 && todayattn_earlyout) ||
                                (filter == 2 && todayattn_extendedbreak)) {
                            fetchFilteredDashboard();
                        }
                    }
                }
            });

            linearLayout.addView(textView);

            legendLayout.addView(linearLayout);

            // row layout params
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            );

            if (viewMode == 0) {
                // getHeight() returns 0 until legendLayout has been laid out, which leaves no
                // bottom margin on the first draw.
                layoutParams2.setMargins(0, 0, 0, (int) (legendLayout.getHeight() / 10));
            } else {
                float scale = context.getResources().getDisplayMetrics().density;
                // A negative top margin pulls the non-overview chart up by 80 dp.
                layoutParams2.setMargins(0, (int) (-80 * scale), 0, (int) (legendLayout.getHeight() / 10));
            }
            // Clearing first keeps a single copy of the chart in the container, even though this
            // runs once per legend row. addView throws if the chart still has a parent.
            todayChartContainer.removeAllViews();
            todayChartContainer.addView(pieChart, layoutParams2);
        }
    }
}
