package com.pelvedor.timetecandroid.fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapter.UserCheckAdapter;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.general.ApiClient;
import com.pelvedor.timetecandroid.object.NotificationClockinSettingInfo;
import com.pelvedor.timetecandroid.object.StaffItem;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a paged, checkable staff list together with the clocking monitoring setting form. The
 * adapter reports checks back through OnCheckListener.
 */
public class ClockingMonitoringFragment extends Fragment implements UserCheckAdapter.OnCheckListener {
	private static SharedPreferences languagePrefs;
	private LinearLayout dateRangeLayout;
	private Button btnEnableAll;
	private ApiClient apiClient;
	private LinearLayout extraOptionsLayout;
	private Button btnDisableAll;
	private LinearLayout allStaffLayout;
	private String[] intervalOptions;
	private SharedPreferences prefs;
	private LinearLayout autoClockinLayout;
	private ViewGroup headerView;
	private LinearLayout containerLayout;
	public CheckBox selectAllCheckBox;
	private NotificationClockinSettingInfo settingInfo;
	private TextView headerText;
	private TextView checkAtText;
	private ListView userListView;
	private TextView checkToText;
	private Button submitButton;
	private TextView startTimeText;
	private TextView endTimeText;
	private TextView fromDateText;
	private TextView dateText;
	private LinearLayout layoutEmpty;
	private View rootView;
	private Context context;
	private String lastUserId;
	private SubContentActivity activity;
	private String alert;
	private String defaultStartTime;
	private String cancelLabel;
	public View footerView;
	private String defaultEndTime;
	private TextView createdDateTime;
	private TextView updatedDateTime;
	private TextView summaryText;
	private String defaultTag;
	private ProgressBar progressBar;
	public TextView footerText;
	private ImageView arrowIconOne;
	private LinearLayout contentLayout;
	private String allDateLabel;
	private LinearLayout attnMonitoringExpandLayout;
	private ImageView arrowIcon;
	private Spinner intervalSpinner;
	private String defaultStartDate;
	private LinearLayout layoutExpandTwo;
	private EditText descriptionEdit;
	private String allTimeLabel;
	private EditText customMessageEdit;
	private CheckBox checkAutoClockin;
	private String defaultTitle;
	private CheckBox repeatCheck;
	private CheckBox allStaffCheck;
	private String defaultBreakStart;
	private CheckBox allClockingCheck;
	private CheckBox dateRangeCheck;
	private CheckBox checkAllDays;
	private CheckBox clockInCheck;
	private String defaultBreakEnd;
	private CheckBox breakOutCheck;
	private String dialogTitle;
	private CheckBox breakInCheck;
	private CheckBox clockOutCheck;
	private LinearLayout endDateRow;
	private CheckBox absentCheck;
	private boolean isRtl = false;
	private boolean hierarchyFilterApplied = false;
	private boolean organizationFilterApplied = false;
	private String selectedIds = "";
	private String appliedOrgIds = "";
	private String searchKeyword = "";
	private boolean isAllLoaded = false;
	private ArrayList<StaffItem> staffname = new ArrayList<StaffItem>();
	private ArrayList<StaffItem> filteredUser = new ArrayList<StaffItem>();
	private ArrayList<StaffItem> ownUserList = new ArrayList<StaffItem>();
	private int offset = 0;
	private UserCheckAdapter userCheckAdapter = null;
	private boolean hasFullRight = false;
	private boolean isAllSelected = false;  //whether is All select checkbox is checked or not
	private String filterIds = "";
	private ArrayList<StaffItem> deSelectList = new ArrayList<StaffItem>();
	private boolean isSearching = false;
	private int totalcount2 = 0;
	private int totalCount = 0;
	private ArrayList<StaffItem> selectList = new ArrayList<StaffItem>();
	private ArrayList<StaffItem> selectedUsers = new ArrayList<StaffItem>();
	private ArrayList<StaffItem> selectall_usersupport = new ArrayList<StaffItem>();
	private Boolean isLoadingUsers = Boolean.FALSE;
	private boolean isFirstBind = true;
		
