/*
 * Lists checkpoints as rows with a name label and an icon, choosing the icon from the checkpoint's
 * type and the opacity from its type id. getView inflates a row once, stores a view holder in the
 * row's tag, and on reuse reads the holder back, so only the icon, alpha and label change. The
 * constructor's list replaces the empty default list and is read directly, so the caller's later
 * edits appear on the next refresh.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.object.Checkpoint;

import java.util.ArrayList;
import java.util.List;

public class NfcBeaconAdapter extends BaseAdapter {

    /**
     * Holder of the row currently being bound. It is reassigned on every getView call and is not
     * kept per position.
     */
    private BeaconViewHolder holder;
    private List<Checkpoint> items = new ArrayList<Checkpoint>();
    private Context context;

    public NfcBeaconAdapter(Context context, List<Checkpoint> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * indexOf returns the first element equal to the item at this position. If positions 0 and 3
     * hold equal checkpoints, position 3 gets id 0.
     */
    @Override
    public long getItemId(int position) {
        return items.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            holder = new BeaconViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_nfcbeacon, parent, false);
            holder.label = (TextView) convertView.findViewById(R.id.checkpoint_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.image_checkpoint);
            convertView.setTag(holder);
        } else {
            holder = (BeaconViewHolder) convertView.getTag();
        }

        Checkpoint checkpoint = (Checkpoint) getItem(position);

        // A null entry leaves the recycled row showing whatever it displayed before.
        if (checkpoint != null) {
            // A type of "2" shows the beacon icon. Every other value shows the NFC icon.
            if (checkpoint.type.equalsIgnoreCase("2")){
                holder.icon.setImageResource(R.drawable.icn_clocking_beacon);
            } else {
                holder.icon.setImageResource(R.drawable.icn_clocking_nfc);
            }

            // Only the literal text "null" (not enrolled) keeps the row fully opaque. Any other type id dims the
            // icon and label to half.
            if (checkpoint.typeId.equalsIgnoreCase("null")){
                // Both branches set alpha explicitly, so a recycled row that was dimmed becomes
                // opaque again.
                holder.icon.setAlpha((float) 1);
                holder.label.setAlpha((float) 1);
            } else {
                holder.icon.setAlpha((float) 0.5);
                holder.label.setAlpha((float) 0.5);
            }

            holder.label.setText(checkpoint.name);
        }

        return convertView;
    }

    /**
     * Caches the two views looked up once per inflated row, so reused rows skip findViewById.
     */
    private class BeaconViewHolder {
        private TextView label;
        private ImageView icon;
    }
}
