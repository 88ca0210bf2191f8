/*
 * Lets the user pick message recipients as whole divisions or single users from a paged,
 * searchable list that an organisation tree can filter, then posts the choice to the server.
 * onCreateView restores the previous choice from DistanceCalculatorFragment's static fields and
 * opens the user-list tab, which loads the first page. Scrolling, search and the tree filter each
 * reset or advance the offset and call loadUserPage again. The select-all header, row clicks and
 * applySelectAllState share the fields selectedUids, selectedUsers, unselectedUsers and
 * selectedCount. onHeaderAction then calls confirmSelection, which writes the result back into
 * DistanceCalculatorFragment and closes the activity.
 */
package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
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
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.DivisionTreeController;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.FiveFieldEntry;
import com.pelvedor.timetecandroid.object.SettingsEntry;
import com.pelvedor.timetecandroid.object.StaffItem;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.CheckableUserAdapter;
import listitems.OrgNode;

/**
 * Create it through newInstance with a SettingsEntry argument: onCreateView reads msgState from
 * the arguments and calls methods on it straight away.
 */
public class MemoUserListFragment extends Fragment {

	/**
	 * Holds the "MobileTimeTec" preferences: login name, MD5 password, scmode, own DivisionID and
	 * userid, plus the uAccessControl list written after the divisions load.
	 */
	private SharedPreferences prefs;
	/**
	 * Holds localized text overrides keyed by name; every lookup falls back to the bundled string
	 * resource.
	 */
	private static SharedPreferences languagePrefs;
	private UserlistActivity userListActivity;
	private Button memoOrgButton,memoUserListButton,filterOrgButton,backButton;
	private ImageView memoOrgIcon,userListIcon;
	/**
	 * Set true when the tree page opens; only the Select button sets it back to false.
	 */
	public static boolean orgStructureShown = false;
	private TextView msgText;
	private DivisionTreeController orgStructureView;
	private ViewGroup orgContainer;
	/**
	 * Division entries from DivisionTreeController: first is the division id, third the display
	 * name (see findOrgName), fifth a user count parsed with Integer.parseInt in
	 * applySelectAllState.
	 */
	private ArrayList<FiveFieldEntry> orgItems = new ArrayList<FiveFieldEntry>();
	/**
	 * Division ids last applied from the tree; they are checked again when the tree page is
	 * reopened.
	 */
	private ArrayList<String> selectedOrgIds = new ArrayList<String>();
	private List<OrgNode> orgNodes = new ArrayList<OrgNode>();
	private LinearLayout memoUserListLayout, orgStructurePage, orgContentLayout, noResultLayout, msgLayout, tabsLayout,
	filterOrgLayout;
	private AVLoadingIndicatorView loadingIndicator;
	private ListView userListView;
	/**
	 * The Select button sets hasOrgFilter and filterActive together, so they normally agree;
	 * applySelectAllState and the page-load check only handle the both-true and both-false cases.
	 */
	private boolean hasOrgFilter = false, isSearching = false, filterActive = false, showCheckBoxes = false;
	/**
	 * True while a page request is running; search submit and close do nothing while it is set.
	 */
	private Boolean loading = Boolean.FALSE;
	private Context context;
	private View rootView;
	private ServerConnector apiClient;
	/**
	 * divisionRights is every division id from the tree, joined with ","; selectedDivisionIds is
	 * the set the filter covers; divisionFilterIds is sent as DivisionRights in page requests and
	 * stays "" when there is no filter.
	 */
	private String username, md5Password, divisionRights = "", selectedDivisionIds = "", divisionFilterIds = "", searchText = "",
	orgStructureText, titleText, timeoutTitle, timeoutMessage;

	public CheckBox selectAllCheckBox;
	private TextView selectAllText, noResultText;
	public TextView footerText;
	private LinearLayout selectAllLayout;
	private ClockingRemarkDialog loadingDialog;
	private LocalizedDateFormatter dateFormatter;
	/**
	 * filteredUsers and displayedUsers get the same StaffItem objects, so a selected flag set
	 * through one shows in the other; displayedUsers backs the adapter.
	 */
	private ArrayList<StaffItem> filteredUsers = new ArrayList<StaffItem>(),displayedUsers = new ArrayList<>(),
			ownUsers = new ArrayList<>();
	private CheckableUserAdapter userAdapter = null;
	private static String argumentKey = "customProp";
	/**
	 * offset moves in steps of 150, matching the page Limit; totalCount and filteredTotalCount
	 * hold the server's TotalCount for the unfiltered and the filtered listing.
	 */
	private int scMode, divisionId, offset = 0, totalCount = 0, filteredTotalCount = 0, selectedCount = 0;
	private boolean fullRight = false, allLoaded = false;
	public View footerView;
	private ProgressBar footerProgress;
	/**
	 * selectedUids lists, joined with ",", the division ids whose members all count as selected; a
	 * "0" entry marks select-all, and ",0" means select-all chosen before divisionRights was
	 * known.
	 */
	private String loadingText, selectedUids = "";
	/**
	 * selectedUserUids holds the userId values of users picked one by one; unselectedUids is
	 * rebuilt in applySelectAllState while duplicates are dropped from selectedUids.
	 */
	private List<String> selectedUserUids = new ArrayList<>(), unselectedUids = new ArrayList<>();
	private boolean selectAll = false;
	/**
	 * selectedUsers are single picks outside any selected division; unselectedUsers are members of
	 * selected divisions that were unticked, and they override the division selection.
	 */
	private ArrayList<StaffItem> selectedUsers = new ArrayList<>(), unselectedUsers = new ArrayList<>();
	/**
	 * Read from the fragment arguments; decides whether the message banner and the tab bar are
	 * shown.
	 */
	private SettingsEntry msgState;
	private ViewGroup headerView;

	/**
	 * Sends the current selection to the server and hands the result to DistanceCalculatorFragment.
	 * Each list is joined with ","; an empty list gives an empty string.
	 */
	public void confirmSelection() {
		String selectedUserName = "", selectedUserID = "", unselectedUIDList = "";

		// Joins the single picks by userUid into SelectedUserUID; for users with uids "A" and "B"
		// this gives "A,B".
		for(int i = 0; i < selectedUsers.size(); i++){
			if(!selectedUserName.equalsIgnoreCase(""))
				selectedUserName += ",";
			selectedUserName += selectedUsers.get(i).userUid;
		}

		// The exclusions are joined the same way and sent as UnselectedUserUID.
		for(int i = 0; i < unselectedUsers.size(); i++){
			if(!unselectedUIDList.equalsIgnoreCase(""))
				unselectedUIDList += ",";
			unselectedUIDList += unselectedUsers.get(i).userUid;
		}

		// division "0" only marks select-all and is not sent
		String[] selectedUserIDs = selectedUids.split(",");
		// Example: "3,5,0" becomes "3,5". For ",0" the split gives "" and "0"; the empty entry
		// adds nothing and "0" is skipped, so the result is "".
		for(int i = 0; i < selectedUserIDs.length; i++)
			if(!selectedUserIDs[i].equalsIgnoreCase("0")){
				if(!selectedUserID.isEmpty())
					selectedUserID += ",";
				selectedUserID += selectedUserIDs[i];
			}
		// From here selectedUids no longer holds the marker; select-all reaches the server only
		// through the IsSelectAll flag.
		selectedUids = selectedUserID;

		// The count is handed over before the request, so DistanceCalculatorFragment gets it even
		// if the request later fails.
		DistanceCalculatorFragment.selectedCount = selectedCount;
		submitUserSelection(selectedUserName, unselectedUIDList, selectedUserID);
	}

