/*
 * Shows a location as a static map image, with the location string as the title, in one of two
 * modes chosen by the intent action. For the get action it resolves the device location up front.
 * If none is available it finishes at once with RESULT_FIRST_USER; otherwise tapping send returns
 * the string under "location" with RESULT_OK. Any other action displays the "location" extra and
 * hides the send button.
 */
package com.eltalor.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltalor.platform.util.LoadImageView;
import com.eltalor.platform.util.MapUtil;

/**
 * 位置页面（地图SDK不可用，显示静态地图图片和坐标）。
 * action为com.eltalor.platform.viewlocation时显示extra“location”的位置；
 * 为com.eltalor.platform.getlocation时取本机位置，点“发送”返回extra“location”（格式“(经度,纬度)”）。
 */
public class MyMapActivity extends Activity {
	private String location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_map);
		TextView title = (TextView) findViewById(R.id.title);
		View send = findViewById(R.id.send);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if ("com.eltalor.platform.getlocation".equals(getIntent().getAction())) {
			location = MapUtil.getLocationStr(MapUtil.getLocation(this));
			if (location == null) {
				// 取不到位置：返回既非成功也非取消的结果，由调用方提示定位失败
				setResult(RESULT_FIRST_USER);
				finish();
				return;
			}
			// The listener returns the string resolved above, which is the same one shown in the
			// title and map.
			send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_OK, new Intent().putExtra("location", location));
					finish();
				}
			});
		} else {
			location = getIntent().getStringExtra("location");
			send.setVisibility(View.GONE);
		}
		title.setText(location);
		// Loads the image asynchronously from a URL built from the same location string shown as
		// the title.
		new LoadImageView((ImageView) findViewById(R.id.bmapsView)).execute(MapUtil.getStaticmapUrl(location));
	}
}
