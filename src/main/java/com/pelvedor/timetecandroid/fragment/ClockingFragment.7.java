package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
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
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.general.AttachmentPicker;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.ClockingRecord;
import com.pelvedor.timetecandroid.object.FilePathResolver;
import com.pelvedor.timetecandroid.object.LocationArea;
import com.pelvedor.timetecandroid.object.MediaUtils;
import com.pelvedor.timetecandroid.object.SelectableItem;
import com.pelvedor.timetecandroid.object.WorkingLocationLoader;
import com.pelvedor.timetecandroid.util.CloudRecordSaver;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import app.storage.S3Provider;

public class ClockingFragment extends Fragment implements com.google.android.gms.maps.c_2.d_2, WorkingLocationLoader.LocationListCallback, AttachmentPicker.FileSelectionListener {

    private WorkingLocationLoader.LocationListCallback listener;
    private SharedPreferences preferences;
    private SharedPreferences appPrefs;
    private ServerConnector apiClient;
    private ClockingHelper locationHelper;
    private Context context;
    private LinkedHashMap<String, Integer> clockingRemarks;
    private MediaUtils imageStore;

    private String userId;
    private LocalizedDateFormatter alertHelper;
    public int workingLocationId = -1;
    private FrameLayout loadingOverlay;
    private RelativeLayout approvalContainer;
    private boolean approvalPending = false;
    private String approvalTitle;

    // Channel identifiers
    private int nfcChannel = 2;
    private int beaconChannel = 4;
    private int wifiChannel = 5;

    private ProgressBar progressBar;

    private FrameLayout clockFrame;

    private String username;

    private MediaPlayer mediaPlayer;
    private TransferUtility firstTransferUtility, remarkTransfer;
    private List<TransferObserver> firstUploads, remarkUploads;

    private ImageView clockInIcon;
    private TextView clockDateText, alternateNameText, clockInTimeText, amPmText, workCodeText, checkTypeText;
    private String mobileId;



    private ClockingRemarkDialog dialogHelper;



    private int checkType = 0;
    private String fullName;
    /**
     * "-1" is the value restored after each successful clocking.
     */
    private String defaultCheckpointId = "-1";
    private boolean checkInEnabled = false;
    private String amLabel;
    private String pmLabel;
    private String menuTitle;
    private TextView clockingTypeTitle;
    private ImageView statusImage;

    // For location-based check-in
    private List<LocationArea> clockingItems = new ArrayList<>();
    /**
     * Read only when clockingItems is non-empty and isInArea is true.
     */
    private int nearestLocationIndex = 0;
    private boolean isInArea = false;

    private Uri attachmentUri;
    private Bitmap attachmentBitmap, resizedAttachmentBitmap;
    /**
     * Holds the selected attachment's file path. An empty string means none is selected.
     */
    private String attachmentPath2 = "";

    private Runnable refreshTask;
    private Handler handler;

    private double distance = 0;

    private String attachmentBase64 = "";
    private String attachmentFileName = "";
    private String attachmentResizedBase64 = "";

    private String checkTypeLabel1;
    private String checkTypeLabel2;
    private String checkTypeLabel3;
    private String checkTypeLabel4;
    private String checkTypeLabel5;
    private String checkTypeLabelDefault;
    private String checkpointName;
    private String nfcAutoNo;
    private String nfcName;
    private String beaconCpName;
    private int checkInChannel;
    private Calendar calendar;

    /**
     * Listener attached to uploads still in progress when a clocking remark is saved.
     */
    private class FirstUploadListener implements TransferListener {
        @Override
        public void onError(int id, Exception e) {
            String msg = "Error during upload: " + id;


        }

        @Override
        public void onProgressChanged(int id, long cur, long total) {

        }

        @Override
        public void onStateChanged(int id, TransferState state) {

        }
    }

    private class SecondUploadListener implements TransferListener {
        @Override
        public void onError(int id, Exception e) {
            String msg = "Error during upload: " + id;


        }

        @Override
        public void onProgressChanged(int id, long cur, long total) {

        }

        @Override
        public void onStateChanged(int id, TransferState state) {

        }
    }

