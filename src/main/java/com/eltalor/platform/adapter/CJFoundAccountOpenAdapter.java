/*
 * Lists ARResponse rows in two modes chosen by index: 1 shows account rows with open date and
 * holder status, any other value shows selectable rows with a checkbox image. The selection lives
 * in the public lists idds, names and viewLists, which tapping the image adds to or removes from
 * before notifyDataSetChanged redraws the list. getView reads the check state back from idds on
 * every call.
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

/**
 * 描述：基金账户
 *
 */
public class CJFoundAccountOpenAdapter extends BaseAdapter {
	private Context mContext;
	private ARResponse response;
	private LayoutInflater mInflater;
	/**
	 * idds holds the fund_company values of selected rows, names their exchange_name values, and
	 * viewLists a response reference for each selection; the three grow and shrink together.
	 */
	public List<String> idds = new ArrayList<String>();
	public List<String> names = new ArrayList<String>();
	public List<ARResponse> viewLists = new ArrayList<ARResponse>();
	// 0基金申购1基金账户
	private int index;
	public CJFoundAccountOpenAdapter(Context context, ARResponse response,
			int index) {
		this.mContext = context;
		this.response = response;
		this.index = index;
		this.mInflater = LayoutInflater.from(mContext);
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
	public View getView(int position, View convertView, ViewGroup arg2) {
		// 加载参数
		response.step(position);
		ViewHolder viewHolder = null;
		if (null == convertView) {
			viewHolder = new ViewHolder();
			// 按照组件呈现界面
			convertView = mInflater.inflate(R.layout.cj_fund_account_open_item,
					null);

			viewHolder.circleImg = (ImageView) convertView
					.findViewById(R.id.circleimg);
			viewHolder.foundName = (TextView) convertView
					.findViewById(R.id.fundNumber);
			viewHolder.foundCode = (TextView) convertView
					.findViewById(R.id.fundName);
			viewHolder.openDate = (TextView) convertView
					.findViewById(R.id.opendate);
			viewHolder.state = (TextView) convertView.findViewById(R.id.state);

			// 存储一定结构数据
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 按照组件呈现界面数据
		if(index != 1){
			viewHolder.circleImg.setVisibility(View.VISIBLE);
			viewHolder.foundName.setText(response.getValue("position_str"));
			viewHolder.foundCode.setText(response.getValue("exchange_name"));
			viewHolder.openDate.setVisibility(View.GONE);
			viewHolder.state.setVisibility(View.GONE);
			// The image is first reset to unchecked because views are recycled; without the reset,
			// a reused view would keep the previous row's checked image.
			viewHolder.circleImg.setBackgroundResource(R.drawable.cj_all_checkbox_unchecked);
			// The row's values are captured now because the response is stepped to other rows
			// before the click happens; the listener uses only these copies.
			final String n = response.getValue("fund_company").toString();
			final String fundName = response.getValue("exchange_name");
			for (int j = 0; j < idds.size(); j++) {
				if(idds.get(j).equals(n)){
					viewHolder.circleImg.setBackgroundResource(R.drawable.cj_all_checkbox_checked);
				}
			}
			viewHolder.circleImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean isSelect = false;
					int selectId = 0;
					// A tap toggles the selection: when idds already holds n, that entry is
					// removed from idds by index while names and viewLists drop their first equal
					// element; otherwise all three lists gain an entry.
					if(idds.size() > 0) {
						for (int j = 0; j < idds.size(); j++) {
							if(idds.get(j).equals(n)){
								selectId = j;
								isSelect = true;
							} 
						}
						if(isSelect){
							idds.remove(selectId);
							names.remove(fundName);
							// Each add puts the same response reference into viewLists, so this
							// remove drops one occurrence of it.
							viewLists.remove(response);
						}else{
							idds.add(n);
							names.add(fundName);
							viewLists.add(response);
						}
					}else{
						idds.add(n);
						names.add(fundName);
						viewLists.add(response);
					}
					// Redrawing makes getView re-check idds, which flips the image for this row.
					notifyDataSetChanged();
				}
			});

		}else{
			// Account mode hides the checkbox and shows stock_account with the opening date and
			// holder status.
			viewHolder.circleImg.setVisibility(View.GONE);
			viewHolder.foundName.setText(response.getValue("stock_account"));
			viewHolder.foundCode.setText(response.getValue("exchange_name"));
			try {
				// If the date fails to parse, the error is printed and the text is cleared.
				String openDates = StringUtil.parDate(response.getValue("open_date"));
				viewHolder.openDate.setText(openDates);
			} catch (Exception e) {
				e.printStackTrace();
				viewHolder.openDate.setText("");
			}
			viewHolder.state.setText(response.getValue("holder_status"));
		}
		return convertView;
	}
	
	public void remove(View view) {
		if(view!=null){
			viewLists.remove(view);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * A null argument is ignored; only viewLists loses its first equal entry, while idds and names
	 * stay as they are, so the check images, which follow idds, do not change.
	 */
	public void remove(ARResponse arr) {
		if(arr!=null){
			viewLists.remove(arr);
			notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		public ImageView circleImg;
		public TextView foundName;
		public TextView foundCode;
		public TextView openDate;
		public TextView state;
	}
}
