/*
 * Feeds a spinner with string items, drawing the closed spinner with a plain row and the open list
 * with a styled row. The language preference, read once at construction, selects a right-to-left
 * closed-row layout for Arabic or Persian codes. In the open list, positions 0 and 15 are drawn as
 * grey header rows with an icon and are disabled, so the user cannot pick them.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;

public class DropdownAdapter extends BaseAdapter {

    private Context context;
    private String[] items;
    /**
     * Read from preferences only once, so a later language change does not reach this adapter.
     */
    private String language;

    public DropdownAdapter(Context c, String[] strings){
        this.context = c;
        this.items = strings;
        SharedPreferences prefs = context.getSharedPreferences(
                "MobileTimeTec", 0);
        language = prefs.getString("language", "en");
    }

    /**
     * Reuses convertView when one is given. The icon and background are set on every bind because
     * a recycled row may come from a header position.
     */
    public View getDropDownHeaderView(int position, View convertView, ViewGroup parent) {

        View row = convertView;

        if (row == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            row = inflater.inflate(R.layout.dropdown_header, parent, false);
        }

        ImageView icon = (ImageView) row.findViewById(R.id.icon);
        TextView item = (TextView) row.findViewById(R.id.tv_spinitem_header);
        item.setText(items[position]);
        item.setTextColor(Color.parseColor("#064360"));

        // These are the same two positions that isEnabled refuses.
        if (position == 0 || position == 15) {

            if (position == 0) {
                icon.setImageResource(R.drawable.icn_human);
            } else {
                icon.setImageResource(R.drawable.icn_machine);
            }

            row.setBackgroundColor(Color.parseColor("#D9D9D9"));
            icon.setVisibility(View.VISIBLE);
        } else {

            row.setBackgroundColor(Color.TRANSPARENT);
            icon.setVisibility(View.GONE);
        }

        return row;
    }

    @Override
    public int getCount() {

        if (items == null)
            return 0;

        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Every position in the open list uses the header-aware row.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return getDropDownHeaderView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;

        if (row == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The layout is chosen only when a row is first inflated; a recycled row keeps the
            // layout it was created with.
            if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
                row = inflater.inflate(R.layout.spinner_item_ar, parent, false);
            } else {
                row = inflater.inflate(R.layout.spinner_item, parent, false);
            }
        }

        TextView item = (TextView) row.findViewById(R.id.tv_spinitem);
        item.setText(items[position]);

        return row;
    }

    @Override
    public boolean isEnabled(int position) {

        // Stops the two header positions from being selected in the dropdown.
        if (position == 0 || position == 15)
            return false;
        else
            return true;
    }
}
