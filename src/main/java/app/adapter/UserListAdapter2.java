/*
 * Shows staff members in a list, one row per item with an identifier and a name. The constructor
 * copies the given list through setItems, and clear empties it. getView inflates a left-to-right
 * or right-to-left row only for a new row and caches its four text views in a holder kept as the
 * view's tag. On every bind it hides the type and time views. A shared preference decides whether
 * the employee ID or the user ID is displayed.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.object.StaffItem;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter2 extends BaseAdapter {

	private final Context context;
	List<StaffItem> items = new ArrayList<>();
	private UserListViewHolder holder;
	private SharedPreferences preferences;
	private final boolean isRtl;

	public UserListAdapter2(Context context, ArrayList<StaffItem> items, boolean isRtl) {
		this.context = context;
		this.isRtl = isRtl;
		setItems(items);
	}

	public void setItems(List<StaffItem> data) {
		items.clear();
		items.addAll(data);
	}

	/**
	 * Empties the list without notifying observers, so the list view changes only after
	 * notifyDataSetChanged.
	 */
	public void clear() {
		items.clear();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// indexOf uses equals, so when equal staff items repeat, each gets the index of the first
		// one rather than its own position.
		return items.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		holder = null;
		if (convertView == null) {
			holder = new UserListViewHolder();
			preferences = this.context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
			this.context.getApplicationContext().getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (isRtl) {
				convertView = inflater.inflate(R.layout.listitem_userlist_ar, parent, false);
			} else {
				convertView = inflater.inflate(R.layout.listitem_userlist, parent, false);
			}
			holder.idView = (TextView) convertView.findViewById(R.id.tv_userlist_id);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_userlist_name);
			holder.typeView = (TextView) convertView.findViewById(R.id.tv_userlist_type);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_userlist_time);
			convertView.setTag(holder);
		} else {
			holder = (UserListViewHolder) convertView.getTag();
		}

		// Hidden on every bind, recycled rows included, so these two views never appear in this
		// list whatever the layout's default.
		holder.typeView.setVisibility(View.GONE);
		holder.timeView.setVisibility(View.GONE);

		StaffItem o = (StaffItem) getItem(position);
		if (o != null) {
			// The preference defaults to false, so the user ID is shown unless the preference is
			// enabled.
			if (preferences.getBoolean("isDisplayEmployeeID", false)) {
				holder.idView.setText(o.employeeId);
			} else {
				holder.idView.setText(o.userId);
			}

			holder.nameView.setText(o.name);
		}

		return convertView;
	}

	private class UserListViewHolder {
		private TextView idView;
		private TextView nameView;
		private TextView typeView;
		private TextView timeView;
	}
}
