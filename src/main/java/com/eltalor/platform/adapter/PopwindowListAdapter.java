/*
 * Shows a response as a single-choice list: column 1 is the visible text, and the row equal to
 * mPosition gets the selected radio image while the others get the normal one. getSelID reads
 * column 0 of that row. Changing the selection with setmPosition only affects rows drawn after it,
 * so visible rows update after notifyDataSetChanged.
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

/**
 * 单选列表：第0列为值，第1列为显示文字，mPosition为选中行
 */
public class PopwindowListAdapter extends BaseAdapter {
	private ARResponse dataList;
	private LayoutInflater inflater;
	private int mPosition;

	public PopwindowListAdapter(Context context, ARResponse dataList, int position) {
		this.dataList = dataList;
		this.mPosition = position;
		inflater = LayoutInflater.from(context);
	}

	public void setmPosition(int mPosition) {
		this.mPosition = mPosition;
	}

	/**
	 * 选中行的值
	 */
	public String getSelID() {
		// mPosition is not range-checked here; it is passed straight to the response.
		return dataList.getValue(mPosition, 0);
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pop_simple_list_item, null);
		}
		TextView content = (TextView) convertView.findViewById(R.id.content);
		ImageView radio = (ImageView) convertView.findViewById(R.id.simpleRadio);
		content.setText(dataList.getValue(position, 1));
		// Both branches set a background, so a recycled row never keeps a stale selected mark.
		radio.setBackgroundResource(position == mPosition ? R.drawable.radio_sel : R.drawable.radio_nor);
		return convertView;
	}
}
