/*
 * Fetches the company's working locations with the stored credentials and hands them to a callback
 * as a name-to-id map in server order. The caller's request code comes back with the map, so one
 * callback can serve several requests. loadWorkingLocations posts the request through
 * ServerConnector, and the response listener parses the reply and passes it on. isValidLocationId
 * tells whether an id picked from that map names a real location.
 */
package com.pelvedor.timetecandroid.object;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import com.pelvedor.timetecandroid.general.ServerConnector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * Fetches the company's working locations (ClockingV2/WorkingLocationList) and hands them back as
 * name -> auto number, in server order, together with the request code the caller passed in.
 * Reply: {"data":[{"wl_id":1,"wl_name":"Head office"}, …]}.
 */
public class WorkingLocationLoader {

    public interface LocationListCallback {
        void onLocationsLoaded(LinkedHashMap<String, Integer> locations, int requestCode);
    }

    private final Context context;
    private final FragmentActivity activity;
    private final SharedPreferences prefs;

    public WorkingLocationLoader(Context context, FragmentActivity activity) {
        this.context = context;
        this.activity = activity;
        // Credentials are read from this preferences file on each load, so a changed login is
        // picked up without making a new loader.
        this.prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
    }

    /** A working location id is only a real choice when it is above zero (-1 or 0 = none). */
    public static boolean isValidLocationId(int id) {
        return id > 0;
    }

    public static boolean isPositive(int id) {
        return isValidLocationId(id);
    }

    public void loadWorkingLocations(final LocationListCallback callback, final int requestCode) {
        JSONObject json = new JSONObject();
        try {
            // Missing credentials are sent as empty strings.
            json.put("Username", prefs.getString("username", ""));
            json.put("MD5Password", prefs.getString("password", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ServerConnector(context, activity).sendRequest(json.toString(), "ClockingV2/WorkingLocationList",
                new ServerConnector.ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        LinkedHashMap<String, Integer> locations = new LinkedHashMap<>();
                        // A parse failure midway keeps the entries read so far, and a reply
                        // without a "data" array gives an empty map; either way the callback still
                        // runs.
                        try {
                            JSONArray data = new JSONObject(response).optJSONArray("data");
                            if (data != null) {
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject location = data.getJSONObject(i);
                                    // A repeated name overwrites the earlier id but keeps that
                                    // name's first position in the order.
                                    locations.put(location.getString("wl_name"), location.getInt("wl_id"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onLocationsLoaded(locations, requestCode);
                    }

                    // Neither error nor cancel calls back, so in those cases the caller receives
                    // nothing.
                    @Override
                    public void onError(String error) {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }
}
