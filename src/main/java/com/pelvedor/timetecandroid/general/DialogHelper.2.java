package com.pelvedor.timetecandroid.general;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.object.PopupMenuHelper;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.adapter.DashboardRecordAdapter;
import app.adapter.DropdownHeaderAdapter;

// Shared dialog that fills one layout with a title, a message and buttons,
// plus the pairing code countdown and the record lists.
public class DialogHelper extends Dialog {
    private DialogHelper self = this;
    private final Context context;
    private LinearLayout checkboxLayout, notifyLayout, assignWifiLayout, assignWifiCheckboxLayout;
    private LinearLayout summaryLayout, extraLayout, extraLayout2;
    private LinearLayout cancelLayout, confirmLayout, checkRow, cancelReasonLayout;
    private LinearLayout inputLayout;
    private LinearLayout ccSelectLayout, ccListLayout, ccListMain, layoutCcClear, arrowLayout;
    private TextView titleView, messageView, counterText, errorView, pairingText;
    private TextView mobileIdLabel, pairingCodeErrorText, mobileIdValue, updateMobileIdContent, didntReceiveText;
    private LinearLayout layoutToggle;
    private EditText nameInput, etPin2, etPin3, etPin4, etPin5, etPin6;
    private TextView clockingTypeText;
    private EditText etAmount;
    private EditText batchApprovalEdit;
    private EditText checkpointNameEdit;
    public Button actionButton;
    private Button btnPrimary;
    private ImageView alertIcon, checkIcon;
    private LinearLayout rootLayout;
    private LinearLayout cancelLayout2;
    private Button negativeButton;
    private LinearLayout centerButtonLayout;
    private Button btnSubmit;
    public EditText inputField, remarkEdit, customerNameEdit, reasonEdit;
    private TextView btnResend;
    private ListView listView;
    private DropdownHeaderAdapter adapter;
    private LinearLayout layoutC, formLayout, attachmentLayout, temperatureRemarkLayout, updateMobileIdLayout, clockingOptionLayout, workingLocationLayout, customLayout;
    private LinearLayout contentLayout;
    private LinearLayout secondButtonLayout;
    private TextView secondButtonText;
    public static int TYPE_CONNECTION = 12;
    public static int MODE_DISABLE_ITEMS = 14;
    public static int TYPE_MAIL = 18;
    public static int TYPE_CALENDAR = 19;
    public static int TYPE_GPS = 27;
    private PopupMenuHelper dropdownAdapter;
    private static TextWatcher firstWatcher, secondWatcher, thirdWatcher, fourthWatcher, fifthWatcher, sixthWatcher;
    private static DialogHelper currentInstance;
    private CountDownTimer timer;
    private String cachedText, countPattern, confirmLabel, resendCodeLabel, acceptLabel, submitLabel;
    private ConfirmCallback actionListener;
    private ChoiceListener actionHandler;
    private String messageValue, confirmLabel2, defaultText, pairingCodeSentMessage;

    private SharedPreferences appPrefs;
    private SharedPreferences appPrefs2;

    private CountdownListener onInputCallback;

    private OnChoiceListener onChoiceCallback;
    public static int STYLE_BASIC = 21;
    public static int STYLE_COMPACT = 22;
    public static int STYLE_FULL = 23;
    private String blankReturnErrorMessage;
    private OnActionListener onActionCallback;
    private String cancelLabel;
    private String secondaryLabel;
    private int selectedIndex;