	/**
	 * Requests one page of up to 150 users from offset. The list stays disabled and isLoadingUsers
	 * stays true until a success response arrives.
	 */
	private void loadUserList() {
		isLoadingUsers = Boolean.TRUE;
		userListView.setEnabled(false);
		String limit = "150";
		
		JSONObject json = new JSONObject();

		try {
			json.put("Username", prefs.getString("username", ""));
			json.put("MD5Password", prefs.getString("password", ""));
			json.put("Method", "0");
			json.put("FullRight", hasFullRight);
			json.put("HierarchyId", appliedOrgIds);
			// The keyword is sent only while searching. Otherwise the name filter is empty.
			if(isSearching){
				json.put("SearchByName", searchKeyword);
			}else{
				json.put("SearchByName", "");
			}
			json.put("SelectedUserUID", "");
			json.put("SortUserListing", "1");
			json.put("Limit", limit);
			json.put("Offset", offset);
			String str = json.toString();

			String link = "link = " + str;
			final StringBuilder sb = new StringBuilder(str.toString());

			if (sb.length() > 4000) {
				String lengthInfo = "sb.length = " + sb.length();
				int chunkCount = sb.length() / 4000; // integer
													 // division
				for (int i = 0; i <= chunkCount; i++) {
					int max = 4000 * (i + 1);
					if (max >= sb.length()) {
						sb.substring(4000 * i);
					} else {
						sb.substring(4000 * i, max);
					}
				}
			} else {
				sb.toString();
			}

			apiClient.sendRequest(str, "AttendanceV2/GetUserList", new ApiClient.VolleyCallback() {
				// Set after the first parsed response, so this callback handles at most one
				// success.
				boolean isToastShowing = false;

				@Override
				public void onSuccess(String string) {
					try {
						if (!isToastShowing) {
							JSONArray array = new JSONArray(string);

							// Element 0 of the response holds LastUserId and TotalCount. Element 1
							// holds the user rows.
							lastUserId = array.getJSONObject(0).getString("LastUserId");
							// The total goes into totalCount only when both filters are applied.
							// Otherwise it goes into totalcount2, but only when not searching. A
							// search with fewer filters leaves both counts unchanged.
							if(hierarchyFilterApplied && organizationFilterApplied)
								totalCount = array.getJSONObject(0).getInt("TotalCount");
							else if(!isSearching)
								totalcount2 = array.getJSONObject(0).getInt("TotalCount");
							
							JSONArray jarray = array.getJSONArray(1);

							// The select-all header is added only for the first page of a
							// non-search load, when nothing is listed yet.
							if (filteredUser.size() == 0 && !isSearching) {

								LayoutInflater inflater = (LayoutInflater) getActivity().getLayoutInflater();
								headerView = (ViewGroup) inflater.inflate(R.layout.memouserlist_header, userListView, false);
								userListView.addHeaderView(headerView, null, true);

								containerLayout = (LinearLayout) rootView.findViewById(R.id.selectall_user);
								headerText = (TextView) rootView.findViewById(R.id.tv_select_all);
								selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.cb_select_all);

								headerText.setText(languagePrefs.getString("selectall", getResources().getString(R.string.selectall)));

								// Tapping the row toggles the box first, then runs the same steps
								// as tapping the box itself.
								containerLayout.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										selectAllCheckBox.toggle();
										applySelection();

										setupUserList();
										updateSaveButtonState();
									}
								});

								selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										applySelection();
										setupUserList();
										updateSaveButtonState();
									}
								});
							}

							// If the number of selected users equals totalcount2, the selection
							// becomes "all selected". For example, with 5 counted users and 5
							// selected, filterIds takes selectedIds and the per-user lists are
							// emptied.
							if(selectedUsers.size()==totalcount2){  //covers when click select all then load
								isAllSelected = true;
								selectAllCheckBox.setChecked(true);
								filterIds = selectedIds;

								selectedUsers.clear();
								selectall_usersupport.clear();
								selectList.clear();
								deSelectList.clear();
							}

