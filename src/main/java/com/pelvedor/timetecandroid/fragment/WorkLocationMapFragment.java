/*
 * Shows a map of clocking points for one work location and lets the user inspect each one.
 * onCreateView sets up the server connector, the dialog and the localized texts, then calls
 * loadMarkers. loadMarkers sends the work location to the server, waits for the child map, and
 * places one tinted marker for each record that has a usable position. Each marker's snippet packs
 * five fields separated by "@@@#", and the click, close and popup code all split it again: index 3
 * keys colorMap to redraw an icon, and getInfoContents fills the popup from all five fields.
 * selectedMarker holds the one marker that is drawn enlarged.
 */
package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkLocationMapFragment extends Fragment implements GoogleMap.InfoWindowAdapter {

    /**
     * Bundle key under which newInstance stores the work location and onCreate reads it back.
     */
    private static final String WORK_LOCATION_PARAM = "workLocationParam";
    /**
     * Passed as the first argument of the chart-data request; stays null if the fragment was
     * created without arguments.
     */
    private String workLocation;
    /**
     * Application context set in onCreateView; createMarkerIcon and getInfoContents read it, so
     * they only work after the view is created.
     */
    private Context context;
    private SharedPreferences prefs;
    private View rootView;
    /**
     * Dialog title and message, taken from the language preferences with string resources as
     * fallback.
     */
    private String noDataText, workingLocationTitle;
    private ClockingRemarkDialog messageDialog;
    /**
     * Maps a work location name (snippet index 3) to its marker color and is rebuilt on every
     * map-ready pass. If several records share a name, the last one's color is used whenever their
     * icons are redrawn.
     */
    private HashMap<String, Integer> colorMap;
    private ServerConnector serverRequest;
    /**
     * Lets the anonymous map callback hand this fragment to setInfoWindowAdapter, where a bare
     * this would mean the callback itself.
     */
    private WorkLocationMapFragment self = this;
    private GoogleMap map;
    private SupportMapFragment mapFragment;
    /**
     * The marker currently drawn enlarged, or null; the click listener shrinks it before enlarging
     * the next one.
     */
    private Marker selectedMarker;
    private AVLoadingIndicatorView loadingIndicator;

    public WorkLocationMapFragment() {
        // Required empty public constructor
    }

    /**
     * Passes the value through arguments rather than a constructor parameter, so it survives the
     * system recreating the fragment with the empty constructor.
     */
    public static WorkLocationMapFragment newInstance(String workingLocation) {
        WorkLocationMapFragment fragment = new WorkLocationMapFragment();
        Bundle args = new Bundle();
        args.putString(WORK_LOCATION_PARAM, workingLocation);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Renders a marker bitmap from the location_marker layout. The pin drawable is tinted with
     * color, and for the active marker its image view is resized to marker_enlarged_icon_size in
     * both directions before IconGenerator draws it. Reads the context field, so it must run after
     * onCreateView.
     */
    public Bitmap createMarkerIcon (int color, boolean isActiveMarker) {
        IconGenerator iconFactory = new IconGenerator(getActivity());
        // Clearing the background leaves only the inflated pin in the bitmap instead of
        // IconGenerator's default bubble.
        iconFactory.setBackground(null);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View markerView;
        markerView = inflater.inflate(R.layout.location_marker, null, false);
        ImageView clockingIcon = markerView.findViewById(R.id.iv_location_marker);
        Drawable drawable = clockingIcon.getDrawable();
        DrawableCompat.setTint(drawable, color);
        if (isActiveMarker) {
            int overlayIconSize = (int) context.getResources().getDimension(R.dimen.marker_enlarged_icon_size);
            clockingIcon.getLayoutParams().height = overlayIconSize;
            clockingIcon.getLayoutParams().width = overlayIconSize;
        }
        iconFactory.setContentView(markerView);
        return iconFactory.makeIcon();
    }

    /**
     * Shows the loading state, requests the chart data for workLocation and, on success, draws
     * markers once the map is ready. Empty data, a missing map fragment or unparsable JSON all
     * lead to the no-data dialog, whose confirm button finishes the activity; cancel and error
     * only hide the loading state.
     */
    public void loadMarkers() {
        showLoading(true);
        serverRequest.sendRequest(workLocation, "DashboardV2/GetWorkingLocationsChartData", new ServerConnector.ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    final JSONArray data = new JSONObject(response).getJSONArray("data");

                    // The dialog branch below also covers a null mapFragment, which happens when
                    // the layout has no child map with id map.
                    if (data.length() > 0 && mapFragment != null) {
                        mapFragment.getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(GoogleMap googleMap) {
                                // A fresh map on each load means colors from an earlier response
                                // are dropped.
                                colorMap = new HashMap<String, Integer>();
                                map = googleMap;
                                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                                    @Override
                                    public boolean onMarkerClick(Marker marker) {
                                        // Shrinks the previously selected marker back to normal
                                        // size and closes its popup before the new marker takes
                                        // over.
                                        if (selectedMarker != null) {
                                            String[] clockingDataParts = selectedMarker.getSnippet().split("@@@#");
                                            selectedMarker.setIcon(
                                                    BitmapDescriptorFactory.fromBitmap(createMarkerIcon(colorMap.get(clockingDataParts[3]), false))
                                            );
                                            selectedMarker.hideInfoWindow();
                                        }
                                        String[] clockingDataParts = marker.getSnippet().split("@@@#");
                                        marker.setIcon(
                                                BitmapDescriptorFactory.fromBitmap(createMarkerIcon(colorMap.get(clockingDataParts[3]), true))
                                        );
                                        selectedMarker = marker;
                                        selectedMarker.showInfoWindow();
                                        // Returning true stops the map's default click handling,
                                        // so the map neither moves the camera nor opens the popup
                                        // by itself; showInfoWindow above opens it instead.
                                        return true;
                                    }
                                });

                                // Also restores normal size when the popup closes by other means,
                                // for example when the user taps elsewhere on the map.
                                map.setOnInfoWindowCloseListener(new GoogleMap.OnInfoWindowCloseListener() {
                                    @Override
                                    public void onInfoWindowClose(Marker marker) {
                                        String[] clockingDataParts = marker.getSnippet().split("@@@#");
                                        marker.setIcon(
                                                BitmapDescriptorFactory.fromBitmap(createMarkerIcon(colorMap.get(clockingDataParts[3]), false))
                                        );
                                    }
                                });

                                // Because getInfoWindow returns null, the map keeps its default
                                // popup frame and fills it with this fragment's getInfoContents
                                // view.
                                map.setInfoWindowAdapter(self);
                                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                boolean hasMarkers = false;

                                // A record that fails to parse is logged and skipped, and the loop
                                // continues with the next one. Its color may already be in
                                // colorMap if the failure comes after the put.
                                for (int i = 0; i < data.length(); i ++) {
                                    try {
                                        JSONObject dataPoint = data.getJSONObject(i);

                                        String name = dataPoint.getString("wl_name");
                                        double lat = dataPoint.getDouble("latitude");
                                        double lng = dataPoint.getDouble("longitude");
                                        int color = Color.parseColor(dataPoint.getString("color_code"));
                                        String remark = dataPoint.getString("clocking_desc");
                                        colorMap.put(name, color);

                                        // Records with a latitude or longitude of exactly 0 are
                                        // treated as having no position and get no marker, though
                                        // their color still enters colorMap.
                                        if (lat != 0 && lng != 0) {
                                            LatLng point = new LatLng(lat, lng);
                                            // Clocking type, time, name, work location and description joined by "@@@#"
                                            Marker marker = map.addMarker(new MarkerOptions()
                                                    .icon(BitmapDescriptorFactory.fromBitmap(createMarkerIcon(color, false)))
                                                    .position(point)
                                                    .snippet(dataPoint.getString("clock_in_type") + "@@@#" +
                                                            dataPoint.getString("time") + "@@@#" +
                                                            dataPoint.getString("name") + "@@@#" +
                                                            name + "@@@#" +
                                                            remark)
                                            );
                                            builder.include(marker.getPosition());
                                            hasMarkers = true;
                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                // hasMarkers guards builder.build(), which cannot build bounds
                                // from zero points.
                                if (hasMarkers) {
                                    LatLngBounds bounds = builder.build();
                                    double height = getResources().getDisplayMetrics().heightPixels;
                                    // Padding is 8% of the screen height on each side. For
                                    // example, a 2000px tall screen gives 160px, so markers at the
                                    // edge do not touch the map border.
                                    int padding = (int) (height * 0.08);
                                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                                    map.moveCamera(cu);
                                }
                            }
                        });
                    } else {
                        // No records, or no map to draw them on: show the no-data message and
                        // leave the screen on confirm.
                        messageDialog.showMessageDialog(workingLocationTitle, noDataText, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                messageDialog.dismiss();
                                getActivity().finish();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    messageDialog.showMessageDialog(workingLocationTitle, noDataText, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            messageDialog.dismiss();
                            getActivity().finish();
                        }
                    });
                } finally {
                    // Runs as soon as the response is handled, so loading ends and touches are
                    // re-enabled possibly before onMapReady has drawn the markers.
                    showLoading(false);
                }
            }

            @Override
            public void onCancel() {
                showLoading(false);
            }

            @Override
            public void onError(String error) {
                showLoading(false);
            }
        });
    }

    /**
     * While loading, sets FLAG_NOT_TOUCHABLE to block touches on the whole activity window, and
     * clears it afterwards. Does nothing before onCreateView has found the indicator.
     */
    public void showLoading(boolean isLoading) {
        if (loadingIndicator != null) {
            if (isLoading) {
                getActivity().getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                );
                loadingIndicator.setVisibility(View.VISIBLE);
                loadingIndicator.show();
            } else {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                loadingIndicator.setVisibility(View.GONE);
                loadingIndicator.hide();
            }
        }
    }

    /**
     * Returning null makes the map keep its default popup frame and ask getInfoContents for the
     * inner view.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Getting view from the layout file info_window
        View view = getActivity().getLayoutInflater().inflate(R.layout.info_window, null);

        // The -1 limit keeps trailing empty fields. With an empty remark, for example
        // "gps@@@#08:30@@@#A@@@#B@@@#", the split still yields five parts and index 4 is "" rather
        // than out of range.
        String[] clockingDataParts = marker.getSnippet().split("@@@#", -1);

        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
        TextView tvWorkLocation = (TextView) view.findViewById(R.id.tv_working_location);
        TextView tvDescription = (TextView) view.findViewById(R.id.tv_description);
        ImageView ivStatus = (ImageView) view.findViewById(R.id.iv_clocking);

        tvName.setText(clockingDataParts[2]);
        LocalizedDateFormatter dateFormatter = new LocalizedDateFormatter(context);
        // Formats the raw time with the pattern HH:mm; a non-empty second component is appended
        // after a space.
        String[] timeComponents = dateFormatter.formatTime(clockingDataParts[1], "HH:mm", false);
        String timeText = timeComponents[0];
        if (!timeComponents[1].isEmpty()) {
            timeText = timeText + " " + timeComponents[1];
        }
        tvTime.setText(timeText);
        tvWorkLocation.setText(clockingDataParts[3]);
        tvDescription.setText(clockingDataParts[4]);

        // The clocking type, compared case-insensitively, selects the icon; any type not listed
        // falls back to the web clocking icon.
        switch (clockingDataParts[0].toLowerCase()){
            case "terminal":
                ivStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_terminal));
                break;
            case "qfmaster":
                ivStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_qfmaster));
                break;
            case "supervisor":
                ivStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_supv));
                break;
            case "access":
                ivStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_access));
                break;
            case "beacon":
                ivStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_beacon));
                break;
            case "gps":
                ivStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_mobile));
                break;
            case "wifi":
                ivStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_wifi));
                break;
            case "nfc":
                ivStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_nfc));
                break;
            default:
                ivStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_web));
        }

        // Returning the view containing InfoWindow contents
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, workLocation stays null and the request is still sent with it.
        if (getArguments() != null) {
            workLocation = getArguments().getString(WORK_LOCATION_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_work_location_map, container, false);

        loadingIndicator = rootView.findViewById(R.id.avi);
        context = getActivity().getApplicationContext();
        serverRequest = new ServerConnector(context, getActivity());
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        messageDialog = new ClockingRemarkDialog(getActivity());
        prefs = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        // Localized texts stored in preferences override the bundled strings when present.
        workingLocationTitle = prefs.getString("workinglocation", getResources().getString(R.string.workinglocation));
        noDataText = prefs.getString("nodata", getResources().getString(R.string.nodata));
        // The request starts at once; markers appear only after both the response and the child
        // map's getMapAsync callback have arrived.
        loadMarkers();

        return rootView;
    }
}
