package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapter.UserCheckAdapter;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.GuideViewPager;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.FiveFieldEntry;
import com.pelvedor.timetecandroid.object.StaffItem;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

import tree.OrgNode;

public class ClockingMonitorFragment extends Fragment implements
        UserCheckAdapter.OnCheckListener {

    private SharedPreferences appPrefs;
	private SubContentActivity activity;
	private boolean isRtl = false;
	private Button leftTabButton, rightTabButton;
	private ImageView arrowIcon;
    private Context context;
	private View rootView;
    private SharedPreferences loginPrefs;
    private LinearLayout selectedUsersLayout;
    private LinearLayout areaRow, clockingRangeLayout;
    private GuideViewPager guidePager;
	private ServerConnector apiClient;
	private ArrayList<FiveFieldEntry> orgUnits = new ArrayList<>();
	private ArrayList<String> orgIdList = new ArrayList<>(), orgNameList = new ArrayList<>();
	private ArrayList<com.pelvedor.timetecandroid.object.StaffItem> allUsers = new ArrayList<>(), displayedUsers = new ArrayList<>();
	private UserCheckAdapter userAdapter = null;
	private ArrayList<com.pelvedor.timetecandroid.object.StaffItem> selectedUsers = new ArrayList<>();
	private ArrayList<com.pelvedor.timetecandroid.object.StaffItem> searchResults = new ArrayList<>();
	private ArrayList<com.pelvedor.timetecandroid.object.StaffItem> availableUsers = new ArrayList<>();
	private EditText customMessageEdit;
	private LinearLayout earlyOutLayout, arrivalNotifyLayout, containerLayout, selectedStaffLayout, allClockingLayout;
	private TextView sendFromText, tillText, countLabel, allClockFromView, allClockToView, checkAtText, checkToText, footerText2, emptyMessage;
	private LinearLayout breakLayout, orgContainer;
	private ListView userListView;
	private String orgId, levelIds, subject, allOrgIds, allUserIds, filterIds = "", filterText = "", selectedOrgId = "", boldPrefix, linkText, intervalValues[];
	private EditText descriptionEdit;
	private TextView titleView;
	private Spinner intervalSpinner;
	public CheckBox allCheckBox;
	public CheckBox checkBox;
	private CheckBox autoReceiverCheck, filterCheckBox, allClockingCheck, checkToCheck,
			extendedBreakCheck, lateInCheck, earlyOutCheck, optionOneCheckBox, absentCheck;
	private String messageHint, currentFilter, hintText;
	private ArrayList<com.pelvedor.timetecandroid.object.StaffItem> removedUsers = new ArrayList<>();
	private List<OrgNode> checkedItems = new ArrayList<>();
	private List<String> pendingUserIds = new ArrayList<String>();
	private boolean hasTimeFilter = false, hasOrgSelection = false, hasUserSelection2 = false, hasOrgFilter = false;
	private int selectedCount = 0;
	private AVLoadingIndicatorView loadingIndicator;

	private long lastSelectTime, currentServerMillis, lastLoadTime;
	private long normalYearMillis = 31536000000L, leapYearMillis = 31622400000L, shortYearMillis = 31449600000L;
	private ClockingRemarkDialog confirmDialog;

	private String defaultFirstTime, allDayLabel, committedQuery = "", dialogMessage;

    /**
     * This builds the clocking-monitor setting from the current UI state and posts it. The loading
     * indicator stays up until a response or cancel arrives.
     */
    private void submitMonitoringSetting() {
        setLoading(true);
        String mString;
        // companyUserIds are joined with commas and no trailing separator, so "12,34". No
        // selection gives "".
        if (selectedUsers != null && selectedUsers.size() > 0) {
            mString = "";
            for (int i = 0; i < selectedUsers.size(); i++) {
                if (!mString.isEmpty()) {
                    mString += ",";
                }
                mString += selectedUsers.get(i).companyUserId;
            }
        } else {
            mString = "";
        }

        JSONObject jObj = null;
        String mCheckToDateTime = "", userValidateMethod = "", userCheckOnType = "1", userOrganizationList = "", intervalMinutes = "", userIsReceive = "0", userReceivePush = "0";
        if (checkToCheck.isChecked()) {
            // intervalValues is indexed by spinner position, so its order must match the spinner's
            // entries. The interval and ValidateByMethod "1" are sent only when the range is
            // enabled.
            intervalMinutes = intervalValues[intervalSpinner.getSelectedItemPosition()];
            userValidateMethod = "1";
        } else {
            intervalMinutes = "";
            userValidateMethod = "0";
        }
        if (autoReceiverCheck.isChecked()) {
            userIsReceive = "1";
        } else {
            userIsReceive = "0";
        }
        if (!hasOrgFilter || mString != "") {
            userCheckOnType = "1";
        } else {
            // Organization mode sends the committed query instead of a user list.
            userOrganizationList = committedQuery;
            userCheckOnType = "3";
        }
        // Push is also enabled when the only selected user is the signed-in one, compared
        // case-insensitively by companyuserid.
        if (filterCheckBox.isChecked()
                || (selectedUsers.size() == 1 && selectedUsers.get(0).companyUserId.equalsIgnoreCase(loginPrefs.getString("companyuserid", "")))) {
            userReceivePush = "1";
        } else {
            userReceivePush = "0";
        }
        String mCheckAllClocking = "";
        if (allClockingCheck.isChecked()) {
            mCheckAllClocking = "1";
        } else {
            mCheckAllClocking = "0";
        }
        DateFormat df = new DateFormat();
        // The "time" preference "true" means the text is already 24-hour and is sent as typed.
        // Otherwise 12-hour text is reparsed, so "02:30 PM" becomes "14:30". The AM/PM marker is
        // matched in the default locale.
        boolean timeFormat = loginPrefs.getString("time", "").equals("true") ? true : false;
        String mCheckAtDateTime = "", mCheckFromDateTime;
        if (!timeFormat) {
            try {
                SimpleDateFormat formate = new SimpleDateFormat("hh:mm a");
                Date mDate = formate.parse(checkAtText.getText().toString().trim());
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("H:mm");
                mCheckAtDateTime = simpleDateFormat.format(mDate);
                if (checkToCheck.isChecked()) {
                    Date mDate1 = formate.parse(checkToText.getText().toString().trim());
                    mCheckToDateTime = simpleDateFormat.format(mDate1);
                } else {
                    mCheckToDateTime = "";
                }
            } catch (final ParseException e) {
                e.getMessage();
            }

        } else {
            mCheckAtDateTime = checkAtText.getText().toString().trim();
            if (checkToCheck.isChecked()) {
                mCheckToDateTime = checkToText.getText().toString().trim();
            } else {
                mCheckToDateTime = "";
            }
        }
        String mAllClockingFromTime = "", mAllClockingToTime = "";
        if (allClockingCheck.isChecked()) {
            if (!timeFormat) {
                try {
                    SimpleDateFormat formate = new SimpleDateFormat("hh:mm a");
                    Date mDate = formate.parse(allClockFromView.getText().toString().trim());
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("H:mm");
                    mAllClockingFromTime = simpleDateFormat.format(mDate);
                    Date mDate1 = formate.parse(allClockToView.getText().toString().trim());
                    mAllClockingToTime = simpleDateFormat.format(mDate1);
                } catch (final ParseException e) {
                    e.getMessage();
                }

            } else {
                mAllClockingFromTime = allClockFromView.getText().toString().trim();
                mAllClockingToTime = allClockToView.getText().toString().trim();
            }
        }
        // Preference "0" means month-first, "1" means day-first, and any other value means
        // year-first. Whichever it is, the date is re-emitted as yyyy-MM-dd for the request.
        String dboDate = null;
        String uDate = loginPrefs.getString("date", "0");
        if (uDate.equalsIgnoreCase("0")) {
            dboDate = "MM/dd/yyyy";
        } else if (uDate.equalsIgnoreCase("1")) {
            dboDate = "dd/MM/yyyy";
        } else {
            dboDate = "yyyy/MM/dd";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dboDate);
        SimpleDateFormat dbFormatter = new SimpleDateFormat("yyyy-MM-dd");
        String customizeMessageFromDate = "", customizeMessageToDate = "", customizeMessage = "", enableCustomizeMessage = "";
        customizeMessage = customMessageEdit.getText().toString().trim();
        try {
            Date date = simpleDateFormat.parse(sendFromText.getText().toString().trim());
            Date date1 = simpleDateFormat.parse(tillText.getText().toString().trim());
            customizeMessageFromDate = dbFormatter.format(date);
            customizeMessageToDate = dbFormatter.format(date1);
        } catch (ParseException e) {
            e.getLocalizedMessage();
        }
        // The custom message and its dates are parsed regardless, but they are only sent when the
        // box is checked. Otherwise all three go out as "" with the flag "0".
        if (checkBox.isChecked()) {
            enableCustomizeMessage = "1";
        } else {
            customizeMessageFromDate = "";
            customizeMessageToDate = "";
            enableCustomizeMessage = "0";
            customizeMessage = "";
        }
        String mCheckShortHour = "", mCheckLateIn = "", mCheckEarlyOut = "", mCheckExtendedBreak = "", mCheckAbsent = "";
        if (optionOneCheckBox.isChecked()) {
            mCheckShortHour = "1";
        } else {
            mCheckShortHour = "0";
        }
        if (lateInCheck.isChecked()) {
            mCheckLateIn = "1";
        } else {
            mCheckLateIn = "0";
        }
        if (extendedBreakCheck.isChecked()) {
            mCheckExtendedBreak = "1";
        } else {
            mCheckExtendedBreak = "0";
        }
        if (earlyOutCheck.isChecked()) {
            mCheckEarlyOut = "1";
        } else {
            mCheckEarlyOut = "0";
        }
        if (absentCheck.isChecked()) {
            mCheckAbsent = "1";
        } else {
            mCheckAbsent = "0";
        }

        jObj = new JSONObject();
        try {
            jObj.put("Username", loginPrefs.getString("username", ""));
            jObj.put("MD5Password", loginPrefs.getString("password", ""));
            jObj.put("LateInAutoNo", "0");
            jObj.put("TardinessAutoNo", "0");
            jObj.put("AuditDataNotAutoNo", "0");
            try {
                if (this.descriptionEdit.getText().toString().isEmpty()) {
                    // An empty description falls back to "Monitoring". The value is URL-encoded as
                    // UTF-8, so spaces become "+".
                    jObj.put("Description", URLEncoder.encode("Monitoring", "UTF-8"));
                } else {
                    jObj.put("Description", URLEncoder.encode(this.descriptionEdit.getText().toString().trim(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }
            jObj.put("ValidateByMethod", userValidateMethod);
            // The two time fields are exclusive. With a check-to range, the start time goes out as
            // CheckFromDateTime and CheckAtDateTime is empty. Otherwise the single time goes out
            // as CheckAtDateTime.
            if (checkToCheck.isChecked()) {
                jObj.put("CheckAtDateTime", "");
            } else {
                jObj.put("CheckAtDateTime", mCheckAtDateTime);
			}
            jObj.put("IntervalMinute", intervalMinutes);
            if (checkToCheck.isChecked()) {
                jObj.put("CheckFromDateTime", mCheckAtDateTime);
            } else {
                jObj.put("CheckFromDateTime", "");
            }
            jObj.put("CheckToDateTime", mCheckToDateTime);
            jObj.put("ReceiverAsUponArrival", userIsReceive);
            jObj.put("CheckOnType", userCheckOnType);
            jObj.put("EnableStatus", "1");
            jObj.put("UserList", mString);
            jObj.put("OrganizationList", userOrganizationList);
            jObj.put("IsCheckOnAll", "0");
            jObj.put("UserReceivePush", userReceivePush);
            jObj.put("CheckAllClocking", mCheckAllClocking);
            jObj.put("AllClockingFromTime", mAllClockingFromTime);
            jObj.put("AllClockingToTime", mAllClockingToTime);
            jObj.put("CheckShortHour", mCheckShortHour);
            jObj.put("CheckLateIn", mCheckLateIn);
            jObj.put("CheckExtendedBreak", mCheckExtendedBreak);
            jObj.put("CheckEarlyOut", mCheckEarlyOut);
            jObj.put("CheckAbsent", mCheckAbsent);
            jObj.put("CustomizeMessage", customizeMessage);
            jObj.put("EnableCustomizeMessage", enableCustomizeMessage);
            jObj.put("CustomizeMessageFromDate", customizeMessageFromDate);
            jObj.put("CustomizeMessageToDate", customizeMessageToDate);
            // IsSelectAll goes out as a JSON boolean, unlike the "0"/"1" strings around it.
            // OrganizationId is omitted entirely while no organization is chosen.
            jObj.put("IsSelectAll", hasUserSelection2);
            if (!selectedOrgId.isEmpty()) {
                jObj.put("OrganizationId", selectedOrgId);
            }
            // A missing preference counts as full division rights.
            jObj.put("IsFullDivisionRight", loginPrefs.getBoolean("isfullhierarchyright", true));
            jObj.put("DivisionRight", loginPrefs.getString("orgControl", ""));

            // UnselectedUserUID is present only when unselected users exist, joined with commas
            // like UserList.
            if (availableUsers.size() > 0) {
                String mString1 = "";
                for (int i = 0; i < availableUsers.size(); i++) {
                    if (!mString1.isEmpty()) {
                        mString1 += ",";
                    }
                    mString1 += availableUsers.get(i).companyUserId;
                }
                jObj.put("UnselectedUserUID", mString1);
            }

            String result = jObj.toString();
            this.apiClient.sendRequest(result, "NotificationV2/ClockingMonitoring/SetNewClockingMonitoringSetting", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        setLoading(false);
                        // On success the screen closes and the monitoring list is reloaded through
                        // its refresh button.
                        if (jsonResponse.getBoolean("IsSuccess")) {
                            activity.closeActivity();
                            MonitoringFragment.refreshButton.performClick();
                        }
                    } catch (JSONException e3) {
                        e3.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                    setLoading(false);
                }

                @Override
                public void onError(String error) {
                    handleRequestError(error, "NotificationV2/ClockingMonitoring/SetNewClockingMonitoringSetting");
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

	/**
	 * The window starts at 00:00 on 1 January of the device's current year and spans two years. A
	 * year divisible by 4 adds 31622400000 + 31536000000 ms (366 + 365 days). Any other year adds
	 * 31536000000 + 31449600000 ms (365 + 364 days).
	 */
	private void initYearRange() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
		try {
			Calendar c = Calendar.getInstance(Locale.getDefault());
			// lastSelectTime is set before the server time is parsed, so it holds even when that
			// parse fails. On failure, currentServerMillis and lastLoadTime keep their previous
			// values.
			lastSelectTime = dateFormat.parse(String.valueOf(c.get(Calendar.YEAR))).getTime();
			String serverDateTime = loginPrefs.getString("currentserverdatetime", "");
			// "kk" is the 1–24 hour field.
			currentServerMillis = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss").parse(serverDateTime).getTime();
			if (c.get(Calendar.YEAR) % 4 == 0) {
				lastLoadTime = lastSelectTime + leapYearMillis + normalYearMillis;
			} else {
				lastLoadTime = lastSelectTime + normalYearMillis + shortYearMillis;
			}
		} catch (ParseException e) {
			e.getLocalizedMessage();
		}
	}

	/**
	 * Visibility and the animation are toggled together so a hidden indicator does not keep
	 * animating.
	 */
	private void setLoading(boolean loading) {
		if (loading) {
			loadingIndicator.setVisibility(View.VISIBLE);
			loadingIndicator.show();
		} else {
			loadingIndicator.setVisibility(View.GONE);
			loadingIndicator.hide();
		}
	}

	/**
	 * Every displayed user's checked state is overwritten by the select-all box before the adapter
	 * is rebuilt, so individual ticks are replaced.
	 */
	private void refreshUserAdapter() {
		for (int i = 0; i < displayedUsers.size(); i++) {
			displayedUsers.get(i).setChecked(allCheckBox.isChecked());
		}
		userAdapter = new UserCheckAdapter(context, displayedUsers, isRtl, this);
		userListView.setAdapter(userAdapter);
		userAdapter.notifyDataSetChanged();
	}

	/**
	 * This matches initYearRange, except that "now" comes from the send-from text, read in the
	 * user's date pattern from the "date" preference.
	 */
	private void initDateRange() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
		try {
			Calendar c = Calendar.getInstance(Locale.getDefault());
			lastSelectTime = dateFormat.parse(String.valueOf(c.get(Calendar.YEAR))).getTime();
			String todayDate = sendFromText.getText().toString();
			String mDate = loginPrefs.getString("date", "0");
			String todayFormat = "";
			if (mDate.equalsIgnoreCase("0")) {
				todayFormat = "MM/dd/yyyy";
			} else if (mDate.equalsIgnoreCase("1")) {
				todayFormat = "dd/MM/yyyy";
			} else {
				todayFormat = "yyyy/MM/dd";
			}
			currentServerMillis = new SimpleDateFormat(todayFormat).parse(todayDate).getTime();
			if (c.get(Calendar.YEAR) % 4 == 0) {
				lastLoadTime = lastSelectTime + leapYearMillis + normalYearMillis;
			} else {
				lastLoadTime = lastSelectTime + normalYearMillis + shortYearMillis;
			}
		} catch (ParseException e) {
			e.getLocalizedMessage();
		}
	}

	/**
	 * The connector, dialog and activity are created before the views are bound, because the
	 * branch below uses both.
	 */
	private void loadMonitoringSetting() {
		this.apiClient = new ServerConnector(this.context, this.getActivity());
        confirmDialog = new ClockingRemarkDialog(getActivity());
        activity = (SubContentActivity) getActivity();
		allUsers.clear();
		orgUnits.clear();
		pendingUserIds = new ArrayList<>();
        loadStrings();
        initViews(rootView);
        bindViews(rootView);
		setupStepThreeView(rootView);
		setupStepFourView(rootView);
        // A non-empty orgControl enables the organization picker and shows the receiver, early-out
        // and area sections.
        if (!loginPrefs.getString("orgControl", "").equals("")) {
            orgContainer.setEnabled(true);
            arrivalNotifyLayout.setVisibility(View.VISIBLE);
            earlyOutLayout.setVisibility(View.VISIBLE);
            areaRow.setVisibility(View.VISIBLE);
        } else {
            // Without division rights only the signed-in user is monitored
            orgContainer.setEnabled(false);
            selectedUsers.clear();
            availableUsers.clear();
            resetUserList();
            hasTimeFilter = false;
            hasOrgFilter = true;
            checkedItems.clear();
            hasOrgSelection = false;
            leftTabButton.setBackgroundResource(R.drawable.btn_left_pressed);
            leftTabButton.setTextColor(Color.parseColor("#1e78aa"));
            rightTabButton.setBackgroundResource(R.drawable.btn_right_notselected);
            rightTabButton.setTextColor(context.getResources().getColor(R.color.text_light));
            committedQuery = "";
            orgIdList.clear();
			// The signed-in user, built from login preferences, becomes the only selection. On
			// submit that single match turns UserReceivePush on.
			com.pelvedor.timetecandroid.object.StaffItem user = new com.pelvedor.timetecandroid.object.StaffItem();
            user.companyUserId = loginPrefs.getString("companyuserid", "");
            user.orgId = loginPrefs.getString("orgid", "");
            user.fullName = loginPrefs.getString("fullname", "");
            user.userId = loginPrefs.getString("userid", "");
            selectedUsers.add(user);
            selectedUsersLayout.removeAllViewsInLayout();
            LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView mLabel = new TextView(context);
            mLabel.setLayoutParams(params7);
            mLabel.setText(levelIds);
            mLabel.setTextColor(context.getResources().getColor(R.color.text_grey_light));
            if (isRtl) {
                mLabel.setGravity(Gravity.RIGHT);
            } else {
                mLabel.setGravity(Gravity.LEFT);
            }
            selectedUsersLayout.addView(mLabel);
            selectedUsersLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(dpToPx(20), dpToPx(0), dpToPx(20), dpToPx(0));
            clockingRangeLayout.setLayoutParams(params);
            arrowIcon.setVisibility(View.GONE);
            // The count is fixed at one because only the signed-in user is listed.
            countLabel.setText(currentFilter + " (1)");
            countLabel.setAllCaps(true);
            updateResetButton();
            arrivalNotifyLayout.setVisibility(View.GONE);
            autoReceiverCheck.setChecked(false);
            earlyOutLayout.setVisibility(View.GONE);
            checkBox.setChecked(false);
            areaRow.setVisibility(View.GONE);
            filterCheckBox.setChecked(false);
            breakLayout.setVisibility(View.VISIBLE);
            emptyMessage.setText(dialogMessage);
			// The link's offsets are found in the raw string but applied to the HTML-rendered
			// text, so they line up only while boldPrefix renders to the same characters it
			// contains. linkText must occur in it, because a start of -1 would be rejected by
			// setSpan.
			String dialogTows = boldPrefix + " " + linkText;
            String mLanguage = loginPrefs.getString("language", "en");
			SpannableString spannableString = new SpannableString(Html.fromHtml(dialogTows));
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
                    showLoadingDialog(true);
				}

				@Override
				public void updateDrawState(TextPaint textPaint) {
					super.updateDrawState(textPaint);
					// This is the link colour with no underline, applied on every redraw of the
					// span.
					textPaint.setColor(getActivity().getApplicationContext().getResources().getColor(R.color.clickable_blue));
					textPaint.setUnderlineText(false);
				}
			};
			if (!mLanguage.equalsIgnoreCase("ar") && !mLanguage.equalsIgnoreCase("fa")) {
                int mStart = dialogTows.indexOf(linkText, 0);
                int mEnd = mStart + linkText.length();
                spannableString.setSpan(clickableSpan, mStart, mEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                int mStart = dialogTows.indexOf(linkText, 0);
                int mEnd = mStart + linkText.length();
                spannableString.setSpan(clickableSpan, mStart, mEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            footerText2.setText(spannableString);
            // Without LinkMovementMethod the ClickableSpan draws but never receives taps.
            footerText2.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * This appends an HTML-rendered line to the selected-users area, aligned right for RTL.
     */
    private void addHtmlLine(String text) {
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView mLabel1 = new TextView(context);
        mLabel1.setLayoutParams(params1);
        mLabel1.setText(Html.fromHtml(text));
        if (isRtl) {
            mLabel1.setGravity(Gravity.RIGHT);
        } else {
            mLabel1.setGravity(Gravity.LEFT);
        }
        selectedUsersLayout.addView(mLabel1);
    }

    /**
     * This appends a plain grey line, aligned the same way as addHtmlLine.
     */
    private void addGreyLine(String text) {
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView mLabel1 = new TextView(context);
        mLabel1.setLayoutParams(params1);
        mLabel1.setText(text);
        mLabel1.setTextColor(context.getResources().getColor(R.color.text_grey_light));
        if (isRtl) {
            mLabel1.setGravity(Gravity.RIGHT);
        } else {
            mLabel1.setGravity(Gravity.LEFT);
        }
        selectedUsersLayout.addView(mLabel1);
    }

	private boolean hasStartTime() {
		return !checkAtText.getText().toString().isEmpty();
	}

	/**
	 * This is true only with all-clocking on and both ends moved off their defaults, compared
	 * case-insensitively. Changing just one end gives false.
	 */
	private boolean isTimeChanged() {
		return allClockingCheck.isChecked() && !allClockFromView.getText().toString().equalsIgnoreCase(defaultFirstTime) && !allClockToView.getText().toString().equalsIgnoreCase(allDayLabel);
	}

	/**
	 * With a non-empty filter, the user is added to searchResults when at least one filter id also
	 * appears in filterText and the user's orgId is among the filter ids. There is no duplicate
	 * check, so repeated calls add the user again.
	 */
	public void filterUser(com.pelvedor.timetecandroid.object.StaffItem mUser) {
		if (!this.filterIds.isEmpty()) {
		    ArrayList mUserIds = new ArrayList();
            String[] mIds = this.filterIds.split(",");
            for (int i = 0; i < mIds.length; i++) {
                mUserIds.add(mIds[i]);
            }
            ArrayList mDepts = new ArrayList();
            String[] wordList = this.filterText.split(",");
            for (int i = 0; i < wordList.length; i++) {
                mDepts.add(wordList[i]);
            }
            int matchCount = 0;
            for (int i = 0; i < mUserIds.size(); i++) {
                for (int j = 0; j < mDepts.size(); j++) {
                    // Matches are counted pairwise, so duplicates in either list raise the count.
                    if (((String) mUserIds.get(i)).equalsIgnoreCase((String) mDepts.get(j))) {
                        matchCount++;
                    }
                }
            }
            String result = matchCount + " | " + mDepts.size() + " | " + (matchCount == mDepts.size() ? true : false);
            if (matchCount > 0) {
                if (mUserIds.contains(mUser.orgId)) {
                    this.searchResults.add(mUser);
                }
            }
        }
    }

	@Override
	public void onUserChecked(com.pelvedor.timetecandroid.object.StaffItem mUser) {
		if (mUser.checked) {
		    if (searchResults.size() > 0) {
                for (int i = 0; i < searchResults.size(); i++) {
                    if (searchResults.get(i).userId.equalsIgnoreCase(mUser.userId)) {
                        searchResults.remove(i);
                    }
                }
            }
        }
		if (mUser.checked) {
			selectedCount += 1;
		} else {
			selectedCount -= 1;
		}
        updateSelectedText();
		String countLabelText = selectedCount + " " + "Users";
	}

	@Override
	public void onUserSelectionChanged(com.pelvedor.timetecandroid.object.StaffItem mUser) {
        ArrayList mIds = new ArrayList();
        // An empty filterIds splits to a single "", so only an empty orgId counts as inside it.
        String[] mWords = this.filterIds.split(",");
        for (int i = 0; i < mWords.length; i++) {
            mIds.add(mWords[i]);
        }
        if (mUser.checked) {
            if (!mIds.contains(mUser.orgId)) {
				this.pendingUserIds.add(mUser.userId);
                removedUsers.add(mUser);
            } else {
                removeSelectedName(mUser.userId);
                for (int i = 0; i < removedUsers.size(); i++) {
                    if (removedUsers.get(i).userId.equalsIgnoreCase(mUser.userId)) {
                        removedUsers.remove(i);
                        return;
                    }
                }
            }
        } else {
            removeSelectedName(mUser.userId);
            for (int i = 0; i < removedUsers.size(); i++) {
                if (removedUsers.get(i).userId.equalsIgnoreCase(mUser.userId)) {
                    removedUsers.remove(i);
                    return;
                }
            }
        }
    }

}
