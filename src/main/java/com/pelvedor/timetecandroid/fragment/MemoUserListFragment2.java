/*
 * Lets a user pick recipients for one of three caller screens, chosen by callingFrom: whole
 * divisions from a checkable division tree on the org tab, or individual users from a paged,
 * searchable list with a select-all header on the user tab. The caller's selection lives in its
 * public static fields. onCreateView copies those references in, the tab handlers and list
 * callbacks change them, and saveSelection or loadDivisionUsers write the result back before
 * closing the host activity. All three requests go through ServerConnector to the GetUserList
 * endpoint. fetchUserList pages that list 150 rows at a time while loadingFlag blocks overlapping
 * listings. On the user tab a selection is held in four places: division ids in
 * selectedUserUidCsv, individually picked users in selectedUsers and selectedUserUids, and
 * deselected users inside picked divisions in unselectedUsers.
 */
package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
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
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.UserlistActivity;
import app.adapter.MemoUserAdapter2;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.DivisionTreeController;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import listitems.OrgNode;
import com.pelvedor.timetecandroid.object.FiveFieldEntry;
import com.pelvedor.timetecandroid.object.KeyValuePair2;
import com.pelvedor.timetecandroid.object.SettingsEntry;
import com.pelvedor.timetecandroid.object.StaffItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built through newInstance. onCreateView casts the stored argument to SettingsEntry and
 * dereferences it, so creating the fragment any other way leaves memoMessage null when the views
 * are bound.
 */
public class MemoUserListFragment2 extends Fragment {

    /**
     * Bundle key under which newInstance stores the SettingsEntry; ARG_CALLING_FROM holds the
     * caller name that is read into callingFrom.
     */
    private static String ARG_PROP = "customProp";
    private static String ARG_CALLING_FROM = "callingFrom";
    private Context context;
    private SharedPreferences prefs;
    /**
     * Divisions delivered by the org-tab tree's callback. divisionNameById reads names from it,
     * and while it is empty setupSelectButton builds a new tree controller instead of refreshing
     * userTree.
     */
    private ArrayList<FiveFieldEntry> divisionList = new ArrayList<FiveFieldEntry>();
    /**
     * Division ids chosen on the org tab. The same list object is handed to the caller's static
     * field and is used to re-check the tree when its divisions load.
     */
    private ArrayList<String> selectedDivisionIds = new ArrayList<String>();
    /**
     * Nodes checked in userTree at the last org-tab select; a first node with id -1 is re-selected
     * when the tree is set up again.
     */
    private List<OrgNode> orgNodes = new ArrayList<>();
    /**
     * When true, a reused org-tab tree is fully expanded during setupSelectButton.
     */
    private Boolean expandAll = false;
    /**
     * Divisions delivered to the filter tree orgTree. Each entry's first field is matched as a
     * division id and its third field is shown as the name. Its fifth field is parsed as an
     * integer and summed as that division's user count in updateSelection.
     */
    private ArrayList<FiveFieldEntry> orgDivisionList = new ArrayList<FiveFieldEntry>();
    /**
     * Ids checked in the filter tree, used to re-check orgTree when the filter page opens again.
     */
    private ArrayList<String> selectedOrgIds = new ArrayList<String>();
    /**
     * Nodes checked in orgTree at the last filter select.
     */
    private List<OrgNode> orgNodesSecondary = new ArrayList<>();
    private static SharedPreferences langPrefs;
    /**
     * Set together by the filter select: both are true when the filter button no longer shows the
     * plain org-structure label. They route TotalCount into totalCountAll instead of totalCount,
     * and they switch updateSelection and the select-all sync to their filtered branches.
     */
    private boolean orgChanged = false, orgChangedAll = false;
    /**
     * Public and static; true from opening the filter page until its select button is pressed.
     */
    public static boolean isOrgSelecting = false;

    private String username, md5Password;
    private ViewGroup container;
    private Button selectButton;
    /**
     * Static, so the last value set by any instance is seen by all. Every switch on it handles
     * "distanceCalculator", "memo" and "workrate" and does nothing for other values. A null value
     * makes a Java string switch throw, so newInstance must be given a caller name.
     */
    private static String callingFrom;
    /**
     * Settings entry from the arguments. isEnabled shows its name in the message bar, and
     * isVisible hides the tab strip and skips building the org tab.
     */
    private SettingsEntry memoMessage;
    private String allUserText, allDivisionText, allText, memoText, distanceCalculatorText,
            workRateText;
    private String divisionSelectedText, userSelectedText, loadingText, orgStructureText;
    /**
     * selectedDivisionIdCsv holds the org-tab division ids that loadDivisionUsers sends.
     * selectedUserUidCsv holds division ids on the user tab: rows whose divisionId appears in it
     * are selected, and updateSelection adds or strips ids as select-all changes.
     */
    private String selectedDivisionIdCsv = "", selectedUserUidCsv = "";
    private LocalizedDateFormatter dateHelper;
    /**
     * fullRight is sent as FullRight with each page fetch; noMoreData stops the scroll listener
     * from asking for another page.
     */
    private boolean fullRight = false, noMoreData = false;
    /**
     * Row offset of the next page. It is reset to 0 for each new listing and advanced by 150 when
     * the list is scrolled to its end.
     */
    private int offset = 0;
    /**
     * systemRoleDivisionIds is the de-duplicated division list from the stored system roles.
     * fetchUserList sends accessibleDivisionIds for system-role users and divisionRightsInput for
     * others as DivisionRights. The filter select replaces both with its chosen ids.
     */
    private String searchKeyword = "", divisionRightsInput = "", accessibleDivisionIds = "",
            systemRoleDivisionIds = "";
    /**
     * True while the list shows a search result. The select-all header is then absent, so list
     * positions map straight onto adapter items.
     */
    private boolean searching = false;
    /**
     * User ids picked one by one. updateDoneButton enables saving when this list or
     * selectedUserUidCsv is non-empty.
     */
    private List<String> selectedUserUids = new ArrayList<String>();
    /**
     * Scratch list read by isNewRoleId. loadPreferences and updateSelection fill it to
     * de-duplicate comma lists, keeping first occurrences in order.
     */
    private List<String> uniqueRoleIds = new ArrayList<String>();
    /**
     * Set when select-all is ticked without an org filter. While it is set, fetched rows are
     * marked selected when no division ids are held, and rows in division "0" are always marked.
     * It is saved back to the caller as the caller's select-all flag.
     */
    private boolean selectAllFlag = false;
    /**
     * Users deselected inside a selected division. They are reapplied after every fetched row so
     * they win over division and select-all marks, and they are sent as UnselectedUserUID on save.
     */
    private ArrayList<StaffItem> unselectedUsers = new ArrayList<StaffItem>();
    /**
     * Every fetched row is added to both lists as the same StaffItem object, so marking an item
     * through one list marks it in the other.
     */
    private ArrayList<StaffItem> userListAll = new ArrayList<StaffItem>(),
            userListShown = new ArrayList<StaffItem>();
    /**
     * Created in bindMemoViews but first attached to the ListView when the first page arrives;
     * applySelectAll replaces it with a fresh instance.
     */
    private MemoUserAdapter2 userAdapter = null;
    private ServerConnector apiClient;
    private View rootView;
    /**
     * multiSelect stays false and is only passed to the adapter. allDivisionSelected is set when
     * the org tab's all-node is chosen and makes buildDivisionHtml print a single "all" line.
     */
    private boolean multiSelect = false, allDivisionSelected;
    /**
     * totalCount and totalCountAll take TotalCount from the unfiltered and filtered listings.
     * selectedCount is the running number shown in the title and handed back to the caller.
     */
    private int totalCount = 0, totalCountAll = 0, selectedCount = 0;
    private String msgTimeoutText, titleTimeoutText;
    /**
     * orgTree backs the filter page and userTree the org tab; each is created on first use.
     */
    private DivisionTreeController orgTree, userTree;
    /**
     * Label for the org-tab choice, passed to the work-rate caller together with the division ids.
     */
    private String selectedLabel;
    /**
     * Users picked one by one outside any selected division; sent as SelectedUserUID on save.
     */
    private ArrayList<StaffItem> selectedUsers = new ArrayList<StaffItem>();
    /**
     * Shows the timeout dialog used by retryOnError.
     */
    private ClockingRemarkDialog loadingDialog;
    /**
     * True from the start of fetchUserList until its onResponse ends or the request is cancelled.
     */
    private Boolean loadingFlag=false;
    /**
     * Host activity, cast in loadPreferences. It is closed after a parsed save or division
     * response, on the retry dialog's cancel, and on back when no filter page is open.
     */
    private UserlistActivity hostActivity;
    /**
     * Load-more row under the list; it is rebuilt with each page and removed once no more pages
     * exist.
     */
    public View footerView;
    public TextView footerText;
    private ProgressBar footerProgress;
    /**
     * Tick box in the select-all header, found when the header is added with the first unfiltered
     * page.
     */
    public CheckBox selectAllCheckBox;
    private ViewGroup headerView;
    private TextView selectAllText;
    private LinearLayout selectAllLayout;
    /**
     * Public no-argument constructor, which Android uses when it recreates the fragment; arguments
     * come through newInstance.
     */
    public MemoUserListFragment2() {

    }

