/*
 * Keeps the friend list in a local SQLite table, with each friend stored under an index letter in
 * the initial column. Callers reach one shared helper through the static methods, which go through
 * getFriendsDbHelper. setFriends clears the table and writes every list of a map under its key;
 * getFriends reads the distinct keys with getKeyStr and then loads each key's friends with
 * getListFriend, rebuilding the same map shape. Each public method opens the database, does its
 * work and closes it again.
 */
package com.solsaren.honeycar.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.solsaren.honeycar.entity.FriendSummary;
import com.solsaren.honeycar.entity.Honor;
import com.solsaren.honeycar.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：好友列表数据存储操作方法<br>
 */
public class FriendsDBHelper extends SQLiteOpenHelper {
	/**
	 * Single instance, created on first use by getFriendsDbHelper and shared by all the static
	 * methods.
	 */
	private static FriendsDBHelper dbHelper;
	private static final String DB_NAME = "chemi_app_friends.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_NAME = "friends";

	private static final String COL_NAME = "name";
	private static final String COL_FROM = "froms";
	private static final String COL_INITIAL = "initial";

	public FriendsDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column is text, even ids, gender and the honor flags; readers turn them back with
		// getInt or StringUtil.isTrue.
		String sql = "create table " + TABLE_NAME
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "accountId varchar, "
				+ "name varchar, " + "avatar varchar, "
				+ "gender varchar, " + "froms varchar, "
				+ "initial varchar, " + "honor_drivinglicense varchar, "
				+ "honor_carlicense varchar, " + "honor_bindsn varchar);";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 向好友列表数据库中插入一条数据
	 * 
	 * @param friend
	 *            插入的新数据
	 */
	public synchronized void addFriends(FriendSummary friend,String initial) {
		// The name goes through StringUtil.sqliteEscape, avatar and initial are bound to the two ?
		// parameters in that order, and the three honor flags are written as 1 or 0.
		// friend.getHonor() must not be null.
		String sql = "insert into " + TABLE_NAME
				+ " (accountId,name,avatar,gender,froms,initial,honor_drivinglicense,honor_carlicense,honor_bindsn)"
				+ " values ('" + friend.getAccountId() + "','"
				+ StringUtil.sqliteEscape(friend.getName()) + "',?,'"
				+ friend.getGender() + "','"
				+ friend.getFrom() + "',?,'"
				+ (friend.getHonor().isDrivinglicense() ? "1" : "0") + "','" 
				+ (friend.getHonor().isCarlicense() ? "1" : "0") + "','" + (friend.getHonor().isBindsn() ? "1" : "0") + "')";
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(sql, new Object[] { String.valueOf(friend.getAvatar()), String.valueOf(initial) });
		db.close();
	}

	/**
	 * 根据键获取对应的Value值(FriendSummary列表)
	 * 
	 * @param key
	 *            键
	 * @return 返回FriendSummary列表
	 */
	public synchronized List<FriendSummary> getListFriend(String key) {
		List<FriendSummary> list = new ArrayList<FriendSummary>();
		String sql = "select * from " + TABLE_NAME + " where initial=?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(key) });
		if (c != null) {
			if (c.getCount() > 0) {
				while (c.moveToNext()) {
					FriendSummary fSummary = new FriendSummary();
					fSummary.setName(c.getString(c.getColumnIndex("name")));
					// accountId and gender are stored as text but read with getInt, which lets
					// SQLite convert the text to a number.
					fSummary.setAccountId(c.getInt(c.getColumnIndex("accountId")));
					fSummary.setAvatar(c.getString(c.getColumnIndex("avatar")));
					fSummary.setGender(c.getInt(c.getColumnIndex("gender")));
					fSummary.setFrom(c.getInt(c.getColumnIndex(COL_FROM)));
					Honor honor = new Honor();
					honor.setDrivinglicense(StringUtil.isTrue(c.getString(c.getColumnIndex("honor_drivinglicense"))));
					honor.setCarlicense(StringUtil.isTrue(c.getString(c.getColumnIndex("honor_carlicense"))));
					honor.setBindsn(StringUtil.isTrue(c.getString(c.getColumnIndex("honor_bindsn"))));
					fSummary.setHonor(honor);
					list.add(fSummary);
				}
				// Both the cursor and the database are closed before the filled list is returned.
				c.close();
				db.close();
				return list;
			} else {
				c.close();
			}
		}
		db.close();
		// Reached when the cursor is null or has no rows, so the result is null rather than an
		// empty list and callers must check for it.
		return null;
	}

