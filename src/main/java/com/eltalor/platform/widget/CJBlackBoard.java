/*
 * Shows an auto-advancing image carousel with a caption and a page indicator. The constructor
 * inflates the layout and starts a background thread that sends message 1 to mHandler at once and
 * then every 60 seconds. The handler runs on the thread that built the view and steps the gallery
 * right while isAuto is set. setImages or setBitmapList installs an adapter that repeats the
 * images endlessly, keeps the indicator in step with the selection and passes item clicks to the
 * listener from setClickListener. Touches pause and resume stepping, and detaching from the window
 * ends the thread.
 */
package com.eltalor.platform.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.widget.comps.MyGallery;
import com.eltalor.platform.widget.comps.PageControlView;

public class CJBlackBoard extends RelativeLayout {

	private int[] images;

	private TextView textview = null;
	private MyGallery gallery = null;
	private ImageAdapter mAdapter = null;
	private PageControlView pageControlView = null;
	/**
	 * Checked by mHandler on each tick. It starts true, so auto-advance is on by default, and the
	 * gallery's touch listener clears and sets it.
	 */
	private boolean isAuto = true;
	/**
	 * Null after a detach, which tells onAttachedToWindow that a new ticker thread is needed.
	 */
	Thread thread = null;
	private Runnable ticker;
	private Context context;
	

	public CJBlackBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater;
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's children, so the findViewById calls
		// below can find them.
		inflater.inflate(R.layout.cj_blackboard, this);

		gallery = (MyGallery) findViewById(R.id.blackboard_gallery);
		textview = (TextView) findViewById(R.id.blackboard_textview);
		pageControlView = (PageControlView) findViewById(R.id.blackboard_pagecontrol);
		// Periodically asks the handler to advance the gallery
		ticker = new Runnable() {
			@Override
			public void run() {
				// The interrupt from onDetachedFromWindow makes sleep throw, and the catch breaks
				// out of the loop, which ends the thread.
				while (true) {
					mHandler.sendEmptyMessage(1);
					try {
						Thread.sleep(60000);
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}

			}
		};
		// Because thread is non-null from here on, the first onAttachedToWindow does not start a
		// second ticker.
		thread = new Thread(ticker);
		thread.start();
			

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Only true after a detach has nulled thread, so a reattached view gets a fresh ticker.
		if (thread == null) {
			thread = new Thread(ticker);
			thread.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
		// Drops any tick already queued, so the gallery is not stepped after the view has left the
		// window.
		mHandler.removeMessages(1);
	}

	public void setImages(int[] images) {
		this.images = images;
		setBitmapList(this.images);
	}

	public void setText(String text) {
		textview.setText(text);
	}

	public void setBitmapList(int[] images) {

		// Null or empty input falls back to the adapter's three built-in images, so the modulo
		// arithmetic never runs on an empty list.
		if (images != null && images.length > 0) {
			mAdapter = new ImageAdapter(context,
					images);
		} else {
			mAdapter = new ImageAdapter(context);
		}

		gallery.setAdapter(mAdapter);
		// The indicator gets the real image count, not getCount, which is Integer.MAX_VALUE.
		pageControlView.setCount(mAdapter.getItemCount());
		pageControlView.generatePageControl(0);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Maps the unbounded gallery position back to an image index: with 3 images,
				// position 7 gives 7 % 3 = 1.
				pageControlView.generatePageControl(mAdapter
						.getSelectItemPosition(gallery
								.getSelectedItemPosition()));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				if (CJBlackBoard.this.clickListener != null) {
					CJBlackBoard.this.clickListener.onClick(arg1);
				}
			}
		});

		gallery.setTouchListener(new com.eltalor.platform.widget.comps.MyGallery.TouchListener() {
			@Override
			public void onTouch(MotionEvent event) {
				// A touch down pauses auto-advance and the matching up or cancel resumes it, so the timer
				// does not scroll away from an image the user is dragging.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					stop();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					start();
					break;
				}

			}
		});

	}

	/**
	 * Presents a finite image list as an endless one: getCount is Integer.MAX_VALUE and every
	 * position is reduced modulo the list length, so moving right keeps cycling through the
	 * images.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		private int[] images = { R.drawable.cj_fin_ad_pic1,
				R.drawable.cj_fin_ad_pic2, R.drawable.cj_fin_ad_pic3, };

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public ImageAdapter(Context c, int[] imageslist) {
			mContext = c;
			images = imageslist;
		}

		public int getCount() {
			return Integer.MAX_VALUE;
		}

		public Object getItem(int position) {
			return position % images.length;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView mImageView = new ImageView(mContext);
			mImageView.setBackgroundResource(images[position % images.length]);
			mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			mImageView.setTag(position % images.length);
			mImageView.setLayoutParams(new Gallery.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));
			return mImageView;
		}

		public int getItemCount() {
			return images.length;
		}

		public int getSelectItemPosition(int position) {
			return position % images.length;
		}

	}

	/**
	 * DPAD_RIGHT makes the gallery select its next item, which fires onItemSelected and moves the
	 * page indicator.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				if (isAuto) {
					gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				}

				break;
			}

		};
	};

	private void start() {
		isAuto = true;
	}

	private void stop() {
		isAuto = false;
	}
	
	/**
	 * Precondition: setImages or setBitmapList must have run, because mAdapter starts as null.
	 */
	public int getPosition(){
		return mAdapter.getSelectItemPosition(gallery
				.getSelectedItemPosition());
	}
	
	OnClickListener clickListener;

	public void setClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

}
