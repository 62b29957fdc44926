/*
 * Static hub holding the shared ServerInfo (connection, request queue, response map, push queue)
 * and the three worker threads. rebootServer installs a new ServerInfo and starts fresh send,
 * receive and heartbeat threads. ASClient enqueues through addRequest, SendRequestThread takes
 * from the queue and writes to the socket, and GetResponseThread stores replies keyed by sequence
 * id where ASClient polls for them. The error factories build local responses with sequence id -1
 * and error numbers -3 to -7. Most methods dereference serverInfo, so rebootServer has to run
 * first.
 */
package com.eltalor.client;

import com.eltalor.platform.log.CJLog;

/**
 * 发现客户端端口
 */
public class ClientServer {
	// 请求休息间隔
	public static int SLEEPTIME = 300;
	// 请求连接超时时间 10s
	public static int CONNECT_TIMEOUT = 10000;
	// 心跳包发送间隔 270s
	public static int HEART_BEAT_SLEEPTIME = 270000;
	//请求超时时间
	public static int REQUEST_TIME_OUT = 7000;
	//Socket 读超时时间,7分钟
	public static int SOCKET_TIME_OUT = 420000;
	//发送请求守护
	private static SendRequestThread sendRequestThread;
	//收取信息守护
	private static GetResponseThread getResponseThread;
	//发送心跳包守护
	private static SendHeartBeatThread sendHeartBeatThread;
	// 连接信息
	private static ServerInfo serverInfo;
	//回掉函数
	private static CallBack callBack;

	/**
	 * 服务器启动
	 */
	public static boolean rebootServer(){
		CJLog.d(" == platServer onStart: restart thread");
		// Old threads are stopped only by clearing their flags, so each exits after finishing its
		// current iteration, which may be a blocking take or a heartbeat sleep.
		if (sendRequestThread != null) {
			sendHeartBeatThread.isRunning = false;
			sendRequestThread.isRunning = false;
			getResponseThread.isRunning = false;
		}
		// Replacing ServerInfo also replaces the queues, so requests and responses held by the old
		// instance are no longer reachable through getServerInfo.
		serverInfo = new ServerInfo();
		sendRequestThread = new SendRequestThread();
		getResponseThread = new GetResponseThread();
		sendHeartBeatThread = new SendHeartBeatThread();
		sendRequestThread.start();
		getResponseThread.start();
		sendHeartBeatThread.start();
		// Reports the new ServerInfo's socket flag as it stands right after the threads are
		// started.
		return serverInfo.validSocket;
	}

	/**
	 * 从Que中添加请求
	 */
	public static void addRequest(ASClientRequest request) {
		getServerInfo().requestQueue.add(request);
	}

	/**
	 * 从Que中移除请求
	 * @param request
	 */
	public static void removeRequest(ASClientRequest request) {
		getServerInfo().requestQueue.remove(request);
	}

