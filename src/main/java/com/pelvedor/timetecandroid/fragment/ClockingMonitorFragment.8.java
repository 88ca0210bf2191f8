package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapter.UserCheckAdapter;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.StaffItem;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks users for the clocking monitor from a paged list and keeps the select-all box in step with
 * the per-user checks; it receives row check changes through OnCheckListener.
 */
public class ClockingMonitorFragment extends Fragment implements
		UserCheckAdapter.OnCheckListener {
	private Context context;
	private SubContentActivity activity;
	public View footerView;
	private String footerTitle;
	public TextView footerText;
	private ProgressBar footerProgress;
	private ServerConnector apiClient;
	private SharedPreferences loginPrefs, appPrefs;
	private String orgId, employeeId, selectedIds, areaNames, dialogMessage;
	private String filterIds = "";
	private boolean isRtl = false;
	private boolean hasSelectionChanged = false, hasUserSelection = false;
	private LinearLayout bottomPanel;
	private String currentFilter;
	private boolean hasFilterChanged = false;
	private String allIds = "";
	private String keywordText;
	private String currentKeyword = "";
	private int offset = 0, resultCount = 0, selectedOrgCount = 0;
    private String absent;
    private String pageTitle;
	private LinearLayout containerLayout;
	public CheckBox allCheckBox;
	private TextView titleView;
	private View rootView;
    private boolean isFullHierarchy = false;
    private boolean hasOrgSelection2 = false;
    private String filterText2 = "";

	private ArrayList<StaffItem> allUsers = new ArrayList<>();
	private ArrayList<StaffItem> displayedUsers = new ArrayList<>();
	private ArrayList<StaffItem> removedUsers = new ArrayList<>();
	private ArrayList<StaffItem> selfUsers = new ArrayList<>();

	private ArrayList<StaffItem> searchResults = new ArrayList<>();
	private boolean isSearching = false;
	private ListView userListView;
	private ViewGroup headerView;
	private Boolean allSelectedFlag = Boolean.FALSE;
	private UserCheckAdapter userAdapter = null;

    /**
     * Fetches one page of up to 150 users for the current hierarchy filter, from the current
     * offset. Fields are set as a batch on each response. The list stays disabled while the
     * request is in flight and is enabled again once a response is handled, even if its JSON fails
     * to parse.
     */
    private void loadUserList() {
        allSelectedFlag = true;
        userListView.setEnabled(false);
        ServerConnector conn;

        String finalIds = filterIds;

        conn = apiClient;
        JSONObject conn1 = new JSONObject();
        try {
            conn1.put("Username", loginPrefs.getString("username", ""));
            conn1.put("MD5Password", loginPrefs.getString("password", ""));
            conn1.put("Method", "0");
            // The full-hierarchy flag and HierarchyId together set which organizations the server
            // lists users from.
            conn1.put("FullRight", isFullHierarchy);
            conn1.put("HierarchyId", finalIds);
            // The keyword is sent only while searching, so a stale keyword never narrows a normal
            // page.
            if (isSearching) {
                conn1.put("SearchByName", currentKeyword);
            } else {
                conn1.put("SearchByName", "");
            }
            conn1.put("SelectedUserUID", "");
            conn1.put("SortUserListing", "1");
            // This must stay equal to the 150 in the page-end check further down, or paging will
            // stop early or never stop.
            conn1.put("Limit", "150");
            conn1.put("Offset", offset);

            String link = conn1.toString();
            String linkLog = "link = " + link;

            if (link.length() > 4000) {
                String lengthLog = "sb.length = " + link.length();
                int maxLogSize = 4000;
                for (int i = 0; i <= link.length() / maxLogSize; i++) {
                    int start = i * maxLogSize;
                    String chunk = (start + maxLogSize >= link.length() ? link.substring(start) : link.substring(start, start + maxLogSize));
                }
            }

            conn.sendRequest(link, "AttendanceV2/GetUserList", new ServerConnector.ResponseListener() {
                // Guards against one listener handling a second response. Only the first body is
                // parsed; later calls still reach the select-all update below.
                boolean first = false;

                @Override
                public void onResponse(String response) {
                    try {
                        if (first == false) {
                            JSONArray json = new JSONArray(response);
                            keywordText = json.getJSONObject(0).getString("LastUserId");
                            // TotalCount goes to selectedOrgCount when a user selection changed,
                            // otherwise to resultCount. Only one of the two is updated per page.
                            if (hasSelectionChanged && hasUserSelection) {
                                selectedOrgCount = json.getJSONObject(0).getInt("TotalCount");
                            } else {
                                resultCount = json.getJSONObject(0).getInt("TotalCount");
                            }
                            JSONArray arraylist = json.getJSONArray(1);
                            // The header with the select-all row is added only before any user is
                            // shown and outside search, so paging and searching never add a second
                            // header.
                            if (displayedUsers.size() == 0 && !isSearching) {
                                LayoutInflater inflater = getActivity().getLayoutInflater();
                                headerView = (ViewGroup) inflater.inflate(R.layout.memouserlist_header, userListView, false);
                                userListView.addHeaderView(headerView, null, true);
                                containerLayout = (LinearLayout) rootView.findViewById(R.id.selectall_user);
                                titleView = (TextView) rootView.findViewById(R.id.tv_select_all);
                                allCheckBox = (CheckBox) rootView.findViewById(R.id.cb_select_all);
                                titleView.setText(appPrefs.getString("selectall", getResources().getString(R.string.selectall)));
                                // Tapping the whole row toggles the box first, then applies the
                                // change like a direct tap on the box.
                                containerLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        allCheckBox.toggle();
                                        applySelectionChange();
                                        refreshUserAdapter();
                                        updateConfirmButton();
                                    }
                                });
                                allCheckBox.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        applySelectionChange();
                                        refreshUserAdapter();
                                        updateConfirmButton();
                                    }
                                });
                            }

                            for (int i = 0; i < arraylist.length(); i++) {
                                JSONObject jsonObject = arraylist.getJSONObject(i);
                                StaffItem item = new StaffItem();
                                // Rows whose userid is empty or the literal text "null" are
                                // skipped and treated as the end of the data: loading stops and
                                // the footer is removed.
                                if (!jsonObject.getString("userid").equalsIgnoreCase("") && !jsonObject.getString("userid").equalsIgnoreCase("null")) {
                                    String display = jsonObject.getString("UserUID") + " | " + jsonObject.getString("name");
                                    item.employeeId = jsonObject.getString("employeeID");
                                    item.userUid = jsonObject.getString("UserUID");
                                    item.userId = jsonObject.getString("userid");
                                    item.name = jsonObject.getString("name");
                                    item.organizationId = jsonObject.getString("OrganizationID");
                                    item.timeZone = jsonObject.getString("TimeZone");
                                    item.gender = jsonObject.getString("Gender");
                                    item.photo = jsonObject.getString("Photo");
                                    item.clockInDate = jsonObject.getString("ClockInDate");

                                    // With an organization selection, every row is pre-checked
                                    // when no filter text is set, and rows in organization "0" are
                                    // always pre-checked.
                                    if (hasOrgSelection2 && filterText2.isEmpty() ) {
                                        item.checked = true;
                                    }
                                    if (hasOrgSelection2 && item.organizationId.equalsIgnoreCase("0") ) {
                                        item.checked = true;
                                    }


                                    // The logged-in user is kept apart in selfUsers and never
                                    // listed. TotalCount is reduced by one so the count matches
                                    // the listed rows, e.g. 150 from the server shows as 149.
                                    if (item.userId.equals(loginPrefs.getString("userid", "123"))) {
                                        selfUsers.add(item);
                                        if (hasSelectionChanged && hasUserSelection) {
                                            selectedOrgCount = json.getJSONObject(0).getInt("TotalCount") - 1;
                                        } else {
                                            resultCount = json.getJSONObject(0).getInt("TotalCount") - 1;
                                        }
                                    }
                                    if (!item.userId.equals(loginPrefs.getString("userid", "123"))) {
                                        allUsers.add(item);
                                        displayedUsers.add(item);
                                    }

                                    String debug = filterText2 + " | " + item.name
                                            + " | " + item.organizationId + " | " + item.checked;

                                    // Users in removedUsers are re-checked in both lists each time
                                    // a row arrives, so earlier choices survive new pages.
                                    if (removedUsers != null && removedUsers.size() > 0) {
                                        for (int remove = 0; remove < removedUsers.size(); remove++) {
                                            for (int disp = 0; disp < displayedUsers.size(); disp++) {
                                                if (displayedUsers.get(disp).userId.equals(removedUsers.get(remove).userId)) {
                                                    displayedUsers.get(disp).checked = true;
                                                }
                                            }

                                            for (int all = 0; all < allUsers.size(); all++) {
                                                if (allUsers.get(all).userId.equals(removedUsers.get(remove).userId)) {
                                                    allUsers.get(all).checked = true;
                                                }
                                            }
                                        }
                                    }

                                    // mark users of the selected organizations as checked
                                    String[] h = filterText2.split(",");
                                    if (h != null && h.length > 0) {
                                        for (int scFilter = 0; scFilter < h.length; scFilter++) {

                                            for (int disp = 0; disp < displayedUsers.size(); disp++) {
                                                if (displayedUsers.get(disp).organizationId.equals(h[scFilter])) {
                                                    displayedUsers.get(disp).checked = true;
                                                }
                                            }

                                            for (int all = 0; all < allUsers.size(); all++) {
                                                if (allUsers.get(all).organizationId.equals(h[scFilter])) {
                                                    allUsers.get(all).checked = true;
                                                }
                                            }
                                        }
                                    }

                                    // This runs after the removed-user and organization checks, so
                                    // a search result is always left unchecked even if its
                                    // organization is selected.
                                    if (searchResults.size() > 0) {
                                        for (int w = 0; w < searchResults.size(); w++) {
                                            for (int z = 0; z < displayedUsers.size(); z++) {
                                                if (displayedUsers.get(z).userId.equals(searchResults.get(w).userId)) {
                                                    displayedUsers.get(z).checked = false;
                                                }
                                            }

                                            for (int y = 0; y < allUsers.size(); y++) {
                                                if (allUsers.get(y).userId.equals(searchResults.get(w).userId)) {
                                                    allUsers.get(y).checked = false;
                                                }
                                            }
                                        }
                                    }

                                    hasFilterChanged = false;
                                    setLoading(false);

                                    if (footerView != null) {
                                        userListView.removeFooterView(footerView);
                                    }
                                    // A fresh footer is inflated and attached after the old one is
                                    // removed, so at most one footer is on the list.
                                    footerView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                                            R.layout.staff_loadmore_footer, null, false);
                                    footerProgress = (ProgressBar) footerView.findViewById(R.id.pbfooter_staff);
                                    footerProgress.setVisibility(View.VISIBLE);
                                    footerText = (TextView) footerView.findViewById(R.id.tv_staff_pbtitlefooter);
                                    footerText.setText(footerTitle);
                                    userListView.addFooterView(footerView);
                                    // The adapter is built once and kept in userAdapter. Later
                                    // pages pass the same displayedUsers list through setItems.
                                    if (userListView.getAdapter() == null) {
                                        userAdapter = new UserCheckAdapter(context, displayedUsers, isRtl, ClockingMonitorFragment.this);
                                        userListView.setAdapter(userAdapter);
                                        userAdapter.notifyDataSetChanged();
                                    } else {
                                        userAdapter.setItems(displayedUsers);
                                        userAdapter.notifyDataSetChanged();
                                    }

                                    userListView.invalidateViews();

                                } else {

                                    hasFilterChanged = true;

                                    if (footerView != null) {
                                        userListView.removeFooterView(footerView);
                                    }

                                    setLoading(false);
                                }
                            }
                            // A page shorter than the 150 limit is taken as the last page: loading
                            // stops and the footer is removed.
                            if (arraylist.length() < 150) {
                                hasFilterChanged = true;
                                setLoading(false);
                                if (footerView != null) {
                                    userListView.removeFooterView(footerView);
                                }
                            }

                            // With no listed users the bottom panel replaces the list. This is
                            // checked after every page.
                            if (displayedUsers.size() == 0) {
                                bottomPanel.setVisibility(View.VISIBLE);
                                userListView.setVisibility(View.GONE);
                            } else {
                                bottomPanel.setVisibility(View.GONE);
                                userListView.setVisibility(View.VISIBLE);
                            }
                            first = true;
                        }
                    } catch (JSONException ex) {
                        ex.getMessage();
                        setLoading(false);
                    }

                    // user interface
                    allSelectedFlag = false;
                    userListView.setEnabled(true);

                    String debug2 = hasOrgSelection2 + " | " + searchResults.size() + " | " + filterText2
                            + " | " + allIds;

                    // The box is checked when an organization selection exists, nothing is
                    // excluded by search, and filterText2 has as many ids as allIds. Only the
                    // counts are compared, not the ids.
                    if ((hasOrgSelection2 && searchResults.size() == 0 && filterText2.split(",").length == allIds.split(",").length)) {
                        allCheckBox.setChecked(true);
                    } else if (!filterText2.isEmpty()) {

                        ArrayList<String> a1 = new ArrayList<String>();
                        String[] splitted1 = filterText2.split(",");
                        for (int i = 0; i < splitted1.length; i++) {
                            a1.add(splitted1[i]);
                        }

                        ArrayList<String> a2 = new ArrayList<String>();

                        String filt2 = filterIds;

                        // With full hierarchy rights and no selection made, organization "0" is
                        // added to the ids to match, e.g. "12,15" becomes "12,15,0".
                        if (!hasSelectionChanged && !hasUserSelection && loginPrefs.getBoolean("isfullhierarchyright",false)) {
                            filt2 += ","+ 0;
                        }

                        String[] splitted2 = filt2.split(",");
                        for (int x = 0; x < splitted2.length; x++) {
                            a2.add(splitted2[x]);
                        }

                        // Counts how many filter ids also appear in filterText2. It can only equal
                        // splitted2.length when every filter id is selected.
                        int valno = 0;
                        for (int q = 0; q < a2.size(); q++) {
                            if (a1.contains(a2.get(q))) {
                                valno = valno + 1;
                            }
                        }

                        boolean contains = false;
                        // Any search result in one of the filter organizations means a selected
                        // organization has an unchecked user, so select-all must stay off.
                        if (searchResults.size() > 0) {
                            for (int g = 0; g < searchResults.size(); g++) {
                                String scName = searchResults.get(g).organizationId;
                                String tg = scName + " | " + a2.toString();

                                if (a2.contains(searchResults.get(g).organizationId)) {
                                    contains = true;
                                }
                            }
                        }

                        String debugIsf = valno + " | " + splitted2.length + " | " + (valno == splitted2.length) + " | " + contains;

                        // With no selection of any kind the box is always cleared here, whatever
                        // the counts.
                        if ((!hasSelectionChanged && !hasUserSelection && !hasOrgSelection2)) {
                            allCheckBox.setChecked(false);
                        } else {
                            allCheckBox.setChecked((valno == splitted2.length) && !contains);
                        }
                    }
                }

                @Override
                public void onCancel() {
                    setLoading(false);
                }

                @Override
                public void onError(String error) {
                    handleRequestError(error, "AttendanceV2/GetUserList");
                }
            });

        } catch (JSONException ex2) {
            ex2.getLocalizedMessage();
        }
    }



    /**
     * Rounds half up to whole pixels, e.g. 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    private int dpToPx(int dp) {
		float density = getContext().getResources().getDisplayMetrics().density;
		return (int)(dp * density + 0.5f);
	}

	/**
	 * Drops the last four characters, e.g. "abcdef" gives "ab". Input of four or fewer characters
	 * gives "". A null input throws.
	 */
	private static String stripLastFourChars(String input) {
		int strLength = input.length();

		if(strLength < 4) {
			return "";
		} else {
			return input.substring(0, strLength - 4);
		}
	}


}
