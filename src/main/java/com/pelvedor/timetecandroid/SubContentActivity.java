/*
 * Shows one of many sub pages, picked by the "parent" string extra of the starting intent, inside
 * the frame_subcontent container under a shared title bar with a back image and two action
 * buttons. onCreate loads preferences and translated strings, publishes the bar's views into
 * static fields, opens the app database and then dispatches on the extra; most branches commit a
 * fragment and wire the action buttons to that fragment's methods. Back navigation, from the back
 * image or the system back key, walks a fixed chain of static overlay flags from several
 * fragments, closing the top overlay first before falling back to the page's own back handling.
 * Pages and fragments share state through static fields here and in those fragments and through
 * the "MobileTimeTec" preferences, so the order in which pages publish and clear those fields
 * matters.
 */
package com.pelvedor.timetecandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvedor.timetecandroid.fragment.AttendanceFragment;
import com.pelvedor.timetecandroid.fragment.AttendanceUserFragment;
import com.pelvedor.timetecandroid.fragment.ClockHistoryFragment;
import com.pelvedor.timetecandroid.fragment.ClockingMonitorFragment;
import com.pelvedor.timetecandroid.fragment.ClockingMonitoringFragment;
import com.pelvedor.timetecandroid.fragment.ClockingRemarkUserListFragment;
import com.pelvedor.timetecandroid.fragment.ClockingRemarkUserListFragment2;
import com.pelvedor.timetecandroid.fragment.DashboardFragment;
import com.pelvedor.timetecandroid.fragment.EmployeeHandbookFragment;
import com.pelvedor.timetecandroid.fragment.GroupSupervisorFragment;
import com.pelvedor.timetecandroid.fragment.LocationFragment;
import com.pelvedor.timetecandroid.fragment.LocationFragment2;
import com.pelvedor.timetecandroid.fragment.MemoFragment;
import com.pelvedor.timetecandroid.fragment.MemoUserListFragment;
import com.pelvedor.timetecandroid.fragment.NotificationMonitoringFragment;
import com.pelvedor.timetecandroid.fragment.NotificationMonitoringFragment2;
import com.pelvedor.timetecandroid.fragment.ProfileEditFragment;
import com.pelvedor.timetecandroid.fragment.ProfileFragment;
import com.pelvedor.timetecandroid.fragment.ReportIssueFragment;
import com.pelvedor.timetecandroid.fragment.UserDashboardFragment;
import com.pelvedor.timetecandroid.fragment.UserPhotoFragment;
import com.pelvedor.timetecandroid.fragment.UserRequestFragment;
import com.pelvedor.timetecandroid.fragment.WorkLocationMapFragment;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.PermissionHelper;
import com.pelvedor.timetecandroid.object.AppDatabaseHelper;
import com.pelvedor.timetecandroid.object.StaffItem;
import com.google.android.gms.maps.model.LatLng;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the sub pages, choosing the fragment from the "parent" extra of the starting intent.
 */
public class SubContentActivity extends FragmentActivity {

    /**
     * Set to the activity itself in onCreate before initPreferences, which reads the language
     * store through it.
     */
    private Context context;
    /**
     * prefs is the shared "MobileTimeTec" store used for coordinates and page flags; lang_prefs
     * holds translated strings by key, each read with a bundled resource as fallback.
     */
    private SharedPreferences prefs, lang_prefs;
    /**
     * Created only for the userprofile, profileFragment and viewProfile pages; permission results
     * and matching activity results are forwarded to it, and are dropped while it is null.
     */
    private PermissionHelper ph;
    /**
     * The text passed with the photo in the "message" extra on the userphoto page.
     */
    private String message;
    /**
     * Set by showMapLocation; when the page is left while it is true, the "islocationdisplay"
     * preference is written as true and the flag cleared.
     */
    private boolean isLocPage = false;
    /**
     * Localized titles filled by loadStrings before any page is shown.
     */
    private String title, StrTardiness, StrHistory, StrEditProfile;
	private AppDatabaseHelper dbHelper;
	private SQLiteDatabase database;

    /**
     * These fragments are built with the activity. The back handlers and button listeners call
     * them through these fields, so a branch that builds a fresh instance, such as
     * multiselectuser, stores it back in the field first so those calls reach the fragment on
     * screen.
     */
    private MemoFragment memoFragment = new MemoFragment();
    private MemoUserListFragment multiSelectFragment = new MemoUserListFragment();
    private ClockHistoryFragment clockingHistoryFragment =new ClockHistoryFragment();
    /**
     * Holds a DashboardFragment, the page shown for piecharttardiness; both back handlers inspect
     * its listViewLayout, dashboardLayout and searchView.
     */
    private DashboardFragment attendanceFragment=new DashboardFragment();
    /**
     * Holds an AttendanceFragment, the page shown for dashboardattendance.
     */
    private AttendanceFragment dashboardFragment=new AttendanceFragment();
    private UserRequestFragment userRequestFragment=new UserRequestFragment();

    private ProfileFragment profileFragment = new ProfileFragment();
    private ClockingMonitorFragment addMonitoringFragment = new ClockingMonitorFragment();
    private ClockingMonitoringFragment editMonitoringFragment = new ClockingMonitoringFragment();
    private NotificationMonitoringFragment disabledMonitoringFragment = new NotificationMonitoringFragment();
    private NotificationMonitoringFragment2 viewMonitoringFragment = new NotificationMonitoringFragment2();
    private EmployeeHandbookFragment employeeHandbookFragment = new EmployeeHandbookFragment();
    private ReportIssueFragment reportIssueFragment = new ReportIssueFragment();
    /**
     * Kept as a field so showMapLocation can pass it the coordinates before the fragment is
     * committed.
     */
    private LocationFragment2 locationFragment2 = new LocationFragment2();

    /**
     * Fragment tag given to ProfileEditFragment on the viewProfile page, so it can be looked up by
     * tag in the fragment manager.
     */
    private String tag="EditProfile";

    /**
     * These are static, so they refer to the views of the page in front: publishViews points them
     * at a page's views when it is created and again when it comes back to the front.
     */
    public static TextView tv_title;
    /**
     * img_back, img_option and img_suboption are the back image and the two action buttons of the
     * bar; most branches of showFragmentFor change their icon, visibility and click listener.
     */
    public static ImageView img_back;
    public static ImageView img_option;
    public  static ImageView img_suboption;
    // The same views under the names the pages use
    public static TextView titleView, titleText;
    public static ImageView backButton, backButtonImage, backIcon;
    public static ImageView optionButton, sendButton, btnSave, confirmButton, rightActionView;
    public static ImageView menuButton, btnDelete, secondaryActionView, actionIcon;
    private String  StrConfirmLeavePage,StrLocation,StrNotification,StrAttendance,StrMemo,StrProfile,StrAlert,StrEmployeeHandbook,StrReportIssue;

