/*
 * Builds a row of page indicator dots, showing the dot at the current index with the focused
 * drawable. setCount must be called before generatePageControl, because a count of 0 produces an
 * empty row.
 */
package com.eltalor.platform.widget.comps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eltalor.platform.R;

public class PageControlView extends LinearLayout {

    private Context context;
    private int count;
    private int currentIndex;

    public PageControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Clears the old dots first, so repeated calls rebuild the row rather than add to it. An index
     * outside 0 to count-1 leaves every dot unfocused.
     */
    public void generatePageControl(int currentIndex) {
        removeAllViews();
        this.currentIndex = currentIndex;

        for (int i = 0; i < count; i++) {
            ImageView iv = new ImageView(context);
            if (currentIndex == i) {
                iv.setImageResource(R.drawable.demo_page_indicator_focused);
            } else {
                iv.setImageResource(R.drawable.demo_page_indicator);
            }

            iv.setLayoutParams(new LinearLayout.LayoutParams(1, 0));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels, not dp, so adjacent dots sit 16 px apart whatever the screen
            // density.
            layoutParams.leftMargin = 8;
            layoutParams.rightMargin = 8;

            iv.setLayoutParams(layoutParams);

            addView(iv);
        }

    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getcurrentIndex() {
        return currentIndex;
    }
}
