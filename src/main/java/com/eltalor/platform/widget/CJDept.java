/*
 * Shows the rows of an ARResponse as a list that reports the full height of all its rows, so it
 * can sit inside a scrolling parent. A setData overload builds an inner adapter. For each row, the
 * adapter moves the response to that position and copies each named field into the view with the
 * matching id. It also layers a background image, a right-side marker and position-based drawables
 * onto the row. Checked row, binder and click listener live on that adapter, so setData must run
 * before the methods that reach it. Rows consume their own touches and report clicks through
 * CJDeptItemClickListener.
 */
package com.eltalor.platform.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.widget.listener.CJDeptItemClickListener;
import com.eltalor.platform.widget.listener.ViewBinder;

public class CJDept extends ListView {

    /**
     * Replaced by every setData call and null until the first one, so setViewBinder,
     * setCJDeptItemClickListener, setChecked, getChecked and refresh all depend on setData having
     * run.
     */
    private CJStepAdapter adapter;

    /**
     * This and the two-argument constructor skip loadLayout, so margins, selector and divider come
     * only from XML attributes or later calls.
     */
    public CJDept(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public CJDept(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CJDept(Context context) {
        super(context);
        loadLayout(context);
    }

    /**
     * 展现数据
     *
     * @param activiay
     * @param response
     * @param layout
     * @param from
     * @param to
     * @param flag     默认此处的右箭头为带箭头 1：此处没有右箭头
     */
    public void setData(Activity activiay, ARResponse response, int layout, String[] from, int[] to, int flag) {
        // A fresh adapter starts with no binder, no listener and checked position -1, so anything
        // set on the previous adapter must be set again after this call.
        adapter = new CJStepAdapter(activiay, response, layout, from, to, flag);
        super.setAdapter(adapter);
    }

    /**
     * 展现数据
     *
     * @param activiay
     * @param response
     * @param layout
     * @param from
     * @param to
     */
    public void setData(Activity activiay, ARResponse response, int layout, String[] from, int[] to) {
        // flag keeps its default 0 here, so every row gets the right arrow.
        adapter = new CJStepAdapter(activiay, response, layout, from, to);
        super.setAdapter(adapter);
    }


    /**
     * 表格展现数据----表头为Response中相应的列字段
     *
     * @param activiay
     * @param response
     * @param layout
     * @param to
     */
    public void setData(Activity activiay, ARResponse response, int layout, int[] to) {
        // Column names are taken from the response's fields in index order, so to[i] receives
        // field i; to may be shorter than the field count but not longer.
        adapter = new CJStepAdapter(activiay, response, layout, to);
        super.setAdapter(adapter);
    }

    public void setViewBinder(ViewBinder viewBinder) {
        // Stored on the current adapter only; a later setData replaces the adapter, so this must
        // be called again after it.
        getAdapter().setViewBinder(viewBinder);
    }

    public void setCJDeptItemClickListener(CJDeptItemClickListener listener) {
        getAdapter().setCJDeptItemClickListener(listener);
    }

    /**
     * Covariant override that hands back the inner adapter type; returns null before setData.
     */
    @Override
    public CJStepAdapter getAdapter() {
        return adapter;
    }

    public void setChecked(int Checked) {
        // Only stores the position; the check marker is drawn only with flag 1 and shows up after
        // the rows are redrawn, for example through refresh().
        adapter.setChecked(Checked);
    }

    public int getChecked() {
        return adapter.getChecked();
    }

    /**
     * 数据刷新
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // ListView measures only one row when given an UNSPECIFIED height, while AT_MOST with a
        // huge size makes it add up every row. The shift by two keeps the size inside
        // MeasureSpec's 30-bit size field, since the top two bits hold the mode: Integer.MAX_VALUE
        // >> 2 is 536870911.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }


    /**
     * 加载布局
     */
    private void loadLayout(Context context) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels and are not scaled for screen density.
        params.setMargins(15, 15, 15, 15);
        setLayoutParams(params);
        // A zero cache hint and a transparent selector stop the list from painting its own
        // highlight; the touch listener draws the pressed state instead.
        setCacheColorHint(0);
        setSelector(new ColorDrawable(0));
        setDivider(context.getResources().getDrawable(R.drawable.cj_msg_divline_detail));
    }

    /**
     * 适配器
     */
    private class CJStepAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ARResponse response;
        private Activity activity;
        private int[] to;
        private String[] from;
        private int layoutID;
        private int flag;
        protected CJDeptItemClickListener listener;
        private int[] checkedIDs;
        private ViewBinder mViewBinder; // 需要调用者实现 ViewBinder 接口
        /**
         * -1 matches no position, so no row carries the check marker until setChecked is called.
         */
        private int checkedID = -1;

        /**
         * 表格展现数据----表头为Response中相应的列字段
         *
         * @param activiay
         * @param response
         * @param layout
         * @param to
         */
        public CJStepAdapter(Activity activiay, ARResponse response, int layout,
                             int[] to) {
            this.response = response;
            this.activity = activiay;
            this.inflater = LayoutInflater.from(activiay);
            this.layoutID = layout;
            this.to = to;
            getFromByResponse();
        }

        /**
         * 表格展现数据----表头为设定的字符串列表
         *
         * @param activiay
         * @param response
         * @param layout
         * @param from
         * @param to
         */
        public CJStepAdapter(Activity activiay, ARResponse response, int layout,
                             String[] from, int[] to) {
            this.response = response;
            this.activity = activiay;
            this.inflater = LayoutInflater.from(activiay);
            this.layoutID = layout;
            this.to = to;
            this.from = from;

        }

        /**
         * 表格展现数据----表头为设定的字符串列表
         *
         * @param activiay
         * @param response
         * @param layout
         * @param from
         * @param to
         * @param flag     默认此处的右箭头为带箭头 1：此处没有右箭头
         */
        public CJStepAdapter(Activity activiay, ARResponse response, int layout,
                             String[] from, int[] to, int flag) {
            this(activiay, response, layout, from, to);
            this.flag = flag;
        }

        public void setCJDeptItemClickListener(CJDeptItemClickListener listener) {
            this.listener = listener;
        }

        public void setViewBinder(ViewBinder viewBinder) {
            mViewBinder = viewBinder;
        }

        public void setChecked(int checkedID) {
            this.checkedID = checkedID;
        }

        public int getChecked() {
            return checkedID;
        }

        /**
         * 获取列字段
         */
        private void getFromByResponse() {
            // With a null response, from stays null; getCount then returns 0, so bindView is never
            // asked to index it.
            if (response != null) {
                from = new String[response.getFieldNum()];
                for (int i = 0; i < response.getFieldNum(); i++) {
                    from[i] = response.getFieldName(i);
                }

            } else {
                return;
            }

        }

        @Override
        public int getCount() {
            // A null response gives an empty list.
            return response != null ? response.getRowNum() : 0;
        }

        public Object getItem(int position) {
            // Returns the position, not row data; values are read from the response by stepping to
            // that position.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and convertView is not reused, so the
            // background, marker and tag added below always land on a fresh view.
            View v = inflater.inflate(layoutID, parent, false);
            // setBG inserts its image at child index 0 so it draws beneath the bound views, while
            // bindFlag appends its marker last so it draws on top.
            setBG(v);
            bindView(position, v);
            bindFlag(position, v);
            // The touch listener reads this tag back to choose the highlight drawable and the
            // index passed to the click listener.
            v.setTag(position);
            int width = AbsListView.LayoutParams.FILL_PARENT;
            // Fixed row height of 68 pixels, overriding the height the inflated layout declares.
            v.setLayoutParams(new AbsListView.LayoutParams(width, 68));
            // Background by position: a lone row gets the selector; with three rows, row 0 gets
            // the top drawable, row 1 the middle and row 2 the bottom one.
            if (getCount() == 1) {
                v.setBackgroundResource(R.drawable.default_selector);
            } else if (position == 0) {
                v.setBackgroundResource(R.drawable.cj_all_listbg_top);
            } else if (position == getCount() - 1) {
                v.setBackgroundResource(R.drawable.cj_all_listbg_down);
            } else {
                v.setBackgroundResource(R.drawable.cj_all_listbg_middle);
            }

            // One listener instance, with its cancel counter, serves every row.
            v.setOnTouchListener(itemOnTouchListener);
            return v;
        }

        /**
         * 添加背景
         */
        private void setBG(View view) {
            // The row layout's root must be a RelativeLayout, or the cast below throws
            // ClassCastException; the image id lets the touch listener find this image and swap
            // its drawable.
            RelativeLayout.LayoutParams params;
            ImageView image = new ImageView(activity);
            params = new RelativeLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            image.setLayoutParams(params);
            image.setId(R.id.cjdept_image_bg);
            image.setBackgroundDrawable(activity.getResources().getDrawable(
                    R.drawable.cj_all_list_bg_none));
            ((RelativeLayout) view).addView(image, 0);
        }

        /**
         * 根据每行信息的字段（from）及 to 进行展现数据
         */
        private void bindView(int position, View view) {
            View v;
            String data;
            String text;
            // Positions the response on this row before getValue reads from it.
            response.step(position);

            if (response != null) {
                final ViewBinder binder = mViewBinder;
                // from[i] feeds to[i], so from must have at least to.length entries; ids not found
                // in the row layout are skipped.
                final int count = to.length;
                for (int i = 0; i < count; i++) {
                    v = view.findViewById(to[i]);
                    if (v != null) {
                        data = response.getValue(from[i]);
                        // A null value becomes the empty string for the default setters, but the
                        // binder still receives the raw null.
                        text = data == null ? "" : data.toString();
                        if (text == null) {
                            text = "";
                        }
                        boolean bound = false;
                        // A binder returning true has handled the view itself, and the default
                        // text or image setting is skipped.
                        if (binder != null) {
                            bound = binder.setViewValue(v, data, position,
                                    from[i]);
                        }
                        if (!bound) {
                            // Any TextView subclass, a Button for instance, gets text; a view that
                            // is neither a TextView nor an ImageView makes binding fail with
                            // IllegalStateException.
                            if (v instanceof TextView) {
                                setViewText((TextView) v, text);
                            } else if (v instanceof ImageView) {
                                setViewImage((ImageView) v, text);
                            } else {
                                throw new IllegalStateException(v.getClass()
                                        .getName()
                                        + " is not a "
                                        + " view that can be bounds by this BaseAdapter");
                            }
                        }
                    }
                }
            }
        }

        /**
         * 给右边箭头指向
         */
        private void bindFlag(int position, View view) {
            RelativeLayout.LayoutParams params;

            // flag 0, the default when no flag is given, puts the arrow image at the right edge,
            // vertically centred, on every row.
            if (flag == 0) {
                ImageView flagimage = new ImageView(activity);
                params = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.leftMargin = 10;
                params.rightMargin = 10;
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                flagimage.setLayoutParams(params);
                flagimage.setBackgroundDrawable(activity.getResources()
                        .getDrawable(R.drawable.cj_msg_btn_enter));
                ((RelativeLayout) view).addView(flagimage);
            }else if(flag == 1){
                // Only the row equal to checkedID gets the 42 by 32 pixel check image; any flag
                // other than 0 or 1 adds nothing.
                if(position == checkedID){
                    ImageView flagimage = new ImageView(activity);
                    params = new RelativeLayout.LayoutParams(42,32);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.leftMargin = 10;
                    params.rightMargin = 10;
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    flagimage.setLayoutParams(params);
                    flagimage.setBackgroundDrawable(activity.getResources()
                            .getDrawable(R.drawable.cj_account_pic_selected));
                    ((RelativeLayout) view).addView(flagimage);
                }

            }

        }

        /**
         * 设置图片
         */
        private void setViewImage(ImageView v, String value) {
            try {
                // A string of digits is used as a drawable resource id; anything that fails to
                // parse, the empty string included, is handed over as a URI.
                v.setImageResource(Integer.parseInt(value));
            } catch (NumberFormatException nfe) {
                v.setImageURI(Uri.parse(value));
            }
        }

        /**
         * 设置文字值
         */
        private void setViewText(TextView v, String text) {
            v.setText(text);
        }

        /**
         * Counts ACTION_CANCEL events since the last ACTION_DOWN; shared by all rows because one
         * listener serves them all.
         */
        private int i = 0;
        private View.OnTouchListener itemOnTouchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The view with id to[0] must be a TextView; its text turns white while the row is
                // pressed.
                TextView nameView = (TextView) v.findViewById(to[0]);
                int iindex = Integer.valueOf(v.getTag().toString());

                ImageView bg = (ImageView) v.findViewById(R.id.cjdept_image_bg);

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        i = 0;
                        nameView.setTextColor(activity.getResources().getColor(
                                R.color.white));

                        // The pressed drawable follows the row's position: first, last or middle,
                        // with the first-row check winning when the list has one row. It is set on
                        // the image added by setBG, not on the row itself.
                        if (iindex == 0) {
                            bg.setBackgroundResource(R.drawable.cj_all_list_top_click);
                        } else if (iindex == getCount() - 1) {
                            bg.setBackgroundResource(R.drawable.cj_all_list_bottom_click);
                        } else {
                            bg.setBackgroundResource(R.drawable.cj_all_list_middle_click);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (iindex == checkedID) {
                            nameView.setTextColor(activity.getResources().getColor(R.color.black));
                        } else {
                            nameView.setTextColor(activity.getResources().getColor(R.color.black));
                        }
                        bg.setBackgroundResource(R.drawable.cj_all_list_bg_none);
                        // A click is reported only if no cancel was counted since the press began:
                        // DOWN then UP calls onClick(v, position), while DOWN, CANCEL, UP does
                        // not.
                        if (i <= 0) {
                            if (listener != null) {
                                listener.onClick(v, iindex);
                            }
                        }

                        break;

                    case MotionEvent.ACTION_CANCEL:
                        if (iindex == checkedID) {
                            nameView.setTextColor(activity.getResources().getColor(R.color.black));
                        } else {
                            nameView.setTextColor(activity.getResources().getColor(R.color.black));
                        }
                        bg.setBackgroundResource(R.drawable.cj_all_list_bg_none);
                        i++;
                        break;
                }
                // Consuming every event keeps pressed-state drawing and click delivery in this
                // listener rather than in ListView's own item handling.
                return true;
            }
        };
    }

}
