/*
 * An adapter that shows one list row per field in the table's field list, with the field's label
 * and its value from the first row of the response. Rows are inflated fresh on each getView;
 * bindValue then adds an inline widget, a picker arrow or plain text, depending on the field's
 * show type and input type. Edits reach the response through setFieldvalue from three places:
 * widget listeners, popup results posted to mainHander, and the showtype-1 path through
 * updateAndNotify. The shared index field names the field being edited, and focus listeners and
 * onClick set it before any write. Activities for pickers and scanning are launched for a result
 * with request code 9.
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
import android.widget.Toast;

import com.eltalor.platform.R;
import com.eltalor.platform.buz.EnumerationManager;
import com.eltalor.platform.buz.dic.IField;
import com.eltalor.platform.buz.dic.impl.Field;
import com.eltalor.platform.buz.dic.impl.Table;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.iking.buz.BZFunction;
import com.eltalor.platform.iking.model.ListParam;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.util.StringUtil;
import com.eltalor.platform.util.SystemUtil;
import com.eltalor.platform.widget.CJDialog;
import com.eltalor.platform.widget.CJEdited;
import com.eltalor.platform.widget.CJGetBarCode;
import com.eltalor.platform.widget.CJGetCode;
import com.eltalor.platform.widget.CJIntScanf;
import com.eltalor.platform.widget.CJSexChoose;
import com.eltalor.platform.widget.CJSwitchView;
import com.eltalor.platform.widget.comps.CJPopupWindow;
import com.eltalor.platform.widget.comps.CJRowCompsFactory;
import com.eltalor.platform.widget.listener.CJRowListener;
import com.eltalor.platform.widget.listener.FocusChangedListener;
import com.eltalor.platform.widget.listener.TextChangedListener;
import com.eltalor.platform.widget.listener.ViewBinder;

import java.util.List;

/**
 * 带样式的字段列表适配器，按table的字段定义逐行展示response第一行中的数据。
 * 
 * 
 * 使用要求：<br>
 * 必须提供item的自定义布局id<br>
 * 必须提供用于填充数据的资源id数组（to）<br>
 * 必须提供的数据response结构体<br>
 * 可以提供一组视图绑定数据对象，用于扩展特殊的数据邦定行为<br>
 * 
 * 为满足上述使用要求，提供构造函数：
 * CJRowAdapter(Activity activiay, Table table,ARResponse response,int layoutID,
 * int[] to) CJRowAdapter(Activity activiay, Table table,ARResponse
 * response,int layoutID, int[] to,int height)
 * 
 * 功能函数：setViewBinder(ViewBinder binder)、setFieldvalue(String fieldName, String
 * value)、setFieldvalue(int position, String value)（fieldName为field的<b>fieldName</b>属性）、
 * setCJRowListener(CJRowListener seedListener)、closePopup()
 */
public class CJRowAdapter extends BaseAdapter implements View.OnClickListener {
	private LayoutInflater inflater;
	private List<Field> fields;
	private ARResponse response = new ARResponse();
	protected ViewBinder mViewBinder;
	protected CJRowListener seedListener;
	private Activity activity;
	protected int[] mTo;
	private Table table = new Table();
	private int layoutID;
	private InputMethodManager imm;
	private boolean isedit = false;
	/**
	 * Position in fields of the field being edited; it is -1 until a row is clicked or a tagged
	 * widget gains focus, and setFieldvalue(int, String) fails while it is still -1.
	 */
	private int index = -1;
	/**
	 * Inline editor created by setEdit, which getResult reads back; updateAndNotify stores a value
	 * only when this is non-null.
	 */
	private View view = null;
	/**
	 * Replaced on every makePopupWindowByField call, so closePopup and the handler only close the
	 * most recent popup.
	 */
	private CJPopupWindow manage;
	private CJRowCompsFactory factory;
	private int height;

	/**
	 * Positions of the first and last showable field, used to pick the top and bottom row
	 * backgrounds; both stay -1 when no field can be shown.
	 */
	int first = -1;
	int end = -1;

	/**
	 * Set by bindValue once the response has at least one row; until then onClick ignores clicks.
	 */
	private boolean isloaded = false;

