/*
 * Builds the app's popups from one custom dialog layout reused by a single instance: a show method
 * first calls resetViews (directly or via resetLayout, resetState or initViews) to hide optional
 * sections, then reveals the sections, labels and handlers its form needs and calls show(). Labels
 * load once in setupViews from a language preference store with string-resource fallbacks; a
 * second store supplies and receives session data such as credentials, CC recipients and clocking
 * values. Button handlers call the listener saved by the latest show call, and many leave
 * dismissing to it. Nested listener interfaces forward between alternate method names by default,
 * and the public methods near the end are aliases of a few show methods.
 */
package com.pelvedor.timetecandroid.general;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import app.adapter.DashboardRecordAdapter;
import app.adapter.DropdownHeaderAdapter;
import app.adapter.StringListAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.object.ClockingRecord;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.object.PopupMenuHelper;
import com.pelvedor.timetecandroid.object.SelectableItem;
import com.pelvedor.timetecandroid.object.StaffItem;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Dialog subclass whose single layout holds every section any popup needs; the view fields
 * below are bound once in setupViews, and the show methods only switch their visibility, text and
 * click handlers, so state left by one dialog can still be on a view when the next one is built.
 */
public class DialogHelper extends Dialog {
    /**
     * Context given to the constructor, used for resources, system services, the input method
     * manager and starting SubContentActivity; the CC picker handlers cast it to Activity, so on
     * those paths it must be an Activity.
     */
    private final Context context;
    /**
     * Character limit for showInputDialog, read from the maxlength_note preference in setupViews
     * with 250 as the default; it feeds both the length filter and the counter text.
     */
    private int currentMode = 0;
    /**
     * Localized labels loaded once in setupViews from the language store, each with a string
     * resource as fallback; a label changed in the store afterwards is not picked up by this
     * instance.
     */
    private String okText;
    private String confirmLabel;
    private String yesText;
    private String noText;
    private String tryAgainText;
    private String updateText;
    private String removeEmailPasswordMessage;
    private String saveText;
    private String blankReturnErrorMessage;
    private String sendText;
    private String skipText;
    /**
     * Time-unit words for the resend countdown; setupViews loads them from the language store, and
     * startCountdown overwrites both with English words whenever the language code is en.
     */
    private String secondUnit;
    private String minuteUnit;
    /**
     * Language code read once in setupViews; the countdown reads it to decide whether to switch to
     * English singular or plural units.
     */
    private String languageCode;
    private String onlyDiscloseLabel;
    /**
     * Clocking remark form section; open() reveals it and hands it to
     * ClockingCallback.onClockingSelected together with rootLayout and attachmentLayout, so the
     * caller can change what the dialog shows after sending.
     */
    private LinearLayout formLayout;
    /**
     * Close icon at the top of the dialog; resetViews makes it visible again, and the show methods
     * replace its click handler, so the one set in setupViews serves only until the first show
     * call.
     */
    private LinearLayout cancelLayout;
    private String resendCodeLabel;
    /**
     * Section containers inside the shared layout; resetViews hides a fixed subset of them and the
     * show methods reveal the ones their form uses.
     */
    private LinearLayout customLayout, rootLayout, confirmLayout, cancelLayout2,
            assignWifiLayout, clockingOptionLayout, onlyDiscloseLayout, cancelReasonLayout, assignWifiCheckboxLayout, assignWifiApLayout,
            summaryLayout, checkboxLayout, optionContainer, centerButtonLayout, inputLayout, secondButtonLayout,
            notifyLayout, updateMobileIdLayout, layoutToggle, checkRow, attachmentLayout, attachmentLayout2, temperatureRemarkLayout, layoutC, extraLayout, extraLayout2;
    /**
     * Text views of the shared layout; several are given fixed labels in setupViews, the rest are
     * filled by the show method that reveals their section.
     */
    private TextView titleView, clockingRemarkText, renameCheckpointTitleText, checkpointTitleText,
            accessPointNameText, resetAccessPointText, resetAccessPointNameText,
            hintView, updateWifiText, summaryView, detailView, attachmentText, clockingRemarkTitleText, successMessageText, messageView,
            removeUserAccText, clockInTimeText, clockInTypeText, counterText, inputCounter, checkpointNameCharCountText, onlyDiscloseText,
            macAddressText, resetMacAddressText, assignWifiText, notifyLabel, mobileIdLabel, mobileIdValue, updateMobileIdContent,
            pairingText, didntReceiveText, btnResend, pairingCodeErrorText, headerText,
            cancelReasonCharCountText, errorView,batchApprovalCharCountText, clockingTypeText;
    /**
     * Public so callers can read or clear the note, clocking remark and out-of-area reason fields
     * from their callbacks.
     */
    public EditText inputField, remarkEdit, reasonEdit;
    /**
     * nameInput and etPin2 to etPin6 are the six pairing code fields that createPinWatcher links
     * into one chain; etAmount is the number field of showAmountDialog.
     */
    private EditText checkpointNameEdit, etSecond, nameInput, etPin2, etPin3, etPin4, etPin5, etPin6, etInputAlt,
            cancelReasonEdit, etAmount, batchApprovalEdit;
    private ImageView alertIcon, checkIcon, attachmentImage, attachmentDeleteImage;
    /**
     * Checkbox of the row that showChoiceDialog(String, String, int, ChoiceListener) reveals;
     * public so the caller can read its state in onPositive.
     */
    public CheckBox cbCcToggle;
    private CheckBox cbOption1, cbOption2, agreeCheckBox;
    /**
     * btnSubmit sits in the positive slot and negativeButton in the negative slot of the
     * two-button row, btnPrimary is the centre button; btn_center is also bound to the static
     * confirmButton and negativeButton2, so those three names drive one view.
     */
    private Button btnSubmit, btnPrimary, negativeButton;

    /**
     * Switch of the only-disclose row in showReasonDialog; updateSwitchColors restyles it for its
     * checked state.
     */
    private SwitchCompat onlyDiscloseSwitch;
    /**
     * Shared list for the list dialogs; setupViews gives it one empty header view, which shifts
     * item positions by one.
     */
    private ListView listView;
    private TextView secondButtonText;
    /**
     * appPrefs is the language store that supplies translated labels; appPrefs2 holds the language
     * code and session data such as credentials, stored recipients and clocking values.
     */
    private SharedPreferences appPrefs, appPrefs2;
    private String mobileIdText;
    private String checkType3Label;
    private String checkType4Label;
    private String checkType5Label;
    private String checkTypeDefaultLabel;
    private String checkType1Label;
    private String laterText;
    private String breakOutLabel;
    public Button actionButton;
    private String noPairingCodeMessage;
    private String pairingCodeSentMessage;
    /**
     * Alias of this dialog used inside listeners; self.dismiss() and dismiss() act on the same
     * object.
     */
    private DialogHelper self = this;

    /**
     * Type codes callers pass as the int argument of show methods; setIconByType gives a few of
     * them their own icon, and the STYLE values below suppress the icon in the methods that test
     * for them.
     */
    public static int TYPE_INFO = 1, TYPE_WARNING = 2, TYPE_QUESTION = 3, TYPE_ERROR = 4, TYPE_LOADING = 5,
            TYPE_SUCCESS_HINT = 6, TYPE_NOTICE = 8, TYPE_ADVISORY = 11, TYPE_CLOCKING = 13,
     TYPE_TTC_OFFICE = 34, TYPE_PROGRESS = 7;

    /**
     * Type codes without an icon branch, so setIconByType shows the alert icon for them;
     * TYPE_CONNECTION also keeps showRecordListView from closing on an outside touch.
     */
    public static int TYPE_LOCATION = 9, TYPE_BLUETOOTH_DEVICE = 10, TYPE_CONNECTION = 12;

    /**
     * Codes checked by name: MODE_PREFILL in showInputDialog, MODE_LIST_ALL in showHtmlListDialog,
     * the STYLE values to skip the icon, TYPE_MAIL, TYPE_CALENDAR and TYPE_GPS to cap list rows,
     * and TYPE_MARKER to TYPE_TEMPERATURE for icons; every value declared in this class differs
     * from the others.
     */
    public static int TYPE_MARKER_PIN = 15, MODE_PREFILL = 16,
            TYPE_LOCK = 17, TYPE_MAIL = 18,
            TYPE_CALENDAR = 19, MODE_LIST_ALL = 20,
            STYLE_BASIC = 21, STYLE_COMPACT = 22,
            STYLE_FULL = 23, TYPE_KEY = 24,
            TYPE_MARKER = 25, TYPE_BLUETOOTH = 26,
            TYPE_GPS = 27, TYPE_SUCCESS = 28,
            TYPE_YES_NO = 29,TYPE_WIFI_OFF = 30, TYPE_NETWORK = 31, TYPE_TEMPERATURE = 32;

    /**
     * Mode that makes collapsed records unselectable in showDisableableListDialog and lets
     * showRecordListView show up to seven rows.
     */
    public static int MODE_DISABLE_ITEMS =14;

    /**
     * Further values callers pass; none has its own icon branch, so setIconByType shows the alert
     * icon for them.
     */
    public static int DEFAULT_ICON = 35, TYPE_ALERT = 36, WIFI_DIALOG_TYPE = 37, VIEW_PAGE_SYSTEM_ALERT = 38,
            TYPE_SETTINGS = 39, TYPE_WIFI = 40, TYPE_MIGRATION = 41, TYPE_LOCATION_OFF = 42, TYPE_HOLIDAY = 43,
            TYPE_ENABLE_LOCATION = 44, MODE_INPUT = 45;

    /**
     * counterFormat is scratch text rewritten by the counter watchers of several dialogs, so it
     * holds whichever counter ran last; maxLengthHint keeps the hint built by showInputDialog.
     */
    private String maxLengthHint, counterFormat, customerCountFormat, companyCountFormat;
    /**
     * Length of the cancel reason while it holds non-blank text, else 0; showReasonDialog's
     * counter watcher sets it and gates the save button on it.
     */
    private int currentType;
    private TextView reasonCountText, remarkCountText,
            companyCountText, customerCountText, clockingLocationText, workingLocationText;

    /**
     * Recipient and CC views of the clocking remark form, bound by open() to the left-to-right or
     * right-to-left variant; addInfoText, setCcRecipients, loadCcRecipients and clearCcRecipients
     * need open() to have run first or these are null.
     */
    private LinearLayout arrowLayout, ccListMain, workingLocationLayout, ccListLayout, ccSelectLayout, layoutCcClear;
    private TextView alertMessageText, currentLocationTitle;
    /**
     * Rebound by open() and by showRemarkRequest to the company and customer fields of their own
     * section, so they refer to whichever of the two forms was built last.
     */
    public EditText customerNameEdit, companyNameEdit;
    /**
     * Working location dropdown adapter created by showRemarkRequest; its selected key is what the
     * out-of-area submit reports.
     */
    private DropdownHeaderAdapter adapter;
    /**
     * Working locations passed to setWorkingLocations; showRemarkRequest uses only the keys, in
     * the map's iteration order, as dropdown entries.
     */
    private LinkedHashMap<String, Integer> selectedIndexMap;
    /**
     * itemList is the CC list decoded by loadCcRecipients; filteredItemList is rebuilt on each
     * picker tap from the main recipient and, for recipient requests, a copy of itemList.
     */
    private ArrayList<SelectableItem> filteredItemList, itemList;
    /**
     * Main recipient of the remark: open() clears it, setEditingCcRecipient sets it, and the
     * picker handlers fall back to the stored edit recipient when it is empty.
     */
    private SelectableItem currentRecipient;
    /**
     * Sixty-second close timer of showRemarkRequest; the field watchers pause it on each change
     * and countDownTimerView resumes it.
     */
    private PausableTimer autoDismissTimer;
    /**
     * One-second timer of showRemarkRequest that is cancelled on each change and restarted
     * afterwards; its onFinish resumes autoDismissTimer.
     */
    CountDownTimer countDownTimerView;
    /**
     * Instance registered through setCurrentInstance, reset, resetDialog or by tapping the
     * clocking option; getInstance returns it, and it is null until something registers one.
     */
    private static DialogHelper currentInstance;
    /**
     * Measure spec without a size limit, so measureListHeight gets each row's natural height.
     */
    private static final int MEASURE_UNSPECIFIED = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    /**
     * True when open() finds CC uids stored for the remark being edited; the send handlers then
     * post editCCRecipientUid instead of selectedCCRecipientUid, and clearCcRecipients sets it
     * back to false. Being static, it is shared by every instance.
     */
    private static boolean ccEdited = false;
    /**
     * The six pairing field watchers are static, so all instances share them; createPinWatcher
     * removes a field's old watcher before building its replacement, and the dismiss listener of
     * showCountdownDialog detaches them.
     */
    private static TextWatcher firstWatcher;
    private static TextWatcher secondWatcher;
    private static TextWatcher thirdWatcher;
    private static TextWatcher fourthWatcher;
    private static TextWatcher fifthWatcher;
    private static TextWatcher sixthWatcher;
    /**
     * Held in fields so open() and showReasonDialog can remove the previous watcher before
     * attaching a new one.
     */
    private TextWatcher remarkLineWatcher, remarkCountWatcher, companyCountWatcher, customerCountWatcher, cancelReasonCountWatcher;
    /**
     * Picks weight 1 instead of 0.9 for a CC list of three names or fewer in updateExpandState.
     */
    private static boolean useFullWeight = false;
    /**
     * Working location popup and its helpers, rebuilt by each showRemarkRequest call that has
     * locations to offer.
     */
    private ListPopupWindow listPopup;
    private PopupMenuHelper dropdownAdapter, popupHelper;
    private ImageView arrowImage;
    private RelativeLayout recipientLayout, ccRecipientLayout;

    /**
     * Static view references outlive the dialog and belong to whichever instance set them last.
     * Each open() rebinds them to its own layout.
     */
    public static Button confirmButton;
    /**
     * Bound by showRemarkRequest to btn_center, the same view as btnPrimary and confirmButton, and
     * used there as the submit button.
     */
    public static Button negativeButton2;
    /**
     * recipientText is rebound by open(); updateConfirmButton compares its text with the
     * select-recipient label, so text set on it from outside changes whether send is allowed.
     */
    public static TextView recipientText, ccRecipientText, importantNoteView;
    /**
     * characterCount is the remark length when the remark is non-blank, else 0, and gates send in
     * updateConfirmButton; reasonLength is the same measure for the out-of-area reason.
     */
    public static int characterCount, reasonLength;

    /**
     * Shared timer slot: the pairing countdown and the 30-second auto-cancel of showAmountDialog
     * both store theirs here, and resetViews and startCountdown cancel whatever it holds.
     */
    private CountDownTimer timer;

    /**
     * Callbacks of the current show call. Button handlers read them when clicked, so they always
     * reach the listener passed to the latest show call.
     */
    private ConfirmCallback actionListener;
    private ChoiceListener actionHandler;
    private CountdownListener onInputCallback;
    private OnChoiceListener onChoiceCallback;
    private OnActionListener onActionCallback;
    private OnTextSubmitListener callbackRemark;

