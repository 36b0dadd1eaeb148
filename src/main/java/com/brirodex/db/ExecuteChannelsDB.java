/*
 * Stores the channel rows of scenes in the ExecuteChannels table, each row holding a scene id
 * (executeID), a channel, its name and a status. Rows are written with the shared user id and the
 * current device's login id, but they are read, changed and deleted by executeID or by index_id
 * alone. open() must run before the other methods; until then mDb is null and they return -1,
 * false or an empty list.
 */
package com.brirodex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.brirodex.common.StaticDatas;
import com.brirodex.model.ExecuteChannelsData;

import java.util.ArrayList;
import java.util.List;

public class ExecuteChannelsDB {
	private final String TABLE_NAME = "ExecuteChannels";
	private final String INDEX_ID = "index_id";
	private final String USERID = "userId";
	private final String DEVICEID = "deviceId";
	private final String EXECUTEID = "executeID";
	private final String CHANNELS = "channels";
	private final String CHANNELSNAME = "channelsName";
	private final String STATUS = "status";

	private DatabaseOpeation dbOpeation;
	private SQLiteDatabase mDb;
	private final Context mCtx;

	public ExecuteChannelsDB(Context ctx) {
		mCtx = ctx;
	}

	public ExecuteChannelsDB open() throws SQLException {
		dbOpeation = new DatabaseOpeation(mCtx);
		mDb = dbOpeation.getWritableDatabase();
		return this;
	}

	public void close() throws SQLException {
		dbOpeation.close();
	}

	// 保存场景的一行回路信息
	public long insert(ExecuteChannelsData data) {
		// The guard failures return -1, the same value SQLiteDatabase.insert gives when the insert
		// fails, so callers can test for one value.
		if (data == null || StaticDatas.deviceData == null)
			return -1;
		String deviceId = StaticDatas.deviceData.getLoginId();
		if (StaticDatas.userId == null || StaticDatas.userId.length() <= 0
				|| deviceId == null || deviceId.length() <= 0 || mDb == null)
			return -1;
		// Device ids are stored upper-cased, so "ab12" and "AB12" are saved under one id.
		deviceId = deviceId.toUpperCase();

		ContentValues initialValues = new ContentValues();

		initialValues.put(USERID, StaticDatas.userId);
		initialValues.put(DEVICEID, deviceId);
		initialValues.put(EXECUTEID, data.getExecuteID());
		initialValues.put(CHANNELS, data.getChannels());
		initialValues.put(CHANNELSNAME, data.getChannelsName());
		initialValues.put(STATUS, data.getStatus());

		return mDb.insert(TABLE_NAME, null, initialValues);
	}

	// 按 index_id 修改一行回路信息
	public boolean update(ExecuteChannelsData data) {
		if (data == null || mDb == null)
			return false;

		ContentValues updateCv = new ContentValues();

		// Only the channel, name and status change; userId, deviceId and executeID keep the values
		// written by insert.
		updateCv.put(CHANNELS, data.getChannels());
		updateCv.put(CHANNELSNAME, data.getChannelsName());
		updateCv.put(STATUS, data.getStatus());

		// The int index_id is turned into a String for the bound argument, and the method returns
		// true only if at least one row matched.
		if (mDb.update(TABLE_NAME, updateCv, INDEX_ID + "=?",
				new String[] { data.getIndex_id() + "" }) > 0) {
			return true;
		}
		return false;
	}

	// 删除一个场景的所有回路信息
	public boolean delete(String executeId) {
		if (executeId == null || executeId.length() <= 0 || mDb == null)
			return false;
		if (mDb.delete(TABLE_NAME, EXECUTEID + "=?",
				new String[] { executeId }) > 0) {
			return true;
		}
		return false;
	}

	// 按 index_id 删除一行回路信息
	public boolean deleteoneDate(String indexId) {
		if (indexId == null || indexId.length() <= 0 || mDb == null)
			return false;
		if (mDb.delete(TABLE_NAME, INDEX_ID + "=?", new String[] { indexId }) > 0) {
			return true;
		}
		return false;
	}

	// 查询一个场景的所有回路信息
	public List<ExecuteChannelsData> getDate(String executeId)
			throws SQLException {
		List<ExecuteChannelsData> datas = new ArrayList<ExecuteChannelsData>();
		if (executeId == null || executeId.length() <= 0 || mDb == null)
			return datas;
		// Rows come back in ascending index_id and are read by position in the order of this
		// projection; a scene with no rows gives an empty list.
		Cursor cursor = mDb.query(true, TABLE_NAME, new String[] { INDEX_ID,
				EXECUTEID, CHANNELS, CHANNELSNAME, STATUS }, EXECUTEID + "=?",
				new String[] { executeId }, null, null, INDEX_ID, null);
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			ExecuteChannelsData data = new ExecuteChannelsData();
			data.setIndex_id(cursor.getInt(0));
			data.setExecuteID(cursor.getString(1));
			data.setChannels(cursor.getString(2));
			data.setChannelsName(cursor.getString(3));
			data.setStatus(cursor.getString(4));
			datas.add(data);
		}
		cursor.close();
		return datas;
	}

}
