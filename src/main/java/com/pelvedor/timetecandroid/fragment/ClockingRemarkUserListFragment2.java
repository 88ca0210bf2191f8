/*
 * Lets the user pick one person from a server-side user list, fetched from
 * AttendanceV2/GetUserList 150 rows at a time, narrowed by a name search or an
 * organisation-structure division pick. The search submit, the search close and the division Done
 * button each run the same reset (empty list, drop footer, offset 0, spinner) before calling
 * loadUserList, and a scroll that settles on the last row raises offset by 150 and calls it again.
 * loadUserList builds the request body from fields that loadPreferences and the Done handler fill
 * in: fullright, searchName, and admin_divisionRights or remark_divisionRights. Its onResponse
 * appends rows to users_list and decides whether paging has ended. Tapping a row hands the person
 * to the clocking remark dialog or to ReportFragment, depending on the static mode flags, and then
 * leaves the screen.
 */
package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.DivisionTreeController;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.FiveFieldEntry;
import com.pelvedor.timetecandroid.object.SelectableItem;
import com.pelvedor.timetecandroid.object.KeyValuePair2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.UserListAdapter;
import listitems.OrgNode;

/**
 * Screen for choosing a recipient in clocking remark mode or a user in access control mode; create
 * it through newInstance so rows to hide arrive in its arguments.
 */
public class ClockingRemarkUserListFragment2 extends Fragment {

    /**
     * Sends the paged user list request; built in initServices.
     */
    private ServerConnector server;
    private ListView userListView;
    private SearchView searchView;

    /**
     * The "MobileTimeTec" preferences, which supply credentials, role flags and division settings
     * and receive the mode flags.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Localised labels; each lookup falls back to the app string resource when the key is absent.
     */
    private static SharedPreferences languagePrefs;

    /**
     * Rebuilt on every row tap only to read the tapped row out of users_list.
     */
    private UserListAdapter clickAdapter;

    private AVLoadingIndicatorView avi;
    private LinearLayout noResultLayout;
    private TextView noResultText;
    private Context context;
    /**
     * The division picker page; the structure button makes it visible and the Done button hides it
     * again.
     */
    public static LinearLayout orgstruc_select;

    /**
     * Reset to "0" whenever the list restarts and then set from LastUserId in each response's
     * first element.
     */
    private String lastUserId;
    /**
     * Read in loadPreferences; in onResponse, scmode 1 together with DivisionID 0 keeps only the
     * signed-in user's own row.
     */
    private int scmode, DivisionID;
    /**
     * When true, loadUserList sends searchName as SearchByName; a division pick whose label
     * differs from the default also sets it.
     */
    private boolean isSearching;
    private String language, searchName = "";
    /**
     * Sent as FullRight; clocking remark mode forces it to true, and picking specific divisions
     * sets it to false.
     */
    private boolean fullright = false;
    /**
     * Users passed in under "listToBeRemoved"; they are removed from users_list after each page
     * arrives.
     */
    private ArrayList<SelectableItem> removedUsers;
    /**
     * Built the first time the picker opens while divisionlist is still empty; later opens only
     * restore its checked IDs.
     */
    private DivisionTreeController orgStructureHelper;
    /**
     * True while the division picker page is showing; the Done handler sets it back to false.
     */
    public static boolean isOrgStructureShowing = false;

