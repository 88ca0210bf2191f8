/*
 * Sends named API requests to a cloud host or an on-premise host taken from shared preferences,
 * and reports each outcome to a caller-supplied listener. The constructor loads the host, service
 * path and localized error texts once. sendRequest picks POST or GET from the API name, waits for
 * EncryptedRequest to supply the link data, builds the URL and starts a RequestTask. The task runs
 * fetchUrl on a worker thread, which turns failures into the strings "timeout" and "wronghost".
 * onPostExecute then calls onResponse, onError or onCancel, showing a dialog for host and service
 * errors.
 */
package com.pelvedor.timetecandroid.general;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.util.CloudRecordSaver;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class ServerConnector {

    /**
     * Set per call in sendRequest and read by fetchUrl when the worker runs; it is not carried in
     * RequestData, so the method used follows the latest sendRequest on this instance.
     */
    private boolean postRequest = false;
    private SharedPreferences prefs;
    private SharedPreferences languagePrefs;
    /**
     * Filled once by initSettings; serverHost is either "ip:port" or the cloud host name, and each
     * text comes from the language preferences with a resource string as fallback.
     */
    private String serverHost, serverService, errorText, cantConnectText, cantFindHostText, languageText;
    private DialogHelper dialogHelper;
    /**
     * Name from the latest sendRequest; uploadClockingRecord and the URL building in the callback
     * read this field rather than the name parameter.
     */
    private String apiName;
    /**
     * Listener from the latest sendRequest; only onCancelled reads it, while the other outcomes
     * use the listener carried in RequestData.
     */
    private ResponseListener listener;
    private final Context context;
    private final FragmentActivity activity;

    //the custom listener that the caller will use to get the server's response
    public interface ResponseListener{
        /**
         * Receives the response body with its line breaks removed; for ReportV2/getCloudReport it
         * receives every result unchanged, including the sentinel strings.
         */
        void onResponse(String response);
        /**
         * Receives "timeout" after a connection or read failure, or an empty string when the data
         * preparation fails or the body is empty.
         */
        void onError(String error);
        /**
         * Called after a host or service error dialog has been opened, or when the task is
         * cancelled.
         */
        void onCancel();
    }

    /**
     * All settings are read here once, so preference changes made later are not seen by an
     * existing instance.
     */
    public ServerConnector(@NonNull Context context, @NonNull FragmentActivity activity) {
        this.context = context;
        this.activity = activity;
        initSettings();
    }

    /**
     * Each value falls back to a resource string when the preference key is missing.
     */
    private void initSettings() {
        prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        // Mode 0 is the same value as MODE_PRIVATE.
        languagePrefs = context.getSharedPreferences("MobileTimetec_Language", 0);

        dialogHelper = new DialogHelper(activity);

        // A value of "0", compared without case, selects the cloud server; any other value selects
        // the ip and port below.
        String serverSelection = prefs.getString("server", "0");
        String cloudServer = prefs.getString("CloudServer", context.getResources().getString(R.string.cloudserver));
        serverService = prefs.getString("ServerService", context.getResources().getString(R.string.serverservice));

        String ip = prefs.getString("ip", context.getResources().getString(R.string.serverip));
        String port = prefs.getString("port", context.getResources().getString(R.string.serverport));

        serverHost = !serverSelection.equalsIgnoreCase("0") ? ip + ":" + port : cloudServer;

        errorText = languagePrefs.getString("error", context.getResources().getString(R.string.error));
        cantConnectText = languagePrefs.getString("conn_cantconnect_error",
                                                            context.getResources().getString(R.string.conn_cantconnect_error));
        cantFindHostText = languagePrefs.getString("conn_cantfindhost_error",
                                                                context.getResources().getString(R.string.conn_cantfindhost_error));

        //get current language set
        languageText = languagePrefs.getString("changelanguage",
                                                            context.getResources().getString(R.string.language_loading));

        //if languageText contains "\n" string
        if (languageText.contains("\\n"))
            languageText = languageText.replaceAll("\\\\n", "\\\n");
    }

    /**
     * Acts only on the two results that onPostExecute routes here; any other string leaves the
     * screen unchanged. Each dialog closes itself on confirm.
     */
    private void handleError(@NonNull String result) {
        //if result is "wronghost" show the cannot find host dialog
        if (result.equalsIgnoreCase("wronghost")) {
            dialogHelper.showErrorDialog(errorText, cantFindHostText, DialogHelper.TYPE_KEY,
                    new DialogHelper.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            dialogHelper.dismiss();
                        }
                    });
        } else if (result.contains("Service Unavailable")) { //if is "Service Unavailable"
            // This case uses the input dialog style with the cannot-connect text, unlike the host
            // case above.
            dialogHelper.showInputDialog(errorText, cantConnectText, DialogHelper.TYPE_KEY,
                    new DialogHelper.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            dialogHelper.dismiss();
                        }
                    });
        }
    }

    //records the request data to ClockingRequest when the api is a check in/out or out of area request
    private void uploadClockingRecord(@NonNull String data) {
        String currentServerDateTime = prefs.getString("currentserverdatetime", "");
        // Expects "date time" separated by a space. If the stored value is empty or has no space,
        // CheckTime is stored as an empty string.
        String[] datetime = currentServerDateTime.split(" ");

        // For any other API the map stays empty and nothing is saved.
        Map<String, Object> details = new HashMap<>();

        //upload ClockingRequest table
        if (apiName.equalsIgnoreCase("UserV2/checkInOut") ||
            apiName.equalsIgnoreCase("ApprovalV2/InsertOutOfAreaRequest")) {
            details.put("CompanyID", prefs.getString("companyid", ""));
            details.put("UserID", prefs.getString("userid", ""));
            details.put("Type", 2);
            // Data is the same prepared link data that goes into the URL, trimmed the same way.
            details.put("Data", data.trim());
            // Example: a stored value "A B" gives CheckDate "A" and CheckTime "B".
            details.put("CheckDate", datetime[0]);
            details.put("CheckTime", datetime.length > 1 ? datetime[1] : "");

            // The record is handed to CloudRecordSaver with the table name; nothing is read back
            // from it here.
            new CloudRecordSaver(details, "ClockingRequest", context);
        }
    }

    //This method is used to get response from URL connection
    //return response as String
    public String fetchUrl(@NonNull String strUrl) {
        // Starts empty, so the malformed URL and encoding catches return an empty string, which
        // onPostExecute treats as an error unless the API may return no data.
        String data = "";
        HttpURLConnection connection = null;
        try {
            // postRequest was set by sendRequest before this method runs on the worker thread.
            if (postRequest) {
                //For POST Method
                String[] temp = strUrl.split("\\?link=");
                strUrl = temp[0];
                String parameter = "link=" + temp[1];

                URL url = new URL(strUrl);
                //Create connection
                connection = (HttpURLConnection) url.openConnection();
                // Both timeouts are 20 000 ms; an expiry throws an IOException subclass and ends
                // as "timeout".
                connection.setConnectTimeout(20*1000); //time out 20 secs
                connection.setReadTimeout(20*1000);
                connection.setRequestMethod("POST");
                // Reuses the system http.agent value as the user agent header.
                String USER_AGENT = System.getProperty("http.agent");
                connection.setRequestProperty("USER-AGENT", USER_AGENT);
                connection.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
                // Send request
                connection.setDoOutput(true);

                // The body must be written before getInputStream is called; writeBytes keeps only
                // the low byte of each char, so the link data has to be ASCII.
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(parameter);
                wr.flush();
                wr.close();

                // Get Response
                InputStream inputStream = connection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line;
                StringBuilder tmp = new StringBuilder();

                // readLine strips line terminators, so a multi-line body is joined into one line
                // with no separators.
                while ((line = br.readLine()) != null) {
                    tmp.append(line);
                }
                data = new String(tmp);

                int responseCode = connection.getResponseCode();

                //FOR POST DEBUG //
                StringBuilder sb = new StringBuilder();
                sb.append("Request URL ").append(strUrl);
                sb.append(System.getProperty("line.separator"));
                sb.append("Request Parameters ").append(parameter);
                sb.append(System.getProperty("line.separator"));
                sb.append("Response Code ").append(responseCode);
                sb.append(System.getProperty("line.separator"));
                sb.append("Response ").append(System.getProperty("line.separator"));
                sb.append(System.getProperty("line.separator"));
                sb.append(data);
                String response = sb.toString();

                //FOR POST DEBUG //
            } else {
                // For GET Method
                // Fetching the data from web service
                URL url = new URL(strUrl);
                // Create connection
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(20*1000); //time out 20 secs
                connection.setReadTimeout(20*1000);
                connection.connect();

                // Reading data from url
                InputStream inputStream = connection.getInputStream();
                // An HTTP status of 400 or above makes getInputStream throw an IOException, so an
                // error page body is never read and the result becomes "timeout".
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line;
                StringBuilder tmp = new StringBuilder();

                while ((line = br.readLine()) != null) {
                    tmp.append(line);
                }
                data = new String(tmp);
            }
        } catch (MalformedURLException e) {
            e.getLocalizedMessage();
            return data;
        } catch (UnsupportedEncodingException e) {
            e.getLocalizedMessage();
            return data;
        } catch (ConnectException e) {
            e.getMessage();
            return "timeout";
        } catch (UnknownHostException e) {
            e.getLocalizedMessage();
            return "wronghost";
        } catch (IOException e) {
            e.getLocalizedMessage();
            return "timeout";
        } catch (Exception e) {
            if (e.getMessage() != null) {
                e.printStackTrace();
                return "wronghost";
            }
            return "timeout";
        } finally {
            // The connection is released on every path, including the early returns from the
            // catches.
            if (connection != null)
                connection.disconnect();
        }
        // Reached only when no exception occurred; data is the joined body, possibly empty.
        return data;
    }

    /** --- This method is used to hide the keyboard --- */
    public void hideKeyboard(@NonNull FragmentActivity activity, @NonNull View view) {
        // Uses the activity passed in rather than the field; flags 0 hide the keyboard with no
        // extra conditions.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    //the request data is first prepared by EncryptedRequest and then
    // RequestTask requests the url in a worker thread.
    public void sendRequest(@NonNull String linkURL, @NonNull String name, @NonNull ResponseListener listener) {
        // A fresh RequestData per call carries the listener and name to the worker, so each result
        // reaches the listener of its own call.
        RequestData rd = new RequestData();
        rd.listener = listener;
        rd.name = name;
        apiName = name;

        //these apis are sent with the POST method, all others with GET
        if (apiName.equalsIgnoreCase("UserV2/GetLoginInfo") ||
            apiName.equalsIgnoreCase("NotificationV2/SendMemoNotification") ||
            apiName.equalsIgnoreCase("ClockingV2/WifiClocking/GetWifiCheckpoint") ||
            apiName.equalsIgnoreCase("ClockingV2/WifiClocking/GetWifiCheckpointUserDivision") ||
            apiName.equalsIgnoreCase("ClockingV2/WifiClocking/SetWifiCheckpoint") ||
            apiName.equalsIgnoreCase("ClockingV2/WifiClocking/SetWifiCheckpointUserDivision") ||
            apiName.equalsIgnoreCase("Profile/GetProfileV2") ||
            apiName.equalsIgnoreCase("Profile/SetProfile") ||
            apiName.equalsIgnoreCase("Profile/SetPhotoV2") ||
            apiName.equalsIgnoreCase("Profile/GetStaffContact") ||
            apiName.equalsIgnoreCase("User/AddEditAppSettings") ||
            apiName.equalsIgnoreCase("NotificationV2/setSendNotificationStatus") ||
            apiName.equalsIgnoreCase("DashboardV2/GetDashboardDetails") ||
            apiName.equalsIgnoreCase("DashboardV2/GetAdminDashboard") ||
            apiName.equalsIgnoreCase("UserV2/GetLoginInfo") ||
            apiName.equalsIgnoreCase("SystemRoleV2/GetSystemRole") ||
            apiName.equalsIgnoreCase("ClockingV2/GetClocking") ||
            apiName.equalsIgnoreCase("DashboardV2/GetHistoryClockIn") ||
            apiName.equalsIgnoreCase("UserV2/GetUserRights") ||
            apiName.equalsIgnoreCase("ApprovalV2/GetAllUserRequest") ||
            apiName.equalsIgnoreCase("RosterV2/GetAdminRoster") ||
            apiName.equalsIgnoreCase("RosterV2/GetAdminRosterDetails") ||
            apiName.equalsIgnoreCase("AttendanceV2/GetUserList") ||
            apiName.equalsIgnoreCase("UserV2/setMobileID") ||
            apiName.equalsIgnoreCase("UserV2/checkInOut") ||
            apiName.equalsIgnoreCase("UserV2/GetWorkCode") ||
            apiName.equalsIgnoreCase("ClockingV2/GPSClocking/getGPSlocationgroup") ||
            apiName.equalsIgnoreCase("ClockingV2/WorkingLocationList") ||
            apiName.equalsIgnoreCase("AdminV2/AdminHelpUserCheckInOut") ||
            apiName.equalsIgnoreCase("AttendanceV2/GetUserAttendance") ||
            apiName.equalsIgnoreCase("AttendanceV2/GetAttendanceApproval") ||
            apiName.equalsIgnoreCase("AttendanceV2/ApproveUnapproveAttendance") ||
            apiName.equalsIgnoreCase("AttendanceV2/GetUserAttendance") ||
            apiName.equalsIgnoreCase("AttendanceV2/EditAttendance") ||
            apiName.equalsIgnoreCase("UserV2/ChangePassword") ||
            apiName.equalsIgnoreCase("ClockingV2/AddEditClockingRemark") ||
            apiName.equalsIgnoreCase("ClockingV2/Checkpoint/GetCheckpoint") ||
            apiName.equalsIgnoreCase("ClockingV2/Checkpoint/GetCheckpointGroup") ||
            apiName.equalsIgnoreCase("ClockingV2/Checkpoint/SetCheckpoint") ||
            apiName.equalsIgnoreCase("NotificationV2/GetNotificationCount") ||
            apiName.equalsIgnoreCase("NotificationV2/GetOldNotificationInfo") ||
            apiName.equalsIgnoreCase("NotificationV2/SendNotificationMessage") ||
            apiName.equalsIgnoreCase("NotificationV2/SetDeleteNotificationList") ||
            apiName.equalsIgnoreCase("NotificationV2/SetNotificationViewDate") ||
            apiName.equalsIgnoreCase("RosterV2/GetUserRoster") ||
            apiName.equalsIgnoreCase("RosterV2/GetUserRosterDetails") ||
            apiName.equalsIgnoreCase("RosterV2/SetUserNote") ||
            apiName.equalsIgnoreCase("RosterV2/SetDeleteUserNote") ||
            apiName.equalsIgnoreCase("NotificationV2/ClockInMonitoring/SetNotificationClockInSetting") ||
            apiName.equalsIgnoreCase("NotificationV2/ClockInMonitoring/GetNotificationClockInSetting") ||
            apiName.equalsIgnoreCase("NotificationV2/ClockInMonitoring/SetNotificationClockInSettingStatus") ||
            apiName.equalsIgnoreCase("NotificationV2/ClockInMonitoring/DeleteNotificationClockInSetting") ||
            apiName.equalsIgnoreCase("NotificationV2/TardinessMonitoring/SetNotificationTardinessSetting") ||
            apiName.equalsIgnoreCase("NotificationV2/TardinessMonitoring/GetNotificationTardinessSetting") ||
            apiName.equalsIgnoreCase("NotificationV2/TardinessMonitoring/SetNotificationTardinessSettingStatus") ||
            apiName.equalsIgnoreCase("NotificationV2/TardinessMonitoring/DeleteNotificationTardinessSetting") ||
            apiName.equalsIgnoreCase("ApprovalV2/ApproveRejectRequest") ||
            apiName.equalsIgnoreCase("ApprovalV2/GetAllRequestApproval") ||
            apiName.equalsIgnoreCase("ApprovalV2/BatchApprove") ||
            apiName.equalsIgnoreCase("ApprovalV2/GetViewRequest") ||
            apiName.equalsIgnoreCase("ApprovalV2/InsertRequest") ||
            apiName.equalsIgnoreCase("ApprovalV2/InsertTravelRequest") ||
            apiName.equalsIgnoreCase("ApprovalV2/NotifyApprover") ||
            apiName.equalsIgnoreCase("ApprovalV2/WithdrawRequest") ||
            apiName.equalsIgnoreCase("ApprovalV2/CheckAllowRequest") ||
            apiName.equalsIgnoreCase("ApprovalV2/CheckAllowCreateRequest") ||
            apiName.equalsIgnoreCase("ApprovalV2/GetAttendanceByShiftNo") ||
            apiName.equalsIgnoreCase("ApprovalV2/CheckAllowInsertEditAttendance") ||
            apiName.equalsIgnoreCase("ApprovalV2/InsertEditAttendance") ||
            apiName.equalsIgnoreCase("ApprovalV2/InsertOutOfAreaRequest") ||
            apiName.equalsIgnoreCase("ApprovalV2/ResubmitOutOfAreaRequest") ||
            apiName.equalsIgnoreCase("ApprovalV2/ResubmitTravelRequest") ||
            apiName.equalsIgnoreCase("ReportV2/getCloudReport") ||
            apiName.equalsIgnoreCase("AdminV2/getOrganization") ||
            apiName.equalsIgnoreCase("NotificationV2/ClockingMonitoring/SetNewClockingMonitoringSetting") ||
            apiName.equalsIgnoreCase("NotificationV2/ClockingMonitoring/SetDefaultClockingMonitoringSetting") ||
            apiName.equalsIgnoreCase("NotificationV2/ClockingMonitoring/GetNewNotificationClockingMonitoring") ||
            apiName.equalsIgnoreCase("UserV2/GetOrganizationUsers") ||
            apiName.equalsIgnoreCase("NotificationV2/ClockingMonitoring/DeleteNewClockingMonitoringSetting") ||
            apiName.equalsIgnoreCase("UserV2/GetSelectedUsersList") ||
            apiName.equalsIgnoreCase("NotificationV2/ClockingMonitoring/GetUserDetailsForClockingMonitoringNotification") ||
            apiName.equalsIgnoreCase("ApprovalV2/CancelRequest") ||
            apiName.equalsIgnoreCase("Company/GetEmployeeHandbook") ||
            apiName.equalsIgnoreCase("SystemRoleV2/GetAttendanceEditRight") ||
            apiName.equalsIgnoreCase("UserV2/SetSafetyNet")) {
            // Matching is case-insensitive on the whole name, so a name must equal an entry apart
            // from case to be sent as POST.
            postRequest = true;
        } else
            postRequest = false;

        // Kept for onCancelled, which has no RequestData to take the listener from.
        this.listener = listener;

        //prepare the request information/data first before sending to the server
        new EncryptedRequest(linkURL, new DownloadCallback() {
            @Override
            public void onSuccess(String data) {
                // Runs on every successful preparation before the URL is built; it saves a record
                // only for the check in/out and out of area APIs.
                uploadClockingRecord(data); //upload clocking record to ClockingRequest table

                String url;
                //the cloud servers are called without the server service path
                if (serverHost.equalsIgnoreCase("mobile.cloudhost.example") ||
                    serverHost.equalsIgnoreCase("mobiletest.cloudhost.example")) {
                    // Example: API "UserV2/GetWorkCode" and data " abc " give the path
                    // "/UserV2/GetWorkCode.aspx?link=abc" after the host; the data is trimmed but
                    // not URL-encoded here.
                    url = "https://" + serverHost + "/" + apiName + ".aspx?link=" + data.trim();

                    // The version check replaces the built URL with a fixed file; that API is not
                    // in the POST list, so it is fetched with GET and needs no link parameter.
                    if (apiName.equalsIgnoreCase("User/GetAppVersion")) {
                        if (serverHost.equalsIgnoreCase("mobile.cloudhost.example")) {
                            url = "https://s3.amazonaws.com/files.cloudhost.example/AppVersion/applications_info_TA.txt";
                        } else if (serverHost.equalsIgnoreCase("mobiletest.cloudhost.example")) {
                            url = "https://s3.amazonaws.com/static.cloudhost.example/AppVersion/applications_info_TA.txt";
                        }
                    }
                    rd.url = url;
                    // A new task is created per request, since an AsyncTask instance can be
                    // executed only once.
                    new RequestTask().execute(rd);
                    //rlink url
                    String temp = apiName + " rlink url";
                }
                else { //if the server is local / on premise
                    // Any host other than the two cloud names, including a CloudServer preference
                    // set to another name, gets the serverService segment between host and API
                    // name.
                    url = "https://" + serverHost + "/" + serverService + "/" + apiName + ".aspx?link=" + data.trim();

                    // On this branch the version file is always the one used for the test cloud
                    // host, whatever host is set.
                    if (apiName.equalsIgnoreCase("User/GetAppVersion"))
                        url = "https://s3.amazonaws.com/static.cloudhost.example/AppVersion/applications_info_TA.txt";

                    rd.url = url;
                    new RequestTask().execute(rd);
                    //rlink url
                    String temp = apiName + " rlink url";
                }
            }

            @Override
            public void onFailure(Exception e) {
                // The preparation error itself is not passed on; the caller gets an empty string
                // and no task or dialog is started.
                rd.listener.onError("");
            }
        });
    }

    //this method signs out through the main activity on the ui thread.
    public void refreshMainScreen() {
        // The activity must be a MainActivity, or the cast inside throws ClassCastException on the
        // UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity main = (MainActivity) activity;
                main.signOut();
            }
        });
    }

    /* This inner class is specially designed for this class only
    * for carrying/passing data,variable or information into Asynctask
    * due to single input parameter in worker thread.
    */
    private class RequestData {
        /**
         * result is set only on the copy that doInBackground builds; url is read only by
         * doInBackground.
         */
        private String name, url, result;
        private ResponseListener listener;
    }

    //this class requests the url whether it is a post or get method
    //and passes the result to the listener.
    public class RequestTask extends AsyncTask<RequestData, Void, RequestData> {
        /**
         * Created with the outer activity when the task is constructed, and dismissed when the
         * task finishes or is cancelled.
         */
        private ProgressDialog progressDialog = new ProgressDialog(activity);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected RequestData doInBackground(RequestData... params) {
            // Copies name and listener into a new holder so the result travels with the listener
            // of this request.
            RequestData results = new RequestData();
            results.name = params[0].name;
            results.listener = params[0].listener;
            // Blocking network call that returns the body or one of the sentinels "timeout" and
            // "wronghost".
            results.result = fetchUrl(params[0].url);

            return results;
        }

        @Override
        protected void onPostExecute(RequestData response) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // APIs in this list may succeed with an empty body; for all others an empty result
            // counts as an error.
            Boolean allowNoResponseData = false;

            // Names are compared whole and without case, so an entry matches only a name given to
            // sendRequest that equals it apart from case.
            if (response.name.equalsIgnoreCase("setNotificationViewDate") ||
                response.name.equalsIgnoreCase("NotificationV2/setSendNotificationStatus") ||
                response.name.equalsIgnoreCase("setSelectedLanguage")||
                response.name.equalsIgnoreCase("RosterV2/SetDeleteUserNote") ||
                response.name.equalsIgnoreCase("AdminV2/getOrganization")) { //if the api name is among here then allow no response data
                allowNoResponseData = true;
            }

            // This check runs first, so the report API receives every result unchanged, including
            // an empty body and the sentinels, and never gets a dialog, onError or onCancel.
            if( response.name.equalsIgnoreCase("ReportV2/getCloudReport")){
                response.listener.onResponse(response.result);
            }
            else if (response.result.equalsIgnoreCase("wronghost") ||
                    response.result.contains("Service Unavailable")) {
                // A body containing "Service Unavailable" anywhere also takes this branch.
                handleError(response.result); //handle the error
                response.listener.onCancel(); // lets the caller stop its loading state
            } else if (response.result.equalsIgnoreCase("timeout") || //timeout
                       (response.result.isEmpty() && !allowNoResponseData)) { //if data is empty and also not among the approved list of api
                //prevent any empty response being send back to the listener which also showing error message to the caller.
                response.listener.onError(response.result);
            } else { //if everything is fine and data is successfully downloaded

                // Example: name "AdminV2/getOrganization" with an empty body reaches here and gets
                // onResponse(""), while "UserV2/GetWorkCode" with an empty body gets onError("").
                response.listener.onResponse(response.result); //return the data to the caller
            }
        }
        @Override
        protected void onCancelled() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Uses the listener field from the latest sendRequest, since onCancelled receives no
            // RequestData.
            listener.onCancel();
        }
    }
}
