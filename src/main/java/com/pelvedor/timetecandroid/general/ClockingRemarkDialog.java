package com.pelvedor.timetecandroid.general;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import app.adapter.DropdownHeaderAdapter;
import com.pelvedor.timetecandroid.object.PopupMenuHelper;
import com.pelvedor.timetecandroid.object.SelectableItem;
import com.pelvedor.timetecandroid.object.StaffItem;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ClockingRemarkDialog extends Dialog {

    public interface OnTextListener {
        void onText(String text);
    }

    public interface OnActionListener {
        void onAction();
    }

    public interface OnTripleActionListener {
        void onFirst();

        void onSecond();

        void onThird();
    }

    public interface OnTextViewListener {
        void onFirst();

        void onText(String text, TextView view);

        void onThird();
    }

    public interface OnDualActionListener {
        void onFirst();

        void onSecond();
    }

    public interface OnPairActionListener {
        void onSecond();

        void onThird();
    }

    private final Context context;
    private ClockingRemarkDialog self = this;

    /**
     * Type, mode and style values share one number space and are compared with ==, so every value
     * must stay distinct; 14 is MODE_DISABLE_ITEMS. These fields are not final, so reassigning one
     * at runtime changes every comparison.
     */
    public static int TYPE_INFO = 1, TYPE_WARNING = 2, TYPE_QUESTION = 3, TYPE_ERROR = 4, TYPE_LOADING = 5,
            TYPE_SUCCESS_HINT = 6, TYPE_NOTICE = 8, TYPE_ADVISORY = 11, TYPE_CLOCKING = 13,
     TYPE_TTC_OFFICE = 34, TYPE_PROGRESS = 7;

    public static int TYPE_LOCATION = 9, TYPE_BLUETOOTH_DEVICE = 10, TYPE_CONNECTION = 12;

    public static int TYPE_MARKER_PIN = 15, MODE_PREFILL = 16,
            TYPE_LOCK = 17, TYPE_MAIL = 18,
            TYPE_CALENDAR = 19, MODE_LIST_ALL = 20,
            STYLE_BASIC = 21, STYLE_COMPACT = 22,
            STYLE_FULL = 23, TYPE_KEY = 24,
            TYPE_MARKER = 25, TYPE_BLUETOOTH = 26,
            TYPE_GPS = 27, TYPE_SUCCESS = 28,
            TYPE_YES_NO = 29,TYPE_WIFI_OFF = 30, TYPE_NETWORK = 31, TYPE_TEMPERATURE = 32;

    public static int MODE_DISABLE_ITEMS =14;


    private String dismissLabel, okLabel, errorText, headerText, headerText2, confirmText, detailText, cachedText, messageValue,defaultText, maxLengthHint,
            acceptLabel, cancelLabel, confirmLabel, confirmLabel2, breakOutLabel, submitLabel, secondaryLabel, checkTypeDefaultLabel, checkType1Label, checkType3Label, checkType4Label,
            checkType5Label, counterFormat, customerCountFormat, companyCountFormat,  removeEmailPasswordMessage, blankReturnErrorMessage, resendCodeLabel,  pairingCodeSentMessage;
    private int currentType;
    private Button btnPrimary,  btnSubmit, secondButton;
    private TextView hintView, messageView, errorView, detailView, checkpointNameCharCountText, reasonCountText, batchApprovalCharCountText, remarkCountText,
            cancelReasonCharCountText, inputCounter, companyCountText, customerCountText,  recipientText, importantNoteView, ccRecipientText, clockingTypeText,
            clockInTimeText, clockInTypeText, clockingLocationText, macAddressText, mobileIdLabel, mobileIdValue,
            accessPointNameText, workingLocationText, assignWifiText, attachmentText,  notifyLabel, pairingCodeHint, pairingText, clockingRemarkText, pairingCodeErrorText, didntReceiveText, btnResend;
    public static int listitems, listSize;

    private LinearLayout rootLayout, assignWifiLayout, checkboxLayout, optionContainer, cancelLayout,formLayout,arrowLayout,customLayout,layoutToggle,
            confirmLayout, cancelLayout2,  updateMobileIdLayout, assignWifiCheckboxLayout,assignWifiApLayout,ccListMain,
            attachmentLayout,attachmentLayout2,workingLocationLayout, inputLayout, secondButtonLayout, checkRow, centerButtonLayout,
            extraLayout, extraLayout2, ccListLayout, ccSelectLayout, summaryLayout, cancelReasonLayout, clockingOptionLayout, temperatureRemarkLayout;
    private RelativeLayout topContainer, bottomContainer;
    public Button actionButton;
    private TextView counterText, removeUserAccText, successMessageText, resetAccessPointNameText, resetMacAddressText,
            updateWifiText, resetAccessPointText, alertMessageText, currentLocationTitle, updateMobileIdContent, renameCheckpointTitleText;
    private EditText checkpointNameEdit, reasonEdit, showPassword, etPin1, etPin2, etPin3, etPin4, etPin5, etPin6, etSecond, etAmount, etInputAlt;
    private CheckBox checkbox, cbOption1, cbOption2;
    public CheckBox cbCcToggle;
    public EditText inputField, customerNameEdit, companyNameEdit, batchApprovalEdit,
            remarkEdit;
    private ListView listView;
    private DropdownHeaderAdapter adapter;
    private LinkedHashMap<String, Integer> selectedIndexMap;
    private ArrayList<SelectableItem> filteredItemList, itemList;
    private SelectableItem selectedItem;
    private PausableTimer autoDismissTimer;
    CountDownTimer countDownTimer;
    private static ClockingRemarkDialog currentInstance;
    /**
     * A zero-size UNSPECIFIED spec lets a view report its natural size when measured with no
     * parent limit.
     */
    private static final int MEASURE_UNSPECIFIED = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    private LinearLayout notifyLayout;
    private LinearLayout cancelLayout1;
    /**
     * These fields are static, so every dialog instance shares one flag and one set of watchers,
     * and the last assignment wins.
     */
    private static boolean ccEdited = false;
    private static TextWatcher firstWatcher;
    private static TextWatcher secondWatcher;
    private static TextWatcher thirdWatcher;
    private static TextWatcher fourthWatcher;
    private static TextWatcher fifthWatcher;
    private static TextWatcher sixthWatcher;
    private ListPopupWindow listPopup;
    private PopupMenuHelper dropdownAdapter;

    private TextView clockingRemarkTitleText, checkpointTitleText, checkboxLabel;

    /**
     * Static view references outlive the dialog and belong to whichever instance set them last.
     */
    public static Button confirmButton;
    public static Button negativeButton2;
    public static TextView totalAttendanceLabel, workingLocationLabel, secondaryButtonText;

    private SwitchCompat onlyDiscloseSwitch;

    private OnActionListener actionListener;
    private OnTextListener textListener;
    private OnPairActionListener pairActionListener;
    private OnTextViewListener textViewListener;
    private OnDualActionListener dualActionListener;
    private OnTripleActionListener tripleActionListener;

    public static InputFilter NO_SPECIAL_CHARS_FILTER = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Only the newly typed or pasted range [start, end) is checked; text already in dest
            // is never re-examined.
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                // Returning "" drops the whole inserted chunk if any one char is a symbol or half
                // of a surrogate pair, so pasting "ab" plus one emoji inserts nothing at all.
                // Characters above U+FFFF, including many emoji, are stored as surrogate pairs and
                // are therefore always refused.
                if (type == Character.OTHER_SYMBOL || type == Character.SURROGATE) {
                    return ""; // reject symbol and surrogate input
                }
            }
            // null tells the framework to keep the input unchanged.
            return null;
        }
    };

    public ClockingRemarkDialog(Context context) {
        super(context);
        // context is stored before setupViews() runs, so it is already set if view setup reads it.
        this.context = context;
        setupViews();
    }



    /**
     * Appends one grey label to ccListLayout, so that layout must already exist. Each call adds a
     * new view and never clears the earlier ones.
     */
    private void addInfoText(String text) {
        boolean isRtl;
        // The language setting defaults to "en", so a missing key counts as left-to-right; only
        // "ar" and "fa" switch to right-to-left, case-insensitively.
        isRtl = (appPrefs2.getString("language","en").equalsIgnoreCase("ar") || appPrefs2.getString("language","en").equalsIgnoreCase("fa"))? true:false;
        // Create LayoutParams with a margin on the trailing side
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // setMargins takes absolute left/top/right/bottom, so the 20dp gap goes on the left in
        // right-to-left mode to stay on the trailing side.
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
        // Gravity is absolute LEFT/RIGHT rather than START/END, so it has to follow the same isRtl
        // flag as the margin.
        if(isRtl) {
            textView.setGravity(Gravity.RIGHT);
        }else{
            textView.setGravity(Gravity.LEFT);
        }
        textView.setPadding(DimensionUtils.dp(context, 1),DimensionUtils.dp(context, 3), DimensionUtils.dp(context, 1),DimensionUtils.dp(context, 3));

        // Add the new TextView into ccListLayout

        ccListLayout.addView(textView);
    }

    private void openLink(StaffItem owner, FragmentActivity activity) {
        String link = owner.code;

        // Removes the "&#" prefix only once, from the start: "&#abc" becomes "abc" and "&#&#abc"
        // becomes "&#abc". code must not be null, or startsWith throws.
        if (link.startsWith("&#")) {
            link = link.substring(2);
        }



        new StaffContactDialog(activity, link).init();
    }

    /**
     * The icon is always made visible. Any type without its own branch, such as TYPE_INFO or
     * TYPE_ERROR, falls back to the generic alert icon.
     */
    private void setIconByType(int type) {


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



    private void showSection(int type) {
        rootLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the shared static reference as it stands, which is null until something assigns it.
     */
    public static ClockingRemarkDialog getInstance() {
        return currentInstance;
    }

    private LinearLayout alertLayout, errorLayout;

    private ImageView alertIcon, checkIcon,imageView, attachmentImage, attachmentDeleteImage;


    private CountDownTimer timer;


    private SharedPreferences appPrefs, appPrefs2;
    private int pinLength;

    /**
     * Checked maps to the blue thumb and track resources, unchecked to the grey defaults. The
     * boolean is turned into a string, so exactly one case matches on each call. Call this after
     * every toggle to keep the colours in step.
     */
    private void updateSwitchColors() {

        String switchCondition = String.valueOf(onlyDiscloseSwitch.isChecked());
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
                onlyDiscloseSwitch.setTrackResource(com.pelvedor.timetecandroid.R.drawable.switch_track_color);
                onlyDiscloseSwitch.setThumbResource(com.pelvedor.timetecandroid.R.drawable.switch_thumb_color);
                break;

            case "false":
                // Change thumb color when switch is off
                onlyDiscloseSwitch.getThumbDrawable().setColorFilter(switchOffColor, PorterDuff.Mode.MULTIPLY);

                // Change track color when switch is off
                onlyDiscloseSwitch.getTrackDrawable().setColorFilter(switchOffTrack, PorterDuff.Mode.MULTIPLY);
                onlyDiscloseSwitch.setTrackResource(com.pelvedor.timetecandroid.R.drawable.switch_track_default);
                onlyDiscloseSwitch.setThumbResource(com.pelvedor.timetecandroid.R.drawable.switch_thumb_default);
                break;
        }
    }
}
