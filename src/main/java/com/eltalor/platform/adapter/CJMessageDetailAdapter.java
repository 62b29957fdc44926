/*
 * Shows chat messages from an ARResponse as two-sided bubbles. Rows whose fromId differs from the
 * user go on the left and the rest on the right. A keytype of "2" shows a static map, "3" shows an
 * image, and anything else shows the text with smileys replaced. An optional extra last row shows
 * an image being uploaded: addUploadItem stores the path and listener, getCount adds one row,
 * getView builds that row once and starts the upload once, and MyDownloadUploadListener clears the
 * upload flag when the upload finishes or fails. In edit mode, tapping a row toggles its id in
 * idds and its checkbox.
 */
package com.eltalor.platform.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltalor.platform.MyMapActivity;
import com.eltalor.platform.R;
import com.eltalor.platform.buz.AsyncImageLoader;
import com.eltalor.platform.buz.MapAsyncImageLoader;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.util.DateUtil;
import com.eltalor.platform.util.MapUtil;
import com.eltalor.platform.util.SmileyParser;
import com.eltalor.platform.util.StringUtil;
import com.eltalor.platform.util.SystemUtil;
import com.eltalor.platform.widget.CJStaticImage;
import com.eltalor.platform.widget.CJStaticMap;
import com.eltalor.platform.widget.listener.DownloadUploadListener;
import com.eltalor.platform.widget.listener.OnFinishListener;

import java.util.ArrayList;
import java.util.List;

public class CJMessageDetailAdapter extends BaseAdapter {
	/**
	 * Shared by all rows: each getView overwrites it, and newView shows whatever the last bound
	 * row left here. If parsing throws, the raw sendTime text stays. If reading it throws, the
	 * previous row's value stays.
	 */
	private String dateTime = "";
	/**
	 * Ids of the selected messages. viewOnclick adds and removes them, and getView reads them to
	 * tick checkboxes.
	 */
	public List<Integer> idds = new ArrayList<Integer>();
	private boolean isEdited = false;
	public String TAG = "CJMessageAdapter";
	/**
	 * Written only by newView; getView declares locals with the same name that hide this field.
	 */
	ViewHolder viewHolder = null;
	/**
	 * The single view used for the upload row. It is kept across calls and kept out of recycling
	 * by getView.
	 */
	private View uploadItem = null;
	/**
	 * Set by addUploadItem; cleared by the listener's onFinish only when an OnFinishListener is
	 * attached, and by onError in every case.
	 */
	private boolean hasUploadItem; //是否有上传数据
	private Context mContext;
	private ARResponse aRResponse;
	private LayoutInflater mInflater;
	private MapAsyncImageLoader asyncImageLoader;
	private AsyncImageLoader asyncImageLoader_img;
	private SmileyParser mSmileyParser;
	
	static class ViewHolder {
	
		private LinearLayout leftLayout;
		private LinearLayout rightLayout;
		private ImageView left_ibImage;
		private ImageView right_ibImage;
		private TextView left_tvSendTime;
		private TextView right_tvSendTime;
		private TextView left_tvContent;
		private TextView right_tvContent;
		private CJStaticMap left_cjstaticmap;
		private CJStaticMap right_cjstaticmap;
		private CJStaticImage left_cjstatic_img;
		private CJStaticImage right_cjstatic_img;
		private ImageView selImage;
	}

	/**
	 * user is the id compared with each row's fromId to choose the side. Each adapter builds its
	 * own pair of image loaders.
	 */
	public CJMessageDetailAdapter(Context context, ARResponse aRResponse,
			String user, boolean isEdited, SmileyParser mSmileyParser) {
		this.mContext = context;
		this.aRResponse = aRResponse;
		this.isEdited = isEdited;
		this.mInflater = LayoutInflater.from(mContext);
		this.user = user;
		this.asyncImageLoader = new MapAsyncImageLoader(mContext);
		this.asyncImageLoader_img = new AsyncImageLoader(mContext);
		this.mSmileyParser = mSmileyParser;
	}

	// 消息是否可编辑状态
	public boolean isEdited() {
		return isEdited;
	}

	public void setEdited(boolean isEdited) {
		this.isEdited = isEdited;
	}

	private String user;
	

