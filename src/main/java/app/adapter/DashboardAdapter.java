/*
 * Turns a list of DashboardRecord objects into rows of a list view, choosing which columns a row
 * shows from the integer mode and the schedule type ("Flexi" or "Weekly") given to the
 * constructor. getView inflates a row or reuses a recycled one, keeps its child views in a
 * ViewHolder stored as the view's tag, and then fills either the work-hour and overtime fields, a
 * data or remark column, or the clocking-time and schedule-start columns. bindLocation is called
 * from two of those branches. It shows an icon for the clocking method and a location label, which
 * becomes a link that opens a map app when both coordinates are present. Localized labels are read
 * from a language preference file, with string resources as the fallback.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.object.AttendanceDetail;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.util.GlobalFlags;

import java.util.List;

public class DashboardAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Chooses the branch in getView. It is compared with 0 to 5 and with
	 * ClockingRemarkDialog.VIEW_PAGE_SYSTEM_ALERT.
	 */
	private int mode;
	private SharedPreferences language_pref;
	private SharedPreferences pref;
	
	/**
	 * Kept in a field so the confirm callback created inside the click listener can dismiss the
	 * same dialog it belongs to.
	 */
	private ClockingRemarkDialog dialog;

	/**
	 * Compared with "Flexi" and "Weekly" ignoring case. It must be non-null whenever getView
	 * reaches those comparisons, which happens for modes 0, 1, 3, 4 and 5.
	 */
	private String scheduleType;
	
	private List<DashboardRecord> records;
		
	public DashboardAdapter(Context context, String scheduleType, List<DashboardRecord> records, int mode){
		this.context = context;
		this.scheduleType = scheduleType;
		this.records = records;
		this.mode = mode;
		
		// language_pref supplies translated labels by key. pref holds settings such as
		// isDisplayEmployeeID.
		this.language_pref = context.getApplicationContext().getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
		this.pref = context.getApplicationContext().getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
	}
	
	/**
	 * Caches the child views of one row so a recycled row skips findViewById, and keeps the
	 * default text colors and layout weight of the data column so later bindings can restore them.
	 */
	public class ViewHolder {
		TextView 
		idText, 
		nameText, 
		dataText, 
		workHourText, 
		overtimeText, 
		timeText, 
		dateText, 
		scheduleStartText, 
		scheduleTitleText, 
		clockingTitleText;
		
		LinearLayout 
		inOutLayout, 
		noClockingLayout, 
		scheduleStartLayout, 
		clockingMethodLayout, 
		userDataLayout;
		ImageView clockingIcon;
		ColorStateList dataTextColors;
		float dataLayoutWeight;
	}
	
	@Override
	public int getCount() {
		// A null list is treated as empty, so the list view shows no rows instead of failing.
		return (records != null) ? records.size() : 0;
	}

	@Override
	public Object getItem(int pos) {
		// Does no bounds or null check. It relies on the list view asking only for positions below
		// getCount.
		return records.get(pos);
	}
	
	@Override
	public long getItemId(int pos) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// A fresh holder is built even for a recycled row, but in that case it is replaced by the
		// holder stored in the tag.
		ViewHolder holder = new ViewHolder();
		View rowView = convertView;
		
		if(rowView == null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.listitem_dashboard_custom, parent, false);
			LinearLayout id_name_layout = (LinearLayout)rowView.findViewById(R.id.ll_username);
			
			holder.idText = (TextView)rowView.findViewById(R.id.tv_userlist_id);
			holder.nameText = (TextView)rowView.findViewById(R.id.tv_userlist_name);
			holder.userDataLayout = (LinearLayout)rowView.findViewById(R.id.ll_userlist_data);
			holder.dataText = (TextView)rowView.findViewById(R.id.tv_userlist_data);
			holder.inOutLayout = (LinearLayout)rowView.findViewById(R.id.ll_userlist_inout);
			holder.workHourText = (TextView)rowView.findViewById(R.id.tv_userlist_workhour);
			holder.overtimeText = (TextView)rowView.findViewById(R.id.tv_userlist_ot);
			holder.noClockingLayout = (LinearLayout)rowView.findViewById(R.id.ll_userlist_noclocking);
			holder.scheduleStartLayout = (LinearLayout)rowView.findViewById(R.id.ll_schedulestart);
			holder.timeText = (TextView)rowView.findViewById(R.id.tv_userlist_time);
			holder.dateText= (TextView)rowView.findViewById(R.id.tv_userlist_date);
			holder.scheduleTitleText = (TextView)rowView.findViewById(R.id.tv_schedule_starts_at_title);
			holder.scheduleStartText = (TextView)rowView.findViewById(R.id.tv_schedule_starts_at);
			holder.clockingMethodLayout = (LinearLayout)rowView.findViewById(R.id.ll_clocking_method);
			holder.clockingIcon = (ImageView)rowView.findViewById(R.id.iv_clocking_type);
			holder.clockingTitleText = (TextView)rowView.findViewById(R.id.tv_clocking_title);
			// Read once, when the row is inflated, so later bindings can undo the red, purple or
			// blue text and the 2.5 weight left on a recycled row.
			holder.dataTextColors = holder.dataText.getTextColors();
			holder.dataLayoutWeight = ((LinearLayout.LayoutParams) holder.userDataLayout.getLayoutParams()).weight;
					
			// Stores the holder so the else branch can find it when this view comes back as
			// convertView.
			rowView.setTag(holder);
		}
		else{
			holder = (ViewHolder) rowView.getTag();
		}
		
		// A null record skips all binding, so the row is returned as it is.
		DashboardRecord item = records.get(pos);
		if(item != null){
			/* Set employee ID or user ID */
			if(pref.getBoolean("isDisplayEmployeeID", false)){
				// The setting defaults to false, so valueText is shown unless it is turned on.
				holder.idText.setText(item.footerText);
			}
			else{
				holder.idText.setText(item.valueText);
			}		
			
			/* Set user name and data */		
			holder.nameText.setText(item.unitText);
						
			// Flexi rows in mode 0 show changeText as work hours and startDate as overtime.
			if(mode == 0 && scheduleType.equalsIgnoreCase("Flexi")){
				holder.inOutLayout.setVisibility(View.VISIBLE);
				holder.workHourText.setText(item.changeText);
				holder.overtimeText.setText(item.startDate);
			}
			else if((mode == 0 && scheduleType.equalsIgnoreCase("Weekly")) || mode == 2 || mode == ClockingRemarkDialog.VIEW_PAGE_SYSTEM_ALERT) {
				holder.userDataLayout.setVisibility(View.VISIBLE);
				holder.dataText.setVisibility(View.VISIBLE);
				// Puts the default colors back first, so a color set on an earlier binding of a
				// recycled row does not stay unless a later step sets it again.
				holder.dataText.setTextColor(holder.dataTextColors);
				if(mode == 2){
					// Drop the TextViews added the last time this row was bound, so remarks do
					// not pile up or stay on an alert row. The data text view sits outside it.
					holder.userDataLayout.removeAllViews();
				}
				
				// Alert and highlighted rows hold markup in iconName, so it is rendered as HTML
				// instead of plain text.
				if(item.hasAlert || item.isHighlighted){
					holder.dataText.setText(Html.fromHtml(item.iconName));
				}
				else{
					// With leave applications on in mode 2, the single data text is hidden and
					// each attendance detail gets its own right-aligned TextView.
					// attendanceDetails and every remark must be non-null here.
					if(GlobalFlags.leaveApplicationsEnabled && mode == 2){
						holder.dataText.setVisibility(View.GONE);
						for(AttendanceDetail detail:item.attendanceDetails){
							// A remark is skipped if it contains "null" anywhere in it, not only
							// when it equals "null", and also when it is empty.
							if(!detail.getRemark().contains("null") && !detail.getRemark().equals("")){
								TextView text = new TextView(this.context);
								text.setText(detail.getRemark());
								text.setGravity(Gravity.RIGHT);
								text.setPadding(0, 0, 0, 8);
								
								// A status of -1 keeps the default color, 0 gives purple and any
								// other value gives blue.
								if(detail.getStatus()!=-1) {
									if (detail.getStatus() == 0) {
										text.setTextColor(context.getResources().getColor(R.color.leave_purple));
									} else {
										text.setTextColor(context.getResources().getColor(R.color.leave_blue));
									}
								}
								
								holder.userDataLayout.addView(text);
							}
						}
					}
					else{
						// level follows the same color rule as a detail's status: -1 keeps the
						// restored default color, 0 is purple and anything else is blue.
						holder.dataText.setText(item.iconName);
						if(item.level!=-1){
							if(item.level == 0){
								holder.dataText.setTextColor(context.getResources().getColor(R.color.leave_purple));
							}else{
								holder.dataText.setTextColor(context.getResources().getColor(R.color.leave_blue));
							}
						}
					}
				}			
				
				// Runs after the colors above are chosen, so on the system alert page every row
				// without an alert ends up red.
				if(mode == ClockingRemarkDialog.VIEW_PAGE_SYSTEM_ALERT && !item.hasAlert){
					holder.dataText.setTextColor(Color.RED);
				}
				
				if(item.hasAlert){
					// A weight of 2.5 widens the data column compared with the other children of
					// its parent.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.userDataLayout.getLayoutParams();
					params.weight = 2.5f;
					holder.userDataLayout.setLayoutParams(params);
					
					params = (LinearLayout.LayoutParams) holder.userDataLayout.getLayoutParams();
					params.weight = 2.5f;
					holder.userDataLayout.setLayoutParams(params);
				}
				else{
					// Restores the weight captured at inflation, so a recycled row that last
					// showed an alert does not stay wide.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.userDataLayout.getLayoutParams();
					params.weight = holder.dataLayoutWeight;
					holder.userDataLayout.setLayoutParams(params);
				}
				
			    // Mode 2 shares this branch but never shows the clocking method.
			    if(mode == 0 || mode == ClockingRemarkDialog.VIEW_PAGE_SYSTEM_ALERT){
					this.bindLocation(holder, item.chartType, item.dataSource, item.detailFourteen, item.detailFifteen);
				}
			}
			else if((mode == 3 && scheduleType.equalsIgnoreCase("Flexi")) || (mode == 1 && scheduleType.equalsIgnoreCase("Flexi"))
					|| (mode == 4 && scheduleType.equalsIgnoreCase("Weekly"))
					|| (mode == 5 && scheduleType.equalsIgnoreCase("Weekly"))
					|| (mode == 1 && scheduleType.equalsIgnoreCase("Weekly"))){
				/* Clocking Column */
				if(!item.lastUpdated.equals("null") && !item.lastUpdated.isEmpty()){
					// item.lastUpdated must be non-null. The text "null" counts as no clocking.
					holder.noClockingLayout.setVisibility(View.VISIBLE);
					
					// Shows the time from lastUpdated and the date from endDate.
					holder.timeText.setText(item.lastUpdated);
					holder.dateText.setText(item.endDate);
				}
				else{
					// An empty value or the text "null" hides the clocking column entirely.
					holder.noClockingLayout.setVisibility(View.GONE);
				}
				
				// Every mode and schedule combination in this branch shows the clocking method,
				// whether or not there is a clocking time.
				this.bindLocation(holder, item.chartType, item.dataSource, item.detailFourteen, item.detailFifteen);
			    
			    /* Schedule Start Column */
		    	if(item.summaryText!=null && !item.summaryText.isEmpty()){
		    		holder.scheduleStartLayout.setVisibility(View.VISIBLE);
		    		// The "schedule_starts_at" translation is used if present, otherwise the
		    		// bundled string.
		    		holder.scheduleTitleText.setText(this.language_pref.getString("schedule_starts_at", context.getResources().getString(R.string.schedulestartat)));
		    		holder.scheduleStartText.setText(item.summaryText);
		    	}
		    	else{
		    		holder.scheduleStartLayout.setVisibility(View.GONE);
		    	}
			}
		}
		
		return rowView;
	}
	
	/**
	 * All four strings must be non-null, because their methods are called without checks. The
	 * values empty, "null", "error" and "None" (any case) hide the whole clocking row.
	 */
	private void bindLocation(ViewHolder holder, final String method, final String location, final String latitude, final String longitude){
		if(method.isEmpty() || method.equalsIgnoreCase("null") || method.equalsIgnoreCase("error") || method.equalsIgnoreCase("None")){
			holder.clockingMethodLayout.setVisibility(View.GONE);
		}
		else{
			holder.clockingMethodLayout.setVisibility(View.VISIBLE);
			
			// Any method not listed, including "web", falls back to the web icon.
			if(method.equalsIgnoreCase("supervisor")) holder.clockingIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_supv));
			else if(method.equalsIgnoreCase("terminal")) holder.clockingIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_terminal));
			else if(method.equalsIgnoreCase("gps")) holder.clockingIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_mobile));
			else if(method.equalsIgnoreCase("beacon")) holder.clockingIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_beacon));
			else if(method.equalsIgnoreCase("nfc")) holder.clockingIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_nfc));
			else if(method.equalsIgnoreCase("wifi")) holder.clockingIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_wifi));
			else if(method.equalsIgnoreCase("access")) holder.clockingIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_access));
			else if(method.equalsIgnoreCase("qfmaster")) holder.clockingIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_qfmaster));
			else holder.clockingIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_web));
			
			// Resets the label to plain grey, not clickable, on every binding. A recycled row that
			// was a link only becomes one again if the coordinate check below passes.
			holder.clockingTitleText.setClickable(false);
			holder.clockingTitleText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
			// Methods other than web and terminal are expected to carry a location
			if(!method.equalsIgnoreCase("web") && !method.equalsIgnoreCase("terminal") && !method.equalsIgnoreCase("None") && (location.isEmpty() || location.equalsIgnoreCase("null"))){
				// Reads the same preference file as language_pref, which falls back to the bundled
				// message.
				String geolocation_na_msg =context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE).getString("geolocation_na_msg",
						context.getResources().getString(R.string.geolocation_na_msg));
				holder.clockingTitleText.setText(geolocation_na_msg);
			}
			else{
				// When location is missing, web shows the web-clocking label and terminal shows
				// nothing. For example, method "terminal" with location "null" leaves the title
				// empty.
				if((location.isEmpty() || location.equalsIgnoreCase("null"))){
					if (method.equalsIgnoreCase("web"))
						holder.clockingTitleText.setText(this.language_pref.getString("webclocking", context.getResources().getString(R.string.webclocking)));
					else
						holder.clockingTitleText.setText("");
				}else{
					holder.clockingTitleText.setText(location);
				}
				
				// The title becomes a blue link only when latitude and longitude are both
				// non-empty and neither is the text "null".
				if(!latitude.isEmpty() && !latitude.equalsIgnoreCase("null") && !longitude.isEmpty() && !longitude.equalsIgnoreCase("null")){
					holder.clockingTitleText.setClickable(true);
					holder.clockingTitleText.setTextColor(context.getResources().getColor(R.color.user_blue));
					
					holder.clockingTitleText.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Builds a geo URI that searches for the coordinates. For example,
							// latitude "3.1" and longitude "101.6" give "geo:0,0?q=3.1,101.6".
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + latitude + "," +longitude));
							// Needed because context may not be an Activity, and starting an
							// activity from any other kind of context requires a new task.
							intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
							// If no installed app can handle the geo URI, an error dialog is shown
							// instead of calling startActivity, which would throw when nothing
							// matches.
							if (context.getPackageManager().resolveActivity(intent, 0) == null) {
								dialog = new ClockingRemarkDialog(context);
								String error = language_pref.getString("error",context.getResources().getString(R.string.error));
								String nomapapp = language_pref.getString("nomapapp", context.getResources().getString(R.string.nomapapp));
								
								// The callback only dismisses the dialog, and it reads the dialog
								// field, which the next failed click replaces.
								dialog.showSingleButton(error, nomapapp, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
									@Override
									public void onConfirm() {
										dialog.dismiss();
									}
								});
							} else {
								// Reached only after resolveActivity found a handler for the
								// intent.
								context.startActivity(intent);
							}
						}
					});
				}
			}
		}
	}
}
