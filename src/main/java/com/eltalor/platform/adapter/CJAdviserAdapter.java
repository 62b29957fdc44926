/*
 * Feeds a chat-style list of adviser messages from one of two sources chosen by tag: a list of
 * CJMsgAdviser entries when tag is 1, or an ARResponse for any other value. getCount and getView
 * both branch on tag, so only the source matching tag is ever read. Each getView call inflates a
 * fresh left or right bubble layout and fills its time and content text from the chosen source.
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
import com.eltalor.platform.model.CJMsgAdviser;

import java.util.List;

/**
 * 描述：顾问信息
 *
 */
public class CJAdviserAdapter extends BaseAdapter {
	private Context mContext;
	private ARResponse aRResponse;
	private LayoutInflater mInflater;
	private List<CJMsgAdviser> MsgAdviserList;
	
	// 1：使用 MsgAdviserList（聊天内容）；其他：使用 ARResponse
	private int tag=-1;
	public CJAdviserAdapter(Context ct, List<CJMsgAdviser> _MsgAdviserList,int t) {
		this.mContext = ct;
		this.MsgAdviserList = _MsgAdviserList;
		this.mInflater = LayoutInflater.from(mContext);
		this.tag=t;
	}

	public CJAdviserAdapter(Context ct, ARResponse _aRResponse,int t) {
		this.mContext = ct;
		this.aRResponse = _aRResponse;
		this.mInflater = LayoutInflater.from(mContext);
		this.tag=t;
	}
	
	@Override
	public int getCount() {
		// Only the source matching tag is read here and in getView, so the constructor used must
		// supply the source that matches the tag passed with it.
		return tag==1?MsgAdviserList.size():aRResponse.getRowNum();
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
	public int getItemViewType(int position) {
		CJMsgAdviser entity = new CJMsgAdviser();
		return entity.getMsgType() ? IMsgViewType.IMVT_CLIENT_MSG : IMsgViewType.IMVT_ADVISER_MSG;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// isComMsg stays true when tag is not 1, so ARResponse rows always get the left layout; in
		// that mode step(position) moves the response to the row that the msgdate and breviary
		// reads below return.
		boolean isComMsg = true;
		CJMsgAdviser entity = null;
		// 加载参数
		if (1 == tag) {
			entity = MsgAdviserList.get(position);
			isComMsg = entity.getMsgType();
		} else
			aRResponse.step(position);

		ViewHolder viewHolder = null;
		// 每次都重新创建视图，左右两种布局不复用 convertView
		if (true) {
			viewHolder = new ViewHolder();
			int layout_id = R.layout.cj_item_msg_text_right;
			if (isComMsg) layout_id = R.layout.cj_item_msg_text_left;
			// 设置样式布局呈现不同格式项
			convertView = mInflater.inflate(layout_id, null);
			// 按照组件呈现界面
			viewHolder.ibImage = (ImageView) convertView.findViewById(R.id.iv_userhead);
			viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			viewHolder.isComMsg = isComMsg;
			// 存储一定结构数据
			convertView.setTag(viewHolder);
		} else {
			// 获取一定结构数据
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//按照组件呈现界面数据
		if (1 == tag) {
			viewHolder.tvSendTime.setText(entity.getTimeStr());
			viewHolder.tvContent.setText(entity.getMsg());
		}else{
			viewHolder.tvSendTime.setText(aRResponse.getValue("msgdate"));
			viewHolder.tvContent.setText(aRResponse.getValue("breviary"));
		}
		return convertView;
	}

	static class ViewHolder {
		public ImageView ibImage;
		public TextView tvSendTime;
		public TextView tvContent;
		public boolean isComMsg = true;
	}
	
	public interface IMsgViewType {
		/**
		 * These are the two values getItemViewType returns: a true getMsgType maps to
		 * IMVT_CLIENT_MSG, false to IMVT_ADVISER_MSG.
		 */
		int IMVT_ADVISER_MSG  = 0;
		int IMVT_CLIENT_MSG   = 1;
	}
}
