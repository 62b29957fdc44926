/*
 * An activity for adding or editing one record, whose fields come from a Table fetched for the
 * ListParam's modify function number. onCreate reads the ListParam from the intent and runs Task
 * with "loaddata". When that finishes, mHandler message 1 fills cjRow from the intent's "response"
 * string, or from a blank add response, and then sets up the galleries. Saving runs Task with
 * "savedata", which checks the fields and sends them through ARCorrespond.mod. Its result comes
 * back as message 0, and forword then returns response, listParam and table to the caller under a
 * result code.
 */
package com.eltalor.platform.iking;

import java.util.Arrays;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Contacts;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.eltalor.platform.R;
import com.eltalor.platform.activity.CJActivity;
import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.buz.dic.impl.Field;
import com.eltalor.platform.buz.dic.impl.Table;
import com.eltalor.platform.conn.ARCorrespond;
import com.eltalor.platform.conn.ARRequest;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.iking.buz.BZFunction;
import com.eltalor.platform.iking.model.ListParam;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.util.FileUtil;
import com.eltalor.platform.util.ProgressDialogUtil;
import com.eltalor.platform.widget.CJDialog;
import com.eltalor.platform.widget.CJHead;
import com.eltalor.platform.widget.CJRow;
import com.eltalor.platform.widget.CJToolBar;
import com.eltalor.platform.widget.listener.ButtonClick;
import com.eltalor.platform.widget.listener.CJRowListener;

public class ItemMod extends CJActivity {

	private CJHead cjHead;
	private CJToolBar cjToolBar;

	/**
	 * Button labels for save and delete; their positions 0 and 1 are the viewSelect values handled
	 * in doToolbarAction, and their count picks the button images in onCreate.
	 */
	private String[] btnstra = { "保存", "删除" };
	/**
	 * The record being edited; message 1 may replace it with a blank add response, the save task
	 * reads field values from it, and forword sends its toString back to the caller.
	 */
	private ARResponse response = new ARResponse();
	/**
	 * Stays null until the loaddata task fills it in the background; message 1, the save loop and
	 * forword all read it afterwards.
	 */
	private Table table = null;
	private ListParam listParam;

	private CJRow cjRow;

	private String companyId = "";
	private String id = "";

	/**
	 * Runs on the UI thread: what 0 carries the save result as err_no/err_info in its data Bundle,
	 * and what 1 means the table has loaded.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int err_no = msg.getData().getInt("err_no");
				String err_info = msg.getData().getString("err_info");
				// A zero err_no means the save succeeded, so the activity finishes with result
				// code 7; otherwise it shows the message and stays open with the toolbar
				// refreshed.
				if (err_no == 0) {
					CJDialog.toast(ItemMod.this, err_info);
					forword(7);
				} else {
					CJDialog.toast(ItemMod.this, err_info);
					cjToolBar.Refresh();
				}
				break;
			case 1:// load data
				String responseStr = getIntent().getExtras()
						.getString("response");
				// A missing or empty "response" extra means adding a new record: a blank response
				// is built from the table, and only the save button is left at index 0.
				if (responseStr == null || responseStr.equals("")) {
					cjHead.setTitle(listParam.getTitle());
					response = BZFunction.getAddResponse(table);
					cjToolBar.setBtnNames(new String[] { "保存" });
				} else {
					cjHead.setTitle("修改" + listParam.getTitle());
					response.setResponse(responseStr);
				}
				// next() moves to the first row before cjRow is filled; with no row the form stays
				// unfilled.
				if (response != null && response.next()) {
					cjRow.setData(ItemMod.this, table, null,
							R.layout.cj_personaldata_item, new int[] {
									R.id.personalItem, R.id.personalItem_detail });
					cjRow.refresh(response);
				}
				setListener();

				// companyId and the row's i_id are passed to every FileUtil image call from the
				// context menu.
				companyId = CacheManager.getValue("i_company_id");
				id = response.getValue(0, "i_id");
				gallery = (Gallery) findViewById(R.id.gallery);
				gallery.setAdapter(new ImageAdapter(ItemMod.this));
				registerForContextMenu(gallery);

				// The second gallery lists the contact names; startManagingCursor ties the
				// cursor's lifecycle to this activity.
				Cursor c = getContentResolver().query(Contacts.People.CONTENT_URI, null,
						null, null, null);
				startManagingCursor(c);

				Gallery g = (Gallery) findViewById(R.id.gallery1);
				SimpleCursorAdapter a = new SimpleCursorAdapter(ItemMod.this,
						android.R.layout.simple_gallery_item, c,
						new String[] { "name" },
						new int[] { android.R.id.text1 });

				g.setAdapter(a);
				break;

			}

		}
	};

	/**
	 * setListener gives this label focus once the data has loaded.
	 */
	TextView focus_label;

