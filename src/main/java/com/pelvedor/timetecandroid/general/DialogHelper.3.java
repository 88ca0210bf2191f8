package com.pelvedor.timetecandroid.general;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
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
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.object.PopupMenuHelper;
import app.adapter.DropdownHeaderAdapter;
import java.util.LinkedHashMap;

public class DialogHelper extends Dialog {
    private static TextWatcher firstWatcher;
    private static TextWatcher secondWatcher;
    private static TextWatcher thirdWatcher;
    private static TextWatcher fourthWatcher;
    private static TextWatcher fifthWatcher;
    private static TextWatcher sixthWatcher;
    public static Button negativeButton2;
    public static TextView importantNoteView;
    public static int reasonLength;
    private static boolean useFullWeight = false;
    private TextView workingLocationText;
    private LinearLayout workingLocationLayout;
    private LinearLayout layoutC;
    private LinearLayout cancelLayout;
    private ImageView arrowImage;
    public EditText reasonEdit;
    private LinearLayout selectionGroup;
    public EditText companyNameEdit;
    public EditText customerNameEdit;
    private LinearLayout confirmLayout;
    private EditText nameInput;
    private EditText etPin2;
    private EditText etPin3;
    private EditText etPin4;
    private TextView titleText;
    private EditText etPin5;
    private TextView messageText;
    private EditText etPin6;
    public Button confirmButton;
    private PopupMenuHelper popupHelper;
    private ListPopupWindow listPopup;
    private DropdownHeaderAdapter adapter;
    private SharedPreferences appPrefs;
    private TextView reasonCountText;
    private SharedPreferences appPrefs2;
    private TextView clockingLocationText;
    private String defaultText;
    private TextView currentLocationTitle;
    private TextView alertMessageText;
    private RemarkEventHandler actionListener;
    private RemarkStateHandler callbackRemark;
    CountDownTimer countDownTimerView;
    private RemarkActionHandler actionHandler;
    private PausableTimer autoDismissTimer;
    private RemarkResultHandler onInputCallback;
    private LinkedHashMap<String, Integer> selectedIndexMap;
    private String counterFormat;
    private LinearLayout ccListLayout;
    private LinearLayout arrowLayout;
    private LinearLayout rootLayout;
    private LinearLayout centerButtonLayout;
    private String companyCountFormat;
    private TextView companyCountText;
    private String customerCountFormat;
    private TextView customerCountText;
    private DialogHelper self = this;
    private final Context context;

    public interface ClockingListener {
        void onClockRequest(String workingLocation, String reason, String companyName, String customerName);

        void onLocationTap();
    }

