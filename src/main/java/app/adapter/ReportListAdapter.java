/*
 * Lists generated reports as rows showing a date range, a user and a generated-by line, and hands
 * two actions back to callers. Tapping a row's container passes that row's username to the
 * ReportCallback. Tapping its email icon stores the report in static fields of
 * DistanceCalculatorFragment and opens UserlistActivity. Layout direction is chosen in the
 * constructor from the stored language, and a static report type decides whether the user column
 * is shown.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.UserlistActivity;
import com.pelvedor.timetecandroid.fragment.DistanceCalculatorFragment;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.object.ProfileData;

import java.util.ArrayList;

public class ReportListAdapter extends BaseAdapter {
   
    private Context context;
    private ArrayList<ProfileData> items;
    private ProfileData currentItem;
    private Activity activity;
    /**
     * Static, so each new adapter overwrites it for all instances; it is true for ar or fa.
     */
    private static boolean isRtl = false;
    private ReportCallback callback;
    private SharedPreferences settings;
    private SharedPreferences languageSettings;
    /**
     * Static and shared by every instance; it is set through setReportType and read by getView, so
     * it must be set before rows are bound.
     */
    private static String reportType = "";
    private View itemView;
    private LayoutInflater inflater;
    private String generatedBy;
    private LocalizedDateFormatter dateHelper;

    // Define the callback interface
    public interface ReportCallback {
        void onReportSelected(String userName);
    }
    
	public ReportListAdapter(Context context, ArrayList<ProfileData> items, Activity activity, ReportCallback callback) {
       this.context = context;
       this.items = items;
       this.activity = activity;
       this.callback = callback;
       this.settings = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
       this.languageSettings = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
       this.inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
       Resources resources = context.getResources();
       // Uses the translated label stored in language settings, falling back to the string
       // resource.
       this.generatedBy = languageSettings.getString("generatedby", resources.getString(R.string.generatedby));
       isRtl = settings.getString("language", "en").equals("ar") || settings.getString("language", "en").equals("fa");
    }
	
	public static void setReportType(String type) {
		reportType = type;
	}
	
	public class ReportViewHolder implements OnClickListener {
		
		LinearLayout container;
		TextView dateRange;
		TextView username;
		TextView generatedBy;
		ImageView emailIcon;
		ReportCallback callback;
		String userKey;
		
		ReportViewHolder(View v, ReportCallback callback, String userKey){
			container = v.findViewById(R.id.ll_report);
			dateRange = v.findViewById(R.id.tv_daterange);
			username = v.findViewById(R.id.tv_report_username);
			generatedBy = v.findViewById(R.id.tv_generatedby);
			emailIcon = v.findViewById(R.id.iv_email);
			this.callback = callback;
			this.userKey = userKey;
			container.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Only clicks on the container itself reach the callback.
			if (container.getId() == v.getId()) {
				callback.onReportSelected(userKey);
			}
		}
	}
    
    @Override
    public int getCount() {
    	if (items == null) {
    		return 0;
    	}
    	return items.size();
    }

    @Override
    public Object getItem(int i) {
    	// Returns null for every position; rows are bound straight from items in getView.
    	return null;
    }

    @Override
    public long getItemId(int i) {
    	return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewgroup) {
		
		// currentItem, itemView and dateHelper are fields that each call overwrites, so they hold
		// only the row being bound now.
		currentItem = items.get(position);
		
		// A new row is inflated on every call; convertView is not reused.
		if (isRtl) {
			itemView = inflater.inflate(R.layout.listitem_distancecalculator_ar, viewgroup, false);
		}else {
			itemView = inflater.inflate(R.layout.listitem_distancecalculator, viewgroup, false);
		}
		
		final ReportViewHolder holder = new ReportViewHolder(itemView, callback, currentItem.getUsername());
		dateHelper = new LocalizedDateFormatter(activity);
		// The password field is parsed as the generation timestamp in yyyy-MM-dd hh:mm form, and
		// the first two formatted parts are appended after the slash date.
		String[] timeOfDay = dateHelper.formatTime(currentItem.getPassword(), "yyyy-MM-dd hh:mm", false);
		
		String generatedDate = dateHelper.getSlashDate(currentItem.getPassword(), "yyyy-MM-dd hh:mm", false)+ " " + timeOfDay[0] + " " + timeOfDay[1];
		String generatedByText = currentItem.getUserUid() + " " +generatedDate;
		// The name field must hold two dates joined by a comma, from then to; without a comma,
		// index 1 is out of range.
		String[] rawDateRange = currentItem.getName().split(",");
		String fromDate = rawDateRange[0];
		String toDate = rawDateRange[1];
		String dateRange = dateHelper.getSlashDate(fromDate, "yyyy-MM-dd", false) + " - " +dateHelper.getSlashDate(toDate, "yyyy-MM-dd", false);
		holder.dateRange.setText(dateRange);
		holder.username.setText(currentItem.getUserId());
		holder.generatedBy.setText(generatedBy + " " + generatedByText);
		
		// Personal reports hide the user column; any other type, including the empty default,
		// shows it.
		if (reportType.equals("Personal")) {
			holder.username.setVisibility(View.GONE);
		}else {
			holder.username.setVisibility(View.VISIBLE);
		}
		// The row's own item, not the last one bound
		final ProfileData selectedItem = currentItem;
		holder.emailIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DistanceCalculatorFragment.resetReports();
				DistanceCalculatorFragment.reportToSend = selectedItem;
				Intent intent = new Intent(context,
						UserlistActivity.class);
				intent.putExtra("parent", "distancecalculator");
				activity.startActivity(intent);
				// Zero animation resources make the activity switch without a transition.
				activity.overridePendingTransition(0, 0);
			}
		});
		
        return itemView;
    }
}