	/**
	 * Shows the loading indicator and posts the selection to AttendanceV2/GetUserList. Only a
	 * parsed reply copies the selection state into DistanceCalculatorFragment and closes the
	 * activity; a parse error or timeout leaves that state unchanged.
	 */
	private void submitUserSelection(final String users, final String unselectedUser, final String divisionID){
		showLoading(true);
		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put("Username",username);
			jsonRequest.put("MD5Password",md5Password);
			jsonRequest.put("Method","0");
			jsonRequest.put("FullRight",fullRight);
			jsonRequest.put("DivisionRights",divisionRights);
			jsonRequest.put("IsSelectAll",selectAll);
			jsonRequest.put("SelectedUserUID",users);
			jsonRequest.put("UnselectedUserUID",unselectedUser);
			jsonRequest.put("SelectedDivisionID",divisionID);
			jsonRequest.put("SortUserListing","1");

			// The JSON text is the request body passed to sendRequest.
			final String link = jsonRequest.toString();
			String str = "link = " + link;
			StringBuilder sb = new StringBuilder();
			sb.append(link);
			final int segmentSize = 4000;
			String outString;
			if (sb.length() > segmentSize) {
				String sbLength = "sb.length = " + sb.length();
				for (int i=0; i<= sb.length()/segmentSize; i++) {
					int end = (i+1)*segmentSize > sb.length() ? sb.length() : (i+1)*segmentSize;
					outString = sb.substring(i*segmentSize, end);
				}
			} else {
				outString = sb.toString();
			}

			apiClient.sendRequest(link,"AttendanceV2/GetUserList", new ServerConnector.ResponseListener() {
				@Override
				public void onResponse(String result) {
					try {
						JSONArray jsonArray = new JSONArray(result);
						// Element 1 of the reply array is read as the list of resolved recipients.
						JSONArray selecteduser = jsonArray.getJSONArray(1);
						String username = "";
						String userid = "";

						// UserUIDs are joined with "," (two rows give "U1,U2"), and only this list
						// reaches recipientUid.
						for(int i = 0; i < selecteduser.length(); i++){
							if(!username.isEmpty())
								username += "<br>";

							username += selecteduser.getJSONObject(i).getString("name");

							if(!userid.isEmpty())
								userid += ",";

							userid += selecteduser.getJSONObject(i).getString("UserUID");
						}

						// These assignments hand over the same list objects rather than copies, so
						// the next onCreateView resumes with exactly this state.
						DistanceCalculatorFragment.recipientNames = selectedUserUids;
						DistanceCalculatorFragment.allReports = selectedUsers;
						DistanceCalculatorFragment.personalReports = unselectedUsers;
						DistanceCalculatorFragment.pendingReportId = selectedUids;
						DistanceCalculatorFragment.isSending = selectAll;
						DistanceCalculatorFragment.selectedRecipients.clear();
						DistanceCalculatorFragment.recipientUid = userid;
						DistanceCalculatorFragment.updateUserlistButton();

						userListActivity.closeActivity();
					}catch (JSONException e) {
						String error = e.getMessage();
						showLoading(false);
						updateConfirmButton();
					}
				}

				@Override
				public void onCancel() {
					showLoading(false);
				}

				@Override
				public void onError(String error) {
					// On a timeout the indicator stays on until the user chooses: retry repeats
					// the call with the same three strings, and cancel closes the activity without
					// handing anything over.
					loadingDialog.showTimeoutDialog(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
						@Override
						public void onPositive() {
							showLoading(false);
							loadingDialog.dismiss();
							submitUserSelection(users, unselectedUser, divisionID);
						}

						@Override
						public void onCancel2() {
							showLoading(false);
							loadingDialog.dismiss();
							userListActivity.closeActivity();
						}
					});
				}
			});
		} catch (JSONException e) {
			e.getLocalizedMessage();
		}
	}

	/**
	 * Handles failures of the page load only. Retry calls loadUserPage again with the current
	 * offset, search text and filter, so the same page is asked for again.
	 */
	private void onRequestError(String error, String type) {
		if(type.equalsIgnoreCase("AttendanceV2/GetUserList")){
			loadingDialog.showTimeoutDialog(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
				@Override
				public void onPositive() {
					showLoading(false);
					loadingDialog.dismiss();
					loadUserPage();
				}

				@Override
				public void onCancel2() {
					showLoading(false);
					loadingDialog.dismiss();
					userListActivity.closeActivity();
				}
			});
		}
	}

	public MemoUserListFragment() {
	}

	/**
	 * With selectedCount 12 the title reads "12" plus the localized "selected" text; at zero or
	 * below the plain screen title comes back.
	 */
	private void refreshSelectedTitle(){
		if (selectedCount > 0)
			UserlistActivity.titleView.setText(selectedCount+" "+
					languagePrefs.getString("selected",getResources().getString(R.string.selected))
			);
		else
			showTitle();
	}

	/**
	 * Call this after the user's selected flag has been flipped. A user whose division is already
	 * in selectedUids is never kept as a single pick. Example: with selectedUids "4,7", ticking a
	 * user of division "7" removes that user from the pick lists instead of adding them.
	 */
	public void toggleUserSelection(StaffItem user){
		String[] alreadySelectedDiv = selectedUids.split(",");
		List<String> alreadySelectedList = new ArrayList<>();

		for(int i = 0; i < alreadySelectedDiv.length; i++)
			alreadySelectedList.add(alreadySelectedDiv[i]);

		// users of an already selected division are covered by the division itself
		if(!user.selected || alreadySelectedList.contains(user.divisionId)) {
			removeSelectedUser(user.userId);
			for (int i = 0; i < selectedUsers.size(); i++) {
				if (selectedUsers.get(i).userId.equalsIgnoreCase(user.userId)) {
					selectedUsers.remove(i);
					break;
				}
			}
		} else {
			selectedUserUids.add(user.userId);
			selectedUsers.add(user);
		}

		String str = selectedUserUids.size() + " | " + selectedUserUids.toString() + " | " + unselectedUsers.size();
	}

	/**
	 * Returns false once uid is already in unselectedUids; applySelectAllState fills that list
	 * while asking this, so only the first copy of each id is kept.
	 */
	private boolean isNotUnselected(String uid){
		boolean isUid = true;

		for(int i = 0; i< unselectedUids.size(); i++){
			if(unselectedUids.get(i).equalsIgnoreCase(uid)){
				isUid = false;
			}
		}

		return isUid;
	}

	/**
	 * Removes uid from selectedUserUids by rebuilding the list from its joined text. With more
	 * than one entry the field gets a new list object, so it is no longer the list shared with
	 * DistanceCalculatorFragment until confirmSelection hands it over again.
	 */
	private void removeSelectedUser(String uid){
		String selectedUsers = selectedUserUids.toString().replace("[","").replace("]","").trim();
		for(int i = 0; i < selectedUserUids.size(); i++){
			if(selectedUserUids.get(i).equalsIgnoreCase(uid)) {
				if(selectedUserUids.size() == 1)
					selectedUserUids.clear();
				else {
					// The lookarounds match whole entries only, so removing "1" from "1, 12"
					// leaves "12".
					selectedUsers = selectedUsers.replaceAll("(?<=^|, )" + Pattern.quote(selectedUserUids.get(i)) + "(?=, |$)","");
					String data[] = selectedUsers.split(", ");

					selectedUserUids = new ArrayList<>();
					for(int j = 0; j<data.length; j++)
						if(!data[j].equalsIgnoreCase(""))
							selectedUserUids.add(data[j]);
				}
			}
		}
	}

	/**
	 * Rebuilds the division selection, the pick lists and selectedCount after the header checkbox
	 * changes. Without a filter a tick means every user; with a filter it adds or removes only the
	 * filtered divisions. If only one of hasOrgFilter and filterActive is true, nothing but the
	 * title changes.
	 */
	private void applySelectAllState(){
		String desString = selectedUids + " | enter | " + unselectedUsers.size();
		if(selectAllCheckBox.isChecked()){
			if(!hasOrgFilter && !filterActive){
				selectAll = true;
				// If the divisions are not loaded yet, divisionRights is "" and this gives ",0";
				// onDivisionsLoaded later widens it to the full list.
				selectedUids = divisionRights + ",0";
				selectedUserUids.clear();
				selectedUsers.clear();
				unselectedUsers.clear();
				selectedCount = totalCount;

			} else if(hasOrgFilter && filterActive){
				String selUidStr = selectedUids;
				if(!selUidStr.isEmpty())
					selUidStr += ",";

				selUidStr += selectedDivisionIds;
				selectedUids = selUidStr;
				// Every tracked exclusion gets its flag cleared before the exclusions of the
				// filtered divisions are dropped below.
				for(int i=0; i<unselectedUsers.size();i++){
					unselectedUsers.get(i).selected = false;
				}

				String[] divid = selectedDivisionIds.split(",");

				// remove unselected users that belong to the filtered divisions
				List<String> divlist =  new ArrayList<>();
				ArrayList<StaffItem> tmpList =  new ArrayList<>();
				for(int i=0; i<divid.length; i++){
					divlist.add(divid[i]);
				}
				for(int i=0; i<unselectedUsers.size(); i++){
					if(!divlist.contains(unselectedUsers.get(i).divisionId)) {
						String tmp = unselectedUsers.get(i).name + " | " + unselectedUsers.get(i).divisionId;
						tmpList.add(unselectedUsers.get(i));
					}
				}
				unselectedUsers = tmpList;

				// drop duplicate division ids
				String divuidlist = "";
				String[] selectedUids2 = selectedUids.split(",");
				unselectedUids = new ArrayList<>();
				// Example: "3,5,3" becomes "3,5".
				for(int i = 0; i < selectedUids2.length; i++){
					if(isNotUnselected(selectedUids2[i])){
						unselectedUids.add(selectedUids2[i]);
					}
				}

				for(int i=0; i<unselectedUids.size();i++){
					if(!divuidlist.isEmpty())
						divuidlist += ",";
					divuidlist += unselectedUids.get(i);
				}
				selectedUids = divuidlist;

				// selected users of the filtered divisions are covered by the divisions
				ArrayList<StaffItem> tmpSelectedList =  new ArrayList<>();
				for(int i = 0; i<selectedUsers.size(); i++){
					if(!divlist.contains(selectedUsers.get(i).divisionId)){
						tmpSelectedList.add(selectedUsers.get(i));
					}
				}
				selectedUsers = tmpSelectedList;

				// After an earlier select-all, the count is the users of the listed divisions plus
				// the users in no listed division, adjusted for single picks and exclusions.
				if(selectAll){
					String[] divid2 = divisionRights.split(",");
					List<String> divlist2 =  new ArrayList<>();
					for(int i = 0; i<divid2.length; i++){
						divlist2.add(divid2[i]);
					}

					int usercount = 0;
					for(int i=0; i<orgItems.size(); i++){
						if(divlist2.contains(orgItems.get(i).first)){
							usercount += Integer.parseInt(orgItems.get(i).fifth);
						}
					}

					// users outside the listed divisions
					int remainingCount = (divlist2.contains(prefs.getString("DivisionID", "1")) ? totalCount + 1 : totalCount)
							- usercount;
					String str = remainingCount + " | " + totalCount + " | " + usercount;

					if(!selectedUids.isEmpty()){
						selectedCount = 0;
						String[] selectedDivid = selectedUids.split(",");
						List<String> selectedDivlist = new ArrayList<>();
						for (int i = 0; i < selectedDivid.length; i++) {
							selectedDivlist.add(selectedDivid[i]);
						}

						boolean userinMyDiv = false;
						// Sums the counts of the selected divisions. The own division, when
						// selected and not empty, takes one off, matching the extra one added to
						// remainingCount above.
						for (int i = 0; i < orgItems.size(); i++) {
							if (selectedDivlist.contains(orgItems.get(i).first)) {
								selectedCount += Integer.parseInt(orgItems.get(i).fifth);
							}

							if(orgItems.get(i).first.equalsIgnoreCase(prefs.getString("DivisionID", "1")) && Integer.parseInt(orgItems.get(i).fifth) != 0)
								userinMyDiv = true;
						}

						if(selectedDivlist.contains(prefs.getString("DivisionID", "1")) && userinMyDiv)
							selectedCount--;
					}

					// Example: 15 from divisions + 6 remaining - 2 exclusions + 1 single pick =
					// 20.
					selectedCount = (selectedCount + remainingCount) - unselectedUsers.size() + selectedUsers.size();

				} else {
					// Without an earlier select-all, only the selected divisions' counts are
					// summed.
					if(!selectedUids.isEmpty()){
						selectedCount = 0;
						String[] selectedDivid = selectedUids.split(",");
						List<String> selectedDivlist = new ArrayList<>();
						for (int i = 0; i < selectedDivid.length; i++) {
							selectedDivlist.add(selectedDivid[i]);
						}

						int usercount = 0;
						for (int i = 0; i < orgItems.size(); i++) {
							if (selectedDivlist.contains(orgItems.get(i).first)) {
								selectedCount += Integer.parseInt(orgItems.get(i).fifth);
							}

							if(orgItems.get(i).first.equalsIgnoreCase(prefs.getString("DivisionID", "1"))){
								usercount = Integer.parseInt(orgItems.get(i).fifth);
							}

						}
					}

					// Example: divisions holding 8 users, 1 exclusion and 2 single picks give 8 -
					// 1 + 2 = 9.
					selectedCount = selectedCount - unselectedUsers.size() + selectedUsers.size();
				}
			}

		} else{
			if(!hasOrgFilter && !filterActive){
				// Without a filter, unticking drops the whole division selection and every
				// exclusion and sets the count to zero.
				selectAll = false;
				selectedUids = "";
				selectedUserUids.clear();
				unselectedUsers.clear();
				selectedCount = 0;
			} else if(hasOrgFilter && filterActive) {
				// remove only the filtered divisions from selectedUids
				String selectedUidStr = selectedUids.toString();
				String[] selectedUidArray = selectedUidStr.split(",");
				List<String> selectedUidList =  new ArrayList<>();
				for(int i = 0; i<selectedUidArray.length; i++){
					selectedUidList.add(selectedUidArray[i]);
				}

				String[] selectedDivIdArray = selectedDivisionIds.split(",");
				List<String> selectedDivisionIdList =  new ArrayList<>();
				for(int i = 0; i<selectedDivIdArray.length; i++){
					selectedDivisionIdList.add(selectedDivIdArray[i]);
				}

				for(int i=0; i < selectedDivisionIdList.size(); i++){
					if(selectedUidList.contains(selectedDivisionIdList.get(i))){
						// Entries are bounded by commas, so removing "3" from "3,12,30" gives
						// ",12,30", which the loop below rebuilds as "12,30".
						selectedUidStr = selectedUidStr.replaceAll("(?<=^|,)" + Pattern.quote(selectedDivisionIdList.get(i)) + "(?=,|$)","");
					}
				}

				String[] selectedUidArray2 = selectedUidStr.split(",");
				selectedUids = "";
				for(int i=0; i < selectedUidArray2.length; i++){
					if(!selectedUidArray2[i].equals("")) {
						if (!selectedUids.isEmpty())
							selectedUids += ",";
						selectedUids += selectedUidArray2[i];
					}
				}

				String[] divid = selectedDivisionIds.split(",");

				// remove unselected users that belong to the filtered divisions
				List<String> divlist =  new ArrayList<>();
				ArrayList<StaffItem> tmpList =  new ArrayList<>();
				for(int i=0; i<divid.length; i++){
					divlist.add(divid[i]);
				}
				for(int i=0; i<unselectedUsers.size(); i++){
					if(!divlist.contains(unselectedUsers.get(i).divisionId))
						tmpList.add(unselectedUsers.get(i));
				}
				unselectedUsers = tmpList;

				// Takes the filtered listing's total off a non-zero count; example: 40 - 15 = 25.
				// A zero count stays at zero.
				int total = selectedCount;

				if(total != 0)
					selectedCount = total - filteredTotalCount;
			}
		}

		String desString2 = selectedUids + " | enter | " + unselectedUsers.size() + " | " + selectedCount;

		refreshSelectedTitle();
		desString2 = selectedCount + " Users";
	}

	/**
	 * Moves selectedCount by one in the direction of the new flag; ticking also takes the user out
	 * of the exclusions.
	 */
	public void updateSelectedCount(StaffItem user){
		if(user.selected) {
			if (unselectedUsers.size() > 0) {
				for (int i = 0; i < unselectedUsers.size(); i++) {
					if (unselectedUsers.get(i).userId.equalsIgnoreCase(user.userId)) {
						unselectedUsers.remove(i);
					}
				}
			}

			selectedCount = selectedCount + 1;
		} else {
			selectedCount = selectedCount - 1;
		}

		refreshSelectedTitle();
		String desString = selectedCount + " Users";
	}

	public void addUnselectedUser(StaffItem user){
		// only users of a selected division are tracked as unselected
		if(!selectedUids.isEmpty()){
			List<String> selectedUidList = new ArrayList<>();
			String[] selectedUidArray = selectedUids.split(",");
			boolean isAll = false;
			for (int i = 0; i < selectedUidArray.length; i++)
				selectedUidList.add(selectedUidArray[i]);

			List<String> selectedDivisionIdList = new ArrayList<>();
			String[] selectedDivIdArray = selectedDivisionIds.split(",");
			for (int i = 0; i < selectedDivIdArray.length; i++)
				selectedDivisionIdList.add(selectedDivIdArray[i]);

			// This local shadows the field. It counts how many filtered division ids appear in
			// selectedUids; for selectedUids "2,5" and filter "5,9" it is 1.
			int selectedCount = 0;
			for (int i = 0; i < selectedUidList.size(); i++) {
				for (int j = 0; j < selectedDivisionIdList.size(); j++) {
					if (selectedUidList.get(i).equalsIgnoreCase(selectedDivisionIdList.get(j))) {
						selectedCount += 1;
					}
				}
			}

			if (selectedCount == selectedDivIdArray.length) {
				isAll = true;
			}

			String desString = selectedCount + " | " + selectedDivIdArray.length + " | " + isAll;

			// Without a filter, or when at least one filtered division is in selectedUids, the user
			// is tracked if the user's own division is in it too, or if selectedUids is a select-all
			// made before the divisions were loaded (",0"), which covers every user.
			if (selectedCount > 0 || (!hasOrgFilter && !filterActive)) {
				if (selectedUidList.contains(user.divisionId) || selectedUids.equals(",0"))
					unselectedUsers.add(user);
			}
		}
	}

	/**
	 * The indicator is both hidden from layout and stopped, so it does not keep its space in the
	 * layout.
	 */
	private void showLoading(boolean enable){
		if(enable){
			loadingIndicator.setVisibility(View.VISIBLE);
			loadingIndicator.show();
		}
		else {
			loadingIndicator.setVisibility(View.GONE);
			loadingIndicator.hide();
		}
	}

	/**
	 * Applies the header checkbox to every loaded row and replaces the adapter with a new one
	 * built on displayedUsers.
	 */
	private void refreshSelectAll(){
		for(int i =0; i<displayedUsers.size(); i++)
			displayedUsers.get(i).setSelected(selectAllCheckBox.isChecked());

		userAdapter = new CheckableUserAdapter(context, displayedUsers, showCheckBoxes,this);
		userListView.setAdapter(userAdapter);
		userAdapter.notifyDataSetChanged();
	}

	private void initDefaults()	{
	}

	/**
	 * The argument is stored under "customProp"; onCreateView reads it back and casts it to
	 * SettingsEntry.
	 */
	public static MemoUserListFragment newInstance(Serializable CustomProp) {
		MemoUserListFragment fragment = new MemoUserListFragment();
		Bundle args = new Bundle();
		args.putSerializable(argumentKey, CustomProp);
		fragment.setArguments(args);
		return fragment;
	}

	public void showTitle(){
		UserlistActivity.titleView.setText(titleText);
	}

	/**
	 * Confirm is enabled while there is at least one single pick or a non-empty division
	 * selection, and dimmed to half opacity otherwise.
	 */
	public void updateConfirmButton(){
		if(selectedUserUids.size() > 0 || !selectedUids.isEmpty()){
			UserlistActivity.optionButton.setEnabled(true);
			UserlistActivity.optionButton.setAlpha((float) 1.0);
		} else {
			UserlistActivity.optionButton.setEnabled(false);
			UserlistActivity.optionButton.setAlpha((float) 0.5);
		}
	}

	/**
	 * When the tree page is open, Back closes it without applying the tree selection; otherwise it
	 * leaves the activity.
	 */
	public void onBackPressed() {
		if(orgStructurePage.getVisibility() == View.VISIBLE){
			orgStructurePage.setVisibility(View.GONE);
			UserlistActivity.optionButton.setVisibility(View.VISIBLE);
			return;
		}

		userListActivity.closeActivity();
	}

	/**
	 * The button is disabled first so it cannot be pressed again while the request started by
	 * confirmSelection is running.
	 */
	public void onHeaderAction() {
		UserlistActivity.optionButton.setEnabled(false);
		UserlistActivity.optionButton.setAlpha((float) 0.5);
		if(memoUserListLayout.getVisibility() == View.VISIBLE) {
			confirmSelection();
		} else if(orgContentLayout.getVisibility() == View.VISIBLE){
			backButton.performClick();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The argument must be present: msgState is used below without a check.
		if(getArguments() != null)
			msgState = (SettingsEntry) getArguments().getSerializable(argumentKey);

		initDefaults();

		prefs = getActivity().getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
		languagePrefs = getActivity().getSharedPreferences("MobileTimetec_Language", 0);
		context = getActivity().getApplicationContext();

		apiClient = new ServerConnector(context, getActivity());
		userListActivity = (UserlistActivity) getActivity();
		loadingDialog = new ClockingRemarkDialog(getActivity());
		dateFormatter = new LocalizedDateFormatter(getActivity());

		username = prefs.getString("username", "");
		md5Password = prefs.getString("password", "");
		// scmode and DivisionID must be numeric strings, or parseInt throws here.
		scMode = Integer.parseInt(prefs.getString("scmode", "1"));
		divisionId = Integer.parseInt(prefs.getString("DivisionID", "1"));
		// The first page is therefore requested with FullRight true and an empty DivisionRights.
		fullRight = true;

		languagePrefs.getString("all",getResources().getString(R.string.all));
		loadingText = languagePrefs.getString("loading",getResources().getString(R.string.loading));
		orgStructureText = languagePrefs.getString("orgstructure",getResources().getString(R.string.orgstructure));
		languagePrefs.getString("memo",getResources().getString(R.string.memo));
		titleText = languagePrefs.getString("distancecalculator",getResources().getString(R.string.distancecalculator));
		timeoutTitle = languagePrefs.getString("titletimeout",getResources().getString(R.string.titletimeout));
		timeoutMessage = languagePrefs.getString("msgtimeout",getResources().getString(R.string.msgtimeout));

		rootView = inflater.inflate(R.layout.fragment_memouserlist, container, false);

		loadingIndicator = (AVLoadingIndicatorView) rootView.findViewById(R.id.avi);
		orgContentLayout = (LinearLayout) rootView.findViewById(R.id.ll_org_content);
		memoUserListLayout = (LinearLayout) rootView.findViewById(R.id.ll_memo_userlist);
		orgStructurePage = (LinearLayout) rootView.findViewById(R.id.v_orgstructure_page);
		tabsLayout = (LinearLayout) rootView.findViewById(R.id.ll_tabs);
		msgLayout = (LinearLayout) rootView.findViewById(R.id.ll_msg);
		msgText = (TextView) rootView.findViewById(R.id.tv_msg);

		// An enabled setting shows the banner with its name; a visible setting hides the tab bar.
		if(msgState.isEnabled()){
			msgLayout.setVisibility(View.VISIBLE);
			msgText.setText(msgState.getName());
		} else {
			msgLayout.setVisibility(View.GONE);
			msgText.setText("");
		}

		if(msgState.isVisible()){
			tabsLayout.setVisibility(View.GONE);
		} else {
			tabsLayout.setVisibility(View.VISIBLE);
		}

		memoOrgButton = (Button) rootView.findViewById(R.id.btn_memo_org);
		memoUserListButton = (Button) rootView.findViewById(R.id.btn_memo_userlist);
		filterOrgButton = (Button) rootView.findViewById(R.id.btn_filter_orgstructure);
		memoOrgIcon = (ImageView) rootView.findViewById(R.id.iv_btnmemoorg);
		userListIcon = (ImageView) rootView.findViewById(R.id.iv_btnuserlist);

		searchView = (SearchView) rootView.findViewById(R.id.sv_userlist);
		userListView = (ListView) rootView.findViewById(R.id.lv_memo_userlist);

		// Switches to the organisation tab and enables the save button there.
		memoOrgButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				memoOrgButton.setBackgroundResource(R.drawable.btn_left_pressed);
				memoOrgButton.setTextColor(Color.parseColor("#1e78aa"));
				memoUserListButton.setBackgroundResource(R.drawable.btn_right_notselected);
				memoUserListButton.setTextColor(getActivity().getResources().getColor(R.color.text_light));
				memoUserListLayout.setVisibility(View.GONE);
				orgContentLayout.setVisibility(View.VISIBLE);
				UserlistActivity.optionButton.setImageResource(R.drawable.icn_save);
				UserlistActivity.optionButton.setAlpha((float) 1.0);
				UserlistActivity.optionButton.setEnabled(true);
				memoOrgIcon.setImageResource(R.drawable.icn_orgchart_white);
				userListIcon.setImageResource(R.drawable.icn_usertab);

				showTitle();
			}
		});
		// Switches to the user-list tab with confirm dimmed. Only an empty list triggers a
		// first-page load; after that the confirm state and title follow the current selection.
		memoUserListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				memoOrgButton.setBackgroundResource(R.drawable.btn_left_notselected);
				memoOrgButton.setTextColor(getActivity().getResources().getColor(R.color.text_light));
				memoUserListButton.setBackgroundResource(R.drawable.btn_right_pressed);
				memoUserListButton.setTextColor(Color.parseColor("#1e78aa"));
				orgContentLayout.setVisibility(View.GONE);
				UserlistActivity.subOptionButton.setVisibility(View.INVISIBLE);

				UserlistActivity.optionButton.setImageResource(R.drawable.icn_save);
				UserlistActivity.optionButton.setAlpha((float) 0.5);
				UserlistActivity.optionButton.setEnabled(false);

				memoUserListLayout.setVisibility(View.VISIBLE);
				memoOrgIcon.setImageResource(R.drawable.icn_orgchart);
				userListIcon.setImageResource(R.drawable.icn_usertab_white);
				if(displayedUsers.size()==0) {
					offset = 0;
					showLoading(true);
					loadUserPage();
				}

				updateConfirmButton();
				refreshSelectedTitle();
			}
		});

        searchView.setQueryHint(languagePrefs.getString("search",getResources().getString(R.string.search)));
        searchView.setQuery("", false);
		// Expanding the view and then clearing focus shows the search field without raising the
		// keyboard.
		searchView.setIconified(false);
		searchView.clearFocus();
		searchView.setFocusable(false);
		// Closing the search resets to the unfiltered first page; adapter, footer and header are
		// cleared first so the header is built again on reload.
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				if(!loading) {
					isSearching=false;
					filteredUsers.clear();
					displayedUsers.clear();
					userAdapter.clearItems();
					userAdapter.notifyDataSetChanged();
					if (footerView != null) {
						userListView.removeFooterView(footerView);
					}
					if(headerView!=null) {
						userListView.removeHeaderView(headerView);
					}
					offset=0;
					showLoading(true);
					loadUserPage();
				}
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
				// Blank queries are ignored; a query such as "  ann " is sent as "ann". The header
				// is removed because search results are shown without the select-all row.
				if(!loading){
					userListView.removeHeaderView(headerView);
					if(query.trim().length()>0) {
						query = query.replaceAll("^\\s+", "");
						query = query.replaceAll("\\s+$", "");
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(searchView.getApplicationWindowToken(), 0);
						searchView.clearFocus();
						isSearching = true;
						searchText = query;
						filteredUsers.clear();
						displayedUsers.clear();
						userAdapter.clearItems();
						userAdapter.notifyDataSetChanged();
						if (footerView != null) {
							userListView.removeFooterView(footerView);
						}
						offset = 0;
						showLoading(true);
						loadUserPage();
					}
				}
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        filterOrgLayout = (LinearLayout) rootView.findViewById(R.id.v_attn_filter_orgstruc);
        filterOrgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	filterOrgButton.performClick();
            }
        });

		orgContainer = (ViewGroup) orgStructurePage.findViewById(R.id.container);
		// Select stays disabled until the divisions arrive, since the Select handler reads the
		// tree and orgItems.
		final Button selectButton = (Button) orgStructurePage.findViewById(R.id.btn_orgstruc_select);
		selectButton.setText(languagePrefs.getString("select",getResources().getString(R.string.btn_select)));
		selectButton.setEnabled(false);
        filterOrgButton.setText(orgStructureText);
		filterOrgButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserlistActivity.optionButton.setVisibility(View.GONE);
				orgStructurePage.setVisibility(View.VISIBLE);
				orgStructureShown = true;

				String accessControl = "1  " + prefs.getString("uAccessControl", "");
				// The tree is built once, on first open; later opens only restore the checked ids.
				// filterActive is cleared on first open.
				if (orgItems.isEmpty()) {
					filterActive = false;
					orgStructureView = new DivisionTreeController(context,getActivity(), orgContainer,
							new DivisionTreeController.DivisionCallback() {
								@Override
								public void onDivisionsLoaded(ArrayList<FiveFieldEntry> divisions) {
									orgItems = divisions;

									// Example: divisions 1, 4 and 9 give "1,4,9". The text is
									// appended to, so a second load would extend the existing
									// list.
									for (FiveFieldEntry object : divisions) {
										if (!divisionRights.isEmpty())
											divisionRights += ",";
										divisionRights += object.first;
									}

									// A select-all made before the divisions were known becomes
									// the full division list plus the marker.
									if (selectedUids.equals(",0"))
										selectedUids = divisionRights + ",0";

									prefs.edit().putString("uAccessControl", divisionRights).apply();
									selectButton.setEnabled(true);
								}

								@Override
								public void onLoadingChanged(Boolean loading) {
									if (loading) {
										showLoading(true);
									} else {
										showLoading(false);
									}
								}
							});
				} else {
					orgStructureView.setCheckedIds(selectedOrgIds);
				}
			}
		});

		selectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the ticked tree nodes. A node with id -1 clears the whole filter;
				// otherwise the label names the node with the lowest level, with ",..." added when
				// more than one node is ticked.
				orgStructureShown = false;
				String newlabel = orgStructureText;
				orgNodes = orgStructureView.treeView.getSelectedNodes();
				boolean rightsFound = false;
				final StringBuilder selectedDivisions = new StringBuilder();

				if (orgNodes.size() > 0) {
					filterActive = true;
					// the label shows the node with the lowest level
					OrgNode divisionName = null;
					selectedOrgIds = new ArrayList<>();
					for(int i = 0; i < orgNodes.size(); i++){
						OrgNode current = orgNodes.get(i);
						if(current.getDivisionId() == -1){
							rightsFound = true;
							selectedDivisions.setLength(0);
							divisionFilterIds = "";
							newlabel = orgStructureText;
							break;
						} else if(current.getDivisionId() != -1){
							if(divisionName == null){
								divisionName = current;
								if(orgNodes.size() == 1){
									newlabel = findOrgName(String.valueOf(divisionName.getDivisionId()));
								}else{
									newlabel = findOrgName(String.valueOf(divisionName.getDivisionId())) +",...";
								}
							}else if(current.getLevel() < divisionName.getLevel()){
								divisionName = current;
								if(orgNodes.size() == 1){
									newlabel = findOrgName(String.valueOf(divisionName.getDivisionId()));
								}else{
									newlabel = findOrgName(String.valueOf(divisionName.getDivisionId())) +",...";
								}
							}
						}
						if(current.getDivisionId() != -1) {
							if (selectedDivisions.length() > 0){
								selectedDivisions.append(",");
							}
							selectedDivisions.append(String.valueOf(current.getDivisionId()));
							selectedOrgIds.add(String.valueOf(current.getDivisionId()));
						}
					}
				} else {
					selectedOrgIds.clear();
					selectedDivisions.setLength(0);
					divisionFilterIds = "";
				}

				// With no ticked division and no -1 node, fullRight goes back to true and the
				// filter covers every division in divisionRights.
				if (rightsFound) {
					fullRight = true;
					selectedDivisionIds = "";
					divisionFilterIds = "";
				} else {
					filterActive = true;
					fullRight = false;
					if(selectedDivisions.length() == 0) {
						fullRight = true;
						selectedDivisionIds = divisionRights;
					} else {
						selectedDivisionIds = selectedDivisions.toString();
						divisionFilterIds = selectedDivisions.toString();
					}
				}

				filterOrgButton.setText(newlabel);
				// Whether a filter is set is decided by comparing the button label with the
				// default tree text.
				if (!String.valueOf(filterOrgButton.getText()).equalsIgnoreCase(orgStructureText)) {
					hasOrgFilter = true;
					filterActive = true;
				} else {
					hasOrgFilter = false;
					filterActive = false;
				}
				// Any change of filter reloads from offset 0 with an empty list, so the header and
				// first page are built anew.
				filteredUsers.clear();
				displayedUsers.clear();
				userAdapter.clearItems();
				userAdapter.notifyDataSetChanged();
				if(footerView!=null)
					userListView.removeFooterView(footerView);
				offset=0;
				showLoading(true);
				userListView.removeHeaderView(headerView);
				loadUserPage();
				UserlistActivity.optionButton.setVisibility(View.VISIBLE);
				orgStructurePage.setVisibility(View.GONE);
			}
		});

		userListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			private int visibleLast = 0;
			private int totalItem = 0;
			private int scrollState = 0;

			// loads the next page once the list rests at its end
			private void checkLoadMore() {
				// Example: header, 150 rows and footer give 152 items; with the first visible at
				// 141 and 11 visible, visibleLast is 152, so once scrolling stops the offset moves
				// to 150.
				if (visibleLast == totalItem && scrollState == SCROLL_STATE_IDLE) {
					if (!allLoaded) {
						offset += 150;
						loadUserPage();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(null != userListView && userListView.getChildCount()>0)
				{
					boolean firstItemVisible = userListView.getFirstVisiblePosition() == 0;
					boolean topOfFirstItemVisible = userListView.getChildAt(0).getTop() == 0;
				}

				visibleLast = firstVisibleItem+visibleItemCount;
				totalItem = totalItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrState) {
				scrollState = scrState;
				checkLoadMore();
			}
		});

		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
									int position, long id) {
				StaffItem user;
				// without a search the select-all header takes position 0
				if(isSearching) {
					user = (StaffItem) userAdapter.getItem(position);
				} else {
					user = (StaffItem) userAdapter.getItem(position - 1);
				}

				// The order matters: the flag flips first, then the exclusions, count and pick
				// lists are updated, because toggleUserSelection reads the new flag.
				user.toggleSelected();
				CheckableUserAdapter.UserViewHolder holder = (CheckableUserAdapter.UserViewHolder)v.getTag();
				holder.getCheckBox().setChecked(user.selected);

				String str = user.userUid + " | " + user.name +" | "+user.selected;
				if(!user.selected){
					addUnselectedUser(user);
				}

				updateSelectedCount(user);
				// Any single row change unticks select-all, because the selection is no longer a
				// plain all.
				selectAllCheckBox.setChecked(false);
				toggleUserSelection(user);
				updateConfirmButton();
			}
		});

		noResultLayout = (LinearLayout) rootView.findViewById(R.id.ll_noresultfound);
		noResultText = (TextView)rootView.findViewById(R.id.tv_noresultfound);
		noResultText.setText(languagePrefs.getString("noresultsfound",getResources().getString(R.string.noresultsfound)));

		prefs.edit().putBoolean("isaccesscontrol", false).apply();
		prefs.edit().putBoolean("isStaffContactViewChild", false).apply();
		prefs.edit().putBoolean("isgroupsupvclocking", false).apply();
		prefs.edit().putBoolean("isclockingremark", true).apply();
		prefs.edit().putBoolean("isfromstaffcontact", false).apply();
		prefs.edit().putBoolean("ismonitoring", false).apply();

		// The selection is restored from DistanceCalculatorFragment's static fields and shares the
		// same list objects.
		selectedUserUids = DistanceCalculatorFragment.recipientNames;
		selectedUsers = DistanceCalculatorFragment.allReports;
		unselectedUsers = DistanceCalculatorFragment.personalReports;
		selectAll = DistanceCalculatorFragment.isSending;
		selectedUids = DistanceCalculatorFragment.pendingReportId;

		List<String>selectedUids_m = DistanceCalculatorFragment.selectedRecipients;
		selectedCount = DistanceCalculatorFragment.selectedCount;

		// Opening the user-list tab starts the first page load.
		memoUserListButton.performClick();

		if (selectedCount > 0)
			UserlistActivity.titleView.setText(selectedCount + " " + languagePrefs.getString("selected",
					getResources().getString(R.string.selected)));
		else
			showTitle();

		return rootView;
	}

	private SearchView searchView;

	private void loadUserPage(){
		// loading keeps search submit and close from starting a second request. The list stays
		// disabled until a response arrives or the request is cancelled.
		loading = Boolean.TRUE;
		userListView.setEnabled(false);
		// Requests send divisionFilterIds, so the unfiltered listing sends an empty
		// DivisionRights.
		String currDivision = divisionFilterIds;
		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put("Username",username);
			jsonRequest.put("MD5Password",md5Password);
			jsonRequest.put("Method","0");
			jsonRequest.put("FullRight",fullRight);
			jsonRequest.put("DivisionRights",currDivision);
			if(isSearching)
				jsonRequest.put("SearchByName",searchText);
			else
				jsonRequest.put("SearchByName","");

			jsonRequest.put("SelectedUserUID","");
			jsonRequest.put("SortUserListing","1");
			// The Limit of 150 matches the scroll offset step and the end-of-data check below.
			jsonRequest.put("Limit", "150");
			jsonRequest.put("Offset",offset);

			final String link = jsonRequest.toString();
			String str = "link = " + link;
			StringBuilder sb = new StringBuilder();
			sb.append(link);
			final int segmentSize = 4000;
			String outString;
			if (sb.length() > segmentSize) {
				String sbLength = "sb.length = " + sb.length();
				for (int i=0; i<= sb.length()/segmentSize; i++) {
					int end = (i+1)*segmentSize > sb.length() ? sb.length() : (i+1)*segmentSize;
					outString = sb.substring(i*segmentSize, end);
				}
			} else {
				outString = sb.toString();
			}
			apiClient.sendRequest(link, "AttendanceV2/GetUserList",  new ServerConnector.ResponseListener() {
				// Each listener parses only its first response; any later call skips parsing but
				// still runs the checkbox update below.
				boolean parsed = false;

				@Override
				public void onResponse(String result) {
					try {
						if (!parsed) {
							JSONArray jsonArray = new JSONArray(result);
							// TotalCount goes to filteredTotalCount when a filter is on and to
							// totalCount otherwise; applySelectAllState reads each in its own
							// case.
							if(hasOrgFilter && filterActive)
								filteredTotalCount = jsonArray.getJSONObject(0).getInt("TotalCount");
							else
								totalCount = jsonArray.getJSONObject(0).getInt("TotalCount");

							JSONArray staffListings = jsonArray.getJSONArray(1);

							// The header with the select-all checkbox is added only on the first
							// page of a listing without a search; the select-all code relies on
							// selectAllCheckBox set here.
							if(displayedUsers.size()==0 && !isSearching){
								LayoutInflater inflater = getActivity().getLayoutInflater();
								headerView = (ViewGroup) inflater.inflate(R.layout.memouserlist_header,userListView,false);
								userListView.addHeaderView(headerView, null, true);

								selectAllLayout = rootView.findViewById(R.id.selectall_user);
								selectAllText = rootView.findViewById(R.id.tv_select_all);
								selectAllCheckBox = rootView.findViewById(R.id.cb_select_all);

								selectAllText.setText(languagePrefs.getString("selectall",getResources().getString(R.string.selectall)));

								// Tapping the row toggles the checkbox in code, while a tap on the
								// checkbox itself has already toggled it, so both then run the
								// same update.
								selectAllLayout.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										selectAllCheckBox.toggle();
										applySelectAllState();
										refreshSelectAll();
										updateConfirmButton();
									}
								});

								selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										applySelectAllState();
										refreshSelectAll();
										updateConfirmButton();
									}
								});
							}

							for(int i = 0; i < staffListings.length(); i++){
								JSONObject arr = staffListings.getJSONObject(i);
								StaffItem staffItem = new StaffItem();
								// A row whose userid is empty or the text "null" marks the end of
								// the data and stops further paging.
								if(arr.getString("userid").equalsIgnoreCase("") || arr.getString("userid").equalsIgnoreCase("null")){
									allLoaded = true;
									if(footerView!=null) {
										userListView.removeFooterView(footerView);
									}
									showLoading(false);
									loading = Boolean.FALSE;

								} else {
									String combineString = arr.getString("UserUID") + " | " + arr.getString("name");
									staffItem.employeeId = arr.getString("employeeID");
									staffItem.userUid = arr.getString("UserUID");
									staffItem.userId = arr.getString("userid");
									staffItem.name = arr.getString("name");
									staffItem.divisionId = arr.getString("DivisionID");
									staffItem.timeZone = arr.getString("TimeZone");
									staffItem.gender = arr.getString("Gender");
									staffItem.photo = arr.getString("Photo");

									staffItem.clockInDate = arr.getString("ClockInDate");
									if(!staffItem.clockInDate.equalsIgnoreCase("null")&&!staffItem.clockInDate.isEmpty()){
										staffItem.clockInDate = dateFormatter.getSlashDate(staffItem.clockInDate,"yyyy-MM-dd",true);
									}

									staffItem.clockInTime = arr.getString("ClockInTime");
									if(!staffItem.clockInTime.equalsIgnoreCase("null")&&!staffItem.clockInTime.isEmpty()) {
										String [] timeArray = dateFormatter.formatTime(arr.getString("ClockInTime"),"HH:mm",false);
										staffItem.clockInTime = timeArray[0];
										if(!timeArray[1].isEmpty()) staffItem.clockInTime += " "+timeArray[1];
									}

									// Under select-all with no division list, or only the ",0"
									// marker, every loaded row starts ticked; rows of division "0"
									// are ticked under any select-all.
									if(selectAll && (selectedUids.isEmpty() || selectedUids.equals(",0")))
										staffItem.selected = true;

									if(selectAll && staffItem.divisionId.equalsIgnoreCase("0"))
										staffItem.selected = true;

									if(staffItem.userId.equals(prefs.getString("userid","123")))
										ownUsers.add(staffItem);

									// In scmode 1 with own division 0, only the logged-in user's
									// own row is listed.
									if(scMode == 1){
										if(divisionId == 0){
											if(staffItem.userId.equals(prefs.getString("userid","123"))) {
												filteredUsers.add(staffItem);
												displayedUsers.add(staffItem);
											}
										}else{
											filteredUsers.add(staffItem);
											displayedUsers.add(staffItem);
										}
									}else{
										filteredUsers.add(staffItem);
										displayedUsers.add(staffItem);
									}

									String selectedDiv = selectedUids + " | " + staffItem.name +" | "+staffItem.divisionId+" | "+staffItem.selected;

									// Flags are applied in order: single picks, then selected
									// divisions, then exclusions, so an excluded member of a
									// selected division ends up unticked.
									if (selectedUsers != null && selectedUsers.size() > 0) {
										for(int m = 0; m < selectedUsers.size(); m++) {
											for (int j = 0; j < displayedUsers.size(); j++) {
												if (displayedUsers.get(j).userId.equals(selectedUsers.get(m).userId)) {
													displayedUsers.get(j).selected = true;
												}
											}

											for (int k = 0; k < filteredUsers.size(); k++) {
												if (filteredUsers.get(k).userId.equals(selectedUsers.get(m).userId)) {
													filteredUsers.get(k).selected = true;
												}
											}
										}
									}

									String[] divisionUids = selectedUids.split(",");
									if(divisionUids != null && divisionUids.length > 0) {
										for (int m = 0; m < divisionUids.length; m++) {
											for (int j = 0; j < displayedUsers.size(); j++) {
												if (displayedUsers.get(j).divisionId.equals(divisionUids[m])) {
													displayedUsers.get(j).selected = true;
												}
											}

											for (int k = 0; k < filteredUsers.size(); k++) {
												if (filteredUsers.get(k).divisionId.equals(divisionUids[m])) {
													filteredUsers.get(k).selected = true;
												}
											}
										}
									}

									if(unselectedUsers.size() > 0){
										for(int l = 0; l < unselectedUsers.size(); l++) {
											for (int j = 0; j < displayedUsers.size(); j++) {
												if (displayedUsers.get(j).userId.equals(unselectedUsers.get(l).userId)) {
													displayedUsers.get(j).selected = false;
												}
											}

											for (int k = 0; k < filteredUsers.size(); k++) {
												if (filteredUsers.get(k).userId.equals(unselectedUsers.get(l).userId)) {
													filteredUsers.get(k).selected = false;
												}
											}
										}
									}

									allLoaded = false;
									showLoading(false);
									loading = Boolean.FALSE;

									// The loading footer is rebuilt after each row; the last one
									// stays until a short page or the end row removes it.
									if(footerView!=null) {
										userListView.removeFooterView(footerView);
									}
									LayoutInflater inflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
									footerView =  inflater.inflate(R.layout.staff_loadmore_footer, null, false);

									footerProgress = (ProgressBar)footerView.findViewById(R.id.pbfooter_staff);
									footerProgress.setVisibility(View.VISIBLE);
									footerText = (TextView)footerView.findViewById(R.id.tv_staff_pbtitlefooter);
									footerText.setText(loadingText);

									userListView.addFooterView(footerView, null, false);
									// The adapter is created on first use; later pages pass the
									// grown list to the existing adapter.
									if(userListView.getAdapter() == null) {
										userAdapter = new CheckableUserAdapter(context, displayedUsers, showCheckBoxes, MemoUserListFragment.this);
										userListView.setAdapter(userAdapter);
										userAdapter.notifyDataSetChanged();
									}else{
										userAdapter.setItems(displayedUsers);
										userAdapter.notifyDataSetChanged();
									}

									userListView.invalidateViews();
								}
							}
							// A page with fewer than 150 rows is the last one.
							if(staffListings.length()<150){
								allLoaded = true;
								showLoading(false);
								if(footerView!=null) {
									userListView.removeFooterView(footerView);
								}
							}
							if(displayedUsers.size()==0){
								noResultLayout.setVisibility(View.VISIBLE);
								userListView.setVisibility(View.GONE);
							} else {
								noResultLayout.setVisibility(View.GONE);
								userListView.setVisibility(View.VISIBLE);
							}
							parsed = true;
						}
					} catch (JSONException e) {
						String error = e.getMessage();
						showLoading(false);
					}

					// Runs even after a parse failure or a repeat response, so the list is always
					// enabled again.
					loading = Boolean.FALSE;
					userListView.setEnabled(true);

					// Ticks select-all when select-all holds with no exclusions and the same
					// number of ids as divisionRights. Otherwise, with a filter, it is ticked only
					// if every filtered division is selected and none has an exclusion; example:
					// filter "5,9" and selectedUids "2,5,9" gives 2 of 2.
					if(selectAll && unselectedUsers.size() == 0 && selectedUids.split(",").length == divisionRights.split(",").length){
						selectAllCheckBox.setChecked(true);
					} else if(!selectedUids.isEmpty()) {
						List<String> selectedUidList = new ArrayList<>();
						String[] selectedUidArray = selectedUids.split(",");
						for (int i = 0; i < selectedUidArray.length; i++) {
							selectedUidList.add(selectedUidArray[i]);
						}

						List<String> selectedDivisionIdList = new ArrayList<>();
						String divisionID = selectedDivisionIds;
						if(!hasOrgFilter && !filterActive)
							divisionID += ",0";

						String[] selectedDivIdArray = divisionID.split(",");
						for (int i = 0; i < selectedDivIdArray.length; i++) {
							selectedDivisionIdList.add(selectedDivIdArray[i]);
						}

						int selectedCountCheck = 0;
						for (int i = 0; i < selectedUidList.size(); i++) {
							for (int j = 0; j < selectedDivisionIdList.size(); j++) {
								if (selectedUidList.get(i).equalsIgnoreCase(selectedDivisionIdList.get(j)))
									selectedCountCheck += 1;
							}
						}

						boolean hasUnselectedOwn = false;
						if (unselectedUsers.size() > 0) {
							for(int i = 0; i<unselectedUsers.size(); i++){
								String desString = unselectedUsers.get(i).divisionId + " | " + selectedDivisionIdList.toString();
								if (selectedDivisionIdList.contains(unselectedUsers.get(i).divisionId)) {
									hasUnselectedOwn = true;
								}
							}
						}

						String desString = selectedCountCheck + " | " + selectedDivIdArray.length + " | " + (selectedCountCheck == selectedDivIdArray.length) + " | " + hasUnselectedOwn;
						if(!hasOrgFilter && !filterActive && !selectAll) {
							selectAllCheckBox.setChecked(false);
						} else {
							selectAllCheckBox.setChecked(selectedCountCheck == selectedDivIdArray.length && !hasUnselectedOwn);
						}
					}
				}

				// A cancelled load releases the lock and enables the list again without changing
				// any data.
				@Override public void onCancel() {
					showLoading(false);
					loading = Boolean.FALSE;
					userListView.setEnabled(true);
				}

				@Override
				public void onError(String error) {
					// Errors go to onRequestError, which offers retry or leaving.
					onRequestError(error, "AttendanceV2/GetUserList");
				}
			});
		} catch (JSONException e) {
			e.getLocalizedMessage();
		}
	}

	/**
	 * Looks up a division name in orgItems by id; an unknown id gives "".
	 */
	private String findOrgName(String divisionID){
		String divisionName = "";
		for (int i = 0; i < orgItems.size(); i++){
			FiveFieldEntry tmp = orgItems.get(i);
			if (tmp.first.equalsIgnoreCase(divisionID)){
				divisionName = tmp.third;
				break;
			}
		}
		return divisionName;
	}
}
