/*
 * Builds a request from field and value pairs, puts it on the shared ClientServer request queue,
 * then polls the shared response map by sequence id until a reply arrives, the callback reports
 * offline, or the timeout passes. Every outcome, including the local parameter and offline errors,
 * is copied into this object's fields by load, after which next and fieldByName walk the returned
 * rows. Callers set head, range, fields and values before sendReceive, and freePack resets them so
 * an instance can be reused. bindStamp, rePush and bindUserStamp queue requests under preset
 * sequence ids and return without waiting.
 */
package com.eltalor.client;

import com.eltalor.client.util.SequenceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 请求调用接口类
 * 
 */
public class ASClient {
	//请求参数对象
	private ASClientRequest request;
	//返回信息对象
	private ASClientResponse response;
	//请求序列号
	private int sequenceId;
	//返回信息
	private String strAnsData;
	//默认错误码
	private int DEFAULT_ERRORNO = -3;	
	//请求字段数量
	private int range = 0;
	//类别
	private int branch = 0;
	//功能号
	private int funcNo = 0;
	//请求字段列表
	private List reqFieldList = new ArrayList();
	//请求字段列表值
	private List reqValueList = new ArrayList();
	//返回字段列表
	private List fieldList = new ArrayList();
	//返回字段列表值
	private List valueList = new ArrayList();
	//返回字段列表值游标
	private int position = -1;
	//错误码
	private int errorNo = 0;
	//错误信息
	private String errorMsg = "";

	public ASClientRequest getRequest()
	{
		return request;
	}

	public void setRequest(ASClientRequest request) {
        this.request = request;
    }

    public int getSequenceId()
    {
    	return sequenceId;
    }
    
    public void setSequenceId(int sequenceId)
    {
    	this.sequenceId = sequenceId;
    }
    
	public void setResponse(ASClientResponse resp)	{
		response = resp;
	}
	
	public void setField(String fieldName) {
		reqFieldList.add(fieldName);		
	}
	
	public void setHead(int branchl, int function){
		branch = branchl;
		funcNo = function;
	}
	
	public void setRange(int r){
		range = r;
	}
	
	public void setValue(String fieldValue) {
		reqValueList.add(fieldValue);
	}

	/**
	 * Clears request input and loaded results so the instance can be reused; request, response and
	 * sequenceId are left as they were.
	 */
	public void freePack() {
		branch = 0;
		funcNo = 0;
		range = 0;
		strAnsData = "";
		reqFieldList.clear();
		reqValueList.clear();
		errorNo = 0;
		errorMsg = "";
		fieldList.clear();
		valueList.clear();
		position = -1;
	}

	/**
	 * Advances the cursor and reports whether it still points at a row, e.g. with 2 rows
	 * successive calls return true, true, false; with no rows the cursor does not move.
	 */
	public boolean next() {
		boolean ret = false;
		if (valueList.size() != 0) {
			position++;
			if (position < valueList.size())
				ret = true;
		}
		return ret;
	}
	
	/**
	 * Gives "" when the cursor is before the first row or past the last; otherwise the row map's
	 * value, which may be null if the row has no such field.
	 */
	public String fieldByName(String fieldName)	{
		String ret = "";
		if (position >= 0 && position < valueList.size()) {
			Map valueMap = (Map) valueList.get(position);
			ret = (String) valueMap.get(fieldName);
		}
		return ret;
	}
	
	/**
	 * 请求返回原始字符串
	 */
	public String getBuffer()
	{
		return strAnsData;
	}
	

