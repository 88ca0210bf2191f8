/*
 * Lists the user's requests and acts on them in a cycle. onCreateView builds the adapter over
 * rows, marks the page open and calls refresh. refresh posts GetAllUserRequest and rebuilds two
 * parallel lists: rows for the adapter, and autoNos holding each row's server key at the same
 * index. A tap looks both up by position, and offerAction chooses withdraw or resubmit from the
 * status and type, asks for confirmation, posts the AutoNo and calls refresh again on any reply.
 * The adapter also receives a flag that is true for the ar or fa language.
 */
package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.RequestRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import adapters.RequestAdapter;

/**
 * The signed-in user's own requests (ApprovalV2/GetAllUserRequest), newest first as the server
 * sends them: type, period and status of each. With a request type (0 overtime, 1 attendance
 * edit, 3 out-of-area clocking, 4 travel) only that type is listed. Tapping a new or pending
 * request offers to withdraw it (ApprovalV2/WithdrawRequest); a rejected or withdrawn travel or
 * out-of-area request can be filed again (ApprovalV2/ResubmitTravelRequest, ResubmitOutOfAreaRequest).
 */
public class UserRequestFragment extends Fragment {

    /** True while the page is open; the hosting page clears it when it is left. */
    public static boolean requestOpened = false;

    /**
     * Holds the credentials, the language and the app version sent with each call.
     */
    private SharedPreferences prefs;
    private ListView requestList;
    private TextView emptyText;
    private ProgressBar loading;
    private RequestAdapter adapter;
    /**
     * Filled in place on every load; the adapter is built over this same list and is handed it
     * again after each load.
     */
    private final ArrayList<RequestRecord> rows = new ArrayList<>();
    /**
     * Kept index-aligned with rows: both are cleared together and filled in the same loop, so list
     * position i maps to autoNos i.
     */
    private final ArrayList<String> autoNos = new ArrayList<>();

