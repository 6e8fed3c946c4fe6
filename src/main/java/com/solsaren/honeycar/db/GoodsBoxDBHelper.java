/*
 * Caches box items in a local SQLite table and reads them back filtered by their status value.
 * Lists are appended through setGoodsBox with no clearing, so callers wanting a fresh copy call
 * clearAll, for one status or for all rows, before saving. The static methods all go through one
 * helper created on first use. Each value is written as text and turned back into int, long or
 * String when read.
 */
package com.solsaren.honeycar.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solsaren.honeycar.entity.IBox;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：盒子数据存储操作方法<br>
 */
public class GoodsBoxDBHelper extends SQLiteOpenHelper {

	private static GoodsBoxDBHelper dbHelper;
	private static final String DB_NAME = "chemi_app_goods_box.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_NAME = "GoodsBox";
	
	/**
	 * Column names, public so other code can refer to the same columns; getGoodsBox reads each
	 * field by these names.
	 */
	public static final String COL_ID = "id";
	public static final String COL_NAME = "name";
	public static final String COL_EXPIRETIME = "expireTime";
	public static final String COL_CREATETIME = "createTime";
	public static final String COL_STATUS = "status";
	public static final String COL_TYPE = "type";
	public static final String COL_INSTRUCTION = "instruction";
	public static final String COL_DATAID = "dataId";
	public static final String COL_INTRODUCTION = "introduction";
	public static final String COL_SERIALNO = "serialNo";
	public static final String COL_NOTICE = "notice";
	public static final String COL_USEDSHOPID = "usedShopId";
	public static final String COL_PARVALUE = "parValue";
	public static final String COL_USEDSHOPNAME = "usedShopName";
	public static final String COL_URL = "url";

	public GoodsBoxDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column, times and ids included, is text; getGoodsBox relies on SQLite converting
		// that text back through getInt and getLong.
		String sql = "create table " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "id varchar, " + "name varchar, " + "expireTime varchar, " + "createTime varchar, "
				+ "status varchar, " + "type varchar, " + "instruction varchar, " + "dataId varchar, "
				+ "introduction varchar, " + "serialNo varchar, " + "notice varchar, " + "usedShopId varchar, "
				+ "parValue varchar, " + "usedShopName varchar, " + "url varchar);";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	/**
	 * 添加到盒子中
	 * 
	 * @param box 插入的新数据
	 */
	public synchronized void setGoodsBox(IBox box) {
		// The fifteen placeholders match the column list in order, and the values passed below
		// must keep that same order.
		String sql = "insert into " + TABLE_NAME + " (id,name,expireTime,createTime,status,type,instruction,dataId,introduction,serialNo,notice,usedShopId,parValue,usedShopName,url)" +
				" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		SQLiteDatabase db = this.getWritableDatabase();
		// Each value is turned into text with String.valueOf, so a status of 1 is stored as the
		// text 1, which is what getGoodsBox and clearAll compare against.
		db.execSQL(sql, new Object[] { String.valueOf(box.getId()), String.valueOf(box.getName()),
				String.valueOf(box.getExpireTime()), String.valueOf(box.getCreateTime()), String.valueOf(box.getStatus()),
				String.valueOf(box.getType()), String.valueOf(box.getInstruction()), String.valueOf(box.getDataId()),
				String.valueOf(box.getIntroduction()), String.valueOf(box.getSerialNo()), String.valueOf(box.getNotice()),
				String.valueOf(box.getUsedShopId()), String.valueOf(box.getParValue()),
				String.valueOf(box.getUsedShopName()), String.valueOf(box.getUrl()) });
		db.close();
	}
	
	/**
	 * 增加盒子数据库中的所有数据
	 */
	public void setGoodsBox(List<IBox> boxs) {
		// Adds every box after the existing rows; nothing is deleted, so saving the same list
		// twice stores each box twice.
		if (boxs.size() > 0) {
			for (IBox box : boxs) {
				setGoodsBox(box);
			}
		}
	}

	/**
	 * 获取盒子列表
	 */
	public List<IBox> getGoodsBox(String status) {
		List<IBox> list = new ArrayList<IBox>();
		// status is compared as text, so passing "1" selects the rows saved with status 1; no
		// match gives an empty list.
		String sql = "select * from " + TABLE_NAME + " where status= ?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(status) });
		if (c != null && (c.getCount() > 0)) {
			while (c.moveToNext()) {
				IBox box = new IBox();
				box.setId(c.getInt(c.getColumnIndex(COL_ID)));
				box.setName(c.getString(c.getColumnIndex(COL_NAME)));
				// Times are read with getLong so values beyond the int range come back whole.
				box.setExpireTime(c.getLong(c.getColumnIndex(COL_EXPIRETIME)));
				box.setCreateTime(c.getLong(c.getColumnIndex(COL_CREATETIME)));
				box.setStatus(c.getInt(c.getColumnIndex(COL_STATUS)));
				box.setType(c.getInt(c.getColumnIndex(COL_TYPE)));
				box.setInstruction(c.getString(c.getColumnIndex(COL_INSTRUCTION)));
				box.setDataId(c.getInt(c.getColumnIndex(COL_DATAID)));
				box.setIntroduction(c.getString(c.getColumnIndex(COL_INTRODUCTION)));
				box.setSerialNo(c.getString(c.getColumnIndex(COL_SERIALNO)));
				box.setNotice(c.getString(c.getColumnIndex(COL_NOTICE)));
				box.setUsedShopId(c.getInt(c.getColumnIndex(COL_USEDSHOPID)));
				box.setParValue(c.getInt(c.getColumnIndex(COL_PARVALUE)));
				box.setUsedShopName(c.getString(c.getColumnIndex(COL_USEDSHOPNAME)));
				box.setUrl(c.getString(c.getColumnIndex(COL_URL)));
				list.add(box);
			}
			c.close();
		}
		db.close();
		return list;
	}

	/**
	 * 清空盒子中特定的数据
	 */
	public void clearAll(String status) {
		// Deletes only rows whose text status equals the given value; rows with other statuses
		// stay.
		String sql = "delete from " + TABLE_NAME + " where status= ?";
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(sql, new Object[] { String.valueOf(status) });
		db.close();
	}

	/**
	 * 清空盒子中的所有数据
	 */
	public void clearAll() {
		// Removes every row regardless of status.
		String sql = "delete from " + TABLE_NAME;
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(sql);
		db.close();
	}

	/**
	 * 保存到本地
	 */
	public static void setGoodsBox(Context context, List<IBox> boxs) {
		getGoodsBoxDBHelper(context).setGoodsBox(boxs);
	}

	/**
	 * 从本地数据库中取出所有的数据
	 * 
	 */
	public static List<IBox> getGoodsBox(Context context, String status) {
		return getGoodsBoxDBHelper(context).getGoodsBox(status);
	}

	/**
	 * Created on first use with the first Context given; later Contexts are ignored.
	 */
	public static GoodsBoxDBHelper getGoodsBoxDBHelper(Context context) {
		if (dbHelper == null) {
			dbHelper = new GoodsBoxDBHelper(context);
		}
		return dbHelper;
	}
	
	/**
	 * 清空盒子中特定的数据
	 */
	public static void clearAll(Context context,String status) {
		getGoodsBoxDBHelper(context).clearAll(status);
	}

	/**
	 * 清空盒子中的所有数据
	 */
	public static void clearAll(Context context) {
		getGoodsBoxDBHelper(context).clearAll();
	}

}
