/*
 * Builds a purchase-management menu screen. Menu entries are fetched in the background and laid
 * out as pages of nine grid items in a ViewPager, with a blank page at each end. Paging is clamped
 * to the real pages, and a cursor image shows the selected page. A tapped cell is turned into a
 * global menu index, and that menu's action runs in another background task.
 */
package com.eltalor.platform.po;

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

public class IKPoHome extends AbsSubActivity {
	private ViewPager mViewPager;

	private ImageView cursor;

	int aGridItemCount = 9; // 页元素总数

	int gridViewCount = 1;

	/**
	 * The ViewPager position last scrolled to; real pages start at 1 because page 0 is padding.
	 */
	protected int gridViewIndex = 1;

	private GridView[] mGridView;

	/**
	 * Global menu index of the last tap; it is written on the UI thread and read by
	 * ItemClickAsyncTask.
	 */
	private int mPosition = -1;

	// 菜单集合实体对象
	private Menus menu = new Menus();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.business);

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("android.intent.action.PACKAGE_ADDED");
		mFilter.addDataScheme("package");

		((TextView) findViewById(R.id.title)).setText("采购管理");
		mViewPager = (ViewPager) findViewById(R.id.busi_viewpager);
		cursor = (ImageView) findViewById(R.id.cursor);
		MenuAsyncTask menuAsyncTask = new MenuAsyncTask();
		menuAsyncTask.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	

	public void updateGridAdapter() {
		// Page i takes menu entries from 9*i to 9*i+8. With 20 entries, page 2 takes 18 and 19,
		// then breaks because 19+1 equals the list size.
		for (int i = 0; i < gridViewCount; i++) {
			Menus gridMenu = new Menus();
			for (int j = 0; j < aGridItemCount; j++) {
				gridMenu.getMenuList().add(
						menu.getMenuList().get(aGridItemCount * i + j));
				if (aGridItemCount * i + j + 1 == menu.getMenuList().size())
					break;
			}
			GridAdapter mGridAdapter = new GridAdapter(this, gridMenu, 0);
			// mGridView is offset by one, because slot 0 belongs to the leading blank page.
			if (mGridView[i + 1] != null) {
				mGridView[i + 1]
						.setAdapter(new GridAdapter(this, gridMenu, 0));
			}
			mGridAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key returns false, so none is reported as handled.
		return false;
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			gridViewIndex = position;
			try {
				// Keeps the pager off the two blank padding pages, within 1..gridViewCount.
				if (position < 1) {
					mViewPager.setCurrentItem(1);
				} else if (position > gridViewCount) {
					mViewPager.setCurrentItem(gridViewCount);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onPageSelected(int position) {
			// Subtracts one for the leading padding page; only the first four real pages have a
			// cursor image, so later pages keep the previous one.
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
			}
		}
	}

	private class MenuAsyncTask extends
			AsyncTask<Void, List<MenuObject>, List<MenuObject>> {

		@Override
		protected List<MenuObject> doInBackground(Void... params) {

			List<Menu> menuList = BZFunction.fn102072getMenuList(IKPoHome.this,202);

			// Only the data is set here; views are built in onPostExecute on the UI thread.
			menu.setMenuList(menuList);

			return null;
		}

		@Override
		protected void onPostExecute(List<MenuObject> result) {
			super.onPostExecute(result);
			LayoutInflater mInflater = getLayoutInflater();
			ArrayList<View> listViews = new ArrayList<View>();
			// Ceiling division by nine: 20 entries give 20/9+1 = 3 pages, 18 give 2, and 0 give 0.
			gridViewCount = menu.getMenuList().size()
					% aGridItemCount == 0 ? menu.getMenuList().size()
					/ aGridItemCount : menu.getMenuList().size()
					/ aGridItemCount + 1;

			// Two extra slots match the blank first and last pages; those slots stay null.
			mGridView = new GridView[gridViewCount + 2];

			listViews.add(mInflater.inflate(R.layout.business_page_00, null));
			// 菜单选择视图
			for (int i = 1; i <= gridViewCount; i++) {
				listViews.add(mInflater.inflate(R.layout.business_page_01, null));
				mGridView[i] = (GridView) listViews.get(i).findViewById(
						R.id.main_gridView);

				mGridView[i].setOnItemClickListener(gridView_listener);
			}
			listViews.add(mInflater.inflate(R.layout.business_page_00, null));

			mViewPager.setAdapter(new ViewPagerAdapter(listViews));
			mViewPager.setCurrentItem(1);
			mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

			updateGridAdapter();
		}
	}

	private AdapterView.OnItemClickListener gridView_listener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			// Converts a cell on a page to a global index: position 4 on page 2 gives (2-1)*9+4 =
			// 13.
			mPosition = (gridViewIndex - 1) * aGridItemCount + position;
			new ItemClickAsyncTask().execute();
		}
	};

	private class ItemClickAsyncTask extends
			AsyncTask<Void, List<MenuObject>, List<MenuObject>> {

		@Override
		protected List<MenuObject> doInBackground(Void... params) {
			// Skips taps whose index falls past the end of the menu list.
			if (menu.getMenuList().size() > mPosition) {
				ActivityUtil.itemOnclick(IKPoHome.this, menu.getMenuList().get(mPosition));
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<MenuObject> result) {
			super.onPostExecute(result);
			ProgressDialogUtil.dismissProgressDialog();
		}
	}

}
