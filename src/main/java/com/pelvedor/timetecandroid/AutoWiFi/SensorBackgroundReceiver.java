/*
 * Polls the Wi-Fi connection each time an alarm broadcast arrives, and turns moves between a known
 * checkpoint access point and any other state into clock-in or clock-out requests. onReceive holds
 * a partial wake lock around checkWifiState and then re-arms the alarm five seconds ahead through
 * scheduleNextRun, so the check repeats for as long as the alarm chain continues. checkWifiState
 * loads server settings into fields, asks isAtCheckpoint whether the connected BSSID is in the
 * stored checkpoint list, and reads the preference flags isclockin, isenterclockout and
 * isconfirmclocking, which carry state from one poll to the next. Clock-ins are built as JSON,
 * passed to EncryptedRequest and sent by CheckInTask as an HTTPS GET. Clock-outs wait ten seconds
 * and then ask the user to confirm through a notification, and results and errors are reported
 * with showNotification.
 */
package com.pelvedor.timetecandroid.AutoWiFi;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.DownloadCallback;
import com.pelvedor.timetecandroid.general.EncryptedRequest;
import com.pelvedor.timetecandroid.object.Checkpoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.reflect.TypeToken;

/**
 * checkWifiState refills the fields on each broadcast; the state that decides what happens between
 * polls is kept in SharedPreferences.
 */
public class SensorBackgroundReceiver extends BroadcastReceiver {

    private WifiManager wifiManager;
    private WifiInfo wifiInfo;
    /**
     * onReceive points this at the WifiClocking file, and checkWifiState then switches it to
     * MobileTimeTec, so later reads and writes, including those in callbacks, go to MobileTimeTec.
     */
    SharedPreferences prefs;
    /**
     * "0" selects cloudServer as the host; any other value builds the host from ip and port.
     */
    private String serverSetting;
    private String cloudServer;
    /**
     * Path segment inserted after the host for every host except the two hard-coded cloud hosts.
     */
    String serverService;
    private String ip;
    private String port;
    /**
     * Holds either cloudServer or "ip:port"; both URL builders read it when the encrypted payload
     * comes back.
     */
    String serverHost;
    /**
     * autoNo of the last checkpoint whose BSSID matched; it is also saved as wificheckpointautono
     * and sent as WifiCheckpointAutoNo.
     */
    private String checkpointAutoNo;
    String pendingClockType;
    // true after one delayed retry; a second failure without network shows the error
    boolean noInternetNotified = false;

    /**
     * Result of the latest isAtCheckpoint call; each call resets it to false before matching.
     */
    private boolean atCheckpoint = false;
    /**
     * SSID seen by the latest isAtCheckpoint call and used in the "Connected to" titles; it is
     * empty when no connection info was available.
     */
    String connectedSsid = "";
    /**
     * Static, so it counts broadcasts handled in this process across receiver instances; zero
     * means none has been handled since the process started.
     */
    public static int timerCount;

