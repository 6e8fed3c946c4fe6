/*
 * Keeps one chat-session row per conversation partner and per logged-in account, holding the last
 * message, its time, type and sender, and an unread count. Every query filters on acctountId equal
 * to the accountId that UserInfoDBHelper returns at call time (default 0), so sessions of several
 * accounts share the table and only the current account's rows are seen or changed. update inserts
 * a row when getMessageCount reports none; otherwise it adds to the unread count and overwrites
 * the last message, unless the stored time is newer. The static methods reach one shared instance
 * created on first use.
 */
package com.solsaren.honeycar.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.solsaren.honeycar.entity.Message;
import com.solsaren.honeycar.entity.Session;
import com.solsaren.honeycar.entity.User;


import java.util.ArrayList;
import java.util.List;

/**
 * 会话数据库助手
 */
public class SessionDBHelper extends SQLiteOpenHelper {

    private static final String	DB_NAME 			= "chemi_app_conversations_data.db"; 	//数据库名
    /**
     * Version 4; onUpgrade brings older databases up to this schema step by step.
     */
    private static final int	DB_VERSION 			= 4; 									//数据库版本
    public static final String 	TABLE_NAME 			= "session";            				//会话表名
    public static final String 	COL_ID 				= "_id";                				//id           INTEGER
    public static final String 	COL_UID 			= "uId";              					//会话对象Uid     VARCHAR
    public static final String 	COL_LASTMESSAGE 	= "lastMessage";          				//最后一条消息内容     VARCHAR
    public static final String 	COL_TIME 			= "time";         						//时间	        VARCHAR
    public static final String 	COL_NEWSCOUNT 		= "newsCount";            				//消息数        INTEGER
    public static final String 	COL_AVATAR 			= "avatar";            					//头像         VARCHAR
    public static final String 	COL_NAME 			= "name";            					//消息列表上显示名字
    public static final String 	COL_ACCTOUNTID 		= "acctountId";
    public static final String 	COL_TYPE 			= "type";
    public static final String 	COL_MSG_TYPE 		= "msg_type";
    public static final String 	COL_MSG_FROM 		= "msg_from";

    private static SessionDBHelper	sessionDBHelper	= null;

    /**
     * Used on every query to look up the current accountId through UserInfoDBHelper.
     */
    private Context mContext;

    public SessionDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createDB_SQL = "CREATE TABLE " + TABLE_NAME + " ( " +
                COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "	+
                COL_UID + " VARCHAR, " +
                COL_LASTMESSAGE + " VARCHAR, " +
                COL_TIME + " VARCHAR, " +
                COL_NEWSCOUNT + " INTEGER, " +
                COL_AVATAR + " VARCHAR, " +
                COL_NAME + " VARCHAR ," +
                COL_ACCTOUNTID + " INTEGER , " +
                COL_TYPE + " INTEGER," +
                COL_MSG_TYPE + " INTEGER," +
                COL_MSG_FROM + " VARCHAR" +
                ");";

        db.execSQL(createDB_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The branches add up rather than exclude each other. For example, oldVersion 2 skips the
        // first branch but runs the type, msg_type and msg_from additions, so every older database
        // ends with the version 4 columns.
        if(oldVersion <= 1){
            String alterSQL = "alter table session add "+ COL_ACCTOUNTID +" INTEGER NOT NULL DEFAULT ( 0 )";
            db.execSQL(alterSQL);
        }
        if(oldVersion <= 2){
            String alterSQL = "alter table session add type INTEGER NOT NULL DEFAULT ( 0 )";
            db.execSQL(alterSQL);
        }
        if(oldVersion <= 3){
            String insertSQL = "alter table session add msg_type INTEGER NOT NULL DEFAULT ( 0 )";
            db.execSQL(insertSQL);
            insertSQL = "alter table session add msg_from VARCHAR NOT NULL DEFAULT ( '' )";
            db.execSQL(insertSQL);
        }
    }

