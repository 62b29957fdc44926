/*
 * Builds a paged emoticon panel: setSmileyParser splits the default smiley resource list into
 * pages of 20 faces, each page a seven-column GridView whose adapter adds one delete cell at the
 * end. A click on a page's last cell goes to the OnDeleteListener. Any other cell reports its
 * index across the whole list, page start plus position, to the OnFaceClickListener. Both
 * listeners are read when the click happens, so they may be set before or after the pages are
 * built.
 */
package com.eltalor.platform.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltalor.platform.R;
import com.eltalor.platform.adapter.ViewPagerAdapter;
import com.eltalor.platform.util.SmileyParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板：分页显示SmileyParser的表情，每页最后一格为删除键。
 * 点表情时回调表情序号，点删除时回调onDelete。
 */
public class FaceLayout extends RelativeLayout {
	private static final int COLUMNS = 7;
	/** 每页表情数（3行，留一格删除键） */
	private static final int PAGE_SIZE = COLUMNS * 3 - 1;

	private ViewPager viewPager;
	private OnFaceClickListener faceClickListener;
	private OnDeleteListener deleteListener;

	public FaceLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.cj_face_layout, this);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
	}

	/**
	 * 按表情解析器的表情生成各页
	 */
	public void setSmileyParser(SmileyParser parser) {
		// Pages begin every 20 faces: with 45 faces they start at 0, 20 and 40, and the last page
		// holds 5 faces.
		int count = SmileyParser.DEFAULT_SMILEY_RES_IDS.length;
		List<View> pages = new ArrayList<View>();
		for (int start = 0; start < count; start += PAGE_SIZE) {
			GridView grid = new GridView(getContext());
			grid.setNumColumns(COLUMNS);
			grid.setAdapter(new FaceAdapter(start, Math.min(PAGE_SIZE, count - start)));
			// Copied into a final local so each page's click listener keeps its own page start.
			final int first = start;
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The last cell is the delete key, however many faces the page has.
					if (position == parent.getCount() - 1) {
						if (deleteListener != null) {
							deleteListener.onDelete();
						}
					} else if (faceClickListener != null) {
						faceClickListener.onFaceClick(first + position);
					}
				}
			});
			pages.add(grid);
		}
		viewPager.setAdapter(new ViewPagerAdapter(pages));
	}

	public void setOnFaceClickListener(OnFaceClickListener listener) {
		faceClickListener = listener;
	}

	public void setDeleteListener(OnDeleteListener listener) {
		deleteListener = listener;
	}

	/**
	 * 一页表情，末尾加删除键
	 */
	private class FaceAdapter extends BaseAdapter {
		private int start;
		private int size;

		FaceAdapter(int start, int size) {
			this.start = start;
			this.size = size;
		}

		@Override
		public int getCount() {
			// One cell more than the faces, for the delete key that getView draws at position
			// size.
			return size + 1;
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
			// Recycled cells are reused, and their image is set every time because they may have
			// shown another face.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.team_layout_single_expression_cell, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			image.setImageResource(position == size ? R.drawable.cj_emotion_del
					: SmileyParser.DEFAULT_SMILEY_RES_IDS[start + position]);
			return convertView;
		}
	}

	public interface OnFaceClickListener {
		public void onFaceClick(int face);
	}

	public interface OnDeleteListener {
		public void onDelete();
	}
}
