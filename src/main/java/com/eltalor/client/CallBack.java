/*
 * Host hooks: receives pushed type 3 responses, reports online state and identity ids.
 */
package com.eltalor.client;

public interface CallBack {
	public void callBack(ASClientResponse response);
	public boolean isOnline();
	public boolean isServer();
	public int getUserId();
	public int getStampId();
	public String getMaxMsgId();
	public void reconnected();
}
