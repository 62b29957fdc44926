/*
 * Lets the user reorder the shared static IKSvHome.items array. Tapping a row swaps it with the
 * row above. Leaving by the header's back button or the hardware back key saves the order to
 * preferences and closes the page. The ArrayAdapter is backed by that same array, so each swap is
 * visible to the list after notifyDataSetChanged, and to any other reader of the array.
 */
package com.eltalor.platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.eltalor.platform.activity.CJActivity;
import com.eltalor.platform.sv.IKSvHome;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.widget.CJHead;
import com.eltalor.platform.widget.listener.ButtonClick;

/**
 * 资讯栏目排序：点击栏目上移一位，返回时保存顺序
 */
public class CJTopicOrder extends CJActivity {

	private CJHead cjHead;
	private ListView sortList;
	private ArrayAdapter<String> adapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.topic_order);
		cjHead = (CJHead) findViewById(R.id.topicorderdback);
		sortList = (ListView) findViewById(R.id.sortlistView);
		adapter = new ArrayAdapter<String>(this, R.layout.cj_sort_list_item, IKSvHome.items);
		sortList.setAdapter(adapter);
		sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 has nothing above it and is ignored; tapping position 3, for example,
				// swaps items[2] and items[3].
				if (position > 0) {
					String item = IKSvHome.items[position - 1];
					IKSvHome.items[position - 1] = IKSvHome.items[position];
					IKSvHome.items[position] = item;
					adapter.notifyDataSetChanged();
				}
			}
		});
		cjHead.setTitle("栏目排序");
		cjHead.setOnBackListener(new ButtonClick() {

			@Override
			public boolean onClick(int index) {
				saveOrder();
				return true;
			}
		});
	}

	/** 保存顺序，IKSvHome.setListData 读取 */
	private void saveOrder() {
		// Writes keys item0 to item(n-1) in the current order and clears isFrist; commit writes
		// synchronously before finish closes the page.
		SharedPreferences.Editor editor = getSharedPreferences(ConfigData.PREFERENCE_LISTSORT,
				Context.MODE_PRIVATE).edit();
		for (int i = 0; i < IKSvHome.items.length; i++) {
			editor.putString("item" + i, IKSvHome.items[i]);
		}
		editor.putBoolean("isFrist", false);
		editor.commit();
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so that closing this way also saves the order before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveOrder();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
