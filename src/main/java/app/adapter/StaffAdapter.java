/*
 * Shows a list of staff entries, each with a name and a photo, in recycled rows. The adapter keeps
 * its own list, filled by copying from the caller in setStaffList, so later changes to the
 * caller's list do not appear until setStaffList is called again. When a photo URL exists and
 * photos are enabled, ImageLoader3 fetches the photo. Otherwise the bundled default picture is
 * shown and the progress bar is hidden.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.object.ImageLoader3;
import com.pelvedor.timetecandroid.object.StaffItem;

import java.util.ArrayList;
import java.util.List;

public class StaffAdapter extends BaseAdapter {
    /**
     * Owned by the adapter and changed in place by setStaffList and clearStaffList; neither method
     * notifies the list view, so the caller must do so.
     */
    public List<StaffItem> staffList = new ArrayList<StaffItem>();
    private Context context;
    private ImageLoader3 photoLoader;
    private Bitmap defaultPhoto;
    private Boolean photoEnabled;

    public StaffAdapter(Context context, List<StaffItem> staffList,
                        boolean photoEnabled) {
        this.context = context;
        setStaffList(staffList);
        photoLoader = new ImageLoader3(context);
        this.photoEnabled = photoEnabled;
    }

    /**
     * Decodes the default picture into defaultPhoto on every call; the argument is not used.
     */
    private void loadDefaultPhoto(String username) {

        defaultPhoto = ((BitmapDrawable) context.getResources().getDrawable(
                R.drawable.default_nophoto)).getBitmap();
    }

    /**
     * Clear runs before addAll, so passing this adapter's own staffList leaves it empty.
     */
    public void setStaffList(List<StaffItem> staffList) {
        this.staffList.clear();
        this.staffList.addAll(staffList);
    }

    public void clearStaffList() {
        this.staffList.clear();
    }

    @Override
    public int getCount() {
        return staffList.size();
    }

    @Override
    public Object getItem(int index) {
        return staffList.get(index);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StaffViewHolder holder = new StaffViewHolder();


        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_staff, parent,
                    false);

            holder.nameView = (TextView) convertView
                    .findViewById(R.id.tv_staff_name);
            holder.photoView = (ImageView) convertView
                    .findViewById(R.id.img_staff_photo);

            holder.photoContainer = convertView
                    .findViewById(R.id.v_staff_photo);

            holder.photoProgress = (ProgressBar) convertView
                    .findViewById(R.id.pb_staff_photo);

            // A newly inflated row starts with the default picture before any load finishes.
            Bitmap photoImage = ((BitmapDrawable) context.getResources()
                    .getDrawable(R.drawable.default_nophoto)).getBitmap();

            holder.photoView.setImageBitmap(photoImage);

            convertView
                    .setTag(holder);
        } else {
            holder = (StaffViewHolder) convertView.getTag();


        }

        StaffItem staff = (StaffItem) getItem(position);

        if (staff != null) {
            // The photo container is hidden for every bound row, whatever the photo outcome.
            holder.photoContainer.setVisibility(View.GONE);

            holder.nameView.setText(staff.name);
            loadDefaultPhoto(staff.gender);

            // An empty URL and disabled photos both lead to the default picture; the inner check
            // repeats the outer one.
            if (!staff.photoUrl.equals("") && photoEnabled == true) {
                if (photoEnabled) {
                    photoLoader.display(staff.photoUrl, staff.gender,
                            holder.photoView, holder.photoProgress,
                            -1);
                }
            } else {
                // Both the bitmap and the progress bar are reset because a recycled row may last
                // have shown a photo that was loading.
                holder.photoView.setImageBitmap(defaultPhoto);
                holder.photoProgress.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    public class StaffViewHolder {
        TextView nameView;

        ImageView photoView;
        View photoContainer;
        ProgressBar photoProgress;
    }
}
