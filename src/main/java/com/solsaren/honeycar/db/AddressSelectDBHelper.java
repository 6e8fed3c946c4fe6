/*
 * Keeps a local SQLite list of delivery addresses, one row per Delivery with its id, city code,
 * name, phone, address and default flag. Callers use the static Context methods, which all route
 * through one shared helper created on first use. The instance methods reach the database through
 * that shared field rather than through this, so getAddressSelectDBHelper must have run first.
 * addListAddress replaces the whole table, getAllAddress reads it back into new Delivery objects,
 * and every operation opens and closes the database itself.
 */
package com.solsaren.honeycar.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solsaren.honeycar.entity.Delivery;


import java.util.ArrayList;
import java.util.List;

/**
 * 选择的送货地址列表
 */
public class AddressSelectDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "chemi_app_address_select.db";
	private static final int DB_VERSION = 1;
	public static final String TABLE_NAME = "AddressSelect";
	public static final String COL_ID = "id";
	public static final String COL_CITY_CODE = "cityCode";
	public static final String COL_NAME = "name";
	public static final String COL_TEL = "tel";
	public static final String COL_ADDRESS = "address";
	public static final String COL_IS_DEFAULT = "isDefault";

	private static AddressSelectDBHelper mAddressSelectDBHelper;

	public AddressSelectDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The autoincrement _id is the real row key; id holds the Delivery's own id as plain text
		// with no unique constraint, so the same address can be stored twice.
		String sql = "create table " + TABLE_NAME + " ( _id integer primary key autoincrement, " + COL_ID
				+ " varchar, " + COL_CITY_CODE + " varchar, " + COL_NAME + " varchar, " + COL_TEL + " varchar, "
				+ COL_ADDRESS + " varchar, " + COL_IS_DEFAULT + " integer);";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public synchronized void addAddressSelect(Delivery delivery) {
		// The default flag is stored inverted: 0 means default and 1 means not default, and
		// getAllAddress maps it back the same way.
		int isDefault = 0;
		if (delivery.isDefault()) {
			isDefault = 0;
		} else {
			isDefault = 1;
		}

		String sql = "insert into " + TABLE_NAME + " (" + COL_ID + "," + COL_CITY_CODE + "," + COL_NAME + ","
				+ COL_TEL + "," + COL_ADDRESS + "," + COL_IS_DEFAULT + ") values (?,?,?,?,?,?)";
		Object[] bindArgs = new Object[] { delivery.getId(), delivery.getCityCode(), delivery.getName(),
				delivery.getTel(), delivery.getAddress(), isDefault };

		SQLiteDatabase db = mAddressSelectDBHelper.getWritableDatabase();
		db.execSQL(sql, bindArgs);
		db.close();
	}

	public void addListAddress(List<Delivery> mlist) {
		if (mlist != null) {
			// A null list leaves the table untouched, while an empty list clears it and adds
			// nothing.
			clearAll();
			for (int i = 0; i < mlist.size(); i++) {
				Delivery delivery = mlist.get(i);
				// Each insert opens and closes the database on its own, one statement per
				// Delivery.
				addAddressSelect(delivery);
			}
		}
	}

	public List<Delivery> getAllAddress() {
		String sql = "select * from " + TABLE_NAME;
		SQLiteDatabase db = mAddressSelectDBHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		List<Delivery> mlist = new ArrayList<Delivery>();
		while (cursor.moveToNext()) {
			Delivery delivery = new Delivery();
			delivery.setId(cursor.getString(cursor.getColumnIndex(COL_ID)));
			delivery.setCityCode(cursor.getString(cursor.getColumnIndex(COL_CITY_CODE)));
			delivery.setName(cursor.getString(cursor.getColumnIndex(COL_NAME)));
			delivery.setTel(cursor.getString(cursor.getColumnIndex(COL_TEL)));
			delivery.setAddress(cursor.getString(cursor.getColumnIndex(COL_ADDRESS)));
			// A stored value other than 0 or 1 leaves the Delivery's default flag at whatever new
			// Delivery() gave it.
			switch (cursor.getInt(cursor.getColumnIndex(COL_IS_DEFAULT))) {
			case 0:
				delivery.setDefault(true);
				break;
			case 1:
				delivery.setDefault(false);
				break;
			default:
				break;
			}
			mlist.add(delivery);
		}
		cursor.close();
		db.close();
		return mlist;
	}

	public void clearAll() {
		String sql = "delete from " + TABLE_NAME;
		SQLiteDatabase db = mAddressSelectDBHelper.getWritableDatabase();
		db.execSQL(sql);
		db.close();
	}

	public static List<Delivery> getAllAddress(Context mContext) {
		return getAddressSelectDBHelper(mContext).getAllAddress();
	}

	public static void addAddressSelect(Context mContext, Delivery delivery) {
		getAddressSelectDBHelper(mContext).addAddressSelect(delivery);
	}

	public static void addAddressList(Context mContext, List<Delivery> mlist) {
		getAddressSelectDBHelper(mContext).addListAddress(mlist);
	}

	public static void clearAll(Context mContext) {
		getAddressSelectDBHelper(mContext).clearAll();
	}

	public static AddressSelectDBHelper getAddressSelectDBHelper(Context mContext) {
		// Not synchronized, and the first Context passed is kept by the shared helper for as long
		// as the static field holds it.
		if (mAddressSelectDBHelper == null) {
			mAddressSelectDBHelper = new AddressSelectDBHelper(mContext);
		}
		return mAddressSelectDBHelper;
	}
}