    /**
     * Rebuilds selectedUserUids without uid. The list's toString gives "[5, 12, 7]" and the
     * brackets are stripped. The regex removes only a whole item bounded by the start, ", " or the
     * end, so removing "12" leaves "5, , 7" and never touches "123". Splitting on ", " and
     * dropping empty pieces then gives [5, 7]. A match in a one-item list clears the list instead.
     * The rebuilt list is a new object, so it no longer shares identity with the caller's static
     * list.
     */
    private void removeSelectedUid(String uid) {
        String temp1 = selectedUserUids.toString().replace("[", "").replace("]", "").trim();
        for (int j = 0; j < selectedUserUids.size(); j++) {
            if (selectedUserUids.get(j).equalsIgnoreCase(uid)) {
                if (selectedUserUids.size() == 1) {
                    selectedUserUids.clear();
                } else {
                    temp1 = temp1.replaceAll("(?<=^|, )" + Pattern.quote(selectedUserUids.get(j)) + "(?=, |$)", "");
                    String[] temp = temp1.split(", ");
                    selectedUserUids = new ArrayList<String>();
                    for (int k = 0; k < temp.length; k++) {
                        if (!temp[k].equalsIgnoreCase("")) {
                            selectedUserUids.add(temp[k]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Case-insensitive membership test against uniqueRoleIds that returns true only when id is
     * absent. Callers add each new id, so the list keeps first occurrences in their original
     * order.
     */
    private boolean isNewRoleId(String id) {
        boolean temp = false;
        // Just check if id is in the list
        for (int i = 0; i < uniqueRoleIds.size(); i++) {
            if (uniqueRoleIds.get(i).equalsIgnoreCase(id)) return temp;
        }
        temp = true;
        return temp;
    }

    /**
     * Called after a row toggles. A user who is now selected leaves the exception list, and the
     * count moves by one either way before the title is refreshed.
     */
    public void updateCountForUser(StaffItem item) {
        if (item.selected) {
            // Remove the unselected list
            if (unselectedUsers.size() > 0) {
                for (int j = 0; j < unselectedUsers.size(); j++) {
                    if (unselectedUsers.get(j).userId.equalsIgnoreCase(item.userId)) {
                        unselectedUsers.remove(j);
                    }
                }
            }

        }

        if (item.selected) selectedCount++;
        else {
            selectedCount--;
        }

        refreshSelectedLabel();
        String counter = selectedCount + " Users";


    }

    /**
     * Sets both the indicator's visibility and its own show or hide state.
     */
    private void showLoading(boolean status) {
        if (status) {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();


        } else {
            loadingIndicator.setVisibility(View.GONE);
            loadingIndicator.hide();
        }
    }

    /**
     * Marks every shown row with the header tick state, then binds a fresh adapter over the same
     * userListShown so all visible rows redraw. The rows share objects with userListAll, so both
     * lists change.
     */
    private void applySelectAll() {
        for (int i = 0; i < userListShown.size(); i++) {
            userListShown.get(i).marked(selectAllCheckBox.isChecked());
        }
        userAdapter = new MemoUserAdapter2(context, userListShown, multiSelect, this);
        userListView.setAdapter(userAdapter);
        userAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the stored session and access settings that every request needs; onCreateView calls it
     * before any view or request work.
     */
    private void loadPreferences() {
        context = getActivity().getApplicationContext();
        prefs = context.getSharedPreferences("MobileTimeTec", 0);
        langPrefs = context.getSharedPreferences("MobileTimetec_Language", 0);
        apiClient = new ServerConnector(context, getActivity());
        hostActivity = (UserlistActivity) getActivity();

        loadingDialog = new ClockingRemarkDialog(getActivity());
        dateHelper = new LocalizedDateFormatter(getActivity());
        // Stored credentials, sent as Username and MD5Password in every request; missing values
        // become empty strings.
        username = prefs.getString("username", "");
        md5Password = prefs.getString("password", "");

        // For system-role users, the stored role list is parsed as JSON into KeyValuePair2 items,
        // and each value may hold several comma-separated ids. The values are joined, split and
        // de-duplicated, so values "3,4" and "4,9" give "3,4,4,9" and then "3,4,9".
        if (prefs.getBoolean("issystemrole", false)) {
            Gson gson = new Gson();
            Type targetType = new TypeToken<List<KeyValuePair2>>() {
            }.getType();
            List<KeyValuePair2> listSystemRole = new ArrayList<KeyValuePair2>();
            listSystemRole = gson.fromJson(prefs.getString("listsystemrole", ""), targetType);

            for (int i = 0; i < listSystemRole.size(); i++) {
                if (!systemRoleDivisionIds.isEmpty() && i != listSystemRole.size()) {
                    systemRoleDivisionIds += ",";
                }
                systemRoleDivisionIds += listSystemRole.get(i).value;
            }

            // Remove duplicate division ids
            String[] temp = systemRoleDivisionIds.split(",");
            for (int i = 0; i < temp.length; i++) {
                if (isNewRoleId(temp[i])) {
                    uniqueRoleIds.add(temp[i]);
                }
            }

            // Join the unique ids back into a string
            String uniqueIds = "";
            for (int i = 0; i < uniqueRoleIds.size(); i++) {
                if (!uniqueIds.isEmpty()) uniqueIds += ",";
                uniqueIds += uniqueRoleIds.get(i);
            }
            systemRoleDivisionIds = uniqueIds;

            // The de-duplicated list is saved under "uAccessControl" and becomes the starting
            // access list for page fetches.
            prefs.edit().putString("uAccessControl", systemRoleDivisionIds).apply();
            accessibleDivisionIds = systemRoleDivisionIds;
        }

        // Both branches leave fullRight equal to the stored "isfulldivisionright" flag, which is
        // false when absent.
        if (prefs.getBoolean("isfulldivisionright", false)) fullRight = true;
        else fullRight = prefs.getBoolean("isfulldivisionright", false);
    }

    /**
     * Each label comes from the language preferences when present, otherwise from the bundled
     * string resource.
     */
    private void loadLabels() {
        allUserText = langPrefs.getString("all_user", getResources().getString(R.string.alluser));
        allDivisionText = langPrefs.getString("alldivision", getResources().getString(R.string.alldivision));
        allText = langPrefs.getString("all", getResources().getString(R.string.all));
        userSelectedText = langPrefs.getString("userselected", getResources().getString(R.string.userselected));
        divisionSelectedText = langPrefs.getString("division_selected", getResources().getString(R.string.divisionselected));
        loadingText = langPrefs.getString("loading", getResources().getString(R.string.loading));
        orgStructureText = langPrefs.getString("orgstructure", getResources().getString(R.string.orgstructure));
        memoText = langPrefs.getString("memo", getResources().getString(R.string.memo));
        distanceCalculatorText = langPrefs.getString("distancecalculator", getResources().getString(R.string.distancecalculator));
        workRateText = langPrefs.getString("workrate", getResources().getString(R.string.workrate));
        titleTimeoutText = langPrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));
        msgTimeoutText = langPrefs.getString("msgtimeout", getResources().getString(R.string.msgtimeout));
    }

    /**
     * custom must be a SettingsEntry, since onCreateView casts it back. callingFromTemp picks
     * which caller's static state is read and written.
     */
    public static MemoUserListFragment2 newInstance(Serializable custom, String callingFromTemp) {
        MemoUserListFragment2 fragment = new MemoUserListFragment2();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PROP, custom);
        args.putString(ARG_CALLING_FROM, callingFromTemp);

        fragment.setArguments(args);
        return fragment;
    }

    private LinearLayout orgContent;
    private Button memoOrgButton;
    private Button memoUserListButton;
    private ImageView orgIcon, userListIcon;
    private SearchView searchView;
    private LinearLayout filterOrgLayout;
    private ListView userListView;
    private ViewGroup orgContainer;
    private Button filterOrgButton;
    private LinearLayout orgPageLayout;
    private LinearLayout allOrgLayout;
    private LinearLayout memoUserListLayout;
    private LinearLayout tabsLayout;
    private LinearLayout msgLayout;
    private TextView msgText;
    private AVLoadingIndicatorView loadingIndicator;
    private LinearLayout noResultLayout;
    private TextView noResultText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments are read first because bindMemoViews reads memoMessage and the switch below
        // reads callingFrom.
        if (getArguments() != null) {
            memoMessage = (SettingsEntry) getArguments().getSerializable(ARG_PROP);
            callingFrom = getArguments().getString(ARG_CALLING_FROM);
        }
        // Preferences and labels must be loaded before the views are bound, because binding uses
        // langPrefs, prefs and context.
        loadPreferences();
        loadLabels();
        rootView = inflater.inflate(R.layout.fragment_memouserlist, container, false);
        bindMemoViews(rootView);
        hookListeners();

        // The caller's static fields are assigned by reference. Clearing or adding to these lists
        // here therefore changes the caller's lists directly, until a method replaces a list with
        // a new object.
        switch (callingFrom) {
            case "distanceCalculator":
                selectedUserUids = DistanceCalculatorFragment.recipientNames;
                selectedUsers = DistanceCalculatorFragment.allReports;
                unselectedUsers = DistanceCalculatorFragment.personalReports;
                selectAllFlag = DistanceCalculatorFragment.isSending;
                selectedUserUidCsv = DistanceCalculatorFragment.pendingReportId;
                selectedDivisionIds = DistanceCalculatorFragment.selectedRecipients;
                selectedCount = DistanceCalculatorFragment.selectedCount;
                // Opens the user tab, which starts the first page fetch and sets the save button.
                memoUserListButton.performClick();
                break;
            case "memo":
                selectedUserUids = MemoFragment.selectedUserIds;
                selectedUsers = MemoFragment.selectedMemos;
                unselectedUsers = MemoFragment.pendingMemos;
                selectAllFlag = MemoFragment.resetFlag;
                selectedUserUidCsv = MemoFragment.lastSelection;
                selectedDivisionIds = MemoFragment.sentUserNames;
                selectedCount = MemoFragment.listIndex;

                // Opens the org tab when neither individual users nor divisions were chosen
                // before.
                // Hidden tabs skip the org tab's select setup, so the user list opens then.
                if (selectedUsers.size() <= 0 && selectedUserUidCsv.isEmpty() && !memoMessage.isVisible()) {
                    memoOrgButton.performClick();
                } else {
                    memoUserListButton.performClick();
                }
                break;
            case "workrate":
                selectedUserUids = WorkRateFragment.userIds;
                selectedUsers = WorkRateFragment.userRecords;
                unselectedUsers = WorkRateFragment.periodRecords;
                selectAllFlag = WorkRateFragment.isFiltered;
                selectedUserUidCsv = WorkRateFragment.currentPeriodLabel;
                selectedDivisionIds = WorkRateFragment.selectedItems;
                selectedCount = WorkRateFragment.selectedIndex;
                // Same tab choice as for the memo caller: the org tab opens only when no users or
                // division ids were carried over and the tabs are shown.
                if (selectedUsers.size() <= 0 && selectedUserUidCsv.isEmpty() && !memoMessage.isVisible()) {
                    memoOrgButton.performClick();
                } else {
                    memoUserListButton.performClick();
                }
                break;
        }

        // Restores the "N selected" title for a carried-over count; otherwise the caller's own
        // title is shown.
        if (selectedCount > 0) {
            UserlistActivity.titleView.setText(selectedCount + " " + langPrefs.getString("selected", getResources().getString(R.string.selected)));
        } else {
            updateTitleLabel();
        }


        return rootView;
    }

    /**
     * Empty; listeners are attached inside bindMemoViews and setupSearchAndOrg.
     */
    private void hookListeners() {

    }

    /**
     * Finds the tab views, applies the settings entry's flags and wires both tab buttons before
     * the org and user tabs are built.
     */
    private void bindMemoViews(View v) {
        loadingIndicator=(AVLoadingIndicatorView)v.findViewById(R.id.avi);
        orgContent = (LinearLayout) v.findViewById(R.id.ll_org_content);
        allOrgLayout = (LinearLayout) v.findViewById(R.id.v_all_orgstructure);
        memoUserListLayout = (LinearLayout) v.findViewById(R.id.ll_memo_userlist);
        orgPageLayout = (LinearLayout) v.findViewById(R.id.v_orgstructure_page);
        tabsLayout = (LinearLayout) v.findViewById(R.id.ll_tabs);
        msgLayout = (LinearLayout) v.findViewById(R.id.ll_msg);
        msgText = (TextView) v.findViewById(R.id.tv_msg);
        if (memoMessage.isEnabled()) {
            msgLayout.setVisibility(View.VISIBLE);
            msgText.setText(memoMessage.getName());
        } else {
            msgLayout.setVisibility(View.GONE);
            msgText.setText("");
        }
        if (memoMessage.isVisible()) {
            tabsLayout.setVisibility(View.GONE);
        } else {
            tabsLayout.setVisibility(View.VISIBLE);
        }
        memoOrgButton = (Button) v.findViewById(R.id.btn_memo_org);
        memoUserListButton = (Button) v.findViewById(R.id.btn_memo_userlist);
        filterOrgButton = (Button) v.findViewById(R.id.btn_filter_orgstructure);
        orgIcon = (ImageView) v.findViewById(R.id.iv_btnmemoorg);
        userListIcon = (ImageView) v.findViewById(R.id.iv_btnuserlist);
        searchView = (SearchView) v.findViewById(R.id.sv_userlist);
        userListView = (ListView) v.findViewById(R.id.lv_memo_userlist);
        // Empty until the first page puts its own on the list; search, its close and the org filter clear it.
        userAdapter = new MemoUserAdapter2(context, userListShown, multiSelect, this);
        // Org tab: the save button is enabled at full opacity because onConfirm then clicks the
        // hidden org select button. That button accepts an empty choice as all divisions.
        memoOrgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                memoOrgButton.setBackgroundResource(R.drawable.btn_left_pressed);
                memoOrgButton.setTextColor(Color.parseColor("#1e78aa"));
                memoUserListButton.setBackgroundResource(R.drawable.btn_right_notselected);
                memoUserListButton.setTextColor(getActivity().getResources().getColor(R.color.text_light));
                memoUserListLayout.setVisibility(View.GONE);
                orgContent.setVisibility(View.VISIBLE);
                UserlistActivity.optionButton.setImageResource(R.drawable.icn_save);
                UserlistActivity.optionButton.setAlpha(1.0f);
                UserlistActivity.optionButton.setEnabled(true);
                orgIcon.setImageResource(R.drawable.icn_orgchart_white);
                userListIcon.setImageResource(R.drawable.icn_usertab);
                updateTitleLabel();
            }
        });
        // User tab: the save button starts disabled, and updateDoneButton re-enables it only when
        // something is selected. The first visit with an empty list writes six access flags to
        // preferences and fetches page 0; later visits keep the loaded rows.
        memoUserListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                memoOrgButton.setBackgroundResource(R.drawable.btn_left_notselected);
                memoOrgButton.setTextColor(getActivity().getResources().getColor(R.color.text_light));
                memoUserListButton.setBackgroundResource(R.drawable.btn_right_pressed);
                memoUserListButton.setTextColor(Color.parseColor("#1e78aa"));
                orgContent.setVisibility(View.GONE);
                UserlistActivity.subOptionButton.setVisibility(View.INVISIBLE);
                UserlistActivity.optionButton.setImageResource(R.drawable.icn_save);
                UserlistActivity.optionButton.setAlpha(0.5f);
                UserlistActivity.optionButton.setEnabled(false);
                memoUserListLayout.setVisibility(View.VISIBLE);
                orgIcon.setImageResource(R.drawable.icn_orgchart);
                userListIcon.setImageResource(R.drawable.icn_usertab_white);
                if (userListShown.size() == 0) {
                    prefs.edit().putBoolean("isaccesscontrol", true).apply();
                    prefs.edit().putBoolean("isStaffContactViewChild", false).apply();
                    prefs.edit().putBoolean("isgroupsupvclocking", false).apply();
                    prefs.edit().putBoolean("isclockingremark", false).apply();
                    prefs.edit().putBoolean("isfromstaffcontact", false).apply();
                    prefs.edit().putBoolean("ismonitoring", false).apply();
                    offset = 0;
                    showLoading(true);
                    fetchUserList();

                }
                updateDoneButton();
                refreshSelectedLabel();
            }
        });
        // With the tabs hidden the org tab is never set up, so selectButton and userTree stay
        // null.
        if (!memoMessage.isVisible())
            setupSelectButton(v);
        setupSearchAndOrg(v);
    }

    /**
     * Sets up the org tab: a hidden select button that onConfirm clicks, its handler, and the
     * division tree inside allOrgLayout.
     */
    private void setupSelectButton(View v) {
        container = (ViewGroup) allOrgLayout.findViewById(R.id.container);
        selectButton = (Button) allOrgLayout.findViewById(R.id.btn_orgstruc_select);
        selectButton.setVisibility(View.GONE);
        selectButton.setText(langPrefs.getString("select", getResources().getString(R.string.btn_select)));
        selectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Turns the checked tree nodes into division ids and a label, resets the caller's
                // individual-user state, then asks the server for the users of those divisions.
                allDivisionSelected = false;
                orgNodes = userTree.treeView.getSelectedNodes();
                if (orgNodes.size() > 0) {
                    selectedDivisionIds = new ArrayList<>();
                    String tempDivisionId = "";
                    int counter = 0;
                    for (int i = 0; i < orgNodes.size(); i++) {
                        OrgNode tempNode = orgNodes.get(i);
                        // In this handler the node with id -1 takes the all-division label. It
                        // counts only when "isfulldivisionright" is set, and here that flag
                        // defaults to true when absent.
                        if (tempNode.getId() == -1 && prefs.getBoolean("isfulldivisionright", true)) {
                            divisionRightsInput = "";
                            selectedLabel = allDivisionText;
                            allDivisionSelected = true;
                            selectedDivisionIdCsv = systemRoleDivisionIds;
                            tempDivisionId = "";
                        }
                        // Each other node adds its id to the comma list and to
                        // selectedDivisionIds. Unless the all-node was taken, the label is the
                        // division's name when one node is checked. Otherwise it is the
                        // selected-divisions text with the running count, such as "(2)" after the
                        // second node.
                        if (tempNode.getId() != -1) {
                            if (tempDivisionId.length() > 0) {
                                tempDivisionId += ",";
                            }
                            tempDivisionId += String.valueOf(tempNode.getId());
                            counter++;
                            selectedDivisionIds.add(String.valueOf(tempNode.getId()));

                            if (!allDivisionSelected) {
                                if (orgNodes.size() == 1) {
                                    selectedLabel = divisionNameById(String.valueOf(tempNode.getId()));
                                } else {
                                    selectedLabel = divisionSelectedText
                                            + " (" + counter + ")";
                                }
                            }
                        }
                        // Assigned on every pass, so after the loop it holds only the ids gathered
                        // since the last all-node reset. For checked nodes [-1, 5, 8] with full
                        // rights it ends as "5,8", while the label stays the all-division text.
                        selectedDivisionIdCsv = tempDivisionId;
                    }

                } else {
                    selectedDivisionIds.clear();
                    selectedLabel = allDivisionText;
                    selectedDivisionIdCsv = "";
                }

                // A division choice replaces any individual-user choice. The memo and work-rate
                // callers have their user lists, csv, select-all flag and count reset field by
                // field; the distance calculator is reset through resetReports.
                switch (callingFrom) {
                    case "distanceCalculator":
                        DistanceCalculatorFragment.selectedRecipients = selectedDivisionIds;
                        DistanceCalculatorFragment.resetReports();
                        break;
                    case "memo":
                        MemoFragment.sentUserNames = selectedDivisionIds;
                        MemoFragment.selectedUserIds.clear();
                        MemoFragment.selectedMemos.clear();
                        MemoFragment.pendingMemos.clear();
                        MemoFragment.lastSelection = "";
                        MemoFragment.resetFlag = false;
                        MemoFragment.listIndex = 0;
                        break;
                    case "workrate":
                        WorkRateFragment.selectedItems = selectedDivisionIds;
                        WorkRateFragment.userIds.clear();
                        WorkRateFragment.userRecords.clear();
                        WorkRateFragment.periodRecords.clear();
                        WorkRateFragment.currentPeriodLabel = "";
                        WorkRateFragment.isFiltered = false;
                        WorkRateFragment.selectedIndex = 0;
                        break;
                }

                // Resolves the divisions to users on the server; the response publishes to the
                // caller and closes the activity.
                loadDivisionUsers(selectedDivisionIdCsv);
            }

        });


        // The same six flags are written by the user tab before its first fetch.
        prefs.edit().putBoolean("isaccesscontrol", true).apply();
        prefs.edit().putBoolean("isStaffContactViewChild", false).apply();
        prefs.edit().putBoolean("isgroupsupvclocking", false).apply();
        prefs.edit().putBoolean("isclockingremark", false).apply();
        prefs.edit().putBoolean("isfromstaffcontact", false).apply();
        prefs.edit().putBoolean("ismonitoring", false).apply();
        // The tree is built once, and its callback stores the divisions and re-checks the ids
        // carried over from the caller. Otherwise the existing tree is re-checked, optionally
        // expanded, and a leading all-node from the last choice is re-selected.
        if (divisionList.isEmpty()) {
            userTree = new DivisionTreeController(context, getActivity(), container, new DivisionTreeController.DivisionCallback() {

                @Override
                public void onDivisionsLoaded(ArrayList<FiveFieldEntry> divisions) {
                    divisionList = divisions;
                    userTree.setCheckedIds(selectedDivisionIds);
                    userTree.treeView.refresh();
                }

                @Override
                public void onLoadingChanged(Boolean isLoading) {
                    if (isLoading) showLoading(true);
                    else showLoading(false);
                }
            });

        } else {
            userTree.setCheckedIds(selectedDivisionIds);
            userTree.treeView.refresh();

            if (expandAll) userTree.treeView.setExpanded(true);

            if (orgNodes.size() > 0 && orgNodes.get(0).getId() == -1) {
                OrgNode.ListItemState tempState = orgNodes.get(0).getItemState();
                if (tempState.isSelectable()) tempState.setSelected(true);
            }


        }

    }

    /**
     * Wires search, the filter page with its own tree and select button, paging on scroll, and row
     * taps.
     */
    private void setupSearchAndOrg(View v) {
        searchView.setQueryHint(langPrefs.getString("search", getResources().getString(R.string.search)));
        searchView.setQuery("", false); // Empty and none submit
        searchView.setIconified(false); // Stay opened
        // The view is opened but unfocused and not focusable, so the keyboard does not appear on
        // entry.
        searchView.clearFocus();
        searchView.setFocusable(false);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                // Ignored while a page is loading. Otherwise it leaves search mode and reloads the
                // unfiltered listing from offset 0. The header is removed here and re-added by
                // fetchUserList, because the list will be empty and not searching.
                if (!loadingFlag) {
                    userListView.removeHeaderView(headerView);
                    searching = false;
                    userListAll.clear();
                    userListShown.clear();

                    userAdapter.clearItems();
                    userAdapter.notifyDataSetChanged();
                    if (footerView != null) userListView.removeFooterView(footerView);
                    offset = 0;
                    showLoading(true);
                    fetchUserList();
                }
                // Returning false lets SearchView run its default close handling.
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Ignored while a page is loading, which keeps two listings from filling the same
                // lists. The header comes off before new results arrive, since search rows are
                // listed without it and row taps then use unshifted positions.
                if (!loadingFlag) {
                    userListView.removeHeaderView(headerView);
                    // A blank query starts no search.
                    if (query.trim().length() > 0) {

                        // Regex to remove the space before and after
                        query = query.replaceAll("^\\s+", "");
                        query = query.replaceAll("\\s+$", "");

                        // Hide the soft keyboard
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchView.getApplicationWindowToken(), 0);
                        searchView.clearFocus();
                        searching = true;
                        searchKeyword = query;
                        userListAll.clear();
                        userListShown.clear();

                        userAdapter.clearItems();
                        userAdapter.notifyDataSetChanged();
                        if (footerView != null) userListView.removeFooterView(footerView);
                        offset = 0;
                        showLoading(true);
                        fetchUserList();
                    }
                }
                // Returning true marks the submit as handled, so SearchView does not act on it
                // further.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does not search; only submit does.
                return false;
            }

        });

        filterOrgLayout = (LinearLayout) v.findViewById(R.id.v_attn_filter_orgstruc);
        // Tapping anywhere on the filter row acts as a tap on its button.
        filterOrgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterOrgButton.performClick();
            }
        });

        // The filter page has its own container and select button. This local button shadows the
        // field and stays disabled until orgTree's divisions have loaded.
        orgContainer = (ViewGroup) orgPageLayout.findViewById(R.id.container);
        Button selectButton = (Button) orgPageLayout.findViewById(R.id.btn_orgstruc_select);
        selectButton.setText(langPrefs.getString("select", getResources().getString(R.string.btn_select)));
        selectButton.setEnabled(false);

        filterOrgButton.setText(orgStructureText);
        // Opens the filter page over the list and hides the save button until the page closes. The
        // tree is built on the first open; later opens re-check the ids chosen last time.
        filterOrgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserlistActivity.optionButton.setVisibility(View.GONE);
                orgPageLayout.setVisibility(View.VISIBLE);
                isOrgSelecting = true;
                //Loading division tree
                if (orgDivisionList.isEmpty()) {
                    orgTree = new DivisionTreeController(context, getActivity(), orgContainer, new DivisionTreeController.DivisionCallback() {

                        @Override
                        public void onDivisionsLoaded(ArrayList<FiveFieldEntry> divisions) {

                            orgDivisionList = divisions;
                            selectButton.setEnabled(true);
                        }

                        @Override
                        public void onLoadingChanged(Boolean isLoading) {
                            if (isLoading) showLoading(true);
                            else showLoading(false);
                        }
                    });

                } else {
                    orgTree.setCheckedIds(selectedOrgIds);
                }
            }
        });

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the filter-page choice: it computes the ids and the button label, sets
                // the access fields that fetchUserList sends, then reloads the list from offset 0.
                boolean selectAll = false;
                String orgName = orgStructureText;
                String orgIds = "";
                isOrgSelecting = false;
                orgNodesSecondary = orgTree.treeView.getSelectedNodes();
                if (orgNodesSecondary.size() > 0) {
                    OrgNode savedNode = null;
                    selectedOrgIds = new ArrayList<String>();
                    for (int i = 0; i < orgNodesSecondary.size(); i++) {
                        OrgNode tempNode = orgNodesSecondary.get(i);
                        // An all-node ends the scan at once, so the filter is dropped even if
                        // specific divisions were checked before it; ids already added to
                        // selectedOrgIds stay there.
                        if (tempNode.getId() == -1) {
                            selectAll = true;
                            divisionRightsInput = "";
                            orgName = orgStructureText;
                            orgIds = "";
                            break;
                        }
                        if (tempNode.getId() != -1) {
                            // The label is the first checked division's name, followed by ",..."
                            // when several nodes are checked. A later node with a smaller getLevel
                            // value replaces it, so the label follows the node with the lowest
                            // level value.
                            if (savedNode == null) {
                                if (orgNodesSecondary.size() == 1) {
                                    orgName =
                                            divisionNameFromList(String.valueOf(tempNode.getId()));
                                } else {
                                    orgName =
                                            divisionNameFromList(String.valueOf(tempNode.getId())) + ",...";
                                }

                                savedNode = tempNode;
                            } else {
                                if (tempNode.getLevel() < savedNode.getLevel()) {
                                    if (orgNodesSecondary.size() == 1) {
                                        orgName =
                                                divisionNameFromList(String.valueOf(tempNode.getId()));
                                    } else {
                                        orgName =
                                                divisionNameFromList(String.valueOf(tempNode.getId())) + ",...";
                                    }
                                    savedNode = tempNode;
                                }
                            }
                        }
                        if (tempNode.getId() != -1) {
                            if (orgIds.length() > 0) {
                                orgIds += ",";
                            }
                            orgIds += String.valueOf(tempNode.getId());
                            selectedOrgIds.add(String.valueOf(tempNode.getId()));
                        }
                    }
                } else {
                    // With nothing checked the filter is cleared.
                    selectedOrgIds.clear();
                    divisionRightsInput = "";
                }

                // Picking all restores the stored full-rights flag, and system-role users get
                // their role divisions back as the access list.
                if (selectAll) {
                    if (prefs.getBoolean("isfulldivisionright", false))
                        fullRight = true;
                    else
                        fullRight = prefs.getBoolean("isfulldivisionright", false);
                    if (prefs.getBoolean("issystemrole", false)) {
                        accessibleDivisionIds = systemRoleDivisionIds;
                    } else {
                        accessibleDivisionIds = "";
                        divisionRightsInput = "";
                    }
                } else {
                    // A specific choice drops full rights and sends only the chosen ids. Checking
                    // divisions 5 and 8 sets both accessibleDivisionIds and divisionRightsInput to
                    // "5,8", so the next page is limited to them whatever the user's role. With
                    // nothing checked, the stored rights and role divisions come back.
                    fullRight = false;
                    if (orgIds.isEmpty()) {
                        if (prefs.getBoolean("isfulldivisionright", false))
                            fullRight = true;
                        else
                            fullRight = prefs.getBoolean("isfulldivisionright", false);
                        accessibleDivisionIds = systemRoleDivisionIds;
                    } else {
                        accessibleDivisionIds = orgIds;
                        divisionRightsInput = orgIds;
                    }
                }

                // Regenerate result
                filterOrgButton.setText(orgName);
                // The filter counts as active only when the label differs from the plain
                // org-structure text. An id with no matching entry yields an empty name, so it
                // also counts as active.
                if (String.valueOf(filterOrgButton.getText()).equalsIgnoreCase(orgStructureText)) {
                    orgChanged = false;
                    orgChangedAll = false;
                } else {
                    orgChanged = true;
                    orgChangedAll = true;
                }
                // Previous rows are dropped before the refetch, so fetchUserList sees an empty
                // list and re-adds the select-all header unless a search is active.
                userListAll.clear();
                userListShown.clear();

                // Clearing adapter

                userAdapter.clearItems();
                userAdapter.notifyDataSetChanged();
                if (footerView != null) userListView.removeFooterView(footerView);

                offset = 0;
                showLoading(true);
                userListView.removeHeaderView(headerView);
                fetchUserList();

                // Closing the page restores the save button that was hidden when it opened.
                UserlistActivity.optionButton.setVisibility(View.VISIBLE);
                orgPageLayout.setVisibility(View.GONE);
            }
        });

        // Loads the next page when the list stops at its end.
        userListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int scrollState;
            private int lastVisibleEnd;
            private int totalItems;

            @Override
            public void onScroll(AbsListView arg0, int scrollStart, int visibleCnt, int totalCnt) {
                if (userListView != null && userListView.getChildCount() > 0) {
                    boolean firstItemVisible = userListView.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = userListView.getChildAt(0).getTop() == 0;
                }
                // Index just past the last visible row, and the list's total with header and
                // footer included; checkLoadMore compares the two.
                lastVisibleEnd = scrollStart + visibleCnt;
                totalItems = totalCnt;
            }

            @Override
            public void onScrollStateChanged(AbsListView v, int scrollState) {
                this.scrollState = scrollState;
                checkLoadMore();
            }

            // Load the next page once the list is scrolled to the end and has stopped
            private void checkLoadMore() {
                // With 150 users plus header and footer, the total is 152. When the last visible
                // row ends the list and scrolling is idle, offset moves from 0 to 150 and the next
                // page is requested.
                if (lastVisibleEnd == totalItems && scrollState == SCROLL_STATE_IDLE) {

                    if (!noMoreData) {
                        offset += 150;
                        fetchUserList();
                    }
                }
            }


        });
        // A row tap toggles one user and keeps the exception list, individual lists, count, header
        // tick and save button in step.
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view == footerView) return; // the loading row below the users holds no user
                // The select-all header takes position 0 unless searching
                StaffItem item = null;
                if (searching) {

                    item = (StaffItem) userAdapter.getItem(position);
                } else {

                    // Without search the header is row 0, so list position 3 is adapter item 2.
                    item = (StaffItem) userAdapter.getItem(position - 1);
                }

                // The row's checkbox is updated through its view holder, so the change shows
                // without reloading the adapter.
                item.toggle();

                ((MemoUserAdapter2.MemoViewHolder) view.getTag()).getCheckBox().setChecked(item.selected);
                String temp = item.userUid + " | " + item.name + " | " + item.selected;

                // A deselected user whose division is among the held division ids is recorded as
                // an exception.
                if (!item.selected) {
                    addUnselectedIfInDivision(item);
                }

                updateCountForUser(item);
                // Any single change means the list is no longer wholly selected, so the header
                // tick is cleared.
                selectAllCheckBox.setChecked(false);

                toggleSelectedUser(item);
                updateDoneButton();
            }
        });


        // Shown in place of the list when a listing returns no rows.
        noResultLayout = (LinearLayout) v.findViewById(R.id.ll_noresultfound);
        noResultText = (TextView) v.findViewById(R.id.tv_noresultfound);
        noResultText.setText(langPrefs.getString("noresultsfound", getResources().getString(R.string.noresultsfound)));
    }

    /**
     * The title shows "N selected" while the count is positive, otherwise the caller's title.
     */
    private void refreshSelectedLabel() {
        if (selectedCount > 0) {
            UserlistActivity.titleView.setText(selectedCount + " " + langPrefs.getString("selected", getResources().getString(R.string.selected)));
        } else {
            updateTitleLabel();
        }
    }

    /**
     * Loads one page of up to 150 users at the current offset. loadingFlag and the disabled list
     * block search, search close and row taps until onResponse finishes or onCancel runs. onError
     * does not reset them.
     */
    private void fetchUserList() {
        loadingFlag=true;
        // The list is disabled too, so row taps cannot change items that the response is about to
        // rebuild.
        userListView.setEnabled(false);
        // System-role users send the current access list and others send the filter ids; both
        // start as empty strings.
        String divisions = "";
        if (prefs.getBoolean("issystemrole", false)) {
            divisions = accessibleDivisionIds;
        } else {
            divisions = divisionRightsInput;
        }

        JSONObject json = null;
        try {
            // Request body: credentials, rights, the search name (only in search mode), sorting,
            // and the 150-row page at the current offset.
            json = new JSONObject();
            json.put("Username", username);
            json.put("MD5Password", md5Password);
            json.put("Method", "0");
            json.put("FullRight", fullRight);
            json.put("DivisionRights", divisions);
            if (searching) {
                json.put("SearchByName", searchKeyword);
            } else {
                json.put("SearchByName", "");
            }
            json.put("SelectedUserUID", "");
            json.put("SortUserListing", "1");

            json.put("Limit", "150");
            json.put("Offset", offset);

            String link = json.toString();
            String TAG = "link = " + link;
            StringBuilder sb = json.toString() == null ? new StringBuilder() : new StringBuilder(json.toString());
            int Max_length = 4000;
            if (sb.length() > Max_length) {
                TAG = "sb.length = " + sb.length();
                for (int i = 0; i <= sb.length() / Max_length; i++) {
                    int start = i * Max_length;
                    int end = (i + 1) * Max_length;
                }
            }


            // The JSON text travels as the request payload to the GetUserList endpoint.
            apiClient.sendRequest(link, "AttendanceV2/GetUserList", new ServerConnector.ResponseListener() {
                // Lets one listener process a response only once. A retry calls fetchUserList
                // again and so gets a new listener.
                boolean handled = false;

                @Override
                public void onResponse(String response) {
                    try {
                        if (!handled) {

                            String source = response;

                            JSONArray sourceArray = null;
                            // The response is a JSON array: element 0 holds TotalCount and element
                            // 1 the page of users. Any other shape raises JSONException, which is
                            // handled below.
                            sourceArray = new JSONArray(source);

                            // Total Count
                            if (orgChanged && orgChangedAll) {
                                totalCountAll = sourceArray.getJSONObject(0).getInt("TotalCount");
                            } else {
                                totalCount = sourceArray.getJSONObject(0).getInt("TotalCount");
                            }

                            // Prepare list content
                            JSONArray userArray = sourceArray.getJSONArray(1);

                            // The header is added only with the first page of an unfiltered
                            // listing, so later pages and search results add none.
                            if (userListShown.size() == 0 && !searching) {
                                // Add the select-all header

                                LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                                headerView = (ViewGroup) layoutInflater
                                        .inflate(R.layout.memouserlist_header, userListView, false);

                                userListView.addHeaderView(headerView, null, true);

                                selectAllLayout = (LinearLayout) rootView.findViewById(R.id.selectall_user);
                                selectAllText = (TextView) rootView.findViewById(R.id.tv_select_all);
                                selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.cb_select_all);
                                selectAllText.setText(langPrefs.getString("selectall", getResources().getString(R.string.selectall)));


                                // Tapping the header row toggles the tick box and then runs the
                                // same steps as a direct tap. updateSelection settles the flags
                                // and count before applySelectAll redraws the rows from the tick
                                // state.
                                selectAllLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        selectAllCheckBox.toggle();
                                        updateSelection();
                                        applySelectAll();
                                        updateDoneButton();
                                    }
                                });

                                // A direct tap has already flipped the box, so no toggle is needed
                                // here.
                                selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        updateSelection();
                                        applySelectAll();
                                        updateDoneButton();
                                    }
                                });

                            }

                            for (int j = 0; j < userArray.length(); j++) {

                                JSONObject data = userArray.getJSONObject(j);

                                StaffItem userItem = new StaffItem();

                                // A row without a user id is skipped and marks the end of data. A
                                // later valid row in the same page sets noMoreData back, and the
                                // page-size check after the loop has the last word.
                                if (data.getString("userid").equalsIgnoreCase("")
                                        || data.getString("userid").equalsIgnoreCase("null")) {
                                    noMoreData = true;
                                    if (footerView != null) userListView.removeFooterView(footerView);
                                    showLoading(false);
                                    continue; // Skip entries without a user id
                                }

                                String temp = data.getString("UserUID") + " | " + data.getString("name");
                                userItem.employeeId = data.getString("employeeID");
                                userItem.userUid = data.getString("UserUID");
                                userItem.userId = data.getString("userid");
                                userItem.name = data.getString("name");
                                userItem.divisionId = data.getString("DivisionID");
                                userItem.timeZone = data.getString("TimeZone");
                                userItem.gender = data.getString("Gender");
                                userItem.photo = data.getString("Photo");

                                userItem.clockInDate = data.getString("ClockInDate");

                                // Dates and times are reformatted for display unless they are
                                // empty or the text "null". The second element from formatTime is
                                // appended after a space when non-empty.
                                if (!userItem.clockInDate.equalsIgnoreCase("null") && !userItem.clockInDate.isEmpty()) {
                                    userItem.clockInDate = dateHelper.getSlashDate(userItem.clockInDate, "yyyy-MM-dd", true);
                                }

                                userItem.clockInTime = data.getString("ClockInTime");
                                if (!userItem.clockInTime.equalsIgnoreCase("null") && !userItem.clockInTime.isEmpty()) {
                                    String[] time = dateHelper.formatTime(data.getString("ClockInTime"), "HH:mm", false);
                                    userItem.clockInTime = time[0];
                                    if (!time[1].isEmpty()) userItem.clockInTime += " " + time[1];
                                }
                                // Select all situation
                                if (selectAllFlag && selectedUserUidCsv.isEmpty()) userItem.selected = true;

                                if (selectAllFlag && userItem.divisionId.equalsIgnoreCase("0"))
                                    userItem.selected = true;

                                // The signed-in user's own row is put first in both lists.
                                if (userItem.userId.equals(prefs.getString("userid", "123"))) {
                                    userListAll.add(0, userItem);
                                    userListShown.add(0, userItem);

                                } else {
                                    userListAll.add(userItem);
                                    userListShown.add(userItem);
                                }

                                String temp2 = selectedUserUidCsv + " | " + userItem.name + " | " + userItem.divisionId + " | " + userItem.selected;


                                // Reapply the individually selected users
                                if (selectedUsers != null && selectedUsers.size() > 0) {
                                    for (int j1 = 0; j1 < selectedUsers.size(); j1++) {
                                        for (int k1 = 0; k1 < userListShown.size(); k1++) {
                                            if (userListShown.get(k1).userId.equals(selectedUsers.get(j1).userId)) {
                                                userListShown.get(k1).selected = true;
                                            }
                                        }
                                        // Finding selected user
                                        for (int p1 = 0; p1 < userListAll.size(); p1++) {
                                            if (userListAll.get(p1).userId.equals(selectedUsers.get(j1).userId)) {
                                                userListAll.get(p1).selected = true;
                                            }
                                        }
                                    }

                                }

                                // Select users whose division is selected
                                String[] div = selectedUserUidCsv.split(",");

                                if (div != null && div.length > 0) {
                                    for (int k2 = 0; k2 < div.length; k2++) {
                                        for (int k = 0; k < userListShown.size(); k++) {
                                            if (userListShown.get(k).divisionId.equals(div[k2]))
                                                userListShown.get(k).selected = true;
                                        }

                                        for (int n = 0; n < userListAll.size(); n++) {
                                            if (userListAll.get(n).divisionId.equals(div[k2]))
                                                userListAll.get(n).selected = true;
                                        }
                                    }
                                }


                                //Unselected users
                                if (unselectedUsers.size() > 0) {
                                    for (int k = 0; k < unselectedUsers.size(); k++) {
                                        for (int l = 0; l < userListShown.size(); l++) {
                                            if (userListShown.get(l).userId.equals(unselectedUsers.get(k).userId)) {
                                                userListShown.get(l).selected = false;
                                            }
                                        }

                                        for (int n = 0; n < userListAll.size(); n++) {
                                            if (userListAll.get(n).userId.equals(unselectedUsers.get(k).userId)) {
                                                userListAll.get(n).selected = false;
                                            }
                                        }
                                    }
                                }
                                noMoreData = false;
                                showLoading(false);

                                // The footer is removed and inflated again for each row, leaving
                                // exactly one load-more row after the last.
                                if (footerView != null) userListView.removeFooterView(footerView);
                                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                footerView = inflater.inflate(R.layout.staff_loadmore_footer, null, false);
                                footerProgress = (ProgressBar) footerView.findViewById(R.id.pbfooter_staff);
                                footerProgress.setVisibility(View.VISIBLE);
                                footerText = (TextView) footerView.findViewById(R.id.tv_staff_pbtitlefooter);
                                footerText.setText(loadingText);
                                userListView.addFooterView(footerView);
                                // The first page attaches the adapter; later pages hand it the
                                // grown list.
                                if (userListView.getAdapter() == null) {
                                    userAdapter = new MemoUserAdapter2(context, userListShown, multiSelect, MemoUserListFragment2.this);
                                    userListView.setAdapter(userAdapter);
                                    userAdapter.notifyDataSetChanged();
                                } else {
                                    userAdapter.setItems(userListShown);
                                    userAdapter.notifyDataSetChanged();
                                }

                                userListView.invalidateViews();

                            }

                            // A page shorter than 150 rows is the last one: paging stops and the
                            // footer is removed. For example, 40 rows at offset 300 end the
                            // listing at 340 users.
                            if (userArray.length() < 150) {
                                noMoreData = true;
                                showLoading(false);
                                if (footerView != null) userListView.removeFooterView(footerView);
                            }

                            // Shows the no-result message instead of an empty list.
                            if (userListShown.size() == 0) {
                                noResultLayout.setVisibility(View.VISIBLE);
                                userListView.setVisibility(View.GONE);
                            } else {
                                noResultLayout.setVisibility(View.GONE);
                                userListView.setVisibility(View.VISIBLE);
                            }
                            handled = true;
                        }

                    } catch (JSONException e) {
                        e.getMessage();
                        // On a malformed response the loader is hidden. The loading state is still
                        // reset below, because that code is outside the try.
                        showLoading(false);
                    }

                    // Re-enables search and row taps after every response, whether or not it
                    // parsed.
                    loadingFlag=false;
                    userListView.setEnabled(true);
                    // Sync the select-all checkbox with the current selection
                    if (selectAllFlag && unselectedUsers.size() == 0 && selectedUserUidCsv.split(",").length == systemRoleDivisionIds.split(",").length) { // Check all count
                        selectAllCheckBox.setChecked(true);
                    } else if (!selectedUserUidCsv.isEmpty()) {
                        ArrayList<String> selectedUid = new ArrayList<String>();
                        ArrayList<String> selectedDivision = new ArrayList<String>();


                        String divisionIds = accessibleDivisionIds;
                        if (!orgChanged && !orgChangedAll)
                            divisionIds += ",0";

                        String[] temp = selectedUserUidCsv.split(",");

                        for (int i = 0; i < temp.length; i++) {
                            selectedUid.add(temp[i]);
                        }

                        String[] temp2 = divisionIds.split(",");

                        for (int i = 0; i < temp2.length; i++) {
                            selectedDivision.add(temp2[i]);
                        }

                        // Lets find out whether we are found all
                        int foundCount = 0;
                        for (int i = 0; i < selectedUid.size(); i++) {
                            for (int j = 0; j < selectedDivision.size(); j++) {
                                if (selectedUid.get(i).equalsIgnoreCase(selectedDivision.get(j))) {
                                    foundCount++;
                                }
                            }
                        }

                        // Find unselected
                        boolean unSelectedFound = false;
                        if (unselectedUsers.size() > 0) {
                            for (int i = 0; i < unselectedUsers.size(); i++) {
                                String temp3 = unselectedUsers.get(i).divisionId + " | " + selectedDivision.toString();
                                if (selectedDivision.contains(unselectedUsers.get(i).divisionId))
                                    unSelectedFound = true;
                            }
                        }

                        String debugDisplay = foundCount + " | " + temp2.length + " | " + (foundCount == temp2.length) + " | " + unSelectedFound;

                        if (orgChanged || orgChangedAll || selectAllFlag) {
                            selectAllCheckBox.setChecked(foundCount == temp2.length && !unSelectedFound);
                        } else {
                            selectAllCheckBox.setChecked(false);
                        }


                    }

                }

                // A cancelled request only lifts the loading state; rows already shown stay.
                @Override
                public void onCancel() {
                    showLoading(false);
                    loadingFlag=false;
                    userListView.setEnabled(true);
                }

                @Override
                public void onError(String error) {
                    // The retry re-runs with the same offset, search and access fields, since the
                    // failure changed none of them.
                    retryOnError(error, "AttendanceV2/GetUserList", MemoUserListFragment2.this::fetchUserList);
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * All three requests report errors under the GetUserList endpoint name. The positive choice
     * hides the loader and sends the failed request again. Cancel closes the host activity.
     */
    private void retryOnError(String error, String apiExtension, Runnable retry) {

        // Only this endpoint name gets a dialog; other names show nothing.
        if (apiExtension.equalsIgnoreCase("AttendanceV2/GetUserList")) {
            loadingDialog.showTimeoutDialog(titleTimeoutText, msgTimeoutText, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    showLoading(false);
                    loadingDialog.dismiss();
                    retry.run();
                }

                @Override
                public void onCancel2() {
                    showLoading(false);
                    loadingDialog.dismiss();
                    hostActivity.closeActivity();
                }
            });

        }
    }

    /**
     * Saves a user-tab selection. The server resolves select-all, individual users, exceptions and
     * division ids into the final user list, and its names and uids go to the caller before the
     * activity closes.
     */
    private void saveSelection(String selectedUidTemp, String unselectedUidTemp, String selectedDivisionTemp) {
        showLoading(true);

        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("Username", username);
            json.put("MD5Password", md5Password);
            json.put("Method", "0");
            // Unlike page fetches, this request uses the stored full-rights flag and the role
            // divisions, not the current filter.
            json.put("FullRight", prefs.getBoolean("isfulldivisionright", false));
            json.put("DivisionRights", systemRoleDivisionIds);
            json.put("IsSelectAll", selectAllFlag);
            json.put("SelectedUserUID", selectedUidTemp);
            json.put("UnselectedUserUID", unselectedUidTemp);
            json.put("SelectedDivisionID", selectedDivisionTemp);
            json.put("SortUserListing", "1");

            String link = json.toString();
            String TAG = "link = " + link;
            StringBuilder sb = json.toString() == null ? new StringBuilder() : new StringBuilder(json.toString());
            int Max_length = 4000;
            if (sb.length() > Max_length) {
                TAG = "sb.length = " + sb.length();
                for (int i = 0; i <= sb.length() / Max_length; i++) {
                    int start = i * Max_length;
                    int end = (i + 1) * Max_length;
                }
            }


            apiClient.sendRequest(link, "AttendanceV2/GetUserList", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        String names = "";
                        String uids = "";

                        String source = response;

                        JSONArray sourceArray = null;
                        sourceArray = new JSONArray(source);

                        // Element 1 of the response lists the resolved users. Names are joined
                        // with "<br>" for the memo receiver view, and UserUID values are joined
                        // with commas.
                        JSONArray userArray = sourceArray.getJSONArray(1);

                        for (int j = 0; j < userArray.length(); j++) {
                            if (!names.isEmpty()) names += "<br>";
                            names += userArray.getJSONObject(j).getString("name");
                            if (!uids.isEmpty()) uids += ",";
                            uids += userArray.getJSONObject(j).getString("UserUID");
                        }

                        // The final state goes back into the caller's static fields so that
                        // reopening this screen restores it. The caller's division ids are cleared
                        // because this choice was made per user.
                        switch (callingFrom) {
                            case "distanceCalculator":
                                DistanceCalculatorFragment.recipientNames = selectedUserUids;
                                DistanceCalculatorFragment.allReports = selectedUsers;
                                DistanceCalculatorFragment.personalReports = unselectedUsers;
                                DistanceCalculatorFragment.pendingReportId = selectedUserUidCsv;
                                DistanceCalculatorFragment.isSending = selectAllFlag;
                                DistanceCalculatorFragment.selectedRecipients.clear();
                                DistanceCalculatorFragment.recipientUid = uids;
                                DistanceCalculatorFragment.updateUserlistButton();
                                break;
                            case "memo":
                                MemoFragment.selectedUserIds = selectedUserUids;
                                MemoFragment.selectedMemos = selectedUsers;
                                MemoFragment.pendingMemos = unselectedUsers;
                                MemoFragment.lastSelection = selectedUserUidCsv;
                                MemoFragment.resetFlag = selectAllFlag;
                                MemoFragment.sentUserNames.clear();
                                MemoFragment.userList = uids;
                                if (MemoFragment.receiverView != null) {
                                    MemoFragment.receiverView.setText(Html.fromHtml("<font color='#7F7F7F'>" + names + "</font>"));
                                    MemoFragment.updateSubmitState();
                                }
                                break;
                            case "workrate": {
                                String workSelectedName;
                                // Work-rate label: the all-users text under select-all, the single
                                // user's name for one result, and otherwise the selected-users
                                // text with the count, such as "(3)".
                                if (selectAllFlag)
                                    workSelectedName = allUserText;
                                else if (userArray.length() == 1)
                                    workSelectedName = userArray.getJSONObject(0).getString("name");
                                else
                                    workSelectedName = userSelectedText + " (" + userArray.length() + ")";
                                WorkRateFragment.userIds = selectedUserUids;
                                WorkRateFragment.userRecords = selectedUsers;
                                WorkRateFragment.periodRecords = unselectedUsers;
                                WorkRateFragment.currentPeriodLabel = selectedUserUidCsv;
                                WorkRateFragment.isFiltered = selectAllFlag;
                                WorkRateFragment.selectedItems.clear();
                                WorkRateFragment.updateDivisionSelection(uids, workSelectedName, false);
                                break;
                            }

                        }

                        // The activity closes only after a parsed response; a malformed one leaves
                        // the screen open with the loader hidden.
                        hostActivity.closeActivity();
                    } catch (JSONException e) {
                        e.getMessage();
                        showLoading(false);
                    }
                }

                @Override
                public void onCancel() {
                    showLoading(false);
                }

                @Override
                public void onError(String error) {
                    // The retry resends the same three lists.
                    retryOnError(error, "AttendanceV2/GetUserList", () -> saveSelection(selectedUidTemp, unselectedUidTemp, selectedDivisionTemp));
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Applies a header tick change. Without a filter, ticking selects everything and unticking
     * clears everything. With a filter, the filtered divisions are added to or stripped from the
     * held ids, and exceptions inside them are dropped. Ticking with a filter also drops
     * individual picks inside those divisions and recomputes selectedCount from per-division user
     * counts.
     */
    private void updateSelection() {
        String temp = selectedUserUidCsv + " | " + "enter" + " | " + unselectedUsers.size();

        if (selectAllCheckBox.isChecked()) {
            if (!orgChanged && !orgChangedAll) {
                selectAllFlag = true;

                // Everything selected
                selectedUserUidCsv = systemRoleDivisionIds + ",0";
                selectedUserUids.clear();
                selectedUsers.clear();
                unselectedUsers.clear();
                selectedCount = totalCount;
            } else if (orgChanged && orgChangedAll) {

                // Adds the filtered division ids to the held ids; duplicates are removed further
                // down.
                if (!selectedUserUidCsv.isEmpty()) selectedUserUidCsv += ",";
                selectedUserUidCsv += accessibleDivisionIds;


                // Reset the unselected users
                for (int i = 0; i < unselectedUsers.size(); i++) {
                    unselectedUsers.get(i).selected = false;
                }

                // Drop unselected users that belong to the filtered divisions
                String[] tempUnSelected = accessibleDivisionIds.split(",");
                List<String> tempUnSelectedUnique = new ArrayList<>();
                ArrayList<StaffItem> tempUserItem = new ArrayList<>();

                for (int i = 0; i < tempUnSelected.length; i++) {
                    tempUnSelectedUnique.add(tempUnSelected[i]);
                }


                for (int i = 0; i < unselectedUsers.size(); i++) {
                    if (!tempUnSelectedUnique.contains(unselectedUsers.get(i).divisionId)) {
                        String tempDevisionid = unselectedUsers.get(i).name + " | " + unselectedUsers.get(i).divisionId;
                        tempUserItem.add(unselectedUsers.get(i));
                    }
                }

                unselectedUsers = tempUserItem;
                // Remove duplicate division ids
                String[] temp2 = selectedUserUidCsv.split(",");

                // Reset first because isNewRoleId reads this list; "3,4,0,4" becomes "3,4,0".
                uniqueRoleIds = new ArrayList<String>();

                for (int i =0; i<temp2.length;i++) {
                    if (isNewRoleId(temp2[i])) {
                        uniqueRoleIds.add(temp2[i]);
                    }
                }

                selectedUserUidCsv= "";

                // Join the unique ids back into a string
                for (int i = 0; i < uniqueRoleIds.size(); i++) {
                    if (!selectedUserUidCsv.isEmpty()) selectedUserUidCsv += ",";
                    selectedUserUidCsv += uniqueRoleIds.get(i);
                }

                // Individually picked users in the filtered divisions are dropped, because their
                // division now covers them.
                ArrayList<StaffItem> tempSelectedUsers = new ArrayList<StaffItem>();
                for (int i = 0; i < selectedUsers.size(); i++) {

                    if (!tempUnSelectedUnique.contains(selectedUsers.get(i).divisionId)) {
                        tempSelectedUsers.add(selectedUsers.get(i));
                    }
                }

                selectedUsers = tempSelectedUsers;


                // Under select-all the count is the users outside any role division plus the users
                // of the held divisions. Take a total of 100, role divisions 3 and 4 with 30 and
                // 20 users, and the user's own division outside them: the remaining count is 100 -
                // 50 = 50. Held "3,4,0" adds 50 more when the division list has no "0" entry,
                // giving 100 before exceptions and individual picks are applied.
                if (selectAllFlag) {
                    String[] tempAccess = systemRoleDivisionIds.split(",");

                    List<String> orgList = new ArrayList<>();

                    for (int j = 0; j < tempAccess.length; j++) {
                        orgList.add(tempAccess[j]);
                    }

                    int divisionUserCount = 0;

                    for (int j = 0; j < orgDivisionList.size(); j++) {
                        if (orgList.contains(orgDivisionList.get(j).first)) {
                            divisionUserCount = divisionUserCount + Integer.parseInt(orgDivisionList.get(j).fifth);
                        }
                    }

                    int remainingCount;
                    // Adds one to the remaining count when the stored DivisionID (default "1") is
                    // among the role divisions.
                    if (orgList.contains(prefs.getString("DivisionID", "1"))) {
                        remainingCount = totalCount + 1 - divisionUserCount;
                    } else {
                        remainingCount = totalCount - divisionUserCount;
                    }

                    String debugx = remainingCount + " | " + totalCount + " | " + divisionUserCount;

                    if (!selectedUserUidCsv.isEmpty()) {

                        boolean rootFound = false;
                        selectedCount = 0;
                        String[] temp3 = selectedUserUidCsv.split(",");
                        List<String> orgList2 = new ArrayList<>();

                        for (int k = 0; k < temp3.length; k++) {
                            orgList2.add(temp3[k]);
                        }

                        for (int j = 0; j < orgDivisionList.size(); j++) {
                            if (orgList2.contains(orgDivisionList.get(j).first)) {
                                selectedCount = selectedCount + Integer.parseInt(orgDivisionList.get(j).fifth);
                            }

                            // Notes whether the signed-in user's division has a non-zero count; if
                            // that division is also among the held ids, one is subtracted from the
                            // sum.
                            if (orgDivisionList.get(j).first.equalsIgnoreCase(prefs.getString("DivisionID", "1")) && Integer.parseInt(orgDivisionList.get(j).fifth) != 0) {
                                rootFound = true;
                            }
                        }
                        if (orgList2.contains(prefs.getString("DivisionID", "1")) && rootFound) {
                            selectedCount--;
                        }
                    }

                    // Final count on tick: held-division users plus remaining users, minus
                    // exceptions, plus individual picks.
                    selectedCount = selectedCount + remainingCount - unselectedUsers.size() + selectedUsers.size();
                } else {
                    // Recount the users of the selected divisions
                    if (!selectedUserUidCsv.isEmpty()) {

                        boolean rootFound = false;
                        selectedCount = 0;
                        String[] temp3 = selectedUserUidCsv.split(",");
                        List<String> orgList2 = new ArrayList<>();

                        for (int k = 0; k < temp3.length; k++) {
                            orgList2.add(temp3[k]);
                        }

                        for (int j = 0; j < orgDivisionList.size(); j++) {
                            if (orgList2.contains(orgDivisionList.get(j).first)) {
                                selectedCount = selectedCount + Integer.parseInt(orgDivisionList.get(j).fifth);
                            }

                            if (orgDivisionList.get(j).first.equalsIgnoreCase(prefs.getString("DivisionID", "1")) && Integer.parseInt(orgDivisionList.get(j).fifth) != 0) {
                                rootFound = true;
                            }
                        }
                        if (orgList2.contains(prefs.getString("DivisionID", "1")) && rootFound) {
                            selectedCount--;
                        }
                    }

                    selectedCount = selectedCount - unselectedUsers.size() + selectedUsers.size();

                }
            }

        } else { // Un-selectedAll

            // Unticking without a filter drops select-all, the held ids, individual uids,
            // exceptions and the count; the caller's shared lists are cleared with them.
            if (!orgChanged && !orgChangedAll) {
                selectAllFlag = false;

                // Everything unselected
                selectedUserUidCsv = "";
                selectedUserUids.clear();
                unselectedUsers.clear();
                selectedCount = 0;
            } else if (orgChanged && orgChangedAll) {

                // The filtered divisions are removed from the held ids by a whole-item regex, then
                // empty pieces are dropped. Held "3,5,8" with filter "5,8" gives "3,," and then
                // "3".
                String[] tempSelected = selectedUserUidCsv.split(",");
                List<String> tempSelectedUnique = new ArrayList<>();

                for (int i = 0; i < tempSelected.length; i++) {
                    tempSelectedUnique.add(tempSelected[i]);
                }

                String[] tempUnSelected = accessibleDivisionIds.split(",");
                List<String> tempUnSelectedUnique = new ArrayList<>();

                for (int i = 0; i < tempUnSelected.length; i++) {
                    tempUnSelectedUnique.add(tempUnSelected[i]);
                }

                String selectedTemp = selectedUserUidCsv;
                for (int j = 0; j < tempUnSelectedUnique.size(); j++) {
                    if (tempSelectedUnique.contains(tempUnSelectedUnique.get(j))) {

                        selectedTemp = selectedTemp.replaceAll("(?<=^|,)" + Pattern.quote(tempUnSelectedUnique.get(j)) + "(?=,|$)", "");
                    }
                }

                String[] tempArray = selectedTemp.split(",");

                selectedUserUidCsv = "";
                for (int k = 0; k < tempArray.length; k++) {
                    if (!tempArray[k].equals("")) {
                        if (!selectedUserUidCsv.isEmpty()) {
                            selectedUserUidCsv += ",";
                        }
                        selectedUserUidCsv += tempArray[k];
                    }
                }

                String[] tempUnSelected2 = accessibleDivisionIds.split(",");
                List<String> tempUnSelectedUnique2 = new ArrayList<>();
                ArrayList<StaffItem> tempUserItem = new ArrayList<>();

                for (int i = 0; i < tempUnSelected2.length; i++) {
                    tempUnSelectedUnique2.add(tempUnSelected2[i]);
                }


                // Exceptions inside the filtered divisions are dropped too, since those divisions
                // are no longer selected.
                for (int i = 0; i < unselectedUsers.size(); i++) {
                    if (!tempUnSelectedUnique2.contains(unselectedUsers.get(i).divisionId)) {
                        tempUserItem.add(unselectedUsers.get(i));
                    }
                }

                unselectedUsers = tempUserItem;

                // Update the selected count
                if (selectedCount != 0) {
                    selectedCount = selectedCount - totalCountAll;
                }
            }

        }

        String temp2 = selectedUserUidCsv + " | " + "enter" + " | " + unselectedUsers.size() + " | " + selectedCount;

        // The title follows the new count.
        refreshSelectedLabel();
        String counter = selectedCount + " Users";
    }

    /**
     * Name of an org-tab division. It compares id case-insensitively with each entry's first field
     * and returns that entry's third field. It returns an empty string when no entry matches or
     * the divisions have not loaded. The entries are copied to a local list before the search.
     */
    private String divisionNameById(String id) {
        String temp = "";
        ArrayList<FiveFieldEntry> dataList = new ArrayList<FiveFieldEntry>();

        if (divisionList.size() != 0) {
            for (int i = 0; i < divisionList.size(); i++) {
                dataList.add(divisionList.get(i));
            }
        }

        for (int j = 0; j < dataList.size(); j++) {


            FiveFieldEntry entry = dataList.get(j);

            if (entry.first.equalsIgnoreCase(id)) {
                temp = entry.third;
                return temp;
            }
        }
        return temp;
    }

    /**
     * Same lookup against the filter tree's divisions in orgDivisionList.
     */
    private String divisionNameFromList(String id) {
        String temp="";
        for (int j = 0; j < orgDivisionList.size(); j++) {

            FiveFieldEntry same = orgDivisionList.get(j);
            if (same.first.equalsIgnoreCase(id)) {
                temp = same.third;
                return temp;
            }

        }
        return temp;
    }

    /**
     * Resolves the org-tab division ids to their users, builds the receiver text and the uid list,
     * publishes them to the caller and closes the activity. An empty id list is sent as is, with
     * the role divisions as DivisionRights.
     */
    private void loadDivisionUsers(String divisionId) {
        showLoading(true);

        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("Username", username);
            json.put("MD5Password", md5Password);
            json.put("Method", "0");
            json.put("FullRight", prefs.getBoolean("isfulldivisionright", false));
            json.put("DivisionRights", systemRoleDivisionIds);
            json.put("SelectedDivisionID", divisionId);
            json.put("SortUserListing", "1");

            String link = json.toString();
            String TAG = "link = " + link;
            StringBuilder sb = json.toString() == null ? new StringBuilder() : new StringBuilder(json.toString());
            int Max_length = 4000;
            if (sb.length() > Max_length) {
                TAG = "sb.length = " + sb.length();
                for (int i = 0; i <= sb.length() / Max_length; i++) {
                    int start = i * Max_length;
                    int end = (i + 1) * Max_length;
                }
            }


            apiClient.sendRequest(link, "AttendanceV2/GetUserList", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        ArrayList<StaffItem> tempList = new ArrayList<>();
                        JSONArray userArray = new JSONArray(response).getJSONArray(1);
                        JSONArray sortedJsonArray = new JSONArray();

                        List<JSONObject> jsonValues = new ArrayList<JSONObject>();
                        for (int i = 0; i < userArray.length(); i++) {
                            jsonValues.add(userArray.getJSONObject(i));
                        }
                        // Users are sorted by their "Name" value, ignoring case. Collections.sort
                        // is stable, so equal names keep the server's order. A missing key makes
                        // JSONObject.get throw inside the comparator, which leaves any value not
                        // yet read as an empty string.
                        Collections.sort(jsonValues, new Comparator<JSONObject>() {

                            @Override
                            public int compare(JSONObject a, JSONObject b) {
                                String valA = new String();
                                String valB = new String();

                                try {
                                    valA = (String) a.get("Name");
                                    valB = (String) b.get("Name");
                                } catch (JSONException e) {
                                }

                                return valA.toLowerCase().compareTo(valB.toLowerCase());
                            }
                        });

                        for (int i = 0; i < userArray.length(); i++) {
                            sortedJsonArray.put(jsonValues.get(i));
                        }

                        String uids = "";

                        for (int j = 0; j < userArray.length(); j++) {

                            JSONObject data = sortedJsonArray.getJSONObject(j);

                            StaffItem userItem = new StaffItem();

                            // Rows without a user id are skipped. The others become items and add
                            // their UserUID to the comma list.
                            if (data.getString("userid").equalsIgnoreCase("")
                                    || data.getString("userid").equalsIgnoreCase("null")) {
                                continue; // Skip entries without a user id
                            }

                            userItem.employeeId = data.getString("employeeID");
                            userItem.userUid = data.getString("UserUID");
                            userItem.userId = data.getString("userid");
                            userItem.name = data.getString("name");
                            userItem.divisionId = data.getString("DivisionID");

                            tempList.add(userItem);

                            if (!uids.isEmpty()) uids += ",";
                            uids += data.getString("UserUID");
                        }

                        showLoading(false);

                        // The receiver text is built from the held org-tab ids and the fetched
                        // users.
                        String usersHtml = buildDivisionHtml(selectedDivisionIdCsv, tempList);

                        // The distance calculator gets only the uids, the memo caller gets the
                        // uids and the receiver text, and the work-rate caller gets the division
                        // ids with the org-tab label.
                        switch (callingFrom) {
                            case "distanceCalculator":
                                DistanceCalculatorFragment.recipientUid = uids;
                                DistanceCalculatorFragment.updateUserlistButton();
                                break;
                            case "memo":
                                MemoFragment.userList = uids;
                                if (MemoFragment.receiverView != null) {
                                    MemoFragment.receiverView.setText(Html.fromHtml(usersHtml));
                                    MemoFragment.updateSubmitState();
                                }
                                break;
                            case "workrate": {
                                WorkRateFragment.updateDivisionSelection(selectedDivisionIdCsv, selectedLabel, true);
                                break;
                            }
                        }

                        hostActivity.closeActivity();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                    showLoading(false);
                }

                @Override
                public void onError(String error) {
                    // The retry resends the same division ids.
                    retryOnError(error, "AttendanceV2/GetUserList", () -> loadDivisionUsers(divisionId));
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Drops the last four characters, the length of "<br>"; strings shorter than four come back
     * unchanged. "ab<br>" becomes "ab".
     */
    private static String removeLastFourChars(String input) {

        int length = input.length();

        if (length < 4) return input;

        return input.substring(0, length - 4);
    }

    /**
     * Builds the memo receiver text for an org-tab choice: one dark header per division with its
     * name and member count, followed by its members in grey.
     */
    private String buildDivisionHtml(String divisions, ArrayList<StaffItem> users) {

        String textView = "";
        divisions.split(",");
        String[] tempIds2 = divisions.split(",");

        // An empty id list or the all-division choice gives a single "all" line.
        if (divisions.isEmpty() || allDivisionSelected) {
            textView = "<font color='#333333'>" + allText + "</font><br>";
        } else {
            // Builds a marker string in which each division id appears as ",<>id<>" followed by
            // its members' lines. Ids 5 and 8, with two members in 5, give
            // ",<>5<>…<br>…<br>,<>8<>".
            String creation = "";
            for (int k = 0; k < tempIds2.length; k++) {
                creation += ",<>" + tempIds2[k] + "<>";

                for (int m = 0; m < users.size(); m++) {

                    StaffItem currentValue = users.get(m);

                    if (currentValue.divisionId.equalsIgnoreCase(tempIds2[k])) {
                        creation += "<font color='#7F7F7F'>" + currentValue.name + "</font><br>";
                    }
                }
            }

            // Splitting on ",<>" yields an empty first piece, which is skipped below, then one
            // "id<>members" piece per division. Splitting each piece on "<>" gives the id and its
            // member lines.
            String[] tempIds = creation.split(",<>");
            for (int i = 0; i < tempIds.length; i++) {
                String[] tempIds3 = tempIds[i].split("<>");
                String[] tempIds4;
                String tempSize = String.valueOf(tempIds3.length);

                // The member count is the number of pieces when the member lines are split on
                // "<br>". String.split drops the trailing empty piece, so two members give "(2)".
                if (tempIds3.length > 1) {
                    for (int j = 0; j < tempIds3.length; j++) {
                        if (j == 0) {
                            textView += "<font color='#333333'>" + divisionNameById(tempIds3[j]);
                        } else {
                            tempIds4 = tempIds3[j].split("<br>");
                            textView += " (" + tempIds4.length + ")</font><br>" + tempIds3[j];
                        }
                    }

                } else if (tempIds3.length == 1 && !tempIds3[0].equalsIgnoreCase("")) {
                    textView += "<font color='#333333'>" + divisionNameById(tempIds3[0]) + " (0)</font><br>";
                }
            }

            removeLastFourChars(textView);
        }

        return removeLastFourChars(textView); // Drop the trailing <br>
    }

    /**
     * Back closes the filter page if it is open, otherwise the whole screen.
     */
    public void handleBack() {

        if (orgPageLayout.getVisibility() == View.VISIBLE) {
            orgPageLayout.setVisibility(View.GONE);
            UserlistActivity.optionButton.setVisibility(View.VISIBLE);
        }else {
            hostActivity.closeActivity();
        }
    }

    /**
     * Saving is possible once any user is picked individually or any division id is held.
     */
    public void updateDoneButton() {

        int selectedSize = selectedUserUids.size();

        if (selectedSize > 0 || !selectedUserUidCsv.isEmpty()) {
            UserlistActivity.optionButton.setEnabled(true);
            UserlistActivity.optionButton.setAlpha(1.0f);
        } else {
            UserlistActivity.optionButton.setEnabled(false);
            UserlistActivity.optionButton.setAlpha(0.5f);
        }
    }

    /**
     * Caller title shown when nothing is selected; an unknown caller leaves the title as it was.
     */
    public void updateTitleLabel() {
        switch (callingFrom) {
            case "distanceCalculator":
                UserlistActivity.titleView.setText(distanceCalculatorText);
                break;
            case "memo":
                UserlistActivity.titleView.setText(memoText);
                break;
            case "workrate":
                UserlistActivity.titleView.setText(workRateText);
                break;
        }
    }

    /**
     * The save button is disabled first, so repeat taps do nothing while the request runs. The
     * user tab saves a user selection; the org tab clicks its hidden select button.
     */
    public void onConfirm() {

        UserlistActivity.optionButton.setEnabled(false);
        UserlistActivity.optionButton.setAlpha(0.5f);

        if (memoUserListLayout.getVisibility() == View.VISIBLE) {
            submitSelection();
        } else if (orgContent.getVisibility() == View.VISIBLE) {
            selectButton.performClick();
        }
    }

    /**
     * Turns the selection into comma lists for saveSelection, after storing the count in the
     * caller.
     */
    public void submitSelection() {
        String unselectedUserTemp = "";
        String selectedUserTemp = "";

        // Build the comma separated uids of selected and unselected users
        for (int i = 0; i < selectedUsers.size(); i++) {
            if (!selectedUserTemp.equalsIgnoreCase("")) {
                selectedUserTemp += ",";
            }
            selectedUserTemp += selectedUsers.get(i).userUid;
        }

        for (int i = 0; i < unselectedUsers.size(); i++) {
            if (!unselectedUserTemp.equalsIgnoreCase("")) {
                unselectedUserTemp += ",";
            }
            unselectedUserTemp += unselectedUsers.get(i).userUid;
        }


        // Manipulate the division get rid of allDivision(0) divisionUID
        String tempUIDCSV = "";
        // Division "0", added by select-all, is dropped, so "3,4,0" becomes "3,4". The field is
        // overwritten too, so saveSelection hands the caller the list without it.
        String[] tempUID = selectedUserUidCsv.split(",");
        for (int i = 0; i < tempUID.length; i++) {
            if (!tempUID[i].equalsIgnoreCase("0")) {
                if (!tempUIDCSV.isEmpty()) tempUIDCSV += ",";
                tempUIDCSV += tempUID[i];
            }
        }

        // Assign them back
        selectedUserUidCsv = tempUIDCSV;

        switch (callingFrom) {
            case "distanceCalculator":
                DistanceCalculatorFragment.selectedCount = selectedCount;
                break;
            case "memo":
                MemoFragment.listIndex =selectedCount;
                break;
            case "workrate":
                WorkRateFragment.selectedIndex =selectedCount;
                break;

        }

        saveSelection(selectedUserTemp, unselectedUserTemp, tempUIDCSV);

    }

    /**
     * Keeps individual picks apart from division picks: a user is listed individually only when
     * selected and outside the held divisions. With held "5,8", selecting a user from division 8
     * removes them from the individual lists instead of adding them.
     */
    public void toggleSelectedUser(StaffItem item) {
        List<String> temp = new ArrayList<>();
        String[] temp2 = selectedUserUidCsv.split(",");
        for (int i = 0; i < temp2.length; i++) {
            temp.add(temp2[i]);
        }

        // Deselected, or already covered by a selected division
        if (!item.selected || temp.contains(item.divisionId)) {
            removeSelectedUid(item.userId);
            // We need to remove it
            for (int i = 0; i < selectedUsers.size(); i++) {
                if (selectedUsers.get(i).userId.equalsIgnoreCase(item.userId)) {
                    // Only the first matching entry is removed.
                    selectedUsers.remove(i);
                    break;
                }
            }
        } else {
            selectedUserUids.add(item.userId);
            selectedUsers.add(item);
        }

        String debug = selectedUserUids.size() + " | " + selectedUserUids.toString() + " | " + unselectedUsers.size();
    }

    /**
     * Records a deselected user as an exception only when their division is among the held ids and
     * at least one held id is also in the access list. With access "5,8" and held "5,12",
     * deselecting a division-12 user adds an exception; with held "12" alone nothing is recorded.
     */
    public void addUnselectedIfInDivision(StaffItem item) {

        if (!selectedUserUidCsv.isEmpty()) {
            ArrayList<String> selectedUid = new ArrayList<String>();
            ArrayList<String> selectedDivision = new ArrayList<String>();

            String[] temp = selectedUserUidCsv.split(",");

            for (int i = 0; i < temp.length; i++) {
                selectedUid.add(temp[i]);
            }

            String divisionIds = accessibleDivisionIds;
            String[] temp2 = divisionIds.split(",");

            for (int i = 0; i < temp2.length; i++) {
                selectedDivision.add(temp2[i]);
            }

            // Lets find out whether we are found all
            int foundCount = 0;
            for (int i = 0; i < selectedUid.size(); i++) {
                for (int j = 0; j < selectedDivision.size(); j++) {
                    if (selectedUid.get(i).equalsIgnoreCase(selectedDivision.get(j))) {
                        foundCount++;
                    }
                }
            }

            boolean debugDisplay = foundCount == temp2.length;

            if (foundCount > 0) {
                if (selectedUid.contains(item.divisionId)) {
                    unselectedUsers.add(item);
                }
            }
        }
    }
}
