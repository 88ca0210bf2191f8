/*
 * Backs a list of staff rows, each a name and a check box, and relays check box clicks to the
 * MemoUserListFragment passed in. The adapter copies the caller's items into its own list, so
 * later changes to the caller's list show only after setItems. getView stores each row's StaffItem
 * in the check box tag. The click listener reads the item back from that tag, updates its selected
 * flag, and then calls the fragment in a fixed order.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.fragment.MemoUserListFragment;
import com.pelvedor.timetecandroid.object.StaffItem;

import java.util.ArrayList;
import java.util.List;

public class CheckableUserAdapter extends BaseAdapter {

    private final Context context;
    /**
     * This list is owned by the adapter: setItems clears it and copies entries in, so the caller's
     * list is never held directly.
     */
    List<StaffItem> items = new ArrayList<>();
    private MemoUserListFragment fragment;


    public CheckableUserAdapter(Context context,
                                ArrayList<StaffItem> items1,
                                boolean checkable,
                                MemoUserListFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        setItems(items1);
    }

    public void setItems(List<StaffItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public void clearItems() {
        items.clear();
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
        // Returns the index of the first equal element, so two equal items share one id; for
        // distinct items this is the position.
        return items.indexOf(getItem(position));
    }

    // -------------------------
    // ViewHolder
    // -------------------------
    public class UserViewHolder {
        TextView nameText;
        CheckBox checkBox;

        public UserViewHolder(TextView nameText, CheckBox checkBox) {
            this.nameText = nameText;
            this.checkBox = checkBox;
        }

        public CheckBox getCheckBox() {
            return checkBox;
        }

        public TextView getNameText() {
            return nameText;
        }
    }

    // -------------------------
    // getView
    // -------------------------
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_memouserlist, parent, false);

            TextView nameText = convertView.findViewById(R.id.tv_memouserlist_name);
            CheckBox checkBox = convertView.findViewById(R.id.cb_memouserlist);

            holder = new UserViewHolder(nameText, checkBox);
            convertView.setTag(holder);

            // -------------------------
            // CheckBox listener
            // -------------------------
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is attached once per inflated row, so it takes the item from
                    // the tag rather than from a position. getView rewrites the tag on every bind,
                    // so a recycled row acts on the item it now shows.
                    CheckBox cb = (CheckBox) view;
                    StaffItem so = (StaffItem) cb.getTag();
                    so.setSelected(cb.isChecked());
                    // setSelected must run first because this check reads the updated flag; only a
                    // click that unchecks reports the user to the fragment as unselected.
                    if (!so.selected)
                        fragment.addUnselectedUser(so);
                    fragment.updateSelectedCount(so);
                    // Any single-row click clears the select-all box, whichever way the row
                    // changed.
                    fragment.selectAllCheckBox.setChecked(false);
                    fragment.toggleUserSelection(so);
                    fragment.updateConfirmButton();
                }
            });

        } else {
            holder = (UserViewHolder) convertView.getTag();
        }

        CheckBox checkBox = holder.getCheckBox();
        TextView nameText = holder.getNameText();

        StaffItem staffItem = (StaffItem) getItem(position);
        if (staffItem != null) {
            nameText.setText(staffItem.name);
            // setChecked does not fire the click listener, so binding a row here never calls back
            // into the fragment.
            checkBox.setChecked(staffItem.selected);
            checkBox.setTag(staffItem);
        }

        return convertView;
    }
}
