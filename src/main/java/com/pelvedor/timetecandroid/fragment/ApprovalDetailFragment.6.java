package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapters.RequestApprovalAdapter;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.object.ApprovalRequest;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.wang.avi.AVLoadingIndicatorView;
import java.util.ArrayList;
import java.util.List;
import listeners.ScrollListener;

public class ApprovalDetailFragment extends Fragment implements ScrollListener, com.google.android.gms.maps.e_2 {

    /**
     * These fields are static, so every instance of this fragment shares one context, load flag
     * and admin mode.
     */
    private static Context appContext;
    private static boolean isLoaded;

    // -------------------------------------------------------------------------
    // Data
    // -------------------------------------------------------------------------
    public List<ApprovalRequest> allRequests = null;
    public List<ApprovalRequest> approvalItems2 = null;
    public List<ApprovalRequest> approverList = null;
    public List<ApprovalRequest> typeFilteredRequests = null;

    private ArrayList<DashboardRecord> approverRecords2;
    private ArrayList<DashboardRecord> dashboardRecords;

    private String autoNo;
    private String approveStatus;
    // -------------------------------------------------------------------------
    // Views
    // -------------------------------------------------------------------------
    private View rootView;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private RequestApprovalAdapter adapter;

    private LinearLayout approvalContainer;
    private LinearLayout batchLayout;
    private LinearLayout customerRemarkLayout;
    private LinearLayout typeFilterLayout;
    private LinearLayout statusFilterLayout;
    private LinearLayout ooaCustomerLayout;

    private TextView emptyRequestText;
    private TextView selectAllText;
    private TextView cancellationYouView;
    private TextView cancelInvalidView;
    private CheckBox selectAllCheckBox;

    private Button approveTextButton;
    private Button rejectTextButton;
    private Button cancellationRejectButton;


    private String approvedLabel;
    private String rejectedLabel;
    private String expiredLabel;
    private String inProgressLabel;
    private String withdrawLabel;
    private String invalidLabel;
    private String reasonText;
    private String allStatusText;
    private String allTypeText;
    private String pendingCancelLabel;
    private String cancellationLabel;
    private String approvedPendingCancellationText;
    private String allStatusLabel;
    private String newLabel;
    private String editAttnText;
    private String travelRequestText;
    private String leaveLabelAlt;
    private String alertTitle;
    private String titleLabel;
    private String remarkLabel;

    private View footerView;
    public static int batchIconRes = R.drawable.icn_batch;
    private static boolean isAdminMode;

    // -------------------------------------------------------------------------
    // State flags
    // -------------------------------------------------------------------------
    private boolean isLoading;
    private boolean hasStoragePermission = true;
    private boolean hasPendingRequest;
    private boolean hasStatusFilter;
    private boolean hasTypeFilter;
    private boolean isRefreshing;
    private boolean isBatchMode;
    private boolean isProcessing;

    private int pageIndex;
    private int selectedPosition;
    private int selectedCount;
     private boolean isSelectAllMode;
    // -------------------------------------------------------------------------
    // Preferences
    // -------------------------------------------------------------------------
    private SharedPreferences appPrefs;
    private SharedPreferences userPrefs;

    // -------------------------------------------------------------------------
    // Dialogs / Helpers
    // -------------------------------------------------------------------------
    private MainActivity mainActivity;
    private ClockingRemarkDialog dialogHelper;
    private AVLoadingIndicatorView loadingIndicator;
    private ScrollListener listener;

    public LinearLayout commentLayout = null;

    // -------------------------------------------------------------------------
    // Strings / IDs
    // -------------------------------------------------------------------------
    private String departmentId;


    // -------------------------------------------------------------------------
    // View bindings
    // -------------------------------------------------------------------------
    private void bindViews(View view) {

        // The result is only stored here; the field starts as true until this check runs.
        if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")
				!= PackageManager.PERMISSION_GRANTED){
            hasStoragePermission = false;
        } else{
            hasStoragePermission = true;
        }

