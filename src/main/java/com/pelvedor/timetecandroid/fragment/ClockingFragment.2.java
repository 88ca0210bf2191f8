package com.pelvedor.timetecandroid.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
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
import com.pelvedor.timetecandroid.WorkcodeActivity;
import com.pelvedor.timetecandroid.general.AttachmentPicker;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.LocationArea;
import com.pelvedor.timetecandroid.object.WorkingLocationLoader;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClockingFragment extends Fragment implements GoogleMap.d_2, WorkingLocationLoader.LocationListCallback, AttachmentPicker.FileSelectionListener {
    //region 1. 全局变量/属性 Global Variables
    public static boolean cameraCancelled;
    private Context context;
    private Handler handler;
    private Runnable refreshTask;
    private ServerConnector apiClient;
    private SharedPreferences preferences, appPrefs;
    private ImageView statusImage;

    private GoogleMap googleMap;
    private View rootView;
    private ProgressBar progressBar;
    private FrameLayout loadingOverlay;
    public int workingLocationId = -1;
    private Button actionButton;
    private boolean forceLocationRefresh = false;
    private boolean hasLocationInit = false;
    private int retryLimit = 2;
    private boolean canRequestLocation = true;
    private boolean locationReady = false;
    private List<LocationArea> clockingItems = new ArrayList<>();
    private int nearestLocationIndex = 0;
    private ClockingRemarkDialog dialogHelper;
    private MediaPlayer mediaPlayer;
    private String clockInLabel, clockOutText, checkTypeLabel2, checkTypeLabel3, checkTypeLabel4, checkTypeLabel5, confirmButtonText, alternateLocationLabel;
    private Calendar calendar;
    private String adminCode, locationDialogTitle, gpsDialogTitle, outOfAreaDialogTitle, clockInText, improveAccuracyMessage;
    private String username, md5Password, companyName;
    private String mobileId;
    private String checkpointAutoNo;
    private String amLabel, pmLabel;
    private WorkingLocationLoader.LocationListCallback listener;
    private ClockingHelper locationHelper;
    private boolean isInArea = false;
    private Intent locationServiceIntent;
    private boolean autoClockDone = false;
    private boolean gpsLocationEnabled = false;
    private int cameraRequestCode;
    //endregion

    private void loadGpsLocationGroup() {
        String uri = "ClockingV2/GPSClocking/getGPSlocationgroup";

        setLoading(true);
        isInArea = false;
        loadingOverlay.setVisibility(View.VISIBLE);
        cameraCancelled = true;
        actionButton.setClickable(true);
        actionButton.setEnabled(true);
        JSONObject jsonObjectRequest = new JSONObject();
        try {
            jsonObjectRequest.put("Username", username);
            jsonObjectRequest.put("MD5Password", md5Password);
            jsonObjectRequest.put("CompanyId", preferences.getString("companyid", ""));
            jsonObjectRequest.put("GPSLocationGroupAutoNo", preferences.getString("GPSlocationgroupAutoNo", ""));
            jsonObjectRequest.put("AppVersion", preferences.getString("appversion", ""));
            String jsonObjectStringRequest = jsonObjectRequest.toString();
            apiClient.sendRequest(jsonObjectStringRequest, uri, new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObjectResponse = new JSONObject(response);
                        JSONArray response2 = jsonObjectResponse.getJSONArray("GPSlocationgroupdetail");
                        clockingItems.clear();
                        if (response2.toString().equalsIgnoreCase("[]")) {
                            if (preferences.getString("GPSlocationgroupAutoNo", "").equalsIgnoreCase("0")) {
                                if (!autoClockDone) {
                                    resetClockButton();
                                    handleClockResult(104);
                                } else {
                                    autoClockDone = false;
                                    actionButton.setClickable(false);
                                    actionButton.setEnabled(false);
                                    cameraCancelled = false;
                                }
                            } else {
                                boolean isGPSLocationListEnabled = jsonObjectResponse.getBoolean("isGPSLocationListEnabled");
                                if (isGPSLocationListEnabled) {
                                    setLoading(false);
                                    if (!preferences.getBoolean("isallowrequestoutofareaclocking", false)) {
                                        dialogHelper.showDialog(outOfAreaDialogTitle, clockInLabel, dialogHelper.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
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
                                            public void onNegative() {
                                                dialogHelper.dismiss();
                                            }
                                        });
                                    } else {
                                        handleClockResult(103);
                                    }
                                    loadingOverlay.setVisibility(View.GONE);
                                    cameraCancelled = false;
                                } else {
                                    if (!autoClockDone) {
                                        resetClockButton();
                                        handleClockResult(104);
                                    } else {
                                        autoClockDone = false;
                                        actionButton.setClickable(false);
                                        actionButton.setEnabled(false);
                                        cameraCancelled = false;
                                    }
                                }
                            }
                        } else {
                            if (forceLocationRefresh) {
                                if (!autoClockDone) {
                                    resetClockButton();
                                    checkTemperatureThenLoad();
                                } else {
                                    autoClockDone = false;
                                    actionButton.setClickable(false);
                                    actionButton.setEnabled(false);
                                    cameraCancelled = false;
                                }
                            } else {
                                int locationMode = 0;
                                String locationProviders;
                                boolean isEnabledAll = false;
                                boolean isHighAccuracy = false;
                                preferences.edit().putBoolean("isgpsenabled", false).apply();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    try {
                                        locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

                                    } catch (Settings.SettingNotFoundException e) {
                                        e.getLocalizedMessage();
                                    }

                                    if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                                        isEnabledAll = false;
                                    } else {
                                        preferences.edit().putBoolean("isgpsenabled", true).apply();
                                        isEnabledAll = true;
                                        isHighAccuracy = locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
                                    }
                                } else {
                                    locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                                    if (TextUtils.isEmpty(locationProviders)) {
                                        isEnabledAll = false;
                                    } else {
                                        preferences.edit().putBoolean("isgpsenabled", true).apply();
                                        isEnabledAll = true;
                                        isHighAccuracy = locationProviders.equalsIgnoreCase("network,gps");
                                    }
                                }

                                //The condition to start location checking
                                //if full location source is disabled or location method is not High Accuracy
                                if (!preferences.getBoolean("gpslocation", true) && !isEnabledAll && preferences.getString("GPSlocationgroupAutoNo", "").equalsIgnoreCase("0")) {
                                    if (!autoClockDone) {
                                        resetClockButton();
                                        checkTemperatureThenLoad();
                                    } else {
                                        autoClockDone = false;
                                        actionButton.setClickable(false);
                                        actionButton.setEnabled(false);
                                        cameraCancelled = false;
                                    }
                                } else {
                                    if (!(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                                    } else {
                                        if (!isEnabledAll) {
                                            String title, description;
                                            if (preferences.getBoolean("gpslocation", true)) {
                                                title = gpsDialogTitle;
                                                description = companyName;
                                            } else {
                                                if (preferences.getString("GPSlocationgroupAutoNo", "").equalsIgnoreCase("0")) {
                                                    title = locationDialogTitle;
                                                    description = alternateLocationLabel;
                                                } else {
                                                    title = gpsDialogTitle;
                                                    description = companyName;
                                                }
                                            }
                                            dialogHelper.showDialog(title, description, dialogHelper.TYPE_MARKER, new ClockingRemarkDialog.ChoiceListener() {
                                                @Override
                                                //allow to turn on gps
                                                public void onPositive() {
                                                    dialogHelper.dismiss();
                                                    forceLocationRefresh = false;
                                                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                                }

                                                @Override
                                                public void onNegative() {
                                                    dialogHelper.dismiss();
                                                    refreshGpsButton();
                                                    resetClockState();
                                                }
                                            });
                                            setLoading(false);
                                            loadingOverlay.setVisibility(View.GONE);
                                            cameraCancelled = false;
                                            return;
                                        } else {
                                            if (!isHighAccuracy) {
                                                dialogHelper.showChoiceDialog(locationDialogTitle, improveAccuracyMessage, adminCode, confirmButtonText, dialogHelper.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                                                    @Override
                                                    public void onPositive() {
                                                        dialogHelper.dismiss();
                                                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                                    }

                                                    @Override
                                                    public void onNegative() {
                                                        dialogHelper.dismiss();
                                                        resetClockState();
                                                    }
                                                });
                                                setLoading(false);
                                                loadingOverlay.setVisibility(View.GONE);
                                                cameraCancelled = false;
                                                return;
                                            } else {
                                                if (locationHelper.currentLocation == null) {
                                                    if (preferences.getBoolean("gpslocation", true)) {
                                                        dialogHelper.showMessage(locationDialogTitle, appPrefs.getString("detectlocationfailed", getResources().getString(R.string.detectlocationfailed)));
                                                        setLoading(false);
                                                        loadingOverlay.setVisibility(View.GONE);
                                                        cameraCancelled = false;
                                                    } else {
                                                        checkTemperatureThenLoad();
                                                    }
                                                    return;
                                                } else {
                                                    resetClockState();
                                                }
                                            }
                                        }
                                    }

                                    boolean isAllowToBypassGPSCheckForQR = false;
                                    for (int i = 0; i < response2.length(); i++) {
                                        JSONObject jsonObject = response2.getJSONObject(i);
                                        if (jsonObject.getString("cpgEnable").equalsIgnoreCase("null")) {
                                            gpsLocationEnabled = false;
                                            if (preferences.getString("GPSlocationgroupAutoNo", "").equalsIgnoreCase("0")) {
                                                isAllowToBypassGPSCheckForQR = true;
                                            }
                                        } else {
                                            if (jsonObject.getInt("cpgEnable") == 1 && !preferences.getString("GPSlocationgroupAutoNo", "").equalsIgnoreCase("0")) {
                                                gpsLocationEnabled = true;
                                            } else {
                                                gpsLocationEnabled = false;
                                            }
                                            if (jsonObject.getInt("cpgEnable") == 1) {
                                                isAllowToBypassGPSCheckForQR = true;
                                            } else {
                                                if (preferences.getString("GPSlocationgroupAutoNo", "").equalsIgnoreCase("0")) {
                                                    isAllowToBypassGPSCheckForQR = true;
                                                }
                                            }
                                        }

                                        if (jsonObject.getInt("cpEnable") == 1) {
                                            LocationArea locationArea = new LocationArea();
                                            locationArea.groupAutoNo = jsonObject.getString("cpgAuto_No");    //GroupAutoNo
                                            locationArea.autoNo = jsonObject.getString("Auto_No");            //Location AutoNo
                                            jsonObject.getString("ID");                                       //fails when the location id is missing
                                            locationArea.name = jsonObject.getString("Name");                 //location name
                                            locationArea.displayName = jsonObject.getString("Dispaly");       //display name//show on list
                                            locationArea.gpsLocation = jsonObject.getString("location_gps");  //location gps
                                            locationArea.address = jsonObject.getString("location_address");
                                            locationArea.clockingRadius = jsonObject.getInt("ClockingRadius"); //clocking radius
                                            jsonObject.getInt("cpEnable");
                                            if (!preferences.getBoolean("isAllWorkingLocationOff", false)) {
                                                locationArea.workingLocationId = jsonObject.optInt("working_location_id", -1);
                                            }
                                            clockingItems.add(locationArea);
                                        }
                                    }

                                    float[] distance = new float[1];
                                    nearestLocationIndex = 0;
                                    boolean withinRadius = false;

                                    boolean isShortestFirst = true;
                                    float shortestDistance = -1;
                                    for (int i = 0; i < clockingItems.size(); i++) {
                                        String[] mapLocation = clockingItems.get(i).gpsLocation.split(",");
                                        float latitude = Float.valueOf(mapLocation[0]);
                                        float longitude = Float.valueOf(mapLocation[1]);
                                        Location.distanceBetween(latitude, longitude, locationHelper.currentLocation.latitude, locationHelper.currentLocation.longitude, distance);
                                        float currentDistance = distance[0];
                                        if (shortestDistance == -1) {
                                            shortestDistance = currentDistance;
                                        }
                                        boolean isWithinCurrentRadius = currentDistance < clockingItems.get(i).clockingRadius;
                                        if (!withinRadius) {
                                            withinRadius = isWithinCurrentRadius;
                                        }

                                        if (isWithinCurrentRadius) {
                                            workingLocationId = clockingItems.get(i).workingLocationId;
                                            if (isShortestFirst) {
                                                shortestDistance = currentDistance;
                                                nearestLocationIndex = i;
                                                isShortestFirst = false;
                                            } else {
                                                if (currentDistance < shortestDistance) {
                                                    shortestDistance = currentDistance;
                                                    nearestLocationIndex = i;
                                                } else if (currentDistance > shortestDistance) {
                                                    continue;
                                                } else {
                                                    //same distance: use radius as per comparison
                                                    if (currentDistance > clockingItems.get(nearestLocationIndex).clockingRadius) {
                                                        nearestLocationIndex = i;
                                                    } else {
                                                        if (shortestDistance == currentDistance) {
                                                            if (clockingItems.get(i).clockingRadius < clockingItems.get(nearestLocationIndex).clockingRadius) {
                                                                nearestLocationIndex = i;
                                                            }
                                                        }
                                                    }
                                                    shortestDistance = currentDistance;
                                                }
                                            }
                                        }
                                    }
                                    if (withinRadius) {
                                        isInArea = true;
                                        if (!autoClockDone) {
                                            resetClockButton();
                                            checkTemperatureThenLoad();
                                        } else {
                                            autoClockDone = false;
                                            actionButton.setClickable(false);
                                            actionButton.setEnabled(false);
                                            cameraCancelled = false;
                                        }
                                    } else {
                                        isInArea = false;

                                        if (isAllowToBypassGPSCheckForQR && !preferences.getString("GPSlocationgroupAutoNo", "").equalsIgnoreCase("0")) {
                                            setLoading(false);
                                            if (!preferences.getBoolean("isallowrequestoutofareaclocking", false)) {
                                                dialogHelper.showDialog(outOfAreaDialogTitle, clockInLabel, dialogHelper.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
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
                                                    public void onNegative() {
                                                        dialogHelper.dismiss();
                                                    }
                                                });
                                            } else {
                                                handleClockResult(103);
                                            }
                                            loadingOverlay.setVisibility(View.GONE);
                                            cameraCancelled = false;
                                        } else {
                                            if (!autoClockDone) {
                                                resetClockButton();
                                                handleClockResult(104);
                                            } else {
                                                autoClockDone = false;
                                                actionButton.setClickable(false);
                                                actionButton.setEnabled(false);
                                                cameraCancelled = false;
                                            }
                                        }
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
                    setLoading(false);
                    loadingOverlay.setVisibility(View.GONE);
                    cameraCancelled = false;
                }

                @Override
                public void onError(String message) {
                    setLoading(false);
                    loadingOverlay.setVisibility(View.GONE);
                    cameraCancelled = false;
                    handleApiResponse(message, "ClockingV2/GPSClocking/getGPSlocationgroup");
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }


    // Loads the map and enables the my-location layer when permitted
    private void initMap() {
        try {
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map);

            if (mapFragment != null) {
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        ClockingFragment.this.googleMap = googleMap;
                        ClockingFragment.this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);//normal road map
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                            } else {
                                googleMap.setMyLocationEnabled(true);
                                locationReady = true;
                            }
                        } else {
                            googleMap.setMyLocationEnabled(true);
                            locationReady = true;
                        }
                        if (!canRequestLocation) {
                            hasLocationInit = false;
                            refreshLocationState();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    private String getWorkCodeName(int index) {
        if (index == 1)
            return clockOutText;
        else if (index == 2)
            return checkTypeLabel2;
        else if (index == 3)
            return checkTypeLabel3;
        else if (index == 4)
            return checkTypeLabel4;
        else if (index == 5)
            return checkTypeLabel5;
        else return clockInText;
    }

    private void loadWorkCodes() {
        JSONObject request = new JSONObject();
        try {
            request.put("Username", username);
            request.put("MD5Password", md5Password);
            String data = request.toString();
            setLoading(true);
            apiClient.sendRequest(data, "UserV2/GetWorkCode", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String result) {
                    setLoading(false);
                    if (locationHelper.parseWorkCodes(result, true)) {
                        Intent intent = new Intent(context, WorkcodeActivity.class);
                        startActivityForResult(intent, 100);
                        getActivity().overridePendingTransition(0, 0);
                    }
                }

                @Override
                public void onCancel() {
                    setLoading(false);
                }

                @Override
                public void onError(String message) {
                    setLoading(false);
                    handleApiResponse(message, "UserV2/GetWorkCode");
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }
}
