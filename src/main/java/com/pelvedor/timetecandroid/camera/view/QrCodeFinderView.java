/*
 * Draws a QR-scanner overlay on top of its inflated child layout: a dimmed mask around a centred
 * frame, thin frame edges, thick L-shaped corners and a horizontal laser line whose opacity
 * pulses. The constructor reads colours and sizes, then initFrame works out frameRect once from
 * the layout parameters of the inflated scanner FrameLayout, and onDraw reads that rectangle on
 * every pass. All drawing steps share one Paint and each step sets the colour and alpha it needs,
 * so their order inside onDraw matters. After each pass onDraw schedules a redraw of the frame
 * area, which moves the laser to its next alpha step.
 */
package com.pelvedor.timetecandroid.camera.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pelvedor.timetecandroid.R;


/**
 * Custom View to handle QR Code scanning
 */
public final class QrCodeFinderView extends RelativeLayout {

	private int maskColor;
	private int frameColor;
	private int laserColor;
	private int frameStrokeWidth;
	private int cornerStrokeWidth;
	private int cornerLength;

	private Paint paint;
	private Rect frameRect;
	
	/**
	 * Position in alphaSteps for the next laser pass; drawLaser advances it modulo the table
	 * length, so it stays in 0..7.
	 */
	private int alphaIndex;
	/**
	 * Opacity cycle for the laser: it ramps from 0 up to 255 and back down over eight passes, then
	 * repeats, so at the 100 ms redraw delay in onDraw one pulse takes roughly 0.8 s.
	 */
	private static final int[] alphaSteps = {0, 64, 128, 192, 255, 192, 128, 64};
	
	public QrCodeFinderView(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
	}

	public QrCodeFinderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		paint = new Paint();

		// Initialise colours
		Resources res = getResources();
		maskColor = res.getColor(R.color.qr_code_finder_mask);
		frameColor = res.getColor(R.color.qr_code_finder_frame);
		laserColor = res.getColor(R.color.qr_code_finder_laser);
		int resultPointColor = res.getColor(R.color.qr_code_white);
		