	/**
	 * Index 0 starts a save and index 1 a load; Task compares the flag without regard to case.
	 */
	private String taskSwitch[] = { "savedata", "loaddata" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ik_item_mod);
		cjHead = (CJHead) findViewById(R.id.cjhead);
		cjHead.setOnBackListener(new ButtonClick() {
			public boolean onClick(int viewSelect) {
				ItemMod.this.finish();
				return true;
			}
		});

		cjToolBar = (CJToolBar) findViewById(R.id.cjtoolbar);
		cjToolBar.setBtnNames(btnstra);
		if (btnstra.length == 1) {
			cjToolBar.setBtnpics(new int[] { R.drawable.cj_all_btn2 });
		} else if (btnstra.length == 2) {
			cjToolBar.setBtnpics(new int[] { R.drawable.cj_all_btn1,
					R.drawable.cj_all_btn1 });
		}

		cjRow = (CJRow) findViewById(R.id.cjrow);
		cjToolBar.setOnClickListener(doToolbarAction());

		focus_label = (TextView) findViewById(R.id.focus_label);

		// The caller must pass a ListParam under "listParam", because the check below dereferences
		// it without a null test.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			Object obj = bundle.get("listParam");
			if (obj instanceof ListParam) {
				this.listParam = (ListParam) obj;
			}
		}

		// A negative modify function number is replaced with fixed query and modify numbers and
		// the title "-1".
		if (listParam.getModFunNo() < 0) {
			listParam.setQryFunNo(204012);
			listParam.setModFunNo(204011);
			listParam.setTitle("-1");
		}
		
		// Task.onPostExecute dismisses this dialog whichever task runs.
		ProgressDialogUtil.showProgressDialog(this, "",
				getString(R.string.loading), 0);
		new Task().execute(taskSwitch[1]);
	}

	private void setListener() {
		cjRow.setCJRowListener(new CJRowListener() {

			public boolean seedAction(int dateId, Field field, Object value) {
				return false;
			}

			public boolean activityAction(Field field, Object value) {
				return false;
			}
		});
		focus_label.setFocusable(true);
		focus_label.setFocusableInTouchMode(true);
		focus_label.requestFocus();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CJLog.d("requestCode:" + requestCode + " resultCode:" + resultCode);

		// Request code 9 is the camera activity started by doTakePhoto. The named field takes its
		// value from the returned response's first row, or an empty string if that response has no
		// row.
		if (requestCode == 9) {
			if (data != null) {
				String name = ((Field) data.getExtras().getSerializable(
						"field")).getFieldName();
				String responseStr = data.getExtras().getString("response");

				ARResponse response = new ARResponse();
				response.setResponse(responseStr);

				String content = "";
				if (response.next()) {
					content = response.getValue(name);
				}
				cjRow.setValue(name, content);
			}
		}

		// Result code 101 from a child activity closes this one with result 5 and the same extras
		// as forword; here response means the field, since the local one exists only inside the
		// block above.
		if (resultCode == 101) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("response", response.toString());
			bundle.putSerializable("listParam", listParam);
			bundle.putSerializable("table", table);
			intent.putExtras(bundle);
			setResult(5, intent);
			finish();
		}
	}

	private ButtonClick doToolbarAction() {
		return new ButtonClick() {
			// Both doSave and doDel give their boolean back to the toolbar as the click's return
			// value.
			public boolean onClick(int viewSelect) {
				boolean ret = true;
				if (viewSelect == 0) {
					// 保存
					ret = doSave();
				} else if (viewSelect == 1) {
					// 删除
					ret = doDel();
				}
				return ret;
			}

			/**
			 * 判断是否是特殊功能号：根据功能号，和此功能号是否添加额外标识区别。
			 * 
			 * @return 特殊类型返回true，普通类型返回false
			 */
			private boolean isSpecial() {
				// The list starts with a comma, so a match is at index 1 or later and "> 0" holds
				// for it; for example 203019 is found at 1. A flag below -1 also counts as
				// special.
				return ",203019,202007".indexOf(listParam.getModFunNo() + "") > 0
						|| (listParam.getFlag() < -1);
			}

			// Special functions finish with result code 6 and return false; other functions only
			// show a confirmation dialog and return true.
			private boolean doDel() {
				boolean result = true;
				if (isSpecial()) {
					forword(6);
					result = false;
				} else {
					ActivityUtil.showDialog(ItemMod.this, "此操作不可回退，您确定删除吗?");
				}
				return result;
			}

			// Special functions finish with result code 7 without sending anything; other
			// functions save in the background. Either way it returns false.
			private boolean doSave() {
				if (isSpecial()) {
					forword(7);
				} else {
					ProgressDialogUtil.showProgressDialog(ItemMod.this, "",
							getString(R.string.loading), 0);
					new Task().execute(taskSwitch[0]);
				}
				return false;
			}
		};
	}

	/**
	 * Shared exit path: result code 6 after a special delete, 7 after a save or a special save.
	 */
	private void forword(int result_id) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("response", response.toString());
		bundle.putSerializable("listParam", listParam);
		bundle.putSerializable("table", table);
		intent.putExtras(bundle);
		setResult(result_id, intent);
		finish();
	}

	/**
	 * doInBackground sets taskFlag and bundle, and onPostExecute reads them on the UI thread to
	 * choose the handler message.
	 */
	private class Task extends AsyncTask<String, Integer, Void> {
		String taskFlag = "";
		private Bundle bundle = new Bundle();

		@Override
		protected Void doInBackground(String... arg0) {
			taskFlag = arg0[0];
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				ARRequest request = new ARRequest();
				for (Field field : table.getFieldList()) {
					request.setFunctionNo(listParam.getModFunNo());
					String value = response.getValue(field.getFieldName());
					// The first visible, non-nullable field with a null or blank value stops the
					// save with err_no -1 and "<label> cannot be empty", before any request is
					// sent.
					if (!field.isNullable() && field.canShow()
							&& (value == null || value.trim().equals(""))) {
						bundle.putInt("err_no", -1);
						bundle.putString("err_info", field.getLabel() + "不能为空");
						return null;
					} else {
						// Company-id fields and mod_user_id fields take the cached session values
						// instead of the form values; for function 102080, fields ending in
						// i_user_id do as well.
						if (field.getFieldName()
								.endsWith("_company_id")) {
							value = CacheManager
									.getValue("i_company_id");
						} else if (field.getFieldName().endsWith("mod_user_id")) {
							value = CacheManager.getValue("i_user_id");
						}
						if (listParam.getModFunNo() == 102080
								&& field.getFieldName()
										.endsWith("i_user_id")) {
							value = CacheManager.getValue("i_user_id");
						}
						request.setParam(field.getFieldName(), value);
					}
				}

				ARResponse arResponse = ARCorrespond.mod(ItemMod.this, request);
				bundle.putInt("err_no", arResponse.getErroNo());
				// On success the message is row 0, column 1 of the reply; on failure it is the
				// reply's error message.
				if (arResponse.getErroNo() == 0) {
					bundle.putString("err_info", arResponse.getValue(0, 1));
				} else {
					bundle.putString("err_info", arResponse.getErrorMsg());
				}
				return null;
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
				// Loading only fetches the table definition; message 1 builds the form from it on
				// the UI thread.
				table = BZFunction.fn100007getTable(ItemMod.this,
						listParam.getModFunNo());
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				ActivityUtil.sendMessage(mHandler, 0, bundle);
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
				mHandler.sendEmptyMessage(1);
			}
			ProgressDialogUtil.dismissProgressDialog();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// onContextItemSelected matches items by this title text, so the four labels must stay
		// distinct.
		menu.add(itemName[0]);
		menu.add(itemName[1]);
		menu.add(itemName[2]);
		menu.add(itemName[3]);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int index = info.position;

		if (item.getTitle().equals(itemName[0])) {

			// Setting the default does nothing for the image at position 0.
			if (index > 0) {
				FileUtil.change(companyId, id, index, imgIndexs.length);
			}
		} else if (item.getTitle().equals(itemName[1])) {
			doTakePhoto(1);
			FileUtil.mod(companyId, id, index, imgIndexs.length);
		} else if (item.getTitle().equals(itemName[2])) {
			doTakePhoto(2);
			// Arrays.copyOf pads the new last slot with 0.
			imgIndexs = Arrays.copyOf(imgIndexs, imgIndexs.length + 1);
		} else {
			// Deleting replaces the array with one that is one shorter and all zeros, so any
			// resource ids held before are lost; with one entry the gallery becomes empty.
			if (imgIndexs.length > 0) {
				FileUtil.del(companyId, id, index, imgIndexs.length);
				imgIndexs = new int[imgIndexs.length - 1];
			}
		}

		// A fresh adapter makes the gallery read the new imgIndexs length.
		gallery.setAdapter(new ImageAdapter(this));
		Toast.makeText(
				this,
				"Longpress: " + info.position + " title:" + item.getTitle()
						+ " order:" + item.getOrder(), Toast.LENGTH_SHORT)
				.show();
		return true;
	}

	/**
	 * Request code 9 sends the camera result to the first branch of onActivityResult; the type is
	 * 1 for a retake and 2 for a new image.
	 */
	private void doTakePhoto(int type) {
		Bundle boundle = new Bundle();
		boundle.putSerializable("type", type);
		ActivityUtil.startActivityForResult(ItemMod.this, ConfigData.PACKAGENAME
				+ ".iking.IKCamara", false, boundle, 9);
	}

	private Gallery gallery;
	String itemName[] = { "置为默认", "重拍图片", "增加图片", "删除图片" };
	/**
	 * Drawable resource ids shown in the gallery; its length is the item count and is also passed
	 * to FileUtil as the image count.
	 */
	private int[] imgIndexs = { R.drawable.cj_loginbg };

	public class ImageAdapter extends BaseAdapter {
		public ImageAdapter(Context c) {
			mContext = c;
			// The Gallery1 style gives a background resource; the TypedArray is recycled once that
			// value is read.
			TypedArray a = obtainStyledAttributes(R.styleable.Gallery1);
			mGalleryItemBackground = a.getResourceId(0, 0);
			a.recycle();
		}

		public int getCount() {
			return imgIndexs.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new 300x400 ImageView is built for every position without reusing convertView, and
			// any exception is swallowed, leaving an empty view.
			ImageView i = new ImageView(mContext);
			try {
				i.setImageResource(imgIndexs[position]);
				i.setScaleType(ImageView.ScaleType.FIT_XY);
				// Set the Width & Height of the individual images
				i.setLayoutParams(new Gallery.LayoutParams(300, 400));
				i.setBackgroundResource(mGalleryItemBackground);
			} catch (Exception e) {

			}
			return i;
		}

		private Context mContext;
		int mGalleryItemBackground;
	}
}
