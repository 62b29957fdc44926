/*
 * Multiple-choice list built on a CJList whose rows have a chooise column that holds 0 for
 * unchecked and any other value for checked. Tapping a row's icon flips that value in the shared
 * ARResponse, reports the new state to a MultChooseListener and redraws the list.
 */
package com.eltalor.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.eltalor.platform.R;
import com.eltalor.platform.buz.InfoManager;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.util.StringUtil;
import com.eltalor.platform.widget.listener.ViewBinder;

public class CJMultipleChoise extends RelativeLayout {
	private CJList listDate;
	private Context mContext;
	private ARResponse response = new ARResponse();
	private int[] mTo;
	private String[] mFrom;// 自定义数组
	private MultChooseListener mlistener;

	public CJMultipleChoise(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public CJMultipleChoise(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
		initData();
	}

	private void initViews() {
		LayoutInflater li = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.cj_multiple_choise, this);
		listDate = (CJList) findViewById(R.id.openstyle);
		// The chooise column binds to styleicon and itemText binds to itemText, in matching order.
		mTo = new int[] { R.id.styleicon, R.id.itemText };
		mFrom = new String[] { "chooise", "itemText" };

	}

	public void setData(ARResponse response) {
		// refresh ignores a null response and leaves the old rows showing, while the field below
		// becomes null and later taps do nothing.
		listDate.refresh(response);
		this.response = response;
		listDate.setViewBinder(chooseBinder);
	}

	private void initData() {
		try {
			// The adapter and this field hold the same ARResponse object, so updates made in the
			// click handler are seen by the adapter.
			response = InfoManager.getOpenStyle(mContext);
			listDate.setData(mContext, response, null,
					R.layout.cj_multiple_item, mFrom, mTo);

			listDate.setViewBinder(chooseBinder);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	ViewBinder chooseBinder = new ViewBinder() {

		@Override
		public boolean setViewValue(View view, Object data, int position,
				String from) {
			if ("chooise".equals(from)) {
				// A null value is drawn as checked; only the exact string 0 counts as unchecked.
				if (data == null || !data.equals("0")) {
					view.setBackgroundResource(R.drawable.cj_multiple_checked);
				} else {
					view.setBackgroundResource(R.drawable.cj_multiple_unchecked);
				}
				// A new click listener is attached on every bind, and the tag records the row so
				// that the handler knows which row to flip.
				view.setOnClickListener(new OnChooseClickListener());
				view.setTag(position);
			}
			// Returning false lets CJList's default text or image binding still run for these
			// views.
			return false;
		}
	};

	private class OnChooseClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				int position = StringUtil.parseInt(v.getTag().toString());
				if (response != null) {
					response.step(position);
					// Flips 0 to 1 and any other value to 0, then reports the new state; any
					// failure, including a missing MultChooseListener, is caught and printed, and
					// an update already made stays in the response.
					if (response.getValue("chooise").equals("0")) {
						response.update(position,
								response.getFieldIndex("chooise"), "1");
						mlistener.onChoosed(1, position);

					} else {
						response.update(position,
								response.getFieldIndex("chooise"), "0");
						mlistener.onChoosed(0, position);
					}
					listDate.getCJBaseAdapter().notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();

			}

		}
	}

	/**
	 * 多选监听器
	 * 
	 */
	public interface MultChooseListener {
		/**
		 * 
		 * state:1：以选。0：取消选中 position:被选的行
		 */
		public void onChoosed(int state, int position);
	}

	/**
	 * 设置被选监听器
	 * 
	 * @param listener
	 */
	public void setOnChooseListener(MultChooseListener listener) {
		this.mlistener = listener;
	}

}
