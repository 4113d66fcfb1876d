/*
 * A text view that, whenever a text appearance is applied and the d_2.Y call returns true, also
 * reads a line height from that appearance and applies it.
 */
package app.ui.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.bumptech.glide.c_2;
import com.bumptech.glide.d_2;

import app.request.CompatTextView;
import app.ui.style.StyleableAttrs;

public final class LineHeightTextView extends CompatTextView {
    public LineHeightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override // android.widget.TextView
    public final void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);
        if (d_2.Y(context, 2130904136, true)) {
            // The attributes are read from the appearance resource itself rather than from the
            // view's own attributes, and they are recycled once the loop ends.
            TypedArray attributes = context.getTheme().obtainStyledAttributes(resid, StyleableAttrs.ATTRS);
            int lineHeight = -1;
            // Attribute positions 1 and 2 are tried in that order, and a result below zero moves
            // on to the next. For example, if position 1 gives -1 and position 2 gives 24, then 24
            // is used.
            int[] indices = {1, 2};
            int index = 0;
            // Take the first non-negative line height found in the text appearance
            while (true) {
                if (index >= 2) {
                    break;
                }
                lineHeight = c_2.K(getContext(), attributes, indices[index], -1);
                if (lineHeight < 0) {
                    index++;
                } else {
                    break;
                }
            }
            attributes.recycle();
            // When both attempts stay below zero, the view keeps its current line height.
            if (lineHeight >= 0) {
                setLineHeight(lineHeight);
            }
        }
    }
}
