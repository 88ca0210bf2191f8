package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.object.EmployeeReport;
import listeners.ScrollListener;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen showing one approval request, from which the user can approve, reject or cancel it. All
 * three actions post to ApprovalV2 endpoints through ServerConnector and reload the request when
 * they succeed.
 */
public class ApprovalDetailFragment extends Fragment implements ScrollListener, com.google.android.gms.maps.e_2 {

    private static Context appContext;
    private SharedPreferences userPrefs;
    private SharedPreferences appPrefs;

    private MainActivity mainActivity;
    private ServerConnector apiClient;
    private View rootView;
    private ClockingRemarkDialog dialogHelper;

    private int pageIndex;
    private boolean isLoading;
    private boolean hasPendingRequest;

    private boolean hasTypeFilter;
    private boolean hasStatusFilter;

    private LinearLayout ooaCustomerLayout;

    private ArrayList<EmployeeReport> approverRecords;
    private ArrayList<DashboardRecord> approverRecords2;

    private EditText commentEdit, commentSystemRoleEdit, cancellationComment, cancellationSystemRoleComment;
    private SwitchCompat notifySwitch, onlyDiscloseSwitch, batchSwitch, approvalSwitch;
    private TextView approverNameView, cancelInvalidView;
    private boolean isApproved, isCancelConfirmed;

    private String noRequestMsg, errorText, missingLabel, approvedMessageType0, approvedMessageType1, approvedMessageType3, approvedMessageType4, rejectMessageType1, expiredLabel, approvedLabel;
    private String approversLabel, newLabel;
    private String cancellationApproverAutoNo;
    private String systemRoleApproverAutoNo;
    private String approverAutoNo;
    private String approverAutoNo2;
    private String approvalNote;
    private String cancelUserName;
    private String username;
    private String md5Password;
    private String autoNo;
    private String approveStatus;
    private String dateFormatLabel;
    private boolean hasStoragePermission = true;
    private boolean batchMode;

