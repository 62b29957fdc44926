/*
 * Builds message records for function 181100 and posts them through ARCorrespond.post, and hands
 * out increasing numbers from a shared counter. Both send methods fill the same parameter set,
 * dated today. They differ only in the title, type, subtype and reserve1 values. The response is
 * printed, not returned.
 */
package com.eltalor.platform.iking.buz;

import android.content.Context;

import com.eltalor.platform.conn.ARCorrespond;
import com.eltalor.platform.conn.ARRequest;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.util.StringUtil;

import java.util.Date;

public class MessageManager
{
	/**
	 * Starts at 1000. getIndex returns the current value and then adds one, so the first call
	 * gives 1000 and the next gives 1001.
	 */
	public static int index=1000;
	
	/**
	 * Synchronized on the class, so two callers of this method at once never receive the same
	 * number.
	 */
	public synchronized static int getIndex()
	{
		return index++;
	}
	
	
	/**
	 * 发送待办
	 */
	public static void sendMsg(Context context,String src,String recever,String title,String abstr,String createer)
	{
		String today=StringUtil.formatSimpleDate(new Date());
		ARRequest r=new ARRequest();
		r.setBranchNo(10);
		r.setFunctionNo(181100);
		r.setParam("i_hprioity", "1");
		r.setParam("i_showtype", "1");
		r.setParam("i_title", "");
		r.setParam("i_abstract", abstr);
		r.setParam("i_text_cont", "");
		r.setParam("i_src", src);
		r.setParam("i_branch_no", "");
		r.setParam("i_keytype", "");
		r.setParam("i_keyword", "");
		r.setParam("i_life_span", "1");
		// Type 2 with subtype 1 and reserve1 set to 1 marks the kind sent by sendMsg. i_title is
		// sent as an empty string here.
		r.setParam("i_type", "2");
		r.setParam("i_subtype", "1");
		r.setParam("i_grade", "");
		r.setParam("i_client_id", recever);
		r.setParam("i_group_id", "");
		r.setParam("i_create_person", createer);
		r.setParam("i_autoshut", "");
		r.setParam("i_openurl", "");
		r.setParam("i_init_date", today);
		r.setParam("i_create_time", "");
		r.setParam("i_fontcolor", "");
		r.setParam("i_reserve1", "1");
		r.setParam("i_reserve2", "");
		r.setParam("i_reserve3", "");
		ARResponse resp = ARCorrespond.post(context,r);
		System.out.println("发送------->"+resp);
	}
	
	/**
	 * 发送资讯
	 * @param context
	 * @param src
	 * @param recever
	 * @param title
	 * @param abstr
	 * @param subtype
	 * @param createer
	 */
	public static void sendInfo(Context context,String src,String recever,String title,String abstr,int subtype,String createer)
	{
		String today=StringUtil.formatSimpleDate(new Date());
		ARRequest r=new ARRequest();
		r.setBranchNo(10);
		r.setFunctionNo(181100);
		r.setParam("i_hprioity", "1");
		r.setParam("i_showtype", "1");
		r.setParam("i_title", title);
		r.setParam("i_abstract", abstr);
		r.setParam("i_text_cont", "");
		r.setParam("i_src", src);
		r.setParam("i_branch_no", "");
		r.setParam("i_keytype", "");
		r.setParam("i_keyword", "");
		r.setParam("i_life_span", "1");
		// Here the type is 1, the caller's subtype is sent as text and reserve1 is 0, which sets
		// these records apart from those sent by sendMsg.
		r.setParam("i_type", "1");
		r.setParam("i_subtype",""+subtype);
		r.setParam("i_grade", "");
		r.setParam("i_client_id", recever);
		r.setParam("i_group_id", "");
		r.setParam("i_create_person", createer);
		r.setParam("i_autoshut", "");
		r.setParam("i_openurl", "");
		r.setParam("i_init_date", today);
		r.setParam("i_create_time", "");
		r.setParam("i_fontcolor", "");
		r.setParam("i_reserve1", "0");
		r.setParam("i_reserve2", "");
		r.setParam("i_reserve3", "");
		// The response only goes to standard output; the caller gets nothing back.
		ARResponse resp = ARCorrespond.post(context,r);
		System.out.println("发送------->"+resp);
	}
}
