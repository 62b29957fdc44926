package com.eltalor.platform.activity;

import android.app.Activity;

/**
 * 普通页面的基类
 */
public class CJActivity extends Activity {

}
