/*
 * Shows an inventory menu as pages of nine-item grids in a ViewPager and opens the entry the user
 * taps. onCreate starts MenuAsyncTask, which loads the menu list in the background. On the main
 * thread it then builds one grid page per nine items, framed by a blank page at each end, and
 * fills them through updateGridAdapter. MyOnPageChangeListener tracks the current page in
 * gridViewIndex and bounces the pager off the blank end pages. The grid click listener combines
 * that page with the tapped position into mPosition, which ItemClickAsyncTask uses to look up and
 * open the menu entry.
 */
package com.eltalor.platform.inv;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.activity.AbsSubActivity;
import com.eltalor.platform.adapter.GridAdapter;
import com.eltalor.platform.adapter.ViewPagerAdapter;
import com.eltalor.platform.iking.buz.BZFunction;
import com.eltalor.platform.model.Menu;
import com.eltalor.platform.model.Menus;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.MenuObject;
import com.eltalor.platform.util.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

public class IKInvHome extends AbsSubActivity {
	
	/**
	 * Indexed by pager page: slots 1 to gridViewCount hold the grids, while slots 0 and
	 * gridViewCount + 1 stay null because those pages are blank.
	 */
	private GridView[] mGridView; // grid view
	private ViewPager mViewPager; // The ViewPager
	private ImageView cursor; // The dot cursor dock
	/**
	 * Items per grid page; the page count in MenuAsyncTask and the index math in updateGridAdapter
	 * and the click listener all depend on it.
	 */
	int aGridItemCount = 9;// The page iten number
	int gridViewCount = 1;// The page count
	/**
	 * One-based because pager page 0 is blank; it is set from onPageScrolled.
	 */
	int gridViewIndex = 1;// The current page Index
	private Menus menu = new Menus();
	/**
	 * Index into the full menu list of the last tapped item; it stays -1 until the first tap.
	 */
	private int mPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.business);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		mFilter.addDataScheme("package");
		((TextView) findViewById(R.id.title)).setText("库存管理");//Inventory management
		mViewPager = (ViewPager) findViewById(R.id.busi_viewpager);
		cursor = (ImageView) findViewById(R.id.cursor);
		MenuAsyncTask menuAsyncTask = new MenuAsyncTask();
		menuAsyncTask.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Copies each page's slice of the full menu into its own Menus and gives that page's grid a
	 * new adapter. It needs mGridView and gridViewCount from MenuAsyncTask first. An empty menu
	 * gives gridViewCount 0, so the loop does not run.
	 */
	public void updateGridAdapter() {
		for (int i = 0; i < gridViewCount; i++) {
			Menus gridMenu = new Menus();
			for (int j = 0; j < aGridItemCount; j++) {
				gridMenu.getMenuList().add(
						menu.getMenuList().get(aGridItemCount * i + j));
				// Stops at the last menu item so a short final page does not read past the list,
				// e.g. with 10 items, page i = 1 adds index 9, then 9 + 0 + 1 equals 10 and the
				// loop ends.
				if ((aGridItemCount * i + j + 1) == menu.getMenuList().size())
					break;
			}
			GridAdapter mGridAdapter = new GridAdapter(IKInvHome.this, gridMenu,0);
			// i + 1 skips the blank page held in slot 0.
			if (null != mGridView[i + 1])
				mGridView[i + 1].setAdapter(new GridAdapter(IKInvHome.this,
						gridMenu,0));
			// 数据更新
			mGridAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * GridView click event
	 */
	private AdapterView.OnItemClickListener gridView_listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			// Turns a page-relative position into a list index, e.g. position 3 on the second page
			// gives (2 - 1) * 9 + 3 = 12.
			mPosition = (gridViewIndex - 1) * aGridItemCount + position;
			ItemClickAsyncTask task = new ItemClickAsyncTask();
			task.execute();
		}

	};

	private class ItemClickAsyncTask extends AsyncTask<Void, List<MenuObject>, List<MenuObject>> {

		@Override
		protected List<MenuObject> doInBackground(Void... params) {
			// Ignores taps whose index is past the end of the loaded list.
			if (menu.getMenuList().size() > mPosition)
				ActivityUtil.itemOnclick(IKInvHome.this, menu
						.getMenuList().get(mPosition));
			return null;
		}

		protected void onPostExecute(List<MenuObject> result) {
			super.onPostExecute(result);
			ProgressDialogUtil.dismissProgressDialog();
		}
	}

	private class MenuAsyncTask extends
			AsyncTask<Void, List<MenuObject>, List<MenuObject>> {

		@Override
		protected List<MenuObject> doInBackground(Void... params) {
			// Runs off the main thread; the list is kept in the shared menu field for
			// onPostExecute to page.
			List<Menu> menuList =  BZFunction.fn102072getMenuList(IKInvHome.this, 204);
			menu.setMenuList(menuList);
			return null;
		}

		protected void onPostExecute(List<MenuObject> result) {
			super.onPostExecute(result);
			LayoutInflater mInflater = getLayoutInflater();
			/**
			 *
			 * Obtain the ViewPager Each ViewPage page in turn into the list
			 * */
			ArrayList<View> listViews = new ArrayList<View>();
			// Rounds up to whole pages, e.g. 18 items give 2 pages and 19 give 3.
			gridViewCount = ((menu.getMenuList().size() % aGridItemCount == 0) ? menu
					.getMenuList().size() / aGridItemCount
					: ((menu.getMenuList().size() / aGridItemCount) + 1));
			// Two extra slots so array indexes line up with pager pages, including the blank first
			// and last pages.
			mGridView = new GridView[gridViewCount + 2];
			View noDataView = mInflater.inflate(R.layout.business_page_00,
					null);
			listViews.add(noDataView);
			for (int i = 1; i <= gridViewCount; i++) {
				View View = mInflater.inflate(R.layout.business_page_01, null);
				listViews.add(View);
				mGridView[i] = ((GridView) listViews.get(i).findViewById(
						R.id.main_gridView));
				mGridView[i].setOnItemClickListener(gridView_listener);
			}
			noDataView = mInflater.inflate(R.layout.business_page_00, null);
			listViews.add(noDataView);
			mViewPager.setAdapter(new ViewPagerAdapter(listViews));
			// Opens on the first real page rather than the blank page 0.
			mViewPager.setCurrentItem(1);
			mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			// Must run after the grids are created, because it sets adapters on mGridView.
			updateGridAdapter();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling the superclass, so key presses are not handled here.
		return false;
	}

	/**
	 * ViewPager PageChangeListener
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Records the page being scrolled so grid taps map to that page's slice of the menu.
			gridViewIndex = position;
			// 监听Viewpage的滑动防止第0页或max页出现空白
			try {
				// Snaps back to page 1 or page gridViewCount, the outermost real pages.
				if (position < 1)
					mViewPager.setCurrentItem(1);
				else if (position > gridViewCount)
					mViewPager.setCurrentItem(gridViewCount);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Subtracts one for the blank page, so page 1 shows cursor_1. Only the first four real
			// pages have a cursor image; later pages keep the previous one.
			switch (position - 1) {
			case 0:
				cursor.setBackgroundResource(R.drawable.cursor_1);
				break;
			case 1:
				cursor.setBackgroundResource(R.drawable.cursor_2);
				break;
			case 2:
				cursor.setBackgroundResource(R.drawable.cursor_3);
				break;
			case 3:
				cursor.setBackgroundResource(R.drawable.cursor_4);
				break;
			default:
				break;
			}
		}

	}
}
