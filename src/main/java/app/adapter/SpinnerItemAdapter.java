/*
 * Supplies spinner rows from a fixed string array, with each position indexing straight into that
 * array. getView builds the closed spinner row. It picks a right-to-left layout from the stored
 * language preference, gives the entry matching the selected string its own color, and sets bold
 * or normal weight from a flag. Each drop-down entry is built by createHeaderView as a
 * header-style row with a fixed text color and its icon hidden.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;

public class SpinnerItemAdapter extends BaseAdapter {

	private Context context;
	private String[] items;
	private String selected;
	private String boldFlag;
	private String language;

	public SpinnerItemAdapter(Context c, String[] items, String selectedItem, String boldFlag) {
		this.context = c;
		this.items = items;
		this.selected = selectedItem;
		this.boldFlag = boldFlag;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	/**
	 * Reuses convertView when one is given and inflates the header layout otherwise. All drop-down
	 * entries get the same color and a hidden icon, so the selection is not marked in the open
	 * list.
	 */
	public View createHeaderView(int position, View convertView, ViewGroup container) {
		View view;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.dropdown_header, container, false);
		} else {
			view = convertView;
		}

		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		TextView headline = (TextView) view.findViewById(R.id.tv_spinitem_header);
		headline.setText(items[position]);
		headline.setTextColor(Color.parseColor("#064360"));
		icon.setVisibility(View.GONE);
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = createHeaderView(position, convertView, parent);
		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SharedPreferences preferences = this.context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
		// Read on every call, so a language change applies to newly inflated rows. The value
		// defaults to "en" when the key is absent, which selects the left-to-right layout.
		language = preferences.getString("language", "en");
		context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// right-to-left layout for Arabic and Persian
			if (language.equalsIgnoreCase("ar") || (language.equalsIgnoreCase("fa"))) {
				convertView = inflater.inflate(R.layout.spinner_item_ar, parent, false);
			} else {
				convertView = inflater.inflate(R.layout.spinner_item, parent, false);
			}
		}

		TextView textview = (TextView) convertView.findViewById(R.id.tv_spinitem);
		textview.setText(items[position]);
		// The match ignores case. For example, with selected set to "Monday", the item "MONDAY"
		// gets the grey color and every other item gets the other color. A null selected matches
		// no item.
		if (items[position].equalsIgnoreCase(selected)) {
			textview.setTextColor(context.getResources().getColor(R.color.text_grey_light));
		} else {
			textview.setTextColor(Color.parseColor("#f69517"));
		}
		// Only "0" gives normal weight. Any other value, such as "1", makes the text bold.
		if (boldFlag.equalsIgnoreCase("0")) {
			textview.setTypeface(null, Typeface.NORMAL);
		} else {
			textview.setTypeface(null, Typeface.BOLD);
		}

		return convertView;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, since rows read their labels straight from the items
		// array.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
