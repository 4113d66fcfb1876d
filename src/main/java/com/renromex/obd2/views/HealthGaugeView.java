/*
 * Draws a horizontal score bar: a rounded track, a gradient fill up to the score, quarter tick
 * lines, a round knob at the fill edge with a coloured centre dot, a centred label, and labels at
 * both ends below. The gradient shader is built in onSizeChanged across the full bar width, and
 * onDraw shows only the part left of the score by clipping. A negative healthScore, including the
 * initial -1, draws only placeholder text. setHealthScore stores a new score and requests a
 * redraw.
 */
package com.renromex.obd2.views;

import androidx.core.content.res.ResourcesCompat;

import util.LogFormatter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.renromex.obd2.R;

/**
 * ویجت نوار پیشرفت (Progress Bar) برای نمایش امتیاز سلامت خودرو.
 * دارای گرادیان رنگی از قرمز (کم) تا سبز (زیاد).
 * دارای دکمه نشانگر (Knob) روی مقدار فعلی.
 */
public class HealthGaugeView extends View {

    /**
     * Negative means no score yet. Values above 100 are drawn at full width, but the label still
     * prints the raw number.
     */
    public int healthScore = -1;

    public final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint knobRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint scoreTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final RectF trackRect = new RectF();

    public HealthGaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        trackPaint.setColor(0xFFE2E8F0);

        knobPaint.setStyle(Paint.Style.FILL);
        knobPaint.setColor(Color.WHITE);
        // The knob's shadow sits 1.5 dp below it with a 3 dp blur.
        knobPaint.setShadowLayer(dpToPx(3), 0, dpToPx(1.5f), 0x55000000);

        knobRingPaint.setStyle(Paint.Style.FILL);

        Typeface headerFont = ResourcesCompat.getFont(context, R.font.headerfont);
        Typeface bodyFont = ResourcesCompat.getFont(context, R.font.bodyfont);

        scoreTextPaint.setTextAlign(Paint.Align.CENTER);
        scoreTextPaint.setColor(Color.WHITE);
        scoreTextPaint.setShadowLayer(dpToPx(2), 0, dpToPx(1), 0x88000000);
        if (headerFont != null) scoreTextPaint.setTypeface(headerFont);

        labelPaint.setColor(0xFF94A3B8);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        if (bodyFont != null) labelPaint.setTypeface(bodyFont);

        tickPaint.setColor(0x33000000);
        tickPaint.setStrokeWidth(dpToPx(1));

