/*
 * Feeds a RecyclerView with key/value pairs and shows each pair's key as the row label.
 * onCreateViewHolder inflates rows, using a right-to-left layout when the stored language is
 * Arabic or Persian. Each holder forwards taps on the row or on its download icon to the adapter's
 * listener, along with the row's adapter position. The caller turns that position back into a pair
 * through getItem.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.object.KeyValuePair;

import java.util.List;

public class EmployeeHandbookAdapter extends RecyclerView.Adapter<EmployeeHandbookAdapter.EmployeeHandbookViewHolder> {

    private OnItemClickListener listener;
    private Context context;
    /**
     * Only ever set to true, in onCreateViewHolder. Once it is true, every later row uses the
     * right-to-left layout.
     */
    private boolean isArabic = false;

    private List<KeyValuePair> items;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class EmployeeHandbookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView downloadIcon;
        TextView nameView;
        RelativeLayout itemLayout;

        /**
         * The adapter's own listener, handed over when the holder is created.
         */
        OnItemClickListener listener;
        public EmployeeHandbookViewHolder(@NonNull View itemView, OnItemClickListener listener) {
            super(itemView);
            ImageView employeehandbookIcon = (ImageView) itemView.findViewById(R.id.iv_employeehandbook);
            downloadIcon = (ImageView) itemView.findViewById(R.id.iv_download);

            RelativeLayout outerLayout = (RelativeLayout) itemView.getParent();

            nameView = (TextView) itemView.findViewById(R.id.tv_employeehandbook_name);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_lstEmployeehandbook);

            this.listener = listener;

            // The icon and the whole row both route to onClick, so the listener gets the tapped
            // view and can tell the two apart by its id.
            downloadIcon.setOnClickListener(this);
            itemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int elementId = view.getId();

            // getAdapterPosition gives -1 (RecyclerView.NO_POSITION) when the holder is no longer
            // bound, and that value is passed on unchanged.
            if (itemLayout.getId() == elementId || downloadIcon.getId() == elementId){
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public EmployeeHandbookAdapter(Context context, List<KeyValuePair> items, OnItemClickListener listener){
        this.listener = listener;
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull EmployeeHandbookAdapter.EmployeeHandbookViewHolder holder, int position) {
        final KeyValuePair item = items.get(position);
        // Only the key is displayed; the value stays in the list for the click handler to read
        // through getItem.
        holder.nameView.setText(item.getKey());
    }

    @NonNull
    @Override
    public EmployeeHandbookViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Preferences are read on every holder creation, so a language stored before the next
        // inflation is picked up.
        SharedPreferences sharedPreferences = context.getSharedPreferences("MobileTimeTec", 0);
        String language = sharedPreferences.getString("language", "en");

        if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
            isArabic = true;
        }
        View v = null;

        if (isArabic) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_employeehandbook_ar, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_employeehandbook, parent, false);
        }
        EmployeeHandbookViewHolder vh = new EmployeeHandbookViewHolder(v, listener);
        return vh;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Lets the click listener turn a reported position into the pair it refers to.
     */
    public KeyValuePair getItem(int position) {
        return items.get(position);
    }
}