							for (int i = 0; i < jarray.length(); i++) {

								JSONObject obj = jarray.getJSONObject(i);
								StaffItem item = new StaffItem();

								// A row with an empty or "null" userid ends loading: the list is
								// marked fully loaded and the footer is removed.
								if (!obj.getString("userid").equalsIgnoreCase("") && !obj.getString("userid").equalsIgnoreCase("null")) {
									String usernamestr = obj.getString("UserUID") + " | " + obj.getString("name");

									item.employeeId = obj.getString("employeeID");
									item.userUid = obj.getString("UserUID");
									item.userId = obj.getString("userid");
									item.name = obj.getString("name");
									item.organizationId = obj.getString("OrganizationID");
									item.timeZone = obj.getString("TimeZone");
									item.gender = obj.getString("Gender");
									item.photo = obj.getString("Photo");
									item.clockInDate = obj.getString("ClockInDate");

									// Under select-all, a new row is preselected when no
									// organization filter is set or its organization is "0".
									if (isAllSelected && filterIds.isEmpty()) {
										item.isSelected = true;
									}
									if (isAllSelected && item.organizationId.equalsIgnoreCase("0")) {
										item.isSelected = true;
									}

									// The logged-in user is kept in ownUserList and left out of
									// the shown list, and the stored total drops by one to match.
									if (item.userId.equals(prefs.getString("userid", "123"))) {

										ownUserList.add(item);
										if(hierarchyFilterApplied && organizationFilterApplied)
											totalCount = array.getJSONObject(0).getInt("TotalCount") - 1;
										else
											totalcount2 = array.getJSONObject(0).getInt("TotalCount") - 1;
									}

									if (!item.userId.equals(prefs.getString("userid", "123"))) {
										staffname.add(item); //add every other user into arraylist
										filteredUser.add(item);
									}

									String debugInfo = filterIds + " | " + item.name + " | " + item.organizationId + " | " + item.isSelected;

									// Selections are reapplied to the whole list after every
									// parsed item, in a fixed order: individually selected users
									// are set, then users in the selected organizations, then
									// deselected users are cleared. Deselection runs last so it
									// overrides an organization match.
									if(selectList !=null && selectList.size() >0){ //when got selected user(by individual)

										for (int i2 = 0; i2 < selectList.size(); i2++) {
											for (int x = 0; x < filteredUser.size(); x++) {

												if (filteredUser.get(x).userId.equals(selectList.get(i2).userId)) {
													filteredUser.get(x).isSelected = true;
												}
											}
											for (int f = 0; f < staffname.size(); f++) {

												if (staffname.get(f).userId.equals(selectList.get(i2).userId)) {
													staffname.get(f).isSelected = true;
												}
											}
										}
									}

									// An empty filterIds still splits into one empty string, so
									// this loop always runs and then only matches users whose
									// organizationId is empty.
									String[] arrayfilterid = filterIds.split(",");
									if (arrayfilterid != null && arrayfilterid.length > 0) {
										for (int i3 = 0; i3 < arrayfilterid.length; i3++) {
											for (int x = 0; x < filteredUser.size(); x++) {
												if (filteredUser.get(x).organizationId.equals(arrayfilterid[i3])) {

													filteredUser.get(x).isSelected = true;
												}

											}
											for (int f = 0; f < staffname.size(); f++) {
												if (staffname.get(f).organizationId.equals(arrayfilterid[i3])) {

													staffname.get(f).isSelected = true;
												}

											}
										}
									}

									if(deSelectList.size() >0){
										for (int i4 = 0; i4 < deSelectList.size(); i4++) {
											for (int x = 0; x < filteredUser.size(); x++) {
												if (filteredUser.get(x).userId.equals(deSelectList.get(i4).userId)) {

													filteredUser.get(x).isSelected = false;
												}
											}
											for (int p = 0; p < staffname.size(); p++) {
												if (staffname.get(p).userId.equals(deSelectList.get(i4).userId)) {

													staffname.get(p).isSelected = false;
												}
											}
										}

									}
									isAllLoaded = false;

									showLoading(false);
									if (footerView != null) {
										userListView.removeFooterView(footerView);
									}
									// The old footer is removed before a new one is added, so the
									// list only ever shows one loading footer.
									footerView = ((LayoutInflater) context
											.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
											R.layout.staff_loadmore_footer, null, false);
									progressBar = (ProgressBar) footerView.findViewById(R.id.pbfooter_staff);
									progressBar.setVisibility(View.VISIBLE);
									footerText = (TextView) footerView.findViewById(R.id.tv_staff_pbtitlefooter);
									footerText.setText(dialogTitle);

									userListView.addFooterView(footerView);

									// The adapter is created on the first page and reused for
									// later pages.
									if (userListView.getAdapter() == null) {
										
										userCheckAdapter = new UserCheckAdapter(context, filteredUser, isRtl, ClockingMonitoringFragment.this);
										userListView.setAdapter(userCheckAdapter);
										userCheckAdapter.notifyDataSetChanged();
									} else {
										userCheckAdapter.updateItems(filteredUser);
										userCheckAdapter.notifyDataSetChanged();
									}

									userListView.invalidateViews();

								} else {
									isAllLoaded = true;
									if (footerView != null) {
										userListView.removeFooterView(footerView);
									}
									showLoading(false);
								}

							}

