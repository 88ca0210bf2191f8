package com.pelvedor.timetecandroid.fragment;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.security.keystore.UserNotAuthenticatedException;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import aws.TransferHelper;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.AttachmentPicker;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.LocationArea;
import com.pelvedor.timetecandroid.object.LocationService;
import com.pelvedor.timetecandroid.object.MediaUtils;
import com.pelvedor.timetecandroid.object.WorkingLocationLoader;
import com.wang.avi.AVLoadingIndicatorView;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import org.json.JSONException;
import org.json.JSONObject;

// This file holds part of the ClockingFragment2 class: check-in and check-out submission,
// photo upload, device credential checks and location handling. Members used here but
// declared in other parts of the class:
//   private void setLoadingVisible(boolean visible)
//   private void updateLocationButton()
//   private void resumeLocationCheck()
//   private void confirmDeviceCredential()
//   private void retryFailedRequest(String first, String second)
//   private void setLoadingVisible2(boolean visible)
//   private void uploadOriginalPhoto(String path)
//   private void uploadResizedPhoto(String path, String json)
//   private void submitClockIn(String json)
//   private void submitOutOfAreaClocking(String json)
public class ClockingFragment2 extends Fragment implements com.google.android.gms.maps.c_2.d_2, WorkingLocationLoader.LocationListCallback, AttachmentPicker.FileSelectionListener {

    private String userId,mobileId,username,companyUserId2,nfcAutoNo,nfcTypeId,nfcName,checkpointGroupAutoNo,checkpointTypeId,locationKey,currentAddress,beaconCpName;
    public int selectedIndex = -1;
    private FrameLayout loadingLayout;
    private FrameLayout progressLayout;
    private SharedPreferences prefs;
    private SharedPreferences settingsPrefs;
    private ClockingRemarkDialog dialogHelper;
    private AttachmentPicker permissionHelper;

    private boolean gpsPrompted = false;
    private String clockingPhotoName;
    private Bitmap currentBitmap;

    private boolean allowCheckIn = true;
    private boolean checkCamera = false;
    private String dialogTitle2,gpsDialogTitle,gpsMessage,confirmMessage,geolocationRequestFailText,locationDialogTitle;

    /**
     * These bytes are encrypted only to test whether the auth-bound key is usable; the result is
     * never kept.
     */
    private static final byte[] DEFAULT_KEY_BYTES = new byte[] { 1, 2, 3, 4, 5, 6 };
    /**
     * Static, so the busy state is shared by every instance of this fragment.
     */
    public static boolean cameraBusy = false;
    private boolean bleRequested = false;
    private boolean hasPendingWorkCode = false;
    private TransferUtility photoUploader;
    private List<TransferObserver> photoObservers;
    private KeyguardManager keyguardManager;
    private String confirmButtonText,bucketName,gpsProvider;
    private MediaUtils imageSaver;

    private ClockingHelper attendanceHelper;
    private LocalizedDateFormatter configStore;
    private AVLoadingIndicatorView loadingIndicator;
    private Context context;
    private Calendar calendar;
    private int clockingType = -1;
    private ImageView photoView;
    private String dialogMessage,cancelText;
    private com.google.android.gms.maps.c_2 googleMap;

    private boolean awaitingSettingsResult = false;



    private int checkInChannel;
    private boolean gpsWaiting = false;
    /**
     * Values compared against checkInChannel to pick the checkpoint fields sent with a clocking.
     */
    private int MODE_NORMAL=0, MODE_CHECKPOINT_AUTO=2, MODE_CHECKPOINT_MANUAL=4,MODE_SAVE=5;
    private int checkType = 0;



    private double currentLatitude = 0.0;
    private List<LocationArea> gpsLocations = new ArrayList<>();
    private int nearestZoneIndex = 0;
    private ServerConnector apiClient;
    private boolean isLoaded = false;
    private boolean gpsRequired = false;

    private boolean approvalMode = false;
    private String remarksText = "";
    private String md5Password;

    private View rootView;
    private Intent locationServiceIntent;
    private TextView addressView;
    private WorkingLocationLoader.LocationListCallback locationListCallback;

    /**
     * Attached to S3 uploads that have not reached a terminal state. Its callbacks change nothing
     * in this fragment.
     */
    private class PhotoTransferListener implements TransferListener {

