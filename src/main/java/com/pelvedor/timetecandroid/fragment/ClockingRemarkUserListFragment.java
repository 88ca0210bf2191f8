/*
 * Shows a paged, searchable list of users fetched from the AttendanceV2/GetUserList endpoint, lets
 * the user tick up to 100 of them or filter by a division tree, and stores the ticked users as CC
 * recipients in shared preferences. onCreateView runs initDependencies, loadSettings and
 * setupViews, seeds selectedUsers from the "selectedccrecipients" argument, then calls loadUsers.
 * Search submit, search close and the division select button each reset the list and page offset
 * before reloading, while scrolling to the end raises the offset by 150 and appends the next page.
 * Selection lives in selectedUsers, selectedUids, selectedCount, restrictedUsers and
 * selectAllChecked, changed by the adapter callback onViewScrolled and by toggleSelectAll, and
 * saveCcRecipients writes the result. The static orgPage and orgPageVisible, and
 * SubContentActivity's static titleView and optionButton, are shared with the host activity.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.DivisionTreeController;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.FiveFieldEntry;
import com.pelvedor.timetecandroid.object.KeyValuePair2;
import com.pelvedor.timetecandroid.object.SelectableItem;
import com.wang.avi.AVLoadingIndicatorView;

import app.adapter.UserListAdapter;
import listeners.ScrollListener;
import listitems.OrgNode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p> This fragment has a API calls function which allow user to get the user list, filter the user list and pull up the organization's structure. User also
 * able to choose the particular members form the user list  </p>
 */
public class ClockingRemarkUserListFragment extends Fragment implements ScrollListener {
	/**
	 * Inflated layout of the fragment; the select-all header controls are looked up from it after
	 * each page arrives.
	 */
	private View rootView;
	private LinearLayout noResultLayout;
	private TextView noResultText;
	/**
	 * Static and set by loadSettings to true only for language "ar" or "fa"; passed to every
	 * UserListAdapter built here.
	 */
	private static boolean isRtl;
	private ClockingRemarkDialog loadingDialog;
	private ServerConnector apiClient;
	/**
	 * Localized title and message for the retry dialog shown by handleApiError.
	 */
	private String titleTimeout, msgTimeout;
	private AVLoadingIndicatorView loadingIndicator;
	private Context context;
	private SharedPreferences prefs;
	/**
	 * Localized strings; every read supplies the matching string resource as fallback when the key
	 * is absent.
	 */
	private static SharedPreferences langPrefs;
	private String language, loadingText;
	private LinearLayout orgFilterLayout;

	/**
	 * Built on the first division button click while orgNodes is still empty; its treeView
	 * supplies the ticked nodes.
	 */
	private DivisionTreeController orgDialog;
	/**
	 * Division entries where first holds the id and third the display name, as findOrgName reads
	 * them; replaced by onDivisionsLoaded.
	 */
	private ArrayList<FiveFieldEntry> orgNodes = new ArrayList<FiveFieldEntry>();
	/**
	 * Public and static so the host can reach the division page; set back to null in
	 * onDestroyView.
	 */
	public static LinearLayout orgPage;
	private ViewGroup orgContainer;
	private Button orgButton;
	private String orgLabel; 
	/**
	 * While true, loadSettings keeps the division filter in divisionRights instead of replacing it
	 * with accessRights.
	 */
	private boolean orgChanged = false;
	/**
	 * Division ids ticked at the last select, handed back to the tree through setCheckedIds when
	 * the page is reopened.
	 */
	private ArrayList<String> selectedOrgIds = new ArrayList<String>();
	private List<OrgNode> orgItems = new ArrayList<OrgNode>();
	private boolean selectAllChecked = false;
	/**
	 * Comma-separated division ids; the select-all check after each page and trackRestrictedUser
	 * split it on commas and compare with the rights lists.
	 */
	private String restrictedOrgIds = "";
	/**
	 * Users unticked inside a restricted division, added by trackRestrictedUser and dropped again
	 * by updateCount when ticked back.
	 */
	private ArrayList<SelectableItem> restrictedUsers = new ArrayList<SelectableItem>();
	/**
	 * True when the division button shows something other than the default label; it hides the
	 * select-all header and picks which total count a response updates.
	 */
	private boolean orgFilterChanged = false;
	// orgstructure end
	// listviews and adpaters start
	private ListView listView;
	private UserListAdapter userAdapter = null;
	/**
	 * Rows from every page loaded so far; cleared by each reset before loadUsers starts over at
	 * offset zero.
	 */
	private ArrayList<SelectableItem> users = new ArrayList<SelectableItem>();
	private boolean searchActive = false;
	private int totalCount = 0;
	/**
	 * Receives the server total instead of totalCount when both orgFilterChanged and filteredMode
	 * are true.
	 */
	private int filteredTotalCount;
	/**
	 * Number shown in the title; toggleSelectAll sets it to the server total, single ticks add or
	 * subtract one.
	 */
	private int selectedCount = 0;
	private ArrayList<SelectableItem> selectedUsers = new ArrayList<SelectableItem>();