    /**
     * Every show method calls this first, because one dialog instance is reused. It hides all
     * optional sections, re-enables the buttons and puts the cancel listener back to a plain
     * dismiss, which undoes the one set by showActionDialog.
     */
    private void resetLayout() {
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                self.dismiss();
            }
        });

        contentLayout.setPadding(DimensionUtils.dpToPx(context, 20), 0, DimensionUtils.dpToPx(context, 20), DimensionUtils.dpToPx(context, 30));
        titleView.setVisibility(View.VISIBLE);
        inputField.setVisibility(View.GONE);
        counterText.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        alertIcon.setVisibility(View.GONE);
        checkIcon.setVisibility(View.GONE);
        clockingTypeText.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        secondButtonLayout.setVisibility(View.GONE);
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
        btnSubmit.setEnabled(true);
        btnSubmit.setAlpha(1.0f);
        inputLayout.setVisibility(View.GONE);
        btnPrimary.setBackground(context.getResources().getDrawable(R.drawable.button_dialog));
        btnPrimary.setEnabled(true);
        btnPrimary.setAlpha(1.0f);
        checkboxLayout.setVisibility(View.GONE);
        summaryLayout.setVisibility(View.GONE);
        extraLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        cancelReasonLayout.setVisibility(View.GONE);
        extraLayout2.setVisibility(View.GONE);
        batchApprovalEdit.setText("");
        temperatureRemarkLayout.setVisibility(View.GONE);
        etAmount.setText("");
        updateMobileIdLayout.setVisibility(View.GONE);
        pairingCodeErrorText.setText("");
        pairingCodeErrorText.setVisibility(View.GONE);

        // Stops a running pairing countdown so it cannot update or re-enable the resend button on
        // a dialog that no longer shows it.
        if (timer != null) {
            timer.cancel();
        }

        // The close area is the one section that every layout starts with visible.
        cancelLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the records in the list, capped to a per-type row count, then shows the dialog.
     */
    private void showRecordListView(List<DashboardRecord> data, int type) {
        contentLayout.setPadding(DimensionUtils.dpToPx(context, 20), 0, DimensionUtils.dpToPx(context, 20), 0);
        listView.setVisibility(View.VISIBLE);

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
        // Rows are assumed to share the average height, so the list is cut to maxVisibleItems
        // rows. For example 10 items measured at 1005 px give 100 px per row by integer division,
        // so the list is 600 px tall. With itemCount at or below the limit, including an empty
        // list, the full measured height is kept and nothing is divided by zero.
        if (itemCount > maxVisibleItems){
            itemHeight = listHeight[0] / itemCount;
            listHeight[0] = itemHeight * maxVisibleItems;
        }
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, listHeight[0]);

        listView.setLayoutParams(layoutParams);

        // Only connection dialogs stay open on outside touch
        if(type == TYPE_CONNECTION){
            this.setCanceledOnTouchOutside(false);
        } else {
            this.setCanceledOnTouchOutside(true);
        }

        show();

        // Make window background transparent
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    //For fixed br padding
    private void adjustBrPadding(String text) {
        // Top and bottom padding are halved only while the left padding is exactly four times the
        // top. For example left 40 and top 10 become top 5, and 40 no longer equals 5 * 4, so a
        // second call leaves the padding alone.
        if (titleView.getPaddingLeft() == titleView.getPaddingTop() * 4 && text.contains("<br>")) {
            String lineCountText = String.valueOf(titleView.getLineCount());
            titleView.setPadding(titleView.getPaddingLeft(), (int) (titleView.getPaddingTop() * 0.5),
                    titleView.getPaddingRight(), (int) (titleView.getPaddingBottom() * 0.5));
        }
    }

    /**
     * Variant of showRecordListView with a fixed six-row cap that always ignores outside touches.
     */
    private void showRecordListCompact(List<DashboardRecord> data, int type, FragmentActivity activity) {
        contentLayout.setPadding(DimensionUtils.dpToPx(context, 20), 0, DimensionUtils.dpToPx(context, 20), 0);
        listView.setVisibility(View.VISIBLE);

        BaseAdapter recordAdapter = new DashboardRecordAdapter(context, data, type);
        listView.setAdapter(recordAdapter);
        recordAdapter.notifyDataSetChanged();

        final int[] listHeight = {measureListHeight(listView)};
        final int itemCount = data.size();
        final int visibleItemsWhenExceed = 6;
        int itemHeight;

        // Same cut as in showRecordListView but always six rows. For example 9 items measured at
        // 900 px give a 600 px list.
        if (itemCount > visibleItemsWhenExceed){
            itemHeight = listHeight[0] / itemCount;
            listHeight[0] = itemHeight * visibleItemsWhenExceed;
        }

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, listHeight[0]);
        listView.setLayoutParams(layoutParams);
        // The compact list can never be closed by touching outside it.
        this.setCanceledOnTouchOutside(false);
        show();

        // Make window background transparent
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    /**
     * The static reference keeps the dialog reachable until another one replaces it.
     */
    public static void setCurrentInstance(DialogHelper dialog) {
        currentInstance = dialog;
    }
    public interface ConfirmCallback {
        void onConfirm();
    }
    public interface OnActionListener {
        void onPrimary();
        void onSecondary();
        void onTertiary();
    }
    public interface CountdownListener {
        void onHintCancel();

        void onCodeEntered(String code, TextView errorView);

        void onHintDismiss();
    }
    public interface OnChoiceListener {
        void onPositive();

        void onNegative();
    }
    public interface ChoiceListener {
        void onPositive();

        void onCancel2();
    }
    /**
     * One-button message dialog. STYLE_FULL shows no icon.
     */
    public void showSingleAction(String value1, String value2, int value3, ConfirmCallback callback) {
        resetLayout();

        rootLayout.setWeightSum(1f);
        actionListener = callback;
        titleView.setText(value1);
        // Unlike the choice dialogs, STYLE_BASIC and STYLE_COMPACT still reach setIconByType here;
        // only STYLE_FULL skips the icon.
        if (value3 != STYLE_FULL){
            setIconByType(value3);
        }
        // value2 must not be null. An empty message shows blankReturnErrorMessage instead.
        if (value2.equals("")) {
            messageView.setText(blankReturnErrorMessage);
        } else {
            messageView.setText(Html.fromHtml(value2));
        }
        messageView.setVisibility(View.VISIBLE);
        messageView.setGravity(Gravity.CENTER);
        // Both the close area and the primary button only call onConfirm. Nothing here dismisses
        // the dialog, so the callback has to.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onConfirm();
            }
        });
        centerButtonLayout.setVisibility(View.VISIBLE);
        btnPrimary.setText(acceptLabel);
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
     * Two-button dialog whose message is parsed as HTML.
     */
    public void showChoiceDialog(String value1, String value2, int value3, String value4, String value5, OnChoiceListener listener) {
        resetLayout();
        rootLayout.setWeightSum(2);
        onChoiceCallback = listener;
        showSection(0);
        titleView.setText(value1);

        if (value3 != STYLE_FULL){
            // An icon is set only for styles other than full, basic and compact.
            if (value3 != STYLE_BASIC && value3 != STYLE_COMPACT)
            setIconByType(value3);
        }
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(Html.fromHtml(value2));
        messageView.setGravity(Gravity.CENTER);
        // The close area just dismisses, without calling either choice callback.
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
        secondButtonLayout.setVisibility(View.VISIBLE);
        secondButtonText.setText(value5);
        secondButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // onNegative is reached only through the second button.
               onChoiceCallback.onNegative();
            }
        });
        show();

        // Make window background transparent
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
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
        // The close area and the negative button both go to onCancel2. Only btnSubmit calls
        // onPositive.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHandler.onCancel2();
            }
        });
        cancelLayout2.setVisibility(View.VISIBLE);
        negativeButton.setText(secondaryLabel);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHandler.onCancel2();
            }
        });
        confirmLayout.setVisibility(View.VISIBLE);
        btnSubmit.setText(cancelLabel);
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
        negativeButton.setText(secondaryLabel);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               actionHandler.onCancel2();
            }
        });
        confirmLayout.setVisibility(View.VISIBLE);
        btnSubmit.setText(cancelLabel);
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
     * Pairing code dialog with six pin fields and a resend button that waits for the countdown to
     * end.
     */
    public void showCountdownDialog(String pairingCodeSentTo, long duration, final CountdownListener listener) {
        resetLayout();
        rootLayout.setWeightSum(2);
        showSection(0);
        onInputCallback = listener;

        updateMobileIdLayout.setVisibility(View.VISIBLE);
        mobileIdLabel.setText(messageValue);
        // Shows "-" when no mobile id has been stored.
        mobileIdValue.setText(appPrefs2.getString("mobileid", "-"));
        updateMobileIdContent.setText(pairingCodeSentMessage);
        pairingText.setText(pairingCodeSentTo + " - ");
        didntReceiveText.setText(confirmLabel2);
        // INVISIBLE rather than GONE keeps the error line's space, so the layout does not shift
        // when an error appears.
        pairingCodeErrorText.setVisibility(View.INVISIBLE);


        // Each watcher gets the previous, current and next pin field. The first passes itself as
        // previous and the last passes itself as next, so the ends have no neighbour. The watchers
        // are kept in static fields so that the dismiss listener removes the same instances; only
        // one set is tracked across all dialogs.
        firstWatcher = createPinWatcher(firstWatcher, nameInput, nameInput, etPin2);
        secondWatcher = createPinWatcher(secondWatcher, nameInput, etPin2, etPin3);
        thirdWatcher = createPinWatcher(thirdWatcher, etPin2, etPin3, etPin4);
        fourthWatcher = createPinWatcher(fourthWatcher, etPin3, etPin4, etPin5);
        fifthWatcher = createPinWatcher(fifthWatcher, etPin4, etPin5, etPin6);
        sixthWatcher = createPinWatcher(sixthWatcher, etPin5, etPin6, etPin6);

        resetInputs();
        // Resend stays disabled while the countdown runs.
        btnResend.setEnabled(false);
        startCountdown(duration);

        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled again at once, so a second tap cannot fire onHintCancel before a new
                // countdown finishes.
                btnResend.setEnabled(false);
                onInputCallback.onHintCancel();
            }
        });

        // Set after resetLayout, which made the title visible; this dialog shows only the pairing
        // section.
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

        // resetLayout never clears this listener. Later dialogs shown on the same instance still
        // stop the timer, remove the watchers and call onHintDismiss when they are dismissed.
        self.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (timer != null) {
                    timer.cancel();
                }

                nameInput.removeTextChangedListener(firstWatcher);
                etPin2.removeTextChangedListener(secondWatcher);
                etPin3.removeTextChangedListener(thirdWatcher);
                etPin4.removeTextChangedListener(fourthWatcher);
                etPin5.removeTextChangedListener(fifthWatcher);
                etPin6.removeTextChangedListener(sixthWatcher);

                onInputCallback.onHintDismiss();
            }
        });
    }


    /**
     * Two-button dialog with preformatted text; STYLE_COMPACT changes only the alignment.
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
        // Compact style left-aligns the message; every other style centres it.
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
        negativeButton.setText(secondaryLabel);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHandler.onCancel2();
            }
        });
        confirmLayout.setVisibility(View.VISIBLE);
        btnSubmit.setText(submitLabel);
        btnSubmit.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionHandler.onPositive();
            }
        });
        // resetLayout does not restore this, so later dialogs that do not set it stay closed to
        // outside touches.
        setCanceledOnTouchOutside(false);
        show();

        // Make window background transparent
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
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
        negativeButton.setText(this.secondaryLabel);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionHandler.onCancel2();
            }
        });
        confirmLayout.setVisibility(View.VISIBLE);
        btnSubmit.setText(this.submitLabel);
        btnSubmit.setBackground(this.context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                actionHandler.onPositive();
            }
        });
        show();
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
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
        negativeButton.setText(secondaryLabel);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionCallback.onTertiary();
            }
        });
        confirmLayout.setVisibility(View.VISIBLE);
        btnSubmit.setText(submitLabel);
        btnSubmit.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onActionCallback.onSecondary();

            }
        });

        // Replaces the plain dismiss listener from resetLayout. Cancelling by back press or
        // outside touch runs onPrimary, the close area and the negative button run onTertiary, and
        // submit runs onSecondary.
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
     * Ticks once per second until duration runs out, writing the remaining time into the resend
     * label.
     */
    public void startCountdown(long duration) {
        // Any earlier timer is stopped first, so two countdowns never write to btnResend at once.
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(duration, 1000) {

            public void onTick(long millisUntilFinished) {

                // Minutes are floored and seconds are the rest within the minute. For example
                // 125000 ms shows "2 mins 5 secs", 61000 ms shows "1 min 1 sec", and under a
                // minute only the seconds are shown.
                long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);;
                int seconds = (int) (millisUntilFinished / 1000) % 60;
                // Plural unit words are picked only for "en", and 0 counts as singular. Any other
                // language keeps whatever cachedText and countPattern already hold. defaultText
                // must not be null here.
                if (defaultText.equals("en")) {
                    if (minutes > 1) {
                        cachedText = "mins";
                    } else {
                        cachedText = "min";
                    }
                    if (seconds > 1) {
                        countPattern = "secs";
                    } else {
                        countPattern = "sec";
                    }
                }

                String result;
                if (minutes > 0) {
                    result = minutes + " " + cachedText + " " + seconds + " " + countPattern;
                } else {
                    result = seconds + " " + countPattern;
                }

                // The label is rebuilt on every one-second tick from resendCodeLabel and the
                // remaining time.
                btnResend.setText(resendCodeLabel + " (" + result + ")");

            }

            public void onFinish() {
                // Only a finished countdown makes resend clickable again in this class.
                btnResend.setText(resendCodeLabel);
                btnResend.setEnabled(true);
            }
        };
        timer.start();
    }

    /**
     * Rebuilds the CC list from the recipient names.
     */
    public void setCcRecipients(String[] recipients) {
        // Sorts the caller's array in place, so the caller sees the new order. A null element
        // makes the sort throw.
        Arrays.sort(recipients);

        // Old rows are removed first so that repeated calls do not pile up duplicates.
        ccListLayout.removeAllViews();
        ccListLayout.setAlpha(0.5f);
        // An empty array falls through to clearCcRecipients instead of building an empty list.
        if (recipients.length > 0) {
            ccSelectLayout.setVisibility(View.GONE);
            ccListMain.setVisibility(View.VISIBLE);
            ccListLayout.setVisibility(View.VISIBLE);

            // A tap on the list is forwarded to the arrow, so both expand the same way.
            ccListLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    arrowLayout.performClick();
                }
            });
            layoutCcClear.setVisibility(View.GONE);

            arrowLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    updateExpandState(recipients.length, true);
                }
            });

            for (String recipient : recipients) {
                addInfoText(recipient);
            }
            // The header is added after the rows and then the list starts collapsed; only the
            // arrow passes true.
            addCcHeader(recipients.length);
            updateExpandState(recipients.length, false);

        } else {
            clearCcRecipients();
        }
    }
}
