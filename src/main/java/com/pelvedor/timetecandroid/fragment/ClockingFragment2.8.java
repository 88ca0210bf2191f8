package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.Spanned;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.storage.S3Provider;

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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clocking screen that sends the check-in request, shows the result and the remark dialog, and
 * stores the last clocking in prefs. The interface names are used as they stand.
 */
public class ClockingFragment2 extends Fragment implements com.google.android.gms.maps.c_2.d_2, WorkingLocationLoader.LocationListCallback, AttachmentPicker.FileSelectionListener {
    private Context context;
    private SharedPreferences prefs;
    private MediaUtils imageSaver;
    private LocalizedDateFormatter configStore;
    private ClockingRemarkDialog dialogHelper;
    private ClockingHelper attendanceHelper;
    private String accessLabel;
    private ServerConnector apiClient;
    private String userId;
    private String bluetoothLabel;
    private SharedPreferences settingsPrefs;
    private String checkType1Label;
    private String breakInLabel;
    private String breakOutText;
    private String checkTypeLabelDefault;
    public int selectedPosition = -1;

    //clocking
    private Calendar calendar;
    private FrameLayout loadingLayout;
    private FrameLayout progressLayout;
    private TextView gpsStatusText;
    private RelativeLayout approvalContainer;
    private Handler handler;
    private Runnable pendingTask;
    /**
     * Compared against checkInChannel. Any value other than these three is treated as GPS when the
     * result is saved and shown.
     */
    private int MODE_CHECKPOINT_AUTO = 2;
    private int MODE_CHECKPOINT_MANUAL = 4;
    private int MODE_SAVE = 5;
    private int checkType = 0;
    private int checkInChannel;
    private ImageView arrowIcon;
    private TextView dateView;
    private TextView timeView;
    private ImageView photoView;
    private TextView workCodeView;
    private TextView checkTypeView;
    private TextView ampmView;
    /**
     * "-1" is the value restored after every successful clock-in.
     */
    private String selectedWorkCodeId = "-1";
    private boolean hasPendingWorkCode = false;
    private List<LocationArea> gpsLocations = new ArrayList<>();
    /**
     * Index into gpsLocations. It is only read when the list is non-empty and isLoaded is true.
     */
    private int nearestZoneIndex = 0;
    private String currentAddress;
    private ArrayList<Checkpoint> locationItems;
    private String beaconCpName;
    private String nfcName;
    private String amText;
    private String pmText;
    private boolean isLoaded = false;
    private String clockingErrorMessage;
    private String cameraType;
    private String cameraPermission;
    private WorkingLocationLoader.LocationListCallback listener;
    private String cancelLabel;
    private TransferUtility transferUtility;
    private Uri attachmentUri;
    private String attachmentPath = "";
    private int pendingRetries = 0;
    private TransferUtility downloadUtility;
    private List<TransferObserver> uploadObservers;
    private List<TransferObserver> downloadObservers;
    private String attachmentData = "";
    private String attachmentFileName = "";
    private String attachmentResizedData = "";
    private int cameraPermissionState;
    private Bitmap attachmentBitmap;
    private Bitmap resizedBitmap;
    private boolean clockInSuccess = false;
    /**
     * Static, so it is shared by every instance of this fragment. It is cleared on success, error
     * and cancel of the check-in request.
     */
    public static boolean cameraBusy = false;
    private String successText;