    /**
     * Reports whether the device is associated with a stored checkpoint by comparing the current
     * BSSID with each entry of the JSON list kept under wificheckpointlist. As side effects it
     * saves the matched autoNo and the current SSID. It also clears isenterclockout whenever the
     * SSID differs from the one saved on the previous call, so moving to another network lets
     * scheduleClockOut act again. The SSID is read from the wifiInfo field, so checkWifiState must
     * fill that field first.
     */
    private boolean isAtCheckpoint(Context context) {

        atCheckpoint = false;

        Gson lJsonHelper = new Gson();
        Type listUserType = new TypeToken<List<Checkpoint>>() {
        }.getType();
        ArrayList<Checkpoint> lsUser = new ArrayList<>();
        // A missing key yields an empty string, which Gson parses to null rather than to an empty
        // list, hence the null guard that follows.
        lsUser = lJsonHelper.fromJson(prefs.getString("wificheckpointlist", ""), listUserType);
        if (lsUser == null) {
            lsUser = new ArrayList<>();
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            // The loop does not stop at a match, so if two entries share a BSSID the later entry's
            // autoNo is kept; with no entries atCheckpoint stays false.
            for (int i = 0; i < lsUser.size(); i++) {
                // The match is on BSSID, the access point's hardware address, so another access
                // point that broadcasts the same SSID does not count as the checkpoint.
                if (wifiInfo.getBSSID() != null && wifiInfo.getBSSID().equals(lsUser.get(i).bssid)) {
                    atCheckpoint = true;
                    checkpointAutoNo = lsUser.get(i).autoNo;
                    prefs.edit().putString("wificheckpointautono", checkpointAutoNo).apply();
                }
            }

            // Example: the saved wifissid is the office network and the phone now reports a
            // different SSID, so isenterclockout returns to false and a later clock-out can be
            // scheduled again.
            if (!prefs.getString("wifissid", "").equals(this.wifiInfo.getSSID())) {
                prefs.edit().putBoolean("isenterclockout", false).apply();
            }
            connectedSsid = this.wifiInfo.getSSID();
            String BSSID = this.wifiInfo.getBSSID();
            prefs.edit().putString("wifissid", connectedSsid).apply();
        }
        else {
            // With no connection info the SSID is treated as empty, and the reset fires only if a
            // non-empty SSID was saved before.
            if (!prefs.getString("wifissid", "").equals("")) {
                prefs.edit().putBoolean("isenterclockout", false).apply();
            }
            connectedSsid = "";
            prefs.edit().putString("wifissid", connectedSsid).apply();
        }
        return atCheckpoint;
    }

    /**
     * Sends a clock request after the user has confirmed one. It uses the same JSON fields as the
     * clock-in path: empty coordinates, WorkCode and CheckType "0", CheckInChannel "5" and the
     * saved checkpoint number. The JSON text goes to EncryptedRequest, and on success the
     * encrypted string becomes the link query parameter for the GET that CheckInTask performs. A
     * failure only shows an error notification and leaves isclockin as checkWifiState set it.
     */
    private void sendClockRequest(Context context) {
        JSONObject lJsonObject = new JSONObject();
        ClockingHelper lClockingHelper = new ClockingHelper(context);

        try {
            lJsonObject.put("Longitude", "");
            lJsonObject.put("Latitude", "");
            lJsonObject.put("UserId", prefs.getString("userid", ""));
            lJsonObject.put("MobileId", prefs.getString("mobileid", ""));
            lJsonObject.put("Username", prefs.getString("username", ""));
            lJsonObject.put("WorkCode", "0");
            lJsonObject.put("MD5Password", prefs.getString("password", "")); // already stored as MD5
            lJsonObject.put("CheckType", "0");
            lJsonObject.put("PhotoCheckInOut", "");
            lJsonObject.put("OriginalPhotoCheckInOut", "");
            lJsonObject.put("CheckInChannel", "5");
            lJsonObject.put("WifiCheckpointAutoNo", prefs.getString("wificheckpointautono", ""));
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }

        String link = lJsonObject.toString();
        EncryptedRequest encryptedRequest = new EncryptedRequest(link, new DownloadCallback() {

            @Override
            public void onSuccess(String encrypted) {
                String fullLink;

                if (serverHost.equalsIgnoreCase("api.clocking.example") || serverHost.equalsIgnoreCase("api-staging.clocking.example")) {
                    fullLink = "https://" + serverHost + "/UserV2/checkInOut.aspx?link=" + encrypted;
                    CheckInTask checkInTask = new CheckInTask(context);
                    checkInTask.execute(fullLink);
                }
                else {
                    fullLink = "https://" + serverHost + "/" + serverService + "/UserV2/checkInOut.aspx?link=" + encrypted;
                    CheckInTask checkInTask = new CheckInTask(context);
                    checkInTask.execute(fullLink);
                }
            }

            @Override
            public void onFailure(Exception e) {
                showNotification("Error", "Unable to send clock request", context);
            }
        });
    }

