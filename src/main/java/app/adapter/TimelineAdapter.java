/*
 * Feeds a RecyclerView with travel timeline entries, each shown as a TimelineView line and marker
 * beside a details text. getItemViewType asks TimelineView for each position's line type. That
 * type reaches onCreateViewHolder and then TimelineViewHolder, which passes it to initLine so that
 * the first, middle and last rows draw the matching line pieces. onCreateViewHolder picks a
 * right-to-left layout from the stored language. onBindViewHolder sets the marker and, when an
 * entry has coordinates, makes its details open a map app.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.object.TimelineEntry;
import com.github.vipulasri.timelineview.TimelineView;

import java.util.List;

class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, not copied, so changes to the caller's list show up at the next count or
     * bind.
     */
    private List<TimelineEntry> timelines;
    private Context context;
    /**
     * Replaced with a new instance each time a tap finds no map app, so the confirm callback
     * dismisses the dialog it just showed.
     */
    private ClockingRemarkDialog dialogHelper;
    private SharedPreferences languagePrefs;
    private SharedPreferences prefs;


    TimelineAdapter(Context context, List<TimelineEntry> timelines) {
        this.timelines = timelines;
        this.context = context;
        dialogHelper = new ClockingRemarkDialog(context);
        languagePrefs = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
    }
    @Override
    public int getItemCount() {
        return timelines.size();
    }
    @Override
    public int getItemViewType(int position) {
        // The type depends on both the position and the total count, so the same position can get
        // a different line type when the list length changes.
        return TimelineView.getTimeLineViewType(position, getItemCount());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TimelineEntry timeline = timelines.get(position);
        TimelineViewHolder timelineViewHolder = (TimelineViewHolder) holder;

        timelineViewHolder.details.setText(timeline.getDetails());

        // The first entry gets the starting marker and every other entry the radius marker; both
        // branches set it because holders are reused.
        if (position == 0) {
            timelineViewHolder.timeline.setMarker(context.getResources().getDrawable(R.drawable.icn_marker_from));
        } else {
            timelineViewHolder.timeline.setMarker(context.getResources().getDrawable(R.drawable.icn_radiusmarker));
        }

        // Both coordinates must be non-empty and not "null" for the details to turn blue and
        // tappable; otherwise they are grey and set not clickable.
        if (!timeline.getLatitude().isEmpty() && !timeline.getLatitude().equalsIgnoreCase("null") && !timeline.getLongitude().isEmpty() && !timeline.getLongitude().equalsIgnoreCase("null")) {
            timelineViewHolder.details.setClickable(true);
            timelineViewHolder.details.setTextColor(context.getResources().getColor(R.color.user_blue));

            timelineViewHolder.details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Latitude 2.5 and longitude 102.1 give "geo:0,0?q=2.5,102.1". NEW_TASK is
                    // needed because the stored context may not be an activity.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri
                            .parse("geo:0,0?q=" + timeline.getLatitude()+ "," + timeline.getLongitude()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // A null result means no app handles the geo URI, so an alert replaces
                    // startActivity, which would throw ActivityNotFoundException.
                    if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                        dialogHelper = new ClockingRemarkDialog(context);
                        dialogHelper.showAlertDialog(languagePrefs.getString("error", context
                                        .getResources().getString(R.string.error)),
                                languagePrefs.getString("nomapapp", context.getResources()
                                        .getString(R.string.nomapapp)), ClockingRemarkDialog.TYPE_KEY,
                                new ClockingRemarkDialog.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        dialogHelper.dismiss();
                                    }
                                });
                    } else {
                        context.startActivity(intent);
                    }
                }
            });
        } else {
            timelineViewHolder.details.setClickable(false);
            timelineViewHolder.details.setTextColor(context.getResources().getColor(R.color.text_grey_light));
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // Language "ar" or "fa" selects the right-to-left layout; a missing key defaults to "en"
        // and the standard layout.
        if (prefs.getString("language", "en").equals("ar") || prefs.getString("language", "en").equals("fa")) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_timeline_ar, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_timeline, parent, false);
        }

        return new TimelineAdapter.TimelineViewHolder(view, viewType);
    }

    private class TimelineViewHolder extends RecyclerView.ViewHolder {
        TimelineView timeline;
        TextView details;

        /**
         * viewType is the line type from getItemViewType, so initLine draws the line pieces for
         * this row's place in the list.
         */
        TimelineViewHolder(View itemView, int viewType) {
            super(itemView);
            timeline = (TimelineView) itemView.findViewById(R.id.timeline);
            details = (TextView) itemView.findViewById(R.id.tv_travel_details);

            timeline.initLine(viewType);
        }
    }
}
