/*
 * Integer codes in three groups whose Chinese comments name show type, input type and input style,
 * the same words the comments on Field's showType, inputType and inputStyle ints use.
 */
package com.eltalor.platform.buz.dic.impl;

public class FieldConstant {
	/**
	 * 显示类型
	 */
	public static final int SHOWTYPE_NO_CLICK = 0;
	public static final int SHOWTYPE_CLICK = 1;
	public static final int SHOWTYPE_JUMP_ACTIVITY = 2;
	public static final int SHOWTYPE_JUMP_PW = 3;

	/**
	 * 输入类型
	 */
	public static final int INPUTTYPE_UNKNOWN = -2;
	/**
	 * Input type codes include negatives -2 and -1; Field's default inputType 0 equals
	 * INPUTTYPE_SINGLE.
	 */
	public static final int INPUTTYPE_NOCHANGE = -1;
	public static final int INPUTTYPE_SINGLE = 0;
	public static final int INPUTTYPE_MULTIPLE = 1;
	public static final int INPUTTYPE_INTGER = 2;
	public static final int INPUTTYPE_FLOAT = 3;
	public static final int INPUTTYPE_LONG_DATE = 4;
	public static final int INPUTTYPE_SHORT_DATE = 5;

	public static final int INPUTTYPE_RADIO = 7;
	public static final int INPUTTYPE_GETCODE = 8;
	public static final int INPUTTYPE_LIST_1 = 9;
	public static final int INPUTTYPE_LIST_2 = 10;
	public static final int INPUTTYPE_LIST_3 = 11;
	public static final int INPUTTYPE_GETBARCODE = 12;
	public static final int INPUTTYPE_ONE_OR_OTHER = 13;

	/**
	 * 输入样式
	 */
	public static final int INPUTSTYLE_PHONESTYLE = 1;
	public static final int INPUTSTYLE_EMAILSTYLE = 2;
	public static final int INPUTSTYLE_NUMBERSTYLE = 3;
	public static final int INPUTSTYLE_DATATIMESTYLE = 4;
	public static final int INPUTSTYLE_TEXTSTYLE = 5;
	public static final int INPUTSTYLE_PASSWORDSTYLE = 6;
	public static final int INPUTSTYLE_URLSTYLE = 7;
	public static final int INPUTSTYLE_PSDSTYLE = 8;
}
