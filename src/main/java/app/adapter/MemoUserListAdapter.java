/*
 * Backs a list of SelectableItem rows, each showing the item's code next to a checkbox bound to
 * its selected flag. getView inflates a row only when none is recycled, caches its views in a
 * UserHolder set as the row tag, and rebinds the text, check state and checkbox tag on every call.
 * A checkbox click writes the new state into the item taken from the checkbox tag. It then calls
 * back into the WifiCheckpointFragment: in multi-select mode it adjusts a shared counter and the
 * title, otherwise it goes through the fragment's checkpoint add, remove and toggle methods.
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
import com.pelvedor.timetecandroid.fragment.WifiCheckpointFragment;
import com.pelvedor.timetecandroid.object.SelectableItem;

import java.util.ArrayList;
import java.util.List;

public class MemoUserListAdapter extends BaseAdapter {


    private final Context context;
    /**
     * Filled by replaceItems with the caller's element references, so later additions or removals
     * on the caller's list do not reach this list.
     */
    List<SelectableItem> items = new ArrayList<SelectableItem>();

    private WifiCheckpointFragment fragment;

    private boolean multiSelectMode = false;

    public MemoUserListAdapter(Context context, ArrayList<SelectableItem> items, boolean flag, WifiCheckpointFragment fragment, boolean multiSelectMode) {
        this.context = context;
        this.fragment = fragment;
        this.multiSelectMode = multiSelectMode;
        replaceItems(items);
    }


    /**
     * Clearing first makes the list hold exactly itemList's elements; observers are not notified
     * here.
     */
    public void replaceItems(List<SelectableItem> itemList) {
        items.clear();
        items.addAll(itemList);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // indexOf returns the first equal element, so if equal items sit at positions 0 and 3 both
        // rows get id 0.
        return items.indexOf(getItem(i));
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        TextView nameText;
        CheckBox checkBox;
        // The click listener is attached only here, once per inflated row, so it must find its
        // item through the checkbox tag rather than through the position i.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.listitem_memouserlist, parent, false);

            nameText = (TextView) view.findViewById(R.id.tv_memouserlist_name);
            checkBox = (CheckBox) view.findViewById(R.id.cb_memouserlist);

            UserHolder holder = new UserHolder(nameText, checkBox);
            view.setTag(holder);

            // reference the checkbox and add click event handling code here
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    CheckBox cb = (CheckBox) view;
                    // The tag is reset on every bind further down, so a recycled row acts on the
                    // item it currently shows, not on the one it was inflated for.
                    SelectableItem element = (SelectableItem) cb.getTag();
                    element.setSelected(cb.isChecked());

                    if (multiSelectMode) {

                        fragment.updateSubmitButton();

                        fragment.divisionCheckBox.setChecked(false);

                        // The counter is a static field of the fragment class, shared by every
                        // instance; each check adds one and each uncheck subtracts one.
                        if (element.selected) WifiCheckpointFragment.selectedCount2++;
                        else WifiCheckpointFragment.selectedCount2--;

                        fragment.updateSelectedTitle();
                    } else {
                        // element.selected already holds the new state from the setSelected call
                        // above, so this runs when the box has just been unchecked.
                        if (!element.selected) fragment.addMatchingCheckpoint(element);

                        fragment.removeCheckpointSelection(element);
                        fragment.divisionCheckBox.setChecked(false);
                        // toggle selection
                        fragment.toggleSelection(element);

                        fragment.updateSubmitButton();
                    }


                }
            });


        } else {
            // avoid calling findViewById each time
            UserHolder holder = (UserHolder) view.getTag();
            // Recycled rows reuse the cached views, skipping findViewById.
            checkBox = holder.getCheckBox();
            nameText = holder.getNameText();
        }

        SelectableItem item = (SelectableItem) getItem(i);
        // A null item leaves a recycled row showing the previous item's text and check state.
        if (item != null) {
            nameText.setText(item.code);
            checkBox.setChecked(item.selected);
            checkBox.setTag(item);
        }

        return view;
    }

    public class UserHolder {
        TextView nameText;
        CheckBox checkBox;

        public UserHolder(TextView nameText, CheckBox checkBox) {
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


}
