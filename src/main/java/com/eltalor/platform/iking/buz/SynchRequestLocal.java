/*
 * Runs a full offline resynchronisation against the server. sysch first replays the requests
 * queued while offline, then clears the cached values and stored responses. Next it fetches the
 * order, add and modify parameter lists, the enumerations and the first list page for each EnumVo
 * in the cache, storing each response under a key derived from its request. Last, it drops and
 * reloads the item table. The item methods share ItemManager's remote SQL and local table: one
 * reads locally and falls back to the remote query, the other replaces the table outright.
 */
package com.eltalor.platform.iking.buz;

import android.content.Context;

import com.eltalor.client.util.SecurityUril;
import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.conn.ARCorrespond;
import com.eltalor.platform.conn.ARRequest;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.iking.model.EnumVo;
import com.eltalor.platform.iking.uitl.IConfig;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.StringUtil;

import java.util.HashMap;

/**
 * 同步本地请求
 * 
 */
public class SynchRequestLocal {

	
	/**
	 * Function numbers whose parameter lists orderFuncParams fetches, one request each.
	 */
	private static Integer[] functionNo={203016,203019,202004,202007};
	/**
	 * 开始同步
	 * @param context
	 */
	public static void sysch(Context context)
	{
		//发送请求
		postRequeset(context);
		//清空缓存的常量
		CacheManager.clearTemp();
		//清空请求数据和响应数据
		CacheManager.clearTempResponse(context, 1);
		// These clears run after postRequeset, which reads the queued requests through
		// CacheManager.requestResponse.
		CacheManager.clearTempResponse(context, 2);
		//获取定单参数
		orderFuncParams(context);
		//获取增加参数
		addFuncParams(context);
		//获取修改参数
		modFuncParams(context);
		//获取所有的枚举值.
		enumeration(context);
		//请求列表.
		listData(context);
		
		// Items are deleted before getItemOutoLocal, which fetches them again when its local read
		// reports an error.
		ItemManager.del(context);
		//缓存商品.
		getItemOutoLocal(context);
	}
	
	/**
	 * 获取商品数据[全局,没有用于商品采购，销售]
	 * 当前本地为空时，去远程获取商品
	 */
	public static ARResponse getItemOutoLocal(Context context)
	{
		
		
		ARResponse response=ItemManager.getItemFromLocal(context);
		ARResponse response2=null;
		// Only a failed local read triggers the remote query. The local table is replaced only
		// when that query succeeds with at least one row; otherwise the failed local response is
		// returned.
		if(response.getErroNo()!=0){
			response2=BZFunction.dynsQry(context,ItemManager.item_remote_sql);
			if(response2.getErroNo()==0 && response2.getRowNum()>0)
			{
				ItemManager.del(context);
				ItemManager.save(context, response2);
				response=ItemManager.getItemFromLocal(context);
			}
		}
		
		return response;
	}
	
	
	/**
	 * 强制刷新商品数据
	 * @return
	 */
	public static boolean forceRefresh(Context context)
	{
		boolean f=false;
		
		ARResponse itemResponse=BZFunction.dynsQry(context,ItemManager.item_remote_sql);
		// An error or an empty result leaves the local items untouched and returns false.
		if(itemResponse.getErroNo()==0 && itemResponse.getRowNum()>0)
		{
			ItemManager.del(context);
			ItemManager.save(context, itemResponse);
			f=true;
		}
				
		return f;
	}
	
	
	/**
	 * 获取增加参数
	 * @param context
	 */
	public static void addFuncParams(Context context)
	{
		// One realPost per EnumVo in the cache map. Each response is stored under the key
		// CacheManager computes from its own request.
		for(EnumVo vo:CacheManager.getCache().enumVoMaps.values())
		{
			ARRequest request=RequestUtil.fn100007getFunctionParams(vo.getFuncAdd());
			ARResponse response=BZFunction.realPost(context, request);
			CacheManager.setQryResponse(context, response, CacheManager.getRequestKey(context, request));
		}
	}
	/**
	 * 获取修改参数
	 * @param context
	 */
	public static void modFuncParams(Context context)
	{
		for(EnumVo vo:CacheManager.getCache().enumVoMaps.values())
		{
			ARRequest request=RequestUtil.fn100007getFunctionParams(vo.getFuncMod());
			ARResponse response=BZFunction.realPost(context, request);
			CacheManager.setQryResponse(context, response, CacheManager.getRequestKey(context, request));
		}
		
	}
	/**
	 * 获取定单参数
	 * @param context
	 */
	public static void orderFuncParams(Context context)
	{
		for(int i=0;i<functionNo.length;i++)
		{
			ARRequest request=RequestUtil.fn100007getFunctionParams(functionNo[i]);
			ARResponse response=BZFunction.realPost(context, request);
			CacheManager.setQryResponse(context, response, CacheManager.getRequestKey(context, request));
		}
	}
	/**
	 * 获取枚举
	 * @param context
	 */
	public static void enumeration(Context context)
	{
		for(EnumVo vo:CacheManager.getCache().enumVoMaps.values())
		{
			ARRequest request=RequestUtil.getEnumeration(vo.getFuncEnum());
			ARResponse response=BZFunction.realPost(context, request);
			CacheManager.setQryResponse(context, response, CacheManager.getRequestKey(context, request));
		}
	}
	
