/*
 * A vertical ScrollView that logs touch interception and reports whether its scroll position is at
 * the top or bottom of its single child. The two-argument constructor also makes the view
 * non-focusable and turns off smooth scrolling. On API level 9 and above, that constructor uses
 * reflection to call setOverScrollMode with 2, which is View.OVER_SCROLL_NEVER, and then reads the
 * touch slop.
 */
package com.eltalor.platform.widget.comps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import com.eltalor.platform.log.CJLog;

import java.lang.reflect.Method;

public class CJSharpContentScrollView extends ScrollView {
    private static final String tag = "CScrollView";
    /**
     * Assigned only in the two-argument constructor, after the reflective call. It stays 0 if that
     * call throws or if another constructor is used.
     */
    private int mTouchSlop;

    /**
     * Logs down, move and up actions, then defers to ScrollView, so interception behaves exactly
     * as in the base class.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                CJLog.d(tag, "down");
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                CJLog.d(tag, "move");
                break;
            }
            case MotionEvent.ACTION_UP: {
                CJLog.d(tag, "up");
                break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }


    public CJSharpContentScrollView(Context paramContext,
                                    AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        CJLog.d(tag, "ContentScrollView");
        setFocusable(false);
        setSmoothScrollingEnabled(false);

        // Build.VERSION.SDK is a string, so it is parsed to compare it with API level 9, the level
        // that added setOverScrollMode.
        if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 9) {
            try {

                Method localMethod;
                Class<CJSharpContentScrollView> c = CJSharpContentScrollView.class;
                Class[] lClass = {int.class};
                localMethod = c.getMethod("setOverScrollMode", lClass);
                Object[] object = {new Integer(2)};
                localMethod.invoke(this, object);

                mTouchSlop = ViewConfiguration.get(paramContext).getScaledTouchSlop();
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }

    }

    /**
     * This constructor and the one-argument one skip all setup from the two-argument constructor,
     * so focus and smooth scrolling keep their defaults.
     */
    public CJSharpContentScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CJSharpContentScrollView(Context context) {
        super(context);
    }


    /**
     * Maximum scrollY is the child's height minus the view's height. For example, a 1200 px child
     * in an 800 px view is on the bottom only at exactly 400. This needs a child at index 0,
     * because getChildAt returns null when there is none.
     */
    public boolean isOnBottom() {
        CJLog.d(tag, "inOnBottom");
        return getScrollY() == getChildAt(0).getHeight() - getHeight();
    }

    public boolean isOnTop() {
        CJLog.d(tag, "isOnTop");
        if (getScrollY() == 0)
            return true;
        return false;
    }
}
