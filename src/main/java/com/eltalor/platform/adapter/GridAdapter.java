package com.eltalor.platform.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.model.Menu;
import com.eltalor.platform.model.Menus;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.util.FileUtil;

import java.util.List;
import java.util.Map;

/**
 * gallery 的adapter.
 */
public class GridAdapter extends BaseAdapter {

	/** The m context. */
	private Context mContext;
	
	/** The inflater. */
	private LayoutInflater inflater;

	/** The m gallery item back ground. */
	int mGalleryItemBackGround;

	/** The current page. */
	int currentPage; // 0:表示menu,1:表示frame
	
	/** The list main menu. */
	Menus listMainMenu = new Menus();
	
	/** The frame module list. */
	List<Map<String, String>> frameModuleList;

	/**
	 * Instantiates a new grid adapter.
	 * 
	 * @param mContext
	 *            the m context
	 * @param listMainMenu
	 *            the main menu list
	 * @param currentPage
	 *            the current page
	 */
	public GridAdapter(Context mContext, Menus listMainMenu, int currentPage) {
		// Pair with currentPage 0: items come from listMainMenu.
		this.mContext = mContext;
		this.listMainMenu = listMainMenu;
		this.currentPage = currentPage;
		inflater = LayoutInflater.from(mContext);
		//取得Gallery1样式中定义的背景
		TypedArray a = mContext.obtainStyledAttributes(R.styleable.Gallery1);
		mGalleryItemBackGround = a.getResourceId(0, 0);
		a.recycle();

	}
	
	
	/**
	 * Instantiates a new grid adapter.
	 * 
	 * @param mContext
	 *            the m context
	 * @param frameModuleList
	 *            the frame module list
	 * @param currentPage
	 *            the current page
	 */
	public GridAdapter(Context mContext, List<Map<String, String>> frameModuleList, int currentPage) {
		// Pair with a nonzero currentPage: items come from frameModuleList, which only this
		// constructor sets.
		this.mContext = mContext;
		this.frameModuleList = frameModuleList;
		this.currentPage = currentPage;
		inflater = LayoutInflater.from(mContext);
		//取得Gallery1样式中定义的背景
		TypedArray a = mContext.obtainStyledAttributes(R.styleable.Gallery1);
		mGalleryItemBackGround = a.getResourceId(0, 0);
		a.recycle();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */

	public int getCount() {
		
		// Page 0 reads menus; any other value reads frame modules.
		if(currentPage == 0){
			return listMainMenu.getMenuList().size();
		}else{
			return frameModuleList.size();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */

	public Object getItem(int position) {
		
		if(currentPage == 0){
			return listMainMenu.getMenuList().get(position);
		}else{
			return frameModuleList.get(position);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */

	public long getItemId(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */

	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;
			// Inflated once per recycled view; the child views are cached in the tag so later
			// calls skip findViewById.
			if (convertView == null) {
				// With a null parent the root's layout params from the XML are not applied.
				convertView = inflater.inflate(R.layout.gallery_item, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.gallery_image);
				holder.textView = (TextView) convertView.findViewById(R.id.gallery_textView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (currentPage == 0) {
				holder.textView.setText(listMainMenu.getMenuList().get(position).getMenuName());
				// Icons load from ConfigData.STORAGE_PATH plus the item's relative path; frame
				// modules use the "appName" and "appImage" map keys.
				Bitmap big = FileUtil.ResultImg(ConfigData.STORAGE_PATH + listMainMenu.getMenuList().get(position).getPath());
				holder.imageView.setImageBitmap(big);
			} else {
				holder.textView.setText(frameModuleList.get(position).get("appName"));
				Bitmap big = FileUtil.ResultImg(ConfigData.STORAGE_PATH + frameModuleList.get(position).get("appImage"));
				holder.imageView.setImageBitmap(big);
			}
		} catch (Exception e) {
			// Failures are printed and convertView is returned in whatever state it reached.
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * The Class ViewHolder.
	 */
	 class ViewHolder {

		/** The image view. */
		ImageView imageView;
		
		/** The text view. */
		TextView textView;
	}

}
