/*
 * Shows the view at a given index, hides the others with GONE, then calls the abstract onChange
 * hook with that index.
 */
package com.eltalor.platform.widget.listener;

import android.view.View;

public abstract class SliderChange {
    private View[] views;

    /**
     * With the empty array, change only calls onChange.
     */
    public SliderChange() {
        views = new View[0];
    }

    public SliderChange(View[] views) {
        this.views = views;
    }

    /**
     * An id outside the array hides every view. Any exception, including one thrown from onChange,
     * is caught and printed. If a view throws partway through, onChange is skipped.
     */
    public void change(int id) {
        try {

            int i = 0;
            for (View v : views) {
                if (i == id)
                    v.setVisibility(View.VISIBLE);
                else
                    v.setVisibility(View.GONE);
                i++;
            }

            onChange(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void onChange(int id);
}
