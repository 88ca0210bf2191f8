/*
 * Shows a list of strings as single centred rows in the three-column dialog row layout, hiding the
 * side columns, and can draw the last row red.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;

import java.util.List;

public class StringListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference; a null list reports zero rows.
     */
    private final List<String> items;
    private boolean highlightLast;

    public StringListAdapter(Context context, List<String> items, boolean highlightLast) {
        this.context = context;
        this.items = items;
        this.highlightLast = highlightLast;
    }

    // ---- Standard BaseAdapter methods ----

    @Override
    public int getCount() {
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // ---- View Holder ----
    public class DialogViewHolder {
        TextView leftText;
        TextView centerText;
        TextView rightText;
    }

    // ---- getView ----
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The new holder is used only when inflating; a recycled row's tagged holder replaces it.
        DialogViewHolder viewHolder = new DialogViewHolder();
        View rowView;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.listitem_dialog_custom, parent, false);

            viewHolder.leftText = rowView.findViewById(R.id.tv_dialog_left);
            viewHolder.centerText = rowView.findViewById(R.id.tv_dialog_center);
            viewHolder.rightText = rowView.findViewById(R.id.tv_dialog_right);
            LinearLayout mainLayout = rowView.findViewById(R.id.v_main);

            rowView.setTag(viewHolder);

        } else {
            rowView = convertView;
            viewHolder = (DialogViewHolder) rowView.getTag();
        }

        // The side columns are hidden on every bind, since the row layout has three columns but
        // only the center one is used.
        viewHolder.centerText.setText(items.get(position));
        viewHolder.centerText.setVisibility(View.VISIBLE);
        viewHolder.centerText.setGravity(Gravity.CENTER);
        viewHolder.leftText.setVisibility(View.GONE);
        viewHolder.rightText.setVisibility(View.GONE);

        // Highlight last item if needed
        if (position == items.size() - 1 && highlightLast) {
            // With highlightLast set, only the final position is red: for three items that is
            // position 2. The else branch restores the normal color, so a recycled view that was
            // the last row does not stay red.
            viewHolder.centerText.setTextColor(Color.RED);
        } else {
            viewHolder.centerText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
        }

        return rowView;
    }
}
