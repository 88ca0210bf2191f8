/*
 * Lists off-duty records. Each row shows a gender icon, a line joining an identifier with field
 * second, and a type text, all taken from RecordInfo fields. getView inflates a row once, keeps
 * its views in a ViewHolder stored as the row tag, and rebinds the fields on every call.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.object.RecordInfo;

import java.util.ArrayList;
import java.util.List;

public class OffDutyAdapter extends BaseAdapter
{
	List<RecordInfo> items = new ArrayList<RecordInfo>();
	private final Context context;
	private final boolean arabic;
	private ViewHolder holder;
	/**
	 * Read once here; the isDisplayEmployeeID flag inside it is checked on every bind.
	 */
	private SharedPreferences prefs;

	public OffDutyAdapter(Context context, ArrayList<RecordInfo> staffList, boolean arabic)
	{
		this.context = context;
		this.arabic = arabic;
		prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
		setItems(staffList);
	}

	public void setItems(List<RecordInfo> incoming)
	{
		items.clear();
		items.addAll(incoming);
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	/**
	 * Return the list item by position.
	 */
	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	/**
	 * Return the list item id by position.
	 */
	@Override
	public long getItemId(int position)
	{
		return items.indexOf(getItem(position));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	
	{
		int layoutResId;

		if (convertView == null)
		{
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (arabic)
				layoutResId= R.layout.listitem_offdutylist_ar;
			else
				layoutResId= R.layout.listitem_offdutylist;
			convertView = inflater.inflate(layoutResId, parent, false);

			holder.genderIcon = (ImageView) convertView.findViewById(R.id.iv_offduty_gender);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_offduty_name);
			holder.typeView = (TextView) convertView.findViewById(R.id.tv_offduty_type);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		RecordInfo info = (RecordInfo) getItem(position);
		if (info != null)
		{
			String stringOR = "",
					temp_stringOR = "",
					displayName = "";
			// Only "Female", in any letter case, gets the female icon; any other value shows the
			// male icon.
			if (info.third.equalsIgnoreCase("Female"))
			{
				holder.genderIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_female));
			}
			else
			{
				holder.genderIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_male));
			}
			// show the employee ID or the default identifier beside the name
			if (prefs.getBoolean("isDisplayEmployeeID", false))
				displayName = info.fifth;
			else
				displayName = info.first;
			// The flag picks field fifth over field first as the identifier. A null or empty
			// identifier becomes "" and drops the " - " separator, so only field second is shown.
			if(displayName==null || displayName.isEmpty()) {
				displayName="";
				temp_stringOR="";
			}
			else{
				temp_stringOR= " - ";
			}

			// Arabic mode puts field second first. With identifier "E01" and second "Aisha", the
			// line reads "Aisha - E01" in Arabic and "E01 - Aisha" otherwise; with no identifier
			// it is just "Aisha".
			if(arabic){
				stringOR = info.second + temp_stringOR + displayName;
			}else {
				stringOR = displayName + temp_stringOR + info.second;
			}
			holder.nameView.setText(stringOR);

			holder.typeView.setText(info.fourth);
			
		}

		return convertView;
	}
	private class ViewHolder
	{
		private ImageView genderIcon;
		private TextView nameView;
		private TextView typeView;
	}
}
