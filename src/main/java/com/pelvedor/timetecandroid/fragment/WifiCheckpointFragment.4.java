package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.Checkpoint;
import com.pelvedor.timetecandroid.object.FiveFieldEntry;
import com.pelvedor.timetecandroid.object.SystemRole;
import com.pelvedor.timetecandroid.object.WorkingLocationLoader;
import com.wang.avi.AVLoadingIndicatorView;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WifiCheckpointFragment extends Fragment implements WorkingLocationLoader.LocationListCallback {
    private WorkingLocationLoader locationLoader;
    private WorkingLocationLoader.LocationListCallback callback;
    private Context context;
    private View rootView;
    private SharedPreferences prefs;
    private SharedPreferences langPrefs;
    private ServerConnector apiClient;
    private com.pelvedor.timetecandroid.general.ClockingRemarkDialog dialogHelper;
    private String checkpointBssid;
    private String checkpointSsid;
    private String checkpointName;
    private String checkpointNote;
    private String checkpointId;
    private String currentGroup;
    private ArrayList<Checkpoint> allCheckpoints;
    private ArrayList<Checkpoint> filteredCheckpoints = new ArrayList<>();
    private boolean isFiltering = false;
    private boolean isRightToLeft = false;
    private boolean fullDivisionRight;
    private String accessControlCache;
    private String accessControlIds;
    private boolean isAccessCustomized = false;
    private String wifiSettingAutoNo;
    private ArrayList<FiveFieldEntry> accessList;
    private int actionCode;
    private ArrayList<FiveFieldEntry> divisionItems = new ArrayList<>();
    private ArrayList<FiveFieldEntry> assignedOrgNodes = new ArrayList<>();
    private LinearLayout contentLayout;
    private int checkedCount;
    private int selectedId = -1;
    private AVLoadingIndicatorView loadingIndicator;
    private String companyId;
    private String username;
    private String md5Password;
    private String language;
    private MainActivity mainActivity;
    private SwipeMenuListView listView;
    private SearchView searchView;
    private SwipeRefreshLayout refreshLayout;
    private boolean actionFlag;
    private String searchHint;
    private String errorText;
    private String timeoutTitle;
    private String timeoutMessage;
    private String allLabel;
    private String alertLabel;
    private String offLocationMessage;
    private String gpsMessage;
    private String wifiCreateTitle;
    private String wifiCreateDescription;
    private String loadingText;
    private String noWorkingLocationText;
    private String workingLocationLabel;
    private String orgStructureLabel;

    // Offers to retry the request identified by url after it timed out.
    private void handleServerResponse(String response, String url) {
        // The endpoint path is matched ignoring case. A path that matches no branch shows no
        // dialog and leaves the loading indicator as it is.
        if (url.equalsIgnoreCase("ClockingV2/WifiClocking/GetWifiCheckpoint")) {
            dialogHelper.showRetryDialog(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    loadWifiCheckpoints();
                }

                @Override
                public void onCancel() {
                    dialogHelper.dismiss();
                    // Every cancel branch hides the loading indicator so the screen is not left
                    // spinning after the user gives up.
                    showLoading(false);
                }
            });
        } else if (url.equalsIgnoreCase("ClockingV2/WifiClocking/SetWifiCheckpoint")) {
            dialogHelper.showRetryDialog(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    // The retry resends whatever the checkpoint fields hold when the user taps, so
                    // those fields must not be changed while this dialog is open.
                    saveWifiCheckpoint(actionCode, checkpointId, checkpointSsid, checkpointBssid, checkpointName, checkpointNote, selectedId, checkedCount);
                }

                @Override
                public void onCancel() {
                    dialogHelper.dismiss();
                    showLoading(false);
                }
            });
        } else if (url.equalsIgnoreCase("ClockingV2/WifiClocking/SetWifiCheckpointUserDivision")) {
            dialogHelper.showRetryDialog(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    saveUserMembers(wifiSettingAutoNo);
                }

                @Override
                public void onCancel() {
                    dialogHelper.dismiss();
                    showLoading(false);
                }
            });
        } else if (url.equalsIgnoreCase("AttendanceV2/GetUserList")) {
            dialogHelper.showRetryDialog(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    // The worker thread only posts loadUserList back to the UI thread, so the load
                    // itself still starts on the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadUserList();
                                }
                            });
                        }
                    }).start();
                }

                @Override
                public void onCancel() {
                    dialogHelper.dismiss();
                    showLoading(false);
                }
            });
        } else if (url.equalsIgnoreCase("ClockingV2/WifiClocking/GetWifiCheckpointUserDivision")) {
            dialogHelper.showRetryDialog(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    loadCheckpointUsers(wifiSettingAutoNo, currentGroup);
                }

                @Override
                public void onCancel() {
                    dialogHelper.dismiss();
                    showLoading(false);
                }
            });
        }
    }

    private void setupSwipeMenu() {
        // Set swipe direction based on language
        if (isRightToLeft) {
            // Arabic and Persian, detected in initComponents, swipe the opposite way to other
            // languages.
            listView.setSwipeDirection(-1);
        } else {
            listView.setSwipeDirection(1);
        }

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                deleteItem.g(new ColorDrawable(Color.rgb(120, 188, 226)));
                deleteItem.i(dpToPx(80));
                deleteItem.h(R.drawable.ic_delete30);
                menu.a(deleteItem);
            }
        };

        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Only one menu item is created, so index 0 is the delete button. The position is
                // looked up in the filtered list while a search is active and in the full list
                // otherwise. Both lists must match what the adapter is showing, or the wrong
                // checkpoint is deleted.
                if (index == 0) {
                    Checkpoint checkpoint;
                    if (isFiltering) {
                        checkpoint = filteredCheckpoints.get(position);
                    } else {
                        checkpoint = allCheckpoints.get(position);
                    }
                    showDeleteCheckpointDialog(checkpoint.id, checkpoint.name, checkpoint.ssid, checkpoint.bssid);
                }
                return true;
            }
        });

        listView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void a(int position) {
            }

            @Override
            public void b(int position) {
            }
        });

        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void a(int position) {
                // Pull-to-refresh is re-enabled in this callback and disabled in the other, so the
                // refresh gesture does not compete with a row swipe.
                refreshLayout.setEnabled(true);
            }

            @Override
            public void b(int position) {
                refreshLayout.setEnabled(false);
            }
        });
    }

    private void initComponents() {
        // The hosting activity must be a MainActivity, or the casts below throw
        // ClassCastException.
        context = getActivity();
        ((MainActivity) getActivity()).storeScreenKey("beaconNFC", getTag());
        mainActivity = (MainActivity) getActivity();

        callback = this;

        locationLoader = new WorkingLocationLoader(context, getActivity());
        apiClient = new ServerConnector(context, getActivity());

        prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        langPrefs = context.getApplicationContext().getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        dialogHelper = new com.pelvedor.timetecandroid.general.ClockingRemarkDialog(getActivity());

        // Missing keys give empty strings, so an unset login yields empty credentials rather than
        // null.
        companyId = prefs.getString("companyid", "");
        username = prefs.getString("username", "");
        md5Password = prefs.getString("password", "");
        prefs.getString("mobileid", "");
        language = prefs.getString("language", "en");

        accessList = new ArrayList<>();
        divisionItems = new ArrayList<>();
        assignedOrgNodes = new ArrayList<>();

        // Only "ar" and "fa" switch to right-to-left, compared ignoring case. An unset language
        // defaults to "en" and stays left-to-right.
        if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
            isRightToLeft = true;
        } else {
            isRightToLeft = false;
        }
    }

    /**
     * Runs only when "issystemrole" is set. Role ids from the "listsystemrole" JSON are appended
     * to accessControlIds with a comma before each one after the first, so roles 3 and 7 on an
     * empty start give "3,7". If accessControlIds already holds text, a comma is added before the
     * first new id too.
     */
    private void loadAccessRights() {
        if (prefs.getBoolean("issystemrole", false)) {
            o6.f_2 jsonParser = new o6.f_2();
            Type type = new u6.a_2<List<SystemRole>>() {
            }.e();
            List<SystemRole> systemRoles = new ArrayList<>();
            systemRoles = jsonParser.j(prefs.getString("listsystemrole", ""), type);

            for (int i = 0; i < systemRoles.size(); i++) {
                if (!accessControlIds.isEmpty() && i != systemRoles.size()) {
                    accessControlIds = accessControlIds + ",";
                }
                accessControlIds = accessControlIds + systemRoles.get(i).roleId;
            }

            // The joined ids are persisted as "uAccessControl" for later reads.
            prefs.edit().putString("uAccessControl", accessControlIds).apply();

            // The cache follows the joined ids only when access is not customized, so a customized
            // selection is not overwritten.
            if (!isAccessCustomized) {
                accessControlCache = accessControlIds;
            }
        }

        // Either branch leaves fullDivisionRight equal to the stored flag, which is false when the
        // key is absent.
        if (prefs.getBoolean("isfulldivisionright", false)) {
            fullDivisionRight = true;
        } else {
            fullDivisionRight = prefs.getBoolean("isfulldivisionright", false);
        }

        // The checkpoint load always starts here, after the access rights are settled, whether or
        // not system roles exist.
        loadWifiCheckpoints();
    }

    /**
     * Each text prefers the downloaded language preference and falls back to the bundled resource
     * when the key is absent. Preference keys need not equal resource names; for example,
     * "no_workinglocation_found" falls back to noworkinglocationfound.
     */
    private void loadStrings() {
        errorText = langPrefs.getString("error", getResources().getString(R.string.error));
        timeoutTitle = langPrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));
        timeoutMessage = langPrefs.getString("msgtimeout", getResources().getString(R.string.msgtimeout));
        langPrefs.getString("msg_selectcheckpointtoregister", getResources().getString(R.string.msg_selectcheckpointtoregister));
        searchHint = langPrefs.getString("search", getResources().getString(R.string.search));
        allLabel = langPrefs.getString("all", getResources().getString(R.string.all));
        alertLabel = langPrefs.getString("alert", getResources().getString(R.string.alert));
        offLocationMessage = langPrefs.getString("isoff_location", getResources().getString(R.string.isoff_location));
        gpsMessage = langPrefs.getString("msg_turnon_gps", getResources().getString(R.string.msg_turnon_gps));
        wifiCreateTitle = langPrefs.getString("wificreate", getResources().getString(R.string.wificreate));
        wifiCreateDescription = langPrefs.getString("wificreatedesc", getResources().getString(R.string.wificreatedesc));
        loadingText = langPrefs.getString("loading", getResources().getString(R.string.loading));
        orgStructureLabel = langPrefs.getString("orgstructure", getResources().getString(R.string.orgstructure));
        noWorkingLocationText = langPrefs.getString("no_workinglocation_found", getResources().getString(R.string.noworkinglocationfound));
        workingLocationLabel = langPrefs.getString("workinglocation", getResources().getString(R.string.workinglocation));
    }
}
