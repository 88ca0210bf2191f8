package com.pelvedor.timetecandroid.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapter.CategoryAdapter;
import app.adapter.NotificationListAdapter;
import app.adapter.RecordAdapter;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.object.AppDatabaseHelper;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.object.NotificationItem;
import com.pelvedor.timetecandroid.object.StaffItem;
import com.google.android.material.snackbar.Snackbar;
import com.wang.avi.AVLoadingIndicatorView;
import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("ValidFragment")
public class NotificationFragment extends Fragment implements NotificationListAdapter.OnSpanClickListener,
        RecordAdapter.OnItemClickListener, RecordAdapter.OnItemActionListener {

    /**
     * Static, so it outlives a single fragment instance; it is replaced whenever this class builds
     * a new adapter.
     */
    public static NotificationListAdapter notificationAdapter;
    public static LinearLayout emptyStateLayout;

    private Context context;
    private View rootView;
    private LinearLayout anchorLayout, filterLayout, leaveDetailLayout, noResultLayout, emptyContainer, listContainer;

    private ListView notificationListView;
    private ListView listView;
    private MainActivity mainActivity;

    private ArrayList<NotificationItem> notifications, filteredItems, filteredRecords;
    private LinearLayout detailContainer;

    private int currentTab;
    private int currentSort;
    private String lastQuery, category, companyId, searchQuery;
    private boolean allLoaded, allSelected;
    private Boolean announcementRead, attendanceRead, isPaused, changeRequestRead, approvalRead;

    private SharedPreferences stringPrefs,preferences;
    private SearchView searchView;
    private ImageView emptyIcon;
    private TextView emptyMessageText;
    private AppDatabaseHelper databaseHelper;
    private SQLiteDatabase database;
    private SwipeRefreshLayout refreshLayout;
    private boolean filterPending, hasMoreItems;
    private Boolean dateFilterActive;
    private ArrayList<StaffItem> attachmentItems;
    private View footerView;
    private String loadMoreText;
    private CategoryAdapter categoryAdapter;
    private RecordAdapter attachmentAdapter;
    private String currentTitle;
    private SwipeRefreshLayout listRefreshLayout;
    private AVLoadingIndicatorView loadingIndicator;
    private String grantedMessage;
    private boolean isRtl;
    private int[] colorIds;
    private int permissionResult;
    private boolean hasStoragePermission;
    private ArrayList<String> filterOptions;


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

            setupNotificationView();

        } else {
            onDestroyView();
        }

        preferences.edit().putInt("selectedposition",-1).apply();

        if(anchorLayout.getVisibility() == View.VISIBLE || emptyStateLayout.getVisibility() == View.VISIBLE){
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
                            // Tab 5 matches type code "11", not "5"; every other non-zero tab
                            // matches a type code equal to its own number, and tab 0 takes
                            // everything.
                            if(currentTab == 5){
                                if(temporary.typeCode.equalsIgnoreCase("11")){
                                    add = true;
                                }
                            } else {
                                add = temporary.typeCode.equalsIgnoreCase(String.valueOf(currentTab));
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
                                if (temporary.title.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault())) || temporary.sender.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()))) {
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
                        notificationAdapter = new NotificationListAdapter(context, filteredRecords, isRtl,hasMoreItems);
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

                    LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) ll_userlist_data.getLayoutParams();
                    params2.weight = 2.5f;
                    ll_userlist_data.setLayoutParams(params2);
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

                    LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) ll_userlist_data.getLayoutParams();
                    params2.weight = 2.5f;
                    ll_userlist_data.setLayoutParams(params2);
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
        categoryAdapter = new CategoryAdapter(context, filterOptions, colorIds, isRtl);
        categoryAdapter.setSelectedPosition(currentTab);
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
                tv_date.setText(record.cardLabel);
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
                tv_date.setText(record.cardLabel);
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
            // Type code, firstPart and secondPart are compared as integers against method, month
            // and year; any non-numeric value throws NumberFormatException.
            if (Integer.parseInt(item.typeCode) == method) {
                if(Integer.parseInt(item.firstPart) == month){
                    if(Integer.parseInt(item.secondPart) == year){
                        filteredItems.add(item);
                    }
                }
            }
        }
        notificationAdapter = new NotificationListAdapter(context, filteredItems, isRtl,hasMoreItems);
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
        searchQuery = "";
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
            notificationAdapter = new NotificationListAdapter(context, notifications, isRtl,hasMoreItems);
            notificationAdapter.setClickListener(NotificationFragment.this);
            notificationListView.setAdapter(notificationAdapter);
        } else {
            filteredRecords = new ArrayList<NotificationItem>();
            notificationAdapter = new NotificationListAdapter(context, filteredRecords, isRtl,hasMoreItems);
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
    public void onItemSelected(int type, StaffItem item) {
        openItemDetail(item);
    }

    @Override
    public void onSpanClick(View v, String url, String text) {
        // A tapped link is wrapped as an item so links and list selections both go through
        // openItemDetail.
        StaffItem clickedItem = new StaffItem();
        clickedItem.text = text;
        clickedItem.url = url;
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
}
