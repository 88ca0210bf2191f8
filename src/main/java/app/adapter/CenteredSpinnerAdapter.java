package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;

public class CenteredSpinnerAdapter extends ArrayAdapter<String>
{

	public CenteredSpinnerAdapter(Context context, String[] items) {
		// The closed spinner uses the right-aligned item layout, while the dropdown rows use the
		// platform layout.
		super(context, R.layout.spinner_item_ar, items);// layout for main view item
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// layout for dropdown items
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		View view = super.getDropDownView(position, null, parent);
		if (view != null && view instanceof TextView)
		{
			TextView textView = (TextView) view;
			textView.setTextColor(Color.parseColor("#064360"));
			textView.setGravity(Gravity.RIGHT); // Ratakan teks ke kanan
		}
		
		// Item 0 acts as a prompt: in the dropdown it is a zero-height, gone view, so it cannot be
		// picked. Every row is inflated with a null convertView so the hidden placeholder is never
		// recycled into a visible row, and other rows return the styled view.
		if(position==0){
			// Hide the first item
			TextView hiddenView = new TextView(getContext());
			view = hiddenView;
			hiddenView.setVisibility(View.GONE);
			hiddenView.setHeight(0);
		}
		return view;
	}
}
