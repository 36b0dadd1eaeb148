/*
 * Stores the switch channels of the current device in the ControlSwitchs table: channel id, name
 * and two flags saved as 1 or 0. Rows are keyed by user, upper-cased device id and channel id.
 * check tells whether insert or updateDevice applies. getChannels turns rows back into ChannelData
 * and keeps each row's index_id, so delete(int) can remove that single row. The device comes from
 * StaticDatas.deviceData, except in delete(String), which takes it as an argument. open() must
 * come before all other calls.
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

public class ControlSwitchsDB {
	private final String TABLE_NAME = "ControlSwitchs";
	private final String INDEX_ID = "index_id";
	private final String USERID = "userId";
	private final String DEVICEID = "deviceId";
	private final String CHANNELID = "channelId";
	private final String NAME = "name";
	private final String OC = "oc";
	private final String ENABLECTRL = "enablectrl";

	private DatabaseOpeation dbOpeation;
	private SQLiteDatabase mDb;
	private final Context mCtx;

	public ControlSwitchsDB(Context ctx) {
		mCtx = ctx;
	}

	public ControlSwitchsDB open() throws SQLException {
		dbOpeation = new DatabaseOpeation(mCtx);
		mDb = dbOpeation.getWritableDatabase();
		return this;
	}

	public void close() throws SQLException {
		dbOpeation.close();
	}

	// 检查回路是否已经存入数据库
	public boolean check(String channelId) {
		boolean flag = false;
		if (mDb == null || StaticDatas.deviceData == null
				|| StaticDatas.deviceData.getLoginId() == null
				|| channelId == null || StaticDatas.userId == null
				|| StaticDatas.userId.length() <= 0)
			return flag;
		String deviceId = StaticDatas.deviceData.getLoginId().toUpperCase();
		// A null projection selects all columns; only the count is used.
		Cursor cursor = mDb.query(true, TABLE_NAME, null, USERID + "=? and "
				+ DEVICEID + "=? and " + CHANNELID + "=?",
				new String[] { StaticDatas.userId, deviceId, channelId }, null,
				null, null, null);
		if (cursor.getCount() != 0) {
			flag = true;
		}
		cursor.close();
		return flag;
	}

	// 插入回路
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
		initialValues.put(NAME, data.getName());
		// Booleans are stored as integers, 1 for true and 0 for false, and getChannels turns only
		// 1 back into true.
		initialValues.put(OC, data.isOc() ? 1 : 0);
		initialValues.put(ENABLECTRL, data.isEnablectrl() ? 1 : 0);

		return mDb.insert(TABLE_NAME, null, initialValues);
	}

	/**
	 * Rewrites the name and both flags of the row keyed by user, current device and info id.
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

		updateCv.put(NAME, data.getName());
		updateCv.put(OC, data.isOc() ? 1 : 0);
		updateCv.put(ENABLECTRL, data.isEnablectrl() ? 1 : 0);

		if (mDb.update(TABLE_NAME, updateCv, USERID + "=? and " + DEVICEID
				+ "=? and " + CHANNELID + "=?",
				new String[] { StaticDatas.userId, deviceId, data.getInfoId() }) > 0) {
			return true;
		}
		return false;
	}

	// 删除一个回路
	public boolean delete(int indexId) {
		if (mDb != null) {
			if (mDb.delete(TABLE_NAME, INDEX_ID + "=?",
					new String[] { indexId + "" }) > 0) {
				return true;
			}
		}
		return false;
	}

	// 删除一个指定设备的开关回路信息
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

	// 查询开关回路信息
	public List<ChannelData> getChannels() throws SQLException {
		List<ChannelData> datas = new ArrayList<ChannelData>();
		if (mDb == null || StaticDatas.deviceData == null
				|| StaticDatas.deviceData.getLoginId() == null
				|| StaticDatas.userId == null || StaticDatas.userId.length() <= 0)
			return datas;
		// As in ControlChannelsDB, an empty login id gets past the guard, matches no row written
		// by insert, and yields an empty list.
		String deviceId = StaticDatas.deviceData.getLoginId().toUpperCase();
		Cursor cursor = mDb.query(true, TABLE_NAME, new String[] { INDEX_ID,
				DEVICEID, CHANNELID, NAME, OC, ENABLECTRL }, USERID + "=? and "
				+ DEVICEID + "=?", new String[] { StaticDatas.userId, deviceId },
				null, null, null, null);
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			ChannelData data = new ChannelData();
			// index_id is kept so this entry can later be passed to delete(int).
			data.setIndexId(cursor.getInt(0));
			data.setInfoId(cursor.getString(2));
			data.setName(cursor.getString(3));
			// Any stored value other than 1, such as 0 or 2, reads as false.
			data.setOc((cursor.getInt(4) == 1) ? true : false);
			data.setEnablectrl((cursor.getInt(5) == 1) ? true : false);
			datas.add(data);
		}
		cursor.close();
		return datas;
	}

}