    /**
     * Sizes the list area. With toggle set and more than three items, it flips between 100dp
     * collapsed (down arrow) and wrap-content expanded (up arrow). With toggle set and three or
     * fewer items, nothing changes. Without toggle, more than three items collapse to 100dp with
     * the arrow shown. Three or fewer wrap their content with the arrow hidden, at weight 1 when
     * useFullWeight is set and 0.9 otherwise. All branches use 1dp side margins and 3dp top and
     * bottom margins.
     */
    public void updateExpandState(int itemCount, boolean toggle) {
        if (toggle) {
            if (itemCount > 3) {
                // Down arrow shown: expand the list and switch to the up arrow
                boolean isDownArrow;
                // The arrow image itself records whether the list is expanded. On API 21+ the
                // drawables are matched by equal constant state; on older APIs by the same
                // constant-state instance.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    isDownArrow = arrowImage.getDrawable().getConstantState().equals(
                            arrowImage.getContext()
                                    .getDrawable(R.drawable.icn_arrow_down)
                                    .getConstantState());
                } else {
                    isDownArrow = arrowImage.getDrawable().getConstantState() ==
                            context.getResources().getDrawable(R.drawable.icn_arrow_down)
                                    .getConstantState();
                }

                if (isDownArrow) {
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
     * Keeps the map itself, not a copy. Only its keys are read, in insertion order, when
     * showRemarkRequest builds the location popup, so this must be called before that.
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

        // Focus goes back to the first field, after every field has dropped it.
        nameInput.requestFocus();

        nameInput.addTextChangedListener(firstWatcher);
        etPin2.addTextChangedListener(secondWatcher);
        etPin3.addTextChangedListener(thirdWatcher);
        etPin4.addTextChangedListener(fourthWatcher);
        etPin5.addTextChangedListener(fifthWatcher);
        etPin6.addTextChangedListener(sixthWatcher);
    }

    /**
     * Shows the out-of-area remark form with a reason, an optional working location, and company
     * and customer names. It submits through listener.onClockRequest and closes itself after a
     * minute without input.
     */
    public void showRemarkRequest(ClockingListener listener) {
        resetViews();

        showSection(1);

        // One-second idle timer. Every edit cancels it and starts it again, so the minute-long
        // auto-close resumes only one second after the last keystroke. It is first started by the
        // text resets further down, before autoDismissTimer is assigned. onFinish runs a second
        // later, by which time that field is set.
        countDownTimerView = new CountDownTimer(1000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                autoDismissTimer.resume();
            }
        };

        layoutC.setVisibility(View.VISIBLE);
        titleText.setText(appPrefs.getString("ooac", context.getResources().getString(R.string.ooac)));
        alertMessageText = findViewById(R.id.tv_msgalert);
        alertMessageText.setText(appPrefs.getString("msg_ooacrequest", context.getResources().getString(R.string.msg_ooacrequest)));

        reasonEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Walks backwards so that deleting a newline never shifts a character still to be
                // checked. A typed or pasted "a\nb\n" ends up as "ab", so the reason always stays
                // on one line.
                for (int i = s.length(); i > 0; i--) {
                    if (s.subSequence(i - 1, i).toString().equals("\n"))
                        s.replace(i - 1, i, "");
                }
            }
        });
        reasonEdit.setHint(appPrefs.getString("writeyourreason", context.getResources().getString(R.string.writeyourreason)));
        // Reason capped at 100 characters, the same figure shown in its counter.
        reasonEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});


        currentLocationTitle = findViewById(R.id.tv_currentlocation_title);
        currentLocationTitle.setText(appPrefs.getString("currentlocation", context.getResources().getString(R.string.currentlocation)));

        workingLocationLayout = (LinearLayout) findViewById(R.id.ll_working_location);
        workingLocationText = (TextView) findViewById(R.id.tv_working_location);

        // The location row is hidden when all working locations are off or when no locations were
        // supplied.
        if (!appPrefs2.getBoolean("isAllWorkingLocationOff", false)) {
            if (selectedIndexMap != null && selectedIndexMap.size() > 0) {
                // The popup position indexes straight into this array. The list order therefore
                // matches the map's insertion order.
                String[] keys = selectedIndexMap.keySet().toArray(new String[0]);

                String placeholderText = appPrefs.getString("workinglocation", context.getResources().getString(R.string.workinglocation));
                workingLocationText.setText(placeholderText);
                // The light grey marks the placeholder. A chosen location is drawn in the darker
                // grey.
                workingLocationText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                workingLocationLayout.setVisibility(View.VISIBLE);

                popupHelper = new PopupMenuHelper(context, workingLocationLayout);
                listPopup = popupHelper.createPopup();

                adapter = new DropdownHeaderAdapter(context, keys);
                popupHelper.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                listPopup.setOnItemClickListener((parent, view, position, id) -> {
                    adapter.setSelected(keys[position]);
                    workingLocationText.setText(keys[position]);
                    workingLocationText.setTextColor(context.getResources().getColor(R.color.text_grey));
                    // Picking a location checks submit again, because the reason watcher only runs
                    // when the text changes. A reason typed before the choice would otherwise
                    // leave submit disabled.
                    if (!reasonEdit.getText().toString().isEmpty()) {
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
        clockingLocationText.setText(appPrefs2.getString("clockinlocation", ""));
        // Tapping the clocking location hands control to the listener and hides the keyboard so it
        // does not cover what follows.
        clockingLocationText.setOnClickListener(view -> {
            listener.onLocationTap();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(layoutC.getWindowToken(), 0);
        });

        reasonCountText = (TextView) findViewById(R.id.tv_reasoncharactercount);
        appPrefs.getString("characters", context.getResources().getString(R.string.characters));
        // Fills "%@/%@" with the current length and then the limit; 12 characters give "12/100".
        // The limit here must match the LengthFilter on the same field.
        counterFormat = "%@/%@";
        counterFormat = counterFormat.replaceAll("\\\\n", "\\\n");
        counterFormat = counterFormat.replaceFirst("%@", String.valueOf(reasonEdit.getText().toString().length()));
        counterFormat = counterFormat.replaceFirst("%@", String.valueOf(100));
        reasonCountText.setText(counterFormat);

        // For Arabic and Persian the counter sits on the left, mirroring the right-aligned text
        // fields below.
        if (appPrefs2.getString("language", "en").equalsIgnoreCase("ar") || appPrefs2.getString("language", "en").equalsIgnoreCase("fa")) {
            reasonCountText.setGravity(Gravity.LEFT);
        } else {
            reasonCountText.setGravity(Gravity.RIGHT);
        }

        reasonEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                counterFormat = "%@/%@";
                counterFormat = counterFormat.replaceAll("\\\\n", "\\\n");
                counterFormat = counterFormat.replaceFirst("%@", String.valueOf(s.length()));
                counterFormat = counterFormat.replaceFirst("%@", String.valueOf(100));
                reasonCountText.setText(counterFormat);
                reasonCountText.invalidate();

                // Trimmed so a reason of only spaces keeps submit disabled. reasonLength still
                // stores the untrimmed length, or 0 whenever submit is disabled.
                String input_reason = reasonEdit.getText().toString().trim();

                if (!appPrefs2.getBoolean("isAllWorkingLocationOff", false)) {
                    // While working locations are in use, submit needs both a non-blank reason and
                    // a chosen location. When they are all off, the reason alone is enough.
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

                // Any edit pauses the auto-close timer. afterTextChanged restarts the one-second
                // idle timer, whose finish resumes it.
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
                    countDownTimerView.start();
                }
            }
        });

        importantNoteView = findViewById(R.id.tv_important_ooa);
        importantNoteView.setText(appPrefs.getString("clockingremark_important", context.getResources().getString(R.string.clockingremark_important)));

        companyNameEdit = findViewById(R.id.et_company_name_ooa);
        customerNameEdit = findViewById(R.id.et_customer_name_ooa);
        companyNameEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // The raw input type changes only the keyboard, so it shows Next here and Done on the
        // customer field. Any newline that still gets in is removed by the field's watcher.
        companyNameEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        customerNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        customerNameEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);

        companyNameEdit.setHint(appPrefs.getString("companyname", context.getResources().getString(R.string.companyname)));
        customerNameEdit.setHint(appPrefs.getString("customername", context.getResources().getString(R.string.customername)));

        // Company name is capped at 100 characters and customer name at 250. Each counter below
        // repeats its own limit.
        companyNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

        companyCountText = (TextView) findViewById(R.id.tv_charactercount_companyname_ooa);
        companyCountFormat = "%@/%@";
        companyCountFormat = companyCountFormat.replaceAll("\\\\n", "\\\n");
        companyCountFormat = companyCountFormat.replaceFirst("%@", String.valueOf(companyNameEdit.getText().toString().length()));
        companyCountFormat = companyCountFormat.replaceFirst("%@", String.valueOf(100));
        companyCountText.setText(companyCountFormat);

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
                for (int i = s.length(); i > 0; i--) {
                    if (s.subSequence(i - 1, i).toString().equals("\n"))
                        s.replace(i - 1, i, "");
                }


                if (countDownTimerView != null) {
                    countDownTimerView.start();
                }
            }
        });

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

        // Submit starts disabled at half opacity until the rules in the reason watcher are met.
        negativeButton2 = (Button) findViewById(R.id.btn_center);
        negativeButton2.setText(appPrefs.getString("submit", context.getResources().getString(R.string.submit)));
        negativeButton2.setBackground(context.getResources().getDrawable(R.drawable.button_dialog_blue));
        negativeButton2.setEnabled(false);
        negativeButton2.setAlpha((float) 0.5);

        // Must come after negativeButton2 is looked up. Clearing the reason fires its watcher,
        // which enables or disables that button.
        reasonEdit.setText("");
        companyNameEdit.setText("");
        customerNameEdit.setText("");

        negativeButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(layoutC.getWindowToken(), 0);

                // Disabled on tap so one tap sends one request. It is enabled again only by a
                // later text change or location choice.
                negativeButton2.setEnabled(false);
                negativeButton2.setAlpha((float) 0.5);

                boolean isAllWorkingLocationOff = appPrefs2.getBoolean("isAllWorkingLocationOff", false);
                // The working location is null when all working locations are switched off.
                // Otherwise it is whatever the adapter has selected.
                listener.onClockRequest(
                        isAllWorkingLocationOff ? null : adapter.getSelected(),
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
                cancelLayout.performClick();
            }
        };

        closeTimer.start();
        autoDismissTimer = closeTimer;

        // Stops both timers so neither fires after the dialog is gone. It sends "finish_activity"
        // only while SubContentActivity.resumed is true.
        self.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (autoDismissTimer != null) {
                    autoDismissTimer.cancelTicks();
                }
                if (countDownTimerView != null) {
                    countDownTimerView.cancel();
                }
                if (SubContentActivity.resumed)
                    context.sendBroadcast(new Intent("finish_activity"));
                self.dismiss();
            }
        });

        // Outside touches do not close the dialog. Together with setCancelable(false) below, the
        // back key does not either, so it closes only through cancel, the timer or dismiss.
        setCanceledOnTouchOutside(false);

        self.show();

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                self.dismiss();
            }
        });

        // A transparent window background, so only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        self.setCancelable(false);
    }

}
