// Stand-in for the JQ Bluetooth printer SDK's connection controller (com.zh.jqtek.JQ_BT_CTL).
// The "printer" is the stand-in device of JQ_BT_ACTIVITY: connecting to its address succeeds, any
// other address fails. Bytes written while connected are kept in OUT and, when the system
// property jqtek.out names a file, appended to that file.
package com.zh.jqtek;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class JQ_BT_CTL {
	/** 0: powered off, 1: powered on, 2: connected */
	public static final int STATUS_OFF = 0, STATUS_ON = 1, STATUS_CONNECTED = 2;
	/** Everything the printer has received. */
	public static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

	private int status = STATUS_OFF;

	public void bt_power_on() {
		if (status == STATUS_OFF) {
			status = STATUS_ON;
		}
	}

	public void bt_power_off() {
		status = STATUS_OFF;
	}

	public void bt_connect(String address) {
		if (status == STATUS_ON && JQ_BT_ACTIVITY.PRINTER_ADDRESS.equals(address)) {
			status = STATUS_CONNECTED;
		}
	}

	public void bt_disconnect() {
		if (status == STATUS_CONNECTED) {
			status = STATUS_ON;
		}
	}

	public int bt_status_get() {
		return status;
	}

	public void bt_write(byte[] data, int len) {
		if (status != STATUS_CONNECTED) {
			return;
		}
		synchronized (OUT) {
			OUT.write(data, 0, len);
		}
		String file = System.getProperty("jqtek.out");
		if (file != null) {
			try {
				FileOutputStream out = new FileOutputStream(file, true);
				out.write(data, 0, len);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
