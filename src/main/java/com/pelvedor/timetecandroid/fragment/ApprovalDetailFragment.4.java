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
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.object.DetailRecord;
import com.pelvedor.timetecandroid.object.ImageLoader2;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * This fragment shows one approval request: its status, details, approver and cancellation panels,
 * the approve/reject/resubmit actions and the travel and clocking maps. Each of the four comment
 * panels (user, system role, cancellation and cancellation system role) repeats the same counter,
 * filter and confirmation wiring.
 */
public class ApprovalDetailFragment extends Fragment implements ScrollEventSource.ScrollListener, OnMapReadyCallback
{
    /**
     * This field is static, so every instance shares it, and it is read by the click listeners
     * that hide the keyboard.
     */
    private static Context context;
    /**
     * Decides which map fragment ids are looked up, the Arabic ones or the default ones.
     */
    private static boolean arabicLayout;
    private String approved;
    private LinearLayout approverApproveCancellationLayout;
    private TextView workingLocationView;
    private String expired;
    private LinearLayout approverApproveCancellationSystemRoleLayout;
    private TextView userFullNameView;
    private int approvalCommentLength;
    private TextView travelDateLabel;
    private String approverAutoNo2;
    private TextView userDepartmentView;
    private int commentLengthSystemRole;
    private TextView travelFromLabel;
    private String inProgress;
    public LinearLayout clockingPhotoLayout;
    private TextView requestDetailsTitleView;
    private int cancellationCommentLength;
    private TextView travelToLabel;
    private List<DetailRecord> approversListItems;
    private TextView approverTextView;
    private int commentLengthCancelSystemRole;
    private TextView travelReasonLabel;
    private List<DetailRecord> attendanceRecordItems;
    private TextView detailsTextView;
    private TextView travelDateValue;
    private String rejected;
    private List<DetailRecord> cancelApproversListItemsTT;
    private TextView youView;
    private TextView travelFromValue;
    private String withdraw;
    private ListView requestDetailsList;
    private TextView youTextViewSystemRole;
    private TextView travelToValue;
    private RecyclerView attendanceRecordList;
    private TextView approvedTextView;
    private int maxCommentLength;
    private TextView travelReasonValue;
    private LinearLayout withdrawLayout;
    private TextView expiredTextView;
    private ImageView companyIcon;
    private LinearLayout approvedLayout;
    private TextView inProgressTextView;
    private ImageView customerIcon;
    private LinearLayout newLayout;
    private TextView rejectedTextView;
    private LinearLayout expiredLayout;
    private TextView newTextView;
    private LinearLayout rejectedLayout;
    private TextView withdrawTextView;
    private String approveCodeStatus1;
    private LinearLayout inProgressLayout;
    private TextView charCountView;
    private ArrayList<DashboardRecord> dashboardRecordsList;
    private String rejectCodeStatus1;
    private LinearLayout resubmitLayout;
    private TextView charCountSystemRoleView;
    private LinearLayout invalidLayout;
    private TextView onlyDiscloseTextView;
    private String requestId;
    private LinearLayout requestDetailsLayout;
    private TextView onlyDiscloseSystemRoleTextView;
    private LinearLayout approversListLayout;
    private String invalid;
    private LinearLayout requestStatusLayout;
    private LinearLayout cancelApproversListLayout;
    private LinearLayout cancellationStatusLayout;
    private TextView invalidTextView;
    private LinearLayout cancellationBatchLayout;
    private TextView requestDateTextView;
    private LinearLayout pendingCancellationLayout;
    private TextView scheduleNoTextView;
    private LinearLayout cancellationLayout;
    private TextView cancellationApproverTextView;
    private LinearLayout approversDetailsLayout;
    private TextView cancellationDetailsTextView;
    private String approveCodeStatus3;
    private LinearLayout cancelDetailsLayout;
    private TextView cancellationTextView;
    private String approveCodeStatus4;
    private LinearLayout attendanceDetailLayout;
    private TextView pendingCancellationTextView;
    private View rootView;
    private String rejectCodeStatus4;
    private Button approveButton;
    private TextView cancellationReasonTextView;
    private SharedPreferences pref_user_credit;
    private Button rejectButton;
    private TextView cancellationRequestTextView;
    private SharedPreferences pref;
    private String requestType;
    private Button approveButtonSystemRole;
    private TextView youCancellationView;
    private MainActivity mainActivity;
    private String rejectCodeStatus3;
    private Button rejectButtonSystemRole;
    private TextView tvYouCancellationSystemRole;
    private Button actionButton;
    private TextView charCountCancellationView;
    private Button cancelButton;
    private TextView charCountCancelSystemRoleView;
    private Button approveButtonCancelSystemRole;
    private TextView onlyDiscloseCancellationTextView;
    private String pendingCancellation;
    private Button cancelButtonCancelSystemRole;
    private TextView onlyDiscloseCancelSystemRoleTextView;
    private TextView cancellationInvalidTextView;
    private String cancellation;
    private TextView cancellationDetailedInvalidTextView;
    private String resubmit;
    private SwitchCompat onlyDiscloseSwitch;
    private TextView cancellationUserInvalidTextView;
    private String cancelRequestUserValueName;
    private SwitchCompat onlyDiscloseSystemRoleSwitch;
    private TextView attendanceRecordTitleView;
    private String cancellationRequest;
    private SwitchCompat onlyDiscloseCancellationSwitch;
    private String cancelRequestUserValue;
    private SwitchCompat onlyDiscloseCancelSystemRoleSwitch;
    private String attdDetail;
    private ProgressBar userPhotoProgress;
    private String strcharCountTemplate;
    private TTSupportMapFragment travelMapFragment;
    private ProgressBar approverPhotoProgress;
    private ClockingRemarkDialog dialogHelper;
    private String comment;
    private ProgressBar approverPhotoProgressSystemRole;
    private LinearLayout outOfAreaLayout;
    private ProgressBar userPhotoCancellationProgress;
    private LinearLayout ooaCompanyLayout;
    private String approveCodeStatus0;
    private ProgressBar userPhotoCancellationSystemRoleProgress;
    private LinearLayout ooaCustomerLayout;
    private String rejectCodeStatus0;
    private ImageView profilePhotoView;
    private LinearLayout travelMapLayout;
    private String onlyDisclose;
    private ImageView approverPhotoView;
    private SupportMapFragment mapFragment;
    private String viewRequestDetails;
    private Button resubmitButton;
    private ImageView profilePhotoCancellationView;
    private TextView locationView;
    private String approvers;
    private EditText commentEdit;
    private TextView clockingTimeView;
    private String details;
    private LinearLayout approveLayout;
    private EditText commentEditSystemRole;
    private TextView ooaReasonView;
    private String newRequest;
    private LinearLayout approveLayoutSystemRole;
    private EditText cancellationComment;
    private String approveStatus;
    private TextView ooaCompanyView;
    private EditText cancellationSystemRoleComment;
    private String requestStatus;
    private TextView ooaCustomerView;
    private boolean isMapReady;
    private boolean isLoaded;

