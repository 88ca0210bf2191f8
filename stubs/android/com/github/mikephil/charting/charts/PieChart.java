// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, v2 API; JitPack only, not served here):
// a pie/doughnut chart view. It draws one slice per entry on a Canvas (with gap, hole, a see-through
// ring, value labels and a centre text), grows the slices in when animated, and reports taps on a
// slice to the OnChartValueSelectedListener. Only the members the app calls. Written from the callers.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws the first data set as one pie slice per entry and turns a still tap into a highlight plus
 * a listener call. onDraw sizes a square inside the view minus the offsets. Each sweep is the
 * entry's share of the absolute total times the animated phase, starting at rotationAngle. The
 * slices are clipped out under the hole, then the see-through ring and the hole are drawn over
 * them. sliceAt repeats the same angle sums to map a touch back to an x index. Unlike
 * MPAndroidChart, a drag never turns the pie: setRotationEnabled and
 * setDragDecelerationFrictionCoef only store their values, while the library rotates the chart by
 * drag when rotation is enabled. The Legend gets its computed entries in setData but is never
 * drawn here, whereas the library draws it beside the chart by default.
 */
public class PieChart extends View {
    private ChartData<IPieDataSet> data;
    private final Legend legend = new Legend();
    private OnChartValueSelectedListener listener;
    private Highlight[] highlights;
    private boolean usePercentValues, drawHole = true, drawCenterText = true, drawSliceText = true;
    private boolean rotationEnabled = true, highlightPerTap = true;
    private String description = "";
    private float offLeft, offTop, offRight, offBottom, minOffset = 15f;
    private float holeRadius = 50f, transparentRadius = 55f, rotationAngle = 270f, frictionCoef = 0.9f;
    private int holeColor = Color.WHITE, transparentColor = Color.WHITE, transparentAlpha = 100;
    private CharSequence centerText = "";
    private float phase = 1f;
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint centerPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circle = new RectF();
    private float downX, downY;

