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
import com.pelvedor.timetecandroid.DetailsViewActivity;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.general.AttachmentPicker;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.Checkpoint;
import com.pelvedor.timetecandroid.object.ClockingRecord;
import com.pelvedor.timetecandroid.object.SelectableItem;
import com.pelvedor.timetecandroid.object.WorkingLocationLoader;
import com.pelvedor.timetecandroid.util.GlobalFlags;
import com.wang.avi.AVLoadingIndicatorView;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.json.JSONObject;

/**
 * Fragment that shows the last clocking record and wires the clocking type, work code, location,
 * remark and cancel controls. It also receives location-list and file-selection callbacks.
 */
public class ClockingFragment2 extends Fragment implements com.google.android.gms.maps.c_2.d_2, WorkingLocationLoader.LocationListCallback, AttachmentPicker.FileSelectionListener {

    //region Fields
    public static boolean isFirstLaunch = false;
    private WorkingLocationLoader.LocationListCallback listener;
    /**
     * -1 is the "nothing selected" value.
     */
    public int selectedIndex = -1;
    /**
     * Shared by every instance because it is static. While true, the clocking type, work code,
     * location and last-clocking controls ignore taps. Only the two cancel buttons in this method
     * set it back to false.
     */
    private LinearLayout currentLocationLayout; public static boolean cameraBusy = false;
    private TextView addressView;
    private SharedPreferences prefs, settingsPrefs;
    private Button clockButton;
    private Button clockButton2;
    private ServerConnector apiClient;
    private LocalizedDateFormatter configStore;
    private String currentAddress;
    private ArrayList<Checkpoint> locationItems;

    private String cancelText2;
    private boolean isAlternateView = false;

    private View rootView;
    private Context context;
    private int pendingCount = 0;
    private Calendar calendar;

    private TextView dateView, timeView, ampmView, checkTypeView, workCodeView, clockingTypeTitle, subtitleView;
    private ImageView arrowIcon, checkIcon, closeIcon, photoView;
    private ProgressBar companyLogoProgress;
    private FrameLayout loadingLayout, progressLayout;

    private String amText, pmText;
    private String bluetoothLabel;

    private String companyCode2;
    private String extraText;
    private String emptyDateText;

    private String checkType1Label, breakOutText, breakInLabel, accessLabel, checkTypeLabelDefault;
    /**
     * 0 means no clocking type is chosen. The reset icon restores it to 0.
     */
    private int checkType = 0;

    private String gpsSearchText;
    /**
     * "-1" means no work code is chosen. The work code reset icon restores it to "-1".
     */
    private String selectedWorkCodeId = "-1";

    private AttachmentPicker permissionHelper;

    private String defaultAddress;
    private boolean isLoaded = false;
    private boolean isGpsCancelled = false;


    private ClockingRemarkDialog dialogHelper;
    /**
     * An empty string means no attachment. onSubmit only uploads when this is non-empty, and
     * opening the remark dialog clears it.
     */
    private String attachmentPath = "";
    private String attachmentData = "";
    private String attachmentFileName = "";
    private String attachmentResizedData = "";
    private Bitmap attachmentBitmap;
    private AVLoadingIndicatorView loadingIndicator;
    private TransferUtility transferUtility;
    private TransferUtility downloadUtility;
    private List<TransferObserver> uploadObservers;
    private List<TransferObserver> downloadObservers;
    private ImageView cameraIcon;
    private ProgressBar loadingBar;
    private TextView gpsStatusText;
    private TextView altNameView;
    private ProgressBar altPhotoProgress;
    private ImageView altPhotoImageView;
    private RelativeLayout approvalContainer;
    private SwipeRefreshLayout refreshLayout;
    private TextView altFullNameView;
    private TextView supervisorNameView;

    /**
     * Listener attached to uploads that are still running when a remark is submitted. Its
     * callbacks take no visible action.
     */
    private class UploadListenerB implements TransferListener {
        @Override
        public void onStateChanged(int id, TransferState state) {

        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

        }

        @Override
        public void onError(int id, Exception ex) {
            String str = "Error during upload: " + id;

        }
    }

