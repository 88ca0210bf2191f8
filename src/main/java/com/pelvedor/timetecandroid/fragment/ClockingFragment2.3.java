package com.pelvedor.timetecandroid.fragment;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.general.AttachmentPicker;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.LocationArea;
import com.pelvedor.timetecandroid.object.WorkingLocationLoader;
import com.google.android.gms.maps.SupportMapFragment;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clocking screen that waits for the map, loads the allowed location areas and checks the device
 * position against them before clocking.
 */
public class ClockingFragment2 extends Fragment implements com.google.android.gms.maps.c_2.d_2, WorkingLocationLoader.LocationListCallback, AttachmentPicker.FileSelectionListener {

    private static final byte[] DEFAULT_KEY_BYTES = {0x01, 0x02, 0x03, 0x04, 0x05, 0x06};

    /**
     * Stays -1 until an area containing the current position is found.
     */
    public int selectedIndex = -1;

    public static boolean cameraBusy = false;

    private boolean awaitingSettingsResult = false;
    private boolean gpsRetrying = false;

    private View rootView;
    private Context context;
    private com.google.android.gms.maps.c_2 googleMap;
    private SharedPreferences prefs;
    private Calendar calendar;
    private FrameLayout loadingLayout;

    private String username;
    private String currentAddress;
    private String companyCode2;
    private String wifiBssid;
    private String attachmentData = "";

    private int retryCount = 0;

    private boolean hasLoadedLocation = false;
    private boolean allowCheckIn = true;
    private boolean checkGps = false;
    private boolean bleRequested = false;

    private Button clockButton;

    private List<LocationArea> gpsLocations = new ArrayList<>();

    private int nearestZoneIndex = 0;
    private boolean isLoaded = false;
    private boolean isGpsCancelled = false;
    private boolean gpsRequired = false;

    private ServerConnector apiClient;

    private ImageView photoView;

    private Vibrator vibrator;

    private Handler handler;
    private Runnable pendingTask;

    private String pmText;
    private String amText;
    private String clockInText;
    private String clockOutText;
    private String breakInLabel;
    private String breakOutText;
    private String bluetoothLabel;
    private String accessLabel;
    private String locationDialogTitle;

    private String locationDialogMessage;
    private String dialogTitle;
    private String dialogMessage2;
    private String msgRadiusNotAssigned;

    private String gpsDialogTitle;
    private String gpsSecondaryKey;

    private String gpsMessage;
    private String outOfAreaTitle;

    private ClockingRemarkDialog dialogHelper;
    private ClockingHelper attendanceHelper;
    private WorkingLocationLoader.LocationListCallback listener;

    private ProgressBar companyLogoProgress;
    private SharedPreferences settingsPrefs;

    /**
     * Copies the server time stored under "currentserverdatetime" into calendar. The value must
     * start with "yyyy-MM-dd" and have "HH:mm:ss" at indexes 11 to 18. The character at index 10
     * is skipped, so any separator works there. Shorter text, including the empty default, throws
     * StringIndexOutOfBoundsException.
     */
    private void syncServerDateTime() {
        String currentServerDateTime = prefs.getString("currentserverdatetime", "");
        String getcurrentserverdate = currentServerDateTime.substring(0,10);
        String getcurrentservertime = currentServerDateTime.substring(11,19);
        String[] parts = getcurrentserverdate.split("-");
        int year = Integer.parseInt(parts[0].trim());
        int month = Integer.parseInt(parts[1].trim());
        int day = Integer.parseInt(parts[2].trim());
        String[] parts2 = getcurrentservertime.split(":");
        int hour = Integer.parseInt(parts2[0].trim());
        int minute = Integer.parseInt(parts2[1].trim());
        int second = Integer.parseInt(parts2[2].trim());
        // Calendar months are zero-based, so "07" becomes 6.
        calendar.set(year, month - 1, day, hour, minute, second);

    }

