/*
 * Lists ListEntry work codes, each row showing a title, a name, a code and an arrow icon. An entry
 * with position 0 shows its name and hides the arrow; any other entry appends its position in
 * parentheses to the title, hides the name and shows the arrow. Row views are looked up once and
 * cached in a WorkCodeHolder stored as the row tag. The list is kept by reference.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.object.ListEntry;

import java.util.List;

public class WorkCodeAdapter extends BaseAdapter {

	private final Context context;
	private final List<ListEntry> workCodes;

	public WorkCodeAdapter(Context context, List<ListEntry> workCodes) {
		this.context = context;
		this.workCodes = workCodes;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so a list view never asks getItem or getView for a row.
		if (workCodes == null) {
			return 0;
		} else {
			return workCodes.size();
		}
	}

	@Override
	public Object getItem(int i) {
		return workCodes.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row gets id 0.
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		View rowView = view;
		WorkCodeHolder holder;
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.listitem_workcode, viewGroup,
					false);

			holder = new WorkCodeHolder();
			holder.remarkText = (TextView) rowView
					.findViewById(R.id.tv_dialog_remark);
			holder.workCodeText = (TextView) rowView
					.findViewById(R.id.tv_dialog_workcode);
			holder.idText = (TextView) rowView
					.findViewById(R.id.tv_dialog_id);
			holder.arrowIcon = (ImageView) rowView
					.findViewById(R.id.imgNextItem);

			rowView.setTag(holder);
		} else {
			// avoid calling findViewById each time
			holder = (WorkCodeHolder) rowView.getTag();
		}

		ListEntry workCode = workCodes.get(i);

		// A null entry leaves a recycled row showing the previous entry's content.
		if (workCode != null) {
			// For example, title "Leave" with position 3 shows "Leave (3)" and an arrow, while
			// position 0 shows plain "Leave" with the name visible.
			if (workCode.position == 0) {
				holder.remarkText.setText(workCode.title);
				holder.workCodeText.setVisibility(View.VISIBLE);
				holder.workCodeText.setText(workCode.name);
				holder.idText.setText(workCode.code);
				holder.arrowIcon.setVisibility(View.GONE);
			} else {
				holder.remarkText.setText(workCode.title + " (" + workCode.position + ")");
				// The name is still set while hidden, so the text view always belongs to the
				// current entry.
				holder.workCodeText.setText(workCode.name);
				holder.workCodeText.setVisibility(View.GONE);
				holder.idText.setText(workCode.code);
				holder.arrowIcon.setVisibility(View.VISIBLE);
			}

			// Colors are set on every bind, so a recycled row always ends up dark grey.
			holder.remarkText.setTextColor(Color.parseColor("#333333"));
			holder.workCodeText.setTextColor(Color.parseColor("#333333"));
		}

		return rowView;
	}

	public class WorkCodeHolder {

		TextView remarkText;
		TextView workCodeText;
		TextView idText;
		ImageView arrowIcon;

	}

}