    /**
     * The type is stored in the fragment arguments so it survives re-creation; refresh reads it
     * back with -1 when it is absent.
     */
    public static UserRequestFragment newInstance(int requestType) {
        UserRequestFragment fragment = new UserRequestFragment();
        Bundle args = new Bundle();
        args.putInt("requesttype", requestType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_userrequest, container, false);
        prefs = getActivity().getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        requestList = (ListView) view.findViewById(R.id.lv_userrequest);
        emptyText = (TextView) view.findViewById(R.id.tv_userrequest_empty);
        loading = (ProgressBar) view.findViewById(R.id.pb_userrequest);
        // Falls back to "en" when no language is stored.
        String language = prefs.getString("language", "en");
        // The flag is true only for "ar" or "fa", ignoring case.
        adapter = new RequestAdapter(getActivity(), rows, language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa"), getActivity());
        requestList.setAdapter(adapter);
        requestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Passes the tapped row together with the AutoNo stored at the same position.
                offerAction(rows.get(position), autoNos.get(position));
            }
        });
        // Set before the first load starts.
        requestOpened = true;
        refresh();
        return view;
    }

    /** Loads the list again from the server. */
    public void refresh() {
        // refresh can be reached from a reply after the page is gone; with no activity it returns
        // before touching the preferences or views.
        if (getActivity() == null) {
            return;
        }
        // Missing arguments, or no requesttype key, give -1, which means all types.
        int requestType = getArguments() != null ? getArguments().getInt("requesttype", -1) : -1;
        JSONObject request = new JSONObject();
        try {
            request.put("Username", prefs.getString("username", ""));
            request.put("MD5Password", prefs.getString("password", ""));
            // Only the first 30 requests, from offset 0, are requested; no further page is loaded
            // here.
            request.put("Limit", "30");
            request.put("Offset", "0");
            // A negative type is sent as an empty string: newInstance(4) sends "4", while a
            // fragment without arguments sends "".
            request.put("RequestType", requestType < 0 ? "" : String.valueOf(requestType));
            request.put("AppVersion", prefs.getString("appversion", ""));
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
        // Each listener below hides the spinner again.
        loading.setVisibility(View.VISIBLE);
        new ServerConnector(getActivity(), getActivity()).sendRequest(request.toString(), "ApprovalV2/GetAllUserRequest",
                new ServerConnector.ResponseListener() {
            @Override
            public void onResponse(String response) {
                loading.setVisibility(View.GONE);
                // Both lists are cleared before parsing, so a reply replaces the list instead of
                // appending to it.
                rows.clear();
                autoNos.clear();
                try {
                    // The response must be a JSON array. If parsing fails partway, the rows added
                    // so far stay and are shown; if it is not an array at all, the list ends up
                    // empty.
                    JSONArray items = new JSONArray(response);
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        RequestRecord record = new RequestRecord();
                        // optString gives "" for any missing field, so status and type are never
                        // null when offerAction compares them.
                        record.type = item.optString("TypeOfRequest");
                        record.typeName = item.optString("type");
                        record.status = item.optString("RequestStatus");
                        record.date = item.optString("CreatedDateOnly");
                        record.time = item.optString("CreatedTimeOnly");
                        record.dateTime = item.optString("Checktime");
                        record.fromDate = item.optString("FromDateOnly");
                        record.fromTime = item.optString("FromTimeOnly");
                        record.toDate = item.optString("ToDateOnly");
                        record.toTime = item.optString("ToTimeOnly");
                        record.updatedById = item.optString("UpdatedBy");
                        record.updatedByName = item.optString("Last Update By");
                        rows.add(record);
                        // Appended in the same iteration as its row, so the indexes match.
                        autoNos.add(item.optString("Auto_No"));
                    }
                } catch (JSONException e) {
                    e.getLocalizedMessage();
                }
                adapter.setItems(rows);
                adapter.notifyDataSetChanged();
                // The empty text also appears after an unparseable response, because rows were
                // cleared first.
                emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(String error) {
                loading.setVisibility(View.GONE);
                // Shows the empty text without clearing rows left from an earlier load.
                emptyText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancel() {
                loading.setVisibility(View.GONE);
            }
        });
    }

    /** Withdraw for a request nobody has decided; resubmit for a rejected or withdrawn travel or out-of-area request. */
    private void offerAction(RequestRecord record, final String autoNo) {
        // Final because the dialog's OK listener uses it.
        final String api;
        int message;
        // Status "0" or "1" offers withdrawal for any type. Status "2" or "5" with type "3" or "4"
        // offers resubmission. Anything else, such as status "2" with type "1", returns with no
        // dialog.
        if (record.status.equals("0") || record.status.equals("1")) {
            api = "ApprovalV2/WithdrawRequest";
            message = R.string.myrequest_withdraw_confirm;
        } else if ((record.status.equals("2") || record.status.equals("5")) && (record.type.equals("3") || record.type.equals("4"))) {
            // Type "4" goes to the travel resubmit call; type "3" goes to the out-of-area one.
            api = record.type.equals("4") ? "ApprovalV2/ResubmitTravelRequest" : "ApprovalV2/ResubmitOutOfAreaRequest";
            message = R.string.myrequest_resubmit_confirm;
        } else {
            return;
        }
        // Cancel only closes the dialog; OK sends the chosen call.
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // The body carries only the credentials and the row's AutoNo.
                        JSONObject request = new JSONObject();
                        try {
                            request.put("Username", prefs.getString("username", ""));
                            request.put("MD5Password", prefs.getString("password", ""));
                            request.put("AutoNo", autoNo);
                        } catch (JSONException e) {
                            e.getLocalizedMessage();
                        }
                        loading.setVisibility(View.VISIBLE);
                        new ServerConnector(getActivity(), getActivity()).sendRequest(request.toString(), api,
                                new ServerConnector.ResponseListener() {
                            @Override
                            public void onResponse(String response) {
                                // The reply's content is not read; any reply reloads the list, and
                                // refresh's own listener hides the spinner.
                                refresh();
                            }

                            @Override
                            public void onError(String error) {
                                // On error the spinner is hidden and the list is left unchanged,
                                // with no message shown.
                                loading.setVisibility(View.GONE);
                            }

                            @Override
                            public void onCancel() {
                                loading.setVisibility(View.GONE);
                            }
                        });
                    }
                })
                .show();
    }
}
