package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ServerConnector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The signed-in user's own requests (ApprovalV2/GetAllUserRequest), newest first as the server
 * sends them: type, period and status of each. With a request type (0 cancellation, 1 attendance
 * edit, 3 leave, 4 travel) only that type is listed.
 */
public class UserRequestFragment extends Fragment {

    /** True while the page is open; the hosting page clears it when it is left. */
    public static boolean requestOpened = false;

    private SharedPreferences prefs;
    private ListView requestList;
    private TextView emptyText;
    private ProgressBar loading;
    private ArrayAdapter<String> adapter;
    private final ArrayList<String> rows = new ArrayList<>();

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
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, rows);
        requestList.setAdapter(adapter);
        requestOpened = true;
        refresh();
        return view;
    }

    /** Loads the list again from the server. */
    public void refresh() {
        if (getActivity() == null) {
            return;
        }
        int requestType = getArguments() != null ? getArguments().getInt("requesttype", -1) : -1;
        JSONObject request = new JSONObject();
        try {
            request.put("Username", prefs.getString("username", ""));
            request.put("MD5Password", prefs.getString("password", ""));
            request.put("Limit", "30");
            request.put("Offset", "0");
            request.put("RequestType", requestType < 0 ? "" : String.valueOf(requestType));
            request.put("AppVersion", prefs.getString("appversion", ""));
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
        loading.setVisibility(View.VISIBLE);
        new ServerConnector(getActivity(), getActivity()).sendRequest(request.toString(), "ApprovalV2/GetAllUserRequest",
                new ServerConnector.ResponseListener() {
            @Override
            public void onResponse(String response) {
                loading.setVisibility(View.GONE);
                rows.clear();
                try {
                    JSONArray items = new JSONArray(response);
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        String period = item.optString("FromDateOnly") + " " + item.optString("FromTimeOnly")
                                + " - " + item.optString("ToDateOnly") + " " + item.optString("ToTimeOnly");
                        rows.add(item.optString("type") + "\n" + period.trim() + "  (" + item.optString("status") + ")");
                    }
                } catch (JSONException e) {
                    e.getLocalizedMessage();
                }
                adapter.notifyDataSetChanged();
                emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(String error) {
                loading.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancel() {
                loading.setVisibility(View.GONE);
            }
        });
    }
}