		// Initialise frame properties
		frameStrokeWidth = 1;
		cornerStrokeWidth = 8;
		cornerLength = 40;
		alphaIndex = 0;
		initFrame(context);
	}
	
	private void initFrame(Context context) {
		// In the layout editor nothing is inflated and frameRect stays null, which onDraw checks
		// for.
		if (isInEditMode()) {
			return;
		}
		// A ViewGroup skips onDraw by default; this turns it back on so the overlay is painted.
		setWillNotDraw(false);
		RelativeLayout rl = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.layout_qr_code_scanner, this);
		FrameLayout frameLayout = (FrameLayout)rl.findViewById(R.id.qr_code_fl_scanner);
		frameRect = new Rect();
		// The scanner FrameLayout needs an exact pixel width and height, and the frame is centred
		// on the full display width: a 1080 px wide display and a 600 px frame give left 240 and
		// right 840, with top taken from the top margin.
		RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams)frameLayout.getLayoutParams();
		// Centre the frame horizontally on the screen
		frameRect.left = (context.getResources().getDisplayMetrics().widthPixels - rLayoutParams.width) / 2;
		frameRect.top = rLayoutParams.topMargin;
		frameRect.right = frameRect.left + rLayoutParams.width;
		frameRect.bottom = frameRect.top + rLayoutParams.height;
	}
	
	/**
	 * Returns the shared rectangle itself, not a copy; it is null when the view was created in
	 * edit mode.
	 */
	public Rect getmFrameRect() {
		return frameRect;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (isInEditMode()) {
			return;
		}

		Rect frame = frameRect;
		if (frame == null) {
			return;
		}

		// Dim the area outside the frame
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// The four mask bands cover everything outside the frame: full width above frame.top, a
		// strip on each side, and full width below. The right and bottom bands start one pixel
		// past frame.right and frame.bottom, so those edge pixels stay undimmed.
		paint.setColor(maskColor);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);
		
		// The call order sets the layering: edges first, then corners over them, then the laser on
		// top.
		drawFrame(canvas, frame);
		drawCorners(canvas, frame);
		// drawLaser advances alphaIndex, so each scheduled redraw below shows the next opacity
		// step; only the frame region is invalidated every 100 ms.
		drawLaser(canvas, frame);
		
		// Redraw only the frame area
		postInvalidateDelayed(100L, frame.left, frame.top, frame.right, frame.bottom);
	}

	/**
	 * Draw a square box in the middle 
	 */
	private void drawFrame(Canvas canvas, Rect frame) {
		// Each edge stops cornerLength short of both ends so the corner marks fill the gaps; with
		// the frame spanning 240..840 and cornerLength 40, the top edge runs from 280 to 800 and
		// is one pixel tall.
		paint.setColor(frameColor);
		
		//draw top 
		canvas.drawRect(frame.left + cornerLength, frame.top, frame.right - cornerLength, frame.top + frameStrokeWidth, paint);
		
		//draw left
		canvas.drawRect(frame.left, frame.top + cornerLength, frame.left + frameStrokeWidth, frame.bottom - cornerLength, paint);
		
		//draw right
		canvas.drawRect(frame.right - frameStrokeWidth, frame.top + cornerLength, frame.right, frame.bottom - cornerLength, paint);
		
		//draw bottom
		canvas.drawRect(frame.left + cornerLength, frame.bottom - frameStrokeWidth, frame.right - cornerLength, frame.bottom, paint);
	}
	
	
	private void drawCorners(Canvas canvas, Rect frame) {
		// Each corner is an L of two filled rectangles, cornerLength long and cornerStrokeWidth
		// thick, drawn inside the frame. Alpha is forced to 255 so the corners are fully opaque
		// whatever the laser colour's own alpha.
		paint.setColor(laserColor);
		paint.setAlpha(0xFF);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(cornerStrokeWidth);
		
		int frameLeft = frame.left;
		int frameTop = frame.top;
		int frameRight = frame.right;
		int frameBottom = frame.bottom;

		canvas.drawRect(frameLeft, frameTop, frameLeft + cornerLength, frameTop + cornerStrokeWidth, paint);
		canvas.drawRect(frameLeft, frameTop, frameLeft + cornerStrokeWidth, frameTop + cornerLength, paint);
		
		canvas.drawRect(frameRight - cornerLength, frameTop, frameRight, frameTop + cornerStrokeWidth, paint);
		canvas.drawRect(frameRight - cornerStrokeWidth, frameTop, frameRight, frameTop + cornerLength, paint);
		
		canvas.drawRect(frameLeft, frameBottom - cornerLength, frameLeft + cornerStrokeWidth, frameBottom, paint);
		canvas.drawRect(frameLeft, frameBottom - cornerStrokeWidth, frameLeft + cornerLength, frameBottom, paint);
		
		canvas.drawRect(frameRight - cornerLength, frameBottom - cornerStrokeWidth, frameRight, frameBottom, paint);
		canvas.drawRect(frameRight - cornerStrokeWidth, frameBottom - cornerLength, frameRight, frameBottom, paint);
	}
	
	private void drawLaser(Canvas canvas, Rect frame) {
		paint.setColor(laserColor);
		// setColor above resets alpha to the colour's own value, so setAlpha must come after it to
		// apply the current pulse step.
		paint.setAlpha(alphaSteps[alphaIndex]);
		alphaIndex = (alphaIndex + 1) % alphaSteps.length;
		
		// The line is three pixels tall around the vertical centre: a frame with top 200 and
		// height 600 gives middle 500 and rows 499 to 501, inset two pixels on the left and one on
		// the right.
		int middle = frame.height() / 2 + frame.top;
		canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, paint);
	}
}
