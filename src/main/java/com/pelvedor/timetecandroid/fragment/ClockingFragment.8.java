package com.pelvedor.timetecandroid.fragment;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.text.Spanned;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.pelvedor.timetecandroid.BeaconScanActivity;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.NfcScanActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.general.AttachmentPicker;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.Checkpoint;
import com.pelvedor.timetecandroid.object.ClockingRecord;
import com.pelvedor.timetecandroid.object.FilePathResolver;
import com.pelvedor.timetecandroid.object.LocationArea;
import com.pelvedor.timetecandroid.object.MediaUtils;
import com.pelvedor.timetecandroid.object.SelectableItem;
import com.pelvedor.timetecandroid.object.WorkingLocationLoader;
import com.pelvedor.timetecandroid.util.CloudRecordSaver;
import com.wang.avi.AVLoadingIndicatorView;
import java.io.FileInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import json.JsonHelper;
import org.json.JSONException;
import org.json.JSONObject;
import app.storage.S3Provider;

// Excerpt: this file is one section of a larger fragment for the clocking screen. It covers
// submitting out-of-area approval requests, handling their responses, and the location,
// loading and Bluetooth helpers used when a clocking is made. The members below are
// declared in other sections and are called from this one:
// private void verifyAuthentication(String checkpointId)
// private void refreshLocationState()
// private void initMap()
// private void loadWorkCodes()
// private void handleApiResponse(String message, String apiName)
// private void setLoadingVisible(boolean visible)
// private void uploadRemarkAttachment(String path)
// private void uploadRemarkAttachment2(String path)
// private void refreshGpsButton()
// private void saveClockingRemark(String json, TextView view, LinearLayout layout, LinearLayout layoutSecond, LinearLayout layoutThird, ClockingRecord record, int index)
// public Bitmap scaleBitmap(Bitmap bitmap, int maxSize)
// public void requestLocationPermission()
public class ClockingFragment extends Fragment implements com.google.android.gms.maps.c_2.d_2,
        WorkingLocationLoader.LocationListCallback, AttachmentPicker.FileSelectionListener {

    /**
     * Static, so the value is shared by every instance. Each outcome of the out-of-area request
     * resets it to false.
     */
    public static boolean cameraCancelled;
    private String userId;
    private List<TransferObserver> firstUploads;
    private List<TransferObserver> remarkUploads;
    private Bitmap attachmentBitmap;
    private Bitmap resizedAttachmentBitmap;
    private Uri attachmentUri;
    private String clockInLabel;
    private String beaconCpName;
    private String defaultAddress;
    private String workCodeName;
    private AVLoadingIndicatorView loadingIndicator;
    private String nfcName;
    private int checkInChannel;
    private RelativeLayout approvalContainer;
    private String amLabel;
    private LinearLayout currentLocationLayout;
    private TextView userNameText;
    private String pmLabel;
    private TextView locationTextView;
    private TextView fullNameText;
    private TextView clockDateText;
    private WorkingLocationLoader.LocationListCallback locationListener;
    private TextView clockInTimeText;
    private Calendar calendar;
    private TextView amPmText;
    private ProgressBar progressBar;
    private Runnable refreshTask;
    private TextView workCodeText;
    private TextView checkTypeText;
    private ImageView clockInIcon;
    private Context context;
    private ImageView statusImage;
    private SharedPreferences preferences;
    private MediaUtils imageStore;
    private SharedPreferences appPrefs;
    private FrameLayout loadingOverlay;
    private ServerConnector apiClient;
    private ClockingRemarkDialog dialogHelper;
    private LocalizedDateFormatter alertHelper;
    private String checkTypeLabel2;
    private ClockingHelper locationHelper;
    private String checkTypeLabel3;
    private String checkTypeLabel4;
    private String checkTypeLabel5;
    private String checkTypeLabelDefault;
    private String checkTypeLabel1;
    private String checkpointName;
    private String clockingTypeText;
    private String approvalTitle;
    private com.google.android.gms.maps.c_2 googleMap;
    private String eventText;
    private TransferUtility firstTransferUtility;
    private TransferUtility remarkTransfer;
    public int workingLocationId = -1;
    private boolean forceLocationRefresh = false;
    private boolean hasLocationInit = false;
    private boolean approvalPending = false;
    /**
     * Channel codes compared with checkInChannel: NFC 2, beacon 4, Wi-Fi 5. Any other value is
     * treated as GPS/mobile.
     */
    private int nfcChannel = 2;
    private int beaconClockType = 4;
    private int channelWifi = 5;
    private int checkType = 0;
    /**
     * "-1" is the value restored after each auto-approved clocking.
     */
    private String defaultCheckpointId = "-1";
    private boolean locationReady = false;
    private boolean checkInEnabled = false;
    private List<LocationArea> clockingItems = new ArrayList<>();
    /**
     * Index into clockingItems. It is read only when the list is non-empty and isInArea is true.
     */
    private int nearestLocationIndex = 0;
    private boolean isInArea = false;
    private String attachmentPath2 = "";
    private String attachmentBase64 = "";
    private String attachmentFileName = "";
    private String attachmentResizedBase64 = "";

    /**
     * Attached to unfinished uploads when a remark is saved. State and progress changes are
     * ignored.
     */
    private class FirstUploadListener implements TransferListener {
        @Override
        public void onStateChanged(int id, TransferState state) {
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        }

        @Override
        public void onError(int id, Exception exception) {
            String ID = "Error during upload: " + id;
        }
    }

    /**
     * Same as FirstUploadListener, used for the transfers fetched through remarkTransfer.
     */
    private class SecondUploadListener implements TransferListener {
        @Override
        public void onStateChanged(int id, TransferState state) {
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        }

        @Override
        public void onError(int id, Exception exception) {
            String ID = "Error during upload: " + id;
        }
    }

    private void submitOutOfAreaRequest(String jsonString) {
        String ENDPOINT = "ApprovalV2/InsertOutOfAreaRequest";

        apiClient.sendRequest(jsonString, ENDPOINT, new ServerConnector.ResponseListener() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // checkinTime is split on a single space into a date part and a time part,
                    // matching the "yyyy-MM-dd HH:mm:ss" pattern used below.
                    String fullCheckinTime = jsonObject.getString("checkinTime");
                    String[] parts = fullCheckinTime.split(" ");
                    String datepartOnly = parts[0];
                    String timepartOnly = parts[1];
                    Map<String, Object> cloudMap = new HashMap<>();
                    cloudMap.put("CompanyID", preferences.getString("companyid", ""));
                    cloudMap.put("UserID", userId);
                    cloudMap.put("Type", 2);
                    cloudMap.put("Result", jsonObject.getBoolean("isSuccess"));
                    cloudMap.put("CheckDate", datepartOnly);
                    cloudMap.put("CheckTime", timepartOnly);
                    cloudMap.put("MobileClockInOutID", jsonObject.getString("MobileClockInOutID"));
                    // The response record is saved before isSuccess is checked, so failed requests
                    // are stored as well, with Result false.
                    new CloudRecordSaver(cloudMap, "ClockingResponse", context);
                    if (jsonObject.getBoolean("isSuccess")) {

                        // approvalPending is raised before the dialog is shown. The dismiss
                        // callbacks act only while it is true and clear it first, so the screen
                        // switch happens at most once per response.
                        approvalPending = true;
                        setLoading(false);
                        loadingOverlay.setVisibility(View.GONE);
                        // This stays on until a dismiss callback turns it off again.
                        setLoadingVisible(true);

                        String approvalTitleString = locationHelper.getCheckTypeTitle(checkType);

                        String[] timeParts = alertHelper.formatTime(jsonObject.getString("checkinTime"), "yyyy-MM-dd HH:mm:ss", true);
                        String formattedTimeString = timeParts[0] + " | " + timeParts[1];
                        // When the server did not auto-approve, only a message dialog is shown.
                        // The clock-in display and the stored clock-in fields are changed only in
                        // the auto-approve branch.
                        if (!jsonObject.getBoolean("isAutoApprove")) {
                            Spanned alertMessage = locationHelper.buildApprovalMessage(alertHelper.formatCalendarDate(calendar, timeParts[0].trim(), timeParts[1].trim()), jsonObject.getBoolean("isAutoApprove"));

                            dialogHelper.showMessageDialog(Boolean.FALSE, approvalTitle, approvalTitleString, alertMessage, ClockingRemarkDialog.TYPE_CLOCKING,
                                    new ClockingRemarkDialog.DismissCallback() {
                                        @Override
                                        public void onDismiss2() {
                                            if (approvalPending) {
                                                approvalPending = false;
                                                setLoadingVisible(false);
                                                // Both flags are written before switchScreen, so the
                                                // screen it switches to can already read them.
                                                preferences.edit().putBoolean("islocationrefresh", true).apply();
                                                preferences.edit().putBoolean("isphotochange", true).apply();
                                                MainActivity parentActivity = (MainActivity) getActivity();
                                                parentActivity.switchScreen(0, 0);
                                            }
                                        }
                                    });
                            cameraCancelled = false;

                        } else {

                            // Cleared before the remark dialog opens, so an attachment picked for
                            // an earlier clocking is not sent with this remark.
                            attachmentPath2 = "";

                            Spanned alertMessage = locationHelper.buildApprovalMessage(alertHelper.formatCalendarDate(calendar, timeParts[0].trim(), timeParts[1].trim()), jsonObject.getBoolean("isAutoApprove"));

                            dialogHelper.showClockingDialog(Boolean.FALSE, approvalTitle, approvalTitleString, alertMessage, ClockingRemarkDialog.TYPE_CLOCKING, approvalContainer,
                                    new ClockingRemarkDialog.ClockingCallback() {
                                        @Override
                                        public void onClosed() {
                                            if (approvalPending) {
                                                approvalPending = false;
                                                setLoadingVisible(false);
                                                preferences.edit().putBoolean("islocationrefresh", true).apply();
                                                preferences.edit().putBoolean("isphotochange", true).apply();
                                                MainActivity parentActivity = (MainActivity) getActivity();
                                                parentActivity.switchScreen(0, 0);
                                            }
                                        }

                                        @Override
                                        public void onAttachmentRemoved() {
                                            attachmentPath2 = "";
                                            dialogHelper.setAttachmentText(appPrefs.getString("attachment", getResources().getString(R.string.attachment)));
                                        }

                                        @Override
                                        public void onCcRecipientsRequested(ArrayList<SelectableItem> existingRecipients) {
                                            Intent intent = new Intent(context, SubContentActivity.class);
                                            intent.putExtra("parent", "clockingremark");
                                            intent.putExtra("lstToBeRemoved", existingRecipients);
                                            startActivity(intent);
                                            getActivity().overridePendingTransition(0, 0);
                                        }

                                        @Override
                                        public void onClockingSelected(JSONObject jsonObject, TextView clockingPhotoNo,
                                                                       LinearLayout selectPhotoLayout, LinearLayout selectVideoLayout,
                                                                       LinearLayout selectRecipientLayout, ClockingRecord clockingRecord, int selectedRemarkPos) {

                                            // Attach listeners to the uploads that are still running
                                            firstTransferUtility = S3Provider.getTransferUtility(context);
                                            // Only uploads not yet COMPLETED, FAILED or CANCELED
                                            // get a new listener; finished transfers are left as
                                            // they are.
                                            firstUploads = firstTransferUtility.getTransfersWithType(TransferType.UPLOAD);
                                            for (TransferObserver observer : firstUploads) {
                                                if (!TransferState.COMPLETED.equals(observer.getState()) &&
                                                        !TransferState.FAILED.equals(observer.getState()) &&
                                                        !TransferState.CANCELED.equals(observer.getState())) {
                                                    observer.setTransferListener(new FirstUploadListener());
                                                }
                                            }

                                            remarkTransfer = S3Provider.getTransferUtility(context);
                                            remarkUploads = remarkTransfer.getTransfersWithType(TransferType.UPLOAD);
                                            for (TransferObserver observer : remarkUploads) {
                                                if (!TransferState.COMPLETED.equals(observer.getState()) &&
                                                        !TransferState.FAILED.equals(observer.getState()) &&
                                                        !TransferState.CANCELED.equals(observer.getState())) {
                                                    observer.setTransferListener(new SecondUploadListener());
                                                }
                                            }

                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    setLoading(true);

                                                }
                                            });

                                            // An empty path means no attachment was picked, and
                                            // the remark is saved without attachment fields.
                                            if (!attachmentPath2.equalsIgnoreCase("")) {

                                                // The full-size file is uploaded first. The same
                                                // file is then decoded, scaled to the "maxsize"
                                                // preference (0 when unset), saved to a new Uri and
                                                // uploaded again as the resized copy.
                                                uploadRemarkAttachment(attachmentPath2);

                                                try {
                                                    FileInputStream fis = new FileInputStream(attachmentPath2);
                                                    attachmentBitmap = BitmapFactory.decodeStream(fis);
                                                    fis.close();
                                                    resizedAttachmentBitmap = scaleBitmap(attachmentBitmap, preferences.getInt("maxsize", 0));
                                                    attachmentUri = imageStore.saveBitmapToUri(context, resizedAttachmentBitmap);
                                                    // This local name shadows the field: it holds the
                                                    // path of the resized copy, while the field
                                                    // attachmentPath2 still holds the original path
                                                    // uploaded just above.
                                                    String attachmentPath2 = FilePathResolver.getPathFromUri(context, attachmentUri);
                                                    uploadRemarkAttachment2(attachmentPath2);
                                                    // The three attachment fields are read only after
                                                    // both upload calls have returned, so the JSON
                                                    // carries whatever those calls left in them.
                                                    jsonObject.put("Attachment", attachmentBase64);
                                                    jsonObject.put("AttachmentResized", attachmentResizedBase64);
                                                    jsonObject.put("AttachmentFileName", attachmentFileName);
                                                    saveClockingRemark(jsonObject.toString(), clockingPhotoNo, selectPhotoLayout, selectVideoLayout,
                                                            selectRecipientLayout, clockingRecord, selectedRemarkPos);
                                                } catch (Exception e) {
                                                    e.getLocalizedMessage();
                                                }
                                            } else {
                                                saveClockingRemark(jsonObject.toString(), clockingPhotoNo, selectPhotoLayout, selectVideoLayout,
                                                        selectRecipientLayout, clockingRecord, selectedRemarkPos);
                                            }
                                        }

                                        @Override
                                        public void onAttachmentClicked() {
                                            requestLocationPermission();
                                        }
                                    });
                            cameraCancelled = false;

                            // Only beacon (4) and NFC (2) get their own type label. Every other
                            // channel, Wi-Fi (5) included, is stored as "GPS", while the
                            // checkpoint name below does tell Wi-Fi apart.
                            String val;
                            if (checkInChannel == beaconClockType)
                                val = "Beacon";
                            else if (checkInChannel == nfcChannel)
                                val = "NFC";
                            else
                                val = "GPS";
                            String checkinTimeStr = jsonObject.getString("checkinTime");
                            Date date = null;
                            String checkInDate = "";
                            String checkInTime = "";
                            try {
                                // Seconds are dropped, so a time part of 13:05:42 is stored as
                                // "13:05". On a ParseException the date and time stay empty, and
                                // the empty strings are still written below.
                                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(checkinTimeStr);
                                checkInDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
                                checkInTime = new SimpleDateFormat("HH:mm").format(date);

                            } catch (ParseException e) {
                                e.getLocalizedMessage();
                            }
                            // A snapshot of this clocking is written, and the recipient and remark
                            // keys are reset to empty strings for the new record.
                            preferences.edit().putString("clockindate", checkInDate).apply();
                            preferences.edit().putString("clockintime", checkInTime).apply();
                            preferences.edit().putString("clockintype", val).apply();
                            // The literal text "null" is stored here, not a null value.
                            preferences.edit().putString("clockinterminaldesc", "null").apply();
                            preferences.edit().putString("clockinchecktype", String.valueOf(checkType)).apply();
                            preferences.edit().putString("clockinadminUID", "").apply();
                            preferences.edit().putString("mobileclockinoutid", jsonObject.getString("MobileClockInOutID")).apply();
                            preferences.edit().putString("recipient", "").apply();
                            preferences.edit().putString("receiveruid", "").apply();
                            preferences.edit().putString("clockingremark", "").apply();
                            preferences.edit().putString("clockingremarkcompanyname", "").apply();
                            preferences.edit().putString("clockingremarkcustomername", "").apply();
                            if (checkInChannel == beaconClockType) {
                                preferences.edit().putString("clockincpname", beaconCpName).apply();
                            } else if (checkInChannel == nfcChannel) {
                                preferences.edit().putString("clockincpname", nfcName).apply();
                            } else if (checkInChannel == channelWifi) {
                                preferences.edit().putString("clockincpname", checkpointName).apply();
                            } else {
                                preferences.edit().putString("clockincpname", "").apply();
                            }
                            // The key defaults to true when absent. It is set back to false at the
                            // end of this branch, so the next clocking carries no work code unless
                            // one is picked again.
                            boolean isWorkCodeSelected = preferences.getBoolean("workcodeselected", true);
                            if (isWorkCodeSelected) {
                                preferences.edit().putString("clockinworkcode", preferences.getString("workcodeid", "")).apply();
                                preferences.edit().putString("clockinremark", preferences.getString("workcoderemark", "")).apply();
                            } else {
                                preferences.edit().putString("clockinworkcode", "").apply();
                                preferences.edit().putString("clockinremark", "").apply();
                            }
                            // Update the clocking date and time layout
                            clockDateText.setText(alertHelper.getLongDate(checkInDate, "yyyy-MM-dd", true));
                            clockInTimeText.setVisibility(View.VISIBLE);

                            // The second part is "AM", "PM" or empty. When it is empty the AM/PM
                            // view is hidden. Any other value leaves the view showing its previous
                            // text.
                            String[] clockInTimeParts = alertHelper.formatTime(checkInTime, "HH:mm", false);
                            // Get the individual time components
                            String hourOfDay = clockInTimeParts[0].trim();
                            clockInTimeText.setText(hourOfDay);
                            if (!clockInTimeParts[1].isEmpty()) {
                                amPmText.setVisibility(View.VISIBLE);
                                if (clockInTimeParts[1].equalsIgnoreCase("AM"))
                                    amPmText.setText(amLabel);
                                else if (clockInTimeParts[1].equalsIgnoreCase("PM"))
                                    amPmText.setText(pmLabel);
                            } else
                                amPmText.setVisibility(View.GONE);

                            clockInIcon.setVisibility(View.VISIBLE);
                            if (checkInChannel == beaconClockType) {
                                clockInIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_beacon));
                            } else if (checkInChannel == nfcChannel) {
                                clockInIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_nfc));
                            } else if (checkInChannel == channelWifi) {
                                clockInIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_wifi));
                            } else {
                                clockInIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_mobile));
                            }

                            //set the clocking address text
                            workCodeText.setVisibility(View.VISIBLE);
                            String checkTypeLabel;
                            // checkType 1 to 5 map to their own labels; any other value, including
                            // the reset value 0, uses the default label.
                            if (checkType == 1)
                                checkTypeLabel = checkTypeLabel1;
                            else if (checkType == 2)
                                checkTypeLabel = checkTypeLabel2;
                            else if (checkType == 3)
                                checkTypeLabel = checkTypeLabel3;
                            else if (checkType == 4)
                                checkTypeLabel = checkTypeLabel4;
                            else if (checkType == 5)
                                checkTypeLabel = checkTypeLabel5;
                            else
                                checkTypeLabel = checkTypeLabelDefault;

                            checkTypeText.setText(checkTypeLabel);

                            // The text takes the form "code - remark", followed by the location on
                            // a new line, for example "A12 - Site visit\nMain Gate". With no work
                            // code, only the location is shown.
                            String workcode = "";
                            if (isWorkCodeSelected)
                                workcode = preferences.getString("workcodeid", "") + " - " + preferences.getString("workcoderemark", "");

                            if (workcode.isEmpty()) {
                                if (checkInChannel == beaconClockType)
                                    workcode = beaconCpName;
                                else if (checkInChannel == nfcChannel) {
                                    workcode = nfcName;
                                } else if (clockingItems.size() != 0 && isInArea) {
                                    // A type "1" item shows its name and a type "2" item shows the
                                    // address. Any other type adds no location text.
                                    if (clockingItems.get(nearestLocationIndex).type.equalsIgnoreCase("1"))
                                        workcode = clockingItems.get(nearestLocationIndex).name;
                                    else if (clockingItems.get(nearestLocationIndex).type.equalsIgnoreCase("2"))
                                        workcode = locationHelper.getAddressText(false);
                                } else
                                    workcode = locationHelper.getAddressText(false);
                            } else {
                                if (checkInChannel == beaconClockType)
                                    workcode += "\n" + beaconCpName;
                                else if (checkInChannel == nfcChannel) {
                                    workcode += "\n" + nfcName;
                                } else if (clockingItems.size() != 0 && isInArea) {
                                    if (clockingItems.get(nearestLocationIndex).type.equalsIgnoreCase("1"))
                                        workcode += "\n" + clockingItems.get(nearestLocationIndex).name;
                                    else if (clockingItems.get(nearestLocationIndex).type.equalsIgnoreCase("2"))
                                        workcode += "\n" + locationHelper.getAddressText(false);
                                } else
                                    workcode += "\n" + locationHelper.getAddressText(false);
                            }
                            workCodeText.setText(workcode);
                            // State is reset after an auto-approved clocking, so the next clocking
                            // starts with no check type, checkpoint or work-code selection.
                            checkType = 0;
                            defaultCheckpointId = "-1";
                            checkInEnabled = false;
                            preferences.edit().putBoolean("workcodeselected", false).apply();
                        }

                        //apply on refresh
                        preferences.edit().putInt("lastclockingposition", 3).apply();

                    } else {
                        // isSuccess false is passed on with an empty message, unlike onError,
                        // which passes the error code.
                        handleApiResponse("", "ApprovalV2/InsertOutOfAreaRequest");
                    }
                } catch (JSONException e) {
                    e.getLocalizedMessage();
                }

            }

            @Override
            public void onError(String errorCode) {
                // Error and cancel both hide the loading views and reset cameraCancelled. Only an
                // error is reported through handleApiResponse.
                setLoading(false);
                loadingOverlay.setVisibility(View.GONE);
                cameraCancelled = false;
                handleApiResponse(errorCode, "ApprovalV2/InsertOutOfAreaRequest");
            }

            @Override
            public void onCancel() {
                setLoading(false);
                loadingOverlay.setVisibility(View.GONE);
                cameraCancelled = false;
            }

        });
    }

    /**
     * Refreshing the location here only reloads the work codes.
     */
    private void refreshLocation() {
        loadWorkCodes();
    }

    /**
     * The checkpoint list goes to the scan screen as a JSON string. Request code 300 identifies
     * the result of this scan.
     */
    private void startBeaconScan(ArrayList<Checkpoint> timeBeaconList) {
        JsonHelper jsonHelper = new JsonHelper();
        String convertedBeaconList = jsonHelper.toJson(timeBeaconList);

        Intent intent = new Intent(context, BeaconScanActivity.class);
        intent.putExtra("timebeaconlist", convertedBeaconList);
        // With FLAG_ACTIVITY_CLEAR_TOP, an instance of the scan activity already in the task is
        // brought forward, and the activities above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 300);
    }

    /**
     * The same pattern as the beacon scan, with request code 500 for the NFC result.
     */
    private void startNfcScan(ArrayList<Checkpoint> nfcList) {
        JsonHelper jsonHelper = new JsonHelper();
        String convertedNfcList = jsonHelper.toJson(nfcList);

        Intent intent = new Intent(context, NfcScanActivity.class);
        intent.putExtra("nfclist", convertedNfcList);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 500);
    }

    /**
     * Starts a clocking. Both loading indicators are turned on first, then the clocking proceeds
     * without location or through a location refresh.
     */
    private void startClocking2() {

        setLoading(true);
        setLoadingVisible(true);

        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        boolean isLocationServicePermitted = true;
        if (androidx.core.content.a_2.a(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            isLocationServicePermitted = false;

        // Verification goes ahead without a position when the GPS provider is off, fine-location
        // permission is missing, or there is no current location and the "gpslocation" preference
        // is false.
        if (!isGpsProviderEnabled || !isLocationServicePermitted || (locationHelper.currentLocation == null && !preferences.getBoolean("gpslocation", true))) {

            hasLocationInit = true;
            googleMap.k(null);
            locationHelper.currentLocation = null;
            verifyAuthentication(defaultCheckpointId);

        } else {
            String currentLoc = String.valueOf(forceLocationRefresh);
            // A forced refresh takes the same path as a missing location: the current location is
            // set to null and verification uses defaultCheckpointId.
            if (forceLocationRefresh) {
                hasLocationInit = true;
                googleMap.k(null);
                locationHelper.currentLocation = null;
                verifyAuthentication(defaultCheckpointId);
            } else {
                // When locationReady is false, nothing further happens here and both loading
                // indicators stay on.
                if (locationReady) {
                    hasLocationInit = true;

                    // The flag is cleared before the refresh, so it reads false while
                    // refreshLocationState runs.
                    preferences.edit().putBoolean("islocationrefresh", false).apply();

                    refreshLocationState();
                }
            }
        }
    }

    // Shows or hides the loading indicator
    private void setLoading(boolean isLoading) {
        if (isLoading) {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
        } else {
            loadingIndicator.setVisibility(View.GONE);
            loadingIndicator.hide();
        }
    }

    /**
     * When GPS is off or fine-location permission is missing, the stored location is cleared, the
     * default address is shown and the row is dimmed to half opacity.
     */
    private void handleLocationUnavailable() {

        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isLocationServicePermitted = true;
        if (androidx.core.content.a_2.a(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            isLocationServicePermitted = false;
        }

        if (!isGpsProviderEnabled || !isLocationServicePermitted) { // GPS / location permission has been denied, reset to default
            locationHelper.clearLocation();
            locationTextView.setText(defaultAddress);
            currentLocationLayout.setAlpha(0.5f);
        } else {  // Location services is available, get the latest location

            // The map is set up again before the location state and GPS button are refreshed. When
            // locationReady is false, nothing changes.
            if (locationReady) {

                initMap();

                refreshLocationState();
                refreshGpsButton();

            }

        }
    }

    /**
     * getDefaultAdapter returns null on devices without Bluetooth, and that case counts as
     * disabled.
     */
    private boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled())
            return true;
        else
            return false;
    }
}
