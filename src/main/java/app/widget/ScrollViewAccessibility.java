/*
 * Accessibility delegate whose constructor int selects the behaviour. With 0 it serves a
 * NestedScrollView: g handles page-sized scroll actions the superclass leaves unhandled, and d
 * names the node's class as ScrollView and adds entries from i_2 by scroll position. In the same
 * case, c copies the class name and scroll data onto events. Selectors 1 and 3 or more clear the
 * node's collection info, 2 passes false to info.i, and g and c otherwise defer to the superclass.
 */
package app.widget;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

import L.c_2;
import M.j_2;
import M.m;
import M.i_2;

public final class ScrollViewAccessibility extends c_2 {
    public final int mExpandedControlRequestedOrientation;

    public ScrollViewAccessibility(int type) {
        this.mExpandedControlRequestedOrientation = type;
    }

    @Override // L.c_2
    public boolean g(View view, int action, Bundle bundle) {
        switch (this.mExpandedControlRequestedOrientation) {
            case 0:
                // The superclass gets the first chance; only an action it leaves unhandled is
                // treated as a scroll.
                if (super.g(view, action, bundle)) {
                    return true;
                }
                NestedScrollView nestedScrollView = (NestedScrollView) view;
                if (!nestedScrollView.isEnabled()) {
                    return false;
                }
                int height = nestedScrollView.getHeight();
                Rect rect = new Rect();
                // With no transform on the view, its on-screen visible height sets the page size,
                // so a partly clipped view pages by what is actually shown.
                if (nestedScrollView.getMatrix().isIdentity() && nestedScrollView.getGlobalVisibleRect(rect)) {
                    height = rect.height();
                }
                // 4096 is AccessibilityNodeInfo.ACTION_SCROLL_FORWARD and 8192
                // ACTION_SCROLL_BACKWARD; forward and the scroll-down id both reach the code after
                // this block.
                if (action != 4096) {
                    if (action == 8192 || action == android.R.id.accessibilityActionScrollUp) {
                        int viewportHeight = height - nestedScrollView.getPaddingBottom() - nestedScrollView.getPaddingTop();
                        // Backward targets one page minus padding above, never below 0. With
                        // scrollY 300 and a 500 px page the target is 0, and at scrollY 0 the
                        // action returns false.
                        int max = Math.max(nestedScrollView.getScrollY() - viewportHeight, 0);
                        if (max == nestedScrollView.getScrollY()) {
                            return false;
                        }
                        // The arguments are offsets from the current position: one horizontal
                        // offset back to x 0, and the vertical page delta.
                        nestedScrollView.t(0 - nestedScrollView.getScrollX(), true, max - nestedScrollView.getScrollY());
                        return true;
                    }
                    if (action != android.R.id.accessibilityActionScrollDown) {
                        return false;
                    }
                }
                int viewportHeight = height - nestedScrollView.getPaddingBottom() - nestedScrollView.getPaddingTop();
                // Forward targets one page down, capped at getScrollRange(). With range 800,
                // scrollY 600 and a 500 px page the target is 800, a 200 px move; at 800 the
                // action returns false.
                int min = Math.min(nestedScrollView.getScrollY() + viewportHeight, nestedScrollView.getScrollRange());
                if (min == nestedScrollView.getScrollY()) {
                    return false;
                }
                nestedScrollView.t(0 - nestedScrollView.getScrollX(), true, min - nestedScrollView.getScrollY());
                return true;
            default:
                return super.g(view, action, bundle);
        }
    }

    @Override // L.c_2
    public final void d(View view, j_2 info) {
        switch (this.mExpandedControlRequestedOrientation) {
            case 0:
                // The node is first filled by onInitializeAccessibilityNodeInfo on a, and only
                // then adjusted here.
                this.a.onInitializeAccessibilityNodeInfo(view, info.a);
                NestedScrollView nestedScrollView = (NestedScrollView) view;
                info.a.setClassName(ScrollView.class.getName());
                if (nestedScrollView.isEnabled()) {
                    int scrollRange = nestedScrollView.getScrollRange();
                    // Entries are added only when the content can scroll. The g and k pair is
                    // added when not at the top and the f and l pair when not at the bottom, so a
                    // view scrolled midway gets all four.
                    if (scrollRange > 0) {
                        info.i(true);
                        if (nestedScrollView.getScrollY() > 0) {
                            info.b(i_2.g);
                            info.b(i_2.k);
                        }
                        if (nestedScrollView.getScrollY() < scrollRange) {
                            info.b(i_2.f);
                            info.b(i_2.l);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 1:
                this.a.onInitializeAccessibilityNodeInfo(view, info.a);
                info.a.setCollectionInfo(null);
                return;
            case 2:
                this.a.onInitializeAccessibilityNodeInfo(view, info.a);
                info.i(false);
                return;
            default:
                this.a.onInitializeAccessibilityNodeInfo(view, info.a);
                info.a.setCollectionInfo(null);
                return;
        }
    }

    @Override // L.c_2
    public void c(View view, AccessibilityEvent accessibilityEvent) {
        switch (this.mExpandedControlRequestedOrientation) {
            case 0:
                super.c(view, accessibilityEvent);
                NestedScrollView nestedScrollView = (NestedScrollView) view;
                accessibilityEvent.setClassName(ScrollView.class.getName());
                // Scrollability, position and range are copied from the view so the event matches
                // the node reported by d.
                accessibilityEvent.setScrollable(nestedScrollView.getScrollRange() > 0);
                accessibilityEvent.setScrollX(nestedScrollView.getScrollX());
                accessibilityEvent.setScrollY(nestedScrollView.getScrollY());
                m.c(accessibilityEvent, nestedScrollView.getScrollX());
                m.d(accessibilityEvent, nestedScrollView.getScrollRange());
                break;
            default:
                super.c(view, accessibilityEvent);
                break;
        }
    }
}
