/*
 * Caches a list of ProbableFriend records in one local SQLite table so they can be read back
 * later. Each record is flattened into a single row: the friend's own fields, the screen name from
 * its User, and the message, initiative flag, state and invitation id from its InviteInfo.
 * getNewFriends rebuilds those nested objects from each row. setNewFriends replaces the table's
 * contents by clearing it and then inserting row by row. The static methods that take a Context
 * all work through one lazily created shared helper, and every operation opens the database, runs
 * its statement and closes it again.
 */
package com.solsaren.honeycar.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solsaren.honeycar.entity.InviteInfo;
import com.solsaren.honeycar.entity.ProbableFriend;
import com.solsaren.honeycar.entity.User;
import com.solsaren.honeycar.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class NewFriendsDBHelper extends SQLiteOpenHelper {
	/**
	 * Only version 1 exists, and onUpgrade is empty, so raising DB_VERSION would leave the table
	 * from onCreate unchanged.
	 */
	private static final String DB_NAME = "chemi_app_new_friends.db";
	private static final String TABLE_NAME = "NewFriends";
	private static final int DB_VERSION = 1;

	private static final String COL_TYPE = "type";
	private static final String COL_UID = "uid";
	private static final String COL_NAME = "name";
	private static final String COL_AVATAR = "avatar";
	private static final String COL_ISFRIEND = "isFriend";
	private static final String COL_SCREENNAME = "screenname";
	private static final String COL_MESSAGE = "message";
	private static final String COL_ISINITIATIVE = "isInitiative";
	private static final String COL_STATE = "state";
	private static final String COL_INVITATIONID = "invitationId";
	
	/**
	 * Set on the first call to getNewFriendsDBHelper with the Context that call passes; later
	 * calls reuse it and ignore their Context.
	 */
	private static NewFriendsDBHelper dbHelper = null;
	public NewFriendsDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every data column is varchar, so flags are stored as the text "1" or "0" and numbers as
		// their decimal text; _id is only a row key and is never read back.
		String createTableSql = "create table "+TABLE_NAME+"(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				COL_TYPE+" varchar, "+
				COL_UID+" varchar, "+
				COL_NAME+" varchar, " +
				COL_AVATAR+" varchar, " +
				COL_ISFRIEND+" varchar, " +
				COL_SCREENNAME+" varchar, " +
				COL_MESSAGE+" varchar, " +
				COL_ISINITIATIVE+" varchar, " +
				COL_STATE+" varchar, " +
				COL_INVITATIONID+" varchar" +
				");";
		db.execSQL(createTableSql);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * Both getUserInfo() and getInvitation() are dereferenced, so a friend missing either throws
	 * NullPointerException before anything is written.
	 */
	public synchronized void addNewFriend(ProbableFriend newFriend){
		String addSql = "insert into "+TABLE_NAME+" (" +
				COL_TYPE+","+
				COL_UID+"," +
				COL_NAME+"," +
				COL_AVATAR+"," +
				COL_ISFRIEND+"," +
				COL_SCREENNAME+"," +
				COL_MESSAGE+"," +
				COL_ISINITIATIVE+"," +
				COL_STATE+"," +
				COL_INVITATIONID+"" +
				") values (?,?,?,?,?,?,?,?,?,?)";
		// The order must match the column list above; String.valueOf turns a null field into the
		// text "null", which getNewFriends then reads back as that string.
		Object[] args = new Object[]{
				String.valueOf(newFriend.getType()),
				String.valueOf(newFriend.getUid()),
				String.valueOf(newFriend.getName()),
				String.valueOf(newFriend.getAvatar()),
				(newFriend.isFriend()?"1":"0"),
				String.valueOf(newFriend.getUserInfo().getScreenName()),
				String.valueOf(newFriend.getInvitation().getMessage()),
				(newFriend.getInvitation().isInitiative()?"1":"0"),
				String.valueOf(newFriend.getInvitation().getState()),
				String.valueOf(newFriend.getInvitation().getInvitationId())
		};
		
		
		SQLiteDatabase writeDB = getWritableDatabase();
		writeDB.execSQL(addSql, args);
		writeDB.close();
	}
	
	public List<ProbableFriend> getNewFriends(){
		List<ProbableFriend> newFriendList = new ArrayList<ProbableFriend>();
		
		String querSql = "select * from "+TABLE_NAME;
		
		SQLiteDatabase readDB = getReadableDatabase();
		Cursor querySet = readDB.rawQuery(querSql, null);
		// An empty table skips the loop and yields an empty list.
		if(querySet!=null&&querySet.getCount()>0){
			while (querySet.moveToNext()) {
				ProbableFriend newFriend = new ProbableFriend();
				// type and state were written as text and are read with getInt, which lets SQLite
				// convert them; for example "2" comes back as 2.
				newFriend.setType(querySet.getInt(querySet.getColumnIndex(COL_TYPE)));
				newFriend.setUid(querySet.getString(querySet.getColumnIndex(COL_UID)));
				newFriend.setName(querySet.getString(querySet.getColumnIndex(COL_NAME)));
				newFriend.setAvatar(querySet.getString(querySet.getColumnIndex(COL_AVATAR)));
				// The "1"/"0" text written by addNewFriend is passed to StringUtil.isTrue to turn
				// it back into a boolean.
				newFriend.setFriend(StringUtil.isTrue(querySet.getString(querySet.getColumnIndex(COL_ISFRIEND))));
				User userInfo = new User();
				userInfo.setScreenName(querySet.getString(querySet.getColumnIndex(COL_SCREENNAME)));
				newFriend.setUserInfo(userInfo);
				InviteInfo invitation = new InviteInfo();
				invitation.setMessage(querySet.getString(querySet.getColumnIndex(COL_MESSAGE)));
				invitation.setInvitationId(querySet.getString(querySet.getColumnIndex(COL_INVITATIONID)));
				invitation.setInitiative(StringUtil.isTrue(querySet.getString(querySet.getColumnIndex(COL_ISINITIATIVE))));
				invitation.setState(querySet.getInt(querySet.getColumnIndex(COL_STATE)));
				newFriend.setInvitation(invitation);
				newFriendList.add(newFriend);
			}
			querySet.close();
		}
		readDB.close();
		
		return newFriendList;
	}
	
	/**
	 * An empty list returns early without clearing, so the old rows stay. Otherwise each insert
	 * opens and closes the database on its own, outside any transaction, so a failure partway
	 * leaves only some of the new rows.
	 */
	public void setNewFriends(List<ProbableFriend> newFriends){
		if(newFriends.size()>0){
			clearAll();
			for (ProbableFriend newFriend : newFriends) {
				addNewFriend(newFriend);
			}
		}
	}
	
	public void clearAll(){
		String clearSql = "delete from "+TABLE_NAME;
		SQLiteDatabase writeDB = getWritableDatabase();
		writeDB.execSQL(clearSql);
		writeDB.close();
	}
	
	/**
	 * The static methods below fetch the shared helper and forward to the matching instance
	 * method.
	 */
	public static List<ProbableFriend> getNewFriends(Context context){
		NewFriendsDBHelper dbHelper = getNewFriendsDBHelper(context);
		return dbHelper.getNewFriends();
	}
	
	public static void setNewFriends(Context context,List<ProbableFriend> newFriends){
		NewFriendsDBHelper dbHelper = getNewFriendsDBHelper(context);
		dbHelper.setNewFriends(newFriends);
	}
	
	public static void clearAll(Context context){
		NewFriendsDBHelper dbHelper = getNewFriendsDBHelper(context);
		dbHelper.clearAll();
	}
	
	/**
	 * Creates the helper on the first call only; every later call returns that same object.
	 */
	public static NewFriendsDBHelper getNewFriendsDBHelper(Context context){
		if(dbHelper==null){
			dbHelper = new NewFriendsDBHelper(context);
		}
		return dbHelper;
	}
}
