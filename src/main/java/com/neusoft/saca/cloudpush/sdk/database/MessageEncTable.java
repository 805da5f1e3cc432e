/*
 * Maps rows of the messagesenc table, which holds a message id, appkey, receive time, content and
 * a times counter. The manager's findMessageEnc(appKey, msgId) looks up one row by both keys. Its
 * no-argument findMessageEnc lists the rows whose times is still below MAX_TIMES. getValues and
 * setValues convert between these fields and ContentValues or Cursor rows.
 */
package com.neusoft.saca.cloudpush.sdk.database;

import android.content.ContentValues;
import android.database.Cursor;

public class MessageEncTable extends CloudPushBaseTable {

	 public static final String MSG_ID = "msg_id";
	 public static final String APP_KEY = "appkey";
	 public static final String MSG_RECV_TIME = "receive_time";
	 public static final String MSG_CONTENT = "content";
	 public static final String MSG_TIMES = "times";

	 /**
	  * findMessageEnc() excludes rows whose times is equal to or above this value. Raising it to 5
	  * would also return rows with times 3 and 4.
	  */
	 public static final int MAX_TIMES = 3;

	 private Long msgId;
	 private String appKey;
	 private Long receiveTime;
	 private String content;
	 private int times = 0;


	@Override
	public String toCreateSql() {
		StringBuilder sql = new StringBuilder();
		// "Long" is not a native SQLite type name. Under SQLite's affinity rules such columns get
		// numeric affinity, so whole numbers are stored as integers.
		sql.append(createTableHeader(true)).append(MSG_ID).append(" Long").append(" NOT NULL, ")
				.append(APP_KEY).append(" TEXT, ")
				.append(MSG_RECV_TIME).append(" Long").append(" NOT NULL, ")
				.append(MSG_CONTENT).append(" TEXT, ")
				.append(MSG_TIMES).append(" INTEGER")
				.append(" );");
		return sql.toString();
	}

	@Override
	public ContentValues getValues() {
		ContentValues cv = new ContentValues();
		// id is written even when null. Inserting NULL into the autoincrement key column makes
		// SQLite assign a new key.
		cv.put(ID, id);
		if (msgId != null) {
			cv.put(MSG_ID, msgId);
		}
		if (appKey != null) {
			cv.put(APP_KEY, appKey);
		}
	    if(null != receiveTime){
            cv.put(MSG_RECV_TIME,receiveTime);
        }
		if (content != null) {
			cv.put(MSG_CONTENT, content);
		}
		// times is always written, so getValues on an update also resets the counter to the
		// object's value.
		cv.put(MSG_TIMES, this.times);
		return cv;
	}

	@Override
	public void setValues(Cursor cursor) {
		this.id = cursor.getLong(cursor.getColumnIndex(ID));
		this.msgId = cursor.getLong(cursor.getColumnIndex(MSG_ID));
		this.appKey = cursor.getString(cursor.getColumnIndex(APP_KEY));
		this.receiveTime = cursor.getLong(cursor.getColumnIndex(MSG_RECV_TIME));
		this.content = cursor.getString(cursor.getColumnIndex(MSG_CONTENT));
		this.times = cursor.getInt(cursor.getColumnIndex(MSG_TIMES));
	}

	@Override
	public String getTableName() {
		return "messagesenc";
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * getTime and setTime read and write the times retry counter.
	 */
	public int getTime() {
		return times;
	}

	public void setTime(int times) {
		this.times = times;
	}

	public Long getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(Long receiveTime) {
		this.receiveTime = receiveTime;
	}

	public Long getMsgId() {
		return msgId;
	}

	public void setMsgId(Long msgId) {
		this.msgId = msgId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
}
