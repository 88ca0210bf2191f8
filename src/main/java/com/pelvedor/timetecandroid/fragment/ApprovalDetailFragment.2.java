package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import adapters.AttendanceRecordAdapter;
import adapters.RequestDetailsAdapter;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.FileDownloader;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.ApprovalRequest;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.object.DetailRecord;
import com.pelvedor.timetecandroid.object.ImageLoader3;
import com.pelvedor.timetecandroid.object.StaffItem;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import listeners.ScrollListener;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for one approval request. It lists each approver with their status, buzz and
 * notify info, and photo, and handles buzzing (notifying) a pending approver.
 */
public class ApprovalDetailFragment extends Fragment implements ScrollListener, com.google.android.gms.maps.e_2 {
    private static Context appContext;
    private static boolean arabicLayout;
    private String approvedLabel;
    private String expiredLabel;
    private String noRequestMsg;
    public LinearLayout clockingPhotoLayout;
    private TextView approverNameView;
    private String buzzMessage2;
    private DetailRecord buzzRecord;
    private ArrayList<DashboardRecord> approverRecords2;
    private LocalizedDateFormatter dateFormatter;
    private String requestId;
    private String todayLabel;
    private String yesterdayLabel;
    private View rootView;
    private SharedPreferences appPrefs;
    private SharedPreferences userPrefs;
    private ServerConnector apiClient;
    private Button batchYesBtn;
    private TextView noRecordsText;
    private String username;
    private Button cancellationRejectButton;
    private String md5Password;
    private Button approveButtonCancelSystemRole;
    private ScrollListener listener;
    private Button cancelButton;
    private RequestDetailsAdapter recordAdapter;
    private TextView requestDetailsView;
    private AttendanceRecordAdapter attendanceAdapter;
    private SwitchCompat batchSwitch;
    private String pendingLabel;
    private SwitchCompat onlyDiscloseSwitch;
    private String requestFilter;
    private SwitchCompat notifySwitch;
    private String requestSortOrder;
    private ProgressBar loadingBar;
    private ProgressBar actionBar;
    private ClockingRemarkDialog dialogHelper;
    private ProgressBar batchBar;
    private String dateFormatLabel;
    private ProgressBar adminApprovePhotoProgress;
    private ProgressBar adminApproveCancellationProgress;
    private LinearLayout ooaCustomerLayout;
    private ImageView cancelPhotoView;
    private ImageView userPhotoView;
    private ImageView adminApproveUserPhoto;
    private EditText commentEdit;
    private String approveStatus;
    private boolean hasStoragePermission = true;
    public List<ApprovalRequest> approverList = null;
    private boolean batchMode;
    private String attachmentPath;

