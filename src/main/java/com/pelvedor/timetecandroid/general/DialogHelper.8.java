package com.pelvedor.timetecandroid.general;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import app.adapter.StringListAdapter;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.object.ClockingRecord;
import com.pelvedor.timetecandroid.object.SelectableItem;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import org.json.JSONObject;

/**
 * One Dialog instance serves many layouts. Each show method calls resetViews and then reveals only
 * the sections its mode uses. Buttons dismiss the dialog only where a listener here calls
 * dismiss(); otherwise the callback must.
 */
public class DialogHelper extends Dialog {
    public static int STYLE_BASIC = 21;
    public static int STYLE_COMPACT = 22;
    public static int STYLE_FULL = 23;

    public static int MODE_DISABLE_ITEMS = 14;

    private final Context context;
    private DialogHelper self = this;

    private TextView messageView, detailView, summaryView, titleView, headerText, errorView, headerText2, hintView,notifyLabel;
    private Button negativeButton, btnSubmit, btnPrimary;
    public Button actionButton;
    private EditText nameInput,etInputAlt,etPin3;
    private CheckBox cbOption1;
    private ImageView alertIcon;

    private ConfirmCallback actionListener;
    private ChoiceListener actionHandler;
    private String acceptLabel, okLabel, secondaryLabel, submitLabel, errorText, detailText, checkType1Label, checkTypeDefaultLabel, dismissLabel;
    private String confirmText, defaultText;
    private String cancelLabel;
    private SharedPreferences appPrefs;
    private SharedPreferences appPrefs2;
    private String removeEmailPasswordMessage;
    private String blankReturnErrorMessage;
    private String companyCountFormat;
    private String customerCountFormat;
    private ListView listView;

    private LinearLayout rootLayout, cancelLayout,cancelLayout2, confirmLayout, extraLayout, extraLayout2, customLayout, notifyLayout, summaryLayout,centerButtonLayout;

