/*
 * Shows staff as rows of a name and a checkbox and hands every checkbox click to an
 * OnCheckListener supplied by the caller. All selection logic stays with that listener. setItems
 * copies the items in. getView inflates a row only when no recycled view is passed and caches the
 * views in a CheckViewHolder tag. On every bind it sets the name, the checked state from the
 * item's checked field and the checkbox tag. The listener receives the clicked CheckBox, whose tag
 * is the StaffItem currently bound to that row.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.object.StaffItem;

import java.util.ArrayList;
import java.util.List;

public class UserCheckAdapter extends BaseAdapter {

    List<StaffItem> items = new ArrayList<StaffItem>();
    private final Context context;
    private final boolean selectable;
    private OnCheckListener listener;

    /**
     * The callback gets the CheckBox view itself. The bound StaffItem can be read from its tag.
     */
    public interface OnCheckListener {
        void onCheckClick(View view);
    }

    public UserCheckAdapter(Context context, ArrayList<StaffItem> items, boolean selectable, OnCheckListener listener) {
        this.context = context;
        this.selectable = selectable;
        // The listener is called on every click without a check, so it must be non-null whenever a
        // row can be tapped.
        this.listener = listener;
        setItems(items);
    }

    /**
     * Clearing before copying means a second call replaces the rows rather than adding to them.
     */
    public void setItems(List<StaffItem> items) {

        this.items.clear();
        this.items.addAll(items);
    }

    public void clearItems() {
        this.items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {

        StaffItem item = (StaffItem) getItem(position);
        // The id is the index of the first element equal to this item. Two equal items therefore
        // share the lower index as their id.
        return items.indexOf(item);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        TextView nameView;
        CheckBox checkbox;

        if (convertView == null) { //row is not inflated, fill layout

            SharedPreferences prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
            SharedPreferences languagePrefs = context.getApplicationContext().getSharedPreferences("MobileTimetec_Language",
                    Context.MODE_PRIVATE);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

            //layout manager

            if(selectable) {
                convertView = inflater.inflate(R.layout.listitem_memouserlist, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.listitem_memouserlist, parent, false);
            }

            //define holder member from layout id
            nameView = (TextView) convertView.findViewById(R.id.tv_memouserlist_name);
            checkbox = (CheckBox) convertView.findViewById(R.id.cb_memouserlist);
            CheckViewHolder checkViewHolder = new CheckViewHolder(nameView, checkbox);
            //store holder with view
            convertView.setTag(checkViewHolder);

            checkbox.setOnClickListener(new CheckBox.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onCheckClick(view);
                }
            });

        } else {
            //reuse holder
            CheckViewHolder viewHolder = (CheckViewHolder) convertView.getTag();
            checkbox = viewHolder.getCheckBox();
            nameView = viewHolder.getNameView();
        }

        //assign values
        final StaffItem item = (StaffItem) getItem(position);
        // A null item leaves the recycled row showing its previous name, state and tag.
        if(item != null) {
            nameView.setText(item.name);

            checkbox.setChecked(item.checked);
            checkbox.setTag(item);
        }

        return convertView;
    }

    public class CheckViewHolder {
        TextView nameView;
        CheckBox checkBox;

        public CheckViewHolder(TextView nameView, CheckBox checkBox) {
            this.nameView = nameView;
            this.checkBox = checkBox;
        }

        public CheckBox getCheckBox() {
            return checkBox;
        }

        public TextView getNameView() {
            return nameView;
        }
    }
}
