package com.pelvedor.timetecandroid.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import app.adapter.UserCheckAdapter;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.GuideViewPager;
import com.pelvedor.timetecandroid.object.GuidePage;
import com.pelvedor.timetecandroid.object.StaffItem;
import com.viewpagerindicator.CirclePageIndicator;
import com.wang.avi.AVLoadingIndicatorView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Screen for setting up a clocking monitor. It receives per-user checkbox events from
 * UserCheckAdapter. Strings come from appPrefs first and fall back to bundled resources.
 */
public class ClockingMonitorFragment extends Fragment implements UserCheckAdapter.OnCheckListener {
	private View rootView;
	private Context context;
	private Context appContext;
	private LinearLayout selectedUsersLayout, linearLayout_clockingrange;
	private ListView userListView;
	private LinearLayout contentLayout;
	private TextView countLabel;
	private ImageView arrowIcon;
	private LinearLayout selectedUsersField, clockingRangeLayout;
	public LinearLayout orgStructurePage;
	private SubContentActivity activity;
	public CheckBox checkBox, allCheckBox;
	private CheckBox autoReceiverCheck, filterCheckBox;
	private EditText notificationTitle;
	private LinearLayout arrivalLayout2, earlyOutLayout2, breakLayout, clustermonitoringLayout;
	private Button button1, button2, expandButton, clearButton;
	private SharedPreferences loginPrefs, appPrefs;
	private RelativeLayout emptyLayout;
	private TextView emptyMessage, footerText2, noOrgText;
	private ScrollView contentScroll;
	private AVLoadingIndicatorView loadingIndicator;
	private SearchView searchView;
	private String all;
	private String allOrgIds;
	private GuideViewPager guidePager;
	private CirclePageIndicator pageIndicator;
	private String allUserNames;
	private String allIds = "";
	private String orgId;
	private boolean isRtl = false;
	private String addNewMonitoring;
	private String endDateText;
	private String boldPrefix;
	private String linkText;
	private String levelIds;

	private ArrayList<String> orgNameList = new ArrayList<>();
	private String selected;
	private boolean hasSelectionChanged = false;
	private boolean hasUserSelection = false;

	private String committedQuery = "";
	private List<listitems.OrgNode> checkedItems = new ArrayList<>();
	private String searchQuery;
	private String dialogTitle;
	private String dialogMessage;
	private ClockingRemarkDialog confirmDialog;
	private String savedName, savedDescription, savedEndTime;
	private ArrayList<StaffItem> searchResults = new ArrayList<>();
	private int resultCount = 0;
	private ArrayList<StaffItem> removedUsers = new ArrayList<>();

	/** Guide pager adapter */
	class GuidePagerAdapter extends PagerAdapter {
		/**
		 * Starts at -1 so the first setPrimaryItem call always counts as a page change.
		 */
		private int currentPage = -1;
		private Context pagerContext;

		public GuidePagerAdapter(Context ctx) {
			pagerContext = ctx;
		}

		@Override
		public int getCount() {
			// One page per GuidePage constant, so the enum's declaration order is the page order.
			return GuidePage.values().length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Position maps straight onto the enum ordinal, so it must stay below getCount().
			GuidePage page = GuidePage.values()[position];
			ViewGroup inflated = (ViewGroup) LayoutInflater.from(pagerContext)
					.inflate(page.layoutId(), container, false);

			// Pages are told apart by title resource. Only the first page leaves tv_title hidden,
			// and each text is taken from appPrefs with the bundled string as the fallback.
			if(page.titleRes() == R.string.first) {
				TextView tv_textview_title = (TextView) inflated.findViewById(R.id.textView);
				tv_textview_title.setText(appPrefs.getString("guide_first", getResources().getString(R.string.guide_first)));
			}
			else if(page.titleRes() == R.string.second) {
				TextView tv_textview_title = (TextView) inflated.findViewById(R.id.textView);
				TextView tv_title = (TextView) inflated.findViewById(R.id.tv_title);
				tv_title.setVisibility(View.VISIBLE);
				tv_title.setText(appPrefs.getString("attnmonitoring", getResources().getString(R.string.attnmonitoring)));
				tv_textview_title.setText(appPrefs.getString("guide_second", getResources().getString(R.string.guide_second)));
			}
			else if(page.titleRes() == R.string.third) {
				TextView tv_textview_title = (TextView) inflated.findViewById(R.id.textView);
				TextView tv_title = (TextView) inflated.findViewById(R.id.tv_title);
				tv_title.setVisibility(View.VISIBLE);
				tv_title.setText(appPrefs.getString("monitoring_tardiness", getResources().getString(R.string.monitoring_tardiness)));
				tv_textview_title.setText(appPrefs.getString("guide_third", getResources().getString(R.string.guide_third)));
			}
			else if(page.titleRes() == R.string.forth) {
				TextView tv_textview_title = (TextView) inflated.findViewById(R.id.textView);
				TextView tv_title = (TextView) inflated.findViewById(R.id.tv_title);
				tv_title.setVisibility(View.VISIBLE);
				tv_title.setText(appPrefs.getString("setaname", getResources().getString(R.string.setaname)));
				tv_textview_title.setText(appPrefs.getString("guide_forth", getResources().getString(R.string.guide_forth)));
			}
			// Inflated with attachToRoot false and added here by hand, so destroyItem must remove
			// the same view.
			container.addView(inflated);
			return inflated;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			GuidePage page = GuidePage.values()[position];
			return pagerContext.getString(page.titleRes());
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			// setPrimaryItem is called again and again for the same page. The pager is told only
			// when the page changes, and a null view leaves currentPage as it was so the next call
			// tries again.
			if (position != currentPage) {
				View view = (View) object;
				GuideViewPager pager = (GuideViewPager) container;
				if (view != null) {
					currentPage = position;
					pager.setGuideView(view);
				}
			}
		}
	}

