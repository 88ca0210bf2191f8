/*
 * A TextView whose onTouchEvent, while consumeTouch is true, reports touchHandled instead of the
 * result from the superclass.
 */
package com.pelvedor.timetecandroid.object;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.TextView;

public class TextViewFixtouchConsume extends TextView {

    boolean touchHandled;
    boolean consumeTouch = true; // when true, report touchHandled instead of the TextView's own result

    public TextViewFixtouchConsume(Context context, android.util.AttributeSet attrs) {
        super(context,attrs);
    }
    public TextViewFixtouchConsume(Context context, android.util.AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
    }

    /**
     * touchHandled is reset before each event, so the report is false unless something sets the
     * flag during super.onTouchEvent.
     */
    @Override
    public boolean onTouchEvent (MotionEvent event){
        touchHandled = false;
        boolean result = super.onTouchEvent(event);
        if (consumeTouch)
            result = touchHandled;
        return result;
    }
}
