/*
 * Shows the server's list of checkpoints, lets the user search it by name, and opens the NFC or
 * beacon screen for a chosen checkpoint once the hardware it needs is on. fetchCheckpoints sends
 * the stored login, sorts the reply and fills checkpoints and displayedCheckpoints;
 * filterCheckpoints and the search close listener change which list backs the ListView. A tap
 * stores its row in selectedPosition, and later callbacks (settings results, the permission
 * result, the Bluetooth state receiver) pass it to openCheckpoint. Beacons go through location
 * permission, then GPS, then Bluetooth, and each step calls the next once it is satisfied.
 */
package com.pelvedor.timetecandroid.fragment;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.NfcBeaconAdapter;
import com.pelvedor.timetecandroid.BeaconActivity;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.NFCActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.DialogHelper.ChoiceListener;
import com.pelvedor.timetecandroid.general.DialogHelper.ConfirmCallback;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.Checkpoint;
import com.google.android.material.snackbar.Snackbar;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckpointListFragment extends Fragment
{
    private Context context;
    /**
     * checkpoints holds the full sorted server list. displayedCheckpoints is the list that row
     * positions index into, so it must always hold the same items, in the same order, as the list
     * behind the current adapter. filteredCheckpoints holds the current search matches.
     */
    private ArrayList<Checkpoint> checkpoints = new ArrayList<>(), filteredCheckpoints = new ArrayList<>(), displayedCheckpoints = new ArrayList<>();
    private SwipeRefreshLayout swipeRefresh;
    private ListView listView;
    private SharedPreferences languagePrefs, prefs;
    private NfcBeaconAdapter checkpointAdapter;
    private ServerConnector apiClient;
    private View rootView;
    private TextView headerTitle;
    /**
     * selectedPosition is the row index of the last tap. It is read again after the user returns
     * from a settings screen or a permission prompt, or when Bluetooth turns on, so a reload in
     * between can shift which checkpoint it points to.
     */
    private int selectedPosition, permissionStatus;
    private LinearLayout headerLayout, contentLayout, emptyListLayout, noResultLayout;
    private SearchView searchView;
    private NfcAdapter nfcAdapter;
    private String username, password;
    private boolean searching;
    private ClockingRemarkDialog dialogHelper;
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * Set only when the user accepts this screen's Bluetooth dialog, so that bluetoothReceiver
     * opens the checkpoint only for a turn-on this screen asked for, and not when Bluetooth is
     * switched on elsewhere.
     */
    private boolean enablingBluetooth = false;
    private Snackbar snackbar;
    private TextView noListingText;
    private TextView noResultText;
    private String locationPermission;
    private String permissionGrantedMessage, permissionDeniedTitle, permissionNotGrantedMessage,
            neverAskAgainMessage, askAgainMessage, grantLabel, turnOnMessage, confirmLabel, detailsLabel, undoLabel;

    private String errorTitle, bluetoothOffTitle, locationOffTitle, nfcOffTitle, timeoutTitle, timeoutMessage, bluetoothOffMessage, beaconEnrolledMessage, gpsOffMessage, nfcNotSupportedMessage, nfcOffMessage, selectCheckpointMessage, searchHint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.fragment_nfcbeacon, container, false);
        initViews();
        return rootView;
    }

    /**
     * Resumes the flow after a settings screen returns. The request code tells which step to
     * retry, and each branch checks the setting again itself because the result code is not
     * trusted. If the setting is still off, nothing happens and the user has to tap again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 0)
        {
            //check again the bluetooth is enabled
            if(isBluetoothEnabled())
            {
                //open the particular checkpoint
                openCheckpoint(selectedPosition);
            }
        }
        else if (requestCode == 1) { //From app settings page
            // Coming back from the app details page does not check the permission here. On API
            // 23+, checkBluetoothAndLocation proceeds only if fine location is now granted, so the
            // flow stops quietly if it is still denied.
            checkLocationEnabled();
        }
        else if(requestCode == 2) //Come back from location setting
        {
            //check again the GPS is enabled
            LocationManager manager = (LocationManager) getActivity().getSystemService( Context.LOCATION_SERVICE );
            // Only a GPS provider that is now on moves the flow forward to the Bluetooth step.
            if ( manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
                checkBluetoothAndLocation();
            }
        }
        else if(requestCode == 3) //Come back from NFC setting
        {
            NfcAdapter nfcAdapter;
            NfcManager nfcManager = (NfcManager)context.getSystemService(Context.NFC_SERVICE);
            nfcAdapter = nfcManager.getDefaultAdapter();
            // The NFC adapter is looked up again because the user may have left the NFC settings
            // page without turning it on.
            if(nfcAdapter != null && nfcAdapter.isEnabled())
                openCheckpoint(selectedPosition);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registerReceiver call in initSession, which runs from onCreateView.
        context.unregisterReceiver(bluetoothReceiver);
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        // onResume reloads the whole list, which would discard any filter. The query is therefore
        // cleared and the search view collapsed so the box does not show text that no longer
        // matches the list.
        if(searchView.getQuery().length() > 0)
        {
            searchView.setQuery("", false);
            searchView.setIconified(true);
        }
        reloadCheckpoints();
    }

    /**
     * The order matters: initSession sets languagePrefs, loadStrings reads from it, and bindViews
     * uses strings such as selectCheckpointMessage and searchHint that loadStrings fills.
     */
    private void initViews()
    {
        //initialize instances variables
        initSession();

        //load the localized strings used by the views
        loadStrings();
        bindViews(rootView);
    }

    private void bindViews(View rootView) {
        //find component by id from fragment_nfcbeacon.xml

        contentLayout = (LinearLayout)rootView.findViewById(R.id.ll_nfcbeacon);
        emptyListLayout = (LinearLayout)rootView.findViewById(R.id.ll_emptylist);

        noListingText = (TextView)rootView.findViewById(R.id.tv_nolisting);
        // Each text is read from the language preferences first and falls back to the bundled
        // string resource when the key is absent. The same pattern is used throughout this class.
        noListingText.setText(languagePrefs.getString("msg_emptycheckpoint",getResources().getString(R.string.nocheckpoint_msg)));

        headerLayout = (LinearLayout)rootView.findViewById(R.id.layout_checkpointlist_header);
        headerTitle = (TextView)rootView.findViewById(R.id.tv_checkpointlist_title);
        headerTitle.setText(selectCheckpointMessage);
        searchView = (SearchView)rootView.findViewById(R.id.sv_nfcbeacon);
        searchView.setQuery("", false);
        // The search box is expanded, then its focus is cleared and it is made non-focusable, so
        // it shows as a field without taking input focus when the screen opens.
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setFocusable(false);

        // When search closes, the full list is restored by cloning checkpoints into a new
        // displayedCheckpoints and building an adapter over that clone, so row positions index the
        // full list again. If checkpoints is empty, the adapter and the no-result view are left as
        // they were.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                swipeRefresh.setEnabled(true);
                searchView.setEnabled(true);
                headerTitle.setVisibility(View.VISIBLE);
                if(displayedCheckpoints != null)
                {
                    if(displayedCheckpoints.size() > 0)
                        displayedCheckpoints.clear();
                }
                displayedCheckpoints = (ArrayList<Checkpoint>) checkpoints.clone();
                if(displayedCheckpoints != null)
                {
                    if(displayedCheckpoints.size() > 0)
                    {
                        headerLayout.setVisibility(View.VISIBLE);
                        searching = false;
                        checkpointAdapter = new NfcBeaconAdapter(context, displayedCheckpoints);
                        listView.setAdapter(checkpointAdapter);
                        checkpointAdapter.notifyDataSetChanged();
                        noResultLayout.setVisibility(View.GONE);
                    }
                }
                // Returning false lets SearchView carry out its own close behaviour after this
                // listener runs.
                return false;
            }
        });

        searchView.setQueryHint(searchHint);
        // Filtering happens only when the user submits. Text changes return false and do nothing,
        // so the list does not update while the user types.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                // The new thread only posts the work back to the UI thread, so the filtering runs
                // on the UI thread after this callback has returned.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(query.trim().length() > 0)
                                {
                                    searching = true;
                                    // Strips leading and trailing whitespace. For example, "  Main
                                    // Gate " is searched as "Main Gate". A query that is only
                                    // spaces fails the check above and leaves the list unchanged.
                                    String search = query.replaceAll("^\\s+", "").replaceAll("\\s+$", "");
                                    ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchView.getApplicationWindowToken(), 0);
                                    searchView.clearFocus();
                                    filterCheckpoints(search);
                                }
                            }
                        });
                    }
                }).start();
                // Returning true marks the submit as handled by this listener.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        listView = (ListView)rootView.findViewById(R.id.lv_checkpointList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                selectedPosition = position;
                // The guard keeps a tap from indexing past the end of displayedCheckpoints, for
                // example when the adapter holds more rows than that list.
                if(position < displayedCheckpoints.size()) {
                    //get the selected check point from the list currently shown
                    Checkpoint checkpoint = displayedCheckpoints.get(position);

                    // The server sends TypeID as the text "null" for a checkpoint that has nothing
                    // enrolled yet. Any other value means the checkpoint is enrolled and cannot be
                    // registered again, so only an error dialog is shown.
                    if(!checkpoint.typeId.equalsIgnoreCase("null")) //if the checkpoint has been enrolled, it's not allowed to touch
                    {
                        setLoading(false);
                        dialogHelper.showAlertDialog(errorTitle, beaconEnrolledMessage, dialogHelper.TYPE_KEY, new ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                dialogHelper.dismiss();
                            }
                        });
                    }else if(checkpoint.type.equalsIgnoreCase("1")) //NFC
                    {
                        //check if NFC is supported by mobile
                        nfcAdapter = NfcAdapter.getDefaultAdapter(context);
                        // A device without NFC hardware has no default adapter, so null here means
                        // NFC is unsupported rather than turned off.
                        if(nfcAdapter == null) // if NFC is not support
                        {
                            dialogHelper.showAlertDialog(errorTitle, nfcNotSupportedMessage, dialogHelper.TYPE_KEY, new ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    dialogHelper.dismiss();
                                }
                            });
                        }
                        else if (!nfcAdapter.isEnabled()) //NFC is disabled
                        {
                            //shows NFC settings dialog
                            dialogHelper.showSettingsDialog(nfcOffTitle, nfcOffMessage, dialogHelper.TYPE_YES_NO,
                                    new ChoiceListener() {
                                        @Override
                                        public void onPositive() {
                                            dialogHelper.dismiss();
                                            Intent intent;
                                            intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                                            // Request code 3 routes the return from NFC settings
                                            // to the NFC branch of onActivityResult, which checks
                                            // NFC again and opens the checkpoint.
                                            startActivityForResult(intent, 3);
                                        }
                                        @Override
                                        public void onNegative() {
                                            dialogHelper.dismiss();
                                        }
                                    });
                        }
                        else
                        {
                            openCheckpoint(selectedPosition);
                        }
                    }
                    else if(checkpoint.type.equalsIgnoreCase("2")) //Beacon
                    {
                        // From Android 6 the fine location permission must be granted at run time
                        // before a beacon scan. Older versions go straight to the GPS check.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        {
                            requestLocationPermission();
                        }
                        else {
                            checkLocationEnabled();
                        }

                    }
                }
            }
        });

        // A pull to refresh empties both lists and starts a new fetch. The pull spinner is turned
        // off at once because fetchCheckpoints shows its own loading indicator.
        swipeRefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.v_nfcbeacon_list);
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() { //refresh screen when swipe down
                    @Override
                    public void onRefresh() {
                        swipeRefresh.setRefreshing(true);
                        // The old list may still back the current adapter, so clearing it before
                        // the new list is assigned also empties the rows that adapter holds.
                        if(checkpoints != null)
                        {
                            if(checkpoints.size() > 0)
                                checkpoints.clear();
                        }
                        if(displayedCheckpoints != null)
                        {
                            if(displayedCheckpoints.size() > 0)
                                displayedCheckpoints.clear();
                        }
                        checkpoints = new ArrayList<Checkpoint>();
                        //refresh the checkpoint list
                        fetchCheckpoints();
                        swipeRefresh.setRefreshing(false);
                    }
                });
        loadingIndicator = (AVLoadingIndicatorView)rootView.findViewById(R.id.avi);

        noResultLayout = (LinearLayout) rootView.findViewById(R.id.ll_noresultfound);
        noResultText = (TextView) rootView.findViewById(R.id.tv_noresultfound);
        noResultText.setText(languagePrefs.getString("noresultsfound",getResources().getString(R.string.noresultsfound)));
    }

    private void reloadCheckpoints()
    {
        fetchCheckpoints();
    }

    //opens its own checkpoint activity which is either Beacon or NFC
    private void openCheckpoint(int position)
    {
        //retrieve checkpoint details based on the selected position
        Checkpoint checkpoint = displayedCheckpoints.get(position);
        String autono = checkpoint.autoNo;
        String checkpointname = checkpoint.name;
        String typeid = checkpoint.typeId;
        String mode = checkpoint.type;

        //update and store checkpoint's name into prefs
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("checkpointname", checkpointname);
        editor.apply();

        if(mode.equalsIgnoreCase("1"))
        {
            Intent registerNFCIntent = new Intent(context, NFCActivity.class);
            registerNFCIntent.putExtra("checkpointautono",autono);
            registerNFCIntent.putExtra("checkpointname",checkpointname);
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target activity in the
            // task and clears the activities above it, instead of stacking a second copy.
            registerNFCIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(registerNFCIntent);
        }
        if(mode.equalsIgnoreCase("2"))
        {
            Intent registerBeaconIntent = new Intent(context, BeaconActivity.class);
            registerBeaconIntent.putExtra("checkpointautono",autono);
            registerBeaconIntent.putExtra("checkpointname",checkpointname);
            registerBeaconIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(registerBeaconIntent);
        }
    }

    /**
     * Returns false both when the device has no Bluetooth adapter and when the adapter is off.
     */
    private boolean isBluetoothEnabled()
    {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter != null && bluetoothAdapter.isEnabled())
            return  true;
        else
            return false;
    }

    //if build version is above and equal to android 6, we have to grant Location permission
    private void requestLocationPermission(){
        locationPermission = Manifest.permission.ACCESS_FINE_LOCATION;
        // If permission is missing, the system prompt is shown and its answer comes back to
        // onRequestPermissionsResult with code 0. If permission is already granted, the flow
        // continues directly to the GPS check.
        permissionStatus = ContextCompat.checkSelfPermission(getActivity(), locationPermission);
        if(permissionStatus != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{locationPermission}, 0);
        else
            checkLocationEnabled();
    }

    //checks whether the location is enabled/turned on
    private void checkLocationEnabled()
    {
        //check for GPS is enabled first
        final LocationManager manager = (LocationManager) getActivity().getSystemService( Context.LOCATION_SERVICE );
        if (!manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            dialogHelper.showSettingsDialog(locationOffTitle, gpsOffMessage, dialogHelper.TYPE_LOCATION,
                    new ChoiceListener() {
                        @Override
                        public void onPositive() {
                            dialogHelper.dismiss();
                            startActivityForResult(new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS ), 2);
                        }
                        @Override
                        public void onNegative() {
                            dialogHelper.dismiss();
                        }
                    });
        }
        else
        {
            //check again the Bluetooth is on
            checkBluetoothAndLocation();
        }
    }

    //check location permission and whether bluetooth is on
    private void checkBluetoothAndLocation()
    {
        // The final gate before a beacon checkpoint opens. The device must support Bluetooth LE;
        // on API 23+ fine location must also be granted, otherwise this method returns without any
        // dialog. Bluetooth must then be on, or the user is offered to turn it on.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                {
                    if(!isBluetoothEnabled())
                    {
                        String message = bluetoothOffMessage + ".";
                        dialogHelper.showSettingsDialog(bluetoothOffTitle, message, dialogHelper.TYPE_BLUETOOTH,
                                new ChoiceListener() {
                                    @Override
                                    public void onPositive() {
                                        dialogHelper.dismiss();
                                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                        // enable() returns before the radio is on. The checkpoint
                                        // is opened later by bluetoothReceiver when it sees
                                        // STATE_ON with enablingBluetooth set, not here.
                                        bluetoothAdapter.enable();
                                        enablingBluetooth = true;
                                    }
                                    @Override
                                    public void onNegative() {
                                        dialogHelper.dismiss();
                                    }
                                });
                    }
                    else
                    {
                        openCheckpoint(selectedPosition);
                    }
                }
            }
            else {
                // Below API 23 no run-time permission exists, so only the Bluetooth state is
                // checked.
                if(!isBluetoothEnabled())
                {
                    String message = bluetoothOffMessage + ".";
                    dialogHelper.showSettingsDialog(bluetoothOffTitle, message, dialogHelper.TYPE_BLUETOOTH,
                            new ChoiceListener() {
                                @Override
                                public void onPositive() {
                                    dialogHelper.dismiss();
                                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                    bluetoothAdapter.enable();
                                    enablingBluetooth = true;
                                }
                                @Override
                                public void onNegative() {
                                    dialogHelper.dismiss();
                                }
                            });
                }
                else
                {
                    openCheckpoint(selectedPosition);
                }
            }
        } else {
            //bluetooth is not supported in this device
            String message = languagePrefs.getString("blenotsupport_admin",getResources().getString(R.string.blenotsupport_admin));
            dialogHelper.showAlertDialog(errorTitle, message, dialogHelper.TYPE_KEY, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    dialogHelper.dismiss();
                }
            });
        }
    }

    //loads the localized strings used by this screen
    private void loadStrings()
    {
        errorTitle = languagePrefs.getString("error",getResources().getString(R.string.error));
        bluetoothOffTitle = languagePrefs.getString("isoff_bluetooth", getResources().getString(R.string.isoff_bluetooth));
        locationOffTitle = languagePrefs.getString("isoff_location", getResources().getString(R.string.isoff_location));
        nfcOffTitle = languagePrefs.getString("isoff_nfc", getResources().getString(R.string.isoff_nfc));
        timeoutTitle = languagePrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));
        String locationTitle = languagePrefs.getString("locationservice", getResources().getString(R.string.locationservice));
        timeoutMessage = languagePrefs.getString("msgtimeout", getResources().getString(R.string.msgtimeout));
        bluetoothOffMessage = languagePrefs.getString("msg_turnon_bluetooth", getResources().getString(R.string.msg_turnon_bluetooth));
        beaconEnrolledMessage = languagePrefs.getString("msg_beaconcheckpointenrolled",getResources().getString(R.string.msg_beaconcheckpointenrolled));
        gpsOffMessage = languagePrefs.getString("msg_turnon_gps",  getResources().getString(R.string.msg_turnon_gps));
        nfcNotSupportedMessage = languagePrefs.getString("msg_nfcnotsupport",getResources().getString(R.string.msgnfc_notsupport));
        nfcOffMessage = languagePrefs.getString("msg_turnon_nfc",getResources().getString(R.string.msg_turnon_nfc));
        selectCheckpointMessage = languagePrefs.getString("msg_selectcheckpointtoregister",getResources().getString(R.string.msg_selectcheckpointtoregister));
        searchHint = languagePrefs.getString("search",getResources().getString(R.string.search));
    }

    /**
     * Assumes the host activity is a MainActivity; any other host makes the casts throw
     * ClassCastException. It also reads the login that fetchCheckpoints sends and registers
     * bluetoothReceiver, which onDestroy unregisters.
     */
    private void initSession() {

        //get fragment context from activity
        context = getActivity();

        //register this fragment's tag with the main activity
        ((MainActivity) getActivity()).storeScreenKey("beaconNFC",this.getTag());

        //get activity program instance
        MainActivity activity = (MainActivity) getActivity();

        //initialize the api client
        apiClient = new ServerConnector(context, getActivity());

        //Initialize shared preferences
        prefs = context.getSharedPreferences("MobileTimeTec",0);

        // Language strings are kept in a separate preferences file from the session values held in
        // prefs.
        languagePrefs = context.getApplicationContext().getSharedPreferences("MobileTimetec_Language",0);

        //initialize dialog helper class for further useful dialogs
        dialogHelper = new ClockingRemarkDialog(getActivity());

        //retrieve session variables from shared preferences
        String companyid  = prefs.getString("companyid","");
        username  = prefs.getString("username","");
        password  = prefs. getString("password","");
        String mobileid  = prefs.getString("mobileid","");

        //check for bluetooth state
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(bluetoothReceiver, filter);
    }

    /**
     * Changes both the visibility and the indicator's own animation state, so that a hidden
     * indicator does not keep animating.
     */
    private void setLoading(boolean status)
    {
        if(status == true) {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
        }
        else if(status == false) {
            loadingIndicator.setVisibility(View.GONE);
            loadingIndicator.hide();
        }
    }

    //fetch checkpoint from api and then update the listview
    private void fetchCheckpoints()
    {
        // The loading indicator is posted to the UI thread because this method is also called
        // again from the retry dialog.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLoading(true);
            }
        });
        ClockingHelper clockingHelper = new ClockingHelper(context);
        JSONObject json = new JSONObject();
        try {
            json.put("Username",username);
            json.put("MD5Password",password);

            String jsonRequest = json.toString();

            //send request and receive response from clocking api
            apiClient.sendRequest(jsonRequest, "ClockingV2/Checkpoint/GetCheckpoint", new ServerConnector.ResponseListener(){
                @Override
                public void onResponse(String response) {
                    if(checkpoints != null)
                    {
                        if(checkpoints.size() > 0)
                            checkpoints.clear();
                    }
                    if(displayedCheckpoints != null)
                    {
                        if(displayedCheckpoints.size() > 0)
                            displayedCheckpoints.clear();
                    }
                    // Both fields get fresh, separate list objects, so that later clearing one of
                    // them does not empty the other.
                    checkpoints = new ArrayList<Checkpoint>();
                    displayedCheckpoints = new ArrayList<Checkpoint>();

                    JSONObject jsonResponse;

                    try {
                        jsonResponse = new JSONObject(response);
                        JSONArray jsonArray = jsonResponse.getJSONArray("Checkpointdetail");

                        if(jsonArray.length() > 0)
                        {
                            //sort the checkpoints by TypeID in descending order
                            JSONArray sortedJsonArray = new JSONArray();

                            List<JSONObject> jsonValues = new ArrayList<JSONObject>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonValues.add(jsonArray.getJSONObject(i));
                            }
                            // Sorts by TypeID as text, in descending order. For example, with
                            // TypeIDs "5", "12" and "null", the order is "null", "5", "12",
                            // because 'n' is greater than '5', which is greater than '1'.
                            // Un-enrolled "null" entries therefore come first, and numeric IDs are
                            // ordered by their characters, not by their value.
                            Collections.sort( jsonValues, new Comparator<JSONObject>() {
                                @Override
                                public int compare(JSONObject a, JSONObject b) {
                                    String valA = new String();
                                    String valB = new String();
                                    try {
                                        valA = a.get("TypeID").toString();
                                        valB = b.get("TypeID").toString();
                                    }
                                    catch (JSONException e) {
                                    }

                                    return -valA.compareTo(valB);
                                }
                            });

                            for (int i = 0; i < jsonArray.length(); i++) {
                                sortedJsonArray.put(jsonValues.get(i));
                            }

                            //iterate through each response and store them into checkpoint object
                            for(int i = 0; i < jsonArray.length(); i++)
                            {
                                JSONObject object = sortedJsonArray.getJSONObject(i);
                                Checkpoint checkpoint = new Checkpoint();
                                checkpoint.autoNo = object.getString("Auto_No");
                                checkpoint.name = object.getString("Name");
                                checkpoint.type = object.getString("Type");
                                checkpoint.typeId = object.getString("TypeID");
                                String location = object.getString("Location");

                                // The same Checkpoint object is added to both lists in the same
                                // order, so a row position in the adapter built over checkpoints
                                // is also a valid index into displayedCheckpoints.
                                checkpoints.add(checkpoint);
                                displayedCheckpoints.add(checkpoint);
                            }
                        }
                        else
                        {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    headerLayout.setVisibility(View.GONE);
                                    setLoading(false);
                                }
                            });
                        }
                    }
                    catch (JSONException e) {
                        // A malformed reply or a missing field leaves the lists with whatever was
                        // added before the error. With nothing added, the empty-list view below is
                        // shown.
                        String message = e.getMessage();
                    }
                    //update the listview by passing the adapter with all these checkpoints
                    swipeRefresh.setEnabled(true);
                    searchView.setEnabled(true);
                    // The adapter is built over checkpoints and not displayedCheckpoints. Taps
                    // still work because both lists hold the same items in the same order.
                    if(checkpoints.size() > 0) //checkpoints exist
                    {
                        if(getActivity() != null){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    contentLayout.setVisibility(View.VISIBLE);
                                    emptyListLayout.setVisibility(View.GONE);
                                    headerLayout.setVisibility(View.VISIBLE);
                                    setLoading(false);
                                }
                            });
                        }
                        headerLayout.setVisibility(View.VISIBLE);
                        checkpointAdapter = new NfcBeaconAdapter(context, checkpoints);
                        listView.setAdapter(checkpointAdapter);
                        checkpointAdapter.notifyDataSetChanged();
                    }
                    else //no checkpoint
                    {
                        // An empty array, a parse failure or a missing "Checkpointdetail" key all
                        // end here and show the "no checkpoint" layout.
                        setLoading(false);
                        contentLayout.setVisibility(View.GONE);
                        emptyListLayout.setVisibility(View.VISIBLE);
                        headerLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(String message) {
                    handleError(message, "ClockingV2/Checkpoint/GetCheckpoint");
                }

                @Override
                public void onCancel() {

                }

            });
        } catch (JSONException e) {
            String message = e.getLocalizedMessage();
        }
    }

    /**
     * Only failures from the GetCheckpoint endpoint are handled. Retry dismisses the dialog and
     * fetches again; cancel only hides the loading indicator, so the list keeps its previous
     * contents.
     */
    private void handleError(String message, String sender) {
        if(sender.equalsIgnoreCase("ClockingV2/Checkpoint/GetCheckpoint")){
            dialogHelper.showRetryDialog(timeoutTitle, timeoutMessage, new ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    fetchCheckpoints();
                }

                @Override
                public void onNegative() {
                    dialogHelper.dismiss();
                    setLoading(false);
                }
            });
        }
    }

    /**
     * Follows Bluetooth state changes while this fragment is alive. While the radio is turning on,
     * the loading indicator is shown; once it is on, the indicator is hidden and, if this screen
     * asked for the turn-on, the checkpoint at selectedPosition is opened and the flag is reset.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    case BluetoothAdapter.STATE_ON:
                        //bluetooth is now on
                        if(enablingBluetooth == true) {
                            enablingBluetooth = false;
                            openCheckpoint(selectedPosition);
                        }
                        setLoading(false);
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        setLoading(true);
                        break;
                }
            }
        }
    };

    /**
     * Matches by case-insensitive substring of the name against the full checkpoints list. For
     * example, "gate" matches "Main Gate" but not "Gatehouse" unless that name also contains
     * "gate" in some case, which it does. filteredCheckpoints and displayedCheckpoints receive the
     * same items, so taps on the filtered adapter index correctly. Pull to refresh stays disabled
     * until search closes.
     */
    private void filterCheckpoints(String searchString)
    {
        if(filteredCheckpoints != null)
            if(filteredCheckpoints.size() > 0)
                filteredCheckpoints.clear();
        if(displayedCheckpoints != null)
            if(displayedCheckpoints.size() > 0)
                displayedCheckpoints.clear();
        filteredCheckpoints = new ArrayList<Checkpoint>();
        displayedCheckpoints = new ArrayList<Checkpoint>();
        for (int i = 0; i < checkpoints.size(); i++) {
            Checkpoint checkpoint = checkpoints.get(i);
            // Filtering uses the device locale for lower-casing. An empty or blank search string
            // matches every checkpoint.
            if (searchString.trim().isEmpty() || checkpoint.name.toLowerCase(Locale.getDefault()).contains(searchString.toLowerCase(Locale.getDefault()))) {
                filteredCheckpoints.add(checkpoint);
                displayedCheckpoints.add(checkpoint);
            }
        }

        // With no match, the header is hidden and the "no results" layout is shown. The search
        // close listener hides that layout again.
        if(filteredCheckpoints.size() > 0)
        {
            headerLayout.setVisibility(View.VISIBLE);
            noResultLayout.setVisibility(View.GONE);
        }
        else
        {
            headerLayout.setVisibility(View.GONE);
            noResultLayout.setVisibility(View.VISIBLE);
        }
        swipeRefresh.setEnabled(false);
        swipeRefresh.setRefreshing(false);
        BaseAdapter adapter = new NfcBeaconAdapter(context, filteredCheckpoints);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission state is read again rather than taken from grantResults. A retry (code 1)
        // refused for good opens the settings explanation at once; code 0 shows the snackbar.
        permissionStatus = ContextCompat.checkSelfPermission(getActivity(), locationPermission);

        permissionDeniedTitle = languagePrefs.getString("permission_denied", getResources().getString(R.string.permission_denied));
        permissionNotGrantedMessage = languagePrefs.getString("permission_notgranted", getResources().getString(R.string.permission_notgranted));
        permissionGrantedMessage = languagePrefs.getString("permission_granted", getResources().getString(R.string.permission_granted));
        neverAskAgainMessage = languagePrefs.getString("permission_neveraskagain_location", getResources().getString(R.string.permission_neveraskagain_location));
        // Turns each literal two-character backslash-n sequence stored in the text into a real
        // line break. For example, "Open Settings\nPermissions" is shown on two lines.
        neverAskAgainMessage = neverAskAgainMessage.replaceAll("\\\\n", "\\\n");
        askAgainMessage = languagePrefs.getString("permission_askagain_location", getResources().getString(R.string.permission_askagain_location));
        grantLabel = languagePrefs.getString("permission_grant", getResources().getString(R.string.permission_grant));
        turnOnMessage = languagePrefs.getString("permission_turnon", getResources().getString(R.string.permission_turnon));
        confirmLabel = languagePrefs.getString("permission_confirm", getResources().getString(R.string.permission_confirm));
        detailsLabel = languagePrefs.getString("details", getResources().getString(R.string.permission_details));
        undoLabel = languagePrefs.getString("undo", getResources().getString(R.string.permission_undo));

        // Reached from the first system prompt (code 0) and from a re-request (code 1). Once
        // permission is granted, the flow continues to the GPS check just as
        // requestLocationPermission would.
        if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
            Snackbar.make(rootView, permissionGrantedMessage, Snackbar.LENGTH_SHORT).show();
            //location permission is granted, continue with the location check
            checkLocationEnabled();
        } else {
            // True when the system will still show the prompt, so the user is offered to be asked
            // again. False with a denial means further prompts will not appear, so only the app
            // settings page can grant the permission.
            if (shouldShowRequestPermissionRationale(locationPermission)) {
                showPermissionRationale(askAgainMessage, grantLabel, "askagain");
            } else {
                if (requestCode == 1) {
                    showPermissionRationale(neverAskAgainMessage, turnOnMessage, "neveraskagain");
                }
                else
                {
                    //When user click 'Never ask again'
                    snackbar = Snackbar.make(rootView, permissionNotGrantedMessage, Snackbar.LENGTH_INDEFINITE);
                    Snackbar bar = snackbar.setAction(detailsLabel, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showPermissionRationale(neverAskAgainMessage, turnOnMessage, "neveraskagain");
                        }
                    });
                    bar.show();
                    snackbar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onShown(Snackbar shownBar) {
                            // Although the snackbar is created as indefinite, it is dismissed 1500
                            // ms after it appears, so its action is only briefly available.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    snackbar.dismiss();
                                }
                            }, 1500);
                        }

                        @Override
                        public void onDismissed(Snackbar transientBottomBar, int event) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Shows the permission dialog for one of two modes. "askagain" re-requests the permission with
     * code 1. "neveraskagain" opens this app's details page in system settings with code 1, whose
     * return onActivityResult routes to checkLocationEnabled. A decline shows a short-lived
     * snackbar that offers the same step again.
     */
    private void showPermissionRationale(String message, String buttonText, final String mode)
    {
        dialogHelper.showPermissionDialog(permissionDeniedTitle, message, buttonText, confirmLabel, new ChoiceListener() {
            @Override
            public void onPositive() {
                dialogHelper.dismiss();
                // mode is always one of the two literals passed by this class, so comparing
                // references with == matches them.
                if(mode == "askagain") //user denied the permission
                    requestPermissions(new String[]{locationPermission}, 1);
                else //user denied with never ask again
                {
                    Intent intent = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
                    // The "package" scheme URI with this app's package name makes the settings
                    // screen open this app's details page.
                    intent.setData( Uri.fromParts( "package", context.getPackageName(), null ) );
                    startActivityForResult(intent, 1);
                }
            }
            @Override
            public void onNegative() {
                dialogHelper.dismiss();
                if(mode == "askagain") {
                    snackbar = Snackbar.make(rootView, permissionNotGrantedMessage, Snackbar.LENGTH_INDEFINITE);
                    Snackbar bar = snackbar.setAction(undoLabel, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Undo asks the system again with code 1, so a second refusal reaches
                            // the never-ask branch in onRequestPermissionsResult.
                            requestPermissions(new String[]{locationPermission}, 1);
                        }
                    });
                    bar.show();
                    snackbar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onShown(Snackbar shownBar) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    snackbar.dismiss();
                                }
                            }, 1500);
                        }

                        @Override
                        public void onDismissed(Snackbar transientBottomBar, int event) {

                        }
                    });
                }
                else
                {
                    snackbar = Snackbar.make(rootView, permissionNotGrantedMessage, Snackbar.LENGTH_INDEFINITE);
                    Snackbar bar = snackbar.setAction(detailsLabel, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String message = neverAskAgainMessage;
                            // Details opens a second confirmation dialog before the user is sent
                            // to system settings.
                            openAppSettings(message);
                        }
                    });
                    bar.show();
                    snackbar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onShown(Snackbar shownBar) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    snackbar.dismiss();
                                }
                            }, 1500);
                        }

                        @Override
                        public void onDismissed(Snackbar transientBottomBar, int event) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Asks once more before opening this app's details page in system settings with code 1.
     * Declining only closes the dialog.
     */
    private void openAppSettings(String message)//When user click 'Turn On' to turn on permission from system settings
    {
        dialogHelper.showPermissionDialog(permissionDeniedTitle, message, turnOnMessage, confirmLabel, new ChoiceListener() {
            @Override
            public void onPositive() {
                dialogHelper.dismiss();
                Intent intent = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
                Uri uri = Uri.fromParts( "package", context.getPackageName(), null );
                intent.setData( uri );
                startActivityForResult(intent, 1);
            }
            @Override
            public void onNegative() {
                dialogHelper.dismiss();
            }
        });
    }
}
