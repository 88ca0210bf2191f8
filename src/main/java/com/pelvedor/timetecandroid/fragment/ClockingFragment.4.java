package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.general.AttachmentPicker;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.ClockingRecord;
import com.pelvedor.timetecandroid.object.SelectableItem;
import com.pelvedor.timetecandroid.object.WorkingLocationLoader;
import com.wang.avi.AVLoadingIndicatorView;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.json.JSONObject;
import app.storage.S3Provider;

public class ClockingFragment extends Fragment implements com.google.android.gms.maps.c_2.d_2, WorkingLocationLoader.LocationListCallback, AttachmentPicker.FileSelectionListener {

    /**
     * Static flags are shared by every instance of this fragment.
     */
    public static boolean gpsRequired;
    public static boolean cameraCancelled;
    private List<TransferObserver> mObservers;
    private List<TransferObserver> mObservers2;
    private Bitmap mCustomBitmap;
    private TextView tvClockingTitleType;
    private TextView workCodeTitle;
    private String defaultAddress;
    private String mobileId;
    private AVLoadingIndicatorView avi;
    private RelativeLayout rlClockingPage;
    private ImageView ivClockingPhoto;
    private ImageView ivClockingPhoto_ar;
    private ProgressBar pbClocking;
    private ProgressBar pbClocking_ar;
    private SwipeRefreshLayout srlClocking;
    private TextView tvClockingTitle;
    private String amLabel;
    private LinearLayout llCurrentLocation;
    private TextView tvClockingTitle_ar;
    private String pmLabel;
    private TextView tvCurrentLocation;
    private TextView tvClockingName;
    private TextView tvClockInDate;
    private TextView tvClockingName_ar;
    private WorkingLocationLoader.LocationListCallback locationListCallback;
    private TextView tvClockInTime;
    private ImageView ivCompanyLogo;
    private Calendar calendar;
    private TextView tvClockInAMPM;
    private ProgressBar pbCompanyLogo;
    private TextView tvClockingDetail;
    private TextView tvClockingType;
    private View rootView;
    private ImageView ivClockInType;
    private Context context;
    private ImageView ivClockingType;
    private SharedPreferences preferences;
    private ImageView ivWorkCodeReset;
    private SharedPreferences appPrefs;
    private FrameLayout flSearchGPS;
    private ServerConnector serverConnector;
    private Button btnCancel;
    private ClockingRemarkDialog remarkDialog;
    private LocalizedDateFormatter alertHelper;
    private String checkTypeLabel2;
    private String checkTypeLabel3;
    private String checkTypeLabel4;
    private String checkTypeLabel5;
    private String checkTypeLabelDefault;
    private String checkpointAutoNo;
    private AttachmentPicker beaconUploader;
    private String checkTypeLabel1;
    private String noClockInText;
    private FrameLayout flSearchWifi;
    private String clockingAttnMessage;
    private Button btnWifiCancel;
    private String username;
    private String cancelText;
    private String nfcAutoNo;
    private TransferUtility transferUtility;
    private TransferUtility transferUtility2;
    public int workingLocationId = -1;
    private boolean arabicLayout = false;
    private int retryCount = 2;
    /**
     * 0 is the value restored when the clocking type selection is cleared.
     */
    private int clockingType = 0;
    /**
     * "-1" marks no checkpoint or work code chosen; the reset button restores it.
     */
    private String defaultCheckpointId = "-1";
    private boolean autoClicking = false;
    /**
     * An empty path means no remark attachment; the save path compares it against "".
     */
    private String attachmentPath2 = "";
    private String attachmentBase64 = "";
    private String attachmentFileName = "";
    private String attachmentResizedBase64 = "";

    /**
     * Attached to unfinished S3 uploads when a remark is saved.
     */
    private class SecondUploadListener implements TransferListener {
        @Override
        public void onError(int id, Exception e) {
            String message = "Error during upload: " + id;
        }

        @Override
        public void onProgressChanged(int id, long current, long total) {

        }

        @Override
        public void onStateChanged(int id, TransferState newState) {
        }
    }

