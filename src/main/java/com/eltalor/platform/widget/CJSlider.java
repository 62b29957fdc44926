/*
 * Shows adapter item views as a horizontal row of equal cells with an image slider behind the
 * checked cell, and moves the slider when a cell is touched or chosen in code. setData wraps plain
 * strings in the inner default adapter, and data changes reach the view through a DataSetObserver
 * that sets mDataChanged and requests layout. onMeasure then clears the children and, whenever
 * none exist, rebuilds them: the slider image first, then one view per adapter item. onLayout
 * places the cells left to right and puts the slider at the checked cell unless an animation is
 * running. checkItem animates the slider, then stores the index in the adapter, which triggers
 * that rebuild, and notifies the SliderChange listener.
 */
package com.eltalor.platform.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.util.AttrsUtil;
import com.eltalor.platform.util.SystemUtil;
import com.eltalor.platform.widget.listener.SliderChange;

import java.util.LinkedList;
import java.util.Queue;

public class CJSlider extends AdapterView<ListAdapter>{
	private static final String TAG = "CJMenuGroup";
	private static final String NAMESPACE = "com.eltalor.platform.widget.cjslider";
	private static final int DEFAULT_VIEW_MARGIN = 0;
	private static final int DEFAULT_SLIDER_MARGIN = 0;
	/**
	 * Default slider animation length, handed to setDuration in checkItem and so read as
	 * milliseconds.
	 */
	private static final int DEFULT_SPEED = 400;
	
	/**
	 * Per-cell size in pixels computed in onMeasure; width is also the step the slider moves per
	 * index in onLayout and checkItem.
	 */
	private int width;
	private int height;
	
	/**
	 * Both constructors overwrite all four margins, so these initial values never take effect;
	 * view margins space the cells, slider margins inset the slider.
	 */
	private int view_left_margin = DEFAULT_VIEW_MARGIN;
	private int view_top_margin = 2;

	private int slider_left_margin = 10;
	private int slider_top_margin = 2;
	/**
	 * xPoint is the slider's left edge from the last layout, and xOffset the translation the
	 * latest animation ends at, so a following animation starts from there.
	 */
	private int xPoint;
	private int xOffset;
	private int ivWidth;
	private int ivHeight;
	private int yOffset;
	private int yPoint;

	/**
	 * True from animation start to end; while set, touches select nothing and onLayout leaves the
	 * slider's bounds alone.
	 */
	private boolean isanimation=false;
	private Context context;
	private boolean hasAnimation;
	private Drawable sliderImage;
	private int sliderSpeed;
	private ImageView iv;
	private SliderChange checkListener;
	/**
	 * Checked cell index, set by touch or checkItem; the default adapter keeps its own copy
	 * through setIndex.
	 */
	private int checkIndex;
	/**
	 * Supplies convertView to getView; poll returns null on an empty queue, and the adapter then
	 * inflates a fresh view.
	 */
	private Queue<View> mRemovedViewQueue = new LinkedList();
	/**
	 * Set by the data observer while holding this view's lock and consumed in onMeasure to clear
	 * and rebuild the children.
	 */
	private boolean mDataChanged = false;
	private	int sliderImageResourceId;
	
	
	public CJSlider(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Reads each setting from XML attributes in NAMESPACE, falling back to the defaults; the four
	 * margins pass through SystemUtil.dip2px, while sliderSpeed is used as given. This form does
	 * not call init, so it creates the slider view itself.
	 */
	public CJSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		
		this.view_left_margin = SystemUtil.dip2px(context,AttrsUtil.getIntValue(context,NAMESPACE, attrs, "viewLeftMargin", DEFAULT_VIEW_MARGIN));
		this.view_top_margin = SystemUtil.dip2px(context,AttrsUtil.getIntValue(context,NAMESPACE, attrs, "viewTopMargin", DEFAULT_VIEW_MARGIN));
		this.slider_left_margin =  SystemUtil.dip2px(context,AttrsUtil.getIntValue(context,NAMESPACE, attrs, "sliderLeftMargin", DEFAULT_SLIDER_MARGIN));
		this.slider_top_margin =  SystemUtil.dip2px(context,AttrsUtil.getIntValue(context,NAMESPACE, attrs, "sliderTopMargin", DEFAULT_SLIDER_MARGIN));
		this.hasAnimation = AttrsUtil.getBooleanValue(context,NAMESPACE,attrs,"hasAnimation", true);
		this.sliderSpeed = AttrsUtil.getIntValue(context,NAMESPACE,attrs,"sliderSpeed", DEFULT_SPEED);
		sliderImage = AttrsUtil.getDrawableValue(context,NAMESPACE, attrs, "sliderImage", R.drawable.demo_bar);
		
		iv = new ImageView(context);
		iv.setBackgroundDrawable(sliderImage);
	
	}
	
