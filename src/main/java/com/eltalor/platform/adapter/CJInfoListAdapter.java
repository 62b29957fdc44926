/*
 * Feeds a list view with notification entries from a list of Info objects, drawing each entry
 * either as a date header row or as a message row. getView inflates a new row on every call and
 * picks the layout from isTitle. Message rows are styled by their read flag. setIsRead flips that
 * flag on the shared entry and asks the list to redraw, so the next getView shows the row greyed
 * out.
 */
package com.eltalor.platform.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.model.Info;

import java.util.List;

/**
 * 此类介绍:通知消息Adapter
 * 
 */
public class CJInfoListAdapter extends BaseAdapter{
	/**
	 * The list passed to the constructor is kept by reference: setIsRead changes its entries in
	 * place, and getCount reads its current size.
	 */
	private List<Info> infoList;
	private Context mContext;
	private LayoutInflater inflater;
	private int index = -1;

	//显示的列表项
	public class ViewHolder {
		TextView tvTitle;// 消息主题
		TextView tvDate;// 日期时间
		TextView tvComing;// 发信人
		ImageView mIcon;// 小圆点
		ImageView mArrow;// 箭头
		ImageView mTag;// 标签
	}
	
	//构造方法
	public CJInfoListAdapter(Context context, List<Info> infoList,int index) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		this.infoList = infoList;
		this.index = index;
	}
	
	@Override
	public int getCount() {
		return infoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the Info; a row's entry can be recovered from the
		// tag set on its title view.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		View view = null;
		Info info = infoList.get(position);
		// Both the holder and the view are new on every call and convertView is ignored, so the
		// holder is only a local bundle of lookups and is never stored on the view.
		ViewHolder holder = new ViewHolder();
		if (info.isTitle()) {
			view = inflater.inflate(R.layout.cjlisttitle, null);
			// Width -1 is MATCH_PARENT; the heights are raw pixels, 35 for a header row and 75 for
			// a message row.
			view.setLayoutParams(new AbsListView.LayoutParams(-1, 35));
			Drawable bg = mContext.getResources().getDrawable(R.drawable.cj_info_bg_date);
			view.setBackgroundDrawable(bg);
			holder.tvTitle = (TextView) view.findViewById(R.id.title_txt);
			holder.tvTitle.setTextColor(Color.WHITE);
		} else {
			view = inflater.inflate(R.layout.cjlistitem, null);
			view.setLayoutParams(new AbsListView.LayoutParams(-1, 75));
			view.setBackgroundColor(Color.BLACK);

			holder.mIcon = (ImageView) view.findViewById(R.id.circle_img);
			holder.tvTitle = (TextView) view.findViewById(R.id.title_txt);
			holder.tvDate = (TextView) view.findViewById(R.id.date_txt);
			holder.tvComing = (TextView) view.findViewById(R.id.author_txt);
			holder.mArrow = (ImageView) view.findViewById(R.id.arrow_img);

		}
		// The Info is tagged on the title view of both kinds of row so click code can get the
		// entry back from the view.
		holder.tvTitle.setTag(info);
		if (info.isTitle()) {
			// 日期行
			holder.tvTitle.setText(info.getInfoTitle());
		} else {
			// 内容行
			holder.tvTitle.setText(info.getInfoTitle());
			holder.tvDate.setText(info.getInfoDate());
			holder.tvComing.setText(info.getInfoComing());

			// Unread rows show the dot and white text. Read rows hide the dot with INVISIBLE,
			// which keeps its space so the text does not shift, and use the huise color.
			if (info.isRead()) {
				holder.mIcon.setVisibility(View.INVISIBLE);
				holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.huise));
				holder.tvDate.setTextColor(mContext.getResources().getColor(R.color.huise));
				holder.tvComing.setTextColor(mContext.getResources().getColor(R.color.huise));
			} else {
				holder.mIcon.setVisibility(View.VISIBLE);
				holder.tvTitle.setTextColor(Color.WHITE);
				holder.tvDate.setTextColor(Color.WHITE);
				holder.tvComing.setTextColor(Color.WHITE);
			}

		}
		return view;
	}
	
	/**
	 * The position must index infoList. The change is kept in the shared Info, so it lasts across
	 * redraws until the entry itself is replaced.
	 */
	public void setIsRead(int position){
		Info info = infoList.get(position);
		info.setRead(true);
		notifyDataSetChanged();
	}

}
