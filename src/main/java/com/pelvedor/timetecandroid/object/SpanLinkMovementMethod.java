/*
 * Makes ClickableSpans in a TextView respond to touch. On press it selects the span under the
 * finger, on release it runs that span's onClick, and a touch outside any span clears the
 * selection and passes on to LinkMovementMethod. getSharedInstance hands out one lazily created
 * object shared by all text views.
 */
package com.pelvedor.timetecandroid.object;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class SpanLinkMovementMethod extends LinkMovementMethod {
    static SpanLinkMovementMethod instance;

    public static SpanLinkMovementMethod getSharedInstance() {
        if (instance == null) {
            instance = new SpanLinkMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts the touch point from view coordinates to text layout coordinates by
            // subtracting padding and adding scroll. Example: a touch at x 50 with left padding 10
            // and no horizontal scroll maps to layout x 40.
            x = x - widget.getTotalPaddingLeft();
            y = y - widget.getTotalPaddingTop();

            x = x + widget.getScrollX();
            y = y + widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // getSpans(off, off) returns the spans covering that single offset; when several
            // overlap, only the first one returned is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                }
                // Consumes both press and release over a link, so the superclass never sees them.
                return true;
            }
            else {
                Selection.removeSelection(buffer);
            }
        }
        // Moves, other actions, and touches outside a link fall through to LinkMovementMethod.
        return super.onTouchEvent(widget, buffer, event);
    }
}
