/*
 * An Android screen that shows server records in a paged, searchable two-part list, with columns
 * built from a table definition. After reading a ListParam from the intent, it starts a background
 * Task: "initdate" builds the columns and loads the first page, "doQuery" appends the next page,
 * "doFilter" filters locally and "doFind" re-queries the server with the key. Each Task writes the
 * shared fields response, filterResponse, table and the column arrays, then posts the message
 * number matching its flag to mHandler, which updates the list on the UI thread. Tapping a row
 * opens another screen with that row's record.
 */
package com.eltalor.platform.iking;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.activity.CJActivity;
import com.eltalor.platform.buz.dic.impl.Field;
import com.eltalor.platform.buz.dic.impl.Table;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;
import com.eltalor.platform.iking.buz.BZFunction;
import com.eltalor.platform.iking.buz.RequestUtil;
import com.eltalor.platform.iking.model.ListParam;
import com.eltalor.platform.iking.uitl.IConfig;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.util.ProgressDialogUtil;
import com.eltalor.platform.widget.CJDialog;
import com.eltalor.platform.widget.CJFind;
import com.eltalor.platform.widget.CJSharpList;
import com.eltalor.platform.widget.CJSharpList.OnTableItemClickListener;
import com.eltalor.platform.widget.CJToolBar;
import com.eltalor.platform.widget.listener.ButtonClick;
import com.eltalor.platform.widget.listener.ViewBinder;

public class InfoListReview extends CJActivity implements OnClickListener{
	
	private ImageView goBack;
	private ImageView goSearch;
	private ImageView goShoppingCar;
	private TextView titleView;
	private CJSharpList orderqueryList;
	private CJToolBar cjToolBar;
	private CJFind cjFind;
	
	private ARResponse response=new ARResponse();
	private ARResponse filterResponse=new ARResponse();
	private String key="";//搜索词语
	private int perPageNum = IConfig.getOnLinePerNum();//每页多少数据
	private Table table;
	ListParam listParam = new ListParam();	
	private String[] mFrom=new String[0];
	private int[] mTo=new int[0];
	String[] mleftfrom=new String[0];
	int[] mleftto=new int[0];
	String[] mrightfrom=new String[0];
	int[] mrightto=new int[0];
	int item_count=0;
	int right_layout_item=R.layout.ik_sharplis_flexible_item_01;
	
	/**
	 * Makes a field editable when its name is found past index 0 of the list string, so "XL"
	 * (found at 1) qualifies but an empty name (found at 0) does not; each edit is written back
	 * into response at this row and that field's column.
	 */
	ViewBinder binder=new ViewBinder(){
		@Override
		public boolean setViewValue(View view, Object data, final int position,final String from) {
			boolean isok=false;
			if(",XL,SYSYL,LYSYL,NSYL".indexOf(from)>0)
			{
				isok=true;
				((EditText)view).setText(data.toString());
				((EditText)view).addTextChangedListener(new TextWatcher(){
					@Override
					public void onTextChanged(CharSequence paramCharSequence,
											  int paramInt1, int paramInt2, int paramInt3) {
					}
					@Override
					public void beforeTextChanged(CharSequence paramCharSequence,
												  int paramInt1, int paramInt2, int paramInt3) {
					}
					@Override
					public void afterTextChanged(Editable editText) {
						// Writes into response, not filterResponse, so the value survives the next
						// filter pass.
						response.update(position,response.getFieldIndex(from), editText.toString());
					}
				});

			}

			return isok;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ik_info_list);
		// Must run before initView, which reads listParam for the title and the query and table
		// numbers used by the first Task.
		getParam();
		initView();
	}
	
