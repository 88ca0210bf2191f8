/*
 * Enrolls a tapped NFC tag as a checkpoint. The screen is opened with a checkpoint name and
 * number, and foreground dispatch delivers tag intents to it while it is resumed. handleTagIntent
 * reads the tag's UID into fields, plus its ATQA, SAK and NDEF type when the tag supports NfcA.
 * Confirming the dialog calls submitCheckpoint, which posts those fields with the stored login to
 * the server. A request error goes through handleError, whose retry calls submitCheckpoint again
 * with the same fields. onCreate must run its init steps in the given order, since each one reads
 * fields that the step before it set.
 */
package com.pelvedor.timetecandroid;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.DialogHelper;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.google.android.gms.common.api.GoogleApiClient;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.appindexing.Action;
import app.appindexing.AppIndex;

public class NFCActivity extends FragmentActivity {

	private NfcAdapter nfcAdapter;
	private PendingIntent pend;
	private IntentFilter[] intentFiltersArray;
	private String[][] techListsArray;
	private TextView checkpointNameHeader;
	private Context context;
	private SharedPreferences mobilePrefs;
	private SharedPreferences languagePrefs;
	private String checkpointName;
	private String checkpointAutoNo;
	/**
	 * Colon-separated uppercase hex of the tag UID: bytes 04 A2 1F become "04:A2:1F". It is sent
	 * as TypeId and has the same format NfcScanActivity builds for its UID comparison.
	 */
	private String tagId;
	/**
	 * ATQA and SAK as "0x"-prefixed lowercase hex, e.g. "0x4400" and "0x08"; they are assigned
	 * only when the tag lists NfcA.
	 */
	private String atqa;
	private String sak;
	/**
	 * Readable NFC Forum type name for types 1 to 4, the raw NDEF type string for any other type,
	 * or null for a tag without NDEF.
	 */
	private String tagType;
	private String companyId;
	private String username;
	private String passwordMd5;
	private AVLoadingIndicatorView avi;
	private DialogHelper dialog;
	private ServerConnector apiService;
	private String timeoutMessage;
	private String successTitle;
	private String errorTitle;
	private String enrollSuccessMessage;
	private String tagEnrolledMessage;
	private GoogleApiClient apiClient;
	private String addCheckpointLabel;
	private String nfcInstructionMessage;
	private ImageView backButton;
	private String enrollTitle;
	private String timeoutTitle;
	private TextView instructionText;
	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The thread policy permits all operations, so disk or network work on the main thread
		// raises no StrictMode penalty.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// Window features are fixed when the content view is set, so this call has to come before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_nfc_checkpoint);

		//Init preferences
		initPreferences();

		//Load strings
		loadStrings();

		//Init views
		initViews(getIntent());

		//Init NFC parameters
		initNfc();

