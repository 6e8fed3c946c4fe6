/*
 * Stores the user's car as a single row in a local SQLite table: updateCarInfo wipes the table and
 * inserts the given Car, and getCarInfo reads that row back. The key-based getters and setters use
 * column names as keys, so key must be one of the columns created in onCreate. Setters update that
 * column in every row, and getters read the row with the highest _id. The static Context methods
 * share one helper built on first call, and each operation opens and closes the database.
 */
package com.solsaren.honeycar.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.solsaren.honeycar.entity.Car;
import com.solsaren.honeycar.util.StringUtil;

public class CarDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "chemi_app_user_car.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_NAME = "CarInfo";
	private static CarDBHelper dbHelper;

	public CarDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// These column names are the keys that setString, setInt, getString and getInt accept,
		// spelled exactly as here, including seriseId and seriseName.
		String createSql = "create table " + TABLE_NAME
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, carNo varchar, brandId varchar, brandName varchar, seriseId varchar, "
				+ "seriseName varchar, trimId varchar, trimName varchar, vin varchar, engineNo varchar);";
		// 执建表语句
		db.execSQL(createSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void updateCarInfo(Car car) {
		// Clearing first keeps the table at one row at most, so getCarInfo and the max(_id)
		// lookups always see the same car.
		clearAll();
		String insertSql = "insert into " + TABLE_NAME
				+ " (carNo,brandId,brandName,seriseId,seriseName,trimId,trimName,vin,engineNo) values (?,?,?,?,?,?,?,?,?)";
		Object[] bindArgs = new Object[] { StringUtil.isNull(car.getCarNo()), StringUtil.isNull(car.getBrandId()),
				StringUtil.isNull(car.getBrandName()), StringUtil.isNull(car.getSeriseId()),
				StringUtil.isNull(car.getSeriseName()), StringUtil.isNull(car.getTrimId()),
				StringUtil.isNull(car.getTrimName()), StringUtil.isNull(car.getVin()),
				StringUtil.isNull(car.getEngineNo()) };
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(insertSql, bindArgs);
		db.close();
	}

	public void clearAll() {
		String insertSql = "delete from " + TABLE_NAME;
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(insertSql);
		db.close();
	}

	public Car getCarInfo() {
		Car car = new Car();
		String querySql = "select * from " + TABLE_NAME;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(querySql, null);
		// Returns null, not an empty Car, when no car has been stored yet.
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				car.setCarNo(cursor.getString(cursor.getColumnIndex("carNo")));
				car.setBrandId(cursor.getString(cursor.getColumnIndex("brandId")));
				car.setBrandName(cursor.getString(cursor.getColumnIndex("brandName")));
				car.setSeriseId(cursor.getString(cursor.getColumnIndex("seriseId")));
				car.setSeriseName(cursor.getString(cursor.getColumnIndex("seriseName")));
				car.setTrimId(cursor.getString(cursor.getColumnIndex("trimId")));
				car.setTrimName(cursor.getString(cursor.getColumnIndex("trimName")));
				car.setVin(cursor.getString(cursor.getColumnIndex("vin")));
				car.setEngineNo(cursor.getString(cursor.getColumnIndex("engineNo")));
				cursor.close();
				db.close();
				return car;
			}
			cursor.close();
		}
		db.close();
		return null;
	}

	public static void setCarInfo(Context context, Car car) {
		getCarDBHelper(context).updateCarInfo(car);
	}

	public static void clearAll(Context context) {
		getCarDBHelper(context).clearAll();
	}

	public static Car getCarInfo(Context context) {
		return getCarDBHelper(context).getCarInfo();
	}

	public static CarDBHelper getCarDBHelper(Context context) {
		// Every later call gets the same helper, built from the first Context passed.
		if (dbHelper == null) {
			dbHelper = new CarDBHelper(context);
		}
		return dbHelper;
	}

	public static String getString(Context mContext, String key, String defaitValue) {
		return getCarDBHelper(mContext).getString(key, defaitValue);
	}

	/**
	 * 返回key对应的int数据，一定要与setInt(String key, int value)对应使用！！！
	 */
	public static int getInt(Context mContext, String key, int defaitValue) {
		return getCarDBHelper(mContext).getInt(key, defaitValue);
	}

	/**
	 * 该方法只是改变value，不改变key状态。
	 */
	public static void setString(Context mContext, String key, String defaitValue) {
		getCarDBHelper(mContext).setString(key, defaitValue);
	}

	/**
	 * 设置key对应的int数据，一定要与getInt(String key, int defaitValue)对应使用！！！
	 */
	public static void setInt(Context mContext, String key, int defaitValue) {
		getCarDBHelper(mContext).setInt(key, defaitValue);
	}

	/**
	 * 该方法只是改变value，不改变key状态
	 */
	public synchronized void setString(String key, String defaitValue) {
		// With no where clause this changes the column in every row; on an empty table nothing is
		// written and later reads return the caller's default.
		String sql = "update " + TABLE_NAME + " set " + key + " = '" + StringUtil.sqliteEscape(defaitValue) + "'";
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(sql);
		db.close();
	}

	/**
	 * 改变数据
	 */
	public synchronized void setInt(String key, int defaitValue) {
		// The int is concatenated straight into the statement and, like setString, applies to
		// every row.
		String sql = "update " + TABLE_NAME + " set " + key + " = " + defaitValue;
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(sql);
		db.close();
	}

	/**
	 * 获取数据
	 */
	public synchronized String getString(String key, String defaitValue) {
		// The subquery picks the newest row, which after updateCarInfo is the only one.
		String sql = "select " + key + " from " + TABLE_NAME + " where _id = (select max(_id) from " + TABLE_NAME + ")";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// A null or empty column value keeps the caller's default, so an empty string can
				// never be read back.
				if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(key)))) {
					defaitValue = cursor.getString(cursor.getColumnIndex(key));
				}
			}
			cursor.close();
		}
		db.close();
		return defaitValue;
	}

	/**
	 * 获取数据
	 */
	public synchronized int getInt(String key, int defaitValue) {
		String sql = "select " + key + " from " + TABLE_NAME + " where _id = (select max(_id) from " + TABLE_NAME + ")";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// Unlike getString, there is no empty check here: the default is returned only
				// when the table has no rows.
				defaitValue = cursor.getInt(cursor.getColumnIndex(key));
			}
			cursor.close();
		}
		db.close();
		return defaitValue;
	}
}
