/*
 * Hands out sequential ids from a shared static counter that starts at zero.
 */
package com.eltalor.client.util;

public class SequenceHelper {
	public static int sequence_id = 0;

	/**
	 * 获得流水id
	 * 
	 * @return
	 */
	public static synchronized int nextval() {
		return sequence_id++;
	}
}
