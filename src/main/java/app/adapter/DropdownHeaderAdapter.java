/*
 * Shows a list of values as header-style dropdown rows, each with one text label in a fixed color
 * and its icon hidden. Row text comes from calling toString on each list element, so the list may
 * hold any objects. Each time a row is returned, a posted task measures the most recently bound
 * row and adds its height to a running total.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DropdownHeaderAdapter extends BaseAdapter {

    private List items;
    private Context context;
    private String selected;
    /**
     * Running sum of measured row heights. Each getView posts one more addition, so it grows with
     * every bind, including rebinds of the same position.
     */
    private double measuredHeight = 0;
    private View headerView;

    /**
     * Keeps the caller's list itself, so later changes to it appear on the next getView.
     */
    public DropdownHeaderAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Copies the array into a new ArrayList, so the adapter's list no longer depends on the array
     * after construction.
     */
    public DropdownHeaderAdapter(Context context, String[] items) {
        this.context = context;
        this.items = new ArrayList<>(Arrays.asList(items));
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View itemView = convertView;
        ImageView iconImageView;
        TextView tv_header;

        if (itemView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.dropdown_header, parent, false);
        }

        iconImageView = (ImageView) itemView.findViewById(R.id.icon);
        tv_header = (TextView) itemView.findViewById(R.id.tv_spinitem_header);

        String spinItemStr = items.get(position).toString();
        tv_header.setText(spinItemStr);
        tv_header.setTextColor(Color.parseColor("#064360"));
        iconImageView.setVisibility(View.GONE);
        headerView = itemView;

        // Runs on the UI thread after the current pass, when headerView may already hold a later
        // row because every call overwrites it. measure(0,0) passes unspecified specs, so the
        // height is the row's natural wrapped height.
        itemView.post(new Runnable() {
            @Override
            public void run() {
                headerView.measure(0,0);
                measuredHeight +=  headerView.getMeasuredHeight();
                String test = headerView.getMeasuredHeight()+"";
            }
        });

        return itemView;
    }
}
