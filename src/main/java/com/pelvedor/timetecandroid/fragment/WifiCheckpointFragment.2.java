package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.object.Checkpoint;
import com.pelvedor.timetecandroid.object.FiveFieldEntry;
import com.pelvedor.timetecandroid.object.SelectableItem;
import com.pelvedor.timetecandroid.object.WorkingLocationLoader;
import com.wang.avi.AVLoadingIndicatorView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiCheckpointFragment extends Fragment implements WorkingLocationLoader.LocationListCallback {

    private Context context;
    private SharedPreferences prefs, langPrefs;
    private MainActivity mainActivity;
    private View rootView;
    private LinearLayout rightLayout, checkpointLayout, contentLayout, contentView;
    private ImageView arrowImage;
    private AVLoadingIndicatorView loadingIndicator;

    private TextView checkpointNameText;
    private TextView ssidText;
    private String lastAutoNo;
    private TextView countTextView;
    private TextView assignedTextView;

    private static List<String> selectedUserIds;
    private static List<String> checkpointTypeList;
    public static int selectedCount2;
    private ArrayList<FiveFieldEntry> allDivisionItems;
    private ArrayList<SelectableItem> allCheckpoints2 = new ArrayList<>();
    private ArrayList<SelectableItem> assignedUsers = new ArrayList<>();
    private ArrayList<String> checkedDivisionIds2;
    private ArrayList<String> allDivisionIds;
    private boolean isRightToLeft = false;
    private ServerConnector apiClient;
    private String companyId;
    private String username;
    private String md5Password;
    private String checkpointAutoNo;
    public Boolean isLoading;
    private String currentGroup;
    private Boolean cachedSelectAll;
    private ArrayList<SelectableItem> cachedUsers = new ArrayList<>();
    private ArrayList<FiveFieldEntry> accessList;
    private ArrayList<Checkpoint> divisions = new ArrayList<>();
    private String logBuffer;
    private String accessControlCache;
    private WorkingLocationLoader.LocationListCallback callback;

    /**
     * Fetches the users or divisions assigned to one WiFi checkpoint and rebuilds the detail view
     * from the reply. The JSON body carries the stored credentials, company id, checkpoint auto
     * number and type. The reply's own "Type" field, not the type sent, decides which branch
     * renders.
     */
    private void loadCheckpointUsers(String checkpointAutoNo, String checkpointType) {
        showLoading(true);
        ClockingHelper helper = new ClockingHelper(context);
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("Username", username);
            jsonRequest.put("MD5Password", md5Password);
            jsonRequest.put("Type", checkpointType);
            jsonRequest.put("CompanyId", companyId);
            jsonRequest.put("WifiCheckpointAutoNo", checkpointAutoNo);
            String requestBody = jsonRequest.toString();
            isLoading = false;

            apiClient.sendRequest(requestBody, "ClockingV2/WifiClocking/GetWifiCheckpointUserDivision", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject checkpointData = new JSONObject(response);
                        JSONArray locationDetails = checkpointData.getJSONArray("CheckpointUserDivision");
                        currentGroup = checkpointData.getString("Type");
                        cachedSelectAll = false;

                        // All per-checkpoint state is reset before repopulating, so data from a
                        // previously opened checkpoint does not carry over. checkedDivisionIds2
                        // and allDivisionIds must already exist before this call.
                        checkedDivisionIds2.clear();
                        allDivisionIds.clear();
                        lastAutoNo = "";
                        // selectedUserIds is static and shared across instances, so it is replaced
                        // with a new list rather than cleared.
                        selectedUserIds = new ArrayList<>();
                        allCheckpoints2.clear();
                        assignedUsers.clear();
                        cachedUsers.clear();

                        // The assignment array is checked for emptiness via its string form. With
                        // no assignments, the count reads (0) and the list is hidden.
                        if (locationDetails.toString().equalsIgnoreCase("[]")) {
                            countTextView.setText(langPrefs.getString("userassigned", getResources().getString(R.string.userassigned)) + " (0)");
                            assignedTextView.setText("");
                            assignedTextView.setVisibility(View.GONE);
                            // getContext() requires the fragment to still be attached when the
                            // reply arrives.
                            float density = getContext().getResources().getDisplayMetrics().density;
                            // Converts dp to pixels, rounding to nearest. With density 2.625, 5dp
                            // gives (int) 13.625 = 13 and 20dp gives (int) 53.0 = 53. The arrow
                            // gets a 5dp top margin when the list is hidden and 15dp when it is
                            // shown.
                            int topMargin = (int) (5 * density + 0.5f);
                            int size = (int) (20 * density + 0.5f);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
                            // In right-to-left layouts the arrow is pinned left with its side gap
                            // on the left, mirroring the normal right-side placement.
                            if (isRightToLeft) {
                                layoutParams.setMargins(size, topMargin, 0, 0);
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                            } else {
                                layoutParams.setMargins(0, topMargin, size, 0);
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            }
                            arrowImage.setLayoutParams(layoutParams);
                        } else if (currentGroup.equalsIgnoreCase("user")) {
                            countTextView.setText(langPrefs.getString("userassigned", getResources().getString(R.string.userassigned)) + " ("
                                    + locationDetails.length() + ")");
                            // Sort users by name, A-Z
                            JSONArray tempArray = new JSONArray();
                            List<JSONObject> jsonValues = new ArrayList<JSONObject>();
                            for (int i = 0; i < locationDetails.length(); i++) {
                                jsonValues.add(locationDetails.getJSONObject(i));
                            }
                            // Collections.sort is stable, so names that match ignoring case keep
                            // the server's order. If either "name" is missing, the pair compares
                            // equal.
                            Collections.sort(jsonValues, new Comparator<JSONObject>() {
                                @Override
                                public int compare(JSONObject a, JSONObject b) {
                                    String valA = new String();
                                    String valB = new String();
                                    try {
                                        valA = (String) a.get("name");
                                        valB = (String) b.get("name");
                                    } catch (JSONException e) {
                                    }
                                    return valA.toLowerCase().compareTo(valB.toLowerCase());
                                }
                            });
                            for (int i = 0; i < locationDetails.length(); i++) {
                                tempArray.put(jsonValues.get(i));
                            }
                            String usersString = "";
                            for (int i = 0; i < locationDetails.length(); i++) {
                                JSONObject userJson = tempArray.getJSONObject(i);
                                // Entries with an empty uid are skipped entirely. The count shown
                                // above still uses the full server length.
                                if (!userJson.getString("uid").isEmpty()) {
                                    SelectableItem userItem = new SelectableItem();
                                    userItem.id = userJson.getString("uid");
                                    userItem.name = userJson.getString("name");
                                    userItem.division = userJson.getString("division_id");
                                    // lastAutoNo becomes a comma-joined uid list, e.g. "12,15".
                                    // usersString joins names with <br> so Html.fromHtml shows one
                                    // per line.
                                    if (lastAutoNo.equalsIgnoreCase("")) {
                                        lastAutoNo = userJson.getString("uid");
                                    } else {
                                        lastAutoNo = lastAutoNo + "," + userJson.getString("uid");
                                    }
                                    if (usersString.equalsIgnoreCase("")) {
                                        usersString = userJson.getString("name");
                                    } else {
                                        usersString = usersString + "<br>" + userJson.getString("name");
                                    }
                                    // Without full division rights, only users whose division is
                                    // in "uAccessControl" enter the three lists. lastAutoNo and
                                    // usersString above still include every user with a uid.
                                    if (!prefs.getBoolean("isfulldivisionright", false)) {
                                        // If have right but not full access, add all division right to a ArrayList
                                        ArrayList<String> divisionRightList = new ArrayList<>();
                                        // An empty "uAccessControl" splits to a single empty
                                        // string, so only users with an empty division would
                                        // match.
                                        String[] accessControlStr = prefs.getString("uAccessControl", "").split(",");
                                        for (int j = 0; j < accessControlStr.length; j++) {
                                            divisionRightList.add(accessControlStr[j]);
                                        }
                                        if (divisionRightList.contains(userItem.division)) {
                                            // The current user goes first
                                            if (userItem.id.equalsIgnoreCase(prefs.getString("companyuserid", ""))) {
                                                allCheckpoints2.add(0, userItem);
                                                assignedUsers.add(0, userItem);
                                                cachedUsers.add(0, userItem);
                                            } else {
                                                allCheckpoints2.add(userItem);
                                                assignedUsers.add(userItem);
                                                cachedUsers.add(userItem);
                                            }
                                        }
                                    } else {
                                        // Add whole list
                                        if (userItem.id.equalsIgnoreCase(prefs.getString("companyuserid", ""))) {
                                            allCheckpoints2.add(0, userItem);
                                            assignedUsers.add(0, userItem);
                                            cachedUsers.add(0, userItem);
                                        } else {
                                            allCheckpoints2.add(userItem);
                                            assignedUsers.add(userItem);
                                            cachedUsers.add(userItem);
                                        }
                                    }
                                }
                            }
                            assignedTextView.setText(Html.fromHtml("<font color='#333333'>" + usersString + "</font>"));
                            float density = getContext().getResources().getDisplayMetrics().density;
                            int topMargin = (int) (15 * density + 0.5f);
                            int size = (int) (20 * density + 0.5f);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
                            if (isRightToLeft) {
                                layoutParams.setMargins(size, topMargin, 0, 0);
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                            } else {
                                layoutParams.setMargins(0, topMargin, size, 0);
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            }
                            arrowImage.setLayoutParams(layoutParams);
                            assignedTextView.setVisibility(View.VISIBLE);
                            refreshRemovableUsers();
                        } else if (currentGroup.equalsIgnoreCase("division")) {
                            allDivisionItems = new ArrayList<>();
                            String allDivisionIds = "";
                            String checkedDivisionIds ="";
                            for (int i = 0; i < locationDetails.length(); i++) {
                                JSONObject divisionJson = locationDetails.getJSONObject(i);
                                FiveFieldEntry divisionInfo = new FiveFieldEntry();
                                divisionInfo.id = divisionJson.getString("ID");
                                divisionInfo.parentId = divisionJson.getString("ParentID");
                                divisionInfo.division = divisionJson.getString("Division");
                                allDivisionItems.add(divisionInfo);
                                if (divisionJson.getString("selected").equalsIgnoreCase("yes")) {
                                    // A division counts as checked only if it is also in the
                                    // "divisionlist" preference. allDivisionIds still receives
                                    // every division the server marks selected.
                                    String[] accessDivisions = prefs.getString("divisionlist", "").split(",");
                                    for (int k = 0; k < accessDivisions.length; k++) {
                                        if (divisionJson.getString("ID").equalsIgnoreCase(accessDivisions[k])) {
                                            // Ids are collected with a trailing comma, e.g.
                                            // "3,7,". split(",") drops the trailing empty piece,
                                            // giving ["3","7"]. If no selected division is also in
                                            // "divisionlist", the string stays "" and split yields
                                            // one empty string.
                                            checkedDivisionIds = checkedDivisionIds + divisionJson.getString("ID") + ",";
                                        }
                                    }
                                    allDivisionIds = allDivisionIds + divisionJson.getString("ID") + ",";
                                }
                            }
                            JSONArray tempArray = new JSONArray();
                            JSONArray userDivisionList = checkpointData.getJSONArray("DivisionUserList");
                            ArrayList<SelectableItem> divisionUsers = new ArrayList<>();
                            // Every division's UserList is flattened into one array, so the users
                            // can be sorted together regardless of division.
                            for (int i = 0; i < userDivisionList.length(); i++) {
                                JSONObject divisionUsers2 = userDivisionList.getJSONObject(i);
                                JSONArray usersArray = divisionUsers2.getJSONArray("UserList");
                                for (int j = 0; j < usersArray.length(); j++) {
                                    tempArray.put(usersArray.getJSONObject(j));
                                }
                            }

                            // Start sorting to A-Z
                            JSONArray finalJsonArray = new JSONArray();
                            List<JSONObject> jsonValues = new ArrayList<JSONObject>();
                            for (int i = 0; i < tempArray.length(); i++) {
                                jsonValues.add(tempArray.getJSONObject(i));
                            }
                            // Same case-insensitive A-Z sort as the user branch, but keyed on
                            // "Name" as this reply spells it.
                            Collections.sort(jsonValues, new Comparator<JSONObject>() {
                                @Override
                                public int compare(JSONObject a, JSONObject b) {
                                    String valA = new String();
                                    String valB = new String();
                                    try {
                                        valA = (String) a.get("Name");
                                        valB = (String) b.get("Name");
                                    } catch (JSONException e) {
                                    }
                                    return valA.toLowerCase().compareTo(valB.toLowerCase());
                                }
                            });
                            for (int i = 0; i < tempArray.length(); i++) {
                                finalJsonArray.put(jsonValues.get(i));
                            }
                            for (int i = 0; i < finalJsonArray.length(); i++) {
                                SelectableItem userItem = new SelectableItem();
                                userItem.id = finalJsonArray.getJSONObject(i).getString("UID");
                                userItem.userId = finalJsonArray.getJSONObject(i).getString("User_ID");
                                userItem.name = finalJsonArray.getJSONObject(i).getString("Name");
                                userItem.division = finalJsonArray.getJSONObject(i).getString("Division");
                                divisionUsers.add(userItem);
                            }
                            // An empty allDivisionIds means the server marked no division as
                            // selected.
                            if (!allDivisionIds.equalsIgnoreCase("")) {
                                if (checkedDivisionIds.equalsIgnoreCase("") && allDivisionIds.equalsIgnoreCase("")) {
                                    // None of the divisions are found
                                    cachedSelectAll = false;
                                } else {
                                    String[] checkedDivisionArray = checkedDivisionIds.split(",");
                                    cachedSelectAll = hasEnoughDivisions(checkedDivisionArray);
                                    for (int i = 0; i < checkedDivisionArray.length; i++) {
                                        checkedDivisionIds2.add(checkedDivisionArray[i]);
                                    }
                                    String[] allDevisionArray = allDivisionIds.split(",");
                                    // Adding all division to a list for future comparison
                                    for (int i = 0; i < allDevisionArray.length; i++) {
                                        // The local allDivisionIds string shadows the field of the
                                        // same name, so the qualified form is needed to reach the
                                        // list.
                                        WifiCheckpointFragment.this.allDivisionIds.add(allDevisionArray[i]);
                                    }
                                }
                                // Drops the trailing comma that every appended id carries, e.g.
                                // "3,7," becomes "3,7". This cannot go negative, because the
                                // string is non-empty here and always ends in a comma.
                                allDivisionIds = allDivisionIds.substring(0, allDivisionIds.length() - 1);
                                assignedTextView.setText(Html.fromHtml("" + buildUserSummaryHtml(allDivisionIds, divisionUsers)));
                                float density = getContext().getResources().getDisplayMetrics().density;
                                int topMargin = (int) (15 * density + 0.5f);
                                int size = (int) (20 * density + 0.5f);
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
                                if (isRightToLeft) {
                                    layoutParams.setMargins(size, topMargin, 0, 0);
                                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                                } else {
                                    layoutParams.setMargins(0, topMargin, size, 0);
                                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                }
                                arrowImage.setLayoutParams(layoutParams);
                                // In division mode the count label carries no number, unlike the
                                // user branch.
                                countTextView.setText(langPrefs.getString("userassigned", getResources().getString(R.string.userassigned)));
                                assignedTextView.setVisibility(View.VISIBLE);
                            } else {
                                // No any divisions are selected
                                WifiCheckpointFragment.this.checkedDivisionIds2.clear();
                                WifiCheckpointFragment.this.allDivisionIds.clear();
                                cachedSelectAll = false;
                                countTextView.setText(langPrefs.getString("userassigned", getResources().getString(R.string.userassigned)) + " (0)");
                                assignedTextView.setText("");
                                assignedTextView.setVisibility(View.GONE);
                                float density = getContext().getResources().getDisplayMetrics().density;
                                int topMargin = (int) (5 * density + 0.5f);
                                int size = (int) (20 * density + 0.5f);
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
                                if (isRightToLeft) {
                                    layoutParams.setMargins(size, topMargin, 0, 0);
                                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                                } else {
                                    layoutParams.setMargins(0, topMargin, size, 0);
                                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                }
                                arrowImage.setLayoutParams(layoutParams);
                            }
                        }
                        // The toolbar switches to detail mode only after the whole reply parses.
                        // On a JSONException these steps and showLoading(false) are skipped.
                        mainActivity.contentMenuIcon.setImageResource(R.drawable.ic_back);
                        MainActivity.contentOptionButton.setVisibility(View.GONE);
                        mainActivity.onOffSwitch.setVisibility(View.VISIBLE);
                        checkpointLayout.setVisibility(View.GONE);
                        contentView.setVisibility(View.VISIBLE);
                        mainActivity.contentTitleView.setText(langPrefs.getString("wificheckpointdetails", getResources().getString(R.string.wificheckpointdetails)));
                        showLoading(false);
                    } catch (JSONException e) {
                        e.getMessage();
                    }
                    // Runs after both a successful and a failed parse, since it sits outside the
                    // try.
                    finishDetailsLoading();
                }

                @Override
                public void onError(String errorMessage) {
                    // The endpoint path is passed along with the error text.
                    handleServerResponse(errorMessage, "ClockingV2/WifiClocking/GetWifiCheckpointUserDivision");
                }

                @Override
                public void onCancel() {
                }
            });
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    /**
     * Prepares the checkpoint list screen. The static selection lists and selectedCount2 are reset
     * on every setup, since static fields outlive any one fragment instance.
     */
    private void setupWifiCheckpointView() {
        initComponents();
        loadStrings();
        bindViews(rootView);
        loadAccessRights();
        selectedUserIds = new ArrayList<>();
        checkpointTypeList = new ArrayList<>();
        selectedCount2 = 0;
        // The plus button is shown and enabled on the list screen. The detail view hides it again
        // once a checkpoint's data loads.
        MainActivity.contentOptionButton.setImageResource(R.drawable.icn_plus);
        MainActivity.contentOptionButton.setVisibility(View.VISIBLE);
        MainActivity.contentOptionButton.setClickable(true);
        MainActivity.contentOptionButton.setEnabled(true);
        MainActivity.contentOptionButton.setAlpha(1f);
    }
}
