package com.pelvedor.timetecandroid.general;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.object.ClockingRecord;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.object.PopupMenuHelper;
import com.pelvedor.timetecandroid.object.SelectableItem;
import com.pelvedor.timetecandroid.object.StaffItem;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * A single dialog whose show methods each call resetViews and then fill one panel. The fields hold
 * the views of every panel.
 */
public class DialogHelper extends Dialog {
    // Activity context used for resources
    private final Context context;

    private LinearLayout dynamicContentContainer;

    // clocking panel items
    private LinearLayout clockingOptionLayout;
    private LinearLayout cancelLayout;
    private TextView clockingTypeText;
    private ImageView checkIcon;

    // title and message panel items
    private TextView titleView, messageView;

    // input dialog panel items
    public EditText inputField;
    private TextView counterText;
    private TextView headerText;

    //list dialog panel items
    private ListView listView;
    private EditText nameInput;

    // phone activation dialog panel items
    public EditText companyNameEdit;

    //assign wifi dialog panel items
    private LinearLayout assignWifiLayout;
    private TextView assignWifiText;
    private EditText checkpointNameEdit;
    private TextView checkpointNameCharCountText;
    private TextView accessPointNameText;
    private TextView macAddressText;
    private CheckBox agreeCheckBox;
    private LinearLayout assignWifiCheckboxLayout;
    private LinearLayout assignWifiApLayout;

    // buttons
    public Button actionButton;
    private Button btnPrimary;
    private Button negativeButton;
    private String confirmText;
    private LinearLayout centerButtonLayout;
    private ConfirmCallback actionListener;
    private LinearLayout rootLayout;

    // general usage
    private String messageValue;
    private String acceptLabel;
    private String cancelLabel;
    private String resendCodeLabel;
    private String confirmLabel;
    private String okLabel;
    private String yesLabel;
    private String noLabel;
    private String retryLabel;
    private String pairingCodeSentMessage;
    private String maxLengthHint;
    private PopupMenuHelper dropdownAdapter;
    private SharedPreferences appPrefs;
    private SharedPreferences appPrefs2;
    private String counterFormat;
    /**
     * Lets the listeners below refer to the dialog, since this inside them means the listener.
     */
    private DialogHelper self = this;

    // dialog behaviour information
    private int currentMode;
    /**
     * Compared against getType and the mode arguments. These are not final, so changing one
     * changes every check that uses it.
     */
    public static int TYPE_CLOCKING = 13;
    public static int MODE_DISABLE_ITEMS = 14;
    public static int MODE_PREFILL = 16;
    public static int MODE_LIST_ALL = 20;

    private static DialogHelper currentInstance; // capture dialog instance
    public static TextView recipientText;
    public static Button confirmButton;
    public static int characterCount;

    /**
     * Callbacks of the clocking dialog.
     */
    public interface ClockingCallback {
        void onClockingSelected(JSONObject cdata, TextView tvOption, LinearLayout llSubmit, LinearLayout attachmentLayout, LinearLayout cancelLayout, ClockingRecord item, int mode);

        void onAttachmentClicked();

        void onAttachmentRemoved();

        void onCcRecipientsRequested(ArrayList<SelectableItem> selectableItems);

        void onClosed();
    }

    /**
     * Called by {@link #showSelectableListDialog} when an item is tapped or the dialog is cancelled.
     */
    public interface ItemSelectCallback {
        int onItemSelected(int position);

        void onCancel5();
    }

    /**
     * Called when the user taps the primary confirm button.
     * Used by {@link #showInputDialog}.
     */
    public interface ConfirmCallback {
        void onConfirm();
    }

    /**
     * Called by {@link #showDisableableListDialog} when an enabled item is tapped.
     */
    public interface IndexMapper {
        int mapPosition(int position);
    }

    /**
     * Called when the dialog is closed.
     */
    public interface DismissCallback {
        void onDismiss2();
    }

    /**
     * Called when the assign wifi dialog is submitted, with the checkbox state and the checkpoint name.
     */
    public interface PairSelectListener {
        void onPairSelected(String selectedSsid, String password2);
    }

