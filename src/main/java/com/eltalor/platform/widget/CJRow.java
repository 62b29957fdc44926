/*
 * Stacks every row of a CJRowAdapter vertically, each row forced to this view's width, with
 * lineHeight pixels between rows. onMeasure builds the children from the adapter when there are
 * none, and measureHeigth sums their heights. onLayout places the children top-down and fills
 * mRemovedViewQueue, which supplies convertViews when the children are next rebuilt. setData
 * stores its arguments and installs a fresh adapter. refresh and setValue go through the adapter's
 * notifyDataSetChanged, which reaches mDataObserver and sets mDataChanged, so the next measure or
 * layout drops all children and recreates them.
 */
package com.eltalor.platform.widget;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.eltalor.platform.adapter.CJRowAdapter;
import com.eltalor.platform.buz.dic.impl.Field;
import com.eltalor.platform.buz.dic.impl.Table;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;
import com.eltalor.platform.widget.listener.CJRowListener;
import com.eltalor.platform.widget.listener.ViewBinder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class CJRow extends AdapterView<ListAdapter> {
	private static final String TAG = "MyViewGroup";
	protected CJRowAdapter mAdapter;
	protected int mCurrentX;
	/**
	 * Set by mDataObserver.onChanged and cleared by whichever of onMeasure or onLayout first
	 * removes all children.
	 */
	private boolean mDataChanged = false;
	/**
	 * Holds laid-out children for reuse. poll returns null when the queue is empty, and the
	 * adapter then receives null as its convertView.
	 */
	private Queue<View> mRemovedViewQueue = new LinkedList<View>();
	/**
	 * Gap in pixels between rows, used both in onLayout and in the height sum.
	 */
	private int lineHeight = 2;

	public CJRow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CJRow(Context context) {
		super(context);
	}

	/**
	 * The width is computed first because addAndMeasureChild measures each row at exactly
	 * specSize_Widht. When children already exist they are kept, and childheight keeps the total
	 * from the last rebuild.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		specSize_Widht = measureWidth(widthMeasureSpec);

		if (mDataChanged) {
			removeAllViewsInLayout();
			mDataChanged = false;
		}
		if (getChildCount() == 0 && mAdapter != null) {
			// childheight accumulates inside addAndMeasureChild, so it must start from 0 for each
			// rebuild.
			childheight = 0;
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View view = mAdapter.getView(i, mRemovedViewQueue.poll(), this);
				// GONE rows are not added and add no height, but they still take a view from the
				// queue through the poll above.
				if(view.getVisibility()!=View.GONE)
				addAndMeasureChild(view, -1);
			}
		}

		specSize_Heigth = measureHeigth(heightMeasureSpec);

		setMeasuredDimension(specSize_Widht, specSize_Heigth);
	}

	private int measureWidth(int widthMeasureSpec) {
		int result = 0;

		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);
		// EXACTLY takes the spec size but widens it to the last child's width. AT_MOST takes the
		// spec size, since no child has been measured yet.
		if (specMode == MeasureSpec.EXACTLY) {

			result = specSize;

			result = result > childwidth ? result : childwidth;
		} else if (specMode == MeasureSpec.AT_MOST) {

			result = specSize;

		} else {
			result = specSize;
		}
		return result;

	}

	/**
	 * The value returned is always the final sum: total child height plus the top and bottom
	 * margins plus (count - 1) gaps. The parent must supply LinearLayout.LayoutParams, or the cast
	 * throws. Example: 3 rows of 48 px, margins of 10 and 10, and lineHeight 2 give 144 + 20 + 4 =
	 * 168. With 0 rows and no margins the result is -2.
	 */
	private int measureHeigth(int heigthMeasureSpec) {
		int result = 0;
		if (mAdapter == null) {
			result = 0;
		} else {
			int specMode = MeasureSpec.getMode(heigthMeasureSpec);

			if (specMode == MeasureSpec.AT_MOST) {
				result = childheight * mAdapter.getCount();

			}

			result = childheight + ((LinearLayout.LayoutParams) this.getLayoutParams()).topMargin
					+ ((LinearLayout.LayoutParams) this.getLayoutParams()).bottomMargin + (mAdapter.getCount() - 1) * lineHeight;

		}

		return result;

	}

	/**
	 * viewPos -1 appends the row at the end. childheight adds up every row's height, while
	 * childwidth keeps only the last row's width, which measureWidth reads on later passes.
	 */
	private void addAndMeasureChild(View child, int viewPos) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
		}

		// Passing true suppresses the layout request that adding a view would otherwise trigger
		// during measure.
		addViewInLayout(child, viewPos, params, true);
		// A fixed pixel params.height goes into an EXACTLY spec; any other height is measured
		// unspecified.
		child.measure(
				MeasureSpec.makeMeasureSpec(specSize_Widht,
						MeasureSpec.EXACTLY),
				params.height >= 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		childheight += child.getMeasuredHeight();
		childwidth = child.getMeasuredWidth();

	}

	int childwidth;
	int childheight;
	int specSize_Heigth;
	int specSize_Widht;

	/**
	 * childTop tracks the bottom edge of the current row, and each row spans x from 0 to its
	 * measured width. Example: heights 40 and 50 with lineHeight 2 place the first row at 0–40 and
	 * the second at 42–92.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		if (mDataChanged) {
			removeAllViewsInLayout();
			mDataChanged = false;
		}

		int childLeft = 0;
		int childTop = 0;
		int count = getChildCount();

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			childLeft = childWidth;

			if (i == 0) {
				childTop = childHeight;
			} else {
				childTop += childHeight + lineHeight;
			}
			child.layout(childLeft - childWidth, childTop - childHeight,childLeft, childTop);

			// Capping the queue at the child count stops repeated layout passes from offering the
			// same views without limit.
			if (mRemovedViewQueue.size() < getChildCount()) {
				mRemovedViewQueue.offer(child);
			}
		}
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Any adapter other than a CJRowAdapter fails the cast. mDataChanged is not set here, so
	 * existing children stay until the adapter reports a change or the view has none.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = (CJRowAdapter) adapter;
		mAdapter.registerDataSetObserver(mDataObserver);
		invalidate();
		requestLayout();
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * onChanged sets the rebuild flag while holding this view's lock. onInvalidated only requests
	 * a new pass, so existing children are kept.
	 */
	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			synchronized (CJRow.this) {
				mDataChanged = true;
			}
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			invalidate();
			requestLayout();
		}
	};
	/**
	 * 用于数据库查询操作后的查询
	 */
	ARResponse response = null;
	/**
	 * 用于配置表单字段
	 */
	Table table = null;
	/**
	 * These values are kept so that refresh(ARResponse) can rebuild the adapter with the same
	 * settings.
	 */
	int[] elementIDs;
	int layoutID;
	Activity activity;

	/**
	 * Stores every argument, always builds a new CJRowAdapter, and installs it through setAdapter,
	 * which registers the observer and requests layout.
	 */
	public void setData(Activity activity,Table table,ARResponse response, int layoutID,
			int[] elementIDs) {
		this.activity = activity;
		this.elementIDs = elementIDs;
		this.layoutID = layoutID;
		this.table = table;
		this.response = response;
		if (this.response != null) {
			mAdapter = new CJRowAdapter(activity,table, this.response, layoutID,
					elementIDs);
		} else {
			// 如果response 为null ，还是将缓存字段纳入显示列表。
			loadByTable();
			mAdapter = new CJRowAdapter(activity,table, this.response, layoutID,
					elementIDs);
		}
		setAdapter(mAdapter);
	}

	public void setData(Activity activity,Table table,ARResponse response, int layoutID,
			int[] elementIDs, int height) {
		// Writes into the existing layout params, so the view must already have params, such as
		// from being inflated in a layout.
		this.getLayoutParams().height = height;
		this.setData(activity,table,response, layoutID, elementIDs);
	}
	/**
	 * 用于配置化actitity table 数据的表现形式
	 */
	public void loadByTable() {
		
		// Field names are copied in table order, and the empty row list yields a response that has
		// columns but no data rows. table must be set before this runs.
		String[] fieldNames = new String[table.getFieldList().size()];
		int i = 0;
		for (Field field : table.getFieldList()) {
			fieldNames[i] = field.getFieldName();
			i++;
		}
		ArrayList<String[]> templist = new ArrayList<String[]>();
		
		
		response = ARResponseTool.toResponse(fieldNames, templist);
	}
	public void refresh(){
		this.getAdapter().notifyDataSetChanged();
	}
	/**
	 * A non-null response rebuilds the adapter through setData with the stored settings. A null
	 * response is stored in the field, but the current adapter is kept and only notified.
	 */
	public void refresh(ARResponse response1){
		this.response = response1;
		if(response1 !=  null){
			this.setData(activity,table,response, layoutID,elementIDs);
		}
		this.getAdapter().notifyDataSetChanged();
	}
	public void refresh(Table table1,ARResponse response1){
		// The new table takes effect only when refresh receives a non-null response, because only
		// then does setData create a new adapter.
		this.table = table1;
		this.refresh(response1);
	}
	public void setValue(int col,String value){
		// The notify call reaches mDataObserver, so every row is rebuilt, not just the changed
		// one.
		this.getAdapter().setFieldvalue(col, value);
		this.getAdapter().notifyDataSetChanged();
	}
	public void setValue(String fieldName,String value){
		this.getAdapter().setFieldvalue(fieldName, value);
		this.getAdapter().notifyDataSetChanged();
	}
	@Override
	public CJRowAdapter getAdapter() {
		return this.mAdapter;
	}
	/**
	 * The listener is set on the current adapter only. After setData or refresh(ARResponse) with a
	 * response, a new adapter exists and the listener must be set again; the same holds for
	 * setViewBinder.
	 */
	public void setCJRowListener(CJRowListener cjrowlistenr){
		this.getAdapter().setCJRowListener(cjrowlistenr);
	}
	public void setViewBinder(ViewBinder viewBinder){
		this.getAdapter().setViewBinder(viewBinder);
	}
}
