package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.object.TaskRecord;

import java.util.List;

/**
 * Rows of the work-rate user list (WorkRateFragment, above or below the benchmark). Each
 * TaskRecord carries one user: employee id in DeviceName, name in DeviceSn, the attendance and
 * scheduled work hours in CheckType and PhotoPath, and the work rate in Remark.
 */
public class WorkRateAdapter extends ArrayAdapter<TaskRecord> {

    private List<TaskRecord> items;
    private Context context;
    private SharedPreferences appPrefs;
    private SharedPreferences languagePrefs;

    public WorkRateAdapter(Context context, List<TaskRecord> items) {
        super(context, R.layout.listitem_workrate, items);
        this.context = context;
        this.items = items;
        appPrefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        languagePrefs = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_workrate, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_workrate_name);
            holder.hourView = (TextView) convertView.findViewById(R.id.tv_workrate_hour);
            holder.rateView = (TextView) convertView.findViewById(R.id.tv_workrate_rate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TaskRecord record = items.get(position);
        // The employee id goes before the name, or after it in Arabic and Farsi; an empty id
        // leaves the name alone.
        String language = appPrefs.getString("language", "en");
        String id = record.getDeviceName();
        String name = record.getDeviceSn();
        if (id == null || id.isEmpty() || id.equalsIgnoreCase("null")) {
            holder.nameView.setText(name);
        } else if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
            holder.nameView.setText(name + " - " + id);
        } else {
            holder.nameView.setText(id + " - " + name);
        }
        // Worked hours against scheduled hours, e.g. "7:30 / 8:00".
        holder.hourView.setText(languagePrefs.getString("worktime", context.getResources().getString(R.string.worktime))
                + ": " + record.checkType + " / " + record.photoPath);
        holder.rateView.setText(record.getRemark() + "%");
        return convertView;
    }

    static class ViewHolder {
        TextView nameView, hourView, rateView;
    }
}
