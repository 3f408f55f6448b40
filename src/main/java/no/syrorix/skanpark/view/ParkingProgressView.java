/*
 * Draws a circular ring: a full grey track and, over it, a coloured arc whose sweep is the
 * progress fraction, starting at twelve o'clock and running clockwise. setProgress() clamps the
 * value and requests a redraw. onMeasure() forces a square and sizes the drawing rectangle, and
 * onDraw() paints both strokes into it.
 */
package no.syrorix.skanpark.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import no.syrorix.skanpark.R;

public class ParkingProgressView extends View {

    private static final float STROKE_WIDTH = 15.0f;
    private RectF rectF;
    private float progress;
    private float mStrokeInset = 2.5f;
    private final Paint progressPaint = new Paint();
    private final Paint trackPaint = new Paint();

    public ParkingProgressView(Context context) {
        super(context);
        init();
    }

    public ParkingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        rectF = new RectF();

        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(ContextCompat.getColor(getContext(),R.color.illustration_color));

        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.parseColor("#eeeeee"));

        // The width is in dp scaled to pixels, and half of it becomes the inset so the stroke,
        // which is drawn centred on the oval, stays inside the view. At density 2 the stroke is 30
        // px and the inset 15 px.
        float strokeWidth = STROKE_WIDTH * getContext().getResources().getDisplayMetrics().density;
        progressPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStrokeWidth(strokeWidth);
        mStrokeInset = strokeWidth / 2f;
    }

    public void setProgress(float progress) {
        // Clamps to 0..1, so negative time left draws no arc and more than the full duration draws
        // a full ring.
        this.progress = Math.min(Math.max(progress, 0f), 1f);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        final int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Uses the smaller side so the ring is a circle. A 300 by 200 space gives a 200 px square,
        // with the oval running from 15 to 185 at a 15 px inset.
        final int min = Math.min(w, h);
        rectF.set(mStrokeInset, mStrokeInset, min - mStrokeInset, min - mStrokeInset);
        setMeasuredDimension(min, min);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawOval(rectF, trackPaint);

        // A progress of 0.25 gives a 90 degree sweep, from the top to three o'clock.
        float angle = 360.0f * progress;
        canvas.drawArc(rectF, 270, angle, false, progressPaint);
    }
}
