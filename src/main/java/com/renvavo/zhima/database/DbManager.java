/*
 * Keeps per-uid message and order counts in one SQLite table, opened through a private
 * SQLiteOpenHelper that creates the table on first open. Each public method gets a database from
 * the helper for its own work. saveAllNums uses haveSavedNums to choose between updating and
 * inserting, then writes fromtime through updateColumenNum. Reads return zeros when no row matches
 * the uid. getAllNums reads columns by position, so it depends on the column order set in
 * onCreate.
 */
package com.renvavo.zhima.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvavo.zhima.bean.Num;

public class DbManager {
	public static final Integer VERSION = 1;

	private DBHelper dbHelper;
	/**
	 * Instance field initializers run before the constructor body, so DBNAME is set by the time
	 * the DBHelper built in the constructor passes it to its super constructor.
	 */
	public final String DBNAME = Columens.getDBName();

	public DbManager(Context context) {
		dbHelper = new DBHelper(context);
	}

	/**
	 * 增加所有消息数记录
	 * 
	 * @param uid
	 * @param nums
	 */
	public void addAllNums(String uid, Num nums) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(Columens.UID, uid);
		cv.put(Columens.NOTICE, nums.getNotice());
		cv.put(Columens.NEWS, nums.getNews());
		cv.put(Columens.SYSTEM, nums.getSystem());
		cv.put(Columens.MINE, nums.getMy());
		cv.put(Columens.TOTALOREDER, nums.getTotalorder());
		cv.put(Columens.NOPAY, nums.getNopay());
		cv.put(Columens.NOUSE, nums.getNouse());
		cv.put(Columens.PAYED, nums.getPayed());
		cv.put(Columens.REFUND, nums.getRefund());
		// Nothing here checks for an existing row, and uid has no unique constraint, so a second
		// call for the same uid adds a second row; saveAllNums does the check first.
		db.insert(Columens.TABLE_NUMS, null, cv);
		db.close();
	}

	/**
	 * 删除所有消息数记录
	 * 
	 * @param uid
	 */
	public void deleteAllNums(String uid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "DELETE FROM " + Columens.TABLE_NUMS + " WHERE " + Columens.UID + " = ?" + ";";
		db.execSQL(sql, new String[] { uid });
		db.close();
	}

	/**
	 * 更新所有消息数记录
	 * 
	 * @param uid
	 * @param nums
	 */
	public void updateAllNums(String uid, Num nums) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(Columens.NOTICE, nums.getNotice());
		cv.put(Columens.NEWS, nums.getNews());
		cv.put(Columens.SYSTEM, nums.getSystem());
		cv.put(Columens.MINE, nums.getMy());
		cv.put(Columens.TOTALOREDER, nums.getTotalorder());
		cv.put(Columens.NOPAY, nums.getNopay());
		cv.put(Columens.NOUSE, nums.getNouse());
		cv.put(Columens.PAYED, nums.getPayed());
		cv.put(Columens.REFUND, nums.getRefund());
		// Changes every row with this uid and leaves fromtime as it was; if no row matches,
		// nothing is written.
		db.update(Columens.TABLE_NUMS, cv, Columens.UID + " = ?", new String[] { uid });
		db.close();
	}

	/**
	 * 保存所有记录(即有则修改，无则新增)
	 * 
	 * @param uid
	 * @param nums
	 * @param fromTime
	 */
	public void saveAllNums(String uid, Num nums, long fromTime) {
		if (haveSavedNums(uid)) {
			updateAllNums(uid, nums);
		} else {
			addAllNums(uid, nums);
		}
		// Runs after the row is written above, so the check inside updateColumenNum finds it and
		// only the fromtime column is updated.
		updateColumenNum(uid, Columens.FROMTIME, fromTime);
	}

	/**
	 * 更新某一列的值(无记录则新增)
	 * 
	 * @param uid
	 * @param columenName
	 * @param value
	 */
	public void updateColumenNum(String uid, String columenName, long value) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(columenName, value);
		// With no row yet, the inserted row holds only uid and this one column, and the other
		// count columns stay NULL.
		if (haveSavedNums(uid)) {
			db.update(Columens.TABLE_NUMS, cv, Columens.UID + " = ?", new String[] { uid });
		} else {
			cv.put(Columens.UID, uid);
			db.insert(Columens.TABLE_NUMS, null, cv);
		}
		db.close();
	}

	/**
	 * 判断是否保存的某个人的记录
	 * 
	 * @param uid
	 * @return
	 */
	public boolean haveSavedNums(String uid) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "SELECT * FROM " + Columens.TABLE_NUMS + " WHERE " + Columens.UID + " = ?" + ";";
		Cursor cursor = db.rawQuery(sql, new String[] { uid });
		// moveToFirst returns true only when at least one row matched.
		boolean isSaved = cursor.moveToFirst();
		cursor.close();
		return isSaved;
	}

	/**
	 * 获取所有记录
	 * 
	 * @param uid
	 * @return
	 */
	public Num getAllNums(String uid) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "SELECT * FROM " + Columens.TABLE_NUMS + " WHERE " + Columens.UID + " = ?" + ";";
		Cursor cursor = db.rawQuery(sql, new String[] { uid });
		Num nums = new Num();
		// Indices follow the CREATE TABLE order: 0 is id, 1 is uid, 2 is notice through 10 is
		// refund. Index 11, fromtime, is not read here. If more than one row matches, only the
		// first is used.
		if (cursor.moveToFirst()) {
			nums.setNotice(cursor.getInt(2));
			nums.setNews(cursor.getInt(3));
			nums.setSystem(cursor.getInt(4));
			nums.setMy(cursor.getInt(5));
			nums.setTotalorder(cursor.getInt(6));
			nums.setNopay(cursor.getInt(7));
			nums.setNouse(cursor.getInt(8));
			nums.setPayed(cursor.getInt(9));
			nums.setRefund(cursor.getInt(10));
		}
		cursor.close();
		db.close();
		return nums;
	}

	/**
	 * 获取某一列的值
	 * 
	 * @param uid
	 * @param columenName
	 * @return
	 */
	public Integer getColumenNum(String uid, String columenName) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// columenName is joined into the SQL text rather than bound, so callers should pass one of
		// the Columens names.
		String sql = "SELECT " + columenName + " FROM " + Columens.TABLE_NUMS + " WHERE " + Columens.UID + " = ?" + ";";
		Cursor cursor = db.rawQuery(sql, new String[] { uid });
		// Stays 0 when no row matches the uid.
		Integer num = 0;
		if (cursor.moveToFirst()) {
			num = cursor.getInt(0);
		}
		cursor.close();
		return num == null ? 0 : num;
	}
	
	/**
	 * 获取时间
	 * 
	 * @param uid
	 * @return
	 */
	public Long getFromTime(String uid) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "SELECT " + Columens.FROMTIME + " FROM " + Columens.TABLE_NUMS + " WHERE " + Columens.UID + " = ?" + ";";
		Cursor cursor = db.rawQuery(sql, new String[] { uid });
		// Stays 0 when no row matches the uid.
		Long num = Long.valueOf(0);
		if (cursor.moveToFirst()) {
			num = cursor.getLong(0);
		}
		cursor.close();
		return num == null ? 0 : num;
	}

	private class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			super(context, DBNAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The column order here fixes the positional indices read in getAllNums.
			String sql_searchhistory = "CREATE TABLE " + Columens.TABLE_NUMS + " (" + Columens.ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + Columens.UID + " TEXT, " + Columens.NOTICE + " INTEGER, " + Columens.NEWS
					+ " INTEGER, " + Columens.SYSTEM + " INTEGER, " + Columens.MINE + " INTEGER, " + Columens.TOTALOREDER + " INTEGER, "
					+ Columens.NOPAY + " INTEGER, " + Columens.NOUSE + " INTEGER, " + Columens.PAYED + " INTEGER, " + Columens.REFUND
					+ " INTEGER, " + Columens.FROMTIME + " INTEGER" + ");";
			db.execSQL(sql_searchhistory);
		}

		/**
		 * Empty, so raising VERSION calls this and leaves the existing table unchanged.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}

}
