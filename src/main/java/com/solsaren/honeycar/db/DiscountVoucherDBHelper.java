/*
 * Defines a local SQLite table for coupon data, with an autoincrement _id and text columns for the
 * coupon's id, name, minimum, price, status, effective time and expiry date. getDbHelper hands out
 * one shared helper built from the first Context passed.
 */
package com.solsaren.honeycar.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solsaren.honeycar.entity.Coupon;

import java.util.List;

/**优惠券列表数据数据*/
public class DiscountVoucherDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "chemi_app_discount_voucher.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_NAME = "DiscountVoucher";
	private static DiscountVoucherDBHelper dbHelper;

	public DiscountVoucherDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All coupon fields, including price and the two times, are stored as varchar.
		String createSql = "create table " + TABLE_NAME
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,id varchar, " + "name varchar, minimum varchar, "
				+ "price varchar, status varchar, effective_time varchar, expires_at varchar);";
		// 执建表语句
		db.execSQL(createSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	private void setDiscountVoucher(Coupon dv) {
	}

	private void setDiscountVoucher(List<Coupon> mlist) {
		for (Coupon discountVoucher : mlist) {
			
		}
	}

	public static DiscountVoucherDBHelper getDbHelper(Context context) {
		// Not synchronized; every later call returns the same helper, whatever Context it passes.
		if (dbHelper == null) {
			dbHelper = new DiscountVoucherDBHelper(context);
		}
		return dbHelper;
	}

}
