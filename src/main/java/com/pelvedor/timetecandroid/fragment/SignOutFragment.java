package com.pelvedor.timetecandroid.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.ServerConnector;

import org.json.JSONException;
import org.json.JSONObject;

public class SignOutFragment extends Fragment {
	public View rootView;
	private Context context;
	private SharedPreferences preferences;
	private SharedPreferences languagePreferences;
	private ServerConnector apiClient;
	private ClockingRemarkDialog progressDialog;
	private String username;
	private String password;
	private String mobileId;
	private String notificationToggle;
	private String timeoutTitle;
	private String timeoutMessage;

	public SignOutFragment() {
	}

	private void clearRememberedCredentials() {
		if (preferences.getBoolean("ischeck_remove", false)) {
			preferences.edit().putString("username", "").apply();
			preferences.edit().putString("username_backup", "").apply();
			preferences.edit().putString("password", "").apply();
			preferences.edit().putString("password_backup", "").apply();
			preferences.edit().putString("fullnamemain", "").apply();
		}
	}

	private void showNotificationStatusError(String exception, String callName) {
		if (callName.equalsIgnoreCase("NotificationV2/setSendNotificationStatus")) {
			this.progressDialog.showRetryDialog(this.timeoutTitle, this.timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
				@Override
				public void onPositive() {
					SignOutFragment.this.progressDialog.dismiss();
					SignOutFragment.this.sendNotificationStatus();
				}

				@Override
				public void onCancel2() {
					SignOutFragment.this.progressDialog.dismiss();
				}
			});
		}
	}

	private void initViews(View rootView) {
		this.progressDialog = new ClockingRemarkDialog(this.context);
		this.timeoutTitle = this.languagePreferences.getString("titletimeout",
				this.getResources().getString(R.string.titletimeout));
		this.timeoutMessage = this.languagePreferences.getString("msgtimeout",
				this.getResources().getString(R.string.msgtimeout));
		this.apiClient = new ServerConnector(this.context, this.getActivity());
		if (this.preferences.getString("server", "0").equalsIgnoreCase("0")) {
			this.username = this.preferences.getString("username", "");
			this.password = this.preferences.getString("password", "");
			this.mobileId = this.preferences.getString("mobileid", "");
			this.notificationToggle = "0";
		}

		this.preferences.edit().putBoolean("issignout", true).apply();
		clearRememberedCredentials();
		NotificationManager notificationManager = (NotificationManager) this.getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		if (this.preferences.getString("notification", "true").equalsIgnoreCase("true")) {
			this.preferences.edit().putString("notification", String.valueOf(false)).apply();
		}

		this.sendNotificationStatus();
	}

	public void sendNotificationStatus() {
		JSONObject request = new JSONObject();

		try {
			request.put("Username", this.username);
			request.put("MD5Password", this.password);
			request.put("MobileId", this.mobileId);
			request.put("ToggleSendNotification", this.notificationToggle);
			request.put("AppVersion", this.preferences.getString("appversion", ""));
			this.apiClient.sendRequest(request.toString(), "NotificationV2/setSendNotificationStatus",
					new ServerConnector.ResponseListener() {
						@Override
						public void onError(String s) {
							SignOutFragment.this.showNotificationStatusError("",
									"NotificationV2/setSendNotificationStatus");
						}

						@Override
						public void onResponse(String s) {

						}

						@Override
						public void onCancel() {

						}
					});

			if (this.getActivity() != null) {
				this.getActivity().onBackPressed();
			}

		} catch (JSONException e) {
			this.showNotificationStatusError("", "NotificationV2/setSendNotificationStatus");
			e.getLocalizedMessage();
		}

	}

	public void signOut() {
		this.context = this.getActivity().getApplicationContext();

		((MainActivity) this.getActivity()).storeScreenKey("signout", this.getTag());
		String tag = "signout - " + this.getTag();
		this.languagePreferences = this.context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
		this.preferences = this.context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
		this.preferences.edit().putBoolean("hasloggedin", false).apply();
		this.preferences.edit().putBoolean("isdemo", false).apply();
		this.preferences.edit().putBoolean("isdemoreset", true).apply();
		this.initViews(rootView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.signOut();
		return rootView;
	}
}
