/*
 * While the callback reports online, sends a heartbeat through a fresh ASClient and waits for its
 * reply, then sleeps 270 s. A failed heartbeat with the socket flagged invalid triggers
 * ClientServer.reconnection; otherwise the stamp is rebound and pushes re-requested. Offline only
 * marks the socket invalid.
 */
package com.eltalor.client;

import com.eltalor.platform.log.CJLog;

/**
 * 针对服务器端口请求发现线程
 */
public class SendHeartBeatThread extends Thread {
	// 线程运行控制变量
	public boolean isRunning = true;
	@Override
	public void run() {
        int i = 0;
		while (isRunning){
			i++;
			try {
				if(ClientServer.isOnline()){
					long ct = System.currentTimeMillis();
					ASClient client = new ASClient();
				    client.sendHeartBeat();
				    // Both conditions are needed: a timeout (-4) while the socket is still flagged
				    // valid goes to the else branch and rebinds instead of reconnecting.
				    if(client.getErrorNo()!=0&&!ClientServer.getServerInfo().validSocket){
				    	
				    	if(ClientServer.reconnection())
				    		CJLog.d(" == reconnect  success: heart beat " + this + " ,used time："+(System.currentTimeMillis()-ct)+"'ms"+client.getBuffer());
				    	else
				    		CJLog.d(" == reconnect  failure: heart beat " + this + ". Try again."+client.getBuffer());
				    }
				    else{
				    	CJLog.d(" == connection isValid: heart beat " + this+ " "+client.getBuffer());
				    	ClientServer.getServerInfo().bindStamp();
				    	ClientServer.getServerInfo().rePush();
				    	i = 0;
				    }
				    client.freePack();
				}
				else{
					ClientServer.getServerInfo().validSocket = false;
					CJLog.d(" == connection offline: heart beat " + this);
				}
				sleep(ClientServer.HEART_BEAT_SLEEPTIME);
			} catch (Exception e) {
				// After an exception the full heartbeat interval still passes before the next try.
				try {
					sleep(ClientServer.HEART_BEAT_SLEEPTIME);
				}catch(Exception e1) {}
				CJLog.d(" == connection invalid: heart beat " + this + e.getMessage());
			}
		}
	}
}
