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
    private FloatingActionButton composeButton;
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
    private Button sendButton;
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
    private LinearLayout anchorLayout;
    private String remarkLabel;
    private boolean isLoading;
    private TextView clockingAddressText;
    private TextView monitoringHeaderText;
    private LinearLayout filterLayout;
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
    private ListView archiveList;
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
    private String searchQuery;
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
    private Boolean isSearching;
    private Boolean isSelectMode;
    private Boolean isDetailShown;
    private Boolean isReplyShown;
    private Boolean isArchiveShown;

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
        isSearching = falseValue;
        isSelectMode = falseValue;
        isDetailShown = falseValue;
        isReplyShown = falseValue;
        isArchiveShown = falseValue;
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
            // type must be a numeric string, otherwise parseInt throws NumberFormatException and
            // the whole filter stops. Tab 0 keeps every type, tab 5 keeps type 11, and any other
            // tab keeps items whose type equals the tab index.
            int itemTypeInt = Integer.parseInt(item.type);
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
            sendBody = URLEncoder.encode(sendBody,"UTF-8");
            ClockingHelper clockingHelper = new ClockingHelper(context);

            JSONObject parent = new JSONObject();
            try {
                parent.put("Username", username);
                parent.put("MD5Password", md5Password);
                parent.put("RecipientUID", uid);
                parent.put("Subject", messageSubject);
                parent.put("Message",sendBody);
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
                                                    if (item.uid.equals(recipientUid)) {

                                                        // This assumes each matching staff item has at least
                                                        // one message. Only the first message is flagged as
                                                        // sent.
                                                        item.messages.get(0).setMessageSent("True");

                                                        // This runs once for every matching notification and
                                                        // staff pair, so several matching notifications
                                                        // update the same rows more than once.
                                                        markMessageSent(body,replySubject);

                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                            }



                        } catch (JSONException jsonException) {
                            jsonException.getLocalizedMessage();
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
        imm.hideSoftInputFromWindow(anchorLayout.getWindowToken(), 0);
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
}