    /**
     * Attached to unfinished S3 uploads when a remark is saved.
     */
    private class FirstUploadListener implements TransferListener {
        @Override
        public void onError(int id, Exception e) {
            String message = "Error during upload: " + id;
        }

        @Override
        public void onProgressChanged(int id, long current, long total) {

        }

        @Override
        public void onStateChanged(int id, TransferState newState) {
        }
    }

    /**
     * arabicLayout must be set before this runs: it decides whether the _ar or the plain views are
     * bound, and the other set stays null.
     */
    private void bindClockingViews(View view) {
        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        if (arabicLayout) {
            rlClockingPage = view.findViewById(R.id.v_userclocking_page_ar);
            ivClockingPhoto_ar = view.findViewById(R.id.iv_supvclocking_photo_ar);
            pbClocking_ar = view.findViewById(R.id.supvclocking_pb_ar);
            tvClockingTitle_ar = view.findViewById(R.id.tv_supvclocking_title_ar);
            tvClockingName_ar = view.findViewById(R.id.tv_supvclocking_name_ar);
        } else {
            rlClockingPage = view.findViewById(R.id.v_userclocking_page);
            ivClockingPhoto = view.findViewById(R.id.iv_supvclocking_photo);
            pbClocking = view.findViewById(R.id.supvclocking_pb);
            tvClockingTitle = view.findViewById(R.id.tv_supvclocking_title);
            tvClockingName = view.findViewById(R.id.tv_supvclocking_name);
        }

        LinearLayout llClockingType = view.findViewById(R.id.ll_clockingtype);
        llClockingType.setOnClickListener(v -> {
            // While cameraCancelled is true, every tap on these rows is ignored. The cancel
            // buttons set it back to false.
            if (!cameraCancelled) {
                showPositionPicker();
            }
        });
        tvClockingTitleType = view.findViewById(R.id.tv_clockingtype_title);
        // The label comes from appPrefs when present, otherwise from the bundled string resource,
        // and is shown in upper case.
        tvClockingTitleType.setText(appPrefs.getString("clockingtype", getResources().getString(R.string.clockingtype)).toUpperCase());
        tvClockingTitleType.setTextColor(getActivity().getResources().getColor(R.color.text_grey_light));
        llClockingType.setEnabled(true);
        View divider1 = view.findViewById(R.id.divider_clockingtype);
        llClockingType.setVisibility(View.VISIBLE);
        divider1.setVisibility(View.VISIBLE);

        LinearLayout llWorkCode = view.findViewById(R.id.ll_workcode);
        llWorkCode.setOnClickListener(v -> {
            if (!cameraCancelled) {
                refreshLocation();
            }
        });
        workCodeTitle = view.findViewById(R.id.tv_workcode_title);
        workCodeTitle.setText(appPrefs.getString("settingsinfo_workcode", getResources().getString(R.string.workcode)).toUpperCase());
        workCodeTitle.setTextColor(getActivity().getResources().getColor(R.color.text_grey_light));
        llWorkCode.setEnabled(true);
        View divider2 = view.findViewById(R.id.divider_workcode);
        llWorkCode.setVisibility(View.VISIBLE);
        divider2.setVisibility(View.VISIBLE);

        tvCurrentLocation = view.findViewById(R.id.tv_clocking_currentlocation);
        llCurrentLocation = view.findViewById(R.id.ll_currentlocation);
        // The current-location row starts dimmed to half opacity.
        llCurrentLocation.setAlpha(0.5f);
        llCurrentLocation.setOnClickListener(v -> {
            // Location settings are checked only when the tap is not blocked, and clocking starts
            // only if that check passes.
            if (!cameraCancelled && checkLocationSettings()) {
                checkLocationAndClock();
            }
        });

        TextView tvLastClockingTitle = view.findViewById(R.id.tv_lastclocking);
        tvLastClockingTitle.setText(appPrefs.getString("lastclocking", getResources().getString(R.string.lastclocking)));
        LinearLayout llLastClockIn = view.findViewById(R.id.ll_lastclockin);
        llLastClockIn.setOnClickListener(v -> {
            if (!cameraCancelled) {
                Intent i = new Intent(context, SubContentActivity.class);
                i.putExtra("parent", "mobileclockin");
                i.putExtra("selection", 0);
                startActivity(i);
                // Passing 0 for both animations opens the activity with no transition.
                getActivity().overridePendingTransition(0, 0);
            }
        });

        tvClockInDate = view.findViewById(R.id.tv_clocking_clockindate);
        tvClockInTime = view.findViewById(R.id.tv_clocking_clockintime);
        tvClockInAMPM = view.findViewById(R.id.tv_clockintime_ampm);
        tvClockingType = view.findViewById(R.id.tv_clockingtype);
        tvClockingDetail = view.findViewById(R.id.tv_clocking_clockindetail);
        ivClockInType = view.findViewById(R.id.clockintypephoto);

        if (arabicLayout) {
            tvClockingDetail.setGravity(Gravity.RIGHT);
        } else {
            tvClockingDetail.setGravity(Gravity.LEFT);
        }

        String clockInDate = preferences.getString("clockindate", "");
        String clockInTime = preferences.getString("clockintime", "");
        String clockInWorkCode = preferences.getString("clockinworkcode", "");
        String clockInAddress = preferences.getString("clockinaddress", "");
        String clockInRemark = preferences.getString("clockinremark", "");
        String clockInType = preferences.getString("clockintype", "");
        String clockInTerminal = preferences.getString("clockinterminaldesc", "");
        String clockInCheckType = preferences.getString("clockinchecktype", "");
        String clockInAdminUid = preferences.getString("clockinadminUID", "");
        String clockInCheckpoint = preferences.getString("clockincpname", "");

        // Stored values are strings, and the literal "null" is treated the same as an empty string
        // throughout, meaning nothing was recorded.
        if (clockInDate.equalsIgnoreCase("null") || clockInDate.isEmpty()) {
            tvClockInDate.setText(noClockInText);

            tvClockInTime.setVisibility(View.GONE);
            tvClockInAMPM.setVisibility(View.GONE);
            ivClockInType.setVisibility(View.INVISIBLE);
            tvClockingType.setVisibility(View.GONE);
            tvClockingDetail.setVisibility(View.INVISIBLE);
        } else {
            // The stored date is parsed as yyyy-MM-dd and the time as HH:mm. An empty second
            // element from formatTime hides the AM/PM label.
            tvClockInDate.setText(alertHelper.getLongDate(clockInDate, "yyyy-MM-dd", true));
            String[] formattedTime = alertHelper.formatTime(clockInTime, "HH:mm", false);
            tvClockInTime.setVisibility(View.VISIBLE);
            tvClockInTime.setText(formattedTime[0].trim());
            if (!formattedTime[1].isEmpty()) {
                tvClockInAMPM.setVisibility(View.VISIBLE);
                // The AM/PM marker is swapped for the localized amLabel or pmLabel.
                if (formattedTime[1].equalsIgnoreCase("AM")) {
                    tvClockInAMPM.setText(amLabel);
                } else if (formattedTime[1].equalsIgnoreCase("PM")) {
                    tvClockInAMPM.setText(pmLabel);
                }
            } else {
                tvClockInAMPM.setVisibility(View.GONE);
            }
            tvClockingDetail.setVisibility(View.VISIBLE);
            if (clockInType.equalsIgnoreCase("null") || clockInType.isEmpty()) {
                ivClockInType.setVisibility(View.GONE);
                tvClockingType.setVisibility(View.GONE);
            } else {
                String checkTypeText = checkTypeLabelDefault;
                // Integer.parseInt runs only when clockintype is set, so clockinchecktype must
                // then hold an integer; an empty or "null" value throws NumberFormatException.
                // Values 1 to 5 pick their own label, and any other number keeps the default
                // label.
                int checkType = Integer.parseInt(clockInCheckType);
                if (checkType == 1) {
                    checkTypeText = checkTypeLabel1;
                } else if (checkType == 2) {
                    checkTypeText = checkTypeLabel2;
                } else if (checkType == 3) {
                    checkTypeText = checkTypeLabel3;
                } else if (checkType == 4) {
                    checkTypeText = checkTypeLabel4;
                } else if (checkType == 5) {
                    checkTypeText = checkTypeLabel5;
                }
                tvClockingType.setText(checkTypeText);

                ivClockInType.setVisibility(View.VISIBLE);
                // A non-empty admin UID means the clocking was made by someone else on the user's
                // behalf, so the supervisor icon wins over the clocking type. Unknown types fall
                // back to the web icon.
                if (clockInAdminUid.equalsIgnoreCase("null") || clockInAdminUid.isEmpty()) {
                    if (clockInType.equalsIgnoreCase("web")) {
                        ivClockInType.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_web));
                    } else if (clockInType.equalsIgnoreCase("terminal")) {
                        ivClockInType.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_terminal));
                    } else if (clockInType.equalsIgnoreCase("gps")) {
                        ivClockInType.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_mobile));
                    } else if (clockInType.equalsIgnoreCase("beacon")) {
                        ivClockInType.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_beacon));
                    } else if (clockInType.equalsIgnoreCase("nfc")) {
                        ivClockInType.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_nfc));
                    } else if (clockInType.equalsIgnoreCase("wifi")) {
                        ivClockInType.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_wifi));
                    } else if (clockInType.equalsIgnoreCase("access")) {
                        ivClockInType.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_access));
                    } else if (clockInType.equalsIgnoreCase("qfmaster")) {
                        ivClockInType.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_qfmaster));
                    } else {
                        ivClockInType.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_web));
                    }
                } else {
                    ivClockInType.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_supv));
                }
            }

            // The work code is shown only together with a remark. For example, work code "A1" and
            // remark "Late" become "A1 - Late". With no remark, the work code is dropped from the
            // detail line.
            if (clockInRemark.equalsIgnoreCase("null") || clockInRemark.isEmpty()) {
                clockInRemark = "";
            } else {
                clockInRemark = clockInWorkCode + " - " + clockInRemark;
            }

            // The detail line depends on where the clocking came from
            if (clockInType.equalsIgnoreCase("gps") || clockInType.equalsIgnoreCase("supervisor")) {
                if (clockInAddress.isEmpty() || clockInAddress.equalsIgnoreCase("null")) {
                    clockInAddress = defaultAddress;
                }
                if (!clockInRemark.isEmpty()) {
                    clockInAddress = clockInRemark + "\n" + clockInAddress;
                }
                tvClockingDetail.setText(clockInAddress);
            } else if ((clockInType.equalsIgnoreCase("terminal") || clockInType.equalsIgnoreCase("access") || clockInType.equalsIgnoreCase("qfmaster"))
                    && !clockInTerminal.equalsIgnoreCase("null")) {
                if (!clockInRemark.isEmpty()) {
                    clockInTerminal = clockInRemark + "\n" + clockInTerminal;
                }
                tvClockingDetail.setText(clockInTerminal);
            } else if (clockInType.equalsIgnoreCase("beacon") || clockInType.equalsIgnoreCase("NFC") || clockInType.equalsIgnoreCase("Wifi")) {
                // Type comparisons ignore case, so "NFC" and "Wifi" also match "nfc" and "wifi".
                // The checkpoint name is always shown here, after the remark when one exists.
                if (clockInRemark.isEmpty()) {
                    clockInRemark = clockInCheckpoint;
                } else {
                    clockInRemark = clockInRemark + "\n" + clockInCheckpoint;
                }
                tvClockingDetail.setText(clockInRemark);
            } else if (clockInType.equalsIgnoreCase("web")) {
                if (clockInAddress.isEmpty() || clockInAddress.equalsIgnoreCase("null")) {
                    clockInAddress = appPrefs.getString("webclocking", getResources().getString(R.string.webclocking));
                }
                if (!clockInRemark.isEmpty()) {
                    clockInAddress = clockInRemark + "\n" + clockInAddress;
                }
                tvClockingDetail.setText(clockInAddress);
            } else {
                if (clockInAddress.isEmpty() || clockInAddress.equalsIgnoreCase("null")) {
                    clockInAddress = appPrefs.getString("webclocking", getResources().getString(R.string.webclocking));
                }
                if (!clockInRemark.isEmpty()) {
                    clockInAddress = clockInRemark + "\n" + clockInAddress;
                }
                tvClockingDetail.setText(clockInAddress);
            }
        }

        srlClocking = rootView.findViewById(R.id.srl_clocking);
        // Pull-to-refresh reloads the location, marks GPS as required and asks the host to
        // refresh. The cast needs the host activity to be MainActivity. The clock-in info is
        // re-read after a fixed 2000 ms, whether or not the refresh has finished by then.
        srlClocking.setOnRefreshListener(() -> {
            reloadLocation();
            gpsRequired = true;
            ((MainActivity) getActivity()).refreshClockingData();

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshClockInInfo();
                }
            }, 2000);
        });

        ivCompanyLogo = view.findViewById(R.id.iv_companylogo);
        pbCompanyLogo = view.findViewById(R.id.companylogo_pb);
        loadCompanyLogo();

        ivClockingType = view.findViewById(R.id.iv_clockingtypereset);
        ivWorkCodeReset = view.findViewById(R.id.iv_workcodereset);
        ivClockingType.setVisibility(View.GONE);
        ivWorkCodeReset.setVisibility(View.GONE);
        // Clearing the clocking type restores the unselected state: position -1, flag false, type
        // 0, the default title and the reset icon hidden.
        ivClockingType.setOnClickListener(v -> {
            preferences.edit().putInt("selectedposition", -1).apply();
            preferences.edit().putBoolean("clockingtypeselected", false).apply();
            clockingType = 0;
            tvClockingTitleType.setText(appPrefs.getString("clockingtype", getResources().getString(R.string.clockingtype)).toUpperCase());
            tvClockingTitleType.setTextColor(getActivity().getResources().getColor(R.color.text_grey_light));
            ivClockingType.setVisibility(View.GONE);
        });
        // Clearing the work code sets defaultCheckpointId back to "-1", the unselected value, and
        // restores the default title.
        ivWorkCodeReset.setOnClickListener(v -> {
            preferences.edit().putBoolean("workcodeselected", false).apply();
            defaultCheckpointId = "-1";
            workCodeTitle.setText(appPrefs.getString("settingsinfo_workcode", getResources().getString(R.string.workcode)).toUpperCase());
            workCodeTitle.setTextColor(getActivity().getResources().getColor(R.color.text_grey_light));
            ivWorkCodeReset.setVisibility(View.GONE);
        });

        flSearchGPS = view.findViewById(R.id.fl_search_gps);
        TextView tvGpsDialogContent = flSearchGPS.findViewById(R.id.tv_dialog_content);
        tvGpsDialogContent.setText(clockingAttnMessage);
        ImageView imgGpsDialog = flSearchGPS.findViewById(R.id.img_dialog_beacon);
        imgGpsDialog.setImageResource(R.drawable.icn_clocking_gps);
        btnCancel = flSearchGPS.findViewById(R.id.btn_cancel);
        btnCancel.setText(cancelText);
        // The cancel button starts disabled and unclickable, so its listener has no effect until
        // it is enabled.
        btnCancel.setClickable(false);
        btnCancel.setEnabled(false);

        // Cancelling hides the search overlay, stops loading and sets cameraCancelled back to
        // false so the rows accept taps again.
        btnCancel.setOnClickListener(view12 -> {
            flSearchGPS.setVisibility(View.GONE);
            setLoading(false);
            autoClicking = true;
            cameraCancelled = false;
        });

        // A transparent window background lets the overlays show what lies beneath them.
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        ImageView ivEdit = view.findViewById(R.id.img_edit);
        ivEdit.setOnClickListener(v -> {
            // The attachment path is cleared before the dialog opens, so an earlier attachment is
            // not sent with a new remark.
            attachmentPath2 = "";
            ClockingRemarkDialog.reset(remarkDialog);
            remarkDialog.open(2, new ClockingRemarkDialog.ClockingCallback() {
                @Override
                public void onClosed() {

                }

                @Override
                public void onAttachmentClicked() {
                    requestLocationPermission();
                }

                @Override
                public void onAttachmentRemoved() {
                    attachmentPath2 = "";
                    remarkDialog.setAttachmentText(appPrefs.getString("attachment", getResources().getString(R.string.attachment)));
                }

                @Override
                public void onCcRecipientsRequested(ArrayList<SelectableItem> removedList) {

                    Intent i = new Intent(context, SubContentActivity.class);
                    i.putExtra("parent", "clockingremark");
                    i.putExtra("lstToBeRemoved", removedList);
                    startActivity(i);
                    getActivity().overridePendingTransition(0, 0);
                }

                @Override
                public void onClockingSelected(JSONObject jRemark, TextView tvLocation, LinearLayout llClockingType, LinearLayout llClockingTime, LinearLayout llClockingRemark, ClockingRecord clockingRecord, int position) {

                    transferUtility = S3Provider.getTransferUtility(context);

                    // Only uploads that are not completed, failed or canceled get a listener;
                    // finished transfers are left alone.
                    mObservers = transferUtility.getTransfersWithType(TransferType.UPLOAD);
                    for (TransferObserver observer : mObservers) {

                        if (!TransferState.COMPLETED.equals(observer.getState())
                                && !TransferState.FAILED.equals(observer.getState())
                                && !TransferState.CANCELED.equals(observer.getState())) {
                            observer.setTransferListener(new FirstUploadListener());
                        }
                    }

                    transferUtility2 = S3Provider.getTransferUtility(context);

                    mObservers2 = transferUtility2.getTransfersWithType(TransferType.UPLOAD);
                    for (TransferObserver observer : mObservers2) {

                        if (!TransferState.COMPLETED.equals(observer.getState())
                                && !TransferState.FAILED.equals(observer.getState())
                                && !TransferState.CANCELED.equals(observer.getState())) {
                            observer.setTransferListener(new SecondUploadListener());
                        }
                    }

                    // Posted to the UI thread so the loading state changes on the main thread,
                    // whichever thread runs this callback.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setLoading(true);
                        }
                    });
                    // With an attachment, the original file is uploaded first, then decoded, saved
                    // as a compressed copy and that copy uploaded too. The base64 fields go into
                    // jRemark before saving. If any of these steps throws, saveClockingRemark is
                    // not called.
                    if (!attachmentPath2.equalsIgnoreCase("")) {
                        uploadRemarkAttachment(attachmentPath2);

                        FileInputStream input = null;
                        try {
                            input = new FileInputStream(attachmentPath2);
                            mCustomBitmap = BitmapFactory.decodeStream(input);
                            input.close();

                            beaconUploader.saveCompressedBitmap(mCustomBitmap);
                            uploadRemarkAttachment2(beaconUploader.savedPath);
                            jRemark.put("Attachment", attachmentBase64);
                            jRemark.put("AttachmentResized", attachmentResizedBase64);
                            jRemark.put("AttachmentFileName", attachmentFileName);
                            saveClockingRemark(jRemark.toString(), tvLocation, llClockingType, llClockingTime, llClockingRemark, clockingRecord, position);
                        } catch (Exception e) {
                            String excep = e.getLocalizedMessage();
                        }

                    } else {
                        saveClockingRemark(jRemark.toString(), tvLocation, llClockingType, llClockingTime, llClockingRemark, clockingRecord, position);
                    }
                }
            });

        });

        flSearchWifi = view.findViewById(R.id.fl_search_wifi);
        TextView tvWifiDialogContent = flSearchWifi.findViewById(R.id.tv_dialog_content);
        tvWifiDialogContent.setText(appPrefs.getString("wificonnecting", getResources().getString(R.string.wificonnecting)));
        ImageView imgWifiDialog = flSearchWifi.findViewById(R.id.img_dialog_beacon);
        imgWifiDialog.setImageResource(R.drawable.icn_wifi);
        btnWifiCancel = flSearchWifi.findViewById(R.id.btn_cancel);
        btnWifiCancel.setText(cancelText);
        btnWifiCancel.setClickable(false);
        btnWifiCancel.setEnabled(false);

        // The Wi-Fi cancel also hides the loading indicator, then does the same steps as the GPS
        // cancel.
        btnWifiCancel.setOnClickListener(v -> {
            setLoadingVisible(false);
            flSearchWifi.setVisibility(View.GONE);
            setLoading(false);
            autoClicking = true;
            cameraCancelled = false;
        });
    }

}