    public PieChart(Context context) {
        super(context);
        init();
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        valuePaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(Color.BLACK);
        centerPaint.setTextSize(dp(12f));
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; }
    public void setDescription(String desc) { description = desc; }
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        offLeft = left; offTop = top; offRight = right; offBottom = bottom;
    }
    public void setMinOffset(float offset) { minOffset = offset; }
    public void setDragDecelerationFrictionCoef(float coef) { frictionCoef = coef; }
    public void setTransparentCircleColor(int color) { transparentColor = color; }
    public void setTransparentCircleAlpha(int alpha) { transparentAlpha = alpha; }
    public void setTransparentCircleRadius(float percent) { transparentRadius = percent; }
    public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; }
    public void setHoleColor(int color) { holeColor = color; }
    public void setHoleRadius(float percent) { holeRadius = percent; }
    public void setDrawCenterText(boolean enabled) { drawCenterText = enabled; }
    public void setCenterText(CharSequence text) { centerText = text == null ? "" : text; invalidate(); }
    public void setRotationAngle(float angle) { rotationAngle = angle; }
    public void setRotationEnabled(boolean enabled) { rotationEnabled = enabled; }
    public void setHighlightPerTapEnabled(boolean enabled) { highlightPerTap = enabled; }
    public void setDrawSliceText(boolean enabled) { drawSliceText = enabled; }
    public Legend getLegend() { return legend; }
    public ChartData<IPieDataSet> getData() { return data; }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        listener = l;
    }

    public void setData(ChartData<IPieDataSet> data) {
        this.data = data;
        highlights = null;
        if (data != null && !data.getDataSets().isEmpty()) {
            IPieDataSet set = data.getDataSets().get(0);
            List<Integer> colors = new ArrayList<>();
            for (int i = 0; i < set.getEntries().size(); i++) {
                colors.add(set.getColor(i));
            }
            legend.setComputedEntries(colors, data.getXVals(), set.getLabel());
        }
        invalidate();
    }

    public void highlightValues(Highlight[] values) {
        highlights = values;
        invalidate();
    }

    public void highlightValue(Highlight value) {
        highlights = value == null ? null : new Highlight[]{value};
        invalidate();
    }

    public void animateY(int durationMillis, final Easing.EasingOption option) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                phase = Easing.ease(option, (Float) a.getAnimatedValue());
                invalidate();
            }
        });
        animator.start();
    }

    private IPieDataSet dataSet() {
        return data == null || data.getDataSets().isEmpty() ? null : data.getDataSets().get(0);
    }

    private float total(IPieDataSet set) {
        float sum = 0f;
        for (Entry e : set.getEntries()) {
            if (e != null) sum += Math.abs(e.getVal());
        }
        return sum;
    }

    private boolean isHighlighted(int xIndex) {
        if (highlights == null) return false;
        for (Highlight h : highlights) {
            if (h != null && h.getXIndex() == xIndex) return true;
        }
        return false;
    }

    private void computeCircle() {
        float left = dp(offLeft + minOffset), top = dp(offTop + minOffset);
        float right = getWidth() - dp(offRight + minOffset), bottom = getHeight() - dp(offBottom + minOffset);
        float size = Math.max(0f, Math.min(right - left, bottom - top));
        float cx = (left + right) / 2f, cy = (top + bottom) / 2f;
        circle.set(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        computeCircle();
        float radius = circle.width() / 2f;
        float cx = circle.centerX(), cy = circle.centerY();
        IPieDataSet set = dataSet();
        if (set != null && radius > 0) {
            canvas.save();
            if (drawHole) { // the slices stop at the hole's edge: none is drawn under the hole
                Path hole = new Path();
                hole.addCircle(cx, cy, radius * holeRadius / 100f, Path.Direction.CW);
                canvas.clipOutPath(hole);
            }
            float sum = total(set);
            float angle = rotationAngle;
            List<Entry> entries = set.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                if (e == null || sum == 0f) continue;
                float sweep = Math.abs(e.getVal()) / sum * 360f * phase;
                RectF r = new RectF(circle);
                if (isHighlighted(e.getXIndex())) {
                    float mid = (float) Math.toRadians(angle + sweep / 2f);
                    float shift = dp(set.getSelectionShift()) / 2f;
                    r.offset((float) Math.cos(mid) * shift, (float) Math.sin(mid) * shift);
                }
                slicePaint.setColor(set.getColor(i));
                float gap = sweep > set.getSliceSpace() ? set.getSliceSpace() : 0f;
                canvas.drawArc(r, angle + gap / 2f, sweep - gap, true, slicePaint);
                if (data.isDrawValuesEnabled() && sweep > 0f) {
                    float value = usePercentValues ? Math.abs(e.getVal()) / sum * 100f : e.getVal();
                    String text = data.getValueFormatter() != null
                            ? data.getValueFormatter().getFormattedValue(value, e, 0)
                            : String.valueOf(Math.round(value));
                    float mid = (float) Math.toRadians(angle + sweep / 2f);
                    float at = drawHole ? radius * (1f + holeRadius / 100f) / 2f : radius * 0.7f;
                    valuePaint.setColor(data.getValueTextColor());
                    valuePaint.setTextSize(dp(data.getValueTextSize()));
                    canvas.drawText(text, cx + (float) Math.cos(mid) * at, cy + (float) Math.sin(mid) * at
                            + valuePaint.getTextSize() / 3f, valuePaint);
                    if (drawSliceText && i < data.getXVals().size()) {
                        canvas.drawText(data.getXVals().get(i), cx + (float) Math.cos(mid) * at,
                                cy + (float) Math.sin(mid) * at + valuePaint.getTextSize() * 1.3f, valuePaint);
                    }
                }
                angle += sweep;
            }
            canvas.restore();
        }
        if (drawHole && radius > 0) {
            holePaint.setColor(transparentColor);
            holePaint.setAlpha(transparentAlpha);
            canvas.drawCircle(cx, cy, radius * transparentRadius / 100f, holePaint);
            holePaint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, holePaint);
        }
        if (drawCenterText && centerText.length() > 0 && radius > 0) {
            int width = (int) Math.max(1f, radius * holeRadius / 100f * 1.4f);
            StaticLayout layout = new StaticLayout(centerText, centerPaint, width, Layout.Alignment.ALIGN_CENTER,
                    1f, 0f, false);
            canvas.save();
            canvas.translate(cx - width / 2f, cy - layout.getHeight() / 2f);
            layout.draw(canvas);
            canvas.restore();
        }
        if (description != null && !description.isEmpty()) {
            valuePaint.setColor(Color.BLACK);
            valuePaint.setTextSize(dp(9f));
            canvas.drawText(description, getWidth() - valuePaint.measureText(description) / 2f - dp(5f),
                    getHeight() - dp(5f), valuePaint);
        }
    }

    /** The x index of the slice under (x, y), or -1. */
    private int sliceAt(float x, float y) {
        IPieDataSet set = dataSet();
        if (set == null) return -1;
        computeCircle();
        float dx = x - circle.centerX(), dy = y - circle.centerY();
        double dist = Math.sqrt(dx * dx + dy * dy);
        float radius = circle.width() / 2f;
        if (dist > radius || (drawHole && dist < radius * holeRadius / 100f)) return -1;
        float touch = (float) Math.toDegrees(Math.atan2(dy, dx));
        float rel = ((touch - rotationAngle) % 360f + 360f) % 360f;
        float sum = total(set), angle = 0f;
        for (Entry e : set.getEntries()) {
            if (e == null || sum == 0f) continue;
            angle += Math.abs(e.getVal()) / sum * 360f;
            if (rel <= angle) return e.getXIndex();
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || !highlightPerTap || !data.isHighlightEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) > dp(8f) || Math.abs(event.getY() - downY) > dp(8f)) {
                    return true;
                }
                int index = sliceAt(event.getX(), event.getY());
                if (index < 0 || isHighlighted(index)) {
                    highlightValues(null);
                    if (listener != null) listener.onNothingSelected();
                } else {
                    Entry picked = null;
                    for (Entry e : dataSet().getEntries()) {
                        if (e != null && e.getXIndex() == index) picked = e;
                    }
                    Highlight h = new Highlight(index, 0);
                    highlightValue(h);
                    if (listener != null) listener.onValueSelected(picked, 0, h);
                }
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
