/*
 * Spinner adapter over a string array. Its closed view uses a right-to-left or left-to-right
 * layout chosen from the stored language, and its open rows use header-style layouts in a
 * configurable color. getView reads the language into a field on each call and buildHeaderView
 * reuses that field, so the dropdown depends on getView having run first.
 */
package app.adapter;

import android.app.Activity;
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

public class SelectableSpinnerAdapter extends BaseAdapter {

    private Context context;
    private String[] items;
    private String language;
    /**
     * Optional; when null, the header text falls back to a fixed default color.
     */
    private String headerColor;

    public SelectableSpinnerAdapter(Context context, String items[], boolean isFromFinger) {
        this.context = context;
        this.items = items;
    }

    public SelectableSpinnerAdapter(Context context, String items[], boolean isFromFinger, String headerColor) {
        this.context = context;
        this.items = items;
        this.headerColor = headerColor;
    }

    public View buildHeaderView(int position, View spinV, ViewGroup parent) {
        if (spinV == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
                spinV = inflater.inflate(R.layout.dropdown_header_ar, parent, false);
            } else {
                spinV = inflater.inflate(R.layout.dropdown_header, parent, false);
            }
        }

        ImageView icon = spinV.findViewById(R.id.icon);
        TextView txtView = spinV.findViewById(R.id.tv_spinitem_header);
        txtView.setText(items[position]);
        String headerColor = this.headerColor != null ? this.headerColor : "#064360";
        txtView.setTextColor(Color.parseColor(headerColor));
        icon.setVisibility(View.GONE);
        return spinV;
    }

    /**
     * Linear search using equals that returns the first match, or 0 when nothing matches, so a
     * miss looks the same as a match at index 0.
     */
    public int indexOfItem(String itemName) {
        int index = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(itemName)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public void setItems(String[] items) {
        this.items = items;
        // Tells the attached spinner to redraw with the new array.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position, so the selected text must be read from the array by
        // index.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public View getDropDownView(int position, View spinV, ViewGroup parent) {
        return buildHeaderView(position, spinV, parent);
    }

    @Override
    public View getView(int position, View spinV, ViewGroup parent) {
        final SharedPreferences languageSettings =  context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
         language =  languageSettings.getString("language","en");
        final SharedPreferences settings = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        // A recycled view keeps the layout it was inflated with, so a language change takes effect
        // only on newly inflated views.
        if (spinV == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa"))
                spinV = inflater.inflate(R.layout.spinner_item_ar, parent, false);
            else
                spinV = inflater.inflate(R.layout.spinner_item, parent, false);

        }
        TextView txtView = spinV.findViewById(R.id.tv_spinitem);
        txtView.setText(items[position]);
        // The closed-view text color comes from a color resource, unlike the header color used in
        // the dropdown.
        txtView.setTextColor(context.getResources().getColor(R.color.text_grey_light));

        return spinV;


    }
}