    //clocking
    private void submitClockIn(String payload) {
        // Posts the clocking payload to UserV2/checkInOut. On a true Result it updates the screen
        // and prefs; on a false Result it goes to retryFailedRequest.
        apiClient.sendRequest(payload, "UserV2/checkInOut", new ServerConnector.ResponseListener() {
            @Override
            public void onResponse(String serverResponse) {
                try {
                    JSONObject responseJson = new JSONObject(serverResponse);
                    Map<String, Object> responseMap = new HashMap<>();
                    responseMap.put("CompanyID", prefs.getString("companyid", ""));
                    responseMap.put("UserID", userId);
                    responseMap.put("Type", 2);
                    responseMap.put("Result", responseJson.getBoolean("Result"));
                    responseMap.put("CheckDate", responseJson.getString("CheckDate"));
                    responseMap.put("CheckTime", responseJson.getString("CheckTime"));
                    responseMap.put("MobileClockInOutID", responseJson.getString("MobileClockInOutID"));
                    // The response fields are given to CloudRecordSaver before Result is checked,
                    // so failed results are passed as well. A missing key throws JSONException,
                    // which skips both the success branch and the retry.
                    CloudRecordSaver recordSaver = new CloudRecordSaver(responseMap, "ClockingResponse", context);

                    if (responseJson.getBoolean("Result")) {
                        // Guards onClosed so that closing the dialog switches screens only once
                        // per successful clock-in.
                        clockInSuccess = true;
                        setLoadingVisible(false);

                        loadingLayout.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.GONE);

                        setLoadingVisible2(true);

                        // Index 0 holds the formatted time. Index 1 holds the AM/PM marker, which
                        // is empty for 24-hour output (see the ampmView handling below).
                        String[] timeParts = configStore.formatTime(responseJson.getString("CheckTime"), "HH:mm:ss", true);

                        String clockTitle = attendanceHelper.getClockingLabel(checkType);
                        Spanned clockSubtitle = attendanceHelper.buildSimpleMessage(configStore.getLongDate(responseJson.getString("CheckDate"), "yyyy-MM-dd", true) + " " + timeParts[0]);

                        // Cleared so that an attachment picked for an earlier record is not sent
                        // with this record's remark.
                        attachmentPath = "";

                        dialogHelper.showClockingDialog(false, successText, clockTitle, clockSubtitle, ClockingRemarkDialog.TYPE_CLOCKING, approvalContainer, new ClockingRemarkDialog.ClockingCallback() {
                            @Override
                            public void onAttachmentClicked() {
                                openAttachmentPicker();
                            }

                            @Override
                            public void onClosed() {
                                // The flag is reset first, so a second close call does nothing.
                                if (clockInSuccess) {
                                    clockInSuccess = false;

                                    setLoadingVisible2(false);

                                    // Both flags are written before the screen switch.
                                    prefs.edit().putBoolean("islocationrefresh", true).apply();
                                    prefs.edit().putBoolean("isphotochange", true).apply();

                                    ((MainActivity) getActivity()).switchScreen(0, 0);
                                }
                            }

                            @Override
                            public void onAttachmentRemoved() {
                                attachmentPath = "";
                                // Restores the attachment label from settingsPrefs and falls back
                                // to the string resource when no value is stored.
                                dialogHelper.setAttachmentText(settingsPrefs.getString("attachment", getResources().getString(R.string.attachment)));
                            }

                            @Override
                            public void onCcRecipientsRequested(ArrayList<SelectableItem> currentList) {
                                Intent intent = new Intent(context, SubContentActivity.class);
                                intent.putExtra("parent", "clockingremark");
                                // The list goes in as an ArrayList extra, so SelectableItem must
                                // be storable in an Intent.
                                intent.putExtra("lstToBeRemoved", currentList);
                                startActivity(intent);
                                // Zero resources turn off the transition animation.
                                getActivity().overridePendingTransition(0, 0);
                            }
                            @Override
                            public void onClockingSelected(JSONObject payload, TextView remarkText, LinearLayout remarkLayout, LinearLayout optionsLayout, LinearLayout doneLayout, ClockingRecord record, int index) {
                                //get all observer with type upload
                                transferUtility = S3Provider.getTransferUtility(context);

                                // Only uploads that are not COMPLETED, FAILED or CANCELED get a
                                // listener. Finished transfers are skipped.
                                uploadObservers = transferUtility.getTransfersWithType(TransferType.UPLOAD);

                                // Attach a listener to the observer to get state update and progress notifications
                                for (TransferObserver observer : uploadObservers) {
                                    if (!TransferState.COMPLETED.equals(observer.getState()) && !TransferState.FAILED.equals(observer.getState()) && !TransferState.CANCELED.equals(observer.getState())) {
                                        observer.setTransferListener(new UploadListenerA());
                                    }
                                }

                                //get all observer with type upload
                                downloadUtility = S3Provider.getTransferUtility(context);

                                // This pass also queries UPLOAD transfers, so it visits the same
                                // observers as the loop above.
                                downloadObservers = downloadUtility.getTransfersWithType(TransferType.UPLOAD);

                                // Attach a listener to the observer to get state update and progress notifications
                                for (TransferObserver observer : downloadObservers) {
                                    if (!TransferState.COMPLETED.equals(observer.getState()) && !TransferState.FAILED.equals(observer.getState()) && !TransferState.CANCELED.equals(observer.getState())) {
                                        observer.setTransferListener(new UploadListenerB());
                                    }
                                }

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setLoadingVisible(true);
                                    }
                                });

                                // An empty path means no attachment, and the remark is sent
                                // without the Attachment fields.
                                if (!attachmentPath.equalsIgnoreCase("")) {
                                    // The original file is passed first and the resized copy
                                    // afterwards. The three Attachment fields are read only after
                                    // both calls.
                                    uploadRemarkAttachment(attachmentPath);

                                    try {
                                        //convert file to bitmap
                                        FileInputStream fis = new FileInputStream(attachmentPath);
                                        attachmentBitmap = BitmapFactory.decodeStream(fis);
                                        fis.close();

                                        // The size limit comes from the "maxsize" pref, which
                                        // defaults to 0 when the pref is unset.
                                        resizedBitmap = scaleBitmap(attachmentBitmap, prefs.getInt("maxsize", 0));
                                        attachmentUri = imageSaver.saveBitmapToUri(context, resizedBitmap);

                                        String resizedPath = FilePathResolver.getPathFromUri(context, attachmentUri);

                                        uploadRemarkAttachment2(resizedPath);

                                        payload.put("Attachment", attachmentData);
                                        payload.put("AttachmentResized", attachmentResizedData);
                                        payload.put("AttachmentFileName", attachmentFileName);

                                        submitClockingRemark(payload.toString(), remarkText, remarkLayout, optionsLayout, doneLayout, record, index);
                                    } catch (Exception e) {
                                        e.getLocalizedMessage();
                                    }
                                } else {
                                    submitClockingRemark(payload.toString(), remarkText, remarkLayout, optionsLayout, doneLayout, record, index);
                                }
                            }
                        });

                        cameraBusy = false;

                        String checkMethod = "";
                        // Channel to stored values: 4 gives "Beacon" and position 2, 2 gives "NFC"
                        // and 6, 5 gives "WiFi" and 7, and anything else gives "GPS" and 3.
                        if (checkInChannel == MODE_CHECKPOINT_MANUAL) {
                            checkMethod = "Beacon";

                            prefs.edit().putInt("lastclockingposition", 2).apply();
                        } else if (checkInChannel == MODE_CHECKPOINT_AUTO) {
                            checkMethod = "NFC";

                            prefs.edit().putInt("lastclockingposition", 6).apply();
                        } else if (checkInChannel == MODE_SAVE) {
                            checkMethod = "WiFi";

                            prefs.edit().putInt("lastclockingposition", 7).apply();
                        } else {
                            checkMethod = "GPS";

                            prefs.edit().putInt("lastclockingposition", 3).apply();
                        }

                        String date = responseJson.getString("CheckDate");
                        String time = responseJson.getString("CheckTime");

                        prefs.edit().putString("clockindate", date).apply();

                        prefs.edit().putString("clockintime", time).apply();

                        prefs.edit().putString("clockintype", checkMethod).apply();

                        // This stores the four-letter text "null", not a null value.
                        prefs.edit().putString("clockinterminaldesc", "null").apply();

                        prefs.edit().putString("clockinchecktype", String.valueOf(checkType)).apply();

                        prefs.edit().putString("clockinadminUID", "").apply();

                        prefs.edit().putString("mobileclockinoutid", responseJson.getString("MobileClockInOutID")).apply();

                        // Remark fields from the previous clocking are blanked here.
                        // submitClockingRemark writes them again after a successful remark.
                        prefs.edit().putString("recipient", "").apply();

                        prefs.edit().putString("receiveruid", "").apply();

                        prefs.edit().putString("clockingremark", "").apply();

                        prefs.edit().putString("clockingremarkcompanyname", "").apply();

                        prefs.edit().putString("clockingremarkcustomername", "").apply();

                        // The checkpoint name follows the same channel order as the method above.
                        // GPS stores an empty name.
                        if (checkInChannel == MODE_CHECKPOINT_MANUAL) {
                            prefs.edit().putString("clockincpname", beaconCpName).apply();
                        } else if (checkInChannel == MODE_CHECKPOINT_AUTO) {
                            prefs.edit().putString("clockincpname", nfcName).apply();
                        } else if (checkInChannel == MODE_SAVE) {
                            prefs.edit().putString("clockincpname", currentAddress).apply();
                        } else {
                            prefs.edit().putString("clockincpname", "").apply();
                        }

                        // Defaults to true when the key is missing. It is set back to false at the
                        // end of this branch.
                        boolean workCodeSelected = prefs.getBoolean("workcodeselected", true);
                        if (workCodeSelected) {
                            prefs.edit().putString("clockinworkcode", prefs.getString("workcodeid", "")).apply();
                            prefs.edit().putString("clockinremark", prefs.getString("workcoderemark", "")).apply();
                        } else {
                            prefs.edit().putString("clockinworkcode", "").apply();
                            prefs.edit().putString("clockinremark", "").apply();
                        }

                        dateView.setText(configStore.getLongDate(date, "yyyy-MM-dd", true));

                        String[] clockTimeParts = configStore.formatTime(time, "HH:mm", false);
                        timeView.setVisibility(View.VISIBLE);
                        timeView.setText(clockTimeParts[0].trim());

                        // An empty marker hides the AM/PM view. A marker other than AM or PM
                        // leaves the view visible with its old text.
                        if (!clockTimeParts[1].isEmpty()) {
                            ampmView.setVisibility(View.VISIBLE);
                            if (clockTimeParts[1].equalsIgnoreCase("AM")) {
                                ampmView.setText(amText);
                            } else if (clockTimeParts[1].equalsIgnoreCase("PM")) {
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
                        // checkType 1 to 5 pick their own labels. 0 and any other value use
                        // checkTypeLabelDefault.
                        if (checkType == 1)
                            checkTypeLabel = checkType1Label;
                        else if (checkType == 2)
                            checkTypeLabel = breakOutText;
                        else if (checkType == 3)
                            checkTypeLabel = bluetoothLabel;
                        else if (checkType == 4)
                            checkTypeLabel = breakInLabel;
                        else if (checkType == 5)
                            checkTypeLabel = accessLabel;
                        else
                            checkTypeLabel = checkTypeLabelDefault;

                        checkTypeView.setText(checkTypeLabel);


                        // Format is "id - remark", for example "A1 - Visit", followed by the
                        // location on a new line. Even empty prefs give " - ", which is not empty,
                        // so the location is still appended.
                        String workCodeFinal = "";
                        if (workCodeSelected)
                            workCodeFinal = prefs.getString("workcodeid", "") + " - " + prefs.getString("workcoderemark", "");

                        if (workCodeFinal.isEmpty()) {
                            if (checkInChannel == MODE_CHECKPOINT_MANUAL) {
                                workCodeFinal = beaconCpName;
                            } else if (checkInChannel == MODE_CHECKPOINT_AUTO) {
                                workCodeFinal = nfcName;
                            } else if (checkInChannel == MODE_SAVE) {
                                workCodeFinal = currentAddress;
                            } else {
                                // GPS shows the nearest zone's name for type "1" and the address
                                // for type "2". Any other type adds nothing. If the zones are not
                                // loaded, the address is used.
                                if (gpsLocations.size() != 0 && isLoaded == true) {
                                    if (gpsLocations.get(nearestZoneIndex).type.equalsIgnoreCase("1")) {
                                        workCodeFinal = gpsLocations.get(nearestZoneIndex).name;
                                    } else if (gpsLocations.get(nearestZoneIndex).type.equalsIgnoreCase("2")) {
                                        workCodeFinal = attendanceHelper.getAddressText(false);
                                    }
                                } else {
                                    workCodeFinal = attendanceHelper.getAddressText(false);
                                }
                            }
                        } else {
                            if (checkInChannel == MODE_CHECKPOINT_MANUAL) {
                                workCodeFinal = workCodeFinal + "\n" + beaconCpName;
                            } else if (checkInChannel == MODE_CHECKPOINT_AUTO) {
                                workCodeFinal = workCodeFinal + "\n" + nfcName;
                            } else if (checkInChannel == MODE_SAVE) {
                                workCodeFinal = workCodeFinal + "\n" + currentAddress;
                            } else {
                                if (gpsLocations.size() != 0 && isLoaded == true) {
                                    if (gpsLocations.get(nearestZoneIndex).type.equalsIgnoreCase("1")) {
                                        workCodeFinal = workCodeFinal + "\n" + gpsLocations.get(nearestZoneIndex).name;
                                    } else if (gpsLocations.get(nearestZoneIndex).type.equalsIgnoreCase("2")) {
                                        workCodeFinal = workCodeFinal + "\n" + attendanceHelper.getAddressText(false);
                                    }
                                } else {
                                    workCodeFinal = workCodeFinal + "\n" + attendanceHelper.getAddressText(false);
                                }
                            }
                        }

                        workCodeView.setText(workCodeFinal);

                        // Selection state is reset so the next clocking starts with the default
                        // check type and no work code.
                        checkType = 0;
                        selectedWorkCodeId = "-1";
                        hasPendingWorkCode = false;

                        prefs.edit().putBoolean("workcodeselected", false).apply();
                    } else {
                        // A false Result retries with an empty message. The server's own text is
                        // not passed on.
                        retryFailedRequest("", "UserV2/checkInOut");
                    }
                } catch (JSONException e) {
                    // A parse failure leaves the loading views and cameraBusy as they were before
                    // the response.
                    e.getLocalizedMessage();
                }
            }

            @Override
            public void onError(String errorMsg) {
                setLoadingVisible(false);
                // The error message is passed on so the retry can report it.
                retryFailedRequest(errorMsg, "UserV2/checkInOut");

                loadingLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);

                cameraBusy = false;
            }

