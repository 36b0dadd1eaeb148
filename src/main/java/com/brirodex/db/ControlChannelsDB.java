/*
 * Keeps, per user and device, the channel ids marked for control, in the ControlChannels table.
 * insert, delete(), getChannels and check use the device in StaticDatas.deviceData, while
 * delete(String) takes a device id as an argument. Each one upper-cases the id so it matches what
 * insert stored. Besides the keys only the channel id is stored, so getChannels returns
 * ChannelData objects with just the info id set. open() must run before any other call can reach
 * the database.
 */
package com.brirodex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.brirodex.common.StaticDatas;
import com.brirodex.model.ChannelData;

import java.util.ArrayList;
import java.util.List;

public class ControlChannelsDB {
	private final String TABLE_NAME = "ControlChannels";
	private final String INDEX_ID = "index_id";
	private final String USERID = "userId";
	private final String DEVICEID = "deviceId";
	private final String CHANNELID = "channelId";

	private DatabaseOpeation dbOpeation;
	private SQLiteDatabase mDb;
	private final Context mCtx;

	public ControlChannelsDB(Context ctx) {
		mCtx = ctx;
	}

	public ControlChannelsDB open() throws SQLException {
		dbOpeation = new DatabaseOpeation(mCtx);
		mDb = dbOpeation.getWritableDatabase();
		return this;
	}

	public void close() throws SQLException {
		dbOpeation.close();
	}

	// 插入控制通道
	public long insert(ChannelData data) {
		if (data == null || StaticDatas.deviceData == null)
			return 0;
		String deviceId = StaticDatas.deviceData.getLoginId();
		if (StaticDatas.userId == null || StaticDatas.userId.length() <= 0
				|| deviceId == null || deviceId.length() <= 0 || mDb == null)
			return 0;
		deviceId = deviceId.toUpperCase();

		ContentValues initialValues = new ContentValues();

		initialValues.put(USERID, StaticDatas.userId);
		initialValues.put(DEVICEID, deviceId);
		initialValues.put(CHANNELID, data.getInfoId());

		return mDb.insert(TABLE_NAME, null, initialValues);
	}

	// 删除当前设备的控制通道
	public boolean delete() {
		if (StaticDatas.deviceData == null) return false;
		String deviceId = StaticDatas.deviceData.getLoginId();
		if (StaticDatas.userId == null || StaticDatas.userId.length() <= 0
				|| deviceId == null || deviceId.length() <= 0 || mDb == null)
			return false;
		deviceId = deviceId.toUpperCase();
		if (mDb.delete(TABLE_NAME, USERID + "=? and " + DEVICEID + "=?",
				new String[] { StaticDatas.userId, deviceId }) > 0) {
			return true;
		}
		return false;
	}

	// 删除一个指定设备的控制回路信息
	public boolean delete(String deviceid) {
		if (StaticDatas.userId == null || StaticDatas.userId.length() <= 0
				|| deviceid == null || deviceid.length() <= 0 || mDb == null)
			return false;
		deviceid = deviceid.toUpperCase();
		if (mDb.delete(TABLE_NAME, USERID + "=? and " + DEVICEID + "=?",
				new String[] { StaticDatas.userId, deviceid }) > 0) {
			return true;
		}
		return false;
	}

	// 查询控制回路信息
	public List<ChannelData> getChannels() throws SQLException {
		List<ChannelData> datas = new ArrayList<ChannelData>();
		// An empty login id is not rejected here. It matches only rows stored with an empty device
		// id, which insert never writes, so the list comes back empty.
		if (mDb == null || StaticDatas.deviceData == null
				|| StaticDatas.deviceData.getLoginId() == null
				|| StaticDatas.userId == null || StaticDatas.userId.length() <= 0)
			return datas;
		String deviceId = StaticDatas.deviceData.getLoginId().toUpperCase();
		Cursor cursor = mDb.query(true, TABLE_NAME, new String[] { INDEX_ID,
				DEVICEID, CHANNELID }, USERID + "=? and " + DEVICEID + "=?",
				new String[] { StaticDatas.userId, deviceId }, null, null,
				null, null);
		// Walks the cursor by position and copies only column 2, the channel id.
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			ChannelData data = new ChannelData();
			data.setInfoId(cursor.getString(2));
			datas.add(data);
		}
		cursor.close();
		return datas;
	}

	// 检查当前设备的控制通道是否已保存
	public boolean check(String channelId) {
		boolean flag = false;
		if (mDb == null || channelId == null || StaticDatas.deviceData == null
				|| StaticDatas.deviceData.getLoginId() == null
				||  StaticDatas.userId == null || StaticDatas.userId.length() <= 0)
			return flag;
		String deviceId = StaticDatas.deviceData.getLoginId().toUpperCase();
		Cursor cursor = mDb.query(true, TABLE_NAME, new String[] { INDEX_ID,
				DEVICEID, CHANNELID },USERID + "=? and " + DEVICEID + "=? and " + CHANNELID + "=?",
				new String[] { StaticDatas.userId, deviceId, channelId }, null, null, null, null);
		if (cursor.getCount() != 0) {
			flag = true;
		}
		cursor.close();
		return flag;
	}

}
