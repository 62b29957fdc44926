/*
 * A horizontal scroll view that carries a linked header view along with it. Every draw notifies an
 * optional listener and scrolls the header set through setConver to this view's offsets. Every
 * invalidate is passed on to the header, so both repaint and stay aligned. The constructor turns
 * off over-scroll by reflection on API level 9 and above, and two helpers test nearness to the
 * left or right edge within a given tolerance.
 */
package com.eltalor.platform.widget.comps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.eltalor.platform.log.CJLog;

import java.lang.reflect.Method;

public class CJSharpHorizontalContentScrollView extends
        HorizontalScrollView {
    private static final String tag = "HorizontalScrollCoveredView";
    /**
     * The header kept in step. While it is null, draw neither scrolls anything nor calls the
     * listener.
     */
    private CJSharpHorizontalHeaderScrollView coverView;
    private ScrollListener listener;

    public CJSharpHorizontalContentScrollView(Context context,
                                              AttributeSet attributeSet) {
        super(context, attributeSet);
        CJLog.d(tag, "HorizontalScrollCoveredView");
        if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 9) {
            try {
                Method localMethod = null;
                Class<CJSharpHorizontalContentScrollView> c = CJSharpHorizontalContentScrollView.class;
                Class[] lClass = {int.class};
                localMethod = c.getMethod("setOverScrollMode", lClass);
                Object[] object = {new Integer(2)};
                localMethod.invoke(this, object);
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }

    /**
     * Syncing here, before drawing, makes the header follow every frame, including fling
     * animation. The listener fires only when a header is set.
     */
    @Override
    public void draw(Canvas canvas) {
        if (coverView != null) {
            if (listener != null)
                listener.onScroll();
            coverView.scrollTo(getScrollX(), getScrollY());
        }
        super.draw(canvas);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        if (coverView != null) {
            coverView.invalidate();
        }
    }

    public void setConver(CJSharpHorizontalHeaderScrollView coverView) {
        this.coverView = coverView;
    }

    /**
     * True when scrollX is below the tolerance. For example, with an offset of 20, a scrollX of 15
     * counts as left.
     */
    public boolean isOnLeft(int ScrollXOffset) {
        if (getScrollX() < ScrollXOffset)
            return true;
        return false;
    }

    /**
     * The right edge is at child width minus view width. With a 1000 px child, a 400 px view and
     * an offset of 20, this returns true once scrollX is at least 580.
     */
    public boolean isOnRight(int ScrollXOffset) {
        if (getScrollX() >= getChildAt(0).getWidth() - getWidth()
                - ScrollXOffset)
            return true;
        return false;
    }

    public void setScrollListener(ScrollListener listener) {
        this.listener = listener;
    }

    public interface ScrollListener {
        void onScroll();
    }
}
