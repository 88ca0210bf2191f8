/*
 * Shows picked image URIs as square thumbnails in a RecyclerView, with the Uri.EMPTY entry drawn
 * as a small add tile that has no delete button. Binding opens each URI through the content
 * resolver, decodes it to a bitmap, closes the descriptor, and sizes the image to fill its cell.
 * Each new holder gets its layout from the stored language code, with a mirrored layout for Arabic
 * and Persian. Each row is resized to a quarter of the parent's width once layout has happened.
 * Delete and report taps go to one listener along with the row's adapter position.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvedor.timetecandroid.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class ReportImageAdapter extends RecyclerView.Adapter<ReportImageAdapter.ImageViewHolder>{

    private ArrayList<Uri> uris;
    private Context context;
    private ImageActionListener listener;
    /**
     * Static, so all instances share it. It holds the last computed cell edge in pixels: a
     * 1080-pixel-wide parent gives 270.
     */
    private static int thumbnailSize;
    private boolean rtl;

    public interface ImageActionListener {
        public void onDelete(View deleteBtn, int position);
        public void onReport(View reportBtn, int position);
    }

    public ReportImageAdapter(Context context, ArrayList<Uri> uris, ImageActionListener listener) {
        this.uris = uris;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        Uri currentUri = uris.get(position);

        // The comparison is by reference, so only the Uri.EMPTY constant itself, and not another
        // empty URI, selects the add tile.
        if (currentUri == Uri.EMPTY) {
            holder.screenshot.setImageResource(R.drawable.icn_helpcenter_plus);
            ViewGroup.LayoutParams params = holder.screenshot.getLayoutParams();
            // The add tile is a fixed 50 by 50 pixels. The other branch resets the size to
            // MATCH_PARENT, so a recycled cell does not keep this size.
            params.height = 50;
            params.width = 50;
            holder.screenshot.setLayoutParams(params);
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            // Default options decode the full image without sampling it down.
            BitmapFactory.Options options = new BitmapFactory.Options();
            AssetFileDescriptor fileDescriptor = null;
            try {
                // A missing file is only logged, and the bitmap then stays null.
                fileDescriptor = context.getContentResolver().openAssetFileDescriptor(currentUri,"r");

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Bitmap bitmap = fileDescriptor != null
                    ? BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options)
                    : null;
            // The descriptor is closed right after decoding because the bitmap no longer needs it.
            // A failure to close is only logged.
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            ViewGroup.LayoutParams params = holder.screenshot.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.screenshot.setLayoutParams(params);

            // Outline clipping exists only from API 21, so older devices show the image unclipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.screenshot.setClipToOutline(true);
            }
            if (bitmap != null) {
                holder.screenshot.setImageBitmap(bitmap);
            }
            holder.deleteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        // The language is reread for each new holder. A language change affects holders created
        // afterwards, while existing holders keep their layout.
        SharedPreferences prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        String language = prefs.getString("language", "en");
        if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")){
            rtl = true;
        } else {
            rtl = false;
        }
        if (rtl) {
            itemView= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_report_issue_ar, parent, false);
        } else {
            itemView= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_report_issue, parent, false);
        }

        // The parent's measured width is known only after layout, so the resize runs as a posted
        // task. Width and height are both set to a quarter of that width, so a 1000-pixel parent
        // gives 250 by 250 cells.
        itemView.post(new Runnable() {
            @Override
            public void run() {
                itemView.requestLayout();
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                thumbnailSize = (parent.getMeasuredWidth() ) / 4;
                params.width = thumbnailSize;
                params.height = thumbnailSize;
                itemView.setLayoutParams(params);

            }
        }); // size the item from the parent's width after rendering

        return new ImageViewHolder(itemView, listener);
    }

    @Override
    public int getItemCount() {
        return uris.size();
    }

    /**
     * Inner class that keeps the listener it was given at creation.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView screenshot;
        private TextView deleteButton;
        private FrameLayout reportButton;
        ImageActionListener listener;

        public ImageViewHolder(View itemView, ImageActionListener listener) {
            super(itemView);
            this.listener = listener;
            reportButton = (FrameLayout) itemView.findViewById(R.id.fl_report_issue);
            screenshot = (ImageView) itemView.findViewById(R.id.iv_screenshot);
            deleteButton = (TextView) itemView.findViewById(R.id.iv_delete);

            reportButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();

            // Both buttons share this handler, so the clicked view's id picks the callback, and
            // any other id is ignored. The position is read at click time, so it reflects moves
            // made since binding.
            if (reportButton.getId() == id) {
                listener.onReport(v, getAdapterPosition());
            } else if (deleteButton.getId() == id) {
                listener.onDelete(v, getAdapterPosition());
            }
        }
    }
}
