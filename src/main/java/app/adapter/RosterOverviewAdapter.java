/*
 * Backs a list of roster days with one row per entry, showing an identifier, a name and an
 * optional arrow icon. The constructor copies the caller's list into the adapter's own list
 * through setItems. getView inflates a left-to-right or right-to-left row layout only for a new
 * row, caches that row's views in a holder stored as the view's tag, and reuses them when a
 * recycled row comes back. A shared preference, read at bind time, decides whether the employee ID
 * or the user ID is shown.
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
import com.pelvedor.timetecandroid.object.RosterDay;

import java.util.ArrayList;
import java.util.List;

public class RosterOverviewAdapter extends BaseAdapter {

	private final Context context;
	List<RosterDay> items = new ArrayList<RosterDay>();
	private RosterOverviewViewHolder holder;
	private SharedPreferences preferences;
	private final boolean isRtl;
	private final boolean hideArrow;

	public RosterOverviewAdapter(Context context, List<RosterDay> items, boolean isRtl, boolean hideArrow) {
		this.context = context;
		this.isRtl = isRtl;
		this.hideArrow = hideArrow;
		setItems(items);
	}

	/**
	 * Clears and refills the adapter's own list rather than keeping the caller's reference, so
	 * later changes to the caller's list are not seen. This method does not notify observers, so
	 * outside the constructor the list view refreshes only after notifyDataSetChanged.
	 */
	public void setItems(List<RosterDay> data) {
		items.clear();
		items.addAll(data);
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
		// indexOf compares with equals, so if equal entries repeat, the id is the first matching
		// index. For example, the same day at positions 1 and 3 gives id 1 for both.
		return items.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		holder = null;
		if (convertView == null) {
			holder = new RosterOverviewViewHolder();
			preferences = this.context.getApplicationContext().getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
			this.context.getApplicationContext().getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (isRtl) {
				convertView = inflater.inflate(R.layout.listitem_rosteroverviewuserlist_ar, parent, false);
			} else {
				convertView = inflater.inflate(R.layout.listitem_rosteroverviewuserlist, parent, false);
			}

			holder.idView = (TextView) convertView.findViewById(R.id.tv_userlist_id);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_userlist_name);
			holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_userlist_arrow);
			// Set only when the row is first inflated, because hideArrow is final and cannot
			// change for a recycled row.
			if (hideArrow) {
				holder.arrowView.setVisibility(View.GONE);
			} else {
				holder.arrowView.setVisibility(View.VISIBLE);
			}
			convertView.setTag(holder);
		} else {
			holder = (RosterOverviewViewHolder) convertView.getTag();
		}

		RosterDay o = (RosterDay) getItem(position);
		if (o != null) {
			// The preference defaults to false, so the user ID is shown until the preference is
			// set.
			if (preferences.getBoolean("isDisplayEmployeeID", false)) {
				holder.idView.setText(o.employeeId);
			} else {
				holder.idView.setText(o.userId);
			}
			holder.nameView.setText(o.name);
		}

		return convertView;
	}

	private class RosterOverviewViewHolder {
		private TextView idView;
		private TextView nameView;
		private ImageView arrowView;
	}
}