    // Footer for lazy loading
    public View loadMoreFooter;
    private ProgressBar footerProgressBar;
    public TextView footerTitle;
    /**
     * Set to false whenever a response finishes handling a row.
     */
    private boolean isLoading;
    /**
     * True for the "ar" and "fa" languages; passed to every UserListAdapter so rows are laid out
     * right to left.
     */
    private static boolean isRightToLeft = false;
    /**
     * Text shown in the footer row while the next page loads.
     */
    private String loadingTitle;
    /**
     * Chosen by the screen that opens this one; they decide which rights are sent and where a
     * tapped user is written.
     */
    public static boolean isAccessControlMode = false,isClockingRemarkMode = false;
    /**
     * Comma-joined values of the stored system role list, for example values "3" and "7" give
     * "3,7"; the fallback rights for system role users.
     */
    private String divisionRights = "";
    /**
     * Divisions reported by DivisionTreeController; findOrgName reads field first as the ID and
     * third as the name.
     */
    private ArrayList<FiveFieldEntry> divisionlist = new ArrayList<>();
    /**
     * True once specific divisions are picked; while it is true, loadPreferences leaves
     * admin_divisionRights alone.
     */
    private boolean isFiltered = false;
    /**
     * Row offset sent with each request: 0 for a fresh list, then 150, 300 and so on as the scroll
     * asks for more.
     */
    private int offset = 0;
    private LinearLayout orgstruc_filter_ll;
    /**
     * IDs picked at the last Done, restored into the tree through setCheckedIds when the picker
     * reopens.
     */
    private ArrayList<String> selectedDivisionID = new ArrayList<>();
    /**
     * Found after the button listener is attached, which is fine because that listener reads it
     * only when clicked.
     */
    private ViewGroup orgstruc_container;

    private List<OrgNode> selectedNodes = new ArrayList<>();
    /**
     * DivisionRights sent for system role users: the role's full list or the picked IDs.
     */
    private String admin_divisionRights = "";
    /**
     * DivisionRights sent for other users in clocking remark mode: the picked IDs, or "" after the
     * whole organisation is chosen.
     */
    private String remark_divisionRights = "";

    // ! OBJECT !
    private ArrayList<SelectableItem> users_list = new ArrayList<>();
    /**
     * Collects every fetched row whose userid matches the signed-in userid.
     */
    private ArrayList<SelectableItem> own_user = new ArrayList<>();

    /**
     * Replaced by a new adapter in onResponse if the list view has no adapter yet.
     */
    private UserListAdapter userListItemAdapter = null;

    /**
     * Stops the scroll listener from asking for another page; set again to false whenever a
     * response carries a user row.
     */
    private boolean reachedListEnd = false;

    /**
     * Closing the search sends the listing back to every name from offset 0; any division rights
     * already chosen are still sent.
     */
    private SearchView.OnCloseListener close_listener = new SearchView.OnCloseListener() {
        @Override
        public boolean onClose() {
            isSearching = false;
            searchName = "";
            users_list.clear();
            lastUserId = "0";
            userListItemAdapter.clear();
            userListItemAdapter.notifyDataSetChanged();
            if(loadMoreFooter!=null)
                userListView.removeFooterView(loadMoreFooter);
            offset = 0;
            showLoading(true);
            loadUserList();

            return false;
        }
    };


    /**
     * Title and body of the retry dialog shown when the list request fails.
     */
    private String timeoutmsg, timeouttitle;
    /**
     * The dialog that offers a retry after a failed request.
     */
    private ClockingRemarkDialog cancel;

    /**
     * No-argument constructor, which Android needs to recreate the fragment; arguments go through
     * newInstance.
     */
    public ClockingRemarkUserListFragment2() {
    }

