/*
 * Shows a map with the device's current position and the enabled geofenced clocking locations of
 * the user's location group, plus a toggleable list of those locations. onCreateView inflates the
 * layout and initViews wires the views; once the map is ready it starts the location service and
 * listener and requests the location groups from the server. The first usable location fix is
 * reverse-geocoded into an address and drawn as a red marker, after which the listener is removed.
 * The server response fills the shared locations list, which feeds the list adapter, the markers,
 * the circles and the camera bounds, and marker, list and button clicks all read that list
 * together with address, currentLatLng and bounds.
 */
package com.pelvedor.timetecandroid.fragment;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapter.LocationAdapter;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.LocationArea;
import com.pelvedor.timetecandroid.object.LocationService;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the map's location-change listener so startTracking can register this fragment itself
 * and onMyLocationChange can remove it after the first usable fix.
 */
public class LocationFragment2 extends Fragment implements GoogleMap.OnMyLocationChangeListener {
    private View rootView;
    private Context context;
    private ServerConnector httpClient;
    /**
     * Last address shown for the current position; the center button and the list toggle write it
     * back into addressView when returning to the overview.
     */
    private String address;
    /**
     * Built in startLocationService, which runs before the listener is registered, so it is set by
     * the time onMyLocationChange stops the service.
     */
    private Intent serviceIntent;
    private TextView addressView;
    private ClockingRemarkDialog dialog;
    private FloatingActionButton centerFab;
    private String backText;
    private String currentLocationText;
    private String locationTitle;
    private String geofenceLabel;
    /**
     * Set by onMyLocationChange or setCurrentLatLng; used as the zoom-17 center whenever no
     * geofence locations are loaded.
     */
    private LatLng currentLatLng;
    private String locationDisplayName;
    private String geolocationNaMessage;
    private String errorText;
    private String locationFailText;
    private SharedPreferences prefs;
    private GoogleMap map;
    private boolean mapReady;

    /**
     * Enabled geofence locations from the latest server response, in ascending ID order; the
     * adapter wraps this same list, so list positions index into it directly.
     */
    private List<LocationArea> locations = new ArrayList<>();
    /**
     * Center of the most recently drawn circle; drawCircles overwrites it on each pass.
     */
    private LatLng lastLatLng;
    /**
     * Collects the current-position marker and every geofence marker; initViews replaces it so a
     * recreated view does not keep points from an earlier one.
     */
    private LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    /**
     * Null until drawMarkers builds it from a non-empty locations list; the camera moves that fit
     * it use 300 px of padding.
     */
    private LatLngBounds bounds;
    private LocationAdapter adapter;
    /**
     * Static, so they are shared by every instance; onDestroyView clears them with the view.
     */
    public static ListView locationList;
    /**
     * Assigned in initViews for each new view; onDestroyView clears it only if it still points at
     * this fragment's own button.
     */
    public static Button locationListButton;

    @Override
    public void onMyLocationChange(Location location) {
        // The two coordinates are read before anything else so an empty fix can be rejected
        // without touching the service or the map.
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        // A fix at exactly 0,0 counts as no fix: the method returns early, the service keeps
        // running and the listener stays registered until a real position arrives.
        if (lat == 0.0000 && lng == 0.0000) {
            return;
        }
        // The service is needed only until the first real fix, so it is stopped here even if
        // geocoding then yields nothing.
        getActivity().stopService(serviceIntent);
        currentLatLng = new LatLng(lat, lng);
        String address = getAddressFromLocation(location);
        // Only when an address string comes back is the marker drawn and the listener removed;
        // otherwise later fixes get another try.
        if (address != null) {
            showLocation(currentLatLng, address, 0);
            // Unregistering keeps later fixes from stacking more markers and bound points on the
            // map.
            map.setOnMyLocationChangeListener(null);
        }
    }

