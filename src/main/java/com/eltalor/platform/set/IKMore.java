/*
 * Shows a paged grid of menu entries and opens the one the user taps. onCreate starts
 * MenuAsyncTask, which fetches the menu list in the background and puts three fixed entries in
 * front of it; its onPostExecute then builds the ViewPager pages and calls updateGridAdapter to
 * fill each page's grid with up to nine entries. The pager has an empty padding page at each end,
 * and the page-change listener keeps the user on the grid pages while recording the current page
 * in gridViewIndex. A tap turns that page and the grid position into an index into the shared menu
 * list, which ItemClickAsyncTask passes to ActivityUtil.itemOnclick behind a progress dialog.
 */
package com.eltalor.platform.set;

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

public class IKMore extends AbsSubActivity {
	private ImageView cursor;
	private ViewPager mViewPager;
	/**
	 * Indexed by pager position: slots 1 to gridViewCount hold the grid pages, while slot 0 and
	 * the last slot stay null because those positions are padding pages.
	 */
	private GridView[] mGridView; 
	
	/**
	 * Entries per grid page; the click index, the page count and the slicing in updateGridAdapter
	 * all use it.
	 */
	int aGridItemCount = 9;
	/**
	 * Number of grid pages, recomputed once the menu list arrives; the pager holds two more pages
	 * than this.
	 */
	int gridViewCount = 1;
	/**
	 * Pager position of the page being shown, so grid pages count from 1 because position 0 is
	 * padding.
	 */
	int gridViewIndex = 1;
	
	/**
	 * Index into the full menu list of the last tapped entry, read by ItemClickAsyncTask; -1 until
	 * the first tap.
	 */
	private int mPosition = -1;
	