	class SelectUserDialogHelper {
		public SelectUserDialogHelper(Context context) {
			// This constructor assigns the outer appContext and confirmDialog. handleBackPressed
			// uses that confirmDialog, so the helper has to be built before back is handled.
			appContext = context;
			confirmDialog = new ClockingRemarkDialog(context);
		}
		public void showSelectUserDialog() {
			final Dialog dialog=new Dialog(appContext);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_notification_setting_selectuser);
			ImageView iv_selectuser_close = (ImageView) dialog.findViewById(R.id.iv_selectuser_close);
			iv_selectuser_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			ImageView iv_onlyme = (ImageView) dialog.findViewById(R.id.iv_onlyme);
			// Any value other than "female", including the empty default, gets the default icon.
			String gender = loginPrefs.getString("gender", "");
			if (gender.equalsIgnoreCase("female")) {
				iv_onlyme.setImageDrawable(getResources().getDrawable(R.drawable.icn_ns_onlyme_female));
			}
			else{
				iv_onlyme.setImageDrawable(getResources().getDrawable(R.drawable.icn_ns_onlyme));
			}
			TextView onlyme = (TextView) dialog.findViewById(R.id.tv_onlyme);
			onlyme.setText(levelIds);

			String othersLabel = appPrefs.getString("others", appContext.getResources().getString(R.string.others));
			// Needs a non-empty label. Upper-cases only the first character, e.g. "others" becomes
			// "Others".
			othersLabel = othersLabel.substring(0, 1).toUpperCase() + othersLabel.substring(1);
			TextView others = (TextView) dialog.findViewById(R.id.tv_others);
			others.setText(othersLabel);

			LinearLayout v_onlyme = (LinearLayout) dialog.findViewById(R.id.v_onlyme);
			LinearLayout v_others = (LinearLayout) dialog.findViewById(R.id.v_others);
			v_onlyme.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// "Only me": drops every earlier selection and filter, then makes the
					// logged-in user the only selected entry.
					selectedList.clear();
					availableList.clear();
					resetUserList();
					hasTimeFilter = false;
					hasOrgFilter = true;
					checkedItems.clear();
					hasOrgSelection = false;
					button1.setBackgroundResource(R.drawable.btn_left_pressed);
					button1.setTextColor(Color.parseColor("#1e78aa"));
					button2.setBackgroundResource(R.drawable.btn_right_notselected);
					button2.setTextColor(appContext.getResources().getColor(R.color.text_light));
					filterText = "";
					orgIdList.clear();

