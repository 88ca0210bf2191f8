/*
 * Sends the user's locally stored app preferences to the server. initialize opens the
 * "MobileTimeTec" preferences and a ServerConnector. uploadSettings then turns each stored
 * preference into the string code the server expects, packs them with the stored username and
 * password into one JSON object, and posts it to User/AddEditAppSettings. Only initialize fills
 * the preferences and connector fields, so uploadSettings depends on it running first.
 */
package com.pelvedor.timetecandroid.general;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSettingsSync {
    /**
     * Stays null until initialize runs.
     */
    private SharedPreferences preferences;
    private final Context context;
    private ServerConnector apiClient;

    public AppSettingsSync(Context context) {
        this.context = context;
    }

    private void uploadSettings() {

        JSONObject json = new JSONObject();
        String timeformat = "24";
        String dateformat = "0";
        String nottification = "0";
        String camera = "0";
        String sound = "0";
        String authentication = "0";
        String geolocation = "0";
        new ClockingHelper(context);

        try {

            // A missing key reads as "false" and gives the 12-hour format; any other stored value
            // keeps "24".
            if (preferences.getString("time", "false").equalsIgnoreCase("false")) {
                timeformat = "12";
            }

            // A missing key or "0" gives MDY, "1" gives DMY, and any other value, such as "2",
            // gives YMD.
            if (preferences.getString("date", "0").equalsIgnoreCase("0")) {
                dateformat = "MDY";
            } else if (preferences.getString("date", "0").equalsIgnoreCase("1")) {
                dateformat = "DMY";
            } else {
                dateformat = "YMD";
            }

            // These four flags default to enabled: a missing key reads as "true" and becomes "1",
            // and only "false" in any letter case gives "0".
            if (preferences.getString("notification", "true").equalsIgnoreCase("false")) {
                nottification = "0";
            } else {
                nottification = "1";
            }

            if (preferences.getString("camera", "true").equalsIgnoreCase("false")) {
                camera = "0";
            } else {
                camera = "1";
            }

            if (preferences.getString("sound", "true").equalsIgnoreCase("false")) {
                sound = "0";
            } else {
                sound = "1";
            }

            if (preferences.getString("authentication", "true").equalsIgnoreCase("false")) {
                authentication = "0";
            } else {
                authentication = "1";
            }

            // Unlike the flags above, location is off by default, so a missing key yields "0".
            if (preferences.getString("location", "false").equalsIgnoreCase("false")) {
                geolocation = "0";
            } else {
                geolocation = "1";
            }

            json.put("Username", preferences.getString("username", ""));
            json.put("MD5Password", preferences.getString("password", ""));
            json.put("TimeFormat", timeformat);
            json.put("DateFormat", dateformat);
            json.put("NotificationTA", nottification);
            json.put("Camera", camera);
            json.put("Sound", sound);
            json.put("AuthenticationAndroidTA", authentication);
            // Sent as the number 0 rather than a string, whatever the preferences hold.
            json.put("AuthenticationIOSTA", 0);
            json.put("Geolocation", geolocation);

            String SensorRequestJsonString = json.toString();

            apiClient.sendRequest(SensorRequestJsonString, "User/AddEditAppSettings", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(String error) {
                }
            });

        } catch (JSONException exc) {
            String message = exc.getLocalizedMessage();
        }

    }

    /**
     * Loads the preferences and uploads the app settings to the server
     */
    public void initialize() {
        preferences = context.getSharedPreferences("MobileTimeTec",
                Context.MODE_PRIVATE);
        // The cast requires the constructor's context to be a FragmentActivity; any other Context
        // throws ClassCastException here.
        apiClient = new ServerConnector(context, (FragmentActivity) context);

        uploadSettings();
    }
}
