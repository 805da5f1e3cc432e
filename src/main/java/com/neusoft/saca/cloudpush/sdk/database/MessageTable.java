/*
 * Maps rows of the messages table, which records each message id per appkey with its receive time,
 * an acknowledgement flag and the acknowledgement time. The manager finds a row by msg_id plus
 * appkey, and updateMessageAck marks it acknowledged with the current time. deleteMessage later
 * removes rows that were acknowledged more than a day ago.
 */
package com.neusoft.saca.cloudpush.sdk.database;

import android.content.ContentValues;
import android.database.Cursor;

public class MessageTable extends CloudPushBaseTable {
	public static final String MSG_ID = "msg_id";
	public static final String APP_KEY = "appkey";
	public static final String MSG_RECV_TIME = "receive_time";
	public static final String MSG_ACK = "ack";
	public static final String MSG_ACK_TIME = "ack_time";
	public static final String MSG_CONTENT = "content";
	private Long msgId;
	private String appKey;
	private Long receiveTime;
	/**
	 * 0 means not acknowledged. updateMessageAck sets 1, and deleteMessage removes only rows whose
	 * ack is 1.
	 */
	private int ack = 0;
	private Long ackTime;
	private String content;

	public MessageTable() {

	}

	@Override
	public String toCreateSql() {
		StringBuilder sql = new StringBuilder();
		// Creates the columns _ID, msg_id, appkey, receive_time, ack and ack_time; msg_id and
		// receive_time must be non-null on insert.
		sql.append(createTableHeader(true)).append(MSG_ID).append(" Long")
				.append(" NOT NULL, ").append(APP_KEY).append(" TEXT, ").append(MSG_RECV_TIME).append(" Long")
				.append(" NOT NULL, ").append(MSG_ACK).append(" INTEGER, ")
		.append(MSG_ACK_TIME).append(" Long").append(" );");
		return sql.toString();
	}

	@Override
	public ContentValues getValues() {
		ContentValues cv = new ContentValues();
		// A null id lets SQLite assign the key on insert. On an update the id read by findMessage
		// is written back unchanged.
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
		if(null != ackTime){
			cv.put(MSG_ACK_TIME, ackTime);
		}
		// ack is written even when still 0, so every insert or update sets the flag explicitly.
		cv.put(MSG_ACK, ack);
		return cv;
	}

	@Override
	public void setValues(Cursor cursor) {
		// The cursor must sit on a row holding all six columns, as find's null projection
		// provides.
		this.id = cursor.getLong(cursor.getColumnIndex(ID));
		this.msgId = cursor.getLong(cursor.getColumnIndex(MSG_ID));
		this.appKey = cursor.getString(cursor.getColumnIndex(APP_KEY));
		this.receiveTime = cursor.getLong(cursor.getColumnIndex(MSG_RECV_TIME));
		this.ackTime = cursor.getLong(cursor.getColumnIndex(MSG_ACK_TIME));
		this.ack = cursor.getInt(cursor.getColumnIndex(MSG_ACK));
	}

	@Override
	public String getTableName() {
		return "messages";
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getAck() {
		return ack;
	}

	public void setAck(int ack) {
		this.ack = ack;
	}

	public Long getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(Long receiveTime) {
		this.receiveTime = receiveTime;
	}

	public Long getAckTime() {
		return ackTime;
	}

	public void setAckTime(Long ackTime) {
		this.ackTime = ackTime;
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
