/*
 * Holds the paints and shared gradient buffers for drawing shadows, with three translucent shades
 * derived from a base color that is black by default.
 */
package graphics;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

public final class ShadowRenderer {
	/**
	* Color and position buffers for three- and four-stop shadow gradients.
	*/
	public static final int[] shadowColors3 = new int[3];
    /**
     * These arrays are static, so every instance shares them; in the four-stop set 0 appears
     * twice, so its first two colors meet at the start.
     */
    public static final float[] shadowStops3 = new float[] {0.0f, 0.5f, 1.0f};
	
    public static final int[] shadowColors4 = new int[4];
    public static final float[] shadowStops4 = new float[] {0.0f, 0.0f, 0.5f, 1.0f};

	public final Path shadowPath = new Path();
	public final Paint transparentPaint;
	public final Paint ambientPaint;
	public final Paint fillPaint;
    public final Paint outlinePaint;
	public int alphaStart;
	public int alphaMid;
	public int alphaEnd;
	
	public ShadowRenderer(){
		// ambientPaint must exist before setBaseColor, which writes to it; the other paints are
		// not touched there.
		ambientPaint = new Paint();
		this.setBaseColor(Color.BLACK);
		transparentPaint = new Paint();
		transparentPaint.setColor(Color.TRANSPARENT);
		
		fillPaint = new Paint(Paint.DITHER_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        // outlinePaint copies fillPaint's dither flag and fill style.
        outlinePaint = new Paint(fillPaint);
	}
	
	/**
	* Derives the shadow shades from the base color and applies the first one to the ambient paint.
	*/
	public final void setBaseColor(int baseColor) {
        // Each shade keeps the base color's RGB and replaces its alpha with 0x44 (68 of 255, about
        // 27%), 0x14 (20, about 8%) or 0, so these fields hold whole ARGB colors.
        alphaStart = ColorUtils.setAlphaComponent(baseColor, 0x44);
        alphaMid = ColorUtils.setAlphaComponent(baseColor, 0x14);
        alphaEnd = ColorUtils.setAlphaComponent(baseColor, 0x00);
		
        ambientPaint.setColor(alphaStart);
    }
}
