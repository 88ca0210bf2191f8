package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import app.adapter.DropdownStringAdapter;
import app.adapter.RtlStringAdapter;
import app.adapter.UserCheckAdapter;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.GuideViewPager;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;

public class ClockingMonitorFragment extends Fragment implements UserCheckAdapter.OnCheckListener {

    private Context context;

    private Button nextStepTwo;
    private LocalizedDateFormatter appSettings;
    private SharedPreferences loginPrefs;
    private GuideViewPager vpGuide;
    private String next, back;
    private String titleText, subtitleText;
    private CheckBox allClockingCheckbox;
    public CheckBox checkBoxArm;
    private TextView tvCharacterCountArmView;
    private String selectedPeriod;
    private TextView checkAtText, checkToText, allClockFromView, allClockToView, sendFromView, tillView;
    private CheckBox checkToCheck,autoReceiverCheck;
    private LinearLayout checkAtLayout, checkToLayout, checkToCheckRow, allClockingLayout, earlyOutLayout, llArrivalNotify,llEndTime;
    private boolean isRtl = false;
    private Boolean checkAtBool,checkToBool,checkFromBool,checkTillBool;
    private static boolean dateSelected;
    private LinearLayout llDateSelection, llTill, llStartTime;
    private String countTemplate;
    private int maxLength;
    private int length;
    private String checkAtTitle;
    private String customMessageHint;
    private String displaySendFrom;
    private String displayTill;
    private String dialogMessage;
    private String enableMonitorAllUserTitle, msgNotifyOwnUser;
    private String endTimeLabel;
    private String defaultFirstTime,defaultEndTime;
    private String repeatEvery;
    private GuidePagerAdapter adapter;
    private EditText etMessageMonitor;
    private String[] items2;
    private Spinner spinnerMin;
    private LinearLayout llStepOne, llStepTwo, llStepThree;
    private FrameLayout debugMarkView;