    /**
     * Downloads one image URL off the main thread. Only urls[0] is read.
     */
    private class ImageLoadTask extends AsyncTask<String, String, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bitmap;
            try {
                // Any failure, such as a bad URL, I/O error or undecodable stream, yields null
                // instead of throwing.
                bitmap = BitmapFactory.decodeStream((InputStream) new URL(urls[0]).getContent());
            } catch (Exception e) {
                e.getLocalizedMessage();
                bitmap = null;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            userPhotoProgress.setVisibility(View.GONE);
            // A null result keeps whatever drawable the view already has. The spinner is hidden
            // either way.
            if (bitmap != null) {
                profilePhotoView.setImageBitmap(bitmap);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    // Binds the request detail views and wires their listeners; statusCode selects the visible status section.
    private void bindRequestView(View view, final String statusCode) {
        requestStatusLayout = view.findViewById(R.id.ll_viewrequeststatus);
        requestStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the static context field, so it must be set before any of these listeners
                // fire. Tapping the section only dismisses the soft keyboard.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        requestDetailsLayout = view.findViewById(R.id.ll_viewrequestdetails);
        requestDetailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        requestDetailsTitleView = view.findViewById(R.id.tv_requestdetails);
        requestDetailsTitleView.setText(viewRequestDetails);
        attendanceDetailLayout = view.findViewById(R.id.ll_attendancedetail);
        attendanceRecordTitleView = view.findViewById(R.id.tv_attendanceRecord);
        attendanceRecordTitleView.setText(attdDetail);

        requestDateTextView = view.findViewById(R.id.tv_requestdate);
        scheduleNoTextView = view.findViewById(R.id.tv_schedule_no);
        // Request date and schedule number start hidden and are shown only if later code sets them
        // visible.
        requestDateTextView.setVisibility(View.GONE);
        scheduleNoTextView.setVisibility(View.GONE);

        approvedLayout = view.findViewById(R.id.ll_approved);
        expiredLayout = view.findViewById(R.id.ll_expired);
        rejectedLayout = view.findViewById(R.id.ll_rejected);
        inProgressLayout = view.findViewById(R.id.ll_inprogress);
        newLayout = view.findViewById(R.id.ll_new);
        withdrawLayout = view.findViewById(R.id.ll_withdraw);
        invalidLayout = view.findViewById(R.id.ll_invalid);
        cancellationStatusLayout = view.findViewById(R.id.ll_cancellation);
        pendingCancellationLayout = view.findViewById(R.id.ll_pendingcancellation);


        approvedTextView = view.findViewById(R.id.tv_approved);
        approvedTextView.setText(approved);
        expiredTextView = view.findViewById(R.id.tv_expired);
        expiredTextView.setText(expired);
        rejectedTextView = view.findViewById(R.id.tv_rejected);
        rejectedTextView.setText(rejected);
        inProgressTextView = view.findViewById(R.id.tv_inprogress);
        inProgressTextView.setText(inProgress);
        newTextView = view.findViewById(R.id.tv_new);
        newTextView.setText(newRequest);
        withdrawTextView = view.findViewById(R.id.tv_withdraw);
        withdrawTextView.setText(withdraw);
        invalidTextView = view.findViewById(R.id.tv_invalid);
        invalidTextView.setText(invalid);
        cancellationTextView = view.findViewById(R.id.tv_cancellation);
        cancellationTextView.setText(cancellation);
        pendingCancellationTextView = view.findViewById(R.id.tv_pendingcancellation);
        pendingCancellationTextView.setText(pendingCancellation);


        resubmitLayout = view.findViewById(R.id.ll_btnresubmit);
        resubmitButton = view.findViewById(R.id.btn_resubmit);
        resubmitButton.setText(resubmit);

        resubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored text falls back to the bundled string resource. Both placeholders are
                // replaced literally, at every occurrence, by String.replace.
                cancelRequestUserValueName = pref_user_credit.getString("msg_cancel_request_user", getResources().getString(R.string.msg_cancel_request_user));
                cancelRequestUserValueName = cancelRequestUserValueName.replace("%@",mainActivity.contentTitleView.getText().toString());
                // The user's name is wrapped in a font tag, so the dialog is expected to render
                // this message as HTML.
                cancelRequestUserValueName = cancelRequestUserValueName.replace("%?","<font color = '#007AFF'>"+userFullNameView.getText().toString()+"</font>");

                dialogHelper.showReasonDialog(
                        resubmit,
                        cancelRequestUserValueName,
                        ClockingRemarkDialog.TYPE_YES_NO,
                        true,
                        new ClockingRemarkDialog.ReasonDialogListener() {
                            @Override
                            public void onSubmit(String reason, boolean onlyDisclose) {
                                String onlyDiscloseValue = onlyDisclose ? "1" : "0";
                                submitCancelRequest(reason, onlyDiscloseValue);

                                dialogHelper.dismiss();
                            }

                            @Override
                            public void onCancel4() {
                                dialogHelper.dismiss();
                            }
                        }
                );
            }
        });

        profilePhotoView = view.findViewById(R.id.userphoto);
        userPhotoProgress = view.findViewById(R.id.userphoto_pb);
        userPhotoProgress.setVisibility(View.VISIBLE);
        // The profile photo starts as the default image with its spinner visible until a load
        // finishes.
        profilePhotoView.setImageDrawable(getResources().getDrawable(R.drawable.default_nophoto));

        userFullNameView = view.findViewById(R.id.tv_userfullname);
        userDepartmentView = view.findViewById(R.id.tv_userdepartment);

        approverTextView = view.findViewById(R.id.tv_approvers);
        approverTextView.setText(approvers);
        detailsTextView = view.findViewById(R.id.tv_details);

