/*
 * Shared string constants used as map or storage keys, plus a few with no key text.
 */
package com.eltalor.platform.util;

public interface KeyUtil {
  String password             = "";
	/**
	 * Constants with a g_ prefix may hold key text with an i_ prefix, so the constant name and the
	 * stored key differ.
	 */
	String g_message_id         = "i_message_id";
	String g_device_id          = "g_device_id";
	String g_stamp              = "i_stamp";
	String g_os_version         = "g_os_version";
	String g_phone_number       = "g_phone_number";
	String g_user_name          = "i_user_name";
	String g_userId          		= "i_user_id";
	String logType		 					= "";
	String guide                = "guide";

	/*常用key列表*/
	String yddh = "";              //手机电话号码
	String jymm = "jymm";          //交易密码
	String ygbh = "ygbh";
	String dllx = "dllx";
	String zjzh = "zjzh";

}