    /**
     * Wires up the second step of the guide: titles, the check-at and check-to pickers, the minute
     * spinner, the self-notify and message options, the all-clocking time range and the back/next
     * buttons. Every option starts unchecked, dimmed to 0.5 alpha and with its dependent controls
     * disabled.
     */
    private void initStepTwo(View view) {

        llStepTwo = (LinearLayout) view.findViewById(R.id.ll_step_two);
        debugMarkView = (FrameLayout) view.findViewById(R.id.v_debug);

        // Static, so this resets the flag for every instance of the fragment, not just this one.
        dateSelected = false;
        appSettings = new LocalizedDateFormatter(context);

        TextView checkAtTitleView = view.findViewById(R.id.tv_checkat_title);
        checkAtTitleView.setText(checkAtTitle);

        TextView repeatEveryView = view.findViewById(R.id.tv_repeatevery);
        repeatEveryView.setText(repeatEvery);

        TextView dialogMessageView = view.findViewById(R.id.tv_minsuntil);
        dialogMessageView.setText(dialogMessage);

        TextView messageNotifyOwnUser = view.findViewById(R.id.tv_notifyownuser_title);
        messageNotifyOwnUser.setText(msgNotifyOwnUser);

        TextView messageUserTitleView = view.findViewById(R.id.tv_messageuser_title);
        messageUserTitleView.setText(endTimeLabel);

        TextView tvEnableMonitorAllUserTitle = view.findViewById(R.id.tv_enablemonitoralluser);
        tvEnableMonitorAllUserTitle.setText(enableMonitorAllUserTitle);

        final TextView tvCheckStartTime = view.findViewById(R.id.tv_timerange);
        tvCheckStartTime.setText(selectedPeriod);

        checkAtText = (TextView) view.findViewById(R.id.tv_checkat);
        checkToText = (TextView) view.findViewById(R.id.tv_checkto);
        checkAtLayout = (LinearLayout) view.findViewById(R.id.ll_checkat);
        checkToLayout = (LinearLayout) view.findViewById(R.id.ll_checkto);
        checkToCheckRow = (LinearLayout) view.findViewById(R.id.ll_checktorow);

        //select to check at interval service
        checkAtLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes any soft keyboard opened by the message field before the time picker
                // opens.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // Exactly one of the four flags is true when a picker opens; here the check-at
                // field is the target.
                checkAtBool = true;
                checkToBool = false;
                checkFromBool = false;
                checkTillBool = false;
                showCheckTimePicker();
            }
        });

        checkToCheck = (CheckBox) view.findViewById(R.id.cb_checkto);
        checkToLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                checkAtBool = false;
                checkToBool = true;
                checkFromBool = false;
                checkTillBool = false;
                showCheckTimePicker();
            }
        });

        spinnerMin = (Spinner) view.findViewById(R.id.spin_minute);

        items2 = new String[12];
        // Builds the minute choices 5, 10, ..., 60. The bound 61 keeps 60 in, and 60 / 5 gives
        // exactly the 12 slots of items2. Changing the step or the bound means resizing the array,
        // or it is left with null entries or overflows.
        for (int i = 0, j = 0; i < 61; i++) {
            if (i % 5 == 0 && i != 0) {
                items2[j++] = String.valueOf(i);
            }
        }

        // Both branches fill the spinner with the same items; only the adapter class differs by
        // direction.
        if (isRtl){
            ArrayAdapter<String> adapter = new RtlStringAdapter(context, items2);
            spinnerMin.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            ArrayAdapter<String> adapter = new DropdownStringAdapter(context, items2);
            spinnerMin.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }


        // The spinner and check-to row start disabled to match the unchecked check-to box. The
        // box's listener keeps all three in step afterwards.
        spinnerMin.setEnabled(false);
        checkToLayout.setEnabled(false);
        checkToCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkToCheckRow.setAlpha(1.f);
                    spinnerMin.setEnabled(true);
                    checkToLayout.setEnabled(true);
                } else {
                    checkToCheckRow.setAlpha(0.5f);
                    spinnerMin.setEnabled(false);
                    checkToLayout.setEnabled(false);
                }
                updateSubmitButton();
            }
        });

        checkToCheckRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row only flips the checkbox, so the alpha and enable changes all go
                // through the checkbox listener.
                if (checkToCheck.isChecked()) {
                    checkToCheck.setChecked(false);
                } else {
                    checkToCheck.setChecked(true);
                }
            }
        });

        // notify to your self
        autoReceiverCheck = (CheckBox) view.findViewById(R.id.cb_notifyownuser);
        llArrivalNotify = (LinearLayout) view.findViewById(R.id.ll_userarrivalnotify);

        llArrivalNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the checkbox; its listener updates the alpha and the submit button.
                if (autoReceiverCheck.isChecked()) {
                    autoReceiverCheck.setChecked(false);
                } else {
                    autoReceiverCheck.setChecked(true);
                }
            }
        });
        autoReceiverCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    llArrivalNotify.setAlpha(1.f);
                } else {
                    llArrivalNotify.setAlpha(0.5f);
                }
                updateSubmitButton();
            }
        });

        llDateSelection = (LinearLayout) view.findViewById(R.id.ll_dateselection);

        LinearLayout llSendFrom = (LinearLayout) view.findViewById(R.id.ll_sendfrom);
        llTill = (LinearLayout) view.findViewById(R.id.ll_till);
        checkBoxArm = (CheckBox) view.findViewById(R.id.cb_messageuser);
        sendFromView = (TextView) view.findViewById(R.id.tv_sendfrom);
        sendFromView.setText(displaySendFrom);
        tillView = (TextView) view.findViewById(R.id.tv_till);
        tillView.setText(displayTill);
        etMessageMonitor = (EditText) view.findViewById(R.id.et_message);
        etMessageMonitor.setHint(customMessageHint);

        // Text alignment follows the layout direction chosen by isRtl.
        if (isRtl){
            etMessageMonitor.setGravity(Gravity.RIGHT);
        } else {
            etMessageMonitor.setGravity(Gravity.LEFT);
        }

        //reset text
        etMessageMonitor.setText("");
        tvCharacterCountArmView = (TextView) view.findViewById(R.id.tv_charactercount_message);

        // The date range stays hidden until the message option is checked, and the till row starts
        // disabled and dimmed.
        llDateSelection.setVisibility(View.GONE);
        llTill.setEnabled(false);
        llTill.setAlpha(0.5f);


        earlyOutLayout = (LinearLayout) view.findViewById(R.id.ll_messageuser);
        earlyOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the checkbox; its listener shows or hides the date selection.
                if (checkBoxArm.isChecked()) {
                    checkBoxArm.setChecked(false);
                } else {
                    checkBoxArm.setChecked(true);
                }
            }
        });
        checkBoxArm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    earlyOutLayout.setAlpha(1.f);
                    // The send-from and till rows are visible only while the message option is
                    // checked.
                    llDateSelection.setVisibility(View.VISIBLE);
                } else {
                    earlyOutLayout.setAlpha(0.5f);
                    llDateSelection.setVisibility(View.GONE);
                }
                updateSubmitButton();
            }
        });


        llSendFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSendFromPicker();
            }
        });

        llTill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTillPicker();
            }
        });
        // Must equal the LengthFilter limit set on the message field, or the counter shows a
        // maximum the field does not enforce.
        maxLength = 100;
        countTemplate = "%@/%@";
        // The field was just cleared, so this is 0 and the counter starts as "0/100".
        int remark_characters = etMessageMonitor.getText().toString().length();
        countTemplate = countTemplate.replaceAll("\\\\n", "\\\n");
        // The first placeholder becomes the typed count and the second the maximum, e.g. 12
        // characters gives "12/100". replaceFirst takes a regex replacement, so this relies on
        // plain digits having no '$' or '\'.
        countTemplate = countTemplate.replaceFirst("%@", String.valueOf(remark_characters));
        countTemplate = countTemplate.replaceFirst("%@", String.valueOf(maxLength));
        tvCharacterCountArmView.setText(countTemplate);

        // strip line breaks from the message
        etMessageMonitor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Walks from the end so that deleting a character never shifts a position the loop
                // has yet to visit. Each replace changes the Editable, so the text watchers run
                // again, including the counter watcher below.
                for (int i = s.length(); i > 0; i--) {
                    if (s.subSequence(i - 1, i).toString().equals("\n"))
                        s.replace(i - 1, i, "");
                }
            }
        });

        etMessageMonitor.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The template is rebuilt on every change because the previous call already
                // replaced both placeholders.
                countTemplate = "%@/%@";
                countTemplate = countTemplate.replaceAll("\\\\n", "\\\n");
                countTemplate = countTemplate.replaceFirst("%@", String.valueOf(s.length()));

                countTemplate = countTemplate.replaceFirst("%@", String.valueOf(maxLength));

                // Set the remaining char number limits left
                tvCharacterCountArmView.setText(countTemplate);
                tvCharacterCountArmView.invalidate();

                // Whitespace-only text leaves length at 0, while any other text keeps the full
                // length including spaces.
                if (etMessageMonitor.getText().toString().trim().length() > 0) {
                    length = s.length();
                } else {
                    length = 0;
                }

                updateSubmitButton();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Filters are set after the reset to "", so they apply only to later input. Input goes
        // through the special-character filter first, then is cut at 100 characters.
        etMessageMonitor.setFilters(
                new InputFilter[]{
                        ClockingRemarkDialog.noSpecialCharsFilter,
                        new InputFilter.LengthFilter(100)
                }
        );

        allClockingLayout = (LinearLayout) view.findViewById(R.id.ll_enableallclocking);
        allClockingCheckbox = (CheckBox) view.findViewById(R.id.cb_enablemonitoralluser);

        allClockingCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    allClockingLayout.setAlpha(1.f);
                    // llStartTime and llEndTime are looked up further down in this method. This is
                    // fine only because no check change reaches this listener before those
                    // lookups.
                    llStartTime.setEnabled(true);
                    llEndTime.setEnabled(true);
                } else {
                    allClockingLayout.setAlpha(0.5f);
                    llStartTime.setEnabled(false);
                    llEndTime.setEnabled(false);
                }
                updateSubmitButton();
            }
        });

        allClockingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the checkbox; its listener enables or disables the start and end time
                // rows.
                if (allClockingCheckbox.isChecked()) {
                    allClockingCheckbox.setChecked(false);
                } else {
                    allClockingCheckbox.setChecked(true);
                }
            }
        });

        allClockFromView = (TextView) view.findViewById(R.id.tv_startime);
        allClockFromView.setText(defaultFirstTime);
        allClockToView = (TextView) view.findViewById(R.id.tv_endtime);
        allClockToView.setText(defaultEndTime);

        llStartTime = (LinearLayout) view.findViewById(R.id.ll_starttime);
        llEndTime = (LinearLayout) view.findViewById(R.id.ll_endtime);
        // Disabled to match the all-clocking box, which starts unchecked.
        llStartTime.setEnabled(false);
        llEndTime.setEnabled(false);

        llStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // Marks the start-time field as the picker target, with the other three flags
                // cleared.
                checkAtBool = false;
                checkToBool = false;
                checkFromBool = true;
                checkTillBool = false;

                showStartTimePicker();
            }
        });

        llEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // Marks the end-time field as the picker target, with the other three flags
                // cleared.
                checkAtBool = false;
                checkToBool = false;
                checkFromBool = false;
                checkTillBool = true;
                showEndTimePicker();
            }
        });

        Button backStepTwo = (Button) view.findViewById(R.id.btn_back_step_two);
        backStepTwo.setText(back);

        backStepTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 0 is step one. The pager page and the visible step layout are switched
                // together so they stay in sync.
                vpGuide.setCurrentItem(0);
                adapter.o();
                llStepTwo.setVisibility(View.GONE);
                llStepOne.setVisibility(View.VISIBLE);
            }
        });

        nextStepTwo = (Button) view.findViewById(R.id.btn_next_step_two);
        nextStepTwo.setText(next);

        nextStepTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 2 is step three. The layouts for step two and step three are swapped along
                // with the pager.
                vpGuide.setCurrentItem(2);
                adapter.o();
                llStepTwo.setVisibility(View.GONE);
                llStepThree.setVisibility(View.VISIBLE);
            }
        });

        // Sets the unchecked look directly, because the setChecked(false) calls below do not fire
        // the listeners when nothing changes.
        checkToCheckRow.setAlpha(0.5f);

        llArrivalNotify.setAlpha(0.5f);

        earlyOutLayout.setAlpha(0.5f);

        allClockingLayout.setAlpha(0.5f);

        // Each listener only fires when the state changes. If a box is already unchecked, nothing
        // fires, which is why the alphas above are set directly. These calls must stay after every
        // listener and view lookup. Otherwise a box that starts checked runs its listener before
        // llStartTime and llEndTime are assigned.
        checkToCheck.setChecked(false);
        autoReceiverCheck.setChecked(false);
        checkBoxArm.setChecked(false);
        allClockingCheckbox.setChecked(false);
    }

}
