package com.pelvedor.timetecandroid.fragment;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.pelvedor.timetecandroid.R;

import app.adapter.UserCheckAdapter;

public class ClockingMonitoringFragment extends Fragment implements
		UserCheckAdapter.OnCheckListener {

	/**
	 * Static, so one instance is shared by every fragment of this class. It must be assigned
	 * before loadStrings runs, because loadStrings reads it without a null check.
	 */
	private static SharedPreferences languagePrefs;

	private String defaultTitle;
	private String extraLabelTwo;
	private String defaultStartDate;
	private String defaultTag;
	private String defaultBreakStart;
	private String defaultBreakEnd;
	private String defaultStartTime;
	private String defaultEndTime;
	private String lateIn;
	private String absent;
	private String createdOn;
	private String earlyOut;
	private String headerTitle;
	private String listTitle;

	private String checkAtTitleLabel;
	private String minsUntil;
	private String messageHint;
	private String repeatEvery;
	private String confirmLabel, confirmLabel2;
	private String cancelLabel;
	private String currentUserName;
	private String allLabel;
	private String searchKeyword2;
	private String enableMonitorAllUserLabel;
	private String alert;
	private String dialogTitle;
	private String extraLabelOne;
	private String linkPrefixText;
	private String msgNotifyOwnUserEdit;
	private String allTimeLabel;
	private String dateLabelA;
	private String enableButtonLabel;
	private String disableButtonLabel;
	private String attnMonitoring;
	private String editMonitoring;
	private String example;
	private CheckBox checkBox;

	// Reads the localized labels from the language preferences, falling back to the bundled resources
	private void loadStrings() {
		// The fallback resource is looked up on every call, even when the preference holds a
		// value. getResources() needs the fragment attached to a context, so call loadStrings only
		// while attached.
		allTimeLabel = languagePrefs.getString("titletimeout", getResources()
				.getString(R.string.titletimeout));
		dateLabelA = languagePrefs.getString("msgtimeout", getResources()
				.getString(R.string.msgtimeout));

		// SharedPreferences returns the fallback only when the key is absent. A stored value, even
		// an empty one, takes precedence over the bundled resource.
		allLabel = languagePrefs.getString("all", getResources().getString(
				R.string.all));
		// The preference key and the resource id can differ: the "select" key falls back to
		// btn_select.
		confirmLabel = languagePrefs.getString("select", getResources()
				.getString(R.string.btn_select));

		// confirmLabel2 is read from the "confirm" key, so it is separate from confirmLabel.
		confirmLabel2 = languagePrefs.getString("confirm", getResources()
				.getString(R.string.btn_confirm));

		confirmLabel = languagePrefs.getString("select", getResources()
				.getString(R.string.btn_select));

		searchKeyword2 = languagePrefs.getString("selectall", getResources()
				.getString(R.string.selectall));

		defaultTitle = languagePrefs.getString("monitoring_tardiness",
				getResources().getString(R.string.monitoring_tardiness));
		lateIn = languagePrefs.getString("latein", getResources().getString(
				R.string.latein));
		absent = languagePrefs.getString("absent", getResources().getString(
				R.string.absent));
		earlyOut = languagePrefs.getString("earlyout", getResources()
				.getString(R.string.earlyout));
		// Each field takes whatever text is stored under its key, whatever the field name
		// suggests. Here defaultStartDate holds the "extendedbreak" text.
		defaultStartDate = languagePrefs.getString("extendedbreak", getResources()
				.getString(R.string.extendedbreak));
		defaultTag = languagePrefs.getString("shorthour", getResources()
				.getString(R.string.shorthour));
		// defaultBreakEnd holds the "till" text, and defaultBreakStart below holds the "sendfrom"
		// text.
		defaultBreakEnd = languagePrefs.getString("till", getResources()
				.getString(R.string.till));
		cancelLabel = languagePrefs.getString("cancel", getResources()
				.getString(R.string.btn_cancel));
		listTitle = languagePrefs.getString("userselected", getResources()
				.getString(R.string.userselected));
		defaultBreakStart = languagePrefs.getString("sendfrom", getResources()
				.getString(R.string.sendfrom));
		messageHint = languagePrefs.getString("msg_firstclocking", getResources()
				.getString(R.string.msg_firstclocking));
		// currentUserName receives the "onlyme" label, not a user's name.
		currentUserName = languagePrefs.getString("onlyme", getResources()
				.getString(R.string.onlyme));
		alert = languagePrefs.getString("alert", getResources().getString(
				R.string.alert));
		languagePrefs.getString("msg_selectuser", getResources().getString(
				R.string.msg_selectuser));
		linkPrefixText = languagePrefs.getString("msg_notifyuser_edit", getResources()
				.getString(R.string.msg_notifyuser_edit));
		languagePrefs.getString("msg_notificationtitle",
				getResources().getString(R.string.msg_notificationtitle));
		example = languagePrefs.getString("example", getResources().getString(
				R.string.example));
		languagePrefs.getString("next", getResources().getString(
				R.string.next));
		languagePrefs.getString("back", getResources().getString(
				R.string.action_back));

		checkAtTitleLabel = languagePrefs.getString("msg_checkat_edit", getResources()
				.getString(R.string.msg_checkat_edit));
		repeatEvery = languagePrefs.getString("repeat_every", getResources()
				.getString(R.string.repeat_every));
		minsUntil = languagePrefs.getString("mins_until", getResources()
				.getString(R.string.mins_until));
		msgNotifyOwnUserEdit = languagePrefs.getString("msg_notifyownuser_edit",
				getResources().getString(R.string.msg_notifyownuser_edit));
		extraLabelOne = languagePrefs.getString("msg_messageuser_edit", getResources()
				.getString(R.string.msg_messageuser_edit));
		enableMonitorAllUserLabel = languagePrefs.getString("msg_enableallclocking_edit", getResources()
				.getString(R.string.msg_enableallclocking_edit));
	    languagePrefs.getString("timerange", getResources()
				.getString(R.string.timerange));
		defaultStartTime = languagePrefs.getString("starttime", getResources()
				.getString(R.string.starttime));
		defaultEndTime = languagePrefs.getString("endtime", getResources()
				.getString(R.string.endtime));
		languagePrefs.getString("submit", getResources().getString(R.string.submit));
		enableButtonLabel = languagePrefs.getString("enabled", getResources()
				.getString(R.string.enabled));
		disableButtonLabel = languagePrefs.getString("disabled", getResources()
				.getString(R.string.disabled));

		attnMonitoring = languagePrefs.getString("attnmonitoring", getResources()
				.getString(R.string.attnmonitoring));
		extraLabelTwo = languagePrefs.getString("usersintime", getResources()
				.getString(R.string.usersintime));
		editMonitoring = languagePrefs.getString("editmonitoring", getResources()
				.getString(R.string.editmonitoring));

		// dialogTitle holds the "loading" text.
		dialogTitle = languagePrefs.getString("loading", getResources()
				.getString(R.string.loading));

		createdOn = languagePrefs.getString("created_on", getResources()
				.getString(R.string.created_on));

		 // headerTitle holds the "last_updated_on" text, paired with createdOn above.
		 headerTitle = languagePrefs.getString("last_updated_on", getResources()
				.getString(R.string.last_updated_on));
	}


}