	/**
	 * 取出请求
	 * @return
	 */
	public static ASClientRequest getRequest() {
		ASClientRequest request = null;
		try {
			// Blocks until a request is queued; if interrupted it returns null.
			request = getServerInfo().requestQueue.take();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return request;
	}


	/**
	 * 向Que中添加应答
	 */
	public static void addResponse(ASClientResponse response) {
		// Keyed by sequence id, so a later response with the same id replaces an earlier one.
		getServerInfo().responseQueue.put(response.getSequenceId(), response);
	}

	/**
	 * 获取应答
	 * @return
	 */
	public static ASClientResponse getResponseById(int sequence_id) {
		return getServerInfo().responseQueue.get(sequence_id);
	}

	/**
	 * 从Que中移除应答
	 * @param sequenceId
	 */
	public static void removeResponseById(int sequenceId) {
		getServerInfo().responseQueue.remove(sequenceId);
	}

	/**
	 * 从Que中移除序列号过低的应答
	 * @param sequenceId
	 */
	public static void removeResponseLowerId(int sequenceId) {
		// Keys are collected first and removed afterwards, because removing while iterating a key
		// set can throw ConcurrentModificationException. The walk stops at the first key above
		// sequenceId - 50 in the map's iteration order: for 120 the cutoff is 70, so keys 10, 40,
		// 90 remove 10 and 40 and keep everything from 90 on.
		int[] invalid = new int[getServerInfo().responseQueue.keySet().size()];
		int j = 0;
		for(int i:getServerInfo().responseQueue.keySet()){
			if(i > sequenceId - 50){
				break;
			}
			invalid[j] = i;
			j++;
		}
		for(int k=0;k<j;k++){
			getServerInfo().responseQueue.remove(invalid[k]);
		}
	}

	/**
	 * 向Que中添加应答,重发失败处理
	 */
	private static void addPush(ASClientResponse response) {
		getServerInfo().pushQueue.add(response);
	}

	/**
	 * 从Que中移除应答,重发失败处理
	 * @param response
	 */
	private static void removePush(ASClientResponse response) {
		getServerInfo().pushQueue.remove(response);
	}

	/**
	 * 清空不可用缓存队列
	 */
	public static void clear(){
		// The push queue is not cleared here.
		getServerInfo().requestQueue.clear();
		getServerInfo().responseQueue.clear();
	}

	/**
	 * 设置请求返回回掉函数
	 * @param callBackl
	 */
	public static void setCallBack(CallBack callBackl) {
		// Only the first callback is kept; later calls are ignored. The log line reads the
		// argument, so a null one throws here.
		if(callBack == null){
			CJLog.d(" == platServer onStart: set callback - " + "userId="+callBackl.getUserId() + " stampId="+callBackl.getStampId() + " maxMsgId="+callBackl.getMaxMsgId());
			callBack = callBackl;
		}
	}


	/**
	 * 重新连接
	 * @return
	 */
	public static boolean reconnection(){
		boolean isConn = false;
		// Only after a successful reconnect are the stamp rebound and pushes re-requested.
		if(serverInfo.reconnection()){
			bindStamp();
			serverInfo.rePush();
			isConn = true;
		}
		return isConn;
	}

	/**
	 * 指派服务器重联
	 * @return
	 */
	public static boolean resetConnection(String serverHost,int port){
		// Binding and re-push run whatever connect returned.
		boolean isConn = serverInfo.connect(serverHost, port);
		bindStamp();
		serverInfo.rePush();
		return isConn;
	}

	/**
	 * 向服务器绑定
	 * @return
	 */
	public static boolean binder(){
		// Short-circuits: with no callback or user id -1 nothing is sent, and bindStamp runs only
		// if bindUserStamp succeeded.
		return callBack!=null&&callBack.getUserId()!=-1&&bindUserStamp()&&bindStamp();
	}

	/**
	 * 向服务器重推消息
	 * @return
	 */
	public static boolean rePush(String maxMsgId){
		return serverInfo.rePush(maxMsgId);
	}

	/**
	 * 向服务器绑定桩
	 * @return
	 */
	public static boolean bindStamp(){
		return serverInfo.bindStamp();
	}

	/**
	 * 向服务器解绑定桩
	 * @return
	 */
	protected boolean unBindStamp(){
		return callBack!=null&&callBack.getUserId()!=-1&&serverInfo.unBindStamp();
	}

	/**
	 * 绑定用户号
	 */
	public static boolean bindUserStamp(){
		return callBack!=null&&callBack.getUserId()!=-1&&serverInfo.bindUserStamp();
	}

	/**
	 * 返回发送包工具类
	 */
	public static ServerInfo getServerInfo() {
		return serverInfo;
	}
	
	protected static CallBack getCallBack(){
		return callBack;
	}
	
	protected static boolean isOnline(){
		//如果回调函数为空，则默认返回连接存在
		return callBack!=null?callBack.isOnline():true;
	}
	
	//------------------------------------------------------------------------如下为错误应答投递接口

	/**
	 * 返回错误，请求值数量不足
	 * @return
	 */
	public static ASClientResponse paramErrResponse(){
		ASClientResponse response = new ASClientResponse();
		response.setpacketType(1);
		response.setSequenceId(-1);
		response.setStrAnsData("");
		response.setErrorNo(-3);
		response.setErrorMsg("请求值数量不足。");
		// Each error factory logs its response before returning it.
		serverInfo.println(response);
		return response;
	}

	/**
	 * 返回错误，请求超时
	 * @return
	 */
	public static ASClientResponse timeOutResponse(){
		ASClientResponse response = new ASClientResponse();
		response.setpacketType(1);
		response.setSequenceId(-1);
		response.setStrAnsData("");
		response.setErrorNo(-4);
		response.setErrorMsg("网络超时，请稍后再试。");
		serverInfo.println(response);
		return response;
	}

	/**
	 * 返回错误，网络连接不可用
	 * @return
	 */
	public static ASClientResponse offLineResponse(){
		ASClientResponse response = new ASClientResponse();
		response.setpacketType(1);
		response.setSequenceId(-1);
		response.setStrAnsData("");
		response.setErrorNo(-5);
		response.setErrorMsg("网络连接不可用，请稍后重试。");
		serverInfo.println(response);
		return response;
	}
	
	/**
	 * 返回错误，请求异常
	 * @return
	 */
	public static ASClientResponse exceErrResponse(){
		ASClientResponse response = new ASClientResponse();
		response.setpacketType(1);
		response.setSequenceId(-1);
		response.setStrAnsData("");
		response.setErrorNo(-6);
		response.setErrorMsg("调用导常，请重新请求。");
		serverInfo.println(response);
		return response;
	}
	
	/**
	 * 返回错误，线程异常
	 * @return
	 */
	public static ASClientResponse unavailableResponse(){
		ASClientResponse response = new ASClientResponse();
		response.setpacketType(1);
		response.setSequenceId(-1);
		response.setStrAnsData("");
		response.setErrorNo(-7);
		response.setErrorMsg("线程内部异常，请重新登录。");
		serverInfo.println(response);
		return response;
	}
	
}
