/*
 * WebView subclass that only passes on the layout constructor and adds no behaviour of its own.
 */
package com.eltalor.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 首页用的网页视图
 */
public class IKWebView extends WebView {

	public IKWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
