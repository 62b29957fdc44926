/*
 * Loads more items when the user scrolls a ListView to its last row. The view listens to its own
 * scroll state. When scrolling settles on the last position with no load running, it calls
 * onRefreshListener.refresh, shows the footer when there are more than 15 rows, and remembers the
 * row count. refreshCompleted has to be called before the next load can start.
 */
package com.eltalor.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.widget.listener.OnRefreshListener;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener, OnRefreshListener {
    private OnRefreshListener onRefreshListener;
	private boolean isLoading=false;
	private int mCount=0;
	/**
	 * Static, so it is shared by every instance. A load sets it at once, because mCount then
	 * equals the count; it clears on a later fling or idle event that finds more rows than mCount.
	 */
	public static boolean isLastPage=false;
	private View addLastPage;
	private View footer;
	public PullToRefreshListView(Context context) {
		super(context);
		initEvents();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initEvents();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initEvents();
	}

	/* 事件处理 */
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/* listView加载完成提示 */
	public void refreshCompleted() {
		isLoading=false;
		if(getFooterViewsCount()>0)
			removeFooterView(footer);
	}

	/* init滑动事件 */
	private void initEvents() {
		setOnScrollListener(this);// 设置滚动事件监听listView
		// Defaults to this view, whose refresh does nothing, until setOnRefreshListener replaces
		// it.
		onRefreshListener=this;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		switch (scrollState) 
        {
	        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
	        	break;
	        case OnScrollListener.SCROLL_STATE_FLING://滑动
	        case OnScrollListener.SCROLL_STATE_IDLE://停止                 
	            // 判断是否正在加载
	            // ListView滚动到底的条件 当滚动状态为空闲时且listview的位置为底(数据所有显示)
	            if (!isLoading && view.getLastVisiblePosition() == view.getCount() - 1 && !isLastPage) 
	            {
	            	isLoading=true;                
	            	CJLog.print("mCount----------------->"+mCount+"---------->"+view.getCount());
        			onRefreshListener.refresh();
        			// Re-adds the view last passed to addFooterView, which refreshCompleted
        			// removes.
        			if(getFooterViewsCount()==0)
        			{
        				if(view.getCount()>15)
        				   addFooterView(footer);                			
        				setSelection(view.getCount());
        			}
        			mCount=view.getCount();           
    				             
	            }
	            
	            // Example: 20 rows trigger a load, mCount becomes 20 and this marks the last page.
	            // When the adapter grows to 40, the next event clears the flag and the one after
	            // can load again.
	            if(mCount>=view.getCount())//最后一页
                {
                	CJLog.print("进来最后一页了------------------------------>ss");
                    isLastPage=true;                                  	
                }
                else 
                {
                	CJLog.print("不是最后一页------------------------------>ss");
                	isLastPage=false;  
                }
	            break;
        }
		
	}

	@Override
	public void addFooterView(View v) {
		footer=v;
		addLastPage=v;
		super.addFooterView(v);
	}
	
	public View getAddLastPage() {
		return addLastPage;
	}

	public void setAddLastPage(View addLastPage) {
		this.addLastPage = addLastPage;
	}
	
	@Override
	public void refresh() {
		
	}
}
