/*
 * Stores per-channel settings in the Channels table: a control value, a visibility value and a
 * total-road id. Each row is scoped by the current user, the device id and the channel id. insert
 * and updateDevice take the device from StaticDatas.deviceData, while check, getDate and delete
 * take it as an argument. All of them upper-case the device id, so lookups match the rows insert
 * wrote. insert does not look for an existing row, so check can tell a caller whether to insert or
 * update. open() must run before any other call.
 */
package com.brirodex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.brirodex.common.StaticDatas;
import com.brirodex.model.ChannelData;

public class ChannelsDB {
	private final String TABLE_NAME = "Channels";
	private final String INDEX_ID = "index_id";
	private final String USERID = "userId";
	private final String DEVICEID = "deviceId";
	private final String CHANNELID = "channelId";
	private final String CONTROL = "control";
	private final String VISBILITY = "visibility";
	private final String TOTALROADID = "totalRoadId";

	private DatabaseOpeation dbOpeation;
	private SQLiteDatabase mDb;
	private final Context mCtx;

	public ChannelsDB(Context ctx) {
		mCtx = ctx;
	}

	public ChannelsDB open() throws SQLException {
		dbOpeation = new DatabaseOpeation(mCtx);
		mDb = dbOpeation.getWritableDatabase();
		return this;
	}

	public void close() throws SQLException {
		dbOpeation.close();
	}

	// 检查回路是否已经保存在数据库中
	public boolean check(String deviceId, String channelId) {
		boolean flag = false;
		if (mDb == null || deviceId == null || deviceId.length() <= 0
				|| StaticDatas.userId == null || StaticDatas.userId.length() <= 0)
			return flag;
		// Upper-casing matters because the query compares deviceId exactly and insert stores it
		// upper-cased; for example, 'dev1' looks up 'DEV1'.
		deviceId = deviceId.toUpperCase();
		Cursor cursor = mDb.query(true, TABLE_NAME, new String[] { INDEX_ID,
				DEVICEID, CHANNELID, CONTROL, VISBILITY, TOTALROADID },
				USERID + "=? and " + DEVICEID + "=? and " + CHANNELID + "=?",
				new String[] { StaticDatas.userId, deviceId, channelId }, null,
				null, null, null);
		if (cursor.getCount() != 0) {
			flag = true;
		}
		cursor.close();
		return flag;
	}

	// 保存回路信息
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
		// The ChannelData info id is what this table keeps as the channel id.
		initialValues.put(CHANNELID, data.getInfoId());
		initialValues.put(CONTROL, data.getControl());
		initialValues.put(VISBILITY, data.getVisibility());
		initialValues.put(TOTALROADID, data.getTotalroadId());

		return mDb.insert(TABLE_NAME, null, initialValues);
	}

	/**
	 * Rewrites control, visibility and total-road id in the row matching the user, the current
	 * device and the data's info id. The channel id is part of the key and is never changed here.
	 * Returns true if a row changed.
	 */
	public boolean updateDevice(ChannelData data) {
		if (data == null || StaticDatas.deviceData == null)
			return false;
		String deviceId = StaticDatas.deviceData.getLoginId();
		if (StaticDatas.userId == null || StaticDatas.userId.length() <= 0
				|| deviceId == null || deviceId.length() <= 0 || mDb == null)
			return false;
		deviceId = deviceId.toUpperCase();

		ContentValues updateCv = new ContentValues();

		updateCv.put(CONTROL, data.getControl());
		updateCv.put(VISBILITY, data.getVisibility());
		updateCv.put(TOTALROADID, data.getTotalroadId());

		if (mDb.update(TABLE_NAME, updateCv, USERID + "=? and " + DEVICEID
				+ "=? and " + CHANNELID + "=?",
				new String[] { StaticDatas.userId, deviceId, data.getInfoId() }) > 0) {
			return true;
		}
		return false;
	}

	// 获取一个回路信息
	public ChannelData getDate(String deviceId, String channelId) {
		ChannelData data = null;
		if (StaticDatas.userId == null || StaticDatas.userId.length() <= 0
				|| deviceId == null || deviceId.length() <= 0 || mDb == null)
			return data;
		deviceId = deviceId.toUpperCase();
		Cursor cursor = mDb.query(true, TABLE_NAME, new String[] { INDEX_ID,
				DEVICEID, CHANNELID, CONTROL, VISBILITY, TOTALROADID },
				USERID + "=? and " + DEVICEID + "=? and " + CHANNELID + "=?",
				new String[] { StaticDatas.userId, deviceId, channelId }, null,
				null, null, null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			data = new ChannelData();
			data.setInfoId(cursor.getString(2));
			data.setControl(cursor.getInt(3));
			data.setVisibility(cursor.getInt(4));
			data.setTotalroadId(cursor.getString(5));
			// The cursor is closed on this early return as well as on the path below.
			cursor.close();
			return data;
		}
		cursor.close();
		return data;
	}

	// 删除一个指定设备的回路信息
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

}
