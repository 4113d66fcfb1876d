package ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import themed.ThemedContext;

public abstract class StyleWrapper {
    public static final int[] themeAttrs = {android.R.attr.theme, 2130904177};
    public static final int[] styleAttrs = {2130903809};

    /**
     * Returns base unchanged when the style gives no theme, or when base is already a
     * ThemedContext with that same theme, so repeated wrapping does not stack contexts.
     */
    public static Context wrapWithStyle(Context base, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray ta = base.obtainStyledAttributes(attrs, styleAttrs, defStyleAttr, defStyleRes);
        int themeResId = ta.getResourceId(0, 0);
        ta.recycle();

        boolean alreadyWrapped = (base instanceof ThemedContext) &&
                ((ThemedContext) base).themeResource == themeResId;
        if (themeResId == 0 || alreadyWrapped) {
            return base;
        }

        ThemedContext wrapper = new ThemedContext(base, themeResId);
        TypedArray ta2 = base.obtainStyledAttributes(attrs, themeAttrs);
        int themeAttrValue = ta2.getResourceId(0, 0);
        int themeResIds = ta2.getResourceId(1, 0);
        ta2.recycle();

        // The android:theme value wins over the second themeAttrs entry; applyStyle with force
        // true overrides what themeResId already set.
        int applyTheme = (themeAttrValue != 0) ? themeAttrValue : themeResIds;
        if (applyTheme != 0) {
            wrapper.getTheme().applyStyle(applyTheme, true);
        }
        return wrapper;
    }
}
