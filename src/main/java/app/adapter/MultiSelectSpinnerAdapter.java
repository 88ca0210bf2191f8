/*
 * Supplies rows for a spinner whose options each carry their own selected flag. The language
 * preference, read once at construction, picks right-to-left layouts for "ar" and "fa". Drop-down
 * rows are recycled through MultiSelectHolder; tapping a row's container performs a click on its
 * checkbox, and that click reports the view, the closed spinner's TextView and the row position to
 * the ScrollListener. getView builds the closed spinner view from scratch, showing the option's
 * name when selected or emptyText otherwise, and stores its TextView in spinnerText for those
 * reports. No code here changes an option's selected flag.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.object.SpinnerOption;
import listeners.ScrollListener;

import java.util.ArrayList;

public class MultiSelectSpinnerAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<SpinnerOption> options;

    /**
     * Scratch reference to whichever option was bound last, overwritten by both getView and
     * getDropDownView.
     */
    private SpinnerOption selectedItem;
    private ScrollListener listener;

    private String emptyText;

    /**
     * Holds the TextView from the latest getView call and stays null until getView has run, so a
     * checkbox click before then reports null.
     */
    private TextView spinnerText;

    private String language;

    public MultiSelectSpinnerAdapter(Context context, ArrayList<SpinnerOption> options,ScrollListener listener, String emptyText) {
        this.context = context;
        this.options = options;
        this.listener = listener;
        this.emptyText = emptyText;
        // Mode 0 is Context.MODE_PRIVATE; the language is read once, so a later change takes
        // effect only in a new adapter.
        SharedPreferences prefs = context.getSharedPreferences("MobileTimeTec", 0);
        language = prefs.getString("language", "en");
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int i) {
        // Rows are reached only by position into options, so getItem always returns null and
        // getItemId always returns 0.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        selectedItem = options.get(position);

        MultiSelectHolder holder;
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // equalsIgnoreCase also matches values such as "AR" or "Fa".
            if (language.equalsIgnoreCase("ar") || (language.equalsIgnoreCase("fa"))) {
                rowView = inflater.inflate(R.layout.item_multiselection_spinner_ar, parent, false);
            } else {
                rowView = inflater.inflate(R.layout.item_multiselection_spinner, parent, false);
            }
            holder = new MultiSelectHolder(rowView, listener);
            rowView.setTag(holder);
        } else {
            holder = (MultiSelectHolder) rowView.getTag();
        }
        // Reset on every bind because a holder moves between positions when its row is recycled;
        // the listener reports this value.
        holder.position = position;
        holder.label.setText(selectedItem.getName());
        if (selectedItem.isSelected())
        {
            holder.checkBox.setChecked(true);
        }
        else {
            holder.checkBox.setChecked(false);
        }

        final MultiSelectHolder checkHolder = holder;
        // Replaced on every bind; the captured holder makes a tap anywhere on the row toggle this
        // row's checkbox, and performClick also runs the holder's onClick.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkHolder.checkBox.performClick();
            }
        });
        return rowView;
    }


    /**
     * Shows the option's name in the closed spinner when it is selected, else the empty text.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A new view is inflated on every call, since the recycled view argument is ignored.
        selectedItem = options.get(i);

        View rowView;
        // Get the LayoutInflater for inflating the customomized view
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (language.equalsIgnoreCase("ar") || (language.equalsIgnoreCase("fa"))) {
            rowView = inflater.inflate(R.layout.spinner_item_singleline_ar, viewGroup, false);
        } else {
            rowView = inflater.inflate(R.layout.spinner_item_singleline, viewGroup, false);
        }

        // Get the TextView for the spinner text
        //change the text color
        spinnerText = (TextView) rowView.findViewById(R.id.tv_spinitem);
        spinnerText.setTextColor(context.getResources().getColor(R.color.text_grey_light));

        if (selectedItem.isSelected()) {
            spinnerText.setText(selectedItem.getName());
        } else {
            spinnerText.setText(emptyText);
        }


        return rowView;
    }


    /**
     * This is the view holder pattern which stores individual elements for view recycling
     */
    public class MultiSelectHolder implements View.OnClickListener {

        ScrollListener listener;
        LinearLayout container;
        TextView label;
        CheckBox checkBox;

        int position;

        MultiSelectHolder(View holderView, ScrollListener listener) {
            container = (LinearLayout)holderView.findViewById(R.id.ll_multiSelectSpinner);
            label = (TextView)holderView.findViewById(R.id.tv_spinitem_text);
            checkBox = (CheckBox) holderView.findViewById(R.id.cb_spinner);
            this.listener = listener;
            checkBox.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The holder is registered only on the checkbox, and the id check keeps any other view
            // from reaching the listener; the final argument is always 1.
            if (view.getId() == checkBox.getId())
            {
                if (listener != null)
                {
                    listener.onViewScrolled(view, spinnerText, position, 1);
                }
            }
        }
    }
}
