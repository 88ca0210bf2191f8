package com.pelvedor.timetecandroid.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.pelvedor.timetecandroid.CameraActivity;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.WorkcodeActivity;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.ClockingSettingsDialog;
import com.pelvedor.timetecandroid.general.DivisionTreeController;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.LocationService;
import com.pelvedor.timetecandroid.object.WorkingLocationLoader;
import com.pelvedor.timetecandroid.object.KeyValuePair2;
import com.pelvedor.timetecandroid.object.StaffItem;
import com.pelvedor.timetecandroid.object.FiveFieldEntry;
import com.pelvedor.timetecandroid.object.MediaUtils;
import com.pelvedor.timetecandroid.object.ImageLoader2;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.UserListAdapter3;
import listitems.OrgNode;
import app.storage.S3Provider;

/**
 * Implements the map's my-location listener so requestLocationUpdates can register the fragment
 * itself for a fix, and WorkingLocationLoader.LocationListCallback so the working-location loader
 * reports back through onLocationsLoaded.
 */
public class SupvClockingFragment extends Fragment implements
																	GoogleMap.OnMyLocationChangeListener,
																	WorkingLocationLoader.LocationListCallback {

	private TextView titleView;
	private TextView nameView;
	private TextView titleViewAr;
	private TextView nameViewAr;
	private SharedPreferences prefs ;
	private SharedPreferences langPrefs ;
	private ListView userListView ;
	private LinearLayout noResultLayout ;
	private TextView noResultText ;
	/**
	 * Read from the "mode" preference and passed back to MainActivity in a bundle when it is
	 * restarted after the GPS settings page.
	 */
	private int mode;
	private ImageView photoView;
	private ImageView photoViewAr;
	public Context appContext;
	/**
	 * Static, so it holds the button from the most recently bound view; bindViews wires it to open
	 * the clocking settings dialog.
	 */
	public static Button callSupvOptionButton ;
	private ClockingHelper clockingHelper;
	private AVLoadingIndicatorView loadingIndicator ;
    private RelativeLayout loadingPage ;
    private ProgressBar photoProgress ;
    private ProgressBar photoProgressAr ;
	private String mobileId ;
	private String companyUserId ;
	private String md5Password ;
	private ClockingRemarkDialog dialogHelper ;
	private ServerConnector apiClient ;
	private String username ;
	private String currentApiName ;
	private FloatingActionButton fabGroupSupv ;
	/**
	 * Set to true for the "ar" and "fa" languages; it decides which of the two sets of photo,
	 * title, name, progress and loading views is bound and used, and the other set stays null.
	 */
	private boolean isArabic = false ;
	private Button branchButton ;
	private Button departmentButton ;
	private Button sectionButton ;
	/**
	 * Filled by loadOrgStructure on the first tap of the matching button and reused afterwards;
	 * index 0 always holds allLabel.
	 */
	private String[] branchOptions ;
	private String[] departmentOptions ;
	private String[] sectionOptions ;
	/**
	 * The five scope values are compared against selectedScope and passed as the scope argument of
	 * filterUsers; scopeAll and scopeSelected are handled only inside filterUsers.
	 */
	private int scopeAll = 0 ; 
	private int scopeBranch = 1 ;
	private int scopeDepartment = 2 ;
	private int scopeSection = 3 ;
	private int scopeSelected = 4 ;
	/**
	 * Set by the branch, department or section button before loadOrgStructure or showOrgDialog
	 * runs, and both of them branch on it, as do enableScopeButton and the dialog's positive
	 * button.
	 */
	private int selectedScope ;
	private SearchView searchView ;
    /**
     * Index checked in the single-choice filter dialog; it is restored to its previous value when
     * the dialog is cancelled.
     */
    private int selectedIndex ;
    private String allLabel ;
    private String departmentLabel ;
    private String sectionLabel ;
    private String branchLabel ;
    private String selectLabel ;
    private String cancelLabel ;
    /**
     * Set by showOrgDialog when a non-"all" option is chosen; filterUsers then also requires the
     * button text to match the user's branch. The department and section flags below work the same
     * way.
     */
    private boolean branchFiltered = false ;
    private boolean searchActive = false ;
    private boolean searchFilterApplied = false ;
    private boolean departmentFiltered = false ;
    private boolean sectionFiltered = false ;
    /**
     * When true, filterUsers also requires the user's name or user id to contain the trimmed
     * search-view text.
     */
    private boolean queryFilter = false ;
    private LocalizedDateFormatter dateFormatter ;
    private String errorTitle ;
    private String timeoutTitle ;
    private String timeoutMessage ;
    private String noInternetMsg ;
    private String clockingTypePrompt ;
    /**
     * Division rows delivered by DivisionTreeController; it stays empty until the tree has loaded,
     * and that emptiness decides whether the org button creates a new tree controller or only
     * restores the checked nodes.
     */
    private ArrayList<FiveFieldEntry> divisionEntries = new ArrayList<>() ;
	/**
	 * Ids of the tree nodes ticked at the last Select, as strings; used to restore the ticks when
	 * the tree page reopens and by filterUsers as a division filter.
	 */
	private ArrayList<String> selectedDivisionIds = new ArrayList<>() ;
	private List<OrgNode> selectedNodes =
			new ArrayList<>();
    /**
     * Parsed from the "IsNewStructure" preference: 1 shows the organisation-tree button, any other
     * value shows the separate branch, department and section buttons.
     */
    private int newStructureMode ;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout orgStructureLayout ;	
    private ViewGroup orgContainer ;	
    private LinearLayout oldOrgStructureLayout ;	
    private LinearLayout orgStructurePage ;
    private Button orgStructureButton ;
    private String orgStructureLabel ;
    /**
     * Created in submitClocking when a new photo is uploaded; the observers list also collects the
     * observers of the uploads started here.
     */
    private TransferUtility transferUtility ;
    private List<TransferObserver> transferObservers ;
    /**
     * Both photo names are generated in submitClocking only when hasNewPhoto is true, sent as
     * OriginalPhotoCheckInOut and PhotoCheckInOut, and reset to "" on each user selection.
     */
    private String originalPhotoName ;
    private String resizedPhotoName ;
    private Uri photoUri ;
    private Uri resizedPhotoUri ;
    private Bitmap photoBitmap ;
    private Bitmap resizedBitmap ;
    /**
     * Check type sent to the server; set from the clocking-type dialog through
     * clockingHelper.setClockingType, or forced to 0 when the "clockingtype" preference is
     * "false".
     */
    private int clockingType = 0 ;
    private String language ;
    private String successLabel ;
    private MediaUtils mediaUtils ;
    private String photoUrl ;
    /**
     * Gender of the selected user, passed to ImageLoader2 when the stored photo is shown.
     */
    private String gender = "Male" ;
    /**
     * True while a set of tree divisions narrows the list; while it is true loadSettings leaves
     * accessControlIds as it is.
     */
    private boolean divisionFilterOn = false ;
    /**
     * Offset sent to GetUserList; it grows in steps of 150 to match the request's Limit and
     * returns to 0 whenever the list is reset.
     */
    private int listOffset = 0 ;
    /**
     * Set when a page comes back short or with an empty user row; it stops the scroll listener
     * from asking for further pages.
     */
    private boolean endOfList = false ;
    private boolean loadingMore ;
    private ProgressBar footerProgress;
    public TextView footerTitle;
    public View footerView;
    /**
     * Adapter created on the first successful page and refilled with replaceItems afterwards;
     * filterUsers puts its own separate adapter on the list.
     */
    private UserListAdapter3 userAdapter ;
  
  	private String locationServiceTitle ;
  	private String geolocationRequestMsg ;
  	private String geolocationRejectMsg ;
  	private String geolocationRequestFailMsg ;
  	private String switchGpsMsg ;
  	private String improveAccuracyMsg ;
  	private String ignoreLabel ;
  	private String settingLabel ;
  	
  	private String locationFailMsg ;
  	private String mockLocationMsg ;
  	
  	/**
  	 * Kept so that onDestroy and the first accepted location fix can stop the same service that
  	 * startLocationService started.
  	 */
  	private Intent locationServiceIntent ;
  	private String loadingLabel ;

  	/**
  	 * Trimmed text of the last submitted search; sent as SearchByName only while searchActive is
  	 * true.
  	 */
  	private String searchText = "" ;
  	
  	private boolean filterApplied = false;
  	private boolean filtersActive = false ;
  	/**
  	 * loadedUsers accumulates every page fetched since the last reset and is the source for
  	 * filterUsers; visibleUsers is the list handed to userAdapter.
  	 */
  	private ArrayList<StaffItem> loadedUsers = new ArrayList<StaffItem>();
    /**
     * Rebuilt on every filterUsers call with the users that passed the filters.
     */
    private ArrayList<StaffItem> filteredUsers = new ArrayList<StaffItem>();
    private ArrayList<StaffItem> visibleUsers = new ArrayList<StaffItem>();
    private ArrayList<StaffItem> allUsers = new ArrayList<StaffItem>();
    /**
     * Collects rows whose user id equals the signed-in user's stored id.
     */
    private ArrayList<StaffItem> ownUsers = new ArrayList<StaffItem>();
    private String supvClockingTitle ;
    public View rootView;
    protected FragmentActivity hostActivity ;
    private String activityClassName ;
    /**
     * Set in onAttach from the host's class name; it gates the back-icon swap and the back
     * handling in onBackPressed.
     */
    private boolean hostedByMain = false ;
    /**
     * The yes/no geolocation request prompt in checkGpsSettings is shown at most once per fragment
     * instance; afterwards the answer is remembered in locationDenied.
     */
    private boolean showLocationPrompt = true ;
    private boolean locationPermissionGranted = false ;
    /**
     * False means location updates were asked for but not yet registered; when the map becomes
     * ready, onMapReady registers them and requestLocationUpdates sets this back to true.
     */
    private boolean locationWanted = true ;
    /**
     * When true, checkLocationSettings skips the improve-accuracy prompt for a device that has GPS
     * but no network location.
     */
    private boolean skipGpsPrompt = false ;
    /**
     * When true, the next accepted location fix in onMyLocationChange restarts the clocking flow
     * at checkLocation or proceedClocking.
     */
    private boolean pendingClocking = false ;
    /**
     * Set when the supervisor declines the geolocation prompt; later clockings then continue
     * without a location, and returning from the GPS settings page continues the flow instead of
     * restarting MainActivity.
     */
    private boolean locationDenied = false ;
    /**
     * Holds the IsSuccess flag of the last submission so that the result dialog's dismiss callback
     * can decide whether to clear the loading overlay.
     */
    private boolean clockingSuccess = false ;
    /**
     * Updated on each location fix; while it is true, onUserSelected refuses to start a clocking.
     */
    private boolean mockLocation = false ;

	/**
	 * The permission the latest request was made for; onRequestPermissionsResult, the snackbars
	 * and the return from app settings read this field rather than the callback's arrays, so it
	 * must be set before checkPermission is called.
	 */
	private String currentPermission ;
	private Snackbar snackbar ;
    private String permissionDeniedMsg ;
    private String permissionNotGrantedMsg ;
    private String permissionGrantedMsg ;
    private String neverAskAgainMessage ;
    private String askAgainMessage ;
    private String detailsLabel ;
    private String undoLabel ;
    private String permissionGrantLabel ;
    private String turnOnMessage ;
    private String confirmLabel ;
    
    private String selectedDepartmentName ;
    private String selectedBranchName ;
    private String selectedSectionName ;
    private String selectedUserUid ;
    private String selectedUserId ;
    private String selectedUserName ;
    /**
     * "-1" means that no work code was chosen; requestWorkCode resets it, onActivityResult fills
     * it from the "workcodeid" preference, and submitClocking sends "0" in place of "-1".
     */
    private String selectedWorkcodeId = "-1" ;
    /**
     * Set when the supervisor goes to the app settings from a snackbar, so the snackbar's dismiss
     * callback does not open the camera at the same time.
     */
    private boolean openedAppSettings = false ;
    
    private GoogleMap googleMap ;
    /**
     * Comma-joined division ids of the system role, built in loadSettings; sent as
     * SysRoleDivisionID and used as the access list when no tree division is chosen.
     */
    private String systemRoleDivisionIds = "" ;
    /**
     * Sent as DivisionRights by loadUserList when the new structure is on and the user has a
     * system role; it holds either the ticked tree ids or systemRoleDivisionIds.
     */
    private String accessControlIds = "" ;
    /**
     * Result of the latest checkSelfPermission call, read by onActivityResult when the
     * app-settings page (request 1) returns.
     */
    private int permissionResult ;
    private int divisionId ;
	private DivisionTreeController orgTreeController ;
	private int scMode ;
	/**
	 * True from the moment a captured photo is decoded until its resized upload completes; it
	 * decides whether submitClocking uploads photos and generates new names.
	 */
	private boolean hasNewPhoto = false ;
    /**
     * Taken from the LastUserId field of each page and reset to "0" whenever the list is cleared.
     */
    private String lastUserId ;
    /**
     * Sent as FullRight in the user-list request; it follows the "isfulldivisionright" preference
     * except while a set of tree divisions is chosen.
     */
    private boolean fullDivisionRight = false ;

	/**
	 * True while a GetUserList request is in flight; the search view's submit and close handlers
	 * do nothing while it is set.
	 */
	private Boolean isLoading = false;

	// ── Location / working location ──
	private LinkedHashMap<String, Integer> workingLocationMap ;
	/**
	 * Id of the chosen working location, or -1 when none was chosen; only a value accepted by
	 * WorkingLocationLoader.isPositive is sent to the server.
	 */
	private int selectedWorkingLocation = -1 ;
	private WorkingLocationLoader workingLocationHelper;
	/**
	 * Points to this fragment (set in initViews) and is handed to the loader so the results come
	 * back to onLocationsLoaded.
	 */
	private WorkingLocationLoader.LocationListCallback locationCallback;

	/**
	 * Fetches the option list for the scope held in selectedScope and opens the choice dialog. For
	 * example, a reply of [{"branches":"A"},{"branches":""},{"branches":"B"}] gives branchOptions
	 * [allLabel, "A", "B"], since empty names are skipped. The array is stored in the matching
	 * field, so later taps reuse it without another request. If selectedScope is none of the three
	 * scopes, the parameters stay "" and currentApiName keeps its previous value.
	 */
	private void loadOrgStructure()
    {
		String parameters = "" ;
		
		if(selectedScope==scopeBranch)
		{
			// All three scopes send the same pipe-joined credential string; only the API name
			// differs.
			parameters = username + "|" + md5Password + "|421" ;
			currentApiName = "getBranch" ;
		}
		else if(selectedScope==scopeDepartment)
		{
			parameters = username + "|" + md5Password + "|421" ;
			currentApiName = "getDepartment" ;
		}
		else if(selectedScope==scopeSection)
		{
			parameters = username + "|" + md5Password + "|421" ;
			currentApiName = "getSection" ;
		}
		
		showProgress(true);
		// The listener works out the scope again from selectedScope when the reply arrives, so the
		// scope must not change while the request is pending.
		apiClient.sendRequest(parameters, currentApiName, new ServerConnector.ResponseListener() {
            @Override 
            public void onResponse(String output) {
            	try {
	            	JSONArray resultsArray = new JSONArray(output);
	            	
	            	if(selectedScope==scopeBranch)
	            	{
	            		String pageTitle = branchLabel;
	            		
	            		List<String> branchList = new ArrayList<String>();
	            	
	            		branchList.add(allLabel) ;
	            		
	            		for(int i=0;i<resultsArray.length();i++)
	            		{
	            			JSONObject jObject = resultsArray.getJSONObject(i);
	            			
	            			// An empty name is skipped but still counts toward
	            			// resultsArray.length(), so a reply holding only empty names still
	            			// opens a dialog with just the "all" entry.
	            			if(!jObject.getString("branches").isEmpty()) branchList.add(jObject.getString("branches"));
	            		}
	            		branchOptions = new String[branchList.size()];
	            		branchOptions = branchList.toArray(branchOptions);
	            	
	            		// With an empty reply no dialog opens; the cached array then holds only
	            		// the "all" label, and later taps open the dialog with that single entry.
	            		if(resultsArray.length()>0) showOrgDialog(pageTitle,branchOptions);
	            		
	            	}
	            	else if(selectedScope==scopeDepartment)
	            	{
	            		String pageTitle = departmentLabel ;
	            		
	            		List<String> departmentList = new ArrayList<String>();
	                	
	            		departmentList.add(allLabel) ;
	            		
	            		for(int i=0;i<resultsArray.length();i++)
	            		{
	            			JSONObject jObject = resultsArray.getJSONObject(i);
	            			if(!jObject.getString("departments").isEmpty()) departmentList.add(jObject.getString("departments"));
	            		}
	            		
	            		departmentOptions = new String[departmentList.size()];
	            		departmentOptions = departmentList.toArray(departmentOptions);

	            		if(resultsArray.length()>0) showOrgDialog(pageTitle,departmentOptions);
	            	}
	            	else if(selectedScope==scopeSection)
	            	{
	            		String pageTitle = sectionLabel ;
	            		
	            		List<String> sectionList = new ArrayList<String>();
	            		
	            		sectionList.add(allLabel) ;
	            		
	            		for(int i=0;i<resultsArray.length();i++)
	            		{
	            			JSONObject jObject = resultsArray.getJSONObject(i);
	            			if(!jObject.getString("sections").isEmpty()) sectionList.add(jObject.getString("sections"));
	            		}
	            		sectionOptions = new String[sectionList.size()];
	            		sectionOptions = sectionList.toArray(sectionOptions);
	            		
	            		if(resultsArray.length()>0) showOrgDialog(pageTitle,sectionOptions);
	            	}
	            	// The click handler disabled the scope button; it is enabled again here
	            	// whether or not a dialog opened.
	            	enableScopeButton();
	            	showProgress(false);
            	}	
            	catch(JSONException e)
            	{
            		// A reply that is not a JSON array only restores the button and the spinner;
            		// no message is shown.
            		e.getLocalizedMessage();
            		enableScopeButton();
            		showProgress(false);
            	}
            }
            
            @Override
            public void onCancel() {
            	enableScopeButton();
            	showProgress(false);
            }
            
            @Override
            public void onError(final String errorMessage) {
            	enableScopeButton();
            	setLoading(false);
            	showProgress(false);
            	handleError(errorMessage,currentApiName) ;
           	}
        }); 
    }
	
	/**
	 * Finds the map fragment inside this fragment's layout and waits for it asynchronously. Once
	 * the map is ready, the my-location layer is turned on only when fine location is granted, or
	 * always below API 23. If requestLocation asked for location updates before the map was ready
	 * (locationWanted false), they are registered now. Any exception in this setup is caught and
	 * ignored.
	 */
	private void initMap()
	{
		try
		{
			SupportMapFragment mapFragment = (SupportMapFragment)getChildFragmentManager()
			        .findFragmentById(R.id.map);

			String nullCheck = "enter | " + mapFragment ;
	        
			if(mapFragment!=null) {
		        	mapFragment.getMapAsync(new OnMapReadyCallback() {
						@Override
						public void onMapReady(GoogleMap map) {
						googleMap = map;
							
							googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
	
							//  Check for location permission
							
							if (Build.VERSION.SDK_INT >= 23) {
								if (ContextCompat.checkSelfPermission(getActivity(),
										Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
									googleMap.setMyLocationEnabled(true);
									locationPermissionGranted = true ;
								}
							}
							else
							{
								googleMap.setMyLocationEnabled(true);
								locationPermissionGranted = true ;
							}
							
						
							// requestLocationUpdates needs googleMap to be non-null, so this point
							// is where a request made before the map was ready takes effect.
							if (!locationWanted) {
								pendingClocking = false ;
								requestLocationUpdates();
							}
						}});
			}
		}
		catch(Exception e)
		{
			e.getMessage() ;
		}
	}
	
	
	/**
	 * Linear search of the loaded division rows for a case-insensitive id match, returning that
	 * row's third field as the name; it returns "" when the id is missing or the tree has not
	 * loaded yet, so the org button can show just "" or ",...".
	 */
	private String findLocationName(String divisionId) {
	    for (FiveFieldEntry entry : divisionEntries) {
	        if (entry.first.equalsIgnoreCase(divisionId)) {
	            return entry.third;
	        }
	    }
	    return "";
	}
	
	/**
	 * Asks the server whether work codes apply. If clockingHelper.parseWorkCodes accepts the
	 * reply, WorkcodeActivity opens with request code 100, and onActivityResult continues from
	 * there with the chosen code. Otherwise the flow goes straight on to loadWorkingLocations. The
	 * loading overlay stays up in both cases because the flow continues.
	 */
	private void requestWorkCode() {
	    // Cleared first so that a code chosen for an earlier user is never sent when this user
	    // picks none.
	    selectedWorkcodeId = "-1";
	    JSONObject parameterObject = new JSONObject();
	    try {
	        parameterObject.put("Username", username);
	        parameterObject.put("MD5Password", md5Password);
	        String parameter = parameterObject.toString();

	        showProgress(true);
	        apiClient.sendRequest(parameter, "UserV2/GetWorkCode",
	            new ServerConnector.ResponseListener() {

	            @Override
	            public void onResponse(String output) {
	                showProgress(false);
	                if (clockingHelper.parseWorkCodes(output, false)) {
	                    Intent workcodeIntent = new Intent(appContext, WorkcodeActivity.class);
	                    startActivityForResult(workcodeIntent, 100);
	                    getActivity().overridePendingTransition(0, 0);
	                } else {
	                    loadWorkingLocations();
	                }
	            }

	            @Override
	            public void onCancel() {
	                showProgress(false);
	                setLoading(false);
	            }

	            @Override
	            public void onError(final String errorMessage) {
	                setLoading(false);
	                showProgress(false);
	                handleError(errorMessage, "UserV2/GetWorkCode");
	            }
	        });
	    } catch (JSONException e) {
	        // Only JSONObject.put can throw here, and that happens before any request or spinner
	        // is shown.
	        e.getLocalizedMessage();
	    }
	}
	
    /**
     * Shows the timeout retry dialog for a failed call; its positive button reruns the step for
     * the given API name, compared case-insensitively. The output argument is not shown to the
     * supervisor, so every failure reads as a timeout. For an unknown API name both buttons only
     * close the dialog.
     */
    private void handleError(String output, String api)
    {
		if(api.equalsIgnoreCase("AttendanceV2/GetUserList")) {
			dialogHelper.showRetryDialog(timeoutTitle, timeoutMessage,new ClockingRemarkDialog.ChoiceListener() {

				@Override
				public void onPositive() {
					dialogHelper.dismiss();
					showProgress(true);
					// listOffset is unchanged, so the retry asks again for the same page that
					// failed.
					loadUserList() ;
				}

				@Override
				public void onCancel2() {
					dialogHelper.dismiss();
				}});
		}
		else if(api.equalsIgnoreCase("getBranch") || api.equalsIgnoreCase("getDepartment") || api.equalsIgnoreCase("getSection")) {
			dialogHelper.showRetryDialog(timeoutTitle, timeoutMessage,new ClockingRemarkDialog.ChoiceListener() {

				@Override
				public void onPositive() {
					dialogHelper.dismiss();
					loadOrgStructure() ;
				}

				@Override
				public void onCancel2() {
					dialogHelper.dismiss();
				}});
		}
		else if(api.equalsIgnoreCase("AdminV2/AdminHelpUserCheckInOut")) {
			dialogHelper.showRetryDialog(timeoutTitle, timeoutMessage,new ClockingRemarkDialog.ChoiceListener() {

				@Override
				public void onPositive() {
					dialogHelper.dismiss();
					// Rebuilds the whole request; when hasNewPhoto is still true, new photo names
					// are generated and the upload starts again.
					submitClocking();
				}

				@Override
				public void onCancel2() {
					dialogHelper.dismiss();
				}});
		}
		else if(api.equalsIgnoreCase("UserV2/GetWorkCode")) {
			dialogHelper.showRetryDialog(timeoutTitle, timeoutMessage,new ClockingRemarkDialog.ChoiceListener() {

				@Override
				public void onPositive() {
					dialogHelper.dismiss();
					requestWorkCode() ;
				}

				@Override
				public void onCancel2() {
					dialogHelper.dismiss();
				}});
		}
		else{
			dialogHelper.showRetryDialog(timeoutTitle, timeoutMessage,new ClockingRemarkDialog.ChoiceListener() {

				@Override
				public void onPositive() {
					dialogHelper.dismiss();
				}

				@Override
				public void onCancel2() {
					dialogHelper.dismiss();
				}});
			}

    }
	
	/**
	 * Loads credentials, modes and flags from the "MobileTimeTec" preferences and creates the
	 * server client and dialog helper. It must run before bindViews because isArabic and
	 * newStructureMode choose the views to bind. The cast means the host must be a MainActivity,
	 * otherwise a ClassCastException is thrown.
	 */
	private void initPreferences()
	{
        ((MainActivity)getActivity()).storeScreenKey("supvclockin", getTag());
		prefs = appContext.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
		langPrefs = appContext.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
		dateFormatter = new LocalizedDateFormatter(getActivity()) ;
		mode = prefs.getInt("mode", 0);
		// Clears the guard that the group-supervisor button sets, so that button can open its
		// screen again after this fragment is rebuilt.
		prefs.edit().putBoolean("isclickedgroupsupv", false).apply();  

    	username = prefs.getString("username","") ;
		md5Password = prefs.getString("password","");
		mobileId = prefs.getString("mobileid","") ;
		companyUserId = prefs.getString("companyuserid","") ;
		language = prefs.getString("language","en") ;
		
		apiClient = new ServerConnector(appContext,getActivity()) ;
		dialogHelper = new ClockingRemarkDialog(getActivity()) ;
    	// Integer.parseInt throws NumberFormatException if any of these three preferences holds a
    	// non-numeric string; each defaults to "1" when missing.
    	newStructureMode = Integer.parseInt(prefs.getString("IsNewStructure", "1")) ;
    	scMode = Integer.parseInt(prefs.getString("scmode", "1"));
    	divisionId = Integer.parseInt(prefs.getString("DivisionID", "1"));
    	String modeStr = "Mode:" + scMode + " Division:" + divisionId ;
    	
        String language = prefs.getString("language","en") ;
		
		// Arabic and Persian both use the right-to-left set of views.
		if(language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa"))
    	{
    		isArabic = true ;
    	}
	}
	
	/**
	 * Applies the stored filter selection, turns the system-role division list into
	 * systemRoleDivisionIds and starts the first page load. It must run after bindViews and
	 * loadStrings, because it reads the filter buttons and uses allLabel as the default name.
	 */
	private void loadSettings() {
        // Selected name
		selectedBranchName = prefs.getString("selectedBranch", allLabel);
		selectedDepartmentName = prefs.getString("selectedDepartment", allLabel) ;
		selectedSectionName = prefs.getString("selectedSection", allLabel) ;
		
        // In the old structure a preference value of "1" locks that filter: the button is dimmed
        // to half opacity and disabled.
        if(newStructureMode==0)
        {
        	// Dim and disable the filter buttons that are locked
        	
        	if(prefs.getString("branch", "0").equalsIgnoreCase("1")) {
        		branchButton.setAlpha(0.5f);
        		branchButton.setEnabled(false);
        	}
        	if(prefs.getString("department", "0").equalsIgnoreCase("1")) {
        		departmentButton.setAlpha(0.5f);
        		departmentButton.setEnabled(false);
        	}
        	if(prefs.getString("section", "0").equalsIgnoreCase("1")) {
        		sectionButton.setAlpha(0.5f);
        		sectionButton.setEnabled(false);
        	}
        }
        userListView.setVisibility(View.VISIBLE);

        // "listsystemrole" is expected to hold a JSON array of key/value pairs. Their values are
        // joined with commas, for example values 5 and 9 give "5,9", and are appended to whatever
        // systemRoleDivisionIds already holds.
        if(prefs.getBoolean("issystemrole", false)) {
            Gson jsHelper = new Gson();
            Type listType = new TypeToken<List<KeyValuePair2>>(){}.getType();

            List<KeyValuePair2> Menus = new ArrayList<>();

            Menus = jsHelper.fromJson(prefs.getString("listsystemrole", ""), listType);
            for (int j = 0; j < Menus.size(); j++) {
                if (!systemRoleDivisionIds.isEmpty() && j != Menus.size()) systemRoleDivisionIds = systemRoleDivisionIds + ",";
                systemRoleDivisionIds = systemRoleDivisionIds + Menus.get(j).value;
            }

            // Stores the joined list under "uAccessControl" for other screens to read.
            prefs.edit().putString("uAccessControl",systemRoleDivisionIds).apply();
            // While tree divisions are chosen, their ids stay as the access list instead of being
            // replaced by the system-role list.
            if (!divisionFilterOn) accessControlIds = systemRoleDivisionIds;

        }

		// Starts again from the first page; the scroll listener fetches later pages.
		listOffset = 0;
		showProgress(true);
		loadUserList() ;
	}
	/**
	 * Each label comes from the language preferences, which fall back to the bundled string
	 * resource when the key is missing. It reads searchView, so it must run after bindViews.
	 */
	private void loadStrings()
	{
		searchView.setQueryHint(langPrefs.getString("search", getResources().getString(R.string.search)));
		allLabel = langPrefs.getString("all",getResources().getString(R.string.all)) ;
        selectLabel = langPrefs.getString("select",getResources().getString(R.string.btn_select)) ;
        cancelLabel = langPrefs.getString("cancel",getResources().getString(R.string.btn_cancel)) ;
        errorTitle = langPrefs.getString("error",getResources().getString(R.string.error)) ; 
        timeoutTitle = langPrefs.getString("titletimeout",getResources().getString(R.string.titletimeout)) ; 
        String noResult = langPrefs.getString("emptyuserlist",getResources().getString(R.string.emptyuserlist)) ; 
        timeoutMessage = langPrefs.getString("msgtimeout",getResources().getString(R.string.msgtimeout)) ; 
        String requestDenied = langPrefs.getString("msgwrongdivision", getResources().getString(R.string.msgwrongdivision)) ;
        noInternetMsg = langPrefs.getString("conn_nointernet_error", getResources().getString(R.string.conn_nointernet_error)) ;
        clockingTypePrompt = langPrefs.getString("selectclockingtype", getResources().getString(R.string.selectclockingtype)) ;
        successLabel = langPrefs.getString("success", getResources().getString(R.string.success)) ;
        
        locationServiceTitle = langPrefs.getString("locationservice", getResources().getString(R.string.locationservice)) ;
        
        geolocationRequestMsg = langPrefs.getString("geolocation_request", getResources().getString(R.string.geolocation_request)) ;
        // Turns each escaped \" sequence left in the stored text into a plain double quote.
        geolocationRequestMsg = geolocationRequestMsg.replaceAll("\\\\\"","\"") ;
        
        geolocationRejectMsg = langPrefs.getString("geolocation_reject", getResources().getString(R.string.geolocation_reject)) ;
        geolocationRequestFailMsg = langPrefs.getString("geolocation_request_fail", getResources().getString(R.string.geolocation_request_fail)) ;
        switchGpsMsg = langPrefs.getString("switchgps_ask", getResources().getString(R.string.switchgps)) ;
        improveAccuracyMsg = langPrefs.getString("improveaccuracy", getResources().getString(R.string.improveaccuracy)) ;
        ignoreLabel = langPrefs.getString("ignore", getResources().getString(R.string.btn_ignore)) ;
        settingLabel = langPrefs.getString("setting", getResources().getString(R.string.setting)) ;
        locationFailMsg = langPrefs.getString("location_fail", getResources().getString(R.string.location_fail)) ;
        mockLocationMsg = langPrefs.getString("mocklocation_detected", getResources().getString(R.string.mocklocation_detected)) ;
        supvClockingTitle = langPrefs.getString("supvclocking", getResources().getString(R.string.supvclocking)) ;
        loadingLabel = langPrefs.getString("loading",getResources().getString(R.string.loading)) ;

    	// Both branches leave fullDivisionRight equal to the stored "isfulldivisionright" flag,
    	// which is false when the flag is missing.
    	if(prefs.getBoolean("isfulldivisionright", false))
    		fullDivisionRight = true ;
    	else fullDivisionRight = prefs.getBoolean("isfulldivisionright", false) ;
        
	}
	/**
	 * Shows or hides the full-screen loading overlay, disabling the list and the org button while
	 * it is shown, so a second row tap cannot start a parallel clocking; onBackPressed also hides
	 * it.
	 */
	private void setLoading(boolean loading) {
        if (loading) {
        	userListView.setEnabled(false);
        	if (orgStructureButton != null) orgStructureButton.setEnabled(false);
        	loadingPage.setVisibility(View.VISIBLE);
        }else{
        	userListView.setEnabled(true);
        	if (orgStructureButton != null) orgStructureButton.setEnabled(true);
        	loadingPage.setVisibility(View.GONE);
        }
    }
	/**
	 * Enables again the button that was disabled by the click that started the current scope; no
	 * button is enabled for any other scope.
	 */
	private void enableScopeButton() {
		if(selectedScope==scopeBranch) branchButton.setEnabled(true);
		else if(selectedScope==scopeDepartment) departmentButton.setEnabled(true);
		else if(selectedScope==scopeSection) sectionButton.setEnabled(true);
	}
	/**
	 * Binds one of the two sets of header views, the search view, the filter controls for the
	 * current structure mode, the paged list and the floating buttons. It needs isArabic and
	 * newStructureMode from initPreferences. Only the views for the active language and mode are
	 * looked up, so the others stay null.
	 */
	private void bindViews(ViewGroup root) {

		if(isArabic) {
			photoViewAr = (ImageView) root.findViewById(R.id.iv_supvclocking_photo_ar);
			photoProgressAr = (ProgressBar)root.findViewById(R.id.supvclocking_pb_ar);
			titleViewAr = (TextView) root.findViewById(R.id.tv_supvclocking_title_ar);
			nameViewAr = (TextView) root.findViewById(R.id.tv_supvclocking_name_ar);
		}else{
			photoView = (ImageView) root.findViewById(R.id.iv_supvclocking_photo);
			photoProgress = (ProgressBar)root.findViewById(R.id.supvclocking_pb);
			titleView = (TextView) root.findViewById(R.id.tv_supvclocking_title);
			nameView = (TextView) root.findViewById(R.id.tv_supvclocking_name);
		}
		
		if(newStructureMode==1)
		{
			orgStructureLayout = (LinearLayout) root.findViewById(R.id.layout_attn_orgstruc);
			orgStructureLayout.setVisibility(View.VISIBLE);
			// Tapping anywhere on the org strip behaves like tapping the org button.
			orgStructureLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					orgStructureButton.performClick();
				}});
		}
		else
		{
			oldOrgStructureLayout = (LinearLayout) root.findViewById(R.id.layout_attn_oldstruc);
			oldOrgStructureLayout.setVisibility(View.VISIBLE);
		}
			
        loadingIndicator = (AVLoadingIndicatorView) root.findViewById(R.id.avi);
        
        if(isArabic) loadingPage = (RelativeLayout) root.findViewById(R.id.v_supvclocking_page_ar);
        else loadingPage = (RelativeLayout) root.findViewById(R.id.v_supvclocking_page);
		
        orgStructurePage = (LinearLayout) root.findViewById(R.id.v_orgstructure_page);

		// Expanded but unfocused, so the keyboard does not open when the screen appears.
		searchView = (SearchView) root.findViewById(R.id.sv_attn);
    	searchView.setQuery("", false);
    	searchView.setIconified(false);
    	searchView.clearFocus();
    	searchView.setFocusable(false);
		
		// Closing the search clears the name filter and reloads from offset 0; it is ignored while
		// a page request is in flight. Returning false lets the SearchView carry out its own close
		// handling.
		searchView.setOnCloseListener(new SearchView.OnCloseListener()
        {
		
			@Override
			public boolean onClose() {
				if (!isLoading) {
					searchActive = false;
					loadedUsers.clear();
					visibleUsers.clear();
					lastUserId = "0";

					userAdapter.clear();
					userAdapter.notifyDataSetChanged();

					// The footer is removed because loadUserList adds a fresh one with each page.
					if (footerView != null)
						userListView.removeFooterView(footerView);

					// Reset paging offset
					listOffset = 0;

					showProgress(true);
					loadUserList();
				}
				return false;
			}
			
        });
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
		
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Blank queries and submits during a pending request are ignored.
				if (!isLoading && query.trim().length() > 0) {
					String queryText = query;
					// Strips leading and then trailing whitespace, so "  ali " becomes "ali".
					queryText = queryText.replaceAll("^\\s+", "");
					queryText = queryText.replaceAll("\\s+$", "");

					// Hides the soft keyboard and drops focus so the results are not covered.
					InputMethodManager imm = (InputMethodManager)
							getActivity().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							searchView.getApplicationWindowToken(), 0);
					searchView.clearFocus();

					searchActive = true;
					searchText = queryText;

					loadedUsers.clear();
					visibleUsers.clear();
					lastUserId = "0";

					userAdapter.clear();
					userAdapter.notifyDataSetChanged();

					if (footerView != null)
						userListView.removeFooterView(footerView);

					// Reset paging offset
					listOffset = 0;

					showProgress(true);
					loadUserList();
				}
				// Returning true marks the submit as handled, so the SearchView does not launch
				// its own search.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
			
	    });
		
        // ***************************** Org Structure ************************** //
		
        if(newStructureMode==1)
        {
	        orgStructureLabel = langPrefs.getString("orgstructure", getResources().getString(R.string.orgstructure)) ;
        
	        orgStructureButton = (Button) root.findViewById(R.id.btn_attn_orgstructure);
	        orgStructureButton.setText(orgStructureLabel);
	        
	        orgContainer = (ViewGroup) orgStructurePage.findViewById(R.id.container);
	        
	        final Button selectButton = (Button) orgStructurePage.findViewById(R.id.btn_orgstruc_select);
        	selectButton.setEnabled(false);
        	selectButton.setText(langPrefs.getString("select",getResources().getString(R.string.btn_select))) ;
	        
	        // Switches to the organisation-tree page and stores flags in the shared preferences.
	        // The first time, it creates DivisionTreeController, which loads the divisions and
	        // reports them back. On later taps the tree already exists and only its ticks are
	        // restored from selectedDivisionIds.
	        orgStructureButton.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					
					prefs.edit().putBoolean("isaccesscontrol",true).apply();        
					prefs.edit().putBoolean("isStaffContactViewChild",false).apply();
					prefs.edit().putBoolean("isgroupsupvclocking",false).apply();
					prefs.edit().putBoolean("isclockingremark",false).apply();
                    prefs.edit().putBoolean("isfromstaffcontact",false).apply();
                    prefs.edit().putBoolean("ismonitoring",false).apply();

					// The menu icon becomes a back arrow while the tree page is open; the Select
					// button and onBackPressed set it back.
					if(hostedByMain)
					{
						((MainActivity)getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_back);
					}
					// The cast requires a MainActivity host, whatever hostedByMain says.
					MainActivity activity = (MainActivity)getActivity();
					activity.contentOptionButton.setVisibility(View.INVISIBLE);

					orgStructurePage.setVisibility(View.VISIBLE);
					orgStructureLayout.setVisibility(View.INVISIBLE);
					userListView.setVisibility(View.INVISIBLE);
					fabGroupSupv.setVisibility(View.GONE);
						
					// divisionEntries is empty only until the controller's callback has delivered
					// the divisions.
					if(divisionEntries.isEmpty()) {
						divisionFilterOn = false ;

						orgTreeController = new DivisionTreeController(
								appContext, getActivity(), orgContainer, new DivisionTreeController.DivisionCallback() {
									@Override
									public void onDivisionsLoaded(ArrayList<FiveFieldEntry> entries) {
										// The Select button stays disabled until this callback
										// fires, so it cannot read a tree that has not loaded.
										divisionEntries = entries ;
										selectButton.setEnabled(true);
									}

									@Override
									public void onLoadingChanged(Boolean isLoading) {
										if(isLoading)
											showProgress(true);
										else showProgress(false);
									}
								});
					}else{
						orgTreeController.setCheckedIds(selectedDivisionIds);
					}
					
				}} ) ;
	        
	        // Applies the tree selection. The ticked ids become a comma list sent as
	        // DivisionRights, the org button shows the name of the shallowest ticked node, and the
	        // list is reloaded from offset 0.
	        selectButton.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					
					((MainActivity)getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_menu);
					MainActivity activity = (MainActivity)getActivity();
					activity.contentOptionButton.setVisibility(View.VISIBLE);
					
					String locationText = orgStructureLabel ;
	
					selectedNodes = orgTreeController.treeView.getSelectedNodes();
					boolean isAll = false;
					String SelectedDivisionId1 = "";
					// Example: ticked nodes Sales (id 7, level 2) and HQ (id 3, level 1) give the
					// ids "7,3" and the label "HQ,...". The node with the lowest level wins the
					// label, and ",..." is added whenever more than one node is ticked.
					if(selectedNodes.size() > 0)
					{
						OrgNode root = null;
						divisionFilterOn = true;
						selectedDivisionIds = new ArrayList<>();

						for(int i=0; i < selectedNodes.size(); i++){
							OrgNode node = selectedNodes.get(i);

							// Id -1 is the tree's "all" node; reaching it ends the loop and clears
							// the id string, so the whole selection counts as "all".
							if(node.getId() == -1){
								isAll = true;
								SelectedDivisionId1 = "";
								locationText = orgStructureLabel;
								break;
							}else{
								if(node.getId() != -1)
								{
									if(root == null)
									{
										root = node;
										if(selectedNodes.size() == 1)
										{
											locationText = findLocationName(String.valueOf(root.getId()));
										}else
										{
											locationText = findLocationName(String.valueOf(root.getId())) + ",...";
										}

									}else if(node.getLevel() < root.getLevel())
									{
										root = node;
										if(selectedNodes.size() == 1)
										{
											locationText = findLocationName(String.valueOf(root.getId()));
										}else
										{
											locationText = findLocationName(String.valueOf(root.getId())) + ",...";
										}
									}
								}
							}
							if(node.getId() != -1) {
								if(SelectedDivisionId1.length() > 0) {
									SelectedDivisionId1 = SelectedDivisionId1 + ",";
								}
								SelectedDivisionId1 = SelectedDivisionId1 + String.valueOf(node.getId());

								selectedDivisionIds.add(String.valueOf(node.getId()));
							}
						}
					}else{
						// Access when user unselect all.
						selectedDivisionIds.clear();
						SelectedDivisionId1 = "";
						isAll = false ;
					}

					// "All" removes the division filter; access goes back to the system-role list,
					// or "" when the user has no system role.
					if (isAll) {
						divisionFilterOn = false ;
						
						if(prefs.getBoolean("isfulldivisionright", false))
							fullDivisionRight = true ;
						else fullDivisionRight = prefs.getBoolean("isfulldivisionright", false) ;

						if(prefs.getBoolean("issystemrole", false))
							accessControlIds = systemRoleDivisionIds;
						else accessControlIds = "";
					} else {
						divisionFilterOn = true ;
						fullDivisionRight = false ;
						
						// No ids were collected, so the full-right flag and the system-role list
						// apply again.
						if(SelectedDivisionId1.isEmpty() == true) {
							if(prefs.getBoolean("isfulldivisionright", false))
								fullDivisionRight = true ;
							else fullDivisionRight = prefs.getBoolean("isfulldivisionright", false) ;

							accessControlIds = systemRoleDivisionIds ;
						}else{
							accessControlIds = SelectedDivisionId1 ;
						}
					}
					
					
					fabGroupSupv.setVisibility(View.VISIBLE);
					
					orgStructureButton.setText(locationText);
					// Clears every loaded page and the footer before reloading, so rows filtered
					// by the old selection do not stay on screen.
					loadedUsers.clear();
					visibleUsers.clear();
					lastUserId = "0";

					userAdapter.clear();
					userAdapter.notifyDataSetChanged();

					if (footerView != null)
						userListView.removeFooterView(footerView);

					// Reset paging offset
					listOffset = 0;
					showProgress(true);
					loadUserList();
					orgStructurePage.setVisibility(View.GONE);
					orgStructureLayout.setVisibility(View.VISIBLE);
					userListView.setVisibility(View.VISIBLE);

					// The search flags record whether a specific division is shown; they are
					// cleared when the button shows the generic org label.
					if(String.valueOf(orgStructureButton.getText()).equalsIgnoreCase(orgStructureLabel))
					{
						searchActive = false ;
						searchFilterApplied = false ;
					}
					else
					{
						searchActive = true ;
						searchFilterApplied = true ;
					}
					filterApplied = true ;


				}} ) ;
        }
        else
        {
            // Old structure: three separate filter buttons whose options are fetched on demand and
            // then cached.
            branchLabel = langPrefs.getString("branch", getResources().getString(R.string.branch)) ;
	        departmentLabel = langPrefs.getString("department", getResources().getString(R.string.department)) ;
	        sectionLabel = langPrefs.getString("section", getResources().getString(R.string.section)) ;
        
	        branchButton = (Button) root.findViewById(R.id.btn_attn_branch);
	        branchButton.setText(branchLabel);
	        
	        branchButton.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					branchButton.setEnabled(false);
					// Set before the loader or the dialog runs, because both read selectedScope.
					selectedScope = scopeBranch ;
					
					// Options are fetched from the server only on the first tap and reused
					// afterwards. The button stays disabled until the reply is handled or
					// showOrgDialog enables it again, which blocks double taps.
					if(branchOptions==null) loadOrgStructure();
					else showOrgDialog(branchLabel,branchOptions);
				}} ) ;
				
	        departmentButton = (Button) root.findViewById(R.id.btn_attn_dept);
	        departmentButton.setText(departmentLabel);
	        
	        departmentButton.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// Same pattern as the branch button: disabled on tap, enabled again by
					// showOrgDialog or by the request's callbacks.
					departmentButton.setEnabled(false);
					selectedScope = scopeDepartment ;
					
					if(departmentOptions==null) loadOrgStructure();
					else showOrgDialog(departmentLabel,departmentOptions);
				}} ) ;
				
	        sectionButton = (Button) root.findViewById(R.id.btn_attn_section);
	        sectionButton.setText(sectionLabel);
	        
	        sectionButton.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					sectionButton.setEnabled(false);
					selectedScope = scopeSection ;
					
					if(sectionOptions==null) loadOrgStructure();
					else showOrgDialog(sectionLabel,sectionOptions);
				}} ) ;
        }
        // Pull-to-refresh rebuilds the list from offset 0. The refresh spinner is turned off right
        // away, because the request is asynchronous and loadingIndicator shows its progress.
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.userlist_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                // New list objects replace the old ones; the adapter receives the new visibleUsers
                // through replaceItems when the next page arrives.
                loadedUsers = new ArrayList<>();
                visibleUsers = new ArrayList<>();
                lastUserId = "0";
                userAdapter.clear();
                userAdapter.notifyDataSetChanged();
                if (footerView != null) userListView.removeFooterView(footerView);
				listOffset = 0;
                showProgress(true);
                loadUserList();
                refreshLayout.setRefreshing(false);
            }
        });
        userListView = (ListView) root.findViewById(R.id.lv_userlist);
		// Tracks scrolling for two purposes: pull-to-refresh is enabled only when the list is
		// scrolled to the very top, and the next page is loaded when the end of the list is
		// reached.
		userListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastVisibleItem;
			private int totalItemCount;
			private int scrollState;
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				boolean refreshEnabled = false;
				if (userListView != null && userListView.getChildCount() > 0) {
					// The top counts as reached only when the first row is at position 0 and its
					// top edge sits exactly at 0, so a partly scrolled first row does not count.
					boolean topReached = userListView.getFirstVisiblePosition() == 0
										 && userListView.getChildAt(0).getTop() == 0;
					// While a search is active and the list is visible, pull-to-refresh stays off
					// so a refresh does not throw away the search results.
					if (!searchActive || userListView.getVisibility() != View.VISIBLE) refreshEnabled = topReached;
				}
				refreshLayout.setEnabled(refreshEnabled);
				// One past the last visible position; the count includes the footer, so it equals
				// totalItemCount exactly when the footer row is on screen.
				this.lastVisibleItem = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				this.scrollState = scrollState;
				checkLoadMore();
			}
			// Load the next page once the list is scrolled to the end and comes to rest
			private void checkLoadMore() {
				if (this.lastVisibleItem == this.totalItemCount && this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Each step adds 150, matching the request's Limit, so pages start at 0, 150,
					// 300 and so on; a page shorter than 150 sets endOfList and stops this.
					if (!endOfList) { listOffset += 150; loadUserList(); }
				}
			}
		});
		
		userListView.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View v,
					int selectedIndex, long id) {
				
				// The footer row has no user behind it
				if (selectedIndex >= visibleUsers.size()) return;

				final StaffItem user = visibleUsers.get(selectedIndex);
				// Tapping the signed-in user's own row does nothing; the ids are compared
				// case-insensitively.
				if(!prefs.getString("userid","").equalsIgnoreCase(user.userId))
				{
					onUserSelected(user.userUid,
							user.userId,
							user.name,
							user.timeZone,
                			user.gender,
							user.photo);		
				}
			}});
		
        callSupvOptionButton = (Button) rootView.findViewById(R.id.btn_callsupvoption);
        callSupvOptionButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	openGroupSupv();
            }});
		
		noResultLayout = (LinearLayout) root.findViewById(R.id.ll_noresultfound);
        noResultText = (TextView) root.findViewById(R.id.tv_noresultfound);
		noResultText.setText(langPrefs.getString("noresultsfound", getResources().getString(R.string.noresultsfound))) ;
        
        // The preference "isclickedgroupsupv" works as a one-shot guard: the first tap sets it and
        // opens the group-supervisor screen, and later taps do nothing until initPreferences
        // clears it. The key is written by initPreferences, so the contains check passes once that
        // method has run.
        fabGroupSupv = (FloatingActionButton)rootView.findViewById(R.id.fab_groupsupv);
        fabGroupSupv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Open Sub content
                if(prefs.contains("isclickedgroupsupv")) {
                    if(!prefs.getBoolean("isclickedgroupsupv", false)) {
                        prefs.edit().putBoolean("isclickedgroupsupv",true).apply();
                        Intent intent = new Intent(appContext, SubContentActivity.class);
                        intent.putExtra("parent", "groupsupervisor");
                        startActivity(intent);
                        getActivity().overridePendingTransition(0, 0);
                    }
                }


            }});
	}

	/**
	 * Requests one page of up to 150 users at listOffset and appends it to loadedUsers and
	 * visibleUsers. The reply is a two-element array: an object carrying LastUserId, then the user
	 * rows. A row with an empty or "null" userid, or a page shorter than 150, marks the end and
	 * shows the end footer. isLoading is cleared and the list re-enabled in every callback path.
	 */
	private void loadUserList() {
		// Set flag to true
		isLoading = true ;
		userListView.setEnabled(false);

		String SelectedDivisionId1 ="";
		// Division rights are sent only in the new structure for a system-role user; otherwise ""
		// is sent.
		if(Integer.parseInt(prefs.getString("IsNewStructure", "1")) == 0)
		{
			SelectedDivisionId1 = "" ;
		}else if(prefs.getBoolean("issystemrole", false) == true){
			SelectedDivisionId1 = accessControlIds ;
		}
		else{
			SelectedDivisionId1 = "" ;
		}

		JSONObject parameterObject = new JSONObject();
		new ClockingHelper(appContext);

		try {
			parameterObject.put("Username", prefs.getString("username", ""));
			parameterObject.put("MD5Password", prefs.getString("password", ""));
			parameterObject.put("Method", "2");
			parameterObject.put("FullRight", fullDivisionRight);
			// Sent together with FullRight, which tells the server whether the full division right
			// applies.
			parameterObject.put("DivisionRights", SelectedDivisionId1);

            if(searchActive)
            {
                parameterObject.put("SearchByName", searchText);
            }
            else
            {
                parameterObject.put("SearchByName", "");
            }
			
			parameterObject.put("SelectedUserUID","");

			parameterObject.put("SortUserListing","1");
			// The string "150" must stay equal to the step in the scroll listener and to the
			// short-page check below, or pages would overlap or stop early.
			parameterObject.put("Limit","150");

			parameterObject.put("Offset", listOffset);

			final String link = parameterObject.toString();
			String debugLink = "link = "+link ;

            apiClient.sendRequest(link, "AttendanceV2/GetUserList", new ServerConnector.ResponseListener() {
                // A second onResponse for the same request is ignored, so a page is never appended
                // twice.
                boolean handled = false ;
				@Override 
	            public void onResponse(String output) {

                    try {
                     if(!handled) {
						 JSONArray resultsArray = new JSONArray(output);
						 JSONObject jObject = resultsArray.getJSONObject(0);
	                     
						 lastUserId = jObject.getString("LastUserId");
						 
	                     JSONArray userArray = resultsArray.getJSONArray(1);

                         for (int i = 0; i < userArray.length(); i++) {

                             jObject = userArray.getJSONObject(i);

                             // ***** Get user's info ***** //

                             StaffItem user = new StaffItem();

                             // A row with an empty or "null" userid marks the end of the list: the
                             // loading footer is replaced by the end footer, added as not
                             // selectable so taps on it do nothing.
                             if(jObject.getString("userid").equalsIgnoreCase("")
                             || jObject.getString("userid").equalsIgnoreCase("null")) {

                            	 endOfList = true;
                            	 
                            	 if (footerView != null) userListView.removeFooterView(footerView);
                                 footerView = ((LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.userlist_footer, null, false);
                                 
                                 userListView.addFooterView(footerView, null, false);
                                 showProgress(false);
                                 loadingMore = false ;
                             }
                             else {

                            	 user.employeeId = jObject.getString("employeeID");
	                             user.userUid = jObject.getString("UserUID");
	                             user.userId = jObject.getString("userid");
	                             user.name = jObject.getString("name");
	                             user.divisionId = jObject.getString("DivisionID");
                            	 user.timeZone = jObject.getString("TimeZone");
                            	 user.gender = jObject.getString("Gender");
                            	 user.photo = jObject.getString("Photo");
                            	 
                            	 user.clockInDate = jObject.getString("ClockInDate");
                            	 // Date and time are reformatted for display unless the server
                            	 // sent "null" or an empty string, which are kept as they are.
                            	 if(!user.clockInDate.equalsIgnoreCase("null") && !user.clockInDate.isEmpty()) user.clockInDate = dateFormatter.formatDate(user.clockInDate,"yyyy-MM-dd", true);
                            	 user.clockInTime = jObject.getString("ClockInTime");
                            	 if(!user.clockInTime.equalsIgnoreCase("null") && !user.clockInTime.isEmpty()) {
	                            	 // formatTime returns the time text and a suffix; a non-empty
	                            	 // suffix is appended after a space.
	                            	 String[] timeText = dateFormatter.formatTime(jObject.getString("ClockInTime"),"HH:mm",false) ;
	                            	 user.clockInTime = timeText[0] ;
	                            	 if(!timeText[1].isEmpty()) user.clockInTime = user.clockInTime + " " + timeText[1] ; 
                            	 }
                            	 
	                             // Compares the row with the signed-in user's stored id.
	                             if (user.userId.equals(prefs.getString("userid", "123"))) {

	                                 ownUsers.add(user);
	                             }
                            	 
                            	 if(scMode==1)
                            	 {
                            			 loadedUsers.add(user);
                            			 visibleUsers.add(user);
                            	 }
                            	 else
                            	 {
                            		 loadedUsers.add(user);
                            		 visibleUsers.add(user);
                            	 }

                                 // Runs for every user row, so the loading footer is rebuilt and
                                 // the adapter refreshed once per row; the screen ends up the same
                                 // as after a single refresh.
                                 endOfList = false;
                                 showProgress(false);
                                 loadingMore = false ;
                            	 
                                 if (footerView != null) userListView.removeFooterView(footerView);

                                 footerView = ((LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.staff_loadmore_footer, null, false);
                                 footerProgress = (ProgressBar) footerView.findViewById(R.id.pbfooter_staff);
                                 footerProgress.setVisibility(View.VISIBLE);
                                 footerTitle = (TextView) footerView.findViewById(R.id.tv_staff_pbtitlefooter);
                                 footerTitle.setText(loadingLabel);
                                 userListView.addFooterView(footerView);
                                 // getAdapter() is null only before the first setAdapter; after
                                 // that the existing userAdapter receives the whole visibleUsers
                                 // list.
                                 if(userListView.getAdapter()==null){
                                 	userAdapter = new UserListAdapter3(appContext,visibleUsers,isArabic,SupvClockingFragment.this);
                                 	userListView.setAdapter(userAdapter);
                                 	userAdapter.notifyDataSetChanged();
                                 }
                                 else
                                 {
                                 	userAdapter.replaceItems(visibleUsers);
                                 	userAdapter.notifyDataSetChanged();
                                 }

								 userListView.invalidateViews();
                             }
                         }
                         // Fewer than a full page means there is nothing more to load
                        if(userArray.length() < 150) {
                        	endOfList = true ;
                        	showProgress(false);
                       		if(footerView!=null) userListView.removeFooterView(footerView);
	                        footerView = ((LayoutInflater)appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.userlist_footer, null, false);
                            userListView.addFooterView(footerView,null,false);
	                    }

                         // Switches between the list and the "no results" panel based on the
                         // accumulated visibleUsers, not on this page alone.
                         if(visibleUsers.size()==0)
                         {
                      	   noResultLayout.setVisibility(View.VISIBLE);
                  	       userListView.setVisibility(View.GONE);
                         }
                         else
                         {
                      	   noResultLayout.setVisibility(View.GONE);
                  		   userListView.setVisibility(View.VISIBLE);
                         }
                         handled = true ;
                     }
                    }
                    catch(JSONException e)
                    {
                    	e.getMessage();
                    	showProgress(false);
                    }

					// Reached after both a handled reply and a parse failure, so the list never
					// stays disabled after a response.
					isLoading = false ;
					userListView.setEnabled(true);
                }

	            @Override
	            public void onCancel() {
                	showProgress(false);
                	isLoading = false ;
                	userListView.setEnabled(true);
                }
	            
	            @Override
	            public void onError(final String errorMessage) {
					// The retry dialog reloads the same page, because listOffset has not changed.
					isLoading = false ;
					setLoading(false);
					handleError(errorMessage,"AttendanceV2/GetUserList");
	           	}
	        }); 
	        
		} catch (JSONException e) {
			// Only JSONObject.put can throw here, which happens before the request is sent;
			// isLoading then stays true.
			e.getLocalizedMessage();
			
		}
	}
	
	/**
	 * Requests the permission (request code 0) when it is missing; the answer arrives in
	 * onRequestPermissionsResult. When it is already granted the flow continues at once: fine
	 * location goes to requestLocation and any other permission to checkCameraPermission.
	 */
	private void checkPermission(String permission)
    {
    	permissionResult = ContextCompat.checkSelfPermission(getActivity(), permission);
    	if(permissionResult!=PackageManager.PERMISSION_GRANTED)
    	{
    		requestPermissions(new String[]{permission},0);
    	}
    	else    	
    	{
    		if(permission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) requestLocation();
    		else checkCameraPermission() ;
    	}
    }
	
    /**
     * Filters the user list by the selected scope and text.
     *
     * @param 	scope	one of the scope constants
     * @param 	filter	the text to match
     */
	private void filterUsers(int scope, String filter) {
		String filterKey = "|" + filter + "|";
		userListView.setVisibility(View.VISIBLE);
		filteredUsers = new ArrayList<>();
		ArrayList<StaffItem> displayUsers = new ArrayList<>();

		for (int i = 0; i < loadedUsers.size(); i++) {
			StaffItem user = loadedUsers.get(i);

			String key = user.divisionId + " - " + String.valueOf(scope);
			String divIds = String.valueOf(selectedDivisionIds.size());

			boolean pass = true;

			// In the "all" scope a user passes when the lower-cased name contains the lower-cased
			// filter, so "ali" keeps "Alice" and an empty filter keeps everyone. The division
			// check then keeps the user when no division filter is on, none is ticked, or the
			// user's division is ticked.
			if (scope == scopeAll) {
				if ((filter.trim().isEmpty()
						|| user.userId.contains(filter)
						|| user.name.toLowerCase(Locale.getDefault())
						.contains(filter.toLowerCase(Locale.getDefault())))
						&& user.name.toLowerCase(Locale.getDefault())
						.contains(filter.toLowerCase(Locale.getDefault()))) {

					if (!divisionFilterOn || selectedDivisionIds.size() == 0
							|| selectedDivisionIds.contains(user.divisionId)) {
						displayUsers.add(user);
						filteredUsers.add(user);
					}
				}
				// Users in the "all" scope were added above, so pass is cleared to keep them out
				// of the shared block below.
				pass = false;

			} else if (scope == scopeBranch) {
				// showOrgDialog passes the generic branch label when "all" was picked, so that
				// label lets every user through; any other filter must equal the user's branch,
				// ignoring case.
				pass = filter.equalsIgnoreCase(branchLabel)
						|| filter.equalsIgnoreCase(user.branch);
			} else if (scope == scopeDepartment) {
				pass = filter.equalsIgnoreCase(departmentLabel)
						|| filter.equalsIgnoreCase(user.department);
			} else if (scope == scopeSection) {
				pass = filter.equalsIgnoreCase(sectionLabel)
						|| filter.equalsIgnoreCase(user.section);
			} else if (scope == scopeSelected
					&& (filter.trim().isEmpty() || selectedDivisionIds.contains(user.divisionId))) {
				// Only for queryFilter (search view text)
				if (queryFilter) {
					String query = searchView.getQuery().toString().replaceAll("^\\s+", "").replaceAll("\\s+$", "");
					if (!query.isEmpty() && !user.name.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault())) && !user.userId.contains(query)) {
						continue;
					}
				}
			} else {
				pass = false;
			}

			if (pass) {
				// Secondary search-by-name filter
				if (queryFilter) {
					String query = searchView.getQuery().toString().replaceAll("^\\s+", "").replaceAll("\\s+$", "");
					if (!user.name.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()))
							&& !user.userId.contains(query)) {
						continue;
					}
				}

				// Apply active branch/dept/section dropdown filters
				if (branchFiltered && !branchButton.getText().toString().equalsIgnoreCase(user.branch)) continue;
				if (departmentFiltered && !departmentButton.getText().toString().equalsIgnoreCase(user.department)) continue;
				if (sectionFiltered && !sectionButton.getText().toString().equalsIgnoreCase(user.section)) continue;

				displayUsers.add(user);
				filteredUsers.add(user);
			}
		}

		// Shows the filtered users through a new adapter, separate from userAdapter, and works
		// only on the pages already loaded; no request is sent.
		UserListAdapter3 adapter = new UserListAdapter3(appContext, displayUsers, isArabic, this);
		userListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		if (displayUsers.size() == 0) {
			noResultLayout.setVisibility(View.VISIBLE);
			userListView.setVisibility(View.GONE);
		} else {
			noResultLayout.setVisibility(View.GONE);
			userListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the clocking-type list built by clockingHelper.initDashboardRecords. Picking an entry
	 * stores its check type and continues with proceedClocking, while cancelling only lifts the
	 * loading overlay.
	 */
	private void checkLocation() {
		// Show clocking type selection dialog
		setLoading(true);
		clockingHelper.initDashboardRecords() ;

		dialogHelper.showSelectableListDialog(clockingTypePrompt, clockingHelper.dashboardRecords, ClockingRemarkDialog.TYPE_CONNECTION,
		new ClockingRemarkDialog.ItemSelectCallback() {
			@Override
			public void onCancel5() {
				setLoading(false) ;
			}

			@Override
			public int onItemSelected(int position) {
				dialogHelper.dismiss();
				clockingType = clockingHelper.setClockingType(position);
				proceedClocking() ;
				return position ;
			}
		});
	}

	/**
	 * Keeps the loading overlay up and decides whether a work code is needed; the "workcode"
	 * preference defaults to "true", so the work-code request is made unless the preference holds
	 * some other value.
	 */
	private void proceedClocking() {
		setLoading(true);
		if (prefs.getString("workcode", "true").equalsIgnoreCase("true")) {
			requestWorkCode();
		} else {
			// Skip workcode, go straight to working location
			loadWorkingLocations();
		}
	}
	/**
	 * Shows or hides the small spinner without blocking input; the full overlay is handled by
	 * setLoading.
	 */
	private void showProgress(boolean show) {
        if (show) {
	        loadingIndicator.setVisibility(View.VISIBLE);
	        loadingIndicator.show();
        } else {
	        loadingIndicator.setVisibility(View.GONE);
	        loadingIndicator.hide();
        }
    }

	/**
	 * Starts the location service and location updates when allowed, then continues the clocking flow.
	 */
	private void onLocationFallback() {
		String nullCheck = "enter - " + String.valueOf(locationPermissionGranted) ;

		// Runs before the permission check, so the service is started or restarted in both
		// branches.
		startLocationService() ;

		if(locationPermissionGranted) {
			pendingClocking = false;
			requestLocationUpdates();
		}else{
			locationWanted = false ;
		}

		// The clocking goes on without waiting for a fix; a fix that arrives later sets
		// clockingHelper.currentLocation and restarts the flow only if pendingClocking is true.
		checkServerTime() ;
	}

	/**
	 * Enables the scope button again and pre-selects the option that matches the button's current
	 * text, or index 0 when the button shows the generic label. For example, options [All, A, B]
	 * with the button showing "B" give index 2. If the text matches no option, selectedIndex keeps
	 * its previous value.
	 */
	private void showOrgDialog(String itemTitle, final String[] itemOptions)
    {
		if(selectedScope==scopeBranch)
		{
			branchButton.setEnabled(true);
			if(!branchButton.getText().toString().equalsIgnoreCase(branchLabel))
			{
				for(int i=0;i<itemOptions.length;i++)
				{
					if(branchButton.getText().toString().equalsIgnoreCase(itemOptions[i]))
					{
						selectedIndex = i ;
						break ;
					}
				}
			}
			else selectedIndex = 0 ;
		}
		else if(selectedScope==scopeDepartment)
		{
			departmentButton.setEnabled(true);
			if(!departmentButton.getText().toString().equalsIgnoreCase(departmentLabel))
			{
				for(int i=0;i<itemOptions.length;i++)
				{
					if(departmentButton.getText().toString().equalsIgnoreCase(itemOptions[i]))
					{
						selectedIndex = i ;
						break ;
					}
				}
			}
			else selectedIndex = 0 ;
		}
		else if(selectedScope==scopeSection)
		{
			sectionButton.setEnabled(true);
			if(!sectionButton.getText().toString().equalsIgnoreCase(sectionLabel))
			{
				for(int i=0;i<itemOptions.length;i++)
				{
					if(sectionButton.getText().toString().equalsIgnoreCase(itemOptions[i]))
					{
						selectedIndex = i ;
						break ;
					}
				}
			}
			else selectedIndex = 0 ;
		}
		
		// Remembered so that Cancel or dismissing the dialog can undo radio taps that were never
		// confirmed.
		final int currentIndex = selectedIndex ;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setSingleChoiceItems(itemOptions,selectedIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only records the tap; nothing is applied until the positive button is pressed.
				selectedIndex = which ;
			}});
		
		builder.setTitle(itemTitle);
		
		// Add the buttons
		builder.setPositiveButton(selectLabel, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   
		        	   String selectedText = "" ;
		        	   
		        	   // The chosen name is saved for loadSettings. Index 0 puts the generic label
		        	   // back on the button and clears that filter flag, so filterUsers lets every
		        	   // user through for this scope.
		        	   if(selectedScope==scopeBranch)
			        	{
			        		selectedBranchName = itemOptions[selectedIndex];
			        		prefs.edit().putString("selectedBranch",selectedBranchName).apply() ;
			        		if(selectedIndex==0)
			        		{
			        			selectedText = branchLabel ;
			        		}
			        		else selectedText = selectedBranchName ;
		        			
			        		branchFiltered = (selectedIndex==0) ? false : true ;
			        			
			        		branchButton.setText(selectedText);
			        	}
			        	else if(selectedScope==scopeDepartment)
			        	{
			        		selectedDepartmentName = itemOptions[selectedIndex];
			        		prefs.edit().putString("selectedDepartment",selectedDepartmentName).apply() ;
			        		if(selectedIndex==0)
			        		{
			        			selectedText = departmentLabel ;
			        		}
			        		else selectedText = selectedDepartmentName ;
		        			
			        		departmentFiltered = (selectedIndex==0) ? false : true ;
			        			
			        		departmentButton.setText(selectedText);
			        		
			        	}
			        	else if(selectedScope==scopeSection)
			        	{
			        		selectedSectionName = itemOptions[selectedIndex];
			        		prefs.edit().putString("selectedSection",selectedSectionName).apply() ;
			        		if(selectedIndex==0)
			        		{
			        			selectedText = sectionLabel ;
			        		}
			        		else selectedText = selectedSectionName ;
		        			
			        		sectionFiltered = (selectedIndex==0) ? false : true ;
			        			
			        		sectionButton.setText(selectedText);
			        		
			        	}
			        	
			        	// The search flags follow whether any of the three dropdown filters is
			        	// still active.
			        	if(!branchFiltered && !departmentFiltered && !sectionFiltered)
			        	{
			        		searchActive = false ;
			        		searchFilterApplied = false ;
			        		filtersActive = false ;
			        	}
			        	else
			        	{
			        		searchActive = true ;
			        		searchFilterApplied = true ;
			        		filtersActive = true ;
			        	}
			        	
			        	prefs.edit().putString("selectedtext_a",selectedText).apply() ;
			        	
			        	// Filters only the pages already loaded into loadedUsers; users on pages
			        	// not yet fetched are not considered.
			        	filterUsers(selectedScope,selectedText);
		           }
		       });
		builder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   selectedIndex = currentIndex ;
		        	   
		        	   showProgress(false);
		           }
		       });

		builder.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				
				selectedIndex = currentIndex ;
				
				showProgress(false);
			}});
		// Get the AlertDialog from create()
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	
	}
	/**
	 * Offers to open this app's settings page; the result comes back to onActivityResult under
	 * request code 1, which checks the permission again.
	 */
	private void openAppSettings(String reason)
    {
    	dialogHelper.showChoiceDialog(permissionDeniedMsg, reason ,turnOnMessage,confirmLabel, new ClockingRemarkDialog.ChoiceListener() {

            @Override 
            public void onPositive() {
            	dialogHelper.dismiss();
            	Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.fromParts("package", appContext.getPackageName(), null));
				startActivityForResult(intent, 1);
            }
            
            @Override
            public void onCancel2() {
        		dialogHelper.dismiss();
           	}
        }); 
    }
	/**
	 * Explains a denied permission. In "askagain" mode the positive button requests
	 * currentPermission again with code 1; in any other mode it opens the app settings with code
	 * 1. Declining shows a snackbar that is dismissed 1500 ms after it appears; for camera or
	 * storage its dismiss callback calls openCamera, which continues the clocking without a photo
	 * when access is still missing.
	 */
	private void showPermissionRationale(String message,String positiveLabel,final String mode)
    {
    	dialogHelper.showChoiceDialog(permissionDeniedMsg, message ,positiveLabel,confirmLabel, new ClockingRemarkDialog.ChoiceListener() {

            @Override 
            public void onPositive() {
            	dialogHelper.dismiss();
            	if(mode=="askagain") {
					requestPermissions(new String[]{currentPermission}, 1);
				} else{
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.setData(Uri.fromParts("package", appContext.getPackageName(), null));
					startActivityForResult(intent, 1);
				}
            }
            
            @Override
            public void onCancel2() {
        		dialogHelper.dismiss();
        		if(mode=="askagain") {
        			snackbar = Snackbar.make(rootView, permissionNotGrantedMsg, Snackbar.LENGTH_INDEFINITE);
        			snackbar.setAction(undoLabel, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        	requestPermissions(new String[]{currentPermission}, 1);
                        }
                    });
        		snackbar.show();
                snackbar.addCallback(new Snackbar.Callback() {
                      @Override
                      public void onDismissed(Snackbar dismissedBar, int event) {
						  if(currentPermission.equalsIgnoreCase(Manifest.permission.CAMERA) || currentPermission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) openCamera();
                      }

                      @Override
                      public void onShown(Snackbar shownBar) {
                          // Dismisses the indefinite snackbar 1500 ms after it is shown, so it
                          // appears only briefly unless its action is tapped first.
                          new Handler().postDelayed(new Runnable() {
                              @Override
                              public void run() {
                                  SupvClockingFragment.this.snackbar.dismiss();
                              }
                          }, 1500);
                      }
                  });

        		}else{
        			snackbar = Snackbar.make(rootView, permissionNotGrantedMsg, Snackbar.LENGTH_INDEFINITE);
        			snackbar.setAction(detailsLabel, new OnClickListener() {
 
                        @Override
                        public void onClick(View v) {
							// Marks the trip to settings so this snackbar's dismissal is not taken
							// as a reason to open the camera.
							openedAppSettings = true ;
                        	openAppSettings(neverAskAgainMessage);
                        }
                    });
        		snackbar.show();
                snackbar.addCallback(new Snackbar.Callback() {
                      @Override
                      public void onDismissed(Snackbar dismissedBar, int event) {
						  if(currentPermission.equalsIgnoreCase(Manifest.permission.CAMERA) || currentPermission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) openCamera();
                      }

                      @Override
                      public void onShown(Snackbar shownBar) {
                          new Handler().postDelayed(new Runnable() {
                              @Override
                              public void run() {
                                  SupvClockingFragment.this.snackbar.dismiss();
                              }
                          }, 1500);
                      }
                  });
        		}
           	}
        }); 
    }
	
	/**
	 * Starts the location service, or stops and starts it again when it is already running so that
	 * it restarts. The running check compares against the service's full class name, so that
	 * string has to match LocationService's package and name. If restarting throws, an error is
	 * shown and the stored location is cleared.
	 */
	private void startLocationService()
	{
    	// Load Location Service
        locationServiceIntent = new Intent(appContext, LocationService.class);
        
        if(ClockingHelper.findRunningService(appContext, "com.pelvedor.timetecandroid.object.LocationService")==null) getActivity().startService(locationServiceIntent);
        else
        {
        	try {
				getActivity().stopService(locationServiceIntent);
				getActivity().startService(locationServiceIntent);
        	} catch (Exception e) {
        		dialogHelper.showPlainConfirm(errorTitle, locationFailMsg, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
					@Override
					public void onConfirm() {
						dialogHelper.dismiss();
						googleMap.setOnMyLocationChangeListener(null);
						clockingHelper.clearLocation();
					}
				});
			}
        }
	}
	
	/**
	 * Listener attached to the original-photo upload and to unfinished uploads found in the
	 * transfer records; its callbacks do not affect the clocking flow.
	 */
	private class UploadListener implements TransferListener {

        @Override
        public void onError(int id, Exception e) {
            String debug = "Error during upload: " + id;

        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

        }

        @Override
        public void onStateChanged(int id, TransferState state) {

        }
    }
    /**
     * Uploads the full-size photo under the supervisorclocking/ prefix with public-read access.
     * The target bucket depends on whether the stored "CloudServer" value equals one particular
     * server name. This upload is not waited for; submission waits only for the resized one.
     */
    private void uploadPhoto(String filePath) {

        if (filePath == null) {
            return;
        }

        File file = new File(filePath);
        String fileLocation = "http://static.cloud.example/supervisorclocking/" + originalPhotoName;

        TransferObserver observer ;
        if(prefs.getString("CloudServer","").equalsIgnoreCase("mobiletest.cloud.example")) {
        	observer = transferUtility.upload("static.cloud.example", "supervisorclocking/" + originalPhotoName, file, CannedAccessControlList.PublicRead);
        }
        else
        {
	        observer = transferUtility.upload("files.cloud.example", "supervisorclocking/" + originalPhotoName, file, CannedAccessControlList.PublicRead);
        }
        // Kept with the other tracked observers; progress is reported only to UploadListener.
        transferObservers.add(observer);
        observer.setTransferListener(new UploadListener());
    }
	
    /*
     * Upload resized photo image to S3, then submit the clocking
     */
    private void uploadResizedPhoto(String filePath, final String parameter) {

        if (filePath == null) {
            return;
        }
        
	    File file = new File(filePath) ;
	    String fileLocation = "http://static.cloud.example/supervisorclocking/" + resizedPhotoName ;
	    
        TransferObserver observer ;
        
        if(prefs.getString("CloudServer","").equalsIgnoreCase("mobiletest.cloud.example")) {
            observer = transferUtility.upload("static.cloud.example","supervisorclocking/" + resizedPhotoName, file,CannedAccessControlList.PublicRead);
        }
        else
        {
	        observer = transferUtility.upload("files.cloud.example","supervisorclocking/" + resizedPhotoName, file,CannedAccessControlList.PublicRead);
        }
        transferObservers.add(observer);
        // The outcome of the resized upload decides the flow: COMPLETED submits the prepared
        // request, and failure or network-loss states delete and cancel the transfer and show the
        // retry dialog.
        observer.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                if(state == TransferState.COMPLETED)
                {
                    // Cleared before submitting, so a retry of submitClocking after a failed
                    // check-in reuses the uploaded photo names instead of uploading again.
                    hasNewPhoto = false ;
                    submitCheckInOut(parameter);
                    hideUploadProgress();
                }
                else if(state == TransferState.WAITING || state == TransferState.IN_PROGRESS)
                {
                    // Blocks touches on the whole window while the upload is waiting or running;
                    // hideUploadProgress lifts the block.
                    showUploadProgress();
                }
                else if(state == TransferState.FAILED || state == TransferState.PENDING_NETWORK_DISCONNECT || state == TransferState.WAITING_FOR_NETWORK)
                {
                    // The transfer record is removed and the transfer cancelled so it is not
                    // resumed later; the retry dialog then runs submitClocking, which starts a new
                    // upload because hasNewPhoto is still true.
                    transferUtility.deleteTransferRecord(id);
                    transferUtility.cancel(id);

                    hideUploadProgress() ;
                    handleError("","AdminV2/AdminHelpUserCheckInOut");
                }
            }

            @Override
            public void onProgressChanged(int id, long current, long total) {

            }

            @Override
            public void onError(int id, Exception e) {

            }
        });
    }
    
    /**
     * Resets the front-camera preference before opening the capture screen (request code 200). On
     * API 23 and above the camera opens only when both camera and storage access are granted;
     * otherwise the clocking goes on without a new photo through checkWorkCodeAndProceed.
     */
    private void openCamera()
    {
    	prefs.edit().putBoolean("frontcamera", false).apply();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        	int cameraPermissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
			int storagePermissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(cameraPermissionCheck == PackageManager.PERMISSION_GRANTED && storagePermissionCheck == PackageManager.PERMISSION_GRANTED)
            {
            	Intent intent = new Intent(appContext, CameraActivity.class);
            	startActivityForResult(intent, 200);
            }
            else
            {
        		setLoading(true);
				checkWorkCodeAndProceed() ;
            }
        }
        else
        {			
        	Intent intent = new Intent(appContext, CameraActivity.class);
        	startActivityForResult(intent, 200);
        }

    }
    
	/**
	 * Decides whether to ask about geolocation. When the "location" preference is "false" (its
	 * default) there is no prompt and the settings check runs directly. Otherwise the first call
	 * asks yes or no: yes checks the settings, no shows the rejection notice and then continues
	 * without a location. Later calls reuse the earlier answer held in locationDenied.
	 */
	private void checkGpsSettings() {
		if (prefs.getString("location", "false").equalsIgnoreCase("false")) {
			checkLocationSettings();
		} else {
			if (showLocationPrompt) {
				showLocationPrompt = false;

				dialogHelper.showSetupDialog(locationServiceTitle, geolocationRequestMsg, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
					@Override
					public void onPositive() {
						dialogHelper.dismiss();
						locationDenied = false;
						checkLocationSettings();
					}
					@Override
					public void onCancel2() {
						dialogHelper.dismiss();
						// The dialog helper field is replaced here, so every later dismiss or show
						// in this fragment uses the new instance.
						dialogHelper = new ClockingRemarkDialog(getActivity());
						dialogHelper.showPlainConfirm(locationServiceTitle, geolocationRejectMsg, ClockingRemarkDialog.TYPE_MARKER,new ClockingRemarkDialog.ConfirmCallback() {
							@Override
							public void onConfirm() {
								dialogHelper.dismiss();
								locationDenied = true;
								googleMap.setOnMyLocationChangeListener(null);
								clockingHelper.currentLocation = null;
								checkServerTime();
							}
						});
						// Runs as soon as the rejection notice opens, before the supervisor
						// confirms it.
						clockingHelper.clearLocation();

					}
				});
			} else if (locationDenied) {
				// The location listener is removed and the location cleared, then the clocking
				// continues without coordinates.
				pendingClocking = true;
				googleMap.setOnMyLocationChangeListener(null);
				clockingHelper.currentLocation = null;
				checkServerTime();
				clockingHelper.clearLocation();
			} else {
				checkLocationSettings();
			}
		}
	}
    
    /**
     * When both the "clockingtype" and "workcode" preferences are exactly "false", the supervisor
     * first confirms a message naming the employee; yes continues to checkGpsSettings and no lifts
     * the loading overlay. Missing preferences read as "", which skips the confirmation.
     */
    private void checkWorkCodeAndProceed() {
        if(prefs.getString("clockingtype", "").equalsIgnoreCase("false") && prefs.getString("workcode", "").equalsIgnoreCase("false"))
        {
        	String message = langPrefs.getString("msg_supvclockingconfirm", getResources().getString(R.string.msg_supvclockingconfirm)) ;
        	// Turns each two-character \n sequence in the stored text into a real line break.
        	message = message.replaceAll("\\\\n","\\\n") ;
        	// The employee name takes the place of the first %@ placeholder only.
        	message = message.replaceFirst("%@",selectedUserName) ;
        	dialogHelper.showSetupDialog(supvClockingTitle, message, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {

                @Override 
                public void onPositive() {
                	dialogHelper.dismiss();
                	checkGpsSettings() ; 
                }
                
                @Override
                public void onCancel2() {
                	dialogHelper.dismiss();
                	setLoading(false) ;
               	}
            }); 
        }
        else checkGpsSettings();
    }

	/**
	 * Posts the prepared request and shows the result dialog with the date and time the server
	 * returns. The reply must be an object with IsSuccess, CheckDate and CheckTime; a missing
	 * field raises JSONException and leads to the retry dialog, which runs submitClocking again.
	 */
	private void submitCheckInOut(String parameter) {
				
		apiClient.sendRequest(parameter, "AdminV2/AdminHelpUserCheckInOut", new ServerConnector.ResponseListener() {
            
            @Override 
            public void onResponse(String output) {
            	
				try {
            	
	            	JSONObject jObject = new JSONObject(output);
	            	clockingSuccess = jObject.getBoolean("IsSuccess") ;

	            	showProgress(false);
	            	
	            	String date = dateFormatter.formatCheckDate(jObject.getString("CheckDate"),"yyyy-MM-dd", true);
		            String[] rawTime = dateFormatter.formatTime(jObject.getString("CheckTime"),"HH:mm:ss", true);
	            	
		            String checkTime = rawTime[0];
		            if(!rawTime[1].isEmpty())
		   				 checkTime = checkTime + " " + rawTime[1] ;
		            
	            	// Display successful message.
		            String checkLabel = clockingHelper.getClockingLabel(clockingType);
		            Spanned message = clockingHelper.buildSupervisorMessage(selectedUserName, date, checkTime) ;
	     	       dialogHelper.showMessageDialog(true,successLabel, checkLabel , message,ClockingRemarkDialog.TYPE_CLOCKING, new ClockingRemarkDialog.DismissCallback() {
	     				@Override
	     				public void onDismiss2() {
	     					// Only a successful result clears the loading overlay when the dialog
	     					// is closed; clockingSuccess is reset first so a later dismissal does
	     					// not repeat this.
	     					if(clockingSuccess) {
	     						clockingSuccess = false ;
								setLoading(false) ;
	     					}
	     				}
	     	       });
            	}
            	catch(JSONException e)
            	{
            		e.getMessage();
            		setLoading(false);
            		showProgress(false);
            		handleError(output,"AdminV2/AdminHelpUserCheckInOut") ;
            	}
            }
            
            @Override
            public void onCancel() {
            	showProgress(false);
            }
            
            @Override
            public void onError(final String errorMessage) {
            	setLoading(false);
            	showProgress(false);
            	handleError(errorMessage,"AdminV2/AdminHelpUserCheckInOut") ;
           	}
        }); 
		
	}
	
	/**
	 * Shows the clocking settings dialog opened by the call-supervisor-option button.
	 */
	private void openGroupSupv()
	{
	    ClockingSettingsDialog logDialog = new ClockingSettingsDialog(getActivity());
	    logDialog.show();
	}
	
    /**
     * Continues the photo step once the camera permission has been dealt with. When the "camera"
     * preference is "true": on API 23 and above, with camera access granted, storage access is
     * requested if missing (the answer returns through onRequestPermissionsResult), otherwise the
     * camera opens; below API 23 the camera opens directly. When the camera is off, the stored
     * photo is shown and the clocking goes on without a capture.
     */
    private void checkCameraPermission()
    {
    	if(prefs.getString("camera", "true").equalsIgnoreCase("true") )
        {
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        	    int cameraPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        	    if(cameraPermission == PackageManager.PERMISSION_GRANTED)
        	    {
        	    	int storagePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        	    	if(storagePermission != PackageManager.PERMISSION_GRANTED)
        	    	{
        	    		// Stored before the request because the result handler reads
        	    		// currentPermission.
        	    		currentPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE ;
    					checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        	    	}
        	    	else openCamera() ;
        	    }
        	    
        	}
        	else
        	{
        		openCamera() ;
        	}
        }
        else
        {
        	setLoading(true);
    		showPhotoFromUrl() ;
    		checkWorkCodeAndProceed() ;
        }
    }
    /**
     * Marks location updates as wanted but not yet registered, then sets up the map if Play
     * services are available; the map's ready callback does the registration.
     */
    private void requestLocation()
    {
		locationWanted = false;
        if (clockingHelper.checkPlayServices(appContext,getActivity())) {
        	// Obtain the SupportMapFragment and get notified when the map is ready to be used.
        	initMap();
        }
    }
	/**
	 * Reads the system location mode to decide between asking for GPS, suggesting better accuracy,
	 * or carrying on. From API 19 on, HIGH_ACCURACY counts as GPS and network, any other mode that
	 * is not OFF counts as GPS only, and OFF as neither. Before API 19 an empty provider list
	 * means neither, exactly "network,gps" means both, and anything else means GPS only.
	 */
	private void checkLocationSettings() {
		// Detect current location settings
		boolean gpsEnabled = false ;
		boolean networkEnabled = false ;
		
		if(Build.VERSION.SDK_INT>=19)
		{
	        int locationMode = 0;
	        try {
	            // If the setting cannot be read, locationMode stays 0, which is the value of
	            // LOCATION_MODE_OFF, so both providers are treated as off.
	            locationMode = Settings.Secure.getInt(appContext.getContentResolver(), Settings.Secure.LOCATION_MODE);

	        } catch (Settings.SettingNotFoundException e) {
	            e.printStackTrace();
	        }
	        if(locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY){
				gpsEnabled = true ;
				networkEnabled = true ;
			}else if(locationMode != Settings.Secure.LOCATION_MODE_OFF){
				gpsEnabled = true ;
				networkEnabled = false ;
			}else{
				gpsEnabled = false ;
				networkEnabled = false ;
			}

		}else{
			 String locationProviders = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			 if (TextUtils.isEmpty(locationProviders)) {
				 gpsEnabled = false;
				 networkEnabled = false;
			 } else if (!locationProviders.equalsIgnoreCase("network,gps")) {
				 gpsEnabled = true;
				 networkEnabled = false;
			 } else {
				 gpsEnabled = true;
				 networkEnabled = true;
			 }
		}

		// Check if permission is granted or not
		if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		{
			// GPS off: the supervisor can open the location settings (request code 0, handled in
			// onActivityResult) or decline, in which case the clocking continues without
			// coordinates and pendingClocking is set.
			if(!gpsEnabled) {

				dialogHelper.showSetupDialog(locationServiceTitle, switchGpsMsg, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
					@Override
					public void onPositive() {
						dialogHelper.dismiss();
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivityForResult(intent, 0);
					}

					@Override
					public void onCancel2() {
						dialogHelper.dismiss();
						pendingClocking = true ;
						googleMap.setOnMyLocationChangeListener(null);
						clockingHelper.currentLocation = null ;
						checkServerTime();
					}
				});
			}
			else if (!networkEnabled && !skipGpsPrompt){
				// Open setting page
				dialogHelper.showCustomDialog(locationServiceTitle, improveAccuracyMsg,settingLabel,ignoreLabel, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
					@Override
					public void onPositive() {
						dialogHelper.dismiss();
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivityForResult(intent, 0);
					}
					@Override
					public void onCancel2() {
						dialogHelper.dismiss();
						onLocationFallback() ;
					}
				});
			}
			else{
				onLocationFallback() ;
			}
		}
		else
		{
			// Without location permission the clocking continues straight away without
			// coordinates.
			checkServerTime() ;
		}
    }
	

	/**
	 * FLAG_NOT_TOUCHABLE makes the window ignore every touch until hideUploadProgress clears it,
	 * so every path that ends an upload must call that method.
	 */
	private void showUploadProgress() {
        loadingIndicator.setVisibility(View.VISIBLE);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
	
	// Photo
	  // Load photo to imageview from camera
    private void loadCapturedPhoto(String imagePath)
    {
		hasNewPhoto = true ;
		showProgress(true);
    	mediaUtils = new MediaUtils() ;
    	
    	try {
            FileInputStream fis = new FileInputStream(imagePath);
            photoBitmap = BitmapFactory.decodeStream(fis);
            fis.close(); 

			// CameraActivity.isFrontCamera picks the rotation angle for the front or back camera.
			if(CameraActivity.isFrontCamera)
				photoBitmap = MediaUtils.rotateBitmap(photoBitmap,-(270.0f));
			else
				photoBitmap = MediaUtils.rotateBitmap(photoBitmap,90.0f);
			
			
			if(isArabic)
				photoViewAr.setImageBitmap(photoBitmap);
			else
				photoView.setImageBitmap(photoBitmap);
			
			showProgress(false);
        }
        catch (Exception e) {
        	e.getLocalizedMessage();
        	hasNewPhoto = false ;
        	showProgress(false);
        }
    	
    }
    
    /**
     * Shows the selected user's stored photo; an empty URL or the text "null" leaves the default
     * picture set in onUserSelected. Without storage permission on API 23 and above, PhotoLoadTask
     * downloads the image directly; otherwise ImageLoader2 loads it and uses gender to pick its
     * default. photoUrl must already be set by onUserSelected.
     */
    private void showPhotoFromUrl()
    {
    	if (!photoUrl.equalsIgnoreCase("null") && !photoUrl.isEmpty()) {
    	    if(isArabic) photoProgressAr.setVisibility(View.VISIBLE);
    	    else photoProgress.setVisibility(View.VISIBLE);
    	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
				{
					new PhotoLoadTask().execute(photoUrl);
				}
				else
				{
		    	    if(isArabic) {
		    	    	photoProgressAr.setVisibility(View.GONE);
    					ImageLoader2 imageLoader = new ImageLoader2(appContext);
    					imageLoader.displayImageResetDefault(photoUrl,photoViewAr,photoProgressAr,gender);
					}
	                else {
						photoProgress.setVisibility(View.GONE);
						ImageLoader2 imageLoader = new ImageLoader2(appContext);
						imageLoader.displayImageResetDefault(photoUrl,photoView,photoProgress,gender);
	                }
				}
    	    }
    	    else {
    	    	if(isArabic) {
	    	    	photoProgressAr.setVisibility(View.GONE);
					ImageLoader2 imageLoader = new ImageLoader2(appContext);
					imageLoader.displayImageResetDefault(photoUrl,photoViewAr,photoProgressAr,gender);
				}
                else {
					photoProgress.setVisibility(View.GONE);
					ImageLoader2 imageLoader = new ImageLoader2(appContext);
					imageLoader.displayImageResetDefault(photoUrl,photoView,photoProgress,gender);
                }
    	    }
    	}
    }
    
    /**
     * Lifts the full-window touch block set by showUploadProgress and hides the spinner.
     */
    private void hideUploadProgress() {
        loadingIndicator.setVisibility(View.GONE);
        getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
    
	/**
	 * Builds the check-in request for the selected user and sends it, first uploading both photo
	 * sizes when a new photo exists. The address text "restart" from clockingHelper stops the
	 * submission with the location-failure message. The stored server time must parse with the
	 * "yyyy-MM-dd hh:mm:ss" pattern; if it does not, the ParseException is printed and nothing is
	 * sent.
	 */
	private void submitClocking()
	{
		String addressText = this.clockingHelper.getAddressText(false) ;
		if(addressText.equalsIgnoreCase("restart")) {
			dialogHelper.showPlainConfirm(locationServiceTitle, geolocationRequestFailMsg, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
				@Override
				public void onConfirm() {
					dialogHelper.dismiss();
				}
			});
			return;
		}

		String currentLatLng = "";
		String workCode = selectedWorkcodeId ;
    	// "-1" means that no work code was picked; the server receives "0" in that case.
    	if(workCode=="-1") workCode = "0" ;
    	
    	if(this.clockingHelper.currentLocation!=null) currentLatLng = String.valueOf(clockingHelper.currentLocation.longitude) + "|" + String.valueOf(clockingHelper.currentLocation.latitude) ;
    	else currentLatLng = "" ;


    	JSONObject parameterObject;
    	
    	String parameter="";
    	
    	String serverCurrentServerdateTime = prefs.getString("currentserverdatetime","");
    	String longitude = "" ;
    	String latitude = "" ;

    	if(clockingHelper.currentLocation==null)
    	{
    		longitude = "" ;
        	latitude = "" ;
    	}
    	else
    	{
    		longitude = String.valueOf(clockingHelper.currentLocation.longitude) ;
    	 	latitude = String.valueOf(clockingHelper.currentLocation.latitude) ;
    	}
   	 
    	// The parsed server time is reformatted into a 14-digit yyyyMMddkkmmss stamp that feeds
    	// the photo-name hash.
    	SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyyMMddkkmmss");
    	      
        
        try {
			Date date = dateFormat1.parse(serverCurrentServerdateTime);
			
			String company_id = prefs.getString("companyid","");
			String timestamp = dateFormat2.format(date) ;
			
			if(hasNewPhoto) {
				// Each name is company id, user UID and an MD5 hex of those with the timestamp and
				// a 10-character random string, so two attempts in the same second still get
				// different names; the resized name differs because "-resized" is added to its
				// hash input.
				String rand = ClockingHelper.randomString(10);
				String original_photoname = company_id + "-" + selectedUserUid + "-" + clockingHelper.md5Hex(company_id + "-" + selectedUserUid + "-" + timestamp + rand) + ".png";
				String original_photoname_ext = company_id + "-" + selectedUserUid + "-" + clockingHelper.md5Hex(company_id + "-" + selectedUserUid + "-" + timestamp + "-resized" + rand) + ".png";

				// Import to photo name
				originalPhotoName = original_photoname ;
				resizedPhotoName = original_photoname_ext ;
			}
    		
			parameterObject = new JSONObject();
			parameterObject.put("Username", prefs.getString("username","")) ;
			parameterObject.put("MD5Password", prefs.getString("password","")) ;
         	parameterObject.put("MobileId", mobileId) ;
         	parameterObject.put("UserId",selectedUserId) ;
         	parameterObject.put("Longitude",longitude) ;
         	parameterObject.put("Latitude",latitude) ;
         	parameterObject.put("WorkCode",workCode) ;
         	parameterObject.put("OnOff", "0") ;
         	parameterObject.put("CheckType", clockingType) ;
         	parameterObject.put("AdminUID",companyUserId) ;
		 	// Without a new photo these are "" after a fresh user selection, or the names from an
		 	// upload that has already completed.
		 	parameterObject.put("PhotoCheckInOut", resizedPhotoName) ;

		 	parameterObject.put("OriginalPhotoCheckInOut", originalPhotoName) ;
		 	parameterObject.put("IsSelectAll", "false") ;
		 	parameterObject.put("SysRoleDivisionRight", prefs.getBoolean("isfulldivisionright", false));
			parameterObject.put("SysRoleDivisionID", systemRoleDivisionIds);
		 	// A working-location id is sent only when isPositive accepts it; otherwise, including
		 	// the default -1, "" is sent.
		 	if(WorkingLocationLoader.isPositive(selectedWorkingLocation))
				parameterObject.put("WorkingLocationID", selectedWorkingLocation) ;
			else
				parameterObject.put("WorkingLocationID", "") ;

			String debug = "" + selectedWorkingLocation ;

			if (clockingHelper.currentLocation != null) {
				// The address is added only when a location fix exists.
				parameterObject.put("Address", clockingHelper.getAddressText(true));
			}
		 	
		 	parameter = parameterObject.toString() ;
		 	showProgress(true);
		 	
		 	// First upload photo to image server
		 	if(hasNewPhoto) {
		 		
		        // Offline with a new photo: the retry dialog shows before any upload starts, and
		        // retrying runs this method again.
		        if(!clockingHelper.isNetworkConnected(getActivity())) {
					handleError("","AdminV2/AdminHelpUserCheckInOut");
					return;
		        }
		        
				// The resized copy is scaled using the "maxsize" preference, which is 0 when
				// missing; both bitmaps are saved so their file paths can be uploaded.
				resizedBitmap = mediaUtils.scaleBitmap(photoBitmap,prefs.getInt("maxsize", 0)) ;
				photoUri = mediaUtils.saveBitmapToUri(appContext, photoBitmap);
				resizedPhotoUri = mediaUtils.saveBitmapToUri(appContext, resizedBitmap);
		        
		        try {
                    transferUtility = S3Provider.getTransferUtility(appContext);

                    // Unfinished uploads from earlier attempts get a new listener attached;
                    // completed, failed and cancelled ones are left alone.
                    transferObservers = transferUtility.getTransfersWithType(TransferType.UPLOAD);

                    for (TransferObserver observer : transferObservers) {
                        if (!(TransferState.COMPLETED.equals(observer.getState())
                                || TransferState.FAILED.equals(observer.getState())
                                || TransferState.CANCELED.equals(observer.getState()))) {
                            observer.setTransferListener(new UploadListener());
                        }
                    }
                    // Both uploads run at the same time; only the resized upload's completion
                    // triggers submitCheckInOut with the parameter built above.
                    uploadPhoto(mediaUtils.getFilePathFromUri(appContext, photoUri));
                    uploadResizedPhoto(mediaUtils.getFilePathFromUri(appContext, resizedPhotoUri),parameter);

                    prefs.edit().putBoolean("isphotochange", true).apply();
                } catch (URISyntaxException e) {
                    showProgress(false);
                    setLoading(false);
                    handleError("","AdminV2/AdminHelpUserCheckInOut");

                    return;
                }
			}
			else
			{
				submitCheckInOut(parameter) ;
			}
		}
        catch (JSONException e1) {
			e1.getLocalizedMessage();
		}
        catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Registers this fragment for the next my-location change and marks updates as registered;
	 * googleMap must already be set by onMapReady.
	 */
	private void requestLocationUpdates()
	{
		locationWanted = true ;

		googleMap.setOnMyLocationChangeListener(this);
	}

	/**
	 * Called by the host activity. A visible loading overlay is closed first. Otherwise, with a
	 * MainActivity host, an open tree page is closed and the list, search view, icons and group
	 * button are restored, and anything else is passed to MainActivity.handleBack. With any other
	 * host, nothing happens once the overlay is hidden.
	 */
	public void onBackPressed() {
		if(loadingPage.getVisibility()== View.VISIBLE)
		{
			setLoading(false);
		}
		else if (hostedByMain)
		{
			if(orgStructurePage.getVisibility()== View.VISIBLE) {
				if(newStructureMode==1) {
					orgStructurePage.setVisibility(View.GONE);
					orgStructureLayout.setVisibility(View.VISIBLE);
				}
				userListView.setVisibility(View.VISIBLE);
				if (!searchFilterApplied && !searchActive) {
					searchActive = false;
				}
				// The search text is emptied without submitting it, so the loaded list is not
				// reloaded.
				searchView.setQuery("", false);
				searchView.setIconified(false);
				searchView.clearFocus();
				searchView.setFocusable(false);
				if (hostedByMain)
					((MainActivity) getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_menu);
				MainActivity activity = (MainActivity) getActivity();
				activity.contentOptionButton.setVisibility(View.VISIBLE);
				fabGroupSupv.setVisibility(View.VISIBLE);
			}
			else
			{
				((MainActivity)getActivity()).handleBack();
			}
		}

	}

	// ── Location callback from WorkingLocationLoader ──

	@Override
	public void onLocationsLoaded(LinkedHashMap<String, Integer> list, int resultCount) {
		workingLocationMap = list;
		dialogHelper.setWorkingLocations(list);
		showWorkingLocationDialog();
	}

	/**
	 * Asks the loader for working locations unless the "isAllWorkingLocationOff" preference is
	 * set, in which case the clocking is submitted without one; the loader reports back through
	 * onLocationsLoaded.
	 */
	public void loadWorkingLocations() {
		workingLocationMap = null;
		if (!prefs.getBoolean("isAllWorkingLocationOff", false)) {
			workingLocationHelper.loadWorkingLocations(locationCallback, 104);
		} else {
			submitClocking();
		}
	}

	/**
	 * Starts a clocking for the tapped user. It stops at a mock location (after which the main
	 * screen is refreshed), at a missing network connection, and when the supervisor's time zone
	 * differs from the employee's. Otherwise it stores the user's details, resets the header and
	 * the photo names, and starts the camera permission step. On API 23 and above with the camera
	 * enabled, permission is checked first; otherwise checkCameraPermission runs directly.
	 */
	public void onUserSelected(String userUid, String userId,String username,String timezone,String gender,String photoUrl)
    {
		this.gender = gender ;
		
		if(mockLocation)
		{
			dialogHelper.showPlainConfirm(errorTitle, mockLocationMsg, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
				@Override
				public void onConfirm() {
					dialogHelper.dismiss();
					apiClient.refreshMainScreen() ;
				}
			});
		}
		else
		{
			if(!clockingHelper.isNetworkConnected(getActivity())) {
				dialogHelper.showPlainConfirm(errorTitle, noInternetMsg, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
					@Override
					public void onConfirm() {
						dialogHelper.dismiss();
					}
				});
				return ;
			}
			
			// With the clocking-type choice turned off, the check type is 0.
			if(prefs.getString("clockingtype", "true").equalsIgnoreCase("false"))
	        {
	        	clockingType = 0 ;
	        }
	
	    	// Dots in the stored time zone become colons before the trimmed comparison, so a
	    	// stored "+8.00" matches an employee time zone of "+8:00".
	    	String userTimeZone = prefs.getString("timezone","").replace(".",":");
		
	    	
	    	selectedUserUid = userUid ;
	    	selectedUserId = userId ;
	    	selectedUserName = username.trim() ;
	    	this.photoUrl = photoUrl ;
	    	if(userTimeZone.trim().equalsIgnoreCase(timezone.trim()))
	    	{
			if(isArabic)
			{
			    	titleViewAr.setText(supvClockingTitle);
			        nameViewAr.setText(selectedUserName);
			}
			else
			{
	            	titleView.setText(supvClockingTitle);
			        nameView.setText(selectedUserName);
			}

			// Reset old photo names
			resizedPhotoName = "" ;
			originalPhotoName = "" ;
			hasNewPhoto = false ;

	        if(isArabic) photoViewAr.setImageDrawable(appContext.getResources().getDrawable( R.drawable.default_nophoto));
	        else photoView.setImageDrawable(appContext.getResources().getDrawable( R.drawable.default_nophoto));
	        
	        if(prefs.getString("camera", "true").equalsIgnoreCase("true"))
	        {
            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        			// Stored before the request because onRequestPermissionsResult and the
        			// snackbars read currentPermission.
        			currentPermission = Manifest.permission.CAMERA ;
        			checkPermission(Manifest.permission.CAMERA);
            	}
            	else
            	{
            		checkCameraPermission() ;
            	}
	        }
	        else
	        {
	    		checkCameraPermission() ;
	        }
		}
		else
		{
			boolean isEnglish = false ;
	    	if(language.equalsIgnoreCase("en")) isEnglish = true ;
	    	
	    	// English always uses this built-in template; other languages use the stored
	    	// translation or the resource. In both, the first %@ becomes the employee's name.
	    	String messageTemplate = isEnglish ? "Supervisor Clocking is not allowed for this employee. %@'s time zone is different from yours." 
	    				: langPrefs.getString("msg_supvclockingtimezone", getResources().getString(R.string.msg_supvclockingtimezone)) ;
	    	String message = messageTemplate.replaceAll("\\\\n","\\\n") ;
	    	message = message.replaceFirst("%@",selectedUserName) ;
			dialogHelper.showPlainConfirm(supvClockingTitle, message, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
				@Override
				public void onConfirm() {
					dialogHelper.dismiss();
				}
			});

		}
		}
	}

	/**
	 * Sets up the fragment in a fixed order. The context, helper and callback come first because
	 * the location permission check may call requestLocation at once. initPreferences must come
	 * before bindViews, which needs isArabic and newStructureMode. bindViews must come before
	 * loadStrings and loadSettings, which use the bound search view, buttons and list.
	 */
	public void initViews(){
		appContext = getActivity().getApplicationContext();
		clockingHelper = new ClockingHelper(getActivity());
		locationCallback = this;
		workingLocationHelper = new WorkingLocationLoader(appContext, getActivity());


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			currentPermission = Manifest.permission.ACCESS_FINE_LOCATION;
			checkPermission(Manifest.permission.ACCESS_FINE_LOCATION);
		}else{
			requestLocation();
		}
		initPreferences();
		bindViews((ViewGroup) rootView);
		loadStrings();
		loadSettings();
	}
	/**
	 * Handles the screens this fragment starts: 100 is the work-code picker, 200 the camera, 0 the
	 * location settings page and 1 the app settings page.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
		
		case (100) :

            // When a work code was selected, its id comes from the "workcodeid" preference and the
            // flow continues; otherwise the clocking stops and the overlay is lifted.
            if(prefs.getBoolean("workcodeselected", true)) {
            	selectedWorkcodeId = prefs.getString("workcodeid","0") ;
            	loadWorkingLocations();
            }
            else
            {
            	setLoading(false);
            }

        	break ;
        	
        case (200) : 
        	
        	// With a photo taken, the flow continues first and the photo is then loaded;
        	// loadCapturedPhoto runs synchronously, so hasNewPhoto is already set when the next
        	// step waits on a dialog or a request.
        	setLoading(true);
            if (resultCode == Activity.RESULT_OK) {
            	
            	showProgress(true);
            	
            	checkWorkCodeAndProceed() ;
	       	
	       	    String imagePath = data.getStringExtra("com.pelvedor.timetecandroid.EXTRA_IMAGE_PATH");
	       	    loadCapturedPhoto(imagePath) ;
            }
            else
            {
            	// A cancelled capture reads the "cameraskip" and "cameraback" preferences (both
            	// default to true) and clears whichever one it acts on: skip continues the
            	// clocking with the stored photo, back ends it.
            	if(resultCode == Activity.RESULT_CANCELED) {
            		if(prefs.getBoolean("cameraskip", true)) {
            			prefs.edit().putBoolean("cameraskip", false).apply();
            			checkWorkCodeAndProceed() ;
            			showPhotoFromUrl() ;
            		}
            		else if(prefs.getBoolean("cameraback", true)) {
            			prefs.edit().putBoolean("cameraback", false).apply();
            			setLoading(false) ;
            		}
            	}
            }
            
        	break ;
        	
		case (0) : 
			// Returned from the location settings page: check whether GPS is now enabled
			
			final LocationManager manager = (LocationManager) getActivity().getSystemService( Context.LOCATION_SERVICE );

			// GPS is on after returning from settings. If geolocation was declined, the clocking
			// continues; otherwise "issupv" is set and MainActivity is restarted with CLEAR_TOP
			// and the stored mode, instead of continuing here.
			if ( manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
				
				if(locationDenied)
				{
					checkServerTime() ;
				}
				else
				{	
					
			    	prefs.edit().putBoolean("issupv", true).apply(); 
			    	Intent intent = new Intent(appContext, MainActivity.class);  
			        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        
					Bundle b = new Bundle();
					b.putInt("mode", mode);
					intent.putExtras(b);
					
					startActivity(intent);
				    getActivity().overridePendingTransition( 0, 0);
				}
	        }
			else
			{
				checkServerTime() ;
   			}
			break ;
			
		case(1) :
			
			// Back from the app settings page: permissionResult decides between a "granted"
			// snackbar and a new permission check, which may lead to another request.
			openedAppSettings = false ;
			// Return from setting, check for granted permission
			if(permissionResult==PackageManager.PERMISSION_GRANTED)
			{
				Snackbar.make(rootView, permissionGrantedMsg, Snackbar.LENGTH_SHORT).show();
			}
			else checkPermission(currentPermission);
			
			break ;
        }

    }

   	/**
   	 * Works out the host class from the part of Object.toString() before "@", which is the class
   	 * name when toString is not overridden.
   	 */
   	@Override 
    public void onAttach(Context activity) { 
        super.onAttach(activity);
        if (activity instanceof FragmentActivity) { 
            hostActivity = (FragmentActivity) activity; 

            String[] activityName = hostActivity.toString().split("@");
            activityClassName = activityName[0];
            
            if (activityClassName.equalsIgnoreCase("com.pelvedor.timetecandroid.MainActivity")) hostedByMain = true ;
            else hostedByMain = false ;
         }
    }
	
	/**
	 * The view is inflated and set up only once and then reused. On a later call, onDestroyView is
	 * invoked to detach rootView from its old parent so it can be returned again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup contactContainer, Bundle taskSavedInstanceState) {

		// For The First Time	
		if(rootView==null){
		 	rootView = (ViewGroup)inflater.inflate(R.layout.fragment_supvclocking, contactContainer, false);
		 	initViews();
		}else{
			onDestroyView();
		}
	
		// If the tree page was left open, the back icon is shown again.
		if(orgStructurePage.getVisibility()== View.VISIBLE)
		{
			((MainActivity)getActivity()).contentMenuIcon.setImageResource(R.drawable.ic_back);
		}
		
		return rootView;
	}

	/**
	 * Stops the location service started by startLocationService, if one was started.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(locationServiceIntent != null){
			getActivity().stopService(locationServiceIntent);
		}
	}
	@Override
	public void onDestroyView() {
		// Detaches the kept root view so the next onCreateView can add it to a new container.
		if (rootView.getParent() != null) {
			((ViewGroup)rootView.getParent()).removeView(rootView);
		}
		super.onDestroyView();
	}
	
	/**
	 * Checks currentPermission again rather than reading grantResults and loads the permission
	 * texts. Granted: a snackbar, then requestLocation for location or checkCameraPermission
	 * otherwise. Denied while the system still allows asking: the ask-again explanation. Denied
	 * without that option: for request code 1, which comes from an ask-again request, the settings
	 * explanation shows directly; otherwise a snackbar with a details action.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
	           String[] permissions,int[] grantResults)
    {
		
		permissionResult = ContextCompat.checkSelfPermission(getActivity(), currentPermission);
		
		permissionDeniedMsg = langPrefs.getString("permission_denied", getResources().getString(R.string.permission_denied)) ;
		permissionNotGrantedMsg = langPrefs.getString("permission_notgranted", getResources().getString(R.string.permission_notgranted)) ;
		permissionGrantedMsg = langPrefs.getString("permission_granted", getResources().getString(R.string.permission_granted)) ;
		
		if(currentPermission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION))
		{
			neverAskAgainMessage = langPrefs.getString("permission_neveraskagain_location",getResources().getString(R.string.permission_neveraskagain_location)) ;
			neverAskAgainMessage = neverAskAgainMessage.replaceAll("\\\\n","\\\n") ;
			askAgainMessage = langPrefs.getString("permission_askagain_location", getResources().getString(R.string.permission_askagain_location)) ;
		}
		else
        {
			neverAskAgainMessage = langPrefs.getString("permission_neveraskagain_supvclocking",getResources().getString(R.string.permission_neveraskagain_supvclocking)) ;
			neverAskAgainMessage = neverAskAgainMessage.replaceAll("\\\\n","\\\n") ;
			askAgainMessage = langPrefs.getString("permission_askagain_supvclocking", getResources().getString(R.string.permission_askagain_supvclocking)) ;
        }
		
		permissionGrantLabel = langPrefs.getString("permission_grant",getResources().getString(R.string.permission_grant)) ;
		turnOnMessage = langPrefs.getString("permission_turnon",getResources().getString(R.string.permission_turnon)) ;
		confirmLabel = langPrefs.getString("permission_confirm",getResources().getString(R.string.permission_confirm)) ;
		detailsLabel = langPrefs.getString("details",getResources().getString(R.string.permission_details)) ;
		undoLabel = langPrefs.getString("undo", getResources().getString(R.string.permission_undo)) ;
		
		if (permissionResult != PackageManager.PERMISSION_GRANTED) {
	                  
           if (!shouldShowRequestPermissionRationale(currentPermission)) {
               // Permission denied with "never ask again": offer the details via a snackbar
               if(requestCode==1) showPermissionRationale(neverAskAgainMessage, turnOnMessage,"neveraskagain");
               else {
            	   snackbar = Snackbar.make(rootView, permissionNotGrantedMsg, Snackbar.LENGTH_INDEFINITE);
                      snackbar.setAction(detailsLabel, new OnClickListener() {

                      @Override
                      public void onClick(View v) {
						  openedAppSettings = true ;
                          showPermissionRationale(neverAskAgainMessage, turnOnMessage,"neveraskagain");
                      }
                  });
            	   snackbar.show();
                   snackbar.addCallback(new Snackbar.Callback() {
                         @Override
                         public void onDismissed(Snackbar dismissedBar, int event) {
                        	 // For camera or storage, dismissing the snackbar continues with
                        	 // openCamera, which goes on without a photo if access is still
                        	 // missing, unless the supervisor went to the app settings.
                        	 if(!openedAppSettings && (currentPermission.equalsIgnoreCase(Manifest.permission.CAMERA) || currentPermission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE))) openCamera();
                         }

                         @Override
                         public void onShown(Snackbar shownBar) {
                             new Handler().postDelayed(new Runnable() {
                                 @Override
                                 public void run() {
                                     SupvClockingFragment.this.snackbar.dismiss();
                                 }
                             }, 1500);
                         }
                     });
               }

           } else {
               showPermissionRationale(askAgainMessage, permissionGrantLabel,"askagain");
               // Location continues even when denied; the map then starts without the my-location
               // layer.
               if(currentPermission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) requestLocation() ;
           }
	    }
		else
		{
			Snackbar.make(rootView, permissionGrantedMsg, Snackbar.LENGTH_SHORT).show();				
		    if(currentPermission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) requestLocation() ;
		    else checkCameraPermission() ;
		}
    }


	/**
	 * Hides the spinner, shows the loading overlay, checks the stored server time, then goes to
	 * the clocking-type dialog when "clockingtype" is "true" or to proceedClocking otherwise. The
	 * stored value is cut by position: characters 0 to 9 for the date and 11 to 18 for the time,
	 * so it must be at least 19 characters long with numeric fields. Otherwise substring or
	 * parseInt throws before the flow continues.
	 */
	public void checkServerTime()
	{
		showProgress(false) ;
		setLoading(true);

		String serverTime = prefs.getString("currentserverdatetime","");
		String serverDate = serverTime.substring(0,10);
		String serverHour = serverTime.substring(11,19);
		
		String[] serverDateArray = serverDate.split("-");
		int serverYear = Integer.parseInt(serverDateArray[0].trim());
		int serverMonth = Integer.parseInt(serverDateArray[1].trim());
		int serverDay = Integer.parseInt(serverDateArray[2].trim());
		
		String[] serverHourArray = serverHour.split(":");
		int serverHours = Integer.parseInt(serverHourArray[0].trim());
		int serverMinutes = Integer.parseInt(serverHourArray[1].trim());
		int serverSeconds = Integer.parseInt(serverHourArray[2].trim());
		
		SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
    	SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy|MM|dd|kk|mm|ss");
        
        try {
			// The rebuilt string has no zero padding and the lenient parser accepts it; a
			// ParseException here stops the flow, so the clocking goes on only when the stored
			// time parses.
			Date date = dateFormat1.parse(serverYear + "-" + serverMonth + "-" + serverDay + " " + serverHours + ":" + serverMinutes + ":" + serverSeconds);
			serverTime = dateFormat2.format(date) ;
	             
			if (prefs.getString("clockingtype", "true").equalsIgnoreCase("true")) {
                checkLocation() ;
            } else {
                proceedClocking();
            }
		} catch (ParseException e) {
			e.getMessage();
		}
	}

	/**
	 * Handles a location fix. It records whether the fix is mocked, falls back to the last saved
	 * coordinates when the fix is 0,0, saves the coordinates, and stops the location service. It
	 * then keeps the fix only when GPS or network location is on and both coordinates are
	 * non-zero. An accepted fix unregisters the listener, becomes clockingHelper.currentLocation,
	 * and restarts the clocking when one is pending.
	 */
	@Override
	public void onMyLocationChange( Location location ) {
		// Detect whether provider is mock provider or not
		// latest API
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
		 	mockLocation = location.isFromMockProvider() ;
		}
		// low API
		else
		{
			// Below API 18 the device-wide allow-mock-location setting stands in for a per-fix
			// check: any value other than "0" counts as mocked.
			mockLocation = !Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0") ;
		}
		
		if (googleMap == null) {
			return ;
		}
		
		double latitude = location.getLatitude() ;
		double longitude = location.getLongitude() ;

		// Fall back to the last saved location when latitude & longitude = 0.0
		if ( latitude == 0.0 && longitude == 0.0 ) {
			// The saved values default to "0.0000", which parses to 0.0, so with no saved location
			// the fix is ignored.
			latitude = Double.parseDouble(prefs.getString("current_lat","0.0000")) ;
			longitude = Double.parseDouble(prefs.getString("current_lng","0.0000")) ;
			if ( latitude == 0.0 && longitude == 0.0 ) {
				return ;
			}
		}

        String debug = "lat - " + latitude + ", lng - " + longitude ;
        
        if(locationServiceIntent != null){
        	getActivity().stopService(locationServiceIntent);
        }
        
        // Remember last location
       	prefs.edit().putString("current_lat", String.valueOf(latitude)).apply();
        prefs.edit().putString("current_lng", String.valueOf(longitude)).apply();
        
        // Check for gps location provider whether enabled or not
    	LocationManager manager = (LocationManager) getActivity().getSystemService( Context.LOCATION_SERVICE );
        boolean isgpsEnabled = manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
        boolean isnetworkEnabled = manager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );

		// A fix with either coordinate exactly 0 is ignored as well, so a point with latitude 0 on
		// the equator is never accepted.
		if(!(isgpsEnabled || isnetworkEnabled) || latitude==0 || longitude==0) {
			return ;
		}

        // Only the first accepted fix is used; requestLocationUpdates must be called again to
        // receive another one.
        googleMap.setOnMyLocationChangeListener(null);
        clockingHelper.currentLocation = new LatLng(latitude,longitude);
        
        if(this.pendingClocking) 
        {
        	if (prefs.getString("clockingtype", "true").equalsIgnoreCase("true")) {
                checkLocation() ;
            } else {
                proceedClocking();
            }
        }
	} 
	
	/**
	 * Asks for a working location when the loader returned any and submits the clocking with the
	 * choice; with an empty map it submits at once with none. workingLocationMap must already be
	 * set by onLocationsLoaded. Cancelling lifts the overlay without submitting.
	 */
	public void showWorkingLocationDialog()
	{
		// Reset so a choice made for a previous clocking is not reused.
		selectedWorkingLocation = -1 ;

		if (workingLocationMap.size() > 0) {
			String title = langPrefs.getString("workinglocation", getResources().getString(R.string.workinglocation)) ;

			// Build the list of map keys for index-based selection
			final List<String> keyList = new ArrayList<>(workingLocationMap.keySet());

			dialogHelper.showListDialog(title, keyList, false,
					new ClockingRemarkDialog.ItemSelectCallback() {
						@Override
						public void onCancel5() {
							setLoading(false);
						}
						@Override
						public int onItemSelected(int position) {
							// Maps the picked name back to its id through the same position in the
							// key list.
							selectedWorkingLocation = workingLocationMap.get(keyList.get(position));
							submitClocking() ;
							return position ;
						}
					});
		}else{
			submitClocking() ;
		}
	}

	/**
	 * Downloads an image from a URL on a background thread and shows it in the active header image
	 * view. The progress bar is hidden in every case; when decoding yields null, the current
	 * picture stays.
	 */
	private class PhotoLoadTask extends AsyncTask<String, String, Bitmap> {

		 // Before the tasks execution
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}    
		
		// Background Processes
		@Override
		protected Bitmap doInBackground(String... args) {
			Bitmap bitmap = null;
			InputStream in = null;
			try {
		        in = (InputStream)new URL(args[0]).getContent();
		        bitmap = BitmapFactory.decodeStream(in);
		    } catch (Exception e) {
		        e.printStackTrace();
		    } finally {
		        // The stream is closed in finally so a failed decode does not leave the connection
		        // open.
		        if (in != null) {
		            try { in.close(); } catch (Exception e) { e.printStackTrace(); }
		        }
		    }
			
			return bitmap;
		}

		// After executing the code in the thread
		@Override
		protected void onPostExecute(Bitmap bitmap) {
		    if(isArabic) photoProgressAr.setVisibility(View.GONE);
		    else photoProgress.setVisibility(View.GONE);
		    
			if(bitmap!=null)
			{
				
				if(isArabic) photoViewAr.setImageBitmap(bitmap);
				else photoView.setImageBitmap(bitmap);
			}
		}
	}
}