	public int getErrorNo() {
		return errorNo;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
	
	/**
	 * 发现请包基本接口
	 */
    public void sendReceive(){
    	// range must match both list sizes, e.g. range 2 with two fields but one value yields
    	// error -3 and nothing is queued.
    	if (range != reqFieldList.size() || range != reqValueList.size()){
    		response = ClientServer.paramErrResponse();
    		this.load();
    		return;
    	}
    	
    	// When the socket is flagged invalid the call fails at once with the offline error (-5)
    	// instead of queuing.
    	if(!ClientServer.getServerInfo().validSocket){    	    
    		response = ClientServer.offLineResponse();
			this.load();
			return;
    	}
    	
    	ASClientRequest request = new ASClientRequest();	
		request.setRange(range);
		request.setBranch(branch);
		request.setFuncNo(funcNo);
		request.setReqFieldList(reqFieldList);
		request.setReqValueList(reqValueList);
		request.setpacketType(2);
		// The same id is stored on this client so getResponse can find the matching reply in the
		// response map.
		int sequence_id = SequenceHelper.nextval();
		request.setSequenceId(sequence_id);
		this.setSequenceId(sequence_id);
		// Cleared before queuing so getResponse enters its polling loop instead of returning the
		// previous response.
		response = null;
		ClientServer.addRequest(request);
		response = this.getResponse();
    }
    
    
    /**
     * 返回信息
     * @return
     */
    public ASClientResponse getResponse(){
    	// time counts only sleep time, so with REQUEST_TIME_OUT 7000 and 10 ms steps there are
    	// about 700 polls before timing out.
    	int time = 0;
    	int sleepTime = 10;
    	try{
	    	// A response already present is returned as is, without calling load.
	    	if(response == null){
	    		while(true){
		    		response = ClientServer.getResponseById(getSequenceId());
		    		if(response != null){
		    			// The entry is removed once taken so answered replies do not stay in the
		    			// shared map.
		    			ClientServer.removeResponseById(getSequenceId());
		    			ClientServer.getServerInfo().println(response);
		    			this.load();
		    			return response;
		    		}
		    		//如果连接可用，则轮寻等待直到超时
		    		//否则立即跳出等待
		    		if(!ClientServer.isOnline()){
		    			// Drops stored replies whose ids are well below this one (see
		    			// removeResponseLowerId) before giving up.
		    			ClientServer.removeResponseLowerId(getSequenceId());
		    			response = ClientServer.offLineResponse();
		    			this.load();
		    			return response;			
		    		}
		    		if(time >= ClientServer.REQUEST_TIME_OUT){
		    			ClientServer.removeResponseLowerId(getSequenceId());
		    			response = ClientServer.timeOutResponse();
		    			this.load();
		    			return response;
		    		}
	    		    Thread.sleep(sleepTime);
		    		time += sleepTime;
	    		}
	    	}
	    	return response;
    	}
    	catch(Exception e){
    		// Any exception, such as an interrupted sleep, ends the wait with error -6.
    		response = ClientServer.exceErrResponse();
			this.load();
    		return response;
    	}
    }
     
    /**
     * 心跳包发送
     */
    public boolean sendHeartBeat(){
    	// Sends packet type 1 under sequence id -1 and waits for the reply like a normal request;
    	// it always returns true, so callers read the outcome from getErrorNo.
    	ASClientRequest request = new ASClientRequest();	
		request.setRange(0);
		request.setBranch(0);
		request.setFuncNo(0);
		request.setpacketType(1);
		int sequence_id = -1;
		request.setSequenceId(sequence_id);
		this.setSequenceId(sequence_id);
		response = null;
		ClientServer.addRequest(request);
		response = this.getResponse();
		return true;
    }
    

    /**
     * 向连接上写入绑定桩子,此请求不等待返回
     * @param stampId
     * @param login_status
     * @return boolean
     */
    public boolean bindStamp(int stampId,int login_status){
    	    	
    	ASClientRequest request = new ASClientRequest();
    	request.setpacketType(2);
    	request.setFuncNo(7000);
    	request.setLoginStatus(login_status);
    	request.setClientId(stampId);
    	// For example login_status 0 gives -2 and 1 gives -3; GetResponseThread discards replies
    	// with ids below -1, so none is stored for polling.
    	int sequence_id = -2-login_status;
    	request.setSequenceId(sequence_id);
    	this.setSequenceId(sequence_id);
		ClientServer.addRequest(request);
    	return true;
    }
    

    /**
     * 向连接上写入重推消息,此请求不等待返回
     * @param userId
     * @param maxMsgId
     * @return boolean
     */
    public boolean rePush(int userId,String maxMsgId){
    	ASClientRequest request = new ASClientRequest();	
		// Overwrites this instance's head and appends to its request lists, so fields added
		// earlier on the same instance are sent along with these three.
		range = 3;
		funcNo = 7030;
		branch = 10;
		reqFieldList.add("i_clientid");	
		reqFieldList.add("i_maxSerial");
		reqFieldList.add("i_maxnum");
		reqValueList.add(userId+"");		
		reqValueList.add(maxMsgId);
		reqValueList.add("50");
		request.setRange(range);
		request.setBranch(branch);
		request.setFuncNo(funcNo);
		request.setReqFieldList(reqFieldList);
		request.setReqValueList(reqValueList);
		request.setpacketType(2);
		int sequence_id = -4;
		request.setSequenceId(sequence_id);
		this.setSequenceId(sequence_id);
		ClientServer.addRequest(request);
		return true;
    }
    
    /**
     * 向连接上写入绑定用户Id
     * @param userId
     * @param stampId
     * @return boolean
     */
 
	protected boolean bindUserStamp(int userId,int stampId){
    	ASClientRequest request = new ASClientRequest();	
		range = 2;
		funcNo = 540001;
		branch = 10;
		reqFieldList.add("i_user_id");			
		reqFieldList.add("i_stamp");
		reqValueList.add(userId+"");			
		reqValueList.add(stampId+"");			
		request.setRange(range);
		request.setBranch(branch);
		request.setFuncNo(funcNo);
		request.setReqFieldList(reqFieldList);
		request.setReqValueList(reqValueList);
		request.setpacketType(2);
		int sequence_id = -5;
		request.setSequenceId(sequence_id);
		this.setSequenceId(sequence_id);
		ClientServer.addRequest(request);
    	return true;
    }
	
	
	/**
	 * 装载应答包内容
	 */
	private void load() {
		// Needs a non-null response; it replaces every result field, including the row cursor,
		// with the response's values.
		fieldList = response.getFieldList();
		valueList = response.getValueList();
		position = response.getPosition();
		
		strAnsData = response.getStrAnsData();
		errorNo = response.getErrorNo();
		errorMsg = response.getErrorMsg();
	}
	
}
