/*
 * Prints an order, passed in through the Intent extras, on a Bluetooth printer, and first connects
 * the printer if it is not already connected. onCreate reads the extras and then drives a message
 * chain through mHandler. Message 0 prints. Message 1 either opens the device picker or goes on to
 * message 2. Message 2 reconnects in the background. Message 3 shows a retry dialog. The chosen
 * address is kept in the temporary cache until a connection succeeds, and only then is it saved as
 * the lasting default. The activity finishes once printing completes, or when the user cancels the
 * picker or the dialog.
 */
package com.eltalor.platform.iking;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.eltalor.platform.R;
import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.buz.dic.impl.Table;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.iking.uitl.IConfig;
import com.eltalor.platform.iking.uitl.PrintUtil;
import com.eltalor.platform.iking.uitl.Printer;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ProgressDialogUtil;
import com.zh.jqtek.JQ_BT_ACTIVITY;

import java.io.Serializable;

public class IKPrinter extends Activity {

	// 数据
	private Table mainTable = new Table();
	private ARResponse mainResponse = new ARResponse();
	private Table detailTable = new Table();
	private ARResponse detailResponse = new ARResponse();
	private ARResponse backResponse = new ARResponse();

	// 功能号
	private int buzType = 0;

	// 任务
	private String[] taskSwitch = { "printing", "resetBlueConn" };
	
	/**
	 * Each message code is one step of the print flow, run on the main thread. The background Task
	 * and onActivityResult both re-enter the flow by sending these codes.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				new Task()
						.execute(new String[] {taskSwitch[0]});
				break;
			case 1:
				// An empty temporary address means no device was picked, or the last connection
				// failed (onPostExecute clears it). In either case the user must pick a device.
				if("".equals(CacheManager.getTempValue(IConfig.default_blue_teeth_addr))){
					Intent myIntent = new Intent(IKPrinter.this, JQ_BT_ACTIVITY.class);
					startActivityForResult(myIntent, 4);
				}else{
					mHandler.sendEmptyMessage(2);
				}
				break;
			case 2:
				new Task()
				.execute(new String[] {taskSwitch[1]});
				break;
			case 3:
				// The dialog is opened with request code 5, and its result codes are handled in
				// onActivityResult.
				ActivityUtil.showDialog(IKPrinter.this, 5, "系统通知", "没有监测到有效蓝牙设备，请检查设备就绪后，再点击“重打”完成打印。", new String[]{"放弃","重打"});
				break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ik_printer);

		// The saved address is copied into the temporary cache only when it is non-empty. An empty
		// saved value therefore leaves any existing temporary address in place.
		String addr = CacheManager.getValue(IConfig.default_blue_teeth_addr);
		getParam();
		if(!"".equals(addr)){
			CacheManager.setTempValue(IConfig.default_blue_teeth_addr, addr);
		}
		// An already connected printer skips device selection and goes straight to printing.
		if(isOk()){
			mHandler.sendEmptyMessage(0);
		}else{
			mHandler.sendEmptyMessage(1);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	private void getParam() {

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {

			buzType = bundle.getInt("buzType");

			Serializable ser = bundle.getSerializable("mainTable");
			if (ser != null && ser instanceof Table) {
				mainTable = (Table) ser;
			}
			mainResponse.setResponse(bundle.getString("mainResponse"));

			ser = bundle.getSerializable("detailTable");
			if (ser != null && ser instanceof Table) {
				detailTable = (Table) ser;
			}
			detailResponse.setResponse(bundle.getString("detailResponse"));

			backResponse.setResponse(bundle.getString("backResponse"));

			CJLog.d("buzType=" + buzType);
			CJLog.d("mainResponse=" + mainResponse);
			CJLog.d("detailResponse=" + detailResponse);
			CJLog.d("backResponse=" + backResponse);
		}
	}

	/**
	 * True only when the shared printer object exists and its status call returns 2. This is
	 * checked at start-up and again after each reconnect attempt.
	 */
	private boolean isOk(){
		return IConfig.jqPrinter != null&&IConfig.jqPrinter.bt_status_get() == 2;
	}