	/**
	 * Shared menu list: MenuAsyncTask fills it, updateGridAdapter slices it and ItemClickAsyncTask
	 * reads from it.
	 */
	private Menus menu = new Menus();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.business);
		
	    IntentFilter mFilter = new IntentFilter(); 
		mFilter.addAction("android.intent.action.PACKAGE_ADDED"); 		
		mFilter.addDataScheme("package");
		
		((TextView)findViewById(R.id.title)).setText("更多功能");
		mViewPager = (ViewPager) findViewById(R.id.busi_viewpager);
		cursor = (ImageView) findViewById(R.id.cursor);
		
		// The pager and grids are built only when this task finishes, so no grid is shown until
		// then.
		MenuAsyncTask menuAsyncTask = new MenuAsyncTask();
		menuAsyncTask.execute();
		
	}
	
	private AdapterView.OnItemClickListener gridView_listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view,
				int position, long id) {

			// For example, the fourth entry (position 3) on the second grid page (gridViewIndex 2)
			// gives (2 - 1) * 9 + 3 = 12.
			mPosition = (gridViewIndex - 1) * aGridItemCount + position;
			
			ProgressDialogUtil.showProgressDialog(
					IKMore.this, "", getString(R.string.loading), 0);
			ItemClickAsyncTask itemClickAsyncTask = new ItemClickAsyncTask();
			itemClickAsyncTask.execute();
		}
		
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Cuts the menu list into runs of aGridItemCount and gives run i to the grid on pager slot i +
	 * 1. With 14 entries and two pages, page 1 gets entries 0 to 8 and page 2 gets entries 9 to
	 * 13, the inner loop stopping once entry 13, the last, is added. It needs mGridView and
	 * gridViewCount to be set first.
	 */
	public void updateGridAdapter() {

		for (int i = 0; i < gridViewCount; i++) {
			Menus gridMenu = new Menus();
			for (int j = 0; j < aGridItemCount; j++) {
				gridMenu.getMenuList().add(menu.getMenuList().get(aGridItemCount * i + j));

				if ((aGridItemCount * i + j + 1) == menu.getMenuList().size()) {
					break;
				}
			}
			
			GridAdapter mGridAdapter = new GridAdapter(this, gridMenu, 0);
			if (mGridView[i + 1] != null) {
				mGridView[i + 1].setAdapter(new GridAdapter(IKMore.this, gridMenu, 0));
			}
			
			mGridAdapter.notifyDataSetChanged();
		}
		
	}
	
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// Records the leftmost visible page, which the click handler then uses as the page
			// number.
			gridViewIndex = arg0;
			
			try {
				// Snaps back from the padding pages: position 0 returns to 1 and the trailing
				// padding page returns to gridViewCount.
				if (arg0 < 1) {
					mViewPager.setCurrentItem(1);
				} else if (arg0 > gridViewCount) {
					mViewPager.setCurrentItem(gridViewCount);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPageSelected(int arg0) {
			// Shifts by one so the first grid page selects cursor_1; pages past the fourth leave
			// the cursor image unchanged.
			switch (arg0 - 1) {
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
			}
		}
		
	};
	
	/**
	 * 加载菜单
	 */
	private class MenuAsyncTask extends AsyncTask<Void, List<MenuObject>, List<MenuObject>> {
		
		@Override
		protected List<MenuObject> doInBackground(Void... params) {
			try {
				List<Menu> menuList;
				// Each getMenu entry is inserted at index 0, so the final order is .set.IKSet,
				// then the InfoMod entry, then .set.IKClearCache, followed by the fetched list. On
				// an exception the trace is printed and menu keeps its earlier list.
				menuList = BZFunction.fn102072getMenuList(IKMore.this, 102);
				Menu menu;
				menu = BZFunction.getMenu("同步缓存", "set_10.png", ".set.IKClearCache");
				menuList.add(0, menu);
				menu = BZFunction.getMenu("修改密码", "set_2.png", ".iking.InfoMod?q=0&m=102080&a=0");
				menuList.add(0, menu);
				menu = BZFunction.getMenu("我的设置", "set_9.png", ".set.IKSet");
				menuList.add(0, menu);
				
				IKMore.this.menu.setMenuList(menuList);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns null in every case; onPostExecute reads the shared menu field instead of
			// this result.
			return null;
		}
		
		@Override
		protected void onPostExecute(List<MenuObject> result) {
			super.onPostExecute(result);
			
			LayoutInflater mInflater = getLayoutInflater();
			
			ArrayList<View> listViews = new ArrayList<View>();
			
			/* 计算GridViewCount */
			gridViewCount = (menu.getMenuList().size() % aGridItemCount) == 0 ? (menu.getMenuList().size() / aGridItemCount) : (menu.getMenuList().size() / aGridItemCount + 1);
			
			/* 实例化整个程序的GridView */
			mGridView = new GridView[gridViewCount + 2];
			
			listViews.add(mInflater.inflate(R.layout.business_page_00, null));

			for (int i = 1; i <= gridViewCount; i++) {
				listViews.add(mInflater.inflate(R.layout.business_page_01, null));
				
				// listViews index i equals the pager position, because the leading padding page
				// sits at index 0.
				mGridView[i] = (GridView)listViews.get(i).findViewById(R.id.main_gridView);
				mGridView[i].setOnItemClickListener(gridView_listener);
			}
			
			listViews.add(mInflater.inflate(R.layout.business_page_00, null));
			
			mViewPager.setAdapter(new ViewPagerAdapter(listViews));
			// Opens on the first grid page instead of the leading padding page.
			mViewPager.setCurrentItem(1);
			mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			
			updateGridAdapter();
	
		}
		
	}
	
	/**
	 * 菜单列表单击事件
	 */
	private class ItemClickAsyncTask extends AsyncTask<Void, List<MenuObject>, List<MenuObject>> {
		
		@Override
		protected List<MenuObject> doInBackground(Void... params) {
			// Ignores indexes at or past the end of the list.
			if (menu.getMenuList().size() > mPosition) {
				ActivityUtil.itemOnclick(IKMore.this, menu.getMenuList().get(mPosition));
			}	
			return null;
		}
		
		@Override
		protected void onPostExecute(List<MenuObject> result) {
			super.onPostExecute(result);
			// Closes the dialog opened in onItemClick once the item handler has run.
			ProgressDialogUtil.dismissProgressDialog();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reports every key as unhandled without calling the Activity's own onKeyDown.
		return false;
	}
}
