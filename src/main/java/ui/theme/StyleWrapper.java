/*
 * Builds the context a view should inflate with when its style names a Material theme overlay. The
 * overlay becomes a ContextThemeWrapper, and any android:theme or app:theme set on the view is
 * applied on top, so the view's own theme still wins over the overlay.
 */
package ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

public abstract class StyleWrapper {
    /**
     * Read in this order, so index 0 is android:theme and index 1 is the AppCompat theme
     * attribute.
     */
    public static final int[] themeAttrs = {android.R.attr.theme, androidx.appcompat.R.attr.theme};
    public static final int[] styleAttrs = {com.google.android.material.R.attr.materialThemeOverlay};

    /**
     * Returns base unchanged when the style gives no theme, or when base is already a
     * ContextThemeWrapper with that same theme, so repeated wrapping does not stack contexts.
     */
    public static Context wrapWithStyle(Context base, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray ta = base.obtainStyledAttributes(attrs, styleAttrs, defStyleAttr, defStyleRes);
        int themeResId = ta.getResourceId(0, 0);
        ta.recycle();

        boolean alreadyWrapped = (base instanceof ContextThemeWrapper) &&
                ((ContextThemeWrapper) base).getThemeResId() == themeResId;
        if (themeResId == 0 || alreadyWrapped) {
            return base;
        }

        ContextThemeWrapper wrapper = new ContextThemeWrapper(base, themeResId);
        TypedArray ta2 = base.obtainStyledAttributes(attrs, themeAttrs);
        int themeAttrValue = ta2.getResourceId(0, 0);
        int themeResIds = ta2.getResourceId(1, 0);
        ta2.recycle();

        // android:theme takes precedence when both are set, and app:theme is used only when it is
        // absent.
        int applyTheme = (themeAttrValue != 0) ? themeAttrValue : themeResIds;
        if (applyTheme != 0) {
            // Forcing the style lets the view's own theme replace values the overlay already set.
            wrapper.getTheme().applyStyle(applyTheme, true);
        }
        return wrapper;
    }
}
