/*
 * Distinct negative integer codes for special keys, running from -1 down to -6.
 */
package com.eltalor.platform.util;

public class KeyboardUtil {
	  public static final int key_backspace = -1;  //退格键值
	  public static final int key_goLeft = -2;
	  public static final int key_goRight = -3;
	  public static final int key_backEnter = -4;
	  public static final int key_decimal = -5;
	  public static final int key_backEnter2 = -6;
}