    /**
     * Loads the location groups from the server and decides whether clocking proceeds, a settings
     * or out-of-area dialog is shown, or the location service is restarted.
     */
    private void loadGpsLocationGroups() {
        setLoadingVisible(true);
        isLoaded = false;
        loadingLayout.setVisibility(View.VISIBLE);
        // The button is enabled at the start of each load, and only the cancellation paths disable
        // it again.
        clockButton.setClickable(true);
        clockButton.setEnabled(true);
        // cameraBusy is static, so it is shared by every instance. It is set here and cleared on
        // the dialog, cancel, error and cancellation paths.
        cameraBusy = true;
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("Username", username);
            jsonBody.put("MD5Password", currentAddress);
            jsonBody.put("CompanyId", prefs.getString("companyid", ""));
            jsonBody.put("GPSLocationGroupAutoNo", prefs.getString("GPSlocationgroupAutoNo",""));
            jsonBody.put("AppVersion", prefs.getString("appversion", ""));
            // The body carries values read from prefs; missing keys are sent as empty strings.
            apiClient.sendRequest(jsonBody.toString(), "ClockingV2/GPSClocking/getGPSlocationgroup", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject fullResponseJson = new JSONObject(response);
                        JSONArray resultJsonArray = fullResponseJson.getJSONArray("GPSlocationgroupdetail");
                        // Cleared before any branch, so a repeated load never appends to the
                        // previous result and the empty-response paths leave the list empty.
                        gpsLocations.clear();
                        // Emptiness is tested on the serialized array, so only a literally empty
                        // array takes this branch.
                        if (resultJsonArray.toString().equalsIgnoreCase("[]")) {
                            // With no areas and group number "0", the server's location-list flag
                            // is not consulted.
                            if (prefs.getString("GPSlocationgroupAutoNo", "").equalsIgnoreCase("0")) {
                                // A cancellation is consumed once: the flag is reset and the clock
                                // button is disabled instead of restarting the location service.
                                // The same pattern recurs in the branches below.
                                if (!isGpsCancelled) {
                                    restartLocationService();
                                    handleRequestResult(104);
                                }else{
                                    isGpsCancelled = false;
                                    clockButton.setClickable(false);
                                    clockButton.setEnabled(false);
                                    cameraBusy = false;
                                }
                            } else {
                                // getBoolean throws JSONException if the flag is absent, which
                                // ends the response handling in the catch below.
                                boolean isGPSLocationListEnabled = fullResponseJson.getBoolean("isGPSLocationListEnabled");
                                if (isGPSLocationListEnabled) {
                                    setLoadingVisible(false);
                                    // When out-of-area requests are not allowed, the user is
                                    // offered SubContentActivity with selection 1. When they are
                                    // allowed, result 103 is handled instead.
                                    if (!prefs.getBoolean("isallowrequestoutofareaclocking", false)) {
                                        dialogHelper.showConfirmDialog(outOfAreaTitle, msgRadiusNotAssigned, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                                            @Override
                                            public void onPositive() {
                                                dialogHelper.dismiss();
                                                Intent intent = new Intent(context, SubContentActivity.class);
                                                intent.putExtra("parent", "mobileclockin");
                                                intent.putExtra("selection", 1);
                                                startActivity(intent);
                                                getActivity().overridePendingTransition(0, 0);
                                            }

                                            @Override
                                            public void onCancel2() {
                                                dialogHelper.dismiss();
                                            }
                                        });
                                    } else {
                                        handleRequestResult(103);
                                    }
                                    loadingLayout.setVisibility(View.GONE);
                                    cameraBusy = false;
                                } else {
                                    if (!isGpsCancelled) {
                                        restartLocationService();
                                        handleRequestResult(104);
                                    }else{
                                        isGpsCancelled = false;
                                        clockButton.setClickable(false);
                                        clockButton.setEnabled(false);
                                        cameraBusy = false;
                                    }
                                }
                            }
                        } else {
                            if (awaitingSettingsResult){
                                if ((!isGpsCancelled)) {
                                    restartLocationService();
                                    handleRequestResult(104);
                                }else{
                                    isGpsCancelled = false;
                                    clockButton.setClickable(false);
                                    clockButton.setEnabled(false);
                                    cameraBusy = false;
                                }
                            } else {
                                // The flag is cleared first and set again only when a location
                                // mode or provider is found, so a true value from an earlier check
                                // does not carry over.
                                prefs.edit().putBoolean("isgpsenabled", false).apply();
                                boolean isGpsEnabled = false;
                                boolean isHighAccuracyEnabled = false;
                                // API 19 and later report LOCATION_MODE. Earlier releases only
                                // expose the allowed-provider list read below.
                                if (Build.VERSION.SDK_INT >= 19) {
                                    int locationMode = 0;

                                    try {
                                        // If the setting is missing, locationMode stays 0, which
                                        // equals LOCATION_MODE_OFF, so GPS counts as disabled.
                                        locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                                    } catch (Settings.SettingNotFoundException e) {
                                        e.getLocalizedMessage();
                                    }

                                    if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {

                                    } else {
                                        isGpsEnabled = true;
                                        prefs.edit().putBoolean("isgpsenabled", true).apply();
                                        if (locationMode != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {

                                        } else {
                                            isHighAccuracyEnabled = true;
                                        }
                                    }
                                } else {
                                    String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

                                    if (TextUtils.isEmpty(locationProviders)) {

                                    } else {
                                        isGpsEnabled = true;
                                        prefs.edit().putBoolean("isgpsenabled", true).apply();
                                        // On older releases, high accuracy requires the provider
                                        // list to equal "network,gps", ignoring case. Any other
                                        // order or set counts as enabled without high accuracy.
                                        if (!(locationProviders != null && locationProviders.equalsIgnoreCase("network,gps"))) {

                                        } else {
                                            isHighAccuracyEnabled = true;
                                        }
                                    }
                                }
                                // When location is not demanded (gpslocation false), GPS is off
                                // and the group is "0", clocking goes to the temperature check
                                // without a position.
                                if (!prefs.getBoolean("gpslocation", true) && !isGpsEnabled && prefs.getString("GPSlocationgroupAutoNo","").equalsIgnoreCase("0")) {
                                    if ((!isGpsCancelled)) {
                                        restartLocationService();
                                        beginTemperatureCheck();
                                    }else{
                                        isGpsCancelled = false;
                                        clockButton.setClickable(false);
                                        clockButton.setEnabled(false);
                                        cameraBusy = false;
                                    }
                                } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                    // With GPS off, the dialog text depends on two settings. Only
                                    // gpslocation false together with group "0" uses the secondary
                                    // message.
                                    if (!isGpsEnabled) {
                                        String dialogGPSTitle = "";
                                        String dialogGPSMessage = "";

                                        if(prefs.getBoolean("gpslocation", true)) {
                                            dialogGPSTitle = gpsDialogTitle;
                                            dialogGPSMessage = gpsMessage;
                                        } else {
                                            if (prefs.getString("GPSlocationgroupAutoNo","").equalsIgnoreCase("0")) {
                                                dialogGPSTitle = locationDialogTitle;
                                                dialogGPSMessage = gpsSecondaryKey;
                                            } else {
                                                dialogGPSTitle = gpsDialogTitle;
                                                dialogGPSMessage = gpsMessage;
                                            }
                                        }

                                        dialogHelper.showConfirmDialog(dialogGPSTitle, dialogGPSMessage, ClockingRemarkDialog.TYPE_MARKER, new ClockingRemarkDialog.ChoiceListener() {
                                            @Override
                                            public void onPositive() {
                                                dialogHelper.dismiss();
                                                // Cleared before opening the system location
                                                // settings, so the next load that returns areas runs
                                                // the location-mode check instead of the retry
                                                // branch.
                                                awaitingSettingsResult = false;
                                                startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                            }

                                            @Override
                                            public void onCancel2() {
                                                dialogHelper.dismiss();
                                                updateLocationButton();
                                                resumeLocationCheck();
                                            }
                                        });
                                        setLoadingVisible(false);
                                        loadingLayout.setVisibility(View.GONE);
                                        cameraBusy = false;
                                    } else if (!isHighAccuracyEnabled) {
                                        dialogHelper.showExtendedConfirmDialog(locationDialogTitle, locationDialogMessage, dialogTitle, dialogMessage2, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                                            @Override
                                            public void onPositive() {
                                                dialogHelper.dismiss();
                                                startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                            }

                                            @Override
                                            public void onCancel2() {
                                                dialogHelper.dismiss();
                                                resumeLocationCheck();
                                            }
                                        });
                                        setLoadingVisible(false);
                                        loadingLayout.setVisibility(View.GONE);
                                        cameraBusy = false;
                                    } else {
                                        // With no current position, the area search is skipped. If
                                        // gpslocation is demanded, the user sees a
                                        // detection-failed message; otherwise clocking continues
                                        // without a position.
                                        if (attendanceHelper.currentLocation != null) {
                                            resumeLocationCheck();
                                            boolean showOutOfRadiusWarning = false;
                                            for (int index = 0; index < resultJsonArray.length(); index++) {
                                                JSONObject jsonObject = resultJsonArray.getJSONObject(index);
                                                // org.json returns the text "null" from getString
                                                // for a JSON null, so the value is checked as text
                                                // first, because getInt on it would throw.
                                                // showOutOfRadiusWarning stays true once any row
                                                // raises it, while gpsRequired keeps only the last
                                                // row's value.
                                                if (jsonObject.getString("cpgEnable").equalsIgnoreCase("null")) {
                                                    gpsRequired = false;
                                                    if (prefs.getString("GPSlocationgroupAutoNo","").equalsIgnoreCase("0")) {
                                                        showOutOfRadiusWarning = true;
                                                    }
                                                } else {
                                                    // gpsRequired is true only for cpgEnable 1 outside
                                                    // group "0". With group "0", the warning flag is
                                                    // raised for every row.
                                                    if (jsonObject.getInt("cpgEnable") == 1 && !prefs.getString("GPSlocationgroupAutoNo","").equalsIgnoreCase("0")) {
                                                        gpsRequired = true;
                                                    } else {
                                                        gpsRequired = false;
                                                    }
                                                    if (jsonObject.getInt("cpgEnable") == 1 || prefs.getString("GPSlocationgroupAutoNo","").equalsIgnoreCase("0")) {
                                                        showOutOfRadiusWarning = true;
                                                    }
                                                }
                                                // Only rows with cpEnable 1 become candidate areas.
                                                // The other rows still affect the two flags above.
                                                if (jsonObject.getInt("cpEnable") == 1) {
                                                    LocationArea locationArea = new LocationArea();
                                                    locationArea.groupAutoNo = jsonObject.getString("cpgAuto_No");
                                                    locationArea.autoNo = jsonObject.getString("Auto_No");
                                                    jsonObject.getString("ID");
                                                    locationArea.name = jsonObject.getString("Name");
                                                    locationArea.display = jsonObject.getString("Dispaly");
                                                    locationArea.locationGps = jsonObject.getString("location_gps");
                                                    locationArea.locationAddress = jsonObject.getString("location_address");
                                                    locationArea.radius = jsonObject.getInt("ClockingRadius");
                                                    jsonObject.getInt("cpEnable");
                                                    // When all working locations are off, the id is not
                                                    // read from the response. A missing key gives -1.
                                                    if (!prefs.getBoolean("isAllWorkingLocationOff", false)) {
                                                        locationArea.workingLocationId = jsonObject.optInt("working_location_id", -1);
                                                    }
                                                    gpsLocations.add(locationArea);
                                                }
                                            }
                                            float[] distanceResult = new float[1];
                                            nearestZoneIndex = 0;
                                            boolean insideRadius = false;
                                            float nearestDistance = -1;
                                            boolean isFirstMatch = true;
                                            // Among the areas whose radius contains the current position, keep the nearest one
                                            for (int i = 0; i < gpsLocations.size(); i++) {
                                                String currentLocation = String.valueOf(attendanceHelper.currentLocation);
                                                // locationGps must be "latitude,longitude". Each
                                                // part is parsed as a float, and text that does not
                                                // parse throws NumberFormatException, which the
                                                // JSONException handler does not catch.
                                                String[] locationParts = gpsLocations.get(i).locationGps.split(",");
                                                Location.distanceBetween(Float.valueOf(locationParts[0]), Float.valueOf(locationParts[1]),
                                                                         attendanceHelper.currentLocation.latitude, attendanceHelper.currentLocation.longitude,
                                                                         distanceResult);

                                                float distance = distanceResult[0];
                                                // Seeds nearestDistance with the first area's
                                                // distance even when that area is outside. The first
                                                // inside match replaces it through isFirstMatch, so
                                                // the seed never decides the result.
                                                if (nearestDistance == -1) {
                                                    nearestDistance = distance;
                                                }
                                                // The comparison is strict, so a point exactly on
                                                // the boundary counts as outside. Example: radius
                                                // 100 with distance 100.0 gives false, and 99.9
                                                // gives true. Distances are in meters from
                                                // Location.distanceBetween.
                                                boolean isInsideRadiusForLocation = distance < gpsLocations.get(i).radius;
                                                if (!insideRadius) {
                                                    insideRadius = isInsideRadiusForLocation;
                                                }
                                                if (isInsideRadiusForLocation) {
                                                    // selectedIndex is overwritten by every area
                                                    // containing the position. It ends as the working
                                                    // location id of the last such area in list order,
                                                    // which need not be the one at nearestZoneIndex.
                                                    selectedIndex = gpsLocations.get(i).workingLocationId;
                                                    if (isFirstMatch) {
                                                        nearestZoneIndex = i;
                                                        nearestDistance = distance;
                                                        isFirstMatch = false;
                                                    } else {
                                                        if (distance < nearestDistance) {
                                                            nearestZoneIndex = i;
                                                            nearestDistance = distance;
                                                        } else if (distance > nearestDistance) {
                                                            continue;
                                                        } else {
                                                            // Reached only when this area is exactly as far as
                                                            // the kept one, because larger and smaller distances
                                                            // are handled above. Both areas contain the
                                                            // position, so this first test cannot pass and the
                                                            // else-if sees equal values. The real tie-break is
                                                            // the smaller radius below. Example: two areas 50 m
                                                            // away with radii 100 and 200 keep the 100 m area.
                                                            if (distance > gpsLocations.get(nearestZoneIndex).radius) {
                                                                nearestZoneIndex = i;
                                                                nearestDistance = distance;
                                                            } else if (nearestDistance != distance) {
                                                                continue;
                                                            } else {
                                                                if (gpsLocations.get(i).radius < gpsLocations.get(nearestZoneIndex).radius) {
                                                                    nearestZoneIndex = i;
                                                                }
                                                                nearestDistance = distance;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // insideRadius is true when any candidate area
                                            // contains the position, and isLoaded mirrors it.
                                            if (insideRadius) {
                                                isLoaded = true;
                                                if ((!isGpsCancelled)) {
                                                    restartLocationService();
                                                    beginTemperatureCheck();
                                                }else{
                                                    isGpsCancelled = false;
                                                    clockButton.setClickable(false);
                                                    clockButton.setEnabled(false);
                                                    cameraBusy = false;
                                                }
                                            } else {
                                                isLoaded = false;
                                                // The out-of-area dialog appears only outside group
                                                // "0" and only when some row had cpgEnable 1.
                                                // Otherwise the retry path runs.
                                                if (showOutOfRadiusWarning && !prefs.getString("GPSlocationgroupAutoNo","").equalsIgnoreCase("0")) {
                                                    setLoadingVisible(false);
                                                    if (!prefs.getBoolean("isallowrequestoutofareaclocking", false)) {
                                                        dialogHelper.showConfirmDialog(outOfAreaTitle, msgRadiusNotAssigned, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                                                            @Override
                                                            public void onPositive() {
                                                                dialogHelper.dismiss();
                                                                Intent intent = new Intent(context, SubContentActivity.class);
                                                                intent.putExtra("parent", "mobileclockin");
                                                                intent.putExtra("selection", 1);
                                                                startActivity(intent);
                                                                getActivity().overridePendingTransition(0, 0);
                                                            }

                                                            @Override
                                                            public void onCancel2() {
                                                                dialogHelper.dismiss();
                                                            }
                                                        });
                                                    } else {
                                                        handleRequestResult(103);
                                                    }
                                                    loadingLayout.setVisibility(View.GONE);
                                                    cameraBusy = false;
                                                } else {
                                                    if ((!isGpsCancelled)) {
                                                        restartLocationService();
                                                        handleRequestResult(104);
                                                    } else {
                                                        isGpsCancelled = false;
                                                        clockButton.setClickable(false);
                                                        clockButton.setEnabled(false);
                                                        cameraBusy = false;
                                                    }
                                                }
                                            }
                                        } else {
                                            if (prefs.getBoolean("gpslocation", true)) {
                                                dialogHelper.showMessageDialog(locationDialogTitle, settingsPrefs.getString("detectlocationfailed", getResources().getString(R.string.detectlocationfailed)));
                                                setLoadingVisible(false);
                                                loadingLayout.setVisibility(View.GONE);
                                                cameraBusy = false;
                                            } else {
                                                beginTemperatureCheck();
                                            }
                                        }
                                    }
                                } else {
                                    if ((!isGpsCancelled)) {
                                        restartLocationService();
                                        handleRequestResult(104);
                                    } else {
                                        isGpsCancelled = false;
                                        clockButton.setClickable(false);
                                        clockButton.setEnabled(false);
                                        cameraBusy = false;
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.getLocalizedMessage();
                    }
                }

                @Override
                public void onCancel() {
                    setLoadingVisible(false);
                    loadingLayout.setVisibility(View.GONE);
                    cameraBusy = false;
                }

                @Override
                public void onError(String error) {
                    setLoadingVisible(false);
                    loadingLayout.setVisibility(View.GONE);
                    cameraBusy = false;
                    // The endpoint path is passed along so the failed call can be retried against
                    // the same route.
                    retryFailedRequest(error, "ClockingV2/GPSClocking/getGPSlocationgroup");
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    /** Initialize map fragment asynchronously */
    private void initMapFragment() {
        try {
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            if (mapFragment != null) {
                mapFragment.w(new com.google.android.gms.maps.e_2() {
                    @Override
                    public void r(com.google.android.gms.maps.c_2 map) {
                        googleMap = map;
                        googleMap.g(1);
                        // Below API 23, location permission is granted at install, so no runtime
                        // check is made. checkGps becomes true only once the map is ready and
                        // permission is present.
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                googleMap.h(true);
                                checkGps = true;
                            }
                        } else {
                            googleMap.h(true);
                            checkGps = true;
                        }
                        // When check-in is not allowed, the location status is refreshed as soon
                        // as the map is ready.
                        if (!allowCheckIn) {
                            gpsRetrying = false;
                            updateLocationStatus();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Indexes 1 to 5 select a specific label. Any other value, including 0 and negatives, falls
     * back to clockInText.
     */
    private String getLabelByIndex(int index) {
        if (index == 1) {
            return clockOutText;
        } else if (index == 2) {
            return breakOutText;
        } else if (index == 3) {
            return bluetoothLabel;
        } else if (index == 4) {
            return breakInLabel;
        } else if (index == 5) {
            return accessLabel;
        }

        return clockInText;
    }

}
