/*
 * Shows a paged list of clocking-monitoring notifications and a detail page for one of them,
 * inside a SubContentActivity. onCreateView reads three setting IDs from its arguments, loads
 * preferences and localized labels, wires the views and requests the first page. Each page
 * response is parsed into NotificationItem objects, appended to the notifications field and handed
 * to NotificationListAdapter, and an idle scroll at the list's end asks for the next page at the
 * advanced offset. A submitted search filters the loaded items by message or formatted time, and
 * closing the search clears the items and reloads from offset zero. Tapping an item whose type is
 * not "0" opens the detail page, which fetches per-user rows and renders them as admin or user
 * rows into monitoringDetailsLayout. The scroll listener, search callbacks and response handlers
 * share the fields notifications, displayedNotifications, offset, allLoaded, isLoading and
 * searchActive; onClose resets them together.
 */
package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapter.NotificationListAdapter;
import app.adapter.RecordAdapter;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.general.StaffContactDialog;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.object.NotificationItem;
import com.pelvedor.timetecandroid.object.StaffItem;
import com.wang.avi.AVLoadingIndicatorView;

import common.HtmlTextFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationMonitoringFragment2 extends Fragment implements NotificationListAdapter.OnSpanClickListener,
        RecordAdapter.AttachmentItemListener {

    /**
     * Application context set in initServices. It builds the list adapters, gets the layout
     * inflater for the footer and gives the package manager used to look for a map app.
     */
    private Context context;
    /**
     * The host activity, cast to SubContentActivity in initServices. handleBack closes it when the
     * list, not the detail page, is showing.
     */
    private SubContentActivity activity;
    /**
     * Sends both server requests, one for notification pages and one for the detail rows. Results
     * arrive through ServerConnector.ResponseListener callbacks, which call back into this
     * fragment's views and fields.
     */
    private ServerConnector apiClient;
    /**
     * prefs holds session and display settings read here: date and time format, app version,
     * current server date and time, the employee ID switch and the credentials. languagePrefs
     * holds localized strings. Each lookup falls back to the bundled resource string when its key
     * is absent.
     */
    private SharedPreferences prefs, languagePrefs;
    /**
     * Read once in initServices and sent with every request that loadNotifications or
     * loadUserDetails builds.
     */
    private String username, password, companyUserId;

    /**
     * footerView is null until the first page of notifications arrives with 30 or more items. It
     * is inflated again on each later full page, after any old one has been removed.
     */
    private View rootView, footerView;
    /**
     * The list screen. notificationListLayout and monitoringDetailPage are shown one at a time by
     * showNotificationDetail and handleBack.
     */
    private LinearLayout notificationListLayout, emptyListLayout, noResultLayout;
    /**
     * Detail page parts. monitoringDetailsLayout gets one inflated row per user each time a detail
     * request succeeds.
     */
    private LinearLayout monitoringDetailPage, monitoringDetailsLayout, lastClockingTitleLayout;
    private SearchView searchView;
    private ImageView noListingImage;
    private TextView noListingText, noResultText;
    private TextView monitoringHeaderText, monitoringDateTimeText, monitoringMessageText, lastClockingText;
    private ListView listView;
    private AVLoadingIndicatorView loadingIndicator;

    /**
     * Localized labels loaded in loadStrings. The type labels are both the values getTypeLabel
     * returns and the values later compared with displayType, so every branch keyed on a type
     * depends on these fields keeping the same text for the fragment's life.
     */
    private String lateInType, earlyOutType, extendedBreakType, shortHourType,
            absentType, allClockingType, clockingType, todayText, yesterdayText, minuteText, loadingText,
            searchHint;

    /**
     * Setting IDs taken from the fragment arguments in onCreateView. Each page request sends them
     * unchanged.
     */
    private String lateInAutoNo, tardinessAutoNo, auditDataNotAutoNo;

    /**
     * Replaced by a new adapter in onClose and filterNotifications. displayNotifications updates
     * it in place once the list view has an adapter.
     */
    private NotificationListAdapter adapter;
    /**
     * Created in initServices, then created again by the location click handler when no app can
     * open a map link.
     */
    private ClockingRemarkDialog dialog;
    private LocalizedDateFormatter dateHelper;

    /**
     * Every item loaded so far, across all pages, in the order the server sent them. A search
     * filters copies of it and never removes from it; only onClose clears it.
     */
    private ArrayList<NotificationItem> notifications = new ArrayList<>();
    /**
     * The list the adapter currently shows, filtered or not. Item clicks index into this list.
     */
    private ArrayList<NotificationItem> displayedNotifications = new ArrayList<>();
    /**
     * Once true, the scroll listener stops asking for pages. A page with fewer than 30 items, the
     * empty-result reply or a search with fewer than 30 matches sets it. onClose sets it back to
     * false.
     */
    private boolean allLoaded = false;
    /**
     * Value sent as OffSet with the next page request. It starts at 0 and grows by 30 after each
     * page that parses, so the second request sends 30.
     */
    private int offset = 0;
    /**
     * True while a page request is in flight, so the scroll listener does not ask again.
     */
    private boolean isLoading = false;
    /**
     * True from a search submit until the search view closes. While true, displayNotifications
     * filters each new page with the text still in the search view.
     */
    private boolean searchActive = false;

    /**
     * Needs languagePrefs and searchHint, so it runs after initServices and loadStrings. It also
     * installs the search, item click and scroll listeners, which read and reset the shared paging
     * fields.
     */
    private void initViews(View view) {

        loadingIndicator = view.findViewById(R.id.avi);
        //listview
        notificationListLayout = view.findViewById(R.id.ll_notificationlist);
        listView = view.findViewById(R.id.lv_notificationList);
        searchView = view.findViewById(R.id.sv_notification);
        emptyListLayout = view.findViewById(R.id.ll_emptylist);
        noListingText = view.findViewById(R.id.tv_nolisting);
        noListingImage = view.findViewById(R.id.iv_nolisting);
        noResultLayout = view.findViewById(R.id.ll_noresultfound);
        noResultText = view.findViewById(R.id.tv_noresultfound);
        // The no-results label is set once here. filterNotifications only shows or hides its
        // layout.
        noResultText.setText(languagePrefs.getString("noresultsfound", getResources().getString(R.string.noresultsfound)));
        //monitoring detail page
        monitoringDetailPage = view.findViewById(R.id.v_monitoringdetail_page);
        monitoringHeaderText = view.findViewById(R.id.tv_monitoringdetail_header);
        monitoringDateTimeText = view.findViewById(R.id.tv_monitoringdetail_datetime);
        lastClockingTitleLayout = view.findViewById(R.id.ll_lastclockingtitle);
        lastClockingText = view.findViewById(R.id.tv_lastclocking);
        // Static caption for the last-clocking header. showNotificationDetail shows it only for
        // absent or clocking items in the user view.
        lastClockingText.setText(languagePrefs.getString("lastclocking", getResources().getString(R.string.lastclocking)));
        monitoringMessageText = view.findViewById(R.id.tv_monitoring_message);
        monitoringDetailsLayout = view.findViewById(R.id.ll_monitoringlistdetails);

        // The search field starts empty and expanded, with focus cleared and the view not
        // focusable, so nothing in it is focused when the fragment first shows.
        searchView.setQuery("", false);
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setFocusable(false);
        // Closing the search reloads everything rather than just unfiltering, because a search
        // with few matches has set allLoaded to true and paging must start again from offset 0.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                listView.setEnabled(true);
                searchActive = false;
                //refresh to clear all searches
                allLoaded = false;
                notifications.clear();
                offset = 0;

                // The new adapter wraps the notifications list itself, and displayedNotifications
                // points at the same instance. So the first reloaded page's items land in both
                // until displayNotifications swaps in its own filtered list.
                adapter = new NotificationListAdapter(context, notifications, false, false);
                displayedNotifications = notifications;
                listView.setAdapter(adapter);
                // Removes the previous footer so it does not remain under the emptied list while
                // the first page reloads.
                if(footerView != null)
                    listView.removeFooterView(footerView);

                showLoading(true);
                loadNotifications();
                // Returning false lets SearchView go on with its default close behavior, which
                // clears the query text.
                return false;
            }
        });
        searchView.setQueryHint(searchHint);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Set before filtering, because filterNotifications and displayNotifications only
                // filter while this flag is true.
                searchActive = true;
                // Trim leading and trailing spaces
                query = query.replaceAll("^\\s+", "").replaceAll("\\s+$", "");
                // Filters only the items already loaded; no request goes to the server for the
                // query.
                filterNotifications(query);
                // Returning true marks the submit as handled, so SearchView takes no default
                // action of its own.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone changes nothing in the list; filtering happens only when the query
                // is submitted.
                return false;
            }
        });

        // The footer is added as not selectable, so clicks come only from real rows and position
        // stays within displayedNotifications.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the list the adapter shows, which is the filtered list
                // while a search is active.
                NotificationItem item = displayedNotifications.get(position);
                showNotificationDetail(item);
            }
        });

        // Drives paging. onScroll records where the list is, and onScrollStateChanged checks
        // whether to load once scrolling stops.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastVisibleItem;
            private int totalItemCount;
            private int currentScrollState;

            // Asks for a page only when the last visible position reaches the total count and the
            // list is idle. Both allLoaded and isLoading must be false, so a request already in
            // flight or a finished list blocks repeats.
            private void loadMoreIfAtEnd() {
                if ((lastVisibleItem == totalItemCount) && (currentScrollState == SCROLL_STATE_IDLE))
                    if (!allLoaded && !isLoading) {
                        // The offset already points at the next page, as it moves on when a page
                        // arrives. For example the third page is sent with offset 60.
                        loadNotifications();
                    }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(listView != null && listView.getChildCount() != 0)
                    listView.getChildAt(0).getTop();

                // This is one past the last visible index. For example, with first item 20, 10
                // visible and a total of 30, it is 30 and equals the total, so the bottom has been
                // reached.
                this.lastVisibleItem = firstVisibleItem + visibleItemCount;
                this.totalItemCount = totalItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Runs on every state change, but loadMoreIfAtEnd acts only when the new state is
                // idle. This stops a fling from sending several requests.
                this.currentScrollState = scrollState;
                this.loadMoreIfAtEnd();
            }
        });
    }

    /**
     * Requests one page at the current offset. Its listener appends the parsed items to
     * notifications and advances the offset only when parsing succeeds, then refreshes the list
     * through displayNotifications.
     */
    private void loadNotifications() {
        // The date setting "0" selects MM-dd-yyyy and "1" selects dd-MM-yyyy. Any other value,
        // including a missing key read as "0"... only an explicit other value selects yyyy-MM-dd.
        String date = prefs.getString("date", "0");
        String dateFormat = date.equalsIgnoreCase("0") ? "MM-dd-yyyy"
                : date.equalsIgnoreCase("1") ? "dd-MM-yyyy"
                : "yyyy-MM-dd";
        String time = prefs.getString("time", "false");
        // Only the text "true", in any case, gives "24". A missing key reads as "false" and gives
        // "12".
        String timeFormat = time.equalsIgnoreCase("true") ? "24" : "12";

        // Sent as NotGroup. Each key that getTypeLabel maps also starts with "2".
        String group = String.valueOf(2);

        JSONObject objectToSend = new JSONObject();
        try{
            objectToSend.put("Username", username);
            objectToSend.put("MD5Password", password);
            objectToSend.put("NotGroup", group);
            // The offset goes out as text, for example "60" for the third page.
            objectToSend.put("OffSet", String.valueOf(offset));
            objectToSend.put("DateFormat", dateFormat);
            objectToSend.put("TimeFormat", timeFormat);
            objectToSend.put("AppVersion", prefs.getString("appversion",""));
            objectToSend.put("NotificationLateInSettingID", lateInAutoNo);
            objectToSend.put("NotificationTardinessSettingID", tardinessAutoNo);
            objectToSend.put("NotificationAllClockingSettingID", auditDataNotAutoNo);

            String jsonToSend = objectToSend.toString();

            String urlPart = "NotificationV2/GetOldNotificationInfo";
            // Set just before sending. onResponse, onCancel and onError each set it back to false,
            // so paging can continue after any outcome.
            isLoading = true;

            apiClient.sendRequest(jsonToSend, urlPart, new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {

                    ArrayList<NotificationItem> res = new ArrayList<>();

                    // This exact text, two empty arrays, means no more items. It is matched before
                    // any JSON parsing takes place.
                    if (!response.equalsIgnoreCase("[[],[]]")) {
                        // parsing json string
                        try {
                            JSONArray resultsArray = new JSONArray(response);
                            // Only the first inner array holds the records read here.
                            JSONArray recordArray = resultsArray.getJSONArray(0);

                            for (int i = 0; i < recordArray.length(); i++) {
                                JSONObject jsonObject = recordArray.getJSONObject(i);
                                NotificationItem item = new NotificationItem();
                                String companyID = companyUserId;

                                // Each getString below throws JSONException when its key is
                                // missing. That exception skips straight to the catch block, and
                                // the rest of the page is dropped.
                                item.messageId = jsonObject.getString("message_id");
                                item.messageGroup = jsonObject.getString("message_group");//message_group
                                item.messageType = jsonObject.getString("message_type");//type
                                item.messageCategory = jsonObject.getString("message_category");
                                // The three raw codes become one localized label. Codes not known
                                // to getTypeLabel give "Default", which later gets type "4".
                                item.displayType = getTypeLabel(jsonObject.getString("message_group"), jsonObject.getString("message_type"), jsonObject.getString("message_category"));
                                item.subject = jsonObject.getString("subject");
                                item.message = jsonObject.getString("message");
                                item.displayTitle = jsonObject.getString("message");
                                item.messageUserUponArrival = jsonObject.getString("MessageUserUponArrival");

                                // Items with type "0" do not open a detail page; see
                                // showNotificationDetail. That covers all-clocking items, and
                                // clocking items where MessageUserUponArrival is "True". Every
                                // other type gets "4".
                                if (item.displayType.equalsIgnoreCase(allClockingType))
                                    item.type = "0";
                                else if (item.displayType.equalsIgnoreCase(clockingType) && item.messageUserUponArrival.equalsIgnoreCase("True"))
                                    item.type = "0";
                                else
                                    item.type = "4";

                                // The server time is read as yyyy-MM-dd HH:mm and written back as
                                // dd/MM/yyyy plus a 12- or 24-hour time. The time setting is read
                                // again here, and only "false" selects the 12-hour pattern.
                                String newString = jsonObject.getString("create_datetime");
                                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                SimpleDateFormat outputFormat;
                                String timeFormat = prefs.getString("time", "false");
                                if (timeFormat.equalsIgnoreCase("false"))
                                    outputFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm aa");
                                else
                                    outputFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

                                try {
                                    Date date = inputFormat.parse(newString);
                                    newString = outputFormat.format(date);

                                    // Parsing the formatted text again gives the Date that is used
                                    // for the day comparisons and the weekday name.
                                    Date dateObj = outputFormat.parse(newString);

                                    //format date for label
                                    Date currentDate = inputFormat.parse(prefs.getString("currentserverdatetime", ""));
                                    currentDate = outputFormat.parse(outputFormat.format(currentDate));

                                    // Set calendars
                                    Calendar dateCal = Calendar.getInstance();
                                    dateCal.setTime(dateObj);

                                    // Three calendars compare the item with the server's current
                                    // day and the day before. Because yesterCal is built with add,
                                    // the previous day crosses month and year ends correctly.
                                    Calendar currentCal = Calendar.getInstance();
                                    currentCal.setTime(currentDate);

                                    Calendar yesterCal = Calendar.getInstance();
                                    yesterCal.setTime(currentDate);
                                    yesterCal.add(Calendar.DATE, -1);

                                    String dateLabel = "";
                                    // Matches on year and day of year, so a time of day plays no
                                    // part. An item from late on the server's current day still
                                    // counts as today.
                                    if (dateCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR)
                                            && dateCal.get(Calendar.DAY_OF_YEAR) == currentCal.get(Calendar.DAY_OF_YEAR))
                                        dateLabel = todayText;
                                    else if (dateCal.get(Calendar.YEAR) == yesterCal.get(Calendar.YEAR)
                                            && dateCal.get(Calendar.DAY_OF_YEAR) == yesterCal.get(Calendar.DAY_OF_YEAR))
                                        dateLabel = yesterdayText;

                                    String finalDateString = String.valueOf(outputFormat.format(dateCal.getTime()));
                                    // The output text always begins with ten date characters and a
                                    // space. For 14:05 in 12-hour mode and an English locale, the
                                    // time part is "02:05 PM".
                                    String finalDateOnly = finalDateString.substring(0, 10);
                                    String finalTimeOnly = finalDateString.substring(11, finalDateString.length());

                                    if (dateLabel != "") {
                                        finalDateOnly = dateLabel;

                                    }

                                    // Today and yesterday items read as label, weekday, time, for
                                    // example "<today label> Mon, 02:05 PM". Older items read as
                                    // weekday, slash date, time, with the weekday localized from
                                    // its US short name.
                                    if (dateLabel.equalsIgnoreCase(todayText) || dateLabel.equalsIgnoreCase(yesterdayText)) {
                                        //days
                                        SimpleDateFormat dayFormat = new SimpleDateFormat("EE", Locale.US);
                                        item.createDateTime = finalDateOnly + " " + dateHelper.localizeName(dayFormat.format(dateObj)) + ", " + finalTimeOnly;
                                    } else {
                                        //days
                                        finalDateOnly = dateHelper.getSlashDate(finalDateOnly, "dd/MM/yyyy", false);
                                        SimpleDateFormat dayFormat = new SimpleDateFormat("EE", Locale.US);
                                        item.createDateTime = dateHelper.localizeName(dayFormat.format(dateObj)) + ", " + finalDateOnly + " " + finalTimeOnly;
                                    }
                                } catch (Exception e) {
                                    // Any failure in this block leaves createDateTime unset. The
                                    // search filter later reads that field.
                                    e.getLocalizedMessage();
                                }

                                String viewDateTime = jsonObject.getString("view_datetime");
                                if (viewDateTime != null)
                                    viewDateTime.equalsIgnoreCase("null");
                                // Every item built here is marked viewed with "1".
                                item.viewed = "1";//view_datetime
                                item.notificationListId = jsonObject.getString("Notification_List_ID");
                                item.isUser = jsonObject.getString("isUser");
                                item.senderName = jsonObject.getString("OthersEmployeeName");
                                item.title = jsonObject.getString("Title");
                                item.senderJson = jsonObject.getString("MemoSender");
                                item.memoAttachment = jsonObject.getString("MemoAttachment");
                                item.memoAttachmentName = jsonObject.getString("MemoAttachmentName");
                                item.memoReceiver = jsonObject.getString("MemoReceiver");
                                item.clockingRemark = jsonObject.getString("ClockingRemark");
                                item.clockingRemarkAddress = jsonObject.getString("ClockingRemarkAddress");
                                item.clockingRemarkAttachment = jsonObject.getString("ClockingRemarkAttachment");
                                item.ccReceiver = jsonObject.getString("CCReceiver");
                                item.clockingRemarkReceiver = jsonObject.getString("ClockingRemarkReceiver");
                                item.clockingDateTime = jsonObject.getString("ClockingDateTime");
                                item.clockInType = jsonObject.getString("ClockInType");

                                //form details
                                item.latitude = jsonObject.getString("xlatitude");
                                item.longitude = jsonObject.getString("ylongitude");
                                // The field holds either the text "null" or a JSON array. The
                                // array is stored as its JSON text, so
                                // item.upcomingScheduleDetails is a string in both cases.
                                if (jsonObject.getString("Up_Coming_Schedule_Details").equalsIgnoreCase("null")) {
                                    item.upcomingScheduleDetails = jsonObject.getString("Up_Coming_Schedule_Details");
                                } else {
                                    item.upcomingScheduleDetails = jsonObject.getJSONArray("Up_Coming_Schedule_Details").toString();
                                }

                                item.approvalRequestId = jsonObject.getString("ApprovalRequestID");
                                item.isMyRequest = jsonObject.getString("isMyRequest");
                                item.requestType = jsonObject.getString("request_type");
                                // Read a second time; this gives the same value that the
                                // type choice above already used.
                                item.messageUserUponArrival = jsonObject.getString("MessageUserUponArrival");

                                item.companyId = jsonObject.getString("CompanyID");
                                item.userUid = jsonObject.getString("UserUID");
                                item.userUidList = jsonObject.getString("UserUIDList");
                                item.requestVerUid = jsonObject.getString("RequestVerUID");
                                item.hourFormat = jsonObject.getString("HourFormat");//Hour For Clocking
                                item.timeFormat = jsonObject.getString("TimeFormat");//Time Format
                                item.isUserForUserDetails = jsonObject.getString("isUserForUserDetails");
                                item.isAdminForUserDetails = jsonObject.getString("isAdminForUserDetails");
                                item.isUserTypeForUserDetails = jsonObject.getString("isUserTypeForUserDetails");
                                item.isUponArrivalForUserDetails = jsonObject.getString("isUponArrivalForUserDetails");
                                item.preferLanguage = jsonObject.getString("PreferLanguage");
                                item.clockingRemarkCompanyName = jsonObject.getString("ClockingRemarkCompanyName");
                                item.clockingRemarkCustomerName = jsonObject.getString("ClockingRemarkCustomerName");

                                // Replace *@...@* span markers with their display text and collect the span data
                                StringBuffer sb = new StringBuffer(item.message);
                                String spanContent = "";
                                // For example "Hi *@Name|x|42||y@* there" becomes the message "Hi
                                // Name there", and names becomes "Name%&#42#&%".
                                String pattern = "\\*@(.+?)\\|(.+?)\\|(.+?)\\|(.*?)\\|(.+?)@\\*";

                                Pattern p = Pattern.compile(pattern);
                                Matcher m = p.matcher(sb.toString());

                                // Receives the message with each marker replaced by its first
                                // part. It stays empty when nothing matches.
                                StringBuffer displayMessage = new StringBuffer(sb.length());

                                while (m.find()) {
                                    // Each match adds part one and part three between the "%&#"
                                    // and "#&%" delimiters. The adapter reads names back in
                                    // the order the markers appeared.
                                    spanContent += m.group(1) + "%&#" + m.group(3) + "#&%";
                                    item.names = spanContent;
                                    // appendReplacement copies the text between the previous
                                    // marker and this one, then the first part. appendTail adds
                                    // the text after the last marker.
                                    m.appendReplacement(displayMessage, m.group(1));
                                }
                                // The message is rewritten only when at least one marker matched.
                                // Without a match, displayMessage is empty and the original text is kept.
                                if (spanContent != "") {
                                    m.appendTail(displayMessage);
                                    item.message = displayMessage.toString();
                                }
                                // Runs for every item, so a message with no markers gets names set
                                // to the empty string.
                                item.names = spanContent;

                                // res holds just this page, for the page-size check in
                                // displayNotifications. notifications keeps the running list of
                                // all pages.
                                res.add(item);
                                notifications.add(item);
                            }
                            // The next page starts after this one.
                            offset += 30;
                            displayNotifications(res);
                        } catch (JSONException e) {
                            e.getMessage();
                        }
                    } else {
                        // The empty reply ends paging. It still calls displayNotifications with an
                        // empty page, so the empty-list layout can show when nothing was ever
                        // loaded.
                        allLoaded = true;
                        displayNotifications(res);
                        if (footerView != null)
                            listView.removeFooterView(footerView);
                    }
                    // Reached after a success, the empty reply or a parse failure. It hides the
                    // loader and allows the next scroll to request again.
                    showLoading(false);
                    isLoading = false;
                }

                @Override
                public void onCancel() {
                    showLoading(false);
                    isLoading = false;
                }

                @Override
                public void onError(String error) {
                    // Clears isLoading but leaves offset and allLoaded alone, so the same page is
                    // asked for again on the next idle scroll at the end.
                    isLoading = false;
                    showError(error, urlPart);
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * The parameter is only the newest page. The shown list is rebuilt from the notifications
     * field, and the parameter's size decides whether more pages exist.
     */
    private void displayNotifications(final ArrayList<NotificationItem> notifications) {
        // Skipped completely when the fragment has no activity, and then neither the list nor the
        // footer changes.
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<NotificationItem> filteredNotification = new ArrayList<>();

                    listView.setEnabled(true);
                    // Loops over every loaded item, not just the new page, so the adapter always
                    // gets the full filtered set.
                    for (int i = 0; i < NotificationMonitoringFragment2.this.notifications.size(); i++) {
                        NotificationItem item = NotificationMonitoringFragment2.this.notifications.get(i);
                        if (searchActive) {
                            // Reads the query again from the search view and trims it the same way
                            // onQueryTextSubmit does, so new pages follow the current search.
                            String query = searchView.getQuery().toString();
                            // Trim leading and trailing spaces
                            query = query.replaceAll("^\\s+", "").replaceAll("\\s+$", "");
                            // Case-insensitive substring match on the message or the formatted
                            // time. For example, the query "mon" matches any item whose time text
                            // holds the weekday "Mon".
                            if (item.message.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault())) || item.createDateTime.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault())))
                                filteredNotification.add(item);
                        } else
                            filteredNotification.add(item);
                    }
                    String testString = String.valueOf(NotificationMonitoringFragment2.this.notifications.size()) + " | " + String.valueOf(filteredNotification.size());
                    // Item clicks now index into this new list, matching what the adapter shows.
                    displayedNotifications = filteredNotification;

                    // The first page creates the adapter. Later pages reuse it with setItems and
                    // notifyDataSetChanged, which keeps the list's scroll position.
                    if (listView.getAdapter() == null) {

                        adapter = new NotificationListAdapter(context, filteredNotification, false, false);
                        // Registers this fragment so span taps in rows reach onSpanClick.
                        adapter.setClickListener(NotificationMonitoringFragment2.this);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.setItems(filteredNotification);
                        adapter.setClickListener(NotificationMonitoringFragment2.this);
                        adapter.notifyDataSetChanged();
                    }

                    noListingImage.setImageResource(R.drawable.icn_attlisting_nodata);
                    noListingText.setText(languagePrefs.getString("msg_emptynotification", getResources().getString(R.string.nonotification_msg)));


                    // With no items to show, the whole list area is replaced by the empty-list
                    // layout.
                    if (filteredNotification.size() == 0) {
                        emptyListLayout.setVisibility(View.VISIBLE);
                        notificationListLayout.setVisibility(View.GONE);
                    } else {
                        emptyListLayout.setVisibility(View.GONE);
                        notificationListLayout.setVisibility(View.VISIBLE);
                        noResultLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);

                    }
                    //to hide footer if no data for new fetch
                    if (notifications.size() < 30) {
                        allLoaded = true;
                        if (footerView != null)
                            listView.removeFooterView(footerView);
                    } else {
                        // Removes any old footer first, so a list never holds two footers.
                        if (!allLoaded) {
                            if(footerView != null)
                                listView.removeFooterView(footerView);
                            // Footer
                            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                                    (Context.LAYOUT_INFLATER_SERVICE);
                            footerView = inflater.inflate(R.layout.loadmore_footer, null, false);
                            footerView.setClickable(false);
                            TextView loadingText = footerView.findViewById(R.id.tv_notification_loadmore);
                            loadingText.setText(NotificationMonitoringFragment2.this.loadingText);
                            // The footer is added as not selectable, so it cannot be clicked. It
                            // still counts in the scroll listener's total.
                            listView.addFooterView(footerView, null, false);
                        }
                    }
                }
            });
    }

    /**
     * Runs only on a search submit. It filters the items already loaded and swaps in a new adapter
     * over the matches.
     */
    private void filterNotifications(String strSearch) {
        ArrayList<NotificationItem> filteredNotifications = new ArrayList<>();
        ArrayList<Integer> preFiltered = new ArrayList<>();

        // searchActive is always true when called from the submit listener. The else branch keeps
        // every item when it is false.
        for (int i = 0; i < notifications.size(); i++) {
            NotificationItem item = notifications.get(i);
            if (searchActive) {
                // An empty query is contained in every string, so it matches all loaded items.
                if (item.message.toLowerCase(Locale.getDefault()).contains(strSearch.toLowerCase(Locale.getDefault())) || item.createDateTime.toLowerCase(Locale.getDefault()).contains(strSearch.toLowerCase(Locale.getDefault())))
                    filteredNotifications.add(item);
            } else
                filteredNotifications.add(item);
        }

        // A fresh adapter on a fresh list means resetting the adapter shows the matches from the
        // top.
        adapter = new NotificationListAdapter(context, filteredNotifications, false, false);
        displayedNotifications = filteredNotifications;
        adapter.setClickListener(NotificationMonitoringFragment2.this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Fewer than 30 matches stops paging until the search closes. For example, 7 matches out
        // of 45 loaded items sets allLoaded, but 30 or more matches keeps paging, and
        // displayNotifications filters each new page.
        if (filteredNotifications.size() < 30) {
            allLoaded = true;
            if (footerView != null)
                listView.removeFooterView(footerView);
        }

        // Shown over the list area for a zero-match search. displayNotifications hides it again
        // once a page shows items.
        if (filteredNotifications.size() == 0)
            noResultLayout.setVisibility(View.VISIBLE);
        else
            noResultLayout.setVisibility(View.GONE);
    }

    /**
     * Break fields reach here with "null" already turned into an empty string, so empty means no
     * break. For example, "30" gives 30; text that is not a whole number makes Integer.parseInt
     * throw NumberFormatException.
     */
    private int parseBreakMinutes(String value) {
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    private void showLoading(boolean isShow) {
        // The view's visibility and its own show and hide are changed together.
        if (isShow) {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
        } else {
            loadingIndicator.setVisibility(View.GONE);
            loadingIndicator.hide();
        }
    }

    /**
     * Fills one row's clocking-method strip: an icon chosen by clock type, a location caption, and
     * a map link when both coordinates are present.
     */
    private void setClockingMethod(LinearLayout llClockingMethod, ImageView ivClockingType, final TextView tvLocation,
                                   String strClockingType, String strLocation, final String latitude, final String longitude) {

        String clockType = strClockingType;

        // An empty type, "null", "error" or "None", in any case, hides the whole strip and sets
        // neither the icon nor the location.
        if (clockType.isEmpty() || clockType.equalsIgnoreCase("null")
                || clockType.equalsIgnoreCase("error") || clockType.equalsIgnoreCase("None")) {
            llClockingMethod.setVisibility(View.GONE);
        } else {
            llClockingMethod.setVisibility(View.VISIBLE);
            // Known types get their own icon; any other value, such as "web", gets the
            // web-clocking icon.
            if (clockType.equalsIgnoreCase("supervisor"))
                ivClockingType.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_supv));
            else if (clockType.equalsIgnoreCase("terminal"))
                ivClockingType.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_terminal));
            else if (clockType.equalsIgnoreCase("gps"))
                ivClockingType.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_mobile));
            else if (clockType.equalsIgnoreCase("beacon"))
                ivClockingType.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_beacon));
            else if (clockType.equalsIgnoreCase("nfc"))
                ivClockingType.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_nfc));
            else if (clockType.equalsIgnoreCase("wifi"))
                ivClockingType.setImageDrawable(getResources().getDrawable(R.drawable.icn_wifi));
            else if (clockType.equalsIgnoreCase("access"))
                ivClockingType.setImageDrawable(getResources().getDrawable(R.drawable.icn_access));
            else if (clockType.equalsIgnoreCase("qfmaster"))
                ivClockingType.setImageDrawable(getResources().getDrawable(R.drawable.icn_qfmaster));
            else
                ivClockingType.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_web));

            // Starts from a grey, non-clickable caption, because the row view is fresh and becomes
            // a link only once coordinates are found.
            tvLocation.setClickable(false);
            tvLocation.setTextColor(getResources().getColor(R.color.text_grey_light));
            // For types other than web and terminal, a missing location shows the
            // geolocation-not-available text and never a map link. For example, a "gps" row with
            // an empty location and valid coordinates still gets no link.
            if (!(clockType.equalsIgnoreCase("web") || clockType.equalsIgnoreCase("terminal") || clockType.equalsIgnoreCase("None")) && (strLocation.isEmpty() || strLocation.equalsIgnoreCase("null"))) {
                tvLocation.setText(languagePrefs.getString("geolocation_na_msg", getResources().getString(R.string.geolocation_na_msg)));
            } else {
                // A location text wins. Otherwise web clocking shows its own label and any other
                // type shows nothing.
                if (!strLocation.isEmpty() && !strLocation.equalsIgnoreCase("null"))
                    tvLocation.setText(strLocation);
                else if (clockType.equalsIgnoreCase("web"))
                    tvLocation.setText(languagePrefs.getString("webclocking", getResources().getString(R.string.webclocking)));
                else
                    tvLocation.setText("");

                // Both coordinates must be non-empty and not "null". For example, a terminal row
                // with latitude "1.5" and longitude "2.5" gets a blue, clickable caption even when
                // its text is empty.
                if (!latitude.isEmpty() && !latitude.equalsIgnoreCase("null") && !longitude.isEmpty() && !longitude.equalsIgnoreCase("null")) {
                    tvLocation.setClickable(true);
                    tvLocation.setTextColor(getResources().getColor(R.color.user_blue));
                    tvLocation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A geo URI with 0,0 and a q query asks a map app to search for the
                            // given coordinates.
                            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + latitude + "," + longitude);
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // When no installed activity can handle the link, an error dialog
                            // shows instead of calling startActivity.
                            if (context.getPackageManager().resolveActivity(mapIntent, 0) == null) {

                                // A new dialog each time, which also replaces the one made in
                                // initServices.
                                dialog = new ClockingRemarkDialog(getActivity());
                                String title = languagePrefs.getString("error", getResources().getString(R.string.error));
                                String message = languagePrefs.getString("nomapapp", getResources().getString(R.string.nomapapp));
                                int type = ClockingRemarkDialog.TYPE_KEY;
                                dialog.showConfirmDialog(title, message, type, new ClockingRemarkDialog.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        dialog.dismiss();
                                    }
                                });
                            } else
                                startActivity(mapIntent);

                        }
                    });
                }
            }
        }

    }

    /**
     * A contact that starts with "&#" loses just those two characters before display. For example
     * "&#123" becomes "123".
     */
    private void showStaffContact(StaffItem item) {
        String contact = "";
        if (item.contact.startsWith("&#"))
            contact = item.contact.substring(2);
        else
            contact = item.contact;
        new StaffContactDialog(getActivity(), contact).init();
    }

    /**
     * Adds one admin-view row for a user. flag is the typeFlag from loadUserDetails: 0 short
     * hours, 1 late in or early out, 3 extended break, 4 clocking or absent.
     */
    private void addAdminDetailRow(DashboardRecord item, int flag) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.listitem_monitoring_details_admin, null);
        // The row joins the detail layout before its fields are filled. The layout params read
        // below already belong to that parent.
        monitoringDetailsLayout.addView(view);
        LinearLayout ll_name = view.findViewById(R.id.ll_username);
        TextView tv_id = view.findViewById(R.id.tv_userlist_id);
        TextView tv_name = view.findViewById(R.id.tv_userlist_name);
        LinearLayout ll_data = view.findViewById(R.id.ll_userlist_data);
        TextView tv_data = view.findViewById(R.id.tv_userlist_data);
        LinearLayout ll_inout = view.findViewById(R.id.ll_userlist_inout);
        TextView tv_normalworkhours = view.findViewById(R.id.tv_userlist_workhour);
        TextView tv_ot = view.findViewById(R.id.tv_userlist_ot);
        LinearLayout ll_noclocking = view.findViewById(R.id.ll_userlist_noclocking);
        TextView tv_time = view.findViewById(R.id.tv_userlist_time);
        TextView tv_date = view.findViewById(R.id.tv_userlist_date);
        LinearLayout llClockingMethod = view.findViewById(R.id.ll_clocking_method);
        ImageView ivClockingType = view.findViewById(R.id.iv_clocking_type);
        TextView tvLocation = view.findViewById(R.id.tv_clocking_title);

        if (item != null) {
            // With the isDisplayEmployeeID setting on, the ID column shows the employee ID from
            // footerText; otherwise it shows the user ID from valueText.
            if (prefs.getBoolean("isDisplayEmployeeID", false))
                tv_id.setText(item.footerText);
            else
                tv_id.setText(item.valueText);

            tv_name.setText(item.unitText);

            if (flag == 0 || flag == 2 || flag == 1 || flag == 3) { //workhour & late in & early out & extended break
                ll_data.setVisibility(View.VISIBLE);

                // Case 0 and case 1 rows are set highlighted and case 3 rows are set to alert, so
                // for these flags trendText is read as HTML and its font tags turn into colors.
                if(item.hasAlert || item.isHighlighted)
                    tv_data.setText(Html.fromHtml(item.trendText));
                else
                    tv_data.setText(item.trendText);

                // Short-hour, late-in and early-out rows without an alert also get red text for
                // the whole data view.
                if (flag == 0 || flag == 1) {
                    if(!item.hasAlert)
                        tv_data.setTextColor(Color.RED);
                }

                // Alert rows get a weight of 2.5 on both the data column and the in-out column,
                // giving room for the multi-line break text.
                if (item.hasAlert) {
                    /* Set weight for data view */
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) ll_data.getLayoutParams();
                    param.weight = (float) 2.5;
                    ll_data.setLayoutParams(param);

                    LinearLayout.LayoutParams param_inout = (LinearLayout.LayoutParams) ll_inout.getLayoutParams();
                    param_inout.weight = (float) 2.5;
                    ll_inout.setLayoutParams(param_inout);
                }

                // Only flags 0 and 1 among this group show the clocking method. It uses the clock
                // type, its description as the location text, and the stored coordinates.
                if (flag == 0 || flag == 1) {
                    setClockingMethod(llClockingMethod, ivClockingType, tvLocation,
                            item.chartType, item.dataSource, item.detailFourteen, item.detailFifteen);
                }
            }
            // Clocking and absent rows show the last clock time and its date label. When there is
            // no clock time, the whole block is hidden.
            if (flag == 4) {//Clocking | Absent

                if (item.trendText.equals("null") || item.trendText.isEmpty()) {
                    ll_noclocking.setVisibility(View.GONE);
                } else {
                    ll_noclocking.setVisibility(View.VISIBLE);
                    tv_time.setText(item.trendText);
                    tv_date.setText(item.endDate);
                }

                String strClockingType = item.chartType;

                setClockingMethod(llClockingMethod, ivClockingType, tvLocation,
                        item.chartType, item.dataSource, item.detailFourteen, item.detailFifteen);
            }

        }
    }

    /**
     * Joins the three codes as text and maps the result to a localized label. For example, group
     * "2", type "7" and category "4" give "274", which means late in.
     */
    private String getTypeLabel(String group, String type, String category){

        String label = "Default";
        String key = group + type + category;

        switch (key) {
            case "240":
                label = clockingType;
                break;
            case "274":
                label = lateInType;
                break;
            case "275":
                label = earlyOutType;
                break;
            case "276":
                label = extendedBreakType;
                break;
            case "277":
                label = shortHourType;
                break;
            case "279":
                label = absentType;
                break;
            // Maps to the fixed English all-clocking label. loadNotifications gives items with
            // this label type "0", so they never open a detail page.
            case "21300":
                label = allClockingType;
                break;
            // Any unknown combination returns the plain text "Default". That matches none of the
            // type labels, so loadUserDetails uses typeFlag 3 for it.
            default:
                label = "Default";
                break;
        }

        return label;
    }

    /**
     * Adds one user-view row. Clocking and absent rows (flag 4) use a layout with a
     * clocking-method strip; every other flag uses the shorter layout.
     */
    private void addUserDetailRow(DashboardRecord item, int flag) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view;

        if (flag == 4) {
            //clocking
            view = inflater.inflate(R.layout.listitem_monitoring_details_user, null);
            monitoringDetailsLayout.addView(view);

            TextView rightTextView = (TextView) view.findViewById(R.id.tv_right);
            TextView dateTextView = (TextView) view.findViewById(R.id.tv_date);
            LinearLayout llClockingMethod = view.findViewById(R.id.ll_clocking_method);
            ImageView ivClockingType = view.findViewById(R.id.iv_clocking_type);
            TextView tvLocation = view.findViewById(R.id.tv_clocking_title);


            // The text size is set in scaled pixels, so it follows the user's font size setting.
            rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            tvLocation.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

            if (item != null) {
                // ownerName holds the slash form of the last clocking date, or empty when there is
                // none.
                dateTextView.setText(item.ownerName);
                // iconName is HTML built in loadUserDetails, so it must go through Html.fromHtml
                // or the tags would show as text.
                rightTextView.setText(Html.fromHtml(item.iconName));
                rightTextView.setVisibility(View.VISIBLE);

                setClockingMethod(llClockingMethod, ivClockingType, tvLocation,
                        item.chartType, item.dataSource, item.detailFourteen, item.detailFifteen);

            }
        } else {
            view = inflater.inflate(R.layout.listitem_monitoring_earlyout_shorthour, null);
            monitoringDetailsLayout.addView(view);

            TextView rightTextView = (TextView) view.findViewById(R.id.tv_right);
            TextView dateTextView = (TextView) view.findViewById(R.id.tv_date);

            rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

            if (item != null) {
                dateTextView.setText(item.ownerName);
                // Here too iconName is HTML, so the red times and break lines render as formatted
                // text.
                rightTextView.setText(Html.fromHtml(item.iconName));

                // Extended break rows give the date 2.5 and the detail text 2.0 of the row's
                // weight.
                if (flag == 3) {//Extended Break
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) dateTextView.getLayoutParams();
                    param.weight = (float) 2.5;
                    dateTextView.setLayoutParams(param);

                    LinearLayout.LayoutParams param_inout = (LinearLayout.LayoutParams) rightTextView.getLayoutParams();
                    param_inout.weight = (float) 2.0;
                    rightTextView.setLayoutParams(param_inout);
                }
            }
        }
    }

    /**
     * Fetches one row per affected user for a notification and turns each into a DashboardRecord.
     * Each record's display fields depend on typeFlag. The rows are then added to the detail page
     * as admin or user rows.
     */
    private void loadUserDetails(final NotificationItem item) {

        // The loader is hidden on response or cancel. An error leaves it to showError.
        showLoading(true);

        JSONObject objectToSend = new JSONObject();
        try {
            objectToSend.put("Username", username);
            objectToSend.put("MD5Password", password);
            objectToSend.put("CompanyID", item.companyId);
            objectToSend.put("UserUID", item.userUid);
            objectToSend.put("NotGroup", item.messageGroup);
            objectToSend.put("NotType", item.messageType);
            objectToSend.put("NotCategory", item.messageCategory);
            objectToSend.put("UserUIDList", item.userUidList);
            objectToSend.put("RequestVerUID", item.requestVerUid);
            objectToSend.put("Notification_List_ID", item.notificationListId);
            objectToSend.put("HourFormat", item.hourFormat);
            // Boolean.parseBoolean ignores case, so "True" gives true, and "null" or any other
            // text gives false.
            objectToSend.put("isUserForUserDetails", Boolean.parseBoolean(item.isUserForUserDetails));
            objectToSend.put("isAdminForUserDetails", Boolean.parseBoolean(item.isAdminForUserDetails));
            objectToSend.put("isUserTypeForUserDetails", Boolean.parseBoolean(item.isUserTypeForUserDetails));
            objectToSend.put("isUponArrivalForUserDetails", Boolean.parseBoolean(item.isUponArrivalForUserDetails));
            objectToSend.put("TimeFormat", item.timeFormat);
            objectToSend.put("PreferLanguage", item.preferLanguage);

            String jsonToSend = objectToSend.toString();
            String urlPart = "NotificationV2/ClockingMonitoring/GetUserDetailsForClockingMonitoringNotification";

            apiClient.sendRequest(jsonToSend, urlPart, new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    // Hidden before parsing, so a parse failure below still leaves the loader
                    // hidden.
                    showLoading(false);

                    try {
                        JSONArray userDetails = new JSONArray(response);

                        // Starts at 3. Short hours give 0, late in and early out give 1, extended
                        // break stays 3, and clocking or absent give 4. Any other label, such as
                        // "Default", stays at 3.
                        int typeFlag = 3;
                        if (item.displayType.equalsIgnoreCase(shortHourType))
                            typeFlag = 0;
                        // A separate if chain from the short-hour check. A short-hour label keeps
                        // 0 unless it also equals one of these labels.
                        if (item.displayType.equalsIgnoreCase(earlyOutType) || item.displayType.equalsIgnoreCase(lateInType))
                            typeFlag = 1;
                        else if (item.displayType.equalsIgnoreCase(extendedBreakType))
                            typeFlag = 3;
                        else if (item.displayType.equalsIgnoreCase(clockingType) || item.displayType.equalsIgnoreCase(absentType))
                            typeFlag = 4;

                        //store in model
                        ArrayList<DashboardRecord> userDetailsList = new ArrayList<>();
                        // Each array entry becomes one DashboardRecord. getString throws for a
                        // missing key, so one incomplete entry drops the whole list, and the
                        // detail page keeps no new rows.
                        for (int i = 0; i < userDetails.length(); i++) {
                            JSONObject userObject = userDetails.getJSONObject(i);

                            DashboardRecord model = new DashboardRecord();

                            // detailOne to detailThree hold name, employee ID and user ID;
                            // detailFour is the last clocking date and detailFive the clock time.
                            // Later fields hold the coordinates, clock type and description, five
                            // out/in pairs, their short flags and breaks.
                            model.detailTwo = userObject.getString("EmployeeID");
                            model.detailThree = userObject.getString("UserID");
                            model.detailOne = userObject.getString("UserName");

                            // Each "null" from the server becomes an empty string, so later checks
                            // can test isEmpty.
                            if (userObject.getString("ClockTime").equalsIgnoreCase("null"))
                                model.detailFive = "";
                            else
                                model.detailFive = userObject.getString("ClockTime");

                            if (userObject.getString("LastClockingDate").equalsIgnoreCase("null"))
                                model.detailFour = "";
                            else
                                model.detailFour = userObject.getString("LastClockingDate");

                            model.detailFifteen = userObject.getString("Longitude");
                            model.detailFourteen = userObject.getString("Latitude");
                            model.detailTwelve = userObject.getString("ClockType");
                            model.detailThirteen = userObject.getString("ClockInDesc");

                            // Either the localized no-in-time text or the minutes with the minute
                            // label, for example "15 " plus the minute label.
                            if (userObject.getString("ShortHourMin").equalsIgnoreCase("") || userObject.getString("ShortHourMin").equalsIgnoreCase("null"))
                                model.detailFortyOne = languagePrefs.getString("nointime", getResources().getString(R.string.nointime));
                            else
                                model.detailFortyOne = userObject.getString("ShortHourMin") + " " + minuteText;

                            // Pairs one to five: Out goes to the odd-named field and In to the
                            // even-named field just before it, for example Out1 to detailSeventeen
                            // and In1 to detailSixteen.
                            if (userObject.getString("Out1").equalsIgnoreCase("null"))
                                model.detailSeventeen = "";
                            else
                                model.detailSeventeen = userObject.getString("Out1");

                            if (userObject.getString("In1").equalsIgnoreCase("null"))
                                model.detailSixteen = "";
                            else
                                model.detailSixteen = userObject.getString("In1");

                            if (userObject.getString("Out2").equalsIgnoreCase("null"))
                                model.detailNineteen = "";
                            else
                                model.detailNineteen = userObject.getString("Out2");

                            if (userObject.getString("In2").equalsIgnoreCase("null"))
                                model.detailEighteen = "";
                            else
                                model.detailEighteen = userObject.getString("In2");

                            if (userObject.getString("Out3").equalsIgnoreCase("null"))
                                model.detailTwentyOne = "";
                            else
                                model.detailTwentyOne = userObject.getString("Out3");

                            if (userObject.getString("In3").equalsIgnoreCase("null"))
                                model.detailTwenty = "";
                            else
                                model.detailTwenty = userObject.getString("In3");

                            if (userObject.getString("Out4").equalsIgnoreCase("null"))
                                model.detailTwentyThree = "";
                            else
                                model.detailTwentyThree = userObject.getString("Out4");

                            if (userObject.getString("In4").equalsIgnoreCase("null"))
                                model.detailTwentyTwo = "";
                            else
                                model.detailTwentyTwo = userObject.getString("In4");

                            if (userObject.getString("Out5").equalsIgnoreCase("null"))
                                model.detailTwentyFive = "";
                            else
                                model.detailTwentyFive = userObject.getString("Out5");

                            if (userObject.getString("In5").equalsIgnoreCase("null"))
                                model.detailTwentyFour = "";
                            else
                                model.detailTwentyFour = userObject.getString("In5");

                            // Only the text "0" gives "false". Anything else, including "null",
                            // gives "true" and later paints that time red.
                            if (userObject.getString("IsOut1Short").equalsIgnoreCase("0"))
                                model.detailTwentySeven = "false";
                            else
                                model.detailTwentySeven = "true";

                            if (userObject.getString("IsIn1Short").equalsIgnoreCase("0"))
                                model.detailNine = "false";
                            else
                                model.detailNine = "true";

                            if (userObject.getString("IsOut2Short").equalsIgnoreCase("0"))
                                model.detailTwentyNine = "false";
                            else
                                model.detailTwentyNine = "true";

                            if (userObject.getString("IsIn2Short").equalsIgnoreCase("0"))
                                model.detailTwentyEight = "false";
                            else
                                model.detailTwentyEight = "true";

                            if (userObject.getString("IsOut3Short").equalsIgnoreCase("0"))
                                model.detailThirtyOne = "false";
                            else
                                model.detailThirtyOne = "true";

                            if (userObject.getString("IsIn3Short").equalsIgnoreCase("0"))
                                model.detailThirty = "false";
                            else
                                model.detailThirty = "true";

                            if (userObject.getString("IsOut4Short").equalsIgnoreCase("0"))
                                model.detailThirtyThree = "false";
                            else
                                model.detailThirtyThree = "true";

                            if (userObject.getString("IsIn4Short").equalsIgnoreCase("0"))
                                model.detailThirtyTwo = "false";
                            else
                                model.detailThirtyTwo = "true";

                            if (userObject.getString("IsOut5Short").equalsIgnoreCase("0"))
                                model.detailThirtyFive = "false";
                            else
                                model.detailThirtyFive = "true";

                            if (userObject.getString("IsIn5Short").equalsIgnoreCase("0"))
                                model.detailThirtyFour = "false";
                            else
                                model.detailThirtyFour = "true";

                            // Break minutes for each pair. "null" becomes empty, which
                            // parseBreakMinutes reads as 0.
                            if (userObject.getString("Break1").equalsIgnoreCase("null")) {
                                model.detailThirtySix = "";
                            } else {
                                model.detailThirtySix = userObject.getString("Break1");
                            }

                            if (userObject.getString("Break2").equalsIgnoreCase("null")) {
                                model.detailThirtySeven = "";
                            } else {
                                model.detailThirtySeven = userObject.getString("Break2");
                            }

                            if (userObject.getString("Break3").equalsIgnoreCase("null")) {
                                model.detailThirtyEight = "";
                            } else {
                                model.detailThirtyEight = userObject.getString("Break3");
                            }

                            if (userObject.getString("Break4").equalsIgnoreCase("null")) {
                                model.detailThirtyNine = "";
                            } else {
                                model.detailThirtyNine = userObject.getString("Break4");
                            }

                            if (userObject.getString("Break5").equalsIgnoreCase("null")) {
                                model.detailForty = "";
                            } else {
                                model.detailForty = userObject.getString("Break5");
                            }

                            // Each case fills the display fields that the row builders read:
                            // footerText, valueText, unitText, trendText, chartType, dataSource,
                            // endDate, ownerName and iconName.
                            switch (typeFlag) {
                                case 0:
                                    model.footerText = model.detailTwo;
                                    model.valueText = model.detailThree;
                                    model.unitText = model.detailOne;

                                    // detailFortyOne (ShortHourMin) is never empty at this point, because the parse
                                    // step above already fills in the no-in-time text.
                                    if (!model.detailFortyOne.equals("null") && !model.detailFortyOne.isEmpty()) {

                                        model.trendText = "<small><i><font color='red'>(" + model.detailFortyOne + ")</font></i></small>";
                                    } else {
                                        model.trendText = "";
                                    }

                                    // chartType is the clock type and dataSource its description.
                                    // setClockingMethod uses them as the icon key and the location
                                    // text.
                                    model.chartType = model.detailTwelve;
                                    model.dataSource = model.detailThirteen;

                                    model.isHighlighted = true;

                                    // The last clocking date gets a relative label. The same
                                    // yyyy-MM-dd text as the server's current date gives today,
                                    // one day earlier gives yesterday, and any other date gives
                                    // the slash date.
                                    if (!model.detailFour.isEmpty()) {
                                        String strModelDate = model.detailFour;
                                        String strCurrentServerDate = prefs.getString("currentserverdate", "");
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                                        Calendar cal = Calendar.getInstance();
                                        try {
                                            // If the stored server date is missing or does not
                                            // parse, the calendar keeps the device's current time,
                                            // so yesterday is counted from the device's date
                                            // instead.
                                            Date currentDate = dateFormat.parse(strCurrentServerDate);
                                            cal.setTime(currentDate);
                                        } catch (ParseException e) {
                                            e.getLocalizedMessage();
                                        }

                                        cal.add(Calendar.DATE, -1);
                                        String strYesterdayDate = dateFormat.format(cal.getTime());

                                        // A plain text comparison, so the server's date must be in
                                        // exactly yyyy-MM-dd form. A date with a time part never
                                        // matches and takes the slash form.
                                        if (strModelDate.equalsIgnoreCase(strCurrentServerDate)) {
                                            model.endDate = todayText;
                                        } else if (strModelDate.equalsIgnoreCase(strYesterdayDate)) {
                                            model.endDate = yesterdayText;
                                        } else {
                                            // getSlashDate is called with true for the label and
                                            // false for ownerName. The label is used only when the
                                            // date is neither today nor yesterday.
                                            model.endDate = dateHelper.getSlashDate(model.detailFour, "yyyy-MM-dd",true);
                                        }
                                        // ownerName always gets the slash date, even when endDate
                                        // says today or yesterday. The user row shows ownerName,
                                        // while the admin row shows endDate.
                                        model.ownerName = dateHelper.getSlashDate(model.detailFour, "yyyy-MM-dd", false);
                                    } else {
                                        model.ownerName = "";
                                    }

                                    // iconName carries the same HTML as trendText for the
                                    // user-view rows.
                                    model.iconName = model.trendText;

                                    break;
                                // Late in and early out show the clock time in red, with the
                                // short-hour minutes below it.
                                case 1:
                                    model.footerText = model.detailTwo;
                                    model.valueText = model.detailThree;
                                    model.unitText = model.detailOne;

                                    if (!model.detailFive.equals("null") && !model.detailFive.isEmpty()) {

                                        // Only values of up to five characters, such as "08:15",
                                        // are reformatted. The result is part one, plus a space
                                        // and part two when part two is not empty. Longer values
                                        // are shown as sent.
                                        if(model.detailFive.length() <= 5){
                                            String[] parsedTime = dateHelper.formatTime(model.detailFive, "HH:mm", false);
                                            model.detailFive = "";
                                            model.detailFive += parsedTime[0];
                                            if(!parsedTime[1].isEmpty())
                                                model.detailFive += " " + parsedTime[1];
                                        }

                                        // For example, a clock time with 15 short minutes gives
                                        // the red time, a line break, then a small red italic "(15
                                        // " plus the minute label ")".
                                        model.trendText = "<font color='red'>" + model.detailFive + "</font><br><small><i><font color='red'>(" + model.detailFortyOne + ")</font></i></small>";
                                    } else {
                                        // With no clock time, only the no-in-time text shows, in
                                        // small red italics.
                                        model.trendText = "<small><i><font color='red'>(" + languagePrefs.getString("nointime", getResources().getString(R.string.nointime)) + ")</font></i></small>";
                                    }

                                    model.chartType = model.detailTwelve;
                                    model.dataSource = model.detailThirteen;

                                    model.isHighlighted = true;

                                    if (!model.detailFour.isEmpty()) {
                                        String strModelDate = model.detailFour;
                                        String strCurrentServerDate = prefs.getString("currentserverdate", "");
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                                        Calendar cal = Calendar.getInstance();
                                        try {
                                            Date currentDate = dateFormat.parse(strCurrentServerDate);
                                            cal.setTime(currentDate);
                                        } catch (ParseException e) {
                                            e.getLocalizedMessage();
                                        }

                                        cal.add(Calendar.DATE, -1);
                                        String strYesterdayDate = dateFormat.format(cal.getTime());

                                        if (strModelDate.equalsIgnoreCase(strCurrentServerDate)) {
                                            model.endDate = todayText;
                                        } else if (strModelDate.equalsIgnoreCase(strYesterdayDate)) {
                                            model.endDate = yesterdayText;
                                        } else {
                                            model.endDate = dateHelper.getSlashDate(model.detailFour, "yyyy-MM-dd", true);
                                        }
                                        model.ownerName = dateHelper.getSlashDate(model.detailFour, "yyyy-MM-dd", false);
                                    } else {
                                        model.ownerName = "";
                                    }
                                    model.iconName = model.trendText;

                                    break;
                                // Extended break builds one line per out/in pair that has at least
                                // one time, with lines joined by br tags. Each line is "out - in"
                                // and may have a break line under it.
                                case 3:
                                    String strData, out, in;
                                    // Only the exact text "true" counts as 24-hour. A missing
                                    // setting reads as empty and gives the 12-hour padding.
                                    Boolean is24Hour = prefs.getString("time", "").equals("true");

                                    model.footerText = model.detailTwo;
                                    model.valueText = model.detailThree;
                                    model.unitText = model.detailOne;

                                    //build detail text, one line per out/in pair; missing times are padded with spaces
                                    if (model.detailSeventeen.equalsIgnoreCase("") && model.detailSixteen.equalsIgnoreCase("")) {
                                        strData = "";
                                    } else {
                                        // A pair with both times empty gives an empty first line,
                                        // and the later pairs then skip the leading br.
                                        if (!model.detailSeventeen.equalsIgnoreCase("")) {
                                            String[] parsedTime = dateHelper.formatTime(model.detailSeventeen, "HH:mm", false);
                                            out = parsedTime[0];
                                            if(!parsedTime[1].isEmpty())
                                                out += " " + parsedTime[1];
                                        } else {
                                            out = "";
                                            // A missing time is filled with non-breaking spaces:
                                            // 11 for out and 10 for in in 24-hour mode, and 18 for
                                            // either in 12-hour mode. This keeps the dash in about
                                            // the position a time would give it.
                                            if (is24Hour) {
                                                for (int space = 0; space < 11; space++) {
                                                    out += "&nbsp;";
                                                }
                                            } else {
                                                for (int space = 0; space < 18; space++) {
                                                    out += "&nbsp;";
                                                }
                                            }
                                        }

                                        if (!model.detailSixteen.equalsIgnoreCase("")) {
                                            String[] parsedTime = dateHelper.formatTime(model.detailSixteen, "HH:mm", false);
                                            in = parsedTime[0];
                                            if(!parsedTime[1].isEmpty())
                                                in += " " + parsedTime[1];
                                        } else {
                                            in = "";
                                            if (is24Hour) {
                                                for (int space = 0; space < 10; space++) {
                                                    in += "&nbsp;";
                                                }
                                            } else {
                                                for (int space = 0; space < 18; space++) {
                                                    in += "&nbsp;";
                                                }
                                            }
                                        }

                                        // The short flags colour only their own time red. For
                                        // example, an on-time out and a short in give "out - <red
                                        // in>".
                                        if (model.detailTwentySeven.equalsIgnoreCase("true")) {
                                            out = "<font color='red'>" + out + "</font>";
                                        }

                                        if (model.detailNine.equalsIgnoreCase("true")) {
                                            in = "<font color='red'>" + in + "</font>";
                                        }

                                        // A break above 0 minutes adds a small red line. For
                                        // example, Break1 "30" adds "(30 " plus the minute label
                                        // ")" under the first pair.
                                        if (parseBreakMinutes(model.detailThirtySix) > 0) {
                                            strData = out + " - " + in + "<br><small><i><font color='red'>(" + model.detailThirtySix + " " + minuteText + ")</font></i></small>";
                                        } else {
                                            strData = out + " - " + in;
                                        }
                                    }

                                    // Pair two is added if either of its times exists. It uses the
                                    // same padding, colour and break rules as pair one.
                                    if (!model.detailNineteen.equalsIgnoreCase("") || !model.detailEighteen.equalsIgnoreCase("")) {
                                        // The br is added only after earlier text, so a first line
                                        // that is empty never gives a leading break.
                                        if (!strData.equalsIgnoreCase("")) {
                                            strData += "<br>";
                                        }

                                        if (!model.detailNineteen.equalsIgnoreCase("")) {
                                            String[] parsedTime = dateHelper.formatTime(model.detailNineteen, "HH:mm", false);
                                            out = parsedTime[0];
                                            if(!parsedTime[1].isEmpty())
                                                out += " " + parsedTime[1];
                                        } else {
                                            out = "";
                                            if (is24Hour) {
                                                for (int space = 0; space < 11; space++) {
                                                    out += "&nbsp;";
                                                }
                                            } else {
                                                for (int space = 0; space < 18; space++) {
                                                    out += "&nbsp;";
                                                }
                                            }
                                        }

                                        if (!model.detailEighteen.equalsIgnoreCase("")) {
                                            String[] parsedTime = dateHelper.formatTime(model.detailEighteen, "HH:mm", false);
                                            in = parsedTime[0];
                                            if (!parsedTime[1].isEmpty())
                                                in += " " + parsedTime[1];
                                        } else {
                                            in = "";
                                            if (is24Hour) {
                                                for (int space = 0; space < 10; space++) {
                                                    in += "&nbsp;";
                                                }
                                            } else {
                                                for (int space = 0; space < 18; space++) {
                                                    in += "&nbsp;";
                                                }
                                            }
                                        }

                                        if (model.detailTwentyNine.equalsIgnoreCase("true")) {
                                            out = "<font color='red'>" + out + "</font>";
                                        }

                                        if (model.detailTwentyEight.equalsIgnoreCase("true")) {
                                            in = "<font color='red'>" + in + "</font>";
                                        }

                                        if (parseBreakMinutes(model.detailThirtySeven) > 0) {
                                            strData += out +
                                                    " - " +
                                                    in +
                                                    "<br><small><i><font color='red'>(" + model.detailThirtySeven + " " + minuteText + ")</font></i></small>";
                                        } else {
                                            strData += out + " - " + in;
                                        }
                                    }

                                    // Pair three follows the same rules, with Out3, In3, their
                                    // short flags and Break3.
                                    if (!model.detailTwentyOne.equalsIgnoreCase("") || !model.detailTwenty.equalsIgnoreCase("")) {
                                        if (!strData.equalsIgnoreCase("")) {
                                            strData += "<br>";
                                        }

                                        if (!model.detailTwentyOne.equalsIgnoreCase("")) {
                                            String[] parsedTime = dateHelper.formatTime(model.detailTwentyOne, "HH:mm", false);
                                            out = parsedTime[0];
                                            if(!parsedTime[1].isEmpty())
                                                out += " " + parsedTime[1];
                                        } else {
                                            out = "";
                                            if (is24Hour) {
                                                for (int space = 0; space < 11; space++) {
                                                    out += "&nbsp;";
                                                }
                                            } else {
                                                for (int space = 0; space < 18; space++) {
                                                    out += "&nbsp;";
                                                }
                                            }
                                        }

                                        if (!model.detailTwenty.equalsIgnoreCase("")) {
                                            String[] parsedTime = dateHelper.formatTime(model.detailTwenty, "HH:mm", false);
                                            in = parsedTime[0];
                                            if(!parsedTime[1].isEmpty())
                                                in += " " + parsedTime[1];
                                        } else {
                                            in = "";
                                            if (is24Hour) {
                                                for (int space = 0; space < 10; space++) {
                                                    in += "&nbsp;";
                                                }
                                            } else {
                                                for (int space = 0; space < 18; space++) {
                                                    in += "&nbsp;";
                                                }
                                            }
                                        }

                                        if (model.detailThirtyOne.equalsIgnoreCase("true")) {
                                            out = "<font color='red'>" + out + "</font>";
                                        }

                                        if (model.detailThirty.equalsIgnoreCase("true")) {
                                            in = "<font color='red'>" + in + "</font>";
                                        }

                                        if (parseBreakMinutes(model.detailThirtyEight) > 0) {
                                            strData += out +
                                                    " - " +
                                                    in +
                                                    "<br><small><i><font color='red'>(" + model.detailThirtyEight + " " + minuteText + ")</font></i></small>";
                                        } else {
                                            strData += out +
                                                    " - " +
                                                    in;
                                        }
                                    }

                                    // Pair four follows the same rules, with Out4, In4, their
                                    // short flags and Break4.
                                    if (!model.detailTwentyThree.equalsIgnoreCase("") || !model.detailTwentyTwo.equalsIgnoreCase("")) {
                                        if (!strData.equalsIgnoreCase("")) {
                                            strData += "<br>";
                                        }

                                        if (!model.detailTwentyThree.equalsIgnoreCase("")) {
                                            String[] parsedTime = dateHelper.formatTime(model.detailTwentyThree, "HH:mm", false);
                                            out = parsedTime[0];
                                            if(!parsedTime[1].isEmpty())
                                                out += " " + parsedTime[1];
                                        } else {
                                            out = "";
                                            if (is24Hour) {
                                                for (int space = 0; space < 11; space++) {
                                                    out += "&nbsp;";
                                                }
                                            } else {
                                                for (int space = 0; space < 18; space++) {
                                                    out += "&nbsp;";
                                                }
                                            }
                                        }

                                        if (!model.detailTwentyTwo.equalsIgnoreCase("")) {
                                            String[] parsedTime = dateHelper.formatTime(model.detailTwentyTwo, "HH:mm", false);
                                            in = parsedTime[0];
                                            if(!parsedTime[1].isEmpty())
                                                in += " " + parsedTime[1];
                                        } else {
                                            in = "";
                                            if (is24Hour) {
                                                for (int space = 0; space < 10; space++) {
                                                    in += "&nbsp;";
                                                }
                                            } else {
                                                for (int space = 0; space < 18; space++) {
                                                    in += "&nbsp;";
                                                }
                                            }
                                        }

                                        if (model.detailThirtyThree.equalsIgnoreCase("true")) {
                                            out = "<font color='red'>" + out + "</font>";
                                        }

                                        if (model.detailThirtyTwo.equalsIgnoreCase("true")) {
                                            in = "<font color='red'>" + in + "</font>";
                                        }

                                        if (parseBreakMinutes(model.detailThirtyNine) > 0) {
                                            strData += out +
                                                    " - " +
                                                    in +
                                                    "<br><small><i><font color='red'>(" + model.detailThirtyNine + " " + minuteText + ")</font></i></small>";
                                        } else {
                                            strData += out +
                                                    " - " +
                                                    in;
                                        }
                                    }

                                    // Pair five follows the same rules, with Out5, In5, their
                                    // short flags and Break5.
                                    if (!model.detailTwentyFive.equalsIgnoreCase("") || !model.detailTwentyFour.equalsIgnoreCase("")) {
                                        if (!strData.equalsIgnoreCase("")) {
                                            strData += "<br>";
                                        }

                                        if (!model.detailTwentyFive.equalsIgnoreCase("")) {
                                            String[] parsedTime = dateHelper.formatTime(model.detailTwentyFive, "HH:mm", false);
                                            out = parsedTime[0];
                                            if(!parsedTime[1].isEmpty())
                                                out += " " + parsedTime[1];
                                        } else {
                                            out = "";
                                            if (is24Hour) {
                                                for (int space = 0; space < 11; space++) {
                                                    out += "&nbsp;";
                                                }
                                            } else {
                                                for (int space = 0; space < 18; space++) {
                                                    out += "&nbsp;";
                                                }
                                            }
                                        }

                                        if (!model.detailTwentyFour.equalsIgnoreCase("")) {
                                            String[] parsedTime = dateHelper.formatTime(model.detailTwentyFour, "HH:mm", false);
                                            in = parsedTime[0];
                                            if (!parsedTime[1].isEmpty())
                                                in += " " + parsedTime[1];
                                        } else {
                                            in = "";
                                            if (is24Hour) {
                                                for (int space = 0; space < 10; space++) {
                                                    in += "&nbsp;";
                                                }
                                            } else {
                                                for (int space = 0; space < 18; space++) {
                                                    in += "&nbsp;";
                                                }
                                            }
                                        }

                                        if (model.detailThirtyFive.equalsIgnoreCase("true")) {
                                            out = "<font color='red'>" + out + "</font>";
                                        }

                                        if (model.detailThirtyFour.equalsIgnoreCase("true")) {
                                            in = "<font color='red'>" + in + "</font>";
                                        }

                                        if (parseBreakMinutes(model.detailForty) > 0) {
                                            strData += out +
                                                    " - " +
                                                    in +
                                                    "<br><small><i><font color='red'>(" + model.detailForty + " " + minuteText + ")</font></i></small>";
                                        } else {
                                            strData += out +
                                                    " - " +
                                                    in;
                                        }
                                    }

                                    // With no pair present at all, trendText is empty and the
                                    // admin row shows an empty data column.
                                    model.trendText = strData;
                                    model.chartType = model.detailTwelve;
                                    model.dataSource = model.detailThirteen;

                                    // hasAlert lets the admin row render this HTML without
                                    // turning the whole text red, and gives the data column its
                                    // wider weight.
                                    model.hasAlert = true;

                                    if (!model.detailFour.isEmpty()) {
                                        String strModelDate = model.detailFour;
                                        String strCurrentServerDate = prefs.getString("currentserverdate", "");
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                                        Calendar cal = Calendar.getInstance();
                                        try {
                                            Date currentDate = dateFormat.parse(strCurrentServerDate);
                                            cal.setTime(currentDate);
                                        } catch (ParseException e) {
                                            e.getLocalizedMessage();
                                        }

                                        cal.add(Calendar.DATE, -1);
                                        String strYesterdayDate = dateFormat.format(cal.getTime());

                                        if (strModelDate.equalsIgnoreCase(strCurrentServerDate)) {
                                            model.endDate = todayText;
                                        } else if (strModelDate.equalsIgnoreCase(strYesterdayDate)) {
                                            model.endDate = yesterdayText;
                                        } else {
                                            model.endDate = dateHelper.getSlashDate(model.detailFour, "yyyy-MM-dd",true);
                                        }
                                        model.ownerName = dateHelper.getSlashDate(model.detailFour, "yyyy-MM-dd", false);
                                    } else {
                                        model.ownerName = "";
                                    }
                                    model.iconName = model.trendText;

                                    break;

                                // Clocking and absent show only the last clock time and its date
                                // label.
                                case 4:
                                    model.footerText = model.detailTwo;
                                    model.valueText = model.detailThree;
                                    model.unitText = model.detailOne;

                                    model.chartType = model.detailTwelve;
                                    model.dataSource = model.detailThirteen;

                                    // Clocking and absent rows show only the clock time, with no
                                    // HTML wrapping. isHighlighted is not set, so the admin row
                                    // sets the text as plain.
                                    if (!model.detailFive.equals("null") && !model.detailFive.isEmpty()) {

                                        if(model.detailFive.length() <= 5){
                                            String[] parsedTime = dateHelper.formatTime(model.detailFive, "HH:mm", false);
                                            model.detailFive = "";
                                            model.detailFive += parsedTime[0];
                                            if(!parsedTime[1].isEmpty())
                                                model.detailFive += " " + parsedTime[1];
                                        }

                                        model.trendText = model.detailFive;
                                    } else {
                                        model.trendText = "";
                                    }

                                    // Also rejects the text "null", and here a missing date clears
                                    // endDate as well as ownerName. The admin row then shows an
                                    // empty date under the time.
                                    if (!model.detailFour.equals("null") && !model.detailFour.isEmpty()) {
                                        String strModelDate = model.detailFour;
                                        String strCurrentServerDate = prefs.getString("currentserverdate", "");
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                                        Calendar cal = Calendar.getInstance();
                                        try {
                                            Date currentDate = dateFormat.parse(strCurrentServerDate);
                                            cal.setTime(currentDate);
                                        } catch (ParseException e) {
                                            e.getLocalizedMessage();
                                        }

                                        cal.add(Calendar.DATE, -1);
                                        String strYesterdayDate = dateFormat.format(cal.getTime());

                                        if (strModelDate.equalsIgnoreCase(strCurrentServerDate)) {
                                            model.endDate = todayText;
                                        } else if (strModelDate.equalsIgnoreCase(strYesterdayDate)) {
                                            model.endDate = yesterdayText;
                                        } else {
                                            model.endDate = dateHelper.getSlashDate(model.detailFour, "yyyy-MM-dd", true);
                                        }
                                        model.ownerName = dateHelper.getSlashDate(model.detailFour, "yyyy-MM-dd", false);
                                    } else {
                                        model.endDate = "";
                                        model.ownerName = "";
                                    }

                                    model.iconName = model.trendText;

                                    break;
                                default:
                                    break;

                            }
                            userDetailsList.add(model);
                        }

                        // Clears the rows before adding new ones. showNotificationDetail cleared
                        // them too, so a late response still replaces rather than adds.
                        monitoringDetailsLayout.removeAllViewsInLayout();

                        // Only "False", in any case, selects admin rows. Any other value,
                        // including "True", gives user rows.
                        if (item.isUser.equalsIgnoreCase("False")) {
                            for (int i = 0; i < userDetailsList.size(); i++) {
                                DashboardRecord detailRecord = userDetailsList.get(i);

                                addAdminDetailRow(detailRecord, typeFlag);
                            }
                        } else {
                            for (int i = 0; i < userDetailsList.size(); i++) {
                                DashboardRecord detailRecord = userDetailsList.get(i);

                                addUserDetailRow(detailRecord, typeFlag);
                            }
                        }


                        // In the user view, the reminder text comes from the first array entry. An
                        // empty array makes getJSONObject(0) throw, and the message text stays as
                        // the empty text set by showNotificationDetail.
                        if (item.isUser.equalsIgnoreCase("True")) {
                            JSONObject jsonObject = userDetails.getJSONObject(0);
                            String strMsg = "";

                            if (!jsonObject.getString("ReminderMsg").equalsIgnoreCase("") && !jsonObject.getString("ReminderMsg").equalsIgnoreCase("null")) {
                                strMsg += jsonObject.getString("ReminderMsg");
                            }

                            // Message and sender are joined with a blank line, using two br tags,
                            // only when both are present.
                            if (!jsonObject.getString("ReminderFrom").equalsIgnoreCase("") && !jsonObject.getString("ReminderFrom").equalsIgnoreCase("null")) {
                                if (!strMsg.isEmpty()) {
                                    strMsg += "<br><br>";
                                }

                                strMsg += jsonObject.getString("ReminderFrom");
                            }

                            // The reminder fields are read as HTML, so their tags format the text.
                            monitoringMessageText.setText(Html.fromHtml(strMsg));
                            monitoringMessageText.setVisibility(View.VISIBLE);
                        } else {
                            monitoringMessageText.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.getLocalizedMessage();
                    }

                }

                @Override
                public void onCancel() {
                    showLoading(false);
                }

                @Override
                public void onError(String error) {
                    showError(error, urlPart);
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Opens the detail page for one notification. It sets a header by type and by user/admin view,
     * clears the old details and starts the row load. Items with type "0" are ignored.
     */
    private void showNotificationDetail(NotificationItem item) {

        if (!item.type.equalsIgnoreCase("0")) {
            // Header text depends on the type label and the isUser text, "true" or "false" in any
            // case. A pair not listed here keeps the previous header.
            if (item.displayType.equalsIgnoreCase(shortHourType) && item.isUser.equalsIgnoreCase("true"))
                monitoringHeaderText.setText(languagePrefs.getString("shorthour", getResources().getString(R.string.shorthour)));
            else if (item.displayType.equalsIgnoreCase(shortHourType) && item.isUser.equalsIgnoreCase("false"))
                monitoringHeaderText.setText(languagePrefs.getString("msg_notworkfullhourslist", getResources().getString(R.string.msg_notworkfullhourslist)));
            else if (item.displayType.equalsIgnoreCase(lateInType) && item.isUser.equalsIgnoreCase("true"))
                monitoringHeaderText.setText(languagePrefs.getString("latein", getResources().getString(R.string.latein)));
            else if (item.displayType.equalsIgnoreCase(lateInType) && item.isUser.equalsIgnoreCase("false"))
                monitoringHeaderText.setText(HtmlTextFormatter.formatLabel(item.displayType));
            else if (item.displayType.equalsIgnoreCase(earlyOutType) && item.isUser.equalsIgnoreCase("true"))
                monitoringHeaderText.setText(languagePrefs.getString("earlyout", getResources().getString(R.string.earlyout)));
            else if (item.displayType.equalsIgnoreCase(earlyOutType) && item.isUser.equalsIgnoreCase("false"))
                monitoringHeaderText.setText(HtmlTextFormatter.formatLabel(item.displayType));
            else if (item.displayType.equalsIgnoreCase(extendedBreakType) && item.isUser.equalsIgnoreCase("true"))
                monitoringHeaderText.setText(languagePrefs.getString("extendedbreak", getResources().getString(R.string.extendedbreak)));
            else if (item.displayType.equalsIgnoreCase(extendedBreakType) && item.isUser.equalsIgnoreCase("false"))
                monitoringHeaderText.setText(HtmlTextFormatter.formatLabel(item.displayType));
            else if (item.displayType.equalsIgnoreCase(absentType) && item.isUser.equalsIgnoreCase("true"))
                monitoringHeaderText.setText(languagePrefs.getString("absent", getResources().getString(R.string.absent)));
            else if (item.displayType.equalsIgnoreCase(absentType) && item.isUser.equalsIgnoreCase("false"))
                monitoringHeaderText.setText(HtmlTextFormatter.formatLabel(item.displayType));
            else if (item.displayType.equalsIgnoreCase(clockingType) && item.isUser.equalsIgnoreCase("false"))
                monitoringHeaderText.setText(languagePrefs.getString("msg_noclockinglist", getResources().getString(R.string.msg_noclockinglist)));
            else if (item.displayType.equalsIgnoreCase(clockingType) && item.isUser.equalsIgnoreCase("true"))
                monitoringHeaderText.setText(HtmlTextFormatter.formatLabel(item.displayType));

            // Can be null if the creation time failed to parse in loadNotifications.
            monitoringDateTimeText.setText(item.createDateTime);
            // Clears any previous reminder before the new request. loadUserDetails shows the new
            // one only for user views.
            monitoringMessageText.setText("");

            // The last-clocking caption shows only for absent or clocking items in the user view.
            if ((item.displayType.equalsIgnoreCase(absentType) && item.isUser.equalsIgnoreCase("true")) || (item.displayType.equalsIgnoreCase(clockingType) && item.isUser.equalsIgnoreCase("true")))
                lastClockingTitleLayout.setVisibility(View.VISIBLE);
            else
                lastClockingTitleLayout.setVisibility(View.GONE);

            // Old rows go before the request starts, so the previous item's rows never show under
            // this header.
            monitoringDetailsLayout.removeAllViewsInLayout();

            // The request is asynchronous. The page below shows at once and its rows appear when
            // the response arrives.
            loadUserDetails(item);

            // Sets the host's back icon through a static field of SubContentActivity. handleBack
            // then returns from this page.
            SubContentActivity.backButton.setImageResource(R.drawable.ic_back);

            // The list is only hidden, so its items, scroll position and search stay as they were
            // for handleBack.
            monitoringDetailPage.setVisibility(View.VISIBLE);
            notificationListLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Must run first in onCreateView, since loadStrings, initViews and every request read the
     * preferences, credentials and client set here. It needs an attached activity of type
     * SubContentActivity, or the cast throws ClassCastException.
     */
    private void initServices() {
        // The application context lives longer than the activity. It is used for preferences, the
        // server client, adapters and the inflater.
        context = getActivity().getApplicationContext();
        prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        languagePrefs = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        apiClient = new ServerConnector(context, getActivity());
        activity = (SubContentActivity) getActivity();

        companyUserId = prefs.getString("companyuserid", "");
        username = prefs.getString("username", "");
        // Read once, so credentials changed later in the preferences are not picked up until the
        // fragment is created again.
        password = prefs.getString("password", "");

        dialog = new ClockingRemarkDialog(getActivity());
        // Formats times, slash dates and weekday names for the list and the detail rows.
        dateHelper = new LocalizedDateFormatter(getActivity());
    }

    /**
     * Reads each label once, from languagePrefs with its resource string as the fallback.
     * getTypeLabel and the type comparisons rely on these fields.
     */
    private void loadStrings() {

        lateInType = languagePrefs.getString("msg_lateinlist", getResources().getString(R.string.msg_lateinlist));
        earlyOutType = languagePrefs.getString("msg_earlyoutlist", getResources().getString(R.string.msg_earlyoutlist));
        extendedBreakType = languagePrefs.getString("msg_extendedbreaklist", getResources().getString(R.string.msg_extendedbreaklist));
        shortHourType = languagePrefs.getString("msg_shorthourlist", getResources().getString(R.string.msg_shorthourlist));
        absentType = languagePrefs.getString("msg_absentlist", getResources().getString(R.string.msg_absentlist));
        languagePrefs.getString("msg_absentuser", getResources().getString(R.string.msg_absentuser));
        todayText = languagePrefs.getString("today", getResources().getString(R.string.today));
        yesterdayText = languagePrefs.getString("yesterday", getResources().getString(R.string.yesterday));
        clockingType = languagePrefs.getString("monitoring_clocking", getResources().getString(R.string.monitoring_clocking));
        minuteText = languagePrefs.getString("minute", getResources().getString(R.string.minute));
        // A fixed English text, not a localized one, so the all-clocking label is the same in
        // every language.
        allClockingType = "All Clocking Monitoring";
        loadingText = languagePrefs.getString("loading", getResources().getString(R.string.loading));
        searchHint = languagePrefs.getString("search", getResources().getString(R.string.search));
    }

    /**
     * Closes the detail page when it is open; otherwise the back press closes the host activity.
     * It does not reset the back icon set by showNotificationDetail.
     */
    public void handleBack() {
        if (monitoringDetailPage.getVisibility() == View.VISIBLE) {
            monitoringDetailPage.setVisibility(View.GONE);
            notificationListLayout.setVisibility(View.VISIBLE);
        } else
            activity.closeActivity();
    }

    @Override
    public void onSpanClick(View v, String type, String id) {
        StaffItem item = new StaffItem();
        item.contact = id;
        item.name = type;

        showStaffContact(item);
    }

    @Override
    public void onRecordUpdated(int position, StaffItem item) {
        showStaffContact(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_notificationmonitoring, container, false);
        // getArguments() must not be null. A missing key gives a null ID, which is sent in each
        // page request.
        lateInAutoNo = getArguments().getString("LateInAutoNo");
        tardinessAutoNo  = getArguments().getString("TardinessAutoNo");
        auditDataNotAutoNo  = getArguments().getString("AuditDataNotAutoNo");

        initServices();
        loadStrings();

        // Views
        initViews(rootView);
        // A fresh list for the new view. The search close handler reads the field when it runs, so
        // it works on this list.
        notifications = new ArrayList<>();


        // API Calls
        showLoading(true);
        // Requests the first page with offset 0. The loader stays until the response, a cancel or
        // an error arrives.
        loadNotifications();

        return rootView;
    }

    private void showError(final String error, final String urlPart) {
    }
}
