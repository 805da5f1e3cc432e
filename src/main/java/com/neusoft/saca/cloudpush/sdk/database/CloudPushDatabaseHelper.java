/*
 * Opens the push SDK's SQLite file. The constructor builds the file name and registers six table
 * classes, whose CREATE statements onCreate runs in list order. onUpgrade drops every registered
 * table and then calls onCreate, so any version change discards the stored rows. The overridden
 * getReadableDatabase and getWritableDatabase log a SQLiteException and return null instead of
 * throwing, so every caller must check for null.
 */
package com.neusoft.saca.cloudpush.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.neusoft.saca.cloudpush.sdk.log.CPLog;
import com.neusoft.saca.cloudpush.sdk.util.CommonUtil;
import com.neusoft.saca.cloudpush.sdk.util.PathUtil;

import java.util.ArrayList;
import java.util.List;

public class CloudPushDatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = "CloudPushDatabaseHelper";

	private static volatile CloudPushDatabaseHelper uniqueInstance; 

	private List<CloudPushBaseTable> tables = new ArrayList<CloudPushBaseTable>();
	
	public CloudPushDatabaseHelper(Context context, String dbPath) {
		// dbPath is joined directly to the file name, so the prefix has to supply any directory
		// separator. An empty prefix leaves a bare name, which SQLiteOpenHelper places in the
		// app's default database directory.
		super(context, dbPath + CloudPushBaseTable.DATEBASE_NANE, null, CloudPushBaseTable.DATEBASE_VERSION);
		
		// TABLE
		tables.add(new AppInfoTable());
		// The order of this list is the order in which tables are created and dropped.
		tables.add(new MessageTable());
		tables.add(new ServerUrlTable());
		tables.add(new UniqueIdTable());
		tables.add(new MessageEncTable());
		tables.add(new TenantTable());
    }
	
	/**
	 * @description 单例模式获取实例
	 * 
	 * @param context
	 * @return CloudPushDatabaseHelper
	 */
	public static CloudPushDatabaseHelper getInstance(Context context) {
		if (uniqueInstance == null) {
			synchronized(CloudPushDatabaseHelper.class) {
				if (uniqueInstance == null) {
					String dbPath = PathUtil.getSdkRootPath(context);
					// When isSdcardDB is false the SDK root path is discarded and the database
					// goes to the default location.
					if (!CommonUtil.isSdcardDB(context)) {
						dbPath = "";
					}
					CPLog.d(TAG, "dbPath = " + dbPath);
					uniqueInstance = new CloudPushDatabaseHelper(context, dbPath);
				}
			}
		}
		return uniqueInstance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		CPLog.d(TAG, "onCreate begin");
		for (CloudPushBaseTable table : tables) {
			CPLog.d(TAG, "create table:" + table.getTableName());
			db.execSQL(table.toCreateSql());
		}
		CPLog.d(TAG, "onCreate end.");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		CPLog.d(TAG, "onUpgrade begin drop table.");
		for (CloudPushBaseTable table : tables) {
			CPLog.d(TAG, "drop table:" + table.getTableName());
			db.execSQL(table.toDropSql());
		}
		CPLog.d(TAG, "onUpgrade end drop table.");
		// The drops must run first, because onCreate issues plain CREATE TABLE, which fails on a
		// table that still exists.
		onCreate(db);
	}
	
	@Override
    public SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase db = null;
		try {
			db = super.getReadableDatabase();
		} catch (SQLiteException e) {
			CPLog.e(TAG, "getReadableDatabase", e);
		}
		return db;
    }
	
	@Override
    public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = null;
		try {
			db = super.getWritableDatabase();
		} catch (SQLiteException e) {
			CPLog.e(TAG, "getWritableDatabase", e);
		}
		return db;
    }
	
}