					// Built from the login session. Missing keys leave empty strings.
					StaffItem currentAdmin = new StaffItem();
					currentAdmin.companyUserId = loginPrefs.getString("companyuserid", "");
					currentAdmin.orgId = loginPrefs.getString("orgid", "");
					currentAdmin.fullName = loginPrefs.getString("fullname","");
					currentAdmin.userId = loginPrefs.getString("userid", "");
					selectedList.add(currentAdmin);
					selectedUsersLayout.removeAllViewsInLayout();
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					TextView layoutTv = new TextView(context);
					layoutTv.setLayoutParams(layoutParams);
					layoutTv.setText(levelIds);
					layoutTv.setTextColor(context.getResources().getColor(R.color.text_grey_light));
					if(isRtl) layoutTv.setGravity(Gravity.RIGHT);
					else layoutTv.setGravity(Gravity.LEFT);
					selectedUsersLayout.addView(layoutTv);
					selectedUsersLayout.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT
					);
					lp.setMargins(dpToPx(20),dpToPx(0),dpToPx(20),dpToPx(0));
					linearLayout_clockingrange.setLayoutParams(lp);
					arrowIcon.setVisibility(View.GONE);
					// The count is always 1 here, because only the current user is selected.
					countLabel.setText(allOrgIds + " (1)");
					countLabel.setAllCaps(true);
					updateResetButton();
					arrivalLayout2.setVisibility(View.GONE);
					earlyOutLayout2.setVisibility(View.GONE);
					checkBox.setChecked(false);
					autoReceiverCheck.setChecked(false);
					clustermonitoringLayout.setVisibility(View.GONE);
					filterCheckBox.setChecked(false);
					breakLayout.setVisibility(View.VISIBLE);
					noOrgText.setText(endDateText);
					// The span offsets are taken from this raw string but applied to the
					// Html.fromHtml result. They line up only while boldPrefix and linkText
					// contain no markup or entities.
					String ediable_text = boldPrefix + " " + linkText;
					String language = loginPrefs.getString("language", "en");
					SpannableString spannable = new SpannableString(Html.fromHtml(ediable_text));
					ClickableSpan clickableSpan = new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							showLoadingDialog(true);
						}

						@Override
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);
							// Runs at draw time and needs the fragment to still be attached to its
							// activity.
							ds.setColor(getActivity().getApplicationContext().getResources().getColor(R.color.clickable_blue));
							ds.setUnderlineText(false);
						}
					};

					// Apply the ClickableSpan to the link text
					int startIndex = ediable_text.indexOf(linkText, 0);
					int endIndex = startIndex + linkText.length();
					if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
						spannable.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						spannable.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					footerText2.setText(spannable);
					footerText2.setMovementMethod(LinkMovementMethod.getInstance());
					dialog.dismiss();
				}
			});
			v_others.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// "Others" hands the selection over to triggerDashboardClick and closes this
					// chooser.
					triggerDashboardClick();
					dialog.dismiss();
				}
			});
			dialog.show();
			// The transparent background is set after show(), once the dialog window exists.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		}
	}
	private boolean hasOrgSelection2 = false;
	private boolean hasUserSelection2 = false;

	private String filterText2 = "";
	private String orgControl = "";

	/**
	 * Two modes. While the picker content is visible, it resets the picker state and collapses it
	 * through the expand button. Otherwise it rebuilds the summary of the committed selection
	 * below.
	 */
	public void refreshSelectionView() {
		if (contentLayout.getVisibility() == View.VISIBLE) {
			hasUserSelection2 = false;
			hasOrgSelection2 = false;
			resetUserList();
			filterText2 = "";
			expandButton.performClick();
		} else {
			selectedUsersLayout.removeAllViewsInLayout();

			hasTimeFilter =true;
			hasOrgFilter = false;
			checkedItems.clear();
			hasOrgSelection = false;
			button1.setBackgroundResource(R.drawable.btn_left_notselected);
			button1.setTextColor(context.getResources().getColor(R.color.text_light));
			button2.setBackgroundResource(R.drawable.btn_right_pressed);
			button2.setTextColor(Color.parseColor("#1e78aa"));
			filterText ="";
			orgIdList.clear();
			// The organisation filter is a comma-separated id list. "All" means it has as many ids
			// as orgControl. For example, "3,7,9" against "3,7,9" gives 3 == 3. An empty string
			// still splits into 1 element.
			committedQuery = filterText2;
			String[] commitAr = committedQuery.split(",");
			String[] allIdsSplit = allIds.split(",");
			// every organisation is chosen and no single user: show the "all" label
			if (hasOrgSelection2 == true
					&& searchResults.size() == 0
					&& commitAr.length == allIdsSplit.length) {
				hasUserSelection2 =true;
				selectedList = new ArrayList<>();
				availableList = new ArrayList<>();
				for(int i = 0; i < removedUsers.size(); i++){
					selectedList.add(removedUsers.get(i));
				}
				// add all search results
				for(int i = 0; i < searchResults.size(); i++){
					availableList.add(searchResults.get(i));
				}
				
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				TextView layoutTv = new TextView(context);
				layoutTv.setLayoutParams(layoutParams);
				layoutTv.setText(all);
				layoutTv.setTextColor(context.getResources().getColor(R.color.text_grey_light));
				if(isRtl) layoutTv.setGravity(Gravity.RIGHT);
				else layoutTv.setGravity(Gravity.LEFT);
				selectedUsersLayout.addView(layoutTv);
				selectedUsersLayout.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				contentScroll.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT
				);
				lp.setMargins(dpToPx(20),dpToPx(0),dpToPx(20),dpToPx(0));
				linearLayout_clockingrange.setLayoutParams(lp);
				arrowIcon.setVisibility(View.GONE);
				// The "all" label shows resultCount rather than the size of any list.
				countLabel.setText(allOrgIds + " (" + resultCount + ")");
				countLabel.setAllCaps(true);
			} else {
				// A user selection counts as made only when organisations were chosen.
				hasUserSelection2 = hasOrgSelection2;
				selectedList = new ArrayList<>();
				availableList = new ArrayList<>();
				for(int i = 0; i < removedUsers.size(); i++){
					selectedList.add(removedUsers.get(i));
				}
				// add all search results
				for(int i = 0; i < searchResults.size(); i++){
					availableList.add(searchResults.get(i));
				}
				// Users are reloaded from the organisation filter when organisations were chosen,
				// when nothing is selected, or when a filter text exists. Only a plain hand-picked
				// list is shown directly.
				if (hasOrgSelection2 == true) {
					loadUsersForOrganizations(filterText2);

				} else {
					if (selectedList.size() == 0){
						loadUsersForOrganizations(filterText2);
					} else if(!filterText2.isEmpty()){
						loadUsersForOrganizations(filterText2);
					}	else{
						// Sorts by name ignoring case. Every selected item needs a non-null
						// fullName.
						Collections.sort(selectedList, new Comparator<StaffItem>() {
							public int compare(StaffItem emp1, StaffItem emp2) {
								return emp1.fullName.toLowerCase().compareTo(emp2.fullName.toLowerCase());
							}
						});
						countLabel.setText(allOrgIds + " (" + selectedList.size() + ")");
						countLabel.setAllCaps(true);
						for (int i = 0; i < selectedList.size(); i++) {
							addGreyLine(selectedList.get(i).fullName);
						}
						// With more than three names the box is fixed at 60dp and shows the down
						// arrow; with three or fewer it wraps its content.
						if (selectedList.size()>3) {
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									dpToPx(60)
							);
							lp.setMargins(dpToPx(20),dpToPx(0),dpToPx(20),dpToPx(0));
							linearLayout_clockingrange.setLayoutParams(lp);
							arrowIcon.setImageResource(R.drawable.icn_arrow_down);
							arrowIcon.setVisibility(View.VISIBLE);
						} else {
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT
							);
							lp.setMargins(dpToPx(20),dpToPx(0),dpToPx(20),dpToPx(0));
							linearLayout_clockingrange.setLayoutParams(lp);
							arrowIcon.setVisibility(View.GONE);
						}
					}
				}
				emptyLayout.setVisibility(View.GONE);
				contentScroll.setVisibility(View.VISIBLE);
				selectedUsersLayout.setVisibility(View.VISIBLE);
			}

			// Clears the org flag so the next refresh starts without a pending organisation
			// choice.
			resetUserList();
			hasOrgSelection2 = false;
		}
		// Runs in both modes: restores the main page title, the option sections and the clickable
		// footer link.
		SubContentActivity.backButton.setImageResource(R.drawable.ic_exit);
		SubContentActivity.titleView.setText(addNewMonitoring);
		arrivalLayout2.setVisibility(View.VISIBLE);
		earlyOutLayout2.setVisibility(View.VISIBLE);
		clustermonitoringLayout.setVisibility(View.VISIBLE);
		breakLayout.setVisibility(View.VISIBLE);
		noOrgText.setText(endDateText + " " + linkText);
		footerText2.setText(boldPrefix);
		String ediable_text = endDateText + " " + linkText;
		String language = loginPrefs.getString("language", "en");
		// Same offset rule as in the "only me" link: linkText must appear unchanged in the
		// rendered text.
		SpannableString spannable = new SpannableString(Html.fromHtml(ediable_text));
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// This link passes false, while the "only me" link passes true.
				showLoadingDialog(false);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(getActivity().getApplicationContext().getResources().getColor(R.color.clickable_blue));
				ds.setUnderlineText(false);
			}
		};

		// Apply the ClickableSpan to the link text
		int startIndex = ediable_text.indexOf(linkText, 0);
		int endIndex = startIndex + linkText.length();

		if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
			spannable.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			spannable.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		noOrgText.setText(spannable);
		noOrgText.setMovementMethod(LinkMovementMethod.getInstance());
		updateResetButton();

	}

	/**
	 * Back closes the innermost layer first: org structure page, then empty page, then the whole
	 * screen.
	 */
	public void handleBackPressed() {
		if (orgStructurePage.getVisibility() == View.VISIBLE) {
			orgStructurePage.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			return;
		}
		if (emptyLayout.getVisibility() == View.VISIBLE) {
			SubContentActivity.backButton.setImageResource(R.drawable.ic_exit);
			emptyLayout.setVisibility(View.GONE);
			contentScroll.setVisibility(View.VISIBLE);
			SubContentActivity.titleView.setText(addNewMonitoring);
			resetUserList();
		} else if (hasStartTime() || isTimeChanged() || isAnyOptionChecked()) {
			String confirmDialogDescription = appPrefs.getString("msg_confirmleavepage",
					getResources().getString(R.string.msg_confirmleavepage));
			confirmDialog.showLeavePageDialog(dialogTitle, confirmDialogDescription, ClockingRemarkDialog.TYPE_KEY,
					new ClockingRemarkDialog.ChoiceListener() {
						@Override
						public void onPositive() {
							confirmDialog.dismiss();
							submitMonitoringSetting();
						}
						@Override
						public void onCancel2() {
							confirmDialog.dismiss();
							activity.closeActivity();
						}
					});
		} else {
			activity.closeActivity();
		}
	}

	private boolean isFullHierarchy = false;
	@Override
	public void onCheckClick(View view) {
		// The adapter stores the StaffItem as the checkbox tag. Its checked state is updated
		// before any of the calls below read it.
		CheckBox checkBox = (CheckBox) view;
		StaffItem staff = (StaffItem) checkBox.getTag();
		staff.setChecked(checkBox.isChecked());
		// Items marked skipFilter change their checked state without going through filterUser.
		if (!staff.skipFilter) {
			filterUser(staff);
		}
		onUserChecked(staff);
		// Any single change clears the select-all box.
		allCheckBox.setChecked(false);
		onUserSelectionChanged(staff);
		updateConfirmButton();
	}

	public void updateConfirmButton() {
		// Reset is enabled only when users were removed or an organisation filter exists. When
		// disabled it is dimmed to half opacity.
		if (removedUsers.size() > 0 || !filterText2.isEmpty() ) {
			clearButton.setEnabled(true);
			clearButton.setAlpha(1);
		} else {
			clearButton.setEnabled(false);
			clearButton.setAlpha(0.5f);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Uses the application context. Mode 0 is MODE_PRIVATE. loginPrefs holds the session and
		// appPrefs holds the translated strings.
		context = getActivity().getApplicationContext();
		loginPrefs = context.getSharedPreferences("MobileTimeTec", 0);
		appPrefs = context.getSharedPreferences( "MobileTimetec_Language", 0 );
		String language = loginPrefs.getString("language", "en");
		// Arabic and Farsi get the mirrored layout and right-aligned labels.
		isRtl = language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa");
		if(isRtl) {
			rootView = inflater.inflate(R.layout.activity_addnewmonitoring_ar, container, false);
		}
		else {
			rootView = inflater.inflate(R.layout.activity_addnewmonitoring, container, false);
		}
		// Must run before the button updates and any handler, since they all use the views it
		// looks up.
		initViews();
		updateResetButton();
		updateSubmitButton();
		SubContentActivity.backButton.setImageResource(R.drawable.ic_exit);

		// allIds starts as the full orgControl list, which refreshSelectionView compares against
		// to detect "all".
		orgControl = allIds = loginPrefs.getString("orgControl","");

		if(loginPrefs.getBoolean("isfullhierarchyright",false)){
			isFullHierarchy = true;
		}else{
			isFullHierarchy = loginPrefs.getBoolean("isfullhierarchyright",false);
		}

		return rootView;
	}

	private ArrayList<StaffItem> selectedList = new ArrayList<>();
	private ArrayList<StaffItem> availableList = new ArrayList<>();
	private String filterText = "";

	private boolean hasOrgSelection = false;
	private boolean hasOrgFilter = false;
	private boolean hasTimeFilter = false;
	private ArrayList<String> orgIdList = new ArrayList<>();
}