	private SearchView searchView;
	private ViewGroup headerView;
	/**
	 * True from the start of loadUsers until a response, cancel or retry cancel; the search
	 * handlers do nothing while it is set.
	 */
	private Boolean loading = false;
	private ArrayList<SelectableItem> ccRecipients = new ArrayList<SelectableItem>();
	/**
	 * Userid values (the item's type field) of the selected users, kept alongside selectedUsers.
	 */
	private List<String> selectedUids = null;
	private boolean filteredMode = false;

	// setting variables start
	private String accessRights = "";
	private String divisionRights = "";
	private String divisionRightsDefault = "";
	private String searchQuery = "";
	/**
	 * LastUserId from the first element of each response, reset to "0" whenever the list is reset.
	 */
	private String lastUserId;
	// setting variables end
	// listview adpater control start
	private boolean endReached = false;
	public View footerView;
	public TextView footerText;
	private ProgressBar footerProgress;
	private boolean footerLoading;

	/**
	 * Handed to the adapter so row checkbox changes come back through onViewScrolled.
	 */
	private ScrollListener itemListener = this;
	public CheckBox selectAllBox;
	private boolean fullRight = false;
	/**
	 * Offset of the next page, moved in steps of 150 to match the Limit sent in loadUsers.
	 */
	private int pageOffset = 0;
	/**
	 * Users from the "toBeRemoved" argument, removed from users after every page by removeAll, so
	 * matching depends on SelectableItem equality.
	 */
	private ArrayList<SelectableItem> excludedUsers;

	/**
	 * Static flag the host can read; true while the division page is shown.
	 */
	public static boolean orgPageVisible = false;

	/**
	 * Removes a userid by joining the list to text and cutting it out. Example: [a, b, c] without
	 * b becomes ", a, b, c, ", then ", a, c, ", and splitting on ", " and skipping empty pieces
	 * rebuilds [a, c]. A one-entry list is simply cleared.
	 */
	private void removeUid(String data) {
		String strSelectedUID = selectedUids.toString().replace("[", "")
				.replace("]", "").trim();
		for (int i = 0; i < selectedUids.size(); i++) {
			if (selectedUids.get(i).equalsIgnoreCase(data)) {
				if (selectedUids.size() == 1) {
					selectedUids.clear();
				} else {
					strSelectedUID = (", " + strSelectedUID + ", ").replace(
							", " + selectedUids.get(i) + ", ", ", ");
					String[] str = strSelectedUID.split(", ");
					selectedUids = new ArrayList<String>();
					for (int a = 0; a < str.length; a++) {
						if (!str[a].equalsIgnoreCase("")) {
							selectedUids.add(str[a]);
						}
					}
				}
			}
		}
	}

	/**
	 * Linear search of the loaded divisions by id, ignoring case; returns an empty string when the
	 * id is not found.
	 */
	private String findOrgName(String id) {
		String name = "";
		for (int i = 0; i < orgNodes.size(); i++) {
			FiveFieldEntry ffe = orgNodes.get(i);
			if (ffe.first.equalsIgnoreCase(id)) {
				name = ffe.third;
				break;
			}
		}
		return name;
	}

	/**
	 * Only failures of the user list request get a dialog; any other link is ignored here.
	 */
	private void handleApiError(String error, String link){
		if(link.equalsIgnoreCase("AttendanceV2/GetUserList")){
			loadingDialog.showErrorDialog(titleTimeout, msgTimeout, new ClockingRemarkDialog.ChoiceListener() {

				@Override
				public void onPositive() {
					loadingDialog.dismiss();
					loadUsers();
				}

				@Override
				public void onCancel2() {
					loadingDialog.dismiss();
					loading = false;
					listView.setEnabled(true);
					setLoading(false);
				}
			});
		}
	}

	/**
	 * Loads the language, localized texts and the access control rights of the user
	 *
	 */

	private void loadSettings() {
		String un = prefs.getString("username", "");
		String pw = prefs.getString("password", "");

		// Falls back to English when no language is stored.
		language = prefs.getString("language", "en");
		if (language.equalsIgnoreCase("ar")
				|| language.equalsIgnoreCase("fa")) {
			isRtl = true;
		} else {
			isRtl = false;
		}

		titleTimeout = langPrefs.getString("titletimeout", getResources()
				.getString(R.string.titletimeout));
		msgTimeout = langPrefs.getString("msgtimeout", getResources()
				.getString(R.string.msgtimeout));
		String titleSuccess = langPrefs.getString("success", getResources()
				.getString(R.string.success));
		String orgAll = langPrefs.getString("all", getResources().getString(
				R.string.all));
		String orgHeader = langPrefs.getString("userlist", getResources()
				.getString(R.string.userlist));
		String selectTitle = langPrefs.getString("select", getResources()
				.getString(R.string.btn_select));

		loadingText = langPrefs.getString("loading", getResources().getString(
				R.string.loading));
		// access control check - start
		boolean systemRole = prefs.getBoolean("issystemrole",
				false);
		// For a system role, the stored "listsystemrole" JSON list of KeyValuePair2 entries is
		// joined by value into accessRights, for example values 3 and 7 give "3,7", which is also
		// saved as "uAccessControl".
		if (systemRole) {
			String uidListText = "";
			Gson jsonH = new Gson();
			Type listType = new TypeToken<List<KeyValuePair2>>() {
			}.getType();
			List<KeyValuePair2> uidList = new ArrayList<KeyValuePair2>();
			uidListText = prefs.getString("listsystemrole", "");
			uidList = (List<KeyValuePair2>) jsonH.fromJson(uidListText,
					listType);
			accessRights = "";
			for(int i = 0; i < uidList.size(); i++){
				if(!accessRights.isEmpty() && i != uidList.size()){
					accessRights += ",";
				}
				accessRights += uidList.get(i).value;
			}
			prefs.edit().putString("uAccessControl", accessRights).apply();
			// Keeps a division filter chosen earlier; otherwise the system role's rights become
			// the active division rights.
			if(!orgChanged){
				divisionRights = accessRights;
			}
		}
		// access control check - end
		int subordinate = Integer.parseInt(prefs.getString("scmode", "1"));
		int orgID = Integer.parseInt(prefs.getString("DivisionID", "1"));
		// Every settings load starts with full rights; the division select handler may turn it
		// off.
		fullRight = true;
	}