    /**
     * Recolours one disclose switch to match its checked state: blue when on, grey when off. Each
     * key maps to the switch that the submit methods read for the same flow.
     */
    private void updateSwitchTint(String switchType) {
        String thumbColor = null;
        String trackColor = null;
        int thumbResId = 0;
        int trackResId = 0;

        // Strings are compared by reference here, so a branch runs only for the same interned
        // literal, such as a constant written in code; an equal string built at runtime matches no
        // branch and leaves the switch untouched.
        if (switchType == "only_disclose") {
            // String.valueOf on a boolean only yields "true" or "false", so one case always runs
            // and the colour strings are never null when parsed below.
            switch (String.valueOf(onlyDiscloseSwitch.isChecked())) {
                case "true":
                    thumbColor = "#2EA5DD";
                    trackColor = "#93D1ED";
                    trackResId = R.drawable.switch_track_color;
                    thumbResId = R.drawable.switch_thumb_color;
                    break;
                case "false":
                    thumbColor = "#C6C6C6";
                    trackColor = "#D3D3D3";
                    trackResId = R.drawable.switch_track_default;
                    thumbResId = R.drawable.switch_thumb_default;
                    break;
            }

            // The colour filter goes onto the drawables the switch holds now. The resource calls
            // below then replace those drawables with the checked or default ones.
            onlyDiscloseSwitch.getThumbDrawable().setColorFilter(
                    Color.parseColor(thumbColor), PorterDuff.Mode.MULTIPLY);
            onlyDiscloseSwitch.getTrackDrawable().setColorFilter(
                    Color.parseColor(trackColor), PorterDuff.Mode.MULTIPLY);

            onlyDiscloseSwitch.setTrackResource(trackResId);
            onlyDiscloseSwitch.setThumbResource(thumbResId);

        } else if (switchType == "only_disclose_systemrole") {
            // This system-role approval key drives notifySwitch, which submitApproval reads for
            // non-"isUser" roles.
            switch (String.valueOf(notifySwitch.isChecked())) {
                case "true":
                    thumbColor = "#2EA5DD";
                    trackColor = "#93D1ED";
                    trackResId = R.drawable.switch_track_color;
                    thumbResId = R.drawable.switch_thumb_color;
                    break;
                case "false":
                    thumbColor = "#C6C6C6";
                    trackColor = "#D3D3D3";
                    trackResId = R.drawable.switch_track_default;
                    thumbResId = R.drawable.switch_thumb_default;
                    break;
            }

            notifySwitch.getThumbDrawable().setColorFilter(
                    Color.parseColor(thumbColor), PorterDuff.Mode.MULTIPLY);
            notifySwitch.getTrackDrawable().setColorFilter(
                    Color.parseColor(trackColor), PorterDuff.Mode.MULTIPLY);

            notifySwitch.setTrackResource(trackResId);
            notifySwitch.setThumbResource(thumbResId);

        } else if (switchType == "only_disclose_cancellation") {
            // This cancellation key drives approvalSwitch, which submitCancellationApproval reads
            // for the "isUser" role.
            switch (String.valueOf(approvalSwitch.isChecked())) {
                case "true":
                    thumbColor = "#2EA5DD";
                    trackColor = "#93D1ED";
                    trackResId = R.drawable.switch_track_color;
                    thumbResId = R.drawable.switch_thumb_color;
                    break;
                case "false":
                    thumbColor = "#C6C6C6";
                    trackColor = "#D3D3D3";
                    trackResId = R.drawable.switch_track_default;
                    thumbResId = R.drawable.switch_thumb_default;
                    break;
            }

            approvalSwitch.getThumbDrawable().setColorFilter(
                    Color.parseColor(thumbColor), PorterDuff.Mode.MULTIPLY);
            approvalSwitch.getTrackDrawable().setColorFilter(
                    Color.parseColor(trackColor), PorterDuff.Mode.MULTIPLY);

            approvalSwitch.setTrackResource(trackResId);
            approvalSwitch.setThumbResource(thumbResId);

        } else if (switchType == "only_disclose_cancellation_systemrole") {
            // This cancellation system-role key drives batchSwitch, which
            // submitCancellationApproval reads for other roles.
            switch (String.valueOf(batchSwitch.isChecked())) {
                case "true":
                    thumbColor = "#2EA5DD";
                    trackColor = "#93D1ED";
                    trackResId = R.drawable.switch_track_color;
                    thumbResId = R.drawable.switch_thumb_color;
                    break;
                case "false":
                    thumbColor = "#C6C6C6";
                    trackColor = "#D3D3D3";
                    trackResId = R.drawable.switch_track_default;
                    thumbResId = R.drawable.switch_thumb_default;
                    break;
            }

            batchSwitch.getThumbDrawable().setColorFilter(
                    Color.parseColor(thumbColor), PorterDuff.Mode.MULTIPLY);
            batchSwitch.getTrackDrawable().setColorFilter(
                    Color.parseColor(trackColor), PorterDuff.Mode.MULTIPLY);

            batchSwitch.setTrackResource(trackResId);
            batchSwitch.setThumbResource(thumbResId);
        }
    }

    /**
     * Sets up preferences, views and the first page load. rootView must already be inflated, and
     * the fragment must be attached to a MainActivity, because getActivity() is cast to it.
     */
    private void initialize() {
        appContext = getActivity().getApplicationContext();
        userPrefs = appContext.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        appPrefs = appContext.getApplicationContext().getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        dialogHelper = new ClockingRemarkDialog(getActivity());

        ((MainActivity) getActivity()).storeScreenKey("requestapproval", getTag());
        mainActivity = (MainActivity) getActivity();
        // The title uses the localized "approval" string if one is stored, and falls back to the
        // bundled resource otherwise.
        mainActivity.setTitle(appPrefs.getString("approval", getResources().getString(R.string.requestapproval)));
        mainActivity.contentMenuIcon.setImageResource(R.drawable.ic_menu);
        userPrefs = appContext.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        appPrefs = appContext.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        apiClient = new ServerConnector(appContext,getActivity());

        approverRecords = new ArrayList<>();
        userPrefs.getString("companyuserid", "");
        username = userPrefs.getString("username", "");
        // The stored "password" value is what later goes out as MD5Password in every request body.
        md5Password = userPrefs.getString("password", "");

        // Localized strings are loaded before the views are bound, and both happen before
        // loadData, which can use either one.
        loadLocalizedStrings();
        bindViews(rootView);

        // Paging, loading and filter state are reset before loadData, so every initialize starts
        // from page 0 with no filters.
        pageIndex = 0;
        isLoading = false;
        hasPendingRequest = false;
        hasStatusFilter = false;
        hasTypeFilter = false;
        loadData();
    }

