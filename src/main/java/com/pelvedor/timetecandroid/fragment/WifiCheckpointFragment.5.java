package com.pelvedor.timetecandroid.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.DivisionTreeController;
import com.pelvedor.timetecandroid.object.Checkpoint;
import com.pelvedor.timetecandroid.object.FiveFieldEntry;
import com.pelvedor.timetecandroid.object.SelectableItem;
import com.pelvedor.timetecandroid.object.WorkingLocationLoader;
import com.wang.avi.AVLoadingIndicatorView;
import app.adapter.MemoUserListAdapter;
import app.adapter.WifiListAdapter;
import listitems.OrgNode;
import java.util.ArrayList;
import java.util.List;

// This file holds part of the WifiCheckpointFragment class. This part wires up the
// checkpoint screen: it binds the views, sets listeners for search, selection,
// working location and organisation pickers, and drives the user and checkpoint lists.
// Members used here but declared in other parts of the class:
//   private void updateSelectedCountTitle()
//   private void onUnassignedTabShown()
//   private void checkWifiConnection()
//   private String getUserName(String s1)
//   private void loadWifiCheckpoints()
//   private void setupOrgStructure()
//   private void filterCheckpoints(String s1)
//   private void loadUserList()
//   private void requestLocationPermission(String s1)
//   private void filterUsers(int i2, String s1)
//   private void showLoading(boolean z1)
//   private void applySearchSelection()
//   private void fetchWifiAndLocate()
//   private void notifyWifiResult(int a, String b, String c, String d, String o11, String p1, int f, int e)
//   public void updateSelectedTitle()
//   public void toggleSelection(SelectableItem c1_)
//   public void submitSelection()
//   public void updateSubmitButton()
//   public void addMatchingCheckpoint(SelectableItem c1_)
//   public void removeCheckpointSelection(SelectableItem c1_)
public class WifiCheckpointFragment extends Fragment implements WorkingLocationLoader.LocationListCallback {
    /**
     * Static, so the count belongs to the class and is shared by every instance of this fragment.
     * The assigned-list click handler moves it by exactly one per toggle.
     */
    public static int selectedCount2;
    private String searchHint;
    private RelativeLayout adjustmentRow;
    private String language;
    private ListView userListView;
    private ViewGroup headerView;
    private String alertLabel;
    private ListView assignedUserListView;
    private ViewGroup assignedUserListHeader;
    public Button selectButton;
    private boolean dataChanged;
    private String username;
    public Button assignedSelectButton;
    private String allLabel;
    private LinearLayout assignedOrgPage;
    private LinearLayout assignedOrgContainerView;
    private Button resetButton;
    private String checkpointIdValue;
    private Button assignedOrgButton;
    private String checkPointName;
    private String defaultButtonText;
    private DivisionTreeController divisionFilter;
    private DivisionTreeController assignedOrgLoader;
    private String checkpointTitle;
    private ViewGroup contentGroup;
    private WorkingLocationLoader checkpointAdapter;
    private ViewGroup assignedOrgContainer;
    private LinearLayout noResultsLayout;
    private TextView noResultsText;
    public Button addCheckpointButton;
    private LinearLayout listContainer;
    private LinearLayout detailContainer;
    private LinearLayout emptyLayout;
    private LinearLayout assignedEmptyLayout;
    private String actionMode;
    private LinearLayout assignedSelectWrapper;
    private LinearLayout userOrgLayout;
    private WorkingLocationLoader.LocationListCallback callback;
    private LinearLayout userListLayout;
    private LinearLayout assignedOrgLayout;
    private View rootView;
    private LinearLayout assignedUserLayout;
    private ImageView addUserIcon;
    private AVLoadingIndicatorView loadingIndicator;
    private TextView checkpointNameText;
    private ImageView assignedUserIcon;
    private TextView ssidText;
    private ImageView orgIcon;
    private MainActivity mainActivity;
    private TextView macText;
    private SearchView userSearchView;
    private LinearLayout contentLayout;
    private Context context;//fragment context
    private TextView assignedHeaderText;
    private SearchView divisionSearchView;
    private SharedPreferences prefs;
    private TextView assignedTextView;
    private SharedPreferences langPrefs;
    private ClockingRemarkDialog dialogHelper;
    private TextView noWifiText;
    private WifiListAdapter listAdapter;
    private TextView noAssignedResultText;
    private String currentKey;
    private ArrayList<Checkpoint> allCheckpoints;
    private TextView selectAllText;
    private TextView assignedHeaderTextView;
    private String allParent;
    private TextView userListHeaderText;
    private SwipeMenuListView listView;
    private TextView checkpointTitleText;
    private String deviceName;
    private SearchView searchView;
    private TextView accessPointTitleText;
    private String checkpointName2;
    private SwipeRefreshLayout refreshLayout;
    private TextView workingLocationTitleText;
    private LinearLayout checkpointLayout;
    private TextView workingLocationText;
    private LinearLayout emptyContainer;
    private TextView noCheckpointText;
    private Button performButton;
    private LinearLayout contentView;
    private TextView orgHeaderText;
    private int checkedCount;
    private LinearLayout noWifiLayout;
    private ImageView refreshIcon;
    private TextView emptyText;
    private ImageView arrowImage;
    private Button applyButton;
    public CheckBox divisionCheckBox;
    private Button assignedTabButton;
    private String condition;
    public CheckBox assignedSelectAllCheckBox;
    private Button confirmButton;
    private RelativeLayout checkpointNameRow;
    private String cmdQuery;
    private RelativeLayout accessPointRow;
    public View footerView;
    private RelativeLayout rowWorkingLocation;
    private ArrayList<Checkpoint> filteredCheckpoints = new ArrayList<Checkpoint>();
    /**
     * While true, reaching the end of the user list does not fetch another page.
     */
    private boolean stopLoadMore = false;
    private boolean hasLoaded = false;
    private MemoUserListAdapter userAdapter = null;
    private MemoUserListAdapter assignedAdapter = null;
    private boolean isRightToLeft = false;
    private ArrayList<FiveFieldEntry> divisionItems = new ArrayList<>();
    private ArrayList<FiveFieldEntry> assignedOrgNodes = new ArrayList<>();
    private ArrayList<String> selectedDivisionNames = new ArrayList<>();
    private ArrayList<String> checkedDivisionIds = new ArrayList<>();
    private List<OrgNode> userOrgSelection = new ArrayList<>();
    private List<OrgNode> assignedOrgSelection = new ArrayList<>();
    /**
     * MODE_USERS is passed to filterUsers with search text or an empty string. MODE_DIVISION is
     * passed with a comma-separated list of division ids.
     */
    private int MODE_USERS = 5;
    private int MODE_DIVISION = 6;
    private boolean isAccessCustomized = false;
    private boolean assignedOrgSelected = false;
    private boolean hasUserSelection = false;
    private boolean assignedSearchActive = false;
    private boolean assignedSearchChanged = false;
    private boolean hasUnassign = false;
    private String searchText = "";
    /**
     * -1 means nothing is chosen. The unassign action resets it to this value.
     */
    private int selectedId = -1;
    private ArrayList<SelectableItem> assignedUsers = new ArrayList<>();
    private ArrayList<SelectableItem> selectedUsers = new ArrayList<>();
    private boolean isFullSelection;
    private boolean assignedOrgChosen;
    private boolean assignedSearchFilterChanged;
    private ArrayList<FiveFieldEntry> divisionList;
    private String currentGroup;
    private Boolean cachedSelectAll;
    private String allDivisionIds2Value;
    private String accessControlCache;
    private String searchQuery;
    private boolean fullDivisionRight;
    /**
     * Paging offset for loadUserList. Every fresh load resets it to 0, and scrolling to the end
     * adds 150 per extra page.
     */
    private int offset;
    private boolean isDivisionSelectAll;
    private int confirmType;
    /**
     * Boxed Boolean that both user-search handlers unbox. It must be assigned before either search
     * is used, or they throw NullPointerException.
     */
    private Boolean loading;
    private BroadcastReceiver wifiStateReceiver;

