/*
 * Adapts pick-list items to a spinner whose first entry is a header that cannot be selected. The
 * closed spinner uses the base ArrayAdapter view with the item name in black. Drop-down rows come
 * from getRowView, which picks the right-to-left row layout for Arabic or Persian. It paints the
 * header row grey and the other rows with the profile background. isEnabled turns off position 0,
 * so the header cannot be chosen from the drop-down.
 */
package app.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.object.Profile.PickListItem;

import java.util.ArrayList;

public class ProfileSpinnerAdapter extends ArrayAdapter<PickListItem>
{
    private Context context;
    private ArrayList<PickListItem> items;
    private SharedPreferences prefs;
    private String language;

    public ProfileSpinnerAdapter(Context context, int textViewResourceId, ArrayList<PickListItem> objects)
    {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
        prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        language = prefs.getString("language", "en");
    }

    /**
     * convertView is reused when given. The layout is chosen only on inflation, using the language
     * read in the constructor.
     */
    public View getRowView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (language.equals("ar") || language.equals("fa"))// get the Current Language //RTL
            {
                convertView = inflater.inflate(R.layout.profile_spinner_row_rtl, parent, false);
            } else
            {
                convertView = inflater.inflate(R.layout.profile_spinner_row, parent, false);
            }
        }

        TextView textView = (TextView) convertView.findViewById(R.id.tv_spinitem_header);
        textView.setText(items.get(position).getName());
        textView.setTextColor(Color.parseColor("#000000"));

        // Dropdown header
        if (position == 0)
        {
            // Both branches set the background because a recycled row may previously have shown
            // the header.
            convertView.setBackgroundColor(Color.parseColor("#D9D9D9"));
        } else
        {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.profile_background));
        }
        return convertView;
    }

    public PickListItem getItem(int position)
    {
        // Reads from the list passed to the constructor, so getItem and getCount always reflect
        // that same list.
        return this.items.get(position);
    }

    public int getCount()
    {
        return this.items.size();
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return this.getRowView(position, convertView, parent);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The base ArrayAdapter builds this view from the resource given to the constructor, and
        // the cast requires that resource to be a bare TextView. The text is then replaced with
        // the item name instead of the item's toString.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTextColor(Color.BLACK);
        view.setText(items.get(position).getName());
        return view;
    }

    // Disable the header
    @Override
    public boolean isEnabled(int position)
    {
        // Only position 0 is disabled; every other position stays selectable.
        if (position == 0)
        {
            return false;
        } else
        {
            return true;
        }
    }
}