    /**
     * Sends the approver's approve or reject decision on a cancellation for the current request
     * (autoNo). A status of "1" is treated as approval; any other value is treated as rejection.
     */
    private void submitCancellationApproval(String role, String status) {
        JSONObject request;
        try {
            request = new JSONObject();
            new ClockingHelper(getActivity());

            try {
                String jsonString;

                if (role.equalsIgnoreCase("isUser")) {
                    String userDisclose = (!approvalSwitch.isChecked()) ? "0" : "1";
                    // The remark is trimmed and then URL-encoded with UTF-8 before going into the
                    // JSON, so the server gets percent-encoded text; for example "late bus" is
                    // sent as "late+bus".
                    String editCancellationRemarks = URLEncoder.encode(cancellationComment.getText().toString().trim(), "UTF-8");
                    int isCancellation = 1;

                    request.put("Username", username);
                    request.put("MD5Password", md5Password);
                    request.put("AutoNo", autoNo);
                    // A user approver sends approverAutoNo2; any other role sends
                    // cancellationApproverAutoNo. The switch and the remark box also change with
                    // the role.
                    request.put("ApproverTableAutoNo", approverAutoNo2);
                    request.put("ApprovingStatus", status);
                    request.put("IsDiscloseToApprover", userDisclose);
                    request.put("Comment", editCancellationRemarks);
                    request.put("RequestType", approveStatus);
                    // The flag is 1 here and 0 in submitApproval. It is the only field that tells
                    // the shared ApproveRejectRequest endpoint that this is a cancellation
                    // decision.
                    request.put("IsCancellation", isCancellation);

                    jsonString = request.toString();
                } else {
                    String userDisclose = (!batchSwitch.isChecked()) ? "0" : "1";
                    String editCancellationRemarks = URLEncoder.encode(cancellationSystemRoleComment.getText().toString().trim(), "UTF-8");
                    int isCancellation = 1;

                    request.put("Username", username);
                    request.put("MD5Password", md5Password);
                    request.put("AutoNo", autoNo);
                    request.put("ApproverTableAutoNo", cancellationApproverAutoNo);
                    request.put("ApprovingStatus", status);
                    request.put("IsDiscloseToApprover", userDisclose);
                    request.put("Comment", editCancellationRemarks);
                    request.put("RequestType", approveStatus);
                    request.put("IsCancellation", isCancellation);

                    jsonString = request.toString();
                }

                // The loading state is set through the UI thread because the view work inside
                // setLoading must run there. The request is only sent after this is posted.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(true);
                    }
                });

