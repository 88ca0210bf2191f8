package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.estimote.coresdk.recognition.packets.Beacon;
import com.pelvedor.timetecandroid.R;

import app.util.BeaconUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Shows detected beacons in cards. Each scan result replaces the whole list through setBeacons.
 */
public class BeaconAdapter extends RecyclerView.Adapter<BeaconAdapter.ViewHolder> {

    private ArrayList<Beacon> beacons;
    private final Context context;
    /**
     * Held per BeaconAdapter instance. The last one set on this adapter wins and it lives only as
     * long as the adapter.
     */
    private OnItemClickListener clickListener;
    private String distanceLabel;
    private SharedPreferences prefs;

    /**
     * Class Constructor.
     * @param context App Context.
     */
    public BeaconAdapter(Context context) {
        this.context = context;
        this.beacons = new ArrayList<>();
    }

    /**
     * onBindViewHolder Method.
     * @param holder View Holder.
     * @param position Recyclerview position.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Beacon beacon = beacons.get(position);

        //get UUID
        String uuid = beacon.getProximityUUID().toString();
        holder.uuidView.setText(uuid);

        //get approximate distance
        holder.distanceTitleView.setText(distanceLabel);
        double distance = BeaconUtils.computeDistance(beacon);
        // Two decimals with a metre suffix, so 1.234 becomes "1.23m". String.format uses the
        // default locale, so the decimal separator may be a comma.
        holder.distanceView.setText(String.format("%.2fm", distance));

        //get MAC address
        holder.macView.setText(String.format("%s", beacon.getMacAddress().toStandardString()));

        //get major value
        int major = beacon.getMajor();
        holder.majorView.setText(String.valueOf(major));

        //get minor value
        int minor = beacon.getMinor();
        holder.minorView.setText(String.valueOf(minor));
    }

    /**
     * onCreateViewHolder Method.
     * @param viewGroup View Group.
     * @param i View type.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.cardview_beacon_row, viewGroup, false);
        // The label is read when a holder is created, which always happens before that holder is
        // bound. onBindViewHolder therefore never sees it unset.
        prefs = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        distanceLabel = prefs.getString("distance", context.getResources().getString(R.string.distance));
        return new ViewHolder(view);
    }

    /**
     * Set Beacon List Items.
     * @param beacons Detected Beacons.
     */
    public void setBeacons(Collection<Beacon> beacons){
        // Copies the collection, so later changes to the caller's set are not shown until the next
        // call. The whole list is redrawn.
        this.beacons.clear();
        this.beacons.addAll(beacons);
        notifyDataSetChanged();
    }

    /**
     * ViewHolder Class for variable assignment.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView uuidView;
        TextView distanceView;
        TextView distanceTitleView;
        TextView macView;
        TextView majorView;
        TextView minorView;
        LinearLayout cardView;

        /**
         * Class Constructor.
         * @param itemView card view item.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            this.uuidView = itemView.findViewById(R.id.UUID_value);
            this.distanceTitleView = itemView.findViewById(R.id.title_distance);
            this.distanceView = itemView.findViewById(R.id.distance_value);
            this.macView = itemView.findViewById(R.id.macaddress_value);
            this.majorView = itemView.findViewById(R.id.major_value);
            this.minorView = itemView.findViewById(R.id.minor_value);
            this.cardView = itemView.findViewById(R.id.cardview_main);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns NO_POSITION (-1) while the holder is being
                    // removed or before layout, and that value is passed on unchanged.
                    if (clickListener != null) clickListener.onItemClick(view, getAdapterPosition());
                }
            });
        }
    }

    /**
     * setOnItemClickListener.
     * @param clickListener item click event.
     */
    public void setOnItemClickListener(OnItemClickListener clickListener) {
        // Replaces the listener for this instance only.
        this.clickListener = clickListener;
    }

    /**
     * OnItemClickListener.
     */
    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    /**
     * Get number of items for recyclerview.
     * @return Number of items.
     */
    @Override
    public int getItemCount() {
        return beacons.size();
    }

}