	/**
	 * 请求每个功能号第一页的数据
	 * @param context
	 */
	public static void listData(Context context)
	{
		for(EnumVo vo:CacheManager.getCache().enumVoMaps.values())
		{
			// Start 0, the offline page size and an empty key, the same as LxrManager's loaders.
			ARRequest request=RequestUtil.getFilterPageRequest(vo.getFuncQry(), -1, 0, IConfig.getOffLinePerNum(), "");
			ARResponse response=BZFunction.realPost(context, request);
			CacheManager.setQryResponse(context, response, CacheManager.getRequestKey(context, request));
		}
	}
	
	/**
	 * 离线数据的请求提交
	 * @param context
	 */
	public static void postRequeset(Context context)
	{
		ARResponse response=CacheManager.requestResponse(context);
		
		HashMap<Integer,ARRequest> tempRequest = new HashMap<Integer, ARRequest>();
		int mount = response.getRowNum();
		while(response.next()){
			
			String req = response.getValue(1);  //加密的请求内容
			// The second column holds the encrypted request text, which is decrypted and loaded
			// into a new ARRequest.
			req=SecurityUril.decrypt(req);
			ARRequest r=new ARRequest();
			r.setRequest(req);
			
			int index = response.getIntValue("flag");  //查询出flag列(表示类型)
			String v = response.getValue("recordid");
			// For flag 1, the record id parsed as a long becomes the request's flag; any other
			// flag value is copied as it is.
			if(index==1){
				 r.flag=StringUtil.parseLong(v);  //类型为1的取recordid作为标记
			}else{
				 r.flag=index;
			}
			
			// All requests are gathered into the map first and posted afterwards.
			tempRequest.put(response.row, r);
		}
		
		int i=0;
		
		for(ARRequest r : tempRequest.values()){
			ARResponse resp = ARCorrespond.post(context,r);
			
			if(r.flag>0){
				// An error number from -9 to -2 stops the whole replay, leaving this request and
				// the rest of the queue in place for the next sync.
				if(resp.getErroNo()<-1&&resp.getErroNo()>-10){
					return;
				}
				CJLog.d(CacheManager.requestRemove(context, response.getValue(i,0)));
			}else if(r.flag==0){ 
				if(resp.getErroNo()<-1&&resp.getErroNo()>-10){
					return;
				}
				CJLog.d(CacheManager.requestRemove(context, response.getValue(i,0)));
			}else if(r.flag==-1){
				CJLog.d(CacheManager.requestRemove(context, response.getValue(i,0)));
			}
			
			// Flags below -1 match no branch, so such requests stay queued but still count as
			// handled.
			i++;
			
			// The pending count is the total rows minus the requests handled. With 5 queued rows
			// it is 3 after the second request, and a broadcast follows each update.
			CacheManager.setTempValue(IConfig.g_unsycn_task_num, (mount-i)+"");
			ActivityUtil.sendMessageBroadCast(context, "com.eltalor.platform.shoppingMessageTip.broadCast");
		}
	}
	
	
}
