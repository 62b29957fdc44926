/*
 * Opens the local cache.db through SQLiteOpenHelper, using the app's version code as the schema
 * version. onCreate runs every table script from ConfigData, and onUpgrade reruns a later subset
 * of them. query turns a result set into a JSON envelope with fields, datas, errorNo and errorMsg.
 * The execSQL variants return "ok" or the exception message instead of throwing. query and the two
 * execSQL variants without a database parameter open a handle and close it in finally, while
 * findAll leaves its cursor and handle open.
 */
package com.eltalor.platform.buz.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.model.Sqls;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.util.InstallUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SqlLiteDao extends SQLiteOpenHelper {
	/**
	 * 数据库名称
	 */
	public final static String DATABASE_NAME = "cache.db";// 调取的数据库
	public final static String success = "ok";// 成功的标志
	private Sqls sqls = new Sqls();

	public SqlLiteDao(Context context) {
		// Because the version is the app version code from InstallUtil, raising that code makes
		// the helper call onUpgrade the next time the database is opened.
		super(context, DATABASE_NAME, null, InstallUtil.getVersionCode(context));
	}

	/**
	 * Each script goes through execSQL(db, sql), which logs and swallows its own failure, so one
	 * failing statement does not stop the ones after it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 操作表
		execSQL(db, ConfigData.hashtable);
		execSQL(db, ConfigData.product);
		execSQL(db, ConfigData.category); // 配置类
		execSQL(db, ConfigData.relationship); // 关系
		execSQL(db, ConfigData.message);
		execSQL(db, ConfigData.stock); // 历史行情
		execSQL(db, ConfigData.addressBook);
		execSQL(db, ConfigData.login); // 登陆
		execSQL(db, ConfigData.infos);
		execSQL(db, ConfigData.Touching);
		execSQL(db, ConfigData.lxr); // 联系人
		execSQL(db, ConfigData.sign_in); // 登录
		execSQL(db, ConfigData.tmprequest); // 临时请求，登录添加购物车
		execSQL(db, ConfigData.tmpresponse);

		execSQL(db, ConfigData.item); // 购物车
		execSQL(db, ConfigData.adbook); // 地址簿
	}

	/**
	 * Only the scripts from Touching onward are rerun, and the tables created earlier in onCreate
	 * are left untouched.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 更新了版本的情况
		execSQL(db, ConfigData.Touching);
		execSQL(db, ConfigData.lxr); // 联系人
		execSQL(db, ConfigData.sign_in); // 登录
		execSQL(db, ConfigData.tmprequest); // 临时请求，登录添加购物车
		execSQL(db, ConfigData.tmpresponse);

		execSQL(db, ConfigData.item); // 购物车
		execSQL(db, ConfigData.adbook); // 地址簿
	}

	/**
	 * 查询操作 成功后的返回格式
	 * "{
	 * 		errorNo:0,
	 *		errorMsg:'msg' ,
	 *		fields:[],
	 *		datas:[]
	 *	}"
	 * 
	 * @param sql
	 * @param args
	 * @return
	 */
	public ARResponse query(String sql, String[] args) {
		CJLog.d(sql + getValue(args));
		ARResponse response = new ARResponse();
		JSONObject responseObj = new JSONObject();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			// A writable handle is opened even though the statement only reads, and it is closed
			// in finally together with the cursor.
			db = this.getWritableDatabase();
			cursor = db.rawQuery(sql, args);
			// 字段构建
			JSONArray fieldObj = new JSONArray();
			// Column names are stored by position, so fields[i] names the value at index i of
			// every row in datas.
			for (short i = 0; i < cursor.getColumnNames().length; i++) {
				fieldObj.put(i, cursor.getColumnNames()[i]);
			}
			responseObj.put("fields", fieldObj);
			// 字段值 ，二维数组，每行一个一维数组
			JSONArray valueObj = new JSONArray();
			int j = 0;
			while (cursor.moveToNext()) {
				JSONArray recordObj = new JSONArray();
				for (short i = 0; i < cursor.getColumnCount(); i++) {
					// Each column is read with getString, so numbers come back in text form.
					String fieldValue = cursor.getString(i);
					recordObj.put(i, fieldValue);
				}
				valueObj.put(j, recordObj);
				j++;
			}
			// An empty result gives errorNo -2 rather than 0, and fields still carries the column
			// names while datas is an empty array.
			if(j==0){
				responseObj.put("errorMsg", "没有查到数据");
				responseObj.put("errorNo", -2);
			}else{
				responseObj.put("errorMsg", success);
				responseObj.put("errorNo", 0);
			}
			
			responseObj.put("datas", valueObj);
			response.setResponse(responseObj);
			return response;
		} catch (Exception e) {
			CJLog.e(e.getMessage() + ":" + sql + getValue(args));
			try {
				responseObj.put("errorMsg", e.getMessage());
				responseObj.put("errorNo", -1);
				response.setResponse(responseObj);
				return response;
			} catch (JSONException e1) {
				e1.printStackTrace();
				return response;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

	}
	public Cursor findAll(String sql, String[] args) {
	
		// Both the cursor and the handle stay open, and DBController.findAllCount closes them
		// after counting.
		SQLiteDatabase sqlDatabase = this.getReadableDatabase();
		Cursor cur = sqlDatabase.rawQuery(sql, args);
		return cur;
	}	
	

	/**
	 * Uses a handle the caller already holds and does not close it, as onCreate and onUpgrade
	 * require.
	 */
	public String execSQL(SQLiteDatabase db, String sql) {
		String msg = "";
		try {
			db.execSQL(sql);
			CJLog.d("操作表成功：" + sql);
			msg = success;
		} catch (Exception e) {
			CJLog.e(e.getMessage() + "  操作表失败:" + sql);
			msg = e.getMessage();
		}
		return msg;
	}

	public String execSQL(String sql) {
		String msg = "";
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			// 执行sql
			db.execSQL(sql);
			msg = success;
		} catch (Exception e) {
			CJLog.e(e.getMessage() + ":" + sql);
			msg = e.getMessage();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return msg;
	}

	/**
	 * Binds args to the placeholders in order and logs the statement with its arguments before
	 * running it.
	 */
	public String execSQL(String sql, String[] args) {
		String msg = "";
		SQLiteDatabase db = null;
		try {
			CJLog.d(sql + getValue(args));
			db = this.getWritableDatabase();
			// 执行sql
			db.execSQL(sql, args);
			msg = success;
		} catch (Exception e) {
			CJLog.e(e.getMessage() + ":" + sql + getValue(args));
			msg = e.getMessage();
		} finally {
			if (db != null) {
				db.close();
			}

		}
		return msg;
	}

	/**
	 * Opens the file under ConfigData.DBPATH read-only without the helper. On failure it logs and
	 * returns null, so callers must check for null and close the handle.
	 */
	protected static SQLiteDatabase getConnection() {
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(ConfigData.DBPATH + DATABASE_NAME, null, SQLiteDatabase.OPEN_READONLY);
		} catch (Exception e) {
			CJLog.e(e.getMessage());
			e.printStackTrace();
		}
		return db;
	}

	/**
	 * Builds a log suffix. For {"a","b"}, s becomes " a|b|", the last character is cut, and the
	 * result is "[ a|b]". Null or empty args give "[]".
	 */
	private static String getValue(String[] args) {
		String s = " ";
		if (args != null) {
			for (String arg : args) {
				s += arg + "|";
			}
		}
		return "[" + s.substring(0, s.length() - 1) + "]";
	}

}
