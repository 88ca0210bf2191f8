package com.pelvedor.timetecandroid.general;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.pelvedor.timetecandroid.R;

/**
 * A Dialog that builds all its sections from one layout; callers choose which sections and buttons
 * to show.
 */
public class DialogHelper extends Dialog {
    private final Context context;
    private int currentMode = 0;
    private String acceptLabel;
    private String confirmLabel;
    private String submitLabel;
    private String secondaryLabel;
    private String cancelLabel;
    private String okLabel;
    private String removeEmailPasswordMessage;
    private String confirmText;
    private String blankReturnErrorMessage;
    private String detailText;
    private String headerText2;
    private String countPattern;
    private String cachedText;
    private String defaultText;
    private String errorText;
    private LinearLayout formLayout;
    private LinearLayout cancelLayout;
    private String resendCodeLabel;
    private LinearLayout customLayout, rootLayout, confirmLayout, cancelLayout2,
            assignWifiLayout, clockingOptionLayout, onlyDiscloseLayout, cancelReasonLayout, assignWifiCheckboxLayout, assignWifiApLayout,
            summaryLayout, checkboxLayout, optionContainer, centerButtonLayout, inputLayout, secondButtonLayout,
            notifyLayout, updateMobileIdLayout, layoutToggle, checkRow, attachmentLayout, attachmentLayout2, temperatureRemarkLayout, layoutC, extraLayout, extraLayout2;
    private TextView dialogTitleText, clockingRemarkText, renameCheckpointTitleText, checkpointTitleText,
            accessPointNameText, resetAccessPointText, resetAccessPointNameText,
            hintView, updateWifiText, summaryView, detailView, attachmentText, clockingRemarkTitleText, successMessageText, messageView,
            removeUserAccText, clockInTimeText, clockInTypeText, counterText, inputCounter, checkpointNameCharCountText, onlyDiscloseText,
            macAddressText, resetMacAddressText, assignWifiText, notifyLabel, mobileIdLabel, mobileIdValue, updateMobileIdContent,
            pairingText, didntReceiveText, btnResend, pairingCodeErrorText, headerText,
            cancelReasonCharCountText, errorView,batchApprovalCharCountText, clockingTypeText;
    public EditText inputField, remarkEdit, reasonEdit;
    private EditText checkpointNameEdit, etSecond, nameInput, etPin2, etPin3, etPin4, etPin5, etPin6, etInputAlt,
            cancelReasonEdit, etAmount, batchApprovalEdit;
    private ImageView alertIcon, checkIcon, attachmentImage, attachmentDeleteImage;
    public CheckBox cbCcToggle;
    private CheckBox cbOption1, cbOption2, agreeCheckBox;
    private Button btnSubmit, btnPrimary, negativeButton;

    private SwitchCompat onlyDiscloseSwitch;
    private ListView listView;
    private TextView secondButtonText;
    private SharedPreferences appPrefs, appPrefs2;
    private String messageValue;
    private String checkType3Label;
    private String checkType4Label;
    private String checkType5Label;
    private String checkTypeDefaultLabel;
    private String checkType1Label;
    private String dismissLabel;
    private String breakOutLabel;
    public Button actionButton;
    private String confirmLabel2;
    private String pairingCodeSentMessage;
    /**
     * Points at this dialog so listeners inside anonymous classes can dismiss it.
     */
    private DialogHelper self = this;

