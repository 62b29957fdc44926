/*
 * Lists the rows of one response, showing each row's jcsj and jcfs columns in the time and message
 * text views of a recycled item layout. The row count is read from the response on every call, so
 * the list follows the response object it holds.
 */
package com.eltalor.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.conn.ARResponse;

/**
 * 客户接触记录列表（toching表：jcsj接触时间，jcfs接触方式）
 */
public class CJCustomersInfoAdapter extends BaseAdapter {
	private ARResponse response;
	private LayoutInflater inflater;

	public CJCustomersInfoAdapter(Context context, ARResponse response) {
		this.response = response;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return response.getRowNum();
	}

	@Override
	public Object getItem(int position) {
		// The item is just its position; row data is read from the response by index in getView.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cj_customers_info_item, null);
		}
		((TextView) convertView.findViewById(R.id.time)).setText(response.getValue(position, "jcsj"));
		((TextView) convertView.findViewById(R.id.msg)).setText(response.getValue(position, "jcfs"));
		return convertView;
	}
}
