/*
 * Draws a side-view car silhouette that fills with a second colour from left to right as progress
 * grows, with a gradient beam at the fill edge and up to three pulsing dots. All shapes are laid
 * out on a 400 by 200 design grid scaled to the view in onSizeChanged. That method rebuilds the
 * body, window and wheel paths, the light rectangles and the beam shader, and onDraw draws nothing
 * until it has run. onDraw reads progress, dotPhase and dotAlphas as they stand at each frame.
 * stopAnimations cancels and clears both animator fields, and it also runs when the view leaves
 * its window.
 */
package com.renromex.obd2.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ScanCarAnimationView extends View {

    // ── Paints ──
    public final Paint windowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint lightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint beamPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // ── State ──
    public float progress = 0f;
    /**
     * Half-width in pixels of the beam gradient, 4.5% of the view width, set in onSizeChanged.
     */
    public float scanOffset;
    /**
     * Pulse ring growth: at 0 a ring has an 8 dp radius, and a full unit adds 10 dp and fades it
     * by 70%.
     */
    public float dotPhase = 0f;

    /**
     * Horizontal centres of the three dots, as fractions of the width.
     */
    public static final float[] dotPositions = {0.22f, 0.50f, 0.78f};
    /**
     * Opacity scale for each dot; a dot at 0 or below is not drawn at all.
     */
    public final float[] dotAlphas = new float[]{0f, 0f, 0f};

    // ── Geometry ──
    public final Path bodyPath = new Path();
    public final Path windowPath = new Path();
    public final Path wheelPath = new Path();
    public final RectF leftLightRect = new RectF();
    public final RectF rightLightRect = new RectF();

    /**
     * Set to null by stopAnimations after cancelling, so a null check shows whether an animator is
     * held.
     */
    public ValueAnimator scanAnimator;
    public ValueAnimator pulseAnimator;

    public ScanCarAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Paint bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // ── بدنه — طوسی مشکی ──
        bodyPaint.setColor(0xFF263238);
        // ── گلو ──
        glowPaint.setColor(0xFF0D47A1);
        // ── شیشه‌ها ──
        windowPaint.setColor(0xFF81D4FA);
        // Alpha 190 of 255 lets the body fill show faintly through the windows, which lie inside
        // the body outline.
        windowPaint.setAlpha(190);
        // ── چرخ ──
        wheelPaint.setColor(0xFF1A1A2E);
        // ── رینگ ──
        rimPaint.setColor(0xFF546E7A);
        rimPaint.setStyle(Paint.Style.STROKE);
        // The rim stroke width is in dp so it keeps the same visual thickness on any density; the
        // rim radius is computed per frame in onDraw.
        rimPaint.setStrokeWidth(dpToPx(2.5f));
        // ── چراغ ──
        lightPaint.setColor(0xFFFFF176);
        // ── موج ──
        dotPaint.setStyle(Paint.Style.FILL);
        // ── حلقه ──
        ringPaint.setStyle(Paint.Style.STROKE);
        // ── نقطه‌های موج ──
        dotPaint.setColor(0xFF2196F3); // آبی
        ringPaint.setColor(0xFF64B5F6); // آبی روشن

        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public final float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    /**
     * Can be called more than once: each animator is cancelled only if present, then cleared.
     */
    public final void stopAnimations() {
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        if (scanAnimator != null) {
            scanAnimator.cancel();
            scanAnimator = null;
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the animators once the view is detached so they no longer update it.
        stopAnimations();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) return;

        // ── ماسک بدنه ──
        if (bodyPath.isEmpty()) return;

        // Right edge of the fill in pixels, e.g. progress 0.5 on a 400 px view gives 200.
        float clipRight = progress * w;

        // ══ ۱. پس‌زمینه طوسی ماشین ══
        canvas.save();
        canvas.clipPath(bodyPath);
        // drawColor fills the whole clip, so clipping to bodyPath paints exactly the silhouette,
        // wheel cutouts included.
        canvas.drawColor(0xFF263238);
        canvas.restore();

        // ══ ۲. گلو ══
        if (progress > 0.01f) {
            canvas.save();
            canvas.clipPath(bodyPath);
            // The two clips intersect, leaving only the part of the body left of clipRight.
            canvas.clipRect(0, 0, clipRight, h);
            canvas.drawColor(0xFF1565C0);
            canvas.restore();
        }

        // ══ ۳. شیشه‌ها ══
        canvas.drawPath(windowPath, windowPaint);

        // ══ ۴. چرخ‌ها ══
        canvas.drawPath(wheelPath, wheelPaint);

        // رینگ چرخ‌ها
        float scaleX = w / 400f;
        // Recomputes the onSizeChanged scale so the rims share the wheel centres, (100, 158) and
        // (300, 158) in design units, with a radius of 0.65 times the wheel radius.
        float scaleY = h / 200f;
        float wheelR = scaleX * 24f;
        float by = scaleY * 158f;
        canvas.drawCircle(scaleX * 100f, by, wheelR * 0.65f, rimPaint);
        canvas.drawCircle(scaleX * 300f, by, wheelR * 0.65f, rimPaint);

        // ══ ۵. چراغ‌ها ══
        canvas.drawRoundRect(leftLightRect, dpToPx(3), dpToPx(3), lightPaint);
        canvas.drawRoundRect(rightLightRect, dpToPx(3), dpToPx(3), lightPaint);

        // ══ ۶. نور جارو ══
        if (progress > 0.01f && progress < 0.99f) {
            canvas.save();
            canvas.translate(clipRight, 0);
            // The rect reaches 2.5 × scanOffset on each side, but the shader only varies within
            // ±scanOffset, and CLAMP repeats its fully transparent ends beyond that. The visible
            // band is therefore 2 × scanOffset wide, centred on the fill edge by the translate: 36
            // px on a 400 px view.
            canvas.drawRect(-scanOffset * 2.5f, 0, scanOffset * 2.5f, h, beamPaint);
            canvas.restore();
        }

        // ══ ۷. نقطه‌های موج‌دار ══
        float dotY = h * 0.62f;

        for (int i = 0; i < 3; i++) {
            float alpha = dotAlphas[i];
            if (alpha <= 0f) continue;

            float dcx = w * dotPositions[i];

            // حلقه پالس
            float ringR = dpToPx(8f) + dotPhase * dpToPx(10f);
            ringPaint.setStrokeWidth(dpToPx(1.5f));
            // Ring opacity falls as it grows: with alpha 1 and dotPhase 0.5, the radius is 13 dp
            // and the alpha is 160 × 0.65 = 104.
            ringPaint.setAlpha((int) (alpha * 160 * (1f - dotPhase * 0.7f)));
            canvas.drawCircle(dcx, dotY, ringR, ringPaint);

            // دایره اصلی
            dotPaint.setAlpha((int) (alpha * 230));
            // The solid dot keeps a fixed 4.5 dp radius; only its opacity follows dotAlphas.
            canvas.drawCircle(dcx, dotY, dpToPx(4.5f), dotPaint);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is forced to width / 2.2 whatever the height spec says, e.g. 440 px wide
        // gives 200 px tall, so shapes come out slightly wider than the grid's 2:1 proportions.
        int height = (int) (width / 2.2f);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skips layout at zero size, leaving the paths as they were.
        if (w <= 0 || h <= 0) return;

        float sx = w / 400f;
        float sy = h / 200f;

        // ── بدنه ═══
        bodyPath.reset();
        windowPath.reset();
        wheelPath.reset();

        float bodyLeft = 18f * sx;
        float bodyRight = 382f * sx;
        float bodyTop = 100f * sy;
        float bodyBottom = 158f * sy;
        float bodyR = 10f * sx;
        // The lower body is a rounded box from 18 to 382 across and 100 to 158 down, in design
        // units.
        bodyPath.addRoundRect(new RectF(bodyLeft, bodyTop, bodyRight, bodyBottom),
                bodyR, bodyR, Path.Direction.CW);

        Path topSection = new Path();
        // The cabin trapezoid starts 1 px below the body top so the two shapes overlap when
        // merged.
        topSection.moveTo(72f * sx, bodyTop + 1f);
        topSection.lineTo(108f * sx, 46f * sy);
        topSection.lineTo(292f * sx, 46f * sy);
        topSection.lineTo(328f * sx, bodyTop + 1f);
        topSection.close();
        bodyPath.op(topSection, Path.Op.UNION);

        float wheelR = sx * 24f;
        Path leftWheel = new Path();
        // The arches are cut 5% wider than the wheels drawn later, leaving a gap between body and
        // tyre.
        leftWheel.addCircle(sx * 100f, bodyBottom, wheelR * 1.05f, Path.Direction.CW);
        Path rightWheel = new Path();
        rightWheel.addCircle(sx * 300f, bodyBottom, wheelR * 1.05f, Path.Direction.CW);
        bodyPath.op(leftWheel, Path.Op.DIFFERENCE);
        bodyPath.op(rightWheel, Path.Op.DIFFERENCE);

        // ── پنجره‌ها ═══
        windowPath.moveTo(80f * sx, bodyTop);
        windowPath.lineTo(112f * sx, 50f * sy);
        windowPath.lineTo(170f * sx, 50f * sy);
        windowPath.lineTo(160f * sx, bodyTop);
        windowPath.close();

        windowPath.moveTo(165f * sx, bodyTop);
        windowPath.lineTo(172f * sx, 50f * sy);
        windowPath.lineTo(228f * sx, 50f * sy);
        windowPath.lineTo(235f * sx, bodyTop);
        windowPath.close();

        windowPath.moveTo(240f * sx, bodyTop);
        windowPath.lineTo(230f * sx, 50f * sy);
        windowPath.lineTo(288f * sx, 50f * sy);
        windowPath.lineTo(320f * sx, bodyTop);
        windowPath.close();

        // ── چرخ‌ها ═══
        wheelPath.addCircle(sx * 100f, bodyBottom, wheelR, Path.Direction.CW);
        wheelPath.addCircle(sx * 300f, bodyBottom, wheelR, Path.Direction.CW);

        // ── چراغ‌ها ═══
        float lw = sx * 14f;
        float lh = sy * 12f;
        float lt = bodyTop + sy * 8f;
        // The lights are 14 by 12 design units, inset 2 px from each body end and 8 units below
        // the body top.
        leftLightRect.set(bodyLeft + 2f, lt, bodyLeft + 2f + lw, lt + lh);
        rightLightRect.set(bodyRight - 2f - lw, lt, bodyRight - 2f, lt + lh);

        // ── گرادیان جارو ═══
        scanOffset = w * 0.045f;

        // The gradient is defined around x = 0 because onDraw translates the canvas to the fill
        // edge before drawing the beam.
        beamPaint.setShader(new LinearGradient(
                -scanOffset, 0, scanOffset, 0,
                new int[]{0x00000000, 0xAA2196F3, 0xFFFFFFFF, 0xAA2196F3, 0x00000000},
                new float[]{0f, 0.3f, 0.5f, 0.7f, 1f},
                Shader.TileMode.CLAMP));
    }
}
