package com.pelvedor.timetecandroid.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.adapter.DropdownStringAdapter;
import app.adapter.RtlStringAdapter;
import app.adapter.UserCheckAdapter;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;

/**
 * Form fragment for clocking and tardiness monitoring settings. Its views are bound and wired in
 * initViews, and it receives check callbacks from UserCheckAdapter.
 */
public class ClockingMonitoringFragment extends Fragment implements UserCheckAdapter.OnCheckListener {

    private CheckBox checkAllDays;
    private CheckBox shortHourCheck;
    private CheckBox lateInCheck;
    private CheckBox extendedBreakCheck;
    private CheckBox earlyOutCheck;
    private CheckBox absentCheck;

    private LinearLayout selectAllLayout;
    private LinearLayout shortHourLayout;
    private LinearLayout lateInLayout;
    private LinearLayout extendedBreakLayout;
    private LinearLayout earlyOutLayout;
    private LinearLayout absentLayout;

    private LinearLayout selectedUsersLayout;
    private CheckBox allClockingCheck;
    private CheckBox allStaffCheck;
    private CheckBox checkAutoClockin;
    private CheckBox checkToCheck;
    private CheckBox messageUserCheck;

    private TextView fromDateText; //sendFrom
    private TextView dateText; //till
    private TextView endTimeText;
    private TextView startTimeText;

    private TextView selectedUsersTitleText; //selectedUsers
    private TextView notifyUserText; //notifyUser
    private TextView attnMonitoringTitle; //attnMonitoring
    private TextView usersInTimeTitle; //usersInTime
    private TextView checkAtTitle; //checkAtTitle
    private TextView repeatEveryText; //repeatEvery
    private TextView minsUntilText; //minsUntil
    private TextView checkAtText; //checkAt
    private TextView checkToText; //checkTo
    private TextView notifyOwnUserText; //msgNotifyOwnUser
    private TextView enableMonitorAllUserText;
    private TextView messageUserTitle; //messageUser
    private TextView tardinessMonitoringText; //tardinessMonitoring
    private TextView selectAllText; //selectAll
    private TextView shortHourText;
    private TextView descriptionCharCount;
    private TextView lateInText;
    private TextView extendedBreakText;
    private TextView earlyOutText;
    private TextView absentText;
    private TextView lastUpdatedOnText; //lastUpdatedOn
    private TextView summaryText; //createdOn

    private TextView createdDateTime;
    private TextView updatedDateTime;
    private TextView messageCharCount; //messageWordCount

    private Spinner intervalSpinner; //minute
    private ImageView expandArrow; //ivArrow
    private ImageView arrowIconOne; //ivArrowOne
    private ImageView arrowIcon; //ivTardinessArrow
    private Button btnEnableAll;
    private Button btnDisableAll;
    private Button actionButton;
    private Button secondaryButton;
    private EditText descriptionEdit; //etDescription
    private EditText customMessageEdit; //etMessage

    private LinearLayout tardinessSelectionLayout;
    private LinearLayout contentContainer; //content
    private LinearLayout orgToggleLayout;
    /**
     * Read during initViews to pick the spinner adapter and the message gravity. A later change
     * does not re-apply either one.
     */
    private boolean isRtl = false;
    private LinearLayout selectedUsersContainer; //containSelectedUsers
    private LinearLayout tardinessMonitoringLayout; //tardinessMonitoring
    private LinearLayout attnMonitoringLayout; // attn monitoring
    private LinearLayout attnMonitoringExpandLayout; // attn monitoring expanded
    private RelativeLayout contentLayout; //choseUsers
    private ScrollView contentScroll; //content
    /**
     * These are Boolean objects that stay null until one of the picker rows is tapped. After that,
     * exactly one of the four is true.
     */
    private Boolean checkAtSelected;
    private Boolean checkToSelected;
    private Boolean startTimeSelected;
    private Boolean endTimeSelected;

    private SharedPreferences prefs;

    private String disableButtonLabel;

    private boolean isEnableSelected = false;

    private boolean stateFlag = false;

    private Context context;

    private LinearLayout startTimeLayout;
    private LinearLayout endTimeLayout;
    private LinearLayout sendFromLayout;
    private LinearLayout endDateRow;


    private String enableButtonLabel;