	/**
	 * SliderDefaultAdapter's index starts at 0, so the first item is drawn in the selected colour
	 * until another cell is checked.
	 */
	public void setData(String[] items){
		this.setAdapter(new SliderDefaultAdapter(context,items));
	}
	
	/**
	 * Defaults for an instance created in code: zero margins, animation on, DEFULT_SPEED and the
	 * demo_bar drawable.
	 */
	private void init(Context context){
		this.context = context;
		
		this.view_left_margin = DEFAULT_VIEW_MARGIN;
		this.view_top_margin = DEFAULT_VIEW_MARGIN;
		this.slider_left_margin =  DEFAULT_SLIDER_MARGIN;
		this.slider_top_margin =  DEFAULT_SLIDER_MARGIN;
		this.hasAnimation = true;
		this.sliderSpeed = DEFULT_SPEED;
		sliderImage = getResources().getDrawable(R.drawable.demo_bar);
		
		iv = new ImageView(context);
		iv.setBackgroundDrawable(sliderImage);
	}
	private BaseAdapter mAdapter;

	
	
	/**
	 * The adapter must be a BaseAdapter because of the cast, and non-null because its observer is
	 * registered at once. The previous adapter's observer is removed first, so its changes stop
	 * requesting layout here.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mDataObserver);
		mAdapter = (BaseAdapter) adapter;
		mAdapter.registerDataSetObserver(mDataObserver);
	}

	/**
	 * onChanged flags a full rebuild; onInvalidated only requests measure and layout without the
	 * flag, so the existing children are kept.
	 */
	private DataSetObserver mDataObserver = new DataSetObserver() {
		public void onChanged() {
			synchronized (CJSlider.this) {
				mDataChanged = true;
			}

			invalidate();
			requestLayout();
		}

		public void onInvalidated() {
			invalidate();
			requestLayout();
		}
	};
	/**
	 * The adapter must be set and hold at least one item before the first measure, because its
	 * count divides the width. Children are built only when none exist, so later passes keep their
	 * sizes until a data change clears them. Example: measured width 400, four items and
	 * view_left_margin 5 give width 400 / 4 - 10 = 90; slider_left_margin 10 then gives a slider
	 * 70 wide.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int specSize_Widht = measureWidth(widthMeasureSpec);
		int specSize_Heigth = measureHeigth(heightMeasureSpec);
		setMeasuredDimension(specSize_Widht, specSize_Heigth);

		if (mDataChanged) {
			// Clearing first drops the filled-after translation, so it is not added on top of the
			// position onLayout gives the slider for the new index.
			iv.clearAnimation();
			removeAllViewsInLayout();
			mDataChanged = false;
		}
		
		if(this.getChildCount()==0){
		width = this.getMeasuredWidth()/mAdapter.getCount()-2*view_left_margin;
		height = this.getMeasuredHeight()-2*view_top_margin;
		
		ivWidth  = width-slider_left_margin*2;
		// The slider spans the full measured height less its own top and bottom margins, while
		// cells lose view_top_margin on both sides.
		ivHeight = this.getMeasuredHeight()-slider_top_margin*2;

		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Added before the items, the slider is child 0 and so is drawn beneath them.
		this.addViewInLayout(iv, -1, params);
		
		iv.measure(MeasureSpec.makeMeasureSpec(ivWidth,MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(ivHeight,MeasureSpec.EXACTLY));
		
		for(int index = 0; index < mAdapter.getCount();index++){
			View child = null;
			child = mAdapter.getView(index, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, -1);
		}
	}
	}
			
	/**
	 * Every mode returns the spec size, so the width always follows what the parent offers.
	 */
	private int measureWidth(int widthMeasureSpec) {
		int measure_mode = MeasureSpec.getMode(widthMeasureSpec);
		int measure_size = MeasureSpec.getSize(widthMeasureSpec);
		return measure_size;
	}

