/*
 * Send loop that blocks for the next queued request and writes heartbeats (type 1) or normal
 * requests (type 2) through the socket poster. It pauses 300 ms after each request, so at most
 * about three are sent per second.
 */
package com.eltalor.client;

import com.eltalor.platform.log.CJLog;

/**
 * 针对服务器端口请求发现线程
 */
public class SendRequestThread extends Thread {
	// 线程运行控制变量
	public boolean isRunning = true;

	@Override
	public void run() {
		while (isRunning) {
			try {
				process(ClientServer.getRequest());
			} catch (Exception e) {
				CJLog.d(" == 发送请求异常 == " + e);
			}
			try {
				sleep(ClientServer.SLEEPTIME);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 处理发送请求
	 * 
	 * @param request
	 * @throws Exception
	 */
	private void process(ASClientRequest request) throws Exception {
		// A null request from an interrupted take throws here and is logged by run.
		if (request.getpacketType() == 1) {
			ClientServer.getServerInfo().socketPoster.sendHeartBeat(request);
		} else if (request.getpacketType() == 2) {
			ClientServer.getServerInfo().socketPoster.sendOnly(request);
		} else {
			CJLog.d(" == 异常请求类型 == request.getpacketType[" + request.getpacketType() + "]");
		}
	}
}
