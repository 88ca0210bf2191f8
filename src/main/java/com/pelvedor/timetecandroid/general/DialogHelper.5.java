package com.pelvedor.timetecandroid.general;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.object.ClockingRecord;
import com.pelvedor.timetecandroid.object.SelectableItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This dialog writes a clocking remark with a recipient, CC, attachment, company name and customer
 * name. Its text and its edit or add state come from the two SharedPreferences stores. Mode 1
 * prefills from the "edit…" keys, mode 2 from the "clockingremark…" keys, and any other mode
 * starts empty.
 */
public class DialogHelper extends Dialog {
    /**
     * The static views and counters are shared by every instance. Each open() rebinds them to its
     * own layout.
     */
    public static Button confirmButton;
    public static TextView recipientText;
    public static TextView importantNoteView;
    private final Context context;
    /**
     * Anonymous listeners use this reference, because inside them `this` is the listener.
     */
    private DialogHelper self = this;

    //region LinearLayout
    private LinearLayout formLayout;
    private LinearLayout attachmentLayout;
    private LinearLayout attachmentLayout2;
    private LinearLayout cancelLayout;
    //endregion

    //region ImageView
    private ImageView attachmentImage;
    private ImageView arrowImage;
    private ImageView attachmentDeleteImage;
    //endregion
    private RelativeLayout recipientLayout;
    private LinearLayout rootLayout;

    public EditText remarkEdit;
    public EditText companyNameEdit, customerNameEdit;
    public static int characterCount;
    private static boolean ccEdited = false;

    private TextView titleText;

    private EditText etPin6;
    public Button actionButton;

    //region TextView

    private TextView clockInTimeText, clockInTypeText;
    private TextView remarkCountText;
    private TextView clockingRemarkTitleText;
    private TextView companyCountText, customerCountText;

    //endregion
    private String defaultText, detailText, countPattern, counterFormat, customerCountFormat, companyCountFormat;

    private SharedPreferences appPrefs, appPrefs2;
    private CountDownTimer timer;

    private TextView attachmentText;
    private LinearLayout centerButtonLayout;
    private EditText nameInput;

    private LinearLayout layoutCcClear;
    private LinearLayout ccSelectLayout;
    private LinearLayout ccListMain;
    private LinearLayout ccListLayout;
    private LinearLayout arrowLayout;
    private RelativeLayout ccRecipientLayout;
    public static TextView ccRecipientText;
    private ArrayList<SelectableItem> itemList;
    private ArrayList<SelectableItem> filteredItemList;
    private SelectableItem currentRecipient;
    private LinearLayout layoutCcRecipient;

    /**
     * These labels are indexed by the stored check type in open(): 1 to 5 have their own label,
     * and 0 or any other value uses the default.
     */
    private String checkType1Label;
    private String breakOutLabel;
    private String checkType3Label;
    private String checkType4Label;
    private String checkType5Label;
    private String checkTypeDefaultLabel;

    /**
     * The host implements this to send the remark, pick recipients and attachments, and react when
     * the dialog closes.
     */
    public interface ClockingCallback {
        void onClockingSelected(
                JSONObject payload,
                TextView titleText,
                LinearLayout formLayout,
                LinearLayout rootLayout,
                LinearLayout attachmentLayout,
                ClockingRecord clockingRecord,
                int mode
        );

        /**
         * This is called from the main recipient row. It passes a copy of itemList with the
         * current recipient appended when there is one.
         */
        void onCcRecipientsRequested(ArrayList<SelectableItem> filteredlist);
        void onAttachmentClicked();
        void onAttachmentRemoved();
        void onClosed();
    }

