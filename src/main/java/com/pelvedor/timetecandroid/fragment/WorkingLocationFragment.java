/*
 * Shows a pie chart of staff counts per working location for a chosen date and division filter,
 * and a per-location user list when a slice or row is picked. onCreateView runs initServices,
 * loadLabels, bindViews and refreshData in that order, because each step reads state the previous
 * one set up (preferences, then labels, then views). loadChartData posts a chart request and its
 * reply flows through parseChartData and updatePieChart into populateChartItems. Selecting a
 * location calls loadRecordsForLocation, which fills dashboardRecords and hands them to
 * showRecords. The date, division and location ids chosen in the UI are held in fields that every
 * later request reads.
 */
package com.pelvedor.timetecandroid.fragment;

import android.widget.AbsListView.OnScrollListener;
import androidx.core.content.ContextCompat;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.fragment.app.Fragment;

import app.adapter.DashboardAdapter;
import app.adapter.UserAmountAdapter;

import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.object.WorkingLocation;
import com.pelvedor.timetecandroid.util.CustomListView;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps its inflated view in rootView and reuses it on later onCreateView calls, so listeners,
 * loaded data and filters outlive the view being detached and re-attached.
 */
public class WorkingLocationFragment extends Fragment {

	/**
	 * Localized labels filled by loadLabels; bindViews and the chart code read them, so loadLabels
	 * must run before either.
	 */
	private String homeText, totalStaffText, todayText, yesterdayText,
			selectDateLabel, selectButtonText, cancelButtonText,
			allDivisionText, usersText, workingLocationText;

	private ImageView companyLogo;
	private ProgressBar logoProgress;
	private MotionLayout motionLayout;
	private PieChart pieChart;
	private TextView selectDateText, selectDivisionText, listHeaderText,
			workingLocationCountText;
	private LinearLayout pieChartContainer, listContainer,
			divisionPanel, mapIconContainer, workingLocationCountContainer,
			orgStructureLayout;
	private CustomListView progressListView;
	private ListView dashboardListView;
	private SearchView searchView;
	private AVLoadingIndicatorView loadingIndicator;
	/**
	 * Built on the first open of the division panel and reused afterwards; the select button reads
	 * its checked nodes, so that button assumes the panel has been opened at least once.
	 */
	private com.pelvedor.timetecandroid.general.DivisionTreeController orgStructureHelper;

	// Helper classes
	private com.pelvedor.timetecandroid.general.ServerConnector apiClient;
	/**
	 * Supplies the language code for the date picker locale, the first day of the week and the
	 * slash-formatted date shown for picked dates.
	 */
	private com.pelvedor.timetecandroid.general.LocalizedDateFormatter utils;
	/**
	 * Rebuilt on each chart update with one item per working location, in the same order as
	 * workingLocations, so a list row position is also an index into workingLocations.
	 */
	private ArrayList<com.pelvedor.timetecandroid.object.ChartItem> chartItems;
	private SharedPreferences prefs;
	private Context appContext;
	private View rootView;
	private SharedPreferences languagePrefs;
	private ViewGroup orgStructureContainer;
	/**
	 * True once a specific division subset is applied; reset to false whenever the full set of
	 * divisions is chosen or the tree is rebuilt.
	 */
	private Boolean isDivisionFiltered;



	// Screen state flags
	public static boolean isHomeScreen = false;
	/**
	 * Set true only when showRecords finds the map icon available, and cleared when back closes
	 * the user list.
	 */
	public static boolean isMapViewVisible = false;

	// Date picker fields
	private int pickedYear, pickedMonth, pickedDay, displayYear, displayMonth;
	/**
	 * Date picker bounds in milliseconds, recomputed on every chart reply: the minimum is one year
	 * before 1 January of the current year, the maximum is the stored server date.
	 */
	private long minDateMillis, maxDateMillis, yearStartMillis;
	private long yearMillis = 31536000000L; // 365 days
	private long leapYearMillis = 31622400000L; // 366 days

	// Chart data
	private ArrayList<WorkingLocation> workingLocations = new ArrayList<>();
	/**
	 * Users of the last selected location; the search filter always filters this full list, so
	 * clearing the query brings every record back.
	 */
	private ArrayList<DashboardRecord> dashboardRecords = new ArrayList<>();

	// State flags
	private boolean mapIconEnabled = false, mapIconAvailable = false;
	/**
	 * Once true, reopening the date picker starts from pickedYear, pickedMonth and pickedDay
	 * instead of the picker's default date.
	 */
	private boolean datePicked = false;
	/**
	 * Set for Arabic and Farsi and passed to the progress list adapter.
	 */
	private boolean isRightToLeft = false;

	// Date/division state
	private String displayDay = "", selectedDate = "";
	/**
	 * divisionId is a comma-joined list of selected division ids, or empty for all divisions;
	 * username and md5Password are read once from preferences and sent with every request.
	 */
	private String divisionId = "", username, md5Password;
	/**
	 * Nodes checked in the division tree at the last press of the select button.
	 */
	private List<listitems.OrgNode> selectedOrgNodes = new ArrayList<>();
	/**
	 * Division entries reported by the tree controller; findDivisionName looks names up here, and
	 * an empty list makes the panel rebuild the tree on its next open.
	 */
	private ArrayList<com.pelvedor.timetecandroid.object.FiveFieldEntry> divisionList = new ArrayList<>();
	/**
	 * Ids re-checked in the tree when the panel is reopened, so the previous selection reappears.
	 */
	private ArrayList<String> selectedDivisionIds = new ArrayList<>();
	/**
	 * Id of the last location whose users were requested; openMapView sends it only when called
	 * for a list click.
	 */
	private String workingLocationId = "";

