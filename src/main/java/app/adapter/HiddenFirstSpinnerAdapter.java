package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;

/**
 * Index 0 is hidden from the drop-down but can still appear as the closed selection.
 */
public class HiddenFirstSpinnerAdapter extends ArrayAdapter<String> {

    public HiddenFirstSpinnerAdapter(Context context, String[] items) {
        super(context, R.layout.spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, null, parent);

        // change text color
        if (view != null && view instanceof TextView) {
            ((TextView) view).setTextColor(Color.parseColor("#064360"));
        }

        // hide first item (index 0)
        if (position == 0) {
            // A zero-height, gone view makes entry 0 take no space in the list.
            TextView dummy = new TextView(getContext());
            dummy.setVisibility(View.GONE);
            dummy.setHeight(0);
            return dummy;
        }

        // The null convertView passed above stops the hidden placeholder from being reused as a
        // real row, which would show blank.
        return view;
    }
}