	/**
	 * EXACTLY keeps the given size, AT_MOST becomes a fixed 40 pixels, and UNSPECIFIED falls
	 * through with the spec's own size.
	 */
	private int measureHeigth(int heigthMeasureSpec) {
		int measure_mode = MeasureSpec.getMode(heigthMeasureSpec);
		int measure_size = MeasureSpec.getSize(heigthMeasureSpec);
		if (measure_mode == MeasureSpec.EXACTLY) {
		} else if (measure_mode == MeasureSpec.AT_MOST){
			measure_size = 40;
		}
		return measure_size;
	}
	
	/**
	 * Adds with the request-layout flag set, since this runs inside onMeasure, then forces the
	 * cell to exactly width by height.
	 */
	private void addAndMeasureChild(View child, int viewPos) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
		}
		addViewInLayout(child, viewPos, params, true);
		child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	/**
	 * Cells advance by width plus view_left_margin, leaving that gap to the left of each: with
	 * width 90 and margin 5 they span 5–95, 100–190, 195–285. The slider advances by width alone,
	 * at checkIndex * width + slider_left_margin.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int count = this.getChildCount();
			
			int lengthX = 0;
			int lengthY = 0;

			for (int i = 0; i < count; i++) {
				View child = this.getChildAt(i);
				// Any ImageView child is treated as the slider.
				if(child instanceof ImageView){
					// While an animation runs the slider keeps its old bounds, so the translation
					// stays relative to them; otherwise it is placed directly at the checked cell.
					if(!isanimation || !hasAnimation){
						xOffset =0;
						xPoint = this.checkIndex * this.width + this.slider_left_margin;
						yPoint = this.slider_top_margin;
						child.layout(xPoint,yPoint + xOffset,xPoint + child.getMeasuredWidth() ,yPoint + child.getMeasuredHeight());
					}
					 
				}
				else{
					// These locals hide the width and height fields for the rest of the loop body.
					int width = child.getMeasuredWidth();
					int height = child.getMeasuredHeight();
				
					lengthX += width + view_left_margin;
					lengthY = height + view_top_margin;
					child.layout(lengthX - width, lengthY - height, lengthX,lengthY);
				}
			}
	}
	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}
	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		
	}
	
	
	/**
	 * Moves the slider to cell i, which is not range-checked. The translation runs from xOffset to
	 * the distance between the target and the laid-out edge xPoint: width 90, slider_left_margin
	 * 10, xPoint 10 and i 2 give 2 * 90 - 10 + 10 = 180, ending at 190. With animation the index
	 * and listener are updated when it ends; without, at once.
	 */
	public void checkItem(final int i){
		checkIndex = i; 

		if(hasAnimation){
			// Start and end Y are both yOffset, so the slider only moves sideways.
			TranslateAnimation animation = new TranslateAnimation(xOffset,
				checkIndex * width-xPoint + slider_left_margin,yOffset, yOffset);
			animation.setDuration(sliderSpeed);
			// fillAfter keeps the slider drawn at the end offset until onMeasure clears the
			// animation during the rebuild that setIndex triggers.
			animation.setFillAfter(true);
			animation.setFillBefore(true);
			iv.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					isanimation = true;
					LayoutParams lp = iv.getLayoutParams();
					iv.setLayoutParams(lp);
					// Stores the end offset so an animation started before the next relayout
					// begins where this one leaves the slider.
					xOffset = checkIndex * width - xPoint + slider_left_margin;
 					
				}
				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					// For the default adapter this notifies the observer, which clears the
					// children and the animation and rebuilds them with the new highlight.
					setIndex(checkIndex);
					if(checkListener != null)
						checkListener.change(checkIndex);
					isanimation = false;
				}
			});
		}else{
			// Without animation the next layout places the slider directly at checkIndex.
			invalidate();
			requestLayout();
			setIndex(checkIndex);
			if(checkListener != null)
				checkListener.change(checkIndex);
		}
			
			
	}

	/**
	 * Only ACTION_DOWN selects, and only when no animation is running, so taps during a slide are
	 * ignored. The cell is x divided by the view width per item: width 400 with three items gives
	 * 133 per cell, and x 399 gives 3, clamped to 2. The event still goes to the superclass, whose
	 * result is returned.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!isanimation) {
				float x = event.getX();
				int ww= getWidth()/mAdapter.getCount();
				checkIndex = ((int)x / ww );
				// touches in the leftover pixels after the last whole item belong to the last item
				if (checkIndex >= mAdapter.getCount())
					checkIndex = mAdapter.getCount() - 1;

				checkItem(checkIndex);
			}
	
			break;

		default:
			break;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Both partial-invalidation forms redraw the whole view.
	 */
	@Override
	public void invalidate(Rect dirty) {
		super.invalidate();
	}

	public void invalidate(int l, int t, int r, int b) {
		super.invalidate();
	}


	public void setSliderChange(SliderChange listener){
		this.checkListener = listener;
	}


	public boolean isHasAnimation() {
		return hasAnimation;
	}

	/**
	 * Read by the next checkItem and each layout pass.
	 */
	public void setHasAnimation(boolean hasAnimation) {
		this.hasAnimation = hasAnimation;
	}

	
	public Drawable getSliderImage() {
		return sliderImage;
	}

	/**
	 * Only stores the drawable; the slider view keeps the background set in its constructor.
	 */
	public void setSliderImage(Drawable sliderImage) {
		this.sliderImage = sliderImage;
	}


	public int getSliderSpeed() {
		return sliderSpeed;
	}

	/**
	 * Becomes the duration of the next checkItem animation.
	 */
	public void setSliderSpeed(int sliderSpeed) {
		this.sliderSpeed = sliderSpeed;
	}

	/**
	 * Other adapters hold no index here and report 0.
	 */
	public int getIndex() {
		if (mAdapter instanceof SliderDefaultAdapter) {
			return ((SliderDefaultAdapter)mAdapter).getIndex();
		} else {
			return 0;
		}
	}

	/**
	 * Does nothing for adapters other than the default one; for that one the index change causes a
	 * full rebuild through notifyDataSetChanged.
	 */
	public void setIndex(int index) {
		if (mAdapter instanceof SliderDefaultAdapter) {
			((SliderDefaultAdapter)mAdapter).setIndex(index);
		}
	}
	
	/**
	 * Serves a string array and colours the item at index as selected; getItem and getItemId both
	 * return the position itself.
	 */
	class SliderDefaultAdapter extends BaseAdapter{
		private String[] items;
		private Context mContext;
		private LayoutInflater mInflater;
		private int index;
		
		public SliderDefaultAdapter(Context context, String[] items) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			this.items = items;
		}
		
		public int getCount() {
			return items.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates cj_slider_view only when no view is offered and caches its text view in the
		 * tag; text and colour are set on every call, so a reused view cannot keep a stale
		 * highlight.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.cj_slider_view,null);
				viewHolder.foundation_tv = (TextView) convertView.findViewById(R.id.slider_tv);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.foundation_tv.setText(items[position]);
			if(position == index){
				viewHolder.foundation_tv.setTextColor(mContext.getResources()
			    .getColor(R.color.cj_limit_menu_sel));
			}else{
				viewHolder.foundation_tv.setTextColor(mContext.getResources().getColor(R.color.cj_limit_menu));
			}
			return convertView;
		}
		
		class ViewHolder{
			public TextView foundation_tv ;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
			this.notifyDataSetChanged();
		}
	}
}
