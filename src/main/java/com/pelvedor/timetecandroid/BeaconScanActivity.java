package com.pelvedor.timetecandroid;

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
import com.estimote.coresdk.service.a_2;
import com.pelvedor.timetecandroid.object.Checkpoint;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import o6.f_2;

/**
 * Looks for a checkpoint in the "timebeaconlist" extra that matches a beacon seen in the region.
 * On a match it finishes with RESULT_OK and that checkpoint's fields. A tap on cancel gives result
 * code 9999, and no match gives RESULT_CANCELED.
 */
public class BeaconScanActivity extends FragmentActivity{

    private Context context;
    private a_2 beaconService;
    private static BeaconRegion beaconRegion;
    private ArrayList<Beacon> beacons;
    private SharedPreferences mobileTimeTecPrefs, languagePrefs;
    private String searchMessage, cancelMessage;
    private TextView dialogContent;
    private Button cancelButton;
    /**
     * Stays -1 unless a match is found while working locations are not all switched off.
     */
    private int workingLocationAutoNo = -1;
    private String autoNo;
    private String typeId;
    private String name;

    private void setupViews() {

        context = this;
        beaconService = new a_2(this);

        mobileTimeTecPrefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        languagePrefs = context.getApplicationContext().getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        // Strings saved in the language preferences take precedence; the resource string is used
        // only when the key is absent.
        searchMessage = languagePrefs.getString("msg_searchbeacon", getResources().getString(R.string.msg_searchbeacon));
        cancelMessage = languagePrefs.getString("cancel", getResources().getString(R.string.btn_cancel));

        dialogContent = (TextView) findViewById(R.id.tv_dialog_content);
        dialogContent.setText(searchMessage);

        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setText(cancelMessage);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(false, "cancel");
                beaconService.A();
                finish();
            }
        });
    }

    private void scanBeacons() {

        // The listener is registered 1500 ms after the scan starts, not at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                beaconService.I(new a_2.c_2() {
                    @Override
                    public void a(BeaconRegion beaconRegion, final List<Beacon> foundBeacons) {
                        beacons = new ArrayList<>();
                        f_2 jsonHelper = new f_2();
                        Type listType = new u6.a_2<List<Checkpoint>>() {
                        }.e();
                        // The checkpoint list is rebuilt from the "timebeaconlist" extra on every
                        // callback.
                        final ArrayList<Checkpoint> checkpoints = jsonHelper.j(getIntent().getStringExtra("timebeaconlist"), listType);
                        // Matching and the setResult and finish calls run on the main thread,
                        // whatever thread delivers the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (foundBeacons != null && !foundBeacons.isEmpty()) {
                                    for (int i = 0; i < foundBeacons.size(); i++) {
                                        foundBeacons.get(i).g().toString();
                                        beacons.add(foundBeacons.get(i));
                                    }

                                    for (int i = 0; i < beacons.size(); i++) {
                                        beacons.get(i).g().toString();
                                        int scan = 0;
                                        while (scan < checkpoints.size()) {
                                            String Uuid = checkpoints.get(scan).uuid;
                                            // A beacon matches when the text of g() equals the
                                            // checkpoint uuid ignoring case, and d() and f() equal
                                            // major and minor. Major and minor must parse as
                                            // decimal ints, else parseInt throws
                                            // NumberFormatException.
                                            if (beacons.get(i).g().toString().equalsIgnoreCase(checkpoints.get(scan).uuid) && beacons.get(i).d() == Integer.parseInt(checkpoints.get(scan).major) && beacons.get(i).f() == Integer.parseInt(checkpoints.get(scan).minor)) {
                                                autoNo = checkpoints.get(scan).autoNo;
                                                typeId = checkpoints.get(scan).uuid;
                                                name = checkpoints.get(scan).name;
                                                // The working location is only taken when working locations are not all switched off
                                                if (!mobileTimeTecPrefs.getBoolean("isAllWorkingLocationOff", false)) {
                                                    workingLocationAutoNo = checkpoints.get(scan).workingLocationAutoNo;
                                                }
                                                finishWithResult(true, "");
                                                break;
                                            } else {
                                                scan++;
                                            }
                                        }
                                    }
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
     * With result true, the matched autoNo, uuid, name and working location go into the result.
     * Otherwise a reason of "cancel" in any case gives code 9999 and anything else gives
     * RESULT_CANCELED. Every path finishes the activity.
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
        // requestWindowFeature must run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_beacon_scan);
        setupViews();
        scanBeacons();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        beaconService.A();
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

        beaconService.z(new a_2.o_2() {
            @Override
            public void a() {
                // The region sets no uuid, major or minor; matching against checkpoints happens in
                // the callback instead.
                beaconRegion = new BeaconRegion("rangedregion", null, null, null);
                beaconService.N(beaconRegion);
            }
        });
    }
}
