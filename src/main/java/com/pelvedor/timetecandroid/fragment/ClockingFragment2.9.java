package com.pelvedor.timetecandroid.fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.pelvedor.timetecandroid.MainActivity;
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
import java.io.FileInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import app.storage.S3Provider;

public class ClockingFragment2 extends Fragment implements com.google.android.gms.maps.c_2.d_2, WorkingLocationLoader.LocationListCallback, AttachmentPicker.FileSelectionListener {

    private FrameLayout loadingLayout;
    private TextView clockView;
    private TextView workCodeView, checkTypeView, dateView;
    private TextView infoView, labelView;
    private RelativeLayout approvalContainer;
    private TextView timeView;
    private TextView ampmView;
    private ImageView arrowIcon;
    private ImageView imageView;
    private Handler handler;
    private Runnable runnable;
    private Calendar calendar;
    private int checkType = 0;
    private boolean autoLocation = true;
    private Context context;
    private SharedPreferences prefs, settingsPrefs;
    private int counter = 0;
    public int selectedIndex = -1;
    private LocalizedDateFormatter configStore;
    private ClockingHelper attendanceHelper;
    private ClockingRemarkDialog dialogHelper;
    private boolean cameraEnabledFlag = true,gpsWaiting = false;
    private boolean clockInSuccess = false;
    /**
     * Channel codes compared against checkInChannel to pick the stored type, the checkpoint name
     * and the icon.
     */
    private int defaultChannel = 0, MODE_CHECKPOINT_AUTO = 2, MODE_CHECKPOINT_MANUAL = 4, MODE_SAVE = 5;

    /**
     * Static, so it is shared by every instance of this fragment. The response handlers here clear
     * it once a reply, error or cancel arrives.
     */
    public static boolean cameraBusy = false;
    private String successText;
    private String checkType1Label, breakOutText, bluetoothLabel, breakInLabel, accessLabel, checkTypeLabelDefault;
    private String amText, pmText;
    private String attachmentPath = "", attachmentData = "", attachmentFileName = "", attachmentResizedData = "";
    private String selectedWorkCodeId = "-1";
    private boolean hasPendingWorkCode = false;
    private String userId;
    private String nfcName, beaconCpName;
    private String infoText, labelText, noteText;
    private ServerConnector apiClient;
    private MediaUtils imageSaver;
    private boolean cameraFrontFlag = false, isLoaded = false;
    private List<LocationArea> gpsLocations = new ArrayList<>();
    // index of the nearest zone in gpsLocations
    private int nearestZoneIndex = 0;
    private int savedPosition;
    private Bitmap attachmentBitmap, resizedBitmap;
    private Uri attachmentUri;
    private ArrayList<Checkpoint> locationItems;
    private int checkInChannel;

    private List<TransferObserver> downloadObservers;
    private List<TransferObserver> uploadObservers;
    private TransferUtility transferUtility;
    private TransferUtility downloadUtility;
    private WorkingLocationLoader.LocationListCallback listener;

