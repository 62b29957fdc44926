package com.eltalor.platform.activity;

/**
 * 底部选项卡中的页面（由AbsActivityGroup装入），也可单独打开。
 */
public class AbsSubActivity extends CJActivity {

}
