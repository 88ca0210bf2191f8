/*
 * Caches references to one roster row's views, looked up once by id so RosterOverviewAdapter2 can
 * fill them on every bind without searching again. The fields are package-private, so the adapter
 * writes them directly. The same holder serves both the regular and the _ar row layout, so every
 * id must exist in both, and a missing id leaves its field null.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvedor.timetecandroid.R;

public class RosterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    LinearLayout scheduleLayout;
    TextView titleView, typeView;
    TextView inDetailsView, outDetailsView;
    LinearLayout break1Layout, break2Layout, break3Layout, break4Layout, break5Layout;
    TextView break1Title, break2Title, break3Title, break4Title, break5Title;
    TextView break1Details, break2Details, break3Details, break4Details, break5Details;
    ImageView overtimeIcon;
    TextView overtimeTitle, overtimeDetails;

    /**
     * Written by the adapter in onBindViewHolder before the row's click listener is attached, and
     * null until the first bind.
     */
    String rowText;

    public RosterViewHolder(View view) {
        super(view);
        this.scheduleLayout = (LinearLayout) view.findViewById(R.id.ll_schedule);
        this.titleView = (TextView) view.findViewById(R.id.tv_title);
        this.typeView = (TextView) view.findViewById(R.id.tv_type);
        this.inDetailsView = (TextView) view.findViewById(R.id.tv_in_details);
        this.outDetailsView = (TextView) view.findViewById(R.id.tv_out_details);
        this.break1Layout = (LinearLayout) view.findViewById(R.id.ll_break1_details);
        this.break1Title = (TextView) view.findViewById(R.id.tv_break1_title);
        this.break1Details = (TextView) view.findViewById(R.id.tv_break1_details);
        this.break2Layout = (LinearLayout) view.findViewById(R.id.ll_break2_details);
        this.break2Title = (TextView) view.findViewById(R.id.tv_break2_title);
        this.break2Details = (TextView) view.findViewById(R.id.tv_break2_details);
        this.break3Layout = (LinearLayout) view.findViewById(R.id.ll_break3_details);
        this.break3Title = (TextView) view.findViewById(R.id.tv_break3_title);
        this.break3Details = (TextView) view.findViewById(R.id.tv_break3_details);
        this.break4Layout = (LinearLayout) view.findViewById(R.id.ll_break4_details);
        this.break4Title = (TextView) view.findViewById(R.id.tv_break4_title);
        this.break4Details = (TextView) view.findViewById(R.id.tv_break4_details);
        this.break5Layout = (LinearLayout) view.findViewById(R.id.ll_break5_details);
        this.break5Title = (TextView) view.findViewById(R.id.tv_break5_title);
        this.break5Details = (TextView) view.findViewById(R.id.tv_break5_details);
        this.overtimeIcon = (ImageView) view.findViewById(R.id.iv_overtime_details);
        this.overtimeTitle = (TextView) view.findViewById(R.id.tv_overtime_title);
        this.overtimeDetails = (TextView) view.findViewById(R.id.tv_overtime_details);
        // The whole item view gets this holder's empty onClick, while taps that reach the activity
        // go through the listener the adapter sets on scheduleLayout.
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    }
}
