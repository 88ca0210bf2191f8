/*
 * Shows the employee handbooks for the username and password value saved in preferences as a list,
 * and downloads the one the user taps. While the view is created, stored credentials and localized
 * texts are read, views are bound, and a request to Company/GetEmployeeHandbook returns a JSON
 * array that becomes KeyValuePair items (name, file URL, top-level MIME type) for
 * EmployeeHandbookAdapter. Pull-to-refresh and the retry choice of the timeout dialog send the
 * same request again. A tap saves the row's URL in toBeSharedStr. On Android 6.0 and later the
 * download waits for a storage permission request through the PermissionHelper, and
 * onPageSelected, when called with that request's code 32801, starts the saved download, while
 * older versions download at once.
 */
package com.pelvedor.timetecandroid.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.FileDownloader;
import com.pelvedor.timetecandroid.general.PermissionHelper;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.KeyValuePair;
import app.adapter.EmployeeHandbookAdapter;
import listeners.PageSelectListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeHandbookFragment extends Fragment implements EmployeeHandbookAdapter.OnItemClickListener, PageSelectListener {
    private View rootView;
    private Context context;
    private SharedPreferences languagePref;
    private SharedPreferences pref;

    private LinearLayout handbookLayout;
    private LinearLayout noHandbookLayout;
    private LinearLayout handbook_tv_layout;
    private RecyclerView handbook_rv;
    private TextView noHandbookTextView;
    private TextView handbookTextView;
    private AVLoadingIndicatorView avi;
    private SwipeRefreshLayout swipe;

    private String username;
    private String md5Pw;

    private ServerConnector api;
    private ClockingRemarkDialog dialog;
    /**
     * Rebuilt as a new list on each refresh and each response; the adapter is built on it and
     * reads it by position.
     */
    private ArrayList<KeyValuePair> handbookList;
    private FileDownloader fileOpener;

    private String noHandbookStr, hasEmpInfoStr;
    private String titleTimeOutStr, msgTimeOutStr;
    private String msgAskAgain, msgNeverAskAgain;
    /**
     * Set to this fragment in initStrings and handed to every new adapter, so row taps arrive in
     * onItemClick.
     */
    private EmployeeHandbookAdapter.OnItemClickListener listener;
    private EmployeeHandbookAdapter handbookAdapter;

    private PermissionHelper ph;
    /**
     * URL of the last tapped handbook, kept so the download can start after the permission
     * request; it starts empty, so onPageSelected does nothing before a first tap.
     */
    private String toBeSharedStr = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity().getApplicationContext();

        languagePref = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        pref = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);

        api = new ServerConnector(context, getActivity());
        fileOpener = new FileDownloader(getActivity(),true, "/EmployeeHandbook/");

        // initStrings has to run after both preference objects exist and before bindViews, because
        // bindViews sets texts from noHandbookStr and hasEmpInfoStr and starts the first request,
        // which sends username and md5Pw.
        initStrings();
        rootView = inflater.inflate(R.layout.fragment_employee_handbook, container, false);

        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Receives a request code rather than a page index; any code other than 32801 is ignored.
     */
    @Override
    public void onPageSelected(int requestCode) {
        // 32801 is the storage permission request made in onItemClick
        if (requestCode == 32801) {
            if (toBeSharedStr != null && !toBeSharedStr.isEmpty()) {
                fileOpener.startDownload(toBeSharedStr);
            }
        }
    }

    private void initStrings() {
        // A missing entry gives an empty string, which is still sent in the request body.
        username = pref.getString("username", "");
        md5Pw = pref.getString("password", "");

        dialog = new ClockingRemarkDialog(getActivity());

        // Each text comes from the language preferences when present, otherwise from the bundled
        // string resource of the same name.
        titleTimeOutStr = languagePref.getString("titletimeout", getResources().getString(R.string.titletimeout));
        msgTimeOutStr = languagePref.getString("msgtimeout", getResources().getString(R.string.msgtimeout));
        noHandbookStr = languagePref.getString("msg_noemployeehandbook", getResources().getString(R.string.msg_noemployeehandbook));
        hasEmpInfoStr = languagePref.getString("msg_withemployeehandbook", getResources().getString(R.string.msg_withemployeehandbook));
        msgAskAgain = languagePref.getString("permission_askagain_handbook", getResources().getString(R.string.permission_askagain_handbook));
        msgNeverAskAgain = languagePref.getString("permission_neveraskagain_handbook", getResources().getString(R.string.permission_neveraskagain_handbook));
        // Turn escaped "\n" sequences from the stored text into real line breaks
        msgNeverAskAgain = msgNeverAskAgain.replaceAll("\\\\n", "\\\n");
        listener = this;
    }

    private void bindViews(View v) {
        handbook_tv_layout = (LinearLayout) v.findViewById(R.id.ll_tvemployeehandbook);
        handbookLayout = (LinearLayout) v.findViewById(R.id.ll_employeehandbook);
        noHandbookLayout = (LinearLayout) v.findViewById(R.id.ll_noemployeehandbook);
        avi = (AVLoadingIndicatorView) v.findViewById(R.id.avi_employeehandbook);
        swipe = (SwipeRefreshLayout) v.findViewById(R.id.gv_employee_handbook_refresh);
        noHandbookTextView = (TextView) v.findViewById(R.id.tv_noemployeehandbook);
        noHandbookTextView.setText(noHandbookStr);
        handbook_rv = (RecyclerView) v.findViewById(R.id.rv_employeehandbooklist);
        handbookTextView = (TextView) v.findViewById(R.id.tv_employeehandbook);
        handbookTextView.setText(hasEmpInfoStr);

        // Pull-to-refresh throws away the current list and sends the request again.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipe.setRefreshing(true);
                handbookList = new ArrayList<>();
                loadHandbooks();
                // The swipe indicator is cleared as soon as loadHandbooks returns, while the avi
                // indicator stays visible until the response or the cancel choice of the timeout
                // dialog hides it.
                swipe.setRefreshing(false);
            }
        });

        // The first load starts here, inside onCreateView, before the root view has been returned.
        showLoading(true);
        loadHandbooks();
    }

    /**
     * Posts a request with body {"Username": ..., "MD5Password": ...} and fills the list from the
     * reply; the work after the request happens in the listener callbacks below, not in this
     * method.
     */
    private void loadHandbooks() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading(true);
            }
        });
        ClockingHelper clh = new ClockingHelper(context);
        JSONObject body = new JSONObject();

        try {
            body.put("Username", username);
            body.put("MD5Password", md5Pw);
            String data = body.toString();

            api.sendRequest(data, "Company/GetEmployeeHandbook", new ServerConnector.ResponseListener() {
                @Override
                public void onError(String message) {
                    // the reply may come after the user has left the page
                    if (getActivity() == null) return;
                    handleRequestError(message, "Company/GetEmployeeHandbook");
                }

                @Override
                public void onResponse(String response) {
                    if (getActivity() == null) return;
                    handbookList = new ArrayList<>();
                    try {

                        // The reply must be a JSON array of objects, each with HandbookName and
                        // FileURL strings; a missing field or a non-array reply ends in the
                        // JSONException catch.
                        JSONArray arr = new JSONArray(response);

                        if (arr.length() > 0) {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject handbook = arr.getJSONObject(i);

                                KeyValuePair pair = new KeyValuePair();

                                // The key holds the display name and the value holds the file URL
                                // that onItemClick later downloads.
                                pair.setKey(handbook.getString("HandbookName"));
                                pair.setValue(handbook.getString("FileURL"));
                                // Only the part before the slash is kept as the file type, so
                                // "application/pdf" is stored as "application" (an unknown type as "null").
                                pair.setExtra(String.valueOf(getMimeType(Uri.parse(pair.getValue()))).split("/")[0]);
                                handbookList.add(pair);
                            }

                            // With at least one handbook, the list and its heading are shown, the
                            // empty message is hidden, and a fresh adapter replaces any earlier
                            // one.
                            showLoading(false);
                            handbook_tv_layout.setVisibility(View.VISIBLE);
                            handbookLayout.setVisibility(View.VISIBLE);
                            noHandbookLayout.setVisibility(View.GONE);
                            handbookAdapter = new EmployeeHandbookAdapter(getActivity(), handbookList,listener);
                            handbook_rv.setLayoutManager(new LinearLayoutManager(context));
                            handbook_rv.setAdapter(handbookAdapter);
                            handbookAdapter.notifyDataSetChanged();

                        } else {
                            // An empty array shows only the no-handbook message.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showLoading(false);
                                    handbook_tv_layout.setVisibility(View.GONE);
                                    handbookLayout.setVisibility(View.GONE);
                                    noHandbookLayout.setVisibility(View.VISIBLE);
                                }
                            });
                        }

                    } catch (JSONException e) {
                        // On a parse error the views keep their current state, loading indicator
                        // included.
                        e.getMessage();
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }


    }

    /**
     * Only errors from Company/GetEmployeeHandbook are handled; the error text itself is not
     * shown, as the dialog always uses the timeout title and message.
     */
    private void handleRequestError(String errorType, String apiUsed) {
        if (apiUsed.equalsIgnoreCase("Company/GetEmployeeHandbook")) {
            dialog.showChoiceDialog(titleTimeOutStr, msgTimeOutStr, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    // Retry shows the loading indicator and repeats the same request, so a new
                    // failure opens this dialog again.
                    dialog.dismiss();
                    showLoading(true);
                    loadHandbooks();
                }

                @Override
                public void onCancel2() {
                    // Cancel only hides the indicator; the layouts stay as they were before the
                    // request.
                    dialog.dismiss();
                    showLoading(false);
                }
            });
        }
    }

    /**
     * Both the visibility and the indicator's own show or hide are set, so the view is hidden and
     * its animation stops together.
     */
    private void showLoading(boolean showOrNah) {
        if (showOrNah) {
            avi.setVisibility(View.VISIBLE);
            avi.show();
        } else {
            avi.setVisibility(View.GONE);
            avi.hide();
        }
    }

    /**
     * For a content URI the type comes from the ContentResolver; for any other scheme it comes
     * from the file extension in the URL, and an unknown extension gives null.
     */
    public String getMimeType(Uri uri) {
        String mimeType = null;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = getActivity().getApplicationContext().getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            // The extension is lowercased before the lookup, so a URL ending in guide.PDF yields
            // "pdf" and then "application/pdf".
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri
                    .toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileExtension.toLowerCase());
        }
        return mimeType;
    }

    /**
     * Has to be called by the host before row taps on Android 6.0 or later can lead to a download.
     */
    public void setPermissionRequester(PermissionHelper ph) {
        this.ph = ph;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The URL is saved before the permission request so that onPageSelected can download it
        // once the request code comes back.
        toBeSharedStr = handbookAdapter.getItem(position).getValue();

        // Storage permission has to be requested at runtime from Android 6.0 on
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Without a PermissionHelper set through setPermissionRequester, a click on Android 6.0
            // or later does nothing.
            if (ph != null) {
                ph.request(32801, PermissionHelper.storagePermissions, msgNeverAskAgain, msgAskAgain);
            }
        } else {
            // Below Android 6.0 storage access is granted at install, so the download starts
            // straight away.
            fileOpener.startDownload(handbookAdapter.getItem(position).getValue());
        }
    }
}
