/*
 * A multi-select list over an ARResponse. Each row shows its content column and a checkbox image
 * that reflects whether the row's parsed id is in the public idds list. Tapping a checkbox toggles
 * that id in idds and calls notifyDataSetChanged, so visible rows are redrawn from the list.
 * getIdds and setIdds expose the selection.
 */
package com.eltalor.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PopwindowList2Adapter extends BaseAdapter {
	private ARResponse dataList;
	private LayoutInflater inflater;
	public int mPosition = -1;
	private Context myContext;
	/**
	 * The list holds selected row ids, not positions. setIdds replaces the list object, so later
	 * clicks edit whichever list was set last.
	 */
	public List<Integer> idds = new ArrayList<Integer>();
	
	public PopwindowList2Adapter(Context context, ARResponse dataList) {
		this.dataList = dataList;
		myContext = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public List<Integer> getIdds() {
		return idds;
	}
	public void setIdds(List<Integer> idds) {
		this.idds = idds;
	}
	public int getmPosition() {
		return mPosition;
	}
	public void setmPosition(int mPosition) {
		this.mPosition = mPosition;
	}
	@Override
	public int getCount() {
		return dataList.getRowNum();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		dataList.step(position);
		ViewHolder holder = new ViewHolder();
		if(convertView == null){
			convertView = inflater.inflate(R.layout.pop_multiple_list_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.multipleRadio = (ImageView) convertView.findViewById(R.id.multipleRadio);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.content.setText(dataList.getValue("content"));
		// The image is reset to unselected first because recycled views keep their last image. The
		// loop then marks the row selected if any entry equals n.
		holder.multipleRadio.setBackgroundResource(R.drawable.checkbox_nor);
		// n is final so that the click listener, which is made anew on each bind, toggles this
		// row's id even after the shared response has moved on.
		final int n = StringUtil.parseInt(dataList.getValue("id"));
		for (int i = 0; i < idds.size(); i++) {
			if (idds.get(i) == n) {
				holder.multipleRadio.setBackgroundResource(R.drawable.checkbox_sel);
			}
		}
		holder.multipleRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				boolean isSelect=false;
				int selectId=0;
				if (idds.size() > 0) {
					for (int i = 0; i < idds.size(); i++) {
						if(idds.get(i)==n){
							selectId=i;
							isSelect=true;
						}
					}
					if (isSelect) {
						// selectId is an int, so this is remove(int) by index, and it removes the
						// last matching entry. For example, with idds [4, 7] and n = 7, index 1 is
						// removed, leaving [4].
						idds.remove( selectId);
					} else {
						idds.add(n);
					}
				} else {
					idds.add(n);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	
	private static class ViewHolder {
		private ImageView multipleRadio;
		private TextView content;
		private ImageView icon;
	}
}
