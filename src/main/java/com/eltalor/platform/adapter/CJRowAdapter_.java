/*
 * Shows the fields of a Table as a list of rows, one row per Field. Each row's value is read from
 * row 0 of an ARResponse and written back there when the user edits it. getView inflates a fresh
 * row, and bindView fills in its label, adding a red asterisk for non-nullable fields. Depending
 * on editability, show type and input type, the value becomes plain text, an inline CJEdited or
 * CJSexChoose, or a tappable row with an arrow. Clicks go to onClick, which records the tapped
 * field in index and then toggles an edit, starts a cascade selection activity or opens a popup.
 * index is the state shared by the inline widgets' listeners, the popup handler and
 * setFieldvalue(int, String), so writes from those paths land on whichever field was touched last.
 */
package com.eltalor.platform.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.buz.EnumerationManager;
import com.eltalor.platform.buz.dic.IField;
import com.eltalor.platform.buz.dic.impl.Field;
import com.eltalor.platform.buz.dic.impl.Table;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.util.StringUtil;
import com.eltalor.platform.util.SystemUtil;
import com.eltalor.platform.widget.CJEdited;
import com.eltalor.platform.widget.CJRow_;
import com.eltalor.platform.widget.CJSexChoose;
import com.eltalor.platform.widget.comps.CJPopupWindow;
import com.eltalor.platform.widget.comps.CJRowCompsFactory;
import com.eltalor.platform.widget.listener.CJRowListener;
import com.eltalor.platform.widget.listener.FocusChangedListener;
import com.eltalor.platform.widget.listener.TextChangedListener;
import com.eltalor.platform.widget.listener.ViewBinder;

import java.util.List;

public class CJRowAdapter_ extends BaseAdapter implements View.OnClickListener {

	/**
	 * Optional hook called after each value is bound, with the row view, the displayed text, the
	 * position and the field name; it runs in addition to the default binding, not instead of it.
	 */
	protected ViewBinder mViewBinder;
	/**
	 * Optional label hook; when its setViewValue returns true, both the default label text and the
	 * required-field asterisk are skipped for that row.
	 */
	protected ViewBinder mLableBinder;
	/**
	 * Consulted before a cascade activity is started; if activityAction returns true, the adapter
	 * does not start one itself.
	 */
	protected CJRowListener seedListener;

	private List<Field> fields;
	protected int[] mTo;
	private int layoutID;
	private Activity activity;
	private CJRow_ cjrow;

	private LayoutInflater inflater;
	private InputMethodManager imm;

	private CJPopupWindow manage;
	private CJRowCompsFactory factory;

	private ARResponse response = new ARResponse();
	private Table table = new Table();

	private boolean isedit = false;
	/**
	 * Position in fields of the field most recently clicked, focused or chosen; it is -1 until the
	 * first such event and is the target of writes from the listeners and the popup handler.
	 */
	private int index = -1;
	private View view = null;

	/**
	 * Positions of the first and last fields whose canShow() is true, or -1 when none is; they
	 * pick the top and bottom corner backgrounds.
	 */
	int first = -1;
	int end = -1;
	/**
	 * Set by each bindValue call; it is true only once the response holds at least one row, and
	 * onClick ignores taps while it is false.
	 */
	private boolean isloaded = false;

	/**
	 * Sets the defaults shared by the public constructors: 48 dp rows, the cjitem layout and the
	 * title/lablevalue view ids. An exception while reading the table is printed, and the
	 * first/last positions are still computed.
	 */
	private CJRowAdapter_(Activity activiay, CJRow_ cjrow, Table table,
			ARResponse response) {
		try {
			this.activity = activiay;
			this.height = 48;
			this.inflater = LayoutInflater.from(activiay);
			this.cjrow = cjrow;
			this.table = table;
			this.response = response;

			fields = this.table.getFieldList();

			layoutID = R.layout.cjitem;
			mTo = new int[] { R.id.title, R.id.lablevalue };

		} catch (Exception e) {
			e.printStackTrace();
		}
		initFirstandEndPosition();
	}

