/*
 * Builds a modal ListPopupWindow anchored to a given view, as wide as its content and 500 pixels
 * tall, optionally wired to an item-click listener. A create method must run before setAdapter,
 * because that is where the popup is assigned. Each create call replaces the previous popup, and
 * the caller shows the returned window itself.
 */
package com.pelvedor.timetecandroid.object;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;

public class PopupMenuHelper {
    private Context context;
    private View anchorView;
    private ListPopupWindow popup;
    private ItemClickListener itemListener;

    public PopupMenuHelper(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
    }

    public PopupMenuHelper(Context context, ItemClickListener itemListener, View anchorView) {
        this.context = context;
        this.itemListener = itemListener;
        this.anchorView = anchorView;
    }

    public ListPopupWindow createPopup() {
        popup = new ListPopupWindow(context);

        popup.setModal(true);
        popup.setWidth(ListPopupWindow.WRAP_CONTENT);
        // setHeight takes pixels, so the height does not scale with screen density.
        popup.setHeight(500);
        popup.setAnchorView(anchorView);
        return popup;
    }

    public ListPopupWindow createPopupWithListener() {
        popup = new ListPopupWindow(context);

        popup.setModal(true);
        popup.setWidth(ListPopupWindow.WRAP_CONTENT);
        popup.setHeight(500);
        popup.setAnchorView(anchorView);
        popup.setOnItemClickListener(itemListener);
        return popup;
    }

    public void setAdapter(BaseAdapter adapter) {
        popup.setAdapter(adapter);
    }

    public interface ItemClickListener extends AdapterView.OnItemClickListener {

    }
}