	/**
	 * 设置当前行的值
	 * 
	 * @param position
	 * @param value
	 */
	public void setFieldvalue(int position, String value) {
		// 更新response第一行中该字段的值
		response.update(0, response.getFieldIndex(fields.get(position).getFieldName()), value);
	}

	/**
	 * Unlike the position overload, this checks that the column exists and silently ignores
	 * unknown names.
	 */
	public void setFieldvalue(String fieldName, String value) {
		if (response.isFind(fieldName))
			response.update(0, response.getFieldIndex(fieldName), value);
	}

	public void setCJRowListener(CJRowListener seedListener) {
		this.seedListener = seedListener;
	}

	public void setViewBinder(ViewBinder binder) {
		mViewBinder = binder;
	}

	public int getHeight() {
		return height;
	}

	public void closePopup() {
		if (manage != null)
			manage.close();
	}

	@Override
	public int getCount() {
		// Counts hidden fields too; those rows are still created but rendered GONE, so positions
		// always match indexes in fields.
		return fields != null ? fields.size() : 0;
	}

	/**
	 * The first < 0 guard keeps the lowest showable index, and the reverse loop keeps the highest.
	 * Example: canShow values [false, true, true, false] give first=1 and end=2. Both values must
	 * be reset before this runs, or old results block new ones.
	 */
	private void setFirstandEndPosition() {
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

	/**
	 * Called once from the constructor, so later changes to the field list do not move first or
	 * end.
	 */
	private void initFirstandEndPosition() {
		first = -1;
		end = -1;
		setFirstandEndPosition();
	}

	/**
	 * Receives results from popups built with this handler: what 1 carries the chosen value in obj
	 * and stores it into the field at index, and notifyDataSetChanged redraws the rows; what 2
	 * only closes the popup.
	 */
	private Handler mainHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:// 确认
				if (manage != null)
					manage.close();
				String rlt = msg.obj.toString();

				setFieldvalue(index, rlt);
				// 通知更新了
				notifyDataSetChanged();

				break;
			case 2:// 取消
				if (manage != null)
					manage.close();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * getCount includes hidden fields, so the single-row selector is used only when the table has
	 * exactly one field. With fields [hidden, shown], position 1 is both first and end and gets
	 * the top background.
	 */
	private void setBackground(View v, int position, Field field) {
		if (getCount() == 1)
			v.setBackgroundResource(R.drawable.default_selector);
		else if (position == first) {
			v.setBackgroundResource(R.drawable.cj_all_listbg_top);
		} else if (position == end) {
			v.setBackgroundResource(R.drawable.cj_all_listbg_down);
		} else {
			v.setBackgroundResource(R.drawable.cj_all_listbg_middle);
		}
	}

	/**
	 * 创建一个带样式列表adapter 默认item布局CJItem 资源id：lable(title)和value(content)
	 * 
	 * @param activiay
	 *            表所在的activity
	 * @param table
	 * @param response
	 */
	private CJRowAdapter(Activity activiay, Table table, ARResponse response) {

		try {
			activity = activiay;
			// Default row height in dp, converted to pixels in createViewFromResource; the
			// six-argument constructor overrides it.
			height = 48;
			this.inflater = LayoutInflater.from(activiay);
			this.table = table;
			this.response = response;
			this.fields = this.table.getFieldList();
			this.layoutID = R.layout.cjitem;
			this.mTo = new int[] { R.id.title, R.id.lablevalue };

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even if the try block failed, and then depends on fields having been assigned.
		initFirstandEndPosition();
	}

	/**
	 * 创建一个带样式列表adapter
	 * 
	 * @param activiay
	 *            表所在的activity
	 * @param table
	 * @param response
	 * @param layoutID
	 * @param to
	 */
	public CJRowAdapter(Activity activiay, Table table, ARResponse response,
			int layoutID, int[] to) {
		// The private constructor sets the defaults; this constructor then replaces the layout and
		// the id mapping. imm is obtained only here, and the other public constructor chains
		// through here, so onClick can use it.
		this(activiay, table, response);
		this.layoutID = layoutID;
		this.mTo = to;
		imm = (InputMethodManager) activiay.getSystemService(
				Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * 创建一个带样式列表adapter
	 * 
	 * @param activiay
	 *            表所在的activity
	 * @param table
	 * @param response
	 * @param layoutID
	 * @param to
	 * @param height
	 *            item高度，单位dp
	 */
	public CJRowAdapter(Activity activiay, Table table, ARResponse response,
			int layoutID, int[] to, int height) {
		this(activiay, table, response, layoutID, to);
		this.height = height;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Field; callers that need the field read it from the
		// row's tag.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = createViewFromResource(position, convertView, parent,
				layoutID);
		return v;
	}

	protected View createViewFromResource(int position, View convertView,
			ViewGroup parent, int resource) {
		View view;

		// convertView is ignored on purpose. bindLable and bindValue add child views and hide the
		// value text, so a recycled row would keep the asterisks and widgets of its earlier
		// binding.
		view = inflater.inflate(resource, parent, false);
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
				SystemUtil.dip2px(activity, height)));
		bindView(position, view);
		// The adapter is the click listener for every row, and onClick finds the row's Field
		// through the tag that bindView sets.
		view.setOnClickListener(this);
		return view;
	}

	/**
	 * 根据配置的To分别绑定lable和value
	 * 
	 * @param position
	 * @param view
	 */
	private void bindView(int position, View view) {
		Field field = fields.get(position);
		boolean canshow = field.canShow();
		// Hidden rows get no tag and no background; they stay in the list only so that positions
		// line up.
		if (!canshow) {
			view.setVisibility(View.GONE);
		} else {
			bindLable(position, view, field);
			bindValue(position, view, field);
			view.setTag(field);

			setBackground(view, position, field);
		}

	}

	/**
	 * 绑定指定列的lable，不可为空的字段加红色星号
	 * 
	 * @param view
	 */
	private void bindLable(int position, View view, Field field) {
		// mTo[0] is the label view and mTo[1] the value view, so to needs at least two ids.
		View v = view.findViewById(mTo[0]);
		if (v instanceof TextView) {
			setViewText((TextView) v, field.getLabel());
		}

		boolean isNullable = field.isNullable();
		// Required fields get a red asterisk pinned to the left edge. The row root must be a
		// RelativeLayout, because the cast and the layout rules depend on it.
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
	 * 绑定指定列的value
	 * 
	 * @param view
	 */
	private void bindValue(int position, View view, Field field) {
		// A null response leaves the value view untouched; an empty response shows a waiting
		// placeholder. In both cases isloaded stays false, so clicks are ignored.
		if (response == null) {
			isloaded = false;
		} else if (response.getRowNum() == 0) {
			isloaded = false;

			((TextView) view.findViewById(mTo[1])).setText("请稍后...");

		} else {
			isloaded = true;

			response.step(0);

			final View v = view.findViewById(mTo[1]);
			ViewBinder binder = mViewBinder;
			String content;

			// A negative function number means the stored value is shown as it is; otherwise
			// getValueByField maps the stored id to its enumeration text.
			if (field.getFunctionNo() < 0)
				content = response.getValue(field.getFieldName());
			else
				content = getValueByField(response.getValue(field.getFieldName()), field);

			// Normalised to a trimmed non-null string, so the equals checks below never see null.
			if (content == null) {
				content = "";
			} else {
				content = content.toString().trim();
			}

			boolean editable = field.isEditable();
			int showtype = field.getShowType();
			int inputtype = field.getInputType();
			// Read-only fields only show the text. Input type 0 forces a single line and 1 allows
			// several lines; other input types keep the layout's setting.
			if (!editable) {
				((TextView) v).setText(content);
				((TextView) v).setTextColor(activity.getResources().getColor(
						R.color.danlanse));
				if (inputtype == 0) {
					((TextView) v).setSingleLine(true);
				} else if (inputtype == 1) {
					((TextView) v).setSingleLine(false);
				}

			} else {
				// Show type 2 shows a prompt and an arrow or a scanner and opens another screen on
				// click; 0 edits inside the row; every other show type shows text with a hint and
				// is handled in onClick.
				switch (showtype) {
				case 2:// 跳转到新的界面选择
					if (content.equals(""))
						((TextView) v).setText("请选择" + field.getLabel());
					else
						((TextView) v).setText(content);
					((TextView) v).setTextColor(activity.getResources().getColor(
							R.color.danlanse));
					boolean bound = false;
					// The ViewBinder gets the first chance; when it returns true the adapter adds
					// no widget of its own.
					if (binder != null) {
						bound = binder.setViewValue(view, content, position,
								field.getFieldName());
					}
					if (!bound) {
						View seed = null;
						// The scanner widget takes over the hidden value view's layout params at
						// full width, so it fills the same slot. The position tag lets its focus
						// listener restore index.
						if (inputtype == 12) {// 扫码
							((TextView) v).setVisibility(View.GONE);
							RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) v
									.getLayoutParams();
							seed = new CJGetBarCode(activity);

							layoutparams.width = android.widget.RelativeLayout.LayoutParams.FILL_PARENT;
							layoutparams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
							seed.setLayoutParams(layoutparams);
							seed.setTag(position);
							((CJGetBarCode) seed).setText(content);
							((CJGetBarCode) seed)
									.setCodeBarListener(new CJGetBarCode.CodeBarListener() {

										@Override
										public boolean onClick() {
											// Clicking the scan button starts the capture screen
											// with the field in the bundle, using the same request
											// code 9 as makeActivityByField.
											Bundle bundle = new Bundle();
											bundle.putSerializable("field",
													field);
											ActivityUtil
													.startActivityForResult(
															activity,
															ConfigData.PACKAGENAME + ".CaptureActivity", false, bundle, 9);

											return false;
										}

									});
							((CJGetBarCode) seed)
									.setTextChangedListener(new TextChangedListener() {

										@Override
										public void onChange(String edit) {

											// Writes to whatever index holds, so it relies on the
											// focus listener below having set index for this row.
											setFieldvalue(index, edit);
										}
									});

							((CJGetBarCode) seed)
									.setFocusChangedListener(new FocusChangedListener() {

										@Override
										public void onChange(View v) {
											index = StringUtil.parseInt(v
													.getTag().toString());

										}
									});

						} else {
							// Other input types get a right-aligned arrow image with a 10px margin
							// and no listener; the row click handles the navigation.
							seed = new ImageView(activity);
							RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT,
									RelativeLayout.LayoutParams.WRAP_CONTENT);
							layoutparams
									.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							layoutparams.rightMargin = 10;
							layoutparams
									.addRule(RelativeLayout.CENTER_VERTICAL);
							seed.setLayoutParams(layoutparams);
							seed.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.cj_msg_btn_enter));
						}

						if (seed != null) {
							((RelativeLayout) view).addView(seed);
						}

					}
					break;
				default:
					((TextView) v).setText(content);
					((TextView) v).setHint("请输入" + field.getLabel());

					break;
				case 0:// 直接在行内编辑
					// bound and seed are the variables declared in the case 2 block. A switch body
					// is a single scope, so case 0 reuses them and must assign them here before
					// use.
					bound = false;
					View seed = null;
					if (binder != null) {
						bound = binder.setViewValue(view, content, position,
								field.getFieldName());
					}

					if (!bound) {
						// Plain text: a CJEdited replaces the hidden value view and applies the
						// field's input style to the content.
						if (inputtype == 0) {// 文本
							((TextView) v).setVisibility(View.GONE);
							RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) v
									.getLayoutParams();
							int inputStyle = field.getInputStyle();
							seed = new CJEdited(activity);
							layoutparams.width = android.widget.RelativeLayout.LayoutParams.FILL_PARENT;
							seed.setLayoutParams(layoutparams);
							((CJEdited) seed).setContent(content, inputStyle);
							seed.setTag(position);
							((CJEdited) seed).setContentHint("请输入"
									+ field.getLabel());
							((CJEdited) seed)
									.setTextChangedListener(new TextChangedListener() {

										@Override
										public void onChange(String edit) {

											setFieldvalue(index, edit);
										}
									});

							((CJEdited) seed)
									.setFocusChangedListener(new FocusChangedListener() {

										@Override
										public void onChange(View v) {
											index = StringUtil.parseInt(v
													.getTag().toString());

										}
									});
						} else if (inputtype == 7) {// 性别
							((TextView) v).setVisibility(View.GONE);
							RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) v
									.getLayoutParams();

							// The stored text "男" selects 0; anything else, including an empty
							// value, selects 1.
							int sexValue = 0;
							if (content.equals("男")) {
								sexValue = 0;
							} else {
								sexValue = 1;
							}
							seed = new CJSexChoose(activity, sexValue);
							layoutparams.width = android.widget.RelativeLayout.LayoutParams.FILL_PARENT;
							seed.setLayoutParams(layoutparams);
							seed.setTag(position);
							((CJSexChoose) seed)
									.setOnChooseListener(new CJSexChoose.ChooseListener() {
										@Override
										public void onChoosed(int isChooseMan, View v) {
											index = StringUtil.parseInt(v.getTag().toString());
											// The chosen number is stored as text, such as "0" or
											// "1". index comes from the callback view's tag
											// instead of a focus event.
											setFieldvalue(index, isChooseMan + "");
										}
									});
						} else if (inputtype == 13) {// 二选一枚举
							((TextView) v).setVisibility(View.GONE);
							RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) v
									.getLayoutParams();

							// The enumeration response is read as two rows, with the display text
							// in column 1 and the numeric value in column 0. Example: rows (5,"A")
							// and (7,"B") give 5 when content is "A" and 7 for any other content,
							// including an empty value.
							int sexValue = 0;
							ARResponse res =EnumerationManager.getValueFieldResponse(activity, field);
							if (content.equals( res.getValue(0, 1))) {
								sexValue = res.getIntValue(0, 0);
							} else {
								sexValue = res.getIntValue(1, 0);
							}
							seed = new CJSexChoose(activity, sexValue);
							((CJSexChoose) seed).setShowText(res.getValue(0, 1), res.getValue(1, 1));
							layoutparams.width = android.widget.RelativeLayout.LayoutParams.FILL_PARENT;
							seed.setLayoutParams(layoutparams);
							seed.setTag(position);
							((CJSexChoose) seed)
									.setOnChooseListener(new CJSexChoose.ChooseListener() {
										@Override
										public void onChoosed(int isChooseMan, View v) {
											index = StringUtil.parseInt(v.getTag().toString());
											setFieldvalue(index, isChooseMan + "");
										}
									});
						} else if (inputtype == 8) {// 验证码
							((TextView) v).setVisibility(View.GONE);
							RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) v
									.getLayoutParams();
							// The verification-code widget keeps its own size with a 20px right
							// margin. The code request goes to seedListener.seedAction, and it is
							// treated as refused when no listener is set.
							seed = new CJGetCode(activity);
							layoutparams.width = android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT;
							layoutparams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
							layoutparams.rightMargin = 20;
							seed.setLayoutParams(layoutparams);
							seed.setTag(position);