    /**
     * parrentname keeps the "parent" extra so the back handlers can route a press to the shown
     * page's fragment; it is compared ignoring case, so "viewProfile" matches "viewprofile".
     */
    private String StrWorkingLocation,parrentname;
    /**
     * Decoded from the app file named by the "image" extra on the userphoto page; stays null if
     * reading or decoding fails.
     */
    private Bitmap bitmap;
    /**
     * Set true in onResume and false in onDestroy; being static, it is shared by every instance of
     * this activity.
     */
    public static boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, since the platform rejects
        // window features requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_subcontent);
		// The order below matters: context is needed by initPreferences, lang_prefs by
		// loadStrings, and tv_title must be published by initViews before showFragmentFor sets the
		// title.
		context = this;
		initPreferences();
        loadStrings();
        initViews();
        initDatabase();
        // Runs last, because every branch relies on the strings, views and preferences set up
        // above.
        showFragmentFor(getIntent());
    }


    //region initialization

    private void initPreferences() {
        // Both stores are opened with MODE_PRIVATE, so only this app reads and writes them.
        prefs = getSharedPreferences("MobileTimeTec", MODE_PRIVATE);
        lang_prefs = context.getSharedPreferences("MobileTimetec_Language", MODE_PRIVATE);
        // Keeps the soft keyboard hidden when the window takes focus, even if a page starts with a
        // focused text field.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Points every static alias at this activity's views in one chained assignment, so a fragment
     * using any of the names reaches the same view; called from initViews and again from onResume.
     */
    private void publishViews() {
        tv_title = titleView = titleText = (TextView) findViewById(R.id.tv_subcontent_title);
        img_back = backButton = backButtonImage = backIcon = (ImageView) findViewById(R.id.img_subcontent_back);
        img_option = optionButton = sendButton = btnSave = confirmButton = rightActionView =
                (ImageView) findViewById(R.id.img_subcontent_option);
        img_suboption = menuButton = btnDelete = secondaryActionView = actionIcon =
                (ImageView) findViewById(R.id.img_subcontent_suboption);
    }

    /**
     * Publishes the views, then wires the back image. Its listener runs a chain like onBackPressed
     * but closes with finish alone, without calling super.onBackPressed, and it is the one that
     * shows the leave dialog for the viewprofile page.
     */
    private void initViews() {
        publishViews();
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The org structure overlay of ClockingRemarkUserListFragment2 is checked first
                // and on its own; hiding it ends the press with the page still open.
                if(ClockingRemarkUserListFragment2.isOrgStructureShowing){
                    ClockingRemarkUserListFragment2.isOrgStructureShowing=false;
                    ClockingRemarkUserListFragment2.orgstruc_select.setVisibility(View.GONE);
                    return;
                }

                // Only one of the next overlays is closed per press; closing the group supervisor
                // overlay also restores the exit icon the groupsupervisor page uses for the back
                // image.
                if(ClockingRemarkUserListFragment.orgPageVisible){
                    ClockingRemarkUserListFragment.orgPageVisible=false;
                    ClockingRemarkUserListFragment.orgPage.setVisibility(View.GONE);
                    img_option.setVisibility(View.VISIBLE);
                }else if(GroupSupervisorFragment.orgStructureShown){
                    GroupSupervisorFragment.orgStructureShown=false;
                    GroupSupervisorFragment.orgStructurePage.setVisibility(View.GONE);
                    img_back.setImageResource(R.drawable.ic_exit);
                    img_option.setVisibility(View.VISIBLE);
                }
                else{
                    // The tardiness checks run only when the DashboardFragment field has a list
                    // layout; otherwise the press falls to the map list check further down.
                    if(attendanceFragment.listViewLayout!=null) {
                        // A visible list is swapped back for the dashboard, and the search view is
                        // reset to an empty query with its hint and no focus, with the tardiness
                        // title restored.
                        if (attendanceFragment.listViewLayout.getVisibility() == View.VISIBLE) {
                            attendanceFragment.listViewLayout.setVisibility(View.GONE);
                            attendanceFragment.dashboardLayout.setVisibility(View.VISIBLE);
                            attendanceFragment.searchView.setQueryHint(lang_prefs.getString("search", getResources().getString(R.string.search)));
                            attendanceFragment.searchView.setQuery("",false);
                            attendanceFragment.searchView.setIconified(false);
                            attendanceFragment.searchView.clearFocus();
                            attendanceFragment.searchView.setFocusable(false);
                            tv_title.setText(StrTardiness);

                        } else if (LocationFragment2.locationList != null) {
                            if (LocationFragment2.locationList.getVisibility() == View.VISIBLE) {
                                LocationFragment2.locationList.setVisibility(View.GONE);
                                img_option.setVisibility(View.VISIBLE);
                                tv_title.setText(StrLocation);
                            } else {
                                // attendanceOpened is cleared on leaving unless a request page is
                                // also open, and requestOpened is cleared after it. The order
                                // matters: with both true, this order keeps attendanceOpened set;
                                // swapped, requestOpened would be cleared first and
                                // attendanceOpened would be cleared too.
                                if (UserDashboardFragment.attendanceOpened == true && UserRequestFragment.requestOpened == false) {
                                    UserDashboardFragment.attendanceOpened = false;
                                }
                                if (UserRequestFragment.requestOpened == true) {
                                    UserRequestFragment.requestOpened = false;
                                }
                                // Leaving the map page records "islocationdisplay" as true in
                                // prefs.
                                if (isLocPage) {
                                    isLocPage = false;
                                    prefs.edit().putBoolean("islocationdisplay", true).apply();
                                }
                                // The keyboard is hidden through the back view's window token
                                // before finish.
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                                finish();
                            }

                        } else {

                            // getStringExtra("parent") is non-null here, since showFragmentFor
                            // already called equalsIgnoreCase on it; the comparison uses equals,
                            // so only the exact string "attendanceclockinghistory" keeps
                            // attendanceOpened set.
                            if (UserDashboardFragment.attendanceOpened == true && UserRequestFragment.requestOpened == false&&(!getIntent().getStringExtra("parent").equals("attendanceclockinghistory"))) {
                                UserDashboardFragment.attendanceOpened = false;
                            }
                            if (UserRequestFragment.requestOpened == true) {
                                UserRequestFragment.requestOpened = false;
                            }

                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                            finish();
                        }
                    }else if (LocationFragment2.locationList != null) {
                            if (LocationFragment2.locationList.getVisibility() == View.VISIBLE) {
                                LocationFragment2.locationList.setVisibility(View.GONE);
                                img_option.setVisibility(View.VISIBLE);
                                tv_title.setText(StrLocation);
                            } else {
                                if (UserDashboardFragment.attendanceOpened == true && UserRequestFragment.requestOpened == false&&(!getIntent().getStringExtra("parent").equals("attendanceclockinghistory"))) {
                                    UserDashboardFragment.attendanceOpened = false;
                                }
                                if (UserRequestFragment.requestOpened == true) {
                                    UserRequestFragment.requestOpened = false;
                                }
                                if (isLocPage) {
                                    isLocPage = false;
                                    prefs.edit().putBoolean("islocationdisplay", true).apply();
                                }
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                                finish();
                            }

                        } else {
                            // Pages with their own back logic get the press: the two monitoring
                            // pages, the multi-select list and the monitoring notification view
                            // decide for themselves whether to close, and the activity does not
                            // finish here.
                            if (parrentname.equalsIgnoreCase("addmonitoring")) {
                                addMonitoringFragment.handleBackPressed();
                            } else if (parrentname.equalsIgnoreCase("editmonitoring")) {
                                editMonitoringFragment.handleBackPressed();
                            } else if(parrentname.equalsIgnoreCase("multiselectuser")){
                                multiSelectFragment.onBackPressed();
                            }else if(parrentname.equalsIgnoreCase("viewmonitoringnotification")){
                                viewMonitoringFragment.handleBack();
                            } else if (parrentname.equalsIgnoreCase("viewprofile")) {
                                // Leaving the edit profile page asks for confirmation first. The
                                // onCancel2 path clears the three "isclicked" flags, marks
                                // ProfileFragment for refresh and closes the page; the onPositive
                                // path clicks the save button, whose listener calls
                                // profileEditFragment.saveProfile, and keeps the page open.
                                final ClockingRemarkDialog dialog = new ClockingRemarkDialog(context);
                                dialog.showLeavePageDialog(StrAlert, StrConfirmLeavePage, ClockingRemarkDialog.DEFAULT_ICON, new ClockingRemarkDialog.ChoiceListener() {
                                    @Override
                                    public void onCancel2() {
                                        prefs.edit().putBoolean("isclickedgroupsupv",false).apply();
                                        prefs.edit().putBoolean("isclickedmemo",false).apply();
                                        prefs.edit().putBoolean("isclickedselectuser",false).apply();
                                        ProfileFragment.needsRefresh=true;
                                        if (UserDashboardFragment.attendanceOpened == true && UserRequestFragment.requestOpened == false) {
                                            UserDashboardFragment.attendanceOpened = false;
                                        }
                                        if (UserRequestFragment.requestOpened == true) {
                                            UserRequestFragment.requestOpened = false;
                                        }
                                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                        dialog.dismiss();
                                        finish();
                                    }

                                    @Override
                                    public void onPositive() {
                                        img_option.performClick();
                                        dialog.dismiss();
                                    }
                                });

                            }else {
                                // The three "isclicked" preference flags are reset and
                                // ProfileFragment.needsRefresh set before closing, so this shared
                                // state is cleared even when no fragment handled the press.
                                prefs.edit().putBoolean("isclickedgroupsupv",false).apply();
                                prefs.edit().putBoolean("isclickedmemo",false).apply();
                                prefs.edit().putBoolean("isclickedselectuser",false).apply();
                                ProfileFragment.needsRefresh=true;
                                if (UserDashboardFragment.attendanceOpened == true && UserRequestFragment.requestOpened == false&&(!getIntent().getStringExtra("parent").equals("attendanceclockinghistory"))) {
                                    UserDashboardFragment.attendanceOpened = false;
                                }
                                if (UserRequestFragment.requestOpened == true) {
                                    UserRequestFragment.requestOpened = false;
                                }
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                                finish();
                            }
                        }
                }


            }
        });
        // Both action buttons start INVISIBLE, keeping their space in the bar; branches that use
        // them make them visible and set their icon and listener.
        img_option.setVisibility(View.INVISIBLE);
        img_suboption.setVisibility(View.INVISIBLE);
    }

    /**
     * Static so fragments can toggle the save button without a reference to the activity; it reads
     * img_option directly, so publishViews must have run. Disabled means not clickable and drawn
     * at half opacity, the state the groupsupervisor and helpcentre pages start from.
     */
    public static void setOptionEnabled(boolean needEnable){
        if(needEnable){
            img_option.setEnabled(true);
            img_option.setAlpha(1.0f);
        }else {
            img_option.setEnabled(false);
            img_option.setAlpha(0.5f);
        }
    }

    /**
     * Each string is the language store's value for its key, or the bundled resource when the key
     * is absent, so a translation saved in lang_prefs overrides the packaged text. They are read
     * once in onCreate, so a language change shows only in pages opened afterwards.
     */
    private void loadStrings() {
        title = lang_prefs.getString("home", getResources().getString(R.string.home));
        StrWorkingLocation=lang_prefs.getString("workinglocation", getResources().getString(R.string.workinglocation));
        StrTardiness = lang_prefs.getString("tardiness", getResources().getString(R.string.tardiness));
        StrLocation = lang_prefs.getString("location", getResources().getString(R.string.btn_location));
        StrHistory = lang_prefs.getString("history", getResources().getString(R.string.btn_history));
        StrEditProfile = lang_prefs.getString("edit_user_profile", getResources().getString(R.string.editprofile));
        StrEmployeeHandbook=lang_prefs.getString("employeeHandbook",getResources().getString(R.string.employeehandbook));
        StrReportIssue=lang_prefs.getString("reportissue", getResources().getString(R.string.reportissue));
        StrLocation = lang_prefs.getString("location", getResources().getString(R.string.btn_location));
        lang_prefs.getString("location", getResources().getString(R.string.title_activity_staff));
        lang_prefs.getString("ok", getResources().getString(R.string.btn_ok));
        lang_prefs.getString("yes", getResources().getString(R.string.btn_yes));
        lang_prefs.getString("no", getResources().getString(R.string.btn_no));
        lang_prefs.getString("success", getResources().getString(R.string.success));
        StrNotification=lang_prefs.getString("notification", getResources().getString(R.string.notification));
        lang_prefs.getString("orgstructure", getResources().getString(R.string.orgstructure));
        StrAttendance=lang_prefs.getString("attendance", getResources().getString(R.string.attendance));
        StrMemo=lang_prefs.getString("memo", getResources().getString(R.string.memo));
        StrProfile=lang_prefs.getString("profile", getResources().getString(R.string.profile));
        lang_prefs.getString("geofencelocation", getResources().getString(R.string.geofencelocation));
        StrConfirmLeavePage=lang_prefs.getString("msg_confirmleavepage", getResources().getString(R.string.msg_confirmleavepage));
        StrAlert=lang_prefs.getString("alert", getResources().getString(R.string.alert));
        lang_prefs.getString("save", getResources().getString(R.string.btn_save));
        lang_prefs.getString("leavethispage", getResources().getString(R.string.leavethispage));



    }

    /**
     * Looks the address up with Geocoder and, on success, both returns the first match as a LatLng
     * and writes its latitude and longitude into prefs as "current_lat" and "current_lng". A
     * failed lookup or an empty result list throws inside the try; the catch prints it and null is
     * returned with no coordinates written.
     */
    public LatLng geocodeAddress(Context context, String addressString)
    {
        Geocoder geocoder = new Geocoder(context);
        LatLng latLng = null;

        try
        {
            // Get up to five results (for ambiguities)
            List<Address> addresses = geocoder.getFromLocationName(addressString, 5);

            // A null list ends early with null and nothing stored.
            if (addresses == null)
                return null;

            // Pick the first location for simplicity
            Address address = addresses.get(0);
            address.getLatitude();
            address.getLongitude();
            latLng = new LatLng(address.getLatitude(), address.getLongitude());
            // Stored through String.valueOf, so a latitude of 3.15 becomes "3.15", which
            // showAddressLocation and showMapLocation parse back with Double.parseDouble.
            prefs.edit().putString("current_lat", String.valueOf(address.getLatitude())).apply();
            prefs.edit().putString("current_lng", String.valueOf(address.getLongitude())).apply();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return latLng;
    }

    /**
     * Maps the "parent" extra, compared ignoring case, to one page; the extra must be present,
     * because equalsIgnoreCase is called on it directly. Each branch replaces whatever is in
     * frame_subcontent, sets the title and wires the buttons it needs; a value that matches no
     * branch leaves the container empty and the title as the layout has it.
     */
    private void showFragmentFor(Intent intent)
    {
        String parent=intent.getStringExtra("parent");
        ArrayList profiles=(ArrayList)intent.getSerializableExtra("listprofile");
        // Saved for the back handlers, which route by this name long after onCreate has returned.
        parrentname=parent;
        String.valueOf(parent);
        if (parent.equalsIgnoreCase("mobileclockin"))
        {
            // selection defaults to 1, the map page; 0 shows the clocking history with the option
            // button gone, and any other value shows nothing.
            int iSelectedOp=intent.getIntExtra("selection",1);
            FragmentManager fm2=getSupportFragmentManager();
            fm2.beginTransaction();
            switch (iSelectedOp) {
                case 0:
                    ClockHistoryFragment mf2 = new ClockHistoryFragment();
                    FragmentTransaction ft2 = fm2.beginTransaction();
                    ft2.replace(R.id.frame_subcontent, mf2);
                    ft2.commit();
                    tv_title.setText(StrHistory);
                    img_option.setVisibility(View.GONE);
                    // An empty listener replaces any earlier one on the shared option view.
                    img_option.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    break;
                case 1:


                    // The map page's option button forwards the tap to LocationFragment2's static
                    // list button; the back handlers later hide LocationFragment2.locationList
                    // while it is showing.
                    showMapLocation();
                    img_option.setImageResource(R.drawable.icn_location);
                    img_option.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LocationFragment2.locationListButton.performClick();
                        }
                    });
                    break;
            }
        } else if (parent.equalsIgnoreCase("workLocation")){
            tv_title.setText(StrWorkingLocation);

            // The work location parameter is passed through newInstance; the option button here
            // just closes the page.
            String workLocationParam=     getIntent().getExtras().getString("workLocationParam");
            Fragment mf2 =  WorkLocationMapFragment.newInstance(workLocationParam);
            FragmentTransaction ft2=getSupportFragmentManager().beginTransaction();
            ft2.replace(R.id.frame_subcontent, mf2);
            ft2.commit();
            img_option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else if(parent.equalsIgnoreCase("notification"))   {
            // Only the title is set; no fragment is placed for this parent.
            tv_title.setText(StrNotification);

        } else if(parent.equalsIgnoreCase("notificationdetail"))   {
            // No fragment is placed: the staff object is forwarded to StaffDetailActivity with
            // CLEAR_TOP and no transition animation, and this page is not finished.
            tv_title.setText(StrNotification);
            StaffItem sl=(StaffItem) intent.getSerializableExtra("staffobj");
            Intent sub=new Intent(context, StaffDetailActivity.class);
            sub.putExtra("staffobj", sl);
            sub.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(sub);
            overridePendingTransition(0, 0);
        }
        else if(parent.equalsIgnoreCase("staffcontact"))
        {
            getIntent();
            // Turned into a map position by showAddressLocation.
            String address=intent.getStringExtra("staffaddress");
            showAddressLocation(address);



        } else if(parent.equalsIgnoreCase("userrequest")) {
            FragmentManager fm2=getSupportFragmentManager();
            FragmentTransaction ft=fm2.beginTransaction();
            // The field instance is shown; the option button asks it to refresh.
            ft.replace(R.id.frame_subcontent, userRequestFragment);
            ft.commit();
            img_option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userRequestFragment.refresh();

                }
            });
        }
        else if(parent.equalsIgnoreCase("dashboardattendance"))
        {
            FragmentManager fm2 = getSupportFragmentManager();
            FragmentTransaction ft = fm2.beginTransaction();
            ft.replace(R.id.frame_subcontent, dashboardFragment);
            ft.commit();
            tv_title.setText(StrAttendance);
        }else if(parent.equalsIgnoreCase("userphoto"))
        {
            FragmentManager fm2=getSupportFragmentManager();
            UserPhotoFragment mf2=new UserPhotoFragment();
            FragmentTransaction ft=fm2.beginTransaction();
            ft.replace(R.id.frame_subcontent, mf2);
            ft.commit();
            tv_title.setText(title);
            // The photo is read from the app's private files under the name in the "image" extra;
            // if the name is missing or the file can't be opened or decoded, the exception is
            // swallowed and bitmap stays null.
            message= intent.getStringExtra("message");
            bitmap = null;
            String filename = getIntent().getStringExtra("image");
            try {
                FileInputStream is = SubContentActivity.this.openFileInput(filename);
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (Exception e) {
                e.getLocalizedMessage();
            }

            // commit only schedules the transaction, so setPhoto hands the message and bitmap to
            // the instance before its view has been created.
            mf2.setPhoto(message, bitmap);
        }else if(parent.equalsIgnoreCase("userprofile"))
        {
            FragmentManager fm2=getSupportFragmentManager();
            final ProfileFragment mf2=new ProfileFragment();
            // The helper is bound to this new ProfileFragment and also kept in ph, so permission
            // results delivered to the activity reach it. The option button asks the fragment to
            // verify the password and reload.
            ph = new PermissionHelper(this, mf2);
            mf2.setPermissionRequester(ph);
            FragmentTransaction ft=fm2.beginTransaction();
            ft.replace(R.id.frame_subcontent, mf2);
            ft.commit();
            tv_title.setText(StrProfile);
            img_option.setVisibility(View.VISIBLE);
            img_option.setImageResource(R.drawable.icn_fullprofile);
            img_option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mf2.verifyPasswordAndReload();
                }
            });
        }else if(parent.equalsIgnoreCase("piecharttardiness"))
        {
            FragmentManager fm2=getSupportFragmentManager();
            // The tardiness page gets mode 1 plus the attendance overview, the late-in, early-out
            // and extended-break lists, access control, action, user id and date range copied from
            // the intent; isfulldivisionright defaults to true when the extra is absent.
            Bundle bundle=new Bundle();
            bundle.putInt("mode",1);
            bundle.putParcelable("attnoverview",intent.getParcelableExtra("attnoverview"));
            bundle.putParcelableArrayList("listlatein", intent.getParcelableArrayListExtra("listlatein"));
            bundle.putParcelableArrayList("listearlyout", intent.getParcelableArrayListExtra("listearlyout"));
            bundle.putParcelableArrayList("listextendedbreak", intent.getParcelableArrayListExtra("listextendedbreak"));
            bundle.putString("accesscontrol",intent.getStringExtra("accesscontrol"));
            bundle.putBoolean("isfulldivisionright", intent.getBooleanExtra("isfulldivisionright", true));
            bundle.putString("action", intent.getStringExtra("action"));
            bundle.putString("userid", intent.getStringExtra("userid"));
            bundle.putString("startdate",intent.getStringExtra("startdate"));
            bundle.putString("enddate",intent.getStringExtra("enddate"));
            // Arguments go on the field instance before it is committed, since the back handlers
            // work on this same instance.
            attendanceFragment.setArguments(bundle);

            FragmentTransaction ft=fm2.beginTransaction();
            ft.replace(R.id.frame_subcontent, attendanceFragment);
            ft.commit();
            tv_title.setText(StrTardiness);
        }else if(parent.equalsIgnoreCase("memo"))
        {
            FragmentManager fm = getSupportFragmentManager();
            // A fresh MemoFragment is stored in the field so both buttons act on the one shown:
            // the option button submits the memo and the sub option picks an attachment.
            memoFragment = new MemoFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.frame_subcontent, memoFragment);
            ft.commit();
            tv_title.setText(StrMemo);
            img_option.setVisibility(View.VISIBLE);
            img_option.setImageResource(R.drawable.icn_submit);
            img_suboption.setVisibility(View.VISIBLE);
            img_suboption.setImageResource(R.drawable.icn_attachment);
            img_option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    memoFragment.submit();
                }
            });

            img_suboption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    memoFragment.pickAttachment();
                }
            });
        }
        else if (parent.equalsIgnoreCase("attendanceclockinghistory")) {

            FragmentManager fm = getSupportFragmentManager();
            clockingHistoryFragment=new ClockHistoryFragment();
            Bundle b=new Bundle();
            // The history page gets isFromAttendance and the id from "selectedUserId"; the back
            // handlers leave UserDashboardFragment.attendanceOpened set when this exact parent was
            // used.
            b.putBoolean("isFromAttendance",true);
            b.putString("selectedUserId",getIntent().getExtras().getString("selectedUserId"));
            clockingHistoryFragment.setArguments(b);
            FragmentTransaction ft2= fm.beginTransaction();
            ft2.replace(R.id.frame_subcontent, clockingHistoryFragment);
            ft2.commit();
            tv_title.setText(StrHistory);
            img_option.setVisibility(View.GONE);

        }
        else if(parent.equalsIgnoreCase("multiselectuser"))
        {
            FragmentManager fm = getSupportFragmentManager();
            // Stored in the field before commit, so the back handlers'
            // multiSelectFragment.onBackPressed reaches the list on screen; the option button
            // confirms the selection.
            multiSelectFragment=new MemoUserListFragment();
            FragmentTransaction ft2= fm.beginTransaction();
            ft2.replace(R.id.frame_subcontent, multiSelectFragment);
            ft2.commit();
            tv_title.setText(StrMemo);
            img_option.setVisibility(View.VISIBLE);
            img_option.setImageResource(R.drawable.icn_save);
            img_option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    multiSelectFragment.confirmSelection();

                }
            });


        }else if (intent.getStringExtra("parent").equalsIgnoreCase("clockingremark")) {
            FragmentManager fm = getSupportFragmentManager();
            // The two static mode flags are set before the fragment is created and shown;
            // reportuser sets the opposite pair, so whichever of these pages ran last decides the
            // mode. The list receives the "lstToBeRemoved" extra.
            ClockingRemarkUserListFragment2.isClockingRemarkMode = true;
            ClockingRemarkUserListFragment2.isAccessControlMode = false;
            new ClockingRemarkUserListFragment2();
            ClockingRemarkUserListFragment2 clockingRemarkUserListFragment = ClockingRemarkUserListFragment2.newInstance(intent.getSerializableExtra("lstToBeRemoved"));
            FragmentTransaction ft= fm.beginTransaction();
            ft.replace(R.id.frame_subcontent, clockingRemarkUserListFragment);
            ft.commit();
            tv_title.setText(lang_prefs.getString("clockingremark", getResources().getString(R.string.clockingremark)));
        } else if (parent.equalsIgnoreCase("clockingremarkcc")) {
            FragmentManager fm = getSupportFragmentManager();
            new ClockingRemarkUserListFragment();
            // The list gets both the selected users and the users to remove. The option starts at
            // half opacity but stays enabled. On tap the recipients are saved first, then the
            // shared ClockingRemarkDialog instance reloads them, then the page closes.
            final ClockingRemarkUserListFragment clockingRemarkUserListFragment = ClockingRemarkUserListFragment.newInstance(intent.getSerializableExtra("lstSelectedUserList"), intent.getSerializableExtra("lstToBeRemoved"));
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.frame_subcontent, clockingRemarkUserListFragment);
            ft.commit();
            tv_title.setText(lang_prefs.getString("clockingremark", getResources().getString(R.string.clockingremark)));
            img_option.setVisibility(View.VISIBLE);
            img_option.setImageResource(R.drawable.icn_save);
            img_option.setAlpha(0.5f);
            img_option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clockingRemarkUserListFragment.saveCcRecipients();
                    ClockingRemarkDialog.getInstance().loadCcRecipients();
                    finish();
                }
            });
        } else if (parent.equalsIgnoreCase("workrate")) {
            FragmentManager fm = getSupportFragmentManager();
            new AttendanceUserFragment();
            AttendanceUserFragment attendanceUserFragment = AttendanceUserFragment.newInstance(intent.getSerializableExtra("attendanceData"));
            FragmentTransaction ft= fm.beginTransaction();
            ft.replace(R.id.frame_subcontent, attendanceUserFragment);
            ft.commit();
            tv_title.setText(lang_prefs.getString("workrate", getResources().getString(R.string.workrate)));
        } else if (parent.equalsIgnoreCase("reportuser")) {
            FragmentManager fm = getSupportFragmentManager();
            // The opposite pair to clockingremark: access control mode on, clocking remark mode
            // off.
            ClockingRemarkUserListFragment2.isClockingRemarkMode = false;
            ClockingRemarkUserListFragment2.isAccessControlMode = true;
            ClockingRemarkUserListFragment2 clockingRemarkUserListFragment = new ClockingRemarkUserListFragment2();
            FragmentTransaction ft= fm.beginTransaction();
            ft.replace(R.id.frame_subcontent, clockingRemarkUserListFragment);
            ft.commit();
            tv_title.setText(lang_prefs.getString("report", getResources().getString(R.string.report)));
        } else if (parent.equalsIgnoreCase("groupsupervisor")) {
            FragmentManager fm = getSupportFragmentManager();
            final GroupSupervisorFragment groupSupervisorFragment = new GroupSupervisorFragment();
            FragmentTransaction ft= fm.beginTransaction();
            ft.replace(R.id.frame_subcontent, groupSupervisorFragment);
            ft.commit();
            tv_title.setText(lang_prefs.getString("supvclocking", getResources().getString(R.string.supvclocking)));
            // Back shows the exit icon, and the save button starts disabled at half opacity until
            // setOptionEnabled(true) is called; tapping it calls onClockingClicked. The back
            // handlers close this fragment's org structure overlay first and restore the same
            // icon.
            img_back.setImageResource(R.drawable.ic_exit);
            img_option.setVisibility(View.VISIBLE);
            img_option.setImageResource(R.drawable.icn_save);
            img_option.setAlpha(0.5f);
            img_option.setEnabled(false);
            img_option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    groupSupervisorFragment.onClockingClicked();
                }
            });
        }
        else if (parent.equalsIgnoreCase("addmonitoring"))
        {
            FragmentTransaction ft= getSupportFragmentManager().beginTransaction();

            // The field instance is shown, so back presses routed by parrentname reach this
            // fragment's handleBackPressed.
            ft.replace(R.id.frame_subcontent, addMonitoringFragment);
            ft.commit();
            tv_title.setText(lang_prefs.getString("addnewmonitoring", getResources().getString(R.string.addnewmonitoring)));
        }
        else if (parent.equalsIgnoreCase("editmonitoring"))
        {
            FragmentManager fm = getSupportFragmentManager();
            Bundle b=new Bundle();
            b.putSerializable("monitoringinfo", intent.getSerializableExtra("monitoringinfo"));
            // mode defaults to 0 when the extra is absent. The option button saves and the sub
            // option opens the view monitoring page.
            int mode=intent.getIntExtra("mode", 0);
            b.putInt("mode", mode);
            editMonitoringFragment.setArguments(b);
            FragmentTransaction ft= fm.beginTransaction();
            ft.replace(R.id.frame_subcontent, editMonitoringFragment);
            ft.commit();
            tv_title.setText(lang_prefs.getString("editmonitoring", getResources().getString(R.string.editmonitoring)));
            img_option.setImageResource(R.drawable.icn_save);
            img_option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editMonitoringFragment.onSaveClick();
                }
            });
            img_suboption.setImageResource(R.drawable.icn_notification_monitoring);
            img_suboption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editMonitoringFragment.openViewMonitoring();
                }
            });

        }
        else if (parent.equalsIgnoreCase("disabledmonitoringlist"))
        {
            FragmentTransaction ft= getSupportFragmentManager().beginTransaction();

            ft.replace(R.id.frame_subcontent, disabledMonitoringFragment);
            ft.commit();
            tv_title.setText(lang_prefs.getString("monitoring_disabled", getResources().getString(R.string.monitoring_disabled)));
            // GONE removes the option button from the bar's layout, unlike the INVISIBLE start
            // state.
            img_option.setVisibility(View.GONE);
        }
        else if(parent.equalsIgnoreCase("viewmonitoringnotification"))
        {
            FragmentManager fm = getSupportFragmentManager();
            Bundle b=new Bundle();
            // The three auto numbers are copied as strings; a missing extra becomes a null value
            // in the bundle.
            b.putString("LateInAutoNo",intent.getStringExtra("LateInAutoNo"));
            b.putString("TardinessAutoNo",intent.getStringExtra("TardinessAutoNo"));
            b.putString("AuditDataNotAutoNo", intent.getStringExtra("AuditDataNotAutoNo"));
            viewMonitoringFragment.setArguments(b);
            FragmentTransaction ft= fm.beginTransaction();
            ft.replace(R.id.frame_subcontent, viewMonitoringFragment);
            ft.commit();
            tv_title.setText(lang_prefs.getString("attendance", getResources().getString(R.string.attendance)));
        }else if (parent.equalsIgnoreCase("profileFragment")) {
            // This parent shows the employee handbook, with a permission helper bound to it and
            // the exit icon on back.
            ph =  new PermissionHelper(this, employeeHandbookFragment);
            employeeHandbookFragment.setPermissionRequester(ph);
            img_back.setImageResource(R.drawable.ic_exit);
            FragmentTransaction ft= getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.frame_subcontent, employeeHandbookFragment);
            ft.commit();
            tv_title.setText(StrEmployeeHandbook);
        }else if (intent.getStringExtra("parent").equalsIgnoreCase("viewProfile")) {
            // The profile arrives as a Bundle extra "profileObject" and becomes the fragment's
            // arguments; the fragment is added under the "EditProfile" tag. Back presses on this
            // page go through the leave dialog in the back image listener.
            Bundle bundle = (Bundle) getIntent().getExtras().get("profileObject");
            final ProfileEditFragment profileEditFragment = new ProfileEditFragment();
            ph =  new PermissionHelper(this, profileEditFragment);
            profileEditFragment.setPermissionRequester(ph);

            profileEditFragment.setArguments(bundle);
            FragmentTransaction ft= getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.frame_subcontent, profileEditFragment,tag);
            ft.commit();
            img_back.setImageResource(R.drawable.ic_exit);
            tv_title.setText(StrEditProfile);
            img_option.setVisibility(View.VISIBLE);
            img_option.setImageResource(R.drawable.icn_save);
            img_option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    profileEditFragment.saveProfile();
                }
            });
        }
        else if (parent.equalsIgnoreCase("helpcentre")) {
            // The save button starts disabled at half opacity; setOptionEnabled(true) is the
            // static switch that turns it on.
            img_back.setImageResource(R.drawable.ic_exit);
            img_option.setImageResource(R.drawable.icn_save);
            img_option.setVisibility(View.VISIBLE);
            tv_title.setText(StrReportIssue);
            img_option.setEnabled(false);
            img_option.setAlpha(0.5f);
            FragmentTransaction ft= getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.frame_subcontent,reportIssueFragment);
            ft.commit();

        }
    }

    /**
     * Geocoding must run before prefs are read: the position comes from current_lat / current_lng,
     * not from the return value, which only tells whether the address was found. If it was not,
     * the page gets 0,0 and shows the map without a marker.
     */
    private void showAddressLocation(String address){
        // Geocoding stores the address position as current_lat / current_lng
        LatLng found = geocodeAddress(context, address);

        // Instance of FragmentManager
        FragmentManager fm = getSupportFragmentManager();

        // The latlng stored in the preferences
        LatLng location = new LatLng(Double.parseDouble(prefs.getString("current_lat", "0.00")), Double.parseDouble(prefs.getString("current_lng", "0.00")));

        LocationFragment locationFragment = new LocationFragment();
        // Set the location; an address that was not found gets 0,0, which LocationFragment leaves unmarked
        locationFragment.setPosition(found != null ? location : new LatLng(0, 0));

        // Start FragmentTransaction
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.frame_subcontent, locationFragment);
        ft.commit();

        // Change title
        tv_title.setText(StrLocation);
    }

    /**
     * Marks the page as the map page for the back handlers, then gives LocationFragment2 the
     * coordinates last saved under current_lat and current_lng, or 0,0 when neither key has been
     * written, since the default "0.00" parses to 0.0.
     */
    private void showMapLocation(){
        isLocPage = true;
        // Instance of FragmentManager
        FragmentManager fm = getSupportFragmentManager();

        // The latlng from current location
        LatLng location = new LatLng(Double.parseDouble(prefs.getString("current_lat", "0.00")), Double.parseDouble(prefs.getString("current_lng", "0.00")));

        // Set before commit, on the same field instance the mobileclockin option button relies on.
        locationFragment2.setCurrentLatLng(location);

        // Start FragmentTransaction
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.frame_subcontent, locationFragment2);
        ft.commit();

        // Change title
        tv_title.setText(StrLocation);
    }

    /**
     * Clicks AttendanceFragment's static refresh button, so that fragment must already have set
     * refreshButton.
     */
    public void triggerDashboardClick(){
        AttendanceFragment.refreshButton.performClick();
    }

    /**
     * Opens a writable database kept for the activity's lifetime; dbHelper is closed in onDestroy.
     */
    private void initDatabase(){
        dbHelper = new AppDatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        prefs.getString("userid", "");
    }

    /**
     * Lets code holding this activity close it.
     */
    public void closeActivity() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes with more digits than 328 are cut to their first three digits, and a
        // result is handled only when those digits are 328. For example 32805 has five digits, its
        // prefix "328" parses to 328 and triggers the recheck; 328 itself has only three digits,
        // so permissionrequest stays 0 and nothing happens; 41201 gives 412 and is ignored.
        int number = 328;
        int numberlength = String.valueOf(requestCode).length();
        int compareLength = String.valueOf(number).length();
        int permissionrequest = 0;
        if (numberlength > compareLength) {
            String compare = String.valueOf(requestCode).substring(0, String.valueOf(number).length());
            permissionrequest = Integer.parseInt(compare);
        }
        String test = "MA permisionrequest = " + permissionrequest;
        switch (permissionrequest) {
            case 328:
                // The recheck needs a permission helper, created only by the profile, handbook and
                // edit profile pages, and API 23 or higher, where runtime permissions exist.
                if (ph != null)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // re-check the permission for each request
                        ph.recheckPermissions();
                    }
                break;

        }
    }

    /**
     * Follows the back image's chain with a few differences: leaving calls super.onBackPressed
     * before finish, the tardiness and map list branches clear attendanceOpened without checking
     * requestOpened, and the viewprofile page delegates to a click on the back image so the same
     * leave dialog appears.
     */
    @Override
    public void onBackPressed() {

        // This check is not part of the else-if chain below. A press that hides this overlay
        // returns at once, so the page stays open.
        if(ClockingRemarkUserListFragment2.isOrgStructureShowing){
            ClockingRemarkUserListFragment2.isOrgStructureShowing=false;
            ClockingRemarkUserListFragment2.orgstruc_select.setVisibility(View.GONE);
            return;
        }

        // Only one overlay closes per press, and the page stays open.
        if(ClockingRemarkUserListFragment.orgPageVisible){
            ClockingRemarkUserListFragment.orgPageVisible=false;
            ClockingRemarkUserListFragment.orgPage.setVisibility(View.GONE);
            img_option.setVisibility(View.VISIBLE);
        }else if(GroupSupervisorFragment.orgStructureShown){
            GroupSupervisorFragment.orgStructureShown=false;
            GroupSupervisorFragment.orgStructurePage.setVisibility(View.GONE);
            img_back.setImageResource(R.drawable.ic_exit);
            img_option.setVisibility(View.VISIBLE);
        }
        else if(attendanceFragment.listViewLayout != null) {
            if (attendanceFragment.listViewLayout.getVisibility() == View.VISIBLE) {
                attendanceFragment.listViewLayout.setVisibility(View.GONE);
                attendanceFragment.dashboardLayout.setVisibility(View.VISIBLE);
                attendanceFragment.searchView.setQueryHint(lang_prefs.getString("search", getResources().getString(R.string.search)));
                attendanceFragment.searchView.setQuery("", false);
                attendanceFragment.searchView.setIconified(false);
                attendanceFragment.searchView.clearFocus();
                attendanceFragment.searchView.setFocusable(false);
                tv_title.setText(StrTardiness);

            } else if(LocationFragment2.locationList != null) {
                if (LocationFragment2.locationList.getVisibility() == View.VISIBLE) {
                    LocationFragment2.locationList.setVisibility(View.GONE);
                    img_option.setVisibility(View.VISIBLE);
                    tv_title.setText(StrLocation);
                } else {
                    // super.onBackPressed runs before the flag updates; finish follows so the page
                    // closes even when the default handling only popped a back stack entry.
                    super.onBackPressed();
                    if (UserDashboardFragment.attendanceOpened) {
                        UserDashboardFragment.attendanceOpened = false;
                    }
                    if (isLocPage) {
                        isLocPage = false;
                        prefs.edit().putBoolean("islocationdisplay", true).apply();
                    }
                    finish();
                }
            }else {
                super.onBackPressed();
                if (UserDashboardFragment.attendanceOpened) {
                    UserDashboardFragment.attendanceOpened = false;
                }
                if (isLocPage) {
                    isLocPage = false;
                    prefs.edit().putBoolean("islocationdisplay", true).apply();
                }
                finish();
            }

        }else if(LocationFragment2.locationList != null) {
            if (LocationFragment2.locationList.getVisibility() == View.VISIBLE) {
                LocationFragment2.locationList.setVisibility(View.GONE);
                img_option.setVisibility(View.VISIBLE);
                tv_title.setText(StrLocation);
            } else {
                super.onBackPressed();
                // Same rule as the back image: attendanceOpened survives while a request page is
                // open or when the exact parent is "attendanceclockinghistory", and requestOpened
                // is cleared after it.
                if (UserDashboardFragment.attendanceOpened == true && UserRequestFragment.requestOpened == false && (!getIntent().getStringExtra("parent").equals("attendanceclockinghistory"))) {
                    UserDashboardFragment.attendanceOpened = false;
                }
                if(UserRequestFragment.requestOpened == true){
                    UserRequestFragment.requestOpened = false;
                }
                if (isLocPage) {
                    isLocPage = false;
                    prefs.edit().putBoolean("islocationdisplay", true).apply();
                }
                finish();
            }
        }else {
            // Pages that own their back logic get the press, and the activity does not finish
            // here.
            if (parrentname.equalsIgnoreCase("addmonitoring")) {
                addMonitoringFragment.handleBackPressed();
            } else if (parrentname.equalsIgnoreCase("editmonitoring")) {
                editMonitoringFragment.handleBackPressed();
            } else if(parrentname.equalsIgnoreCase("multiselectuser")){
                multiSelectFragment.onBackPressed();
            }else if(parrentname.equalsIgnoreCase("viewmonitoringnotification")){
                viewMonitoringFragment.handleBack();
            }else if(parrentname.equalsIgnoreCase("viewprofile")) {
                // Routed through the back image listener so the leave page dialog is shown instead
                // of closing at once.
                img_back.performClick();
            }else {
                // The default path closes the page after resetting the three "isclicked" flags;
                // unlike the back image path it does not set ProfileFragment.needsRefresh.
                super.onBackPressed();
                prefs.edit().putBoolean("isclickedgroupsupv", false).apply();
                prefs.edit().putBoolean("isclickedmemo", false).apply();
                prefs.edit().putBoolean("isclickedselectuser", false).apply();
                if (UserDashboardFragment.attendanceOpened == true && UserRequestFragment.requestOpened == false&&(!getIntent().getStringExtra("parent").equals("attendanceclockinghistory"))) {
                    UserDashboardFragment.attendanceOpened = false;
                }
                if(UserRequestFragment.requestOpened == true){
                    UserRequestFragment.requestOpened = false;
                }
                if (isLocPage) {
                    isLocPage = false;
                    prefs.edit().putBoolean("islocationdisplay", true).apply();
                }
                finish();
            }

        }
    }


    @Override
    protected void onDestroy()
    {
        // The static views are cleared only while they still belong to this page.
        if (img_back == findViewById(R.id.img_subcontent_back)) {
            // img_back still equal to this page's own back view means no newer instance has
            // republished the statics; all alias names are cleared together so none keeps a view
            // of a destroyed page.
            tv_title = titleView = titleText = null;
            img_back = backButton = backButtonImage = backIcon = null;
            img_option = optionButton = sendButton = btnSave = confirmButton = rightActionView = null;
            img_suboption = menuButton = btnDelete = secondaryActionView = actionIcon = null;
        }
        // The helper opened in initDatabase is closed before the activity is torn down.
        dbHelper.close();
        super.onDestroy();
        // Undoes the registration made in onResume.
        unregisterReceiver(finishReceiver);
        // resumed reads false once any instance is destroyed, since the flag is shared.
        resumed=false;
    }
    //endregion


    //region GetPermissions Required
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results reach the page's fragment only through ph; on pages that never created one they
        // are dropped.
        if (ph != null) {
            ph.handlePermissionResult(permissions, grantResults);
        }
    }
    //endregion

    // Closes this page when a "finish_activity" broadcast arrives
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared with the same string the filter in onResume uses.
            if (intent.getAction().equals("finish_activity")) {
                finish();
            }
        }  };
    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered on every resume and the resumed flag is set. The static views
        // are pointed back at this page.
        publishViews();
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts from
        // other apps do not reach it; earlier versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(finishReceiver, new IntentFilter("finish_activity"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, new IntentFilter("finish_activity"));
        }
        resumed=true;
    }
}