	/**
	 * Left margin of 5dp converted to pixels, recomputed each time a row is inflated.
	 */
	int textLeftMargin;
	/**
	 * Builds the upload placeholder row: right side only, default picture shown, map and text
	 * hidden, selector hidden, and the send time taken from dateTime as it stands.
	 */
	public View newView(Context mContext, int position, ViewGroup parent) {
		textLeftMargin = SystemUtil.dip2px(mContext, 5.0F);
		viewHolder = new ViewHolder();
		View convertView = mInflater.inflate(R.layout.cj_item_msg_text, null);

		viewHolder.leftLayout = (LinearLayout) convertView
				.findViewById(R.id.leftLayout);
		viewHolder.rightLayout = (LinearLayout) convertView
				.findViewById(R.id.rightLayout);

		viewHolder.right_ibImage = (ImageView) convertView
				.findViewById(R.id.right_iv_userhead);
		viewHolder.right_tvSendTime = (TextView) convertView
				.findViewById(R.id.right_tv_sendtime);
		viewHolder.right_tvContent = (TextView) convertView
				.findViewById(R.id.right_tv_chatcontent);

		viewHolder.left_ibImage = (ImageView) convertView
				.findViewById(R.id.left_iv_userhead);
		viewHolder.left_tvSendTime = (TextView) convertView
				.findViewById(R.id.left_tv_sendtime);
		viewHolder.left_tvContent = (TextView) convertView
				.findViewById(R.id.left_tv_chatcontent);

		viewHolder.selImage = (ImageView) convertView.findViewById(R.id.iv_select);
		viewHolder.left_cjstaticmap = (CJStaticMap) convertView.findViewById(R.id.left_cjstaticmap);
		viewHolder.right_cjstaticmap = (CJStaticMap) convertView.findViewById(R.id.right_cjstaticmap);
		viewHolder.left_cjstatic_img = (CJStaticImage) convertView.findViewById(R.id.left_cjstatic_img);
		viewHolder.right_cjstatic_img = (CJStaticImage) convertView.findViewById(R.id.right_cjstatic_img);
		convertView.setTag(viewHolder);
		
		viewHolder.selImage.setVisibility(View.GONE);
		
		viewHolder.leftLayout.setVisibility(View.GONE);
		viewHolder.rightLayout.setVisibility(View.VISIBLE);
		viewHolder.right_tvSendTime.setText(dateTime);
		viewHolder.right_cjstatic_img.setVisibility(View.VISIBLE);
		viewHolder.right_cjstatic_img.setScaleImage(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cj_talk_tupian_default));
		viewHolder.right_cjstaticmap.setVisibility(View.GONE);
		viewHolder.right_tvContent.setVisibility(View.GONE);
		viewHolder.right_cjstatic_img.setVisibility(View.VISIBLE);
		return convertView;
	}

	/**
	 * Only the data is replaced. hasUploadItem is untouched, so a pending upload row stays at the
	 * end after a refresh.
	 */
	public void refresh(ARResponse aRResponse) {
		this.aRResponse = aRResponse;

		notifyDataSetChanged();
	}
	
	public boolean hasUploadItem() {
		return hasUploadItem;
	}

	@Override
	public int getCount() {
		int count = aRResponse.getRowNum();
		// Example: 10 rows plus an upload gives 11, and position 10 is the upload row.
		return (hasUploadItem ? 1 : 0) + count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private String path;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Positions the shared response on this row; every getValue below reads from it.
		aRResponse.step(position);
		// A position equal to the row count can only be the extra upload row; without one, the
		// position is out of range and an exception is thrown.
		if (aRResponse.getRowNum() == position) {
			if (hasUploadItem) {
				CJLog.print("重新构造数据--------------->");
				uploadItem = uploadItem != null ? uploadItem : newView(mContext, position, parent);
				CJLog.print("重新构造数据--------------->"+aRResponse.getRowNum());
				// finishListener is nulled right after the upload starts, so the upload starts
				// once even though getView is called for this row many times. Later calls just
				// return the same view.
				synchronized (uploadItem) {
					if (finishListener != null) {
						ViewHolder viewHolder = (ViewHolder) uploadItem.getTag();
						MyDownloadUploadListener downloadListener = new MyDownloadUploadListener(
								viewHolder.right_cjstatic_img);
						downloadListener.setOnFinishListener(finishListener);
						// Progress and completion are shown on the right-side image of the upload
						// view.
						asyncImageLoader_img.uploadImage(path, downloadListener);
						finishListener = null;
					}

				}
				return uploadItem;
			}
			throw new IllegalStateException("couldn't move cursor to position "
					+ position);
		}
		// The upload view must not be rebound as a message row, or its image would be overwritten
		// mid-upload; dropping it forces a fresh inflate.
		if (convertView != null && convertView.equals(uploadItem)) {
			convertView = null;
		}
		ViewHolder viewHolder;
		if (convertView == null) {
			textLeftMargin = SystemUtil.dip2px(mContext, 5.0F);
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.cj_item_msg_text, null);

			viewHolder.leftLayout = (LinearLayout) convertView
					.findViewById(R.id.leftLayout);
			viewHolder.rightLayout = (LinearLayout) convertView
					.findViewById(R.id.rightLayout);

			viewHolder.right_ibImage = (ImageView) convertView
					.findViewById(R.id.right_iv_userhead);
			viewHolder.right_tvSendTime = (TextView) convertView
					.findViewById(R.id.right_tv_sendtime);
			viewHolder.right_tvContent = (TextView) convertView
					.findViewById(R.id.right_tv_chatcontent);

			viewHolder.left_ibImage = (ImageView) convertView
					.findViewById(R.id.left_iv_userhead);
			viewHolder.left_tvSendTime = (TextView) convertView
					.findViewById(R.id.left_tv_sendtime);
			viewHolder.left_tvContent = (TextView) convertView
					.findViewById(R.id.left_tv_chatcontent);
			viewHolder.selImage = (ImageView) convertView
					.findViewById(R.id.iv_select);
			viewHolder.left_cjstaticmap = (CJStaticMap) convertView.findViewById(R.id.left_cjstaticmap);
			viewHolder.right_cjstaticmap = (CJStaticMap) convertView.findViewById(R.id.right_cjstaticmap);
			
			viewHolder.left_cjstatic_img = (CJStaticImage) convertView.findViewById(R.id.left_cjstatic_img);
			viewHolder.right_cjstatic_img = (CJStaticImage) convertView.findViewById(R.id.right_cjstatic_img);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Recycled views keep their old state, so colors, visibility and checkbox are set again on
		// every bind.
		viewHolder.right_tvSendTime.setTextColor(mContext.getResources()
				.getColor(R.color.cj_message_detail_time));
		//时间转换
		try {
			dateTime = aRResponse.getValue("sendTime");
			dateTime = DateUtil.parseLongDate(dateTime);

		} catch (Exception e) {

		}

		String id = aRResponse.getValue("fromId");
		
		String context =  aRResponse.getValue("context");
		CharSequence cs = mSmileyParser.replace(context);
		String messageType = aRResponse.getValue("keytype");
	
		// Messages not sent by user go on the left.
		if (!id.equals(user)) {
			viewHolder.leftLayout.setVisibility(View.VISIBLE);
			viewHolder.rightLayout.setVisibility(View.GONE);

			viewHolder.left_tvSendTime.setText(dateTime);
			viewHolder.left_tvContent.setText(cs);
			viewHolder.left_tvContent.setTextColor(mContext.getResources().getColor(R.color.cj_message_detail_font_block));
			if (messageType.equals("2")) {	//经纬度
				// The map url and the location are both derived from the message text; the url is
				// tagged on the map view before the image load starts.
				String url = MapUtil.geturl(context,mContext);
				CJStaticMap staticMap = viewHolder.left_cjstaticmap;
				staticMap.setTag(url);
				MapUtil.getLocations(mContext,context,staticMap);
				asyncImageLoader.loadImage(url, staticMap);
				viewHolder.left_cjstaticmap.setVisibility(View.VISIBLE);
				viewHolder.left_tvContent.setVisibility(View.GONE);
				viewHolder.left_cjstatic_img.setVisibility(View.GONE);
				viewHolder.left_cjstaticmap.setOnClickListener(new mapOnClick(context));
			}else if (messageType.equals("3")) {	//图片
				viewHolder.left_cjstatic_img.setVisibility(View.VISIBLE);
				final CJStaticImage cjstatic_img = viewHolder.left_cjstatic_img;
				cjstatic_img.setTag(context);
				// Tapping the image loads again from the url kept in its tag. The listener used
				// has no OnFinishListener, so finishing leaves hasUploadItem alone, but an error
				// still clears it.
				asyncImageLoader_img.loadImage(context, viewHolder.left_cjstatic_img,new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CJStaticImage staticImage = (CJStaticImage)v;
						String url = staticImage.getTag().toString();
						asyncImageLoader_img.loadImage(url,(CJStaticImage)v,new MyDownloadUploadListener((CJStaticImage)v));
					}
				});
				viewHolder.left_cjstaticmap.setVisibility(View.GONE);
				viewHolder.left_tvContent.setVisibility(View.GONE);
			}else {
				viewHolder.left_cjstaticmap.setVisibility(View.GONE);
				viewHolder.left_tvContent.setVisibility(View.VISIBLE);
				
				viewHolder.left_cjstatic_img.setVisibility(View.GONE);
			
			}
			// Only the left text gets the 5dp margin; the right side keeps its layout's margin.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.left_tvContent.getLayoutParams();
			params.leftMargin = textLeftMargin;
		} else {
			viewHolder.leftLayout.setVisibility(View.GONE);
			viewHolder.rightLayout.setVisibility(View.VISIBLE);

			viewHolder.right_tvSendTime.setText(dateTime);
			viewHolder.right_tvContent.setText(cs);
			if (messageType.equals("2")) {	//经纬度
				String url = MapUtil.geturl(context,mContext);
				CJStaticMap staticMap = viewHolder.right_cjstaticmap;
				staticMap.setTag(url);
				MapUtil.getLocations(mContext,context,staticMap);
				asyncImageLoader.loadImage(url, staticMap);
				viewHolder.right_cjstaticmap.setVisibility(View.VISIBLE);
				viewHolder.right_tvContent.setVisibility(View.GONE);
				viewHolder.right_cjstatic_img.setVisibility(View.GONE);
				viewHolder.right_cjstaticmap.setOnClickListener(new mapOnClick(context));
			}else if (messageType.equals("3")) {	//图片
				viewHolder.right_cjstatic_img.setVisibility(View.VISIBLE);
				
				// The default picture is set first so a recycled view does not show another row's
				// image while this one loads.
				viewHolder.right_cjstatic_img.setScaleImage(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cj_talk_tupian_default));
				// An image row with empty text while an upload is pending has no url yet, so it
				// keeps the default picture and no load starts.
				if("".equals(context) && hasUploadItem){
					viewHolder.right_cjstatic_img.setScaleImage(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cj_talk_tupian_default));
				}else{
					viewHolder.right_cjstatic_img.setTag(context);
					asyncImageLoader_img.loadImage(context, viewHolder.right_cjstatic_img);
				}
				viewHolder.right_cjstaticmap.setVisibility(View.GONE);
				viewHolder.right_tvContent.setVisibility(View.GONE);
				viewHolder.right_cjstatic_img.setVisibility(View.VISIBLE);
			}else {
				viewHolder.right_cjstaticmap.setVisibility(View.GONE);
				viewHolder.right_cjstatic_img.setVisibility(View.GONE);
				viewHolder.right_tvContent.setVisibility(View.VISIBLE);
			}
		}
		// The right text color is set for every row, including left rows where the right side is
		// hidden.
		viewHolder.right_tvContent.setTextColor(mContext.getResources()
				.getColor(R.color.message_list));
		
		// The checkbox is reset first, then ticked if this row's id, parsed from "id", is in idds.
		viewHolder.selImage
				.setBackgroundResource(R.drawable.cj_all_checkbox_unchecked);
		int n = StringUtil.parseInt(aRResponse
				.getValue("id"));
		for (int i = 0; i < idds.size(); i++) {
			if (idds.get(i).intValue() == n) {
				viewHolder.selImage
						.setBackgroundResource(R.drawable.cj_all_checkbox_checked);
			}
		}
		if (isEdited) {
			viewHolder.selImage.setVisibility(View.VISIBLE);
		} else {
			viewHolder.selImage.setVisibility(View.GONE);
		}
		
		// Each bind attaches a new listener carrying this row's id, so a recycled view toggles the
		// right message.
		convertView.setOnClickListener(new viewOnclick(n));
		return convertView;
	}
	
	/**
	 * Passes loader callbacks to a CJStaticImage's progress display. An OnFinishListener is
	 * attached only for the upload row.
	 */
	class MyDownloadUploadListener implements
			DownloadUploadListener {
		private OnFinishListener onFinishListener;
		private CJStaticImage holder;

		public void setOnFinishListener(OnFinishListener onFinishListener) {
			this.onFinishListener = onFinishListener;
		}

		public MyDownloadUploadListener(CJStaticImage staticImage) {
			holder = staticImage;
		}

		@Override
		public void onProgress(int progress) {
			CJLog.print("上传进度条---->"+progress);
			try {
				holder.setProgress(progress);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onStar() {
			CJLog.print("开始上传");
			try {
				holder.showProgress();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish(String url) {
			CJLog.print("上传完成0---->" + url);
			// For uploads, cleared before the callback, so the callback and the next getCount no
			// longer see the upload row.
			if (onFinishListener != null) {
				hasUploadItem = false;
				onFinishListener.onFinish(url);
			}
			try {
				holder.showProgress(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(String msg) {
			CJLog.d(TAG, "1");
			CJLog.d(TAG, "2");
			// Cleared for any failure, whether it comes from the upload row or from a reload
			// started by tapping a left image.
			hasUploadItem = false;
			CJLog.print("上传失败------>" + msg);
			try {
				holder.showProgress(false);
				if (onFinishListener != null) {
					onFinishListener.onError(msg);
				}
				CJLog.d(TAG, "3");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private OnFinishListener finishListener;

	/**
	 * Stores what getView needs for the upload row, then notifies. Calling this again before
	 * getView runs replaces the path and listener, and the existing upload view is reused.
	 */
	public void addUploadItem(String path, OnFinishListener finishListener) {
		this.path = path;
		this.finishListener = finishListener;
		hasUploadItem = true;
		notifyDataSetChanged();
	}
	
	/**
	 * 给单个信息记录添加监听器
	 * 
	 */
	class viewOnclick implements View.OnClickListener {
		/**
		 * The id of the message bound to this row when the listener was made.
		 */
		int messageId = 0;

		public viewOnclick(int id) {
			messageId = id;
		}

		@Override
		public void onClick(View v) {
			// Clicks outside edit mode do nothing. Example: idds [4, 9], tap 9 gives [4] and
			// unticks; tap 7 gives [4, 7] and ticks. The checkbox on the tapped view is updated
			// directly, without a list refresh.
			if (isEdited) {
				boolean isHave = false;
				int numV = 0;
				// An empty list is handled like an id that is not found: the id is appended.
				if (idds.size() > 0) {
					for (int i = 0; i < idds.size(); i++) {
						// The Integer is unboxed for the comparison; if an id appears more than
						// once, only its last index is removed.
						if (idds.get(i) == messageId) {
							numV = i;
							isHave = true;
						}
					}
					if (isHave) {
						idds.remove(numV);
						v.findViewById(R.id.iv_select).setBackgroundResource(
								R.drawable.cj_all_checkbox_unchecked);
					} else {
						idds.add(messageId);
						v.findViewById(R.id.iv_select).setBackgroundResource(
								R.drawable.cj_all_checkbox_checked);
					}
				} else {
					idds.add(messageId);
					v.findViewById(R.id.iv_select).setBackgroundResource(
							R.drawable.cj_all_checkbox_checked);
				}
			}
		}
	}
	
	/**
	 * Opens MyMapActivity with a fixed action and the raw message text as the "location" extra.
	 * Any exception from starting it is swallowed.
	 */
	class mapOnClick implements View.OnClickListener {
		String location;
		
		public mapOnClick(String location){
			this.location = location;
		}

		@Override
		public void onClick(View v) {
			try {
			Intent mIntent = new Intent(mContext,MyMapActivity.class);
			mIntent.setAction("com.eltalor.platform.viewlocation");
			mIntent.putExtra("location", location);
			mContext.startActivity(mIntent);
			} catch (Exception e) {
		
			}
		}
	}
}
