/*
 * Runs the user's profile screen. It fetches profile JSON from the server and parses it into
 * sections, template fields, entries and pick lists, then shows them in an expandable list nested
 * inside a scroll view whose height it computes by hand. onCreateView calls initPreferences,
 * loadStrings, bindViews and loadInitialData in that order, because each step reads preferences,
 * strings or views set by the one before it. The section lists and maps are handed by reference to
 * ProfileExpandableAdapter, so parsing fills them in place and then notifies the adapter. Changing
 * the photo uploads an original and a compressed copy through the S3 transfer utility, registers
 * both file names with the server, and stores the returned URLs in preferences.
 */
package com.pelvedor.timetecandroid.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.adapter.AlertItemAdapter;
import app.profile.ExpandableAdapterWrapper;
import app.profile.ProfileExpandableAdapter;
import app.storage.S3Provider;
import listeners.PageSelectListener;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.general.AttachmentPicker;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.FileDownloader;
import com.pelvedor.timetecandroid.general.PermissionHelper;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.ImageLoader2;
import com.pelvedor.timetecandroid.object.ImageLoader3;
import com.pelvedor.timetecandroid.object.Profile.PickListGroup;
import com.pelvedor.timetecandroid.object.Profile.PickListItem;
import com.pelvedor.timetecandroid.object.Profile.ProfileData;
import com.pelvedor.timetecandroid.object.Profile.ProfileField;
import com.pelvedor.timetecandroid.object.Profile.ProfileGroup;
import com.pelvedor.timetecandroid.object.Profile.ProfileSectionEntry;
import com.github.chrisbanes.photoview.PhotoView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment implements ProfileExpandableAdapter.ItemIconListener, PageSelectListener, AttachmentPicker.FileSelectionListener {
    /**
     * Static, so it points at the name view of whichever instance last ran bindViews;
     * loadInitialData writes the stored full name into it.
     */
    public static TextView fullNameView;
    private ExpandableListView expandableListView;
    private ImageView photoChangeIcon, userPhotoView;
    private ProgressBar photoProgress;
    /**
     * Static photo state shared across instances: localPhotoPath comes from onFileSelected, the
     * two names are built by the upload methods, and savePhotoToServer sends those names to the
     * server.
     */
    private static String originalPhotoName = "", resizedPhotoName = "", localPhotoPath = "";
    private ServerConnector apiClient;
    private String username;
    private String password;
    private Context context;
    private WebView webView;
    private AttachmentPicker imgPicker;
    /**
     * Both utilities come from S3Provider.getTransferUtility; one carries the original upload and
     * the other the compressed copy.
     */
    private TransferUtility originalImageUploader, resizedImageUploader;
    private List<TransferObserver> oriObserverList, resizedObserverList;
    private ClockingHelper cryptoHelper;
    private ServerConnector photoApiClient;
    /**
     * Holds the decoded full-size picture only long enough for imgPicker to write a compressed
     * copy of it.
     */
    private static Bitmap photoBitmap;
    private AlertDialog dialog;
    private ClockingRemarkDialog clockingRemarkDialog;
    /**
     * Set true by reloadProfile and reset to false in onPause, onStop and onDestroy.
     */
    public static boolean profileLoading;
    public static boolean needsRefresh;
    /**
     * ProfileGroup objects in the order they were parsed, which is the group order the adapter
     * receives.
     */
    private List<Object> sectionList;
    /**
     * Group key to rows, like sectionValues, except that an entry's Auto_No string is also added
     * ahead of its fields when it is not "0".
     */
    private LinkedHashMap<String, ArrayList<Object>> sectionValueMap;
    /**
     * Static, so it outlives a fragment instance: initPreferences creates it only when it is null,
     * and onDestroy empties it in place. It maps each group key to the field rows of that group's
     * entries.
     */
    private static LinkedHashMap<String, ArrayList<Object>> sectionValues;
    /**
     * Pick-list groups from the DataSource array; parseProfile clears and refills this same list
     * object, so the adapter's reference stays valid.
     */
    private ArrayList<PickListGroup> dataSourceList;
    /**
     * Group key to template fields, filled by parseFields through addFieldToSection.
     */
    private LinkedHashMap<String, ArrayList<Object>> sectionFieldMap;
    /**
     * Maps the localized option label to an action code: 1 view, 2 choose, 3 remove. Rebuilt on
     * every tap of the change-photo icon.
     */
    private LinkedHashMap<String, Integer> photoOptionsMap;
    /**
     * URLs built from the file names the server returns; they keep their previous value when the
     * response lacks the matching key.
     */
    private static String savedPhotoUrl = "", savedOriginalPhotoUrl = "";
    private String choosePhotoText, removePhotoText, timeoutTitle, timeoutMessage;
    /**
     * Built in onIconClick and used either at once (before Android M) or in onPageSelected after
     * the storage permission result.
     */
    String certificateUrl = "";
    private String neverAskAgain, askAgain, viewText;
    /**
     * Decided in onAttach from the host's class name; chooses between MainActivity and
     * SubContentActivity when the title and drawer views are updated.
     */
    private boolean isMainActivity = false;
    protected FragmentActivity hostActivity;
    private String activityName;
    /**
     * Lets the static showLoading reach a window to block and unblock touches; set in onAttach.
     */
    private static Activity staticActivity;
    private SharedPreferences userPrefs, languagePrefs;
    private ExpandableAdapterWrapper headerExpandableListView;
    private ProfileData profileData;
    /**
     * Elapsed-realtime timestamp in milliseconds of the last accepted handbook tap, used for a
     * two-second debounce.
     */
    private long lastClick = 0;
    private ProfileExpandableAdapter explvAdapter;
    /**
     * Static so that showLoading can be static and callable from listeners; the same view is also
     * passed to the adapter.
     */
    private static AVLoadingIndicatorView progressBar;
    private PermissionHelper permissionHelper;
    /**
     * Fragment arguments; when present the screen opens in full-profile mode via reloadProfile
     * instead of loadProfile.
     */
    private Bundle bundle;
    private View rootView;
    /**
     * True for Arabic or Persian; bindViews then picks the mirrored handbook and change-photo
     * views.
     */
    private boolean isRightToLeft = false;
    private LinearLayout llMainEmployeeHandbook, mainHandbookContainer, profileHeaderLayout;
    private TextView tvMainEmployeeHandbook;
    private String employeeHandbookString;
    private ScrollView scrollView;

    /**
     * Listener for original-photo uploads. It only hides the loader; it does not register anything
     * with the server.
     */
    private class FileUploadListener implements TransferListener {

        // Hides the loading indicator once the upload ends.
        @Override
        public void onError(int id, Exception e) {
            showLoading(false);
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        }

        @Override
        public void onStateChanged(int id, TransferState newState) {
            // Only COMPLETED is acted on; intermediate states such as in-progress or paused leave
            // the loader showing.
            if (newState.equals(TransferState.COMPLETED)) {
                showLoading(false);
            }
        }
    }

    /**
     * Listener for compressed-photo uploads. Its completion is what triggers the server call that
     * records the new photo names.
     */
    private class PhotoUploadListener implements TransferListener {
        @Override
        public void onError(int id, Exception ex) {
            showLoading(false);
            // Like every user-facing text here, it prefers the translated value stored in
            // languagePrefs and falls back to the bundled string resource.
            Toast.makeText(context, languagePrefs.getString("msg_uploadphotofailed",
                    getResources().getString(R.string.msg_uploadphotofailed)), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        }

        @Override
        public void onStateChanged(int id, TransferState newState) {
            if (newState.equals(TransferState.COMPLETED)) {
                showLoading(false);
                // savePhotoToServer reads the static originalPhotoName and resizedPhotoName, which
                // the upload methods set synchronously before any transfer can finish.
                savePhotoToServer();
            }
        }
    }

    @Override
    public void onFileSelected(String path, boolean isCameraSource) {
        if (isCameraSource) {
            localPhotoPath = path;
        } else {
            localPhotoPath = path;

            double fileSize;

            if (localPhotoPath != null && !localPhotoPath.equals("")) {
                // Converts bytes to megabytes: integer division gives whole KB, then the double
                // division gives MB. For example, 12,582,912 bytes gives 12288 KB, which is 12.0
                // MB and is rejected; 10,485,760 bytes gives exactly 10.0 MB, which is not above
                // 10 and is accepted.
                fileSize = Double.parseDouble(String.valueOf((new File(localPhotoPath).length() / 1024))) / 1024;
                if (fileSize > 10) {
                    this.clockingRemarkDialog.showSingleButton(languagePrefs.getString("alert", getResources().getString(R.string.alert)),
                            languagePrefs.getString("msg_filesizeexceed", getResources().getString(R.string.msg_filesizeexceed)), ClockingRemarkDialog.TYPE_KEY,
                            new ClockingRemarkDialog.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    clockingRemarkDialog.dismiss();
                                    localPhotoPath = "";
                                }
                            });
                    // Returning here starts no upload; the path is cleared only when the user
                    // confirms the size dialog.
                    return;
                }
            }
        }

        // Reached for camera paths and for gallery files within the limit; an empty or null path
        // does nothing.
        if (localPhotoPath != null && localPhotoPath != "") {
            originalImageUploader = S3Provider.getTransferUtility(context);
            oriObserverList = originalImageUploader
                    .getTransfersWithType(TransferType.UPLOAD);

            // Re-attaches a listener to every upload the utility still reports as unfinished (not
            // completed, failed or canceled), so leftover transfers also hide the loader when they
            // end.
            for (TransferObserver observer : oriObserverList) {

                if (!TransferState.COMPLETED.equals(observer.getState())
                        && !TransferState.FAILED.equals(observer.getState())
                        && !TransferState.CANCELED.equals(observer.getState())) {
                    observer.setTransferListener(new FileUploadListener());
                }
            }
            // The original file is queued first; the compressed copy does not exist until the try
            // block below has run.
            uploadOriginalPhoto(localPhotoPath);

            resizedImageUploader = S3Provider.getTransferUtility(context);
            resizedObserverList = resizedImageUploader
                    .getTransfersWithType(TransferType.UPLOAD);

            // Unfinished uploads in the second utility get PhotoUploadListener, whose completion
            // calls savePhotoToServer.
            for (TransferObserver observer : resizedObserverList) {
                if (!TransferState.COMPLETED.equals(observer.getState())
                        && !TransferState.FAILED.equals(observer.getState())
                        && !TransferState.CANCELED.equals(observer.getState())) {
                    observer.setTransferListener(new PhotoUploadListener());
                }
            }

            // Runs on the UI thread because it changes window flags and view visibility;
            // getActivity() must still be attached here.
            getActivity().runOnUiThread(new Runnable() {


                @Override
                public void run() {
                    showLoading(true);
                }
            });

            // Take the photo from the file path, save a compressed copy and upload it
            try {
                // Decodes the whole file into memory. imgPicker.saveCompressedBitmap writes the
                // smaller copy and exposes its location as savedPath, which the resized upload
                // then sends.
                FileInputStream fis = new FileInputStream(localPhotoPath);
                photoBitmap = BitmapFactory.decodeStream(fis);
                fis.close();

                imgPicker.saveCompressedBitmap(photoBitmap);
                uploadResizedPhoto(imgPicker.savedPath);
            } catch (Exception e) {
                // Any failure while reading, decoding or compressing is swallowed, and the resized
                // upload is then not started.
                String time = e.getLocalizedMessage();
            }
        }
    }

    /**
     * Builds ProfileField objects from a JSON array. When a group is given, each field is also
     * recorded in sectionFieldMap in JSON order, while the returned list is sorted by
     * ProfileField's natural ordering. If a JSONException occurs partway, the fields read so far
     * are returned unsorted, because the sort line is skipped.
     */
    private ArrayList<ProfileField> parseFields(JSONArray objArray, ProfileGroup group) {
        ArrayList<ProfileField> fieldList = new ArrayList<>();
        try {
            for (int j = 0; j < objArray.length(); j++) {
                ProfileField profileField = new ProfileField();
                JSONObject jObject = objArray.getJSONObject(j);
                profileField.setFieldName(jObject.getString("fieldName"));
                profileField.setDisplayName(jObject.getString("DisplayName"));
                // org.json returns the text "null" from getString for a JSON null, so that text is
                // mapped back to a Java null for both Value and ValueID.
                profileField.setValue(jObject.getString("Value").equals("null") ? null : jObject.getString("Value"));
                profileField.setValueId(jObject.getString("ValueID").equals("null") ? null : jObject.getString("ValueID"));
                profileField.setValueType(jObject.getString("ValueType"));
                // These typed getters throw JSONException if a key is missing or has the wrong
                // type, which stops parsing of the remaining fields.
                profileField.setSequence(jObject.getInt("Sequence"));
                profileField.setFieldId(jObject.getInt("FieldID"));
                profileField.setAllowEdit(jObject.getBoolean("AllowEdit"));
                profileField.setNumberOfLines(jObject.getInt("NumberOfLines"));
                profileField.setLengthOfDigit(jObject.getInt("LengthOfDigit"));
                profileField.setDecimalPlace(jObject.getInt("DecimalPlace"));
                profileField.setMaxLength(jObject.getInt("MaxLength"));
                profileField.setUnique(jObject.getBoolean("Unique"));
                profileField.setRequired(jObject.getBoolean("IsRequired"));
                fieldList.add(profileField);

                // Template fields arrive with a group and go into sectionFieldMap; entry fields
                // are parsed with a null group and are not recorded there.
                if (group != null) {
                    addFieldToSection(group, profileField);
                }
            }

            Collections.sort(fieldList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return fieldList;
    }

    /**
     * Builds a fresh ProfileData and refills dataSourceList from the response. The section lists
     * and maps are only appended to here; reloadProfile empties them before it sends its request.
     * A JSONException stops parsing where it happens and returns whatever was built so far.
     */
    private ProfileData parseProfile(String response) {
        profileData = new ProfileData();
        dataSourceList.clear();
        ArrayList<ProfileGroup> groupList = new ArrayList<>();
        ArrayList<ProfileField> fieldList = new ArrayList<>();
        ArrayList<ProfileSectionEntry> sectionDataList;

        try {
            JSONObject dataObj = new JSONObject(response);

            // The flag is read as a string; Boolean.parseBoolean yields true only for "true",
            // ignoring case, and anything else gives false.
            if (dataObj.has("isAllowEditProfilePhoto")) {
                profileData.setAllowEditProfilePhoto(Boolean.parseBoolean(dataObj.getString("isAllowEditProfilePhoto")));
            }
            // Read section if available
            if (dataObj.has("section")) {
                // Each section becomes a ProfileGroup holding its template fields and its list of
                // data entries.
                JSONArray sectionObj = dataObj.getJSONArray("section");
                if (sectionObj.length() > 0) {
                    for (int i = 0; i < sectionObj.length(); i++) {
                        ProfileGroup profileGroup = new ProfileGroup();
                        sectionDataList = new ArrayList<>();
                        JSONObject sectionData = sectionObj.getJSONObject(i);
                        profileGroup.setSectionName(sectionData.getString("sectionName"));
                        profileGroup.setHeaderName(sectionData.getString("headerName"));
                        profileGroup.setSectionVisible(sectionData.getBoolean("sectionVisible"));
                        profileGroup.setMultiDataSection(sectionData.getBoolean("isMultiDataSection"));
                        profileGroup.setSequence(sectionData.getInt("sequence"));
                        profileGroup.setAllowEdit(sectionData.getBoolean("isAllowEdit"));

                        // Registers the template fields in sectionFieldMap as a side effect,
                        // through the group argument.
                        fieldList = parseFields(sectionData.getJSONArray("template"), profileGroup);
                        if (fieldList != null) {
                            profileGroup.setTemplateFields(fieldList);
                        }

                        // sectionData is required: if it is missing, a JSONException ends all
                        // parsing, and profileData never gets its section list because setSections
                        // runs after the loop.
                        JSONArray hdDataObj = sectionData.getJSONArray("sectionData");
                        if (hdDataObj.length() > 0) {
                            for (int k = 0; k < hdDataObj.length(); k++) {
                                JSONObject containerDataObj = hdDataObj.getJSONObject(k);
                                ProfileSectionEntry dataValue = new ProfileSectionEntry();
                                // Auto_No is optional; when it is present, addSectionData adds it
                                // to sectionValueMap ahead of the fields unless it equals "0".
                                if (containerDataObj.has("Auto_No")) {
                                    dataValue.setAutoNo(containerDataObj.getString("Auto_No"));
                                }

                                if (containerDataObj.has("Fields")) {
                                    fieldList = parseFields(containerDataObj.getJSONArray("Fields"), null);
                                    if (fieldList != null) {
                                        dataValue.setFields(fieldList);
                                    }
                                }

                                sectionDataList.add(dataValue);
                                // Adds the entry's fields to the shared maps right away, so the
                                // adapter sees rows in JSON order rather than sorted order.
                                addSectionData(profileGroup, dataValue);
                            }
                            // The group keeps its own copy of the entry list alongside the shared
                            // maps.
                            profileGroup.setSectionData(sectionDataList);
                        } else {
                            // Create a fake object (just use it to display group header)
                            addSection(profileGroup);
                        }

                        // A group is collected whether or not it has entries; sections without
                        // entries were registered through addSection just above.
                        groupList.add(profileGroup);
                    }

                    // Sorting affects only profileData's own list; sectionList keeps the parse
                    // order that the adapter displays.
                    Collections.sort(groupList);
                    profileData.setSections(groupList);
                }
            }

            // Read data source if available
            if (dataObj.has("DataSource")) {
                // Each DataSource element becomes a pick-list group with a name and its items
                // sorted by PickListItem's natural ordering.
                JSONArray dsObj = dataObj.getJSONArray("DataSource");
                if (dsObj.length() > 0) {
                    for (int l = 0; l < dsObj.length(); l++) {
                        PickListGroup pickListGroup = new PickListGroup();
                        ArrayList<PickListItem> pickListItems = new ArrayList<>();
                        JSONObject dataListObj = dsObj.getJSONObject(l);

                        if (dataListObj.has("Name")) {
                            pickListGroup.setName(dataListObj.getString("Name"));
                        }

                        if (dataListObj.has("Data")) {
                            JSONArray listObj = dataListObj.getJSONArray("Data");
                            for (int m = 0; m < listObj.length(); m++) {
                                JSONObject itemObj = listObj.getJSONObject(m);
                                PickListItem pickListItem = new PickListItem();
                                pickListItem.setValue(itemObj.getString("Value"));
                                pickListItem.setText(itemObj.getString("Text"));
                                // Sequence arrives as a string and is converted with
                                // Integer.parseInt.
                                pickListItem.setSequence(Integer.parseInt(itemObj.getString("Sequence")));
                                // A JSON null Parentid reads as the text "null" and leaves the
                                // parent id unset.
                                if (!itemObj.getString("Parentid").equals("null")) {
                                    pickListItem.setParentId(itemObj.getString("Parentid"));
                                }
                                pickListItems.add(pickListItem);
                            }

                            Collections.sort(pickListItems);
                            pickListGroup.setItems(pickListItems);
                        }

                        // Because this is the same list the adapter holds, the new pick lists are
                        // visible to it without passing anything new.
                        dataSourceList.add(pickListGroup);
                    }

                    profileData.setDataSources(dataSourceList);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return profileData;
    }

    /**
     * Request code 1 is the one used by both pickPhoto and onPageSelected when they open the image
     * picker; canceled results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            imgPicker.onResult(data, false);
        }

    }

    /**
     * Kept as a field because the posted scroll Runnable reads it after this method returns.
     */
    int scrollOffset = 0;

    /**
     * Called from the group-click listener before the list toggles the group, so
     * isGroupExpanded(index) still shows the state before the click. It sizes the list to its full
     * content height, because a list inside a ScrollView cannot scroll on its own. When the group
     * is about to expand, it scrolls so that group's header sits at the top.
     */
    private void measureAndScrollToGroup(final ExpandableListView exlv, final int index) {
        // Get the ExpandableListView adapter
        ExpandableListAdapter adapter = exlv.getExpandableListAdapter();

        // Initialize variables to store the total height
        int totalHeight = 0;
        int groupCount = adapter.getGroupCount();

        // Create a width specification for measuring
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(exlv.getWidth(), View.MeasureSpec.EXACTLY);

        // Loop through each group to calculate its height and add it to totalHeight
        for (int i = 0; i < groupCount; i++) {
            // Obtain the group view from the adapter
            View groupView = adapter.getGroupView(i, false, null, exlv);

            // Measure the group view based on the specified width and let it decide the height
            groupView.measure(widthMeasureSpec, View.MeasureSpec.UNSPECIFIED);
            totalHeight += groupView.getMeasuredHeight();

            // Count the children of every group that is expanded once this click has toggled the clicked group
            if ((exlv.isGroupExpanded(i) && i != index) || ( !exlv.isGroupExpanded(i) && i == index)) {
                int childCount = adapter.getChildrenCount(i);
                for (int j = 0; j < childCount; j++) {
                    // Obtain the child view from the adapter
                    View childView = adapter.getChildView(i, j, false, null, exlv);

                    // Measure the child view based on the specified width and let it decide the height
                    childView.measure(widthMeasureSpec, View.MeasureSpec.UNSPECIFIED);
                    totalHeight += childView.getMeasuredHeight();
                }
            }
        }

        // Get the layout parameters of the ExpandableListView
        ViewGroup.LayoutParams params = exlv.getLayoutParams();

        // Calculate the total height including dividers
        totalHeight += exlv.getDividerHeight() * (groupCount - 1);

        // Set a minimum height if the calculated total height is too small
        if (totalHeight < 10) {
            // A near-empty list still gets 200 px so that the view stays visible.
            totalHeight = 200;
        }

        // Set the calculated height to the ExpandableListView
        params.height = totalHeight;
        exlv.setLayoutParams(params);
        exlv.requestLayout();  // Request layout to apply the changes

        // Calculate the scrollOffset value if the target group is not already expanded
        if (!expandableListView.isGroupExpanded(index)) {
            // Initialize the scrollOffset variable
            scrollOffset = 0;

            // The offset is the height of every group header above the target plus the children of
            // those above it that are expanded. Because i is always below index, the i == index
            // branch below never applies in this loop.
            for (int i = 0; i < index; i++) {
                // Obtain the group view from the adapter
                View groupView = adapter.getGroupView(i, false, null, exlv);

                // Measure the group view based on the specified width and let it decide the height
                groupView.measure(widthMeasureSpec, View.MeasureSpec.UNSPECIFIED);
                scrollOffset += groupView.getMeasuredHeight();

                // Add the children of every group above the target that stays expanded
                if ((exlv.isGroupExpanded(i) && i != index) || ( !exlv.isGroupExpanded(i) && i == index)) {
                    int childCount = adapter.getChildrenCount(i);
                    for (int j = 0; j < childCount; j++) {
                        // Obtain the child view from the adapter
                        View childView = adapter.getChildView(i, j, false, null, exlv);

                        // Measure the child view based on the specified width and let it decide the height
                        childView.measure(widthMeasureSpec, View.MeasureSpec.UNSPECIFIED);
                        scrollOffset += childView.getMeasuredHeight();
                    }
                }
            }

            // Post a delayed task to scroll the ScrollView to the calculated position
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The profile header and handbook block sit above the list inside the same
                    // ScrollView, so their heights are added to reach the list's coordinate space.
                    scrollView.scrollTo(0, profileHeaderLayout.getMeasuredHeight() + mainHandbookContainer.getMeasuredHeight() + scrollOffset);
                }
            }, 1);
        }
    }

    /**
     * Same height calculation as above, but it uses the list's current expanded state; it is
     * called after expandGroup has already taken effect.
     */
    private void measureListHeight(ExpandableListView exlv, int expandedGroupIndex) {
        // Get the ExpandableListView adapter
        ExpandableListAdapter adapter = exlv.getExpandableListAdapter();

        // Initialize variables to store the total height
        int totalHeight = 0;
        int groupCount = adapter.getGroupCount();

        // Create a width specification for measuring
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(exlv.getWidth(), View.MeasureSpec.EXACTLY);

        // Loop through each group to calculate its height and add it to totalHeight
        for (int i = 0; i < groupCount; i++) {
            // Obtain the group view from the adapter
            View groupView = adapter.getGroupView(i, false, null, exlv);

            // Measure the group view based on the specified width and let it decide the height
            groupView.measure(widthMeasureSpec, View.MeasureSpec.UNSPECIFIED);
            totalHeight += groupView.getMeasuredHeight();

            // If the group is expanded loop through its children and calculate their heights and add them to totalHeight
            if (exlv.isGroupExpanded(i)) {
                int childCount = adapter.getChildrenCount(i);
                for (int j = 0; j < childCount; j++) {
                    // Obtain the child view from the adapter
                    View childView = adapter.getChildView(i, j, false, null, exlv);

                    // Measure the child view based on the specified width and let it decide the height
                    childView.measure(widthMeasureSpec, View.MeasureSpec.UNSPECIFIED);
                    totalHeight += childView.getMeasuredHeight();
                }
            }
        }

        // Get the layout parameters of the ExpandableListView
        ViewGroup.LayoutParams params = exlv.getLayoutParams();

        // Add the total height of dividers to the total height of the list
        totalHeight += exlv.getDividerHeight() * (groupCount - 1);

        // Set a minimum height if the total height is too small
        if (totalHeight < 10) {
            totalHeight = 200;
        }

        // Set the calculated height to the ExpandableListView
        params.height = totalHeight;
        exlv.setLayoutParams(params);
        exlv.requestLayout();  // Request layout to apply the changes
    }

    /**
     * Registers a group with empty row lists, so the adapter can show a header for a section that
     * has no entries.
     */
    private void addSection(ProfileGroup group) {
        // Create a fake object (just use it to display group header)
        sectionList.add(group);
        sectionValues.put(group.getGroupKey(), new ArrayList<Object>());
        sectionValueMap.put(group.getGroupKey(), new ArrayList<Object>());
    }

    /**
     * Relies on sectionValues keeping insertion order in step with sectionList; addSection and
     * addSectionData add a group to both in the same call. Only field rows are counted, so Auto_No
     * strings in sectionValueMap do not make a group count as non-empty.
     */
    private void expandFirstNonEmptyGroup() {
        // Expand the first group that has rows
        for (int i = 0; i < sectionValues.size(); i++) {
            final int gIndex = i;
            if (((ArrayList) sectionValues.values().toArray()[i]).size() == 0) {
                continue;
            }
            expandableListView.expandGroup(gIndex);
            // Resets the scroll to the top, then measures after a one-millisecond post so the
            // expansion is included in the height.
            scrollView.scrollTo(0, 0);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    measureListHeight(expandableListView, gIndex);
                }
            }, 1);
            // Only the first group with rows is expanded; if every group is empty, nothing is
            // expanded and the list height is not set here.
            break;
        }

    }

    /**
     * Appends one entry's data to the shared collections, creating the group's lists on first use.
     * Example: an entry with Auto_No "17" and 3 fields adds 3 rows to sectionValues and 4 items to
     * sectionValueMap ("17" first, then the 3 fields).
     */
    private void addSectionData(ProfileGroup group, ProfileSectionEntry dataValue) {
        if (!sectionList.contains(group)) {
            sectionList.add(group);
        }

        if (!sectionValues.containsKey(group.getGroupKey())) {
            sectionValues.put(group.getGroupKey(), new ArrayList<Object>());
            sectionValueMap.put(group.getGroupKey(), new ArrayList<Object>());
        }

        // An Auto_No of "0" is not added to sectionValueMap.
        if (!dataValue.getAutoNo().equals("0")) {
            sectionValueMap.get(group.getGroupKey()).add(dataValue.getAutoNo());
        }

        if (sectionValueMap == null || sectionValues == null || sectionValueMap.size() == 0 || sectionValues.size() == 0) {
            return;
        }

        ArrayList<ProfileField> dataList = dataValue.getFields();

        for (int i = 0; i < dataList.size(); i++)
        {
            sectionValues.get(group.getGroupKey()).add(dataList.get(i));
            sectionValueMap.get(group.getGroupKey()).add(dataList.get(i));
        }

    }

    /**
     * Basic-mode fetch (App "TA"), used when the fragment has no arguments; it keeps the handbook
     * container visible. Unlike reloadProfile, it does not clear the shared collections before
     * parsing.
     */
    private void loadProfile() {
        mainHandbookContainer.setVisibility(View.VISIBLE);
        showLoading(true);
        JSONObject postData = new JSONObject();
        try {
            postData.put("Username", username);
            // This is the stored digest: verifyPasswordAndReload compares md5Hex of the typed
            // password against this same value.
            postData.put("MD5Password", password);
            postData.put("UID", userPrefs.getString("companyuserid", ""));
            postData.put("CompanyID", userPrefs.getString("companyid", ""));
            postData.put("App", "TA");
            postData.put("PreferredLanguage", userPrefs.getString("fulllanguage", ""));
            postData.put("EditSection", 0);

            String transactionPostData = postData.toString();

            apiClient.sendRequest(transactionPostData, "Profile/GetProfileV2", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    showLoading(false);
                    // Mode 1 makes the photo open a preview when tapped, whatever the edit
                    // permission in the response.
                    loadPhoto(1);
                    profileData = parseProfile(response);
                    // The adapter already holds the collections that parseProfile just filled, so
                    // notifying it is enough to redraw.
                    explvAdapter.notifyDataSetChanged();
                    expandFirstNonEmptyGroup();
                }

                @Override
                public void onError(String error) {
                    // The flag is not "FullProfile", so choosing retry calls loadProfile again.
                    showTimeoutRetry(error, "Profile/GetProfileV2");
                    showLoading(false);
                }

                @Override
                public void onCancel() {
                    showLoading(false);
                }
            });
        } catch (JSONException err) {
            String time = err.getLocalizedMessage();
        }
    }

    /**
     * Creates the group's template-field list the first time the group is seen; repeated calls
     * append, with no check for duplicates.
     */
    private void addFieldToSection(ProfileGroup group, ProfileField profileField) {
        if (!sectionFieldMap.containsKey(group.getGroupKey())) {
            sectionFieldMap.put(group.getGroupKey(), new ArrayList<Object>());
        }

        sectionFieldMap.get(group.getGroupKey()).add(profileField);
    }

    /**
     * Shows the stored timeout title and message. Retry re-runs the full or basic fetch depending
     * on the flag; cancel hides both the page loader and the photo spinner.
     */
    private void showTimeoutRetry(String message, final String flag){
        this.clockingRemarkDialog.showRetryDialog(timeoutTitle, timeoutMessage,
                new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        clockingRemarkDialog.dismiss();
                        if ("FullProfile".equals(flag)) {
                            reloadProfile();
                        } else {
                            loadProfile();
                        }
                    }

                    @Override
                    public void onCancel2() {
                        clockingRemarkDialog.dismiss();
                        showLoading(false);
                        if(photoProgress != null){
                            photoProgress.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Must run first in onCreateView: it sets context (the application context), both preference
     * files, the dialog, the helpers, the RTL flag and the shared collections. Collections are
     * created only when null, so a static sectionValues left by an earlier instance is reused.
     */
    private void initPreferences() {
        if (isMainActivity){
            MainActivity activity = (MainActivity) getActivity();
            // Registers this fragment's tag with MainActivity under the key "profile".
            activity.storeScreenKey("profile",getTag());
        }
        context = getActivity().getApplicationContext();
        userPrefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        languagePrefs = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);

        // Custom Dialog
        this.clockingRemarkDialog = new ClockingRemarkDialog(getActivity());

        // Helper class and objects
        cryptoHelper = new ClockingHelper(getActivity());
        imgPicker = new AttachmentPicker(getActivity(), this);

        String language = userPrefs.getString("language", "en");
        // Matching ignores case, so "AR" and "ar" both switch the layout to right-to-left.
        if(language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")){
            isRightToLeft = true;
        } else{
            isRightToLeft = false;
        }

        photoApiClient = new ServerConnector(context, getActivity());

        if (sectionList == null) {
            sectionList = new ArrayList<Object>();
        }

        if (sectionValues == null) {
            sectionValues = new LinkedHashMap<>();
        }

        if (sectionValueMap == null) {
            sectionValueMap = new LinkedHashMap<>();
        }

        if (sectionFieldMap == null) {
            sectionFieldMap = new LinkedHashMap<>();
        }

        if (dataSourceList == null) {
            dataSourceList = new ArrayList<>();
        }
    }

    /**
     * Chooses the mode: with no arguments it runs the basic loadProfile. With arguments it resets
     * the adapter's static rowsByGroup and runs the full reloadProfile, but only when sectionList
     * is empty, so a rebuilt view that still has parsed data is not fetched again.
     */
    private void loadInitialData(){

        String fullName = userPrefs.getString("fullname", "");
        fullNameView.setText(fullName);

        Boolean isAllowEdit = Boolean.parseBoolean(userPrefs.getString("isallowedit", "false"));

        if (bundle == null) {
            bundle = getArguments();
        }

        if (bundle == null) {
            loadProfile();
        } else {
            if (sectionList.size() == 0) {
                ProfileExpandableAdapter.rowsByGroup = new HashMap<>();
                reloadProfile();
            }

        }
    }

    /**
     * Loads the localized texts, each falling back to a string resource, plus the API client and
     * stored credentials. It must run before bindViews, which uses the handbook text, and before
     * loadInitialData, which sends requests.
     */
    private void loadStrings() {
        neverAskAgain = languagePrefs.getString("permission_neveraskagain_attachment", getResources().getString(R.string.permission_neveraskagain_attachment));
        askAgain = languagePrefs.getString("permission_askagain_attachment", getResources().getString(R.string.permission_askagain_attachment));
        String error1 = languagePrefs.getString("error", getResources().getString(R.string.error));
        timeoutTitle = languagePrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));
        timeoutMessage = languagePrefs.getString("msgtimeout", getResources().getString(R.string.msgtimeout));
        viewText = languagePrefs.getString("view", getResources().getString(R.string.view));
        choosePhotoText = languagePrefs.getString("choosephoto", getResources().getString(R.string.choosephoto));
        removePhotoText = languagePrefs.getString("removephoto", getResources().getString(R.string.removephoto));
        employeeHandbookString = languagePrefs.getString("employeeHandbook", getResources().getString(R.string.employeehandbook));

        apiClient = new ServerConnector(context, getActivity());
        username = userPrefs.getString("username", "");
        password = userPrefs.getString("password", "");
    }

    /**
     * Finds and wires the views. In right-to-left mode it takes the mirrored handbook and
     * change-photo views. The change-photo icon stays hidden until showPhotoOptions runs. The
     * adapter is created only once per fragment instance.
     */
    private void bindViews(View v) {
        progressBar = (AVLoadingIndicatorView) v.findViewById(R.id.avi);
        profileHeaderLayout = (LinearLayout)v.findViewById(R.id.v_profile_header);
        mainHandbookContainer = (LinearLayout)v.findViewById(R.id.ll_mainemployeehandbook);
        tvMainEmployeeHandbook = (TextView) v.findViewById(R.id.tv_employeehandbook);
        if(isRightToLeft){
            llMainEmployeeHandbook = (LinearLayout)v.findViewById(R.id.ll_employeehandbook_ar);
            tvMainEmployeeHandbook  = (TextView) v.findViewById(R.id.tv_employeehandbook_ar);
            photoChangeIcon = (ImageView) v.findViewById(R.id.iv_changePhoto_ar);
        } else{
            llMainEmployeeHandbook = (LinearLayout)v.findViewById(R.id.ll_employeehandbook);
            tvMainEmployeeHandbook  = (TextView) v.findViewById(R.id.tv_employeehandbook);
            photoChangeIcon = (ImageView) v.findViewById(R.id.iv_changePhoto);
        }
        photoChangeIcon.setVisibility(View.GONE);

        // rootView is the view passed in as v from onCreateView, so both lookups search the same
        // layout.
        expandableListView = (ExpandableListView) rootView.findViewById(R.id.profile_expandable_list_view);
        expandableListView.setDivider(getResources().getDrawable(R.color.border_color));


        llMainEmployeeHandbook.setVisibility(View.VISIBLE);
        tvMainEmployeeHandbook.setText(employeeHandbookString);

        LinearLayout headerLayout = (LinearLayout) v.findViewById(R.id.v_profile_header);

        // Web view
        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(true);
            settings.setAllowFileAccessFromFileURLs(true);
        }

        // Init photo
        photoProgress = (ProgressBar) v.findViewById(R.id.userphoto_pb);
        photoProgress.setVisibility(View.VISIBLE);
        userPhotoView = (ImageView) v.findViewById(R.id.userphoto);
        fullNameView = (TextView) v.findViewById(R.id.tv_profile_fullname);
        scrollView = (ScrollView)v.findViewById(R.id.scroll_profile);



        llMainEmployeeHandbook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two-second debounce: a tap at 5000 ms is accepted, and a second tap at 6500 ms
                // is ignored because the difference, 1500 ms, is under 2000.
                if (SystemClock.elapsedRealtime() - lastClick < 2000){
                    return;
                }
                ProfileFragment.this.lastClick = SystemClock.elapsedRealtime();
                Intent intent = new Intent(context,SubContentActivity.class);
                intent.putExtra("parent","profileFragment");
                startActivity(intent);
                // Zero animation resources turn off the transition when the handbook screen opens.
                getActivity().overridePendingTransition(0,0);
            }
        });

        // Init adapter
        if (explvAdapter == null) {
            // Receives the shared collections by reference, so later parses become visible after
            // notifyDataSetChanged. ExpandableAdapterWrapper is the adapter actually set on the
            // list.
            explvAdapter = new ProfileExpandableAdapter(context, rootView, getActivity(), progressBar, sectionList, sectionValues, sectionValueMap, dataSourceList, sectionFieldMap, ProfileFragment.this);
            headerExpandableListView = new ExpandableAdapterWrapper(explvAdapter);
            expandableListView.setAdapter(headerExpandableListView);
        }
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                measureAndScrollToGroup(parent,groupPosition);

                // Returning false lets the list do its normal expand or collapse after the
                // measuring step, which is why measureAndScrollToGroup sees the state before the
                // toggle.
                return false;
            }
        });
        // Puts the scrollbar on the side matching the reading direction; only "ar" and "fa"
        // exactly move it to the left.
        if (!userPrefs.getString("language", "en").equals("ar") && !userPrefs.getString("language", "en").equals("fa")) {
            scrollView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);
            expandableListView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);
        } else{
            scrollView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
            expandableListView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);

        }
    }

    /**
     * Shows the stored photo in both the profile view and the MainActivity drawer view, whose
     * static fields must already be set. Callers pass 1 from loadProfile and 2 from reloadProfile
     * and after a photo save. Clicks are disabled first and turned back on only under the rule
     * below.
     */
    private void loadPhoto(final int fragmentCreated) {
        ImageView navUserPhoto = MainActivity.navUserPhotoView;
        ProgressBar navUserPhotoProgress = MainActivity.userPhotoProgress;
        String photoUrlString = userPrefs.getString("photourl", "");
        photoProgress.setVisibility(View.GONE);
        navUserPhotoProgress.setVisibility(View.GONE);
        userPhotoView.setClickable(false);
        if (!photoUrlString.isEmpty() && !photoUrlString.equalsIgnoreCase("null")) {
            int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On Android M and later without write-storage permission, the picture is fetched
                // by PhotoLoadTask into the profile view only; the drawer photo is left unchanged
                // on this path.
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    new PhotoLoadTask().execute(photoUrlString);
                } else {
                    ImageLoader2 imageLoader = new ImageLoader2(context);
                    imageLoader.displayImageResetDefault(photoUrlString, userPhotoView, photoProgress,userPrefs.getString("gender",""));
                    imageLoader.displayImageResetDefault(photoUrlString,navUserPhoto,navUserPhotoProgress,userPrefs.getString("gender",""));
                }
            } else {
                ImageLoader2 imageLoader = new ImageLoader2(context);
                imageLoader.displayImageResetDefault(photoUrlString, userPhotoView, photoProgress,userPrefs.getString("gender",""));
                imageLoader.displayImageResetDefault(photoUrlString,navUserPhoto,navUserPhotoProgress,userPrefs.getString("gender",""));
            }
            // Mode 1 always enables the preview. Mode 2 enables it only when the last parse
            // forbade photo editing. In reloadProfile this runs before parseProfile, so
            // profileData here is the previous parse, or null on the first one.
            if (fragmentCreated == 1 || (fragmentCreated == 2 && profileData != null && !profileData.isAllowEditProfilePhoto())) {
                userPhotoView.setClickable(true);
                userPhotoView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        showPhotoPreview();

                    }
                });
            }
        }else {
            // An empty or "null" URL is still passed to ImageLoader2 together with the stored
            // gender value.
            ImageLoader2 imageLoader = new ImageLoader2(context);
            imageLoader.displayImageResetDefault(photoUrlString, userPhotoView, photoProgress,userPrefs.getString("gender",""));
            imageLoader.displayImageResetDefault(photoUrlString,navUserPhoto,navUserPhotoProgress,userPrefs.getString("gender",""));
        }
    }

    /**
     * Static so that upload listeners and other holders of the view can call it. While it shows,
     * the window takes no touches. It does nothing until bindViews has set progressBar, and it
     * needs staticActivity from onAttach.
     */
    public static void showLoading(boolean show) {
        if (progressBar != null) {
            if (show) {
                staticActivity.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.show();
            } else {
                staticActivity.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                progressBar.setVisibility(View.GONE);
                progressBar.hide();
            }
        }
    }

    /**
     * Downloads and decodes the photo off the UI thread; onPostExecute then runs on the UI thread
     * to hide the spinner and show the result.
     */
    private class PhotoLoadTask extends AsyncTask<String, String, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... args) {

            Bitmap bitmap = null;
            try {
                InputStream in = (InputStream) new URL(
                        args[0]).getContent();
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                String time = e.getLocalizedMessage();
            }
            // Any network or decode error gives null, and onPostExecute then keeps the current
            // image.
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            photoProgress.setVisibility(View.GONE);
            if (bitmap != null) {
                userPhotoView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * On Android M and later it asks for camera and storage permission with code 32803, and
     * onPageSelected opens the chooser once the result arrives; nothing happens if no
     * PermissionHelper has been set. Older versions open the document picker right away with
     * request code 1.
     */
    public void pickPhoto() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (permissionHelper != null) {
                permissionHelper.request(32803,
                        PermissionHelper.cameraStoragePermissions, neverAskAgain, askAgain);
            }
        } else {
            Intent intent = imgPicker.getDocumentIntent(AttachmentPicker.IMAGE_TYPES, true);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Injected by the host so that permission results come back through onPageSelected.
     */
    public void setPermissionRequester(PermissionHelper p) {
        permissionHelper = p;
    }

    /**
     * Uploads the chosen file under a fixed per-user key, so each new upload replaces the previous
     * object. Example: company "C1", user "U2" and a path ending in "img.jpg" give "C1-U2-" plus
     * the first 10 hex characters of md5Hex("C1-U2"), then "_Ori.jpg".
     */
    private void uploadOriginalPhoto(String path) {
        if (path != null && path != "") {

            String photoName = "";

            File savedPhotoFile = null;

            photoName = path.substring(path.lastIndexOf('/') + 1, path.length());

            savedPhotoFile = new File(path);

            String companyId = userPrefs.getString("companyid", "");
            String userId = userPrefs.getString("userid", "");
            // The extension is taken only when the last dot comes after the last slash, so
            // "/a.b/photo" yields no extension.
            String fileType = path.lastIndexOf(".") > path.lastIndexOf("/") ? path.substring(path.lastIndexOf(".")) : "";
            String myFileName = "";

            myFileName = companyId + "-" + userId + "-" + cryptoHelper.md5Hex(companyId + "-" + userId).substring(0, 10) + "_Ori" + fileType;

            originalPhotoName = myFileName;

            try {
                if (myFileName.equalsIgnoreCase("")) {
                    originalPhotoName = URLEncoder.encode(photoName, "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Send to S3
            TransferObserver observer;
            // The CloudServer preference selects the bucket; the object goes under userphoto/ with
            // public-read access.
            if (userPrefs.getString("CloudServer", "").equalsIgnoreCase("mobiletest.cloud-host.example")) {
                observer = originalImageUploader.upload(
                        "static.cloud-files.example",
                        "userphoto/" + originalPhotoName, savedPhotoFile, CannedAccessControlList.PublicRead);
            } else {
                observer = originalImageUploader.upload(
                        "files.cloud-files.example",
                        "userphoto/" + originalPhotoName, savedPhotoFile, CannedAccessControlList.PublicRead);
            }
            // The new observer gets FileUploadListener directly, so this upload's completion or
            // error hides the loader.
            oriObserverList.add(observer);
            observer.setTransferListener(new FileUploadListener());

        }
    }

    /**
     * Same naming scheme as the original but without "_Ori", using the extension after the last
     * dot of the compressed file's path, so the resized copy also replaces itself on every upload.
     */
    private void uploadResizedPhoto(String path) {
        if (path != null && path != "") {

            String photoName = "";


            File savedPhotoFile = null;

            photoName = path.substring(path.lastIndexOf('/') + 1, path.length());

            savedPhotoFile = new File(path);

            String companyId = userPrefs.getString("companyid", "");
            String userId = userPrefs.getString("userid", "");
            String fileType = path.substring(path.lastIndexOf("."));
            String myFileName = "";

            myFileName = companyId + "-" + userId + "-" + cryptoHelper.md5Hex(companyId + "-" + userId).substring(0, 10) + fileType;

            resizedPhotoName = myFileName;

            try {
                if (myFileName.equalsIgnoreCase("")) {

                    resizedPhotoName = URLEncoder.encode(photoName, "UTF-8");
                }


            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();

            }

            // Send to S3
            TransferObserver observer;
            if (userPrefs.getString("CloudServer", "").equalsIgnoreCase("mobiletest.cloud-host.example")) {
                observer = resizedImageUploader.upload(
                        "static.cloud-files.example",
                        "userphoto/" + resizedPhotoName, savedPhotoFile, CannedAccessControlList.PublicRead);
            } else {
                observer = resizedImageUploader.upload(
                        "files.cloud-files.example",
                        "userphoto/" + resizedPhotoName, savedPhotoFile, CannedAccessControlList.PublicRead);
            }

            // The observer is kept in oriObserverList; no listener is attached to it in this
            // method.
            oriObserverList.add(observer);
        }
    }

    /**
     * Sends the current photo file names to the server. It is called after an upload completes and
     * also by the remove option, where both names have just been cleared to empty strings. On a
     * true Status it stores the returned URLs in preferences and refreshes the photo in mode 2; a
     * false Status only hides the loader.
     */
    public void savePhotoToServer() {
        JSONObject postDataObj = new JSONObject();

        try {
            postDataObj.put("Username", userPrefs.getString("username", ""));
            postDataObj.put("MD5Password", userPrefs.getString("password", ""));
            postDataObj.put("ResizePhotoFileName", resizedPhotoName);
            postDataObj.put("OriginalPhotoFileName", originalPhotoName);

            String postData = postDataObj.toString();
            showLoading(true);
            photoApiClient.sendRequest(postData, "Profile/SetPhotoV2", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    String result = "";

                    try {
                        JSONObject responseJson = new JSONObject(response);
                        boolean responseStatus = responseJson.getBoolean("Status");
                        showLoading(false);
                        if (responseStatus) {
                            if (responseJson.has("PhotoFileName")) {
                                result = responseJson.getString("PhotoFileName");

                                // An empty returned name clears the URL, so the stored photo
                                // becomes empty.
                                if (!result.equals("")) {
                                    if (userPrefs.getString("CloudServer", "").equalsIgnoreCase("mobiletest.cloud-host.example")) {
                                        savedPhotoUrl = "https://s3.amazonaws.com/static.cloud-files.example/userphoto/" + result;
                                    } else {
                                        savedPhotoUrl = "https://s3.amazonaws.com/files.cloud-files.example/userphoto/" + result;
                                    }

                                } else {
                                    savedPhotoUrl = "";

                                }
                            }

                            if (responseJson.has("PhotoFileOri")) {
                                result = responseJson.getString("PhotoFileOri");

                                if (!result.equals("")) {
                                    if (userPrefs.getString("CloudServer", "").equalsIgnoreCase("mobiletest.cloud-host.example")) {
                                        savedOriginalPhotoUrl = "https://s3.amazonaws.com/static.cloud-files.example/userphoto/" + result;
                                    } else {
                                        savedOriginalPhotoUrl = "https://s3.amazonaws.com/files.cloud-files.example/userphoto/" + result;
                                    }

                                } else {
                                    savedOriginalPhotoUrl = "";
                                }
                            }

                            // commit writes synchronously, so the loadPhoto(2) call below already
                            // reads the new URLs.
                            userPrefs.edit()
                                    .putString("photourlOri", savedOriginalPhotoUrl)
                                    .commit();

                            userPrefs.edit()
                                    .putString("photourl", savedPhotoUrl)
                                    .commit();

                            // photourlmain receives the same value as the resized photo URL.
                            userPrefs.edit()
                                    .putString("photourlmain", savedPhotoUrl)
                                    .commit();

                            String time = "image uploaded successfully" + userPrefs.getString("photourl", "");

                            loadPhoto(2);
                        }
                    } catch (JSONException err) {
                        showLoading(false);
                    }

                }

                @Override
                public void onError(String error) {
                    showLoading(false);
                }

                @Override
                public void onCancel() {
                    showLoading(false);
                }
            });

        } catch (JSONException err) {
            err.printStackTrace();
        }
    }

    /**
     * Builds a certificate download URL from the section title and file name; a title other than
     * the three known ones leaves the folder part empty. Demo accounts always use the first
     * bucket. On Android M and later the download waits for storage permission (code 32801); older
     * versions download at once into "/Profile/".
     */
    @Override
    public void onIconClick(String title, String fileName) {
        certificateUrl = "";
        String method ="";
        if(title.equals("Certifications")){
            method = "CertificationsCertificate";
        }else if(title.equals("Education")){
            method = "EducationCertificate";
        }else if(title.equals("Skills")){
            method = "SkillCertificate";
        }

        if (userPrefs.getBoolean("isdemo", false)) {
            certificateUrl = "https://s3.amazonaws.com/static.cloud-files.example/"+method+"/"+fileName;
        } else {
            if (userPrefs.getString("CloudServer", "").equalsIgnoreCase("mobiletest.cloud-host.example")) {
                certificateUrl = "https://s3.amazonaws.com/static.cloud-files.example/"+method+"/"+fileName;
            } else {
                certificateUrl = "https://s3.amazonaws.com/files.cloud-files.example/"+method+"/"+fileName;
            }
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionHelper != null) {
                permissionHelper.request(32801,
                        PermissionHelper.storagePermissions, neverAskAgain, askAgain);
            }
        } else {

            if (!certificateUrl.isEmpty()){
                FileDownloader d = new FileDownloader(getActivity(), true, "/Profile/");
                d.startDownload(certificateUrl);
            }
        }



    }

    /**
     * Opens a full-screen viewer only when write-storage permission is granted and at least one
     * stored URL is set; otherwise it does nothing. The original photo is preferred over the
     * resized one. Tapping the image toggles the overlay that holds the close button.
     */
    public void showPhotoPreview() {
        String photoUrlString = userPrefs.getString("photourl", "");
        String photoOriUrlString = userPrefs.getString("photourlOri", "");
        int hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A missing value, an empty string or the text "null" all count as no photo.
        boolean emptyOri = photoOriUrlString == null || photoOriUrlString.isEmpty() || photoOriUrlString.equals("null");
        boolean emptyPhoto = photoUrlString == null || photoUrlString.isEmpty() || photoUrlString.equals("null");
        if (hasPermission == PackageManager.PERMISSION_GRANTED && (!emptyOri || !emptyPhoto)) {
            View mView = LayoutInflater.from(context).inflate(R.layout.custom_imageview, null);
            final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            final LinearLayout overlayLayout = (LinearLayout) mView.findViewById(R.id.ll_overlay_option);
            overlayLayout.setVisibility(View.VISIBLE);
            overlayLayout.bringToFront();

            LinearLayout closeButton = (LinearLayout) mView.findViewById(R.id.ll_img_close);
            LinearLayout detailsLayout = (LinearLayout) mView.findViewById(R.id.ll_title);
            detailsLayout.setVisibility(View.GONE);
            PhotoView imageView = (PhotoView) mView.findViewById(R.id.photo_view);
            final ProgressBar progressBar = (ProgressBar) mView.findViewById(R.id.progressBar);
            ImageLoader3 imageLoader = new ImageLoader3(context);

            if (!emptyOri) {
                imageLoader.display(photoOriUrlString, userPrefs.getString("gender", ""), imageView, progressBar,5);

            } else if (!emptyPhoto) {
                imageLoader.display(photoUrlString, userPrefs.getString("gender", ""), imageView, progressBar, 6);
            }

            dialog.setContentView(mView);
            dialog.show();
            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.cancel();
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (overlayLayout != null) {
                        if (overlayLayout.getVisibility() == View.VISIBLE) {

                            overlayLayout.setVisibility(View.GONE);
                        } else {
                            overlayLayout.setVisibility(View.VISIBLE);
                        }
                    } else {

                        dialog.cancel();
                    }

                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof FragmentActivity) {
            hostActivity = (FragmentActivity) context;
            // Object.toString gives the class name, then "@", then a hash; the part before "@" is
            // compared with MainActivity's full class name, ignoring case.
            activityName = hostActivity.toString().split("@")[0];
            if (activityName.equalsIgnoreCase("com.pelvedor.timetecandroid.MainActivity")) {
                isMainActivity = true;
            } else {
                isMainActivity = false;
            }
        }

        // Stored in a static field so that the static showLoading can reach a window.
        staticActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout must be inflated before initPreferences, because bindViews and the adapter
        // read rootView.
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        initPreferences();
        loadStrings();
        bindViews(rootView);
        loadInitialData();

        return rootView;
    }

    /**
     * Empties the shared collections in place instead of replacing them, so the static
     * sectionValues stays usable by the next instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        profileLoading = false;

        if (sectionList != null) {
            sectionList.clear();
        }
        if (sectionValues != null) {
            sectionValues.clear();
        }

        if (sectionValueMap != null) {
            sectionValueMap.clear();
        }

        if (sectionFieldMap != null) {
            sectionFieldMap.clear();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        profileLoading = false;
    }

    /**
     * A true "isProfileSaved" preference triggers a full reload every time the screen resumes; the
     * flag is not reset here.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (userPrefs.getBoolean("isProfileSaved", false)) {
            reloadProfile();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        profileLoading = false;
    }

    /**
     * Receives permission results through PermissionHelper, using the same codes passed to
     * request.
     */
    @Override
    public void onPageSelected(int actionCode) {
        Intent intent;
        // 32803: permission for picking a photo, 32801: permission for downloading a certificate
        switch (actionCode) {
            case 32803:
                intent = imgPicker.getChooserIntent(0, 0, AttachmentPicker.IMAGE_TYPES, true);
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                startActivityForResult(intent, 1);
                break;
            case 32801:
                // An empty URL means no certificate is waiting, so nothing is downloaded.
                if (!certificateUrl.isEmpty()){
                    FileDownloader d = new FileDownloader(getActivity(), true, "/Profile/");
                    d.startDownload(certificateUrl);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Full-profile fetch (App "Profile"). It hides the handbook, empties the shared collections
     * and redraws the list before sending the request, so old rows do not stay on screen during
     * loading.
     */
    public void reloadProfile() {
        ProfileFragment.profileLoading = true;

        if (mainHandbookContainer != null){
            mainHandbookContainer.setVisibility(View.GONE);
        }
        showLoading(true);
        if (sectionList != null) {
            sectionList.clear();
            sectionValues.clear();
            sectionValueMap.clear();
            sectionFieldMap.clear();
            // bindViews has already created the adapter by the time this can run from onCreateView
            // or onResume.
            explvAdapter.notifyDataSetChanged();
        }

        JSONObject postData = new JSONObject();
        cryptoHelper = new ClockingHelper(getActivity());
        try {
            postData.put("Username", username);
            postData.put("MD5Password", password);
            postData.put("UID", userPrefs.getString("companyuserid", ""));
            postData.put("CompanyID", userPrefs.getString("companyid", ""));
            postData.put("App", "Profile");
            postData.put("PreferredLanguage", userPrefs.getString("fulllanguage", ""));
            postData.put("EditSection", 0);

            String transactionPostData = postData.toString();

            apiClient.sendRequest(transactionPostData, "Profile/GetProfileV2", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    showLoading(false);

                    // Starts the refreshed content at the top, then updates the host's title and
                    // hides its extra controls, depending on which activity hosts the fragment.
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                    if (isMainActivity){
                        MainActivity activity = (MainActivity) getActivity();
                        MainActivity.imgDot.setVisibility(View.GONE);
                        activity.contentTitleView.setText(languagePrefs.getString("fullprofile",getResources().getString(R.string.fullprofile)));
                    } else{
                        SubContentActivity.optionButton.setVisibility(View.GONE);
                        SubContentActivity.titleView.setText(languagePrefs.getString("fullprofile",getResources().getString(R.string.fullprofile)));
                    }
                    loadPhoto(2);
                    profileData = parseProfile(response);
                    // When photo editing is allowed, the change-photo icon with its menu replaces
                    // tap-to-preview; otherwise the photo stays clickable.
                    if(profileData.isAllowEditProfilePhoto()){
                        userPhotoView.setClickable(false);
                        showPhotoOptions();
                    } else{
                        userPhotoView.setClickable(true);
                    }
                    explvAdapter.notifyDataSetChanged();
                    expandFirstNonEmptyGroup();

                }

                @Override
                public void onError(String error) {
                    // "FullProfile" makes the retry button call reloadProfile instead of
                    // loadProfile.
                    showTimeoutRetry(error, "FullProfile");
                    showLoading(false);
                }

                @Override
                public void onCancel() {
                    showLoading(false);
                }
            });
        } catch (JSONException err) {
            String time = err.getLocalizedMessage();
        }
    }

    /**
     * Confirms identity before showing the full profile. md5Hex of the typed password must equal
     * the stored digest exactly, as a case-sensitive string match. A match closes the dialog,
     * resets rowsByGroup and reloads; a mismatch shows the error and keeps the dialog open.
     */
    public void verifyPasswordAndReload() {
        clockingRemarkDialog.showPasswordDialog(languagePrefs.getString("viewfullprofile", getResources().getString(R.string.viewfullprofile)), languagePrefs.getString("msg_viewfullprofile", getResources().getString(R.string.msg_viewfullprofile)) + " \"" + username + "\"", new ClockingRemarkDialog.PasswordListener() {
            @Override
            public void onPasswordSubmit(String password, TextView tvError) {
                cryptoHelper = new ClockingHelper(getActivity());
                String md5 = cryptoHelper.md5Hex(password);

                // Check if entered password correct or not
                if (md5.equals(ProfileFragment.this.password)) {
                    // Hide password error message first
                    tvError.setVisibility(View.GONE);

                    // Close dialog and start loading all data
                    clockingRemarkDialog.dismiss();
                    ProfileExpandableAdapter.rowsByGroup = new HashMap<>();
                    reloadProfile();
                } else {
                    // Display password error message
                    tvError.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPasswordCancel() {
                clockingRemarkDialog.dismiss();
            }
        });
    }
    /**
     * Shows the change-photo icon and wires it to a menu. With no stored photo only "choose" is
     * offered; otherwise view, choose and remove appear in that order, which the LinkedHashMap
     * preserves. Labels are the map keys, so two identical translated labels would collapse into
     * one option.
     */
    public void showPhotoOptions(){
        photoChangeIcon.setVisibility(View.VISIBLE);
        ProfileFragment.this.photoChangeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                photoOptionsMap = new LinkedHashMap<String, Integer>();
                if (userPrefs.getString("photourl", "").equals("")) {
                    photoOptionsMap.put(choosePhotoText, 2);
                } else {
                    photoOptionsMap.put(viewText, 1);
                    photoOptionsMap.put(choosePhotoText, 2);
                    photoOptionsMap.put(removePhotoText, 3);
                }
                View v = LayoutInflater.from(getActivity()).inflate(
                        R.layout.custom_alert_dialog_listview, null);
                RelativeLayout headerLayout = (RelativeLayout) v
                        .findViewById(R.id.rlHeader);
                headerLayout.setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        v.getContext());

                builder.setView(v);
                ListView listView = (ListView) v
                        .findViewById(R.id.customListView);
                final List<String> StringList = new ArrayList<String>(
                        photoOptionsMap.keySet());
                listView.setAdapter(new AlertItemAdapter(v
                        .getContext(), 0, StringList));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // Cleared before acting, so the remove option sends empty names to
                        // savePhotoToServer.
                        originalPhotoName = "";
                        resizedPhotoName = "";
                        switch (photoOptionsMap.get(StringList.get(position))) {
                            case 1:
                                showPhotoPreview();
                                break;
                            case 3:
                                // Removal clears photourl and photourlmain locally (photourlOri is
                                // left as it is) and resets the drawer photo border before telling
                                // the server.
                                userPrefs.edit().putString("photourl", "")
                                        .apply();
                                userPrefs.edit()
                                        .putString("photourlmain", "")
                                        .apply();
                                MainActivity.navUserPhoto.setBorderWidth(0);
                                MainActivity.navUserPhoto.setBorderColor(0);
                                savePhotoToServer();
                                break;
                            case 2:
                                // Camera option here

                                pickPhoto();

                                break;
                            default:
                                break;
                        }
                        // dialog is assigned below, before the list can be tapped, so it refers to
                        // this menu when the click arrives.
                        dialog.dismiss();
                    }
                });

                dialog = builder.create();
                dialog.show();
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_round);
                // The menu takes 90% of the screen width; for example, a 1080-pixel-wide display
                // gives 972 pixels.
                double width = Resources.getSystem().getDisplayMetrics().widthPixels;
                dialog.getWindow().setLayout((int)(width * 0.9), LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        });
    }
}
