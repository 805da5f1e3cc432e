/*
 * Maps the serverUrl table, a single url column next to the _ID key. The manager's getServerUrl
 * reads the first row's url through setValues.
 */
package com.neusoft.saca.cloudpush.sdk.database;

import android.content.ContentValues;
import android.database.Cursor;

public class ServerUrlTable extends CloudPushBaseTable {
	public static final String SERVER_URL = "url";
	

	private String url;

	public ServerUrlTable() {
	}

	@Override
	public String toCreateSql() {
		StringBuilder sql = new StringBuilder();
		sql.append(createTableHeader(true))
				.append(SERVER_URL).append(" TEXT")
				.append(" );");
		return sql.toString();
	}

	@Override
	public ContentValues getValues() {
		ContentValues cv = new ContentValues();
		// A null id lets SQLite assign the autoincrement key on insert.
		cv.put(ID, id);
		if (url != null) {
			cv.put(SERVER_URL, url);
		}
		return cv;
	}

	@Override
	public String getTableName() {
		return "serverUrl";
	}

	@Override
	public void setValues(Cursor cursor) {
		this.id = cursor.getLong(cursor.getColumnIndex(ID));
		this.url = cursor.getString(cursor.getColumnIndex(SERVER_URL));
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