    /**
     * Inflates the shared dialog_custom layout and looks up every section's views once, even
     * though a given dialog shows only some of them. Every findViewById result is used without a
     * null check, so each id must exist in that layout.
     */
    private void setupViews() {
        // Two preference files are used. "MobileTimetec_Language" holds translated labels keyed by
        // name. "MobileTimeTec" holds the language code and the note length setting.
        appPrefs = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        appPrefs2 = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        defaultText = appPrefs2.getString("language", "en");
        // Must run before setContentView. Android rejects window feature requests once content has
        // been added, so moving this lower throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);
        // Only taps outside the dialog are ignored here; this call does not change the back key.
        setCanceledOnTouchOutside(false);
        // The width comes from the system display metrics, not this dialog's window or activity.
        // The cast truncates: a 1080 px wide display gives 972 px. The height stays WRAP_CONTENT
        // so each section sizes itself.
        int targetWidth = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.90);
        getWindow().setLayout(targetWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        // Stays 0 when "maxlength_note" has never been stored.
        currentMode = appPrefs2.getInt("maxlength_note", 0);
        customLayout = findViewById(R.id.ll_custom);
        inputField = findViewById(R.id.et_roster_note);
        inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The raw input type sets only the keyboard class, without the multi-line flag, so the
        // keyboard offers the Done action from the line above instead of a newline key. The view's
        // own line settings from the layout stay as they are.
        inputField.setRawInputType(InputType.TYPE_CLASS_TEXT);
        counterText = findViewById(R.id.tv_roster_charactercount);
        rootLayout = findViewById(R.id.ll_button);
        secondButtonLayout = findViewById(R.id.ll_secondbutton);
        secondButtonText = findViewById(R.id.tv_secondbutton);
        confirmLayout = findViewById(R.id.ll_btn_positive);
        centerButtonLayout = findViewById(R.id.ll_btn_center);
        cancelLayout2 = findViewById(R.id.ll_btn_negative);
        btnSubmit = findViewById(R.id.btn_positive);
        btnPrimary = findViewById(R.id.btn_center);
        negativeButton = findViewById(R.id.btn_negative);
        dialogTitleText = findViewById(R.id.tv_dialog_title);
        listView = findViewById(R.id.lv_custom);
        // An empty header occupies list position 0. Positions passed to item click listeners count
        // this header, so adapter item n arrives as position n + 1.
        listView.addHeaderView(new View(context));
        alertIcon = findViewById(R.id.img_dialog_alert);
        checkIcon = findViewById(R.id.img_dialog_type);
        clockingTypeText = findViewById(R.id.tv_dialog_type);
        messageView = findViewById(R.id.tv_dialog_content);
        layoutToggle = findViewById(R.id.ll_removeuseracc);
        removeUserAccText = findViewById(R.id.tv_removeuseracc);
        cbCcToggle = findViewById(R.id.cb_removeuseracc);
        notifyLayout = findViewById(R.id.ll_notifyuser);
        notifyLabel = findViewById(R.id.tv_notifyuser);
        cbOption1 = findViewById(R.id.cb_notifyuser);
        assignWifiLayout = findViewById(R.id.ll_assignwifi);
        checkpointTitleText = findViewById(R.id.tv_checkpointitle);
        // The same stored checkpoint title is used for both the assign and rename sections.
        checkpointTitleText.setText(appPrefs.getString("checkpointname", context.getResources().getString(R.string.checkpointname)));
        checkpointNameEdit = findViewById(R.id.et_checkpointname);
        checkpointNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        checkpointNameEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        checkpointNameCharCountText = findViewById(R.id.tv_cpname_charactercount);
        assignWifiCheckboxLayout = findViewById(R.id.ll_assignwifi_cb);
        assignWifiText = findViewById(R.id.tv_assignwifi);
        agreeCheckBox = findViewById(R.id.cb_assignwifi);
        accessPointNameText = findViewById(R.id.tv_accesspointname);
        macAddressText = findViewById(R.id.tv_macaddress);
        assignWifiApLayout = findViewById(R.id.ll_assignwifi_ap);
        inputLayout = findViewById(R.id.ll_renamecheckpoint);
        renameCheckpointTitleText = findViewById(R.id.tv_renamecheckpointitle);
        renameCheckpointTitleText.setText(appPrefs.getString("checkpointname", context.getResources().getString(R.string.checkpointname)));
        etSecond = findViewById(R.id.et_renamecheckpoint);
        etSecond.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etSecond.setRawInputType(InputType.TYPE_CLASS_TEXT);
        inputCounter = findViewById(R.id.tv_renamecp_charactercount);
        checkboxLayout = findViewById(R.id.ll_resetaccesspoint);
        checkRow = findViewById(R.id.ll_resetaccesspoint_cb);
        resetAccessPointText = findViewById(R.id.tv_resetaccesspoint);
        cbOption2 = findViewById(R.id.cb_resetaccesspoint);
        resetAccessPointNameText = findViewById(R.id.tv_restaccesspointname);
        resetMacAddressText = findViewById(R.id.tv_reset_macaddress);
        optionContainer = findViewById(R.id.ll_resetwifi_ap);
        summaryLayout = findViewById(R.id.ll_updatewifi);
        hintView = findViewById(R.id.tv_updatewificpname);
        updateWifiText = findViewById(R.id.tv_updatewifi);
        updateWifiText.setText(appPrefs.getString("wifiassignto", context.getResources().getString(R.string.wifiassignto)));
        summaryView = findViewById(R.id.tv_updatewifiname);
        detailView = findViewById(R.id.tv_updatewifimacaddress);
        cancelLayout = findViewById(R.id.ll_img_close);
        // The close icon dismisses straight away through the self reference, without touching any
        // field or input value.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.this.self.dismiss();
            }
        });
        // Each label is read from the language preferences and falls back to the bundled string
        // resource when the key is absent. Labels are read only here, so a language change after
        // construction is not reflected in an open dialog.
        cachedText = appPrefs.getString("minute", context.getResources().getString(R.string.mins));
        countPattern = appPrefs.getString("secs", context.getResources().getString(R.string.secs));
        acceptLabel = appPrefs.getString("ok", context.getResources().getString(R.string.btn_ok));
        confirmLabel = appPrefs.getString("confirm", context.getResources().getString(R.string.btn_confirm));
        submitLabel = appPrefs.getString("yes", context.getResources().getString(R.string.btn_yes));
        secondaryLabel = appPrefs.getString("no", context.getResources().getString(R.string.btn_no));
        cancelLabel = appPrefs.getString("btn_tryagain", context.getResources().getString(R.string.btn_tryagain));
        confirmText = appPrefs.getString("save", context.getResources().getString(R.string.btn_save));
        appPrefs.getString("characters", context.getResources().getString(R.string.characters));
        headerText2 = appPrefs.getString("skip", context.getResources().getString(R.string.skip));
        appPrefs.getString("clockin", context.getResources().getString(R.string.clockin));
        detailText = appPrefs.getString("send", context.getResources().getString(R.string.btn_send));
        blankReturnErrorMessage = appPrefs.getString("blankreturn_error", context.getResources().getString(R.string.blankreturn_error));
        removeEmailPasswordMessage = appPrefs.getString("msgremoveemailandpassword", context.getResources().getString(R.string.msgremoveemailandpassword));
        // The text is set at construction, so the remove account row always starts with this
        // message.
        removeUserAccText.setText(removeEmailPasswordMessage);
        clockingOptionLayout = findViewById(R.id.ll_clockingremark);
        clockingRemarkText = findViewById(R.id.tv_clockingremark);
        clockingRemarkText.setText(appPrefs.getString("inputclockingremark", context.getResources().getString(R.string.inputclockingremark)));
        formLayout = findViewById(R.id.ll_inputclockingremark);
        clockInTimeText = findViewById(R.id.tv_clockingtime);
        clockInTypeText = findViewById(R.id.tv_clockintype);
        remarkEdit = findViewById(R.id.et_remark);
        remarkEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        remarkEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        // Right-to-left languages use the mirrored attachment views
        if (appPrefs2.getString("language", "en").equalsIgnoreCase("ar") || appPrefs2.getString("language", "en").equalsIgnoreCase("fa")) {
            attachmentLayout2 = findViewById(R.id.ll_attachment_ar);
            attachmentText = findViewById(R.id.tv_attachment_ar);
            attachmentImage = findViewById(R.id.iv_attachment_ar);
            attachmentDeleteImage = findViewById(R.id.attachmentdelete_ar);
        } else {
            attachmentLayout2 = findViewById(R.id.ll_attachment);
            attachmentText = findViewById(R.id.tv_attachment);
            attachmentImage = findViewById(R.id.iv_attachment);
            attachmentDeleteImage = findViewById(R.id.attachmentdelete);
        }

        // Only the row picked for the current language is made visible here. The other variant
        // keeps whatever visibility the layout gives it.
        attachmentLayout2.setVisibility(View.VISIBLE);
        actionButton = findViewById(R.id.btn_savecheck);
        actionButton.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        attachmentLayout = findViewById(R.id.ll_clockingremarksuccess);
        clockingRemarkTitleText = findViewById(R.id.tv_dialog_title_clockingremark);
        successMessageText = findViewById(R.id.tv_successmsg);
        successMessageText.setText(appPrefs.getString("msg_clockingremarksuccess", context.getResources().getString(R.string.msg_clockingremarksuccess)));
        // The save button is wired here, so any other listener set on actionButton later replaces
        // this one.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.this.updateConfirmButton();
            }
        });
        resendCodeLabel = appPrefs.getString("btn_resendcode", context.getResources().getString(R.string.btn_resendcode));
        messageValue = appPrefs.getString("mobileid", context.getResources().getString(R.string.mobileid));
        confirmLabel2 = appPrefs.getString("msg_didnt_receive_pairingcode", context.getResources().getString(R.string.msg_didnt_receive_pairingcode));
        pairingCodeSentMessage = appPrefs.getString("msg_pairing_code_sent", context.getResources().getString(R.string.msg_pairing_code_sent));
        breakOutLabel = appPrefs.getString("breakout", context.getResources().getString(R.string.breakout));
        checkType3Label = appPrefs.getString("resumein", context.getResources().getString(R.string.resumein));
        checkType4Label = appPrefs.getString("otin", context.getResources().getString(R.string.otin));
        checkType5Label = appPrefs.getString("otout", context.getResources().getString(R.string.otout));
        checkTypeDefaultLabel = appPrefs.getString("clockedin", context.getResources().getString(R.string.clockin));
        checkType1Label = appPrefs.getString("clockedout", context.getResources().getString(R.string.clockout));
        dismissLabel = appPrefs.getString("later", context.getResources().getString(R.string.later));
        okLabel = appPrefs.getString("update", context.getResources().getString(R.string.update));
        layoutC = findViewById(R.id.ll_inputoutofareaclocking);
        reasonEdit = findViewById(R.id.et_reason);
        reasonEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        reasonEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        extraLayout = findViewById(R.id.ll_viewfullprofile);
        headerText = findViewById(R.id.tv_viewfullprofilepassword);
        etInputAlt = findViewById(R.id.et_viewfullprofilepassword);
        etInputAlt.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etInputAlt.setRawInputType(InputType.TYPE_CLASS_TEXT);
        errorView = findViewById(R.id.tv_viewfullprofileerrortext);
        temperatureRemarkLayout = findViewById(R.id.ll_temperature_remark);
        etAmount = findViewById(R.id.et_temperature);
        extraLayout2 = findViewById(R.id.ll_batchApproval);
        batchApprovalEdit = findViewById(R.id.et_batchapproval);
        batchApprovalEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        batchApprovalEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        batchApprovalCharCountText = findViewById(R.id.tv_charactercount_batchapproval);
        updateMobileIdLayout = findViewById(R.id.ll_update_mobileid);
        mobileIdLabel = findViewById(R.id.tv_mobileid);
        mobileIdValue = findViewById(R.id.tv_mobileid_value);
        updateMobileIdContent = findViewById(R.id.tv_update_mobileid_content);
        pairingText = findViewById(R.id.tv_pairing_text);
        didntReceiveText = findViewById(R.id.tv_didnt_receive);
        btnResend = findViewById(R.id.tv_resend_code);
        pairingCodeErrorText = findViewById(R.id.tv_pairing_code_error);
        // Six separate fields, one per character of the code entered in the mobile ID section.
        nameInput = findViewById(R.id.et_mobileid_char1);
        etPin2 = findViewById(R.id.et_mobileid_char2);
        etPin3 = findViewById(R.id.et_mobileid_char3);
        etPin4 = findViewById(R.id.et_mobileid_char4);
        etPin5 = findViewById(R.id.et_mobileid_char5);
        etPin6 = findViewById(R.id.et_mobileid_char6);
        cancelReasonLayout = findViewById(R.id.ll_cancelreason);
        cancelReasonEdit = findViewById(R.id.et_cancelreason);
        cancelReasonEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        cancelReasonEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        cancelReasonCharCountText = findViewById(R.id.tv_charactercount_cancelreason);
        onlyDiscloseLayout = findViewById(R.id.ll_onlydisclose);
        errorText = appPrefs.getString("discloseonlyapproves", context.getResources().getString(R.string.discloseonlyapproves));
        onlyDiscloseText = findViewById(R.id.tv_onlydisclose);
        // The switch label takes its text from errorText, which is loaded just above it.
        onlyDiscloseText.setText(errorText);
        onlyDiscloseSwitch = findViewById(R.id.switch_only_disclose);
    }
}
