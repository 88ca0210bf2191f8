/*
 * Builds the memo compose screen and sends the memo: a receiver picker, a subject and a message
 * with live character counters, and up to five file attachments. Submitting locks the inputs and
 * uploads the attached files to S3 one after another, because each completed upload seen by
 * UploadListener starts the next. After the last upload it calls sendMemo, which posts the stored
 * object names, the original names and the text to the memo endpoint. Attachment state lives in
 * the packed attachmentPaths array and its five slot views, and the pick and delete handlers keep
 * these in step. Several fields are static and outlive an instance, so onCreateView and
 * initServices reset them and onDestroyView drops the static view references. initServices must
 * run before loadStrings, and loadStrings before the layout is inflated, since each needs what the
 * previous one sets.
 */
package com.pelvedor.timetecandroid.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.UserlistActivity;
import com.pelvedor.timetecandroid.general.AttachmentPicker;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.DialogHelper;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.StaffItem;
import com.google.android.material.snackbar.Snackbar;
import com.wang.avi.AVLoadingIndicatorView;

import common.HtmlTextFormatter;
import app.storage.S3Provider;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AttachmentPicker.FileSelectionListener so the picker created in initServices can hand
 * chosen file paths back through onFileSelected.
 */
public class MemoFragment extends Fragment implements AttachmentPicker.FileSelectionListener {
    private View rootView;
    /**
     * Public and static, so code outside this instance can set the receiver text.
     * updateSubmitState treats the memo as ready only when this text differs from receiverLabel.
     * It is set to null in onDestroyView when it still belongs to this instance.
     */
    public static TextView receiverView;
    /**
     * Static because the static updateSubmitState enables and disables it. It is null before
     * setupViews runs and after onDestroyView clears it.
     */
    private static Button submitButton;
    private EditText subjectInput;
    private EditText messageInput;
    /**
     * Supplies md5Hex, which uploadFile uses to build the stored object name of each attachment.
     */
    private ClockingHelper hashHelper;

    /**
     * Placeholder text for the receiver row. While receiverView still shows it (ignoring case), no
     * receiver counts as chosen and submit stays disabled.
     */
    private static String receiverLabel;
    private String subjectHint;
    private String messageHint;
    private String submitLabel;

    private String timeoutTitle;
    private String timeoutMessage;
    private String successTitle;
    private String memoSentMessage;
    private String permissionNeverAskMsg;
    private String turnOnLabel;
    private String permissionDeniedMsg;

    /**
     * Permission most recently requested by checkPermissions. The askagain and undo actions of the
     * denial dialog request this same permission again.
     */
    private String permissionName;
    private String permissionNotGrantedMsg;
    private String confirmLabel;
    private String detailsLabel;
    private String undoLabel;

    private DialogHelper dialog;
    private ServerConnector apiClient;

    private SharedPreferences appPrefs;
    private SharedPreferences languagePrefs;
    /**
     * Comma-separated receiver ids sent as UserList. sendMemo appends the sender's companyuserid
     * when it is not already present.
     */
    public static String userList = "";
    /**
     * Selection state held in static fields so it survives between instances. onCreateView
     * replaces each of these with a fresh value, so a new compose screen starts without the
     * previous selection.
     */
    public static List<String> selectedUserIds = new ArrayList<>();
    public static ArrayList<StaffItem> selectedMemos = new ArrayList<StaffItem>();
    public static ArrayList<StaffItem> pendingMemos = new ArrayList<StaffItem>();
    public static String lastSelection;

    public static boolean resetFlag = false;
    public static int listIndex = 0;
    public static ArrayList<String> sentUserNames = new ArrayList<String>();
    private String charCountFormat;
    private LinearLayout receiverLayout;

    /**
     * Obtained again from S3Provider on every submit, using the application context.
     */
    private TransferUtility transferUtility;
    private int currentUploadId;
    /**
     * Upload transfers known to transferUtility at submit time. uploadFile adds the observer of
     * each new upload to this list.
     */
    private List<TransferObserver> uploadObservers;

    private LinearLayout attachmentLayout1, attachmentLayout2, attachmentLayout3, attachmentLayout4, attachmentLayout5;
    private TextView attachmentName1, attachmentName2, attachmentName3, attachmentName4, attachmentName5;
    private ImageView attachmentIcon1, attachmentIcon2, attachmentIcon3, attachmentIcon4, attachmentIcon5;
    private ImageView attachmentDelete1, attachmentDelete2, attachmentDelete3, attachmentDelete4, attachmentDelete5;
    /**
     * Local paths of up to five attachments, one per visible slot, with an empty string marking a
     * free slot. Adds write at index attachmentCount, and the delete handlers shift later entries
     * forward, so the filled entries stay packed at the front.
     */
    private String[] attachmentPaths = new String[5];
    /**
     * Index of the next free entry in attachmentPaths, which also equals the number of filled
     * entries. It goes up by one on each add and down by one on each delete.
     */
    private int attachmentCount = 0;
    /**
     * Permission states recorded by the last checkPermissions. The negative action of
     * showPermissionDialog reads storagePermission to choose between a snackbar and opening the
     * chooser.
     */
    private int storagePermission;
    private int cameraPermission;

    /**
     * Created with this fragment as its listener. It builds the chooser and document intents, and
     * receives the chooser result in onActivityResult.
     */
    private AttachmentPicker permissionHelper;
    private String currentFileName = null;
    /**
     * Comma-separated stored object names of the uploaded files, in upload order. Sent as FilePath
     * and reset at the start of each submit.
     */
    private String uploadedFilePaths = "";
    /**
     * Comma-separated, URL-encoded original file names, in the same order as uploadedFilePaths, so
     * the n-th entries of the two lists describe the same file.
     */
    private String uploadedFileNames = "";
    /**
     * Total size of the current attachments in megabytes. Compared against the 10 MB limit each
     * time another file is added.
     */
    private double attachmentSizeMb = 0.0;
    /**
     * Static lengths of the subject and message, held at 0 while the trimmed text is empty.
     * updateSubmitState reads these two lengths.
     */
    private static int subjectLength;
    private static int messageLength;
    /**
     * Number of uploads finished in the current submit. Because the paths are packed, it is also
     * the index of the next path to upload.
     */
    private int  uploadedCount = 0;
    /**
     * Set when the last upload of a submit finishes, which triggers sendMemo. sendMemo clears it
     * again.
     */
    private Boolean uploadDone = false;
    /**
     * Number of non-empty attachment slots, counted when submit is pressed. The upload chain stops
     * once uploadedCount reaches this number.
     */
    private int attachmentTotal = 0;
    /**
     * Once true, further upload-completion callbacks are ignored. It is set after the last upload
     * and by restoreSubmitInputs, so a failed or aborted submit does not go on to send.
     */
    private Boolean allDone = false;
    private AVLoadingIndicatorView loadingIndicator;
    private TextView subjectCounter;
    private TextView messageCounter;
    /**
     * Sequence number mixed into each file-name hash during one submit. It starts at 1 on each
     * submit.
     */
    private int fileCounter = 1;
    /**
     * True for the language codes ar and fa. It selects the mirrored layout and swaps left and
     * right gravity on the inputs and counters.
     */
    private boolean isRtl = false;
    /**
     * Length caps read from preferences. They are applied as input filters and shown as the limit
     * in the character counters.
     */
    private int maxSubjectLength;
    private int maxMessageLength;

    private Context context;

    /**
     * Cleared after a successful send. isClicked is also written to preferences under
     * isclickedmemo.
     */
    public boolean isSent;
    private Snackbar snackbar;
    public boolean isClicked;
    private String username;
    private String md5Password;

    /**
     * Shared SecureRandom that supplies the random part of each uploaded file name.
     */
    private static final SecureRandom fileNameRandom = new SecureRandom();