	/**
	 * Returns "" when there is no adapter, the address is null or malformed, or the device has no
	 * known name, so callers can test the result with startsWith and never get null.
	 */
	private static String deviceName(String addr){
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if(adapter == null || addr == null || !BluetoothAdapter.checkBluetoothAddress(addr)){
			return "";
		}
		String name = adapter.getRemoteDevice(addr).getName();
		return name == null ? "" : name;
	}
	
	private String printName = "";
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        CJLog.d("requestCode:"+requestCode + " resultCode:"+resultCode);  
        // A picked device (RESULT_OK, -1) is stored only in the temporary cache and then connected
        // through message 2. It is saved for good only after isOk succeeds in onPostExecute. A
        // cancelled picker ends the activity.
        if(requestCode == 4){
            if(resultCode == -1){  
            	printName = data.getStringExtra("Bluetooth Device Name");
            	String mBtAddress = data.getStringExtra("Bluetooth Device Adrress");
                CJLog.e("mBtName:"+printName+" mBtAddress:"+mBtAddress);
                CacheManager.setTempValue(IConfig.default_blue_teeth_addr, mBtAddress);
                mHandler.sendEmptyMessage(2);
            }else{
            	finish();
            }  
        }else if(requestCode == 5){
        	// Result 101 restarts device selection through message 1, and every other result
        	// finishes the activity.
        	if(resultCode == 100){
        		finish();
        	}else if(resultCode == 101){
        		mHandler.sendEmptyMessage(1);
        	}else{
        		finish();
        	}
        }
    }
	
	/**
	 * Runs the job named by taskSwitch off the main thread. onPostExecute then picks the next step
	 * from the same flag.
	 */
	private class Task extends AsyncTask<String, Integer, Void> {

		String taskFlag = "";

		@Override
		protected Void doInBackground(String... params) {

			taskFlag = params[0];
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {//单据打印

				int printType = 1;
				
				// printName is set only when a device is picked here; for a reused cached address
				// the name is looked up from that address.
				String name = printName;
				if("".equals(name)){
					name = deviceName(CacheManager.getTempValue(IConfig.default_blue_teeth_addr));
				}
				// Device names starting with "QS" select print type 2, and all other names select
				// 1. For example, a device named "QS-01" prints with type 2.
				if(name.startsWith("QS")){
					printType = 2;
				}
				
				ARResponse response = PrintUtil.getPrintResponse();
				// A p_time value of "1" prints the order twice, and any other value prints it
				// once.
				if("1".equals(response.getValue(0, "p_time"))){
					Printer.printOrder(IKPrinter.this, IConfig.jqPrinter,
							mainTable, mainResponse, detailTable, detailResponse,
							response, buzType, printType);
					Printer.printOrder(IKPrinter.this, IConfig.jqPrinter,
							mainTable, mainResponse, detailTable, detailResponse,
							response, buzType, printType);
				}else{
					Printer.printOrder(IKPrinter.this, IConfig.jqPrinter,
							mainTable, mainResponse, detailTable, detailResponse,
							response, buzType, printType);
				}
				
			}else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
				IConfig.openPrinter(CacheManager.getTempValue(IConfig.default_blue_teeth_addr));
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
			ProgressDialogUtil.dismissProgressDialog();
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				finish();
			}else if(taskFlag.equalsIgnoreCase(taskSwitch[1])){
				// After a reconnect, success prints and saves the address as the default. Failure
				// clears the temporary address, so the retry from message 1 opens the picker
				// again.
				if(isOk()){
					mHandler.sendEmptyMessage(0);
					CacheManager.setValue(IConfig.default_blue_teeth_addr, CacheManager.getTempValue(IConfig.default_blue_teeth_addr));
				}else{
					CacheManager.setTempValue(IConfig.default_blue_teeth_addr, "");
					mHandler.sendEmptyMessage(3);
				}
			}
		}
	}
}