            @Override
            public void onCancel() {
                setLoadingVisible(false);

                loadingLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);

                cameraBusy = false;
            }
        });
    }

    //clocking remark
    private void submitClockingRemark(String payload, TextView remarkText, LinearLayout remarkLayout, LinearLayout optionsLayout, LinearLayout doneLayout, ClockingRecord record, int index) {
        // Sends the remark to ClockingV2/AddEditClockingRemark. The loading view is shown before
        // the request.
        setLoadingVisible(true);

        apiClient.sendRequest(payload, "ClockingV2/AddEditClockingRemark", new ServerConnector.ResponseListener() {
            @Override
            public void onResponse(String serverResponse) {
                try {
                    JSONObject responseJson = new JSONObject(serverResponse);

                    // When IsSuccess is false, nothing in this block runs and the loading view
                    // keeps its current state.
                    if (responseJson.getBoolean("IsSuccess")) {
                        setLoadingVisible(false);

                        remarkText.setText(successText);
                        remarkLayout.setVisibility(View.GONE);
                        optionsLayout.setVisibility(View.GONE);
                        doneLayout.setVisibility(View.VISIBLE);

                        // These keys were blanked when the clock-in succeeded and are filled from
                        // the record here.
                        prefs.edit().putString("recipient", record.getRecipient()).apply();
                        prefs.edit().putString("clockingremark", record.getRemark()).apply();
                        prefs.edit().putString("clockingremarkcompanyname", record.getCompanyName()).apply();
                        prefs.edit().putString("clockingremarkcustomername", record.getCustomerName()).apply();

                        // Attachment data is cleared only after a successful remark, so a failed
                        // remark keeps it for another attempt.
                        cancelLabel = "";
                        attachmentData = "";
                        attachmentFileName = "";
                        attachmentResizedData = "";
                    }
                } catch (JSONException errorInfo) {
                    setLoadingVisible(false);
                }
            }

            @Override
            public void onError(String errorMsg) {
                setLoadingVisible(false);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    //clocking remark upload listener
    private class UploadListenerA implements TransferListener {
        @Override
        public void onStateChanged(int i, TransferState transferState) {

        }

        @Override
        public void onProgressChanged(int i, long l, long l1) {

        }

        @Override
        public void onError(int i, Exception e) {
            String errorMsg = "Error during upload: " + i;
        }
    }

    //clocking remark upload listener
    private class UploadListenerB implements TransferListener {
        @Override
        public void onStateChanged(int i, TransferState transferState) {

        }

        @Override
        public void onProgressChanged(int i, long l, long l1) {

        }

        @Override
        public void onError(int i, Exception e) {
            String errorMsg = "Error during upload: " + i;
        }
    }

}
