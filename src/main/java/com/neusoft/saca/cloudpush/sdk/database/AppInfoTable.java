/*
 * Maps one row of the appinfo table to Java fields. toCreateSql gives the column layout, getValues
 * turns the fields into ContentValues for insert or update, and setValues fills _ID, appkey,
 * packageName and flg from a cursor row. The database manager looks rows up by appkey and rewrites
 * the token through these methods.
 */
package com.neusoft.saca.cloudpush.sdk.database;

import android.content.ContentValues;
import android.database.Cursor;

public class AppInfoTable extends CloudPushBaseTable {
	public static final String APP_KEY = "appkey";
	public static final String PACKAGE_NAME = "packageName";
	public static final String TOKEN = "token";
	public static final String FLG = "flg";

	private String appKey;
	private String packageName;
	private String token;
	/**
	 * A new object starts at USED_FLG (1), so a row written through getValues stores 1 unless
	 * setFlg changes it first.
	 */
	private int flg = USED_FLG;
	
	public AppInfoTable() {}

	@Override
	public String toCreateSql() {
		StringBuilder sql = new StringBuilder();
		// Example result: "CREATE TABLE appinfo (_ID INTEGER primary key  autoincrement , appkey
		// TEXT NOT NULL,packageName TEXT  NOT NULL,token TEXT,flg INTEGER );".
		sql.append(createTableHeader(true))
		.append(APP_KEY).append(" TEXT").append(" NOT NULL,")
		.append(PACKAGE_NAME).append(" TEXT ").append(" NOT NULL,")
		.append(TOKEN).append(" TEXT,")
		.append(FLG).append(" INTEGER")
		.append(" );");
		return sql.toString();
	}

	@Override
	public ContentValues getValues() {
		ContentValues cv = new ContentValues();
		// _ID is only put when positive, so a fresh object with a null id leaves the autoincrement
		// key for SQLite to assign.
		if (id != null && id > 0) {
			cv.put(ID, id);
		}
		if (appKey != null) {
			cv.put(APP_KEY, appKey);
		}
		if (packageName != null){
			cv.put(PACKAGE_NAME, packageName);
		}
		if (token != null){
			cv.put(TOKEN, token);
		}
		// flg is a primitive, so it is always written, with no null check.
		cv.put(FLG, flg);
		return cv;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getFlg() {
		return flg;
	}

	public void setFlg(int flg) {
		this.flg = flg;
	}

	@Override
	public void setValues(Cursor cursor) {
		// The cursor must already sit on a row that has these columns, as a query with a null
		// projection gives.
		this.id = cursor.getLong(cursor.getColumnIndex(ID));
		this.appKey = cursor.getString(cursor.getColumnIndex(APP_KEY));
		this.packageName = cursor.getString(cursor.getColumnIndex(PACKAGE_NAME));
		this.flg = cursor.getInt(cursor.getColumnIndex(FLG));
	}

	@Override
	public String getTableName() {
		return "appinfo";
	}
	
}
