/*
 * Binds each row of an ARResponse to a list item with two text lines and a checkbox-style image.
 * The row count comes from the response. getView positions the response on the requested row, then
 * reads columns 2, 3 and 5 by index. Inflated views are reused through a ViewHolder kept in the
 * view tag.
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

public class MessageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ARResponse response;
	private Context context;
	class ViewHolder {
		TextView myTextView;
		TextView myTextView1;
		ImageView myImageView;
	}

	public MessageAdapter(Context context, ARResponse arResponse) {
		super();
		this.context = context;
		response = arResponse;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return response.getRowNum();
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_icon_text, null);
			holder.myTextView = (TextView) convertView
					.findViewById(R.id.myText);
			holder.myTextView1 = (TextView) convertView
					.findViewById(R.id.myText1);
			holder.myImageView = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// This must stay ahead of the getValue calls below, which read by column index from
		// whatever row step selects.
		response.step(position);
		holder.myTextView.setText(response.getValue(2));
		holder.myTextView1.setText(response.getValue(3));
		
		// Only an exact "0" in column 5 shows the checked image, while "00" or " 0" show
		// unchecked. Both branches set the image, so a recycled view never keeps the previous
		// row's state.
		if ("0".equals(response.getValue(5).toString())) {
			holder.myImageView.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.cj_all_checkbox_checked));
		} else {
			holder.myImageView.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.cj_all_checkbox_unchecked));
		}

		return convertView;
	}
}