		// Built at the end of onCreate so that onStart, which runs next, can connect it.
		apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.appIndexApi).build();
	}

	@Override
	public void onNewIntent(Intent intent) {
		String message = "Discovered tag with intent: " + intent;
		// The dispatch PendingIntent uses FLAG_ACTIVITY_SINGLE_TOP, so a tap while this screen is
		// on top arrives here instead of creating a new instance.
		handleTagIntent(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Foreground dispatch may only stay active while the activity is resumed; nfcAdapter is
		// null on devices without NFC, hence the check.
		if (nfcAdapter != null)
			nfcAdapter.disableForegroundDispatch(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered again on each resume so this screen, rather than other apps, receives tag
		// intents that match the filter and tech lists.
		if (nfcAdapter != null)
			nfcAdapter.enableForegroundDispatch(this, pend, intentFiltersArray, techListsArray);
	}

	private void handleTagIntent(Intent intent) {

		// Any other action, such as a plain launch intent passed in from initNfc, is ignored.
		if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
			Tag t = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			Ndef ndef = null;
			ndef = Ndef.get(t);

			// Each discovered tag sets tagId, while tagType, atqa and sak are assigned only inside
			// the NfcA branch below and otherwise keep their earlier values.
			tagId=bytesToColonHex(t.getId());

			String tags[] = t.getTechList();
			Boolean hasNfcA = false;
			for (String tagData : tags) {
				if (tagData.equals("android.nfc.tech.NfcA")) {
					hasNfcA = true;
				}
			}

			if (hasNfcA) {
				Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
				NfcA nfcA_V = NfcA.get(tag);
				try {
					// A failure in connect or while reading jumps to the catch and keeps whatever
					// fields were already set; the finally closes the connection on both paths.
					nfcA_V.connect();
					atqa = bytesToHexString(nfcA_V.getAtqa());
					// getSak returns an int, and the cast keeps only its low 8 bits, so SAK 0x08
					// becomes the one-byte array {0x08} and then "0x08".
					sak = bytesToHexString(new byte[]{(byte) nfcA_V.getSak()});
					// ndef is null when the tag is not NDEF-formatted. tagType is then null, since
					// the tag has no NDEF type, while atqa and sak come from this tag.
					String type = ndef != null ? ndef.getType() : "";
					// Unknown types keep the raw NDEF type string
					tagType = ndef != null ? type : null;
					// With no NDEF the switch sees "", which matches no case, so tagType stays
					// null.
					switch (type) {
						case "org.nfcforum.ndef.type1":
							tagType = "NFC Forum Type 1";
							break;

						case "org.nfcforum.ndef.type2":
							tagType = "NFC Forum Type 2";
							break;

						case "org.nfcforum.ndef.type3":
							tagType = "NFC Forum Type 3";
							break;

						case "org.nfcforum.ndef.type4":
							tagType = "NFC Forum Type 4";
							break;
					}
				} catch (Exception e) {
					e.getLocalizedMessage();
				} finally {
					try {
						nfcA_V.close();
					} catch (IOException ex) {
						ex.getLocalizedMessage();
					}
				}
			}

			//Add checkpoint
			/*Return CheckpointID/TypeDetail1/TYpeDetail2/TypeDetail3*/
			final String results = tagId + "/" + tagType + "/" + atqa + "/" + sak;
			// The dialog shows only the ID; confirming starts the upload, while cancelling just
			// closes the dialog and the screen waits for another tap.
			final Spanned tagInfo= Html.fromHtml("<b>ID\t\t\t\t\t\t\t</b>"+ tagId);
			dialog.showSpannedActionDialog(enrollTitle, tagInfo, DialogHelper.STYLE_COMPACT, new DialogHelper.DialogListener() {
				@Override
				public void onPositive() {
					dialog.dismiss();

					//Start loading
					setLoading(true);

					//Create new checkpoint
					submitCheckpoint();
				}

				@Override
				public void onCancel2() {
					dialog.dismiss();
				}
			});
		}
	}

	/**
	 * Shows or hides the loading indicator and starts or stops its animation to match.
	 */
	private void setLoading(boolean status){
		if(status){
			avi.setVisibility(View.VISIBLE);
			avi.show();
		}else{
			avi.setVisibility(View.GONE);
			avi.hide();
		}
	}

	private void submitCheckpoint() {
		// The enrollment date is the server time last stored under currentserverdatetime, or "" if
		// none was stored; it is read again on each call, including retries.
		String enrollDate = mobilePrefs.getString("currentserverdatetime", "");
		ClockingHelper cHelper = new ClockingHelper(context);

		JSONObject json = new JSONObject();
		try {
			json.put("Username", username);
			json.put("MD5Password", passwordMd5);
			json.put("CompanyId", companyId);
			json.put("CheckpointAutoNo", checkpointAutoNo);
			// CheckpointType is fixed to "1" for each enrollment sent from this screen.
			json.put("CheckpointType", "1");
			json.put("TypeId", tagId);
			json.put("TypeDetail1", tagType);
			json.put("TypeDetail2", atqa);
			json.put("TypeDetail3", sak);
			json.put("EnrollDate", enrollDate);
			final String checkpointData = json.toString();

			apiService.sendRequest(checkpointData, "ClockingV2/Checkpoint/SetCheckpoint", new ServerConnector.ResponseListener() {
				@Override
				public void onResponse(String response) {
					// The reply is read as plain text: "True" in any letter case means enrolled,
					// and every other reply is shown as the tag already being enrolled, leaving
					// the screen open.
					if (response.equalsIgnoreCase("True")) {

						//Finish loading
						setLoading(false);

						//Return ok result
						String message = "<font color = '#78BCE2'>" + checkpointName + "</font> " + enrollSuccessMessage;
						final Spanned okMessage= Html.fromHtml(message);
						dialog.showSpannedDialog(successTitle, okMessage, DialogHelper.TYPE_SUCCESS, new DialogHelper.ConfirmListener() {
							@Override
							public void onConfirm() {
								dialog.dismiss();
								// The screen closes only after the user confirms the success
								// dialog.
								finish();
							}
						});
					} else {

						//Finish loading
						setLoading(false);

						//Return tag already enrolled
						dialog.dismiss();
						dialog.showConfirmDialog(errorTitle, tagEnrolledMessage, DialogHelper.TYPE_KEY, new DialogHelper.ConfirmListener() {
							@Override
							public void onConfirm() {
								dialog.dismiss();
							}
						});
					}
				}

				@Override
				public void onError(String errorMessage) {
					// Passes the endpoint name so that handleError can choose which request to
					// retry.
					handleError(errorMessage, "ClockingV2/Checkpoint/SetCheckpoint");
				}

				@Override
				public void onCancel() {
				}
			});
		} catch (JSONException e) {
			e.getLocalizedMessage();
		}
	}

	public static char toHexDigit(int h) {
		// Maps 0 to 9 onto '0' to '9' and 10 to 15 onto 'a' to 'f'; other values give unrelated
		// characters, so callers mask to a single nibble first.
		return (char) ((h >= 0 && h <= 9) ? '0' + h : 'a' + h - 10);
	}

	public static String byteToHex(byte b) {
		// Masking after the shift drops the sign bits a byte gains when widened to int: (byte)0xA2
		// is -94, widened 0xFFFFFFA2, shifted 0x0FFFFFFA, masked 0xA.
		int i = (b >>> 4) & 0x0f;
		int j = b & 0x0f;

		StringBuffer sb = new StringBuffer();

		sb.append(toHexDigit(i));
		sb.append(toHexDigit(j));
		return sb.toString();
	}

	public static String bytesToColonHex(byte[] data) {
		StringBuffer sb = new StringBuffer();
		// A colon follows each byte except the last, so 04 A2 1F becomes "04:A2:1F", and an empty
		// ID gives "".
		for (int i = 0; i < data.length; i++) {
			sb.append(byteToHex(data[i]).toUpperCase());
			if (i < (data.length - 1)) {
				sb.append(":");
			}
		}
		return sb.toString();
	}

	private String bytesToHexString(byte[] bytes) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("0x");
		// Null or empty input returns null rather than a bare "0x".
		if (bytes == null || bytes.length <= 0)
			return null;
		char[] buffer = new char[2];
		for (int i = 0; i < bytes.length; i++) {
			// Character.forDigit yields lowercase digits, so {0x44, 0x00} becomes "0x4400".
			buffer[0] = Character.forDigit((bytes[i] >>> 4) & 0x0F, 16);
			buffer[1] = Character.forDigit(bytes[i] & 0x0F, 16);

			stringBuilder.append(buffer);
		}
		return stringBuilder.toString();
	}

	private void handleError(String errorMessage, final String actionName) {
		setLoading(false);
		// Only the SetCheckpoint request gets a retry dialog; any other action name just stops the
		// loading indicator.
		if(actionName.equalsIgnoreCase("ClockingV2/Checkpoint/SetCheckpoint")){
			dialog.showTimeoutDialog(timeoutTitle, timeoutMessage, new DialogHelper.DialogListener() {
				@Override
				public void onPositive() {
					dialog.dismiss();
					setLoading(true);
					// The retry resends the current field values and reads the stored server time
					// again.
					submitCheckpoint();
				}

				@Override
				public void onCancel2() {
					dialog.dismiss();
					setLoading(false);
				}
			});
		}
	}

	private void initPreferences() {
		// context must be set here first, because loadStrings reads it next.
		context = this;
		dialog = new DialogHelper(this);
		apiService = new ServerConnector(context, this);
		mobilePrefs = context.getSharedPreferences("MobileTimeTec", MODE_PRIVATE);
		companyId = mobilePrefs.getString("companyid", "");
		username = mobilePrefs.getString("username", "");
		passwordMd5 = mobilePrefs.getString("password", "");
		mobilePrefs.getString("mobileid", "");
	}

	private void initNfc(){
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);

		// FLAG_MUTABLE lets the system add the tag extras to this intent when it fires, and
		// SINGLE_TOP routes the intent to onNewIntent.
		pend = PendingIntent.getActivity(this, 0, new Intent(this, NFCActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);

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

		// Handles the intent that started this screen in case it was itself a tag discovery; the
		// dialog, strings and login fields are already set by this point.
		handleTagIntent(getIntent());
	}

	private void loadStrings(){
		//Load text
		languagePrefs = context.getApplicationContext().getSharedPreferences("MobileTimetec_Language", MODE_PRIVATE);
		// Each string comes from the language preferences if stored there, otherwise from the
		// bundled resource.
		enrollTitle = languagePrefs.getString("enroll", getResources().getString(R.string.enroll));
		enrollSuccessMessage = languagePrefs.getString("beacon_enrollsuccessfully", getResources().getString(R.string.beacon_enrollsuccessfully));
		addCheckpointLabel = languagePrefs.getString("addcheckpoint", getResources().getString(R.string.addcheckpoint));
		nfcInstructionMessage = languagePrefs.getString("msg_nfccheckpointregister", getResources().getString(R.string.msg_nfccheckpointregister));
		successTitle = languagePrefs.getString("success", getResources().getString(R.string.success));
		errorTitle = languagePrefs.getString("error", getResources().getString(R.string.error));
		timeoutTitle = languagePrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));
		timeoutMessage = languagePrefs.getString("msgtimeout", getResources().getString(R.string.msgtimeout));
		tagEnrolledMessage = languagePrefs.getString("msg_nfctagenrolled", getResources().getString(R.string.msg_nfctagenrolled));
	}

	private void initViews(Intent intent) {
		avi=findViewById(R.id.avi);

		//Get Intent Parameters
		checkpointName = intent.getStringExtra("checkpointname");
		// checkpointAutoNo is sent unchanged as CheckpointAutoNo, and checkpointName is shown in
		// the header and in the success message.
		checkpointAutoNo = intent.getStringExtra("checkpointautono");

		//Init views
		checkpointNameHeader=findViewById(R.id.tv_checkpointname_header);
		checkpointNameHeader.setText(checkpointName);
		instructionText=findViewById(R.id.tv_nfc_instruction);
		// Uses text loaded by loadStrings, which must run before initViews.
		instructionText.setText(nfcInstructionMessage);
		titleText=findViewById(R.id.tv_nfc_title);
		titleText.setText(addCheckpointLabel);

		//Back button
		backButton=findViewById(R.id.img_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Navigate back
				Intent returnIntent = new Intent();
				// Leaving by the back button reports RESULT_CANCELED to the caller.
				setResult(Activity.RESULT_CANCELED, returnIntent);
				finish();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// The client is connected here and disconnected in onStop, and the view action is started
		// and ended within that span.
		apiClient.connect();
		Action viewAction = Action.create("http://schema.org/ViewAction", "NFC Page", Uri.parse("http://host/path"),
				Uri.parse("android-app://com.example.app/http/host/path"));
		AppIndex.appIndexImpl.view(apiClient, viewAction);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Built with the same arguments as in onStart so that viewEnd ends the same action.
		Action viewAction = Action.create("http://schema.org/ViewAction", "NFC Page", Uri.parse("http://host/path"),
				Uri.parse("android-app://com.example.app/http/host/path"));
		AppIndex.appIndexImpl.viewEnd(apiClient, viewAction);
		apiClient.disconnect();
	}
}
