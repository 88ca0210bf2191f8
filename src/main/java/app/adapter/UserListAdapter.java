/*
 * Shows selectable users as rows with an id text, a name text and either a checkbox or an arrow,
 * keeping its own copy of the given items. Each row's holder stores the position it was last bound
 * to. A checkbox click then reports that position to the scroll listener through onViewScrolled,
 * with a null second argument and an offset of zero. The id text shows either the item's remark or
 * its type, depending on a boolean preference read on every bind.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.object.SelectableItem;

import listeners.ScrollListener;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends BaseAdapter {

    private final Context context;
    private ScrollListener listener;
    /**
     * Holder of the row most recently bound. It is reassigned on every getView and is not tied to
     * any position.
     */
    private UserViewHolder currentHolder;

    /**
     * Owned by the adapter. replaceItems copies entries in rather than keeping the caller's list,
     * and neither it nor clear notifies the list view, so the caller must call
     * notifyDataSetChanged to redraw.
     */
    List<SelectableItem> items = new ArrayList<SelectableItem>();
    private SharedPreferences prefs;

    private boolean multiSelect = false;

    public UserListAdapter(Context context, ArrayList<SelectableItem> items, boolean multiSelect, ScrollListener listener) {
        this.context = context;
        this.listener = listener;
        this.multiSelect = true;
        replaceItems(items);
    }

    public UserListAdapter(Context context, ArrayList<SelectableItem> items, boolean multiSelect) {
        this.context = context;
        replaceItems(items);
    }

    /**
     * The old items are cleared before addAll, so a null list throws only after the adapter has
     * already been emptied.
     */
    public void replaceItems(List<SelectableItem> list) {
        items.clear();
        items.addAll(list);
    }

    public void clear() {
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
        // Equal items share the id of the first match that indexOf finds.
        return items.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_clockingremark_userlist, parent, false);
            currentHolder = new UserViewHolder(convertView, listener);
            convertView.setTag(currentHolder);
        } else {
            currentHolder = (UserViewHolder) convertView.getTag();
        }

        // The position is stored on every bind because a recycled holder moves between positions,
        // and onClick must report the row it shows now.
        currentHolder.position = position;
        SelectableItem selectableItem = (SelectableItem) getItem(position);

        if (selectableItem != null) {
            if (prefs.getBoolean("isDisplayEmployeeID", false)) {
                currentHolder.idText.setText(selectableItem.remark);
            } else {
                currentHolder.idText.setText(selectableItem.type);
            }

            currentHolder.nameText.setText(selectableItem.code);
            // The checkbox is set from the item on every bind so a recycled row does not keep
            // another user's tick. onClick does not update selected, so the listener has to.
            currentHolder.checkBox.setChecked(selectableItem.selected);
        }

        return convertView;
    }

    public class UserViewHolder implements View.OnClickListener {

        LinearLayout container;
        TextView idText, nameText;
        ImageView arrow;
        public CheckBox checkBox;
        ScrollListener listener;
        int position;

        public UserViewHolder(View convertView, ScrollListener listener) {
            container = (LinearLayout) convertView.findViewById(R.id.ll_user);
            idText = (TextView) convertView.findViewById(R.id.tv_userlist_id);
            nameText = (TextView) convertView.findViewById(R.id.tv_userlist_name);
            arrow = (ImageView) convertView.findViewById(R.id.iv_userlist_arrow);
            checkBox = (CheckBox) convertView.findViewById(R.id.cb_userlist);
            this.listener = listener;

            // Reads the enclosing adapter's multiSelect when the holder is built, so each inflated
            // row's choice between arrow and checkbox is fixed from then on.
            if (multiSelect) {
                arrow.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setOnClickListener(this);
            } else {
                arrow.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
                checkBox.setOnClickListener(null);
            }
        }

        @Override
        public void onClick(View v) {
            // Reports only while multi-select is on and a listener exists, and passes the holder's
            // current position as the third argument.
            if (multiSelect && (v.getId() == checkBox.getId() || v.getId() == container.getId()) && listener != null) {
                listener.onViewScrolled(v, null, position, 0);
            }
        }
    }
}
