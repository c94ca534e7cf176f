/*
 * Holds the column and table names of the per-user count table, and picks one of two database file
 * names from AppContext's isReal flag, so each mode keeps its own file.
 */
package com.renvavo.zhima.database;

import com.renvavo.zhima.AppContext;

public class Columens {
	public static final String ID = "id";
	public static final String UID = "uid";
	public static final String NOTICE = "notice";
	public static final String NEWS = "news";
	public static final String SYSTEM = "system";
	public static final String MINE = "mine";
	public static final String TOTALOREDER = "totalorder";
	public static final String NOPAY = "nopay";
	public static final String NOUSE = "nouse";
	public static final String PAYED = "payed";
	public static final String REFUND = "refund";
	public static final String FROMTIME = "fromtime";

	/**
	 * Package-private, so only code in this package builds SQL against the table.
	 */
	static final String TABLE_NUMS = "tb_nums";

	public static String getDBName() {
		boolean isReal = AppContext.getInstance().isReal();
		String dbName = isReal ? "notifycation_nums.db" : "notifycation_nums_debug.db";
		return dbName;
	}
}
