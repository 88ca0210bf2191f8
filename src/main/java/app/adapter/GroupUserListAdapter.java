/*
 * Fills a list of staff rows, each showing an ID, a name, a time zone and a selection check box,
 * from the adapter's own copy of StaffItem objects. getView inflates a row only when no view is
 * handed in, caches its views in a GroupViewHolder tag, and rebinds them whenever the row is
 * reused. Each check box carries the StaffItem it currently shows as its tag. A tap flips that
 * item's checked flag, then calls the GroupSupervisorFragment in a fixed order so its unselected
 * list, staff count, select-all box and submit button follow the change.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.fragment.GroupSupervisorFragment;
import com.pelvedor.timetecandroid.object.StaffItem;

import java.util.ArrayList;
import java.util.List;

public class GroupUserListAdapter extends BaseAdapter {
	private final Context context;
	private final boolean arabic;
	private SharedPreferences prefs;
	private GroupSupervisorFragment listener;

	/**
	 * Owned by the adapter: replaceItems copies entries into it, so later edits to the caller's
	 * list are not seen until replaceItems runs again.
	 */
	List<StaffItem> items = new ArrayList<>();

	public GroupUserListAdapter(Context context, ArrayList<StaffItem> items, boolean isArabic,
								GroupSupervisorFragment selectUserDialog) {
		this.context = context;
		arabic = isArabic;
		listener = selectUserDialog;
		replaceItems(items);
	}

	/**
	 * Clears before adding, so the list ends up holding exactly the passed entries. Neither this
	 * method nor clear notifies the list view.
	 */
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
		// Looks up the item at this position with indexOf, so the id is the first index of an
		// equal item; when no two items are equal it is the position itself.
		return items.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView idTextView;
		TextView nameTextView;
		TextView timezoneTextView;
		CheckBox mCheckBox;
		
		if (convertView == null) {
			// prefs is assigned only here, when a row is inflated; recycled rows rely on it having
			// been loaded by an earlier inflate.
			prefs = context.getSharedPreferences("MobileTimeTec",
					Context.MODE_PRIVATE);

			context.getApplicationContext()
					.getSharedPreferences("MobileTimetec_Language",
							Context.MODE_PRIVATE);

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (arabic == true) {
				convertView = inflater.inflate(R.layout.listitem_groupsupvuserlist, parent, false);
			} else {
				convertView = inflater.inflate(R.layout.listitem_groupsupvuserlist,
						parent, false);
			}

			idTextView = (TextView) convertView.findViewById(R.id.tv_userlist_id);
			nameTextView = (TextView) convertView.findViewById(R.id.tv_userlist_name);
			timezoneTextView = (TextView) convertView.findViewById(R.id.tv_userlist_timezone);
			mCheckBox = (CheckBox) convertView.findViewById(R.id.cb_supervisor);

			convertView.setTag(new GroupViewHolder(nameTextView, idTextView, timezoneTextView, mCheckBox));

			// Set once per inflated row, not once per bind, so it reads the item from the check
			// box tag, which every bind replaces with the item now shown.
			mCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox checkBox=(CheckBox) v;
					StaffItem staff = (StaffItem) checkBox.getTag();
					// checked must be updated first, because the branch below reads it. Any
					// manual tap also unchecks select-all before the fragment recounts.
					staff.setChecked(checkBox.isChecked());
					if(!staff.checked){
						listener.addUnselectedStaff(staff);
					}
					listener.updateStaffCount(staff);
					listener.selectAllCheckBox.setChecked(false);
					listener.toggleStaffSelection(staff);
					listener.updateSubmitButton();
				}
			});

		} else {
			GroupViewHolder myViewHolder=(GroupViewHolder)convertView.getTag();
			mCheckBox=myViewHolder.getCheckBox();
			nameTextView=myViewHolder.getNameView();
			timezoneTextView=myViewHolder.getTimezoneView();
			idTextView=myViewHolder.getIdView();
		}

		final StaffItem item = (StaffItem) getItem(position);

		if (item != null) {
			// isDisplayEmployeeID chooses the identifier: employeeId when true, userId otherwise,
			// with false as the default when the key is missing.
			boolean isDisplayAccNo = prefs.getBoolean("isDisplayEmployeeID",
					false);

			if (isDisplayAccNo) {
				idTextView.setText(item.employeeId);
			} else {
				idTextView.setText(item.userId);
			}

			nameTextView.setText(item.name);

			// The literal "null" or an empty name falls back to the offset alone. Example: name
			// "Singapore", abbreviation "SGT" and timeZone "+8" show "Singapore SGT, UTC+8";
			// without a name the row shows just "UTC+8".
			if (!item.timezoneName.equalsIgnoreCase("null") && !item.timezoneName.isEmpty()) {
				timezoneTextView.setText(item.timezoneName + " " + item.timezoneAbbreviation + ", UTC" + item.timeZone);
			} else {
				timezoneTextView.setText("UTC" + item.timeZone);
			}

			// The tag must be reset on every bind so that a tap on a recycled row updates the item
			// now displayed, not the one first bound to that view.
			mCheckBox.setChecked(item.checked);
			mCheckBox.setTag(item);
		}

		return convertView;
	}

	public class GroupViewHolder {
		TextView idView;
		TextView nameView;
		TextView timezoneView;
		CheckBox checkBox;


		/**
		 * Takes the name view before the id view, which differs from the field order, so callers
		 * must pass the views in this order.
		 */
		public GroupViewHolder(TextView nameView,TextView idView,TextView timezoneView, CheckBox checkBox) {
			this.nameView = nameView;
			this.checkBox = checkBox;
			this.idView=idView;
			this.timezoneView=timezoneView;
		}

		public CheckBox getCheckBox() {
			return checkBox;
		}

		public TextView getIdView(){
			return idView;
		}

		public TextView getNameView() {
			return nameView;
		}

		public TextView getTimezoneView(){
			return timezoneView;
		}
	}
	
}
