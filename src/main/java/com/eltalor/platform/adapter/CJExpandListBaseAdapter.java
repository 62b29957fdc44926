/*
 * Adapts in-memory maps of groups and children to an expandable list. Each target id in a "to"
 * array is filled from the key at the same index in its "from" array, and an optional ViewBinder
 * gets the first chance to bind it. Children come in three types: plain, last in group, and
 * separator positions given by setSeparators. Each type has its own layout, so recycled views
 * match their type. Group views are inflated fresh every time because the expanded and collapsed
 * layouts differ.
 */
package com.eltalor.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltalor.platform.widget.CJExpandList;
import com.eltalor.platform.widget.listener.ViewBinder;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * 可展开列表适配器：组、子项按from/to绑定，子项中mSeparatorsSet指定的位置用分隔项布局。
 * 组、子项绑定时先交给ViewBinder，返回false再按默认方式：TextView显示文字，ImageView显示数字资源号。
 */
public class CJExpandListBaseAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, String>> mGroupData;
	private int mExpandedGroupLayout;
	private int mCollapsedGroupLayout;
	private String[] mGroupFrom;
	private int[] mGroupTo;
	private List<List<Map<String, String>>> mChildData;
	private int mChildLayout;
	private int mLastChildLayout;
	private String[] mChildFrom;
	private int[] mChildTo;
	private int mSeparatorLayout;
	private String[] mSeparatorFrom;
	private int[] mSeparatorTo;
	private Map<Integer, TreeSet<Integer>> mSeparatorsSet;
	private ViewBinder mViewBinder;

	public CJExpandListBaseAdapter(Context context, CJExpandList listView,
			List<Map<String, String>> groupData, int expandedGroupLayout,
			int collapsedGroupLayout, String[] groupFrom, int[] groupTo,
			List<List<Map<String, String>>> childData, int childLayout,
			int lastChildLayout, String[] childFrom, int[] childTo) {
		mInflater = LayoutInflater.from(context);
		mGroupData = groupData;
		mExpandedGroupLayout = expandedGroupLayout;
		mCollapsedGroupLayout = collapsedGroupLayout;
		mGroupFrom = groupFrom;
		mGroupTo = groupTo;
		mChildData = childData;
		mChildLayout = childLayout;
		mLastChildLayout = lastChildLayout;
		mChildFrom = childFrom;
		mChildTo = childTo;
	}

	/**
	 * Optional; without it no child is a separator. Map keys are group positions and each set
	 * holds the child positions in that group that use the separator layout.
	 */
	public void setSeparators(int separatorLayout, String[] separatorFrom, int[] separatorTo,
			Map<Integer, TreeSet<Integer>> separatorsSet) {
		mSeparatorLayout = separatorLayout;
		mSeparatorFrom = separatorFrom;
		mSeparatorTo = separatorTo;
		mSeparatorsSet = separatorsSet;
	}

	public void setViewBinder(ViewBinder viewBinder) {
		mViewBinder = viewBinder;
	}

	/**
	 * 某组的子项数据，组不存在时返回null
	 */
	public List<Map<String, String>> getChildList(int groupPosition) {
		// Range-checked here, while getChildrenCount and getChild index the list directly and
		// throw IndexOutOfBoundsException for a bad group.
		if (groupPosition < 0 || groupPosition >= mChildData.size()) {
			return null;
		}
		return mChildData.get(groupPosition);
	}

	private boolean isSeparator(int groupPosition, int childPosition) {
		// A missing map, no entry for the group, or a position not in its set all mean a normal
		// child.
		return mSeparatorsSet != null && mSeparatorsSet.get(groupPosition) != null
				&& mSeparatorsSet.get(groupPosition).contains(childPosition);
	}

	@Override
	public int getGroupCount() {
		return mGroupData.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupData.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// 展开与收起布局不同，每次重新生成
		View view = mInflater.inflate(isExpanded ? mExpandedGroupLayout : mCollapsedGroupLayout, parent, false);
		bindView(view, mGroupData.get(groupPosition), mGroupFrom, mGroupTo, groupPosition, mViewBinder);
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mChildData.get(groupPosition).size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChildData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildTypeCount() {
		// Must equal the number of distinct values getChildType returns (0, 1, 2) so that the list
		// keeps a separate recycle pool for each.
		return 3;
	}

	/**
	 * 0普通子项，1最后一项，2分隔项
	 */
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		if (isSeparator(groupPosition, childPosition)) {
			return 2;
		}
		// A separator wins over "last": with 4 children and no separators, position 3 is type 1
		// and positions 0 to 2 are type 0; if 3 were in the separator set it would be type 2.
		return childPosition == getChildrenCount(groupPosition) - 1 ? 1 : 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		int type = getChildType(groupPosition, childPosition);
		// A recycled view comes from the pool for this type, so only a new view needs the layout
		// chosen by type.
		if (convertView == null) {
			int layout = type == 2 ? mSeparatorLayout : (type == 1 ? mLastChildLayout : mChildLayout);
			convertView = mInflater.inflate(layout, parent, false);
		}
		Map<String, String> data = mChildData.get(groupPosition).get(childPosition);
		if (type == 2) {
			// Separators are bound with their own from/to arrays and no binder.
			bindView(convertView, data, mSeparatorFrom, mSeparatorTo, childPosition, null);
		} else {
			bindView(convertView, data, mChildFrom, mChildTo, childPosition, mViewBinder);
		}
		return convertView;
	}

	/** 分隔项不经ViewBinder（binder只认识普通子项的布局） */
	private void bindView(View view, Map<String, String> data, String[] from, int[] to, int position, ViewBinder binder) {
		// Loops over "to", so "from" must be at least as long; ids not present in the layout are
		// skipped.
		for (int i = 0; i < to.length; i++) {
			View v = view.findViewById(to[i]);
			if (v == null) {
				continue;
			}
			String value = data.get(from[i]);
			// A binder returning true has set the view itself; the value passed may be null when
			// the key is absent from the row map.
			if (binder != null && binder.setViewValue(v, value, position, from[i])) {
				continue;
			}
			if (v instanceof TextView) {
				((TextView) v).setText(value == null ? "" : value);
			} else if (v instanceof ImageView) {
				try {
					((ImageView) v).setImageResource(Integer.parseInt(value));
				} catch (NumberFormatException e) {
					((ImageView) v).setImageDrawable(null);
				}
			}
		}
	}

	@Override
	public boolean hasStableIds() {
		// Ids are bare positions, which shift when the data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
