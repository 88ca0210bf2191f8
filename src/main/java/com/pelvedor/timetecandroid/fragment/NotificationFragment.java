package com.pelvedor.timetecandroid.fragment;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.NotificationAdapter;
import app.adapter.NotificationListAdapter;
import app.adapter.RecordAdapter;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.FileDownloader;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.general.StaffContactDialog;
import com.pelvedor.timetecandroid.object.AppDatabaseHelper;
import com.pelvedor.timetecandroid.object.DashboardItem;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.object.NotificationItem;
import com.pelvedor.timetecandroid.object.StaffItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;
import com.pelvedor.timetecandroid.object.ItemClickEvent;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.text.Html;
import java.text.ParseException;
import org.json.JSONArray;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import androidx.core.content.ContextCompat;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.object.DiskCache;
import com.pelvedor.timetecandroid.object.ImageLoader;
import com.pelvedor.timetecandroid.object.MemoryCache;
import com.pelvedor.timetecandroid.object.SpanLinkMovementMethod;
import app.adapter.UpcomingScheduleAdapter;
import common.HtmlTextFormatter;
import androidx.fragment.app.FragmentActivity;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

// Fragment listing notifications, with filtering, replies and clocking details.
public class NotificationFragment extends Fragment
        implements
        NotificationListAdapter.OnSpanClickListener,
        RecordAdapter.AttachmentItemListener,
        RecordAdapter.AttachmentClickListener {

    /**
     * Holds the matched text, its start offset (inclusive), its end offset (exclusive) and the
     * clickable span built for it.
     */
    class HighlightSpan {
        CharSequence text;
        ClickableLinkSpan span;
        int start;
        int end;
    }

    /**
     * These fields are static, so they are shared by every instance and read outside this class.
     * filterRecords replaces the adapter each time it runs.
     */
    public static NotificationListAdapter notificationAdapter;
    public static LinearLayout emptyStateLayout;
    public static boolean isOpened;
    public static String openedMessageId;
    private String allLabel;
    private String announcementLabel;
    private String actionLabel;
    private String leaveLabel;
    private String claimLabel;
    private int selectedPosition;
    private LinearLayout noResultLayout;
    private String overtimeLabel;
    private String attendanceLabel;
    private Snackbar snackbar;
    private LinearLayout detailListLayout;
    private String approvalLabel;
    private String reminderLabel;
    private ArrayList<Integer> selectedPositions;
    private LinearLayout clockingDetailLayout;
    private String messageLabel;
    private String replyLabel;
    private LinearLayout ccRecipientLayout;
    private String sendLabel;
    private String cancelLabel;
    private ArrayList<String> attachmentNames;
    private LinearLayout attachmentsLayout;
    private String okLabel;
    private String deleteLabel;
    private ArrayList<String> attachmentUrls;
    private TextView senderNameText;
    private String searchHint;
    private LinearLayout attachment1Layout;
    private TextView senderText;
    private String noRecordText;
    private String recipientUid;
    private LinearLayout attachment2Layout;
    private TextView recipientNameText;
    private String loadingText;
    private String sendBody;
    private LinearLayout attachment3Layout;
    private TextView recipientText;
    private String fromLabel;
    private String messageSubject;
    private LinearLayout attachment4Layout;
    private TextView senderTitleText;
    private String toLabel;
    private String notificationListId;
    private LinearLayout attachment5Layout;
    private TextView clockingCompanyText;
    private String ccLabel;
    private String replySubject;
    private LinearLayout rosterLayout;
    private TextView recipientTitleText;
    private String dateLabel;
    private String currentMessageId;
    private TextView attachment1NameText;
    private TextView zoneText;
    private String timeLabel;
    private String companyId;
    private TextView attachment2NameText;
    private TextView subjectText;
    private String subjectLabel;
    private String username;
    private TextView attachment3NameText;
    private TextView dateText;
    private String attachmentLabel;
    private String md5Password;
    private TextView attachment4NameText;
    private TextView dateTimeText;
    private String downloadLabel;
    private TextView attachment5NameText;
    private TextView clockingSenderText;
    private String defaultSubjectLabel;
    private String downloadedText;
    private ImageView attachment1Icon;
    private TextView clockingRecipientText;
    private String defaultSubject;
    private ImageView attachment2Icon;
    private ImageView clockingTypeIcon;
    private String fileExistsText;
    private ImageView attachment3Icon;
    private ImageView clockingAttachmentImage;
    private String openLabel;
    private ImageView attachment4Icon;
    private ProgressBar clockingAttachmentProgress;
    private String closeLabel;
    private SharedPreferences preferences;
    private ImageView attachment5Icon;
    private String clockingRemark;
    private String markReadLabel;
    private SharedPreferences stringPrefs;
    private ImageView emptyIcon;
    private LocalizedDateFormatter dateFormatter;
    private String unreadLabel;
    private AppDatabaseHelper databaseHelper;
    private LinearLayout companyNameLayout;
    private LinearLayout lastClockingTitleLayout;
    private String readLabel;
    private ServerConnector apiClient;
    private LinearLayout customerNameLayout;
    private Button viewRosterButton;
    private View rootView;
    private String clockInLabel;
    private SQLiteDatabase database;
    private TextView clockingCcNameText;
    private ArrayList<DashboardItem> fullRecordList;
    private Context context;
    private String clockOutLabel;
    private TextView clockingCustomerText;
    private ArrayList<DashboardItem> scheduleEntries;
    private NotificationAdapter notificationDetailAdapter;
    private String breakLabel;
    private TextView clockingRemarkLabel;
    private LinearLayout monitoringLayout;
    private RecordAdapter attachmentAdapter;
    private String resumeLabel;
    private TextView clockingRemarkText;
    private LinearLayout monitoringContentLayout;
    private LinearLayout notificationDetailPage;
    private String remarkLabel;
    private boolean isLoading;
    private TextView clockingAddressText;
    private TextView monitoringHeaderText;
    private LinearLayout memoDetailPage;
    private String locationLabel;
    private TextView lastClockingLabel;
    private TextView monitoringDateText;
    private LinearLayout detailContainer;
    private String companyLabel;
    private TextView clockingDateText;
    private TextView monitoringMessageText;
    private LinearLayout footerLayout;
    private String customerLabel;
    private TextView emptyStateText;
    private TextView monitoringStatusText;
    private AVLoadingIndicatorView loadingIndicator;
    private String noLocationText;
    private ImageView saveAttachment1Button;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String webClockingText;
    private ImageView saveAttachment2Button;
    private SwipeRefreshLayout detailSwipeRefreshLayout;
    private String networkErrorText;
    private Cursor cursor;
    private ImageView saveAttachment3Button;
    private SearchView searchView;
    private String serverErrorText;
    private MainActivity mainActivity;
    private ImageView saveAttachment4Button;
    public ImageView filterButton;
    private String retryLabel;
    private FileDownloader fileDownloader;
    private ImageView saveAttachment5Button;
    private TextView titleText;
    private String birthdayText;
    private ClockingRemarkDialog dialog;
    private Spannable highlightSpan;
    private TextView countText;
    private String happyBirthdayText;
    private ArrayList<String> employeeIdList;
    private ArrayList<HighlightSpan> highlightList;
    private TextView emptyMessageText;
    private String anniversaryText;
    private int[] colorIds;
    private ArrayList<DashboardRecord> dashboardRecords;
    private TextView noResultsText;
    private String clockingText;
    private String grantedMessage;
    private ImageView emptyStateImage;
    private ListView listView;
    private String attendanceGenerationText;
    private String notGrantedMessage;
    private ArrayList<DashboardRecord> filteredDashboardRecords;
    private ListView notificationListView;
    private String detailedEmptyListText;
    private String askAgainMessage;
    private ArrayList<String> permissionList;
    private ListView notificationDetailList;
    private String earlyOutListText;
    private String deniedMessage;
    private ArrayList<NotificationItem> filteredItems;
    private View footerView;
    private String upcomingUserText;
    private String settingsLabel;
    private ArrayList<NotificationItem> notifications;
    private String upcomingListText;
    private String neverAskAgainMessage;
    private ArrayList<NotificationItem> filteredRecords;
    private String zoneLabel;
    private String manualPermissionMessage;
    private ArrayList<StaffItem> attachmentItems;
    private String rosterLabel;
    private String storagePermissionMessage;
    private String referenceDateTime = "";
    private String shiftLabel;
    private String permissionRequest;
    private String scheduleLabel;
    private String confirmLabel;
    private String lastSearchText;
    private String currentFilterText;
    private int currentTab;
    private int currentPage;
    private int selectedIndex;
    private boolean allLoaded;
    private boolean allSelected;
    private boolean filterPending;
    private boolean isRtl;
    private boolean showAllNotifications;
    private boolean hasStoragePermission;
    private boolean hasCursorRows;
    private boolean hasMoreItems;
    private Boolean dateFilterActive;
    private Boolean isRefreshing;

    /**
     * hasStoragePermission starts as true and selectedIndex starts at -1. Every boxed Boolean flag
     * starts as Boolean.FALSE.
     */
    public NotificationFragment() {
        new ArrayList<>();
        lastSearchText = "";
        currentFilterText = "";
        currentTab = 0;
        currentPage = 0;
        selectedIndex = -1;
        this.allLoaded = false;
        allSelected = false;
        filterPending = false;
        isRtl = false;
        showAllNotifications = false;
        hasStoragePermission = true;
        hasCursorRows = false;
        hasMoreItems = false;
        Boolean falseValue = Boolean.FALSE;
        dateFilterActive = falseValue;
        isRefreshing = falseValue;
        isSearchActive = falseValue;
        announcementRead = falseValue;
        attendanceRead = falseValue;
        isPaused = falseValue;
        changeRequestRead = falseValue;
        approvalRead = falseValue;
        pendingReload = falseValue;
    }

    private void filterRecords(String text) {
        String s =  "enter | "+ dateFilterActive;;
        filteredRecords = new ArrayList<>();

        // The empty-state layout is only ever made visible here and never hidden, so once shown it
        // stays shown.
        if(!text.isEmpty() || emptyStateLayout.getVisibility() == View.VISIBLE)
            emptyStateLayout.setVisibility(View.VISIBLE);

        ArrayList<NotificationItem> tempNotList = new ArrayList<>();

        // A date-filtered subset is used only on tab 1. Every other case filters the full
        // notifications list.
        if(dateFilterActive && currentTab == 1 ) {
            tempNotList = filteredItems;
            String.valueOf(tempNotList.size());
        } else {
            tempNotList = notifications;
        }

        for (int i=0;i<tempNotList.size();i++) {

            NotificationItem item = tempNotList.get(i);
            // messageGroup must be a numeric string, otherwise parseInt throws NumberFormatException and
            // the whole filter stops. Tab 0 keeps every group, tab 5 keeps group 11, and any other
            // tab keeps items whose group equals the tab index.
            int itemTypeInt = Integer.parseInt(item.messageGroup);
            // check tab for visibility

            if (currentTab == 0 || ( currentTab == 5 ? itemTypeInt == 11 :  itemTypeInt == currentTab )   ) {

                // check filter for subject and message
                if(!filterPending || item.subject.toLowerCase(Locale.getDefault()).contains(text.toLowerCase(Locale.getDefault()))
                        || item.message.toLowerCase(Locale.getDefault()).contains(text.toLowerCase(Locale.getDefault()))) {

                    // The item is reached here when its tab matches and either no filter is
                    // pending or the text appears, ignoring case, in its subject or message.
                    filteredRecords.add(item);

                }
            }

        }

        // A new adapter replaces the static one on every call, so other holders of the old adapter
        // stop seeing updates.
        notificationAdapter = new NotificationListAdapter(context, filteredRecords,
                isRtl,hasStoragePermission);
        notificationAdapter.setClickListener(this);
        notificationListView.setAdapter(notificationAdapter);

        notificationAdapter.notifyDataSetChanged();

        if (filteredRecords.size() < 30) { // fewer than 30 filtered records, no load more
            allLoaded = true;
            if (footerView != null)
                notificationListView.removeFooterView(footerView);
        }

        // On the all tab the id "-1" is passed on instead of a real message id.
        if (currentTab == 0) {
            currentMessageId = "-1";
            markNotificationViewed(currentMessageId);
        }

        // An empty result shows the no-result layout.
        if (filteredRecords.size() == 0) {
            noResultLayout.setVisibility(View.VISIBLE);
            listView.setEnabled(false);
        } else {
            noResultLayout.setVisibility(View.GONE);
            listView.setEnabled(false);
        }

    }

    /**
     * Sends a reply and, once the server confirms it, marks the matching staff message as sent and
     * stores it locally. The recipient, body and list id are kept in fields for the response
     * handler.
     */
    private void sendNotification(String uid, String body, String listId) {
        setLoading(true);
        recipientUid = uid;
        sendBody = body;
        notificationListId = listId;

        // A stored subject equal to defaultSubject, ignoring case, is replaced by
        // defaultSubjectLabel. A missing key reads as "" and is used as it is.
        if(preferences.getString("messagesubject", "").equalsIgnoreCase(defaultSubject)) {

            messageSubject = defaultSubjectLabel;

        } else {

            messageSubject = preferences.getString("messagesubject", "");

        }

        try {
            // Only the copy sent to the server is URL-encoded as UTF-8. The response handler
            // passes the unencoded body parameter to markMessageSent, so the local table stores
            // the plain text.
            String encodedBody = URLEncoder.encode(sendBody,"UTF-8");
            ClockingHelper clockingHelper = new ClockingHelper(context);

            JSONObject parent = new JSONObject();
            try {
                parent.put("Username", username);
                parent.put("MD5Password", md5Password);
                parent.put("RecipientUID", uid);
                parent.put("Subject", messageSubject);
                parent.put("Message",encodedBody);
                parent.put("NotificationListId", listId);

                String data = parent.toString();
                apiClient.sendRequest(data, "NotificationV2/SendNotificationMessage", new ServerConnector.ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // The indicator is hidden before parsing, so it clears even when the
                        // response cannot be parsed.
                        setLoading(false);
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            // isSend is read as a string and parsed, so only a case-insensitive
                            // "true" counts as sent. A missing key throws JSONException, which the
                            // catch below takes.
                            boolean isSend = Boolean.parseBoolean(responseObject.getString("isSend"));
                            if(isSend) {

                                NotificationItem currentItem = new NotificationItem();

                                for (int i = 0; i < notifications.size(); i++) {

                                    NotificationItem nItem = notifications.get(i);

                                    if (nItem.notificationListId != null) {

                                        // The list id is matched with contains, so any
                                        // notification whose id includes this one as a substring
                                        // also matches.
                                        if (nItem.notificationListId.contains(notificationListId)) {

                                            StaffItem staffItem = new StaffItem();
                                            for (int j = 0; j < attachmentItems.size(); j++) {

                                                StaffItem item = attachmentItems.get(j);

                                                if (item.uid != null) {
                                                    // recipientUid and notificationListId are read from
                                                    // the fields when the response arrives, not when the
                                                    // request was made. If another send starts before
                                                    // this response, the match uses that newer send's
                                                    // values.
                                                    if (item.recipientUid != null && item.recipientUid.equals(recipientUid)) {

                                                        // This assumes each matching staff item has at least
                                                        // one message. Only the first message is flagged as
                                                        // sent.
                                                        item.messages.get(0).setMessageSent("True");

                                                        // This runs once for every matching notification and
                                                        // staff pair, so several matching notifications
                                                        // update the same rows more than once.
                                                        markMessageSent(body,messageSubject);

                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                            }



                        } catch (JSONException jsonException) {
                            jsonException.getLocalizedMessage();
                            Snackbar.make(rootView, stringPrefs.getString("error", getResources().getString(R.string.error)), Snackbar.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onCancel() {
                        setLoading(false);
                    }

                    @Override
                    public void onError(String error) {

                        setLoading(false);

                        // Errors are handed on together with the endpoint name, so the shared
                        // handler knows which call failed.
                        onApiResponse(error, "NotificationV2/SendNotificationMessage");

                    }
                });

            } catch (JSONException e) {
                e.getLocalizedMessage();
            }
        } catch (UnsupportedEncodingException e) {
            e.getMessage();
        }


    }

    /**
     * Visibility and show or hide are both set, so the indicator ends up in a consistent state
     * whichever way it is toggled.
     */
    private void setLoading(boolean status) {

        if(status) {

            loadingIndicator.setVisibility(View.VISIBLE);

            loadingIndicator.show();

        } else {

            loadingIndicator.setVisibility(View.GONE);

            loadingIndicator.hide();
        }

    }

    private void bindClockingInfo(LinearLayout container, ImageView iconView, TextView textView,
                                  String clockType, String location, String lat, String lng) {
        // An empty type, or the text "null", "error" or "None" in any case, hides the whole row.
        // All string arguments must be non-null because isEmpty is called on them.
        if (clockType.isEmpty() || clockType.equalsIgnoreCase("null")
                || clockType.equalsIgnoreCase("error")
                || clockType.equalsIgnoreCase("None")) {
            container.setVisibility(View.GONE);
            return;
        }

        container.setVisibility(View.VISIBLE);

        // Types are compared ignoring case. Anything not listed, including "web", gets the web
        // icon.
        if (clockType.equalsIgnoreCase("supervisor")) {
            iconView.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_supv));
        } else if (clockType.equalsIgnoreCase("terminal")) {
            iconView.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_terminal));
        } else if (clockType.equalsIgnoreCase("gps")) {
            iconView.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_mobile));
        } else if (clockType.equalsIgnoreCase("beacon")) {
            iconView.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_beacon));
        } else if (clockType.equalsIgnoreCase("nfc")) {
            iconView.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_nfc));
        } else if (clockType.equalsIgnoreCase("wifi")) {
            iconView.setImageDrawable(getResources().getDrawable(R.drawable.icn_wifi));
        } else if (clockType.equalsIgnoreCase("access")) {
            iconView.setImageDrawable(getResources().getDrawable(R.drawable.icn_access));
        } else if (clockType.equalsIgnoreCase("qfmaster")) {
            iconView.setImageDrawable(getResources().getDrawable(R.drawable.icn_qfmaster));
        } else {
            iconView.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_web));
        }

        // Clickability and colour are reset first, so a view bound earlier with coordinates does
        // not keep the link look. The earlier listener stays attached, but the view is not
        // clickable.
        textView.setClickable(false);
        textView.setTextColor(getResources().getColor(R.color.text_grey_light));

        // For types other than web and terminal, a missing location shows the
        // geolocation-unavailable text. In that case no map link is added, even when coordinates
        // exist.
        if (!clockType.equalsIgnoreCase("web")
                && !clockType.equalsIgnoreCase("terminal")
                && !clockType.equalsIgnoreCase("None")
                && (location.isEmpty() || location.equalsIgnoreCase("null"))) {
            textView.setText(stringPrefs.getString("geolocation_na_msg",
                    getResources().getString(R.string.geolocation_na_msg)));
        } else {
            // A real location is shown when present. Web clockings without one show the web
            // clocking text, and terminal clockings without one show nothing.
            if (!location.isEmpty() && !location.equalsIgnoreCase("null")) {
                textView.setText(location);
            } else if (clockType.equalsIgnoreCase("web")) {
                textView.setText(stringPrefs.getString("webclocking",
                        getResources().getString(R.string.webclocking)));
            } else {
                textView.setText("");
            }

            // A map link is added only when both latitude and longitude are present and not
            // "null".
            if (!lat.isEmpty() && !lat.equalsIgnoreCase("null")
                    && !lng.isEmpty() && !lng.equalsIgnoreCase("null")) {
                textView.setClickable(true);
                textView.setTextColor(getResources().getColor(R.color.user_blue));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The coordinates go into the query of a geo URI. For example, lat 3.1 and
                        // lng 101.6 give "geo:0,0?q=3.1,101.6".
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("geo:0,0?q=" + lat + "," + lng));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // When no installed app can handle the geo intent, an error dialog is
                        // shown, because startActivity would throw ActivityNotFoundException.
                        // Texts come from stringPrefs and fall back to the bundled resource
                        // strings.
                        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                            dialog = new ClockingRemarkDialog(context);
                            dialog.showErrorDialog(
                                    stringPrefs.getString("error",
                                            getResources().getString(R.string.error)),
                                    stringPrefs.getString("nomapapp",
                                            getResources().getString(R.string.nomapapp)),
                                    ClockingRemarkDialog.DEFAULT_ICON,
                                    new ClockingRemarkDialog.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            dialog.dismiss();
                                        }
                                    });
                        } else {
                            startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    private void showSettingsPermissionDialog(String permissionManually) {
        dialog.showChoiceDialog(deniedMessage, permissionManually, permissionRequest, confirmLabel,
                new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        dialog.dismiss();
                        // This opens the system details page for this app's package. Request code
                        // 1 is the same code used for the permission request.
                        Intent appSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        appSettings.setData(Uri.fromParts("package", context.getPackageName(), null));
                        startActivityForResult(appSettings, 1);
                    }

                    @Override
                    public void onNegative() {
                        dialog.dismiss();
                    }
                });
    }

    private void showPermissionRationale(String message, String forbidTitle,
                                         final String permissionType) {
        dialog.showChoiceDialog(deniedMessage, message, forbidTitle, confirmLabel,
                new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        dialog.dismiss();
                        // "askagain" requests the storage permission again. Any other type sends
                        // the user to the app's settings page instead.
                        if (permissionType == "askagain") {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        } else {
                            Intent appSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            appSettings.setData(Uri.fromParts("package", context.getPackageName(), null));
                            startActivityForResult(appSettings, 1);
                        }
                    }

                    @Override
                    public void onNegative() {
                        dialog.dismiss();
                        if (permissionType == "askagain") {
                            snackbar = Snackbar.make(rootView, notGrantedMessage, Snackbar.LENGTH_INDEFINITE);
                            snackbar.setAction(actionLabel, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                }
                            });
                            snackbar.show();
                            snackbar.addCallback(new Snackbar.Callback() {
                                @Override
                                public void onShown(Snackbar transientBottomBar) {
                                    // The snackbar is created as indefinite but is dismissed 3000
                                    // ms after it appears. dismiss acts on the snackbar field,
                                    // which is whichever one was made last.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            snackbar.dismiss();
                                        }
                                    }, 3000);
                                }
                            });
                        } else {
                            snackbar = Snackbar.make(rootView, notGrantedMessage, Snackbar.LENGTH_INDEFINITE);
                            snackbar.setAction(settingsLabel, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showSettingsPermissionDialog(neverAskAgainMessage);
                                }
                            });
                            snackbar.show();
                            snackbar.addCallback(new Snackbar.Callback() {
                                @Override
                                public void onShown(Snackbar transientBottomBar) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            snackbar.dismiss();
                                        }
                                    }, 3000);
                                }
                            });
                        }
                    }
                });
    }

    private void initFragment() {
        ((MainActivity) getActivity()).setCurrentFragment("notification", getTag());
        mainActivity = (MainActivity) getActivity();
        MainActivity.menuButton.setClickable(false);
        mainActivity.refreshButton.setEnabled(false);
        mainActivity.setDrawerEnabled(false);
        loadStrings();
        initViews(rootView);
        // Runtime permissions exist from API 23. On those versions this method returns right after
        // the permission check, without setting up adapters or loading counts. Older versions do
        // both here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkStoragePermission();
            return;
        }
        setupAdapters();
        loadNotificationCounts();
    }

    private void markMessageSent(String text, String subject) {

        database = databaseHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("message", text);
        values.put("subject", subject);
        values.put("ismessagesend", "True");

        String query = "recipientuid = ? AND notificationlistid = ?";
        // The WHERE values come from the recipientUid and notificationListId fields, not the
        // parameters. String.valueOf turns a null field into the text "null" and binds that.
        database.update("message", values, query,
                new String[]{String.valueOf(recipientUid), String.valueOf(notificationListId)});

        attachmentAdapter.notifyDataSetChanged();

        // The soft keyboard is hidden after the message is stored.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(notificationDetailPage.getWindowToken(), 0);
    }

    /**
     * Sets pushstatus to "1" on rows that match both the current companyId and the given message
     * id.
     */
    private void markPushStatus(String messageid) {

        database = databaseHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("pushstatus", "1");

        String query = "companyid = ? AND messageid = ?";
        database.update("notification", values, query,
                new String[]{String.valueOf(companyId), String.valueOf(messageid)});

        notificationAdapter.notifyDataSetChanged();
    }

    private void openItemDetail(StaffItem item) {
        // A uid starting with "&#" has those two characters dropped before the dialog opens. For
        // example, "&#abc" becomes "abc".
        String name = item.uid.startsWith("&#") ? item.uid.substring(2) : item.uid;
        new StaffContactDialog(getActivity(), name).init();
    }

    // Records the position of keyword inside text together with a clickable span for it.
    private final void addHighlight(ArrayList<HighlightSpan> list, String text, String keyword, String link) {
        HighlightSpan highlight = new HighlightSpan();
        // Only the first occurrence of keyword is recorded. The keyword must occur in text:
        // indexOf gives -1 when it is missing, and subSequence then throws
        // StringIndexOutOfBoundsException. For example, text "Call Ann now" with keyword "Ann"
        // gives start 5 and end 8 (end is exclusive).
        int start = text.indexOf(keyword, 0);
        int end = keyword.length() + start;
        highlight.text = text.subSequence(start, end);
        highlight.start = start;
        highlight.end = end;
        highlight.span = new ClickableLinkSpan(highlight.text.toString(), link);
        list.add(highlight);
    }


    private SQLiteDatabase db;
    private String dateFormat;
    private String todayLabel, yesterdayLabel;
    private String displayValue;

    private boolean showAllPushGroups;
    private boolean flag;
    private Boolean isPermissionGranted;


    // Push names, resolved from push group, type and category
    private String attendanceTitle, pushName113, approvalPushName, break2Minutes, pushName274, earlyOutListMsg, alertType, broadcastType, absentListMsg;

    private String absentTypeKey, holidayTypeKey, cancelType, categoryTitle, devicesDisconnectedMsg,
            adminNotificationType, createdUserProfileMsg, enrollmentType, automationUploadMsg,
            automationDownloadMsg, excludedType;

    private String hasMorningEntry, hasAfternoonEntry, pushName11340, pushName11350, pushName11360,
            pushName11370, pushName11380, buzzedText, clockingSubmitType;


    private String pushName2740, overtimeRequestType, attendanceApprovalText, allClockingMonitoringText, downloadSyncTerminalDataText;

    // Loads the stored notifications of the company into list items
    private void loadNotifications() {
        Double.parseDouble(preferences.getString("timezone", "0.00"));
        // Each call builds a new list, so items from an earlier load are never carried over.
        notifications = new ArrayList<>();

        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        // Query stored notifications for the company
        if(showAllPushGroups) {
            // pushdatetime is stored as "yyyy-MM-dd HH:mm" (see the parse below). That format is
            // zero-padded and ordered from the largest field down, so text order is time order and
            // DESC puts the newest first.
            cursor = database.rawQuery("SELECT * FROM notification WHERE companyid = ? ORDER BY pushdatetime DESC", new String[]{String.valueOf(companyId)});
        }else{
            // With showAllPushGroups off, every row of push group 3 is left out of the list.
            cursor = database.rawQuery("SELECT * FROM notification WHERE companyid = ? AND pushgroup !=3 ORDER BY pushdatetime DESC", new String[]{String.valueOf(companyId)});
        }
        // On an empty result moveToFirst finds no row and isAfterLast is already true, so the loop
        // is skipped and the list stays empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            NotificationItem obj = new NotificationItem();
            cursor.getString(cursor.getColumnIndex("companyid"));
            obj.messageId = cursor.getString(cursor.getColumnIndex("messageid"));
            obj.messageGroup = cursor.getString(cursor.getColumnIndex("pushgroup"));
            obj.messageType = cursor.getString(cursor.getColumnIndex("pushtype"));
            obj.messageCategory = cursor.getString(cursor.getColumnIndex("pushcategory"));
            obj.subject = cursor.getString(cursor.getColumnIndex("pushsubject"));
            obj.message = cursor.getString(cursor.getColumnIndex("pushmessage"));
            obj.displayTitle = cursor.getString(cursor.getColumnIndex("pushregexmessage"));
            obj.isUser = cursor.getString(cursor.getColumnIndex("isuser"));
            obj.title = cursor.getString(cursor.getColumnIndex("title"));
            obj.senderJson = cursor.getString(cursor.getColumnIndex("memosender"));
            obj.displayType = cursor.getString(cursor.getColumnIndex("pushname"));
            obj.memoAttachment = cursor.getString(cursor.getColumnIndex("memoattachment"));
            obj.memoAttachmentName = cursor.getString(cursor.getColumnIndex("memoattachmentname"));
            obj.memoReceiver = cursor.getString(cursor.getColumnIndex("memorecipient"));
            obj.clockingRemark = cursor.getString(cursor.getColumnIndex("clockingremark"));
            obj.clockingRemarkAddress = cursor.getString(cursor.getColumnIndex("clockingremarkaddress"));
            obj.clockingRemarkAttachment = cursor.getString(cursor.getColumnIndex("clockingremarkattachment"));
            obj.ccReceiver = cursor.getString(cursor.getColumnIndex("clockingremarkccreceiver"));
            obj.clockingRemarkReceiver = cursor.getString(cursor.getColumnIndex("clockingremarkreceiver"));


            String clocking_datetime = cursor.getString(cursor.getColumnIndex("clockingdatetime"));

            //local date format
            if (!clocking_datetime.equalsIgnoreCase("") && !clocking_datetime.equalsIgnoreCase("null")) {
                try {
                    // Stored clocking times are expected as "yyyy-MM-dd HH:mm". Any other shape
                    // throws inside this try, and the catch leaves clockingDateTime unset
                    // while the row is still listed.
                    SimpleDateFormat origDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date origDate = origDateFormat.parse(clocking_datetime);

                    SimpleDateFormat requiredFormat = new SimpleDateFormat(dateFormat);
                    // Formatting and reparsing through dateFormat keeps only the fields that
                    // pattern holds, so the day compare below works at the precision of the
                    // display format.
                    Date date = requiredFormat.parse(requiredFormat.format(origDate));
                    Calendar clockingDate = Calendar.getInstance();
                    clockingDate.setTime(date);

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    // "Today" is measured against the server time saved in preferences, not the
                    // device clock. If that value is missing, the empty default fails to parse and
                    // no display time is set.
                    Date serverNow = sdf.parse(preferences.getString("currentserverdatetime", ""));

                    SimpleDateFormat sdf1 = new SimpleDateFormat(dateFormat);
                    Date serverDay = sdf1.parse(sdf1.format(serverNow));

                    Calendar currentDate = Calendar.getInstance();
                    currentDate.setTime(serverDay);

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(serverDay);
                    // Calendar.add rolls over month and year, so the day before the first of
                    // January lands in the previous year. The YEAR plus DAY_OF_YEAR compare below
                    // still matches then.
                    calendar.add(Calendar.DATE, -1);


                    String dDay = "";
                    // Comparing the calendar day instead of the instant makes any time on the same
                    // day count as today.
                    if ((clockingDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)) &&
                            clockingDate.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR)) {
                        dDay = todayLabel;
                    } else if ((clockingDate.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) &&
                            clockingDate.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
                        dDay = yesterdayLabel;
                    }

                    String clocking_Date = String.valueOf(requiredFormat.format(clockingDate.getTime()));
                    // The first 10 characters are taken as the date and everything after index 10
                    // as the time. This expects dateFormat to give a 10-character date, one
                    // separator, then the time. For example, "dd/MM/yyyy HH:mm" splits into
                    // "dd/MM/yyyy" and "HH:mm".
                    String clocking_Date_M = clocking_Date.substring(0, 10);
                    String clocking_Time = clocking_Date.substring(11, clocking_Date.length());

                    if(dDay!=""){
                        clocking_Date_M = dDay;
                    }

                    // Today or yesterday shows as label, weekday, time, for example "<today> Mon,
                    // HH:mm". Older dates show as weekday, slash date, time.
                    if (dDay.equalsIgnoreCase(todayLabel) || dDay.equalsIgnoreCase(yesterdayLabel)) {

                        String clocking_Day = "";
                        // "EE" gives the English weekday abbreviation from the clocking date
                        // itself. localizeName then turns it into the display name.
                        SimpleDateFormat ad = new SimpleDateFormat("EE", Locale.US);
                        clocking_Day = ad.format(date);
                        clocking_Date_M = clocking_Date_M + ' ' +dateHelper.localizeName(clocking_Day)+", "+ clocking_Time;
                    } else {

                        String simplifyDate = dateHelper.getSlashDate(clocking_Date_M, "dd/MM/yyyy", false);
                        String clocking_Day = "";
                        SimpleDateFormat ad = new SimpleDateFormat("EE", Locale.US);
                        clocking_Day = ad.format(date);

                        clocking_Date_M = dateHelper.localizeName(clocking_Day)+", "+ simplifyDate  + ' ' + clocking_Time;
                    }

                    obj.clockingDateTime = clocking_Date_M;



                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }

            obj.clockInType = cursor.getString(cursor.getColumnIndex("clockintype"));
            obj.latitude = cursor.getString(cursor.getColumnIndex("latitude"));
            obj.longitude = cursor.getString(cursor.getColumnIndex("longitude"));
            obj.upcomingScheduleDetails = cursor.getString(cursor.getColumnIndex("upcomingscheduledetails"));
            obj.approvalRequestId = cursor.getString(cursor.getColumnIndex("approvalrequestid"));
            obj.isMyRequest = cursor.getString(cursor.getColumnIndex("ismyrequest"));
            obj.requestType = cursor.getString(cursor.getColumnIndex("requesttype"));

            obj.remark = cursor.getString(cursor.getColumnIndex("remark"));
            obj.enrollmentLink = cursor.getString(cursor.getColumnIndex("enrollmentlink"));
            obj.messageUserUponArrival = cursor.getString(cursor.getColumnIndex("ismessgaeuseruponarrival"));
            obj.companyId = cursor.getString(cursor.getColumnIndex("companyidfromserver"));

            obj.userUid = cursor.getString(cursor.getColumnIndex("useruid"));

            obj.userUidList = cursor.getString(cursor.getColumnIndex("useruidlist"));

            obj.requestVerUid = cursor.getString(cursor.getColumnIndex("requestveruid"));

            obj.hourFormat = cursor.getString(cursor.getColumnIndex("hourformat"));
            obj.timeFormat = cursor.getString(cursor.getColumnIndex("timeformat"));

            obj.isUserForUserDetails = cursor.getString(cursor.getColumnIndex("isuserforuserdetails"));
            obj.isAdminForUserDetails = cursor.getString(cursor.getColumnIndex("isadminforuserdetails"));
            obj.isUserTypeForUserDetails = cursor.getString(cursor.getColumnIndex("isusertypeforuserdetails"));
            obj.isUponArrivalForUserDetails = cursor.getString(cursor.getColumnIndex("isuponarrivalforuserdetails"));
            obj.preferLanguage = cursor.getString(cursor.getColumnIndex("preferlanguage"));
            obj.clockingRemarkCompanyName = cursor.getString(cursor.getColumnIndex("clockingremarkcompanyname"));
            obj.clockingRemarkCustomerName = cursor.getString(cursor.getColumnIndex("clockingremarkcustomername"));


            // Replace the *@...@* markers by their display text and remember the text and uid of each
            String ef_index;
            // For the approval push name the markers are in the title. For every other name they
            // are in the push message. The branch on displayType must use the value read above,
            // before it is reread further down.
            StringBuffer concatpush = null;
            if(obj.displayType.equalsIgnoreCase(approvalPushName)){
                concatpush = new StringBuffer(obj.title);
            }else {
                concatpush = new StringBuffer(obj.message);
            }
            String concatpush_string;
            // The marker is *@a|b|c|d|e@*. Fields a, b, c and e need at least one character, while
            // d may be empty. The lazy groups make each marker match on its own. Each marker is
            // replaced by its first field, and names collects first field and third field as
            // "a%&#c#&%" for each marker in turn. For example, "Hi *@Ann|x|7||y@*" becomes "Hi
            // Ann", with names "Ann%&#7#&%".
            String regex_clockingSummaryLastIndex = "\\*@(.+?)\\|(.+?)\\|(.+?)\\|(.*?)\\|(.+?)@\\*";
            Pattern pattern_pushCatMsg = Pattern.compile(regex_clockingSummaryLastIndex);
            Matcher match_pushCatMsg = pattern_pushCatMsg.matcher(concatpush.toString());
            StringBuffer sb_pushCatMsg = new StringBuffer(concatpush.length());
            ef_index = "";
            while (match_pushCatMsg.find()) {
                ef_index = ef_index + match_pushCatMsg.group(1) + "%&#" + match_pushCatMsg.group(3) + "#&%";
                obj.names = ef_index;
                match_pushCatMsg.appendReplacement(sb_pushCatMsg, match_pushCatMsg.group(1));
            }
            // When no marker matched, the title and message stay as stored. After a match,
            // appendTail is needed to keep the text that follows the last marker.
            if(ef_index == "") {
                obj.names = ef_index;
            } else {
                match_pushCatMsg.appendTail(sb_pushCatMsg);
                if(obj.displayType.equalsIgnoreCase(approvalPushName)){
                    concatpush_string = sb_pushCatMsg.toString();
                    obj.title = concatpush_string;
                }else {
                    concatpush_string = sb_pushCatMsg.toString();
                    obj.message = concatpush_string;
                }
            }


            obj.names = ef_index;
            obj.displayType = cursor.getString(cursor.getColumnIndex("pushname"));
            obj.isUser = cursor.getString(cursor.getColumnIndex("isuser"));
            obj.notificationListId = cursor.getString(cursor.getColumnIndex("notificationlistid"));
            obj.senderName = cursor.getString(cursor.getColumnIndex("othersemployee"));

            // Display type "0" to "4" by push name
            if(obj.displayType.equalsIgnoreCase(anniversaryText) || obj.displayType.equalsIgnoreCase(excludedType) ||
                    (obj.displayType.equalsIgnoreCase(birthdayText) && obj.isUser.equalsIgnoreCase("True")) ||
                    (obj.displayType.equalsIgnoreCase(pushName113) && obj.isUser.equalsIgnoreCase("True")) ||
                    (obj.displayType.equalsIgnoreCase(clockingText) && obj.isUser.equalsIgnoreCase("True")) ||
                    (obj.displayType.equalsIgnoreCase(break2Minutes) && obj.messageUserUponArrival.equalsIgnoreCase("True")) ||
                    (obj.displayType.equalsIgnoreCase(devicesDisconnectedMsg) && obj.isUser.equalsIgnoreCase("True")) ||
                    (obj.displayType.equalsIgnoreCase(adminNotificationType) && obj.isUser.equalsIgnoreCase("True")) ||
                    (obj.displayType.equalsIgnoreCase(absentTypeKey) && obj.isUser.equalsIgnoreCase("True")) ||
                    (obj.displayType.equalsIgnoreCase(holidayTypeKey) && obj.isUser.equalsIgnoreCase("True")) ||
                    (obj.displayType.equalsIgnoreCase(cancelType) && obj.isUser.equalsIgnoreCase("True")) ||
                    obj.displayType.equalsIgnoreCase(createdUserProfileMsg) ||
                    obj.displayType.equalsIgnoreCase(attendanceApprovalText) || obj.displayType.equalsIgnoreCase(allClockingMonitoringText)){
                obj.type = "0";
            } else if((obj.displayType.equalsIgnoreCase(birthdayText) && obj.isUser.equalsIgnoreCase("False")) || (obj.displayType.equalsIgnoreCase(pushName113) && obj.isUser.equalsIgnoreCase("False"))){
                obj.type = "1";
            } else if(obj.displayType.equalsIgnoreCase(approvalPushName) || obj.displayType.equalsIgnoreCase(categoryTitle)
                    || (obj.displayType.equalsIgnoreCase(clockingText) && obj.isUser.equalsIgnoreCase("False"))
                    || (obj.displayType.equalsIgnoreCase(devicesDisconnectedMsg) && obj.isUser.equalsIgnoreCase("False"))
                    || (obj.displayType.equalsIgnoreCase(adminNotificationType) && obj.isUser.equalsIgnoreCase("False"))
                    || obj.displayType.equalsIgnoreCase(enrollmentType) || obj.displayType.equalsIgnoreCase(automationUploadMsg)
                    || obj.displayType.equalsIgnoreCase(automationDownloadMsg) || obj.displayType.equalsIgnoreCase(downloadSyncTerminalDataText)
                    || obj.displayType.equalsIgnoreCase(attendanceGenerationText) || obj.displayType.equalsIgnoreCase(pushName2740)
                    || obj.displayType.equalsIgnoreCase(overtimeRequestType)){
                obj.type = "2";
            } else if(obj.displayType.equalsIgnoreCase(hasMorningEntry) ||  obj.displayType.equalsIgnoreCase(hasAfternoonEntry) || obj.displayType.equalsIgnoreCase(pushName11360)
                    ||(obj.displayType.equalsIgnoreCase(hasAfternoonEntry) && obj.isUser.equalsIgnoreCase("True")) || obj.displayType.equalsIgnoreCase(pushName11340) || obj.displayType.equalsIgnoreCase(pushName11350)
                    ||(obj.displayType.equalsIgnoreCase(pushName11360) && obj.isUser.equalsIgnoreCase("True")) || obj.displayType.equalsIgnoreCase(pushName11370) || obj.displayType.equalsIgnoreCase(pushName11380)
                    || obj.displayType.equalsIgnoreCase(buzzedText) || obj.displayType.equalsIgnoreCase(clockingSubmitType))
            {
                obj.type = "3";
            } else if((obj.displayType.equalsIgnoreCase(break2Minutes) && obj.messageUserUponArrival.equalsIgnoreCase("False")) || obj.displayType.equalsIgnoreCase(pushName274)
                    || obj.displayType.equalsIgnoreCase(earlyOutListMsg) || obj.displayType.equalsIgnoreCase(alertType)
                    || obj.displayType.equalsIgnoreCase(broadcastType) || obj.displayType.equalsIgnoreCase(absentListMsg)){
                obj.type = "4";
            } else {
                obj.type = "0";
            }

            // senderName must not be null. An empty value means the notification has no staff
            // list.
            if (!obj.senderName.equalsIgnoreCase("")) {
                StringBuffer sb_group = new StringBuffer(obj.senderName);
                // The staff marker has six fields: display name, reference id, recipient uid,
                // detail, message-sent flag and a URL-encoded message. Detail and message may be
                // empty.
                String regex_group = "\\*@(.+?)\\|(.+?)\\|(.+?)\\|(.*?)\\|(.+?)\\|(.*?)@\\*";
                Pattern pattern_group = Pattern.compile(regex_group);
                Matcher match_group = pattern_group.matcher(sb_group.toString());
                StringBuffer sb_pushCatMsg_group = new StringBuffer(sb_group.length());

                while (match_group.find()) {
                    StaffItem staffObject = new StaffItem();
                    ItemClickEvent ef = new ItemClickEvent();

                    staffObject.name = match_group.group(1);
                    staffObject.uid = match_group.group(2);
                    staffObject.recipientUid = match_group.group(3);
                    staffObject.detail = match_group.group(4);

                    // The message table keeps one row per notification and recipient. The first
                    // load writes the values from the marker. Later loads read the stored row, so
                    // changes saved to that row take priority over the marker text.
                    Cursor cursor_group = databaseHelper.getWritableDatabase().rawQuery("SELECT * FROM message WHERE notificationlistid = ? AND recipientuid = ?",
                            new String[]{String.valueOf(obj.notificationListId), String.valueOf(staffObject.recipientUid)});
                    try {
                        if (cursor_group.getCount() == 0) {
                            ContentValues values = new ContentValues();
                            values.put("recipientuid", match_group.group(3));
                            values.put("ismessagesend", match_group.group(5));
                            try {
                                // URLDecoder turns %xx sequences and '+' back into characters and
                                // spaces. UTF-8 is always supported by Java, so the catch does not
                                // fire for this charset name.
                                values.put("message", URLDecoder.decode(match_group.group(6), "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            values.put("messagetype", obj.displayType);
                            values.put("notificationlistid", obj.notificationListId);

                            db = databaseHelper.getWritableDatabase();
                            db.insert("message", null, values);

                            ef.recipientUid = match_group.group(3);
                            ef.isMessageSend =  match_group.group(5);
                            try {
                                ef.message = URLDecoder.decode(match_group.group(6), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            ef.messageType = obj.displayType;
                            ef.notificationListId = obj.notificationListId;

                        } else {
                            // Move to first row
                            cursor_group.moveToFirst();
                            // If more than one row matches, the event keeps the values of the last
                            // row read.
                            while (!cursor_group.isAfterLast()) {
                                ef.recipientUid = cursor_group.getString(cursor_group.getColumnIndex("recipientuid"));
                                ef.isMessageSend =  cursor_group.getString(cursor_group.getColumnIndex("ismessagesend"));
                                ef.message = cursor_group.getString(cursor_group.getColumnIndex("message"));
                                ef.messageType = cursor_group.getString(cursor_group.getColumnIndex("messagetype"));
                                ef.notificationListId = cursor_group.getString(cursor_group.getColumnIndex("notificationlistid"));
                                cursor_group.moveToNext();
                            }
                        }
                    } finally {
                        // Close the cursor to avoid memory leaks
                        if (cursor_group != null) {
                            cursor_group.close();
                        }
                    }
                    // Every staff entry gets exactly one message event, whether it was just
                    // inserted or read back from the table.
                    staffObject.messages.add(ef);


                    obj.staffItems.add(staffObject);
                }
            }

            // Push times get the same today, yesterday or full-date formatting as clocking times
            // above.
            String push_datetime = cursor.getString(cursor.getColumnIndex("pushdatetime"));

            try {
                SimpleDateFormat origDateFormat  = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date origDate = origDateFormat.parse(push_datetime);

                SimpleDateFormat requiredFormat  = new SimpleDateFormat(dateFormat);
                Date date = requiredFormat.parse(requiredFormat.format(origDate));
                Calendar pushDate = Calendar.getInstance();
                pushDate.setTime(date);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date serverNow = sdf.parse(preferences.getString("currentserverdatetime",""));

                SimpleDateFormat sdf1 = new SimpleDateFormat(dateFormat);
                Date serverDay = sdf1.parse(sdf1.format(serverNow));

                Calendar currentDate = Calendar.getInstance();
                currentDate.setTime(serverDay);

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(serverDay);
                calendar.add(Calendar.DATE, -1);


                String ldDay = "";
                if ((pushDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)) &&
                        pushDate.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR)) {
                    ldDay = todayLabel;
                } else if ((pushDate.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) &&
                        pushDate.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
                    ldDay = yesterdayLabel;
                }

                String date_Ldate = String.valueOf(requiredFormat.format(pushDate.getTime()));
                String date_date = date_Ldate.substring(0, 10);
                String date_time = date_Ldate.substring(11, date_Ldate.length());

                if(ldDay!=""){
                    date_date = ldDay;
                }

                if (ldDay.equalsIgnoreCase(todayLabel) || ldDay.equalsIgnoreCase(yesterdayLabel)) {

                    String clocking_Day = "";
                    SimpleDateFormat ad = new SimpleDateFormat("EE", Locale.US);
                    clocking_Day = ad.format(date);
                    date_date = date_date + ' ' +dateHelper.localizeName(clocking_Day)+", "+ date_time;
                } else {

                    String simplifyDate = dateHelper.getSlashDate(date_date, "dd/MM/yyyy", false);
                    String clocking_Day = "";
                    SimpleDateFormat ad = new SimpleDateFormat("EE", Locale.US);
                    clocking_Day = ad.format(date);

                    date_date = dateHelper.localizeName(clocking_Day)+", "+simplifyDate  + ' ' + date_time;
                }

                obj.createDateTime = date_date;
                // viewed is set inside the try. A push time that fails to parse therefore
                // leaves both the display time and the status unset, but the item is still added.
                obj.viewed = cursor.getString(cursor.getColumnIndex("pushstatus"));

            } catch (Exception e) {
                e.getLocalizedMessage();
            }

            notifications.add(obj);
            cursor.moveToNext();
        }

        // The outer cursor and database are closed only after every row, including all inner
        // message lookups, has been handled.
        cursor.close();
        database.close();
    }

    /**
     * Maps group, type and category to a display push name. The key is the three strings joined
     * with no separator. Different splits of the same digits therefore give the same name: group
     * "11", type "3", category "40" and group "1", type "13", category "40" both become "11340". A
     * null part is joined as "null", which matches no case.
     */
    private String resolvePushName(String pushgroup, String pushtype, String pushcategory) {

        // Keys that match no case fall back to the attendance title.
        String pushName = attendanceTitle;


        switch(pushgroup+pushtype+pushcategory) {

            // Several keys share one name. "250" and "260" both give the clocking text, and
            // "111320" through "111350" all give the clocking submit type.
            case "111":
                pushName = birthdayText;
                break;
            case "112":
                pushName = anniversaryText;
                break;
            case "113":
                pushName = pushName113;
                break;
            case "250":
                pushName = clockingText;
                break;
            case "260":
                pushName = clockingText;
                break;
            case "274":
                pushName = pushName274;
                break;
            case "275":
                pushName = earlyOutListMsg;
                break;
            case "276":
                pushName = alertType;
                break;
            case "277":
                pushName = broadcastType;
                break;
            case "279":
                pushName = absentListMsg;
                break;
            case "111350":
                pushName = clockingSubmitType;
                break;
            case "111340":
                pushName = clockingSubmitType;
                break;
            case "111330":
                pushName = clockingSubmitType;
                break;
            case "111320":
                pushName = clockingSubmitType;
                break;
            case "130":
                pushName = approvalPushName;
                break;
            case "2280":
                pushName = holidayTypeKey;
                break;
            case "2270":
                pushName = absentTypeKey;
                break;
            case "2290":
                pushName = cancelType;
                break;
            case "240":
                pushName = break2Minutes;
                break;
            case "2750":
                pushName = overtimeRequestType;
                break;
            case "2740":
                pushName = pushName2740;
                break;
            case "2760":
                pushName = attendanceApprovalText;
                break;
            case "3160":
                pushName = categoryTitle;
                break;
            case "3310":
                pushName = adminNotificationType;
                break;
            case "3600":
                pushName = createdUserProfileMsg;
                break;
            case "4140":
                pushName = excludedType;
                break;
            case "11390":
                pushName = buzzedText;
                break;
            case "3610":
                pushName = enrollmentType;
                break;
            case "3620":
                pushName = automationUploadMsg;
                break;
            case "3630":
                pushName = automationDownloadMsg;
                break;
            case "3300":
                pushName = devicesDisconnectedMsg;
                break;
            case "21300":
                pushName = allClockingMonitoringText;
                break;
            case "11320":
                pushName = hasMorningEntry;
                break;
            case "11330":
                pushName = hasAfternoonEntry;
                break;
            case "11340":
                pushName = pushName11340;
                break;
            case "11350":
                pushName = pushName11350;
                break;
            case "11360":
                pushName = pushName11360;
                break;
            case "11370":
                pushName = pushName11370;
                break;
            case "11380":
                pushName = pushName11380;
                break;
            case "31310":
                pushName = downloadSyncTerminalDataText;
                break;
            case "21290":
                pushName = attendanceGenerationText;
                break;
        }
        return pushName;
    }


    private TextView messageContentText;
    private Boolean changeRequestRead;
    private ArrayList<String> filterOptions;


    //String
    private String filterText, minuteText, allText, attachmentText;

    private String titleLabel, messageText, statusText, approveText, rejectText, cancelText, pendingText, approvedText, rejectedText, cancelledText, leaveText, overtimeText, requestText, reminderText, loadMoreText, okText, errorText, selectedFilter;

    // notification types compared against NotificationItem.displayType
    private String shortTimeType, clockTimeType, clockTimeAltType, clockPairType, clockingType, clockingAltType;


    //Layout
    private LinearLayout headerLayout;

    private LocalizedDateFormatter dateHelper;

    public ImageView avatarView;

    // Loads the clocking monitor details for one notification and fills the dashboard rows.
    private void loadClockingMonitorDetails(final NotificationItem item) {
        setLoading(true);

        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("Username", username);
            jsonRequest.put("MD5Password", md5Password);
            jsonRequest.put("CompanyID", item.companyId);
            jsonRequest.put("UserUID", item.userUid);
            jsonRequest.put("NotGroup", item.messageGroup);
            jsonRequest.put("NotType", item.messageType);
            jsonRequest.put("NotCategory", item.messageCategory);
            jsonRequest.put("UserUIDList", item.userUidList);
            jsonRequest.put("RequestVerUID", item.requestVerUid);
            jsonRequest.put("Notification_List_ID", item.notificationListId);
            jsonRequest.put("HourFormat", item.hourFormat);
            jsonRequest.put("isUserForUserDetails", Boolean.parseBoolean(item.isUserForUserDetails));
            jsonRequest.put("isAdminForUserDetails", Boolean.parseBoolean(item.isAdminForUserDetails));
            jsonRequest.put("isUserTypeForUserDetails", Boolean.parseBoolean(item.isUserTypeForUserDetails));
            jsonRequest.put("isUponArrivalForUserDetails", Boolean.parseBoolean(item.isUponArrivalForUserDetails));
            jsonRequest.put("TimeFormat", item.timeFormat);
            jsonRequest.put("PreferLanguage", item.preferLanguage);

            //send request
            apiClient.sendRequest(jsonRequest.toString(), "NotificationV2/ClockingMonitoring/GetUserDetailsForClockingMonitoringNotification", new ServerConnector.ResponseListener() {

                @Override
                public void onResponse(String response) {
                    setLoading(false);
                    try {
                        //convert to jsonarray
                        JSONArray result = new JSONArray(response);

                        int currentType = 3;

                        if (item.displayType.equalsIgnoreCase(shortTimeType)) {
                            currentType = 0;
                        }
                        if (item.displayType.equalsIgnoreCase(clockTimeType) || item.displayType.equalsIgnoreCase(clockTimeAltType)) {
                            currentType = 1;
                        } else if (item.displayType.equalsIgnoreCase(clockPairType)) {
                            currentType = 3;
                        } else if (item.displayType.equalsIgnoreCase(clockingType) || item.displayType.equalsIgnoreCase(clockingAltType)) {
                            currentType = 4;
                        }

                        //access the value of jsonarray
                        ArrayList<DashboardRecord> records = new ArrayList<>();
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject jsonObject = result.getJSONObject(i);

                            //initialize record object
                            DashboardRecord record = new DashboardRecord();

                            record.detailTwo = (jsonObject.getString("EmployeeID"));
                            record.detailThree = (jsonObject.getString("UserID"));
                            record.detailOne = (jsonObject.getString("UserName"));

                            if (jsonObject.getString("ClockTime").equalsIgnoreCase("null")) {
                                record.detailFive = ("");
                            } else {
                                record.detailFive = (jsonObject.getString("ClockTime"));
                            }

                            if (jsonObject.getString("LastClockingDate").equalsIgnoreCase("null")) {
                                record.detailFour = ("");
                            } else {
                                record.detailFour = (jsonObject.getString("LastClockingDate"));
                            }

                            record.detailFifteen = (jsonObject.getString("Longitude"));
                            record.detailFourteen = (jsonObject.getString("Latitude"));
                            record.detailTwelve = (jsonObject.getString("ClockType"));
                            record.detailThirteen = (jsonObject.getString("ClockInDesc"));

                            if (jsonObject.getString("ShortHourMin").equalsIgnoreCase("") || jsonObject.getString("ShortHourMin").equalsIgnoreCase("null")) {
                                record.detailFortyOne = stringPrefs.getString("nointime", getResources().getString(R.string.nointime));
                            } else {
                                record.detailFortyOne = (jsonObject.getString("ShortHourMin") + " " + minuteText);
                            }

                            if (jsonObject.getString("Out1").equalsIgnoreCase("null")) {
                                record.detailSeventeen = ("");
                            } else {
                                record.detailSeventeen = jsonObject.getString("Out1");
                            }

                            if (jsonObject.getString("In1").equalsIgnoreCase("null")) {
                                record.detailSixteen = ("");
                            } else {
                                record.detailSixteen = jsonObject.getString("In1");
                            }

                            if (jsonObject.getString("Out2").equalsIgnoreCase("null")) {
                                record.detailNineteen = ("");
                            } else {
                                record.detailNineteen = jsonObject.getString("Out2");
                            }

                            if (jsonObject.getString("In2").equalsIgnoreCase("null")) {
                                record.detailEighteen = ("");
                            } else {
                                record.detailEighteen = jsonObject.getString("In2");
                            }

                            if (jsonObject.getString("Out3").equalsIgnoreCase("null")) {
                                record.detailTwentyOne = ("");
                            } else {
                                record.detailTwentyOne = jsonObject.getString("Out3");
                            }

                            if (jsonObject.getString("In3").equalsIgnoreCase("null")) {
                                record.detailTwenty = ("");
                            } else {
                                record.detailTwenty = jsonObject.getString("In3");
                            }

                            if (jsonObject.getString("Out4").equalsIgnoreCase("null")) {
                                record.detailTwentyThree = ("");
                            } else {
                                record.detailTwentyThree = jsonObject.getString("Out4");
                            }

                            if (jsonObject.getString("In4").equalsIgnoreCase("null")) {
                                record.detailTwentyTwo = ("");
                            } else {
                                record.detailTwentyTwo = jsonObject.getString("In4");
                            }

                            if (jsonObject.getString("Out5").equalsIgnoreCase("null")) {
                                record.detailTwentyFive = ("");
                            } else {
                                record.detailTwentyFive = jsonObject.getString("Out5");
                            }

                            if (jsonObject.getString("In5").equalsIgnoreCase("null")) {
                                record.detailTwentyFour = ("");
                            } else {
                                record.detailTwentyFour = jsonObject.getString("In5");
                            }

                            if (jsonObject.getString("IsOut1Short").equalsIgnoreCase("0")) {
                                record.detailTwentySeven = ("false");
                            } else {
                                record.detailTwentySeven = ("true");
                            }

                            if (jsonObject.getString("IsIn1Short").equalsIgnoreCase("0")) {
                                record.detailNine = ("false");
                            } else {
                                record.detailNine = ("true");
                            }

                            if (jsonObject.getString("IsOut2Short").equalsIgnoreCase("0")) {
                                record.detailTwentyNine = ("false");
                            } else {
                                record.detailTwentyNine = ("true");
                            }

                            if (jsonObject.getString("IsIn2Short").equalsIgnoreCase("0")) {
                                record.detailTwentyEight = ("false");
                            } else {
                                record.detailTwentyEight = ("true");
                            }

                            if (jsonObject.getString("IsOut3Short").equalsIgnoreCase("0")) {
                                record.detailThirtyOne = ("false");
                            } else {
                                record.detailThirtyOne = ("true");
                            }

                            if (jsonObject.getString("IsIn3Short").equalsIgnoreCase("0")) {
                                record.detailThirty = ("false");
                            } else {
                                record.detailThirty = ("true");
                            }

                            if (jsonObject.getString("IsOut4Short").equalsIgnoreCase("0")) {
                                record.detailThirtyThree = ("false");
                            } else {
                                record.detailThirtyThree = ("true");
                            }

                            if (jsonObject.getString("IsIn4Short").equalsIgnoreCase("0")) {
                                record.detailThirtyTwo = ("false");
                            } else {
                                record.detailThirtyTwo = ("true");
                            }

                            if (jsonObject.getString("IsOut5Short").equalsIgnoreCase("0")) {
                                record.detailThirtyFive = ("false");
                            } else {
                                record.detailThirtyFive = ("true");
                            }

                            if (jsonObject.getString("IsIn5Short").equalsIgnoreCase("0")) {
                                record.detailThirtyFour = ("false");
                            } else {
                                record.detailThirtyFour = ("true");
                            }

                            if (jsonObject.getString("Break1").equalsIgnoreCase("null")) {
                                record.detailThirtySix = ("");
                            } else {
                                record.detailThirtySix = jsonObject.getString("Break1");
                            }

                            if (jsonObject.getString("Break2").equalsIgnoreCase("null")) {
                                record.detailThirtySeven = ("");
                            } else {
                                record.detailThirtySeven = jsonObject.getString("Break2");
                            }

                            if (jsonObject.getString("Break3").equalsIgnoreCase("null")) {
                                record.detailThirtyEight = ("");
                            } else {
                                record.detailThirtyEight = jsonObject.getString("Break3");
                            }

                            if (jsonObject.getString("Break4").equalsIgnoreCase("null")) {
                                record.detailThirtyNine = ("");
                            } else {
                                record.detailThirtyNine = jsonObject.getString("Break4");
                            }

                            if (jsonObject.getString("Break5").equalsIgnoreCase("null")) {
                                record.detailForty = ("");
                            } else {
                                record.detailForty = jsonObject.getString("Break5");
                            }

                            switch (currentType) {
                                case 0:
                                    record.footerText = (record.detailTwo);
                                    record.valueText = (record.detailThree);
                                    record.unitText = (record.detailOne);
                                    if (!record.detailFortyOne.equals("null") && !record.detailFortyOne.isEmpty()) {
                                        record.trendText = ("<small><i><font color='red'>(" + record.detailFortyOne + ")</font></i></small>");
                                    } else {
                                        record.trendText = ("");
                                    }
                                    record.chartType = (record.detailTwelve);
                                    record.dataSource = (record.detailThirteen);
                                    record.isHighlighted = (true);

                                    if (!record.detailFour.isEmpty()) {
                                        String lastAccessDate = record.detailFour;    // last access Date
                                        String currentDate = preferences.getString("currentserverdate", "");
                                        SimpleDateFormat yesdate = new SimpleDateFormat("yyyy-MM-dd");
                                        Calendar cal = Calendar.getInstance();
                                        try {
                                            cal.setTime(yesdate.parse(currentDate));
                                        } catch (ParseException e1) {
                                            String message = e1.getLocalizedMessage();
                                        }
                                        cal.add(Calendar.DATE, -1);
                                        String yesterdayDate = yesdate.format(cal.getTime());

                                        if (lastAccessDate.equalsIgnoreCase(currentDate)) {
                                            record.endDate = (todayLabel);
                                        } else if (lastAccessDate.equalsIgnoreCase(yesterdayDate)) {
                                            record.endDate = (yesterdayLabel);
                                        } else {
                                            record.endDate = (dateHelper.getSlashDate(record.detailFour, "yyyy-MM-dd", true));
                                        }


                                        record.ownerName = (dateHelper.getSlashDate(record.detailFour, "yyyy-MM-dd", false));
                                    } else {
                                        record.ownerName = ("");
                                    }


                                    record.iconName = (record.trendText);
                                    break;
                                case 1:
                                    record.footerText = (record.detailTwo);
                                    record.valueText = (record.detailThree);
                                    record.unitText = (record.detailOne);

                                    if (!record.detailFive.equals("null") && !record.detailFive.isEmpty()) {
                                        if (record.detailFive.length() <= 5) {
                                            String[] separated = dateHelper.formatTime(record.detailFive, "HH:mm", false);
                                            record.detailFive = ("");
                                            record.detailFive = (record.detailFive + separated[0]);
                                            if (!separated[1].isEmpty()) {
                                                record.detailFive = (record.detailFive + " " + separated[1]);
                                            }
                                        }
                                        record.trendText = ("<font color='red'>" + record.detailFive + "</font><br><small><i><font color='red'>(" + record.detailFortyOne + ")</font></i></small>");
                                    } else {
                                        record.trendText = ("<small><i><font color='red'>(" + stringPrefs.getString("nointime", getResources().getString(R.string.nointime)) + ")</font></i></small>");
                                    }
                                    record.chartType = (record.detailTwelve);
                                    record.dataSource = (record.detailThirteen);
                                    record.isHighlighted = (true);

                                    if (!record.detailFour.isEmpty()) {
                                        String lastAccessDate = record.detailFour;    // last access Date
                                        String currentDate = preferences.getString("currentserverdate", "");
                                        SimpleDateFormat yesdate = new SimpleDateFormat("yyyy-MM-dd");
                                        Calendar cal = Calendar.getInstance();
                                        try {
                                            cal.setTime(yesdate.parse(currentDate));
                                        } catch (ParseException e1) {
                                            String message = e1.getLocalizedMessage();
                                        }
                                        cal.add(Calendar.DATE, -1);
                                        String yesterdayDate = yesdate.format(cal.getTime());

                                        if (lastAccessDate.equalsIgnoreCase(currentDate)) {
                                            record.endDate = (todayLabel);
                                        } else if (lastAccessDate.equalsIgnoreCase(yesterdayDate)) {
                                            record.endDate = (yesterdayLabel);
                                        } else {
                                            record.endDate = (dateHelper.getSlashDate(record.detailFour, "yyyy-MM-dd", true));
                                        }


                                        record.ownerName = (dateHelper.getSlashDate(record.detailFour, "yyyy-MM-dd", false));
                                    } else {
                                        record.ownerName = ("");
                                    }


                                    record.iconName = (record.trendText);
                                    break;
                                case 3:
                                    boolean use24Hr = preferences.getString("time", "").equals("true") ? true : false;

                                    record.footerText = (record.detailTwo);
                                    record.valueText = (record.detailThree);
                                    record.unitText = (record.detailOne);

                                    String data = "";

                                    if (!record.detailSeventeen.equalsIgnoreCase("") || !record.detailSixteen.equalsIgnoreCase("")) {
                                        String time0 = "";
                                        String time1 = "";

                                        if (!record.detailSeventeen.equalsIgnoreCase("")) {
                                            String[] separated = dateHelper.formatTime(record.detailSeventeen, "HH:mm", false);
                                            time0 = separated[0];
                                            if (!separated[1].isEmpty()) {
                                                time0 = time0 + " " + separated[1];
                                            }
                                        } else {
                                            if (use24Hr) {
                                                for (int k = 0; k < 11; k++) {
                                                    time0 += "&nbsp;";
                                                }
                                            } else {
                                                for (int k = 0; k < 18; k++) {
                                                    time0 += "&nbsp;";
                                                }
                                            }
                                        }

                                        if (!record.detailSixteen.equalsIgnoreCase("")) {
                                            String[] separated = dateHelper.formatTime(record.detailSixteen, "HH:mm", false);
                                            time1 = separated[0];
                                            if (!separated[1].isEmpty()) {
                                                time1 = time1 + " " + separated[1];
                                            }
                                        } else {
                                            if (use24Hr) {
                                                for (int k = 0; k < 10; k++) {
                                                    time1 += "&nbsp;";
                                                }
                                            } else {
                                                for (int k = 0; k < 18; k++) {
                                                    time1 += "&nbsp;";
                                                }
                                            }
                                        }

                                        if (record.detailTwentySeven.equalsIgnoreCase("true"))
                                            time0 = "<font color='red'>" + time0 + "</font>";
                                        if (record.detailNine.equalsIgnoreCase("true"))
                                            time1 = "<font color='red'>" + time1 + "</font>";

                                        if (!record.detailThirtySix.isEmpty() && Integer.parseInt(record.detailThirtySix) > 0) {
                                            data = time0 + " - " + time1 + "<br><small><i><font color='red'>(" + record.detailThirtySix + " " + minuteText + ")</font></i></small>";
                                        } else {
                                            data = time0 + " - " + time1;
                                        }
                                    }

                                    if (!record.detailNineteen.equalsIgnoreCase("") || !record.detailEighteen.equalsIgnoreCase("")) {
                                        String time0 = "";
                                        String time1 = "";

                                        if (!data.equalsIgnoreCase("")) {
                                            data += "<br>";
                                        }

                                        if (!record.detailNineteen.equalsIgnoreCase("")) {
                                            String[] separated = dateHelper.formatTime(record.detailNineteen, "HH:mm", false);
                                            time0 = separated[0];
                                            if (!separated[1].isEmpty()) {
                                                time0 = time0 + " " + separated[1];
                                            }
                                        } else {
                                            if (use24Hr) {
                                                for (int k = 0; k < 11; k++) {
                                                    time0 += "&nbsp;";
                                                }
                                            } else {
                                                for (int k = 0; k < 18; k++) {
                                                    time0 += "&nbsp;";
                                                }
                                            }
                                        }

                                        if (!record.detailEighteen.equalsIgnoreCase("")) {
                                            String[] separated = dateHelper.formatTime(record.detailEighteen, "HH:mm", false);
                                            time1 = separated[0];
                                            if (!separated[1].isEmpty()) {
                                                time1 = time1 + " " + separated[1];
                                            }
                                        } else {
                                            if (use24Hr) {
                                                for (int k = 0; k < 10; k++) {
                                                    time1 += "&nbsp;";
                                                }
                                            } else {
                                                for (int k = 0; k < 18; k++) {
                                                    time1 += "&nbsp;";
                                                }
                                            }
                                        }

                                        if (record.detailTwentyNine.equalsIgnoreCase("true"))
                                            time0 = "<font color='red'>" + time0 + "</font>";
                                        if (record.detailTwentyEight.equalsIgnoreCase("true"))
                                            time1 = "<font color='red'>" + time1 + "</font>";

                                        if (!record.detailThirtySeven.isEmpty() && Integer.parseInt(record.detailThirtySeven) > 0) {
                                            data = data + time0 + " - " + time1 + "<br><small><i><font color='red'>(" + record.detailThirtySeven + " " + minuteText + ")</font></i></small>";
                                        } else {
                                            data = data + time0 + " - " + time1;
                                        }
                                    }

                                    if (!record.detailTwentyOne.equalsIgnoreCase("") || !record.detailTwenty.equalsIgnoreCase("")) {
                                        String time0 = "";
                                        String time1 = "";

                                        if (!data.equalsIgnoreCase("")) {
                                            data += "<br>";
                                        }

                                        if (!record.detailTwentyOne.equalsIgnoreCase("")) {
                                            String[] separated = dateHelper.formatTime(record.detailTwentyOne, "HH:mm", false);
                                            time0 = separated[0];
                                            if (!separated[1].isEmpty()) {
                                                time0 = time0 + " " + separated[1];
                                            }
                                        } else {
                                            if (use24Hr) {
                                                for (int k = 0; k < 11; k++) {
                                                    time0 += "&nbsp;";
                                                }
                                            } else {
                                                for (int k = 0; k < 18; k++) {
                                                    time0 += "&nbsp;";
                                                }
                                            }
                                        }

                                        if (!record.detailTwenty.equalsIgnoreCase("")) {
                                            String[] separated = dateHelper.formatTime(record.detailTwenty, "HH:mm", false);
                                            time1 = separated[0];
                                            if (!separated[1].isEmpty()) {
                                                time1 = time1 + " " + separated[1];
                                            }
                                        } else {
                                            if (use24Hr) {
                                                for (int k = 0; k < 10; k++) {
                                                    time1 += "&nbsp;";
                                                }
                                            } else {
                                                for (int k = 0; k < 18; k++) {
                                                    time1 += "&nbsp;";
                                                }
                                            }
                                        }

                                        if (record.detailThirtyOne.equalsIgnoreCase("true"))
                                            time0 = "<font color='red'>" + time0 + "</font>";
                                        if (record.detailThirty.equalsIgnoreCase("true"))
                                            time1 = "<font color='red'>" + time1 + "</font>";

                                        if (!record.detailThirtyEight.isEmpty() && Integer.parseInt(record.detailThirtyEight) > 0) {
                                            data = data + time0 + " - " + time1 + "<br><small><i><font color='red'>(" + record.detailThirtyEight + " " + minuteText + ")</font></i></small>";
                                        } else {
                                            data = data + time0 + " - " + time1;
                                        }
                                    }

                                    if (!record.detailTwentyThree.equalsIgnoreCase("") || !record.detailTwentyTwo.equalsIgnoreCase("")) {
                                        String time0 = "";
                                        String time1 = "";

                                        if (!data.equalsIgnoreCase("")) {
                                            data += "<br>";
                                        }

                                        if (!record.detailTwentyThree.equalsIgnoreCase("")) {
                                            String[] separated = dateHelper.formatTime(record.detailTwentyThree, "HH:mm", false);
                                            time0 = separated[0];
                                            if (!separated[1].isEmpty()) {
                                                time0 = time0 + " " + separated[1];
                                            }
                                        } else {
                                            if (use24Hr) {
                                                for (int k = 0; k < 11; k++) {
                                                    time0 += "&nbsp;";
                                                }
                                            } else {
                                                for (int k = 0; k < 18; k++) {
                                                    time0 += "&nbsp;";
                                                }
                                            }
                                        }

                                        if (!record.detailTwentyTwo.equalsIgnoreCase("")) {
                                            String[] separated = dateHelper.formatTime(record.detailTwentyTwo, "HH:mm", false);
                                            time1 = separated[0];
                                            if (!separated[1].isEmpty()) {
                                                time1 = time1 + " " + separated[1];
                                            }
                                        } else {
                                            if (use24Hr) {
                                                for (int k = 0; k < 10; k++) {
                                                    time1 += "&nbsp;";
                                                }
                                            } else {
                                                for (int k = 0; k < 18; k++) {
                                                    time1 += "&nbsp;";
                                                }
                                            }
                                        }

                                        if (record.detailThirtyThree.equalsIgnoreCase("true"))
                                            time0 = "<font color='red'>" + time0 + "</font>";
                                        if (record.detailThirtyTwo.equalsIgnoreCase("true"))
                                            time1 = "<font color='red'>" + time1 + "</font>";

                                        if (!record.detailThirtyNine.isEmpty() && Integer.parseInt(record.detailThirtyNine) > 0) {
                                            data = data + time0 + " - " + time1 + "<br><small><i><font color='red'>(" + record.detailThirtyNine + " " + minuteText + ")</font></i></small>";
                                        } else {
                                            data = data + time0 + " - " + time1;
                                        }
                                    }

                                    if (!record.detailTwentyFive.equalsIgnoreCase("") || !record.detailTwentyFour.equalsIgnoreCase("")) {
                                        String time0 = "";
                                        String time1 = "";

                                        if (!data.equalsIgnoreCase("")) {
                                            data += "<br>";
                                        }

                                        if (!record.detailTwentyFive.equalsIgnoreCase("")) {
                                            String[] separated = dateHelper.formatTime(record.detailTwentyFive, "HH:mm", false);
                                            time0 = separated[0];
                                            if (!separated[1].isEmpty()) {
                                                time0 = time0 + " " + separated[1];
                                            }
                                        } else {
                                            if (use24Hr) {
                                                for (int k = 0; k < 11; k++) {
                                                    time0 += "&nbsp;";
                                                }
                                            } else {
                                                for (int k = 0; k < 18; k++) {
                                                    time0 += "&nbsp;";
                                                }
                                            }
                                        }

                                        if (!record.detailTwentyFour.equalsIgnoreCase("")) {
                                            String[] separated = dateHelper.formatTime(record.detailTwentyFour, "HH:mm", false);
                                            time1 = separated[0];
                                            if (!separated[1].isEmpty()) {
                                                time1 = time1 + " " + separated[1];
                                            }
                                        } else {
                                            if (use24Hr) {
                                                for (int k = 0; k < 10; k++) {
                                                    time1 += "&nbsp;";
                                                }
                                            } else {
                                                for (int k = 0; k < 18; k++) {
                                                    time1 += "&nbsp;";
                                                }
                                            }
                                        }

                                        if (record.detailThirtyFive.equalsIgnoreCase("true"))
                                            time0 = "<font color='red'>" + time0 + "</font>";
                                        if (record.detailThirtyFour.equalsIgnoreCase("true"))
                                            time1 = "<font color='red'>" + time1 + "</font>";

                                        if (!record.detailForty.isEmpty() && Integer.parseInt(record.detailForty) > 0) {
                                            data = data + time0 + " - " + time1 + "<br><small><i><font color='red'>(" + record.detailForty + " " + minuteText + ")</font></i></small>";
                                        } else {
                                            data = data + time0 + " - " + time1;
                                        }
                                    }

                                    record.trendText = data;
                                    record.chartType = (record.detailTwelve);
                                    record.dataSource = (record.detailThirteen);
                                    record.hasAlert = (true);

                                    if (!record.detailFour.isEmpty()) {
                                        String lastAccessDate = record.detailFour;    // last access Date
                                        String currentDate = preferences.getString("currentserverdate", "");
                                        SimpleDateFormat yesdate = new SimpleDateFormat("yyyy-MM-dd");
                                        Calendar cal = Calendar.getInstance();
                                        try {
                                            cal.setTime(yesdate.parse(currentDate));
                                        } catch (ParseException e1) {
                                            String message = e1.getLocalizedMessage();
                                        }
                                        cal.add(Calendar.DATE, -1);
                                        String yesterdayDate = yesdate.format(cal.getTime());

                                        if (lastAccessDate.equalsIgnoreCase(currentDate)) {
                                            record.endDate = (todayLabel);
                                        } else if (lastAccessDate.equalsIgnoreCase(yesterdayDate)) {
                                            record.endDate = (yesterdayLabel);
                                        } else {
                                            record.endDate = (dateHelper.getSlashDate(record.detailFour, "yyyy-MM-dd", true));
                                        }

                                        record.ownerName = (dateHelper.getSlashDate(record.detailFour, "yyyy-MM-dd", false));
                                    } else {
                                        record.ownerName = ("");
                                    }

                                    record.iconName = (record.trendText);
                                    break;
                                case 4:
                                    record.footerText = (record.detailTwo);
                                    record.valueText = (record.detailThree);
                                    record.unitText = (record.detailOne);

                                    record.chartType = record.detailTwelve;
                                    record.dataSource = (record.detailThirteen);
                                    if (!record.detailFive.equals("null") && !record.detailFive.isEmpty()) {
                                        if (record.detailFive.length() <= 5) {
                                            String[] separated = dateHelper.formatTime(record.detailFive, "HH:mm", false);
                                            record.detailFive = ("");
                                            record.detailFive = (record.detailFive + separated[0]);
                                            if (!separated[1].isEmpty()) {
                                                record.detailFive = (record.detailFive + " " + separated[1]);
                                            }
                                        }
                                        record.trendText = (record.detailFive);
                                    } else {
                                        record.trendText = ("");
                                    }

                                    if (!record.detailFour.equals("null") && !record.detailFour.isEmpty()) {
                                        String lastAccessDate = record.detailFour;    // last access Date
                                        String currentDate = preferences.getString("currentserverdate", "");
                                        SimpleDateFormat yesdate = new SimpleDateFormat("yyyy-MM-dd");
                                        Calendar cal = Calendar.getInstance();
                                        try {
                                            cal.setTime(yesdate.parse(currentDate));
                                        } catch (ParseException e1) {
                                            String message = e1.getLocalizedMessage();
                                        }
                                        cal.add(Calendar.DATE, -1);
                                        String yesterdayDate = yesdate.format(cal.getTime());

                                        if (lastAccessDate.equalsIgnoreCase(currentDate)) {
                                            record.endDate = (todayLabel);
                                        } else if (lastAccessDate.equalsIgnoreCase(yesterdayDate)) {
                                            record.endDate = (yesterdayLabel);
                                        } else {
                                            record.endDate = (dateHelper.getSlashDate(record.detailFour, "yyyy-MM-dd", true));
                                        }


                                        record.ownerName = (dateHelper.getSlashDate(record.detailFour, "yyyy-MM-dd", false));
                                    } else {
                                        record.endDate = ("");
                                        record.ownerName = ("");
                                    }


                                    record.iconName = (record.trendText);
                                    break;
                            }

                            records.add(record);
                        }

                        detailContainer.removeAllViewsInLayout();

                        if (item.isUser.equalsIgnoreCase("False")) {
                            for (int i = 0; i < records.size(); i++) {
                                DashboardRecord item = records.get(i);
                                addAdminDetailRow(item, currentType);
                            }
                        } else {
                            for (int i = 0; i < records.size(); i++) {
                                DashboardRecord item = records.get(i);
                                addUserDetailRow(item, currentType);
                            }
                        }

                        if (item.isUser.equalsIgnoreCase("True")) {
                            JSONObject jsonObject = result.getJSONObject(0);
                            String message = "";

                            if (!jsonObject.getString("ReminderMsg").equalsIgnoreCase("") && !jsonObject.getString("ReminderMsg").equalsIgnoreCase("null")) {
                                message += jsonObject.getString("ReminderMsg");
                            }

                            if (!jsonObject.getString("ReminderFrom").equalsIgnoreCase("") && !jsonObject.getString("ReminderFrom").equalsIgnoreCase("null")) {
                                if (!message.isEmpty()) {
                                    message += ("<br><br>");
                                }

                                message += jsonObject.getString("ReminderFrom");
                            }

                            monitoringMessageText.setText(Html.fromHtml(message));
                            monitoringMessageText.setVisibility(View.VISIBLE);
                        } else {
                            monitoringMessageText.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        String message = e.getLocalizedMessage();
                    }

                    markNotificationViewed(currentMessageId);
                }

                @Override
                public void onCancel() {
                    setLoading(false);
                }

                @Override
                public void onError(String error) {
                    onApiResponse(error, "NotificationV2/ClockingMonitoring/GetUserDetailsForClockingMonitoringNotification");
                }
            });

        } catch (JSONException e) {
            String message = e.getLocalizedMessage();
        }
    }




    private String sendTitle, sendRecipients;

    private String companyUserId, selectedLabel;

    private String searchText, changeRequestText, clockingRemarkTitle;
    private NotificationAdapter categoryAdapter;
    private String devicesReconnectedMsg, lateInListMsg, welcomeText, yetToClockInText;

    private String newRequestText, requestExpiredText, secondReminderText, requestApprovedText, requestRejectedText, requestWithdrawnText, requestCancelledText;

    private String upcomingScheduleText, listOfApproverText, announcementText, attendanceText, systemUpdateText;

    private String extendedBreakListMsg, shortHourListMsg, absentUserMsg, monitoringClockingText, mobileIdText;

    private String notificationText, defaultText, modifiedAttendanceType, newRosterType, rosterAmendmentType, insufficientLicensesMsg;

    private String titleTimeoutText, msgTimeoutText, geolocationNaMsg, approvalText, memoText;
    private int[] iconIds;

    private ArrayList<Integer> selectedIds;

    private String youText;
    private String andText;

    /**
     * Shows the timeout dialog for a failed call and retries the same call on the positive button.
     * The loading state is cleared first, so the dialog never sits over the loading state. Paths
     * are matched case-insensitively, and any other path only clears loading. Each retry reuses
     * the fields stored for that call, so those fields must be set before the original request is
     * made.
     */
    private void onApiResponse(String serverIP, String apiPath) {
        setLoading(false);
        if (apiPath.equalsIgnoreCase("NotificationV2/GetNotificationCount")) {
            dialog.showAlertDialog(titleTimeoutText, msgTimeoutText,
                    new ClockingRemarkDialog.ChoiceListener() {
                        @Override
                        public void onPositive() {
                            dialog.dismiss();
                            loadNotificationCounts();
                        }

                        @Override
                        public void onNegative() {
                            dialog.dismiss();
                        }
                    });

        } else if (apiPath.equalsIgnoreCase("NotificationV2/GetOldNotificationInfo")) {
            dialog.showAlertDialog(titleTimeoutText, msgTimeoutText,
                    new ClockingRemarkDialog.ChoiceListener() {
                        @Override
                        public void onPositive() {
                            dialog.dismiss();
                            loadOldNotifications();
                        }

                        @Override
                        public void onNegative() {
                            dialog.dismiss();
                        }
                    });

        } else if (apiPath.equalsIgnoreCase("NotificationV2/SetNotificationViewDate")) {
            dialog.showAlertDialog(titleTimeoutText, msgTimeoutText,
                    new ClockingRemarkDialog.ChoiceListener() {
                        @Override
                        public void onPositive() {
                            dialog.dismiss();
                            // Reads currentMessageId when the button is pressed, not when the call
                            // failed. If another message is opened in between, the retry marks
                            // that later message instead.
                            markNotificationViewed(currentMessageId);
                        }

                        @Override
                        public void onNegative() {
                            dialog.dismiss();
                        }
                    });

        } else if (apiPath.equalsIgnoreCase("NotificationV2/SendNotificationMessage")) {
            dialog.showAlertDialog(titleTimeoutText, msgTimeoutText,
                    new ClockingRemarkDialog.ChoiceListener() {
                        @Override
                        public void onPositive() {
                            dialog.dismiss();
                            // Resends with the last stored recipient, body and list id. These
                            // fields hold only one pending send at a time.
                            sendNotification(recipientUid, sendBody, notificationListId);
                        }

                        @Override
                        public void onNegative() {
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Requires loadStrings to have run and both list views to be bound. The filter labels,
     * showAllNotifications and isRtl all come from there. Running it again rebuilds every list and
     * the adapters from empty.
     */
    private void setupAdapters() {
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            hasStoragePermission = false;
        } else {
            hasStoragePermission = true;
        }
        notifications = new ArrayList<NotificationItem>();
        filteredRecords = new ArrayList<NotificationItem>();
        filterOptions = new ArrayList<String>();
        attachmentItems = new ArrayList<StaffItem>();
        fullRecordList = new ArrayList<>();

        // Check Show All Notifications
        if (showAllNotifications) {
            filterOptions.add(announcementText);
            filterOptions.add(attendanceText);
            filterOptions.add(systemUpdateText);
            filterOptions.add(changeRequestText);
            filterOptions.add(approvalText);

            // iconIds must line up index by index with filterOptions. Adding or reordering a
            // category in either branch needs the same change in the matching icon array.
            iconIds = new int[5];
            iconIds[0] = R.drawable.icn_announcement;
            iconIds[1] = R.drawable.icn_attendance;
            iconIds[2] = R.drawable.icn_systemupdate;
            iconIds[3] = R.drawable.icn_changerequest;
            iconIds[4] = R.drawable.icn_approval;
        } else {
            filterOptions.add(announcementText);
            filterOptions.add(attendanceText);
            filterOptions.add(changeRequestText);
            filterOptions.add(approvalText);

            iconIds = new int[4];
            iconIds[0] = R.drawable.icn_announcement;
            iconIds[1] = R.drawable.icn_attendance;
            iconIds[2] = R.drawable.icn_changerequest;
            iconIds[3] = R.drawable.icn_approval;
        }

        // Both tables are created on the writable database before loadNotifications runs below.
        databaseHelper = AppDatabaseHelper.getInstance(context);
        database = databaseHelper.getWritableDatabase();
        databaseHelper.createNotificationTable(database);

        databaseHelper = AppDatabaseHelper.getInstance(context);
        database = databaseHelper.getWritableDatabase();
        databaseHelper.createMessageTable(database);

        apiClient = new ServerConnector(context, getActivity());

        // Mode 0 is MODE_PRIVATE, the same store loadStrings reads.
        preferences = context.getSharedPreferences("MobileTimeTec", 0);

        // Missing credentials come back as empty strings, never null.
        companyId = preferences.getString("companyid", "");
        companyUserId = preferences.getString("companyuserid", "");
        username = preferences.getString("username", "");
        md5Password = preferences.getString("password", "");

        resetAllCounters();

        // A missing "time" key counts as "false". Only a stored "false", in any case, gives the
        // 12-hour pattern; any other value gives 24-hour. For 14:05, "hh:mm aa" shows 02:05 PM and
        // "HH:mm" shows 14:05.
        if (preferences.getString("time", "false").equalsIgnoreCase("false")) {
            dateFormat = "dd/MM/yyyy hh:mm aa";
        } else {
            dateFormat = "dd/MM/yyyy HH:mm";
        }

        loadNotifications();

        categoryAdapter = new NotificationAdapter(context, filterOptions, iconIds, isRtl);
        categoryAdapter.onPositionChanged(-1);

        listView.setAdapter(categoryAdapter);

        // Removes the footer from an earlier setup, so repeated calls do not stack one footer
        // under another.
        if (footerView != null) {
            notificationListView.removeFooterView(footerView);
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so it is attached only through addFooterView below.
        footerView = inflater.inflate(R.layout.loadmore_footer, null, false);
        footerView.setClickable(false);

        TextView loadmore = (TextView) footerView.findViewById(R.id.tv_notification_loadmore);
        loadmore.setText(loadMoreText);

        // The footer is added as not selectable and before setAdapter. Older ListView versions
        // reject footers added after an adapter is set.
        notificationListView.addFooterView(footerView, null, false);

        // The static field is replaced on every setup, so it always points at the adapter of the
        // most recent instance to run this method.
        notificationAdapter = new NotificationListAdapter(context, notifications, isRtl, hasStoragePermission);
        notificationAdapter.setClickListener(this);
        notificationListView.setAdapter(notificationAdapter);

        // Runs last, after both lists have adapters. onApiResponse clears this state when a call
        // times out.
        setLoading(true);
    }

    /**
     * Each label is read from the language store, with the bundled resource as the fallback when
     * no key is saved. Must run before setupAdapters, which builds the filter list from these
     * values and the flags set here.
     */
    private void loadStrings() {
        preferences = context.getSharedPreferences("MobileTimeTec", 0);
        // The language store is opened through the application context, not the fragment context.
        stringPrefs = context.getApplicationContext().getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        dialog = new ClockingRemarkDialog(getActivity());
        dateHelper = new LocalizedDateFormatter(getActivity());

        selectedLabel = stringPrefs.getString("selected", getResources().getString(R.string.selected));
        notificationText = stringPrefs.getString("notification", getResources().getString(R.string.notification));
        // These values are fixed English text and are not taken from the language store.
        defaultText = "Default";
        announcementText = stringPrefs.getString("announcement", getResources().getString(R.string.announcement));
        attendanceText = stringPrefs.getString("attendance", getResources().getString(R.string.title_activity_attendance));
        modifiedAttendanceType = "ModifiedAttendance";
        newRosterType = "NewRoster";
        rosterAmendmentType = "RosterAmendment";
        systemUpdateText = stringPrefs.getString("systemupdate", getResources().getString(R.string.systemupdate));

        devicesDisconnectedMsg = stringPrefs.getString("msg_devicesdisconnected", getResources().getString(R.string.msg_devicesdisconnected));
        devicesReconnectedMsg = stringPrefs.getString("msg_devicesreconnected", getResources().getString(R.string.msg_devicesreconnected));
        createdUserProfileMsg = stringPrefs.getString("msg_createduserprofile", getResources().getString(R.string.msg_createduserprofile));
        insufficientLicensesMsg = stringPrefs.getString("msg_insufficientlicenses", getResources().getString(R.string.msg_insufficientlicenses));
        automationUploadMsg = stringPrefs.getString("msg_automationupload", getResources().getString(R.string.msg_automationupload));
        automationDownloadMsg = stringPrefs.getString("msg_automationdownload", getResources().getString(R.string.msg_automationdownload));
        changeRequestText = stringPrefs.getString("changerequest", getResources().getString(R.string.changerequest));
        approvalText = stringPrefs.getString("approval", getResources().getString(R.string.approval));

        newRequestText = "New Request";
        requestExpiredText = "Request Expired";
        reminderText = "Reminder";
        secondReminderText = "Reminder";
        requestApprovedText = "Request Approved";
        requestRejectedText = "Request Rejected";
        requestWithdrawnText = "Request Withdrawn";
        requestCancelledText = "Request Cancelled";

        buzzedText = "Buzzed";
        clockingRemarkTitle = "Clocking Remark";
        upcomingScheduleText = stringPrefs.getString("upcomingschedule", getResources().getString(R.string.upcomingschedule));
        listOfApproverText = stringPrefs.getString("listofapprover", getResources().getString(R.string.listofapprover));
        happyBirthdayText = stringPrefs.getString("happybirthday", getResources().getString(R.string.happybirthday));
        birthdayText = stringPrefs.getString("birthday", getResources().getString(R.string.birthday));
        anniversaryText = "Anniversary";
        welcomeText = stringPrefs.getString("welcome", getResources().getString(R.string.welcome));
        yetToClockInText = stringPrefs.getString("yettoclockin", getResources().getString(R.string.yettoclockin));
        lateInListMsg = stringPrefs.getString("msg_lateinlist", getResources().getString(R.string.msg_lateinlist));
        earlyOutListMsg = stringPrefs.getString("msg_earlyoutlist", getResources().getString(R.string.msg_earlyoutlist));
        extendedBreakListMsg = stringPrefs.getString("msg_extendedbreaklist", getResources().getString(R.string.msg_extendedbreaklist));
        shortHourListMsg = stringPrefs.getString("msg_shorthourlist", getResources().getString(R.string.msg_shorthourlist));
        absentListMsg = stringPrefs.getString("msg_absentlist", getResources().getString(R.string.msg_absentlist));
        absentUserMsg = stringPrefs.getString("msg_absentuser", getResources().getString(R.string.msg_absentuser));
        todayLabel = stringPrefs.getString("today", getResources().getString(R.string.today));
        yesterdayLabel = stringPrefs.getString("yesterday", getResources().getString(R.string.yesterday));
        clockingText = stringPrefs.getString("clocking", getResources().getString(R.string.clocking));
        monitoringClockingText = stringPrefs.getString("monitoring_clocking", getResources().getString(R.string.monitoring_clocking));
        memoText = stringPrefs.getString("memo", getResources().getString(R.string.memo));
        mobileIdText = stringPrefs.getString("mobileid", getResources().getString(R.string.mobileid));
        searchText = stringPrefs.getString("search", getResources().getString(R.string.search));
        subjectLabel = stringPrefs.getString("subject", getResources().getString(R.string.subject));
        stringPrefs.getString("message", getResources().getString(R.string.message));
        minuteText = stringPrefs.getString("minute", getResources().getString(R.string.minute));
        stringPrefs.getString("error", getResources().getString(R.string.error));
        titleTimeoutText = stringPrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));
        msgTimeoutText = stringPrefs.getString("msgtimeout", getResources().getString(R.string.msgtimeout));
        stringPrefs.getString("staff_na_msg", getResources().getString(R.string.staff_na_msg));
        loadMoreText = stringPrefs.getString("loading", getResources().getString(R.string.loading));

        stringPrefs.getString("conn_cantfindhost_error", getResources().getString(R.string.conn_cantfindhost_error));
        stringPrefs.getString("conn_cantconnect_error", getResources().getString(R.string.conn_cantconnect_error));
        stringPrefs.getString("employeeHandbook", getResources().getString(R.string.employeehandbook));
        stringPrefs.getString("msg_file_not_supported", getResources().getString(R.string.msg_file_not_supported));
        attachmentText = stringPrefs.getString("attachment", getResources().getString(R.string.attachment));
        attendanceApprovalText = "attendance approval";

        downloadSyncTerminalDataText = stringPrefs.getString("downloadSyncTerminalData", getResources().getString(R.string.downloadsyncterminaldata));
        attendanceGenerationText = stringPrefs.getString("attendanceGeneration", getResources().getString(R.string.attendanceGeneration));

        youText = stringPrefs.getString("you", getResources().getString(R.string.you));
        andText = stringPrefs.getString("and", getResources().getString(R.string.and));

        allText = stringPrefs.getString("all", getResources().getString(R.string.all));
        filterText = stringPrefs.getString("filter", getResources().getString(R.string.filter));
        geolocationNaMsg = stringPrefs.getString("geolocation_na_msg", context.getResources().getString(R.string.geolocation_na_msg));

        allClockingMonitoringText = "All Clocking Monitoring";

        // The names the push-name table, the list and the detail pages compare rows by, each the
        // label above that its codes (group, type, category) stand for: 111 birthday, 112
        // anniversary, 113 welcome, 130 memo, 240 monitoring clocking, 274-279 the monitoring lists,
        // 2270-2290 attendance and roster changes, 2740 clocking remark, 2750 upcoming schedule,
        // 3160-31310 system updates, 4140 change request, 11320-11390 and 1113x0 requests.
        attendanceTitle = defaultText;
        pushName113 = celebrationTitle = welcomeText;
        greetingTitle = anniversaryText;
        approvalPushName = memoTitle = memoText;
        break2Minutes = noClockingType = clockingType = monitoringClockingText;
        pushName274 = lateInType = clockTimeType = lateInListMsg;
        earlyOutType = clockTimeAltType = earlyOutListMsg;
        alertType = extendedBreakType = clockPairType = extendedBreakListMsg;
        broadcastType = shortHourType = shortTimeType = shortHourListMsg;
        absentType = clockingAltType = absentListMsg;
        absentHeaderText = absentUserMsg;
        absentTypeKey = modifiedAttendanceType;
        holidayTypeKey = newRosterType;
        cancelType = rosterAmendmentType;
        pushName2740 = clockingRemarkType = clockingRemarkTitle;
        overtimeRequestType = rosterType = upcomingScheduleText;
        categoryTitle = systemUpdateText;
        firstSubcategory = devicesDisconnectedMsg;
        secondSubcategory = adminNotificationType = devicesReconnectedMsg;
        thirdSubcategory = createdUserProfileMsg;
        fourthSubcategory = enrollmentType = insufficientLicensesMsg;
        fifthSubcategory = automationUploadMsg;
        sixthSubcategory = automationDownloadMsg;
        seventhSubcategory = downloadSyncTerminalDataText;
        eighthSubcategory = attendanceGenerationText;
        excludedType = pendingText = changeRequestText;
        searchHintText = searchText;
        defaultSubject = subjectLabel;
        defaultSubjectLabel = defaultText;
        noAddressText = geolocationNaMsg;
        firstRequestType = hasMorningEntry = newRequestText;
        secondRequestType = hasAfternoonEntry = requestExpiredText;
        thirdRequestType = pushName11340 = reminderText;
        fourthRequestType = pushName11350 = secondReminderText;
        fifthRequestType = pushName11360 = requestApprovedText;
        sixthRequestType = pushName11370 = requestRejectedText;
        seventhRequestType = pushName11380 = requestWithdrawnText;
        eighthRequestType = clockingSubmitType = requestCancelledText;
        ninthRequestType = buzzedText;
        currentUserName = youText;
        defaultTitle = notificationText;


        // Only Arabic and Farsi switch to right-to-left. isRtl is only ever set to true here and
        // never reset, so once true it stays true for this instance.
        String language = preferences.getString("language", "en");
        if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
            isRtl = true;
        }

        // Check is admin account or normal account
        if (preferences.getBoolean("adminaccess", true)) {
            showAllNotifications = true;
        }
        showAllPushGroups = showAllNotifications;

        // Cleared every time strings load. apply() writes asynchronously, so a read right after
        // may come from memory before the write reaches disk.
        preferences.edit().putBoolean("isclickedmemo", false).apply();
    }


    /**
     * Set true when a staff list or roster is shown in the detail list.
     */
    public static boolean detailListShown;
    /**
     * Day number of the first roster date, with leading zeros removed by the int round trip (for
     * example, "05" becomes "5").
     */
    public static String selectedRosterDay;

    private String defaultTitle;
    private String clockingRemarkType;
    private String otherTitle;
    private String extraTitle;
    private String rosterType;
    private String ninthRequestType;
    private String altTitle;
    private String spareTitle;
    private String backupTitle;
    private String searchHintText;
    private String firstSubcategory;
    private String secondSubcategory;
    private String thirdSubcategory;
    private String fourthSubcategory;
    private String fifthSubcategory;
    private String sixthSubcategory;
    private String seventhSubcategory;
    private String eighthSubcategory;
    private String greetingTitle;
    private String celebrationTitle;
    private String generalHeader;
    private String generalTitle;
    private String memoTitle;
    private String otherType;
    private String extraType;
    private String lateInType;
    private String earlyOutType;
    private String lastFilterText;
    private String extendedBreakType;
    private String shortHourType;
    private String absentType;
    private String absentHeaderText;
    private String currentUserName;
    private String firstExcludedTitle;
    private String noClockingType;
    private String secondExcludedTitle;
    private String approvalHeaderText;
    private String savedQuery;
    private String firstRequestType;
    private String savedText;
    private String secondRequestType;
    private String thirdRequestType;
    private String fourthRequestType;
    private String fifthRequestType;
    private String savedValue;
    private String sixthRequestType;
    private String seventhRequestType;
    private String eighthRequestType;
    private String savedLabel;
    private String currentItemKey;
    private String noAddressText;
    private FloatingActionButton addButton;
    private TextView senderLabel;
    private TextView recipientLabel;
    private TextView ccRecipientLabel;
    private LinearLayout listContainer;
    private LinearLayout emptyContainer;
    private View layoutView;
    private ArrayList<DashboardItem> scheduleList;
    private TextView memoDateText;
    private TextView memoSubjectText;
    private TextView memoMessageText;
    private LinearLayout monitoringDetailLayout;
    private SwipeRefreshLayout refreshLayout;
    private SwipeRefreshLayout listRefreshLayout;
    private LocalizedDateFormatter dateLocalizer;
    private TextView headerText;
    private ArrayList<String> titlesList;
    private ArrayList<HighlightSpan> mySpansList;
    private ImageView filterIcon;
    private ArrayList<DashboardRecord> dashboardRecordsAll;
    private ArrayList<NotificationItem> totalRecords;
    private TextView lastClockingTitleText;
    private int currentSort;
    private int previousMode;
    private boolean busy;
    private Boolean isSearchActive;
    private Boolean announcementRead;
    private Boolean attendanceRead;
    private Boolean isPaused;

    /**
     * Looks up the views and wires the listeners. Listeners read fields when an event fires, so
     * fields assigned further down are in place before any tap. Code that runs directly in this
     * method can only use fields assigned above it.
     */
    private void initViews(View rootView) {
        layoutView = rootView;
        // Reset on every setup; set true once the avatar opens the all-notifications view.
        preferences.edit().putBoolean("notificationmenulist", false).apply();

        avatarView = (ImageView) rootView.findViewById(R.id.img_content_menu);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addButton.setVisibility(View.GONE);
                filterIcon.setVisibility(View.GONE);

                mainActivity.contentMenuIcon.setImageResource(R.drawable.ic_back);
                MainActivity.contentOptionButton.setVisibility(View.GONE);
                mainActivity.contentTitleView.setText(defaultTitle);
                preferences.edit().putString("strtitle", defaultTitle).apply();

                preferences.edit().putBoolean("notificationmenulist", true).apply();

                // The title and back icon change even while busy; only the reload is skipped.
                if (NotificationFragment.this.busy) {
                    return;
                }

                // The listing view has no current message, so the id is reset to "-1" before
                // markNotificationViewed.
                currentMessageId = "-1";

                currentTab = 0;
                clearCounter(0);
                markNotificationViewed(currentMessageId);

                // fromListing is true for this all-notifications view and is set false when a grid
                // tab opens.
                NotificationItem.fromListing = true;

                emptyStateLayout.setVisibility(View.VISIBLE);

                previousMode = 0;
                refreshList();
            }
        });

        // Search View
        searchView = (SearchView) layoutView.findViewById(R.id.sv_notification);
        // Expanded but without focus, so the keyboard does not open when the page shows.
        searchView.setQuery("", false);
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setFocusable(false);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                // Returning false in every path keeps SearchView's default close handling, which
                // clears the field and dismisses it.
                if (NotificationFragment.this.busy) {
                    return false;
                }

                filterRecords("");
                notificationListView.setEnabled(true);
                filterPending = false;

                // Closing the search re-enables paging. The exception is tab 1 while a date filter
                // is active, where allLoaded is left as it was.
                if (currentTab == 1) {
                    if (!dateFilterActive)
                        allLoaded = false;
                } else {
                    allLoaded = false;
                }

                if (footerView != null) {
                    notificationListView.removeFooterView(footerView);
                }
                return false;
            }
        });
        searchView.setQueryHint(searchHintText);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // While busy, the submit is ignored and false is returned, leaving it to
                // SearchView.
                if (NotificationFragment.this.busy)
                    return false;

                // filterPending marks an active search. The scroll handler and the list choice at
                // each click both depend on it.
                filterPending = true;
                clearCounter(0);
                markNotificationViewed(currentMessageId);

                // Only leading and trailing whitespace is removed: "  a b  " becomes "a b".
                String filterText = query.replaceAll("^\\s+", "").replaceAll("\\s+$", "");
                filterRecords(filterText);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering happens only on submit; typing alone filters nothing.
                return false;
            }
        });

        filterIcon = (ImageView) layoutView.findViewById(R.id.img_filter);
        dashboardRecordsAll = new ArrayList<>();
        filterOptions = new ArrayList<>();
        // The order of filterOptions is the index order handled in mapPosition below: 0 all, 1
        // birthday, 2 anniversary, 3 celebration, 4 memo, 5 last. Reordering this list means
        // changing both places.
        filterOptions.add(allText);
        filterOptions.add(birthdayText);
        // Texts read from stringPrefs fall back to the bundled string resource when the key is
        // absent. The same pattern is used throughout.
        filterOptions.add(stringPrefs.getString("anniversary", getResources().getString(R.string.anniversary)));
        filterOptions.add(celebrationTitle);
        filterOptions.add(memoTitle);
        filterOptions.add(lastFilterText);

        for (int j = 0; j < filterOptions.size(); j++)
        {
            DashboardRecord record = new DashboardRecord();
            record.colorHex = filterOptions.get(j);
            dashboardRecordsAll.add(record);
        }
        filterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dialog.showDisableableListDialog(filterText, dashboardRecordsAll, ClockingRemarkDialog.TYPE_MAIL, new ClockingRemarkDialog.IndexMapper() {
                    @Override
                    public int mapPosition(int i) {
                        dialog.dismiss();

                        String position = String.valueOf(i);

                        // The chosen index is persisted as "selectedposition".
                        preferences.edit().putInt("selectedposition", i).apply();

                        // Index 0 clears the date filter and the search text, then reloads. Each
                        // other index passes a fixed argument triple to filterByDate.
                        if (i == 0) {
                            switchTab(currentTab);
                            loadOldNotifications();

                            dateFilterActive = Boolean.FALSE;
                            searchView.setQuery("", false);
                            searchView.clearFocus();
                        }
                        else if (i == 1) {
                            filterByDate(1, 1, 1);
                        }
                        else if (i == 2) {
                            filterByDate(1, 1, 2);
                        }
                        else if (i == 3) {
                            filterByDate(1, 1, 3);
                        }
                        else if (i == 4) {
                            filterByDate(1, 3, 0);
                        }
                        else if (i == 5) {
                            filterByDate(1, 147, 0);
                        }
                        return i;
                    }
                });
            }
        });
        loadingIndicator = (AVLoadingIndicatorView) layoutView.findViewById(R.id.avi);

        addButton = (FloatingActionButton) layoutView.findViewById(R.id.fab_notification);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This proceeds only when isclickedmemo exists and is false. The flag is set
                // before the activity starts, so further taps do nothing until it is false again.
                if (preferences.contains("isclickedmemo")) {

                    if (!preferences.getBoolean("isclickedmemo", false))
                    {
                        preferences.edit().putBoolean("isclickedmemo", true).apply();
                        Intent memoIntent = new Intent(context, SubContentActivity.class);
                        memoIntent.putExtra("parent", "memo");
                        startActivity(memoIntent);
                        // Passing 0, 0 switches off the open transition.
                        getActivity().overridePendingTransition(0, 0);
                    }
                }
            }
        });

        // IsNewStructure is stored as a string and parsed, so a non-numeric value throws. "0"
        // keeps the old rule based on showAllNotifications. Any other value requires the system
        // role and ismemoenable equal to 1.
        if (Integer.parseInt(preferences.getString("IsNewStructure", "1")) == 0)
        {
            if (showAllNotifications)
                addButton.setVisibility(View.VISIBLE);

        } else {
            Boolean systemRole = preferences.getBoolean("issystemrole", false);
            int visibility = preferences.getInt("ismemoenable", 0);

            if (systemRole && visibility == 1)
                addButton.setVisibility(View.VISIBLE);
        }
        refreshLayout = (SwipeRefreshLayout) layoutView.findViewById(R.id.gv_notification_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The indicator is set and cleared within this same call, so it does not wait for
                // the loads started here.
                refreshLayout.setRefreshing(true);

                switchTab(currentTab);
                loadNotificationCounts();

                previousMode = 0;
                refreshLayout.setRefreshing(false);
            }
        });

        listView = (ListView) layoutView.findViewById(R.id.listview_notification);

        listView.setOnItemClickListener((parent, view, position, id) -> {

            mainActivity.contentMenuIcon.setImageResource(R.drawable.ic_back);

            MainActivity.contentOptionButton.setVisibility(View.GONE);
            filterIcon.setVisibility(View.GONE);
            listView.setEnabled(false);

            // Same visibility rule as at setup; both places must change together.
            if (Integer.parseInt(preferences.getString("IsNewStructure", "1")) == 0)
            {
                if (showAllNotifications)
                    addButton.setVisibility(View.GONE);

            } else {
                Boolean systemRole = preferences.getBoolean("issystemrole", false);
                int visibility = preferences.getInt("ismemoenable", 0);

                if (systemRole && visibility == 1)
                    addButton.setVisibility(View.GONE);
            }

            // Only the first five grid rows open a tab. The back-icon state above is applied for
            // any row.
            if (position > 4)
                return;

            currentItemKey = (String) listView.getItemAtPosition(position);

            // This applies when showAllNotifications is off and the stored "isnotification" flag
            // is false. Pending and approval rows are moved up one position before the tab number
            // is derived, so currentTab becomes position + 2 for them.
            if (!showAllNotifications)
            {
                if (!preferences.getBoolean("isnotification", false))
                {
                    if (currentItemKey == pendingText || currentItemKey == approvalText)
                    {
                        position = position + 1;
                    }
                }
            }

            if (currentItemKey.equalsIgnoreCase(announcementText)) {
                mainActivity.contentTitleView.setText(announcementText);
                preferences.edit().putString("strtitle", announcementText).apply();
                filterIcon.setVisibility(View.VISIBLE);

            } else if (currentItemKey.equalsIgnoreCase(attendanceText)) {
                mainActivity.contentTitleView.setText(attendanceText);
                preferences.edit().putString("strtitle", attendanceText).apply();

                int isEnable = preferences.getInt("isattnenable", 0);

                if (isEnable != 0)
                {
                    MainActivity.contentOptionButton.setImageResource(R.drawable.icn_settings);
                    MainActivity.contentOptionButton.setVisibility(View.VISIBLE);
                }

            } else if (currentItemKey.equalsIgnoreCase(categoryTitle)) {
                mainActivity.contentTitleView.setText(categoryTitle);
                preferences.edit().putString("strtitle", categoryTitle).apply();
            } else if (currentItemKey.equalsIgnoreCase(pendingText)) {
                mainActivity.contentTitleView.setText(pendingText);
                preferences.edit().putString("strtitle", pendingText).apply();

            } else if (currentItemKey.equalsIgnoreCase(approvalText)) {
                mainActivity.contentTitleView.setText(approvalText);
                preferences.edit().putString("strtitle", approvalText).apply();
            }
            else
            {
                mainActivity.contentTitleView.setText(defaultTitle);
                preferences.edit().putString("strtitle", defaultTitle).apply();
            }

            currentMessageId = "-1";

            emptyStateLayout.setVisibility(View.VISIBLE);
            NotificationItem.fromListing = false;

            String logString1 = "click grid " + String.valueOf(previousMode) + " | " + String.valueOf(position + 1);

            // Tabs are 1 to 5 from this grid. 0 is the all-notifications view opened from the
            // avatar, and -1 is set while a detail page is showing.
            currentTab = position + 1;
            previousMode = currentTab;

            markNotificationViewed(currentMessageId);

            refreshList();

            // && binds tighter than ||, so each tab number is paired only with its own read flag.
            // A tab whose flag is already set skips switchTab; only refreshList above runs for it.
            if (currentTab == 1 && !announcementRead || currentTab == 2 && !attendanceRead ||
                    currentTab == 3 && !isPaused || currentTab == 4 && !changeRequestRead || currentTab == 5 && !approvalRead)
            {
                switchTab(currentTab);
                isSearchActive = Boolean.TRUE;
                emptyContainer.setVisibility(View.GONE);
                listContainer.setVisibility(View.VISIBLE);
            }
            else
            {
                isSearchActive = Boolean.FALSE;
            }
            clearCounter(position + 1);

            mainActivity.setDrawerEnabled(true);
            mainActivity.contentMenuIcon.setEnabled(true);
        });

        // The grid starts disabled and the option button unclickable.
        listView.setEnabled(false);
        MainActivity.contentOptionButton.setClickable(false);

        emptyStateLayout = (LinearLayout) layoutView.findViewById(R.id.v_notificationlist_page);
        listRefreshLayout = (SwipeRefreshLayout) emptyStateLayout.findViewById(R.id.v_notification_list);
        listRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The outer layout's indicator is cleared so only this one shows.
                refreshLayout.setRefreshing(false);
                listRefreshLayout.setRefreshing(true);

                // Cached images are cleared before the reload.
                MemoryCache mc = new MemoryCache();
                mc.clear();
                DiskCache disk = new DiskCache(context);
                disk.clear();

                if (busy == false)
                {
                    switchTab(currentTab);
                    // Tab 0 reloads pages directly. A grid tab reloads the counters instead, with
                    // hasCursorRows set first.
                    if (currentTab == 0)
                        loadOldNotifications();
                    else
                    {
                        hasCursorRows = true;
                        loadNotificationCounts();
                    }
                }

                listRefreshLayout.setRefreshing(false);
            }
        });
        listContainer = (LinearLayout) emptyStateLayout.findViewById(R.id.ll_notificationlist);
        emptyContainer = (LinearLayout) emptyStateLayout.findViewById(R.id.ll_emptylist);
        emptyMessageText = (TextView) emptyStateLayout.findViewById(R.id.tv_nolisting);
        emptyIcon = (ImageView) emptyStateLayout.findViewById(R.id.iv_nolisting);

        notificationListView = (ListView) emptyStateLayout.findViewById(R.id.lv_notificationList);
        notificationListView.setOnItemClickListener((parent, view, position, id) -> {
            listView.setEnabled(false);

            String logString = "listview onclick - " + String.valueOf(currentTab);

            ArrayList<NotificationItem> passinglist = new ArrayList<>();

            // The list behind the adapter depends on state. Tab 1 with a date filter and no
            // pending search uses filteredItems; every other case uses filteredRecords.
            // onItemCheckedStateChanged and the delete handler make the same choice, and all three
            // must agree or a position maps to the wrong row.
            if (dateFilterActive)
            {
                if (currentTab == 1)
                {
                    if (filterPending)
                    {
                        passinglist = filteredRecords;
                    }
                    else
                    {
                        passinglist = filteredItems;
                    }
                }
                else
                {
                    passinglist = filteredRecords;
                }
            }
            else
            {
                passinglist = filteredRecords;
            }

            // A position past the data belongs to the footer row, so clicking it does nothing.
            if (position > (passinglist.size() - 1))
            {
                return;
            }

            NotificationItem row = passinglist.get(position);

            currentMessageId = row.messageId;
            String messageId = currentMessageId;
            String titleKey = row.displayType;
            markPushStatus(currentMessageId);

            boolean isStaffList = false;
            boolean isBreakNotification = false;

            // Type "3" rows whose title is one of the request types are routed elsewhere. With
            // isMyRequest "true" they go to screen 19 by sub type; otherwise they go to screen 4. The
            // record id and sub type are stored in NotificationItem statics before the switch.
            if (row.type.equalsIgnoreCase("3"))
            {
                if (row.displayType.equalsIgnoreCase(firstRequestType) || row.displayType.equalsIgnoreCase(secondRequestType)
                        || row.displayType.equalsIgnoreCase(fifthRequestType) || row.displayType.equalsIgnoreCase(thirdRequestType)
                        || row.displayType.equalsIgnoreCase(fourthRequestType) || row.displayType.equalsIgnoreCase(sixthRequestType)
                        || row.displayType.equalsIgnoreCase(seventhRequestType) || row.displayType.equalsIgnoreCase(eighthRequestType)
                        || row.displayType.equalsIgnoreCase(ninthRequestType))
                {
                    if (row.isMyRequest.equalsIgnoreCase("true"))
                    {
                        NotificationItem.openedFromRemoteAction = true;
                        NotificationItem.selectedRecordId = row.approvalRequestId;
                        NotificationItem.selectedSubType = row.requestType;

                        // selectedSubType must be numeric or parseInt throws. Sub types 0, 1, 3
                        // and 4 map to pages 0 to 3 of screen 19; 2 and any other value open
                        // nothing.
                        int subType = Integer.parseInt(NotificationItem.selectedSubType);

                        switch (subType)
                        {
                            case 0:
                                ((MainActivity) getActivity()).switchScreen(19, 0);
                                break;
                            case 1:
                                ((MainActivity) getActivity()).switchScreen(19, 1);
                                break;
                            case 3:
                                ((MainActivity) getActivity()).switchScreen(19, 2);
                                break;
                            case 4:
                                ((MainActivity) getActivity()).switchScreen(19, 3);
                                break;
                            default:
                        }
                    }
                    else
                    {
                        NotificationItem.openedFromLocalAction = true;
                        NotificationItem.selectedRecordId = row.approvalRequestId;
                        NotificationItem.selectedSubType = row.requestType;
                        ((MainActivity) getActivity()).switchScreen(4, 0);
                    }
                }
            }
            else if (row.type.equalsIgnoreCase("4"))
            {
                // Type "4" rows with one of the monitoring titles open the monitoring page further
                // down. Other type "4" titles set no flag and show no page.
                if (row.displayType.equalsIgnoreCase(noClockingType) || row.displayType.equalsIgnoreCase(lateInType)
                        || row.displayType.equalsIgnoreCase(earlyOutType) || row.displayType.equalsIgnoreCase(extendedBreakType)
                        || row.displayType.equalsIgnoreCase(shortHourType) || row.displayType.equalsIgnoreCase(absentType))
                {
                    isBreakNotification = true;
                }
            }
            else
            {
                // The child items are copied into a new list, so later changes to attachmentItems
                // leave the row's own list unchanged.
                attachmentItems = new ArrayList<>();
                if (row.staffItems != null)
                {
                    for (int j = 0; j < row.staffItems.size(); j++)
                    {
                        attachmentItems.add(row.staffItems.get(j));
                    }
                }

                // A non-empty child list opens the list page, unless the title has its own page or
                // is one of the excluded titles.
                if (attachmentItems.size() > 0 && !row.displayType.equalsIgnoreCase(memoTitle)
                        && !row.displayType.equalsIgnoreCase(clockingRemarkType)
                        && !row.displayType.equalsIgnoreCase(rosterType)
                        && !row.displayType.equalsIgnoreCase(firstExcludedTitle)
                        && !row.displayType.equalsIgnoreCase(pendingText)
                        && !row.displayType.equalsIgnoreCase(secondExcludedTitle))
                {
                    isStaffList = true;
                }
            }
            boolean isMemo = row.displayType.equalsIgnoreCase(memoTitle);
            boolean isClockingRemark = row.displayType.equalsIgnoreCase(clockingRemarkType);
            boolean isRoster;

            if (row.displayType.equalsIgnoreCase(rosterType))
            {
                isRoster = true;
            }
            else
            {
                // The roster button lives in the shared detail layout, so it is hidden for every
                // non-roster row opened after a roster.
                rosterLayout.setVisibility(View.GONE);
                isRoster = false;
            }

            senderText.setVisibility(View.GONE);

            // Whether the general detail page is shown
            boolean showDetail;
            if (isStaffList)
            {
                detailListShown = true;
                notificationDetailList.setVisibility(View.VISIBLE);
                messageContentText.setVisibility(View.GONE);
                attachmentsLayout.setVisibility(View.GONE);

                attachmentAdapter = new RecordAdapter(context, attachmentItems, isRtl, hasStoragePermission);
                attachmentAdapter.setAttachmentClickListener(NotificationFragment.this);
                attachmentAdapter.setAttachmentItemListener(NotificationFragment.this);
                notificationDetailList.setAdapter(attachmentAdapter);
                attachmentAdapter.notifyDataSetChanged();

                detailListLayout.setVisibility(View.VISIBLE);
                refreshLayout.setEnabled(false);
                listRefreshLayout.setEnabled(false);
                showDetail = true;
            }
            else if (!isRoster)
            {
                if (!isMemo && !isClockingRemark && !isBreakNotification)
                {
                    // The general text page is only for types other than "0", "3" and "4". Every
                    // other case leaves showDetail false and relies on the dedicated blocks below.
                    if (!row.type.equalsIgnoreCase("0") && !row.type.equalsIgnoreCase("3") && !row.type.equalsIgnoreCase("4"))
                    {
                        detailListLayout.setVisibility(View.GONE);
                        notificationDetailList.setVisibility(View.GONE);
                        messageContentText.setVisibility(View.VISIBLE);

                        if (row.displayType.equalsIgnoreCase(memoTitle))
                        {
                            senderText.setVisibility(View.VISIBLE);
                            StringBuffer buffer = new StringBuffer(row.senderJson);
                            // Sender tokens look like "*@Name|x|U1||y@*". Group 1 is the display
                            // name, group 3 is the user id, and group 4 may be empty. When several
                            // tokens are present, the last match wins.
                            Matcher matcher = Pattern.compile("\\*@(.+?)\\|(.+?)\\|(.+?)\\|(.*?)\\|(.+?)@\\*")
                                    .matcher(buffer.toString());
                            boolean senderFound = false;
                            while (matcher.find()) {
                                senderText.setText(matcher.group(1));
                                senderFound = true;
                            }
                            if (!senderFound) {
                                senderText.setText("System Administrator");
                                senderText.setTextColor(getContext().getResources().getColor(R.color.text_grey_light));
                            } else {
                                senderText.setTextColor(getContext().getResources().getColor(R.color.clickable_blue));
                            }
                        }
                        messageContentText.setText(row.message);
                        if (isRtl) {
                            messageContentText.setGravity(Gravity.RIGHT);
                        } else {
                            messageContentText.setGravity(Gravity.LEFT);
                        }
                        showDetail = true;
                    }
                    else
                    {
                        showDetail = false;
                    }
                }
                else
                {
                    showDetail = false;
                }
            }
            else
            {
                detailListShown = true;
                notificationDetailList.setVisibility(View.VISIBLE);
                messageContentText.setVisibility(View.GONE);
                attachmentsLayout.setVisibility(View.GONE);

                try
                {
                    JSONArray scheduleArray = new JSONArray(row.upcomingScheduleDetails);
                    scheduleList = new ArrayList<>();

                    // Header item with the date range of the roster
                    try
                    {
                        // Roster dates are "yyyy-MM-dd". The first entry supplies the year and
                        // month stored in NotificationItem and the day stored in selectedRosterDay.
                        String[] dateParts = scheduleArray.getJSONObject(0).getString("date").split("-");

                        NotificationItem.selectedYear = Integer.parseInt(dateParts[0].trim());
                        NotificationItem.selectedMonth = Integer.parseInt(dateParts[1].trim());
                        selectedRosterDay = String.valueOf(Integer.parseInt(dateParts[2].trim()));

                        SimpleDateFormat dateFormat1_2 = new SimpleDateFormat("yyyy-MM-dd");
                        Date startString2 = dateFormat1_2.parse(scheduleArray.getJSONObject(0).getString("date"));

                        JSONObject scheduleObject2 = scheduleArray.getJSONObject((scheduleArray.length()) - 1);
                        Date endString2 = dateFormat1_2.parse(scheduleObject2.getString("date"));

                        SimpleDateFormat dateFormat2 = new SimpleDateFormat(dateFormat);

                        String firstOfMonth = dateFormat2.format(startString2);
                        String lastOfMonth = dateFormat2.format(endString2);

                        Date convertedDate1 = dateFormat2.parse(firstOfMonth);
                        Date convertedDate2 = dateFormat2.parse(lastOfMonth);

                        Calendar calendar1 = Calendar.getInstance();
                        calendar1.setTime(convertedDate1);

                        Calendar calendar2 = Calendar.getInstance();
                        calendar2.setTime(convertedDate2);

                        String firstOfMonth2 = String.valueOf(dateFormat2.format(calendar1.getTime()));

                        // The first ten characters of the dateFormat output are taken as the date
                        // part, so dateFormat must begin with a ten-character date. A shorter
                        // result throws here, and the catch below then leaves out the header item.
                        String firstDate = firstOfMonth2.substring(0, 10);
                        String firstDisplayDate = "" != "" ? "" : firstDate;

                        String lastOfMonth2 = String.valueOf(dateFormat2.format(calendar2.getTime())).substring(0, 10);
                        String lastDisplayDate = "" != "" ? "" : lastOfMonth2;

                        String displayMonthFormat1 = dateHelper.getSlashDate(firstDisplayDate, "dd/MM/yyyy", false);
                        String displayMonthFormat2 = dateHelper.getSlashDate(lastDisplayDate, "dd/MM/yyyy", false);

                        SimpleDateFormat dayFormat = new SimpleDateFormat("EE", Locale.US);
                        String dayName1 = dateHelper.localizeName(dayFormat.format(convertedDate1));
                        String dayName2 = dateHelper.localizeName(dayFormat.format(convertedDate2));

                        displayMonthFormat1 = dayName1 + ", " + displayMonthFormat1;
                        displayMonthFormat2 = dayName2 + ", " + displayMonthFormat2;

                        DashboardItem item = new DashboardItem();
                        item.dateLabel = stringPrefs.getString("yourshiftsforthedate", getResources().getString(R.string.yourshiftsforthedate));
                        item.firstShift = displayMonthFormat1 + " - " + displayMonthFormat2;

                        item.firstShiftName = "";
                        item.secondShift = "";
                        item.secondShiftName = "";
                        item.thirdShift = "";
                        item.thirdShiftName = "";
                        item.dayType = "";
                        item.holiday = "";
                        item.leaveType = "";

                        scheduleList.add(item);
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                    }
                    // count is one past the index of the last row added to scheduleList. It starts
                    // at 1 because index 0 holds the header item, so scheduleList.get(count - 1)
                    // is the row for the previous date.
                    int count = 1;
                    for (int scheduleIndex = 0; scheduleIndex < scheduleArray.length(); scheduleIndex++)
                    {
                        JSONObject scheduleObject = scheduleArray.getJSONObject(scheduleIndex);

                        String Payloadtest = scheduleObject.getString("date") + " | " +
                                scheduleObject.getString("schedule_no") + " | " +
                                scheduleObject.getString("day_type_indicate") + " | " +
                                scheduleObject.getString("holiday") + " | " +
                                scheduleObject.getString("leave_type");

                        DashboardItem item = new DashboardItem();

                        try
                        {
                            SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
                            Date startString = dateFormat1.parse(scheduleObject.getString("date"));

                            SimpleDateFormat dateFormat2 = new SimpleDateFormat(dateFormat);
                            Date convertedDate1 = dateFormat2.parse(dateFormat2.format(startString));

                            Calendar calendar1 = Calendar.getInstance();
                            calendar1.setTime(convertedDate1);

                            // currentserverdatetime is parsed with "yyyy-MM-dd". When it is
                            // absent, the empty default makes parse throw, and the catch at the
                            // end of the iteration drops this whole entry.
                            Date serverDate = dateFormat2.parse(dateFormat2.format(
                                    dateFormat1.parse(preferences.getString("currentserverdatetime", ""))));
                            Calendar.getInstance().setTime(serverDate);
                            Calendar previousDay = Calendar.getInstance();
                            previousDay.setTime(serverDate);
                            previousDay.add(Calendar.DATE, -1);

                            String firstOfMonth2 = String.valueOf(dateFormat2.format(calendar1.getTime()));
                            String datePart = firstOfMonth2.substring(0, 10);
                            // The time part starts at index 11: after the ten-character date and
                            // one separator character.
                            String time = firstOfMonth2.substring(11, firstOfMonth2.length());

                            if ("" != "")
                            {
                                datePart = "";
                            }

                            String displayMonthFormat = dateHelper.getSlashDate(datePart, "dd/MM/yyyy", false);
                            SimpleDateFormat dayFormat = new SimpleDateFormat("EE", Locale.US);
                            item.dateLabel = dateHelper.localizeName(dayFormat.format(convertedDate1)) + ", " + displayMonthFormat;
                            String dateLabel = item.dateLabel;

                            // First time
                            if (scheduleIndex == 0)
                            {
                                item.firstShift = scheduleObject.getString("schedule_no");
                                // Linear scan for the schedule name. If several records share the
                                // number, the last match wins; with no match, firstShiftName keeps
                                // its default.
                                for (int i = 0; i < fullRecordList.size(); i++) {
                                    if (scheduleObject.getString("schedule_no").equalsIgnoreCase(fullRecordList.get(i).scheduleNo))
                                    {
                                        String item1 = fullRecordList.get(i).scheduleName;
                                        item.firstShiftName = fullRecordList.get(i).scheduleName;
                                    }
                                }

                                item.secondShift = "";
                                item.secondShiftName = "";
                                item.thirdShift = "";
                                item.thirdShiftName = "";

                                item.dayType = scheduleObject.getString("day_type_indicate");
                                item.holiday = scheduleObject.getString("holiday");
                                item.leaveType = scheduleObject.getString("leave_type");

                                scheduleList.add(item);
                                count++;
                            }
                            else
                            {
                                DashboardItem previous = scheduleList.get(count - 1);
                                // An entry is merged only with the row just added. If its
                                // localized date label matches that row, it fills a shift slot;
                                // otherwise it starts a new row. Entries with the same date that
                                // are not next to each other in the array become separate rows.
                                if (!dateLabel.equalsIgnoreCase(previous.dateLabel))
                                {
                                    item.firstShift = scheduleObject.getString("schedule_no");
                                    for (int i = 0; i < fullRecordList.size(); i++) {
                                        if (scheduleObject.getString("schedule_no").equalsIgnoreCase(fullRecordList.get(i).scheduleNo))
                                        {
                                            String item1 = fullRecordList.get(i).scheduleName;
                                            item.firstShiftName = fullRecordList.get(i).scheduleName;
                                        }
                                    }

                                    item.secondShift = "";
                                    item.secondShiftName = "";
                                    item.thirdShift = "";
                                    item.thirdShiftName = "";

                                    item.dayType = scheduleObject.getString("day_type_indicate");
                                    item.holiday = scheduleObject.getString("holiday");
                                    item.leaveType = scheduleObject.getString("leave_type");

                                    scheduleList.add(item);
                                    count++;
                                }
                                // Same day: fill the next free shift slot
                                else
                                {
                                    // Shifts fill first, second, then third. A fourth entry on the
                                    // same date finds no empty slot, so its schedule is not
                                    // recorded. Its leave, holiday and day type below still apply.
                                    if (previous.firstShift.equalsIgnoreCase(""))
                                    {
                                        previous.firstShift = scheduleObject.getString("schedule_no");

                                        for (int i = 0; i < fullRecordList.size(); i++) {
                                            if (scheduleObject.getString("schedule_no").equalsIgnoreCase(fullRecordList.get(i).scheduleNo))
                                            {
                                                String item1 = fullRecordList.get(i).scheduleName;
                                                previous.firstShiftName = fullRecordList.get(i).scheduleName;
                                            }
                                        }
                                    }
                                    else if (previous.secondShift.equalsIgnoreCase(""))
                                    {
                                        previous.secondShift = scheduleObject.getString("schedule_no");

                                        for (int i = 0; i < fullRecordList.size(); i++) {
                                            if (scheduleObject.getString("schedule_no").equalsIgnoreCase(fullRecordList.get(i).scheduleNo))
                                            {
                                                String item1 = fullRecordList.get(i).scheduleName;
                                                previous.secondShiftName = fullRecordList.get(i).scheduleName;
                                            }
                                        }
                                    }
                                    else if (previous.thirdShift.equalsIgnoreCase(""))
                                    {
                                        previous.thirdShift = scheduleObject.getString("schedule_no");

                                        for (int i = 0; i < fullRecordList.size(); i++) {
                                            if (scheduleObject.getString("schedule_no").equalsIgnoreCase(fullRecordList.get(i).scheduleNo))
                                            {
                                                String item1 = fullRecordList.get(i).scheduleName;
                                                previous.thirdShiftName = fullRecordList.get(i).scheduleName;
                                            }
                                        }
                                    }

                                    // A later non-empty leave type or holiday replaces the earlier
                                    // one; an empty value never clears it.
                                    if (!scheduleObject.getString("leave_type").equalsIgnoreCase(""))
                                    {
                                        previous.leaveType = scheduleObject.getString("leave_type");
                                    }

                                    if (!scheduleObject.getString("holiday").equalsIgnoreCase(""))
                                    {
                                        previous.holiday = scheduleObject.getString("holiday");
                                    }

                                    // Day type "4" takes priority over "3" and "2"
                                    if (scheduleObject.getString("day_type_indicate").equalsIgnoreCase("4"))
                                    {
                                        // Worked order: "3" then "2" ends as "2", because "2"
                                        // replaces anything except "4". "4" followed by either
                                        // stays "4". Any other value, such as "1", never replaces
                                        // the stored day type once the row exists.
                                        previous.dayType = scheduleObject.getString("day_type_indicate");
                                    }
                                    else if (scheduleObject.getString("day_type_indicate").equalsIgnoreCase("3")
                                            && !previous.dayType.equalsIgnoreCase("4"))
                                    {
                                        previous.dayType = scheduleObject.getString("day_type_indicate");
                                    }
                                    else if (scheduleObject.getString("day_type_indicate").equalsIgnoreCase("2")
                                            && !previous.dayType.equalsIgnoreCase("4"))
                                    {
                                        previous.dayType = scheduleObject.getString("day_type_indicate");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.getLocalizedMessage();
                        }
                    }
                } catch (JSONException e) {
                    e.getLocalizedMessage();
                }

                // The adapter takes scheduleList as built, so a header or entry that failed to
                // parse is simply missing.
                BaseAdapter adapter = new UpcomingScheduleAdapter(context, scheduleList, isRtl);
                notificationDetailList.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                detailListLayout.setVisibility(View.VISIBLE);
                refreshLayout.setEnabled(false);
                listRefreshLayout.setEnabled(false);
                rosterLayout.setVisibility(View.VISIBLE);
                showDetail = true;
            }

            // Title and header are set only for rows shown on the general detail page (staff list,
            // roster or text).
            if (showDetail)
            {
                mainActivity.contentMenuIcon.setImageResource(R.drawable.ic_back);
                MainActivity.contentOptionButton.setVisibility(View.INVISIBLE);
                notificationDetailPage.setVisibility(View.VISIBLE);

                emptyStateLayout.setVisibility(View.GONE);
                dateTimeText.setText(row.createDateTime);
                refreshLayout.setEnabled(false);
                listRefreshLayout.setEnabled(false);

                if (row.displayType.equalsIgnoreCase(birthdayText) || row.displayType.equalsIgnoreCase(greetingTitle)
                        || row.displayType.equalsIgnoreCase(celebrationTitle) || row.displayType.equalsIgnoreCase(memoTitle)) {
                    mainActivity.contentTitleView.setText(announcementText);
                    preferences.edit().putString("strtitle", announcementText).apply();
                }
                else if (row.displayType.equalsIgnoreCase(pendingText))
                {
                    mainActivity.contentTitleView.setText(pendingText);
                    preferences.edit().putString("strtitle", defaultTitle).apply();
                }
                else if (row.displayType.equalsIgnoreCase(categoryTitle) || row.displayType.equalsIgnoreCase(firstSubcategory)
                        || row.displayType.equalsIgnoreCase(secondSubcategory) || row.displayType.equalsIgnoreCase(thirdSubcategory)
                        || row.displayType.equalsIgnoreCase(fourthSubcategory) || row.displayType.equalsIgnoreCase(fifthSubcategory)
                        || row.displayType.equalsIgnoreCase(sixthSubcategory) || row.displayType.equalsIgnoreCase(seventhSubcategory)
                        || row.displayType.equalsIgnoreCase(eighthSubcategory))
                {
                    mainActivity.contentTitleView.setText(categoryTitle);
                    preferences.edit().putString("strtitle", defaultTitle).apply();
                }
                else if (row.displayType.equalsIgnoreCase(secondRequestType) || row.displayType.equalsIgnoreCase(fifthRequestType))
                {
                    mainActivity.contentTitleView.setText(approvalText);
                    preferences.edit().putString("strtitle", approvalText).apply();
                }
                else
                {
                    mainActivity.contentTitleView.setText(attendanceText);
                    preferences.edit().putString("strtitle", attendanceText).apply();
                }

                // Branch order matters. An absent row with isUser "False" is caught early,
                // while one with "True" falls through to absentHeaderText further down. Anything
                // unmatched shows generalTitle.
                if (row.displayType.equalsIgnoreCase(memoTitle) || row.displayType.equalsIgnoreCase(categoryTitle))
                {
                    headerText.setText(row.title);
                }
                else if (row.displayType.equalsIgnoreCase(celebrationTitle) || row.displayType.equalsIgnoreCase(birthdayText))
                {
                    headerText.setText(row.displayType);
                }
                else if (row.displayType.equalsIgnoreCase(generalTitle))
                {
                    headerText.setText(generalHeader);
                }
                else if (row.displayType.equalsIgnoreCase(lateInType))
                {
                    headerText.setText(lateInType);
                }
                else if (row.displayType.equalsIgnoreCase(earlyOutType))
                {
                    headerText.setText(earlyOutType);
                }
                else if (row.displayType.equalsIgnoreCase(extendedBreakType))
                {
                    headerText.setText(extendedBreakType);
                }
                else if (row.displayType.equalsIgnoreCase(shortHourType))
                {
                    headerText.setText(shortHourType);
                }
                else if (row.displayType.equalsIgnoreCase(absentType) && row.isUser.equalsIgnoreCase("False"))
                {
                    headerText.setText(absentType);
                }
                else if (row.displayType.equalsIgnoreCase(firstSubcategory))
                {
                    headerText.setText(firstSubcategory);
                }
                else if (row.displayType.equalsIgnoreCase(secondSubcategory))
                {
                    headerText.setText(secondSubcategory);
                }
                else if (row.displayType.equalsIgnoreCase(fourthSubcategory))
                {
                    headerText.setText(fourthSubcategory);
                }
                else if (row.displayType.equalsIgnoreCase(fifthSubcategory))
                {
                    headerText.setText(fifthSubcategory);
                }
                else if (row.displayType.equalsIgnoreCase(sixthSubcategory))
                {
                    headerText.setText(sixthSubcategory);
                }
                else if (row.displayType.equalsIgnoreCase(seventhSubcategory))
                {
                    headerText.setText(seventhSubcategory);
                }
                else if (row.displayType.equalsIgnoreCase(eighthSubcategory))
                {
                    headerText.setText(eighthSubcategory);
                }
                else if (row.displayType.equalsIgnoreCase(absentType) && row.isUser.equalsIgnoreCase("True"))
                {
                    headerText.setText(absentHeaderText);
                }
                else if (row.displayType.equalsIgnoreCase(secondRequestType) || row.displayType.equalsIgnoreCase(fifthRequestType))
                {
                    headerText.setText(approvalHeaderText);
                }
                else if (row.displayType.equalsIgnoreCase(rosterType))
                {
                    headerText.setText(rosterType);
                }
                else
                {
                    headerText.setText(generalTitle);
                }
            }

            if (isMemo)
            {
                if (!row.type.equalsIgnoreCase("0"))
                {
                    detailListLayout.setVisibility(View.GONE);
                    notificationDetailList.setVisibility(View.GONE);
                    attachmentsLayout.setVisibility(View.GONE);
                    // All five slots are shared between rows, so they are hidden before this row's
                    // attachments are shown.
                    attachment1Layout.setVisibility(View.GONE);
                    attachment2Layout.setVisibility(View.GONE);
                    attachment3Layout.setVisibility(View.GONE);
                    attachment4Layout.setVisibility(View.GONE);
                    attachment5Layout.setVisibility(View.GONE);
                    memoSubjectText.setText(HtmlTextFormatter.format(row.title));

                    String recipientString = "";
                    String receipientEmail = "";
                    Boolean isCC = Boolean.FALSE;
                    dashboardRecords = new ArrayList<>();

                    try
                    {
                        JSONArray staffArray = new JSONArray(row.memoReceiver);
                        // How the recipient text depends on the count: one recipient shows the
                        // name, two show "A <and> B" using andText, and three or more use the
                        // comma form below. The signed-in user's own entry is shown as
                        // currentUserName only in the one- and two-recipient forms.
                        if (staffArray.length() == 1)
                        {
                            for (int i = 0; i < staffArray.length(); i++)
                            {
                                JSONObject staffDetail = staffArray.getJSONObject(i);
                                if (i == 0)
                                {
                                    if (staffDetail.getString("UID").equalsIgnoreCase(preferences.getString("companyuserid", "")))
                                    {
                                        recipientString = recipientString + currentUserName;
                                        receipientEmail = receipientEmail + currentUserName + " / " + staffDetail.getString("UID");
                                    }
                                    else
                                    {
                                        recipientString = recipientString + staffDetail.getString("Name");
                                        receipientEmail = receipientEmail + staffDetail.getString("Name") + " / " + staffDetail.getString("UID");
                                    }
                                }
                            }
                        }
                        else if (staffArray.length() == 2)
                        {
                            for (int i = 0; i < staffArray.length(); i++)
                            {
                                JSONObject staffDetail = staffArray.getJSONObject(i);
                                if (i == 0)
                                {
                                    if (staffDetail.getString("UID").equalsIgnoreCase(preferences.getString("companyuserid", "")))
                                    {
                                        recipientString = recipientString + currentUserName;
                                        receipientEmail = receipientEmail + currentUserName + " / " + staffDetail.getString("UID");
                                    }
                                    else
                                    {
                                        recipientString = recipientString + staffDetail.getString("Name");
                                        receipientEmail = receipientEmail + staffDetail.getString("Name") + " / " + staffDetail.getString("UID");
                                    }
                                }
                                else
                                {
                                    if (staffDetail.getString("UID").equalsIgnoreCase(preferences.getString("companyuserid", "")))
                                    {
                                        recipientString = recipientString + " " + andText + " " + currentUserName;
                                        receipientEmail = receipientEmail + "##" + currentUserName + " / " + staffDetail.getString("UID");
                                    }
                                    else
                                    {
                                        recipientString = recipientString + " " + andText + " " + staffDetail.getString("Name");
                                        receipientEmail = receipientEmail + "##" + staffDetail.getString("Name") + " / " + staffDetail.getString("UID");
                                    }
                                }
                            }
                        }
                        else
                        {
                            // Two names are listed, the rest are summarised as "and N others"
                            for (int i = 0; i < staffArray.length(); i++)
                            {
                                JSONObject staffDetail = staffArray.getJSONObject(i);
                                if (!isCC)
                                {
                                    if (i == 0)
                                    {
                                        recipientString = staffDetail.getString("Name");
                                        receipientEmail = staffDetail.getString("Name") + " / " + staffDetail.getString("UID");
                                    }
                                    else if (i == 1)
                                    {
                                        recipientString = recipientString + ", " + staffDetail.getString("Name");
                                        receipientEmail = receipientEmail + "##" + staffDetail.getString("Name") + " / " + staffDetail.getString("UID");
                                    }
                                    else if (i == 2 && staffArray.length() == 3)
                                    {
                                        // Exactly three recipients are all named: "A, B, and C".
                                        recipientString = recipientString + ", " + stringPrefs.getString("and", getResources().getString(R.string.and)) + " " + staffDetail.getString("Name");
                                        receipientEmail = receipientEmail + "##" + staffDetail.getString("Name") + " / " + staffDetail.getString("UID");
                                    }
                                    else
                                    {
                                        isCC = Boolean.TRUE;
                                        // With five recipients the text reads "A, B, and 3
                                        // others": the count is the length minus the two names
                                        // already shown. isCC turns true here, so no more text is
                                        // added, but the loop keeps running to collect the
                                        // remaining records below.
                                        recipientString = recipientString + ", " + stringPrefs.getString("and", getResources().getString(R.string.and)) + " " + String.valueOf(staffArray.length() - 2) + " " + stringPrefs.getString("others", getResources().getString(R.string.others));
                                        // The " /  " tail matters. Splitting "3 others /  " on " /
                                        // " gives "3 others" and a single space, so index 1 exists
                                        // in the split below even though this entry has no user
                                        // id. Without that last space, split would drop the empty
                                        // trailing part and leave only one element.
                                        receipientEmail = receipientEmail + "##" + String.valueOf(staffArray.length() - 2) + " " + stringPrefs.getString("others", getResources().getString(R.string.others)) + " /  ";
                                    }
                                }

                                // Every recipient from the third on is kept in dashboardRecords,
                                // including the one named in the three-recipient case.
                                if (i >= 2)
                                {
                                    DashboardRecord record = new DashboardRecord();
                                    record.detailThree = staffDetail.getString("UID");
                                    record.detailOne = staffDetail.getString("Name");
                                    dashboardRecords.add(record);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.getLocalizedMessage();
                    }

                    recipientNameText.setText(recipientString);

                    mySpansList = new ArrayList<>();
                    highlightSpan = new SpannableString(recipientNameText.getText().toString());

                    // receipientEmail holds "name / uid" entries joined by "##". Each name is
                    // passed with the displayed text to addHighlight. The "N others" entry carries
                    // a blank id.
                    String[] recipientDetails = receipientEmail.split("##");

                    for (int i = 0; i < recipientDetails.length; i++)
                    {
                        String[] eachRecipient = recipientDetails[i].split(" / ");
                        if (eachRecipient.length < 2) continue;
                        String name = eachRecipient[0];
                        String email = eachRecipient[1];

                        String item = recipientDetails[i] + " | " + name + " | " + email;

                        addHighlight(mySpansList, recipientNameText.getText().toString(), name, email);
                    }

                    for (int i = 0; i < mySpansList.size(); i++)
                    {
                        HighlightSpan mySpans = mySpansList.get(i);
                        String start = String.valueOf(mySpans.start);

                        // The spans are applied to a copy of the plain text, and the copy then
                        // replaces the text in the view.
                        highlightSpan.setSpan(mySpans.span, mySpans.start, mySpans.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    recipientNameText.setText(highlightSpan);
                    // A movement method is needed for clickable spans in a TextView to react to
                    // taps.
                    recipientNameText.setMovementMethod(SpanLinkMovementMethod.getSharedInstance());

                    StringBuffer buffer = new StringBuffer(row.senderJson);
                    Matcher matcher = Pattern.compile("\\*@(.+?)\\|(.+?)\\|(.+?)\\|(.*?)\\|(.+?)@\\*")
                            .matcher(buffer.toString());
                    String senderUid = "";
                    String senderName = "";
                    boolean senderFound = false;
                    while (matcher.find()) {
                        // When group 3 equals the stored companyuserid (case-insensitive), the
                        // sender is the signed-in user, so currentUserName is shown instead of the
                        // token's name.
                        if (matcher.group(3).equalsIgnoreCase(preferences.getString("companyuserid", ""))) {
                            senderNameText.setText(currentUserName);
                        } else {
                            senderNameText.setText(matcher.group(1));
                        }
                        senderUid = matcher.group(3);
                        senderName = matcher.group(1);
                        senderFound = true;
                    }
                    // If no token matched, an empty senderJson shows a fixed label and any other
                    // text is shown as is, both in grey. Only a parsed sender gets the link
                    // colour.
                    if (!senderFound) {
                        if (row.senderJson.equals("")) {
                            senderNameText.setText("System Administrator");
                        } else {
                            senderNameText.setText(row.senderJson);
                        }
                        senderNameText.setTextColor(getContext().getResources().getColor(R.color.text_grey_light));
                    } else {
                        senderNameText.setTextColor(getContext().getResources().getColor(R.color.clickable_blue));
                    }
                    // Copied to final locals for the lambda. The listener is replaced each time a
                    // memo row is opened.
                    final String clickUid = senderUid;
                    final String clickName = senderName;
                    senderNameText.setOnClickListener(v -> {
                        StaffItem staff = new StaffItem();
                        // Without a parsed id (the no-token case), the tap does nothing.
                        if (!clickUid.equalsIgnoreCase("")) {
                            staff.uid = clickUid;
                            staff.name = clickName;
                            openItemDetail(staff);
                        }
                    });

                    memoMessageText.setText(HtmlTextFormatter.format(row.message));
                    memoDateText.setText(row.createDateTime);
                    attachmentUrls = new ArrayList<>();
                    attachmentNames = new ArrayList<>();
                    // An empty memoAttachment hides the attachment area.
                    if (!row.memoAttachment.equalsIgnoreCase(""))
                    {
                        attachmentsLayout.setVisibility(View.VISIBLE);
                        LinearLayout[] layouts = {attachment1Layout, attachment2Layout, attachment3Layout, attachment4Layout, attachment5Layout};
                        ImageView[] icons = {attachment1Icon, attachment2Icon, attachment3Icon, attachment4Icon, attachment5Icon};
                        TextView[] names = {attachment1NameText, attachment2NameText, attachment3NameText, attachment4NameText, attachment5NameText};

                        // memoAttachment is comma-separated. Every URL is kept, but only the first
                        // five get a slot.
                        String[] urls = row.memoAttachment.split(",");
                        for (int i = 0; i < urls.length; i++)
                        {
                            attachmentUrls.add(urls[i]);
                            // The file name is the text after the last '/', and the extension is
                            // the text after its last '.'. For example, "a/report.v2.PDF" gives
                            // "PDF", which is matched case-insensitively. A name with no dot
                            // yields the whole name as the extension, so the generic icon is used.
                            String fileName = urls[i].substring(urls[i].lastIndexOf('/') + 1, urls[i].length());
                            String extension = fileName.substring(fileName.lastIndexOf(".") + 1);

                            // Only the first five attachments have a slot
                            if (i < 5)
                            {
                                layouts[i].setVisibility(View.VISIBLE);
                                if (extension.equalsIgnoreCase("pdf")) {
                                    icons[i].setImageResource(R.drawable.file_pdf);
                                } else if (extension.equalsIgnoreCase("png")) {
                                    icons[i].setImageResource(R.drawable.file_png);
                                } else if (extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("jpg")) {
                                    icons[i].setImageResource(R.drawable.file_jpg);
                                } else if (extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx")) {
                                    icons[i].setImageResource(R.drawable.file_ppt);
                                } else if (extension.equalsIgnoreCase("xlsx") || extension.equalsIgnoreCase("xls")) {
                                    icons[i].setImageResource(R.drawable.file_xls);
                                } else if (extension.equalsIgnoreCase("docx") || extension.equalsIgnoreCase("doc")) {
                                    icons[i].setImageResource(R.drawable.file_doc);
                                } else if (extension.equalsIgnoreCase("txt")) {
                                    icons[i].setImageResource(R.drawable.file_txt);
                                } else {
                                    icons[i].setImageResource(R.drawable.memo_attach);
                                }
                                // Placeholder label, for example "<attachmentText>-2.pdf", which
                                // is replaced below when names are supplied.
                                names[i].setText(attachmentText + "-" + (i + 1) + "." + extension);
                            }
                        }

                        if (!row.memoAttachmentName.equalsIgnoreCase(""))
                        {
                            // Names are matched to slots by position, independently of the URLs.
                            // They are URL-decoded, so "%20" and "+" become spaces. UTF-8 is
                            // always available, but if the catch ever ran it would end the loop
                            // early.
                            String[] fileNames = row.memoAttachmentName.split(",");
                            try
                            {
                                for (int i = 0; i < fileNames.length; i++)
                                {
                                    attachmentNames.add(fileNames[i]);
                                    if (i < 5)
                                    {
                                        names[i].setText(URLDecoder.decode(fileNames[i], "UTF-8"));
                                    }
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.getLocalizedMessage();
                            }
                        }
                    }
                    else
                    {
                        attachmentsLayout.setVisibility(View.GONE);
                    }
                }

                mainActivity.contentMenuIcon.setImageResource(R.drawable.ic_back);
                MainActivity.contentOptionButton.setVisibility(View.INVISIBLE);
                memoDetailPage.setVisibility(View.VISIBLE);
                emptyStateLayout.setVisibility(View.GONE);
                refreshLayout.setEnabled(false);
                listRefreshLayout.setEnabled(false);
            }

            if (isClockingRemark)
            {
                if (!row.type.equalsIgnoreCase("0"))
                {
                    detailListLayout.setVisibility(View.GONE);
                    notificationDetailList.setVisibility(View.GONE);
                    attachmentsLayout.setVisibility(View.GONE);
                    attachment1Layout.setVisibility(View.GONE);
                    attachment2Layout.setVisibility(View.GONE);
                    attachment3Layout.setVisibility(View.GONE);
                    attachment4Layout.setVisibility(View.GONE);
                    attachment5Layout.setVisibility(View.GONE);
                    clockingRemarkLabel.setText(HtmlTextFormatter.format(stringPrefs.getString("clockingremark",
                            getResources().getString(R.string.clockingremark))));
                    senderLabel.setText(stringPrefs.getString("sender", getResources().getString(R.string.sender)));
                    recipientLabel.setText(stringPrefs.getString("to", getResources().getString(R.string.to)));
                    ccRecipientLabel.setText(stringPrefs.getString("cc", getResources().getString(R.string.cc)));
                    Boolean isCC = Boolean.FALSE;
                    dashboardRecords = new ArrayList<>();

                    String ccJson = row.ccReceiver;
                    // ccJson may be null, empty or the text "null"; any of these hides the CC row.
                    if (ccJson != null && !ccJson.isEmpty() && !row.ccReceiver.equalsIgnoreCase("null"))
                    {
                        String ccNames = "";
                        String ccEmails = "";
                        try
                        {
                            JSONArray staffArray = new JSONArray(row.ccReceiver);
                            // Same count rules as the memo recipients. Here, though, the signed-in
                            // user is shown as currentUserName in every position.
                            if (staffArray.length() == 1)
                            {
                                JSONObject staffDetail = staffArray.getJSONObject(0);
                                if (staffDetail.getString("UID").equalsIgnoreCase(preferences.getString("companyuserid", "")))
                                {
                                    ccNames = currentUserName;
                                    ccEmails = currentUserName + " / " + staffDetail.getString("UID");
                                }
                                else
                                {
                                    ccNames = staffDetail.getString("Name");
                                    ccEmails = staffDetail.getString("Name") + " / " + staffDetail.getString("UID");
                                }
                            }
                            else if (staffArray.length() == 2)
                            {
                                for (int i = 0; i < staffArray.length(); i++)
                                {
                                    JSONObject staffDetail = staffArray.getJSONObject(i);
                                    if (i == 0)
                                    {
                                        if (staffDetail.getString("UID").equalsIgnoreCase(preferences.getString("companyuserid", "")))
                                        {
                                            ccNames = currentUserName;
                                            ccEmails = currentUserName + " / " + staffDetail.getString("UID");
                                        }
                                        else
                                        {
                                            ccNames = staffDetail.getString("Name");
                                            ccEmails = staffDetail.getString("Name") + " / " + staffDetail.getString("UID");
                                        }
                                    }
                                    else
                                    {
                                        if (staffDetail.getString("UID").equalsIgnoreCase(preferences.getString("companyuserid", "")))
                                        {
                                            ccNames = ccNames + " " + andText + " " + currentUserName;
                                            ccEmails = ccEmails + "##" + currentUserName + " / " + staffDetail.getString("UID");
                                        }
                                        else
                                        {
                                            ccNames = ccNames + " " + andText + " " + staffDetail.getString("Name");
                                            ccEmails = ccEmails + "##" + staffDetail.getString("Name") + " / " + staffDetail.getString("UID");
                                        }
                                    }
                                }
                            }
                            else
                            {
                                for (int i = 0; i < staffArray.length(); i++)
                                {
                                    JSONObject staffDetail = staffArray.getJSONObject(i);
                                    if (!isCC)
                                    {
                                        if (i == 0)
                                        {
                                            if (staffDetail.getString("UID").equalsIgnoreCase(preferences.getString("companyuserid", "")))
                                            {
                                                ccNames = currentUserName;
                                                ccEmails = currentUserName + " / " + staffDetail.getString("UID");
                                            }
                                            else
                                            {
                                                ccNames = staffDetail.getString("Name");
                                                ccEmails = staffDetail.getString("Name") + " / " + staffDetail.getString("UID");
                                            }
                                        }
                                        else if (i == 1)
                                        {
                                            if (staffDetail.getString("UID").equalsIgnoreCase(preferences.getString("companyuserid", "")))
                                            {
                                                ccNames = ccNames + ", " + currentUserName;
                                                ccEmails = ccEmails + "##" + currentUserName + " / " + staffDetail.getString("UID");
                                            }
                                            else
                                            {
                                                ccNames = ccNames + ", " + staffDetail.getString("Name");
                                                ccEmails = ccEmails + "##" + staffDetail.getString("Name") + " / " + staffDetail.getString("UID");
                                            }
                                        }
                                        else if (i == 2 && staffArray.length() == 3)
                                        {
                                            if (staffDetail.getString("UID").equalsIgnoreCase(preferences.getString("companyuserid", "")))
                                            {
                                                ccNames = ccNames + ", " + stringPrefs.getString("and", getResources().getString(R.string.and)) + " " + currentUserName;
                                                ccEmails = ccEmails + "##" + currentUserName + " / " + staffDetail.getString("UID");
                                            }
                                            else
                                            {
                                                ccNames = ccNames + ", " + stringPrefs.getString("and", getResources().getString(R.string.and)) + " " + staffDetail.getString("Name");
                                                ccEmails = ccEmails + "##" + staffDetail.getString("Name") + " / " + staffDetail.getString("UID");
                                            }
                                        }
                                        else
                                        {
                                            isCC = Boolean.TRUE;
                                            ccNames = ccNames + ", " + stringPrefs.getString("and", getResources().getString(R.string.and)) + " " + String.valueOf(staffArray.length() - 2) + " " + stringPrefs.getString("others", getResources().getString(R.string.others));
                                            ccEmails = ccEmails + "##" + String.valueOf(staffArray.length() - 2) + " " + stringPrefs.getString("others", getResources().getString(R.string.others)) + " /  ";
                                        }
                                    }

                                    if (i >= 2)
                                    {
                                        DashboardRecord record = new DashboardRecord();
                                        record.detailThree = staffDetail.getString("UID");
                                        record.detailOne = staffDetail.getString("Name");
                                        dashboardRecords.add(record);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.getLocalizedMessage();
                        }

                        clockingCcNameText.setText(ccNames);
                        mySpansList = new ArrayList<>();
                        highlightSpan = new SpannableString(clockingCcNameText.getText().toString());
                        String[] ccDetails = ccEmails.split("##");
                        for (int i = 0; i < ccDetails.length; i++)
                        {
                            String[] eachRecipient = ccDetails[i].split(" / ");
                            if (eachRecipient.length < 2) continue;
                            String name = eachRecipient[0];
                            String email = eachRecipient[1];
                            String item = ccDetails[i] + " | " + name + " | " + email;
                            addHighlight(mySpansList, clockingCcNameText.getText().toString(), name, email);
                        }
                        for (int i = 0; i < mySpansList.size(); i++)
                        {
                            HighlightSpan mySpans = mySpansList.get(i);
                            String start = String.valueOf(mySpans.start);
                            highlightSpan.setSpan(mySpans.span, mySpans.start, mySpans.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        ccRecipientLayout.setVisibility(View.VISIBLE);
                        clockingCcNameText.setText(highlightSpan);
                        clockingCcNameText.setMovementMethod(SpanLinkMovementMethod.getSharedInstance());
                    }
                    else
                    {
                        ccRecipientLayout.setVisibility(View.GONE);
                    }

                    clockingSenderText.setText(row.senderName);
                    // The raw sender text is shown first and replaced by the token's name when one
                    // matches. senderName and senderUid stay empty if none does.
                    StringBuffer buffer = new StringBuffer(row.senderName);
                    Matcher matcher = Pattern.compile("\\*@(.+?)\\|(.+?)\\|(.+?)\\|(.*?)\\|(.+?)@\\*")
                            .matcher(buffer.toString());
                    String senderName = "";
                    String senderUid = "";
                    while (matcher.find()) {
                        if (matcher.group(3).equalsIgnoreCase(preferences.getString("companyuserid", ""))) {
                            clockingSenderText.setText(currentUserName);
                        } else {
                            clockingSenderText.setText(matcher.group(1));
                        }
                        senderUid = matcher.group(3);
                        senderName = clockingSenderText.getText().toString();
                    }
                    mySpansList = new ArrayList<>();
                    highlightSpan = new SpannableString(senderName);
                    // highlightSpan is built from senderName alone, so after setText the label
                    // shows exactly that name, with the span placed over it.
                    addHighlight(mySpansList, clockingSenderText.getText().toString(), senderName, senderUid);
                    for (int i = 0; i < mySpansList.size(); i++)
                    {
                        HighlightSpan mySpans = mySpansList.get(i);
                        highlightSpan.setSpan(mySpans.span, mySpans.start, mySpans.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    clockingSenderText.setText(highlightSpan);
                    clockingSenderText.setMovementMethod(SpanLinkMovementMethod.getSharedInstance());

                    clockingRecipientText.setText(row.clockingRemarkReceiver);
                    StringBuffer buffer1 = new StringBuffer(row.clockingRemarkReceiver);
                    Matcher matcher1 = Pattern.compile("\\*@(.+?)\\|(.+?)\\|(.+?)\\|(.*?)\\|(.+?)@\\*")
                            .matcher(buffer1.toString());
                    String recipientName = "";
                    String recipientUid = "";
                    while (matcher1.find()) {
                        if (matcher1.group(3).equalsIgnoreCase(preferences.getString("companyuserid", ""))) {
                            clockingRecipientText.setText(currentUserName);
                        } else {
                            clockingRecipientText.setText(matcher1.group(1));
                        }
                        recipientUid = matcher1.group(3);
                        recipientName = clockingRecipientText.getText().toString();
                    }
                    mySpansList = new ArrayList<>();
                    highlightSpan = new SpannableString(recipientName);
                    addHighlight(mySpansList, clockingRecipientText.getText().toString(), recipientName, recipientUid);
                    for (int i = 0; i < mySpansList.size(); i++)
                    {
                        HighlightSpan mySpans = mySpansList.get(i);
                        highlightSpan.setSpan(mySpans.span, mySpans.start, mySpans.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    clockingRecipientText.setText(highlightSpan);
                    clockingRecipientText.setMovementMethod(SpanLinkMovementMethod.getSharedInstance());

                    clockingRemarkText.setText(HtmlTextFormatter.format(row.clockingRemark));
                    if (isRtl) {
                        clockingRemarkText.setGravity(Gravity.RIGHT);
                    } else {
                        clockingRemarkText.setGravity(Gravity.LEFT);
                    }

                    // The text "null" counts as empty for company and customer names.
                    if (!row.clockingRemarkCompanyName.equalsIgnoreCase("") && !row.clockingRemarkCompanyName.equalsIgnoreCase("null")) {
                        companyNameLayout.setVisibility(View.VISIBLE);
                        clockingCompanyText.setText(row.clockingRemarkCompanyName);
                    } else {
                        companyNameLayout.setVisibility(View.GONE);
                    }

                    if (!row.clockingRemarkCustomerName.equalsIgnoreCase("") && !row.clockingRemarkCustomerName.equalsIgnoreCase("null")) {
                        customerNameLayout.setVisibility(View.VISIBLE);
                        clockingCustomerText.setText(row.clockingRemarkCustomerName);
                    } else {
                        customerNameLayout.setVisibility(View.GONE);
                    }

                    clockingDateText.setText(row.clockingDateTime);

                    // "web" and "terminal" in the address field mean there is no street address.
                    if (!row.clockingRemarkAddress.isEmpty() && !row.clockingRemarkAddress.equalsIgnoreCase("null") && !row.clockingRemarkAddress.equalsIgnoreCase("web")
                            && !row.clockingRemarkAddress.equalsIgnoreCase("terminal")) {
                        clockingAddressText.setText(row.clockingRemarkAddress);
                    } else {
                        clockingAddressText.setText(noAddressText);
                    }

                    clockingAttachmentImage.setImageResource(android.R.color.transparent);
                    clockingAttachmentImage.setVisibility(View.GONE);
                    clockingAttachmentProgress.setVisibility(View.GONE);

                    if (!row.clockingRemarkAttachment.equalsIgnoreCase(""))
                    {
                        // From API 23 the storage permission is checked at runtime; without it,
                        // the attachment is not loaded.
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (ContextCompat.checkSelfPermission(getActivity(),
                                    "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                                clockingAttachmentImage.setVisibility(View.GONE);
                                clockingAttachmentImage.setImageResource(android.R.color.transparent);
                                clockingAttachmentProgress.setVisibility(View.GONE);
                            } else {
                                clockingAttachmentImage.setImageResource(android.R.color.transparent);
                                clockingAttachmentProgress.setVisibility(View.VISIBLE);
                                new ImageLoader(context).displayImage(row.clockingRemarkAttachment, clockingAttachmentImage, clockingAttachmentProgress);
                            }
                        } else {
                            clockingAttachmentImage.setImageResource(android.R.color.transparent);
                            clockingAttachmentProgress.setVisibility(View.VISIBLE);
                            new ImageLoader(context).displayImage(row.clockingRemarkAttachment, clockingAttachmentImage, clockingAttachmentProgress);
                        }
                        // The tap downloads into "/Clocking" and replaces the memo downloader held
                        // in fileDownloader.
                        clockingAttachmentImage.setOnClickListener(v -> {
                            fileDownloader = new FileDownloader(getActivity(), false, "/Clocking");
                            fileDownloader.startDownload(row.clockingRemarkAttachment);
                        });
                    }
                    else
                    {
                        clockingAttachmentImage.setImageResource(android.R.color.transparent);
                        clockingAttachmentImage.setVisibility(View.GONE);
                        clockingAttachmentProgress.setVisibility(View.GONE);
                    }

                    // Unknown clocking types fall back to the web icon.
                    if (row.clockInType.equalsIgnoreCase("supervisor")) {
                        clockingTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_supv));
                    } else if (row.clockInType.equalsIgnoreCase("terminal")) {
                        clockingTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_terminal));
                    } else if (row.clockInType.equalsIgnoreCase("gps")) {
                        clockingTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_mobile));
                    } else if (row.clockInType.equalsIgnoreCase("beacon")) {
                        clockingTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_beacon));
                    } else if (row.clockInType.equalsIgnoreCase("nfc")) {
                        clockingTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_nfc));
                    } else if (row.clockInType.equalsIgnoreCase("wifi")) {
                        clockingTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_wifi));
                    } else if (row.clockInType.equalsIgnoreCase("access")) {
                        clockingTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_access));
                    } else if (row.clockInType.equalsIgnoreCase("qfmaster")) {
                        clockingTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_qfmaster));
                    } else {
                        clockingTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_web));
                    }

                    // The address becomes a map link only when both coordinates are present and
                    // neither is the text "null".
                    if (!row.latitude.isEmpty() && !row.latitude.equalsIgnoreCase("null") && !row.longitude.isEmpty()
                            && !row.longitude.equalsIgnoreCase("null")) {
                        clockingAddressText.setClickable(true);
                        clockingAddressText.setTextColor(context.getResources().getColor(R.color.user_blue));
                        clockingAddressText.setOnClickListener(v -> {
                            // A geo URI of 0,0 with q set to "lat,lng" asks a map app to mark that
                            // point.
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("geo:0,0?q=" + row.latitude + "," + row.longitude));
                            // NEW_TASK is added because the activity is started through the
                            // context field rather than the activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // When no installed app can handle the intent, an error dialog is
                            // shown instead of calling startActivity, which would throw
                            // ActivityNotFoundException.
                            if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                                dialog = new ClockingRemarkDialog(context);
                                String errorTitle = stringPrefs.getString("error", context.getResources().getString(R.string.error));
                                String errorMessage = stringPrefs.getString("nomapapp", context.getResources().getString(R.string.nomapapp));
                                dialog.showMessageDialog(errorTitle, errorMessage, ClockingRemarkDialog.TYPE_ERROR,
                                        new ClockingRemarkDialog.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                context.startActivity(intent);
                            }
                        });
                    } else {
                        clockingAddressText.setClickable(false);
                        clockingAddressText.setTextColor(context.getResources().getColor(R.color.text_grey));
                    }

                    // This runs after the colour set above, so the no-address text is always light
                    // grey, even when coordinates exist.
                    if (clockingAddressText.getText().equals(noAddressText)) {
                        clockingAddressText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
                    }
                }

                mainActivity.contentMenuIcon.setImageResource(R.drawable.ic_back);
                MainActivity.contentOptionButton.setVisibility(View.INVISIBLE);
                clockingDetailLayout.setVisibility(View.VISIBLE);
                emptyStateLayout.setVisibility(View.GONE);
                refreshLayout.setEnabled(false);
                listRefreshLayout.setEnabled(false);
            }

            if (isBreakNotification && !row.type.equalsIgnoreCase("0"))
            {
                detailListLayout.setVisibility(View.GONE);
                notificationDetailList.setVisibility(View.GONE);
                attachmentsLayout.setVisibility(View.GONE);
                attachment1Layout.setVisibility(View.GONE);
                attachment2Layout.setVisibility(View.GONE);
                attachment3Layout.setVisibility(View.GONE);
                attachment4Layout.setVisibility(View.GONE);
                attachment5Layout.setVisibility(View.GONE);

                // Each monitoring title has a "true" and a "false" header, with the flag compared
                // case-insensitively. A row matching none keeps the previous header text.
                if (row.displayType.equalsIgnoreCase(shortHourType) && row.isUser.equalsIgnoreCase("true")) {
                    monitoringHeaderText.setText(stringPrefs.getString("shorthour", getResources().getString(R.string.shorthour)));
                } else if (row.displayType.equalsIgnoreCase(shortHourType) && row.isUser.equalsIgnoreCase("false")) {
                    monitoringHeaderText.setText(stringPrefs.getString("msg_notworkfullhourslist",
                            getResources().getString(R.string.msg_notworkfullhourslist)));
                } else if (row.displayType.equalsIgnoreCase(lateInType) && row.isUser.equalsIgnoreCase("true")) {
                    monitoringHeaderText.setText(stringPrefs.getString("latein", getResources().getString(R.string.latein)));
                } else if (row.displayType.equalsIgnoreCase(lateInType) && row.isUser.equalsIgnoreCase("false")) {
                    monitoringHeaderText.setText(HtmlTextFormatter.format(row.displayType));
                } else if (row.displayType.equalsIgnoreCase(earlyOutType) && row.isUser.equalsIgnoreCase("true")) {
                    monitoringHeaderText.setText(stringPrefs.getString("earlyout", getResources().getString(R.string.earlyout)));
                } else if (row.displayType.equalsIgnoreCase(earlyOutType) && row.isUser.equalsIgnoreCase("false")) {
                    monitoringHeaderText.setText(HtmlTextFormatter.format(row.displayType));
                } else if (row.displayType.equalsIgnoreCase(extendedBreakType) && row.isUser.equalsIgnoreCase("true")) {
                    monitoringHeaderText.setText(stringPrefs.getString("extendedbreak", getResources().getString(R.string.extendedbreak)));
                } else if (row.displayType.equalsIgnoreCase(extendedBreakType) && row.isUser.equalsIgnoreCase("false")) {
                    monitoringHeaderText.setText(HtmlTextFormatter.format(row.displayType));
                } else if (row.displayType.equalsIgnoreCase(absentType) && row.isUser.equalsIgnoreCase("true")) {
                    monitoringHeaderText.setText(stringPrefs.getString("absent", getResources().getString(R.string.absent)));
                } else if (row.displayType.equalsIgnoreCase(absentType) && row.isUser.equalsIgnoreCase("false")) {
                    monitoringHeaderText.setText(HtmlTextFormatter.format(row.displayType));
                } else if (row.displayType.equalsIgnoreCase(noClockingType) && row.isUser.equalsIgnoreCase("false")) {
                    monitoringHeaderText.setText(stringPrefs.getString("msg_noclockinglist",
                            getResources().getString(R.string.msg_noclockinglist)));
                } else if (row.displayType.equalsIgnoreCase(noClockingType) && row.isUser.equalsIgnoreCase("true")) {
                    monitoringHeaderText.setText(HtmlTextFormatter.format(row.displayType));
                }
                monitoringDateText.setText(row.createDateTime);
                monitoringMessageText.setText("");
                // The last-clocking title shows only for absent or no-clocking rows whose
                // isUser is "true".
                if (row.displayType.equalsIgnoreCase(absentType) && row.isUser.equalsIgnoreCase("true")
                        || row.displayType.equalsIgnoreCase(noClockingType) && row.isUser.equalsIgnoreCase("true")) {
                    lastClockingTitleLayout.setVisibility(View.VISIBLE);
                } else {
                    lastClockingTitleLayout.setVisibility(View.GONE);
                }
                // Clears the rows left from the previous monitoring row before new ones are added.
                detailContainer.removeAllViewsInLayout();
                loadClockingMonitorDetails(row);

                mainActivity.contentMenuIcon.setImageResource(R.drawable.ic_back);
                MainActivity.contentOptionButton.setVisibility(View.INVISIBLE);
                monitoringDetailLayout.setVisibility(View.VISIBLE);
                emptyStateLayout.setVisibility(View.GONE);
                refreshLayout.setEnabled(false);
                listRefreshLayout.setEnabled(false);
            }

            preferences.edit().putString("messagesubject", headerText.getText().toString()).apply();

            // -1 marks that a detail page is open rather than a tab. Type "0" rows restore the tab
            // they came from at the end of this handler.
            currentTab = -1;
            // Marked read locally so the list shows it as read without a reload.
            row.viewed = "1";

            // Monitoring rows are not marked viewed here.
            if (!isBreakNotification)
            {
                markNotificationViewed(currentMessageId);
            }

            if (row.type.equalsIgnoreCase("0"))
                currentTab = previousMode;
        });
        notificationListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int currentLastVisibleItem;
            private int currentTotalItemCount;
            private int currentScrollState;

            private void isScrollCompleted() {
                // The next page loads only when the last visible position equals the total (footer
                // included), the list has come to rest, and allLoaded has not been set.
                if (currentLastVisibleItem == currentTotalItemCount && currentScrollState == SCROLL_STATE_IDLE
                        && !allLoaded) {
                    if (hasMoreItems) {
                        hasMoreItems = false;
                        // Each page is 30 rows. After a delete, the server list has moved up by
                        // the number of removed rows, so the offset grows by 30 minus that count.
                        // At offset 30 with 4 rows deleted, the next request starts at 56 instead
                        // of 60. The delete response sets hasMoreItems, and it is cleared here so
                        // the correction applies only once.
                        currentSort = currentSort + (30 - selectedIds.size());
                        selectedIds.clear();
                    } else {
                        currentSort = currentSort + 30;
                    }

                    allSelected = false;

                    loadOldNotifications();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int scrollPosition = 0;

                // getTop of the first child is negative while that child is partly scrolled off.
                // Pull-to-refresh is therefore enabled only when the first item is at the top and
                // fully in view.
                if (notificationListView != null && notificationListView.getChildCount() != 0)
                    scrollPosition = notificationListView.getChildAt(0).getTop();

                /// check if we reached the top or not
                listRefreshLayout.setEnabled(firstVisibleItem == 0 && scrollPosition >= 0);

                // Any search, or a date filter on tab 1, keeps both refresh layouts disabled,
                // overriding the line above.
                if (currentTab == 1) {
                    if (filterPending || dateFilterActive) {
                        refreshLayout.setEnabled(false);
                        listRefreshLayout.setEnabled(false);
                        listRefreshLayout.setRefreshing(false);
                    }
                } else if (filterPending) {
                    refreshLayout.setEnabled(false);
                    listRefreshLayout.setEnabled(false);
                    listRefreshLayout.setRefreshing(false);
                }

                // Recorded for isScrollCompleted, which runs when the scroll state changes.
                currentLastVisibleItem = firstVisibleItem + visibleItemCount;
                currentTotalItemCount = totalItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                currentScrollState = scrollState;
                isScrollCompleted();
            }
        });

        LinearLayout checkboxLayout1 = (LinearLayout) layoutView.findViewById(R.id.v_selectnotification);

        CheckBox checkBox = (CheckBox) layoutView.findViewById(R.id.cb_allnotification);

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean checked = ((CheckBox) v).isChecked();

                if (checked)
                {
                    // The loop stops before the footer rows, so the footer position (when one is
                    // attached) is never checked. The select-all
                    // loops in the action mode use the same bound, which keeps allSelected
                    // consistent with them.
                    for (int i = 0; i < notificationListView.getAdapter().getCount() - notificationListView.getFooterViewsCount(); i++)
                    {
                        if (!notificationListView.isItemChecked(i))
                        {
                            notificationListView.setItemChecked(i, true);
                        }
                    }
                }
                else
                {
                    for (int i = 0; i < notificationListView.getAdapter().getCount() - notificationListView.getFooterViewsCount(); i++)
                    {
                        if (notificationListView.isItemChecked(i))
                        {
                            notificationListView.setItemChecked(i, false);
                        }
                    }
                }
            }
        });

        notificationListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        notificationListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                final int checkedCount = notificationListView.getCheckedItemCount();
                // Action mode title, for example "3 selected", drawn in white.
                Spannable spannable = new SpannableString(checkedCount + " " + selectedLabel);
                spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                mode.setTitle(spannable);

                NotificationItem row;

                // Same list choice as the item click handler. row.id must be numeric or parseInt
                // throws.
                if (dateFilterActive && currentTab == 1)
                    row = filterPending ? filteredRecords.get(position) : filteredItems.get(position);
                else
                    row = filteredRecords.get(position);

                notificationAdapter.toggleSelection(Integer.parseInt(row.messageId), position);

                // allSelected is recomputed after every check change, over the same positions the
                // select-all loops touch.
                allSelected = true;
                for (int i = 0; i < notificationListView.getAdapter().getCount() - notificationListView.getFooterViewsCount(); i++)
                {
                    if (!notificationListView.isItemChecked(i))
                    {
                        allSelected = false;
                    }
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.notification_delete, menu);
                // Action mode counts as a pending filter. Search and the filter icon are hidden,
                // and the scroll handler keeps pull-to-refresh off until onDestroyActionMode
                // resets the flag.
                filterPending = true;
                searchView.setVisibility(View.GONE);
                filterIcon.setVisibility(View.GONE);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Nothing on the menu needs updating, so false is returned.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                int itemId = item.getItemId();
                // Items other than delete and select-all are not handled.
                if (itemId != R.id.delete) {
                    if (itemId != R.id.selectall) {
                        return false;
                    }
                    // Select-all toggles, so a second tap unchecks the same positions.
                    allSelected = !allSelected;
                    if (allSelected) {
                        for (int i = 0; i < notificationListView.getAdapter().getCount() - notificationListView.getFooterViewsCount(); i++) {
                            if (!notificationListView.isItemChecked(i)) {
                                notificationListView.setItemChecked(i, true);
                            }
                        }
                    } else {
                        for (int i = 0; i < notificationListView.getAdapter().getCount() - notificationListView.getFooterViewsCount(); i++) {
                            if (notificationListView.isItemChecked(i)) {
                                notificationListView.setItemChecked(i, false);
                            }
                        }
                    }
                    return true;
                }

                SparseBooleanArray selected = notificationAdapter.getCheckedIds();
                // Collect the ids of the checked notifications
                selectedIds = new ArrayList<>();
                // Only entries whose value is true are taken, because unchecked ids can remain in
                // the array as false.
                for (int i = (selected.size() - 1); i >= 0; i--) {
                    if (selected.valueAt(i)) {
                        selectedIds.add(selected.keyAt(i));
                    }
                }
                // With nothing selected, the mode is only finished.
                if (selectedIds.size() > 0) {
                    SparseBooleanArray positiondelete = notificationAdapter.getCheckedPositions();
                    // Remove selected items from the adapter
                    for (int i = (positiondelete.size() - 1); i >= 0; i--) {
                        if (positiondelete.valueAt(i)) {
                            NotificationItem dataItem = (NotificationItem)
                                    notificationAdapter.getItem(positiondelete.keyAt(i));
                            notificationAdapter.removeItem(dataItem);
                        }
                    }

                    ArrayList<NotificationItem> tempList = new ArrayList<>();

                    if (dateFilterActive && currentTab == 1)
                        tempList = filterPending ? filteredRecords : filteredItems;
                    else
                        tempList = filteredRecords;

                    // selectedIds prints as "[12, 7]". Stripping the brackets and splitting on ",
                    // " gives the ids as strings, which are compared with NotificationItem.id.
                    String[] deleteNo = selectedIds.toString().replace("[", "").replace("]", "").split(", ");

                    for (int j = 0; j < deleteNo.length; j++)
                    {
                        for (int i = 0; i < tempList.size(); i++)
                        {
                            if (tempList.get(i).messageId.equalsIgnoreCase(deleteNo[j]))
                            {
                                tempList.remove(i);
                            }
                        }
                    }

                    // A new adapter is built over the trimmed list, so the old adapter's checked
                    // state does not carry over.
                    notificationAdapter = new NotificationListAdapter(context, tempList, isRtl, hasStoragePermission);
                    notificationListView.setAdapter(notificationAdapter);
                    notificationAdapter.notifyDataSetChanged();

                    databaseHelper = AppDatabaseHelper.getInstance(context);
                    database = databaseHelper.getWritableDatabase();

                    // Local rows are removed before the server call. onCancel does nothing, and
                    // onError reloads the list from the server.
                    for (int i = 0; i < selectedIds.size(); i++)
                    {
                        String keySelect = "messageid = " + "'" + selectedIds.get(i) + "'";
                        database.delete("notification", keySelect, null);
                    }

                    // Same bracket stripping as above: the server receives the ids as one string
                    // separated by comma and space, for example "12, 7".
                    String messageIDs = selectedIds.toString().replace("[", "").replace("]", "");
                    new ClockingHelper(context);

                    JSONObject request = new JSONObject();
                    try
                    {
                        request.put("Username", username);
                        request.put("MD5Password", md5Password);
                        request.put("NotListReceiverId", messageIDs);
                        String body = request.toString();
                        // The delete request carries the stored user name and MD5 password
                        // together with the id string.
                        apiClient.sendRequest(body, "NotificationV2/SetDeleteNotificationList", new ServerConnector.ResponseListener() {
                            @Override
                            public void onResponse(String response) {
                                // hasMoreItems tells the next page load to subtract the deleted
                                // count from its offset. When everything was selected, the list is
                                // reloaded from the start instead, and the correction is cleared.
                                hasMoreItems = true;
                                if (allSelected)
                                {
                                    hasMoreItems = false;
                                    switchTab(currentTab);
                                    loadNotificationCounts();
                                }
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onError(String message) {
                                Snackbar.make(rootView, stringPrefs.getString("error", getResources().getString(R.string.error)), Snackbar.LENGTH_SHORT).show();
                                switchTab(currentTab);
                                loadNotificationCounts();
                            }
                        });
                    }
                    catch (JSONException e) {
                        e.getLocalizedMessage();
                    }
                }

                mode.finish();
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs when the mode ends, whether by delete or by dismissal. It clears the
                // selection and restores the search; the filter icon returns only on tab 1.
                notificationAdapter.clearSelection();
                filterPending = false;
                searchView.setVisibility(View.VISIBLE);
                if (currentTab == 1)
                    filterIcon.setVisibility(View.VISIBLE);
                else
                    filterIcon.setVisibility(View.GONE);
            }
        });

        // RTL uses a separate detail layout. Every lookup below goes through notificationDetailPage or
        // memoDetailPage, so both variants must carry the same ids.
        if (isRtl)
        {
            notificationDetailPage = (LinearLayout) layoutView.findViewById(R.id.v_notificationdetail_page_ar);
        }
        else
        {
            notificationDetailPage = (LinearLayout) layoutView.findViewById(R.id.v_notificationdetail_page);
        }

        headerText = (TextView) notificationDetailPage.findViewById(R.id.tv_detail_header);
        dateTimeText = (TextView) notificationDetailPage.findViewById(R.id.tv_detail_datetime);
        senderText = (TextView) notificationDetailPage.findViewById(R.id.tv_detail_sender);
        notificationDetailList = (ListView) notificationDetailPage.findViewById(R.id.lv_notification_detail);
        messageContentText = (TextView) notificationDetailPage.findViewById(R.id.tv_message_content);

        if (isRtl)
        {
            memoDetailPage = (LinearLayout) layoutView.findViewById(R.id.v_memodetail_page_ar);
        }
        else
        {
            memoDetailPage = (LinearLayout) layoutView.findViewById(R.id.v_memodetail_page);
        }

        senderTitleText = (TextView) memoDetailPage.findViewById(R.id.tv_sender_title);
        senderTitleText.setText(stringPrefs.getString("sender", getResources().getString(R.string.sender)));

        recipientTitleText = (TextView) memoDetailPage.findViewById(R.id.tv_recipient_title);
        recipientTitleText.setText(stringPrefs.getString("recipient", getResources().getString(R.string.recipient)));

        senderNameText = (TextView) memoDetailPage.findViewById(R.id.tv_sendername);
        recipientNameText = (TextView) memoDetailPage.findViewById(R.id.tv_receipientsname);
        memoDateText = (TextView) memoDetailPage.findViewById(R.id.tv_datetime);
        memoSubjectText = (TextView) memoDetailPage.findViewById(R.id.tv_subject);
        memoMessageText = (TextView) memoDetailPage.findViewById(R.id.tv_message);

        saveAttachment1Button = (ImageView) memoDetailPage.findViewById(R.id.btn_save_attachment1);
        saveAttachment2Button = (ImageView) memoDetailPage.findViewById(R.id.btn_save_attachment2);
        saveAttachment3Button = (ImageView) memoDetailPage.findViewById(R.id.btn_save_attachment3);
        saveAttachment4Button = (ImageView) memoDetailPage.findViewById(R.id.btn_save_attachment4);
        saveAttachment5Button = (ImageView) memoDetailPage.findViewById(R.id.btn_save_attachment5);

        attachmentsLayout = (LinearLayout) memoDetailPage.findViewById(R.id.memo_attachment);
        attachment1Layout = (LinearLayout) memoDetailPage.findViewById(R.id.memo_attachment1);
        attachment2Layout = (LinearLayout) memoDetailPage.findViewById(R.id.memo_attachment2);
        attachment3Layout = (LinearLayout) memoDetailPage.findViewById(R.id.memo_attachment3);
        attachment4Layout = (LinearLayout) memoDetailPage.findViewById(R.id.memo_attachment4);
        attachment5Layout = (LinearLayout) memoDetailPage.findViewById(R.id.memo_attachment5);

        // Tapping an attachment row does the same as its save button.
        attachment1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAttachment1Button.performClick();
            }
        });

        attachment2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAttachment2Button.performClick();
            }
        });

        attachment3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAttachment3Button.performClick();
            }
        });

        attachment4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAttachment4Button.performClick();
            }
        });

        attachment5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAttachment5Button.performClick();
            }
        });

        attachment1Icon = (ImageView) memoDetailPage.findViewById(R.id.ivmemoattachment1);
        attachment2Icon = (ImageView) memoDetailPage.findViewById(R.id.ivmemoattachment2);
        attachment3Icon = (ImageView) memoDetailPage.findViewById(R.id.ivmemoattachment3);
        attachment4Icon = (ImageView) memoDetailPage.findViewById(R.id.ivmemoattachment4);
        attachment5Icon = (ImageView) memoDetailPage.findViewById(R.id.ivmemoattachment5);

        attachment1NameText = (TextView) memoDetailPage.findViewById(R.id.tvmemoattachment1);
        attachment2NameText = (TextView) memoDetailPage.findViewById(R.id.tvmemoattachment2);
        attachment3NameText = (TextView) memoDetailPage.findViewById(R.id.tvmemoattachment3);
        attachment4NameText = (TextView) memoDetailPage.findViewById(R.id.tvmemoattachment4);
        attachment5NameText = (TextView) memoDetailPage.findViewById(R.id.tvmemoattachment5);

        // Memo attachments are saved under "/Memo/" until a clocking attachment tap replaces this
        // downloader.
        fileDownloader = new FileDownloader(getActivity(), false, "/Memo/");

        // Each save button reads a fixed index of attachmentUrls. A slot's layout is made visible
        // only when that URL exists, which keeps get(i) in range as long as slot visibility
        // follows the URL count.
        saveAttachment1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileDownloader.startDownload(attachmentUrls.get(0));
            }
        });
        saveAttachment2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileDownloader.startDownload(attachmentUrls.get(1));
            }
        });
        saveAttachment3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileDownloader.startDownload(attachmentUrls.get(2));
            }
        });
        saveAttachment4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileDownloader.startDownload(attachmentUrls.get(3));
            }
        });
        saveAttachment5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileDownloader.startDownload(attachmentUrls.get(4));
            }
        });

        noResultLayout = (LinearLayout) rootView.findViewById(R.id.ll_noresultfound);
        noResultsText = (TextView) rootView.findViewById(R.id.tv_noresultfound);
        noResultsText.setText(stringPrefs.getString("noresultsfound", getResources().getString(R.string.noresultsfound)));

        //Clocking Remark Detail
        clockingDetailLayout = (LinearLayout) layoutView.findViewById(R.id.v_clockingremarkdetail_page);
        ccRecipientLabel = (TextView) clockingDetailLayout.findViewById(R.id.tv_strccrecipient);

        recipientLabel = (TextView) clockingDetailLayout.findViewById(R.id.tv_strrecipient);
        senderLabel = (TextView) clockingDetailLayout.findViewById(R.id.tv_strsender);

        clockingDateText = (TextView) clockingDetailLayout.findViewById(R.id.tv_datetime);
        clockingRemarkLabel = (TextView) clockingDetailLayout.findViewById(R.id.tv_clockingremark_title);
        clockingAddressText = (TextView) clockingDetailLayout.findViewById(R.id.tv_clockingremarkaddress);
        ccRecipientLayout = (LinearLayout) clockingDetailLayout.findViewById(R.id.ll_ccrecipient);
        clockingRemarkText = (TextView) clockingDetailLayout.findViewById(R.id.tv_clockingremark);

        clockingTypeIcon = (ImageView) clockingDetailLayout.findViewById(R.id.iv_clockintype);
        clockingAttachmentImage = (ImageView) clockingDetailLayout.findViewById(R.id.iv_clockingremarkattachment);

        clockingAttachmentProgress = (ProgressBar) clockingDetailLayout.findViewById(R.id.clockingremarkattachment_pb);
        clockingSenderText = (TextView) clockingDetailLayout.findViewById(R.id.tv_sendername);
        clockingRecipientText = (TextView) clockingDetailLayout.findViewById(R.id.tv_recipient);
        clockingCcNameText = (TextView) clockingDetailLayout.findViewById(R.id.tv_ccrecipientname);
        clockingCompanyText = (TextView) clockingDetailLayout.findViewById(R.id.tv_companyname);
        clockingCustomerText = (TextView) clockingDetailLayout.findViewById(R.id.tv_customername);

        companyNameLayout = (LinearLayout) clockingDetailLayout.findViewById(R.id.ll_companyname);
        customerNameLayout = (LinearLayout) clockingDetailLayout.findViewById(R.id.ll_customername);

        // Roster
        rosterLayout = (LinearLayout) notificationDetailPage.findViewById(R.id.ll_viewroster_btn);
        viewRosterButton = (Button) notificationDetailPage.findViewById(R.id.btn_viewroster);
        viewRosterButton.setText(stringPrefs.getString("viewroster", getResources().getString(R.string.viewroster)));
        detailListLayout = (LinearLayout) notificationDetailPage.findViewById(R.id.ll_notification_detail_list);

        viewRosterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static flag is set before the switch.
                NotificationItem.openedRoster = true;
                ((MainActivity) getActivity()).switchScreen(2, 0);
            }
        });

        //Clocking Monitoring Detail
        monitoringDetailLayout = (LinearLayout) layoutView.findViewById(R.id.v_monitoringdetail_page);
        monitoringHeaderText = (TextView) monitoringDetailLayout.findViewById(R.id.tv_monitoringdetail_header);
        monitoringDateText = (TextView) monitoringDetailLayout.findViewById(R.id.tv_monitoringdetail_datetime);
        lastClockingTitleLayout = (LinearLayout) monitoringDetailLayout.findViewById(R.id.ll_lastclockingtitle);
        lastClockingLabel = (TextView) monitoringDetailLayout.findViewById(R.id.tv_lastclocking);
        lastClockingLabel.setText(stringPrefs.getString("lastclocking", getResources().getString(R.string.lastclocking)));
        monitoringMessageText = (TextView) monitoringDetailLayout.findViewById(R.id.tv_monitoring_message);
        detailContainer = (LinearLayout) monitoringDetailLayout.findViewById(R.id.ll_monitoringlistdetails);
    }


    private int permissionResult;
    private String storagePermission;
    private String option; //Change request
    private Boolean approvalRead; //Approval

    private String inviteBy;

    private void loadOldNotifications() {
        if (busy) {
            return;
        }
        notificationListView.setEnabled(false);

        // Fall back to the last known server time as the reference point
        if (referenceDateTime.isEmpty()) {
            referenceDateTime = preferences.getString("currentserverdatetime", "");
        }

        String df = preferences.getString("date", "0");
        String dateFormat;

        if (df.equalsIgnoreCase("0")) {
            dateFormat = "MM-dd-yyyy";
        } else if (df.equalsIgnoreCase("1")) {
            dateFormat = "dd-MM-yyyy";
        } else {
            dateFormat = "yyyy-MM-dd";
        }

        String tf = preferences.getString("time", "false");
        String timeFormat;

        if (tf.equalsIgnoreCase("true")) {
            timeFormat = "24";
        } else {
            timeFormat = "12";
        }

        if (currentTab == 5) {
            currentTab = 11;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Username", username);
            jsonObject.put("MD5Password", md5Password);
            jsonObject.put("NotGroup", String.valueOf(currentTab));
            jsonObject.put("OffSet", String.valueOf(currentSort));
            jsonObject.put("DateFormat", dateFormat);
            jsonObject.put("TimeFormat", timeFormat);
            jsonObject.put("AppVersion", preferences.getString("appversion", ""));

            String url = jsonObject.toString();
            apiClient.sendRequest(url, "NotificationV2/GetOldNotificationInfo",
                    new ServerConnector.ResponseListener() {
                        Thread thread = null;

                        @Override
                        public void onResponse(String response) {
                            if (!response.equalsIgnoreCase("[[],[]]")) {
                                saveNotifications(response);
                            } else
                            {
                                FragmentActivity activity = getActivity();
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            allLoaded = true;
                                            if (footerView != null) {
                                                notificationListView.removeFooterView(footerView);
                                            }
                                        }
                                    });
                                }
                            }

                            loadNotifications();
                            refreshCounterBadges();
                            refreshList();
                            finishLoading();
                        }

                        @Override
                        public void onError(String result) {
                            String apiName = "NotificationV2/GetOldNotificationInfo";
                            onApiResponse(result, apiName);
                        }

                        @Override
                        public void onCancel() {
                            setLoading(false);
                            listView.setEnabled(true);
                            MainActivity.contentOptionButton.setClickable(true);
                            if (thread != null && thread.isAlive()) {
                                try {
                                    thread.join();
                                } catch (InterruptedException e) {
                                    e.getMessage();
                                    e.getLocalizedMessage();
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Loads notification count data from server
     * - Creates API request object with username and password
     * - Sends request to NotificationV2/GetNotificationCount endpoint
     * - Stores the count for each notification type:
     * - Announcements
     * - Attendance
     * - System updates
     * - Change requests
     * - Approvals
     * - Resets all counters if the response is empty
     * - Refreshes the counter badges after updating counts
     * - Then loads the older notifications
     */
    private void loadNotificationCounts() {

        new ClockingHelper(context);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Username", username);
            jsonObject.put("MD5Password", md5Password);

            String url = jsonObject.toString();
            apiClient.sendRequest(
                    url, "NotificationV2/GetNotificationCount",
                    new ServerConnector.ResponseListener() {

                        @Override
                        public void onResponse(String response) {

                            String ct = String.valueOf(currentTab);

                            refreshLayout.setRefreshing(false);
                            if (response.equalsIgnoreCase("[]")) {
                                resetAllCounters();

                            } else {
                                try {
                                    JSONArray jsonArray = new JSONArray(response);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        String group = jsonObject.getString("message_group");
                                        String count = jsonObject.getString("total");

                                        if (group.equalsIgnoreCase("1")) {
                                            if (currentTab != 1 ||
                                                    refreshLayout.isRefreshing()) {
                                                preferences.edit().putString("announcementCounter", count).apply();
                                            }
                                        } else if (group.equalsIgnoreCase("2")) {
                                            if (currentTab != 2 ||
                                                    refreshLayout.isRefreshing()) {
                                                preferences.edit().putString("attendanceCounter", count).apply();
                                            }
                                        } else if (group.equalsIgnoreCase("3")) {
                                            if (currentTab != 3 ||
                                                    refreshLayout.isRefreshing()) {
                                                preferences.edit().putString("systemupdateCounter", count).apply();
                                            }
                                        } else if (group.equalsIgnoreCase("4")) {
                                            if (currentTab != 4 ||
                                                    refreshLayout.isRefreshing()) {
                                                preferences.edit().putString("changerequestCounter", count).apply();
                                            }
                                        } else if (group.equalsIgnoreCase("11")) {
                                            if (currentTab != 5 ||
                                                    refreshLayout.isRefreshing()) {
                                                preferences.edit().putString("approvalCounter", count).apply();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.getMessage();
                                }

                                refreshCounterBadges();
                            }

                            loadOldNotifications();
                        }

                        @Override
                        public void onError(String result) {
                            String apiName = "NotificationV2/GetNotificationCount";
                            onApiResponse(result, apiName);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }

    }

    private void finishLoading() {
        setLoading(false);
        busy = false;
        notificationListView.setEnabled(true);
        listRefreshLayout.setRefreshing(false);
        listView.setEnabled(true);
        MainActivity.contentOptionButton.setClickable(true);
        if (preferences.getBoolean("isnotification", false)) {
            int groupId = Integer.parseInt(preferences.getString("gcm_groupid", ""));
            int position;

            if (groupId == 11) {
                position = 4;
                currentTab = 5;
            } else {
                position = groupId - 1;
                currentTab = groupId;
            }
            listView.performItemClick(listView.getAdapter().getView(position, null, null), position, listView.getItemIdAtPosition(position));

        } else {
            mainActivity.setDrawerEnabled(true);
            mainActivity.contentMenuIcon.setEnabled(true);
        }
    }

    /**
     * Marks a notification as viewed in the backend.
     * <p>
     * Makes API call to NotificationV2/SetNotificationViewDate endpoint.
     * Passes in username, password, notification group ID and message ID.
     * <p>
     * On success, if search is active, clears the caches, reloads the current tab
     * and updates the state of the selected tab:
     * - Tab 1 (Announcements): set announcementRead = true
     * - Tab 2 (Attendance): set attendanceRead = true
     * - Tab 3 (System Update): set isPaused = true
     * - Tab 4 (Change Requests): set changeRequestRead = true
     * - Tab 5/11 (Approvals): set approvalRead = true
     *
     * @param messageId ID of notification to mark as viewed
     */
    private void markNotificationViewed(String messageId) {
        int notificationGroupId;
        if (messageId.equalsIgnoreCase("-1")) {
            if (currentTab != 5) {
                notificationGroupId = currentTab;
            } else {
                notificationGroupId = 11;
            }
        } else
            notificationGroupId = -1;

        new ClockingHelper(context);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Username", username);
            jsonObject.put("MD5Password", md5Password);
            jsonObject.put("NotGroup", notificationGroupId);
            jsonObject.put("MessageId", messageId);
            String url = jsonObject.toString();
            apiClient.sendRequest(url, "NotificationV2/SetNotificationViewDate", new ServerConnector.ResponseListener() {

                @Override
                public void onResponse(String response) {
                    if (preferences.getBoolean("isnotification",
                            false)) { //for gcm when user swipe to clear notification message
                        preferences.edit().putBoolean("isnotification", false).apply();

                        markNotificationViewed(currentMessageId);

                    } else {
                        if (isSearchActive) {
                            new MemoryCache().clear();
                            new DiskCache(context).clear();
                            switchTab(currentTab);

                            loadOldNotifications();

                            isSearchActive = false;

                            if (currentTab == 1) {
                                announcementRead = true;
                            }

                            if (currentTab == 2) {
                                attendanceRead = true;
                            }

                            if (currentTab == 3) {
                                isPaused = true;
                            }

                            if (currentTab == 4) {
                                changeRequestRead = true;
                            }

                            if (currentTab == 5 || currentTab == 11) {
                                approvalRead = true;
                            }
                        }
                    }
                }

                @Override
                public void onError(String response) {
                    String apiName = "NotificationV2/SetNotificationViewDate";
                    onApiResponse(response, apiName);
                }

                @Override
                public void onCancel() {
                }
            });
        } catch (JSONException e) {

            e.getLocalizedMessage();
        }
    }

    private boolean saveNotifications(String notifications) {
        try {
            JSONArray posts = new JSONArray(notifications);
            JSONArray e = posts.getJSONArray(0); //NOTIFICATION LIST
            JSONArray p;
            if (!posts.getString(1).equalsIgnoreCase("null")) {
                p = posts.getJSONArray(1); //SCHEDULE LIST
                fullRecordList = new ArrayList<>();
                for (int index = 0; index < p.length(); index++) {
                    JSONObject schedule = p.getJSONObject(index);
                    DashboardItem dashboardItem = new DashboardItem();
                    dashboardItem.scheduleNo = schedule.getString("ScheNo");
                    dashboardItem.scheduleName = schedule.getString("ScheDesc");
                    fullRecordList.add(dashboardItem);
                }
            }

            database = databaseHelper.getWritableDatabase();
            for (int i = 0; i < e.length(); i++) {
                JSONObject c = e.getJSONObject(i);

                ContentValues values = new ContentValues();

                values.put("companyid", companyId);
                values.put("messageid", c.getString("message_id"));
                values.put("pushgroup", c.getString("message_group"));
                values.put("pushtype", c.getString("message_type"));
                values.put("pushcategory", c.getString("message_category"));

                String pushname = resolvePushName(c.getString("message_group"),
                        c.getString("message_type"),
                        c.getString("message_category"));
                values.put("pushname", pushname);
                values.put("pushsubject", c.getString("subject"));

                values.put("pushmessage", c.getString("message"));

                if (pushname.equalsIgnoreCase(approvalPushName)) {
                    values.put("pushregexmessage", c.getString("Title"));
                } else {
                    values.put("pushregexmessage", c.getString("message"));
                }

                values.put("pushdatetime", c.getString("create_datetime"));

                // A notification that has not been viewed has no view date
                String vdt = c.getString("view_datetime");
                if (vdt == null || vdt.equalsIgnoreCase("null")) {
                    values.put("pushstatus", "0");
                } else {
                    values.put("pushstatus", "1");
                }

                values.put("notificationlistid", c.getString("Notification_List_ID"));
                values.put("isuser", c.getString("isUser"));

                if (pushname.equalsIgnoreCase(approvalPushName)) {
                    values.put("othersemployee", c.getString("MemoSender"));
                } else {
                    values.put("othersemployee", c.getString("OthersEmployeeName"));
                }

                values.put("title", c.getString("Title"));

                values.put("memosender", c.getString("MemoSender"));

                values.put("memoattachment", c.getString("MemoAttachment"));

                values.put("memoattachmentname", c.getString("MemoAttachmentName"));

                values.put("memorecipient", c.getString("MemoReceiver"));

                values.put("clockingremark", c.getString("ClockingRemark"));

                values.put("clockingremarkaddress", c.getString("ClockingRemarkAddress"));

                values.put("clockingremarkattachment", c.getString("ClockingRemarkAttachment"));

                values.put("clockingremarkccreceiver", c.getString("CCReceiver"));

                values.put("clockingremarkreceiver", c.getString("ClockingRemarkReceiver"));

                values.put("clockingdatetime", c.getString("ClockingDateTime"));

                values.put("clockintype", c.getString("ClockInType"));

                values.put("latitude", c.getString("xlatitude"));

                values.put("longitude", c.getString("ylongitude"));

                if (c.getString("Up_Coming_Schedule_Details").equalsIgnoreCase("null")) {
                    values.put("upcomingscheduledetails", c.getString("Up_Coming_Schedule_Details"));
                } else {
                    JSONArray ja = c.getJSONArray("Up_Coming_Schedule_Details");
                    values.put("upcomingscheduledetails", ja.toString());
                }

                values.put("approvalrequestid", c.getString("ApprovalRequestID"));

                values.put("ismyrequest", c.getString("isMyRequest"));

                values.put("requesttype", c.getString("request_type"));

                values.put("remark", c.getString("messageRemark"));

                values.put("enrollmentlink", c.getString("EnrollmentLink"));

                values.put("ismessgaeuseruponarrival", c.getString("MessageUserUponArrival"));

                values.put("companyidfromserver", c.getString("CompanyID"));

                values.put("useruid", c.getString("UserUID"));

                values.put("useruidlist", c.getString("UserUIDList"));

                values.put("requestveruid", c.getString("RequestVerUID"));

                values.put("hourformat", c.getString("HourFormat"));

                values.put("timeformat", c.getString("TimeFormat"));

                values.put("isuserforuserdetails", c.getString("isUserForUserDetails"));

                values.put("isadminforuserdetails", c.getString("isAdminForUserDetails"));

                values.put("isusertypeforuserdetails", c.getString("isUserTypeForUserDetails"));

                values.put("isuponarrivalforuserdetails", c.getString("isUponArrivalForUserDetails"));

                values.put("preferlanguage", c.getString("PreferLanguage"));

                values.put("clockingremarkcompanyname", c.getString("ClockingRemarkCompanyName"));

                values.put("clockingremarkcustomername", c.getString("ClockingRemarkCustomerName"));

                database.insert("notification", null, values);

            }
            return e.length() < 30; // if length < 30 means no more data to load
        } catch (JSONException e) {
            e.getMessage();
            Snackbar.make(rootView, stringPrefs.getString("error", getResources().getString(R.string.error)), Snackbar.LENGTH_SHORT).show();
        }
        return false;
    }

    /*
     * Runtime permission
     */
    private void checkStoragePermission() {
        permission = storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        permissionResult =
                ContextCompat.checkSelfPermission(getActivity(), storagePermission);
        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        } else {
            setupAdapters();
            loadNotificationCounts();
        }
    }



    private LinearLayout leaveDetailLayout;

    private String lastQuery;
    private String currentTitle;


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();

        // The root view is inflated once and kept, so state survives a back-navigation; on reuse
        // it must first be detached from its old parent, or returning it would throw because a
        // view can have only one parent.
        if(rootView == null){
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_notification, container, false);

            initFragment();

        } else {
            onDestroyView();
        }

        preferences.edit().putInt("selectedposition",-1).apply();

        if(notificationDetailPage.getVisibility() == View.VISIBLE || emptyStateLayout.getVisibility() == View.VISIBLE){
            mainActivity.contentMenuIcon.setImageResource(R.drawable.ic_back);
        }




        return rootView;
    }

    private void refreshList() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @SuppressLint("DefaultLocale")
                public void run() {
                    filteredRecords = new ArrayList<NotificationItem>();
                    notificationListView.setEnabled(true);
                    for (int i = 0; i < notifications.size(); i++) {
                        NotificationItem temporary = notifications.get(i);
                        boolean add = false;
                        if(currentTab == 0){
                            add = true;
                        } else {
                            // Tab 5 matches group "11", not "5"; every other non-zero tab
                            // matches a group equal to its own number, and tab 0 takes
                            // everything.
                            if(currentTab == 5){
                                if(temporary.messageGroup.equalsIgnoreCase("11")){
                                    add = true;
                                }
                            } else {
                                add = temporary.messageGroup.equalsIgnoreCase(String.valueOf(currentTab));
                            }
                        }
                        if (add) {
                            if (filterPending) {
                                // Only leading and trailing whitespace is trimmed; the match is a
                                // case-insensitive substring test on title or sender, lowercased
                                // with the device's default locale.
                                String query = searchView.getQuery().toString();
                                query = query.replaceAll("^\\s+", "");
                                query = query.replaceAll("\\s+$", "");
                                if (temporary.title.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault())) || temporary.senderName.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()))) {
                                    filteredRecords.add(temporary);
                                }
                            } else {
                                filteredRecords.add(temporary);
                            }
                        }
                    }

                    // Reads as "total | shown", e.g. 42 loaded with 7 matching gives "42 | 7".
                    String tabcount = String.valueOf(notifications.size()) + " | " + String.valueOf(filteredRecords.size());
                    // The adapter is built only the first time; later calls swap its list and
                    // notify, which keeps the list's scroll position.
                    if (notificationListView.getAdapter() == null) {
                        notificationAdapter = new NotificationListAdapter(context, filteredRecords, isRtl,hasStoragePermission);
                        notificationAdapter.setClickListener(NotificationFragment.this);
                        notificationListView.setAdapter(notificationAdapter);
                    } else {
                        notificationAdapter.setItems(filteredRecords);
                        notificationAdapter.setClickListener(NotificationFragment.this);
                        notificationAdapter.notifyDataSetChanged();
                    }
                    // Each tab shows its own empty-state icon and a text read from stringPrefs
                    // under its own key, falling back to the bundled string when the key is
                    // absent.
                    if(currentTab == 0){// all

                        emptyIcon.setImageResource(R.drawable.icn_announcement_nodata);

                        emptyMessageText.setText(stringPrefs.getString("msg_emptynotification", getResources().getString(R.string.nonotification_msg)));
                    } else if(currentTab == 1){
                        // announcement

                        emptyIcon.setImageResource(R.drawable.icn_announcement_nodata);

                        emptyMessageText.setText(stringPrefs.getString("msg_emptyannouncement", getResources().getString(R.string.noannouncement_msg)));

                    }else if(currentTab == 2){
                        // attlisting
                        emptyIcon.setImageResource(R.drawable.icn_attlisting_nodata);
                        emptyMessageText.setText(stringPrefs.getString("msg_emptynotification", getResources().getString(R.string.nonotification_msg)));

                    }else if(currentTab == 3) {
                        // systemupdate
                        emptyIcon.setImageResource(R.drawable.icn_systemupdate_nodata);
                        emptyMessageText.setText(stringPrefs.getString("msg_emptyupdate", getResources().getString(R.string.noupdates_msg)));
                    }else if(currentTab == 4) {
                        // change request
                        emptyIcon.setImageResource(R.drawable.icn_list_nodata);
                        emptyMessageText.setText(stringPrefs.getString("msg_emptyrequest", getResources().getString(R.string.norequest_msg)));
                    }else if(currentTab == 5) {
                        // approval
                        emptyIcon.setImageResource(R.drawable.icn_approval_nodata);
                        emptyMessageText.setText(stringPrefs.getString("msg_emptyapproval", getResources().getString(R.string.noapprovalrequest_msg)));
                    }
                    // With no matches the whole list area is hidden in favour of the empty state;
                    // with matches the no-result view is hidden too.
                    if (filteredRecords.size() == 0) {
                        emptyContainer.setVisibility(View.VISIBLE);
                        listContainer.setVisibility(View.GONE);
                    } else {
                        emptyContainer.setVisibility(View.GONE);
                        listContainer.setVisibility(View.VISIBLE);
                        noResultLayout.setVisibility(View.GONE);
                        notificationListView.setVisibility(View.VISIBLE);

                        // When opened from a push notification, the row whose messageId equals the
                        // stored "gcm_messageid" is clicked once, opening its detail; the first
                        // match wins.
                        if(preferences.getBoolean("isnotification",false)){
                            String msgid = String.valueOf(filteredRecords.size());
                            for(int k = 0; k<filteredRecords.size(); k++){
                                NotificationItem temporary = filteredRecords.get(k);
                                if(temporary.messageId.equalsIgnoreCase(preferences.getString("gcm_messageid",""))){
                                    notificationListView.performItemClick(notificationListView.getAdapter().getView(k, null, null), k, notificationListView.getItemIdAtPosition(k));
                                    break;
                                }
                            }
                        }
                    }
                    // A page shorter than 30 rows is taken to mean nothing more can be fetched, so
                    // the load-more footer is dropped; at 30 or more it is shown until allLoaded
                    // is set.
                    if (filteredRecords.size() < 30) {
                        allLoaded = true;
                        if (footerView != null) {
                            notificationListView.removeFooterView(footerView);
                        }

                    } else if (!allLoaded) {

                        // The old footer is removed before a new one is inflated so the list never
                        // carries two load-more rows.
                        if (footerView != null) {
                            notificationListView.removeFooterView(footerView);
                        }
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        footerView = inflater.inflate(R.layout.loadmore_footer, null, false);
                        footerView.setClickable(false);
                        ((TextView) footerView.findViewById(R.id.tv_notification_loadmore)).setText(loadMoreText);
                        // Added as non-selectable so tapping the footer does not fire an item
                        // click.
                        notificationListView.addFooterView(footerView, null, false);
                    }
                }
            });
        }
    }

    private void addAdminDetailRow(DashboardRecord record, int position) {
        View listItem = getActivity().getLayoutInflater().inflate(R.layout.listitem_monitoring_details_admin, null);
        // The row is added before the null check, so a null record still leaves an empty row in
        // the container.
        detailContainer.addView(listItem);

        LinearLayout ll_username = (LinearLayout) listItem.findViewById(R.id.ll_username);
        TextView tv_userlist_id = (TextView) listItem.findViewById(R.id.tv_userlist_id);
        TextView tv_userlist_name = (TextView) listItem.findViewById(R.id.tv_userlist_name);
        LinearLayout ll_userlist_data = (LinearLayout) listItem.findViewById(R.id.ll_userlist_data);
        TextView tv_userlist_data = (TextView) listItem.findViewById(R.id.tv_userlist_data);
        LinearLayout ll_userlist_inout = (LinearLayout) listItem.findViewById(R.id.ll_userlist_inout);
        TextView tv_userlist_workhour = (TextView) listItem.findViewById(R.id.tv_userlist_workhour);
        TextView tv_userlist_ot = (TextView) listItem.findViewById(R.id.tv_userlist_ot);
        LinearLayout ll_userlist_noclocking = (LinearLayout) listItem.findViewById(R.id.ll_userlist_noclocking);
        TextView tv_userlist_time = (TextView) listItem.findViewById(R.id.tv_userlist_time);
        TextView tv_userlist_date = (TextView) listItem.findViewById(R.id.tv_userlist_date);
        LinearLayout ll_clocking_method = (LinearLayout) listItem.findViewById(R.id.ll_clocking_method);
        ImageView iv_clocking_type = (ImageView) listItem.findViewById(R.id.iv_clocking_type);
        TextView tv_clocking_title = (TextView) listItem.findViewById(R.id.tv_clocking_title);

        if( record != null){
            // The isDisplayEmployeeID preference selects footerText over valueText as the id
            // column.
            if(preferences.getBoolean("isDisplayEmployeeID", false) == true){
                tv_userlist_id.setText(record.footerText);
            } else {
                tv_userlist_id.setText(record.valueText);
            }
            tv_userlist_name.setText(record.unitText);
            // Positions 0 and 2 share one layout and 1 and 3 another; trendText is parsed as HTML
            // only when the record has an alert or is highlighted.
            if(position == 0 || position == 2){
                ll_userlist_data.setVisibility(View.VISIBLE);
                if(record.hasAlert || record.isHighlighted){
                    tv_userlist_data.setText(Html.fromHtml(record.trendText));
                } else {
                    tv_userlist_data.setText(record.trendText);
                }
                // Red text applies only at positions 0 and 1, and only when the record has no
                // alert.
                if(position == 0 && !record.hasAlert){
                    tv_userlist_data.setTextColor(Color.RED);
                }
                // Alert rows widen the data column to weight 2.5.
                if(record.hasAlert){
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_userlist_data.getLayoutParams();
                    params.weight = 2.5f;
                    ll_userlist_data.setLayoutParams(params);

                    LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) ll_userlist_inout.getLayoutParams();
                    params2.weight = 2.5f;
                    ll_userlist_inout.setLayoutParams(params2);
                }

            } else if(position == 1 || position == 3){
                ll_userlist_data.setVisibility(View.VISIBLE);
                if(record.hasAlert || record.isHighlighted){
                    tv_userlist_data.setText(Html.fromHtml(record.trendText));
                } else {
                    tv_userlist_data.setText(record.trendText);
                }
                if(position == 1 && !record.hasAlert){
                    tv_userlist_data.setTextColor(Color.RED);
                }

                if(record.hasAlert){
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_userlist_data.getLayoutParams();
                    params.weight = 2.5f;
                    ll_userlist_data.setLayoutParams(params);

                    LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) ll_userlist_inout.getLayoutParams();
                    params2.weight = 2.5f;
                    ll_userlist_inout.setLayoutParams(params2);
                }

            } else if(position == 4){
                // The literal text "null", as well as an empty string, counts as no clocking time
                // and hides that row.
                if(record.trendText.equals("null") || record.trendText.isEmpty()){
                    ll_userlist_noclocking.setVisibility(View.GONE);
                } else {
                    ll_userlist_noclocking.setVisibility(View.VISIBLE);
                    tv_userlist_time.setText(record.trendText);
                    tv_userlist_date.setText(record.endDate);
                }

                String check = record.chartType;
                bindClockingInfo(ll_clocking_method, iv_clocking_type, tv_clocking_title, record.chartType, record.dataSource, record.detailFourteen, record.detailFifteen);

            }
            // Positions 0, 1 and 4 show the clocking method; positions 2 and 3 never do.
            if(position == 0 || position == 1){
                bindClockingInfo(ll_clocking_method, iv_clocking_type, tv_clocking_title, record.chartType, record.dataSource, record.detailFourteen, record.detailFifteen);
            }
        }
    }

    private void refreshCounterBadges() {

        // The category list gets a new adapter on every call, with the current tab marked as
        // selected.
        categoryAdapter = new NotificationAdapter(context, filterOptions, iconIds, isRtl);
        categoryAdapter.onPositionChanged(currentTab);
        listView.setAdapter(categoryAdapter);
        categoryAdapter.notifyDataSetChanged();

        int counts = Integer.parseInt(preferences.getString("announcementCounter", "0"));
        int attcount = Integer.parseInt(preferences.getString("attendanceCounter", "0"));
        int systemcounter = Integer.parseInt(preferences.getString("systemupdateCounter", "0"));
        int changecounter = Integer.parseInt(preferences.getString("changerequestCounter", "0"));
        int approvalCounter = Integer.parseInt(preferences.getString("approvalCounter", "0"));
        int myLibrarycounter = Integer.parseInt(preferences.getString("myLibraryCounter", "0"));
        int holidayNEventcounter = Integer.parseInt(preferences.getString("holidayNeventCounter", "0"));

    }

    private void addUserDetailRow(DashboardRecord record, int position) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Position 4 uses a layout with a clocking-method block; all other positions use the
        // simpler two-column layout.
        if(position == 4){
            View itemView = inflater.inflate(R.layout.listitem_monitoring_details_user, null);
            detailContainer.addView(itemView);
            TextView tv_right = (TextView) itemView.findViewById(R.id.tv_right);
            TextView tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            LinearLayout ll_clocking_method = (LinearLayout) itemView.findViewById(R.id.ll_clocking_method);
            ImageView iv_clocking_type = (ImageView) itemView.findViewById(R.id.iv_clocking_type);
            TextView tv_clocking_title = (TextView) itemView.findViewById(R.id.tv_clocking_title);
            // Sizes are set in scaled pixels, so they follow the user's font-size setting.
            tv_right.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            tv_date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            tv_clocking_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            if( record != null){
                tv_date.setText(record.ownerName);
                tv_right.setText(Html.fromHtml(record.iconName));
                tv_right.setVisibility(View.VISIBLE);
                bindClockingInfo(ll_clocking_method, iv_clocking_type, tv_clocking_title, record.chartType, record.dataSource, record.detailFourteen, record.detailFifteen);
            }

        } else {
            View itemView = inflater.inflate(R.layout.listitem_monitoring_earlyout_shorthour, null);
            detailContainer.addView(itemView);
            TextView tv_right = (TextView) itemView.findViewById(R.id.tv_right);
            TextView tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            tv_right.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            if( record != null){
                tv_date.setText(record.ownerName);
                tv_right.setText(Html.fromHtml(record.iconName));
                // At position 3 the date column gets weight 2.5 and the value column 2.0.
                if(position == 3){
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_date.getLayoutParams();
                    params.weight = 2.5f;
                    tv_date.setLayoutParams(params);

                    LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) tv_right.getLayoutParams();
                    params2.weight = 2.0f;
                    tv_right.setLayoutParams(params2);
                }
            }
        }
    }




    private void clearCounter(int type){

        // Counters are stored as strings; a stored value that is not a plain integer makes
        // parseInt throw NumberFormatException.
        int counts = Integer.parseInt(preferences.getString("announcementCounter", "0"));
        int attcount = Integer.parseInt(preferences.getString("attendanceCounter", "0"));
        int systemcounter = Integer.parseInt(preferences.getString("systemupdateCounter", "0"));
        int changecounter = Integer.parseInt(preferences.getString("changerequestCounter", "0"));
        int approvalCounter = Integer.parseInt(preferences.getString("approvalCounter", "0"));

        SharedPreferences.Editor edit = preferences.edit();

        // Type 0 clears all five counters, 1 to 5 clear one each, and any other value clears
        // nothing but still re-checks the unread flag.
        if(type == 0 ){
            edit.putString("announcementCounter", "0");
            edit.putString("attendanceCounter", "0");
            edit.putString("systemupdateCounter", "0");
            edit.putString("changerequestCounter", "0");
            edit.putString("approvalCounter", "0");
        } else {
            if(type ==  1){
                edit.putString("announcementCounter", "0");
            } else if(type ==  2){
                edit.putString("attendanceCounter", "0");
            } else if(type ==  3){
                edit.putString("systemupdateCounter", "0");
            } else if(type ==  4){
                edit.putString("changerequestCounter", "0");
            } else if(type ==  5){
                edit.putString("approvalCounter", "0");
            }
        }

        edit.apply();

        // apply() updates the in-memory preferences at once, so these reads already see the zeros
        // written above even before the disk write finishes.
        counts = Integer.parseInt(preferences.getString("announcementCounter", "0"));
        attcount = Integer.parseInt(preferences.getString("attendanceCounter", "0"));
        systemcounter = Integer.parseInt(preferences.getString("systemupdateCounter", "0"));
        changecounter = Integer.parseInt(preferences.getString("changerequestCounter", "0"));
        approvalCounter = Integer.parseInt(preferences.getString("approvalCounter", "0"));

        // The unread flag is cleared only when all five counters are zero; clearing one tab while
        // another still has unread items leaves it set.
        if(counts == 0 && attcount == 0 && systemcounter == 0 && changecounter == 0 && approvalCounter == 0){
            edit.putBoolean("unreadstatus", false).apply();
            if(((MainActivity) getActivity()).menuAdapter != null){
                ((MainActivity) getActivity()).menuAdapter.notifyDataSetChanged();
            }
        }

        refreshCounterBadges();


    }

    private void filterByDate(int method, int month, int year) {
        dateFilterActive = true;
        // The text search is switched off and its query emptied so the date results are not
        // narrowed again by an old search.
        filterPending = false;
        searchView.setQuery("", false);
        searchView.clearFocus();
        filteredItems = new ArrayList<NotificationItem>();
        for (int i = 0; i < notifications.size(); i++) {
            NotificationItem item = notifications.get(i);
            // messageGroup, messageType and messageCategory are compared as integers against method, month
            // and year; any non-numeric value throws NumberFormatException.
            if (Integer.parseInt(item.messageGroup) == method) {
                if(Integer.parseInt(item.messageType) == month){
                    if(Integer.parseInt(item.messageCategory) == year){
                        filteredItems.add(item);
                    }
                }
            }
        }
        notificationAdapter = new NotificationListAdapter(context, filteredItems, isRtl,hasStoragePermission);
        notificationAdapter.setClickListener(NotificationFragment.this);
        notificationListView.setAdapter(notificationAdapter);
        notificationAdapter.notifyDataSetChanged();
        // Date results are complete in themselves, so load-more is marked finished and its footer
        // removed.
        allLoaded = true;
        if (footerView != null) {
            notificationListView.removeFooterView(footerView);
        }
        if (filteredItems.size() == 0) {
            noResultLayout.setVisibility(View.VISIBLE);
            listView.setEnabled(false);
        } else {
            noResultLayout.setVisibility(View.GONE);
            listView.setEnabled(false);
        }
    }


    private void resetAllCounters(){

        // Each counter is written by its own editor; the unread flag is left untouched here.
        preferences.edit().putString("announcementCounter", "0").apply();
        preferences.edit().putString("attendanceCounter", "0").apply();
        preferences.edit().putString("systemupdateCounter", "0").apply();
        preferences.edit().putString("changerequestCounter", "0").apply();
        preferences.edit().putString("approvalCounter", "0").apply();
    }

    private void switchTab(int tab) {
        int type = tab;
        // the approval tab is stored with type code 11
        if(type == 5) type = 11;
        allLoaded = false;
        // Tab 5 is stored as 11 here, so after this call currentTab holds 11 rather than 5.
        currentTab = type;
        currentSort = 0;
        // Choosing the all tab resets every per-category read flag.
        if (currentTab == 0) {
            announcementRead = false;
            attendanceRead = false;
            isPaused = false;
            changeRequestRead = false;
            approvalRead = false;
        }
        referenceDateTime = "";
        database = databaseHelper.getWritableDatabase();
        // Cached rows for this company and type are deleted before reloading, so the list starts
        // empty rather than mixing stale rows with fresh ones.
        databaseHelper.deleteNotifications(database, companyId, type);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (footerView != null) {
                notificationListView.removeFooterView(footerView);
            }
        }
        // The loading indicator is shown only when allSelected is false.
        if (!allSelected) {
            setLoading(true);
        }
        // A fresh adapter over an empty list is bound for either tab, so old rows disappear at
        // once while the reload runs.
        if (currentTab == 0) {
            notifications = new ArrayList<NotificationItem>();
            notificationAdapter = new NotificationListAdapter(context, notifications, isRtl,hasStoragePermission);
            notificationAdapter.setClickListener(NotificationFragment.this);
            notificationListView.setAdapter(notificationAdapter);
        } else {
            filteredRecords = new ArrayList<NotificationItem>();
            notificationAdapter = new NotificationListAdapter(context, filteredRecords, isRtl,hasStoragePermission);
            notificationAdapter.setClickListener(NotificationFragment.this);
            notificationListView.setAdapter(notificationAdapter);

        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Remove view from parent before re-attaching
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }


    @Override
    public void onRecordUpdated(int type, StaffItem item) {
        openItemDetail(item);
    }

    @Override
    public void onSpanClick(View v, String name, String id) {
        // A tapped link is wrapped as an item so links and list selections both go through
        // openItemDetail.
        StaffItem clickedItem = new StaffItem();
        clickedItem.name = name;
        clickedItem.uid = id;
        openItemDetail(clickedItem);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is handled here; the stored permissionResult, not resultCode, decides
        // between loading the data and asking for permission again.
        if(requestCode == 1){
            if(permissionResult == PackageManager.PERMISSION_GRANTED){
                setupAdapters();
                loadNotificationCounts();
                Snackbar.make(rootView, grantedMessage, Snackbar.LENGTH_SHORT).show();
            }  else {
                checkStoragePermission();
            }
        }
    }


    private String undoText;
    private String subtitleText;
    private int permissionStatus;
    private String typeText;
    public ImageView imageView;
    private TextView messageView;
    private String permission;
    private String permissionNotGrantedText;
    private String permissionGrantedText;
    private String permissionDeniedText;
    private View headerView;
    private String detailsText;
    private String neverAskAgainText;
    private String askAgainText;
    private String grantText;
    private String turnOnText;
    private String confirmText;
    private int previousTab;
    private boolean selectionMode;
    private boolean editMode;
    private boolean needsReset;
    private Boolean pendingReload;
    private Boolean isFilterApplied;
    private Boolean isSortApplied;
    private Boolean isDateSelected;
    private Boolean isTypeSelected;
    private Boolean isStatusSelected;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission is checked again here instead of reading grantResults; 0 is
        // PackageManager.PERMISSION_GRANTED.
        this.permissionStatus = ContextCompat.checkSelfPermission(getActivity(), this.permission);
        this.permissionDeniedText = this.stringPrefs.getString("permission_denied", getResources().getString(R.string.permission_denied));
        this.permissionNotGrantedText = this.stringPrefs.getString("permission_notgranted", getResources().getString(R.string.permission_notgranted));
        this.permissionGrantedText = this.stringPrefs.getString("permission_granted", getResources().getString(R.string.permission_granted));
        // The stored text may hold a literal backslash followed by n; this turns each such pair
        // into a real line break before it reaches the dialog.
        this.neverAskAgainText = this.stringPrefs.getString("permission_neveraskagain_photo", getResources().getString(R.string.permission_neveraskagain_photo)).replaceAll("\\\\n", "\\\n");
        this.askAgainText = this.stringPrefs.getString("permission_askagain_photo", getResources().getString(R.string.permission_askagain_photo));
        this.grantText = this.stringPrefs.getString("permission_grant", getResources().getString(R.string.permission_grant));
        this.turnOnText = this.stringPrefs.getString("permission_turnon", getResources().getString(R.string.permission_turnon));
        this.confirmText = this.stringPrefs.getString("permission_confirm", getResources().getString(R.string.permission_confirm));
        this.detailsText = this.stringPrefs.getString("details", getResources().getString(R.string.permission_details));
        this.undoText = this.stringPrefs.getString("undo", getResources().getString(R.string.permission_undo));
        // the names the permission dialogs and snackbars show these texts under
        deniedMessage = permissionDeniedText;
        notGrantedMessage = permissionNotGrantedText;
        grantedMessage = permissionGrantedText;
        neverAskAgainMessage = neverAskAgainText;
        confirmLabel = confirmText;
        actionLabel = grantText;
        permissionRequest = turnOnText;
        settingsLabel = detailsText;
        if (this.permissionStatus != 0) {
            // With the permission still denied, false here means the system will not show its own
            // prompt again, so only the settings route is offered.
            if (!shouldShowRequestPermissionRationale(this.permission)) {
                if (requestCode == 1) {
                    showPermissionRationale(this.neverAskAgainText, this.turnOnText, "neveraskagain");
                } else {
                    // -2 is Snackbar.LENGTH_INDEFINITE, so the snackbar stays up until the delayed
                    // dismiss in the callback below closes it after 3000 ms.
                    Snackbar snackbar = Snackbar.make(this.rootView, this.permissionNotGrantedText, -2);
                    this.snackbar = snackbar;
                    snackbar.setAction(this.detailsText, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NotificationFragment notificationFragment = NotificationFragment.this;
                            notificationFragment.showPermissionRationale(notificationFragment.neverAskAgainText, notificationFragment.turnOnText, "neveraskagain");
                        }
                    });
                    snackbar.show();
                    this.snackbar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onShown(Snackbar shownSnackbar) {
                            // Auto-dismiss the indefinite snackbar a few seconds after it appears
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    NotificationFragment.this.snackbar.dismiss();
                                }
                            }, 3000L);
                        }
                    });
                }
            } else if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(this.permission)) {
                showPermissionRationale(this.askAgainText, this.grantText, "askagain");
            }
            // Views and data are refreshed whether or not access was granted, so the list still
            // loads without the permission.
            setupAdapters();
            loadNotificationCounts();
        } else {
            // -1 is Snackbar.LENGTH_SHORT.
            Snackbar.make(this.rootView, this.permissionGrantedText, -1).show();
            setupAdapters();
            loadNotificationCounts();
        }
    }

    // Back navigation: closes the topmost open panel, otherwise hands back to the activity
    public void onBackPressed() {
        // Visibility 0 is View.VISIBLE; the title is reset only when no overlay panel is open, and
        // -1 stores "no selected position".
        if (this.mainActivity.titleText.getText() != this.defaultTitle && this.notificationDetailPage.getVisibility() != View.VISIBLE && this.memoDetailPage.getVisibility() != View.VISIBLE && this.clockingDetailLayout.getVisibility() != View.VISIBLE && this.monitoringDetailLayout.getVisibility() != View.VISIBLE) {
            this.mainActivity.titleText.setText(this.defaultTitle);
            this.preferences.edit().putString("strtitle", this.defaultTitle).apply();
            this.pendingReload = Boolean.FALSE;
            this.preferences.edit().putInt("selectedposition", -1).apply();
        }
        // Panels are closed one per press, in the order menu, filter, attachment, preview, then
        // the detail view; each branch returns so a single back press never closes two layers.
        if (this.notificationDetailPage.getVisibility() == View.VISIBLE) {
            // Visibility 4 is View.INVISIBLE.
            if (MainActivity.toolbarActionIcon.getVisibility() == View.INVISIBLE && this.preferences.getBoolean("notificationmenulist", false)) {
                this.mainActivity.titleText.setText(this.defaultTitle);
                this.preferences.edit().putString("strtitle", this.defaultTitle).apply();
            }
            if (this.mainActivity.titleText.getText().toString().equals(this.attendanceTitle) && this.preferences.getInt("isattnenable", 0) != 0) {
                MainActivity.toolbarActionIcon.setImageResource(R.drawable.icn_settings);
                MainActivity.toolbarActionIcon.setVisibility(View.VISIBLE);
            }
            detailListShown = false;
            this.notificationDetailPage.setVisibility(View.GONE);
            emptyStateLayout.setVisibility(View.VISIBLE);
            // Closing a panel returns to the tab that was active before it opened.
            this.currentTab = this.previousTab;
            this.mainActivity.navigationIcon.setImageResource(R.drawable.ic_back);
            ((InputMethodManager) this.context.getSystemService("input_method")).hideSoftInputFromWindow(emptyStateLayout.getWindowToken(), 0);
            this.listRefreshLayout.setEnabled(true);
            return;
        }
        if (this.memoDetailPage.getVisibility() == View.VISIBLE) {
            this.memoDetailPage.setVisibility(View.GONE);
            emptyStateLayout.setVisibility(View.VISIBLE);
            this.currentTab = this.previousTab;
            this.mainActivity.navigationIcon.setImageResource(R.drawable.ic_back);
            ((InputMethodManager) this.context.getSystemService("input_method")).hideSoftInputFromWindow(emptyStateLayout.getWindowToken(), 0);
            this.listRefreshLayout.setEnabled(true);
            return;
        }
        if (this.clockingDetailLayout.getVisibility() == View.VISIBLE) {
            this.clockingDetailLayout.setVisibility(View.GONE);
            emptyStateLayout.setVisibility(View.VISIBLE);
            this.currentTab = this.previousTab;
            this.mainActivity.navigationIcon.setImageResource(R.drawable.ic_back);
            if (!NotificationItem.hideSettingsIcon && this.preferences.getInt("isattnenable", 0) != 0) {
                MainActivity.toolbarActionIcon.setImageResource(R.drawable.icn_settings);
                MainActivity.toolbarActionIcon.setVisibility(View.VISIBLE);
            }
            ((InputMethodManager) this.context.getSystemService("input_method")).hideSoftInputFromWindow(emptyStateLayout.getWindowToken(), 0);
            this.listRefreshLayout.setEnabled(true);
            return;
        }
        if (this.monitoringDetailLayout.getVisibility() == View.VISIBLE) {
            this.monitoringDetailLayout.setVisibility(View.GONE);
            emptyStateLayout.setVisibility(View.VISIBLE);
            this.currentTab = this.previousTab;
            this.mainActivity.navigationIcon.setImageResource(R.drawable.ic_back);
            if (!NotificationItem.hideSettingsIcon && this.preferences.getInt("isattnenable", 0) != 0) {
                MainActivity.toolbarActionIcon.setImageResource(R.drawable.icn_settings);
                MainActivity.toolbarActionIcon.setVisibility(View.VISIBLE);
            }
            ((InputMethodManager) this.context.getSystemService("input_method")).hideSoftInputFromWindow(emptyStateLayout.getWindowToken(), 0);
            this.listRefreshLayout.setEnabled(true);
            return;
        }
        if (emptyStateLayout.getVisibility() == View.VISIBLE) {
            // A stored value that is not a number makes parseInt throw; a missing key counts as
            // the new structure ("1").
            if (Integer.parseInt(this.preferences.getString("IsNewStructure", "1")) == 0) {
                // On the old structure the memo button depends only on showAllNotifications; otherwise it
                // needs a system role and ismemoenable set to 1.
                if (this.showAllNotifications) {
                    this.addButton.setVisibility(View.VISIBLE);
                }
            } else if (this.preferences.getBoolean("issystemrole", false) && this.preferences.getInt("ismemoenable", 0) == 1) {
                this.addButton.setVisibility(View.VISIBLE);
            }
            // A one-shot reset: tab and data reload, previousTab returns to 0 and every filter and
            // sort flag is cleared.
            if (this.needsReset) {
                this.needsReset = false;
                switchTab(this.currentTab);
                loadNotificationCounts();
                this.previousTab = 0;
                Boolean noFilter = Boolean.FALSE;
                this.isFilterApplied = noFilter;
                this.isSortApplied = noFilter;
                this.isDateSelected = noFilter;
                this.isTypeSelected = noFilter;
                this.isStatusSelected = noFilter;
            }
            this.preferences.edit().putBoolean("notificationmenulist", false).apply();
            MainActivity.toolbarActionIcon.setVisibility(View.VISIBLE);
            MainActivity.toolbarActionIcon.setImageResource(R.drawable.ic_gridview);
            this.listView.setEnabled(true);
            this.selectionMode = false;
            this.editMode = false;
            if (this.searchView.getQuery().length() > 0) {
                this.searchView.setQuery("", false);
                this.searchView.setIconified(true);
            }
            // pendingReload is a boxed Boolean and is unboxed here only when currentTab is 1, so
            // it must be non-null by then or this throws.
            if (this.currentTab == 1 && this.pendingReload) {
                switchTab(this.currentTab);
                loadOldNotifications();
                this.pendingReload = Boolean.FALSE;
                this.searchView.setQuery("", false);
                this.searchView.clearFocus();
            }
            // Leaving the detail view also clears the static hideSettingsIcon flag, so the next
            // detail view starts with the settings icon allowed again.
            emptyStateLayout.setVisibility(View.GONE);
            NotificationItem.hideSettingsIcon = false;
            this.mainActivity.navigationIcon.setImageResource(R.drawable.ic_menu);
            this.listView.setEnabled(true);
            this.listRefreshLayout.setEnabled(true);
            return;
        }
        // Nothing of this fragment is open, so the activity handles the back press.
        this.mainActivity.handleBack();
    }

    @Override
    public void onResendRequested(int position, ItemClickEvent event, StaffItem item) {
        // Only the recipient, message and list id of the event are passed on; position and item are not used.
        sendNotification(event.recipientUid, event.message, event.notificationListId);
    }

    /**
     * A link inside notification text that keeps both the displayed text and its target.
     */
    public class ClickableLinkSpan extends ClickableSpan {
        private String linkText;
        private String target;

        public ClickableLinkSpan(String linkText, String target) {
            this.linkText = linkText;
            this.target = target;
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            // Links use the app's blue with no underline.
            textPaint.setColor(NotificationFragment.this.context.getResources().getColor(R.color.clickable_blue));
            textPaint.setUnderlineText(false);
        }

        @Override
        public void onClick(View view) {
            // A link whose text contains the localized "others" word opens the full recipient
            // list; any other link goes to onSpanClick.
            if (this.linkText.contains(NotificationFragment.this.stringPrefs.getString("others", NotificationFragment.this.getResources().getString(R.string.others)))) {
                ArrayList<DashboardRecord> arrayList = new ArrayList<>();
                for (int i = 0; i < NotificationFragment.this.dashboardRecords.size(); i++) {
                    DashboardRecord dashboardRecord = NotificationFragment.this.dashboardRecords.get(i);
                    // The records are edited in place, so the same objects in dashboardRecords
                    // keep these changed fields after the dialog.
                    dashboardRecord.ownerName = "";
                    dashboardRecord.colorHex = dashboardRecord.detailOne;
                    dashboardRecord.iconName = "";
                    arrayList.add(dashboardRecord);
                }
                // The title is the count plus the localized word, e.g. 3 records give "3 "
                // followed by the recipient text.
                NotificationFragment.this.dialog.showHtmlListDialog(String.valueOf(NotificationFragment.this.dashboardRecords.size()) + " " + NotificationFragment.this.stringPrefs.getString("recipient", NotificationFragment.this.context.getResources().getString(R.string.recipient)), arrayList, NotificationFragment.this.getActivity(), new ClockingRemarkDialog.DismissCallback() {
                    @Override
                    public void onDismiss2() {
                        // nothing to do when the recipient list is closed
                    }
                });
            } else {
                NotificationFragment.this.onSpanClick(view, this.linkText, this.target);
            }
        }
    }
}
