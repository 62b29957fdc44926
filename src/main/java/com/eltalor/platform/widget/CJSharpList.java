/*
 * A two-pane table widget: a left CJList of fixed width and a right CJList in horizontal scroll
 * views, each topped by a header, with the right header holding a CJSlideMenu of column labels.
 * init inflates the layout and looks up every part, and setData hands the same response and table
 * to both lists, installs the default right binder and builds the label header.
 * notifyDataSetChanged sizes both lists to the row count and refreshes them. mRightPartActualWidth
 * is shared by the right-row binder, the header items and the scroll listener, which sets
 * rightstate and shows or hides the two arrow images.
 */
package com.eltalor.platform.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.buz.dic.impl.Table;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.widget.comps.CJSharpContentScrollView;
import com.eltalor.platform.widget.comps.CJSharpHorizontalContentScrollView;
import com.eltalor.platform.widget.comps.CJSharpHorizontalHeaderScrollView;
import com.eltalor.platform.widget.listener.CJDeptItemClickListener;
import com.eltalor.platform.widget.listener.ViewBinder;

public class CJSharpList extends RelativeLayout {
	private static final String tag = "TableView";
	private CJSlideMenu slidemenu;
	/**
	 * 成员变量
	 */
	private int mLeftPartWidth = 100; // 左边宽度
	/**
	 * Stays -1 until setRightPartActualWidth; read when right rows bind, when header items are
	 * built and as the scroll step, so a new value reaches rows only on their next bind.
	 */
	private int mRightPartActualWidth = -1;// 右资源区 宽度

	/** 排序头 */
	private LinearLayout mLeftHeader, mRightHeader;
	private RelativeLayout mArrowRelativeLayout;
	private CJList mLeftListView;
	private CJList mRightListView;
	private LayoutInflater mInflater;
	private CJSharpContentScrollView mScrollView;
	private CJSharpHorizontalContentScrollView mCoveredView;
	private CJSharpHorizontalHeaderScrollView mCoverView;

	private LinearLayout innerLayout;
	private ImageView leftImage;
	private ImageView rightImage;

	private static final int ISONLEFT = 0;
	private static final int ISONCENTER = 1;
	private static final int ISONRIGHT = 2;
	private static final int ISNOSCROLL = 3;// 没有滚动条

	/**
	 * Holds one of the four ISON/ISNOSCROLL constants; only changeHeaderViewByRightState reads it.
	 */
	private int rightstate = ISONLEFT;

	public CJSharpList(Context context) {
		super(context);
		this.init(context);
	}

