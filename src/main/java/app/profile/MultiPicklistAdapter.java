/*
 * Supplies the rows of a multi-select pick list. Each row shows an item's name and a checkbox,
 * which is ticked when the item's id appears in the list of selected ids given at construction.
 * Rows use the right-to-left layout when the stored language is Arabic or Persian.
 */
package app.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.object.Profile.PickListItem;

import java.util.ArrayList;

public class MultiPicklistAdapter extends ArrayAdapter<PickListItem>
{
    private Context context;
    private ArrayList<PickListItem> items;
    private ArrayList<String> selected;
    private SharedPreferences prefs;

    /*
     * Constructor
     */
    public MultiPicklistAdapter(Context context, int textViewResourceId,
                                ArrayList<PickListItem> objects, ArrayList<String> selected)
    {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
        this.selected = selected;
        prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // The language is checked only when a row is inflated. A recycled row keeps the layout
            // that was chosen when it was first created.
            if (prefs.getString("language", "en").equals("ar") || prefs.getString("language", "en").equals("fa"))// get the Current Language //RTL
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.profile_multipicklist_item_rtl, parent, false); //RTL
            } else
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.profile_multipicklist_item, parent, false);
            }
        }

        // Set the picklist name
        TextView tvAlertItem = (TextView) convertView.findViewById(R.id.tvAlertItem);
        tvAlertItem.setText(items.get(position).getName());

        // Set the checkbox status
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
        // The checkbox is cleared first because a recycled row may still carry the tick of the
        // item it last showed. The loop then ticks it on the first id that matches by equals, so
        // an id listed twice has no extra effect.
        checkBox.setChecked(false);
        for (int i = 0; i < selected.size(); i++)
        {
            if (selected.get(i).equals(items.get(position).getId()))
            {
                checkBox.setChecked(true);
                break;
            }
        }

        return convertView;
    }
}
