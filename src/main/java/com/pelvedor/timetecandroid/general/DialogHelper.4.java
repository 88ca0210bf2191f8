package com.pelvedor.timetecandroid.general;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.object.SelectableItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.adapter.DropdownHeaderAdapter;

public class DialogHelper extends Dialog {
    /**
     * Type values other than these three select an icon through setIconByType.
     */
    public static int STYLE_FULL = 23;
    public static int STYLE_BASIC = 21;
    public static int STYLE_COMPACT = 22;
    public Button actionButton;
    private CountdownListener onInputCallback;
    private ArrayList<SelectableItem> itemList;
    private LinearLayout layoutToggle, temperatureRemarkLayout;
    public CheckBox cbCcToggle;
    private ArrayList<SelectableItem> filteredItemList;
    private SelectableItem currentRecipient;
    private SharedPreferences appPrefs, appPrefs2;
    public EditText remarkEdit, reasonEdit;
    private EditText etAmount;
    private ConfirmCallback actionListener;
    private ChoiceListener actionHandler;
    private CountDownTimer timer;
    private Button btnPrimary, negativeButton, btnSubmit;
    private LinearLayout confirmLayout, cancelLayout2, extraLayout, extraLayout2, layoutCcClear, checkRow;
    private DropdownHeaderAdapter adapter;
    private ImageView attachmentDeleteImage;
    private TextView attachmentText;
    private EditText nameInput, etPin2, etPin3, etPin4, etPin5, etPin6;
    private EditText etSecond;
    private OnTextSubmitListener callbackRemark;
    private TextView btnResend;
    private ListPopupWindow listPopup;
    private LinearLayout cancelLayout;
    private String headerText2;
    private EditText batchApprovalEdit;
    private TextView batchApprovalCharCountText;
    private TextView messageView;
    private TextView titleText;
    /**
     * Lets the anonymous listeners dismiss this dialog.
     */
    private DialogHelper self = this;
    private static final int MEASURE_UNSPECIFIED =
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    private String confirmLabel, cancelLabel, secondaryLabel, submitLabel, counterFormat;
    private EditText etInputAlt;
    private CheckBox cbOption1, cbOption2;
    private LinearLayout rootLayout, ccListMain, ccSelectLayout, ccListLayout, arrowLayout;
    private LinearLayout centerButtonLayout;
    private TextView pairingCodeErrorText, pairingText;
    private static boolean ccEdited = false;
    private String cachedText;

    private final Context context;

