package com.pelvedor.timetecandroid.fragment;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.object.ApprovalRequest;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.object.DetailRecord;
import com.pelvedor.timetecandroid.object.ImageLoader2;
import com.pelvedor.timetecandroid.object.NotificationItem;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import listeners.ScrollListener;

/**
 * Detail screen for one approval request. It has a status ribbon, requester profile, request
 * details, maps for out-of-area and travel requests, and four approver panels. The panels cover
 * the personal and system-role approvers of the request and of its cancellation.
 */
public class ApprovalDetailFragment extends Fragment implements ScrollListener, OnMapReadyCallback {

    /**
     * These fields are static, so every instance of this fragment shares them and the last value
     * written wins. appContext must be set before setupViews runs, because the click handlers
     * below use it to reach the input method service.
     */
    private static Context appContext;
    private static boolean arabicLayout;

    private View rootView;
    private SharedPreferences appPrefs, userPrefs;
    private MainActivity mainActivity;
    private ClockingRemarkDialog dialogHelper;

    // --- Label texts ---
    private String approvedLabel, expiredLabel, rejectedLabel, inProgressLabel, newLabel;
    private String withdrawLabel, invalidLabel, cancellationLabel, pendingCancelLabel;
    private String requestId;
    private String allTypeText;
    private String approverAutoNo2;
    private String detailsText;
    private String batchRequestId;
    private String resubmitLabel;
    private String cancelRequestMessage;
    private String cancelRequestLabel;
    private String cancelRequestUserText;
    private String attendanceDetailText;
    private String charCountFormat;
    private String commentHint;
    private String onlyDiscloseLabel;
    private String requestDetailsText;
    private String approversLabel;
    private String approveStatus;
    private String approveCodeStatus0, approveCodeStatus1, approveCodeStatus3, approveCodeStatus4;
    private String outLabel, clockInLabel, rejectCodeStatus3, rejectCodeStatus4;

    // --- Comment lengths ---
    private int maxCommentLength;
    private int approvalCommentLength;
    private int commentLengthSystemRole;
    private int cancellationCommentLength;
    private int commentLengthCancelSystemRole;

    // --- Request detail display ---
    private TextView requestDetailsView;
    private TextView attendanceRecordView;
    private TextView requestDateView;
    private TextView scheduleNoView;

    // --- Status ribbon views ---
    private LinearLayout requestStatusLayout, requestDetailsLayout, attendanceDetailLayout;
    private LinearLayout approvedLayout, expiredLayout, rejectedLayout, inProgressLayout, newLayout;
    private LinearLayout withdrawLayout, invalidLayout, cancellationLayout, pendingCancelLayout;
    private TextView approvedView, expiredView, rejectedView, inProgressView, newView;
    private TextView withdrawView, invalidView, cancellationView, pendingCancelView;

    private LinearLayout resubmitLayout;
    private Button resubmitButton;

    // --- User photo + profile ---
    private ImageView userPhotoView, adminApproveUserPhoto, cancelPhotoView;
    private ImageView companyIcon, customerIcon;
    private ProgressBar loadingBar, adminApprovePhotoProgress, batchBar, cancelAdminPhotoProgress, cancelSystemRoleProgress;
    private TextView userFullNameView, userDepartmentView;
    private TextView approversView, detailsView;

    // --- Approver sections ---
    private LinearLayout adminApproveLayout, adminApproveSystemRoleLayout;
    private LinearLayout adminApproveCancellationLayout, adminApproveCancelSystemRoleLayout;
    private TextView youView, systemRoleView, cancellationYouView, cancellationSystemRoleView;
    private EditText commentEdit, commentSystemRoleEdit, cancellationComment, cancellationSystemRoleComment;
    private TextView charCountView, charCountSystemRoleView, approverNameView, charCountCancelSystemRoleView;
    private TextView onlyDiscloseView, onlyDiscloseSystemRoleView, cancellationOnlyDiscloseView, cancelOnlyDiscloseView;
    private SwitchCompat onlyDiscloseSwitch, notifySwitch, approvalSwitch, cancelOnlyDiscloseSwitch;
    private Button approveButton, rejectButton;
    private Button approveButtonSystemRole, rejectButtonSystemRole;
    private Button actionButton, cancellationRejectButton;
    private Button approveButtonCancelSystemRole, cancelButton;

    private ListView requestDetailsList;
    private RecyclerView attendanceRecordList;

    public List<ApprovalRequest> approverList = null;
    private List<DetailRecord> approvalGroups;
    private List<DetailRecord> approverGroups;
    private List<DetailRecord> cancellationGroups;

    private ArrayList<DashboardRecord> records;

    // --- View containers ---
    private LinearLayout approversListLayout, cancelApproversListLayout;
    private LinearLayout outOfAreaLayout;
    public LinearLayout clockingPhotoLayout;
    private LinearLayout travelRequestLayout;
    private TextView travelDateTitle, travelFromTitle, travelToTitle, travelReasonTitle;
    private TextView travelDateView, travelFromAddressView, travelToAddressView, travelReasonView;
    private TTSupportMapFragment travelMapFragment;
    private SupportMapFragment mapFragment;
    private TextView locationView, clockingTimeView, ooaReasonView, workingLocationView;
    private TextView ooaCompanyView, ooaCustomerView;
    private LinearLayout ooaCompanyLayout, ooaCustomerLayout;
    private LinearLayout approverLayout, cancelReasonLayout, cancelApproverLayout, cancelDetailsLayout;
    private TextView cancellationRequestView, cancelReasonView, approversCancelView, approvalDetailTwoView;
    private TextView cancelInvalidView, cancelInvalidRequestView, cancelRequestUserView;