    /**
     * 更新聊天会话
     * @param uId           用户ID               String
     * @param screenName        用户名称             String
     * @param avatar        用户图像             String
     * @param count         未读消息条数        int
     * @param lastMessage   最后一条消息内容     String
     * @param time          最后一条消息时间     Long
     */
    public void update(String uId, String screenName, String avatar, int count, String lastMessage, long time, int type, int msg_type, String msg_from) {

        // -1 means no row exists for this uId and account. 0 is a real row with no unread
        // messages, so it goes to the update path.
        int sumCount = getMessageCount(uId);
        if(sumCount < 0){
            String insertSQL = "insert into session("+COL_UID+","+COL_NAME+","+COL_AVATAR+","+COL_LASTMESSAGE+","+COL_TIME
                    +","+ COL_NEWSCOUNT +","+COL_ACCTOUNTID+","+COL_TYPE+","+COL_MSG_TYPE+","+COL_MSG_FROM+") " +
                    "values( ?, ?, ?, ?, ?, ?, "+UserInfoDBHelper.getUserInfo(mContext, "accountId", 0)+", ?, ?, ? )";
            SQLiteDatabase sqldb = this.getWritableDatabase();
            // String.valueOf turns a null argument into the text "null", while count, type and
            // msg_type are bound as numbers.
            sqldb.execSQL(insertSQL, new Object[]{
                    String.valueOf(uId),
                    String.valueOf(screenName),
                    String.valueOf(avatar),
                    String.valueOf(lastMessage),
                    String.valueOf(time),
                    count,
                    type,
                    msg_type,
                    String.valueOf(msg_from)
            });
            sqldb.close();
        }else{
            // The incoming count is added to the stored one; for example, 3 stored unread plus
            // count 2 writes 5.
            sumCount += count;
            // Reads the stored time text, defaulting to "0". If the stored time is greater, for
            // example 200 stored against an incoming 150, the method returns without writing, so
            // an older message changes neither the last message nor the unread count.
            String newestTime = getString(COL_TIME, "0", uId);
            // A NULL or empty stored time skips the check. A value that cannot be parsed only
            // prints the exception, and the update still goes ahead.
            if(!TextUtils.isEmpty(newestTime)){
                try{
                    if(Long.parseLong(newestTime) > time) return;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // sumCount and msg_type are written into the SQL as numbers. The type column is not
            // touched here; it is set only when the row is inserted.
            String updateSQL = "update session set "+COL_NAME+"=?,"+COL_AVATAR+"=?,"+COL_LASTMESSAGE+"=?,"
                    +COL_TIME+"=?,"+ COL_NEWSCOUNT +"="+ sumCount +" , "+ COL_MSG_TYPE +"="+ msg_type +" , "+ COL_MSG_FROM +"=? where "+COL_UID+"=? and "+COL_ACCTOUNTID+" = "+UserInfoDBHelper.getUserInfo(mContext, "accountId", 0);
            SQLiteDatabase sqldb = this.getWritableDatabase();
            sqldb.execSQL(updateSQL, new Object[]{
                    String.valueOf(screenName),
                    String.valueOf(avatar),
                    String.valueOf(lastMessage),
                    String.valueOf(time),
                    String.valueOf(msg_from),
                    String.valueOf(uId)
            });
            sqldb.close();
        }
    }

    /**
     * 获取DB中的未读消息的条数
     * @param uId 会话对象Uid
     * @return 未读条数，无此会话时为-1
     */
    public int getMessageCount(String uId){
        // Stays -1 when the cursor is null or no row matches.
        int count = -1;
        String sql = "select "+ COL_NEWSCOUNT +" from "+TABLE_NAME+" where "+COL_UID+" = ? and "+COL_ACCTOUNTID+" = "+UserInfoDBHelper.getUserInfo(mContext, "accountId", 0);
        SQLiteDatabase sqldb = this.getReadableDatabase();
        Cursor cursor = sqldb.rawQuery(sql, new String[]{String.valueOf(uId)});
        if(null != cursor) {
            if(cursor.getCount() > 0){
                // Only the first matching row is read.
                boolean has = cursor.moveToNext();
                if(has){
                    count = cursor.getInt(cursor.getColumnIndex(COL_NEWSCOUNT));
                }
            }
            cursor.close();
        }
        sqldb.close();
        return count;
    }

    /**
     * 返回列表中的String单值
     * @param column     列名
     * @param defaitValue 默认值
     */
    synchronized public String getString(String column, String defaitValue, String uId){
        // The column name is joined into the SQL text, so callers must pass a real column name.
        // The default comes back only when no row matches; a matching row whose value is NULL
        // returns null.
        String sql = "select "+ column +" from "+TABLE_NAME+" where "+COL_UID+" = ? and "+COL_ACCTOUNTID+" = "+UserInfoDBHelper.getUserInfo(mContext, "accountId", 0);
        SQLiteDatabase sqldb = this.getReadableDatabase();
        Cursor cursor = sqldb.rawQuery(sql, new String[]{String.valueOf(uId)});
        if(null != cursor) {
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                defaitValue = cursor.getString(cursor.getColumnIndex(column));
            }
            cursor.close();
        }
        sqldb.close();
        return defaitValue;
    }

    public List<Session> getList() {
        List<Session> sessionList = new ArrayList<Session>();
        // Time values are stored as text, so this sort compares strings, which matches numeric
        // order only when the values have the same number of digits.
        String sql = "select * from " + TABLE_NAME + " where "+COL_ACCTOUNTID+" = "+UserInfoDBHelper.getUserInfo(mContext, "accountId", 0)+" order by "+COL_TIME+" desc";
        SQLiteDatabase sqldb = this.getReadableDatabase();
        Cursor cursor = sqldb.rawQuery(sql, null);
        if(null != cursor) {
            if(cursor.getCount() > 0){
                while(cursor.moveToNext()){
                    // Each row is built inside its own try, so a row that throws, such as one
                    // whose uId is not an integer, is skipped and the rest are still returned.
                    try{
                        Session session = new Session();
                        session.setMessageCount(cursor.getInt(cursor.getColumnIndex(COL_NEWSCOUNT)));

                        User user = new User();
                        // The partner's uId text, as written by add from an int accountId, is
                        // parsed back into the user's accountId.
                        user.setAccountId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(COL_UID))));
                        user.setScreenName(cursor.getString(cursor.getColumnIndex(COL_NAME)));
                        user.setAvatar(cursor.getString(cursor.getColumnIndex(COL_AVATAR)));
                        user.setType(cursor.getInt(cursor.getColumnIndex(COL_TYPE)));
                        session.setUser(user);

                        Message message = new Message();
                        message.setContent(cursor.getString(cursor.getColumnIndex(COL_LASTMESSAGE)));
                        // The time text is read back as a long through getLong.
                        message.setSendTime(cursor.getLong(cursor.getColumnIndex(COL_TIME)));
                        message.setMsg_type(cursor.getInt(cursor.getColumnIndex(COL_MSG_TYPE)));
                        message.setFrom(cursor.getString(cursor.getColumnIndex(COL_MSG_FROM)));
                        session.setLastMessage(message);

                        sessionList.add(session);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            cursor.close();
        }
        sqldb.close();
        return sessionList;
    }

    /**
     * 设置已读
     */
    public void isRead(int uId){
        // The int uId is quoted into the SQL so that it compares equal to the uId text that update
        // stores, for example 42 matching '42'.
        String updateSQL = "update "+TABLE_NAME+" set "+ COL_NEWSCOUNT +" = 0 where "+COL_UID+" = '"+ uId +"' and "+COL_ACCTOUNTID+" = "+UserInfoDBHelper.getUserInfo(mContext, "accountId", 0);
        SQLiteDatabase sqldb = this.getWritableDatabase();
        sqldb.execSQL(updateSQL);
        sqldb.close();
    }

    /**
     * 删除与该用户的会话
     */
    public void delete(int uId) {
        // Removes only the current account's row for this partner; the same session under another
        // account stays.
        String deleteSQL = "delete from  "+ TABLE_NAME +" where "+COL_UID+" = '" + uId +"' and "+COL_ACCTOUNTID+" = "+UserInfoDBHelper.getUserInfo(mContext, "accountId", 0);
        SQLiteDatabase sqldb = this.getWritableDatabase();
        sqldb.execSQL(deleteSQL);
        sqldb.close();
    }

    /**
     * 获取DB中的未读消息的总条数
     */
    private int getSumCount(){
        int count = -1;
        // An aggregate without GROUP BY always yields one row, so the -1 start value comes back
        // only when the cursor is null or empty.
        String sql = "select sum("+ COL_NEWSCOUNT +") as "+COL_NEWSCOUNT+" from "+TABLE_NAME+" where "+ COL_ACCTOUNTID +" = "+UserInfoDBHelper.getUserInfo(mContext, "accountId", 0);
        SQLiteDatabase sqldb = this.getReadableDatabase();
        Cursor cursor = sqldb.rawQuery(sql, null);
        if(null != cursor) {
            if(cursor.getCount() > 0){
                boolean has = cursor.moveToNext();
                if(has){
                    count = cursor.getInt(cursor.getColumnIndex(COL_NEWSCOUNT));
                }
            }
            cursor.close();
        }
        sqldb.close();
        return count;
    }

    /**
     * Built with the first caller's context. That context is kept in mContext and used for every
     * later accountId lookup.
     */
    public static SessionDBHelper getSessionDBHelper(Context context) {
        if(null == sessionDBHelper){
            sessionDBHelper =  new SessionDBHelper(context);
        }
        return sessionDBHelper;
    }

    public static List<Session> getAll(Context context){
        SessionDBHelper sessionDBHelper = getSessionDBHelper(context);
        return sessionDBHelper.getList();
    }

    /**
     * Does nothing when the session, its user or its last message is missing, or when the user's
     * accountId is zero or negative. Otherwise the accountId text becomes the row's uId.
     */
    public static void add(Context context,Session session){
        if(null == session) return;
        User user = session.getUser();
        Message message = session.getLastMessage();
        if(null == user || user.getAccountId() <= 0 || null == message) return;
        SessionDBHelper sessionDBHelper = getSessionDBHelper(context);
        sessionDBHelper.update(user.getAccountId()+"", user.getScreenName(), user.getAvatar(), session.getMessageCount(), message.getContent(),message.getSendTime(), user.getType(), message.getMsg_type(), message.getFrom());
    }


    public static void deleteSession(Context context,int uId){
        SessionDBHelper sessionDBHelper = getSessionDBHelper(context);
        sessionDBHelper.delete(uId);
    }

    /**
     * Sets the unread count of this partner's session to 0 for the current account.
     */
    public static void isRead(Context context, int uId){
        SessionDBHelper sessionDBHelper = getSessionDBHelper(context);

        sessionDBHelper.isRead(uId);
    }

    /**
     * Returns the current account's total unread count summed over all of its sessions.
     */
    public static int getSumCount(Context context){
        SessionDBHelper sessionDBHelper = getSessionDBHelper(context);
        return sessionDBHelper.getSumCount();
    }
}
