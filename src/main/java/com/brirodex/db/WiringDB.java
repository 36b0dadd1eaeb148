/*
 * Records which total channel each channel of the current user and device is wired to, in the
 * Wiring table. Each method keys rows by the shared user id, the current device's upper-cased
 * login id and the channelId. getTotalChannelId reads the mapping, insert adds a row, update
 * rewrites totalChannelId for matching rows and delete removes them. open() must be called first,
 * because each method returns null, 0 or false while mDb is null.
 */
package com.brirodex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.brirodex.common.StaticDatas;

public class WiringDB {
	private final String TABLE_NAME = "Wiring";
	private final String INDEX_ID = "index_id";
	private final String USERID = "userId";
	private final String DEVICEID = "deviceId";
	private final String CHANNELID = "channelId";
	private final String TOTALCHANNELID = "totalChannelId";

	private DatabaseOpeation dbOpeation;
	private SQLiteDatabase mDb;
	private final Context mCtx;

	public WiringDB(Context ctx) {
		mCtx = ctx;
	}

	public WiringDB open() throws SQLException {
		dbOpeation = new DatabaseOpeation(mCtx);
		mDb = dbOpeation.getWritableDatabase();
		return this;
	}

	public void close() throws SQLException {
		dbOpeation.close();
	}

	// 获取当前设备指定回路所接的总回路ID，没有记录时返回 null
	public String getTotalChannelId(String channelId) {
		String totalChannelId = null;
		if (mDb == null || channelId == null || StaticDatas.deviceData == null
				|| StaticDatas.deviceData.getLoginId() == null
				|| StaticDatas.userId == null || StaticDatas.userId.length() <= 0)
			return totalChannelId;
		String deviceId = StaticDatas.deviceData.getLoginId().toUpperCase();
		// Ordered by index_id desc so that, if a channel was inserted more than once, the newest
		// row's totalChannelId is returned.
		Cursor cursor = mDb.query(true, TABLE_NAME, new String[] { INDEX_ID,
				CHANNELID, TOTALCHANNELID }, USERID + "=? and " + DEVICEID
				+ "=? and " + CHANNELID + "=?", new String[] {
				StaticDatas.userId, deviceId, channelId }, null, null,
				INDEX_ID + " desc", null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			totalChannelId = cursor.getString(2);
		}
		cursor.close();
		return totalChannelId;
	}

	// 保存当前设备指定回路所接的总回路ID
	public long insert(String channelId, String totalChannelId) {
		// The guard failures return 0, while a failed SQLiteDatabase.insert returns -1, so a
		// caller can tell the two cases apart.
		if (channelId == null || StaticDatas.deviceData == null)
			return 0;
		String deviceId = StaticDatas.deviceData.getLoginId();
		if (StaticDatas.userId == null || StaticDatas.userId.length() <= 0
				|| deviceId == null || deviceId.length() <= 0 || mDb == null)
			return 0;
		deviceId = deviceId.toUpperCase();

		ContentValues initialValues = new ContentValues();

		initialValues.put(USERID, StaticDatas.userId);
		initialValues.put(DEVICEID, deviceId);
		initialValues.put(CHANNELID, channelId);
		// totalChannelId is not checked and may be null, in which case it is stored as a NULL
		// column value.
		initialValues.put(TOTALCHANNELID, totalChannelId);

		return mDb.insert(TABLE_NAME, null, initialValues);
	}

	// 修改当前设备指定回路所接的总回路ID
	public boolean update(String channelId, String totalChannelId) {
		if (channelId == null || StaticDatas.deviceData == null)
			return false;
		String deviceId = StaticDatas.deviceData.getLoginId();
		if (StaticDatas.userId == null || StaticDatas.userId.length() <= 0
				|| deviceId == null || deviceId.length() <= 0 || mDb == null)
			return false;
		deviceId = deviceId.toUpperCase();

		ContentValues updateCv = new ContentValues();

		updateCv.put(TOTALCHANNELID, totalChannelId);

		// Updates every row that matches the user, device and channel, so duplicates left by
		// repeated inserts all get the new value. false means no row matched, and nothing is
		// added.
		if (mDb.update(TABLE_NAME, updateCv, USERID + "=? and " + DEVICEID
				+ "=? and " + CHANNELID + "=?", new String[] {
				StaticDatas.userId, deviceId, channelId }) > 0) {
			return true;
		}
		return false;
	}

	// 删除当前设备指定回路的接线信息
	public boolean delete(String channelId) {
		if (channelId == null || StaticDatas.deviceData == null)
			return false;
		String deviceId = StaticDatas.deviceData.getLoginId();
		if (StaticDatas.userId == null || StaticDatas.userId.length() <= 0
				|| deviceId == null || deviceId.length() <= 0 || mDb == null)
			return false;
		deviceId = deviceId.toUpperCase();
		// Removes all matching rows at once, duplicates included.
		if (mDb.delete(TABLE_NAME, USERID + "=? and " + DEVICEID + "=? and "
				+ CHANNELID + "=?", new String[] { StaticDatas.userId,
				deviceId, channelId }) > 0) {
			return true;
		}
		return false;
	}

}
