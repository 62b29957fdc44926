/*
 * Sends chat messages through a remote request service and keeps local copies in the database
 * tables message, category, relationship, addressbook and hashtable, using DBController for local
 * reads and writes and ARCorrespond for server calls. sendMsg posts one outgoing message and then
 * stores it locally. insert and insertNew store rows received from the server. Incoming rows get a
 * category by looking up relationship by product id and subtype; if no match exists,
 * getCategoryData pulls type records from the server when online, and the lookup runs once more.
 * The newest message id is written both to CacheManager under "i_message_id_" plus the user id and
 * to the hashtable table, so the two hold the same value after each send or bulk insert.
 */
package com.eltalor.platform.buz;

import android.content.Context;

import com.eltalor.platform.buz.dao.DBController;
import com.eltalor.platform.conn.ARCorrespond;
import com.eltalor.platform.conn.ARRequest;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.model.Msg;
import com.eltalor.platform.util.DateUtil;
import com.eltalor.platform.util.NetStatusUtil;
import com.eltalor.platform.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class MsgManager {
	/**
	 * Set only by the constructor; the static methods use the Context passed to each call instead.
	 */
	private Context mContext;
	static ARResponse arResponseName = new ARResponse();

	/**
	 * Takes the first row of arrResponse as the outgoing message, posts it under function 181100,
	 * and stores a local copy only if the reply has a row. If arrResponse has no row, every field
	 * stays empty except reserve1 ("0"), and the request is still sent.
	 */
	public static void sendMsg(Context context, ARResponse arrResponse) {
		// The send moment goes to the server as i_init_date. The local copy later gets its own
		// time from DateUtil.returnSystemTime.
		String sendTime = StringUtil.formatSimpleDate(new Date());
		String fromUserId = "";
		String toUserId = "";
		String title = "";
		String content = "";
		String categoryIds = "";
		String prodId = "";
		String userName = "";
		String reserve1 = "0";
		String i_subtype = "";
		String jsr = "";
		String messageType = "";
		if (arrResponse.next()) {
			fromUserId = arrResponse.getValue("i_src");
			toUserId = arrResponse.getValue("i_client_id");
			title = arrResponse.getValue("title");
			content = arrResponse.getValue("i_abstract");
			categoryIds = arrResponse.getValue("categoryId");
			prodId = arrResponse.getValue("prodId");
			reserve1 = arrResponse.getValue("i_reserve1");
			userName = arrResponse.getValue("create_person");
			// clientid is read into jsr. A value of "-1" later stops the local insert but still
			// advances the stored message id.
			jsr = arrResponse.getValue("clientid");
			// getValue can return null or the literal text "null". Both cases, and the empty
			// string, become the anonymous label.
			if(userName==null||userName.equals("")||userName.equals("null")){
				userName = "匿名";
			}
			i_subtype = arrResponse.getValue("i_subtype");
			// 会话消息类型(1文字 2位置 3图片): 作为keytype发送并存入本地消息, 会话界面按keytype显示
			messageType = arrResponse.getValue("i_reserve3");
		}
		CJLog.d("fromUserId=" + fromUserId + " toUserId" + toUserId
				+ " title=" + title + " categoryIds+" + categoryIds
				+ " prodId=" + prodId + " reserve1=" + reserve1 + " userName="
				+ userName + " i_subtype=" + i_subtype + " content=" + content);
		// prodId is sent as i_type and messageType as i_keytype. Every parameter not taken from
		// the row is sent as a fixed literal or an empty string.
		final ARRequest request = new ARRequest();
		request.setFunctionNo(181100);
		request.setParam("i_hprioity", "1");
		request.setParam("i_showtype", "1");
		request.setParam("i_title", title);
		request.setParam("i_abstract", content);
		request.setParam("i_text_cont", "");
		request.setParam("i_src", fromUserId);
		request.setParam("i_branch_no", "");
		request.setParam("i_keytype", messageType);
		request.setParam("i_keyword", "");
		request.setParam("i_life_span", "1");
		request.setParam("i_type", prodId);
		request.setParam("i_subtype", i_subtype);
		request.setParam("i_grade", "");
		request.setParam("i_client_id", toUserId);
		request.setParam("i_group_id", "");
		request.setParam("i_create_person", userName);
		request.setParam("i_autoshut", "");
		request.setParam("i_openurl", "");
		request.setParam("i_init_date", sendTime);
		request.setParam("i_create_time", "");
		request.setParam("i_fontcolor", "");
		request.setParam("i_reserve1", reserve1);
		request.setParam("i_reserve2", "");
		request.setParam("i_reserve3", "");
		try {
			ARResponse response = ARCorrespond.post(context, request);
			if (response.next()) {
				// The first column of the reply is the message id the server assigned. It becomes
				// the local msgId and the new stored message id.
				String msgId = response.getValue(0);
				Map<String, String> valueMap = new HashMap<String, String>();
				valueMap.put("tipid", msgId);
				valueMap.put("hpriority", "1");
				valueMap.put("showtype", "1");
				valueMap.put("title", title);
				valueMap.put("breviary", content);
				valueMap.put("srouce", fromUserId);
				valueMap.put("clientid", toUserId);
				valueMap.put("user_id", toUserId);
				ARResponseTool.toResponse(valueMap);
				// Adding "" turns a null cache value into the text "null" rather than a null
				// reference.
				String userId=CacheManager.getValue("i_user_id")+"";
				String state = "";
				// A reply with more than 15 fields is treated as a push. The sender's name is then
				// fetched from the server, and unless prodId is "1", a category row keyed by the
				// current user id is added with that name as typeName. Both branches set state to
				// "0".
				if (isFromPush(response)) {
					state = "0";
					String name = TypeName(context, fromUserId);
					if (!prodId.equals("1")) {
						String categoryId = userId;
						insertCategoryInfo(context, new String[] {
								categoryId, prodId, "", "", name, "", "", DateUtil.returnSystemTime(),
										CacheManager.getValue("i_company_id"),
								});
					}

				} else {
					state = "0";
				}
				String sTime = DateUtil.returnSystemTime();
				// The default category is the other participant. With from "A" and to "B", user
				// "A" gets "B" and user "B" gets "A".
				String from = getCategoryId(fromUserId, toUserId, userId);
				// For prodId other than "2", relationship maps (prodId, subtype) to a categoryId.
				// If there is no match, one server sync and one retry follow. If it is still
				// missing, the participant default remains.
				if (!prodId.equals("2")) {
					ARResponse arResponseCategoryId = searchCategoryId(context, prodId, i_subtype);
					if (arResponseCategoryId.getRowNum() <= 0) {
						getCategoryData(context);
						arResponseCategoryId = searchCategoryId(context, prodId, i_subtype);
					}
					if (arResponseCategoryId.next()) {
						from = arResponseCategoryId.getValue("categoryId");
					}
				}
				CJLog.print("发送时的状态------------>" + jsr);
				if (!jsr.equals("-1")) {
					// The order must match the 15 columns of insertMessage. parentId, key and
					// canreply are empty, and msgTime and sendTime share sTime.
					insertMessage(
							context,
							new String[] { msgId, "", "", messageType, "", from, prodId,
									title, content, fromUserId, toUserId, state,
									sTime, sTime, userId });
				}
				// The cache and the hashtable row are both updated, so later reads from either
				// source agree on the last id.
				CacheManager.setValue("i_message_id_" + userId, msgId);
				upadteMessageId(context,msgId, "i_message_id_" + userId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns toUserId when the sender is the current user and fromUserId otherwise. fromUserId
	 * must not be null, because equals is called on it.
	 */
	private static String getCategoryId(String fromUserId,String toUserId,String userId) {
		String from = "";
		if (fromUserId.equals(userId)) {
			from = toUserId;
		} else {
			from = fromUserId;
		}
		return from;
	}

	/**
	 * Writes masMsgId into the hashtable row whose key is idName, sending the statement through
	 * DBController.query. As an UPDATE, it changes nothing if no row with that key exists.
	 */
	private static ARResponse upadteMessageId(Context context,
			String masMsgId, String idName) {
		String sql = "update hashtable set [value]=? where [key]=?";
		ARResponse arResponse = DBController.query(context, sql,
				new String[] { String.valueOf(masMsgId), idName });
		return arResponse;
	}

	public MsgManager(Context context) {
		this.mContext = context;
	}

	public static ARResponse getAllMsg(Context context) {
		String sql = "select * from message";
		ARResponse response = DBController.query(context, sql, null);
		return response;
	}

	/**
	 * 根据userId（用户id）获取未读消息的数量
	 * 
	 * @param userId
	 * @return
	 */
	public static int getMsgUnReadNumber(Context context, String userId) {
		int count = 0;
		// Summing state counts unread rows only while unread rows carry 1 and read rows carry 0,
		// the values set by insert, insertNew and updateStateBySrouce.
		String sql = "select sum(state) state from message  where  userId=?";
		ARResponse response = DBController.query(context, sql,
				new String[] { userId });
		if (response.next()) {
			count = StringUtil.parseInt(response.getValue("state"));
		}
		return count;
	}

	/**
	 * 根据msgId（消息id）获取消息
	 * 
	 * @param id
	 * @return
	 */
	public static ARResponse getMsgById(Context context, String id) {
		String sql = "select id,tipid,hpriority,showtype,title,breviary,fontcolor,tipinfo,createtime,openurl,bopenurl,autoshut,pushtype,subpushtype,srouce,grade,keyword,keytype,clientid,saledeptid,groupid,nreserve1,nreserve2,nreserve3,state,msgdate,sendtime from message where id=?";
		ARResponse response = DBController.query(context, sql,
				new String[] { id });
		return response;
	}

	/**
	 * 根据response的fieldNum和value向数据库message表插入消息
	 * 
	 * @param context
	 * @param response
	 */
	public static void insert(Context context, ARResponse response) {
		// Builds the column list from the response's own field names plus three extra columns.
		// With fields tipid and title it gives "insert into
		// message(tipid,title,state,msgdate,sendtime) values(?,?,?,?,?)".
		String sql = "insert into message(";
		String sqlClouse = "";
		// One slot per response field, then three slots for state, msgdate and sendtime in that
		// order.
		String[] values = new String[response.getFieldNum() + 3];
		int i;
		for (i = 0; i < response.getFieldNum(); i++) {
			sql += response.getFieldName(i) + ",";
			sqlClouse += "?,";
		}
		for (i = 0; i < response.getFieldNum(); i++) {
			if (null == response.getValue(i)) {
				values[i] = "";
			} else {
				values[i] = response.getValue(i);
			}
		}
		sql += "state,msgdate,sendtime) values(" + sqlClouse + "?,?,?)";
		// 逐行插入
		while (response.next()) {
			for (i = 0; i < response.getFieldNum(); i++) {
				values[i] = response.getValue(i);
			}
			// 字段数大于15视为推送消息
			if (isFromPush(response)) {
				values[response.getFieldNum()] = "0";
				String fromUserId = response.getValue("srouce");
				ARResponse userResponse = getUser(context, fromUserId);
				if (userResponse.getRowNum() == 0) {
					insertAddress(context, fromUserId);
					updateAddName(context, fromUserId);
				}
			} else {
				values[response.getFieldNum()] = "1";
			}
			values[response.getFieldNum() + 1] = StringUtil
					.formatLongDate(new Date());
			values[response.getFieldNum() + 2] = StringUtil
					.formatLongDate(new Date());
			// Overwrites the field three places before the extras with the current user id. With
			// 20 fields that is index 17, so the response needs at least three fields.
			values[response.getFieldNum() - 3] = CacheManager.getValue("i_user_id");
			// Runs on each row, so after the loop the cache holds the first value of the last row
			// processed, not necessarily the largest id.
			CacheManager.setValue("i_message_id_"
					+ CacheManager.getValue("i_user_id"),
					response.getValue(0));
			DBController.update(context, sql, values);
		}
	}

	/**
	 * Asks function 383003 for the user, takes the second column of the first row as the name, and
	 * writes it to addressBook. If no row comes back, nothing is written.
	 */
	private static void updateAddName(Context context, String userId) {
		ARRequest request = new ARRequest();
		request.setBranchNo(10);
		request.setFunctionNo(383003);
		request.setParam("i_user_type", "-1");
		request.setParam("i_department_id", "-1");
		request.setParam("i_position", "-1");
		request.setParam("i_suid", userId);
		ARResponse response = ARCorrespond.post(context, request);
		if (response.next()) {
			String userName = response.getValue(1);
			updateAddressName(context, userName, userId);
		}
	}

	/**
	 * Sends the same request as updateAddName but returns the name instead of storing it. Returns
	 * "" when the reply is empty.
	 */
	private static String TypeName(Context context, String userId) {
		ARRequest request = new ARRequest();
		request.setBranchNo(10);
		request.setFunctionNo(383003);
		request.setParam("i_user_type", "-1");
		request.setParam("i_department_id", "-1");
		request.setParam("i_position", "-1");
		request.setParam("i_suid", userId);
		ARResponse response = ARCorrespond.post(context, request);
		String userName = "";
		if (response.next()) {
			userName = response.getValue(1);
		}
		return userName;
	}

	/**
	 * A row with 16 or more fields counts as a push, while 15 or fewer does not.
	 */
	private static boolean isFromPush(ARResponse response) {
		return response.getFieldNum() > 15;
	}

	/**
	 * Marks every message in one category as read, which lowers the sum returned by
	 * getMsgUnReadNumber.
	 */
	public static void updateStateBySrouce(Context context, String categoryid) {
		String sql = "update message set state=0 where categoryid=?";
		DBController.update(context, sql, new String[] { categoryid });
	}

	/**
	 * 根据消息id删除一个消息
	 * 
	 * @param id
	 * @return
	 */
	public static String delete(Context context, int id) {
		// 删除指定的信息
		String sql = "delete from message where id=?";
		// Returns whatever status text DBController.update produces.
		String resultInfo = DBController.update(context, sql,
				new String[] { String.valueOf(id) });
		return resultInfo;
	}

	/**
	 * 根据消息来源srouce删除消息
	 * 
	 * @param context
	 * @param srouce
	 * @return
	 */
	public static String deleteBySourceId(Context context, String srouce) {
		String sql = "delete from message where srouce=?";
		String resultInfo = DBController.update(context, sql,
				new String[] { srouce });
		return resultInfo;
	}

	public static int getMsgCount(Context context) {
		String sql = "select count(*) as number from message";
		ARResponse response = DBController.query(context, sql, null);
		// count(*) always yields one row, so the single next() places the cursor on the value that
		// Integer.valueOf parses.
		response.next();
		return Integer.valueOf(response.getValue("number"));
	}

	public static ARResponse getMsgByPage(Context context, int number) {
		// Returns the newest `number` rows by id. The subquery keeps ids below the row count plus
		// one: with 5 rows, only ids under 6 qualify. The int is concatenated into the SQL text.
		String sql = "select id,tipid,hpriority,showtype,title,breviary,fontcolor,tipinfo,createtime,openurl,bopenurl,autoshut,pushtype,subpushtype,srouce,grade,keyword,keytype,clientid,saledeptid,groupid,nreserve1,nreserve2,nreserve3,state,msgdate,sendtime  from message  where id< (select count (id)+1 from message) order by id desc limit "
				+ number;
		ARResponse response = DBController.query(context, sql, null);
		return response;
	}

	public static ARResponse getNewVersionGetAll(Context context, String source,
			String userid) {
		// Groups messages by srouce. For each group it computes unread as total minus sum(state),
		// so here rows with state 0 are the ones counted. It also takes the latest msgdate and the
		// largest tipid, then joins back to that tipid's message for breviary and to addressbook
		// for the name. A sender with no addressbook row drops out of the join.
		String sql = "select distinct msgg.*,msg.breviary ,bk.name from(select srouce fromuserid,sum(1)-sum(state) unread,state,sum(1) total,max(msgdate) msgdate ,max(tipid) maxid from message where fromuserid!=? and user_id=? group by srouce) msgg,message msg,addressbook bk where msgg.maxid=msg.tipid and msgg.fromuserid=bk.userid order by state ,msgdate desc";
		ARResponse response = DBController.query(context, sql, new String[] {
				source, userid });
		return response;
	}

	public static ARResponse getNewVersionGetByPage(Context context, int number) {
		String sql = " select id,tipid,hpriority,showtype,title,breviary,fontcolor,tipinfo,createtime," +
				"openurl,bopenurl,autoshut,pushtype,subpushtype,srouce,grade,keyword,keytype,clientid," +
				"saledeptid,groupid,nreserve1,nreserve2,nreserve3,state,msgdate,sendtime  from message  " +
				"where id< (select count (id)+1 from message)group by srouce order by msgdate desc limit " + number;
		ARResponse response = DBController.query(context, sql, null);
		return response;
	}

	public static ARResponse getNewVersionDetailOne(Context context,
			String par1, String par2) {
		// Selects both directions of a conversation: srouce par1 for user par2, or srouce par2 for
		// user par1. String.valueOf turns a null argument into "null".
		String sql = "select id,tipid,hpriority,showtype,title,breviary,fontcolor,tipinfo,createtime,openurl,bopenurl,autoshut,pushtype,subpushtype,srouce,grade,keyword,keytype,clientid,saledeptid,groupid,user_id,nreserve1,nreserve2,nreserve3,state,msgdate,sendtime from message where(srouce=?"
				+ " and user_id =?"
				+ ") or (srouce=?"
				+ " and user_id=?"
				+ ") order by msgdate";
		ARResponse response = DBController.query(context, sql, new String[] {
				String.valueOf(par1), String.valueOf(par2),
				String.valueOf(par2), String.valueOf(par1) });
		return response;
	}

	/**
	 * 根据id删除一条消息
	 * 
	 * @param context
	 * @param index
	 */
	public static void deleteByIndex(Context context, int index) {
		String sql = "delete from message where id=?";
		DBController.update(context, sql, new String[] { index + "" });
	}

	public static void cleanData(Context context, String categoryid,
			String userId) {
		String sql = "delete from message where categoryId =? and userId=?";
		CJLog.print("sql---->" + sql);
		DBController.update(context, sql, new String[] { categoryid, userId });
	}

	public static void cleanData(Context context, String categoryid,
			String userId, boolean state) {
		// When state is true, deletes by category and owner. Otherwise deletes the conversation in
		// both directions, with categoryid and userId matched against fromid and toid.
		if (state) {
			String sql = "delete from message where categoryId =? and userId=?";
			DBController.update(context, sql,
					new String[] { categoryid, userId });
		} else {
			String sql = "delete from message where (fromid=? and toid=?) or (fromid=? and toid=?)";
			DBController.update(context, sql, new String[] { categoryid, userId,
					userId, categoryid });
		}
	}

	public static void delAll(Context context, String categoryid) {
		String sql = "delete from message where categoryId =?";
		CJLog.print("sql---->" + sql);
		DBController.update(context, sql, new String[] { categoryid });
	}

	public String deleteAll(Context context) {
		// 删除指定的信息
		String sql = "delete from message";
		String resultInfo = DBController.update(context, sql, null);
		return resultInfo;
	}

	/**
	 * Reads from the cursor's current position to its end, adding one Msg per row. An already
	 * exhausted response gives an empty list.
	 */
	public static List<Msg> getFields(ARResponse response) {
		List<Msg> lsifield = new ArrayList<Msg>();
		while (response.next()) {
			lsifield.add(loadField(response));
		}
		return lsifield;
	}

	/**
	 * Maps one row shaped like the getCategoryInfo result, category columns plus message columns,
	 * into a Msg.
	 */
	private static Msg loadField(ARResponse response) {
		Msg field = new Msg();
		String categoryId = response.getValue("categoryId");
		field.setCategoryId(categoryId);
		String prodId = response.getValue("prodId");
		field.setProId(prodId);
		field.setLevel(response.getValue("level"));
		field.setParentId(response.getValue("parentId"));
		field.setTypeName(response.getValue("typeName"));
		field.setContext(response.getValue("context"));
		field.setImgPath(response.getValue("imgPath"));
		// Category-only rows carry null message columns, so from and to fall back to the
		// categoryId.
		String fromId = response.getValue("fromid");
		if (fromId != null && !fromId.equals("")) {
			field.setFromId(fromId);
		} else {
			field.setFromId(categoryId);
		}
		String toId = response.getValue("toid");
		if (toId != null && !toId.equals("")) {
			field.setToId(toId);
		} else {
			field.setToId(categoryId);
		}
		// quantity is the unread sum. It is parsed and turned back into text, for example "3"
		// stays "3", and it defaults to "0" when missing.
		String unRead = "";
		if (response.getValue("quantity") != null
				&& !response.getValue("quantity").equals("")) {
			int quantity = StringUtil
					.parseInt(response.getValue("quantity").toString());
			unRead = quantity + "";
		} else {
			unRead = "0";
		}
		field.setUnread(unRead);
		field.setPicmd5(response.getValue("picmd5"));
		field.setAddTime(response.getValue("addTime"));
		String msgTime = response.getValue("msgtime");
		// null, empty and the text "null" all become "", so the view never shows the word null.
		if (msgTime != null && !msgTime.equals("") && !msgTime.equals("null")) {
			field.setMsgtime(msgTime);
		} else {
			field.setMsgtime("");
		}
		return field;
	}

	public static ARResponse getAllMsg(Context context, int asviserId,
			int clientId) {
		// Pairs adviser and client messages that share a client_id, limited to one adviser and one
		// client.
		String sql = "select advisermsg,adsendtime,clientmsg,clsendtime from msgadviser a,msgclient b where a.adviser_id=? and b.client_id=? and a.client_id=b.client_id";
		ARResponse response = DBController.query(context, sql, new String[] {
				asviserId + "", clientId + "" });
		return response;
	}

	public static void insert(Context context, String asviserId,
			String asviserMsg, String asSendDate, String client_id) {
		String sql = "insert into msgadviser(adviser_id,advisermsg,adsendtime,client_id) values(?,?,?,?)";
		DBController.update(context, sql, new String[] { asviserId, asviserMsg,
				asSendDate, client_id });
	}

	public static void insert(Context context, String client_id,
			String clientMsg, String clSendDate) {
		String sql = "insert into msgclient(client_id,clientmsg,clsendtime) values(?,?,?)";
		DBController.update(context, sql, new String[] { client_id, clientMsg,
				clSendDate });
	}

	public static void insertAddress(Context context, String userid) {
		String sql = "insert into addressbook (userid,name) values(?,?)";
		// The name starts out as the user id itself. updateAddressName replaces it once the real
		// name is known.
		DBController.update(context, sql, new String[] { userid, userid });
	}

	public static void updateAddressName(Context context, String name,
			String userId) {
		String sql = "update addressBook set name=? where userId=?";
		DBController.update(context, sql, new String[] { name, userId });
	}

	public static ARResponse getUser(Context context, String userId) {
		String sql = "select userid from addressbook where userid=?";
		ARResponse response = DBController.query(context, sql,
				new String[] { userId });
		return response;
	}

	// 根据typeName名获取记录情况
	public static ARResponse getTypeName(Context context, String typeName) {
		String sql = "select * from category where typeName=?";
		ARResponse response = DBController.query(context, sql,
				new String[] { typeName });
		return response;
	}

	public static ARResponse getCategoryInfo(Context context, String userId,
			String userName) {
		// The company id is inserted straight into the SQL. With "7" it appends " and c.companyid
		// in(7,0)", so rows with company 0 appear for every company. When the cached id is empty,
		// no company filter is added.
		String companId = "";
		if (!CacheManager.getValue("i_company_id").equals("")) {
			companId = " and c.companyid in(" + CacheManager.getValue("i_company_id")
					+ ",0)";
		}
		// The first half lists categories that have messages to or owned by the user, excluding
		// the category equal to the user id, each with its latest message and unread sum. The
		// second half adds categories with no message for the user whose typeName differs from
		// userName, with null message columns.
		String sql = "select c.*,m.context context,m.msgid msgid,m.fromid fromid,m.toid toid,m.msgtime msgtime,vm.quantity quantity  from category c,message m ,(select  categoryid ,max(msgid) msgid,sum(state) quantity,count(1),prodid from message where (toId="
				+ "?"
				+ " or userid="
				+ "?"
				+ ") group by categoryid,prodid) vm  where vm.msgid=m.msgid  and m.categoryId=vm.categoryId and m.categoryId!="
				+ "?"
				+ " and m.categoryid=c.categoryid "
				+ "and m.prodid=c.prodid" + companId + " union all select c.*,null,null,null,null,null,null from category c  where c.categoryid not in(select categoryid from message where userid="
				+ "?" + ") and typeName!=" + "?" + companId + " order by m.msgid desc ";
		// The same user id fills the first four placeholders, and userName fills the fifth.
		String userIdValue = String.valueOf(userId);
		ARResponse response = DBController.query(context, sql, new String[] {
				userIdValue, userIdValue, userIdValue, userIdValue,
				String.valueOf(userName) });
		return response;
	}

	public static ARResponse getCategory(Context context) {
		String sql = "select * from category where companyid in("
				+ CacheManager.getValue("i_company_id") + ",0)";
		ARResponse response = DBController.query(context, sql, null);
		return response;
	}

	// 最大编号
	public static ARResponse getCategoryMax(Context context) {
		// Yields the next free categoryId as the maximum plus 1. On an empty table the maximum is
		// null, so the result is null too.
		String sql = "select max(categoryId)+1 as categoryId from category";
		ARResponse response = DBController.query(context, sql, null);
		return response;

	}
	// 判断是否有记录

	public static boolean hasCategory(Context context) {
		ARResponse as = DBController.query(context,
				"select count(1) from category", null);
		// True only when a row comes back and its count is above 0.
		return as.next() && StringUtil.parseInt(as.getValue(0)) > 0;
	}

	// 将产品信息插到db

	public static void insertCategoryInfo(Context context, String value[]) {
		// value must hold nine entries in the column order listed.
		String sql = "insert into category(categoryId,prodId,level,parentId,typeName,imgPath,picmd5,addTime,companyid)values(?,?,?,?,?,?,?,?,?)";
		DBController.update(context, sql, value);
	}

	// 根据公司ID 查询所有的type
	public static ARResponse getProductType(Context context, String userId) {
		// Asks function 540006 for the types of the cached company id.
		ARRequest request = new ARRequest();
		request.setBranchNo(10);
		request.setFunctionNo(540006);
		request.setParam("i_clientId", CacheManager.getValue("i_company_id"));
		ARResponse response = ARCorrespond.post(context, request);
		return response;
	}
	// 查询relationShip的所有的信息

	public static ARResponse getTypeInfo(Context context) {
		String sql = "select * from relationship";
		ARResponse response = DBController.query(context, sql, null);
		return response;

	}
	// 将type信息插到relationship表中

	public static void insertType(Context context, String[] value) {
		// value order is prodId, subtypeId, categoryId.
		String sql = "insert into relationship(prodId,subtypeId,categoryId)values(?,?,?)";
		DBController.update(context, sql, value);
	}
	// 插入消息信息

	public static void insertMessage(Context context, String[] value) {
		// value must hold fifteen entries in this column order. Both sendMsg and insertNew build
		// their arrays to match it.
		String sql = "insert into message(msgId,parentId,key,keytype,canreply,categoryId,prodId,title,context,fromId,toId,state,msgTime,sendTime,userId)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		DBController.update(context, sql, value);
	}
	// 从服务端查询type信息

	public static ARResponse getType(Context context) {
		// Fetches the type-to-category records that getCategoryData copies into relationship.
		ARRequest request = new ARRequest();
		request.setBranchNo(10);
		request.setFunctionNo(540007);
		ARResponse response = ARCorrespond.post(context, request);
		return response;
	}
	// 查询二级界面的数据

	public static ARResponse getNewVersionDetail(Context context, String par1,
			String par2) {
		// Selects both directions of a conversation, limited to prodId 2 and ordered by msgId.
		String sql = "select * from message where((fromId=?"
				+ " and toId =?) or (fromId=?"
				+ " and toId =?)) and prodId=2 order by msgId";
		ARResponse response = DBController.query(context, sql, new String[] {
				String.valueOf(par1), String.valueOf(par2),
				String.valueOf(par2), String.valueOf(par1) });
		return response;
	}
	// 新方式插消息

	public static void insertNew(Context context, ARResponse response) {
		// Stores each server row as a local message, taking toId from the cached "ygbh" and the
		// product and subtype from pushtype and subpushtype.
		String msgId, fromId, toId, userId, sendTime, title, content, state = "";
		String prodid, categoryId, userName, jsr = "";
		userId = CacheManager.getValue("i_user_id");
		toId = CacheManager.getValue("ygbh");
		sendTime = DateUtil.returnSystemTime();
		int maxMsgId = 0;
		while (response.next()) {
			msgId = response.getValue("tipid");
			// Tracks the numerically largest tipid. For tipids 12, 40 and 7, maxMsgId ends at 40.
			int newMsgId = StringUtil.parseInt(msgId);
			if (newMsgId > maxMsgId) {
				maxMsgId = newMsgId;
			}
			String parentId = response.getValue("nreserve2");
			String key = response.getValue("keyword");
			String keytype = response.getValue("keytype");
			String canreply = response.getValue("nreserve1");
			prodid = response.getValue("pushtype");
			categoryId = response.getValue("subpushtype");
			title = response.getValue("title");
			content = response.getValue("breviary");
			fromId = response.getValue("srouce");
			String msgtime = response.getValue("createtime");
			userName = response.getValue("createperson");
			jsr = response.getValue("clientid");
			// Drops the last character of createtime, so a 20-character value becomes 19. An empty
			// value throws StringIndexOutOfBoundsException.
			msgtime = msgtime.toString().substring(0, msgtime.length() - 1);
			// Push rows are stored as unread ("1"). For prodid other than "1", a category row
			// keyed by the sender is added. The brace-less if covers only that insert call.
			if (isFromPush(response)) {

				state = "1";
				String name = "";
				name = userName;
				if (!prodid.equals("1"))
				insertCategoryInfo(context, new String[] { fromId, prodid,
						"", "", name, "", "", DateUtil.returnSystemTime(),
								CacheManager.getValue("i_company_id") });

			} else {
				state = "0";
			}
			String from = getCategoryId(fromId, toId, userId);

			// prodid "2" uses the sender as the category directly. Other products are mapped
			// through relationship with the same sync and retry used in sendMsg.
			if (prodid.equals("2")) {
				from = fromId;
			} else {
				ARResponse arResponse = searchCategoryId(context, prodid,
						categoryId);
				if (arResponse.getRowNum() <= 0) {

					getCategoryData(context);
					arResponse = searchCategoryId(context, prodid, categoryId);
				}
				if (arResponse.next()) {
					from = arResponse.getValue("categoryId");
				}
			}
			insertMessage(context, new String[] { msgId, parentId, key, keytype,
					canreply, from, prodid, title, content, fromId, toId,
					state, msgtime, sendTime, userId });
		}
		// 记录最大消息id
		if (maxMsgId > 0) {
			CJLog.print(" == msg        " + "status: " + state + " "
					+ "userStamp=" + jsr + " " + "masMsgId="
					+ "i_message_id" + "_" + userId + "_" + maxMsgId);
			CacheManager.setValue("i_message_id" + "_" + userId,
					maxMsgId + "");
			upadteMessageId(context, maxMsgId + "", "i_message_id"
					+ "_" + userId);

		}
	}

	/**
	 * Copies each server record into relationship as (type, subtype, title_id) without checking
	 * for existing rows. When offline it returns with no change, so the caller's retry finds
	 * nothing new.
	 */
	private static void getCategoryData(Context context) {
		if (NetStatusUtil.isOnline(context)) {
			ARResponse typeInfo = getType(context);
			while (typeInfo.next()) {
				String type = typeInfo.getValue("type");
				String subtype = typeInfo.getValue("subtype");
				String title_id = typeInfo.getValue("title_id");
				insertType(context, new String[] { type, subtype, title_id });

			}
		} else {
			return;
		}
	}

	// 判断状态

	public static String returnState(String prodId, String state) {

		// Product "1" always reports "1", and every other product passes state through unchanged.
		String status = state;
		if (prodId.equals("1")) {
			status = "1";
		}
		return status;
	}

	// 根据用户Id,categoryId查询信息

	public static ARResponse getZiXuMessage(Context context, String userId,
			String categoryId) {
		// Lists product-1 messages for one category and user, with unread rows (state 1) first.
		String sql = "select * from message where prodId=1 and categoryId=?"
				+ " and userId=?"
				+ " order by state desc";
		ARResponse response = DBController.query(context, sql, new String[] {
				String.valueOf(categoryId), String.valueOf(userId) });
		return response;
	}

	// 根据消息ID修改信息的状态

	public static void updateInfoSate(Context context, String msgId) {
		String sql = "update message set state=0 where msgId=?";
		DBController.update(context, sql, new String[] { msgId });

	}

	public static ARResponse searchCategoryId(Context context, String prodId,
			String subtypeId) {
		String sql = "select * from relationship where prodId=? and subtypeId=?";
		ARResponse arResponse = DBController.query(context, sql, new String[] {
				prodId, subtypeId });

		return arResponse;
	}

	public static ARResponse delteInfoMessage(Context context, String date) {
		// Deletes product-1 messages whose sendTime is at or before date, sending the statement
		// through DBController.query.
		String sql = "delete from message where prodid=1 and sendTime<=?"; 
		ARResponse arResponse = DBController.query(context, sql,
				new String[] { date });
		return arResponse;
	}

	/**
	 * Copies i_msg_id, i_suid and i_support from the caller's request into a new request for
	 * function 540008. Keys the caller did not set pass on whatever the map returns for them.
	 */
	public static ARResponse top(Context context, ARRequest arRequest) {
		ARRequest request = new ARRequest();
		request.setBranchNo(10);
		request.setFunctionNo(540008);
		request.setParam("i_msg_id",
				arRequest.getParam().get("i_msg_id"));
		request.setParam("i_suid",
				arRequest.getParam().get("i_suid"));
		request.setParam("i_support",
				arRequest.getParam().get("i_support"));

		ARResponse arResponse = ARCorrespond.post(context, request);
		return arResponse;
	}

	// 查询评论

	public static ARResponse getComment(Context context, ARRequest arRequest) {
		// Like top, but sends only i_suid and i_msg_id to function 540009.
		ARRequest request = new ARRequest();
		request.setBranchNo(10);
		request.setFunctionNo(540009);
		request.setParam("i_suid",
				arRequest.getParam().get("i_suid"));
		request.setParam("i_msg_id",
				arRequest.getParam().get("i_msg_id"));

		ARResponse arResponse = ARCorrespond.post(context, request);
		return arResponse;
	}
}