	public CJSharpList(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TableView);
			try {
				// Retrieve the values from the TypedArray and store into fields
				// of this class: index 0 is the row height, index 1 the left part width.
				this.mRowHeight = a.getDimensionPixelSize(0, 50);
				this.mLeftPartWidth = a.getDimensionPixelSize(1, 100);
			} finally {
				// release the TypedArray so that it can be reused.
				a.recycle();
			}
		}
		// Runs after the attributes are read, so setLeftPartWidth inside init applies the XML
		// width rather than the default 100.
		this.init(context);
	}

	/**
	 * Reads the header scroll view's laid-out width, so it is 0 before the first layout pass.
	 */
	public int getRightPartWidth() {
		return mCoverView.getWidth();
	}

	public void setLeftListViewBinder(ViewBinder binder) {
		mLeftListView.setViewBinder(binder);
	}

	/**
	 * Wraps the binder so every bound right row first has its parent's width forced to
	 * mRightPartActualWidth; with a null binder only that width is set and false is returned.
	 */
	public void setRightListViewBinder(final ViewBinder binder) {
		ViewBinder mybinder;
		if (binder == null) {
			mybinder = new ViewBinder() {

				@Override
				public boolean setViewValue(View view, Object data, int position, String from) {
					 // The bound view's parent must be a ViewGroup that already has layout params.
					 android.view.ViewGroup.LayoutParams c =( (ViewGroup) view.getParent()).getLayoutParams();
					 c.width = mRightPartActualWidth;
					( (ViewGroup) view.getParent()).setLayoutParams(c);
					return false;
				}
			};
		} else {
			mybinder = new ViewBinder() {

				@Override
				public boolean setViewValue(View view, Object data, int position, String from) {
					android.view.ViewGroup.LayoutParams c =( (ViewGroup) view.getParent()).getLayoutParams();
					 c.width = mRightPartActualWidth;
					( (ViewGroup) view.getParent()).setLayoutParams(c);
					return binder.setViewValue(view, data, position, from);
				}
			};
		}
		mRightListView.setViewBinder(mybinder);
	}

	/**
	 * The default binder is installed after the data, replacing any right binder set earlier, so a
	 * custom right binder must be set after this call; the header is rebuilt from rightfrom.
	 */
	public void setData(Context context, Table table, ARResponse response, int leftlayout, String[] leftfrom, int[] leftto, int rightlayout, String[] rightfrom, int[] rightto) {
		mLeftListView.setData(context, response, table, leftlayout, leftfrom, leftto);
		mRightListView.setData(context, response, table, rightlayout, rightfrom, rightto);
		// 设置默认actualbinder
		this.setRightListViewBinder(null);
		setRightHeader(context, table, rightfrom);
	}

	private void init(Context context) {

		this.setMeasuredDimension(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.setFocusable(false);
		this.setFocusableInTouchMode(false);
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this widget as root attaches the layout's views here, which the
		// findViewById lookups below rely on.
		this.mInflater.inflate(R.layout.cjsharplist, this);
		this.innerLayout = (LinearLayout) findViewById(R.id.stateheader);
		this.mLeftHeader = (LinearLayout) findViewById(R.id.headerleft);
		this.mRightHeader = (LinearLayout) findViewById(R.id.headerright);
		this.mArrowRelativeLayout = (RelativeLayout) findViewById(R.id.arrowheaderright);
		this.mLeftListView = (CJList) findViewById(R.id.leftpartlist);
		this.mLeftListView.setVisibility(View.VISIBLE);
		this.mLeftListView.setFocusable(false);
		this.mLeftListView.setFocusableInTouchMode(false);
		// Must follow the lookups of mLeftHeader and mLeftListView, since it writes their layout
		// params.
		this.setLeftPartWidth(mLeftPartWidth);
		this.mRightListView = (CJList) findViewById(R.id.rightpartlist);
		this.mRightListView.setFocusable(false);
		this.mRightListView.setFocusableInTouchMode(false);

		this.mScrollView = (CJSharpContentScrollView) findViewById(R.id.scrollview);
		this.mCoveredView = (CJSharpHorizontalContentScrollView) findViewById(R.id.h1);
		this.mCoverView = (CJSharpHorizontalHeaderScrollView) findViewById(R.id.h2);
		// scrollListener is a field initializer, which runs before this constructor body, so it is
		// already non-null when registered.
		this.mCoveredView.setConver(mCoverView);
		this.mCoveredView.setScrollListener(this.scrollListener);

		this.setStyle();
	}

	/**
	 * A null response changes nothing. Widths are re-applied, then both list heights are set from
	 * the row count; for a row height of 50 and 10 rows each list becomes (50 + 1) * 10 = 510 px.
	 */
	public void notifyDataSetChanged(ARResponse response) {
		if (response != null) {

			setLeftPartWidth(mLeftPartWidth);
			setRightPartActualWidth(mRightPartActualWidth);

			ViewGroup.LayoutParams p;
			p = mLeftListView.getLayoutParams();
			p.height = (mRowHeight + 1) * response.getRowNum();
			mLeftListView.setLayoutParams(p);

			p = mRightListView.getLayoutParams();
			// The right list copies the left list's height so both lists always end up the same
			// height.
			p.height = mLeftListView.getLayoutParams().height;
			mRightListView.setLayoutParams(p);
			mLeftListView.refresh(response);
			mRightListView.refresh(response);
		}
	}

	public void setStyle() {
		mLeftHeader.setBackgroundResource(R.drawable.cj_grwt_bg_title2);
		mCoverView.setBackgroundResource(R.drawable.cj_grwt_bg_title2);
	}

	/**
	 * The same height goes to the left header, right header and arrow container so the header row
	 * lines up.
	 */
	public void setSortBarHeight(int height) {
		ViewGroup.LayoutParams params;
		params = mLeftHeader.getLayoutParams();
		params.height = height;
		mLeftHeader.setLayoutParams(params);

		params = mRightHeader.getLayoutParams();
		params.height = height;
		mRightHeader.setLayoutParams(params);
		params = mArrowRelativeLayout.getLayoutParams();
		params.height = height;
		mArrowRelativeLayout.setLayoutParams(params);

	}

	/**
	 * Field initializers run before the constructor body, so a row height read from attributes
	 * replaces this 50 rather than being reset by it.
	 */
	private int mRowHeight = 50;

	/**
	 * The same width goes to the left list and the left header, keeping the header above its
	 * column.
	 */
	public void setLeftPartWidth(int width) {
		mLeftPartWidth = width;
		ViewGroup.LayoutParams p = mLeftListView.getLayoutParams();
		p.width = width;
		mLeftListView.setLayoutParams(p);
		p = mLeftHeader.getLayoutParams();
		p.width = width;
		mLeftHeader.setLayoutParams(p);
	}

	/**
	 * Only the right header is resized here; the slide menu re-measures, which rebuilds its items
	 * with the new per-column width.
	 */
	public void setRightPartActualWidth(int width) {
		mRightPartActualWidth = width;
		ViewGroup.LayoutParams mLinearParams = mRightHeader.getLayoutParams();
		mLinearParams.width = width;
		mRightHeader.setLayoutParams(mLinearParams);
		if(slidemenu!=null)
		{
			slidemenu.requestLayout();
		}
	}

	public void setLeftHeader(int layout) {

		// Inflating against mLeftHeader with attachToRoot false gives the view matching layout
		// params before the old children are replaced.
		View view = LayoutInflater.from(this.getContext()).inflate(layout, mLeftHeader, false);

		mLeftHeader.removeAllViews();
		mLeftHeader.addView(view);
	}

	public void setRightHeader(int layout) {

		View view = LayoutInflater.from(this.getContext()).inflate(layout, mRightHeader, false);

		mRightHeader.removeAllViews();
		mRightHeader.addView(view);
	}

	public void setRightHeader(View view) {
		mRightHeader.removeAllViews();
		mRightHeader.addView(view);

	}
	/**
	 * slidemenu is created only by setData, so this must be called after it; the layout request
	 * makes the menu rebuild its items with the new listener.
	 */
	public void setRightHeader(CJSlideMenu.MakeItemListener listener)
	{
		slidemenu.setMakeItemListener(listener);
		slidemenu.requestLayout();
		mRightHeader.removeAllViews();
		mRightHeader.addView(slidemenu);
	}

	/**
	 * Each call creates a new CJSlideMenu, so a listener given earlier to the public overload is
	 * replaced by the gray-label builder below.
	 */
	private void setRightHeader(final Context context,Table table,String[] froms)
	{
		slidemenu=new CJSlideMenu(context);
		
		slidemenu.setData(table,froms);
		slidemenu.setMakeItemListener(new CJSlideMenu.MakeItemListener()
		{
			@Override
			public View makeItem(int index,String[] items)
			{
				TextView view=new TextView(context);
				view.setText(items[index]);
				view.setGravity(Gravity.CENTER);
				view.setTextColor(CJSharpList.this.getResources().getColor(R.color.gray));
				// Each label gets an equal share of the right width, e.g. 600 px over 4 columns
				// gives 150 px each, and the header's current height.
				RelativeLayout.LayoutParams p=new RelativeLayout.LayoutParams(CJSharpList.this.mRightPartActualWidth/items.length, CJSharpList.this.mRightHeader.getHeight());
				view.setLayoutParams(p);
				return view;
			}
		});
		mRightHeader.removeAllViews();
		mRightHeader.addView(slidemenu);
	}
	
	public interface OnTableItemClickListener {
		public void onItemClick(View view, int position);
	}

	/**
	 * The same listener receives clicks from both the left and right lists.
	 */
	public void setOnTableItemClickListener(final OnTableItemClickListener listener) {
		mLeftListView.setCJDeptItemClickListener(new CJDeptItemClickListener() {
			public void onClick(View view, int position) {
				listener.onItemClick(view, position);
			}
		});
		mRightListView.setCJDeptItemClickListener(new CJDeptItemClickListener() {
			public void onClick(View view, int position) {
				listener.onItemClick(view, position);
			}
		});
	}


	/**
	 * Starts from ISONCENTER and lets later checks override earlier ones; with a width of 600 and
	 * 4 columns the step passed to isOnLeft and isOnRight is 150, and when both report true the
	 * state becomes ISNOSCROLL.
	 */
	private CJSharpHorizontalContentScrollView.ScrollListener scrollListener = new CJSharpHorizontalContentScrollView.ScrollListener() {

		@Override
		public void onScroll() {
			rightstate = ISONCENTER;
			if(slidemenu==null)
			{
				rightstate=ISNOSCROLL;
				changeHeaderViewByRightState();
			}
			else
			{
				int count=slidemenu.getCount();
				if(count>0)
				{
					// the width of one header column is the step for the edge checks
					if (mCoveredView
							.isOnLeft(mRightPartActualWidth
									/ (slidemenu.getCount()))) {
						rightstate = ISONLEFT;
					}
					if (mCoveredView
							.isOnRight(mRightPartActualWidth
									/ (slidemenu.getCount()))) {
						rightstate = ISONRIGHT;
					}
					if (mCoveredView
							.isOnRight(mRightPartActualWidth
									/ (slidemenu.getCount()))
							&& mCoveredView
									.isOnLeft(mRightPartActualWidth
											/ (slidemenu.getCount()))) {
						rightstate = ISNOSCROLL;
					}
					
				}
				else
				{
					rightstate=ISNOSCROLL;
					
				}
				changeHeaderViewByRightState();
			}
		}
	};
	/**
	 * The arrow images are looked up again on every call; ISONLEFT hides the left arrow, ISONRIGHT
	 * hides the right one, and ISNOSCROLL hides both.
	 */
	private void changeHeaderViewByRightState() {
		leftImage = (ImageView) CJSharpList.this.findViewById(R.id.leftimage);
		rightImage = (ImageView) CJSharpList.this
				.findViewById(R.id.rightimage);
		switch (rightstate) {
		case ISONLEFT:
			leftImage.setVisibility(View.INVISIBLE);
			rightImage.setVisibility(View.VISIBLE);
			break;
		case ISONCENTER:
			leftImage.setVisibility(View.VISIBLE);
			rightImage.setVisibility(View.VISIBLE);
			break;
		case ISONRIGHT:
			leftImage.setVisibility(View.VISIBLE);
			rightImage.setVisibility(View.INVISIBLE);
			break;
		case ISNOSCROLL:
			leftImage.setVisibility(View.INVISIBLE);
			rightImage.setVisibility(View.INVISIBLE);
			break;
		default:
			leftImage.setVisibility(View.INVISIBLE);
			rightImage.setVisibility(View.INVISIBLE);
			break;
		}
	}
}
