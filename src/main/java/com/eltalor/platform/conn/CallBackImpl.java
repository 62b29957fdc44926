/*
 * Adapts the client callback: each ASClientResponse is converted to JSON by ARCorrespond, wrapped
 * in an ARResponse and passed to the abstract overload that subclasses implement.
 */
package com.eltalor.platform.conn;

import com.eltalor.client.ASClientResponse;
import com.eltalor.client.CallBack;

public abstract class CallBackImpl implements CallBack{
	int	i	= 0;
	
	/** 将 ASClientResponse 转换为 ARResponse 后回调 */
	@Override
	public void callBack(ASClientResponse arResponse) {
		ARResponse reponse = new ARResponse();
		reponse.setResponse(ARCorrespond.toJsonResponse(arResponse));
		callBack(reponse);
	}
	
	public abstract void callBack(ARResponse arResponse);
	
}
