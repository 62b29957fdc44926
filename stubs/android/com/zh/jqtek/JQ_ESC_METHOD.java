// Stand-in for the JQ printer SDK's ESC/POS helper methods (com.zh.jqtek.JQ_ESC_METHOD).
package com.zh.jqtek;

public class JQ_ESC_METHOD {

	/** Absolute horizontal position x in dots (ESC $ nL nH), then y dots of feed (ESC J) if y > 0. */
	public static void pos_set(JQ_ESC_CMD cmd, int x, int y) {
		cmd.put(0x1B, 0x24, x & 0xFF, (x >> 8) & 0xFF);
		if (y > 0) {
			cmd.put(0x1B, 0x4A, y & 0xFF);
		}
	}
}