    public void showNotifyDialog(@NonNull String dialogTitle, @NonNull String dialogMessage, int icon, NotifyListener listener){
        resetViews();

        // Weight sum 2 is used where cancelLayout2 and confirmLayout sit side by side, and 1 where
        // only centerButtonLayout is shown.
        rootLayout.setWeightSum(2);
        showSection(0);

        titleView.setText(dialogTitle);
        // An icon argument equal to one of the STYLE_ constants means no icon is set by this call.
        if (icon != STYLE_FULL && icon != STYLE_BASIC && icon != STYLE_COMPACT) {
            setIconByType(icon);
        }

        messageView.setVisibility(View.VISIBLE);
        messageView.setText(Html.fromHtml(dialogMessage));
        messageView.setGravity(Gravity.CENTER);


        notifyLayout.setVisibility(View.VISIBLE);
        // The checkbox is re-checked on every showing, so the default answer is to notify.
        cbOption1.setChecked(true);
        cancelLayout.setOnClickListener(view -> self.dismiss());

        // Labels come from appPrefs by key, falling back to the bundled string resource when the
        // key is absent.
        notifyLabel.setText(appPrefs.getString("notifyuser", context.getResources().getString(R.string.notifyuser)));
        cbOption1.setOnClickListener(view -> {
            if (cbOption1.isChecked()){
                notifyLabel.setTextColor(context.getResources().getColor(R.color.text_grey));
            } else {
                notifyLabel.setTextColor(context.getResources().getColor(R.color.text_grey_light));
            }
        });


        cancelLayout2.setVisibility(View.VISIBLE);
        negativeButton.setText(secondaryLabel);
        negativeButton.setOnClickListener(view -> self.dismiss());

        confirmLayout.setVisibility(View.VISIBLE);
        btnSubmit.setText(submitLabel);
        btnSubmit.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        // The checkbox state reaches the listener as the string "true" or "false". Submit does not
        // dismiss; the listener must.
        btnSubmit.setOnClickListener(v -> listener.onNotifyChanged(String.valueOf(cbOption1.isChecked())));

        // Taps outside do not close the dialog; back still cancels it.
        setCanceledOnTouchOutside(false);
        show();
        // The transparent window background lets the dialog layout's own background set the
        // visible shape. This throws if the dialog has no window.
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    public interface NotifyListener {
        void onNotifyChanged(String status);
    }

    public void showSummaryDialog(@NonNull String dialogTitle, @NonNull String dialogMessage,@NonNull String dialogMessageSummary, @NonNull String dialogMessageDetail,@NonNull String dialogHint, int icon, ChoiceListener listener){
        resetViews();

        rootLayout.setWeightSum(1);
        showSection(0);

        titleView.setText(dialogTitle);

        messageView.setVisibility(View.VISIBLE);
        messageView.setText(Html.fromHtml(dialogMessage));
        messageView.setGravity(Gravity.CENTER);

        summaryLayout.setVisibility(View.VISIBLE);
        // Double quotes are stripped from the summary only, then the detail is appended on a new
        // line. For example, summary "\"3 days\"" with detail "Mon" shows "3 days\nMon".
        // detailView gets the same detail but stays hidden.
        summaryView.setText(dialogMessageSummary.replace("\"","")+"\n"+dialogMessageDetail);

        detailView.setText(dialogMessageDetail);
        detailView.setVisibility(View.GONE);
        cancelLayout.setOnClickListener(view -> self.dismiss());

        hintView.setText(dialogHint);

        centerButtonLayout.setVisibility(View.VISIBLE);
        btnPrimary.setText(appPrefs.getString("confirm", context.getResources().getString(R.string.btn_confirm)));
        btnPrimary.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        // Only onPositive is reported. Closing through cancelLayout dismisses without calling
        // onCancel2.
        btnPrimary.setOnClickListener(v -> {
            listener.onPositive();
        });


        setCanceledOnTouchOutside(false);
        show();
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showChoiceDialog(@NonNull String dialogTitle, @NonNull String dialogMessage, @NonNull String btnYesLabel, @NonNull String btnCancelLabel, ChoiceListener listener){
        resetViews();

        rootLayout.setWeightSum(2);
        showSection(0);

        titleView.setText(dialogTitle);

        messageView.setVisibility(View.VISIBLE);
        messageView.setText(Html.fromHtml(dialogMessage));
        messageView.setGravity(Gravity.CENTER);
        cancelLayout.setVisibility(View.GONE);
        // The button lambdas read this field when clicked, not when shown. A later show call that
        // replaces actionHandler therefore also redirects the buttons of a dialog that is still
        // open.
        this.actionHandler = listener;

        cancelLayout2.setVisibility(View.VISIBLE);
        negativeButton.setText(btnCancelLabel);
        // Neither button here dismisses; the ChoiceListener callbacks must close the dialog.
        negativeButton.setOnClickListener(view -> actionHandler.onCancel2());

        confirmLayout.setVisibility(View.VISIBLE);
        btnSubmit.setText(btnYesLabel);
        btnSubmit.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnSubmit.setOnClickListener(v -> actionHandler.onPositive());

        show();
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showListDialog(String dialogTitle, List<String> dialogMessage, boolean bold, ItemSelectCallback listener){
        resetViews();

        titleView.setText(dialogTitle);

        cancelLayout.setOnClickListener(v -> {
            self.dismiss();
            listener.onCancel5();
        });

        // ListView positions include header rows, so they are shifted to adapter indexes. With one
        // header, tapping position 3 reports 2. The dialog is dismissed before the callback, and
        // the returned int is ignored.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            self.dismiss();
            position -= listView.getHeaderViewsCount();
            listener.onItemSelected(position);
        });

        // 20 dp side padding is applied around the list.
        customLayout.setPadding(DimensionUtils.dpToPx(context,20), 0, DimensionUtils.dpToPx(context,20), 0);
        listView.setVisibility(View.VISIBLE);
        BaseAdapter adapter = new StringListAdapter(context, dialogMessage, bold);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The list height is fixed to the value measureListHeight returns, rather than wrapping
        // its content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, measureListHeight(listView));
        listView.setLayoutParams(params);

        setCanceledOnTouchOutside(false);
        show();
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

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
        // The negative button is relabelled "clocking" and opens the remark request instead of
        // closing.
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
        btnSubmit.setText(confirmText);
        btnSubmit.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnSubmit.setOnClickListener(v -> actionHandler.onPositive());

        show();
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showConfirmDialog(@NonNull String dialogTitle, @NonNull String dialogMessage, int icon, ConfirmCallback listener){
        resetViews();

        rootLayout.setWeightSum(1);
        actionListener = listener;

        titleView.setText(dialogTitle);
        // Only STYLE_FULL skips the icon here. STYLE_BASIC and STYLE_COMPACT values are passed to
        // setIconByType, unlike in the two-button dialogs.
        if (icon != STYLE_FULL) {
            setIconByType(icon);
        }

        messageView.setVisibility(View.VISIBLE);
        messageView.setText(Html.fromHtml(dialogMessage));
        messageView.setGravity(Gravity.CENTER);

        // Closing through cancelLayout also reports onConfirm, so the caller cannot tell closing
        // apart from confirming.
        cancelLayout.setOnClickListener(view -> actionListener.onConfirm());

        centerButtonLayout.setVisibility(View.VISIBLE);
        btnPrimary.setText(acceptLabel);
        btnPrimary.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnPrimary.setOnClickListener(v -> actionListener.onConfirm());

        show();
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Applied after show(): back presses no longer close the dialog. It stays open until the
        // caller dismisses it from onConfirm.
        setCancelable(false);
    }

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

        // Submit starts disabled and dimmed until the watcher sees non-blank input.
        btnSubmit.setEnabled(false); // Initially disabled
        btnSubmit.setAlpha(0.5f);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus and the soft keyboard are requested 100 ms later, after show() has attached the
        // input to a window.
        etInputAlt.postDelayed(() -> {
            etInputAlt.requestFocus();
            imm.showSoftInput(etInputAlt, 0);
        }, 100);

        etInputAlt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Whitespace-only input keeps submit disabled: "   " trims to length 0. The
                // listener still receives the untrimmed text.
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

        // This runs after the TextWatcher is attached, so prefilling "demo" enables submit.
        // Setting "" clears input left from an earlier showing and keeps submit disabled.
        if(appPrefs2.getBoolean("isdemo",false)){
            etInputAlt.setText("demo");
        }else {
            etInputAlt.setText("");
        }

        cancelLayout2.setVisibility(View.VISIBLE);
        negativeButton.setText(secondaryLabel);
        negativeButton.setOnClickListener(view -> listener.onPasswordCancel());

        confirmLayout.setVisibility(View.VISIBLE);
        btnSubmit.setText(submitLabel);
        btnSubmit.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnSubmit.setOnClickListener(v -> {
            // The listener gets the dialog's errorView, which already holds the incorrect-password
            // text. This dialog never dismisses itself on submit, so the listener must decide what
            // to show or close.
            listener.onPasswordSubmit(etInputAlt.getText().toString(), errorView);
            // The keyboard is hidden only when the input equals the stored "password" preference.
            // On any other input it stays open so the user can retry.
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
     * onPasswordSubmit receives the raw input and the dialog's error view. Cancel is reported from
     * both the close control and the cancel button.
     */
    public interface PasswordListener {
        void onPasswordSubmit(String input, TextView errorText);
        void onPasswordCancel();
    }

    public void showCustomDialog(@NonNull String dialogTitle, @NonNull String dialogMessage, @NonNull String btnYesLabel, @NonNull String btnCancelLabel, int icon, ChoiceListener listener){
        resetViews();

        rootLayout.setWeightSum(2);
        this.actionHandler = listener;
        showSection(0);

        titleView.setText(dialogTitle);
        setIconByType(icon);

        messageView.setVisibility(View.VISIBLE);
        // Plain text here, not HTML, unlike the other message dialogs. Markup in dialogMessage is
        // shown literally.
        messageView.setText(dialogMessage);
        messageView.setGravity(Gravity.CENTER);

        // The close control and the cancel button both report onCancel2. Neither dismisses the
        // dialog.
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

    public void showSpannedDialog(@NonNull String dialogTitle, @NonNull Spanned dialogMessage, int icon, ConfirmCallback listener){
        resetViews();

        rootLayout.setWeightSum(1);
        actionListener = listener;

        titleView.setText(dialogTitle);
        if (icon != STYLE_FULL) {
            setIconByType(icon);
        }

        messageView.setVisibility(View.VISIBLE);
        // The Spanned is shown as given, keeping the caller's formatting without an HTML pass.
        messageView.setText(dialogMessage);
        messageView.setGravity(Gravity.CENTER);

        cancelLayout.setOnClickListener(view -> {
            actionListener.onConfirm();
        });

        centerButtonLayout.setVisibility(View.VISIBLE);
        btnPrimary.setText(acceptLabel);
        btnPrimary.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnPrimary.setOnClickListener(v -> actionListener.onConfirm());

        show();
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public interface ConfirmCallback {
        void onConfirm();
    }
    public interface ChoiceListener {
        void onPositive();
        void onCancel2();
    }
    public interface OnChoiceListener {
        void onPositive();
        void onNegative();
    }

    public interface ClockingListener {
        void onLocationTap();
        void onClockRequest(String ccto, String remark, String attachment, String attachment_name);
    }

    public interface ClockingCallback {
        void onClockingSelected(JSONObject json, TextView textView, LinearLayout layout, LinearLayout layout2, LinearLayout layout3, ClockingRecord record, int position);
        void onAttachmentClicked();
        void onAttachmentRemoved();
        void onCcRecipientsRequested(ArrayList<SelectableItem> list);
        void onClosed();
    }

    /**
     * The int returned by onItemSelected is ignored by showListDialog. onCancel5 is called after
     * the dialog is dismissed.
     */
    public interface ItemSelectCallback {
        int onItemSelected(int position);
        void onCancel5();
    }

    public interface OnActionListener {
        void onPrimary();
        void onSecondary();
        void onTertiary();
    }

    public interface NumberInputListener {
        void onCancel();
        void onClose();
        void onNumberEntered(double value, EditText input);
    }

    public interface TextCheckListener {
        void onCancel();
        void onSubmit(String text, boolean checked);
    }

    public interface TextResultListener {
        void onResult(String text);
    }

    public interface TextInputListener {
        void onTextEntered(String text);
    }

    public interface PairInputListener {
        void onPairEntered(String first, String second);
    }

    public interface SelectionListener {
        void onSelected(String value);
    }

    public interface VerificationListener {
        void onOpen();
        void onVerify(String input, TextView errorView);
        void onCancel();
    }

    public interface PositionCallback {
        int onPosition(int position);
    }

    public interface CloseCallback {
        void onClose();
    }
}
