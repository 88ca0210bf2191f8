/*
 * Scans for nearby beacons and returns the first one that matches a checkpoint from the JSON list
 * passed in the "timebeaconlist" extra. onStart connects the BeaconManager and starts ranging in
 * one region. onCreate builds the views and, 1.5 seconds later, attaches the ranging listener; the
 * first discovery callback after that decides the outcome and finishes the activity. A match
 * returns RESULT_OK with the checkpoint's autoNo, typeId, name and working location id; no match
 * returns RESULT_CANCELED, and the cancel button returns code 9999. onStop stops ranging and
 * onDestroy disconnects the service.
 */
package com.pelvedor.timetecandroid;

import androidx.core.content.ContextCompat;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.service.BeaconManager;
import com.pelvedor.timetecandroid.object.Checkpoint;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;


public class BeaconScanActivity extends FragmentActivity{

    private Context context;
    private BeaconManager beaconService;
    /**
     * Static, so one region is shared by every instance; it stays null until the first
     * onServiceReady, and onStop uses it to stop ranging.
     */
    private static BeaconRegion beaconRegion;
    /**
     * Rebuilt on each discovery callback from that callback's beacons.
     */
    private ArrayList<Beacon> beacons;
    private SharedPreferences mobileTimeTecPrefs, languagePrefs;
    private String searchMessage, cancelMessage;
    private TextView dialogContent;
    private Button cancelButton;
    /**
     * Stays -1 when no beacon matches or when "isAllWorkingLocationOff" is true, and is sent as-is
     * in the "workinglocationautono" extra.
     */
    private int workingLocationAutoNo = -1;
    /**
     * autoNo, typeId and name hold the matched checkpoint's fields until finishWithResult copies
     * them into the result intent.
     */
    private String autoNo;
    private String typeId;
    private String name;

    private void setupViews() {

        context = this;
        beaconService = new BeaconManager(this);

        mobileTimeTecPrefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        languagePrefs = context.getApplicationContext().getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        // Text stored in the language preferences wins; the bundled string resource is only the
        // fallback when the key is absent.
        searchMessage = languagePrefs.getString("msg_searchbeacon", getResources().getString(R.string.msg_searchbeacon));
        cancelMessage = languagePrefs.getString("cancel", getResources().getString(R.string.btn_cancel));

        dialogContent = (TextView) findViewById(R.id.tv_dialog_content);
        dialogContent.setText(searchMessage);

        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setText(cancelMessage);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reason "cancel" makes finishWithResult set result code 9999, a code distinct
                // from RESULT_CANCELED.
                finishWithResult(false, "cancel");
                beaconService.disconnect();
                finish();
            }
        });
    }

    private void scanBeacons() {

        // The listener is attached only after a 1.5 second delay, so discoveries reported before
        // then do not reach it; ranging itself already starts in onStart.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                beaconService.setRangingListener(new BeaconManager.BeaconRangingListener() {
                    @Override
                    public void onBeaconsDiscovered(BeaconRegion beaconRegion, final List<Beacon> foundBeacons) {
                        beacons = new ArrayList<>();
                        Gson jsonHelper = new Gson();
                        Type listType = new TypeToken<List<Checkpoint>>() {
                        }.getType();
                        // The checkpoint list is parsed again on every callback; the intent must
                        // carry "timebeaconlist" as a JSON array of Checkpoint objects, since the
                        // loop below reads its size.
                        final ArrayList<Checkpoint> checkpoints = jsonHelper.fromJson(getIntent().getStringExtra("timebeaconlist"), listType);
                        // Matching and finishing run on the UI thread, where setResult and finish
                        // are called.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty or null beacon list ends the scan as not found, so the
                                // result rests on the first callback rather than waiting for a
                                // later one.
                                if (foundBeacons != null && !foundBeacons.isEmpty()) {
                                    for (int i = 0; i < foundBeacons.size(); i++) {
                                        foundBeacons.get(i).getProximityUUID().toString();
                                        beacons.add(foundBeacons.get(i));
                                    }

                                    // Each beacon is compared with each checkpoint in order, and
                                    // the first pair that matches wins; e.g. a beacon with a
                                    // lower-case UUID, major 12 and minor 7 matches a checkpoint
                                    // with the same UUID in upper case, majorValue "12" and
                                    // minorValue "7".
                                    for (int i = 0; i < beacons.size(); i++) {
                                        beacons.get(i).getProximityUUID().toString();
                                        int scan = 0;
                                        while (scan < checkpoints.size()) {
                                            String Uuid = checkpoints.get(scan).typeId;
                                            // The UUID is compared ignoring case, while majorValue
                                            // and minorValue must be decimal strings because they
                                            // go through Integer.parseInt.
                                            if (beacons.get(i).getProximityUUID().toString().equalsIgnoreCase(checkpoints.get(scan).typeId) && beacons.get(i).getMajor() == Integer.parseInt(checkpoints.get(scan).majorValue) && beacons.get(i).getMinor() == Integer.parseInt(checkpoints.get(scan).minorValue)) {
                                                autoNo = checkpoints.get(scan).autoNo;
                                                typeId = checkpoints.get(scan).typeId;
                                                name = checkpoints.get(scan).name;
                                                // The working location is only taken when working locations are not all switched off
                                                if (!mobileTimeTecPrefs.getBoolean("isAllWorkingLocationOff", false)) {
                                                    workingLocationAutoNo = checkpoints.get(scan).workingLocationId;
                                                }
                                                finishWithResult(true, "");
                                                // Returning leaves both loops so the not-found
                                                // result below is not set.
                                                return;
                                            } else {
                                                scan++;
                                            }
                                        }
                                    }
                                    // Reached when beacons were seen but none matched any
                                    // checkpoint.
                                    finishWithResult(false, "");
                                } else {
                                    finishWithResult(false, "");
                                }
                            }
                        });
                    }
                });
            }
        }, 1500);
    }

    /**
     * On success the four extras carry the stored match; on failure the intent is empty and only
     * the result code differs: 9999 for reason "cancel", RESULT_CANCELED otherwise.
     */
    private void finishWithResult(boolean result, String reason) {
        Intent resultIntent = new Intent();
        if (result) {
            resultIntent.putExtra("timebeaconautono", autoNo);
            resultIntent.putExtra("timebeacontypeid", typeId);
            resultIntent.putExtra("timebeaconname", name);
            // Return the working location value
            resultIntent.putExtra("workinglocationautono", workingLocationAutoNo);
            setResult(Activity.RESULT_OK, resultIntent);
        } else {
            if (reason.equalsIgnoreCase("cancel")) {
                setResult(9999, resultIntent);
            } else {
                setResult(Activity.RESULT_CANCELED, resultIntent);
            }
        }
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_beacon_scan);
        setupViews();
        scanBeacons();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the beacon service that onStart connected.
        beaconService.disconnect();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        beaconService.connect(new BeaconManager.ServiceReadyCallback() {
            @Override
            public void onServiceReady() {
                // UUID, major and minor are all null, so the region is not tied to any one beacon;
                // matching against checkpoints is left to the ranging listener.
                beaconRegion = new BeaconRegion("rangedregion", null, null, null);
                beaconService.startRanging(beaconRegion);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // beaconRegion is set only once the service is ready, so a stop before that skips
        // stopRanging.
        if (beaconRegion != null) {
            beaconService.stopRanging(beaconRegion);
        }
    }
}
