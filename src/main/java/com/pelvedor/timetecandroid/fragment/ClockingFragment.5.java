package com.pelvedor.timetecandroid.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.AttachmentPicker;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.Checkpoint;
import com.pelvedor.timetecandroid.object.WorkingLocationLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClockingFragment extends Fragment implements com.google.android.gms.maps.c_2.d_2,
        WorkingLocationLoader.LocationListCallback,
        AttachmentPicker.FileSelectionListener {

    // ---- Request codes ----
    private static final int BLUETOOTH_SETTINGS_REQUEST = 400;

    // ---- Global flags ----
    public static boolean gpsRequired = false;
    public static boolean cameraCancelled = false;
    public int workingLocationId = -1;
    private boolean arabicLayout = false;

    // ---- GPS/Location state ----
    private boolean clockingEnabled = true;
    private boolean isLocationRequired = true;
    private boolean forceLocationRefresh = false;
    private boolean hasLocationInit = false;
    private boolean isWifiCheckpointMatched = false;
    private int maxRetries = 2;
    private ClockingHelper locationHelper;
    private com.google.android.gms.maps.c_2 googleMap;
    private WorkingLocationLoader.LocationListCallback locationListCallback;

    // ---- Temperature ----
    private double temperature = 0.0;
    private String defaultCheckpointId = "-1";

    // ---- Photo upload ----
    private TransferUtility attachmentTransfer;
    private List<TransferObserver> attachmentUploads;
    private TransferUtility photoTransfer;
    private List<TransferObserver> clockingUploads;

    // ---- Attachment ----
    private String attachmentStoredName;
    private String attachmentStoredNames = "";
    private String attachmentFileNames = "";
    private String attachmentBase64 = "";

    // ---- API client & dialog ----
    private ServerConnector apiClient;
    private ClockingRemarkDialog dialogHelper;

    // ---- Session ----
    private String username;
    private String md5Password;
    private String companyUserId;
    private String companyUserId2;
    private String fullName;
    private String photoUrl;
    private String photoFileName;
    private String originalPhotoFileName;
    private String permissionName;

    // ---- SharedPreferences ----
    private SharedPreferences preferences;
    private SharedPreferences appPrefs;

    // ---- UI ----
    private Context context;
    private RelativeLayout approvalContainer;
    private FrameLayout clockFrame;
    private FrameLayout loadingOverlay;
    private Button checkInButton;
    private TextView nameView;
    private TextView alternateNameView;
    private TextView fullNameView;
    private TextView alternateFullNameView;
    private ImageView photoView;
    private ImageView alternatePhotoView;
    private ImageView statusIcon;
    private ImageView refreshIcon;
    private ProgressBar progressBar;
    private Vibrator vibrator;
    private Handler handler;
    private Runnable timerRunnable;
    private Calendar calendar;
    private int selectedIndex;

    // ---- Texts ----
    private String primaryValue;
    private String secondaryValue;
    private String statusValue;
    private String clockingText;
    private String dialogTitle;
    private String locationDialogTitle;
    private String geolocationRequestMessage;
    private String geolocationRejectMessage;
    private String bluetoothDialogTitle;
    private String bluetoothDisabledMessage;
    private String checkpointGroupCode;
    private String beaconNotAssignedMessage;
    private String bodyTemperatureMessage;

    // ---- Checkpoint data ----
    private String checkpointAutoNo;
    private String checkpointName;
    private ArrayList<Checkpoint> checkpointGroups;
    private String autoGroupCode;
    private String wifiSsid;
    private String wifiBssid;

    private boolean canRequestLocation = true;
    private boolean locationReady = false;
    private boolean autoClockDone = false;

    private class AttachmentUploadListener implements TransferListener {
        @Override
        public void onError(int id, Exception ex) {
            String message = "Error during upload: " + id;
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {}

        @Override
        public void onStateChanged(int id, TransferState state) {}
    }

    // ---- Loading UI helpers ----

    private void setLoadingVisible(boolean visible) {
        if (visible) {
            approvalContainer.setVisibility(View.VISIBLE);
        } else {
            approvalContainer.setVisibility(View.GONE);
        }
    }

    // ---- GPS setting check ----

    private Boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT >= 19) {
            int mode = 0;
            try {
                mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.getLocalizedMessage();
            }
            return mode != 0 && mode == 1;
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders) && locationProviders.equalsIgnoreCase("gps");
        }
    }

    // ---- Location settings check ----

    private boolean checkLocationSettings() {
        String.valueOf(clockingEnabled);
        if (clockingEnabled) {
            clockingEnabled = false;
            if (preferences.getString("location", "false").equalsIgnoreCase("false")) {
                isLocationRequired = false;
                checkGpsStatus();

                if (preferences.getBoolean("isgpsenabled", false)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                dialogHelper.showActionDialog(locationDialogTitle, geolocationRequestMessage, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        dialogHelper.dismiss();
                        isLocationRequired = false;
                        forceLocationRefresh = false;
                        refreshGpsButton();
                        checkGpsStatus();
                    }

                    @Override
                    public void onNegative() {
                        dialogHelper.dismiss();
                        dialogHelper.showInputDialog(locationDialogTitle, geolocationRejectMessage, ClockingRemarkDialog.TYPE_LOCATION_OFF, new ClockingRemarkDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                dialogHelper.dismiss();
                                isLocationRequired = false;
                                forceLocationRefresh = true;
                                refreshGpsButton();
                            }
                        });
                        locationHelper.clearLocation();
                    }
                });
            }
        } else {
            isLocationRequired = false;
            refreshGpsButton();
            return true;
        }
        return false;
    }

    // ---- Bluetooth / permission checks ----

    private void checkScanPermission(final ArrayList<Checkpoint> groups) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (androidx.core.content.a_2.a(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                if (!isBluetoothEnabled()) {
                    String message = bluetoothDisabledMessage + ".";
                    dialogHelper.showActionDialog(bluetoothDialogTitle,
                            message,
                            ClockingRemarkDialog.TYPE_BLUETOOTH,
                            new ClockingRemarkDialog.ChoiceListener() {
                                @Override
                                public void onPositive() {
                                    dialogHelper.dismiss();
                                    Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                                    startActivityForResult(intent, BLUETOOTH_SETTINGS_REQUEST);
                                }

                                @Override
                                public void onNegative() {
                                    dialogHelper.dismiss();
                                }
                            });
                } else {
                    startBeaconScan(groups);
                }
            }
        } else if (!isBluetoothEnabled()) {
            String message = bluetoothDisabledMessage + ".";
            dialogHelper.showActionDialog(bluetoothDialogTitle,
                    message,
                    ClockingRemarkDialog.TYPE_BLUETOOTH,
                    new ClockingRemarkDialog.ChoiceListener() {
                        @Override
                        public void onPositive() {
                            dialogHelper.dismiss();
                            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                            startActivityForResult(intent, BLUETOOTH_SETTINGS_REQUEST);
                        }

                        @Override
                        public void onNegative() {
                            dialogHelper.dismiss();
                        }
                    });
        } else {
            startBeaconScan(groups);
        }
    }

    /**
     * GetCheckpointGroup network call.
     */
    private void fetchCheckpointGroups() {
        if (!autoGroupCode.equalsIgnoreCase("2")) {
            setLoading(true);
        }
        JSONObject requestJson = new JSONObject();

        try {
            requestJson.put("Username", username);
            requestJson.put("MD5Password", md5Password);
            requestJson.put("CompanyId", preferences.getString("companyid", ""));
            requestJson.put("CheckpointGroupAutoNo", preferences.getString("checkpointgroupautono", ""));
            String requestData = requestJson.toString();

            apiClient.sendRequest(requestData, "ClockingV2/Checkpoint/GetCheckpointGroup", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    setLoading(false);
                    checkpointGroups = new ArrayList<>();

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Checkpointgroupdetail");

                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject checkData = jsonArray.getJSONObject(i);

                                if (!checkData.getString("TypeID").equalsIgnoreCase("null")
                                        && !checkData.getString("TypeID").isEmpty()) {
                                    if (!checkData.getString("cpgEnable").equalsIgnoreCase("0")) {
                                        if (!checkData.getString("cpEnable").equalsIgnoreCase("0")) {
                                            if (checkData.getString("Type").equalsIgnoreCase(autoGroupCode)) {
                                                Checkpoint checkpoint = new Checkpoint();
                                                checkpoint.autoNo = checkData.getString("Auto_No");
                                                checkpoint.name = checkData.getString("Name");
                                                checkpoint.typeId = checkData.getString("TypeID").toLowerCase();
                                                checkpoint.majorValue = checkData.getString("MajorValue");
                                                checkpoint.minorValue = checkData.getString("MinorValue");

                                                if (!preferences.getBoolean("isAllWorkingLocationOff", false)) {
                                                    checkpoint.workingLocationId = checkData.optInt("working_location_id", -1);
                                                }

                                                checkpointGroups.add(checkpoint);
                                            }
                                        }
                                    }
                                }
                            }

                            if (checkpointGroups.size() > 0) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setLoading(false);
                                    }
                                });

                                if (autoGroupCode.equalsIgnoreCase("2")) {
                                    checkScanPermission(checkpointGroups);
                                } else if (autoGroupCode.equalsIgnoreCase("1")) {
                                    showCheckpointGroups(checkpointGroups);
                                }
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setLoading(false);
                                        String message = "";
                                        if (autoGroupCode.equalsIgnoreCase("1")) {
                                            message = checkpointGroupCode;
                                        } else if (autoGroupCode.equalsIgnoreCase("2")) {
                                            message = beaconNotAssignedMessage;
                                        }
                                        dialogHelper.showInputDialog(dialogTitle, message, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                                            @Override
                                            public void onConfirm() {
                                                dialogHelper.dismiss();
                                            }
                                        });
                                    }
                                });
                            }
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setLoading(false);
                                    String message = "";
                                    if (autoGroupCode.equalsIgnoreCase("1")) {
                                        message = checkpointGroupCode;
                                    } else if (autoGroupCode.equalsIgnoreCase("2")) {
                                        message = beaconNotAssignedMessage;
                                    }
                                    dialogHelper.showInputDialog(dialogTitle, message, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            dialogHelper.dismiss();
                                        }
                                    });
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.getMessage();
                    }
                }

                @Override
                public void onCancel() {
                    setLoading(false);
                }

                @Override
                public void onError(String message) {
                    setLoading(false);
                    handleApiResponse(message, "ClockingV2/Checkpoint/GetCheckpointGroup");
                }
            });

        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    private void showCheckpointGroups(ArrayList<Checkpoint> groups) {
        startNfcScan(groups);
    }


    // ---- Wi-Fi checkpoint fetch ----

    /**
     * GetWifiCheckpoint network call.
     */
    private void fetchWifiCheckpoint() {
        cameraCancelled = true;
        checkInButton.setClickable(true);
        checkInButton.setEnabled(true);
        JSONObject requestJson = new JSONObject();

        try {
            requestJson.put("Username", username);
            requestJson.put("MD5Password", md5Password);
            requestJson.put("CompanyId", preferences.getString("companyid", ""));
            requestJson.put("RetrieveType", "1");
            String requestData = requestJson.toString();

            apiClient.sendRequest(requestData, "ClockingV2/WifiClocking/GetWifiCheckpoint", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    setLoading(false);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Checkpointdetail");

                        if (jsonArray.length() > 0) {
                            boolean isLastItem = false;
                            boolean matched = false;

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject checkData = jsonArray.getJSONObject(i);
                                if (i == jsonArray.length() - 1) {
                                    isLastItem = true;
                                }

                                if (wifiBssid.equals(checkData.getString("mac_address"))) {
                                    if (!autoClockDone) {
                                        checkpointAutoNo = checkData.getString("auto_no");
                                        checkpointName = checkData.getString("name");
                                        if (!preferences.getBoolean("isAllWorkingLocationOff", false)) {
                                            workingLocationId = checkData.optInt("working_location_id", -1);
                                        }
                                        isWifiCheckpointMatched = true;
                                        resetClockButton();
                                        checkTemperatureThenLoad();
                                    } else {
                                        autoClockDone = false;
                                        checkInButton.setClickable(false);
                                        checkInButton.setEnabled(false);
                                        cameraCancelled = false;
                                    }
                                    matched = true;
                                } else if (isLastItem && !matched) {
                                    String message = appPrefs.getString("msg_clockingwifinotassigned", getResources().getString(R.string.msg_clockingwifinotassigned));
                                    String currentSsid = appPrefs.getString("currentlyconnectedto", getResources().getString(R.string.currentlyconnectedto));
                                    String ssid = wifiSsid.replace("\"", "");
                                    String mac = wifiBssid;
                                    String title = appPrefs.getString("wificlockingfailed", getResources().getString(R.string.wificlockingfailed));

                                    SpannableString spannedText = buildStyledText(message, currentSsid, ssid, mac);

                                    dialogHelper.showSpannedDialog(title, spannedText, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            dialogHelper.dismiss();
                                        }
                                    });

                                    setLoading(false);
                                    clockFrame.setVisibility(View.GONE);
                                    cameraCancelled = false;
                                    break;
                                }
                            }
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setLoading(false);
                                    dialogHelper.showInputDialog(dialogTitle, appPrefs.getString("wificheckpointnotassigned", getResources().getString(R.string.wificheckpointnotassigned)), ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            dialogHelper.dismiss();
                                        }
                                    });
                                    setLoading(false);
                                    clockFrame.setVisibility(View.GONE);
                                    cameraCancelled = false;
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.getMessage();
                    }
                }

                @Override
                public void onCancel() {
                    setLoading(false);
                }

                @Override
                public void onError(String message) {
                    setLoading(false);
                    handleApiResponse(message, "ClockingV2/WifiClocking/GetWifiCheckpoint");
                }
            });

        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    // ---- Profile load ----

    private void loadUserProfile() {
        companyUserId2 = preferences.getString("companyuserid", "");
        fullName = preferences.getString("fullname", "");
        photoUrl = preferences.getString("photourl", "");

        if (arabicLayout) {
            alternateNameView.setText(clockingText);
            alternateFullNameView.setText(fullName);
        } else {
            nameView.setText(clockingText);
            fullNameView.setText(fullName);
        }

        photoFileName = "";
        originalPhotoFileName = "";

        if (arabicLayout) {
            alternatePhotoView.setImageDrawable(context.getResources().getDrawable(R.drawable.default_nophoto));
        } else {
            photoView.setImageDrawable(context.getResources().getDrawable(R.drawable.default_nophoto));
        }

        if (!preferences.getString("camera", "true").equalsIgnoreCase("true")) {
            this.checkCameraPermission();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.permissionName = Manifest.permission.CAMERA;
            this.requestLocationPermission(this.permissionName);
        } else {
            this.checkCameraPermission();
        }
    }

    // ---- Clocking start ----

    private void startClocking() {
        setLoading(true);
        hasLocationInit = true;
        googleMap.k(null);
        locationHelper.currentLocation = null;
        verifyAuthentication(defaultCheckpointId);
    }

    // ---- Photo upload ----

    /**
     * Uploads clocking photo to storage. No API call, pure SDK transfer.
     */
    private void uploadClockingPhoto(String filePath) {
        if (filePath == null) return;

        File photoFile = new File(filePath);
        String photoUrl = "http://assets.example/userclockingphoto/" + originalPhotoFileName;

        if (preferences.getString("CloudServer", "").equalsIgnoreCase("staging.example")) {
            TransferObserver uploadObserver = photoTransfer.upload(
                    "assets.example",
                    "userclockingphoto/" + originalPhotoFileName,
                    photoFile,
                    CannedAccessControlList.PublicRead
            );
            clockingUploads.add(uploadObserver);
            uploadObserver.setTransferListener(new PhotoUploadListener());
        } else {
            TransferObserver uploadObserver = photoTransfer.upload(
                    "uploads.example",
                    "userclockingphoto/" + originalPhotoFileName,
                    photoFile,
                    CannedAccessControlList.PublicRead
            );
            clockingUploads.add(uploadObserver);
            uploadObserver.setTransferListener(new PhotoUploadListener());
        }
    }

    private class PhotoUploadListener implements TransferListener {
        @Override
        public void onStateChanged(int id, TransferState state) {
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        }

        @Override
        public void onError(int id, Exception ex) {
            String message = "Error during upload: " + id;
        }
    }

    // ---- Temperature check ----

    /**
     * Checks if temperature check is enabled and shows the temperature dialog if so.
     */
    private void checkTemperatureThenLoad() {
        temperature = 0.0;
        dialogHelper = new ClockingRemarkDialog(getActivity());
        if (preferences.getBoolean("isTemperatureEnabled", false)) {
            loadingOverlay.setVisibility(View.GONE);
            clockFrame.setVisibility(View.GONE);
            dialogHelper.showAmountDialog(bodyTemperatureMessage, ClockingRemarkDialog.TYPE_TEMPERATURE, new ClockingRemarkDialog.AmountListener() {
                @Override
                public void onSkip() {
                    dialogHelper.dismiss();
                    loadUserProfile();
                }

                @Override
                public void onCancel() {
                    setLoadingVisible(false);
                    setLoading(false);
                    loadingOverlay.setVisibility(View.GONE);
                    clockFrame.setVisibility(View.GONE);
                    cameraCancelled = false;
                    dialogHelper.dismiss();
                }

                @Override
                public void onSubmit(double temp, EditText editText) {
                    if (temp != 0.0 && temp >= 30.0 && temp <= 50.0) {
                        temperature = temp;
                        dialogHelper.dismiss();
                        loadUserProfile();
                    }
                }
            });
        } else {
            loadUserProfile();
        }
    }

    // ---- Attachment upload ----

    /**
     * Uploads a remark attachment under a name built from company, user and server time.
     */
    private void uploadAttachment(String filePath) {
        if (filePath != null) {
            String fileName = filePath.substring(filePath.lastIndexOf('/') + 1, filePath.length());
            String logText = filePath + " | " + fileName;
            File attachmentFile = new File(filePath);
            try {
                SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                SimpleDateFormat fileFormat = new SimpleDateFormat("yyyyMMddkkmmss");
                String companyId = preferences.getString("companyid", "");
                String serverDateTime = preferences.getString("currentserverdatetime", "");
                companyUserId = preferences.getString("companyuserid", "");
                preferences.getString("userid", "");
                String timestamp = fileFormat.format(serverFormat.parse(serverDateTime));
                String extension = filePath.substring(filePath.lastIndexOf("."));
                attachmentStoredName = companyId + "-" + companyUserId + "-"
                        + locationHelper.generateHash(companyId + "-" + companyUserId + "-" + timestamp) + extension;
                if (attachmentStoredNames.equalsIgnoreCase("")) {
                    attachmentStoredNames = attachmentStoredName;
                } else {
                    attachmentStoredNames = attachmentStoredNames + "," + attachmentStoredName;
                }
                try {
                    if (attachmentFileNames.equalsIgnoreCase("")) {
                        attachmentFileNames = URLEncoder.encode(fileName, "UTF-8");
                    } else {
                        attachmentFileNames = attachmentFileNames + "," + URLEncoder.encode(fileName, "UTF-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.getLocalizedMessage();
                }
                String attachmentUrl = "http://s3.amazonaws.com/assets.example/remarkattachment/" + attachmentStoredName;
                if (preferences.getString("CloudServer", "").equalsIgnoreCase("staging.example")) {
                    TransferObserver uploadObserver = attachmentTransfer.upload("assets.example",
                            "remarkattachment/" + attachmentStoredName, attachmentFile,
                            CannedAccessControlList.PublicRead);
                    attachmentUploads.add(uploadObserver);
                    uploadObserver.setTransferListener(new AttachmentUploadListener());
                } else {
                    TransferObserver uploadObserver = attachmentTransfer.upload("uploads.example",
                            "remarkattachment/" + attachmentStoredName, attachmentFile,
                            CannedAccessControlList.PublicRead);
                    attachmentUploads.add(uploadObserver);
                    uploadObserver.setTransferListener(new AttachmentUploadListener());
                }
            } catch (ParseException e) {
                e.getMessage();
            }
        }
    }
}
