/*
 * A horizontal scroll view used as a header that rejects all touches. Its position therefore
 * changes only through scrollTo calls, such as those from the content view's draw. Its edge checks
 * use exact equality with no tolerance.
 */
package com.eltalor.platform.widget.comps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.eltalor.platform.log.CJLog;

public class CJSharpHorizontalHeaderScrollView extends HorizontalScrollView {
    private static final String TAG = "HorizontalScrollCoverView";

    public CJSharpHorizontalHeaderScrollView(Context context,
                                             AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Returning false consumes no touch events, so the user cannot scroll this view directly.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    public boolean isOnLeft() {
        CJLog.d(TAG, "isOnLeft");
        if (getScrollX() == 0)
            return true;
        return false;
    }

    public boolean isOnRight() {
        CJLog.d(TAG, "isOnRight");

        // Exact match with the maximum scroll. For example, a 1000 px child in a 400 px view is on
        // the right only at 600.
        if (getScrollX() == getChildAt(0).getWidth() - getWidth())
            return true;
        return false;
    }

}
