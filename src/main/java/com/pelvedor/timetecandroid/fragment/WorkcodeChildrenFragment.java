/*
 * Lists one level of a work code tree stored as JSON in preferences, where each entry's remark
 * holds its parent's id and "0" marks the top level. onCreateView reads the parent id from the
 * "id" argument, sets up the click handler and shows the matching entries. Tapping an entry that
 * has children asks the parent fragment to show the next step. Tapping a leaf saves its work code
 * and remark and closes the layout.
 */
package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapter.WorkCodeAdapter;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.WorkcodeActivity;
import com.pelvedor.timetecandroid.object.ListEntry;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WorkcodeChildrenFragment extends Fragment {

    private View rootView;
    private Context context;
    private SharedPreferences prefs;
    private WorkcodeActivity activity;
    private WorkcodeParentFragment parentFragment;
    /**
     * An unspecified spec lets each row report its natural height.
     */
    private static final int unspecifiedSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    private List<ListEntry> allWorkcodes;
    private List<ListEntry> filteredWorkcodes;
    private String filterId;
    private ListView listView;

    /**
     * Sums the measured height of every row, each built fresh from the adapter, plus one divider
     * per row; the adapter must be set first.
     */
    private int measureListViewHeight(ListView listView) {
        int totalHeight = 0;

        for (int i = 0; i < listView.getCount(); i++) {
            View childView = listView.getAdapter().getView(i, null, listView);
            childView.measure(unspecifiedSpec, unspecifiedSpec);
            totalHeight += childView.getMeasuredHeight();
        }

        totalHeight += listView.getDividerHeight() * listView.getCount();
        return totalHeight;
    }

    /**
     * Rebuilds allWorkcodes from the "workcodelist" JSON and keeps the entries whose remark
     * matches id, ignoring case. A missing preference parses to null and becomes an empty list.
     * New list objects are assigned, so a list already handed to an adapter is left unchanged.
     */
    private void filterWorkcodes(String id) {
        Gson gson = new Gson();
        String workcodes = prefs.getString("workcodelist", "");
        Type workcodeType = new TypeToken<List<ListEntry>>(){}.getType();
        filteredWorkcodes = new ArrayList<>();
        allWorkcodes = new ArrayList<>();
        allWorkcodes = gson.fromJson(workcodes, workcodeType);
        if (allWorkcodes == null) {
            allWorkcodes = new ArrayList<>();
        }

        for (int i = 0; i < allWorkcodes.size(); i ++) {
            ListEntry workcode = allWorkcodes.get(i);

            if (id.equalsIgnoreCase("0")) {
                if (workcode.remark.equalsIgnoreCase("0")) {
                    filteredWorkcodes.add(workcode);
                }
            } else {
                if (id.equalsIgnoreCase(workcode.remark)) {
                    filteredWorkcodes.add(workcode);
                }
            }
        }
    }

    private void refreshList() {
        filterWorkcodes(filterId);
        populateList(filteredWorkcodes);
    }

    private void setupViews(View rootView) {
        context = getActivity().getApplicationContext();
        activity = (WorkcodeActivity) getActivity();
        prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        parentFragment = (WorkcodeParentFragment) getFragmentManager().findFragmentById(R.id.fragmentParent);
        listView = rootView.findViewById(R.id.lv_workcode);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Values are read from the tapped row's text views rather than from the adapter
                // item.
                String id = ((TextView) view.findViewById(R.id.tv_dialog_id)).getText().toString();
                String workcode = ((TextView) view.findViewById(R.id.tv_dialog_workcode)).getText().toString();
                String remark = ((TextView) view.findViewById(R.id.tv_dialog_remark)).getText().toString();
                // Reuses the filter to test whether the tapped entry has children; the displayed
                // list keeps its old data.
                filterWorkcodes(id);
                if (filteredWorkcodes.size() > 0) {
                    // The entry has children: clear the selection flag and let the parent fragment
                    // show the next level.
                    prefs.edit().putBoolean("workcodeselected", false).commit();
                    parentFragment.showStep(id);
                } else {
                    // The entry is a leaf: store the selection under three keys, each committed
                    // synchronously, then trigger the activity's close control. "workcodeid"
                    // receives the row's work code text, not its id.
                    prefs.edit().putBoolean("workcodeselected", true).commit();
                    prefs.edit().putString("workcodeid", workcode).commit();
                    prefs.edit().putString("workcoderemark", remark).commit();
                    activity.closeLayout.callOnClick();
                }
            }
        });
    }

    private void populateList(List<ListEntry> workcodeList) {
        BaseAdapter listViewAdapter = new WorkCodeAdapter(context, workcodeList);
        listView.setAdapter(listViewAdapter);
        listViewAdapter.notifyDataSetChanged();
        int listViewHeight = measureListViewHeight(listView);
        // Caps the height at six rows using the average row height. For example, 10 rows measuring
        // 1000px in total give 100px each and a 600px list, which then scrolls.
        if (workcodeList.size() > 6) {
            int itemHeight = listViewHeight / workcodeList.size();
            listViewHeight = itemHeight * 6;
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                listViewHeight
        );
        listView.setLayoutParams(params);
    }

    public WorkcodeChildrenFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_workcode_children, container, false);
        // Callers must supply an "id" argument; it selects which level of the tree is listed.
        filterId = getArguments().getString("id");
        setupViews(rootView);
        refreshList();
        return rootView;
    }
}
