/*
 * Static facade over a shared Cache object and three local tables. A key/value map is mirrored to
 * hashtable with encrypted values, pending requests are queued encrypted in tmprequest, and query
 * results are kept encrypted in tmpresponse. Reads of the map load it from hashtable when it is
 * empty, and initHashToTable writes it back. getQryResponse looks for a result in memory, then in
 * tmpresponse, then over the network, and stores a successful network result under a key built by
 * getRequestKey. Separate helpers trim history tables by row count or by msgdate age.
 */
package com.eltalor.platform.buz;

import android.content.Context;

import com.eltalor.client.util.SecurityHelper;
import com.eltalor.client.util.SecurityUril;
import com.eltalor.platform.buz.dao.DBController;
import com.eltalor.platform.conn.ARCorrespond;
import com.eltalor.platform.conn.ARRequest;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;
import com.eltalor.platform.iking.uitl.IConfig;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.set.IKSet;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

@SuppressWarnings("null")
public class CacheManager {

    /**
     * isOnlineModel overwrites this with the raw b_offline setting on every call, so 100 only
     * lasts until the first check.
     */
    public static int i_is_online = 100; // b_offline 的值：1 为离线模式，其他为在线模式

    /** 取得cache对象 */
    public static Cache getCache () {
        return Cache.getInstance();
    }

    /** 判断是否为离线模式 */
    public static boolean isOfflineModel () {
        return !isOnlineModel();
    }

    public static boolean isOnlineModel () {
        // The setting is read fresh on each call and only the last value is kept, in i_is_online.
        // Example: 1 gives false (offline), and 0 or any other number gives true.
        i_is_online = IKSet.getBaseSetResponse().getIntValue(0, "b_offline");
        return i_is_online == 1 ? false : true;
    }

    public static void setTempValue(String key, String value) {
        getCache().setTempValue(key, value);
    }

    public static String getTempValue(String key) {
        return getCache().getTempValue(key);
    }

    public static int getIntTempValue(String key) {
        return StringUtil.parseInt(getTempValue(key));
    }

    public static void setTempResponse(final String key, final ARResponse response) {
        getCache().setTempResponse(key, response);
    }

    public static ARResponse getTempResponse(String key) {
        return getCache().getTempResponse(key);
    }

    public static void clearTemp() {
        getCache().clearTemp();
    }

    public static void setValue(final String key, final String value) {
        Cache.getInstance().setValue(key, value);
    }

