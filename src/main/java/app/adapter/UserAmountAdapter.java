/*
 * Fills a list with one row per chart item: a progress bar set to the item's percent, a text with
 * its amount and a user word, a legend label, and a colored legend dot. Each row's views are
 * looked up once and kept in a holder in the row's tag, so reused rows only get new values. The
 * user word comes from a language preferences file, falling back to the app's string resource. For
 * English, an "s" is added when the amount is above one.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.object.ChartItem;

import java.util.ArrayList;

public class UserAmountAdapter extends ArrayAdapter<ChartItem> {

    private ArrayList<ChartItem> items;
    private SharedPreferences appPrefs;
    private SharedPreferences languagePrefs;
    private Context context;
    private boolean compact;

    /**
     * compact is a Boolean that is unboxed into the field, so passing null throws a
     * NullPointerException.
     */
    public UserAmountAdapter(Context context, ArrayList<ChartItem> items, Boolean compact) {
        super(context, R.layout.listitem_progressbar, items);
        this.context = context;
        this.items = items;

        this.compact = compact;

        // Two preference files are opened: one for the chosen language code and one for the user
        // word.
        appPrefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        languagePrefs = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView legend, amount;
        ProgressBar bar;
        LinearLayout dot;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (compact) {
                convertView = inflater.inflate(R.layout.listitem_progressbar, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.listitem_progressbar, parent, false);
            }

            legend = (TextView) convertView.findViewById(R.id.tv_legend);
            bar = (ProgressBar) convertView.findViewById(R.id.pb_amount);
            amount = (TextView) convertView.findViewById(R.id.tv_useramount);
            dot = (LinearLayout) convertView.findViewById(R.id.legend_dot);

            convertView.setTag(new AmountViewHolder(bar, amount, legend, dot));

        } else {
            AmountViewHolder holder = (AmountViewHolder) convertView.getTag();
            bar = holder.getBar();
            amount = holder.getAmountText();
            legend = holder.getLegendText();
            dot = holder.getLegendDot();
        }

        // With a max of 100, getPercent is read as a 0 to 100 value, and the 180 degree rotation
        // makes the bar fill from the opposite end.
        bar.setMax(100);
        bar.setProgress(items.get(position).getPercent());
        bar.setRotation(180);

        // An amount of 3 with the stored word "user" gives "3 user", which the English check below
        // turns into "3 users". Amounts of 1 or 0 stay singular.
        String usersStr = items.get(position).getAmount()+" "+languagePrefs.getString("user", context.getResources().getString(R.string.user));
        // Only the language code "en" gets the plural suffix; other languages show the word
        // unchanged.
        if (appPrefs.getString("language", "en").equalsIgnoreCase("en")){
            if (items.get(position).getAmount() > 1){
                usersStr += "s";
            }
        }

        amount.setText(usersStr);
        legend.setText(items.get(position).getLabel());

        // Tint lists need API 21, so on older devices the dot and bar keep the colors from their
        // layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dot.setBackgroundTintList(ColorStateList.valueOf(items.get(position).getColor()));
            bar.setProgressTintList(ColorStateList.valueOf(items.get(position).getColor()));
        }

        return convertView;
    }

    /**
     * Holds a row's four views so recycled rows skip findViewById. It is created only when a row
     * is first inflated.
     */
    public class AmountViewHolder {

        TextView legendText, amountText;
        ProgressBar bar;
        LinearLayout legendDot;


        public AmountViewHolder(ProgressBar bar, TextView amountText, TextView legendText, LinearLayout legendDot) {
            this.bar = bar;
            this.amountText = amountText;
            this.legendText = legendText;
            this.legendDot = legendDot;
        }

        public ProgressBar getBar() {
            return bar;
        }

        public TextView getLegendText() {
            return legendText;
        }

        public TextView getAmountText() { return amountText; }

        public LinearLayout getLegendDot() {
            return legendDot;
        }
    }
}
