/*
 * Edits one profile section. loadArguments turns the fragment arguments into a one-group map, and
 * ProfileAdapter renders that map in an ExpandableListView nested inside a ScrollView. Because of
 * that nesting, the list height is set by hand (measureList, measureListWithGroupCollapsed,
 * scrollToChild) so the ScrollView can reach every row. saveProfile checks the fields against the
 * static ProfileAdapter.sectionItems, asks for confirmation, builds a JSON body of either single
 * fields or multi-entry groups, and posts it to Profile/SetProfile; server-side field errors are
 * written back onto the fields and the list is re-measured. The "isProfileSaved" preference is
 * reset to false on load and destroy, and set true only after a successful save.
 */
package com.pelvedor.timetecandroid.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.general.AttachmentPicker;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.FileDownloader;
import com.pelvedor.timetecandroid.general.PermissionHelper;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.ImageLoader2;
import com.pelvedor.timetecandroid.object.Profile.PickListGroup;
import com.pelvedor.timetecandroid.object.Profile.ProfileField;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import app.profile.ExpandableAdapterWrapper;
import app.profile.ProfileAdapter;
import json.JsonArrayBuilder;
import json.JsonObjectBuilder;
import listeners.PageSelectListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's attachment callback, as the receiver of onPageSelected request codes 32801
 * and 32802 (the codes onDownload and onDelete pass to PermissionHelper), and as the
 * AttachmentPicker file listener.
 */
public class ProfileEditFragment extends Fragment implements ProfileAdapter.AttachmentListener, PageSelectListener, AttachmentPicker.FileSelectionListener {

    /**
     * Built once in setupListView, which runs from onStart, so it is null before the first
     * onStart; onActivityResult, onFileSelected and saveProfile all dereference it.
     */
    private ProfileAdapter listAdapter;

    private ExpandableListView expandableList;
    private AVLoadingIndicatorView loadingIndicator;

    /**
     * Filled in loadArguments with exactly one name, headerName; saveProfile reads
     * groupNames.get(0), which relies on that.
     */
    private List<String> groupNames;

    /**
     * A LinkedHashMap so that insertion order matches group positions; expandFirstNonEmptyGroup
     * indexes its values by position to find the group to expand.
     */
    private LinkedHashMap<String, ArrayList<Object>> sectionData;

    /**
     * Passed unchanged to ProfileAdapter together with dataSource; this class never reads either
     * one itself.
     */
    private ArrayList<Object> templateData;
    private ArrayList<PickListGroup> dataSource;

    private String headerName = "";
    private String sectionName = "";
    /**
     * Starts empty and is replaced by the "SectionData" argument; its elements are copied by
     * reference into sectionData, so field objects edited through the adapter are the same objects
     * saveProfile validates.
     */
    private ArrayList<Object> sectionItems = new ArrayList<>();

    /**
     * Static, so every instance shares the last value read in onCreate; "ar" and "fa" move the
     * scrollbars to the left in setupListView.
     */
    private static String language;
    private SubContentActivity activity;
    private View rootView;

    private ImageView profileImage;
    private TextView usernameText;
    private LinearLayout profileLayout;
    private ScrollView scrollView;
    private ProgressBar photoProgress;

    private Context context;
    private SharedPreferences languagePrefs, prefs;
    private SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String username;
    private String password;
    private String userId;
    private String companyId;
    private String preferredLanguage;
    private String neverAskAgainMessage;
    private String askAgainMessage;
    private String editConfirmMessage;
    private String invalidEmailMessage;
    private String invalidUrlMessage;
    private String requiredFieldMessage;
    private String editTitle;
    /**
     * Set inside onConfirm while the request body is built, then read and cleared in the success
     * handler to update the displayed name.
     */
    public static boolean profileNameChanged;
    private String fullName;
    /**
     * Works like profileNameChanged, but it is only set when the gender field has a non-null
     * value.
     */
    public static boolean genderChanged;
    private String gender;
    /**
     * Holds the last key in ProfileAdapter.sectionItems iteration order, chosen at the start of
     * saveProfile and reused when the request is built.
     */
    private String sectionKey;
    private String duplicateEmailMessage;

    /**
     * A failing field's index for scrollToChild; 0 means "not set yet", so the first nonzero
     * failing index found is the one kept.
     */
    private int scrollTarget;
    /**
     * Written in scrollToChild and read later by the Runnable it posts, which is why it is a field
     * rather than a local.
     */
    private int headerHeight;

    private ServerConnector apiClient;
    private ClockingRemarkDialog alertDialogHelper;
    private AttachmentPicker mediaIntentHelper;
    /**
     * Injected through setPermissionRequester; while it is null on API 23 and above, onDownload
     * and onDelete do nothing at all.
     */
    private PermissionHelper permissionRequester;


