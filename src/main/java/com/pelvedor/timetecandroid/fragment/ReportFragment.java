/*
 * Builds the report screen, where the user picks a report type, a date range and possibly another
 * user, then asks a server for a PDF and opens or shares it. The range comes from a preset
 * spinner, two custom date picker dialogs, or pay-cycle defaults. Each source writes the shared
 * yyyy-MM-dd strings startDate and endDate, which validation and the request later split on "-".
 * generateReport builds a JSON request and hands it to EncryptedRequest. On success a ReportTask
 * runs fetchReport off the UI thread: it posts the encrypted link, reads back a ReportLink, stores
 * it for sharing and downloads the PDF into the Report folder. Setup must run in the order
 * initPreferences, loadStrings, setupViews, because each step uses fields the one before sets.
 */
package com.pelvedor.timetecandroid.fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.DownloadCallback;
import com.pelvedor.timetecandroid.general.EncryptedRequest;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ProgressView;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.ResultHolder;
import com.wang.avi.AVLoadingIndicatorView;

import app.adapter.CenteredSpinnerAdapter;
import app.adapter.DropdownStringAdapter;
import app.adapter.HiddenFirstSpinnerAdapter;
import app.adapter.RtlStringAdapter;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportFragment extends Fragment {

    /**
     * Preset codes that the range spinner listener stores in dateRangeMode and applyDateRange
     * compares against. rangeToday is declared further down and is never assigned, so it keeps the
     * int default 0. The value -1 marks a custom range.
     */
    private int rangeYesterday = 1;
    private int rangeThisWeek = 2;
    private int rangeLastWeek = 3;
    private int rangeThisMonth = 4;
    private int rangeThisPayroll = 5;
    private int rangeLastPayroll = 6;
    /**
     * Current preset chosen in the range spinner. It starts at 0, which equals rangeToday, and a
     * custom range sets it to -1.
     */
    private int dateRangeMode;

    private LocalizedDateFormatter dateHelper;

    private LinearLayout startDateLayout;
    private LinearLayout endDateLayout;
    private LinearLayout proceedLayout;
    private LinearLayout userLayout;
    private FrameLayout bottomLayout;
    private LinearLayout selectedUserLayout;

    private TextView selectedEndDateText;
    private TextView selectedStartDateText;

    private ImageView endReportImage;

    /**
     * Public and static, so code outside this class can reach it. It stays GONE on screen, but
     * onOptionClicked clicks it through performClick to start generation.
     */
    public static Button selectButton;

    private Spinner typeSpinner;
    private Spinner rangeSpinner;

    /**
     * Shows the chosen user's name. setupViews fills it with the logged-in user's full name.
     */
    public static TextView selectedUserText;

    /**
     * Set by the start or end date click handler before its dialog opens. dateSetListener and
     * isDateInAllowedRange read it to know which bound was picked and which bound to compare it
     * with.
     */
    private boolean isStartPicker;

    private String etcReportLabel;
    private String tardinessReportLabel;
    private String locationReportLabel;
    private String selectDateTitle;
    private String selectPeriodError;
    private String errorTitle;
    private String selectLabel;
    private String generateLabel;
    private String timeoutTitle;
    private String timeoutMessage;
    private String cancelLabel;
    private String openReportLabel;
    private String maxRangeMessage;
    private String cannotConnectMessage;
    private String cannotFindHostMessage;
    private String monthLabel;
    private String weekLabel;
    private String todayLabel;
    private String customDateLabel;
    private String yesterdayLabel;
    private String lastWeekLabel;
    private String thisPayrollLabel;
    private String lastPayrollLabel;
    private String daySuffix;

    /**
     * Content or file Uri of the last downloaded PDF. fetchReport clears it at the start of each
     * run, so the open action does nothing until a download completes.
     */
    private Uri reportFileUri;

    private String cloudServer;
    private String serverService;
    /**
     * Static so the static createShareIntent can read it. initPreferences, loadStrings and
     * generateReport each reassign it, the first and last in multi-process mode and loadStrings in
     * private mode, all on the same file name.
     */
    private static SharedPreferences prefs;
    private ClockingRemarkDialog dialogHelper;
    private SharedPreferences languagePrefs;

    private View rootView;
    private ProgressView progressView;
    private AVLoadingIndicatorView loadingIndicator;

    /**
     * Download percentage, 0 to 100. It is written on the background thread and read inside the
     * runnable posted to the UI thread.
     */
    private long downloadProgress;

    /**
     * Millisecond bounds given to both date pickers. setupViews sets minDate to the first day of
     * the previous year and maxDate to the server's current date.
     */
    private long minDate;
    private long maxDate;

    /**
     * Range bounds as yyyy-MM-dd text. isRangeValid, isDateInAllowedRange and the picker handlers
     * split them on "-" and parse three parts, so any writer must keep that shape. setDefaultDates
     * fills them before any picker can open.
     */
    private String startDate;
    private String endDate;
    private String reportDir;
    /**
     * Today's date with the hyphens removed, which leaves eight digits.
     */
    private String todayCompact;
    private String requestJson;

    private boolean isRightToLeft = false;

    /**
     * Base name of the saved PDF and title of the share chooser. fetchReport replaces the default
     * with one of the three report type labels.
     */
    private String reportFileName = "testing";
    private String language;
    private Context context;

    /**
     * Set to true near the end of generateReport. It is set back to false on a successful result
     * or on an encrypted-request failure.
     */
    public boolean isGenerating = false;

    private ReportTask reportTask;

    private List<ResultHolder> functionRights;

    /**
     * Scratch calendars for presets. applyDateRange resets both to the server date each time, then
     * moves them, and computePeriodStart adjusts them in place.
     */
    private Calendar periodStartCalendar;
    private Calendar periodEndCalendar;
    /**
     * Created once in initPreferences and kept across view rebuilds. The semi-monthly logic reads
     * its day of month, and the fortnight end is clamped against it.
     */
    private Calendar nowCalendar;
    /**
     * Saved by onCreateView so that initPreferences can inflate rootView into the right parent.
     */
    private LayoutInflater layoutInflater;
    private ViewGroup container;
    /**
     * Calendars created in setDefaultDates. isRangeValid later overwrites their date fields, and
     * dateSetListener reuses todayCalendar to format a weekday name.
     */
    private Calendar endCalendar;
    private Calendar startCalendar;
    private Calendar todayCalendar;
    private static int rangeToday;

    /**
     * Sent to the server as SelectedUserId. setupViews sets it to the logged-in user's id, and
     * being public static it can be changed from outside this class.
     */
    public static String selectedUserId;

    /**
     * INVISIBLE rather than GONE, so the bottom bar keeps its space in the layout while hidden.
     */
    private void hideBottomBar() {
        bottomLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Decides whether the user selector stays visible. With "IsNewStructure" equal to 0 the
     * deciding flag is "adminaccess", otherwise it is "issystemrole". Without the flag the section
     * is hidden; with it, applyFunctionRights makes the final call. The preference must hold
     * digits, or parseInt throws.
     */
    private void applyAccessRules() {
        if (Integer.parseInt(prefs.getString("IsNewStructure", "1")) == 0) {
            if (prefs.getBoolean("adminaccess", false) == true) {
                applyFunctionRights();
            } else {
                hideUserSection();
            }

        } else {
            if (prefs.getBoolean("issystemrole", false) == true)
                applyFunctionRights();
            else
                hideUserSection();
        }
    }

    /*********************************************************************************************************************************************/
    /***************************************************  Date picker listener  ******************************************************************/
    /*********************************************************************************************************************************************/

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        // DatePicker months are zero-based, so month + 1 is used both for the range check and for
        // the text. A rejected date leaves startDate, endDate and both labels unchanged and only
        // shows an error.
        public void onDateSet(DatePicker view, int year, int month, int day) {

            if (isDateInAllowedRange(year, month + 1, day)) {

                String monthFormatted, dayFormatted, dayOfWeek, selectedMonth;
                // todayCalendar is reused only to get the weekday of the picked date, which
                // overwrites what it held.
                todayCalendar.set(year, month, day);
                // Formatted in the default locale, which the picker buttons set to English just
                // before calling this listener.
                dayOfWeek = String.valueOf(DateFormat.format("EEE", todayCalendar));

                // Zero-pads to two digits. Day 7 becomes "07", and month index 2 becomes "03".
                if (day > 9)
                    dayFormatted = String.valueOf(day);
                else
                    dayFormatted = "0" + String.valueOf(day);
                if (month + 1 > 9)
                    monthFormatted = String.valueOf(month + 1);
                else
                    monthFormatted = "0" + String.valueOf(month + 1);

                String yearFormatted = String.valueOf(year);
                // The month is passed to localizeName as a two-digit number string. formatDate
                // passes an English month name instead.
                selectedMonth = dateHelper.localizeName(monthFormatted);

                // Stored form of the picked date, with year, month and day joined by hyphens,
                // which every parser in this class expects.
                String dateMillisecondReplaced = yearFormatted + "-" + monthFormatted + "-" + dayFormatted;
                String displayDate = "";
                // The "date" preference picks the order. "0" gives weekday, month, day, year; "1"
                // gives weekday, day, month, year; any other value puts the year first.
                String currentDateFormat = prefs.getString("date", "0");

                // For chs and cht, daySuffix is appended right after the day number in each
                // layout.
                if (!language.equalsIgnoreCase("chs") && !language.equalsIgnoreCase("cht")) {
                    if (currentDateFormat.equalsIgnoreCase("0"))
                        displayDate = dayOfWeek + ", " + selectedMonth + " " + dayFormatted + ", " + yearFormatted;
                    else if (currentDateFormat.equalsIgnoreCase("1"))
                        displayDate = dayOfWeek + ", " + dayFormatted + " " + selectedMonth + ", " + yearFormatted;
                    else
                        displayDate = dayOfWeek + ", " + yearFormatted + ", " + selectedMonth + " " + dayFormatted;
                } else {
                    if (currentDateFormat.equalsIgnoreCase("0"))
                        displayDate = dayOfWeek + ", " + selectedMonth + " " + dayFormatted + daySuffix + ", " + yearFormatted;
                    else if (currentDateFormat.equalsIgnoreCase("1"))
                        displayDate = dayOfWeek + ", " + dayFormatted + daySuffix + " " + selectedMonth + ", " + yearFormatted;
                    else
                        displayDate = dayOfWeek + ", " + yearFormatted + ", " + selectedMonth + " " + dayFormatted + daySuffix;
                }

                // Switching the range spinner to position 0, the custom entry, makes its listener
                // set dateRangeMode to -1. applyDateRange then matches no preset and leaves the
                // labels just written untouched.
                if (isStartPicker) {
                    startDate = dateMillisecondReplaced;

                    selectedStartDateText.setText(displayDate);
                    rangeSpinner.setSelection(0);
                } else {
                    endDate = dateMillisecondReplaced;

                    selectedEndDateText.setText(displayDate);
                    rangeSpinner.setSelection(0);

                }
            } else {
                // Shown when the picked start falls after the current end, or the picked end falls
                // before the current start.
                dialogHelper.showErrorDialog(errorTitle, selectPeriodError,
                        ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {

                            @Override
                            public void onConfirm() {
                                dialogHelper.dismiss();
                            }
                        });
            }
        }
    };

    /**
     * Takes a one-based month. It compares year, then month, then day against the opposite bound,
     * so equal dates pass. For a start date in the same year and month as the end but one day
     * later, the third test fails and false is returned. The opposite bound must already hold
     * yyyy-MM-dd text.
     */
    private boolean isDateInAllowedRange(int year, int month, int day) {
        boolean isDateAllowed;
        String fromDateChecker, endDateChecker, enteredDate;
        enteredDate = String.valueOf(isStartPicker);
        String enteredFullDate = String.valueOf(year) + "/" + String.valueOf(month) + "/" + String.valueOf(day);

        // Picking a start date checks that it is not after endDate.
        if (isStartPicker) //if start date, check with end date.
        {
            endDateChecker = endDate;
            String[] endDateList = endDateChecker.split("-");
            int endDateYear = Integer.parseInt(endDateList[0]);
            int endDateMonth = Integer.parseInt(endDateList[1]);
            int endDateDay = Integer.parseInt(endDateList[2]);

            if (year > endDateYear) { //if enteredDate > endDate, not allowed
                isDateAllowed = false;
            } else if (year == endDateYear && month > endDateMonth) {
                isDateAllowed = false;
            } else if (year == endDateYear && month == endDateMonth && day > endDateDay) {
                isDateAllowed = false;
            } else {
                isDateAllowed = true;
            }
        } else //if end date, check with start date.
        {
            fromDateChecker = startDate;
            String[] fromDateList = fromDateChecker.split("-");
            int fromDateYear = Integer.parseInt(fromDateList[0]);
            int fromDateMonth = Integer.parseInt(fromDateList[1]);
            int fromDateDay = Integer.parseInt(fromDateList[2]);

            if (year < fromDateYear) { //if enteredDate < fromDate, not allowed
                isDateAllowed = false;
            } else if (year == fromDateYear && month < fromDateMonth) {
                isDateAllowed = false;
            } else if (year == fromDateYear && month == fromDateMonth && day < fromDateDay) {
                isDateAllowed = false;
            } else {
                isDateAllowed = true;
            }
        }

        return isDateAllowed;
    }

    /**
     * Parses both bounds into startCalendar and endCalendar. set(year, month, day) changes only
     * the date fields, so each calendar keeps its earlier time of day; integer division then
     * truncates the difference to whole days. The span counts both ends, and at most 31 days are
     * allowed. Bounds in different years pass only when the start is in month 12 and the end in
     * month 1. Start order is not checked here, because the pickers already enforce it.
     */
    @SuppressLint("SimpleDateFormat")
    private boolean isRangeValid() {
        // Largest inclusive span in days. A full 31-day month gives 31 and passes; one more day
        // gives 32 and fails.
        int leapDayMax = 31;
        boolean isDateRangeAllowed;
        int maxDayApplication;

        //get start date
        String[] startDateList = startDate.split("-");
        int startDateDay = Integer.parseInt(startDateList[2]);
        int startDateMonth = Integer.parseInt(startDateList[1]);
        int startDateYear = Integer.parseInt(startDateList[0]);
        startCalendar.set(startDateYear, startDateMonth - 1, startDateDay);

        //get end date
        String[] endDateList = endDate.split("-");
        int endDateDay = Integer.parseInt(endDateList[2]);
        int endDateMonth = Integer.parseInt(endDateList[1]);
        int endDateYear = Integer.parseInt(endDateList[0]);
        endCalendar.set(endDateYear, endDateMonth - 1, endDateDay);
        long startInMillis = startCalendar.getTimeInMillis();
        long endInMillis = endCalendar.getTimeInMillis();
        long diffInMillis = endInMillis - startInMillis;
        // 86400000 is the number of milliseconds in a day. The +1 makes the count inclusive: the
        // same start and end give 0 ms, so 1 day, and six days apart give 7.
        maxDayApplication = (int) (diffInMillis / 86400000) + 1; //convert for days to apply, add 1 as the minimum is zero at the selected date.

        String startDateLog = "start date - " + startCalendar.getTime();
        String endDateLog = "end date - " + endCalendar.getTime();
        String startMillisLog = "start - " + String.valueOf(startCalendar.getTimeInMillis());
        String endMillisLog = "end - " + String.valueOf(endCalendar.getTimeInMillis());
        String daysLog = "days - " + String.valueOf(maxDayApplication);
        String diffLog = "diff - " + String.valueOf(diffInMillis);

        // Across a year boundary, only December to January is accepted, and only within the 31-day
        // limit.
        if (startDateYear != endDateYear) //if start and end month are at different year
        {
            if (startDateMonth == 12 && endDateMonth == 1) {
                if (maxDayApplication > leapDayMax) {
                    isDateRangeAllowed = false;
                } else {
                    isDateRangeAllowed = true;
                }
            } else {
                isDateRangeAllowed = false;
            }
        } else //if start date and end date are at same year
        {
            //allowed if start and end month are the same or the range is at most 31 days
            if (startDateMonth == endDateMonth) {
                if (maxDayApplication > leapDayMax) {
                    isDateRangeAllowed = false;
                } else {
                    isDateRangeAllowed = true;
                }
            } else if (maxDayApplication > leapDayMax) {
                isDateRangeAllowed = false;
            } else {
                isDateRangeAllowed = true;
            }
        }

        return isDateRangeAllowed;
    }

    /**
     * Runs only when "isfunctionright" is stored as true. It decodes the JSON list in
     * "listfunctionright" with Gson and stops at the first entry whose code is 103. If that
     * entry's success is false, the user section is hidden; with no such entry, the section stays
     * as it was.
     */
    private void applyFunctionRights() {
        if (prefs.contains("isfunctionright") && prefs.getBoolean("isfunctionright", false) == true) {
            Gson jsonHelper = new Gson();
            Type listType = new TypeToken<List<ResultHolder>>() {
            }.getType();
            functionRights = new ArrayList<>();
            functionRights = jsonHelper.fromJson(prefs.getString("listfunctionright", ""), listType);

            for (int i = 0; i < functionRights.size(); i++) {
                //Get User's Status
                if (functionRights.get(i).code == 103) {
                    if (functionRights.get(i).success == false) {
                        hideUserSection();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Runs on the ReportTask worker thread and returns either a saved file path or a sentinel that
     * onPostExecute matches. Stage one splits a link of the form P?link=Q, posts link=Q to P and
     * reads a JSON body. Stage two downloads the PDF named by its ReportLink. The sentinels are
     * "timeout" and "wronghost", plus a "Server returned HTTP" message for a non-200 download.
     */
    private String fetchReport(String generatedLink) {

        URL url;
        HttpURLConnection connection = null;
        String result = "";
        String reportLink = "";

        reportFileUri = null;

        try {
            // Index 0 is the page address and index 1 is the encrypted value, so the input must
            // contain "?link=".
            String[] linkList = generatedLink.split("\\?link=");
            url = new URL(linkList[0]);
            connection = (HttpURLConnection) url.openConnection();

            String urlParameters = "link=" + linkList[1];

            // Send request
            connection.setRequestMethod("POST");
            // Uses the platform's own http.agent string as the user agent.
            connection.setRequestProperty("USER-AGENT", System.getProperty("http.agent"));
            connection.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
            //Send request
            connection.setDoOutput(true);
            // Sends the parameter as the POST body rather than in the query string.
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.writeBytes(urlParameters);
            wr.flush();
            wr.close();
            //Get Response
            InputStream inputStream = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            StringBuilder response = new StringBuilder();
            while ((line = rd.readLine()) != null) {
                response.append(line);
            }

            // The whole response is kept without line breaks, because readLine drops them.
            result = new String(response);

            int responseCode = connection.getResponseCode();
            String debugMessage = new StringBuilder("Request URL " + linkList[0])
                    .append(System.getProperty("line.separator") + "Request Parameters " + urlParameters)
                    .append(System.getProperty("line.separator") + "Response Code " + responseCode)
                    .append(System.getProperty("line.separator") + "Response " + System.getProperty("line.separator") + System.getProperty("line.separator") + result).toString();

        } catch (MalformedURLException ex) {
            ex.getLocalizedMessage();
        } catch (UnsupportedEncodingException ex) {
            ex.getLocalizedMessage();
        } catch (ConnectException ex) {
            ex.getMessage();

            return "timeout";

        } catch (UnknownHostException ex) {
            ex.getLocalizedMessage();

            return "wronghost";

        } catch (IOException ex) {
            ex.getLocalizedMessage();

            return "timeout";
        } catch (Exception ex) {

            if (ex.getMessage() != null) {
                ex.getLocalizedMessage();
                return "wronghost";
            }

            return "timeout";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // The stored ReportLink is what createShareIntent shares. If parsing fails, reportLink
        // stays empty, the URL constructor below throws, and the general catch returns
        // "wronghost".
        try {
            JSONObject jsonObject = new JSONObject(result);
            reportLink = jsonObject.getString("ReportLink");

            prefs.edit().putString("ReportLink", reportLink).apply();

        } catch (JSONException e) {
            e.getLocalizedMessage();
        }

        // Positions 0, 1 and 2 follow the order of the type array built in setupViews.
        if (typeSpinner.getSelectedItemPosition() == 0) {
            reportFileName = etcReportLabel;
        } else if (typeSpinner.getSelectedItemPosition() == 1) {
            reportFileName = tardinessReportLabel;
        } else {
            reportFileName = locationReportLabel;
        }

        String fileName = reportFileName;

        File fileDir = new File(reportDir);
        // Creates the Report folder and any missing parents on first use.
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        File internalFile = new File(fileDir, fileName + ".pdf");
        try {
            // createNewFile returns false when the file already exists, so each report type reuses
            // one file name and the stream below overwrites it.
            internalFile.createNewFile();
        } catch (IOException e) {
            e.getMessage();
            return "wronghost";
        }

        HttpURLConnection c = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            URL url1 = new URL(reportLink);
            c = (HttpURLConnection) url1.openConnection();
            c.connect();

            // The text built here starts with "Server returned HTTP", which onPostExecute checks
            // as a prefix.
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                //Connection Failed - Error code is not 200
                return "Server returned HTTP " + c.getResponseCode()
                        + " " + c.getResponseMessage();
            }

            // Content length is -1 when the server does not send it; the progress update below is
            // then skipped.
            int fileLength = c.getContentLength();

            is = c.getInputStream();

            os = new FileOutputStream(internalFile);

            byte data[] = new byte[4096];
            long total = 0;
            int count;

            // Copies in 4096-byte chunks. For a 1,000,000-byte file, after 250,000 bytes the
            // percentage is 250,000 × 100 / 1,000,000 = 25.
            while ((count = is.read(data)) != -1) {
                total += count;

                if (fileLength > 0) {
                    downloadProgress = (total * 100) / fileLength;
                    // Views may only be touched on the UI thread. This swaps the spinning
                    // indicator for the progress bar and pushes the new percentage.
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showLoading(false);
                            progressView.updateVisibility(progressView, true);
                            progressView.setProgress((int) downloadProgress);
                        }
                    });
                }
                os.write(data, 0, count);
            }
            os.close();

            /********************************/
            /**** Compatible for Android 7.0 ****/
            /*********************************/
            if (Build.VERSION.SDK_INT > 23) {
                // Android 7.0 and later, API 24 and up, require a content Uri to share a file with
                // another app. The authority is the package name plus ".provider".
                reportFileUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", internalFile);
            } else {
                reportFileUri = Uri.fromFile(internalFile);
            }

        } catch (ConnectException ex) {
            ex.getMessage();
            return "timeout";

        } catch (Exception ex) {
            ex.getMessage();
            return "wronghost";
        } finally {
            try {
                if (os != null) os.close();
            } catch (IOException e) {
                e.getMessage();
            }
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                e.getMessage();
            }
            if (c != null) {
                c.disconnect();
            }
        }

        // A path matches none of the error sentinels, so onPostExecute treats it as success.
        return internalFile.getAbsolutePath();
    }

    /**
     * Wraps fetchReport in the AsyncTask lifecycle. onPreExecute shows the spinner on the UI
     * thread, doInBackground downloads using the first parameter as the generated link, and
     * onPostExecute turns the returned string into an error dialog or the finished-report
     * controls.
     */
    public class ReportTask extends AsyncTask<String, Void, String> {
        Thread worker = null;

        @Override
        protected String doInBackground(String... params) {

            return fetchReport(params[0]);

        }

        /**
         * Re-enables the hidden generate button when the task is cancelled, so a later
         * onOptionClicked can start again.
         */
        @Override
        protected void onCancelled() {

            selectButton.setEnabled(true);

            if (worker != null && worker.isAlive()) {
                try {
                    worker.join();
                } catch (InterruptedException ex) {
                    ex.getMessage();
                    ex.getLocalizedMessage();
                }
            }
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            showLoading(true);
        }

        /**
         * First hides the spinner, progress bar and bottom bar, then dispatches on the result.
         * "wronghost" shows a host error, a "Service Unavailable" or "Server returned HTTP" text
         * shows a connection error, and "timeout" offers a retry. Anything else is taken as the
         * saved file path. The error branches re-enable the inputs only once the dialog is
         * dismissed.
         */
        @Override
        protected void onPostExecute(String result) {
            showLoading(false);
            progressView.updateVisibility(progressView, false);
            bottomLayout.setVisibility(View.INVISIBLE);

            if (result.equalsIgnoreCase("wronghost")) {
                dialogHelper.showErrorDialog(errorTitle, cannotFindHostMessage, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        dialogHelper.dismiss();
                        selectButton.setEnabled(true);
                        MainActivity.contentOptionButton.setEnabled(true);
                        MainActivity.contentOptionButton.setAlpha(1F);
                        typeSpinner.setEnabled(true);
                        selectedUserLayout.setEnabled(true);
                        rangeSpinner.setEnabled(true);
                        startDateLayout.setEnabled(true);
                        endDateLayout.setEnabled(true);
                    }
                });
            } else if (result.contains("Service Unavailable") || result.startsWith("Server returned HTTP")) {
                dialogHelper.showErrorDialog(errorTitle, cannotConnectMessage, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {

                    @Override
                    public void onConfirm() {
                        dialogHelper.dismiss();
                        selectButton.setEnabled(true);
                        MainActivity.contentOptionButton.setEnabled(true);
                        MainActivity.contentOptionButton.setAlpha(1F);
                        typeSpinner.setEnabled(true);
                        selectedUserLayout.setEnabled(true);
                        rangeSpinner.setEnabled(true);
                        startDateLayout.setEnabled(true);
                        endDateLayout.setEnabled(true);
                    }
                });
            } else if (result.equalsIgnoreCase("timeout")) {
                // Retry calls generateReport again with the same dates, type and user; cancel
                // re-enables the inputs instead.
                dialogHelper.showRetryDialog(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {

                    @Override
                    public void onPositive() {
                        dialogHelper.dismiss();
                        try {
                            generateReport();
                        } catch (IOException e) {
                            e.getLocalizedMessage();
                        }
                    }

                    @Override
                    public void onCancel2() {
                        dialogHelper.dismiss();
                        selectButton.setEnabled(true);
                        MainActivity.contentOptionButton.setEnabled(true);
                        MainActivity.contentOptionButton.setAlpha(1F);
                        typeSpinner.setEnabled(true);
                        selectedUserLayout.setEnabled(true);
                        rangeSpinner.setEnabled(true);
                        startDateLayout.setEnabled(true);
                        endDateLayout.setEnabled(true);
                    }

                });
            } else {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.getLocalizedMessage();
                }
                // Success shows the open action and download image. The share icon set on the
                // option button makes onOptionClicked share rather than generate, since
                // bottomLayout is now visible.
                bottomLayout.setVisibility(View.VISIBLE);
                proceedLayout.setVisibility(View.VISIBLE);
                endReportImage.setVisibility(View.VISIBLE);

                selectButton.setEnabled(true);
                MainActivity.contentOptionButton.setEnabled(true);
                MainActivity.contentOptionButton.setAlpha(1F);
                isGenerating = false;

                //Enable all Views in "Action Button"
                for (int i = 0; i < bottomLayout.getChildCount(); i++) {
                    View view = bottomLayout.getChildAt(i);
                    view.setClickable(true);
                }
                typeSpinner.setEnabled(true);
                selectedUserLayout.setEnabled(true);
                rangeSpinner.setEnabled(true);
                startDateLayout.setEnabled(true);
                endDateLayout.setEnabled(true);
                MainActivity.contentOptionButton.setVisibility(View.VISIBLE);
                MainActivity.contentOptionButton.setEnabled(true);
                MainActivity.contentOptionButton.setAlpha(1F);
                MainActivity.contentOptionButton.setImageResource(R.drawable.icn_share);
            }
        }

    }

    /**
     * Returns the display text when isDisplay is true, or yyyy-MM-dd otherwise. The weekday and
     * month names are formatted in Locale.US first and passed to localizeName as English names.
     * Digits come from android DateFormat, so month index 0 yields "01". Unlike onDateSet, the
     * year-first layout here puts the comma after the month.
     */
    private String formatDate(Calendar day, boolean isDisplay) {
        String dayOfWeek, monthFormatted, dayFormatted, yearFormatted, displayDate, isoDate;

        //get date
        Date date = new Date();
        date.setTime(day.getTimeInMillis());

        SimpleDateFormat dayOfTheWeekFormat = new SimpleDateFormat("EEE", Locale.US);
        dayOfWeek = String.valueOf(dayOfTheWeekFormat.format(date));
        // The lookup key is the English short weekday name, for example "Mon".
        dayOfWeek = dateHelper.localizeName(dayOfWeek);

        dayFormatted = String.valueOf(DateFormat.format("dd", day));
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.US);
        monthFormatted = String.valueOf(monthFormat.format(date));
        monthFormatted = dateHelper.localizeName(monthFormatted);
        yearFormatted = String.valueOf(DateFormat.format("yyyy", day));

        String currentDateFormat = prefs.getString("date", "0");
        if (!language.equalsIgnoreCase("chs") && !language.equalsIgnoreCase("cht")) {
            if (currentDateFormat.equalsIgnoreCase("0"))
                displayDate = dayOfWeek + ", " + monthFormatted + " " + dayFormatted + ", " + yearFormatted ;
            else if (currentDateFormat.equalsIgnoreCase("1"))
                displayDate = dayOfWeek + ", " + dayFormatted + " " + monthFormatted + ", " + yearFormatted;
            else
                displayDate = dayOfWeek + ", " + yearFormatted + " " + monthFormatted + ", " + dayFormatted;
        } else {
            if (currentDateFormat.equalsIgnoreCase("0"))
                displayDate = dayOfWeek + ", " + monthFormatted + " " + dayFormatted + daySuffix + ", " + yearFormatted;
            else if (currentDateFormat.equalsIgnoreCase("1"))
                displayDate = dayOfWeek + ", " + dayFormatted + daySuffix + " " + monthFormatted + ", " + yearFormatted;
            else
                displayDate = dayOfWeek + ", " + yearFormatted + " " + monthFormatted + ", " + dayFormatted + daySuffix;
        }

        // The two-digit month gives the stored form; the month name above is only for display.
        String monthStringFormatted = String.valueOf(DateFormat.format("MM", day));

        isoDate = yearFormatted + "-" + monthStringFormatted + "-" + dayFormatted;

        if (isDisplay) {
            return displayDate;
        } else {
            return isoDate;
        }
    }

    /**
     * Must run first in initReport: it sets context and language, which loadStrings reads, and
     * rootView, which setupViews searches. It registers this screen with MainActivity under
     * "report", and the ar and fa languages get the right-to-left layout. layoutInflater and
     * container must already be set by onCreateView.
     */
    private void initPreferences() {
        context = getActivity();
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.storeScreenKey("report", getTag());
        String tag = "report - " + getTag();

        // Keeps the first calendar across rebuilds instead of replacing it on every call.
        if (nowCalendar == null) {
            nowCalendar = Calendar.getInstance();
        }
        prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_MULTI_PROCESS);
        // Server settings fall back to the app's string resources when they are not stored.
        serverService = prefs.getString("ServerService", getResources().getString(R.string.serverservice));
        cloudServer = prefs.getString("CloudServer", getResources().getString(R.string.cloudserver));
        ServerConnector serverHelper = new ServerConnector(context, getActivity());

        language = prefs.getString("language", "en");

        if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
            rootView = layoutInflater.inflate(R.layout.fragment_report_ar, container, false);
        } else {
            rootView = layoutInflater.inflate(R.layout.fragment_report, container, false);
        }
    }


    /*********************************************************************************************************************************************/
    /*******************************************************  Layouts Setting *******************************************************************/
    /*********************************************************************************************************************************************/


    @SuppressLint("SimpleDateFormat")
    private void setupViews() {
        // Creates or locates the app-specific external Report folder used by fetchReport.
        reportDir = context.getExternalFilesDir("/Report/").getAbsolutePath();
        SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat yearOnlyFormat = new SimpleDateFormat("yyyy");
        Date minDateObject;

        try {
            //Year for Date Picker
            Calendar cal = Calendar.getInstance(Locale.getDefault());
            String minDateString = String.valueOf(cal.get(Calendar.YEAR)); //get current year
            minDateObject = yearOnlyFormat.parse(minDateString);
            long minDateLongFormat = minDateObject.getTime();

            //initialize to one year ago
            if ((cal.get(Calendar.YEAR) - 1) % 4 == 0) {//if last year was a leap year, minus 366 days
                minDate = minDateLongFormat - (long) 86400000 * 366;
            } else {//if not, minus 365 days
                minDate = minDateLongFormat - (long) 86400000 * 365;
            }

            // The server's date caps the pickers. If the stored text is empty or does not parse,
            // the exception is caught and maxDate keeps its earlier value.
            String todayDate = prefs.getString("currentserverdate", "");
            maxDate = serverDateFormat.parse(todayDate).getTime();

        } catch (ParseException e) {
            e.getLocalizedMessage();
        }
        userLayout = rootView.findViewById(R.id.v_report_user);
        startDateLayout = rootView.findViewById(R.id.v_report_startdate);
        // Opens the start date dialog. isStartPicker is set first so the shared listener writes
        // startDate. The picker is limited to minDate and maxDate and starts on the current
        // startDate, with the month turned back to zero-based.
        startDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isStartPicker = true;
                String[] startDateList = startDate.split("-");

                // The default locale is set to English on open and on either button, which affects
                // the weekday text onDateSet formats.
                Locale.setDefault(new Locale("en"));

                final AlertDialog dialog = new AlertDialog.Builder(
                        getActivity(),
                        R.style.DateTimePickerLightBlue).create();

                LayoutInflater inflater = getActivity().getLayoutInflater();

                View dialog_layout = inflater.inflate(
                        R.layout.new_dialog_datepicker, null);

                Button btnPositive = (Button) dialog_layout
                        .findViewById(R.id.btnPositive);

                Button btnNegative = (Button) dialog_layout
                        .findViewById(R.id.btnNegative);

                TextView tvTitle = (TextView) dialog_layout
                        .findViewById(R.id.tvTitle);

                tvTitle.setVisibility(View.VISIBLE);
                dialog.setView(dialog_layout);

                btnPositive.setText(selectLabel);
                btnNegative.setText(cancelLabel);
                tvTitle.setText(selectDateTitle);

                final DatePicker picker = dialog_layout
                        .findViewById(R.id.date_picker);
                picker.setCalendarViewShown(false);
                // setFirstDayOfWeek exists only from API 21, hence the version guard.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
                    picker.setFirstDayOfWeek(dateHelper.getWeekStartIndex(1));
                picker.setMinDate(minDate);
                picker.setMaxDate(maxDate);
                picker.updateDate(Integer.parseInt(startDateList[0]), Integer.parseInt(startDateList[1]) - 1, Integer.parseInt(startDateList[2]));

                btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Locale.setDefault(new Locale("en"));

                        // Forwards the picker's values to the same listener a DatePickerDialog
                        // would call, so both bounds share one validation path.
                        if (dateSetListener != null) {
                            dateSetListener.onDateSet(picker,
                                    picker.getYear(),
                                    picker.getMonth(),
                                    picker.getDayOfMonth());
                        }
                    }
                });

                btnNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Locale.setDefault(new Locale("en"));
                    }
                });


                // Once shown, the window width is set to the picker's measured width.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    public void onShow(DialogInterface dialogInterface) {
                        @SuppressWarnings("deprecation")
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        Window window = dialog.getWindow();
                        lp.copyFrom(window.getAttributes());
                        //Match the dialog width to the date picker
                        lp.width = window.findViewById(R.id.date_picker)
                                .getWidth();
                        window.setAttributes(lp);
                    }
                });

                dialog.show();

                // Sizes the dialog to 90 percent of the screen width right after show(); a
                // 1080-pixel display gives 972 pixels.
                int displayWidth = Resources.getSystem()
                        .getDisplayMetrics().widthPixels;
                Window window = dialog.getWindow();
                window.setLayout((int) (displayWidth * 0.9),
                        ViewGroup.LayoutParams.WRAP_CONTENT);

            }
        });

        endDateLayout = rootView.findViewById(R.id.v_report_enddate);
        // Opens the end date dialog in the same way as the start one. isStartPicker is false so
        // the listener writes endDate, and the picker starts on endDate with its month made
        // zero-based.
        endDateLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SimpleDateFormat")
            public void onClick(View v) {

                isStartPicker = false;
                String[] endDateList = endDate.split("-");
                final int y = Integer.parseInt(endDateList[0]);
                final int m = Integer.parseInt(endDateList[1]) - 1;
                final int d = Integer.parseInt(endDateList[2]);

                final AlertDialog dialog = new AlertDialog.Builder(
                        getActivity(),
                        R.style.DateTimePickerLightBlue).create();

                LayoutInflater inflater = getActivity().getLayoutInflater();

                View dialog_layout = inflater.inflate(
                        R.layout.new_dialog_datepicker, null);

                Button btnPositive = (Button) dialog_layout
                        .findViewById(R.id.btnPositive);

                Button btnNegative = (Button) dialog_layout
                        .findViewById(R.id.btnNegative);

                TextView tvTitle = (TextView) dialog_layout
                        .findViewById(R.id.tvTitle);

                tvTitle.setVisibility(View.VISIBLE);
                dialog.setView(dialog_layout);

                btnPositive.setText(selectLabel);
                btnNegative.setText(cancelLabel);
                tvTitle.setText(selectDateTitle);

                final DatePicker picker = dialog_layout
                        .findViewById(R.id.date_picker);
                picker.setCalendarViewShown(false);
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
                    picker.setFirstDayOfWeek(dateHelper.getWeekStartIndex(1));
                picker.setMinDate(minDate);
                picker.setMaxDate(maxDate);
                picker.updateDate(y, m, d);

                btnPositive.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                        Locale.setDefault(new Locale("en"));

                        if (dateSetListener != null) {
                            dateSetListener.onDateSet(picker,
                                    picker.getYear(),
                                    picker.getMonth(),
                                    picker.getDayOfMonth());
                        }
                    }
                });

                btnNegative.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();

                        Locale.setDefault(new Locale("en"));
                    }
                });

                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    public void onShow(DialogInterface dialogInterface) {
                        @SuppressWarnings("deprecation")
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        Window window = dialog.getWindow();
                        lp.copyFrom(window.getAttributes());
                        //Match the dialog width to the date picker
                        lp.width = window.findViewById(R.id.date_picker)
                                .getWidth();
                        window.setAttributes(lp);
                    }
                });

                dialog.show();

                int displayWidth = Resources.getSystem()
                        .getDisplayMetrics().widthPixels;
                Window window = dialog.getWindow();
                window.setLayout((int) (displayWidth * 0.9),
                        ViewGroup.LayoutParams.WRAP_CONTENT);


            }
        });

        //back to report parameter
        LinearLayout cancelProceedToLayout = rootView.findViewById(R.id.v_report_cancelproceedto);
        // Hides the bottom bar and restores the download icon, so the option button generates a
        // new report again.
        cancelProceedToLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomLayout.setVisibility(View.GONE);

                MainActivity mainActivity = (MainActivity) getActivity();
                MainActivity.contentOptionButton.setImageResource(R.drawable.icn_report_download);
            }
        });

        //Proceed to proceedLayout button
        proceedLayout = rootView.findViewById(R.id.v_report_proceedto);
        // Opens the PDF in a viewer the user picks. From API 24 the read-permission flag lets that
        // app read the content Uri from FileProvider.
        proceedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (reportFileUri != null) {
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);

                    if (Build.VERSION.SDK_INT >= 24)
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(reportFileUri, "application/pdf");
                    context.startActivity(Intent.createChooser(intent, "Choose an Application to view."));
                }

            }
        });

        bottomLayout = rootView.findViewById(R.id.v_report_bottom);

        selectedStartDateText = rootView.findViewById(R.id.tv_report_selectedstartdate);
        selectedEndDateText = rootView.findViewById(R.id.tv_report_selectedenddate);

        TextView proceedText = rootView.findViewById(R.id.tv_report_proceedto);
        proceedText.setText(openReportLabel);

        endReportImage = rootView.findViewById(R.id.img_report_download);
        // The download image acts as a second way to open the report.
        endReportImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                proceedLayout.performClick();
            }
        });

        // Hidden, but its click handler is the entry point for generation: a range over 31 days or
        // across years shows maxRangeMessage, and a valid one dims the option button and calls
        // generateReport.
        selectButton = rootView.findViewById(R.id.btn_report_select);
        selectButton.setVisibility(View.GONE);
        selectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                if (isRangeValid()) {
                    try {
                        MainActivity.contentOptionButton.setEnabled(false);
                        MainActivity.contentOptionButton.setAlpha(0.5f);
                        generateReport();
                    } catch (IOException e) {
                        e.getLocalizedMessage();
                    }

                } else {
                    dialogHelper.showErrorDialog(errorTitle, maxRangeMessage,
                            ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {

                                @Override
                                public void onConfirm() {
                                    dialogHelper.dismiss();
                                }
                            });
                }
            }
        });

        selectButton.setText(generateLabel);

        typeSpinner = rootView.findViewById(R.id.spin_report_type);

        // This order fixes positions 0 to 2, which become the request's Selection value and pick
        // the file name.
        String[] type = new String[]{etcReportLabel, tardinessReportLabel, locationReportLabel};

        progressView = rootView.findViewById(R.id.v_report_pv);
        progressView.setup(context);

        loadingIndicator = rootView.findViewById(R.id.avi);

        // Right-to-left languages get a different adapter; both receive the same labels.
        if(isRightToLeft){
            ArrayAdapter<String> adapter = new RtlStringAdapter(context, type);
            typeSpinner.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }else{
            ArrayAdapter<String> adapter = new DropdownStringAdapter(context, type);
            typeSpinner.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        // Positions 0 to 7 here must match the position checks in the listener below, with 0 being
        // the custom entry.
        String[] dateRange = new String[]{customDateLabel, todayLabel, yesterdayLabel, weekLabel, lastWeekLabel, monthLabel, thisPayrollLabel, lastPayrollLabel};
        rangeSpinner = rootView.findViewById(R.id.spin_daterange);

        if(isRightToLeft){
            ArrayAdapter<String> adapter = new CenteredSpinnerAdapter(context, dateRange);
            rangeSpinner.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }else {
            ArrayAdapter<String> adapter = new HiddenFirstSpinnerAdapter(context, dateRange);
            rangeSpinner.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        rangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A mode of -2 is turned into -1 without applying a preset; any other mode maps
                // the position to its code and calls applyDateRange.
                if(dateRangeMode != -2){
                    if (position == 1)  //today
                    { dateRangeMode = rangeToday; }
                    else if (position == 2) //yesterday
                    { dateRangeMode = rangeYesterday; }
                    else if (position == 3) //this week
                    { dateRangeMode = rangeThisWeek; }
                    else if (position == 4) //last week
                    { dateRangeMode = rangeLastWeek; }
                    else if (position == 5) //this month
                    { dateRangeMode = rangeThisMonth; }
                    else if (position == 6) //this Payroll
                    { dateRangeMode = rangeThisPayroll; }
                    else if (position == 7) //last payroll
                    { dateRangeMode = rangeLastPayroll; }
                    else //Custom Date Range
                    { dateRangeMode = -1; }

                    applyDateRange();
                }else{
                    dateRangeMode = -1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Preselects the today entry, so its listener applies that preset from the server date.
        rangeSpinner.setSelection(1);

        //SELECTED USER SETTING
        selectedUserLayout = rootView.findViewById(R.id.ll_report_selecteduser);
        selectedUserText = rootView.findViewById(R.id.tv_report_selecteduser);

        // Opens the user picker screen only while "isclickedselectuser" is stored as false. It
        // sets the flag first so repeated taps do not open it twice, and loadStrings clears the
        // flag again. No transition animation is used.
        selectedUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (prefs.contains("isclickedselectuser") && !prefs.getBoolean("isclickedselectuser", false)) {

                    prefs.edit().putBoolean("isclickedselectuser", true).apply();

                    //start select user intent
                    Intent intent = new Intent(context, SubContentActivity.class);
                    intent.putExtra("parent", "reportuser");
                    startActivity(intent);
                    getActivity().overridePendingTransition(0, 0);

                }
            }
        });


        // The report defaults to the logged-in user.
        selectedUserId = prefs.getString("userid", "");
        selectedUserText.setText(prefs.getString("fullname", ""));

        // Must come last: setDefaultDates writes into the date labels and applyAccessRules hides
        // the user views, both looked up above.
        hideBottomBar();
        setDefaultDates();
        applyAccessRules();

    }

    /**
     * Each label comes from the language preferences, with the bundled string resource as
     * fallback. language must already be set by initPreferences, or the equalsIgnoreCase check
     * below fails. The final write resets the user picker guard to false.
     */
    private void loadStrings() {
        context = getActivity();
        prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        languagePrefs = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);

        //initialise helpers
        dialogHelper = new ClockingRemarkDialog(getActivity());
        dateHelper = new LocalizedDateFormatter(getActivity());

        selectLabel = languagePrefs.getString("select", getResources().getString(R.string.btn_select));
        cancelLabel = languagePrefs.getString("cancel", getResources().getString(R.string.btn_cancel));
        languagePrefs.getString("back", getResources().getString(R.string.action_back));
        openReportLabel = languagePrefs.getString("clickopenreport", getResources().getString(R.string.report_clicktoopen));
        generateLabel = languagePrefs.getString("generate", getResources().getString(R.string.btn_generate));
        maxRangeMessage = languagePrefs.getString("msgmaxdaterange", getResources().getString(R.string.maxdaterange));
        languagePrefs.getString("permission_neveraskagain_report", getResources().getString(R.string.permission_neveraskagain_report));
        languagePrefs.getString("permission_askagain_report", getResources().getString(R.string.permission_askagain_report));
        etcReportLabel = languagePrefs.getString("etcreport", getResources().getString(R.string.report_etc));
        tardinessReportLabel = languagePrefs.getString("tardinessreport", getResources().getString(R.string.report_tardiness));
        locationReportLabel= languagePrefs.getString("report_mobilelocationtracking", getResources().getString(R.string.report_tardiness));
        errorTitle = languagePrefs.getString("error", getResources().getString(R.string.error));
        selectDateTitle = languagePrefs.getString("selectadate", getResources().getString(R.string.selectadate));
        languagePrefs.getString("chooseapp", getResources().getString(R.string.chooseapp));
        timeoutTitle = languagePrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));
        timeoutMessage = languagePrefs.getString("msgtimeout", getResources().getString(R.string.msgtimeout));
        daySuffix = languagePrefs.getString("chday", getResources().getString(R.string.chday));
        selectPeriodError = languagePrefs.getString("report_selectdate_error", getResources().getString(R.string.selectperiod));
        cannotConnectMessage = languagePrefs.getString("conn_cantconnect_error", getResources().getString(R.string.conn_cantconnect_error));
        cannotFindHostMessage = languagePrefs.getString("conn_cantfindhost_error", getResources().getString(R.string.conn_cantfindhost_error));

        // Arabic and Persian switch the spinner adapters to their right-to-left versions.
        if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
            isRightToLeft = true;
        }

        customDateLabel = languagePrefs.getString("customdate", getResources().getString(R.string.customdate));
        todayLabel = languagePrefs.getString("today", getResources().getString(R.string.today));
        weekLabel = languagePrefs.getString("week", getResources().getString(R.string.week));
        monthLabel = languagePrefs.getString("month", getResources().getString(R.string.month));
        yesterdayLabel = languagePrefs.getString("yesterday", getResources().getString(R.string.yesterday));
        lastWeekLabel = languagePrefs.getString("lastweek", getResources().getString(R.string.lastweek));
        thisPayrollLabel = languagePrefs.getString("thispayroll", getResources().getString(R.string.thispayroll));
        lastPayrollLabel = languagePrefs.getString("lastpayroll", getResources().getString(R.string.lastpayroll));

        prefs.edit().putBoolean("isclickedselectuser", false).apply();

    }


    /**
     * Recomputes the bounds for the chosen preset from the server date in "currentserverdate", not
     * from the device clock. Both period calendars start on that date and are then moved. Both the
     * stored strings and the long labels are updated, except in custom mode, which matches no
     * branch and leaves both strings empty.
     */
    private void applyDateRange() {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        String todayDate = prefs.getString("currentserverdate", "");
        Date todayDateObject;

        try {
            todayDateObject = dateFormatter.parse(todayDate);
            periodStartCalendar = dateHelper.toCalendar(todayDateObject);
            periodEndCalendar = dateHelper.toCalendar(todayDateObject);
        } catch (ParseException e) {
            e.getLocalizedMessage();
        }

        String startString = "", endString = "";
        // Pay cycle codes are 1 weekly, 2 monthly, 3 fortnightly and 4 semi-monthly, as the
        // branches below use them.
        int payRollCycle = Integer.parseInt(prefs.getString("payCycle", "1"));
        // Adding 1 turns the stored value into Calendar's day numbering, where Sunday is 1. A
        // "weekOn" of "1" gives 2, which is Monday.
        int weekStart = Integer.parseInt(prefs.getString("weekOn", "0")) + 1;
        if (dateRangeMode == rangeToday) {

            periodStartCalendar.add(Calendar.DAY_OF_MONTH, 0);
            startDate = String.valueOf(DateFormat.format("yyyy-MM-dd", periodStartCalendar));
            startString = dateHelper.getLongDate(startDate, "yyyy-MM-dd", true);
            endDate = String.valueOf(DateFormat.format("yyyy-MM-dd", periodStartCalendar));
            endString = dateHelper.getLongDate(endDate, "yyyy-MM-dd", true);

        } else if (dateRangeMode == rangeThisMonth) {
            String[] dateString = prefs.getString("currentserverdate", "").split("-");
            periodStartCalendar.set(Calendar.DATE, 1);
            periodEndCalendar.add(Calendar.DAY_OF_MONTH, 0);

            startDate = String.valueOf(DateFormat.format("yyyy-MM-dd", periodStartCalendar));
            startString = dateHelper.getLongDate(startDate, "yyyy-MM-dd", true);
            endDate = String.valueOf(DateFormat.format("yyyy-MM-dd", periodEndCalendar));
            endString = dateHelper.getLongDate(endDate, "yyyy-MM-dd", true);
        } else if (dateRangeMode == rangeYesterday) {
            periodStartCalendar.add(Calendar.DAY_OF_MONTH, -1);
            startDate = String.valueOf(DateFormat.format("yyyy-MM-dd", periodStartCalendar));
            startString = dateHelper.getLongDate(startDate, "yyyy-MM-dd", true);
            endDate = String.valueOf(DateFormat.format("yyyy-MM-dd", periodStartCalendar));
            endString = dateHelper.getLongDate(endDate, "yyyy-MM-dd", true);
        } else if (dateRangeMode == rangeThisWeek) {
            while (periodStartCalendar.get(Calendar.DAY_OF_WEEK) != weekStart) {
                periodStartCalendar.add(Calendar.DAY_OF_MONTH, -1);
            }

            startDate = String.valueOf(DateFormat.format("yyyy-MM-dd", periodStartCalendar));
            startString = dateHelper.getLongDate(startDate, "yyyy-MM-dd", true);
            endDate = String.valueOf(DateFormat.format("yyyy-MM-dd", periodEndCalendar));
            endString = dateHelper.getLongDate(endDate, "yyyy-MM-dd", true);
        } else if (dateRangeMode == rangeLastWeek) {
            while (periodStartCalendar.get(Calendar.DAY_OF_WEEK) != weekStart) {
                periodStartCalendar.add(Calendar.DAY_OF_MONTH, -1);
            }
            periodEndCalendar.setTimeInMillis(periodStartCalendar.getTimeInMillis());
            periodStartCalendar.add(Calendar.DAY_OF_MONTH, -7);
            periodEndCalendar.add(Calendar.DAY_OF_MONTH, -1);
            startDate = String.valueOf(DateFormat.format("yyyy-MM-dd", periodStartCalendar));
            startString = dateHelper.getLongDate(startDate, "yyyy-MM-dd", true);
            endDate = String.valueOf(DateFormat.format("yyyy-MM-dd", periodEndCalendar));
            endString = dateHelper.getLongDate(endDate, "yyyy-MM-dd", true);
        } else if (dateRangeMode == rangeThisPayroll) {
            computePeriodStart();

            startDate = String.valueOf(DateFormat.format("yyyy-MM-dd", periodStartCalendar));
            startString = dateHelper.getLongDate(startDate, "yyyy-MM-dd", true);
            endDate = String.valueOf(DateFormat.format("yyyy-MM-dd", periodEndCalendar));
            endString = dateHelper.getLongDate(endDate, "yyyy-MM-dd", true);
        } else if (dateRangeMode == rangeLastPayroll) {
            computePeriodStart();
            periodEndCalendar.setTimeInMillis(periodStartCalendar.getTimeInMillis());


            //get last payroll dates
            if (payRollCycle == 1) { //if pay cycle is 1 (weekly)
                periodStartCalendar.add(Calendar.DAY_OF_MONTH, -7);
                periodEndCalendar.add(Calendar.DAY_OF_MONTH, -1);
            } else if (payRollCycle == 2) //if pay cycle is 2 (monthly)
            {
                periodStartCalendar.add(Calendar.MONTH, -1);
                periodEndCalendar.add(Calendar.DAY_OF_MONTH, -1);
            } else if (payRollCycle == 3) //if pay cycle is 3 (fortnightly)
            {
                periodStartCalendar.add(Calendar.DAY_OF_MONTH, -14);
                periodEndCalendar.add(Calendar.DAY_OF_MONTH, -1);
            } else if (payRollCycle == 4) //if pay cycle is 4 (semi monthly)
            {
                SimpleDateFormat todayServerDate = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
                String[] date = todayServerDate.format(this.nowCalendar.getTime()).split("-");
                if (Integer.parseInt(date[2]) > 15) {
                    periodStartCalendar.set(Calendar.DATE, 1);
                    periodEndCalendar.set(Calendar.DATE, 15);
                } else {
                    periodStartCalendar.add(Calendar.MONTH, -1);
                    periodStartCalendar.set(Calendar.DATE, 16);
                    periodEndCalendar.add(Calendar.DAY_OF_MONTH, -1);
                }
            }
            startDate = String.valueOf(DateFormat.format("yyyy-MM-dd", periodStartCalendar));
            startString = dateHelper.getLongDate(startDate, "yyyy-MM-dd", true);
            endDate = String.valueOf(DateFormat.format("yyyy-MM-dd", periodEndCalendar));
            endString = dateHelper.getLongDate(endDate, "yyyy-MM-dd", true);
        }

        // Labels change only when a preset produced text, which leaves custom picks as they are.
        if(!startString.equalsIgnoreCase("") || !endString.equalsIgnoreCase("")){
            selectedStartDateText.setText(startString);
            selectedEndDateText.setText(endString);
        }
    }

    private void showLoading(boolean isShow) {
        if (isShow) {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
        } else {
            loadingIndicator.setVisibility(View.GONE);
            loadingIndicator.hide();
        }
    }

    /**
     * Sets the initial range from the device clock according to the pay cycle. Weekly walks back
     * to the week start, monthly uses the 1st, and semi-monthly uses the 16th after the 15th, or
     * the 1st otherwise. The end is today in every cycle except fortnightly.
     */
    private void setDefaultDates() {
        String startString, endString;
        todayCalendar = Calendar.getInstance();
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        int payRollCycle = Integer.parseInt(prefs.getString("payCycle", "1"));
        int weekStart = Integer.parseInt(prefs.getString("weekOn", "0")) + 1;
        String fortnightStart = prefs.getString("payStart", "");

        String payCycleLog = "paycycle: " + String.valueOf(payRollCycle);
        String weekOnLog = "weekon: " + String.valueOf(weekStart)  + ", rStart: " + String.valueOf(startCalendar.get(Calendar.DAY_OF_WEEK));

        //get weekly/monthly/fortnightly/semimonthly date based on pay cycle
        if (payRollCycle == 1) //if pay cycle is 1 (weekly)
        {
            while (startCalendar.get(Calendar.DAY_OF_WEEK) != weekStart) {
                startCalendar.add(Calendar.DAY_OF_MONTH, -1);
            }
        } else if (payRollCycle == 2) //if pay cycle is 2 (monthly)
        {
            startCalendar.set(Calendar.DATE, 1);
        } else if (payRollCycle == 3) //if pay cycle is 3 (fortnightly)
        {
            Calendar cal1 = Calendar.getInstance();
            SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String stringDate = "";
            Date startDate = new Date();
            long days;

            if (fortnightStart.isEmpty()) {
                stringDate = serverDateFormat.format(startDate);
            } else
                stringDate = fortnightStart;

            try {
                cal1.setTime(serverDateFormat.parse(stringDate));

            } catch (ParseException ex) {
                ex.getLocalizedMessage();
            }

            days = Math.round((startCalendar.getTimeInMillis() - cal1.getTimeInMillis()) / 1000) / 86400;    //days worked on rangeStart
            days = (days / 14) * 14;                                //how many 14 days since the fortnight started
            cal1.add(Calendar.DAY_OF_MONTH, (int) days);                            //set date at the start of the current fortnight
            startCalendar.setTimeInMillis(cal1.getTimeInMillis());

            endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
            endCalendar.add(Calendar.DAY_OF_MONTH, 13); //end date - 13 days after start date

            if (endCalendar.after(todayCalendar))   //if end date exceeds today's date, end date is today's date
            {
                endCalendar = Calendar.getInstance();
            }
        } else if (payRollCycle == 4) //if pay cycle is 4 (semi monthly)
        {
            SimpleDateFormat todayServerDate = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
            String[] date = todayServerDate.format(this.todayCalendar.getTime()).split("-");
            if (Integer.parseInt(date[2]) > 15) {
                startCalendar.set(Calendar.DATE, 16);
            } else {
                startCalendar.set(Calendar.DATE, 1);
            }
        }

        // Stores the bounds in yyyy-MM-dd form for the parsers; todayCompact then drops the
        // hyphens.
        startDate = formatDate(startCalendar, false);
        endDate = formatDate(endCalendar, false);
        todayCompact = formatDate(todayCalendar, false);
        todayCompact = todayCompact.replaceAll("-", "");

        startString = formatDate(startCalendar, true);
        endString = formatDate(endCalendar, true);

        // The labels show the localized long form of the same calendars.
        selectedStartDateText.setText(formatDate(startCalendar, true));
        selectedEndDateText.setText(formatDate(endCalendar, true));
    }

    /**
     * Moves periodStartCalendar to the start of the current pay period, using the same rules as
     * setDefaultDates but with the server-based calendars from applyDateRange. Only the fortnight
     * branch also sets periodEndCalendar; the other cycles leave it on the server date. When the
     * fortnight end is after nowCalendar, it becomes a new calendar holding the current time.
     */
    private void computePeriodStart() {
        String fortnightStart = prefs.getString("payStart", "");
        int payRollCycle = Integer.parseInt(prefs.getString("payCycle", "1"));
        int weekStart = Integer.parseInt(prefs.getString("weekOn", "0")) + 1;

        //get weekly/monthly/fortnightly/semimonthly date based on pay cycle
        if (payRollCycle == 1) //if pay cycle is 1 (weekly)
        {
            while (periodStartCalendar.get(Calendar.DAY_OF_WEEK) != weekStart) {
                periodStartCalendar.add(Calendar.DAY_OF_MONTH, -1);
            }
        } else if (payRollCycle == 2) //if pay cycle is 2 (monthly)
        {
            periodStartCalendar.set(Calendar.DATE, 1);
        } else if (payRollCycle == 3) //if pay cycle is 3 (fortnightly)
        {
            Calendar cal1 = Calendar.getInstance();
            SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String stringDate = "";
            Date startDate = new Date();
            long days;

            if (fortnightStart.isEmpty()) {
                stringDate = serverDateFormat.format(startDate);
            } else
                stringDate = fortnightStart;

            try {
                cal1.setTime(serverDateFormat.parse(stringDate));

            } catch (ParseException ex) {
                ex.getLocalizedMessage();
            }

            days = Math.round((periodStartCalendar.getTimeInMillis() - cal1.getTimeInMillis()) / 1000) / 86400;    //days worked on rangeStart
            days = (days / 14) * 14;                                //how many 14 days since the fortnight started
            cal1.add(Calendar.DAY_OF_MONTH, (int) days);                            //set date at the start of the current fortnight
            periodStartCalendar.setTimeInMillis(cal1.getTimeInMillis());

            periodEndCalendar.setTimeInMillis(periodStartCalendar.getTimeInMillis());
            periodEndCalendar.add(Calendar.DAY_OF_MONTH, 13); //end date - 13 days after start date

            if (periodEndCalendar.after(nowCalendar))   //if end date exceeds today's date, end date is today's date
            {
                periodEndCalendar = Calendar.getInstance();
            }
        } else if (payRollCycle == 4) //if pay cycle is 4 (semi monthly)
        {
            SimpleDateFormat todayServerDate = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
            String[] date = todayServerDate.format(this.nowCalendar.getTime()).split("-");
            if (Integer.parseInt(date[2]) > 15) {
                periodStartCalendar.set(Calendar.DATE, 16);
            } else {
                periodStartCalendar.set(Calendar.DATE, 1);
            }
        }
    }

    /** The main screen's option button: shares the report once one is made, else makes one. */
    public void onOptionClicked() {
        // bottomLayout is also made visible at the start of generateReport, not only after a
        // finished report.
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            startActivity(Intent.createChooser(createShareIntent(), reportFileName));
        } else {
            selectButton.performClick();
        }
    }

    /**
     * Shares the ReportLink that fetchReport stored, as plain text, or an empty string before any
     * report. It depends on prefs having been assigned by an earlier setup call.
     */
    public static Intent createShareIntent() {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String url = prefs.getString("ReportLink", "");
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);


        return sendIntent;
    }

    /**
     * GONE collapses both the user row and its clickable layout, so the report stays tied to the
     * default user id.
     */
    private void hideUserSection() {
        String userId = prefs.getString("userid", "");
        String user = prefs.getString("userid", "") + " - " + prefs.getString("fullname", "");
        userLayout.setVisibility(View.GONE);
        selectedUserLayout.setVisibility(View.GONE);

    }

    // method to download report
    public void generateReport() throws IOException {

        prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_MULTI_PROCESS);

        selectButton.setEnabled(false);
        MainActivity.contentOptionButton.setEnabled(false);
        MainActivity.contentOptionButton.setAlpha(0.5f);

        String userPrivilege = "administrator";
        if (prefs.getBoolean("adminaccess", true) == true) {
            //Get User's Status
            if (prefs.contains("isfunctionright") && prefs.getBoolean("isfunctionright", false) == true) {
                Gson jsonHelper = new Gson();
                Type listType = new TypeToken<List<ResultHolder>>() {
            }.getType();
                functionRights = new ArrayList<>();
                functionRights = jsonHelper.fromJson(prefs.getString("listfunctionright", ""), listType);
                //without a report right entry the request is made as a user
                userPrivilege = "user";
                for (int i = 0; i < functionRights.size(); i++) {
                    if (functionRights.get(i).code == 103) {
                        if (functionRights.get(i).success == true) {
                            userPrivilege = "administrator";
                        } else {
                            userPrivilege = "user";
                        }
                        break;
                    }
                }
            }
        } else {
            userPrivilege = "user";
        }


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Username", prefs.getString("username", ""));
            jsonObject.put("MD5Password", prefs.getString("password", ""));
            jsonObject.put("UserId", prefs.getString("userid", ""));
            jsonObject.put("UserPrivilege", userPrivilege);
            // Sent as "0", "1" or "2", the type spinner position.
            jsonObject.put("Selection", String.valueOf(typeSpinner.getSelectedItemPosition()));
            jsonObject.put("DateFrom", startDate);
            jsonObject.put("DateTo", endDate);
            jsonObject.put("SelectedUserId", selectedUserId);

            requestJson = jsonObject.toString();
        } catch (JSONException ex) {
            ex.getMessage();
        }

        // The callback builds the report page link from the encrypted response. fetchReport later
        // splits that link on "?link=".
        EncryptedRequest downloadRequestHelper = new EncryptedRequest(requestJson, new DownloadCallback() {

            @Override
            public void onSuccess(final String encryptedResponse) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            //production servers serve the report page from the root
                            if (cloudServer.equalsIgnoreCase("app.service.example") || cloudServer.equalsIgnoreCase("apptest.service.example")) {
                                String newServer = "https://" + cloudServer + "/ReportV2/getCloudReport.aspx?link=" + encryptedResponse;
                                // A fresh task each time, since an AsyncTask instance can execute
                                // only once.
                                reportTask = new ReportFragment.ReportTask();
                                reportTask.execute(newServer);
                            } else    //other servers serve it under the service path
                            {
                                String newServer = "https://" + cloudServer + "/" + serverService + "/ReportV2/getCloudReport.aspx?link=" + encryptedResponse;
                                reportTask = new ReportTask();
                                reportTask.execute(newServer);

                            }

                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.getLocalizedMessage();
                        }

                    }
                });
            }

            @Override
            public void onFailure(Exception exception) {
                // Posting to rootView puts the failure handling on the UI thread.
                rootView.post(new Runnable() {

                    @Override
                    public void run() {
                        bottomLayout.setVisibility(View.INVISIBLE);
                        isGenerating = false;
                        dialogHelper.showErrorDialog(errorTitle, cannotConnectMessage, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {

                            @Override
                            public void onConfirm() {
                                dialogHelper.dismiss();
                                selectButton.setEnabled(true);
                                MainActivity.contentOptionButton.setEnabled(true);
                                MainActivity.contentOptionButton.setAlpha(1F);
                                typeSpinner.setEnabled(true);
                                selectedUserLayout.setEnabled(true);
                                rangeSpinner.setEnabled(true);
                                startDateLayout.setEnabled(true);
                                endDateLayout.setEnabled(true);
                            }
                        });
                    }
                });
            }
        });

        // Shows the bottom bar for progress but hides the open action and image until a file is
        // ready. onCreateView reads that INVISIBLE state to decide whether to rebuild.
        bottomLayout.setVisibility(View.VISIBLE);
        proceedLayout.setVisibility(View.INVISIBLE);
        endReportImage.setVisibility(View.INVISIBLE);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.getLocalizedMessage();
        }
        isGenerating = true;

        //Disable all Views in "Action Button"
        for (int i = 0; i < bottomLayout.getChildCount(); i++) {
            View view = bottomLayout.getChildAt(i);
            view.setClickable(false);
        }
        typeSpinner.setEnabled(false);
        selectedUserLayout.setEnabled(false);
        rangeSpinner.setEnabled(false);
        startDateLayout.setEnabled(false);
        endDateLayout.setEnabled(false);

    }

    /**
     * Order matters: initPreferences sets language and rootView, loadStrings needs the language,
     * and setupViews needs both and the labels.
     */
    public void initReport() {
        initPreferences();
        loadStrings();
        setupViews();
    }

    /**
     * Builds the screen when there is no view yet, or when the open action is hidden, which means
     * no finished report is on show. Otherwise the cached view is detached from its old parent and
     * returned again, since a view can have only one parent. Either way the option button is reset
     * to the download icon.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (rootView == null || (rootView != null && proceedLayout.getVisibility() == View.INVISIBLE)) {
            layoutInflater = inflater;
            this.container = container;
            initReport();
        } else {
            onDestroyView();
        }

        MainActivity mainActivity = (MainActivity) getActivity();
        MainActivity.contentOptionButton.setVisibility(View.VISIBLE);
        MainActivity.contentOptionButton.setEnabled(true);
        MainActivity.contentOptionButton.setAlpha(1f);
        MainActivity.contentOptionButton.setImageResource(R.drawable.icn_report_download);
        MainActivity.contentOptionButton.setClickable(true);

        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Detaching rootView lets a later onCreateView return the same cached view without a parent
     * conflict.
     */
    @Override
    public void onDestroyView() {

        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        super.onDestroyView();
    }

}