    /**
     * This binds the views, fills them for the given mode, wires the listeners and shows the
     * dialog. The views have to be bound before anything else, because every later step writes to
     * them.
     */
    public void open(final int mode, final ClockingCallback callback){
        initViews();
        showSection(1);

        //Initialize ArrayList
        filteredItemList = new ArrayList<>();
        currentRecipient = null;

        // Set Title
        if (mode == 0) {
            titleText.setText(appPrefs.getString("addclockingremark", context.getResources().getString(R.string.addclockingremark)));
        }

        // This resets the guard read by the recipient click handlers. Those handlers also require
        // the key to exist, so they stay inert if this write is removed.
        appPrefs2.edit().putBoolean("isclickedselectuser", false).apply();

        formLayout.setVisibility(View.VISIBLE);
        remarkEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Strip line breaks
                for (int i = arg0.length(); i > 0; i--) {
                    if (arg0.subSequence(i - 1, i).toString().equals("\n")) {
                        arg0.replace(i - 1, i, "");
                    }
                }
            }
        });
        remarkEdit.setHint(appPrefs.getString("writeyourremark", context.getResources().getString(R.string.writeyourremark)));
        // The 100-character cap must match the 100 written into the counter text below.
        remarkEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        remarkCountText = (TextView) findViewById(R.id.tv_charactercount);
        appPrefs.getString("characters", context.getResources().getString(R.string.characters));
        // The two "%@" slots are filled in order, current length first and then the maximum. For
        // example, an empty field reads "0/100" and 37 characters read "37/100".
        counterFormat = "%@/%@";
        counterFormat = counterFormat.replaceAll("\\\\n", "\\\n");
        // This reads the length at open time. Text set later by the mode branches updates the
        // counter through the watcher.
        counterFormat = counterFormat.replaceFirst("%@", String.valueOf(remarkEdit.getText().toString().length()));
        counterFormat = counterFormat.replaceFirst("%@", String.valueOf(100));
        remarkCountText.setText(counterFormat);
        // For Arabic and Farsi the counter sits on the left. The same language test picks the
        // right-to-left view variants below.
        if (appPrefs2.getString("language", "en").equalsIgnoreCase("ar") || appPrefs2.getString("language", "en").equalsIgnoreCase("fa")) {
            remarkCountText.setGravity(Gravity.LEFT);
        } else {
            remarkCountText.setGravity(Gravity.RIGHT);
        }
        // The line-break watcher above is registered first. Its deletion re-fires onTextChanged
        // here with the stripped text, so the counter and characterCount always end on the final
        // length.
        remarkEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                counterFormat = "%@/%@";
                counterFormat = counterFormat.replaceAll("\\\\n", "\\\n");
                counterFormat = counterFormat.replaceFirst("%@", String.valueOf(arg0.length()));
                counterFormat = counterFormat.replaceFirst("%@", String.valueOf(100));
                remarkCountText.setText(counterFormat);
                remarkCountText.invalidate();
                // A remark of only whitespace counts as 0, while any other remark counts its full
                // untrimmed length. For example, "  hi " gives 5, and "   " gives 0.
                if (remarkEdit.getText().toString().trim().length() > 0) {
                    characterCount = arg0.length();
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

        // The fields assigned here come from the "_ar" layout variants in right-to-left languages.
        // Every later write to them depends on this choice.
        if (appPrefs2.getString("language", "en").equalsIgnoreCase("ar") || appPrefs2.getString("language", "en").equalsIgnoreCase("fa")) {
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

        // This runs only after the CC views for the current language are bound.
        clearCcRecipients();

        recipientLayout.setVisibility(View.VISIBLE);
        recipientText.setText(appPrefs.getString("selectrecipient", context.getResources().getString(R.string.selectrecipient)));
        recipientText.setTextColor(context.getResources().getColor(R.color.text_hint));
        recipientText.setAlpha(1.0f);

        ccRecipientLayout.setVisibility(View.VISIBLE);
        ccRecipientText.setText(appPrefs.getString("cc", context.getResources().getString(R.string.cc)));
        ccRecipientText.setTextColor(context.getResources().getColor(R.color.text_hint));
        ccRecipientText.setAlpha(1.0f);

        // CC selection starts disabled and greyed. A disabled view ignores taps even with a
        // listener attached, and the edit modes enable it only when the remark has no existing CC.
        ccSelectLayout.setEnabled(false);
        ccSelectLayout.setAlpha(0.5f);
        ccSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filteredItemList.clear();
                // When no recipient was chosen in this dialog but an edited remark already has
                // one, this builds that recipient from the stored uid and name. It is then passed
                // to the CC picker under "lstToBeRemoved".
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
                // The list goes in as a Serializable, so every SelectableItem in it must serialize
                // as well. It holds at most the current recipient.
                subActivityIntent.putExtra("lstToBeRemoved", filteredItemList); // Pass filtered list
                // The context must be an Activity, because of this cast. Passing (0, 0) opens the
                // picker with no transition animation.
                context.startActivity(subActivityIntent);
                ((Activity) context).overridePendingTransition(0, 0);
            }
        });

        // The stored check type must be an integer string. An empty or non-numeric value throws
        // NumberFormatException here, before the dialog is shown. Numbers outside 1 to 5 fall back
        // to the default label.
        int checkType = Integer.parseInt(appPrefs2.getString("clockinchecktype", ""));

        String clockInTypeTextString;

        // Case 0 shares the default label.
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
        // formatTime returns at least two parts. The second part is appended after a space only
        // when it is non-empty.
        String[] splitClockInTime = localizedDateFormatter.formatTime(appPrefs2.getString("clockintime", ""), "HH:mm", false);
        if (!splitClockInTime[1].isEmpty()) {
            clockInTimeText.setText(splitClockInTime[0].trim() + " " + splitClockInTime[1]);
        } else {
            clockInTimeText.setText(splitClockInTime[0].trim());
        }

        clockInTypeText.setText(clockInTypeTextString);

        rootLayout.setVisibility(View.VISIBLE);
        centerButtonLayout.setVisibility(View.VISIBLE);

        // This is rebound on every open() because the field is static. The click handler is set
        // later in each mode branch.
        confirmButton = (Button) findViewById(R.id.btn_center);
        confirmButton.setText(detailText);
        confirmButton.setBackground((context.getResources().getDrawable(R.drawable.button_dialog_blue)));
        attachmentText.setText(appPrefs.getString("attachment", context.getResources().getString(R.string.attachment)));
        attachmentText.setTextColor(context.getResources().getColor(R.color.text_hint));
        attachmentLayout2.setAlpha(1.0f);
        attachmentImage.setVisibility(View.GONE);
        attachmentDeleteImage.setVisibility(View.GONE);

        attachmentLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // With single-line text input the keyboard shows Next and Done instead of Enter. The
        // watchers still remove any pasted line breaks.
        companyNameEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        companyNameEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        customerNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        customerNameEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        companyNameEdit.setHint(appPrefs.getString("companyname", context.getResources().getString(R.string.companyname)));
        customerNameEdit.setHint(appPrefs.getString("customername", context.getResources().getString(R.string.customername)));
        // The company name is capped at 100 and the customer name at 250. Each counter's maximum
        // must match its own filter.
        companyNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        companyCountText = (TextView) findViewById(R.id.tv_charactercount_companyname);
        companyCountFormat = "%@/%@";
        companyCountFormat = companyCountFormat.replaceAll("\\\\n", "\\\n");
        companyCountFormat = companyCountFormat.replaceFirst("%@", String.valueOf(companyNameEdit.getText().toString().length()));
        companyCountFormat = companyCountFormat.replaceFirst("%@", String.valueOf(100));
        companyCountText.setText(companyCountFormat);
        companyNameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                companyCountFormat = "%@/%@";
                companyCountFormat = companyCountFormat.replaceAll("\\\\n", "\\\n");
                companyCountFormat = companyCountFormat.replaceFirst("%@", String.valueOf(arg0.length()));
                companyCountFormat = companyCountFormat.replaceFirst("%@", String.valueOf(100));
                companyCountText.setText(companyCountFormat);
                companyCountText.invalidate();
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Strip line breaks
                for (int i = arg0.length(); i > 0; i--) {
                    if (arg0.subSequence(i - 1, i).toString().equals("\n")) {
                        arg0.replace(i - 1, i, "");
                    }
                }
            }
        });

        // The 250 here must match the 250 written into the customer counter.
        customerNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(250)});
        customerCountText = (TextView) findViewById(R.id.tv_charactercount_customername);
        customerCountFormat = "%@/%@";
        customerCountFormat = customerCountFormat.replaceAll("\\\\n", "\\\n");
        customerCountFormat = customerCountFormat.replaceFirst("%@", String.valueOf(customerNameEdit.getText().toString().length()));
        customerCountFormat = customerCountFormat.replaceFirst("%@", String.valueOf(250));
        customerCountText.setText(customerCountFormat);
        customerNameEdit.addTextChangedListener(new TextWatcher() {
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

        // Mode 1 edits a saved remark. The title reads "add" only when the saved remark, company
        // name and customer name are all empty.
        if (mode == 1) {
            if (appPrefs2.getString("editclockingremark", "").equalsIgnoreCase("")
                    && appPrefs2.getString("editclockingremarkcompanyname", "").equalsIgnoreCase("")
                    && appPrefs2.getString("editclockingremarkcustomername", "").equalsIgnoreCase("")) {
                // Set Title
                titleText.setText(appPrefs.getString("addclockingremark", context.getResources().getString(R.string.addclockingremark)));
            } else {
                // Set Title
                titleText.setText(appPrefs.getString("editclockingremark", context.getResources().getString(R.string.editclockingremark)));
            }
            clockInTimeText.setText(appPrefs2.getString("editclockintime", ""));
            clockInTypeText.setText(appPrefs2.getString("editclockinchecktype", ""));

            remarkEdit.setText(appPrefs2.getString("editclockingremark", ""));
            companyNameEdit.setText(appPrefs2.getString("editclockingremarkcompanyname", ""));
            customerNameEdit.setText(appPrefs2.getString("editclockingremarkcustomername", ""));
            // A remark without a saved recipient can still pick one. With a saved recipient, the
            // row is greyed and locked.
            if (appPrefs2.getString("editrecipient", "").equalsIgnoreCase("")) {
                recipientLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This acts as a one-shot guard. open() writes the flag as false, so
                        // contains() is true from then on. The first tap sets it true and later
                        // taps do nothing until something writes false again, so the picker cannot
                        // be opened twice from repeated taps.
                        if (appPrefs2.contains("isclickedselectuser") && !appPrefs2.getBoolean("isclickedselectuser", false)) {
                            appPrefs2.edit().putBoolean("isclickedselectuser", true).apply();
                            filteredItemList.clear();
                            if (itemList != null) {
                                // This copies rather than aliases itemList, so adding the current
                                // recipient below never changes itemList itself. When itemList is
                                // null, the list just cleared is reused.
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
                                postData.put("Username", appPrefs2.getString("username", ""));
                                postData.put("MD5Password", appPrefs2.getString("password", ""));
                                postData.put("ReceiverUid", appPrefs2.getString("receiveruid", ""));
                                postData.put("CC", appPrefs2.getString("selectedCCRecipientUid", ""));
                                // Message, company and customer name are trimmed and then
                                // URL-encoded in UTF-8, for example "a b&c" becomes "a+b%26c". The
                                // ClockingRecord below gets the raw untrimmed text instead.
                                postData.put("Message", URLEncoder.encode(remarkEdit.getText().toString().trim(), "UTF-8"));
                                // This mode sends the id of the record being edited. Mode 2 and
                                // the default branch send mobileclockinoutid instead.
                                postData.put("MobileCheckInOutId", appPrefs2.getString("editclockinoutid", ""));
                                postData.put("CompanyName", URLEncoder.encode(companyNameEdit.getText().toString().trim(), "UTF-8"));
                                postData.put("CustomerName", URLEncoder.encode(customerNameEdit.getText().toString().trim(), "UTF-8"));

                                titleText.setVisibility(View.GONE);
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
                        // The button is disabled after every tap, so a second tap cannot send
                        // again. This also happens when building the payload failed and the
                        // callback was never called.
                        confirmButton.setEnabled(false);
                        confirmButton.setAlpha(0.5f);
                    }

                });
            } else {
                // The saved recipient is shown greyed, and its row ignores taps.
                recipientText.setText(appPrefs2.getString("editrecipient", ""));
                recipientText.setTextColor(context.getResources().getColor(R.color.text_grey));
                recipientText.setAlpha(0.5f);
                recipientLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Can't edit
                    }
                });

                // If the remark already has CC recipients, they are shown and the CC picker stays
                // disabled. Otherwise the picker is enabled. ccEdited is static, so this choice is
                // shared by every instance until the next open().
                if (appPrefs2.getString("editCCRecipientUid", "").equals("")) {
                    ccEdited = false;
                    ccSelectLayout.setEnabled(true);
                    ccSelectLayout.setAlpha(1.0f);
                } else {
                    ccEdited = true;
                    // The names are stored comma-separated, for example "A,B" becomes two entries.
                    // An empty stored value still yields one empty entry.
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
                                postData.put("ReceiverUid", appPrefs2.getString("editrecipientuid", ""));
                                // The CC sent follows the branch chosen when the dialog opened. It
                                // is the existing CC uids if the remark had them, otherwise
                                // whatever the picker stored.
                                if (ccEdited) {
                                    postData.put("CC", appPrefs2.getString("editCCRecipientUid", ""));
                                } else {
                                    postData.put("CC", appPrefs2.getString("selectedCCRecipientUid", ""));
                                }

                                postData.put("Message", URLEncoder.encode(remarkEdit.getText().toString().trim(), "UTF-8"));
                                postData.put("MobileCheckInOutId", appPrefs2.getString("editclockinoutid", ""));
                                postData.put("CompanyName", URLEncoder.encode(companyNameEdit.getText().toString().trim(), "UTF-8"));
                                postData.put("CustomerName", URLEncoder.encode(customerNameEdit.getText().toString().trim(), "UTF-8"));
                                titleText.setVisibility(View.GONE);
                                ClockingRecord clockingRecord = new ClockingRecord(
                                        recipientText.getText().toString(),
                                        appPrefs2.getString("editCCRecipientUid",""),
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

                // A saved attachment is shown by its file name, greyed, with the image icon
                // visible.
                if (!appPrefs2.getString("editclockingremarkattachmentfilename", "").equalsIgnoreCase("")) {
                    attachmentText.setText(appPrefs2.getString("editclockingremarkattachmentfilename", ""));
                    attachmentText.setTextColor(context.getResources().getColor(R.color.text_grey));
                    attachmentLayout2.setAlpha(0.5f);
                    attachmentImage.setImageDrawable(context.getResources().getDrawable(R.drawable.memo_image));
                    attachmentImage.setVisibility(View.VISIBLE);
                }
            }
        } else if (mode == 2) {
            if (appPrefs2.getString("clockingremark", "").equalsIgnoreCase("")) {
                // Set Title
                titleText.setText(appPrefs.getString("addclockingremark", context.getResources().getString(R.string.addclockingremark)));
            } else {
                // Set Title
                titleText.setText(appPrefs.getString("editclockingremark", context.getResources().getString(R.string.editclockingremark)));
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

            // Setting the text fires the watchers, so the counters and characterCount reflect the
            // prefilled values.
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
                            // In this mode the CC sent is always the picker's selection, whatever
                            // ccEdited was set to above.
                            postData.put("CC", appPrefs2.getString("selectedCCRecipientUid", ""));
                            postData.put("Message", URLEncoder.encode(remarkEdit.getText().toString().trim(), "UTF-8"));
                            postData.put("MobileCheckInOutId", appPrefs2.getString("mobileclockinoutid", ""));
                            postData.put("CompanyName", URLEncoder.encode(companyNameEdit.getText().toString().trim(), "UTF-8"));
                            postData.put("CustomerName", URLEncoder.encode(customerNameEdit.getText().toString().trim(), "UTF-8"));
                            titleText.setVisibility(View.GONE);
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
                    confirmButton.setEnabled(false);
                    confirmButton.setAlpha(0.5f);
                }
            });
        } else {
            // Set Title
            titleText.setText(appPrefs.getString("addclockingremark", context.getResources().getString(R.string.addclockingremark)));
            // Clearing the fields fires the watchers, so every counter shows 0 of its maximum and
            // characterCount becomes 0.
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

                            titleText.setVisibility(View.GONE);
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

        // dismiss() also fires the dismiss listener set below, which calls onClosed, so tapping
        // cancel delivers onClosed to the callback twice. Any callback must tolerate repeated
        // onClosed calls.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                self.dismiss();
                callback.onClosed();
            }
        });

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                callback.onClosed(); // Call this method when the dialog is closed
            }
        });

        // This runs after the mode branches have set the text, so the button state matches the
        // prefilled remark.
        updateConfirmButton();
        // Outside taps do not close the dialog. Back still cancels, and cancelling dismisses the
        // dialog, which calls onClosed.
        setCanceledOnTouchOutside(false);
        show();
        // The window exists only after show(). Clearing its background leaves only the layout's
        // own drawing visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                self.dismiss();
            }
        });
    }

}
