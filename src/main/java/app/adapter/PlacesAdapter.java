/*
 * Binds a list of places to a RecyclerView, with each row showing a primary and a secondary text,
 * and reports row taps through a listener by adapter position. The listener is handed to each
 * holder when the holder is created. setListener must therefore be called before rows are created;
 * holders made earlier keep the listener they were given, even if that was null.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.object.Place;

import java.util.ArrayList;

public class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.PlaceViewHolder> {

    private ArrayList<Place> items;
    private OnPlaceClickListener listener;

    /**
     * Receives the position of a tapped row, which indexes the same list given to the constructor.
     */
    public interface OnPlaceClickListener {
        public void onItemClick(int position);
    }

    public static class PlaceViewHolder extends RecyclerView.ViewHolder {
        public TextView primaryText;
        public TextView secondaryText;

        public PlaceViewHolder(View v, OnPlaceClickListener listener) {
            super(v);
            primaryText = (TextView) v.findViewById(R.id.tv_places_primary);
            secondaryText = (TextView) v.findViewById(R.id.tv_places_secondary);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        // Taps are dropped when the holder has no current adapter position, for
                        // example while its item is being removed.
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }

    /**
     * Keeps the caller's list, so changes to it show only after a notify call on this adapter.
     */
    public PlacesAdapter(ArrayList<Place> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(PlaceViewHolder holder, int position) {
        Place item = items.get(position);
        holder.primaryText.setText(item.getPrimaryText());
        holder.secondaryText.setText(item.getSecondaryText());
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.places_item, parent, false);
        PlaceViewHolder vh = new PlaceViewHolder(v, listener);
        return vh;
    }

    public void setListener(OnPlaceClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