	public CJRowAdapter_(Activity activiay, CJRow_ cjrow, Table table,
			ARResponse response, int layoutID, int[] to) {
		this(activiay, cjrow, table, response);
		this.layoutID = layoutID;
		mTo = to;
		// The input method manager is obtained only here, and onClick needs it to hide the
		// keyboard; both public constructors pass through this one.
		imm = (InputMethodManager) activiay
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public CJRowAdapter_(Activity activiay, CJRow_ cjrow, Table table,
			ARResponse response, int layoutID, int[] to, int height) {
		this(activiay, cjrow, table, response, layoutID, to);
		// Row height in dp; createViewFromResource converts it to pixels for every row.
		this.height = height;
	}

	/** *********** 给字段设置新值 *********** **/
	public void setFieldvalue(int position, String value) {
		// Maps the field position to a response column by field name and always writes into row 0.
		response.update(0,
				response.getFieldIndex(fields.get(position).getFieldName())
				, value);

	}

	/** *********** 给字段设置新值 *********** **/
	public void setFieldvalue(String fieldName, String value) {
		response.update(0, response.getFieldIndex(fieldName), value);

	}

	/** *********** 设置CJRow的监听器 *********** **/
	public void setCJRowListener(CJRowListener seedListener) {
		this.seedListener = seedListener;
	}

	public void setViewBinder(ViewBinder binder) {
		mViewBinder = binder;
	}

	public void setLableBinder(ViewBinder binder) {
		mLableBinder = binder;
	}

	private int height;

	public int getHeight() {
		return height;
	}

	/**
	 * @return Returns the number of fields in this adapter.
	 */
	@Override
	public int getCount() {
		return fields != null ? fields.size() : 0;
	}

	/** *********** 查找第一个和最后一个可显示Item的位置 *********** **/
	private void setFirstandEndPosition() {
		// The guards keep the earliest match: for canShow flags [false, true, true, false], the
		// first loop sets first to 1 and the reverse loop sets end to 2.
		for (int i = 0; i < fields.size(); i++) {
			if (first < 0) {
				if (fields.get(i).canShow())
					first = i;
			}
		}
		for (int i = fields.size() - 1; i >= 0; i--) {
			if (end < 0) {
				if (fields.get(i).canShow())
					end = i;
			}
		}
	}

	/** *********** 初始化第一个和最后一个可显示Item的位置 *********** **/
	private void initFirstandEndPosition() {
		// Reset first so setFirstandEndPosition can record new matches, since its loops only
		// assign while the value is still negative.
		first = -1;
		end = -1;
		setFirstandEndPosition();
	}

	/** *********** 设置背景 *********** **/
	private void setBackground(View v, int position, Field field) {
		// getCount counts every field, shown or not, so the single-row background is chosen only
		// when the table has exactly one field.
		if (getCount() == 1) {
			v.setBackgroundDrawable(cjrow.bgsingle);
		} else if (position == first) {
			v.setBackgroundDrawable(cjrow.bgtop);
		} else if (position == end) {
			v.setBackgroundDrawable(cjrow.bgbottom);
		} else {
			v.setBackgroundDrawable(cjrow.bgcenter);
		}
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * @param position
	 *            The position of the item within the adapter's data set of the
	 *            item whose view we want.
	 * @param convertView
	 *            The old view to reuse, if possible. Note: You should check
	 *            that this view is non-null and of an appropriate type before
	 *            using. If it is not possible to convert this view to display
	 *            the correct data, this method can create a new view.
	 * @param parent
	 *            The parent that this view will eventually be attached to
	 * @return A View corresponding to the data at the specified position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		v = createViewFromResource(position, convertView, parent, layoutID);
		return v;
	}

	/** *********** 重新设计每一行显示 *********** **/
	protected View createViewFromResource(int position, View convertView,
			ViewGroup parent, int resource) {
		View v;
		// A new row is inflated on each call and convertView is not reused, so the child views
		// bindView adds or removes never carry over from another field.
		v = inflater.inflate(resource, parent, false);
		// The fixed row height is converted from dp to pixels by SystemUtil.dip2px.
		v.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, SystemUtil.dip2px(
						activity, height)));
		bindView(position, v);
		// The adapter itself handles taps on every row.
		v.setOnClickListener(this);
		return v;
	}

	/**
	 * Bind view.
	 * 
	 * @param position
	 *            the position.
	 * @param view
	 *            the view.
	 */
	private void bindView(int position, View view) {
		Field field = fields.get(position);
		boolean canshow = field.canShow();

		// Hidden fields still get a row, collapsed to GONE and left without a tag, so list
		// positions stay equal to indexes in fields.
		if (!canshow) {
			view.setVisibility(View.GONE);
		} else {
			bindLable(position, view, field);
			bindValue(position, view, field);
			// onClick reads the Field back from this tag.
			view.setTag(field);
			// Corner backgrounds are applied only when the CJRow_ asks for rounded corners.
			if (cjrow.hascorner) {
				setBackground(view, position, field);
			}
		}
	}

	/**
	 * Bind lable.
	 * 
	 * @param position
	 *            the position.
	 * @param view
	 *            the view.
	 * @param field
	 *            the field.
	 */
	private void bindLable(int position, View view, Field field) {
		boolean bound = false;
		if (mLableBinder != null) {
			bound = mLableBinder.setViewValue(view, field.getLabel(), position,
					field.getFieldName());
			// A binder that handled the label takes over fully, so no asterisk is added.
			if (bound) {
				return;
			}
		}
		// mTo[0] is the label view; an ImageView there receives the label as a resource id or URI.
		View v = view.findViewById(mTo[0]);
		if (v instanceof TextView) {
			setViewText((TextView) v, field.getLabel());
		} else if (v instanceof ImageView) {
			setViewImage((ImageView) v, field.getLabel());
		}
		boolean isNullable = field.isNullable();
		// Required fields get a red asterisk pinned to the left edge; the cast requires the row
		// layout's root to be a RelativeLayout.
		if (!isNullable) {
			TextView tv = new TextView(activity);
			RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutparams.leftMargin = 10;
			layoutparams.addRule(RelativeLayout.CENTER_VERTICAL);
			tv.setTextColor(Color.RED);
			tv.setText("*");
			tv.setLayoutParams(layoutparams);
			((RelativeLayout) view).addView(tv);
		}
	}

	/**
	 * Bind value.
	 * 
	 * @param position
	 *            the position.
	 * @param view
	 *            the view.
	 * @param field
	 *            the field.
	 */
	private void bindValue(int position, View view, Field field) {
		if (response == null) {
			isloaded = false;
		} else if (response.getRowNum() == 0) {
			// With an empty response, the value view shows a please-wait placeholder and the row
			// does not react to taps yet.
			isloaded = false;
			((TextView) view.findViewById(mTo[1])).setText("请稍后...");
		} else {
			isloaded = true;
			// Values are always read from the first row of the response.
			response.step(0);
			View v = view.findViewById(mTo[1]);
			ViewBinder binder = mViewBinder;
			String content;
			// A negative function number means the stored value is shown as is; otherwise it is
			// treated as an enumeration id and replaced by its description.
			if (field.getFunctionNo() < 0) {
				content = response.getValue(field.getFieldName());
			} else {
				content = getValueByField(
						response.getValue(field.getFieldName()), field);
			}
			// Missing values display as an empty string, so the later equals check and setText
			// calls never see null.
			if (content == null) {
				content = "";
			} else {
				content = content.toString();
			}

			boolean editable = field.isEditable();
			int showtype = field.getShowType();
			int inputtype = field.getInputType();

			if (!editable) {
				((TextView) v).setText(content);
				((TextView) v).setTextColor(activity.getResources().getColor(
						R.color.cj_customersInfo_color));
				// For read-only fields, input type 0 keeps the text on one line and 1 allows
				// wrapping; other types leave the view's setting unchanged.
				if (inputtype == 0) {
					((TextView) v).setSingleLine(true);
				} else if (inputtype == 1) {
					((TextView) v).setSingleLine(false);
				}
			} else {
				switch (showtype) {
				case 0: // 可编辑
					Object seed = null;
					// Input type 0 swaps the value TextView for a CJEdited; the new widget takes
					// the old view's id and layout params, so it occupies the same place and
					// findViewById(mTo[1]) finds it.
					if (inputtype == 0) {

						((ViewGroup) view).removeViewInLayout(v);
						v.setVisibility(View.GONE);
						RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) v
								.getLayoutParams();

						int inputStyle = field.getInputStyle();
						seed = new CJEdited(activity);
						layoutparams.width = RelativeLayout.LayoutParams.FILL_PARENT;
						((CJEdited) seed).setId(v.getId());
						((CJEdited) seed).setLayoutParams(layoutparams);
						((CJEdited) seed).setContent(content, inputStyle);
						((CJEdited) seed).setTag(Integer.valueOf(position));
						((CJEdited) seed).setContentHint("请输入"
								+ field.getLabel());
						((CJEdited) seed)
								.setTextChangedListener(new TextChangedListener() {
									@Override
									public void onChange(String edit) {
										// Writes into the field at index, which the focus listener
										// below sets from this widget's position tag, so typing
										// updates the field of the row that last gained focus.
										setFieldvalue(index, edit);
									}
								});
						((CJEdited) seed)
								.setFocusChangedListener(new FocusChangedListener() {
									@Override
									public void onChange(View v) {
										CJLog.print("---------CJROW----FocusChangedListener------"
												+ index + "----");
										// The tag holds the row position set above.
										index = StringUtil.parseInt(v.getTag()
												.toString());

									}
								});
					} else if (inputtype == 7) {
						((ViewGroup) view).removeViewInLayout(v);
						v.setVisibility(View.GONE);
						RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) v
								.getLayoutParams();
						// Input type 7 uses a CJSexChoose initialised from the stored value parsed
						// as an int, and each choice is written back as its decimal string.
						seed = new CJSexChoose(activity,
								StringUtil.parseInt(content));
						layoutparams.width = RelativeLayout.LayoutParams.FILL_PARENT;
						((CJSexChoose) seed).setLayoutParams(layoutparams);
						((CJSexChoose) seed).setTag(Integer.valueOf(position));
						((CJSexChoose) seed).setId(v.getId());

						((CJSexChoose) seed)
								.setOnChooseListener(new CJSexChoose.ChooseListener() {
									@Override
									public void onChoosed(int checked,View v) {
										index = StringUtil.parseInt(v.getTag()
												.toString());
										setFieldvalue(index,
												new StringBuilder()
														.append(checked)
														.toString());

									}
								});
					}
					// Only input types 0 and 7 create a widget; any other input type with show
					// type 0 leaves the row without a value view.
					if (seed != null) {
						((RelativeLayout) view).addView((View) seed);
					}
					break;
				// Show type 1 shows the value with a hint; a tap on it starts the isedit toggle in
				// onClick.
				case 1:
					((TextView) v).setText(content);
					((TextView) v).setHint("请输入" + field.getLabel());
					break;
				// Show type 2 opens a selection screen on tap; an empty value shows a
				// please-select prompt, and an arrow image is pinned to the right edge.
				case 2: // 转界面
					if (content.equals(""))
						((TextView) v).setText("请选择" + field.getLabel());
					else
						((TextView) v).setText(content);
					((TextView) v).setTextColor(activity.getResources()
							.getColor(R.color.danlanse));
					/** 设置箭头 */
					ImageView iv = new ImageView(activity);
					RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					layoutparams.rightMargin = 10;
					layoutparams.addRule(RelativeLayout.CENTER_VERTICAL);
					iv.setLayoutParams(layoutparams);
					iv.setBackgroundDrawable(activity.getResources()
							.getDrawable(R.drawable.cj_msg_btn_enter));
					((RelativeLayout) view).addView(iv);
					break;
				// Show type 3 and any unknown show type display like show type 1; a tap on type 3
				// opens a popup.
				case 3:
				default:
					((TextView) v).setText(content);
					((TextView) v).setHint("请输入" + field.getLabel());
					break;
				}
			}
			// The value binder is called for editable and read-only rows alike, after the default
			// binding, with the content that was shown.
			if (binder != null) {
				binder.setViewValue(view, content, position,
						field.getFieldName());
			}
		}
	}

	/**
	 * Sets the label to an image view, as a resource id or otherwise as a URI.
	 * 
	 * @param v
	 * @param value
	 */
	private void setViewImage(ImageView v, String value) {
		try {
			// A numeric label is taken as a drawable resource id; anything else is parsed as a
			// URI.
			v.setImageResource(Integer.parseInt(value));
		} catch (NumberFormatException nfe) {
			v.setImageURI(Uri.parse(value));
		}
	}

	/**
	 * Sets the label text to a text view.
	 * 
	 * @param v
	 * @param text
	 */
	private void setViewText(TextView v, String text) {
		v.setText(text);
	}

	@Override
	public void onClick(View v) {
		boolean isempty = false;
		// Taps are ignored until a bind has seen a loaded response.
		if (!isloaded)
			return;
		isempty = updateAndNotify();
		// A tap while an edit is pending only commits it and hides the keyboard; a second tap is
		// needed to act on the tapped row.
		if (isempty) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		else {
			Field field = (Field) v.getTag();
			int showtype = field.getShowType();
				// index is updated here so later writes from the handler, updateAndNotify and the
				// popup go to this field.
				index = fields.indexOf(field);
				v.setFocusable(true);
				v.setFocusableInTouchMode(true);
				v.requestFocus();
				switch (showtype) {
				case 1:
					// The edit is only marked here; updateAndNotify commits it on the next tap.
					isedit = true;
					this.notifyDataSetChanged();
					break;
				case 2: // 转界面
					makeActivityByField(field);
					break;
				case 3:
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					PopupWindow pw = makePopupWindowByField(field, mainHander);
					if (pw != null) {
						// Popups for input types 7 and 8 appear at the bottom edge; others are
						// centred with a 10 px offset.
						if (field.getInputType() == 7
								|| field.getInputType() == 8) {
							pw.showAtLocation(v, Gravity.BOTTOM, 0, 0);
						} else {
							pw.showAtLocation(v, Gravity.CENTER, 10, 10);
						}
					}
					break;
				default:
					break;
				}
		}
	}

	/**
	 * Created as a field, so it binds to the looper of the thread that constructs the adapter;
	 * popups post their results here.
	 */
	private Handler mainHander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Message 1 carries a result in obj: the popup is closed, the text is stored in the
			// field at index, and the list rebinds.
			case 1:

				if (manage != null)
					manage.close();
				String rlt = msg.obj.toString();
				setFieldvalue(index, rlt);

				notifyDataSetChanged();
				break;
			// Message 2 only closes the popup.
			case 2:
				if (manage != null)
					manage.close();
				break;

			default:
				break;
			}

		};
	};

	private boolean updateAndNotify() {
		boolean isempty = false;
		// Does nothing and returns false unless onClick has marked an edit for show type 1.
		if (isedit) {
			isedit = false;
			String rlt = getResult();
			boolean isnullable = fields.get(index).isNullable();
			// An empty result is skipped for non-nullable fields, and input type 0 is skipped
			// because its CJEdited already writes through its text listener.
			if (isnullable || !rlt.equals("")) {
				IField field = fields.get(index);
				int inputtype = field.getInputType();
				if (inputtype != 0) {
					setFieldvalue(index, rlt);
				}
			}
			this.notifyDataSetChanged();
			// Returning true tells onClick that the tap was used to close the edit.
			isempty = true;
		}
		return isempty;
	}

	/** *********** 根据ID得到枚举值的描述 *********** **/
	private String getValueByField(String id, Field field) {
		String showValue = id;
		ARResponse response = EnumerationManager.getValueFieldResponseByID(
				activity, id, field);
		// Column 1 of the first enumeration row is the description; when there is no row, the id
		// itself is shown.
		if (response != null && response.next()) {
			showValue = response.getValue(1);
		}
		return showValue;
	}

	/** *********** 打开一至三级的级联选择界面 *********** **/
	private void makeActivityByField(Field field) {
		// The listener gets first refusal; the default cascade screen opens only when there is no
		// listener or it returns false.
		if ((seedListener == null)
				|| (seedListener != null && !seedListener.activityAction(field,
						null))) {
			Bundle bundle = new Bundle();
			String lable = "请选择" + field.getLabel();
			int sum_level = 0; // 总级别
			int curr_level = 1;
			String value = response.getValue(fields.get(index).getFieldName());
			// The cases fall through to set the depth: input type 9 gives 1 level, 10 gives 2 and
			// 11 gives 3. For example, type 10 sets 2 in its own case, keeps it in case 11 and
			// sends the bundle. Other input types start nothing.
			switch (field.getInputType()) {
			case 9:
				sum_level = 1;
			case 10:
				if (sum_level == 0)
					sum_level = 2;
			case 11:
				if (sum_level == 0)
					sum_level = 3;
				bundle.putString("lable", lable);
				bundle.putSerializable("field", field);
				bundle.putString("value", value);
				bundle.putInt("sum_level", sum_level);
				bundle.putInt("curr_level", curr_level);
				bundle.putIntArray("functionNO",
						new int[] { field.getFunctionNo() });
				// Request code 9 identifies this request when the started activity returns its
				// result to the host Activity.
				ActivityUtil.startActivityForResult(activity,
						ConfigData.PACKAGENAME + ".CJCascadeActivity", false,
						bundle, 9);
				break;
			}
		}
	}

	/**
	 * 按字段类型构建弹出窗口.
	 * 
	 * @param field
	 *            the field
	 * @return the popup window
	 */
	private PopupWindow makePopupWindowByField(IField field,Handler mainHander) {
		PopupWindow pw = null;

		// A new popup manager and factory are built on each call and kept in manage so the handler
		// can close the popup.
		manage = new CJPopupWindow(activity,mainHander);
		factory = new CJRowCompsFactory(manage, inflater, mainHander);
		response.getFieldIndex(field.getFieldName());
		boolean iseditable = field.isEditable();
		int inputtype = field.getInputType();
		int inputstyle = field.getInputStyle();
		// Read-only fields go through makePopupWindow with the label and current value; pw stays
		// null, so onClick does not call showAtLocation itself.
		if (!iseditable) {
			manage.makePopupWindow(field.getLabel(), response.getValue(fields
					.get(index).getFieldName()), 1);
		} else {
			View view = null;
			switch (inputtype) {
			// Input type 7 gets a date wheel seeded with the current value and input style, inside
			// a 320 by 400 popup; other editable types return null.
			case 7: // 日期
				view = factory.makeCJDateWheelView(activity,
						response.getValue(fields.get(index).getFieldName()),
						inputstyle);
				pw = manage.makePopupWindowNew(320, 400, field.getLabel(), view,
						0);
				break;
			default:
				break;
			}
		}
		return pw;
	}

	/** *********** 获取所下拉项编辑结果(下拉型) *********** **/
	private String getResult() {
		String strRlt = "";
		if (view != null) {
			IField field = fields.get(index);
			int inputtype = field.getInputType();
			switch (inputtype) {
			default:
				break;
			}
		}
		return strRlt;
	}
}
