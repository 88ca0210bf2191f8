/*
 * Waits for an NFC tap and reports which known checkpoint it was. The caller passes the
 * checkpoints as a JSON list under "nfclist", and foreground dispatch delivers tag intents while
 * the screen is resumed. handleTagIntent formats the tag UID and compares it with each
 * checkpoint's typeId, and returnResult hands back the match or a failed lookup, finishing the
 * screen with RESULT_OK either way. initViews must run before loadCheckpoints, which uses the
 * prefs and message it sets, and loadCheckpoints must fill the list before it processes the launch
 * intent.
 */
package com.pelvedor.timetecandroid;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelvedor.timetecandroid.object.Checkpoint;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;


public class NfcScanActivity extends FragmentActivity {

	private Context context;
	private SharedPreferences languagePrefs;
	private SharedPreferences mobilePrefs;

	private TextView tapCheckpointText;
	private ImageView closeButton;
	private String checkpointAutoNo;
	private String typeId;
	private String checkpointName;
	private String scannedUid;
	private String clockingMessage;
	private ArrayList<Checkpoint> checkpoints;
	/**
	 * Stays -1 unless a matched checkpoint's working location is copied, which happens only when
	 * isAllWorkingLocationOff is false.
	 */
	private int workingLocationAutoNo = -1;

	// NFC
	private NfcAdapter nfcAdapter;
	private PendingIntent pend;
	private IntentFilter[] intentFiltersArray;
	private String[][] techListsArray;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Load
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_nfc_scan);

		//Init views
		initViews();

		//Get checkpoints
		loadCheckpoints(getIntent());
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String message = "Discovered tag with intent: " + intent;
		// Taps arrive here while this screen is on top, because the dispatch intent uses
		// SINGLE_TOP.
		handleTagIntent(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dispatch is only allowed while resumed; nfcAdapter is null on devices without NFC.
		if (nfcAdapter != null)
			nfcAdapter.disableForegroundDispatch(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (nfcAdapter != null)
			nfcAdapter.enableForegroundDispatch(this, pend, intentFiltersArray, techListsArray);
	}

	private void initViews() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		//NFC Adapter init
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);

		//Init preferences
		context = this;

		mobilePrefs = context.getSharedPreferences("MobileTimeTec", MODE_PRIVATE);

		//Load text
		languagePrefs = context.getApplicationContext().getSharedPreferences("MobileTimetec_Language", MODE_PRIVATE);
		clockingMessage=languagePrefs.getString("msg_nfccheckpointclocking",getResources().getString(R.string.msg_nfccheckpointregister));

		//Close button
		closeButton = findViewById(R.id.img_nfcscan_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void loadCheckpoints(Intent intent) {
		Gson jsonHelper = new Gson();
		// The TypeToken keeps the List<Checkpoint> element type, which generics would otherwise
		// erase, so Gson builds Checkpoint objects.
		Type type = new TypeToken<List<Checkpoint>>() {
		}.getType();
		checkpoints = new ArrayList<Checkpoint>();
		checkpoints = jsonHelper.fromJson(intent.getStringExtra("nfclist"), type);

		tapCheckpointText = findViewById(R.id.tv_tap_checkpoint);
		tapCheckpointText.setText(clockingMessage);

		//NFC Init
		pend = PendingIntent.getActivity(this, 0, new Intent(this, NfcScanActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);

		IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
		try {
			tech.addDataType("*/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new RuntimeException("fail", e);
		}

		intentFiltersArray = new IntentFilter[]{
				tech,
		};

		// A tag matches if it supports every tech in one inner array, so either MifareUltralight
		// or NfcA is enough.
		techListsArray = new String[][]{
				new String[]{
						MifareUltralight.class.getName()
				},
				new String[]{
						NfcA.class.getName(),
				}
		};

		// Handles the starting intent in case the screen was launched by a tag discovery; the
		// checkpoint list is filled by now.
		handleTagIntent(getIntent());
	}

	private void handleTagIntent(Intent intent) {

		if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
			Tag t = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			byte[] uid = t.getId();
			scannedUid = bytesToHex(uid);
			// A zero-length ID gives "", so no result is returned and the screen keeps waiting for
			// a tap.
			if(!scannedUid.isEmpty()) {
				// Scans in list order, and the first checkpoint whose typeId equals the UID,
				// ignoring case, is chosen.
				for (int i = 0; i < checkpoints.size(); i++) {
					//Find the tapped NFC Checkpoint
					if (scannedUid.equalsIgnoreCase(checkpoints.get(i).typeId)) {
						//Assign autono and name
						checkpointAutoNo=checkpoints.get(i).autoNo;
						typeId=checkpoints.get(i).typeId;
						checkpointName=checkpoints.get(i).name;

						//Check if the logged in user has working location enabled
						if(!mobilePrefs.getBoolean("isAllWorkingLocationOff", false)){
							workingLocationAutoNo=checkpoints.get(i).workingLocationId;
						}

						//Return checkpoint
						returnResult(true);
						// The return stops the loop so the no-match result below is not sent as
						// well.
						return;
					}
				}
				// A failed lookup also finishes with RESULT_OK; the caller tells the two cases
				// apart by nfcscanstatus.
				returnResult(false);
			}
		}
	}

	private void returnResult(boolean scanStatus) {
		//Navigate away from page
		Intent returnIntent = new Intent();
		returnIntent.putExtra("nfcscanstatus", scanStatus);
		// After a failed lookup these extras carry whatever the fields hold, which is null and -1
		// if nothing matched earlier.
		returnIntent.putExtra("nfcautono", checkpointAutoNo);
		returnIntent.putExtra("nfctypeid", typeId);
		returnIntent.putExtra("nfcname", checkpointName);
		returnIntent.putExtra("workinglocationautono", workingLocationAutoNo);
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

	public static char toHexDigit(int h) {
		return (char) ((h >= 0 && h <= 9) ? '0' + h : 'a' + h - 10);
	}

	public static String byteToHex(byte b) {
		int i = (b >>> 4) & 0x0f;
		int j = b & 0x0f;

		StringBuffer sb = new StringBuffer();

		sb.append(toHexDigit(i));
		sb.append(toHexDigit(j));
		return sb.toString();
	}

	public static String bytesToHex(byte[] data) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			// Uses the same colon-separated uppercase format as NFCActivity.bytesToColonHex, so
			// the same tag yields the same string on both screens.
			sb.append(byteToHex(data[i]).toUpperCase());
			if (i < (data.length - 1)) {
				sb.append(":");
			}
		}
		return sb.toString();
	}
}
