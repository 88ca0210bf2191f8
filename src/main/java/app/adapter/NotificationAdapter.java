package app.adapter;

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

import java.util.List;

/**
 * Menu list of titles and icons with unread-count badges. The counts are read from the
 * "MobileTimeTec" preferences.
 */
public class NotificationAdapter extends BaseAdapter {
	private Context context;
	private SharedPreferences prefs;
	private final List<String> titles;
	private final int[] icons;
	private final boolean arabic;

	public NotificationAdapter(Context context, List<String> titles,
			int[] icons, boolean arabic) {
		this.context = context;
		this.icons = icons;
		this.titles = titles;
		this.arabic = arabic;
	}

	@Override
	public int getCount() {
		if (titles == null) {
			return 0;
		} else {
			return titles.size();
		}
	}

	@Override
	public Object getItem(int i) {
		// Needs prefs, which is assigned only in getView, to be set already. Without admin access,
		// index 4 returns the title at index 3.
		if (!(prefs.getBoolean("adminaccess", true)) && i == 4) {
			i = 3;
		}
		return titles.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		View rowView = view;

		// This holder is used only when inflating; a recycled view takes the holder from its tag
		// instead.
		NotificationHolder holder = new NotificationHolder();

		// Title, icon and badge are bound only when a row is inflated, so a recycled view keeps
		// what it was first given.
		if (rowView == null) {

			prefs = context.getSharedPreferences("MobileTimeTec", 0);

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (arabic) {
				rowView = inflater.inflate(R.layout.listitem_notification_ar,
						viewGroup, false);
			} else {
				rowView = inflater.inflate(R.layout.listitem_notification,
						viewGroup, false);
			}

			holder.titleText = (TextView) rowView
					.findViewById(R.id.tv_notification);
			holder.iconView = (ImageView) rowView
					.findViewById(R.id.img_notification);
			holder.badgeText = (TextView) rowView
					.findViewById(R.id.txtCount);

			if (!(prefs.getBoolean("adminaccess", true)) && i == 4) {
				i = 3;
			}

			holder.titleText.setText(titles.get(i));
			holder.iconView.setImageResource(icons[i]);

			// With admin access, positions 0–4 show the announcement, attendance, system update,
			// change request and approval counts. Without it there is no system update badge, and
			// change request and approval move to positions 2 and 3.
			if (prefs.getBoolean("adminaccess", true)) {
				if (i == 0) {
					String announcementCounter = prefs.getString(
							"announcementCounter", "0");
					// "0" hides the badge and values over 99 show "99+": "150" shows "99+", "7"
					// shows "7". A non-numeric stored value makes parseInt throw
					// NumberFormatException.
					if (announcementCounter.equalsIgnoreCase("0")) {
						holder.badgeText.setVisibility(View.GONE);
					} else if (Integer.parseInt(announcementCounter) > 99) {
						holder.badgeText.setVisibility(View.VISIBLE);
						holder.badgeText.setText("99+");
					} else {
						holder.badgeText.setVisibility(View.VISIBLE);
						holder.badgeText.setText(announcementCounter);
					}
				} else if (i == 1) {

					String attendanceCounter = prefs.getString(
							"attendanceCounter", "0");
					if (attendanceCounter.equalsIgnoreCase("0")) {
						holder.badgeText.setVisibility(View.GONE);
					} else if (Integer.parseInt(attendanceCounter) > 99) {
						holder.badgeText.setVisibility(View.VISIBLE);
						holder.badgeText.setText("99+");
					} else {
						holder.badgeText.setVisibility(View.VISIBLE);
						holder.badgeText.setText(attendanceCounter);
					}

				} else if (i == 2) {

					String updateCounter = prefs.getString(
							"systemupdateCounter", "0");
					if (updateCounter.equalsIgnoreCase("0")) {
						holder.badgeText.setVisibility(View.GONE);
					} else if (Integer.parseInt(updateCounter) > 99) {
						holder.badgeText.setVisibility(View.VISIBLE);
						holder.badgeText.setText("99+");
					} else {
						holder.badgeText.setVisibility(View.VISIBLE);
						holder.badgeText.setText(updateCounter);
					}

				} else if (i == 3) {

					String changereqCounter = prefs.getString(
							"changerequestCounter", "0");
					if (changereqCounter.equalsIgnoreCase("0")) {
						holder.badgeText.setVisibility(View.GONE);
					} else if (Integer.parseInt(changereqCounter) > 99) {
						holder.badgeText.setVisibility(View.VISIBLE);
						holder.badgeText.setText("99+");
					} else {
						holder.badgeText.setVisibility(View.VISIBLE);
						holder.badgeText.setText(changereqCounter);
					}

				} else if (i == 4) {

					String approvalCounter = prefs.getString(
							"approvalCounter", "0");
					if (approvalCounter.equalsIgnoreCase("0")) {
						holder.badgeText.setVisibility(View.GONE);
					} else if (Integer.parseInt(approvalCounter) > 99) {
						holder.badgeText.setVisibility(View.VISIBLE);
						holder.badgeText.setText("99+");
					} else {
						holder.badgeText.setVisibility(View.VISIBLE);
						holder.badgeText.setText(approvalCounter);
					}

				}

			} else {

				if (i == 0) {
					String announcementCounter = prefs.getString(
							"announcementCounter", "0");
					if (announcementCounter.equalsIgnoreCase("0")) {
						holder.badgeText.setVisibility(View.GONE);
					} else if (Integer.parseInt(announcementCounter) > 99) {
						holder.badgeText.setVisibility(View.VISIBLE);
						holder.badgeText.setText("99+");
					} else {
						holder.badgeText.setVisibility(View.VISIBLE);
						holder.badgeText.setText(announcementCounter);
					}
				} else if (i == 1) {

					String attendanceCounter = prefs.getString(
							"attendanceCounter", "0");
					if (attendanceCounter.equalsIgnoreCase("0")) {
						holder.badgeText.setVisibility(View.GONE);
					} else if (Integer.parseInt(attendanceCounter) > 99) {
						holder.badgeText.setVisibility(View.VISIBLE);
						holder.badgeText.setText("99+");
					} else {
						holder.badgeText.setVisibility(View.VISIBLE);
						holder.badgeText.setText(attendanceCounter);
					}

				} else if (i == 2) {

					String changereqCounter = prefs.getString(
							"changerequestCounter", "0");
					if (changereqCounter.equalsIgnoreCase("0")) {
						holder.badgeText.setVisibility(View.GONE);
					} else if (Integer.parseInt(changereqCounter) > 99) {
						holder.badgeText.setVisibility(View.VISIBLE);
						holder.badgeText.setText("99+");
					} else {
						holder.badgeText.setVisibility(View.VISIBLE);
						holder.badgeText.setText(changereqCounter);
					}

				} else if (i == 3) {

					String approvalCounter = prefs.getString(
							"approvalCounter", "0");
					if (approvalCounter.equalsIgnoreCase("0")) {
						holder.badgeText.setVisibility(View.GONE);
					} else if (Integer.parseInt(approvalCounter) > 99) {
						holder.badgeText.setVisibility(View.VISIBLE);
						holder.badgeText.setText("99+");
					} else {
						holder.badgeText.setVisibility(View.VISIBLE);
						holder.badgeText.setText(approvalCounter);
					}
				}
			}

			// A one-character badge gets padding and the round background. Padding is dp rounded
			// to pixels: at density 2.0, 3dp gives (int) 6.5 = 6 px and 7dp gives (int) 14.5 = 14
			// px.
			if (holder.badgeText.length() == 1) {
				// Get the Device "density". Used to translate dp to px
				float den = context.getResources().getDisplayMetrics().density;

				// Calculate pixels for 3dp and 7dp
				int p5dp = (int) (3 * den + 0.5f);
				int p10dp = (int) (7 * den + 0.5f);
				holder.badgeText.setPadding(p10dp, p5dp, p10dp, p5dp);
				// Set the drawable as the badge background
				holder.badgeText
						.setBackgroundResource(R.drawable.notification_icon);
			}

			// Rows after index 4 get a grey title.
			if (i > 4) {
				holder.titleText.setTextColor(Color.parseColor("#a5a6a6"));
			}


			rowView.setTag(holder);
		} else {
			// avoid calling findViewById each time
			holder = (NotificationHolder) rowView.getTag();
		}

		return rowView;
	}

	public void onPositionChanged(int position) {

	}

	public class NotificationHolder {

		TextView titleText;
		ImageView iconView;
		TextView badgeText;

	}

}
