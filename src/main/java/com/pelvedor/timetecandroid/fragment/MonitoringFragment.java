/*
 * Shows the stored user's clock-in monitoring settings in a swipeable, pull-to-refresh list and
 * lets the user open, delete or disable each one. onCreateView reads stored credentials and
 * localized texts, wires the views, then calls loadOrganization, whose response or error leads
 * into loadMonitoringList, while a cancel stops there. loadMonitoringList fetches, sorts and
 * converts the settings into NotificationClockinSettingInfo rows kept in monitoringList, the one
 * list that every adapter wraps and that row positions index into. Swipe menu actions post a
 * delete or status request and then reload, and the static refreshButton is the hook the status
 * update clicks to trigger that reload.
 */
package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.CustomSwipeToRefresh;
import com.pelvedor.timetecandroid.object.NotificationClockinSettingInfo;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.NotificationSettingAdapter;

public class MonitoringFragment extends Fragment {
    /**
     * Language code from the "language" preference, defaulting to "en"; it only decides isRtl.
     */
    private String language;
    private String username;
    /**
     * Read from the "password" preference and sent as MD5Password in the list request;
     * loadOrganization and the delete and status requests read the same preference directly
     * instead.
     */
    private String md5Password;
    /**
     * The single list instance that each NotificationSettingAdapter here wraps. It is cleared and
     * refilled, never replaced, so positions from item and menu clicks index straight into it. It
     * stays null until initViews creates it.
     */
    private List<NotificationClockinSettingInfo> monitoringList = null;
    /**
     * True when the language code is "ar" or "fa", in any letter case; passed to each adapter and
     * used to flip the swipe direction.
     */
    private boolean isRtl = false;
    /**
     * Application context used for preferences, adapters, menu items and toasts; dialogs and
     * activity transitions go through getActivity() instead.
     */
    private Context context;
    private ServerConnector apiClient;

    private AVLoadingIndicatorView loadingIndicator;
    private LocalizedDateFormatter dateTimeHelper;

    private SwipeMenuListView monitoringListView;
    private NotificationSettingAdapter listAdapter;
    /**
     * Public and static, so it outlives one instance's view: it holds the button of the most
     * recently inflated view, updateMonitoringStatus clicks it to reload, and onDestroyView clears
     * it only while it still belongs to this view.
     */
    public static Button refreshButton;
    private LinearLayout emptyLayout;
    private CustomSwipeToRefresh swipeRefreshLayout;
    private MainActivity mainActivity;

    /**
     * Sent as IsEnable in the list request and used to choose the swipe menu creator and the
     * status the toggle sends; onCreateView sets it to 1 each time.
     */
    private int enableStatus = 1;
    private SharedPreferences appPrefs;
    /**
     * Static store of downloaded UI texts, reassigned on every initServices call.
     */
    private static SharedPreferences languagePrefs;

    private ClockingRemarkDialog messageDialog;
    private TextView titleTextView;
    /**
     * Timeout texts shown by the retry dialog and by the error toasts of delete and status update.
     */
    private String timeoutTitle;
    private String timeoutMessage;


    private String notificationSettingsText;

    private View rootView;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; all
     * setup happens in onCreateView.
     */
    public MonitoringFragment() {

    }

