/*
 * A ListView that shows the rows of an ARResponse through its inner CJBaseAdapter and can page
 * through data. setData builds the adapter from column names (from) and child view IDs (to),
 * optionally with separator rows listed by position. bindView copies each column value into the
 * matching child view, or hands it to a ViewBinder. setPaging makes the list its own scroll
 * listener and asks the LoadData callback for iniCount * page rows. The main-thread Handler runs
 * each load request and removes the loading footer once a short page shows that no more data
 * remains. setData must run before setViewBinder, setCJDeptItemClickListener or paging, since they
 * all work through the adapter.
 */
package com.eltalor.platform.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.buz.dic.impl.Table;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.util.FileUtil;
import com.eltalor.platform.util.StringUtil;
import com.eltalor.platform.widget.listener.CJDeptItemClickListener;
import com.eltalor.platform.widget.listener.LoadData;
import com.eltalor.platform.widget.listener.ViewBinder;

import java.io.File;
import java.util.TreeSet;

public class CJList extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Current page number, starting at 1; both load requests below ask for iniCount * page, so
	 * each load asks for every row so far rather than only the next page.
	 */
	private int page = 1;
	/**
	 * Rows per page, set by setPaging; it is a divisor in the paging checks, so it must be nonzero
	 * once paging is on.
	 */
	private int iniCount;
	private LoadData loadListener;
	/**
	 * Footer shown while more pages may exist; it is set only through setPaging(int, LoadData,
	 * View) or setFoot, and removed once paging finds a short page.
	 */
	private LinearLayout loadingLayout;
	/**
	 * Index just past the last visible row, compared with getCount() to tell that the end of the
	 * list is on screen.
	 */
	private int lastItemIndex;
	private CJBaseAdapter mAdapter;
	private Context context;

	/**
	 * First visible position last reported by onScroll, restored after a page turn.
	 */
	private int firstVisibleItem = 0;

	/**
	 * Runs paging work on the thread that created the list: what 1 reloads the current page count,
	 * what 2 advances to the next page, and what 3 only removes the footer.
	 */
	private Handler mainHander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Example: iniCount 20 and page 1 asks for 20 rows; after two page turns page is 3
				// and it asks for 60.
				loadListener.load(iniCount * page);
				if (getCJBaseAdapter() != null) {
					// Data rows exclude separators; an empty list counts as 0 without calling
					// getDataCount.
					int allCount = getCJBaseAdapter().getCount() == 0 ? 0
							: getCJBaseAdapter().getDataCount();
					// A count that is zero or not a multiple of the page size means the last load
					// came back short, e.g. 35 rows with iniCount 20 leaves 15, so no further page
					// exists and the footer goes.
					if ((allCount == 0 || allCount % iniCount > 0)
							&& loadingLayout != null) {
						removeFooterView(loadingLayout);
					}
				}
				break;
			case 2:
				// page must grow before load so that the request covers the new page, e.g. from 40
				// to 60 rows with iniCount 20.
				page++;
				loadListener.load(iniCount * page);
				// Scrolls back to the row that was first visible when the page turn began.
				setSelection(firstVisibleItem);

				break;
			case 3:
				if (loadingLayout != null) {
					removeFooterView(loadingLayout);
				}
				break;
			}
		}

	};

	/**
	 * 
	 * 构造函数. <功能详细描述>
	 * 
	 * @param context
	 */
	public CJList(Context context) {
		// Only this constructor applies loadLayout's margins, transparent selector and divider;
		// lists inflated from XML use the other constructor and keep their XML styling.
		super(context);
		this.context = context;
		loadLayout();
	}

	public CJList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * 
	 * 完成数据绑定. <功能详细描述>
	 * 
	 * @param context
	 * @param response
	 * @param table
	 * @param layoutID
	 * @param from
	 * @param to
	 */
	public void setData(Context context, ARResponse response, Table table,
			int layoutID, String[] from, int[] to) {
		// Replaces any previous adapter; this adapter constructor turns recycling on, so row views
		// are reused.
		mAdapter = new CJBaseAdapter(context, response, table, layoutID, from,
				to);
		super.setAdapter(mAdapter);
	}

	/**
	 * 
	 * 完成数据绑定并设置视图复用标记. <功能详细描述>
	 * 
	 * @param context
	 * @param response
	 * @param table
	 * @param layoutID
	 * @param from
	 * @param to
	 * @param hasPerformance
	 */
	public void setData(Context context, ARResponse response, Table table,
			int layoutID, String[] from, int[] to, boolean hasPerformance) {
		// The caller decides whether convertView is reused; false inflates a fresh view for every
		// row.
		mAdapter = new CJBaseAdapter(context, response, table, layoutID, from,
				to, hasPerformance);
		super.setAdapter(mAdapter);
	}

	/**
	 * 
	 * 完成数据绑定. <功能详细描述>
	 * 
	 * @param context
	 * @param response
	 * @param table
	 * @param layoutID
	 * @param from
	 * @param to
	 * @param sLayoutID
	 * @param sfrom
	 * @param sto
	 * @param mSeparatorsSet
	 */

	public void setData(Context context, ARResponse response, Table table,
			int layoutID, String[] from, int[] to, int sLayoutID,
			String[] sfrom, int[] sto, TreeSet<Integer> mSeparatorsSet,
			boolean hasPerformance) {
		// Positions in mSeparatorsSet are drawn with sLayoutID and bound through sfrom/sto; they
		// are disabled for clicks and left out of the paging count.
		mAdapter = new CJBaseAdapter(context, response, table, layoutID, from,
				to, sLayoutID, sfrom, sto, mSeparatorsSet, hasPerformance);
		super.setAdapter(mAdapter);
	}

	/**
	 * 
	 * 刷新数据. 完成数据绑定.
	 * 
	 * @param response
	 */
	public void refresh(ARResponse response) {
		// A null response is ignored, and nothing happens before setData has created an adapter;
		// otherwise the adapter swaps its rows and notifies the list.
		if (response != null && getCJBaseAdapter() != null) {
			getCJBaseAdapter().setResponse(response);
		}
	}

	/**
	 * 
	 * 刷新数据表. 完成数据绑定.
	 */
	public void refresh() {
		// Without setPaging there is no LoadData to call, so this does nothing; with it, the
		// current page count is requested again.
		if (loadListener != null) {
			mainHander.sendEmptyMessage(1);
		}
	}

	/**
	 * 
	 * 设置自定义视图管理器. <功能详细描述>
	 * 
	 * @param viewBinder
	 */
	public void setViewBinder(ViewBinder viewBinder) {
		// Calls into the adapter directly, so setData must have run first.
		getCJBaseAdapter().setViewBinder(viewBinder);
	}

	/**
	 * 
	 * 设置列表点击事件. <功能详细描述>
	 * 
	 * @param listener
	 */
	public void setCJDeptItemClickListener(CJDeptItemClickListener listener) {
		getCJBaseAdapter().setCJDeptItemClickListener(listener);
	}

	/**
	 * 
	 * 获取列表适配器. <功能详细描述>
	 * 
	 * @return
	 */
	public CJBaseAdapter getCJBaseAdapter() {
		return mAdapter;
	}

	/**
	 * 
	 * 设置列表适配器. <功能详细描述>
	 * 
	 * @param adapter
	 */
	public void setCJBaseAdapter(CJBaseAdapter adapter) {
		// Replaces only the field used by paging, refresh and the setters; the ListView keeps
		// showing the adapter that setData last passed to setAdapter.
		mAdapter = adapter;
	}

	/**
	 * <p>
	 * 描述：[翻页加载数据]
	 * </p>
	 * 
	 * @param iniCount
	 * @param loaddata
	 */
	public void setPaging(int iniCount, LoadData loaddata) {

		this.iniCount = iniCount;

		this.loadListener = loaddata;

		// The list listens to its own scrolling so that page turns start from
		// onScrollStateChanged.
		setOnScrollListener(this);
		// The first load is queued on the handler, so when called from the handler's thread it
		// runs after the caller returns.
		mainHander.sendEmptyMessage(1);

	}

	/**
	 * <p>
	 * 描述：[翻页加载数据]
	 * </p>
	 * 
	 * @param iniCount
	 *            每页加载的数量
	 * @param loaddata
	 *            加载数据的接口
	 */
	public void setPaging(int iniCount, LoadData loaddata, View view) {
		// The view must be a LinearLayout or the cast fails; it is stored before paging starts so
		// that the first load can remove it.
		this.loadingLayout = (LinearLayout) view;
		setPaging(iniCount, loaddata);

	}

	/**
	 * <p>
	 * 描述：[设置底部栏]
	 * </p>
	 */
	private void setFoot() {
		// Builds a centred progress spinner with a loading label and stores it as loadingLayout;
		// it does not add it to the list.
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setPadding(0, 0, 15, 0);
		progressBar.setLayoutParams(mLayoutParams);
		layout.addView(progressBar);
		TextView textView = new TextView(context);
		textView.setText("加载中...");
		textView.setLayoutParams(mLayoutParams);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(textView);
		layout.setGravity(Gravity.CENTER);

		loadingLayout = new LinearLayout(context);
		loadingLayout.addView(layout, mLayoutParams);
		loadingLayout.setBackgroundColor(Color.BLUE);
		loadingLayout.setGravity(Gravity.CENTER);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: rows 12 to 19 visible gives 12 + 8 = 20, which equals getCount() when 20 rows
		// are loaded, so the end has been reached.
		lastItemIndex = firstVisibleItem + visibleItemCount;

		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		try {
			// Any failure here, such as no adapter yet or an iniCount of 0, is caught and printed
			// rather than thrown.
			int total = getCJBaseAdapter().getDataCount();
			// A data count that is not a multiple of the page size means the last page was short,
			// so only the footer is removed and no load is issued.
			if (total % iniCount != 0) {
				mainHander.sendEmptyMessage(3);
			} else {
				// The next page loads only when scrolling has stopped with the last row in view;
				// getCount includes separator rows, as lastItemIndex does.
				if (lastItemIndex == getCJBaseAdapter().getCount()
						&& scrollState == OnScrollListener.SCROLL_STATE_IDLE) {

					mainHander.sendEmptyMessage(2);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * 加载视图. <功能详细描述>
	 */
	private void loadLayout() {

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);// 设置LinearLayout的高度和宽度
		layoutParams.setMargins(15, 15, 15, 15);// 相对于父控件的上下左右的距离
		setLayoutParams(layoutParams);
		// Colour 0 is transparent, so the scroll cache tint and the press highlight are removed.
		setCacheColorHint(0);
		setSelector(new ColorDrawable(0));
		setDivider(context.getResources().getDrawable(
				R.drawable.cj_msg_divline_detail));

	}

	/**
	 * Adapter over an ARResponse in which each position is one row of the response. A row is
	 * inflated from layoutID, or from separatorsLayoutID when its position is in mSeparatorsSet.
	 * Views are tagged with their position so that onClick can report it to the
	 * CJDeptItemClickListener.
	 */
	public class CJBaseAdapter extends BaseAdapter implements OnClickListener {
		private boolean hasSeparators = false;
		private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
		protected Context context;
		protected ViewBinder mViewBinder;
		protected LayoutInflater inflater;
		protected int iIndex;
		protected Table table;
		protected int layoutID;
		protected ARResponse response = new ARResponse();
		protected int[] mTo;
		protected String[] mFrom;
		/**
		 * When false, convertView is discarded and each row is inflated anew.
		 */
		protected boolean hasPerformance = false;
		protected CJDeptItemClickListener listener;
		private int separatorsLayoutID;
		private String[] separatorsFrom;
		private int[] separatorsTo;

		private static final int TYPE_ITEM = 0;
		private static final int TYPE_SEPARATOR = 1;

		public CJBaseAdapter(Context context, ARResponse response, Table table,
				int layoutID, String[] from, int[] to) {
			super();

			this.context = context;
			inflater = LayoutInflater.from(context);

			this.response = response;

			this.table = table;
			this.layoutID = layoutID;
			mTo = to;
			mFrom = from;
			// Recycling is on by default; the longer constructors override it.
			hasPerformance = true;
		}

		public CJBaseAdapter(Context context, ARResponse response, Table table,
				int layoutID, String[] from, int[] to, boolean hasPerformance) {
			this(context, response, table, layoutID, from, to);
			this.hasPerformance = hasPerformance;
		}

		/**
		 * 
		 * 构造函数. <功能详细描述>
		 * 
		 * @param context
		 * @param response
		 * @param table
		 * @param layoutID
		 * @param from
		 * @param to
		 * @param slayoutID
		 * @param sfrom
		 * @param sto
		 * @param mSeparatorsSet
		 */
		public CJBaseAdapter(Context context, ARResponse response, Table table,
				int layoutID, String[] from, int[] to, int slayoutID,
				String[] sfrom, int[] sto, TreeSet<Integer> mSeparatorsSet,
				boolean hasPerformance) {
			this(context, response, table, layoutID, from, to, hasPerformance);

			this.separatorsLayoutID = slayoutID;
			this.separatorsFrom = sfrom;
			this.separatorsTo = sto;
			// hasSeparators switches getView to the two-layout path and getViewTypeCount to 2.
			hasSeparators = true;
			this.mSeparatorsSet = mSeparatorsSet;
		}

		public void setResponse(ARResponse response) {
			this.response = response;
			// Makes the ListView query getCount again and rebind the visible rows against the new
			// response.
			this.notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position) {
			return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR
					: TYPE_ITEM;
		}

		@Override
		public boolean isEnabled(int position) {
			// Separators are disabled so the ListView does not treat them as clickable, and
			// onClick ignores them.
			return (getItemViewType(position) == TYPE_SEPARATOR) ? false
					: super.isEnabled(position);
		}

		@Override
		public int getViewTypeCount() {
			// Reporting two types makes the ListView recycle item views only into item rows and
			// separator views only into separators.
			return hasSeparators ? 2 : 1;
		}

		/**
		 * 
		 * 返回标题外，数据条目的个数. <功能详细描述>
		 * 
		 * @return
		 */
		public int getDataCount() {
			// Example: 23 response rows with 3 separators gives 20 data rows, the number the
			// paging checks compare with iniCount. Unlike getCount, this needs a non-null
			// response.
			return response.getRowNum() - mSeparatorsSet.size();
		}

		@Override
		public int getCount() {
			// A null response shows an empty list.
			return response == null ? 0 : response.getRowNum();

		}

		@Override
		public Object getItem(int position) {
			// The item is the position itself; row data is read from the response in bindView.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 
		 * 
		 * @param viewBinder
		 */
		public void setViewBinder(ViewBinder viewBinder) {
			mViewBinder = viewBinder;
		}

		public ViewBinder getViewBinder() {
			return mViewBinder;
		}

		/**
		 * 
		 * 设置列表点击事件. <功能详细描述>
		 * 
		 * @param listener
		 */
		public void setCJDeptItemClickListener(CJDeptItemClickListener listener) {
			this.listener = listener;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			return !hasSeparators ? createViewFromResource(position,
					convertView, parent, layoutID)
					: createViewFromResource(position, convertView, parent,
							layoutID, separatorsLayoutID);
		}

		/**
		 * <p>
		 * 描述：[加载数据]
		 * </p>
		 * 
		 * @param position
		 *            当前位置
		 * @param convertView
		 *            视图对象
		 * @param parent
		 *            父类视图对象
		 * @param layoutID
		 *            布局ID号
		 * @return
		 */
		protected View createViewFromResource(int position, View convertView,
				ViewGroup parent, int layoutID) {
			View v;
			// Dropping convertView forces a fresh inflate below, so no state carries over from a
			// recycled row.
			if (!hasPerformance) {
				convertView = null;
			}
			if (convertView == null) {

				v = inflater.inflate(layoutID, parent, false);

			} else {
				v = convertView;
			}

			bindView(position, v, mFrom, mTo);
			// The adapter handles every row click, and bindView has already tagged v with its
			// position.
			v.setOnClickListener(this);
			return v;
		}

		protected View createViewFromResource(int position, View convertView,
				ViewGroup parent, int layoutID, int separatorsLayoutID) {
			View v = null;
			if (!hasPerformance) {
				convertView = null;
			}
			// The type chooses both the layout to inflate and the from/to pair to bind; a recycled
			// convertView already matches this type because the view types are kept apart.
			int type = getItemViewType(position);
			if (convertView == null) {
				switch (type) {
				case TYPE_ITEM:
					v = inflater.inflate(layoutID, parent, false);
					break;
				case TYPE_SEPARATOR:
					v = inflater.inflate(separatorsLayoutID, parent, false);
					break;
				}
			} else {
				v = convertView;
			}

			switch (type) {
			case TYPE_ITEM:
				bindView(position, v, mFrom, mTo);
				break;
			case TYPE_SEPARATOR:
				bindView(position, v, separatorsFrom, separatorsTo);
				break;
			}

			v.setOnClickListener(this);
			return v;
		}

		@Override
		public void onClick(View v) {
			// The tag holds the position that bindView set.
			int position = StringUtil.parseInt(v.getTag().toString());

			// Separator rows, and clicks made before a listener is set, are ignored.
			if (isEnabled(position) && listener != null) {
				listener.onClick(v, position);
			}
		}

		public class ViewHolder {
			View[] views;
		}

		/**
		 * 
		 * 描述：[绑定视图]
		 * 
		 * @param position
		 * @param view
		 * @param mFrom
		 * @param mTo
		 */
		protected void bindView(int position, View view, String[] mFrom,
				int[] mTo) {
			// Moves the response to this row before any getValue call reads a column.
			response.step(position);

			ViewBinder binder = mViewBinder;
			final String[] from = mFrom;
			final int[] to = mTo;
			final int count = to.length;

			// The position tag lets onClick, and click handlers added by a ViewBinder, find the
			// row later.
			view.setTag(position);
			//从to数组取出布局值
			for (int i = 0; i < count; i++) {
				// IDs missing from this layout give null and are skipped, so one from/to pair can
				// serve layouts that lack some fields; from must be at least as long as to.
				final View v = view.findViewById(to[i]);//取出布局对象
				if (v != null) {
					String data = response.getValue(from[i]);//取出数据表from字段中的数据
					from[i].equalsIgnoreCase("NULL");
					// A missing column value is shown as empty text.
					String text = data == null ? "" : data.toString();
					if (text == null) {
						text = "";
					}
					boolean bound = false;
					// The ViewBinder sees the raw value first; returning true means it did the
					// binding, and the default text or image binding is skipped.
					if (binder != null) {
						bound = binder.setViewValue(v, data, position,
								from[i]);
					}
					if (!bound) {
						// Buttons, check boxes and other TextView subclasses take the text branch
						// and an ImageButton takes the image branch; any other view type stops
						// binding with an exception.
						if (v instanceof TextView) {// 如果是文本框的话
							setViewText((TextView) v, text);
						} else if (v instanceof ImageView) {// 如果是图片试图的话
							setViewImage((ImageView) v, text);
						} else {
							throw new IllegalStateException(
									v.getClass().getName()
											+ " is not a "
											+ " view that can be bounds by this BaseAdapter");
						}
					}
				}
			}
		}

		/**
		 * <p>
		 * 描述：[图片视图显示数据]
		 * </p>
		 * 
		 * @param v
		 *            图片试图
		 * @param value
		 *            要显示的数据
		 */
		private void setViewImage(ImageView v, String value) {

			try {
				// A numeric value is taken as a drawable resource ID; a parse failure, such as a
				// name or an empty string, or a failure loading the resource, falls through to the
				// file lookup.
				int icomId = Integer.parseInt(value);
				v.setImageResource(icomId);
			} catch (Exception e) {
				// Example: the value logo reads STORAGE_PATH + logo.png; if that file is missing,
				// the error is logged and the view keeps its current image.
				String path = ConfigData.STORAGE_PATH + value + ".png";
				File file = new File(path);
				if (file.exists()) {
					Bitmap bm = FileUtil.ResultImg(path);
					v.setImageBitmap(bm);
				} else {
					CJLog.e(value + ".png isn't exists.");
				}
			}
		}

		/**
		 * <p>
		 * 描述：[文本视图显示数据]
		 * </p>
		 * 
		 * @param v
		 *            文本视图
		 * @param text
		 *            要显示的数据
		 */

		private void setViewText(TextView v, String text) {
			v.setText(text);
		}
	}

}