    /**
     * Looks views up on rootView, so onCreateView must assign rootView first; it also reads prefs,
     * which onCreate sets, and the fragment lifecycle guarantees that order.
     */
    public void bindViews(View view) {
        profileImage = rootView.findViewById(R.id.ivProfilePic);
        usernameText = rootView.findViewById(R.id.tvUsername);
        profileLayout = rootView.findViewById(R.id.llUser);
        photoProgress = view.findViewById(R.id.pbProfilePicture);
        expandableList = rootView.findViewById(R.id.profile_expandable_list_view);
        expandableList.setDivider(getResources().getDrawable(R.color.border_color));
        loadingIndicator = rootView.findViewById(R.id.avi);
        scrollView = rootView.findViewById(R.id.svProfile);
        // Registered before any data is loaded, so that keyboard hides re-measure the list from
        // the start.
        registerKeyboardListener(rootView);

        usernameText.setText(prefs.getString("fullname", ""));
        // Shows the placeholder first so that a slow or failed photo load still leaves an image in
        // place.
        profileImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.default_nophoto));
        loadProfilePhoto();
    }

    public ProfileEditFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_profile_edit, container, false);

        bindViews(rootView);

        // Hides the loading indicator owned by ProfileFragment once this editor's views exist.
        ProfileFragment.showLoading(false);

        return rootView;
    }

    /**
     * Uses the application context for prefs and the network client, so those do not hold the
     * activity; labels come from languagePrefs, with the bundled string resource as the fallback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity().getApplicationContext();
        languagePrefs = context.getSharedPreferences("MobileTimetec_Language", context.MODE_PRIVATE);
        prefs = context.getSharedPreferences("MobileTimeTec", context.MODE_PRIVATE);
        mediaIntentHelper = new AttachmentPicker(getActivity(), this);
        language = prefs.getString("language", "en");
        alertDialogHelper = new ClockingRemarkDialog(getActivity());
        apiClient = new ServerConnector(context, getActivity());
        neverAskAgainMessage = languagePrefs.getString("permission_neveraskagain_attachment", getResources().getString(R.string.permission_neveraskagain_attachment));
        askAgainMessage = languagePrefs.getString("permission_askagain_attachment", getResources().getString(R.string.permission_askagain_attachment));
        editConfirmMessage = languagePrefs.getString("msg_editprofile_confirmation", getResources().getString(R.string.msg_editprofile_confirmation));
        editTitle = languagePrefs.getString("edit_user_profile", getResources().getString(R.string.editprofile));
        invalidEmailMessage = languagePrefs.getString("invalidemailformat", getResources().getString(R.string.invalidemailformat));
        invalidUrlMessage = languagePrefs.getString("invalidurlformat", getResources().getString(R.string.invalidurlformat));
        requiredFieldMessage = languagePrefs.getString("msg_requiredfield", getResources().getString(R.string.msg_requiredfield));
        duplicateEmailMessage = languagePrefs.getString("msg_duplicatemail", getResources().getString(R.string.msg_duplicatemail));
        // Throws ClassCastException if the host activity is not a SubContentActivity; saveProfile
        // later uses activity for window flags and closeActivity.
        activity = (SubContentActivity) getActivity();

        // Must follow the prefs setup above, because loadArguments writes "isProfileSaved" through
        // prefs.
        loadArguments();
    }

    /**
     * The reset pairs with the one in loadArguments, so the flag is true only between a successful
     * save and this fragment's destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //Reset isProfileSaved when leaving this fragment
        prefs.edit().putBoolean("isProfileSaved", false).apply();
    }

    @Override
    public void onStart() {
        super.onStart();
        setupListView();
    }

    /**
     * Clears the bundle after the superclass has written to it, so no fragment state is carried
     * into a recreated instance.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.clear();
    }

    /**
     * Requires non-null arguments, since getArguments() is dereferenced directly; each key is
     * optional, and missing keys keep the field defaults ("" for names, an empty list for
     * sectionItems, null for the rest).
     */
    private void loadArguments() {
        //Set isProfileSaved to false when arguments are first loaded
        prefs.edit().putBoolean("isProfileSaved", false).apply();

        Bundle arguments = getArguments();

        if (arguments.containsKey("HeaderName")) {
            headerName = (String) arguments.get("HeaderName");
        }

        if (arguments.containsKey("SectionName")) {
            sectionName = (String) arguments.get("SectionName");
        }
        if (arguments.containsKey("SectionData")) {
            sectionItems = (ArrayList<Object>) arguments.get("SectionData");
        }
        if (arguments.containsKey("TemplateData")) {
            templateData = (ArrayList<Object>) arguments.get("TemplateData");
        }
        if (arguments.containsKey("DataSource")) {
            dataSource = (ArrayList<PickListGroup>) arguments.get("DataSource");
        }

        // The list and map are created fresh here, so each ends up with exactly one entry keyed by
        // headerName, even when headerName is "".
        groupNames = new ArrayList<>();

        sectionData = new LinkedHashMap<>();

        if (!groupNames.contains(headerName)) {
            groupNames.add(headerName);
        }

        if (!sectionData.containsKey(headerName)) {
            sectionData.put(headerName, new ArrayList<>());
        }

        // The "SectionData" key can be present with a null value; this guard leaves the group
        // empty in that case.
        if (sectionItems != null) {
            for (int cnt = 0; cnt < sectionItems.size(); cnt++) {
                sectionData.get(headerName).add(sectionItems.get(cnt));
            }
        }
    }

    /**
     * Runs on every onStart; only the adapter creation is guarded, while the listeners and
     * scrollbar side are reapplied each time.
     */
    private void setupListView() {

        if (listAdapter == null) {
            listAdapter = new ProfileAdapter(context, getActivity(), this, expandableList, loadingIndicator, groupNames, sectionData, sectionName, dataSource, templateData, this);

            // The adapter reaches the list only through ExpandableAdapterWrapper, but the
            // measuring methods get it back through getExpandableListAdapter.
            ExpandableAdapterWrapper expandableAdapterWrapper = new ExpandableAdapterWrapper(listAdapter);


            expandableList.setAdapter(expandableAdapterWrapper);

            // Runs only together with the first adapter creation, so a later onStart does not
            // re-expand or scroll back to the top.
            expandFirstNonEmptyGroup();
        }

        // Returning true marks the click as handled, so ExpandableListView never expands or
        // collapses a group on tap.
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        // When a focused row is recycled, its focus is cleared and, for an EditText, the keyboard
        // is hidden, so the keyboard is not left open for a row that is no longer shown.
        expandableList.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                if (view.hasFocus()) {
                    view.clearFocus();
                    if (view instanceof EditText) {
                        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
        });

        // Right-to-left languages put both scrollbars on the left, the outer ScrollView and the
        // inner list alike.
        if (language.equals("ar") || language.equals("fa")) {
            scrollView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
            expandableList.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
        } else {
            scrollView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);
            expandableList.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);
        }
    }

    /**
     * Expands only the first group with items and then stops; with the single group built by
     * loadArguments, nothing is expanded when sectionItems was empty.
     */
    private void expandFirstNonEmptyGroup() {
        for (int i = 0; i < sectionData.size(); i++) {
            if (((ArrayList) sectionData.values().toArray()[i]).size() == 0) {
                continue;
            }
            expandableList.expandGroup(i);
            scrollView.scrollTo(0, 0);
            final int group = i;
            // Measurement is posted to a later message instead of run inline, so it happens after
            // expandGroup and the scroll to top have returned; measureList counts only expanded
            // groups.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    measureList(expandableList, group);
                }
            }, 1);
            break;
        }
    }

    /**
     * Updates both this screen's image and the navigation drawer photo held in MainActivity's
     * static views.
     */
    private void loadProfilePhoto() {
        ImageView navUserPhotoView = MainActivity.navUserPhotoView;
        ProgressBar userPhotoProgress = MainActivity.userPhotoProgress;

        String url = prefs.getString("photourl", "");
        // An empty or literal "null" URL skips downloading; it passes the stored gender along with
        // the URL to ImageLoader2 for both views.
        if (url.isEmpty() || url.equalsIgnoreCase("null")) {
            photoProgress.setVisibility(View.GONE);
            ImageLoader2 imageLoader = new ImageLoader2(context);
            imageLoader.displayImageResetDefault(url, profileImage, photoProgress, prefs.getString("gender", ""));
            imageLoader.displayImageResetDefault(url, navUserPhotoView, userPhotoProgress, prefs.getString("gender", ""));
            return;
        }
        // On API 23 and above without the write-storage permission, PhotoDownloadTask fetches the
        // image directly, and only into profileImage; with the permission, or below API 23,
        // ImageLoader2 fills both images.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                new PhotoDownloadTask().execute(url);
            } else {
                ImageLoader2 imageLoader = new ImageLoader2(context);
                imageLoader.displayImageResetDefault(url, profileImage, photoProgress, prefs.getString("gender", ""));
                imageLoader.displayImageResetDefault(url, navUserPhotoView, userPhotoProgress, prefs.getString("gender", ""));
            }
        } else {
            ImageLoader2 imageLoader = new ImageLoader2(context);
            imageLoader.displayImageResetDefault(url, profileImage, photoProgress, prefs.getString("gender", ""));
            imageLoader.displayImageResetDefault(url, navUserPhotoView, userPhotoProgress, prefs.getString("gender", ""));
        }
    }

    /**
     * Sums group header heights, and child heights for groups where "expanded" differs from "not
     * the target". For example, target 0 expanded gives 60 for the header plus 3×100 for the
     * children, 360 in total; if target 0 is collapsed, only 60 is counted.
     */
    private void measureListWithGroupCollapsed(ExpandableListView listView, int subtractTargetIndex) {

        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();

        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        int totalHeight = 0;
        View childView;

        for (int groupPosition = 0; groupPosition < listAdapter.getGroupCount(); groupPosition++) {
            // Passing null as convertView makes the adapter create a fresh view for each
            // measurement, so no recycled row's size is reused.
            childView = listAdapter.getGroupView(groupPosition, false, null, listView);
            childView.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += childView.getMeasuredHeight();

            if ((!listView.isGroupExpanded(groupPosition) && groupPosition != subtractTargetIndex)
                    || (listView.isGroupExpanded(groupPosition) && groupPosition == subtractTargetIndex)) {


                for (int childPosition = 0; childPosition < listAdapter.getChildrenCount(groupPosition); childPosition++) {
                    childView = listAdapter.getChildView(groupPosition, childPosition, false, null, listView);
                    childView.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                    totalHeight += childView.getMeasuredHeight();
                }
            }
        }

        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();

        // Dividers sit between groups, hence groupCount−1: one group adds no divider. With zero
        // groups the result can go negative, and the check below then applies.
        layoutParams.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));

        // Any total below 10 px falls back to 200 px, so an empty or unmeasured list still takes
        // visible space.
        if (layoutParams.height < 10) {
            layoutParams.height = 200;
        }

        listView.setLayoutParams(layoutParams);
        listView.requestLayout();
    }

    /**
     * Infers keyboard changes from layout passes, since the listener has no direct keyboard event.
     */
    private void registerKeyboardListener(final View contentView) {
        // keyboard show / hide event
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at 0, so the first layout pass only records a baseline and does not
            // re-measure.
            private int previousHeightDiff;

            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                contentView.getWindowVisibleDisplayFrame(r);

                final int screenHeight = contentView.getRootView().getHeight();
                // Root height minus the bottom of the visible frame is the height covered at the
                // bottom of the screen, such as the soft keyboard.
                final int heightDiff = screenHeight - r.bottom;

                // the keyboard got smaller or was hidden: re-measure the list
                if (previousHeightDiff != 0) {
                    // Re-measures only when that covered height shrinks, for example from 800 to 0
                    // when the keyboard closes.
                    if (heightDiff < previousHeightDiff) {
                        measureListWithGroupCollapsed(expandableList, 0);
                    }

                }

                previousHeightDiff = heightDiff;
            }
        });
    }

    /**
     * Unlike the other two measuring methods, this one counts every child of every group whatever
     * its expanded state, then computes the offset of a child inside group 0.
     */
    private void scrollToChild(ExpandableListView listView, int subtractTargetIndex, int targetChildIndex) {

        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();

        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        int totalHeight = 0;
        View childView;

        for (int groupPosition = 0; groupPosition < listAdapter.getGroupCount(); groupPosition++) {
            childView = listAdapter.getGroupView(groupPosition, false, null, listView);
            childView.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += childView.getMeasuredHeight();


            for (int childPosition = 0; childPosition < listAdapter.getChildrenCount(groupPosition); childPosition++) {
                childView = listAdapter.getChildView(groupPosition, childPosition, false, null, listView);
                childView.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += childView.getMeasuredHeight();
            }
        }


        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();

        layoutParams.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));

        if (layoutParams.height < 10) {
            layoutParams.height = 200;
        }
        listView.setLayoutParams(layoutParams);
        listView.requestLayout();


        // Example: a header of 60 px and children of 100 px with targetChildIndex 3 give 60 +
        // 3×100 = 360; with a profile block 250 px tall, the scroll goes to 610.
        headerHeight = 0;

        childView = listAdapter.getGroupView(0, false, null, listView);
        childView.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
        headerHeight += childView.getMeasuredHeight();

        for (int childPosition = 0; childPosition < targetChildIndex; childPosition++) {
            childView = listAdapter.getChildView(0, childPosition, false, null, listView);
            childView.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            headerHeight += childView.getMeasuredHeight();
        }

        // Posted so the scroll runs after the new layout params requested above have had a chance
        // to apply.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, profileLayout.getMeasuredHeight() + headerHeight);
            }
        }, 1);
    }

    /**
     * Counts child heights only for expanded groups; subtractTargetIndex is not read here.
     */
    private void measureList(ExpandableListView listView, int subtractTargetIndex) {

        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();

        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        int totalHeight = 0;
        View childView;

        for (int groupPosition = 0; groupPosition < listAdapter.getGroupCount(); groupPosition++) {
            childView = listAdapter.getGroupView(groupPosition, false, null, listView);
            childView.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += childView.getMeasuredHeight();

            if (listView.isGroupExpanded(groupPosition)) {


                for (int childPosition = 0; childPosition < listAdapter.getChildrenCount(groupPosition); childPosition++) {
                    childView = listAdapter.getChildView(groupPosition, childPosition, false, null, listView);
                    childView.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                    totalHeight += childView.getMeasuredHeight();
                }
            }
        }

        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();

        layoutParams.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
        if (layoutParams.height < 10) {
            layoutParams.height = 200;
        }
        listView.setLayoutParams(layoutParams);
        listView.requestLayout();
    }

    /**
     * Handles every result whatever its requestCode or resultCode; the adapter is put into loading
     * state first, and AttachmentPicker was built with this fragment as its FileSelectionListener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        listAdapter.setLoading(true);
        mediaIntentHelper.onResult(data, false);
    }

    @Override
    public void onDownload(String label, String fileName) {
        if (!"".equals(fileName)) {
            downloadUrl = "";
            String awsLabel = "";
            if (label.equals("Certifications")) {
                awsLabel = "CertificationsCertificate";
            } else if (label.equals("Education")) {
                awsLabel = "EducationCertificate";
            } else if (label.equals("Skills")) {
                awsLabel = "SkillCertificate";

            }

            // Demo accounts and the test cloud server read from one storage location, and every
            // other account reads from another.
            if (prefs.getBoolean("isdemo", false)) {
                downloadUrl = "https://s3.amazonaws.com/static-assets.example/" + awsLabel + "/" + fileName;
            } else if (prefs.getString("CloudServer", "").equalsIgnoreCase("mobiletest.server.example")) {
                downloadUrl = "https://s3.amazonaws.com/static-assets.example/" + awsLabel + "/" + fileName;
            } else {
                downloadUrl = "https://s3.amazonaws.com/user-files.example/" + awsLabel + "/" + fileName;
            }

            // On API 23 and above the download is deferred: downloadUrl stays in the field until
            // onPageSelected receives 32801.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (permissionRequester != null) {
                    // download request code
                    permissionRequester.request(32801, PermissionHelper.storagePermissions, neverAskAgainMessage, askAgainMessage);
                }
            } else if (!downloadUrl.isEmpty()) {
                new FileDownloader(getActivity(), true, "/Profile/").startDownload(downloadUrl);
            }
        }
    }


    /**
     * On API 23 and above it asks for camera and storage permissions with code 32802, whose
     * handling in onPageSelected opens the chooser; earlier versions open the document picker
     * directly with request code 11.
     */
    @Override
    public void onDelete() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionRequester != null) {
                // file selection request code
                permissionRequester.request(32802, PermissionHelper.cameraStoragePermissions, neverAskAgainMessage, askAgainMessage);
            }
        } else {
            startActivityForResult(mediaIntentHelper.getDocumentIntent(AttachmentPicker.DOCUMENT_TYPES_WITH_BMP, true), 11);
        }
    }

    /**
     * Toggles both visibility and the indicator's own show/hide, so its animation stops as well as
     * disappearing.
     */
    private void showLoading(boolean bool) {
        if (bool) {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
        } else {
            loadingIndicator.setVisibility(View.GONE);
            loadingIndicator.hide();
        }
    }

    @Override
    public void onPageSelected(int reqCode) {
        switch (reqCode) {
            // Opens the attachment chooser with the same request code 11 that onDelete uses before
            // API 23.
            case 32802:
                Intent intent = mediaIntentHelper.getChooserIntent(0, 0, AttachmentPicker.DOCUMENT_TYPES_WITH_BMP, true);
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                startActivityForResult(intent, 11);
                break;
            case 32801:
                // Reads the URL that onDownload stored before it asked for permission.
                if (!downloadUrl.isEmpty()) {
                    new FileDownloader(getActivity(), true, "/Profile/").startDownload(downloadUrl);
                }
                break;
        }
    }

    public void setPermissionRequester(PermissionHelper permissionRequester) {
        this.permissionRequester = permissionRequester;
    }

    /**
     * Package-private and shared between onDownload and onPageSelected across the permission round
     * trip.
     */
    String downloadUrl = "";
    /**
     * Holds the elapsed time of the last accepted confirm tap, for the 2000 ms guard in onConfirm.
     */
    private long lastClickTime = 0;

    /**
     * Checks every field, then either asks for confirmation and sends the section (valid and
     * changed) or redraws the errors and scrolls to one (invalid, or valid with no edits).
     */
    public void saveProfile() {

        boolean valid = true;
        boolean hasNoChanges = true;

        Set<String> set = ProfileAdapter.sectionItems.keySet();
        sectionKey = "";

        // Walks the whole key set so that sectionKey ends as the last key in iteration order.
        Iterator iter = set.iterator();

        while (iter.hasNext()) {
            sectionKey = iter.next().toString();
        }

        scrollTarget = 0;


        // The bound comes from ProfileAdapter.sectionItems, but the fields are read from
        // sectionData; an index missing there throws and is swallowed by the catch below.
        for (int i = 0; i < ProfileAdapter.sectionItems.get(sectionKey).size(); i++) {
            try {
                // assumes that all groups will share the same headerName as well!
                ProfileField f = (ProfileField) sectionData.get(groupNames.get(0)).get(i);

                // The null check comes before the equals("") branch, so a required editable field
                // with no value never reaches getValue().equals.
                if (f.isRequired() && f.getValue() == null && f.isEditable()) {
                    f.setErrorMessage(requiredFieldMessage);
                    if (scrollTarget == 0) {
                        scrollTarget = i;
                    }
                    valid = false;
                } else if (f.isRequired() && f.getValue().equals("") && f.isEditable()) {
                    f.setErrorMessage(requiredFieldMessage);
                    if (scrollTarget == 0) {
                        scrollTarget = i;
                    }
                    valid = false;
                } else if (f.getFieldType().equals("URL")) {
                    if (!ProfileAdapter.matchesFormat(f.getFieldType(), f.getValue())) {
                        f.setErrorMessage(invalidUrlMessage);
                        if (scrollTarget == 0) {
                            scrollTarget = i;
                        }
                        valid = false;
                    } else {
                        f.setErrorMessage(null);
                    }
                } else if (f.getFieldType().equals("Email")) {
                    if (!ProfileAdapter.matchesFormat(f.getFieldType(), f.getValue())) {
                        f.setErrorMessage(invalidEmailMessage);
                        if (scrollTarget == 0) {
                            scrollTarget = i;
                        }
                        valid = false;
                    } else {
                        if (f.getDuplicateValue() != null) {
                            // keep the duplicate error while the value is unchanged
                            if (!f.getValue().equals(f.getDuplicateValue())) {
                                f.setErrorMessage(null);
                            }
                        } else {
                            f.setErrorMessage(null);
                        }
                    }
                } else {
                    f.setErrorMessage(null);
                }

                // Any single edited value counts as a change, even if the edit was later reverted.
                if (f.getEditedValue() != null) {
                    hasNoChanges = false;
                }

            } catch (Exception e) {

            }
        }

        // When nothing was edited and all fields are valid, the else branch still runs and scrolls
        // to child 0.
        if (valid && !hasNoChanges) {

            alertDialogHelper.showConfirm(editTitle, editConfirmMessage, ClockingRemarkDialog.DEFAULT_ICON, new ClockingRemarkDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    // mis-clicking prevention, using threshold of 2000 ms
                    if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();

                    // Both the indicator and the touch block stay on until a response, an error or
                    // a cancel arrives.
                    showLoading(true);

                    // Blocks all touches while the request is in flight. The field-error, failure
                    // and cancel paths below clear the flag; on success the activity is closed.
                    activity.getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                    // Credentials are re-read from prefs at confirm time, so values saved since
                    // onCreate are used.
                    loadCredentials();

                    JsonObjectBuilder json = new JsonObjectBuilder();
                    json.putString("Username", username);
                    json.putString("MD5Password", password);
                    json.putString("UID", userId);
                    json.putString("CompanyID", companyId);
                    json.putString("App", "Profile");
                    json.putString("PreferredLanguage", preferredLanguage);
                    json.putString("EditSection", sectionName);
                    Boolean isArray = true;

                    // the section holds multi-entry data unless its first item is a field
                    try {
                        ProfileField temp = (ProfileField) ProfileAdapter.sectionItems.get(sectionKey).get(0);
                        isArray = false;
                    } catch (ClassCastException ex) {
                    }


                    // Single-entry body: one {fieldid, value} object per field, in list order,
                    // under "Data".
                    if (!isArray) {
                        ArrayList<ProfileField> profileData = new ArrayList<>();
                        for (int i = 0; i < ProfileAdapter.sectionItems.get(sectionKey).size(); i++) {
                            profileData.add((ProfileField) ProfileAdapter.sectionItems.get(sectionKey).get(i));
                        }

                        // Both flags are reset before the scan, so an earlier attempt cannot leave
                        // them set.
                        profileNameChanged = false;
                        genderChanged = false;

                        JsonArrayBuilder data = new JsonArrayBuilder();

                        for (int i = 0; i < profileData.size(); i++) {
                            // Marks the name as changed whenever a txtName field is present,
                            // edited or not.
                            if (profileData.get(i).getControlName().equals("txtName")) {
                                profileNameChanged = true;
                                fullName = profileData.get(i).getValue();
                            }

                            if (profileData.get(i).getControlName().equals("cmbGender") && profileData.get(i).getValue() != null) {
                                genderChanged = true;
                                gender = profileData.get(i).getValue();
                            }

                            JsonObjectBuilder tempObjectBuilder = new JsonObjectBuilder();
                            tempObjectBuilder.putString("fieldid", profileData.get(i).getFieldId() + "");
                            tempObjectBuilder.putString("value", profileData.get(i).getValue());

                            data.add(tempObjectBuilder);
                        }

                        json.putArray("Data", data);
                        json.toString();

                    } else {

                        // Multi-entry body: non-field items separate entries. Example: [a, f1, f2,
                        // b, f3, f4, c] has three non-field items, so multiGroupCount is 2 and
                        // numPerSect is 7/2 = 3, giving [a,f1,f2] and [b,f3,f4]; c is not sent.
                        ArrayList<Object> multiData = new ArrayList<>();
                        multiData.addAll(ProfileAdapter.sectionItems.get(sectionKey));

                        int multiGroupCount = 0;
                        for (int i = 0; i < multiData.size(); i++) {
                            try {
                                ProfileField temp = (ProfileField) multiData.get(i);
                            } catch (ClassCastException ex) {
                                multiGroupCount++;
                            }
                        }

                        // One non-field item is excluded from the count. With exactly one such
                        // item the count becomes 0 and MultiData is sent empty; with none it
                        // becomes −1, and the chunk loop runs zero times.
                        multiGroupCount -= 1;

                        LinkedHashMap<String, ArrayList<Object>> tempMap = new LinkedHashMap<>();

                        tempMap.put("MultiData", new ArrayList<>());

                        if (multiGroupCount != 0) {
                            int numPerSect = multiData.size() / multiGroupCount;

                            for (int i = 0; i < multiGroupCount; i++) {
                                // Copies each chunk before removing it from the front of
                                // multiData, so the copy survives the removal.
                                List<Object> tempList = new ArrayList<>(multiData.subList(0, numPerSect));
                                tempMap.get("MultiData").add(tempList);

                                for (int j = 0; j < tempList.size(); j++) {
                                    multiData.remove(0);
                                }
                            }
                        }

                        tempMap.toString();

                        ArrayList<Object> listData = new ArrayList<>(tempMap.get("MultiData"));
                        JsonArrayBuilder multiDataA = new JsonArrayBuilder();

                        for (int i = 0; i < listData.size(); i++) {
                            ArrayList<Object> temp = (ArrayList<Object>) listData.get(i);
                            temp.toString();

                            JsonArrayBuilder details = new JsonArrayBuilder();

                            // Element 0 is the entry marker that becomes AutoNo; fields are read
                            // from index 1 up to the first non-field item.
                            for (int j = 1; j < temp.size(); j++) {
                                ProfileField pTemp;

                                try {
                                    pTemp = (ProfileField) temp.get(j);
                                } catch (Exception ex) {
                                    break;
                                }

                                JsonObjectBuilder tempObjectBuilder = new JsonObjectBuilder();
                                tempObjectBuilder.putString("fieldid", pTemp.getFieldId() + "");
                                tempObjectBuilder.putString("value", pTemp.getValue());

                                details.add(tempObjectBuilder);
                            }

                            JsonObjectBuilder tempObjectBuilder = new JsonObjectBuilder();
                            tempObjectBuilder.putString("AutoNo", temp.get(0).toString());
                            tempObjectBuilder.putArray("Details", details);
                            multiDataA.add(tempObjectBuilder);
                        }

                        json.putArray("MultiData", multiDataA);
                        json.toString();

                    }

                    final String content = json.toString();

                    apiClient.sendRequest(content, "Profile/SetProfile", new ServerConnector.ResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObj = new JSONObject(response);
                                // Success needs both an empty Error array and Success true; any
                                // other combination goes to the field-error branch.
                                if (jsonObj.getJSONArray("Error").length() == 0 && jsonObj.getBoolean("Success")) {
                                    // Sets the flag before closing the activity, so whoever reads
                                    // "isProfileSaved" after the close sees the save.
                                    prefs.edit().putBoolean("isProfileSaved", true).apply();
                                    activity.closeActivity();
                                    showLoading(false);
                                    // Pushes the new name to the navigation drawer, both name
                                    // preferences, and ProfileFragment's view when that view
                                    // exists.
                                    if (profileNameChanged) {
                                        profileNameChanged = false;
                                        MainActivity.userFullNameView.setText(fullName);
                                        prefs.edit().putString("fullname", fullName).apply();
                                        prefs.edit().putString("fullnamemain", fullName).apply();
                                        if (ProfileFragment.fullNameView != null) {
                                            ProfileFragment.fullNameView.setText(prefs.getString("fullname", ""));
                                        }
                                    }

                                    if (genderChanged) {
                                        genderChanged = false;
                                        // Any value other than "Female" is stored as "Male"; the
                                        // photo is then reloaded, because ImageLoader2 receives
                                        // the stored gender.
                                        if (gender.equals("Female")) {
                                            prefs.edit().putString("gender", "Female").apply();
                                        } else {
                                            prefs.edit().putString("gender", "Male").apply();
                                        }
                                        profileImage.setImageDrawable(context.getResources().getDrawable(R.drawable.default_nophoto));
                                        loadProfilePhoto();
                                    }
                                } else {
                                    JSONArray errorArray = jsonObj.getJSONArray("Error");

                                    // Each server error is matched to a field by FieldID; error
                                    // type 1 is invalid email, 2 is required and 3 is duplicate
                                    // email, and any other type is ignored.
                                    for (int i = 0; i < errorArray.length(); i++) {
                                        JSONObject errorTemp = errorArray.getJSONObject(i);
                                        int fieldid = errorTemp.getInt("FieldID");
                                        int errorType = errorTemp.getInt("Error");

                                        for (int j = 0; j < sectionData.get(headerName).size(); j++) {
                                            try {
                                                ProfileField fieldTemp = (ProfileField) sectionData.get(headerName).get(j);
                                                if (fieldTemp.getFieldId() == fieldid) {
                                                    String translatedErrorMsg = "";
                                                    switch (errorType) {
                                                        case 1:
                                                            translatedErrorMsg = invalidEmailMessage;
                                                            fieldTemp.setErrorMessage(translatedErrorMsg);
                                                            break;
                                                        case 2:
                                                            translatedErrorMsg = requiredFieldMessage;
                                                            fieldTemp.setErrorMessage(translatedErrorMsg);
                                                            break;
                                                        case 3:
                                                            translatedErrorMsg = duplicateEmailMessage;
                                                            // Stores the rejected value so that the client-side
                                                            // Email check keeps this error until the user
                                                            // changes the value.
                                                            fieldTemp.setDuplicateValue(fieldTemp.getValue());
                                                            fieldTemp.setErrorMessage(translatedErrorMsg);
                                                            break;
                                                    }

                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    showLoading(false);

                                    // Re-enables touch that onConfirm blocked, since the activity
                                    // stays open on this path.
                                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                    listAdapter.notifyDataSetChanged();

                                    // Re-measures after notifyDataSetChanged so that rows grown by
                                    // error text fit inside the ScrollView.
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            measureListWithGroupCollapsed(expandableList, 0);
                                        }
                                    }, 1);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String error) {
                            showLoading(false);
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        }

                        @Override
                        public void onCancel() {
                            showLoading(false);
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        }
                    });
                    // The dialog is dismissed right after the request is queued, without waiting
                    // for the response.
                    alertDialogHelper.dismiss();
                }
            });
        } else {
            listAdapter.notifyDataSetChanged();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Group 0 is expanded before scrolling, because scrollToChild computes offsets
                    // inside group 0.
                    if (!expandableList.isGroupExpanded(0)) {
                        expandableList.expandGroup(0);
                    }
                    scrollToChild(expandableList, 0, scrollTarget);
                }
            }, 1);
        }

    }

    /**
     * Fills the fields that onConfirm copies into the request body.
     */
    private void loadCredentials() {
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");
        userId = prefs.getString("companyuserid", "");
        companyId = prefs.getString("companyid", "");
        preferredLanguage = prefs.getString("fulllanguage", "");
    }

    /**
     * Hands the selected file to the adapter, which shows it in the attachment row.
     */
    @Override
    public void onFileSelected(String fileName, boolean exists) {
        listAdapter.onFileSelected(fileName, exists);
    }

    /**
     * Used only when the storage permission is missing on API 23 and above; it fetches the image
     * directly without ImageLoader2.
     */
    private class PhotoDownloadTask extends AsyncTask<String, String, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... url) {
            Bitmap bitMap = null;
            try {
                URL imgUrl = new URL(url[0]);
                // URL.getContent returns an InputStream for image URLs over HTTP; the cast throws
                // otherwise, and the catch below then yields null.
                InputStream in = (InputStream) imgUrl.getContent();
                try {
                    bitMap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }

            return bitMap;
        }

        @Override
        protected void onPostExecute(Bitmap bitMap) {
            // The progress bar is hidden whether or not decoding succeeded; on null the
            // placeholder set in bindViews stays.
            photoProgress.setVisibility(View.GONE);
            if (bitMap != null) {
                profileImage.setImageBitmap(bitMap);
            }
        }
    }
}