    /**
     * Drops the whole inserted chunk when any char in it is a surrogate or other symbol, so
     * pasting ten letters and one emoji inserts nothing. Returning null keeps the input unchanged.
     * Each char is checked alone, so an emoji is caught by its surrogate halves.
     */
    public static InputFilter NO_SPECIAL_CHARS_FILTER = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Reject the input if it contains surrogates or other symbols (e.g. emoji)
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }
            return null; // No changes needed
        }
    };


    /**
     * Enables the static confirmButton only when characterCount is above 0 and recipientText no
     * longer shows the select recipient label. Both static views must be assigned before this
     * runs. Alpha 0.5 marks the disabled state.
     */
    public void updateConfirmButton(){
        if (characterCount == 0){
            confirmButton.setEnabled(false);
            confirmButton.setAlpha(0.5f);
        }else {
            // Compared, ignoring case, against the label from preferences, with the resource
            // string as fallback. That label must match what recipientText shows as its
            // placeholder.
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

        if (getType == TYPE_CLOCKING) {
            titleView.setText(dialogTitle);


            if (isType) { //for homepage storedClockingString
                // The stored value is text. Only true, in any letter case, shows the clocking type
                // text; any other value shows the check icon. A missing key counts as true.
                if (Boolean.valueOf(appPrefs2.getString("clockingtype", "true"))) { //tick clocking
                    clockingTypeText.setVisibility(View.VISIBLE);
                    clockingTypeText.setText(dialogSubTitle);
                } else {
                    checkIcon.setVisibility(View.VISIBLE);
                }
            } else { //from personalentrylist

                // This flag is a boolean preference, unlike the text key above. A missing key
                // shows the check icon.
                if (Boolean.valueOf(appPrefs2.getBoolean("clockingtypeselected", false))) {
                    clockingTypeText.setVisibility(View.VISIBLE);
                    clockingTypeText.setText(dialogSubTitle);
                } else {
                    checkIcon.setVisibility(View.VISIBLE);
                }

            }
            // The selected flag is cleared after every showing, in both branches, so it only
            // affects the next dialog after it is set.
            appPrefs2.edit().putBoolean("clockingtypeselected", false).apply();

            messageView.setVisibility(View.VISIBLE);
            messageView.setText(TextUtils.concat(dialogMessage));
            messageView.setGravity(Gravity.CENTER);

            clockingOptionLayout.setVisibility(View.VISIBLE);

            // Hides the overlay and records this dialog as the current instance before open(0,
            // ...) runs.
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

            setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    dialogCallback.onClosed();
                }
            });

            // Outside touches do not close it, but a back press still cancels.
            setCanceledOnTouchOutside(false);
            show();
            // Clear any outer window background
            getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        }
        // Registered even when getType is not TYPE_CLOCKING, in which case nothing is shown.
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

        // Any other type only resets the views and shows nothing.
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
        Spanned content = Html.fromHtml(dialogTitle);
        titleView.setText(TextUtils.concat(content));

        // Arabic and Farsi get right-aligned input. Every other language, and a missing setting,
        // gets left-aligned input.
        if ((appPrefs2.getString("language", "en").equalsIgnoreCase("ar")) || (appPrefs2.getString("language", "en").equalsIgnoreCase("fa"))) {
            inputField.setGravity(Gravity.RIGHT);
        } else {
            inputField.setGravity(Gravity.LEFT);
        }


        InputFilter[] filters = new InputFilter[2];
        filters[0] = NO_SPECIAL_CHARS_FILTER;
        // The length cap is currentMode, not MaxChar, so currentMode must hold the limit before
        // this call. At 0 the field accepts no text. The emoji filter runs first, so a rejected
        // chunk never counts toward the length.
        filters[1] = new InputFilter.LengthFilter(currentMode);
        inputField.setFilters(filters);
        inputField.setVisibility(View.VISIBLE);

        String hint = appPrefs.getString("maxlength", this.context.getResources().getString(R.string.maxlength));

        // Turns each literal backslash-n pair in the stored text into a real line break. The
        // replacement is a backslash and then a newline, and the backslash makes the newline
        // literal. For example, Max %@\ncharacters typed with a backslash becomes two lines.
        hint = hint.replaceAll("\\\\n", "\\\n");
        // Fills only the first %@ with the length cap. With currentMode 50, Max %@ characters
        // becomes Max 50 characters.
        hint = hint.replaceFirst("%@", String.valueOf(currentMode));
        this.maxLengthHint = hint;
        inputField.setHint(hint);

        // Set after the filters, so the prefilled text is also cut to currentMode chars, and
        // dropped if it holds an emoji.
        if (MaxChar == MODE_PREFILL) {
            inputField.setText(customerInfo);
        }

        counterText.setVisibility(View.VISIBLE);

        // counterFormat ends up holding the rendered text, such as 12/50, not the pattern. The
        // watcher rebuilds it from %@/%@ each time.
        this.counterFormat = "%@/%@";
        String counter = this.counterFormat.replaceAll("\\\\n", "\\\n");
        counter = counter.replaceFirst("%@", String.valueOf(inputField.getText().toString().length()));
        counter = counter.replaceFirst("%@", String.valueOf(currentMode));
        this.counterFormat = counter;
        counterText.setText(counter);

        inputField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // s already holds the new text, so the counter shows the length after the edit.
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

        this.btnPrimary.setText(confirmText);
        this.btnPrimary.setBackground(this.context.getResources().getDrawable(R.drawable.button_dialog_blue));
        this.btnPrimary.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionListener.onConfirm();
            }
        });
        applyMessage(dialogTitle);
        // Unlike the other dialogs here, this one closes on an outside touch.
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

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes before the callback runs, and the returned int is not used.
                self.dismiss();

                // ListView positions count header views, so they are subtracted to index records.
                // A tap on a header gives a negative value.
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
                // In MODE_DISABLE_ITEMS, tapping a collapsed record only disables its row and the
                // dialog stays open. Any other tap closes the dialog and reports the index.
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

        // A back press cancels this dialog, and it is reported the same way as the cancel tap. No
        // dismiss listener is set here, so each path reports once.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                self.dismiss();
                dismissCallback.onDismiss2();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps open the record through openLink and keep the dialog open.
                StaffItem tappedLand = new StaffItem();
                int actualPosition = position - listView.getHeaderViewsCount();
                tappedLand.title = records.get(actualPosition).titleText;
                tappedLand.detail = records.get(actualPosition).detailOne;
                openLink(tappedLand, activity);
            }
        });

        // This list always uses MODE_LIST_ALL, whatever mode other lists use.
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

        messageView.setVisibility(View.GONE);
        messageView.setText(Html.fromHtml(message));
        messageView.setGravity(Gravity.CENTER);


        assignWifiLayout.setVisibility(View.VISIBLE);

        // Double quotes are removed, so "AP1" with quotes shows as AP1.
        checkpointNameEdit.setText((existMac).replace("\"", ""));
        // The limit of 100 must match the 100 used in both counter texts below.
        checkpointNameEdit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(100),

        });
        // existMac must not be null, since it is dereferenced above. An empty value takes the
        // denied branch: the checkbox is unchecked and disabled, and the box is drawn red.
        if (existMac.equalsIgnoreCase("")) {
            this.agreeCheckBox.setChecked(false);
            this.agreeCheckBox.setEnabled(false);
            this.assignWifiCheckboxLayout.setEnabled(false);
            // Converts dp to px with rounding. At density 2.75, 5dp gives 14px and 20dp gives
            // 55px.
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
            this.agreeCheckBox.setChecked(true);
            this.agreeCheckBox.setEnabled(true);
            this.assignWifiCheckboxLayout.setEnabled(true);

            float density = getContext().getResources().getDisplayMetrics().density;
            int paddingPx2 = (int) (20 * density + 0.5f);
            this.assignWifiApLayout.setBackgroundResource(R.drawable.corner_normal);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Zero margins and zero vertical padding are set here so that values from the denied
            // branch do not stay on these views.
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

        // This row is disabled in the denied branch, and a disabled view does not run its click
        // listener, so the checkbox cannot be turned on there.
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

        // Submit is enabled only when the name has a non-space char. A prefilled name made only of
        // spaces leaves it disabled.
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
                // Walks backwards so that removing a line break does not shift the positions still
                // to be checked. Each replace edits the Editable and runs the watchers again. That
                // pass finds no line breaks and stops.
                for (int i = s.length(); i > 0; i--) {
                    if (s.subSequence(i - 1, i).toString().equals("\n"))
                        s.replace(i - 1, i, "");
                }
            }
        });

        this.checkpointNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs for every edit, including the one made by the line break watcher, so the
                // count ends on the stripped length. For example, 7 chars shows 7/100.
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
                // The first argument is the checkbox state as the text true or false. The second
                // is the untrimmed checkpoint name. The dialog stays open after submit.
                pairCallback.onPairSelected(String.valueOf(agreeCheckBox.isChecked()), checkpointNameEdit.getText().toString());
            }
        });

        setCanceledOnTouchOutside(false);
        show();
        // Clear any outer window background
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

}
