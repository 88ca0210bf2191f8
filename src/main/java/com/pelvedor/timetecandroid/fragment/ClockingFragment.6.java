package com.pelvedor.timetecandroid.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.pelvedor.timetecandroid.CameraActivity;
import com.pelvedor.timetecandroid.general.AttachmentPicker;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.object.WorkingLocationLoader;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ClockingFragment extends Fragment implements com.google.android.gms.maps.c_2.d_2, WorkingLocationLoader.LocationListCallback, AttachmentPicker.FileSelectionListener {

    private SharedPreferences preferences;
    private Context context;
    private String selectedFilePath;
    private String photoFileName;
    private boolean hasPhoto = false;
    private Button actionButton;
    private TextView locationTextView;
    private ImageView statusImage;
    private ProgressBar progressBar;
    private String companyUserId;
    private String attachmentResizedBase64 = "";
    private boolean isLocationRequired = true;
    private Handler handler ;
    private Runnable refreshTask;
    private boolean trackingActive = false;
    private static final int REQUEST_CODE_SUCCESS = 200;
    private boolean gpsEnabled = false;
    private boolean outOfAreaRequested = false;
    private boolean awaitingFirstFix = true;
    private static final long UPDATE_INTERVAL = 1000;  // ms

    private int retryCount = 0;

    // aws
    private TransferUtility photoTransfer;
    private TransferUtility attachmentTransfer;
    private List<TransferObserver> clockingUploads;
    private List<TransferObserver> remarkUploads;
    private ClockingHelper locationHelper;

    private void startLocationTicker(){

        // 1. Prepare a Handler tied to the main thread
        handler = new Handler();

        // 2. Define a Runnable that runs every second
        refreshTask = new Runnable() {
            @Override
            public void run() {
                syncServerTime();
                locationTextView.invalidate(); // Force TextView to redraw

                if (trackingActive && !isLocationRequired && awaitingFirstFix) {
                    retryCount++;
                    if (retryCount == 20) {
                        awaitingFirstFix   = false;  // stop further attempts
                        retryCount = 0;
                        startClocking();
                    }
                }

                // --- GPS STATE CHANGE ---
                if (getActivity() != null) {
                    LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                    boolean currentGpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                    // If state has changed since last check
                    if (gpsEnabled != currentGpsStatus) {
                        // Set state immediately so logic is ready
                        gpsEnabled = currentGpsStatus;
                        // Immediate trigger
                        handleLocationUnavailable();
                    }
                }

                if (preferences.getBoolean("geolocationrefresh", false)) {
                    // Reset flag immediately so we don't trigger again

                    preferences.edit().putBoolean("geolocationrefresh", false).apply();

                    // Trigger reload immediately!
                    reloadLocation();
                }

                // 3. Calculate how many ms until the next second boundary
                long now = SystemClock.uptimeMillis();
                long delayUntilNextSecond = UPDATE_INTERVAL - (now % UPDATE_INTERVAL);
                long nextTickTime = now + delayUntilNextSecond;
                handler.postAtTime(this, nextTickTime);
            }
        };

        // 4. Kick off the first run
        refreshTask.run();
    }

    private class SecondUploadListener implements TransferListener {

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

    private void uploadRemarkAttachment2(String attachment){

        if(attachment != null) {
            String attachmentPath = attachment;
            String attachmentUriPath = attachment + " | " + attachmentPath.substring(
                    attachmentPath.lastIndexOf('/') + 1,
                    attachmentPath.length()
            );

            TransferObserver observer;

            File file = new File(attachmentPath);

            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                SimpleDateFormat f2 = new SimpleDateFormat("yyyyMMddkkmmss");
                String companyid = preferences.getString("companyid", "");
                String serverDatetime = preferences.getString("currentserverdatetime", "");
                companyUserId = preferences.getString("companyuserid", "");
                preferences.getString("userid", "");
                Date d = f.parse(serverDatetime);

                String DateResized = f2.format(d);
                String extension = attachmentPath.substring(attachmentPath.lastIndexOf("."));

                attachmentResizedBase64 = companyid + "-" + companyUserId + "-"
                        + locationHelper.hash(companyid + "-" + companyUserId + "-" + DateResized + "-resized")
                        + extension;

                String filename2 = "http://s3.amazonaws.com/assets.storage-one.example/remarkattachment/" +attachmentResizedBase64;
                 String CloudServer =preferences.getString("CloudServer", "");

                     if (CloudServer.equalsIgnoreCase("qa.backend-host.example")) {
                        observer = attachmentTransfer.upload("assets.storage-one.example", "remarkattachment/" +attachmentResizedBase64, file, CannedAccessControlList.PublicRead);
                        remarkUploads.add(observer);
                        observer.setTransferListener(new SecondUploadListener());

                    } else {

                        observer = attachmentTransfer.upload("uploads.storage-two.example", "remarkattachment/" +attachmentResizedBase64, file, CannedAccessControlList.PublicRead);
                        remarkUploads.add(observer);
                        observer.setTransferListener(new SecondUploadListener());
                    }


            } catch (ParseException e) {
                e.getMessage();
            }

        }

    }

    private void uploadClockingPhoto(String photoPath, String workCode) {

        String filePath;
        if (photoPath == null) {
            return;
        } else {
            filePath = photoPath;
        }
        File file = new File(filePath);
        String filename = "http://assets.storage-one.example/userclockingphoto/" + photoFileName;
        TransferObserver observer ;
        String CloudServer =preferences.getString("CloudServer", "");
        if (CloudServer.equalsIgnoreCase("qa.backend-host.example")) {
            observer = photoTransfer.upload("assets.storage-one.example", "userclockingphoto/" + photoFileName, file, CannedAccessControlList.PublicRead);

        }
        else {
            observer = photoTransfer.upload("uploads.storage-two.example","userclockingphoto/" + photoFileName, file, CannedAccessControlList.PublicRead);
        }
        clockingUploads.add(observer);
        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                if (TransferState.COMPLETED == state) {
                    Toast.makeText(context, "COMPLETED", Toast.LENGTH_SHORT).show();
                    hasPhoto = false;

                    if (!outOfAreaRequested) {
                        requestClockIn(workCode);
                    } else {
                      submitOutOfAreaRequest(workCode);
                    }

                    hideLoading();

                } else if ((TransferState.WAITING == state) || (TransferState.IN_PROGRESS == state)) {
                    Toast.makeText(context, "WAITING", Toast.LENGTH_SHORT).show();
                    showLoading();
                } else if ((TransferState.FAILED == state)||(TransferState.PENDING_NETWORK_DISCONNECT == state)||
                        (TransferState.WAITING_FOR_NETWORK == state)) {
                    Toast.makeText(context, "FAILED", Toast.LENGTH_SHORT).show();
                    photoTransfer.deleteTransferRecord(id);
                    photoTransfer.cancel(id);
                    hideLoading();


                    if (!outOfAreaRequested) {
                        handleApiResponse("", "UserV2/checkInOut");
                    } else {
                        handleApiResponse("", "ApprovalV2/InsertOutOfAreaRequest");
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }

            @Override
            public void onError(int id, Exception ex) {
            }
        });
    }

    private void openCamera() {
        preferences.edit().putBoolean("frontcamera", true).apply();

        if (Build.VERSION.SDK_INT >= 23) {
            int CameraPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
            int StoragePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if ((CameraPermission != PackageManager.PERMISSION_GRANTED) || (StoragePermission != PackageManager.PERMISSION_GRANTED)) {

                setLoadingVisible(true);
                startClocking2();


            } else {
                startActivityForResult(new Intent(context, CameraActivity.class), REQUEST_CODE_SUCCESS);
            }
        } else
        {
            startActivityForResult(new Intent(context, CameraActivity.class), REQUEST_CODE_SUCCESS);
        }
    }

}