    /**
     * Binds the views of the checkpoint screen and sets their listeners.
     */
    private void bindViews(View view) {


        //***************checkpoint layout*********************//
        checkpointLayout = (LinearLayout) rootView.findViewById(R.id.ll_wifi);

        LinearLayout emptyListLayout = (LinearLayout) rootView.findViewById(R.id.ll_emptylist);

        emptyText = (TextView) rootView.findViewById(R.id.tv_nolisting);
        // Labels come from langPrefs, and the bundled string is used when the key is absent. Every
        // label set in this method follows that rule.
        emptyText.setText(langPrefs.getString("msg_emptycheckpoint",getResources().getString(R.string.nocheckpoint_msg)));

        emptyContainer = (LinearLayout) rootView.findViewById(R.id.ll_nocheckpoint);

        noCheckpointText = (TextView) rootView.findViewById(R.id.tv_nocheckpoint);
        noCheckpointText.setText(langPrefs.getString("nocheckpointyet", getResources().getString(R.string.nocheckpointyet)));

        //***************search layout*********************//
        searchView = (SearchView) rootView.findViewById(R.id.sv_wifi);
        // Shows the field expanded but unfocused, so the keyboard does not pop up when the screen
        // opens.
        searchView.setQuery("",false);
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setFocusable(false);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                refreshLayout.setEnabled(true);
                searchView.setEnabled(true);
                // Clearing first also empties the list the old adapter was built on, before the
                // field is replaced.
                if (filteredCheckpoints != null && filteredCheckpoints.size() > 0){
                    filteredCheckpoints.clear();
                }
                // ArrayList.clone is shallow. The filtered list gets its own backing array but
                // holds the same Checkpoint objects as allCheckpoints.
                filteredCheckpoints = (ArrayList<Checkpoint>) allCheckpoints.clone();

                // The adapter is rebuilt only when there is something to show. With an empty
                // master list, the previous adapter and the no-results view are left as they are.
                if (filteredCheckpoints != null && filteredCheckpoints.size() > 0){

                    // Marks the list as unfiltered again. A non-blank submit sets this back to
                    // true.
                    hasLoaded = false;

                    listAdapter = new WifiListAdapter(context, filteredCheckpoints,WifiCheckpointFragment.this);
                    listView.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();

                    noResultsLayout.setVisibility(View.GONE);
                }
                // Returning false lets SearchView also run its own close handling.
                return false;
            }
        });
        searchView.setQueryHint(searchHint);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {

                // The thread only posts back to the UI thread. All view and list changes below
                // happen on the main thread, after the current callback returns.
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                // A blank or whitespace-only query is ignored, and the list keeps
                                // its current filter.
                                if (query.trim().length() > 0)
                                {
                                    hasLoaded = true;

                                    // Strips leading and trailing whitespace only, e.g. "  lobby
                                    // " becomes "lobby".
                                    String newQuery = query.replaceAll("^\\s+","").replaceAll("\\s+$","");
                                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputManager.hideSoftInputFromWindow(searchView.getApplicationWindowToken(), 0);

                                    searchView.clearFocus();
                                    filterCheckpoints(newQuery);

                                }
                            }
                        });
                    }
                });
                thread.start();

                // Returning true marks the submit as handled, so SearchView does not start its own
                // search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String arg0) {
                // Filtering happens only on submit, never per keystroke.
                return false;
            }

        });

        //***************checkpoint listview*********************//
        listView = (SwipeMenuListView) view.findViewById(R.id.lv_checkpointList);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.v_wifi_list);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);

                if (allCheckpoints != null && allCheckpoints.size() > 0){
                    allCheckpoints.clear();
                }
                if (filteredCheckpoints != null && filteredCheckpoints.size() > 0){
                    filteredCheckpoints.clear();
                }

                // A fresh list replaces the cleared one before loadWifiCheckpoints fills it.
                allCheckpoints = new ArrayList<Checkpoint>();

                loadWifiCheckpoints();

                // The spinner is cleared as soon as loadWifiCheckpoints returns.
                refreshLayout.setRefreshing(false);

            }
        });

        loadingIndicator = (AVLoadingIndicatorView) rootView.findViewById(R.id.avi_wifi);

        //***************no results found layout*********************//
        noResultsLayout = (LinearLayout) rootView.findViewById(R.id.ll_noresultfound);

        noResultsText = (TextView) rootView.findViewById(R.id.tv_noresultfound);
        noResultsText.setText(langPrefs.getString("noresultsfound", getResources().getString(R.string.noresultsfound)));

        addCheckpointButton = (Button) rootView.findViewById(R.id.btn_addnewcheckpoint);
        addCheckpointButton.setText(langPrefs.getString("addnow", getResources().getString(R.string.addnow)));
        addCheckpointButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tells the permission result which flow to resume, "add" here or "reset" from the
                // access point row.
                actionMode = "add";//identify action add or reset
                // From API 27 (Android 8.1), reading Wi-Fi connection details needs location
                // permission. The flow therefore continues after the permission request, and older
                // versions go straight on.
                if (Build.VERSION.SDK_INT >= 27) {
                    requestLocationPermission("add");
                    return;
                }
                fetchWifiAndLocate();

            }
        });

        //***************checkpoint details*********************//
        if (isRightToLeft) {
            contentView = (LinearLayout) rootView.findViewById(R.id.v_wifi_details_ar);
        } else {
            contentView = (LinearLayout) rootView.findViewById(R.id.v_wifi_details);
        }

        checkpointNameRow = (RelativeLayout) contentView.findViewById(R.id.rl_checkpointname);
        adjustmentRow = (RelativeLayout) contentView.findViewById(R.id.rl_workinglocation);
        accessPointRow = (RelativeLayout) contentView.findViewById(R.id.rl_accesspoint);
        rowWorkingLocation = (RelativeLayout) contentView.findViewById(R.id.rl_user);

        checkpointTitleText = (TextView) contentView.findViewById(R.id.tv_checkpoint_title);
        checkpointTitleText.setText(langPrefs.getString("checkpoint", getResources().getString(R.string.checkpoint)));
        checkpointNameText = (TextView) contentView.findViewById(R.id.tv_checkpoint_name);

        accessPointTitleText = (TextView) contentView.findViewById(R.id.tv_accesspoint_title);
        accessPointTitleText.setText(langPrefs.getString("accesspoint", getResources().getString(R.string.accesspoint)));

        ssidText = (TextView) contentView.findViewById(R.id.tv_accesspoint_name);
        macText = (TextView) contentView.findViewById(R.id.tv_macaddress);

        assignedHeaderText = (TextView) contentView.findViewById(R.id.tv_user_title);
        assignedHeaderText.setText(langPrefs.getString("userassigned", getResources().getString(R.string.userassigned)));
        assignedTextView = (TextView) contentView.findViewById(R.id.tv_user);


        workingLocationTitleText = (TextView) contentView.findViewById(R.id.tv_workinglocation_title);
        workingLocationTitleText.setText(langPrefs.getString("workinglocation", getResources().getString(R.string.workinglocation)));
        workingLocationText = (TextView) contentView.findViewById(R.id.tv_workinglocation);

        ImageView iv_rename = (ImageView) contentView.findViewById(R.id.iv_rename);
        refreshIcon = (ImageView) contentView.findViewById(R.id.iv_reset);
        arrowImage = (ImageView) contentView.findViewById(R.id.iv_useradd);

        //***************user checkpoint assigned listview*********************//
        listContainer = (LinearLayout) contentView.findViewById(R.id.v_selectUser);
        detailContainer = (LinearLayout) contentView.findViewById(R.id.ll_wifi_content);

        emptyLayout = (LinearLayout) contentView.findViewById(R.id.ll_noresultfound_userlist);

        noWifiText = (TextView) contentView.findViewById(R.id.tv_noresultfound_userlist);
        noWifiText.setText(langPrefs.getString("noresultsfound", getResources().getString(R.string.noresultsfound)));

        adjustmentRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The loader is used only while working locations are not switched off. A missing
                // key counts as not switched off.
                if (!prefs.getBoolean("isAllWorkingLocationOff", false)){
                    checkpointAdapter.loadWorkingLocations(callback, 0);
                } else {

                    // With a current assignment, the only option offered is "unassign". Otherwise
                    // an info dialog is shown.
                    if (hasUnassign) {
                        final List<String> items = new ArrayList<>();
                        items.add(langPrefs.getString("unassign", getResources().getString(R.string.unassign)));
                        dialogHelper.showListDialog(checkPointName, items, true,
                                new ClockingRemarkDialog.ItemSelectCallback() {
                                    @Override
                                    public int onItemSelected(int index) {
                                        // Resets the selection to "none" before reporting it, so
                                        // notifyWifiResult receives -1.
                                        selectedId = -1;
                                        searchText = "";
                                        hasUnassign = false;

                                        // Result code 7 carries the checkpoint name and key with
                                        // the cleared id.
                                        notifyWifiResult(7, "", "", "", checkpointName2, currentKey, selectedId, 0);

                                        return index;
                                    }

                                    @Override
                                    public void onCancel() {
                                    }

                                });

                    } else {
                        dialogHelper.showConfirmDialog(checkPointName, checkpointIdValue,
                                ClockingRemarkDialog.DEFAULT_ICON, new ClockingRemarkDialog.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        dialogHelper.dismiss();
                                    }
                                });
                    }

                }
            }
        });

        checkpointNameRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String checkpointTitle = langPrefs.getString("renamecheckpoint", getResources().getString(R.string.renamecheckpoint));
                String hint = langPrefs.getString("checkpointnewname", getResources().getString(R.string.checkpointnewname));
                // The dialog is prefilled with the name currently shown.
                dialogHelper.showTextInputDialog(checkpointTitle, hint, checkpointNameText.getText().toString(), ClockingRemarkDialog.TYPE_YES_NO,
                        new ClockingRemarkDialog.TextChoiceListener() {
                            @Override
                            public void onTextEntered(String text) {
                                dialogHelper.dismiss();
                                // Result code 2 carries the entered text as is. An empty entry is
                                // not rejected here.
                                notifyWifiResult(2, text, "", "", "", "", -1, 0);
                            }
                        });
            }
        });

        accessPointRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same permission rule as the add button, resumed as "reset".
                actionMode = "reset";//identify action add or reset
                if (Build.VERSION.SDK_INT >= 27){
                    requestLocationPermission("reset");
                    return;
                }
                checkWifiConnection();

            }
        });

        // opens the user selection for this checkpoint
        rowWorkingLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Swaps the details pane for the user-selection pane and turns the toolbar option
                // into a save button.
                listContainer.setVisibility(View.VISIBLE);
                detailContainer.setVisibility(View.GONE);

                mainActivity.onOffSwitch.setVisibility(View.GONE);
                mainActivity.contentTitleView.setText(langPrefs.getString("manageusers", getResources().getString(R.string.manageusers)));
                MainActivity.contentOptionButton.setImageResource(R.drawable.icn_save);
                MainActivity.contentOptionButton.setVisibility(View.VISIBLE);

                // currentGroup must be non-null here. The starting tab is opened through
                // performClick, so its styling and loading run exactly as on a real tap: "user"
                // opens the unassigned users tab, anything else opens the organisation tab.
                if (currentGroup.equalsIgnoreCase("user")){
                    applyButton.performClick();
                } else {
                    confirmButton.performClick();
                }
                setupOrgStructure();

            }
        });

        //***************user listview*********************//
        userListView = (ListView) contentView.findViewById(R.id.lv_userlist);
        userListHeaderText = (TextView) contentView.findViewById(R.id.tv_header_userlist);
        userListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int lastVisibleIndex;
            private int totalCount;
            private int scrollState;

            // loads the next page once the list rests at its end
            private void checkLoadMore() {

                // Loads only when the list rests at its very end. For example, first visible 40
                // plus 10 visible equals a total of 50, with the list idle.
                if (lastVisibleIndex == totalCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                    if (!stopLoadMore) {

                        Thread thread = new Thread(new Runnable() {
                            public void run() {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        // The offset advances before the load, so loadUserList
                                        // asks for the next block of 150. Both steps run on the UI
                                        // thread.
                                        offset += 150;
                                        loadUserList();

                                    }
                                });
                            }
                        });
                        thread.start();
                    }

                }
            }

            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (userListView != null && userListView.getChildCount() > 0) {
                    boolean firstItemVisible = userListView.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = userListView.getChildAt(0).getTop() == 0;
                }
                // Stored for checkLoadMore, which runs only when the scroll state changes.
                lastVisibleIndex = firstVisibleItem + visibleItemCount;
                totalCount = totalItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                this.scrollState = scrollState;
                checkLoadMore();
            }

        });
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> listView, View view, int index, long itemId) {

                String.valueOf(index);
                SelectableItem item;

                // Adapter positions shift by one while a header row sits at position 0. A
                // submitted search removes the header and sets this flag, so the raw index is used
                // then.
                if (isDivisionSelectAll)
                    item = (SelectableItem) userAdapter.getItem(index);
                else
                    item = (SelectableItem) userAdapter.getItem(index - 1);


                String cd = item.id + " | " + item.code;

                // The row's checkbox is updated in place to match the item, without rebuilding the
                // list.
                item.toggleSelected();
                MemoUserListAdapter.UserHolder holder = (MemoUserListAdapter.UserHolder) view.getTag();
                holder.getCheckBox().setChecked(item.selected);

                // Runs only when the tap unchecked the item. removeCheckpointSelection and
                // toggleSelection then run for every tap, in this order.
                if (!item.selected) {
                    addMatchingCheckpoint(item);
                }

                removeCheckpointSelection(item);
                // Any single toggle means the list is no longer "all selected".
                divisionCheckBox.setChecked(false);
                toggleSelection(item);

                updateSubmitButton();
            }
        });

        userSearchView = (SearchView) view.findViewById(R.id.sv_userlist);
        userSearchView.setQueryHint(langPrefs.getString("search", getResources().getString(R.string.search)));
        userSearchView.setQuery("",false);
        userSearchView.setIconified(false);
        userSearchView.clearFocus();
        userSearchView.setFocusable(false);
        userSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                Thread thread2 = new Thread(new Runnable() {
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                // Ignored while a load is running, so paging state is not reset in
                                // the middle of a request.
                                if (!loading) {
                                    userListView.removeHeaderView(headerView);
                                    isDivisionSelectAll = false;
                                    // Paging restarts from an empty list at offset 0, with header
                                    // and footer removed, before the reload.
                                    selectedUsers.clear();

                                    userAdapter = new MemoUserListAdapter(context, selectedUsers, isRightToLeft, WifiCheckpointFragment.this, false);
                                    userListView.setAdapter(userAdapter);
                                    userAdapter.notifyDataSetChanged();
                                    if (footerView != null) {
                                        userListView.removeFooterView(footerView);
                                    }

                                    offset = 0;
                                    showLoading(true);

                                    loadUserList();
                                }
                            }
                        });
                    }
                });
                thread2.start();

                return false;
            }
        });
        userSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {

                Thread thread2 = new Thread(new Runnable() {
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                if (!loading) {
                                    userListView.removeHeaderView(headerView);
                                    // A blank query leaves the current list untouched, although
                                    // the header has already been removed.
                                    if (query.trim().length() > 0) {

                                        String newQuery = query.replaceAll("^\\s+", "").replaceAll("\\s+$", "");
                                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        inputManager.hideSoftInputFromWindow(userSearchView.getApplicationWindowToken(), 0);
                                        userSearchView.clearFocus();
                                        // The header was removed above, so item clicks must use
                                        // the raw position.
                                        isDivisionSelectAll = true;

                                        // Kept so later pages are fetched with the same search
                                        // text.
                                        searchQuery = newQuery;

                                        selectedUsers.clear();

                                        userAdapter = new MemoUserListAdapter(context, selectedUsers, isRightToLeft, WifiCheckpointFragment.this, false);
                                        userListView.setAdapter(userAdapter);
                                        userAdapter.notifyDataSetChanged();
                                        if (footerView != null) {
                                            userListView.removeFooterView(footerView);
                                        }

                                        offset = 0;
                                        showLoading(true);

                                        loadUserList();
                                    }
                                }

                            }
                        });
                    }
                });
                thread2.start();

                return true;
            }

            @Override
            public boolean onQueryTextChange(String arg0) {
                return false;
            }

        });
        //**************divisionSelect layout*****************//
        selectButton = (Button) contentView.findViewById(R.id.btn_select);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The toolbar option stays dimmed and disabled until the organisation tab
                // re-enables it.
                MainActivity.contentOptionButton.setEnabled(false);
                MainActivity.contentOptionButton.setAlpha(0.5f);

                // While the organisation pane is visible, the tap is routed to performButton
                // instead of submitting.
                if (contentLayout.getVisibility() == View.VISIBLE){

                    performButton.performClick();

                } else {
                    submitSelection();
                }

            }
        });

        //**************no wifi layout*****************//
        noWifiLayout = (LinearLayout) rootView.findViewById(R.id.ll_nowifi);
        TextView noWifiMsg = (TextView) rootView.findViewById(R.id.tv_nowifi);

        //***************assigned user listview*********************//
        assignedEmptyLayout = (LinearLayout) contentView.findViewById(R.id.ll_noresultfound_assigneduserlist);
        noAssignedResultText = (TextView) contentView.findViewById(R.id.tv_noresultfound_assigneduserlist);
        noAssignedResultText.setText(langPrefs.getString("noresultsfound", getResources().getString(R.string.noresultsfound)));

        assignedUserListView = (ListView) contentView.findViewById(R.id.lv_assigneduserlist);
        assignedHeaderTextView = (TextView) contentView.findViewById(R.id.tv_header_assigneduserlist);

        assignedUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> listView, View view, int index, long itemId) {

                // Any single toggle clears select-all.
                assignedSelectAllCheckBox.setChecked(false);
                // The item is looked up through a new adapter over assignedUsers, so the row
                // position must match the order of assignedUsers. The index is shifted by one for
                // the header added below.
                assignedAdapter = new MemoUserListAdapter(context, assignedUsers, isRightToLeft, WifiCheckpointFragment.this, true);
                SelectableItem item = (SelectableItem) assignedAdapter.getItem(index - 1);

                item.toggleSelected();
                MemoUserListAdapter.UserHolder holder = (MemoUserListAdapter.UserHolder) view.getTag();
                holder.getCheckBox().setChecked(item.selected);

                // Keeps the shared count in step with the toggle: +1 when checked, -1 when
                // unchecked.
                if (item.selected) {
                    selectedCount2++;
                } else {
                    selectedCount2--;
                }

                updateSelectedTitle();
                updateSubmitButton();
            }
        });

        // Added as a selectable header, which is why item clicks in this list subtract one from
        // the position.
        assignedUserListHeader = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.assigneduserlist_header, assignedUserListView, false);
        assignedUserListView.addHeaderView(assignedUserListHeader, null, true);

        assignedSelectWrapper = (LinearLayout) contentView.findViewById(R.id.selectall_assigneduser);

        selectAllText = (TextView) contentView.findViewById(R.id.tv_select_all_assigneduser);
        assignedSelectAllCheckBox = (CheckBox) contentView.findViewById(R.id.cb_select_all_assigneduser);

        selectAllText.setText(langPrefs.getString("selectall", getResources().getString(R.string.selectall)));

        assignedSelectWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // toggle() does not fire the checkbox's click listener, so both paths call
                // applySearchSelection themselves.
                assignedSelectAllCheckBox.toggle();
                applySearchSelection();
                updateSubmitButton();
            }
        });
        assignedSelectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applySearchSelection();
                updateSubmitButton();
            }
        });

        divisionSearchView = (SearchView) view.findViewById(R.id.sv_assigneduserlist);
        divisionSearchView.setQueryHint(langPrefs.getString("search", getResources().getString(R.string.search)));
        divisionSearchView.setQuery("", false);
        divisionSearchView.setIconified(false);
        divisionSearchView.clearFocus();
        divisionSearchView.setFocusable(false);

        divisionSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {


                // The search flag stays set while an organisation filter is active.
                if (!assignedSearchFilterChanged) {
                    assignedSearchChanged = false;
                }

                assignedSearchActive = false;

                // Without an organisation filter, closing search shows all users again. With one,
                // the ids saved by the assigned organisation select are reapplied.
                if (!assignedOrgChosen) {
                    filterUsers(MODE_USERS, "");
                } else if (assignedOrgChosen){
                    filterUsers(MODE_DIVISION, prefs.getString("selectedid_b", ""));
                }

                return false;
            }
        });
        divisionSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Any non-empty query marks search as active, even one made only of spaces.
                if (query.length() > 0) {
                    assignedSearchActive = true;
                    assignedSearchChanged = true;
                }

                // Only leading whitespace is removed, and an empty query still runs the filter.
                // For example, "  ann " becomes "ann ".
                String newQuery = query.replaceAll("^\\s+","");
                filterUsers(MODE_USERS, newQuery);

                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }

        });


        assignedSelectButton = (Button) contentView.findViewById(R.id.btn_select_assigneduserlist);
        assignedSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSelection();
            }
        });
        userListLayout = (LinearLayout) contentView.findViewById(R.id.ll_userlist);
        assignedUserLayout = (LinearLayout) contentView.findViewById(R.id.ll_assigneduserlist);

        contentLayout = (LinearLayout) contentView.findViewById(R.id.ll_org_content);

        orgHeaderText = (TextView) contentView.findViewById(R.id.tv_header_org);

        orgHeaderText.setText(langPrefs.getString("msg_wificheckpointdivision", getResources().getString(R.string.msg_wificheckpointdivision)));

        // applyButton is the unassigned-users tab, assignedTabButton the assigned tab and
        // confirmButton the organisation tab. Each tab listener restyles all three.
        applyButton = (Button) contentView.findViewById(R.id.btn_unassigned_userlist);
        addUserIcon = (ImageView) contentView.findViewById(R.id.iv_btnuseradd);

        assignedTabButton = (Button) contentView.findViewById(R.id.btn_assigned_userlist);
        assignedUserIcon = (ImageView) contentView.findViewById(R.id.iv_btnuserassigned);

        confirmButton = (Button) contentView.findViewById(R.id.btn_org);
        orgIcon = (ImageView) contentView.findViewById(R.id.iv_btnorg);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                applyButton.setBackgroundResource(R.drawable.btn_left_notselected);
                addUserIcon.setImageResource(R.drawable.icn_useradd);

                assignedTabButton.setBackgroundResource(R.drawable.btn_right_notselected);
                assignedUserIcon.setImageResource(R.drawable.icn_userassigned);

                confirmButton.setBackgroundResource(R.drawable.btn_left_pressed);
                orgIcon.setImageResource(R.drawable.icn_orgchart_white);
                // Re-enables the option that selectButton dimmed.
                MainActivity.contentOptionButton.setAlpha(1.0f);
                MainActivity.contentOptionButton.setEnabled(true);

                userListLayout.setVisibility(View.GONE);
                assignedUserLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                applyButton.setBackgroundResource(R.drawable.btn_left_pressed);
                addUserIcon.setImageResource(R.drawable.icn_useradd_white);

                assignedTabButton.setBackgroundResource(R.drawable.btn_right_notselected);
                assignedUserIcon.setImageResource(R.drawable.icn_userassigned);

                confirmButton.setBackgroundResource(R.drawable.btn_left_notselected);
                orgIcon.setImageResource(R.drawable.icn_orgchart);

                userListLayout.setVisibility(View.VISIBLE);
                assignedUserLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);

                // The user list is reloaded only when it is empty, so switching back to this tab
                // keeps pages already loaded.
                if (selectedUsers.size() == 0){

                        // reload the user list when it is empty
                        Thread thread = new Thread(new Runnable() {
                            public void run() {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {

                                        showLoading(true);


                                        if (headerView != null) {

                                            userListView.removeHeaderView(headerView);
                                        }

                                        selectedUsers.clear();

                                        userAdapter = new MemoUserListAdapter(context, selectedUsers, isRightToLeft, WifiCheckpointFragment.this, false);
                                        userListView.setAdapter(userAdapter);

                                        offset = 0;
                                        loadUserList();
                                    }
                                });
                            }
                        });
                        thread.start();
                }
                updateSubmitButton();
                onUnassignedTabShown();
                MainActivity.contentOptionButton.setVisibility(View.VISIBLE);


            }
        });

        assignedTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                applyButton.setBackgroundResource(R.drawable.btn_left_notselected);
                addUserIcon.setImageResource(R.drawable.icn_useradd);

                assignedTabButton.setBackgroundResource(R.drawable.btn_right_pressed);
                assignedUserIcon.setImageResource(R.drawable.icn_userassigned_white);

                confirmButton.setBackgroundResource(R.drawable.btn_left_notselected);
                orgIcon.setImageResource(R.drawable.icn_orgchart);
                userListLayout.setVisibility(View.GONE);
                assignedUserLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                MainActivity.contentOptionButton.setVisibility(View.VISIBLE);

                updateSelectedTitle();

                updateSelectedCountTitle();
                updateSubmitButton();


            }
        });

        assignedOrgPage = (LinearLayout) contentView.findViewById(R.id.v_org_page_user);
        userOrgLayout = (LinearLayout) contentView.findViewById(R.id.layout_orgstruc_user);
        // resetButton is assigned below. The listener reads the field at click time, after this
        // method has finished.
        userOrgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetButton.performClick();
            }
        });
        resetButton = (Button) contentView.findViewById(R.id.btn_orgstructure_user);
        // The default text also means "no division chosen". The select handler compares the label
        // against it.
        resetButton.setText(defaultButtonText);
        resetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Ignored while a load is showing, so the tree is not opened or rebuilt during a
                // request.
                if (loadingIndicator.getVisibility() == View.VISIBLE) {
                    return;
                }

                // apply() updates the in-memory preferences at once, so these flags are readable
                // before the tree is built below.
                prefs.edit().putBoolean("isaccesscontrol", true).apply();
                prefs.edit().putBoolean("isStaffContactViewChild", false).apply();
                prefs.edit().putBoolean("isgroupsupvclocking", false).apply();
                prefs.edit().putBoolean("isclockingremark", false).apply();
                prefs.edit().putBoolean("isfromstaffcontact", false).apply();
                prefs.edit().putBoolean("ismonitoring", false).apply();

                assignedOrgPage.setVisibility(View.VISIBLE);
                MainActivity.contentOptionButton.setVisibility(View.GONE);

                // The tree is built once, and divisionItems is filled by its callback. Later opens
                // only reapply the remembered checked ids. An empty result causes a rebuild on the
                // next open.
                if (divisionItems.isEmpty()) {
                    isAccessCustomized = false;
                    divisionFilter = new DivisionTreeController(context, getActivity(), contentGroup,
                            new DivisionTreeController.DivisionCallback() {
                                @Override
                                public void onDivisionsLoaded(ArrayList<FiveFieldEntry> fetchedNodes) {

                                    divisionItems = fetchedNodes;

                                }

                                @Override
                                public void onLoadingChanged(Boolean isLoading) {
                                    if (isLoading) {
                                        showLoading(true);
                                    } else {
                                        showLoading(false);

                                    }
                                }
                            });


                } else {
                    // In this code divisionItems becomes non-empty only from this controller's
                    // callback, so divisionFilter is set here.
                    divisionFilter.setCheckedIds(selectedDivisionNames);
                }
            }
        });


        // Assigned after the listener above. It is read only when the button is tapped.
        contentGroup = (ViewGroup) assignedOrgPage.findViewById(R.id.container);

        Button selectButton = (Button) assignedOrgPage.findViewById(R.id.btn_orgstruc_select);
        selectButton.setText(langPrefs.getString("select", getResources().getString(R.string.btn_select)));
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The user search is cleared, because the division choice below replaces any
                // search filter.
                userSearchView.setQuery("", false);
                userSearchView.setIconified(false);
                userSearchView.clearFocus();
                userSearchView.setFocusable(false);

                //loop selected divisions
                String id = "";
                String name = defaultButtonText;
                boolean organisationSelected = false;

                List<OrgNode> items = divisionFilter.treeView.getCheckedNodes();
                userOrgSelection = items;

                if (items.size() > 0) {
                    OrgNode item = null;
                    isAccessCustomized = true;
                    selectedDivisionNames = new ArrayList<>();

                    for (int i = 0; i < items.size(); i++) {

                        OrgNode node = items.get(i);

                        // Id -1 is the organisation root. With full division right, which defaults
                        // to true here when the key is missing, it ends the loop and the label
                        // stays at the default.
                        if (node.getId() == -1 && prefs.getBoolean("isfulldivisionright", true)) { //if Organisation selected and got full access

                            name = defaultButtonText;
                            organisationSelected = true;

                            break;
                        } else if (node.getId() != -1) {

                            // The label names the checked node with the lowest level, and ",..."
                            // is added when more than one node is checked. For example, checking
                            // 12 at level 2 and 5 at level 1 gives the label for 5 followed by
                            // ",..." and the ids "12,5".
                            if (item == null) {

                                if (items.size() == 1) {
                                    name = getUserName(String.valueOf(node.getId()));
                                } else {

                                    name = getUserName(String.valueOf(node.getId())) + ",...";
                                }
                                item = node;

                            } else {
                                if (node.getLevel() < item.getLevel()) {
                                    if (items.size() == 1) {
                                        name = getUserName(String.valueOf(node.getId()));
                                    } else {

                                        name = getUserName(String.valueOf(node.getId())) + ",...";
                                    }
                                    item = node;
                                }
                            }

                        }

                        // Every checked non-root node goes into both the comma list and
                        // selectedDivisionNames, whatever its level.
                        if (node.getId() != -1) {

                            if (id.length() > 0) {

                                id += ",";

                            }
                            id += String.valueOf(node.getId());
                            selectedDivisionNames.add(String.valueOf(node.getId()));
                        }

                    }

                } else {
                    //no division checked, clear the list
                    selectedDivisionNames.clear();
                }

                // Both branches leave fullDivisionRight equal to the stored flag, which is false
                // when the key is missing.
                if (!organisationSelected) {
                    fullDivisionRight = false;

                    if (id.isEmpty()) {

                        if (prefs.getBoolean("isfulldivisionright", false)) {
                            fullDivisionRight = true;
                        } else {
                            fullDivisionRight = prefs.getBoolean("isfulldivisionright", false);
                        }

                        // With no division checked, the full id list is used.
                        accessControlCache = allDivisionIds2Value;
                    } else {
                        accessControlCache = id;
                    }


                } else {

                    if (prefs.getBoolean("isfulldivisionright", false)) {
                        fullDivisionRight = true;
                    } else {
                        fullDivisionRight = prefs.getBoolean("isfulldivisionright", false);
                    }

                    accessControlCache = allDivisionIds2Value;
                }


                resetButton.setText(name);

                // Compared case-insensitively, so a division name equal to the default text counts
                // as no selection.
                if (String.valueOf(resetButton.getText()).equalsIgnoreCase(defaultButtonText)) {
                    hasUserSelection = false;
                    isFullSelection = false;

                } else {
                    hasUserSelection = true;
                    isFullSelection = true;
                }

                dataChanged = true;

                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {

                                // Paging restarts at offset 0 with an empty list, so the next load
                                // uses the new division filter.
                                selectedUsers.clear();

                                final String code = selectedUsers.size() + " | Enter";
                                userAdapter = new MemoUserListAdapter(context, selectedUsers, isRightToLeft, WifiCheckpointFragment.this, false);
                                userListView.setAdapter(userAdapter);

                                userAdapter.notifyDataSetChanged();
                                if (footerView != null) {
                                    userListView.removeFooterView(footerView);
                                }

                                offset = 0;
                                showLoading(true);

                                userListView.removeHeaderView((headerView));

                                loadUserList();

                            }
                        });
                    }
                });
                thread.start();


                // The tree page closes at once, while the reload is still pending on the UI
                // thread.
                assignedOrgPage.setVisibility(View.GONE);
                MainActivity.contentOptionButton.setVisibility(View.VISIBLE);

        }

        });

        assignedOrgContainerView = (LinearLayout) view.findViewById(R.id.v_org_page_assigneduser);

        assignedOrgLayout = (LinearLayout) contentView.findViewById(R.id.layout_orgstruc_assigneduser);
        // assignedOrgButton is assigned below and read only at click time.
        assignedOrgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                assignedOrgButton.performClick();
            }
        });
        assignedOrgButton = (Button) view.findViewById(R.id.btn_orgstructure_assigneduser);
        assignedOrgButton.setText(defaultButtonText);
        assignedOrgButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (loadingIndicator.getVisibility() == View.VISIBLE) {
                    return;
                }


                prefs.edit().putBoolean("isaccesscontrol", true).apply();
                prefs.edit().putBoolean("isStaffContactViewChild", false).apply();
                prefs.edit().putBoolean("isgroupsupvclocking", false).apply();
                prefs.edit().putBoolean("isclockingremark", false).apply();
                prefs.edit().putBoolean("isfromstaffcontact", false).apply();
                prefs.edit().putBoolean("ismonitoring", false).apply();

                assignedOrgContainerView.setVisibility(View.VISIBLE);
                MainActivity.contentOptionButton.setVisibility(View.GONE);

                // Same build-once rule as the user tree, with its own node list and checked ids.
                if (assignedOrgNodes.isEmpty()) {
                    assignedOrgSelected = false;
                    assignedOrgLoader = new DivisionTreeController(context, getActivity(), assignedOrgContainer,
                            new DivisionTreeController.DivisionCallback() {
                                @Override
                                public void onDivisionsLoaded(ArrayList<FiveFieldEntry> fetchedNodes) {
                                    assignedOrgNodes = fetchedNodes;

                                }

                                @Override
                                public void onLoadingChanged(Boolean isLoading) {
                                    if (isLoading) {
                                        showLoading(true);
                                    } else {
                                        showLoading(false);
                                    }
                                }
                            });

                } else {
                    assignedOrgLoader.setCheckedIds(checkedDivisionIds);
                }
            }
        });
        // Assigned after the listener that uses it, and read only when the button is tapped.
        assignedOrgContainer = (ViewGroup) assignedOrgContainerView.findViewById(R.id.container);

        final Button assignSelectButton = (Button) assignedOrgContainerView.findViewById(R.id.btn_orgstruc_select);
        assignSelectButton.setText(langPrefs.getString("select", getResources().getString(R.string.btn_select)));
        assignSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                divisionSearchView.setQuery("", false);
                divisionSearchView.setIconified(false);
                divisionSearchView.clearFocus();
                divisionSearchView.setFocusable(false);


                //loop selected divisions
                String id = "";
                String name = defaultButtonText;

                List<OrgNode> items = assignedOrgLoader.treeView.getCheckedNodes();
                assignedOrgSelection = items;

                if (items.size() > 0) {
                    OrgNode item = null;
                    assignedOrgSelected = true;
                    checkedDivisionIds = new ArrayList<>();

                    for (int i = 0; i < items.size(); i++) {

                        OrgNode node = items.get(i);

                        // Clears any ids collected before the root, so choosing the root means no
                        // division filter.
                        if (node.getId() == -1 && prefs.getBoolean("isfulldivisionright", true)) { //if Organisation selected and got full access

                            name = defaultButtonText;
                            id = "";

                            break;
                        } else if (node.getId() != -1) {

                            if (item == null) {

                                if (items.size() == 1) {
                                    name = getUserName(String.valueOf(node.getId()));
                                } else {

                                    name = getUserName(String.valueOf(node.getId())) + ",...";
                                }
                                item = node;

                            } else {
                                if (node.getLevel() < item.getLevel()) {
                                    if (items.size() == 1) {
                                        name = getUserName(String.valueOf(node.getId()));
                                    } else {

                                        name = getUserName(String.valueOf(node.getId())) + ",...";
                                    }
                                    item = node;
                                }
                            }

                        }

                        if (node.getId() != -1) {

                            if (id.length() > 0) {

                                id += ",";

                            }
                            id += String.valueOf(node.getId());
                            checkedDivisionIds.add(String.valueOf(node.getId()));
                        }

                    }

                } else {
                    //no division checked, clear the list
                    checkedDivisionIds.clear();
                }


                assignedOrgButton.setText(name);
                // Saved so that closing the assigned search can reapply the same division filter.
                // It is empty when nothing or only the root is checked.
                prefs.edit().putString("selectedid_b", id).apply();


                // The search flags follow the label: default text means no organisation filter.
                if (String.valueOf(assignedOrgButton.getText()).equalsIgnoreCase(defaultButtonText)) {
                    assignedSearchChanged = false;
                    assignedSearchFilterChanged = false;


                } else {
                    assignedSearchChanged = true;
                    assignedSearchFilterChanged = true;

                }

                // Set even when nothing is checked. Closing search then filters by division with
                // an empty id list.
                assignedOrgChosen = true;
                filterUsers(MODE_DIVISION, id);

                assignedOrgContainerView.setVisibility(View.GONE);
                MainActivity.contentOptionButton.setVisibility(View.VISIBLE);

            }
        });
    }




}
