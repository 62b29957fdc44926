/*
 * Two callbacks for an expandable list child, one for an item click and one for a separator click.
 * Each receives the list, the view, the group and child positions, and the row id, and returns a
 * boolean.
 */
package com.eltalor.platform.widget.listener;

import android.view.View;
import android.widget.ExpandableListView;

public interface CJExpandChildClickListener {
    boolean itemClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id);

    boolean separatorClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id);

}