    /**
     * Only failures of the user list request get a retry dialog; the message text is not shown.
     */
    private void retryOnError(String msg, String tag_json_obj) {
        if (tag_json_obj.equalsIgnoreCase("AttendanceV2/GetUserList")) {
            cancel.showChoiceDialog(timeouttitle, timeoutmsg, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    cancel.dismiss();
                    // Asks again with the unchanged offset, so the same page that failed is
                    // requested.
                    loadUserList();
                }

                @Override
                public void onCancel2() {
                    cancel.dismiss();
                    // Declined: the list takes taps again, and the page that failed is the one the next scroll asks for
                    showLoading(false);
                    userListView.setEnabled(true);
                    // For example, a failed request at offset 300 leaves offset at 150, and the
                    // next scroll raises it back to 300; a failed first page stays at 0.
                    if (offset > 0) offset -= 150;
                }
            });
        }
    }

    // ! SERVICES !
    private void loadPreferences() {

        String username = sharedPreferences.getString("username", "");
        String password = sharedPreferences.getString("password", "");

        // The language defaults to "en" when none is stored.
        language = sharedPreferences.getString("language", "en");
        if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) isRightToLeft = true;
        else isRightToLeft = false;

        // Each label prefers the stored translation and otherwise uses the bundled string
        // resource.
        timeouttitle = languagePrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));
        timeoutmsg = languagePrefs.getString("msgtimeout", getResources().getString(R.string.msgtimeout));
        String success = languagePrefs.getString("success", getResources().getString(R.string.success));
        String all = languagePrefs.getString("all", getResources().getString(R.string.all));
        String userlist= languagePrefs.getString("userlist",getResources().getString(R.string.userlist));
        String select = languagePrefs.getString("select", getResources().getString(R.string.btn_select));
        loadingTitle = languagePrefs.getString("loading", getResources().getString(R.string.loading));

        // System role users carry a JSON list of KeyValuePair2 entries whose values are joined
        // into divisionRights.
        if(sharedPreferences.getBoolean("issystemrole", false)) {
            Gson j = new Gson();
            Type t = new TypeToken<List<KeyValuePair2>>() {
            }.getType();
            List<KeyValuePair2> listsystemrole = new ArrayList<>();
            listsystemrole = j.fromJson(sharedPreferences.getString("listsystemrole", ""), t);
            divisionRights = "";
            for (int i = 0; i < listsystemrole.size(); i++) {
                // A comma goes before every value except the first that lands in the string.
                if (!divisionRights.isEmpty() && i != listsystemrole.size())
                    divisionRights += ",";
                divisionRights += listsystemrole.get(i).value;
            }
            // Saved back under "uAccessControl" for other screens to read.
            sharedPreferences.edit().putString("uAccessControl", divisionRights).apply();
            // A division filter that is in force keeps its picked IDs instead of the role's full
            // list.
            if(!isFiltered) admin_divisionRights = divisionRights;
        }
        // LISTING METHOD
        scmode = Integer.parseInt(sharedPreferences.getString("scmode", "1"));
        DivisionID = Integer.parseInt(sharedPreferences.getString("DivisionID", "1"));
        // Either way, fullright ends up equal to the stored isfulldivisionright flag.
        if (sharedPreferences.getBoolean("isfulldivisionright", false)) {
            fullright = true;
        } else {
            fullright = sharedPreferences.getBoolean("isfulldivisionright", false);
        }

        // Clocking remark mode always lists with full rights.
        if (isClockingRemarkMode) {
            fullright = true;
        }
    }

    private void setupViews(View view) {

        avi = (AVLoadingIndicatorView) // loading indicator
                view.findViewById(R.id.avi);

        userListView = (ListView) // list view of user
                view.findViewById(R.id.lv_userlist);
        // A search or division pick before the first page has listed anyone clears this one.
        userListItemAdapter = new UserListAdapter(context, users_list, isRightToLeft);
        searchView = (SearchView) // search view of the user list
                view.findViewById(R.id.sv_attn);
        searchView.setQueryHint(languagePrefs.getString("search", getResources().getString(R.string.search)));
        // The search box starts expanded and empty but without focus, so it is visible without the
        // keyboard opening.
        searchView.setQuery("", false);
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setFocusable(false);
        searchView.setOnCloseListener(close_listener);
        // Only a submit starts a search; typing alone sends no request.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Blank or all-space queries are ignored and leave the current list as it is.
                if (newText.trim().length() > 0) {
                    // Strips leading and trailing whitespace, so "  ab  " is searched as "ab".
                    String query = newText.replaceAll("^\\s+", "").replaceAll("\\s+$", "");

                    // Hides the keyboard so the results are not covered.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchView.getApplicationWindowToken(), 0);
                    searchView.clearFocus();
                    isSearching = true;
                    searchName = query;

                    // Same reset as the close listener: drop loaded rows and the footer and start
                    // again from offset 0.
                    users_list.clear();
                    lastUserId = "0";
                    userListItemAdapter.clear();
                    userListItemAdapter.notifyDataSetChanged();
                    if(loadMoreFooter!=null)
                        userListView.removeFooterView(loadMoreFooter);
                    offset=0;
                    showLoading(true);
                    loadUserList();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // Default button text; the Done handler compares the button text with it to decide
        // isSearching.
        orgStructureLabel = languagePrefs.getString("orgstructure", getResources().getString(R.string.orgstructure));

        orgstruc_select = (LinearLayout)
                view.findViewById(R.id.v_orgstructure_page);

        orgstruc_filter_ll = (LinearLayout)
                view.findViewById(R.id.v_attn_filter_orgstruc);
        // Tapping the filter row behaves exactly like tapping the structure button.
        orgstruc_filter_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orgStructureButton.performClick();
            }
        });

        orgStructureButton = (Button) // opens the org structure selection
                view.findViewById(R.id.btn_attn_orgstructure);
        orgStructureButton.setText(orgStructureLabel);
        orgStructureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orgstruc_select.setVisibility(View.VISIBLE);

                isOrgStructureShowing = true;

                // The first open builds the tree, which loads divisions and drives the spinner
                // through its callback; later opens re-check the previously picked IDs.
                if (divisionlist.isEmpty()) {

                    // Opening the picker for the first time resets the filter flag before anything
                    // is picked.
                    isFiltered = false;

                    orgStructureHelper =
                            new DivisionTreeController(context, getActivity(), orgstruc_container, new DivisionTreeController.DivisionCallback() {
                                @Override
                                public void onDivisionsLoaded(ArrayList<FiveFieldEntry> fetchedDivisionList) {
                                    divisionlist = fetchedDivisionList;
                                }

                                @Override
                                public void onLoadingChanged(Boolean isLoading) {
                                    if (isLoading) showLoading(true);
                                    else showLoading(false);
                                }
                            });

                } else {
                    orgStructureHelper.setCheckedIds(selectedDivisionID);
                }
            }
        });
        orgstruc_container = (ViewGroup)
                orgstruc_select.findViewById(R.id.container);

        Button orgstruc_done_btn = (Button)
                orgstruc_select.findViewById(R.id.btn_orgstruc_select);

        orgstruc_done_btn.setText(languagePrefs.getString("select", getResources().getString(R.string.btn_select)));
        orgstruc_done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decides whether the node with id -1 means the whole organisation: always in
                // clocking remark mode, otherwise the stored flag, which defaults to true.
                boolean filterallbydivision = true;

                filterallbydivision = sharedPreferences.getBoolean("isfulldivisionright", true);

                if(isClockingRemarkMode){
                    filterallbydivision = true;
                }else if(isAccessControlMode){
                    filterallbydivision = sharedPreferences.getBoolean("isfulldivisionright", true);
                }

                isOrgStructureShowing = false;
                String option_one = orgStructureLabel;
                // Reads the ticked nodes from the tree the picker built.
                selectedNodes = orgStructureHelper.treeView.getSelectedNodes();

                boolean isCommonChosen = false;
                String checked_id = "";
                // Builds the comma-joined ID list and picks a button label from the ticked nodes.
                if (selectedNodes.size() > 0) {
                    isFiltered = true;
                    OrgNode compare = null;

                    /* var utk stores id actual*/
                    selectedDivisionID = new ArrayList<>();

                    for (int i = 0; i < selectedNodes.size(); i++) {
                        OrgNode currentNode = selectedNodes.get(i);

                        // The whole-organisation node ends the loop and throws away any IDs
                        // gathered so far.
                        if (currentNode.getId() == -1 && filterallbydivision){
                            isCommonChosen = true;
                            checked_id = "";
                            remark_divisionRights = "";
                            option_one = orgStructureLabel;
                            break;
                        }

                        // Cari card division yang paling atas
                        if (currentNode.getId() != -1) {
                            if (compare == null) {
                                compare = currentNode;
                                option_one = selectedNodes.size() == 1 ? findOrgName(String.valueOf(currentNode.getId())) : findOrgName(String.valueOf(currentNode.getId())) + ",...";
                            } else {
                                if (currentNode.getLevel() < compare.getLevel()) {
                                    compare = currentNode;
                                    option_one = selectedNodes.size() == 1 ? findOrgName(String.valueOf(currentNode.getId())) : findOrgName(String.valueOf(currentNode.getId())) + ",...";
                                }
                            }
                        }

                        // IDs are joined in selection order, so ticking 4 and then 9 gives "4,9".
                        if (currentNode.getId() != -1) {
                            if (checked_id.length() > 0) {
                                checked_id += ",";
                            }
                            checked_id += String.valueOf(currentNode.getId());
                            selectedDivisionID.add(String.valueOf(currentNode.getId()));
                        }
                    }
                } else {
                    // With nothing ticked, the branch below runs with an empty checked_id and
                    // falls back to the role's own rights.
                    selectedDivisionID.clear();
                }

                // Whole organisation: the filter is dropped, fullright goes back to its preference
                // value, and system role users get their full role list while others get no
                // division rights.
                if (isCommonChosen) {

                    isFiltered = false;
                    if (sharedPreferences.getBoolean("isfulldivisionright", false))
                        fullright = true;
                    else
                        fullright = sharedPreferences.getBoolean("isfulldivisionright", false);
                    if (isClockingRemarkMode) {
                        fullright = true;
                    }

                    if (sharedPreferences.getBoolean("issystemrole", false))
                        admin_divisionRights = divisionRights;
                    else{
                        admin_divisionRights = "";
                        remark_divisionRights = "";
                    }
                } else {

                    // Specific divisions: fullright is false so only those divisions are listed;
                    // with no IDs, fullright and the admin rights fall back as above, and
                    // remark_divisionRights keeps its earlier value.
                    isFiltered = true;
                    fullright = false;
                    if (checked_id.isEmpty()) {
                        if (sharedPreferences.getBoolean("isfulldivisionright", false))
                            fullright = true;
                        else
                            fullright = sharedPreferences.getBoolean("isfulldivisionright", false);
                        if (isClockingRemarkMode) {
                            fullright = true;
                        }
                        admin_divisionRights = divisionRights;
                    } else{
                        admin_divisionRights = checked_id;
                        remark_divisionRights = checked_id;
                    }
                }

                orgStructureButton.setText(option_one);

                // A named division counts as searching, so SearchByName then carries whatever
                // searchName last held.
                if (String.valueOf(orgStructureButton.getText()).equalsIgnoreCase(orgStructureLabel))
                    isSearching = false;
                else
                    isSearching = true;

                // Restarts the listing from offset 0 with the new rights and closes the picker.
                users_list.clear();
                lastUserId = "0";
                userListItemAdapter.clear();
                userListItemAdapter.notifyDataSetChanged();
                if(loadMoreFooter!=null)
                    userListView.removeFooterView(loadMoreFooter);
                offset = 0;
                showLoading(true);
                loadUserList();
                orgstruc_select.setVisibility(View.GONE);
            }
        });

        // integrate lazy loading
        userListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Updated on every scroll callback; checkLoadMore compares them when the scroll state
            // changes.
            private int lastVisibleIndex;
            private int totalCount;
            private int scrollstate;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (userListView != null && userListView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = userListView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = userListView.getChildAt(0).getTop() == 0;
                }
                // The last row is on screen when this sum reaches the total; for example, first
                // 140 plus 11 visible equals 151, which is 150 users plus the footer.
                this.lastVisibleIndex = firstVisibleItem + visibleItemCount;
                this.totalCount = totalItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.scrollstate = scrollState;
                // Checking only on a state change means a page is requested once scrolling settles
                // at the bottom, not on every scroll frame.
                checkLoadMore();
            }

            private void checkLoadMore() {
                if (lastVisibleIndex == totalCount
                        && scrollstate == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && !reachedListEnd) {

                    // Moves to the next page before the request; onCancel or a declined retry
                    // moves it back.
                    offset += 150; // The pagination skip
                    loadUserList();

                }
            }
        });

        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                if (view == loadMoreFooter) return; // the loading row below the users holds no user

                // No header views are added, so position indexes users_list directly.
                clickAdapter = new UserListAdapter(context, users_list, isRightToLeft);
                SelectableItem details = (SelectableItem) clickAdapter.getItem(position);
                // id holds UserUID and type holds userid, following the mapping in onResponse.
                String selectUID = details.id;
                String userID = details.type;

                // Clocking remark mode shows the name in the dialog's recipient field, stores the
                // UID as "receiveruid" and hands the row to the dialog instance.
                if (isClockingRemarkMode) {
                    ClockingRemarkDialog.recipientText.setText(details.code);
                    ClockingRemarkDialog.recipientText.setTextColor(context.getResources().getColor(R.color.text_grey));
                    sharedPreferences.edit().putString("receiveruid", selectUID).apply();
                    ClockingRemarkDialog.getInstance().setEditingCcRecipient(details);
                }
                else if (isAccessControlMode) {
                    ReportFragment.selectedUserText.setText(details.code);
                    ReportFragment.selectedUserText.setTextColor(context.getResources().getColor(R.color.text_grey));
                    ReportFragment.selectedUserId = userID;
                }
                // Returns to the previous screen after a pick, in either mode or neither.
                getActivity().onBackPressed();

            }
        });

        noResultLayout = (LinearLayout) // no result found label
                view.findViewById(R.id.ll_noresultfound);
        noResultText = (TextView)
                view.findViewById(R.id.tv_noresultfound);
        // Shown in place of the list when a response leaves users_list empty.
        noResultText.setText(languagePrefs.getString("noresultsfound", getResources().getString(R.string.noresultsfound)));
    }

    private void loadUserList() {
        // The list stays disabled until onResponse runs, onCancel runs, or a retry after onError
        // is declined.
        userListView.setEnabled(false);

        String divisionrights = "";
        // Division rights are sent only when IsNewStructure is non-zero; system role users send
        // admin rights, other users send remark rights in clocking remark mode, and everyone else
        // sends "".
        if (Integer.parseInt(sharedPreferences.getString("IsNewStructure", "1")) != 0) {
            if (sharedPreferences.getBoolean("issystemrole", false)) {
                divisionrights = admin_divisionRights;
            } else {
                if (isClockingRemarkMode) {
                    divisionrights = remark_divisionRights;
                } else {
                    divisionrights = "";
                }
            }
        } else {
            divisionrights = "";
        }

        JSONObject userObject = null;

        String link = "";
        new ClockingHelper(context);
        try {

            // Request body sent with every page: stored credentials, the rights chosen above, the
            // search text, and paging as Limit "150" with the current offset.
            userObject = new JSONObject();
            userObject.put("Username", sharedPreferences.getString("username", ""));
            userObject.put("MD5Password", sharedPreferences.getString("password", ""));
            userObject.put("Method", String.valueOf(0));
            userObject.put("FullRight", fullright);
            userObject.put("DivisionRights", divisionrights);
            if (isSearching)
                userObject.put("SearchByName", searchName);
            else
                userObject.put("SearchByName", "");
            userObject.put("SelectedUserUID", "");
            userObject.put("SortUserListing", "1");
            userObject.put("Limit", "150");
            userObject.put("Offset", offset);
            link = userObject.toString();

            // ! GETTING DATA !
            server.sendRequest( link, "AttendanceV2/GetUserList",
                    new ServerConnector.ResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            try {

                                // loaded belongs to this listener, and every request makes a new
                                // one, so each request's response is handled at most once.
                                if (!loaded) {

                                    // The response is an array whose first element carries
                                    // LastUserId and whose second element is the array of user
                                    // rows.
                                    JSONArray rootJson = new JSONArray(response);
                                    lastUserId = rootJson.getJSONObject(0).getString("LastUserId");
                                    JSONArray results = rootJson.getJSONArray(1);

                                    for (int i = 0; i < results.length(); i++) {
                                        JSONObject singleObject = results.getJSONObject(i);

                                        SelectableItem user = new SelectableItem();



                                        // A row with an empty or "null" userid marks the end of
                                        // the list, so paging stops.
                                        if (singleObject.getString("userid").equalsIgnoreCase("") || singleObject.getString("userid").equalsIgnoreCase("null")) {
                                            reachedListEnd = true;
                                            if(loadMoreFooter!=null)
                                                userListView.removeFooterView(loadMoreFooter);
                                            showLoading(false);
                                            isLoading = false;
                                            // no more users to load
                                        } else {

                                            // Field mapping that the tap handler relies on: id is
                                            // UserUID, code is the display name, type is userid,
                                            // name is DivisionID and remark is employeeID.
                                            user.remark = singleObject.getString("employeeID");
                                            user.id = singleObject.getString("UserUID");
                                            user.code = singleObject.getString("name");

                                            user.name = singleObject.getString("DivisionID");
                                            user.type = singleObject.getString("userid");

                                            // "123" is the fallback when no userid is stored.
                                            if (user.type.equals(sharedPreferences.getString("userid", "123"))) {
                                                own_user.add(user);
                                            }

                                            // With scmode 1 and DivisionID 0 only the signed-in
                                            // user's own row is listed; every other combination
                                            // lists all rows.
                                            if(scmode == 1) {
                                                if (DivisionID == 0) {
                                                    if (user.type.equals(sharedPreferences.getString("userid", "123"))) {
                                                        users_list.add(user);
                                                    }
                                                } else {
                                                    users_list.add(user);
                                                }
                                            }else{
                                                users_list.add(user);
                                            }

                                            reachedListEnd = false;
                                            showLoading(false);
                                            isLoading = false;

                                            // ! LV CONTENT ADAPTER !
                                            if (loadMoreFooter != null)
                                                userListView.removeFooterView(loadMoreFooter);

                                            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                            loadMoreFooter = inflater.inflate(R.layout.staff_loadmore_footer, null, false);
                                            footerProgressBar = (ProgressBar) loadMoreFooter.findViewById(R.id.pbfooter_staff);
                                            footerProgressBar.setVisibility(View.VISIBLE);
                                            footerTitle = (TextView) loadMoreFooter.findViewById(R.id.tv_staff_pbtitlefooter);
                                            footerTitle.setText(loadingTitle);
                                            userListView.addFooterView(loadMoreFooter);


                                            // The first page attaches the adapter; later pages
                                            // swap the adapter's items for the grown users_list.
                                            if (userListView.getAdapter() == null) {
                                                userListItemAdapter = new UserListAdapter(context, users_list, isRightToLeft);
                                                userListView.setAdapter(userListItemAdapter);

                                                userListItemAdapter.notifyDataSetChanged();
                                            } else {
                                                userListItemAdapter.replaceItems(users_list);
                                                userListItemAdapter.notifyDataSetChanged();
                                            }
                                            userListView.invalidateViews();

                                        }
                                    }

                                    // Rows the caller asked to hide are dropped again after each
                                    // page, since every page can bring them back.
                                    if (removedUsers != null)
                                        if (removedUsers.size() > 0) {
                                            users_list.removeAll(removedUsers);
                                            userListItemAdapter.replaceItems(users_list);
                                            userListItemAdapter.notifyDataSetChanged();
                                        }

                                    // Page size is 150 in five places: Limit in the request,
                                    // offset += 150 on scroll, offset -= 150 on a declined retry
                                    // and on a cancel, and this check. A page shorter than 150 is the last one, so
                                    // they must change together.
                                    if (results.length() < 150) {
                                        // For example, a page of exactly 150 keeps paging open, so
                                        // a list of 300 users needs a third request that returns
                                        // fewer rows before the end is known.
                                        reachedListEnd = true;
                                        showLoading(false);
                                        if(loadMoreFooter!=null)
                                            userListView.removeFooterView(loadMoreFooter);
                                    }


                                    // ! IF THE LIST IS EMPTY !
                                    if (users_list.size() == 0) {
                                        noResultLayout.setVisibility(View.VISIBLE);
                                        userListView.setVisibility(View.GONE);
                                    } else {
                                        noResultLayout.setVisibility(View.GONE);
                                        userListView.setVisibility(View.VISIBLE);
                                    }

                                    // Only run once
                                    loaded = true;
                                }
                            } catch (JSONException e) {
                                e.getMessage();
                                showLoading(false);
                            }
                            userListView.setEnabled(true);
                        }

                        @Override
                        public void onError(String msg) {
                            // A failure offers a retry dialog instead of ending the load.
                            retryOnError(msg, "AttendanceV2/GetUserList");
                        }

                        @Override
                        public void onCancel() {
                            showLoading(false);
                            // Cancelled (host not found, service unavailable): as a declined retry
                            userListView.setEnabled(true);
                            if (offset > 0) offset -= 150;
                        }

                        // Starts false for each new request's listener.
                        boolean loaded = false;
                    });
        } catch (JSONException e) {
            // If the body cannot be built, no request is sent.
            e.getLocalizedMessage();
        }

    }

    // ! EXTRA SERVICE !
    public static ClockingRemarkUserListFragment2 newInstance(Serializable removedUser) {
        // Stores the rows to hide under "listToBeRemoved", which onCreateView reads back.
        ClockingRemarkUserListFragment2 frag = new ClockingRemarkUserListFragment2();
        Bundle args = new Bundle();
        args.putSerializable("listToBeRemoved", removedUser);
        frag.setArguments(args);
        return frag;
    }


    private String orgStructureLabel;

    private Button orgStructureButton;

    /**
     * Shows or hides the loading spinner; called when a load starts, ends or fails.
     */
    private void showLoading(boolean flag) {

        if (flag) {
            avi.setVisibility(View.VISIBLE);
            avi.show();
        } else {
            avi.setVisibility(View.GONE);
            avi.hide();
        }
    }

    // ! INIT SERVICE !
    private void initServices() {

        // Must run before loadPreferences and setupViews, which read these preferences; the
        // application context outlives the activity, while the connector and dialog take the
        // activity itself.
        context = getActivity().getApplicationContext();
        sharedPreferences = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        languagePrefs = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        server = new ServerConnector(context, getActivity());
        cancel = new ClockingRemarkDialog(getActivity());
    }
    /**
     * Linear search of divisionlist by ID; returns "" when no division matches, for example before
     * the tree has loaded.
     */
    private String findOrgName(String orgID) {
        String found_value = "";
        for (int j = 0; j < divisionlist.size(); j++) {
            FiveFieldEntry uselist = divisionlist.get(j);
            String key2 = uselist.first;
            if (key2.equalsIgnoreCase(orgID)) {
                found_value = uselist.third;
                break;
            }
        }
        return found_value;
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        if (getArguments() != null && getArguments().containsKey("listToBeRemoved")) {
            // Users to hide, as packed by newInstance.
            removedUsers = (ArrayList<SelectableItem>) getArguments().getSerializable("listToBeRemoved");
        }

        // Order matters: services give access to preferences, preferences set fullright and the
        // RTL flag, and the views use both.
        initServices();
        loadPreferences();

        rootView = inflater.inflate(R.layout.fragment_clockingremarkuserlist, container, false);
        setupViews(rootView);

        // Each mode writes its flags for other screens and loads the first page; with neither mode
        // set, nothing loads until a search or a division pick.
        if(isClockingRemarkMode) {
            sharedPreferences.edit().putBoolean("isaccesscontrol", false).apply();
            sharedPreferences.edit().putBoolean("isStaffContactViewChild", false).apply();
            sharedPreferences.edit().putBoolean("isgroupsupvclocking", false).apply();
            sharedPreferences.edit().putBoolean("isclockingremark", true).apply();
            sharedPreferences.edit().putBoolean("isfromstaffcontact", false).apply();
            sharedPreferences.edit().putBoolean("ismonitoring", false).apply();

            offset=0;
            showLoading(true);
            loadUserList();
        }else if(isAccessControlMode){
            sharedPreferences.edit().putBoolean("isaccesscontrol", true).apply();
            sharedPreferences.edit().putBoolean("isStaffContactViewChild", false).apply();
            sharedPreferences.edit().putBoolean("isgroupsupvclocking", false).apply();
            sharedPreferences.edit().putBoolean("isclockingremark", false).apply();
            sharedPreferences.edit().putBoolean("isfromstaffcontact", false).apply();
            sharedPreferences.edit().putBoolean("ismonitoring", false).apply();

            offset=0;
            showLoading(true);
            loadUserList();
        }

        return rootView;
    }


}