    /**
     * Returns 32 lowercase hex characters built from 16 random bytes. Masking with 0xff turns each
     * signed byte into a value from 0 to 255, so each byte prints as exactly two digits; for
     * example, byte -1 becomes 255 and then ff.
     */
    private static String randomToken() {
        byte[] bytes = new byte[16];
        fileNameRandom.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Uploads one local file to S3 under a generated name and records both the generated and the
     * original name for sendMemo. Completion is reported to an UploadListener, which chains the
     * next upload or the send. A null path does nothing.
     */
    private void uploadFile(String currentFilePath) {
        if (currentFilePath != null) {
            // Original name is the text after the last slash, e.g. /storage/docs/plan.pdf gives
            // plan.pdf. Without a slash, the whole path is used.
            String currentFileName = currentFilePath.substring(currentFilePath.lastIndexOf('/') + 1, currentFilePath.length());

            String currentFileNameForLog = currentFilePath+" | "+currentFileName;

            File fileToUpload = new File(currentFilePath);

            try {
                // Parses the stored server time with the first pattern and rewrites it as a
                // compact digit string for the hash input. A stored value that does not parse ends
                // in the ParseException handler below, before anything is recorded or uploaded.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddkkmmss");
                // companyid and companyuserid come from appPrefs and also prefix the stored name,
                // so the object name shows which company and user it belongs to.
                String ftc = appPrefs.getString("companyid", "");
                String dtl = appPrefs.getString("currentserverdatetime", "");
                String companyUserid = appPrefs.getString("companyuserid", "");
                String shortUserId = appPrefs.getString("userid", "");

                Date date = sdf.parse(dtl);

                String timestampString = sdf2.format(date);

                // Extension includes the dot, e.g. .pdf, and is empty when the path has no dot. It
                // is kept after the hash so the stored object keeps the file's type suffix.
                int extIndex = currentFilePath.lastIndexOf(".");
                String fileExtension = extIndex >= 0 ? currentFilePath.substring(extIndex) : "";

                // Hash input combines company, user, server time, the per-submit counter and a
                // fresh random token, so two files sent in the same second still get different
                // names. The stored name is companyid, companyuserid and the md5 hex joined by
                // hyphens, followed by the extension.
                String hashString = ftc + "-" + companyUserid + "-" + timestampString + "-" + fileCounter + "-" + randomToken();
                String hashedFileName = ftc + "-" + companyUserid + "-" + hashHelper.md5Hex(hashString) + fileExtension;

                // Advanced only after the name is built, so the n-th file of a submit hashes with
                // n.
                fileCounter++;

                // Names are joined with commas in upload order, which is the same order used for
                // uploadedFileNames below.
                if (uploadedFilePaths.equalsIgnoreCase("")) {
                    uploadedFilePaths = hashedFileName;
                } else {
                    uploadedFilePaths += "," + hashedFileName;
                }

                try {
                    // Original names are URL-encoded before joining, so a comma inside a name
                    // appears as %2C and cannot be mistaken for the separator.
                    if (uploadedFileNames.equalsIgnoreCase("")) {
                        uploadedFileNames = URLEncoder.encode(currentFileName, "UTF-8");
                    } else {
                        uploadedFileNames += "," + URLEncoder.encode(currentFileName, "UTF-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.getLocalizedMessage();
                }

                final String url = "http://s3.amazonaws.com/assets-bucket.example/memo/"
                        + hashedFileName;

                // CloudServer preference picks the bucket: one particular host name uploads to one
                // bucket, and every other value uploads to the other. In both cases the key is
                // memo/ plus the hashed name, and the object is given a public-read ACL.
                if (appPrefs.getString("CloudServer", "").equalsIgnoreCase("test-server.example")){
                    TransferObserver observer = transferUtility.upload(
                            "assets-bucket.example",
                            "memo/" + hashedFileName,
                            fileToUpload,
                            CannedAccessControlList.PublicRead
                    );
                    // Observer is kept in uploadObservers and given an UploadListener, whose
                    // onProgressChanged drives the rest of the submit.
                    uploadObservers.add(observer);
                    observer.setTransferListener(new UploadListener());
                }else {
                    TransferObserver observer = transferUtility.upload(
                            "uploads-bucket.example",
                            "memo/" + hashedFileName,
                            fileToUpload,
                            CannedAccessControlList.PublicRead
                    );
                    uploadObservers.add(observer);
                    observer.setTransferListener(new UploadListener());
                }
            } catch (ParseException e) {
                e.getMessage();
                // If the server time cannot be parsed, no upload starts. restoreSubmitInputs then
                // unlocks the form and sets allDone, ending this submit.
                restoreSubmitInputs();
            }


        }
    }

    /**
     * Receives transfer callbacks for an upload. A progress report with all bytes sent is treated
     * as completion and moves the submit on to the next file or to sendMemo.
     */
    private class UploadListener implements TransferListener {

        @Override
        public void onStateChanged(int id, TransferState state) {
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            String progressForLog = id+" | "+String.valueOf(bytesCurrent)+" | "+bytesTotal+" | "+uploadedCount+" | "+attachmentTotal;

            // Example with attachmentTotal 2: the first file completing makes uploadedCount 1,
            // which is less than 2, so attachmentPaths[1] is uploaded. The second completing makes
            // it 2, which sets uploadDone and allDone and calls sendMemo.
            if (bytesCurrent == bytesTotal) {
                // allDone keeps a repeated full-progress report, or one arriving after an error,
                // from starting another send.
                if (!allDone) {
                    uploadedCount++;
                    if (uploadedCount<attachmentTotal){
                        // Now that we're done with this one, lets upload the next one in the array
                        uploadFile(attachmentPaths[uploadedCount]);
                    } else {
                        uploadDone = true;
                        allDone = true;
                    }
                    if (uploadDone)
                        sendMemo();
                }
            }
        }

        @Override
        public void onError(int id, Exception ex) {
            String errorMsg = "Error during upload: " + id;
            // Any upload error abandons the submit. restoreSubmitInputs sets allDone and
            // re-enables the form, and sendMemo is not called from here.
            restoreSubmitInputs();
        }
    }

    /**
     * Reads the credentials and language from appPrefs and each label from languagePrefs, falling
     * back to the bundled resource string when a key is missing. Requires initServices to have set
     * both preference objects first.
     */
    private void loadStrings() {
        username = appPrefs.getString("username", "");
        md5Password = appPrefs.getString("password", "");

        // Arabic and Persian codes switch on right-to-left handling. Any other value, including
        // the default en, leaves it off.
        String currLang = appPrefs.getString("language", "en");
        if (currLang.equalsIgnoreCase("ar") || currLang.equalsIgnoreCase("fa")) {
            isRtl = true;
        } else {
            isRtl = false;
        }

        timeoutTitle = languagePrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));
        timeoutMessage = languagePrefs.getString("msgtimeout", getResources().getString(R.string.msgtimeout));
        successTitle = languagePrefs.getString("success", getResources().getString(R.string.success));
        memoSentMessage = languagePrefs.getString("memosent", getResources().getString(R.string.memosent));
        languagePrefs.getString("all", getResources().getString(R.string.all));

        receiverLabel = languagePrefs.getString("receiver", getResources().getString(R.string.receiver));
        subjectHint = languagePrefs.getString("subject", getResources().getString(R.string.subject));
        messageHint = languagePrefs.getString("message", getResources().getString(R.string.message));
        languagePrefs.getString("and", getResources().getString(R.string.and));
        languagePrefs.getString("others", getResources().getString(R.string.others));
        languagePrefs.getString("personcount", getResources().getString(R.string.personcount));
        languagePrefs.getString("select", getResources().getString(R.string.btn_select));
        submitLabel = languagePrefs.getString("submit", getResources().getString(R.string.submit));
        languagePrefs.getString("clear", getResources().getString(R.string.clear));
        languagePrefs.getString("selectall", getResources().getString(R.string.selectall));
        languagePrefs.getString("choosefiletoupload", getResources().getString(R.string.choosefiletoupload));

        permissionDeniedMsg = languagePrefs.getString("permission_denied", getResources().getString(R.string.permission_denied));
        permissionNotGrantedMsg = languagePrefs.getString("permission_notgranted", getResources().getString(R.string.permission_notgranted));
        languagePrefs.getString("permission_granted", getResources().getString(R.string.permission_granted));
        permissionNeverAskMsg = languagePrefs.getString("permission_neveraskagain_attachment", getResources().getString(R.string.permission_neveraskagain_attachment));
        // Turns each literal backslash-n pair in the stored text into a real line break. The regex
        // matches the two characters, and the replacement escapes a newline character.
        permissionNeverAskMsg = permissionNeverAskMsg.replaceAll("\\\\n", "\\\n");
        languagePrefs.getString("permission_askagain_attachment", getResources().getString(R.string.permission_askagain_attachment));
        languagePrefs.getString("permission_grant", getResources().getString(R.string.permission_grant));
        turnOnLabel = languagePrefs.getString("permission_turnon", getResources().getString(R.string.permission_turnon));
        confirmLabel = languagePrefs.getString("permission_confirm", getResources().getString(R.string.permission_confirm));
        detailsLabel = languagePrefs.getString("details", getResources().getString(R.string.permission_details));
        undoLabel = languagePrefs.getString("undo", getResources().getString(R.string.permission_undo));
    }

    /**
     * Looks up the views of the freshly inflated layout and wires their listeners. It runs once
     * per onCreateView, after loadStrings, because the labels, the maximum lengths and isRtl must
     * already be set.
     */
    private void setupViews(View root) {
        loadingIndicator = (AVLoadingIndicatorView) root.findViewById(R.id.avi);

        receiverView = (TextView) root.findViewById(R.id.tv_memo_receiver);
        // Receiver label may contain HTML markup, so it is rendered as HTML rather than shown as
        // raw text.
        receiverView.setText(Html.fromHtml(receiverLabel));

        LinearLayout contentLayout;

        receiverLayout = (LinearLayout) root.findViewById(R.id.ll_receiver);
        if (this.isRtl) {
            receiverLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            receiverLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        // Tapping the receiver row opens UserlistActivity in its multiselectuser mode, with the
        // transition animation turned off.
        receiverLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent userListIntent = new Intent(context, UserlistActivity.class);
                userListIntent.putExtra("parent", "multiselectuser");
                startActivity(userListIntent);
                getActivity().overridePendingTransition(0, 0);
            }
        });

        contentLayout= (LinearLayout) root.findViewById(R.id.ll_memo_content);

        submitButton = (Button) root.findViewById(R.id.btn_memo_submit);
        submitButton.setText(submitLabel);
        // Runs the whole submit. It first locks every input so the memo cannot change during
        // uploads, then resets the per-submit upload state, and finally starts the upload chain,
        // or sends at once when there are no attachments.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SubContentActivity.sendButton.setEnabled(false);

                receiverLayout.setEnabled(false);

                subjectInput.setEnabled(false);

                messageInput.setEnabled(false);

                attachmentDelete1.setEnabled(false);
                attachmentDelete2.setEnabled(false);
                attachmentDelete3.setEnabled(false);
                attachmentDelete4.setEnabled(false);
                attachmentDelete5.setEnabled(false);

                    // Cleared here so a new submit after a failed one does not carry names over
                    // from the earlier attempt.
                    uploadedFilePaths = "";
                    uploadedFileNames = "";
                    fileCounter = 1;
                    transferUtility = S3Provider.getTransferUtility(context);

                    currentUploadId = -1;
                    // Upload transfers from before that are still running get a fresh
                    // UploadListener, so their completion also feeds this fragment's counters.
                    // Completed, failed and cancelled transfers are left alone.
                    uploadObservers = transferUtility.getTransfersWithType(TransferType.UPLOAD);

                    for (TransferObserver o : uploadObservers) {

                        if (!TransferState.COMPLETED.equals(o.getState())) {
                            if (!TransferState.FAILED.equals(o.getState())) {
                                if (!TransferState.CANCELED.equals(o.getState())) {
                                    o.setTransferListener(new UploadListener());
                                }
                            }
                        }
                    }

