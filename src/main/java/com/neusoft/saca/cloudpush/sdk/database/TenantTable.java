/*
 * Maps one tenant record to and from a SQLite row: getValues packs the id and tenant id into
 * ContentValues for writing, setValues fills them back from a query cursor, and toCreateSql builds
 * the schema from the shared header plus one text column.
 */
package com.neusoft.saca.cloudpush.sdk.database;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * class：TenantTable
 * discription：租户Table
 */
public class TenantTable extends CloudPushBaseTable {

	public static final String TENANT_ID = "tid";
	private String tid;

	@Override
	public String getTableName() {
		return "tenant";
	}

	@Override
	public String toCreateSql() {
		// The tid text column also closes the column list, so any new column must be added before
		// it.
		return createTableHeader(true) + TENANT_ID + " TEXT );";
	}

	@Override
	public ContentValues getValues() {
		ContentValues values = new ContentValues();
		values.put("_ID", id);
		// A null tenant id is left out of the values entirely instead of being written as null.
		if (tid != null) {
			values.put(TENANT_ID, tid);
		}

		return values;
	}

	@Override
	public void setValues(Cursor cursor) {
		// The cursor must include both the _ID and tid columns, the same names getValues writes.
		id = cursor.getLong(cursor.getColumnIndex("_ID"));
		tid = cursor.getString(cursor.getColumnIndex(TENANT_ID));
	}

	public String getTenantId() {
		return tid;
	}

	public void setTenantId(String tid) {
		this.tid = tid;
	}
}
