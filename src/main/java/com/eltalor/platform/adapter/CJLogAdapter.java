/*
 * Lists the rows of an ARResponse, showing the value in column 1 of each row next to a delete
 * icon. Tapping the icon posts a message to the supplied Handler with what 3 and that value as
 * obj. The response keeps one current row, so both getView and the click listener call
 * step(position) before getValue(1).
 */
package com.eltalor.platform.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.conn.ARResponse;

public class CJLogAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private ARResponse aRResponse;
	static class ViewHolder {
		public TextView name;
		public ImageView logDel;
	}
	/**
	 * Shared by every row and overwritten by each getView and each click, so it only ever holds
	 * the value read most recently.
	 */
	String name="";
    private Handler hander;

	public CJLogAdapter(Context context, ARResponse aRResponse, Handler hander) {
		this.mContext = context;
		this.aRResponse = aRResponse;
		this.hander = hander;
		mInflater = LayoutInflater.from(mContext);

	}


	@Override
	public int getCount() {
		return aRResponse.getRowNum();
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
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		// Moves the shared response to this row; getValue(1) reads whichever row was stepped to
		// last.
		aRResponse.step(position);
		ViewHolder viewHolder = null;

		// 每次都重新创建列表项,不复用convertView
		if (true) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.cj_login_item, null);
			// Width -1 is MATCH_PARENT; the height is 47 raw pixels.
			convertView.setLayoutParams(new AbsListView.LayoutParams(-1, 47));
			viewHolder.logDel = (ImageView) convertView.findViewById(R.id.logDel);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
	
		name = aRResponse.getValue(1);
		viewHolder.name.setText(name);
		viewHolder.logDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The response is stepped again on click because other getView calls have moved it
				// to other rows since this row was bound.
				aRResponse.step(position);
				name = aRResponse.getValue(1);
		        Message msg = new Message();
		        msg.obj=name;
		        // Receivers tell this message apart by what 3; obj carries the row's column 1
		        // value.
		        msg.what=3;
		        hander.sendMessage(msg);
			}
		});
		return convertView;
	}
	
	

}
