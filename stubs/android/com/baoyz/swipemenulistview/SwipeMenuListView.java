// Stand-in for com.baoyz.swipemenulistview (SwipeMenuListView library, not served by Maven Central).
// A ListView whose rows open a small button menu when swiped sideways in the set direction; a
// button tap reports (row position, menu, button index) to the OnMenuItemClickListener.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * Tracks a sideways drag from ACTION_DOWN to ACTION_UP and, when the drag ends in the set
 * direction, builds the row's menu through the creator and shows it as a PopupWindow laid over
 * that edge of the row, with no slide animation; the library instead wraps each row in its own
 * menu layout that scrolls the menu into view.
 */
public class SwipeMenuListView extends ListView {

    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = -1;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnMenuStateChangeListener {
        void onMenuOpen(int position);

        void onMenuClose(int position);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private OnMenuStateChangeListener menuStateChangeListener;
    private OnSwipeListener swipeListener;
    private int direction = DIRECTION_LEFT;

    private float downX, downY;
    private int touchPosition = INVALID_POSITION;
    private boolean swiping;
    private PopupWindow openMenu;
    private int openPosition = INVALID_POSITION;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener) {
        this.menuStateChangeListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.swipeListener = listener;
    }

    /** DIRECTION_LEFT (1) opens the menu on a right-to-left swipe, DIRECTION_RIGHT (-1) the other way. */
    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    /** Closes the menu that is open, if any. */
    public void smoothCloseMenu() {
        if (openMenu != null) {
            openMenu.dismiss();
            openMenu = null;
            if (menuStateChangeListener != null) {
                menuStateChangeListener.onMenuClose(openPosition);
            }
            openPosition = INVALID_POSITION;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                touchPosition = pointToPosition((int) downX, (int) downY);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!swiping && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(dy)
                        && touchPosition != INVALID_POSITION) {
                    swiping = true;
                    if (swipeListener != null) {
                        swipeListener.onSwipeStart(touchPosition);
                    }
                }
                if (swiping) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    float moved = ev.getX() - downX;
                    // A right-to-left swipe is negative; DIRECTION_LEFT expects that sign.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && moved * -direction > 0) {
                        openMenu(touchPosition);
                    } else {
                        smoothCloseMenu();
                    }
                    if (swipeListener != null) {
                        swipeListener.onSwipeEnd(touchPosition);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void openMenu(final int position) {
        smoothCloseMenu();
        if (menuCreator == null) {
            return;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null) {
            return;
        }
        final SwipeMenu menu = new SwipeMenu(getContext());
        menuCreator.create(menu);
        LinearLayout bar = new LinearLayout(getContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        int totalWidth = 0;
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItems().get(i);
            ImageView button = new ImageView(getContext());
            button.setBackground(item.getBackground());
            if (item.getIcon() != 0) {
                button.setImageResource(item.getIcon());
            }
            button.setScaleType(ImageView.ScaleType.CENTER);
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here a listener that returns true closes the menu and one that returns false
                    // leaves it open, the reverse of the library, where false closes it; with no
                    // listener set, the menu closes.
                    boolean keepOpen = menuItemClickListener != null
                            && !menuItemClickListener.onMenuItemClick(position, menu, index);
                    if (!keepOpen) {
                        smoothCloseMenu();
                    }
                }
            });
            bar.addView(button, new LinearLayout.LayoutParams(item.getWidth(), row.getHeight()));
            totalWidth += item.getWidth();
        }
        openMenu = new PopupWindow(bar, totalWidth, row.getHeight(), false);
        openMenu.setOutsideTouchable(true);
        int[] location = new int[2];
        row.getLocationInWindow(location);
        int x = direction == DIRECTION_LEFT ? location[0] + row.getWidth() - totalWidth : location[0];
        openMenu.showAtLocation(this, Gravity.NO_GRAVITY, x, location[1]);
        openPosition = position;
        if (menuStateChangeListener != null) {
            menuStateChangeListener.onMenuOpen(position);
        }
    }
}
