/*
 * Lists nearby Estimote beacons and enrolls a chosen one as a checkpoint. Ranging results arrive
 * on a listener, are optionally filtered by a UUID scanned from a barcode, are deduplicated by MAC
 * address and are shown in a RecyclerView. After a confirmed tap, the row's UUID, MAC, major and
 * minor go to the SetCheckpoint endpoint along with credentials from shared preferences. onCreate
 * must build services, strings, views and the ranging listener in that order. onStart connects the
 * beacon manager and starts ranging, and onStop stops it. Camera permission for the scanner runs
 * through request codes 0 and 1, with rationale dialogs and snackbars.
 */
package com.pelvedor.timetecandroid;

import androidx.core.content.ContextCompat;
import com.estimote.coresdk.service.BeaconManager;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.pelvedor.timetecandroid.barcode.BarcodeCaptureActivity;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.DialogHelper;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.snackbar.Snackbar;
import com.wang.avi.AVLoadingIndicatorView;

import app.adapter.BeaconAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BeaconActivity extends FragmentActivity implements BeaconAdapter.OnItemClickListener {

    private RecyclerView beaconRecyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Null UUID, major and minor act as wildcards in an Estimote BeaconRegion, so this region
     * matches every beacon in range. The same instance is passed to both startRanging and
     * stopRanging.
     */
    private static final BeaconRegion RANGED_REGION = new BeaconRegion("rangedregion", null, null, null);

    private Context context;
    /**
     * Replaced by a new list on every ranging callback. It holds the filtered beacons before
     * deduplication, and the scroll listener reads its size to decide whether pull-to-refresh is
     * allowed.
     */
    private ArrayList<Beacon> beacons;
    private BeaconManager beaconService;
    private TextView noBeaconText;
    private LinearLayout noBeaconLayout;
    private ImageView backButton, scanButton;
    private ServerConnector apiClient;
    private SharedPreferences prefs, langPrefs;
    private DialogHelper dialogHelper;
    private String addCheckpointText;
    private AVLoadingIndicatorView loadingIndicator;
    private boolean isLoading = false;
    private SwipeRefreshLayout refreshLayout;
    private TextView headerText;
    private String checkpointName;
    private String companyId, username,  md5Password;
    private String checkpointAutoNo;
    /**
     * Both values are set only by onActivityResult after a successful barcode scan. Once set,
     * every later ranging callback keeps only beacons whose dash-free UUID equals barcodeFilter.
     */
    private Boolean filterEnabled = false;
    private String barcodeFilter = "";
    private View rootView;
    private Snackbar snackbar;
    /**
     * Filled only in onRequestPermissionsResult, so these are null until the first permission
     * result arrives; every dialog and snackbar that uses them is reached from that method.
     */
    private String permissionNotGrantedText, permissionGrantedText, cameraPermission, permissionDeniedText, neverAskAgainText,
            askAgainText, grantText, turnOnText, confirmText, detailsText, undoText;
    private int permissionStatus;
    private boolean retryRequested;
    private String enrollingText, enrollText, confirmButtonText, notFoundText, pullToRefreshText, enrolledSuccessText, successTitle, errorTitle,
            timeoutTitle, timeoutMessage, enrolledMessage;


    private TextView titleText;

    /**
     * Builds a detached LinearLayout with four TextViews that carry the same ids and current text
     * as the tapped row. findViewById on the copy then gives submitCheckpoint the values seen at
     * tap time, even if the RecyclerView rebinds the real row to another beacon after a later
     * ranging pass.
     */
    private View snapshotRow(View itemView) {
        LinearLayout copy = new LinearLayout(context);
        int[] ids = {R.id.UUID_value, R.id.macaddress_value, R.id.major_value, R.id.minor_value};
        for (int id : ids) {
            TextView field = new TextView(context);
            field.setId(id);
            field.setText(((TextView) itemView.findViewById(id)).getText());
            copy.addView(field);
        }
        return copy;
    }

    @Override
    public void onItemClick(final View itemView, int position) {
        final View rowSnapshot = snapshotRow(itemView);
        Spanned msg = Html.fromHtml(enrollingText + " <font color = '#78BCE2'>" + checkpointName + "</font>.  " + confirmButtonText + "?");
        dialogHelper.showConfirmDialog(enrollText, msg, DialogHelper.TYPE_YES_NO, new DialogHelper.DialogListener() {
            @Override
            public void onPositive() {
                dialogHelper.dismiss();
                setLoading(true);
                // A copy of the row taken at click time is passed on, because submitCheckpoint
                // reads the beacon fields from its TextViews, not from the beacon list.
                submitCheckpoint(rowSnapshot);
            }

            @Override
            public void onCancel2() {
                dialogHelper.dismiss();
            }
        });
    }

    /**
     * Only a failure of the SetCheckpoint call offers a retry dialog. Any other method name just
     * hides the loading indicator, and the result text is not used. Retrying reuses the same row
     * copy, so the same four beacon values are sent again.
     */
    private void retryAfterTimeout(String result, String method, View itemView) {
        setLoading(false);

        if (method.equalsIgnoreCase("ClockingV2/Checkpoint/SetCheckpoint")) {
            dialogHelper.showTimeoutDialog(timeoutTitle, timeoutMessage, new DialogHelper.DialogListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    setLoading(true);
                    // A retry reads the values again from the same row copy.
                    submitCheckpoint(itemView);

                }

                @Override
                public void onCancel2() {
                    dialogHelper.dismiss();
                    setLoading(false);
                }
            });
        }
    }

    /**
     * context is assigned first because loadStrings and initViews both read it. Credentials come
     * from the "MobileTimeTec" preferences with empty-string defaults, and submitCheckpoint sends
     * them as they are.
     */
    private void initServices(){

        context = this;
        beaconService = new BeaconManager(this);
        // Estimote's foreground period means 3000 ms of scanning followed by 10000 ms of waiting,
        // so ranging callbacks, and with them list refreshes, come about every 13 seconds.
        beaconService.setForegroundScanPeriod(3000, 10000);
        dialogHelper = new DialogHelper(this);

        apiClient = new ServerConnector(context, this);

        this.prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        companyId = prefs.getString("companyid", "");
        username = prefs.getString("username", "");
        md5Password = prefs.getString("password", "");
        String myMobileId = prefs.getString("mobileid","");
    }

    /**
     * Only registers the listener here; ranging itself starts in onStart once the beacon service
     * is connected. The loading indicator shown now stays visible until the first callback runs.
     */
    private void startRanging() {

        setLoading(true);

        beaconService.setRangingListener(new BeaconManager.BeaconRangingListener() {
            @Override
            public void onBeaconsDiscovered(BeaconRegion region, List<Beacon> beaconList) {
                // Each callback starts from a fresh list, so beacons that dropped out of range
                // vanish at the next pass. The list is created on the ranging thread but filled
                // inside the UI-thread runnable.
                beacons = new ArrayList<>();
                BeaconActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (beaconList != null && !beaconList.isEmpty()) {
                            for (int iBeacon = 0; iBeacon < beaconList.size(); iBeacon++) {
                                if (filterEnabled) {
                                    // only keep beacons whose UUID matches the scanned barcode
                                    if (beaconList.get(iBeacon).getProximityUUID().toString().replaceAll("-", "").equals(barcodeFilter)) {
                                        beacons.add(beaconList.get(iBeacon));
                                    }
                                } else {
                                    beacons.add(beaconList.get(iBeacon));
                                }

                            }

                            // drop duplicate beacons, keeping the order they were found in
                            Map<Object, Beacon> uniqueBeaconsMap = new LinkedHashMap<>();

                            for (int i = 0; i < beacons.size(); i++) {
                                // A LinkedHashMap keeps each key's first insertion position but
                                // stores the latest value. For results A(mac1), B(mac2), A'(mac1),
                                // the list becomes A', B.
                                uniqueBeaconsMap.put(beacons.get(i).getMacAddress(), beacons.get(i));
                            }

                            List<Beacon> uniqueBeaconList = new ArrayList<>(uniqueBeaconsMap.values());
                            setLoading(false);

                            // A non-empty deduplicated list replaces the adapter data. Otherwise,
                            // for example when the barcode filter matches no beacon, the list is
                            // hidden and the not-found text with its pull-to-refresh hint is
                            // shown.
                            if (uniqueBeaconList.size() > 0) {
                                beaconRecyclerView.setVisibility(View.VISIBLE);
                                beaconRecyclerView.setNestedScrollingEnabled(false);
                                noBeaconLayout.setVisibility(View.GONE);
                                ((BeaconAdapter) adapter).setBeacons(uniqueBeaconList);
                                adapter.notifyDataSetChanged();

                            } else {
                                setLoading(false);
                                beaconRecyclerView.setVisibility(View.GONE);
                                noBeaconLayout.setVisibility(View.VISIBLE);
                            }

                        } else {
                            setLoading(false);
                            beaconRecyclerView.setVisibility(View.GONE);
                            noBeaconLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Each text is read from the language preferences under its key, with the bundled string
     * resource as the default. This must run before initViews, which puts several of these texts
     * on screen.
     */
    private void loadStrings() {

        langPrefs = context.getApplicationContext().getSharedPreferences("MobileTimetec_Language", context.MODE_PRIVATE);

        addCheckpointText = langPrefs.getString("addcheckpoint", getResources().getString(R.string.addcheckpoint) );
        enrollingText = langPrefs.getString("beacon_enrolling", getResources().getString(R.string.beacon_enrolling));
        enrollText = langPrefs.getString("enroll", getResources().getString(R.string.enroll));
        confirmButtonText = langPrefs.getString("confirm", getResources().getString(R.string.btn_confirm));
        notFoundText = langPrefs.getString("beacon_notfound", getResources().getString(R.string.beacon_notfound));
        pullToRefreshText = langPrefs.getString("pulldowntorefresh", getResources().getString(R.string.pulldowntorefresh));
        // The not-found message gets the pull-to-refresh hint on a second line.
        notFoundText = notFoundText + "\n" + pullToRefreshText;
        enrolledSuccessText = langPrefs.getString("beacon_enrollsuccessfully", getResources().getString(R.string.beacon_enrollsuccessfully));
        successTitle =  langPrefs.getString("success", getResources().getString(R.string.success));
        errorTitle =  langPrefs.getString("error", getResources().getString(R.string.error));
        timeoutTitle =  langPrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));
        timeoutMessage = langPrefs.getString("msgtimeout", getResources().getString(R.string.msgtimeout));
        enrolledMessage = langPrefs.getString("msg_beaconcheckpointenrolled", getResources().getString(R.string.msg_beaconcheckpointenrolled));
    }

    /**
     * The checkpoint name from the intent extras is shown in the header and in both dialogs. The
     * auto number is sent unchanged as CheckpointAutoNo.
     */
    private void initViews(Intent intent) {

        rootView = findViewById(android.R.id.content);
        loadingIndicator = findViewById(R.id.avi);
        checkpointName = intent.getStringExtra("checkpointname");
        checkpointAutoNo = intent.getStringExtra("checkpointautono");

        headerText = findViewById(R.id.tv_checkpointname_header);
        headerText.setText(checkpointName);

        beaconRecyclerView = findViewById(R.id.beacon_recycler_view);

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        beaconRecyclerView.setLayoutManager(layoutManager);
        beaconRecyclerView.setLayoutManager(layoutManager);
        beaconRecyclerView.setItemAnimator(new DefaultItemAnimator());
        final LinearLayoutManager currentManager = (LinearLayoutManager) beaconRecyclerView.getLayoutManager();

        //recyclerview scroll listener
        beaconRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = currentManager.getChildCount();
                int totalItemCount = currentManager.getItemCount();
                int firstVisibleItemPosition = currentManager.findFirstVisibleItemPosition();

                int topRowVerticalPosition =
                        (currentManager == null || currentManager.getChildCount() == 0) ? 0 : currentManager.getChildAt(0).getTop();

                // Pull-to-refresh is allowed only when the first item is at position 0 with its
                // top edge at or below the list top, or when the last ranging pass found no
                // beacons. When it is disabled, any running refresh spinner is stopped.
                refreshLayout.setEnabled(firstVisibleItemPosition == 0 && topRowVerticalPosition >= 0 || beacons.size() == 0);

                if (!refreshLayout.isEnabled()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        //pull to refresh
        refreshLayout = findViewById(R.id.v_beacon_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull is ignored while loading. Otherwise it clears the current list, passes it
                // to the adapter and turns the loading indicator on; the indicator stays until the
                // next ranging callback calls setLoading(false).
                if (!isLoading){
                    refreshLayout.setRefreshing(true);
                    setLoading(true);
                    if (beacons != null) {
                        if (beacons.size() > 0) {
                            beacons.clear();
                        }
                        beacons.addAll(beacons);
                    }
                    ((BeaconAdapter) adapter).setBeacons(beacons);
                    refreshLayout.setRefreshing(false);
                } else{
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        titleText = findViewById(R.id.tv_beacon_title);
        titleText.setText(addCheckpointText);

        noBeaconLayout = findViewById(R.id.nobeacon_layout);
        noBeaconText = findViewById(R.id.tv_nobeacon);
        noBeaconText.setText(notFoundText);

        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_CANCELED tells the calling activity that no checkpoint was enrolled.
                Intent beaconMachineIntent = new Intent();
                BeaconActivity.this.setResult(RESULT_CANCELED, beaconMachineIntent);
                finish();
            }
        });

        scanButton = findViewById(R.id.img_scan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScanner();
            }
        });

        // This activity is the adapter's click listener, so row taps arrive in onItemClick.
        adapter = new BeaconAdapter(this);
        ((BeaconAdapter) adapter).setOnItemClickListener(this);
        beaconRecyclerView.setAdapter(adapter);
    }

    /**
     * isLoading also gates the pull-to-refresh handler, so it has to be reset on every success,
     * error and empty path to let refresh work again.
     */
    private void setLoading(boolean isLoad){
        isLoading = isLoad;
        if (isLoading) {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
        } else{
            loadingIndicator.setVisibility(View.GONE);
            loadingIndicator.hide();
        }
    }

    /**
     * Opens the system app-details screen for this package so the user can turn on the permission
     * by hand. Request code 1 returns to onActivityResult, which only acts on code 123.
     */
    private void showPermissionSettingsDialog(String rationale){
        dialogHelper.showChoiceDialog(permissionDeniedText, rationale, turnOnText, confirmText, new DialogHelper.DialogListener() {
            @Override
            public void onPositive() {
                dialogHelper.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 1);
            }

            @Override
            public void onCancel2() {
                dialogHelper.dismiss();
            }
        });
    }

    /**
     * In "askagain" mode, the positive button asks for the camera permission again with request
     * code 1; any other mode opens the app settings screen. Code 1 matters in
     * onRequestPermissionsResult, where it leads to the settings dialog when no rationale is due.
     */
    private void showPermissionRationale(String rationale, String btnText, String mode){

        dialogHelper.showChoiceDialog(permissionDeniedText, rationale, btnText, confirmText, new DialogHelper.DialogListener() {
            @Override
            public void onPositive() {
                dialogHelper.dismiss();
                if (mode == "askagain"){
                    if (Build.VERSION.SDK_INT >= 23) {
                        requestPermissions(new String[] {cameraPermission}, 1);
                    }
                } else {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, 1);
                }
            }

            @Override
            public void onCancel2() {
                dialogHelper.dismiss();
                if (mode == "askagain") {
                    // The indefinite snackbar is paired with the onShown callback below, which
                    // runs snackbar.dismiss() 1500 ms later.
                    snackbar = Snackbar.make(rootView, permissionNotGrantedText, Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(undoText, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (Build.VERSION.SDK_INT >= 23) {
                                requestPermissions(new String[] {cameraPermission}, 1);
                            }
                        }
                    });
                    snackbar.show();
                    snackbar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onShown(Snackbar transientBottomBar) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    snackbar.dismiss();
                                }
                            },1500);
                        }
                    });
                } else {
                    // The Details action shows the settings dialog with the never-ask-again text.
                    // The indefinite snackbar is dismissed 1500 ms after it appears.
                    snackbar = Snackbar.make(rootView, permissionNotGrantedText, Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(detailsText, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            retryRequested = true;
                            String rationale = neverAskAgainText;
                            showPermissionSettingsDialog(rationale);
                        }
                    });
                    snackbar.show();
                    snackbar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onShown(Snackbar transientBottomBar) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    snackbar.dismiss();
                                }
                            },1500);
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads the four beacon values from the TextViews of the given view, which is the snapshot
     * from onItemClick. The four values go into TypeId and TypeDetail1 to TypeDetail3, with a
     * fixed CheckpointType of "2". The enroll date is the stored "currentserverdatetime" value, or
     * an empty string if none is stored.
     */
    private void submitCheckpoint(View itemView) {

        final String typeId = ((TextView)itemView.findViewById(R.id.UUID_value)).getText().toString();
        final String typeDetail1 = ((TextView)itemView.findViewById(R.id.macaddress_value)).getText().toString();
        final String typeDetail2 = ((TextView)itemView.findViewById(R.id.major_value)).getText().toString();
        final String typeDetail3 = ((TextView)itemView.findViewById(R.id.minor_value)).getText().toString();
        String enrollDate = prefs.getString("currentserverdatetime", "");

        String beaconDetail = typeId + "," + typeDetail1 + "," + typeDetail2 + ","+ typeDetail3;
        new ClockingHelper(context);
        final String checkpointType = "2";
        JSONObject json = new JSONObject();
        try{
            json.put("Username", username);
            json.put("MD5Password",md5Password);
            json.put("CompanyId", companyId);
            json.put("CheckpointAutoNo", checkpointAutoNo);
            json.put("CheckpointType", checkpointType);
            json.put("TypeId", typeId);
            json.put("TypeDetail1", typeDetail1);
            json.put("TypeDetail2", typeDetail2);
            json.put("TypeDetail3", typeDetail3);
            json.put("EnrollDate", enrollDate);

            final String jsonBody = json.toString();

            apiClient.sendRequest(jsonBody, "ClockingV2/Checkpoint/SetCheckpoint", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    // Only a body equal to "True", ignoring case, counts as success; any other
                    // body shows the error dialog. Confirming the success dialog closes the
                    // activity.
                    if (response.equalsIgnoreCase("True")) {

                        setLoading(false);

                        Spanned spanMessage = Html.fromHtml("<font color = '#78BCE2'>" + checkpointName  + "</font>" + " " + enrolledSuccessText);
                        dialogHelper.showSpannedDialog(successTitle, spanMessage, DialogHelper.TYPE_SUCCESS, new DialogHelper.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                dialogHelper.dismiss();
                                finish();
                            }
                        });

                    } else {

                        setLoading(false);
                        dialogHelper.dismiss();
                        dialogHelper.showErrorDialog(errorTitle, enrolledMessage, DialogHelper.TYPE_KEY, new DialogHelper.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                dialogHelper.dismiss();
                            }
                        });
                    }
                }

                @Override
                public void onError(String result) {
                    // Transport errors go to the retry dialog with the same view, so a retry sends
                    // the same beacon values.
                    retryAfterTimeout(result, "ClockingV2/Checkpoint/SetCheckpoint", itemView);
                }

                @Override
                public void onCancel() {
                }
            });

        } catch (JSONException e){
            e.getLocalizedMessage();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==123) {
            if(resultCode==CommonStatusCodes.SUCCESS) {
                if(data!=null){
                    Barcode barcode = (Barcode) data.getParcelableExtra("Barcode");
                    Point[] p = barcode.cornerPoints;

                    String result = barcode.rawValue + " | " +barcode.displayValue ;
                    filterEnabled = true;
                    // Dashes are removed so the value matches the dash-free UUID form used in the
                    // ranging filter. For example, raw "aaaa-bbbb" becomes "aaaabbbb". The filter
                    // then applies from the next ranging callback on.
                    barcodeFilter = barcode.rawValue.replaceAll("-", "");
                    // The indicator stays on until the next ranging callback turns it off.
                    setLoading(true);
                    if (beacons != null) {
                        if (beacons.size() > 0) {
                            beacons.clear();
                        }
                        beacons.addAll(beacons);
                        ((BeaconAdapter) adapter).setBeacons(beacons);
                    }

                }
            }
            else {
                String errorMessage = String.format("Invalid Barcode Format",
                        CommonStatusCodes.getStatusCodeString(resultCode));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A permitAll thread policy means StrictMode reports nothing for disk or network work done
        // on the main thread in this process.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Android requires the window feature to be requested before setContentView. The four init
        // calls follow in dependency order: context, then strings, then views, then the listener
        // that uses the views and adapter.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_beacon_checkpoint);
        initServices();
        loadStrings();
        initViews(getIntent());
        startRanging();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the beacon service connection that onStart opened.
        beaconService.disconnect();
    }

    @Override
    public void onPause(){
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionStatus = ContextCompat.checkSelfPermission(this, cameraPermission);
        permissionDeniedText = langPrefs.getString("permission_denied", getResources().getString(R.string.permission_denied));
        permissionNotGrantedText = langPrefs.getString("permission_notgranted", getResources().getString(R.string.permission_notgranted));
        permissionGrantedText = langPrefs.getString("permission_granted", getResources().getString(R.string.permission_granted));
        neverAskAgainText = langPrefs.getString("permission_neveraskagain_location", getResources().getString(R.string.permission_neveraskagain_location));
        // The pattern matches a literal backslash followed by n, and the replacement is a real
        // newline. A stored "line1\nline2" written as plain characters therefore shows as two
        // lines.
        neverAskAgainText = neverAskAgainText.replaceAll("\\\\n","\\\n");
        askAgainText = langPrefs.getString("permission_askagain_location", getResources().getString(R.string.permission_askagain_location));
        grantText = langPrefs.getString("permission_grant", getResources().getString(R.string.permission_grant));
        turnOnText = langPrefs.getString("permission_turnon", getResources().getString(R.string.permission_turnon));
        confirmText = langPrefs.getString("permission_confirm", getResources().getString(R.string.permission_confirm));
        detailsText = langPrefs.getString("details", getResources().getString(R.string.permission_details));
        undoText = langPrefs.getString("undo", getResources().getString(R.string.permission_undo));

        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {

            boolean showRationale = false;
            if (Build.VERSION.SDK_INT >= 23) {
                showRationale = shouldShowRequestPermissionRationale(cameraPermission);
            }

            String rationale = "";

            String.valueOf(requestCode);
            if (!showRationale) {

                if (requestCode == 1) {
                    rationale = neverAskAgainText;
                    showPermissionRationale(rationale, turnOnText, "neveraskagain");
                } else {
                    snackbar = Snackbar.make(rootView, permissionNotGrantedText, Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(detailsText, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            retryRequested = true;
                            String rationale = neverAskAgainText;
                            showPermissionRationale(rationale, turnOnText, "neveraskagain");
                        }
                    });
                    snackbar.show();
                    snackbar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onShown(Snackbar transientBottomBar) {

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    snackbar.dismiss();
                                }
                            },1500);
                        }
                    });
                }

            } else {
                rationale = askAgainText;
                showPermissionRationale(rationale, grantText, "askagain");
            }

        } else {
            Snackbar.make(rootView, permissionGrantedText, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Request code 0 marks a first request for onRequestPermissionsResult. If the permission is
     * already held, the scanner opens directly with code 123. Below API 23 nothing happens when
     * permission is missing.
     */
    public void requestPermission(String permission){

        permissionStatus = ContextCompat.checkSelfPermission(this, permission);

        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[] {permission}, 0);
            }

        } else {
            Intent intent = new Intent(context, BarcodeCaptureActivity.class);
            startActivityForResult(intent, 123);
        }
    }

    private void openScanner() {
        // "frontcamera" is stored as true before every launch path.
        prefs.edit().putBoolean("frontcamera", true).apply();

        // Below API 23, permissions are granted at install time, so the scanner opens without a
        // runtime check. cameraPermission is set before requesting because
        // onRequestPermissionsResult and the rationale dialogs read this field.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                Intent intent = new Intent(context, BarcodeCaptureActivity.class);
                startActivityForResult(intent, 123);
            } else {
                cameraPermission = Manifest.permission.CAMERA;
                requestPermission(cameraPermission);
            }
        }else {
            Intent intent = new Intent(context, BarcodeCaptureActivity.class);
            startActivityForResult(intent, 123);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // connect is asynchronous. Ranging starts only in onServiceReady, after which results
        // reach the listener set in startRanging.
        beaconService.connect(new BeaconManager.ServiceReadyCallback() {
            @Override
            public void onServiceReady() {
                beaconService.startRanging(RANGED_REGION);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops ranging while the activity is not visible; the next onStart connects again and
        // restarts it.
        beaconService.stopRanging(RANGED_REGION);
    }
}