							((CJGetCode) seed)
									.setTextChangedListener(new TextChangedListener() {

										@Override
										public void onChange(String edit) {

											setFieldvalue(index, edit);
										}
									});
							((CJGetCode) seed)
									.setCodeListener(new CJGetCode.CodeListener() {

										@Override
										public boolean onCodeChange() {
											if (seedListener != null) {
												boolean isOK = seedListener.seedAction(position,field,null);
												return isOK;
											}
											return false;
										}
									});

							((CJGetCode) seed)
									.setFocusChangedListener(new FocusChangedListener() {

										@Override
										public void onChange(View v) {
											index = StringUtil.parseInt(v
													.getTag().toString());

										}
									});
						}

					}
					// Only the input types handled above add a widget; for the others nothing is
					// added.
					if (seed != null) {
						((RelativeLayout) view).addView(seed);
					}

				}
			}
		}

	}

	/**
	 * 绑定图片资源
	 * 
	 * @param v
	 * @param value
	 */
	private void setViewImage(ImageView v, String value) {
		// The value is tried first as a resource id and, if it is not an integer, loaded as a URI.
		try {
			v.setImageResource(Integer.parseInt(value));
		} catch (NumberFormatException nfe) {
			v.setImageURI(Uri.parse(value));
		}
	}

	/**
	 * 绑定文本资源
	 * 
	 * @param v
	 * @param text
	 */
	private void setViewText(TextView v, String text) {
		v.setText(text);
	}

	@Override
	public void onClick(View v) {

		// Clicks are ignored until bindValue has seen at least one response row.
		if (!isloaded)
			return;

		// If a showtype-1 edit is pending, this click only commits it and hides the keyboard; it
		// does not start a new edit.
		if (updateAndNotify())
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		else {

			Field field = (Field) v.getTag();
			int showtype = field.getShowType();
			// index must be set before the branches below, because makeActivityByField,
			// makePopupWindowByField and the handler all read it.
			index = fields.indexOf(field);
			v.setFocusable(true);
			v.setFocusableInTouchMode(true);
			v.requestFocus();

			switch (showtype) {
			case 1:
				isedit = true;
				notifyDataSetChanged();
				break;
			case 2:// 跳转到新的界面
				makeActivityByField(field);
				break;
			case 3:// 弹出界面
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				PopupWindow popup = makePopupWindowByField(field, mainHander);
				// makePopupWindowByField returns null for input types outside 0–8 and for
				// read-only fields, and then nothing is shown.
				if (popup == null)
					break;
				// Input types 7 and 8 use the wheel-style popups, which open at the bottom; the
				// others open centred with a 10px offset.
				if (field.getInputType() != 7
						&& field.getInputType() != 8) {
					popup.showAtLocation(v,
							Gravity.CENTER, 10, 10);
				} else {
					popup.showAtLocation(v,
							Gravity.BOTTOM, 0, 0);
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 是否更新并通知界面数据源变化
	 * 
	 * @return 处于编辑状态时返回true
	 */
	private boolean updateAndNotify() {
		// When nothing is pending it returns false and does nothing. Otherwise it clears the flag
		// and reads the editor's result. A required field with an empty result is not stored, but
		// the list is still redrawn. Text editors (input type 0) are skipped here because their
		// listener has already written each change.
		boolean z = false;
		if (isedit) {
			isedit = false;
			String rlt = getResult();
			boolean isnullable = fields.get(index).isNullable();
			if (isnullable || !rlt.equals("")) {
				IField field = fields.get(index);
				int inputtype = field.getInputType();
				if (inputtype != 0 && view != null)
					setFieldvalue(index, rlt);

			}

			// 通知更新了
			notifyDataSetChanged();

			z = true;
		}
		return z;
	}

	/**
	 * 根据枚举数据获取id对应的显示值，找不到时返回id本身
	 * 
	 * @param id
	 * @param field
	 * @return
	 */
	private String getValueByField(String id, Field field) {
		// Looks the id up in the field's enumeration and uses column 1 of the first match as the
		// display text. If nothing is found, the id itself is returned.
		String showValue = id;
		ARResponse response = EnumerationManager.getValueFieldResponseByID(activity,id,field);
		if( response != null )
		{
			if( response.next()){
				showValue = response.getValue(1);
			}
		}
		if (field.getFunctionNo() > 0) {
			// With a positive function number, a non-empty id that was not mapped triggers a toast
			// asking the user to sync the local cache. Example: id "3" with no match shows "3" and
			// the toast.
			if (!id.equals("") && (showValue.equals(id))) {
				CJDialog.toast(activity,"“" + field.getLabel()+ "”本地数据没更新，请在点击“更多|同步缓存”进行同步。");
			}
		}

		return showValue;
	}

	/**
	 * 根据被点击的view的field类型创建跳转activity对应的listview
	 * 
	 * @param field
	 */
	private void makeActivityByField(Field field) {
		// A listener that returns true takes over the navigation, and the default launches below
		// are skipped.
		if (seedListener != null) {
			boolean isOK = seedListener.activityAction(field,null);
			if (isOK) {
				return;
			}
		}
		Bundle bundle = new Bundle();
		String lable = "请选择" + field.getLabel();
		// Reads the current value of the clicked row through index, which onClick set just before.
		String value = response.getValue(fields.get(index).getFieldName());
		switch (field.getInputType()) {
		// Single-level selection only opens for editable fields. It uses the remote list screen
		// when BZFunction returns list parameters, and the local cascade screen otherwise.
		case 9:
			bundle.putString("lable", lable);
			bundle.putSerializable("field", field);
			bundle.putString("value", value);
			bundle.putInt("sum_level", 1);
			bundle.putInt("curr_level", 1);
			bundle.putIntArray("functionNO", new int[] { field.getFunctionNo() });
			if (field.isEditable()) {

				
				ListParam listParam = BZFunction.fn102086getListParam(activity, field.getFunctionNo());

				if (listParam != null) {
					listParam.setTitle(lable);
					bundle.putSerializable("listParam", listParam);
					ActivityUtil.startActivityForResult(activity, ConfigData.PACKAGENAME+".iking.InfoList", false, bundle, 9);
				} else	//显示本地数据
					ActivityUtil.startActivityForResult(activity, ConfigData.PACKAGENAME+".CJCascadeActivity", false, bundle, 9);
				
			}
			break;
		// 二级联动
		case 10:
			bundle.putString("lable", lable);
			bundle.putSerializable("field", field);
			bundle.putString("value", value);
			bundle.putInt("sum_level", 2);
			bundle.putInt("curr_level", 1);
			bundle.putIntArray("functionNO", new int[] { field.getFunctionNo() });

				ActivityUtil
						.startActivityForResult(activity, ConfigData.PACKAGENAME+".CJCascadeActivity", false, bundle, 9);
			break;
		// 三级联动
		case 11:
			bundle.putString("lable", lable);
			bundle.putSerializable("field", field);
			bundle.putString("value", value);
			bundle.putInt("sum_level", 3);
			bundle.putInt("curr_level", 1);
			bundle.putIntArray("functionNO", new int[] { field.getFunctionNo() });

				ActivityUtil
						.startActivityForResult(activity, ConfigData.PACKAGENAME+".CJCascadeActivity", false, bundle,9);
			break;
		case 12:
			bundle.putSerializable("field", field);
			ActivityUtil
					.startActivityForResult(activity, ConfigData.PACKAGENAME+".CaptureActivity", false, bundle, 9);
			break;
		default:
			break;
		}

	}

	/**
	 * 根据view和adapter的table的field定义，创建不同类型的view
	 * 
	 * @param v
	 * @return
	 */
	private boolean setEdit(View v) {
		// Builds an inline editor for the field at index in the view member and hides the original
		// text. getResult reads that editor later.
		boolean flag = false;

		String text = ((TextView) v).getText().toString();
		((TextView) v).setVisibility(View.GONE);

		IField field = fields.get(index);

		RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) v
				.getLayoutParams();

		int inputtype = field.getInputType();
		int inputStyle = field.getInputStyle();

		boolean iseditable = field.isEditable();
		// Read-only fields cancel edit mode and show the text again.
		if (!iseditable) {
			isedit = false;
			((TextView) v).setVisibility(View.VISIBLE);
			flag = false;
		} else {
			switch (inputtype) {
			case 0:

				view = new CJEdited(activity);

				layoutparams.width = android.widget.RelativeLayout.LayoutParams.FILL_PARENT;

				view.setLayoutParams(layoutparams);

				// The text editor starts from the stored response value, not from the displayed
				// text, which may be an enumeration label.
				text = response
						.getValue(fields.get(index).getFieldName());
				((CJEdited) view).setContent(text, inputStyle);
				((CJEdited) view).setContentHint("请输入" + field.getLabel());
				((CJEdited) view)
						.setTextChangedListener(new TextChangedListener() {

							@Override
							public void onChange(String edit) {

								setFieldvalue(index, edit);
							}
						});
				break;
			case 1:
				layoutparams.width = 60;
				layoutparams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				view = new CJIntScanf(activity);
				view.setLayoutParams(layoutparams);

				((CJIntScanf) view).setText(StringUtil.parseInt(text));

				// With input style 1 the counter is clamped after each step: above 100 it resets
				// to 100, and below 0 it resets to 0, each time with a toast.
				if (field.getInputStyle() == 1) {
					((CJIntScanf) view)
							.setOnAutoClickListener(new CJIntScanf.OnAutoClickListener() {

								@Override
								public void plus() {
									int test = ((CJIntScanf) view).getText();
									if (test > 100) {
										((CJIntScanf) view).setText(100);
										Toast.makeText(activity, "不能大于100",
												Toast.LENGTH_SHORT).show();
									}

								}

								@Override
								public void minus() {
									int test = ((CJIntScanf) view).getText();
									if (test < 0) {
										((CJIntScanf) view).setText(0);
										Toast.makeText(activity, "应为正整数",
												Toast.LENGTH_SHORT).show();
									}

								}
							});
				}
				break;
			case 2:
				layoutparams.width = 100;
				layoutparams.height = 40;
				view = new CJSwitchView(activity);
				view.setLayoutParams(layoutparams);

				((CJSwitchView) view).setChecked("男".equals(text) ? true : false);
				break;
			default:
				break;
			}
			// Every editable field returns true, even an input type with no case, in which case
			// view keeps its previous editor.
			flag = true;
		}
		return flag;
	}

	/**
	 * 根据view和adapter的table的field定义，创建不同类型的弹出窗口
	 * 
	 * @param field
	 * @param mainHander
	 * @return
	 */
	private PopupWindow makePopupWindowByField(IField field,
			Handler mainHander) {
		PopupWindow pw = null;
		View view = null;
		// A new popup manager and component factory are built on each call, and both post their
		// results to the given handler.
		manage = new CJPopupWindow(activity, mainHander);
		factory = new CJRowCompsFactory(manage, inflater, mainHander);

		boolean iseditable = field.isEditable();
		int inputtype = field.getInputType();
		if (!iseditable) {
			// For read-only fields this shows the label and value, but pw stays null.
			manage.makePopupWindow(field.getLabel(), response
					.getValue(fields.get(index).getFieldName()), 1);
		} else {

			switch (inputtype) {
			case 0:
				view = factory.makeSingleEditText(activity, response.getValue(fields
						.get(index).getFieldName()));
				pw = manage.makePopupWindow(300, 200, field.getLabel(), view, 2);
				break;
			case 1:
				view = factory.makeRichEditText(activity, response.getValue(fields
						.get(index).getFieldName()));
				pw = manage.makePopupWindow(300, 300, field.getLabel(), view, 2);
				break;
			case 2:
				view = factory
						.makeIntegerSoftKeyboard(activity, response.getValue(fields
								.get(index).getFieldName()));
				pw = manage.makePopupWindow(300, 400, field.getLabel(), view, 0);
				break;
			case 3:
				view = factory.makeFloatSoftKeyboard(activity, response.getValue(fields
						.get(index).getFieldName()));
				pw = manage.makePopupWindow(300, 400, field.getLabel(), view, 0);
				break;
			case 4:
				view = factory.makeSingleList(activity, response.getValue(fields
						.get(index).getFieldName()), field);
				pw = manage.makePopupWindow(300, 300, field.getLabel(), view, 2);
				break;
			case 5:
				view = factory.makeMultipleList(activity, response.getValue(fields
						.get(index).getFieldName()));
				pw = manage.makePopupWindow(300, 400, field.getLabel(), view, 2);
				break;
			case 6:
				view = factory.makeCJDate(activity, response.getValue(fields.get(
						index).getFieldName()));
				pw = manage.makePopupWindow(300, 200, field.getLabel(), view, 2);
				break;
			case 7:
				view = factory.makeCJDateWheelView(activity, response.getValue(fields
						.get(index).getFieldName()));
				pw = manage.makePopupWindowNew(320, 400, field.getLabel(), view, 0);
				break;
			case 8:
				view = factory.makeCJWheelDate(activity, response.getValue(fields.get(
						index).getFieldName()));
				pw = manage.makePopupWindowNew(320, 400, field.getLabel(), view, 0);
				break;
			default:
				break;

			}
		}
		return pw;
	}

	/**
	 * 获取修改后的值
	 * 
	 * @return
	 */
	private String getResult() {
		// Returns an empty string when no inline editor exists. Counters give their number as
		// text, switches give "男" or "女", and all other input types give an empty string.
		String strRlt = "";
		if (view == null)
			return strRlt;

		IField field = fields.get(index);
		int inputtype = field.getInputType();

		switch (inputtype) {
		case 1:
			strRlt = ((CJIntScanf) view).getText() + "";

			break;
		case 2:
			if (((CJSwitchView) view).isChecked()) {
				strRlt = "男";
			} else {
				strRlt = "女";
			}

			break;
		default:
			break;
		}
		return strRlt;
	}

}
