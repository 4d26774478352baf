/*
 * Opens wed.db through SQLiteOpenHelper and creates four tables the first time it is used; the
 * three helper methods pass the caller's SQL straight through. Each call fetches the readable or
 * writable database from the helper, which opens it on demand and reuses it. Because onUpgrade is
 * empty, raising DB_VERSION by itself would leave existing tables unchanged.
 */
package com.oblarel.wed.utility;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local cache database. The screens write their own SQL; the tables hold exactly the columns
 * that SQL names: news and products (list caches), slideshow (home slides) and collectinfo (the
 * user's favourites).
 */
public class DataHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "wed.db";
	/**
	 * onCreate runs only when no database file exists yet; a higher number than the stored one
	 * calls onUpgrade instead.
	 */
	private static final int DB_VERSION = 1;

	public DataHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No table has a primary key or unique column, so inserting the same row twice stores two
		// copies.
		db.execSQL("create table news(_id integer, apps_id integer, blocks_id integer, block_name text,"
				+ " title text, abstract text, createtime text, updatetime text, clicknumber integer,"
				+ " imageurl text, crawl_url text, kindid integer, prent_id integer, flag integer,"
				+ " contents text, ultype text, istop text)");
		db.execSQL("create table slideshow(_id integer, apps_id integer, blocks_id integer,"
				+ " block_name text, title text, abstract text, createtime text, updatetime text,"
				+ " clicknumber integer, imageurl text, crawl_url text, kindid integer)");
		db.execSQL("create table products(_id integer, apps_id integer, blocks_id integer,"
				+ " block_name text, title text, abstract text, createtime text, updatetime text,"
				+ " imageurl text, price text, discount_price text, crawl_url text, contents text,"
				+ " istop text, flag integer, prent_id integer)");
		// Unlike the other tables, collectinfo has server_id and phone_number in place of _id and
		// apps_id, and keeps kindid and flag as text.
		db.execSQL("create table collectinfo(server_id integer, phone_number text, title text,"
				+ " con_abstract text, clicknumber text, imageurl text, crawl_url text, kindid text,"
				+ " price text, discount_price text, flag text, contents text, ultype text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Runs an insert (or any other statement) with its ? values. */
	public void saveNewsInfo(String sql, String[] args) {
		// The args fill the ? marks in order; execSQL is not meant for statements that return
		// rows.
		getWritableDatabase().execSQL(sql, args);
	}

	/** Runs a query; the caller closes the cursor. */
	public Cursor getNewsInfo(String sql, String[] args) {
		// rawQuery also binds args to the ? marks in order.
		return getReadableDatabase().rawQuery(sql, args);
	}

	public void deleteNews(String sql) {
		// Takes no bind arguments, so any values must already be written into the SQL text.
		getWritableDatabase().execSQL(sql);
	}
}
