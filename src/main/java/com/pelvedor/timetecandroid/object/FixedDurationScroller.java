/*
 * Makes every scroll run for the fixed scrollDuration of 500 ms, whatever duration the caller asks
 * for. Both startScroll overloads pass that value to the superclass.
 */
package com.pelvedor.timetecandroid.object;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedDurationScroller extends Scroller {

	private int scrollDuration = 500;
	
	public FixedDurationScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}
	
	/**
	 * The requested duration argument is ignored in favour of scrollDuration.
	 */
	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, scrollDuration);
	}
	
	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, scrollDuration);
	}

}
