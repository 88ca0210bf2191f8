/*
 * A horizontal, centred RadioGroup that shows one radio button per page. setCount rebuilds the
 * buttons and checks the first one. setCurrentPosition clamps a position into range and checks
 * that button, and the group unchecks whichever button was checked before.
 */
package com.pelvedor.timetecandroid.object;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelvedor.timetecandroid.R;

public class ViewPagerIndicator extends RadioGroup {
    private int count;

    public ViewPagerIndicator(Context context, AttributeSet attrs){
        super(context, attrs);

        setOrientation(RadioGroup.HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setCount(int count){
        this.count = count;
        // Old buttons are removed first so that each child index matches the page index used by
        // setCurrentPosition.
        removeAllViews();

        for(int i=0; i<count; ++i){
            RadioButton rb = new RadioButton(getContext());
            // The buttons cannot be focused or clicked, so they change only when code sets the
            // position.
            rb.setFocusable(false);
            rb.setClickable(false);

            if (Build.VERSION.SDK_INT < 17) {
                // Below API 17 the drawable is set directly and sized by its intrinsic dimensions.
                Drawable indicator = getResources().getDrawable(R.drawable.indicator);
                rb.setButtonDrawable(indicator);

                LinearLayout.LayoutParams params = generateDefaultLayoutParams();
                params.width = indicator.getIntrinsicWidth();
                params.height = indicator.getIntrinsicHeight();
                rb.setLayoutParams(params);
            }
            else
                rb.setButtonDrawable(R.drawable.indicator);
            addView(rb);
        }
        // -1 is clamped to 0 when there is at least one button, so the first one is checked; with
        // count 0, nothing is checked.
        setCurrentPosition(-1);
    }

    /**
     * Clamps pos into 0..count-1. With count 4, pos 7 becomes 3 and pos -2 becomes 0. With count
     * 0, every pos ends as -1 and no button changes.
     */
    public void setCurrentPosition(int pos){
        if (pos >= count)
            pos = count - 1;

        if (pos<0)
        {
            if (count > 0)
                pos = 0;
            else
                pos = -1;
        }

        if (pos >= 0 && pos < count){
            RadioButton rb = (RadioButton)getChildAt(pos);
            rb.setChecked(true);
        }
    }
}