	private void setupViews(View view) {
		// ACVLoadingIndicatorView start
		loadingIndicator = (AVLoadingIndicatorView) view
				.findViewById(R.id.avi);
		listView = (ListView) view.findViewById(R.id.lv_userlist);
		// ACVLoadingIndicatorView end

		searchView = (SearchView) view.findViewById(R.id.sv_attn);
		searchView.setQueryHint(langPrefs.getString("search",
				getResources().getString(R.string.search)));
		searchView.setQuery("", false);
		// Expanded without focus and not focusable, so the keyboard does not pop up when the
		// screen opens.
		searchView.setIconified(false);
		searchView.clearFocus();
		searchView.setFocusable(false);

		searchView
				.setOnCloseListener(new android.widget.SearchView.OnCloseListener() {
					@Override
					public boolean onClose() {
						if (!loading) {
							// The select-all header is removed before every reload because
							// loadUsers may add a new one.
							listView.removeHeaderView(headerView);
							searchActive = false;
							users.clear();
							lastUserId = "0";
							if(userAdapter != null){
								userAdapter.clear();
								userAdapter.notifyDataSetChanged();
							}
							if (footerView != null) {
								listView.removeFooterView(footerView);
							}
							pageOffset = 0;
							setLoading(true);
							loadUsers();
						}
						return false;
					}
				});

		searchView
				.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextSubmit(String query) {
						// Only non-blank queries start a search; leading and trailing whitespace
						// is stripped, so "  ann " is sent as "ann". Returning true marks the
						// submit as handled.
						if (!loading) {
							listView.removeHeaderView(headerView);
							if (query.trim().length() > 0) {
								String smartTxt = query.replaceAll("^\\s+", "");
								smartTxt = smartTxt.replaceAll("\\s+$", "");
								InputMethodManager imm = (InputMethodManager) getActivity()
										.getSystemService(
												Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										searchView.getApplicationWindowToken(),
										0);
								searchView.clearFocus();
								searchActive = true;
								searchQuery = smartTxt;
								users.clear();
								lastUserId = "0";
								if(userAdapter != null){
									userAdapter.clear();
									userAdapter.notifyDataSetChanged();
								}
								if (footerView != null) {
									listView.removeFooterView(footerView);
								}
								pageOffset = 0;
								setLoading(true);
								loadUsers();
							}
						}
						return true;
					}

					@Override
					public boolean onQueryTextChange(String query) {
						// Typing alone does not filter; a new search starts only on submit.
						return false;
					}
				});

		// org structure start
		orgLabel = langPrefs.getString("orgstructure", getResources()
				.getString(R.string.orgstructure));
		orgPage = (LinearLayout) view
				.findViewById(R.id.v_orgstructure_page);

		orgFilterLayout = (LinearLayout) view
				.findViewById(R.id.v_attn_filter_orgstruc);

		// Tapping the filter row acts like tapping the division button.
		orgFilterLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				orgButton.performClick();
			}
		});
		orgContainer = (ViewGroup) orgPage.findViewById(R.id.container);
		final Button orgSelectButton = (Button) orgPage
				.findViewById(R.id.btn_orgstruc_select);
		orgSelectButton.setText(langPrefs.getString("select", getResources()
				.getString(R.string.btn_select)));
		// Applies the division selection: hides the page, derives the filter label and id list,
		// sets the rights for the request and reloads page one.
		orgSelectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				orgPageVisible = false;

				String orgFilterName = orgLabel;
				String orgFilterList = "";
				boolean orgALL = false;
				orgItems = orgDialog.treeView.getSelected();
				if (orgItems.size() > 0) {
					OrgNode selectedNode = null;
					orgChanged = true;
					selectedOrgIds = new ArrayList<String>();
					for (int i = 0; i < orgItems.size(); i++) {
						OrgNode on = orgItems.get(i);
						// An id of -1 is the entry meaning all divisions; it clears the filter and
						// ends the loop.
						if (on.getId() == -1) {
							orgALL = true;
							divisionRightsDefault = "";
							orgFilterName = orgLabel;
							orgFilterList = "";
							break;
						}
						// The label uses the name of the first node, replaced by any later node
						// with a lower level. Example: two nodes "Sales" at level 2 then "HQ" at
						// level 1 give "HQ,...", while a single node gives just its name.
						if (on.getId() != -1) {
							if (selectedNode == null) {
								if (orgItems.size() == 1) {
									orgFilterName = findOrgName(String
											.valueOf(on.getId()));
								} else {
									orgFilterName = findOrgName(String
											.valueOf(on.getId())) + ",...";
								}
								selectedNode = on;
							} else {
								if (on.getLevel() < selectedNode.getLevel()) {
									if (orgItems.size() == 1) {
										orgFilterName = findOrgName(String
												.valueOf(on.getId()));
									} else {
										orgFilterName = findOrgName(String
												.valueOf(on.getId())) + ",...";
									}
									selectedNode = on;
								}
							}
						}
						// Ids are comma-joined, for example 12 then 5 give "12,5", and also kept
						// in selectedOrgIds for reopening the tree.
						if (on.getId() != -1) {
							if (orgFilterList.length() > 0)
								orgFilterList += ",";
							orgFilterList += String.valueOf(on.getId());
							selectedOrgIds.add(String.valueOf(on.getId()));
						}
					}
				} else {
					selectedOrgIds.clear();
				}

				// All divisions: a system role falls back to accessRights, any other role sends
				// empty rights. An empty selection also means full rights with accessRights;
				// otherwise the id list becomes both rights fields.
				if (orgALL) {
					orgChanged = false;
					fullRight = true;
					if (prefs.getBoolean("issystemrole", false)){
						divisionRights = accessRights;
					}
					else{
						divisionRights = ""; // load full rights
						divisionRightsDefault = "";
					}
				} else {
					orgChanged = true;
					fullRight = false;
					if(orgFilterList.isEmpty()){
						fullRight = true;
						divisionRights = accessRights;
						divisionRightsDefault = "";
					}
					else{
						divisionRights = orgFilterList;
						divisionRightsDefault = orgFilterList;
					}
				}
				orgButton.setText(orgFilterName);
				// Decided by comparing the button text with the default label, ignoring case.
				if (String.valueOf(orgButton.getText())
						.equalsIgnoreCase(orgLabel)) {
					orgFilterChanged = false;
				} else {
					orgFilterChanged = true;
				}

				// Reset of list, adapter, footer and offset, the same steps as the search
				// handlers, before loading page one.
				users.clear();
				lastUserId = "0";
				if (userAdapter != null) {
					userAdapter.clear();
					userAdapter.notifyDataSetChanged();
				}
				if (footerView != null) {
					listView.removeFooterView(footerView);
				}
				pageOffset = 0;
				setLoading(true);

				listView.removeHeaderView(headerView);
				loadUsers();
				// Restores the host's option button hidden when the page was opened.
				SubContentActivity.optionButton.setVisibility(View.VISIBLE);
				orgPage.setVisibility(View.GONE);
			}
		});

		orgButton = (Button) view
				.findViewById(R.id.btn_attn_orgstructure);
		orgButton.setText(orgLabel);
		// Opens the division page and hides the host's option button. The tree is built only while
		// no divisions have been received; later opens re-tick the previous selection.
		orgButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SubContentActivity.optionButton
						.setVisibility(View.GONE);
				orgPage.setVisibility(View.VISIBLE);
				orgPageVisible = true;
				if (orgNodes.isEmpty()) {
					orgChanged = false;
					orgDialog = new DivisionTreeController(context,
							getActivity(), orgContainer,
							new DivisionTreeController.DivisionCallback() {

								@Override
								public void onDivisionsLoaded(
										ArrayList<FiveFieldEntry> nodes) {
									orgNodes = nodes;
									// The select button is enabled once the division list has
									// arrived.
									orgSelectButton.setEnabled(true);
								}

								@Override
								public void onLoadingChanged(Boolean isLoading) {
									if (isLoading)
										setLoading(true);
									else
										setLoading(false);

								}
							});
				} else {
					orgDialog.setCheckedIds(selectedOrgIds);
				}
			}
		});

		// onScroll records the end of the visible range and the row count, and checkLoadMore acts
		// when the scroll state changes.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int scrollState;
			private int endIndex;
			private int totalItems;

			@Override
			public void onScrollStateChanged(final AbsListView view,
					final int scrollState) {
				this.scrollState = scrollState;
				this.checkLoadMore();
			}

			// loads the next page once the list has stopped at its last item
			private void checkLoadMore() {
				// State 0 is idle; when the last row, header and footer included, is visible and
				// more pages remain, the offset grows by 150, for example 0 to 150 to 300, and the
				// next page is requested.
				if (this.endIndex == totalItems && this.scrollState == 0
						&& !endReached) {
					pageOffset += 150;
					loadUsers();
				}
			}

			@Override
			public void onScroll(final AbsListView view, final int firstVisible,
					final int visibleCount, final int totalCount) {
				boolean firstItemAlignedToTop = false;
				if (listView != null && listView.getChildCount() > 0) {
					firstItemAlignedToTop = (listView
							.getFirstVisiblePosition() == 0)
							& (listView.getChildAt(0).getTop() == 0);
				}
				// Index just past the last visible row; it equals totalItems when the list is
				// scrolled to its end.
				endIndex = firstVisible + visibleCount;
				totalItems = totalCount;
			}
		});

		noResultLayout = (LinearLayout) view
				.findViewById(R.id.ll_noresultfound);

		noResultText = (TextView) view
				.findViewById(R.id.tv_noresultfound);
		// Shown instead of the list when no users are loaded.
		noResultText.setText(langPrefs.getString("noresultsfound",
				getResources().getString(R.string.noresultsfound)));

	} 



	private void loadUsers() {
		// The list is disabled until the response or cancel handlers re-enable it.
		loading = true;
		listView.setEnabled(false);
		String rights = "";
		boolean systemRole = prefs.getBoolean("issystemrole",
				false);
		// A system role sends divisionRights, which holds accessRights unless a filter was chosen;
		// other roles send divisionRightsDefault, which is empty unless a filter was chosen.
		if (systemRole) {
			rights = divisionRights;
		} else {
			rights = divisionRightsDefault;
		}
		JSONObject requestData = new JSONObject();
		ClockingHelper ch = new ClockingHelper(context);

		try {

			// The request carries the stored "username" and "password" preference values, the
			// rights and search text, and the page window.
			requestData.put("Username", prefs.getString("username", ""));
			requestData.put("MD5Password", prefs.getString("password", ""));
			requestData.put("Method", "0");
			requestData.put("FullRight", fullRight);
			requestData.put("DivisionRights", rights);
			if (searchActive) {
				requestData.put("SearchByName", searchQuery);
			} else {
				requestData.put("SearchByName", "");
			}
			requestData.put("SelectedUserUID", "");
			requestData.put("SortUserListing", "1");
			// Page size 150; the offset step in the scroll listener and the short-page check below
			// both use the same number.
			requestData.put("Limit", "150");
			requestData.put("Offset", pageOffset);

			final String link = requestData.toString();
			String msg = "link = " + link;
			apiClient.sendRequest(link, "AttendanceV2/GetUserList",
					new ServerConnector.ResponseListener() {
						// Set after a response is fully handled, so any later call on this
						// listener skips the parsing.
						boolean cancelled = false;
						@Override
						public void onResponse(String response) {
							try {
								if (!cancelled) {
									// The response is an array whose first element holds
									// LastUserId and TotalCount and whose second element holds the
									// user rows.
									JSONArray jsonArray = new JSONArray(response);
									lastUserId = jsonArray.getJSONObject(0)
											.getString("LastUserId");
									if (orgFilterChanged && filteredMode) {
										filteredTotalCount = jsonArray
												.getJSONObject(0).getInt(
														"TotalCount");
									} else {
										totalCount = jsonArray.getJSONObject(0)
												.getInt("TotalCount");
									}
									JSONArray memoArray = jsonArray
											.getJSONArray(1);
									for (int i = 0; i < memoArray.length(); i++) {
										JSONObject userObj = memoArray.getJSONObject(i);
										SelectableItem su = new SelectableItem();
										// Rows with an empty or "null" userid end paging and are
										// skipped; the others map UserUID to id, userid to type,
										// name to code, DivisionID to name and employeeID to
										// remark.
										if (!userObj.getString("userid").equalsIgnoreCase("") && !userObj.getString("userid").equalsIgnoreCase("null") ) {

											String userLabel = userObj.getString("UserUID")
													+ " | "
													+ userObj.getString("name");
											su.remark = userObj.getString("employeeID");
											su.id = userObj.getString("UserUID");
											su.type = userObj.getString("userid"); // ID
											su.code = userObj.getString("name"); // Name
											su.name = userObj.getString("DivisionID"); // Division
											users.add(su);
											// Re-ticks rows whose userid matches any selected
											// user, so selections made earlier or passed in
											// survive new pages and reloads.
											if (selectedUsers != null
													&& selectedUsers.size() > 0) {
												for (int c = 0; c < selectedUsers
														.size(); c++) {
													for (int d = 0; d < users
															.size(); d++) {
														if (users
																.get(d)
																.type.equals(
																		selectedUsers
																				.get(c).type)) {
															users.get(d).selected = true;
														}
													}
												}

											}
											endReached = false;
											setLoading(false);
											footerLoading = false;

											// The footer is removed and a fresh one added for each
											// row kept, so exactly one footer sits at the end of
											// the list.
											if (footerView != null) {
												listView.removeFooterView(footerView);
											}

											LayoutInflater inflater = (LayoutInflater) context
													.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
											footerView = inflater
													.inflate(R.layout.staff_loadmore_footer, null, false);
											footerProgress = (ProgressBar) footerView
													.findViewById(R.id.pbfooter_staff);
											footerProgress.setVisibility(View.VISIBLE);

											footerText = (TextView) footerView
													.findViewById(R.id.tv_staff_pbtitlefooter);
											footerText.setText(loadingText);

											listView.addFooterView(footerView);

											// The first page creates and attaches the adapter;
											// later pages hand it the grown list.
											if (listView.getAdapter() == null) {
												userAdapter = new UserListAdapter(
														context, users, isRtl,
														itemListener
														);
												listView.setAdapter(userAdapter);
												userAdapter.notifyDataSetChanged();
												
											} else {
												userAdapter.replaceItems(users);
												userAdapter.notifyDataSetChanged();
											}
											listView.invalidateViews();

										}
										else{
											endReached = true;
											if (footerView != null) {
												listView.removeFooterView(footerView);
											}
											setLoading(false);
											footerLoading = false;
										}
									}
									
									// Users passed in through "toBeRemoved" are dropped from the
									// list after each page and the adapter is refreshed.
									if(excludedUsers != null && excludedUsers.size() > 0){
										users.removeAll(excludedUsers);
										if (userAdapter != null) {
											userAdapter.replaceItems(users);
											userAdapter.notifyDataSetChanged();
										}
									}

									// The select-all header is added only for lists of at most 100
									// users with no search and no division filter.
									if (users.size() <= 100
											&& !searchActive && !orgFilterChanged) {
										LayoutInflater inflater = getActivity()
												.getLayoutInflater();
										headerView = (ViewGroup) inflater
												.inflate(
														R.layout.memouserlist_header,
														listView, false);
										listView.addHeaderView(headerView, null,
												true);
										LinearLayout selectall_parent = (LinearLayout) rootView
												.findViewById(R.id.selectall_user);
										selectall_parent.setPadding(30, 20, 25, 20);
										TextView selectall = (TextView) rootView
												.findViewById(R.id.tv_select_all);
										selectAllBox = (CheckBox) rootView
												.findViewById(R.id.cb_select_all);
										selectall.setText(langPrefs
												.getString(
														"selectall",
														getResources()
																.getString(
																		R.string.selectall)));

										// Tapping the header row toggles the box first, then runs
										// the same steps as tapping the box itself.
										selectall_parent.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												selectAllBox.toggle();
												toggleSelectAll();
												refreshUserAdapter();
												updateConfirmButton();
											}
										});
										// Tapping the box has already changed its state, so only
										// selection, rows and button are updated.
										selectAllBox.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												toggleSelectAll();
												refreshUserAdapter();
												updateConfirmButton();
											}
										});
									}

									// A page shorter than 150 rows is the last, so the footer is
									// removed and no further page is requested.
									if (memoArray.length() < 150) {
										endReached = true;
										setLoading(false);
										if (footerView != null) {
											listView.removeFooterView(footerView);
										}
									}

									// An empty result swaps the list for the no-result message.
									if (users.size() == 0) {
										noResultLayout
												.setVisibility(View.VISIBLE);
										listView.setVisibility(View.GONE);
									} else {
										noResultLayout.setVisibility(View.GONE);
										listView.setVisibility(View.VISIBLE);
									}
									cancelled = true;
								}
							} catch (JSONException e) {
								e.getMessage();

								setLoading(false);
							}

							// Runs whether or not parsing succeeded, so a bad response still
							// re-enables the list.
							loading = false;
							listView.setEnabled(true);
							
							// Ticks select-all when it was chosen, no user was unticked in a
							// restricted division, and the restricted and access id lists have the
							// same number of entries.
							if(selectAllChecked && restrictedUsers.size() == 0 && (restrictedOrgIds.split(",").length == accessRights.split(",").length)){
								selectAllBox.setChecked(true);
							}
							else if(!restrictedOrgIds.isEmpty()){
								boolean tick = false;
								ArrayList<String> structure = new ArrayList<String>();
								String[] struc = restrictedOrgIds.split(",");
								for (int i = 0; i < struc.length; i++) {
									structure.add(struc[i]);
								}
								ArrayList<String> userRightsTemp = new ArrayList<String>();
								String rightsTemp = divisionRights;
								if(orgFilterChanged || filteredMode){

								}
								else{
									rightsTemp += ",0";
								}
								String[] uRights = rightsTemp.split(",");
								for (int i = 0; i < uRights.length; i++) {
									userRightsTemp.add(uRights[i]);
								}
								int x = 0;
								for(int i = 0; i < structure.size(); i++){
									for(int d = 0; d < userRightsTemp.size(); d++	){
										if(structure.get(i).equalsIgnoreCase(userRightsTemp.get(d))){
											x++;
										}
									}
								}
								boolean y = false;
								if(restrictedUsers.size() > 0){
									for (int i = 0; i < restrictedUsers.size(); i++) {
										if(userRightsTemp.contains(restrictedUsers.get(i).name)){
											y = true;
										}
									}
								}
								String log = x + " | " + uRights.length + " | " + (x == uRights.length) + " | " + y;
								
								// Without a filter or select-all choice, the box is always
								// cleared.
								if(orgFilterChanged || filteredMode || selectAllChecked){
									if(x == uRights.length && !y){
										tick = true;
									}
									
									selectAllBox.setChecked(tick);
								}
								else{
									selectAllBox.setChecked(false);
								}
							}
						}

						@Override
						public void onCancel() {
							setLoading(false);
							loading = false;
							listView.setEnabled(true);
						}

						@Override
						public void onError(String error) {
							handleApiError(error, "AttendanceV2/GetUserList");
						}
					});

		} catch (JSONException e) {
			e.getLocalizedMessage();
		}
	}

	/**
	 * Stores both lists under the keys onCreateView reads; onCreateView casts them to ArrayList of
	 * SelectableItem, so callers must pass that type.
	 */
	public static ClockingRemarkUserListFragment newInstance(Serializable ccRecipients, Serializable toBeRemoved) {
		ClockingRemarkUserListFragment f = new ClockingRemarkUserListFragment();
		Bundle b = new Bundle();
		b.putSerializable("selectedccrecipients", ccRecipients);
		b.putSerializable("toBeRemoved", toBeRemoved);
		f.setArguments(b);
		return f;
	}

	private void setLoading(boolean isLoading) {
		if (isLoading) {
			loadingIndicator.setVisibility(View.VISIBLE);
			loadingIndicator.show();
		} else {
			loadingIndicator.setVisibility(View.GONE);
			loadingIndicator.hide();
		}
	}

	/**
	 * Copies the select-all state onto every loaded row and attaches a new adapter so all rows
	 * redraw.
	 */
	private void refreshUserAdapter() {
		for (int i = 0; i < users.size(); i++) {
			users.get(i).setSelected(selectAllBox.isChecked());
		}
		userAdapter = new UserListAdapter(context, users, isRtl,
				itemListener);
		listView.setAdapter(userAdapter);
		userAdapter.notifyDataSetChanged();
	}

	/**
	 * Must run before loadSettings and setupViews, which read prefs and langPrefs; the preferences
	 * are opened through the application context.
	 */
	private void initDependencies(){
		selectedUids = new ArrayList<String>();
		context = getActivity().getApplicationContext();
		prefs = context.getSharedPreferences("MobileTimeTec",
				Context.MODE_PRIVATE);
		langPrefs = context.getSharedPreferences("MobileTimetec_Language",
				Context.MODE_PRIVATE);
		apiClient = new ServerConnector(context, getActivity());
		loadingDialog = new ClockingRemarkDialog(getActivity());
	}

	/**
	 * Checking selects only the rows loaded so far but sets the count to the server total, for
	 * example 40 loaded of TotalCount 40 shows "40 selected". Unchecking clears every selection
	 * list and the count.
	 */
	private void toggleSelectAll() {
		if (selectAllBox.isChecked()) {
			selectAllChecked = true;
			selectedUids.clear();
			selectedUsers.clear();
			restrictedUsers.clear();
			for (int i = 0; i < users.size(); i++) {
				selectedUids.add(users.get(i).type);
				selectedUsers.add(users.get(i));
			}
			selectedCount = totalCount;
		} else {
			selectAllChecked = false;
			selectedUids.clear();
			restrictedUsers.clear();
			selectedUsers.clear();
			selectedCount = 0;
		}
		updateSelectedLabel();
	}

	/**
	 * Writes into the host's static title: "3 selected" style text while anything is selected,
	 * otherwise the screen title.
	 */
	private void updateSelectedLabel() {
		if (selectedCount > 0) {
			SubContentActivity.titleView.setText(selectedCount
					+ " "
					+ langPrefs.getString("selected",
							getResources().getString(R.string.selected)));
		} else {
			SubContentActivity.titleView.setText(langPrefs.getString(
					"clockingremark",
					getResources()
							.getString(R.string.clockingremark)));
		}
	}

	/**
	 * Removes the user when unticked or when the user's division is among the restricted ids;
	 * otherwise appends it to both selection lists.
	 */
	public void updateCcSelection(SelectableItem su) {

		ArrayList<String> structure = new ArrayList<String>();
		String[] struc = restrictedOrgIds.split(",");
		for (int i = 0; i < struc.length; i++) {
			structure.add(struc[i]);
		}
		if (!su.selected || structure.contains(su.name)) {
			removeUid(su.type);
			for (int a = 0; a < selectedUsers.size(); a++) {
				if (selectedUsers.get(a).type.equalsIgnoreCase(su.type)) {
					selectedUsers.remove(a);
					break;
				}
			}

		} else {
			selectedUids.add(su.type);
			selectedUsers.add(su);
		}
	}

	/**
	 * Allow the selected CCRecipients to be saved with theirs information and allow the selected CCRecipients data to be retrieved and used across the fragments
	 *
	 */

	public void saveCcRecipients() {
		ccRecipients = new ArrayList<SelectableItem>();
		String selectedUid = "";
		for (int i = 0; i < selectedUsers.size(); i++) {
			ccRecipients.add(selectedUsers.get(i));
			selectedUid += selectedUsers.get(i).id + ",";
		}
		if (ccRecipients.size() > 0) {
			prefs.edit().putString("selectedCCRecipientUid", selectedUid.substring(0, selectedUid.length() - 1)).apply();
		}
		else{
			prefs.edit().putString("selectedCCRecipientUid", "").apply();
		}
		Collections.sort(ccRecipients, new Comparator<SelectableItem>() {
			@Override
			public int compare(SelectableItem o1, SelectableItem o2) {
				return o1.code.toLowerCase().compareTo(
						o2.code.toLowerCase());
			}
		});
		Gson jsonH = new Gson();
		String result = jsonH.toJson(ccRecipients);
		prefs.edit().putString("selectedCCRecipient", result).commit();
	}
	
	/**
	 * The selection limit is 100 users.
	 */
	public Boolean isSelectionLimitReached(){
 		if(selectedUsers.size() >= 100){
 			return true;
 		}
 		else{
 			return false;
 		}
 	}

	/**
	 * The host's confirm button is enabled at full opacity while anything is selected, otherwise
	 * disabled at half opacity.
	 */
	public void updateConfirmButton() {
		if (selectedUsers.size() > 0) {
			SubContentActivity.optionButton.setEnabled(true);
			SubContentActivity.optionButton.setAlpha(1f);
		} else {
			SubContentActivity.optionButton.setEnabled(false);
			SubContentActivity.optionButton.setAlpha(0.5f);
		}
	}

	/**
	 * Adapter callback for a row checkbox; scrollView is the checkbox and pos indexes users. At
	 * the limit, ticking a new row is reverted.
	 */
	@Override
	public void onViewScrolled(View scrollView, final View v, final int pos,
			int id) {
		CheckBox cbAvatar = (CheckBox) scrollView;
		SelectableItem su = users.get(pos);
		if(!su.selected && isSelectionLimitReached()){
			cbAvatar.setChecked(false);
		}else{
		// The item takes the checkbox state; an untick may be recorded as restricted before the
		// count changes.
		su.setSelected(cbAvatar.isChecked());
		if(!su.selected){
			trackRestrictedUser(su);
		}
			updateCount(su);
		// A single change means the selection is no longer all rows, so select-all is cleared.
		if (selectAllBox != null) {
			selectAllBox.setChecked(false);
		}
		updateCcSelection(su);
		updateConfirmButton();
		}
		// Runs on both paths so a reverted tick is redrawn as unticked.
		userAdapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// init settings
		initDependencies();
		// Settings must be loaded before setupViews and loadUsers, which use the language texts
		// and rights they set.
		loadSettings();
		if (getArguments() != null) {
			if (getArguments().containsKey("selectedccrecipients")) {
				ccRecipients = (ArrayList<SelectableItem>) getArguments()
						.getSerializable("selectedccrecipients");
			}
			if (getArguments().containsKey("toBeRemoved")) {
				excludedUsers = (ArrayList<SelectableItem>) getArguments()
						.getSerializable("toBeRemoved");
			}
		}

		rootView = inflater.inflate(R.layout.fragment_clockingremarkuserlist,
				container, false);

		setupViews(rootView);
		// reset data
		prefs.edit().putBoolean("isaccesscontrol", false).apply();
		prefs.edit().putBoolean("isStaffContactViewChild", false).apply();
		prefs.edit().putBoolean("isgroupsupvclocking", false).apply();
		prefs.edit().putBoolean("isclockingremark", true).apply();
		prefs.edit().putBoolean("isfromstaffcontact", false).apply();
		prefs.edit().putBoolean("ismonitoring", false).apply();
		// reset data end
		pageOffset = 0;
		setLoading(true);

		// Without the argument the preselection is empty.
		if (ccRecipients == null) {
			ccRecipients = new ArrayList<SelectableItem>();
		}
		// Passed-in recipients start as selected users; loadUsers then ticks their rows as pages
		// arrive.
		for (int i = 0; i < ccRecipients.size(); i++) {
			selectedUsers.add(ccRecipients.get(i));
		}

		if (ccRecipients.size() > 0) {
			selectedCount = ccRecipients.size();
			updateSelectedLabel();
		}

		loadUsers();

		// The confirm button reflects the preselection before any page loads.
		updateConfirmButton();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// The static page reference is dropped so the host does not keep a view that no longer
		// exists.
		super.onDestroyView();
		orgPage = null;
		orgPageVisible = false;
	}
	
	/**
	 * Records an unticked user only when restricted ids exist, at least one of them appears in
	 * divisionRights, and the user's division is one of them.
	 */
	public void trackRestrictedUser(SelectableItem su){
		if(!restrictedOrgIds.isEmpty()){
			ArrayList<String> structure = new ArrayList<String>();
			String[] struc = restrictedOrgIds.split(",");
			for (int i = 0; i < struc.length; i++) {
				structure.add(struc[i]);
			}
			ArrayList<String> userRightsTemp = new ArrayList<String>();
			String[] uRights = divisionRights.split(",");
			for (int i = 0; i < uRights.length; i++) {
				userRightsTemp.add(uRights[i]);
			}

			int x = 0;
			for(int i = 0; i < structure.size(); i++){
				for(int d = 0; d < userRightsTemp.size(); d++	){
					if(structure.get(i).equalsIgnoreCase(userRightsTemp.get(d))){
						x++;
					}
				}
			}

			if(x > 0){
				if(structure.contains(su.name)){
					restrictedUsers.add(su);
				}
			}
		}
	}
	
	/**
	 * A tick removes the user's restricted entries by userid and adds one to the count, an untick
	 * subtracts one; for example 4 becomes 5 and the title shows "5 selected".
	 */
	public void updateCount(SelectableItem su){
		if(su.selected){
			if(restrictedUsers.size() > 0){
				for (int i = 0; i < restrictedUsers.size(); i++) {
					if(restrictedUsers.get(i).type.equalsIgnoreCase(su.type)){
						restrictedUsers.remove(i);
					}
				}
			}
			selectedCount = selectedCount + 1;
		}
		else {
			selectedCount = selectedCount - 1;
		}
		updateSelectedLabel();
		String message = selectedCount + " Users";
	}
}
