/*
 * Stacks the rows of a CJRowAdapter_ vertically like CJRow, with rows touching because lineHeight
 * is 0. The constructor that takes attributes reads a corner flag and four background drawables
 * from the CJRow styleable, and the code-only constructor applies the same defaults through init.
 * Measurement differs from CJRow in two ways. The width is never smaller than the last row's
 * width, and an EXACTLY height spec is returned unchanged. setAdapter always marks the data as
 * changed, so installing an adapter rebuilds every row. The adapter also receives this view and
 * can be given a label binder.
 */
package com.eltalor.platform.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.eltalor.platform.R;
import com.eltalor.platform.adapter.CJRowAdapter_;
import com.eltalor.platform.buz.dic.impl.Field;
import com.eltalor.platform.buz.dic.impl.Table;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.widget.listener.CJRowListener;
import com.eltalor.platform.widget.listener.ViewBinder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class CJRow_ extends AdapterView<ListAdapter> {
	private static final String TAG = "MyViewGroup";
	protected CJRowAdapter_ mAdapter;
	protected int mCurrentX;
	private boolean mDataChanged = false;
	private Queue<View> mRemovedViewQueue = new LinkedList<View>();
	private int lineHeight = 0;
	/**
	 * 是否有页面角，默认为true 需要角。
	 */
	public boolean hascorner;
	public Drawable bgtop;
	public Drawable bgbottom;
	public Drawable bgcenter;
	public Drawable bgsingle;

	public CJRow_(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read by index into the CJRow styleable array. Index 0 is the corner flag,
		// which defaults to true. Indexes 1 to 4 pick the top, bottom, middle and single-row
		// backgrounds, each falling back to a built-in drawable. The array is recycled once all
		// values are read.
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.CJRow);

		hascorner = typedArray.getBoolean(0, true);
		bgtop = context.getResources().getDrawable(
				typedArray.getResourceId(1,
						R.drawable.cj_all_listbg_top));
		bgbottom = context.getResources().getDrawable(
				typedArray.getResourceId(2,
						R.drawable.cj_all_listbg_down));

		bgcenter = context.getResources().getDrawable(
				typedArray.getResourceId(3,
						R.drawable.cj_all_listbg_middle));

		bgsingle = context.getResources().getDrawable(
				typedArray.getResourceId(4,
						R.drawable.default_selector));

		typedArray.recycle();
	}

	public CJRow_(Context context) {
		super(context);
		// This constructor does not read attributes; init sets the same defaults that the other
		// constructor uses when no attributes are given.
		init();

	}

	void init() {
		hascorner = true;
		bgtop = getResources().getDrawable(R.drawable.cj_all_listbg_top);
		bgbottom = getResources().getDrawable(R.drawable.cj_all_listbg_down);
		bgcenter = getResources().getDrawable(R.drawable.cj_all_listbg_middle);
		bgsingle = getResources().getDrawable(R.drawable.default_selector);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		specSize_Widht = measureWidth(widthMeasureSpec);

		if (mDataChanged) {
			removeAllViewsInLayout();
			mDataChanged = false;
		}
		if (getChildCount() == 0 && mAdapter != null) {
			childheight = 0;
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View view = mAdapter.getView(i, mRemovedViewQueue.poll(), this);
				if(view.getVisibility()!=View.GONE)
				addAndMeasureChild(view, -1);
			}
		}

		specSize_Heigth = measureHeigth(heightMeasureSpec);

		setMeasuredDimension(specSize_Widht, specSize_Heigth);
	}

	/**
	 * The spec mode is ignored, and the result is the larger of the spec size and the last
	 * measured row width. Example: a spec of 720 with a row width of 800 gives 800. On the first
	 * pass childwidth is 0, so the spec size is used.
	 */
	private int measureWidth(int widthMeasureSpec) {
		int result = 0;

		int specSize = MeasureSpec.getSize(widthMeasureSpec);
		result = specSize;

		result = result > childwidth ? result : childwidth;
		return result;

	}

	/**
	 * An EXACTLY spec is returned as is. AT_MOST and UNSPECIFIED both end with the sum of row
	 * heights, margins and gaps. The parent must supply LinearLayout.LayoutParams for the cast to
	 * succeed. Example: rows of 40 and 50 px with margins of 5 and 5 give 90 + 10 + 0 = 100.
	 */
	private int measureHeigth(int heigthMeasureSpec) {
		int result = 0;
		if (mAdapter == null) {
			result = 0;
		} else {
			int specMode = MeasureSpec.getMode(heigthMeasureSpec);

			int specSize = MeasureSpec.getSize(heigthMeasureSpec);
			if (specMode == MeasureSpec.EXACTLY) {
				CJLog.print("MeasureSpec.EXACTLY" + specSize);
				return specSize;

			} else if (specMode == MeasureSpec.AT_MOST) {
				CJLog.print("MeasureSpec.AT_MOST" + specSize);
				result = childheight * mAdapter.getCount();

			}
			result = childheight + ((LinearLayout.LayoutParams) this.getLayoutParams()).topMargin
					+ ((LinearLayout.LayoutParams) this.getLayoutParams()).bottomMargin
					+ (mAdapter.getCount() - 1) * lineHeight;

		}

		return result;

	}

	/**
	 * Rows are appended at the end, and a row without params gets FILL_PARENT in both directions.
	 * childheight sums all row heights, while childwidth holds only the last row's width.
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
		// Rows are forced to this view's width. A fixed params.height is used as an exact height;
		// other rows are measured at their own height.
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
	 * Each row's top is the previous row's bottom, because lineHeight is 0. Example: heights 40
	 * and 50 give rows at 0–40 and 40–90, each starting at x 0.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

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
			child.layout(childLeft - childWidth, childTop - childHeight,
					childLeft, childTop);

			// The cap keeps the reuse queue from growing past the current number of children
			// across repeated layouts.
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
	 * Setting mDataChanged makes the next measure drop every existing child, so the new adapter's
	 * rows replace those of any earlier adapter.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = (CJRowAdapter_) adapter;
		mAdapter.registerDataSetObserver(mDataObserver);
		mDataChanged = true;
		invalidate();
		requestLayout();
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * onChanged sets the flag while holding this view's lock, and onInvalidated requests a new
	 * pass without forcing a rebuild.
	 */
	private DataSetObserver mDataObserver = new DataSetObserver() {
		/**
		 * This method is called when the entire data set has changed,most of
		 * the time, not one individual element has changed.
		 * 
		 * So the whole adapter should be reloaded.
		 */
		@Override
		public void onChanged() {
			CJLog.print("onChanged");
			synchronized (CJRow_.this) {
				mDataChanged = true;
			}
			invalidate();
			requestLayout();
		}

		/**
		 * Called when the data set has become invalid and will no longer
		 * be accurate.
		 */
		@Override
		public void onInvalidated() {
			CJLog.print("onInvalidated");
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
	int[] elementIDs;
	int layoutID;
	Activity activity;

	/**
	 * The adapter is always recreated and also receives this view, and then it is installed
	 * through setAdapter.
	 */
	public void setData(Activity activity, Table table, ARResponse response,
			int layoutID, int[] elementIDs) {
		this.activity = activity;
		this.elementIDs = elementIDs;
		this.layoutID = layoutID;
		this.table = table;
		this.response = response;
		if (this.response != null) {
			mAdapter = new CJRowAdapter_(activity, this, table, this.response,
					layoutID, elementIDs);
		} else {
			// 如果response 为null ，还是将缓存字段纳入显示列表。
			loadByTable();
			mAdapter = new CJRowAdapter_(activity, this, table, this.response,
					layoutID, elementIDs);
		}
		setAdapter(mAdapter);
	}

	public void setData(Activity activity, Table table, ARResponse response,
			int layoutID, int[] elementIDs, int height) {
		// Writes into the existing layout params, so the view must already have params before this
		// call.
		this.getLayoutParams().height = height;
		this.setData(activity, table, response, layoutID, elementIDs);
	}

	/**
	 * 用于配置化actitity table 数据的表现形式
	 */
	public void loadByTable() {

		// Field names are copied in table order, and the empty list yields a response with columns
		// but no rows. table must already be set.
		String[] fieldNames = new String[table.getFieldList().size()];
		int i = 0;
		for (Field field : table.getFieldList()) {
			fieldNames[i] = field.getFieldName();
			i++;
		}
		ArrayList<String[]> templist = new ArrayList<String[]>();

		response = ARResponseTool.toResponse(fieldNames, templist);
	}

	public void refresh() {
		this.getAdapter().notifyDataSetChanged();
	}

	/**
	 * A null response clears the stored field but keeps the current adapter. A non-null response
	 * creates a new adapter with the stored settings.
	 */
	public void refresh(ARResponse response1) {
		this.response = response1;
		if (response1 != null) {
			this.setData(activity, table, response, layoutID, elementIDs);
		}

		this.getAdapter().notifyDataSetChanged();
	}

	public void refresh(Table table1, ARResponse response1) {
		// The new table is used only when the response passed on is non-null.
		this.table = table1;
		this.refresh(response1);
	}

	public void setValue(int col, String value) {
		// After the value is set, the notify call makes the next layout pass rebuild every row.
		this.getAdapter().setFieldvalue(col, value);
		this.getAdapter().notifyDataSetChanged();
	}

	public void setValue(String fieldName, String value) {
		this.getAdapter().setFieldvalue(fieldName, value);
		this.getAdapter().notifyDataSetChanged();
	}

	@Override
	public CJRowAdapter_ getAdapter() {
		return this.mAdapter;
	}

	/**
	 * These setters act on the current adapter. setData and refresh(ARResponse) with a response
	 * create a new adapter, so the listener and binders must be set again afterwards.
	 */
	public void setCJRowListener(CJRowListener cjrowlistenr) {
		this.getAdapter().setCJRowListener(cjrowlistenr);
	}

	public void setViewBinder(ViewBinder viewBinder) {
		this.getAdapter().setViewBinder(viewBinder);
	}

	public void setLableBinder(ViewBinder viewBinder) {
		this.getAdapter().setLableBinder(viewBinder);
	}
}