    /**
     * Input filter that refuses a whole insertion when any inserted character is an other-symbol
     * or a surrogate; returning null accepts the source as typed. Characters beyond the Basic
     * Multilingual Plane arrive as surrogate pairs, so they are refused too, and pasting a word
     * that contains one such symbol drops the whole paste, not just the symbol.
     */
    public static InputFilter NO_SPECIAL_CHARS_FILTER = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Scans only the inserted range start..end; text already in the field (dest) is not
            // checked again.
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.OTHER_SYMBOL || type == Character.SURROGATE) {
                    return ""; // reject symbol and surrogate input
                }
            }
            return null;
        }
    };
    /**
     * Second name for the same filter object.
     */
    public static InputFilter noSpecialCharsFilter = NO_SPECIAL_CHARS_FILTER;

    /**
     * Binding happens in the constructor, so the field views exist before any show method runs.
     */
    public DialogHelper(Context context) {
        super(context);
        this.context = context;
        setupViews();
    }

    private void setupViews() {
        // The language store supplies the labels; each getString below passes the string resource
        // as the value for a missing key.
        appPrefs = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        appPrefs2 = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        // The language code defaults to en; ar and fa are treated as right-to-left throughout the
        // class.
        languageCode = appPrefs2.getString("language", "en");
        // Window features have to be requested before content is added, so this stays ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);
        // The dialog starts closed to outside touches; some show methods change this per dialog,
        // and resetViews leaves the setting as the last dialog put it.
        setCanceledOnTouchOutside(false);
        // The window is 90 percent of the screen width: on a 1080-pixel display (int)(1080 × 0.90)
        // gives 972 pixels, and the height follows the content.
        int targetWidth = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.90);
        getWindow().setLayout(targetWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        // 250 characters when "maxlength_note" has never been stored.
        currentMode = appPrefs2.getInt("maxlength_note", 250);
        customLayout = findViewById(R.id.ll_custom);
        inputField = findViewById(R.id.et_roster_note);
        // IME_ACTION_DONE with a raw text input type makes the keyboard offer Done on this field;
        // the same pair is set on the other text fields below.
        inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);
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
        titleView = findViewById(R.id.tv_dialog_title);
        listView = findViewById(R.id.lv_custom);
        // With the empty header the first record sits at ListView position 1; the four list click
        // handlers subtract getHeaderViewsCount, and measureListHeight counts the header as a row.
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
        // The checkpoint labels come from the language store and are set here once rather than in
        // a show method.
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
        // Default close handler, replaced by the first show method that sets its own.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.this.self.dismiss();
            }
        });
        minuteUnit = appPrefs.getString("minute", context.getResources().getString(R.string.mins));
        secondUnit = appPrefs.getString("secs", context.getResources().getString(R.string.secs));
        okText = appPrefs.getString("ok", context.getResources().getString(R.string.btn_ok));
        confirmLabel = appPrefs.getString("confirm", context.getResources().getString(R.string.btn_confirm));
        yesText = appPrefs.getString("yes", context.getResources().getString(R.string.btn_yes));
        noText = appPrefs.getString("no", context.getResources().getString(R.string.btn_no));
        tryAgainText = appPrefs.getString("btn_tryagain", context.getResources().getString(R.string.btn_tryagain));
        saveText = appPrefs.getString("save", context.getResources().getString(R.string.btn_save));
        appPrefs.getString("characters", context.getResources().getString(R.string.characters));
        skipText = appPrefs.getString("skip", context.getResources().getString(R.string.skip));
        appPrefs.getString("clockin", context.getResources().getString(R.string.clockin));
        sendText = appPrefs.getString("send", context.getResources().getString(R.string.btn_send));
        blankReturnErrorMessage = appPrefs.getString("blankreturn_error", context.getResources().getString(R.string.blankreturn_error));
        removeEmailPasswordMessage = appPrefs.getString("msgremoveemailandpassword", context.getResources().getString(R.string.msgremoveemailandpassword));
        // The remove-account text is fixed here; only showChoiceDialog(String, String, int,
        // ChoiceListener) reveals the row holding it.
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
            // Left-to-right languages bind the plain attachment views; the field names are the
            // same in both cases, so later code does not check the direction again.
            attachmentLayout2 = findViewById(R.id.ll_attachment);
            attachmentText = findViewById(R.id.tv_attachment);
            attachmentImage = findViewById(R.id.iv_attachment);
            attachmentDeleteImage = findViewById(R.id.attachmentdelete);
        }

        // The chosen attachment row is made visible once; open() resets its label, alpha and icons
        // each time it runs.
        attachmentLayout2.setVisibility(View.VISIBLE);
        // Helper button whose click runs updateConfirmButton; setEditingCcRecipient triggers it
        // with performClick to re-check whether send may be enabled.
        actionButton = findViewById(R.id.btn_savecheck);
        actionButton.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        attachmentLayout = findViewById(R.id.ll_clockingremarksuccess);
        clockingRemarkTitleText = findViewById(R.id.tv_dialog_title_clockingremark);
        successMessageText = findViewById(R.id.tv_successmsg);
        successMessageText.setText(appPrefs.getString("msg_clockingremarksuccess", context.getResources().getString(R.string.msg_clockingremarksuccess)));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.this.updateConfirmButton();
            }
        });
        // Labels for the pairing dialog and its resend countdown.
        resendCodeLabel = appPrefs.getString("btn_resendcode", context.getResources().getString(R.string.btn_resendcode));
        mobileIdText = appPrefs.getString("mobileid", context.getResources().getString(R.string.mobileid));
        noPairingCodeMessage = appPrefs.getString("msg_didnt_receive_pairingcode", context.getResources().getString(R.string.msg_didnt_receive_pairingcode));
        pairingCodeSentMessage = appPrefs.getString("msg_pairing_code_sent", context.getResources().getString(R.string.msg_pairing_code_sent));
        breakOutLabel = appPrefs.getString("breakout", context.getResources().getString(R.string.breakout));
        // Labels for the stored clocking check types used by open(): type 0 and unknown values,
        // then 1, 2, 3, 4 and 5, map to checkTypeDefaultLabel, checkType1Label, breakOutLabel,
        // checkType3Label, checkType4Label and checkType5Label.
        checkType3Label = appPrefs.getString("resumein", context.getResources().getString(R.string.resumein));
        checkType4Label = appPrefs.getString("otin", context.getResources().getString(R.string.otin));
        checkType5Label = appPrefs.getString("otout", context.getResources().getString(R.string.otout));
        checkTypeDefaultLabel = appPrefs.getString("clockedin", context.getResources().getString(R.string.clockin));
        checkType1Label = appPrefs.getString("clockedout", context.getResources().getString(R.string.clockout));
        laterText = appPrefs.getString("later", context.getResources().getString(R.string.later));
        updateText = appPrefs.getString("update", context.getResources().getString(R.string.update));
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
        // Number field of showAmountDialog; its length and input type are set by that method on
        // each call.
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
        // First of the six pairing fields; together with etPin2 to etPin6 it forms the code that
        // createPinWatcher submits.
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
        onlyDiscloseLabel = appPrefs.getString("discloseonlyapproves", context.getResources().getString(R.string.discloseonlyapproves));
        onlyDiscloseText = findViewById(R.id.tv_onlydisclose);
        // The switch label takes its text from onlyDiscloseLabel, which is loaded just above it.
        onlyDiscloseText.setText(onlyDiscloseLabel);
        onlyDiscloseSwitch = findViewById(R.id.switch_only_disclose);
    }



    /**
     * Adds one CC name row to ccListLayout; setCcRecipients and loadCcRecipients call it once per
     * name before inserting the header, and open() must already have bound ccListLayout.
     */
    private void addInfoText(String text) {
        boolean isRtl;
        // ar and fa count as right-to-left: the 20 dp margin then goes on the left and the text is
        // right-aligned, otherwise on the right with left-aligned text.
        isRtl = (appPrefs2.getString("language","en").equalsIgnoreCase("ar") || appPrefs2.getString("language","en").equalsIgnoreCase("fa"))? true:false;
        // Create LayoutParams with a margin on the trailing side
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        if(isRtl) {
            params.setMargins(DimensionUtils.dp(context, 20), 0, 0, 0);
        }else{
            params.setMargins(0, 0, DimensionUtils.dp(context, 20), 0);
        }

        // Create a new TextView
        TextView textView = new TextView(context);
        textView.setLayoutParams(params);
        textView.setText(text);
        textView.setTextColor(context.getResources().getColor(com.pelvedor.timetecandroid.R.color.text_grey));
        if(isRtl) {
            textView.setGravity(Gravity.RIGHT);
        }else{
            textView.setGravity(Gravity.LEFT);
        }
        // One dp of side padding and three dp above and below, converted with DimensionUtils.dp.
        textView.setPadding(DimensionUtils.dp(context, 1),DimensionUtils.dp(context, 3), DimensionUtils.dp(context, 1),DimensionUtils.dp(context, 3));

        // Add the new TextView into ccListLayout

        ccListLayout.addView(textView);
    }

    /**
     * Called by the item handler of showHtmlListDialog with a StaffItem built from the tapped
     * record; only its detail text reaches StaffContactDialog, the title is not passed on.
     */
    private void openLink(StaffItem owner, FragmentActivity activity) {
        String link = owner.detail;

        // Removes the "&#" prefix only once, from the start: "&#abc" becomes "abc" and "&#&#abc"
        // becomes "&#abc". detail must not be null, or startsWith throws.
        if (link.startsWith("&#")) {
            link = link.substring(2);
        }



        new StaffContactDialog(activity, link).init();
    }

    /**
     * Shows the icon slot and picks its picture by type code: TYPE_BLUETOOTH, TYPE_MARKER,
     * TYPE_SUCCESS, TYPE_YES_NO, TYPE_WIFI_OFF, TYPE_TEMPERATURE and TYPE_TTC_OFFICE have their
     * own pictures, and any other value, STYLE codes included, gets the generic alert picture.
     * Callers that want no icon for a STYLE code skip this call.
     */
    private void setIconByType(int type) {


        // The slot is made visible before the picture is chosen, so calling this is enough to show
        // an icon whatever the type.
        alertIcon.setVisibility(View.VISIBLE);
        if (type == TYPE_BLUETOOTH) {
            alertIcon.setImageDrawable(getContext().getResources().getDrawable(com.pelvedor.timetecandroid.R.drawable.icn_msg_bluetooth));

        }  else if (type == TYPE_MARKER) {
            alertIcon.setImageDrawable(getContext().getResources().getDrawable(com.pelvedor.timetecandroid.R.drawable.icn_marker));

        }  else if (type == TYPE_SUCCESS) {
            alertIcon.setImageDrawable(getContext().getResources().getDrawable(com.pelvedor.timetecandroid.R.drawable.icn_msg_success));

        } else if (type == TYPE_YES_NO) {
            alertIcon.setImageDrawable(getContext().getResources().getDrawable(com.pelvedor.timetecandroid.R.drawable.icn_msg_yesno));

        } else if (type == TYPE_WIFI_OFF) {
            alertIcon.setImageDrawable(getContext().getResources().getDrawable(com.pelvedor.timetecandroid.R.drawable.icn_wifi_off));

        }  else if (type == TYPE_TEMPERATURE) {
            alertIcon.setImageDrawable(getContext().getResources().getDrawable(com.pelvedor.timetecandroid.R.drawable.icn_temperature));

        }  else if (type == TYPE_TTC_OFFICE) {
            alertIcon.setImageDrawable(getContext().getResources().getDrawable(com.pelvedor.timetecandroid.R.drawable.icn_ttcoffice));

        }else {
            alertIcon.setImageDrawable(getContext().getResources().getDrawable(com.pelvedor.timetecandroid.R.drawable.icn_msg_alert));

        }
    }



    /**
     * Reveals the button row whatever the argument, so showSection(0) and showSection(1) act
     * alike.
     */
    private void showSection(int type) {
        rootLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the instance last registered; it is null until setCurrentInstance, reset,
     * resetDialog or the clocking option has stored one.
     */
    public static DialogHelper getInstance() {
        return currentInstance;
    }

    /**
     * Restyles the only-disclose switch for its current state; showReasonDialog calls it after
     * resetting the switch and again from its change listener.
     */
    private void updateSwitchColors() {

        // The boolean becomes the text "true" or "false", so exactly one case of the switch below
        // runs.
        String switchCondition = String.valueOf(onlyDiscloseSwitch.isChecked());
        // Fixed tint values for the on state; the off pair follows.
        int switchOnColor = Color.parseColor("#2EA5DD");
        int switchOnTrack = Color.parseColor("#93D1ED");

        // Set the off state colors
        int switchOffColor = Color.parseColor("#C6C6C6");
        int switchOffTrack = Color.parseColor("#D3D3D3");

        // Apply switch state logic
        switch (switchCondition) {
            case "true":
                // Change thumb color when switch is on
                onlyDiscloseSwitch.getThumbDrawable().setColorFilter(switchOnColor, PorterDuff.Mode.MULTIPLY);

                // Change track color when switch is on
                onlyDiscloseSwitch.getTrackDrawable().setColorFilter(switchOnTrack, PorterDuff.Mode.MULTIPLY);
                // After the tint is applied to the current drawables, setTrackResource and
                // setThumbResource install the drawable resources for the on state.
                onlyDiscloseSwitch.setTrackResource(com.pelvedor.timetecandroid.R.drawable.switch_track_color);
                onlyDiscloseSwitch.setThumbResource(com.pelvedor.timetecandroid.R.drawable.switch_thumb_color);
                break;

            case "false":
                // Change thumb color when switch is off
                onlyDiscloseSwitch.getThumbDrawable().setColorFilter(switchOffColor, PorterDuff.Mode.MULTIPLY);

                // Change track color when switch is off
                onlyDiscloseSwitch.getTrackDrawable().setColorFilter(switchOffTrack, PorterDuff.Mode.MULTIPLY);
                // Off state: the default track and thumb resources replace the drawables that were
                // just tinted.
                onlyDiscloseSwitch.setTrackResource(com.pelvedor.timetecandroid.R.drawable.switch_track_default);
                onlyDiscloseSwitch.setThumbResource(com.pelvedor.timetecandroid.R.drawable.switch_thumb_default);
                break;
        }
    }

    /**
     * Every show method calls this first, because one dialog instance is reused. It hides all
     * optional sections, re-enables the buttons, puts the cancel listener back to a plain
     * dismiss, which undoes the one set by showActionDialog, and clears the dismiss listener left
     * by a dialog that was already dismissed. A dialog replaced while it shows keeps its listener,
     * which runs when the replacement is dismissed.
     */
    private void resetViews() {
        if (!isShowing()) {
            this.setOnDismissListener(null);
        }
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                self.dismiss();
            }
        });

        // Puts back the 30 dp bottom padding that the list dialogs set to 0.
        customLayout.setPadding(DimensionUtils.dpToPx(context, 20), 0, DimensionUtils.dpToPx(context, 20), DimensionUtils.dpToPx(context, 30));
        titleView.setVisibility(View.VISIBLE);
        inputField.setVisibility(View.GONE);
        counterText.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        alertIcon.setVisibility(View.GONE);
        checkIcon.setVisibility(View.GONE);
        clockingTypeText.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        secondButtonLayout.setVisibility(View.GONE);
        // Clears the second-button text left by showChoiceDialog with an OnChoiceListener.
        secondButtonText.setText("");
        rootLayout.setVisibility(View.GONE);
        cancelLayout2.setVisibility(View.GONE);
        centerButtonLayout.setVisibility(View.GONE);
        confirmLayout.setVisibility(View.GONE);
        clockingOptionLayout.setVisibility(View.GONE);
        formLayout.setVisibility(View.GONE);
        attachmentLayout.setVisibility(View.GONE);
        layoutC.setVisibility(View.GONE);
        layoutToggle.setVisibility(View.GONE);
        notifyLayout.setVisibility(View.GONE);
        assignWifiLayout.setVisibility(View.GONE);
        // Re-enables the two buttons that input-checking dialogs disable, so a dialog without such
        // a check starts with them usable.
        btnSubmit.setEnabled(true);
        btnSubmit.setAlpha(1.0f);
        inputLayout.setVisibility(View.GONE);
        // btnPrimary gets its plain background back; show methods that use it set the blue one
        // again.
        btnPrimary.setBackground(context.getResources().getDrawable(R.drawable.button_dialog));
        btnPrimary.setEnabled(true);
        btnPrimary.setAlpha(1.0f);
        checkboxLayout.setVisibility(View.GONE);
        summaryLayout.setVisibility(View.GONE);
        extraLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        cancelReasonLayout.setVisibility(View.GONE);
        extraLayout2.setVisibility(View.GONE);
        // Only the batch remark and amount fields are emptied here; other fields, inputField among
        // them, keep their text while hidden.
        batchApprovalEdit.setText("");
        temperatureRemarkLayout.setVisibility(View.GONE);
        etAmount.setText("");
        updateMobileIdLayout.setVisibility(View.GONE);
        // Clears and hides the pairing error line that showCountdownDialog and its watchers write
        // to.
        pairingCodeErrorText.setText("");
        pairingCodeErrorText.setVisibility(View.GONE);

        // Stops a pairing countdown or the amount dialog's 30-second timer so it cannot fire into
        // the dialog being built; this covers the timer field, while the out-of-area timers are
        // stopped by that dialog's dismiss listener.
        if (timer != null) {
            timer.cancel();
        }

        // The close icon is shown again because showSingleButton and showChoiceDialog(String,
        // String, String, String, ChoiceListener) hide it.
        cancelLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the shared list with DashboardRecordAdapter rows, caps its height at a type-dependent
     * number of rows and shows the dialog; reached through populateRecordList.
     */
    private void showRecordListView(List<DashboardRecord> data, int type) {
        customLayout.setPadding(DimensionUtils.dpToPx(context, 20), 0, DimensionUtils.dpToPx(context, 20), 0);
        listView.setVisibility(View.VISIBLE);

        // A new adapter on each call, so the list reflects data as passed now rather than an
        // earlier list dialog.
        BaseAdapter recordAdapter = new DashboardRecordAdapter(context, data, type);
        listView.setAdapter(recordAdapter);
        recordAdapter.notifyDataSetChanged();

        // Limit the list to a number of visible rows that depends on the type
        final int[] listHeight = {measureListHeight(listView)};
        final int itemCount = data.size();
        final int maxVisibleItems;
        if (type == MODE_DISABLE_ITEMS) {
            maxVisibleItems = 7;
        } else if (type == TYPE_MAIL) {
            maxVisibleItems = 6;
        } else if (type == TYPE_CALENDAR) {
            maxVisibleItems = 8;
        } else if (type == TYPE_GPS) {
            maxVisibleItems = 4;
        } else {
            maxVisibleItems = 6;
        }
        int itemHeight;
        // Rows are treated as equal: average height times the cap. With 10 records measuring 600
        // pixels in all and TYPE_MAIL, the cap of 6 gives 600 / 10 = 60 and a height of 360; with
        // 6 or fewer records the full measured height is kept.
        if (itemCount > maxVisibleItems){
            // Integer division: 605 / 10 gives 60, so a remainder of a few pixels is dropped
            // before multiplying.
            itemHeight = listHeight[0] / itemCount;
            listHeight[0] = itemHeight * maxVisibleItems;
        }
        // Width wraps the content and height is the computed value; this replaces whatever height
        // an earlier list dialog left on the view.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, listHeight[0]);

        listView.setLayoutParams(layoutParams);

        // Only connection dialogs stay open on outside touch
        if(type == TYPE_CONNECTION){
            // Only TYPE_CONNECTION keeps the list open on outside touches; other types close it,
            // and the setting stays for later dialogs.
            this.setCanceledOnTouchOutside(false);
        } else {
            this.setCanceledOnTouchOutside(true);
        }

        // The transparent window background is set after show(), as the other show methods here do
        // too.
        show();

        // Make window background transparent
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    //For fixed br padding
    private void adjustBrPadding(String text) {
        // Acts only when the title's left padding is four times its top padding and the text has a
        // <br>; it then halves the top and bottom padding. With left 40 and top 10 the top becomes
        // 5; afterwards 40 is not 4 × 5, so another call leaves it, and resetViews does not
        // restore title padding.
        if (titleView.getPaddingLeft() == titleView.getPaddingTop() * 4 && text.contains("<br>")) {
            String lineCountText = String.valueOf(titleView.getLineCount());
            titleView.setPadding(titleView.getPaddingLeft(), (int) (titleView.getPaddingTop() * 0.5),
                    titleView.getPaddingRight(), (int) (titleView.getPaddingBottom() * 0.5));
        }
    }

    /**
     * Same as showRecordListView with a fixed cap of six rows and outside touches not closing it;
     * reached through populateSelectableList from showHtmlListDialog.
     */
    private void showRecordListCompact(List<DashboardRecord> data, int type, FragmentActivity activity) {
        customLayout.setPadding(DimensionUtils.dpToPx(context, 20), 0, DimensionUtils.dpToPx(context, 20), 0);
        listView.setVisibility(View.VISIBLE);

        BaseAdapter recordAdapter = new DashboardRecordAdapter(context, data, type);
        listView.setAdapter(recordAdapter);
        recordAdapter.notifyDataSetChanged();

        final int[] listHeight = {measureListHeight(listView)};
        final int itemCount = data.size();
        final int visibleItemsWhenExceed = 6;
        int itemHeight;

        // With 12 records measuring 720 pixels, 720 / 12 = 60 and the list gets 360 pixels, six
        // rows; 6 or fewer records keep their full height.
        if (itemCount > visibleItemsWhenExceed){
            itemHeight = listHeight[0] / itemCount;
            listHeight[0] = itemHeight * visibleItemsWhenExceed;
        }

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, listHeight[0]);
        listView.setLayoutParams(layoutParams);
        this.setCanceledOnTouchOutside(false);
        show();

        // Make window background transparent
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    /**
     * Plain static setter: one instance is held at a time and the next call replaces it; reset and
     * resetDialog do the same.
     */
    public static void setCurrentInstance(DialogHelper dialog) {
        currentInstance = dialog;
    }
    /**
     * One-button message: the OK button and the close icon both call onConfirm, and neither
     * dismisses, so the listener must close the dialog. An empty message shows the blank-return
     * error label; other text is parsed as HTML, so "a<br>b" shows on two lines.
     */
    public void showSingleAction(String value1, String value2, int value3, ConfirmCallback callback) {
        resetLayout();

        // Weight sum 1 lets the single centre button take the row; two-button dialogs set 2.
        rootLayout.setWeightSum(1f);
        showSection(0);
        actionListener = callback;
        titleView.setText(value1);
        // Only STYLE_FULL skips the icon here; STYLE_BASIC and STYLE_COMPACT reach setIconByType
        // and show the alert picture.
        if (value3 != STYLE_FULL){
            setIconByType(value3);
        }
        // equals on value2 means a null message throws here rather than showing the error label.
        if (value2.equals("")) {
            messageView.setText(blankReturnErrorMessage);
        } else {
            messageView.setText(Html.fromHtml(value2));
        }
        messageView.setVisibility(View.VISIBLE);
        messageView.setGravity(Gravity.CENTER);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onConfirm();
            }
        });
        centerButtonLayout.setVisibility(View.VISIBLE);
        btnPrimary.setText(okText);
        btnPrimary.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnPrimary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.onConfirm();
            }
        });
        show();

        // Make window background transparent
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Message with a blue primary button and a second link-style row, both labelled by the caller:
     * the primary calls onPositive and the row onNegative without dismissing, while the close icon
     * dismisses without telling the listener.
     */
    public void showChoiceDialog(String value1, String value2, int value3, String value4, String value5, OnChoiceListener listener) {
        resetLayout();
        rootLayout.setWeightSum(2);
        onChoiceCallback = listener;
        showSection(0);
        titleView.setText(value1);

        // The three STYLE values suppress the icon; other codes go to setIconByType.
        if (value3 != STYLE_FULL){
            if (value3 != STYLE_BASIC && value3 != STYLE_COMPACT)
            setIconByType(value3);
        }
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(Html.fromHtml(value2));
        messageView.setGravity(Gravity.CENTER);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.dismiss();
            }
        });
        centerButtonLayout.setVisibility(View.VISIBLE);
        btnPrimary.setText(value4);
        btnPrimary.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnPrimary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onChoiceCallback.onPositive();
            }
        });
        // The second choice is a text row outside the button pair, so rootLayout shows only the
        // centre button.
        secondButtonLayout.setVisibility(View.VISIBLE);
        secondButtonText.setText(value5);
        secondButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onChoiceCallback.onNegative();
            }
        });
        show();

        // Make window background transparent
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    /**
     * Retry alert with preformatted text: fixed alert icon, a no button and the close icon both
     * calling onCancel2, and a try-again button calling onPositive; nothing here dismisses. The
     * Spanned text is shown as given.
     */
    public void showAlertSpanned(String value1, Spanned value2, ChoiceListener handler) {
        resetLayout();
        rootLayout.setWeightSum(2);
        actionHandler = handler;
        showSection(0);
        titleView.setText(value1);
        alertIcon.setVisibility(View.VISIBLE);
        alertIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icn_msg_alert));
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(value2);
        messageView.setGravity(Gravity.CENTER);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHandler.onCancel2();
            }
        });
        cancelLayout2.setVisibility(View.VISIBLE);
        negativeButton.setText(noText);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHandler.onCancel2();
            }
        });
        confirmLayout.setVisibility(View.VISIBLE);
        btnSubmit.setText(tryAgainText);
        btnSubmit.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionHandler.onPositive();
            }
        });
        show();

        // Make window background transparent
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    /**
     * Same retry alert as showAlertSpanned but with a plain String; it is not passed through
     * Html.fromHtml, so tags in message appear literally.
     */
    public void showAlertText(String value1, String value2, ChoiceListener handler) {
        resetLayout();
        rootLayout.setWeightSum(2);
        actionHandler = handler;
        showSection(0);
        titleView.setText(value1);
        alertIcon.setVisibility(View.VISIBLE);
        alertIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icn_msg_alert));
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(value2);
        messageView.setGravity(Gravity.CENTER);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHandler.onCancel2();
            }
        });
        cancelLayout2.setVisibility(View.VISIBLE);
        negativeButton.setText(noText);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               actionHandler.onCancel2();
            }
        });
        confirmLayout.setVisibility(View.VISIBLE);
        btnSubmit.setText(tryAgainText);
        btnSubmit.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionHandler.onPositive();
            }
        });
        show();

        // Make window background transparent
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Pairing code entry: shows the stored mobile id, where the code was sent, six one-character
     * fields and a resend link locked until the countdown ends. Filling all six calls
     * onHintSubmit, the resend link calls onHintCancel, and dismissing stops the timer, detaches
     * the field watchers and calls onHintDismiss.
     */
    public void showCountdownDialog(String pairingCodeSentTo, long duration, final CountdownListener listener) {
        resetLayout();
        rootLayout.setWeightSum(2);
        showSection(0);
        onInputCallback = listener;

        updateMobileIdLayout.setVisibility(View.VISIBLE);
        mobileIdLabel.setText(mobileIdText);
        // A dash is shown when no mobile id is stored.
        mobileIdValue.setText(appPrefs2.getString("mobileid", "-"));
        updateMobileIdContent.setText(pairingCodeSentMessage);
        // The destination is followed by " - " and the didn't-receive text sits in its own view
        // after it.
        pairingText.setText(pairingCodeSentTo + " - ");
        didntReceiveText.setText(noPairingCodeMessage);
        // INVISIBLE keeps the error line's space, so the layout does not move when a wrong code is
        // reported; resetViews had made it GONE.
        pairingCodeErrorText.setVisibility(View.INVISIBLE);


        // Arguments are previous field, own field, next field: the first field is its own previous
        // and the sixth its own next, so deleting in the first keeps focus there and finishing the
        // sixth hides the keyboard instead of moving on.
        firstWatcher = createPinWatcher(firstWatcher, nameInput, nameInput, etPin2);
        secondWatcher = createPinWatcher(secondWatcher, nameInput, etPin2, etPin3);
        thirdWatcher = createPinWatcher(thirdWatcher, etPin2, etPin3, etPin4);
        fourthWatcher = createPinWatcher(fourthWatcher, etPin3, etPin4, etPin5);
        fifthWatcher = createPinWatcher(fifthWatcher, etPin4, etPin5, etPin6);
        sixthWatcher = createPinWatcher(sixthWatcher, etPin5, etPin6, etPin6);

        // Comes after the createPinWatcher calls: resetInputs detaches the watchers now in the
        // static fields, empties the fields and then attaches them, so the clearing cannot move
        // focus or submit.
        resetInputs();
        // Resend stays disabled until the countdown's onFinish enables it.
        btnResend.setEnabled(false);
        startCountdown(duration);

        // The link is disabled at once, so a second tap does nothing; showCountdown restarts the
        // wait and keeps it disabled until the new countdown ends.
        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnResend.setEnabled(false);
                onInputCallback.onHintCancel();
            }
        });

        // resetViews showed the title; this form hides it and the message so only the pairing
        // section is visible.
        titleView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.dismiss();
            }
        });

        show();
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Stops the timer, removes the watchers and calls onHintDismiss when this dialog, or one
        // shown over it, is dismissed. resetLayout clears this listener before a later dialog is
        // shown.
        self.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Stops the countdown so its ticks no longer write into the resend link after the
                // dialog is gone.
                if (timer != null) {
                    timer.cancel();
                }

                // Detaching the watchers keeps text changes made while the dialog is closed from
                // reaching onHintSubmit; the next showCountdownDialog reattaches them through
                // resetInputs.
                nameInput.removeTextChangedListener(firstWatcher);
                etPin2.removeTextChangedListener(secondWatcher);
                etPin3.removeTextChangedListener(thirdWatcher);
                etPin4.removeTextChangedListener(fourthWatcher);
                etPin5.removeTextChangedListener(fifthWatcher);
                etPin6.removeTextChangedListener(sixthWatcher);

                // Called on every dismissal of this dialog, including one caused by another show
                // call that dismisses it.
                onInputCallback.onHintDismiss();
            }
        });
    }


    /**
     * Yes/no dialog with preformatted text: no and the close icon call onCancel2, yes calls
     * onPositive, and none of them dismiss. STYLE_COMPACT left-aligns the text and other values
     * centre it.
     */
    public void showSpannedChoiceDialog(String value1, Spanned value2, int value3, ChoiceListener handler) {
        resetLayout();
        rootLayout.setWeightSum(2);
        actionHandler = handler;
        showSection(0);
        titleView.setText(value1);

        if (value3 != STYLE_FULL){
            if (value3 != STYLE_BASIC && value3 != STYLE_COMPACT)
                setIconByType(value3);
        }
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(value2);
        // Only STYLE_COMPACT changes the alignment; STYLE_BASIC and STYLE_FULL are centred like
        // typed dialogs but without an icon.
        if (value3 == STYLE_COMPACT){
            messageView.setGravity(Gravity.LEFT);
        } else {
            messageView.setGravity(Gravity.CENTER);
        }
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHandler.onCancel2();
            }
        });
        cancelLayout2.setVisibility(View.VISIBLE);
        negativeButton.setText(noText);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHandler.onCancel2();
            }
        });
        confirmLayout.setVisibility(View.VISIBLE);
        btnSubmit.setText(yesText);
        btnSubmit.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionHandler.onPositive();
            }
        });
        // Outside touches do not close this dialog; resetViews does not reset this setting, so it
        // is set explicitly here.
        setCanceledOnTouchOutside(false);
        show();

        // Make window background transparent
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    /**
     * Yes/no dialog with HTML text, wired like showSpannedChoiceDialog except that the text is
     * always centred and the outside-touch setting is left as the previous dialog set it. Many of
     * the alias methods below end here.
     */
    public void showHtmlChoiceDialog(String value1, String value2, int value3, ChoiceListener handler) {
        resetLayout();
        rootLayout.setWeightSum(2);
        actionHandler = handler;
        showSection(0);
        titleView.setText(value1);
        if (value3 != STYLE_FULL){
            if (value3 != STYLE_BASIC && value3 != STYLE_COMPACT)
            setIconByType(value3);
        }
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(Html.fromHtml(value2));
        messageView.setGravity(Gravity.CENTER);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionHandler.onCancel2();
            }
        });
        cancelLayout2.setVisibility(View.VISIBLE);
        negativeButton.setText(this.noText);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionHandler.onCancel2();
            }
        });
        confirmLayout.setVisibility(View.VISIBLE);
        btnSubmit.setText(this.yesText);
        btnSubmit.setBackground(this.context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                actionHandler.onPositive();
            }
        });
        show();
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    /**
     * Yes/no dialog reporting to three callbacks: no and the close icon call onTertiary, yes calls
     * onSecondary, and cancelling the dialog calls onPrimary. The next resetViews puts back a
     * cancel listener that only dismisses.
     */
    public void showActionDialog(String value1, String value2, int value3, OnActionListener listener) {
        resetLayout();
        rootLayout.setWeightSum(2);
        onActionCallback = listener;
        showSection(0);
        titleView.setText(value1);

        if (value3 != STYLE_FULL){
            if (value3 != STYLE_BASIC && value3 != STYLE_COMPACT)
                setIconByType(value3);
        }
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(Html.fromHtml(value2));
        messageView.setGravity(Gravity.CENTER);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionCallback.onTertiary();
            }
        });

        cancelLayout2.setVisibility(View.VISIBLE);
        negativeButton.setText(noText);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionCallback.onTertiary();
            }
        });
        confirmLayout.setVisibility(View.VISIBLE);
        btnSubmit.setText(yesText);
        btnSubmit.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onActionCallback.onSecondary();

            }
        });

        // Replaces the dismiss-only cancel listener that resetViews just installed; this is the
        // only path that reaches onPrimary.
        self.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onActionCallback.onPrimary();
            }
        });
        show();

        // Make window background transparent
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Starts or restarts the countdown that writes the remaining time into the resend link once a
     * second and, when done, restores its plain label and enables it. A running timer is cancelled
     * first so two never write to the link at once.
     */
    public void startCountdown(long duration) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(duration, 1000) {

            public void onTick(long millisUntilFinished) {

                // Whole minutes plus leftover seconds: 125000 ms gives 2 and 5, shown in English
                // as "2 mins 5 secs"; 45000 ms gives 0 and 45, and the minutes part is left out.
                long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);;
                int seconds = (int) (millisUntilFinished / 1000) % 60;
                // Plural unit words are picked only for "en", and 0 counts as singular. Any other
                // language keeps whatever minuteUnit and secondUnit already hold. languageCode
                // must not be null here.
                if (languageCode.equals("en")) {
                    if (minutes > 1) {
                        // These assignments stay in the fields, so the units loaded from the
                        // language store in setupViews are replaced for the rest of this
                        // instance's life.
                        minuteUnit = "mins";
                    } else {
                        minuteUnit = "min";
                    }
                    if (seconds > 1) {
                        secondUnit = "secs";
                    } else {
                        secondUnit = "sec";
                    }
                }

                String result;
                // Minutes appear only when at least one whole minute remains; below that the text
                // is seconds alone, such as "45 secs".
                if (minutes > 0) {
                    result = minutes + " " + minuteUnit + " " + seconds + " " + secondUnit;
                } else {
                    result = seconds + " " + secondUnit;
                }

                // The label is rebuilt from resendCodeLabel on each tick, for example "<label> (1
                // min 1 sec)" at 61000 ms.
                btnResend.setText(resendCodeLabel + " (" + result + ")");

            }

            // At the end the plain label comes back and resend becomes tappable; resetViews or
            // startCountdown cancelling the timer earlier means this does not run.
            public void onFinish() {
                btnResend.setText(resendCodeLabel);
                btnResend.setEnabled(true);
            }
        };
        timer.start();
    }

    /**
     * Shows the CC names of a remark being edited: sorted, at half opacity, without the clear
     * button, with the header on top and collapsed behind an arrow when there are more than three.
     * An empty array runs clearCcRecipients instead, which also empties the stored CC preferences.
     */
    public void setCcRecipients(String[] recipients) {
        // Sorts the caller's array in place; the arrow handler below captures the same array and
        // reads only its length.
        Arrays.sort(recipients);

        ccListLayout.removeAllViews();
        ccListLayout.setAlpha(0.5f);
        if (recipients.length > 0) {
            ccSelectLayout.setVisibility(View.GONE);
            ccListMain.setVisibility(View.VISIBLE);
            ccListLayout.setVisibility(View.VISIBLE);

            // Tapping the names acts like tapping the arrow, so the list expands or collapses.
            ccListLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    arrowLayout.performClick();
                }
            });
            // The clear button stays hidden, so names shown this way cannot be cleared from this
            // row.
            layoutCcClear.setVisibility(View.GONE);

            arrowLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    updateExpandState(recipients.length, true);
                }
            });

            for (String recipient : recipients) {
                addInfoText(recipient);
            }
            // The header is added after the rows because addCcHeader inserts at index 0, which
            // puts it above them.
            addCcHeader(recipients.length);
            updateExpandState(recipients.length, false);

        } else {
            clearCcRecipients();
        }
    }

    /**
     * Sets the CC list height. With toggle false, after filling, lists of more than three names
     * collapse to 100 dp behind a down arrow and shorter lists wrap with no arrow; with toggle
     * true, from the arrow, a long list flips between wrap-content with an up arrow and 100 dp
     * with a down arrow, and three or fewer names change nothing.
     */
    public void updateExpandState(int itemCount, boolean toggle) {
        if (toggle) {
            if (itemCount > 3) {
                // Down arrow shown: expand the list and switch to the up arrow
                boolean isDownArrow;
                // The current state is read from the arrow picture itself by comparing constant
                // states with the down arrow's; there is no separate expanded flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    isDownArrow = arrowImage.getDrawable().getConstantState().equals(
                            arrowImage.getContext()
                                    .getDrawable(R.drawable.icn_arrow_down)
                                    .getConstantState());
                } else {
                    // Before Lollipop the drawable comes from Resources and the constant states
                    // are compared by reference.
                    isDownArrow = arrowImage.getDrawable().getConstantState() ==
                            context.getResources().getDrawable(R.drawable.icn_arrow_down)
                                    .getConstantState();
                }

                if (isDownArrow) {
                    // Down arrow showing means collapsed: the list now wraps all names and the
                    // arrow flips to up.
                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            0.9f
                    );
                    params2.setMargins(
                            DimensionUtils.dpToPx(context, 1),
                            DimensionUtils.dpToPx(context, 3),
                            DimensionUtils.dpToPx(context, 1),
                            DimensionUtils.dpToPx(context, 3)
                    );

                    ccListLayout.setLayoutParams(params2);
                    arrowImage.setImageResource(R.drawable.icn_arrow_up);
                } else {
                    // Up arrow showing means expanded: back to the 100 dp height and the down
                    // arrow.
                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                            0, DimensionUtils.dpToPx(context, 100),
                            0.9f
                    );
                    params2.setMargins(
                            DimensionUtils.dpToPx(context, 1),
                            DimensionUtils.dpToPx(context, 3),
                            DimensionUtils.dpToPx(context, 1),
                            DimensionUtils.dpToPx(context, 3)
                    );

                    ccListLayout.setLayoutParams(params2);
                    arrowImage.setImageResource(R.drawable.icn_arrow_down);
                }
            }
        } else {
            // First layout after filling: long lists start collapsed with the arrow visible, for
            // example five names in 100 dp.
            if (itemCount > 3) {
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                        0,
                        DimensionUtils.dpToPx(context, 100),
                        0.9f
                );

                params2.setMargins(
                        DimensionUtils.dpToPx(context, 1),
                        DimensionUtils.dpToPx(context, 3),
                        DimensionUtils.dpToPx(context, 1),
                        DimensionUtils.dpToPx(context, 3)
                );

                ccListLayout.setLayoutParams(params2);
                arrowImage.setImageResource(R.drawable.icn_arrow_down);
                arrowLayout.setVisibility(View.VISIBLE);
            } else {
                // Short lists wrap their content and the arrow row is hidden.
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        useFullWeight ? 1f : 0.9f
                );

                params2.setMargins(
                        DimensionUtils.dpToPx(context, 1),
                        DimensionUtils.dpToPx(context, 3),
                        DimensionUtils.dpToPx(context, 1),
                        DimensionUtils.dpToPx(context, 3)
                );

                ccListLayout.setLayoutParams(params2);
                arrowLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Must be called before showRemarkRequest to offer locations; the map is stored by reference,
     * and LinkedHashMap keeps the dropdown in insertion order.
     */
    public void setWorkingLocations(LinkedHashMap<String, Integer> workingLocations) {
        this.selectedIndexMap = workingLocations;
    }

    /**
     * Clears all input fields with their watchers detached, so no callbacks
     * fire during the reset, then attaches the watchers again.
     */
    public void resetInputs() {
        nameInput.removeTextChangedListener(firstWatcher);
        etPin2.removeTextChangedListener(secondWatcher);
        etPin3.removeTextChangedListener(thirdWatcher);
        etPin4.removeTextChangedListener(fourthWatcher);
        etPin5.removeTextChangedListener(fifthWatcher);
        etPin6.removeTextChangedListener(sixthWatcher);

        nameInput.setText("");
        etPin2.setText("");
        etPin3.setText("");
        etPin4.setText("");
        etPin5.setText("");
        etPin6.setText("");

        nameInput.clearFocus();
        etPin2.clearFocus();
        etPin3.clearFocus();
        etPin4.clearFocus();
        etPin5.clearFocus();
        etPin6.clearFocus();

        // Focus goes to the first field after the others lose it, so typing starts at the first
        // digit.
        nameInput.requestFocus();

        nameInput.addTextChangedListener(firstWatcher);
        etPin2.addTextChangedListener(secondWatcher);
        etPin3.addTextChangedListener(thirdWatcher);
        etPin4.addTextChangedListener(fourthWatcher);
        etPin5.addTextChangedListener(fifthWatcher);
        etPin6.addTextChangedListener(sixthWatcher);
    }

    /**
     * Out-of-area clocking request form: a 100-character reason, an optional working-location
     * dropdown, company (100) and customer (250) names, and a submit button enabled once the
     * reason is non-blank and, while locations are offered, one is chosen. Submit calls
     * onClockRequest and the location line calls onLocationTap. A 60-second close timer is paused
     * by typing and resumed a second after it stops; back presses and outside touches do not close
     * the form.
     */
    public void showRemarkRequest(ClockingListener listener) {
        resetViews();

        showSection(1);

        // Grace timer: the watchers cancel it on each change and start it again afterwards, so its
        // onFinish, which resumes the close timer, runs one second after typing stops.
        countDownTimerView = new CountDownTimer(1000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                autoDismissTimer.resume();
            }
        };

        layoutC.setVisibility(View.VISIBLE);
        titleView.setText(appPrefs.getString("ooac", context.getResources().getString(R.string.ooac)));
        // These views are bound here rather than in setupViews, on each call.
        alertMessageText = findViewById(R.id.tv_msgalert);
        alertMessageText.setText(appPrefs.getString("msg_ooacrequest", context.getResources().getString(R.string.msg_ooacrequest)));

        // Removes line breaks, scanning from the end so a removal does not shift characters not
        // yet checked: "a\nb" becomes "ab".
        reasonEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int i = s.length(); i > 0; i--) {
                    if (s.subSequence(i - 1, i).toString().equals("\n"))
                        s.replace(i - 1, i, "");
                }
            }
        });
        reasonEdit.setHint(appPrefs.getString("writeyourreason", context.getResources().getString(R.string.writeyourreason)));
        // setFilters replaces the field's filters, so this 100-character limit is the only one on
        // the reason.
        reasonEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});


        currentLocationTitle = findViewById(R.id.tv_currentlocation_title);
        currentLocationTitle.setText(appPrefs.getString("currentlocation", context.getResources().getString(R.string.currentlocation)));

        workingLocationLayout = (LinearLayout) findViewById(R.id.ll_working_location);
        workingLocationText = (TextView) findViewById(R.id.tv_working_location);

        // Locations are offered only while the all-locations-off flag is unset and
        // setWorkingLocations supplied at least one entry; otherwise the row is hidden.
        if (!appPrefs2.getBoolean("isAllWorkingLocationOff", false)) {
            if (selectedIndexMap != null && selectedIndexMap.size() > 0) {
                // The key array is captured by the popup's item handler, so positions map onto the
                // map's keys as they were at this call.
                String[] keys = selectedIndexMap.keySet().toArray(new String[0]);

                String placeholderText = appPrefs.getString("workinglocation", context.getResources().getString(R.string.workinglocation));
                // The placeholder is shown in the light colour until a location is picked.
                workingLocationText.setText(placeholderText);
                workingLocationText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                workingLocationLayout.setVisibility(View.VISIBLE);

                // The popup is anchored to the location row, and the row's click shows it.
                popupHelper = new PopupMenuHelper(context, workingLocationLayout);
                listPopup = popupHelper.createPopup();

                adapter = new DropdownHeaderAdapter(context, keys);
                popupHelper.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                // Picking a location records it in the adapter, shows it in normal colour and
                // re-checks the reason, so a blank reason keeps submit disabled even after a pick.
                listPopup.setOnItemClickListener((parent, view, position, id) -> {
                    adapter.setSelected(keys[position]);
                    workingLocationText.setText(keys[position]);
                    workingLocationText.setTextColor(context.getResources().getColor(R.color.text_grey));
                    if (!reasonEdit.getText().toString().trim().isEmpty()) {
                        negativeButton2.setEnabled(true);
                        negativeButton2.setAlpha(1);
                    } else {
                        negativeButton2.setEnabled(false);
                        negativeButton2.setAlpha((float) 0.5);
                    }
                    listPopup.dismiss();
                });

                workingLocationLayout.setOnClickListener(v -> {
                    listPopup.show();
                });
            } else {
                workingLocationLayout.setVisibility(View.GONE);
            }
        } else {
            workingLocationLayout.setVisibility(View.GONE);
        }

        clockingLocationText = findViewById(R.id.tv_clockinglocation);
        // Shows the stored clock-in location; a tap asks the caller to change the location and
        // hides the keyboard.
        clockingLocationText.setText(appPrefs2.getString("clockinlocation", ""));
        clockingLocationText.setOnClickListener(view -> {
            listener.onLocationTap();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(layoutC.getWindowToken(), 0);
        });

        reasonCountText = (TextView) findViewById(R.id.tv_reasoncharactercount);
        appPrefs.getString("characters", context.getResources().getString(R.string.characters));
        // Counter text "current/limit": the first "%@" takes the length and the second the limit,
        // so an empty reason reads "0/100".
        counterFormat = "%@/%@";
        // replaceAll turns a literal backslash-n sequence in the template into a line break before
        // the placeholders are filled.
        counterFormat = counterFormat.replaceAll("\\\\n", "\\\n");
        counterFormat = counterFormat.replaceFirst("%@", String.valueOf(reasonEdit.getText().toString().length()));
        counterFormat = counterFormat.replaceFirst("%@", String.valueOf(100));
        reasonCountText.setText(counterFormat);

        // Right-to-left languages put the counter on the left.
        if (appPrefs2.getString("language", "en").equalsIgnoreCase("ar") || appPrefs2.getString("language", "en").equalsIgnoreCase("fa")) {
            reasonCountText.setGravity(Gravity.LEFT);
        } else {
            reasonCountText.setGravity(Gravity.RIGHT);
        }

        // Watcher for the counter, the submit state and the timers of this form.
        reasonEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                counterFormat = "%@/%@";
                counterFormat = counterFormat.replaceAll("\\\\n", "\\\n");
                // s is the whole text after the change, so a 12-character reason reads "12/100".
                counterFormat = counterFormat.replaceFirst("%@", String.valueOf(s.length()));
                counterFormat = counterFormat.replaceFirst("%@", String.valueOf(100));
                reasonCountText.setText(counterFormat);
                reasonCountText.invalidate();

                // Trimmed, so a reason of spaces only counts as empty and keeps submit disabled
                // with reasonLength 0.
                String input_reason = reasonEdit.getText().toString().trim();

                if (!appPrefs2.getBoolean("isAllWorkingLocationOff", false) && adapter != null) {
                    // While working locations are in use, submit needs both a non-blank reason and
                    // a chosen location. When they are all off or none were supplied, the reason
                    // alone is enough.
                    if (input_reason.length() > 0 && adapter.getSelected() != null && !adapter.getSelected().isEmpty()) {
                        reasonLength = s.length();
                        negativeButton2.setEnabled(true);
                        negativeButton2.setAlpha(1);
                    } else {
                        reasonLength = 0;
                        negativeButton2.setEnabled(false);
                        negativeButton2.setAlpha((float) 0.5);
                    }
                } else {
                    if (input_reason.length() > 0) {
                        reasonLength = s.length();
                        negativeButton2.setEnabled(true);
                        negativeButton2.setAlpha(1);
                    } else {
                        reasonLength = 0;
                        negativeButton2.setEnabled(false);
                        negativeButton2.setAlpha((float) 0.5);
                    }
                }

                // A change pauses the close timer and cancels the grace timer; afterTextChanged
                // starts the grace timer again.
                if (autoDismissTimer != null) {
                    autoDismissTimer.pause();
                }

                if (countDownTimerView != null) {
                    countDownTimerView.cancel();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (countDownTimerView != null) {
                    // start() after cancel() runs the full second again, so steady typing keeps
                    // the close timer paused.
                    countDownTimerView.start();
                }
            }
        });

        importantNoteView = findViewById(R.id.tv_important_ooa);
        importantNoteView.setText(appPrefs.getString("clockingremark_important", context.getResources().getString(R.string.clockingremark_important)));

        companyNameEdit = findViewById(R.id.et_company_name_ooa);
        customerNameEdit = findViewById(R.id.et_customer_name_ooa);
        // Next on the company field moves to the customer field, where the keyboard offers Done.
        companyNameEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        companyNameEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        customerNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        customerNameEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);

        companyNameEdit.setHint(appPrefs.getString("companyname", context.getResources().getString(R.string.companyname)));
        customerNameEdit.setHint(appPrefs.getString("customername", context.getResources().getString(R.string.customername)));

        // Company names are capped at 100 characters and customer names, below, at 250.
        companyNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

        companyCountText = (TextView) findViewById(R.id.tv_charactercount_companyname_ooa);
        companyCountFormat = "%@/%@";
        companyCountFormat = companyCountFormat.replaceAll("\\\\n", "\\\n");
        companyCountFormat = companyCountFormat.replaceFirst("%@", String.valueOf(companyNameEdit.getText().toString().length()));
        companyCountFormat = companyCountFormat.replaceFirst("%@", String.valueOf(100));
        companyCountText.setText(companyCountFormat);

        // Company counter and timer watcher; it also strips line breaks after each change.
        companyNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                companyCountFormat = "%@/%@";
                companyCountFormat = companyCountFormat.replaceAll("\\\\n", "\\\n");
                companyCountFormat = companyCountFormat.replaceFirst("%@", String.valueOf(s.length()));
                companyCountFormat = companyCountFormat.replaceFirst("%@", String.valueOf(100));
                companyCountText.setText(companyCountFormat);
                companyCountText.invalidate();

                if (autoDismissTimer != null) {
                    autoDismissTimer.pause();
                }
                if (countDownTimerView != null) {
                    countDownTimerView.cancel();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same backwards scan as the reason field: "x\ny" becomes "xy".
                for (int i = s.length(); i > 0; i--) {
                    if (s.subSequence(i - 1, i).toString().equals("\n"))
                        s.replace(i - 1, i, "");
                }


                if (countDownTimerView != null) {
                    countDownTimerView.start();
                }
            }
        });

        // setFilters replaces earlier filters, so the customer field is capped at 250 characters.
        customerNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(250)});

        customerCountText = (TextView) findViewById(R.id.tv_charactercount_customername_ooa);
        customerCountFormat = "%@/%@";
        customerCountFormat = customerCountFormat.replaceAll("\\\\n", "\\\n");
        customerCountFormat = customerCountFormat.replaceFirst("%@", String.valueOf(customerNameEdit.getText().toString().length()));
        customerCountFormat = customerCountFormat.replaceFirst("%@", String.valueOf(250));
        customerCountText.setText(customerCountFormat);

        customerNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                customerCountFormat = "%@/%@";
                customerCountFormat = customerCountFormat.replaceAll("\\\\n", "\\\n");
                customerCountFormat = customerCountFormat.replaceFirst("%@", String.valueOf(s.length()));
                customerCountFormat = customerCountFormat.replaceFirst("%@", String.valueOf(250));
                customerCountText.setText(customerCountFormat);
                customerCountText.invalidate();

                if (autoDismissTimer != null) {
                    autoDismissTimer.pause();
                }
                if (countDownTimerView != null) {
                    countDownTimerView.cancel();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int i = s.length(); i > 0; i--) {
                    if (s.subSequence(i - 1, i).toString().equals("\n"))
                        s.replace(i - 1, i, "");
                }


                if (countDownTimerView != null) {
                    countDownTimerView.start();
                }
            }
        });


        // Right-to-left languages right-align the text fields and note and move the counters to
        // the left.
        if (appPrefs2.getString("language", "en").equalsIgnoreCase("ar") || appPrefs2.getString("language", "en").equalsIgnoreCase("fa")) {
            reasonEdit.setGravity(Gravity.RIGHT);
            importantNoteView.setGravity(Gravity.RIGHT);
            companyNameEdit.setGravity(Gravity.RIGHT);
            customerNameEdit.setGravity(Gravity.RIGHT);

            companyCountText.setGravity(Gravity.LEFT);
            customerCountText.setGravity(Gravity.LEFT);
        } else {
            reasonEdit.setGravity(Gravity.LEFT);
            importantNoteView.setGravity(Gravity.LEFT);
            companyNameEdit.setGravity(Gravity.LEFT);
            customerNameEdit.setGravity(Gravity.LEFT);

            companyCountText.setGravity(Gravity.RIGHT);
            customerCountText.setGravity(Gravity.RIGHT);
        }

        rootLayout.setVisibility(View.VISIBLE);
        centerButtonLayout.setVisibility(View.VISIBLE);

        // btn_center is also btnPrimary and confirmButton; this form drives it through
        // negativeButton2 and starts it disabled.
        negativeButton2 = (Button) findViewById(R.id.btn_center);
        negativeButton2.setText(appPrefs.getString("submit", context.getResources().getString(R.string.submit)));
        negativeButton2.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        negativeButton2.setEnabled(false);
        negativeButton2.setAlpha((float) 0.5);

        // Clearing the fields runs their watchers, which disable submit, pause whatever
        // autoDismissTimer holds and start the grace timer; by the time that timer finishes,
        // autoDismissTimer holds the close timer created below.
        reasonEdit.setText("");
        companyNameEdit.setText("");
        customerNameEdit.setText("");

        // Submit hides the keyboard, locks the button and reports the location, reason, company
        // and customer text as typed.
        negativeButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(layoutC.getWindowToken(), 0);

                // Locked at once, so a second tap sends nothing; the reason watcher enables it
                // again on the next edit.
                negativeButton2.setEnabled(false);
                negativeButton2.setAlpha((float) 0.5);

                boolean isAllWorkingLocationOff = appPrefs2.getBoolean("isAllWorkingLocationOff", false);
                // The working location is null when all working locations are switched off or
                // none were supplied. Otherwise it is whatever the adapter has selected.
                listener.onClockRequest(
                        isAllWorkingLocationOff || adapter == null ? null : adapter.getSelected(),
                        reasonEdit.getText().toString(),
                        companyNameEdit.getText().toString(),
                        customerNameEdit.getText().toString()
                );
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                self.dismiss();
            }
        });
        // Closes the dialog after a minute without input
        PausableTimer closeTimer = new PausableTimer(60000, 1000, true) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // A programmatic click on the close icon runs the same dismiss as a user tap.
                cancelLayout.performClick();
            }
        };

        // Started before show() and stored in the field so the watchers and the grace timer can
        // pause and resume it.
        closeTimer.start();
        autoDismissTimer = closeTimer;

        // On dismiss both timers stop so neither fires into a later dialog, and the
        // finish_activity broadcast goes out while SubContentActivity.resumed is true.
        self.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (autoDismissTimer != null) {
                    autoDismissTimer.cancelTicks();
                }
                if (countDownTimerView != null) {
                    countDownTimerView.cancel();
                }
                // The broadcast is sent only while SubContentActivity.resumed is true.
                if (SubContentActivity.resumed)
                    context.sendBroadcast(new Intent("finish_activity"));
                self.dismiss();
            }
        });

        setCanceledOnTouchOutside(false);

        self.show();

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                self.dismiss();
            }
        });

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        // Set after show(): with the dialog not cancelable, back presses and outside touches do
        // nothing, and only the close icon, the timer or code close the form.
        self.setCancelable(false);
    }

    /**
     * Single-button message with the confirm label; the text is plain, not HTML. The button calls
     * onConfirm without dismissing, while the close icon only dismisses.
     */
    public void showConfirm(String title, String text, final int type, final ConfirmCallback listener) {
        resetViews();
        rootLayout.setWeightSum(1f);
        this.actionListener = listener;
        this.titleView.setText(title);

        // Only STYLE_FULL suppresses the icon here.
        if (type != DialogHelper.STYLE_FULL) {
            setIconByType(type);
        }

        this.messageView.setVisibility(View.VISIBLE);
        this.messageView.setText(text);
        this.messageView.setGravity(Gravity.CENTER);

        this.cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.this.self.dismiss();
            }
        });

        this.rootLayout.setVisibility(View.VISIBLE);
        centerButtonLayout.setVisibility(View.VISIBLE);
        btnPrimary.setText(confirmLabel);
        btnPrimary.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnPrimary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.this.actionListener.onConfirm();
            }
        });

        show();
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * Updates an open pairing dialog after a resend: new destination text, a fresh countdown of
     * millis, resend locked again and the error line emptied while keeping its space.
     */
    public void showCountdown(String text, long millis) {
        pairingText.setText(text + " - ");
        updateCountdown(millis);
        btnResend.setEnabled(false);
        pairingCodeErrorText.setVisibility(View.INVISIBLE);
        pairingCodeErrorText.setText("");
    }

    /**
     * Inserts "<cc label> (size)" in bold at index 0, above the names already added; three names
     * give "(3)" after the label.
     */
    public void addCcHeader(int size) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(context);
        textView.setLayoutParams(layoutParams);
        textView.setText(appPrefs.getString("cc", context.getResources().getString(R.string.cc)) + " (" + size + ")");
        textView.setTextColor(context.getResources().getColor(R.color.text_grey));
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        // Right-to-left languages align the header to the right
        if (appPrefs2.getString("language", "en").equalsIgnoreCase("ar") || appPrefs2.getString("language", "en").equalsIgnoreCase("fa"))
            textView.setGravity(Gravity.RIGHT);
        else
            textView.setGravity(Gravity.LEFT);

        textView.setPadding(DimensionUtils.dpToPx(context, 1), DimensionUtils.dpToPx(context, 3),
                DimensionUtils.dpToPx(context, 1), DimensionUtils.dpToPx(context, 3));
        ccListLayout.addView(textView, 0);
    }

    /**
     * Rebuilds the CC list from the JSON stored under selectedCCRecipient: selected items get name
     * rows, the header counts every item in the list, and the clear button, arrow and list tap are
     * wired. An empty or missing value makes Gson return null, which falls through to
     * clearCcRecipients.
     */
    public void loadCcRecipients() {
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<SelectableItem>>() {
        }.getType();
        String json = appPrefs2.getString("selectedCCRecipient", "");

        // The decoded list replaces itemList, which the recipient handlers in open() copy into
        // their request list.
        itemList = gson.fromJson(json, listType);
        ccListLayout.setTag(1f);
        ccListLayout.removeAllViews();

        if (itemList != null && itemList.size() > 0) {
            ccSelectLayout.setVisibility(View.GONE);
            ccListMain.setVisibility(View.VISIBLE);
            ccListLayout.setVisibility(View.VISIBLE);
            ccListLayout.setEnabled(true);
            ccListLayout.setAlpha(1f);
            // A tap on the names opens the picker activity with the CC list in lstSelectedUserList
            // and the main recipient in lstToBeRemoved; the context cast below needs an Activity.
            ccListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // filteredItemList is created by open(), so this handler needs open() to have
                    // run.
                    filteredItemList.clear();

                    // Fall back to the recipient stored for editing when none is set
                    if (currentRecipient == null && !appPrefs2.getString("editrecipientuid", "").equals("")) {
                        // The fallback keeps the stored uid in id and the stored name in code; the
                        // picker handler in open() puts the name in name instead.
                        SelectableItem item = new SelectableItem();
                        item.id = appPrefs2.getString("editrecipientuid", "");
                        item.code = appPrefs2.getString("editrecipient", "");
                        currentRecipient = item;
                    }

                    if (currentRecipient != null)
                        filteredItemList.add(currentRecipient);

                    Intent i = new Intent(context, SubContentActivity.class);
                    i.putExtra("parent", "clockingremarkcc");
                    i.putExtra("lstSelectedUserList", itemList);
                    i.putExtra("lstToBeRemoved", filteredItemList);
                    context.startActivity(i);
                    ((Activity) context).overridePendingTransition(0, 0);
                }
            });

            layoutCcClear.setVisibility(View.VISIBLE);
            layoutCcClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearCcRecipients();
                }
            });

            // The arrow reads itemList.size() when tapped, so it follows the list as it is then.
            arrowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateExpandState(itemList.size(), true);
                }
            });

            // Unselected items stay in the list and in the header count but get no row.
            for (SelectableItem item : itemList) {
                if (item.selected)
                    addInfoText(item.code);
            }

            addCcHeader(itemList.size());
            updateExpandState(itemList.size(), false);
        } else {
            clearCcRecipients();
        }
    }

    /**
     * Records the main recipient chosen by the caller, unlocks the CC picker that open() leaves
     * disabled for new remarks, and re-checks send through actionButton; open() must have run so
     * these views are bound.
     */
    public void setEditingCcRecipient(SelectableItem item) {
        currentRecipient = item;
        ccSelectLayout.setEnabled(true);
        ccSelectLayout.setAlpha(1f);
        actionButton.performClick();
    }

    // Moves focus between the six pin fields and submits once all are filled
    public TextWatcher createPinWatcher(TextWatcher textWatcher, EditText editText1, EditText editText2, EditText editText3) {
        // Detaches the old watcher from its field only; the new one is returned unattached, and
        // resetInputs attaches it.
        if (textWatcher != null) {
            editText2.removeTextChangedListener(textWatcher);
        }

        textWatcher = new TextWatcher() {
            // Text length before the change, captured in beforeTextChanged, tells a deletion from
            // an insertion.
            int length = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                length = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pairingCodeErrorText.setVisibility(View.INVISIBLE);
                pairingCodeErrorText.setText("");

                // A field holding one character hands focus to the next, so typing "7" into an
                // empty field moves on at once.
                if (editText2.length() == 1) {
                    editText2.clearFocus();
                    editText3.requestFocus();
                    editText3.setCursorVisible(true);
                }

                // A shorter text means a deletion, and focus steps back to the previous field.
                if (length > s.length()) {
                    editText2.clearFocus();
                    editText1.requestFocus();
                    editText1.setCursorVisible(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The sixth field is its own next field; after an insertion there the keyboard is
                // hidden.
                if (editText2 == editText3) {
                    if (length <= s.length()) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText2.getWindowToken(), 0);
                    }
                }

                // All six joined: "1" to "5" in the first fields and then "6" give "123456",
                // length 6, and onHintSubmit runs with the error view so the caller can write a
                // message into it. Any later edit that leaves all six filled submits again.
                String pin = nameInput.getText().toString() +
                        etPin2.getText().toString() +
                        etPin3.getText().toString() +
                        etPin4.getText().toString() +
                        etPin5.getText().toString() +
                        etPin6.getText().toString();

                if (pin.length() == 6)
                    onInputCallback.onHintSubmit(pin, pairingCodeErrorText);
            }
        };

        return textWatcher;
    }

    /**
     * The default attachment label means no file: delete icon hidden and hint colour; any other
     * text is taken as a file name and gets the delete icon. The comparison is exact and
     * case-sensitive.
     */
    public void setAttachmentText(String string) {
        attachmentText.setText(string);
        if (string.equals(appPrefs.getString("attachment", context.getResources().getString(R.string.attachment)))) {
            attachmentDeleteImage.setVisibility(View.GONE);
            attachmentText.setTextColor(context.getResources().getColor(R.color.text_hint));
        } else {
            attachmentDeleteImage.setVisibility(View.VISIBLE);
            attachmentText.setTextColor(context.getResources().getColor(R.color.text_grey));
        }
    }

    /**
     * Forgets the CC choice in memory and in appPrefs2 and shows the picker row again; open()
     * calls it on each open, so stored CC values do not carry into a new remark. Needs the CC
     * views bound by open().
     */
    public void clearCcRecipients() {
        // With ccEdited false the send handlers read selectedCCRecipientUid, which the next line
        // empties.
        ccEdited = false;
        appPrefs2.edit().putString("selectedCCRecipientUid", "").apply();
        appPrefs2.edit().putString("selectedCCRecipient", "").apply();
        if (itemList != null) {
            itemList.clear();
        }

        ccSelectLayout.setVisibility(View.VISIBLE);
        ccListMain.setVisibility(View.GONE);
        ccListLayout.removeAllViews();
        ccListLayout.setVisibility(View.GONE);
        layoutCcClear.setVisibility(View.GONE);
        arrowLayout.setVisibility(View.GONE);
        ccListLayout.setEnabled(true);
    }

    /**
     * Number entry limited to 30.0 to 50.0 with one decimal: a point is inserted after the second
     * digit, two-digit values are clamped, and submit is enabled only when the text fits the range
     * pattern. Skip calls onAccept, close calls onCancel3 and dismisses, submit calls
     * onAmountEntered, and the dialog closes itself after 30 seconds.
     */
    public void showAmountDialog(String message, final int type, final AmountListener listener) {
        resetViews();
        temperatureRemarkLayout.setVisibility(View.VISIBLE);
        rootLayout.setWeightSum(2f);
        showSection(0);

        titleView.setVisibility(View.GONE);
        setIconByType(type);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(Html.fromHtml(message));
        messageView.setGravity(Gravity.CENTER);

        // Four characters hold a value such as "36.5".
        etAmount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        // Number input class; the point is inserted by the watcher below.
        etAmount.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        // Inserts the decimal point, clamps to 30..50 and enables submit only for a valid value
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                etAmount.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String value = etAmount.getText().toString();

                // A third digit without a point is split after the second: "365" becomes "36.5".
                // setText here runs this watcher again with the new text, which then has a point.
                if (value.length() == 3 && !value.contains(".")) {
                    value = value.substring(0, 2) + '.' + value.substring(2);
                    etAmount.setText(value);
                    etAmount.setSelection(etAmount.getText().length());
                }

                // Two-digit values outside the range snap to a bound: "12" or "25" become "30.0"
                // and "62" becomes "50.0", so the first two digits typed decide whether the value
                // is kept.
                if (value.length() == 2 && (Double.parseDouble(value) < 30.0)) {
                    etAmount.setText(String.valueOf(30.0));
                    etAmount.setSelection(etAmount.getText().length());
                } else if (value.length() == 2 && (Double.parseDouble(value) > 50.0)) {
                    etAmount.setText(String.valueOf(50.0));
                    etAmount.setSelection(etAmount.getText().length());
                }

                value = etAmount.getText().toString();
                // Accepts 30 through 49, or 50, each optionally followed by a separator and one
                // digit: "36", "36.5", "50" and "50.5" match, "29.9" and "51" do not.
                Pattern p = Pattern.compile("^(5[0]|4[0-9]|3[0-9])([\\\\.][0-9])?$", Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(value);

                if (!m.matches()) {
                    btnSubmit.setEnabled(false);
                    btnSubmit.setAlpha(0.5f);
                } else {
                    btnSubmit.setEnabled(true);
                    btnSubmit.setAlpha(1f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        etAmount.addTextChangedListener(textWatcher);

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel3();
                DialogHelper.this.self.dismiss();
            }
        });

        cancelLayout2.setVisibility(View.VISIBLE);
        negativeButton.setText(skipText);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip reports to the listener without dismissing.
                listener.onAccept();
            }
        });

        confirmLayout.setVisibility(View.VISIBLE);
        btnSubmit.setEnabled(false);
        btnSubmit.setAlpha(0.5f);
        btnSubmit.setText(appPrefs.getString("submit", context.getResources().getString(R.string.submit)));
        btnSubmit.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text submits 0; otherwise the text is parsed, and the button is only
                // enabled while the text fits the pattern.
                double amount = etAmount.getText().toString().equals("") ? 0 : Double.parseDouble(etAmount.getText().toString());
                listener.onAmountEntered(amount, DialogHelper.this.etAmount);
            }
        });

        // Cancels the dialog automatically after 30 seconds
        timer = new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                DialogHelper.this.cancelLayout.performClick();
            }
        }.start();

        // Removes this call's watcher so the next amount dialog does not run two of them, and
        // stops the 30-second timer.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                etAmount.removeTextChangedListener(textWatcher);
                if (timer != null)
                    timer.cancel();
                DialogHelper.this.self.dismiss();
            }
        });

        show();

        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * Measures each adapter row with no size limit and adds one divider per row. getCount includes
     * the empty header from setupViews, so three records give four rows and, with 2-pixel
     * dividers, 8 pixels of dividers.
     */
    public int measureListHeight(final ListView listView) {
        int measuredHeight = 0;
        for (int a = 0; a < listView.getCount(); a++) {
            View view = listView.getAdapter().getView(a, null, listView);
            view.measure(MEASURE_UNSPECIFIED, MEASURE_UNSPECIFIED);
            measuredHeight += view.getMeasuredHeight();
        }
        return measuredHeight + (listView.getDividerHeight() * (listView.getCount()));
    }

    /**
     * Yes/no dialog that also shows the checkbox row outside demo sessions; tapping the row
     * toggles cbCcToggle, which the caller reads. No and the close icon call onCancel2, yes calls
     * onPositive, and nothing here dismisses.
     */
    public void showChoiceDialog(String title, String text, final int type, final ChoiceListener listener) {
        resetViews();
        rootLayout.setWeightSum(2f);
        this.actionHandler = listener;
        showSection(0);

        this.titleView.setText(title);

        if (type != DialogHelper.STYLE_FULL && type != DialogHelper.STYLE_BASIC && type != DialogHelper.STYLE_COMPACT) {
            setIconByType(type);
        }

        this.messageView.setVisibility(View.VISIBLE);
        this.messageView.setText(Html.fromHtml(text));
        this.messageView.setGravity(Gravity.CENTER);
        // In demo sessions the row stays hidden, but the checkbox keeps whatever state it last
        // had.
        if (!appPrefs2.getBoolean("isdemo", false))
            layoutToggle.setVisibility(View.VISIBLE);
        layoutToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbCcToggle.toggle();
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.this.actionHandler.onCancel2();
            }
        });

        this.cancelLayout2.setVisibility(View.VISIBLE);
        negativeButton.setText(noText);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.this.actionHandler.onCancel2();
            }
        });

        this.confirmLayout.setVisibility(View.VISIBLE);
        btnSubmit.setText(yesText);
        btnSubmit.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.this.actionHandler.onPositive();
            }
        });

        show();
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * Single-button dialog with a 250-character remark field; the button reports the raw text to
     * onRemarkSubmit and hides the keyboard but leaves the dialog open.
     */
    public void showRemarkDialog(String title, String text, String hint, final int type, final OnTextSubmitListener listener) {
        resetViews();
        rootLayout.setWeightSum(1f);
        this.callbackRemark = listener;

        this.titleView.setText(title);

        if (type != DialogHelper.STYLE_FULL) {
            setIconByType(type);
        }

        this.messageView.setVisibility(View.VISIBLE);
        this.messageView.setText(text);
        this.messageView.setGravity(Gravity.CENTER);

        extraLayout2.setVisibility(View.VISIBLE);
        // Strips line breaks from the remark
        batchApprovalEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int char_count = s.length();
                for (int i = char_count; i > 0; i--) {
                    String letter = s.subSequence(i - 1, i).toString();
                    if (letter.equals("\n")) {
                        s.replace(i - 1, i, "");
                    }
                }
            }
        });
        // The strip watcher is attached before this, so the cleared text passes through it;
        // resetViews had already emptied the field.
        batchApprovalEdit.setText("");
        batchApprovalEdit.setHint(hint);
        batchApprovalEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(250)});

        String characters = appPrefs.getString("characters", context.getResources().getString(R.string.characters));

        // Character counter shown as "current/limit"
        counterFormat = "%@/%@";
        counterFormat = counterFormat.replaceAll("\\\\n", "\\\n");
        counterFormat = counterFormat.replaceFirst("%@", String.valueOf(batchApprovalEdit.getText().toString().length()));
        counterFormat = counterFormat.replaceFirst("%@", String.valueOf(250));

        batchApprovalCharCountText.setText(counterFormat);

        if (appPrefs2.getString("language", "en").equalsIgnoreCase("ar") || appPrefs2.getString("language", "en").equalsIgnoreCase("fa"))
            batchApprovalCharCountText.setGravity(Gravity.LEFT);
        else
            batchApprovalCharCountText.setGravity(Gravity.RIGHT);

        batchApprovalEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                counterFormat = "%@/%@";
                counterFormat = counterFormat.replaceAll("\\\\n", "\\\n");
                // A 40-character remark reads "40/250".
                counterFormat = counterFormat.replaceFirst("%@", String.valueOf(s.length()));
                counterFormat = counterFormat.replaceFirst("%@", String.valueOf(250));

                batchApprovalCharCountText.setText(counterFormat);
                batchApprovalCharCountText.invalidate();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.this.self.dismiss();
            }
        });

        this.rootLayout.setVisibility(View.VISIBLE);
        centerButtonLayout.setVisibility(View.VISIBLE);
        btnPrimary.setText(confirmLabel);
        btnPrimary.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnPrimary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbackRemark.onRemarkSubmit(batchApprovalEdit.getText().toString());
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Any view of this dialog's window yields the token needed to hide the keyboard;
                // etInputAlt is one of them.
                imm.hideSoftInputFromWindow(etInputAlt.getWindowToken(), 0);
            }
        });

        this.setCanceledOnTouchOutside(false);
        show();
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * Clocking remark form on this same dialog: binds recipient and CC views for the layout
     * direction, wires the remark (100), company (100) and customer (250) fields with counters,
     * fills clock-in time and type, and sets the send handler for the mode. Mode 1 edits from the
     * stored edit values, mode 2 reopens the stored clockingremark values, and other modes, 0
     * included, start blank. Send hands a JSON payload and a ClockingRecord to onClockingSelected.
     */
    public void open(final int mode, final ClockingCallback callback){
        initViews();
        showSection(1);

        //Initialize ArrayList
        filteredItemList = new ArrayList<>();
        // No main recipient at the start; setEditingCcRecipient supplies one later.
        currentRecipient = null;

        // Set Title
        if (mode == 0) {
            // Mode 0 also reaches the final else branch below, which sets the same title again and
            // clears the fields.
            titleView.setText(appPrefs.getString("addclockingremark", context.getResources().getString(R.string.addclockingremark)));
        }

        // Arms the one-shot recipient request: the recipient handlers proceed only while this flag
        // is false and set it to true before calling onCcRecipientsRequested.
        appPrefs2.edit().putBoolean("isclickedselectuser", false).apply();

        formLayout.setVisibility(View.VISIBLE);
        // The previous watchers come off first, so reopening leaves one line watcher and one
        // counter watcher on the remark.
        remarkEdit.removeTextChangedListener(remarkLineWatcher);
        remarkEdit.removeTextChangedListener(remarkCountWatcher);
        remarkEdit.addTextChangedListener(remarkLineWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Strip line breaks
                for (int i = text.length(); i > 0; i--) {
                    if (text.subSequence(i - 1, i).toString().equals("\n")) {
                        text.replace(i - 1, i, "");
                    }
                }
            }
        });
        remarkEdit.setHint(appPrefs.getString("writeyourremark", context.getResources().getString(R.string.writeyourremark)));
        // setFilters replaces earlier filters, so the remark is capped at 100 characters.
        remarkEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        remarkCountText = (TextView) findViewById(R.id.tv_charactercount);
        appPrefs.getString("characters", context.getResources().getString(R.string.characters));
        counterFormat = "%@/%@";
        counterFormat = counterFormat.replaceAll("\\\\n", "\\\n");
        counterFormat = counterFormat.replaceFirst("%@", String.valueOf(remarkEdit.getText().toString().length()));
        counterFormat = counterFormat.replaceFirst("%@", String.valueOf(100));
        remarkCountText.setText(counterFormat);
        if (appPrefs2.getString("language", "en").equalsIgnoreCase("ar") || appPrefs2.getString("language", "en").equalsIgnoreCase("fa")) {
            remarkCountText.setGravity(Gravity.LEFT);
        } else {
            remarkCountText.setGravity(Gravity.RIGHT);
        }
        // Besides the counter it sets characterCount, 0 for blank text, and calls
        // updateConfirmButton, so send needs a non-blank remark and a chosen recipient.
        remarkEdit.addTextChangedListener(remarkCountWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                counterFormat = "%@/%@";
                counterFormat = counterFormat.replaceAll("\\\\n", "\\\n");
                counterFormat = counterFormat.replaceFirst("%@", String.valueOf(text.length()));
                counterFormat = counterFormat.replaceFirst("%@", String.valueOf(100));
                remarkCountText.setText(counterFormat);
                remarkCountText.invalidate();
                if (remarkEdit.getText().toString().trim().length() > 0) {
                    characterCount = text.length();
                } else {
                    characterCount = 0;
                }
                updateConfirmButton();
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        if (appPrefs2.getString("language", "en").equalsIgnoreCase("ar") || appPrefs2.getString("language", "en").equalsIgnoreCase("fa")) {
            // Right-to-left languages bind the mirrored recipient and CC views; the same fields
            // are used afterwards.
            recipientLayout = (RelativeLayout) findViewById(R.id.rl_recipient_ar);
            recipientText = (TextView) findViewById(R.id.tv_recipient_ar);
            ccRecipientLayout = (RelativeLayout) findViewById(R.id.rl_ccrecipient_ar);
            ccSelectLayout = (LinearLayout) findViewById(R.id.ll_ccrecipient_select_ar);
            ccListMain = (LinearLayout) findViewById(R.id.ll_ccrecipient_list_main_ar);
            ccListLayout = (LinearLayout) findViewById(R.id.ll_ccrecipient_list_ar);
            ccRecipientText = (TextView) findViewById(R.id.tv_ccrecipient_ar);
            layoutCcClear = (LinearLayout) findViewById(R.id.ll_reset_ar);
            arrowLayout = (LinearLayout) findViewById(R.id.ll_arrow_ar);
            arrowImage = (ImageView) findViewById(R.id.iv_arrow_ar);
        } else {
            recipientLayout = (RelativeLayout) findViewById(R.id.rl_recipient);
            recipientText = (TextView) findViewById(R.id.tv_recipient);
            ccRecipientLayout = (RelativeLayout) findViewById(R.id.rl_ccrecipient);
            ccSelectLayout = (LinearLayout) findViewById(R.id.ll_ccrecipient_select);
            ccListMain = (LinearLayout) findViewById(R.id.ll_ccrecipient_list_main);
            ccListLayout = (LinearLayout) findViewById(R.id.ll_ccrecipient_list);
            ccRecipientText = (TextView) findViewById(R.id.tv_ccrecipient);
            layoutCcClear = (LinearLayout) findViewById(R.id.ll_reset);
            arrowLayout = (LinearLayout) findViewById(R.id.ll_arrow);
            arrowImage = (ImageView) findViewById(R.id.iv_arrow);
        }

        // Runs after the CC views are bound, since it changes them; it also empties the stored CC
        // values.
        clearCcRecipients();

        recipientLayout.setVisibility(View.VISIBLE);
        recipientText.setText(appPrefs.getString("selectrecipient", context.getResources().getString(R.string.selectrecipient)));
        recipientText.setTextColor(context.getResources().getColor(R.color.text_hint));
        recipientText.setAlpha(1.0f);

        ccRecipientLayout.setVisibility(View.VISIBLE);
        ccRecipientText.setText(appPrefs.getString("cc", context.getResources().getString(R.string.cc)));
        ccRecipientText.setTextColor(context.getResources().getColor(R.color.text_hint));
        ccRecipientText.setAlpha(1.0f);

        // The CC picker starts disabled for new remarks; the edit paths below and
        // setEditingCcRecipient enable it.
        ccSelectLayout.setEnabled(false);
        ccSelectLayout.setAlpha(0.5f);
        ccSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filteredItemList.clear();
                // Without a main recipient the stored edit recipient is used, with its name in
                // name, and it goes into the request as the person to leave out.
                if (currentRecipient == null && !appPrefs2.getString("editrecipientuid", "").equals("")) {
                    SelectableItem editRecipient = new SelectableItem();
                    editRecipient.id = appPrefs2.getString("editrecipientuid", "");
                    editRecipient.name = appPrefs2.getString("editrecipient", "");
                    currentRecipient = editRecipient;
                }

                if (currentRecipient != null) {
                    filteredItemList.add(currentRecipient);
                }
                Intent subActivityIntent = new Intent(context, SubContentActivity.class);
                subActivityIntent.putExtra("parent", "clockingremarkcc");
                subActivityIntent.putExtra("lstToBeRemoved", filteredItemList); // Pass filtered list
                context.startActivity(subActivityIntent);
                ((Activity) context).overridePendingTransition(0, 0);
            }
        });

        // The stored check type must parse as an int: an empty or non-numeric value throws
        // NumberFormatException here. 0 and values outside 1 to 5 show checkTypeDefaultLabel.
        int checkType = Integer.parseInt(appPrefs2.getString("clockinchecktype", ""));

        String clockInTypeTextString;

        switch (checkType) {
            case 0:
            default:
                clockInTypeTextString = checkTypeDefaultLabel;
                break;
            case 1:
                clockInTypeTextString = checkType1Label;
                break;
            case 2:
                clockInTypeTextString = breakOutLabel;
                break;
            case 3:
                clockInTypeTextString = checkType3Label;
                break;
            case 4:
                clockInTypeTextString = checkType4Label;
                break;
            case 5:
                clockInTypeTextString = checkType5Label;
                break;
        }

        LocalizedDateFormatter localizedDateFormatter = new LocalizedDateFormatter(context);
        // The formatter returns two parts; a non-empty second part follows the first after a
        // space.
        String[] splitClockInTime = localizedDateFormatter.formatTime(appPrefs2.getString("clockintime", ""), "HH:mm", false);
        if (!splitClockInTime[1].isEmpty()) {
            clockInTimeText.setText(splitClockInTime[0].trim() + " " + splitClockInTime[1]);
        } else {
            clockInTimeText.setText(splitClockInTime[0].trim());
        }

        clockInTypeText.setText(clockInTypeTextString);

        rootLayout.setVisibility(View.VISIBLE);
        centerButtonLayout.setVisibility(View.VISIBLE);

        // Static reference to btn_center; updateConfirmButton enables and disables send through
        // it.
        confirmButton = (Button) findViewById(R.id.btn_center);
        confirmButton.setText(sendText);
        confirmButton.setBackground((context.getResources().getDrawable(R.drawable.button_dialog_blue)));
        // Resets the attachment row to the default label, which setAttachmentText treats as no
        // file, with both icons hidden.
        attachmentText.setText(appPrefs.getString("attachment", context.getResources().getString(R.string.attachment)));
        attachmentText.setTextColor(context.getResources().getColor(R.color.text_hint));
        attachmentLayout2.setAlpha(1.0f);
        attachmentImage.setVisibility(View.GONE);
        attachmentDeleteImage.setVisibility(View.GONE);

        attachmentLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Attachment taps and deletions go straight to the callback; setAttachmentText
                // shows the result.
                callback.onAttachmentClicked();
            }
        });

        attachmentDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onAttachmentRemoved();
            }
        });

        importantNoteView = (TextView) findViewById(R.id.tv_important);
        importantNoteView.setText(appPrefs.getString("clockingremark_important", context.getResources().getString(R.string.clockingremark_important)));

        companyNameEdit = (EditText) findViewById(R.id.et_company_name);
        customerNameEdit = (EditText) findViewById(R.id.et_customer_name);

        companyNameEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        companyNameEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        customerNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        customerNameEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        companyNameEdit.setHint(appPrefs.getString("companyname", context.getResources().getString(R.string.companyname)));
        customerNameEdit.setHint(appPrefs.getString("customername", context.getResources().getString(R.string.customername)));
        companyNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        companyCountText = (TextView) findViewById(R.id.tv_charactercount_companyname);
        companyCountFormat = "%@/%@";
        companyCountFormat = companyCountFormat.replaceAll("\\\\n", "\\\n");
        companyCountFormat = companyCountFormat.replaceFirst("%@", String.valueOf(companyNameEdit.getText().toString().length()));
        companyCountFormat = companyCountFormat.replaceFirst("%@", String.valueOf(100));
        companyCountText.setText(companyCountFormat);
        // The previous company watcher comes off so reopening leaves a single one.
        companyNameEdit.removeTextChangedListener(companyCountWatcher);
        companyNameEdit.addTextChangedListener(companyCountWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                companyCountFormat = "%@/%@";
                companyCountFormat = companyCountFormat.replaceAll("\\\\n", "\\\n");
                companyCountFormat = companyCountFormat.replaceFirst("%@", String.valueOf(text.length()));
                companyCountFormat = companyCountFormat.replaceFirst("%@", String.valueOf(100));
                companyCountText.setText(companyCountFormat);
                companyCountText.invalidate();
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Strip line breaks
                for (int i = text.length(); i > 0; i--) {
                    if (text.subSequence(i - 1, i).toString().equals("\n")) {
                        text.replace(i - 1, i, "");
                    }
                }
            }
        });

        customerNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(250)});
        customerCountText = (TextView) findViewById(R.id.tv_charactercount_customername);
        customerCountFormat = "%@/%@";
        customerCountFormat = customerCountFormat.replaceAll("\\\\n", "\\\n");
        customerCountFormat = customerCountFormat.replaceFirst("%@", String.valueOf(customerNameEdit.getText().toString().length()));
        customerCountFormat = customerCountFormat.replaceFirst("%@", String.valueOf(250));
        customerCountText.setText(customerCountFormat);
        customerNameEdit.removeTextChangedListener(customerCountWatcher);
        customerNameEdit.addTextChangedListener(customerCountWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                customerCountFormat = "%@/%@";
                customerCountFormat = customerCountFormat.replaceAll("\\\\n", "\\\n");
                customerCountFormat = customerCountFormat.replaceFirst("%@", String.valueOf(s.length()));
                customerCountFormat = customerCountFormat.replaceFirst("%@", String.valueOf(250));
                customerCountText.setText(customerCountFormat);
                customerCountText.invalidate();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Strip line breaks
                for (int i = s.length(); i > 0; i--) {
                    if (s.subSequence(i - 1, i).toString().equals("\n")) {
                        s.replace(i - 1, i, "");
                    }
                }
            }
        });

        if (appPrefs2.getString("language", "en").equalsIgnoreCase("ar") || appPrefs2.getString("language", "en").equalsIgnoreCase("fa")) {
            remarkEdit.setGravity(Gravity.RIGHT);
            importantNoteView.setGravity(Gravity.RIGHT);
            companyNameEdit.setGravity(Gravity.RIGHT);
            customerNameEdit.setGravity(Gravity.RIGHT);
            companyCountText.setGravity(Gravity.LEFT);
            customerCountText.setGravity(Gravity.LEFT);
        } else {
            remarkEdit.setGravity(Gravity.LEFT);
            importantNoteView.setGravity(Gravity.LEFT);
            companyNameEdit.setGravity(Gravity.LEFT);
            customerNameEdit.setGravity(Gravity.LEFT);
            companyCountText.setGravity(Gravity.RIGHT);
            customerCountText.setGravity(Gravity.RIGHT);
        }

        // Edit mode: the title says add when the stored remark, company and customer are all
        // empty, otherwise edit; time, type and texts come from the edit keys and replace the
        // values set above.
        if (mode == 1) {
            if (appPrefs2.getString("editclockingremark", "").equalsIgnoreCase("")
                    && appPrefs2.getString("editclockingremarkcompanyname", "").equalsIgnoreCase("")
                    && appPrefs2.getString("editclockingremarkcustomername", "").equalsIgnoreCase("")) {
                // Set Title
                titleView.setText(appPrefs.getString("addclockingremark", context.getResources().getString(R.string.addclockingremark)));
            } else {
                // Set Title
                titleView.setText(appPrefs.getString("editclockingremark", context.getResources().getString(R.string.editclockingremark)));
            }
            clockInTimeText.setText(appPrefs2.getString("editclockintime", ""));
            clockInTypeText.setText(appPrefs2.getString("editclockinchecktype", ""));

            remarkEdit.setText(appPrefs2.getString("editclockingremark", ""));
            companyNameEdit.setText(appPrefs2.getString("editclockingremarkcompanyname", ""));
            customerNameEdit.setText(appPrefs2.getString("editclockingremarkcustomername", ""));
            // No stored edit recipient: the recipient row stays pickable, and send posts the
            // session receiveruid with the picker's CC.
            if (appPrefs2.getString("editrecipient", "").equalsIgnoreCase("")) {
                recipientLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The one-shot flag set at open keeps repeated taps from sending more than
                        // one request.
                        if (appPrefs2.contains("isclickedselectuser") && !appPrefs2.getBoolean("isclickedselectuser", false)) {
                            appPrefs2.edit().putBoolean("isclickedselectuser", true).apply();
                            filteredItemList.clear();
                            // The request list is a copy of the CC list plus the main recipient,
                            // when there is one.
                            if (itemList != null) {
                                filteredItemList = new ArrayList<>(itemList);
                            }
                            if (currentRecipient != null) {
                                filteredItemList.add(currentRecipient);
                            }
                            callback.onCcRecipientsRequested(filteredItemList);
                        }
                    }
                });

                confirmButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // Text is trimmed and URL-encoded as UTF-8 before it goes in, so "Site
                            // visit " is sent as "Site+visit"; the ClockingRecord below keeps the
                            // untrimmed, unencoded text.
                            JSONObject postData = new JSONObject();
                            new ClockingHelper(context);
                            try {
                                postData.put("Username", appPrefs2.getString("username", ""));
                                postData.put("MD5Password", appPrefs2.getString("password", ""));
                                postData.put("ReceiverUid", appPrefs2.getString("receiveruid", ""));
                                postData.put("CC", appPrefs2.getString("selectedCCRecipientUid", ""));
                                postData.put("Message", URLEncoder.encode(remarkEdit.getText().toString().trim(), "UTF-8"));
                                postData.put("MobileCheckInOutId", appPrefs2.getString("editclockinoutid", ""));
                                postData.put("CompanyName", URLEncoder.encode(companyNameEdit.getText().toString().trim(), "UTF-8"));
                                postData.put("CustomerName", URLEncoder.encode(customerNameEdit.getText().toString().trim(), "UTF-8"));

                                // The title is hidden before the callback, which receives the
                                // layouts to show its own result.
                                titleView.setVisibility(View.GONE);
                                ClockingRecord clockingRecord = new ClockingRecord(
                                        recipientText.getText().toString(),
                                        appPrefs2.getString("selectedCCRecipientUid",""),
                                        remarkEdit.getText().toString(),
                                        companyNameEdit.getText().toString(),
                                        customerNameEdit.getText().toString()
                                );

                                callback.onClockingSelected(postData, clockingRemarkTitleText, formLayout, rootLayout, attachmentLayout, clockingRecord,mode);
                            } catch (JSONException e) {
                                e.getLocalizedMessage();
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.getMessage();
                        }

                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(formLayout.getWindowToken(), 0);
                        // Send is locked after one tap; a later remark edit runs
                        // updateConfirmButton and can unlock it.
                        confirmButton.setEnabled(false);
                        confirmButton.setAlpha(0.5f);
                    }

                });
            } else {
                // A stored edit recipient is fixed: shown at half opacity, and its row ignores
                // taps.
                recipientText.setText(appPrefs2.getString("editrecipient", ""));
                recipientText.setTextColor(context.getResources().getColor(R.color.text_grey));
                recipientText.setAlpha(0.5f);
                recipientLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Can't edit
                    }
                });

                // CC uids already on the remark are shown through showCcRecipientNames and sent as
                // stored (ccEdited true); with none stored the CC picker is unlocked.
                if (appPrefs2.getString("editCCRecipientUid", "").equals("")) {
                    ccEdited = false;
                    ccSelectLayout.setEnabled(true);
                    ccSelectLayout.setAlpha(1.0f);
                } else {
                    ccEdited = true;
                    // The stored names are split on commas and sorted, so "B,A" lists A before B.
                    showCcRecipientNames(appPrefs2.getString("editCCRecipientName", "").split(","));
                }

                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            JSONObject postData = new JSONObject();
                            new ClockingHelper(context);
                            try {
                                postData.put("Username", appPrefs2.getString("username", ""));
                                postData.put("MD5Password", appPrefs2.getString("password", ""));
                                // With a fixed recipient, the receiver is the stored edit
                                // recipient's uid rather than the session receiveruid.
                                postData.put("ReceiverUid", appPrefs2.getString("editrecipientuid", ""));
                                if (ccEdited) {
                                    postData.put("CC", appPrefs2.getString("editCCRecipientUid", ""));
                                } else {
                                    postData.put("CC", appPrefs2.getString("selectedCCRecipientUid", ""));
                                }

                                postData.put("Message", URLEncoder.encode(remarkEdit.getText().toString().trim(), "UTF-8"));
                                postData.put("MobileCheckInOutId", appPrefs2.getString("editclockinoutid", ""));
                                postData.put("CompanyName", URLEncoder.encode(companyNameEdit.getText().toString().trim(), "UTF-8"));
                                postData.put("CustomerName", URLEncoder.encode(customerNameEdit.getText().toString().trim(), "UTF-8"));
                                titleView.setVisibility(View.GONE);
                                ClockingRecord clockingRecord = new ClockingRecord(
                                        recipientText.getText().toString(),
                                        ccEdited ? appPrefs2.getString("editCCRecipientUid","") : appPrefs2.getString("selectedCCRecipientUid",""),
                                        remarkEdit.getText().toString(),
                                        companyNameEdit.getText().toString(),
                                        customerNameEdit.getText().toString()
                                );

                                callback.onClockingSelected(postData, clockingRemarkTitleText, formLayout, rootLayout, attachmentLayout, clockingRecord,mode);
                            } catch (JSONException e) {
                                e.getLocalizedMessage();
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.getMessage();
                        }
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(formLayout.getWindowToken(), 0);
                        confirmButton.setEnabled(false);
                        confirmButton.setAlpha(0.5f);
                    }
                });

                // An existing attachment is shown by file name with the image icon and the row at
                // half opacity; its click handler set above stays active.
                if (!appPrefs2.getString("editclockingremarkattachmentfilename", "").equalsIgnoreCase("")) {
                    attachmentText.setText(appPrefs2.getString("editclockingremarkattachmentfilename", ""));
                    attachmentText.setTextColor(context.getResources().getColor(R.color.text_grey));
                    attachmentLayout2.setAlpha(0.5f);
                    attachmentImage.setImageDrawable(context.getResources().getDrawable(R.drawable.memo_image));
                    attachmentImage.setVisibility(View.VISIBLE);
                }
            }
        } else if (mode == 2) {
            // Mode 2 reopens the remark held in the clockingremark keys; the recipient row is
            // fixed when a recipient is stored.
            if (appPrefs2.getString("clockingremark", "").equalsIgnoreCase("")) {
                // Set Title
                titleView.setText(appPrefs.getString("addclockingremark", context.getResources().getString(R.string.addclockingremark)));
            } else {
                // Set Title
                titleView.setText(appPrefs.getString("editclockingremark", context.getResources().getString(R.string.editclockingremark)));
            }
            if (appPrefs2.getString("recipient", "").equalsIgnoreCase("")) {
                recipientText.setText(appPrefs.getString("selectrecipient", context.getResources().getString(R.string.selectrecipient)));
                recipientLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (appPrefs2.contains("isclickedselectuser") && !appPrefs2.getBoolean("isclickedselectuser", false)) {
                            appPrefs2.edit().putBoolean("isclickedselectuser", true).apply();
                            filteredItemList.clear();
                            if (itemList != null) {
                                filteredItemList = new ArrayList<>(itemList);
                            }
                            if (currentRecipient != null) {
                                filteredItemList.add(currentRecipient);
                            }
                            callback.onCcRecipientsRequested(filteredItemList);
                        }
                    }
                });
            } else {
                recipientText.setText(appPrefs2.getString("recipient", ""));
                recipientText.setTextColor(context.getResources().getColor(R.color.text_grey));
                recipientText.setAlpha(0.5f);
                recipientLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Can't edit
                    }
                });
            }

            if (appPrefs2.getString("editCCRecipientUid", "").equals("")) {
                ccEdited = false;
                ccSelectLayout.setEnabled(true);
                ccSelectLayout.setAlpha(1.0f);
            } else {
                ccEdited = true;
                showCcRecipientNames(appPrefs2.getString("editCCRecipientName", "").split(","));
            }

            remarkEdit.setText(appPrefs2.getString("clockingremark", ""));
            companyNameEdit.setText(appPrefs2.getString("clockingremarkcompanyname", ""));
            customerNameEdit.setText(appPrefs2.getString("clockingremarkcustomername", ""));

            confirmButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    try {
                        JSONObject postData = new JSONObject();
                        try {
                            postData.put("Username", appPrefs2.getString("username", ""));
                            postData.put("MD5Password", appPrefs2.getString("password", ""));
                            postData.put("ReceiverUid", appPrefs2.getString("receiveruid", ""));
                            // The CC sent is the existing CC uids if the remark had them,
                            // otherwise whatever the picker stored.
                            postData.put("CC", ccEdited ? appPrefs2.getString("editCCRecipientUid", "") : appPrefs2.getString("selectedCCRecipientUid", ""));
                            postData.put("Message", URLEncoder.encode(remarkEdit.getText().toString().trim(), "UTF-8"));
                            // Mode 2 and new remarks send mobileclockinoutid, while mode 1 sends
                            // editclockinoutid.
                            postData.put("MobileCheckInOutId", appPrefs2.getString("mobileclockinoutid", ""));
                            postData.put("CompanyName", URLEncoder.encode(companyNameEdit.getText().toString().trim(), "UTF-8"));
                            postData.put("CustomerName", URLEncoder.encode(customerNameEdit.getText().toString().trim(), "UTF-8"));
                            titleView.setVisibility(View.GONE);
                            ClockingRecord clockingRecord = new ClockingRecord(
                                    recipientText.getText().toString(),
                                    ccEdited ? appPrefs2.getString("editCCRecipientUid","") : appPrefs2.getString("selectedCCRecipientUid",""),
                                    remarkEdit.getText().toString(),
                                    companyNameEdit.getText().toString(),
                                    customerNameEdit.getText().toString()
                            );

                            callback.onClockingSelected(postData, clockingRemarkTitleText, formLayout, rootLayout, attachmentLayout, clockingRecord,mode);
                        } catch (JSONException e) {
                            e.getLocalizedMessage();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.getMessage();
                    }

                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(formLayout.getWindowToken(), 0);
                    confirmButton.setEnabled(false);
                    confirmButton.setAlpha(0.5f);
                }
            });
        } else {
            // Set Title
            titleView.setText(appPrefs.getString("addclockingremark", context.getResources().getString(R.string.addclockingremark)));
            // New remark: the fields are cleared, which runs their watchers and sets
            // characterCount to 0.
            remarkEdit.setText("");
            companyNameEdit.setText("");
            customerNameEdit.setText("");
            recipientLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (appPrefs2.contains("isclickedselectuser") && !appPrefs2.getBoolean("isclickedselectuser", false)) {
                        appPrefs2.edit().putBoolean("isclickedselectuser", true).apply();
                        filteredItemList.clear();
                        if (itemList != null) {
                            filteredItemList = new ArrayList<>(itemList);
                        }
                        if (currentRecipient != null) {
                            filteredItemList.add(currentRecipient);
                        }
                        callback.onCcRecipientsRequested(filteredItemList);
                    }
                }
            });

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONObject postData = new JSONObject();
                        new ClockingHelper(context);
                        try {
                            postData.put("Username", appPrefs2.getString("username",""));
                            postData.put("MD5Password", appPrefs2.getString("password",""));
                            postData.put("ReceiverUid", appPrefs2.getString("receiveruid",""));
                            postData.put("CC", appPrefs2.getString("selectedCCRecipientUid",""));
                            postData.put("Message", URLEncoder.encode(remarkEdit.getText().toString().trim(), "UTF-8"));
                            postData.put("MobileCheckInOutId", appPrefs2.getString("mobileclockinoutid", ""));
                            postData.put("CompanyName", URLEncoder.encode(companyNameEdit.getText().toString().trim(), "UTF-8"));
                            postData.put("CustomerName", URLEncoder.encode(customerNameEdit.getText().toString().trim(), "UTF-8"));

                            titleView.setVisibility(View.GONE);
                            ClockingRecord clockingRecord = new ClockingRecord(
                                    recipientText.getText().toString(),
                                    appPrefs2.getString("selectedCCRecipientUid",""),
                                    remarkEdit.getText().toString(),
                                    companyNameEdit.getText().toString(),
                                    customerNameEdit.getText().toString()
                            );

                            callback.onClockingSelected(postData, clockingRemarkTitleText, formLayout, rootLayout, attachmentLayout, clockingRecord, mode);
                        } catch (JSONException e) {
                            e.getLocalizedMessage();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.getMessage();
                    }

                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(formLayout.getWindowToken(), 0);
                    confirmButton.setEnabled(false);
                    confirmButton.setAlpha(0.5f);
                }
            });
        }

        // The close icon dismisses and then reports onClosed.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                self.dismiss();
                callback.onClosed();
            }
        });

        // Dismissal by other means also reports onClosed.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                callback.onClosed(); // Call this method when the dialog is closed
            }
        });

        // Checked once before show(), after the fields were filled, so send starts disabled for a
        // blank remark or when no recipient label replaced the placeholder.
        updateConfirmButton();
        setCanceledOnTouchOutside(false);
        show();
        // ColorDrawable(0) is fully transparent, like the Color.TRANSPARENT used elsewhere.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                self.dismiss();
            }
        });
    }


    /**
     * Send is enabled only with a non-blank remark (characterCount above 0) and a recipient label
     * other than the select-recipient placeholder, compared ignoring case; a remark "ok" with the
     * placeholder still shown stays disabled. Needs open() to have bound confirmButton and
     * recipientText.
     */
    public void updateConfirmButton(){
        if (characterCount == 0){
            confirmButton.setEnabled(false);
            confirmButton.setAlpha(0.5f);
        }else {
            if (recipientText.getText().toString().equalsIgnoreCase(appPrefs.getString("selectrecipient", context.getResources().getString(R.string.selectrecipient)))) {
                confirmButton.setEnabled(false);
                confirmButton.setAlpha(0.5f);
            } else {
                confirmButton.setEnabled(true);
                confirmButton.setAlpha(1.0f);
            }
        }
    }

    // *************************************************************************************************
    /**
     * Shows the clocking dialog.
     *
     * @param isType         Whether the stored clocking type (true) or the selected clocking type (false) is used.
     * @param dialogTitle    The title text.
     * @param dialogSubTitle The clocking type text.
     * @param dialogMessage  The message text.
     * @param getType        The dialog type; only {@link #TYPE_CLOCKING} shows the dialog.
     * @param dialogParent   Overlay hidden when the clocking option is tapped.
     * @param dialogCallback Notified when the dialog closes.
     */
    public void showClockingDialog(Boolean isType, String dialogTitle, String dialogSubTitle, Spanned dialogMessage, int getType, RelativeLayout dialogParent, ClockingCallback dialogCallback) {
        resetViews();

        // Any other type leaves the dialog unshown after the reset; the cancel listener below is
        // still replaced.
        if (getType == TYPE_CLOCKING) {
            titleView.setText(dialogTitle);


            if (isType) { //for homepage storedClockingString
                // Boolean.valueOf on the stored text is true only for "true" in any letter case,
                // and an unset key counts as true; true shows the clocking type text, false a tick
                // icon.
                if (Boolean.valueOf(appPrefs2.getString("clockingtype", "true"))) { //tick clocking
                    clockingTypeText.setVisibility(View.VISIBLE);
                    clockingTypeText.setText(dialogSubTitle);
                } else {
                    checkIcon.setVisibility(View.VISIBLE);
                }
            } else { //from personalentrylist

                // Here the stored value is already a boolean, and Boolean.valueOf only boxes it.
                if (Boolean.valueOf(appPrefs2.getBoolean("clockingtypeselected", false))) {
                    clockingTypeText.setVisibility(View.VISIBLE);
                    clockingTypeText.setText(dialogSubTitle);
                } else {
                    checkIcon.setVisibility(View.VISIBLE);
                }

            }
            // The selected flag is consumed: reset to false, so the next list-based call shows the
            // tick unless something sets it again.
            appPrefs2.edit().putBoolean("clockingtypeselected", false).apply();

            messageView.setVisibility(View.VISIBLE);
            // The Spanned message is copied through TextUtils.concat before display.
            messageView.setText(TextUtils.concat(dialogMessage));
            messageView.setGravity(Gravity.CENTER);

            clockingOptionLayout.setVisibility(View.VISIBLE);

            // The clocking option turns this same dialog into the remark form: the caller's
            // overlay is hidden, this instance is registered for getInstance, and open(0, …)
            // rebuilds the content with the same callback.
            clockingOptionLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Hide the overlay
                    dialogParent.setVisibility(View.GONE);
                    currentInstance = self;
                    open(0, dialogCallback);
                }
            });

            cancelLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    self.dismiss();
                    dialogCallback.onClosed();
                }
            });

            // Dismissal by other means also reports onClosed.
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    dialogCallback.onClosed();
                }
            });

            setCanceledOnTouchOutside(false);
            show();
            // Clear any outer window background
            getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        }
        // Replaced even when the type did not match, so the dialog's cancel behaviour changes
        // either way.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                self.dismiss();
            }
        });
    }

    /**
     * Shows a message dialog with a title, the clocking type and a message.
     *
     * @param isType         Whether the stored clocking type (true) or the selected clocking type (false) is used.
     * @param dialogTitle    The title shown at the top of the dialog.
     * @param dialogSubTitle The clocking type text.
     * @param dialogMessage  The message text to display.
     * @param getType        The dialog type; only {@link #TYPE_CLOCKING} shows the dialog.
     * @param MessageDialog  Notified when the dialog closes.
     */
    public void showMessageDialog(Boolean isType, String dialogTitle, String dialogSubTitle, Spanned dialogMessage, int getType, DismissCallback MessageDialog) {
        resetViews();

        // Any other type shows nothing after the reset.
        if (getType == TYPE_CLOCKING) {
            titleView.setText(dialogTitle);

            if (isType) { //for homepage storedClockingString
                if (Boolean.valueOf(appPrefs2.getString("clockingtype", "true"))) { //tick clocking
                    clockingTypeText.setVisibility(View.VISIBLE);
                    clockingTypeText.setText(dialogSubTitle);
                } else {
                    checkIcon.setVisibility(View.VISIBLE);
                }
            } else { //from personalentrylist
                if (Boolean.valueOf(appPrefs2.getBoolean("clockingtypeselected", false))) {
                    clockingTypeText.setVisibility(View.VISIBLE);
                    clockingTypeText.setText(dialogSubTitle);
                } else {
                    checkIcon.setVisibility(View.VISIBLE);
                }

            }
            // As in showClockingDialog, the selected flag is consumed here.
            appPrefs2.edit().putBoolean("clockingtypeselected", false).apply();

            messageView.setVisibility(View.VISIBLE);
            messageView.setText(TextUtils.concat(dialogMessage));
            messageView.setGravity(Gravity.CENTER);

            cancelLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    self.dismiss();
                    MessageDialog.onDismiss2();
                }
            });

            // Dismissal by other means also reports onDismiss2.
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    MessageDialog.onDismiss2();
                }
            });

            setCanceledOnTouchOutside(false);
            show();
            // Clear any outer window background
            getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        }
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                self.dismiss();
            }
        });
    }

    /**
     * Shows a text input dialog with a character counter and a confirm button.
     * Limits the input to {@link #currentMode} characters and rejects emoji.
     *
     * @param dialogTitle              HTML title text.
     * @param customerInfo             Text put into the input field when {@code MaxChar} is {@link #MODE_PREFILL}.
     * @param MaxChar                  The dialog mode.
     * @param inputDialogConfirmButton Callback fired when the confirm button is tapped.
     */
    public void showInputDialog(String dialogTitle, String customerInfo, int MaxChar, ConfirmCallback inputDialogConfirmButton) {
        resetViews();
        this.rootLayout.setWeightSum(1f);
        this.actionListener = inputDialogConfirmButton;
        showSection(1);
        // The title is HTML and is parsed with Html.fromHtml.
        Spanned content = Html.fromHtml(dialogTitle);
        titleView.setText(TextUtils.concat(content));

        if ((appPrefs2.getString("language", "en").equalsIgnoreCase("ar")) || (appPrefs2.getString("language", "en").equalsIgnoreCase("fa"))) {
            inputField.setGravity(Gravity.RIGHT);
        } else {
            inputField.setGravity(Gravity.LEFT);
        }


        // Two filters: the symbol filter first, then the length cap of currentMode characters;
        // setFilters replaces what the field had.
        InputFilter[] filters = new InputFilter[2];
        filters[0] = NO_SPECIAL_CHARS_FILTER;
        filters[1] = new InputFilter.LengthFilter(currentMode);
        inputField.setFilters(filters);
        inputField.setVisibility(View.VISIBLE);

        // The hint template's first "%@" takes the limit, after escaped "\n" sequences become line
        // breaks: with 250, a template "Max %@" becomes "Max 250".
        String hint = appPrefs.getString("maxlength", this.context.getResources().getString(R.string.maxlength));

        hint = hint.replaceAll("\\\\n", "\\\n");
        hint = hint.replaceFirst("%@", String.valueOf(currentMode));
        this.maxLengthHint = hint;
        inputField.setHint(hint);

        // Only MODE_PREFILL writes customerInfo; in other modes the field keeps the text it last
        // held, since resetViews hides it without clearing it.
        if (MaxChar == MODE_PREFILL) {
            inputField.setText(customerInfo);
        }

        counterText.setVisibility(View.VISIBLE);

        // Built once for the current text: a 12-character prefill with a limit of 250 reads
        // "12/250".
        this.counterFormat = "%@/%@";
        String counter = this.counterFormat.replaceAll("\\\\n", "\\\n");
        counter = counter.replaceFirst("%@", String.valueOf(inputField.getText().toString().length()));
        counter = counter.replaceFirst("%@", String.valueOf(currentMode));
        this.counterFormat = counter;
        counterText.setText(counter);

        inputField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                counterFormat = "%@/%@";
                counterFormat = counterFormat.replaceAll("\\\\n", "\\\n");
                counterFormat = counterFormat.replaceFirst("%@", String.valueOf(s.length()));
                counterFormat = counterFormat.replaceFirst("%@", String.valueOf(currentMode));
                counterText.setText(counterFormat);
                counterText.invalidate();
            }

            public void afterTextChanged(Editable s) {
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                self.dismiss();
            }
        });

        centerButtonLayout.setVisibility(View.VISIBLE);

        this.btnPrimary.setText(saveText);
        this.btnPrimary.setBackground(this.context.getResources().getDrawable(R.drawable.button_dialog_blue));
        this.btnPrimary.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Save reports without dismissing; the caller reads the public inputField.
                actionListener.onConfirm();
            }
        });
        // Halves the title's vertical padding once for titles containing <br>, as adjustBrPadding
        // describes.
        applyMessage(dialogTitle);
        // This dialog closes on outside touches, and the setting stays for later dialogs that do
        // not set it.
        setCanceledOnTouchOutside(true);
        show();
        // Clear any outer window background
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

    }

    // *************************************************************************************************

    /**
     * Shows a list of records.
     *
     * @param title The title text.
     * @param lands The records to list.
     * @param mode  The list mode.
     */
    public void showRecordListDialog(String title, List<DashboardRecord> lands, int mode) {
        resetViews();
        titleView.setText(title);

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                self.dismiss();
            }
        });

        // The list's item click handler is not set here, so taps run whatever handler the list
        // last had.
        populateRecordList(lands, mode);
    }

    // *************************************************************************************************

    /**
     * Shows a list of records; tapping an item dismisses the dialog and reports its position.
     *
     * @param title                The title text.
     * @param records              The records to list.
     * @param mode                 The list mode.
     * @param onItemSelectCallback Notified of the tapped position or of cancelling.
     */
    public void showSelectableListDialog(String title, List<DashboardRecord> records, int mode, ItemSelectCallback onItemSelectCallback) {
        resetViews();
        titleView.setText(title);

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                self.dismiss();
                onItemSelectCallback.onCancel5();
            }
        });

        // Dismisses first, then reports the record index: the ListView position counts the empty
        // header, so the first record arrives as 1 and is reported as 0.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                self.dismiss();

                int actualPosition = position - listView.getHeaderViewsCount();
                onItemSelectCallback.onItemSelected(actualPosition);
            }
        });

        populateRecordList(records, mode);
    }

    // *************************************************************************************************

    /**
     * Shows a list of records; in {@link #MODE_DISABLE_ITEMS} mode collapsed records cannot be chosen.
     *
     * @param title       The title text.
     * @param records     The records to list.
     * @param mode        The list mode.
     * @param indexMapper Notified of the tapped position.
     */
    public void showDisableableListDialog(String title, List<DashboardRecord> records, int mode, IndexMapper indexMapper) {
        resetViews();
        titleView.setText(title);

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                self.dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int actualPosition = position - listView.getHeaderViewsCount();
                // In MODE_DISABLE_ITEMS a collapsed record only disables its row and the dialog
                // stays open; other taps dismiss and report the index.
                if (mode == MODE_DISABLE_ITEMS && records.get(actualPosition).isCollapsed) {
                    view.setEnabled(false);
                } else {
                    self.dismiss();
                    indexMapper.mapPosition(actualPosition);
                }
            }
        });

        populateRecordList(records, mode);
    }

    // *************************************************************************************************

    /**
     * Shows a list dialog with an HTML-formatted title; tapping an item opens it.
     *
     * @param title           HTML title text.
     * @param records         The records to list.
     * @param activity        The activity used to open an item.
     * @param dismissCallback Notified when the dialog is closed or cancelled.
     */
    public void showHtmlListDialog(String title, List<DashboardRecord> records, FragmentActivity activity, DismissCallback dismissCallback) {
        resetViews();
        Spanned content = Html.fromHtml(title);
        titleView.setText(TextUtils.concat(content));
        applyMessage(title);

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                self.dismiss();
                dismissCallback.onDismiss2();
            }
        });

        // Cancelling dismisses and reports onDismiss2, like the close icon.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                self.dismiss();
                dismissCallback.onDismiss2();
            }
        });

        // Builds a StaffItem from the tapped record, detailOne as title and detailThree as detail,
        // and opens it; the list dialog stays open.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StaffItem tappedLand = new StaffItem();
                int actualPosition = position - listView.getHeaderViewsCount();
                tappedLand.title = records.get(actualPosition).detailOne;
                tappedLand.detail = records.get(actualPosition).detailThree;
                openLink(tappedLand, activity);
            }
        });

        // Compact list: up to six rows visible and outside touches ignored; MODE_LIST_ALL reaches
        // the adapter as its type.
        populateSelectableList(records, MODE_LIST_ALL, activity);
    }
    // *************************************************************************************************

    /**
     * Shows the assign wifi dialog with an editable checkpoint name and a confirm checkbox.
     * Without an access point name the option box turns red and the checkbox is disabled.
     *
     * @param title        The title text.
     * @param message      HTML message text (kept hidden).
     * @param existMac     The access point name; empty when none.
     * @param existSSID    Text shown under the access point name.
     * @param mode         The dialog mode.
     * @param pairCallback Notified with the checkbox state and the checkpoint name on submit.
     */
    public void showWifiAssignDialog(String title, String message, String existMac, String existSSID, int mode, PairSelectListener pairCallback) {
        resetViews();
        this.rootLayout.setWeightSum(1f);
        showSection(0);

        titleView.setText(title);

        // The message is set, but its view stays hidden in this form.
        messageView.setVisibility(View.GONE);
        messageView.setText(Html.fromHtml(message));
        messageView.setGravity(Gravity.CENTER);


        assignWifiLayout.setVisibility(View.VISIBLE);

        // Quotes are removed: "\"Lobby\"" becomes "Lobby". The checkpoint name starts as that
        // access point name.
        checkpointNameEdit.setText((existMac).replace("\"", ""));
        checkpointNameEdit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(100),

        });
        // Without an access point the checkbox is unticked and disabled, the box gets the red
        // background and the line shows the option-off label in italics.
        if (existMac.equalsIgnoreCase("")) {
            this.agreeCheckBox.setChecked(false);
            this.agreeCheckBox.setEnabled(false);
            this.assignWifiCheckboxLayout.setEnabled(false);
            // dp to pixels with rounding: at density 2.0, 5 dp gives (int)(10 + 0.5) = 10 and 20
            // dp gives 40; at 2.75, 5 dp gives (int)14.25 = 14.
            float density = getContext().getResources().getDisplayMetrics().density;
            int paddingPx = (int) (5 * density + 0.5f);
            int paddingPx2 = (int) (20 * density + 0.5f);
            this.assignWifiApLayout.setPadding(paddingPx2, paddingPx, paddingPx2, paddingPx);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, paddingPx, 0, 0);
            this.assignWifiApLayout.setLayoutParams(layoutParams);
            this.assignWifiApLayout.setBackgroundResource(R.drawable.corner_red_optiondenied);

            this.accessPointNameText.setText(appPrefs.getString("wifioptionoff", this.context.getResources().getString(R.string.wifioptionoff)));
            this.accessPointNameText.setTypeface(null, Typeface.ITALIC);
            this.accessPointNameText.setTextColor(this.context.getResources().getColor(R.color.optiondenied_text));

            this.macAddressText.setText(existSSID);
            this.macAddressText.setVisibility(View.GONE);
            this.assignWifiText.setTextColor(this.context.getResources().getColor(R.color.text_grey_light));
        } else {
            // With an access point the checkbox starts ticked and the line shows the name and
            // existSSID on two lines in the clickable colour.
            this.agreeCheckBox.setChecked(true);
            this.agreeCheckBox.setEnabled(true);
            this.assignWifiCheckboxLayout.setEnabled(true);

            float density = getContext().getResources().getDisplayMetrics().density;
            int paddingPx2 = (int) (20 * density + 0.5f);
            this.assignWifiApLayout.setBackgroundResource(R.drawable.corner_normal);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, 0);
            this.assignWifiApLayout.setLayoutParams(layoutParams);

            this.assignWifiApLayout.setPadding(paddingPx2, 0, paddingPx2, 0);

            this.accessPointNameText.setText((existMac).replace("\"", "") + "\n" + existSSID);
            this.accessPointNameText.setTypeface(null, Typeface.NORMAL);
            this.accessPointNameText.setTextColor(this.context.getResources().getColor(R.color.clickable_blue));

            this.macAddressText.setText(existSSID);
            this.macAddressText.setVisibility(View.GONE);
            this.assignWifiText.setTextColor(this.context.getResources().getColor(R.color.text_grey));
        }

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                self.dismiss();
            }
        });

        assignWifiText.setText(appPrefs.getString("wifiassignconfirm", context.getResources().getString(R.string.wifiassignconfirm)));

        // The confirm text follows the checkbox: normal grey when ticked, light grey when not.
        this.agreeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (agreeCheckBox.isChecked()) {
                    assignWifiText.setTextColor(context.getResources().getColor(R.color.text_grey));
                } else {
                    assignWifiText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                }
            }
        });

        // Tapping the row toggles the checkbox, unless the row was disabled above.
        this.assignWifiCheckboxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                agreeCheckBox.toggle();
                if (agreeCheckBox.isChecked()) {
                    assignWifiText.setTextColor(context.getResources().getColor(R.color.text_grey));
                } else {
                    assignWifiText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                }
            }
        });

        checkpointNameCharCountText.setVisibility(View.VISIBLE);

        this.counterFormat = "%@/%@";
        String counter = this.counterFormat.replaceAll("\\\\n", "\\\n");
        counter = counter.replaceFirst("%@", String.valueOf(checkpointNameEdit.getText().toString().length()));
        counter = counter.replaceFirst("%@", String.valueOf(100));
        this.counterFormat = counter;
        checkpointNameCharCountText.setText(counter);

        // Submit starts enabled only when the prefilled name is non-blank.
        if (checkpointNameEdit.getText().toString().trim().length() > 0) {
            btnPrimary.setEnabled(true);
            btnPrimary.setAlpha(1f);
        } else {
            btnPrimary.setEnabled(false);
            btnPrimary.setAlpha(0.5f);
        }

        // Strip line breaks from the checkpoint name
        this.checkpointNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int i = s.length(); i > 0; i--) {
                    if (s.subSequence(i - 1, i).toString().equals("\n"))
                        s.replace(i - 1, i, "");
                }
            }
        });

        // Counter and submit watcher: a 10-character name reads "10/100", and a blank name
        // disables submit.
        this.checkpointNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                counterFormat = "%@/%@";
                counterFormat = counterFormat.replaceAll("\\\\n", "\\\n");
                counterFormat = counterFormat.replaceFirst("%@", String.valueOf(s.length()));
                counterFormat = counterFormat.replaceFirst("%@", String.valueOf(100));
                checkpointNameCharCountText.setText(counterFormat);
                checkpointNameCharCountText.invalidate();


                if (checkpointNameEdit.getText().toString().trim().length() > 0) {
                    btnPrimary.setEnabled(true);
                    btnPrimary.setAlpha(1f);
                } else {
                    btnPrimary.setEnabled(false);
                    btnPrimary.setAlpha(0.5f);
                }

            }

            public void afterTextChanged(Editable s) {
            }
        });


        centerButtonLayout.setVisibility(View.VISIBLE);

        this.btnPrimary.setText(appPrefs.getString("submit", this.context.getResources().getString(R.string.submit)));
        this.btnPrimary.setBackground(this.context.getResources().getDrawable(R.drawable.button_dialog_blue));
        this.btnPrimary.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reports the checkbox as the string "true" or "false" and the raw name; the
                // dialog stays open.
                pairCallback.onPairSelected(String.valueOf(agreeCheckBox.isChecked()), checkpointNameEdit.getText().toString());
            }
        });

        setCanceledOnTouchOutside(false);
        show();
        // Clear any outer window background
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
    }


    /**
     * Generic Dialog with dynamic title
     */

    public void showSingleButton(String title, String message, int dialogType, final ConfirmCallback listener) {
        // No close icon and not cancelable: OK, which calls onConfirm, is the way out, and the
        // listener must dismiss. The hidden close icon still gets the same handler.
        resetState();
        rootLayout.setWeightSum(1);
        showSection(0);
        this.actionListener = listener;

        titleView.setText(title);
        if(dialogType != STYLE_FULL)
            setIconByType(dialogType);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(Html.fromHtml(message));
        messageView.setGravity(Gravity.CENTER);

        cancelLayout.setVisibility(View.GONE);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onConfirm();
            }
        });

        centerButtonLayout.setVisibility(View.VISIBLE);
        btnPrimary.setText(okText);
        btnPrimary.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnPrimary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onConfirm();
            }
        });
        show();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Set after show(); the setting stays on this instance until something changes it.
        setCancelable(false);
    }

    /**
     * Two buttons labelled try again (onCancel2) and update (onPositive), with the close icon also
     * calling onCancel2; not cancelable by back press or outside touch.
     */
    public void showConfirmDialog(String title, String message, int dialogType, final ChoiceListener listener) {
        resetState();
        rootLayout.setWeightSum(2);
        this.actionHandler = listener;

        showSection(0);

        titleView.setText(title);
        if(dialogType != STYLE_FULL)
            setIconByType(dialogType);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(Html.fromHtml(message));
        messageView.setGravity(Gravity.CENTER);

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHandler.onCancel2();
            }
        });

        cancelLayout2.setVisibility(View.VISIBLE);
        negativeButton.setText(tryAgainText);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHandler.onCancel2();
            }
        });

        confirmLayout.setVisibility(View.VISIBLE);
        btnSubmit.setText(updateText);
        btnSubmit.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHandler.onPositive();
            }
        });

        show();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }

     /**
      * Cancel-reason form with up to 250 characters and, when isShowOnlyDisclose is true, an
      * only-disclose switch starting off. Without the switch, save needs a non-blank reason; with
      * it, this form does not disable save. Save reports the reason and the switch state; later
      * calls onCancel4, and the close icon calls onCancel4 and then dismisses.
      */
     public void showReasonDialog(String title, String message, int dialogType, final boolean isShowOnlyDisclose, final ReasonDialogListener listener) {
         resetState();
         rootLayout.setWeightSum(2);

         showSection(0);

         titleView.setText(title);
         if(dialogType != STYLE_FULL && dialogType != STYLE_BASIC && dialogType != STYLE_COMPACT)
             setIconByType(dialogType);
         messageView.setVisibility(View.VISIBLE);
         messageView.setText(Html.fromHtml(message));
         messageView.setGravity(Gravity.CENTER);

         cancelReasonLayout.setVisibility(View.VISIBLE);
         // The switch row is shown only when the caller asks for it; its state is still reported
         // on save.
         if(isShowOnlyDisclose){
             onlyDiscloseLayout.setVisibility(View.VISIBLE);
         } else {
             onlyDiscloseLayout.setVisibility(View.GONE);
         }

         // The switch starts off each time and is restyled for that state.
         onlyDiscloseSwitch.setChecked(false);

         updateSwitchColors();
         onlyDiscloseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
             @Override
             public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                 updateSwitchColors();
             }
         });

         // Strips line breaks after each change, scanning backwards: "a\nb" becomes "ab".
         cancelReasonEdit.addTextChangedListener(new TextWatcher() {
             @Override
             public void beforeTextChanged(CharSequence s, int start, int count, int after) {
             }

             @Override
             public void onTextChanged(CharSequence s, int start, int before, int count) {

             }

             // strip line breaks from the entered text
             @Override
             public void afterTextChanged(Editable s) {
                 for (int i = s.length(); i > 0; i--)
                     if (s.subSequence(i - 1, i).toString().equals("\n"))
                         s.replace(i - 1, i, "");
             }
         });

         // The previous counter watcher comes off before the text is cleared, so it does not run
         // for this reset.
         cancelReasonEdit.removeTextChangedListener(cancelReasonCountWatcher);
         cancelReasonEdit.setText("");
         cancelReasonEdit.setHint(appPrefs.getString("writeyourreason", context.getResources().getString(R.string.writeyourreason)));
         cancelReasonEdit.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(250) });

         appPrefs.getString("characters", context.getResources().getString(R.string.characters));
         // counter text: "<current length>/<max length>"
         counterFormat = "%@/%@";

         counterFormat = counterFormat.replaceAll("\\\\n", "\\\n");
         counterFormat = counterFormat.replaceFirst("%@", String.valueOf(cancelReasonEdit.getText().toString().length()));

         counterFormat = counterFormat.replaceFirst("%@", String.valueOf(250));

         cancelReasonCharCountText.setText(counterFormat);

         if(appPrefs2.getString("language", "en").equalsIgnoreCase("ar") || appPrefs2.getString("language", "en").equalsIgnoreCase("fa")){
             cancelReasonCharCountText.setGravity(Gravity.LEFT);
         } else {
             cancelReasonCharCountText.setGravity(Gravity.RIGHT);
         }

         cancelReasonEdit.addTextChangedListener(cancelReasonCountWatcher = new TextWatcher() {
             @Override
             public void onTextChanged(CharSequence s, int start, int before, int count) {
                 counterFormat = "%@/%@";

                 counterFormat = counterFormat.replaceAll("\\\\n", "\\\n");
                 counterFormat = counterFormat.replaceFirst("%@", String.valueOf(s.length()));
                 counterFormat = counterFormat.replaceFirst("%@", String.valueOf(250));
                 cancelReasonCharCountText.setText(counterFormat);
                 cancelReasonCharCountText.invalidate();

                 // Trimmed text decides emptiness; the stored value is the untrimmed length, e.g.
                 // 7 for " reason".
                 String regex = cancelReasonEdit.getText().toString().trim();
                 if (regex.length() > 0)
                     currentType = s.length();
                 else
                     currentType = 0;

                 // With the switch shown the save button is not gated on the reason.
                 if(!isShowOnlyDisclose) {
                     if (currentType > 0) {
                         btnSubmit.setEnabled(true);
                         btnSubmit.setAlpha(1f);
                     } else {
                         btnSubmit.setEnabled(false);
                         btnSubmit.setAlpha(0.5f);
                     }
                 }
             }

             @Override
             public void beforeTextChanged(CharSequence s, int start, int count, int after) {

             }

             @Override
             public void afterTextChanged(Editable s) {


             }
         });

         cancelLayout.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 listener.onCancel4();
                 self.dismiss();
             }
         });

         cancelLayout2.setVisibility(View.VISIBLE);
         negativeButton.setText(laterText);
         negativeButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 listener.onCancel4();
             }
         });

         confirmLayout.setVisibility(View.VISIBLE);
         btnSubmit.setText(saveText);
         btnSubmit.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
         btnSubmit.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // The reason is reported untrimmed together with the switch state.
                 listener.onSubmit(cancelReasonEdit.getText().toString(), onlyDiscloseSwitch.isChecked());
             }
         });

         // Without the switch, save starts disabled until a non-blank reason is typed.
         if(!isShowOnlyDisclose) {
             btnSubmit.setEnabled(false);
             btnSubmit.setAlpha(0.5f);
         }

         show();
         getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
     }

    /**
     * Later and the close icon call onCancel2, save calls onPositive; nothing here dismisses.
     */
    public void showActionDialog(String title, String message, int dialogType, final ChoiceListener listener) {
        resetState();
        rootLayout.setWeightSum(2);
        this.actionHandler = listener;

        showSection(0);

        titleView.setText(title);
        if(dialogType != STYLE_FULL && dialogType != STYLE_BASIC && dialogType != STYLE_COMPACT)
            setIconByType(dialogType);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(Html.fromHtml(message));
        messageView.setGravity(Gravity.CENTER);

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHandler.onCancel2();
            }
        });

        cancelLayout2.setVisibility(View.VISIBLE);
        negativeButton.setText(laterText);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHandler.onCancel2();
            }
        });

        confirmLayout.setVisibility(View.VISIBLE);
        btnSubmit.setText(saveText);
        btnSubmit.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHandler.onPositive();
            }
        });

        show();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Single check-it-out button calling onPositive, close icon calling onCancel2; not cancelable
     * by back press or outside touch.
     */
    public void showCheckDialog(String title, String message, int dialogType, final ChoiceListener listener) {
        resetState();
        rootLayout.setWeightSum(1);
        showSection(0);
        this.actionHandler = listener;

        titleView.setText(title);
        if(dialogType != STYLE_FULL)
            setIconByType(dialogType);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(Html.fromHtml(message));
        messageView.setGravity(Gravity.CENTER);

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHandler.onCancel2();
            }
        });

        centerButtonLayout.setVisibility(View.VISIBLE);
        btnPrimary.setText(appPrefs.getString("checkitout", context.getResources().getString(R.string.checkitout)));
        btnPrimary.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnPrimary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHandler.onPositive();
            }
        });

        show();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }


    /**
     * Text entry of up to 100 characters prefilled with defaultText; submit, enabled only for
     * non-blank text, reports the text through onSubmit and leaves the dialog open.
     */
    public void showTextInputDialog(String title, String message, String defaultText, int dialogType,  final TextChoiceListener listener) {
        resetState();
        rootLayout.setWeightSum(1);
        showSection(0);

        titleView.setText(title);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(Html.fromHtml(message));
        messageView.setGravity(Gravity.CENTER);

        inputLayout.setVisibility(View.VISIBLE); // show input

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.dismiss();
            }
        });

        etSecond.setText(defaultText);
        etSecond.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(100) });

        inputCounter.setVisibility(View.VISIBLE);

        counterFormat = "%@/%@";

        counterFormat = counterFormat.replaceAll("\\\\n", "\\\n");
        counterFormat = counterFormat.replaceFirst("%@", String.valueOf(etSecond.getText().toString().length()));
        counterFormat = counterFormat.replaceFirst("%@", String.valueOf(100));
        inputCounter.setText(counterFormat);

        // Submit starts enabled only when defaultText is non-blank.
        if (etSecond.getText().toString().trim().length() > 0){
            btnPrimary.setEnabled(true);
            btnPrimary.setAlpha(1f);
        }
        else{
            btnPrimary.setEnabled(false);
            btnPrimary.setAlpha(0.5f);
        }

        etSecond.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // strip line breaks from the entered text
            @Override
            public void afterTextChanged(Editable s) {
                for (int i = s.length(); i > 0; i--)
                    if (s.subSequence(i - 1, i).toString().equals("\n"))
                        s.replace(i - 1, i, "");
            }
        });

        // Counter and submit watcher: a 5-character text reads "5/100", and blank text disables
        // submit.
        etSecond.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                counterFormat = "%@/%@";

                counterFormat = counterFormat.replaceAll("\\\\n", "\\\n");
                counterFormat = counterFormat.replaceFirst("%@", String.valueOf(s.length()));
                counterFormat = counterFormat.replaceFirst("%@", String.valueOf(100));
                inputCounter.setText(counterFormat);
                inputCounter.invalidate();
                if (etSecond.getText().toString().trim().length() > 0) {
                    btnPrimary.setEnabled(true);
                    btnPrimary.setAlpha(1f);
                } else{
                    btnPrimary.setEnabled(false);
                    btnPrimary.setAlpha(0.5f);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        centerButtonLayout.setVisibility(View.VISIBLE);
        btnPrimary.setText(appPrefs.getString("submit", context.getResources().getString(R.string.submit)));
        btnPrimary.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnPrimary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSubmit(etSecond.getText().toString());
            }
        });

        setCanceledOnTouchOutside(false);
        show();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Reset variant of the Wi-Fi form: with a ssid the box shows the unquoted ssid and the mac on
     * two lines and the checkbox starts ticked; with an empty ssid it shows the red option-off
     * notice with the checkbox unticked and disabled. Confirm reports the checkbox as "true" or
     * "false".
     */
    public void showWifiAssignDialog(String title, String message, String ssid, String mac, int dialogType, final TextSubmitListener listener) {
        resetState();
        rootLayout.setWeightSum(1);
        showSection(0);

        titleView.setText(title);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(Html.fromHtml(message));
        messageView.setGravity(Gravity.CENTER);

        checkboxLayout.setVisibility(View.VISIBLE);

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.dismiss();
            }
        });

        // An empty ssid disables both the checkbox and its row, so the state reported on confirm
        // stays "false".
        if(ssid.equalsIgnoreCase("")) {
            cbOption2.setChecked(false);
            cbOption2.setEnabled(false);
            checkRow.setEnabled(false);
            float scale = getContext().getResources().getDisplayMetrics().density;

            int paddingInDp = 5; // padding value in dp
            int padding = (int) (paddingInDp * scale + 0.5f);

            int horizontalPaddingInDp = 20; // padding value in dp
            int horizontalPadding = (int) (horizontalPaddingInDp * scale + 0.5f);
            optionContainer.setPadding(horizontalPadding, padding, horizontalPadding, padding);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, padding, 0, 0); // left, top, right, bottom
            optionContainer.setLayoutParams(layoutParams);

            optionContainer.setBackgroundResource(R.drawable.corner_red_optiondenied);
            resetAccessPointNameText.setText(appPrefs.getString("wifioptionoff", context.getResources().getString(R.string.wifioptionoff)));
            resetAccessPointNameText.setTypeface(null, Typeface.ITALIC);
            resetAccessPointNameText.setTextColor(context.getResources().getColor(R.color.optiondenied_text));
            resetMacAddressText.setText(mac);
            resetMacAddressText.setVisibility(View.GONE);
            resetAccessPointText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
        }
        else{
        cbOption2.setChecked(true);
        cbOption2.setEnabled(true);
        checkRow.setEnabled(true);

            float scale = getContext().getResources().getDisplayMetrics().density;
            int horizontalPaddingInDp = 20; // padding value in dp
            int horizontalPadding = (int) (horizontalPaddingInDp * scale + 0.5f);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0,0,0,0); // left, top, right, bottom
            optionContainer.setLayoutParams(layoutParams);

            optionContainer.setPadding(horizontalPadding, 0, horizontalPadding, 0);

            optionContainer.setBackgroundResource(R.drawable.corner_normal);
            resetAccessPointNameText.setText(ssid.replace("\"", "") + "\n" + mac);
            resetAccessPointNameText.setTypeface(null, Typeface.NORMAL);
            resetAccessPointNameText.setTextColor(context.getResources().getColor(R.color.clickable_blue));
            resetMacAddressText.setText(mac);
            resetMacAddressText.setVisibility(View.GONE);
            resetAccessPointText.setTextColor(context.getResources().getColor(R.color.text_grey));
        }

        resetAccessPointText.setText(appPrefs.getString("wifiassignconfirm", context.getResources().getString(R.string.wifiassignconfirm)));

        cbOption2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cbOption2.isChecked()){
                    resetAccessPointText.setTextColor(context.getResources().getColor(R.color.text_grey));
                } else {
                    resetAccessPointText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                }


            }
        });

        checkRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cbOption2.toggle();
                if(cbOption2.isChecked()){
                    resetAccessPointText.setTextColor(context.getResources().getColor(R.color.text_grey));
                } else {
                    resetAccessPointText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                }
            }
        });

        centerButtonLayout.setVisibility(View.VISIBLE);
        btnPrimary.setText(appPrefs.getString("confirm", context.getResources().getString(R.string.btn_confirm)));
        btnPrimary.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnPrimary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm reports without dismissing.
                listener.onConfirm(String.valueOf(cbOption2.isChecked()));
            }
        });

        setCanceledOnTouchOutside(false);
        show();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Yes/no dialog with a notify checkbox that starts ticked each time; yes reports its state as
     * "true" or "false" and does not dismiss, while no and the close icon dismiss without
     * reporting.
     */
    public void showNotifyDialog(@NonNull String dialogTitle, @NonNull String dialogMessage, int icon, NotifyListener listener){
        resetViews();

        rootLayout.setWeightSum(2);
        showSection(0);

        titleView.setText(dialogTitle);
        if (icon != STYLE_FULL && icon != STYLE_BASIC && icon != STYLE_COMPACT) {
            setIconByType(icon);
        }

        messageView.setVisibility(View.VISIBLE);
        messageView.setText(Html.fromHtml(dialogMessage));
        messageView.setGravity(Gravity.CENTER);


        notifyLayout.setVisibility(View.VISIBLE);
        cbOption1.setChecked(true);
        cancelLayout.setOnClickListener(view -> self.dismiss());

        notifyLabel.setText(appPrefs.getString("notifyuser", context.getResources().getString(R.string.notifyuser)));
        cbOption1.setOnClickListener(view -> {
            if (cbOption1.isChecked()){
                notifyLabel.setTextColor(context.getResources().getColor(R.color.text_grey));
            } else {
                notifyLabel.setTextColor(context.getResources().getColor(R.color.text_grey_light));
            }
        });


        cancelLayout2.setVisibility(View.VISIBLE);
        negativeButton.setText(noText);
        negativeButton.setOnClickListener(view -> self.dismiss());

        confirmLayout.setVisibility(View.VISIBLE);
        btnSubmit.setText(yesText);
        btnSubmit.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnSubmit.setOnClickListener(v -> listener.onNotifyChanged(String.valueOf(cbOption1.isChecked())));

        setCanceledOnTouchOutside(false);
        show();
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Wi-Fi assignment summary: the summary line is the unquoted summary text, a line break and
     * the detail, and the hint line shows dialogHint; confirm calls onPositive without dismissing.
     */
    public void showSummaryDialog(@NonNull String dialogTitle, @NonNull String dialogMessage,@NonNull String dialogMessageSummary, @NonNull String dialogMessageDetail,@NonNull String dialogHint, int icon, ChoiceListener listener){
        resetViews();

        rootLayout.setWeightSum(1);
        showSection(0);

        titleView.setText(dialogTitle);

        messageView.setVisibility(View.VISIBLE);
        messageView.setText(Html.fromHtml(dialogMessage));
        messageView.setGravity(Gravity.CENTER);

        summaryLayout.setVisibility(View.VISIBLE);
        // "\"Lobby\"" with detail "d" shows as "Lobby" over "d".
        summaryView.setText(dialogMessageSummary.replace("\"","")+"\n"+dialogMessageDetail);

        detailView.setText(dialogMessageDetail);
        detailView.setVisibility(View.GONE);
        cancelLayout.setOnClickListener(view -> self.dismiss());

        hintView.setText(dialogHint);

        centerButtonLayout.setVisibility(View.VISIBLE);
        btnPrimary.setText(appPrefs.getString("confirm", context.getResources().getString(R.string.btn_confirm)));
        btnPrimary.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnPrimary.setOnClickListener(v -> {
            listener.onPositive();
        });


        setCanceledOnTouchOutside(false);
        show();
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Two buttons with caller labels and no close icon, so the buttons answer the dialog;
     * resetViews shows the close icon again for the next dialog.
     */
    public void showChoiceDialog(@NonNull String dialogTitle, @NonNull String dialogMessage, @NonNull String btnYesLabel, @NonNull String btnCancelLabel, ChoiceListener listener){
        resetViews();

        rootLayout.setWeightSum(2);
        showSection(0);

        titleView.setText(dialogTitle);

        messageView.setVisibility(View.VISIBLE);
        messageView.setText(Html.fromHtml(dialogMessage));
        messageView.setGravity(Gravity.CENTER);
        cancelLayout.setVisibility(View.GONE);
        this.actionHandler = listener;

        cancelLayout2.setVisibility(View.VISIBLE);
        negativeButton.setText(btnCancelLabel);
        negativeButton.setOnClickListener(view -> actionHandler.onCancel2());

        confirmLayout.setVisibility(View.VISIBLE);
        btnSubmit.setText(btnYesLabel);
        btnSubmit.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnSubmit.setOnClickListener(v -> actionHandler.onPositive());

        show();
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Plain string list sized to show every row with no cap; a tap dismisses and reports the
     * index, and the close icon dismisses and calls onCancel5.
     */
    public void showListDialog(String dialogTitle, List<String> dialogMessage, boolean bold, ItemSelectCallback listener){
        resetViews();

        titleView.setText(dialogTitle);

        cancelLayout.setOnClickListener(v -> {
            self.dismiss();
            listener.onCancel5();
        });

        // The header count is subtracted before reporting, so the first string is 0.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            self.dismiss();
            position -= listView.getHeaderViewsCount();
            listener.onItemSelected(position);
        });

        customLayout.setPadding(DimensionUtils.dpToPx(context,20), 0, DimensionUtils.dpToPx(context,20), 0);
        listView.setVisibility(View.VISIBLE);
        BaseAdapter adapter = new StringListAdapter(context, dialogMessage, bold);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Unlike the record lists, the height is not capped, so a long list makes a tall dialog.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, measureListHeight(listView));
        listView.setLayoutParams(params);

        setCanceledOnTouchOutside(false);
        show();
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Out-of-area notice: view map calls onLocationTap, the clocking button turns this dialog into
     * the showRemarkRequest form with the same listener, and the close icon dismisses.
     */
    public void showClockingDialog(@NonNull String dialogTitle, @NonNull String dialogMessage, int icon, ClockingListener ccListener){
        resetViews();

        rootLayout.setWeightSum(2);
        showSection(0);

        titleView.setText(dialogTitle);
        if (icon != STYLE_FULL && icon != STYLE_BASIC && icon != STYLE_COMPACT) {
            setIconByType(icon);
        }

        messageView.setVisibility(View.VISIBLE);
        messageView.setText(Html.fromHtml(dialogMessage));
        messageView.setGravity(Gravity.CENTER);

        cancelLayout.setOnClickListener(view -> self.dismiss());

        cancelLayout2.setVisibility(View.VISIBLE);
        negativeButton.setText(appPrefs.getString("clocking", context.getResources().getString(R.string.clocking)));
        // showRemarkRequest runs resetViews while this dialog shows, so the dismiss listener set
        // below stays until that form installs its own.
        negativeButton.setOnClickListener(v -> showRemarkRequest(ccListener));

        confirmLayout.setVisibility(View.VISIBLE);
        btnSubmit.setText(appPrefs.getString("viewmap", context.getResources().getString(R.string.viewmap)));
        btnSubmit.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnSubmit.setOnClickListener(v -> ccListener.onLocationTap());

        setOnDismissListener(dialog -> self.dismiss());

        setCanceledOnTouchOutside(false);
        show();
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnCancelListener(dialog -> self.dismiss());
    }

    public void showLeavePageDialog(@NonNull String dialogTitle, @NonNull String dialogMessage, int icon, ChoiceListener listener){
        resetViews();

        rootLayout.setWeightSum(2);
        this.actionHandler = listener;
        showSection(0);

        titleView.setText(dialogTitle);
        if (icon != STYLE_FULL && icon != STYLE_BASIC && icon != STYLE_COMPACT) {
            setIconByType(icon);
        }

        messageView.setVisibility(View.VISIBLE);
        messageView.setText(Html.fromHtml(dialogMessage));
        messageView.setGravity(Gravity.CENTER);

        cancelLayout.setOnClickListener(view -> self.dismiss());

        cancelLayout2.setVisibility(View.VISIBLE);
        negativeButton.setText(appPrefs.getString("leavethispage", context.getResources().getString(R.string.leavethispage)));
        negativeButton.setOnClickListener(view -> actionHandler.onCancel2());

        confirmLayout.setVisibility(View.VISIBLE);
        btnSubmit.setText(saveText);
        btnSubmit.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnSubmit.setOnClickListener(v -> actionHandler.onPositive());

        show();
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * OK dialog: the button and the close icon both call onConfirm without dismissing, and it is
     * not cancelable; many aliases below resolve here.
     */
    public void showConfirmDialog(@NonNull String dialogTitle, @NonNull String dialogMessage, int icon, ConfirmCallback listener){
        resetViews();

        rootLayout.setWeightSum(1);
        showSection(0);
        actionListener = listener;

        titleView.setText(dialogTitle);
        if (icon != STYLE_FULL) {
            setIconByType(icon);
        }

        messageView.setVisibility(View.VISIBLE);
        messageView.setText(Html.fromHtml(dialogMessage));
        messageView.setGravity(Gravity.CENTER);

        cancelLayout.setOnClickListener(view -> actionListener.onConfirm());

        centerButtonLayout.setVisibility(View.VISIBLE);
        btnPrimary.setText(okText);
        btnPrimary.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnPrimary.setOnClickListener(v -> actionListener.onConfirm());

        show();
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }

    /**
     * Password prompt: yes is enabled for non-blank input and reports the text with the error view
     * to onPasswordSubmit; no and the close icon call onPasswordCancel. Demo sessions are
     * prefilled with "demo".
     */
    public void showPasswordDialog(@NonNull String dialogTitle, @NonNull String dialogMessage, PasswordListener listener){
        resetViews();

        rootLayout.setWeightSum(2);
        showSection(0);

        titleView.setText(dialogTitle);

        messageView.setVisibility(View.VISIBLE);
        messageView.setText(Html.fromHtml(dialogMessage));
        messageView.setGravity(Gravity.CENTER);

        extraLayout.setVisibility(View.VISIBLE);
        headerText.setText(appPrefs.getString("password", context.getResources().getString(R.string.hint_password)));
        errorView.setText(appPrefs.getString("incorrectpassword", context.getResources().getString(R.string.incorrectpassword)));

        cancelLayout.setOnClickListener(view -> listener.onPasswordCancel());

        btnSubmit.setEnabled(false); // Initially disabled
        btnSubmit.setAlpha(0.5f);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus and keyboard are requested 100 ms later, after show() below has run, so the field
        // is in a visible window.
        etInputAlt.postDelayed(() -> {
            etInputAlt.requestFocus();
            imm.showSoftInput(etInputAlt, 0);
        }, 100);

        etInputAlt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if(etInputAlt.getText().toString().trim().length() > 0) {
                    btnSubmit.setEnabled(true);
                    btnSubmit.setAlpha(1.0f);
                } else {
                    btnSubmit.setEnabled(false);
                    btnSubmit.setAlpha(0.5f);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Set after the watcher is attached, so the demo prefill enables yes at once and an empty
        // field keeps it disabled.
        if(appPrefs2.getBoolean("isdemo",false)){
            etInputAlt.setText("demo");
        }else {
            etInputAlt.setText("");
        }

        cancelLayout2.setVisibility(View.VISIBLE);
        negativeButton.setText(noText);
        negativeButton.setOnClickListener(view -> listener.onPasswordCancel());

        confirmLayout.setVisibility(View.VISIBLE);
        btnSubmit.setText(yesText);
        btnSubmit.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnSubmit.setOnClickListener(v -> {
            listener.onPasswordSubmit(etInputAlt.getText().toString(), errorView);
            // The keyboard is hidden only when the text equals the stored password; what happens
            // next is up to onPasswordSubmit.
            if(etInputAlt.getText().toString().equals(appPrefs2.getString("password", ""))){
                InputMethodManager imm1 = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(etInputAlt.getWindowToken(), 0);
            }
        });

        setCanceledOnTouchOutside(false);
        show();
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Two buttons with caller labels; unlike most variants the icon goes to setIconByType
     * unfiltered, so a STYLE value shows the alert picture.
     */
    public void showCustomDialog(@NonNull String dialogTitle, @NonNull String dialogMessage, @NonNull String btnYesLabel, @NonNull String btnCancelLabel, int icon, ChoiceListener listener){
        resetViews();

        rootLayout.setWeightSum(2);
        this.actionHandler = listener;
        showSection(0);

        titleView.setText(dialogTitle);
        setIconByType(icon);

        messageView.setVisibility(View.VISIBLE);
        messageView.setText(dialogMessage);
        messageView.setGravity(Gravity.CENTER);

        cancelLayout.setOnClickListener(view -> actionHandler.onCancel2());

        cancelLayout2.setVisibility(View.VISIBLE);
        negativeButton.setText(btnCancelLabel);
        negativeButton.setOnClickListener(view -> actionHandler.onCancel2());

        confirmLayout.setVisibility(View.VISIBLE);
        btnSubmit.setText(btnYesLabel);
        btnSubmit.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnSubmit.setOnClickListener(v -> {
            actionHandler.onPositive();
        });

        show();
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Message with the alert icon and no button row; the close icon is the way to dismiss it.
     */
    public void showAlertDialog(@NonNull String dialogTitle, @NonNull String dialogMessage) {
        resetViews();

        titleView.setText(dialogTitle);
        alertIcon.setVisibility(View.VISIBLE);
        alertIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icn_msg_alert));

        messageView.setVisibility(View.VISIBLE);
        messageView.setText(dialogMessage);
        messageView.setGravity(Gravity.CENTER);

        cancelLayout.setOnClickListener(v -> self.dismiss());

        show();
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Spanned message with one OK button; the button and the close icon both call onConfirm
     * without dismissing, and unlike showConfirmDialog it leaves cancelability unchanged.
     */
    public void showSpannedDialog(@NonNull String dialogTitle, @NonNull Spanned dialogMessage, int icon, ConfirmCallback listener){
        resetViews();

        rootLayout.setWeightSum(1);
        showSection(0);
        actionListener = listener;

        titleView.setText(dialogTitle);
        if (icon != STYLE_FULL) {
            setIconByType(icon);
        }

        messageView.setVisibility(View.VISIBLE);
        messageView.setText(dialogMessage);
        messageView.setGravity(Gravity.CENTER);

        cancelLayout.setOnClickListener(view -> {
            actionListener.onConfirm();
        });

        centerButtonLayout.setVisibility(View.VISIBLE);
        btnPrimary.setText(okText);
        btnPrimary.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnPrimary.setOnClickListener(v -> actionListener.onConfirm());

        show();
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    // The parts call some steps by other names; these point at the one implementation.
    private void resetLayout() {
        resetViews();
    }

    private void resetState() {
        resetViews();
    }

    private void initViews() {
        resetViews();
    }

    private void populateRecordList(List<DashboardRecord> data, int type) {
        showRecordListView(data, type);
    }

    private void populateSelectableList(List<DashboardRecord> data, int type, FragmentActivity activity) {
        showRecordListCompact(data, type, activity);
    }

    private void applyMessage(String text) {
        adjustBrPadding(text);
    }

    /**
     * Restarts the resend countdown with a new duration through startCountdown.
     */
    public void updateCountdown(long duration) {
        startCountdown(duration);
    }

    /**
     * Sorts and shows the given names through setCcRecipients; an empty array clears the stored CC
     * instead.
     */
    public void showCcRecipientNames(String[] recipients) {
        setCcRecipients(recipients);
    }

    /**
     * Both forms only register the instance for getInstance.
     */
    public static void reset(DialogHelper dialog) {
        setCurrentInstance(dialog);
    }

    public static void resetDialog(DialogHelper dialog) {
        setCurrentInstance(dialog);
    }

    public void setAttachmentName(String string) {
        setAttachmentText(string);
    }

    // Names the screens use for the dialogs above. Each points at the show method of the same shape.

    // One-button message: the "ok" dialog of showConfirmDialog(String, String, int, ConfirmCallback).
    public void showMessage(String title, String message, int type, ConfirmCallback listener) {
        // Resolves to the OK dialog, which is not cancelable and leaves dismissing to the
        // listener.
        showConfirmDialog(title, message, type, listener);
    }

    public void showPlainConfirm(String title, String message, int type, ConfirmCallback listener) {
        showConfirmDialog(title, message, type, listener);
    }

    public void showErrorDialog(String title, String message, int type, ConfirmCallback listener) {
        showConfirmDialog(title, message, type, listener);
    }

    public void showAlertDialog(String title, String message, int type, ConfirmCallback listener) {
        showConfirmDialog(title, message, type, listener);
    }

    public void showMessageDialog(String title, String message, int type, ConfirmCallback listener) {
        showConfirmDialog(title, message, type, listener);
    }

    public void showInfoDialog(String title, String message, int type, ConfirmCallback listener) {
        showConfirmDialog(title, message, type, listener);
    }

    public void showAlert(String title, String message, int type, ConfirmCallback listener) {
        showConfirmDialog(title, message, type, listener);
    }

    public void showRestartDialog(String title, String message, int type, ConfirmCallback listener) {
        showConfirmDialog(title, message, type, listener);
    }

    public void showKeyDialog(String title, String message, int type, ConfirmCallback listener) {
        showConfirmDialog(title, message, type, listener);
    }

    public void showSuccessDialog(String title, String message, int type, ConfirmCallback listener) {
        showConfirmDialog(title, message, type, listener);
    }

    public void showAssignConfirm(String title, String message, int type, ConfirmCallback listener) {
        showConfirmDialog(title, message, type, listener);
    }

    // Message with only the close icon.
    public void showMessage(String title, String message) {
        // No button and no callback; the close icon ends it.
        showAlertDialog(title, message);
    }

    public void showMessageDialog(String title, String message) {
        showAlertDialog(title, message);
    }

    // Retry/cancel alert: showAlertText, or showAlertSpanned for formatted text.
    public void showRetryDialog(String title, String message, ChoiceListener listener) {
        // The labels are no and try again, whatever the alias name.
        showAlertText(title, message, listener);
    }

    public void showChoiceDialog(String title, String message, ChoiceListener listener) {
        showAlertText(title, message, listener);
    }

    public void showChoiceDialog(String title, Spanned message, ChoiceListener listener) {
        showAlertSpanned(title, message, listener);
    }

    public void showTimeoutDialog(String title, String message, ChoiceListener listener) {
        showAlertText(title, message, listener);
    }

    public void showErrorDialog(String title, String message, ChoiceListener listener) {
        showAlertText(title, message, listener);
    }

    public void showAlertDialog(String title, String message, ChoiceListener listener) {
        showAlertText(title, message, listener);
    }

    public void showConfirm(String title, String message, ChoiceListener listener) {
        showAlertText(title, message, listener);
    }

    public void showConfirmDialog(String title, String message, ChoiceListener listener) {
        showAlertText(title, message, listener);
    }

    public void assignWifiLayout(String title, String message, ChoiceListener listener) {
        showAlertText(title, message, listener);
    }

    public void showHtmlDialog(String title, Spanned message, ChoiceListener listener) {
        showAlertSpanned(title, message, listener);
    }

    // Confirm or cancel, reported to a ConfirmListener.
    public void showConfirmation(String title, String message, final ConfirmListener listener) {
        // Adapts a ConfirmListener: yes calls onConfirm, and no or the close icon call onCancel;
        // the icon is fixed to TYPE_YES_NO.
        showHtmlChoiceDialog(title, message, TYPE_YES_NO, new ChoiceListener() {
            @Override
            public void onPositive() {
                listener.onConfirm();
            }

            // Overrides onCancel2 directly, so the onNegative step of the ChoiceListener chain is
            // skipped.
            @Override
            public void onCancel2() {
                listener.onCancel();
            }
        });
    }

    // Two buttons, no and yes: showHtmlChoiceDialog.
    public void showApprovalDialog(String title, String message, int type, ChoiceListener listener) {
        // These aliases show no and yes labels from the language store, whatever their names.
        showHtmlChoiceDialog(title, message, type, listener);
    }

    public void showConfirmAction(String title, String message, int type, ChoiceListener listener) {
        showHtmlChoiceDialog(title, message, type, listener);
    }

    public void showGpsDialog(String title, String message, int type, ChoiceListener listener) {
        showHtmlChoiceDialog(title, message, type, listener);
    }

    public void showPromptDialog(String title, String message, int type, ChoiceListener listener) {
        showHtmlChoiceDialog(title, message, type, listener);
    }

    public void showSettingsDialog(String title, String message, int type, ChoiceListener listener) {
        showHtmlChoiceDialog(title, message, type, listener);
    }

    public void showYesNoDialog(String title, String message, int type, ChoiceListener listener) {
        showHtmlChoiceDialog(title, message, type, listener);
    }

    public void showTypedChoiceDialog(String title, String message, int type, ChoiceListener listener) {
        showHtmlChoiceDialog(title, message, type, listener);
    }

    public void showSetupDialog(String title, String message, int type, ChoiceListener listener) {
        showHtmlChoiceDialog(title, message, type, listener);
    }

    public void showDialog(String title, String message, int type, ChoiceListener listener) {
        showHtmlChoiceDialog(title, message, type, listener);
    }

    public void showAccessDialog(String title, String message, int type, ChoiceListener listener) {
        showHtmlChoiceDialog(title, message, type, listener);
    }

    public void showGpsDisabledDialog(String title, String message, int type, ChoiceListener listener) {
        showHtmlChoiceDialog(title, message, type, listener);
    }

    public void showGpsPromptDialog(String title, String message, int type, ChoiceListener listener) {
        showHtmlChoiceDialog(title, message, type, listener);
    }

    public void showLocationSettingsDialog(String title, String message, int type, ChoiceListener listener) {
        showHtmlChoiceDialog(title, message, type, listener);
    }

    public void showMarkerDialog(String title, String message, int type, ChoiceListener listener) {
        showHtmlChoiceDialog(title, message, type, listener);
    }

    public void showWifiOffDialog(String title, String message, int type, ChoiceListener listener) {
        showHtmlChoiceDialog(title, message, type, listener);
    }

    public void showMessageDialog(String title, String message, int type, ChoiceListener listener) {
        showHtmlChoiceDialog(title, message, type, listener);
    }

    public void showOptionalUpdateDialog(String title, String message, int type, ChoiceListener listener) {
        showHtmlChoiceDialog(title, message, type, listener);
    }

    // Two buttons with formatted text: showSpannedChoiceDialog.
    public void showSpannedActionDialog(String title, Spanned message, int type, ChoiceListener listener) {
        // Formatted text keeps its spans; STYLE_COMPACT left-aligns it.
        showSpannedChoiceDialog(title, message, type, listener);
    }

    public void showConfirmDialog(String title, Spanned message, int type, ChoiceListener listener) {
        showSpannedChoiceDialog(title, message, type, listener);
    }

    // Two buttons with caller labels.
    public void showPermissionDialog(String title, String message, String yesLabel, String noLabel, ChoiceListener listener) {
        // Caller labels with no close icon.
        showChoiceDialog(title, message, yesLabel, noLabel, listener);
    }

    public void showConfirmDialog(String title, String message, String yesLabel, String noLabel, ChoiceListener listener) {
        showChoiceDialog(title, message, yesLabel, noLabel, listener);
    }

    public void showChoiceDialog(String title, String message, String yesLabel, String noLabel, int type, ChoiceListener listener) {
        // Caller labels plus an icon, passed to setIconByType without filtering.
        showCustomDialog(title, message, yesLabel, noLabel, type, listener);
    }

    public void showExtendedConfirmDialog(String title, String message, String yesLabel, String noLabel, int type, ChoiceListener listener) {
        showCustomDialog(title, message, yesLabel, noLabel, type, listener);
    }

    public void showUpdateDialog(String title, String message, int type, String positiveLabel, String negativeLabel, OnChoiceListener listener) {
        // The OnChoiceListener form, with a link-style second choice.
        showChoiceDialog(title, message, type, positiveLabel, negativeLabel, listener);
    }

    // Other forms.
    public void showOtpDialog(String pairingCodeSentTo, long duration, CountdownListener listener) {
        // Same pairing dialog; the listener's onHintSubmit receives the six-character code.
        showCountdownDialog(pairingCodeSentTo, duration, listener);
    }

    public void showOutOfLocationDialog(String title, String message, int type, ClockingListener listener) {
        // Both out-of-area aliases reach the notice whose clocking button opens the request form.
        showClockingDialog(title, message, type, listener);
    }

    public void showOutOfAreaRequestDialog(String title, String message, int type, ClockingListener listener) {
        showClockingDialog(title, message, type, listener);
    }

    public void showSelectionDialog(String title, List<String> items, boolean bold, ItemSelectCallback listener) {
        showListDialog(title, items, bold, listener);
    }

    public void showListDialog(String title, List<DashboardRecord> records, int mode, IndexMapper indexMapper) {
        // Told apart from showListDialog(String, List<String>, boolean, ItemSelectCallback) by
        // parameter types.
        showDisableableListDialog(title, records, mode, indexMapper);
    }

    public void showRecordList(String title, List<DashboardRecord> records, int mode) {
        showRecordListDialog(title, records, mode);
    }

    public void showRecipientListDialog(String title, List<DashboardRecord> records, FragmentActivity activity, DismissCallback dismissCallback) {
        showHtmlListDialog(title, records, activity, dismissCallback);
    }

    public void showWifiCheckpointDialog(String title, String message, String ssid, String mac, int mode, PairSelectListener listener) {
        // Resolves to the PairSelectListener form, where ssid becomes the initial checkpoint name.
        showWifiAssignDialog(title, message, ssid, mac, mode, listener);
    }

    public void showWifiResetDialog(String title, String message, String ssid, String mac, int mode, TextSubmitListener listener) {
        // Resolves to the TextSubmitListener form, which reports only the checkbox state.
        showWifiAssignDialog(title, message, ssid, mac, mode, listener);
    }

    // Summary of the Wi-Fi to assign: network name, MAC address and the checkpoint name as hint.
    public void showWifiAssignDialog(String title, String message, String ssid, String mac, String checkpointName, int type, ChoiceListener listener) {
        showSummaryDialog(title, message, ssid, mac, checkpointName, type, listener);
    }

    // Note entry prefilled with the existing note.
    public void showNoteDialog(String title, String note, int mode, ConfirmCallback listener) {
        // The note is written into the field only when mode equals MODE_PREFILL.
        showInputDialog(title, note, mode, listener);
    }

    /**
     * DialogHelper.X and ClockingRemarkDialog.X name the same nested type. Where callers implement
     * a listener under other method names, the method the dialog calls is a default that forwards
     * to them, so each caller overrides only the names it uses.
     */
    public interface ConfirmCallback {
        /**
         * The dialogs call onConfirm, which forwards to onOk, so an implementation may override
         * either; overriding neither leaves the button doing nothing.
         */
        default void onConfirm() {
            onOk();
        }

        default void onOk() {
        }
    }

    /**
     * onCancel is reached from showConfirmation's no button and close icon.
     */
    public interface ConfirmListener extends ConfirmCallback {
        default void onCancel() {
        }
    }

    public interface OnConfirmListener extends ConfirmCallback {
    }

    /**
     * Mapping in showActionDialog: onPrimary on cancel, onSecondary for yes, onTertiary for no and
     * the close icon.
     */
    public interface OnActionListener {
        void onPrimary();
        void onSecondary();
        void onTertiary();
    }

    /**
     * onHintCancel is the resend tap, onHintSubmit receives the six-character code and the error
     * view, and onHintDismiss runs on dismissal.
     */
    public interface CountdownListener {
        void onHintCancel();

        void onHintSubmit(String code, TextView errorView);

        void onHintDismiss();
    }

    /**
     * Used by showChoiceDialog with caller labels: onPositive for the blue button, onNegative for
     * the link row.
     */
    public interface OnChoiceListener {
        void onPositive();

        void onNegative();
    }

    /**
     * The dialogs call onPositive and onCancel2: onPositive falls through to onConfirm, and
     * onCancel2 to onNegative and then onCancel, so overriding onConfirm and onCancel is enough;
     * overriding an earlier link skips the rest of its chain.
     */
    public interface ChoiceListener {
        default void onPositive() {
            onConfirm();
        }

        default void onCancel2() {
            onNegative();
        }

        default void onNegative() {
            onCancel();
        }

        default void onConfirm() {
        }

        default void onCancel() {
        }
    }

    public interface DialogListener extends ChoiceListener {
    }

    /**
     * The positive button goes to onRetry; the negative path keeps the ChoiceListener chain.
     */
    public interface RetryListener extends ChoiceListener {
        void onRetry();

        default void onPositive() {
            onRetry();
        }
    }

    /**
     * onClockRequest forwards to onSubmit, and onLocationTap to onSelectLocation and then
     * onChangeLocation.
     */
    public interface ClockingListener {
        default void onClockRequest(String workingLocation, String reason, String companyName, String customerName) {
            onSubmit(workingLocation, reason, companyName, customerName);
        }

        default void onLocationTap() {
            onSelectLocation();
        }

        default void onSubmit(String workingLocation, String reason, String companyName, String customerName) {
        }

        default void onSelectLocation() {
            onChangeLocation();
        }

        default void onChangeLocation() {
        }
    }

    public interface OutOfAreaRequestListener extends ClockingListener {
    }

    /**
     * onAccept (skip) forwards to onSkip, onCancel3 (close icon or 30-second timeout) to onCancel,
     * and onAmountEntered to onSubmit.
     */
    public interface AmountListener {
        default void onAccept() {
            onSkip();
        }

        default void onCancel3() {
            onCancel();
        }

        default void onAmountEntered(double amount, EditText view) {
            onSubmit(amount, view);
        }

        default void onSkip() {
        }

        default void onCancel() {
        }

        default void onSubmit(double amount, EditText view) {
        }
    }

    public interface OnTextSubmitListener {
        public void onRemarkSubmit(String input);
    }

    /**
     * Chains: onClockingSelected to onSubmit; onCcRecipientsRequested to onSelectApprovers and
     * onItemsToRemove; onAttachmentClicked to onAttachmentClick and onLocationRequested;
     * onAttachmentRemoved to onAttachmentCleared; onClosed to onClose and onCancel.
     */
    public interface ClockingCallback {
        default void onClockingSelected(
                JSONObject payload,
                TextView titleText,
                LinearLayout formLayout,
                LinearLayout rootLayout,
                LinearLayout attachmentLayout,
                ClockingRecord clockingRecord,
                int mode
        ) {
            onSubmit(payload, titleText, formLayout, rootLayout, attachmentLayout, clockingRecord, mode);
        }

        default void onSubmit(JSONObject payload, TextView titleText, LinearLayout formLayout, LinearLayout rootLayout,
                              LinearLayout attachmentLayout, ClockingRecord clockingRecord, int mode) {
        }

        default void onCcRecipientsRequested(ArrayList<SelectableItem> filteredlist) {
            onSelectApprovers(filteredlist);
        }

        default void onSelectApprovers(ArrayList<SelectableItem> filteredlist) {
            onItemsToRemove(filteredlist);
        }

        default void onItemsToRemove(ArrayList<SelectableItem> filteredlist) {
        }

        default void onAttachmentClicked() {
            onAttachmentClick();
        }

        default void onAttachmentClick() {
            onLocationRequested();
        }

        default void onLocationRequested() {
        }

        default void onAttachmentRemoved() {
            onAttachmentCleared();
        }

        default void onAttachmentCleared() {
        }

        default void onClosed() {
            onClose();
        }

        default void onClose() {
            onCancel();
        }

        default void onCancel() {
        }
    }

    /**
     * Called by {@link #showSelectableListDialog} when an item is tapped or the dialog is cancelled.
     */
    public interface ItemSelectCallback {
        /**
         * Neither showSelectableListDialog nor showListDialog reads the returned value.
         */
        int onItemSelected(int position);

        default void onCancel5() {
            onCancel();
        }

        default void onCancel() {
            onCancelled();
        }

        default void onCancelled() {
        }
    }

    /**
     * onItemSelected forwards to onSelected and returns its value.
     */
    public interface SelectionListener extends ItemSelectCallback {
        int onSelected(int position);

        default int onItemSelected(int position) {
            return onSelected(position);
        }
    }

    /**
     * Called by {@link #showDisableableListDialog} when an enabled item is tapped.
     */
    public interface IndexMapper {
        /**
         * The returned value is not read by showDisableableListDialog.
         */
        int mapPosition(int position);
    }

    /**
     * Called when the dialog is closed.
     */
    public interface DismissCallback {
        /**
         * onDismiss2 forwards to onDismissed.
         */
        default void onDismiss2() {
            onDismissed();
        }

        default void onDismissed() {
        }
    }

    /**
     * Called when the assign wifi dialog is submitted, with the checkbox state and the checkpoint name.
     */
    public interface PairSelectListener {
        void onPairSelected(String selectedSsid, String password2);
    }

    /**
     * onPairSelected forwards to onResult with the same arguments.
     */
    public interface WifiNameListener extends PairSelectListener {
        void onResult(String selectedSsid, String password2);

        default void onPairSelected(String selectedSsid, String password2) {
            onResult(selectedSsid, password2);
        }
    }

    // callbacks
    public interface ReasonDialogListener {
        default void onCancel4() {
            onCancel();
        }

        default void onCancel() {
        }

        void onSubmit(String reason, boolean isOnlyDisclose);
    }

    /**
     * Receives the checkbox state as "true" or "false".
     */
    public interface TextSubmitListener {
        void onConfirm(String text);
    }

    /**
     * onConfirm forwards to onResult.
     */
    public interface WifiResetListener extends TextSubmitListener {
        void onResult(String text);

        default void onConfirm(String text) {
            onResult(text);
        }
    }

    /**
     * onSubmit forwards to onTextEntered.
     */
    public interface TextChoiceListener {
        default void onSubmit(String input) {
            onTextEntered(input);
        }

        default void onTextEntered(String input) {
        }
    }

    /**
     * Receives the notify checkbox state as "true" or "false".
     */
    public interface NotifyListener {
        void onNotifyChanged(String status);
    }

    /**
     * errorText is the dialog's error line, preset to the incorrect-password label and hidden,
     * passed so the implementation can reveal it.
     */
    public interface PasswordListener {
        void onPasswordSubmit(String input, TextView errorText);
        void onPasswordCancel();
    }
}
