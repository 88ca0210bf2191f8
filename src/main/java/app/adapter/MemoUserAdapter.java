/*
 * Backs a list of staff rows, each a name with a checkbox, and passes every checkbox change to the
 * ApprovalFragment given to the constructor, which holds the selection limit, the check-all box
 * and the selected-staff summary. The adapter copies the staff list into its own list. getView
 * inflates a row once and keeps its views in a ViewHolder stored as the row tag. On each bind it
 * puts the row's StaffItem into the checkbox tag, so the one click listener acts on the item the
 * row currently shows.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.fragment.ApprovalFragment;
import com.pelvedor.timetecandroid.object.StaffItem;

import java.util.ArrayList;
import java.util.List;

public class MemoUserAdapter extends BaseAdapter
{
	List<StaffItem> items = new ArrayList<StaffItem>();
	private final Context context;
	private ApprovalFragment memoFragment;
	private final boolean arabic;

	public MemoUserAdapter(Context context, ArrayList<StaffItem> users, boolean arabic, ApprovalFragment memofrag)
	{
		this.context = context;
		this.arabic = arabic;
		this.memoFragment = memofrag;
		setItems(users);
	}

	/**
	 * Replaces the contents but does not call notifyDataSetChanged, so the caller must trigger a
	 * redraw.
	 */
	public void setItems(List<StaffItem> staffList)
	{
		items.clear();
		items.addAll(staffList);
	}

	public void clear()
	{
		items.clear();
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
		// indexOf compares with equals, so two equal StaffItems both report the index of the first
		// one.
		return items.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Declaration
		ViewHolder holder;
		CheckBox checkItem;
		TextView tv_memouserlist_name;
		int listItem;

		//////////////////
		// Inflating item layout
		//////////////////
		if (convertView == null)
		{
			context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
			context.getApplicationContext().getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (arabic)
			{
				listItem = R.layout.listitem_memouserlist;
			}
			else
			{
				listItem = R.layout.listitem_memouserlist;
			}
			convertView = inflater.inflate(listItem, parent, false);
			// ****************
			// getting textviews from layout
			tv_memouserlist_name = (TextView) convertView.findViewById(R.id.tv_memouserlist_name);
			// getting checkboxs from layout and setting click listener
			checkItem = (CheckBox)convertView.findViewById(R.id.cb_memouserlist);
			// setting holder
			holder = new ViewHolder(
					tv_memouserlist_name,
					checkItem);
			convertView.setTag(holder);
			// Attached once per inflated row. Because the row may be recycled, the item is read
			// from the checkbox tag at click time instead of being captured here.
			checkItem.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					CheckBox box = (CheckBox) v;
					StaffItem item = (StaffItem) box.getTag();
					
					// The click has already flipped the box, but item.checked still holds the old
					// state. Trying to check a new item while the fragment reports a full
					// selection unticks the box and returns before any state changes.
					if (!item.checked && memoFragment.isSelectionFull())
					{
						box.setChecked(false);// selection limit reached
						return;
					}

					item.setChecked(box.isChecked());

					// onStaffUnchecked runs only when a box is unticked, while onStaffToggled and
					// the steps after it run in both directions.
					if (!item.checked)
						memoFragment.onStaffUnchecked(item);
					
					memoFragment.onStaffToggled(item);
					// toggle check all
					if (memoFragment.checkAllBox != null)
						memoFragment.checkAllBox.setChecked(false);

					// get selected staff
					memoFragment.refreshSelectedStaff(item);
					// assign to view users button
					memoFragment.updateViewUsersButton();
				}
			});
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
			checkItem = holder.getCheckBox();
			tv_memouserlist_name = holder.getNameView();
		}

		//////////////////
		// Bind staff data to the row views
		//////////////////
		StaffItem item = (StaffItem) getItem(position);
		if (item != null)
		{
			tv_memouserlist_name.setText(item.name);
			checkItem.setChecked(item.checked);
			// Set on every bind so the listener finds this position's item, not the one the
			// recycled row showed before.
			checkItem.setTag(item);
		}
		return convertView;
	}

	// keep references to children views to avoid unnecessary calls to findViewById() on each row
 	public class ViewHolder
 	{
		TextView nameView;
		CheckBox checkBox;

    	public ViewHolder(TextView name, CheckBox checkBox)
        {
            this.nameView = name;
            this.checkBox = checkBox;
        }

    	public CheckBox getCheckBox()
        {
        	return checkBox;
        }

		public TextView getNameView()
		{
			return nameView;
		}
    }
}