        approvalContainer = (LinearLayout) view.findViewById(R.id.ll_requestapproval);

        // Select-all bar: different IDs depending on isAdminMode
        if (isAdminMode) {
            batchLayout      = (LinearLayout) view.findViewById(R.id.ll_selectall_ar);
            selectAllCheckBox = (CheckBox)    view.findViewById(R.id.cb_userrequest_selectall_ar);
            selectAllText    = (TextView)     view.findViewById(R.id.tv_request_selectall_ar);
        } else {
            batchLayout      = (LinearLayout) view.findViewById(R.id.ll_selectall);
            selectAllCheckBox = (CheckBox)    view.findViewById(R.id.cb_userrequest_selectall);
            selectAllText    = (TextView)     view.findViewById(R.id.tv_request_selectall);
        }

        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all acts on approvalItems2, the list currently shown, and the adapter is
                // redrawn to show the new check state.
                if (approvalItems2 != null) {
                    updateSelection(selectAllCheckBox.isChecked());
                    adapter.notifyDataSetChanged();
                }
            }
        });

        selectAllText.setText(allStatusLabel);

        customerRemarkLayout = (LinearLayout) view.findViewById(R.id.ll_filteremptylist);
        emptyRequestText = (TextView) view.findViewById(R.id.tv_filternorequest);
        // The saved "msg_emptyapproval" text wins; the resource string is used only when that key
        // is absent.
        emptyRequestText.setText(appPrefs.getString(
                "msg_emptyapproval",
                getResources().getString(R.string.noapprovalrequest_msg)));

        if (isAdminMode) {
            commentLayout = (LinearLayout) view.findViewById(R.id.v_requestdetails_ar);
        } else {
            commentLayout = (LinearLayout) view.findViewById(R.id.v_requestdetails);
        }

        // --- Type filter button ---
        typeFilterLayout = (LinearLayout) view.findViewById(R.id.v_filter_requesttype);
        // The whole filter row forwards its click to the button. approveTextButton is only
        // assigned below, which is fine because the click can only come after bindViews returns.
        typeFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                approveTextButton.performClick();
            }
        });
        approveTextButton = (Button) view.findViewById(R.id.btn_requestType);
        approveTextButton.setText(allTypeText);
        approveTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no requests loaded, a message dialog replaces the filter list. This reads
                // allRequests, which is only created further down in bindViews, so a click must
                // not come before bindViews has finished.
                if (allRequests.size() == 0) {
                    dialogHelper.showConfirmDialog(alertTitle, departmentId,
                            ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() { dialogHelper.dismiss(); }
                    });
                } else {
                    // Entry 0 of the list is the "all types" choice; other positions index
                    // dashboardRecords directly.
                    dialogHelper.showDisableableListDialog(allTypeText, dashboardRecords,
                            ClockingRemarkDialog.TYPE_GPS, new ClockingRemarkDialog.IndexMapper() {
                        @Override
                        public int mapPosition(int position) {
                            dialogHelper.dismiss();
                            String.valueOf(position);
                            // The chosen position is saved with apply(), which writes to disk in
                            // the background.
                            userPrefs.edit().putInt(
                                    "approvaltypeselectedposition", position).apply();
                            String label = (position == 0) ? allTypeText
                                    : dashboardRecords.get(position).colorHex;
                            approveTextButton.setText(label);
                            if (position == 0) {
                                hasTypeFilter = false;
                                // hasTypeFilter is cleared first because applyStatusFilter checks
                                // it; with it still set, applyStatusFilter(-1) would filter
                                // typeFilteredRequests by "-1" instead of showing the remaining
                                // status-filtered list.
                                if (hasStatusFilter) applyStatusFilter(-1);
                                else { pageIndex = 0; hasPendingRequest = false; isLoading = false; fetchApprovalList(); }
                            } else {
                                // isLoading stays true while a filter is shown, so checkLoadMore
                                // never fetches another page into the filtered view.
                                isLoading = true;
                                // The record's colorHex holds the text compared with each label;
                                // each label maps to the code passed to applyTypeFilter. A label
                                // matching none of these four applies no filter, but hasTypeFilter
                                // is still set below.
                                if (dashboardRecords.get(position).colorHex.equalsIgnoreCase(newLabel))
                                    applyTypeFilter(0);
                                else if (dashboardRecords.get(position).colorHex.equalsIgnoreCase(editAttnText))
                                    applyTypeFilter(1);
                                else if (dashboardRecords.get(position).colorHex.equalsIgnoreCase(travelRequestText))
                                    applyTypeFilter(4);
                                else if (dashboardRecords.get(position).colorHex.equalsIgnoreCase(leaveLabelAlt))
                                    applyTypeFilter(3);
                                hasTypeFilter = true;
                                // The load-more footer is removed while a filtered list is shown.
                                if (footerView != null) listView.removeFooterView(footerView);
                            }
                            return position;
                        }
                    });
                }
            }
        });

        // --- Status filter button ---
        statusFilterLayout = (LinearLayout) view.findViewById(R.id.v_filter_status);
        // The status row forwards its click to its button the same way.
        statusFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rejectTextButton.performClick();
            }
        });
        rejectTextButton = (Button) view.findViewById(R.id.btn_status);
        rejectTextButton.setText(allStatusText);
        rejectTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allRequests.size() == 0) {
                    dialogHelper.showConfirmDialog(alertTitle, departmentId,
                            ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() { dialogHelper.dismiss(); }
                    });
                } else {
                    // Entry 0 is the "all statuses" choice; other positions index approverRecords2
                    // directly.
                    dialogHelper.showDisableableListDialog(allStatusText, approverRecords2,
                            ClockingRemarkDialog.TYPE_CALENDAR, new ClockingRemarkDialog.IndexMapper() {
                        @Override
                        public int mapPosition(int position) {
                            dialogHelper.dismiss();
                            String.valueOf(position);
                            // The status choice is saved under its own key, apart from the type
                            // choice.
                            userPrefs.edit().putInt("selectedposition", position).apply();
                            String label = (position == 0) ? allStatusText
                                    : approverRecords2.get(position).colorHex;
                            rejectTextButton.setText(label);
                            if (position == 0) {
                                hasStatusFilter = false;
                                // hasStatusFilter is cleared first so applyTypeFilter(-1) falls
                                // through to typeFilteredRequests rather than filtering
                                // approverList by "-1".
                                if (hasTypeFilter) applyTypeFilter(-1);
                                else { pageIndex = 0; hasPendingRequest = false; isLoading = false; fetchApprovalList(); }
                            } else {
                                isLoading = true;
                                // Each status label maps to a code from 0 to 9 for
                                // applyStatusFilter; the comparison ignores case.
                                if (approverRecords2.get(position).colorHex.equalsIgnoreCase(approvedLabel))
                                    applyStatusFilter(0);
                                else if (approverRecords2.get(position).colorHex.equalsIgnoreCase(expiredLabel))
                                    applyStatusFilter(1);
                                else if (approverRecords2.get(position).colorHex.equalsIgnoreCase(inProgressLabel))
                                    applyStatusFilter(2);
                                else if (approverRecords2.get(position).colorHex.equalsIgnoreCase(rejectedLabel))
                                    applyStatusFilter(3);
                                else if (approverRecords2.get(position).colorHex.equalsIgnoreCase(withdrawLabel))
                                    applyStatusFilter(4);
                                else if (approverRecords2.get(position).colorHex.equalsIgnoreCase(invalidLabel))
                                    applyStatusFilter(5);
                                else if (approverRecords2.get(position).colorHex.equalsIgnoreCase(reasonText))
                                    applyStatusFilter(6);
                                else if (approverRecords2.get(position).colorHex.equalsIgnoreCase(pendingCancelLabel))
                                    applyStatusFilter(7);
                                else if (approverRecords2.get(position).colorHex.equalsIgnoreCase(approvedPendingCancellationText))
                                    applyStatusFilter(8);
                                else if (approverRecords2.get(position).colorHex.equalsIgnoreCase(cancellationLabel))
                                    applyStatusFilter(9);
                                hasStatusFilter = true;
                                if (footerView != null) listView.removeFooterView(footerView);
                            }
                            return position;
                        }
                    });
                }
            }
        });

        // --- List view ---
        listView = (ListView) view.findViewById(R.id.lv_requestapproval);
        // The lists are created after the listeners are set up, which works because those
        // listeners only read them when the user acts.
        allRequests      = new ArrayList<>();
        approvalItems2   = new ArrayList<>();
        approverList     = new ArrayList<>();
        typeFilteredRequests = new ArrayList<>();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isBatchMode) {
                    // position indexes approvalItems2, so approvalItems2 must be the list behind
                    // the current adapter. Taps are ignored in batch mode.
                    bindRequestView(commentLayout, approvalItems2.get(position).typeCode);
                    loadRequest(approvalItems2.get(position).requestId, approvalItems2.get(position).statusCode);
                    autoNo        = approvalItems2.get(position).requestId;
                    approveStatus = approvalItems2.get(position).statusCode;
                }
            }
        });

        // --- Swipe refresh ---
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.request_approval_list);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts again from offset 0 with an empty allRequests and a fresh
                // adapter. Only isLoading is reset here, so the filter flags keep their values.
                pageIndex = 0;
                isLoading = false;
                if (footerView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    listView.removeFooterView(footerView);
                }
                refreshLayout.setRefreshing(true);
                allRequests.clear();
                adapter = new RequestApprovalAdapter(appContext, allRequests,
                        isAdminMode, getActivity(), listener);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                fetchApprovalList();
                // The spinner is stopped as soon as fetchApprovalList returns, not when new rows
                // arrive.
                refreshLayout.setRefreshing(false);
            }
        });

        // --- Scroll / load-more ---
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastVisible;
            private int totalCount;
            private int scrollState;

            // A page is fetched only when the last row is on screen, scrolling has stopped and no
            // load or filter is holding isLoading.
            private void checkLoadMore() {
                if (lastVisible == totalCount && scrollState == SCROLL_STATE_IDLE && !isLoading) {
                    // pageIndex is a row offset, not a page number: it goes 0, 30, 60, and
                    // onRefresh and the "all" choices reset it to 0.
                    pageIndex += 30;
                    fetchApprovalList();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                int topOffset = (listView == null || listView.getChildCount() == 0)
                        ? 0 : listView.getChildAt(0).getTop();
                refreshLayout.setEnabled(firstVisibleItem == 0 && topOffset >= 0);
                lastVisible = firstVisibleItem + visibleItemCount;
                totalCount  = totalItemCount;
                // Any active filter turns pull-to-refresh off, because a refresh reloads
                // allRequests and shows it unfiltered.
                if (hasStatusFilter || hasTypeFilter) {
                    refreshLayout.setEnabled(false);
                } else {
                    refreshLayout.setEnabled(true);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.scrollState = scrollState;
                checkLoadMore();
            }
        });
    }


    // -------------------------------------------------------------------------
    // Filter helpers
    // -------------------------------------------------------------------------

    private void applyStatusFilter(int type) {
        listView.setVisibility(View.VISIBLE);
        approvalItems2 = new ArrayList<>();
        List<ApprovalRequest> filtered = new ArrayList<>();
        String debugInfo = String.valueOf(type) + " | " + hasTypeFilter + " | " + allRequests.size();

        if (type != -1) {
            approverList = new ArrayList<>();
            for (int i = 0; i < allRequests.size(); i++) {
                ApprovalRequest item = allRequests.get(i);
                if (String.valueOf(type).equalsIgnoreCase(item.typeCode)) {
                    filtered.add(item);
                    approverList.add(item);
                }
            }
        }

        if (hasTypeFilter) {
            for (int i = 0; i < typeFilteredRequests.size(); i++) {
                ApprovalRequest item = typeFilteredRequests.get(i);
                if (item.typeCode.equalsIgnoreCase(String.valueOf(type))) {
                    filtered.add(item);
                    approvalItems2.add(item);
                }
            }
        } else if (type == -1) {
            // This shares the approverList object rather than copying it. The next non -1 call
            // replaces approverList with a new list, so the alias keeps the old contents.
            approvalItems2 = approverList;
        } else {
            for (int i = 0; i < allRequests.size(); i++) {
                ApprovalRequest item = allRequests.get(i);
                if (item.typeCode.equalsIgnoreCase(String.valueOf(type))) {
                    filtered.add(item);
                    approvalItems2.add(item);
                }
            }
        }

        // An empty result shows the empty-list message instead of the list.
        if (approvalItems2.size() == 0) {
            customerRemarkLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            customerRemarkLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        // Filtering always leaves batch mode and resets its icon, so no rows stay selected across
        // a filter change.
        updateActionIcon(batchIconRes);
        setBatchModeVisible(false);

        // A new adapter is set on every filter so the list is bound to the new approvalItems2
        // object.
        adapter = new RequestApprovalAdapter(appContext, approvalItems2, isAdminMode,
                getActivity(), listener);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Mirrors applyStatusFilter but matches on statusCode, keeps its single-filter result in
     * typeFilteredRequests and narrows approverList when the status filter is active. A type of -1
     * reshows typeFilteredRequests as last built.
     */
    private void applyTypeFilter(int type) {
        listView.setVisibility(View.VISIBLE);
        approvalItems2 = new ArrayList<>();
        List<ApprovalRequest> filtered = new ArrayList<>();
        String debugInfo = String.valueOf(type) + " | " + hasStatusFilter + " | " + allRequests.size();

        if (type != -1) {
            typeFilteredRequests = new ArrayList<>();
            for (int i = 0; i < allRequests.size(); i++) {
                ApprovalRequest item = allRequests.get(i);
                if (item.statusCode.equalsIgnoreCase(String.valueOf(type))) {
                    filtered.add(item);
                    typeFilteredRequests.add(item);
                }
            }
        }

        if (hasStatusFilter) {
            for (int i = 0; i < approverList.size(); i++) {
                ApprovalRequest item = approverList.get(i);
                if (item.statusCode.equalsIgnoreCase(String.valueOf(type))) {
                    filtered.add(item);
                    approvalItems2.add(item);
                }
            }
        } else if (type == -1) {
            // This shares the typeFilteredRequests object, the same way the status filter shares
            // approverList.
            approvalItems2 = typeFilteredRequests;
        } else {
            for (int i = 0; i < allRequests.size(); i++) {
                ApprovalRequest item = allRequests.get(i);
                if (item.statusCode.equalsIgnoreCase(String.valueOf(type))) {
                    filtered.add(item);
                    approvalItems2.add(item);
                }
            }
        }

        if (approvalItems2.size() == 0) {
            customerRemarkLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            customerRemarkLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        updateActionIcon(batchIconRes);
        setBatchModeVisible(false);

        adapter = new RequestApprovalAdapter(appContext, approvalItems2, isAdminMode,
                getActivity(), listener);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    // -------------------------------------------------------------------------
    // Loading state helper
    // -------------------------------------------------------------------------
    private void setLoading(boolean loading) {
        if (loading) {
            listView.setEnabled(false);
            rejectTextButton.setEnabled(false);
            approveTextButton.setEnabled(false);
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
        } else {
            listView.setEnabled(true);
            rejectTextButton.setEnabled(true);
            approveTextButton.setEnabled(true);
            loadingIndicator.setVisibility(View.GONE);
            loadingIndicator.hide();
        }
    }

}
