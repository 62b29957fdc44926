// Stand-in for the JQ Bluetooth printer SDK's device picker activity (com.zh.jqtek.JQ_BT_ACTIVITY).
// There is no Bluetooth here: it "finds" one fixed stand-in printer and returns it at once.
package com.zh.jqtek;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class JQ_BT_ACTIVITY extends Activity {
	public static final String PRINTER_NAME = "JQ-Printer";
	public static final String PRINTER_ADDRESS = "00:11:22:33:44:55";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("Bluetooth Device Name", PRINTER_NAME);
		data.putExtra("Bluetooth Device Adrress", PRINTER_ADDRESS);
		setResult(RESULT_OK, data);
		finish();
	}
}
