/*
 * Stores a list of games, each with title, image and url, in a local SQLite table and reads it
 * back. The static methods share one helper created on first use; saving a list clears the table
 * and then inserts each game in turn, and reading returns the games in table order.
 */
package com.solsaren.honeycar.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solsaren.honeycar.entity.Game;

import java.util.ArrayList;
import java.util.List;

public class GamesDBHelper extends SQLiteOpenHelper {

	private static GamesDBHelper dbHelper;
	private static final String DB_NAME = "chemi_app_game.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_NAME = "Games";

	public GamesDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "title varchar, " + "image varchar, " + "url varchar);";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	/**
	 * 插入新的数据
	 * @param game 
	 */
	public synchronized void setGames(Game game) {
		// All three values are bound as parameters after String.valueOf, and the database is
		// opened and closed once per game.
		String sql = "insert into " + TABLE_NAME + " (title,image,url) values (?,?,?)";
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(sql, new Object[] { String.valueOf(game.getTitle()), String.valueOf(game.getImage()),
				String.valueOf(game.getUrl()) });
		db.close();
	}
	
	/**
	 * 清空后保存游戏列表
	 */
	public void setGames(List<Game> games) {
		// An empty list leaves the old games in place; only a non-empty list replaces them.
		if (games.size() > 0) {
			clearAll();
			for (Game game : games) {
				setGames(game);
			}
		}
	}

	/**
	 * 获取游戏列表
	 */
	public List<Game> getGames() {
		// An empty table gives an empty list, never null.
		List<Game> list = new ArrayList<Game>();
		String sql = "select * from " + TABLE_NAME;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		if (c != null && (c.getCount() > 0)) {
			while (c.moveToNext()) {
				Game game = new Game();
				game.setTitle(c.getString(c.getColumnIndex("title")));
				game.setImage(c.getString(c.getColumnIndex("image")));
				game.setUrl(c.getString(c.getColumnIndex("url")));
				list.add(game);
			}
			c.close();
		}
		db.close();
		return list;
	}


	/**
	 * 清空数据库中的所有数据
	 */
	public void clearAll() {
		// Removes every row but keeps the table and its AUTOINCREMENT counter, so new _id values
		// keep rising.
		String sql = "delete from " + TABLE_NAME;
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(sql);
		db.close();
	}

	/**
	 * 清空后保存游戏列表
	 */
	public static void setGames(Context context, List<Game> games) {
		getGamesDBHelper(context).setGames(games);
	}

	/**
	 * 从数据库中取出所有的数据
	 * 
	 */
	public static List<Game> getGames(Context context) {
		return getGamesDBHelper(context).getGames();
	}

	/**
	 * 清空数据库中的所有数据
	 */
	public static void clearAll(Context context) {
		getGamesDBHelper(context).clearAll();
	}

	/**
	 * Created on first use with the first Context passed and reused afterwards.
	 */
	public static GamesDBHelper getGamesDBHelper(Context context) {
		if (dbHelper == null) {
			dbHelper = new GamesDBHelper(context);
		}
		return dbHelper;
	}

}