    public void showConfirm(String title, String text, final int type, final ConfirmCallback listener) {
        resetViews();
        rootLayout.setWeightSum(1f);
        this.actionListener = listener;
        this.titleText.setText(title);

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
                // The dialog is not dismissed here. It stays open after onConfirm.
                DialogHelper.this.actionListener.onConfirm();
            }
        });

        show();
        // Set after show() so the window shows only the layout's own background.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    public void showCountdown(String text, long millis) {
        // The separator goes before the remaining time, which updateCountdown fills in.
        pairingText.setText(text + " - ");
        updateCountdown(millis);
        // Resend stays disabled while the countdown runs, and any earlier pin error is cleared.
        btnResend.setEnabled(false);
        pairingCodeErrorText.setVisibility(View.INVISIBLE);
        pairingCodeErrorText.setText("");
    }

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
        // Inserted at index 0 so the header sits above the recipient rows, which loadCcRecipients
        // adds before calling this.
        ccListLayout.addView(textView, 0);
    }

    public void loadCcRecipients() {
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<SelectableItem>>() {
        }.getType();
        String json = appPrefs2.getString("selectedCCRecipient", "");

        // Gson returns null for the empty string stored by clearCcRecipients, so an empty
        // selection takes the else branch.
        itemList = gson.fromJson(json, listType);
        ccListLayout.setTag(1f);
        ccListLayout.removeAllViews();

        if (itemList != null && itemList.size() > 0) {
            ccSelectLayout.setVisibility(View.GONE);
            ccListMain.setVisibility(View.VISIBLE);
            ccListLayout.setVisibility(View.VISIBLE);
            ccListLayout.setEnabled(true);
            ccListLayout.setAlpha(1f);
            ccListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filteredItemList.clear();

                    // Fall back to the recipient stored for editing when none is set
                    if (currentRecipient == null && !appPrefs2.getString("editrecipientuid", "").equals("")) {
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
                    // The list is rebuilt on each click, so it holds at most the one current
                    // recipient.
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

            arrowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateExpandState(itemList.size(), true);
                }
            });

            for (SelectableItem item : itemList) {
                if (item.selected)
                    addInfoText(item.code);
            }

            // The count covers every stored recipient, but only those with selected set are added
            // as rows above.
            addCcHeader(itemList.size());
            updateExpandState(itemList.size(), false);
        } else {
            clearCcRecipients();
        }
    }

    public void setEditingCcRecipient(SelectableItem item) {
        currentRecipient = item;
        ccSelectLayout.setEnabled(true);
        ccSelectLayout.setAlpha(1f);
        // Setting the recipient first means the click sees it.
        actionButton.performClick();
    }

    // Moves focus between the six pin fields and submits once all are filled
    public TextWatcher createPinWatcher(TextWatcher textWatcher, EditText editText1, EditText editText2, EditText editText3) {
        // Only the previous watcher is detached from editText2. The new one is returned and not
        // attached here.
        if (textWatcher != null) {
            editText2.removeTextChangedListener(textWatcher);
        }

        textWatcher = new TextWatcher() {
            int length = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                length = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pairingCodeErrorText.setVisibility(View.INVISIBLE);
                pairingCodeErrorText.setText("");

                // editText1 is the previous field, editText2 the watched one and editText3 the
                // next. A filled field passes focus forward.
                if (editText2.length() == 1) {
                    editText2.clearFocus();
                    editText3.requestFocus();
                    editText3.setCursorVisible(true);
                }

                // A shorter text than before the change means a deletion, so focus moves back to
                // the previous field.
                if (length > s.length()) {
                    editText2.clearFocus();
                    editText1.requestFocus();
                    editText1.setCursorVisible(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watched field equals the next field only for the last pin box. The keyboard
                // is hidden there unless the change was a deletion.
                if (editText2 == editText3) {
                    if (length <= s.length()) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText2.getWindowToken(), 0);
                    }
                }

                String pin = nameInput.getText().toString() +
                        etPin2.getText().toString() +
                        etPin3.getText().toString() +
                        etPin4.getText().toString() +
                        etPin5.getText().toString() +
                        etPin6.getText().toString();

                // The callback fires only when all six fields together hold six characters, and
                // again on any later edit that keeps the length at six.
                if (pin.length() == 6)
                    onInputCallback.onHintSubmit(pin, pairingCodeErrorText);
            }
        };

        return textWatcher;
    }

    public void setAttachmentText(String string) {
        attachmentText.setText(string);
        // Text equal to the localized attachment label means no file is attached. The delete icon
        // is then hidden and the hint colour is used.
        if (string.equals(appPrefs.getString("attachment", context.getResources().getString(R.string.attachment)))) {
            attachmentDeleteImage.setVisibility(View.GONE);
            attachmentText.setTextColor(context.getResources().getColor(R.color.text_hint));
        } else {
            attachmentDeleteImage.setVisibility(View.VISIBLE);
            attachmentText.setTextColor(context.getResources().getColor(R.color.text_grey));
        }
    }

    public interface AmountListener {
        void onAccept();

        void onCancel3();

        void onAmountEntered(double amount, EditText view);
    }

    public void clearCcRecipients() {
        ccEdited = false;
        // Both stored values become empty, so the next loadCcRecipients finds no list and clears
        // again.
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

    public void showAmountDialog(String message, final int type, final AmountListener listener) {
        resetViews();
        temperatureRemarkLayout.setVisibility(View.VISIBLE);
        // Two button areas, cancelLayout2 and confirmLayout, are shown below. The single-button
        // dialogs use a weight sum of 1.
        rootLayout.setWeightSum(2f);
        showSection(0);

        titleText.setVisibility(View.GONE);
        setIconByType(type);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(Html.fromHtml(message));
        messageView.setGravity(Gravity.CENTER);

        // Four characters fit a value such as "36.5". The limit also applies to text set by the
        // watcher, and "30.0" and "50.0" fit it.
        etAmount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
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

                // Three digits with no point get one inserted before the last, e.g. "365" becomes
                // "36.5". Together with the four-character limit this gives at most one decimal
                // place.
                if (value.length() == 3 && !value.contains(".")) {
                    value = value.substring(0, 2) + '.' + value.substring(2);
                    etAmount.setText(value);
                    etAmount.setSelection(etAmount.getText().length());
                }

                // Two digits below 30 or above 50 are replaced at once, e.g. "25" becomes "30.0"
                // and "61" becomes "50.0". Calling setText here fires this watcher again on the
                // new text.
                if (value.length() == 2 && (Double.parseDouble(value) < 30.0)) {
                    etAmount.setText(String.valueOf(30.0));
                    etAmount.setSelection(etAmount.getText().length());
                } else if (value.length() == 2 && (Double.parseDouble(value) > 50.0)) {
                    etAmount.setText(String.valueOf(50.0));
                    etAmount.setSelection(etAmount.getText().length());
                }

                value = etAmount.getText().toString();
                // Accepts a whole part of 30 to 50 with an optional single decimal digit. The
                // character class also admits a backslash as the separator. Any other text
                // disables submit, including the empty field and a lone first digit.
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
        negativeButton.setText(headerText2);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAccept();
            }
        });

        confirmLayout.setVisibility(View.VISIBLE);
        // Disabled and dimmed until the amount watcher sees a valid value.
        btnSubmit.setEnabled(false);
        btnSubmit.setAlpha(0.5f);
        btnSubmit.setText(appPrefs.getString("submit", context.getResources().getString(R.string.submit)));
        btnSubmit.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is sent as 0. Submit stays disabled until the text matches the
                // pattern above.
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

        // Dismissal detaches the amount watcher and stops the timer, so the timer cannot click
        // cancel on a closed dialog.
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

    public int measureListHeight(final ListView listView) {
        int measuredHeight = 0;
        for (int a = 0; a < listView.getCount(); a++) {
            View view = listView.getAdapter().getView(a, null, listView);
            // UNSPECIFIED lets each row report its natural height with no width or height limit.
            view.measure(MEASURE_UNSPECIFIED, MEASURE_UNSPECIFIED);
            measuredHeight += view.getMeasuredHeight();
        }
        // One divider is counted per item, so 3 rows of 40px with a 1px divider give 123px. Each
        // row is built fresh with no recycled view.
        return measuredHeight + (listView.getDividerHeight() * (listView.getCount()));
    }

    public void showChoiceDialog(String title, String text, final int type, final ChoiceListener listener) {
        resetViews();
        rootLayout.setWeightSum(2f);
        this.actionHandler = listener;
        showSection(0);

        this.titleText.setText(title);

        // None of the three style constants gets an icon here, while showConfirm and
        // showRemarkDialog skip only STYLE_FULL.
        if (type != DialogHelper.STYLE_FULL && type != DialogHelper.STYLE_BASIC && type != DialogHelper.STYLE_COMPACT) {
            setIconByType(type);
        }

        this.messageView.setVisibility(View.VISIBLE);
        this.messageView.setText(Html.fromHtml(text));
        this.messageView.setGravity(Gravity.CENTER);
        // The toggle row is made visible only outside demo mode. In demo mode its visibility is
        // left as resetViews set it.
        if (!appPrefs2.getBoolean("isdemo", false))
            layoutToggle.setVisibility(View.VISIBLE);
        layoutToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbCcToggle.toggle();
            }
        });

        // The cancel row and the negative button both call onCancel2. Neither dismisses the dialog
        // here.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.this.actionHandler.onCancel2();
            }
        });

        this.cancelLayout2.setVisibility(View.VISIBLE);
        negativeButton.setText(secondaryLabel);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.this.actionHandler.onCancel2();
            }
        });

        this.confirmLayout.setVisibility(View.VISIBLE);
        btnSubmit.setText(submitLabel);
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

    public void showRemarkDialog(String title, String text, String hint, final int type, final OnTextSubmitListener listener) {
        resetViews();
        rootLayout.setWeightSum(1f);
        this.callbackRemark = listener;

        this.titleText.setText(title);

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
                // Runs from the end so that removing a newline does not shift the characters still
                // to be checked. Each replace fires the watchers again, but the pass ends once no
                // newline is left.
                for (int i = char_count; i > 0; i--) {
                    String letter = s.subSequence(i - 1, i).toString();
                    if (letter.equals("\n")) {
                        s.replace(i - 1, i, "");
                    }
                }
            }
        });
        batchApprovalEdit.setText("");
        batchApprovalEdit.setHint(hint);
        // Matches the limit of 250 shown in the character counter.
        batchApprovalEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(250)});

        String characters = appPrefs.getString("characters", context.getResources().getString(R.string.characters));

        // Character counter shown as "current/limit"
        counterFormat = "%@/%@";
        counterFormat = counterFormat.replaceAll("\\\\n", "\\\n");
        // The field was just cleared, so the counter starts at "0/250".
        counterFormat = counterFormat.replaceFirst("%@", String.valueOf(batchApprovalEdit.getText().toString().length()));
        counterFormat = counterFormat.replaceFirst("%@", String.valueOf(250));

        batchApprovalCharCountText.setText(counterFormat);

        // The counter goes on the opposite side from the header, which is on the left for Arabic
        // and Persian.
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
                // The remark is handed over without closing the dialog.
                callbackRemark.onRemarkSubmit(batchApprovalEdit.getText().toString());
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etInputAlt.getWindowToken(), 0);
            }
        });

        // Outside taps do not close the dialog, so a typed remark is not lost by accident.
        this.setCanceledOnTouchOutside(false);
        show();
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    public interface ChoiceListener {
        void onCancel2();

        void onPositive();
    }

    public interface ConfirmCallback {
        public void onConfirm();
    }

    public interface OnTextSubmitListener {
        public void onRemarkSubmit(String input);
    }
}