    /**
     * Sends ApprovalV2/NotifyApprover for buzzRecord. Exactly one of ApproverUID and SystemRoleId
     * is filled. A role-based approver, whose approverUid is "null", sends the role id with an
     * empty UID. A named approver sends its UID with an empty role id.
     */
    private void notifyApprover() {
        JSONObject jk = new JSONObject();
        new ClockingHelper(getActivity());
        try {
            String postString;
            // The server sends missing values as the text "null", not JSON null, so the check is a
            // case-insensitive string compare.
            if (buzzRecord.approverUid.equalsIgnoreCase("null")) {

                jk.put("Username", username);
                jk.put("MD5Password", md5Password);
                jk.put("ApproverTableAutoNo", buzzRecord.approverTableAutoNo);
                jk.put("ApprovalRequestId", buzzRecord.approvalRequestId);
                jk.put("ApproverUID", "");
                jk.put("SystemRoleId", buzzRecord.systemRoleId);
                postString = jk.toString();
            } else {
                jk.put("Username", username);
                jk.put("MD5Password", md5Password);
                jk.put("ApproverTableAutoNo", buzzRecord.approverTableAutoNo);
                jk.put("ApprovalRequestId", buzzRecord.approvalRequestId);
                jk.put("ApproverUID", buzzRecord.approverUid);
                jk.put("SystemRoleId", "");
                postString = jk.toString();
            }
            // The loading state is changed on the UI thread whatever thread calls this. The same
            // method is also re-run from the retry dialog.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setLoading(true);
                }
            });
            // On success the request is reloaded. On error a retry dialog is shown whose positive
            // button calls notifyApprover again with the same buzzRecord. Cancel only clears the
            // loading state.
            apiClient.sendRequest(postString, "ApprovalV2/NotifyApprover", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    buzzMessage2 = appPrefs.getString("hasbeenbuzzed",getResources().getString(R.string.hasbeenbuzzed));
                    // Stored texts hold the two characters backslash and n. The regex matches them
                    // and the replacement yields a real line break, so "A\nB" shows on two lines.
                    buzzMessage2 = buzzMessage2.replaceAll("\\\\n", "\\\n");
                    // The name shown falls back from approverName to roleName to alternateName,
                    // skipping any that is "null". Only the first %@ is filled.
                    if (buzzRecord.approverName.equalsIgnoreCase("null")) {
                        if (buzzRecord.roleName.equalsIgnoreCase("null")) {
                            buzzMessage2 = buzzMessage2.replaceFirst("%@"," <font color='#007AFF'>"+buzzRecord.alternateName+"</font>");
                        } else {
                            buzzMessage2 = buzzMessage2.replaceFirst("%@"," <font color='#007AFF'>"+buzzRecord.roleName+"</font>");
                        }
                    } else {
                        buzzMessage2 = buzzMessage2.replaceFirst("%@"," <font color='#007AFF'>"+buzzRecord.approverName+"</font>");

                    }
                    dialogHelper.showSuccessDialog(dateFormatLabel, buzzMessage2, ClockingRemarkDialog.TYPE_SUCCESS, new ClockingRemarkDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            dialogHelper.dismiss();
                        }
                    });
                    // Reloading with the same approveStatus refreshes the approver rows so the new
                    // buzz state shows.
                    loadRequest(buzzRecord.approvalRequestId, approveStatus);
                }
                @Override
                public void onCancel() {
                    setLoading(false);
                }
                @Override
                public void onError(String error) {
                    retryAfterError("ApprovalV2/NotifyApprover");
                }
            });
        } catch (JSONException ex) {
            // If building the JSON fails, nothing is sent and the loading state is left unchanged.
            ex.getLocalizedMessage();
        }
    }

    /**
     * Rebuilds listLayout from scratch with one inflated row per record, in record order. Any
     * existing rows are removed first. Arabic layout uses a mirrored row layout.
     */
    private void populateApprovers(LinearLayout listLayout, List<DetailRecord> records) {
        listLayout.removeAllViews();
        ImageLoader3 imageLoader = new ImageLoader3(appContext);
        // The placeholder bitmap is set on every row before any photo load starts, so a row never
        // shows an empty image.
        Bitmap deaultbp = ((BitmapDrawable) appContext.getResources().getDrawable(R.drawable.default_nophoto)).getBitmap();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        for (int m = 0; m < records.size(); m++) {
            View view;
            if (arabicLayout) {
                view = inflater.inflate(R.layout.listitem_approvers_ar, listLayout, false);
            } else {
                view = inflater.inflate(R.layout.listitem_approvers, listLayout, false);
            }
            TextView txt_approvername = (TextView) view.findViewById(R.id.tv_approvername);
            TextView txt_comment = (TextView) view.findViewById(R.id.tv_comment);

            ImageView img_status = (ImageView) view.findViewById(R.id.iv_approvestatus);

            TextView txt_norespond = (TextView) view.findViewById(R.id.tv_norespond);
            txt_norespond.setText(appPrefs.getString("norespond",appContext.getResources().getString(R.string.norespond)));


            TextView tv_notify = (TextView) view.findViewById(R.id.tv_notify);

            ImageView approverphoto= (ImageView) view.findViewById(R.id.approverphoto);
            ProgressBar approverphoto_pb = (ProgressBar) view.findViewById(R.id.approverphoto_pb);
            approverphoto.setImageBitmap(deaultbp);

            LinearLayout approver_details = view.findViewById(R.id.ll_approver_details);
            LinearLayout lastupdate_details = view.findViewById(R.id.ll_lastupdatedetails);
            TextView tv_uptogive_date = view.findViewById(R.id.tv_updated_date);
            TextView tv_uptogive_time = view.findViewById(R.id.tv_updated_time);


            DetailRecord detail = records.get(m);
            // The tap acts only while the icon currently shows the buzz drawable. Drawables are
            // compared by constant state. From API 21 the theme-aware getDrawable and equals() are
            // used, below that the Resources drawable and reference equality.
            img_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk >= 21) {
                        if (img_status.getDrawable().getConstantState().equals(img_status.getContext().getDrawable(R.drawable.icn_buzz).getConstantState())) {
                            showBuzzing(detail);
                        } else {
                            return;
                        }
                    } else {
                        if (img_status.getDrawable().getConstantState() == appContext.getResources().getDrawable(R.drawable.icn_buzz).getConstantState())
                            showBuzzing(detail);
                    }
                }
            });
            // A null record still gets a row, just with the inflated defaults.
            if (detail != null) {
                // "You" replaces the name when the current user is the approver. For a role row it
                // becomes "You (Role)" when the current user holds the role. Otherwise the row
                // shows "User (Role)", or the role alone when no user is assigned.
                if (detail.approverUid.equalsIgnoreCase(userPrefs.getString("companyuserid", ""))) {
                    txt_approvername.setText(appPrefs.getString("you",appContext.getResources().getString(R.string.you)));
                } else {
                    if (!detail.systemRoleId.equalsIgnoreCase("null")) {
                        if (!detail.roleUserId.equalsIgnoreCase("null")) {
                            if (detail.roleUserId.equalsIgnoreCase(userPrefs.getString("companyuserid", ""))) {
                                txt_approvername.setText(appPrefs.getString("you",appContext.getResources().getString(R.string.you)) + " (" + detail.roleName + ")");
                            } else {
                                txt_approvername.setText(detail.roleUserName + " (" + detail.roleName + ")");
                            }
                        } else {
                            txt_approvername.setText(detail.roleName);
                        }
                    } else {
                        if (detail.approverName.equalsIgnoreCase("null") ) {
                            txt_approvername.setText(detail.alternateName);
                        } else {
                            txt_approvername.setText(detail.approverName);
                        }
                    }
                }
                if (!detail.comment.equalsIgnoreCase("")) {
                    txt_comment.setText(detail.comment);
                    txt_comment.setVisibility(View.VISIBLE);
                } else {
                    txt_comment.setVisibility(View.GONE);
                }
                // Column weights: a pending row gives the details 6.5 and hides the last-update
                // column at weight 0. Answered rows split 4 to 2.5, so the details take about 62%
                // of the width.
                if (detail.approvalStatus.equalsIgnoreCase("0")) {
                    LinearLayout.LayoutParams param9 =new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);

                    param9.weight=(float) 6.5;
                    param9.gravity= Gravity.CENTER_VERTICAL;
                    approver_details.setLayoutParams(param9);

                    LinearLayout.LayoutParams param10 =new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    param10.weight=(float) 0;
                    param10.gravity=Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    lastupdate_details.setLayoutParams(param10);
                    lastupdate_details.setVisibility(View.GONE);

                    // For these request statuses a pending approver shows the no-respond text
                    // instead of the status icon.
                    if((detail.requestStatus.equalsIgnoreCase("2"))||(detail.requestStatus.equalsIgnoreCase("3"))||(detail.requestStatus.equalsIgnoreCase("4"))||(detail.requestStatus.equalsIgnoreCase("5"))||(detail.requestStatus.equalsIgnoreCase("6"))||(detail.requestStatus.equalsIgnoreCase("9"))) {
                        img_status.setVisibility(View.GONE);
                        txt_norespond.setVisibility(View.VISIBLE);
                    } else{
                        img_status.setVisibility(View.VISIBLE);
                        txt_norespond.setVisibility(View.GONE);
                    }

                    // The buzz icon appears only after at least one buzz, and never on the current
                    // user's own row.
                    if (detail.buzzCount > 0 ) {
                        img_status.setImageResource(R.drawable.icn_buzz);
                        if (detail.approverUid.equalsIgnoreCase(userPrefs.getString("companyuserid", ""))) {
                            img_status.setVisibility(View.GONE);
                        }
                    }else{
                        img_status.setVisibility(View.GONE);
                    }


                    // The notify line is built only when both date and time are present and not
                    // "null".
                    if ((!detail.notifiedDate.isEmpty())&&(!detail.notifiedDate.equalsIgnoreCase("null"))&&(!detail.notifiedTime.isEmpty())&&(!detail.notifiedTime.equalsIgnoreCase("null"))) {
                        String tr_date = detail.notifiedDate;
                        String tr_date2= userPrefs.getString("currentserverdate","");
                        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                        Calendar c2 = Calendar.getInstance();
                        try {
                            // If the server date does not parse, c2 keeps the device's current
                            // time, so "yesterday" is then taken from the device clock.
                            c2.setTime(dateFormat2.parse(tr_date2));
                        } catch (ParseException ex) {
                            ex.getLocalizedMessage();
                        }
                        // Calendar.add rolls across month and year ends, so the first of a month
                        // gives the last day of the previous month.
                        c2.add(Calendar.DAY_OF_MONTH, -1);
                        String yesterday2 = dateFormat2.format(c2.getTime());
                        if (tr_date.equalsIgnoreCase(tr_date2)) {
                            tr_date = todayLabel;
                        }else{
                            if (tr_date.equalsIgnoreCase(yesterday2)) {
                                tr_date = yesterdayLabel;
                            }
                            else{
                                tr_date = dateFormatter.getSlashDate(detail.notifiedDate,"yyyy-MM-dd",false);
                            }
                        }
                        String tr_time = detail.notifiedTime;
                        // formatTime returns the time in element 0 and an optional suffix in
                        // element 1. The suffix is appended after a space only when it is
                        // non-empty.
                        String[] tr_time2_array= dateFormatter.formatTime(tr_time,"HH:mm",false);
                        String tr_time2= tr_time2_array[0];
                        if(!tr_time2_array[1].isEmpty()){
                            tr_time2 +=" "+tr_time2_array[1];
                        }
                        String notifiedDateAndPerson = appPrefs.getString("notifiedtimeandperson",appContext.getResources().getString(R.string.notifiedtimeandperson));
                        notifiedDateAndPerson = notifiedDateAndPerson.replaceAll("\\\\n", "\\\n");
                        // Placeholder order matters: the first %@ takes the date and time, the
                        // second takes the notifier's name.
                        notifiedDateAndPerson = notifiedDateAndPerson.replaceFirst("%@",tr_date+", "+tr_time2);


                        if(detail.notifiedByUserId.equalsIgnoreCase(userPrefs.getString("companyuserid", ""))){
                            notifiedDateAndPerson = notifiedDateAndPerson.replaceFirst("%@","<font color='#007AFF'>"+appPrefs.getString("you",appContext.getResources().getString(R.string.you)).toLowerCase()+"</font>");
                            tv_notify.setText(Html.fromHtml("("+notifiedDateAndPerson+")"));
                        }else{
                            notifiedDateAndPerson = notifiedDateAndPerson.replaceFirst("%@","<font color='#007AFF'>"+detail.notifiedByName+"</font>");
                            tv_notify.setText(Html.fromHtml("("+notifiedDateAndPerson+")"));
                        }
                        // The notify line is visible only for these request statuses and hidden
                        // for all others.
                        if((detail.requestStatus.equalsIgnoreCase("0"))||(detail.requestStatus.equalsIgnoreCase("1"))||(detail.requestStatus.equalsIgnoreCase("7"))||(detail.requestStatus.equalsIgnoreCase("8"))) {

                            tv_notify.setVisibility(View.VISIBLE);
                        }else{
                            tv_notify.setVisibility(View.GONE);
                        }
                    }
                } else if (detail.approvalStatus.equalsIgnoreCase("1")) {
                    LinearLayout.LayoutParams param9 =new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);

                    param9.weight=(float) 4;
                    param9.gravity= Gravity.CENTER_VERTICAL;
                    approver_details.setLayoutParams(param9);

                    LinearLayout.LayoutParams param10 =new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    param10.weight=(float) 2.5;
                    param10.gravity=Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    lastupdate_details.setLayoutParams(param10);
                    lastupdate_details.setVisibility(View.VISIBLE);
                    tv_uptogive_date.setText(detail.updatedDate);
                    tv_uptogive_time.setText(detail.updatedTime);

                    img_status.setImageResource(R.drawable.approve);
                    img_status.setVisibility(View.VISIBLE);
                    txt_norespond.setVisibility(View.GONE);
                } else if (detail.approvalStatus.equalsIgnoreCase("2")) {
                    LinearLayout.LayoutParams param9 =new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);

                    param9.weight=(float) 4;
                    param9.gravity= Gravity.CENTER_VERTICAL;
                    approver_details.setLayoutParams(param9);

                    LinearLayout.LayoutParams param10 =new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    param10.weight=(float) 2.5;
                    param10.gravity=Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    lastupdate_details.setLayoutParams(param10);
                    lastupdate_details.setVisibility(View.VISIBLE);
                    tv_uptogive_date.setText(detail.updatedDate);
                    tv_uptogive_time.setText(detail.updatedTime);
                    img_status.setImageResource(R.drawable.reject);
                    img_status.setVisibility(View.VISIBLE);
                    txt_norespond.setVisibility(View.GONE);
                }
                // The photo base folder depends on the CloudServer preference. A photoUrl equal to
                // that bare folder is treated like an empty one.
                String cloudPath="";
                String cloudname= userPrefs.getString("CloudServer", "");
                if(cloudname.equalsIgnoreCase("mobiletest.timeteccloud.com")){
                    cloudPath= "https://s3.amazonaws.com/static.timetec-cloud.com/userphoto/";
                }else{
                    cloudPath= "https://s3.amazonaws.com/files.timeteccloud.com/userphoto/";
                }
                StaffItem user = new StaffItem();
                user.photoPath=detail.photoUrl;
                user.photoId =detail.photoId;
                Bitmap deaultbp2 = ((BitmapDrawable) appContext.getResources().getDrawable(R.drawable.default_nophoto)).getBitmap();
                // A bare folder URL means the approver has no uploaded photo
                if (!user.photoPath.equals("")&&hasStoragePermission&&!user.photoPath.equalsIgnoreCase(cloudPath)) {
                    if (hasStoragePermission) {
                        // The loader receives the row's own ImageView and ProgressBar, so each
                        // row's photo and spinner are updated independently.
                        imageLoader.display(user.photoPath, user.photoId, approverphoto, approverphoto_pb, -1);
                    }
                } else {
                    approverphoto.setImageBitmap(deaultbp2);
                    approverphoto_pb.setVisibility(View.GONE);
                }
            }

            // Every row is added, including those for null records.
            listLayout.addView(view);
        }
    }

    /**
     * Downloads the attachment into the "/RequestApproval/" folder. With no attachment path the
     * photo section is hidden instead.
     */
    private void loadAttachment() {
        if (attachmentPath != "") {
            new FileDownloader(getActivity(), false, "/RequestApproval/").startDownload(attachmentPath);
        } else {
            clockingPhotoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the failed API method to the action the retry button re-runs. Cancel only closes the
     * dialog, and an unlisted method name shows no dialog.
     */
    private void retryAfterError(String methodName) {
        if (methodName.equalsIgnoreCase("ApprovalV2/GetAllRequestApproval")) {
            dialogHelper.showRetryDialog(requestFilter,requestSortOrder, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    reloadApprovals();
                }

                @Override
                public void onCancel2() {
                    dialogHelper.dismiss();
                }
            });
        } else if (methodName.equalsIgnoreCase("ApprovalV2/BatchApprove")) {
            dialogHelper.showRetryDialog(requestFilter,requestSortOrder, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    // The retry resubmits the whole batch approval, not only the failed items.
                    submitBatchApproval();
                }

                @Override
                public void onCancel2() {
                    dialogHelper.dismiss();
                }
            });
        } else if (methodName.equalsIgnoreCase("ApprovalV2/NotifyApprover")) {
            dialogHelper.showRetryDialog(requestFilter,requestSortOrder, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    notifyApprover();
                }

                @Override
                public void onCancel2() {
                    dialogHelper.dismiss();
                }
            });
        }
    }
}
