/*
 * Draws a 270-degree dial gauge with a coloured value arc, eleven tick marks, a needle, and the
 * value and unit as text. Callers set targetValue through setValue; onDraw then moves displayValue
 * toward it by a fraction of the gap and calls invalidate to ask for the next frame, until the gap
 * is one unit or less. arcBounds is sized in onSizeChanged and only read in onDraw, while the
 * tick, needle and text positions come from the current width and height on each draw.
 */
package com.renromex.obd2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class GaugeView extends View {
    public float maxValue = 100;
    public float displayValue = 0; // The value currently displayed (animating)
    public float targetValue = 0;  // The actual target value
    /**
     * Threshold for the arc colour: at or above it the warning colour is used, and at or above 1.1
     * times it the danger colour.
     */
    public float warningValue = 80;
    public String unit = "";
    public int primaryColor = 0xFF00FF00;
    public final int warningColor = 0xFFFFFF00;
    public final int dangerColor = 0xFFFF0000;
    
    public final Paint arcPaint;
    public final Paint needlePaint;
    public final Paint textPaint;
    public final Paint centerPaint;
    public final RectF arcBounds;
    
    // Animation parameters
    public float animationSpeed = 0.25f; // fraction of the remaining distance covered per frame; higher is faster
    /**
     * Reused for every animation step; only its output at animationSpeed is read, so each frame
     * covers the same share of the remaining gap.
     */
    public final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

    /**
     * Paints are set up once here, but onDraw changes arcPaint's colour and width and textPaint's
     * size and colour on every frame, so their state at any moment is what the last draw left.
     */
    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        arcPaint = new Paint();
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(30f);
        arcPaint.setAntiAlias(true);
        
        needlePaint = new Paint();
        needlePaint.setColor(Color.WHITE);
        needlePaint.setStrokeWidth(5f);
        needlePaint.setAntiAlias(true);
        needlePaint.setStrokeCap(Paint.Cap.ROUND);
        
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(40f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        
        centerPaint = new Paint();
        centerPaint.setColor(Color.DKGRAY);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setAntiAlias(true);
        
        arcBounds = new RectF();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float padding = 40f;
        // The arc box is the whole view inset by 40 px on every side, so on a non-square view the
        // arcs are oval.
        arcBounds.set(padding, padding, w - padding, h - padding);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Radius for ticks, labels and needle uses the shorter half so they fit: a 400x300 px view
        // gives min(200,150)-40 = 110.
        float radius = Math.min(cx, cy) - 40f;

        // Smooth animation interpolation
        if (Math.abs(displayValue - targetValue) > 1.0f) {
            float diff = targetValue - displayValue;
            // Applying a small fraction of the difference to reach the target slowly
            float amount = Math.min(animationSpeed, 1.0f);
            // At the default speed 0.25 the accelerate-decelerate curve, cos((t+1)π)/2 + 0.5,
            // yields about 0.146, so each frame closes about 14.6% of the remaining gap. From 0
            // toward 100 the value reads about 14.6, then 27.1, and so on, which gives an
            // ease-out. A speed of 1.0 yields 1.0 and jumps straight to the target.
            float interpolatedAmount = interpolator.getInterpolation(amount);
            displayValue += diff * interpolatedAmount;
            // Schedules another onDraw, which is what keeps the animation stepping.
            invalidate();
        } else {
            // Snaps to the target once within one unit, so the redraw loop ends instead of
            // approaching forever.
            displayValue = targetValue;
        }

        // Draw background arc track
        arcPaint.setColor(Color.DKGRAY);
        arcPaint.setStrokeWidth(20f);
        // Canvas angles run clockwise from the positive x axis, so the track starts at 135 degrees
        // (lower left) and sweeps 270 degrees to 45 degrees (lower right), leaving the gap at the
        // bottom.
        canvas.drawArc(arcBounds, 135, 270, false, arcPaint);

        // Draw animated value arc
        float percentage = displayValue / maxValue;
        // Maps the value linearly onto the 270-degree track, e.g. 60 of 100 sweeps 162 degrees.
        float sweepAngle = percentage * 270f;
        
        // With warningValue 80 the arc uses the danger colour from 88 up, the warning colour from
        // 80 to below 88, and primaryColor below 80.
        if (displayValue >= warningValue * 1.1) arcPaint.setColor(dangerColor);
        else if (displayValue >= warningValue) arcPaint.setColor(warningColor);
        else arcPaint.setColor(primaryColor);
        
        arcPaint.setStrokeWidth(25f);
        canvas.drawArc(arcBounds, 135, sweepAngle, false, arcPaint);

        // Draw tick marks
        Paint tickPaint = new Paint();
        tickPaint.setColor(Color.WHITE);
        tickPaint.setStrokeWidth(2f);
        tickPaint.setAntiAlias(true);

        Paint numberPaint = new Paint(textPaint);
        numberPaint.setTextSize(25f);

        int tickCount = 10;
        // Ten steps of 27 degrees give eleven ticks, including both ends of the track.
        float tickStep = 270f / tickCount;

        for (int i = 0; i <= tickCount; i++) {
            float angle = 135 + (i * tickStep);
            float rad = (float) Math.toRadians(angle);
            
            float inner = radius - 35f;
            float outer = radius - 20f;
            
            float x1 = cx + inner * (float) Math.cos(rad);
            float y1 = cy + inner * (float) Math.sin(rad);
            float x2 = cx + outer * (float) Math.cos(rad);
            float y2 = cy + outer * (float) Math.sin(rad);
            
            canvas.drawLine(x1, y1, x2, y2, tickPaint);
            
            // Labels go on ticks 0, 5 and 10 only, showing zero, half and full scale (0, 50, 100
            // when maxValue is 100), truncated to whole numbers.
            if (i % 5 == 0) {
                float val = (maxValue / tickCount) * i;
                float tx = cx + (radius - 60f) * (float) Math.cos(rad);
                // The extra 10 px on y lowers the baseline so the text sits roughly centred on its
                // point.
                float ty = cy + (radius - 60f) * (float) Math.sin(rad) + 10f;
                canvas.drawText(String.valueOf((int) val), tx, ty, numberPaint);
            }
        }

        // Draw animated needle
        float needleAngle = (float) Math.toRadians(135 + (displayValue / maxValue) * 270);
        float nx = cx + (radius - 40f) * (float) Math.cos(needleAngle);
        float ny = cy + (radius - 40f) * (float) Math.sin(needleAngle);
        
        Paint shadowPaint = new Paint(needlePaint);
        shadowPaint.setColor(Color.BLACK);
        shadowPaint.setAlpha(100);
        // The shadow is drawn first, offset 2 px down and right, so the needle is painted over it.
        canvas.drawLine(cx + 2, cy + 2, nx + 2, ny + 2, shadowPaint);
        canvas.drawLine(cx, cy, nx, ny, needlePaint);

        // Draw center hub
        canvas.drawCircle(cx, cy, 20f, centerPaint);

        // Draw digital value
        textPaint.setTextSize(50f);
        textPaint.setColor(Color.WHITE);
        // The cast truncates toward zero, so 87.9 shows as 87.
        String valStr = String.valueOf((int) displayValue);
        canvas.drawText(valStr, cx, cy + 60f, textPaint);
        
        textPaint.setTextSize(25f);
        textPaint.setColor(Color.GRAY);
        canvas.drawText(unit, cx, cy + 90f, textPaint);
    }

    public void setValue(float value) {
        // Only the upper bound is clamped; the animation starts from wherever displayValue
        // currently is.
        this.targetValue = Math.min(value, maxValue);
        // Animation will happen in onDraw
        invalidate();
    }

    public void setMaxValue(float max) {
        this.maxValue = max;
        invalidate();
    }

    public void setWarningValue(float warning) {
        // Does not call invalidate, so a new threshold appears only on the next redraw;
        // setPrimaryColor behaves the same way.
        this.warningValue = warning;
    }

    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    public void setPrimaryColor(int color) {
        this.primaryColor = color;
    }
    
    // Allows adjusting the speed of the gauge (0.01 to 1.0)
    public void setAnimationSpeed(float speed) {
        // At the lower limit of 0.01 the interpolator returns about 0.00025, so each frame moves
        // only a tiny share of the gap.
        this.animationSpeed = Math.max(0.01f, Math.min(1.0f, speed));
    }
}
