package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map fragment with a transparent overlay around the map that reports press and release to a listener,
 * while the map still gets the touches.
 */
public class TTSupportMapFragment extends SupportMapFragment {
	private TouchListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// Wraps the map's own view, so it sees each touch of the whole gesture first.
		FrameLayout frameLayout = new TouchOverlay(getActivity());
		frameLayout.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));

		frameLayout.addView(view,
				new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		return frameLayout;
	}

	public void setListener(final TouchListener listener) {
		this.listener = listener;
	}

	public class TouchOverlay extends FrameLayout {
		public TouchOverlay(Context context) {
			super(context);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			// Only ACTION_DOWN and ACTION_UP reach the listener, not moves. setListener must be
			// called before the first touch.
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					listener.onOverlayTouch();
					break;
				case MotionEvent.ACTION_UP:
					listener.onOverlayTouch();
					break;
			}
			// The overlay only observes, and the event carries on through normal dispatch to the
			// map.
			return super.dispatchTouchEvent(ev);
		}
	}

	public interface TouchListener {
		void onOverlayTouch();
	}
}
