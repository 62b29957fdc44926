/*
 * Static helpers that each build a new SqlLiteDao and pass SQL to it. findAllCount closes its
 * cursor and database itself, while findById hands back an open cursor that the caller must
 * release with closeCursor and closeDb.
 */
package com.eltalor.platform.buz.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltalor.platform.conn.ARResponse;

public class DBController
{

    /**
     * Runs a statement without bind arguments and returns "ok" on success, otherwise the exception
     * message.
     */
    public static String dmlSql(Context context,String sql){
		SqlLiteDao dao = new SqlLiteDao(context);
		return dao.execSQL(sql);
	}
	/**
	 * 获取数据总行数
	 * @param context
	 * @param sql
	 * @param strings
	 * @return
	 */
	public static int findAllCount(Context context,String sql,String[] strings){
		SqlLiteDao dao = new SqlLiteDao(context);
		Cursor cur = dao.findAll(sql, strings);
		try {
			return cur.getCount();
		} finally {
			closeCursor(cur);
			// The cursor is closed before the database it came from, both on a normal return and
			// when getCount throws.
			closeDb(dao.getReadableDatabase());
		}
	}
	public static String insert(Context context,String sql,String[] args){
		SqlLiteDao dao = new SqlLiteDao(context);
		return dao.execSQL(sql, args);
	}
	public static ARResponse query(Context context,String sql,String[] sqlValueArray)
	{
		SqlLiteDao dao = new SqlLiteDao(context);
		return dao.query(sql, sqlValueArray);
	}
	public static Cursor findById(Context context,String sql,String[] args )
	{
		SqlLiteDao dao = new SqlLiteDao(context);
		SQLiteDatabase sqlDatabase = dao.getReadableDatabase();
		// The cursor and database stay open here, so the caller reads the rows first and then
		// closes both.
		Cursor cur = sqlDatabase.rawQuery(sql, args);
		return cur;
	}
	
	public static String update(Context context,String sql,String[] args){
		SqlLiteDao dao = new SqlLiteDao(context);
		return dao.execSQL(sql, args);
	}
	public static void closeDb(SQLiteDatabase db){
		if(db!=null){
			db.close();
		}
	}
	public static void closeCursor(Cursor cursor){
		if(cursor!=null){
			cursor.close();
		}
	}
}