    private String lateIn;
    private String earlyOut;
    private String absent;


    private String repeatEvery, descriptionLength, defaultTitle, defaultTag, enableMonitorAllUserLabel, msgNotifyOwnUserEdit;

    private String defaultStartTime, defaultEndTime, messageHint, defaultStartDate, extraLabelOne, extraLabelTwo, checkAtTitleLabel, attnMonitoring, listTitle, example, linkPrefixText, confirmLabel2, searchKeyword2;
    private String headerTitle, messageCounterText, createdOn, descriptionCounterText;

    private String[] minuteOptions;
    private FrameLayout debugLayout;
    private LocalizedDateFormatter dialogHelper;
    private ServerConnector apiClient;
    private int descriptionLength2, messageLength, messageMaxLength;
    private int counter = 0;
    private static boolean dateSelected;
    private LinearLayout headerLayout;
    private LinearLayout extraOptionsLayout;
    private LinearLayout messageUserEnableLayout;
    private LinearLayout checkAtLayout;
    private LinearLayout checkToLayout;
    private LinearLayout notifyUserLayout;
    private LinearLayout checkToRowLayout;
    private LinearLayout enableAllClockingLayout;

    /**
     * Binds all views, fills the labels and wires every listener. The fields context, prefs and
     * the label strings must already be set. prefs is dereferenced directly, and example must be
     * non-null for the span. A null label concatenated below shows as "null". Calling this again
     * on the same view adds a second pair of text watchers to each field.
     */
    private void initViews(View view) {
        debugLayout = view.findViewById(R.id.v_debug);
        // dateSelected is static, so this reset is shared by every instance of the fragment.
        dateSelected = false;
        dialogHelper = new LocalizedDateFormatter(context);

        contentContainer = view.findViewById(R.id.ll_content);

        orgToggleLayout = view.findViewById(R.id.ll_selectusertab_edit); // select user, select specific org
        selectedUsersLayout = view.findViewById(R.id.ll_selectedusers_edit); // layout of selected users
        attnMonitoringLayout = view.findViewById(R.id.ll_attnmonitoring_edit); // attendance monitoring
        attnMonitoringExpandLayout = view.findViewById(R.id.ll_attnmonitoringexpand_edit);
        tardinessMonitoringLayout = view.findViewById(R.id.ll_tardinessmonitoring_edit);
        tardinessSelectionLayout = view.findViewById(R.id.ll_tardiness_selection_edit);
        selectAllLayout = view.findViewById(R.id.ll_tardinessselectall_edit);
        shortHourLayout = view.findViewById(R.id.ll_tardinessshorthour_edit);
        lateInLayout = view.findViewById(R.id.ll_tardinesslatein_edit);
        extendedBreakLayout = view.findViewById(R.id.ll_tardinessextendedbreak_edit);
        earlyOutLayout = view.findViewById(R.id.ll_tardinessearlyout_edit);
        absentLayout = view.findViewById(R.id.ll_tardinessabsent_edit);

        checkAtLayout = view.findViewById(R.id.ll_checkat_edit);
        checkToLayout = view.findViewById(R.id.ll_checkto_edit);
        startTimeLayout = view.findViewById(R.id.ll_starttime_edit);
        endTimeLayout = view.findViewById(R.id.ll_endtime_edit);
        sendFromLayout = view.findViewById(R.id.ll_sendfrom_edit);
        endDateRow = view.findViewById(R.id.ll_till_edit);
        headerLayout = view.findViewById(R.id.ll_notifyownuser_edit);
        extraOptionsLayout = view.findViewById(R.id.ll_messageuser_edit);
        messageUserEnableLayout = view.findViewById(R.id.ll_messageuserenable_edit);
        notifyUserLayout = view.findViewById(R.id.ll_notifyuser);
        checkToRowLayout = view.findViewById(R.id.ll_checktorow);
        enableAllClockingLayout = view.findViewById(R.id.ll_enableallclocking);
        contentLayout = view.findViewById(R.id.v_selectUser);

        contentScroll = view.findViewById(R.id.sv_content);

        actionButton = (Button) view.findViewById(R.id.btn_user_select);
        actionButton.setText(confirmLabel2);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshSelectionPanel();
            }
        });
        selectedUsersTitleText = (TextView) view.findViewById(R.id.tv_selecteduserstitle_edit);
        notifyUserText = (TextView) view.findViewById(R.id.tv_notifyuser_edit);
        attnMonitoringTitle = (TextView) view.findViewById(R.id.tv_attnmonitoring_title);

        usersInTimeTitle = (TextView) view.findViewById(R.id.tv_usersintime_title);
        checkAtTitle = (TextView) view.findViewById(R.id.tv_checkat_title_edit);
        repeatEveryText = (TextView) view.findViewById(R.id.tv_repeatevery_edit);
        minsUntilText = (TextView) view.findViewById(R.id.tv_minsuntil_edit);
        checkAtText = (TextView) view.findViewById(R.id.tv_checkat_edit);
        checkToText = (TextView) view.findViewById(R.id.tv_checkto_edit);
        notifyOwnUserText = (TextView) view.findViewById(R.id.tv_notifyownuser_edit);
        enableMonitorAllUserText = (TextView) view.findViewById(R.id.tv_enablemonitoralluser_edit);
        startTimeText = (TextView) view.findViewById(R.id.tv_starttime_edit);
        endTimeText = (TextView) view.findViewById(R.id.tv_endtime_edit);
        messageUserTitle = (TextView) view.findViewById(R.id.tv_messageusertitle_edit);
        fromDateText = (TextView) view.findViewById(R.id.tv_sendfrom_edit);
        dateText = (TextView) view.findViewById(R.id.tv_till_edit);

        messageCharCount = (TextView) view.findViewById(R.id.tv_charactercount_message_edit);
        tardinessMonitoringText = (TextView) view.findViewById(R.id.tv_tardinessmonitoring_edit);
        selectAllText = (TextView) view.findViewById(R.id.tv_tardinessselectall_edit);
        shortHourText = (TextView) view.findViewById(R.id.tv_tardinessshorthour_edit);
        lateInText = (TextView) view.findViewById(R.id.tv_tardinesslatein_edit);
        extendedBreakText = (TextView) view.findViewById(R.id.tv_tardinessextendedbreak_edit);
        earlyOutText = (TextView) view.findViewById(R.id.tv_tardinessearlyout_edit);
        absentText = (TextView) view.findViewById(R.id.tv_tardinessabsent_edit);

        summaryText = view.findViewById(R.id.tv_createdontitle);
        lastUpdatedOnText = view.findViewById(R.id.tv_lastupdatedon);
        summaryText.setText(createdOn + " : ");
        lastUpdatedOnText.setText(headerTitle + " : ");
        createdDateTime = view.findViewById(R.id.tv_createddatetime);
        updatedDateTime = view.findViewById(R.id.tv_updateddatetime);
        arrowIconOne = (ImageView) view.findViewById(R.id.iv_attnmonitoring_arrow);
        arrowIcon = (ImageView) view.findViewById(R.id.iv_tardinessmonitoring_arrow);

        intervalSpinner = (Spinner) view.findViewById(R.id.spin_minute_edit);
        descriptionEdit = (EditText) view.findViewById(R.id.et_description_edit);
        customMessageEdit = (EditText) view.findViewById(R.id.et_message_edit);

        checkAutoClockin = (CheckBox) view.findViewById(R.id.cb_notifyuser_edit);
        checkToCheck = (CheckBox) view.findViewById(R.id.cb_checkto_edit);
        allStaffCheck = (CheckBox) view.findViewById(R.id.cb_notifyownuser_edit);
        allClockingCheck = (CheckBox) view.findViewById(R.id.cb_enablemonitoralluser_edit);

        messageUserCheck = (CheckBox) view.findViewById(R.id.cb_messageuser_edit);
        checkAllDays = (CheckBox) view.findViewById(R.id.cb_tardinessselectall_edit);
        shortHourCheck = (CheckBox) view.findViewById(R.id.cb_tardinessshorthour_edit);
        lateInCheck = (CheckBox) view.findViewById(R.id.cb_tardinesslatein_edit);
        extendedBreakCheck = (CheckBox) view.findViewById(R.id.cb_tardinessextendedbreak_edit);
        earlyOutCheck = (CheckBox) view.findViewById(R.id.cb_tardinessearlyout_edit);
        absentCheck = (CheckBox) view.findViewById(R.id.cb_tardinessabsent_edit);

        btnEnableAll = (Button) view.findViewById(R.id.btn_enable_edit);
        btnDisableAll = (Button) view.findViewById(R.id.btn_disable_edit);

        selectedUsersTitleText.setText(listTitle);

        String stringToCol = linkPrefixText + " " + example;

        String lang = prefs.getString("language", "en");

        Spanned textLink = Html.fromHtml(stringToCol);
        SpannableString spnText = new SpannableString(textLink);

        ClickableSpan clicker = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                showLoadingDialog(false);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);

                // getActivity() is read each time the span is drawn, so the fragment must be
                // attached whenever this text redraws. The underline is turned off so the link
                // shows by colour only.
                ds.setColor(getActivity().getApplicationContext().getResources().getColor(R.color.clickable_blue));
                ds.setUnderlineText(false);
            }
        };

        // The span indices come from the raw string but are applied to the text after
        // Html.fromHtml. They line up only while linkPrefixText and example hold no tags or
        // entities that fromHtml would drop or shorten; otherwise the link lands on the wrong
        // characters or setSpan throws. With a prefix "Tap" and example "here" the string is "Tap
        // here", so fromIndex is 4 and toIndex is 8. If example also occurs inside the prefix, the
        // earlier occurrence gets the span.
        int fromIndex = stringToCol.indexOf(example, 0);
        int toIndex = fromIndex + example.length();

        if (lang.equalsIgnoreCase("ar") || lang.equalsIgnoreCase("fa")) {
            spnText.setSpan(clicker, fromIndex, toIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spnText.setSpan(clicker, fromIndex, toIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        notifyUserText.setText(spnText);
        // LinkMovementMethod routes taps to the ClickableSpan; without it the link text does not
        // respond.
        notifyUserText.setMovementMethod(LinkMovementMethod.getInstance());

        attnMonitoringTitle.setText(attnMonitoring);
        usersInTimeTitle.setText(" (" + extraLabelTwo +")");
        checkAtTitle.setText(checkAtTitleLabel);
        repeatEveryText.setText(repeatEvery);
        minsUntilText.setText(descriptionLength);
        notifyOwnUserText.setText(msgNotifyOwnUserEdit);
        enableMonitorAllUserText.setText(enableMonitorAllUserLabel);

        startTimeText.setText(defaultStartTime);
        endTimeText.setText(defaultEndTime);
        messageUserTitle.setText(extraLabelOne);
        customMessageEdit.setHint(messageHint);

        tardinessMonitoringText.setText(defaultTitle);
        btnEnableAll.setText(enableButtonLabel);
        btnDisableAll.setText(disableButtonLabel);
        selectAllText.setText(searchKeyword2);
        shortHourText.setText(defaultTag);
        lateInText.setText(lateIn);
        extendedBreakText.setText(defaultStartDate);
        earlyOutText.setText(earlyOut);
        absentText.setText(absent);
        selectedUsersContainer = (LinearLayout) view.findViewById(R.id.ll_containselectedusers);

        expandArrow = (ImageView) view.findViewById(R.id.iv_arrow);
        descriptionCharCount = (TextView) view.findViewById(R.id.tv_charactercount_description_edit);

        descriptionCounterText = "%@/%@";
        descriptionCounterText = descriptionCounterText.replaceAll("\\\\n", "\\\n");
        descriptionCounterText = descriptionCounterText.replaceFirst("%@", String.valueOf(descriptionEdit.getText().toString().length()));
        // Shows the starting length before any typing, so an empty field reads "0/100".
        descriptionCounterText = descriptionCounterText.replaceFirst("%@", String.valueOf(100));
        descriptionCharCount.setText(descriptionCounterText);
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged
                    (CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) {
            }

            // Walks from the end so that deleting a character never shifts the positions still to
            // be checked. Editing s here notifies the watchers again; that nested pass finds no
            // line break and ends, so the loop terminates.
            public void afterTextChanged(Editable s) {
                // strip line breaks
                for (int i = s.length(); i > 0; i--) {
                    if (s.subSequence(i - 1, i).toString().equals("\n"))
                        s.replace(i - 1, i, "");
                }
            }
        });
        // Watchers run in the order they were added, so this counter sees a typed line break
        // before the stripping pass above removes it. The removal is itself a change, so the
        // counter ends on the length without the break.
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged
                    (CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The template is rebuilt on every change because replaceFirst consumes the
                // placeholders. The first placeholder takes the current length and the second the
                // cap, so 37 characters show "37/100". The 100 must stay equal to the LengthFilter
                // cap set on this field.
                descriptionCounterText = "%@/%@";
                descriptionCounterText = descriptionCounterText.replaceAll("\\\\n", "\\\n");
                descriptionCounterText = descriptionCounterText.replaceFirst("%@", String.valueOf(s.length()));
                descriptionCounterText = descriptionCounterText.replaceFirst("%@", String.valueOf(100));
                descriptionCharCount.setText(descriptionCounterText);
                descriptionCharCount.invalidate();

                // Whitespace-only text counts as zero; any other text counts in full, including
                // its spaces. For example, "  ab " gives 5 and "   " gives 0.
                if (descriptionEdit.getText().toString().trim().length() > 0) {
                    descriptionLength2 = s.length();
                } else {
                    descriptionLength2 = 0;
                }
            }

            public void afterTextChanged(Editable s) {

            }
        });
        //adding filter to description
        descriptionEdit.setFilters(new InputFilter[]{ClockingRemarkDialog.NO_SPECIAL_CHARS_FILTER, new InputFilter.LengthFilter(100)});

        // Tapping the row toggles its box. setChecked fires the box's checked-change listener, so
        // the row's alpha follows as if the box itself were tapped.
        notifyUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAutoClockin.isChecked()) {
                    checkAutoClockin.setChecked(false);
                } else {
                    checkAutoClockin.setChecked(true);
                }
            }
        });
        checkToRowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkToCheck.isChecked()) {
                    checkToCheck.setChecked(false);
                } else {
                    checkToCheck.setChecked(true);
                }
            }
        });
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allStaffCheck.isChecked()) {
                    allStaffCheck.setChecked(false);
                } else {
                    allStaffCheck.setChecked(true);
                }
            }
        });
        enableAllClockingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allClockingCheck.isChecked()) {
                    allClockingCheck.setChecked(false);
                } else {
                    allClockingCheck.setChecked(true);
                }
            }
        });
        extraOptionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageUserCheck.isChecked()) {
                    messageUserCheck.setChecked(false);
                } else {
                    messageUserCheck.setChecked(true);
                }
            }
        });
        selectedUsersLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // Drawables loaded from the same resource share a ConstantState, which is how the
                // current arrow is recognised. The toggle does nothing while the arrow is hidden.
                if (expandArrow.getVisibility() == View.VISIBLE) {
                    boolean flag;

                    // expand when the arrow currently points down
                    if (Build.VERSION.SDK_INT >= 21)
                        flag = expandArrow.getDrawable().getConstantState().equals(expandArrow.getContext().getDrawable(R.drawable.icn_arrow_down).getConstantState()) ? false : true;
                    else
                        flag = expandArrow.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.icn_arrow_down).getConstantState() ? false : true;

                    // The values -1 and -2 are MATCH_PARENT and WRAP_CONTENT. Expanding lets the
                    // list grow to fit its users; collapsing clips it to 60dp. The arrow image is
                    // the only record of which state is showing.
                    if (!flag) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                        layoutParams.setMargins(dpToPx(20), dpToPx(0), dpToPx(20), dpToPx(0));
                        selectedUsersContainer.setLayoutParams(layoutParams);
                        expandArrow.setImageResource(R.drawable.icn_arrow_up);
                    } else {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, dpToPx(60));
                        layoutParams.setMargins(dpToPx(20), dpToPx(0), dpToPx(20), dpToPx(0));
                        selectedUsersContainer.setLayoutParams(layoutParams);
                        expandArrow.setImageResource(R.drawable.icn_arrow_down);
                    }
                }
            }
        });
        // These are the starting states for rows whose boxes begin unchecked. The checked-change
        // listeners below react only to later changes, so these defaults must match the boxes'
        // initial state.
        intervalSpinner.setEnabled(false);
        // A disabled view does not deliver clicks, so the check-to picker cannot open until
        // checkToCheck is checked.
        checkToLayout.setEnabled(false);
        checkToRowLayout.setAlpha(0.5f);
        headerLayout.setAlpha(0.5f);

        extraOptionsLayout.setAlpha(0.5f);
        enableAllClockingLayout.setAlpha(0.5f);
        notifyUserLayout.setAlpha(0.5f);
        // Listener
        checkAutoClockin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    notifyUserLayout.setAlpha(1.0f);
                } else {
                    notifyUserLayout.setAlpha(0.5f);
                }
            }
        });
        allStaffCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    headerLayout.setAlpha(1.0f);
                } else {
                    headerLayout.setAlpha(0.5f);
                }
            }
        });
        checkToCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    intervalSpinner.setEnabled(true);
                    checkToLayout.setEnabled(true);
                    checkToRowLayout.setAlpha(1.0f);
                } else {
                    intervalSpinner.setEnabled(false);
                    checkToLayout.setEnabled(false);
                    checkToRowLayout.setAlpha(0.5f);
                }
                updateSubmitState();
            }
        });
        allClockingCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    startTimeLayout.setEnabled(true);
                    startTimeLayout.setAlpha(1.0f);

                    endTimeLayout.setEnabled(true);
                    endTimeLayout.setAlpha(1.0f);

                    enableAllClockingLayout.setAlpha(1.0f);
                } else {
                    startTimeLayout.setEnabled(false);
                    startTimeLayout.setAlpha(0.5f);

                    endTimeLayout.setEnabled(false);
                    endTimeLayout.setAlpha(0.5f);

                    enableAllClockingLayout.setAlpha(0.5f);
                }
                updateSubmitState();
            }
        });
        // The time rows stay disabled until allClockingCheck is checked, so their pickers cannot
        // open before then.
        startTimeLayout.setEnabled(false);
        startTimeLayout.setAlpha(0.5f);
        endTimeLayout.setEnabled(false);
        endTimeLayout.setAlpha(0.5f);

        btnEnableAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEnableSelected is false until Enable is tapped. The two buttons restyle only
                // on click, so their starting look does not follow this flag.
                isEnableSelected = true;
                btnEnableAll.setBackgroundResource(R.drawable.btn_enabled_left_pressed);
                btnEnableAll.setTextColor(context.getResources().getColor(R.color.text_light));

                btnDisableAll.setBackgroundResource(R.drawable.btn_disable_right_notselected);
                btnDisableAll.setTextColor(getActivity().getResources().getColor(R.color.monitoring_disable_grey));
            }
        });
        btnDisableAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEnableSelected = false;
                btnDisableAll.setBackgroundResource(R.drawable.btn_disabled_right_pressed);
                btnDisableAll.setTextColor(context.getResources().getColor(R.color.text_light));

                btnEnableAll.setBackgroundResource(R.drawable.btn_enable_left_notselected);
                btnEnableAll.setTextColor(getActivity().getResources().getColor(R.color.monitoring_disable_grey));
            }
        });

        // An empty or missing orgControl hides the organisation rows and forces their boxes off.
        // The listeners for allStaffCheck and checkAutoClockin are already attached, so those rows
        // also get dimmed. The messageUserCheck listener is attached later, so its panel is hidden
        // directly further down rather than through that listener.
        String orgControl = prefs.getString("orgControl", "");

        if (!orgControl.equals("")) {
            orgToggleLayout.setEnabled(true);
            headerLayout.setVisibility(View.VISIBLE);
            extraOptionsLayout.setVisibility(View.VISIBLE);
            notifyUserLayout.setVisibility(View.VISIBLE);
        } else {
            orgToggleLayout.setEnabled(false);
            headerLayout.setVisibility(View.GONE);
            allStaffCheck.setChecked(false);
            extraOptionsLayout.setVisibility(View.GONE);
            messageUserCheck.setChecked(false);
            notifyUserLayout.setVisibility(View.GONE);
            checkAutoClockin.setChecked(false);
        }

        attnMonitoringLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visibility of the expanded section is the state here; the arrow image only
                // follows it.
                if (attnMonitoringExpandLayout.getVisibility() == View.VISIBLE) {
                    attnMonitoringExpandLayout.setVisibility(View.GONE);
                    arrowIconOne.setImageResource(R.drawable.icn_arrow_down);
                } else {
                    attnMonitoringExpandLayout.setVisibility(View.VISIBLE);
                    arrowIconOne.setImageResource(R.drawable.icn_arrow_up);
                }
            }
        });

        tardinessMonitoringLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tardinessSelectionLayout.getVisibility() == View.VISIBLE) {
                    tardinessSelectionLayout.setVisibility(View.GONE);
                    arrowIcon.setImageResource(R.drawable.icn_arrow_down);
                } else {
                    tardinessSelectionLayout.setVisibility(View.VISIBLE);
                    arrowIcon.setImageResource(R.drawable.icn_arrow_up);
                }
            }
        });

        // minute choices 5, 10, ... 60
        minuteOptions = new String[12];
        int intervalCount = 0;
        // Keeps the multiples of 5 from 5 to 60, which is exactly 12 values for the 12-slot array.
        // Widening the range or shrinking the step without resizing the array throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 61; i++) {
            if (i % 5 == 0) {
                if (i != 0) {
                    minuteOptions[intervalCount] = String.valueOf(i);
                    intervalCount++;
                }
            }
        }
        final ArrayAdapter<String> adapter1;
        // The adapter is chosen once here. isRtl must be set before initViews for the
        // right-to-left adapter to be used.
        if (isRtl) {
            adapter1 = new RtlStringAdapter(context, minuteOptions);
            intervalSpinner.setAdapter(adapter1);
            adapter1.notifyDataSetChanged();
        } else {
            adapter1 = new DropdownStringAdapter(context, minuteOptions);
            intervalSpinner.setAdapter(adapter1);
            adapter1.notifyDataSetChanged();
        }

        orgToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();
            }
        });


        checkAtLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the soft keyboard opened by either text field before the picker opens.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                checkAtSelected = true;
                checkToSelected = false;
                startTimeSelected = false;
                endTimeSelected = false;
                showTimePickerDialog();
            }
        });
        checkToLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                checkAtSelected = false;
                checkToSelected = true;
                startTimeSelected = false;
                endTimeSelected = false;
                showTimePickerDialog();
            }
        });
        startTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                checkAtSelected = false;
                checkToSelected = false;
                startTimeSelected = true;
                endTimeSelected = false;
                showStartTimePicker();
            }
        });
        endTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                checkAtSelected = false;
                checkToSelected = false;
                startTimeSelected = false;
                endTimeSelected = true;
                showEndTimePicker();
            }
        });
        sendFromLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });
        endDateRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        // A row tap drives the master box and all five items together, based on the master's state
        // before the tap.
        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAllDays.isChecked()) {
                    checkAllDays.setChecked(false);
                    shortHourCheck.setChecked(false);
                    lateInCheck.setChecked(false);
                    extendedBreakCheck.setChecked(false);
                    earlyOutCheck.setChecked(false);
                    absentCheck.setChecked(false);
                } else {
                    checkAllDays.setChecked(true);
                    shortHourCheck.setChecked(true);
                    lateInCheck.setChecked(true);
                    extendedBreakCheck.setChecked(true);
                    earlyOutCheck.setChecked(true);
                    absentCheck.setChecked(true);
                }
            }
        });
        // Unchecking an item from its row clears select-all. Checking it leaves select-all as it
        // is, even when all five items end up checked.
        shortHourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shortHourCheck.isChecked()) {
                    shortHourCheck.setChecked(false);
                    if (checkAllDays.isChecked()) {
                        checkAllDays.setChecked(false);
                    }
                } else {
                    shortHourCheck.setChecked(true);
                }
            }
        });
        lateInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lateInCheck.isChecked()) {
                    lateInCheck.setChecked(false);
                    if (checkAllDays.isChecked()) {
                        checkAllDays.setChecked(false);
                    }
                } else {
                    lateInCheck.setChecked(true);
                }
            }
        });
        extendedBreakLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (extendedBreakCheck.isChecked()) {
                    extendedBreakCheck.setChecked(false);
                    if (checkAllDays.isChecked()) {
                        checkAllDays.setChecked(false);
                    }
                } else {
                    extendedBreakCheck.setChecked(true);
                }
            }
        });
        earlyOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (earlyOutCheck.isChecked()) {
                    earlyOutCheck.setChecked(false);
                    if (checkAllDays.isChecked()) {
                        checkAllDays.setChecked(false);
                    }
                } else {
                    earlyOutCheck.setChecked(true);
                }
            }
        });
        absentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (absentCheck.isChecked()) {
                    absentCheck.setChecked(false);
                    if (checkAllDays.isChecked()) {
                        checkAllDays.setChecked(false);
                    }
                } else {
                    absentCheck.setChecked(true);
                }
            }
        });

        // CompoundButton toggles itself before running its click listener, so isChecked already
        // holds the new state that the five boxes copy.
        checkAllDays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shortHourCheck.setChecked(checkAllDays.isChecked());
                lateInCheck.setChecked(checkAllDays.isChecked());
                extendedBreakCheck.setChecked(checkAllDays.isChecked());
                earlyOutCheck.setChecked(checkAllDays.isChecked());
                absentCheck.setChecked(checkAllDays.isChecked());
            }
        });
        // Any direct tap on a single box, whether on or off, clears the select-all box.
        shortHourCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAllDays.isChecked()) {
                    checkAllDays.setChecked(false);
                }
            }
        });
        lateInCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAllDays.isChecked()) {
                    checkAllDays.setChecked(false);
                }
            }
        });
        extendedBreakCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAllDays.isChecked()) {
                    checkAllDays.setChecked(false);
                }
            }
        });
        earlyOutCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAllDays.isChecked()) {
                    checkAllDays.setChecked(false);
                }
            }
        });
        absentCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAllDays.isChecked()) {
                    checkAllDays.setChecked(false);
                }
            }
        });

        if (isRtl) {
            customMessageEdit.setGravity(Gravity.RIGHT);
        } else {
            customMessageEdit.setGravity(Gravity.LEFT);
        }
        // Clears the message, unchecks its box and hides its panel each time the view is built.
        // The messageUserCheck listener is not attached yet, so the panel is hidden directly.
        customMessageEdit.setText("");
        messageUserCheck.setChecked(false);
        messageUserEnableLayout.setVisibility(View.GONE);
        // The end-date row starts disabled and dimmed, so its picker cannot open until the row is
        // enabled.
        endDateRow.setEnabled(false);
        endDateRow.setAlpha(0.5f);
        messageUserCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    extraOptionsLayout.setAlpha(1.0f);
                    messageUserEnableLayout.setVisibility(View.VISIBLE);
                } else {
                    extraOptionsLayout.setAlpha(0.5f);
                    messageUserEnableLayout.setVisibility(View.GONE);
                }
                updateSubmitState();
            }
        });

        // Must equal the LengthFilter cap set on customMessageEdit at the end of this method. The
        // counter shows this value as its maximum, so 12 characters read "12/100".
        messageMaxLength = 100;

        messageCounterText = "%@/%@";
        messageCounterText = messageCounterText.replaceAll("\\\\n", "\\\n");
        messageCounterText = messageCounterText.replaceFirst("%@", String.valueOf(customMessageEdit.getText().toString().length()));

        messageCounterText = messageCounterText.replaceFirst("%@", String.valueOf(messageMaxLength));
        messageCharCount.setText(messageCounterText);
        customMessageEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged
                    (CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // strip line breaks
                for (int i = s.length(); i > 0; i--) {
                    if (s.subSequence(i - 1, i).toString().equals("\n"))
                        s.replace(i - 1, i, "");
                }
            }
        });
        customMessageEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged
                    (CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Rebuilt on each change for the same reason as the description counter, since the
                // placeholders are consumed.
                messageCounterText = "%@/%@";
                messageCounterText = messageCounterText.replaceAll("\\\\n", "\\\n");
                messageCounterText = messageCounterText.replaceFirst("%@", String.valueOf(s.length()));
                messageCounterText = messageCounterText.replaceFirst("%@", String.valueOf(messageMaxLength));
                messageCharCount.setText(messageCounterText);
                messageCharCount.invalidate();

                // Same rule as the description field: whitespace-only text counts as 0.
                if (customMessageEdit.getText().toString().trim().length() > 0) {
                    messageLength = s.length();
                } else {
                    messageLength = 0;
                }

                updateSubmitState();
            }

            public void afterTextChanged(Editable s) {

            }
        });
        //adding filter to additional message

        customMessageEdit.setFilters(new InputFilter[]{ClockingRemarkDialog.NO_SPECIAL_CHARS_FILTER, new InputFilter.LengthFilter(100)});

    }
}