        @Override
        public void onStateChanged(int id, TransferState state) {
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        }

        @Override
        public void onError(int id, Exception ex) {
            String errorMessage = "Error during upload: " + id;
        }
    }

    // Creates a key that can only be used within 5 seconds of the user unlocking the device.
    private void generateAuthKey() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The AndroidKeyStore must be loaded before use. It takes no input stream, hence null.
            keyStore.load(null);
            KeyGenerator keyGenerator = KeyGenerator
                    .getInstance("AES", "AndroidKeyStore");
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
                    "my_key", KeyProperties.PURPOSE_ENCRYPT
                    | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true).setUserAuthenticationValidityDurationSeconds(5)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // The key is created inside the keystore under the alias "my_key";
            // verifyKeyAuthentication looks it up by that same alias.
            keyGenerator.init(builder.build());
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | NoSuchProviderException
                | InvalidAlgorithmParameterException | KeyStoreException
                | CertificateException | IOException exc) {
            // Key-creation failures propagate as unchecked exceptions to the caller.
            throw new RuntimeException("Failed to create a symmetric key", exc);
        }
    }

    private void showLoading() {
        loadingIndicator.setVisibility(View.VISIBLE);
        // FLAG_NOT_TOUCHABLE blocks touch input for the whole window. hideLoading must run
        // afterwards or the screen stays unresponsive.
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void restartLocationService() {
        locationServiceIntent = new Intent(context,
                LocationService.class);
        // The class name string must match LocationService's fully qualified name, or a running
        // service is not found and a second start is issued.
        if (ClockingHelper
                .findRunningService(context,
                        "com.pelvedor.timetecandroid.object.LocationService") == null) {
            getActivity().startService(locationServiceIntent);
        } else {
            try {
                // Stopping before starting restarts an already-running service, so it picks up
                // current state.
                getActivity().stopService(locationServiceIntent);
                getActivity().startService(locationServiceIntent);
            } catch (Exception e) {
                // If the restart throws, the user is told. Confirming also clears the location
                // held by attendanceHelper.
                dialogHelper
                        .showConfirm(dialogTitle2, dialogMessage, ClockingRemarkDialog.TYPE_KEY,
                                new ClockingRemarkDialog.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        dialogHelper.dismiss();
                                        googleMap.k(null);
                                        attendanceHelper.clearLocation();
                                    }
                                });
            }
        }
    }

    private void submitCheckInOut(String workCode) {
        // Nothing is sent unless this flag is set. Every direct call path sets it first, and
        // verifyKeyAuthentication sets it only after the auth-bound key could encrypt, so a failed
        // or pending credential check leaves this method doing nothing.
        if (hasPendingWorkCode == true){
            if (!approvalMode){
                try{
                    // The address text "restart" is treated as a failed location lookup. Only the
                    // failure dialog is shown, and no request is built or sent.
                    if (attendanceHelper.getAddressText(false)
                            .equalsIgnoreCase("restart")
                    ) {
                        dialogHelper
                                .showConfirm(locationDialogTitle, geolocationRequestFailText,
                                        ClockingRemarkDialog.TYPE_KEY,
                                        new ClockingRemarkDialog.ConfirmCallback() {
                                            @Override
                                            public void onConfirm() {
                                                dialogHelper.dismiss();
                                            }
                                        });
                    } else {
                        // With no GPS zones loaded, the looked-up address is stored. Otherwise the
                        // nearest zone decides: display "1" stores the zone's own address, and "2"
                        // stores the looked-up one. Any other display value leaves the earlier
                        // stored address unchanged.
                        if (gpsLocations.size() == 0 || !isLoaded){
                            prefs.edit().putString("clockinaddress", attendanceHelper.getAddressText(false)).apply();
                        } else {
                            // nearestZoneIndex must be a valid index into gpsLocations whenever
                            // the list is non-empty.
                            if (gpsLocations.get(nearestZoneIndex).display.equalsIgnoreCase("1") ) {
                                prefs.edit().putString("clockinaddress", gpsLocations.get(nearestZoneIndex).address ).apply();
                            } else if (gpsLocations.get(nearestZoneIndex).display.equalsIgnoreCase("2")){
                                prefs.edit().putString("clockinaddress", attendanceHelper.getAddressText(false) ).apply();
                            }
                        }
                        if (workCode == "-1"){
                            workCode = "0";
                        }

                        if (attendanceHelper.currentLocation != null){
                            String location = String.valueOf(attendanceHelper.currentLocation.longitude) + "|"
                                    + String.valueOf(attendanceHelper.currentLocation.latitude);
                        }
                        String longitude = "";
                        String latitude = "";

                        if (attendanceHelper.currentLocation == null){
                            longitude = "";
                            latitude = "";
                        } else {
                            longitude = String.valueOf(attendanceHelper.currentLocation.longitude);
                            latitude = String.valueOf(attendanceHelper.currentLocation.latitude);
                        }

                        // The server time is reformatted from "yyyy-MM-dd hh:mm:ss" to the compact
                        // "yyyyMMddkkmmss" form used in the photo hashes. A missing preference
                        // parses "" and throws ParseException, which is caught at the end, so
                        // nothing is sent.
                        SimpleDateFormat dblTime = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        SimpleDateFormat displayFormat = new SimpleDateFormat("yyyyMMddkkmmss");
                        String companyId = prefs.getString("companyid","");
                        String datetime = displayFormat
                                .format(dblTime
                                        .parse(prefs
                                                .getString("currentserverdatetime",
                                                        ""))).toString();

                        // Photo names are built only when a photo was taken. Otherwise
                        // clockingPhotoName and gpsProvider keep whatever values the fields
                        // already hold.
                        if (gpsPrompted == true){
                            // The 10-character random salt makes two clockings within the same
                            // server second still get different names.
                            String salt = ClockingHelper.randomString(10);
                            String uuid = attendanceHelper
                                    .md5Hex(companyId + "-"
                                            + companyUserId2 + "-"
                                            + datetime + salt);
                            // Name of the full-size photo. For example, company "12" and user "34"
                            // give "12-34-" + hash + ".png".
                            gpsProvider = companyId + "-"
                                    + companyUserId2 + "-"
                                    + uuid + ".png";

                            // "-resized" goes into the hashed text, so the resized photo's hash,
                            // and therefore its name, differs from the original's.
                            String uuidResized = attendanceHelper
                                    .md5Hex(companyId + "-"
                                            + companyUserId2
                                            + "-" + datetime
                                            + "-resized" + salt);
                            clockingPhotoName = companyId + "-"
                                    + companyUserId2 + "-"
                                    + uuidResized
                                    + ".png";
                        }


                        JSONObject params = new JSONObject();
                        try {
                            params.put("Longitude", longitude);
                            params.put("Latitude", latitude);
                            params.put("UserId", userId);
                            params.put("MobileId", mobileId);
                            params.put("Username", username);
                            params.put("WorkCode", workCode);
                            params.put("MD5Password", md5Password);
                            params.put("CheckType", checkType);
                            // If either photo name field is still null, JSONObject.put removes the
                            // key, so the request carries no photo fields.
                            params.put("PhotoCheckInOut", clockingPhotoName);
                            params.put("OriginalPhotoCheckInOut", gpsProvider);
                            params.put("CheckInChannel", checkInChannel);

                            // selectedIndex defaults to -1. A value isPositive rejects is sent as
                            // an empty string rather than a number.
                            if (WorkingLocationLoader.isPositive(selectedIndex)){
                                params.put("WorkingLocationID", selectedIndex);
                            } else {
                                params.put("WorkingLocationID", "");
                            }
                            String workingLocationText = selectedIndex + "";

                            // The channel decides which checkpoint fields go out. Manual uses the
                            // beacon values, auto uses the NFC values, and MODE_SAVE sends only
                            // the WiFi checkpoint key. Names are URL-encoded as UTF-8 inside the
                            // JSON.
                            if( checkInChannel == MODE_CHECKPOINT_MANUAL){
                                params.put("CheckpointGroupAutoNo", checkpointGroupAutoNo);
                                params.put("CheckpointTypeId", checkpointTypeId);
                                params.put("CheckpointName", URLEncoder.encode(beaconCpName, "UTF-8"));
                            } else if (checkInChannel == MODE_CHECKPOINT_AUTO){
                                params.put("CheckpointGroupAutoNo", nfcAutoNo);
                                params.put("CheckpointTypeId", nfcTypeId);
                                params.put("CheckpointName", URLEncoder.encode(nfcName,"UTF-8"));
                            } else if (checkInChannel == MODE_SAVE){
                                params.put("WifiCheckpointAutoNo", locationKey);
                            }

                            if (checkInChannel == MODE_NORMAL) {
                                // Zone fields are sent only on the normal channel, and only when
                                // zones are loaded or GPS is required with a group other than "0".
                                // An empty zone list sends none.
                                if ((gpsRequired && !prefs.getString("GPSlocationgroupAutoNo","").equalsIgnoreCase("0")) || isLoaded) {
                                    if (gpsLocations.size() != 0){
                                        params.put("GpsLocationGroupAutoNo",gpsLocations.get(nearestZoneIndex).groupAutoNo);
                                        params.put("GpsLocationListAutoNo", gpsLocations.get(nearestZoneIndex).listAutoNo);
                                        params.put("GpsLocationListDisplay", gpsLocations.get(nearestZoneIndex).display);
                                    }
                                }
                            }

                            // Address is sent only with a known location; getAddressText(true) is
                            // requested here, while the stored address above uses false.
                            if (attendanceHelper.currentLocation != null){
                                params.put("Address", attendanceHelper.getAddressText(true));
                            }

                            // Temperature comes from currentLatitude. A value of 0 is never sent.
                            if (prefs.getBoolean("isTemperatureEnabled", false)) {
                                if (currentLatitude != 0) {
                                    params.put("Temperature", String.valueOf(currentLatitude));
                                }
                            }

                        } catch (JSONException jsonError) {
                            jsonError.getLocalizedMessage();
                        }


                        String jsonString = params.toString();
                        // The loading state and cameraBusy are set before branching, so they apply
                        // to the offline, upload and direct-submit paths alike.
                        setLoadingVisible(true);
                        cameraBusy = true;
                        if (gpsPrompted == true) {
                            // When offline, no photo is saved or uploaded; the request goes to
                            // retryFailedRequest under the endpoint name.
                            if (!attendanceHelper.isNetworkConnected(getActivity())) {
                                retryFailedRequest("", "UserV2/checkInOut");
                            } else {

                                Bitmap resizedBitmap = imageSaver.scaleBitmap(
                                        currentBitmap,
                                        prefs.getInt("maxsize",
                                                0));

                                // Both the full-size and the resized bitmap are written out so
                                // that each has a file path to upload.
                                Uri uri = imageSaver.saveBitmapToUri(context,
                                        currentBitmap);
                                Uri uri2 = imageSaver.saveBitmapToUri(context,
                                        resizedBitmap);
                                String path = "";
                                String path2 = "";

                                TransferUtility transferUtility = TransferHelper
                                        .getTransferUtility(context);
                                photoUploader = transferUtility;
                                photoObservers = transferUtility.getTransfersWithType(TransferType.UPLOAD);
                                TransferObserver observer;

                                // Attach a listener to every upload that is still running
                                for (int i = 0; i < photoObservers.size(); i++) {
                                    observer = photoObservers.get(i);
                                    if (TransferState.COMPLETED.equals(observer
                                            .getState())
                                            || TransferState.FAILED.equals(observer
                                            .getState())
                                            || TransferState.CANCELED
                                            .equals(observer.getState())) {

                                    } else {
                                        observer.setTransferListener(
                                                new PhotoTransferListener());

                                    }
                                }

                                // The original is uploaded first. The request JSON travels with
                                // the resized photo's upload rather than being sent from here. If
                                // a path cannot be resolved, the later uploads and the
                                // isphotochange flag are skipped.
                                try {
                                    path = imageSaver.getFilePathFromUri(context, uri);
                                    uploadOriginalPhoto(path);
                                    path2 = imageSaver.getFilePathFromUri(context,
                                            uri2);
                                    uploadResizedPhoto(path2, jsonString);
                                    prefs.edit().putBoolean("isphotochange", true).apply();
                                } catch (URISyntaxException e) {

                                }
                            }


                        } else {
                            // Without a photo, a set checkCamera stops the submission: the user
                            // sees a confirm dialog and the main screen is refreshed instead.
                            if (checkCamera == true) {
                                dialogHelper = new ClockingRemarkDialog(getActivity());
                                dialogHelper.showConfirm(dialogTitle2, confirmMessage, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        dialogHelper.dismiss();
                                        apiClient.refreshMainScreen();
                                    }
                                });
                            } else {
                                submitClockIn(jsonString);
                            }

                        }
                    }
                } catch (UnsupportedEncodingException ex) {
                    ex.getMessage();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } else {
                try{
                    String addressText = attendanceHelper.getAddressText(false);

                    if (addressText.equalsIgnoreCase("restart")) {
                        dialogHelper
                                .showConfirm(locationDialogTitle, geolocationRequestFailText,
                                        ClockingRemarkDialog.TYPE_KEY,
                                        new ClockingRemarkDialog.ConfirmCallback() {
                                            @Override
                                            public void onConfirm() {
                                                dialogHelper.dismiss();
                                            }
                                        });
                    } else if (!prefs.getString("GPSlocationgroupAutoNo", "").equals("0")
                            && attendanceHelper.currentLocation == null) {
                        dialogHelper.showGpsPromptDialog(gpsDialogTitle, gpsMessage,
                                ClockingRemarkDialog.TYPE_MARKER,
                                new ClockingRemarkDialog.ChoiceListener() {
                                    @Override
                                    public void onPositive() {
                                        dialogHelper.dismiss();
                                        // updateLocationStatus re-registers the map callback only
                                        // while this flag is false. Opening settings therefore
                                        // keeps it false, and cancelling sets it true.
                                        awaitingSettingsResult = false;
                                        startActivityForResult(
                                                new Intent(
                                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                                0);
                                    }

                                    @Override
                                    public void onCancel2() {
                                        dialogHelper.dismiss();
                                        awaitingSettingsResult = true;
                                        updateLocationButton();
                                        resumeLocationCheck();
                                    }
                                });
                        // Nothing was sent, so every loading indicator is cleared and cameraBusy
                        // reset here.
                        setLoadingVisible2(false);

                        setLoadingVisible(false);
                        loadingLayout.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.GONE);
                        cameraBusy = false;
                    } else {
                        if (gpsLocations.size() == 0 || !isLoaded){
                            prefs.edit().putString("clockinaddress", addressText).apply();
                        } else {
                            if (gpsLocations.get(nearestZoneIndex).display.equalsIgnoreCase("1") ) {
                                prefs.edit().putString("clockinaddress", gpsLocations.get(nearestZoneIndex).address ).apply();
                            } else if (gpsLocations.get(nearestZoneIndex).display.equalsIgnoreCase("2")){
                                prefs.edit().putString("clockinaddress", addressText ).apply();
                            }
                        }
                        if (workCode == "-1"){
                            workCode = "0";
                        }
                        final String location = prefs.getString("GPSlocationgroupAutoNo","") + " | " + isLoaded;

                        SimpleDateFormat dblTime = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        SimpleDateFormat displayFormat = new SimpleDateFormat("yyyyMMddkkmmss");
                        String companyId = prefs.getString("companyid","");
                        String datetime = displayFormat
                                .format(dblTime
                                        .parse(prefs
                                                .getString("currentserverdatetime",
                                                        ""))).toString();

                        if (gpsPrompted == true){
                            String salt = ClockingHelper.randomString(10);
                            String uuid = attendanceHelper
                                    .md5Hex(companyId + "-"
                                            + companyUserId2 + "-"
                                            + datetime + salt);
                            gpsProvider = companyId + "-"
                                    + companyUserId2 + "-"
                                    + uuid + ".png";

                            String uuidResized = attendanceHelper
                                    .md5Hex(companyId + "-"
                                            + companyUserId2
                                            + "-" + datetime
                                            + "-resized" + salt);
                            clockingPhotoName = companyId + "-"
                                    + companyUserId2 + "-"
                                    + uuidResized + ".png";
                        }

                        JSONObject params = new JSONObject();
                        try {
                            // Coordinates are put as numbers here, while the normal branch sends
                            // them as strings.
                            params.put("Longitude", attendanceHelper.currentLocation.longitude);
                            params.put("Latitude", attendanceHelper.currentLocation.latitude);
                            params.put("UserId", userId);
                            params.put("MobileId", mobileId);
                            params.put("Username", username);
                            params.put("WorkCode", workCode);
                            params.put("OnOff", 0);
                            params.put("MD5Password", md5Password);
                            params.put("CheckInOutChannel", checkInChannel);
                            params.put("CheckType", checkType);

                            // The out-of-area request takes the working location from the stored
                            // preference, not from selectedIndex.
                            if (WorkingLocationLoader.isPositive(prefs
                                    .getInt("workinglocationautono", -1))) {
                                params.put("WorkingLocationID", prefs
                                        .getInt("workinglocationautono", -1));
                            } else {
                                params.put("WorkingLocationID", "");
                            }

                            String workingLocationText = selectedIndex + "";

                            // Reason, company and customer are trimmed and then URL-encoded.
                            // Missing preferences become empty strings.
                            params.put("Reason", URLEncoder.encode(prefs
                                    .getString("outofarearequestreason", "").trim(), "UTF-8"));
                            params.put("ClockingRemarkCompanyName", URLEncoder.encode(prefs
                                    .getString("outofarearequestcompany", "").trim(), "UTF-8"));
                            params.put("ClockingRemarkCustomerName", URLEncoder.encode(prefs
                                    .getString("outofarearequestcustomer", "").trim(), "UTF-8"));
                            params.put("ApprovalSettingAutoNo", prefs
                                    .getString("outofareasettingautono", ""));
                            params.put("PhotoCheckInOut", clockingPhotoName);
                            params.put("OriginalPhotoCheckInOut", gpsProvider);

                            if (prefs.getBoolean("isTemperatureEnabled", false)) {
                                if (currentLatitude != 0) {
                                    params.put("Temperature", String.valueOf(currentLatitude));
                                }
                            }

                        } catch (JSONException jsonError) {
                            jsonError.getLocalizedMessage();
                        }


                        String jsonString = params.toString();
                        setLoadingVisible(true);
                        cameraBusy = true;
                        if (gpsPrompted == true) {
                            if (!attendanceHelper.isNetworkConnected(getActivity())) {
                                // The offline retry for approval mode names the out-of-area
                                // endpoint instead of the check-in one.
                                retryFailedRequest("", "ApprovalV2/InsertOutOfAreaRequest");
                            } else {

                                Bitmap resizedBitmap = imageSaver.scaleBitmap(
                                        currentBitmap,
                                        prefs.getInt("maxsize",
                                                0));

                                Uri uri = imageSaver.saveBitmapToUri(context,
                                        currentBitmap);
                                Uri uri2 = imageSaver.saveBitmapToUri(context,
                                        resizedBitmap);
                                String path = "";
                                String path2 = "";

                                TransferUtility transferUtility = TransferHelper
                                        .getTransferUtility(context);
                                photoUploader = transferUtility;
                                photoObservers = transferUtility.getTransfersWithType(TransferType.UPLOAD);
                                TransferObserver observer;

                                // Attach a listener to every upload that is still running
                                for (int i = 0; i < photoObservers.size(); i++) {
                                    observer = photoObservers.get(i);
                                    if (TransferState.COMPLETED.equals(observer
                                            .getState())
                                            || TransferState.FAILED.equals(observer
                                            .getState())
                                            || TransferState.CANCELED
                                            .equals(observer.getState())) {

                                    } else {
                                        observer.setTransferListener(
                                                new PhotoTransferListener());

                                    }
                                }

                                try {
                                    path = imageSaver.getFilePathFromUri(context, uri);
                                    uploadOriginalPhoto(path);
                                    path2 = imageSaver.getFilePathFromUri(context,
                                            uri2);
                                    uploadResizedPhoto(path2, jsonString);
                                    prefs.edit().putBoolean("isphotochange", true).apply();
                                } catch (URISyntaxException e) {

                                }
                            }


                        } else {
                            // With checkCamera set and no photo, the request is again replaced by
                            // a dialog and a main-screen refresh.
                            if (checkCamera == true) {
                                dialogHelper = new ClockingRemarkDialog(getActivity());
                                dialogHelper.showConfirm(dialogTitle2, confirmMessage, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        dialogHelper.dismiss();
                                        apiClient.refreshMainScreen();
                                    }
                                });
                            } else {
                                submitOutOfAreaClocking(jsonString);
                            }

                        }
                    }

                } catch (UnsupportedEncodingException ex) {
                    ex.getMessage();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }


    }

    // Encrypting with the authentication-bound key only works if the user unlocked the device recently.
    private boolean verifyKeyAuthentication() {
        try {
            KeyStore globalKeyStore;
            globalKeyStore = KeyStore.getInstance("AndroidKeyStore");
            globalKeyStore.load(null);

            SecretKey verificationKey = (SecretKey) globalKeyStore.getKey("my_key", null);
            Cipher verificationCipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);

            // init and doFinal fail with UserNotAuthenticatedException when the device was not
            // unlocked within the 5-second window set in generateAuthKey. The encrypted output is
            // discarded; only whether encryption succeeds matters.
            verificationCipher.init(Cipher.ENCRYPT_MODE, verificationKey);
            verificationCipher.doFinal(DEFAULT_KEY_BYTES);
            hasPendingWorkCode = true;
            return true;
        } catch (UserNotAuthenticatedException ex) {
            hasPendingWorkCode = false;
            confirmDeviceCredential();
            return false;
        } catch (KeyPermanentlyInvalidatedException keyError) {
            return false;
        } catch (BadPaddingException | IllegalBlockSizeException
                | KeyStoreException | CertificateException | UnrecoverableKeyException
                | IOException | NoSuchPaddingException | NoSuchAlgorithmException
                | InvalidKeyException exc) {
            // Any other keystore or cipher failure propagates as an unchecked exception.
            throw new RuntimeException(exc);
        }
    }

    private void hideLoading() {
        loadingIndicator.setVisibility(View.GONE);
        // This clears the touch block set by showLoading.
        getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * @return dialog content with the lines after the subtitle shown smaller and in blue
     */
    private SpannableString buildColoredMessage(String title, String subtitle, String remarks, String footer) {
        SpannableString header = new SpannableString(
                title + "\n\n" + subtitle + "\n" + remarks + "\n" + footer);

        String headerText = title + "\n\n" + subtitle;
        title.length();

        // The span starts one character after the subtitle, skipping its "\n", so only the remarks
        // and footer turn blue and smaller. For example, title "A" and subtitle "B" give
        // headerText "A\n\nB" of length 4, so the span starts at 5, the first remarks character.
        header.setSpan(
                new ForegroundColorSpan(getActivity().getResources()
                        .getColor(R.color.clickable_blue)),
                headerText.length() + 1, header.length(), 0);
        header.setSpan(new RelativeSizeSpan(0.9f),
                headerText.length() + 1, header.length(), 0);

        return header;
    }

    private void checkAuthenticationAndSubmit(String workCode) {
        bucketName = workCode;
        // Below Lollipop there is no keyguard check and the clocking is submitted at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // "keyguard" is the value of Context.KEYGUARD_SERVICE.
            keyguardManager = (KeyguardManager) getContext().getSystemService(
                    "keyguard");
            if (!keyguardManager.isKeyguardSecure()) {
                // submitCheckInOut ignores calls unless hasPendingWorkCode is true, so it is set
                // before every direct submission.
                hasPendingWorkCode = true;
                submitCheckInOut(bucketName);
            } else {
                // A missing preference defaults to "true", so the credential check stays on unless
                // the value was stored as something else.
                if (prefs.getString("authentication", "true")
                        .equalsIgnoreCase("true")) {
                    // While a check is already pending, no new key or prompt is started and
                    // nothing is submitted from this call.
                    if (hasPendingWorkCode == false) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Generating under the same alias replaces the previous "my_key". Each
                            // attempt therefore starts a fresh 5-second authentication window.
                            generateAuthKey();
                            // On success this only sets hasPendingWorkCode; the submission itself
                            // is not triggered here.
                            verifyKeyAuthentication();
                        } else {
                            confirmDeviceCredential();
                        }
                    }
                } else {
                    hasPendingWorkCode = true;
                    submitCheckInOut(bucketName);
                }
            }
        } else {
            hasPendingWorkCode = true;
            submitCheckInOut(workCode);
        }
    }

    private void updateLocationStatus() {

        allowCheckIn = true;

        // The map callback is registered only when no cancelled location-settings prompt is
        // pending.
        if (awaitingSettingsResult == false) {
            googleMap.k(this);
        }

        addressView.setText(attendanceHelper.getAddressText(false));

        if (Build.VERSION.SDK_INT >= 23) {
            // From API 23, location permission is granted at runtime, so gpsWaiting follows the
            // current grant. Below that, the permission is granted at install time.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                gpsWaiting = false;
            } else {
                gpsWaiting = true;
            }
        } else {
            gpsWaiting = true;
        }
    }
}
