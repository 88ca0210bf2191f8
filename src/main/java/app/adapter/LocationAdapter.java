/*
 * Lists LocationArea entries, showing the name and address on each row, with a direction icon that
 * opens the entry's gps text as a geo query in a map app. Each row layout is inflated once and its
 * views are cached in a LocationViewHolder stored as the view's tag. When no app can handle the
 * geo intent, an error dialog is shown instead, with its text read from a preferences file and
 * string resources as fallback.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.object.LocationArea;

import java.util.List;

public class LocationAdapter extends BaseAdapter {

    private final Context context;
    private List<LocationArea> locations;
    private ClockingRemarkDialog dialog;
    private SharedPreferences preferences;


    public LocationAdapter(Context context, List<LocationArea> locations, boolean alignRight) {
        this.context = context;
        this.locations = locations;
        preferences = context.getApplicationContext().getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first equal element, so the id matches the position unless an equal
        // item appears earlier in the list.
        return locations.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        LocationViewHolder holder = new LocationViewHolder();
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.listitem_location, parent, false);
            holder.nameText = v.findViewById(R.id.location_name);
            holder.addressText = v.findViewById(R.id.location_address);
            holder.directionIcon = v.findViewById(R.id.direction_image);
            v.setTag(holder);
        } else {
            holder = (LocationViewHolder) v.getTag();
        }
        final LocationArea location = locations.get(position);
        if (location != null) {
            holder.nameText.setText(location.name);
            holder.addressText.setText(location.address);
            // The listener is bound again on every call, so a recycled icon opens the current
            // row's location, which it captures through the final variable.
            holder.directionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gps text goes into the query unchanged; for example "1.5,2.5" becomes
                    // "geo:0,0?q=1.5,2.5".
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + location.gps));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PackageManager packageManager = context.getPackageManager();
                    // A null result means no app handles the intent; the dialog replaces
                    // startActivity, which would otherwise throw.
                    if (packageManager.resolveActivity(intent, 0) == null) {
                        dialog = new ClockingRemarkDialog(context);
                        dialog.showConfirmDialog(preferences.getString("error", context.getResources().getString(R.string.error)), preferences.getString("nomapapp", context.getResources().getString(R.string.nomapapp)), ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                dialog.dismiss();
                            }
                        });
                    } else {
                        context.startActivity(intent);
                    }
                }
            });
        }
        return v;
    }

    private class LocationViewHolder {
        private TextView nameText, addressText;
        private ImageView directionIcon;

    }
}
