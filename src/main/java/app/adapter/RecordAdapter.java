/*
 * Binds a list of StaffItem recipients to rows and reuses inflated rows through a ViewHolder kept
 * in each row's tag. getView chooses the Arabic or the default row layout whenever it inflates a
 * row, then fills the name and detail. It then uses the recipient's first message to decide
 * whether the send button shows and whether it is enabled. Both listeners are read only when a tap
 * happens, so they can be set after the list is on screen. A tap with no listener set does
 * nothing.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.object.ItemClickEvent;
import com.pelvedor.timetecandroid.object.StaffItem;

import java.util.ArrayList;

/**
 * Recipient list of a notification: one row per staff member with name and detail, and a send
 * button for the message stored with the recipient (the first of its messages). Tapping a row
 * reports the staff member to AttachmentItemListener; the send button reports the message to
 * AttachmentClickListener. A message already sent shows a disabled "sent" button.
 */
public class RecordAdapter extends BaseAdapter {

    /**
     * Called on a row tap only when the adapter was built with loadDetails true and this listener
     * is set.
     */
    public interface AttachmentItemListener {
        void onRecordUpdated(int position, StaffItem item);
    }

    /**
     * Called from the send button with the recipient's first message; a sent message disables the
     * button, so this fires only for unsent ones.
     */
    public interface AttachmentClickListener {
        void onResendRequested(int position, ItemClickEvent event, StaffItem item);
    }

    private final Context context;
    private final ArrayList<StaffItem> items;
    /**
     * Fixed for the adapter's life, so every row uses the same layout, listitem_record_ar or
     * listitem_record.
     */
    private final boolean arabic;
    private final boolean loadDetails;
    /**
     * Supplies translated button labels by key; getView falls back to string resources when a key
     * is absent.
     */
    private final SharedPreferences languagePrefs;
    private AttachmentItemListener itemListener;
    private AttachmentClickListener clickListener;

    /**
     * The list is kept, not copied, so rows marked as sent by the caller show it after
     * notifyDataSetChanged. Rows open the staff details only when loadDetails is true.
     */
    public RecordAdapter(Context context, ArrayList<StaffItem> items, boolean arabic, boolean loadDetails) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        this.items = items != null ? items : new ArrayList<StaffItem>();
        this.arabic = arabic;
        this.loadDetails = loadDetails;
        this.languagePrefs = context.getApplicationContext().getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
    }

    public void setAttachmentItemListener(AttachmentItemListener listener) {
        this.itemListener = listener;
    }

    public void setAttachmentClickListener(AttachmentClickListener listener) {
        this.clickListener = listener;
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
        // Ids are positions, so they do not follow an item when the list is reordered or shrinks.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already holds its ViewHolder in the tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(arabic ? R.layout.listitem_record_ar : R.layout.listitem_record, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_record_name);
            holder.detailView = (TextView) convertView.findViewById(R.id.tv_record_detail);
            holder.sendButton = (Button) convertView.findViewById(R.id.btn_record_send);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final StaffItem item = items.get(position);
        holder.nameView.setText(item.name);
        // A null or empty detail sets the view to GONE, so the row collapses instead of keeping a
        // blank line; the VISIBLE branch restores a recycled row that an earlier item hid.
        if (item.detail != null && !item.detail.equalsIgnoreCase("")) {
            holder.detailView.setText(item.detail);
            holder.detailView.setVisibility(View.VISIBLE);
        } else {
            holder.detailView.setVisibility(View.GONE);
        }

        // A new listener is set on each bind so the captured position and item belong to the row's
        // current data, not to what the recycled row showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadDetails && itemListener != null) {
                    itemListener.onRecordUpdated(position, item);
                }
            }
        });

        // Only recipients that carry a message get the send button.
        if (item.messages == null || item.messages.size() == 0) {
            // Hidden on each bind without messages, because a recycled row may still show a button
            // from an earlier item.
            holder.sendButton.setVisibility(View.GONE);
            return convertView;
        }
        final ItemClickEvent event = item.messages.get(0);
        // Either flag spelled "true", in any case, marks the message as sent; null or any other
        // text means unsent. Example: isMessageSend "TRUE" and messageSent null give sent true, so
        // the button is disabled, drawn at alpha 0.5 and labelled by the messagesent key.
        boolean sent = "true".equalsIgnoreCase(event.isMessageSend) || "true".equalsIgnoreCase(event.messageSent);
        holder.sendButton.setVisibility(View.VISIBLE);
        holder.sendButton.setEnabled(!sent);
        holder.sendButton.setAlpha(sent ? 0.5f : 1f);
        // The label is looked up by key in the language preferences and falls back to
        // R.string.record_sent or R.string.record_send.
        holder.sendButton.setText(sent
                ? languagePrefs.getString("messagesent", context.getResources().getString(R.string.record_sent))
                : languagePrefs.getString("sendmessage", context.getResources().getString(R.string.record_send)));
        holder.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onResendRequested(position, event, item);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView nameView;
        TextView detailView;
        Button sendButton;
    }
}
