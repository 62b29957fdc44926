/*
 * Renders a task list from an ARResponse. Each row shows the task name, a formatted date with
 * time, and an icon. getView steps the response to the row, then reads the named columns wczt,
 * rwmc, rwlx, scrq and scsj. The icon is decided in layers, and each later rule overwrites the
 * earlier one: first a default by completion state, then a task-name keyword override, then a
 * task-type override. Completed rows also get colored text through ActivityUtil.setTextLinear.
 */
package com.eltalor.platform.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.StringUtil;

import java.text.ParseException;

public class MyMotListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ARResponse liststr;
	private LinearLayout.LayoutParams layoutParams;
	private Context mContext;
	String time= "";
	private String msgTime;

	public MyMotListAdapter(Context context, ARResponse resopnse) {
		inflater = LayoutInflater.from(context);
		this.liststr = resopnse;
		mContext=context;
	}

	public class ViewHolder {
		ImageView select;
		TextView name;
		TextView time;
	}

	@Override
	public int getCount() {
		return liststr.getRowNum();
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
		// This comes before inflation, but it only has to precede the getValue calls below, which
		// all read from the row it selects.
		liststr.step(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.cj_customers_mot_item, null);
			holder.select = (ImageView)convertView.findViewById(R.id.select);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			
			String wczt = liststr.getValue("wczt");//完成状态
			String rwmc = liststr.getValue("rwmc");//任务名称
			String rwlx = liststr.getValue("rwlx");//任务类型
			
			holder.name.setText(rwmc);
			// Text and icon are cleared before the branch. This keeps a recycled view from showing
			// the previous row's time or icon when date parsing fails.
			holder.time.setText("");
			holder.select.setBackgroundResource(0);
			// If parDate throws ParseException, the throw happens while the argument is being
			// built. The time then stays empty and the icon stays cleared. For a completed row,
			// the name has already been recolored by that point.
			try {
				if(wczt.equals("1")){//完成
					int colots = mContext.getResources().getColor(R.color.cj_customersInfo_color);  
					ActivityUtil.setTextLinear(mContext, holder.name, rwmc, colots);
					ActivityUtil.setTextLinear(mContext, holder.time, StringUtil.parDate(liststr.getValue("scrq"),"yyyy.MM.dd")+" "+liststr.getValue("scsj"), colots);
					holder.select.setBackgroundResource(R.drawable.cj_ksts_h);
				}else{//未完成
					holder.name.setText(rwmc);
					String vaule = StringUtil.parDate(liststr.getValue("scrq"), "yyyy.MM.dd")+" "+liststr.getValue("scsj");
					holder.time.setText(vaule);
					holder.select.setBackgroundResource(R.drawable.cj_ksts_b);
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			//重新设置_提醒图片
			if(rwmc.contains("生日提醒") || rwmc.contains("潜在客户未开发提醒") || rwmc.contains("客户资金大额转入") || rwmc.contains("客户资金大额转出") || rwmc.contains("商机提醒") || rwmc.contains("客户单只股票亏损提示")){
				// The split array only decides how many passes run, and every pass applies the
				// same checks. Checks run top to bottom, so the last matching keyword sets the
				// icon. A name matched only by 商机提醒 has no inner check and keeps the earlier icon.
				String[] idds = rwmc.split("_"); 
				for(int t = 0 ; t < idds.length ; t++){
					if(rwmc.contains("生日提醒")){//生日提醒
						if(wczt.equals("1")){//完成
							holder.select.setBackgroundResource(R.drawable.cj_sr_h);
						}else{//未完成
							holder.select.setBackgroundResource(R.drawable.cj_sr_b);
						}
					}
					if(rwmc.contains("潜在客户未开发提醒")){//潜在客户未开发提醒
						if(wczt.equals("1")){//完成
							holder.select.setBackgroundResource(R.drawable.cj_qzkh_h);
						}else{//未完成
							holder.select.setBackgroundResource(R.drawable.cj_qzkh_b);
						}
					}
					if(rwmc.contains("客户资金大额转入")){//客户资金大额转入
						if(wczt.equals("1")){//完成
							holder.select.setBackgroundResource(R.drawable.cj_zr_h);
						}else{//未完成
							holder.select.setBackgroundResource(R.drawable.cj_zr_b);
						}
					}
					if(rwmc.contains("客户资金大额转出")){//客户资金大额转出
						if(wczt.equals("1")){//完成
							holder.select.setBackgroundResource(R.drawable.cj_zc_h);
						}else{//未完成
							holder.select.setBackgroundResource(R.drawable.cj_zc_b);
						}
					}
					if(rwmc.contains("客户单只股票亏损提示")){//客户单只股票亏损提示
						if(wczt.equals("1")){//完成
							holder.select.setBackgroundResource(R.drawable.cj_ksts_h);
						}else{//未完成
							holder.select.setBackgroundResource(R.drawable.cj_ksts_b);
						}
					}
				}
			}
			
			//重新设置_任务类型图片
			if(rwlx.contains("2")){
				// Type checks run after the keyword block, so any matching type replaces a keyword
				// icon. Completion state still chooses between the two variants.
				if(wczt.equals("1")){//完成
					holder.select.setBackgroundResource(R.drawable.cj_sj_h);
				}else{//未完成
					holder.select.setBackgroundResource(R.drawable.cj_sj_b);
				}
			}
			// Because contains is used, a type such as "23" matches both this check and the "2"
			// check above. This later check wins, giving the planned-task icon.
			if(rwlx.contains("3")){//计划任务 
				if(wczt.equals("1")){//完成
					holder.select.setBackgroundResource(R.drawable.cj_jhrw_h);
				}else{//未完成
					holder.select.setBackgroundResource(R.drawable.cj_jhrw_b);
				}	
			}
			
			if(rwlx.contains("4")){//潜在客户
				if(wczt.equals("1")){//完成
					holder.select.setBackgroundResource(R.drawable.cj_qzkh_h);
				}else{//未完成
					holder.select.setBackgroundResource(R.drawable.cj_qzkh_b);
				}
			}
			
			if(rwlx.contains("5")){//自定义任务
				if(wczt.equals("1")){//完成
					holder.select.setBackgroundResource(R.drawable.cj_zdyrw_h);
				}else{//未完成
					holder.select.setBackgroundResource(R.drawable.cj_zdyrw_b);
				}
			}
		
		return convertView;
	}
}
