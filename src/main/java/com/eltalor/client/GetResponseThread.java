/*
 * Receive loop that reads responses from the socket poster and routes them: replies go into the
 * response map, pushes to the callback. A read that returns in under 10 ms counts as a failed
 * read; after more than 10 in a row it tries to reconnect, waiting 10 s after each failure.
 */
package com.eltalor.client;

import com.eltalor.platform.log.CJLog;

/**
 * 针对服务器端口请求发现线程
 */
public class GetResponseThread extends Thread {
	// 线程运行控制变量
	public volatile boolean isRunning = true;
	/**
	 * Consecutive reads that returned in under 10 ms; a slower read resets it.
	 */
	int cnt = 0;
	@Override
	public void run() {
		while (isRunning) {
			long t = System.currentTimeMillis();
			try {
				process(ClientServer.getServerInfo().socketPoster.getResponse());
			} catch (Exception e) {
			}
			cnt++;
			try {
				if(System.currentTimeMillis() - t < 10){
					if(cnt > 10){
						if(ClientServer.getServerInfo().reconnection()){
							CJLog.d(" == ---------------------成功一次重连");
							ClientServer.getServerInfo().bindStamp();
							cnt = 0;
						}
						else{
							CJLog.d(" == ---------------------失败一次重连");
							sleep(10000);
						}
					}
				}else{
					cnt = 0;
				}
				sleep(10);
			} catch (Exception e) {
			}
		}
	}
	
	private void process(ASClientResponse response) {
		// Ids below -1 belong to bindStamp, rePush and bindUserStamp, which never poll, so their
		// replies are dropped.
		if(response.getSequenceId()<-1){
			
		} else if(response.getpacketType() == 2){
			ClientServer.addResponse(response);
		}
		else if(response.getpacketType() == 3){
			if(ClientServer.getCallBack() != null)
				ClientServer.getCallBack().callBack(response);
			else
				CJLog.print(" == recieve    err    : get response " + this + response.getBuffer());
		}
		//心跳包应答反回
		else if(response.getpacketType() == 1){
			ClientServer.addResponse(response);
		}
		else{
			this.invalid(response);
		}
	}
	
	
	/**
	 * 对于处理失败的应答
	 * @param response
	 */
	private void invalid(ASClientResponse response){
		CJLog.d(" == 接收到异常包 == data["+response.getStrAnsData()+"]");
	}
}
