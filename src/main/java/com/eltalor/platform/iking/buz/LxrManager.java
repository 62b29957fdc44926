/*
 * Fetches contacts of three kinds for the current company and caches them in a local adbook table.
 * getVendor, getClient and getUser each post a first-page request through BZFunction.autoPost and
 * return the response. The sych methods work differently: each first deletes the local adbook rows
 * with the same company and typeid, then runs a remote SQL query and passes the result to save,
 * which inserts one row per result row. The three SQL strings alias their columns to the same
 * names, so save can build one insert for any of them.
 */
package com.eltalor.platform.iking.buz;

import android.content.Context;

import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.buz.dao.DBController;
import com.eltalor.platform.conn.ARRequest;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.iking.uitl.IConfig;
import com.eltalor.platform.log.CJLog;

public class LxrManager {
	 /**
	  * Clients get typeid 1 and take their balances from the joined account table. contact is an
	  * empty string so the column list matches the vendor and user queries. The :company_id marker
	  * is replaced with the cached company id before the query runs.
	  */
	 private static String client_remote_sql="select c.id,c.client_name name,"
	 											+"1 typeid,"
	 											+"c.company_id,"
	 											+"c.email,"
	 											+"c.mobile,"
	 											+"c.tel,"
	 											+"c.addr,"
	 											+"c.memo,"
	 											+"a.present_money,"
	 											+"a.money,"
	 											+"a.score,"
	 											+"c.client_level_id level_id,"
	 											+"c.sex,"
	 											+"c.bathday,"
	 											+"'' contact"
	 											+" from om_client c,om_acount a where c.id=a.client_id and c.company_id=:company_id";
	    /**
	     * Vendors get typeid 2 and a fixed sex of 0. Their add_time, formatted as yyyymmdd, fills
	     * the bathday column.
	     */
	    private static String vendor_remote_sql="select v.id,v.company_name name,"
	    											+"2 typeid,"
	    											+"v.company_id, "
	    											+"v.email,"
	    											+"v.mobile,"
	    											+"v.tel,"
	    											+"v.addr,"
	    											+"v.memo,"
	    											+"v.present_money,"
	    											+"v.money,"
	    											+"v.score,"
	    											+"v.vendor_level_id level_id,"
	    											+"0 sex, "
	    											+"to_char(add_time,'yyyymmdd') bathday,"
	    											+"contact"
	    											+" from po_vendor v where company_id=:company_id";
		/**
		 * Users get typeid 3 and zero in all three money columns. The department id fills level_id
		 * and the login fills contact.
		 */
		private static String user_remote_sql="select u.id,u.user_name name,"
													+"3 typeid,"
													+"u.company_id,"
													+"u.email,"
													+"u.mobile,"
													+"u.tel,"
													+"u.addr,"
													+"u.memo,"
													+"0 present_money,"
													+"0 money,"
													+"0 score,"
													+"dept_id level_id,"
													+"u.sex,"
													+"u.bathday,"
													+"login contact "
													+" from sys_user u where company_id=:company_id";
		public static ARResponse getVendor(Context context)
		{
			// Asks for the first page: i_id -1, start 0, the page size from
			// IConfig.getOffLinePerNum, and an empty key.
			ARRequest request=RequestUtil.getFilterPageRequest(202012, -1, 0, IConfig.getOffLinePerNum(), "");
			ARResponse response=BZFunction.autoPost(context, request);
			return response;
		}
		
		public static ARResponse getClient(Context context)
		{
			ARRequest request=RequestUtil.getFilterPageRequest(203009, -1, 0, IConfig.getOffLinePerNum(), "");
			ARResponse response=BZFunction.autoPost(context, request);
			return response;
		}
		
		public static ARResponse getUser(Context context)
		{
			ARRequest request=RequestUtil.getFilterPageRequest(102066, -1, 0, IConfig.getOffLinePerNum(), "");
			ARResponse response=BZFunction.autoPost(context, request);
			return response;
		}
		
		private static void sychClient(Context context)
		{
			String company_id=CacheManager.getValue("i_company_id");
			// Deleting only typeid 1 rows keeps cached vendors and users in place while clients
			// are reloaded.
			DBController.update(context, "delete from adbook where company_id=? and typeid=1", new String[]{company_id});
			String sql=client_remote_sql.replaceAll(":company_id", company_id);
			ARResponse response=BZFunction.dynsQry(context, sql);
			save(context,response);
		}
		private static void sychVendor(Context context)
		{
			String company_id=CacheManager.getValue("i_company_id");
			DBController.update(context, "delete from adbook where company_id=? and typeid=2", new String[]{company_id});
			String sql=vendor_remote_sql.replaceAll(":company_id", company_id);
			ARResponse response=BZFunction.dynsQry(context, sql);
			save(context,response);
		}
		private static void sychUser(Context context)
		{
			String company_id=CacheManager.getValue("i_company_id");
			DBController.update(context, "delete from adbook where company_id=? and typeid=3", new String[]{company_id});
			String sql=user_remote_sql.replaceAll(":company_id", company_id);
			ARResponse response=BZFunction.dynsQry(context, sql);
			save(context,response);
		}
		private static  void save(Context context,ARResponse response)
		{
			// A non-zero error number inserts nothing, so the table is left as the caller's delete
			// left it.
			if(response.getErroNo()==0)
			{
				String sql="insert into adbook(";
				String sql_value=") values(";
				for(int i=0;i<response.getFieldNum();i++)
				{
					sql+=response.getFieldName(i)+",";
					sql_value+="?,";
				}
				sql=sql.substring(0, sql.length()-1);
				sql_value=sql_value.substring(0, sql_value.length()-1);
				// For three fields a, b, c this gives insert into adbook(a,b,c) values(?,?,?). The
				// two substring calls cut the trailing commas.
				sql+=sql_value+")";
				// One array is reused for every row, since each row fills all of its slots.
				String[] values=new String[response.getFieldNum()];
				while(response.next())
				{
					for(int i=0;i<response.getFieldNum();i++)
					{
						values[i]=response.getValue(i);
					}
					String info=DBController.update(context, sql, values);
					if(!"ok".equals(info))
					{
						// A failed insert is logged with the row's first column, and the loop goes
						// on to the next row.
						CJLog.d("缓存联系人数据失败"+info+":"+values[0]);
					}
				}
				CJLog.d("缓存联系人数据完成。");
			}
		}
}
