package com.pelvedor.timetecandroid.fragment;

import android.content.SharedPreferences;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.UserCheckAdapter;
import androidx.fragment.app.Fragment;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.GuideViewPager;
import com.viewpagerindicator.CirclePageIndicator;

public class ClockingMonitorFragment extends Fragment implements UserCheckAdapter.OnCheckListener {

    private GuideViewPager guidePager;
    private CirclePageIndicator pageIndicator;

    private TextView allClockFromView;
    private CheckBox includeSubCheckBox, optionOneCheckBox, lateInCheck, extendedBreakCheck, earlyOutCheck, absentCheck;

    private String allDeviceIds, startTimeText;
    private String allUserIds, arrivalText;
    private String allOrgNames, areaIds;
    private String areaNames, earlyOut;
    private String absent, dialogTitle;
    private String groupLabel;
    private String back, next;

    private EditText descriptionEdit;
    private int charCount;
    private TextView charCountView;
    private String counterFormat;

    private GuidePagerAdapter pagerAdapter;
    private ClockingRemarkDialog confirmDialog;
    private LinearLayout stepTwoLayout, stepThreeLayout, checkRowFour;
    private SharedPreferences appPrefs;

    // Step four: description field with a live character counter, back and submit buttons.
    private void setupStepFourView(View headerView) {
        checkRowFour = (LinearLayout) headerView.findViewById(R.id.ll_step_four);
        descriptionEdit = (EditText) headerView.findViewById(R.id.et_clockingtype_title);
        descriptionEdit.setHint(allUserIds);
        charCountView = (TextView) headerView.findViewById(R.id.tv_charactercount_description);
        // The template has two %@ slots filled in order: the current length, then the limit. With
        // 37 characters the counter reads "37/100".
        counterFormat = "%@/%@".replaceAll("\\\\n", "\\\n");
        counterFormat = counterFormat.replaceFirst("%@", String.valueOf(descriptionEdit.getText().toString().length()));
        // This 100 has to match the LengthFilter limit set below, or the counter will disagree
        // with what the field accepts.
        counterFormat = counterFormat.replaceFirst("%@", String.valueOf(100));
        charCountView.setText(counterFormat);
        // Strips line breaks from the description.
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Walks from the end so that removing a character does not shift the positions
                // still to be checked. The replace call fires the watchers again, and that nested
                // pass finds no line breaks and stops.
                for (int i = s.length(); i > 0; i--) {
                    if (s.subSequence(i - 1, i).toString().equals("\n"))
                        s.replace(i - 1, i, "");
                }
            }
        });
        // The line-break strip fires this watcher again with the shorter text, so the counter ends
        // up counting text without line breaks.
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                counterFormat = "%@/%@".replaceAll("\\\\n", "\\\n");
                counterFormat = counterFormat.replaceFirst("%@", String.valueOf(s.length()));
                counterFormat = counterFormat.replaceFirst("%@", String.valueOf(100));
                charCountView.setText(counterFormat);
                charCountView.invalidate();
                // Whitespace-only text leaves charCount at 0, while the visible counter still
                // shows the raw length.
                if (descriptionEdit.getText().toString().trim().length() > 0)
                    charCount = s.length();
                else
                    charCount = 0;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        // The filters run in array order, so special characters are dropped before the
        // 100-character limit applies.
        descriptionEdit.setFilters(new InputFilter[]{ClockingRemarkDialog.NO_SPECIAL_CHARS_FILTER, new InputFilter.LengthFilter(100)});
        final Button backButton = (Button) headerView.findViewById(R.id.btn_back_step_four);
        backButton.setText(back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pager items are zero-based, so item 2 is step three. The pager item and the
                // visible step layout must be switched together.
                guidePager.setCurrentItem(2);
                pagerAdapter.notifyDataSetChanged();
                checkRowFour.setVisibility(View.GONE);
                stepThreeLayout.setVisibility(View.VISIBLE);
            }
        });
        final Button submitButton = (Button) headerView.findViewById(R.id.btn_submit);
        submitButton.setText(groupLabel);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled and dimmed at once so repeated taps cannot submit twice.
                // This method re-enables it only on the alert path below.
                submitButton.setEnabled(false);
                submitButton.setAlpha(0.5f);
                // Submitting needs at least one of these: a start time, a changed time, or a
                // checked option.
                if (hasStartTime() || isTimeChanged() || isAnyOptionChecked()) {
                    submitMonitoringSetting();
                } else {
                    // The message comes from the stored preference key first, with the bundled
                    // string resource as fallback.
                    String errorMsg = appPrefs.getString("msg_erroraddnewmonitoring", getResources().getString(R.string.msg_erroraddnewmonitoring));
                    confirmDialog.showAlert(dialogTitle, errorMsg, ClockingRemarkDialog.DEFAULT_ICON,
                            new ClockingRemarkDialog.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    confirmDialog.dismiss();
                                    submitButton.setEnabled(true);
                                    submitButton.setAlpha(1.0f);
                                }
                            });
                }

            }
        });
    }

    // Step three: option checkboxes with their row click handlers, back and next buttons.
    private void setupStepThreeView(View headerView) {
        stepThreeLayout = (LinearLayout) headerView.findViewById(R.id.ll_step_three);
        final LinearLayout includeSubLayout = (LinearLayout) headerView.findViewById(R.id.ll_selectall);
        final LinearLayout optionOneLayout = (LinearLayout) headerView.findViewById(R.id.ll_shorthour);
        final LinearLayout lateInLayout = (LinearLayout) headerView.findViewById(R.id.ll_latein);
        final LinearLayout extendedBreakLayout = (LinearLayout) headerView.findViewById(R.id.ll_extendedbreak);
        final LinearLayout earlyOutLayout = (LinearLayout) headerView.findViewById(R.id.ll_earlyout);
        final LinearLayout absentLayout = (LinearLayout) headerView.findViewById(R.id.ll_absent);

        ((TextView) headerView.findViewById(R.id.tv_selectall)).setText(allOrgNames);
        ((TextView) headerView.findViewById(R.id.tv_shorthour)).setText(arrivalText);
        ((TextView) headerView.findViewById(R.id.tv_latein)).setText(areaIds);
        ((TextView) headerView.findViewById(R.id.tv_extendedbreak)).setText(areaNames);
        ((TextView) headerView.findViewById(R.id.tv_earlyout)).setText(earlyOut);
        ((TextView) headerView.findViewById(R.id.tv_absent)).setText(absent);

        includeSubCheckBox = (CheckBox) headerView.findViewById(R.id.cb_selectall);
        optionOneCheckBox = (CheckBox) headerView.findViewById(R.id.cb_shorthour);
        lateInCheck = (CheckBox) headerView.findViewById(R.id.cb_latein);
        extendedBreakCheck = (CheckBox) headerView.findViewById(R.id.cb_extendedbreak);
        earlyOutCheck = (CheckBox) headerView.findViewById(R.id.cb_earlyout);
        absentCheck = (CheckBox) headerView.findViewById(R.id.cb_absent);

        // Tapping the row toggles the select-all box by hand. setChecked does not fire the
        // checkbox's click listener, so this handler repeats the cascade to all five options
        // itself.
        includeSubLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (includeSubCheckBox.isChecked()) {
                    includeSubCheckBox.setChecked(false);
                    optionOneCheckBox.setChecked(false);
                    lateInCheck.setChecked(false);
                    extendedBreakCheck.setChecked(false);
                    earlyOutCheck.setChecked(false);
                    absentCheck.setChecked(false);
                } else {
                    includeSubCheckBox.setChecked(true);
                    optionOneCheckBox.setChecked(true);
                    lateInCheck.setChecked(true);
                    extendedBreakCheck.setChecked(true);
                    earlyOutCheck.setChecked(true);
                    absentCheck.setChecked(true);
                }
            }
        });
        // Each option row toggles its own box, and unchecking it also clears select-all. Checking
        // all five one by one never re-checks select-all.
        optionOneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionOneCheckBox.isChecked()) {
                    optionOneCheckBox.setChecked(false);
                    if (includeSubCheckBox.isChecked())
                        includeSubCheckBox.setChecked(false);
                } else
                    optionOneCheckBox.setChecked(true);
            }
        });
        lateInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lateInCheck.isChecked()) {
                    lateInCheck.setChecked(false);
                    if (includeSubCheckBox.isChecked())
                        includeSubCheckBox.setChecked(false);
                } else
                    lateInCheck.setChecked(true);
            }
        });
        extendedBreakLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (extendedBreakCheck.isChecked()) {
                    extendedBreakCheck.setChecked(false);
                    if (includeSubCheckBox.isChecked())
                        includeSubCheckBox.setChecked(false);
                } else
                    extendedBreakCheck.setChecked(true);
            }
        });
        earlyOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (earlyOutCheck.isChecked()) {
                    earlyOutCheck.setChecked(false);
                    if (includeSubCheckBox.isChecked())
                        includeSubCheckBox.setChecked(false);
                } else
                    earlyOutCheck.setChecked(true);
            }
        });
        absentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (absentCheck.isChecked()) {
                    absentCheck.setChecked(false);
                    if (includeSubCheckBox.isChecked())
                        includeSubCheckBox.setChecked(false);
                } else
                    absentCheck.setChecked(true);
            }
        });

        // A click listener runs after the box has toggled, so isChecked already holds the new
        // state that is copied to every option.
        includeSubCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionOneCheckBox.setChecked(includeSubCheckBox.isChecked());
                lateInCheck.setChecked(includeSubCheckBox.isChecked());
                extendedBreakCheck.setChecked(includeSubCheckBox.isChecked());
                earlyOutCheck.setChecked(includeSubCheckBox.isChecked());
                absentCheck.setChecked(includeSubCheckBox.isChecked());
            }
        });
        // Select-all is checked only when every option is, so a direct tap here can only uncheck
        // this option. Select-all is cleared to match.
        optionOneCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (includeSubCheckBox.isChecked())
                    includeSubCheckBox.setChecked(false);
            }
        });
        lateInCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (includeSubCheckBox.isChecked())
                    includeSubCheckBox.setChecked(false);
            }
        });
        extendedBreakCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (includeSubCheckBox.isChecked())
                    includeSubCheckBox.setChecked(false);
            }
        });
        earlyOutCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (includeSubCheckBox.isChecked())
                    includeSubCheckBox.setChecked(false);
            }
        });
        absentCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (includeSubCheckBox.isChecked())
                    includeSubCheckBox.setChecked(false);
            }
        });
        final Button backStepButton = (Button) headerView.findViewById(R.id.btn_back_step_three);
        backStepButton.setText(back);
        backStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item 1 is step two.
                guidePager.setCurrentItem(1);
                pagerAdapter.notifyDataSetChanged();
                stepThreeLayout.setVisibility(View.GONE);
                stepTwoLayout.setVisibility(View.VISIBLE);
            }
        });

        final Button nextStepButton = (Button) headerView.findViewById(R.id.btn_next_step_three);
        nextStepButton.setText(next);
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item 3 is step four. Moving forward from step three needs no check, because the
                // options are only validated on submit.
                guidePager.setCurrentItem(3);
                pagerAdapter.notifyDataSetChanged();
                stepThreeLayout.setVisibility(View.GONE);
                checkRowFour.setVisibility(View.VISIBLE);
            }
        });
    }
}
