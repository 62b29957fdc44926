/*
 * Runs the main tabbed screen. It gives the base activity group five radio button ids and five
 * activity classes, listed in matching order, plus its layout. Back asks for confirmation before
 * exiting. A child result of 101 starts a background cache rebuild and closes this screen.
 */
package com.eltalor.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.KeyEvent;

import com.eltalor.platform.activity.AbsActivityGroup;
import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.inv.IKInvHome;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.om.IKOmHome;
import com.eltalor.platform.po.IKPoHome;
import com.eltalor.platform.set.IKMore;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ConfigData;

/**
 * 主Activity
 * 
 * 
 */
public class CJMainActivityGroup extends AbsActivityGroup {
	@Override
	public int[] getRadioButtonIds() {
		// The entries must stay in the same order as getClasses, because position i in one array
		// lines up with position i in the other.
		return new int[] { R.id.activity_group_radioButton0,
				R.id.activity_group_radioButton1,
				R.id.activity_group_radioButton2,
				R.id.activity_group_radioButton3,
				R.id.activity_group_radioButton4 };
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends Activity>[] getClasses() {
		Class<? extends Activity>[] c = new Class[] { IKPoHome.class,
				MessageActivity.class, IKOmHome.class, IKInvHome.class,
				IKMore.class };
		return c;
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_group_bottom_layout;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ConfigData.ISONA) {
				ActivityUtil.showDialog(CJMainActivityGroup.this, "您确定退出系统吗？");
			} else {
				// When ISONA is false, the update-check flag is cleared before the same exit
				// prompt is shown. Returning true keeps the back key from reaching the default
				// handling.
				ConfigData.ISCHECKUPDATE = false;
				ActivityUtil.showDialog(CJMainActivityGroup.this, "您确定退出系统吗？");
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CJLog.d("requestCode:" + requestCode + " resultCode:" + resultCode);
		// Result 100 does nothing. Only 101 triggers the cache rebuild through tipHander.
		if (resultCode == 100) {

		} else if (resultCode == 101) {
			ActivityUtil.sendMessage(tipHander, 1);
		}
	}

	Handler tipHander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// finish() runs right after execute without waiting. The task keeps a reference to
				// this activity and still uses it as the context for initHashToTable.
				updateDataTask updatedata = new updateDataTask();
				updatedata.execute("execute");
				finish();
				break;
			default:
				break;
			}
		};
	};

	private class updateDataTask extends AsyncTask<String, Integer, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		};

		@Override
		protected Void doInBackground(String... params) {
			// The parameter is stored in the shared ConfigData.TASKPAR, and only "execute"
			// rebuilds the cache. Failures are printed and swallowed, so the task always returns
			// null.
			ConfigData.TASKPAR = params[0];
			try {
				if (ConfigData.TASKPAR.equals("execute")) {
					CacheManager.initHashToTable(CJMainActivityGroup.this);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}
}
