/*
 * Backs a list of staff rows, each showing a name and a checkbox, for the memo user list fragment
 * it is given. setItems copies the given elements into the adapter's own list, so later additions
 * or removals in the caller's list do not show until setItems is called again. getView inflates a
 * row only when no recycled view is passed and keeps the two views in a MemoViewHolder tag. On
 * every call it rebinds the name, the checked state and the checkbox tag from the item at that
 * position. A checkbox click writes the new state into the tagged item, then calls back into the
 * fragment in a fixed order.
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
import com.pelvedor.timetecandroid.fragment.MemoUserListFragment2;
import com.pelvedor.timetecandroid.object.StaffItem;

import java.util.ArrayList;
import java.util.List;

public class MemoUserAdapter2 extends BaseAdapter {

    List<StaffItem> items = new ArrayList<StaffItem>();
    private final Context context;
    private MemoUserListFragment2 fragment;

    public MemoUserAdapter2(Context context, ArrayList<StaffItem> items, boolean selectable, MemoUserListFragment2 fragment) {
        this.context = context;
        this.fragment = fragment;
        setItems(items);
    }

    /**
     * Clearing first means repeated calls replace the rows rather than add to them. Nothing here
     * calls notifyDataSetChanged, so the caller must do so for the list to redraw.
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

        // The id is the index of the first element equal to this item, not the position itself. If
        // positions 0 and 3 hold the same object, position 3 also gets id 0.
        StaffItem item = (StaffItem) getItem(position);
        return items.indexOf(item);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        TextView nameView;
        CheckBox checkbox;

        if (convertView == null) { //row is not inflated, fill layout

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

            //layout manager
            convertView = inflater.inflate(R.layout.listitem_memouserlist, parent, false);


            //define holder member from layout id
            nameView = (TextView) convertView.findViewById(R.id.tv_memouserlist_name);
            checkbox = (CheckBox) convertView.findViewById(R.id.cb_memouserlist);
            MemoViewHolder memoViewHolder = new MemoViewHolder(nameView, checkbox);
            //store holder with view
            convertView.setTag(memoViewHolder);

            checkbox.setOnClickListener(new CheckBox.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox checkBox = (CheckBox) view;
                    StaffItem item = (StaffItem) checkBox.getTag();
                    // By the time onClick runs, isChecked already reflects the toggle, so the item
                    // takes the state the user sees.
                    item.setSelected(checkBox.isChecked());

                    // This reads the field that was just set, so only unchecking calls
                    // addUnselectedIfInDivision.
                    if(!item.selected) {
                        fragment.addUnselectedIfInDivision(item);
                    }

                    fragment.updateCountForUser(item);
                    // Any single manual change clears the fragment's select-all checkbox, even
                    // when every row ends up checked.
                    fragment.selectAllCheckBox.setChecked(false);
                    fragment.toggleSelectedUser(item);
                    fragment.updateDoneButton();
                }
            });

        } else {
            //reuse holder
            MemoViewHolder viewHolder = (MemoViewHolder) convertView.getTag();
            checkbox = viewHolder.getCheckBox();
            nameView = viewHolder.getNameView();
        }

        //assign values
        StaffItem item = (StaffItem) getItem(position);
        // A null item skips binding, and the recycled row keeps its previous name and checked
        // state.
        if(item != null) {
            nameView.setText(item.name);

            // Setting the state in code does not trigger the click listener, so binding never
            // calls back into the fragment.
            checkbox.setChecked(item.selected);
            checkbox.setTag(item);
        }

        return convertView;
    }

    public class MemoViewHolder {
        TextView nameView;
        CheckBox checkBox;

        public MemoViewHolder(TextView nameView, CheckBox checkBox) {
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
