/*
 * Stores pushed message texts per account in a local SQLite table and tracks which have been read.
 * Every query and update filters on the account id saved at login, taken as 0 when none is stored,
 * so each user sees only their own messages. The query methods return open cursors that the caller
 * must close.
 */
package com.solsaren.honeycar.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solsaren.honeycar.entity.GeTuiEntity;
import com.solsaren.honeycar.util.SPUtil;
import com.solsaren.honeycar.util.StringUtil;

/**
 * 功能描述：个推内容数据库<br>
 */
public class MessageDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "chemi_app_message.db";
	/**
	 * Version 2 added the read column; onUpgrade adds it to databases made at version 1, while
	 * onCreate already includes it.
	 */
	private static final int DB_VERSION = 2;

	public static final String TABLE_NAME = "message";
	public static final String COL_MESSAGE = "message";
	public static final String COL_TIME = "time";
	public static final String COL_ACCOUNTID = "accountId";
	public static final String COL_READ = "read";

	private Context mContext;

	public MessageDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE " + TABLE_NAME + " ( " + "_id     INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ " message VARCHAR, " + "time    VARCHAR, " + "accountId VARCHAR, " + "read INTEGER NOT NULL DEFAULT ( 0 ) "
				+ " );";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion <= 1) {
			db.execSQL("alter table " + TABLE_NAME + " add " + COL_READ + " INTEGER NOT NULL DEFAULT ( 0 )");
		}
	}

	/**
	 * 保存信息
	 * 
	 * @param entity
	 */
	public void addMessage(GeTuiEntity entity) {
		// Time is the current moment in milliseconds stored as text, and read starts at 0 from the
		// column default.
		int accountId = SPUtil.getUserinfo(mContext, "accountId", 0);
		String sql = "insert into " + " " + TABLE_NAME + " " + "(" + COL_MESSAGE + "," + COL_TIME + "," + COL_ACCOUNTID + ")"
				+ " " + "values" + "(" + "'" + StringUtil.sqliteEscape(entity.getAlert().getText()) + "'" 
				+ "," + "'" + System.currentTimeMillis() + "'" + "," + "'" + accountId + "'" + ")";
		getReadableDatabase().execSQL(sql);
	}

	/**
	 * 查询所有消息
	 * 
	 * @return
	 */
	public Cursor getAllMessage() {
		int accountId = mContext.getApplicationContext().getSharedPreferences("login_user", 0).getInt("accountId", 0);
		// Newest first: time values are compared as stored, which matches their age while they
		// have equal length.
		String sql = "select * from " + TABLE_NAME + " where " + COL_ACCOUNTID + " = " + accountId + " order by " + COL_TIME
				+ " desc";
		return getReadableDatabase().rawQuery(sql, null);
	}

	/**
	 * 查找未读消息
	 * 
	 * @return
	 */
	public Cursor getNoReadMessage() {
		int accountId = mContext.getApplicationContext().getSharedPreferences("login_user", 0).getInt("accountId", 0);
		String sql = "select * from " + TABLE_NAME + " where " + COL_ACCOUNTID + " = " + accountId + " and " + COL_READ
				+ " = 0 ";
		return getReadableDatabase().rawQuery(sql, null);
	}

	/**
	 * 将消息设置为已读
	 */
	public void setIsReadMessage() {
		int accountId = mContext.getApplicationContext().getSharedPreferences("login_user", 0).getInt("accountId", 0);
		// Marks every unread message of the current account as read in one statement; no single
		// message can be marked here.
		String sql = "update " + TABLE_NAME + " set " + COL_READ + " = 1 where " + COL_ACCOUNTID + " = " + accountId
				+ " and " + COL_READ + " = 0 ";
		getReadableDatabase().execSQL(sql);
	}

	/**
	 * 删除信息
	 * 
	 * @param _id_arr
	 *            删除的哪些id
	 */
	public void deleteMessage(String _id_arr) {
		int accountId = mContext.getApplicationContext().getSharedPreferences("login_user", 0).getInt("accountId", 0);
		// _id_arr is placed inside in( ) as written, so it must be a comma-separated list of ids
		// such as 3,5,8; ids belonging to other accounts are not deleted.
		String sql = "delete from " + TABLE_NAME + " where " + COL_ACCOUNTID + " = " + accountId + " and _id"
				+ " in( " + _id_arr + " )";
		getReadableDatabase().execSQL(sql);
	}
}
