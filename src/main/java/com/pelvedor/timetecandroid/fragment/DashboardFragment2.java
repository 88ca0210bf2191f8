/*
 * Shows the dashboard as a ViewPager of one, three or four child fragments and guides the user
 * through granting storage write permission. On each view creation initView reads the function
 * rights and the dashboard control value from shared preferences and then builds the pager. The
 * page count and page order depend on isSwipeable and dashboardControl. handleBack and
 * refreshCurrentPage route to the fragment on the current page using the same position mapping as
 * the adapter. requestStoragePermission starts the permission flow; onRequestPermissionsResult
 * then picks a retry dialog, a settings dialog or a timed snackbar, and returning from the
 * settings screen re-checks the permission.
 */
package com.pelvedor.timetecandroid.fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.object.ResultHolder;
import com.google.android.material.snackbar.Snackbar;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DashboardFragment2 extends Fragment {
    /**
     * Each page fragment is created once with this fragment, and getItem always returns these same
     * instances. Fragments the child fragment manager restores replace them in instantiateItem.
     */
    private DashboardFragment attendanceChartFragment = new DashboardFragment();
    private DashboardAdminFragment timeRecordFragment = new DashboardAdminFragment();
    private UserDashboardFragment summaryFragment = new UserDashboardFragment();
    private WorkingLocationFragment leaveFragment = new WorkingLocationFragment();

    /**
     * Shared by both permission prompts; initView creates it before any permission path can run.
     */
    private ClockingRemarkDialog permissionDialog;
    private CirclePageIndicator indicator;

    private View rootView;
    private ViewPager pager;
    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences languagePrefs;

    /**
     * getCount, getItem, handleBack and refreshCurrentPage read this; it starts false, only
     * loadSettings changes it, and setSwipeable leaves it alone.
     */
    private boolean isSwipeable = false;
    /**
     * Public so it can be set before the pager is built; setupPager consumes it by opening the
     * leaveFragment page and clearing it, and handleBack clears it too.
     */
    public boolean pendingPageSelect = false;

    /**
     * Localized texts filled in by onRequestPermissionsResult; the dialogs and snackbars that use
     * them are only reached through that method's paths, so they are set by then.
     */
    private String permission, deniedMessage, notGrantedMessage, neverAskAgainMessage, turnOnLabel, confirmLabel, undoLabel, detailsLabel;
    /**
     * Holds the most recent snackbar; each delayed dismiss reads this field when its timer fires,
     * not the snackbar it was created for.
     */
    private Snackbar snackbar;

    /**
     * Selects the page layout described in getItem, read in loadSettings with default 0; getCount
     * treats any value other than 2 or 3 as the three-page layout.
     */
    private int dashboardControl = 0;
    /**
     * Result of the last checkSelfPermission call; onActivityResult reads it without checking
     * again.
     */
    private int permissionState;

    /**
     * Derives isSwipeable from the stored function rights. Example: adminaccess true,
     * isfunctionright true and a list whose code-99 entry has success false gives false, so the
     * dashboard shows only summaryFragment. When adminaccess is false the field keeps its previous
     * value.
     */
    private void loadSettings() {
        // This context is used for the preference files and for the package name in the settings
        // intents.
        context = getActivity().getApplicationContext();
        ((MainActivity) getActivity()).storeScreenKey("dashboard", getTag());

        prefs = context.getSharedPreferences("MobileTimeTec", 0); // 0 - for
        // private
        // mode
        languagePrefs = context.getSharedPreferences("MobileTimetec_Language",
                0); // 0 - for
        // private
        // mode

        if (prefs.getBoolean("adminaccess", true)) {
            // A missing isfunctionright key counts as full access, so the pager becomes swipeable.
            if (prefs.contains("isfunctionright")) {
                if (prefs.getBoolean("isfunctionright", false)) {
                    Gson jsonHelper = new Gson();
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds ResultHolder objects rather than maps.
                    Type listType = new TypeToken<List<ResultHolder>>() {
            }.getType();

                    List<ResultHolder> list = new ArrayList<>();
                    list = jsonHelper.fromJson(
                            prefs.getString("listfunctionright", ""), listType);
                    // Only the first entry with code 99 decides, through its success flag; with no
                    // such entry isSwipeable keeps the value it already had.
                    for (int i = 0; i < list.size(); i++) {

                        if (list.get(i).code == 99) {
                            if (list.get(i).success) {

                                isSwipeable = true;
                            } else
                                isSwipeable = false;
                            break;

                        }
                    }
                } else{

                    isSwipeable = true;
                }
            }
            else
                isSwipeable = true;
        }
        dashboardControl = prefs.getInt("dashboardcontrol",0);




    }

    private void readUploadConfirmMessage() {
        languagePrefs
                .getString("msg_uploadphotoconfirm", getResources()
                        .getString(R.string.uploadphotoconfirm));
    }

    /**
     * Builds the pager from the already loaded settings, then applies at most two pending page
     * jumps: one after a photo change and one requested through pendingPageSelect.
     */
    private void setupPager(ViewGroup root) {

        // Stores true even when isSwipeable is false; setSwipeable later rewrites the same key.
        prefs.edit().putBoolean("isswipeable",true).apply();

        pager = (ViewPager) root.findViewById(R.id.pager_dashboard);

        // The child fragment manager ties the pages to this fragment, so they are saved and
        // restored with it and found again in instantiateItem.
        DashboardPagerAdapter mPagerAdapter = new DashboardPagerAdapter(getChildFragmentManager());
        pager.setAdapter(mPagerAdapter);

        indicator = (CirclePageIndicator) root.findViewById(R.id.indicator);
        // The indicator is only bound when swipeable, which means three or four pages.
        if (isSwipeable) {
            indicator.setVisibility(View.VISIBLE);
            indicator.setViewPager(pager);
            indicator.setPageColor(Color.parseColor("#bfbfbf"));
            indicator.setFillColor(Color.parseColor("#3f91bf"));
        }else
            indicator.setVisibility(View.GONE);


        // After a photo change the pager opens the summaryFragment page: position 2 in the
        // three-page layouts (control 0 or 1) and position 3 in the four-page layouts.
        if(prefs.getBoolean("isphotochange",false)){

            if (isSwipeable)
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if(dashboardControl==0||dashboardControl==1)
                            pager.setCurrentItem(2);
                        else
                            pager.setCurrentItem(3);

                    }
                });
            // The flag is cleared even when the pager is not swipeable, so each photo change
            // triggers at most one jump.
            prefs.edit().putBoolean("isphotochange",false).apply();

        }

        // Opens the leaveFragment page directly: position 1 for control 0 or 1, position 2
        // otherwise. With a single page, ViewPager clamps the index to 0.
        if(pendingPageSelect){
            if (dashboardControl == 0 || dashboardControl == 1)
                pager.setCurrentItem(1);
            else
                pager.setCurrentItem(2);
            pendingPageSelect = false;
        }

    }

    /**
     * Offers the app's system details screen. Request code 1 makes onActivityResult re-check the
     * permission when the user comes back.
     */
    private void showSettingsDialog(String message) {

        permissionDialog.showChoiceDialog(deniedMessage, message, turnOnLabel, confirmLabel, new ClockingRemarkDialog.ChoiceListener() {
            @Override
            public void onPositive() {

                permissionDialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 1);


            }

            @Override
            public void onCancel2() {

                permissionDialog.dismiss();
            }
        });

    }

    /**
     * In "askagain" mode the positive button requests the permission again with code 1, so a
     * further denial returns to onRequestPermissionsResult as a retry; any other mode opens the
     * app settings screen. Cancelling shows an indefinite snackbar whose action either repeats the
     * request or opens showSettingsDialog.
     */
    private void showPermissionDialog(String message, String buttonLabel, String mode) {
        permissionDialog.showChoiceDialog(deniedMessage, message, buttonLabel, confirmLabel, new ClockingRemarkDialog.ChoiceListener() {
            @Override
            public void onPositive() {

                permissionDialog.dismiss();
                if (mode == "askagain")
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                else {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, 1);
                }


            }

            @Override
            public void onCancel2() {

                permissionDialog.dismiss();
                // Both snackbars are LENGTH_INDEFINITE, so the delayed dismiss is the only thing
                // that removes them on its own.
                if (mode == "askagain") {

                    snackbar = Snackbar.make(rootView,
                            notGrantedMessage,
                            Snackbar.LENGTH_INDEFINITE);
                    // The local copy fixes the instance for setAction and show, while the dismiss
                    // timer reads the field.
                    final Snackbar currentSnackbar = snackbar;
                    currentSnackbar.setAction(undoLabel, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

                        }
                    });
                    currentSnackbar.show();
                    snackbar.addCallback(new Snackbar.Callback() {

                        @Override
                        public void onShown(Snackbar snackbar) {
                            // dismiss the current snackbar three seconds after it is shown
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    // Dismisses whatever snackbar the field holds when the timer
                                    // fires, which is a newer one if another was shown within the
                                    // three seconds.
                                    DashboardFragment2.this.snackbar.dismiss();
                                }
                            }, 3000);
                        }
                    });
                } else {

                    snackbar = Snackbar.make(rootView,
                            notGrantedMessage,
                            Snackbar.LENGTH_INDEFINITE);
                    final Snackbar currentSnackbar = snackbar;
                    // In this mode the action leads to the settings dialog instead of a new in-app
                    // request.
                    currentSnackbar.setAction(detailsLabel, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String message = neverAskAgainMessage;
                            showSettingsDialog(message);

                        }
                    });
                    currentSnackbar.show();
                    snackbar.addCallback(new Snackbar.Callback() {

                        @Override
                        public void onShown(Snackbar snackbar) {
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    DashboardFragment2.this.snackbar.dismiss();
                                }
                            }, 3000);
                        }
                    });
                }

            }
        });
    }

    /**
     * FragmentPagerAdapter keeps each created page in the child manager and calls getItem only for
     * positions that have no fragment there yet.
     */
    class DashboardPagerAdapter extends FragmentPagerAdapter {

        public DashboardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment already held under this position's tag, or a new one from
            // getItem. Storing it back keeps handleBack, refreshCurrentPage and refreshAttendance
            // talking to the attached instance. Matching uses the exact class, so a subclass would
            // not be stored.
            Object item = super.instantiateItem(container, position);
            if (item.getClass() == DashboardFragment.class)
                attendanceChartFragment = (DashboardFragment) item;
            else if (item.getClass() == DashboardAdminFragment.class)
                timeRecordFragment = (DashboardAdminFragment) item;
            else if (item.getClass() == UserDashboardFragment.class)
                summaryFragment = (UserDashboardFragment) item;
            else if (item.getClass() == WorkingLocationFragment.class)
                leaveFragment = (WorkingLocationFragment) item;
            return item;
        }

        @Override
        public int getCount() {
            // Example: swipeable with control 3 gives 4 pages; control 0, 1 or any other value
            // gives 3; not swipeable gives 1.
            if (isSwipeable) {
                if(dashboardControl==2||dashboardControl==3)
                    return 4;
                else
                    return 3;
            } else
                return 1;
        }

        @Override
        public Fragment getItem(int position) {
            if (isSwipeable) {
                // Page order by control: 0 is time record, leave, summary; 1 is attendance chart,
                // leave, summary; 2 is time record, attendance chart, leave, summary; 3 is
                // attendance chart, time record, leave, summary. handleBack,
                // refreshCurrentPage and the page jumps in setupPager repeat this mapping and must
                // change with it.
                switch (position) {
                    case 0:
                        if (dashboardControl == 1|| dashboardControl == 3) {
                            prepareFragmentArguments(1);
                            return attendanceChartFragment;
                        }else{
                            prepareFragmentArguments(0);
                            return timeRecordFragment;
                        }

                    case 1:
                        if (dashboardControl == 0|| dashboardControl == 1) {

                            return leaveFragment;
                        }else if (dashboardControl == 2) {
                            prepareFragmentArguments(1);
                            return attendanceChartFragment;
                        }else{
                            prepareFragmentArguments(0);
                            return timeRecordFragment;
                        }

                    case 2:
                        if (dashboardControl == 0|| dashboardControl == 1) {

                            return summaryFragment;
                        }else{
                            return leaveFragment;
                        }
                    case 3:

                        return summaryFragment;

                }

                // Positions 0 to 3 all return inside the switch, and getCount never exceeds 4.
                return null;
            } else {
                return summaryFragment;
            }
        }

        /**
         * Gives the chosen fragment a bundle with mode 0, an empty DashboardRecord and three empty
         * lists. Mode 1 targets attendanceChartFragment and any other value targets
         * timeRecordFragment. It runs inside getItem, so the arguments are in place before the
         * adapter adds the fragment.
         */
        private void prepareFragmentArguments(int mode){
            if(mode == 1){

                Bundle mBundle = new Bundle();
                mBundle.putInt("mode",0);
                mBundle.putParcelable("attnoverview",new DashboardRecord());
                mBundle.putParcelableArrayList("listlatein",new ArrayList<>());
                mBundle.putParcelableArrayList("listearlyout",new ArrayList<>());
                mBundle.putParcelableArrayList("listextendedbreak",new ArrayList<>());
                attendanceChartFragment.setArguments(mBundle);

            }else{

                Bundle mBundle = new Bundle();
                mBundle.putInt("mode",0);
                mBundle.putParcelable("attnoverview",new DashboardRecord());
                mBundle.putParcelableArrayList("listlatein",new ArrayList<>());
                mBundle.putParcelableArrayList("listearlyout",new ArrayList<>());
                mBundle.putParcelableArrayList("listextendedbreak",new ArrayList<>());
                timeRecordFragment.setArguments(mBundle);

            }

        }
    }

    /**
     * Acts on whichever WorkingLocationFragment the field holds at the time, which instantiateItem
     * replaces after a restore.
     */
    public void refreshAttendance() {
        leaveFragment.openMapView(true);
    }

    /**
     * Passes the back press to the fragment on the current page using getItem's mapping and then
     * shows the indicator again. Example: control 2 on page 1 reaches attendanceChartFragment.
     * With one page, summaryFragment handles it and the indicator is left alone.
     */
    public void handleBack(){
        pendingPageSelect = false;
        if(isSwipeable){
            if (pager.getCurrentItem() == 0) {
                if (dashboardControl == 1|| dashboardControl == 3) {
                    attendanceChartFragment.handleBack();
                }else
                    timeRecordFragment.handleBack();

                setSwipeable(true);
            } else if (pager.getCurrentItem() ==1) {
                if (dashboardControl == 0|| dashboardControl == 1) {
                    leaveFragment.handleBack();
                }else if (dashboardControl == 2){
                    attendanceChartFragment.handleBack();
                }else
                    timeRecordFragment.handleBack();

                setSwipeable(true);
            } else if (pager.getCurrentItem() ==2) {
                if (dashboardControl == 0|| dashboardControl == 1) {
                    summaryFragment.handleBack();
                }else{
                    leaveFragment.handleBack();
                }
                setSwipeable(true);
            }else if(pager.getCurrentItem() == 3){
                summaryFragment.handleBack();
                setSwipeable(true);
            } else
                ((MainActivity) getActivity()).handleBack();
        }else
            summaryFragment.handleBack();
    }

    /**
     * Requests only when the permission is not granted, using request code 0. Code 0 marks a first
     * request, so a denial without rationale leads to a snackbar rather than straight to the
     * settings dialog.
     */
    public void requestStoragePermission() {

        permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        permissionState = ContextCompat.checkSelfPermission(getActivity(), permission);

        if (!(permissionState == PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    /**
     * Uses the same page-to-fragment mapping as handleBack, but calls refreshDashboard on the two
     * dashboard fragments and reload on the others. When not swipeable it reloads summaryFragment,
     * the only page.
     */
    public void refreshCurrentPage() {

        if(isSwipeable){
            if (pager.getCurrentItem() == 0) {
                if (dashboardControl == 1|| dashboardControl == 3) {
                    attendanceChartFragment.refreshDashboard();
                }else
                    timeRecordFragment.refreshDashboard();

                setSwipeable(true);
            } else if (pager.getCurrentItem() ==1) {
                if (dashboardControl == 0|| dashboardControl == 1) {
                    leaveFragment.reload();
                }else if (dashboardControl == 2){
                    attendanceChartFragment.refreshDashboard();
                }else
                    timeRecordFragment.refreshDashboard();

                setSwipeable(true);
            } else if (pager.getCurrentItem() ==2) {
                if (dashboardControl == 0|| dashboardControl == 1) {
                    summaryFragment.reload();
                }else{
                    leaveFragment.reload();
                }
                setSwipeable(true);
            }else if(pager.getCurrentItem() == 3){
                summaryFragment.reload();
                setSwipeable(true);
            } else
                ((MainActivity) getActivity()).handleBack();
        }else
            summaryFragment.reload();
    }

    /**
     * Changes only the indicator and the stored isswipeable preference; the parameter shadows the
     * field, so getCount and the page layout stay as loadSettings set them.
     */
    public void setSwipeable(boolean isSwipeable) {
        if (!isSwipeable) {
            indicator.setVisibility(View.GONE);
            prefs.edit().putBoolean("isswipeable",false).apply();
        } else {
            indicator.setVisibility(View.VISIBLE);
            prefs.edit().putBoolean("isswipeable",true).apply();
        }
    }

    /**
     * The order matters: loadSettings must fill prefs, isSwipeable and dashboardControl before
     * setupPager builds the adapter, and the dialog must exist before any permission path uses it.
     */
    public void initView() {

        permissionDialog = new ClockingRemarkDialog(getActivity());
        loadSettings();
        setupPager((ViewGroup) rootView);
        readUploadConfirmMessage();
    }


    /**
     * Code 1 comes back from the settings screen. permissionState still holds the value from
     * before the visit, so a stored denial leads to a fresh check. Example: if the user enabled
     * the permission in settings, nothing is requested; otherwise a code 0 request follows.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1)
            if (permissionState != PackageManager.PERMISSION_GRANTED)
                requestStoragePermission();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view to root.
        rootView = inflater.inflate(R.layout.fragment_pager, root, false);
        // Runs on every view creation, so the settings are reread and a new adapter is built each
        // time.
        initView();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Detaches rootView from any parent still holding it before the base class tears down the
        // view.
        if (rootView.getParent() != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        super.onDestroyView();
    }

    /**
     * Ignores permissions and grantResults and checks the storage permission again itself, then
     * loads all dialog texts before choosing what to show.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        permissionState = ContextCompat.checkSelfPermission(getActivity(), permission);
        // Each text comes from languagePrefs, with the bundled string resource as the fallback.
        deniedMessage = languagePrefs.getString("permission_denied", getResources().getString(R.string.permission_denied));
        notGrantedMessage = languagePrefs.getString("permission_notgranted", getResources().getString(R.string.permission_notgranted));
        neverAskAgainMessage = languagePrefs.getString("permission_neveraskagain_photo", getResources().getString(R.string.permission_neveraskagain_photo));
        // The regex matches a literal backslash followed by n, and the replacement produces a real
        // line break, so a stored text containing those two characters shows on two lines.
        neverAskAgainMessage = neverAskAgainMessage.replaceAll("\\\\n", "\\\n");
        String askAgainMessage = languagePrefs.getString("permission_askagain_photo", getResources().getString(R.string.permission_askagain_photo));
        String grantLabel = languagePrefs.getString("permission_grant", getResources().getString(R.string.permission_grant));
        turnOnLabel = languagePrefs.getString("permission_turnon", getResources().getString(R.string.permission_turnon));
        confirmLabel = languagePrefs.getString("permission_confirm", getResources().getString(R.string.permission_confirm));
        detailsLabel = languagePrefs.getString("details", getResources().getString(R.string.permission_details));
        undoLabel = languagePrefs.getString("undo", getResources().getString(R.string.permission_undo));

        // Nothing is shown when the permission is granted.
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            // With no rationale to show, request code 1 (a retry from showPermissionDialog or its
            // snackbar) goes straight to the settings prompt. Code 0 (from
            // requestStoragePermission) first shows a snackbar whose action opens that prompt.
            if (!shouldShowRequestPermissionRationale(permission)) {

                if (requestCode == 1) {
                    showPermissionDialog(neverAskAgainMessage, turnOnLabel, "neveraskagain");
                } else {
                    snackbar = Snackbar.make(rootView,
                            notGrantedMessage,
                            Snackbar.LENGTH_INDEFINITE);
                    final Snackbar currentSnackbar = snackbar;
                    currentSnackbar.setAction(detailsLabel, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String message = neverAskAgainMessage;
                            showPermissionDialog(message, turnOnLabel, "neveraskagain");

                        }
                    });
                    currentSnackbar.show();
                    snackbar.addCallback(new Snackbar.Callback() {

                        @Override
                        public void onShown(Snackbar snackbar) {
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    DashboardFragment2.this.snackbar.dismiss();
                                }
                            }, 3000);
                        }
                    });
                }
            } else {
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                    // A rationale is available, so the grant dialog opens in askagain mode and its
                    // positive button requests again with code 1.
                    showPermissionDialog(askAgainMessage, grantLabel, "askagain");
                }
            }
        }

    }
}