                apiClient.sendRequest(jsonString, "ApprovalV2/ApproveRejectRequest",
                        new ServerConnector.ResponseListener() {
                            @Override
                            public void onResponse(String response) {
                                // The dialog text depends on approveStatus. Only "0", "1", "3" and
                                // "4" are mapped, so any other type shows an empty message.
                                String dialogTitle = "";
                                if(status.equalsIgnoreCase("1")){
                                    if(approveStatus.equalsIgnoreCase("0") ){
                                        dialogTitle = approvedMessageType0;
                                    } else if (approveStatus.equalsIgnoreCase("1")) {
                                        dialogTitle = approvedMessageType1;
                                    } else if (approveStatus.equalsIgnoreCase("3")) {
                                        dialogTitle = approvedMessageType3;
                                    } else if (approveStatus.equalsIgnoreCase("4")) {
                                        dialogTitle = approvedMessageType4;
                                    }
                                    // The dialog type is TYPE_SUCCESS for both the approve and the
                                    // reject branch.
                                    dialogHelper.showConfirmDialog(dateFormatLabel, dialogTitle,ClockingRemarkDialog.TYPE_SUCCESS, new ClockingRemarkDialog.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            dialogHelper.dismiss();
                                        }
                                    });
                                } else {
                                    if(approveStatus.equalsIgnoreCase("0") ){
                                        dialogTitle = missingLabel;
                                    } else if (approveStatus.equalsIgnoreCase("1")) {
                                        dialogTitle = rejectMessageType1;
                                    } else if (approveStatus.equalsIgnoreCase("3")) {
                                        dialogTitle = errorText;
                                    } else if (approveStatus.equalsIgnoreCase("4")) {
                                        dialogTitle = cancelUserName;
                                    }
                                    dialogHelper.showConfirmDialog(dateFormatLabel, dialogTitle,ClockingRemarkDialog.TYPE_SUCCESS, new ClockingRemarkDialog.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            dialogHelper.dismiss();
                                        }
                                    });
                                }
                                // The flag is set before the reload, so the reload can tell that
                                // an approval has just been done.
                                isApproved = true;
                                loadRequest(autoNo,approveStatus);
                            }

                            @Override
                            public void onCancel() {
                                // A cancelled call only clears the loading state. No dialog is
                                // shown and nothing is reloaded.
                                setLoading(false);
                            }

                            @Override
                            public void onError(String error) {
                                // Errors go to the shared retry handler, which gets the endpoint
                                // name of the call that failed.
                                retryAfterError("ApprovalV2/ApproveRejectRequest");
                            }
                        });
            } catch (JSONException e) {
                e.getLocalizedMessage();
            }
        } catch (UnsupportedEncodingException e) {
            e.getMessage();
        }
    }

    /**
     * Sends an approve or reject decision on the request itself, not on its cancellation. The body
     * is the same as in submitCancellationApproval, except for the approver number, the switch,
     * the comment box and IsCancellation.
     */
    private void submitApproval(String role, String status) {
        JSONObject request;
        try {
            request = new JSONObject();
            new ClockingHelper(getActivity());

            try {
                String jsonString;

                if (role.equalsIgnoreCase("isUser")) {
                    String userDisclose = (!onlyDiscloseSwitch.isChecked()) ? "0" : "1";
                    // The comment is trimmed and URL-encoded in the same way as the cancellation
                    // remarks.
                    String editComment = URLEncoder.encode(commentEdit.getText().toString().trim(), "UTF-8");
                    int isCancellation = 0;

                    request.put("Username", username);
                    request.put("MD5Password", md5Password);
                    request.put("AutoNo", autoNo);
                    // A user approver sends approverAutoNo; any other role sends
                    // systemRoleApproverAutoNo together with notifySwitch and
                    // commentSystemRoleEdit.
                    request.put("ApproverTableAutoNo", approverAutoNo);
                    request.put("ApprovingStatus", status);
                    request.put("IsDiscloseToApprover", userDisclose);
                    request.put("Comment", editComment);
                    request.put("RequestType", approveStatus);
                    request.put("IsCancellation", isCancellation);

                    jsonString = request.toString();
                } else {
                    String userDisclose = (!notifySwitch.isChecked()) ? "0" : "1";
                    String editComment = URLEncoder.encode(commentSystemRoleEdit.getText().toString().trim(), "UTF-8");
                    int isCancellation = 0;

                    request.put("Username", username);
                    request.put("MD5Password", md5Password);
                    request.put("AutoNo", autoNo);
                    request.put("ApproverTableAutoNo", systemRoleApproverAutoNo);
                    request.put("ApprovingStatus", status);
                    request.put("IsDiscloseToApprover", userDisclose);
                    request.put("Comment", editComment);
                    request.put("RequestType", approveStatus);
                    request.put("IsCancellation", isCancellation);

                    jsonString = request.toString();
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(true);
                    }
                });

                apiClient.sendRequest(jsonString, "ApprovalV2/ApproveRejectRequest",
                        new ServerConnector.ResponseListener() {
                            @Override
                            public void onResponse(String response) {
                                String dialogTitle = "";
                                if(status.equalsIgnoreCase("1")){
                                    if(approveStatus.equalsIgnoreCase("0") ){
                                        dialogTitle = approvedMessageType0;
                                    } else if (approveStatus.equalsIgnoreCase("1")) {
                                        dialogTitle = approvedMessageType1;
                                    } else if (approveStatus.equalsIgnoreCase("3")) {
                                        dialogTitle = approvedMessageType3;
                                    } else if (approveStatus.equalsIgnoreCase("4")) {
                                        dialogTitle = approvedMessageType4;
                                    }
                                    dialogHelper.showConfirmDialog(dateFormatLabel, dialogTitle,ClockingRemarkDialog.TYPE_SUCCESS, new ClockingRemarkDialog.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            dialogHelper.dismiss();
                                        }
                                    });
                                } else {
                                    if(approveStatus.equalsIgnoreCase("0") ){
                                        dialogTitle = missingLabel;
                                    } else if (approveStatus.equalsIgnoreCase("1")) {
                                        dialogTitle = rejectMessageType1;
                                    } else if (approveStatus.equalsIgnoreCase("3")) {
                                        dialogTitle = errorText;
                                    } else if (approveStatus.equalsIgnoreCase("4")) {
                                        dialogTitle = cancelUserName;
                                    }
                                    dialogHelper.showConfirmDialog(dateFormatLabel, dialogTitle,ClockingRemarkDialog.TYPE_SUCCESS, new ClockingRemarkDialog.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            dialogHelper.dismiss();
                                        }
                                    });
                                }
                                isApproved = true;
                                loadRequest(autoNo,approveStatus);
                            }

                            @Override
                            public void onCancel() {
                                setLoading(false);
                            }

                            @Override
                            public void onError(String error) {
                                retryAfterError("ApprovalV2/ApproveRejectRequest");
                            }
                        });
            } catch (JSONException e) {
                e.getLocalizedMessage();
            }
        } catch (UnsupportedEncodingException e) {
            e.getMessage();
        }
    }

    /**
     * Asks the server to cancel the current request. The reason and the disclose flag come from
     * the caller, and the flag is sent exactly as given.
     */
    private void submitCancelRequest(String reason, String disclose) {
        JSONObject request;
        try {
            request = new JSONObject();

            try {
                request.put("Username", username);
                request.put("MD5Password", md5Password);
                request.put("AutoNo", autoNo);
                // The reason is URL-encoded but not trimmed, unlike the approval comments.
                request.put("Reason", URLEncoder.encode(reason, "UTF-8"));
                // CancelBy is always "0" on this path.
                request.put("CancelBy", "0");
                request.put("IsDisclose", disclose);

                String jsonString = request.toString();

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(true);
                    }
                });

                apiClient.sendRequest(jsonString, "ApprovalV2/CancelRequest",
                        new ServerConnector.ResponseListener() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    // A response without an "isSuccess" boolean throws here and is
                                    // swallowed, so the screen is left as it was.
                                    boolean isSuccess = obj.getBoolean("isSuccess");
                                    // When isSuccess is false nothing happens: the cancel flag
                                    // stays unset and the request is not reloaded.
                                    if (isSuccess) {
                                        isCancelConfirmed = true;
                                        loadRequest(autoNo,approveStatus);
                                    }
                                } catch (JSONException e) {
                                    e.getLocalizedMessage();
                                }
                            }

                            @Override
                            public void onCancel() {
                                setLoading(false);
                            }

                            @Override
                            public void onError(String error) {
                                retryAfterError("ApprovalV2/CancelRequest");
                            }
                        });
            } catch (JSONException e) {
                e.getLocalizedMessage();
            }
        } catch (UnsupportedEncodingException e) {
            e.getMessage();
        }
    }
}