    /**
     * Same role as UploadListenerB, attached in the first pass over running uploads.
     */
    private class UploadListenerA implements TransferListener {
        @Override
        public void onStateChanged(int id, TransferState state) {

        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

        }

        @Override
        public void onError(int id, Exception ex) {
            String str = "Error during upload: " + id;

        }
    }

    //endregion
    private void bindViews(View view) {
        loadingIndicator = view.findViewById(R.id.avi);
        // The alternate layout uses separate view ids with an "_ar" suffix for the approval
        // header. Only the ids for the chosen layout are bound, so the other set of fields stays
        // null.
        if(isAlternateView){
            approvalContainer = view.findViewById(R.id.v_userclocking_page_ar);
            altPhotoImageView = view.findViewById(R.id.iv_supvclocking_photo_ar);
            altPhotoProgress = view.findViewById(R.id.supvclocking_pb_ar);
            altNameView = view.findViewById(R.id.tv_supvclocking_title_ar);
            altFullNameView = view.findViewById(R.id.tv_supvclocking_name_ar);
        }
        else{
            approvalContainer = view.findViewById(R.id.v_userclocking_page);
            cameraIcon = view.findViewById(R.id.iv_supvclocking_photo);
            loadingBar = view.findViewById(R.id.supvclocking_pb);
            gpsStatusText = view.findViewById(R.id.tv_supvclocking_title);
            supervisorNameView = view.findViewById(R.id.tv_supvclocking_name);
        }
        LinearLayout clockingType = view.findViewById(R.id.ll_clockingtype);
        clockingType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cameraBusy == false){
                    showPositionPicker();
                }
            }
        });

        clockingTypeTitle = view.findViewById(R.id.tv_clockingtype_title);
        // Labels come from settingsPrefs first and fall back to the bundled string resource.
        // Headers are shown in upper case.
        clockingTypeTitle.setText(settingsPrefs.getString("clockingtype", getResources().getString(R.string.clockingtype)).toUpperCase());
        clockingTypeTitle.setTextColor(getActivity().getResources().getColor(R.color.text_grey_light));
        clockingType.setEnabled(true);
        (view.findViewById(R.id.divider_clockingtype)).setVisibility(View.VISIBLE);
        clockingType.setVisibility(View.VISIBLE);


        LinearLayout workcodeButton = view.findViewById(R.id.ll_workcode);
        workcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cameraBusy == false){
                    restartLocationCheck();
                }
            }
        });

        subtitleView = view.findViewById(R.id.tv_workcode_title);
        subtitleView.setText(settingsPrefs.getString("settingsinfo_workcode", getResources().getString(R.string.workcode)).toUpperCase());
        subtitleView.setTextColor(getActivity().getResources().getColor(R.color.text_grey_light));
        workcodeButton.setEnabled(true);
        (view.findViewById(R.id.divider_workcode)).setVisibility(View.VISIBLE);
        workcodeButton.setVisibility(View.VISIBLE);

        //region Set UI location layout
        addressView = view.findViewById(R.id.tv_clocking_currentlocation);

        currentLocationLayout = view.findViewById(R.id.ll_currentlocation);
        // Shown at half opacity. A tap only starts a clocking once checkLocationEnabled() returns
        // true.
        currentLocationLayout.setAlpha(0.5f);
        currentLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cameraBusy == false){
                    if(ClockingFragment2.this.checkLocationEnabled())
                        checkLocationAndClockIn();
                }
            }
        });
        //endregion

        ((TextView) view.findViewById(R.id.tv_lastclocking)).setText(settingsPrefs.getString("lastclocking", getResources().getString(R.string.lastclocking)));
        ((LinearLayout) view.findViewById(R.id.ll_lastclockin)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cameraBusy == false){
                    Intent intent = new Intent(ClockingFragment2.this.context, SubContentActivity.class);
                    intent.putExtra("parent", "mobileclockin");
                    intent.putExtra("selection", 0);
                    startActivity(intent);
                    getActivity().overridePendingTransition(0, 0);
                }
            }
        });

        //region Set clock in details.
        dateView = view.findViewById(R.id.tv_clocking_clockindate);
        timeView = view.findViewById(R.id.tv_clocking_clockintime);
        ampmView = view.findViewById(R.id.tv_clockintime_ampm);

        checkTypeView = view.findViewById(R.id.tv_clockingtype);
        workCodeView = view.findViewById(R.id.tv_clocking_clockindetail);
        arrowIcon = view.findViewById(R.id.clockintypephoto);
        if (isAlternateView)
            workCodeView.setGravity(Gravity.RIGHT);
        else
            workCodeView.setGravity(Gravity.LEFT);
        // Every value defaults to "" when its key is missing. Later checks treat the literal text
        // "null" the same as empty.
        String ciDate = "", ciTime = "", ciWorkCode = "", ciAddress = "", ciRemark = "", ciType = "", ciTerminalDesc = "", ciCheckType = "", ciAdminUid = "", ciCpName = "";
        ciDate = prefs.getString("clockindate", "");
        ciTime = prefs.getString("clockintime", "");
        ciWorkCode = prefs.getString("clockinworkcode", "");
        ciAddress = prefs.getString("clockinaddress", "");
        ciRemark = prefs.getString("clockinremark", "");
        ciType = prefs.getString("clockintype", "");
        ciTerminalDesc = prefs.getString("clockinterminaldesc", "");
        ciCheckType = prefs.getString("clockinchecktype", "");
        ciAdminUid = prefs.getString("clockinadminUID", "");
        ciCpName = prefs.getString("clockincpname", "");

        // With no stored date, only the placeholder text stays visible. Time, AM/PM, icon, check
        // type and detail are all hidden.
        if (ciDate.equalsIgnoreCase("null") || ciDate.isEmpty()) {
            dateView.setText(this.emptyDateText);
            timeView.setVisibility(View.GONE);
            ampmView.setVisibility(View.GONE);
            arrowIcon.setVisibility(View.INVISIBLE);
            checkTypeView.setVisibility(View.GONE);
            workCodeView.setVisibility(View.INVISIBLE);
        }
        else {
            dateView.setText(configStore.getLongDate(ciDate, "yyyy-MM-dd", true));

            // Index 0 holds the time text and index 1 the AM/PM marker. The marker is empty in
            // 24-hour form, which hides ampmView. Only the markers "AM" and "PM" are replaced by
            // localized text.
            String[] arrTime = configStore.formatTime(ciTime, "HH:mm", false);
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(arrTime[0].trim());

            if (!arrTime[1].isEmpty()) {
                ampmView.setVisibility(View.VISIBLE);
                if (arrTime[1].equalsIgnoreCase("AM"))
                    ampmView.setText(this.amText);
                else if (arrTime[1].equalsIgnoreCase("PM"))
                    ampmView.setText(this.pmText);
            } else
                ampmView.setVisibility(View.GONE);


            workCodeView.setVisibility(View.VISIBLE);
            if (!ciType.equalsIgnoreCase("null") && !ciType.isEmpty()) {
                String checkType = "";
                // clockinchecktype must hold an integer whenever clockintype is set.
                // Integer.parseInt throws NumberFormatException on "", "null" or any other
                // non-number.
                int checkTypeId = Integer.parseInt(ciCheckType);

                // Ids 1 to 5 map to their own labels. Any other id, including 0 or a negative
                // number, shows the default label.
                if (checkTypeId == 1)
                    checkType = this.checkType1Label;
                else if (checkTypeId == 2)
                    checkType = this.breakOutText;
                else if (checkTypeId == 3)
                    checkType = this.bluetoothLabel;
                else if (checkTypeId == 4)
                    checkType = this.breakInLabel;
                else if (checkTypeId == 5) {
                    checkType = this.accessLabel;
                } else
                    checkType = this.checkTypeLabelDefault;

                checkTypeView.setText(checkType);

                arrowIcon.setVisibility(View.VISIBLE);

                // A non-empty admin UID takes priority over the clocking type and always shows the
                // supervisor icon. Unknown types fall back to the web icon.
                if (!ciAdminUid.equalsIgnoreCase("null") && !ciAdminUid.isEmpty())
                    arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_supv));
                else if(ciType.equalsIgnoreCase("web"))
                    arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_web));
                else if(ciType.equalsIgnoreCase("terminal"))
                    arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_terminal));
                else if(ciType.equalsIgnoreCase("gps"))
                    arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_mobile));
                else if(ciType.equalsIgnoreCase("beacon"))
                    arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_beacon));
                else if(ciType.equalsIgnoreCase("nfc"))
                    arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_nfc));
                else if(ciType.equalsIgnoreCase("wifi"))
                    arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_wifi));
                else if(ciType.equalsIgnoreCase("access"))
                    arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_access));
                else if(ciType.equalsIgnoreCase("qfmaster"))
                    arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_qfmaster));
                else
                    arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_web));
            } else {
                arrowIcon.setVisibility(View.GONE);
                checkTypeView.setVisibility(View.GONE);
            }

            // The work code only appears together with a non-empty remark. Example: work code
            // "WC1", remark "late", type "gps" and address "Main St" give "WC1 - late\nMain St".
            // With no remark, only "Main St" is shown.
            String info = "";
            if ((!ciRemark.equalsIgnoreCase("null") && !ciRemark.isEmpty()))
                info = ciWorkCode + " - " + ciRemark;
            // GPS and supervisor records with no address fall back to defaultAddress.
            if (ciType.equalsIgnoreCase("gps") || ciType.equalsIgnoreCase("supervisor")) {
                if (ciAddress.isEmpty() ||  ciAddress.equalsIgnoreCase("null"))
                    ciAddress = defaultAddress ;

                if (!info.isEmpty())
                    info += "\n" + ciAddress;
                else
                    info = ciAddress;

            } else if ((ciType.equalsIgnoreCase("terminal") || ciType.equalsIgnoreCase("access") || ciType.equalsIgnoreCase("qfmaster")) && !ciTerminalDesc.equalsIgnoreCase("null")) {
                if (!info.isEmpty())
                    info += "\n" + ciTerminalDesc;
                else
                    info = ciTerminalDesc;
            } else if (ciType.equalsIgnoreCase("beacon") || ciType.equalsIgnoreCase("NFC") || ciType.equalsIgnoreCase("Wifi")){
                if (info.isEmpty())
                    info =  ciCpName;
                else
                    info += "\n" +  ciCpName;
            } else if (ciType.equalsIgnoreCase("web")) {
                // The web branch and the final else behave the same. A missing address is replaced
                // by the localized web clocking label.
                if (ciAddress.isEmpty() || ciAddress.equalsIgnoreCase("null")) {
                    ciAddress = settingsPrefs.getString("webclocking", getResources().getString(R.string.webclocking));
                }

                if (!info.isEmpty()) {
                    info += "\n" + ciAddress;
                } else {
                    info = ciAddress;
                }
            } else {
                if (ciAddress.isEmpty() || ciAddress.equalsIgnoreCase("null")){
                    ciAddress =settingsPrefs.getString("webclocking", getResources().getString(R.string.webclocking));
                }

                if (!info.isEmpty())
                    info += "\n" + ciAddress;
                else
                    info = ciAddress;
            }

            workCodeView.setText(info);
        }
        //endregion

        refreshLayout = rootView.findViewById(R.id.srl_clocking);
        // Refresh order: reload the location, mark the next load as a first launch, then ask the
        // host activity to refresh. The host must be a MainActivity or the cast throws
        // ClassCastException.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ClockingFragment2.this.refreshLocation();
                isFirstLaunch = true;
                ((MainActivity)getActivity()).refreshContent();
                // The clock-in details are redrawn 2000 ms later rather than right away. The
                // refresh started above has to have stored its values in prefs by then for the
                // redraw to pick them up.
                Handler waitingHandler = new Handler();
                waitingHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ClockingFragment2.this.showClockInInfo();
                    }
                }, 2000);
            }
        });

        //region Photo
        photoView = view.findViewById(R.id.iv_companylogo);
        companyLogoProgress = view.findViewById(R.id.companylogo_pb);
        loadCompanyLogo();
        // The logo opens the details screen with blank notification extras, and only when debug
        // logging is on.
        if(GlobalFlags.debugLogging) {
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent notificationIntent = new Intent(ClockingFragment2.this.getContext(), DetailsViewActivity.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    notificationIntent.putExtra("isgcmnotification", true);
                    notificationIntent.putExtra("gcmService_groupid", "");
                    notificationIntent.putExtra("gcmService_messageid", "");
                    notificationIntent.putExtra("notificationredirect", "");
                    startActivity(notificationIntent);
                }
            });
        }
        //endregion

        //region Buttons
        this.checkIcon = view.findViewById(R.id.iv_clockingtypereset);
        this.closeIcon = view.findViewById(R.id.iv_workcodereset);
        checkIcon.setVisibility(View.GONE);
        closeIcon.setVisibility(View.GONE);
        this.checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two separate edits are applied one after the other. Both clear the clocking type
                // selection: position -1 and the flag false.
                ClockingFragment2.this.prefs.edit().putInt("selectedposition", -1).apply();
                ClockingFragment2.this.prefs.edit().putBoolean("clockingtypeselected", false).apply();
                checkType = 0;
                clockingTypeTitle.setText(ClockingFragment2.this.settingsPrefs.getString("clockingtype", ClockingFragment2.this.getResources().getString(R.string.clockingtype)).toUpperCase());
                clockingTypeTitle.setTextColor(getActivity().getResources().getColor(R.color.text_grey_light));
                checkIcon.setVisibility(View.GONE);
            }
        });
        this.closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the work code flag. Any other stored work code values are left as
                // they are.
                ClockingFragment2.this.prefs.edit().putBoolean("workcodeselected", false).apply();
                selectedWorkCodeId = "-1";
                subtitleView.setText(ClockingFragment2.this.settingsPrefs.getString("settingsinfo_workcode", ClockingFragment2.this.getResources().getString(R.string.workcode)).toUpperCase());
                subtitleView.setTextColor(getActivity().getResources().getColor(R.color.text_grey_light));
                closeIcon.setVisibility(View.GONE);
            }
        });

        loadingLayout = (FrameLayout) view.findViewById(R.id.fl_search_gps);
        TextView tvGPS = (TextView) (loadingLayout.findViewById(R.id.tv_dialog_content));
        tvGPS.setText(gpsSearchText);
        (((ImageView) (loadingLayout.findViewById(R.id.img_dialog_beacon)))).setImageResource(R.drawable.icn_clocking_gps);

        // The GPS search cancel button starts disabled and unclickable, so taps do nothing until
        // it is enabled.
        clockButton = (Button) loadingLayout.findViewById(R.id.btn_cancel);
        clockButton.setText(cancelText2);
        clockButton.setClickable(false);
        clockButton.setEnabled(false);
        clockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling hides the overlay, sets isGpsCancelled and releases cameraBusy so the
                // other controls respond again.
                loadingLayout.setVisibility(View.GONE);
                setLoadingVisible(false);
                isGpsCancelled = true;
                cameraBusy = false;

            }
        });

        // Colour 0 is fully transparent, which makes the window background see-through behind this
        // fragment.
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        ImageView additionalRemarkBtn = view.findViewById(R.id.img_edit);
        additionalRemarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each remark starts with no attachment, so an attachment from an earlier remark
                // is not sent again.
                attachmentPath = "";
                ClockingRemarkDialog.resetDialog(dialogHelper);
                dialogHelper.open(2, new ClockingRemarkDialog.ClockingCallback() {
                    @Override
                    public void onCancel() {
                        //do nothing
                    }
                    @Override
                    public void onAttachmentCleared() {
                        attachmentPath = "";
                        dialogHelper.setAttachmentText(settingsPrefs.getString("attachment", getResources().getString(R. string.attachment)));
                    }
                    @Override
                    public void onItemsToRemove(ArrayList<SelectableItem> items) {
                        Intent intent = new Intent(context, SubContentActivity.class);
                        intent.putExtra("parent", "clockingremark");
                        // The list goes through the Serializable putExtra overload, so every
                        // SelectableItem in it must be serializable.
                        intent.putExtra("lstToBeRemoved", items);
                        startActivity(intent);
                        getActivity().overridePendingTransition(0, 0);
                    }
                    @Override
                    public void onSubmit(final JSONObject jsonObject, final TextView pbTv, final LinearLayout pbLl, final LinearLayout pbLl2, final LinearLayout pbLl3, final ClockingRecord record, final int position ) {
                        // Reattach listeners to uploads that are still in progress
                        transferUtility = app.storage.S3Provider.getTransferUtility(context);
                        uploadObservers = transferUtility.getTransfersWithType(TransferType.UPLOAD);
                        for (TransferObserver observer : uploadObservers) {

                            // Only transfers not yet completed, failed or cancelled get a new
                            // listener. Finished transfers are left untouched.
                            if (!(TransferState.COMPLETED.equals(observer.getState())
                                    || TransferState.FAILED.equals(observer.getState()) || TransferState.CANCELED
                                    .equals(observer.getState()))) {
                                observer.setTransferListener(new ClockingFragment2.UploadListenerA());
                            }
                        }

                        downloadUtility = app.storage.S3Provider.getTransferUtility(context);
                        downloadObservers = downloadUtility.getTransfersWithType(TransferType.UPLOAD);

                        for (TransferObserver observer : downloadObservers) {

                            if (!(TransferState.COMPLETED.equals(observer.getState())
                                    || TransferState.FAILED.equals(observer.getState()) || TransferState.CANCELED
                                    .equals(observer.getState()))) {
                                observer.setTransferListener(new ClockingFragment2.UploadListenerB());
                            }
                        }
                        // The loading overlay is posted to the UI thread because this callback may
                        // not run on it.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                setLoadingVisible(true);
                            }
                        });
                        // With an attachment, the original file is uploaded first, then decoded,
                        // resized and the resized copy uploaded. After that, attachmentData,
                        // attachmentResizedData and attachmentFileName are read straight into the
                        // JSON, so the two upload calls must have set them by then.
                        if (!attachmentPath.equalsIgnoreCase("")) {
                            uploadRemarkAttachment(attachmentPath);
                            try {
                                FileInputStream fis = new FileInputStream(attachmentPath);
                                attachmentBitmap = BitmapFactory.decodeStream(fis);
                                fis.close();
                                permissionHelper.resizeImage(attachmentBitmap);
                                uploadRemarkAttachment2(permissionHelper.resizedImage);
                                jsonObject.put("Attachment", attachmentData);
                                jsonObject.put("AttachmentResized", attachmentResizedData);
                                jsonObject.put("AttachmentFileName", attachmentFileName);
                                submitClockingRemark(jsonObject.toString(),pbTv, pbLl, pbLl2, pbLl3, record, position);
                            } catch (Exception e){
                                String error = e.getLocalizedMessage();
                            }
                        }
                        else {
                            submitClockingRemark(jsonObject.toString(),pbTv, pbLl, pbLl2, pbLl3, record, position);
                        }
                    }
                    @Override
                    public void onLocationRequested() {
                        requestLocation();
                    }
                });
            }
        });

        progressLayout = (FrameLayout) view.findViewById(R.id.fl_search_wifi);
        TextView tvWifi = (TextView) progressLayout.findViewById(R.id.tv_dialog_content);
        tvWifi.setText(settingsPrefs.getString("wificonnecting", getResources().getString(R.string.wificonnecting)));
        ((ImageView) progressLayout.findViewById(R.id.img_dialog_beacon)).setImageResource(R.drawable.icn_wifi);

        // The Wi-Fi search cancel button shares the same "btn_cancel" id inside its own overlay.
        // It also starts disabled and unclickable.
        clockButton2 = (Button) progressLayout.findViewById(R.id.btn_cancel);
        clockButton2.setText(cancelText2);
        clockButton2.setClickable(false);
        clockButton2.setEnabled(false);
        clockButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides hiding both loading states, cancelling the Wi-Fi search sets
                // isGpsCancelled and releases cameraBusy, just like the GPS cancel.
                setLoadingVisible2(false);
                progressLayout.setVisibility(View.GONE);
                setLoadingVisible(false);
                isGpsCancelled = true;
                cameraBusy = false;
            }
        });
        //endregion
    }

}
