package com.pelvedor.timetecandroid.fragment;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapter.UserCheckAdapter;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.FiveFieldEntry;
import com.pelvedor.timetecandroid.object.NotificationClockinSettingInfo;
import com.pelvedor.timetecandroid.object.StaffItem;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ClockingMonitoringFragment extends Fragment implements UserCheckAdapter.OnCheckListener {

    public static LinearLayout mainLayout;
    public CheckBox selectAllCheckBox;
    private LinearLayout headerLayout, extraOptionsLayout;
    private String editMonitoring, summaryPrefix, headerTitleText, defaultHeaderTitle;
    private LinearLayout buttonBarLayout;
    private RelativeLayout contentLayout;
    private View rootView;
    private ScrollView contentScroll;
    private LinearLayout optionLayout;
    private TextView countLabel, summaryText;
    private ImageView expandArrow;
    private LinearLayout selectionPanelLayout, listPanelLayout;
    private LinearLayout selectedUsersContainer;
    private LinearLayout selectedUsersLayout;
    private NotificationClockinSettingInfo settingInfo;
    private ServerConnector apiClient;
    private CheckBox extraOptionCheck, checkAutoClockin, allStaffCheck;
    private LinearLayout checkAtLayout;
    private String listTitle, allLabel, language, dialogTitle, alert, createdOn;
    private Button onlyMeButton, othersButton, resetButton, actionButton, selectionDoneButton;
    private Context context;

    private SearchView searchView;
    private LinearLayout containerLayout;
    private ListView userListView;
    private Context dialogContext;
    private ClockingRemarkDialog confirmDialog;
    private CheckBox absentCheck;
    private SubContentActivity activity;
    private String selectedIds = "";
    private SharedPreferences prefs;
    private boolean isRtl = false;
    private ArrayList<FiveFieldEntry> allUsers = new ArrayList<FiveFieldEntry>();
    private ArrayList<String> selectedNames = new ArrayList<String>();
    private List<listitems.OrgNode> monitorItems = new ArrayList<listitems.OrgNode>();
    private boolean usersLoaded = false, orgsLoaded = false;
    private boolean allSelected = false, allUsersShown = false;
    private String filterIds = "", appliedFilterIds = "";
    private ArrayList<StaffItem> deselectedUsers = new ArrayList<StaffItem>();
    private int cachedCount = 0;

    private ArrayList<StaffItem> selectedUsers = new ArrayList<StaffItem>(), displayedUsers = new ArrayList<StaffItem>();
    private ArrayList<StaffItem> backupUsers = new ArrayList<StaffItem>();

    private String orgControlIds = "";
    private boolean isAllSelected = false;
    private static SharedPreferences languagePrefs;

    private boolean hasOrgSelection = false;
    private boolean isListReset = false;
    private String currentUserName;
    private ArrayList<String> groupNames = new ArrayList<String>();
    private List<listitems.OrgNode> accessibleOrgs = new ArrayList<listitems.OrgNode>();
    private int mode;
    /**
     * Rebuilds the selected-users summary. If the selection panel is open, it resets the panel
     * state and finishes through the done button. Otherwise it redraws the summary from the
     * current selection. Both paths end by restoring the toolbar and option sections.
     */
    public void refreshSelectionPanel(){

        if(selectionPanelLayout.getVisibility()==View.VISIBLE){
            allUsersShown=false;
            allSelected=false;
            resetList();
            filterIds="";
            // performClick runs the done button's listener as if tapped, so the flags and filter
            // cleared above must be reset before this call.
            selectionDoneButton.performClick();

        }else {
            selectedUsersLayout.removeAllViewsInLayout();

            isListReset=true;
            hasOrgSelection = false;
            accessibleOrgs.clear();
            isAllSelected = false;
            onlyMeButton.setBackgroundResource(R.drawable.btn_left_notselected);
            onlyMeButton.setTextColor(context.getResources().getColor(R.color.text_light));

            othersButton.setBackgroundResource(R.drawable.btn_right_pressed);
            othersButton.setTextColor(Color.parseColor("#1e78aa"));
            orgControlIds = "";
            groupNames.clear();
            // Fixes the current org filter as applied. Neither split drops its only element on an
            // empty string, so two empty strings both give length 1. For example, "3,7" gives 2
            // parts.
            appliedFilterIds = filterIds;
            String[] parts = appliedFilterIds.split(",");

            String[] yys = selectedIds.split(",");

            // Every user is selected: show a single "all" label instead of the names
            if (allSelected == true && deselectedUsers.size() == 0 && parts.length == yys.length) {
                allUsersShown=true;

                LinearLayout.LayoutParams tParamsC2G = new LinearLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);

                TextView selectedUserText = new TextView(context);
                selectedUserText.setLayoutParams(tParamsC2G);
                selectedUserText.setText(allLabel);
                selectedUserText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                if (isRtl) {
                    selectedUserText.setGravity(Gravity.RIGHT);
                } else {
                    selectedUserText.setGravity(Gravity.LEFT);
                }
                selectedUsersLayout.addView(selectedUserText);

                LinearLayout.LayoutParams layoutParamsP2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParamsP2.setMargins(dpToPx(20), dpToPx(0), dpToPx(20), dpToPx(0));
                selectedUsersContainer.setLayoutParams(layoutParamsP2);

                expandArrow.setVisibility(View.GONE);

                selectedUsersLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                contentScroll.setVisibility(View.VISIBLE);
                // The "all" view uses cachedCount rather than a list size, so the label is only as
                // current as that count.
                countLabel.setText(listTitle + " (" + cachedCount + ")");
                countLabel.setAllCaps(true);

            } else {
                // Keeps the "all users shown" flag only when every user was picked; a partial
                // "all" still lists names.
                allUsersShown=allSelected;
                // New lists hold the same StaffItem objects, so later changes to selectedUsers or
                // deselectedUsers do not resize these copies.
                displayedUsers = new ArrayList<StaffItem>();
                backupUsers = new ArrayList<StaffItem>();
                for (int l = 0; l < selectedUsers.size(); l++) {
                    displayedUsers.add(selectedUsers.get(l));
                }

                for (int l = 0; l < deselectedUsers.size(); l++) {
                    backupUsers.add(deselectedUsers.get(l));
                }

                // The list comes from the server whenever all users are selected, nothing is
                // picked, or an org filter is set. It is built locally only for a hand-picked list
                // with no org filter.
                if (allSelected == true) {
                    loadUsersForOrganizations(filterIds);
                } else {
                    if (displayedUsers.size() == 0) {
                        loadUsersForOrganizations(filterIds);
                    } else {
                        if (!filterIds.isEmpty()) {
                            loadUsersForOrganizations(filterIds);
                        } else {
                            Collections.sort(displayedUsers, new Comparator<StaffItem>() {
                                @Override
                                public int compare(StaffItem lhs, StaffItem rhs) {
                                    // Case-insensitive order by name; a null fullName would throw
                                    // here.
                                    return lhs.fullName.toLowerCase().compareTo(rhs.fullName.toLowerCase());
                                }
                            });

                            countLabel.setText(listTitle + " (" + displayedUsers.size() + ")");
                            countLabel.setAllCaps(true);

                            for (int j = 0; j < displayedUsers.size(); j++) {

                                addTextLine(displayedUsers.get(j).fullName);

                            }

                            // Past three names the container is capped at 60dp and the down arrow
                            // lets the user expand it.
                            if (displayedUsers.size() > 3) {
                                LinearLayout.LayoutParams layoutParamsP2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, dpToPx(60));
                                layoutParamsP2.setMargins(dpToPx(20), dpToPx(0), dpToPx(20), dpToPx(0));
                                selectedUsersContainer.setLayoutParams(layoutParamsP2);
                                expandArrow.setImageResource(R.drawable.icn_arrow_down);
                                expandArrow.setVisibility(View.VISIBLE);
                            } else {
                                LinearLayout.LayoutParams layoutParamsP2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                layoutParamsP2.setMargins(dpToPx(20), dpToPx(0), dpToPx(20), dpToPx(0));
                                selectedUsersContainer.setLayoutParams(layoutParamsP2);
                                expandArrow.setVisibility(View.GONE);
                            }

                        }
                    }
                }

                contentLayout.setVisibility(View.GONE);
                contentScroll.setVisibility(View.VISIBLE);
                selectedUsersLayout.setVisibility(View.VISIBLE);
            }

            // Runs after both summary paths, and allSelected is cleared only after it was read
            // above.
            resetList();

            allSelected = false;

            SubContentActivity.titleView.setText(editMonitoring);

            SubContentActivity.titleView.setText(editMonitoring);

        }
        // Runs for both branches, so the exit icon, action views and option sections always return
        // visible.
        SubContentActivity.backButtonImage.setImageResource(R.drawable.ic_exit);
        SubContentActivity.rightActionView.setVisibility(View.VISIBLE);
        SubContentActivity.secondaryActionView.setVisibility(View.VISIBLE);
        headerLayout.setVisibility(View.VISIBLE);
        extraOptionsLayout.setVisibility(View.VISIBLE);
        optionLayout.setVisibility(View.VISIBLE);
        updateSubmitState();

    }
    @Override
    public void onCheckClick(View view) {

        // The tag of every user checkbox must be its StaffItem.
        CheckBox cb = (CheckBox) view;
        StaffItem staffItem = (StaffItem) cb.getTag();
        // The item is updated before the handlers below so they see the new checked state.
        staffItem.setSelected(cb.isChecked());
        // The filter step applies only to users not already in the saved setting.
        if (staffItem.isExisting == false) {
            filterUser(staffItem);
        }
        onUserToggled(staffItem);
        // Any single toggle clears "select all", even when it re-checks the last user.
        selectAllCheckBox.setChecked(false);
        onUserSelected(staffItem);
        updateSaveButtonState();

    }

    /**
     * Back steps out one level at a time: from mainLayout to contentLayout, then from the list to
     * the form, then out of the screen.
     */
    public void handleBackPressed() {
        if (mainLayout.getVisibility() == View.VISIBLE) {
            mainLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else if (contentLayout.getVisibility() == View.VISIBLE) {
            SubContentActivity.backButtonImage.setImageResource(R.drawable.ic_exit);
            contentLayout.setVisibility(View.GONE);
            contentScroll.setVisibility(View.VISIBLE);
            SubContentActivity.titleView.setText(editMonitoring);
            updateSubmitState();
            SubContentActivity.rightActionView.setVisibility(View.VISIBLE);
            SubContentActivity.secondaryActionView.setVisibility(View.VISIBLE);
            resetList();
        } else {
            // The save prompt appears only when something was changed and every check passes.
            // Otherwise the screen closes without saving and without a prompt.
            if ((hasStartTime() || isEndTimeChanged() || hasAnyChecked()) && isTimeRangeValid() && isRangeValid() && isFormValid() && hasSelection()) {
                String msg = languagePrefs.getString("msg_confirmleavepage", getResources().getString(R.string.msg_confirmleavepage));
                // confirmDialog is assigned only by SelectUserDialogHelper, so a helper must exist
                // before this path runs.
                confirmDialog.showLeavePageDialog(alert, msg, ClockingRemarkDialog.DEFAULT_ICON, new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        confirmDialog.dismiss();
                        // Choosing to save stays on the page and starts the save; cancel closes
                        // without saving.
                        saveMonitoringSetting();
                    }

                    @Override
                    public void onCancel2() {
                        confirmDialog.dismiss();
                        activity.closeActivity();
                    }

                });
            } else {
                activity.closeActivity();
            }
        }
    }

    public void updateSaveButtonState() {
        // Saving needs at least one picked user or a non-empty org filter.
        if (selectedUsers.size() > 0 || !filterIds.isEmpty()) {
            actionButton.setEnabled(true);
            actionButton.setAlpha(1.0f);
        } else {
            actionButton.setEnabled(false);
            actionButton.setAlpha(0.5f);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the application context so stored views and resources do not hold the activity.
        context = getActivity().getApplicationContext();
        prefs = context.getSharedPreferences("MobileTimeTec", 0);
        languagePrefs = context.getSharedPreferences("MobileTimetec_Language", 0);

        language = prefs.getString("language", "en");

        // Arabic and Farsi use the mirrored layout; every other language code uses the default
        // one.
        if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
            isRtl = true;
        } else
            isRtl = false;

        if (isRtl) {
            rootView = inflater.inflate(R.layout.activity_editmonitoring_ar, container, false);
        } else {
            rootView = inflater.inflate(R.layout.activity_editmonitoring, container, false);
        }


        // The arguments must be present; a missing "mode" reads as 0.
        settingInfo = getArguments().getParcelable("monitoringinfo");
        mode = getArguments().getInt("mode");
        // The host activity must be a SubContentActivity, or this cast throws.
        activity = (SubContentActivity) getActivity();
        initViews();

        SubContentActivity.backButtonImage.setImageResource(R.drawable.ic_exit);

        return rootView;
    }

    /**
     * Builds the "only me / others" chooser. Its constructor also sets the fragment's
     * dialogContext and confirmDialog, which other methods use.
     */
    class SelectUserDialogHelper {
        public SelectUserDialogHelper(Context context) {
            dialogContext = context;
            confirmDialog = new ClockingRemarkDialog(dialogContext);
        }

        public void showSelectUserDialog() {
            final Dialog dialog = new Dialog(dialogContext);
            // The title feature must be requested before setContentView, or the window throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_notification_setting_selectuser);

            ImageView fl_btn_close = (ImageView) dialog.findViewById(R.id.iv_selectuser_close);
            fl_btn_close.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            ImageView onlyMe_user_image = (ImageView) dialog.findViewById(R.id.iv_onlyme);

            if (prefs.getString("gender", "").equalsIgnoreCase("female")) {
                onlyMe_user_image.setImageDrawable(getResources().getDrawable(R.drawable.icn_ns_onlyme_female));
            } else {
                onlyMe_user_image.setImageDrawable(getResources().getDrawable(R.drawable.icn_ns_onlyme));
            }

            TextView tv = (TextView) dialog.findViewById(R.id.tv_onlyme);
            tv.setText(currentUserName);

            TextView tv_other = (TextView) dialog.findViewById(R.id.tv_others);
            // Capitalizes the first letter, so "others" becomes "Others". The stored text must not
            // be empty, since substring(0, 1) throws on an empty string.
            tv_other.setText(languagePrefs.getString("others", dialogContext.getResources().getString(R.string.others)).substring(0, 1).toUpperCase() + languagePrefs.getString("others", dialogContext.getResources().getString(R.string.others)).substring(1));

            LinearLayout onlyMe = (LinearLayout) dialog.findViewById(R.id.v_onlyme);
            LinearLayout otherUsers = (LinearLayout) dialog.findViewById(R.id.v_others);

            // "Only me" replaces any selection with one StaffItem built from the stored profile.
            // It clears the org choices and sets the count to 1.
            onlyMe.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayedUsers.clear();
                    backupUsers.clear();
                    resetList();
                    // Marks the list as holding a real choice, unlike the reset done by
                    // refreshSelectionPanel.
                    isListReset = false;

                    hasOrgSelection = true;
                    accessibleOrgs.clear();
                    isAllSelected = false;
                    onlyMeButton.setBackgroundResource(R.drawable.btn_left_pressed);

                    onlyMeButton.setTextColor(Color.parseColor("#1e78aa"));

                    othersButton.setBackgroundResource(R.drawable.btn_right_notselected);
                    othersButton.setTextColor(dialogContext.getResources().getColor(R.color.text_light));
                    orgControlIds = "";
                    groupNames.clear();
                    StaffItem staffItem = new StaffItem();
                    staffItem.companyUserId = prefs.getString("companyuserid", "");
                    staffItem.orgId = prefs.getString("orgid", "");
                    staffItem.fullName = prefs.getString("fullname", "");
                    staffItem.userId = prefs.getString("userid", "");

                    displayedUsers.add(staffItem);

                    selectedUsersLayout.removeAllViewsInLayout();

                    LinearLayout.LayoutParams tParamsC2G = new LinearLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);

                    TextView selectedUserText = new TextView(context);
                    selectedUserText.setLayoutParams(tParamsC2G);
                    selectedUserText.setText(currentUserName);
                    selectedUserText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                    if (isRtl) {
                        selectedUserText.setGravity(Gravity.RIGHT);
                    } else {
                        selectedUserText.setGravity(Gravity.LEFT);
                    }
                    selectedUsersLayout.addView(selectedUserText);
                    selectedUsersLayout.setVisibility(View.VISIBLE);

                    LinearLayout.LayoutParams layoutParamsP2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParamsP2.setMargins(dpToPx(20), dpToPx(0), dpToPx(20), dpToPx(0));
                    selectedUsersContainer.setLayoutParams(layoutParamsP2);
                    expandArrow.setVisibility(View.GONE);

                    countLabel.setText(listTitle + " (1)");

                    updateSubmitState();

                    // With only the user's own record, the header, extra options and their
                    // checkboxes are hidden and unchecked. That way no hidden option stays on when
                    // saving.
                    headerLayout.setVisibility(View.GONE);
                    extraOptionsLayout.setVisibility(View.GONE);
                    extraOptionCheck.setChecked(false);
                    allStaffCheck.setChecked(false);
                    optionLayout.setVisibility(View.GONE);
                    checkAutoClockin.setChecked(false);

                    dialog.dismiss();
                }
            });

            otherUsers.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "Others" reuses the list refresh and keeps the current multi-user state.
                    refreshList();
                    dialog.dismiss();
                }
            });

            dialog.show();
            // Set after show so the rounded dialog layout sits on a transparent window.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

}
