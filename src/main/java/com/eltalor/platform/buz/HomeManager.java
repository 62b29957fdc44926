/*
 * Fills local storage through MsgManager with menu categories and menu types. It runs only when no
 * categories are stored yet or the device is on Wi-Fi. When online, it fetches product types for
 * value and inserts each row with the current system time; when offline, it sends message 4 to
 * mainHanders. It then reads the stored type info, and if that has three or fewer rows it fetches
 * and inserts menu types the same way, sending message 4 again if offline.
 */
package com.eltalor.platform.buz;

import android.content.Context;
import android.os.Handler;

import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.DateUtil;
import com.eltalor.platform.util.NetStatusUtil;

/**
 * 启动首页函数
 */
public class HomeManager {

	public static void getCategory(Context context, String value, Handler mainHanders) {
			// 获取菜单信息
			if(!MsgManager.hasCategory(context) || NetStatusUtil.isWifi(context)){
				if (NetStatusUtil.isOnline(context)) {
					ARResponse arResponseProduct = MsgManager.getProductType(context,value);
						while(arResponseProduct.next()){
							String title_id = arResponseProduct.getValue("title_id");
							String title_type = arResponseProduct.getValue("title_type");
							String title_level = arResponseProduct.getValue("title_level");
							String father = arResponseProduct.getValue("father");
							String title_name = arResponseProduct.getValue("title_name");
							String pic_path = arResponseProduct.getValue("pic_path");
							String pic_md5 = arResponseProduct.getValue("pic_md5");
							String currentTime =DateUtil.returnSystemTime();
							String companyid = arResponseProduct.getValue("company_id");
							// The column order here is the argument order passed to
							// insertCategoryInfo, and currentTime is taken separately for each
							// row.
							String[] args = new String[] {title_id,title_type,title_level,father,title_name,pic_path,pic_md5,currentTime,companyid};
							MsgManager.insertCategoryInfo(context, args);
						}
				}else {
					ActivityUtil.sendMessage(mainHanders, 4);
				}
					
				// 获取菜单所属类型
				ARResponse arResponseTypeInfo = MsgManager.getTypeInfo(context);
				
				int flCount = arResponseTypeInfo.getRowNum();
				// Types are fetched only while three or fewer are stored. If the device is offline
				// at both steps, message 4 is sent twice in one call.
				if(flCount<=3){
					if (NetStatusUtil.isOnline(context)) {
						ARResponse arResponseMenuType = MsgManager.getType(context);
							while (arResponseMenuType.next()) {	
								String type = arResponseMenuType.getValue("type");
								String subtype = arResponseMenuType.getValue("subtype");
								String title_id = arResponseMenuType.getValue("title_id");
								MsgManager.insertType(context, new String[]{type,subtype,title_id});
							}
					}else {
						ActivityUtil.sendMessage(mainHanders, 4);
					}
				}
			}
	}
}