                    // Because attachments are packed at the front, the count of non-empty slots is
                    // also the bound on the indices the upload chain walks.
                    attachmentTotal = 0;
                    for (int i = 0; i < 5; i++) {
                        if (!attachmentPaths[i].equals("")) {
                            attachmentTotal++;
                        }
                    }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(true);
                    }
                });
                // Reset before the first upload starts, since the listener reads these fields when
                // each upload completes.
                uploadedCount = 0;
                uploadDone = false;
                allDone = false;

                // Only the first file is started here. Each later file is started by
                // UploadListener when the previous one completes.
                if (attachmentTotal > 0) {
                    uploadFile(attachmentPaths[0]);
                } else {
                    sendMemo();
                }
            }
        });

        // Sets the initial button state. initServices has just reset both static lengths to 0, so
        // the buttons start disabled.
        updateSubmitState();

        subjectInput = (EditText) root.findViewById(R.id.et_memo_subject);
        subjectInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Strip line breaks from the subject
                int i;
                // Walks from the end so that removing a newline does not shift the positions still
                // to be checked. Pasted text with line breaks ends up on a single line.
                for (i = s.length(); i > 0; i--) {
                    CharSequence str = s.subSequence(i-1, i);
                    if (str.toString().equals("\n"))
                        s.replace(i-1, i, "");
                }
            }
        });
        subjectInput.setHint(subjectHint);
        if (this.isRtl) {
            subjectInput.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            subjectInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        // Length filter rejects input past maxSubjectLength, so the counter never shows more than
        // its limit.
        subjectInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxSubjectLength)});
        subjectCounter = (TextView) root.findViewById(R.id.tv_memo_charactercount_subject);
        // Counter template has two %@ markers, which the two replaceFirst calls fill in order; for
        // example, 0 typed and a limit of 100 gives 0/100.
        charCountFormat = "%@/%@";
        charCountFormat = charCountFormat.replaceAll("\\\\n", "\\\n");
        charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(subjectInput.getText().toString().length()));
        charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(maxSubjectLength));

        subjectCounter.setText(charCountFormat);
        if (this.isRtl) {
            subjectCounter.setGravity(Gravity.LEFT);
        } else {
            subjectCounter.setGravity(Gravity.RIGHT);
        }
        // This second watcher refreshes the counter and subjectLength on each change, then
        // re-evaluates the submit buttons.
        subjectInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                charCountFormat = "%@/%@";
                charCountFormat = charCountFormat.replaceAll("\\\\n", "\\\n");
                charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(s.length()));
                charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(maxSubjectLength));
                subjectCounter.setText(charCountFormat);
                subjectCounter.invalidate();

                // A subject made only of spaces counts as empty: its trimmed length is 0, which
                // keeps subjectLength at 0 and keeps submit disabled.
                if (subjectInput.getText().toString().trim().length() > 0) {
                    subjectLength = s.length();
                } else {
                    subjectLength = 0;
                }

                updateSubmitState();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Message keeps its line breaks, since it has no newline-stripping watcher like the
        // subject.
        messageInput = (EditText) root.findViewById(R.id.et_memo_message);
        messageInput.setHint(messageHint);
        if (this.isRtl) {
            messageInput.setGravity(Gravity.RIGHT);
        } else {
            messageInput.setGravity(Gravity.LEFT);
        }
        messageInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxMessageLength)});
        messageCounter = (TextView) root.findViewById(R.id.tv_memo_charactercount_message);
        charCountFormat = "%@/%@";
        charCountFormat = charCountFormat.replaceAll("\\\\n", "\\\n");
        charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(messageInput.getText().toString().length()));
        charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(maxMessageLength));

        messageCounter.setText(charCountFormat);
        if (this.isRtl) {
            messageCounter.setGravity(Gravity.LEFT);
        } else {
            messageCounter.setGravity(Gravity.RIGHT);
        }
        // Same counter and length logic as the subject, measured against maxMessageLength. A
        // message of only whitespace leaves messageLength at 0.
        messageInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                charCountFormat = "%@/%@";
                charCountFormat = charCountFormat.replaceAll("\\\\n", "\\\n");
                charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(s.length()));
                charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(maxMessageLength));
                messageCounter.setText(charCountFormat);
                messageCounter.invalidate();
                if (messageInput.getText().toString().trim().length() > 0) {
                    messageLength = s.length();
                } else {
                    messageLength = 0;
                }
                updateSubmitState();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Five fixed attachment slots, each a row layout with a name label, a type icon and a
        // delete button. Slot n shows attachmentPaths[n-1].
        attachmentLayout1 = (LinearLayout) root.findViewById(R.id.ll_attachment1);
        attachmentLayout2 = (LinearLayout) root.findViewById(R.id.ll_attachment2);
        attachmentLayout3 = (LinearLayout) root.findViewById(R.id.ll_attachment3);
        attachmentLayout4 = (LinearLayout) root.findViewById(R.id.ll_attachment4);
        attachmentLayout5 = (LinearLayout) root.findViewById(R.id.ll_attachment5);
        attachmentName1 = (TextView) root.findViewById(R.id.attachment1);
        attachmentName2 = (TextView) root.findViewById(R.id.attachment2);
        attachmentName3 = (TextView) root.findViewById(R.id.attachment3);
        attachmentName4 = (TextView) root.findViewById(R.id.attachment4);
        attachmentName5 = (TextView) root.findViewById(R.id.attachment5);
        attachmentIcon1 = (ImageView) root.findViewById(R.id.ivattachmenttype1);
        attachmentIcon2 = (ImageView) root.findViewById(R.id.ivattachmenttype2);
        attachmentIcon3 = (ImageView) root.findViewById(R.id.ivattachmenttype3);
        attachmentIcon4 = (ImageView) root.findViewById(R.id.ivattachmenttype4);
        attachmentIcon5 = (ImageView) root.findViewById(R.id.ivattachmenttype5);
        attachmentDelete1 = (ImageView) root.findViewById(R.id.attachmentdelete1);
        attachmentDelete2 = (ImageView) root.findViewById(R.id.attachmentdelete2);
        attachmentDelete3 = (ImageView) root.findViewById(R.id.attachmentdelete3);
        attachmentDelete4 = (ImageView) root.findViewById(R.id.attachmentdelete4);
        attachmentDelete5 = (ImageView) root.findViewById(R.id.attachmentdelete5);
        // All slots start empty. The pick and delete logic treat an empty name or an empty path as
        // a free slot.
        attachmentName1.setText("");
        attachmentName2.setText("");
        attachmentName3.setText("");
        attachmentName4.setText("");
        attachmentName5.setText("");
        attachmentPaths[0] = "";
        attachmentPaths[1] = "";
        attachmentPaths[2] = "";
        attachmentPaths[3] = "";
        attachmentPaths[4] = "";
        // Deleting slot 1 shifts paths 2 to 5 forward one place and clears the last entry, keeping
        // the filled entries packed. The five rows are then redrawn from the array.
        attachmentDelete1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Remove attachment from list of attachments
                // And shift all the others to the head of the array
                attachmentPaths[0] = attachmentPaths[1];
                attachmentPaths[1] = attachmentPaths[2];
                attachmentPaths[2] = attachmentPaths[3];
                attachmentPaths[3] = attachmentPaths[4];
                attachmentPaths[4] = "";

                // Kept equal to the number of filled slots, so the next pick lands in the first
                // free one.
                attachmentCount--;

                String attachmentFileType;

                // Labels longer than 20 characters show the first 20, an ellipsis and the
                // extension, e.g. quarterly_report_final_v2.pdf becomes
                // quarterly_report_fin...pdf.
                if (!attachmentPaths[0].equals("")){
                    attachmentFileType = setAttachmentIcon(attachmentPaths[0], attachmentIcon1);
                    if (attachmentPaths[0].substring(attachmentPaths[0].lastIndexOf("/") + 1).length()>20) {
                        attachmentName1.setText(attachmentPaths[0].substring(attachmentPaths[0].lastIndexOf("/") + 1).substring(0,20)+"..."+attachmentFileType);
                    } else {
                        attachmentName1.setText(attachmentPaths[0].substring(attachmentPaths[0].lastIndexOf("/") + 1));
                    }
                }

                if (!attachmentPaths[1].equals("")){
                    attachmentFileType = setAttachmentIcon(attachmentPaths[1], attachmentIcon2);

                    if (attachmentPaths[1].substring(attachmentPaths[1].lastIndexOf("/") + 1).length()>20) {
                        attachmentName2.setText(attachmentPaths[1].substring(attachmentPaths[1].lastIndexOf("/") + 1).substring(0,20)+"..."+attachmentFileType);
                    } else {
                        attachmentName2.setText(attachmentPaths[1].substring(attachmentPaths[1].lastIndexOf("/") + 1));
                    }
                }

                if (!attachmentPaths[2].equals("")){
                    attachmentFileType = setAttachmentIcon(attachmentPaths[2], attachmentIcon3);

                    if (attachmentPaths[2].substring(attachmentPaths[2].lastIndexOf("/") + 1).length()>20) {
                        attachmentName3.setText(attachmentPaths[2].substring(attachmentPaths[2].lastIndexOf("/") + 1).substring(0,20)+"..."+attachmentFileType);
                    } else {
                        attachmentName3.setText(attachmentPaths[2].substring(attachmentPaths[2].lastIndexOf("/") + 1));
                    }
                }

                if (!attachmentPaths[3].equals("")){
                    attachmentFileType = setAttachmentIcon(attachmentPaths[3], attachmentIcon4);

                    if (attachmentPaths[3].substring(attachmentPaths[3].lastIndexOf("/") + 1).length()>20) {
                        attachmentName4.setText(attachmentPaths[3].substring(attachmentPaths[3].lastIndexOf("/") + 1).substring(0,20)+"..."+attachmentFileType);
                    } else {
                        attachmentName4.setText(attachmentPaths[3].substring(attachmentPaths[3].lastIndexOf("/") + 1));
                    }
                }

                if (!attachmentPaths[4].equals("")){
                    attachmentFileType = setAttachmentIcon(attachmentPaths[4], attachmentIcon5);

                    if (attachmentPaths[4].substring(attachmentPaths[4].lastIndexOf("/") + 1).length()>20) {
                        attachmentName5.setText(attachmentPaths[4].substring(attachmentPaths[4].lastIndexOf("/") + 1).substring(0,20)+"..."+attachmentFileType);
                    } else {
                        attachmentName5.setText(attachmentPaths[4].substring(attachmentPaths[4].lastIndexOf("/") + 1));
                    }
                }

                // Slots left empty after the shift are cleared and hidden. Filled slots keep the
                // visibility they already had.
                if (attachmentPaths[0].equals("")) {
                    attachmentName1.setText("");
                    attachmentLayout1.setVisibility(View.GONE);
                }

                if (attachmentPaths[1].equals("")) {
                    attachmentName2.setText("");
                    attachmentLayout2.setVisibility(View.GONE);
                }

                if (attachmentPaths[2].equals("")) {
                    attachmentName3.setText("");
                    attachmentLayout3.setVisibility(View.GONE);
                }

                if (attachmentPaths[3].equals("")) {
                    attachmentName4.setText("");
                    attachmentLayout4.setVisibility(View.GONE);
                }

                if (attachmentPaths[4].equals("")) {
                    attachmentName5.setText("");
                    attachmentLayout5.setVisibility(View.GONE);
                }

                // The activity's sendButton is enabled at full opacity only while the fifth name
                // tests empty. With all five slots filled, it is disabled and dimmed to half
                // alpha.
                if (attachmentName5.getText()=="") {
                    SubContentActivity.sendButton.setEnabled(true);

                    SubContentActivity.sendButton.setAlpha(1.0f);
                } else {
                    SubContentActivity.sendButton.setEnabled(false);

                    SubContentActivity.sendButton.setAlpha(.5f);
                }

                // Total size is recomputed from the remaining files by dividing bytes by 1024
                // twice, e.g. 2097152 bytes give 2048 KB and 2.0 MB. The result is stored in
                // attachmentSizeMb for the next size check.
                double totalAttachmentSizeKb = 0.0;
                DecimalFormat df2 = new DecimalFormat("0.00");

                for (int i = 0; i < 5; i++) {
                    if (!attachmentPaths[i].equals("")) {
                        totalAttachmentSizeKb += Double.parseDouble(String.valueOf((new File(attachmentPaths[i]).length()/1024.0)));
                    }
                }
                double totalAttachmentSizeMb = totalAttachmentSizeKb/1024;
                String fileSizeMbString = df2.
                        format(totalAttachmentSizeMb).
                        concat(" MB");
                attachmentSizeMb = totalAttachmentSizeMb;
            }
        });
        // Same as the first delete button, but only the paths from slot 3 onward move forward, and
        // slot 1 keeps its file.
        attachmentDelete2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Remove attachment from list of attachments
                // And shift all the others to the head of the array
                attachmentPaths[1] = attachmentPaths[2];
                attachmentPaths[2] = attachmentPaths[3];
                attachmentPaths[3] = attachmentPaths[4];
                attachmentPaths[4] = "";

                attachmentCount--;

                String attachmentFileType;

                if (!attachmentPaths[0].equals("")){
                    attachmentFileType = setAttachmentIcon(attachmentPaths[0], attachmentIcon1);
                    if (attachmentPaths[0].substring(attachmentPaths[0].lastIndexOf("/") + 1).length()>20) {
                        attachmentName1.setText(attachmentPaths[0].substring(attachmentPaths[0].lastIndexOf("/") + 1).substring(0,20)+"..."+attachmentFileType);
                    } else {
                        attachmentName1.setText(attachmentPaths[0].substring(attachmentPaths[0].lastIndexOf("/") + 1));
                    }
                }

                if (!attachmentPaths[1].equals("")){
                    attachmentFileType = setAttachmentIcon(attachmentPaths[1], attachmentIcon2);

                    if (attachmentPaths[1].substring(attachmentPaths[1].lastIndexOf("/") + 1).length()>20) {
                        attachmentName2.setText(attachmentPaths[1].substring(attachmentPaths[1].lastIndexOf("/") + 1).substring(0,20)+"..."+attachmentFileType);
                    } else {
                        attachmentName2.setText(attachmentPaths[1].substring(attachmentPaths[1].lastIndexOf("/") + 1));
                    }
                }

                if (!attachmentPaths[2].equals("")){
                    attachmentFileType = setAttachmentIcon(attachmentPaths[2], attachmentIcon3);

                    if (attachmentPaths[2].substring(attachmentPaths[2].lastIndexOf("/") + 1).length()>20) {
                        attachmentName3.setText(attachmentPaths[2].substring(attachmentPaths[2].lastIndexOf("/") + 1).substring(0,20)+"..."+attachmentFileType);
                    } else {
                        attachmentName3.setText(attachmentPaths[2].substring(attachmentPaths[2].lastIndexOf("/") + 1));
                    }
                }

                if (!attachmentPaths[3].equals("")){
                    attachmentFileType = setAttachmentIcon(attachmentPaths[3], attachmentIcon4);

                    if (attachmentPaths[3].substring(attachmentPaths[3].lastIndexOf("/") + 1).length()>20) {
                        attachmentName4.setText(attachmentPaths[3].substring(attachmentPaths[3].lastIndexOf("/") + 1).substring(0,20)+"..."+attachmentFileType);
                    } else {
                        attachmentName4.setText(attachmentPaths[3].substring(attachmentPaths[3].lastIndexOf("/") + 1));
                    }
                }

                if (!attachmentPaths[4].equals("")){
                    attachmentFileType = setAttachmentIcon(attachmentPaths[4], attachmentIcon5);

                    if (attachmentPaths[4].substring(attachmentPaths[4].lastIndexOf("/") + 1).length()>20) {
                        attachmentName5.setText(attachmentPaths[4].substring(attachmentPaths[4].lastIndexOf("/") + 1).substring(0,20)+"..."+attachmentFileType);
                    } else {
                        attachmentName5.setText(attachmentPaths[4].substring(attachmentPaths[4].lastIndexOf("/") + 1));
                    }
                }

                if (attachmentPaths[0].equals("")) {
                    attachmentName1.setText("");
                    attachmentLayout1.setVisibility(View.GONE);
                }

                if (attachmentPaths[1].equals("")) {
                    attachmentName2.setText("");
                    attachmentLayout2.setVisibility(View.GONE);
                }

                if (attachmentPaths[2].equals("")) {
                    attachmentName3.setText("");
                    attachmentLayout3.setVisibility(View.GONE);
                }

                if (attachmentPaths[3].equals("")) {
                    attachmentName4.setText("");
                    attachmentLayout4.setVisibility(View.GONE);
                }

                if (attachmentPaths[4].equals("")) {
                    attachmentName5.setText("");
                    attachmentLayout5.setVisibility(View.GONE);
                }

                if (attachmentName5.getText()=="") {
                    SubContentActivity.sendButton.setEnabled(true);

                    SubContentActivity.sendButton.setAlpha(1.0f);
                } else {
                    SubContentActivity.sendButton.setEnabled(false);

                    SubContentActivity.sendButton.setAlpha(.5f);
                }

                double totalAttachmentSizeKb = 0.0;
                DecimalFormat df2 = new DecimalFormat("0.00");

                for (int i = 0; i < 5; i++) {
                    if (!attachmentPaths[i].equals("")) {
                        totalAttachmentSizeKb += Double.parseDouble(String.valueOf((new File(attachmentPaths[i]).length()/1024.0)));
                    }
                }
                double totalAttachmentSizeMb = totalAttachmentSizeKb/1024;
                String fileSizeMbString = df2.
                        format(totalAttachmentSizeMb).
                        concat(" MB");
                attachmentSizeMb = totalAttachmentSizeMb;
            }
        });
        // Deleting slot 3 moves slots 4 and 5 forward one place, then redraws every row and
        // recomputes the size.
        attachmentDelete3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Remove attachment from list of attachments
                // And shift all the others to the head of the array
                attachmentPaths[2] = attachmentPaths[3];
                attachmentPaths[3] = attachmentPaths[4];
                attachmentPaths[4] = "";

                attachmentCount--;

                String attachmentFileType;

                if (!attachmentPaths[0].equals("")){
                    attachmentFileType = setAttachmentIcon(attachmentPaths[0], attachmentIcon1);
                    if (attachmentPaths[0].substring(attachmentPaths[0].lastIndexOf("/") + 1).length()>20) {
                        attachmentName1.setText(attachmentPaths[0].substring(attachmentPaths[0].lastIndexOf("/") + 1).substring(0,20)+"..."+attachmentFileType);
                    } else {
                        attachmentName1.setText(attachmentPaths[0].substring(attachmentPaths[0].lastIndexOf("/") + 1));
                    }
                }

                if (!attachmentPaths[1].equals("")){
                    attachmentFileType = setAttachmentIcon(attachmentPaths[1], attachmentIcon2);

                    if (attachmentPaths[1].substring(attachmentPaths[1].lastIndexOf("/") + 1).length()>20) {
                        attachmentName2.setText(attachmentPaths[1].substring(attachmentPaths[1].lastIndexOf("/") + 1).substring(0,20)+"..."+attachmentFileType);
                    } else {
                        attachmentName2.setText(attachmentPaths[1].substring(attachmentPaths[1].lastIndexOf("/") + 1));
                    }
                }

                if (!attachmentPaths[2].equals("")){
                    attachmentFileType = setAttachmentIcon(attachmentPaths[2], attachmentIcon3);

                    if (attachmentPaths[2].substring(attachmentPaths[2].lastIndexOf("/") + 1).length()>20) {
                        attachmentName3.setText(attachmentPaths[2].substring(attachmentPaths[2].lastIndexOf("/") + 1).substring(0,20)+"..."+attachmentFileType);
                    } else {
                        attachmentName3.setText(attachmentPaths[2].substring(attachmentPaths[2].lastIndexOf("/") + 1));
                    }
                }

                if (!attachmentPaths[3].equals("")){
                    attachmentFileType = setAttachmentIcon(attachmentPaths[3], attachmentIcon4);

                    if (attachmentPaths[3].substring(attachmentPaths[3].lastIndexOf("/") + 1).length()>20) {
                        attachmentName4.setText(attachmentPaths[3].substring(attachmentPaths[3].lastIndexOf("/") + 1).substring(0,20)+"..."+attachmentFileType);
                    } else {
                        attachmentName4.setText(attachmentPaths[3].substring(attachmentPaths[3].lastIndexOf("/") + 1));
                    }
                }

                if (!attachmentPaths[4].equals("")){
                    attachmentFileType = setAttachmentIcon(attachmentPaths[4], attachmentIcon5);

                    if (attachmentPaths[4].substring(attachmentPaths[4].lastIndexOf("/") + 1).length()>20) {
                        attachmentName5.setText(attachmentPaths[4].substring(attachmentPaths[4].lastIndexOf("/") + 1).substring(0,20)+"..."+attachmentFileType);
                    } else {
                        attachmentName5.setText(attachmentPaths[4].substring(attachmentPaths[4].lastIndexOf("/") + 1));
                    }
                }

                if (attachmentPaths[0].equals("")) {
                    attachmentName1.setText("");
                    attachmentLayout1.setVisibility(View.GONE);
                }

                if (attachmentPaths[1].equals("")) {
                    attachmentName2.setText("");
                    attachmentLayout2.setVisibility(View.GONE);
                }

                if (attachmentPaths[2].equals("")) {
                    attachmentName3.setText("");
                    attachmentLayout3.setVisibility(View.GONE);
                }

                if (attachmentPaths[3].equals("")) {
                    attachmentName4.setText("");
                    attachmentLayout4.setVisibility(View.GONE);
                }

                if (attachmentPaths[4].equals("")) {
                    attachmentName5.setText("");
                    attachmentLayout5.setVisibility(View.GONE);
                }

                if (attachmentName5.getText()=="") {
                    SubContentActivity.sendButton.setEnabled(true);

                    SubContentActivity.sendButton.setAlpha(1.0f);
                } else {
                    SubContentActivity.sendButton.setEnabled(false);

                    SubContentActivity.sendButton.setAlpha(.5f);
                }

                double totalAttachmentSizeKb = 0.0;
                DecimalFormat df2 = new DecimalFormat("0.00");

                for (int i = 0; i < 5; i++) {
                    if (!attachmentPaths[i].equals("")) {
                        totalAttachmentSizeKb += Double.parseDouble(String.valueOf((new File(attachmentPaths[i]).length()/1024.0)));
                    }
                }
                double totalAttachmentSizeMb = totalAttachmentSizeKb/1024;
                String fileSizeMbString = df2.
                        format(totalAttachmentSizeMb).
                        concat(" MB");
                attachmentSizeMb = totalAttachmentSizeMb;
            }
        });
        // Deleting slot 4 moves only slot 5 forward.
        attachmentDelete4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Remove attachment from list of attachments
                // And shift all the others to the head of the array
                attachmentPaths[3] = attachmentPaths[4];
                attachmentPaths[4] = "";

                attachmentCount--;

                String attachmentFileType;

                if (!attachmentPaths[0].equals("")){
                    attachmentFileType = setAttachmentIcon(attachmentPaths[0], attachmentIcon1);
                    if (attachmentPaths[0].substring(attachmentPaths[0].lastIndexOf("/") + 1).length()>20) {
                        attachmentName1.setText(attachmentPaths[0].substring(attachmentPaths[0].lastIndexOf("/") + 1).substring(0,20)+"..."+attachmentFileType);
                    } else {
                        attachmentName1.setText(attachmentPaths[0].substring(attachmentPaths[0].lastIndexOf("/") + 1));
                    }
                }

                if (!attachmentPaths[1].equals("")){
                    attachmentFileType = setAttachmentIcon(attachmentPaths[1], attachmentIcon2);

                    if (attachmentPaths[1].substring(attachmentPaths[1].lastIndexOf("/") + 1).length()>20) {
                        attachmentName2.setText(attachmentPaths[1].substring(attachmentPaths[1].lastIndexOf("/") + 1).substring(0,20)+"..."+attachmentFileType);
                    } else {
                        attachmentName2.setText(attachmentPaths[1].substring(attachmentPaths[1].lastIndexOf("/") + 1));
                    }
                }

                if (!attachmentPaths[2].equals("")){
                    attachmentFileType = setAttachmentIcon(attachmentPaths[2], attachmentIcon3);

                    if (attachmentPaths[2].substring(attachmentPaths[2].lastIndexOf("/") + 1).length()>20) {
                        attachmentName3.setText(attachmentPaths[2].substring(attachmentPaths[2].lastIndexOf("/") + 1).substring(0,20)+"..."+attachmentFileType);
                    } else {
                        attachmentName3.setText(attachmentPaths[2].substring(attachmentPaths[2].lastIndexOf("/") + 1));
                    }
                }

                if (!attachmentPaths[3].equals("")){
                    attachmentFileType = setAttachmentIcon(attachmentPaths[3], attachmentIcon4);

                    if (attachmentPaths[3].substring(attachmentPaths[3].lastIndexOf("/") + 1).length()>20) {
                        attachmentName4.setText(attachmentPaths[3].substring(attachmentPaths[3].lastIndexOf("/") + 1).substring(0,20)+"..."+attachmentFileType);
                    } else {
                        attachmentName4.setText(attachmentPaths[3].substring(attachmentPaths[3].lastIndexOf("/") + 1));
                    }
                }

                if (!attachmentPaths[4].equals("")){
                    attachmentFileType = setAttachmentIcon(attachmentPaths[4], attachmentIcon5);

                    if (attachmentPaths[4].substring(attachmentPaths[4].lastIndexOf("/") + 1).length()>20) {
                        attachmentName5.setText(attachmentPaths[4].substring(attachmentPaths[4].lastIndexOf("/") + 1).substring(0,20)+"..."+attachmentFileType);
                    } else {
                        attachmentName5.setText(attachmentPaths[4].substring(attachmentPaths[4].lastIndexOf("/") + 1));
                    }
                }

                if (attachmentPaths[0].equals("")) {
                    attachmentName1.setText("");
                    attachmentLayout1.setVisibility(View.GONE);
                }

                if (attachmentPaths[1].equals("")) {
                    attachmentName2.setText("");
                    attachmentLayout2.setVisibility(View.GONE);
                }

                if (attachmentPaths[2].equals("")) {
                    attachmentName3.setText("");
                    attachmentLayout3.setVisibility(View.GONE);
                }

                if (attachmentPaths[3].equals("")) {
                    attachmentName4.setText("");
                    attachmentLayout4.setVisibility(View.GONE);
                }

                if (attachmentPaths[4].equals("")) {
                    attachmentName5.setText("");
                    attachmentLayout5.setVisibility(View.GONE);
                }

                if (attachmentName5.getText()=="") {
                    SubContentActivity.sendButton.setEnabled(true);

                    SubContentActivity.sendButton.setAlpha(1.0f);
                } else {
                    SubContentActivity.sendButton.setEnabled(false);

                    SubContentActivity.sendButton.setAlpha(.5f);
                }

                double totalAttachmentSizeKb = 0.0;
                DecimalFormat df2 = new DecimalFormat("0.00");

                for (int i = 0; i < 5; i++) {
                    if (!attachmentPaths[i].equals("")) {
                        totalAttachmentSizeKb += Double.parseDouble(String.valueOf((new File(attachmentPaths[i]).length()/1024.0)));
                    }
                }
                double totalAttachmentSizeMb = totalAttachmentSizeKb/1024;
                String fileSizeMbString = df2.
                        format(totalAttachmentSizeMb).
                        concat(" MB");
                attachmentSizeMb = totalAttachmentSizeMb;
            }
        });
        // The last slot has nothing after it, so its path is only cleared before the usual redraw
        // and size update.
        attachmentDelete5.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Remove the last attachment from the list of attachments
                attachmentPaths[4] = "";

                attachmentCount--;

                String attachmentFileType;

                if (!attachmentPaths[0].equals("")){
                    attachmentFileType = setAttachmentIcon(attachmentPaths[0], attachmentIcon1);
                    if (attachmentPaths[0].substring(attachmentPaths[0].lastIndexOf("/") + 1).length()>20) {
                        attachmentName1.setText(attachmentPaths[0].substring(attachmentPaths[0].lastIndexOf("/") + 1).substring(0,20)+"..."+attachmentFileType);
                    } else {
                        attachmentName1.setText(attachmentPaths[0].substring(attachmentPaths[0].lastIndexOf("/") + 1));
                    }
                }

                if (!attachmentPaths[1].equals("")){
                    attachmentFileType = setAttachmentIcon(attachmentPaths[1], attachmentIcon2);

                    if (attachmentPaths[1].substring(attachmentPaths[1].lastIndexOf("/") + 1).length()>20) {
                        attachmentName2.setText(attachmentPaths[1].substring(attachmentPaths[1].lastIndexOf("/") + 1).substring(0,20)+"..."+attachmentFileType);
                    } else {
                        attachmentName2.setText(attachmentPaths[1].substring(attachmentPaths[1].lastIndexOf("/") + 1));
                    }
                }

                if (!attachmentPaths[2].equals("")){
                    attachmentFileType = setAttachmentIcon(attachmentPaths[2], attachmentIcon3);

                    if (attachmentPaths[2].substring(attachmentPaths[2].lastIndexOf("/") + 1).length()>20) {
                        attachmentName3.setText(attachmentPaths[2].substring(attachmentPaths[2].lastIndexOf("/") + 1).substring(0,20)+"..."+attachmentFileType);
                    } else {
                        attachmentName3.setText(attachmentPaths[2].substring(attachmentPaths[2].lastIndexOf("/") + 1));
                    }
                }

                if (!attachmentPaths[3].equals("")){
                    attachmentFileType = setAttachmentIcon(attachmentPaths[3], attachmentIcon4);

                    if (attachmentPaths[3].substring(attachmentPaths[3].lastIndexOf("/") + 1).length()>20) {
                        attachmentName4.setText(attachmentPaths[3].substring(attachmentPaths[3].lastIndexOf("/") + 1).substring(0,20)+"..."+attachmentFileType);
                    } else {
                        attachmentName4.setText(attachmentPaths[3].substring(attachmentPaths[3].lastIndexOf("/") + 1));
                    }
                }

                if (!attachmentPaths[4].equals("")){
                    attachmentFileType = setAttachmentIcon(attachmentPaths[4], attachmentIcon5);

                    if (attachmentPaths[4].substring(attachmentPaths[4].lastIndexOf("/") + 1).length()>20) {
                        attachmentName5.setText(attachmentPaths[4].substring(attachmentPaths[4].lastIndexOf("/") + 1).substring(0,20)+"..."+attachmentFileType);
                    } else {
                        attachmentName5.setText(attachmentPaths[4].substring(attachmentPaths[4].lastIndexOf("/") + 1));
                    }
                }

                if (attachmentPaths[0].equals("")) {
                    attachmentName1.setText("");
                    attachmentLayout1.setVisibility(View.GONE);
                }

                if (attachmentPaths[1].equals("")) {
                    attachmentName2.setText("");
                    attachmentLayout2.setVisibility(View.GONE);
                }

                if (attachmentPaths[2].equals("")) {
                    attachmentName3.setText("");
                    attachmentLayout3.setVisibility(View.GONE);
                }

                if (attachmentPaths[3].equals("")) {
                    attachmentName4.setText("");
                    attachmentLayout4.setVisibility(View.GONE);
                }

                if (attachmentPaths[4].equals("")) {
                    attachmentName5.setText("");
                    attachmentLayout5.setVisibility(View.GONE);
                }

                if (attachmentName5.getText()=="") {
                    SubContentActivity.sendButton.setEnabled(true);

                    SubContentActivity.sendButton.setAlpha(1.0f);
                } else {
                    SubContentActivity.sendButton.setEnabled(false);

                    SubContentActivity.sendButton.setAlpha(.5f);
                }

                double totalAttachmentSizeKb = 0.0;
                DecimalFormat df2 = new DecimalFormat("0.00");

                for (int i = 0; i < 5; i++) {
                    if (!attachmentPaths[i].equals("")) {
                        totalAttachmentSizeKb += Double.parseDouble(String.valueOf((new File(attachmentPaths[i]).length()/1024.0)));
                    }
                }
                double totalAttachmentSizeMb = totalAttachmentSizeKb/1024;
                String fileSizeMbString = df2.
                        format(totalAttachmentSizeMb).
                        concat(" MB");
                attachmentSizeMb = totalAttachmentSizeMb;
            }
        });
    }

    /**
     * Enables the submit button and the activity's optionButton together only when the subject and
     * message are non-empty and a receiver has replaced the placeholder; otherwise both are
     * disabled at half alpha. Being static, it needs receiverView and submitButton to be set,
     * which holds between setupViews and onDestroyView.
     */
    public static void updateSubmitState() {
        String updateForLog = subjectLength+" | "+messageLength+" | "+receiverView.getText().toString()+" | "+(subjectLength==0||messageLength==0||receiverView.getText().toString().equalsIgnoreCase(receiverLabel));
        // Example: subject length 5 and message length 40, with the receiver text still equal to
        // receiverLabel, gives disabled. Once a receiver is chosen and the text changes, both
        // buttons turn on.
        if (subjectLength != 0 && messageLength != 0 && !receiverView.getText().toString().equalsIgnoreCase(receiverLabel)) {
            SubContentActivity.optionButton.setEnabled(true);
            SubContentActivity.optionButton.setAlpha(1.0f);
            submitButton.setEnabled(true);
            submitButton.setAlpha(1.0f);
        } else {
            SubContentActivity.optionButton.setEnabled(false);
            SubContentActivity.optionButton.setAlpha(.5f);

            submitButton.setEnabled(false);
            submitButton.setAlpha(.5f);
        }
    }

    /**
     * Requests one missing permission at a time with request code 1, storage first and then
     * camera. With both granted, it opens the attachment chooser with request code 720.
     * onRequestPermissionsResult calls back here after each grant, so a user missing both sees two
     * prompts before the chooser.
     */
    private void checkPermissions() {
        storagePermission = androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cameraPermission =  androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA);

        if (storagePermission != PackageManager.PERMISSION_GRANTED && cameraPermission != PackageManager.PERMISSION_GRANTED) {
            permissionName = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
            // Denial texts are reloaded here, so the dialog shown after a refusal uses the current
            // languagePrefs values.
            permissionNeverAskMsg = languagePrefs.getString("permission_neveraskagain_attachment", getResources().getString(R.string.permission_neveraskagain_attachment));
            permissionNeverAskMsg = permissionNeverAskMsg.replaceAll("\\\\n", "\\\n");
            turnOnLabel = languagePrefs.getString("permission_turnon", getResources().getString(R.string.permission_turnon));
            requestPermissions(new String[]{permissionName}, 1);
        } else if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            permissionName = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
            permissionNeverAskMsg = languagePrefs.getString("permission_neveraskagain_attachment", getResources().getString(R.string.permission_neveraskagain_attachment));
            permissionNeverAskMsg = permissionNeverAskMsg.replaceAll("\\\\n", "\\\n");
            turnOnLabel = languagePrefs.getString("permission_turnon", getResources().getString(R.string.permission_turnon));
            requestPermissions(new String[]{permissionName}, 1);
        } else if (cameraPermission != PackageManager.PERMISSION_GRANTED ) {
            permissionName = android.Manifest.permission.CAMERA;
            permissionNeverAskMsg = languagePrefs.getString("permission_neveraskagain_attachment", getResources().getString(R.string.permission_neveraskagain_attachment));
            permissionNeverAskMsg = permissionNeverAskMsg.replaceAll("\\\\n", "\\\n");
            turnOnLabel = languagePrefs.getString("permission_turnon", getResources().getString(R.string.permission_turnon));
            requestPermissions(new String[]{permissionName}, 1);
        } else {
            // Both permissions are granted on this branch, and their states are passed to the
            // picker when it builds the chooser intent.
            Intent chooserIntent = permissionHelper
                    .getChooserIntent(storagePermission, cameraPermission, AttachmentPicker.ALL_DOC_TYPES, true);

            // Reset the VM policy before launching the chooser
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            // Replaces the process VM policy with a freshly built one that has no checks enabled,
            // before the chooser is launched.
            StrictMode.setVmPolicy(builder.build());

            // Request code 720 is the one that onActivityResult forwards to the picker.
            startActivityForResult(chooserIntent, 720);
        }

    }

    /**
     * Handles only request code 1. A grant re-runs checkPermissions, which asks for the next
     * permission or opens the chooser. A refusal, or an empty result, shows the denial dialog in
     * its neveraskagain form, which offers the settings screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                checkPermissions();
            else
                showPermissionDialog(permissionNeverAskMsg, turnOnLabel, "neveraskagain");
        }
    }

    /**
     * Chooses the slot icon from the file extension and returns that extension, which callers
     * append to truncated labels. Matching ignores case. The extension is the text after the last
     * dot of the file name, so a name with no dot yields the whole name; for example, notes gives
     * notes and the generic attachment icon.
     */
    private String setAttachmentIcon(String att, ImageView attIcon) {
        String fileName = att.substring(att.lastIndexOf('/') + 1, att.length());

        String fileExt = fileName.substring(fileName.lastIndexOf(".")+1);

        if (fileExt.equalsIgnoreCase("pdf")) {
            attIcon.setImageResource(R.drawable.file_pdf);
        } else if (fileExt.equalsIgnoreCase("png")) {
            attIcon.setImageResource(R.drawable.file_png);
        } else if (fileExt.equalsIgnoreCase("jpeg") || fileExt.equalsIgnoreCase("jpg")) {
            attIcon.setImageResource(R.drawable.file_jpg);
        } else if (fileExt.equalsIgnoreCase("ppt") || fileExt.equalsIgnoreCase("pptx")) {
            attIcon.setImageResource(R.drawable.file_ppt);
        } else if (fileExt.equalsIgnoreCase("xlsx") || fileExt.equalsIgnoreCase("xls")) {
            attIcon.setImageResource(R.drawable.file_xls);
        } else if (fileExt.equalsIgnoreCase("docx") || fileExt.equalsIgnoreCase("doc")) {
            attIcon.setImageResource(R.drawable.file_doc);
        } else if (fileExt.equalsIgnoreCase("txt")) {
            attIcon.setImageResource(R.drawable.file_txt);
        } else {
            attIcon.setImageResource(R.drawable.memo_attach);
        }

        return fileExt;
    }

    /**
     * Sets both the visibility and the animation of the progress indicator, so it can be shown or
     * hidden from any step of the submit.
     */
    private void showLoading(boolean loading) {
        if(loading) {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
        } else {
            loadingIndicator.setVisibility(View.GONE);
            loadingIndicator.hide();
        }
    }

    /**
     * Undoes the submit lock after a failure. Setting allDone first makes any later upload
     * completion skip the chain; then the loader is hidden and the inputs re-enabled.
     * updateSubmitState applies the normal rules rather than enabling submit outright.
     */
    private void restoreSubmitInputs() {
        allDone = true;
        showLoading(false);
        updateSubmitState();
        SubContentActivity.sendButton.setEnabled(true);
        receiverLayout.setEnabled(true);
        subjectInput.setEnabled(true);
        messageInput.setEnabled(true);
        attachmentDelete1.setEnabled(true);
        attachmentDelete2.setEnabled(true);
        attachmentDelete3.setEnabled(true);
        attachmentDelete4.setEnabled(true);
        attachmentDelete5.setEnabled(true);
    }

    /**
     * Posts the memo to NotificationV2/SendMemoNotification, using the upload results collected in
     * uploadedFilePaths and uploadedFileNames. It is called after the last upload, directly when
     * there are no attachments, or again from the retry dialog, which reuses the names already
     * uploaded.
     */
    private void sendMemo() {
        // Cleared so that the completion flag only ever triggers a single send.
        uploadDone = false;

        // Make sure the sender is part of the receiver list
        String[] userListArray = userList.split(",");
        boolean isIn = false;
        for(int i=0;i<userListArray.length;i++) {
            if(userListArray[i].equalsIgnoreCase(appPrefs.getString("companyuserid", "")) || userListArray[i].equalsIgnoreCase(" "+appPrefs.getString("companyuserid", ""))) {
                isIn=true;
            }
        }
        // The check above accepts an entry with or without one leading space, because entries are
        // joined with a comma and a space; for example, userList A1, B2 with sender C3 becomes A1,
        // B2, C3. An empty userList splits into one empty entry, so it becomes a comma, a space
        // and the sender id.
        if(isIn==false) {
            userList+=", "+appPrefs.getString("companyuserid", "");
        }

        try {
            JSONObject jObj = new JSONObject();
            try {
                // Trimmed text goes through HtmlTextFormatter.format twice and is then URL-encoded
                // as UTF-8 before it is placed in the JSON body.
                String subject = URLEncoder.encode(HtmlTextFormatter.format(HtmlTextFormatter.format(subjectInput.getText().toString().trim())), "UTF-8");
                String message = URLEncoder.encode(HtmlTextFormatter.format(HtmlTextFormatter.format(messageInput.getText().toString().trim())), "UTF-8");

                // Request body carries the stored username and password hash, the receivers, the
                // encoded subject and message, and the two comma lists describing the uploaded
                // files.
                jObj.put("Username", username);
                jObj.put("MD5Password", md5Password);
                jObj.put("UserList", userList);
                jObj.put("Subject", subject);
                jObj.put("Message", message);
                jObj.put("FilePath", uploadedFilePaths);
                jObj.put("FileName", uploadedFileNames);

                String reqObj = jObj.toString();

                apiClient.sendRequest(reqObj, "NotificationV2/SendMemoNotification", new ServerConnector.ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // Success re-enables the inputs and shows the success dialog. Confirming
                        // the dialog clears the sent and clicked flags, stores isclickedmemo as
                        // false and finishes the host activity.
                        showLoading(false);
                        SubContentActivity.sendButton.setEnabled(true);
                        receiverLayout.setEnabled(true);
                        subjectInput.setEnabled(true);
                        messageInput.setEnabled(true);
                        attachmentDelete1.setEnabled(true);
                        attachmentDelete2.setEnabled(true);
                        attachmentDelete3.setEnabled(true);
                        attachmentDelete4.setEnabled(true);
                        attachmentDelete5.setEnabled(true);
                        dialog.showMessageDialog(
                                successTitle,
                                memoSentMessage,
                                DialogHelper.TYPE_SUCCESS,
                                new DialogHelper.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        dialog.dismiss();
                                        isSent = false;
                                        isClicked = false;
                                        appPrefs.edit().putBoolean("isclickedmemo", isClicked).apply();
                                        getActivity().finish();
                                    }
                                });
                    }

                    @Override
                    public void onError(String error) {
                        // Errors go to handleSendError, which offers a retry for this endpoint.
                        handleSendError(error, "NotificationV2/SendMemoNotification");
                    }

                    @Override
                    public void onCancel() {
                        // A cancel hides the loader, and this callback changes nothing else.
                        showLoading(false);
                    }
                });
            } catch (JSONException je){
                je.getLocalizedMessage();
            }
        } catch (UnsupportedEncodingException e){
            e.getMessage();
        }
    }

    /**
     * Shows a retry dialog for memo send failures and ignores any other apiName. Retry calls
     * sendMemo again without re-uploading. Declining re-enables the inputs and buttons the same
     * way restoreSubmitInputs does, apart from allDone.
     */
    private void handleSendError(String errorMessage, String apiName) {

        if (apiName.equalsIgnoreCase("NotificationV2/SendMemoNotification")) {
            dialog.showRetryDialog(timeoutTitle,
                    timeoutMessage,
                    new DialogHelper.ChoiceListener() {
                        @Override
                        public void onPositive() {
                            dialog.dismiss();
                            // retry
                            sendMemo();
                        }

                        @Override
                        public void onNegative() {
                            showLoading(false);
                            updateSubmitState();
                            SubContentActivity.sendButton.setEnabled(true);
                            receiverLayout.setEnabled(true);
                            subjectInput.setEnabled(true);
                            messageInput.setEnabled(true);
                            attachmentDelete1.setEnabled(true);
                            attachmentDelete2.setEnabled(true);
                            attachmentDelete3.setEnabled(true);
                            attachmentDelete4.setEnabled(true);
                            attachmentDelete5.setEnabled(true);
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Offers to open this app's system settings page, so that a permission refused for good can be
     * granted there. The settings screen is started with request code 1, which onActivityResult
     * does not act on.
     */
    private void openAppSettings(String permissionMsg) {
        dialog.showChoiceDialog(permissionDeniedMsg,
                permissionMsg,
                turnOnLabel,
                confirmLabel,
                new DialogHelper.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, 1);
                    }

                    @Override
                    public void onNegative() {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Shows the denial dialog, with configName selecting its actions. With askagain, the positive
     * button asks for permissionName again; with any other value, it opens the app settings page.
     * The negative button ends with a snackbar or, when only the camera was refused, with the
     * chooser.
     */
    private void showPermissionDialog(String permissionMsg, String posButtonLabel, String configName) {
        dialog.showChoiceDialog(permissionDeniedMsg,
                permissionMsg,
                posButtonLabel,
                confirmLabel,
                new DialogHelper.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        dialog.dismiss();
                        if (configName == "askagain") {
                            // Request the permission here
                            requestPermissions(new String[]{permissionName}, 1);
                        } else {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 1);
                        }
                    }

                    @Override
                    public void onNegative() {
                        dialog.dismiss();
                        if (configName == "askagain") {
                            // Indefinite snackbar whose action re-requests the permission. The
                            // callback dismisses it 3000 ms after it appears, so it stays about
                            // three seconds.
                            snackbar = Snackbar.make(rootView, permissionNotGrantedMsg, Snackbar.LENGTH_INDEFINITE);
                            final Snackbar sbView = snackbar;
                            sbView.setAction(undoLabel, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    requestPermissions(new String[]{permissionName}, 1);
                                }
                            });
                            sbView.show();
                            snackbar.addCallback(new Snackbar.Callback() {

                                @Override
                                public void onShown(Snackbar shownBar) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            snackbar.dismiss();
                                        }
                                    }, 3000);
                                }
                            });
                        } else if (storagePermission != PackageManager.PERMISSION_GRANTED ) {
                            // Storage is still refused here. The snackbar's details action leads
                            // to openAppSettings with the never-ask text, and it also closes after
                            // 3000 ms.
                            snackbar = Snackbar.make(rootView, permissionNotGrantedMsg, Snackbar.LENGTH_INDEFINITE);
                            final Snackbar sbView = snackbar;
                            sbView.setAction(detailsLabel, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String permissionMsg = permissionNeverAskMsg;
                                    openAppSettings(permissionMsg);
                                }
                            });
                            sbView.show();
                            snackbar.addCallback(new Snackbar.Callback() {

                                @Override
                                public void onShown(Snackbar shownBar) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            snackbar.dismiss();
                                        }
                                    }, 3000);
                                }
                            });
                        } else {
                            // Reached when storage was granted at the last check, so only the
                            // camera was refused. The chooser opens anyway, with the recorded
                            // permission states passed to the picker.
                            Intent chooserIntent = permissionHelper
                                    .getChooserIntent(storagePermission, cameraPermission, AttachmentPicker.ALL_DOC_TYPES, true);

                            // Reset the VM policy before launching the chooser
                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder.build());

                            startActivityForResult(chooserIntent, 720);
                        }
                    }
                });
    }

    /**
     * Order matters here. initServices sets the preferences; loadStrings reads them and sets
     * isRtl, which picks the mirrored or normal layout; and setupViews needs both the strings and
     * the inflated view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initServices();
        loadStrings();

        if (this.isRtl) {
            this.rootView = inflater.inflate(R.layout.fragment_memo_ar, container, false);
        } else {
            this.rootView = inflater.inflate(R.layout.fragment_memo, container, false);
        }

        setupViews(rootView);
        initEmptyState();

        // Static selection state outlives fragment instances, so it is replaced for each new
        // compose screen.
        selectedUserIds = new ArrayList<String>();
        selectedMemos = new ArrayList<StaffItem>();
        pendingMemos = new ArrayList<StaffItem>();
        lastSelection = "";
        resetFlag = false;
        listIndex = 0;
        sentUserNames = new ArrayList<String>();

        return rootView;
    }

    /**
     * Creates the helpers and loads the settings each time the view is created. It uses the
     * application context for preferences and ServerConnector, and the activity for dialogs,
     * hashing and the picker.
     */
    private void initServices() {
        context = getActivity().getApplicationContext();

        // Initialize shared preferences
        appPrefs = context.getSharedPreferences("MobileTimeTec", 0);
        languagePrefs = context.getSharedPreferences("MobileTimetec_Language", 0);

        new LocalizedDateFormatter(getActivity());

        // Initialize dialog box
        dialog = new DialogHelper(getActivity());

        // Initialize web service
        apiClient = new ServerConnector(context, getActivity());

        hashHelper = new ClockingHelper(getActivity());

        permissionHelper = new AttachmentPicker(getActivity(), this);

        // ismemo is true while this screen exists and is set back to false in onDestroy.
        appPrefs.edit().putBoolean("ismemo", true).apply();

        // Limits can be set in preferences; without a stored value they are 100 characters for the
        // subject and 2000 for the message.
        maxSubjectLength = appPrefs.getInt("maxlength_memosubject", 100);
        maxMessageLength = appPrefs.getInt("maxlength_memomessage", 2000);

        // Static lengths are reset because a previous instance may have left them non-zero, which
        // would enable submit on an empty form.
        subjectLength = 0;
        messageLength = 0;

        currentFileName = null;
        attachmentCount = 0;

        // Casting requires the host activity to be a SubContentActivity; any other host throws
        // ClassCastException here.
        SubContentActivity parentActivity = (SubContentActivity) this.getActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Static view fields are cleared only if they still point at this instance's views, so a
        // newer fragment that has already set them keeps its own.
        if (rootView != null && receiverView == rootView.findViewById(R.id.tv_memo_receiver)) {
            receiverView = null;
        }
        if (rootView != null && submitButton == rootView.findViewById(R.id.btn_memo_submit)) {
            submitButton = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the ismemo flag set in initServices, and sets googlePhotoNum back to 1.
        appPrefs.edit().putBoolean("ismemo", false).apply();
        appPrefs.edit().putInt("googlePhotoNum", 1).apply();
    }

    private void initEmptyState() {
    }

    /**
     * Handles the file picking action. Checks the Android version and shows the picker.
     */
    public void pickAttachment() {
        // From API 23, permissions are checked at runtime before the chooser opens. Older versions
        // grant them at install time, so the document picker opens directly.
        if (Build.VERSION.SDK_INT >= 23) {
            checkPermissions();
        } else {
            // Show document picker
            Intent chooserIntent = permissionHelper
                    .getDocumentIntent(AttachmentPicker.ALL_DOC_TYPES, true);

            startActivityForResult(chooserIntent, 720);
        }
    }

    /**
     * Disables the option in SubContentActivity and clicks the submit button.
     */
    public void submit() {
        // Disables the activity option first, then runs the submit button's click handler, which
        // performs the whole upload and send. Needs submitButton to be set.
        SubContentActivity.setOptionEnabled(false);
        submitButton.performClick();
    }

    /**
     * Called by AttachmentPicker with the selected file. Checks the size limit and adds the file to the UI.
     * @param fileUri The path of the selected file.
     * @param canDelete When true, the file is handled by addAttachment.
     */
    @Override
    public void onFileSelected(final String fileUri, final boolean canDelete) {
        // When canDelete is true, the path goes to addAttachment; when false, the same size check
        // and slot filling run inline.
        if (canDelete) {
            addAttachment(fileUri);
        } else {
            if (fileUri != null && !fileUri.equals("")) {
                // Sizes here use decimal units, bytes divided by 1000 and then by 1000, so 10 MB
                // means 10,000,000 bytes.
                double totalAttachmentSizeKb = Double.parseDouble(String.valueOf((new File(fileUri).length()/1000.0F)));
                double totalAttachmentSizeMb = totalAttachmentSizeKb/1000;
                // Rejects a file that is larger than 10 MB on its own, or one that would lift the
                // total past 10 MB; for example, 6.0 MB attached plus 4.5 MB new gives 10.5 and
                // the alert. Nothing is added in that case.
                if (totalAttachmentSizeMb>10 || totalAttachmentSizeMb+attachmentSizeMb>10) {
                    dialog.showMessageDialog(languagePrefs.getString("alert", getResources().getString(R.string.alert)),
                            languagePrefs.getString("msg_filesizeexceed", getResources().getString(R.string.msg_filesizeexceed)),
                            DialogHelper.TYPE_KEY,
                            new DialogHelper.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    dialog.dismiss();
                                    updateSubmitState();
                                }
                            });
                } else {
                    if (fileUri != null && !fileUri.equals("")) {
                        // Stored at index attachmentCount, which is the first free entry because
                        // the array is packed. attachmentCount must be below 5 here.
                        attachmentPaths[attachmentCount] = String.valueOf(fileUri);
                        attachmentCount++;
                    }
                    // Total is recomputed from all filled slots rather than added to, so it
                    // matches the files as they are now.
                    double totalAttachmentSizeKb2 = 0.0;

                    for (int i = 0; i < 5; i++) {
                        if (!attachmentPaths[i].equals("")) {
                            totalAttachmentSizeKb2 += Double.parseDouble(String.valueOf((new File(attachmentPaths[i]).length() / 1000.0F)));
                        }
                    }
                    double totalAttachmentSizeMb2 = totalAttachmentSizeKb2 / 1000;
                    attachmentSizeMb = totalAttachmentSizeMb2;

                    if (fileUri != null && !fileUri.equals("")) {
                        // Get filename and add to list of attachments if there is less than 5 attachments
                        String fileName = fileUri.substring(fileUri.lastIndexOf('/') + 1, fileUri.length());
                        currentFileName = fileName;
                        String attachmentFileType = currentFileName.substring(currentFileName.lastIndexOf(".") + 1);

                        // Fills the first slot whose label is empty, which in a packed list is the
                        // slot just written in attachmentPaths.
                        if (attachmentName1.getText() == "" && currentFileName != null) {
                            if (currentFileName.length() > 20) {
                                attachmentName1.setText(currentFileName.substring(0, 20) + "..." + attachmentFileType);
                            } else {
                                attachmentName1.setText(currentFileName);
                            }
                            setAttachmentIcon(fileUri, attachmentIcon1);
                            attachmentLayout1.setVisibility(View.VISIBLE);
                        } else if (attachmentName2.getText() == "" && currentFileName != null) {
                            if (currentFileName.length() > 20) {
                                attachmentName2.setText(currentFileName.substring(0, 20) + "..." + attachmentFileType);
                            } else {
                                attachmentName2.setText(currentFileName);
                            }
                            setAttachmentIcon(fileUri, attachmentIcon2);
                            attachmentLayout2.setVisibility(View.VISIBLE);
                        } else if (attachmentName3.getText() == "" && currentFileName != null) {
                            if (currentFileName.length() > 20) {
                                attachmentName3.setText(currentFileName.substring(0, 20) + "..." + attachmentFileType);
                            } else {
                                attachmentName3.setText(currentFileName);
                            }
                            setAttachmentIcon(fileUri, attachmentIcon3);
                            attachmentLayout3.setVisibility(View.VISIBLE);
                        } else if (attachmentName4.getText() == "" && currentFileName != null) {
                            if (currentFileName.length() > 20) {
                                attachmentName4.setText(currentFileName.substring(0, 20) + "..." + attachmentFileType);
                            } else {
                                attachmentName4.setText(currentFileName);
                            }
                            setAttachmentIcon(fileUri, attachmentIcon4);
                            attachmentLayout4.setVisibility(View.VISIBLE);
                        } else if (attachmentName5.getText() == "" && currentFileName != null) {
                            if (currentFileName.length() > 20) {
                                attachmentName5.setText(currentFileName.substring(0, 20) + "..." + attachmentFileType);
                            } else {
                                attachmentName5.setText(currentFileName);
                            }
                            setAttachmentIcon(fileUri, attachmentIcon5);
                            attachmentLayout5.setVisibility(View.VISIBLE);
                        }
                        // Same fifth-slot rule as the delete handlers: the activity's sendButton
                        // is dimmed and disabled once all five slots are filled.
                        if (attachmentName5.getText() != "") {
                            SubContentActivity.sendButton.setEnabled(false);

                            SubContentActivity.sendButton.setAlpha(.5f);
                        } else {
                            SubContentActivity.sendButton.setEnabled(true);

                            SubContentActivity.sendButton.setAlpha(1.0f);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds one file path to the next free slot after the 10 MB check, recomputes attachmentSizeMb,
     * and shows the file's name and icon. A null or empty path does nothing.
     */
    public void addAttachment(String fileUri) {
        if (fileUri != null && !fileUri.equals("")) {
            // Example: a 2,500,000-byte file counts as 2500 KB here, which is 2.5 MB.
            double totalAttachmentSizeKb = Double.parseDouble(String.valueOf((new File(fileUri).length()/1000.0F)));
            double totalAttachmentSizeMb = totalAttachmentSizeKb/1000;
            DecimalFormat df2 = new DecimalFormat("0.00");

            // Too-large files are not added. The alert's confirm button dismisses it and re-runs
            // updateSubmitState.
            if (totalAttachmentSizeMb>10 || attachmentSizeMb+totalAttachmentSizeMb>10) {
                dialog.showMessageDialog(languagePrefs.getString("alert", getResources().getString(R.string.alert)),
                        languagePrefs.getString("msg_filesizeexceed", getResources().getString(R.string.msg_filesizeexceed)),
                        DialogHelper.TYPE_KEY,
                        new DialogHelper.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                dialog.dismiss();
                                updateSubmitState();
                            }
                        });
            } else {
                if (fileUri != null && !fileUri.equals("")) {
                    // attachmentCount is the packed slot index and must be below 5 for this write.
                    attachmentPaths[attachmentCount] = String.valueOf(fileUri);
                    attachmentCount++;
                }

                double totalAttachmentSizeKb2 = 0.0;

                for (int i = 0; i < 5; i++) {
                    if (!attachmentPaths[i].equals("")) {
                        totalAttachmentSizeKb2 += Double.parseDouble(String.valueOf((new File(attachmentPaths[i]).length() / 1000.0F)));
                    }
                }
                double totalAttachmentSizeMb2 = totalAttachmentSizeKb2/1000;

                // Rounding off decimal points to 2 places
                String fileSizeMbString = df2.
                        format(totalAttachmentSizeMb2).
                        concat(" MB");

                attachmentSizeMb = totalAttachmentSizeMb2;

                String.valueOf(totalAttachmentSizeMb2);

                if (fileUri != null && !fileUri.equals("")) {
                    // Get filename and add to list of attachments if there is less than 5 attachments
                    String fileName = fileUri.substring(fileUri.lastIndexOf('/') + 1, fileUri.length());
                    currentFileName = fileName;
                    String attachmentFileType = currentFileName.substring(currentFileName.lastIndexOf(".")+1);

                    // A label longer than 20 characters is cut to its first 20, followed by an
                    // ellipsis and the extension.
                    if (attachmentName1.getText() == "" && currentFileName!=null) {
                        if (currentFileName.length()>20) {
                            attachmentName1.setText(currentFileName.substring(0,20)+"..."+attachmentFileType);
                        } else {
                            attachmentName1.setText(currentFileName);
                        }
                        setAttachmentIcon(fileUri, attachmentIcon1);
                        attachmentLayout1.setVisibility(View.VISIBLE);
                    } else if (attachmentName2.getText() == "" && currentFileName!=null) {
                        if (currentFileName.length()>20) {
                            attachmentName2.setText(currentFileName.substring(0,20)+"..."+attachmentFileType);
                        } else {
                            attachmentName2.setText(currentFileName);
                        }
                        setAttachmentIcon(fileUri, attachmentIcon2);
                        attachmentLayout2.setVisibility(View.VISIBLE);
                    } else if (attachmentName3.getText() == "" && currentFileName!=null) {
                        if (currentFileName.length()>20) {
                            attachmentName3.setText(currentFileName.substring(0,20)+"..."+attachmentFileType);
                        } else {
                            attachmentName3.setText(currentFileName);
                        }
                        setAttachmentIcon(fileUri, attachmentIcon3);
                        attachmentLayout3.setVisibility(View.VISIBLE);
                    } else if (attachmentName4.getText() == "" && currentFileName!=null) {
                        if (currentFileName.length()>20) {
                            attachmentName4.setText(currentFileName.substring(0,20)+"..."+attachmentFileType);
                        } else {
                            attachmentName4.setText(currentFileName);
                        }
                        setAttachmentIcon(fileUri, attachmentIcon4);
                        attachmentLayout4.setVisibility(View.VISIBLE);
                    } else if (attachmentName5.getText() == "" && currentFileName!=null) {
                        if (currentFileName.length()>20) {
                            attachmentName5.setText(currentFileName.substring(0,20)+"..."+attachmentFileType);
                        } else {
                            attachmentName5.setText(currentFileName);
                        }
                        setAttachmentIcon(fileUri, attachmentIcon5);
                        attachmentLayout5.setVisibility(View.VISIBLE);
                    }
                    // Once the fifth slot is filled, the activity's sendButton is disabled and
                    // dimmed; otherwise it is enabled at full opacity.
                    if (attachmentName5.getText()!="" ) {
                        SubContentActivity.sendButton.setEnabled(false);

                        SubContentActivity.sendButton.setAlpha(.5f);
                    } else {
                        SubContentActivity.sendButton.setEnabled(true);

                        SubContentActivity.sendButton.setAlpha(1.0f);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String results = String.valueOf(requestCode)+" | "+resultCode+" | "+Activity.RESULT_OK+" | "+data;
        // Only a successful result for request code 720, the chooser, is handled. The data goes to
        // permissionHelper, which was created with this fragment as its FileSelectionListener.
        if (resultCode == Activity.RESULT_OK && requestCode == 720) {
            permissionHelper.onResult(data, false);
        }
    }
}