    private boolean isMapReady;
    private boolean batchMode;

    /**
     * Downloads one bitmap from a URL on a background thread and shows it in the profile photo
     * view on the UI thread.
     */
    private class ImageLoadTask extends AsyncTask<String, String, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            try {
                // Only the first argument is used. Any failure, such as a malformed URL, a network
                // error or undecodable data, is caught and leaves the bitmap null.
                bitmap = BitmapFactory.decodeStream((InputStream) new URL(args[0]).getContent());
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The spinner is hidden whether or not decoding succeeded. On null, the image view
            // keeps whatever it showed before.
            loadingBar.setVisibility(View.GONE);
            if (bitmap != null) {
                userPhotoView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Binds every view in the detail layout, applies the label texts and wires all approver
     * panels, then loads the request. The label strings, comment limit and preference objects must
     * already be set, because they are read here.
     */
    private void setupViews(View view) {
        requestStatusLayout = view.findViewById(R.id.ll_viewrequeststatus);
        requestStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the section header closes the soft keyboard left open by a comment
                // field.
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        requestDetailsLayout = view.findViewById(R.id.ll_viewrequestdetails);
        requestDetailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        requestDetailsView = view.findViewById(R.id.tv_requestdetails);
        requestDetailsView.setText(requestDetailsText);

        attendanceDetailLayout = view.findViewById(R.id.ll_attendancedetail);
        attendanceRecordView = view.findViewById(R.id.tv_attendanceRecord);
        attendanceRecordView.setText(attendanceDetailText);

        requestDateView = view.findViewById(R.id.tv_requestdate);
        scheduleNoView = view.findViewById(R.id.tv_schedule_no);

        // Hide date and schedule fields
        requestDateView.setVisibility(View.GONE);
        scheduleNoView.setVisibility(View.GONE);

        approvedLayout = view.findViewById(R.id.ll_approved);
        expiredLayout = view.findViewById(R.id.ll_expired);
        rejectedLayout = view.findViewById(R.id.ll_rejected);
        inProgressLayout = view.findViewById(R.id.ll_inprogress);
        newLayout = view.findViewById(R.id.ll_new);
        withdrawLayout = view.findViewById(R.id.ll_withdraw);
        invalidLayout = view.findViewById(R.id.ll_invalid);
        cancellationLayout = view.findViewById(R.id.ll_cancellation);
        pendingCancelLayout = view.findViewById(R.id.ll_pendingcancellation);

        approvedView = view.findViewById(R.id.tv_approved);
        approvedView.setText(approvedLabel);
        expiredView = view.findViewById(R.id.tv_expired);
        expiredView.setText(expiredLabel);
        rejectedView = view.findViewById(R.id.tv_rejected);
        rejectedView.setText(rejectedLabel);
        inProgressView = view.findViewById(R.id.tv_inprogress);
        inProgressView.setText(inProgressLabel);
        newView = view.findViewById(R.id.tv_new);
        newView.setText(newLabel);
        withdrawView = view.findViewById(R.id.tv_withdraw);
        withdrawView.setText(withdrawLabel);
        invalidView = view.findViewById(R.id.tv_invalid);
        invalidView.setText(invalidLabel);
        cancellationView = view.findViewById(R.id.tv_cancellation);
        cancellationView.setText(cancellationLabel);
        pendingCancelView = view.findViewById(R.id.tv_pendingcancellation);
        pendingCancelView.setText(pendingCancelLabel);

        resubmitLayout = view.findViewById(R.id.ll_btnresubmit);
        resubmitButton = view.findViewById(R.id.btn_resubmit);
        resubmitButton.setText(resubmitLabel);
        resubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelRequestMessage = appPrefs.getString("msg_cancel_request_user", getResources().getString(R.string.msg_cancel_request_user));
                // "%@" is replaced by the current screen title and "%?" by the requester's name
                // wrapped in a blue font tag. String.replace is literal and replaces every
                // occurrence. The resulting message is HTML markup.
                cancelRequestMessage = cancelRequestMessage.replace("%@", mainActivity.contentTitleView.getText().toString());
                // The name comes from the profile view's current text, so it must already be
                // filled when the button is tapped.
                cancelRequestMessage = cancelRequestMessage.replace("%?", "<font color = '#007AFF'>" + userFullNameView.getText().toString() + "</font>");
                dialogHelper.showReasonDialog(resubmitLabel, cancelRequestMessage, dialogHelper.TYPE_QUESTION, true, new ClockingRemarkDialog.ReasonDialogListener() {
                    @Override
                    public void onCancel() {
                        dialogHelper.dismiss();
                    }

                    @Override
                    public void onSubmit(String keyword1, boolean keyword2) {
                        String keyword3 = "0";
                        if (keyword2) {
                            keyword3 = "1";
                        }
                        submitCancelRequest(keyword1, keyword3);
                        dialogHelper.dismiss();
                    }
                });
            }
        });

        // --- Profile photo ---
        userPhotoView = view.findViewById(R.id.userphoto);
        loadingBar = view.findViewById(R.id.userphoto_pb);
        loadingBar.setVisibility(View.VISIBLE);
        // A placeholder is shown with the spinner running until a photo is loaded.
        userPhotoView.setImageDrawable(getResources().getDrawable(R.drawable.default_nophoto));