    /**
     * SubContentActivity picks its screen from the "parent" extra, here "addmonitoring"; passing 0
     * for both transition resources switches off the open animation.
     */
    public void openAddMonitoring() {
        Intent myIntent = new Intent(context, SubContentActivity.class);
        myIntent.putExtra("parent", "addmonitoring");
        startActivity(myIntent);
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Same launch as openAddMonitoring, with "disabledmonitoringlist" as the parent extra.
     */
    public void openDisabledMonitoringList() {
        Intent myIntent = new Intent(context, SubContentActivity.class);
        myIntent.putExtra("parent", "disabledmonitoringlist");
        startActivity(myIntent);
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Delegates to the host activity's handleBack; mainActivity is only set by initServices, so
     * this must not be called before onCreateView.
     */
    public void openDrawer() {
        mainActivity.handleBack();
    }

    /**
     * Converts density-independent pixels with the screen's display metrics and truncates the
     * result; for example 80 dp gives 160 px at density 2.0 and 120 px at 1.5.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }

    /**
     * Order matters: the root view must exist before initServices, because initViews inside it
     * looks up every child on rootView, and loadOrganization needs the views and apiClient that
     * initServices creates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_monitoring, container, false);

        initServices();

        // Reset before loading because loadMonitoringList and setupListActions read it, and
        // onCreateView can run again on the same instance after its view has been destroyed.
        enableStatus = 1;
        // Starts the request chain; the list itself is fetched only from loadOrganization's
        // response or error callback.
        loadOrganization();


        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Compared by reference: another instance may have inflated its view since then and taken
        // over the static field, and that newer button must stay in place.
        if (rootView != null && refreshButton == rootView.findViewById(R.id.btn_refresh)) {
            refreshButton = null;
        }
        super.onDestroyView();
    }

    private void initServices() {
        // getActivity() is dereferenced directly, so this only works while attached, which holds
        // during onCreateView.
        context = getActivity().getApplicationContext();
        // Mode 0 is Context.MODE_PRIVATE. This store supplies credentials, organization id and
        // language code, and receives orgControl and isfullhierarchyright.
        appPrefs = context.getSharedPreferences("MobileTimeTec", 0);
        languagePrefs = context.getSharedPreferences("MobileTimetec_Language", 0);
        apiClient = new ServerConnector(context, getActivity());
        messageDialog = new ClockingRemarkDialog(getActivity());

        // The cast requires the host to be MainActivity; this fragment changes its public header
        // views (title, option button, sub-option icon).
        mainActivity = (MainActivity) getActivity();

        dateTimeHelper = new LocalizedDateFormatter(context);

        // Each text lookup in this class prefers the translation stored in languagePrefs under its
        // key and falls back to the bundled string resource when the key is absent.
        mainActivity.contentTitleView.setText(languagePrefs.getString("monitoring", getResources().getString(R.string.monitoring)));

        // loadPreferences must run before initViews, which writes notificationSettingsText into
        // the title view.
        loadPreferences();
        initViews(rootView);
    }

    private void loadPreferences() {
        username = appPrefs.getString("username", "");
        md5Password = appPrefs.getString("password", "");
        String mobileID = appPrefs.getString("mobileid", "");
        String userID = appPrefs.getString("companyuserid", "");

        language = appPrefs.getString("language", "en");
        if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
            isRtl = true;
        } else {
            isRtl = false;
        }

        timeoutTitle = languagePrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));
        timeoutMessage = languagePrefs.getString("msgtimeout", getResources().getString(R.string.msgtimeout));
        String error = languagePrefs.getString("error", getResources().getString(R.string.error));
        String emptyUserList = languagePrefs.getString("emptyuserlist", getResources().getString(R.string.emptyuserlist));
        String nointernet = languagePrefs.getString("conn_nointernet_error", getResources().getString(R.string.conn_nointernet_error));
        notificationSettingsText = languagePrefs.getString("msg_notificationsettings", getResources().getString(R.string.msg_notificationsettings));
    }

    private void initViews(View rootView) {
        loadingIndicator = (AVLoadingIndicatorView) rootView.findViewById(R.id.avi);

        // The host header is shared with other screens, so this fragment turns on its own
        // controls; the plus button starts disabled at half alpha until loadMonitoringList
        // succeeds and enables it.
        mainActivity.supvClockingOption.setVisibility(View.VISIBLE);
        MainActivity.contentOptionButton.setVisibility(View.VISIBLE);
        MainActivity.contentOptionButton.setImageResource(R.drawable.icn_plus);
        MainActivity.contentOptionButton.setEnabled(false);
        MainActivity.contentOptionButton.setAlpha(.5f);
        mainActivity.contentSubOptionIcon.setVisibility(View.VISIBLE);
        mainActivity.contentSubOptionIcon.setImageResource(R.drawable.icn_archive_white);

        LinearLayout monitoringListLayout = (LinearLayout) rootView.findViewById(R.id.ll_monitoringlist);
        titleTextView = (TextView) rootView.findViewById(R.id.tv_notificationsetting);
        titleTextView.setText(notificationSettingsText);

        monitoringListView = (SwipeMenuListView) rootView.findViewById(R.id.lv_clockin_monitoring_list);

        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_emptylist);
        TextView tvNoMonitoring = (TextView) rootView.findViewById(R.id.tv_nolisting);

        // Empty-state message, shown by loadMonitoringList when no rows survive its filter.
        tvNoMonitoring.setText(languagePrefs.getString("msg_emptyclockingmonitoring", getResources().getString(R.string.noclockingmonitoring_msg)));

        // Created once per view; the adapters and click handlers below all refer to this same
        // instance.
        monitoringList = new ArrayList<NotificationClockinSettingInfo>();

        // Static assignment: this instance's button becomes the one that updateMonitoringStatus
        // clicks after a status change.
        refreshButton = (Button) rootView.findViewById(R.id.btn_refresh);

        swipeRefreshLayout = rootView.findViewById(R.id.clockin_monitoring_list);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A fresh adapter over the cleared list empties the visible rows at once, before
                // the data is requested again.
                swipeRefreshLayout.setRefreshing(true);
                monitoringList.clear();
                listAdapter = new NotificationSettingAdapter(context, monitoringList, isRtl);
                monitoringListView.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();

                loadMonitoringList();

                // Runs as soon as loadMonitoringList returns, not from its callback, so the pull
                // spinner does not follow the request; the loading indicator covers the wait.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reload as a pull to refresh, and additionally closes any open swipe menu so
                // no row stays revealed after the data changes; updateMonitoringStatus triggers
                // this through performClick.
                monitoringList.clear();
                listAdapter = new NotificationSettingAdapter(context, monitoringList, isRtl);
                monitoringListView.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();
                loadMonitoringList();
                monitoringListView.smoothCloseMenu();

            }
        });
    }

    /**
     * Fetches the user's organization scope and stores it: "orgControl" receives the granted child
     * organization IDs and "isfullhierarchyright" tells whether their count matches all
     * organizations. Credentials come straight from preferences here.
     */
    private void loadOrganization() {
        setLoading(true);

        JSONObject body = new JSONObject();
        try {
            body.put("Username", appPrefs.getString("username", ""));
            body.put("MD5Password", appPrefs.getString("password", ""));
            body.put("OrganizationId", appPrefs.getString("orgid", ""));
            body.put("IsSimplify", true);

            String bodyMessage = body.toString();

            apiClient.sendRequest(bodyMessage, "AdminV2/getOrganization", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        // An empty reply means no granted organizations: both preferences are
                        // reset, and the list is still loaded below.
                        if (response.isEmpty()) {


                            appPrefs.edit().putString("orgControl", "").apply();
                            appPrefs.edit().putBoolean("isfullhierarchyright", false).apply();
                        } else {
                            // Expected shape: element 0 is the array of all organizations and
                            // element 1 an object carrying ChildOrganizationID as a
                            // comma-separated string; any other shape throws JSONException, which
                            // skips the preference updates but not the list load.
                            JSONArray myArray = new JSONArray(response);


                            JSONArray allOrgIDArray = myArray.getJSONArray(0);
                            JSONObject grantedOrgObj = myArray.getJSONObject(1);

                            String grantedOrgID = grantedOrgObj.getString("ChildOrganizationID");


                            // apply() updates the in-memory preferences immediately, so the
                            // read-back in the split below already sees this value although the
                            // disk write is asynchronous.
                            appPrefs.edit().putString("orgControl", grantedOrgID).apply();


                            // Full hierarchy right depends only on counts. The comma-separated
                            // granted IDs are split and their number is compared with the size of
                            // the all-organizations array. For example, "3,7,9" gives 3 entries
                            // and matches an array of 3. An empty ChildOrganizationID gives no
                            // entries.
                            String[] grantedOrgIDArray = grantedOrgID.isEmpty() ? new String[0] : appPrefs.getString("orgControl", "").split(",");

                            int allOrgSize = allOrgIDArray.length();


                            if (grantedOrgIDArray.length == allOrgSize) {
                                appPrefs.edit().putBoolean("isfullhierarchyright", true).apply();
                            } else {
                                appPrefs.edit().putBoolean("isfullhierarchyright", false).apply();
                            }

                            String a = appPrefs.getString("orgControl", "");


                        }
                    } catch (JSONException e) {
                        // Parse failures end here without feedback, and control falls through to
                        // loadMonitoringList.
                        e.getMessage();
                    }
                    // Outside the try, so the list is requested whether or not the organization
                    // reply parsed.
                    loadMonitoringList();
                }

                @Override
                public void onCancel() {
                    // A cancelled organization request ends the chain: the indicator is hidden and
                    // the list is not requested.
                    setLoading(false);
                }

                @Override
                public void onError(String message) {
                    // showRetryDialog only acts for the monitoring list endpoint. For this
                    // endpoint it returns without showing anything, so the monitoring list is
                    // still requested here.
                    showRetryDialog(message, "AdminV2/getOrganization");
                    loadMonitoringList();
                }
            });
        } catch (JSONException e) {
            // Only reached if building the request body fails, in which case no request is sent.
            e.getLocalizedMessage();
        }
    }

    /**
     * Requests the user's settings filtered by enableStatus, then rebuilds monitoringList, the
     * adapter, the swipe menus and the item click handler from the reply. It is the common reload
     * path for loadOrganization, pull to refresh, the refresh button, the retry dialog and a
     * successful delete.
     */
    private void loadMonitoringList() {
        monitoringListView.setClickable(false);

        JSONObject body = new JSONObject();
        try {
            body.put("Username", username);
            body.put("MD5Password", md5Password);
            body.put("IsEnable", enableStatus);

            String bodyMessage = body.toString();
            // Posted to the UI thread so the indicator is touched there whichever thread calls
            // this; skipped when the fragment is no longer attached.
            if(getActivity()!=null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(true);
                    }
                });
            }

            apiClient.sendRequest(bodyMessage, "NotificationV2/ClockingMonitoring/GetNewNotificationClockingMonitoring", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The reply must be a JSON array of objects; a non-array reply or a
                        // non-object element throws and jumps to the catch below.
                        JSONArray myArray = new JSONArray(response);

                        // Copied into a List because a JSONArray cannot be sorted in place.
                        List<JSONObject> jsonList = new ArrayList<JSONObject>();
                        JSONArray myArrayRetrieved = new JSONArray();

                        for (int i = 0; i < myArray.length(); i++) {
                            jsonList.add(myArray.getJSONObject(i));
                        }

                        // Sort by EnableStatus, descending
                        Collections.sort(jsonList, new Comparator<JSONObject>() {
                            @Override
                            public int compare(JSONObject o1, JSONObject o2) {
                                // Statuses compare as lowercased strings and the result is negated
                                // for descending order, so "1" comes before "0". If reading o1
                                // fails, both stay empty and compare equal; if only o2 fails, it
                                // counts as empty, which sorts after any non-empty status.
                                String firstStatus = new String();
                                String secondStatus = new String();
                                try {
                                    firstStatus = o1.getString("EnableStatus");
                                    secondStatus = o2.getString("EnableStatus");
                                } catch (JSONException ex) {

                                }

                                return -1 * firstStatus.toLowerCase().compareTo(secondStatus.toLowerCase());
                            }
                        });

                        // Rebuilds a JSONArray in sorted order; myArray.length() equals
                        // jsonList.size() because every element was copied.
                        for (int i = 0; i < myArray.length(); i++) {
                            myArrayRetrieved.put(jsonList.get(i));
                        }


                        NotificationClockinSettingInfo clockinSettingInfo;
                        // Cleared again here so the rows come only from this reply, including when
                        // the caller did not clear first, as loadOrganization and the retry dialog
                        // do not.
                        monitoringList.clear();

                        for (int i = 0; i < myArray.length(); i++) {
                            JSONObject obj = myArrayRetrieved.getJSONObject(i);

                            // Only objects with a non-empty NotificationLateInSettingID become
                            // rows, so list positions count kept rows only. Each getString below
                            // throws JSONException on a missing key, which abandons the rest of
                            // this handler.
                            if (!obj.getString("NotificationLateInSettingID").isEmpty()) {

                                clockinSettingInfo = new NotificationClockinSettingInfo();
                                clockinSettingInfo.masterId = obj.getString("MasterID");
                                clockinSettingInfo.lateInAutoNo = obj.getString("NotificationLateInSettingID");
                                clockinSettingInfo.tardinessAutoNo = obj.getString("NotificationTardinessSettingID");
                                clockinSettingInfo.auditDataNotAutoNo = obj.getString("NotificationAllClockingSettingID");
                                clockinSettingInfo.autoClockIn = obj.getString("UserReceivePush");
                                clockinSettingInfo.description = obj.getString("Description");
                                clockinSettingInfo.status = obj.getString("EnableStatus");
                                clockinSettingInfo.repeatMode = obj.getString("ValidateByMethod");

                                String clockinAt = "";
                                // Time fields share one step: an empty value stays empty;
                                // otherwise formatTime parses it with "HH:mm" and returns two
                                // parts, and the second, when non-empty, is appended after a
                                // space.
                                if (!obj.getString("CheckkAtTime").equalsIgnoreCase("")) {
                                    clockinAt = obj.getString("CheckkAtTime");
                                    if (!clockinAt.equalsIgnoreCase("")) {
                                        String[] clockinAtArray = dateTimeHelper.formatTime(clockinAt, "HH:mm", false);

                                        clockinAt = clockinAtArray[0];
                                        if (!clockinAtArray[1].isEmpty()) {
                                            clockinAt += " " + clockinAtArray[1];
                                        }
                                    }
                                }
                                clockinSettingInfo.checkTime = clockinAt;
                                clockinSettingInfo.repeatInterval = obj.getString("IntervalMinute");

                                String checkFromTime, checkToTime;
                                // Repeat window start, formatted like CheckkAtTime; an empty input
                                // yields an empty string.
                                if (!obj.getString("CheckFromTime").equalsIgnoreCase("")) {
                                    checkFromTime = obj.getString("CheckFromTime");
                                    if (!checkFromTime.equalsIgnoreCase("")) {
                                        String[] checkFromTimeArray = dateTimeHelper.formatTime(checkFromTime, "HH:mm", false);

                                        checkFromTime = checkFromTimeArray[0];
                                        if (!checkFromTimeArray[1].isEmpty()) {
                                            checkFromTime += " " + checkFromTimeArray[1];
                                        }
                                    }
                                } else {
                                    checkFromTime = "";
                                }

                                // Repeat window end, formatted the same way.
                                if (!obj.getString("CheckToTime").equalsIgnoreCase("")) {
                                    checkToTime = obj.getString("CheckToTime");
                                    if (!checkToTime.equalsIgnoreCase("")) {
                                        String[] checkToTimeArray = dateTimeHelper.formatTime(checkToTime, "HH:mm", false);

                                        checkToTime = checkToTimeArray[0];
                                        if (!checkToTimeArray[1].isEmpty()) {
                                            checkToTime += " " + checkToTimeArray[1];
                                        }
                                    }
                                } else {
                                    checkToTime = "";
                                }

                                clockinSettingInfo.repeatStartTime = checkFromTime;
                                clockinSettingInfo.repeatEndTime = checkToTime;

                                clockinSettingInfo.allStaff = obj.getString("ReceiverAsUponArrival");
                                clockinSettingInfo.viewType = obj.getString("CheckOnType");

                                clockinSettingInfo.selectedUserUid = obj.getString("UserList");
                                clockinSettingInfo.userListDetails = obj.getString("UserListDetails");

                                clockinSettingInfo.organizationIds = obj.getString("OrganizationList");

                                clockinSettingInfo.lateInCheckOnAll = obj.getString("LateInIsCheckOnAll");
                                clockinSettingInfo.lateInCheckOn = obj.getString("LateInIsCheckOn");

                                clockinSettingInfo.dateRange = obj.getString("EnableCustomizeMessage");

                                String messageFromDate = "";
                                // A JSON null comes back from getString as the text "null", so
                                // both that and an empty value leave the date empty; any other
                                // value is reformatted by getSlashDate from "yyyy-MM-dd".
                                if (!obj.getString("CustomizeMessageSendFromDate").equalsIgnoreCase("") &&
                                        !obj.getString("CustomizeMessageSendFromDate").equalsIgnoreCase("null")) {
                                    messageFromDate = dateTimeHelper.getSlashDate(obj.getString("CustomizeMessageSendFromDate"), "yyyy-MM-dd", false);
                                }
                                String messageToDate = "";
                                if (!obj.getString("CustomizeMessageSendTillDate").equalsIgnoreCase("") &&
                                        !obj.getString("CustomizeMessageSendTillDate").equalsIgnoreCase("null")) {
                                    messageToDate = dateTimeHelper.getSlashDate(obj.getString("CustomizeMessageSendTillDate"), "yyyy-MM-dd", false);
                                }

                                clockinSettingInfo.startDate = messageFromDate;
                                clockinSettingInfo.endDate = messageToDate;

                                String messageDate = clockinSettingInfo.startDate + " | " + clockinSettingInfo.endDate;

                                clockinSettingInfo.customMessage = obj.getString("CustomizeMessage");
                                clockinSettingInfo.hierarchyUserList = obj.getString("HierarchyUserList");

                                clockinSettingInfo.shortHour = obj.getString("Check_ShortHour");
                                clockinSettingInfo.lateIn = obj.getString("Check_LateIn");
                                clockinSettingInfo.extendedBreak = obj.getString("Check_ExtendedBreak");
                                clockinSettingInfo.earlyOut = obj.getString("Check_EarlyOut");
                                clockinSettingInfo.absent = obj.getString("Check_Absent");
                                clockinSettingInfo.tardinessCheckOn = obj.getString("TardinessIsCheckOn");
                                clockinSettingInfo.tardinessCheckOnAll = obj.getString("TardinessIsCheckOnAll");
                                clockinSettingInfo.allClocking = obj.getString("CheckAllClocking");

                                String createdDate = "";

                                // Created and updated stamps are parsed with "yyyy-MM-dd hh:mm"
                                // and joined as the getSlashDate result, a space, then both
                                // formatTime parts separated by a space.
                                String[] datetime = dateTimeHelper.formatTime(obj.getString("CreatedDate"), "yyyy-MM-dd hh:mm", false);
                                createdDate = dateTimeHelper.getSlashDate(obj.getString("CreatedDate"), "yyyy-MM-dd hh:mm", false) + " "
                                        + datetime[0] + " " + datetime[1];

                                String updatedDate = "";

                                String[] udatetime = dateTimeHelper.formatTime(obj.getString("UpdatedDate"), "yyyy-MM-dd hh:mm", false);
                                updatedDate = dateTimeHelper.getSlashDate(obj.getString("UpdatedDate"), "yyyy-MM-dd hh:mm", false) + " "
                                        + udatetime[0] + " " + udatetime[1];

                                clockinSettingInfo.createdOn = createdDate;
                                clockinSettingInfo.updatedOn = updatedDate;

                                String allClockingFromString = "";
                                // The all-clocking window uses the same time formatting as the
                                // check times above.
                                if (!obj.getString("AllClockingFromTime").equalsIgnoreCase("")) {
                                    allClockingFromString = obj.getString("AllClockingFromTime");
                                    if (!allClockingFromString.equalsIgnoreCase("")) {
                                        String[] allClockingFromTimeArray = dateTimeHelper.formatTime(allClockingFromString, "HH:mm", false);

                                        allClockingFromString = allClockingFromTimeArray[0];
                                        if (!allClockingFromTimeArray[1].isEmpty()) {
                                            allClockingFromString += " " + allClockingFromTimeArray[1];
                                        }
                                    }

                                }
                                String allClockingToString = "";
                                if (!obj.getString("AllClockingToTime").equalsIgnoreCase("")) {
                                    allClockingToString = obj.getString("AllClockingToTime");
                                    if (!allClockingToString.equalsIgnoreCase("")) {
                                        String[] allClockingToTimeArray = dateTimeHelper.formatTime(allClockingToString, "HH:mm", false);

                                        allClockingToString = allClockingToTimeArray[0];
                                        if (!allClockingToTimeArray[1].isEmpty()) {
                                            allClockingToString += " " + allClockingToTimeArray[1];
                                        }
                                    }

                                }

                                clockinSettingInfo.allClockingStartTime = allClockingFromString;
                                clockinSettingInfo.allClockingEndTime = allClockingToString;


                                monitoringList.add(clockinSettingInfo);
                            }
                        }

                        // A new adapter over the refilled list replaces the one set before the
                        // request.
                        listAdapter = new NotificationSettingAdapter(context, monitoringList, isRtl);
                        monitoringListView.setAdapter(listAdapter);
                        listAdapter.notifyDataSetChanged();

                        // Installed again after every successful load so the menu creator follows
                        // the current enableStatus.
                        setupListActions();

                        // When no row survives the filter, the placeholder takes the list view's
                        // place.
                        if (monitoringList.isEmpty()) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            monitoringListView.setVisibility(View.GONE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                            monitoringListView.setVisibility(View.VISIBLE);
                        }

                        // Data has arrived, so the header plus button becomes usable at full
                        // alpha.
                        MainActivity.contentOptionButton.setImageResource(R.drawable.icn_plus);
                        MainActivity.contentOptionButton.setVisibility(View.VISIBLE);
                        MainActivity.contentOptionButton.setEnabled(true);
                        MainActivity.contentOptionButton.setAlpha(1f);

                        monitoringListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                                // position indexes monitoringList directly, which holds because
                                // the adapter is built over exactly that list. Putting the row
                                // into the intent requires NotificationClockinSettingInfo to be
                                // Serializable or Parcelable.
                                NotificationClockinSettingInfo clockinSettingInfo = monitoringList.get(position);

                                Intent myIntent = new Intent(context, SubContentActivity.class);
                                myIntent.putExtra("parent", "editmonitoring");
                                myIntent.putExtra("monitoringinfo", clockinSettingInfo);
                                myIntent.putExtra("mode", 0);
                                startActivity(myIntent);
                                getActivity().overridePendingTransition(0, 0);

                            }
                        });

                        // Reached only when the whole reply parsed without an exception.
                        setLoading(false);
                    } catch (JSONException e) {
                        e.getLocalizedMessage();
                    }
                }

                @Override
                public void onCancel() {
                    // Cancelling hides the indicator and keeps whatever rows are already shown.
                    setLoading(false);
                }

                @Override
                public void onError(String message) {
                    // For this endpoint showRetryDialog offers a retry that calls
                    // loadMonitoringList again.
                    showRetryDialog(message, "NotificationV2/ClockingMonitoring/GetNewNotificationClockingMonitoring");
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Shows the timeout choice dialog, with timeoutTitle and timeoutMessage as its text, only for
     * the list endpoint; for any other api value it does nothing.
     */
    private void showRetryDialog(String message, String api) {

        if (api.equalsIgnoreCase("NotificationV2/ClockingMonitoring/GetNewNotificationClockingMonitoring")) {
            messageDialog.showChoiceDialog(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    messageDialog.dismiss();
                    // Retry reruns the full list request, which clears and rebuilds monitoringList
                    // itself.
                    loadMonitoringList();
                }

                @Override
                public void onNegative() {
                    messageDialog.dismiss();
                }
            });
        }
    }

    /**
     * Sets the swipe direction, the two-item swipe menu and its actions, and keeps row swipes from
     * starting a pull to refresh; called after each successful list load.
     */
    private void setupListActions() {
        // RTL languages swipe the other way
        if (isRtl) {
            monitoringListView.setSwipeDirection(-1);
        } else {
            monitoringListView.setSwipeDirection(1);
        }

        // Items are added delete first, then archive, and that order defines the indices handled
        // in onMenuItemClick.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        context);

                deleteItem.setBackground(new ColorDrawable(Color.rgb(120, 188, 226)));
                // Each item is 80 dp wide, converted to pixels for the current screen.
                deleteItem.setWidth(dpToPx(80));
                deleteItem.setIcon(R.drawable.ic_delete30);
                menu.addMenuItem(deleteItem);


                SwipeMenuItem archiveItem = new SwipeMenuItem(
                        context);

                archiveItem.setBackground(new ColorDrawable(Color.rgb(201, 201, 206)));
                archiveItem.setWidth(dpToPx(80));
                archiveItem.setIcon(R.drawable.icn_archive_gray_30);
                menu.addMenuItem(archiveItem);
            }
        };

        // Used when enableStatus is not 1; its items are built in the same order, so the same
        // index handling applies.
        SwipeMenuCreator offCreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        context);

                deleteItem.setBackground(new ColorDrawable(Color.rgb(120, 188, 226)));
                deleteItem.setWidth(dpToPx(80));
                deleteItem.setIcon(R.drawable.ic_delete30);
                menu.addMenuItem(deleteItem);

                SwipeMenuItem archiveItem = new SwipeMenuItem(
                        context);

                archiveItem.setBackground(new ColorDrawable(Color.rgb(201, 201, 206)));
                archiveItem.setWidth(dpToPx(80));
                archiveItem.setIcon(R.drawable.icn_archive_gray_30);
                menu.addMenuItem(archiveItem);
            }
        };

        if (enableStatus == 1) {
            monitoringListView.setMenuCreator(creator);
        } else {
            monitoringListView.setMenuCreator(offCreator);
        }

        // Menu index 0 deletes the setting, index 1 toggles its status
        monitoringListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position indexes monitoringList, which matches the adapter's rows since both
                // come from the same list.
                NotificationClockinSettingInfo info = monitoringList.get(position);

                switch (index) {
                    case 0:
                        // Passes the row's three setting IDs; the list reloads only after the
                        // server replies.
                        deleteMonitoringSetting(info.lateInAutoNo, info.tardinessAutoNo, info.auditDataNotAutoNo);
                        break;
                    case 1:
                        // The toggle sends the opposite of the current filter: from the enabled
                        // list (enableStatus 1) it sends 0, otherwise 1.
                        if (enableStatus == 1) {
                            updateMonitoringStatus(info.lateInAutoNo, info.tardinessAutoNo, info.auditDataNotAutoNo, 0);
                        } else {
                            updateMonitoringStatus(info.lateInAutoNo, info.tardinessAutoNo, info.auditDataNotAutoNo, 1);
                        }
                        break;
                }
                // Returning true tells SwipeMenuListView not to close the menu on its own.
                return true;
            }
        });

        monitoringListView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
            }

            @Override
            public void onMenuClose(int position) {
            }
        });

        monitoringListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // Disables pull to refresh while a row is swiped, so a horizontal swipe with some
                // vertical movement does not start a reload; onSwipeEnd turns it back on.
                swipeRefreshLayout.setEnabled(false);
            }

            @Override
            public void onSwipeEnd(int position) {
                swipeRefreshLayout.setEnabled(true);
            }
        });
    }

    /**
     * This deletes the setting for the three IDs taken from the swiped row. Errors hide the
     * indicator and show the timeout message.
     */
    private void deleteMonitoringSetting(String notiLateInId, String notiTardinessId, String notiAllAuditId) {
        setLoading(true);
        JSONObject body = new JSONObject();
        try {
            body.put("Username", appPrefs.getString("username", ""));
            body.put("MD5Password", appPrefs.getString("password", ""));
            body.put("LateInSettingId", notiLateInId);
            body.put("TardinessSettingId", notiTardinessId);
            body.put("AuditDataNotSettingId", notiAllAuditId);

            String bodyMessage = body.toString();

            apiClient.sendRequest(bodyMessage, "NotificationV2/ClockingMonitoring/DeleteNewClockingMonitoringSetting", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    // The reply body is not inspected: any response empties the visible list and
                    // then reloads it from the server.
                    monitoringList.clear();
                    listAdapter = new NotificationSettingAdapter(context, monitoringList, isRtl);
                    monitoringListView.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();

                    loadMonitoringList();
                }

                @Override
                public void onCancel() {
                    setLoading(false);
                }

                @Override
                public void onError(String message) {
                    // showRetryDialog does nothing for this endpoint, so the toast is the only
                    // error feedback the user sees.
                    showRetryDialog(message, "NotificationV2/ClockingMonitoring/DeleteNewClockingMonitoringSetting");
                    setLoading(false);
                    Toast.makeText(context, timeoutMessage, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Sends the new EnableStatus, 0 or 1 as chosen by the swipe menu handler, for the row's three
     * setting IDs.
     */
    private void updateMonitoringStatus(String notiLateInId, String notiTardinessId, String notiAllAuditId, int status) {
        setLoading(true);
        JSONObject body = new JSONObject();
        try {
            body.put("Username", appPrefs.getString("username", ""));
            body.put("MD5Password", appPrefs.getString("password", ""));
            body.put("LateInSettingId", notiLateInId);
            body.put("TardinessSettingId", notiTardinessId);
            body.put("AuditDataNotSettingId", notiAllAuditId);
            body.put("EnableStatus", status);

            String bodyMessage = body.toString();

            apiClient.sendRequest(bodyMessage, "NotificationV2/ClockingMonitoring/SetNewClockingMonitoringSettingStatus", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    setLoading(false);
                    // refreshButton holds the latest inflated view's button and is null after that
                    // view is destroyed; performClick reuses the refresh handler, which also
                    // closes the open swipe menu.
                    if (refreshButton != null) {
                        refreshButton.performClick();
                    }
                }

                @Override
                public void onCancel() {
                    setLoading(false);
                }

                @Override
                public void onError(String message) {
                    // As with delete, no dialog appears for this endpoint; only the toast does.
                    showRetryDialog(message, "NotificationV2/ClockingMonitoring/SetNewClockingMonitoringSettingStatus");
                    setLoading(false);
                    Toast.makeText(context, timeoutMessage, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Sets both the view's visibility and the indicator's own show or hide state; as a view change
     * it must run on the UI thread, which is why loadMonitoringList posts its call.
     */
    private void setLoading(boolean load) {
        if (load) {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
        } else {
            loadingIndicator.setVisibility(View.GONE);
            loadingIndicator.hide();
        }
    }
}