	// Get all labels from the selected language
	private void loadLabels() {
		// The language preference decides text direction; each label below falls back to the
		// bundled string resource when the language preferences lack its key.
		String language = prefs.getString("language", "en");
		if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
			isRightToLeft = true;
		} else {
			isRightToLeft = false;
		}
		homeText = languagePrefs.getString("home", getResources()
				.getString(R.string.home));
		totalStaffText = languagePrefs.getString("totalstaff", getResources()
				.getString(R.string.totalstaff));
		todayText = languagePrefs.getString("today", getResources().getString(
				R.string.today));
		yesterdayText = languagePrefs.getString("yesterday", getResources()
				.getString(R.string.yesterday));
		selectDateLabel = languagePrefs.getString("selectadate", getResources()
				.getString(R.string.selectadate));
		selectButtonText = languagePrefs.getString("select", getResources()
				.getString(R.string.btn_select));
		cancelButtonText = languagePrefs.getString("cancel", getResources()
				.getString(R.string.btn_cancel));
		allDivisionText = languagePrefs.getString("alldivision",
				getResources().getString(R.string.alldivision));
		usersText = languagePrefs.getString("users", getResources().getString(
				R.string.users));
		String userText = languagePrefs.getString("user", getResources()
				.getString(R.string.user));
		workingLocationText = languagePrefs.getString("workinglocation",
				getResources().getString(R.string.workinglocation));
	}

	// Setup pie chart display settings
	private void configurePieChart() {
		// setExtraOffsets is called twice below, and the later call with zeros is the one that
		// takes effect.
		pieChart.setDescription("");
		pieChart.setExtraOffsets(60, 45, 60, 45);
		pieChart.setUsePercentValues(false);
		pieChart.setDragDecelerationFrictionCoef(0.95f);
		pieChart.setTransparentCircleColor(Color.WHITE);
		pieChart.setTransparentCircleAlpha(110);
		pieChart.setDrawSliceText(false);
		pieChart.setDrawHoleEnabled(true);
		pieChart.setHoleColor(Color.TRANSPARENT);
		// Hole and transparent circle share a 55 radius, so the translucent ring around the hole
		// has no visible width.
		pieChart.setHoleRadius(55f);
		pieChart.setTransparentCircleRadius(55f);
		pieChart.setDrawCenterText(true);
		// A rotation angle of 270 starts the first slice at the top of the chart, and disabling
		// rotation keeps it there.
		pieChart.setRotationAngle(270);
		pieChart.setRotationEnabled(false);
		pieChart.getLegend().setEnabled(false);
		pieChart.setDrawCenterText(true);
		pieChart.setExtraOffsets(0, 0, 0, 0);
		pieChart.setMinOffset(0);
	}

	// Format center text for pie chart
	private SpannableString buildCenterLabel(String label, String count) {
		// The label and count share one string split by a newline; labelEnd covers the label plus
		// that newline. For label "Total Staff" (11 characters) labelEnd is 12, so characters 0 to
		// 11 get the grey 1.5x style and everything from 12 on, the count, gets the bold black
		// 2.5x style.
		String content = label + "\n" + count;
		SpannableString styled = new SpannableString(content);
		int labelEnd = label.length() + 1;

		styled.setSpan(new RelativeSizeSpan(1.5f), 0, labelEnd, 0);
		styled.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0,
				labelEnd, 0);
		styled.setSpan(
				new ForegroundColorSpan(Color.parseColor("#6f6f6f")), 0,
				labelEnd, 0);
		styled.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), labelEnd,
				styled.length(), 0);
		styled.setSpan(new ForegroundColorSpan(Color.BLACK), labelEnd,
				styled.length(), 0);
		styled.setSpan(new RelativeSizeSpan(2.5f), labelEnd, styled.length(), 0);

		return styled;
	}

	// Initialize views and setup click listeners
	private void bindViews(View root) {
		// The company name comes straight from preferences, with an empty string when none is
		// stored.
		TextView companyName = (TextView) root
				.findViewById(R.id.tv_dadmin_company);
		companyName.setText(prefs.getString("companyname", ""));

		companyLogo = (ImageView) root.findViewById(R.id.iv_companylogo);
		logoProgress = (ProgressBar) root.findViewById(R.id.companylogo_pb);
		motionLayout = (MotionLayout) root.findViewById(R.id.ml_workinglocation);

		selectDateText = (TextView) root.findViewById(R.id.tv_select_date);
		selectDateText.setText(todayText);

		selectDivisionText = (TextView) root.findViewById(R.id.tv_select_division);
		selectDivisionText.setText(allDivisionText);

		loadingIndicator = (AVLoadingIndicatorView) root
				.findViewById(R.id.avi_orgstruc);
		orgStructureLayout = (LinearLayout) root.findViewById(R.id.ll_orgstructure);
		LinearLayout closeOverlay = (LinearLayout) root.findViewById(R.id.v_orgstructure_page);

		orgStructureContainer = (ViewGroup) orgStructureLayout
				.findViewById(R.id.container);
		listHeaderText = (TextView) root.findViewById(R.id.tv_lvheader);
		searchView = (SearchView) root.findViewById(R.id.sv_userlistwl);
		workingLocationCountText = (TextView) root
				.findViewById(R.id.tv_workinglocationcount);
		pieChart = (PieChart) root.findViewById(R.id.pc_workinglocation);
		listContainer = (LinearLayout) root.findViewById(R.id.ll_listview);

		dashboardListView = (ListView) root.findViewById(R.id.lv_dashboard);

		pieChartContainer = (LinearLayout) root.findViewById(R.id.ll_piechart);
		divisionPanel = (LinearLayout) root.findViewById(R.id.v_selectdivision);
		mapIconContainer = (LinearLayout) root.findViewById(R.id.ll_ivlocation);
		workingLocationCountContainer = (LinearLayout) root
				.findViewById(R.id.ll_workinglocationcount);

		progressListView = (CustomListView) root
				.findViewById(R.id.lv_progressbar);
		progressListView.setDivider(null);
		progressListView.setDividerHeight(0);

		// Search field - localized hint
		searchView.setQueryHint(languagePrefs.getString("search",
				getResources().getString(R.string.search)));
		// Clearing focus and making the field non-focusable keeps the keyboard closed until the
		// user taps the search field.
		searchView.setQuery("", false);
		searchView.setIconified(false);
		searchView.clearFocus();
		searchView.setFocusable(false);

		// Must run after companyLogo and logoProgress are bound, since loadCompanyLogo writes to
		// both.
		loadCompanyLogo();

		// Pie chart click - load records for selected working location
		pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			@Override
			public void onNothingSelected() {
			}

			@Override
			public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
				// A null entry means nothing was hit, so nothing is loaded.
				if (e == null) {
					return;
				}

				String text = "pie clicked!" + e.getXIndex();
				// The loading indicator stays up until showRecords or an error callback hides it.
				setLoading(true);
				searchView.setQuery("", false);
				searchView.clearFocus();
				// The entry's x index was set to its position in workingLocations by
				// updatePieChart, so it can be used as a list index here.
				loadRecordsForLocation(e.getXIndex());

				// The users count is a string from the server; exactly "1" shows only the name,
				// any other value gives a header such as "Office (3 users)".
				if (workingLocations.get(e.getXIndex()).getTotalUsers()
						.equalsIgnoreCase("1")) {
					listHeaderText.setText(workingLocations.get(e.getXIndex()).getName());
				} else {
					listHeaderText.setText(workingLocations.get(e.getXIndex()).getName()
							+ " ("
							+ workingLocations.get(e.getXIndex()).getTotalUsers() + " "
							+ usersText + ")");
				}

			}
		});

		// List item click - load records for selected working location
		progressListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// Same steps as a pie slice tap; the row position matches the workingLocations
					// index because chartItems is built in that order.
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {

						setLoading(true);
						searchView.setQuery("", false);
						searchView.clearFocus();
						loadRecordsForLocation(position);

						if (workingLocations.get(position).getTotalUsers()
								.equalsIgnoreCase("1")) {
							listHeaderText
									.setText(workingLocations.get(position)
											.getName());
						} else {
							listHeaderText
									.setText(workingLocations.get(position)
											.getName()
											+ " ("
											+ workingLocations.get(position).getTotalUsers()
											+ " " + usersText + ")");
						}
					}

				});

		// Collapse the motion layout once the list starts scrolling
		progressListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
				// Scrolling away from idle while the motion layout is at its start state collapses
				// it to the end state; other states are left alone.
				if (motionLayout.getCurrentState() == R.id.start) {
					if (i != OnScrollListener.SCROLL_STATE_IDLE) {
						motionLayout.transitionToEnd();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		// A callback specific to CustomListView: it expands the motion layout back to its start
		// state when the list reports canScroll, or when the list cannot scroll either way because
		// all rows fit.
		progressListView.scrollListener = new CustomListView.OnScrollStateListener() {
			@Override
			public void onScrollStateChanged(boolean canScroll) {
				if (canScroll) {
					if (motionLayout.getCurrentState() == R.id.end) {
						motionLayout.transitionToStart();
					}
				}

				if (!progressListView.canScrollVertically(1) && !progressListView.canScrollVertically(-1)) {
					if (motionLayout.getCurrentState() == R.id.end) {
						motionLayout.transitionToStart();
					}
				}
			}
		};

		// Date picker dialog
		selectDateText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The default locale is switched to the app language only while the dialog is
				// open, so the picker shows localized month names; both the select button and the
				// dismiss listener set it back to English.
				Locale.setDefault(new Locale(utils.getLanguageCode()));

				AlertDialog dialog = new AlertDialog.Builder(
						getActivity(), R.style.DateTimePickerLightBlue)
						.create();

				View content = getActivity().getLayoutInflater().inflate(R.layout.new_dialog_datepicker,
						null);

				final Button positiveBtn = (Button) content
						.findViewById(R.id.btnPositive);
				Button negativeBtn = (Button) content
						.findViewById(R.id.btnNegative);
				final TextView title = (TextView) content
						.findViewById(R.id.tvTitle);
				title.setVisibility(View.VISIBLE);

				dialog.setView(content);

				positiveBtn.setText(selectButtonText);
				negativeBtn.setText(cancelButtonText);
				title.setText(selectDateLabel);

				final DatePicker datePicker = (DatePicker) content
						.findViewById(R.id.date_picker);
				datePicker.setCalendarViewShown(false);

				// setFirstDayOfWeek exists only from API 21, so older devices keep the picker's
				// own first day.
				if (Build.VERSION.SDK_INT >= 21) {
					datePicker.setFirstDayOfWeek(utils.getWeekStartIndex(Calendar.SUNDAY));
				}

				// The bounds come from the last chart reply; before any reply they are still zero.
				datePicker.setMinDate(minDateMillis);
				datePicker.setMaxDate(maxDateMillis);

				// Without an earlier pick, the picker is set to its own current values, which
				// leaves it on its default date.
				if (datePicked) {
					datePicker.updateDate(pickedYear, pickedMonth, pickedDay);
				} else {
					datePicker.updateDate(datePicker.getYear(),
							datePicker.getMonth(),
							datePicker.getDayOfMonth());
				}

				positiveBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						// Restored before the date strings are built, so the digits and formats
						// below use the English locale.
						Locale.setDefault(new Locale("en"));
						datePicked = true;

						pickedYear = datePicker.getYear();
						pickedMonth = datePicker.getMonth();
						pickedDay = datePicker.getDayOfMonth();

						displayYear = datePicker.getYear();
						displayMonth = datePicker.getMonth() + 1;
						displayDay = String.valueOf(datePicker
								.getDayOfMonth());

						// selectedDate keeps month and day unpadded, as sent to the server; for
						// month 3 and day 5 it ends in "-3-5", while the padded copy below ends in
						// "-03-05" so it can be compared with yyyy-MM-dd strings.
						selectedDate = displayYear + "-"
								+ displayMonth
								+ "-" + displayDay;
						String month = String
								.valueOf(displayMonth);
						String day = displayDay;

						if (month.length() < 2) {
							month = "0" + month.trim();
						} else {
							month = month.trim();
						}

						if (day.length() < 2) {
							day = "0" + day.trim();
						} else {
							day = day.trim();
						}

						String selected = displayYear + "-"
								+ month + "-" + day;
						String serverDate = prefs.getString(
								"currentserverdate", "");

						// Today and yesterday here come from the device clock, unlike
						// filterRecords and the user list, which use the stored server date.
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd");
						Calendar cal = Calendar.getInstance();
						String todayDate = formatter.format(cal.getTime());

						try {
							cal.setTime(formatter.parse(todayDate));
						} catch (ParseException e) {
							e.getLocalizedMessage();
						}

						cal.add(Calendar.DATE, -1);
						String yesterdayDate = formatter.format(cal
								.getTime());

						// Today and yesterday show localized words; any other date is shown
						// through the slash format helper.
						if (selected.equalsIgnoreCase(todayDate)) {
							selectDateText.setText(todayText);
						} else if (selected
								.equalsIgnoreCase(yesterdayDate)) {
							selectDateText.setText(yesterdayText);
						} else {
							selectDateText.setText(utils
									.getSlashDate(selectedDate,
											"yyyy-MM-dd", true));
						}

						// The new date takes effect only through this reload; the open user list
						// is not refreshed.
						loadChartData();
					}
				});

				negativeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});

				// Covers closing by cancel, back or outside tap as well, so the locale is always
				// reset when the dialog goes away.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						Locale.setDefault(new Locale("en"));
					}
				});

				// Once shown, the window is narrowed to the date picker's measured width.
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface arg0) {
						WindowManager.LayoutParams params = new WindowManager.LayoutParams();
						Window window = dialog.getWindow();
						params.copyFrom(window.getAttributes());
						params.width = window.findViewById(R.id.date_picker)
								.getWidth();
						window.setAttributes(params);
					}
				});

				dialog.show();

				// Uses the system display width and sets the dialog to 90 percent of it, so a 1080
				// pixel wide screen gives a 972 pixel dialog.
				int screenWidth = Resources.getSystem()
						.getDisplayMetrics().widthPixels;
				dialog.getWindow().setLayout(
						(int) (screenWidth * 0.9),
						WindowManager.LayoutParams.WRAP_CONTENT);
			}
		});

		// Search filter
		searchView
				.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					// Filtering happens only on submit; onQueryTextChange returns false and does
					// not filter while typing.
					@Override
					public boolean onQueryTextSubmit(String query) {

						int searchLength = query.length();

						// Only leading whitespace is removed, so a query of "  ana" searches for
						// "ana" while trailing spaces are kept.
						String searchQuery = query.replaceAll("^\\s+", "");

						filterRecords(searchQuery, dashboardRecords);

						return true;
					}

					@Override
					public boolean onQueryTextChange(String newText) {
						return false;
					}
				});

		// Reset when search is cancelled
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {

				// Passing an empty query makes filterRecords keep every record.
				filterRecords("", dashboardRecords);
				return false;
			}
		});

		// Open division tree panel
		selectDivisionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((MainActivity) getActivity()).contentOptionButton
						.setVisibility(View.GONE);

				((MainActivity) getActivity()).contentMenuIcon
						.setImageResource(R.drawable.ic_back);

				((MainActivity) getActivity()).refreshFragment(false);

				divisionPanel.setVisibility(View.VISIBLE);

				// The tree is built only when this preference is still true or no divisions have
				// been loaded; otherwise the existing tree is reused and the saved ids are checked
				// again.
				Boolean isLoadOrgStructureFirst = prefs.getBoolean(
						"isloadorgstruc", true);
				if (!divisionList.isEmpty() && !isLoadOrgStructureFirst) {
					orgStructureHelper.setCheckedIds(selectedDivisionIds);
				} else {
					isDivisionFiltered = false;
					// Clearing the preference right away means the next open reuses this
					// controller instead of rebuilding it.
					prefs.edit().putBoolean("isloadorgstruc", false).apply();

					// The callback keeps the loaded division list for name lookups and mirrors the
					// tree's loading state onto this fragment's indicator.
					orgStructureHelper = new com.pelvedor.timetecandroid.general.DivisionTreeController(
							getActivity().getApplicationContext(), getActivity(),
							orgStructureContainer,
							new com.pelvedor.timetecandroid.general.DivisionTreeController.DivisionCallback() {
								@Override
								public void onDivisionsLoaded(
										ArrayList<com.pelvedor.timetecandroid.object.FiveFieldEntry> divisions) {
									divisionList = divisions;
								}

								@Override
								public void onLoadingChanged(
										Boolean isLoading) {
									if (isLoading) {
										setLoading(true);
									} else {
										setLoading(false);
									}
								}
							});
				}
			}
		});

		// Apply selected division filter
		Button selectBtn = (Button) orgStructureLayout
				.findViewById(R.id.btn_orgstruc_select);
		selectBtn.setText(languagePrefs.getString("select", getResources()
				.getString(R.string.btn_select)));
		selectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((MainActivity) getActivity()).contentOptionButton
						.setVisibility(View.VISIBLE);
				((MainActivity) getActivity()).contentMenuIcon
						.setImageResource(R.drawable.ic_menu);

				// Decides between "all divisions" and a filtered set, then builds the label and
				// the comma-joined id string sent to the server.
				boolean isFullDivision = false;
				String divisionName = allDivisionText;
				// Reads the tree of the controller built when the panel was opened.
				selectedOrgNodes = orgStructureHelper.treeView
						.getCheckedNodes();

				String nameToDB = "";
				if (selectedOrgNodes.size() > 0) {

					isDivisionFiltered = true;
					selectedDivisionIds = new ArrayList<>();

					listitems.OrgNode lastNode = null;
					// With nodes 12 at level 2 and 5 at level 1 checked, the label becomes the
					// name of 5 followed by ",..." because it has the shallower level, and
					// divisionId becomes "12,5".
					for (int i = 0; i < selectedOrgNodes.size(); i++) {
						listitems.OrgNode node = selectedOrgNodes.get(i);

						// Id -1 means "all divisions" only when the user holds the full division
						// right; it then stops the loop and drops any ids gathered so far.
						if (node.getId() == -1
								&& prefs.getBoolean("isfulldivisionright",
								false)) {
							isFullDivision = true;
							divisionName = allDivisionText;
							break;
						}

						// The label comes from the first real node and is replaced only by a later
						// node at a shallower level; ",..." is appended whenever more than one
						// node is checked.
						if (node.getId() != -1) {
							if (lastNode == null) {
								if (selectedOrgNodes.size() == 1) {
									divisionName = findDivisionName(String.valueOf(node
											.getId()));
								} else {
									divisionName = findDivisionName(String.valueOf(node
											.getId()))
											+ ",...";
								}
								lastNode = node;
							} else if (node.getLevel() < lastNode.getLevel()) {
								if (selectedOrgNodes.size() == 1) {
									divisionName = findDivisionName(String.valueOf(node
											.getId()));
								} else {
									divisionName = findDivisionName(String.valueOf(node
											.getId()))
											+ ",...";
								}
								lastNode = node;
							}
						}

						// Every checked node goes into the id string and the saved ids, including
						// id -1 when the full division right is missing.
						if (nameToDB.length() > 0) {
							nameToDB += ",";
						}

						nameToDB += node.getId();
						selectedDivisionIds.add(String.valueOf(node.getId()));
					}
				} else {
					// Pressing select with nothing checked counts as choosing all divisions.
					selectedDivisionIds.clear();
					isFullDivision = true;
				}

				if (isFullDivision) {
					isDivisionFiltered = false;
					divisionId = "";
				} else {
					isDivisionFiltered = true;
					divisionId = nameToDB;
				}

				if (isFullDivision) {
					selectDivisionText.setText(allDivisionText);
				} else {
					selectDivisionText.setText(divisionName);
				}

				// The label shown is also saved in preferences under valDivision.
				prefs.edit()
						.putString("valDivision",
								selectDivisionText.getText().toString()).apply();

				divisionPanel.setVisibility(View.GONE);
				((MainActivity) getActivity()).contentMenuIcon
						.setImageResource(R.drawable.ic_menu);
				((MainActivity) getActivity()).refreshFragment(true);

				// The chart reloads with the new divisionId; the date is kept.
				loadChartData();
			}
		});

		// Open map view if working location count clicked
		workingLocationCountContainer.setOnClickListener(new View.OnClickListener() {
			// Opens the map for all locations; the count container is clickable only when the
			// chart reply allowed the map icon.
			@Override
			public void onClick(View view) {
				openMapView(false);
			}
		});

	}

	/**
	 * Must run first: loadLabels, bindViews and every request read the preferences, client and
	 * formatter created here.
	 */
	private void initServices() {
		appContext = getActivity().getApplicationContext();
		prefs = appContext.getSharedPreferences(
				"MobileTimeTec", Context.MODE_PRIVATE);
		languagePrefs = appContext.getSharedPreferences(
				"MobileTimetec_Language", Context.MODE_PRIVATE);
		apiClient = new com.pelvedor.timetecandroid.general.ServerConnector(appContext,
				getActivity());
		utils = new com.pelvedor.timetecandroid.general.LocalizedDateFormatter(getActivity());

		// The first chart request uses the device's current date in yyyy-MM-dd form.
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		displayMonth = cal.get(Calendar.MONTH) + 1;
		displayYear = cal.get(Calendar.YEAR);
		selectedDate = new SimpleDateFormat("yyyy-MM-dd")
				.format(cal.getTime());

		username = prefs.getString("username", "");
		md5Password = prefs.getString("password", "");
	}

	// Refresh labels and reload chart
	private void refreshData() {
		// The activity title is changed only when the static home flag is set.
		if (isHomeScreen) {
			((MainActivity) getActivity()).contentTitleView
					.setText(workingLocationText);

		}

		setLoading(true);
		configurePieChart();
		loadChartData();
	}

	// Chart data
	private void parseChartData(String json) {
		// the reply may come after the user has left the page
		if (getActivity() == null) return;
		// The location list is cleared before parsing, so a JSONException partway through leaves
		// only the entries read so far and skips the chart update.
		try {
			workingLocations.clear();
			JSONObject response = new JSONObject(json);
			// This flag decides whether the location count acts as a link to the map view.
			mapIconEnabled = response.getBoolean("showMapIcon");
			JSONArray data = response.getJSONArray("data");

			for (int i = 0; i < data.length(); i++) {
				JSONObject location = data.getJSONObject(i);
				String id = location.getString("wl_id");
				String name = location.getString("wl_name");
				String staffCount = location.getString("total_users");
				String percentage = location.getString("percentage");
				String colorCode = location.getString("color_code");

				workingLocations.add(new WorkingLocation(id, name,
						staffCount, percentage, colorCode));
			}

			updatePieChart(workingLocations);

			if (mapIconEnabled) {
				workingLocationCountContainer.setClickable(true);
				workingLocationCountText.setTextColor(getResources().getColor(R.color.clickable_blue));
				mapIconContainer.setVisibility(View.VISIBLE);
			} else {
				workingLocationCountContainer.setClickable(false);
				workingLocationCountText.setTextColor(getResources().getColor(R.color.worklocation_text));
				mapIconContainer.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Filter based on name or employee id
	private void filterRecords(String newText,
							   ArrayList<DashboardRecord> listToBeProcess) {
		// Matches the employee id as typed, case sensitive, or the name case-insensitively; a
		// blank query keeps all records.
		ArrayList<com.pelvedor.timetecandroid.object.DashboardRecord> records = new ArrayList<>();

		for (int i = 0; i < listToBeProcess.size(); i++) {
			String message = listToBeProcess.get(i).footerText
					+ " | "
					+ listToBeProcess.get(i).unitText
					+ " | " + newText;
			if (newText.trim().isEmpty()
					|| listToBeProcess.get(i).footerText
					.contains(newText)
					|| listToBeProcess.get(i).unitText.toLowerCase(Locale.getDefault())
					.contains(
							newText.toLowerCase(Locale.getDefault()))) {

				// The record objects are the same instances held in dashboardRecords, so the date
				// changes below stay on them after the filter.
				com.pelvedor.timetecandroid.object.DashboardRecord someRecord = listToBeProcess.get(i);

				// The text "null" or an empty time clears both date and time, so such users show
				// no last clocking.
				if (!someRecord.lastUpdated.equals("null")
						&& !someRecord.lastUpdated.isEmpty()) {

					String someDate = someRecord.endDate;
					String serverDate = prefs.getString(
							"currentserverdate", "");
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd");
					Calendar cal = Calendar.getInstance();

					// If the stored server date cannot be parsed, the calendar keeps the device's
					// current time and yesterday is counted from that.
					try {
						cal.setTime(formatter.parse(serverDate));
					} catch (ParseException e) {
						e.getLocalizedMessage();
					}

					cal.add(Calendar.DATE, -1);
					String yesterdayDate = formatter.format(cal
							.getTime());

					if (someDate.equalsIgnoreCase(serverDate)) {
						someRecord.endDate = todayText;
					} else if (someDate
							.equalsIgnoreCase(yesterdayDate)) {
						someRecord.endDate = yesterdayText;
					}

				} else {
					someRecord.endDate = "";
					someRecord.lastUpdated = "";
				}

				// The date and time are joined with an HTML line break for the list row.
				someRecord.iconName = someRecord.endDate + "<br>"
						+ someRecord.lastUpdated;
				records.add(someRecord);
			}
		}

		// Filtering builds a new adapter each time rather than changing the existing one.
		DashboardAdapter adapter = new DashboardAdapter(
				getActivity(), "Weekly", records, 4);
		dashboardListView.setAdapter(adapter);
	}

	// Show or hide loading indicator
	private void setLoading(boolean isLoading) {
		if (isLoading) {
			loadingIndicator.setVisibility(View.VISIBLE);
		} else {
			loadingIndicator.setVisibility(View.GONE);
		}
	}

	// Build list items for progress list
	private void populateChartItems(ArrayList<Entry> dataSet,
									ArrayList<Integer> colors,
									ArrayList<WorkingLocation> locations) {
		// Each item pairs a location's percentage, color, user count and name, using the same
		// index in all three lists.
		chartItems = new ArrayList<>();

		for (int i = 0; i < dataSet.size(); i++) {
			double percentage = Double.parseDouble(locations.get(i)
					.getPercentage());

			// Percentages between 0 and 1 are raised to 1 before the integer cast, so 0.4 shows as
			// 1 while 2.7 truncates to 2 and 0 stays 0.
			if (percentage < 1 && percentage > 0) {
				percentage = 1;
			}

			com.pelvedor.timetecandroid.object.ChartItem item = new com.pelvedor.timetecandroid.object.ChartItem(
					(int) percentage, colors.get(i),
					(int) dataSet.get(i).getVal(),
					locations.get(i).getName());
			chartItems.add(item);
		}

		// The adapter needs an activity, so if the fragment has been detached the list keeps its
		// old adapter.
		if (getActivity() != null) {
			UserAmountAdapter progressAdapter = new UserAmountAdapter(
					getActivity(), chartItems, isRightToLeft);
			progressListView.setAdapter(progressAdapter);
		}
	}

	// Update pie chart and counts
	private void updatePieChart(ArrayList<WorkingLocation> workingLocations) {
		// Hides the indicator first, since this runs at the end of the chart request.
		setLoading(false);
		int totalStaff = 0;
		ArrayList<Entry> entries = new ArrayList<>();
		ArrayList<String> labels = new ArrayList<>();
		ArrayList<Integer> colors = new ArrayList<>();

		for (int i = 0; i < workingLocations.size(); i++) {
			// Each entry's x index is its position in workingLocations; the tap listener depends
			// on that order.
			entries.add(new Entry(Integer.parseInt(workingLocations
					.get(i).getTotalUsers()), i));
		}

		for (int i = 0; i < workingLocations.size(); i++) {
			labels.add(workingLocations.get(i).getName());
		}

		for (int i = 0; i < entries.size(); i++) {
			totalStaff += (int) entries.get(i).getVal();
		}

		String countText;
		// Zero locations show the bare label, one shows "1 " plus the label, and more show the
		// count plus the label.
		if (workingLocations.size() == 0) {
			countText = workingLocationText;
		} else if (workingLocations.size() == 1) {
			countText = workingLocations.size() + " " + workingLocationText;
		} else {
			countText = workingLocations.size() + " " + workingLocationText;
			// For English, an "s" is added when the label contains none, so 3 locations with
			// "Working Location" become "3 Working Locations".
			if (prefs.getString("language", "en").equalsIgnoreCase("en")) {
				if (!workingLocationText.contains("s")) {
					countText = countText + "s";
				}
			}
		}
		workingLocationCountText.setText(countText);

		for (int i = 0; i < workingLocations.size(); i++) {
			// Slice colors are parsed from the server's color codes with Color.parseColor, in the
			// same order as the entries.
			colors.add(Color.parseColor(workingLocations.get(i)
					.getColorCode()));
		}

		PieDataSet dataSet = new PieDataSet(
				entries, "");
		dataSet.setSliceSpace(1f);
		dataSet.setSelectionShift(0f);
		dataSet.setColors(colors);

		ChartData<IPieDataSet> data = new PieData(
				labels, dataSet);
		data.setDrawValues(false);
		data.setHighlightEnabled(true);
		data.setValueTextColor(Color.WHITE);

		SpannableString totalString = buildCenterLabel(
				totalStaffText, String.valueOf(totalStaff));

		pieChart.setCenterText(totalString);
		pieChart.setData(data);
		// Clears any slice highlight left from an earlier data set before the new data animates in
		// over 1400 ms.
		pieChart.highlightValues(null);
		pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
		pieChart.highlightValue(null);
		pieChartContainer.setVisibility(View.VISIBLE);

		populateChartItems(entries, colors, workingLocations);
	}

	// Get chart data from server
	private void loadChartData() {
		// WorkingLocationID is sent empty so the server returns totals for every location.
		setLoading(true);

		JSONObject params = new JSONObject();
		try {
			params.put("Action", "chart");
			params.put("Username", username);
			params.put("MD5Password", md5Password);
			params.put("SelectedDate", selectedDate);
			params.put("DivisionID", divisionId);
			params.put("WorkingLocationID", "");
			params.put("AppVersion", prefs.getString("appversion", ""));

			String payload = params.toString();
			apiClient
					.sendRequest(
							payload,
							"DashboardV2/GetWorkingLocationsChartData",
							new com.pelvedor.timetecandroid.general.ServerConnector.ResponseListener() {
								@Override
								public void onResponse(String content) {
									SimpleDateFormat formatter = new SimpleDateFormat(
											"yyyy-MM-dd");
									SimpleDateFormat yearFormatter = new SimpleDateFormat(
											"yyyy");
									try {
										Calendar calendar = Calendar
												.getInstance(Locale
														.getDefault());
										// Parsing the bare year gives 1 January of the current
										// year in the default time zone.
										yearStartMillis = yearFormatter
												.parse(String
														.valueOf(calendar
																.get(Calendar.YEAR)))
												.getTime();

										// When the previous year is divisible by four, 366 days
										// are subtracted, otherwise 365, giving 1 January of the
										// previous year.
										if ((calendar.get(Calendar.YEAR) - 1) % 4 == 0) {
											minDateMillis = yearStartMillis
													- leapYearMillis;
										} else {
											minDateMillis = yearStartMillis
													- yearMillis;
										}

										// If the stored server date cannot be parsed, the
										// exception skips parseChartData, so the chart is not
										// updated and the loading indicator stays visible.
										maxDateMillis = formatter
												.parse(prefs.getString(
														"currentserverdate",
														"")).getTime();
										parseChartData(content);
									} catch (ParseException e) {
										e.getLocalizedMessage();
									}
								}

								@Override
								public void onError(String error) {
									// On a failed request the indicator is hidden and a localized
									// timeout message is shown.
									setLoading(false);
									Toast.makeText(appContext, languagePrefs.getString("msgtimeout", appContext.getString(R.string.msgtimeout)), Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onCancel() {
								}
							});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Load users list for a specific working location
	private void loadRecordsForLocation(int index) {
		workingLocationId = workingLocations.get(index)
				.getId();
		// A missing id or the text "null" is sent as "0".
		if (workingLocationId == null
				|| workingLocationId
				.equalsIgnoreCase("null")) {
			workingLocationId = "0";
		}

		JSONObject params = new JSONObject();
		try {
			// Uses the same endpoint as the chart, with the userlist action and the selected
			// location id.
			params.put("Action", "userlist");
			params.put("Username", username);
			params.put("MD5Password", md5Password);
			params.put("SelectedDate", selectedDate);
			params.put("DivisionID", divisionId);
			params.put("WorkingLocationID", workingLocationId);
			params.put("AppVersion", prefs.getString("appversion", ""));

			String payload = params.toString();
			apiClient
					.sendRequest(
							payload,
							"DashboardV2/GetWorkingLocationsChartData",
							new com.pelvedor.timetecandroid.general.ServerConnector.ResponseListener() {
								@Override
								public void onResponse(String content) {
									dashboardRecords.clear();
									try {
										JSONObject response = new JSONObject(
												content);

										// Read for every reply; showRecords uses it to show either
										// the map button or a hidden refresh button.
										mapIconAvailable = response.getBoolean("showMapIcon");

										JSONArray users = response.getJSONArray("data");

										for (int i = 0; i < users.length(); i++) {
											JSONObject user = users.getJSONObject(i);
											DashboardRecord record = new DashboardRecord();
											record.detailTwelve = user.getString("clock_in_type");
											record.chartType = user.getString("clock_in_type");
											record.endDate = user.getString("date");
											record.lastUpdated = user.getString("time");
											record.footerText = user.getString("employee_id");
											record.valueText = user.getString("user_id");
											record.unitText = user.getString("name");
											record.detailFourteen = user.getString("latitude");
											record.detailFifteen = user.getString("longitude");
											record.dataSource = user.getString("clocking_desc");

											// Same date handling as filterRecords: the server date
											// and the day before become today and yesterday, and a
											// "null" or empty time clears both fields.
											if (!record.lastUpdated.equals("null") &&
													!record.lastUpdated.isEmpty()) {

												String someDate = record.endDate;
												String serverDate = prefs.getString(
														"currentserverdate", "");
												SimpleDateFormat formatter = new SimpleDateFormat(
														"yyyy-MM-dd");
												Calendar calendar = Calendar.getInstance();

												try {
													calendar.setTime(formatter.parse(serverDate));
												} catch (ParseException e) {
													e.getLocalizedMessage();
												}

												calendar.add(Calendar.DATE, -1);
												String yesterdayDate = formatter.format(calendar.getTime());

												if (someDate.equalsIgnoreCase(serverDate)) {
													record.endDate = todayText;
												} else if (someDate.equalsIgnoreCase(yesterdayDate)) {
													record.endDate = yesterdayText;
												}

											} else {
												record.endDate = "";
												record.lastUpdated = "";
											}

											dashboardRecords.add(record);
										}

										// Shows the full list; a search query entered before this
										// reply is not applied again.
										showRecords(dashboardRecords);

									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onError(String error) {
									setLoading(false);
									Toast.makeText(appContext, languagePrefs.getString("msgtimeout", appContext.getString(R.string.msgtimeout)), Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onCancel() {
								}
							});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Open map screen
	public void openMapView(boolean isFromListClick) {
		// Builds the request for the map screen and passes it as an intent extra; the map screen
		// sends it.
		JSONObject params = new JSONObject();
		try {
			params.put("Action", "chart");
			params.put("Username", username);
			params.put("MD5Password", md5Password);
			params.put("SelectedDate", selectedDate);
			// This second put replaces the "chart" action above, so the payload carries "mapview".
			params.put("Action", "mapview");
			params.put("DivisionID", divisionId);
			// Only a list click sends the last selected location id; from the chart view the map
			// covers all locations.
			params.put("WorkingLocationID",
					isFromListClick ? workingLocationId : "");
			params.put("AppVersion", prefs.getString("appversion", ""));

			String payload = params.toString();

			Intent intent = new Intent(appContext,
					SubContentActivity.class);
			// CLEAR_TOP closes any activities above an existing SubContentActivity instead of
			// stacking another one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("parent", "workLocation");
			intent.putExtra("workLocationParam", payload);
			startActivity(intent);
			getActivity().overridePendingTransition(0, 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Find division name by id from cached list
	private String findDivisionName(String divisionId) {
		// Returns an empty string when the id is not in divisionList, for example before the tree
		// has reported its divisions.
		String divisionName = "";

		for (int i = 0; i < divisionList.size(); i++) {
			com.pelvedor.timetecandroid.object.FiveFieldEntry division = divisionList.get(i);
			// The id is matched case-insensitively against each entry's first field, and the third
			// field is the name returned.
			if (division.first.equalsIgnoreCase(divisionId)) {
				divisionName = division.third;
				break;
			}
		}

		return divisionName;
	}

	// Show records in list view
	private void showRecords(ArrayList<DashboardRecord> records) {
		// the reply may come after the user has left the page
		if (getActivity() == null) return;
		// Replaces any filtered adapter with the full list and switches the activity's menu icon
		// to back, which handleBack later reverses.
		DashboardAdapter adapter = new DashboardAdapter(getActivity(),
				"Weekly", records, 4);
		dashboardListView.setAdapter(adapter);

		setLoading(false);

		((MainActivity) getActivity()).contentMenuIcon
				.setImageResource(R.drawable.ic_back);
		// The option button becomes a map button only when the reply allowed it; otherwise it is
		// hidden.
		if (mapIconAvailable) {
			isMapViewVisible = true;
			((MainActivity) getActivity()).contentOptionButton
					.setImageResource(R.drawable.icn_map_white);
			((MainActivity) getActivity()).contentOptionButton
					.setVisibility(View.VISIBLE);
		} else {
			((MainActivity) getActivity()).contentOptionButton
					.setImageResource(R.drawable.icn_refresh_white);
			((MainActivity) getActivity()).contentOptionButton
					.setVisibility(View.GONE);
		}
		listContainer.setVisibility(View.VISIBLE);
		((MainActivity) getActivity()).contentTitleView
				.setText(workingLocationText);
		((MainActivity) getActivity()).refreshFragment(false);
	}

	// Handle system back button
	public void handleBack() {
		// Back closes one layer at a time: the user list first, then the division panel, and only
		// then the activity's own back handling.
		if (listContainer.getVisibility() == View.VISIBLE) {
			// Besides hiding the list, this restores the refresh button, the menu icon and the
			// title chosen by the home flag.
			isMapViewVisible = false;
			listContainer.setVisibility(View.GONE);

			((MainActivity) getActivity()).contentOptionButton
					.setImageResource(R.drawable.icn_refresh_white);
			((MainActivity) getActivity()).contentOptionButton
					.setVisibility(View.VISIBLE);

			((MainActivity) getActivity()).contentMenuIcon
					.setImageResource(R.drawable.ic_menu);

			if (isHomeScreen) {
				((MainActivity) getActivity()).contentTitleView
						.setText(workingLocationText);
			} else {
				((MainActivity) getActivity()).contentTitleView
						.setText(homeText);
			}
			((MainActivity) getActivity()).refreshFragment(false);
		} else if (divisionPanel.getVisibility() == View.VISIBLE) {
			divisionPanel.setVisibility(View.GONE);
			((MainActivity) getActivity()).contentOptionButton
					.setImageResource(R.drawable.icn_refresh_white);
			((MainActivity) getActivity()).contentOptionButton
					.setVisibility(View.VISIBLE);
			((MainActivity) getActivity()).contentMenuIcon
					.setImageResource(R.drawable.ic_menu);
		} else {
			((MainActivity) getActivity()).handleBack();
		}
	}

	// Reload chart data
	public void reload() {
		// Called from outside the fragment; it keeps the current date and division filter.
		loadChartData();
	}

	// Load company logo
	public void loadCompanyLogo() {
		// The stored photo value decides the source: the text "null" shows the bundled logo, and
		// any other value is loaded as a URL.
		String logoUrl = prefs.getString("commpanyphoto", "");

		if (prefs.getString("commpanyphoto", "").equalsIgnoreCase(
				"null")) {
			companyLogo.setImageResource(R.drawable.logo);
			logoProgress.setVisibility(View.GONE);

			// Side padding follows screen density, for example 100 pixels at density 2; densities
			// not listed keep 200.
			int padding = 200;
			// Dynamic padding for different screen density
			if (appContext.getResources().getDisplayMetrics().density == .75) {
				padding = 38;
			} else if (appContext.getResources().getDisplayMetrics().density == 1) {
				padding = 50;
			} else if (appContext.getResources().getDisplayMetrics().density == 1.5) {
				padding = 75;
			} else if (appContext.getResources().getDisplayMetrics().density == 2) {
				padding = 100;
			} else if (appContext.getResources().getDisplayMetrics().density == 3) {
				padding = 150;
			}

			companyLogo.setPadding(padding, 0, padding, 0);
		} else {
			logoProgress.setVisibility(View.VISIBLE);
			companyLogo.setVisibility(View.INVISIBLE);

			// From API 23, when WRITE_EXTERNAL_STORAGE is not granted the logo is fetched directly
			// by LogoLoadTask; otherwise the image loader handles it and its progress bar.
			if (Build.VERSION.SDK_INT >= 23) {
				if (ContextCompat.checkSelfPermission(getActivity(),
						Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					new LogoLoadTask().execute(prefs.getString(
							"commpanyphoto", ""));
				} else {
					new com.pelvedor.timetecandroid.object.PlaceholderImageLoader(
							appContext).displayImage(
							prefs.getString("commpanyphoto", ""),
							companyLogo, logoProgress);
				}
			} else {
				new com.pelvedor.timetecandroid.object.PlaceholderImageLoader(
						appContext).displayImage(
						prefs.getString("commpanyphoto", ""), companyLogo,
						logoProgress);
			}
		}
	}

	// Handle logo load task
	private class LogoLoadTask extends
			AsyncTask<String, String, Bitmap> {

		/**
		 * Opens the URL, decodes its stream into a bitmap and shows it on the UI thread, hiding
		 * the logo progress bar.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... args) {
			// Any exception while opening or decoding returns null, which onPostExecute treats as
			// no image.
			Bitmap bitmap = null;
			try {
				InputStream in = (InputStream) new URL(args[0])
						.getContent();
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					// The stream is closed even when decoding throws.
					in.close();
				}
			} catch (Exception e) {
				e.getLocalizedMessage();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap image) {
			logoProgress.setVisibility(View.GONE);
			// On a null bitmap only the progress bar is hidden, and the logo stays invisible as
			// loadCompanyLogo left it.
			if (image != null) {
				companyLogo.setImageBitmap(image);
				companyLogo.setVisibility(View.VISIBLE);
			}
		}
	}

	// Init fragment
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// The view is inflated and wired only on the first call; later calls return the cached
		// view with its current data.
		if (rootView == null) {

			View view = inflater.inflate(R.layout.fragment_working_location, container, false);
			rootView = view;

			initServices();
			loadLabels();
			bindViews(view);
			refreshData();

		} else {
			// On reuse this detaches the cached root from its old parent, since a view with a
			// parent cannot be attached again.
			onDestroyView();
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Removing the root from its parent here also keeps the cached view attachable when
		// onCreateView returns it later.
		if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}

		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();

		// A missing adapter means no chart reply has been shown yet, so the chart is requested
		// again on resume.
		if (progressListView.getAdapter() == null) {
			loadChartData();
		}
	}


}
