package com.pelvedor.timetecandroid.general;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;

/**
 * Overlay with a spinning progress bar and a percentage label. setup must run before startSpinner,
 * setProgress or updateVisibility, because those use the views it creates.
 */
public class ProgressView extends FrameLayout {

	private ProgressBar progressBar;
	private TextView label;

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Initialization
	 * 
	 * @param context
	 *            context used to inflate the progress bar and create the label
	 */
	public void setup(Context context) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		progressBar = (ProgressBar) inflater.inflate(R.layout.progressbar, null);
		progressBar.setProgress(5);

		label = new TextView(context);
		label.setTextSize(28);
		label.setTextColor(Color.parseColor("#33B5E5"));

		// set layout parameters
		int densidadeDpi = getResources().getDisplayMetrics().densityDpi;
		int width = 300;

		// Spinner side length in pixels, chosen by screen density. Any density not listed here,
		// such as 420 dpi, falls back to 300.
		switch (densidadeDpi) {

		case DisplayMetrics.DENSITY_LOW:
			width = 50;
			break;

		case DisplayMetrics.DENSITY_MEDIUM:
			width = 100;
			break;

		case DisplayMetrics.DENSITY_HIGH:
			width = 200;
			break;

		case DisplayMetrics.DENSITY_XXHIGH:
			width = 250;
			break;

		case DisplayMetrics.DENSITY_XHIGH:
			width = 200;
			break;

		default:
			width = 300;
			break;
		}

		LayoutParams pparams = new LayoutParams(width, width, Gravity.CENTER);
		progressBar.setLayoutParams(pparams);

		LayoutParams tparams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER);

		label.setLayoutParams(tparams);

		// add to layout
		startSpinner();
		// The bar is added before the label, so the centered label draws on top of it.
		addView(progressBar);
		addView(label);

		// assure not to click behind the progress bar
		setOnClickListener(null);
	}

	/**
	 * Start the spinner animation
	 */
	public void startSpinner() {

		label.setText("");
		progressBar.setProgress(5);
		// One full turn around the bar's own center every 3 seconds, at constant speed, repeated
		// forever.
		Animation spinnerAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		spinnerAnimation.setInterpolator(new LinearInterpolator());
		spinnerAnimation.setDuration(3000);
		spinnerAnimation.setRepeatCount(Animation.INFINITE);
		progressBar.setAnimation(spinnerAnimation);
	}

	/**
	 * Updates the Visibility of Progress Spinner
	 * 
	 * @param progressSpinner
	 *            : ProgressView to be updated
	 * @param visible
	 *            : Visibility to be set
	 */
	public void updateVisibility(ProgressView progressSpinner, boolean visible) {

		// Showing the spinner restarts it, which clears any percentage text set earlier.
		if (visible == true) {
			startSpinner();
			progressSpinner.setVisibility(View.VISIBLE);
		} else {
			progressSpinner.setVisibility(View.GONE);
		}
	}

	/**
	 * Set the Progress Spinner as percentage
	 * 
	 * @param percentage
	 *            progress value shown on the bar and the label
	 */
	public void setProgress(int percentage) {

		// Removing the animation stops the rotation so the value can be read. For example, 42
		// shows "42%". The value is passed on unchanged.
		progressBar.setAnimation(null);
		label.setVisibility(View.VISIBLE);
		label.setText(String.valueOf(percentage) + "%");
		progressBar.setProgress(percentage);
	}
}