        // Drawn through a software layer so the shadow layers set on the knob and text paints are
        // rendered.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Converts dp to pixels, e.g. 16 dp is 32 px at density 2.0.
     */
    public final float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0) {
            float pad = dpToPx(16);
            // The gradient runs from the bar's left edge to its right edge, matching barLeft and
            // barRight in onDraw. Each colour is therefore tied to a position on the bar rather
            // than to the score, and CLAMP keeps the end colours beyond those edges.
            LinearGradient grad = new LinearGradient(
                    pad, 0, w - pad, 0,
                    new int[]{0xFFEF4444, 0xFFF59E0B, 0xFF22C55E},
                    new float[]{0f, 0.5f, 1f},
                    Shader.TileMode.CLAMP);
            barPaint.setShader(grad);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 60 dp covers the 10 dp above the bar (barTop equals knobR), the bar ending at 32 dp, and
        // the labels whose baseline is at 46 dp. resolveSize fits this to the parent's limit, and
        // the result is then forced as an exact height.
        int desiredHeight = (int) (dpToPx(22) + dpToPx(20) + dpToPx(18));
        int h = resolveSize(desiredHeight, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Returns until laid out, since all geometry below is measured from the current width and
        // height.
        if (w == 0 || h == 0) return;

        float pad = dpToPx(16);
        float barHeight = dpToPx(22);
        float knobR = dpToPx(10);
        float barLeft = pad;
        float barRight = w - pad;
        float barWidth = barRight - barLeft;
        float barRadius = barHeight / 2;
        // مرکز نوار به اندازه شعاع دکمه پایین‌تر است تا دکمه بریده نشود
        float barCenterY = barRadius + knobR;
        // At density 2, barRadius is 22 px and knobR 20 px, so the centre is at 42 px and the bar
        // spans 20 to 64 px.
        float barTop = barCenterY - barRadius;
        float barBottom = barCenterY + barRadius;

        // ── ترک خاکستری پس‌زمینه ──
        trackRect.set(barLeft, barTop, barRight, barBottom);
        canvas.drawRoundRect(trackRect, barRadius, barRadius, trackPaint);

        // ── تنظیم اندازه متن ──
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        // Text sizes use scaledDensity so they follow the user's font scale, unlike the dp-based
        // geometry.
        scoreTextPaint.setTextSize(12f * scaledDensity);
        labelPaint.setTextSize(10f * scaledDensity);

        // ── وقتی داده‌ای نیست ──
        if (healthScore < 0) {
            scoreTextPaint.setColor(0xFF94A3B8);
            // The shadow is cleared here and set again before the score label, because the paint
            // keeps this state between draws.
            scoreTextPaint.clearShadowLayer();
            // The baseline is moved 0.35 of the text size below the bar centre so the glyphs sit
            // vertically centred on the bar.
            canvas.drawText("\u062f\u0627\u062f\u0647\u200c\u0627\u06cc \u0645\u0648\u062c\u0648\u062f \u0646\u06cc\u0633\u062a", w / 2f, barCenterY + 12f * scaledDensity * 0.35f, scoreTextPaint);
            return;
        }

        // ── موقعیت دکمه روی نوار ──
        float fraction = Math.max(0f, Math.min(1f, healthScore / 100f));
        float fillRight = barLeft + fraction * barWidth;

        // ── رسم نوار پر شده با گرادیان ──
        canvas.save();
        // The whole rounded bar is drawn but clipped at fillRight, so the left end stays rounded
        // and the right edge is cut straight. The 1 px slack keeps anti-aliased edges from being
        // trimmed, and save/restore limits the clip to this one draw.
        canvas.clipRect(barLeft - 1, barTop - 1, fillRight + 1, barBottom + 1);
        canvas.drawRoundRect(trackRect, barRadius, barRadius, barPaint);
        canvas.restore();

        // ── خطوط راهنما ──
        for (int i = 25; i < 100; i += 25) {
            float x = barLeft + (i / 100f) * barWidth;
            canvas.drawLine(x, barTop + dpToPx(3), x, barBottom - dpToPx(3), tickPaint);
        }

        // ── دکمه نشانگر (Knob / Thumb) ──
        float knobCx = Math.max(barLeft + knobR, Math.min(barRight - knobR, fillRight));
        float knobCy = barCenterY;

        canvas.drawCircle(knobCx, knobCy, knobR, knobPaint);

        int dotColor;
        // Dot colour bands are 75 and up, 50 to 74, and below 50.
        if (healthScore >= 75) dotColor = 0xFF22C55E;
        else if (healthScore >= 50) dotColor = 0xFFF59E0B;
        else dotColor = 0xFFEF4444;
        knobRingPaint.setColor(dotColor);
        canvas.drawCircle(knobCx, knobCy, knobR * 0.5f, knobRingPaint);

        // ── متن روی نوار ──
        scoreTextPaint.setColor(Color.WHITE);
        scoreTextPaint.setShadowLayer(dpToPx(2), 0, dpToPx(1), 0x88000000);
        // The label is built by LogFormatter.appendAndToString from a prefix StringBuilder, the
        // score and a suffix, then drawn centred on the bar with the same baseline offset as the
        // placeholder.
        canvas.drawText(
                LogFormatter.appendAndToString(new StringBuilder("\u0633\u0644\u0627\u0645\u062a \u062e\u0648\u062f\u0631\u0648  "), healthScore, "\u066a"),
                w / 2f,
                barCenterY + 12f * scaledDensity * 0.35f,
                scoreTextPaint);

        // ── برچسب‌های پایین ──
        float labelY = barBottom + dpToPx(14);
        // The alignment is reset before each end label because the paint keeps the last alignment
        // across draws: left-aligned at the bar start, right-aligned at its end.
        labelPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("۰٪", barLeft, labelY, labelPaint);
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("۱۰۰٪", barRight, labelY, labelPaint);
    }

    public void setHealthScore(int score) {
        // Any int is stored, and a negative value brings back the placeholder on the next draw.
        this.healthScore = score;
        invalidate();
    }
}
