/*
 * Stores scheduled local notifications, each with title, message, alert time and expiry time, and
 * hands out the next one due. getNextPlan picks the row with the earliest alert time, deletes it
 * if its expiry time has passed and searches again, so expired plans are dropped as they are
 * reached. No static instance is kept; callers construct the helper themselves.
 */
package com.solsaren.honeycar.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solsaren.honeycar.entity.LocationNotificaion;
import com.solsaren.honeycar.service.LocalPushService;
import com.solsaren.honeycar.util.FormatUtil;
import com.solsaren.honeycar.util.StringUtil;

/**
 * 功能描述：本地推送数据库<br>
 */
public class LocalPlanDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "chemi_app_local_plan.db";
	private static final int DB_VERSION = 1;

	public static final String TABLE_NAME = "localPlan";
	public static final String COL_ID = "_id";
	public static final String COL_TITLE = "title";
	public static final String COL_MESSAGE = "message";
	public static final String COL_ALERT_TIME = "alertTime";
	public static final String COL_EXPIRE_TIME = "expireTime";

	public LocalPlanDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE " + TABLE_NAME + " ( " + "_id     INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ " title VARCHAR, " + "message VARCHAR, " + "alertTime VARCHAR, " + "expireTime VARCHAR );";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void addPlan(LocationNotificaion nofity) {
		// Title and message go through StringUtil.sqliteEscape; the two times are written as text
		// from their numeric values.
		String sql = "insert into " + " " + TABLE_NAME + " (" + COL_TITLE + "," + COL_MESSAGE + "," + COL_ALERT_TIME
				+ "," + COL_EXPIRE_TIME + ") " + " values('"
				+ StringUtil.sqliteEscape(nofity.getTitle()) + "','"
				+ StringUtil.sqliteEscape(nofity.getMessage()) + "','"
				+ nofity.getAlertTime() + "','" + nofity.getExpireTime() + "')";
		Log.i(LocalPushService.TAG, "addPlan" + FormatUtil.longToString(nofity.getAlertTime(), "HH:mm"));
		getWritableDatabase().execSQL(sql);

	}


	public LocationNotificaion getNextPlan() {
		LocationNotificaion locationNotificaion = null;
		// 查询下一个闹钟时间
		String sql = "select * from " + " " + TABLE_NAME + " where " + COL_ALERT_TIME + " = (select min("
				+ COL_ALERT_TIME + ") from " + TABLE_NAME + " )";
		// Times are text, so min() compares them as text; this follows numeric order as long as
		// all times have the same number of digits.
		Cursor cs = getReadableDatabase().rawQuery(sql, null);
		// If several plans share the earliest time the loop keeps the last row read; an empty
		// table leaves the result null.
		while (cs.moveToNext()) {
			locationNotificaion = new LocationNotificaion();
			locationNotificaion.setId(cs.getInt(cs.getColumnIndex(COL_ID)));
			locationNotificaion.setTitle(cs.getString(cs.getColumnIndex(COL_TITLE)));
			locationNotificaion.setMessage(cs.getString(cs.getColumnIndex(COL_MESSAGE)));
			locationNotificaion.setAlertTime(Long.parseLong(cs.getString(cs.getColumnIndex(COL_ALERT_TIME))));
			locationNotificaion.setExpireTime(Long.parseLong(cs.getString(cs.getColumnIndex(COL_EXPIRE_TIME))));
		}
		cs.close();
		
		if (locationNotificaion != null) {
			// An expired plan is removed and the search repeats on the remaining rows, so the
			// result is either null or a plan whose expiry is still ahead.
			if (locationNotificaion.getExpireTime() < System.currentTimeMillis()) {
				deletePlan(locationNotificaion);
				locationNotificaion = getNextPlan();
			} else {
				Log.i(LocalPushService.TAG, "nextPlan" + FormatUtil.longToString(locationNotificaion.getAlertTime(), "HH:mm"));
			}
		}
		return locationNotificaion;
	}

	/**
	 * 删除日程
	 * 
	 * @param nofity
	 */
	public void deletePlan(LocationNotificaion nofity) {
		// The id comes from getNextPlan, so only plans read back from this table can be deleted
		// here.
		String sql = "delete from " + TABLE_NAME + " where " + COL_ID + " = " + nofity.getId();
		
		Log.i(LocalPushService.TAG, "deletePlan" + FormatUtil.longToString(nofity.getAlertTime(), "HH:mm"));
		
		Log.i(LocalPushService.TAG, "startDelete count " + getAllPlanCount());
		getWritableDatabase().execSQL(sql);
		Log.i(LocalPushService.TAG, "endDelete count " + getAllPlanCount());
	}

	/**
	 * 删除所有
	 */
	public void deleteAllPlan() {
		String sql = "delete from " + TABLE_NAME;
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(sql);
		db.close();
	}
	
	/**
	 * 数据表中闹钟个数
	 * @return
	 */
	public int getAllPlanCount() {
		// Counts by fetching every row and reading the cursor size.
		String sql = "select * from " + TABLE_NAME;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		int count = c.getCount();
		c.close();
		db.close();
		return count;
	}
}