    /**
     * Sends an out-of-area clocking request. A Type 2 response log is saved on every parsed reply,
     * whether it succeeded or not. An unsuccessful reply is retried with an empty message. On
     * success, a reply that is not auto-approved only shows a message dialog. An auto-approved
     * reply shows the clocking dialog and also stores the clock-in details and updates the
     * clock-in views.
     */
    private void submitOutOfAreaClocking(String payload) {
        apiClient.sendRequest(payload, "ApprovalV2/InsertOutOfAreaRequest", new ServerConnector.ResponseListener() {
            @Override
            public void onResponse(String jsonResponse) {
                try {
                    String accessLabel2 = "";
                    JSONObject result = new JSONObject(jsonResponse);
                    // checkinTime is read as "yyyy-MM-dd HH:mm:ss". Splitting on the single space
                    // gives the date in [0] and the time in [1].
                    String[] timestampParts = result.getString("checkinTime").split(" ");

                    Map<String, Object> logData = new HashMap<>();
                    logData.put("CompanyID", prefs.getString("companyid", ""));
                    logData.put("UserID", userId);
                    logData.put("Type", 2);
                    logData.put("Result", result.getBoolean("isSuccess"));
                    logData.put("CheckDate", timestampParts[0]);
                    logData.put("CheckTime", timestampParts[1]);
                    logData.put("MobileClockInOutID", result.getString("MobileClockInOutID"));

                    new CloudRecordSaver(logData, "ClockingResponse", context);

                    if (result.getBoolean("isSuccess")) {
                        clockInSuccess = true;
                        setLoadingVisible(false);
                        loadingLayout.setVisibility(View.GONE);
                        setLoadingVisible2(Boolean.TRUE);

                        String clockingLabel;
                        clockingLabel = attendanceHelper.getClockingLabel(checkType);
                        String[] checkinDateTime = configStore.formatTime(result.getString("checkinTime"), "yyyy-MM-dd HH:mm:ss", true);

                        // Not auto-approved means the request waits for approval, so the clock-in
                        // prefs and views below are left unchanged in this branch.
                        if(result.getBoolean("isAutoApprove") == Boolean.FALSE) {
                            Spanned message;
                            message = attendanceHelper.buildApprovalMessage(configStore.formatCalendarDate(calendar, checkinDateTime[0].trim(), checkinDateTime[1].trim()), result.getBoolean("isAutoApprove"));

                            dialogHelper.showMessageDialog(false, successText, clockingLabel,
                                    message, ClockingRemarkDialog.TYPE_CLOCKING,
                                    new ClockingRemarkDialog.DismissCallback() {
                                        @Override
                                        public void onDismiss2() {
                                            // clockInSuccess makes dismissal act once. It is
                                            // cleared before the screen switch, so a second
                                            // callback does nothing. The two flags ask the next
                                            // screen to reload location and photo.
                                            if (clockInSuccess) {
                                                clockInSuccess = false;
                                                setLoadingVisible2(false);
                                                prefs.edit().putBoolean("islocationrefresh", true).apply();
                                                prefs.edit().putBoolean("isphotochange", true).apply();
                                                ((MainActivity) getActivity()).switchScreen(0,0);
                                            }
                                        }
                                    }
                            );

                            cameraBusy = false;
                        }
                        else {
                            // Cleared so the clocking dialog starts without an attachment from an
                            // earlier clocking.
                            attachmentPath = "";

                            Spanned message;
                            message = attendanceHelper.buildApprovalMessage(configStore.formatCalendarDate(calendar, checkinDateTime[0].trim(), checkinDateTime[1].trim()), result.getBoolean("isAutoApprove"));
                            dialogHelper.showClockingDialog(false, successText, clockingLabel, message,
                                    ClockingRemarkDialog.TYPE_CLOCKING, approvalContainer, new ClockingRemarkDialog.ClockingCallback() {

                                        @Override
                                        public void onClosed() {
                                            if (clockInSuccess) {
                                                clockInSuccess = false;
                                                setLoadingVisible2(false);
                                                prefs.edit().putBoolean("islocationrefresh", true).apply();
                                                prefs.edit().putBoolean("isphotochange", true).apply();
                                                ((MainActivity) getActivity()).switchScreen(0,0);
                                            }
                                        }

                                        @Override
                                        public void onAttachmentClicked() {
                                            requestLocation();
                                        }
                                        @Override
                                        public void onAttachmentRemoved() {
                                            // Removing the attachment restores the dialog's
                                            // default attachment text from settings, or the string
                                            // resource when no setting exists.
                                            attachmentPath = "";
                                            dialogHelper.setAttachmentText(settingsPrefs.getString("attachment", getResources().getString(R.string.attachment)));
                                        }
                                        @Override
                                        public void onClockingSelected(JSONObject response, TextView statusText, LinearLayout layout1, LinearLayout layout2, LinearLayout layout3, ClockingRecord clockingRecord, int position) {
                                            // Attach listeners to pending uploads
                                            transferUtility = S3Provider.getTransferUtility(context);
                                            uploadObservers = transferUtility.getTransfersWithType(TransferType.UPLOAD);

                                            // Listeners are attached only to uploads still in
                                            // progress. Completed, failed and cancelled transfers
                                            // are left as they are.
                                            for (TransferObserver observer : uploadObservers) {
                                                if (!TransferState.COMPLETED.equals(observer.getState()) &&
                                                        !TransferState.FAILED.equals(observer.getState()) &&
                                                        !TransferState.CANCELED.equals(observer.getState())) {
                                                    observer.setTransferListener(new UploadListenerA());
                                                }
                                            }

                                            downloadUtility = S3Provider.getTransferUtility(context);
                                            downloadObservers = downloadUtility.getTransfersWithType(TransferType.UPLOAD);

                                            for (TransferObserver observer : downloadObservers) {
                                                if (!TransferState.COMPLETED.equals(observer.getState()) &&
                                                        !TransferState.FAILED.equals(observer.getState()) &&
                                                        !TransferState.CANCELED.equals(observer.getState())) {
                                                    observer.setTransferListener(new UploadListenerB());
                                                }
                                            }

                                            // Posted to the UI thread so the loading view can be
                                            // shown whatever thread this callback runs on.
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    setLoadingVisible(true);
                                                }
                                            });

                                            // An empty attachmentPath means no attachment, and the
                                            // remark is submitted as it is. Otherwise the original
                                            // file is uploaded, decoded, scaled to the "maxsize"
                                            // pref (default 0), saved, and the resized copy
                                            // uploaded too. Only then are the attachment fields
                                            // added. An exception in any of these steps skips
                                            // submitClockingRemark for this remark.
                                            if (!attachmentPath.equalsIgnoreCase("")) {
                                                uploadRemarkAttachment(attachmentPath);

                                                try {
                                                    FileInputStream fis = new FileInputStream(attachmentPath);
                                                    attachmentBitmap = BitmapFactory.decodeStream(fis);
                                                    fis.close();

                                                    resizedBitmap = scaleBitmap(attachmentBitmap, prefs.getInt("maxsize", 0));

                                                    attachmentUri = imageSaver.saveBitmapToUri(context, resizedBitmap);

                                                    uploadRemarkAttachment2(FilePathResolver.getPathFromUri(context, attachmentUri));

                                                    // The attachment fields are put with whatever values
                                                    // they hold when this line runs.
                                                    response.put("Attachment", attachmentData);
                                                    response.put("AttachmentResized", attachmentResizedData);
                                                    response.put("AttachmentFileName", attachmentFileName);

                                                    submitClockingRemark(response.toString(), statusText, layout1, layout2, layout3, clockingRecord, position);

                                                } catch (Exception e) {
                                                    e.getLocalizedMessage();
                                                }
                                            } else {
                                                submitClockingRemark(response.toString(), statusText, layout1, layout2, layout3, clockingRecord, position);
                                            }
                                        }

                                        @Override
                                        public void onCcRecipientsRequested(ArrayList<SelectableItem> currentRecipients) {
                                            // Opens the recipient picker in SubContentActivity,
                                            // passing the current recipients under
                                            // "lstToBeRemoved". overridePendingTransition(0, 0)
                                            // turns off the screen transition animation.
                                            Intent intent = new Intent(context, SubContentActivity.class);
                                            intent.putExtra("parent", "clockingremark");
                                            intent.putExtra("lstToBeRemoved", currentRecipients);
                                            startActivity(intent);
                                            getActivity().overridePendingTransition(0, 0);
                                        }
                                    });

                            cameraBusy = false;

                            // Only 4 (manual checkpoint) maps to "Beacon" and 2 (auto checkpoint)
                            // to "NFC". Every other channel, including MODE_SAVE, is stored as
                            // "GPS" even though the arrow icon below shows Wi-Fi for MODE_SAVE.
                            String channel = checkInChannel == MODE_CHECKPOINT_MANUAL ? "Beacon" :
                                    checkInChannel == MODE_CHECKPOINT_AUTO ? "NFC" : "GPS";

                            String clockDate = "";
                            String clockTime = "";

                            // Drops the seconds, so "yyyy-MM-dd HH:mm:ss" becomes a "yyyy-MM-dd"
                            // date and an "HH:mm" time. If parsing fails, both stay empty and
                            // empty strings are stored and shown.
                            try {
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date parsed = format.parse(result.getString("checkinTime"));
                                clockDate = new SimpleDateFormat("yyyy-MM-dd").format(parsed);
                                clockTime = new SimpleDateFormat("HH:mm").format(parsed);
                            } catch (ParseException e) {
                                e.getLocalizedMessage();
                            }

                            // Store clocking details and update UI
                            prefs.edit().putString("clockindate", clockDate).apply();
                            prefs.edit().putString("clockintime", clockTime).apply();
                            prefs.edit().putString("clockintype", channel).apply();
                            prefs.edit().putString("clockinterminaldesc", "null").apply();
                            prefs.edit().putString("clockinchecktype", String.valueOf(checkType)).apply();
                            prefs.edit().putString("clockinadminUID", "").apply();
                            prefs.edit().putString("mobileclockinoutid", result.getString("MobileClockInOutID")).apply();
                            prefs.edit().putString("recipient", "").apply();
                            prefs.edit().putString("receiveruid", "").apply();

                            // remark
                            prefs.edit().putString("clockingremark", "").apply();
                            prefs.edit().putString("clockingremarkcompanyname", "").apply();
                            prefs.edit().putString("clockingremarkcustomername", "").apply();

                            if (checkInChannel == MODE_CHECKPOINT_MANUAL) {
                                prefs.edit().putString("clockincpname", beaconCpName).apply();
                            } else if (checkInChannel == MODE_CHECKPOINT_AUTO) {
                                prefs.edit().putString("clockincpname", nfcName).apply();
                            } else {
                                prefs.edit().putString("clockincpname", "").apply();
                            }

                            // The default is true, so when the key was never written, the current
                            // work code and remark are copied into the clock-in record.
                            if (prefs.getBoolean("workcodeselected", true)) {
                                prefs.edit().putString("clockinworkcode", prefs.getString("workcodeid", "")).apply();
                                prefs.edit().putString("clockinremark", prefs.getString("workcoderemark", "")).apply();
                            } else {
                                prefs.edit().putString("clockinworkcode", "").apply();
                                prefs.edit().putString("clockinremark", "").apply();
                            }


                            dateView.setText(configStore.getLongDate(clockDate, "yyyy-MM-dd", true));
                            String[] timeParts = configStore.formatTime(clockTime, "HH:mm", false);

                            timeView.setVisibility(View.VISIBLE);
                            timeView.setText(timeParts[0].trim());

                            // An empty suffix from formatTime hides the AM/PM view. An "AM" or
                            // "PM" suffix shows the localized text.
                            if (!timeParts[1].isEmpty()) {
                                ampmView.setVisibility(View.VISIBLE);
                                if (timeParts[1].equalsIgnoreCase("AM")) {
                                    ampmView.setText(amText);
                                } else if (timeParts[1].equalsIgnoreCase("PM")) {
                                    ampmView.setText(pmText);
                                }
                            } else {
                                ampmView.setVisibility(View.GONE);
                            }

                            arrowIcon.setVisibility(View.VISIBLE);
                            if (checkInChannel == MODE_CHECKPOINT_MANUAL) {
                                arrowIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_beacon));
                            } else if (checkInChannel == MODE_CHECKPOINT_AUTO) {
                                arrowIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_nfc));
                            } else if (checkInChannel == MODE_SAVE) {
                                arrowIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_wifi));
                            } else {
                                arrowIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_mobile));
                            }

                            workCodeView.setVisibility(View.VISIBLE);

                            String checkTypeLabel;

                            // Maps check types 1 to 5 to their labels. Any other value, including
                            // the reset value 0, gets the default label.
                            switch (checkType) {
                                case 1:
                                    checkTypeLabel = checkType1Label;
                                    break;
                                case 2:
                                    checkTypeLabel = breakOutText;
                                    break;
                                case 3:
                                    checkTypeLabel = bluetoothLabel;
                                    break;
                                case 4:
                                    checkTypeLabel = breakInLabel;
                                    break;
                                case 5:
                                    checkTypeLabel = accessLabel;
                                    break;
                                default:
                                    checkTypeLabel = checkTypeLabelDefault;
                                    break;
                            }

                            checkTypeView.setText(checkTypeLabel);

                            // The label is built as "workcodeid - workcoderemark", with the place
                            // on a new line after it. With no work code, the place is used alone.
                            if (prefs.getBoolean("workcodeselected", true)) {
                                accessLabel2 = prefs.getString("workcodeid", "") + " - " + prefs.getString("workcoderemark",
                                        "");
                            }

                            if (accessLabel2.isEmpty()) {
                                if (checkInChannel == MODE_CHECKPOINT_MANUAL) {
                                    accessLabel2 = beaconCpName;
                                } else if (checkInChannel == MODE_CHECKPOINT_AUTO) {
                                    accessLabel2 = nfcName;
                                } else {
                                    // The place is the beacon name, the NFC name, or the nearest
                                    // GPS zone. A type "1" zone shows its name and a type "2" zone
                                    // shows the address. Any other type adds nothing. An empty or
                                    // not yet loaded zone list falls back to the address.
                                    // nearestZoneIndex must be a valid index whenever gpsLocations
                                    // is not empty.
                                    if (gpsLocations.size() != 0 && isLoaded) {
                                        if (gpsLocations.get(nearestZoneIndex).type.equalsIgnoreCase("1")) {
                                            accessLabel2 = gpsLocations.get(nearestZoneIndex).name;
                                        } else if (gpsLocations.get(nearestZoneIndex).type.equalsIgnoreCase("2")) {
                                            accessLabel2 = attendanceHelper.getAddressText(false);
                                        }
                                    } else {
                                        accessLabel2 = attendanceHelper.getAddressText(false);
                                    }
                                }
                            } else {
                                if (checkInChannel == MODE_CHECKPOINT_MANUAL) {
                                    accessLabel2 += "\n" + beaconCpName;
                                } else if (checkInChannel == MODE_CHECKPOINT_AUTO) {
                                    accessLabel2 += "\n" + nfcName;
                                } else {
                                    if (gpsLocations.size() != 0 && isLoaded) {
                                        if (gpsLocations.get(nearestZoneIndex).type.equalsIgnoreCase("1")) {
                                            accessLabel2 += "\n" + gpsLocations.get(nearestZoneIndex).name;
                                        } else if (gpsLocations.get(nearestZoneIndex).type.equalsIgnoreCase("2")) {
                                            accessLabel2 += "\n" + attendanceHelper.getAddressText(false);
                                        }
                                    } else {
                                        accessLabel2 += "\n" + attendanceHelper.getAddressText(false);
                                    }
                                }
                            }

                            workCodeView.setText(accessLabel2);

                            // Resets the selection so the next clocking starts with the default
                            // check type and no work code.
                            checkType = 0;
                            selectedWorkCodeId = "-1";
                            hasPendingWorkCode = false;
                            prefs.edit().putBoolean("workcodeselected", false).apply();
                        }

                        // Written for every successful reply, in both the approval branch and the
                        // auto-approved branch.
                        prefs.edit().putInt("lastclockingposition", 3).apply();

                    } else {
                        retryFailedRequest("", "ApprovalV2/InsertOutOfAreaRequest");
                    }
                } catch (JSONException e) {
                    e.getLocalizedMessage();
                }
            }

            @Override
            public void onError(String message) {
                // Error and cancel both clear the loading views and cameraBusy. Only an error is
                // retried.
                setLoadingVisible(false);
                loadingLayout.setVisibility(View.GONE);
                cameraBusy = false;
                retryFailedRequest(message, "ApprovalV2/InsertOutOfAreaRequest");
            }

            @Override
            public void onCancel() {
                setLoadingVisible(false);
                loadingLayout.setVisibility(View.GONE);
                cameraBusy = false;
            }
        });
    }

    private void startTicker() {
        // A Handler built without a Looper binds to the calling thread's Looper, so startTicker
        // must be called on a thread that has one. The ticker then runs on that thread.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {

                syncServerDateTime();
                clockView.invalidate();

                if (gpsWaiting && !cameraEnabledFlag && autoLocation) {
                    counter += 1;
                    // At one tick per second this is about 20 seconds of waiting for a location
                    // with the camera off. Clearing autoLocation stops the counting, so
                    // resetCheckIn runs once per wait and not every 20 ticks.
                    if (counter == 20) {
                        autoLocation = false;
                        counter = 0;
                        resetCheckIn();
                    }
                }

                // getActivity() is null once the fragment is detached. The GPS check is skipped
                // then, but the prefs check below still runs.
                if (getActivity() != null) {
                    LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                    boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                    // cameraFrontFlag holds the last seen state of the GPS provider, and
                    // checkLocationStatus runs only when that state changes. It starts false, so
                    // GPS being on at the first tick counts as a change.
                    if(cameraFrontFlag != gps_enabled){
                        cameraFrontFlag = gps_enabled;
                        checkLocationStatus();
                    }


                }

                // The flag is cleared before refreshLocation runs, so each time another part of
                // the app sets it, refreshLocation runs once.
                boolean isRefresh = prefs.getBoolean("geolocationrefresh", false);

                if(isRefresh){
                    prefs.edit().putBoolean("geolocationrefresh", false).apply();
                    refreshLocation();

                }

                // run again at the start of the next second
                long now = SystemClock.uptimeMillis();
                // Schedules the next tick on the next whole second of uptime, so ticks stay
                // aligned however long this run took. For example, now = 12345 gives 12345 % 1000
                // = 345, so next = 12345 + 655 = 13000. If now is already 13000, next is 14000, a
                // full second later, never zero delay.
                long next = now + (1000 - now % 1000);
                handler.postAtTime(runnable, next);

            }

        };
        // The first tick runs right away and in line with the caller. Each later tick is posted by
        // the tick before it.
        runnable.run();
    }

    private class UploadListenerA implements TransferListener {

        @Override
        public void onStateChanged(int id, TransferState state) {
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        }

        @Override
        public void onError(int id, Exception ex) {
            String msg = "Error during upload: " + id;
        }
    }

    private class UploadListenerB implements TransferListener {

        @Override
        public void onStateChanged(int id, TransferState state) {
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        }

        @Override
        public void onError(int id, Exception ex) {
            String msg = "Error during upload: " + id;
        }
    }

}