    /**
     * Lollipop and later get icn_fcm as the small icon; earlier releases get icn_launcher.
     */
    private int notificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.icn_fcm : R.drawable.icn_launcher;
    }

    /**
     * Clock-out step that scheduleClockOut posts to the main looper. Running it only schedules
     * Recheck ten seconds later, so the network is tested again after that pause before anything
     * is decided.
     */
    class ClockOutRunnable implements Runnable {

        final SensorBackgroundReceiver receiver;
        final Context context;

        ClockOutRunnable(SensorBackgroundReceiver r, Context c) {
            receiver = r;
            context = c;
        }

        /**
         * With a network it posts a "clockout" action, which ClockingRunnable turns into a
         * confirmation notification rather than a direct request. Without one it sets isclockin to
         * false, so the next poll at a checkpoint can clock in again, and it shows a reminder.
         */
        class Recheck implements Runnable {
            @Override
            public void run() {
                if (receiver.hasNetwork(context)) {
                    receiver.postClockAction("clockout", context);
                    receiver.pendingClockType = null;
                } else {
                    prefs.edit().putBoolean("isclockin", false).apply();
                    receiver.showNotification("Reminder", "No internet connection", context);
                }
            }

        }

        @Override
        public void run() {
            // A Handler built without a looper binds to the current thread's looper; this is the
            // main looper here because scheduleClockOut posted the runnable there.
            new Handler().postDelayed(new Recheck(), 10000);
        }


    }

    /**
     * Starts the delayed clock-out only when the user is recorded as clocked in, no clock-out is
     * already under way (isenterclockout false), and the device is either off the checkpoint or
     * has Wi-Fi disabled. Setting isenterclockout to true before posting stops the following
     * five-second polls from posting another ClockOutRunnable; isAtCheckpoint or a new clock-in
     * clears the flag again.
     */
    private void scheduleClockOut(Context context) {

        // This call also refreshes wifissid and can clear isenterclockout, so it has to run before
        // the flag is read below.
        boolean isatCheckpoint = isAtCheckpoint(context);

        String l = prefs.getBoolean("isenterclockout", false) + " | ";

        // When isclockin was never written nobody has clocked in, so nothing is scheduled.
        if (!prefs.getBoolean("isenterclockout", false) && prefs.contains("isclockin") && prefs.getBoolean("isclockin", false)) {
            if (!isatCheckpoint || !wifiManager.isWifiEnabled()) {
                prefs.edit().putBoolean("isenterclockout", true).apply();

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new ClockOutRunnable(this, context));
            }
        }

    }

    /**
     * Runs httpGet off the main thread and turns the JSON reply into a notification on the main
     * thread.
     */
    class CheckInTask extends AsyncTask<String, Void, String> {

        Context context;

        public CheckInTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... url) {
            String result = httpGet(url[0]);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A failure marker from httpGet such as "timeout" is not JSON, so the constructor
                // throws and the catch shows the server error.
                JSONObject json = new JSONObject(result);
                String t = "call Service | " + json;
                // getBoolean throws when Result is missing, and that case also reaches the catch.
                boolean checkInResult = json.getBoolean("Result");
                // The title follows isclockin when the reply arrives. false, as after a confirmed
                // request or a clock-out, gives "Disconnected"; true, as after an automatic
                // clock-in, gives "Connected to" plus the last seen SSID.
                if (checkInResult) {
                    if (!prefs.getBoolean("isclockin", false)) {
                        showNotification("Disconnected", "You have clocked at " + json.getString("CheckTime"), context);
                    }
                    else {
                        showNotification("Connected to " + connectedSsid, "You have clocked at " + json.getString("CheckTime"), context);
                    }
                }
                else {
                    showNotification("Error", "No respond from the server", context);
                }
            } catch (JSONException e) {
                e.getLocalizedMessage();
                showNotification("Error", "No respond from the server", context);
            }
        }
    }

    /**
     * Fetches a URL and returns the body, or a marker string on failure: "" for a malformed URL or
     * an unsupported encoding, "timeout" for connection and other I/O errors, and "wronghost" for
     * any other exception that carries a message. Connect and read each time out after 20 seconds,
     * and the finally block closes the connection in every case.
     */
    public String httpGet(String requestURL) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(requestURL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.connect();
            // An HTTP error status makes getInputStream throw an IOException, which is reported as
            // "timeout".
            InputStream inputStream = conn.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String inputLine;
            StringBuilder stringBuilder = new StringBuilder();
            // readLine strips line breaks, so a multi-line body comes back joined into one line;
            // JSON parsing is unaffected.
            while ((inputLine = in.readLine()) != null) {
                stringBuilder.append(inputLine);
            }
            return new String(stringBuilder.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        } catch (ConnectException e) {
            e.getMessage();
            return "timeout";
        } catch (IOException e) {
            e.printStackTrace();
            return "timeout";
        } catch (Exception e) {
            if (e.getMessage() != null) {
                e.printStackTrace();
                return "wronghost";
            }
            return "timeout";

        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Posts a ClockingRunnable for the given action to the main looper; checkWifiState uses it for
     * clock-in, Recheck for clock-out and Retry to repeat an attempt.
     */
    public void postClockAction(String type, Context context) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ClockingRunnable(this, context, type));
    }

    /**
     * Runs one clock action on the main thread. With a network, "clockin" in any letter case sends
     * the request at once, and any other action only asks for confirmation. Without a network it
     * tries once more through Retry; if the network is still missing on that second pass, it shows
     * the error and resets the flag. Example: offline at t=0 posts Retry, Retry at t=10 s sets
     * noInternetNotified and reposts, and if the device is still offline the error appears.
     */
    class ClockingRunnable implements Runnable {

        final SensorBackgroundReceiver receiver;
        final Context context;
        final String action;

        ClockingRunnable(SensorBackgroundReceiver r, Context c, String a) {
            receiver = r;
            context = c;
            action = a;
        }
        @Override
        public void run() {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            if (receiver.hasNetwork(context)) {
                if (action.equalsIgnoreCase("clockin")) {
                    // Clearing the flag here gives a later outage one retry again before an error
                    // is shown.
                    noInternetNotified = false;

                    JSONObject lJsonObject = new JSONObject();
                    ClockingHelper lClockingHelper = new ClockingHelper(context);
                    try {
                        lJsonObject.put("Longitude", "");
                        lJsonObject.put("Latitude", "");
                        lJsonObject.put("UserId", prefs.getString("userid", ""));
                        lJsonObject.put("MobileId", prefs.getString("mobileid", ""));
                        lJsonObject.put("Username", prefs.getString("username", ""));
                        lJsonObject.put("WorkCode", "0");
                        lJsonObject.put("MD5Password", prefs.getString("password", "")); // already stored as MD5
                        lJsonObject.put("CheckType", "0");
                        lJsonObject.put("PhotoCheckInOut", "");
                        lJsonObject.put("OriginalPhotoCheckInOut", "");
                        lJsonObject.put("CheckInChannel", "5");
                        lJsonObject.put("WifiCheckpointAutoNo", prefs.getString("wificheckpointautono", ""));
                    } catch (JSONException e) {
                        e.getLocalizedMessage();
                    }

                    String stringToEncrypt = lJsonObject.toString();
                    // The encrypted result arrives in Callback, which builds the URL the same way
                    // sendClockRequest does.
                    EncryptedRequest encryptedRequest = new EncryptedRequest(stringToEncrypt, new Callback());
                }
                else {
                    // For any action other than clock-in, the user decides through the Confirm and
                    // Dismiss buttons of this notification.
                    showConfirmNotification("Connected to " + connectedSsid, "Do you want to clock?", context);
                }
            }
            else {
                if (noInternetNotified) {
                    noInternetNotified = false;
                    showNotification("Error", "No internet connection", context);
                }
                else {
                    new Handler().postDelayed(new Retry(), 10000);
                }
            }
        }

        /**
         * Unlike the callback in sendClockRequest, a failure here resets isclockin to false, so
         * the next poll at the checkpoint tries the clock-in again.
         */
        class Callback implements DownloadCallback {

            @Override
            public void onSuccess(String encrypted) {
                String full;
                if (serverHost.equalsIgnoreCase("api.clocking.example") || serverHost.equalsIgnoreCase("api-staging.clocking.example")) {
                    full = "https://" + serverHost + "/UserV2/checkInOut.aspx?link=" + encrypted;

                    CheckInTask checkInTask = new CheckInTask(context);
                    checkInTask.execute(full);
                }
                else {
                    full = "https://" + serverHost + "/" + serverService + "/UserV2/checkInOut.aspx?link=" + encrypted;

                    CheckInTask checkInTask = new CheckInTask(context);
                    checkInTask.execute(full);
                }
            }

            @Override
            public void onFailure(Exception e) {
                prefs.edit().putBoolean("isclockin", false).apply();
                showNotification("Error", "Unable to send clock request", context);
            }
        }

        /**
         * Marks the next pass as the second attempt and reposts the same action through
         * postClockAction.
         */
        class Retry implements Runnable {
            @Override
            public void run() {
                noInternetNotified = true;
                postClockAction(action, context);
            }
        }

    }


    /**
     * Returns true only when the active network is of type mobile or Wi-Fi. Other types, no active
     * network or any exception give false. The values 0 and 1 match the ConnectivityManager
     * constants TYPE_MOBILE and TYPE_WIFI.
     */
    public boolean hasNetwork(Context context) {

        final int networkStateWiFi = 1;
        final int networkStateMobile = 0;

        int nwState[] = {networkStateMobile, networkStateWiFi};

        try {

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            for (int nw : nwState) {
                NetworkInfo info = cm.getActiveNetworkInfo();

                if (null != info && info.getType() == nw) {
                    return true;
                }
            }


        } catch (Exception e) {

        }

        return false;
    }

    /**
     * Arms a single alarm that broadcasts back to this receiver delayInMillis after the current
     * wall-clock time. The fixed request code 999 with FLAG_UPDATE_CURRENT yields the same
     * PendingIntent each time, so a new call replaces the pending alarm instead of adding another.
     * Lollipop and later use setAlarmClock, which fires even in idle modes; older releases use set
     * with RTC_WAKEUP.
     */
    public void scheduleNextRun(Context context, int delayInMillis) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent myIntent = new Intent(context, SensorBackgroundReceiver.class);

        int ALARM_REQUEST_CODE = 999;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Objects.requireNonNull(alarmMgr).setAlarmClock(new AlarmManager.AlarmClockInfo(System.currentTimeMillis()+delayInMillis, pendingIntent), pendingIntent);
        }
        else {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+delayInMillis, pendingIntent);
        }
    }

    /**
     * Entry point for each alarm broadcast; the intent itself is not read.
     */
    @Override
    public void onReceive (Context context, Intent intent) {

        // This file receives only the isrestart flag below, because checkWifiState switches prefs
        // to MobileTimeTec.
        prefs = context.getSharedPreferences("WifiClocking", Context.MODE_PRIVATE);

        // The partial wake lock keeps the CPU running while checkWifiState makes its decisions;
        // work it hands to handlers or background tasks may finish after the release.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wl.acquire();

        // timerCount is zero only on the first broadcast since the process started, so isrestart
        // marks a fresh start.
        if (timerCount == 0) {
            prefs.edit().putBoolean("isrestart", true).apply();
        }

        String x = "timer ++++  " + timerCount;
        timerCount++;
        checkWifiState(context);

        wl.release();

        // re-arm the alarm so the check runs again in 5 seconds
        scheduleNextRun(context, 5000);

    }

    /**
     * Reloads server settings, sends any pending confirmed request, and then maps the Wi-Fi state
     * to an action. A completed connection at a checkpoint while not clocked in leads to a
     * clock-in. A completed connection elsewhere while clocked in, a DISCONNECTED state or Wi-Fi
     * turned off leads to scheduleClockOut. Other supplicant states, such as scanning or
     * associating, change nothing until the next poll.
     */
    private void checkWifiState(Context context) { //以wifiinfo作为checkpoint

        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        serverSetting = prefs.getString("server", "0");
        cloudServer = prefs.getString("CloudServer", context.getResources().getString(R.string.cloudserver));
        serverService = prefs.getString("ServerService", context.getResources().getString(R.string.serverservice));
        ip = prefs.getString("ip", context.getResources().getString(R.string.serverip));
        port = prefs.getString("port", context.getResources().getString(R.string.serverport));

        // Example: server "1" with ip H and port P gives serverHost "H:P"; a missing or "0" server
        // setting gives cloudServer.
        if (serverSetting.equalsIgnoreCase("0")) {
            serverHost = cloudServer;
        }
        else {
            serverHost = ip + ":" + port;
        }

        // A set isconfirmclocking flag is used once: it is cleared before the request so the next
        // poll does not send it again, and isclockin is set to false first, so CheckInTask titles
        // the result "Disconnected".
        if (prefs.contains("isconfirmclocking") && prefs.getBoolean("isconfirmclocking", true)) {
            prefs.edit().putBoolean("isconfirmclocking", false).apply();
            prefs.edit().putBoolean("isclockin", false).apply();
            sendClockRequest(context);
        }

        if (wifiManager.isWifiEnabled()) {

            if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {

                // When isclockin has never been written, only the at-checkpoint case matters
                // because there is nothing to clock out of.
                if (prefs.contains("isclockin")) {
                    // Inside the contains check the true defaults of getBoolean are never used.
                    // isAtCheckpoint may run twice here, and each call rereads the list and
                    // rewrites the saved SSID.
                    if (isAtCheckpoint(context) && !prefs.getBoolean("isclockin", true)) {
                        // Both flags are written before the asynchronous request, so the next poll
                        // sees the user as clocked in and posts nothing; a failed encryption in
                        // Callback sets isclockin back to false.
                        prefs.edit().putBoolean("isenterclockout", false).apply();
                        prefs.edit().putBoolean("isclockin", true).apply();
                        postClockAction("clockin", context);
                    }
                    else if (!isAtCheckpoint(context) && prefs.getBoolean("isclockin", true)) {
                        scheduleClockOut(context);
                    }
                }
                else {
                    if (isAtCheckpoint(context)) {
                        prefs.edit().putBoolean("isenterclockout", false).apply();
                        prefs.edit().putBoolean("isclockin", true).apply();
                        postClockAction("clockin", context);
                    }
                }
            }
            else if (wifiInfo.getSupplicantState() == SupplicantState.DISCONNECTED) {
                // A dropped association is treated like leaving the checkpoint.
                scheduleClockOut(context);
            }
        }
        else {
            // Wi-Fi turned off is treated like leaving the checkpoint.
            scheduleClockOut(context);
        }
    }

    /**
     * Shows a notification with Confirm and Dismiss buttons that broadcast to ActionReceiver with
     * the extra action set to "action1" or "action2" and noti_id set to 100; tapping the body
     * opens MainActivity. On Android O and later it posts on channel my_channel_01 with id 100,
     * and earlier releases post with id 1.
     */
    public void showConfirmNotification(String knock_title, String knock_text, Context context) {

        Intent notificationIntent = new Intent(context, MainActivity.class);

        PendingIntent intent = PendingIntent.getActivities(context, 0,
                new Intent[] { notificationIntent }, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                // The pattern {500, 500} with repeat -1 waits 500 ms, vibrates for 500 ms and does
                // not repeat; vibration is turned off on the channel itself.
                v.vibrate(new long[]{500, 500}, -1);
            }

            String CHANNEL_ID = "my_channel_01";
            CharSequence name = context.getResources().getString(R.string.timeteccloud);
            // IMPORTANCE_HIGH lets the notification appear as a heads-up alert.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);

            Intent confirmAction = new Intent(context, ActionReceiver.class);
            confirmAction.putExtra("action", "action1");
            confirmAction.putExtra("noti_id", 100);
            // The two PendingIntents share request code 1 and the same target. Their different
            // actions, "yes" and "no", make them distinct intents, so FLAG_CANCEL_CURRENT on the
            // second does not cancel the first; extras alone would not tell them apart.
            confirmAction.setAction("yes");
            PendingIntent pConfirmIntent = PendingIntent.getBroadcast(context, 1, confirmAction, PendingIntent.FLAG_CANCEL_CURRENT);

            Intent dismissAction = new Intent(context, ActionReceiver.class);
            dismissAction.putExtra("action", "action2");
            dismissAction.putExtra("noti_id", 100);
            dismissAction.setAction("no");
            PendingIntent pDismissIntent = PendingIntent.getBroadcast(context, 1, dismissAction, PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icn_largeicon));
            mBuilder.setSmallIcon(notificationIcon());
            NotificationCompat.BigTextStyle s = new NotificationCompat.BigTextStyle();
            s.bigText(knock_text);
            mBuilder.setStyle(s);
            mBuilder.setAutoCancel(true);
            mBuilder.setContentTitle(knock_title);
            mBuilder.setContentText(knock_text);
            mBuilder.setChannelId(CHANNEL_ID);
            mBuilder.setContentIntent(intent);
            mBuilder.addAction(R.drawable.icn_largeicon, "Confirm", pConfirmIntent);
            mBuilder.addAction(R.drawable.icn_largeicon, "Dismiss", pDismissIntent);
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            mChannel.setShowBadge(true);
            mChannel.enableVibration(false);

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(mChannel);

            nm.notify(100, mBuilder.build());
        }
        else {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Older releases vibrate once for one second.
            v.vibrate(1000);

            Intent confirmAction = new Intent(context, ActionReceiver.class);
            confirmAction.putExtra("action", "action1");
            confirmAction.putExtra("noti_id", 100);
            confirmAction.setAction("yes");
            PendingIntent pConfirmIntent = PendingIntent.getBroadcast(context, 1, confirmAction, PendingIntent.FLAG_CANCEL_CURRENT);

            Intent dismissAction = new Intent(context, ActionReceiver.class);
            dismissAction.putExtra("action", "action2");
            dismissAction.putExtra("noti_id", 100);
            dismissAction.setAction("no");
            PendingIntent pDismissIntent = PendingIntent.getBroadcast(context, 1, dismissAction, PendingIntent.FLAG_CANCEL_CURRENT);

            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context);
            notiBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icn_largeicon));
            notiBuilder.setSmallIcon(notificationIcon());
            notiBuilder.setContentTitle(knock_title);
            notiBuilder.setContentText(knock_text);
            notiBuilder.setAutoCancel(true);
            notiBuilder.setContentIntent(intent);
            notiBuilder.addAction(R.drawable.icn_largeicon, "Confirm", pConfirmIntent);
            notiBuilder.addAction(R.drawable.icn_largeicon, "Dismiss", pDismissIntent);
            notiBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            nm.notify(1, notiBuilder.build());
        }
    }

    /**
     * Shows a plain notification that opens MainActivity when tapped. On O and later it shares
     * channel my_channel_01 and id 100 with showConfirmNotification, so it replaces a confirmation
     * prompt that is still shown. Older releases use id 1 and add the default sound.
     */
    public void showNotification(String knock_title, String knock_text, Context context) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        Intent notificationIntent = new Intent(context, MainActivity.class);

        PendingIntent intent = PendingIntent.getActivities(context, 0,
                new Intent[] { notificationIntent }, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (v != null) {
                v.vibrate(new long[]{500, 500}, -1);
            }

            String CHANNEL_ID = "my_channel_01";
            CharSequence name = context.getString(R.string.timeteccloud);
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icn_largeicon));
            mBuilder.setSmallIcon(notificationIcon());
            NotificationCompat.BigTextStyle s = new NotificationCompat.BigTextStyle();
            s.bigText(knock_text);
            mBuilder.setStyle(s);
            mBuilder.setAutoCancel(true);
            mBuilder.setContentTitle(knock_title);
            mBuilder.setContentText(knock_text);
            mBuilder.setChannelId(CHANNEL_ID);
            mBuilder.setContentIntent(intent);
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            mChannel.setShowBadge(true);
            mChannel.enableVibration(false);

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(mChannel);

            nm.notify(100, mBuilder.build());
        }
        else {

            v.vibrate(1000);

            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification n = null;
            // Older releases build this with the platform Notification.Builder rather than
            // NotificationCompat.
            n = new Notification.Builder(context)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icn_largeicon))
                    .setSmallIcon(notificationIcon())
                    .setContentTitle(knock_title)
                    .setContentText(knock_text)
                    .setAutoCancel(true)
                    .setContentIntent(intent)
                    .build();

            // Adds the default sound to any defaults the builder already set.
            n.defaults |= Notification.DEFAULT_SOUND;

            nm.notify(1, n);
        }
    }
}