	private void getParam() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			Object obj = bundle.get("listParam");
			if (obj instanceof ListParam) {
				listParam = (ListParam) obj;
			}
		}
		CJLog.d("###qry:" + listParam.getQryFunNo() + " mod:" + listParam.getModFunNo() + " flg:" + listParam.getTitle());
	}	
	
	private void initView() {		
		goBack=(ImageView)findViewById(R.id.NavigaterBack);
		goBack.setOnClickListener(this);
		goShoppingCar=(ImageView)findViewById(R.id.NavigaterShoppingCar);
		goShoppingCar.setVisibility(View.GONE);
		goShoppingCar.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.NavigaterTitle);
		titleView.setText("查看"+ listParam.getTitle());
		goSearch=(ImageView)findViewById(R.id.NavigaterShoppingCar);
		goSearch.setOnClickListener(this);
		//操作菜单-显示更多数据
		cjToolBar=(CJToolBar) this.findViewById(R.id.submitBtn) ;
		cjToolBar.setOnClickListener(new ButtonClick(){

			@Override
			public boolean onClick(int index) {
				boolean isok=false;
				// A row count that is a multiple of the page size means the last page came back
				// full, so more may exist; with 20 per page, 40 rows fetches more while 37 reports
				// all shown. perPageNum must be nonzero or the modulo throws.
				if(response.getRowNum()%perPageNum==0)
				{
					ProgressDialogUtil.showProgressDialog(InfoListReview.this,"",InfoListReview.this.getString(R.string.loading), 0);
					new Task().execute(taskSwitch[1]);
				}
				else
				{
					CJDialog.toast(InfoListReview.this, "已显示全部信息");
					isok = true;
				}
				return isok;
			}
		});		
		
		cjFind=(CJFind) findViewById(R.id.cjfinds);
		cjFind.setFindResult(response);
		// Keyword changes only filter rows already loaded, so no progress dialog is shown.
		cjFind.setKeyWordChangedListener(new CJFind.OnChangeListener(){

			@Override
			public void onChange(String text) {
				key=text.trim();
				new Task().execute(taskSwitch[2]);
			}
		});
		// The find button asks the server again from offset 0 with the current key.
		cjFind.setFindClick(new OnClickListener(){

			@Override
			public void onClick(View v) {
				ProgressDialogUtil.showProgressDialog(InfoListReview.this,"",InfoListReview.this.getString(R.string.loading), 0);
				new Task().execute(taskSwitch[3]);
			}		
		});
		
		orderqueryList=(CJSharpList) findViewById(R.id.orderqueryList);		
		ProgressDialogUtil.showProgressDialog(InfoListReview.this, "", InfoListReview.this.getString(R.string.loading), 0);
		// First load; the list is not set up until message 0 arrives after this Task.
		new Task().execute(taskSwitch[0]);
	}
	
	@Override
	public void onClick(View v) {
		// Only the back view is handled; clicks on any other view fall through.
		switch (v.getId()) {
			case R.id.NavigaterBack:
				this.finish();
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		CJLog.d("requestCode:" + requestCode + " resultCode:" + resultCode);
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Runs once after initdate, when table and the column arrays exist; the left part
				// gets empty arrays and zero width, so all columns are in the right part.
				case 0: {
					Paint paint = new Paint();
					paint.setTextSize(0);
					orderqueryList.setLeftPartWidth(0);
					orderqueryList.setData(InfoListReview.this,table,null,R.layout.ik_sharplist_solid_item,
							 mleftfrom,mleftto,right_layout_item,mrightfrom,mrightto);
					orderqueryList.setRightListViewBinder(new ViewBinder() {
							@Override
							public boolean setViewValue(View view, Object data,	int position, String from) {
								return false;
							}
						});				

					// Posted so the list is laid out before its right-part width is read.
					orderqueryList.post(new Runnable() {
						@Override
						public void run() {
							// 与列的个数相关，最多按4列宽度计算
							int item_count_width=mFrom.length>3?4:mFrom.length;
							if (item_count_width > 0) {
								// mFrom holds item_count names, so the width scales as columns
								// beyond four are added: 6 columns at width 400 give 6*400/4 =
								// 600, while 2 columns give 2*400/2 = 400. The guard avoids
								// dividing by zero when there are no columns.
								orderqueryList.setRightPartActualWidth(item_count * orderqueryList.getRightPartWidth() / item_count_width);
							}
						}
					});
					orderqueryList.setOnTableItemClickListener(new OnTableItemClickListener() {
						@Override
						public void onItemClick(View view, int position) {
							Bundle boundle = new Bundle();
							boundle.putSerializable("table", table);
							// Position indexes filterResponse, the rows actually shown, not the
							// full response.
							ARResponse rowResponse = ARResponseTool.getRecordResponse(filterResponse, position);
							boundle.putSerializable("listParam", listParam);
							boundle.putSerializable("response", rowResponse.toString());
							ActivityUtil.startActivityForResult(InfoListReview.this, ConfigData.PACKAGENAME + ".iking.InfoReview", false, boundle, 9);
						}
					});
					if (msg.getData().getInt(IConfig.err_no) != 0) {
						CJDialog.toast(InfoListReview.this, msg.getData().getString(
								IConfig.err_info));
						cjToolBar.Refresh();
					} else {
						orderqueryList.postDelayed(new Runnable() {
							@Override
							public void run() {
								changeListAndRefresh();
							}
						}, IConfig.delay_time);
						// The more button is offered only when showToolBar accepts the current row
						// count.
						if (ActivityUtil.showToolBar(cjToolBar,response,perPageNum)) {
							cjToolBar.setBtnNames(new String[]{"显示更多"});
						}
					}
					// Moves focus to the title view after the list is filled.
					titleView.setFocusable(true);
					titleView.setFocusableInTouchMode(true);
					titleView.requestFocus();
					break;
				}
				case 1: {
					// Follows a load-more Task; the toolbar is refreshed whether or not it failed.
					if (msg.getData().getInt(IConfig.err_no) != 0) {
						CJDialog.toast(InfoListReview.this, msg.getData().getString(
								IConfig.err_info));
					} else {
						changeListAndRefresh();				
						if (ActivityUtil.showToolBar(cjToolBar,response,perPageNum)) {
							cjToolBar.setBtnNames(new String[]{"显示更多"});
						}
					}
					cjToolBar.Refresh();
					break;
				}
				case 2: {
					// The filtered rows were already computed in the background, so this only
					// displays them.
					cjFind.setFindResult(filterResponse);
					orderqueryList.notifyDataSetChanged(filterResponse);
					break;
				}			
				case 3: {
					// Follows a server find; on error the previous rows stay displayed.
					if (msg.getData().getInt(IConfig.err_no) != 0) {
						CJDialog.toast(InfoListReview.this, msg.getData().getString(IConfig.err_info));
					} else {
						changeListAndRefresh();
					}
					break;
				}
				default: {
					break;
				}
			}
		}
	};	
	/**
	 * Recomputes the rows matching key over the mFrom columns from the full response, then feeds
	 * them to both the find widget and the list; it runs on the UI thread.
	 */
	private void changeListAndRefresh(){		
		// 更新ListView		
		filterResponse =BZFunction.getFilterResponse(response,table,mFrom,key);
		cjFind.setFindResult(filterResponse);
		orderqueryList.notifyDataSetChanged(filterResponse);
	}	
	
	/**
	 * The index of each flag is the message number its Task posts: 0 first load, 1 next page, 2
	 * local filter, 3 server find.
	 */
	private String[] taskSwitch = { "initdate","doQuery","doFilter","doFind"};
	private class Task extends AsyncTask<String,Integer,Void> {
		String taskFlag="";
		/**
		 * One bundle per Task instance carries that run's error number and text to the handler.
		 */
		private Bundle bundle = new Bundle();
		@Override
		protected Void doInBackground(String... param) {
			// Runs off the UI thread, yet it assigns activity fields that the handler reads after
			// the message is posted.
			taskFlag=param[0];
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				table = BZFunction.fn100007getTable(InfoListReview.this, listParam.getModFunNo());
				if (table.getFieldList().size() == 0) {
					bundle.putInt("err_no", -1);
					bundle.putString("err_Info", "网络异常，稍后重试。");
				}
				// 收集可显示的列名，最多取11列
				String from = "";
				int show_col_count = 0;
				// Example: fields a, i_id and dept_id give "a,dept_id_,"; i_id is skipped and
				// names ending in _id get a trailing underscore.
				for (Field field : table.getFieldList()) {
					if(show_col_count>10)
					{
						break;
					}
					if(field.canShow()){
						if (field.getFieldName().equals("i_id")){

						}else if (field.getFieldName().endsWith("_id")){
							from = from + field.getFieldName() + "_,";
							show_col_count++;
						}else
						{
							from = from +field.getFieldName() +",";
							show_col_count++;
						}

					}
				}

				// Reset to the one-column layout so that zero shown columns keep a valid layout.
				right_layout_item=R.layout.ik_sharplis_flexible_item_01;
				item_count=show_col_count;
				if(item_count>0)
				{
					// Picks the row layout by column count, e.g. 3 columns gives item_01 + 2. This
					// needs the layouts, and the col1… ids used below, to be declared one after
					// another.
					right_layout_item=R.layout.ik_sharplis_flexible_item_01+item_count-1;
					// Drops the trailing comma so split yields exactly item_count names.
					from=from.substring(0, from.length()-1);
					mFrom=from.split(",");
					mTo=new int[item_count];
					for(int i=0;i<item_count;i++)
					{
						mTo[i]=R.id.col1+i;
					}
				}

				// The right part uses the same column mapping; the left arrays stay empty.
				mrightfrom = mFrom;
				mrightto = mTo;
				// The page offset is the current row count of response; on failure response is
				// left as it was and the error goes to the handler.
				ARResponse _rs = BZFunction.realPost(InfoListReview.this,
						RequestUtil.getFilterPageRequest(listParam.getQryFunNo(),
								-1, response.getRowNum(), perPageNum, key));
				if (_rs.getErroNo() != 0) {
					bundle.putInt(IConfig.err_no, _rs.getErroNo());
					bundle.putString(IConfig.err_info, _rs.getErrorMsg());
				} else {
					response=_rs;
				}				
			}else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
				ARResponse _rs = BZFunction.realPost(InfoListReview.this,
						RequestUtil.getFilterPageRequest(listParam.getQryFunNo(),
								-1, response.getRowNum(), perPageNum, key));
				if (_rs.getErroNo() != 0) {
					bundle.putInt(IConfig.err_no, _rs.getErroNo());
					bundle.putString(IConfig.err_info, _rs.getErrorMsg());
				} else if (_rs.getRowNum() > 0) {
					response=ARResponseTool.getAppendResponse(response,_rs);
				} else {
					bundle.putInt(IConfig.err_no, -1);
					bundle.putString(IConfig.err_info, "没有查询到新数据");
				}				
			}else if (taskFlag.equalsIgnoreCase(taskSwitch[2])) {
				// Filtering runs here, and message 2 only shows the result.
				filterResponse =BZFunction.getFilterResponse(response,table,mFrom,key);
			}else if (taskFlag.equalsIgnoreCase(taskSwitch[3])) {
				ARResponse _rs = BZFunction.realPost(InfoListReview.this,
						RequestUtil.getFilterPageRequest(listParam.getQryFunNo(),
								-1, 0, perPageNum, key));
				if (_rs.getErroNo() != 0) {
					bundle.putInt(IConfig.err_no, _rs.getErroNo());
					bundle.putString(IConfig.err_info, _rs.getErrorMsg());
				} else if (_rs.getRowNum() > 0) {
					response=_rs;
				} else {
					bundle.putInt(IConfig.err_no, -1);
					bundle.putString(IConfig.err_info, "没有查询到新数据");
				}			
			}
			return null;		
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread and forwards the result to the handler by flag; the progress
			// dialog is dismissed after every flag, even doFilter, which showed none.
			super.onPostExecute(result);

			// 完成的时候还需要通知处理界面对象刷新
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				ActivityUtil.sendMessage(mHandler, 0, bundle);
			}else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
				ActivityUtil.sendMessage(mHandler,1, bundle);
			}else if (taskFlag.equalsIgnoreCase(taskSwitch[2])) {
				mHandler.sendEmptyMessage(2);
			}else if (taskFlag.equalsIgnoreCase(taskSwitch[3])) {
				ActivityUtil.sendMessage(mHandler,3, bundle);
			}
			ProgressDialogUtil.dismissProgressDialog();
		}
	}
}
