package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;

/**
 * Right-to-left twin of DropdownStringAdapter: the closed spinner uses the right-aligned
 * spinner_item_ar, and the drop-down rows use the platform layout with dark grey text aligned to
 * the right. Every item, the first included, can be picked.
 */
public class RtlStringAdapter extends ArrayAdapter<String> {
    public RtlStringAdapter(Context context, String[] items) {
        super(context, R.layout.spinner_item_ar, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);

        if (view != null && view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextColor(Color.parseColor("#333333"));
            textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        return view;
    }
}
