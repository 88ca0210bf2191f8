package com.pelvedor.timetecandroid.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.a_2;
import androidx.fragment.app.Fragment;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.pelvedor.timetecandroid.CameraActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.AttachmentPicker;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.WorkingLocationLoader;
import com.google.android.gms.maps.c_2;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ClockingFragment2 extends Fragment implements c_2.d_2, WorkingLocationLoader.LocationListCallback, AttachmentPicker.FileSelectionListener {

    public static boolean cameraBusy = false;
    private static String pendingAction = null;
    private FrameLayout progressLayout;
    private FrameLayout loadingLayout;
    private ImageView photoView;
    private AttachmentPicker permissionHelper;
    private ClockingRemarkDialog dialogHelper;
    private ServerConnector apiClient;

    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences settingsPrefs;

    private String clockingPhotoName;
    private String attachmentResizedData = "";

    private String permissionMessageKey;
    private String dialogTitle2;
    private String confirmMessage;
    private String pendingPermission;
    private String locationPermission;

    private boolean cameraFrontFlag = false;
    private int cameraPermissionState;
    private int locationRequestCode;

    private TransferUtility photoUploader;
    private TransferUtility downloadUtility;
    private List<TransferObserver> photoObservers;
    private List<TransferObserver> downloadObservers;
    private ClockingHelper attendanceHelper;
    private LocalizedDateFormatter configStore;

    private String param1;
    private String param2;
    public int selectedPosition = -1;
    private String companyUserId;
    private String userName;
    private String msgEnterBodyTemperature;
    private String remarkText;
    private String hexAttachment;
    private c_2 map;
    private boolean gpsRetrying = false;
    private double currentLatitude = 0.0;
    private String selectedWorkCodeId = "-1";
    private boolean gpsPrompted = false;
    private boolean firstLoad = true;
    private boolean checkCamera = false;
    private boolean isSubmitting = false;
    private boolean approvalMode = false;

    private class UploadListenerB implements TransferListener {

        @Override
        public void onError(int id, Exception e) {
            String msg = "Error during upload: " + id;
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

        }

        @Override
        public void onStateChanged(int id, TransferState newState) {

        }
    }

    private void checkPermissions() {
        locationRequestCode = a_2.a(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cameraPermissionState = a_2.a(getActivity(), Manifest.permission.CAMERA);
        if (locationRequestCode != PackageManager.PERMISSION_GRANTED && cameraPermissionState != PackageManager.PERMISSION_GRANTED) {
            pendingPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            locationPermission = settingsPrefs.getString("permission_neveraskagain_attachment", getResources().getString(R.string.permission_neveraskagain_attachment));
            locationPermission = locationPermission.replaceAll("\\\\n", "\\\n");
            permissionMessageKey = settingsPrefs.getString("permission_turnon", getResources().getString(R.string.permission_turnon));
            showCameraPermissionRationale(locationPermission, permissionMessageKey, "neveraskagain");
        } else {
            if (locationRequestCode != PackageManager.PERMISSION_GRANTED) {
                pendingPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                locationPermission = settingsPrefs.getString("permission_neveraskagain_attachment", getResources().getString(R.string.permission_neveraskagain_attachment));
                locationPermission = locationPermission.replaceAll("\\\\n", "\\\n");
                permissionMessageKey = settingsPrefs.getString("permission_turnon", getResources().getString(R.string.permission_turnon));
                showCameraPermissionRationale(locationPermission, permissionMessageKey, "neveraskagain");
            } else {
                if (cameraPermissionState != PackageManager.PERMISSION_GRANTED) {
                    pendingPermission = Manifest.permission.CAMERA;
                    locationPermission = settingsPrefs.getString("permission_neveraskagain_attachment", getResources().getString(R.string.permission_neveraskagain_attachment));
                    locationPermission = locationPermission.replaceAll("\\\\n", "\\\n");
                    permissionMessageKey = settingsPrefs.getString("permission_turnon", getResources().getString(R.string.permission_turnon));
                    showCameraPermissionRationale(locationPermission, permissionMessageKey, "neveraskagain");
                } else {
                    Intent chooserIntent = permissionHelper.getChooserIntent(locationRequestCode, cameraPermissionState, AttachmentPicker.IMAGE_TYPES, true);
                    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                    startActivityForResult(chooserIntent, 720);
                }
            }
        }
    }

    private void uploadRemarkAttachment2(String filePath) {
        if (filePath == null) {
            return;
        }
        String originalPath = filePath;
        filePath = filePath + " | " + filePath.substring(filePath.lastIndexOf('/') + 1, filePath.length());
        File photoFile = new File(originalPath);
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMddkkmmss");
            String companyId = prefs.getString("companyid", "");
            String serverDateTime = prefs.getString("currentserverdatetime", "");
            companyUserId = prefs.getString("companyuserid", "");
            String employeeId = prefs.getString("userid", "");
            Date parsedDate = dateFormat.parse(serverDateTime);
            String dateString = fileNameFormat.format(parsedDate);
            originalPath = originalPath.substring(originalPath.lastIndexOf("."));
            String resizedName = companyId + "-" + companyUserId;
            attachmentResizedData = resizedName + "-" + attendanceHelper.md5Hex(resizedName + "-" + dateString + "-resized") + originalPath;
            String cloudUrl = "http://s3.amazonaws.com/static.storage.example/remarkattachment/" + attachmentResizedData;
            String cloudServer = prefs.getString("CloudServer", "");
            TransferObserver transfer;
            if (cloudServer.equalsIgnoreCase("mobiletest.server.example")) {
                transfer = downloadUtility.upload("static.storage.example", "remarkattachment/" + attachmentResizedData, photoFile, CannedAccessControlList.PublicRead);
                downloadObservers.add(transfer);
                transfer.setTransferListener(new UploadListenerB());
            } else {
                transfer = downloadUtility.upload("files.storage.example", "remarkattachment/" + attachmentResizedData, photoFile, CannedAccessControlList.PublicRead);
                downloadObservers.add(transfer);
                transfer.setTransferListener(new UploadListenerB());
            }
        } catch (ParseException e) {
            e.getMessage();
        }
    }

    private void resetCheckIn() {
        setLoadingVisible(true);
        gpsRetrying = true;
        map.k(null);
        attendanceHelper.lastLocation = null;
        checkAuthenticationAndSubmit(selectedWorkCodeId);
    }

    private void uploadClockingPhoto(String remark, String locationName) {
        if (remark == null) {
            return;
        }
        File photoFile = new File(remark);
        String photoUrl = "http://static.storage.example/userclockingphoto/" + clockingPhotoName;
        String cloudServer = prefs.getString("CloudServer", "");
        TransferObserver transfer;
        if (cloudServer.equalsIgnoreCase("mobiletest.server.example")) {
            transfer = photoUploader.upload("static.storage.example", "userclockingphoto/" + clockingPhotoName, photoFile, CannedAccessControlList.PublicRead);
        } else {
            transfer = photoUploader.upload("files.storage.example", "userclockingphoto/" + clockingPhotoName, photoFile, CannedAccessControlList.PublicRead);
        }
        photoObservers.add(transfer);
        transfer.setTransferListener(new TransferListener() {
            @Override
            public void onError(int id, Exception e) {

            }

            @Override
            public void onStateChanged(int id, TransferState state) {
                if (state == TransferState.COMPLETED) {
                    gpsPrompted = false;
                    if (checkCamera) {
                        dialogHelper = new ClockingRemarkDialog(getActivity());
                        dialogHelper.showConfirmDialog(dialogTitle2, confirmMessage, ClockingRemarkDialog.DEFAULT_ICON, new ClockingRemarkDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                dialogHelper.dismiss();
                                apiClient.refreshMainScreen();
                            }
                        });
                    } else {
                        if (!approvalMode) {
                            submitClockIn(locationName);
                        } else {
                            submitOutOfAreaClocking(locationName);
                        }
                    }
                    hideLoading();
                }
                if (state == TransferState.WAITING || state == TransferState.IN_PROGRESS) {
                    showLoading();
                }
                if (state == TransferState.FAILED || state == TransferState.PENDING_NETWORK_DISCONNECT || state == TransferState.WAITING_FOR_NETWORK) {
                    photoUploader.deleteTransferRecord(id);
                    photoUploader.cancel(id);
                    hideLoading();
                    if (!approvalMode) {
                        retryFailedRequest("", "UserV2/checkInOut");
                    } else {
                        retryFailedRequest("", "ApprovalV2/InsertOutOfAreaRequest");
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long current, long total) {

            }
        });
    }

    private void beginTemperatureCheck() {
        currentLatitude = 0;
        dialogHelper = new ClockingRemarkDialog(getActivity());
        boolean temperatureEnabled = prefs.getBoolean("isTemperatureEnabled", false);
        if (temperatureEnabled) {
            loadingLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            dialogHelper.showAmountDialog(msgEnterBodyTemperature, ClockingRemarkDialog.TYPE_TEMPERATURE, new ClockingRemarkDialog.AmountListener() {
                @Override
                public void onAccept() {
                    dialogHelper.dismiss();
                    loadUserProfile();
                }

                @Override
                public void onCancel3() {
                    setLoadingVisible2(false);
                    setLoadingVisible(false);
                    loadingLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    cameraBusy = false;
                    dialogHelper.dismiss();
                }

                @Override
                public void onAmountEntered(double amount, EditText field) {
                    // Only a plausible body temperature is accepted.
                    if (amount != 0 && amount >= 30 && amount <= 50) {
                        currentLatitude = amount;
                        dialogHelper.dismiss();
                        loadUserProfile();
                    }
                }
            });
        } else {
            loadUserProfile();
        }
    }

    private void openCamera() {
        prefs.edit().putBoolean("frontcamera", true).apply();
        if (Build.VERSION.SDK_INT >= 23) {
            int cameraPermission = a_2.a(getActivity(), Manifest.permission.CAMERA);
            int storagePermission = a_2.a(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (cameraPermission == PackageManager.PERMISSION_GRANTED && storagePermission == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult((new Intent(context, CameraActivity.class)), 200);
            } else {
                setLoadingVisible2(true);
                checkLocationState();
            }
        } else {
            startActivityForResult((new Intent(context, CameraActivity.class)), 200);
        }
    }
}
