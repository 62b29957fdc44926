/*
 * An ExpandableListView that installs its own expand listener in the constructor and keeps the
 * caller's listener separately. In single mode it first collapses every other group, then forwards
 * the event. Helpers find the first expanded group and expand the first group or all groups.
 */
package com.eltalor.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 可展开列表：单组模式下同时只展开一组
 */
public class CJExpandList extends ExpandableListView {
	private boolean singleView = false;
	private OnGroupExpandListener expandListener;

	public CJExpandList(Context context, AttributeSet attrs) {
		super(context, attrs);
		// super is called because the override below only stores the caller's listener. Calling
		// the override here would never install this internal one.
		super.setOnGroupExpandListener(new OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// 单组模式先收起其它组，再通知外部监听
				if (singleView) {
					// Runs only on an expand, which needs an adapter, so getExpandableListAdapter
					// is set by now.
					for (int i = 0; i < getExpandableListAdapter().getGroupCount(); i++) {
						if (i != groupPosition && isGroupExpanded(i)) {
							collapseGroup(i);
						}
					}
				}
				if (expandListener != null) {
					expandListener.onGroupExpand(groupPosition);
				}
			}
		});
	}

	/**
	 * Overridden so callers cannot replace the internal listener. Theirs is called after the
	 * collapsing is done.
	 */
	@Override
	public void setOnGroupExpandListener(OnGroupExpandListener onGroupExpandListener) {
		expandListener = onGroupExpandListener;
	}

	public void setSingleView(boolean singleView) {
		this.singleView = singleView;
	}

	/**
	 * 当前展开的组，没有展开的组时为-1
	 */
	public int getExpandGroupIndex() {
		// Returns the lowest expanded index. When several groups are open, only the first is
		// reported.
		if (getExpandableListAdapter() != null) {
			for (int i = 0; i < getExpandableListAdapter().getGroupCount(); i++) {
				if (isGroupExpanded(i)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * 展开第一组
	 */
	public void setListExpand() {
		// Requires an adapter. With none set, this throws NullPointerException.
		if (getExpandableListAdapter().getGroupCount() > 0) {
			expandGroup(0);
		}
	}

	/**
	 * 展开全部组
	 */
	public void setListExpandAll() {
		// In single mode each expand collapses the group before it, so only the last group stays
		// open.
		for (int i = 0; i < getExpandableListAdapter().getGroupCount(); i++) {
			expandGroup(i);
		}
	}

	/**
	 * 定位到某组的第position个子项
	 */
	public void setSelectionFromHead(int group, int position) {
		// The true flag expands the group first if it is collapsed.
		setSelectedChild(group, position, true);
	}
}