        approveLayout = view.findViewById(R.id.v_admin_approve);
        approverPhotoView = approveLayout.findViewById(R.id.userphoto);
        approverPhotoProgress = approveLayout.findViewById(R.id.userphoto_pb);

        String photoUrl = pref.getString("photourl", "");
        // The value counts as absent if it is empty or the literal text "null", compared
        // case-insensitively. In that case the default no-photo image is shown and the spinner is
        // hidden.
        if (!photoUrl.isEmpty() && !photoUrl.equalsIgnoreCase("null")) {
            if ((Build.VERSION.SDK_INT >= 23)) {
                // The direct ImageLoadTask download runs when WRITE_EXTERNAL_STORAGE is not
                // granted. When it is granted, or below API 23, ImageLoader2 is used with the
                // stored gender instead.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // ImageLoadTask always shows its bitmap in profilePhotoView and hides
                    // userPhotoProgress, whichever panel started it. The approverPhotoView and
                    // approverPhotoProgress views are not touched on this path.
                    ImageLoadTask loadTask = new ImageLoadTask();
                    loadTask.execute(photoUrl);

                } else {
                    ImageLoader2 loader = new ImageLoader2(context);
                    loader.displayImageResetDefault(photoUrl, approverPhotoView, approverPhotoProgress, pref.getString("gender", ""));
                }
            } else {
                ImageLoader2 loader = new ImageLoader2(context);
                loader.displayImageResetDefault(photoUrl, approverPhotoView, approverPhotoProgress, pref.getString("gender", "") );
            }
        }else{
            approverPhotoProgress.setVisibility(View.GONE);
            approverPhotoView.setImageResource(R.drawable.default_nophoto);
        }
        youView = approveLayout.findViewById(R.id.tv_you);
        youView.setText(pref_user_credit.getString("you", context.getResources().getString(R.string.you)));
        commentEdit = approveLayout.findViewById(R.id.et_comment);
        commentEdit.setHint(comment);
        charCountView = approveLayout.findViewById(R.id.tv_charactercount_comment);
        // The first placeholder takes the current comment length and the second takes
        // maxCommentLength. Both replacements are regex-based but insert only digits.
        strcharCountTemplate = "%@/%@";

        strcharCountTemplate = strcharCountTemplate.replaceAll("\\\\n", "\\\n");
        // This runs before any watcher is attached, so the counter starts from the field's text at
        // bind time.
        strcharCountTemplate = strcharCountTemplate.replaceFirst("%@", String.valueOf(commentEdit.getText().toString().length()));
        strcharCountTemplate = strcharCountTemplate.replaceFirst("%@", String.valueOf(maxCommentLength));
        charCountView.setText(strcharCountTemplate);

        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable etd) {
                // This loop scans from the end so that deleting a character never shifts an index
                // it has yet to visit. For "a\nb\n", index 3 is removed first, then index 1,
                // leaving "ab".
                for (int n = etd.length(); n > 0; n--) {
                    if (etd.subSequence(n - 1, n).toString().equals("\n")) {
                        // Editing inside afterTextChanged re-enters every watcher on this field.
                        // The counter watcher below therefore runs again and shows the length
                        // after stripping.
                        etd.replace(n - 1, n, "");
                    }
                }
            }
        });

        // This watcher is registered after the newline stripper. Its onTextChanged may first see
        // text that still holds a newline, but the re-entry from the stripper corrects the count.
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The template is rebuilt on every change because the two replaceFirst calls below
                // consume its placeholders. For example, 12 characters with maxCommentLength 250
                // gives "12/250".
                strcharCountTemplate = "%@/%@";
                strcharCountTemplate = strcharCountTemplate.replaceAll("\\\\n", "\\\n");
                strcharCountTemplate = strcharCountTemplate.replaceFirst("%@", String.valueOf(s.length()));
                strcharCountTemplate = strcharCountTemplate.replaceFirst("%@", String.valueOf(maxCommentLength));
                charCountView.setText(strcharCountTemplate);
                charCountView.invalidate();

                // Text that is only whitespace counts as 0. Otherwise the full length, including
                // surrounding spaces, is kept: "  ok " gives 5 and "   " gives 0.
                if(commentEdit.getText().toString().trim().length() > 0){
                    approvalCommentLength = s.length();
                }else{
                    approvalCommentLength = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The hard cap is this LengthFilter's 250 characters, independent of maxCommentLength,
        // which only feeds the counter's denominator. Setting filters replaces any filters the
        // layout declared.
        commentEdit.setFilters(new InputFilter[]{ClockingRemarkDialog.NO_SPECIAL_CHARS_FILTER, new InputFilter.LengthFilter(250)});

        onlyDiscloseTextView = approveLayout.findViewById(R.id.tv_onlydisclose);
        onlyDiscloseTextView.setText(onlyDisclose);
        onlyDiscloseSwitch = approveLayout.findViewById(R.id.switch_only_disclose);
        // The switch is reset before its listener is attached, so no callback fires here. This is
        // why the tint is refreshed explicitly on the next line.
        onlyDiscloseSwitch.setChecked(false);
        updateSwitchTint("only_disclose");
        // The tint is refreshed on every toggle. The key string names which of the four
        // only-disclose switches to restyle.
        onlyDiscloseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSwitchTint("only_disclose");
            }
        });

        // Each label starts with an HTML entity that Html.fromHtml turns into a symbol, followed
        // by the localized text or the bundled default. The same two strings are reused for all
        // four approve/reject button pairs.
        String ab = "&check; "+ pref_user_credit.getString("approve", getResources().getString(R.string.approve));
        approveButton = approveLayout.findViewById(R.id.btn_approve);
        approveButton.setText(Html.fromHtml(ab));
        String db = "&#10008; "+ pref_user_credit.getString("reject", getResources().getString(R.string.reject));
        rejectButton = approveLayout.findViewById(R.id.btn_reject);
        rejectButton.setText(Html.fromHtml(db));

        approveButton.setEnabled(true);
        approveButton.setAlpha(1f);
        rejectButton.setEnabled(true);
        rejectButton.setAlpha(1f);

        approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                String messageTemplate = "";
                // approveStatus selects the confirmation text and is compared case-insensitively.
                // Any value other than "0", "1", "3" or "4", including "2", leaves the message
                // empty. A null approveStatus throws here.
                if (approveStatus.equalsIgnoreCase("0")) {
                    messageTemplate = approveCodeStatus0;
                } else if (approveStatus.equalsIgnoreCase("1")) {
                    messageTemplate = approveCodeStatus1;
                } else if (approveStatus.equalsIgnoreCase("3")) {
                    messageTemplate = approveCodeStatus3;
                } else if (approveStatus.equalsIgnoreCase("4")) {
                    messageTemplate = approveCodeStatus4;
                }

                // Both buttons are disabled before the dialog opens, so a second tap cannot open
                // another confirmation. Only onCancel2 re-enables them. After onPositive they stay
                // disabled while the submission runs.
                approveButton.setEnabled(false);
                approveButton.setAlpha(0.5f);
                rejectButton.setEnabled(false);
                rejectButton.setAlpha(0.5f);
                dialogHelper.showApprovalDialog(approverAutoNo2,messageTemplate, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        // "1" submits an approval and "2" a rejection. "isUser" marks the personal
                        // approver panel, as opposed to "isSystemRole" below.
                        submitApproval("isUser", "1");
                        dialogHelper.dismiss();
                    }

                    @Override
                    public void onCancel2() {
                        approveButton.setEnabled(true);
                        approveButton.setAlpha(1f);
                        rejectButton.setEnabled(true);
                        rejectButton.setAlpha(1f);
                        dialogHelper.dismiss();
                    }
                });
            }
        });
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                String messageTemplate = "";
                if (approveStatus.equalsIgnoreCase("0")){
                    messageTemplate = rejectCodeStatus0;
                } else if (approveStatus.equalsIgnoreCase("1")){
                    messageTemplate = rejectCodeStatus1;
                } else if (approveStatus.equalsIgnoreCase("3")){
                    messageTemplate = rejectCodeStatus3;
                } else if (approveStatus.equalsIgnoreCase("4")){
                    messageTemplate = rejectCodeStatus4;
                }

                approveButton.setEnabled(false);
                approveButton.setAlpha(0.5f);
                rejectButton.setEnabled(false);
                rejectButton.setAlpha(0.5f);
                dialogHelper.showApprovalDialog(approverAutoNo2,messageTemplate, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        submitApproval("isUser", "2");
                        dialogHelper.dismiss();
                    }

                    @Override
                    public void onCancel2() {
                        approveButton.setEnabled(true);
                        approveButton.setAlpha(1f);
                        rejectButton.setEnabled(true);
                        rejectButton.setAlpha(1f);
                        dialogHelper.dismiss();
                    }
                });
            }
        });

        // The system-role panel loads no photo: its spinner is hidden at once and its photo view
        // is left as the layout defines it. Its "you" label is bound but never given text here.
        approveLayoutSystemRole = view.findViewById(R.id.v_admin_approve_systemrole);
        ImageView approverPhotoViewSystemRole = approveLayoutSystemRole.findViewById(R.id.userphoto);
        approverPhotoProgressSystemRole = approveLayoutSystemRole.findViewById(R.id.userphoto_pb);
        approverPhotoProgressSystemRole.setVisibility(View.GONE);

        youTextViewSystemRole = approveLayoutSystemRole.findViewById(R.id.tv_you);
        commentEditSystemRole = approveLayoutSystemRole.findViewById(R.id.et_comment);
        commentEditSystemRole.setHint(comment);
        charCountSystemRoleView = approveLayoutSystemRole.findViewById(R.id.tv_charactercount_comment);
        strcharCountTemplate = "%@/%@";

        strcharCountTemplate = strcharCountTemplate.replaceAll("\\\\n", "\\\n");
        strcharCountTemplate = strcharCountTemplate.replaceFirst("%@", String.valueOf(commentEditSystemRole.getText().toString().length()));
        strcharCountTemplate = strcharCountTemplate.replaceFirst("%@", String.valueOf(maxCommentLength));
        charCountSystemRoleView.setText(strcharCountTemplate);

        commentEditSystemRole.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable etd) {
                for (int n = etd.length(); n > 0; n--) {
                    if (etd.subSequence(n - 1, n).toString().equals("\n")) {
                        etd.replace(n - 1, n, "");
                    }
                }
            }
        });

        // This is the same counter logic as the approver comment, but the length goes to
        // commentLengthSystemRole.
        commentEditSystemRole.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                strcharCountTemplate = "%@/%@";
                strcharCountTemplate = strcharCountTemplate.replaceAll("\\\\n", "\\\n");
                strcharCountTemplate = strcharCountTemplate.replaceFirst("%@", String.valueOf(s.length()));
                strcharCountTemplate = strcharCountTemplate.replaceFirst("%@", String.valueOf(maxCommentLength));
                charCountSystemRoleView.setText(strcharCountTemplate);
                charCountSystemRoleView.invalidate();

                if(commentEditSystemRole.getText().toString().trim().length() > 0){
                    commentLengthSystemRole = s.length();
                }else{
                    commentLengthSystemRole = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        commentEditSystemRole.setFilters(new InputFilter[]{ClockingRemarkDialog.NO_SPECIAL_CHARS_FILTER, new InputFilter.LengthFilter(250)});

        onlyDiscloseSystemRoleTextView = approveLayoutSystemRole.findViewById(R.id.tv_onlydisclose);
        onlyDiscloseSystemRoleTextView.setText(onlyDisclose);
        onlyDiscloseSystemRoleSwitch = approveLayoutSystemRole.findViewById(R.id.switch_only_disclose);
        onlyDiscloseSystemRoleSwitch.setChecked(false);
        updateSwitchTint("only_disclose_systemrole");
        onlyDiscloseSystemRoleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSwitchTint("only_disclose_systemrole");
            }
        });

        approveButtonSystemRole = approveLayoutSystemRole.findViewById(R.id.btn_approve);
        approveButtonSystemRole.setText(Html.fromHtml(ab));
        rejectButtonSystemRole = approveLayoutSystemRole.findViewById(R.id.btn_reject);
        rejectButtonSystemRole.setText(Html.fromHtml(db));

        approveButtonSystemRole.setEnabled(true);
        approveButtonSystemRole.setAlpha(1f);
        rejectButtonSystemRole.setEnabled(true);
        rejectButtonSystemRole.setAlpha(1f);

        approveButtonSystemRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                String messageTemplate = "";
                if (approveStatus.equalsIgnoreCase("0")) {
                    messageTemplate = approveCodeStatus0;
                } else if (approveStatus.equalsIgnoreCase("1")) {
                    messageTemplate = approveCodeStatus1;
                } else if (approveStatus.equalsIgnoreCase("3")) {
                    messageTemplate = approveCodeStatus3;
                } else if (approveStatus.equalsIgnoreCase("4")) {
                    messageTemplate = approveCodeStatus4;
                }

                approveButtonSystemRole.setEnabled(false);
                approveButtonSystemRole.setAlpha(0.5f);
                rejectButtonSystemRole.setEnabled(false);
                rejectButtonSystemRole.setAlpha(0.5f);
                dialogHelper.showApprovalDialog(approverAutoNo2,messageTemplate, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        // The system-role approval uses the same status-to-message mapping as the
                        // user panel but submits with the "isSystemRole" tag.
                        submitApproval("isSystemRole", "1");
                        dialogHelper.dismiss();
                    }

                    @Override
                    public void onCancel2() {
                        approveButtonSystemRole.setEnabled(true);
                        approveButtonSystemRole.setAlpha(1f);
                        rejectButtonSystemRole.setEnabled(true);
                        rejectButtonSystemRole.setAlpha(1f);
                        dialogHelper.dismiss();
                    }
                });
            }
        });

        rejectButtonSystemRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                String messageTemplate = "";
                if (approveStatus.equalsIgnoreCase("0")){
                    messageTemplate = rejectCodeStatus0;
                } else if (approveStatus.equalsIgnoreCase("1")){
                    messageTemplate = rejectCodeStatus1;
                } else if (approveStatus.equalsIgnoreCase("3")){
                    messageTemplate = rejectCodeStatus3;
                } else if (approveStatus.equalsIgnoreCase("4")){
                    messageTemplate = rejectCodeStatus4;
                }

                approveButtonSystemRole.setEnabled(false);
                approveButtonSystemRole.setAlpha(0.5f);
                rejectButtonSystemRole.setEnabled(false);
                rejectButtonSystemRole.setAlpha(0.5f);
                dialogHelper.showApprovalDialog(approverAutoNo2,messageTemplate, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        submitApproval("isSystemRole", "2");
                        dialogHelper.dismiss();
                    }

                    @Override
                    public void onCancel2() {
                        approveButtonSystemRole.setEnabled(true);
                        approveButtonSystemRole.setAlpha(1f);
                        rejectButtonSystemRole.setEnabled(true);
                        rejectButtonSystemRole.setAlpha(1f);
                        dialogHelper.dismiss();
                    }
                });
            }
        });

        // Tapping a request detail row only hides the keyboard.
        requestDetailsList = view.findViewById(R.id.lv_requestdetails);
        requestDetailsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int i, long l) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(itemView.getWindowToken(), 0);
            }
        });

        // These lists are recreated on every bind, dropping any items from an earlier bind.
        approversListItems = new ArrayList<>();

        attendanceRecordList = (RecyclerView) view.findViewById(R.id.lv_attendanceRecord);
        attendanceRecordItems = new ArrayList<>();

        approversListLayout = view.findViewById(R.id.ll_approverslist);
        cancelApproversListLayout = view.findViewById(R.id.ll_cancellationapproverslist);
        approversDetailsLayout = view.findViewById(R.id.ll_approversdetails);
        cancellationLayout = view.findViewById(R.id.ll_cancellationreason);
        cancelDetailsLayout = view.findViewById(R.id.ll_cancellationapproversdetails);
        cancellationBatchLayout = view.findViewById(R.id.ll_cancellationdetails);

        cancellationRequestTextView = view.findViewById(R.id.tv_cancellationrequest);
        cancellationRequestTextView.setText(cancellationRequest);
        cancellationReasonTextView = view.findViewById(R.id.tv_reason_cancellation);
        cancellationApproverTextView = view.findViewById(R.id.tv_approvers_cancellation);
        cancellationApproverTextView.setText(approvers);
        cancellationDetailsTextView = view.findViewById(R.id.tv_details_cancellation);
        cancellationInvalidTextView = view.findViewById(R.id.tv_cancellation_invalid);
        // The invalid markers get a "- " prefix and the cancelling user's value is wrapped in
        // parentheses. All three start hidden.
        cancellationInvalidTextView.setText("- " + invalid);
        cancellationDetailedInvalidTextView = view.findViewById(R.id.tv_cancellationrequest_invalid);
        cancellationDetailedInvalidTextView.setText("- " + invalid);
        cancellationUserInvalidTextView = view.findViewById(R.id.tv_cancellationrequest_user);
        cancellationUserInvalidTextView.setText("(" + cancelRequestUserValue +")");

        cancellationInvalidTextView.setVisibility(View.GONE);
        cancellationDetailedInvalidTextView.setVisibility(View.GONE);
        cancellationUserInvalidTextView.setVisibility(View.GONE);

        approverApproveCancellationLayout = view.findViewById(R.id.v_admin_approve_cancellation);
        profilePhotoCancellationView = approverApproveCancellationLayout.findViewById(R.id.userphoto);
        userPhotoCancellationProgress = approverApproveCancellationLayout.findViewById(R.id.userphoto_pb);

        // This repeats the earlier photoUrl check for the cancellation approver panel, using the
        // same preference value.
        if (!photoUrl.isEmpty() && !photoUrl.equalsIgnoreCase("null")) {
            if ((Build.VERSION.SDK_INT >= 23)) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // This task also writes into profilePhotoView and userPhotoProgress, not the
                    // cancellation panel's photo and spinner. This is the same behaviour as the
                    // first panel.
                    ImageLoadTask loadTask = new ImageLoadTask();
                    loadTask.execute(photoUrl);

                } else {
                    ImageLoader2 loader = new ImageLoader2(context);
                    loader.displayImageResetDefault(photoUrl, profilePhotoCancellationView, userPhotoCancellationProgress, pref.getString("gender", ""));
                }
            } else {
                ImageLoader2 loader = new ImageLoader2(context);
                loader.displayImageResetDefault(photoUrl,  profilePhotoCancellationView, userPhotoCancellationProgress, pref.getString("gender", ""));
            }
        }else{
            userPhotoCancellationProgress.setVisibility(View.GONE);
            profilePhotoCancellationView.setImageResource(R.drawable.default_nophoto);
        }

        youCancellationView = approverApproveCancellationLayout.findViewById(R.id.tv_you);
        youCancellationView.setText(pref_user_credit.getString("you", context.getResources().getString(R.string.you)));
        cancellationComment = approverApproveCancellationLayout.findViewById(R.id.et_comment);
        cancellationComment.setHint(comment);
        charCountCancellationView = approverApproveCancellationLayout.findViewById(R.id.tv_charactercount_comment);
        strcharCountTemplate = "%@/%@";

        strcharCountTemplate = strcharCountTemplate.replaceAll("\\\\n", "\\\n");
        strcharCountTemplate = strcharCountTemplate.replaceFirst("%@", String.valueOf(cancellationComment.getText().toString().length()));
        strcharCountTemplate = strcharCountTemplate.replaceFirst("%@", String.valueOf(maxCommentLength));
        charCountCancellationView.setText(strcharCountTemplate);

        cancellationComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable etd) {
                for (int n = etd.length(); n > 0; n--) {
                    if (etd.subSequence(n - 1, n).toString().equals("\n")) {
                        etd.replace(n - 1, n, "");
                    }
                }
            }
        });

        // This counter for the cancellation comment stores its trimmed-aware length in
        // cancellationCommentLength.
        cancellationComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                strcharCountTemplate = "%@/%@";
                strcharCountTemplate = strcharCountTemplate.replaceAll("\\\\n", "\\\n");
                strcharCountTemplate = strcharCountTemplate.replaceFirst("%@", String.valueOf(s.length()));
                strcharCountTemplate = strcharCountTemplate.replaceFirst("%@", String.valueOf(maxCommentLength));
                charCountCancellationView.setText(strcharCountTemplate);
                charCountCancellationView.invalidate();

                if(cancellationComment.getText().toString().trim().length() > 0){
                    cancellationCommentLength = s.length();
                }else{
                    cancellationCommentLength = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        cancellationComment.setFilters(new InputFilter[]{ClockingRemarkDialog.NO_SPECIAL_CHARS_FILTER, new InputFilter.LengthFilter(250)});

        onlyDiscloseCancellationTextView = approverApproveCancellationLayout.findViewById(R.id.tv_onlydisclose);
        onlyDiscloseCancellationTextView.setText(onlyDisclose);
        onlyDiscloseCancellationSwitch = approverApproveCancellationLayout.findViewById(R.id.switch_only_disclose);
        onlyDiscloseCancellationSwitch.setChecked(false);
        updateSwitchTint("only_disclose_cancellation");
        onlyDiscloseCancellationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSwitchTint("only_disclose_cancellation");
            }
        });

        actionButton = approverApproveCancellationLayout.findViewById(R.id.btn_approve);
        actionButton.setText(Html.fromHtml(ab));
        cancelButton = approverApproveCancellationLayout.findViewById(R.id.btn_reject);
        cancelButton.setText(Html.fromHtml(db));

        actionButton.setEnabled(true);
        actionButton.setAlpha(1f);
        cancelButton.setEnabled(true);
        cancelButton.setAlpha(1f);

        // Cancellation decisions go through submitCancellationApproval rather than submitApproval.
        // The codes still mean "1" approve and "2" reject.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                String messageTemplate = "";
                if (approveStatus.equalsIgnoreCase("0")) {
                    messageTemplate = approveCodeStatus0;
                } else if (approveStatus.equalsIgnoreCase("1")) {
                    messageTemplate = approveCodeStatus1;
                } else if (approveStatus.equalsIgnoreCase("3")) {
                    messageTemplate = approveCodeStatus3;
                } else if (approveStatus.equalsIgnoreCase("4")) {
                    messageTemplate = approveCodeStatus4;
                }

                actionButton.setEnabled(false);
                actionButton.setAlpha(0.5f);
                cancelButton.setEnabled(false);
                cancelButton.setAlpha(0.5f);
                dialogHelper.showApprovalDialog(approverAutoNo2,messageTemplate, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        // Approving a cancellation request as the user-level approver.
                        submitCancellationApproval("isUser", "1");
                        dialogHelper.dismiss();
                    }

                    @Override
                    public void onCancel2() {
                        actionButton.setEnabled(true);
                        actionButton.setAlpha(1f);
                        cancelButton.setEnabled(true);
                        cancelButton.setAlpha(1f);
                        dialogHelper.dismiss();
                    }
                });
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                String messageTemplate = "";
                if (approveStatus.equalsIgnoreCase("0")){
                    messageTemplate = rejectCodeStatus0;
                } else if (approveStatus.equalsIgnoreCase("1")){
                    messageTemplate = rejectCodeStatus1;
                } else if (approveStatus.equalsIgnoreCase("3")){
                    messageTemplate = rejectCodeStatus3;
                } else if (approveStatus.equalsIgnoreCase("4")){
                    messageTemplate = rejectCodeStatus4;
                }

                actionButton.setEnabled(false);
                actionButton.setAlpha(0.5f);
                cancelButton.setEnabled(false);
                cancelButton.setAlpha(0.5f);
                dialogHelper.showApprovalDialog(approverAutoNo2,messageTemplate, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        // Rejecting a cancellation request as the user-level approver.
                        submitCancellationApproval("isUser", "2");
                        dialogHelper.dismiss();
                    }

                    @Override
                    public void onCancel2() {
                        actionButton.setEnabled(true);
                        actionButton.setAlpha(1f);
                        cancelButton.setEnabled(true);
                        cancelButton.setAlpha(1f);
                        dialogHelper.dismiss();
                    }
                });
            }
        });

        // Like the other system-role panel, this one hides its photo spinner and loads no photo.
        approverApproveCancellationSystemRoleLayout = view.findViewById(R.id.v_admin_approve_cancellation_systemrole);
        ImageView profilePhotoCancellationSystemRoleView = approverApproveCancellationSystemRoleLayout.findViewById(R.id.userphoto);
        userPhotoCancellationSystemRoleProgress = approverApproveCancellationSystemRoleLayout.findViewById(R.id.userphoto_pb);
        userPhotoCancellationSystemRoleProgress.setVisibility(View.GONE);

        tvYouCancellationSystemRole = approverApproveCancellationSystemRoleLayout.findViewById(R.id.tv_you);
        cancellationSystemRoleComment = approverApproveCancellationSystemRoleLayout.findViewById(R.id.et_comment);
        cancellationSystemRoleComment.setHint(comment);
        charCountCancelSystemRoleView = approverApproveCancellationSystemRoleLayout.findViewById(R.id.tv_charactercount_comment);
        strcharCountTemplate = "%@/%@";

        strcharCountTemplate = strcharCountTemplate.replaceAll("\\\\n", "\\\n");
        strcharCountTemplate = strcharCountTemplate.replaceFirst("%@", String.valueOf(cancellationSystemRoleComment.getText().toString().length()));
        strcharCountTemplate = strcharCountTemplate.replaceFirst("%@", String.valueOf(maxCommentLength));
        charCountCancelSystemRoleView.setText(strcharCountTemplate);

        cancellationSystemRoleComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable etd) {
                for (int n = etd.length(); n > 0; n--) {
                    if (etd.subSequence(n - 1, n).toString().equals("\n")) {
                        etd.replace(n - 1, n, "");
                    }
                }
            }
        });

        cancellationSystemRoleComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                strcharCountTemplate = "%@/%@";
                strcharCountTemplate = strcharCountTemplate.replaceAll("\\\\n", "\\\n");
                strcharCountTemplate = strcharCountTemplate.replaceFirst("%@", String.valueOf(s.length()));
                strcharCountTemplate = strcharCountTemplate.replaceFirst("%@", String.valueOf(maxCommentLength));
                charCountCancelSystemRoleView.setText(strcharCountTemplate);
                charCountCancelSystemRoleView.invalidate();

                if(cancellationSystemRoleComment.getText().toString().trim().length() > 0){
                    commentLengthCancelSystemRole = s.length();
                }else{
                    commentLengthCancelSystemRole = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        cancellationSystemRoleComment.setFilters(new InputFilter[]{ClockingRemarkDialog.NO_SPECIAL_CHARS_FILTER, new InputFilter.LengthFilter(250)});

        onlyDiscloseCancelSystemRoleTextView = approverApproveCancellationSystemRoleLayout.findViewById(R.id.tv_onlydisclose);
        onlyDiscloseCancelSystemRoleTextView.setText(onlyDisclose);
        onlyDiscloseCancelSystemRoleSwitch = approverApproveCancellationSystemRoleLayout.findViewById(R.id.switch_only_disclose);
        onlyDiscloseCancelSystemRoleSwitch.setChecked(false);
        updateSwitchTint("only_disclose_cancellation_systemrole");
        onlyDiscloseCancelSystemRoleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSwitchTint("only_disclose_cancellation_systemrole");
            }
        });

        approveButtonCancelSystemRole = approverApproveCancellationSystemRoleLayout.findViewById(R.id.btn_approve);
        approveButtonCancelSystemRole.setText(Html.fromHtml(ab));
        cancelButtonCancelSystemRole = approverApproveCancellationSystemRoleLayout.findViewById(R.id.btn_reject);
        cancelButtonCancelSystemRole.setText(Html.fromHtml(db));

        approveButtonCancelSystemRole.setEnabled(true);
        approveButtonCancelSystemRole.setAlpha(1f);
        cancelButtonCancelSystemRole.setEnabled(true);
        cancelButtonCancelSystemRole.setAlpha(1f);

        approveButtonCancelSystemRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                String messageTemplate = "";
                if (approveStatus.equalsIgnoreCase("0")) {
                    messageTemplate = approveCodeStatus0;
                } else if (approveStatus.equalsIgnoreCase("1")) {
                    messageTemplate = approveCodeStatus1;
                } else if (approveStatus.equalsIgnoreCase("3")) {
                    messageTemplate = approveCodeStatus3;
                } else if (approveStatus.equalsIgnoreCase("4")) {
                    messageTemplate = approveCodeStatus4;
                }

                approveButtonCancelSystemRole.setEnabled(false);
                approveButtonCancelSystemRole.setAlpha(0.5f);
                cancelButtonCancelSystemRole.setEnabled(false);
                cancelButtonCancelSystemRole.setAlpha(0.5f);
                dialogHelper.showApprovalDialog(approverAutoNo2,messageTemplate, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        // The system-role cancellation decision uses the same "1"/"2" codes with
                        // the "isSystemRole" tag.
                        submitCancellationApproval("isSystemRole", "1");
                        dialogHelper.dismiss();
                    }

                    @Override
                    public void onCancel2() {
                        approveButtonCancelSystemRole.setEnabled(true);
                        approveButtonCancelSystemRole.setAlpha(1f);
                        cancelButtonCancelSystemRole.setEnabled(true);
                        cancelButtonCancelSystemRole.setAlpha(1f);
                        dialogHelper.dismiss();
                    }
                });
            }
        });

        cancelButtonCancelSystemRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                String messageTemplate = "";
                if (approveStatus.equalsIgnoreCase("0")){
                    messageTemplate = rejectCodeStatus0;
                } else if (approveStatus.equalsIgnoreCase("1")){
                    messageTemplate = rejectCodeStatus1;
                } else if (approveStatus.equalsIgnoreCase("3")){
                    messageTemplate = rejectCodeStatus3;
                } else if (approveStatus.equalsIgnoreCase("4")){
                    messageTemplate = rejectCodeStatus4;
                }

                approveButtonCancelSystemRole.setEnabled(false);
                approveButtonCancelSystemRole.setAlpha(0.5f);
                cancelButtonCancelSystemRole.setEnabled(false);
                cancelButtonCancelSystemRole.setAlpha(0.5f);
                dialogHelper.showApprovalDialog(approverAutoNo2,messageTemplate, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        submitCancellationApproval("isSystemRole", "2");
                        dialogHelper.dismiss();
                    }

                    @Override
                    public void onCancel2() {
                        approveButtonCancelSystemRole.setEnabled(true);
                        approveButtonCancelSystemRole.setAlpha(1f);
                        cancelButtonCancelSystemRole.setEnabled(true);
                        cancelButtonCancelSystemRole.setAlpha(1f);
                        dialogHelper.dismiss();
                    }
                });
            }
        });

        // The cancellation approvers list also starts empty on each bind.
        cancelApproversListItemsTT = new ArrayList<>();

        // Integer.parseInt throws NumberFormatException when statusCode is null or not a plain
        // integer. A code outside 0 to 6 matches no branch, so all seven status layouts keep the
        // visibility they already had.
        if(Integer.parseInt(statusCode) == 0){
            newLayout.setVisibility(View.VISIBLE);
            inProgressLayout.setVisibility(View.GONE);
            rejectedLayout.setVisibility(View.GONE);
            approvedLayout.setVisibility(View.GONE);
            expiredLayout.setVisibility(View.GONE);
            withdrawLayout.setVisibility(View.GONE);
            invalidLayout.setVisibility(View.GONE);
        }else if (Integer.parseInt(statusCode) == 1){
            inProgressLayout.setVisibility(View.VISIBLE);
            newLayout.setVisibility(View.GONE);
            rejectedLayout.setVisibility(View.GONE);
            approvedLayout.setVisibility(View.GONE);
            expiredLayout.setVisibility(View.GONE);
            withdrawLayout.setVisibility(View.GONE);
            invalidLayout.setVisibility(View.GONE);
        }else if (Integer.parseInt(statusCode) == 2){
            rejectedLayout.setVisibility(View.VISIBLE);
            newLayout.setVisibility(View.GONE);
            inProgressLayout.setVisibility(View.GONE);
            approvedLayout.setVisibility(View.GONE);
            expiredLayout.setVisibility(View.GONE);
            withdrawLayout.setVisibility(View.GONE);
            invalidLayout.setVisibility(View.GONE);
        }else if (Integer.parseInt(statusCode) == 3){
            approvedLayout.setVisibility(View.VISIBLE);
            newLayout.setVisibility(View.GONE);
            inProgressLayout.setVisibility(View.GONE);
            rejectedLayout.setVisibility(View.GONE);
            expiredLayout.setVisibility(View.GONE);
            withdrawLayout.setVisibility(View.GONE);
            invalidLayout.setVisibility(View.GONE);
        }else if (Integer.parseInt(statusCode) == 4){
            expiredLayout.setVisibility(View.VISIBLE);
            newLayout.setVisibility(View.GONE);
            inProgressLayout.setVisibility(View.GONE);
            rejectedLayout.setVisibility(View.GONE);
            approvedLayout.setVisibility(View.GONE);
            withdrawLayout.setVisibility(View.GONE);
            invalidLayout.setVisibility(View.GONE);
        }else if (Integer.parseInt(statusCode) == 5){
            withdrawLayout.setVisibility(View.VISIBLE);
            newLayout.setVisibility(View.GONE);
            inProgressLayout.setVisibility(View.GONE);
            rejectedLayout.setVisibility(View.GONE);
            approvedLayout.setVisibility(View.GONE);
            expiredLayout.setVisibility(View.GONE);
            invalidLayout.setVisibility(View.GONE);
        }else if (Integer.parseInt(statusCode) == 6){
            invalidLayout.setVisibility(View.VISIBLE);
            newLayout.setVisibility(View.GONE);
            inProgressLayout.setVisibility(View.GONE);
            rejectedLayout.setVisibility(View.GONE);
            approvedLayout.setVisibility(View.GONE);
            expiredLayout.setVisibility(View.GONE);
            withdrawLayout.setVisibility(View.GONE);
        }

        // The pending-cancellation and cancellation layouts are never set in this method, so their
        // visibility here is whatever they already had. Resubmit shows only when none of the
        // listed layouts is visible, which for the codes above means 1 (in progress), 2 (rejected)
        // or 3 (approved).
        if(newLayout.getVisibility() == View.VISIBLE || withdrawLayout.getVisibility() == View.VISIBLE ||
                pendingCancellationLayout.getVisibility() == View.VISIBLE || cancellationStatusLayout.getVisibility() == View.VISIBLE
                || expiredLayout.getVisibility() == View.VISIBLE || invalidLayout.getVisibility() == View.VISIBLE){
            resubmitLayout.setVisibility(View.GONE);
        }else{
            resubmitLayout.setVisibility(View.VISIBLE);
        }

        outOfAreaLayout = view.findViewById(R.id.ll_outofarearequest);

        //Clocking Photo
        clockingPhotoLayout = view.findViewById(R.id.ll_clockingphoto);

        //Travel request
        travelMapLayout = view.findViewById(R.id.ll_travel_request);

        travelDateLabel = view.findViewById(R.id.tv_travel_date);
        travelFromLabel = view.findViewById(R.id.tv_travel_from);
        travelToLabel = view.findViewById(R.id.tv_travel_to);
        travelReasonLabel = view.findViewById(R.id.tv_travel_remark);

        travelDateValue = view.findViewById(R.id.tv_travel_date_value);
        travelFromValue = view.findViewById(R.id.tv_travel_from_value);
        travelToValue = view.findViewById(R.id.tv_travel_to_value);
        travelReasonValue = view.findViewById(R.id.tv_travel_remark_value);

        // The scroll view is final so that the map's touch listener can capture it.
        final ScrollView scrollView = view.findViewById(R.id.scr_request_details);
        // The Arabic layout hosts the travel map under a different id. The lookup returns null
        // when the inflated layout lacks that fragment, hence the check below.
        if (arabicLayout)
            travelMapFragment = (TTSupportMapFragment) getChildFragmentManager().findFragmentById(R.id.travel_map_details_ar);
        else
            travelMapFragment = (TTSupportMapFragment) getChildFragmentManager().findFragmentById(R.id.travel_map_details);

        if (travelMapFragment != null) {
            travelMapFragment.setListener(new TTSupportMapFragment.TouchListener() {
                @Override
                public void onOverlayTouch() {
                    // While the map overlay is touched, the scroll view stops intercepting the
                    // gesture so that drags pan the map instead of scrolling the page.
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
            });

            // onMapReady on this fragment receives the travel map once it is ready.
            travelMapFragment.setMapReadyCallback(this);

        }

        // The clocking map is also chosen by layout direction. It is cast to SupportMapFragment
        // and not null-checked here.
        if (arabicLayout)
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_ar);
        else
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

        // These views are only bound here. Out-of-area and clocking values are filled in
        // elsewhere.
        locationView = view.findViewById(R.id.tv_location);
        clockingTimeView = view.findViewById(R.id.tv_clockingtime);
        ooaReasonView = view.findViewById(R.id.tv_ooacreason);
        workingLocationView = view.findViewById(R.id.tv_working_location);
        ooaCompanyView = view.findViewById(R.id.tv_ooacompany);
        ooaCustomerView = view.findViewById(R.id.tv_ooacustomer);
        companyIcon = view.findViewById(R.id.iv_ooacompany);
        // Both out-of-area icons start dimmed at half opacity.
        companyIcon.setAlpha(0.5f);
        customerIcon = view.findViewById(R.id.iv_ooacustomer);
        customerIcon.setAlpha(0.5f);

        ooaCompanyLayout = view.findViewById(R.id.ll_ooacompany);
        ooaCustomerLayout = view.findViewById(R.id.ll_ooacustomer);
    }
}
