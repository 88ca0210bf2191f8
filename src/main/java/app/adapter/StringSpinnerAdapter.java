/*
 * Spinner adapter over a string array. On each getView call the closed view picks a right-to-left
 * or left-to-right layout from the stored language. Open dropdown rows always use the
 * left-to-right header layout, with a fixed color and a hidden icon.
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

public class StringSpinnerAdapter extends BaseAdapter {

    private Context context;
    private String language;
    private String[] items;

    public StringSpinnerAdapter(Context context, String items[], String color, String color1) {
        this.context = context;
        this.items = items;
    }

    public View buildHeaderView(int position, View spinV, ViewGroup parent) {
        if (spinV == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            spinV = inflater.inflate(R.layout.dropdown_header, parent, false);
        }

        ImageView icon = spinV.findViewById(R.id.icon);
        TextView txtView = spinV.findViewById(R.id.tv_spinitem_header);
        // items must be non-null and position within its length, which getCount reports.
        txtView.setText(items[position]);
        String headerColor = "#064360";
        txtView.setTextColor(Color.parseColor(headerColor));
        icon.setVisibility(View.GONE);
        return spinV;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position and id 0, so the selected text must be read from the
        // array by index.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public View getDropDownView(int position, View spinV, ViewGroup parent) {
        // Dropdown rows share buildHeaderView, which reuses a recycled view when given one.
        return buildHeaderView(position, spinV, parent);
    }

    @Override
    public View getView(int position, View spinV, ViewGroup parent) {
        SharedPreferences languagePreference = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        language = languagePreference.getString("language", "en");
        final SharedPreferences settings = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        // The language is re-read on every call but affects only newly inflated views; a recycled
        // view keeps its earlier layout.
        if (spinV == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
                spinV = inflater.inflate(R.layout.spinner_item_ar, parent, false);
            } else {
                spinV = inflater.inflate(R.layout.spinner_item, parent, false);
            }

        }
        TextView txtView = spinV.findViewById(R.id.tv_spinitem);
        txtView.setText(items[position]);
        String[] splitplace = items[position].split(" - ");
        // The text color is reset on every bind from a color resource.
        txtView.setTextColor(context.getResources().getColor(R.color.text_grey_light));

        return spinV;


    }
}