        userFullNameView = view.findViewById(R.id.tv_userfullname);
        userDepartmentView = view.findViewById(R.id.tv_userdepartment);
        approversView = view.findViewById(R.id.tv_approvers);
        approversView.setText(approversLabel);

        detailsView = view.findViewById(R.id.tv_details);

        adminApproveLayout = view.findViewById(R.id.v_admin_approve);
        adminApproveUserPhoto = adminApproveLayout.findViewById(R.id.userphoto);
        adminApprovePhotoProgress = adminApproveLayout.findViewById(R.id.userphoto_pb);

        String photoUrl = userPrefs.getString("photourl", "");
        // An empty value and the literal text "null" both count as no photo. The spinner is hidden
        // and the default image is shown.
        if (photoUrl.isEmpty() || photoUrl.equalsIgnoreCase("null")) {
            adminApprovePhotoProgress.setVisibility(View.GONE);
            adminApproveUserPhoto.setImageResource(R.drawable.default_nophoto);
        }else{
            // Runtime permission checks apply from Android 6.0 (API 23). On older versions the
            // permission is granted at install, so the checks go straight to ImageLoader2.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int j = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (j != PackageManager.PERMISSION_GRANTED) {
                    // Without storage permission the photo is fetched with ImageLoadTask. Its
                    // result always lands in userPhotoView and loadingBar, whichever panel started
                    // it.
                    new ApprovalDetailFragment.ImageLoadTask().execute(photoUrl);
                } else {
                    // ImageLoader2 receives the gender preference alongside the URL and the target
                    // views. An empty string is passed when the preference is unset.
                    new ImageLoader2(appContext).displayImageResetDefault(photoUrl, adminApproveUserPhoto, adminApprovePhotoProgress, userPrefs.getString("gender", ""));
                }
            } else {
                new ImageLoader2(appContext).displayImageResetDefault(photoUrl, adminApproveUserPhoto, adminApprovePhotoProgress, userPrefs.getString("gender", ""));
            }
        }

        // --- "You" label ---
        youView = adminApproveLayout.findViewById(R.id.tv_you);
        youView.setText(appPrefs.getString("you", appContext.getResources().getString(R.string.you)));

        // --- Comment edit field ---
        commentEdit = adminApproveLayout.findViewById(R.id.et_comment);
        commentEdit.setHint(commentHint);
        charCountView = adminApproveLayout.findViewById(R.id.tv_charactercount_comment);
        // Counter template with two "%@" slots, current length and limit. The same steps are
        // repeated for each of the four comment fields.
        charCountFormat = "%@/%@";
        charCountFormat = charCountFormat.replaceAll("\\\\n", "\\\n");
        // The initial counter is built from whatever text the field holds before the filters and
        // watchers below are attached.
        charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(commentEdit.getText().toString().length()));
        charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(maxCommentLength));
        charCountView.setText(charCountFormat);

        // Strip newlines from the comment
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable editable) {
                int end = editable.length();
                // The loop walks from the end toward the start so a removal never shifts a
                // character that is still to be checked. For "a\nb\n" (length 4) it removes index
                // 3, keeps 'b', removes index 1 and keeps 'a', leaving "ab". Editing the Editable
                // here fires every watcher again, and that second pass finds no newline, so the
                // recursion stops after one round.
                for (int index = end; index > 0; index = index - 1) {
                    if (editable.subSequence(index - 1, index).toString().equals("\n")) {
                        editable.replace(index - 1, index, "");
                    }
                }
            }
        });

        // Update character counter as user types
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable editable) {}
            // All onTextChanged callbacks run before any afterTextChanged. This counter therefore
            // first sees text that still holds a typed newline. The stripper above then edits it,
            // which calls this method again with the stripped text, so the final count excludes
            // newlines.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                charCountFormat = "%@/%@";
                // The regex matches a literal backslash followed by 'n', and the replacement
                // yields a real line break. A template with no such sequence passes through
                // unchanged.
                charCountFormat = charCountFormat.replaceAll("\\\\n", "\\\n");
                // Fills the two "%@" slots in order, current length first and limit second. For
                // example, 12 typed characters with maxCommentLength 250 show "12/250".
                charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(s.length()));
                charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(maxCommentLength));
                charCountView.setText(charCountFormat);
                charCountView.invalidate();
                // A whitespace-only comment is recorded as length 0. Otherwise the full length
                // counts, surrounding spaces included: "  hi " gives 5 and "   " gives 0.
                if (commentEdit.getText().toString().trim().length() > 0) {
                    approvalCommentLength = s.length();
                } else {
                    approvalCommentLength = 0;
                }
            }
        });
        // setFilters replaces any filters already on the field. Input is capped at 250 characters
        // whatever maxCommentLength holds, and the counter shows maxCommentLength as its limit.
        commentEdit.setFilters(new InputFilter[]{ClockingRemarkDialog.NO_SPECIAL_CHARS_FILTER, new InputFilter.LengthFilter(250)});

        // Only disclose switch
        onlyDiscloseView = adminApproveLayout.findViewById(R.id.tv_onlydisclose);
        onlyDiscloseView.setText(onlyDiscloseLabel);
        onlyDiscloseSwitch = adminApproveLayout.findViewById(R.id.switch_only_disclose);
        // The switch is reset to false before the listener is attached, so this reset does not
        // trigger the listener. The explicit tint call below gives the initial colour instead.
        onlyDiscloseSwitch.setChecked(false);
        // Brings the tint in line with the unchecked state, since the listener only reacts to
        // later changes.
        updateSwitchTint("only_disclose");
        onlyDiscloseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSwitchTint("only_disclose");
            }
        });

        // Approve / Reject buttons for admin approver
        String approveLabel   = "&check; " + appPrefs.getString("approve", getResources().getString(R.string.approve));
        approveButton   = adminApproveLayout.findViewById(R.id.btn_approve);
        approveButton.setText(Html.fromHtml(approveLabel));
        String rejectLabel1    = "&#10008; " + appPrefs.getString("reject", getResources().getString(R.string.reject));
        rejectButton    = adminApproveLayout.findViewById(R.id.btn_reject);
        rejectButton.setText(Html.fromHtml(rejectLabel1));

        approveButton.setEnabled(true);
        approveButton.setAlpha(1.0F);
        rejectButton.setEnabled(true);
        rejectButton.setAlpha(1.0F);

        approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String confirmText = "";
                // approveStatus must be non-null before the button is tapped. Any value other than
                // "0", "1", "3" or "4" leaves the confirmation text empty. The values are digits,
                // so equalsIgnoreCase matches like equals.
                if (approveStatus.equalsIgnoreCase("0")) {
                    confirmText = approveCodeStatus0;
                } else if (approveStatus.equalsIgnoreCase("1")) {
                    confirmText = approveCodeStatus1;
                } else if (approveStatus.equalsIgnoreCase("3")) {
                    confirmText = approveCodeStatus3;
                } else if (approveStatus.equalsIgnoreCase("4")) {
                    confirmText = approveCodeStatus4;
                }
                // Both buttons are disabled before the dialog opens, so a second tap cannot open
                // another confirmation or submit twice. Only onNegative turns them back on. After
                // onPositive they stay disabled.
                approveButton.setEnabled(false);
                approveButton.setAlpha(0.5F);
                rejectButton.setEnabled(false);
                rejectButton.setAlpha(0.5F);
                dialogHelper.showConfirmAction(requestId, confirmText, dialogHelper.TYPE_QUESTION, new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        // "1" submits an approval and "2" a rejection. "isUser" marks the personal
                        // approver panel, and the system-role panel below sends "isSystemRole".
                        submitApproval("isUser", "1");
                        dialogHelper.dismiss();
                    }
                    @Override
                    public void onNegative() {
                        approveButton.setEnabled(true);
                        approveButton.setAlpha(1.0F);
                        rejectButton.setEnabled(true);
                        rejectButton.setAlpha(1.0F);
                        dialogHelper.dismiss();
                    }
                });
            }
        });

        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String confirmText = "";
                // The reject confirmation reuses outLabel and clockInLabel for statuses "0" and
                // "1", and reject-specific texts for "3" and "4".
                if (approveStatus.equalsIgnoreCase("0")) {
                    confirmText = outLabel;
                } else if (approveStatus.equalsIgnoreCase("1")) {
                    confirmText = clockInLabel;
                } else if (approveStatus.equalsIgnoreCase("3")) {
                    confirmText = rejectCodeStatus3;
                } else if (approveStatus.equalsIgnoreCase("4")) {
                    confirmText = rejectCodeStatus4;
                }
                approveButton.setEnabled(false);
                approveButton.setAlpha(0.5F);
                rejectButton.setEnabled(false);
                rejectButton.setAlpha(0.5F);
                dialogHelper.showConfirmAction(requestId, confirmText, dialogHelper.TYPE_QUESTION, new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        submitApproval("isUser", "2");
                        dialogHelper.dismiss();
                    }
                    @Override
                    public void onNegative() {
                        approveButton.setEnabled(true);
                        approveButton.setAlpha(1.0F);
                        rejectButton.setEnabled(true);
                        rejectButton.setAlpha(1.0F);
                        dialogHelper.dismiss();
                    }
                });
            }
        });

        // ========== SYSTEM ROLE APPROVER SECTION ==========
        adminApproveSystemRoleLayout = view.findViewById(R.id.v_admin_approve_systemrole);
        ImageView approveUserPhotoSys = adminApproveSystemRoleLayout.findViewById(R.id.userphoto);
        batchBar = adminApproveSystemRoleLayout.findViewById(R.id.userphoto_pb);
        // The system-role panel shows no loaded photo, so its spinner is hidden from the start.
        batchBar.setVisibility(View.GONE);

        systemRoleView = adminApproveSystemRoleLayout.findViewById(R.id.tv_you);

        commentSystemRoleEdit = adminApproveSystemRoleLayout.findViewById(R.id.et_comment);
        commentSystemRoleEdit.setHint(commentHint);
        charCountSystemRoleView = adminApproveSystemRoleLayout.findViewById(R.id.tv_charactercount_comment);
        charCountFormat = "%@/%@";
        charCountFormat = charCountFormat.replaceAll("\\\\n", "\\\n");
        charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(commentSystemRoleEdit.getText().toString().length()));
        charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(maxCommentLength));
        charCountSystemRoleView.setText(charCountFormat);

        commentSystemRoleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable editable) {
                int end = editable.length();
                for (int index = end; index > 0; index = index - 1) {
                    if (editable.subSequence(index - 1, index).toString().equals("\n")) {
                        editable.replace(index - 1, index, "");
                    }
                }
            }
        });

        commentSystemRoleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable editable) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                charCountFormat = "%@/%@";
                charCountFormat = charCountFormat.replaceAll("\\\\n", "\\\n");
                charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(s.length()));
                charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(maxCommentLength));
                charCountSystemRoleView.setText(charCountFormat);
                charCountSystemRoleView.invalidate();
                // Same rule as the personal panel: a whitespace-only comment counts as 0.
                if (commentSystemRoleEdit.getText().toString().trim().length() > 0) {
                    commentLengthSystemRole = s.length();
                } else {
                    commentLengthSystemRole = 0;
                }
            }
        });
        commentSystemRoleEdit.setFilters(new InputFilter[]{ClockingRemarkDialog.NO_SPECIAL_CHARS_FILTER, new InputFilter.LengthFilter(250)});

        onlyDiscloseSystemRoleView = adminApproveSystemRoleLayout.findViewById(R.id.tv_onlydisclose);
        onlyDiscloseSystemRoleView.setText(onlyDiscloseLabel);
        notifySwitch = adminApproveSystemRoleLayout.findViewById(R.id.switch_only_disclose);
        notifySwitch.setChecked(false);
        updateSwitchTint("only_disclose_systemrole");
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSwitchTint("only_disclose_systemrole");
            }
        });

        approveButtonSystemRole = adminApproveSystemRoleLayout.findViewById(R.id.btn_approve);
        approveButtonSystemRole.setText(Html.fromHtml(approveLabel));
        rejectButtonSystemRole = adminApproveSystemRoleLayout.findViewById(R.id.btn_reject);
        rejectButtonSystemRole.setText(Html.fromHtml(rejectLabel1));

        approveButtonSystemRole.setEnabled(true);
        approveButtonSystemRole.setAlpha(1.0F);
        rejectButtonSystemRole.setEnabled(true);
        rejectButtonSystemRole.setAlpha(1.0F);

        approveButtonSystemRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String confirmText = "";
                if (approveStatus.equalsIgnoreCase("0")) {
                    confirmText = approveCodeStatus0;
                } else if (approveStatus.equalsIgnoreCase("1")) {
                    confirmText = approveCodeStatus1;
                } else if (approveStatus.equalsIgnoreCase("3")) {
                    confirmText = approveCodeStatus3;
                } else if (approveStatus.equalsIgnoreCase("4")) {
                    confirmText = approveCodeStatus4;
                }
                approveButtonSystemRole.setEnabled(false);
                approveButtonSystemRole.setAlpha(0.5F);
                rejectButtonSystemRole.setEnabled(false);
                rejectButtonSystemRole.setAlpha(0.5F);
                dialogHelper.showConfirmAction(requestId, confirmText, dialogHelper.TYPE_QUESTION, new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        submitApproval("isSystemRole", "1");
                        dialogHelper.dismiss();
                    }
                    @Override
                    public void onNegative() {
                        approveButtonSystemRole.setEnabled(true);
                        approveButtonSystemRole.setAlpha(1.0F);
                        rejectButtonSystemRole.setEnabled(true);
                        rejectButtonSystemRole.setAlpha(1.0F);
                        dialogHelper.dismiss();
                    }
                });
            }
        });

        rejectButtonSystemRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String confirmText = "";
                if (approveStatus.equalsIgnoreCase("0")) {
                    confirmText = outLabel;
                } else if (approveStatus.equalsIgnoreCase("1")) {
                    confirmText = clockInLabel;
                } else if (approveStatus.equalsIgnoreCase("3")) {
                    confirmText = rejectCodeStatus3;
                } else if (approveStatus.equalsIgnoreCase("4")) {
                    confirmText = rejectCodeStatus4;
                }
                approveButtonSystemRole.setEnabled(false);
                approveButtonSystemRole.setAlpha(0.5F);
                rejectButtonSystemRole.setEnabled(false);
                rejectButtonSystemRole.setAlpha(0.5F);
                dialogHelper.showConfirmAction(requestId, confirmText, dialogHelper.TYPE_QUESTION, new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        submitApproval("isSystemRole", "2");
                        dialogHelper.dismiss();
                    }
                    @Override
                    public void onNegative() {
                        approveButtonSystemRole.setEnabled(true);
                        approveButtonSystemRole.setAlpha(1.0F);
                        rejectButtonSystemRole.setEnabled(true);
                        rejectButtonSystemRole.setAlpha(1.0F);
                        dialogHelper.dismiss();
                    }
                });
            }
        });

        requestDetailsList = view.findViewById(R.id.lv_requestdetails);
        requestDetailsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        // The group lists are recreated on every call, so any earlier contents are dropped.
        approvalGroups = new ArrayList<>();
        attendanceRecordList = view.findViewById(R.id.lv_attendanceRecord);
        approverGroups = new ArrayList<>();
        approversListLayout = view.findViewById(R.id.ll_approverslist);
        cancelApproversListLayout = view.findViewById(R.id.ll_cancellationapproverslist);

        outOfAreaLayout = view.findViewById(R.id.ll_outofarearequest);
        clockingPhotoLayout = view.findViewById(R.id.ll_clockingphoto);
        travelRequestLayout = view.findViewById(R.id.ll_travel_request);
        travelDateTitle = view.findViewById(R.id.tv_travel_date);
        travelFromTitle = view.findViewById(R.id.tv_travel_from);
        travelToTitle = view.findViewById(R.id.tv_travel_to);
        travelReasonTitle = view.findViewById(R.id.tv_travel_remark);
        travelDateView = view.findViewById(R.id.tv_travel_date_value);
        travelFromAddressView = view.findViewById(R.id.tv_travel_from_value);
        travelToAddressView = view.findViewById(R.id.tv_travel_to_value);
        travelReasonView = view.findViewById(R.id.tv_travel_remark_value);

        // The scroll view must be a local, effectively final variable to be captured by the touch
        // listener below.
        ScrollView scrollView = view.findViewById(R.id.scr_request_details);
        // The Arabic layout hosts the map under a different fragment id, so the lookup depends on
        // arabicLayout.
        if(arabicLayout) {
            // Maps nested in this fragment's layout are child fragments and can only be found
            // through getChildFragmentManager. The lookup returns null if the current layout does
            // not contain that id.
            travelMapFragment = (TTSupportMapFragment) getChildFragmentManager().findFragmentById(R.id.travel_map_details_ar);
        } else {
            travelMapFragment = (TTSupportMapFragment) getChildFragmentManager().findFragmentById(R.id.travel_map_details);
        }
        if (travelMapFragment != null) {
            // Keep the scroll view from stealing touches while the map is dragged
            travelMapFragment.setListener(new TTSupportMapFragment.TouchListener() {
                @Override
                public void onOverlayTouch() {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
            });
            // Registers this fragment as the OnMapReadyCallback for the travel map.
            travelMapFragment.setReadyCallback(this);
        }

        // The out-of-area map follows the same Arabic and default id split as the travel map.
        if(arabicLayout) {
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_ar);
        } else {
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        }

        locationView = view.findViewById(R.id.tv_location);
        clockingTimeView = view.findViewById(R.id.tv_clockingtime);
        ooaReasonView = view.findViewById(R.id.tv_ooacreason);
        workingLocationView = view.findViewById(R.id.tv_working_location);

        ooaCompanyView = view.findViewById(R.id.tv_ooacompany);
        ooaCustomerView = view.findViewById(R.id.tv_ooacustomer);
        companyIcon = view.findViewById(R.id.iv_ooacompany);
        // The company and customer icons start dimmed at half opacity.
        companyIcon.setAlpha(0.5F);
        customerIcon = view.findViewById(R.id.iv_ooacustomer);
        customerIcon.setAlpha(0.5F);
        ooaCompanyLayout = view.findViewById(R.id.ll_ooacompany);
        ooaCustomerLayout = view.findViewById(R.id.ll_ooacustomer);

        approverLayout = view.findViewById(R.id.ll_approversdetails);
        cancelReasonLayout = view.findViewById(R.id.ll_cancellationreason);
        cancelApproverLayout = view.findViewById(R.id.ll_cancellationapproversdetails);
        cancelDetailsLayout = view.findViewById(R.id.ll_cancellationdetails);

        cancellationRequestView = view.findViewById(R.id.tv_cancellationrequest);
        cancellationRequestView.setText(cancelRequestLabel);
        cancelReasonView = view.findViewById(R.id.tv_reason_cancellation);
        approversCancelView = view.findViewById(R.id.tv_approvers_cancellation);
        approversCancelView.setText(approversLabel);
        approvalDetailTwoView = view.findViewById(R.id.tv_details_cancellation);
        cancelInvalidView = view.findViewById(R.id.tv_cancellation_invalid);
        // The invalid markers share invalidLabel prefixed with "- " and stay hidden until set
        // visible elsewhere.
        cancelInvalidView.setText("- " + invalidLabel);
        cancelInvalidRequestView = view.findViewById(R.id.tv_cancellationrequest_invalid);
        cancelInvalidRequestView.setText("- " + invalidLabel);
        cancelRequestUserView = view.findViewById(R.id.tv_cancellationrequest_user);
        // The requester tag is wrapped in parentheses and hidden by default.
        cancelRequestUserView.setText("(" + cancelRequestUserText + ")");

        cancelInvalidView.setVisibility(View.GONE);
        cancelInvalidRequestView.setVisibility(View.GONE);
        cancelRequestUserView.setVisibility(View.GONE);

        adminApproveCancellationLayout = view.findViewById(R.id.v_admin_approve_cancellation);
        cancelPhotoView = adminApproveCancellationLayout.findViewById(R.id.userphoto);
        cancelAdminPhotoProgress = adminApproveCancellationLayout.findViewById(R.id.userphoto_pb);

        // Reuses the photoUrl read for the first panel, so both panels follow the same empty,
        // "null" and permission rules.
        if (photoUrl.isEmpty() || photoUrl.equalsIgnoreCase("null")) {
            cancelAdminPhotoProgress.setVisibility(View.GONE);
            cancelPhotoView.setImageResource(R.drawable.default_nophoto);
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int j = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (j != PackageManager.PERMISSION_GRANTED) {
                    new ApprovalDetailFragment.ImageLoadTask().execute(photoUrl);
                } else {
                    new ImageLoader2(appContext).displayImageResetDefault(photoUrl, cancelPhotoView, cancelAdminPhotoProgress, userPrefs.getString("gender", ""));
                }
            } else {
                new ImageLoader2(appContext).displayImageResetDefault(photoUrl, cancelPhotoView, cancelAdminPhotoProgress, userPrefs.getString("gender", ""));
            }
        }

        cancellationYouView = adminApproveCancellationLayout.findViewById(R.id.tv_you);
        cancellationYouView.setText(appPrefs.getString("you", appContext.getResources().getString(R.string.you)));

        cancellationComment = adminApproveCancellationLayout.findViewById(R.id.et_comment);
        cancellationComment.setHint(commentHint);
        // Despite its name, this view shows the character counter for the cancellation comment.
        approverNameView = adminApproveCancellationLayout.findViewById(R.id.tv_charactercount_comment);
        charCountFormat = "%@/%@";
        charCountFormat = charCountFormat.replaceAll("\\\\n", "\\\n");
        charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(cancellationComment.getText().toString().length()));
        charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(maxCommentLength));
        approverNameView.setText(charCountFormat);

        cancellationComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable editable) {
                int end = editable.length();
                for (int index = end; index > 0; index = index - 1) {
                    if (editable.subSequence(index - 1, index).toString().equals("\n")) {
                        editable.replace(index - 1, index, "");
                    }
                }
            }
        });

        cancellationComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable editable) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                charCountFormat = "%@/%@";
                charCountFormat = charCountFormat.replaceAll("\\\\n", "\\\n");
                charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(s.length()));
                charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(maxCommentLength));
                approverNameView.setText(charCountFormat);
                approverNameView.invalidate();
                if (cancellationComment.getText().toString().trim().length() > 0) {
                    // Whitespace-only cancellation comments count as 0, the same as the other
                    // panels.
                    cancellationCommentLength = s.length();
                } else {
                    cancellationCommentLength = 0;
                }
            }
        });
        cancellationComment.setFilters(new InputFilter[]{ClockingRemarkDialog.NO_SPECIAL_CHARS_FILTER, new InputFilter.LengthFilter(250)});

        cancellationOnlyDiscloseView = adminApproveCancellationLayout.findViewById(R.id.tv_onlydisclose);
        cancellationOnlyDiscloseView.setText(onlyDiscloseLabel);
        approvalSwitch = adminApproveCancellationLayout.findViewById(R.id.switch_only_disclose);
        approvalSwitch.setChecked(false);
        updateSwitchTint("only_disclose_cancellation");
        approvalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSwitchTint("only_disclose_cancellation");
            }
        });

        actionButton = adminApproveCancellationLayout.findViewById(R.id.btn_approve);
        actionButton.setText(Html.fromHtml(approveLabel));
        cancellationRejectButton = adminApproveCancellationLayout.findViewById(R.id.btn_reject);
        cancellationRejectButton.setText(Html.fromHtml(rejectLabel1));

        actionButton.setEnabled(true);
        actionButton.setAlpha(1.0F);
        cancellationRejectButton.setEnabled(true);
        cancellationRejectButton.setAlpha(1.0F);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String confirmText = "";
                if (approveStatus.equalsIgnoreCase("0")) {
                    confirmText = approveCodeStatus0;
                } else if (approveStatus.equalsIgnoreCase("1")) {
                    confirmText = approveCodeStatus1;
                } else if (approveStatus.equalsIgnoreCase("3")) {
                    confirmText = approveCodeStatus3;
                } else if (approveStatus.equalsIgnoreCase("4")) {
                    confirmText = approveCodeStatus4;
                }
                actionButton.setEnabled(false);
                actionButton.setAlpha(0.5F);
                cancellationRejectButton.setEnabled(false);
                cancellationRejectButton.setAlpha(0.5F);
                dialogHelper.showConfirmAction(requestId, confirmText, dialogHelper.TYPE_QUESTION, new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        // This panel acts on the cancellation request, so it goes through
                        // submitCancellationApproval instead of submitApproval, with the same
                        // "1"/"2" codes.
                        submitCancellationApproval("isUser", "1");
                        dialogHelper.dismiss();
                    }
                    @Override
                    public void onNegative() {
                        actionButton.setEnabled(true);
                        actionButton.setAlpha(1.0F);
                        cancellationRejectButton.setEnabled(true);
                        cancellationRejectButton.setAlpha(1.0F);
                        dialogHelper.dismiss();
                    }
                });
            }
        });

        cancellationRejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String confirmText = "";
                if (approveStatus.equalsIgnoreCase("0")) {
                    confirmText = outLabel;
                } else if (approveStatus.equalsIgnoreCase("1")) {
                    confirmText = clockInLabel;
                } else if (approveStatus.equalsIgnoreCase("3")) {
                    confirmText = rejectCodeStatus3;
                } else if (approveStatus.equalsIgnoreCase("4")) {
                    confirmText = rejectCodeStatus4;
                }
                actionButton.setEnabled(false);
                actionButton.setAlpha(0.5F);
                cancellationRejectButton.setEnabled(false);
                cancellationRejectButton.setAlpha(0.5F);
                dialogHelper.showConfirmAction(requestId, confirmText, dialogHelper.TYPE_QUESTION, new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        submitCancellationApproval("isUser", "2");
                        dialogHelper.dismiss();
                    }
                    @Override
                    public void onNegative() {
                        actionButton.setEnabled(true);
                        actionButton.setAlpha(1.0F);
                        cancellationRejectButton.setEnabled(true);
                        cancellationRejectButton.setAlpha(1.0F);
                        dialogHelper.dismiss();
                    }
                });
            }
        });

        // --- Cancellation system role section ---
        adminApproveCancelSystemRoleLayout = view.findViewById(R.id.v_admin_approve_cancellation_systemrole);
        ImageView cancelUserPhotoSys = adminApproveCancelSystemRoleLayout.findViewById(R.id.userphoto);
        cancelSystemRoleProgress = adminApproveCancelSystemRoleLayout.findViewById(R.id.userphoto_pb);
        cancelSystemRoleProgress.setVisibility(View.GONE);

        cancellationSystemRoleView = adminApproveCancelSystemRoleLayout.findViewById(R.id.tv_you);

        cancellationSystemRoleComment = adminApproveCancelSystemRoleLayout.findViewById(R.id.et_comment);
        cancellationSystemRoleComment.setHint(commentHint);
        charCountCancelSystemRoleView = adminApproveCancelSystemRoleLayout.findViewById(R.id.tv_charactercount_comment);
        charCountFormat = "%@/%@";
        charCountFormat = charCountFormat.replaceAll("\\\\n", "\\\n");
        charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(cancellationSystemRoleComment.getText().toString().length()));
        charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(maxCommentLength));
        charCountCancelSystemRoleView.setText(charCountFormat);

        cancellationSystemRoleComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable editable) {
                int end = editable.length();
                for (int index = end; index > 0; index = index - 1) {
                    if (editable.subSequence(index - 1, index).toString().equals("\n")) {
                        editable.replace(index - 1, index, "");
                    }
                }
            }
        });

        cancellationSystemRoleComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable editable) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                charCountFormat = "%@/%@";
                charCountFormat = charCountFormat.replaceAll("\\\\n", "\\\n");
                charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(s.length()));
                charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(maxCommentLength));
                charCountCancelSystemRoleView.setText(charCountFormat);
                charCountCancelSystemRoleView.invalidate();
                if (cancellationSystemRoleComment.getText().toString().trim().length() > 0) {
                    // The same whitespace rule applies to the system-role cancellation comment.
                    commentLengthCancelSystemRole = s.length();
                } else {
                    commentLengthCancelSystemRole = 0;
                }
            }
        });
        cancellationSystemRoleComment.setFilters(new InputFilter[]{ClockingRemarkDialog.NO_SPECIAL_CHARS_FILTER, new InputFilter.LengthFilter(250)});

        cancelOnlyDiscloseView = adminApproveCancelSystemRoleLayout.findViewById(R.id.tv_onlydisclose);
        cancelOnlyDiscloseView.setText(onlyDiscloseLabel);
        cancelOnlyDiscloseSwitch = adminApproveCancelSystemRoleLayout.findViewById(R.id.switch_only_disclose);
        cancelOnlyDiscloseSwitch.setChecked(false);
        updateSwitchTint("only_disclose_cancellation_systemrole");
        cancelOnlyDiscloseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSwitchTint("only_disclose_cancellation_systemrole");
            }
        });

        approveButtonCancelSystemRole = adminApproveCancelSystemRoleLayout.findViewById(R.id.btn_approve);
        approveButtonCancelSystemRole.setText(Html.fromHtml(approveLabel));
        cancelButton = adminApproveCancelSystemRoleLayout.findViewById(R.id.btn_reject);
        cancelButton.setText(Html.fromHtml(rejectLabel1));

        approveButtonCancelSystemRole.setEnabled(true);
        approveButtonCancelSystemRole.setAlpha(1.0F);
        cancelButton.setEnabled(true);
        cancelButton.setAlpha(1.0F);

        approveButtonCancelSystemRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String confirmText = "";
                if (approveStatus.equalsIgnoreCase("0")) {
                    confirmText = approveCodeStatus0;
                } else if (approveStatus.equalsIgnoreCase("1")) {
                    confirmText = approveCodeStatus1;
                } else if (approveStatus.equalsIgnoreCase("3")) {
                    confirmText = approveCodeStatus3;
                } else if (approveStatus.equalsIgnoreCase("4")) {
                    confirmText = approveCodeStatus4;
                }
                approveButtonCancelSystemRole.setEnabled(false);
                approveButtonCancelSystemRole.setAlpha(0.5F);
                cancelButton.setEnabled(false);
                cancelButton.setAlpha(0.5F);
                dialogHelper.showConfirmAction(requestId, confirmText, dialogHelper.TYPE_QUESTION, new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        // System-role approver of the cancellation request: "isSystemRole" with
                        // "1" for approve.
                        submitCancellationApproval("isSystemRole", "1");
                        dialogHelper.dismiss();
                    }
                    @Override
                    public void onNegative() {
                        approveButtonCancelSystemRole.setEnabled(true);
                        approveButtonCancelSystemRole.setAlpha(1.0F);
                        cancelButton.setEnabled(true);
                        cancelButton.setAlpha(1.0F);
                        dialogHelper.dismiss();
                    }
                });
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String confirmText = "";
                if (approveStatus.equalsIgnoreCase("0")) {
                    confirmText = outLabel;
                } else if (approveStatus.equalsIgnoreCase("1")) {
                    confirmText = clockInLabel;
                } else if (approveStatus.equalsIgnoreCase("3")) {
                    confirmText = rejectCodeStatus3;
                } else if (approveStatus.equalsIgnoreCase("4")) {
                    confirmText = rejectCodeStatus4;
                }
                approveButtonCancelSystemRole.setEnabled(false);
                approveButtonCancelSystemRole.setAlpha(0.5F);
                cancelButton.setEnabled(false);
                cancelButton.setAlpha(0.5F);
                dialogHelper.showConfirmAction(requestId, confirmText, dialogHelper.TYPE_QUESTION, new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        // System-role rejection of the cancellation request: "isSystemRole" with
                        // "2".
                        submitCancellationApproval("isSystemRole", "2");
                        dialogHelper.dismiss();
                    }
                    @Override
                    public void onNegative() {
                        approveButtonCancelSystemRole.setEnabled(true);
                        approveButtonCancelSystemRole.setAlpha(1.0F);
                        cancelButton.setEnabled(true);
                        cancelButton.setAlpha(1.0F);
                        dialogHelper.dismiss();
                    }
                });
            }
        });

        cancellationGroups = new ArrayList<>();

        // Runs last so every view field assigned above is already bound when the request data is
        // loaded. It loads both the request kind and the cancel kind.
        loadRequest(NotificationItem.KIND_REQUEST, NotificationItem.KIND_CANCEL);
    }
}
