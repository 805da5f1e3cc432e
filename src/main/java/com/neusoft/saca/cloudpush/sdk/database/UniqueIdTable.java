/*
 * Holds one stored unique id in the uniqueId table: getValues packs it for writing, setValues
 * reads it back from a cursor, and toCreateSql adds a single udid text column to the shared
 * header.
 */
package com.neusoft.saca.cloudpush.sdk.database;

import android.content.ContentValues;
import android.database.Cursor;

public class UniqueIdTable extends CloudPushBaseTable{
	public static final String UDID_NAME = "udid";
	
	private String udid = null;
	@Override
	public String getTableName() {
		return "uniqueId";
	}

	@Override
	public String toCreateSql() {
		return createTableHeader(true) + UDID_NAME + " TEXT );";
	}

	@Override
	public ContentValues getValues() {
		ContentValues values = new ContentValues();
		values.put("_ID", id);
		// A null udid is left out of the values rather than stored.
		if(udid!=null){
			values.put(UDID_NAME, udid);
		}
		return values;
	}

	@Override
	public void setValues(Cursor cursor) {
		// The cursor must include both the _ID and udid columns.
		id = cursor.getLong(cursor.getColumnIndex("_ID"));
		udid = cursor.getString(cursor.getColumnIndex(UDID_NAME));
	}

	public String getUdid() {
		return udid;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}
	
}
