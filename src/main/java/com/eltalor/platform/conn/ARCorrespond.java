/*
 * Routes add, delete and modify requests either into the offline cache or to the server, depending
 * on CacheManager's online mode. It also sends a request over an ASClient packet and turns the
 * reply into an ARResponse. post(Context, ...) checks the network first and otherwise builds an
 * offline response. The private post fills the client head and the field/value pairs, sends them,
 * converts the ASClientResponse to JSON through toJsonResponse and loads the result into an
 * ARResponse. When that response's error number is below -3 it asks ClientServer to reboot the
 * server; if the server is back online it resends through rePost, then rebinds and re-pushes.
 */
package com.eltalor.platform.conn;

import android.content.Context;

import com.eltalor.client.ASClient;
import com.eltalor.client.ASClientResponse;
import com.eltalor.client.ClientServer;
import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.iking.buz.BZFunction;
import com.eltalor.platform.iking.buz.ItemManager;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.util.NetStatusUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ARCorrespond {

	/**
	 * Creates a fresh ASClient and calls sendReceive without setting a head or any fields; the
	 * client and its result are then discarded.
	 */
	private static void iniConnection(){
		ASClient asclient = new ASClient();
		asclient.sendReceive();
	}
	
	/**描述 : 删除请求，离线时写入缓存，在线时直接提交<BR></BR>
	 */
	public static ARResponse del(Context context, ARRequest arRequest){
		// The fresh response is always replaced by one of the two branches.
		ARResponse arResponse = new ARResponse();
		if(!CacheManager.isOnlineModel()){
			// Offline, the request is queued in the cache with the tag "-1"; add uses "1" and mod
			// uses "0".
			arResponse = CacheManager.requestAdd(context, "-1", arRequest);
		}else{
			arResponse = BZFunction.realPost(context, arRequest);
		}
		
		return arResponse;
	}
	
	public static ARResponse add(Context context, ARRequest arRequest){
		ARResponse arResponse = new ARResponse();
		// Function 102064 skips local item handling and the cache only when online; offline it
		// falls through and is queued like any other add.
		if(arRequest.getFunctionNo() == 102064 && CacheManager.isOnlineModel()){
			// Online, the request is posted once and its result is returned at once.
			return BZFunction.realPost(context, arRequest);
		}
		
		// For function 204010 the item is first inserted locally; a non-zero error number stops
		// the add before anything is queued or posted.
		if(arRequest.getFunctionNo() == 204010){
			arResponse = ItemManager.insert(context, arRequest);
			if(arResponse.getErroNo() != 0){
				return arResponse;
			}
		}
		
		if(!CacheManager.isOnlineModel()){
			arResponse = CacheManager.requestAdd(context, "1", arRequest);
			// After queuing offline, ItemManager adjusts the local item for the pending add.
			ItemManager.modItemAfterAddPost(context, arRequest);
		}else{
			arResponse = BZFunction.realPost(context, arRequest);
			// Online, a successful 204010 post inserts the item again, this time under the id the
			// server returned in row 0, column 0. getValue gives "" if the reply has no such cell.
			if(arResponse.getErroNo() == 0 && arRequest.getFunctionNo() == 204010){
				String id = arResponse.getValue(0, 0);
				ItemManager.insert(context, id, arRequest);
			}
		}
		
		return arResponse;
	}
	
 	
	public static ARResponse mod(Context context, ARRequest arRequest){
		ARResponse arResponse = new ARResponse();
		// Mirrors add: 102065 is posted directly when online, and 204011 first updates the local
		// item and returns that error if it is non-zero.
		if(arRequest.getFunctionNo() == 102065 && CacheManager.isOnlineModel()){
			return BZFunction.realPost(context, arRequest);
		}else if(arRequest.getFunctionNo() == 204011){
			arResponse = ItemManager.update(context, arRequest);
			if(arResponse.getErroNo() != 0){
				return arResponse;
			}
		}
		
		if(!CacheManager.isOnlineModel()){
			arResponse = CacheManager.requestAdd(context, "0", arRequest);
		}else{
			arResponse = BZFunction.realPost(context, arRequest);
		}
		
		return arResponse;
	}
	
	public static ARResponse post(Context context, ARRequest arRequest){
		ARResponse arResponse = null;
		// A null context skips the network check and sends directly.
		if(context == null || NetStatusUtil.isOnline(context)){
			arResponse = post(arRequest);
		}else {
			arResponse = new ARResponse();
			// Offline, the canned reply from ClientServer goes through the same JSON conversion,
			// so callers read it just like a server reply.
			ASClientResponse ascResponse = ClientServer.offLineResponse();
			JSONObject jsonObject = toJsonResponse(ascResponse);
			arResponse.setResponse(jsonObject);
		}
		
		return arResponse;
	}
	

	/**通过客户端发送请求，网络异常时重启服务器并重发
	 */
	private static ARResponse post(ARRequest arRequest){
		ASClient asclient = null;
		ARResponse response = new ARResponse();
		// A null request or a function number of 0 or below returns the default response (error
		// -2) without sending or logging.
		if(!inValid(arRequest)){
			try {
				asclient = new ASClient();
				if(asclient != null){
					
					// setRange announces the number of pairs first; then each field name is
					// followed immediately by its value, in the map's key order.
					asclient.setHead(arRequest.getBranchNo(), arRequest.getFunctionNo());
					asclient.setRange(arRequest.getParam().size());
					
					Set<String> fields = arRequest.getParam().keySet();
					for(Iterator<String> ite = fields.iterator(); ite.hasNext();){
						String field = ite.next();
						
						asclient.setField(field);
						asclient.setValue(arRequest.getParam().get(field));
					}

					asclient.sendReceive();
					ASClientResponse ascResponse = asclient.getResponse();
					
					JSONObject jsonObject = toJsonResponse(ascResponse);
					response.setResponse(jsonObject);
				}
			} catch (Exception e) {
				// 失败时保留默认响应
			} finally{
				// freePack runs in finally, so the client's packet is released even when sending
				// throws.
				if(asclient != null){
					asclient.freePack();
				}
			}
			
			// Any exception above leaves the default error -2, which does not trigger a reboot;
			// only error numbers of -4 and below do.
			if(response.getErroNo() < -3){
				//检查网络和重启服务器
				boolean onLine = ClientServer.rebootServer();
				if(onLine){
					// The resend result replaces the first response; if the reboot reports
					// offline, the original failing response is returned.
					response = rePost(arRequest);
					ClientServer.bindStamp();
					ClientServer.rePush(null);
				}
			}
			
			printRequest(arRequest);
		}
		return response;
	}
	
	/**如果连接丢失,那么则再次连接*/
	public static ARResponse rePost(ARRequest arRequest){
		// Unlike post, rePost logs before sending and never reboots or retries, so a failure is
		// returned as it is.
		printRequest(arRequest);
		
		ASClient asclient = null;
		ARResponse response = new ARResponse();
		if(!inValid(arRequest)){
			try {
				
				asclient = new ASClient();
				if(asclient != null){
					
					asclient.setHead(arRequest.getBranchNo(), arRequest.getFunctionNo());
					asclient.setRange(arRequest.getParam().size());
					
					Set<String> fields = arRequest.getParam().keySet();
					Collection<String> values = arRequest.getParam().values();
					
					// Unlike post, which interleaves each field with its value, this writes all
					// the names first and then all the values.
					for(Iterator<String> ite = fields.iterator(); ite.hasNext();){
						String field = ite.next();
						asclient.setField(field);
					}
					for(Iterator<String> ite = values.iterator(); ite.hasNext();){
						String value = ite.next();
						asclient.setValue(value);
					}

					asclient.sendReceive();
					ASClientResponse ascResponse = asclient.getResponse();
					JSONObject jsonObject = toJsonResponse(ascResponse);
					response.setResponse(jsonObject);
					
				}
			} catch (Exception e) {
				// 失败时保留默认响应
			} finally{
				if(asclient != null){
					asclient.freePack();
				}
			}
		}
		return response;
	}
	
	
	/**
	 * Produces errorMsg, errorNo, a "fields" array of column names and a "datas" array of rows,
	 * with cells in field order; this is the shape ARResponse.setResponse parses.
	 */
	public static JSONObject toJsonResponse(ASClientResponse arRes){
		JSONObject jsonObject = new JSONObject();
		
		// Any exception stops the build, and whatever was added so far is returned.
		try {
			jsonObject.put("errorMsg", arRes.getErrorMsg());
			jsonObject.put("errorNo", arRes.getErrorNo());
			
			JSONArray jsonArray = new JSONArray();
			for(short i = 0; i<arRes.getFieldList().size(); i++){
				jsonArray.put(i, arRes.getFieldList().get(i));
			}
			jsonObject.put("fields", jsonArray);
			
			//行
			jsonArray = new JSONArray();
			int count = 0;
			
			List valueList = arRes.getValueList();
			for(int i=0;i<valueList.size();i++){
				Map obj =(Map) valueList.get(i);
				//列
				JSONArray fields = new JSONArray();
				
				for(short j = 0; j<arRes.getFieldList().size(); j++){
					
					// Each row is a Map keyed by field name; a missing key becomes the text "null"
					// because the value is concatenated with "".
					String key = "" + arRes.getFieldList().get(j);
					
					String value = "" + obj.get(key);
					fields.put(j, value);
				}
				jsonArray.put(count, fields);
				count++;
			}
			jsonObject.put("datas", jsonArray);
		} catch (Exception e) {
		}

		
		
		return jsonObject;
	}
	
	
	/**
	 * Builds a reply of random shape: up to ten fields named field0 onward, up to twenty rows of
	 * random numeric strings, and errorNo "0".
	 */
	private static ARResponse postByMock(ARRequest arRequest){
		ARResponse response = new ARResponse();
		
		try {
			JSONObject jsonObject = new JSONObject();
			
				jsonObject.put("errorMsg", "调用成功");
				jsonObject.put("errorNo", "0");
				
				//列
				JSONArray jsonArray = new JSONArray();
				// The loop bound calls Math.random on every check, so the count is not fixed when
				// the loop starts.
				for(int i = 0; i < 10 * Math.random(); i++){
					jsonArray.put(i, "field" + i);
				}
				jsonObject.put("fields", jsonArray);
				int col = jsonArray.length();
				
				//行
				jsonArray = new JSONArray();
				for(int i = 0; i < 20 * Math.random(); i++){
					//列
					JSONArray fields = new JSONArray();
					for(int j = 0; j<col; j++){
						
						String value = "" + 300 * Math.random();
						fields.put(j, value);
					}
					jsonArray.put(i, fields);
				}
				jsonObject.put("datas", jsonArray);
				
				response.setResponse(jsonObject);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return response;
	}
	
	/**
	 * ARRequest's default function number of -1 counts as invalid until a positive number is set.
	 */
	public static boolean inValid(ARRequest arRequest){
		if(arRequest == null || arRequest.getFunctionNo() <= 0){
			return true;
		}
		
		return false;
	}
	
	static int cnt = 0;
	/**
	 * Writes the function number and every parameter, one per line, to CJLog.d.
	 */
	private static void printRequest(ARRequest arRequest){
		CJLog.d("\n\n==========functionNo:" + arRequest.getFunctionNo() + ("===================================") );
		Set<String> keys = arRequest.getParam().keySet();
		for(String key : keys){
			CJLog.d("  " + key + "\t:" + arRequest.getParam().get(key));
		}
		CJLog.d("===============================================================");
	}
}