    /**
     * Sends the clocking JSON to "UserV2/checkInOut". When the reply has Result true, it opens the
     * remark dialog, stores a snapshot of this clock-in in preferences, fills the clock-in card
     * and then clears the per-clocking selection. Result false and transport errors both go to
     * handleApiResponse.
     */
    private void requestClockIn(String json) {
        apiClient.sendRequest(json, "UserV2/checkInOut", new ServerConnector.ResponseListener() {
            @Override
            public void onResponse(String json) {
                try {
                    JSONObject obj = new JSONObject(json);

                    Map<String, Object> stringMap = new HashMap<>();

                    stringMap.put("CompanyID", preferences.getString("companyid", ""));
                    stringMap.put("UserID", userId);
                    stringMap.put("Type", 2);
                    stringMap.put("Result", obj.getBoolean("Result"));
                    stringMap.put("CheckDate", obj.getString("CheckDate"));
                    stringMap.put("CheckTime", obj.getString("CheckTime"));
                    stringMap.put("MobileClockInOutID", obj.getString("MobileClockInOutID"));

                    // The response is recorded before Result is checked, so rejected clockings are
                    // saved too. Any getString or getBoolean above throws JSONException when its
                    // key is absent, which skips every step below, including the view changes.
                    new CloudRecordSaver(stringMap, "ClockingResponse", context);

                    if (obj.getBoolean("Result")) {
                        // Set before the dialog opens so that onClosed runs its screen switch only
                        // once for this clocking. onClosed clears it again.
                        approvalPending = true;
                        setLoading(false);
                        clockFrame.setVisibility(View.GONE);
                        loadingOverlay.setVisibility(View.GONE);
                        setLoadingVisible(true);
                        String[] time = alertHelper.formatTime(obj.getString("CheckTime"), "HH:mm:ss", true);

                        String clockingType = locationHelper.getClockingLabel(checkType);

                        Spanned message = locationHelper.buildSimpleMessage(alertHelper.getLongDate(obj.getString("CheckDate"), "yyyy-MM-dd", true) + " " + time[0]);

                        // Cleared before the dialog opens so that an attachment picked for an
                        // earlier clocking is not uploaded with this remark.
                        attachmentPath2 = ""; // reset attachment path

                        dialogHelper.showClockingDialog(Boolean.FALSE, approvalTitle, clockingType, message, ClockingRemarkDialog.TYPE_CLOCKING, approvalContainer, new ClockingRemarkDialog.ClockingCallback() {
                            @Override
                            public void onCcRecipientsRequested(ArrayList<SelectableItem> selectedIds) {
                                Intent intent = new Intent(context, SubContentActivity.class);

                                intent.putExtra("parent", "clockingremark");
                                intent.putExtra("lstToBeRemoved", selectedIds);
                                startActivity(intent);

                                getActivity().overridePendingTransition(0, 0);
                            }

                            @Override
                            public void onAttachmentRemoved() {
                                attachmentPath2 = "";
                                dialogHelper.setAttachmentText(appPrefs.getString("attachment", getResources().getString(R.string.attachment)));
                            }

                            @Override
                            public void onClockingSelected(JSONObject data, TextView clockingRemark, LinearLayout clockingRemarkContainer, LinearLayout clockingAttachmentContainer, LinearLayout clockingRecipientContainer, ClockingRecord clockingRecord, int lastPosition) {

                                // Uploads not yet COMPLETED, FAILED or CANCELED get a listener
                                // again. Both utilities come from S3Provider for the same context,
                                // so the same upload can be visited by both loops.
                                firstTransferUtility = S3Provider.getTransferUtility(context);
                                firstUploads = firstTransferUtility.getTransfersWithType(TransferType.UPLOAD);

                                // Sets listeners to in progress uploads
                                for (TransferObserver observer : firstUploads) {
                                    if (!TransferState.COMPLETED.equals(observer.getState()) &&
                                            !TransferState.FAILED.equals(observer.getState()) &&
                                            !TransferState.CANCELED.equals(observer.getState())) {

                                        observer.setTransferListener(new FirstUploadListener());

                                    }
                                }

                                remarkTransfer = S3Provider.getTransferUtility(context);
                                remarkUploads = remarkTransfer.getTransfersWithType(TransferType.UPLOAD);

                                // Sets listeners to in progress uploads
                                for (TransferObserver observer : remarkUploads) {
                                    if (!TransferState.COMPLETED.equals(observer.getState()) &&
                                            !TransferState.FAILED.equals(observer.getState()) &&
                                            !TransferState.CANCELED.equals(observer.getState())) {

                                        observer.setTransferListener(new SecondUploadListener());

                                    }
                                }

                                // Posted to the UI thread so the loading view changes on the main
                                // thread, whichever thread calls this callback.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setLoading(true);
                                    }
                                });

                                // An empty path means no attachment. In that case the remark is
                                // saved without the three attachment keys.
                                if (!attachmentPath2.equalsIgnoreCase("")) {

                                    // The original file is uploaded first. It is then decoded,
                                    // scaled by the "maxsize" preference (0 when unset), written
                                    // to a new Uri and uploaded again at the smaller size.
                                    uploadRemarkAttachment(attachmentPath2);
                                    try {
                                        FileInputStream fis;
                                        // Compresses image into Bitmap object and caches the file

                                        fis = new FileInputStream(attachmentPath2);
                                        attachmentBitmap = BitmapFactory.decodeStream(fis);
                                        fis.close();

                                        resizedAttachmentBitmap = scaleBitmap(attachmentBitmap, preferences.getInt("maxsize", 0));

                                        attachmentUri = imageStore.saveBitmapToUri(context, resizedAttachmentBitmap);

                                        String resizedAttachmentPath = FilePathResolver.getPathFromUri(context, attachmentUri);

                                        uploadRemarkAttachment2(resizedAttachmentPath);

                                        // These keys take whatever values the attachment fields
                                        // hold at this moment. If any step in this try throws,
                                        // saveClockingRemark is not called for this remark.
                                        data.put("Attachment", attachmentBase64);
                                        data.put("AttachmentResized", attachmentResizedBase64);
                                        data.put("AttachmentFileName", attachmentFileName);

                                        saveClockingRemark(data.toString(), clockingRemark, clockingRemarkContainer, clockingAttachmentContainer, clockingRecipientContainer, clockingRecord, lastPosition);

                                    } catch (Exception e) {

                                    }
                                } else {

                                    saveClockingRemark(data.toString(), clockingRemark, clockingRemarkContainer, clockingAttachmentContainer, clockingRecipientContainer, clockingRecord, lastPosition);
                                }
                            }

                            @Override
                            public void onAttachmentClicked() {
                                requestLocationPermission();
                            }

                            @Override
                            public void onClosed() {
                                // After a successful clocking, closing the dialog sets both
                                // refresh flags and switches to screen 0. The host activity must
                                // be a MainActivity for the cast.
                                if (approvalPending) {
                                    approvalPending = false;
                                    setLoadingVisible(false);
                                    preferences.edit().putBoolean("islocationrefresh", true).apply();
                                    preferences.edit().putBoolean("isphotochange", true).apply();
                                    MainActivity activity = (MainActivity) getActivity();
                                    activity.switchScreen(0, 0);
                                }
                            }
                        });

                        // This is a static field shared by every instance. It is cleared on
                        // success, error and cancel alike.
                        cameraCancelled = false;

                        String clockingMethod;

                        // Channels map to "lastclockingposition" as beacon 2, NFC 6, WiFi 7. Any
                        // other channel value is treated as GPS and stored as 3.
                        if (checkInChannel == beaconChannel) {
                            clockingMethod = "Beacon";
                            preferences.edit().putInt("lastclockingposition", 2).apply();
                        } else if (checkInChannel == nfcChannel) {
                            clockingMethod = "NFC";
                            preferences.edit().putInt("lastclockingposition", 6).apply();
                        } else if (checkInChannel == wifiChannel) {
                            clockingMethod = "WiFi";
                            preferences.edit().putInt("lastclockingposition", 7).apply();
                        } else {
                            clockingMethod = "GPS";
                            preferences.edit().putInt("lastclockingposition", 3).apply();
                        }

                        String checkDate = obj.getString("CheckDate");
                        String checkTime = obj.getString("CheckTime");

                        preferences.edit().putString("clockindate", checkDate).apply();
                        preferences.edit().putString("clockintime", checkTime).apply();
                        preferences.edit().putString("clockintype", clockingMethod).apply();
                        // This stores the four-character text "null", not a null value.
                        preferences.edit().putString("clockinterminaldesc", "null").apply();
                        preferences.edit().putString("clockinchecktype", String.valueOf(checkType)).apply();
                        preferences.edit().putString("clockinadminUID", "").apply();
                        preferences.edit().putString("mobileclockinoutid", obj.getString("MobileClockInOutID")).apply();
                        preferences.edit().putString("recipient", "").apply();
                        preferences.edit().putString("receiveruid", "").apply();
                        preferences.edit().putString("clockingremark", "").apply();
                        preferences.edit().putString("clockingremarkcompanyname", "").apply();
                        preferences.edit().putString("clockingremarkcustomername", "").apply();

                        if (checkInChannel == beaconChannel) {
                            preferences.edit().putString("clockincpname", beaconCpName).apply();
                        } else if (checkInChannel == nfcChannel) {
                            preferences.edit().putString("clockincpname", nfcName).apply();
                        } else if (checkInChannel == wifiChannel) {
                            preferences.edit().putString("clockincpname", checkpointName).apply();
                        } else {
                            preferences.edit().putString("clockincpname", "").apply();
                        }

                        // The default is true when the key was never written. It is written false
                        // once the clocking completes, so a later clocking uses no work code
                        // unless one is chosen again.
                        boolean workcodeselected = preferences.getBoolean("workcodeselected", true);

                        if (workcodeselected) {
                            preferences.edit().putString("clockinworkcode", preferences.getString("workcodeid", "")).apply();
                            preferences.edit().putString("clockinremark", preferences.getString("workcoderemark", "")).apply();
                        } else {
                            preferences.edit().putString("clockinworkcode", "").apply();
                            preferences.edit().putString("clockinremark", "").apply();
                        }

                        clockDateText.setText(alertHelper.getLongDate(checkDate, "yyyy-MM-dd", true));

                        // Index 0 holds the time and index 1 the AM/PM marker; an empty marker
                        // hides the label. A marker other than AM or PM leaves the label visible
                        // with its previous text.
                        String[] clockInTime = alertHelper.formatTime(checkTime, "HH:mm", false);

                        clockInTimeText.setVisibility(View.VISIBLE);
                        clockInTimeText.setText(clockInTime[0].trim());

                        if (!clockInTime[1].isEmpty()) {

                            amPmText.setVisibility(View.VISIBLE);

                            if (clockInTime[1].equalsIgnoreCase("AM")) {
                                amPmText.setText(amLabel);
                            } else if (clockInTime[1].equalsIgnoreCase("PM")) {
                                amPmText.setText(pmLabel);
                            }


                        } else {
                            amPmText.setVisibility(View.GONE);
                        }

                        clockInIcon.setVisibility(View.VISIBLE);

                        if (checkInChannel == beaconChannel) {
                            clockInIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_beacon));
                        } else if (checkInChannel == nfcChannel) {
                            clockInIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_nfc));
                        } else if (checkInChannel == wifiChannel) {
                            clockInIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_wifi));
                        } else {
                            clockInIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_mobile));
                        }

                        workCodeText.setVisibility(View.VISIBLE);

                        String remarkText = "";

                        String checkTypeText2 = "";

                        // Check types 1 to 5 have their own labels. Everything else, including the
                        // reset value 0, uses the default label.
                        if (checkType == 1) {
                            checkTypeText2 = checkTypeLabel1;
                        } else if (checkType == 2) {
                            checkTypeText2 = checkTypeLabel2;
                        } else if (checkType == 3) {
                            checkTypeText2 = checkTypeLabel3;
                        } else if (checkType == 4) {
                            checkTypeText2 = checkTypeLabel4;
                        } else if (checkType == 5) {
                            checkTypeText2 = checkTypeLabel5;
                        } else {
                            checkTypeText2 = checkTypeLabelDefault;
                        }

                        checkTypeText.setText(checkTypeText2);

                        // With a work code selected this is "id - remark", and it is never empty
                        // because of the separator, even when both parts are empty. The location
                        // text is then added on a new line, for example "W1 - Site\nGate" for a
                        // beacon checkpoint named Gate.
                        if (workcodeselected) {
                            remarkText = preferences.getString("workcodeid", "") + " - " + preferences.getString("workcoderemark", "");
                        }

                        if (remarkText.isEmpty()) {
                            if (checkInChannel == beaconChannel) {
                                remarkText = beaconCpName;
                            } else if (checkInChannel == nfcChannel) {
                                remarkText = nfcName;
                            } else if (checkInChannel == wifiChannel) {
                                remarkText = checkpointName;
                            } else {
                                // For GPS inside an area, a nearest item of type "1" gives its
                                // name and type "2" gives the address. Any other type adds
                                // nothing. nearestLocationIndex must be a valid index whenever the
                                // list is non-empty.
                                if (clockingItems.size() != 0) {
                                    if (isInArea) {
                                        if (clockingItems.get(nearestLocationIndex).type.equalsIgnoreCase("1")) {

                                            remarkText = clockingItems.get(nearestLocationIndex).name;

                                        } else if (clockingItems.get(nearestLocationIndex).type.equalsIgnoreCase("2")) {
                                            remarkText = locationHelper.getAddressText(false);
                                        }

                                    } else {
                                        remarkText = locationHelper.getAddressText(false);
                                    }
                                } else {
                                    remarkText = locationHelper.getAddressText(false);
                                }
                            }
                        } else {
                            if (checkInChannel == beaconChannel) {
                                remarkText += "\n" + beaconCpName;
                            } else if (checkInChannel == nfcChannel) {
                                remarkText += "\n" + nfcName;
                            } else if (checkInChannel == wifiChannel) {
                                remarkText += "\n" + checkpointName;
                            } else {
                                if (clockingItems.size() != 0) {
                                    if (isInArea) {
                                        if (clockingItems.get(nearestLocationIndex).type.equalsIgnoreCase("1")) {

                                            remarkText += "\n" + clockingItems.get(nearestLocationIndex).name;

                                        } else if (clockingItems.get(nearestLocationIndex).type.equalsIgnoreCase("2")) {
                                            remarkText += "\n" + locationHelper.getAddressText(false);
                                        }

                                    } else {
                                        remarkText += "\n" + locationHelper.getAddressText(false);
                                    }
                                } else {
                                    remarkText += "\n" + locationHelper.getAddressText(false);
                                }
                            }
                        }

                        workCodeText.setText(remarkText);

                        // The selection is reset only after a successful clocking, so a failed or
                        // cancelled request keeps the user's check type and checkpoint for a
                        // retry.
                        checkType = 0;
                        defaultCheckpointId = "-1";
                        checkInEnabled = false;
                        preferences.edit().putBoolean("workcodeselected", false).apply();
                    } else {
                        // A rejected clocking passes an empty error text, which sets it apart from
                        // transport errors in onError.
                        handleApiResponse("", "UserV2/checkInOut");
                    }
                } catch (JSONException e) {
                    e.getLocalizedMessage();
                }
            }

            // Hides the loading views and clears cameraCancelled, as onCancel does, before the
            // error is handled.
            @Override
            public void onError(String error) {
                setLoading(false);
                clockFrame.setVisibility(View.GONE);
                loadingOverlay.setVisibility(View.GONE);
                cameraCancelled = false;

                handleApiResponse(error, "UserV2/checkInOut");
            }

            @Override
            public void onCancel() {
                setLoading(false);
                clockFrame.setVisibility(View.GONE);
                loadingOverlay.setVisibility(View.GONE);
                cameraCancelled = false;
            }
        });
    }


    /**
     * Static, so its value is seen by every instance and outlives this fragment.
     */
    public static boolean cameraCancelled;
    private String checkpointId;


    /**
     * Rebuilds dashboardRecords before showing them so the list reflects the current state. A pick
     * stores its position in "selectedposition" and sets checkType through the helper. Cancelling
     * changes nothing.
     */
    private void showPositionPicker() {
        setLoading(false);

        locationHelper.initDashboardRecords();
        dialogHelper.showSelectableListDialog(menuTitle, locationHelper.dashboardRecords, ClockingRemarkDialog.TYPE_CONNECTION, new ClockingRemarkDialog.ItemSelectCallback() {
            @Override
            public int onItemSelected(int position) {

                dialogHelper.dismiss();
                checkType = locationHelper.setClockingType(position);

                clockingTypeTitle.setText(getWorkCodeName(position));
                clockingTypeTitle.setTextColor((getActivity().getResources().getColor(R.color.clickable_blue)));

                statusImage.setVisibility(View.VISIBLE);

                preferences.edit().putInt("selectedposition", position).apply();

                return position;
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
