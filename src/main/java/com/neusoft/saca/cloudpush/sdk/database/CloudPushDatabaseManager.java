/*
 * Reads and writes the push SDK's tables through one CloudPushDatabaseHelper. The constructor
 * opens the database once, so creation or upgrade happens up front. Later calls fetch a readable
 * or writable handle each time and do nothing, or return defaults, when the helper hands back
 * null. Generic insert, delete and find work on any CloudPushBaseTable through its table name and
 * ContentValues. The typed methods build selections by appkey, message id or retry count and map
 * rows back through setValues. Query errors are logged and turn into empty or partial results.
 */
package com.neusoft.saca.cloudpush.sdk.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.neusoft.saca.cloudpush.sdk.log.CPLog;
import com.neusoft.saca.cloudpush.sdk.util.CommonUtil;
import com.neusoft.saca.cloudpush.sdk.util.PathUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CloudPushDatabaseManager {
	
	private static final String TAG = "CloudPushDatabaseManager";
	
	private CloudPushDatabaseHelper mDBOpenHelper;
	
	private static CloudPushDatabaseManager cpDbMgr = null;
	
	private Context mContext = null;

	private CloudPushDatabaseManager(Context context){
		mContext = context;
		try {
			String dbPath = PathUtil.getSdkRootPath(mContext);
			if (!CommonUtil.isSdcardDB(mContext)) {
				dbPath = "";
			}
			CPLog.d(TAG, "dbPath = " + dbPath);
			//create db
			mDBOpenHelper = new CloudPushDatabaseHelper(mContext, dbPath);
			//first time to open db
			SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
			if(db!=null){
				// getWritableDatabase is what runs onCreate or onUpgrade. The trivial query's
				// cursor is closed at once so none stays open.
				db.rawQuery(" select 1 ", null).close();
			}
		} catch (SQLiteException e) {
			// Only logging happens here; the manager is still built, and later methods treat a
			// null handle as "no database".
			CPLog.d(TAG, "db open error.");
		}
	}

	/**
	 * Once cpDbMgr is set, the context passed in later calls is ignored.
	 */
	public static CloudPushDatabaseManager getInstance(Context context) {
		if (cpDbMgr == null) {
			synchronized(CloudPushDatabaseManager.class) {
				cpDbMgr = new CloudPushDatabaseManager(context);
			}
		}
		return cpDbMgr;
	}
	
	public long insert(final CloudPushBaseTable table) {
		CPLog.d(TAG, "insert " + table.getTableName());
		SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
		// -1 is returned when there is no database, the same value SQLiteDatabase.insert returns
		// on error.
		long id=-1;
		if(db != null){
			id = db.insert(table.getTableName(), null, table.getValues());
		}
		return id;
	}
	
	
	public void delete(final CloudPushBaseTable table, int id) {
		CPLog.d(TAG, "delete " + table.getTableName() + ", id= " + id);
		SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
		if(db != null){
			// An id of zero or less deletes every row; for example, delete(new MessageTable(), 0)
			// empties messages.
			if (id > 0) {
				String where = CloudPushBaseTable.ID + " = ?";
				String[] selectionArgs = { Integer.toString(id) };
				db.delete(table.getTableName(), where, selectionArgs);
			} else {
				db.delete(table.getTableName(), null, null);
			}
		}
	}
	
	/**
	 * table acts only as a prototype: its runtime class is instantiated for each row, so each
	 * table class needs an accessible no-argument constructor. A null where returns every row.
	 */
	public List<CloudPushBaseTable> find(final CloudPushBaseTable table, final String where, final String[] selectionArgs) {
		CPLog.d(TAG, "find " + table.getTableName() + ", where = " + where);		
		SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
		List<CloudPushBaseTable> tables = new ArrayList<CloudPushBaseTable>();
		if(db != null){
			Cursor cursor = null;
			try {
				cursor = db.query(table.getTableName(), 
						null,
						where,
						selectionArgs, 
						null,
						null, 
						null);
				while (cursor.moveToNext()) {
					try {
						// If instantiation fails, only that row is skipped and the loop continues.
						CloudPushBaseTable temp = table.getClass().newInstance();
						temp.setValues(cursor);
						tables.add(temp);
					} catch (InstantiationException e) {
						CPLog.e(TAG, "find error", e);
					} catch (IllegalAccessException e) {
						CPLog.e(TAG, "find error", e);
					}
				}
			} catch (Exception e) {
				// Any other error stops the loop, and the rows read so far are still returned.
				CPLog.d(TAG, "db cursor error.");
			} finally {
				if(cursor != null){
					cursor.close();
				}
			}
		}
		
		return tables;
	}

	/**
	* @Description : 根据appKey 获取AppInfo表中的数据
	*
	* @param : String appKey
	* @return : AppInfoTable
	*/
	public AppInfoTable findAppInfo(String appKey){
		CPLog.d(TAG, "find appkey = " + appKey);
		// Only a null appKey gives null. Otherwise an AppInfoTable is always returned; when no row
		// matches, its id is null and flg is 1. Only the first matching row is read.
		if(appKey == null){
			return null;
		}
		SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
		AppInfoTable table = new AppInfoTable();
		if(db != null){
			Cursor cursor = null;
			// 根据appKey 获取AppInfo表中的数据
			String where = AppInfoTable.APP_KEY + " = ? ";
			String[] selectionArgs = { appKey };
			try {
				cursor = db.query(table.getTableName(), 
						null,
						where,
						selectionArgs, 
						null,
						null, 
						null);
				if (cursor.moveToNext()) {
					table.setValues(cursor);
				}
			} catch (Exception e) {
				CPLog.d(TAG, "db cursor error.");
			} finally {
				if(cursor != null){
					cursor.close();
				}
			}
		}

		return table;
	}

	
	/**
	* @Description : 获取数据库的url
	*
	* @return : String 
	*/
	public String getServerUrl(){
		SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
		ServerUrlTable table = new ServerUrlTable();
		if(db != null){
			Cursor cursor = null;
			try {
				cursor = db.query(table.getTableName(), 
						null,
						null,
						null, 
						null,
						null, 
						null);
				if (cursor.moveToNext()) {
					table.setValues(cursor);
				}
			} catch (Exception e) {
				CPLog.d(TAG, "db cursor error.");
			} finally {
				if(cursor != null){
					cursor.close();
				}
			}
		}
		// Returns null when the table is empty or no database could be opened.
		return table.getUrl();
	}
	
	/**
	* @Description : 更新appKey对应的token值
	*
	* @param : String appKey,String token
	* @return : void
	*/
	public void updateAppInfoToken(String appKey, String token){
		CPLog.d(TAG, "updateAppInfo token");
		// findAppInfo returns null only for a null appKey. An unknown key still reaches update,
		// which matches no row and changes nothing. getValues writes the read id, appkey,
		// packageName and flg back together with the new token.
		AppInfoTable table = findAppInfo(appKey);

		SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
		if(db != null && table != null){
			table.setToken(token);
			String where = AppInfoTable.APP_KEY + " = ? ";
			String[] selectionArgs = { appKey };
			db.update(table.getTableName(), table.getValues(), where, selectionArgs);
		}
	}
	
	/**
	 * @Description :根据appKey和消息id查找消息（ID和appKey组合可以唯一一条信息）
	 *
	 * @param : 　String appKey, long msgId
	 * @return :
	 */
	public MessageTable findMessage(String appKey, long msgId) {
		MessageTable msg = new MessageTable();
		// find uses msg only for its class and table name, so the id set here does not affect the
		// query.
		msg.setId(msgId);
		// Both msg_id and appkey must match. If several rows match, the first one returned by the
		// query wins.
		String where = MessageTable.MSG_ID + " = ? AND " + MessageTable.APP_KEY + " = ? ";// 防止appKey 不同但是消息ID相同的情况
		String[] selectionArgs = { Long.toString(msgId), appKey };
		List<CloudPushBaseTable> list = find(msg, where, selectionArgs);
		if ((list != null) && (list.size() > 0)) {
			return (MessageTable) list.get(0);
		} else {
			return null;
		}
	}

	public MessageEncTable findMessageEnc(String appKey, long msgId) {
		MessageEncTable msg = new MessageEncTable();
		msg.setId(msgId);
		String where = MessageEncTable.MSG_ID + " = ? AND " + MessageEncTable.APP_KEY + " = ? ";// 防止appKey 不同但是消息ID相同的情况
		String[] selectionArgs = { Long.toString(msgId), appKey };
		List<CloudPushBaseTable> list = find(msg, where, selectionArgs);
		if ((list != null) && (list.size() > 0)) {
			return (MessageEncTable) list.get(0);
		} else {
			return null;
		}
	}

	public List<MessageEncTable> findMessageEnc() {
		MessageEncTable msg = new MessageEncTable();

		SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
		List<MessageEncTable> tables = new ArrayList<MessageEncTable>();
		String where = MessageEncTable.MSG_TIMES + " < ? ";
		// Keeps rows whose retry count is below MAX_TIMES (3): rows with times 0, 1 or 2 are
		// returned and a row with times 3 is not.
		String[] selectionArgs = new String[]{ String.valueOf(MessageEncTable.MAX_TIMES) };
		if(db != null){
			Cursor cursor = null;
			try {
				cursor = db.query(msg.getTableName(),
						null,
						where,
						selectionArgs,
						null,
						null,
						null);
				while (cursor.moveToNext()) {
					MessageEncTable temp = new  MessageEncTable();
					temp.setValues(cursor);
					tables.add(temp);
				}
			} catch (Exception e) {
				CPLog.d(TAG, "db cursor error.");
			} finally {
				if(cursor != null){
					cursor.close();
				}
			}
		}

		return tables;
	}
	
	public void updateMessageAck(String appKey,long msgId){
		MessageTable msg = findMessage(appKey,msgId);

		SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
		if(db != null && msg != null){
			// When no row matches, msg is null and nothing is written. Otherwise ack becomes 1 and
			// ackTime the current epoch milliseconds.
			msg.setAck(1);
			msg.setAckTime(Calendar.getInstance().getTimeInMillis());
			String where = MessageTable.MSG_ID + " = ? AND " + MessageTable.APP_KEY + " = ? ";
			String[] selectionArgs = {Long.toString(msgId),appKey};
			db.update(msg.getTableName(), msg.getValues(), where, selectionArgs);
		}	
	}
	
	/**
	 *
	* @Description : 删除消息（删除一天以前的）
	 */
	public void deleteMessage() {
		MessageTable msg = new MessageTable();
		CPLog.d(TAG, "delete data : 1 days before.");
		SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
		if (db != null) {
			// Unacknowledged rows are never removed here, however old they are.
			String where = MessageTable.MSG_ACK + " = 1" ;
			where += " AND " + MessageTable.MSG_ACK_TIME + " < ? ";
			String[] selectionArgs = new String[1];
			Calendar cal = Calendar.getInstance();
			// Cutoff is one calendar day before now. Called at 12:00, it removes rows acknowledged
			// before 12:00 the previous day.
			cal.add(Calendar.DATE, -1);
			selectionArgs[0] = Long.toString(cal.getTimeInMillis());
			db.delete(msg.getTableName(), where, selectionArgs);
		}

	}
	
	/**
	* @Description : 获取udid
	*
	* @return : String 
	*/
	public String getUniqueId() {
		SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
		UniqueIdTable table = new UniqueIdTable();
		if(db != null){
			Cursor cursor = null;
			try {
				cursor = db.query(table.getTableName(), 
						null,
						null,
						null, 
						null,
						null, 
						null);
				if (cursor.moveToNext()) {
					table.setValues(cursor);
				}
			} catch (Exception e) {
				CPLog.d(TAG, "db cursor error.");
			} finally {
				if(cursor != null){
					cursor.close();
				}
			}
		}
		// With no row read, this returns whatever an unpopulated UniqueIdTable holds.
		return table.getUdid();
	}

	/**
	 * @Description : 获取tenantID
	 *
	 * @return : String
	 */
	public String getTenantId() {
		SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
		TenantTable table = new TenantTable();
		if(db != null){
			Cursor cursor = null;
			try {
				cursor = db.query(table.getTableName(),
						null,
						null,
						null,
						null,
						null,
						null);
				if (cursor.moveToNext()) {
					table.setValues(cursor);
				}
			} catch (Exception e) {
				CPLog.d(TAG, "db cursor error.");
			} finally {
				if(cursor != null){
					cursor.close();
				}
			}
		}
		// Reads only the first tenant row; with none, the unpopulated table's value is returned.
		return table.getTenantId();
	}
}
