/*
 * Caches orders in one SQLite table. Each row flattens an OrderInfo and its Good, and is tagged
 * with a caller-given type string in the _type column. setOrderInfo only appends rows,
 * getOrderInfo returns the rows for one type, and clearAll deletes either one type or the whole
 * table. To replace a type's cached list, clearAll(context, type) has to come before setOrderInfo,
 * or the old rows stay next to the new ones. Every value is stored as text and converted back by
 * the cursor getters. The static methods that take a Context share one lazily created helper.
 */
package com.solsaren.honeycar.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solsaren.honeycar.entity.Good;
import com.solsaren.honeycar.entity.OrderInfo;
import com.solsaren.honeycar.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderInfoDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "chemi_app_orders.db";
	private static final String TABLE_NAME = "OrderInfo";
	private static final int DB_VERSION = 1;
	
	/**
	 * The columns from COL_GOODID to COL_IMAGE hold the order's Good, flattened into the same row
	 * as the order.
	 */
	private static final String COL_ID = "id";
	private static final String COL_ORDERNO = "orderNo";
	private static final String COL_CREATETIME = "createTime";
	private static final String COL_STATUS = "status";
	private static final String COL_STATUSDESC = "statusDesc";
	private static final String COL_STATUSCHANGETIME = "statusChangeTime";
	private static final String COL_ISPOST = "isPost";
	private static final String COL_PRICE = "price";
	private static final String COL_PAYMENT = "payment";
	private static final String COL_PAY = "pay";
	private static final String COL_FUND = "fund";
	private static final String COL_BACKFUND = "backFund";
	private static final String COL_GOODSAMOUNT = "goodsAmount";
	private static final String COL_URL = "url";
	
	private static final String COL_GOODID = "goodId";
	private static final String COL_NAME = "name";
	private static final String COL_MODEL = "model";
	private static final String COL_IMAGE = "image";
	
	/**
	 * Holds the currentType tag passed to setOrderInfo; getOrderInfo and clearAll(String) filter
	 * on it.
	 */
	private static final String COL_TYPE = "_type";
	
	/**
	 * Set by the first call to getOrderInfoDBHelper with that call's Context and reused by every
	 * static method afterwards.
	 */
	private static OrderInfoDBHelper dbHelper = null;
	
	public OrderInfoDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every data column is varchar, whatever the Java type, so numbers and flags round-trip as
		// text.
		String createTableSql = "create table " + TABLE_NAME + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ COL_ID + " varchar, " 
				+ COL_ORDERNO + " varchar, " 
				+ COL_CREATETIME + " varchar, "
				+ COL_STATUS + " varchar, "
				+ COL_STATUSDESC + " varchar, "
				+ COL_STATUSCHANGETIME + " varchar, "
				+ COL_ISPOST + " varchar, "
				+ COL_PRICE + " varchar, "
				+ COL_PAYMENT + " varchar, "
				+ COL_PAY + " varchar, "
				+ COL_FUND + " varchar, "
				+ COL_BACKFUND + " varchar, "
				+ COL_GOODSAMOUNT + " varchar, "
				+ COL_URL + " varchar, " 
				+ COL_GOODID + " varchar, "
				+ COL_NAME + " varchar, "
				+ COL_MODEL + " varchar, "
				+ COL_IMAGE + " varchar, "
				+ COL_TYPE + " varchar" 
				+");";
		db.execSQL(createTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	
	}

	/**
	 * Inserts one row; the 19 placeholders must stay matched one-to-one with the 19 columns
	 * appended above. getGoods() is dereferenced, so an order without a Good throws
	 * NullPointerException.
	 */
	public synchronized void setOrderInfo(OrderInfo orderInfo,String currentType){
		
		StringBuilder sql = new StringBuilder("insert into ");
		sql.append(TABLE_NAME).append(" (");
		sql.append(COL_ID).append(",");
		sql.append(COL_ORDERNO).append(",");
		sql.append(COL_CREATETIME).append(",");
		sql.append(COL_STATUS).append(",");
		sql.append(COL_STATUSDESC).append(",");
		sql.append(COL_STATUSCHANGETIME).append(",");
		sql.append(COL_ISPOST).append(",");
		sql.append(COL_PRICE).append(",");
		sql.append(COL_PAYMENT).append(",");
		sql.append(COL_PAY).append(",");
		sql.append(COL_FUND).append(",");
		sql.append(COL_BACKFUND).append(",");
		sql.append(COL_GOODSAMOUNT).append(",");
		sql.append(COL_URL).append(",");
		sql.append(COL_GOODID).append(",");
		sql.append(COL_NAME).append(",");
		sql.append(COL_MODEL).append(",");
		sql.append(COL_IMAGE).append(",");
		sql.append(COL_TYPE);
		sql.append(") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		// isPost becomes "1" or "0". Every other value goes through String.valueOf, so a null
		// string field is stored as the text "null". currentType goes last, into _type.
		Object[] args = new Object[]{
				String.valueOf(orderInfo.getId()),
				String.valueOf(orderInfo.getOrderNo()),
				String.valueOf(orderInfo.getCreateTime()),
				String.valueOf(orderInfo.getStatus()),
				String.valueOf(orderInfo.getStatusDesc()),
				String.valueOf(orderInfo.getStatusChangeTime()),
				(orderInfo.isPost()?"1":"0"),
				String.valueOf(orderInfo.getPrice()),
				String.valueOf(orderInfo.getPayment()),
				String.valueOf(orderInfo.getPay()),
				String.valueOf(orderInfo.getFund()),
				String.valueOf(orderInfo.getBackFund()),
				String.valueOf(orderInfo.getGoodsAmount()),
				String.valueOf(orderInfo.getUrl()),
				String.valueOf(orderInfo.getGoods().getId()),
				String.valueOf(orderInfo.getGoods().getName()),
				String.valueOf(orderInfo.getGoods().getModel()),
				String.valueOf(orderInfo.getGoods().getImage()),
				String.valueOf(currentType)
		};
		
		SQLiteDatabase writeDB = getWritableDatabase();
		writeDB.execSQL(sql.toString(), args);
		writeDB.close();
	}
	
	/**
	 * Only rows whose _type equals currentType are returned, in SQLite's scan order because there
	 * is no ORDER BY. No match gives an empty list.
	 */
	public List<OrderInfo> getOrderInfo(String currentType){
		List<OrderInfo> orderInfoList = new ArrayList<OrderInfo>();
		
		StringBuilder sql = new StringBuilder("select * from ");
		sql.append(TABLE_NAME).append(" where ");
		sql.append(COL_TYPE).append("=?");
		
		SQLiteDatabase readDB = getReadableDatabase();
		Cursor querySet = readDB.rawQuery(sql.toString(), new String[]{String.valueOf(currentType)});
		if(querySet!=null&&querySet.getCount()>0){
			while (querySet.moveToNext()) {
				OrderInfo orderInfo = new OrderInfo();
				// The numeric fields were stored as text and are read with getInt, getLong or
				// getFloat, which let SQLite convert them; for example "42" comes back as 42, and
				// text that isn't a number reads as 0.
				orderInfo.setId(querySet.getInt(querySet.getColumnIndex(COL_ID)));
				orderInfo.setOrderNo(querySet.getString(querySet.getColumnIndex(COL_ORDERNO)));
				orderInfo.setCreateTime(querySet.getLong(querySet.getColumnIndex(COL_CREATETIME)));
				orderInfo.setStatus(querySet.getInt(querySet.getColumnIndex(COL_STATUS)));
				orderInfo.setStatusDesc(querySet.getString(querySet.getColumnIndex(COL_STATUSDESC)));
				orderInfo.setStatusChangeTime(querySet.getLong(querySet.getColumnIndex(COL_STATUSCHANGETIME)));
				// The "1"/"0" flag from setOrderInfo is passed to StringUtil.isTrue to turn it
				// back into a boolean.
				orderInfo.setIsPost(StringUtil.isTrue((querySet.getString(querySet.getColumnIndex(COL_ISPOST)))));
				orderInfo.setPrice(querySet.getFloat(querySet.getColumnIndex(COL_PRICE)));
				orderInfo.setPayment(querySet.getInt(querySet.getColumnIndex(COL_PAYMENT)));
				orderInfo.setPay(querySet.getFloat(querySet.getColumnIndex(COL_PAY)));
				orderInfo.setFund(querySet.getFloat(querySet.getColumnIndex(COL_FUND)));
				orderInfo.setBackFund(querySet.getFloat(querySet.getColumnIndex(COL_BACKFUND)));
				orderInfo.setGoodsAmount(querySet.getInt(querySet.getColumnIndex(COL_GOODSAMOUNT)));
				orderInfo.setUrl(querySet.getString(querySet.getColumnIndex(COL_URL)));
				
				// A fresh Good is rebuilt from the flattened goods columns, so every returned
				// order has a non-null Good.
				Good goods = new Good();
				goods.setId(querySet.getInt(querySet.getColumnIndex(COL_GOODID)));
				goods.setName(querySet.getString(querySet.getColumnIndex(COL_NAME)));
				goods.setModel(querySet.getString(querySet.getColumnIndex(COL_MODEL)));
				goods.setImage(querySet.getString(querySet.getColumnIndex(COL_IMAGE)));
				orderInfo.setGoods(goods);
				
				orderInfoList.add(orderInfo);
			}
			querySet.close();
		}
		readDB.close();
		
		return orderInfoList;
	}
	
	/**
	 * Deletes the rows of every type; clearAll(String) below limits the delete to one type.
	 */
	public void clearAll(){
		String clearSql = "delete from "+TABLE_NAME;
		SQLiteDatabase writeDB = getWritableDatabase();
		writeDB.execSQL(clearSql);
		writeDB.close();
	}
	
	/**
	 * currentType is bound as a parameter, so only rows with exactly that tag are deleted.
	 */
	public void clearAll(String currentType){
		String clearSql = "delete from "+TABLE_NAME+" where "+COL_TYPE+"=?";	
		SQLiteDatabase writeDB = getWritableDatabase();
		writeDB.execSQL(clearSql, new Object[]{String.valueOf(currentType)});
		writeDB.close();
	}
	
	/**
	 * Appends each order under currentType without removing earlier rows. An empty list writes
	 * nothing. Each insert opens and closes the database on its own.
	 */
	public void setOrderInfo(List<OrderInfo> orderInfoList,String currentType){
		if(orderInfoList.size()>0){
			for (OrderInfo orderInfo : orderInfoList) {
				setOrderInfo(orderInfo,currentType);
			}
		}
	}
	
	/**
	 * The static methods below fetch the shared helper and forward their arguments to the matching
	 * instance method.
	 */
	public static void setOrderInfo(Context context,List<OrderInfo> orderInfoList,String currentType){
		OrderInfoDBHelper dbHelper = getOrderInfoDBHelper(context);
		dbHelper.setOrderInfo(orderInfoList,currentType);
	}
	
	public static List<OrderInfo> getOrderInfo(Context context, String currentType){
		OrderInfoDBHelper dbHelper = getOrderInfoDBHelper(context);
		return dbHelper.getOrderInfo(currentType);
	}
	
	public static void clearAll(Context context,String currentType){
		OrderInfoDBHelper dbHelper = getOrderInfoDBHelper(context);
		dbHelper.clearAll(currentType);
	}
	
	public static void clearAll(Context context){
		OrderInfoDBHelper dbHelper = getOrderInfoDBHelper(context);
		dbHelper.clearAll();
	}
	
	/**
	 * Creates the helper on the first call only; later calls return that same object and ignore
	 * their Context.
	 */
	public static OrderInfoDBHelper getOrderInfoDBHelper(Context context){
		if(dbHelper==null){
			dbHelper = new OrderInfoDBHelper(context);
		}
		return dbHelper;
	}
}