    public static String getValue(Context context, String key) {
        // The map counts as unloaded only while it has no entries. Once any value is set, even
        // through setValue, later calls never read hashtable again.
        try {
            // 缓存为空时从数据库加载
            if (getCache().getKeyValues().size() == 0) {
                initHashFromTable(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getCache().getValue(key);
    }

    /**
     * Reads memory only. Unlike the Context overload it never loads from hashtable, so before the
     * first load it sees only values set during this run.
     */
    public static String getValue(String key) {
        return getCache().getValue(key);
    }

    public static int getIntValue(String key) {
        return StringUtil.parseInt(getValue(key));
    }

    /** 取缓存中的映射关系 */
    public static String getServiceValue(Context mContext, String key, boolean isCommon) {
        String result;
        result = getValue(key);
        return result;
    }

    /** 从数据库初始化缓存 */
    public static void initHashFromTable(Context context) {
        // Column 0 is the key and column 1 the encrypted value, decrypted before it is cached. An
        // exception ends the load and is printed, keeping the rows already read.
        try {
            // Checked again here, so a direct call on a filled map leaves it untouched and only
            // logs the size.
            if (getCache().getKeyValues().size() == 0) {
                CJLog.d(" == cachManage db2Hash beforSize: " + getCache().getKeyValues().size());
                String sql = "select * from hashtable ";
                ARResponse response = DBController.query(context, sql, null);
                while (response.next()) {
                    String value = response.getValue(1);
                    value = SecurityUril.decrypt(value);
                    setValue(response.getValue(0), value);
                }
                CJLog.d(" == cachManage db2Hash afterSize: " + getCache().getKeyValues().size());
            } else {
                CJLog.d(" == cachManage db2Hash nochange: " + getCache().getKeyValues().size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 保存缓存到数据库
     */
    public static void initHashToTable(Context context) {
        CJLog.d(" == cacheManage hashToDb");
        try {
            // Walks the live key set of the map and encrypts each value before it reaches the
            // table, which mirrors the decryption in initHashFromTable.
            Set<String> keySet = getCache().getKeyValues().keySet();
            Iterator<String> iter = keySet.iterator();
            while (iter.hasNext()) { // 先更新，不存在则插入记录

                String key = iter.next();
                String value = getCache().getValue(key);
                value = SecurityUril.encrypt(value);
                String sql = "update hashtable set value=? where key=?";
                // The status returned by the update and the insert is not examined. Any exception
                // from either ends the loop in the empty catch below, so keys after it are not
                // written.
                DBController.update(context, sql, new String[] { value + "", key });
                sql = "insert into hashtable values(?,?)";
                DBController.insert(context, sql, new String[] { key, value + "" });
            }
        } catch (Exception e) {
        }
    }

    /**
     * 通过表中的记录数来删除前面的信息

     */
    public static int validateByRecord(Context context, String tableName, int recordSum) {
        String resultVlue = "";
        // The count is aliased totalRecord so it can be fetched by field name. tableName is
        // concatenated into the SQL, so it must be a plain table name.
        String sql = "select count(*) totalRecord from " + tableName;
        ARResponse response = DBController.query(context, sql, null);
        if (response.next()) {
            resultVlue = response.getValue(response.getFieldIndex("totalRecord"));
        }

        // 记录数未超出时不删除
        int excess = StringUtil.parseInt(resultVlue) - recordSum;
        // Example: 120 rows with recordSum 100 give an excess of 20, and clear deletes the first
        // 20 rows of its subselect. 80 rows give -20, and nothing is deleted.
        if (excess > 0) {
            clear(context, tableName, 1, excess);
        }
        // Returns recordSum as passed in, not the row count before or after trimming.
        return recordSum;
    }

    /**
     * 通过日期来删除指定天数前的信息 
     */
    public static int validateByDate(Context context, String tableName, int dateNum) {
        // 1、查询出第一条记录的日期
        String resultValue = "";
        // Ordered by msgdate, so "limit 1" returns the oldest row.
        String sql = "select msgdate fristDate from " + tableName + " order by msgdate asc limit 1";
        ARResponse response = DBController.query(context, sql, null);
        if (response.next()) {
            resultValue = response.getValue(response.getFieldIndex("fristDate"));
        }
        // 2、获取系统当前日期，并计算出dateNum天前的日期
        Date systemDate = new Date();
        Calendar ca = Calendar.getInstance();
        // Example: dateNum 7 moves the current date and time back seven days, and formatLongDate
        // turns that instant into the text compared with msgdate.
        ca.add(Calendar.DATE, -dateNum);// 得到dateNum天前
        String backTime = StringUtil.formatLongDate(ca.getTime());
        // SQL between includes both ends. The text comparison orders correctly only if msgdate
        // uses the same format as formatLongDate.
        String sql2 = "select count(id) record from " + tableName + " where msgdate between ? and ?";
        response = DBController.query(context, sql2, new String[] { resultValue, backTime });
        if (response.next()) {
            resultValue = response.getValue(response.getFieldIndex("record"));
        }
        // 3、删除表中backTime之前的数据
        clear(context, tableName, resultValue, backTime);
        // Returns the number of rows counted in that range, read before the delete runs.
        return StringUtil.parseInt(resultValue);
    }

    /***
     * 通过日期判断删除
     */
    private static void clear(Context context, String tablename, String startTime, String endTime) {
        // The msgdate bounds are bound parameters, while the table name is concatenated into both
        // the delete and its id subselect.
        String sql = "delete from " + tablename + " where id in (select id from " + tablename + " where msgdate between ? and ?)";
        DBController.update(context, sql, new String[] { startTime, endTime });
    }

    /**
     * 清除表的中的n行
     */
    private static void clear(Context context, String tablename, int beginRow, int count) {
        String sql = "delete from " + tablename + " where id in (select id from " + tablename + " limit ?,?)";
        // beginRow is 1-based and becomes SQLite's 0-based limit offset, so beginRow 1 with count
        // 20 binds limit 0,20. With no order by, the database decides which rows those are.
        DBController.update(context, sql, new String[] { String.valueOf(beginRow - 1), String.valueOf(count) });
    }

    /**
     * Synchronized on the class, so two callers of this method cannot interleave the
     * read-increment-write of the sequence or of the pending count.
     */
    public synchronized static ARResponse requestAdd(Context context, String type, ARRequest request) {
        String sql = "insert into tmprequest(flag,value,recordid) values(?,?,?)";
        String stampId = getValue("i_stamp");
        int len = 5;
        stampId = StringUtil.stuffStr(stampId, len);
        String recordid = "";
        if ("1".equals(type)) {
            recordid = StringUtil.formatDate(new Date(), "yyMMdd");
            int seq = getIntValue(IConfig.g_seq);
            // The sequence wraps after 9999 (a stored 41 becomes 42, and 9999 becomes 0), so it
            // stays within the four digits handed to stuffStr.
            seq = seq >= 9999 ? 0 : seq + 1;
            setValue(IConfig.g_seq, seq + "");
            stampId = stampId + StringUtil.stuffStr(seq, len - 1);
            // Only type "1" builds a record id: the yyMMdd date, then i_stamp passed through
            // stuffStr with length 5, then the sequence with length 4. Other types are stored with
            // an empty recordid.
            recordid = recordid + stampId; // 这样生成唯一的记录
            // The id is written into i_add_user_id only when the request already has that
            // parameter, so the queued text carries the same id as the recordid column.
            if (request.getParam().containsKey("i_add_user_id")) {
                request.setParam("i_add_user_id", recordid);
            }
        }

        String requestStr = request.toString();
        requestStr = SecurityUril.encrypt(requestStr);
        // Counted before the insert: an uncached count reads the table, which must not hold this row yet.
        setTempValue(IConfig.g_unsycn_task_num, getTempResponseCount(context) + 1 + "");
        // flag holds the type and value holds the encrypted request text. requestResponse reads
        // these rows back in ascending id order.
        DBController.insert(context, sql, new String[] { type, requestStr, recordid });
        CJLog.d("addrequest funcNo:" + request.getFunctionNo() + " type:" + type + " id:" + recordid);
        ActivityUtil.sendMessageBroadCast(context, "com.eltalor.platform.shoppingMessageTip.broadCast");
        // The record id is returned in the error_no field, and it is empty when type is not "1".
        return ARResponseTool.toResponse(new String[] { "error_no", "error_info" }, new String[] { recordid, "缓存成功" });
    }

    public static int getTempResponseCount(Context context) {
        String uNum = getTempValue(IConfig.g_unsycn_task_num);
        // A null or empty temp value means no count is cached yet, so it is read from tmprequest,
        // falling back to 0 when the query reports an error.
        if (uNum == null || uNum.equals("")) {
            ARResponse response = DBController.query(context, "select count(1) from tmprequest", null);
            if (response.getErroNo() == 0) {
                uNum = response.getValue(0, 0);
            } else {
                uNum = "0";
            }
        }
        // The value is written back even when it came from the cache. After the first call the
        // table is not counted again until the temp value is cleared.
        setTempValue(IConfig.g_unsycn_task_num, uNum);
        return StringUtil.parseInt(uNum);
    }

    public static ARResponse requestResponse(Context context) {
        // Returns columns id, value, recordid and flag in ascending id order. The value column is
        // still encrypted.
        return DBController.query(context, "select id,value,recordid,flag from tmprequest order by id asc", null);
    }

    public static String requestRemove(Context context, String id) {
        return DBController.update(context, "delete from tmprequest where id=?", new String[] { id });
    }

    // 插入数据到tmpresponse临时表中
    public static void setQryResponse(Context context, ARResponse response, String key) {
        // The whole response is serialised with toString and encrypted, matching the decryption in
        // getQryResponseFromLocal.
        String value = response.toString();
        value = SecurityUril.encrypt(value);
        String str = DBController.insert(context, "insert into tmpresponse(key,value) values(?,?)", new String[] { key,
                value });
        // An insert that does not return "ok" is retried as an update of the row with the same
        // key.
        if (!"ok".equals(str)) { // 更新
            CJLog.e(" 插入失败*******************:" + key);
            str = DBController.update(context, "update tmpresponse set value=? where key=? ", new String[] { value, key });
            if (!"ok".equals(str)) {
                CJLog.e(" 更新失败*******************:" + key);
            } else {
                CJLog.d(" 更新成功*******************:" + key);
            }
        } else {
            CJLog.d(" 插入成功*******************:" + key);
        }
        // The table is written whatever the error number, but only a response with error number 0
        // is also kept in memory.
        if (response.getErroNo() == 0) {
            setTempResponse(key, response);
        }
    }

    public static String clearTempResponse(Context context, int tempLevel) {
        // Deletes every stored response whose key starts with the prefix for tempLevel.
        // getRequestKey picks level 0, 1 or 2 for each function, and that choice decides which
        // call here removes an entry.
        return DBController.update(context, "delete from tmpresponse where key like ?", new String[] { IConfig.getQueryDataKey(tempLevel) + "%" });
    }

    public static ARResponse getQryResponse(Context context, ARRequest request) {
        ARResponse response = null;
        String key = getRequestKey(context, request);
        // These two function numbers skip the caches and the network and return a new, empty
        // ARResponse.
        if (key.endsWith("920004") || key.endsWith("204012")) {
            response = new ARResponse();
        } else {
            // 从临时表中获取数据
            response = getQryResponseFromLocal(context, key);
            // A non-zero error number from the local lookup sends the request over the network.
            // Only a successful reply is stored, and a failed one is returned as it is.
            if (response.getErroNo() != 0) {
                response = ARCorrespond.post(context, request);
                if (response.getErroNo() == 0) {
                    setQryResponse(context, response, key);
                }
            }
        }
        return response;
    }

    private static ARResponse getQryResponseFromLocal(Context context, String key) {
        ARResponse response = getTempResponse(key);
        // Memory is tried first. A missing or empty entry falls through to tmpresponse, and a
        // found row's decrypted text replaces the query result's content through setResponse.
        if (response == null || response.getRowNum() == 0) {
            response = DBController.query(context, "select value from tmpresponse where key=?", new String[] { key });
            if (response.next()) {
                String responseStr = response.getValue(0);
                responseStr = SecurityUril.decrypt(responseStr);
                response.setResponse(responseStr);
            }
        }
        // The cursor is stepped to -1 before returning, because a cached object may already have
        // been read by an earlier caller.
        response.step(-1);
        return response;
    }

    public static String getLoginKey(Context context, ARRequest request) {
        // Login and password are joined with an underscore and hashed with MD5, so each credential
        // pair gets its own key without the raw values in it. Example: 101004 gives the level-2
        // prefix, then 101004_, then the hash.
        String ticket = request.getParam().get("i_login") + "_" + request.getParam().get("i_password");
        ticket = SecurityHelper.getMD5ofStr(ticket);
        return IConfig.getQueryDataKey(2) + request.getFunctionNo() + "_" + ticket;
    }

    public static String getRequestKey(Context context, ARRequest request) {
        String key = "";
        // Each branch chooses a prefix level and the request parameters that follow the function
        // number. A parameter whose get returns null is concatenated as the text null.
        if (request.getFunctionNo() == 100007) {
            key = IConfig.getQueryDataKey(0) + request.getFunctionNo() + "_" + request.getParam().get("i_function_id");
        } else if (request.getFunctionNo() <= 100010 && request.getFunctionNo() >= 100009) {
            // 将对应的字段名和字典的值缓存起来
            key = IConfig.getQueryDataKey(0) + request.getFunctionNo() + "_" + request.getParam().get("i_field_name");

        } else if (request.getFunctionNo() == 101004) {// 登录
            key = getLoginKey(context, request);
        } else if (request.getFunctionNo() == 102072) {
            key = IConfig.getQueryDataKey(2) + request.getFunctionNo();
        } else if (request.getFunctionNo() <= 102085 && request.getFunctionNo() > 102081) {
            // 102082～102085，将对应的字段名和字典的值缓存起来
            key = IConfig.getQueryDataKey(1) + request.getFunctionNo() + "_" + request.getParam().get("i_role_id");
        } else if (request.getFunctionNo() == 102086) {
            key = IConfig.getQueryDataKey(0) + request.getFunctionNo();
        } else if (request.getFunctionNo() == 203021) {
            // Example: 203021 with i_sale_id S1 gives the level-1 prefix followed by 203021_S1.
            key = IConfig.getQueryDataKey(1) + request.getFunctionNo() + "_" + request.getParam().get("i_sale_id");
        } else if (request.getFunctionNo() == 202009) {
            key = IConfig.getQueryDataKey(1) + request.getFunctionNo() + "_" + request.getParam().get("i_order_id");
        } else if (request.getFunctionNo() == 203032) {
            key = IConfig.getQueryDataKey(1) + request.getFunctionNo() + "_" + request.getParam().get("i_type_id");
        } else if (request.getFunctionNo() == 203045) {
            key = IConfig.getQueryDataKey(1) + request.getFunctionNo();
        } else if (request.getFunctionNo() == 204059) {
            key = IConfig.getQueryDataKey(1) + request.getFunctionNo() + "_" + request.getParam().get("i_storage_id") + "_"
                    + request.getParam().get("i_type_id");
        } else if (request.getFunctionNo() == 204061) {
            key = IConfig.getQueryDataKey(0) + request.getFunctionNo() + "_" + request.getParam().get("i_type_id");
        } else if (request.getFunctionNo() > 910000 && request.getFunctionNo() < 930000) {
            // Numbers strictly between 910000 and 930000 get the same level-1 key as the default
            // branch.
            key = IConfig.getQueryDataKey(1) + request.getFunctionNo();
        } else {
            key = IConfig.getQueryDataKey(1) + request.getFunctionNo();
        }
        return key;
    }

}
