/*
 * Lists clocking-monitoring notification settings from the server and lets the user open, delete
 * or toggle each one from a swipe menu. onCreateView wires the preferences, server connector,
 * timeout dialog, date formatter and views, then calls fetchOrganization. That stores hierarchy
 * data and moves on to loadNotificationSettings after success, a parse failure or an error, but
 * not after a cancel. The load sorts and filters the JSON rows into NotificationClockinSettingInfo
 * objects, binds them through a fresh adapter and rebuilds the swipe menu. Delete and status
 * requests end by triggering the same load, and monitoringList is the one list that the adapter,
 * row clicks and menu clicks all index into.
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

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.CustomSwipeToRefresh;
import com.pelvedor.timetecandroid.object.NotificationClockinSettingInfo;
import com.wang.avi.AVLoadingIndicatorView;

import app.adapter.NotificationSettingAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationMonitoringFragment extends Fragment {

    private String username;
    private String md5Password;
    private String language;
    /**
     * Static, so it is shared by all instances; initDependencies assigns it, so loadPreferences
     * and initViews must run after that.
     */
    private static SharedPreferences languagePrefs;
    private String timeoutTitle;
    private String timeoutMessage;
    /**
     * Set by loadPreferences from the language; it picks the swipe direction and is passed to
     * every adapter built here.
     */
    private boolean isRtl = false;
    /**
     * Stays null until initViews creates it. Each load clears and refills this same instance, and
     * every new adapter wraps it, so row and menu positions index straight into it.
     */
    private List<NotificationClockinSettingInfo> monitoringList = null;
    private AVLoadingIndicatorView loadingIndicator;
    private LinearLayout headerLayout, emptyLayout;
    private SwipeMenuListView listView;
    /**
     * Public and static: it holds the button of the most recently created view. Clicking it clears
     * the list and reloads, and updateStatus clicks it after a status change.
     */
    public static Button refreshButton;
    private String notificationSettingsText;
    private TextView settingTitleView;
    private View rootView;
    private SharedPreferences preferences;
    private Context context;
    private ServerConnector apiClient;
    private LocalizedDateFormatter dateFormatter;
    private ClockingRemarkDialog timeoutDialog;
    private NotificationSettingAdapter adapter;
    /**
     * A value of 1 picks the archive-icon menu, whose second item sends status 0; any other value
     * picks the approve-icon menu, whose second item sends status 1.
     */
    private int menuMode = 0;

    private CustomSwipeToRefresh swipeRefreshLayout;

    /**
     * Posts one row's three setting ids with the stored credentials. On success the list is
     * emptied and bound to an empty adapter before reloading, so the deleted row disappears at
     * once. The indicator is left on for the reload to hide, and failures go to handleError, which
     * only hides the indicator for this endpoint.
     */
    private void deleteSetting(String lateInSettingId, String tardinessSettingId, String auditDataNotSettingId){

        showLoading(true);

        JSONObject json = new JSONObject();
        try {
            // Credentials are read from preferences at call time here, not from the username and
            // md5Password fields cached by loadPreferences.
            json.put("Username",preferences.getString("username",""));
            json.put("MD5Password",preferences.getString("password",""));
            json.put("LateInSettingId",lateInSettingId);
            json.put("TardinessSettingId",tardinessSettingId);
            json.put("AuditDataNotSettingId",auditDataNotSettingId);
            String jsonData = json.toString();
            apiClient.sendRequest(jsonData, "NotificationV2/ClockingMonitoring/DeleteNewClockingMonitoringSetting", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    monitoringList.clear();
                    adapter = new NotificationSettingAdapter(context,monitoringList,isRtl);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    loadNotificationSettings();
                }

                @Override
                public void onCancel() {
                    showLoading(false);
                }

                @Override
                public void onError(String error) {

                    handleError(error, "NotificationV2/ClockingMonitoring/DeleteNewClockingMonitoringSetting");
                }
            });
        }catch (JSONException je){
            je.getLocalizedMessage();
        }

    }
    /**
     * Converts density-independent pixels to pixels for the current display: 80 dp at density 2.0
     * gives 160 px, and the int cast drops any fraction.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Fetches all settings and rebuilds the list. The activity check returns early when the
     * fragment has no activity, because runOnUiThread is called on it below.
     */
    private void loadNotificationSettings() {
        if (getActivity() == null) {
            return;
        }
        // Row clicks are turned off during the load; each successful response installs a fresh
        // item click listener.
        listView.setClickable(false);
        JSONObject json = new JSONObject();
        try {
            json.put("Username", username);
            json.put("MD5Password", md5Password);
            json.put("IsEnable",0);
            String jsonData = json.toString();

            // Runs the indicator change on the UI thread whatever thread calls this method.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading(true);
                }
            });

            apiClient.sendRequest(jsonData, "NotificationV2/ClockingMonitoring/GetNewNotificationClockingMonitoring", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {

                        // The response must be a JSON array of setting objects; anything else
                        // throws JSONException and the catch below shows the empty layout.
                        JSONArray array = new JSONArray(response);
                        JSONArray sortedJsonArray = new JSONArray();

                        // Copies the rows into a List because JSONArray cannot be sorted with
                        // Collections.sort.
                        List<JSONObject> jsonValues = new ArrayList<JSONObject>();
                        for (int i = 0; i < array.length(); i++) {
                            jsonValues.add(array.getJSONObject(i));
                        }
                        // descending by EnableStatus, case-insensitive
                        Collections.sort(jsonValues, new Comparator<JSONObject>() {

                            @Override
                            public int compare(JSONObject a, JSONObject b) {
                                String valA = new String();
                                String valB = new String();

                                try {
                                    valA = a.getString("EnableStatus");
                                    valB = b.getString("EnableStatus");
                                }
                                catch (JSONException e) {
                                }

                                // Negating compareTo gives descending order: for "1" and "0",
                                // "1".compareTo("0") is 1, negated to -1, so "1" sorts first. If
                                // the lookup for a throws, both values stay empty and the pair
                                // compares equal; if only b lacks the key, a sorts ahead of it.
                                return -valA.toLowerCase().compareTo(valB.toLowerCase());
                            }
                        });

                        // Rebuilds a JSONArray of the same length in sorted order, which the parse
                        // loop below reads by index.
                        for (int i=0;i<array.length();i++) {
                            sortedJsonArray.put(jsonValues.get(i));
                        }


                        monitoringList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = sortedJsonArray.getJSONObject(i);

                            // Rows with an empty late-in setting id are skipped. monitoringList
                            // can therefore be shorter than the response, and its positions, not
                            // the response's, are the ones the adapter and click handlers use.
                            if (!object.getString("NotificationLateInSettingID").isEmpty()) {
                                // Every field below is read with getString, which throws on a
                                // missing key, so one incomplete row aborts the whole load. Values
                                // are stored as strings, including flags and numbers such as
                                // IntervalMinute.
                                NotificationClockinSettingInfo settingInfo = new NotificationClockinSettingInfo();
                                settingInfo.masterId = object.getString("MasterID");//master ID
                                settingInfo.lateInAutoNo = object.getString("NotificationLateInSettingID");
                                settingInfo.tardinessAutoNo = object.getString("NotificationTardinessSettingID");
                                settingInfo.auditDataNotAutoNo = object.getString("NotificationAllClockingSettingID");
                                settingInfo.autoClockIn = object.getString("UserReceivePush");
                                settingInfo.description = object.getString("Description");
                                settingInfo.status = object.getString("EnableStatus");
                                settingInfo.repeatMode = object.getString("ValidateByMethod");

                                String settingTime = "";
                                // A time is reformatted only when it is non-empty. formatTime
                                // parses it with the pattern HH:mm; element 0 becomes the text,
                                // and element 1 is appended after a space when non-empty. An empty
                                // source stays empty, and the same steps repeat for the range and
                                // all-clocking times below.
                                if (!object.getString("CheckkAtTime").equalsIgnoreCase("")){
                                    settingTime = object.getString("CheckkAtTime");
                                    String [] formatTimeArr = null;
                                    if (!settingTime.equalsIgnoreCase("")){
                                        formatTimeArr = dateFormatter.formatTime(settingTime, "HH:mm",false);
                                        settingTime = formatTimeArr[0];
                                        if (!formatTimeArr[1].isEmpty()){
                                            settingTime = settingTime +" "+formatTimeArr[1];
                                        }
                                    }
                                }
                                settingInfo.checkTime = settingTime;
                                settingInfo.repeatInterval = object.getString("IntervalMinute");

                                String settingTimeFrom = "";
                                if (!object.getString("CheckFromTime").equalsIgnoreCase("")){
                                    settingTimeFrom = object.getString("CheckFromTime");
                                    String [] formatTimeArr = null;
                                    if (!settingTimeFrom.equalsIgnoreCase("")){
                                        formatTimeArr = dateFormatter.formatTime(settingTimeFrom, "HH:mm",false);
                                        settingTimeFrom = formatTimeArr[0];
                                        if (!formatTimeArr[1].isEmpty()){
                                            settingTimeFrom = settingTimeFrom +" "+formatTimeArr[1];
                                        }
                                    }
                                }

                                String settingTimeTo = "";
                                if (!object.getString("CheckToTime").equalsIgnoreCase("")){
                                    settingTimeTo = object.getString("CheckToTime");
                                    String [] formatTimeArr = null;
                                    if (!settingTimeTo.equalsIgnoreCase("")){
                                        formatTimeArr = dateFormatter.formatTime(settingTimeTo, "HH:mm",false);
                                        settingTimeTo = formatTimeArr[0];
                                        if (!formatTimeArr[1].isEmpty()){
                                            settingTimeTo = settingTimeTo +" "+formatTimeArr[1];
                                        }
                                    }
                                }

                                settingInfo.repeatStartTime = settingTimeFrom;
                                settingInfo.repeatEndTime = settingTimeTo;
                                settingInfo.allStaff = object.getString("ReceiverAsUponArrival");
                                settingInfo.viewType = object.getString("CheckOnType");
                                settingInfo.selectedUserUid = object.getString("UserList");
                                settingInfo.userListDetails = object.getString("UserListDetails");
                                settingInfo.organizationIds = object.getString("OrganizationList");

                                settingInfo.lateInCheckOnAll = object.getString("LateInIsCheckOnAll");
                                settingInfo.lateInCheckOn = object.getString("LateInIsCheckOn");

                                settingInfo.dateRange =  object.getString("EnableCustomizeMessage");
                                String sendFrom = "";
                                String sendTill = "";
                                String range = "";
                                // A send date of "" or the literal text "null" is left empty
                                // rather than passed to getSlashDate with the pattern yyyy-MM-dd.
                                if (!object.getString("CustomizeMessageSendFromDate").equalsIgnoreCase("")&& !object.getString("CustomizeMessageSendFromDate").equalsIgnoreCase("null")){
                                    sendFrom = dateFormatter.getSlashDate(object.getString("CustomizeMessageSendFromDate"),"yyyy-MM-dd",false);
                                }

                                if (!object.getString("CustomizeMessageSendTillDate").equalsIgnoreCase("")&& !object.getString("CustomizeMessageSendTillDate").equalsIgnoreCase("null")){
                                    sendTill = dateFormatter.getSlashDate(object.getString("CustomizeMessageSendTillDate"),"yyyy-MM-dd",false);
                                }

                                settingInfo.startDate = sendFrom;
                                settingInfo.endDate = sendTill;
                                range = settingInfo.startDate + " | "+settingInfo.endDate;


                                settingInfo.customMessage =  object.getString("CustomizeMessage");
                                settingInfo.hierarchyUserList = object.getString("HierarchyUserList");


                                settingInfo.shortHour =  object.getString("Check_ShortHour");
                                settingInfo.lateIn =  object.getString("Check_LateIn");
                                settingInfo.extendedBreak =  object.getString("Check_ExtendedBreak");
                                settingInfo.earlyOut =  object.getString("Check_EarlyOut");
                                settingInfo.absent =  object.getString("Check_Absent");

                                settingInfo.tardinessCheckOn = object.getString("TardinessIsCheckOn");
                                settingInfo.tardinessCheckOnAll = object.getString("TardinessIsCheckOnAll");

                                settingInfo.allClocking =  object.getString("CheckAllClocking");

                                // Created and updated stamps are built from the getSlashDate text,
                                // a space, formatTime element 0, a space and element 1, using the
                                // pattern yyyy-MM-dd hh:mm. Unlike the time fields, element 1 is
                                // appended even when empty.
                                String [] createDateStrArr =  dateFormatter.formatTime(object.getString("CreatedDate"),"yyyy-MM-dd hh:mm",false);
                                String createDate =  dateFormatter.getSlashDate(object.getString("CreatedDate"),"yyyy-MM-dd hh:mm",false) + " "+createDateStrArr[0]+" "+createDateStrArr[1];
                                settingInfo.createdOn =  createDate;
                                String [] updateDateStrArr =  dateFormatter.formatTime(object.getString("UpdatedDate"),"yyyy-MM-dd hh:mm",false);
                                String updateDate =  dateFormatter.getSlashDate(object.getString("UpdatedDate"),"yyyy-MM-dd hh:mm",false) + " "+updateDateStrArr[0]+" "+updateDateStrArr[1];
                                settingInfo.updatedOn =  updateDate;


                                String reminderTimeFrom = "";
                                if (!object.getString("AllClockingFromTime").equalsIgnoreCase("")){
                                    reminderTimeFrom = object.getString("AllClockingFromTime");
                                    String [] formatTimeArr = null;
                                    if (!reminderTimeFrom.equalsIgnoreCase("")){
                                        formatTimeArr = dateFormatter.formatTime(reminderTimeFrom, "HH:mm",false);
                                        reminderTimeFrom = formatTimeArr[0];
                                        if (!formatTimeArr[1].isEmpty()){
                                            reminderTimeFrom = reminderTimeFrom +" "+formatTimeArr[1];
                                        }
                                    }
                                }

                                String reminderTimeTo = "";
                                if (!object.getString("AllClockingToTime").equalsIgnoreCase("")){
                                    reminderTimeTo = object.getString("AllClockingToTime");
                                    String [] formatTimeArr = null;
                                    if (!reminderTimeTo.equalsIgnoreCase("")){
                                        formatTimeArr = dateFormatter.formatTime(reminderTimeTo, "HH:mm",false);
                                        reminderTimeTo = formatTimeArr[0];
                                        if (!formatTimeArr[1].isEmpty()){
                                            reminderTimeTo = reminderTimeTo +" "+formatTimeArr[1];
                                        }
                                    }
                                }


                                settingInfo.allClockingStartTime =  reminderTimeFrom;
                                settingInfo.allClockingEndTime =  reminderTimeTo;

                                monitoringList.add(settingInfo);


                            }
                        }

                        // A new adapter wraps the same monitoringList on each load. The swipe menu
                        // is then rebuilt, so its direction follows isRtl and its listeners read
                        // this list.
                        adapter = new NotificationSettingAdapter(context, monitoringList, isRtl);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        setupSwipeMenu();

                        // An empty result swaps the list view for the empty-state layout;
                        // otherwise the list is shown again.
                        if (monitoringList.isEmpty()) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);

                        }

                        // Opens the edit screen in SubContentActivity with the chosen setting,
                        // parent "editmonitoring" and mode 1. Passing 0 for both transitions
                        // suppresses the animation.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                NotificationClockinSettingInfo info = monitoringList.get(i);
                                Intent mIntent = new Intent(context, SubContentActivity.class);
                                mIntent.putExtra("parent", "editmonitoring");
                                mIntent.putExtra("monitoringinfo", info);
                                mIntent.putExtra("mode",1);
                                startActivity(mIntent);
                                getActivity().overridePendingTransition(0, 0);
                            }
                        });

                        showLoading(false);

                    } catch (JSONException je) {
                        je.getLocalizedMessage();
                        emptyLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        showLoading(false);
                    }

                }

                @Override
                public void onCancel() {
                    showLoading(false);
                }

                @Override
                public void onError(String error) {
                    handleError(error, "NotificationV2/ClockingMonitoring/GetNewNotificationClockingMonitoring");
                }
            });


        } catch (JSONException je) {
            je.getLocalizedMessage();
        }
    }

    /**
     * Requests organization data for the stored org id and stores the ChildOrganizationID list and
     * a full-hierarchy flag in preferences before loading the settings. Success, a parse failure
     * and an error all reach loadNotificationSettings; a cancel does not.
     */
    private void fetchOrganization() {
        showLoading(true);
        JSONObject json = new JSONObject();
        try {
            json.put("Username",preferences.getString("username",""));
            json.put("MD5Password",preferences.getString("password",""));
            json.put("OrganizationId",preferences.getString("orgid",""));
            json.put("IsSimplify",true);
            String jsonData = json.toString();
            apiClient.sendRequest(jsonData, "AdminV2/getOrganization", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {

                    try{

                        // Element 0 must be an array, and element 1 an object with a
                        // comma-separated ChildOrganizationID. The flag is true when the id count
                        // equals the length of element 0: "3,5,8" splits into 3 ids, so a 3-entry
                        // array gives true and a 4-entry array gives false. An empty response
                        // clears orgControl and the flag.
                        if (!response.isEmpty()) {
                            JSONArray result = new JSONArray(response);
                            JSONArray count = result.getJSONArray(0);

                            JSONObject idObject = result.getJSONObject(1);
                            String orgControl = idObject.getString("ChildOrganizationID");
                            preferences.edit().putString("orgControl",orgControl).apply();
                            String [] orgControlArr = preferences.getString("orgControl","").split(",");

                            if (orgControlArr.length == count.length()){
                                preferences.edit().putBoolean("isfullhierarchyright",true).apply();
                            }else{
                                preferences.edit().putBoolean("isfullhierarchyright",false).apply();
                            }
                            preferences.getString("orgControl","");

                        }else{
                            preferences.edit().putString("orgControl","").apply();
                            preferences.edit().putBoolean("isfullhierarchyright",false).apply();
                        }
                    }catch (JSONException je){je.getMessage();}


                    // Runs after the try block whether parsing succeeded or threw. Every throwing
                    // call comes before the first put, so on a throw nothing from this response is
                    // stored and earlier values remain.
                    loadNotificationSettings();
                }

                @Override
                public void onCancel() {
                    showLoading(false);
                }

                @Override
                public void onError(String error) {
                    handleError(error, "AdminV2/getOrganization");
                }
            });
        } catch (JSONException je) {
            je.getLocalizedMessage();
        }
    }

    private void handleError(String error, String apiName) {
        // Only a failed list load shows the timeout dialog, and its positive choice retries the
        // load. A failed organization fetch still loads the list.
        showLoading(false);
        // Names are compared case-insensitively against the literals that callers pass. Delete and
        // status-update failures match neither branch, so for them this only hides the indicator.
        if (apiName.equalsIgnoreCase("AdminV2/getOrganization")) {
            loadNotificationSettings();
        } else if (apiName.equalsIgnoreCase("NotificationV2/ClockingMonitoring/GetNewNotificationClockingMonitoring")) {
            // A retry that fails again comes back to this branch, so the dialog can reappear until
            // the user cancels.
            timeoutDialog.showTimeoutDialog(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    timeoutDialog.dismiss();
                    loadNotificationSettings();
                }

                @Override
                public void onCancel2() {
                    timeoutDialog.dismiss();
                }
            });
        }
    }

    /**
     * Caches the credentials and the localized texts; each text comes from languagePrefs under its
     * key, with the bundled string resource as fallback. The language defaults to "en", and only
     * "ar" or "fa" sets isRtl. This must run before initViews, which shows the title text read
     * here.
     */
    private void loadPreferences() {
        username = preferences.getString("username", "");
        md5Password = preferences.getString("password", "");
        String mobileDeviceId = preferences.getString("mobileid", "");
        String userId = preferences.getString("companyuserid", "");
        language = preferences.getString("language", "en");
        if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")){
            isRtl = true;
        }else{
            isRtl = false;
        }

        timeoutTitle = languagePrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));
        timeoutMessage = languagePrefs.getString("msgtimeout", getResources().getString(R.string.msgtimeout));
        String errorTitle = languagePrefs.getString("error", getResources().getString(R.string.error));
        String userEmpty = languagePrefs.getString("emptyuserlist", getResources().getString(R.string.emptyuserlist));
        String noInternetError = languagePrefs.getString("conn_nointernet_error", getResources().getString(R.string.conn_nointernet_error));

        notificationSettingsText =  languagePrefs.getString("msg_notificationsettings", getResources().getString(R.string.msg_notificationsettings));
    }

    /**
     * Binds the views, hides the header and fills the title and empty-list texts. It creates
     * monitoringList, so it must run before any load. Both refresh paths clear the list and bind
     * an empty adapter before reloading, so stale rows are not shown during the request.
     */
    private void initViews(View v) {
        loadingIndicator = v.findViewById(R.id.avi);
        LinearLayout contentLayout = v.findViewById(R.id.ll_monitoringlist);
        headerLayout = v.findViewById(R.id.ll_monitoring_header);
        headerLayout.setVisibility(View.GONE);
        settingTitleView= v.findViewById(R.id.tv_notificationsetting);
        settingTitleView.setText(notificationSettingsText);

        listView = v.findViewById(R.id.lv_clockin_monitoring_list);
        emptyLayout = v.findViewById(R.id.ll_emptylist);
        TextView tvMsgEmpty = v.findViewById(R.id.tv_nolisting);
        tvMsgEmpty.setText(languagePrefs.getString("msg_emptyclockingmonitoring", getResources().getString(R.string.noclockingmonitoring_msg)));
        monitoringList = new ArrayList<>();
        // Overwrites the static field with this view's button, so a later view replaces an earlier
        // one.
        refreshButton = (Button) v.findViewById(R.id.btn_refresh);
        swipeRefreshLayout = v.findViewById(R.id.clockin_monitoring_list);


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                monitoringList.clear();
                adapter = new NotificationSettingAdapter(context,monitoringList,isRtl);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                loadNotificationSettings();
                // Turns the pull spinner off as soon as loadNotificationSettings returns; the
                // loading indicator shown by that method covers the request.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monitoringList.clear();
                adapter = new NotificationSettingAdapter(context,monitoringList,isRtl);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                loadNotificationSettings();
                // Closes any row whose swipe menu is open, so no menu stays open over the reloaded
                // list.
                listView.smoothCloseMenu();
            }
        });
    }

    /**
     * Called after each successful load, and it replaces the menu creator and all listeners each
     * time. Right-to-left languages swipe rows to the right; all others swipe left.
     */
    private void setupSwipeMenu() {

        if (isRtl){
            listView.setSwipeDirection(SwipeMenuListView.DIRECTION_RIGHT);
        }else{
            listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        }

        // step 1. create a MenuCreator
        SwipeMenuCreator menuCreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        context);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(
                        0x78, 0xbc, 0xe2)));
                // set item width
                deleteItem.setWidth(dpToPx(80));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete30);
                // Menu items are indexed in the order they are added: this delete item is index 0
                // and the next one is index 1, matching the switch in the click listener.
                menu.addMenuItem(deleteItem);

                // create "archive" item
                SwipeMenuItem archiveItem = new SwipeMenuItem(context);
                // set item background
                archiveItem.setBackground(new ColorDrawable(Color.rgb(0xC9,
                        0xC9, 0xCE)));
                // set item width
                archiveItem.setWidth(dpToPx(80));
                // set a icon
                archiveItem.setIcon(R.drawable.icn_archive_gray);
                // add to menu
                menu.addMenuItem(archiveItem);
            }
        };

        // create a MenuCreator with an "approve" item
        SwipeMenuCreator menuCreator2 = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        context);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(
                        0x78, 0xbc, 0xe2)));
                // set item width
                deleteItem.setWidth(dpToPx(80));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete30);
                menu.addMenuItem(deleteItem);

                // create "approve" item
                SwipeMenuItem archiveItem = new SwipeMenuItem(context);
                // set item background
                archiveItem.setBackground(new ColorDrawable(Color.rgb(0xC9,
                        0xC9, 0xCE)));
                // set item width
                archiveItem.setWidth(dpToPx(80));
                // set a icon
                archiveItem.setIcon(R.drawable.approve_30);
                // add to menu
                menu.addMenuItem(archiveItem);
            }
        };

        // With menuMode 0, which onCreateView sets, menuCreator2 with the approve icon is the one
        // used.
        if (menuMode == 1){
            listView.setMenuCreator(menuCreator);
        }else{
            listView.setMenuCreator(menuCreator2);
        }


        // step 2. listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // position indexes monitoringList, which lines up with the adapter because both
                // use the same list; index is the tapped item's place in the menu.
                NotificationClockinSettingInfo item = monitoringList.get(position);
                switch (index) {
                    case 0:
                        // delete

                        deleteSetting(item.lateInAutoNo,item.tardinessAutoNo,item.auditDataNotAutoNo);

                        break;
                    case 1:
                        // change enable status

                        if (menuMode == 1) {
                            updateStatus(item.lateInAutoNo, item.tardinessAutoNo, item.auditDataNotAutoNo, 0);
                        }else{
                            updateStatus(item.lateInAutoNo, item.tardinessAutoNo, item.auditDataNotAutoNo, 1);
                        }

                        break;
                }

                return true;
            }
        });

        listView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuClose(int position) {
            }

            @Override
            public void onMenuOpen(int position) {
            }
        });

        // disable pull-to-refresh while a row is being swiped
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeEnd(int position) {
                swipeRefreshLayout.setEnabled(true);
            }

            @Override
            public void onSwipeStart(int position) {
                swipeRefreshLayout.setEnabled(false);
            }
        });

    }


    /**
     * Posts the row's three setting ids with the EnableStatus chosen by the menu handler. On
     * success it reloads by clicking refreshButton rather than calling loadNotificationSettings
     * directly, so the list is cleared and any open menu closed first. Errors only hide the
     * indicator through handleError.
     */
    private void updateStatus(String lateInSettingId, String tardinesssettingID, String allClockingSettingID, int status) {
        showLoading(true);

        JSONObject json = new JSONObject();
        try {
            String username = preferences.getString("username", "");
            String password = preferences.getString("password", "");
            json.put("Username", username);
            json.put("MD5Password", password);
            json.put("LateInSettingId", lateInSettingId);
            json.put("TardinessSettingId", tardinesssettingID);
            json.put("AuditDataNotSettingId", allClockingSettingID);
            json.put("EnableStatus", status);

            String jsonData = json.toString();
            apiClient.sendRequest(jsonData, "NotificationV2/ClockingMonitoring/SetNewClockingMonitoringSettingStatus", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    showLoading(false);
                    // Reloads this list through its own button. It also clicks
                    // MonitoringFragment.refreshButton while that page has a view.
                    refreshButton.performClick();
                    if (MonitoringFragment.refreshButton != null) {
                        MonitoringFragment.refreshButton.performClick();
                    }
                }

                @Override
                public void onCancel() {
                    showLoading(false);
                }

                @Override
                public void onError(String error) {
                    handleError(error, "NotificationV2/ClockingMonitoring/SetNewClockingMonitoringSettingStatus");
                }
            });
        } catch (JSONException je) {
            je.getLocalizedMessage();
        }
    }

    /**
     * Changes the visibility and starts or stops the animation together. It touches views, so it
     * must run on the UI thread.
     */
    private void showLoading(boolean show) {
        if (show) {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
        } else {
            loadingIndicator.setVisibility(View.GONE);
            loadingIndicator.hide();
        }
    }

    /**
     * Order matters: preferences and languagePrefs must exist before loadPreferences reads them,
     * and loadPreferences must come before initViews, which uses its title text. rootView must
     * already be inflated. The application context backs the preferences, formatter and adapters,
     * while the connector and timeout dialog also get the activity.
     */
    private void initDependencies() {
        context = getActivity().getApplicationContext();
        preferences = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        languagePrefs = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        apiClient = new ServerConnector(context, getActivity());
        timeoutDialog = new ClockingRemarkDialog(getActivity());
        dateFormatter = new LocalizedDateFormatter(context);

        loadPreferences();
        initViews(rootView);
    }

    /**
     * Inflates the layout, wires everything and starts the organization fetch before returning the
     * view; the list fills in when the load's response is handled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_monitoring, container, false);
        initDependencies();
        // Reset on every view creation, so the approve-icon menu and a sent status of 1 apply.
        menuMode = 0;
        fetchOrganization();


        return rootView;
    }
}