	/**
	 * 返回所有的键值
	 * 
	 * @return 键值列表
	 */
	public List<String> getKeyStr() {
		// Holds each distinct initial once, in the order first met in the table; rows A, B, A give
		// [A, B]. An empty table gives an empty list, never null.
		List<String> list = new ArrayList<String>();
		list.clear();
		String sql = "select " + COL_INITIAL + " from " + TABLE_NAME;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		if (c != null && (c.getCount() > 0)) {
			while (c.moveToNext()) {
				String str = c.getString(c.getColumnIndex(COL_INITIAL));
				boolean exist = false;
				// Linear search over the keys found so far, using TextUtils.equals so a null
				// initial is matched as well.
				for (int i = 0; i < list.size(); i++) {
					if (TextUtils.equals(str, list.get(i))) {
						exist = true;
						break;
					}
				}
				if (!exist) {
					list.add(str);
				}
			}
			c.close();
		}
		db.close();
		return list;
	}

	/**
	 * 获取好友列表
	 * 
	 * @return
	 */
	private Map<String, List<FriendSummary>> getFriends() {
		// Every key comes from an existing row, so each getListFriend call finds at least one
		// friend for it.
		List<String> mKeyList = getKeyStr();
		Map<String, List<FriendSummary>> mMap = new HashMap<String, List<FriendSummary>>();
		if (mKeyList != null && mKeyList.size() > 0) {
			for (String str : mKeyList) {
				List<FriendSummary> mList = getListFriend(str);
				mMap.put(str, mList);
			}
		}
		return mMap;
	}

	/**
	 * 设置好友列表
	 * 
	 * @param mMap
	 */
	public void setFriendsList(Map<String, List<FriendSummary>> mMap) {
		// A null map leaves the stored list untouched; otherwise the old rows are removed first so
		// the table ends up holding exactly the given map.
		if (mMap != null) {
			clearAll();
			Iterator<Map.Entry<String, List<FriendSummary>>> iter = mMap
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, List<FriendSummary>> entry = iter.next();
				for (FriendSummary fSummary : entry.getValue()) {
					// The map key becomes the friend's initial, which is what getListFriend later
					// filters on.
					addFriends(fSummary, entry.getKey());
				}
			}
		}
	}


	/**
	 * 清空好友列表数据库中的所有数据
	 */
	public void clearAll() {
		String sql = "delete from " + TABLE_NAME;
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(sql);
		db.close();
	}

	/**
	 * 从数据库中取出所有的好友数据
	 * 
	 * @return
	 */
	public static Map<String, List<FriendSummary>> getFriends(Context context) {
		return getFriendsDbHelper(context).getFriends();
	}

	/**
	 * 清空好友列表数据库中的所有数据
	 */
	public static void clearAll(Context context) {
		getFriendsDbHelper(context).clearAll();
	}

	/**
	 * 增加好友列表数据库中的所有数据
	 */
	public static void setFriends(Context context,
			Map<String, List<FriendSummary>> friend) {
		getFriendsDbHelper(context).setFriendsList(friend);
	}

	/**
	 * The first Context passed is the one kept; later calls return the same helper whatever
	 * Context they pass.
	 */
	public static FriendsDBHelper getFriendsDbHelper(Context context) {
		if (dbHelper == null) {
			dbHelper = new FriendsDBHelper(context);
		}
		return dbHelper;
	}

}
