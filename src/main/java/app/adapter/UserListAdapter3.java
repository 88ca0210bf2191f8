/*
 * Lists staff a supervisor can clock for, each row showing an ID, a name, a time zone and a
 * clocking icon, from the adapter's own copy of StaffItem objects. A row is inflated from the
 * Arabic or the default layout only when no view is handed in, and reused rows get their views
 * back from a ViewHolder tag. Tapping the icon passes the staff member's uid, id, name, time zone,
 * gender and photo to SupvClockingFragment.onUserSelected, unless the stored user id matches that
 * staff member's.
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
import com.pelvedor.timetecandroid.fragment.SupvClockingFragment;
import com.pelvedor.timetecandroid.object.StaffItem;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter3 extends BaseAdapter {
	private final Context context;
	/**
	 * Shared across getView calls and set at the start of each one; click listeners capture the
	 * item, not the holder.
	 */
	private ViewHolder holder;
	private final boolean arabic;
	private SharedPreferences prefs;
	private SupvClockingFragment listener;

	List<StaffItem> items = new ArrayList<>();
	
	public UserListAdapter3(Context context, ArrayList<StaffItem> items, boolean isArabic,
							SupvClockingFragment selectUserDialog) {
		this.context = context;
		arabic = isArabic;
		listener = selectUserDialog;
		replaceItems(items);
	}

	public void replaceItems(List<StaffItem> items) {
		this.items.clear();
		this.items.addAll(items);
	}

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
		return items.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = null;

		
		if (convertView == null) {
			holder = new ViewHolder();
			// prefs is assigned only when a row is inflated; recycled rows rely on it having been
			// loaded by an earlier inflate.
			prefs = context.getSharedPreferences("MobileTimeTec",
					Context.MODE_PRIVATE);

			context.getApplicationContext()
					.getSharedPreferences("MobileTimetec_Language",
							Context.MODE_PRIVATE);

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (arabic == true) {
				convertView = inflater.inflate(R.layout.listitem_supvuserlist_ar, parent, false);
			} else {
				convertView = inflater.inflate(R.layout.listitem_supvuserlist,
						parent, false);
			}

			holder.idView = (TextView) convertView.findViewById(R.id.tv_userlist_id);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_userlist_name);
			holder.timezoneView = (TextView) convertView.findViewById(R.id.tv_userlist_timezone);
			holder.clockingIcon = (ImageView) convertView.findViewById(R.id.iv_userlist_clocking);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final StaffItem item = (StaffItem) getItem(position);

		if (item != null) {
			// isDisplayEmployeeID chooses employeeId when true and userId otherwise, with false as
			// the default.
			boolean isDisplayAccNo = prefs.getBoolean("isDisplayEmployeeID",
					false);

			if (isDisplayAccNo) {
				holder.idView.setText(item.employeeId);
			} else {
				holder.idView.setText(item.userId);
			}

			holder.nameView.setText(item.name);

			if (!item.timezoneName.equalsIgnoreCase("null") && !item.timezoneName.isEmpty()) {
				holder.timezoneView.setText(item.timezoneName + " " + item.timezoneAbbreviation + ", UTC" + item.timeZone);
			} else {
				holder.timezoneView.setText("UTC" + item.timeZone);
			}

			// The logged-in user cannot clock for themselves, so their icon is dimmed
			if (prefs.getString("userid", "").equalsIgnoreCase(item.userId) && prefs.getString("fullname", "").equalsIgnoreCase(item.name)){
				holder.clockingIcon.setAlpha((float)0.25);
			} else {
				holder.clockingIcon.setAlpha((float) 1);
			}

			// Set on every bind so the listener captures the item shown now. A userid equal to the
			// stored one, ignoring case, makes the tap do nothing.
			holder.clockingIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!prefs.getString("userid", "").equalsIgnoreCase(item.userId)) {
						listener.onUserSelected(item.userUid, item.userId, item.name, item.timeZone, item.gender, item.photo);
					}
				}
			});
		}

		return convertView;
	}
	
	private class ViewHolder {
		private TextView idView;
		private TextView nameView;
		private TextView timezoneView;
		private ImageView clockingIcon;
	}
	
}
