package com.pelvedor.timetecandroid;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Shadows;

import java.time.Duration;

/** What a finger and an eye reach on a phone's screen (robolectric.properties: 360×640 dp): a view
 *  that is shown, has a size, lies inside the window once its page has scrolled it into view, and
 *  that no other view covers. The tests tap and read through here, so that a page that hides its
 *  list or controls fails its job's test. */
final class Seen {

    private Seen() {}

    /** The view, refused unless a person can see it. */
    static <T extends View> T view(T v) {
        assertNotNull("no such view", v);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // a page that scrolls brings the view into sight, as a person scrolls to it
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(name(v) + " is not shown", v.isShown());
        assertTrue(name(v) + " has no size", v.getWidth() > 0 && v.getHeight() > 0);
        View root = v.getRootView();
        Rect seen = new Rect();
        assertTrue(name(v) + " lies outside the window",
                v.getGlobalVisibleRect(seen) && seen.intersect(0, 0, root.getWidth(), root.getHeight()));
        View over = cover(root, v, seen.centerX(), seen.centerY());
        assertTrue(name(v) + " is covered by " + name(over), over == null);
        return v;
    }

    /** Taps the view as a finger does: a disabled control takes no tap. */
    static void tap(View v) {
        assertTrue(name(view(v)) + " is disabled", v.isEnabled());
        v.performClick();
    }

    /** Taps an icon as a finger does, refused unless it shows a picture. */
    static void tapIcon(ImageView v) {
        assertNotNull(name(v) + " shows no picture", view(v).getDrawable());
        tap(v);
    }

    /** Taps these words of the view's text as a finger does, on their first letter (a link there takes the tap). */
    static void tapText(TextView v, String words) {
        int at = text(v).indexOf(words);
        assertTrue(name(v) + " does not read " + words, at >= 0);
        Layout layout = v.getLayout();
        int line = layout.getLineForOffset(at);
        float x = v.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(at) + layout.getPrimaryHorizontal(at + 1)) / 2;
        float y = v.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text a person reads on the view. */
    static String text(TextView v) {
        return view(v).getText().toString();
    }

    /** The row a list draws for this position, scrolled into sight. */
    static View row(AdapterView<?> list, int position) {
        view(list).setSelection(position);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull(name(list) + " draws no row " + position, row);
        return view(row);
    }

    /** Taps the row of this position, as a finger taps a list's row: a list takes no tap (nor long press) on a row
     *  holding a view that takes focus (AbsListView's touch handling asks the row hasExplicitFocusable). */
    static void tapRow(AdapterView<?> list, int position) {
        View row = row(list, position);
        assertFalse(name(row) + " " + position + " of " + name(list) + " holds a view that takes focus, so a finger's tap does nothing",
                row.hasExplicitFocusable());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Holds a finger on the row of this position past the long-press timeout, through the list's own touch handling. */
    static void longPressRow(AbsListView list, int position) {
        View row = row(list, position);
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
        list.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view drawn over the target at (x, y) in the window, if one draws or takes taps there; null if none. */
    private static View cover(View at, View target, int x, int y) {
        if (at == target || !(at instanceof ViewGroup)) return null;
        ViewGroup g = (ViewGroup) at;
        for (int i = g.getChildCount() - 1; i >= 0; i--) {
            View c = g.getChildAt(i);
            if (c.getVisibility() != View.VISIBLE || !contains(c, x, y)) continue;
            if (c == target || isAncestor(c, target)) return cover(c, target, x, y);
            View over = opaque(c, x, y);
            if (over != null) return over;
        }
        return null;
    }

    /** c or a view inside it that paints or takes taps at (x, y). */
    private static View opaque(View c, int x, int y) {
        if (c.getVisibility() != View.VISIBLE || !contains(c, x, y)) return null;
        if (c.getBackground() != null || c.isClickable()) return c;
        if (c instanceof TextView && ((TextView) c).getText().length() > 0) return c;
        if (c instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) c;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View over = opaque(g.getChildAt(i), x, y);
                if (over != null) return over;
            }
        }
        return null;
    }

    private static boolean contains(View v, int x, int y) {
        Rect r = new Rect();
        return v.getGlobalVisibleRect(r) && r.contains(x, y);
    }

    private static boolean isAncestor(View ancestor, View v) {
        for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) if (p == ancestor) return true;
        return false;
    }

    private static String name(View v) {
        if (v == null) return "nothing";
        String id = "";
        try {
            if (v.getId() != View.NO_ID) id = " " + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException notAResource) {
            // an id the code made at run time
        }
        return v.getClass().getSimpleName() + id;
    }
}
