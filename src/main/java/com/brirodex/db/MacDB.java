/*
 * Keeps a statistics date (time) per user and device in the Macs table. insert works as an upsert:
 * the private check looks for a row with the shared user id and the current device's upper-cased
 * login id, and insert then either updates that row's time or adds a new row. update only changes
 * an existing row, and getDate reads the date back. open() must be called first, since each public
 * method returns early while mDb is null.
 */
package com.brirodex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.brirodex.common.StaticDatas;
import com.brirodex.model.MacData;

public class MacDB {
	private final String TABLE_NAME = "Macs";
	private final String INDEX_ID = "index_id";
	private final String USERID = "userId";
	private final String DEVICEID = "deviceId";
	private final String TIME = "time";

	private DatabaseOpeation dbOpeation;
	private SQLiteDatabase mDb;
	private final Context mCtx;

	public MacDB(Context ctx) {
		mCtx = ctx;
	}

	public MacDB open() throws SQLException {
		dbOpeation = new DatabaseOpeation(mCtx);
		mDb = dbOpeation.getWritableDatabase();
		return this;
	}

	public void close() throws SQLException {
		dbOpeation.close();
	}

	// 检查当前设备是否已保存统计日期
	private boolean check(String deviceId) {
		boolean flag = false;
		// Only the match count is used: any row at all makes the result true.
		Cursor cursor = mDb.query(true, TABLE_NAME, new String[] { INDEX_ID },
				USERID + "=? and " + DEVICEID + "=?", new String[] {
						StaticDatas.userId, deviceId }, null, null, null, null);
		if (cursor.getCount() != 0) {
			flag = true;
		}
		cursor.close();
		return flag;
	}

	// 保存当前设备的统计日期，已有记录时覆盖
	public void insert(MacData data) {
		if (data == null || StaticDatas.deviceData == null)
			return;
		String deviceId = StaticDatas.deviceData.getLoginId();
		if (StaticDatas.userId == null || StaticDatas.userId.length() <= 0
				|| deviceId == null || deviceId.length() <= 0 || mDb == null)
			return;
		deviceId = deviceId.toUpperCase();
		// Choosing between update and insert means repeated calls through insert keep one row per
		// user and device.
		if (check(deviceId)) {
			ContentValues updateCv = new ContentValues();

			updateCv.put(TIME, data.getTime());

			mDb.update(TABLE_NAME, updateCv, USERID + "=? and " + DEVICEID
					+ "=?", new String[] { StaticDatas.userId, deviceId });
		} else {
			ContentValues initialValues = new ContentValues();

			initialValues.put(USERID, StaticDatas.userId);
			initialValues.put(DEVICEID, deviceId);
			initialValues.put(TIME, data.getTime());

			mDb.insert(TABLE_NAME, null, initialValues);
		}
	}

	// 修改当前设备的统计日期
	public boolean update(MacData data) {
		if (data == null || StaticDatas.deviceData == null)
			return false;
		String deviceId = StaticDatas.deviceData.getLoginId();
		if (StaticDatas.userId == null || StaticDatas.userId.length() <= 0
				|| deviceId == null || deviceId.length() <= 0 || mDb == null)
			return false;
		deviceId = deviceId.toUpperCase();

		ContentValues updateCv = new ContentValues();

		updateCv.put(TIME, data.getTime());

		// Unlike insert, this adds nothing when no row exists; false then tells the caller that no
		// date was saved yet.
		if (mDb.update(TABLE_NAME, updateCv, USERID + "=? and " + DEVICEID
				+ "=?", new String[] { StaticDatas.userId, deviceId }) > 0) {
			return true;
		}
		return false;
	}

	// 获取当前设备最后保存的统计日期，没有记录时返回 null
	public MacData getDate() throws SQLException {
		MacData data = null;
		if (mDb == null || StaticDatas.deviceData == null
				|| StaticDatas.deviceData.getLoginId() == null
				|| StaticDatas.userId == null || StaticDatas.userId.length() <= 0)
			return data;
		String deviceId = StaticDatas.deviceData.getLoginId().toUpperCase();
		// Ordering by index_id desc makes the first row the highest-id one if more than one
		// exists, and only its time is copied.
		Cursor cursor = mDb.query(true, TABLE_NAME, new String[] { INDEX_ID,
				TIME }, USERID + "=? and " + DEVICEID + "=?", new String[] {
				StaticDatas.userId, deviceId }, null, null, INDEX_ID + " desc",
				null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			data = new MacData();
			data.setTime(cursor.getString(1));
		}
		cursor.close();
		return data;
	}

}
