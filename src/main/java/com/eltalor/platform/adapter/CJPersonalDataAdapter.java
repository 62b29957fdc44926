/*
 * Backs an editable personal-data form in which each row is a map holding a label
 * ("personaldata_item") and a typed value ("list_item_inputvalue"). Each row's EditText carries
 * its list position in its tag. MyTextWatcher reads that tag to write typed text back into the
 * matching map, and getView refreshes the tag whenever a view is recycled. Clicking a row stores
 * it in mPosition and redraws, so the clear icon appears only on that row. Input rules depend on
 * position: row 0 is read-only, rows 1 and 3–5 take numbers, and row 2 takes email-subject text.
 */
package com.eltalor.platform.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.conn.ARResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CJPersonalDataAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Map<String, Object>> mData;
    /**
     * -1 means no row is selected; a row click sets it to that row's position.
     */
    public int mPosition = -1;
    private Map<String, String> editorValue = new HashMap<String, String>();
    private Context mContext;
    private ARResponse response;
    /**
     * index holds the tag of the field last touched, and index2 holds the tag of the clear icon
     * last clicked.
     */
    private Integer index = -1;
    private Integer index2 = -1;

    public CJPersonalDataAdapter(Context context, ARResponse response) {
        this.mContext = context;
        this.response = response;
        mInflater = LayoutInflater.from(mContext);
    }

    public CJPersonalDataAdapter(Context context, List<Map<String, Object>> data) {
        this.mContext = context;
        this.mData = data;
        mInflater = LayoutInflater.from(mContext);
    }

    private void init() {
        editorValue.clear();
    }

    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.cj_personaldata_item,
                    null);
            holder.dataItem = (TextView) convertView
                    .findViewById(R.id.personalItem);
            holder.dataDetail = (EditText) convertView.findViewById(R.id.personalItem_detail);
            holder.dataDetail.setTag(position);
            holder.clearData = (ImageView) convertView.findViewById(R.id.clearData);
            holder.clearData.setTag(position);
            // The watcher is attached only when a view is first inflated, so recycled views do not
            // build up duplicate watchers.
            holder.dataDetail.addTextChangedListener(new MyTextWatcher(holder));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled view may now show a different row, so both tags are reset to make the
            // watcher and the clear icon act on this position's map.
            holder.dataDetail.setTag(position);
            holder.clearData.setTag(position);
        }
        Object o = null;
        /** 设置固定字段值 **/
        o = mData.get(position).get("personaldata_item");
        if (o != null) {
            holder.dataItem.setText(o.toString());
        }
        if (position == 0) {
            holder.dataDetail.setEnabled(false);
            holder.dataDetail.setTextColor(mContext.getResources().getColor(R.color.danlanse));
        } else {
            holder.dataDetail.setEnabled(true);
            holder.dataDetail.setTextColor(mContext.getResources().getColor(R.color.p_huise));
        }
        // setText fires the watcher. For an empty value afterTextChanged stores nothing, so the
        // map stays unchanged.
        o = mData.get(position).get("list_item_inputvalue");
        // A non-empty stored value is written into the field; otherwise the field is emptied.
        if (o != null && !"".equals(o)) {
            holder.dataDetail.setText(o.toString());
        } else {
            holder.dataDetail.setText("");
        }
        // Rows 1, 3, 4 and 5 get a numeric keyboard, row 2 gets email-subject text, and all other
        // rows get plain text.
        if (position == 1 || position == 3 || position == 4 || position == 5) {
            holder.dataDetail.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (position == 2) {
            holder.dataDetail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT);
        } else {
            holder.dataDetail.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // This runs after setText, so it overrides the visibility that onTextChanged just set. The
        // clear icon shows only on the selected row and never on row 0.
        if (mPosition == position && position != 0) {
            holder.clearData.setVisibility(View.VISIBLE);
        } else {
            holder.clearData.setVisibility(View.GONE);
        }

        // A new touch listener is set on each getView, replacing the one left by the view's
        // previous row.
        holder.dataDetail.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    index = (Integer) v.getTag();
                }
                return false;
            }
        });
        holder.clearData.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                index2 = (Integer) v.getTag();
                // Only the stored value is emptied. Nothing here redraws the list, so the field
                // keeps showing its old text until the next getView for that row.
                mData.get(index2).put("list_item_inputvalue", "");
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the final parameter captured at bind time, so the click selects the
                // row this view showed when it was last bound.
                mPosition = position;
                notifyDataSetChanged();
            }
        });
        // AbsListView.LayoutParams takes its height in pixels, so every row is 68 px tall.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 68);
        convertView.setLayoutParams(layoutParams);
        // Row 0 gets the top background, the last row the bottom one and every other row the
        // middle one. A single-row list takes the top background because position 0 is checked
        // first.
        if (position == 0) {
            convertView.setBackgroundResource(R.drawable.cj_all_listbg_top);
        } else if (position == getCount() - 1) {
            convertView.setBackgroundResource(R.drawable.cj_all_listbg_down);

        } else {
            convertView.setBackgroundResource(R.drawable.cj_all_listbg_middle);
        }
        return convertView;
    }

    class MyTextWatcher implements TextWatcher {

        private ViewHolder mHolder;

        public MyTextWatcher(ViewHolder holder) {
            mHolder = holder;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // The clear icon follows the text: it is visible while the field is non-empty and
            // hidden once it is empty.
            if (s != null && !"".equals(s.toString())) {
                mHolder.clearData.setVisibility(View.VISIBLE);
            } else {
                mHolder.clearData.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text is never written back. Deleting "abc" one character at a time leaves "a"
            // stored, because the final "" is skipped.
            if (s != null && !"".equals(s.toString())) {
                int position = (Integer) mHolder.dataDetail.getTag();
                mData.get(position).put("list_item_inputvalue", s.toString());
            }
        }
    }

    /**
     * Static holder for one row's three views, kept in the row view's tag.
     */
    static class ViewHolder {
        public TextView dataItem;
        public EditText dataDetail;
        public ImageView clearData;
    }
}
