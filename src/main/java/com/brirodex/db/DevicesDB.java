/*
 * Reads and removes the signed-in user's locally saved devices in the Devices table. open() gets a
 * writable database from DatabaseOpeation, the query methods use it, and close() releases it. Each
 * query is scoped by the shared StaticDatas.userId, and each method returns false or an empty list
 * without querying when that id is empty or open() has not run.
 */
package com.brirodex.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.brirodex.common.StaticDatas;
import com.brirodex.model.DeviceData;

import java.util.ArrayList;
import java.util.List;

public class DevicesDB {
	private final String TABLE_NAME = "Devices";
	private final String INDEX_ID = "index_id";
	private final String USERID = "userId";
	private final String DEVICEID = "deviceId";
	private final String PASSWORK = "passWork";
	private final String NAME = "name";
	private final String CITY = "city";

	private DatabaseOpeation dbOpeation;
	private SQLiteDatabase mDb;
	private final Context mCtx;

	public DevicesDB(Context ctx) {
		mCtx = ctx;
	}

	public DevicesDB open() throws SQLException {
		dbOpeation = new DatabaseOpeation(mCtx);
		mDb = dbOpeation.getWritableDatabase();
		return this;
	}

	public void close() throws SQLException {
		dbOpeation.close();
	}

	// 删除当前用户本地添加的指定设备
	public boolean delete(String deviceid) {
		if (StaticDatas.userId == null || StaticDatas.userId.length() <= 0
				|| deviceid == null || deviceid.length() <= 0 || mDb == null)
			return false;
		// Upper-casing the argument and wrapping the column in upper() makes the match ignore
		// case, so "ab12" removes a row stored as "AB12".
		deviceid = deviceid.toUpperCase();
		if (mDb.delete(TABLE_NAME, USERID + "=? and upper(" + DEVICEID + ")=?",
				new String[] { StaticDatas.userId, deviceid }) > 0) {
			return true;
		}
		return false;
	}

	// 获取当前用户本地添加的所有设备
	public List<DeviceData> getDevices() throws SQLException {
		List<DeviceData> datas = new ArrayList<DeviceData>();
		if (StaticDatas.userId == null || StaticDatas.userId.length() <= 0
				|| mDb == null)
			return datas;
		// Returns distinct rows in ascending index_id, read back by position 0 to 4 in the order
		// of this projection.
		Cursor cursor = mDb.query(true, TABLE_NAME, new String[] { INDEX_ID,
				DEVICEID, PASSWORK, NAME, CITY }, USERID + "=?",
				new String[] { StaticDatas.userId }, null, null, INDEX_ID,
				null);
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			DeviceData data = new DeviceData();
			data.set_id(cursor.getInt(0));
			data.setLoginId(cursor.getString(1));
			data.setPasswork(cursor.getString(2));
			data.setName(cursor.getString(3));
			data.setCity(cursor.getString(4));
			datas.add(data);
		}
		cursor.close();
		return datas;
	}

}