							// A page shorter than 150 rows is taken as the last one. This value
							// must match limit in loadUserList.
							if (jarray.length() < 150) {
								isAllLoaded = true;
								showLoading(false);
								if (footerView != null) {
									userListView.removeFooterView(footerView);
								}
							}

							if (filteredUser.size() == 0) {
								layoutEmpty.setVisibility(View.VISIBLE);
								userListView.setVisibility(View.GONE);
							} else {
								layoutEmpty.setVisibility(View.GONE);
								userListView.setVisibility(View.VISIBLE);
							}

							isToastShowing = true;
						}
					} catch (JSONException e) {
						e.getMessage();

						showLoading(false);
					}
					// Reached after a parse failure too, so the list is always re-enabled once a
					// response arrives.
					isLoadingUsers = Boolean.FALSE;
					userListView.setEnabled(true);
					
					String debug = isAllSelected + " | " + deSelectList.size() + " | " + filterIds + " | " + selectedIds;
					// Only the number of comma-separated parts is compared. For example, filterIds
					// "3,7" and selectedIds "4,9" both give 2.
					if(isAllSelected && deSelectList.size() == 0 && Integer.parseInt(filterIds.split(",").length + "") == Integer.parseInt(selectedIds.split(",").length + "")){//selectall include(innerOnclick) selectall (checkbox) 
						selectAllCheckBox.setChecked(true);
					}
					else{
						if (!filterIds.isEmpty()) {
							
							ArrayList<String> filterIdsList = new ArrayList<String>();
							String[] arrFilterIds = filterIds.split(",");
							for (int i = 0; i < arrFilterIds.length; i++) {
								filterIdsList.add(arrFilterIds[i]);
							}
							ArrayList<String> tempOrgId = new ArrayList<String>();
							
							String orgId = appliedOrgIds;
							
							// With no filter and the full hierarchy right, organization "0" is
							// expected as well, so filterIds must also contain "0" to count as
							// complete.
							if(!hierarchyFilterApplied && !organizationFilterApplied){
								if(prefs.getBoolean("isfullhierarchyright", false))
									orgId = orgId + ",0";
							}
								
							String[] arrOrgId = orgId.split(",");
							for (int i = 0; i < arrOrgId.length; i++) {
								tempOrgId.add(arrOrgId[i]);
							}
							// Counts how many of the applied organization ids appear in filterIds.
							// For example, applied "3,7" plus the added ",0" gives three ids. A
							// filterIds of "3,7,0" gives count 3, so the box is checked unless
							// flag is set.
							int count = 0;
							for(int i=0; i<tempOrgId.size(); i++){
								if(filterIdsList.contains(tempOrgId.get(i))){
									count++;
								}
							}
							
							boolean flag = false;
							
							// flag becomes true if any deselected user belongs to one of the
							// applied organizations. That keeps select-all unchecked.
							if(deSelectList.size() > 0){
								
								for(int i=0; i<deSelectList.size(); i++){
									String debug2 = deSelectList.get(i).organizationId + " | " + tempOrgId.toString();
									
									if(tempOrgId.contains(deSelectList.get(i).organizationId)){
										flag = true;
									}
								}
								
							}
							
							debug = count + " | " + arrOrgId.length + " | " + (count == arrOrgId.length) + " | " + flag;
							// Outside a filter or select-all, the header box is always cleared.
							if(hierarchyFilterApplied || organizationFilterApplied || isAllSelected){
								selectAllCheckBox.setChecked((count == arrOrgId.length && !flag));
							}
							else{
								selectAllCheckBox.setChecked(false);
							}
						}
						
						
					}
					
				}

				@Override
				public void onCancel() {
					showLoading(false);
				}

				@Override
				public void onError(String string) {
					// A failed request goes to retryFailedRequest with the same endpoint.
					retryFailedRequest(string, "AttendanceV2/GetUserList");
				}
			});

		} catch (JSONException e) {
			e.getLocalizedMessage();
		}
	}
	
	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel. For example, 3dp at density 1.5
	 * gives 4.5 + 0.5 = 5 pixels rather than 4.
	 */
	private int dpToPx(int dp){
		return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Always drops the last four characters. For example, "photo.jpg" becomes "photo". Names
	 * shorter than four characters give "".
	 */
	private static String stripExtension(String fileName) {
		int len = fileName.length();
		if (len < 4)
			return "";
		return fileName.substring(0, len - 4);
	}
	
	/**
	 * Copies settingInfo into the form once per fragment instance. Later calls do nothing because
	 * isFirstBind is cleared first. Flags count as on only when they equal "1".
	 */
	private void bindSettings() {
		if (isFirstBind) {
			isFirstBind = false;
			descriptionEdit.setText(settingInfo.description);

			// A repeatMode of "0" means a single check time. Any other value fills the repeat
			// range and interval.
			if (!settingInfo.repeatMode.equalsIgnoreCase("0")) {
				checkAtText.setText(settingInfo.repeatStartTime);
				checkToText.setText(settingInfo.repeatEndTime);
				repeatCheck.setChecked(true);

				int pos = 0;
				// The last matching interval wins. With no match, the spinner falls back to
				// position 0.
				for (int i = 0; i < intervalOptions.length; i++) {
					if (intervalOptions[i].equalsIgnoreCase(settingInfo.repeatInterval)) {
						pos = i;
					}
				}
				intervalSpinner.setSelection(pos);
			} else {
				checkAtText.setText(settingInfo.checkTime);
				repeatCheck.setChecked(false);

			}

			if (settingInfo.autoClockIn.equalsIgnoreCase("1")) {
				checkAutoClockin.setChecked(true);
			}else {
				checkAutoClockin.setChecked(false);
			}

			if (settingInfo.allStaff.equalsIgnoreCase("1")) {
				allStaffCheck.setChecked(true);
			}else {
				allStaffCheck.setChecked(false);
			}

			// Saved times use the light grey colour. Default times use the hint colour.
			if (settingInfo.allClocking.equalsIgnoreCase("1")) {
				allClockingCheck.setChecked(true);
				startTimeText.setText(settingInfo.startTime);
				endTimeText.setText(settingInfo.endTime);

				startTimeText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
				endTimeText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
			}else {
				allClockingCheck.setChecked(false);
				startTimeText.setText(defaultStartTime);
				endTimeText.setText(defaultEndTime);

				startTimeText.setTextColor(context.getResources().getColor(R.color.text_hint));
				endTimeText.setTextColor(context.getResources().getColor(R.color.text_hint));
			}

			if (settingInfo.dateRange.equalsIgnoreCase("1")) {
				dateRangeCheck.setChecked(true);
				fromDateText.setText(settingInfo.startDate);
				dateText.setText(settingInfo.endDate);

				fromDateText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
				dateText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
				endDateRow.setEnabled(true);
				endDateRow.setAlpha(1f);
				// The custom message is restored only when a date range is set. Otherwise it is
				// cleared.
				customMessageEdit.setText(settingInfo.customMessage);

			}else {
				dateRangeCheck.setChecked(false);
				fromDateText.setText(allDateLabel);
				dateText.setText(allTimeLabel);

				fromDateText.setTextColor(context.getResources().getColor(R.color.text_hint));
				dateText.setTextColor(context.getResources().getColor(R.color.text_hint));
				customMessageEdit.setText("");
			}

			// performClick toggles the box and runs its click listener. This relies on the box
			// starting unchecked when all five types are "1".
			if (settingInfo.clockIn.equalsIgnoreCase("1") &&
					settingInfo.breakOut.equalsIgnoreCase("1") &&
					settingInfo.breakIn.equalsIgnoreCase("1") &&
					settingInfo.clockOut.equalsIgnoreCase("1") &&
					settingInfo.absent.equalsIgnoreCase("1")) {
				checkAllDays.performClick();
			}else {
				if (settingInfo.clockIn.equalsIgnoreCase("1")) {
					clockInCheck.setChecked(true);
				}else {
					clockInCheck.setChecked(false);
				}

				if (settingInfo.breakOut.equalsIgnoreCase("1")) {
					breakOutCheck.setChecked(true);
				}else {
					breakOutCheck.setChecked(false);
				}

				if (settingInfo.breakIn.equalsIgnoreCase("1")) {
					breakInCheck.setChecked(true);
				}else {
					breakInCheck.setChecked(false);
				}

				if (settingInfo.clockOut.equalsIgnoreCase("1")) {
					clockOutCheck.setChecked(true);
				}else {
					clockOutCheck.setChecked(false);
				}

				if (settingInfo.absent.equalsIgnoreCase("1")) {
					absentCheck.setChecked(true);
				}else {
					absentCheck.setChecked(false);
				}
			}

			// The enable or disable button is clicked rather than set directly, so that button's
			// listener applies the status.
			if (settingInfo.status.equalsIgnoreCase("1")) {
				btnEnableAll.performClick();
			}else {
				btnDisableAll.performClick();
			}

			// a setting for the company user alone hides the per-staff options
			if (selectedUsers.size() == 1 && selectedUsers.get(0).userUid.equalsIgnoreCase(prefs.getString("companyuserid", ""))) {
				dateRangeLayout.setVisibility(View.GONE);
				extraOptionsLayout.setVisibility(View.GONE);
				allStaffLayout.setVisibility(View.GONE);
				// Hidden options are also unchecked, so values loaded from settingInfo above no
				// longer hold for them.
				dateRangeCheck.setChecked(false);
				allStaffCheck.setChecked(false);

				autoClockinLayout.setVisibility(View.GONE);
				checkAutoClockin.setChecked(false);
			}

			attnMonitoringExpandLayout.setVisibility(View.GONE);
			arrowIconOne.setImageResource(R.drawable.icn_arrow_down);
			layoutExpandTwo.setVisibility(View.GONE);
			arrowIcon.setImageResource(R.drawable.icn_arrow_down);

			if (isRtl) {
				createdDateTime.setText(settingInfo.createdOn);
			}else {
				createdDateTime.setText(settingInfo.createdOn);
			}

			if (isRtl) {
				updatedDateTime.setText(settingInfo.updatedOn);
			}else {
				updatedDateTime.setText(settingInfo.updatedOn);
			}
			contentLayout.setVisibility(View.VISIBLE);
			// The shared save and delete buttons appear only after the form has been filled.
			SubContentActivity.btnSave.setVisibility(View.VISIBLE);
			SubContentActivity.btnDelete.setVisibility(View.VISIBLE);
		}
	}
}
