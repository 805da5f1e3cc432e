/*
 * Abstract base for each table class. Subclasses name their table, build their CREATE statement on
 * top of createTableHeader, and convert between their fields and ContentValues or Cursor rows. The
 * shared _ID key is held in id. The file name and version constants are passed to SQLiteOpenHelper
 * by the database helper.
 */
package com.neusoft.saca.cloudpush.sdk.database;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class CloudPushBaseTable {
	public static final String ID = "_ID";
	
	public static final String DATEBASE_NANE = "cloudpush.db";
	
	/**
	 * Changing this makes the helper's onUpgrade drop and recreate every table.
	 */
	public static final int DATEBASE_VERSION = 7;
	
	public static final int USED_FLG = 1;
	
	protected Long id = null;
	
	public abstract String getTableName();
	
	protected String createTableHeader(boolean isPkAutoIncr) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ").append(getTableName()).append(" (").append(ID);
		// The header ends in ", ", so each subclass must append at least one column after it.
		if(isPkAutoIncr){
			sql.append(" INTEGER primary key  autoincrement , ");
		}else{
			sql.append(" LONG primary key , ");
		}
		return sql.toString();
	}
	
	public String toDropSql() {
		StringBuilder sql = new StringBuilder();
		sql.append("DROP TABLE IF EXISTS ").append(getTableName());
		return sql.toString();
	}
	
	public abstract String toCreateSql();
	
	public abstract ContentValues getValues();
	
	public abstract void setValues(Cursor cursor);

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
