/*
 * String spinner adapter that uses its own layout for the closed spinner and the platform's simple
 * dropdown layout for the open list. Each dropdown row's text is recoloured to a fixed color.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;

public class DropdownStringAdapter extends ArrayAdapter<String> {
    public DropdownStringAdapter(Context context, String[] items) {
        super(context, R.layout.spinner_item, items);
        // This ensures the drop-down list uses Simple Dropdown View
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);

        // Rows that are not TextViews are returned unchanged.
        if (view != null && view instanceof TextView) {
            ((TextView) view).setTextColor(Color.parseColor("#333333"));
        }

        return view;
    }
}
