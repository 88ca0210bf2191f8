/*
 * Shows each string of the given list as one row of a custom alert dialog item layout. The
 * constructor's list is kept and read directly in getView, so the same list backs both the base
 * ArrayAdapter and the text shown.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class AlertItemAdapter extends ArrayAdapter<String> {

    private Context context;
    private List<String> items;

    public AlertItemAdapter(Context context, int textViewResourceId, List<String> objects){
        super(context,textViewResourceId,objects);
        this.context = context;
        this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled row is offered; a reused row keeps its
        // views, and only its text changes.
        if(convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(com.pelvedor.timetecandroid.R.layout.custom_alert_dialog_item,parent,false);
        }

        TextView textView = (TextView) convertView.findViewById(com.pelvedor.timetecandroid.R.id.tvAlertItem);
        textView.setText(items.get(position));

        return convertView;
    }
}
