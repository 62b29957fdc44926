/*
 * Shows one list row per ARResponse row with a fund number, name, net value and date read through
 * getValue after step(position). The net value text is coloured by its sign, and the layout's
 * original colours are kept on each view holder so that recycled rows can be reset.
 */
package com.eltalor.platform.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.conn.ARResponse;

/*
 * 发现基金申购信息
 * */
public class CJFindAdapter extends BaseAdapter {

	private Context mContext;
	private ARResponse response;
	private LayoutInflater mInflater;
	public CJFindAdapter(Context context, ARResponse response) {
		this.mContext = context;
		this.response = response;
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
		// Views are inflated only when none is recycled; a recycled view brings its holder back
		// through getTag.
		if (null == convertView) {
			viewHolder = new ViewHolder();
			// 按照组件呈现界面
			convertView = mInflater.inflate(R.layout.cj_find_item, null);
			
			viewHolder.tvNumber = (TextView) convertView
					.findViewById(R.id.fnumber);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.fname);
			viewHolder.tvnetValue = (TextView) convertView
					.findViewById(R.id.fnet);
			// The default colours are taken once, right after inflation and before any
			// setTextColor call, so a zero value on a reused row can restore them instead of
			// keeping the previous row's red or green.
			viewHolder.netDefaultColors = viewHolder.tvnetValue.getTextColors();
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.fdate);
			
			// 存储一定结构数据
			convertView.setTag(viewHolder);
		} else {
			// 获取一定结构数据
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//按照组件呈现界面数据
		
		viewHolder.tvNumber.setText(response.getValue("moneyNo"));
		viewHolder.tvName.setText(response.getValue("moneyName"));
		viewHolder.tvnetValue.setText(response.getValue("moneyNet"));
		// The moneyNet text must parse as a float. Negative values use lvse, positive values use
		// hongse, and zero uses the layout's default text color.
		if (Float.parseFloat(viewHolder.tvnetValue.getText()+"") < 0) {
			viewHolder.tvnetValue.setTextColor(mContext.getResources().getColor(R.color.lvse));
		} else if (Float.parseFloat(viewHolder.tvnetValue.getText()+"") > 0) {
			viewHolder.tvnetValue.setTextColor(mContext.getResources().getColor(R.color.hongse));
		} else {
			viewHolder.tvnetValue.setTextColor(viewHolder.netDefaultColors);
		}
		viewHolder.tvDate.setText(response.getValue("moneyDate"));
		return convertView;
	}

	static class ViewHolder {
		public TextView tvNumber;//对应 基金代码
		public TextView tvName;//对应基金名称
		public TextView tvnetValue;//对应 日盈百万
		public TextView tvDate;//对应产品到期日
		public ColorStateList netDefaultColors;
	}

}