    /**
     * The service must start first because that sets serviceIntent, which onMyLocationChange uses
     * as soon as the listener fires.
     */
    private void startTracking() {
        startLocationService();
        map.setOnMyLocationChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_location, container, false);
        // initViews looks up views through rootView, so it can only run after the inflate has been
        // assigned.
        initViews();
        return rootView;
    }

    /**
     * Reverse-geocodes a fix into "thoroughfare, address line, postal code", e.g. "Main St", "1
     * Main St, Town" and "12345" give "Main St, 1 Main St, Town, 12345"; a missing postal code
     * leaves a trailing ", ".
     */
    private String getAddressFromLocation(Location location) {
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        Geocoder geocoder = new Geocoder(getActivity());
        List<Address> list = null;
        String strLocation = "";
        try {
            list = geocoder.getFromLocation(lat, lng, 1);
            int geoCount = 0;
            // Retries while the result is null or empty; geoCount runs 0 to 3, so there are at
            // most four retries and five lookups in all.
            while ((list == null || list.size() == 0) && geoCount <= 3) {
                list = geocoder.getFromLocation(lat, lng, 1);
                geoCount++;
            }
        } catch (IOException ex) {
            ex.getLocalizedMessage();
            // On an I/O failure the raw coordinates are used; the list is then still null or
            // empty, so the else branch below writes the same "lat,lng".
            strLocation = lat + "," + lng;
        }
        try {
            if (list != null && list.size() > 0) {
                Address address = list.get(0);
                if (address.getThoroughfare() != null && address.getThoroughfare().length() > 0) {
                    strLocation += address.getThoroughfare() + ", ";
                }
                if (address.getAddressLine(0) != null && address.getAddressLine(0).length() > 0) {
                    strLocation += address.getAddressLine(0) + ", ";
                } else if (address.getMaxAddressLineIndex() > 0) {
                    if (address.getAddressLine(0) == null || address.getAddressLine(0).equalsIgnoreCase("")) {
                        if (address.getAddressLine(1) != null && address.getAddressLine(1).length() > 0) {
                            strLocation += address.getAddressLine(1) + ", ";
                        }
                    }
                }
                if (address.getPostalCode() != null && address.getPostalCode().length() > 0) {
                    strLocation += address.getPostalCode();
                }
            } else {
                strLocation = lat + "," + lng;
            }
        } catch (Exception e) {
            e.getMessage();
            strLocation = "";
        }
        // The untouched empty string, left when no field was found or reading failed, becomes the
        // localized not-available message.
        if (strLocation == "") {
            strLocation = geolocationNaMessage;
        }

        return strLocation;
    }

    /**
     * Resolves a marker snippet "lat,lng" to display text: first from a loaded location with the
     * same gps string (compared ignoring case; the last match wins), otherwise by reverse
     * geocoding into "address line, postal code, locality, admin area".
     */
    private String getAddressForCoordinates(String location) {
        Location coordinates = new Location("gps");
        String address = "";
        // The snippet must have two comma-separated numbers; with fewer parts the index access
        // throws, and non-numeric text throws a NumberFormatException.
        String[] coorArray = location.split(",");
        coordinates.setLatitude(Float.valueOf(coorArray[0]));
        coordinates.setLongitude(Float.valueOf(coorArray[1]));

        for (int i = 0; i < locations.size(); i++) {
            if (location.equalsIgnoreCase(locations.get(i).gps)) {
                address = locations.get(i).address;
            }
        }

        // Geocoding runs only when no loaded location matched, so geofence markers show the
        // server-provided address without a lookup.
        if (address.equalsIgnoreCase("")) {
            Geocoder geocoder = new Geocoder(getActivity());
            List<Address> list = null;
            try {
                list = geocoder.getFromLocation(coordinates.getLatitude(), coordinates.getLongitude(), 1);
                int geoCount = 0;
                while ((list == null || list.size() == 0) && geoCount <= 3) {
                    list = geocoder.getFromLocation(coordinates.getLatitude(), coordinates.getLongitude(), 1);
                    geoCount++;
                }
            } catch (IOException ex) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("No respond from your device's I/O.")
                        .setMessage("Please restart your device and then try again.")
                        .setPositiveButton("OK", null).show();
                // Returns null after showing the I/O dialog, so the marker click listener sets the
                // address view's text to null.
                return null;
            }
            try {
                if (list.size() > 0) {
                    Address add = list.get(0);
                    if (add.getAddressLine(0) != null && add.getAddressLine(0).length() > 0) {
                        address += add.getAddressLine(0);
                    } else if (add.getMaxAddressLineIndex() > 0) {
                        if (add.getAddressLine(0) == null || add.getAddressLine(0).equalsIgnoreCase("")) {
                            if (add.getAddressLine(1) != null && add.getAddressLine(1).length() > 0) {
                                address += add.getAddressLine(1);
                            }
                        }
                    }
                    if (add.getPostalCode() != null && add.getPostalCode().length() > 0) {
                        if (address.length() > 0) {
                            address += ", " + add.getPostalCode();
                        } else {
                            address += add.getPostalCode();
                        }
                    }
                    if (add.getLocality() != null && add.getLocality().length() > 0) {
                        if (address.length() > 0) {
                            address += ", " + add.getLocality();
                        } else {
                            address += add.getLocality();
                        }
                    }
                    if (add.getAdminArea() != null && add.getAdminArea().length() > 0) {
                        if (address.length() > 0) {
                            address += ", " + add.getAdminArea();
                        } else {
                            address += add.getAdminArea();
                        }
                    }
                    if (add.getAddressLine(0) != null && add.getAddressLine(0).length() > 0) {
                        String addressLine = "" + add.getAddressLine(0);
                    } else if ((add.getAddressLine(0) == null || add.getAddressLine(0).equalsIgnoreCase(""))
                            && add.getAddressLine(1) != null && add.getAddressLine(1).length() > 0) {
                        String addressLine = "" + add.getAddressLine(1);
                    }
                }
            } catch (Exception e) {
                e.getMessage();
                address = "";
            }
            if (address == "") {
                address = geolocationNaMessage;
            }
        }

        return address;
    }

    /**
     * Asks for every running service (Integer.MAX_VALUE) and returns the first whose class name
     * equals serviceClassName exactly, or null when none matches or the list is empty.
     */
    public static ComponentName isServiceRunning(Context context, String serviceClassName) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        if (services.size() <= 0) {
            return null;
        }

        ComponentName componentName = null;
        for (int i = 0; i < services.size(); i++) {
            componentName = services.get(i).service;
            if (componentName.getClassName().equals(serviceClassName)) {
                return componentName;
            }
        }
        return null;
    }

    /**
     * Draws the current-position marker; its snippet is "lat,lng", which the marker click listener
     * later passes to getAddressForCoordinates.
     */
    private void showLocation(LatLng latLng, String displayAddress, int icnNo) {
        // Zooms to the fix only when no location group is configured (preference missing, empty or
        // the text "null"); otherwise the framing from drawMarkers is kept.
        if (prefs.getString("GPSlocationgroupAutoNo", "").equalsIgnoreCase("null") || prefs.getString("GPSlocationgroupAutoNo", "").isEmpty()) {
            final CameraUpdate center_map = CameraUpdateFactory.newLatLngZoom(latLng, 17.0F);
            map.moveCamera(center_map);
        }
        Marker m = map.addMarker(new MarkerOptions()
                .position(latLng)
                .title(currentLocationText)
                .snippet(String.valueOf(latLng.latitude+"," + latLng.longitude))
                .icon(BitmapDescriptorFactory.defaultMarker(0.0F)));
        if (m != null) {
            m.showInfoWindow();
            // drawMarkers builds bounds from this builder, so the current position is part of the
            // overview only if this runs before the server response is drawn.
            boundsBuilder.include(m.getPosition());
        }
        addressView.setText(displayAddress);
        address = displayAddress;
        prefs.edit().putString("locationdisplay", locationDisplayName).apply();
    }

    private void initViews() {
        // Clearing the list and the builder first stops a recreated view from keeping locations or
        // points from the previous one.
        locations.clear();
        boundsBuilder = new LatLngBounds.Builder();
        context = getActivity().getApplicationContext();
        httpClient = new ServerConnector(context, getActivity());
        prefs = context.getSharedPreferences("MobileTimeTec", 0);
        SharedPreferences languagePref = context.getSharedPreferences("MobileTimetec_Language", 0);
        dialog = new ClockingRemarkDialog(getActivity());
        // Each label comes from the language preferences under its key and falls back to the
        // bundled string resource when that key is absent.
        String doneText = languagePref.getString("done", getResources().getString(R.string.action_done));
        backText = languagePref.getString("back", getResources().getString(R.string.action_back));
        String btnOkText = languagePref.getString("ok", getResources().getString(R.string.btn_ok));
        errorText = languagePref.getString("error", getResources().getString(R.string.error));
        locationFailText = languagePref.getString("location_fail", getResources().getString(R.string.location_fail));
        geolocationNaMessage = languagePref.getString("geolocation_na_msg", getResources().getString(R.string.geolocation_na_msg));
        currentLocationText = languagePref.getString("currentlocation", getResources().getString(R.string.currentlocation));
        locationTitle = languagePref.getString("location", getResources().getString(R.string.title_activity_location));
        geofenceLabel = languagePref.getString("geofencelocation", getResources().getString(R.string.geofencelocation));

        Button btnBack = rootView.findViewById(R.id.btn_location_back);
        btnBack.setText(backText);

        addressView = rootView.findViewById(R.id.tv_locationaddress);
        locationList = rootView.findViewById(R.id.lv_location);
        locationListButton = rootView.findViewById(R.id.btn_location_list);
        // Toggles between map and list: hiding the list restores the title and option button and
        // reframes the map; showing it hides the option button and titles the page with the
        // location count.
        locationListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locationList.getVisibility() == View.VISIBLE) {
                    locationList.setVisibility(View.GONE);
                    SubContentActivity.optionButton.setVisibility(View.VISIBLE);
                    SubContentActivity.titleView.setText(locationTitle);
                    if (locations.size() > 0) {

                        // With locations loaded, the map is fetched again and fitted to the stored
                        // bounds, and the saved address is put back in the view.
                        SupportMapFragment supportMapFragment = (SupportMapFragment)
                                getChildFragmentManager().findFragmentById(R.id.map);
                        if (supportMapFragment != null) {
                            supportMapFragment.getMapAsync(new OnMapReadyCallback() {
                                @Override
                                public void onMapReady(GoogleMap googleMap) {
                                    map = googleMap;
                                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                    map.setMyLocationEnabled(true);
                                    mapReady = true;

                                    addressView.setText(address);
                                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 300));
                                }
                            });
                        }
                    } else {
                        // Without locations there are no bounds to fit, so the camera returns to
                        // the current position at zoom 17.
                        final CameraUpdate center_map = CameraUpdateFactory.newLatLngZoom(currentLatLng, 17.0F);
                        map.moveCamera(center_map);
                    }
                } else {
                    locationList.setVisibility(View.VISIBLE);
                    SubContentActivity.optionButton.setVisibility(View.GONE);
                    // The count is wrapped in HTML small tags, e.g. three locations show the label
                    // followed by a smaller "(3)".
                    SubContentActivity.titleView.setText(TextUtils.concat(Html.fromHtml(geofenceLabel + " <small><small>("+locations.size()+")</small></small>")));
                }
            }
        });
        // The list starts hidden, so the map is what shows first.
        locationList.setVisibility(View.GONE);
        // Picking a list entry shows its stored address, zooms to its gps point parsed as doubles,
        // closes the list and reveals the center button for returning to the overview.
        locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                LocationArea get = locations.get(position);

                String[] coor = get.gps.split(",");

                addressView.setText(get.address);

                final CameraUpdate center_map = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(coor[0]), Double.parseDouble(coor[1])), 17.0F);
                map.moveCamera(center_map);

                locationList.setVisibility(View.GONE);
                SubContentActivity.optionButton.setVisibility(View.VISIBLE);
                SubContentActivity.titleView.setText(locationTitle);
                // The center button stays hidden until the user moves away from the overview by
                // picking an entry.
                centerFab.setVisibility(View.VISIBLE);
            }
        });


        // Initialize Map
        SupportMapFragment supportMapFragment = (SupportMapFragment)
                getChildFragmentManager().findFragmentById(R.id.map);
        if (supportMapFragment != null) {
            // map is assigned before startTracking and loadGpsLocationGroups run, since both use
            // it (the listener, markers and circles).
            supportMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    map.setMyLocationEnabled(true);
                    mapReady = true;

                    startTracking();

                    loadGpsLocationGroups();

                    // Returning true consumes the click, so the map's default handling is skipped
                    // and the info window is opened here instead, after the address view is
                    // updated from the snippet.
                    map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            addressView.setText(getAddressForCoordinates(marker.getSnippet()));
                            marker.showInfoWindow();
                            return true;
                        }
                    });
                }
            });
        }

        // Starts hidden; on click it restores either the bounds overview with the saved address or
        // the current-position zoom, then hides itself again.
        centerFab = rootView.findViewById(R.id.fab_center);
        centerFab.setVisibility(View.GONE);
        centerFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locations.size() > 0) {
                    addressView.setText(address);
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 300));
                } else {
                    final CameraUpdate center_map = CameraUpdateFactory.newLatLngZoom(currentLatLng, 17.0F);
                    map.moveCamera(center_map);
                }
                centerFab.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Starts LocationService if it is not running, or stops and restarts it so tracking begins
     * fresh; the class name string must match the service class for the running check to find it.
     */
    private void startLocationService() {
        serviceIntent = new Intent(context, LocationService.class);

        if (isServiceRunning(context, "com.pelvedor.timetecandroid.object.LocationService") == null) {
            getActivity().startService(serviceIntent);
        } else {
            try {
                getActivity().stopService(serviceIntent);
                getActivity().startService(serviceIntent);
            } catch (Exception ex) {
                // If the restart throws, an error dialog appears; confirming it removes the
                // location listener and resets the stored coordinates, so no fix is processed
                // after that.
                dialog.showMessageDialog(errorText, locationFailText, ClockingRemarkDialog.DEFAULT_ICON,
                        new ClockingRemarkDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                dialog.dismiss();
                                map.setOnMyLocationChangeListener(null);
                                clearStoredLocation();
                            }
                        });
            }
        }
    }

    /**
     * Resets the saved current_lat and current_lng preferences to "0.0000"; apply() writes
     * asynchronously.
     */
    private void clearStoredLocation() {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("current_lat", "0.0000");
        editor.putString("current_lng", "0.0000");
        editor.apply();
    }

    /**
     * Sends the stored credentials, company, location group and app version (each defaulting to
     * "") to the location-group endpoint, then on success fills locations, the list adapter, the
     * markers and the circles.
     */
    public void loadGpsLocationGroups() {
        JSONObject jsonObject = new JSONObject();
        new ClockingHelper(context);

        try {
            jsonObject.put("Username", prefs.getString("username", ""));
            jsonObject.put("MD5Password", prefs.getString("password", ""));
            jsonObject.put("CompanyId", prefs.getString("companyid", ""));
            jsonObject.put("GPSLocationGroupAutoNo", prefs.getString("GPSlocationgroupAutoNo", ""));
            jsonObject.put("AppVersion", prefs.getString("appversion", ""));

            String jsonPackage = jsonObject.toString();
            httpClient.sendRequest(jsonPackage, "ClockingV2/GPSClocking/getGPSlocationgroup", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    // The response can arrive after the view is destroyed; returning keeps the
                    // code from touching the cleared static list and the detached views.
                    if (getView() == null) {
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(response);

                        JSONArray gpsLocationGroupDetail = json.getJSONArray("GPSlocationgroupdetail");

                        // Sort by ID
                        JSONArray resultArray = new JSONArray();
                        List<JSONObject> childrenObjs = new ArrayList<JSONObject>();

                        for (int k = 0; k < gpsLocationGroupDetail.length(); k++) {
                            childrenObjs.add(gpsLocationGroupDetail.getJSONObject(k));
                        }

                        // Orders the entries by their integer ID, ascending, e.g. IDs 7, 2, 5
                        // become 2, 5, 7, so the list and marker order follow ID.
                        Collections.sort(childrenObjs, new Comparator<JSONObject>() {
                            @Override
                            public int compare(JSONObject lhs, JSONObject rhs) {
                                Integer integer2 = null;
                                Integer integer1 = null;
                                try {
                                    integer1 = (int) lhs.get("ID");
                                    integer2 = (int) rhs.get("ID");
                                } catch (JSONException e) {
                                    e.getLocalizedMessage();
                                }
                                return integer1.compareTo(integer2);
                            }
                        });

                        for (int k = 0; k < gpsLocationGroupDetail.length(); k++) {
                            resultArray.put(childrenObjs.get(k));
                        }

                        // Indexes the sorted resultArray, which has one entry per original entry,
                        // so the loop bound from the unsorted array still matches.
                        for (int k = 0; k < gpsLocationGroupDetail.length(); k++) {

                            JSONObject indexDetail2 = resultArray.getJSONObject(k);

                            int enable = indexDetail2.getInt("cpEnable");

                            // Only entries with cpEnable equal to 1 become LocationArea objects;
                            // the others are skipped but still pass through the rest of the loop
                            // body.
                            if (enable == 1) {
                                LocationArea location = new LocationArea();

                                location.groupAutoNo = indexDetail2.getString("cpgAuto_No");
                                location.autoNo = indexDetail2.getString("Auto_No");
                                String id = indexDetail2.getString("ID");
                                location.name = indexDetail2.getString("Name");
                                location.type = indexDetail2.getString("Dispaly");
                                location.gps = indexDetail2.getString("location_gps");
                                location.address = indexDetail2.getString("location_address");
                                // ClockingRadius becomes the circle radius in drawCircles; the gps
                                // text must be "lat,lng" for the later splits to work.
                                location.radius = indexDetail2.getInt("ClockingRadius");
                                int enableVisible = indexDetail2.getInt("cpEnable");

                                locations.add(location);
                            }

                            // The option button and adapter are refreshed on every pass, so after
                            // the last pass they reflect the full list; an empty array skips the
                            // loop and leaves both untouched.
                            if (locations.size() == 0) {
                                SubContentActivity.optionButton.setVisibility(View.GONE);
                            } else {
                                SubContentActivity.optionButton.setVisibility(View.VISIBLE);
                            }

                            String lang = prefs.getString("language", "en");
                            boolean rtl = false;

                            // Arabic and Persian language settings make the adapter lay the rows
                            // out right to left.
                            if (lang.equalsIgnoreCase("ar") || lang.equalsIgnoreCase("fa")) {
                                rtl = true;
                            }

                            adapter = new LocationAdapter(getActivity(), locations, rtl);
                            locationList.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }

                        // Markers come first because drawMarkers builds bounds and moves the
                        // camera; a JSONException anywhere above skips both drawing steps.
                        drawMarkers();
                        drawCircles();
                    } catch (JSONException e) {
                        e.getLocalizedMessage();
                    }
                }

                @Override
                public void onError(String message) {

                }

                @Override
                public void onCancel() {

                }
            });

        } catch (JSONException ex) {
            ex.getLocalizedMessage();
        }
    }

    /**
     * Draws one filled circle per location, centered on its gps point, with its ClockingRadius as
     * the radius in meters.
     */
    private void drawCircles() {
        for (int i = 0; i < locations.size(); i++) {
            String[] coor = locations.get(i).gps.split(",");
            lastLatLng = new LatLng(Float.valueOf(coor[0]), Float.valueOf(coor[1]));

            final CircleOptions circleOptions = new CircleOptions()
                    .strokeWidth(4)
                    .radius(locations.get(i).radius)
                    .center(lastLatLng)
                    .strokeColor(Color.parseColor("#659AFEFF"))
                    .fillColor(Color.parseColor("#659AFEFF"));

            map.addCircle(circleOptions);
        }
    }

    /**
     * Adds a 90×90 px scaled marker for each location with its gps string as snippet, so a click
     * finds the stored address, then frames every collected point or, with no locations, zooms to
     * the current position.
     */
    private void drawMarkers() {
        for (int i = 0; i < locations.size(); i++) {
            String[] coor = locations.get(i).gps.split(",");
            LatLng latLng = new LatLng(Float.valueOf(coor[0]), Float.valueOf(coor[1]));

            Bitmap markerDisplay;
            BitmapDrawable bitmapdraw = (BitmapDrawable) context.getResources().getDrawable(R.drawable.icn_radiusmarker);
            markerDisplay = bitmapdraw.getBitmap();

            markerDisplay = Bitmap.createScaledBitmap(markerDisplay, 90, 90, false);

            Marker m = map.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(locations.get(i).name)
                    .snippet(locations.get(i).gps)
                    .icon(BitmapDescriptorFactory.fromBitmap(markerDisplay)));

            // Adds each geofence point to the same builder as the current-position marker, so the
            // overview covers both.
            boundsBuilder.include(m.getPosition());
        }

        if (locations.size() > 0) {
            // bounds is kept for the center button and the list toggle, which reuse it without
            // rebuilding.
            bounds = boundsBuilder.build();
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 300));
        } else {
            final CameraUpdate center_map = CameraUpdateFactory.newLatLngZoom(currentLatLng, 17.0F);
            map.moveCamera(center_map);
        }

    }

    /**
     * Lets a caller seed the position used as the zoom-17 fallback before this fragment receives a
     * fix.
     */
    public void setCurrentLatLng(LatLng latLng) {
        currentLatLng = latLng;
    }

    /** The list is static, read by SubContentActivity's back button: it goes with this page. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        locationList = null;
        // Cleared only while it still belongs to this view, as SubContentActivity does with its own.
        if (locationListButton == rootView.findViewById(R.id.btn_location_list)) {
            locationListButton = null;
        }
    }

}
